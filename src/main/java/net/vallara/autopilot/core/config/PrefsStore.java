/*
 * Backs the StoreTask key-value store with three SharedPreferences files: PREFS_AUTO_PILOT as the
 * main file, PREFS_AUTO_PILOT_USER_PROPERTY as a fallback that is only read, and
 * PREFS_AUTO_PILOT_USER_PROPERTY_CN, consulted only for IMEI data. getOption picks a reader by the
 * TypeToken's class, and the scalar readers look in the main file first, falling back to the
 * user-property file when the key is absent there. Writes go through a PrefsEditor from getEditor,
 * which converts each value to a SharedPreferences form and stages it on the main file until
 * commit. onCreate must run first for the silent flag to affect consent reads.
 */
package net.vallara.autopilot.core.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.util.AppStateUtils;
import app.config.util.ConfigJsonCodec;
import app.engine.model.NamedSet;
import app.engine.model.StringKey;
import app.engine.task.StoreTask;
import app.engine.task.TypeToken;
import f.a.a.m.n.config.ConfigGroup;
import f.a.a.m.n.config.ConfigItem;
import net.vallara.autopilot.core.persist.external.backup.file.uid.ApUidStore;

public class PrefsStore extends StoreTask {

    /**
     * Each file is opened on first use with double-checked locking; volatile makes the
     * unsynchronized null check see a fully assigned reference set by another thread.
     */
    private volatile SharedPreferences mainPrefs;
    private volatile SharedPreferences userPropertyPrefs;
    private volatile SharedPreferences cnPrefs;


    /**
     * Set in onCreate; while true, readGdprConsentStatus reports KEY_THIRD whatever is stored.
     */
    private boolean silent = false;


