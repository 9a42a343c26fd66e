/*
 * Lists the stories of one source type, loaded through ContentManager.loadStoriesByType, and plays
 * a tapped story through PlayerManager. The first onCreateView inflates the root view, reads
 * "position" and "story_type" from the arguments and starts the load; later calls reuse the view.
 * onViewCreated wires the RecyclerView. The load callback either builds an adapter from a
 * non-empty result or sets noStories. That flag is turned into the activity's empty-content text
 * by updateEmptyMessage, which the offline pager calls when this tab is selected.
 */
package com.lorbelix.pib.fragments;

import android.content.Context;
import android.os.Bundle;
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

import lib.player.PlayerManager;
import lib.player.api.PlayerLogger;
import lib.player.api.PlayerMarker;
import lib.player.logs.TrackLog;

public class OfflineItemsFragment extends BaseFragment implements StoryAdapter.StoryClickListener {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private StoryAdapter storyAdapter;

    private int layoutId = R.layout.fragment_home;
    /**
     * Tab index from the arguments; page 0 gets no click listener in showStories.
     */
    private int position = -1;
    private Stories stories;
    private int storyType = Constants.pibStoriesType;
    /**
     * Set when a load returns no items or a non-Stories result, and cleared by a non-empty result.
     */
    private boolean noStories = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments must hold "position" and "story_type"; the offline pager's adapter
        // supplies both, with story_type taken from Constants.sourceIds.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            position = getArguments().getInt("position");
            storyType = getArguments().getInt("story_type");
            // The load starts here, before onViewCreated has set recyclerView; showStories relies
            // on that field once the result arrives.
            loadStories();
        } else {
            // A reused root can still be attached to the previous container, and adding a view
            // that has a parent throws, so it is detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // One-shot flag from BaseFragment, cleared before loading so the next view creation does
        // not load again unless the flag is set anew.
        if (shouldRefresh) {
            shouldRefresh = false;
            loadStories();
        }
        // Restores the empty flag from the cached result on re-creation; a cached list of 0 items
        // sets noStories to true.
        if(stories!=null&&stories.getItems().size()==0){
            noStories = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the list is set up here and nothing is loaded, because onCreateView already started
        // the fetch.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        setupSwipeRefresh();
    }

    private void showStories(Stories stories) {
        // Caches the result; every non-empty result gets a new adapter, while an empty one keeps
        // the current rows and only sets noStories.
        this.stories=stories;
        if(stories.getItems().size()>0) {
            noStories = false;
            storyAdapter = new StoryAdapter(activity, stories.getItems(),true);
            // On the first page (position 0) no click listener is set, so those
            // stories do nothing when tapped.
            if(position != 0)
            storyAdapter.setStoryClickListener(this);
            recyclerView.setAdapter(storyAdapter);
        }
        else {
            noStories=true;
        }
    }


    private void loadStories() {
        // Set before the request so onRefresh drops swipes until the callback clears it.
        isLoading = true;
        // A swipe-started load already shows the swipe spinner, so the activity's progress bar is
        // shown only for other loads.
        if(swipeRefreshLayout!=null&&!swipeRefreshLayout.isRefreshing())
            ((PIBActivity) activity).showProgressBar();
        ContentManager.getInstance().loadStoriesByType(activity, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object object) {
                // Both spinners stop and isLoading clears for every result; anything that is not
                // Stories, including null, marks the page empty.
                isLoading = false;
                ((PIBActivity) activity).hideProgressBar();
                if(swipeRefreshLayout!=null)
                    swipeRefreshLayout.setRefreshing(false);
                if (object instanceof Stories) {
                    showStories((Stories) object);
                } else{
                    noStories=true;
                }
            }
        }, storyType);
    }

    @Override
    public void reloadStories() {
        super.reloadStories();
        loadStories();
    }


    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // The adapter exists only after a non-empty result, so earlier notifications are dropped.
        if(storyAdapter!=null)
            storyAdapter.notifyDataSetChanged();
    }


    @Override
    public void onRefresh() {
        // A swipe during a running load starts nothing; that load's callback stops the swipe
        // spinner.
        if(!isLoading) {
            loadStories();
        }
    }

    @Override
    public void onStoryClick(Stories.Story story) {
        // Adds the story to the shared playlist, then sets the player's playlist, icon, activity
        // class, logger and notifier before initialize(activity).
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
        // Returns the source id from the arguments, or Constants.pibStoriesType before
        // onCreateView runs.
        return storyType;
    }

    @Override
    public void configureActionBar() {
        ((PIBActivity)activity).setMoreOptionsVisibility(View.GONE);
    }

    @Override
    public boolean navigatesBack() {
        return true;
    }

    @Override
    public void onActivityReady() {

    }

    @Override
    public void registerWithActivity() {

    }

    /**
     * Reads noStories as left by the last load; sets "No offline stories" when it is true,
     * otherwise clears the message.
     */
    public void updateEmptyMessage(){
        if(noStories) {
            ((PIBActivity) activity).setNoContentMessage("No offline stories");
        }
        else {
            ((PIBActivity) activity).setNoContentMessage("");
        }
    }
}
