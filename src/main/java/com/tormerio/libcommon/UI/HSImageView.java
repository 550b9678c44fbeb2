/*
 * Both load methods wrap their decoding in a Source and pass it to load(). load() shows the
 * placeholder, decodes either at once or on AsyncTask's thread pool, and hands the bitmap to
 * show(). A decoding failure, whether an IOException or a null from BitmapFactory, reaches the
 * listener as succeeded false. In async mode show() runs in onPostExecute on the main thread;
 * otherwise it runs on the caller's thread before load returns.
 */
package com.tormerio.libcommon.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that loads its picture from an asset (loadAsset) or a file (loadFile), at once or,
 * when async is set, off the main thread. Until a picture is decoded it shows placeholderResId (-1
 * for none); the listener, if any, hears whether the load worked.
 */
public class HSImageView extends ImageView {

    public interface OnImageLoadedListener {
        void onImageLoaded(HSImageView view, boolean succeeded);
    }

    /**
     * Defers the decode, so one load path serves both assets and files.
     */
    private interface Source {
        Bitmap decode() throws IOException;
    }

    public HSImageView(Context context) {
        super(context);
    }

    public HSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAsset(final String assetPath, boolean async, int placeholderResId, OnImageLoadedListener listener) {
        load(new Source() {
            @Override
            public Bitmap decode() throws IOException {
                // The stream is closed after decoding. An unknown asset path throws an
                // IOException, which decodeQuietly turns into a failed load.
                try (InputStream in = getContext().getAssets().open(assetPath)) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        }, async, placeholderResId, listener);
    }

    public void loadFile(final String filePath, boolean async, int placeholderResId, OnImageLoadedListener listener) {
        load(new Source() {
            @Override
            public Bitmap decode() {
                return BitmapFactory.decodeFile(filePath);
            }
        }, async, placeholderResId, listener);
    }

    private void load(final Source source, boolean async, int placeholderResId, final OnImageLoadedListener listener) {
        if (placeholderResId != -1) {
            setImageResource(placeholderResId);
        }
        if (!async) {
            show(decodeQuietly(source), listener);
            return;
        }
        // Uses THREAD_POOL_EXECUTOR rather than the serial default, so several views can decode at
        // the same time.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return decodeQuietly(source);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                show(bitmap, listener);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Bitmap decodeQuietly(Source source) {
        try {
            return source.decode();
        } catch (IOException e) {
            return null;
        }
    }

    private void show(Bitmap bitmap, OnImageLoadedListener listener) {
        if (bitmap != null) {
            // On failure the placeholder, if one was set, stays on screen.
            setImageBitmap(bitmap);
        }
        if (listener != null) {
            listener.onImageLoaded(this, bitmap != null);
        }
    }
}
