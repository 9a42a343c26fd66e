/*
 * Shows one story, either from content the Stories.Story already carries or from a StoryDetailItem
 * loaded through ContentManager. The story is rendered in a WebView as styled reader HTML, as
 * plain HTML in the chosen font, or as a zoomable image when the item has a media URL. Both paths
 * out of onCreateView end in showStory, which picks the rendering and reports onStoryShown to the
 * activity; onDestroy reports onStoryClosed. The styledStories flag and storyItem are per-fragment
 * state used by toggleStyledStories and the save-offline toggle. Every page load adds one to a
 * persisted read count.
 */
package com.lorbelix.pib.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.models.StoryDetailItem;
import com.lorbelix.pib.reader.ReaderUtils;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.util.AppUtils;

public class StoryDetailsFragment extends BaseFragment  {
    private int layoutResId = R.layout.fragment_story_details;
    private Stories.Story story;
    private WebView storyWebView;
    private int position = 0;
    /**
     * This is copied from Constants.styledStories once, when the fragment is created. Later changes to
     * the setting do not reach an existing fragment; only toggleStyledStories flips it.
     */
    private boolean styledStories = Constants.styledStories;
    /**
     * Static, so one value is shared by every instance. StoryDetailsPager writes the selected page
     * index here.
     */
    protected static int currentIndex;
    private ProgressBar progressBar;
    private StoryDetailItem storyItem;
    private ZoomImageView zoomImageView;

    /**
     * The story also goes in the arguments, so a fragment recreated by the system through its
     * empty constructor gets it back.
     */
    public static StoryDetailsFragment newInstance(Stories.Story story, int position) {
        StoryDetailsFragment fragment = new StoryDetailsFragment();
        fragment.story = story;
        // Only the story goes into the arguments. After the system recreates the fragment,
        // position keeps its default of 0.
        fragment.position = position;
        Bundle arguments = new Bundle();
        arguments.putSerializable("story", story);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The story is re-read from the arguments on every call, so a recreated fragment and a
        // fresh one take it from the same place.
        story = (Stories.Story) getArguments().getSerializable("story");
        // Reuse the inflated view unless a refresh was requested
        if (rootView == null || shouldRefresh) {
            rootView = inflater.inflate(layoutResId, null);
            storyWebView = (WebView) rootView.findViewById(R.id.story);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            zoomImageView = (ZoomImageView) rootView.findViewById(R.id.zoomImageView);
            // The background follows Constants.nightMode as it stands when the view is built.
            if(Constants.nightMode){
                storyWebView.setBackgroundColor(getResources().getColor(R.color.content_background_night));
            } else {
                storyWebView.setBackgroundColor(getResources().getColor(R.color.content_background));
            }
            // With content present, the item is built from the story and the reader HTML is built
            // at once on the main thread. getStoryUrl returns story.getUrl() here, because
            // storyItem was assigned just above. An empty result leaves readerHtml unset, so
            // showStory builds it on a background thread.
            if (story.hasContent()) {
                storyItem = new StoryDetailItem();
                storyItem.setDate(story.getDate());
                storyItem.setContent(story.getContent());
                storyItem.setTitle(story.getTitle());
                storyItem.setUrl(story.getUrl());
                storyItem.setMediaUrl(story.getLink());
                String htmlBody = ReaderUtils.buildReaderHtml(storyItem.getTitle(), getStoryUrl(), storyItem.getContent());
                if(!TextUtils.isEmpty(htmlBody)) {
                    storyItem.setReaderHtml(htmlBody);
                }
                showStory(storyItem);
            }else {
                // Without content, swipe-to-refresh is set up and the details are loaded without
                // forcing a server fetch. The result reaches showStory or showError through the
                // callback.
                setupSwipeRefresh();
                loadStory(false);
            }
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            // onDestroyView dropped the reference; the kept view still holds the story.
            storyWebView = (WebView) rootView.findViewById(R.id.story);
        }

        activity.enableUpButton();
        ((PIBActivity) activity).setTitle(story.getTitle());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

     }

    @Override
    public boolean navigatesBack() {
        return true;
    }