    /**
     * The contains check separates an absent key (null) from a stored false, which getBoolean's
     * default alone could not do; the other readers use the same pattern.
     */
    private Boolean readUserBoolean(String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        }
        return null;
    }

    private Double readUserDouble(String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        if (prefs.contains(key)) {
            // The user file keeps this value as a float, widened here, while the main file keeps
            // doubles as text; e.g. a stored 0.1f comes back as about 0.10000000149, not 0.1.
            return (double) prefs.getFloat(key, 0.0f);
        }
        return null;
    }

    private Integer readUserInteger(String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        if (prefs.contains(key)) {
            return prefs.getInt(key, 0);
        }
        return null;
    }

    private Long readUserLong(String key) {
        SharedPreferences prefs = getUserPropertyPrefs();
        if (prefs.contains(key)) {
            return prefs.getLong(key, 0L);
        }
        return null;
    }

    private SharedPreferences getUserPropertyPrefs() {
        if (userPropertyPrefs == null) {
            synchronized (this) {
                if (userPropertyPrefs == null) {
                    userPropertyPrefs = getContext().getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY",
                            Context.MODE_PRIVATE);
                }
            }
        }
        return userPropertyPrefs;
    }

    private String readUserString(String key) {
        return getUserPropertyPrefs().getString(key, null);
    }

    private Boolean readBoolean(String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        }
        return readUserBoolean(key);
    }

    private SharedPreferences getCnPrefs() {
        if (cnPrefs == null) {
            synchronized (this) {
                if (cnPrefs == null) {
                    cnPrefs = getContext().getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY_CN", Context.MODE_PRIVATE);
                }
            }
        }
        return cnPrefs;
    }

    /**
     * Reads only the main file. Each set element is parsed on its own, and elements parsing to
     * null are dropped, so a set of three with one failure yields a two-item group; an absent,
     * empty or wholly unparseable set gives null.
     */
    private ConfigGroup readCustomAudiences(String key) {
        SharedPreferences prefs = getMainPrefs();

        Set<String> audiences = prefs.getStringSet(key, null);
        if (audiences != null && audiences.size() > 0) {
            List<ConfigItem> customAudiences = new ArrayList<ConfigItem>();

            for (String audience : audiences) {
                ConfigItem customAudience = ConfigJsonCodec.parseCustomAudience(audience);
                if (customAudience != null) {
                    customAudiences.add(customAudience);
                }
            }

            if (customAudiences.size() > 0) {
                return new ConfigGroup(customAudiences);
            }
        }

        return null;
    }

    /**
     * Main-file doubles are written as strings by PrefsEditor.put, so they are parsed back with
     * Double.valueOf, which throws NumberFormatException on non-numeric text; the float-based user
     * file is tried only when the key is absent from the main file.
     */
    private Double readDouble(String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            String val = prefs.getString(key, null);
            if (val != null) {
                return Double.valueOf(val);
            }
            return null;
        }
        return readUserDouble(key);
    }

    private StringKey readGdprConsentStatus(String parameter) {

        if (silent) {
            return StringKey.KEY_THIRD;
        }

        // A stored 0 or an absent value maps to KEY_FIRST, 1 to KEY_SECOND and 2 to KEY_THIRD, the
        // inverse of putConsentStatus; e.g. a stored 5 returns null.
        Integer status = readInteger(parameter);
        if (status == null || status == 0) {
            return StringKey.KEY_FIRST;
        } else if (status == 1) {
            return StringKey.KEY_SECOND;
        } else if (status == 2) {
            return StringKey.KEY_THIRD;
        } else {                                                                  //无效值
            return null;
        }
    }

    /**
     * Only the literal KEY_IMEI, the value of StorageKeys.getImeiKey, is served. If the main file
     * holds KEY_PRIMARY_IMEI it wins even when that value is empty, in which case the CN file is
     * not consulted and null is returned.
     */
    private NamedSet readImeiInfo(String imeiKey) {
        if ("KEY_IMEI".equals(imeiKey)) {
            SharedPreferences prefs = getMainPrefs();
            String name;
            Set<String> tags;
            if (prefs.contains("KEY_PRIMARY_IMEI")) {
                name = prefs.getString("KEY_PRIMARY_IMEI", null);
                tags = prefs.getStringSet("KEY_OTHERS_IMEI", Collections.<String>emptySet());
            } else {
            //find in cn sp
                SharedPreferences cnPrefs = getCnPrefs();
                name = cnPrefs.getString("KEY_PRIMARY_IMEI", null);
                tags = cnPrefs.getStringSet("KEY_OTHERS_IMEI", Collections.<String>emptySet());
            }

            if (!TextUtils.isEmpty(name)) {
                return new NamedSet(name, tags);
            }
        }
        return null;
    }

    private Integer readInteger(String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getInt(key, 0);
        }
        return readUserInteger(key);
    }

    private Long readLong(String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getLong(key, 0L);
        }
        return readUserLong(key);
    }

    private SharedPreferences getMainPrefs() {
        if (mainPrefs == null) {
            synchronized (this) {
                if (mainPrefs == null) {
                    mainPrefs = getContext().getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
                }
            }
        }
        return mainPrefs;
    }

    private String readString(String key) {
        SharedPreferences prefs = getMainPrefs();
        if (prefs.contains(key)) {
            return prefs.getString(key, null);
        }
        return readUserString(key);
    }

    @Override
    public boolean onCreate() {
        // The flag comes from the app-level preferences returned by AppStateUtils, not from any of
        // this store's three files.
        silent = AppStateUtils.getPrefs(getContext()).getBoolean("net.vallara.autopilot.silent", false);
        return true;
    }

    @Override
    public StoreTask.Transaction getEditor() {
        return new PrefsEditor(getContext(), getMainPrefs());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOption(String key, TypeToken<T> typeToken) {
        // Dispatch compares exact classes, so a token for a subclass, or for any type not listed,
        // falls through to null.
        if (Integer.class.equals(typeToken.getClazz())) {
            return (T) readInteger(key);
        }

        if (Long.class.equals(typeToken.getClazz())) {
            return (T) readLong(key);
        }

        if (Boolean.class.equals(typeToken.getClazz())) {
            return (T) readBoolean(key);
        }

        if (String.class.equals(typeToken.getClazz())) {
            // The AP uid has a second copy in ApUidStore: when both files give an empty value,
            // that copy is loaded and written back to the main file, and the write goes through
            // put, which saves it to ApUidStore again.
            if (StorageKeys.getInstance().getApUidKey().equals(key)) {
                String apUid = readString(key);
                if (TextUtils.isEmpty(apUid)) {
                    apUid = ApUidStore.load(getContext());
                    if (!TextUtils.isEmpty(apUid)) {
                        StoreTask.Transaction editor = getEditor();
                        editor.put(StorageKeys.getInstance().getApUidKey(), apUid);
                        editor.commit();
                    }
                }
                return (T) apUid;
            } else {
                return (T) readString(key);
            }
        }

        if (StringKey.class.equals(typeToken.getClazz())) {
            return (T) readGdprConsentStatus(key);
        }

        if (ConfigGroup.class.equals(typeToken.getClazz())) {
            return (T) readCustomAudiences(key);
        }

        if (NamedSet.class.equals(typeToken.getClazz())) {
            return (T) readImeiInfo(key);
        }

        if (Double.class.equals(typeToken.getClazz())) {
            return (T) readDouble(key);
        }
        return null;
    }

    /**
     * Wraps one SharedPreferences.Editor on the main file; put stages changes on it and returns
     * this for chaining, and nothing persists until commit.
     */
    static final class PrefsEditor extends StoreTask.Transaction {
        private final Context context;
        private final SharedPreferences.Editor editor;

        @SuppressLint("CommitPrefEdits")
        PrefsEditor(Context context, SharedPreferences sp) {
            this.context = context;
            this.editor = sp.edit();
        }

        private void putCustomAudiences(String key, ConfigGroup customAudiences) {
            // An empty group stages nothing and leaves any earlier set under the key in place; put
            // with null removes it.
            if (customAudiences.getItems().size() <= 0) {
                return;
            }

            // Because this is a HashSet, two items that serialize to the same string are stored
            // once, and order is not kept.
            Set<String> audiences = new HashSet<String>();

            for (ConfigItem group : customAudiences.getItems()) {
                audiences.add(ConfigJsonCodec.serializeCustomAudience(group));
            }

            editor.putStringSet(key, audiences);
        }

        private void putConsentStatus(String key, StringKey status) {

            if (StringKey.KEY_FIRST.equals(status)) {
                editor.putInt(key, 0);
            } else if (StringKey.KEY_SECOND.equals(status)) {
                editor.putInt(key, 1);
            } else if (StringKey.KEY_THIRD.equals(status)) {
                editor.putInt(key, 2);
            }
        }

        @Override
        public void commit() {
            // apply updates the in-memory values at once and writes to disk asynchronously,
            // reporting no success result.
            editor.apply();
        }

        @Override
        public <T> Transaction put(String key, T value) {
            // Integer is tested before Double. Doubles are written as text while Integer and Long
            // keep native types, matching the readers; a value of any other type, such as Float,
            // stages nothing.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Double) {
                editor.putString(key, value.toString());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                // Saving the AP uid here too gives getOption a copy to restore from.
                if (StorageKeys.getInstance().getApUidKey().equals(key)) {
                    ApUidStore.save(context, (String)value);
                }
                editor.putString(key, (String) value);
            } else if (value instanceof ConfigGroup) {
                putCustomAudiences(key, (ConfigGroup)value);
            } else if (value instanceof StringKey) {
                putConsentStatus(key, (StringKey)value);
            } else if (value instanceof NamedSet) {
                // A NamedSet under any other key is ignored; KEY_IMEI itself is never written,
                // only its two component entries.
                if ("KEY_IMEI".equals(key)) {
                    NamedSet nameSet = (NamedSet) value;
                    editor.putString("KEY_PRIMARY_IMEI", nameSet.getName())
                            .putStringSet("KEY_OTHERS_IMEI", nameSet.getTags());
                }
            }
            return this;
        }
    }
}
