/*
 * Shared base for the app's screens, tying each fragment's lifecycle to a host that must be a
 * PIBActivity, since most calls cast to it. onCreate and onActivityCreated fetch the host; the
 * latter also caches resources and then calls the subclass hook onActivityReady. onCreateView
 * registers the fragment as current, resets refresh time, progress and spinner state, and runs
 * configureActionBar before subclasses build their views. onResume calls onFragmentResumed and
 * logs the screen under its class name. It also offers offline saving of a story, pull-to-refresh
 * wiring and toast error reporting, with empty hooks for subclasses to override.
 */
package com.lorbelix.pib.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.BaseActivity;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.manager.AnalyticsManager;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.models.BusinessObject;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.models.StoryDetailItem;
import com.lorbelix.pib.util.Constants;

public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so one flag is shared by every fragment instance.
     */
    protected static boolean shouldRefresh = false;

    /**
     * Stays -1 until onCreate replaces it with this instance's hashCode.
     */
    protected int fragmentId = -1;
    protected BaseActivity activity;
    protected boolean isLoading;
    /**
     * Subclasses keep this across view re-creation and return it again instead of re-inflating.
     */
    protected View rootView;
    protected Resources resources;
    protected SwipeRefreshLayout swipeRefreshLayout;

    public abstract void onActivityReady();

    public void onDataChanged() {
    }

    public void reloadStories() {
    }

    public boolean navigatesBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.fragmentId = hashCode();
        this.activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        registerWithActivity();
        ((PIBActivity) this.activity).setRefreshTime(null);
        // OfflineItemsFragment is exempt so its no-content message is kept.
        if (!(this instanceof OfflineItemsFragment)) {
            ((PIBActivity) this.activity).setNoContentMessage(null);
        }
        ((PIBActivity) this.activity).hideProgressBar();
        // This only reaches a spinner when the view is reused, since setupSwipeRefresh assigns it
        // when the view is first built.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
        configureActionBar();
        // Subclasses ignore this result and return their own rootView.
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    public void registerWithActivity() {
        this.activity.setCurrentFragment(this);
    }

    public void configureActionBar() {
        ((PIBActivity) this.activity).setMoreOptionsVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.activity = (BaseActivity) getActivity();
        this.resources = this.activity.getResources();
        // Called last so the subclass hook can use both activity and resources.
        onActivityReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResumed();
        AnalyticsManager.getInstance().trackScreen(getScreenName());
    }

    public void onSaveOfflineClicked() {
    }

    public void onFragmentResumed() {
    }

    public void saveStoryOffline(final Stories.Story story) {
        ((PIBActivity) this.activity).showProgressDialog(true, "Saving story offline..");
        ContentManager.getInstance().loadStoryDetail(this.activity, story, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object obj) {
                ((PIBActivity) BaseFragment.this.activity).dismissProgressDialog();
                // Any result other than a StoryDetailItem, null included, shows an error and
                // leaves the saved state unchanged.
                if (obj == null || !(obj instanceof StoryDetailItem)) {
                    BaseFragment.this.showError(obj);
                    return;
                }
                // Stories without their own URL are keyed by the print release URL plus their id
                if (TextUtils.isEmpty(story.getUrl())) {
                    // Example: a story with an empty URL and id 42 is saved under the print
                    // release URL followed by 42.
                    ContentManager.getInstance().updateSaved(Constants.getPrintReleaseUrl() + story.getId(), 1);
                } else {
                    ContentManager.getInstance().updateSaved(story.getUrl(), 1);
                }
                Toast.makeText(BaseFragment.this.activity, "Story saved for offline reading", Toast.LENGTH_SHORT).show();
                // Lets subclasses rebind their lists, as BackgroundFragment does by notifying its
                // adapter.
                BaseFragment.this.onDataChanged();
            }
        }, false);
    }

    public void restoreActionBar() {
        this.activity.defaultBackPressed();
    }

    public void setupSwipeRefresh() {
        // Stays null when the layout lacks this view, which BackgroundFragment checks before each
        // use.
        this.swipeRefreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipeToRefreshLayout);
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(this);
            this.swipeRefreshLayout.setColorSchemeResources(R.color.app_default, R.color.accent_color, android.R.color.holo_green_light, android.R.color.holo_red_light);
        }
    }

    public void showError(Object obj) {
        // Runs only while attached and visible, so results arriving after the user has left
        // produce no toast.
        if (isAdded() && isVisible()) {
            // Strings are shown as given; every other case, including a BusinessObject with or
            // without an error message, gets the same generic text.
            if (obj instanceof String) {
                Toast.makeText(this.activity, obj.toString(), Toast.LENGTH_SHORT).show();
            } else if (obj instanceof BusinessObject) {
                BusinessObject businessObject = (BusinessObject) obj;
                if (businessObject.getErrorMessage() != null) {
                    Toast.makeText(this.activity, "Unable to load data. Please try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this.activity, "Unable to load data. Please try again later", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity, "Unable to load data. Please try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String getScreenName() {
        // Used as the analytics screen name, so each subclass reports under its own class name.
        return getClass().getSimpleName();
    }
}
