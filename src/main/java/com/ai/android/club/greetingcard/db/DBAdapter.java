package com.ai.android.club.greetingcard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores name/value configuration strings in one table; callers look rows up by name.
 */
public class DBAdapter {

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "keyValue";

	/**
	 * Column positions match the order _id, name, keyValue used by the queries below.
	 */
	public static final int NAME_COLUMN = 1;
	public static final int KEY_VALUE_COLUMN = 2;

	private static final String DATABASE_TABLE = "mainConfigTable";
	/**
	 * Raising this runs onUpgrade, which drops the table and loses every stored entry.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = 
	      "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
	      + KEY_NAME + " text not null, "
	      + KEY_VALUE + " text not null "
	      + ");";

	// Variable to hold the database instance
	private SQLiteDatabase db;
	// Context of the application using the database.
	private final Context context;
	// Database open/upgrade helper
	private myDbHelper dbHelper;

	/**
	 * Only builds the helper; the database file is created or opened on open().
	 */
	public DBAdapter(Context _context) {
		context = _context;
		dbHelper = new myDbHelper(context,
						"greetingCardDatabase.db",
								null, DATABASE_VERSION);

	}

	/**
	 * The first call creates the table through myDbHelper.onCreate when no database file exists.
	 */
	public DBAdapter open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * open() must have been called first, otherwise db is still null.
	 */
	public void close() {
		db.close();
	}

	// Insert a new entry into the database.
	public long insertEntry(Object _myObject) {
		// Create a new row of values to insert into the database.
		ContentValues newEntry = new ContentValues();

		if (_myObject instanceof CardConfig) {
			CardConfig temp = (CardConfig) _myObject;
			// Assign values to each column, using the incoming parameters.
			newEntry.put(KEY_NAME, temp.getName());
			newEntry.put(KEY_VALUE, temp.getValue());
		}

		
		// Insert the row into the database.
		return db.insert(DATABASE_TABLE, null, newEntry);

	}

	/**
	 * Opens and closes the database itself, so the adapter is closed on return.
	 */
	public long insertCardConfig(CardConfig cardConfig) {
		this.open();
		long ret = insertEntry(cardConfig);
		this.close();
		return ret;
	}
	
	/**
	 * getEntry opens and closes on its own, so the existence check and the write use separate
	 * connections.
	 */
	public void saveOrUpdateCardConfig(CardConfig cardConfig) {
		CardConfig old = getEntry(cardConfig.getName());
		if (old != null) {
			updateCardConfig(cardConfig);
		}
		else {
			insertCardConfig(cardConfig);
		}
	}

	/**
	 * Every row whose name equals cardConfig's name is changed; returns how many.
	 */
	public int updateCardConfig(CardConfig cardConfig) {
		this.open();
		int ret = updateEntry(cardConfig.getName(), cardConfig);
		this.close();
		return ret;
	}

	// Remove an entry from the database
	public boolean removeEntry(long _rowIndex) {

		// The id is a long, so the where clause holds only digits and a sign. Returns true when at
		// least one row was deleted.
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null) > 0;
	}

	// Get all entries
	public List<CardConfig> getAllEntries() {
		// Specify the columns we want to include in the result,
		// in this case we want to include all of the columns.
		List<CardConfig> mList = new ArrayList<CardConfig>();
		
		// Needs an open database. No order is given, so row order is not defined; an empty table
		// yields an empty list.
		String[] result_columns =  new String[]  {
				KEY_ID, KEY_NAME, KEY_VALUE };

		// Specify the where clause that determines which entries are
		// selected.
		String where = null;
		String[] whereArgs = null;
		String groupBy = null;
		String having = null;
		String order = null;

		// Execute the query.

		Cursor cursor = db.query(DATABASE_TABLE, result_columns, where,
				whereArgs, groupBy, having, order);

		if (null != cursor) {
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				// Iterate over the cursors rows.
				// The Cursor is now set to the right position
				CardConfig objectInstance = new CardConfig();
				objectInstance.set_id(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
				objectInstance.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				objectInstance.setValue(cursor.getString(cursor.getColumnIndex(KEY_VALUE)));
				
				mList.add(objectInstance);
				cursor.moveToNext();
			}

			// Close the cursor to free resources.
			cursor.close();
		}

		return mList;
	}

	// Get a specific entry
	public CardConfig getEntry(String config_key) {
		open();
		
		String[] result_columns =  new String[]  {
				KEY_ID, KEY_NAME, KEY_VALUE };

		// The name is bound as an argument, so quotes in config_key need no escaping.
		String where = KEY_NAME + "=?";
		Cursor mCardConfig = db.query(true, DATABASE_TABLE, 
				   result_columns, where,
				   new String[] { config_key }, null, null, null, null);
		
		CardConfig objectInstance = null;

		if (null != mCardConfig) {
			// With no match moveToFirst is false and null is returned; with several rows of one
			// name only the first is used.
			if (mCardConfig.moveToFirst()) {
				objectInstance = new CardConfig();
				objectInstance.set_id(mCardConfig.getLong(mCardConfig
						.getColumnIndex(KEY_ID)));
				objectInstance.setName(mCardConfig.getString(mCardConfig
						.getColumnIndex(KEY_NAME)));
				objectInstance.setValue(mCardConfig.getString(mCardConfig
						.getColumnIndex(KEY_VALUE)));

			}
			mCardConfig.close();
		}
		
		close();
		return objectInstance;
	}
	
	/**
	 * Reads the "save_path" entry; returns an empty string when it is absent.
	 */
	public String getConfigValue()
	{
		CardConfig entry = getEntry("save_path");
		if (entry == null)
			return "";
		return entry.getValue();
	}
	
	/**
	 * Same as getConfigValue but for "template_path".
	 */
	public String getTemplatePath() {
		CardConfig entry = getEntry("template_path");
		if (entry == null)
			return "";
		return entry.getValue();
		
	}
	

	// Change an existing row to be equal to the new value.
	public int updateEntry(String config_key,
			Object _myObject) {
		// Create the updated row content.
		String where = KEY_NAME + "=?";
		
		ContentValues newValues = new ContentValues();
		// Name is rewritten as well, so the row can be renamed through this call.
		if (_myObject instanceof CardConfig) {
			CardConfig temp = (CardConfig) _myObject;
			// Assign values to each row.
			newValues.put(KEY_NAME, temp.getName());
			newValues.put(KEY_VALUE, temp.getValue());
		}

		// Update the row in the table
		return db.update(DATABASE_TABLE, newValues, where, new String[] { config_key });
	}

	// This class caches our knowledge of the database.
	private static class myDbHelper extends SQLiteOpenHelper {

		public myDbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// Called when no database exists in disk and the helper class needs to
		// create a new one.
		@Override
		public void onCreate(SQLiteDatabase _db) {

			_db.execSQL(DATABASE_CREATE);
		}

		// Called when there is a database version mismatch meaning that the
		// version of the database on disk needs to be upgraded to the current
		// version.
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {
			// Drop the old table and create a new one.
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);

		}

	}

}
