/*
 * Runs an ApiConnectionBase on a new thread named after the task's class and turns its reports
 * into the task's hooks. Progress goes to onProgress as it arrives. Whichever comes first of
 * success, failure, a thrown RuntimeException or the end of the thread decides the single
 * onComplete call, which a synchronized flag guards.
 */
package app.autopilot.task;

import app.config.util.ServiceError;

/**
 * Runs one ApiConnectionBase off the calling thread. A success calls onSucceeded and then
 * onComplete(null); a failure calls onComplete with its error; an exchange that reported neither
 * ends with onComplete(null).
 */
public abstract class AsyncApiTask {

    protected final ApiConnectionBase connection;
    /**
     * Set by the first complete call; every later call returns at once, so onComplete runs at most
     * once per task.
     */
    private boolean completed = false;

    protected AsyncApiTask(ApiConnectionBase connection) {
        this.connection = connection;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.run(new ApiConnectionBase.Listener() {
                        @Override
                        public void onSucceeded() {
                            AsyncApiTask.this.onSucceeded();
                            complete(null);
                        }

                        @Override
                        public void onFailed(ServiceError error) {
                            complete(error);
                        }

                        @Override
                        public void onProgress(float progress) {
                            AsyncApiTask.this.onProgress(progress);
                        }
                    });
                } catch (RuntimeException e) {
                    // A RuntimeException from the exchange becomes an error with code -1 and the
                    // exception's text as its message.
                    complete(new ServiceError(-1, e.toString()));
                }
                // Reached on every path; after an earlier success, failure or exception it is
                // ignored, because completed is already true.
                complete(null);
            }
        }, getClass().getSimpleName()).start();
    }

    private synchronized void complete(ServiceError error) {
        if (completed) {
            return;
        }
        completed = true;
        onComplete(error);
    }

    protected void onSucceeded() {
    }

    protected void onComplete(ServiceError error) {
    }

    protected void onProgress(float progress) {
    }
}
