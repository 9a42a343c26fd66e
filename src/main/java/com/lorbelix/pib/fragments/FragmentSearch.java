/*
 * Search screen that fetches the release list through ContentManager.loadReleaseList on first
 * creation, then keeps the built view and reuses it on later onCreateView calls. Each Stories
 * result first sets up the ministry drop-down and then fills or clears the story list, while any
 * other result goes to showError. The isLoading flag is set by loadStories and cleared in its
 * callback, which lets onRefresh skip pulls while a load with progress is pending.
 */
package com.lorbelix.pib.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.EditText;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.adapters.StoryAdapter;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.Callbacks;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.models.Ministries;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FragmentSearch extends BaseFragment implements View.OnClickListener {

    private Context context;
    private View separatorView;
    private int layoutId = R.layout.fragment_search;
    /**
     * UI elements
     */
    private RecyclerView storiesList;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Reset to the first ministry on each successful load, then replaced by whatever entry is
     * picked from the drop-down.
     */
    private Ministries.Ministry selectedMinistry;
    private AutoCompleteTextView ministryInput;
    private Stories stories;
    private StoryAdapter storyAdapter;
    private int year;
    private int month,day;
    EditText fromDateField, toDateField;
    DatePickerDialog fromDatePicker, toDatePicker;
    SimpleDateFormat dateFormat;
    /**
     * Ordered to match the zero-based Calendar.MONTH values, so index 0 is January.
     */
    String[] monthNames ={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // context is set to the current activity on every onCreateView.
        context = activity;
        // The pattern gives a two-digit day, an English month abbreviation and a four-digit year,
        // whatever the device locale is.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // A null rootView means first creation; later calls reuse the same tree together with its
        // loaded data.
        if (rootView == null) {
            year = Calendar.getInstance().get(Calendar.YEAR);
            day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            month = Calendar.getInstance().get(Calendar.MONTH);
            // Inflated with no parent so the same view can be detached and attached to a later
            // container.
            rootView = inflater.inflate(layoutId, null);
            layoutManager = new LinearLayoutManager(context);
            storiesList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            ministryInput = (AutoCompleteTextView) rootView.findViewById(R.id.ministryChooser);
            separatorView = rootView.findViewById(R.id.view);


            storiesList.setHasFixedSize(true);
            storiesList.setItemAnimator(new DefaultItemAnimator());
            storiesList.setLayoutManager(layoutManager);
            AppUtils.setupViews(context, R.style.text_style_story, ministryInput);
            // The first load shows progress and is not silent, so isLoading stays true until the
            // callback returns.
            loadStories(true, false);

        } else {
            // A view can have only one parent, so the reused tree is removed from its old
            // container before the framework adds it again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // Keeps the ministry list closed when the reused view reappears.
        ministryInput.dismissDropDown();
        ((PIBActivity) context).setTitle("Search All");
        ((PIBActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((PIBActivity) context).setSaveOfflineVisibility(View.GONE);
        ((PIBActivity) context).syncDrawerState();
        // stories is set only by a non-empty result, which also created storyAdapter, so
        // onDataChanged finds an adapter to notify here.
        if (stories != null) {
            ((PIBActivity) context).setRefreshTime(stories.getRefreshTime());
            shouldRefresh = false;
            onDataChanged();
        }
        return rootView;
    }

    /**
     * Runs on every Stories result, so each load rebuilds the drop-down adapter and resets the
     * choice; get(0) expects the ministries list to hold at least one entry.
     */
    private void setupMinistryChooser() {
        ministryInput.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
        selectedMinistry = PIBApplication.getInstance().getMinistries().get(0);
        final ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.
                simple_dropdown_item_1line, PIBApplication.getInstance().getMinistries());
        ministryInput.setAdapter(adapter);
        ministryInput.setText(selectedMinistry.getName());
        ministryInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filtering with an empty prefix restores the full list, so a tap shows every
                // ministry rather than only the last typed match.
                adapter.getFilter().filter("");
                ministryInput.showDropDown();
            }
        });
        ministryInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is in the filtered list, so the tapped entry comes from the adapter.
                selectedMinistry = (Ministries.Ministry) parent.getItemAtPosition(position);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A non-empty result replaces stories and the list contents; an empty or null result clears
     * the visible list but leaves the stories field at its last non-empty value.
     */
    private void showStories(Stories result) {
        if (result != null && result.getStories() != null && result.getStories().size() > 0) {
            stories = result;
            ((PIBActivity) context).setRefreshTime(stories.getRefreshTime());
            if (storyAdapter == null) {
                storyAdapter = new StoryAdapter(context, result.getStories());
                storiesList.setAdapter(storyAdapter);
            } else {
                storyAdapter.setStories(result.getStories());
            }
            ((PIBActivity) context).setNoContentMessage("");

        } else {
            // No adapter exists before the first non-empty result, so there is nothing to clear at
            // that point.
            if (storyAdapter != null) {
                storyAdapter.setStories(new ArrayList<Stories.Story>());
            }
            ((PIBActivity) context).setNoContentMessage("No Stories Here");
        }
    }

    private void loadStories(final boolean hasProgress, final boolean silentLoad) {
        // Only loads with progress block onRefresh; a load with hasProgress false leaves isLoading
        // false.
        isLoading = hasProgress;
        ((PIBActivity) context).showProgressBar();
        ContentManager.getInstance().loadReleaseList((Activity) context, new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object result) {
                ((PIBActivity) context).hideProgressBar();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                isLoading = false;
                if (result instanceof Stories) {
                    // The chooser is set up before the list, so it becomes visible even when the
                    // result holds no stories.
                    setupMinistryChooser();
                    showStories((Stories) result);
                } else {
                    showError(result);
                }
            }
        }, hasProgress, silentLoad);
    }

    /**
     * Expects storyAdapter to exist, which holds once any non-empty result has arrived.
     */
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

    /**
     * Ignores pulls while a load with progress is pending; otherwise reloads with progress.
     */
    @Override
    public void onRefresh() {
        if (isLoading) return;
        loadStories(true, false);
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity, so only the two date fields open their pickers.
        if (v==fromDateField) {
            fromDatePicker.show();
        } else if (v==toDateField) {
            toDatePicker.show();
        }
    }
}
