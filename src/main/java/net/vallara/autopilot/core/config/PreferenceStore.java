/*
 * Persists typed options in two SharedPreferences files: an app file that getEditor writes to, and
 * a user-property file that this class only reads. Reads go through getOption, which picks a typed
 * reader from the TypeToken's class. Each reader looks in the app file first and uses the user
 * file only when the app file lacks the key. Structured types are stored as JSON strings through
 * ConfigJsonCodec and parsed back on read, and doubles are stored as their toString text. Both
 * files are opened lazily under names built from getKey()'s value.
 */
package net.vallara.autopilot.core.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.autopilot.base.data.TopicConfig;
import f.a.a.m.n.config.Targeting;
import app.engine.model.KeyedGroup;
import app.engine.model.OptionsStore;
import app.engine.task.TypeToken;
import app.engine.editor.SessionEditor;
import app.config.util.ConfigJsonCodec;

/**
 * 数据持久化模块。
 */
public class PreferenceStore extends SessionEditor
{
    /**
     * Opened on first use by getAppPrefs with double-checked locking; volatile lets other threads
     * see the fully assigned reference.
     */
    private volatile SharedPreferences appPrefs;
    /**
     * Nothing in this class writes to the user-property file, so it only supplies fallback values
     * to the readers.
     */
    private volatile SharedPreferences userPrefs;

    private String getUserString(String key)
    {
        return getUserPrefs().getString(key, null);
    }

    // 先查应用配置，找不到时回退到用户属性配置
    private String getStringValue(String key)
    {
        SharedPreferences prefs = getAppPrefs();
        // A key present in the app file wins even when the user file also has it.
        // SharedPreferences throws ClassCastException if the app file stored this key under
        // another type.
        if (prefs.contains(key))
        {
            return prefs.getString(key, null);
        }

        return getUserString(key);
    }

    private Boolean getUserBoolean(String key)
    {
        SharedPreferences prefs = getUserPrefs();
        if (prefs.contains(key))
        {
            // The false default is never used because the key is known to exist. An absent key
            // returns null, so callers can tell "unset" apart from false.
            return prefs.getBoolean(key, false);
        }

        return null;
    }

    private Boolean getBooleanValue(String key)
    {
        SharedPreferences prefs = getAppPrefs();
        if (prefs.contains(key))
        {
            return prefs.getBoolean(key, false);
        }

        return getUserBoolean(key);
    }

    private Integer getUserInteger(String key)
    {
        SharedPreferences prefs = getUserPrefs();
        if (prefs.contains(key))
        {
            // Returns null rather than 0 for an absent key so that unset can be told apart from
            // zero; the Long and Double readers follow the same rule.
            return prefs.getInt(key, 0);
        }

        return null;
    }

    private Integer getIntegerValue(String key)
    {
        SharedPreferences prefs = getAppPrefs();
        if (prefs.contains(key))
        {
            return prefs.getInt(key, 0);
        }

        return getUserInteger(key);
    }

    private Long getUserLong(String key)
    {
        SharedPreferences prefs = getUserPrefs();
        if (prefs.contains(key))
        {
            return prefs.getLong(key, 0);
        }

        return null;
    }

    private Long getLongValue(String key)
    {
        SharedPreferences prefs = getAppPrefs();
        if (prefs.contains(key))
        {
            return prefs.getLong(key, 0);
        }

        return getUserLong(key);
    }

    private Double getUserDouble(String key)
    {
        SharedPreferences prefs = getUserPrefs();
        if (prefs.contains(key))
        {
            // Doubles are kept as strings because SharedPreferences has no double type.
            // PrefsEditor.put writes them with toString, so 2.5 is stored as "2.5" and parsed back
            // to 2.5. Text that is not a number throws NumberFormatException.
            String doubleStr = prefs.getString(key, null);
            if (doubleStr != null)
            {
                return Double.parseDouble(doubleStr);
            }
        }

        return null;
    }

    private Double getDoubleValue(String key)
    {
        SharedPreferences prefs = getAppPrefs();
        if (prefs.contains(key))
        {
            String doubleStr = prefs.getString(key, null);
            if (doubleStr != null)
            {
                return Double.parseDouble(doubleStr);
            }

            // Unlike the other readers, when the key is present but its string is null, this
            // returns null instead of trying the user file.
            return null;
        }

        return getUserDouble(key);
    }

    private Targeting getTargeting(String key)
    {
        String json = getStringValue(key);
        // A missing or empty JSON string gives null rather than an empty object; the other
        // structured readers behave the same way.
        if (TextUtils.isEmpty(json))
        {
            return null;
        }

        return ConfigJsonCodec.parseEventsConfig(json);
    }

    private OptionsStore getOptionsStore(String key)
    {
        String json = getStringValue(key);
        if (TextUtils.isEmpty(json))
        {
            return null;
        }

        return ConfigJsonCodec.parseEventProperties(json);
    }

    private TopicConfig getTopicConfig(String key)
    {
        String json = getStringValue(key);
        if (TextUtils.isEmpty(json))
        {
            return null;
        }

        // The store's key value is passed as the account id.
        return ConfigJsonCodec.parseConfigEvent(null, json, getKey().getValue());
    }

    private KeyedGroup getKeyedGroup(String key)
    {
        String json = getStringValue(key);
        if (TextUtils.isEmpty(json))
        {
            return null;
        }

        return ConfigJsonCodec.parseUserProperties(json);
    }

