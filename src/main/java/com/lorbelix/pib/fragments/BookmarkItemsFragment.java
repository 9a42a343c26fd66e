/*
 * Lists stories fetched through ContentManager.loadStoriesByType with Constants.pibStoriesType in
 * a RecyclerView with pull-to-refresh. The root view is inflated and the first load started only
 * once. onViewCreated, which Android calls after onCreateView, then finds the RecyclerView and
 * gives it a fresh layout manager on each view creation. Every load goes through beginLoading, and
 * the shared isLoading flag keeps onRefresh from starting a second load while a result is pending.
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
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.util.Constants;

public class BookmarkItemsFragment extends BaseFragment {
    private int layoutId = R.layout.fragment_home;
    private RecyclerView recyclerView;
    /**
     * Set only by a load result, so it stays null until the first result arrives; that is how
     * onCreateView tells "not loaded yet" from "loaded but empty".
     */
    private Stories stories;
    private RecyclerView.LayoutManager layoutManager;

    public BookmarkItemsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            beginLoading();
        } else {
            // A reused view may still be attached to the container it was in before, and Android
            // refuses to add a view that has a parent, so it is detached first.
            if (rootView.getParent() != null) {
                final ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
                parentViewGroup.removeView(rootView);
            }
        }

        ((PIBActivity) activity).setTitle("Bookmarked Stories");
        ((PIBActivity) activity).enableUpButton();
        ((PIBActivity) activity).setSaveOfflineVisibility(View.GONE);
        ((PIBActivity) activity).syncDrawerState();

        // Restores the empty-list message when the screen is shown again after a load that
        // returned no stories; before any load the message is left alone.
        if (stories != null && stories.getStories().size() == 0)
            ((PIBActivity) activity).setNoContentMessage("No offline stories");

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        setupSwipeRefresh();
    }


    private void beginLoading() {
        isLoading = true;
        // The progress bar is shown only when the swipe spinner is not already running, so a
        // pull-to-refresh shows one indicator.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing())
            ((PIBActivity) activity).showProgressBar();
        // The stories saved for offline reading, as the offline screen's first tab loads them.
        ContentManager.getInstance().loadStoriesByType(activity, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object object) {
                isLoading = false;
                ((PIBActivity) activity).hideProgressBar();
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (object instanceof Stories) {
                    stories = (Stories) object;
                    // A new adapter is set on every result instead of updating an existing one.
                    // The no-content message is set for an empty list and cleared with null
                    // otherwise.
                    recyclerView.setAdapter(new StoryAdapter(activity, stories.getStories()));
                    ((PIBActivity) activity).setNoContentMessage(stories.getStories().size() == 0 ? "No offline stories" : null);
                }
            }
        }, Constants.pibStoriesType);
    }

    @Override
    public void onActivityReady() {
    }

    @Override
    public void reloadStories() {
        super.reloadStories();
        beginLoading();
    }

    @Override
    public void onRefresh() {
        if (!isLoading) beginLoading();
    }
}
