/*
 * Loads a launcher theme configuration XML and a set of PNG swatches, taking each from the first
 * existing path in a fixed order: a VGC-supplied directory, a preload directory named after the
 * ro.vivo.oem.name system property, /oem/etc/launcher, then /system/etc/launcher. parseThemeConfig
 * picks the config file and hands it to parseConfigXml, which walks it with an XmlPullParser. The
 * systemConfig section yields start/end color pairs, and the iconConfig section yields style items
 * whose icons come from getSimpleColorPicture. The two static lists are replaced wholesale on each
 * parseThemeConfig call and read back through the getters.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Xml;

import com.evmerel.launcher2.LauncherApplication;
import com.vivo.vgc.VgcSdkManager;

import app.color.CommonElementsColorModel;
import app.style.WallpaperStyleItem;
import sysutil.SystemPropertiesUtils;
import log2.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CustomThemeFilesUtil {
    /**
     * Start/end gradient pairs from the systemConfig section, in reverse document order; it
     * becomes null if the last parse failed, because the empty result map has no entry for it.
     */
    public static List<CommonElementsColorModel> colorModelList = new LinkedList<>();
    public static List<WallpaperStyleItem> simpleColorList = new ArrayList<>();
    /**
     * Section modes the parser switches between; defaultConfig sets MODE_DEFAULT, but no item is
     * read in that mode.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_SYSTEM = 1;
    public static int MODE_ICON = 2;

    public static List<WallpaperStyleItem> getSimpleColorList() {
        return simpleColorList;
    }

    /**
     * Strips every underscore and appends ".png", so "blue_sky" is looked up as "bluesky.png".
     * Returns null when no candidate exists or BitmapFactory cannot decode the file.
     */
    public static Drawable getSimpleColorPicture(String pictureName) {
        Bitmap bitmap;
        BitmapDrawable iconDrawable = null;
        String pictureFileName = pictureName.replace("_", "") + ".png";
        String vgcDir = "";
        // Without an active VGC the prefix stays empty, so the first candidate is the file name
        // directly under the root directory.
        if (VgcSdkManager.isVgcActivated()) {
            vgcDir = VgcSdkManager.getInstance().getFile("launcher_theme_dir_path", "");
        }
        String vgcPath = vgcDir + "/" + pictureFileName;
        String systemPath = "/system/etc/launcher/" + pictureFileName;
        String oemPath = "/oem/etc/launcher/" + pictureFileName;
        String prelaodTypePaht = "/data/preload/" + ((String) SystemPropertiesUtils.get("ro.vivo.oem.name", "")) + "/" + pictureFileName;
        // Look in the VGC directory first, then the preload, oem and system directories
        File file = new File(vgcPath);
        if (!file.exists()) {
            file = new File(prelaodTypePaht);
            if (!file.exists()) {
                file = new File(oemPath);
                if (!file.exists()) {
                    file = new File(systemPath);
                }
            }
        }
        // After the fallback chain the file may be the system path even if it is missing, so
        // existence is checked again before decoding.
        if (file.exists() && (bitmap = BitmapFactory.decodeFile(file.getAbsolutePath())) != null) {
            iconDrawable = new BitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
        }
        Logger.debug("CustomThemeFilesUtil", "getSimpleColorPicture file.exists() =" + file.exists() + ", drawable =" + iconDrawable + ", file.getAbsolutePath() =" + file.getAbsolutePath());
        return iconDrawable;
    }

    public static List<CommonElementsColorModel> getColorModelList() {
        return colorModelList;
    }

    /**
     * Uses the same four-directory order as getSimpleColorPicture, but for
     * pelsalia_custom_config.xml. If none exists, the system path is passed on, opening it throws
     * inside parseConfigXml, and both static lists end up null.
     */
    public static void parseThemeConfig() {
        Logger.debug("CustomThemeFilesUtil", "parseThemeConfig ");
        String vgcPath = VgcSdkManager.isVgcActivated() ? VgcSdkManager.getInstance().getFile("launcher_theme_dir_path", "") : "";
        String vgcConfigPath = vgcPath + "/pelsalia_custom_config.xml";
        String prelaodTypePaht = "/data/preload/" + ((String) SystemPropertiesUtils.get("ro.vivo.oem.name", "")) + "/pelsalia_custom_config.xml";
        File file = new File(vgcConfigPath);
        if (!file.exists()) {
            file = new File(prelaodTypePaht);
            if (!file.exists()) {
                file = new File("/oem/etc/launcher/pelsalia_custom_config.xml");
                if (!file.exists()) {
                    file = new File("/system/etc/launcher/pelsalia_custom_config.xml");
                }
            }
        }
        Logger.debug("CustomThemeFilesUtil", "parseThemeConfig file.getAbsolutePath() =" + file.getAbsolutePath() + ", prelaodTypePaht =" + prelaodTypePaht + ", vgcPath =" + vgcPath);
        HashMap<String, Object> configMap = parseConfigXml(file);
        // Raw casts on the map values; a failed parse returns a map without these keys, so null is
        // stored.
        colorModelList = (List) configMap.get("colorModelList");
        simpleColorList = (List) configMap.get("simpleColorList");
    }

    /**
     * Returns a map with the keys "colorModelList" and "simpleColorList", or an empty map if
     * anything throws during parsing. Only START_TAG events are examined; a section tag sets the
     * mode that decides how each following item tag is read.
     */
    public static HashMap<String, Object> parseConfigXml(File file) {
        List<CommonElementsColorModel> colorModels = new LinkedList<>();
        List<WallpaperStyleItem> styleItems = new ArrayList<>();
        InputStream inputStream = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            if (file != null) {
                inputStream = new DataInputStream(new FileInputStream(file));
            } else {
                Logger.error("CustomThemeFilesUtil", "parseConfigXml: file is not exit");
            }
            xmlPullParser.setInput(inputStream, "UTF-8");
            int type = xmlPullParser.getEventType();
            // Stays -1 until a section tag is seen, so item tags before any section are skipped.
            int mMode = -1;
            for (; type != XmlPullParser.END_DOCUMENT; type = xmlPullParser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    String tag = xmlPullParser.getName();
                    switch (tag) {
                        case "defaultConfig":
                            mMode = MODE_DEFAULT;
                            break;
                        case "systemConfig":
                            mMode = MODE_SYSTEM;
                            break;
                        case "iconConfig":
                            mMode = MODE_ICON;
                            break;
                        case "item":
                            if (mMode == MODE_SYSTEM) {
                                // Attributes are looked up by this namespace URI, so an item whose
                                // attributes use a different namespace reads as null and is
                                // skipped.
                                String id = xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "id");
                                String color = xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "color");
                                if (color != null) {
                                    // The color attribute must hold exactly two comma-separated
                                    // values, for example "#FF0000,#0000FF" gives start red and
                                    // end blue. One value or three are silently dropped. A value
                                    // Color.parseColor rejects throws, and that abandons the
                                    // entire file through the catch below.
                                    String[] colorStr = color.split(",");
                                    if (colorStr.length == 2) {
                                        int startColor = Color.parseColor(colorStr[0]);
                                        int endColor = Color.parseColor(colorStr[1]);
                                        if (TextUtils.isEmpty(id)) {
                                            id = "";
                                        }
                                        // Items are kept in reverse document order
                                        colorModels.add(0, new CommonElementsColorModel(id, startColor, endColor));
                                    }
                                }
                            } else if (mMode == MODE_ICON) {
                                // An icon item needs both id and color. The id serves as the
                                // picture name and the description, the color text becomes the
                                // title, and attr (possibly null) becomes the summary.
                                WallpaperStyleItem item = new WallpaperStyleItem();
                                String id = xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "id");
                                String color = xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "color");
                                String attr = xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "attr");
                                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(color)) {
                                    item.setIcon(getSimpleColorPicture(id));
                                    item.setTitle(color);
                                    item.setSummary(attr);
                                    item.setDescription(id);
                                    styleItems.add(item);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("CustomThemeFilesUtil", "XML parse error ", e);
            return new HashMap<>();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error("CustomThemeFilesUtil", "inputStream close error ", e);
                }
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("colorModelList", colorModels);
        // Style items were appended in document order; reversing them gives the same reverse
        // document order the color models got from add(0, ...).
        map.put("simpleColorList", reverseList(styleItems));
        return map;
    }

    /**
     * Reverses the argument in place with Collections.reverse, then copies it into a new
     * ArrayList. For [a, b, c], both the caller's list and the returned one become [c, b, a].
     */
    public static List<WallpaperStyleItem> reverseList(List<WallpaperStyleItem> list) {
        List<WallpaperStyleItem> reversedList = new ArrayList<>();
        int size = list.size();
        Collections.reverse(list);
        for (int i = 0; i < size; i++) {
            reversedList.add(list.get(i));
        }
        return reversedList;
    }
}