    private SharedPreferences getAppPrefs()
    {
        if (appPrefs == null)
        {
            // The second null check inside the lock stops two racing threads from both opening the
            // file.
            synchronized (this)
            {
                if (appPrefs == null)
                {
                    // An empty key value uses the bare base name. Any other value is appended
                    // after an underscore, so "a1" gives PREFS_AUTO_PILOT_a1 and each key gets its
                    // own file.
                    String suffix = getKey().getValue();
                    String name = suffix.equals("") ? "PREFS_AUTO_PILOT" : "PREFS_AUTO_PILOT_" + suffix;
                    appPrefs = getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                }
            }
        }

        return appPrefs;
    }

    private SharedPreferences getUserPrefs()
    {
        if (userPrefs == null)
        {
            synchronized (this)
            {
                if (userPrefs == null)
                {
                    String suffix = getKey().getValue();
                    // Uses the same naming rule as getAppPrefs, with the user-property base name.
                    String name = suffix.equals("") ? "PREFS_AUTO_PILOT_USER_PROPERTY" : "PREFS_AUTO_PILOT_USER_PROPERTY_" + suffix;
                    userPrefs = getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                }
            }
        }

        return userPrefs;
    }

    @Override
    public void onSetup()
    {

    }

    @Override
    public Transaction getEditor()
    {
        // Each call returns a new editor on the app file only. Nothing is stored until commit is
        // called on that editor.
        return new PrefsEditor(getAppPrefs());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOption(String name, TypeToken<T> type)
    {
        // Matching uses exact class equality across these nine types. A subclass token, any other
        // class, or an absent key all yield null.
        if (Integer.class.equals(type.getClazz()))
        {
            return (T) getIntegerValue(name);
        }

        if (Long.class.equals(type.getClazz()))
        {
            return (T) getLongValue(name);
        }

        if (Boolean.class.equals(type.getClazz()))
        {
            return (T) getBooleanValue(name);
        }

        if (Double.class.equals(type.getClazz()))
        {
            return (T) getDoubleValue(name);
        }

        if (String.class.equals(type.getClazz()))
        {
            return (T) getStringValue(name);
        }

        if (Targeting.class.equals(type.getClazz()))
        {
            return (T) getTargeting(name);
        }

        if (OptionsStore.class.equals(type.getClazz()))
        {
            return (T) getOptionsStore(name);
        }

        if (TopicConfig.class.equals(type.getClazz()))
        {
            return (T) getTopicConfig(name);
        }

        if (KeyedGroup.class.equals(type.getClazz()))
        {
            return (T) getKeyedGroup(name);
        }

        return null;
    }

    /**
     * Collects puts into one SharedPreferences.Editor; put returns this so that calls can be
     * chained before a single commit.
     */
    static final class PrefsEditor extends Transaction
    {
        @SuppressLint("CommitPrefEdits")
        PrefsEditor(SharedPreferences prefs)
        {
            // The edit opened here is finished in commit rather than in the constructor, which is
            // why the CommitPrefEdits lint check is suppressed.
            editor = prefs.edit();
        }

        private void putTargeting(String key, Targeting state)
        {
            editor.putString(key, ConfigJsonCodec.serializeEventsConfig(state));
        }

        private void putKeyedGroup(String key, KeyedGroup data)
        {
            editor.putString(key, ConfigJsonCodec.serializeUserProperties(data));
        }

        private void putTopicConfig(String key, TopicConfig config)
        {
            editor.putString(key, ConfigJsonCodec.serializeConfigEvent(config));
        }

        private void putOptionsStore(String key, OptionsStore config)
        {
            editor.putString(key, ConfigJsonCodec.serializeEventProperties(config));
        }

        @Override
        public void commit()
        {
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // so a failed disk write is not reported to the caller.
            editor.apply();
        }

        private final SharedPreferences.Editor editor;

        @Override
        public <T> Transaction put(String name, T value)
        {
            // Removing the key means a later getOption for it falls back to the user file.
            if (value == null)
            {
                editor.remove(name);
            }
            else if (value instanceof Integer)
            {
                editor.putInt(name, (Integer) value);
            }
            else if (value instanceof Double)
            {
                // Stored as text so that getDoubleValue can parse it back; the two must keep the
                // same format.
                editor.putString(name, value.toString());
            }
            else if (value instanceof Long)
            {
                editor.putLong(name, (Long) value);
            }
            else if (value instanceof Boolean)
            {
                editor.putBoolean(name, (Boolean) value);
            }
            else if (value instanceof String)
            {
                editor.putString(name, (String) value);
            }
            else if (value instanceof Targeting)
            {
                putTargeting(name, (Targeting) value);
            }
            else if (value instanceof OptionsStore)
            {
                // OptionsStore is serialized with serializeEventProperties, the counterpart of
                // parseEventProperties in getOptionsStore.
                putOptionsStore(name, (OptionsStore) value);
            }
            else if (value instanceof TopicConfig)
            {
                putTopicConfig(name, (TopicConfig) value);
            }
            else if (value instanceof KeyedGroup)
            {
                // KeyedGroup uses serializeUserProperties, matching parseUserProperties in
                // getKeyedGroup. Values of unlisted types are silently not written.
                putKeyedGroup(name, (KeyedGroup) value);
            }

            return this;
        }
    }
}
