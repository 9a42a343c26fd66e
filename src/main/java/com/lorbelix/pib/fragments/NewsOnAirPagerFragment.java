/*
 * Hosts the News On Air tabs: a ViewPager with one NewsOnAirFragment per entry of
 * Constants.frequencyLabels, linked to a TabLayout. The pager adapter stores each page it creates
 * or restores in the fragments array, so onDataChanged can reach every live page. A download
 * broadcast receiver, registered with DownloadManager, triggers that refresh and shows any message
 * in the intent as a toast. Each view creation also sets up the activity's action bar for this
 * screen and resets its player state.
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

public class NewsOnAirPagerFragment extends BaseFragment {
    private ViewPager viewPager;
    private NewsOnAirPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Sized to the number of tabs; each slot stays null until the adapter creates or restores that
     * page.
     */
    private NewsOnAirFragment[] fragments= new NewsOnAirFragment[Constants.frequencyLabels.length];

    private int layoutId = R.layout.news_onair_pager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views and the download receiver are set up only for a new root view; a reused root is
        // detached from its old parent instead.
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
        ((PIBActivity)activity).setTitle("News On Air");
        ((PIBActivity)activity).setSaveOfflineVisibility(View.GONE);
        // Runs on every view creation, not only the first, after the action bar settings above.
        activity.onPlayerReset();

        return rootView;
    }

    private void setupViews(){
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new NewsOnAirPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Starts on tab 1, the first RSS feed, instead of the live stream list at index 0.
        viewPager.setCurrentItem(1);
        // The listener moves the pager to the selected tab and logs the selection.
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
        // Logs the starting tab directly, because setCurrentItem(1) ran before the listener was
        // attached.
        trackTab(viewPager.getCurrentItem());
    }

    private void trackTab(int position){
        // The event name is "NewsOnAIR-" plus the tab's label; position must be within
        // Constants.frequencyLabels.
        AnalyticsManager.getInstance().trackEvent("NewsOnAIR-"+Constants.frequencyLabels[position]);
    }


    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Forwards the change to each page that exists; null slots are pages not yet created.
        if(fragments!=null) {
            for (NewsOnAirFragment fragment : fragments) {
                if (fragment != null)
                    fragment.onDataChanged();
            }
        }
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

    class NewsOnAirPagerAdapter extends FragmentStatePagerAdapter {
        public NewsOnAirPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A page learns its tab only from the "position" argument, which NewsOnAirFragment
            // reads and maps to a frequency id.
            NewsOnAirFragment f = new NewsOnAirFragment();
            Bundle b = new Bundle();
            b.putInt("position", position);
            f.setArguments(b);
            // Keeps a reference so onDataChanged can reach the page; the slot is overwritten if
            // the page is created again.
            fragments[position]=f;
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored from saved state come back here without getItem, so each is kept too.
            fragments[position] = (NewsOnAirFragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            // The tab count equals the number of labels, which matches the size of the fragments
            // array.
            return Constants.frequencyLabels.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Constants.frequencyLabels[position].toUpperCase();
        }
    }
}