    private void showStory(StoryDetailItem storyItem) {
        // Does nothing once onDestroyView has released the web view, so a load that finishes after
        // the view is gone has no effect.
        if (storyItem == null || storyWebView == null)
            return;
        storyItem.setTitle(story.getTitle());
        this.storyItem = storyItem;
        // The save-offline icon is hidden for stories that carry their own content or have no URL.
        // Otherwise it shows the saved state reported by ContentManager.
        if ((story.hasContent())
                || TextUtils.isEmpty(story.getUrl())
                ) {
            ((PIBActivity) activity).setSaveOfflineIcon(View.GONE, false);
        } else {
            ((PIBActivity) activity).setSaveOfflineIcon(View.VISIBLE, ContentManager.getInstance().isSaved(this.storyItem.getUrl()));
        }

        // The story is marked read on every showStory call, including re-renders from
        // toggleStyledStories.
        ContentManager.getInstance().markAsRead(this.storyItem.getUrl());
        storyWebView.getSettings().setJavaScriptEnabled(true);
        storyWebView.setWebChromeClient(new WebChromeClient());
        storyWebView.getSettings().setDefaultFontSize(AppUtils.getFontSize());
        // The minimum is two below the chosen size, so a size of 16 gives a minimum of 14.
        storyWebView.getSettings().setMinimumFontSize(AppUtils.getFontSize() - 2);
        // A non-empty media URL switches to the image path, which hides the web view entirely.
        if(TextUtils.isEmpty(storyItem.getMediaUrl())) {
            if (styledStories) {
                if (!TextUtils.isEmpty(storyItem.getReaderHtml())) {
                    loadReaderHtml(storyItem.getReaderHtml());
                } else {
                    // Build the styled version off the main thread, then show it
                    progressBar.setVisibility(View.VISIBLE);
                    // isAdded is checked on the worker thread before posting. The posted task
                    // checks styledStories again, so a toggle made during the build is not undone
                    // when the build finishes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String finalHtmlBody = ReaderUtils.buildReaderHtml(StoryDetailsFragment.this.storyItem.getTitle(), StoryDetailsFragment.this.storyItem.getUrl(), StoryDetailsFragment.this.storyItem.getContent());
                            if(isAdded()) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        StoryDetailsFragment.this.storyItem.setReaderHtml(finalHtmlBody);
                                        if(styledStories) {
                                            // The reader HTML is now set, so when it is non-empty
                                            // this call goes straight to loadReaderHtml.
                                            showStory(StoryDetailsFragment.this.storyItem);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();

                }
            } else {
                // Unstyled mode renders the raw story content through loadHtml.
                loadHtml(storyItem.getContent());
            }
        } else{
            zoomImageView.loadImage(storyItem.getMediaUrl(), PIBApplication.getInstance().getImageLoader());
            zoomImageView.setVisibility(View.VISIBLE);
            storyWebView.setVisibility(View.GONE);
        }
        // This runs right after rendering starts, or after the background build has been started.
        activity.onStoryShown();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the onStoryShown call made in showStory.
        activity.onStoryClosed();
    }

    private void loadStory(boolean fetchFromServer) {
        // Only server fetches set isLoading, so only they make onRefresh ignore further pulls.
        isLoading = fetchFromServer;
        // The activity's progress bar is shown only when a swipe layout exists and is not already
        // showing its own spinner. The callback hides both either way.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing())
            ((PIBActivity)activity).showProgressBar();
        ContentManager.getInstance().loadStoryDetail(activity, story, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object result) {
                isLoading = false;
                ((PIBActivity)activity).hideProgressBar();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Any other result, including null, goes to showError.
                if (result instanceof StoryDetailItem) {
                    showStory((StoryDetailItem) result);
                } else {
                    showError(result);
                }
            }
        }, fetchFromServer);

    }

    @Override
    public void onActivityReady() {

    }

    @Override
    public void onSaveOfflineClicked() {
        super.onSaveOfflineClicked();
        // Toggle the offline state of the current story
        if (storyItem != null) {
            // ContentManager.isSaved decides the direction of the toggle: 1 saves the story and 0
            // removes it. The icon then shows the new state. shouldRefresh makes the next
            // onCreateView rebuild the view.
            shouldRefresh = true;
            boolean saved = ContentManager.getInstance().isSaved(storyItem.getUrl());
            if (!saved) {
                ContentManager.getInstance().updateSaved(storyItem.getUrl(), 1);
                Toast.makeText(activity, "Story saved for offline reading", Toast.LENGTH_SHORT).show();
            } else {
                ContentManager.getInstance().updateSaved(storyItem.getUrl(), 0);
                Toast.makeText(activity, "Story removed from offline reading", Toast.LENGTH_SHORT).show();
            }
            ((PIBActivity) activity).setSaveOfflineIcon(View.VISIBLE, !saved);
        }
    }


    private void loadHtml(String content) {

        // The R.string.html template has its postedby, date and subtitle placeholders replaced in
        // that order; an empty poster or date becomes an empty string. The story content is then
        // appended after the template.
        String htmlData = activity.getResources().getString(R.string.html);
        String subTitle = "";
        String updateDate = "";
        if (!TextUtils.isEmpty(storyItem.getPostedBy())) {
            subTitle = storyItem.getPostedBy();

        }
        if (!TextUtils.isEmpty(storyItem.getDate())) {
            updateDate = storyItem.getDate();
        }
        htmlData = htmlData.replace("postedby", subTitle).replace("date", updateDate).replace("subtitle", storyItem.getTitle());
        htmlData += content;
        // The font-face rule declares a family named 'test' from the asset path that
        // PIBApplication.getFontPath() returns. The body uses it, so this view follows the font
        // chosen in settings.
        String fontString = "<head><style>" +
                "@font-face {" +
                "font-family: 'test';" +
                "src: url('file:///android_asset/" +
                PIBApplication.getInstance().getFontPath() +
                "');" +
                "}" +
                "body {" +
                "font-family: 'test';" +
                "}" +
                "</style></head>";

        String mimeType = "text/html";
        String encoding = "UTF-8";
        htmlData = "<html>" +
                fontString +
                "<body style=\"font-family: test\">" +
                htmlData +
                "</body></html>";

        // The base URL is null here, while loadReaderHtml uses the story URL as its base.
        if (TextUtils.isEmpty(storyItem.getMediaUrl()))
            storyWebView.loadDataWithBaseURL(null, htmlData, mimeType, encoding, null);
        else
            storyWebView.loadUrl(storyItem.getMediaUrl());
        // The counter goes up once per load and is persisted under PREFF_STORY_READ_COUNT_1.
        // loadReaderHtml does the same.
        Constants.storyReadCount++;
        AppPreferences.getInstance().putInt("PREFF_STORY_READ_COUNT_1", Constants.storyReadCount);
    }

    private void loadReaderHtml(String htmlData) {

        if (TextUtils.isEmpty(storyItem.getMediaUrl())) {
            // Clearing the cache and history before loading keeps an earlier rendering out of the
            // web view's back history, for example after toggleStyledStories.
            storyWebView.clearCache(true);
            storyWebView.clearHistory();
            // The story URL is used as the base, so relative links and images in the reader HTML
            // resolve against it.
            storyWebView.loadDataWithBaseURL(storyItem.getUrl(), htmlData, "text/html", "UTF-8", "");
        } else
            storyWebView.loadUrl(storyItem.getMediaUrl());
        Constants.storyReadCount++;
        AppPreferences.getInstance().putInt("PREFF_STORY_READ_COUNT_1", Constants.storyReadCount);
    }

    @Override
    public void onDestroyView() {
        // After this, showStory returns early until onCreateView looks the web view up again.
        if (storyWebView != null) {
            storyWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void restoreActionBar() {
        super.restoreActionBar();
    }

    @Override
    public void onRefresh() {
        // A pull is ignored while a server fetch is running. Otherwise it always forces a server
        // fetch.
        if (!isLoading)
            loadStory(true);
    }

    /**
     * Falls back from the loaded item's URL, to the story link, to the story id. For example, a
     * story with no item yet and an empty link yields its id.
     */
    public String getStoryUrl() {
        if(storyItem != null) {
            return storyItem.getUrl();
        }
        if (!TextUtils.isEmpty(story.getLink()))
            return story.getLink();
        return story.getId();
    }

    public Stories.Story getStory() {
        return story;
    }

    public void toggleStyledStories() {
        // Before any item exists, only the flag flips, and it takes effect when showStory first
        // runs. Once an item exists, the story is rendered again at once.
        styledStories = !styledStories;
        if(storyItem != null) {
            showStory(storyItem);
        }
    }

    public boolean isStyledStories() {
        return styledStories;
    }



}
