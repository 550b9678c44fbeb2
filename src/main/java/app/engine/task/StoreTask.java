/*
 * Declares a module that reads typed options and opens Transactions whose chained put calls end in
 * commit.
 */
package app.engine.task;

import app.autopilot.base.SimpleModule;

public abstract class StoreTask extends SimpleModule {
    public abstract <T> T getOption(String key, TypeToken<T> type);
    public abstract Transaction getEditor();

    public static abstract class Transaction {
        public abstract <T> Transaction put(String key, T value);
        public abstract void commit();
    }
}
