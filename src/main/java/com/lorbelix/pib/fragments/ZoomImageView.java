/*
 * Shows a picture fetched through a Volley ImageLoader and cancels the previous fetch when a new
 * URL is loaded, so a late response cannot replace a newer image.
 */
package com.lorbelix.pib.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * The image of a story that is a picture, such as a key initiative.
 */
public class ZoomImageView extends ImageView {

    private ImageLoader.ImageContainer imageContainer;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The loader may call back without a bitmap while the image is still loading; the
                // view then keeps its current image.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
