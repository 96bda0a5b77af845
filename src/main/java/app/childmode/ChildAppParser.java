/*
 * Reads the children-mode default-app XML into a list of ChildAppEntry for ChildAppOpenManager.
 * The file text is read whole through XmlUtilities.readXmlFile and then walked with an XmlPull
 * parser. START_DOCUMENT creates the list, each item start tag builds an entry from an attribute,
 * and each item end tag appends that entry. A missing or empty file gives null, and a parse or
 * read error gives whatever was collected so far.
 */
package app.childmode;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.crypto.XmlUtilities;

import app.util3.LauncherUtilities;

import log2.Logger;

public class ChildAppParser {
    private static final String TAG = "Launcher.ChildAppFileParser";

    public List<ChildAppEntry> parse(String xmlPath) {
        List<ChildAppEntry> childAppEntries = null;
        StringReader stringReader = null;

        try {
            // Use the given path when the data copy exists, otherwise fall back to the system copy
            String defaultAppXmlPath = xmlPath;
            // The existence check uses this fixed data path, not xmlPath, so xmlPath is read only
            // when this file exists.
            File defaultAppFile = new File("/data/bbkcore/default_apps.xml");
            if (!defaultAppFile.exists()) {
                defaultAppXmlPath = "/system/etc/childrenmode/default_apps.xml";
            }

            StringBuilder stringBuilder =
                    XmlUtilities.readXmlFile(defaultAppXmlPath, null);

            // A null or empty read returns null before any parsing, and reloadChildApps then keeps
            // a null list.
            if (stringBuilder == null || stringBuilder.length() <= 0) {
                return null;
            }

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            factory.setNamespaceAware(true);
            stringReader = new StringReader(stringBuilder.toString());
            pullParser.setInput(stringReader);

            String currentNodeName;
            ChildAppEntry mChildAppEntry = null;
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                currentNodeName = pullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list exists only after START_DOCUMENT, so item end tags add nothing
                        // before then.
                        childAppEntries = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("childrenmode".equals(currentNodeName)) {
                            break;
                        }
                        if ("item".equals(currentNodeName)) {
                            mChildAppEntry = new ChildAppEntry();
                            // Reads the attribute at index 1, the second one, by position rather
                            // than by name, so attribute order in the file matters.
                            String name = pullParser.getAttributeValue(1);
                            mChildAppEntry.setPackageName(name);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An item end tag with no earlier item start tag adds nothing, because
                        // mChildAppEntry is still null.
                        if (childAppEntries != null && "item".equals(currentNodeName)
                                && mChildAppEntry != null) {
                            // Adds one entry for each closing item tag.
                            childAppEntries.add(mChildAppEntry);
                        }
                        break;
                }

                eventType = pullParser.next();
            }
            return childAppEntries;
        } catch (XmlPullParserException e) {
            if (Logger.isLoggable) {
                Logger.errorWithThrowable(TAG, "parser chind app file fail!", e);
            }
        } catch (IOException e) {
            if (Logger.isLoggable) {
                Logger.errorWithThrowable(TAG, "parser chind app file fail!", e);
            }
        } finally {
            // Runs on every exit, including the early null return before any reader was created.
            LauncherUtilities.closeQuietly(stringReader);
        }

        // Reached only after a caught parse or read error: returns the entries added so far, or
        // null if START_DOCUMENT was never handled.
        return childAppEntries;
    }

}
