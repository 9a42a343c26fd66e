/*
 * Infographic loads go through loadStories, whose callback always clears progress and isLoading
 * before it hands a Stories result to showStories or any other result to showError. onRefresh
 * skips pulls while a load with progress is pending, and reloadStories forces a new load after the
 * base class has done its own handling.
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
 * Infographics screen. It loads image stories from ContentManager.loadInfographics into the home
 * layout, and the view is built once and then reused.
 */
public class InfographicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private int layoutId = R.layout.fragment_home;
    /**
     * UI elements
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Stories stories;
    private StoryAdapter storyAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Built only on first creation; later calls detach and reuse the same tree along with its
        // adapter.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            layoutManager = new LinearLayoutManager(activity);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            setupSwipeRefresh();
            // The first load is silent and without progress, leaving isLoading false so that a
            // pull can start a new load.
            loadStories(false, true);
        } else {
            // A view can have only one parent, so the kept tree is removed from its old container
            // first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        ((PIBActivity) activity).setTitle("Infographics");
        activity.enableUpButton();
        ((PIBActivity) activity).setSaveOfflineVisibility(View.GONE);
        ((PIBActivity) activity).syncDrawerState();
        // stories is non-null only after a non-empty result, which also created storyAdapter, so
        // onDataChanged finds an adapter here.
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

    /**
     * An empty result only shows the no-content message; any previous list stays in the adapter.
     */
    private void showStories(Stories result) {
        if (result != null && result.getStories() != null && result.getStories().size() > 0) {
            stories = result;
            ((PIBActivity) activity).setRefreshTime(stories.getRefreshTime());
            // No adapter is attached until the first non-empty result, so the list stays blank
            // before then.
            if (storyAdapter == null) {
                storyAdapter = new StoryAdapter(activity, result.getStories());
                recyclerView.setAdapter(storyAdapter);
            } else {
                storyAdapter.setStories(result.getStories());
            }
            ((PIBActivity) activity).setNoContentMessage("");
        } else {
            ((PIBActivity) activity).setNoContentMessage("No Stories Here");
        }
    }

    private void loadStories(final boolean hasProgress, final boolean silentLoad) {
        // isLoading mirrors hasProgress, so only loads with progress block onRefresh.
        isLoading = hasProgress;
        // The activity progress bar is shown only when the swipe layout exists and is not already
        // spinning.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            ((PIBActivity) activity).showProgressBar();
        }
        ContentManager.getInstance().loadInfographics(activity, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object result) {
                ((PIBActivity) activity).hideProgressBar();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                isLoading = false;
                if (result instanceof Stories) {
                    showStories((Stories) result);
                } else {
                    showError(result);
                }
            }
        }, hasProgress, silentLoad);
    }

    /**
     * Expects storyAdapter to exist, which holds once a non-empty result has arrived.
     */
    @Override
    public void onDataChanged() {
        super.onDataChanged();
        storyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityReady() {
    }

    @Override
    public void reloadStories() {
        super.reloadStories();
        loadStories(true, false);
    }

    @Override
    public void onRefresh() {
        // Skips pulls while a load with progress is pending.
        if (isLoading) return;
        loadStories(true, false);
    }

    @Override
    public boolean navigatesBack() {
        return true;
    }
}
