/*
 * Shows a remote photo page in a WebView set up with JavaScript, zoom controls and a fixed
 * 17-point font. The inflated view is kept across view recreation, so the loaded page and its back
 * history survive. restoreActionBar steps back through that history before it lets the base class
 * leave the screen. onDestroyView only drops the field, and onCreateView looks it up again from
 * the kept view.
 */
package com.lorbelix.pib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;

public class PhotoFragment extends BaseFragment {


    private WebView webView;
    private int layoutResId = R.layout.fragment_photo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first creation inflates and loads the page. Later calls reuse rootView, so the
        // WebView settings below are applied once.
        if (rootView == null) {
            rootView = inflater.inflate(layoutResId, null);
            webView = (WebView) rootView.findViewById(R.id.webViewPhoto);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.setBackgroundColor(getResources().getColor(android.R.color.white));
            webView.getSettings().setDefaultFontSize(17);
            webView.getSettings().setMinimumFontSize(17);
            webView.loadUrl("https://pib.nic.in/newsite/mbPhoto.aspx");

        } else {
            // A reused view can still be attached to its old container. Android refuses to add a
            // view that already has a parent, so it must be detached first.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            // onDestroyView dropped the reference; the kept view still holds the page.
            webView = (WebView) rootView.findViewById(R.id.webViewPhoto);
        }


        ((PIBActivity) activity).setTitle("Photos");
        ((PIBActivity) activity).enableUpButton();
        ((PIBActivity) activity).setSaveOfflineVisibility(View.GONE);
        ((PIBActivity) activity).syncDrawerState();
        return rootView;

    }

    @Override
    public void onActivityReady() {

    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Each back press consumes one entry of web history. Once none is left, the field is cleared
     * and the base class handles leaving.
     */
    @Override
    public void restoreActionBar() {
        // Navigate back inside the web view before leaving the fragment
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            webView = null;
            super.restoreActionBar();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void configureActionBar() {
        ((PIBActivity) activity).setMoreOptionsVisibility(View.GONE);
    }
}
