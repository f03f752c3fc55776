/*
 * A content provider answering the contacts, phones and emails URIs from three tables in an
 * in-memory SQLite database made in onCreate. The table is chosen by comparing the URI with the
 * phone and email content URIs; every other URI, contacts included, goes to the contacts table.
 * add writes through the application's content resolver: a contact row first, then its phone and
 * email rows keyed by the new contact's id.
 */
package com.jaldera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import org.robolectric.RuntimeEnvironment;

/** The device's contacts in tests: the contacts, phones and emails URIs the app reads, kept in SQLite. */
public class DeviceContacts extends ContentProvider {
    private SQLiteDatabase db;

    /** Adds a person as the contacts app would. */
    static void add(String name, String phone, String email) {
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(Contacts.DISPLAY_NAME, name);
        // A null phone gives has_phone_number 0, and no phone row is written; an email row is
        // always inserted.
        v.put(Contacts.HAS_PHONE_NUMBER, phone == null ? 0 : 1);
        // insert returns the URI with the new row id appended, so its last segment is the contact
        // id.
        String id = cr.insert(Contacts.CONTENT_URI, v).getLastPathSegment();
        v.clear();
        v.put(Phone.CONTACT_ID, id);
        v.put(Phone.NUMBER, phone);
        if (phone != null) cr.insert(Phone.CONTENT_URI, v);
        // Email.DATA and Phone.NUMBER are both the data1 column, so this put replaces the number,
        // while contact_id stays for the email row.
        v.put(Email.DATA, email);
        cr.insert(Email.CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        // create(null) gives an in-memory database, so contacts last only as long as this provider
        // instance; column names match the ContactsContract constants the queries use.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER, photo_uri TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.equals(Phone.CONTENT_URI) ? "phones" : uri.equals(Email.CONTENT_URI) ? "emails" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        return db.query(table(uri), columns, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id from db.insert is -1 when the insert fails, and it is appended all the same.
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
