package com.jaldera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The device's contacts for the tests: answers the ContactsContract URIs the app reads (contacts,
 * data/phones, data/emails) from an in-memory SQLite database; the tests add people with insert.
 */
public class DeviceContacts extends ContentProvider {
    private SQLiteDatabase db;

    /** Adds a person with a phone number and an email address, as the contacts app would. */
    static void add(String name, String phone, String email) {
        android.content.ContentResolver cr = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues person = new ContentValues();
        person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        person.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, phone == null ? 0 : 1);
        String id = cr.insert(ContactsContract.Contacts.CONTENT_URI, person).getLastPathSegment();
        ContentValues data = new ContentValues();
        data.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        if (phone != null) {
            data.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            cr.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, data);
        }
        data.put(ContactsContract.CommonDataKinds.Email.DATA, email);
        cr.insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, data);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER, photo_uri TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        return path.endsWith("/phones") ? "phones" : path.endsWith("/emails") ? "emails" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
