/*
 * Shows one tab of audio items and starts playback of a tapped item through the shared
 * PlayerManager. The tab index from the arguments picks the source: tab 0 builds a fixed in-memory
 * list of live streams, while tabs 1 to 3 fetch an audio RSS feed through
 * ContentManager.loadAudioFeed. The root view, the RecyclerView and the first load are all set up
 * on the first onCreateView and reused afterwards. showStories creates the adapter on the first
 * non-empty result and passes later results to that same adapter. A click adds the item to
 * PlaylistManager, then configures and initializes the player with that playlist.
 */
package com.lorbelix.pib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.adapters.StoryAdapter;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.manager.PlaylistManager;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.util.Constants;

import java.util.ArrayList;

import lib.player.PlayerManager;
import lib.player.api.PlayerLogger;
import lib.player.api.PlayerMarker;
import lib.player.logs.TrackLog;

public class NewsOnAirFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, StoryAdapter.StoryClickListener {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private StoryAdapter storyAdapter;

    private int layoutId = R.layout.fragment_home;
    /**
     * Tab index from the arguments; it selects both the story type and the data source in
     * loadStories.
     */
    private int position = -1;
    private Stories stories;
    /**
     * Replaced in onCreateView by Constants.frequencyIds[position], so this default only holds
     * before that.
     */
    private int storyType = Constants.newsOnAirType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The list and the first load are set up here once per root view, so a later view creation
        // reuses the existing adapter and rows without fetching again.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            position = getArguments().getInt("position");
            // position must be a valid index into Constants.frequencyIds, or this throws
            // ArrayIndexOutOfBoundsException.
            storyType = Constants.frequencyIds[position];

            layoutManager = new LinearLayoutManager(activity);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            setupSwipeRefresh();
            // The first load passes forceFresh false and background true; swipe refresh and
            // reloadStories pass true and false instead.
            loadStories(false,true);

        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showStories(Stories stories) {
        // A null result, a null list or zero items sets "No Stories Here" and returns early,
        // leaving the rows already shown and the cached stories as they were.
        if(stories==null||stories.getItems() == null || stories.getItems().size() <= 0) {
            ((PIBActivity)activity).setNoContentMessage("No Stories Here");
            return;
        }
        this.stories=stories;

            // The adapter is created once and then given new lists through setStories, so later
            // loads replace the rows without setting a new adapter on the RecyclerView.
            if (storyAdapter == null) {
                storyAdapter = new StoryAdapter(activity, stories.getItems(),true);
                storyAdapter.setStoryClickListener(this);
                recyclerView.setAdapter(storyAdapter);
            }
            else{
                storyAdapter.setStories(stories.getItems());
            }
        ((PIBActivity)activity).setNoContentMessage("");
    }


