/*
 * Routes a named provider method call through the context's ContentResolver in one static call.
 */
package app.autopilot.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Calls a method of a content provider, as ContentResolver.call does.
 */
public final class ProviderCalls {

    private ProviderCalls() {
    }

    /**
     * Returns whatever Bundle the provider hands back.
     */
    public static Bundle call(Context context, Uri uri, String method, String arg, Bundle extras) {
        return context.getContentResolver().call(uri, method, arg, extras);
    }
}
