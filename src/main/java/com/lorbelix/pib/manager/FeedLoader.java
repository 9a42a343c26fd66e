/*
 * Loads a URL through the Volley request queue and hands the outcome to the RequestConfig's
 * callback, or reads that URL's entry straight from Volley's cache. loadFeed queues a FeedRequest
 * unless force refresh is set. When the parsed BusinessObject asks for the cache, loadFeed sets
 * cacheEnabled and sends the same config again. loadFromCache parses the cached bytes with Gson
 * into the target class. postForm is the form-posting counterpart, built on ViewStateRequest.
 */
package com.lorbelix.pib.manager;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.models.BusinessObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;

public class FeedLoader {

    private static FeedLoader instance;
    public static FeedLoader getInstance(){
        if (instance == null) {
            instance = new FeedLoader();
        }
        return instance;
    }


    public void loadFeed(final RequestConfig config){
        // With force refresh set, the result comes from loadFromCache and no request is queued.
        if(!config.isForceRefresh()){
            FeedRequest request = new FeedRequest(config.getMethod(), config.getUrl(), config.getTargetClass(), new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    if(response instanceof BusinessObject){
                        // A response asking for the cache does not reach the callback here.
                        // Instead cacheEnabled is set and the same config is sent again, so the
                        // repeat request runs with setSuppressError(true); the callback fires when
                        // a response does not ask for the cache.
                        if(((BusinessObject) response).shouldUseCache()){
                            config.setCacheEnabled(true);
                            loadFeed(config);
                            return;
                        }
                    }
                    config.getCallback().onResult(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network errors arrive as an otherwise empty BusinessObject carrying the
                    // VolleyError, so callers inspect the result object instead of having a
                    // separate error path.
                    BusinessObject businessObject = new BusinessObject();
                    businessObject.setVolleyError(volleyError);
                    config.getCallback().onResult(businessObject);
                }
            });
            request.setBackground(config.isBackground());
            request.setSuppressError(config.isCacheEnabled());
            // The label becomes the Volley request tag, which lets the queue cancel all requests
            // sharing it.
            request.setTag(config.getLabel());

            request.setPriority(config.getPriority());
            request.setStoryTitle(config.getStoryTitle());
            request.setParseType(config.getParseType());
            request.setStoryType(config.getStoryType());
            PIBApplication.getInstance().addToRequestQueue(request);
        }else{
            loadFromCache(config);
        }
    }

    public void loadFromCache(final RequestConfig config){
        // The URL alone is the cache key; null means nothing is cached for it.
        Cache.Entry entry = PIBApplication.getInstance().getRequestQueue().getCache().get(config.getUrl());

        if(entry!=null){
            byte[] cachedBytes = entry.data;
            try {
                // UTF-8 is a charset every Java platform must support, so the
                // UnsupportedEncodingException branch does not run in practice.
                String cachedText = new String( cachedBytes, "UTF-8" );
                try{
                    // Only non-String target classes are parsed. With a null or String target
                    // nothing is delivered here, and control falls through to the null result
                    // below.
                    if(config.getTargetClass()!=null && config.getTargetClass()!=String.class){
                        // Fields marked static or protected are left out when Gson maps the cached
                        // JSON onto the target class.
                        final Gson gson = new GsonBuilder()
                                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                                .create();

                        // The cast expects a BusinessObject subtype; any other target class throws
                        // ClassCastException, which the catch below turns into a ParseError
                        // result.
                        BusinessObject cacheObject = (BusinessObject) gson.fromJson(cachedText, config.getTargetClass());

                        config.getCallback().onResult(cacheObject);
                        return;
                    }
                }catch(Exception ex){
                    // Gson and cast failures reach the callback as a BusinessObject holding a
                    // ParseError, the same shape loadFeed uses for network errors.
                    BusinessObject errorObject = new BusinessObject();
                    errorObject.setVolleyError(new ParseError(ex));
                    config.getCallback().onResult(errorObject);
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // Reached only when no cached object or error was delivered above.
        config.getCallback().onResult(null);
    }

    /**
     * Like loadFeed, but posts formBody, and errors reach the callback as the error's string form
     * rather than as a BusinessObject.
     */
    public void postForm(final RequestConfig config, String formBody){
        if(!config.isForceRefresh()){
            ViewStateRequest request = new ViewStateRequest(config.getMethod(), config.getUrl(), config.getTargetClass(), new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    config.getCallback().onResult(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    config.getCallback().onResult(String.valueOf(volleyError));
                }
            });
            // The body is set before queuing; unlike loadFeed, no story title, story type or
            // suppress-error flag is passed on.
            request.setFormBody(formBody);
            request.setBackground(config.isBackground());
            request.setTag(config.getLabel());
            request.setPriority(config.getPriority());
            request.setParseType(config.getParseType());
            PIBApplication.getInstance().addToRequestQueue(request);
        }else{
            loadFromCache(config);
        }
    }
}