    /**
     * forceFresh and background go straight to ContentManager.loadAudioFeed; tab 0 ignores both
     * because its list is built locally.
     */
    private void loadStories(boolean forceFresh,boolean background) {
        // The first tab lists the live radio streams; the other tabs load an RSS feed
        if(position==0){
            // Built in memory on every call, so refreshing tab 0 recreates the same 17 entries
            // without a network request.
            Stories stories=new Stories();
            ArrayList<Stories.Story> localStories=new ArrayList<>();
            localStories.add(new Stories.Story("Vividh Bharati","http://vividhbharati-lh.akamaihd.net/i/vividhbharati_1@507811/master.m3u8"));
            localStories.add(new Stories.Story("FM Gold Delhi","http://airfmgold-lh.akamaihd.net/i/fmgold_1@507591/master.m3u8"));
            localStories.add(new Stories.Story("FM Rainbow Delhi","http://fmrainbow-lh.akamaihd.net/i/fmrainbow_1@507812/master.m3u8"));
            localStories.add(new Stories.Story("Urdu Service","http://airurdu-lh.akamaihd.net/i/airurdu_1@507813/master.m3u8"));
            localStories.add(new Stories.Story("Raagam","http://airraagam-lh.akamaihd.net/i/airraagam_1@507820/master.m3u8"));
            localStories.add(new Stories.Story("AIR Gujarati","http://airgujarati-lh.akamaihd.net/i/airgujarati_1@507814/master.m3u8"));
            localStories.add(new Stories.Story("AIR Marathi","http://airmarathi-lh.akamaihd.net/i/airmarathi_1@507815/master.m3u8"));
            localStories.add(new Stories.Story("AIR Punjabi","http://airpunjabi-lh.akamaihd.net/i/airpunjabi_1@507822/master.m3u8"));
            localStories.add(new Stories.Story("AIR Malayalam","http://airmalayalam-lh.akamaihd.net/i/airmalayalam_1@507816/master.m3u8"));
            localStories.add(new Stories.Story("AIR Tamil","http://airtamil-lh.akamaihd.net/i/airtamil_1@507817/master.m3u8"));
            localStories.add(new Stories.Story("AIR Telugu","http://airtelugu-lh.akamaihd.net/i/airtelugu_1@507818/master.m3u8"));
            localStories.add(new Stories.Story("AIR Kannada","http://airkannada-lh.akamaihd.net/i/airkannada_1@507819/master.m3u8"));
            localStories.add(new Stories.Story("AIR Bangla","http://airbangla-lh.akamaihd.net/i/airbangla_1@507821/master.m3u8"));
            localStories.add(new Stories.Story("Radio Kashmir","http://kashmiri-lh.akamaihd.net/i/kashmiri_1@528067/master.m3u8"));
            localStories.add(new Stories.Story("AIR Odia","http://airodiya-lh.akamaihd.net/i/airodiya_1@528056/master.m3u8"));
            localStories.add(new Stories.Story("AIR Assamese","http://airassamese-lh.akamaihd.net/i/airassamese_1@528059/master.m3u8"));
            localStories.add(new Stories.Story("North East Service","http://northeastservice-lh.akamaihd.net/i/northeastservice_1@528061/master.m3u8"));
            stories.setStories(localStories);
            // Nothing asynchronous runs for tab 0, so both spinners stop and isLoading clears here
            // instead of in a callback.
            activity.hideProgressBar();
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
            showStories(stories);
            return;
        }
        // isLoading follows forceFresh: a forced load makes onRefresh ignore swipes until the
        // callback arrives, while the first background load leaves swipes allowed.
        isLoading = forceFresh;
        if(swipeRefreshLayout!=null&&!swipeRefreshLayout.isRefreshing())
        ((PIBActivity) activity).showProgressBar();

        // Tabs 1, 2 and 3 each choose one feed address; any other index leaves the URL as the
        // empty string.
        String url="";
        if(position==1)
            url="http://newsonair.nic.in/NSD_Audio_rss.aspx";
        // This if is not chained to the one above, but the two conditions cannot both be true, so
        // at most one address is assigned.
        if(position==2)
            url="http://newsonair.nic.in/Regional_Audio_rss.aspx";
        else if(position==3)
            url="http://newsonair.nic.in/weekly_program_rss.aspx";

        ContentManager.getInstance().loadAudioFeed(url,activity, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object object) {
                // Spinners and isLoading are reset before the result is checked, so a failed load
                // does not leave the page stuck in the loading state.
                activity.hideProgressBar();
                if(swipeRefreshLayout!=null)
                    swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                if (object instanceof Stories) {
                    showStories((Stories) object);
                } else{
                    // Any result that is not Stories, including null, is passed to
                    // BaseFragment.showError.
                    showError(object);
                }
            }
        },forceFresh,background);
    }

    @Override
    public void reloadStories() {
        super.reloadStories();
        // A reload runs with forceFresh true and background false, the same arguments as a swipe
        // refresh.
        loadStories(true,false);
    }


    @Override
    public void onDataChanged() {
        // Only redraws existing rows; the adapter stays null until the first non-empty result.
        if(storyAdapter!=null)
            storyAdapter.notifyDataSetChanged();
    }


    @Override
    public void onRefresh() {
        // A swipe is dropped while a forced load is still running.
        if(!isLoading) {
            loadStories(true,false);
        }
    }

    @Override
    public void onStoryClick(Stories.Story story) {
        // Queues the tapped item in the shared playlist; the player's playlist, notification icon,
        // activity class, logger and notifier are all set before initialize(activity) runs.
        PlaylistManager.getInstance().addStory(story);

        PlayerManager.getInstance().setPlaylist(PlaylistManager.getInstance());
        PlayerManager.getInstance().setNotificationIcon(R.drawable.ic_stat_pib);
        PlayerManager.getInstance().setActivityClass(PIBActivity.class);
        // The logger and the notifier have empty bodies, so the player's track logs and markers
        // are discarded.
        PlayerManager.getInstance().setLogger(new PlayerLogger() {
            @Override
            public void log(Context context, TrackLog trackLog) {

            }
        });

        PlayerManager.getInstance().setNotifier(new PlayerMarker() {
        });

        PlayerManager.getInstance().initialize(activity);
    }


    @Override
    public int getSourceType(){
        // Returns the frequency id chosen in onCreateView, or Constants.newsOnAirType before that
        // runs.
        return storyType;
    }

    @Override
    public void configureActionBar() {
        ((PIBActivity)activity).setMoreOptionsVisibility(View.GONE);
    }

    @Override
    public void onActivityReady() {

    }

    @Override
    public void registerWithActivity() {

    }

    @Override
    public String getScreenName() {
        return null;
    }
}
