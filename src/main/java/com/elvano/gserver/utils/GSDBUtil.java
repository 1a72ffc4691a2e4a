/*
 * Rows from the game enter through saveOrUpdate(role, legal) and stay pending until saveUpdated
 * marks them. Rows from the server enter through saveOrUpdate(list), which never overwrites a
 * pending row. updateLegal, queryLegalData and clearRoles then decide which rows are shown and
 * which are removed. Every method opens the database through SQLiteOpenHelper on the calling
 * thread.
 */
package com.elvano.gserver.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.elvano.gserver.entity.GSDBRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The local role store (SQLite). A row is one role of an account (gameId, opId, userId) on a
 * server; uploaded 0 marks it pending for upload, legal 1 marks it as one to show. A row's login
 * time only moves forward, except through saveLoginTime. All values go in as parameters.
 */
public class GSDBUtil extends SQLiteOpenHelper {
	private static final String TABLE = "gs_role";
	/**
	 * Matches the primary key; keyArgs supplies its five values in the same order.
	 */
	private static final String KEY = "game_id=? AND op_id=? AND user_id=? AND server_id=? AND role_id=?";
	/**
	 * The guest argument is the text 1 or 0 from accountArgs. SQLite compares it with the INTEGER
	 * column as a number.
	 */
	private static final String ACCOUNT = "game_id=? AND op_id=? AND user_id=? AND guest=?";
	private static GSDBUtil instance;
	/**
	 * Kept so that getInstance can tell whether a call comes from the same application.
	 */
	private final Context appContext;

	private GSDBUtil(Context appContext) {
		// Schema version 1; onCreate builds the table the first time the database is opened.
		super(appContext, "gserver.db", null, 1);
		this.appContext = appContext;
	}

