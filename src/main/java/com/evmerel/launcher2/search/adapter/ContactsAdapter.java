package com.evmerel.launcher2.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Contacts matching the keyword (rows of the contacts filter URI: _id, lookup, display_name); a
 * row opens the contact.
 */
public class ContactsAdapter extends FoldableAdapter {

    public ContactsAdapter(Context context, Cursor cursor, String keyword) {
        super(context, cursor, keyword);
    }

    @Override
    protected CharSequence getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
    }

    @Override
    protected CharSequence getSummary(Cursor cursor) {
        return null;
    }

    @Override
    protected Intent getIntent(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
        String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
        // The lookup URI carries both the id and the lookup key, so the contact can still be found
        // if its id changed after the query.
        return new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.getLookupUri(id, lookupKey));
    }
}
