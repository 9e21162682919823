package co.lorberel.nfcringunlockpro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import co.lorberel.nfcringunlockpro.objects.KeyModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The DB for the NFC rings.
 *
 */
public class DBAdapter {

	// CONSTANTS
	private static final int DB_VERSION = 11;
	/**
	 * The unique(key_value) on conflict replace clause makes inserting an existing key value
	 * replace that row instead of failing. dropColumn rebuilds the table from this statement, so
	 * it must still define every column that gets copied.
	 */
	private static final String CREATE_KEYS = "create table keys (_id integer primary key autoincrement, "
			+ "key_value text not null, "
			+ "key_added text not null, "
			+ "key_active boolean, "
			+ "key_locked boolean, "
			+ "key_description text, "
			+ "key_name text, "
            + "key_image blob, "
			+ "unique(key_value) on conflict replace);";

	private final Context context;

	// M E M B E R S ///////////////////////////////////////////////
	public SQLiteDatabase db;
	/**
	 * This field is static and reassigned by every constructor, so close() closes the helper made
	 * by the most recent DBAdapter.
	 */
	private static DatabaseHelper DBHelper;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Adds a key as a new row
	 *
	 * @param key The key object to be inserted
	 * */
	private void addKey(KeyModel key) {
        Log.d("ADDING KEY", key.toString());
		ContentValues initialValues = new ContentValues();

		initialValues.put("key_value", key.getValue());
		// key_added holds the getTime() milliseconds of getDateAdded() as text. The read paths parse
		// it back with Long.parseLong, so it must stay a plain long.
		initialValues.put("key_added", key.getDateAdded().getTime());
		initialValues.put("key_locked", key.getLocked());
		initialValues.put("key_active", key.getActive());
		initialValues.put("key_name", key.getName());
		initialValues.put("key_description", key.getDescription());
        initialValues.put("key_image", key.getImage());

		// key_expiration is never written. A row with the same key_value is replaced because of
		// the table's conflict clause.
		db.insert("keys", null, initialValues);
	}

	/** Closes the current DB connection */
	public void close() {
		DBHelper.close();
	}

	/**
	 * Deletes a key by its key value String
	 *
	 * @param keyValue The entry's unique key value String 
	 * */
	public void deleteKey(String keyValue) {
		// key_value is unique, so this removes at most one row.
		db.delete("keys", "key_value = ?", new String[] { keyValue });
	}

	/**
	 * Returns a cursor to enable iteration of all the keys in the DB
	 *
	 * @param inDB An optional SQLITEDB value to come in handy thanks to this DB
	 * being opened and closed so often
	 * 
	 * @return A Cursor Object for iterating through the keys
	 * */
	private Cursor getKeysCursor(SQLiteDatabase inDB) {
		Cursor mCursor;
		// A null inDB falls back to this adapter's own db. Passing a database reads through that
		// connection instead.
		if (inDB == null) {
			mCursor = db
					.query("keys",
							new String[] { "_id", "key_value", "key_added",
									"key_name", "key_description", "key_locked",
									"key_active", "key_image" }, null,
									null, null, null, null, null);
		} else {
			mCursor = inDB.query(
					"keys",
					new String[] { "_id", "key_value", "key_added", "key_name",
							"key_description", "key_locked", "key_active", "key_image" },
					null, null, null, null, null, null);
		}
		return mCursor;
	}

	/**
	 * Retrieves all keys from the database
	 *
	 * @param inDB An optional SQLITEDB value too come in handy thanks to this DB
	 * being opened and closed so often
	 * 
	 * @return ArrayList of the keys in the database
	 * */
	public ArrayList<KeyModel> getKeys(SQLiteDatabase inDB) {
		// Return
		ArrayList<KeyModel> res = new ArrayList<KeyModel>();

		// Cursor
		Cursor c = getKeysCursor(inDB);

		// Iterate
		while (c.moveToNext()) {
			// ContentValues stores booleans as 1 or 0, so only the integer 1 reads as true. A
			// key_added value that is not numeric makes parseLong throw NumberFormatException.
			KeyModel key = new KeyModel(c.getString(c
					.getColumnIndex("key_name")), c.getString(c
					.getColumnIndex("key_description")), c.getString(c
					.getColumnIndex("key_value")),
                    c.getBlob(c.getColumnIndex("key_image")),
					(c.getInt(c.getColumnIndex("key_active")) == 1),
					(c.getInt(c.getColumnIndex("key_locked")) == 1), new Date(
							Long.parseLong(c.getString(c
									.getColumnIndex("key_added")))));
			res.add(key);
		}
		c.close();

		return res;
	}

