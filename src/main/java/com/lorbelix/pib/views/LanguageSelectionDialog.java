/*
 * An untitled dialog that lets the user choose a language from radio buttons. Tapping textView
 * copies the choice into Constants.languageId, regionId and languageName, saves all three in
 * AppPreferences, then opens PIBActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the current
 * activity. PREF_LANGUAGE_DIALOG is set to true as soon as the dialog is built, even if the user
 * leaves without choosing.
 */
package com.lorbelix.pib.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.util.Constants;

public class LanguageSelectionDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be an Activity, because onClick casts it in order to call finish.
     */
    private Context context = null;
    private RadioGroup languageGroup;


    public LanguageSelectionDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_selection_popup);
        languageGroup=(RadioGroup)findViewById(R.id.radioGroup);
        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setOnClickListener(this);
        AppPreferences.getInstance().putBoolean("PREF_LANGUAGE_DIALOG", true);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textView) {
            // Runs before the puts so that they save the updated Constants values and not the
            // previous ones.
            this.saveSelectedLanguage(languageGroup.getCheckedRadioButtonId());
            AppPreferences.getInstance().putInt("PREF_SELECTED_LANGUAGE_ID",Constants.languageId);
            AppPreferences.getInstance().putInt("PREF_SELECTED_REGION",Constants.regionId);
            AppPreferences.getInstance().putString("PREF_SELECTED_LANGUAGE_NAME",Constants.languageName);
            Intent intent = new Intent(context, PIBActivity.class);
            // If a PIBActivity already exists in the task, every activity above it is cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }
    public void saveSelectedLanguage(int selectedId)
    {
        // There is no default case, so an unknown id, or -1 when nothing is checked, leaves
        // languageId and regionId unchanged. For example, radio_tamil stores language 11 and
        // region 6.
        switch (selectedId)
        {
            case R.id.radio_hindi:
                Constants.languageId=2;
                Constants.regionId=3;
                break;
            case R.id.radio_english:
                Constants.languageId=1;
                Constants.regionId=3;
                break;
            case R.id.radio_urdu:
                Constants.languageId=3;
                Constants.regionId=3;
                break;
            case R.id.radio_marathi:
                Constants.languageId=9;
                Constants.regionId=1;
                break;
            case R.id.radio_assamese:
                Constants.languageId=10;
                Constants.regionId=23;
                break;
            case R.id.radio_bengoli:
                Constants.languageId=4;
                Constants.regionId=19;
                break;
            case R.id.radio_malayalam:
                Constants.languageId=15;
                Constants.regionId=24;
                break;
            case R.id.radio_odiya:
                Constants.languageId=18;
                Constants.regionId=21;
                break;
            case R.id.radio_tamil:
                Constants.languageId=11;
                Constants.regionId=6;
                break;
            case R.id.radio_telugu:
                Constants.languageId=16;
                Constants.regionId=5;
                break;
            case R.id.radio_kannada:
                Constants.languageId=8;
                Constants.regionId=20;
                break;
        }
        // With no selection the view lookup returns null, so languageName keeps its previous
        // value; otherwise the name is the button's visible text.
        if(languageGroup.findViewById(selectedId)!=null) {
            Constants.languageName = ((RadioButton) languageGroup.findViewById(selectedId)).getText().toString();
        }
    }

}
