/*
 * Main activity: it opens the home screen, then routes any launch link to a story screen or a web
 * view, and starts the download service. A link comes from the intent's data URI or from the
 * deeplink and title extras. navigateTo is the shared entry that StoryAdapter and others use to
 * open a story, or to fall back to handleNavigationItem.
 */
package com.lorbelix.pib.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorbelix.pib.R;
import com.lorbelix.pib.fragments.StoryDetailsFragment;
import com.lorbelix.pib.fragments.StoryDetailsPager;
import com.lorbelix.pib.manager.DownloadManager;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.reader.ReaderUtils;

public class PIBActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		toggleDrawer();

		// Home is always shown first, even when a deep link follows.
		handleNavigationItem(R.id.navigation_item_home);

        Intent intent = getIntent();
        if(intent != null) {
            Uri data = intent.getData();
            String deepLink = null;
            String title = "PIB Story", newStoryId;

            // A data URI takes precedence. The extras are read only when there is none, and then
            // the title may be null instead of the default.
            if(data != null) {
                deepLink = data.toString();
            } else {
                deepLink = intent.getStringExtra("deeplink");
                title = intent.getStringExtra("title");
            }

            if(!TextUtils.isEmpty(deepLink)) {
                if(deepLink.contains("pib.nic.in/")) {

                    // The story id is every digit in the link joined together; a link whose only
                    // digits are 12 and 34, in separate parts, yields "1234".
                    newStoryId = deepLink.replaceAll("[^0-9]", "");
                    Stories.Story story = new Stories.Story(title, newStoryId, "");
                    story.setUrl(deepLink);

                    navigateTo(R.id.navigation_item_story, story);
                } else {
                    // Links to other hosts open in a web view instead of the app's story screen.
                    ReaderUtils.openUrlInWebView(this, deepLink, "");
                }

            }
        }

		DownloadManager.getInstance().startDownloadService();
    }

    private void toggleDrawer() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void navigateTo(int itemId, Stories.Story story) {

        // Only the single-story branch uses story; the pager branch ignores it.
        if (itemId == R.id.navigation_item_story) {
            StoryDetailsFragment fragment = StoryDetailsFragment.newInstance(story, 0);
			showFragment(fragment, null, false);
        } else if (itemId == R.id.navigation_item_story_pager) {
            StoryDetailsPager fragment = new StoryDetailsPager();
			showFragment(fragment, null, false);
        } else {
            handleNavigationItem(itemId);
        }
    }
}
