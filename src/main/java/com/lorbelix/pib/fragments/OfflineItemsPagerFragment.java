/*
 * Hosts the Offline Items tabs: a ViewPager with one OfflineItemsFragment per entry of
 * Constants.sourceLabels, each given its source id through arguments. Pages built by the adapter
 * are stored in the fragments array. trackTab uses it to refresh the selected page's empty-content
 * message, and onDataChanged uses it to notify every page. A download broadcast receiver,
 * registered with DownloadManager, triggers that refresh and toasts any message in the intent.
 * Each view creation also sets up the action bar and resets the activity's player state.
 */
package com.lorbelix.pib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.manager.AnalyticsManager;
import com.lorbelix.pib.manager.DownloadManager;
import com.lorbelix.pib.util.Constants;

public class OfflineItemsPagerFragment extends BaseFragment {
    private ViewPager viewPager;
    private OfflineItemsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Indexed like Constants.sourceLabels and Constants.sourceIds; only getItem fills it, and
     * unbuilt pages stay null.
     */
    private OfflineItemsFragment[] fragments= new OfflineItemsFragment[Constants.sourceLabels.length];

    /**
     * Shares the News On Air pager layout, which provides the viewpager and sliding_tabs views
     * looked up in setupViews.
     */
    private int layoutId = R.layout.news_onair_pager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views and the receiver are set up once per root view; a reused root is detached from its
        // old parent instead.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            setupViews();
            DownloadManager.getInstance().setReceiver(downloadReceiver);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        ((PIBActivity)activity).enableUpButton();
        ((PIBActivity)activity).setMoreOptionsVisibility(View.GONE);
        ((PIBActivity)activity).setTitle("Offline Items");
        ((PIBActivity)activity).setSaveOfflineVisibility(View.GONE);
        // Runs on every view creation, after the action bar settings above.
        activity.onPlayerReset();

        return rootView;
    }

    private void setupViews(){
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new OfflineItemsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The listener moves the pager to the selected tab and then logs it, which also refreshes
        // that page's empty message.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                trackTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Logs tab 0 as the starting tab; if its page has not been built yet, the null check in
        // trackTab skips the message update.
        trackTab(0);
    }

    private void trackTab(int position){
        // The event name is "OfflineItems-" plus the label. If the page at that index was stored
        // and its last load found no stories, the activity then shows "No offline stories".
        AnalyticsManager.getInstance().trackEvent("OfflineItems-"+Constants.sourceLabels[position]);
        if(fragments[position]!=null)
            fragments[position].updateEmptyMessage();
    }


    @Override
    public void onDataChanged() {
        super.onDataChanged();
        if(fragments!=null) {
            // Forwards the change to each stored page; null slots are pages not yet built.
            for (OfflineItemsFragment fragment : fragments) {
                if (fragment != null)
                    fragment.onDataChanged();
            }
        }
    }

    /**
     * Empty override, so a reload request on this pager is not passed to its pages.
     */
    @Override
    public void reloadStories() {

    }

    @Override
    public void onActivityReady() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public boolean navigatesBack() {
        return true;
    }


    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled, and such intents must carry extras, because getExtras()
            // is dereferenced directly.
            if (intent.getAction().equals("broadcast_intent_download_service")) {
                onDataChanged();
                String msg = intent.getExtras().getString("SNACKBAR_MSG");
                if (msg != null)
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
            }
        }
    };

    class OfflineItemsPagerAdapter extends FragmentStatePagerAdapter {
        public OfflineItemsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            OfflineItemsFragment f = new OfflineItemsFragment();
            Bundle b = new Bundle();
            b.putInt("position", position);
            // Each page gets its tab index and the matching source id, so Constants.sourceIds
            // needs at least as many entries as Constants.sourceLabels.
            b.putInt("story_type", Constants.sourceIds[position]);
            f.setArguments(b);
            // Stores the page so trackTab and onDataChanged can reach it; the slot is overwritten
            // when the page is built again.
            fragments[position]=f;
            return f;
        }

        @Override
        public int getCount() {
            // The tab count equals the number of labels, matching the size of the fragments array.
            return Constants.sourceLabels.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Constants.sourceLabels[position].toUpperCase();
        }
    }
}
