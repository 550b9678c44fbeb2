/*
 * Declares a module that reads typed options by key and opens a Transaction whose put calls chain,
 * each returning the Transaction, until commit.
 */
package app.engine.editor;

import app.autopilot.base.ManagedModule;
import app.engine.task.TypeToken;

public abstract class SessionEditor extends ManagedModule {
    public abstract <T> T getOption(String key, TypeToken<T> type);
    public abstract Transaction getEditor();

    public static abstract class Transaction {

        public abstract <T> Transaction put(String key, T value);
        public abstract void commit();
    }
}
