package com.evmerel.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: runs the activity named by -Dactivity (the home activity by default) as Android starts it,
 * with the manifest's application, after installing a few apps as a device would have them; prints the views it
 * shows and draws its window to target/&lt;activity&gt;.png.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=class] [-Dapplog]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class Start {
    /** Package, main activity and label of the apps a device would have; the activities are the default workspace's. */
    static final String[][] APPS = {
            {"com.android.contacts", "com.android.dialer.TwelveKeyDialer", "Phone"}, // the dialer lives in the contacts app, as the launcher reads it
            {"com.android.mms", "com.android.mms.ui.ConversationList", "Messages"},
            {"com.android.camera", "com.android.camera.CameraActivity", "Camera"},
            {"com.android.browser", "com.android.browser.BrowserActivity", "Browser"},
            {"com.android.settings", "com.android.settings.Settings", "Settings"},
            {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar"},
            {"com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery"},
            {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator"},
            {"com.android.filemanager", "com.android.filemanager.FileManagerActivity", "Files"},
            {"com.android.notes", "com.android.notes.Notes", "Notes"},
            {"com.android.email", "com.android.email.activity.Welcome", "Email"}};

    /** Installs the apps of APPS into the host's package manager, each with a MAIN/LAUNCHER activity. */
    public static void installApps() {
        installApps(APPS);
    }

    /** Installs apps given as package, main activity and label, as APPS gives them. */
    static void installApps(String[]... apps) {
        // Both registries are filled: the package manager answers MAIN/LAUNCHER intent queries,
        // and the launcher-apps service lists activities to home screens, so each app shows
        // whichever way it is read.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        org.robolectric.shadows.ShadowLauncherApps launcherApps =
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.content.pm.LauncherApps.class));
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[2];
            info.applicationInfo.enabled = true;
            pm.installPackage(info);
            ComponentName cn = new ComponentName(app[0], app[1]);
            // The returned ActivityInfo is the one the package manager keeps, so the label,
            // application and exported flag set below are what later queries see.
            ActivityInfo activity = pm.addActivityIfNotPresent(cn);
            activity.nonLocalizedLabel = app[2];
            activity.applicationInfo = info.applicationInfo;
            activity.exported = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // Without this filter a query for MAIN with CATEGORY_LAUNCHER would not find the
            // activity, even though it is registered.
            pm.addIntentFilterForActivity(cn, filter);
            // The entry is for the running user, the same user the launcher-apps listing is read
            // for.
            launcherApps.addActivity(android.os.Process.myUserHandle(), launcherActivity(activity));
        }
    }

    /** Lets the program's background loading finish and its results reach the main thread, as on a device. */
    static void settle() throws InterruptedException {
        // 60 rounds, each advancing the main looper's clock by 100 ms and sleeping 50 ms of real
        // time: 6 s of looper time and about 3 s of wall time. The sleep lets the program's own
        // threads run and post their results.
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The launcher-apps entry of an activity, as the platform lists it to home screens. */
    static android.content.pm.LauncherActivityInfo launcherActivity(ActivityInfo activity) {
        // Made by reflection in two steps: the internal record first (with no incremental-install
        // state), then the public entry wrapping it with the application as its context.
        Object internal = org.robolectric.util.ReflectionHelpers.callConstructor(
                android.content.pm.LauncherActivityInfoInternal.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(ActivityInfo.class, activity),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.pm.IncrementalStatesInfo.class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.UserHandle.class, android.os.Process.myUserHandle()));
        return org.robolectric.util.ReflectionHelpers.callConstructor(android.content.pm.LauncherActivityInfo.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.pm.LauncherActivityInfoInternal.class, internal));
    }

    /**
     * Appends one line per view, indented two spaces per level, for example:
     * android.widget.TextView #label "Phone" [0,0 120x48], with " hidden" added when the view is
     * not VISIBLE.
     */
    static void print(View v, String indent, StringBuilder out) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // An id with no entry in the resources, such as a generated one, throws here and
                // is printed in hex instead.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        out.append(indent).append(v.getClass().getName()).append(id);
        // Only non-empty text is printed, so an empty TextView shows no quotes.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x')
                .append(v.getHeight()).append(v.getVisibility() == View.VISIBLE ? "" : " hidden").append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Draws the activity's window into target/NAME.png and returns the printed view tree. */
    static String show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 360dp x 780dp at xxhdpi (3 pixels per dp) gives 1080 x 2340 pixels, the screen of the
        // Config qualifiers.
        int w = 1080, h = 2340;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // Measured and laid out here at the full screen size, so the drawing covers the whole
        // window whatever size the host laid it out at.
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the home window shows the wallpaper behind it; the host has none, so a plain dark one
        canvas.drawColor(0xff2b3a4a);
        root.draw(canvas);
        // The path is relative to the working directory; under Maven that is the project root, so
        // the file lands in its target folder.
        try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder tree = new StringBuilder();
        print(root, "", tree);
        return tree.toString();
    }

    @Test
    public void start() throws Exception {
        installApps();
        if (System.getProperty("applog") != null) {
            // the app's own debug log, as the device's persist.sys.log.ctrl=yes turns it on
            org.robolectric.shadows.ShadowSystemProperties.override("persist.sys.log.ctrl", "yes");
            log2.Logger.refreshLogFlag();
        }
        // The activity must be an Activity subclass, or asSubclass throws ClassCastException
        // before anything is started.
        Class<? extends Activity> cls = Class.forName(System.getProperty("activity", "com.evmerel.launcher2.Launcher"))
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().windowFocusChanged(true).get();
        settle();
        activity.getWindow().getDecorView().invalidate(); // the first drawn frame, which the loader waits for
        // The second settle lets the loading that waits for the first frame finish before the
        // window is drawn.
        settle();
        System.out.println(show(activity));
        System.out.println("drawn to target/" + cls.getSimpleName() + ".png");
    }
}
