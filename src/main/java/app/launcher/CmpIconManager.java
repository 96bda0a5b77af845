/*
 * Keeps fixed tables of specific activity components: grouped by package, in a known list, and as
 * "twin" sets whose members pair with each other, plus display-title resource names for package
 * pairs. The constructor fills all four tables, and getInstance builds the manager once, so the
 * two static maps are filled by the first instance. Activity lookups take entries from
 * LauncherSpecialConstants.deformerActivities, check that PackageManager resolves them for a
 * custom launcher action, and return a LauncherActivityInfo through LauncherAppsCompat or through
 * reflection. A descending counter hands out negative component ids below any id reported through
 * initComponentId.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.android.launcher3.compat.LauncherAppsCompat;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.util3.DeviceUtils2;
import app.util3.LauncherSpecialConstants;
import compat.reflection.LauncherActivityInfoReflection;
import log2.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CmpIconManager {
    private final static String TAG = "Launcher.CmpIconManager";
    public static volatile CmpIconManager instance;
    /**
     * Ids count down from here, so the first call to generateComponentId returns -2001.
     */
    public int nextComponentId = -2000;
    /**
     * Static, and reassigned from the application context on every resolveActivityInfo call.
     */
    public static LauncherAppsCompat launcherApps;

    public ArrayList<String> knownComponents = new ArrayList<>();
    /**
     * Static, shared by every instance; each flattened "package/class" key maps to the full names
     * that pair with it.
     */
    public static HashMap<String, String[]> twinComponents = new HashMap<>();
    /**
     * Keys are two package names joined by "&", and their order matters; values are
     * resource-reference strings.
     */
    public static HashMap<String, String> twinTitles = new HashMap<>();

    public HashMap<String, String[]> packageComponents = new HashMap<>();

    public CmpIconManager() {
        initPackageComponents();
        initKnownComponents();
        initTwinComponents();
        initTwinTitles();

    }

    public static CmpIconManager getInstance() {
        if (instance == null) {
            synchronized (CmpIconManager.class) {
                if (instance == null) {
                    instance = new CmpIconManager();
                }
            }
        }
        return instance;
    }

    public final void initPackageComponents() {
        packageComponents.put("com.android.camera", new String[]{
                "com.android.camera/com.android.camera.CameraActivity", "com.android.camera/com.android.camera.packet.CameraPacketActivity"});
        packageComponents.put("com.vivo.pelsalia", new String[]{
                "com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity"});
        packageComponents.put("com.vivo.upslide", new String[]{
                "com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity"});
        packageComponents.put("com.vivo.vivoconsole", new String[]{
                "com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity"});
    }

    public final void initKnownComponents() {
        knownComponents.add("com.android.camera/com.android.camera.CameraActivity");
        knownComponents.add("com.android.camera/com.android.camera.packet.CameraPacketActivity");
        knownComponents.add("com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity");
        knownComponents.add("com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity");
        knownComponents.add("com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity");
    }

    public boolean isKnownComponent(String componentName) {
        // Exact string match on the flattened "package/class" form; no parsing or normalising is
        // done.
        return knownComponents.contains(componentName);
    }

    public boolean isTwinPair(String componentName1, String componentName2) {
        if (componentName1 == null || componentName2 == null) {
            return false;
        }
        try {
            boolean retVal = false;
            // A name with no entry gives a null array, which Arrays.asList rejects by throwing;
            // the catch below turns that, and any other failure, into false.
            String[] values = twinComponents.get(componentName1);
            List<String> list = Arrays.asList(values);
            if (list != null && list.contains(componentName2)) {
                retVal = true;
                Logger.d(TAG, "find component pair pkg1 = " + componentName1 + " componentName2 = " + componentName2);
            }
            return retVal;
        } catch (Exception e) {
            return false;
        }
    }

    public int generateComponentId() {
        // Decrements before returning, so successive calls give -2001, -2002, and so on, always
        // below the lowest id seen.
        nextComponentId -= 1;
        Logger.d(TAG, "generateComponentId newId =" + nextComponentId);
        return nextComponentId;
    }

    public LauncherActivityInfo resolveActivityInfo(ComponentName componentName, UserHandleCompat user) {
        Context context = LauncherApplication.getInstance();
        launcherApps = LauncherAppsCompat.getInstance(context);
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("vivo.intent.component.LAUNCHER");
        intent.setComponent(componentName);
        // The explicit component limits the query to that one activity; the list only tests that
        // it exists and accepts the action.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 917504);
        Logger.d(TAG, "getComponentInfo " + componentName.toString() + " size:" + activities.size());
        if (activities.size() > 0) {
            ResolveInfo resolveInfo = activities.get(0);
            // The flagged path asks LauncherAppsCompat to resolve the same intent for the user;
            // the other path wraps the resolved ActivityInfo through reflection. Both use the
            // user's handle.
            if (DeviceUtils2.isFeatureFlagK()) {
                return launcherApps.resolveActivity(intent, user.getUserHandle());
            } else {
                return LauncherActivityInfoReflection.newLauncherActivityInfo(context, resolveInfo.activityInfo, user.getUserHandle());
            }
        }
        // Returns null when the activity is missing or does not handle the action.
        return null;
    }

    public LauncherActivityInfo getComponentInfoByPackage(String pkgName, UserHandleCompat user) {
        ComponentName componentName = null;
        // The first matching entry wins; if a package has several entries in deformerActivities,
        // only its first is resolved.
        for (ComponentName cm : LauncherSpecialConstants.deformerActivities) {
            if (cm.getPackageName().equals(pkgName)) {
                componentName = cm;
                break;
            }
        }

        Logger.d(TAG, "getComponentInfo " + pkgName + "; " + componentName);
        if (componentName != null) {
            return resolveActivityInfo(componentName, user);
        } else {
            Logger.d(TAG, "getComponentInfo not found");
            return null;
        }
    }

    public List<LauncherActivityInfo> getAllComponentInfos(UserHandleCompat user) {
        List<LauncherActivityInfo> componentInfoList = new ArrayList<>();
        // Entries that fail to resolve are skipped, so the list can be shorter than
        // deformerActivities, or empty.
        for (ComponentName cm : LauncherSpecialConstants.deformerActivities) {
            LauncherActivityInfo launcherActiviies = resolveActivityInfo(cm, user);
            if (launcherActiviies != null) {
                componentInfoList.add(launcherActiviies);
            }
        }
        return componentInfoList;
    }

    public void initTwinComponents() {
        // Pairs are entered in both directions, so isTwinPair answers the same whichever name
        // comes first. The two camera activities pair with each other, and each of the other three
        // pairs with the remaining two.
        putTwinComponents("com.android.camera/com.android.camera.CameraActivity", new String[] {"com.android.camera/com.android.camera.packet.CameraPacketActivity"});
        putTwinComponents("com.android.camera/com.android.camera.packet.CameraPacketActivity", new String[] {"com.android.camera/com.android.camera.CameraActivity"});
        putTwinComponents("com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity", new String[] {"com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity", "com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity"});
        putTwinComponents("com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity", new String[] {"com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity", "com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity"});
        putTwinComponents("com.vivo.vivoconsole/com.vivo.vivoconsole.MainActivity", new String[] {"com.vivo.pelsalia/com.vivo.pelsalia.MainEmptyActivity", "com.vivo.upslide/com.vivo.interaction.minscreen.activity.InteractionActivity"});
    }

     public final void putTwinComponents(String key, String[] values) {
        // A later put for the same key replaces the earlier array.
        twinComponents.put(key, values);
     }

     public HashMap<String, String[]> getPackageComponents() {
        // Returns the live map, so changes made by callers are seen here.
        return packageComponents;
     }

    public void initTwinTitles() {
        Logger.d(TAG, "initComponentTitle: ");
        // Most pairs are listed in both orders; upslide with vivoconsole gives component_console
        // either way round.
        twinTitles.put("com.vivo.upslide&com.vivo.pelsalia", "@string/component_twins");
        twinTitles.put("com.vivo.pelsalia&com.vivo.upslide", "@string/component_twins");
        twinTitles.put("com.android.camera&com.android.camera", "@string/component_camera");
        twinTitles.put("com.vivo.vivoconsole&com.vivo.pelsalia", "@string/component_twins");
        twinTitles.put("com.vivo.vivoconsole&com.vivo.upslide", "@string/component_console");
        twinTitles.put("com.vivo.pelsalia&com.vivo.vivoconsole", "@string/component_twins");
        twinTitles.put("com.vivo.upslide&com.vivo.vivoconsole", "@string/component_console");
    }

    public String getTwinTitle(String pkg1, String pkg2) {
        // Example: ("com.android.camera", "com.vivo.pelsalia") has no entry, so the default
        // component_twins string comes back; ("com.vivo.vivoconsole", "com.vivo.upslide") gives
        // component_console.
        String value = twinTitles.get(pkg1 + "&" + pkg2);
        return value == null ? "@string/component_twins" : value;
    }

    /**
     * 组件分裂IconInfo初始化componentId
     */
    public void initComponentId(int componentId) {
        Logger.d(TAG, "initComponentId componentId = "+componentId);
        // Keeps the counter at the lowest id seen. After initComponentId(-2005),
        // generateComponentId returns -2006; a higher id such as -1990 leaves the counter
        // unchanged.
        if(componentId < nextComponentId) {
            nextComponentId = componentId;
        }
    }
}
