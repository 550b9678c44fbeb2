// Stand-in for Google Play services app indexing (com.google.android.gms:play-services-appindexing),
// which no reachable registry serves. Nothing is sent to Google: the actions in progress are kept
// per client, started on a connected client and ended by end().
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        private final Map<GoogleApiClient, List<String>> inProgress = new WeakHashMap<>();

        AppIndexApi() {
        }

        /** Returns false, and records nothing, when the client lacks the API or is not connected. */
        public synchronized boolean start(GoogleApiClient client, Action action) {
            // The answer is an immediate boolean, where the real start returns a
            // PendingResult<Status> to wait on.
            if (!client.hasApi(API) || !client.isConnected()) {
                return false;
            }
            List<String> keys = inProgress.get(client);
            if (keys == null) {
                keys = new ArrayList<>();
                inProgress.put(client, keys);
            }
            keys.add(key(action));
            return true;
        }

        /** Ends an action that start() recorded for the same item; false when there was none. */
        public synchronized boolean end(GoogleApiClient client, Action action) {
            List<String> keys = inProgress.get(client);
            return keys != null && keys.remove(key(action));
        }

        /** Read-back for the app's tests: the real library has no such member. */
        public synchronized int countInProgress(GoogleApiClient client) {
            List<String> keys = inProgress.get(client);
            return keys == null ? 0 : keys.size();
        }

        private static String key(Action action) {
            Thing t = action.getObject();
            return action.getType() + "|" + (t == null ? "" : t.getName() + "|" + t.getUrl());
        }
    }
}
