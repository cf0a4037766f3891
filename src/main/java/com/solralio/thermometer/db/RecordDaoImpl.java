/*
 * Stores readings and notes in one SQLite table and reads them back as Record lists. The
 * constructor sets up an open helper that creates the table on first use. Each query builds a
 * Cursor that read turns into Records and then closes. Queries filter by day, kind and user, and
 * return rows in the numeric order of their ids.
 */
package com.solralio.thermometer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Readings (message 0) and notes (message 1) in one table. A null user (no account saved yet)
 * is stored as NULL and found with IS NULL, as a bind argument may not be null.
 */
public class RecordDaoImpl {
	private final SQLiteOpenHelper helper;

	public RecordDaoImpl(Context context) {
		// With version 1 and an empty onUpgrade, the table's shape comes only from onCreate, which
		// runs when the database file is first created.
		helper = new SQLiteOpenHelper(context, "thermometer.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE record (id TEXT, day TEXT, time TEXT, user TEXT,"
						+ " temperature TEXT, info TEXT, impath TEXT, message INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void addRecord(Record record, boolean isMessage) {
		ContentValues values = new ContentValues();
		values.put("id", record.getId());
		values.put("day", record.getDay());
		values.put("time", record.getTime());
		values.put("user", record.getUser());
		values.put("temperature", record.getTemperature());
		values.put("info", record.getInfo());
		values.put("impath", record.getImpath());
		values.put("message", isMessage ? 1 : 0);
		helper.getWritableDatabase().insert("record", null, values);
	}

	public ArrayList<Record> getRecordsByDayAndUser(String day, String user) {
		return query(day, user, 0);
	}

	/**
	 * Takes user before day, the reverse of getRecordsByDayAndUser; both pass on to query in (day,
	 * user) order.
	 */
	public ArrayList<Record> getMessageByDayAndUser(String user, String day) {
		return query(day, user, 1);
	}

	private ArrayList<Record> query(String day, String user, int message) {
		String where = "day = ? AND message = ? AND user ";
		// The user argument is bound only when non-null, matching the placeholder count: user
		// "Ann" gives "day = ? AND message = ? AND user = ?" with three arguments, while null
		// gives "... user IS NULL" with two.
		String[] args = user == null ? new String[] { day, "" + message }
				: new String[] { day, "" + message, user };
		// Ids are millisecond strings, so casting them to INTEGER sorts rows by time; as plain
		// text, "999" would sort after "1000".
		return read(helper.getReadableDatabase().query("record", null,
				where + (user == null ? "IS NULL" : "= ?"), args, null, null,
				"CAST(id AS INTEGER)"));
	}

	public Record getRecordById(String id) {
		ArrayList<Record> records = read(helper.getReadableDatabase().query("record", null,
				"id = ?", new String[] { id }, null, null, null));
		// Returns the first matching row, or null when no row has this id.
		return records.isEmpty() ? null : records.get(0);
	}

	public void deleteMessage(Record record) {
		// Removes every row with this id, whichever kind it is.
		helper.getWritableDatabase().delete("record", "id = ?", new String[] { record.getId() });
	}

	private ArrayList<Record> read(Cursor c) {
		ArrayList<Record> records = new ArrayList<Record>();
		while (c.moveToNext()) {
			Record r = new Record();
			// Column indexes follow the CREATE TABLE order, because a null column list selects
			// every column in table order; message, column 7, is not read.
			r.setId(c.getString(0));
			r.setDay(c.getString(1));
			r.setTime(c.getString(2));
			r.setUser(c.getString(3));
			r.setTemperature(c.getString(4));
			r.setInfo(c.getString(5));
			r.setImpath(c.getString(6));
			records.add(r);
		}
		c.close();
		return records;
	}
}
