/*
 * Stores topic metadata Records in the TOPIC_META table, backing the overridden save, update,
 * fetch, fetchAll, getAll, removeKeys and clear methods with SQLite, and creating the table in
 * onCreate. Each operation gets a helper from DatabaseManager using getContext() and this object,
 * then runs one statement: a REPLACE inside a transaction for writes, a SELECT of COLUMNS for
 * reads, or a DELETE. Reads turn rows into Records through readTopicMeta and ConfigJsonCodec, and
 * writes serialize type and params through the same codec. Topic ids in IN lists are inlined as
 * quoted literals. SQLite errors are logged, and every boolean method returns true whenever it
 * returns.
 */
package net.vallara.autopilot.core.model.topicmeta;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.autopilot.base.data.Record;
import app.engine.loader.EncoderLoader;
import app.util.Logger;
import app.util.CollectionUtils;
import app.config.util.ConfigJsonCodec;
import app.config.util.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.db.DatabaseManager;
import net.vallara.autopilot.core.db.DatabaseModel;

public final class TopicMetaModelImpl extends EncoderLoader implements DatabaseModel {
	/**
	 * Joins to "TOPIC_ID, TOPIC_NAME, TOPIC_TYPE, TOPIC_PARAMS, IS_SP_LAN", the projection used by
	 * both SELECTs.
	 */
	private static final String COLUMNS = TextUtils.join(", ", Arrays.asList(
	    "TOPIC_ID", "TOPIC_NAME", "TOPIC_TYPE", "TOPIC_PARAMS", "IS_SP_LAN"));

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS keeps this from failing when the table already exists; TOPIC_ID as
			// primary key is what lets REPLACE in replaceTopicMetas overwrite a row with the same
			// id.
			db.execSQL("CREATE TABLE IF NOT EXISTS TOPIC_META (TOPIC_ID TEXT PRIMARY KEY, TOPIC_NAME TEXT NOT NULL, TOPIC_TYPE TEXT NOT NULL, TOPIC_PARAMS TEXT NOT NULL, IS_SP_LAN INTEGER DEFAULT 0)");
		} catch (SQLiteException | IllegalStateException e) {
			Logger.wtf("AP_TopicMetaModelImpl onCreate err1:" + e.getMessage() + "\n" + "sqlStr = " + "CREATE TABLE IF NOT EXISTS TOPIC_META (TOPIC_ID TEXT PRIMARY KEY, TOPIC_NAME TEXT NOT NULL, TOPIC_TYPE TEXT NOT NULL, TOPIC_PARAMS TEXT NOT NULL, IS_SP_LAN INTEGER DEFAULT 0)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private SQLiteOpenHelper getDatabaseHelper() {
		return DatabaseManager.getInstance().getHelper(getContext(), this, "");
	}

	@Override
	public boolean clear() {
		SQLiteStatement statement = null;
		String sqlStr = "DELETE FROM TOPIC_META";
		try {
			// Here opening the database is inside the try, so a failure to open is logged too.
			SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			statement = db.compileStatement(sqlStr);
			statement.executeUpdateDelete();
		} catch (SQLiteException | IllegalStateException e) {
			Logger.wtf("AP_TopicMetaModelImpl deleteAll err:" + e.getMessage() + "\n" + "sqlStr = " + sqlStr);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
		// True even when the delete failed and was only logged.
		return true;
	}

	@Override
	public List<Record> fetchAll(List<String> keys) {
		return queryTopicMetas(keys);
	}

	@Override
	public List<Record> getAll() {
		return queryAllTopicMetas();
	}

	@Override
	public boolean removeKeys(List<String> keys) {
		removeTopicMetas(keys);
		return true;
	}

	@Override
	public boolean save(List<Record> records) {
		replaceTopicMetas(records);
		return true;
	}

	@Override
	public boolean update(List<Record> records) {
		// Same as save: REPLACE inserts new ids and overwrites existing ones.
		return save(records);
	}

	@Override
	public Record fetch(String topicId) {
		List<Record> records = fetchAll(Collections.singletonList(topicId));
		// TOPIC_ID is the primary key, so there is at most one match; null means no row or a
		// failed query.
		if (records.size() > 0) {
			return records.get(0);
		}
		return null;
	}

	private void removeTopicMetas(List<String> topicIds) {
		// Returning on null or empty input avoids deleteCharAt(-1) on an empty builder, which
		// would throw, and an empty IN() list.
		if (CollectionUtils.isEmpty(topicIds)) {
			return;
		}
		StringBuilder topicIdsBuilder = new StringBuilder();
		// String.valueOf turns a null id into the literal text null.
		for (String topicId : topicIds) {
			// escape quotes so an id can't break out of the SQL literal
			topicIdsBuilder.append("'").append(String.valueOf(topicId).replace("'", "''")).append("'").append(",");
		}
		// Drops the trailing comma; for ids a and o'b the list becomes 'a','o''b'.
		topicIdsBuilder.deleteCharAt(topicIdsBuilder.length() - 1);

		String topicIdsString = topicIdsBuilder.toString();
		// Opening the database is outside the try, so a failure here reaches the caller.
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		SQLiteStatement statement = null;
		String sqlStr = "DELETE FROM TOPIC_META WHERE TOPIC_ID IN(" + topicIdsString + ")";
		try {
			statement = db.compileStatement(sqlStr);
			statement.executeUpdateDelete();
		} catch (SQLiteException | IllegalStateException e) {
			Logger.wtf("AP_TopicMetaModelImpl deleteTopicMetas err:" + e.getMessage() + "\n" + "sqlStr = " + sqlStr);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	private List<Record> queryTopicMetas(List<String> topicIds) {
		// Null or empty input returns without touching the database.
		if (CollectionUtils.isEmpty(topicIds)) {
			return Collections.emptyList();
		}
		StringBuilder topicIdsBuilder = new StringBuilder();
		for (String topicId : topicIds) {
			// escape quotes so an id can't break out of the SQL literal
			topicIdsBuilder.append("'").append(String.valueOf(topicId).replace("'", "''")).append("'").append(",");
		}
		topicIdsBuilder.deleteCharAt(topicIdsBuilder.length() - 1);

		String topicIdsString = topicIdsBuilder.toString();
		List<Record> records = new ArrayList<>();
		String sqlStr = "SELECT " + COLUMNS + " FROM TOPIC_META WHERE TOPIC_ID IN(" + topicIdsString + ")";
		Cursor c = null;
		try {
			SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
			c = db.rawQuery(sqlStr, null);
			while (c.moveToNext()) {
				records.add(readTopicMeta(c));
			}
		} catch (SQLiteException | IllegalStateException e) {
			Logger.wtf("AP_TopicMetaModelImpl getTopicMetas err:" + e.getMessage() + "\n" + "sqlStr = " + sqlStr);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// After an error the records read before it are still returned.
		return records;
	}

	private void replaceTopicMetas(List<Record> records) {
		// Null or empty input writes nothing and starts no transaction.
		if (CollectionUtils.isEmpty(records)) {
			return;
		}
		SQLiteStatement statement = null;
		SQLiteDatabase db = null;
		String sqlStr = "REPLACE INTO TOPIC_META(TOPIC_ID, TOPIC_NAME, TOPIC_TYPE, TOPIC_PARAMS, IS_SP_LAN) VALUES (?, ?, ?, ?, ?)";
		try {
			db = getDatabaseHelper().getWritableDatabase();
			// All rows commit together when endTransaction runs after setTransactionSuccessful.
			db.beginTransactionNonExclusive();
			statement = db.compileStatement(sqlStr);
			for (Record record : records) {
				// The per-record try lets one bad record be logged and skipped while the loop and
				// transaction go on.
				try {
					// bindString rejects null with IllegalArgumentException, so a null key or name
					// skips that record through the inner catch.
					statement.bindString(1, record.getKey());
					statement.bindString(2, record.getTopicName());
					statement.bindString(3, ConfigJsonCodec.topicTypeName(record.getTopicType()));
					if (record.getParams() != null) {
						statement.bindString(4, ConfigJsonCodec.serializeTopicParams(record.getParams()));
					} else {
						// TOPIC_PARAMS is NOT NULL, so missing params are stored as an empty
						// string.
						statement.bindString(4, "");
					}
					// IS_SP_LAN is written as 0 for every record.
					statement.bindLong(5, 0);
					statement.execute();
					// Resets the bindings before the next record reuses the statement.
					statement.clearBindings();
				} catch (SQLiteException | IllegalStateException | IllegalArgumentException e) {
					Logger.wtf("AP_TopicMetaModelImpl replaceTopicMetas err:" + e.getMessage() + "\n" + "topicId = " + record.getKey() + "\n" + "sqlStr = " + sqlStr);
				}
			}
			// Reached even when some records were skipped, so the rest still commit.
			db.setTransactionSuccessful();
		} catch (SQLiteException | IllegalStateException e) {
			Logger.wtf("AP_TopicMetaModelImpl replaceTopicMetas err:" + e.getMessage());
		} finally {
			if (statement != null) {
				statement.close();
			}
			if (db != null) {
				try {
					// endTransaction commits if marked successful and otherwise rolls back; its
					// exceptions are swallowed so the finally block never throws.
					db.endTransaction();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	private Record readTopicMeta(Cursor c) {
		// The Record constructor takes id, type, name, params, which differs from the column
		// order.
		return new Record(
		    CursorUtils.getString(c, "TOPIC_ID"),
		    ConfigJsonCodec.parseTopicType(CursorUtils.getString(c, "TOPIC_TYPE")),
		    CursorUtils.getString(c, "TOPIC_NAME"),
		    ConfigJsonCodec.parseTopicParams(CursorUtils.getString(c, "TOPIC_PARAMS"))
		);
	}

	private List<Record> queryAllTopicMetas() {
		List<Record> records = new ArrayList<>();
		String sqlStr = "SELECT " + COLUMNS + " FROM TOPIC_META";
		Cursor c = null;
		try {
			SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
			c = db.rawQuery(sqlStr, null);
			while (c.moveToNext()) {
				records.add(readTopicMeta(c));
			}
		} catch (SQLiteException | IllegalStateException e) {
			Logger.wtf("AP_TopicMetaModelImpl getAllTopicMetas err:" + e.getMessage() + "\n" + "sqlStr = " + sqlStr);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Holds every row, or only those read before a logged error.
		return records;
	}
}
