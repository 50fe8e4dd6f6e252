/*
 * Keeps pending log events in one SQLite table with auto-increment ids, so ids order events by
 * insertion. Callers add events under a size cap, read a batch oldest first with getData, and
 * after sending delete through the last id of that batch with cleanupEvents. Every public method
 * is synchronized on the single instance, so these calls never interleave.
 */
package com.calrivik.log.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志的本地存储 事件在上报成功前保存在SQLite中
 */
public class DbAdapter {

	private static final String TABLE_EVENTS = "events";
	/**
	 * Only one adapter exists at a time; getInstance replaces it when it sees a different
	 * application context.
	 */
	private static DbAdapter sInstance;

	private final Context mContext;
	private final SQLiteOpenHelper mDbHelper;

	private DbAdapter(Context context, String dbName) {
		mContext = context;
		// Schema version 1 with an empty onUpgrade: raising the version number would leave the
		// existing table as it is.
		mDbHelper = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_EVENTS
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, created_at INTEGER NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 每个应用上下文一个数据库 以包名命名
	 */
	public static synchronized DbAdapter getInstance(Context context, String dbName) {
		Context appContext = context.getApplicationContext();
		// The check compares contexts by identity only, so a different dbName alone does not
		// create a new adapter, and the first name stays in use.
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new DbAdapter(appContext, dbName);
		}
		return sInstance;
	}

	/**
	 * Stores the event, then deletes the oldest events while the database's pages in use pass
	 * maxSize bytes (an event larger than that is not kept).
	 */
	public synchronized void addJSON(String data, long maxSize) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		values.put("created_at", System.currentTimeMillis());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.insert(TABLE_EVENTS, null, values);
		// Used size is (page_count - freelist_count) * page size. For example, 30 pages in use at
		// 4096 bytes is 122880 bytes; that is over a maxSize of 100000, so the row with the lowest
		// _id is deleted and the size is measured again. The loop ends once the size is within
		// maxSize, or when a delete removes nothing, which happens when the table is empty.
		while ((DatabaseUtils.longForQuery(db, "PRAGMA page_count", null)
				- DatabaseUtils.longForQuery(db, "PRAGMA freelist_count", null)) * db.getPageSize() > maxSize
				&& db.delete(TABLE_EVENTS, "_id = (SELECT MIN(_id) FROM " + TABLE_EVENTS + ")", null) > 0) {
		}
	}

	/**
	 * 按写入顺序取出最多limit条 每项为{_id, data}
	 */
	public synchronized List<String[]> getData(int limit) {
		List<String[]> rows = new ArrayList<>();
		// limit becomes the text of SQLite's LIMIT clause, where a negative value means no limit.
		// Rows come back as {_id, data} strings, with _id as decimal text.
		try (Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE_EVENTS, new String[]{"_id", "data"},
				null, null, null, null, "_id ASC", String.valueOf(limit))) {
			while (cursor.moveToNext()) {
				rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
			}
		}
		return rows;
	}

	/**
	 * 删除_id不大于lastId的已上报事件
	 */
	public synchronized void cleanupEvents(String lastId) {
		// lastId is bound as text; the INTEGER affinity of _id converts numeric text for the
		// comparison, so "57" deletes every row up to id 57.
		mDbHelper.getWritableDatabase().delete(TABLE_EVENTS, "_id <= ?", new String[]{lastId});
	}

	public synchronized void deleteAll() {
		mDbHelper.getWritableDatabase().delete(TABLE_EVENTS, null, null);
	}
}
