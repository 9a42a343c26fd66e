/*
 * Shows one page of initiative stories in a vertical list, fetched through ContentManager for the
 * story type given in the fragment arguments. The root view is inflated once and reused when the
 * view is created again, after being detached from its old parent. onViewCreated wires the
 * RecyclerView and starts loadInitiatives. Its callback either hands an Initiatives result to
 * showInitiatives or marks the page empty. The shared noStories flag records emptiness so
 * updateEmptyMessage can later set the activity's empty-content text, and isLoading from
 * BaseFragment stops a swipe from starting a second load.
 */
package com.lorbelix.pib.fragments;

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
import com.lorbelix.pib.manager.AnalyticsManager;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.models.Initiatives;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.util.Constants;

public class InitiativesItemFragment extends BaseFragment implements StoryAdapter.StoryClickListener {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private StoryAdapter storyAdapter;

    /**
     * Layout inflated as the root view; it must contain the view with id recyclerView that
     * onViewCreated looks up.
     */
    private int layoutId = R.layout.fragment_home;
    /**
     * Page index from the "position" argument, -1 until onCreateView reads it; page 0 gets no
     * click listener in showInitiatives.
     */
    private int position = -1;
    private Initiatives initiatives;
    private int storyType = Constants.pibStoriesType;
    /**
     * True when the last load returned no items or a non-Initiatives result; only
     * updateEmptyMessage reads it.
     */
    private boolean noStories = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read only on the first call, so the fragment needs a Bundle with
        // "position" and "story_type"; getInt returns 0 for a missing key.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            position = getArguments().getInt("position");
            storyType = getArguments().getInt("story_type");
        } else {
            // A reused root view can still be attached to the previous container, and adding a
            // view that already has a parent throws IllegalStateException, so it is detached
            // first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // shouldRefresh is a one-shot flag from BaseFragment; it is cleared before loading, so the
        // next view creation does not fetch again unless the flag is set anew.
        if (shouldRefresh) {
            shouldRefresh = false;
            loadInitiatives();
        }
        // Re-derives the empty flag from the cached result when the view comes back; for example,
        // a cached result with 0 items sets noStories to true.
        if(initiatives!=null&&initiatives.getItems().size()==0){
            noStories = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The RecyclerView is set up again on every view creation because this method runs each
        // time, even when the root view is reused.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        setupSwipeRefresh();
        loadInitiatives();
    }

    /**
     * Caches the result and builds a new adapter on each non-empty result, replacing the old one;
     * an empty list leaves the current adapter in place and only sets noStories.
     */
    private void showInitiatives(Initiatives initiatives) {
        this.initiatives=initiatives;
        if(initiatives.getItems().size()>0) {
            noStories = false;
            storyAdapter = new StoryAdapter(activity, initiatives.getItems(),true);
            // On the first page (position 0) no click listener is set, so tapping
            // those stories does nothing.
            if(position != 0)
            storyAdapter.setStoryClickListener(this);
            recyclerView.setAdapter(storyAdapter);
        }
        else {
            noStories=true;
        }
    }


    private void loadInitiatives() {
        // Set before the request so onRefresh ignores swipes until the callback clears it.
        isLoading = true;
        // When a swipe started the load, its own spinner is already showing, so the activity's
        // progress bar is shown only for other loads.
        if(swipeRefreshLayout!=null&&!swipeRefreshLayout.isRefreshing())
            ((PIBActivity) activity).showProgressBar();
        ContentManager.getInstance().loadInitiatives(activity, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object object) {
                // Both spinners stop and isLoading clears whatever the result; anything that is
                // not Initiatives, including null, is treated as an empty page.
                isLoading = false;
                ((PIBActivity) activity).hideProgressBar();
                if(swipeRefreshLayout!=null)
                    swipeRefreshLayout.setRefreshing(false);
                if (object instanceof Initiatives) {
                    showInitiatives((Initiatives) object);
                } else{
                    noStories=true;
                }
            }
        }, storyType);
    }

    @Override
    public void reloadStories() {
        super.reloadStories();
        loadInitiatives();
    }


    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // The adapter exists only after a non-empty result, so notifications that arrive earlier
        // are dropped.
        if(storyAdapter!=null)
            storyAdapter.notifyDataSetChanged();
    }


    @Override
    public void onRefresh() {
        // A swipe during a running load starts nothing; that load's callback stops the swipe
        // spinner.
        if(!isLoading) {
            loadInitiatives();
        }
    }

    @Override
    public void onStoryClick(Stories.Story story) {
        ((PIBActivity) activity).navigateTo(R.id.navigation_item_story, story);
        // The event label is "PIB-" followed by the story id; id 42 gives "PIB-42".
        AnalyticsManager.getInstance().trackEvent("StoryClick", "PIB-"+story.getId());
    }


    @Override
    public int getSourceType(){
        // Returns the type read from the arguments, or Constants.pibStoriesType if onCreateView
        // has not run yet.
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
     * Sets the activity's message to "No offline stories" when noStories is true, otherwise clears
     * it to an empty string.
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
