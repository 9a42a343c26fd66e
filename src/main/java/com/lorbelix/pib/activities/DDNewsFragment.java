/*
 * Shows the DD News story list in a RecyclerView backed by a StoryAdapter. onCreateView builds the
 * list once and hands back the cached view on later calls. loadStories asks
 * ContentManager.loadDdNews for content; its callback hides both progress indicators, clears
 * isLoading, and passes a Stories result to showStories or anything else to showError.
 * Swipe-to-refresh and reloadStories both force a fresh load, while onDataChanged only redraws the
 * rows already held.
 */
package com.lorbelix.pib.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbelix.pib.R;
import com.lorbelix.pib.adapters.StoryAdapter;
import com.lorbelix.pib.fragments.BaseFragment;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.models.Stories;

import java.util.ArrayList;

public class DDNewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private StoryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
	private int layoutResId = R.layout.fragment_home;
    private Stories stories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is rebuilt only on first creation or when shouldRefresh is set. Otherwise the
        // cached view is returned, and it must first be detached from its old parent, because a
        // View can have only one parent and adding it again would throw.
        if (rootView == null || shouldRefresh) {
			shouldRefresh = false;
            rootView = inflater.inflate(layoutResId, null);

            layoutManager = new LinearLayoutManager(activity);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setLayoutManager(layoutManager);

            // Starts with an empty list; rows arrive later through showStories and setStories.
            adapter = new StoryAdapter(activity, new ArrayList<Stories.Story>());
            recyclerView.setAdapter(adapter);

			setupSwipeRefresh();
			// The first load passes forceRefresh false and background true; a pull or
			// reloadStories passes the opposite pair.
			loadStories(false, true);
        } else if(rootView.getParent() != null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        // Toolbar state is set on every call, including when the cached view is reused, so
        // returning to this screen restores the up button, the title and the hidden menu items.
        activity.enableUpButton();
        ((PIBActivity)activity).setMoreOptionsVisibility(View.GONE);
        ((PIBActivity)activity).setTitle("DD News");
        ((PIBActivity)activity).setSaveOfflineVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showStories(Stories stories) {

		// A missing or empty result only shows the message and leaves the adapter's previous rows
		// in place.
		if(stories == null || stories.getStories() == null || stories.getStories().size() <= 0) {
            ((PIBActivity) activity).setNoContentMessage("No Stories Here");
            return;
        }

        this.stories = stories;

        ((PIBActivity) activity).setRefreshTime(this.stories.getRefreshTime());

        adapter.setStories(stories.getStories());
        ((PIBActivity) activity).setNoContentMessage("");
    }

	private void loadStories(final boolean forceRefresh, boolean background) {
		// Only forced loads mark the fragment as loading, so onRefresh is blocked during a pull or
		// reload but not during the first load.
		isLoading = forceRefresh;

        // The separate progress bar is shown only when the swipe spinner is not already running,
        // so the two never show together.
        if(swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            ((PIBActivity) activity).showProgressBar();
        }

		ContentManager.getInstance().loadDdNews(activity, new Callbacks.ResultCallback() {
			@Override
			public void onResult(Object result) {

				((PIBActivity) activity).hideProgressBar();

				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}

				isLoading = false;

				// Any result that is not a Stories object, null included, goes to showError.
				if (result instanceof Stories) {
					showStories((Stories) result);
				} else {
					showError(result);
				}
			}
		}, forceRefresh, background);
	}

    @Override
    public void reloadStories() {
        super.reloadStories();
		loadStories(true, false);
    }

	@Override
	public void onDataChanged() {
		// Redraws the rows without reloading, for example after StoryAdapter removes or saves a
		// story, so saved and read states are read again at bind time.
		adapter.notifyDataSetChanged();
	}


    @Override
    public void onRefresh() {
        // Ignores a pull while a forced load is still pending, so no second request starts.
        if(!isLoading) {
			loadStories(true, false);
        }
    }

    @Override
    public void onActivityReady() {

    }

    @Override
    public void onClick(View view) {
        // Views using this listener must carry an Integer tag from 0 to 3; any other value does
        // nothing.
        switch ((Integer) view.getTag()) {
            case 0:
                activity.handleNavigationItem(R.id.navigation_item_offline);
                break;

            case 1:
                activity.handleNavigationItem(R.id.navigation_item_news_on_air);
                break;

            case 2:
                activity.handleNavigationItem(R.id.navigation_item_ddnews);
                break;

            case 3:
                activity.handleNavigationItem(R.id.navigation_item_keyinitiatives);
                break;
        }
    }

    @Override
	public boolean navigatesBack() {
		return true;
	}
}
