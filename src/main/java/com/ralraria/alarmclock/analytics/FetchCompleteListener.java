/*
 * Receives the Remote Config fetch result and passes it to a ConfigCompleteTask on the shared
 * executor. Completion handling therefore runs on that thread, and the fetch task and config
 * instance are kept for the later steps.
 */
package com.ralraria.alarmclock.analytics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

class FetchCompleteListener implements OnCompleteListener<Void> {

    final ConfigFetchTask fetchTask;
    final FirebaseRemoteConfig remoteConfig;

    FetchCompleteListener(ConfigFetchTask fetchTask, FirebaseRemoteConfig remoteConfig) {
        this.fetchTask = fetchTask;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(Task<Void> task) {
        AnalyticsReporter.executor.execute(new ConfigCompleteTask(this, task));
    }
}
