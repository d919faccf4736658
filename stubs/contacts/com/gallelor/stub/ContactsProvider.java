package com.gallelor.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's address book: the ContactsContract provider (authority
 * "com.android.contacts") of a real device, which Robolectric does not have. It answers the two
 * queries the app makes, Phone.CONTENT_URI (one row a number: _id, display_name, data1, sort_key,
 * contact_id, photo_id, lookup) and Data.CONTENT_URI (name, phone and group rows), from an
 * in-memory table filled from stubs/contacts/contacts.txt. As on a device, a person's raw contact
 * id differs from the aggregate contact id. Read only.
 */
public class ContactsProvider extends ContentProvider {

	public static final String DATA_FILE = "stubs/contacts/contacts.txt";

	private SQLiteDatabase db;

	/** Registers the provider for ContactsContract.AUTHORITY in the running Robolectric sandbox. */
	public static ContactsProvider register() {
		return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " contact_id INTEGER, mimetype TEXT, data1 TEXT, display_name TEXT, sort_key TEXT,"
				+ " photo_id INTEGER, lookup TEXT)");
		try {
			load();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(DATA_FILE), "UTF-8"));
		try {
			String line;
			int contactId = 0;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+", 3);
				contactId++;
				int rawId = 1000 + contactId;
				String name = f[2];
				row(rawId, contactId, StructuredName.CONTENT_ITEM_TYPE, name, name);
				row(rawId, contactId, Phone.CONTENT_ITEM_TYPE, f[0], name);
				if (!f[1].equals("0")) {
					row(rawId, contactId, GroupMembership.CONTENT_ITEM_TYPE, f[1], name);
				}
			}
		} finally {
			in.close();
		}
	}

	private void row(int rawId, int contactId, String mimetype, String data1, String name) {
		ContentValues v = new ContentValues();
		v.put("raw_contact_id", rawId);
		v.put("contact_id", contactId);
		v.put("mimetype", mimetype);
		v.put("data1", data1);
		v.put("display_name", name);
		// a device's sort key for a Chinese name is the name itself; the collation orders it
		v.put("sort_key", name);
		v.put("photo_id", 0);
		v.put("lookup", "lookup" + contactId);
		db.insert("data", null, v);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String where = selection;
		if (uri.equals(Phone.CONTENT_URI)) {
			String phones = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'";
			where = selection == null ? phones : phones + " AND (" + selection + ")";
		} else if (!uri.equals(ContactsContract.Data.CONTENT_URI)) {
			return null;
		}
		// SQLite here has no LOCALIZED collation; the app sorts by pinyin itself
		String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
		return db.query("data", projection, where, selectionArgs, null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the real contacts provider, which returns MIME types
		// for its contact and data URIs.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts nothing and returns null, and update and delete change no rows and return 0,
		// unlike the real provider, which writes raw contacts and data rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
