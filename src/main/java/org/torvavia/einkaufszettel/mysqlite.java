/*
 * Wraps one SQLite database with three tables: shopping lists, their items (linked by
 * einkaufsliste_id) and admin var/value settings. The constructor creates the tables and, when the
 * stored db_version differs from MY_DB_VERSION, seeds a default list and the admin rows. List
 * operations resolve a list name to its id through getEinkaufszettelIdByName and then act on items
 * by that id. Setting getters and setters go through getAdminValue and setAdminValue, storing
 * booleans as '1' or '0'. Text values lose their quotes in filterIrregularChars before being
 * concatenated into SQL.
 */
package org.torvavia.einkaufszettel;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class mysqlite {
	/**
	 * Opened in the constructor and used by all queries until close.
	 */
	private SQLiteDatabase myDB = null;
	private Context appContext = null;
	private Activity appActivity = null;

	/**
	 * Compared as a string with the admin db_version row; changing it reruns the seeding block in
	 * the constructor on the next start.
	 */
	static final int MY_DB_VERSION = 17;
	static final String MY_DB_NAME = "db_sile_einkaufsliste";
	static final String MY_PACKAGE_NAME = "sile.einkaufsliste";
	static final String MY_DB_TABLE_EINKAUFSLISTE = "einkaufsliste";
	static final String MY_DB_TABLE_EINKAUFSLISTE_POS = "einkaufsliste_pos";
	static final String MY_DB_TABLE_ADMIN = "admin";
	static final String ADMIN_VAR_DB_VERSION = "db_version";
	static final String ADMIN_VAR_LAST_EINKAUFSZETTEL = "last_einkaufszettel";
	static final String ADMIN_VAR_SHOW_PRO_POPUP = "show_pro_popup";
	static final String ADMIN_VAR_SHOW_CONSENTBANNER = "show_consent_banner";
	static final String ADMIN_VAR_SHOW_AD_PERSO = "show_ad_perso";
	static final String ADMIN_VAR_SORT_BY_NAME = "sort_by_name";

	public mysqlite(Activity a) {
		appActivity = a;
		appContext = a.getApplicationContext();

		myDB = appContext.openOrCreateDatabase(MY_DB_NAME,
				Context.MODE_PRIVATE, null);
		// CREATE TABLE IF NOT EXISTS makes these statements harmless on every start, but existing
		// tables are never altered by a version change.
		myDB.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DB_TABLE_ADMIN
				+ " (var TEXT, value TEXT)");
		myDB.execSQL("CREATE TABLE IF NOT EXISTS "
				+ MY_DB_TABLE_EINKAUFSLISTE + " (_id integer primary key"
				+ " autoincrement, name TEXT)");
		myDB.execSQL("CREATE TABLE IF NOT EXISTS "
				+ MY_DB_TABLE_EINKAUFSLISTE_POS
				+ " (_id integer primary key autoincrement,"
				+ " einkaufsliste_id NUMERIC, name TEXT, menge NUMERIC, status NUMERIC)");

		// init db on first start or after a version change
		if (!getDbVersion().equals(String.valueOf(MY_DB_VERSION))) {
			// create "Standard-Einkaufszettel"
			if (getEinkaufszettel() == null) {
				// Reached on first start, where getDbVersion gives '' because no row exists yet,
				// or after MY_DB_VERSION changes. getEinkaufszettel returns null only when the
				// list table is empty, so the default list is not added again.
				String sListName = appContext
						.getString(R.string.standard_einkaufszettel_name);
				myDB.execSQL("INSERT INTO " + MY_DB_TABLE_EINKAUFSLISTE
						+ " (name) VALUES ('" + filterIrregularChars(sListName) + "')");
			}

			// set current DB-version
			myDB.execSQL("DELETE FROM " + MY_DB_TABLE_ADMIN + " WHERE var='"
					+ ADMIN_VAR_DB_VERSION + "'");
			// Delete-then-insert leaves exactly one db_version row. setAdminValue only UPDATEs and
			// would change nothing if the row were missing.
			myDB.execSQL("INSERT INTO " + MY_DB_TABLE_ADMIN
					+ " (var, value) VALUES ('" + ADMIN_VAR_DB_VERSION
					+ "', '" + String.valueOf(MY_DB_VERSION) + "')");

			// create admin-entry for last selected Einkaufszettel
			if (getLastSelectedEinkaufszettel().equals("")) {
				// create admin-entry
				myDB.execSQL("DELETE FROM " + MY_DB_TABLE_ADMIN + " WHERE var='"
						+ ADMIN_VAR_LAST_EINKAUFSZETTEL + "'");
				// The row must exist because setLastSelectedEinkaufszettel only updates. A
				// non-empty stored value skips this block and keeps the last choice.
				myDB.execSQL("INSERT INTO " + MY_DB_TABLE_ADMIN
						+ " (var, value) VALUES ('"
						+ ADMIN_VAR_LAST_EINKAUFSZETTEL + "', '')");
			}

			// create android_metadata-entry (workaround)
			myDB.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'en_US')");
			myDB.execSQL("DELETE FROM android_metadata WHERE locale='en_US'");
			myDB.execSQL("INSERT INTO android_metadata VALUES ('en_US')");

			// create show-pro-popup-entry
			myDB.execSQL("DELETE FROM " + MY_DB_TABLE_ADMIN + " WHERE var='"
					+ ADMIN_VAR_SHOW_PRO_POPUP + "'");
			// Unlike the last-list row, these flag rows are reset to '1' on every version change,
			// dropping earlier user choices.
			myDB.execSQL("INSERT INTO " + MY_DB_TABLE_ADMIN
					+ " (var, value) VALUES ('" + ADMIN_VAR_SHOW_PRO_POPUP
					+ "', '1')");

			// create show-consentbanner-entry
			myDB.execSQL("DELETE FROM " + MY_DB_TABLE_ADMIN + " WHERE var='"
					+ ADMIN_VAR_SHOW_CONSENTBANNER + "'");
			myDB.execSQL("INSERT INTO " + MY_DB_TABLE_ADMIN
					+ " (var, value) VALUES ('" + ADMIN_VAR_SHOW_CONSENTBANNER
					+ "', '1')");

			// create show-ad-perso-entry
			myDB.execSQL("DELETE FROM " + MY_DB_TABLE_ADMIN + " WHERE var='"
					+ ADMIN_VAR_SHOW_AD_PERSO + "'");
			myDB.execSQL("INSERT INTO " + MY_DB_TABLE_ADMIN
					+ " (var, value) VALUES ('" + ADMIN_VAR_SHOW_AD_PERSO
					+ "', '1')");

			// create sort-by-name-entry
			myDB.execSQL("DELETE FROM " + MY_DB_TABLE_ADMIN + " WHERE var='"
					+ ADMIN_VAR_SORT_BY_NAME + "'");
			myDB.execSQL("INSERT INTO " + MY_DB_TABLE_ADMIN
					+ " (var, value) VALUES ('" + ADMIN_VAR_SORT_BY_NAME
					+ "', '1')");
		}
	}

	/**
	 * getEinkaufszettelPos reads status 0 as open and any other value as done.
	 */
	public void setEinkaufszettelPosStatus(int iPosID, int iStatus) {
		String q = "UPDATE " + MY_DB_TABLE_EINKAUFSLISTE_POS + " SET status='"
				+ String.valueOf(iStatus) + "' WHERE _id='"
				+ String.valueOf(iPosID) + "'";
		this.execSQL(q);
	}

	/**
	 * The name loses its quotes before storage, e.g. "Kid's Saft" is stored as "Kids Saft".
	 */
	public void editEinkaufszettelPos(int iID, String sName, int iMenge) {
		String q = "UPDATE " + MY_DB_TABLE_EINKAUFSLISTE_POS + " SET name='"
				+ filterIrregularChars(sName) + "',menge='"
				+ String.valueOf(iMenge) + "' WHERE _id='" + String.valueOf(iID)
				+ "'";
		this.execSQL(q);
	}

	public void deleteEinkaufszettelPos(int iID) {
		String q = "DELETE FROM " + MY_DB_TABLE_EINKAUFSLISTE_POS
				+ " WHERE _id='" + String.valueOf(iID) + "'";
		this.execSQL(q);
	}

	/**
	 * Removes all items of the list with this id but keeps the list row itself.
	 */
	public void clearEinkaufszettel(int iID) {
		String q = "DELETE FROM " + MY_DB_TABLE_EINKAUFSLISTE_POS
				+ " WHERE einkaufsliste_id='" + String.valueOf(iID) + "'";
		this.execSQL(q);
	}

	public void entstreichenEinkaufszettel(int iID) {
		String q = "UPDATE " + MY_DB_TABLE_EINKAUFSLISTE_POS
				+ " SET status=0 WHERE einkaufsliste_id='" + String.valueOf(iID)
				+ "'";
		this.execSQL(q);
	}

	/**
	 * An unknown list name yields id -1, so the result is an empty list, never null.
	 */
	public ArrayList<myArtikel> getEinkaufszettelPos(String sEinkaufszettel,
			boolean sortByName) {
		int iID = getEinkaufszettelIdByName(sEinkaufszettel);

		ArrayList<myArtikel> list = null;

		if (iID > 0) {
			String q = "SELECT _id,menge,name,status FROM "
					+ MY_DB_TABLE_EINKAUFSLISTE_POS + " WHERE"
					+ " einkaufsliste_id='" + String.valueOf(iID)
					+ "' ORDER BY status ASC";
			// Open items (status 0) come first, then done ones; within each group they are ordered
			// by case-insensitive name or by insertion id.
			if (sortByName) {
				q += ", lower(name) ASC";
			} else {
				q += ", _id ASC";
			}

			Cursor c = querySQL(q);
			if (c.moveToFirst()) {
				list = new ArrayList<myArtikel>();
				do {
					// The SELECT column order is _id, menge, name, status, hence indexes 0, 2, 1,
					// 3 for the constructor's id, name, menge, status.
					list.add(new myArtikel(c.getInt(0), c.getString(2), c
							.getInt(1), (c.getInt(3) == 0 ? false : true)));
				} while (c.moveToNext());
				c.close();
			} else {
				c.close();
				list = new ArrayList<myArtikel>();
			}
		} else {
			list = new ArrayList<myArtikel>();
		}

		return list;
	}

	/**
	 * Returns names sorted case-insensitively, or null rather than an empty array when no list
	 * exists; the constructor relies on that null.
	 */
	public String[] getEinkaufszettel() {
		String q = "SELECT name FROM " + MY_DB_TABLE_EINKAUFSLISTE
				+ " ORDER BY lower(name) ASC";

		Cursor c = querySQL(q);
		if (c.moveToFirst()) {
			int iCount = c.getCount();
			String[] s = new String[iCount];
			int iCurElement = 0;
			do {
				s[iCurElement] = c.getString(0);
				iCurElement++;
			} while (c.moveToNext());
			c.close();
			return s;
		} else {
			c.close();
			return null;
		}
	}

	/**
	 * Returns false when the name is empty after quote removal or already exists, e.g. "'" becomes
	 * "" and is rejected.
	 */
	public boolean createEinkaufszettel(String sName) {
		boolean bRes = false;

		String s = filterIrregularChars(sName);

		if (!s.equals("")) {
			if (this.getEinkaufszettelIdByName(s) < 0) {
				s = "INSERT INTO " + MY_DB_TABLE_EINKAUFSLISTE
						+ " (name) VALUES ('" + s + "')";
				this.execSQL(s);
				bRes = true;
			}
		}
		return bRes;
	}

	/**
	 * Returns true whenever the filtered new name is non-empty, even if no row named sNameOld
	 * matched the UPDATE.
	 */
	public boolean renameEinkaufszettel(String sNameOld, String sNameNew) {
		boolean bRes = false;

		String s = filterIrregularChars(sNameNew);
		if (!s.equals("")) {
			s = "UPDATE " + MY_DB_TABLE_EINKAUFSLISTE + " SET name='" + s
					+ "' WHERE name='" + filterIrregularChars(sNameOld) + "'";
			this.execSQL(s);
			bRes = true;
		}
		return bRes;
	}

	/**
	 * Items are deleted before the list row so none are left pointing at a removed id.
	 */
	public boolean deleteEinkaufszettel(String sName) {
		boolean bRes = false;

		int iID = getEinkaufszettelIdByName(sName);
		if (iID > 0) {
			this.execSQL("DELETE FROM " + MY_DB_TABLE_EINKAUFSLISTE_POS
					+ " WHERE einkaufsliste_id='" + String.valueOf(iID) + "'");
			this.execSQL("DELETE FROM " + MY_DB_TABLE_EINKAUFSLISTE
					+ " WHERE _id='" + String.valueOf(iID) + "'");

			bRes = true;
		} else
			bRes = false;

		return bRes;
	}

	/**
	 * Returns the first matching _id or -1. Callers test for > 0 or < 0, which works because
	 * autoincrement ids start at 1.
	 */
	public int getEinkaufszettelIdByName(String sName) {
		String s = "SELECT _id FROM " + MY_DB_TABLE_EINKAUFSLISTE
				+ " WHERE name='" + filterIrregularChars(sName) + "'";

		Cursor c = querySQL(s);
		int iID;
		if (c.moveToFirst()) {
			iID = c.getInt(0);
			c.close();
		} else {
			c.close();
			iID = -1;
		}

		return iID;
	}

	public int getCountEinkaufszettelByName(String sName) {
		String s = "SELECT COUNT(*) AS c FROM " + MY_DB_TABLE_EINKAUFSLISTE
				+ " WHERE name='" + filterIrregularChars(sName) + "'";

		Cursor c = querySQL(s);
		int iCount;
		if (c.moveToFirst()) {
			iCount = c.getInt(0);
			c.close();
		} else {
			c.close();
			iCount = -1;
		}

		return iCount;
	}

	/**
	 * New items start with status 0 (open). Returns false without inserting when the list name is
	 * unknown.
	 */
	public boolean addEinkaufszettelPos(String sEinkaufszettel,
			String sPosName, int iPosMenge) {
		boolean bRes = false;

		int iID = this.getEinkaufszettelIdByName(sEinkaufszettel);
		if (iID > 0) {
			String s = "INSERT INTO " + MY_DB_TABLE_EINKAUFSLISTE_POS
					+ " (einkaufsliste_id, name, menge, status) VALUES ('"
					+ String.valueOf(iID) + "','"
					+ filterIrregularChars(sPosName) + "','"
					+ String.valueOf(iPosMenge) + "','0')";
			this.execSQL(s);
			bRes = true;
		}

		return bRes;
	}

	private String getDbVersion() {
		return getAdminValue(ADMIN_VAR_DB_VERSION);
	}

	public String getLastSelectedEinkaufszettel() {
		return getAdminValue(ADMIN_VAR_LAST_EINKAUFSZETTEL);
	}

	public void setLastSelectedEinkaufszettel(String sEinkaufszettel) {
		this.setAdminValue(ADMIN_VAR_LAST_EINKAUFSZETTEL, sEinkaufszettel);
	}

	/**
	 * Any stored value other than "1", including "" for a missing row, reads as false.
	 */
	public boolean getShowProPopup() {
		return (this.getAdminValue(ADMIN_VAR_SHOW_PRO_POPUP).equals("1") ? true
				: false);
	}

	public void setShowProPopup(boolean b) {
		if (b)
			this.setAdminValue(ADMIN_VAR_SHOW_PRO_POPUP, "1");
		else
			this.setAdminValue(ADMIN_VAR_SHOW_PRO_POPUP, "0");
	}

	public void setSortByName(boolean b) {
		if (b)
			this.setAdminValue(ADMIN_VAR_SORT_BY_NAME, "1");
		else
			this.setAdminValue(ADMIN_VAR_SORT_BY_NAME, "0");
	}

	public boolean getSortByName() {
		return (this.getAdminValue(ADMIN_VAR_SORT_BY_NAME).equals("1") ? true
				: false);
	}

	public void setShowConsentBanner(boolean b) {
		if (b)
			this.setAdminValue(ADMIN_VAR_SHOW_CONSENTBANNER, "1");
		else
			this.setAdminValue(ADMIN_VAR_SHOW_CONSENTBANNER, "0");
	}

	public boolean getShowConsentBanner() {
		return (this.getAdminValue(ADMIN_VAR_SHOW_CONSENTBANNER).equals("1") ? true
				: false);
	}

	public void setShowAdPerso(boolean b) {
		if (b)
			this.setAdminValue(ADMIN_VAR_SHOW_AD_PERSO, "1");
		else
			this.setAdminValue(ADMIN_VAR_SHOW_AD_PERSO, "0");
	}

	public boolean getShowAdPerso() {
		return (this.getAdminValue(ADMIN_VAR_SHOW_AD_PERSO).equals("1") ? true
				: false);
	}

	/**
	 * Only updates an existing var row and never inserts, so the constructor must have created it.
	 * sField goes into the SQL unfiltered, while sValue loses its quotes.
	 */
	public void setAdminValue(String sField, String sValue) {
		String q = "UPDATE " + MY_DB_TABLE_ADMIN + " SET value='"
				+ filterIrregularChars(sValue) + "' WHERE var='" + sField + "'";
		this.execSQL(q);
	}

	/**
	 * Returns the first value for sField, or "" when no row exists or the query throws; the error
	 * is only logged.
	 */
	public String getAdminValue(String sField) {
		String sRes = "";

		String sQuery = "SELECT value FROM " + MY_DB_TABLE_ADMIN
				+ " WHERE var='" + sField + "' LIMIT 1";

		try {
			Cursor myreader = this.querySQL(sQuery);
			if (myreader.moveToFirst()) {
				sRes = myreader.getString(0);
			}
			myreader.close();
		} catch (Exception e) {
			mydebugger.printMsg("could not get admin-value (" + sField + ")");
		}

		return sRes;
	}

	public void execSQL(String query) {
		myDB.execSQL(query);
	}

	public Cursor querySQL(String sTable, String[] sFields, String sWhere,
			String sGroupBy, String sOrderBy, String sLimit) {
		return myDB.query(sTable, sFields, sWhere, null, sGroupBy, null,
				sOrderBy, sLimit);
	}

	public Cursor querySQL(String sQuery) {
		return myDB.rawQuery(sQuery, null);
	}

	/**
	 * Exceptions from closing are ignored; queries on this object fail after the database is
	 * closed.
	 */
	public void close() {
		try {
			myDB.close();
		} catch (Exception e) {
		}
	}

	// strip quotes so values can be embedded in SQL strings
	public String filterIrregularChars(String str) {
		// Null becomes "", which createEinkaufszettel and renameEinkaufszettel then treat as an
		// empty name.
		if (str == null)
			return "";
		else {
			// Quotes are removed, not escaped, e.g. 6" Pizza's becomes 6 Pizzas.
			str = str.replace("'", "");
			str = str.replace("\"", "");
		}
		return str;
	}

	/**
	 * A non-static inner class, so instances need a mysqlite instance, as in getEinkaufszettelPos;
	 * each holds one item row.
	 */
	public class myArtikel {
		private String sName;
		private int iMenge;
		private boolean bStatus;
		private int iID;

		public myArtikel(int iID, String sName, int iMenge, boolean bStatus) {
			this.iID = iID;
			this.sName = sName;
			this.iMenge = iMenge;
			this.bStatus = bStatus;
		}

		public int getID() {
			return iID;
		}

		public String getName() {
			return sName;
		}

		public int getMenge() {
			return iMenge;
		}

		public boolean isErledigt() {
			return bStatus;
		}
	}
}
