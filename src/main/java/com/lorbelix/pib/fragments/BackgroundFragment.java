/*
 * Builds the list view once and keeps both it and the last loaded Stories across view re-creation.
 * The first onCreateView configures the RecyclerView, hooks the swipe layout to onRefresh and
 * starts an unforced load. Results come back through the callback in loadStories, which clears the
 * spinners and routes to either showStories or BaseFragment.showError. A later onCreateView reuses
 * the cached view and, if stories were loaded, reapplies their save-offline visibility and rebinds
 * the adapter. Swipes and reloadStories both force a reload, and isLoading keeps swipes from
 * starting one while a forced load runs.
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
 * Factsheets list: loads stories through ContentManager.loadBackgrounds into a RecyclerView with
 * pull-to-refresh.
 */
public class BackgroundFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private StoryAdapter storyAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set only by showStories for a non-empty result, always together with creating or updating
     * storyAdapter.
     */
    private Stories stories;
    private int layoutRes = R.layout.fragment_home;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(this.layoutRes, null);
            this.layoutManager = new LinearLayoutManager(this.activity);
            this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            this.recyclerView.setLayoutManager(this.layoutManager);
            setupSwipeRefresh();
            // Unforced first load; the second flag is passed unchanged to loadBackgrounds.
            loadStories(false, true);
        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        ((PIBActivity) this.activity).setTitle("Factsheets");
        ((PIBActivity) this.activity).enableUpButton();
        ((PIBActivity) this.activity).setSaveOfflineVisibility(View.GONE);
        ((PIBActivity) this.activity).syncDrawerState();
        if (this.stories != null) {
            ((PIBActivity) this.activity).setSaveOfflineVisibility(this.stories.getSaveOfflineVisibility());
            // shouldRefresh is static, so this clears it for every BaseFragment.
            shouldRefresh = false;
            // The adapter exists here, because showStories creates it in the same step that sets
            // stories.
            onDataChanged();
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    private void showStories(Stories stories) {
        // Null, a null list and an empty list all show the no-content message and leave the
        // previous stories and adapter untouched.
        if (stories != null && stories.getStories() != null && stories.getStories().size() > 0) {
            this.stories = stories;
            ((PIBActivity) this.activity).setSaveOfflineVisibility(this.stories.getSaveOfflineVisibility());
            if (this.storyAdapter == null) {
                this.storyAdapter = new StoryAdapter(this.activity, stories.getStories());
                this.recyclerView.setAdapter(this.storyAdapter);
            } else {
                this.storyAdapter.setStories(stories.getStories());
            }
            ((PIBActivity) this.activity).setNoContentMessage("");
            return;
        }
        ((PIBActivity) this.activity).setNoContentMessage("No Stories Here");
    }

    private void loadStories(boolean forceRefresh, boolean background) {
        // forceRefresh is stored as isLoading, which onRefresh checks to ignore overlapping swipes.
        this.isLoading = forceRefresh;
        // No progress bar is shown when the swipe spinner is already showing, or when the layout
        // has no swipe view at all.
        if (this.swipeRefreshLayout != null && !this.swipeRefreshLayout.isRefreshing()) {
            ((PIBActivity) this.activity).showProgressBar();
        }
        ContentManager.getInstance().loadBackgrounds(this.activity, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object obj) {
                ((PIBActivity) BackgroundFragment.this.activity).hideProgressBar();
                if (BackgroundFragment.this.swipeRefreshLayout != null) {
                    BackgroundFragment.this.swipeRefreshLayout.setRefreshing(false);
                }
                BackgroundFragment.this.isLoading = false;
                // Anything that is not Stories, null included, is reported through showError.
                if (obj instanceof Stories) {
                    BackgroundFragment.this.showStories((Stories) obj);
                } else {
                    BackgroundFragment.this.showError(obj);
                }
            }
        }, forceRefresh, background);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        this.storyAdapter.notifyDataSetChanged();
    }

    @Override
    public void reloadStories() {
        super.reloadStories();
        loadStories(true, false);
    }

    @Override
    public void onRefresh() {
        // The initial unforced load leaves isLoading false, so a swipe during it still starts a
        // forced load.
        if (!this.isLoading) {
            loadStories(true, false);
        }
    }

    @Override
    public void onActivityReady() {
    }
}
