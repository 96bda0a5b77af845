/*
 * Builds an XML tree of launcher settings entries and writes it to a file in a per-user search
 * directory. Each entry is a "node" element with an English label taken from a literal or a string
 * resource, three Chinese-locale labels from string resources, and sometimes an "action"
 * attribute. Nesting shows the hierarchy: the root is the home screen settings entry, most entries
 * are its children, and a few sit one or two levels deeper. Feature checks decide which optional
 * entries appear. The single static method first makes sure the directory and file exist and runs
 * chmod 777 on them through a shell, then builds the DOM and serializes it with indentation.
 */
package launcher.search;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import compat.reflection.UserUtils;

import app.util3.LauncherUtilities;

import log2.Logger;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no state, so each call rebuilds the whole file from the feature flags and resource strings
 * current at that moment.
 */
public class SearchFileCreator {
    /**
     * Any exception is logged under the "SearchNodeFile" tag and not rethrown, so callers get no
     * signal that the file was not written.
     */
    public static void createSearchFile() {
        // Used only for the elapsed-time log after a successful write.
        long startTime = System.currentTimeMillis();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Declared outside the try so the finally block can reach it. It is still null when an
        // exception happens before the stream is opened, and it is passed to closeQuietly in that
        // state.
        FileOutputStream fos = null;
        try {
            Runtime mRuntime = Runtime.getRuntime();
            // The owner user writes to the main search directory, other users to the sub directory
            File dir = new File(UserUtils.isOwnerUser() ? "/data/bbkcore/search/" : "/data/bbkcore/search/sub/");
            // mkdir creates only the last path element, so the non-owner sub directory is created
            // only if its parent already exists. Its boolean result is ignored. The chmod process
            // is started with exec and is not waited for.
            if (!dir.exists()) {
                Logger.debug("SearchNodeFile", "/data/bbkcore/search/ or /data/bbkcore/search/sub  not exist.");
                String[] chmodDir = {"sh", "-c", "chmod 777 " + dir.getAbsolutePath()};
                dir.mkdir();
                mRuntime.exec(chmodDir);
            }
            // Uses the same owner test as the directory choice, so the file always lands inside
            // the directory handled above.
            File xmlFile = new File(UserUtils.isOwnerUser() ? "/data/bbkcore/search/com.evmerel.launcher2.xml" : "/data/bbkcore/search/sub/com.evmerel.launcher2.xml");
            if (!xmlFile.exists()) {
                xmlFile.createNewFile();
            }
            // The chmod runs on every call, not only when the file was just created, so an
            // existing file also gets mode 777.
            mRuntime.exec(new String[]{"sh", "-c", "chmod 777 " + (UserUtils.isOwnerUser() ? "/data/bbkcore/search/com.evmerel.launcher2.xml" : "/data/bbkcore/search/sub/com.evmerel.launcher2.xml")});
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            // The root entry opens the launcher settings activity through its action attribute.
            // The entries appended under it below become searchable sub-items of that screen.
            Element root = doc.createElement("node");
            root.setAttribute("action", "com.evmerel.launcher2.action.LAUNCHER_SETTINGS_ACTIVITY");
            root.setAttribute("en-rUS", "Home screen settings");
            root.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_home_screen_lucenter));
            root.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_home_screen_lucenter_hk));
            root.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_home_screen_lucenter_tw));
            doc.appendChild(root);
            LauncherEnvironmentManager mLauncherEnvironmentManager = LauncherEnvironmentManager.getInstance();
            // The dynamic icon entry is added only when isFirstRom12Project returns false. The
            // wallpaper entry is nested inside it, so it needs both checks. For example, with the
            // first check false and wallpaper support true, the result is root > Dynamic icon >
            // wallpaper entry. With the first check true, neither entry is written, whatever the
            // support flag says.
            if (!LauncherUtilities.isFirstRom12Project()) {
                Element is_dynamic_icon_change_with_theme = doc.createElement("node");
                is_dynamic_icon_change_with_theme.setAttribute("en-rUS", "Dynamic icon");
                is_dynamic_icon_change_with_theme.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_dynamic_icon_desktop_style_styleId_0_only));
                is_dynamic_icon_change_with_theme.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_dynamic_icon_desktop_style_styleId_0_only_hk));
                is_dynamic_icon_change_with_theme.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_dynamic_icon_desktop_style_styleId_0_only_tw));
                root.appendChild(is_dynamic_icon_change_with_theme);
                if (mLauncherEnvironmentManager.getFeatureConfig().isIconChangeWithWallpaperSupported()) {
                    Element dynamic_icon_change_with_wallpaer = doc.createElement("node");
                    dynamic_icon_change_with_wallpaer.setAttribute("en-rUS", "Home screen icons change with the wallpaper");
                    dynamic_icon_change_with_wallpaer.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_dynamic_icon));
                    dynamic_icon_change_with_wallpaer.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_dynamic_icon_hk));
                    dynamic_icon_change_with_wallpaer.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_dynamic_icon_tw));
                    is_dynamic_icon_change_with_theme.appendChild(dynamic_icon_change_with_wallpaer);
                }
            }
            // Added to the root unconditionally. Document order follows the order of the
            // appendChild calls, so this entry always comes after the optional dynamic icon entry.
            Element desktop_icon_dynamic_effect = doc.createElement("node");
            desktop_icon_dynamic_effect.setAttribute("en-rUS", "Dynamic sliding effects");
            desktop_icon_dynamic_effect.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_screen_slide_effect));
            desktop_icon_dynamic_effect.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_screen_slide_effect_hk));
            desktop_icon_dynamic_effect.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_screen_slide_effect_tw));
            root.appendChild(desktop_icon_dynamic_effect);
            Element desktop_wallpaper_refresh_icon = doc.createElement("node");
            desktop_wallpaper_refresh_icon.setAttribute("en-rUS", "Change home screen wallpaper based on theme");
            desktop_wallpaper_refresh_icon.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_wallpaper_refresh_icon));
            desktop_wallpaper_refresh_icon.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_wallpaper_refresh_icon_hk));
            desktop_wallpaper_refresh_icon.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_wallpaper_refresh_icon_tw));
            root.appendChild(desktop_wallpaper_refresh_icon);
            // The style entry has no action of its own. Its two children below carry the same
            // LAUNCHER_STYLE_ACTIVITY action and differ only in their labels.
            Element desktop_style = doc.createElement("node");
            desktop_style.setAttribute("en-rUS", "Home screen style");
            desktop_style.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_style));
            desktop_style.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_style_hk));
            desktop_style.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_style_tw));
            root.appendChild(desktop_style);
            // Appended to desktop_style, not root, so it is a grandchild of the root element.
            Element desktop_engineering_style = doc.createElement("node");
            desktop_engineering_style.setAttribute("action", "com.evmerel.launcher2.action.LAUNCHER_STYLE_ACTIVITY");
            desktop_engineering_style.setAttribute("en-rUS", "Drawer style");
            desktop_engineering_style.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_in_style));
            desktop_engineering_style.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_in_style_hk));
            desktop_engineering_style.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_in_style_tw));
            desktop_style.appendChild(desktop_engineering_style);
            Element desktop_standard_style = doc.createElement("node");
            desktop_standard_style.setAttribute("action", "com.evmerel.launcher2.action.LAUNCHER_STYLE_ACTIVITY");
            desktop_standard_style.setAttribute("en-rUS", "Standard style");
            desktop_standard_style.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_out_style));
            desktop_standard_style.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_out_style_hk));
            desktop_standard_style.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_theme_out_style_tw));
            desktop_style.appendChild(desktop_standard_style);
            // When the feature is supported, the layout entry is placed after the style entry and
            // before the other settings entry. Otherwise that position holds nothing.
            if (mLauncherEnvironmentManager.getFeatureConfig().isDesktopLayoutSupported()) {
                Element desktop_layout = doc.createElement("node");
                desktop_layout.setAttribute("en-rUS", "Home screen layouts");
                desktop_layout.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_desktop_layout));
                desktop_layout.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_desktop_layout_hk));
                desktop_layout.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_desktop_layout_tw));
                root.appendChild(desktop_layout);
            }
            // Here, and for auto_pop and auto_packaging, the English label comes from a string
            // resource instead of a literal. Its text therefore depends on the resources loaded at
            // call time.
            Element other_setting = doc.createElement("node");
            other_setting.setAttribute("en-rUS", LauncherApplication.getInstance().getResources().getString(R.string.search_others));
            other_setting.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_other_setting));
            other_setting.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_other_setting_hk));
            other_setting.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_other_setting_tw));
            root.appendChild(other_setting);
            // lock_drop, auto_align, auto_pop and auto_packaging are siblings of other_setting
            // directly under the root, not children of it.
            Element lock_drop = doc.createElement("node");
            lock_drop.setAttribute("en-rUS", "lock drag");
            lock_drop.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_desktop_icons_lock_on_desktop_new));
            lock_drop.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_desktop_icons_lock_on_desktop_new_hk));
            lock_drop.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_desktop_icons_lock_on_desktop_new_tw));
            root.appendChild(lock_drop);
            Element auto_align = doc.createElement("node");
            auto_align.setAttribute("en-rUS", "auto align");
            auto_align.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_desktop_icons_automatic_align));
            auto_align.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_desktop_icons_automatic_align_hk));
            auto_align.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_desktop_icons_automatic_align_tw));
            root.appendChild(auto_align);
            Element auto_pop = doc.createElement("node");
            auto_pop.setAttribute("en-rUS", LauncherApplication.getInstance().getResources().getString(R.string.auto_pop_init));
            auto_pop.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_application_new_at_once));
            auto_pop.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_application_new_at_once_hk));
            auto_pop.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_application_new_at_once_tw));
            root.appendChild(auto_pop);
            Element auto_packaging = doc.createElement("node");
            auto_packaging.setAttribute("en-rUS", LauncherApplication.getInstance().getResources().getString(R.string.auto_packaging_init));
            auto_packaging.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_application_packaging_installed));
            auto_packaging.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_application_packaging_installed_hk));
            auto_packaging.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_application_packaging_installed_tw));
            root.appendChild(auto_packaging);
            // Appended to auto_packaging instead of root, so this action-bearing entry sits one
            // level below the auto packaging entry in the written tree.
            Element others_setting_activity = doc.createElement("node");
            others_setting_activity.setAttribute("action", "com.evmerel.launcher2.action.LAUNCHER_OTHER_SETTINGS_ACTIVITY");
            others_setting_activity.setAttribute("en-rUS", "Smart Launcher");
            others_setting_activity.setAttribute("zh-rCN", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_other_setting_theme));
            others_setting_activity.setAttribute("zh-rHK", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_other_setting_theme_hk));
            others_setting_activity.setAttribute("zh-rTW", LauncherApplication.getInstance().getResources().getString(R.string.search_settings_other_setting_theme_tw));
            auto_packaging.appendChild(others_setting_activity);
            // A Transformer made without a stylesheet is an identity transform, so the DOM is
            // written out as built.
            Transformer it = TransformerFactory.newInstance().newTransformer();
            it.setOutputProperty("doctype-public", "");
            // This processor-specific key sets a four-space indent. It takes effect only together
            // with "indent" set to "yes" on the next line.
            it.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            it.setOutputProperty("indent", "yes");
            // The stream is opened only after the tree is complete. Opening it truncates the file,
            // so a failure while building the tree leaves the previous file content in place.
            fos = new FileOutputStream(xmlFile);
            // Serialization writes through the stream opened above, and the finally block closes
            // that stream after transform returns or fails.
            it.transform(new DOMSource(doc), new StreamResult(fos));
            // The elapsed time is in milliseconds and covers directory setup, DOM building and
            // writing. It is logged only when every step succeeded.
            Logger.info2("SearchNodeFile", "Create search file take time : " + (System.currentTimeMillis() - startTime));
        } catch (Exception ex) {
            // One handler covers parser configuration, file creation, exec, resource lookup and
            // transform failures, so none of them reach the caller.
            Logger.error("SearchNodeFile", "CreateSearchFile ex = ", ex);
        } finally {
            // Runs on both the success and the failure path, and receives null when the stream was
            // never opened.
            LauncherUtilities.closeQuietly(fos);
        }
    }
}
