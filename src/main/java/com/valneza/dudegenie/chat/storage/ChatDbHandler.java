package com.valneza.dudegenie.chat.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valneza.dudegenie.chat.model.ChatItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLite store for chat messages in the single "conversation" table. Rows carry the server
 * identifier, a numeric type, the text, a millisecond time and a sent flag stored as 0 or 1.
 */
public class ChatDbHandler extends SQLiteOpenHelper {

	private static final String TAG = ChatDbHandler.class.getSimpleName();

	/**
	 * Database Version
	 **/
	private static final int DATABASE_VERSION = 4;

	/**
	 * Database Name
	 **/
	public static final String DATABASE_NAME = "DudeGenie";

	private static final String TABLE_CONVERSATION = "conversation";

	private static final String KEY_ID = "id";

	private static final String KEY_IDENTIFIER = "identifier";

	private static final String KEY_TYPE = "type";

	private static final String KEY_MSG = "msg";

	private static final String KEY_TIME = "time";

	private static final String KEY_SENT = "sent";

	/**
	 * Only id is constrained. identifier has no UNIQUE clause, so duplicate identifiers are kept
	 * out only by the lookup in saveChatItem.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CONVERSATION + " ( " + KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_IDENTIFIER
			+ " TEXT, " + KEY_TYPE + " INTEGER, " + KEY_MSG + " TEXT,"
			+ KEY_TIME + " INTEGER, " + KEY_SENT + " INTEGER DEFAULT 0); ";

	public ChatDbHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(TABLE_CREATE);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drops the table and recreates it empty, so every stored message is lost on a version change.
	 * If the drop fails, the method returns without recreating the table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		try {
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_CONVERSATION);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return;
		}
		// Create tables again
		onCreate(sqLiteDatabase);

	}

	private static final String[] columns = { KEY_ID, KEY_IDENTIFIER, KEY_TYPE,
			KEY_MSG, KEY_TIME, KEY_SENT };

	/**
	 * Returns the new row id, or null when a row with the same identifier already exists. A failed
	 * insert returns -1 cast to int. A null identifier skips the duplicate check and is stored as
	 * NULL.
	 */
	public Integer saveChatItem(ChatItem chat) {
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		// The lookup and the insert are separate statements, so two concurrent saves of the same
		// identifier can both pass this check.
		if (chat.getIdentifier() != null) {
			ChatItem found = this.getChatItem(chat.getIdentifier());
			if (found != null) {
				Log.v(TAG, "message already exists, identifier="
						+ chat.getIdentifier());
				return null;
			}
			values.put(KEY_IDENTIFIER, chat.getIdentifier());
		}
		values.put(KEY_TYPE, chat.getType());
		values.put(KEY_MSG, chat.getMessage());
		// The boolean is stored by ContentValues as 1 or 0, which matches the "== 1" test when
		// rows are read back.
		values.put(KEY_SENT, chat.isSent());
		values.put(KEY_TIME, chat.getTime());

		// 3. insert
		long inserted_id = db.insert(TABLE_CONVERSATION, // table
				null, // nullColumnHack
				values); // key/value -> keys = column names/ values = column
		// values
		printChatItem(chat, "addChatItem returned id=" + inserted_id);
		// 4. close
		db.close();
		// Casting the long row id to int truncates ids above Integer.MAX_VALUE.
		return (int) inserted_id;
	}