	/**
	 * Checks if a database is empty
	 *
	 * @return If the db is empty
	 * */
	public boolean hasNoKeys() {
		Cursor mCursor = db
				.query("keys", new String[] { "key_active" }, null, null, null,
						null, null, null);
		boolean res = false;
		if (mCursor.getCount() == 0)
			res = true;
		mCursor.close();
		// This closes db, so open() must be called again before the adapter is used any further.
		db.close();
		return res;
	}

	/**
	 * Inserts a key, adding if it doesn't exist and updating otherwise
	 * 
	 * @param key A key object
	 * */
	public void insertKey(KeyModel key) {

        // When a name is set, matching is by key_name: an existing row with that name is updated
        // and keeps its key_value, otherwise a row is added. Without a name the row is always
        // added, and the key_value constraint decides between insert and replace.
        if(key.getName() != null){
            Cursor mCursor = db.query("keys", new String[] { "key_value" },
                    "key_name = ?", new String[] { key.getName() }, null,
                    null, null, null);
            boolean hasRows = false;
            if (mCursor.getCount() > 0)
                hasRows = true;
            mCursor.close();

            if (!hasRows)
                addKey(key);
            else
                updateKey(key);

        }else{
            addKey(key);
        }
	}

	/**
	 * Returns if a key is active by its value String
	 *
	 * @param keyValue The key value string
	 * @return If the key is active
	 * */
	public boolean isKeyActive(String keyValue) {
		// The active flag is compared as the string "1", which matches the 1 stored for true. This
		// method also closes db before returning.
		Cursor mCursor = db.query("keys",
				new String[] { "key_value", "key_active" },
				"key_active = ? AND key_value = ?", new String[] { "1",
						keyValue }, null, null, null, null);
		boolean res = false;
		if (mCursor.getCount() > 0)
			res = true;
		mCursor.close();
		db.close();
		return res;
	}

	/**
	 * Returns a KEY value given a key name
	 *
	 * @param keyName The key name string
	 * @return KeyModel value associated with keyName
	 * */
	private KeyModel getKeyByTitle(String keyName) {
		KeyModel key = new KeyModel();

		// key_image is not selected, so the returned model has a null image. With no match, the
		// default KeyModel() is returned rather than null. db is closed afterwards.
		Cursor c = db.query("keys", new String[] { "_id", "key_value",
				"key_added", "key_name", "key_description", "key_locked",
				"key_active" }, "key_name = ?", new String[] { keyName }, null,
				null, null, null);

		boolean hasRows = false;
		if (c.getCount() > 0)
			hasRows = true;

		if (hasRows) {
			c.moveToFirst();
			key = new KeyModel(c.getString(c
					.getColumnIndex("key_name")), c.getString(c
					.getColumnIndex("key_description")), c.getString(c
					.getColumnIndex("key_value")), null,
					(c.getInt(c.getColumnIndex("key_active")) == 1),
					(c.getInt(c.getColumnIndex("key_locked")) == 1), new Date(
							Long.parseLong(c.getString(c
									.getColumnIndex("key_added")))));
		}

		c.close();
		db.close();
		return key;
	}

	/**
	 * Returns if exactly one active key is left in the DB
	 * 
	 * @return If there is only one active key in the DB.
	 * */

