/*
 * Pairs an inflated View with the CardKey it was built from. It reports exposure changes for that
 * card as an event sent through LiveDataManager, addressed by the key's package name, schema and
 * cmd.
 */
package com.vivo.vipc.consumer.api;

import android.content.ContentValues;
import android.view.View;

import com.vivo.vipc.internal.livedata.LiveDataManager;

import nuwa.CardKey;

public class NuwaView {

    private final View view;
    private final CardKey nuwaTag;

    public NuwaView(View view, CardKey nuwaTag) {
        this.view = view;
        this.nuwaTag = nuwaTag;
    }

    public View getView() {
        return view;
    }

    public void sendExposureStatus(boolean isExposed) {
        ContentValues contentValues = new ContentValues();
        // The payload holds the exposure flag and the card's data under two fixed keys; the view's
        // Context is used to send it.
        contentValues.put("exposure", isExposed);
        contentValues.put("nuwaJsonContent", nuwaTag.getData());
        LiveDataManager.getInstance().sendEvent(view.getContext(), nuwaTag.getPackageName(), nuwaTag.getSchema(), nuwaTag.getCmd(), "___NUWA_VIEW_ON_EXPOSURE", contentValues);
    }
}
