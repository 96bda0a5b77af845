/*
 * Reads an XML file of AppIconAnim elements into a map from package name to frame number string.
 * createParser loads the file text through XmlUtilities and wraps it in a namespace-aware pull
 * parser. parseFrameNums walks the start tags, keeps the pairs that carry both attributes, and
 * returns the shared frameNumMap that getFrameNumMap also exposes. One instance is shared through
 * getInstance.
 */
package iconstyle;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import app.crypto.XmlUtilities;
import log2.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 配置管理类
 * <p>
 */
public class AppIconAnimParser {
    public static AppIconAnimParser instance;
    /**
     * Values are kept as raw attribute text, and nothing here parses them as numbers.
     */
    public HashMap<String, String> frameNumMap = new HashMap<String, String>();
    public String animElementName = "AppIconAnim"; // xml中element的name
    public String packageAttr = "packageName"; // xml中element packageName属性名
    public String frameNumAttr = "frameNum"; // xml中element frameNum属性名

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static AppIconAnimParser getInstance() {
        if (instance == null) {
            synchronized (AppIconAnimParser.class) {
                if (instance == null) {
                    instance = new AppIconAnimParser();
                }
            }
        }
        return instance;
    }

    public HashMap<String, String> getFrameNumMap() {
        return frameNumMap;
    }

    /**
     * Returns null, and logs the case, for a null or empty path, an empty or unreadable file, or a
     * parser setup error.
     */
    public final XmlPullParser createParser(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            Logger.debug("Launcher.AppIconAnimParser", "illegal file path!");
            return null;
        }

        StringBuilder fileString = XmlUtilities.readXmlFile(filePath, "Launcher.AppIconAnimParser");
        if (fileString != null && fileString.length() > 0) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(fileString.toString()));
                return xmlPullParser;
            } catch (XmlPullParserException e) {
                Logger.debugWithThrowable("Launcher.AppIconAnimParser", "create xml parser exception!", e);
            }
        }
        return null;
    }

    public HashMap<String, String> parseFrameNums(String filePath) {
        if (frameNumMap != null) {
            // The map is cleared in place, so a caller still holding the map from an earlier parse
            // sees its entries disappear.
            frameNumMap.clear();
        } else {
            // A failed parse leaves the map null
            frameNumMap = new HashMap<String, String>();
        }

        Logger.debug("Launcher.AppIconAnimParser", "parser. filePath: " + filePath);
        XmlPullParser parser = createParser(filePath);
        if (parser == null) {
            Logger.debug("Launcher.AppIconAnimParser", "parser is null");
            // The map is already cleared by this point, so a missing file leaves it empty rather
            // than holding the previous result.
            return null;
        }

        try {
            // Only start tags are examined, and a later element for the same packageName replaces
            // the earlier value. For example, two AppIconAnim tags for one package with frameNum
            // 12 and then 20 leave 20.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String element = parser.getName();
                if (animElementName.equals(element)) {
                    String packageName = parser.getAttributeValue(null, packageAttr);
                    String frameNum = parser.getAttributeValue(null, frameNumAttr);
                    if (packageName != null && frameNum != null) {
                        frameNumMap.put(packageName, frameNum);
                    }
                }
            }
            return frameNumMap;
        } catch (NumberFormatException | XmlPullParserException | IOException e) {
            // After an exception the field is null, so getFrameNumMap returns null until the next
            // parseFrameNums call builds a new map.
            frameNumMap = null;
            Logger.debugWithThrowable("Launcher.AppIconAnimParser", "parser xml exception!", e);
        }
        return null;
    }

}
