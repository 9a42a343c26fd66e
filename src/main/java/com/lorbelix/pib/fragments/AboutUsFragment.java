/*
 * Builds an about screen once and hands the same view back on later visits. The first onCreateView
 * inflates the layout and adds a rate-us panel. The panel's yes button opens the app's store page,
 * records the app as rated and logs an analytics event. It then styles three text views and makes
 * the underlined contact address launch an email chooser. Later calls only detach the cached
 * rootView from its old parent. Each call then sets the activity title, up button, save-offline
 * visibility and drawer state, and configureActionBar hides the more-options menu.
 */
package com.lorbelix.pib.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.manager.AnalyticsManager;
import com.lorbelix.pib.util.AppUtils;

public class AboutUsFragment extends BaseFragment {

	/**
	 * Inflated only while rootView is null, so one layout instance serves every visit.
	 */
	private int layoutRes = R.layout.about_us;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base call registers this fragment with the activity, clears progress and no-content
		// state and runs configureActionBar, all before any view here exists.
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		if (rootView == null) {
			// A null parent leaves the view unattached; the caller attaches what is returned.
			rootView = inflater.inflate(layoutRes, null);

			SpannableString spanString = new SpannableString(
					" support@mail.example");
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			TextView suggest = (TextView) rootView
					.findViewById(R.id.suggestTxt);
			TextView pib = (TextView) rootView.findViewById(R.id.pibTxt);
			TextView email = (TextView) rootView.findViewById(R.id.emailId);
			LinearLayout rateUsLayout = (LinearLayout) rootView.findViewById(R.id.rateUsLayout);
			// Logged once per built view, not once per visit, because this branch runs only while
			// rootView is null.
			AnalyticsManager.getInstance().trackEvent(getScreenName(), "Rate", "Shown");
			View rateUsView= LayoutInflater.from(activity).inflate(R.layout.layout_rateus, null);
			rateUsView.findViewById(R.id.crossIcon).setVisibility(View.GONE);
			rateUsView.findViewById(R.id.txtYes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.lorbelix.pib"));
						// If no app can handle the store link, the exception is swallowed and the
						// click still counts as rated below.
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No app store on the device.
						}
					AppUtils.markRateUsRated();
					AnalyticsManager.getInstance().trackEvent("Rate", "Yes-Clicked");
				}
			});
			rateUsLayout.addView(rateUsView);

			email.setText(spanString);
			AppUtils.setupViews(activity, R.style.text_style_story, email);
			AppUtils.setupViews(activity, R.style.text_style_story, suggest);
			AppUtils.setupViews(activity, R.style.text_style_story, pib);
			pib.setTextSize(AppUtils.getDefaultFontSize());
			email.setTextSize(AppUtils.getLargeFontSize());
			suggest.setTextSize(AppUtils.getLargeFontSize());

			email.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { " support@mail.example" });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Feedback for News: PIB, AIR");
					Intent sender = Intent.createChooser(emailIntent,
							"Feedback for News: PIB, AIR");
					startActivity(sender);

				}
			});
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		((PIBActivity) activity).setTitle("About Us");
		activity.enableUpButton();
		((PIBActivity) activity).setSaveOfflineVisibility(View.GONE);
		((PIBActivity) activity).syncDrawerState();
		return rootView;
	}

	@Override
	public void configureActionBar() {
		((PIBActivity)activity).setMoreOptionsVisibility(View.GONE);
	}

	@Override
	public void onActivityReady() {

	}

	@Override
	public boolean navigatesBack() {
		return true;
	}

	@Override
	public void onRefresh() {
	}
}
