/*
 * Loads an image into this view from a URL string. A null or empty URL returns at once. Non-http
 * URLs go through setImageURI on the calling thread; http and https URLs are read on a new thread
 * for each call, and the decoded bitmap is posted to the view's thread.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows an ad's icon from its URL: file, content and resource URIs load at once, http(s) ones on
 * a background thread. A URL that cannot be read leaves the view as it was.
 */
public class AcbNativeAdIconView extends ImageView {

    public AcbNativeAdIconView(Context context) {
        super(context);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadIcon(Context context, final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            setImageURI(Uri.parse(url));
            return;
        }
        // Each call starts its own thread, so with two quick calls the image that finishes
        // downloading last is the one shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                // try-with-resources closes the stream on every path; any exception, such as a
                // malformed URL or a network failure, ends the thread without touching the view.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return;
                }
                // decodeStream gives null for data it cannot decode, which also leaves the view
                // unchanged.
                if (bitmap != null) {
                    // post runs the update on the view's UI thread, the only thread allowed to
                    // change the image.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
