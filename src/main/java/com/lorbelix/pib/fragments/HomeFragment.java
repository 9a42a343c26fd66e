/*
 * Home screen that shows the story feed under a horizontal row of navigation tabs, with at most
 * one card between the tabs and the stories. loadStories asks ContentManager for stories. A
 * Stories result goes to showStories. A failure either reshows the last stories with
 * usingCachedStories set or, when there are none, hands off to loadFallbackStories. showStories
 * replaces any existing card through showPromoCard, which reads the two flags to pick a rate-us or
 * ads-free prompt after a fresh load, and a status card after a fallback or cached display. Both
 * flags are reset at the start of every loadStories, so each request decides its own card.
 */
package com.lorbelix.pib.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.adapters.StoryAdapter;
import com.lorbelix.pib.manager.AnalyticsManager;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.payment.PurchaseManager;
import com.lorbelix.pib.util.AppUtils;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private int layoutId = R.layout.fragment_home;
    /**
     * UI elements
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Stories stories;
    private StoryAdapter storyAdapter;
    private RecyclerView tabsRecycler;
    /**
     * Tab order must match the cases in onClick; the ads-free list adds an eighth tab at index 7.
     */
    private final String[] defaultTabs = new String[]{"Search Old News", "News On Air", "Offline Items", "Key Initiatives", "DD News", "Infographic", "Factsheets"};
    private final String[] adsFreeTabs = new String[]{"Search Old News", "News On Air", "Offline Items", "Key Initiatives", "DD News", "Infographic", "Factsheets", "Go Ads Free"};
    private String[] tabTitles;
    /**
     * True when the list shows stories from loadFallbackStories rather than the main feed.
     */
    private boolean fallbackStoriesShown = false;
    /**
     * True when the list shows stories that did not come from a fresh main-feed load, which makes
     * showPromoCard choose a status card instead of a prompt.
     */
    private boolean usingCachedStories = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // shouldRefresh forces a full rebuild, discarding the old view and its adapter.
        if (rootView == null || shouldRefresh) {
            shouldRefresh = false;
            rootView = inflater.inflate(layoutId, null);
            layoutManager = new LinearLayoutManager(activity);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);

            // Users who have not purchased get the eight-entry list, so the Go Ads Free tab
            // appears only for them.
            if (PurchaseManager.getInstance().isPurchased()) {
                tabTitles = defaultTabs;
            } else {
                tabTitles = adsFreeTabs;
            }

            tabsRecycler = new RecyclerView(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabsRecycler.setLayoutParams(layoutParams);
            // This local layout manager is horizontal and serves only the tab row; the vertical
            // field above stays with the story list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            tabsRecycler.setLayoutManager(layoutManager);
            tabsRecycler.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.tab_layout, null)) {
                        @Override
                        public String toString() {
                            return super.toString();
                        }
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    View itemView = holder.itemView;
                    // The position stored as the tag is the value onClick switches on.
                    itemView.setTag(position);
                    itemView.setOnClickListener(HomeFragment.this);
                    ((TextView) itemView.findViewById(R.id.textView)).setText(tabTitles[position]);
                }

                @Override
                public int getItemCount() {
                    return tabTitles.length;
                }
            });

            storyAdapter = new StoryAdapter(activity, new ArrayList<Stories.Story>());
            // The tab row is the first header added; cards added later are reached and removed
            // through header index 1.
            storyAdapter.addHeaderView(tabsRecycler);
            recyclerView.setAdapter(storyAdapter);
            setupSwipeRefresh();
            // The first load is silent and without progress, so isLoading stays false and a
            // pull-to-refresh is not blocked.
            loadStories(false, true);

        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        ((PIBActivity) activity).setTitle("Press Information Bureau");
        activity.showDrawerIndicator();
        ((PIBActivity) activity).setSaveOfflineVisibility(View.GONE);
        ((PIBActivity) activity).syncDrawerState();
        // stories is set only by a non-empty showStories call, so the feed is redisplayed here
        // only after content has loaded once.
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

    private void showStories(Stories result) {
        activity.onContentShown();
        if (result != null && result.getStories() != null && result.getStories().size() > 0) {
            stories = result;
            ((PIBActivity) activity).setRefreshTime(stories.getRefreshTime());
            ((PIBActivity) activity).setNoContentMessage("");
            // A count above 1 means a card from an earlier call is still shown; it is removed so
            // that only the new card remains.
            if (storyAdapter != null && storyAdapter.getHeaderCount() > 1) {
                storyAdapter.removeHeaderView(1);
            }
            // The card is chosen before the stories are set, using the flags that loadStories or
            // loadFallbackStories left behind.
            showPromoCard();
            storyAdapter.setStories(result.getStories());
        } else {
            // An empty or null result triggers loadFallbackStories instead of showing an empty
            // list.
            loadFallbackStories();
        }
    }

    private void showPromoCard() {

        // A fresh load shows the rate-us card if AppUtils allows it, else the ads-free card if
        // that is allowed, else no card.
        if (!usingCachedStories) {
            if (AppUtils.shouldShowRateUs()) {
                AnalyticsManager.getInstance().trackEvent(getScreenName(), "Rate", "Shown");
                View parent = LayoutInflater.from(activity).inflate(R.layout.layout_rateus, null);
                parent.findViewById(R.id.txtYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market scheme opens the store listing for this package.
                        intent.setData(Uri.parse("market://details?id=com.lorbelix.pib"));
                        activity.startActivity(intent);
                        AppUtils.markRateUsRated();
                        AnalyticsManager.getInstance().trackEvent("Rate", "Yes-Clicked");
                    }
                });
                parent.findViewById(R.id.crossIcon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.markRateUsClosed();
                        AnalyticsManager.getInstance().trackEvent("Rate", "Cross-Clicked");
                        // Closing removes header 1, the card slot after the tab row.
                        storyAdapter.removeHeaderView(1);
                    }
                });
                storyAdapter.addHeaderView(parent);
            } else if (AppUtils.shouldShowGoAdFree()) {
                AnalyticsManager.getInstance().trackEvent(getScreenName(), "Go Ads Free", "Shown");
                View parent = LayoutInflater.from(activity).inflate(R.layout.layout_go_adsfree, null);
                parent.findViewById(R.id.txtYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.registerPurchaseListener();
                        AnalyticsManager.getInstance().trackEvent("Go Ads Free", "Yes-Clicked");
                    }
                });
                parent.findViewById(R.id.crossIcon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEvent("Go Ads Free", "Cross-Clicked");
                        storyAdapter.removeHeaderView(1);
                    }
                });
                storyAdapter.addHeaderView(parent);
            }
        } else {
            // When fallbackStoriesShown is set, the fallback card is used; otherwise cached
            // stories are being reshown after a failed load, and the failed-load card is used.
            if (fallbackStoriesShown) {
                AnalyticsManager.getInstance().trackEvent(getScreenName(), "Fallback Story", "Shown");
                View parent = LayoutInflater.from(activity).inflate(R.layout.layout_fallback_story, null);
                parent.findViewById(R.id.refreshImage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEvent("Fallback Story", "Refresh-Clicked");
                        // Refresh runs the full reload with progress, which resets both flags.
                        reloadStories();
                    }
                });
                storyAdapter.addHeaderView(parent);
            } else {
                AnalyticsManager.getInstance().trackEvent(getScreenName(), "Failed to Load Story", "Shown");
                View parent = LayoutInflater.from(activity).inflate(R.layout.layout_failed_story, null);
                parent.findViewById(R.id.refreshImage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEvent("Failed to Load Story", "Refresh-Clicked");
                        reloadStories();
                    }
                });
                // Tapping the failed-load card anywhere outside its refresh icon opens the DD News
                // screen.
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.handleNavigationItem(R.id.navigation_item_ddnews);
                    }
                });
                storyAdapter.addHeaderView(parent);
            }
        }
    }

    private void loadStories(final boolean hasProgress, final boolean silentLoad) {
        isLoading = hasProgress;
        // The activity progress bar is shown only when the swipe layout exists and is not already
        // spinning, so a pull shows a single indicator.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            ((PIBActivity) activity).showProgressBar();
        }
        // Both flags are reset before the request, so the card reflects this load and not an
        // earlier one.
        fallbackStoriesShown = false;
        usingCachedStories = false;
        ContentManager.getInstance().loadStories(activity, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Any Stories result, even an empty one, stops the loading indicators here; an
                // empty one then goes on to the fallback inside showStories.
                if (result instanceof Stories) {
                    isLoading = false;
                    fallbackStoriesShown = false;
                    ((PIBActivity) activity).hideProgressBar();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showStories((Stories) result);
                } else if (stories == null || stories.getStories() == null || stories.getStories().size() == 0) {
                    // There are no earlier stories to reshow, so the fallback callback is left to
                    // clear isLoading and the progress indicators.
                    loadFallbackStories();
                } else {
                    isLoading = false;
                    fallbackStoriesShown = false;
                    // Reshows the previous stories and flags them as cached, which makes
                    // showPromoCard show the failed-load card.
                    usingCachedStories = true;
                    ((PIBActivity) activity).hideProgressBar();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showStories(stories);
                }
            }
        }, hasProgress, silentLoad);
    }

    /**
     * Loads from ContentManager.loadDdNews silently and without progress, and marks the result as
     * cached so showStories picks a status card instead of a promo. A non-Stories result shows an
     * error, and an empty result leaves the list unchanged.
     */
    private void loadFallbackStories() {
        ContentManager.getInstance().loadDdNews(activity, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // This callback always clears the loading state, including for a failed main load
                // that handed off to it.
                isLoading = false;
                usingCachedStories = true;
                ((PIBActivity) activity).hideProgressBar();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (result instanceof Stories) {
                    Stories fallbackStories = (Stories) result;
                    if (fallbackStories != null && fallbackStories.getStories() != null && fallbackStories.getStories().size() > 0) {
                        // Set before showStories because showPromoCard reads it to choose the
                        // fallback card.
                        fallbackStoriesShown = true;
                        showStories(fallbackStories);
                    }
                } else {
                    showError(result);
                }
            }
        }, false, true);
    }

    @Override
    public void reloadStories() {
        super.reloadStories();
        loadStories(true, false);
    }

    @Override
    public void onDataChanged() {
        // storyAdapter is created along with the view, so it exists whenever the view has been
        // built.
        storyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityReady() {
    }

    @Override
    public void onRefresh() {
        // Skips pulls while a load with progress is pending.
        if (isLoading) return;
        loadStories(true, false);
    }

    @Override
    public void onClick(View v) {
        // The tag is the tab position set in onBindViewHolder; for example, tapping Key
        // Initiatives at index 3 opens navigation_item_keyinitiatives.
        int tag = (int) v.getTag();
        switch (tag) {
            case 0:
                activity.handleNavigationItem(R.id.navigation_item_oldnews);
                break;
            case 1:
                activity.handleNavigationItem(R.id.navigation_item_news_on_air);
                break;
            case 2:
                activity.handleNavigationItem(R.id.navigation_item_offline);
                break;
            case 3:
                activity.handleNavigationItem(R.id.navigation_item_keyinitiatives);
                break;
            case 4:
                activity.handleNavigationItem(R.id.navigation_item_ddnews);
                break;
            case 5:
                activity.handleNavigationItem(R.id.navigation_item_infographic);
                break;
            case 6:
                activity.handleNavigationItem(R.id.navigation_item_factsheet);
                break;

            // Reachable only with the eight-tab list, where index 7 is Go Ads Free.
            case 7:
                activity.handleNavigationItem(R.id.navigation_item_adsfree);
                break;
        }
    }
}
