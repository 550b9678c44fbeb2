/*
 * Reads and clears the rows of the TOPIC_CASE table, turning each row into a Placement built by
 * TopicCaseConfigBuilder. Both public operations get their database from the helper
 * DatabaseManager returns for this model and its stored context. getTopicCases runs
 * queryTopicCases, which walks a cursor and calls readTopicCase per row, while clearTopicCases
 * runs deleteTopicCases. SQLite and illegal-state errors from the query and delete statements are
 * logged with Logger.wtf instead of being thrown.
 */
package net.vallara.autopilot.core.model.topiccase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.autopilot.base.data.Placement;
import app.util.Logger;
import app.config.util.ConfigJsonCodec;
import app.config.util.CursorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.db.DatabaseManager;
import net.vallara.autopilot.core.db.DatabaseModel;
import net.vallara.autopilot.core.topic.TopicCaseConfigBuilder;

public final class TopicCaseModelImpl extends ModelBase implements DatabaseModel {
	/**
	 * Set only by the one-argument constructor.
	 */
	private Context context;

	/**
	 * Leaves context null, and that null is what getDatabaseHelper passes to DatabaseManager.getHelper.
	 */
	public TopicCaseModelImpl() {

	}

	public TopicCaseModelImpl(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private SQLiteOpenHelper getDatabaseHelper() {
		// Asks DatabaseManager on every use instead of holding a helper in a field, passing this
		// object as the DatabaseModel.
		return DatabaseManager.getInstance().getHelper(context, this, "");
	}

	public void clearTopicCases() {
		// Opening the writable database is outside any try, so a failure here reaches the caller,
		// unlike errors inside deleteTopicCases.
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		deleteTopicCases(db);
	}

	public List<Placement> getTopicCases() {
		try {
			SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
			return queryTopicCases(db);
		} catch (SQLiteException | IllegalStateException e) {
			Logger.wtf("AP_TopicCaseModelImpl getTopicCases err:" + e.getMessage(), e);
		}
		// Reached only after a caught error, giving an immutable empty list.
		return Collections.emptyList();
	}

	private void deleteTopicCases(SQLiteDatabase db) {
		SQLiteStatement statement = null;
		String sqlStr = "DELETE FROM TOPIC_CASE";
		try {
			statement = db.compileStatement(sqlStr);
			// Removes every row; the returned row count is not used.
			statement.executeUpdateDelete();
		} catch (SQLiteException | IllegalStateException e) {
			Logger.wtf("AP_TopicCaseModelImpl deleteTopicCases err:" + e.getMessage() + "\n" + "sqlStr = " + sqlStr);
		} finally {
			if (statement != null) {
				// Closing in finally releases the statement even when execution threw.
				statement.close();
			}
		}
	}

	private List<Placement> queryTopicCases(SQLiteDatabase db) {
		List<Placement> caseEntries = new ArrayList<>();
		String sqlStr = "SELECT * FROM TOPIC_CASE";
		Cursor c = null;
		try {
			c = db.rawQuery(sqlStr, null);
			// The cursor starts before the first row, so each row is visited once, and an empty
			// table yields an empty list.
			while (c.moveToNext()) {
				Placement caseEntry = readTopicCase(c);
				// Rows for which the builder returns null are skipped rather than added.
				if (caseEntry != null) {
					caseEntries.add(caseEntry);
				}
			}
		} catch (SQLiteException | IllegalStateException e) {
			// After an error the rows collected before it are still returned, so the list may be
			// partial.
			Logger.wtf("AP_TopicCaseModelImpl getTopicCases err:" + e.getMessage() + "\n" + "sqlStr = " + sqlStr);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return caseEntries;
	}

	private Placement readTopicCase(Cursor c) {
		String topicId = CursorUtils.getString(c, "TOPIC_ID");
		String variations = CursorUtils.getString(c, "VARIATIONS");
		// Any stored value other than 1, such as 0 or 2, reads as false.
		boolean isDefault = CursorUtils.getInt(c, "IS_DEFAULT") == 1;

		// The VARIATIONS text is decoded by ConfigJsonCodec.parseTopicValues before the builder
		// receives it.
		TopicCaseConfigBuilder builder = new TopicCaseConfigBuilder(topicId, ConfigJsonCodec.parseTopicValues(variations), isDefault);

		builder.setCaseId(CursorUtils.getString(c, "CASE_ID"));
		builder.setType(ConfigJsonCodec.parseCaseType(CursorUtils.getString(c, "CASE_TYPE")));

		return builder.build();
	}
}