	public boolean isLastActiveKey() {
		// Cursor into the DB
		Cursor mCursor = db.query("keys", new String[] { "key_active" },
				"key_active = ?", new String[] { "1" }, null, null, null, null);
		boolean res = false;
		// True for exactly one active key. Zero active keys also returns false.
		if (mCursor.getCount() == 1) {
			res = true;
		}
		mCursor.close();
		db.close();
		return res;
	}

	/**
	 * Opens the database
	 */
	public DBAdapter open() throws SQLException {
		// The first call may run onCreate or onUpgrade before returning.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 *  Upadtes a row entry
	 *
	 * @param key The changed key object the operation is to be performed on 
	 * */
	private void updateKey(KeyModel key) {
		// THIS IS FOR UPDATING ROWS WHERE NAME IS PRESENT
		// TODO MAKE THIS GENERAL

		ContentValues args = new ContentValues();
		// key_value and key_locked are left untouched. Every row sharing this name is rewritten.
		args.put("key_added", key.getDateAdded().getTime());
		args.put("key_active", key.getActive());
		args.put("key_name", key.getName());
		args.put("key_description", key.getDescription());
        args.put("key_image", key.getImage());

		db.update("keys", args, "key_name = ?",
				new String[] { key.getName() });
	}

	/**
	 * Upadtes a row entry
	 *
	 * @param keyValue The key value to be changed
	 * @param keyNewValue The new active state
	 */

	public void updateKey(String keyValue, boolean keyNewValue) {
		ContentValues args = new ContentValues();
		args.put("key_active", keyNewValue);
		// Only key_active changes, and at most one row because key_value is unique.
		db.update("keys", args, "key_value = ?",
				new String[] { keyValue });
	}

	/**
	 * Upadtes a row entry
	 *
	 * @param keyTitle The new title of the key value
	 * @param keyValue The key value to be changed
	 * */
	public void updateKeyNick(String keyTitle, String keyValue) {
		ContentValues args = new ContentValues();
		args.put("key_name", keyTitle);
		db.update("keys", args, "key_value = ?",
				new String[] { keyValue });
	}

	/*
	 * Removes columns by recreating the table and copying the remaining columns over
	 */

	private static void dropColumn(SQLiteDatabase db, String[] columnsToRemove)
			throws java.sql.SQLException {

		String srcTableName = "keys";
		// The column list comes from the live table, so only surviving columns are copied. For
		// example, removing key_expiration copies
		// "_id,key_value,key_added,key_active,key_locked,key_description,key_name,key_image".
		// Because the steps run as rename, recreate, copy, drop, the old data stays in keys_old
		// until the copy has finished.
		List<String> updatedTableColumns = getTableColumns(db);

		updatedTableColumns.removeAll(Arrays.asList(columnsToRemove));

		String columnsSeperated = TextUtils.join(",", updatedTableColumns);

		db.execSQL("ALTER TABLE " + srcTableName + " RENAME TO "
				+ srcTableName + "_old;");

		db.execSQL(CREATE_KEYS);

		db.execSQL("INSERT INTO " + srcTableName + "(" + columnsSeperated
				+ ") SELECT " + columnsSeperated + " FROM " + srcTableName
				+ "_old;");

		db.execSQL("DROP TABLE " + srcTableName + "_old;");
	}

	public static List<String> getTableColumns(SQLiteDatabase DB) {
		ArrayList<String> columns = new ArrayList<String>();
		// table_info returns one row per column, with its name in the "name" field.
		String cmd = "pragma table_info(keys);";
		Cursor cur = DB.rawQuery(cmd, null);

		while (cur.moveToNext()) {
			columns.add(cur.getString(cur.getColumnIndex("name")));
		}
		cur.close();
		return columns;
	}

	// ////////////////////////////////////////////////////////////////////
	// Private Class
	// ////////////////////////////////////////////////////////////////////

	/**
	 * Private class which handles creating and upgrading the database.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "nfc_secure_keys.db", null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_KEYS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


			try {
				// Every upgrade runs the same rebuild, whatever oldVersion and newVersion are.
				dropColumn(db, new String[] {"key_expiration"});
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}


		}
	}
}
