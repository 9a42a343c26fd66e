/*
 * Pages horizontally through the story list held by PIBApplication, with one StoryDetailsFragment
 * per page created by StoryPagerAdapter through the child fragment manager. It opens at the index
 * of the application's selected story. Each page change updates the title, the save-offline icon,
 * the read mark and StoryDetailsFragment.currentIndex. The save-offline action always acts on the
 * story of the current page.
 */
package com.lorbelix.pib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.models.Stories;

import java.util.ArrayList;

public class StoryDetailsPager extends BaseFragment implements ViewPager.OnPageChangeListener {
    private int layoutResId = R.layout.fragment_story_pager;
    private ViewPager viewPager;
    private StoryPagerAdapter pagerAdapter;
    private ArrayList<Stories.Story> stories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The list and the starting position are read only when the view is first inflated. A
        // reused view keeps the same list.
        if (rootView == null) {
            rootView = inflater.inflate(layoutResId, null);
            stories = PIBApplication.getInstance().getStories();
            viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
            viewPager.addOnPageChangeListener(this);
            // indexOf returns -1 when the selected story is not in the list.
            int position = stories.indexOf(PIBApplication.getInstance().getSelectedStory());
            pagerAdapter = new StoryPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position, true);
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

     }

    @Override
    public void onActivityReady() {

    }



    @Override
    public void onPageSelected(int position) {
        // The title, icon and read mark all come from the page's story in the list, not from the
        // child fragment.
        Stories.Story story = stories.get(position);
        StoryDetailsFragment.currentIndex = position;
        ((PIBActivity) activity).setTitle(story.getTitle());
        // The pager, not the child StoryDetailsFragment, is registered as the activity's current
        // fragment.
        activity.setCurrentFragment(this);
        ((PIBActivity) activity).setSaveOfflineIcon(View.VISIBLE, ContentManager.getInstance().isSaved(story.getUrl()));
        ContentManager.getInstance().markAsRead(story.getUrl());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onSaveOfflineClicked() {
        super.onSaveOfflineClicked();
        // Toggle the offline state of the story currently shown
        Stories.Story story = stories.get(viewPager.getCurrentItem());
        if (story != null) {
            shouldRefresh = true;
            boolean saved = ContentManager.getInstance().isSaved(story.getUrl());
            if (!saved) {
                ContentManager.getInstance().updateSaved(story.getUrl(), 1);
                Toast.makeText(activity, "Story saved for offline reading", Toast.LENGTH_SHORT).show();
            } else {
                ContentManager.getInstance().updateSaved(story.getUrl(), 0);
                Toast.makeText(activity, "Story removed from offline reading", Toast.LENGTH_SHORT).show();
            }
            ((PIBActivity) activity).setSaveOfflineIcon(View.VISIBLE, !saved);
        }
    }

    @Override
    public void onRefresh() {

    }

    class StoryPagerAdapter extends FragmentAdapter {

        public StoryPagerAdapter(FragmentManager fm){
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment for that story and index through newInstance.
            return StoryDetailsFragment.newInstance(stories.get(position), position);
        }

        @Override
        public int getCount() {
            // The count follows the shared list's size. A ViewPager requires the adapter to be
            // notified whenever that count changes.
            return stories.size();
        }
    }
}
