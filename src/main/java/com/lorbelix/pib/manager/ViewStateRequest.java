package com.lorbelix.pib.manager;

import android.text.TextUtils;

import java.net.URLEncoder;

public class ViewStateRequest extends FeedRequest {
    private String contentType = "application/x-www-form-urlencoded; charset=UTF-8";
    private String body;

    public ViewStateRequest(int method, String url, Class<?> targetClass, com.android.volley.Response.Listener<Object> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, targetClass, listener, errorListener);
    }

    /**
     * Must run before the body is read, since getBody() returns this body and cannot work while it is
     * still null.
     */
    public void setFormBody(final String body) {

        // Appends the page's view state fields to the form body when they are known
        if(!TextUtils.isEmpty(viewState)) {
            this.body = body + "&__VIEWSTATE=" + URLEncoder.encode(viewState) + "&__CALLBACKID=" + URLEncoder.encode(pageFieldName) + "&__VIEWSTATEGENERATOR=" + viewStateGenerator;
        } else {
            this.body = body;
        }

        // Removes every space in the whole body. The encoded view state has none, because
        // URLEncoder turns spaces into '+'.
        this.body = this.body.replaceAll(" ", "");

    }

    @Override
    public byte[] getBody() {
        return body.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

}
