/*
 * Lets the user change reading settings that live in global Constants fields and are persisted
 * through AppPreferences: styled stories, story font and text size, plus the language and ads-free
 * dialogs. The view is inflated once, but every onCreateView binds all views again and sets the
 * controls from the current global values. applyTextSizes and initSeekBar then size the text. A
 * new text size takes effect on release through the activity's refreshTextSizes. A new font
 * restarts PIBActivity so the whole UI is rebuilt with it.
 */
package com.lorbelix.pib.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.manager.AnalyticsManager;
import com.lorbelix.pib.payment.PurchaseManager;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.util.AppUtils;
import com.lorbelix.pib.views.GoAdsFreeDialog;
import com.lorbelix.pib.views.LanguageSelectionDialog;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private int layoutResId = R.layout.settings_fragment;
    private TextView sampleText,
            titleText,
            titleFontText,
            titleLanguageText;
    private RadioButton
            robotoSlabRadio,
            caeciliaRadio,
            bookerlyRadio,
            literataRadio,
            proximaRadio,
            robotoSlabRegularRadio,
            languageRadio;
    private SwitchCompat styledStoriesSwitch;
    /**
     * Text size shared by the seek bar listener and applyTextSizes. It is 0 until onCreateView
     * reads it from AppUtils.getFontSize.
     */
    private int fontSize = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(layoutResId, null);
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // These lookups run on every call, not only after inflation, so the fields always point at
        // children of the current rootView.
        titleText = (TextView) rootView.findViewById(R.id.textViewTitle);
        titleFontText = (TextView) rootView.findViewById(R.id.textViewTitleFont);
        titleLanguageText = (TextView) rootView.findViewById(R.id.textViewTitleLng);
        languageRadio = (RadioButton) rootView.findViewById(R.id.radio_language);
        // The label is built from Constants.languageName when the view is created, so it shows the
        // value current at that moment.
        languageRadio.setText("Selected language: " + Constants.languageName + " \n (tap to change)");
        languageRadio.setOnClickListener(this);

        styledStoriesSwitch = (SwitchCompat) rootView.findViewById(R.id.styledStoriesCheckBox);
        styledStoriesSwitch.setChecked(Constants.styledStories);
        styledStoriesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The global flag changes at once and is persisted under PREF_STYLED_STORY.
                // StoryDetailsFragment copies the flag only when it is created, so stories already
                // open keep their mode.
                Constants.styledStories = isChecked;
                AppPreferences.getInstance().putBoolean("PREF_STYLED_STORY", Constants.styledStories);
            }
        });
        // The ads-free offer is only shown to users who haven't purchased it yet
        if (PurchaseManager.getInstance().isAdsFree()) {
            rootView.findViewById(R.id.adsFreeCard).setVisibility(View.GONE);
        } else {
            // Clicks on the card reach onClick, which opens GoAdsFreeDialog.
            rootView.findViewById(R.id.adsFreeCard).setOnClickListener(this);
        }

        sampleText = (TextView) rootView.findViewById(R.id.textView);
        robotoSlabRadio = (RadioButton) rootView.findViewById(R.id.radio_robotslab);
        caeciliaRadio = (RadioButton) rootView.findViewById(R.id.radio_caecilia);
        literataRadio = (RadioButton) rootView.findViewById(R.id.radio_literata);
        bookerlyRadio = (RadioButton) rootView.findViewById(R.id.radio_bookerly);
        proximaRadio = (RadioButton) rootView.findViewById(R.id.radio_proxima);
        robotoSlabRegularRadio = (RadioButton) rootView.findViewById(R.id.radio_robotoslab_regular);

        // Each font radio shows its own label in the font it selects, loaded from the app's
        // assets.
        robotoSlabRadio.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoSlab-Light.ttf"));
        caeciliaRadio.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/caecilia.ttf"));
        literataRadio.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/literata-regular.otf"));
        bookerlyRadio.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Bookerly-Regular.ttf"));
        proximaRadio.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/ProximaNova-Regular.otf"));
        robotoSlabRegularRadio.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoSlab-Regular.ttf"));
        robotoSlabRadio.setOnClickListener(this);
        caeciliaRadio.setOnClickListener(this);
        literataRadio.setOnClickListener(this);
        bookerlyRadio.setOnClickListener(this);
        proximaRadio.setOnClickListener(this);
        robotoSlabRegularRadio.setOnClickListener(this);
        // The font card is shown only when Constants.languageId is 1. For any other language the
        // font choice is hidden.
        if(Constants.languageId == 1){
            rootView.findViewById(R.id.cardViewFont).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.cardViewFont).setVisibility(View.GONE);
        }

        // At most one radio is checked here. A fontType that matches none of these branches leaves
        // all six unchecked.
        if (Constants.fontType == Constants.FONTS.ROBOTOSLAB) {
            robotoSlabRadio.setChecked(true);
        } else if(Constants.fontType == Constants.FONTS.BOOKERALY
                ){
            bookerlyRadio.setChecked(true);
        } else if(Constants.fontType == Constants.FONTS.CAECELIA
                ){
            caeciliaRadio.setChecked(true);
        } else if(Constants.fontType == Constants.FONTS.LITERATA
                ){
            literataRadio.setChecked(true);
        } else if(Constants.fontType == Constants.FONTS.PROXIMANOVA
                ){
            proximaRadio.setChecked(true);
        } else  if(Constants.fontType == Constants.FONTS.ROBOTOSLAB_REGULAR
                ){
            robotoSlabRegularRadio.setChecked(true);
        }

        // The size is read from AppUtils.getFontSize and written back there when the seek bar
        // is released.
        fontSize = AppUtils.getFontSize();
        applyTextSizes();
        initSeekBar();
        ((PIBActivity) activity).setTitle("Settings");
        activity.enableUpButton();
        ((PIBActivity) activity).setSaveOfflineVisibility(View.GONE);
        ((PIBActivity) activity).syncDrawerState();
        return rootView;
    }

    private void initSeekBar() {
        // Progress is twice the size, and the listener maps back with integer division. For
        // example, size 16 gives progress 32, and progress 33 also maps back to 16.
        final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        // The seek bar works in half-point steps of the font size
        seekBar.setProgress(fontSize * 2);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the sample text previews the size; nothing is stored until
                // the thumb is released.
                fontSize = progress / 2;
                sampleText.setTextSize(fontSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sizes below 10 are raised to 10 on release, and the bar is moved to progress 20
                // to match. For example, releasing at progress 13 gives 6, which is stored as 10.
                if (fontSize < 10) {
                    fontSize = 10;
                    seekBar.setProgress(fontSize * 2);
                }
                // The size is written to AppUtils and persisted under PREFF_SELECTED_FONT_SIZE.
                // The activity is told to refresh its text sizes, this fragment is marked with
                // shouldRefresh, and the toast shows the stored number.
                AppUtils.setFontSize(fontSize);
                AppPreferences.getInstance().putInt("PREFF_SELECTED_FONT_SIZE", fontSize);
                activity.refreshTextSizes();
                shouldRefresh = true;
                applyTextSizes();
                Toast.makeText(activity, fontSize + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void applyTextSizes() {
        // The sample and the font radios follow the chosen size, so the user sees each font at the
        // size that will be used.
        sampleText.setTextSize(fontSize);
        // Section titles keep AppUtils.getDefaultFontSize() and do not follow the chosen size.
        titleText.setTextSize(AppUtils.getDefaultFontSize());
        titleFontText.setTextSize(AppUtils.getDefaultFontSize());
        titleLanguageText.setTextSize(AppUtils.getDefaultFontSize());
        literataRadio.setTextSize(fontSize);
        robotoSlabRadio.setTextSize(fontSize);
        caeciliaRadio.setTextSize(fontSize);
        bookerlyRadio.setTextSize(fontSize);
        proximaRadio.setTextSize(fontSize);
        robotoSlabRegularRadio.setTextSize(fontSize);
    }

    @Override
    public void onActivityReady() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean navigatesBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The snapshot lets the code below tell a real font change apart from clicks that leave
        // fontType unchanged: the language item, the ads-free card, or the font already selected.
        Constants.FONTS previousFont = Constants.fontType;
        switch (v.getId()) {
            case R.id.radio_robotslab:
                // The enum ordinal is what gets persisted, so the stored number depends on the
                // order of constants in Constants.FONTS. Reordering them changes what a saved
                // number means.
                AppPreferences.getInstance().putInt("PREFF_SELECTED_FONT", Constants.FONTS.ROBOTOSLAB.ordinal());
                Constants.fontType = Constants.FONTS.ROBOTOSLAB;
                break;
            case R.id.radio_caecilia:
                AppPreferences.getInstance().putInt("PREFF_SELECTED_FONT", Constants.FONTS.CAECELIA.ordinal());
                Constants.fontType = Constants.FONTS.CAECELIA;
                break;
            case R.id.radio_literata:
                AppPreferences.getInstance().putInt("PREFF_SELECTED_FONT", Constants.FONTS.LITERATA.ordinal());
                Constants.fontType = Constants.FONTS.LITERATA;
                break;
            case R.id.radio_bookerly:
                AppPreferences.getInstance().putInt("PREFF_SELECTED_FONT", Constants.FONTS.BOOKERALY.ordinal());
                Constants.fontType = Constants.FONTS.BOOKERALY;
                break;
            case R.id.radio_proxima:
                AppPreferences.getInstance().putInt("PREFF_SELECTED_FONT", Constants.FONTS.PROXIMANOVA.ordinal());
                Constants.fontType = Constants.FONTS.PROXIMANOVA;
                break;
            case R.id.radio_robotoslab_regular:
                AppPreferences.getInstance().putInt("PREFF_SELECTED_FONT", Constants.FONTS.ROBOTOSLAB_REGULAR.ordinal());
                Constants.fontType = Constants.FONTS.ROBOTOSLAB_REGULAR;
                break;
            // The dialog items do not change fontType, so the restart below is skipped for them.
            case R.id.adsFreeCard:
                new GoAdsFreeDialog(activity).show();
                break;
            case R.id.radio_language:
                new LanguageSelectionDialog(activity).show();
                break;
            default:
                break;
        }
        if (previousFont != Constants.fontType) {
            // The event carries the enum name of the newly selected font.
            AnalyticsManager.getInstance().logEvent("FontSelected", Constants.fontType.name());
        }
        // Restart the activity so the new font is applied everywhere
        if(previousFont != Constants.fontType){
            // The application's font state is reset before the restart. A new PIBActivity is then
            // started with FLAG_ACTIVITY_CLEAR_TOP and the current one finished, so the screen
            // comes back with the new font.
            PIBApplication.getInstance().resetFont();
            Intent intent = new Intent(activity, PIBActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void configureActionBar() {
        ((PIBActivity) activity).setMoreOptionsVisibility(View.GONE);
    }
}