	public ChatItem getChatItem(int id) {

		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();

		// 2. build query
		Cursor cursor = db.query(TABLE_CONVERSATION, // a. table
				columns, // b. column names
				"" + KEY_ID + "=?", // c. selections
				new String[] { String.valueOf(id) }, // d. selections args
				null, // e. group by
				null, // f. having
				null, // g. order by
				null); // h. limit

		// 3. if we got results get the first one
		ChatItem chat = null;
		if (cursor.moveToFirst()) {
			// Column order follows the columns array. Parsing id and type from strings throws if
			// either is NULL.
			chat = new ChatItem(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), Integer.parseInt(cursor.getString(2)),
					cursor.getString(3), cursor.getLong(4),
					cursor.getInt(5) == 1);
			printChatItem(chat, "getChatItem");
		}
		cursor.close();
		return chat;
	}

	/**
	 * Returns the first match only. With duplicate identifiers, which row comes back is
	 * unspecified.
	 */
	public ChatItem getChatItem(String identifier) {
		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();

		// 2. build query
		Cursor cursor = db.query(TABLE_CONVERSATION, // a. table
				columns, // b. column names
				"" + KEY_IDENTIFIER + "=?", // c. selections
				new String[] { String.valueOf(identifier) }, // d. selections
																// args
				null, // e. group by
				null, // f. having
				null, // g. order by
				null); // h. limit

		// 3. if we got results get the first one
		ChatItem chat = null;
		if (cursor.moveToFirst()) {
			chat = new ChatItem(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), Integer.parseInt(cursor.getString(2)),
					cursor.getString(3), cursor.getLong(4),
					cursor.getInt(5) == 1);
			printChatItem(chat, "getChatItem");
		}
		cursor.close();
		return chat;
	}

	/**
	 * Latest stored time in milliseconds, or null when the table is empty.
	 */
	public Long getLastMessageTime() {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT "+KEY_TIME+" FROM " + TABLE_CONVERSATION
				+ " ORDER BY "+KEY_TIME+" DESC LIMIT 1;";

		Cursor cursor = db.rawQuery(selectQuery, null);

		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}else{
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	public List<ChatItem> getAllChatItems() {
		List<ChatItem> listItem = new ArrayList<ChatItem>();

		SQLiteDatabase db = this.getReadableDatabase();
		// Types of 99 and above are excluded. DISTINCT compares whole rows including id, so it
		// removes nothing. Rows with equal time come back in no fixed order.
		Cursor cursor = db.query(true, // a. distinct
				TABLE_CONVERSATION, columns,
				"( " + KEY_TYPE + "<99 )" , null, null, null,
				KEY_TIME+" ASC", // order by
				null // limit
				);

		// 3. collect all results
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					ChatItem chat = new ChatItem(
							Integer.parseInt(cursor.getString(0)),
							cursor.getString(1),
							Integer.parseInt(cursor.getString(2)),
							cursor.getString(3), cursor.getLong(4),
							cursor.getInt(5) == 1);
					listItem.add(chat);
					printChatItem(chat, "getAllChatItems");
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listItem;
	}

	/**
	 * Unsent rows whose type is 0, 2 or 11, oldest first. Other types are never retried even when
	 * unsent.
	 */
	public List<ChatItem> getAllPendingChatItems() {
		List<ChatItem> listItem = new ArrayList<ChatItem>();

		SQLiteDatabase db = this.getReadableDatabase();
		String KEY_RETRY=KEY_TYPE + " =0" +" OR "+KEY_TYPE + " =2" +" OR "+KEY_TYPE + " =11";
		Cursor cursor = db.query(true, // a. distinct
				TABLE_CONVERSATION, columns,
				"( " + KEY_SENT + "=0" + " AND " + "(" + KEY_RETRY + "  )" + ")",
				null, // selections args
				null, // group by
				null, // having
				KEY_TIME+" ASC", // order by
				null); // limit

		// 3. collect all results
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					ChatItem chat = new ChatItem(
							Integer.parseInt(cursor.getString(0)),
							cursor.getString(1),
							Integer.parseInt(cursor.getString(2)),
							cursor.getString(3), cursor.getLong(4),
							cursor.getInt(5) == 1);
					listItem.add(chat);
					printChatItem(chat, "getAllPendingChatItems");
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listItem;
	}

	/**
	 * Writes only the sent flag. Type, message and time in the passed item are ignored.
	 */
	public int updateChatItem(ChatItem chat) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(KEY_SENT, chat.isSent());

		// 3. updating row
		int status = db.update(TABLE_CONVERSATION, // table
				values, // column/value
				KEY_ID + " = ?", // selections
				new String[] { String.valueOf(chat.getId()) }); // selection
																// args

		printChatItem(chat, "updateChatItem status=" + status);

		return status;
	}
	
	/**
	 * Marks one row as sent. Returns the number of rows changed: 1 on success, 0 if the id does
	 * not exist.
	 */
	public int updateChatSentStatus(int chat_id) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(KEY_SENT, 1);

		// 3. updating row
		return db.update(TABLE_CONVERSATION, // table
				values, // column/value
				KEY_ID + " = ?", // selections
				new String[] { String.valueOf(chat_id) }); // selection
																// args
	}
	
	/**
	 * Replaces only the message text of the row with this id and returns the number of rows
	 * changed.
	 */
	public int updateChatFormData(int chat_id,String msg) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(KEY_MSG, msg);

		// 3. updating row
		return db.update(TABLE_CONVERSATION, // table
				values, // column/value
				KEY_ID + " = ?", // selections
				new String[] { String.valueOf(chat_id) }); // selection
																// args
	}

	public void deleteChatItem(ChatItem chat) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. delete
		db.delete(TABLE_CONVERSATION, KEY_ID + " = ?", // selections
				new String[] { String.valueOf(chat.getId()) }); // selection
																// args

		// 3. close
		db.close();

	}

	/**
	 * Counts by loading every row, so cost grows with table size.
	 */
	public int getChatItemsCount() {
		String countQuery = "SELECT  * FROM " + TABLE_CONVERSATION;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

	/**
	 * helper to print Chat item to log
	 */
	public void printChatItem(ChatItem chat, String message) {
		Log.d(TAG, message);
		Log.d(TAG, "Id=" + chat.getId());
		Log.d(TAG, "Identifier=" + chat.getIdentifier());
		Log.d(TAG, "Type=" + chat.getType());
		Log.d(TAG, "Message=" + chat.getMessage());
		// getTime is read as epoch milliseconds for the Date conversion.
		Log.d(TAG, "Time=" + new Date(chat.getTime()).toString());
		Log.d(TAG, "Sent=" + chat.isSent());
	}
}
