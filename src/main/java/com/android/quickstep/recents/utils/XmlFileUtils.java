/*
 * Reads a list of package-name strings from XML whose root element is packagenames and whose
 * children are item elements, either from a byte array or from an asset file. Both methods walk
 * the document with an XmlPullParser in the same way; readXmlData lets parse errors propagate,
 * while readXmlDatas catches them and returns the items read so far.
 */
package com.android.quickstep.recents.utils;

import android.content.Context;

import com.android.launcher3.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlFileUtils {
    private static final String TAG = "XmlFileUtils";
    /**
     * 从字节数组读取xml中的包名列表
     */
    public static List<String> readXmlData(byte[] inStream) throws Exception {
        List<String> packageList = new ArrayList<>();
        InputStream inputStream = new ByteArrayInputStream(inStream);
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream,  "utf-8");
            // Moves to the first start tag; anything other than a packagenames root makes require
            // throw, and the exception reaches the caller.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "packagenames");
            // The loop stops at the closing root tag; any child element not named item makes
            // require throw.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "item");
                String packageName=parser.nextText();
                packageList.add(packageName);
                // After nextText the parser is normally already on the item's END_TAG; the check
                // moves it on only when it is not, so the require below holds.
                if (parser.getEventType() != XmlPullParser.END_TAG) {
                    parser.nextTag();
                }
                parser.require(XmlPullParser.END_TAG, null, "item");
            }
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                LogUtils.e(TAG, "close error");
            }
        }
        return packageList;
    }

    public static ArrayList<String> readXmlDatas(Context context, String filename) throws Exception{
        ArrayList<String> list = new ArrayList<>();
        InputStream inputStream=null;
        try {
            try {
                inputStream = context.getAssets().open(filename);
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(inputStream,  "utf-8");
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, "packagenames");
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    parser.require(XmlPullParser.START_TAG, null, "item");
                    list.add(parser.nextText());
                    if (parser.getEventType() != XmlPullParser.END_TAG) {
                        parser.nextTag();
                    }
                    parser.require(XmlPullParser.END_TAG, null, "item");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "close error");
                }
            }
        }
        return list;
    }
}
