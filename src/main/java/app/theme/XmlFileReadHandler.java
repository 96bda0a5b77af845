/*
 * SAX handler that collects the text content of a fixed set of element names into a map of tag
 * name to raw string. startDocument creates the map, startElement records the current tag and
 * clears the text flag, characters stores or appends text for recognised tags, and endElement
 * clears the tag. Text outside a recognised element is ignored, and so is text after a nested
 * child ends. getConfigValues returns null until a document has started, and afterwards holds the
 * values as plain strings, including any surrounding whitespace.
 */
package app.theme;

import android.text.TextUtils;

import java.util.HashMap;

import log2.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlFileReadHandler extends DefaultHandler {
    /**
     * Each constant doubles as the element name to match and the map key it is stored under.
     */
    private static final String AUTHOR_KEY = "author";
    private static final String BXQ_VERSION_KEY = "bxqversion";
    private static final String FILLETX_KEY = "filletX";
    private static final String FILLETY_KEY = "filletY";
    private static final String FOLDER_COLOR_KEY = "folder_color";
    private static final String FOLDER_ICON_HEIGHT_KEY = "foldericonheight";
    private static final String FOLDER_ICON_SIZE_KEY = "foldericonsize";
    private static final String FOLDER_ICON_WIDTH_KEY = "foldericonwidth";
    private static final String FOLDER_PREVIEW_COLUMN_KEY = "folderpreviewcolumn";
    private static final String FOLDER_PREVIEW_PADDING_KEY = "folderpreviewpadding";
    private static final String FOLDER_PREVIEW_ROW_KEY = "folderpreviewrow";
    private static final String FOLDER_SMALL_COLOR_KEY = "folder_small_color";
    private static final String FOLDER_TITLE_COLOR_KEY = "folder_title_color";
    private static final String GOOGLESCALE_KEY = "googlescale";
    private static final String ICONS_IS_NEED_REDRAW_KEY = "iconsneedredraw";
    private static final String ICONSTYLEPREVIEW_KEY = "iconstylepreview";
    private static final String ICON_ROTATE_KEY = "iconrotate";
    private static final String MODEL_KEY = "model";
    private static final String MONSTER_UI_VERSION_KEY = "monsteruiversion";
    /**
     * Keys are element names and values are the unparsed text; null before startDocument.
     */
    public HashMap<String, String> configValues;
    public String currentTag;
    /**
     * True once the current element has delivered its first text chunk; SAX may split one text
     * node over several characters calls, and later chunks must append rather than replace.
     */
    private boolean textSeenInElement;

    public HashMap<String, String> getConfigValues() {
        return this.configValues;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text delivered before startDocument has no map to go into and is dropped.
        if (this.configValues != null) {
            String value = new String(ch, start, length);
            // containsKey matters for unrecognised tags: the flag is set for them too, but nothing
            // was stored, so there is nothing to prefix.
            if (this.textSeenInElement && this.currentTag != null && this.configValues.containsKey(this.currentTag)) {
                value = this.configValues.get(this.currentTag) + value;
            }
            // Set whether or not the tag is recognised, so every further chunk of this element is
            // treated as a continuation.
            this.textSeenInElement = true;
            if ("width".equals(this.currentTag)) {
                this.configValues.put("width", value);
            } else if ("height".equals(this.currentTag)) {
                this.configValues.put("height", value);
            } else if ("leftoffset".equals(this.currentTag)) {
                this.configValues.put("leftoffset", value);
            } else if ("topoffset".equals(this.currentTag)) {
                this.configValues.put("topoffset", value);
            } else if (FOLDER_ICON_SIZE_KEY.equals(this.currentTag)) {
                this.configValues.put(FOLDER_ICON_SIZE_KEY, value);
            } else if ("favoritereflection".equals(this.currentTag)) {
                if (Logger.sIsLoggable) {
                    Logger.debug("Launcher.XmlFileReadHandler", "favoritereflection is " + value);
                }
                this.configValues.put("favoritereflection", value);
            } else if ("favoritetitlemargintop".equals(this.currentTag)) {
                if (Logger.sIsLoggable) {
                    Logger.debug("Launcher.XmlFileReadHandler", "favoritereflection is " + value);
                }
                this.configValues.put("favoritetitlemargintop", value);
            } else if ("favoritereflectionmargintop".equals(this.currentTag)) {
                if (Logger.sIsLoggable) {
                    Logger.debug("Launcher.XmlFileReadHandler", "favoritereflection is " + value);
                }
                this.configValues.put("favoritereflectionmargintop", value);
            } else if ("version".equals(this.currentTag)) {
                this.configValues.put("version", value);
            } else if (FOLDER_ICON_WIDTH_KEY.equals(this.currentTag)) {
                this.configValues.put(FOLDER_ICON_WIDTH_KEY, value);
            } else if (FOLDER_ICON_HEIGHT_KEY.equals(this.currentTag)) {
                this.configValues.put(FOLDER_ICON_HEIGHT_KEY, value);
            } else if (FOLDER_PREVIEW_COLUMN_KEY.equals(this.currentTag)) {
                this.configValues.put(FOLDER_PREVIEW_COLUMN_KEY, value);
            } else if (FOLDER_PREVIEW_ROW_KEY.equals(this.currentTag)) {
                this.configValues.put(FOLDER_PREVIEW_ROW_KEY, value);
            } else if (FOLDER_PREVIEW_PADDING_KEY.equals(this.currentTag)) {
                this.configValues.put(FOLDER_PREVIEW_PADDING_KEY, value);
            } else if ("colorwheel".equals(this.currentTag)) {
                this.configValues.put("colorwheel", value);
            } else if (FILLETX_KEY.equals(this.currentTag)) {
                this.configValues.put(FILLETX_KEY, value);
            } else if (FILLETY_KEY.equals(this.currentTag)) {
                this.configValues.put(FILLETY_KEY, value);
            } else if ("bubblesize".equals(this.currentTag)) {
                this.configValues.put("bubblesize", value);
            } else if ("maincolor".equals(this.currentTag)) {
                this.configValues.put("maincolor", value);
            } else if ("colorpart".equals(this.currentTag)) {
                this.configValues.put("colorpart", value);
            } else if ("cameracolor".equals(this.currentTag)) {
                this.configValues.put("cameracolor", value);
            } else if (ICON_ROTATE_KEY.equals(this.currentTag)) {
                this.configValues.put(ICON_ROTATE_KEY, value);
            } else if ("title".equals(this.currentTag)) {
                this.configValues.put("title", value);
            } else if (AUTHOR_KEY.equals(this.currentTag)) {
                this.configValues.put(AUTHOR_KEY, value);
            } else if ("version".equals(this.currentTag)) {
                this.configValues.put("version", value);
            } else if (MODEL_KEY.equals(this.currentTag)) {
                this.configValues.put(MODEL_KEY, value);
            } else if ("id".equals(this.currentTag)) {
                this.configValues.put("id", value);
            } else if ("open".equals(this.currentTag)) {
                this.configValues.put("open", value);
            } else if ("shape".equals(this.currentTag)) {
                this.configValues.put("shape", value);
            } else if ("supporticonraduischange".equals(this.currentTag)) {
                this.configValues.put("supporticonraduischange", value);
            } else if (ICONSTYLEPREVIEW_KEY.equals(this.currentTag)) {
                this.configValues.put(ICONSTYLEPREVIEW_KEY, value);
            } else if ("variableiconradiusthemenum".equals(this.currentTag)) {
                this.configValues.put("variableiconradiusthemenum", value);
            } else if ("defaultvariableiconradius".equals(this.currentTag)) {
                this.configValues.put("defaultvariableiconradius", value);
            } else if (ICONS_IS_NEED_REDRAW_KEY.equals(this.currentTag)) {
                this.configValues.put(ICONS_IS_NEED_REDRAW_KEY, value);
            } else if ("smartreplaceiconsupport".equals(this.currentTag)) {
                this.configValues.put("smartreplaceiconsupport", value);
            } else if ("variableiconminradius".equals(this.currentTag)) {
                this.configValues.put("variableiconminradius", value);
            } else if ("variableiconmaxradius".equals(this.currentTag)) {
                this.configValues.put("variableiconmaxradius", value);
            } else if (GOOGLESCALE_KEY.equals(this.currentTag)) {
                this.configValues.put(GOOGLESCALE_KEY, value);
            } else if (MONSTER_UI_VERSION_KEY.equals(this.currentTag)) {
                this.configValues.put(MONSTER_UI_VERSION_KEY, value);
            } else if (BXQ_VERSION_KEY.equals(this.currentTag)) {
                this.configValues.put("bxqversion", value);
            } else if ("originostheme".equals(this.currentTag)) {
                this.configValues.put("originostheme", value);
            } else if (FOLDER_COLOR_KEY.equals(this.currentTag)) {
                this.configValues.put(FOLDER_COLOR_KEY, value);
            } else if (FOLDER_TITLE_COLOR_KEY.equals(this.currentTag)) {
                this.configValues.put(FOLDER_TITLE_COLOR_KEY, value);
            } else if (FOLDER_SMALL_COLOR_KEY.equals(this.currentTag)) {
                this.configValues.put(FOLDER_SMALL_COLOR_KEY, value);
            }
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // With the tag cleared, whitespace between elements and text after a nested child's end
        // tag fall through every branch in characters.
        this.currentTag = null;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startDocument() throws SAXException {
        // A new map per document, so reusing the handler for another file does not carry over old
        // values.
        this.configValues = new HashMap<>();
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Matching uses localName, or the qualified name when the parser is not namespace-aware.
        // Each ICONSIZE element starts a fresh map and drops every value collected before it, so
        // only keys from the last ICONSIZE block and the text after it survive.
        String tag = TextUtils.isEmpty(localName) ? qName : localName;
        if ("ICONSIZE".equals(tag)) {
            this.configValues = new HashMap<>();
        }
        this.currentTag = tag;
        // Cleared so that this element's first chunk overwrites a value left by an earlier element
        // with the same name instead of appending to it.
        this.textSeenInElement = false;
    }
}
