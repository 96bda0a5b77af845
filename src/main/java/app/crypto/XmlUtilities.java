/*
 * Reads typed attribute values from an XmlPullParser and loads a whole text file into a
 * StringBuilder. readAttribute chooses its conversion from the runtime type of the default value.
 * readXmlFile returns null for any failure and the joined file text otherwise.
 */
package app.crypto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

import log2.Logger;

public class XmlUtilities {
    // Reads an attribute and converts it to the type of the default value.
    public static <T> T readAttribute(XmlPullParser parser, String namespace, String name, T defaultValue) {
        if (parser == null || name == null) {
            return defaultValue;
        }
        String value = parser.getAttributeValue(namespace, name);
        if (value == null) {
            return defaultValue;
        }
        // The runtime class of defaultValue picks the conversion. With default 0, "12" gives 12
        // and "abc" falls back to 0. A null default returns the raw string.
        if (defaultValue instanceof Integer) {
            try {
                return (T) Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        if (defaultValue instanceof Long) {
            try {
                return (T) Long.valueOf(value);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
        if (defaultValue instanceof Boolean) {
            // Any text other than "true", in any letter case, gives false, not the default.
            return (T) Boolean.valueOf(value);
        }
        // Defaults of other types, such as Float, ignore the attribute and come back unchanged.
        if (!(defaultValue instanceof String) && defaultValue != null) {
            return defaultValue;
        }
        return (T) value;
    }

    /**
     * Returns null for a null name, a missing file or any read error.
     */
    public static StringBuilder readXmlFile(String name, String tag) {
        if (tag == null) {
            tag = "XMLUtilities";
        }
        StringBuilder sb = null;
        InputStream inputStream2 = null;
        BufferedReader reader2 = null;
        if (name == null) {
            return null;
        }
        StringBuilder contents = new StringBuilder();
        File file = new File(name);
        try {
            inputStream2 = new FileInputStream(file);
            reader2 = new BufferedReader(new InputStreamReader(inputStream2, "UTF-8"));
            while (true) {
                String strContent = reader2.readLine();
                if (strContent == null) {
                    break;
                } else {
                    // readLine strips line breaks and none are re-added, so lines are joined
                    // directly. Each line is re-encoded with the platform charset and decoded as
                    // UTF-8.
                    contents.append(EncodingUtils.getString(strContent.getBytes(), "UTF-8"));
                }
            }
            if (Logger.DEBUG) {
                Logger.debug(tag, "Successfully read the xml file:" + name);
            }
            // Assigned only after the whole file is read, so a read that fails partway returns
            // null, not partial text.
            sb = contents;
        } catch (FileNotFoundException e) {
            if (Logger.DEBUG) {
                Logger.warn(tag, "Failed to read the file, because the file is empty");
            }
        } catch (Exception e2) {
            Logger.warn(tag, "Failed to read the file.");
        } finally {
            // Errors while closing are ignored and do not change the result.
            try {
                if (reader2 != null) {
                    reader2.close();
                }
                if (inputStream2 != null) {
                    inputStream2.close();
                }
            } catch (IOException e4) {
            }
        }
        if (Logger.DEBUG) {
            // Logs the full contents, or "null" after a failure.
            Logger.debug(tag, "the xml file value is:" + sb);
        }
        return sb;
    }
}
