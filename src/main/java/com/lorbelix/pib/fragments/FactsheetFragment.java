/*
 * Lists factsheets in a RecyclerView with pull-to-refresh. The first view creation sets up the
 * list and swipe handling and starts a non-forced background load; pulls and reloadStories start
 * forced foreground loads. Each result goes through showStories, which keeps one StoryAdapter and
 * swaps its list, while failures go to showError. On later view creations, onCreateView redraws
 * the kept stories and their refresh time without loading again.
 */
package com.lorbelix.pib.fragments;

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
import com.lorbelix.pib.models.Stories;

/**
 * Factsheet list loaded through ContentManager.loadFactsheets. The root view is inflated once
 * and reused.
 */
public class FactsheetFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private int layoutId = R.layout.fragment_home;
    private RecyclerView recyclerView;
    private StoryAdapter storyAdapter;
    /**
     * Set only by a non-empty result, in the same branch that creates storyAdapter, so a non-null
     * value means onDataChanged can use the adapter.
     */
    private Stories stories;
    private RecyclerView.LayoutManager layoutManager;

    public FactsheetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            layoutManager = new LinearLayoutManager(activity);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            setupSwipeRefresh();
            // forceRefresh is false, so isLoading stays false during this first load, and a pull
            // may start a forced load while it is still running.
            loadStories(false, true);

        } else {
            // A reused view may still be attached to its previous container. Android will not add
            // a view that has a parent, so it is removed first.
            if (rootView.getParent() != null) {
                final ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
                parentViewGroup.removeView(rootView);
            }
        }

       activity.enableUpButton();
        ((PIBActivity) activity).setTitle("Factsheets");
        ((PIBActivity) activity).setSaveOfflineVisibility(View.GONE);
        ((PIBActivity) activity).syncDrawerState();

        if (stories != null) {
            ((PIBActivity) activity).setRefreshTime(stories.getRefreshTime());
            shouldRefresh = false;
            onDataChanged();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showStories(Stories stories) {
        // An empty or null result only sets the message; the adapter keeps whatever list it showed
        // before.
        if (stories == null || stories.getStories() == null || stories.getStories().size() <= 0)
            ((PIBActivity) activity).setNoContentMessage("No Stories Here");
        else {
            this.stories = stories;
            ((PIBActivity) activity).setRefreshTime(this.stories.getRefreshTime());
            if (storyAdapter == null) {
                storyAdapter = new StoryAdapter(activity, stories.getStories());
                recyclerView.setAdapter(storyAdapter);
            } else {
                storyAdapter.setStories(stories.getStories());
            }
            ((PIBActivity) activity).setNoContentMessage("");
        }
    }

    @Override
    public void onActivityReady() {
    }

    private void loadStories(boolean forceRefresh, boolean background) {
       isLoading = forceRefresh;

        // The progress bar is skipped when the swipe spinner is already spinning, so a pull shows
        // one indicator.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing())
            ((PIBActivity) activity).showProgressBar();

        ContentManager.getInstance().loadFactsheets(activity, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object object) {
                ((PIBActivity) activity).hideProgressBar();
                // Both indicators are cleared before the result is checked, so they stop on
                // failures too.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                if (object instanceof Stories) {
                    showStories((Stories) object);
                } else {
                    showError(object);
                }
            }
        }, forceRefresh, background);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        storyAdapter.notifyDataSetChanged();
    }

    @Override
    public void reloadStories() {
        super.reloadStories();
        loadStories(true, false);
    }

    @Override
    public void onRefresh() {
        // Ignored while a forced load is pending; the load callback clears isLoading.
        if (!isLoading) loadStories(true, false);
    }

    @Override
    public boolean navigatesBack() {
        return true;
    }
}
