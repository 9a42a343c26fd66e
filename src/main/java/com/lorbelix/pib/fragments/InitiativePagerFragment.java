/*
 * Key Initiatives screen: a tabbed pager with one InitiativesItemFragment for each entry in
 * Constants.sectionLabels. The pager adapter records each page it creates in itemFragments, which
 * trackTab and onDataChanged then use to reach the pages. A download broadcast receiver is handed
 * to DownloadManager on first view creation. Each download broadcast runs onDataChanged across all
 * recorded pages and may show a toast.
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

public class InitiativePagerFragment extends BaseFragment {

    private ViewPager viewPager;
    private InitiativePagerAdapter pagerAdapter;
    private int layoutId = R.layout.news_onair_pager;
    private TabLayout tabLayout;
    /**
     * Sized to sectionLabels so a page position indexes it directly; a slot stays null until
     * getItem builds that page.
     */
    private InitiativesItemFragment[] itemFragments = new InitiativesItemFragment[Constants.sectionLabels.length];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            setupPager();
            // The receiver is handed over only once, when the view is first built.
            DownloadManager.getInstance().setReceiver(downloadReceiver);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        activity.enableUpButton();
        ((PIBActivity) activity).setMoreOptionsVisibility(View.GONE);
        ((PIBActivity) activity).setTitle("Key Initiatives");
        ((PIBActivity) activity).setSaveOfflineVisibility(View.GONE);
        activity.onContentShown();
        return rootView;
    }

    private void setupPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new InitiativePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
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
        // The first tab is selected before this listener is set, so it is logged here by hand.
        trackTab(0);
    }


    /**
     * Reads Constants.sourceLabels at the same index as the pager, so that array needs at least as
     * many entries as sectionLabels.
     */
    private void trackTab(int position) {
        AnalyticsManager.getInstance().trackScreen("OfflineItems-" + Constants.sourceLabels[position]);
        if (itemFragments[position]!=null) {
            // Pages not yet created are skipped; an existing page refreshes its empty-state
            // message each time its tab is selected.
            itemFragments[position].updateEmptyMessage();
        }
    }

    /**
     * Returns null; screen names are sent for each tab from trackTab instead.
     */
    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onActivityReady() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void reloadStories() {
    }


    @Override
    public boolean navigatesBack() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Null slots are pages the adapter has not created yet, so they are skipped.
        if (itemFragments != null) {
            for (InitiativesItemFragment item : itemFragments) {
                if (item != null) {
                    item.onDataChanged();
                }
            }
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only this action is handled; any other broadcast reaching the receiver is ignored.
            if (intent.getAction().equals("broadcast_intent_download_service")) {
                onDataChanged();
                // The SNACKBAR_MSG extra is optional and is shown as a short toast only when
                // present.
                String snackBarMsg = intent.getExtras().getString("SNACKBAR_MSG");
                if (snackBarMsg != null) {
                    Toast.makeText(activity, snackBarMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Builds pages on demand; FragmentStatePagerAdapter calls getItem when a page needs a new
     * fragment, and each call overwrites that position's slot in itemFragments.
     */
    class InitiativePagerAdapter extends FragmentStatePagerAdapter {

        public InitiativePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int idx) {
            InitiativesItemFragment fragment = new InitiativesItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", idx);
            // The section id comes from Constants.sectionIds at the same index, so that array must
            // line up with sectionLabels.
            bundle.putInt("story_type", Constants.sectionIds[idx]);
            fragment.setArguments(bundle);
            itemFragments[idx] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return Constants.sectionLabels.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are shown uppercased using the default locale.
            return Constants.sectionLabels[position].toUpperCase();
        }
    }
}
