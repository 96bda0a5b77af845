/*
 * A bare view that stands in for a titled folder item. It carries only a title string and a start
 * and end alpha pair for callers that animate it. The TitledView calls for index, selection, size,
 * visibility, color and enabled state are accepted and change nothing.
 */
package com.evmerel.launcher2.ui.originfolder;

import app.launcher.contract.TitledView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evmerel.launcher2.data.info.ItemInfo2;

public class OriginFolderCustomItemIcon extends View implements TitledView {
    /**
     * Both alpha values stay at -1 until a caller sets them.
     */
    public float customEndAlpha = -1.0f;
    public float customStartAlpha = -1.0f;
    public String title = "";

    /**
     * Chains to the two-argument constructor first and then assigns the title. A view built any
     * other way keeps the empty title.
     */
    public OriginFolderCustomItemIcon(String str, Context context) {
        this(context, null);
        this.title = str;
    }

    public OriginFolderCustomItemIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OriginFolderCustomItemIcon(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    @Override
    public void setIndex(int i) {
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void hideTitle() {
    }

    @Override
    public void setSize(int i, int i2) {
    }

    @Override
    public void setVisible(boolean z) {
    }

    @Override
    public void setEnabled2(boolean z) {
    }

    @Override
    public void setTitleSelected(boolean z) {
    }

    public float getCustomEndAlpha ( ) {
        return this.customEndAlpha;
    }

    public float getCustomStartAlpha ( ) {
        return this.customStartAlpha;
    }

    /**
     * Reports no item info, so callers that reach this view through TitledView get null.
     */
    @Override
    public ItemInfo2 getInfo() {
        return null;
    }

    @Override
    public String getTitle ( ) {
        return this.title;
    }

    public void setCustomEndAlpha (float f) {
        this.customEndAlpha = f;
    }

    public void setCustomStartAlpha (float f) {
        this.customStartAlpha = f;
    }

    @Override
    public void setColor(int i) {
    }
}
