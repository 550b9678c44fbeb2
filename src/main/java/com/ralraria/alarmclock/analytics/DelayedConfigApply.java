/*
 * Runs five seconds after a successful fetch is activated, and applies the values with the context
 * and key of the ConfigFetchTask that started the fetch.
 */
package com.ralraria.alarmclock.analytics;

class DelayedConfigApply implements Runnable {

    final ConfigCompleteTask completeTask;

    DelayedConfigApply(ConfigCompleteTask completeTask) {
        this.completeTask = completeTask;
    }

    @Override
    public void run() {
        FetchCompleteListener listener = completeTask.listener;
        ConfigFetchTask task = listener.fetchTask;
        AnalyticsReporter.applyRemoteConfig(task.context, listener.remoteConfig, task.key);
    }
}
