/*
 * Searches releases by ministry and date. The first load, and any reload before a date is picked,
 * goes through ContentManager.loadReleaseList, whose successful result also fills the ministry
 * dropdown from PIBApplication's ministry list. Once a date or ministry is chosen, fetchStories
 * posts a form to Constants.getReleaseListUrl() and parses the reply with JSOUP. The year, month
 * and day fields are zero until the date picker is first opened, and year > 0 is the test used for
 * "a date has been chosen". Both load paths end in showStories, which owns the single
 * StoryAdapter.
 */
package com.lorbelix.pib.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.adapters.StoryAdapter;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.manager.FeedLoader;
import com.lorbelix.pib.manager.FeedRequest;
import com.lorbelix.pib.manager.RequestConfig;
import com.lorbelix.pib.models.Ministries;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.models.StoriesResponse;
import com.lorbelix.pib.util.AppUtils;
import com.lorbelix.pib.util.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class BrowseByMinistry extends BaseFragment implements DatePickerDialog.OnDateSetListener {
    private int layoutId = R.layout.fragment_ministry_dec;
    private RecyclerView recyclerView;
    private AutoCompleteTextView ministrySpinner;
    private TextView dateView;
    /**
     * Reset to the first ministry in the list every time setupMinistrySpinner runs, and replaced
     * when the user taps an item in the dropdown.
     */
    private Ministries.Ministry selectedMinistry;
    private StoryAdapter storyAdapter;
    private Stories stories;
    /**
     * month is 0-based, as Calendar and DatePickerDialog give it. It is turned 1-based only when
     * the request parameter is built and inside monthName.
     */
    private int year, day, month;

    private RecyclerView.LayoutManager layoutManager;

    private DatePickerDialog datePicker;
    private View separatorView;

    public BrowseByMinistry() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Views, listeners and the first load are set up only on the first call. Later calls reuse
        // rootView after detaching it from its old parent, because Android will not add a view
        // that still has one.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            layoutManager = new LinearLayoutManager(activity);
            recyclerView = (RecyclerView) rootView
                    .findViewById(R.id.recyclerView);
            ministrySpinner = (AutoCompleteTextView) rootView.findViewById(R.id.spinnerMinistry);
            separatorView = rootView.findViewById(R.id.view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            dateView = (TextView) rootView.findViewById(R.id.titleDate);
            AppUtils.setupViews(activity, R.style.text_style_story, dateView);
            AppUtils.setupViews(activity, R.style.text_style_story, ministrySpinner);
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap seeds the fields with today's date so the dialog opens on it;
                    // after that it opens on the last picked date.
                    if (year == 0) {
                        year = Calendar.getInstance().get(Calendar.YEAR);
                        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        month = Calendar.getInstance().get(Calendar.MONTH);
                    }
                    createDatePicker().show();
                }
            });
            loadStories(true, false);
        } else {
            if (rootView.getParent() != null) {
                final ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
                parentViewGroup.removeView(rootView);
            }
        }

        // With no date picked, showDate would give "0-January-0", so a prompt is shown instead.
        if (year > 0)
            showDate(year, month, day);
        else
            dateView.setText("Select date");


        ministrySpinner.dismissDropDown();

        ((PIBActivity) activity).setTitle("Search Old News");
        ((PIBActivity) activity).enableUpButton();
        ((PIBActivity) activity).setSaveOfflineVisibility(View.GONE);

        // stories is set only by a non-empty result, in the same branch of showStories that
        // creates storyAdapter, so onDataChanged here finds the adapter set.
        if(stories!=null) {
            shouldRefresh = false;
            onDataChanged();
        }

        return rootView;
    }

    private void setupMinistrySpinner() {
        dateView.setVisibility(View.VISIBLE);
        ministrySpinner.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
        // Requires a non-empty ministry list; the caller checks it only for null, and get(0) on an
        // empty list throws IndexOutOfBoundsException.
        selectedMinistry = PIBApplication.getInstance().getMinistries().get(0);
        final ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, PIBApplication.getInstance().getMinistries());
        ministrySpinner.setAdapter(adapter);
        ministrySpinner.setText(selectedMinistry.getName());
        ministrySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AutoCompleteTextView filters its list by the current text, which holds the
                // selected ministry's name. Filtering with "" first makes the dropdown show every
                // ministry.
                adapter.getFilter().filter("");
                ministrySpinner.showDropDown();
            }
        });

        ministrySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a ministry reloads at once with the date fields as they stand. If no
                // date has been picked they are still zero, so the request carries "1|0|1|0|" plus
                // the ministry id.
                selectedMinistry = (Ministries.Ministry) parent.getItemAtPosition(position);
                fetchStories(day, month, year);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showStories(Stories stories) {
        // On a null or empty result the adapter's list is emptied, but stories keeps the last
        // non-empty result.
        if (stories == null || stories.getStories() == null || stories.getStories().size() <= 0) {
            if (storyAdapter != null)
                storyAdapter.setStories(new ArrayList<Stories.Story>());
            ((PIBActivity) activity).setNoContentMessage("No Stories Here");
        } else {
            this.stories = stories;
            ((PIBActivity) activity).setRefreshTime(this.stories.getRefreshTime());
            // One adapter is created on the first non-empty result and reused afterwards, with
            // only its list replaced.
            if (storyAdapter == null) {
                storyAdapter = new StoryAdapter(activity, stories.getStories());
                recyclerView.setAdapter(storyAdapter);
            } else {
                storyAdapter.setStories(stories.getStories());
            }
            ((PIBActivity) activity).setNoContentMessage("");
        }
    }

    private void loadStories(boolean forceRefresh, boolean background) {
        // isLoading follows forceRefresh. Every caller here passes true, so onRefresh is blocked
        // until a callback clears the flag.
        isLoading = forceRefresh;
        ((PIBActivity) activity).showProgressBar();
        // Once a date is set, reloads repeat the dated search instead of fetching the default
        // release list.
        if (year > 0)
            fetchStories(day, month, year);
        else {
            ContentManager.getInstance().loadReleaseList(activity, new Callbacks.ResultCallback() {
                @Override
                public void onResult(Object object) {
                    ((PIBActivity) activity).hideProgressBar();
                    if(swipeRefreshLayout!=null)
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                    // A Stories result is shown only if the application's ministry list is also
                    // loaded; otherwise it goes to showError like a failure.
                    if (object instanceof Stories && PIBApplication.getInstance() != null && PIBApplication.getInstance().getMinistries() != null) {
                        setupMinistrySpinner();
                        showStories((Stories) object);
                    } else {
                        showError(object);
                    }

                }
            }, forceRefresh, background);
        }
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
        ((PIBActivity) activity).showProgressBar();
        // Worked example: day 5, month 2 (March, 0-based), year y and a ministry with id 7 give
        // "1|5|3|y|7". With no ministry the last part is 0.
        String callbackParams = "1|";

        // Callback parameter: day|month (1-based)|year|ministry id
        callbackParams += day + "|" + (month + 1) + "|" + year;
        if (selectedMinistry != null)
            callbackParams += "|" + selectedMinistry.getId();
        else
            callbackParams += "|" + 0;

        // URLEncoder form-encodes the value, so each '|' is sent as %7C. The second field is
        // posted with an empty value.
        String encodedParams = "__CALLBACKPARAM=" + URLEncoder.encode(callbackParams);
        String postParams = encodedParams + "&__VIEWSTATEENCRYPTED=";

        RequestConfig requestConfig = new RequestConfig(Constants.getReleaseListUrl(), StoriesResponse.class, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object object) {
                ((PIBActivity) activity).hideProgressBar();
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
        // Inside the anonymous dialog, year, month and day resolve to the fragment's fields, so
        // onCreate redraws the label with the date the dialog starts on.
        datePicker = new DatePickerDialog(activity, this, year, month, day) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                showDate(year, month, day);
                super.onCreate(savedInstanceState);
            }
        };
        return datePicker;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The fields are stored before fetchStories so that later reloads and the next dialog
        // reuse this date.
        showDate(year, month, day);
        this.year = year;
        this.month = month;
        this.day = day;
        fetchStories(day, this.month, year);
    }

    /**
     * Takes a 0-based month, so 0 gives "January" and 11 gives "December". Anything outside 0 to
     * 11 gives null, which showDate prints as the text "null".
     */
    private String monthName(int month) {
        int m = month + 1;
        if (m == 1)
            return "January";
        else if (m == 2)
            return "February";
        else if (m == 3)
            return "March";
        else if (m == 4)
            return "April";
        else if (m == 5)
            return "May";
        else if (m == 6)
            return "June";
        else if (m == 7)
            return "July";
        else if (m == 8)
            return "August";
        else if (m == 9)
            return "September";
        else if (m == 10)
            return "October";
        else if (m == 11)
            return "November";
        else if (m == 12)
            return "December";
        else
            return null;
    }

    @Override
    public boolean navigatesBack() {
        return true;
    }
}
