package com.evmerel.launcher2.search.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evmerel.launcher2.search.util.SearchConstants;

/**
 * Songs whose title or artist matches the keyword (rows of the media store: title, artist,
 * _data, _id); a row plays the song.
 */
public class MusicAdapter extends FoldableAdapter {

    public MusicAdapter(Context context, Cursor cursor, String keyword) {
        super(context, cursor, keyword);
    }

    @Override
    protected CharSequence getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
    }

    @Override
    protected CharSequence getSummary(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
    }

    @Override
    protected Intent getIntent(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The song is addressed by its id under the audio URI and typed as audio, so audio players
        // take it.
        intent.setDataAndType(ContentUris.withAppendedId(SearchConstants.AUDIO_URI, id), "audio/*");
        // This passes the launcher's read access to that URI on to whichever player opens it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