	/**
	 * One store per application (a new application, as in a new process, gets its own).
	 */
	public static synchronized GSDBUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compares by identity, so calls from any activity of one application share an instance,
		// and a different application context object replaces it.
		if (instance == null || instance.appContext != app) {
			instance = new GSDBUtil(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key makes a second row for the same account, server and role a
		// conflict, which the insert paths rely on.
		db.execSQL("CREATE TABLE " + TABLE + " (game_id TEXT, op_id TEXT, user_id TEXT, server_id TEXT, role_id TEXT, role_name TEXT,"
				+ " role_level INTEGER, device_id TEXT, guest INTEGER, created INTEGER, uploaded INTEGER, legal INTEGER, update_time INTEGER,"
				+ " login_time INTEGER, PRIMARY KEY (game_id, op_id, user_id, server_id, role_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Saves a role the game reports (created or changed), marking it legal as given.
	 */
	public void saveOrUpdate(GSDBRole role, boolean legal) {
		// MAX keeps created once set and never moves login_time back: stored 500 stays 500 when
		// 400 is given, and becomes 600 when 600 is given. uploaded, legal and update_time are
		// overwritten.
		SQLiteStatement update = getWritableDatabase().compileStatement("UPDATE " + TABLE + " SET role_name=?, role_level=?, device_id=?, guest=?,"
				+ " created=MAX(created, ?), uploaded=?, legal=?, update_time=?, login_time=MAX(login_time, ?) WHERE " + KEY);
		// Placeholders 1 to 9 are the SET values; the key's five values follow as 10 to 14.
		bind(update, 1, orEmpty(role.getRoleName()), role.getRoleLevel(), orEmpty(role.getDeviceId()), flag(role.isGuest()), flag(role.isCreated()),
				flag(role.isUploaded()), flag(legal), role.getUpdateTime(), role.getLoginTime());
		bind(update, 10, (Object[]) keyArgs(role));
		// No row matched, so the role is new and is inserted with all its values.
		if (update.executeUpdateDelete() == 0) {
			getWritableDatabase().insert(TABLE, null, values(role, legal));
		}
	}

	/**
	 * Saves the roles the server holds. A row still pending upload keeps its local values; a new
	 * row is not legal until updateLegal.
	 */
	public void saveOrUpdate(List<GSDBRole> roles) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction for the whole list, so either all rows are saved or none.
		db.beginTransaction();
		try {
			// The uploaded=1 condition skips a row pending upload, so the server's copy cannot
			// overwrite local changes not yet sent. Placeholders 1 to 5 are the values and 6 to 10
			// the key.
			SQLiteStatement update = db.compileStatement("UPDATE " + TABLE + " SET role_name=?, role_level=?, device_id=?, guest=?,"
					+ " login_time=MAX(login_time, ?) WHERE " + KEY + " AND uploaded=1");
			for (GSDBRole role : roles) {
				// Clears the previous role's values so nothing carries over to this one.
				update.clearBindings();
				bind(update, 1, orEmpty(role.getRoleName()), role.getRoleLevel(), orEmpty(role.getDeviceId()), flag(role.isGuest()), role.getLoginTime());
				bind(update, 6, (Object[]) keyArgs(role));
				if (update.executeUpdateDelete() == 0) {
					// Reached both for a new role and for a pending one. CONFLICT_IGNORE leaves
					// the pending row untouched on its key clash, while a new role is inserted
					// with legal 0.
					db.insertWithOnConflict(TABLE, null, values(role, false), SQLiteDatabase.CONFLICT_IGNORE);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The rows of gameId/opId still pending upload.
	 */
	public List<GSDBRole> queryUpdateData(String gameId, String opId) {
		// Covers every user of gameId/opId in the store, so one upload pass sends all accounts'
		// pending rows.
		return query("game_id=? AND op_id=? AND uploaded=0", new String[] { orEmpty(gameId), orEmpty(opId) }, null);
	}

	public void saveUpdated(GSDBRole role, boolean uploaded) {
		List<GSDBRole> roles = new ArrayList<GSDBRole>();
		roles.add(role);
		saveUpdated(roles, uploaded);
	}

	/**
	 * Marks the rows uploaded or pending. A row changed after the given copy was taken (a later
	 * update time) stays pending.
	 */
	public void saveUpdated(List<GSDBRole> roles, boolean uploaded) {
		for (GSDBRole role : roles) {
			ContentValues values = new ContentValues();
			values.put("uploaded", flag(uploaded));
			if (uploaded) {
				// update_time<=? skips a row changed since this copy was read. For example, a copy
				// taken at time 100 of a row saved again at 105 stays pending for the next upload.
				getWritableDatabase().update(TABLE, values, KEY + " AND update_time<=?", concat(keyArgs(role), String.valueOf(role.getUpdateTime())));
			} else {
				// Marking a row pending needs no time check.
				getWritableDatabase().update(TABLE, values, KEY, keyArgs(role));
			}
		}
	}

	public void deleteRole(GSDBRole role) {
		getWritableDatabase().delete(TABLE, KEY, keyArgs(role));
	}

	/**
	 * Marks the account's roles on serverId legal and returns them.
	 */
	public List<GSDBRole> updateLegal(String gameId, String opId, String userId, String serverId) {
		String where = "game_id=? AND op_id=? AND user_id=? AND server_id=?";
		String[] args = { orEmpty(gameId), orEmpty(opId), orEmpty(userId), orEmpty(serverId) };
		ContentValues values = new ContentValues();
		values.put("legal", 1);
		// Rows of any guest flag and any upload state on that server become legal.
		getWritableDatabase().update(TABLE, values, where, args);
		// Reads the rows after the update, so their legal flag is true.
		return query(where, args, null);
	}

	/**
	 * The account's legal roles, the last played first.
	 */
	public List<GSDBRole> queryLegalData(String gameId, String opId, String userId, boolean isGuest) {
		// Only rows with the given guest flag are returned. Rows not yet legal, such as server
		// rows from saveOrUpdate(list), are left out.
		return query(ACCOUNT + " AND legal=1", accountArgs(gameId, opId, userId, isGuest), "login_time DESC");
	}

	/**
	 * Removes the account's uploaded rows that are not among keep (all of them when keep is null).
	 * Rows pending upload stay.
	 */
	public void clearRoles(String gameId, String opId, String userId, boolean isGuest, List<GSDBRole> keep) {
		Set<String> kept = new HashSet<String>();
		if (keep != null) {
			for (GSDBRole role : keep) {
				// A newline joins the server and role IDs into one set key; orEmpty matches the
				// empty strings stored for null IDs.
				kept.add(orEmpty(role.getServerId()) + "\n" + orEmpty(role.getRoleId()));
			}
		}
		// Only uploaded rows are candidates, so a role the game created that the server does not
		// list yet survives.
		for (GSDBRole role : query(ACCOUNT + " AND uploaded=1", accountArgs(gameId, opId, userId, isGuest), null)) {
			if (!kept.contains(role.getServerId() + "\n" + role.getRoleId())) {
				// For example, stored uploaded roles s1/r1 and s2/r2 with keep holding only s1/r1
				// deletes s2/r2.
				deleteRole(role);
			}
		}
	}

	public void saveLoginTime(String gameId, String opId, String userId, String serverId, String roleId, long time) {
		ContentValues values = new ContentValues();
		values.put("login_time", time);
		// Sets the time directly, so unlike the saveOrUpdate paths it can move it backwards. A
		// role without a row is not created.
		getWritableDatabase().update(TABLE, values, KEY, new String[] { orEmpty(gameId), orEmpty(opId), orEmpty(userId), orEmpty(serverId), orEmpty(roleId) });
	}

	private List<GSDBRole> query(String where, String[] args, String orderBy) {
		List<GSDBRole> roles = new ArrayList<GSDBRole>();
		// Selects all columns, so each getColumnIndexOrThrow below finds its column.
		Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				GSDBRole role = new GSDBRole();
				role.setGameId(c.getString(c.getColumnIndexOrThrow("game_id")));
				role.setOpId(c.getString(c.getColumnIndexOrThrow("op_id")));
				role.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
				role.setServerId(c.getString(c.getColumnIndexOrThrow("server_id")));
				role.setRoleId(c.getString(c.getColumnIndexOrThrow("role_id")));
				role.setRoleName(c.getString(c.getColumnIndexOrThrow("role_name")));
				role.setRoleLevel(c.getInt(c.getColumnIndexOrThrow("role_level")));
				role.setDeviceId(c.getString(c.getColumnIndexOrThrow("device_id")));
				// Flags are stored as 0/1 and read back as true only for 1.
				role.setGuest(c.getInt(c.getColumnIndexOrThrow("guest")) == 1);
				role.setCreated(c.getInt(c.getColumnIndexOrThrow("created")) == 1);
				role.setUploaded(c.getInt(c.getColumnIndexOrThrow("uploaded")) == 1);
				role.setLegal(c.getInt(c.getColumnIndexOrThrow("legal")) == 1);
				role.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
				role.setLoginTime(c.getLong(c.getColumnIndexOrThrow("login_time")));
				roles.add(role);
			}
		} finally {
			// Closed in finally so that an exception while reading does not leak the cursor.
			c.close();
		}
		return roles;
	}

	/**
	 * Builds a full row for inserts. Null text becomes empty so that key columns never hold NULL,
	 * which the =? lookups could not match.
	 */
	private static ContentValues values(GSDBRole role, boolean legal) {
		ContentValues values = new ContentValues();
		values.put("game_id", orEmpty(role.getGameId()));
		values.put("op_id", orEmpty(role.getOpId()));
		values.put("user_id", orEmpty(role.getUserId()));
		values.put("server_id", orEmpty(role.getServerId()));
		values.put("role_id", orEmpty(role.getRoleId()));
		values.put("role_name", orEmpty(role.getRoleName()));
		values.put("role_level", role.getRoleLevel());
		values.put("device_id", orEmpty(role.getDeviceId()));
		values.put("guest", flag(role.isGuest()));
		values.put("created", flag(role.isCreated()));
		values.put("uploaded", flag(role.isUploaded()));
		values.put("legal", flag(legal));
		values.put("update_time", role.getUpdateTime());
		values.put("login_time", role.getLoginTime());
		return values;
	}

	/**
	 * Binds args to consecutive placeholders starting at first. Strings are bound as text; any
	 * other value must be a Number and is bound as a long, so booleans go in through flag.
	 */
	private static void bind(SQLiteStatement statement, int first, Object... args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof String) {
				statement.bindString(first + i, (String) args[i]);
			} else {
				statement.bindLong(first + i, ((Number) args[i]).longValue());
			}
		}
	}

	private static String[] keyArgs(GSDBRole role) {
		return new String[] { orEmpty(role.getGameId()), orEmpty(role.getOpId()), orEmpty(role.getUserId()), orEmpty(role.getServerId()), orEmpty(role.getRoleId()) };
	}

	private static String[] accountArgs(String gameId, String opId, String userId, boolean isGuest) {
		// Guest goes in as the text 1 or 0 to fill the guest=? placeholder of ACCOUNT.
		return new String[] { orEmpty(gameId), orEmpty(opId), orEmpty(userId), String.valueOf(flag(isGuest)) };
	}

	private static String[] concat(String[] args, String last) {
		// Copies the key arguments and adds one more for the update_time<=? of saveUpdated.
		String[] all = new String[args.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = last;
		return all;
	}

	private static int flag(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * Used on every value written or compared, so a lookup with a null ID matches a row stored
	 * with an empty one.
	 */
	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
