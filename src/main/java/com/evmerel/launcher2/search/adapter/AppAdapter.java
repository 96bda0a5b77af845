package com.evmerel.launcher2.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URISyntaxException;

import log2.Logger;

/**
 * The apps and shortcuts of the home screen whose title matches the keyword (rows of
 * AppSearchLoader: title, intent, _id); a row shows the app's icon and title and opens it.
 */
public class AppAdapter extends FoldableAdapter {
    private static final String TAG = "AppAdapter";

    public AppAdapter(Context context, Cursor cursor, String keyword) {
        super(context, cursor, keyword);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // This section uses the platform's icon-and-text row, not the base two-line row, because
        // this class binds its own icon.
        View view = LayoutInflater.from(context).inflate(android.R.layout.activity_list_item, parent, false);
        // The tag lets the list's click listener tell app rows from spacer rows.
        view.setTag(getClass().getSimpleName());
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getTitle(cursor));
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        Drawable drawable = null;
        Intent intent = getIntent(cursor);
        // With no usable intent (null column or an unparsable URI), the icon is cleared rather
        // than left from a recycled row.
        if (intent != null) {
            try {
                drawable = context.getPackageManager().getActivityIcon(intent);
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's activity no longer resolves, the row shows the platform's default
                // activity icon.
                drawable = context.getPackageManager().getDefaultActivityIcon();
            }
        }
        icon.setImageDrawable(drawable);
    }

    @Override
    protected CharSequence getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("title"));
    }

    @Override
    protected CharSequence getSummary(Cursor cursor) {
        return null;
    }

    @Override
    protected Intent getIntent(Cursor cursor) {
        String uri = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
        if (uri == null) {
            return null;
        }
        try {
            return Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            // A stored URI that fails to parse is logged, and a tap on its row opens nothing.
            Logger.error(TAG, "bad intent " + uri, e);
            return null;
        }
    }
}
