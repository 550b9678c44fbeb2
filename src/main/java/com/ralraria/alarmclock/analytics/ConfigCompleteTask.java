package com.ralraria.alarmclock.analytics;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

class ConfigCompleteTask implements Runnable {

    final FetchCompleteListener listener;
    final Task task;

    ConfigCompleteTask(FetchCompleteListener listener, Task task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void run() {
        @SuppressWarnings("unused")
        String msg = "onComplete: task.isSuccessful() = " + task.isSuccessful();
        // A failed fetch leaves configReady false, so the next fetchRemoteConfig call fetches
        // again. On success, the fetched values are activated and applied 5 seconds later.
        if (task.isSuccessful()) {
            listener.remoteConfig.activate();
            AnalyticsReporter.executor.schedule(new DelayedConfigApply(this), 5, TimeUnit.SECONDS);
            AnalyticsReporter.configReady = true;
        }
    }
}
