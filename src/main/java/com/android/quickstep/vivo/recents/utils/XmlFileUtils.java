/*
 * Parses a flat XML list, a packagenames root holding text-only item elements, into a list of
 * strings in document order. readXmlDatas reads a named asset and swallows any error, returning
 * whatever was collected before it. readXmlData reads a byte array and lets parse and I/O errors
 * reach the caller. Both use the same pull-parser loop and close their stream in a finally block.
 */
package com.android.quickstep.vivo.recents.utils;

import android.content.Context;

import com.android.launcher3.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlFileUtils {
    private static final String TAG = "XmlFileUtils";

    public static ArrayList<String> readXmlDatas(Context context, String fileName) {
        ArrayList<String> locationData = new ArrayList<>();
        XmlPullParserFactory xmlPullParserFactory;
        XmlPullParser xmlPullParser;
        InputStream is = null;

        try {
            is = context.getAssets().open(fileName);
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            // nextTag skips whitespace but fails on other text, so the first tag must be the
            // packagenames root.
            xmlPullParser.nextTag();
            xmlPullParser.require(XmlPullParser.START_TAG, null, "packagenames");
            // Each START_TAG is one item, and the loop ends when nextTag reaches the root's
            // END_TAG. For "<packagenames><item>a</item><item>b</item></packagenames>" the result
            // is ["a", "b"]; an empty root gives an empty list.
            while (xmlPullParser.nextTag() == XmlPullParser.START_TAG) {
                xmlPullParser.require(XmlPullParser.START_TAG, null, "item");
                // nextText throws if an item holds a child element, which ends the parse.
                locationData.add(xmlPullParser.nextText());
                if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
                    xmlPullParser.nextTag();
                }
                xmlPullParser.require(XmlPullParser.END_TAG, null, "item");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "close error");
            }
        }

        return locationData;
    }

    /**
     * Accepts the same format as readXmlDatas, but throws IOException or XmlPullParserException
     * instead of returning a partial list.
     */
    public static List<String> readXmlData(byte[] dataBytes) throws IOException, XmlPullParserException {
        List<String> locationData = new ArrayList<>();
        XmlPullParserFactory xmlPullParserFactory;
        XmlPullParser xmlPullParser;
        InputStream is = new ByteArrayInputStream(dataBytes);

        try {
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            xmlPullParser.nextTag();
            xmlPullParser.require(XmlPullParser.START_TAG, null, "packagenames");
            while (xmlPullParser.nextTag() == XmlPullParser.START_TAG) {
                xmlPullParser.require(XmlPullParser.START_TAG, null, "item");
                locationData.add(xmlPullParser.nextText());
                if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
                    xmlPullParser.nextTag();
                }
                xmlPullParser.require(XmlPullParser.END_TAG, null, "item");
            }
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                LogUtils.e(TAG, "close error");
            }
        }

        return locationData;
    }
}
