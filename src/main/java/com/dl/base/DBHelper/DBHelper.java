/*
 * Stores text records in one SQLite table, user1 in database contact1, where each row is an
 * autoincrement _id plus maxId, content and createdate. openDatabase must run first. It opens the
 * database once into a static field, and every instance then uses that field for insert,
 * getAllUser and delete.
 */
package com.dl.base.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.dl.lefinance.base.User;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper {
	private Context context;

	private MyDBHelper myDBHelper;

	public final static String DB_DBNAME = "contact1";
	public final static String DB_TABLENAME = "user1";
	private StringBuffer tableCreate;
	public static final int VERSION = 2;
	public static SQLiteDatabase dbInstance = null;

	public DBHelper(Context context) {
		this.context = context;

	}

	public void openDatabase() {
		// Later calls, even from new instances, reuse the open database and leave their own
		// myDBHelper null.
		if (dbInstance == null) {
			myDBHelper = new MyDBHelper(this.context, DB_DBNAME, VERSION);
			dbInstance = myDBHelper.getWritableDatabase();
		}
	}

	class MyDBHelper extends SQLiteOpenHelper {
		public MyDBHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			tableCreate = new StringBuffer();
			tableCreate.append("create table ").append(DB_TABLENAME)
					.append(" (").append("_id integer primary key autoincrement,")
					.append("maxId text,").append("content text,")
					.append("createdate text").append(")");
			db.execSQL(tableCreate.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising VERSION above 2 drops the table and recreates it, discarding all stored
			// rows.
			String sql = "drop table if exists " + DB_TABLENAME;
			db.execSQL(sql);
			// myDBHelper is already set here, since openDatabase assigns it before calling
			// getWritableDatabase.
			myDBHelper.onCreate(db);
		}

	}

	public void drop() {

	}

	public boolean delete() {
		boolean result = true;

		try {
			// A null where clause removes every row but keeps the table.
			dbInstance.delete(DB_TABLENAME, null, null);
		} catch (SQLException e) {
			Toast.makeText(context, "删除数据库失败", Toast.LENGTH_LONG).show();
			result = false;
		}

		return result;
	}

	public ArrayList<HashMap<String, Object>> getAllUser() {
		ArrayList<HashMap<String, Object>> allUsers = new ArrayList<HashMap<String, Object>>();
		String[] columns = new String[] { "_id", "maxId", "content",
				"createdate" };
		Cursor userCursor = dbInstance.query(DB_TABLENAME, columns, null, null,
				null, null, null);
		while (userCursor.moveToNext()) {
			HashMap<String, Object> userMap = new HashMap<String, Object>();
			// Each row becomes a map keyed by column name, with _id stored as an Integer.
			userMap.put("_id",
					userCursor.getInt(userCursor.getColumnIndex("_id")));
			userMap.put("maxId",
					userCursor.getString(userCursor.getColumnIndex("maxId")));
			userMap.put("content",
					userCursor.getString(userCursor.getColumnIndex("content")));
			userMap.put("createdate", userCursor.getString(userCursor
					.getColumnIndex("createdate")));
			allUsers.add(userMap);
		}
		userCursor.close();
		return allUsers;
	}

	public long insert(User user) {

		ContentValues conValues = new ContentValues();
		conValues.put("maxId", user.maxId);
		conValues.put("content", user.content);
		conValues.put("createdate", user.createdate);
		// Returns the new row's _id, or -1 if the insert fails.
		return dbInstance.insert(DB_TABLENAME, null, conValues);
	}
}
