/*
 * Shows cabinet decisions in a RecyclerView under a date header. The first view creation seeds the
 * date fields with today and loads the default list through ContentManager.loadCabinetDecisions.
 * Picking a date in the dialog instead posts a form to Constants.getPmReleasesUrl() through
 * FeedLoader and parses the reply with JSOUP. Both paths report to showStories, which creates the
 * single StoryAdapter once and then only swaps its list. The date picker counts months from 0
 * while the fragment keeps month 1-based, so the code converts when opening the dialog and when a
 * date is set.
 */
package com.lorbelix.pib.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.adapters.StoryAdapter;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.manager.FeedLoader;
import com.lorbelix.pib.manager.FeedRequest;
import com.lorbelix.pib.manager.RequestConfig;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.models.StoriesResponse;
import com.lorbelix.pib.util.AppUtils;
import com.lorbelix.pib.util.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class CabinetDecisionsFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Holds the last non-empty result; an empty or failed load leaves it unchanged.
     */
    private Stories stories;
    /**
     * Reassigned on every onCreateView to the current activity.
     */
    private Context context;
    private int layoutId = R.layout.fragment_cabinet_dec;
    private RecyclerView recyclerView;
    private StoryAdapter storyAdapter;
    private TextView dateView;
    // month is kept 1-based here
    private int year, day, month;

    private RecyclerView.LayoutManager layoutManager;

    private DatePickerDialog datePicker;


    public CabinetDecisionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = activity;

        // Setup and the first load happen only once. Later calls reuse rootView, detaching it from
        // any old parent because Android will not add a view that already has one.
        if (rootView == null) {
            year = Calendar.getInstance().get(Calendar.YEAR);
            day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so 1 is added to match the 1-based field.
            month = Calendar.getInstance().get(Calendar.MONTH) + 1;

            rootView = inflater.inflate(layoutId, null);

            layoutManager = new LinearLayoutManager(context);
            recyclerView = (RecyclerView) rootView
                    .findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            dateView = (TextView) rootView.findViewById(R.id.titleDate);

            AppUtils.setupViews(context, R.style.text_style_story, dateView);

            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDatePicker().show();
                }
            });
            // A forced, foreground load of the default list. The seeded date only labels the
            // header and is not sent with this request.
            loadStories(true, false);
        } else {
            if (rootView.getParent() != null) {
                final ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
                parentViewGroup.removeView(rootView);
            }
        }

        // Runs on every view creation so the header matches the stored date; for example, day 5,
        // month 3, year y shows "5-March-y".
        showDate(year, month, day);

        ((PIBActivity) context).setTitle("Cabinet Decisions");
        ((PIBActivity) context).enableUpButton();
        ((PIBActivity) context).setSaveOfflineVisibility(View.GONE);
        ((PIBActivity) context).syncDrawerState();

        // stories and storyAdapter are set in the same branch of showStories, so when stories is
        // non-null the adapter exists for onDataChanged.
        if (stories != null) {
            ((PIBActivity) context).setRefreshTime(stories.getRefreshTime());
            shouldRefresh = false;
            onDataChanged();
        }
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showStories(Stories stories) {
        if (stories == null || stories.getStories() == null || stories.getStories().size() <= 0) {
            // An empty result clears the visible list but not the stored stories.
            if (storyAdapter != null) storyAdapter.setStories(new ArrayList<Stories.Story>());
            ((PIBActivity) context).setNoContentMessage("No Stories Here");
        } else {
            this.stories = stories;
            ((PIBActivity) context).setRefreshTime(this.stories.getRefreshTime());

            if (storyAdapter == null) {
                storyAdapter = new StoryAdapter(context, stories.getStories());
                recyclerView.setAdapter(storyAdapter);
            } else {
                storyAdapter.setStories(stories.getStories());
            }
            ((PIBActivity) context).setNoContentMessage("");
        }
    }

    private void loadStories(boolean forceRefresh, boolean background) {
        // isLoading follows forceRefresh. Every call here forces, so onRefresh does nothing until
        // the callback clears the flag.
        isLoading = forceRefresh;
        ((PIBActivity) context).showProgressBar();

        // The picked date is not passed here, so a reload or pull after choosing a date fetches
        // the default list again.
        ContentManager.getInstance().loadCabinetDecisions((Activity) context, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object object) {
                ((PIBActivity) context).hideProgressBar();
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                if (object instanceof Stories) {
                    showStories((Stories) object);
                } else {
                    showError(object);
                }
            }
        }, forceRefresh, background);
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        storyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityReady() {

    }

    @Override
    public void reloadStories() {
        super.reloadStories();
        loadStories(true, false);
    }

    @Override
    public void onRefresh() {
        if (!isLoading) loadStories(true, false);
    }

    private void fetchStories(int day, int month, int year) {
        ((PIBActivity) context).showProgressBar();
        // month is 1-based, as the field is. Example: day 5, month 3 (March), year y gives
        // "5|3|y|61|0".
        String params = day + "|" + month + "|" + year + "|" + "61" + "|0";
        // URLEncoder form-encodes the value, turning each '|' into %7C. __VIEWSTATEENCRYPTED is
        // sent with an empty value.
        String encodedParams = "__CALLBACKPARAM=" + URLEncoder.encode(params);
        String postParams = encodedParams + "&__VIEWSTATEENCRYPTED=";

        RequestConfig requestConfig = new RequestConfig(Constants.getPmReleasesUrl(), StoriesResponse.class, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object object) {
                ((PIBActivity) context).hideProgressBar();
                isLoading = false;
                if (object instanceof Stories) {
                    showStories((Stories) object);
                } else {
                    showError(object);
                }
            }
        });

        requestConfig.setParseType(FeedRequest.PARSE_TYPE.JSOUP);
        requestConfig.setMethod(Request.Method.POST);
        FeedLoader.getInstance().postForm(requestConfig, postParams);
    }

    private void showDate(int year, int month, int day) {
        final String date = day + "-" + monthName(month) + "-" + year;
        dateView.setText(date);
    }

    private Dialog createDatePicker() {
        // The dialog expects a 0-based month, so 1 is subtracted from the field.
        datePicker = new DatePickerDialog(context, this, year, month - 1, day) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                // year, month and day here resolve to the fragment's fields, so the header is
                // redrawn with the stored date when the dialog is created.
                showDate(year, month, day);
                super.onCreate(savedInstanceState);
            }
        };
        return datePicker;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based, and adding 1 gives the field's convention; for example, 2
        // becomes 3 (March).
        showDate(year, monthOfYear + 1, dayOfMonth);
        this.year = year;
        this.month = monthOfYear + 1;
        this.day = dayOfMonth;
        // Storing the date first lets the next dialog open on it.
        fetchStories(dayOfMonth, this.month, year);
    }

    /**
     * Takes a 1-based month: 1 gives "January" and 12 gives "December". Any other value gives
     * null, which the string concatenation in showDate prints as "null".
     */
    private String monthName(int month) {
        if (month == 1)
            return "January";
        else if (month == 2)
            return "February";
        else if (month == 3)
            return "March";
        else if (month == 4)
            return "April";
        else if (month == 5)
            return "May";
        else if (month == 6)
            return "June";
        else if (month == 7)
            return "July";
        else if (month == 8)
            return "August";
        else if (month == 9)
            return "September";
        else if (month == 10)
            return "October";
        else if (month == 11)
            return "November";
        else if (month == 12)
            return "December";
        else
            return null;
    }
}
