/*
 * Inflates vector drawables from XML resources into a VectorDrawable subclass whose draw first
 * calls NightModeHelper.disableNightMode on the canvas. SVGSystemDrawable uses create to load the
 * color picker vectors before it recolors their paths.
 */
package com.evmerel.launcher2.settings.commonelements.colorstyle;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.Xml;

import app.nightmode.NightModeHelper;

import log2.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 重写vectorDrawable取消夜间模式
 *
 */
public class CustomVectorDrawable extends VectorDrawable {
    private static final String TAG = CustomVectorDrawable.class.getSimpleName();

    /**
     * Moves the parser to the first start tag, then lets VectorDrawable.inflate read the resource
     * with the same parser and attribute set. Returns null if parsing or reading fails, so callers
     * get null instead of an exception.
     */
    public static CustomVectorDrawable create(Resources resources, int i) {
        try {
            XmlPullParser xml = resources.getXml(i);
            AttributeSet asAttributeSet = Xml.asAttributeSet(xml);
            int next;
            do {
                next = xml.next();
            } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT);
            // This case is only logged, and inflate runs either way.
            if (next != XmlPullParser.START_TAG) {
                Logger.warn(TAG, "create No start tag found");
            }
            CustomVectorDrawable customVectorDrawable = new CustomVectorDrawable();
            customVectorDrawable.inflate(resources, xml, asAttributeSet);
            return customVectorDrawable;
        } catch (XmlPullParserException e) {
            Logger.warnWithThrowable(TAG, "create", e);
            return null;
        } catch (IOException e2) {
            Logger.warnWithThrowable(TAG, "create", e2);
            return null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Called on the canvas before super.draw, on every draw.
        NightModeHelper.disableNightMode(canvas);
        super.draw(canvas);
    }
}
