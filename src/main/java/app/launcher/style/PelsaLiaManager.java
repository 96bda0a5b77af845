/*
 * Keeps the launcher's icon appearance settings (style, shape, size and title, each with a current
 * and a "last" value) and drives a remote PelsaLia service bound through MoodCubeService. Open and
 * close requests bind the service on demand, keep a 600 ms busy window through isOpening or
 * isClosing, and are replayed from pending flags once the connection arrives. Callbacks from the
 * service update the values through lookup maps, choose one change type, and queue a redraw
 * message on DesktopIconUpdater's handler, then send the radius broadcast. It also builds the
 * lists of preset and wallpaper-seeded MaterialColorModel entries. The public fields are shared by
 * the main thread, binder callback threads and AppExecutors tasks, and only the icon size is
 * guarded by this object's monitor.
 */
package app.launcher.style;

import android.app.Activity;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import aidl.MoodCubeCallback;
import aidl.MoodCubeService;
import launcher.appflag.AppActivateFlagManager;
import app.collection.VersionedSparseArray;
import app.color.CommonElementsColorModel;
import app.wallpaper.WallpaperColorAbsorbManager;
import app.color2.ColorStyle;
import color.ColorPalette;
import colorutil.ColorFormat;
import app.deform.DoubleDesktopManager;
import app.uninstall2.AppExecutors;
import app.iconmask.IconMaskManager;
import iconstyle.IconStyleChangeTask;
import iconstyle.IconStyleUtil;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import compat.reflection.IntentReflection;
import app.theme.CustomThemeFilesUtil;
import app.theme.ThemeUtils;
import app.launcher.util.DesktopIconUpdater;
import launcher.upslide.UpSlideServiceManager;
import com.android.quickstep.utils.FeatureUtils;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import app.widget.WidgetListenerHelper;
import app.workspace.CellPresenter;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.commonelements.colorstyle.MaterialColorModel;
import com.evmerel.launcher2.settings.commonelements.colorstyle.SVGSystemDrawable;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.LauncherStateController;
import com.evmerel.launcher2.ui.Workspace;
import com.vivo.framework.themeicon.ThemeIconManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import vivo.app.themeicon.IconColorListener;

public class PelsaLiaManager {

    private static final String TAG = "LauncherPelsaLiaManager";
    /**
     * Length in milliseconds of the busy window after an open or close; mainHandler clears
     * isOpening or isClosing once it has passed, so repeated taps inside it are ignored.
     */
    private static final int MOOD_ANIM_DURATION = 600;
    /**
     * Action of the broadcast sent by notifyChangeIconRadius after every icon redraw request;
     * receivers must match this exact string.
     */
    private static final String VIVO_ICON_RADIUS_CHANGE = "vivo.intent.action.ICON_RADUIS_CHANGE";
    /**
     * Package and action of the explicit bind intent built in connectPelsaLiaService.
     */
    private static final String MOOD_CUBE_PACKAGE = "com.vivo.pelsalia";
    private static final String MOOD_CUBE_ACTION_BIND_SERVICE = "com.vivo.pelsalia.MoodCubeService";
    /**
     * Settings.System key read in saveCurrentColorInfo; a missing key counts as 1, meaning "follow
     * theme".
     */
    private static final String KEY_COMMON_ELEMENTS_FOLLOW_THEME = "pelsalia_common_elements_follow_theme";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    public static volatile PelsaLiaManager instance;
    //图标样式
    public int iconStyleValue = 1;
    /**
     * -1 means no known previous style; applyIconChange compares it with iconStyleValue to decide
     * whether a style redraw is needed.
     */
    public int lastIconStyleValue = -1;
    /**
     * The IconStyleInfo snapshot most recently built or passed to a redraw; it is replaced on
     * every call to setDesktopInfo.
     */
    public IconStyleInfo desktopInfo;
    public int fallbackMode = 5;
    // 图标尺寸
    public volatile int iconSizeValue = 0;
    public int lastIconSizeValue = -1;
    //图标字号
    public int iconTitleValue = 1;
    public int lastIconTitleValue = -1;
    /**
     * Set by loadIconSize and cleared by unregisterIconColorListener; while false,
     * getIconSizeValue reloads the size before returning it.
     */
    public volatile boolean valuesLoaded = false;
    //图标形状
    public int iconShapeValue = 1;
    public int lastIconShapeValue = -1;

    /**
     * From colorIndex down to commonElementsFollowTheme, these fields are a snapshot written by
     * saveCurrentColorInfo when openPelsaLia reaches a bound service; the getters return them
     * unchanged until the next open.
     */
    public int colorIndex;
    /**
     * Either the system colour mode as text ("0" or "1"), or "#seed#wallpaper" in lowercase hex,
     * as built by saveCurrentColorInfo.
     */
    public String colorKey;
    public String colorParams;
    public String colorSourceType;
    public String desktopTag;
    public int savedIconSize;
    public int savedIconShape;
    public String commonElementsFollowTheme;

    /**
     * Set true by the onIconChange callback and changed through setStyleChanging.
     */
    public boolean iconChangePending = false;

    /**
     * True after a successful open call; cleared by close, disconnect, unbind and any failed open,
     * and set to the remote state by onMoodStateChange.
     */
    public volatile AtomicBoolean pelsaLiaShown = new AtomicBoolean(false);

    // 打开/关闭动画期间为true，防止重复调用
    public boolean isOpening = false;
    public boolean isClosing = false;
    /**
     * Set when an open is requested before the service is connected; onServiceConnected reopens
     * with pendingEntrance and the open clears it.
     */
    public boolean pendingOpenFlag = false;
    /**
     * Same role as pendingOpenFlag, but for openSystemPanel; onServiceConnected replays it only
     * when no settings or normal open is waiting.
     */
    public boolean pendingSystemPanel = false;
    /**
     * Null until onServiceConnected; cleared on disconnect, binder death, unbind and remote
     * errors, after which checkBindService starts a new bind.
     */
    public MoodCubeService pelsaLiaService = null;
    public boolean bindingInProgress = false;
    public boolean leavingLauncher = false;
    /**
     * Set true by the forceReloadLauncher callback before the desktop switch.
     */
    public boolean launcherPaused = false;
    /**
     * Bound to the main looper; used for the busy-window resets and to deliver the initCurrentType
     * callback on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * On replay only the value 5 is kept; any other entrance is reopened as 1, so a pending
     * entrance 3 becomes 1 unless enteredFromSetting still holds.
     */
    public int pendingEntrance;

    /**
     * Colour mode from initCurrentType, or the coefficient passed to refreshSelect; modes 2 and 3
     * keep a currentColorModel, while 0 and 1 clear it.
     */
    public int currentMode = 0;

    public MaterialColorModel currentColorModel;

    /**
     * Handshake with iconColorListener: when this is true and wallpaperAbsorbRunnable is set, the
     * next icon colour callback posts the runnable and resets this flag.
     */
    public boolean wallpaperAbsorbing = false;

    /**
     * Built by prepareSimpleColorChange; each call replaces the previous one, and it is never
     * cleared after being posted.
     */
    public Runnable wallpaperAbsorbRunnable;

    /**
     * Copy-on-write lists, so the UI can iterate while initCurrentType rebuilds them on a
     * background thread; the rebuild clears first, so a reader may see a partly refilled list.
     */
    public CopyOnWriteArrayList<MaterialColorModel> osColorModels = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<MaterialColorModel> wallpaperColorModels = new CopyOnWriteArrayList<>();
    /**
     * Filled with four styles by initCurrentType; every wallpaper seed colour yields one model per
     * style in this list.
     */
    public CopyOnWriteArrayList<ColorStyle> colorStyleList = new CopyOnWriteArrayList<>();

    /**
     * Only one hint toast is kept; showApplyHintToast cancels the previous one before showing a
     * new one.
     */
    public Toast hintToast;
    /**
     * Touch state of the current screen's presenter, sampled in prepareIconChange; while true, the
     * hint toast is not shown. It keeps its last value when no workspace is available.
     */
    public boolean isWorkspaceBusy;
    //颜色族图标
    public int[] colorResIds = {
            2131099766, 2131099764, 2131099778, 2131099783, 2131099793, 2131099794, 2131099789, 2131099786,
            2131099781, 2131099787, 2131099791, 2131099796, 2131099788, 2131099785, 2131099790, 2131099795
    };

    /**
     * Registered with ThemeIconManager in the constructor and removed by
     * unregisterIconColorListener; it relays each icon colour change to the widget listeners.
     */
    public IconColorListener iconColorListener = new IconColorListener() {
        @Override
        public void onIconColorChanged(int simpleMode, int backColor, int foreColor, int mainColor, boolean isBackColorBright, boolean isMonoChrome) {
            Logger.d(TAG, "onIconColorChanged mode:" + simpleMode + ", backColor:" + Integer.toHexString(backColor)
                    + ", foreColor:" + Integer.toHexString(foreColor) + ", mainColor:" + Integer.toHexString(mainColor)
                    + ", isBackColorBright:" + isBackColorBright + ", isMonoStyle:" + isMonoChrome + "mWallPaperAbsorbRunnable:" + wallpaperAbsorbRunnable + ". ");
            // A pending wallpaper-absorb redraw is run only at this point, after the system has
            // reported the new icon colours; resetting the flag stops later colour callbacks from
            // posting it again.
            if (isWallpaperAbsorbing() && wallpaperAbsorbRunnable != null) {
                DesktopIconUpdater.getHandler().post(wallpaperAbsorbRunnable);
                setWallpaperAbsorbing(false);
            }
            try {
                // The six values are packed as JSON under fixed keys and sent to the widget
                // listeners in a Bundle under "ICON_COLOR_CHANGED" with code 1; a JSON failure is
                // only logged.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("simpleMode", simpleMode);
                jsonObject.put("backColor", backColor);
                jsonObject.put("foreColor", foreColor);
                jsonObject.put("mainColor", mainColor);
                jsonObject.put("isBackColorBright", isBackColorBright);
                jsonObject.put("isMonoStyle", isMonoChrome);
                String colorInfo = jsonObject.toString();
                Bundle extras = new Bundle();
                extras.putString("ICON_COLOR_CHANGED", colorInfo);

                WidgetListenerHelper.getInstance().notifyWidgetListeners(extras, 1);
            } catch (Exception e) {
                Logger.e(TAG, "System ColorListener error " + e.getMessage(), e);
            }
        }
    };

    public ThemeIconManager themeIconManager;
    /**
     * Static, so it is shared across instances; the updateDesktopIcon variant that carries an
     * IconStyleInfo sets it true, and setDesktopIconUpdated resets it.
     */
    public static boolean desktopIconUpdated;

    /**
     * Callbacks arrive on the main thread after bindService; the connection object stays the same,
     * so unbindService can later refer to it.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "onServiceConnected");
            pelsaLiaService = MoodCubeService.Stub.asInterface(service);
            if (pelsaLiaService != null) {
                try {
                    // 连接前有未完成的打开请求时，连接后继续打开
                    if (enteredFromSetting) {
                        openPelsaLia(3);
                    } else if (pendingOpenFlag) {
                        // Example: pendingEntrance 5 reopens with 5, while pendingEntrance 2
                        // reopens with 1.
                        int entrance = pendingEntrance != 5 ? 1 : 5;
                        openPelsaLia(entrance);
                    } else if (pendingSystemPanel) {
                        openSystemPanel();
                    }

                    // The death link lets binderDied drop the stale reference, and
                    // registerCallback lets the service push state and icon changes back. Both
                    // happen after the replayed open.
                    service.linkToDeath(deathRecipient, 0);
                    if (pelsaLiaService != null) {
                        pelsaLiaService.registerCallback(pelsaLiaCallback);
                    }
                } catch (RemoteException e) {
                    Logger.d(TAG, e.toString());
                    if (Launcher.getInstance() != null) {
                        try {
                            if (serviceConnection != null) {
                                Launcher.getInstance().unbindService(serviceConnection);
                            }
                        } catch (IllegalArgumentException e2) {
                            Logger.warn(TAG, "Service not registered ！");
                        }
                    }
                    pelsaLiaService = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "onServiceDisconnected");
            pelsaLiaService = null;
            pelsaLiaShown.set(false);
        }
    };

    /**
     * Unlike onServiceDisconnected, this clears only the service reference and leaves
     * pelsaLiaShown as it was.
     */
    public IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            if (Logger.isLoggable) {
                Logger.d(TAG, "binderDied");
            }
            pelsaLiaService = null;
        }
    };

    /**
     * Lazy singleton: the first call builds the instance, which reads the settings and registers
     * the colour listener, under the class lock.
     */
    public static PelsaLiaManager getInstance() {
        if (instance == null) {
            synchronized (PelsaLiaManager.class) {
                if (instance == null) {
                    instance = new PelsaLiaManager();
                }
            }
        }
        return instance;
    }

    /**
     * The three loads must run before initLastIconValues, so that the "last" values equal the
     * current ones and the first comparison finds no change.
     */
    public PelsaLiaManager() {
        loadIconStyle();
        loadIconSize();
        loadIconRadiusStyle();
        initLastIconValues();
        themeIconManager = ThemeIconManager.getInstance();
        boolean isIconRegister = themeIconManager.registerIconColorChangeListener(iconColorListener);
        Logger.d(TAG, "LauncherPelsaLiaManager registerIconColorChangeListener:" + isIconRegister + ", mThemeIconManager:" + themeIconManager);
    }

    /**
     * AIDL Stub methods called from the remote process run on binder threads, so these handlers
     * update the shared fields off the main thread.
     */
    public MoodCubeCallback pelsaLiaCallback = new MoodCubeCallback.Stub() {
        @Override
        public void onMoodStateChange(boolean isMoodState) throws RemoteException {
            Logger.info(TAG, "onMoodStateChange show:" + isMoodState);
            pelsaLiaShown.set(isMoodState);
            // Shown is reported to the swipe-up service as the USER_FOLDER state ordinal and
            // hidden as WORKSPACE; hiding also reports the exit and unbinds the service.
            if (isMoodState) {
                UpSlideServiceManager.getInstance().onLauncherStateChanged(Launcher.LauncherState.USER_FOLDER.ordinal());
            } else {
                UpSlideServiceManager.getInstance().onLauncherStateChanged(Launcher.LauncherState.WORKSPACE.ordinal());
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPelsaLiaExit();
                PelsaLiaManager.this.unbindPelsaLiaService();
            }
        }

        @Override
        public void forceReloadLauncher(boolean changeDesktop) throws RemoteException {
            Logger.d(TAG, "forceReloadLauncher---------->from pelsaLia");
            String traceTag = "forceReloadLauncher_FromPelsaLia";
            TraceHelper.instance.beginTraceWithResult(traceTag);
            LauncherLoadManager.getInstance(LauncherApplication.getInstance()).removeDataForPackage(traceTag);
            PelsaLiaManager.this.setLauncherPaused(true);
            int currentDesktop = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
            Logger.d(TAG, "switch desktop success, changeDesktop:" + changeDesktop + ",currentDesktopIndex：" + currentDesktop);
            if (changeDesktop) {
                if (currentDesktop == 0) {
                    DoubleDesktopManager.getInstance().setDeskTopSelected(1);
                } else {
                    DoubleDesktopManager.getInstance().setDeskTopSelected(0);
                }
            }
            ThemeUtils.resetThemeCache();
            PelsaLiaManager.callIconRedrawManagerReInit("pelsaLia");
            LauncherEnvironmentManager.getInstance().onDesktopSwitched();
            // Icon tasks are stopped here only when the desktop stays the same.
            if (!changeDesktop) {
                DesktopIconUpdater.stopTasks(false);
            }
            IconMaskManager.getInstance().clearCaches();
            LauncherEnvironmentManager.getInstance().setSwitchingDesktop(true);
            DoubleDesktopManager.getInstance().switchDesktop(0, changeDesktop, "pelsaLia");
            TraceHelper.instance.endTraceInstance();
        }

        // When the title really changed, the other last values are synced to the current ones, so
        // the redraw sees a title-only change.
        @Override
        public void onItemIconTitleChange(int isShowItemIconTitle, int oldIconTitle) throws RemoteException {
            Logger.d(TAG, "onItemIconTitleChange, isShowItemIconTitle:" + isShowItemIconTitle + ", oldIconTitle: " + oldIconTitle);
            lastIconTitleValue = oldIconTitle;
            iconTitleValue = isShowItemIconTitle;
            LauncherEnvironmentManager.getInstance().setIconTitleType(isShowItemIconTitle);
            if (lastIconTitleValue != iconTitleValue) {
                lastIconSizeValue = iconSizeValue;
                lastIconStyleValue = iconStyleValue;
                lastIconShapeValue = iconShapeValue;
                PelsaLiaManager.this.notifyIconTitleChanged();
            }
        }

        @Override
        public void onThemeForIconChange(int style, int radius, int size, int oldStyle, int oldRadius, int oldSize) throws RemoteException {
            boolean isAnimDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
            PelsaLiaManager.this.onChangeValue(style, radius, size, oldStyle, oldRadius, oldSize,
                    isAnimDisabled ? 1 : 0, isAnimDisabled ? 1 : 0, true, "onThemeForIconChange");
            IconManager.getInstance().setHotseatIconRedrawManager(null);
        }

        @Override
        public void onIconChange(int style, int radius, int size, int oldStyle, int oldRadius, int oldSize) throws RemoteException {
            Logger.info(TAG, "onIconChange style:" + style + ",shape:" + radius + ",size:" + size + ",oldStyle:"
                    + oldStyle + ",oldShape:" + oldRadius + ",oldSize:" + oldSize);
            iconChangePending = true;
            boolean isAnimDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
            PelsaLiaManager.this.applyIconChange(style, radius, size,
                    isAnimDisabled ? 1 : 0, oldStyle, oldRadius, oldSize,
                    isAnimDisabled ? 1 : 0, false);
        }

        @Override
        public void onCommandPelsaLiaToLauncher(String actionStr, Bundle data) throws RemoteException {
            Logger.info(TAG, "onCommandPelsaLiaToLauncher command:" + actionStr);
            if (data != null) {
                Logger.info(TAG, "onCommandPelsaLiaToLauncher action:" + data.getString("key"));
            }
        }

        @Override
        public void onPelsaLiaInitCompleted() throws RemoteException {
            Logger.info(TAG, "onPelsaLiaInitCompleted");
        }

        @Override
        public void onSimpleColorChange(int coefficient, int preAbsorbMode) throws RemoteException {
            int iconColorMode = WallpaperColorAbsorbManager.getIconColorMode();
            Logger.info(TAG, "onSimpleColorChange position:" + coefficient + ",lastPosition:" + preAbsorbMode + ", iconColorMode:"
                    + iconColorMode + " isOriginOsTheme " + ThemeUtils.isOriginOsTheme());
            if (ThemeUtils.isOriginOsTheme()) {
                if (iconColorMode == 1) {
                    PelsaLiaManager.getInstance().setWallpaperAbsorbing(true);
                    PelsaLiaManager.getInstance().prepareSimpleColorChange(IconStyleChangeTask.TYPE_WALLPAPER_ABSORB, 0, 100, false, "onSimpleColorChange wallpaper absorb");
                } else {
                    PelsaLiaManager.this.simpleColorChange(IconStyleChangeTask.TYPE_SIMPLE_COLOR, coefficient, preAbsorbMode, false, "onSimpleColorChange");
                }
            }
        }
    };
    /**
     * Set by an entrance of 3 or by updatePelsaLiaParams("2"); openPelsaLia clears it just before
     * calling the service, and onServiceConnected reads it to pick entrance 3.
     */
    public boolean enteredFromSetting = false;

    /**
     * Runs on the loader thread. Through reflection it calls the static getInstance(Context), then
     * reInitExternalCall(Context) on the result. If the class or a method is missing, or a call
     * throws, the error is only logged.
     */
    public static void callIconRedrawManagerReInit(final String from) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    System.currentTimeMillis();
                    // 切换主题之后主动调用IconRedrawManger重新初始化
                    String methodName = "callIconRedrawManagerReInit_" + from;
                    TraceHelper.instance.beginTraceWithResult(methodName);
                    Class<?> RedrawManger = Class.forName("com.vivo.content.IconRedrawManger");
                    Method getInstance = RedrawManger.getDeclaredMethod("getInstance", Context.class);
                    Object inStance = getInstance.invoke(null, LauncherApplication.getInstance());
                    Method reInitExternalCall = RedrawManger.getDeclaredMethod("reInitExternalCall", Context.class);
                    reInitExternalCall.invoke(inStance, LauncherApplication.getInstance());
                    TraceHelper.instance.endTraceInstance();
                } catch (Exception e) {
                    Logger.d(TAG, "callIconRedrawManagerReInit: exception = " + e);
                }
            }
        };
        DataWorkerThread.getInstance().runOnLoaderThread(runnable);
    }

    //------------------------------图标相关------------------------------//

    /**
     * 加载图标样式
     */
    public void loadIconStyle() {
        try {
            int color = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                    "theme_icons_style_explore", 1);
            iconStyleValue = color;
        } catch (Exception e) {
            Logger.error(TAG, "iconStyle exception.");
        }
    }

    /**
     * 加载图标圆角样式
     */
    public void loadIconRadiusStyle() {
        try {
            int color = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                    "explore_theme_icons_radius_style", 1);
            iconShapeValue = color;
        } catch (Exception e) {
            Logger.error(TAG, "iconRadiusType exception.");
        }
    }

    /**
     * 加载iconsize
     */
    public void loadIconSize() {
        synchronized (PelsaLiaManager.this) {
            iconSizeValue = IconStyleUtil.readIconSize();
            valuesLoaded = true;
        }
    }

    /**
     * Sets -1 as a marker that makes the matching getters reload from the settings; the title
     * value and the last values are left as they are.
     */
    public void resetIconValues() {
        synchronized (PelsaLiaManager.this) {
            iconStyleValue = -1;
            iconSizeValue = -1;
            iconShapeValue = -1;
        }
    }

    // 初始化完成后设置lastIconValue的默认值
    public void initLastIconValues() {
        lastIconStyleValue = iconStyleValue;
        lastIconSizeValue = iconSizeValue;
        lastIconShapeValue = iconShapeValue;
    }

    /**
     * Runs directly on the main thread; otherwise it is posted through the launcher activity and
     * dropped when no launcher exists. The offset puts the toast 15/48 of the screen height above
     * the bottom.
     */
    public final void showApplyHintToast() {
        Runnable toastRunnable = new Runnable() {
            @Override
            public void run() {
                if (hintToast != null) {
                    hintToast.cancel();
                    hintToast = null;
                }
                hintToast = Toast.makeText(LauncherApplication.getInstance(), 2131886375, Toast.LENGTH_SHORT);
                WindowManager wm = (WindowManager) LauncherApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                // The multiplication comes first because 15 / 48 in integer maths is 0. Example:
                // height 2400 gives 2400 * 15 / 48 = 750 px.
                int yOffset = size.y * 15 / 48;
                hintToast.setGravity(Gravity.BOTTOM, 0, yOffset);
                hintToast.show();
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            toastRunnable.run();
        } else {
            Activity activity = Launcher.getInstance();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(toastRunnable);
        }
    }

    public static void hideLauncherTextView(Launcher launcher) {
        if (null == launcher || launcher.getTextView() == null) {
            return;
        }
        launcher.getTextView().setVisibility(View.GONE);
    }

    /**
     * isSendBroadcast only controls the refresh of hidden-app folders; the radius broadcast is
     * sent every time.
     */
    public void notifyChangeIconRadius(boolean isSendBroadcast, String from) {
        Logger.d(TAG, "notifyChangeIconRaduis caller:" + from);
        if (isSendBroadcast) {
            HideAppsManager.getInstance().refreshHideFolders();
        }
        Intent raduisIntent = new Intent(VIVO_ICON_RADIUS_CHANGE);
        // The flag value is read by reflection and falls back to 0 when the constant is missing,
        // so addFlags then adds nothing.
        int intentFlag = IntentReflection.getIntConstant(Intent.class.getCanonicalName(), "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0);
        raduisIntent.addFlags(intentFlag);
        LauncherApplication.getInstance().sendBroadcast(raduisIntent);
    }

    /**
     * Turns raw service values into launcher values through four lookup maps; a map that is null
     * or empty leaves its fields unchanged. A missing new key falls back to style 1, size 0, shape
     * 1 or title 1, and a missing old key gives -1.
     */
    public void onChangeValue(int style, int shape, int size, int oldStyle, int oldShape,
                              int oldSize, int title, int oldTitle, boolean isTheme, String from) {
        HashMap<String, Integer> iconStyleMap = LauncherSpecialConstants.getIconStyleMap();
        if (iconStyleMap != null && !iconStyleMap.isEmpty()) {
            // The key is style followed by shape as text: style 2 with shape 3 looks up "23", not
            // the sum 5.
            Integer newStyle = iconStyleMap.get(style + String.valueOf(shape));
            if (newStyle == null) {
                iconStyleValue = 1;
            } else {
                iconStyleValue = newStyle;
            }

            Integer oldValue = iconStyleMap.get(oldStyle + String.valueOf(oldShape));
            if (oldValue == null) {
                lastIconStyleValue = -1;
            } else {
                lastIconStyleValue = oldValue;
            }
        }

        HashMap<String, Integer> iconSiType = LauncherSpecialConstants.getIconSizeMap();
        if (iconSiType != null && !iconSiType.isEmpty()) {
            Integer newSize = iconSiType.get(String.valueOf(size));
            // Only the size write is locked, which matches getIconSizeValue and loadIconSize; the
            // other fields are written without a lock.
            synchronized (PelsaLiaManager.this) {
                Logger.d(TAG, "onChangeValue iconSizeValue= " + newSize);
                if (newSize == null) {
                    iconSizeValue = 0;
                } else {
                    iconSizeValue = newSize;
                }
            }

            Integer oldSizeValue = iconSiType.get(String.valueOf(oldSize));
            if (oldSizeValue == null) {
                lastIconSizeValue = -1;
            } else {
                lastIconSizeValue = oldSizeValue;
            }
            // Title data is refreshed only when the size map exists, since the title layout
            // depends on the icon size.
            IconTitleManager.getInstance().updateIconTitleData();
        }

        HashMap<String, Integer> iconRadiusType = LauncherSpecialConstants.getIconRadiusMap();
        if (iconRadiusType != null && !iconRadiusType.isEmpty()) {
            Integer newRadius = iconRadiusType.get(String.valueOf(shape));
            if (newRadius == null) {
                iconShapeValue = 1;
            } else {
                iconShapeValue = newRadius;
            }

            Integer oldValue = iconRadiusType.get(String.valueOf(oldShape));
            if (oldValue == null) {
                lastIconShapeValue = -1;
            } else {
                lastIconShapeValue = oldValue;
            }
        }

        HashMap<String, Integer> iconTitleType = LauncherSpecialConstants.getIconTitleMap();
        if (iconTitleType != null && !iconTitleType.isEmpty()) {
            Integer newTitle = iconTitleType.get(String.valueOf(title));
            if (newTitle == null) {
                iconTitleValue = 1;
            } else {
                iconTitleValue = newTitle;
            }

            Integer oldValue = iconTitleType.get(String.valueOf(oldTitle));
            if (oldValue == null) {
                lastIconTitleValue = -1;
            } else {
                lastIconTitleValue = oldValue;
            }
        }

        if (isTheme) {
            // 在后台线程更新主题图标
            AppExecutors.execute(IconStyleUtil::updateThemeIcons);
        }

        Logger.info(TAG, "mIconStyleValue:" + iconStyleValue + ",mLastIconStyleValue:"
                + lastIconStyleValue + ",mLastIconSizeValue:" + lastIconSizeValue + ",mIconSizeValue:" + iconSizeValue
                + ",mLastIconShapeValue:" + lastIconShapeValue + ",mIconShapeValue:" + iconShapeValue
                + ", mLastIconTitleValue: " + lastIconTitleValue + ", mIconTitleValue: " + iconTitleValue + ", caller:" + from);
    }

    /**
     * Maps the values, saves them in the background, snapshots them, then queues exactly one
     * redraw. The first difference found in the order style, shape, size, title decides the type.
     */
    public void applyIconChange(final int style, final int shape, final int size, final int styleAnim, final int oldStyle,
                                final int oldShape, final int oldSize, final int styleOldAnim, boolean isThemeChange) {
        onChangeValue(style, shape, size, oldStyle, oldShape, oldSize, styleAnim, styleOldAnim, false, "onChange");
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // The task reads the fields when it runs, not when it was queued.
                IconStyleUtil.saveIconStyleSettings(iconStyleValue, iconShapeValue, iconSizeValue);
            }
        });

        IconStyleInfo info = new IconStyleInfo();
        info.setIconSize(iconSizeValue);
        info.setIconStyle(iconStyleValue);
        info.setIconShape(iconShapeValue);
        info.setTitleShow(iconTitleValue);
        info.setLastIconSize(lastIconSizeValue);
        info.setLastIconStyle(lastIconStyleValue);
        info.setLastIconShape(lastIconShapeValue);
        info.setLastTitleShow(lastIconTitleValue);
        setDesktopInfo(info);

        // 1 (animate) unless the change comes from a theme switch.
        int iconStyleAnim = !isThemeChange ? 1 : 0;
        if (lastIconStyleValue != iconStyleValue) {
            // When the icon colour mode has just become 1 (wallpaper absorb), the style redraw
            // waits for the system colour callback instead of running at once.
            if (WallpaperColorAbsorbManager.getIconColorMode() == 1
                    && WallpaperColorAbsorbManager.getIconColorPreMode() != 1) {
                PelsaLiaManager.getInstance().setWallpaperAbsorbing(true);
                PelsaLiaManager.getInstance().prepareSimpleColorChange(IconStyleChangeTask.TYPE_WALLPAPER_ABSORB, 0, 100, false, "icon style change");
            } else {
                notifyIconChanged(IconStyleChangeTask.TYPE_ICON_STYLE, info, iconStyleAnim);
            }
        } else if (lastIconShapeValue != iconShapeValue) {
            notifyIconChanged(IconStyleChangeTask.TYPE_ICON_STYLE, info, iconStyleAnim);
        } else if (lastIconSizeValue != iconSizeValue) {
            notifyIconChanged(IconStyleChangeTask.TYPE_ICON_SIZE, info, iconStyleAnim);
        } else if (lastIconTitleValue != iconTitleValue) {
            //更改图标标题
            LauncherEnvironmentManager.getInstance().loadFolderTitleConfig();
            LauncherConfig.getInstance().updateTitleConfig();
            notifyIconChanged(IconStyleChangeTask.TYPE_ICON_TITLE, info, iconStyleAnim);
        }
    }

    /**
     * The overloads below fill in enterFromSetting false and item null, then call the
     * four-argument form.
     */
    public void openPelsaLia(int entrance) {
        openPelsaLia(entrance, false);
    }

    public void openPelsaLia(int entrance, ItemInfo2 item) {
        openPelsaLia(entrance, false, item);
    }

    public void openPelsaLia(int entrance, boolean enterFromSetting) {
        openPelsaLia(entrance, enterFromSetting, null);
    }

    /**
     * Opens the service panel when bound; otherwise it starts a bind and stores the request, which
     * onServiceConnected replays. Calls inside a busy window, or while recents is shown after a
     * tap, are dropped.
     */
    public void openPelsaLia(int entrance, boolean enterFromSetting, ItemInfo2 item) {
        // 避免重复点击打开
        if (isClosing || isOpening) {
            return;
        }
        if (isLeavingLauncherAfterClickPelsaLia(entrance, enterFromSetting)) {
            Logger.warn(TAG, "openPelsaLia fail: isLeavingLauncherAfterClickPelsalia");
            return;
        }
        Logger.d(TAG, "openPelsaLia entrance =" + entrance);
        // A stored open request from elsewhere exits the current launcher state without animation
        // and forces the settings entrance 3.
        if (SpProxy.isOpenPelsaLiaPending()) {
            SpProxy.setOpenPelsaLiaPending(false);
            LauncherStateController stateController = LauncherStateController.getInstance();
            stateController.setAnimationEnabled(false);
            stateController.exitCurrentState(true, "openPelsaLia");
            stateController.applyState();
            entrance = 3;
        }

        final Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getHandler() != null) {
            launcher.getHandler().post(() -> hideLauncherTextView(launcher));
        }
        // Entrance 3 marks a settings entry, so that a replay after binding also uses entrance 3.
        if (entrance == 3) {
            enteredFromSetting = true;
        }
        // A failed bind ends the request with the panel treated as hidden. A successful bind
        // usually leaves the service still null, because the connection arrives later, so the
        // request goes to the pending branch.
        if (!checkBindService()) {
            pelsaLiaShown.set(false);
            isOpening = false;
            return;
        }
        if (pelsaLiaService != null) {
            isOpening = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isOpening = false;
                }
            }, MOOD_ANIM_DURATION);
            updatePelsaLiaItem(item);
            try {
                // The colour snapshot is taken before the open call, so readers during the session
                // see the state at opening.
                saveCurrentColorInfo("1");
                //有副屏数据时才是true
                boolean needDoubleScreenData = SpProxy.hasDoubleDesktopData(false) && !SpProxy.isDoubleDesktopDisabled();
                Logger.info(TAG, "openPelsaLia hasDoubleDesktopData:" + needDoubleScreenData
                        + ",currentDesktopIndex:" + DoubleDesktopManager.getInstance().getCurrentDesktopIndex() + ", mEnterFromSetting =" + enteredFromSetting);
                // Cleared before the remote call, so a failed open does not replay as a settings
                // entry.
                enteredFromSetting = false;
                pelsaLiaService.open(entrance);
                pelsaLiaService.setDesktopInfo(needDoubleScreenData, DoubleDesktopManager.getInstance().getCurrentDesktopIndex());
                pelsaLiaShown.set(true);
                pendingOpenFlag = false;
            } catch (RemoteException e) {
                Logger.exception(TAG, "open exception:", e);
                pelsaLiaShown.set(false);
                isOpening = false;
                pendingOpenFlag = false;
                pelsaLiaService = null;
            } catch (Exception e) {
                Logger.exception(TAG, "open e:", e);
                pelsaLiaShown.set(false);
                isOpening = false;
                pendingOpenFlag = false;
                pelsaLiaService = null;
            }
        } else {
            // The entrance is kept for the replay in onServiceConnected.
            Logger.warn(TAG, "open mPelsaLia is null.");
            pendingEntrance = entrance;
            pendingOpenFlag = true;
        }
        // 设置Workspace及其子视图对无障碍服务不可见
        if (Launcher.getInstance() != null) {
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ViewCompat.setImportantForAccessibility(workspace, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                } else {
                    Launcher.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.setImportantForAccessibility(workspace, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                    });
                }
            }
        }
        Logger.d(TAG, "openPelsaLia end mHaveShown:" + pelsaLiaShown.get());
    }

    /**
     * Same guard, busy window and pending-on-bind handling as openPelsaLia; the request is
     * replayed only when no open is pending.
     */
    public void openSystemPanel() {
        // Unlike openPelsaLia, there is no recents check and no colour snapshot, and the call
        // takes no entrance.
        if (isClosing || isOpening) {
            return;
        }
        Logger.d(TAG, "openSystemPanel");
        if (!checkBindService()) {
            pelsaLiaShown.set(false);
            isOpening = false;
            return;
        }
        if (pelsaLiaService != null) {
            isOpening = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isOpening = false;
                }
            }, MOOD_ANIM_DURATION);
            try {
                boolean needDoubleScreenData = SpProxy.hasDoubleDesktopData(false);
                Logger.info(TAG, "openSystemPanel hasDoubleDesktopData:" + needDoubleScreenData + ",currentDesktopIndex:"
                        + DoubleDesktopManager.getInstance().getCurrentDesktopIndex());
                pelsaLiaService.openSystemPanel();
                pelsaLiaShown.set(true);
                pendingSystemPanel = false;
            } catch (RemoteException e) {
                Logger.exception(TAG, "openSystemPanel exception:", e);
                pelsaLiaShown.set(false);
                isOpening = false;
                pendingSystemPanel = false;
                pelsaLiaService = null;
            } catch (Exception e) {
                Logger.exception(TAG, "openSystemPanel e:", e);
                pelsaLiaShown.set(false);
                isOpening = false;
                pendingSystemPanel = false;
                pelsaLiaService = null;
            }
        } else {
            Logger.warn(TAG, "openSystemPanel is null.");
            pendingSystemPanel = true;
        }
        Logger.d(TAG, "openSystemPanel end mHaveShown:" + pelsaLiaShown.get());
    }

    /**
     * With no service, any old connection is unbound before a new bind starts; the result is
     * whether bindService accepted the request, not whether the service is connected.
     */
    public boolean checkBindService() {
        Logger.d(TAG, "checkBindService mPelsaLia is null " + (pelsaLiaService == null));
        if (pelsaLiaService == null) {
            //先解绑，再重新bind
            unbindPelsaLiaService();
            return connectPelsaLiaService();
        }
        return true;
    }

    /**
     * True when the entrance is 1 or a settings entry while recents is shown, which means the user
     * is leaving the launcher.
     */
    public final boolean isLeavingLauncherAfterClickPelsaLia(int entrance, boolean enterFromSetting) {
        return (entrance == 1 || enterFromSetting)
                && Launcher.getInstance() != null && Launcher.getInstance().isRecentsShown();
    }

    /**
     * Styles 3, 4 and 6 count here; this set differs from getIconStyleType's set of 2, 4, 5 and 6.
     */
    public boolean isColorIconStyle() {
        return iconStyleValue == 3
                || iconStyleValue == 4
                || iconStyleValue == 6;
    }

    public boolean isPelsaLiaShown() {
        return pelsaLiaShown.get();
    }

    public boolean isWallpaperAbsorbing() {
        return wallpaperAbsorbing;
    }

    /**
     * With no launcher activity nothing is bound, yet true is returned, so callers go on to their
     * null-service pending branch.
     */
    public boolean connectPelsaLiaService() {
        setBindingInProgress(false);
        if (pelsaLiaService == null && Launcher.getInstance() != null) {
            Intent intent = new Intent();
            intent.setPackage(MOOD_CUBE_PACKAGE);
            intent.setAction(MOOD_CUBE_ACTION_BIND_SERVICE);
            boolean connected = Launcher.getInstance().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            Logger.d(TAG, "connectBbkThemeInterface connected:" + connected);
            return connected;
        }
        return true;
    }

    public void onLauncherResumed() {
        try {
            // A local copy, so that a concurrent clear of the field cannot null it between the
            // check and the call.
            MoodCubeService service = pelsaLiaService;
            if (service != null) {
                service.onLauncherResumed();
            }
        } catch (Exception e) {
            Logger.exception(TAG, "onLauncherResumed exception:", e);
        }
    }

    /**
     * Rebuilds the OS list in order: theme presets, four fixed preset colours (keys 2 to 5),
     * custom theme models, then the sixteen resource colours. Preset models get index -1, resource
     * models 1 to 16. An entry is marked selected only when refreshMode is 2 and it matches the
     * current model.
     */
    public final void buildOsColorModels(int refreshMode) {
        osColorModels.clear();
        List<CommonElementsColorModel> presetColorModels = new ArrayList<>();
        List<CommonElementsColorModel> themePresetModels = ThemeUtils.getPresetColorModels();
        if (themePresetModels != null) {
            presetColorModels.addAll(themePresetModels);
        }
        presetColorModels.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[2], ContextCompat.getColor(LauncherApplication.getInstance(), 2131099823), ContextCompat.getColor(LauncherApplication.getInstance(), 2131099827), true, false));
        presetColorModels.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[3], ContextCompat.getColor(LauncherApplication.getInstance(), 2131099824), ContextCompat.getColor(LauncherApplication.getInstance(), 2131099828), true, false));
        presetColorModels.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[4], ContextCompat.getColor(LauncherApplication.getInstance(), 2131099825), ContextCompat.getColor(LauncherApplication.getInstance(), 2131099829), true, false));
        presetColorModels.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[5], ContextCompat.getColor(LauncherApplication.getInstance(), 2131099826), ContextCompat.getColor(LauncherApplication.getInstance(), 2131099830), true, false));
        List<CommonElementsColorModel> customThemeModels = CustomThemeFilesUtil.getColorModelList();
        if (customThemeModels != null) {
            presetColorModels.addAll(customThemeModels);
        }
        int presetModelNum = presetColorModels.size();
        for (int i = 0; i < presetModelNum; i++) {
            CommonElementsColorModel colorModel = presetColorModels.get(i);
            int selectColor = colorModel.getFirstColor();
            String stylePos = ColorStyle.TONAL_SPOT.toString();
            // A preset whose first colour equals this resource colour is shown with a different
            // resource colour and the SPRITZ style; every other preset keeps its own colour with
            // TONAL_SPOT.
            if (ContextCompat.getColor(LauncherApplication.getInstance(), 2131099825) == selectColor) {
                selectColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131099813);
                stylePos = ColorStyle.SPRITZ.toString();
            }
            MaterialColorModel model = new MaterialColorModel("os_color_basic", colorModel.getFirstColor(), colorModel.getSecondColor(), selectColor, -1, stylePos, WallpaperColorAbsorbManager.buildFifteenColors(colorModel.getFirstColor()));
            if (refreshMode == 2 && getInstance().isSameColorModel(getInstance().getCurrentColorModel(), model)) {
                model.setSelect(true);
            }
            osColorModels.add(model);
        }

        for (int i = 0; i < colorResIds.length; i++) {
            ColorStyle style = ColorStyle.SPRITZ;
            if (i <= 3) {
                style = ColorStyle.TONAL_SPOT;
            } else if (i > 3 && i < 11) {
                style = ColorStyle.RAINBOW;
            } else {
                style = ColorStyle.FRUIT_SALAD;
            }
            int color = ContextCompat.getColor(LauncherApplication.getInstance(), colorResIds[i]);
            ColorPalette item = new ColorPalette(color, false, style);
            // Tones at positions 5 and 2 of the generated palette become the model's first and
            // second colours.
            MaterialColorModel model = new MaterialColorModel("os_color_google", (Integer) item.getTones().get(5), (Integer) item.getTones().get(2), color, i + 1, style.toString(),
                    SVGSystemDrawable.getFifteenColors(item));
            if (refreshMode == 2 && getInstance().isSameColorModel(getInstance().getCurrentColorModel(), model)) {
                model.setSelect(true);
            }
            osColorModels.add(model);
        }
    }

    /**
     * Adds one model per style in colorStyleList for a single seed, with colour index index + 1;
     * an entry is pre-selected only when the current mode is 3.
     */
    public final void addWallpaperColorModels(int seedColor, int index, Boolean isSelect, String colorSource) {
        for (int i = 0; i < colorStyleList.size(); i++) {
            ColorStyle style = colorStyleList.get(i);
            ColorPalette item = new ColorPalette(seedColor, false, style);
            MaterialColorModel model = new MaterialColorModel("google_color_wallpaper", (Integer) item.getTones().get(5), (Integer) item.getTones().get(2),
                    item.getSourceColor(), index + 1, style.toString(), SVGSystemDrawable.getFifteenColors(item));
            if (currentMode == 3 && getInstance().isSameColorModel(getInstance().getCurrentColorModel(), model)) {
                model.setSelect(true);
            }
            wallpaperColorModels.add(model);
        }
        Logger.d(TAG, "buildColorSeeds mWallpaperColorModels.size() =" + wallpaperColorModels.size());
    }

    /**
     * Clears the wallpaper list and adds at most maxCount seeds. Example: 3 seeds, 4 styles and
     * maxCount 10 give 3 × 4 = 12 models.
     */
    public final void buildColorSeeds(WallpaperColors wallpaperColors, int maxCount, String colorSource) {
        List<Integer> seedColors = ColorPalette.extractSeedColors(wallpaperColors);
        int min = Math.min(seedColors.size(), maxCount);
        Logger.d(TAG, "buildColorSeeds maxSize =" + min);
        wallpaperColorModels.clear();
        for (int i = 0; i < min; i++) {
            addWallpaperColorModels(seedColors.get(i).intValue(), i, Boolean.FALSE, colorSource);
        }
    }

    /**
     * Mode 0 or 1 gives colorKey "0" or "1". Other modes join the first two system colours as
     * lowercase ARGB hex: 0xff3366cc and 0xff112233 give "#ff3366cc#ff112233".
     */
    public void saveCurrentColorInfo(String desktopTag) {
        String colorSourceTag;
        int source = WallpaperColorAbsorbManager.getSystemColorMode();
        if (source != 0 && source != 1) {
            int seedColor = WallpaperColorAbsorbManager.getSystemColors()[0];
            int soureWallperColor = WallpaperColorAbsorbManager.getSystemColors()[1];
            colorSourceTag = String.format("#%s", Integer.toHexString(seedColor)) + String.format("#%s", Integer.toHexString(soureWallperColor));
        } else {
            colorSourceTag = "" + source;
        }
        this.colorKey = colorSourceTag;
        String sourceParams = "";
        String sourceType;
        // Source type: "3" for non-coloured styles, "2" when the icon colour mode is 0, otherwise
        // "1", with params "0" for mode 1 or "#back#fore#main" in hex.
        if (getIconStyleType() == 0) {
            int iconColorMode = WallpaperColorAbsorbManager.getIconColorMode();
            if (iconColorMode == 0) {
                sourceType = "2";
            } else {
                sourceParams = iconColorMode == 1 ? "0"
                        : "#" + Integer.toHexString(WallpaperColorAbsorbManager.getIconBackColor()) + "#"
                        + Integer.toHexString(WallpaperColorAbsorbManager.getIconForeColor()) + "#"
                        + Integer.toHexString(WallpaperColorAbsorbManager.getIconMainColor());
                sourceType = "1";
            }
        } else {
            sourceType = "3";
        }
        this.colorParams = sourceParams;
        int followTheme = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                KEY_COMMON_ELEMENTS_FOLLOW_THEME, 1);
        // Only 1 maps to "1"; every other stored value is reported as "0".
        this.commonElementsFollowTheme = (followTheme == 1) ? "1" : "0";
        this.colorIndex = WallpaperColorAbsorbManager.getColorIndex();
        this.colorSourceType = sourceType;
        this.savedIconSize = iconSizeValue;
        this.savedIconShape = iconShapeValue;
        this.desktopTag = desktopTag;
    }

    /**
     * Non-forced close: a call inside a busy window is ignored.
     */
    public void closePelsaLia(String from) {
        this.closePelsaLia(from, false);
    }

    /**
     * Closes the panel if the service is bound, restores workspace accessibility, and unbinds in
     * every path that passes the bind check. When nothing was bound, the bind started by
     * checkBindService is undone by that final unbind.
     */
    public void closePelsaLia(String from, boolean force) {
        if (!force && (isClosing || isOpening)) {
            return;
        }
        isClosing = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClosing = false;
            }
        }, MOOD_ANIM_DURATION);
        Logger.d(TAG, "closePelsaLia call =" + from);
        if (!checkBindService()) {
            pelsaLiaShown.set(false);
            isClosing = false;
            return;
        }
        if (pelsaLiaService != null) {
            try {
                // The shown flag is cleared before the remote close, so a remote failure still
                // leaves the launcher treating the panel as hidden.
                pelsaLiaShown.set(false);
                pelsaLiaService.close();
            } catch (RemoteException e) {
                Logger.exception(TAG, "clos exception:", e);
                isClosing = false;
            } catch (IllegalArgumentException e) {
                Logger.exception(TAG, "close exception:", e);
                isClosing = false;
            } catch (Exception e) {
                Logger.exception(TAG, "clos e:", e);
                isClosing = false;
            }
        } else {
            Logger.warn(TAG, "close mPelsaLia is null.");
        }
        if (Launcher.getInstance() != null) {
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                ViewCompat.setImportantForAccessibility(workspace, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
        Logger.d(TAG, "closePelsaLia end mHaveShown:" + pelsaLiaShown.get());
        unbindPelsaLiaService();
    }

    // 即使正在打开也强制关闭，只在正在关闭时跳过
    public void closePelsaLiaIgnoreOpening(String from) {
        if (isClosing) {
            return;
        }
        closePelsaLia(from, true);
    }

    /**
     * Also clears valuesLoaded, so the next getIconSizeValue call reloads the size from storage.
     */
    public void unregisterIconColorListener() {
        ThemeIconManager manager = themeIconManager;
        if (manager != null) {
            Logger.d(TAG, "LauncherPelsaLiaManager unregisterIconColorChangeListener:"
                    + manager.unregisterIconColorChangeListener(iconColorListener) + ", mThemeIconManager:" + themeIconManager);
        }
        valuesLoaded = false;
    }

    public void setBindingInProgress(boolean changed) {
        bindingInProgress = changed;
    }

    public void setLauncherPaused(boolean changed) {
        launcherPaused = changed;
    }

    public void setLeavingLauncher(boolean changed) {
        leavingLauncher = changed;
    }

    /**
     * Snapshots the current and last values of all four settings and also stores the snapshot as
     * desktopInfo.
     */
    public IconStyleInfo createIconStyleInfo() {
        IconStyleInfo info = new IconStyleInfo();
        info.setIconSize(iconSizeValue);
        info.setIconStyle(iconStyleValue);
        info.setIconShape(iconShapeValue);
        info.setTitleShow(iconTitleValue);
        info.setLastIconSize(lastIconSizeValue);
        info.setLastIconStyle(lastIconStyleValue);
        info.setLastIconShape(lastIconShapeValue);
        info.setLastTitleShow(lastIconTitleValue);
        setDesktopInfo(info);
        return info;
    }

    public void setDesktopInfo(IconStyleInfo info) {
        desktopInfo = info;
    }

    public boolean isLeavingLauncher() {
        return leavingLauncher;
    }

    /**
     * Only an install for the launcher's own user is forwarded; a call made while no service is
     * bound ends in the catch and is logged.
     */
    public void onWeatherAppInstalled(UserHandleCompat user) {
        if (user == null || user.getUser() == null) {
            return;
        }
        if (UserHandleCompat.myUserHandle().getUser().equals(user.getUser())) {
            try {
                pelsaLiaService.onWeatherAppInstalled();
            } catch (Exception e) {
                Logger.exception(TAG, "onWeatherAppInstalled exception:", e);
            }
        }
    }

    public boolean isLauncherPaused() {
        return launcherPaused;
    }

    /**
     * Styles 2, 4, 5 and 6 give 0 and every other value gives 1. The style is read through
     * getIconStyleValue, which reloads it first if it is -1.
     */
    public int getIconStyleType() {
        int style = getInstance().getIconStyleValue();
        int type = 1;
        switch (style) {
            case 2:
            case 4:
            case 5:
            case 6:
                type = 0;
                break;
            default:
                break;
        }
        return type;
    }

    public List<MaterialColorModel> getOsColorModels() {
        return osColorModels;
    }

    public MaterialColorModel getCurrentColorModel() {
        return currentColorModel;
    }

    /**
     * The reload check runs under the monitor shared with loadIconSize. On a fold device 2 is
     * returned whatever was loaded.
     */
    public int getIconSizeValue() {
        synchronized (PelsaLiaManager.this) {
            if ((iconSizeValue == -1) || !valuesLoaded) {
                loadIconSize();
            }
        }
        if (LauncherEnvironmentManager.getInstance().isFoldDevice()) {
            return 2;
        }
        return iconSizeValue;
    }

    /**
     * Reloads from the settings when resetIconValues has set the -1 marker; this method takes no
     * lock.
     */
    public int getIconStyleValue() {
        if (iconStyleValue == -1) {
            loadIconStyle();
        }
        return iconStyleValue;
    }

    public int getIconTitleValue() {
        // Fold devices report title value 1 whatever was stored.
        if (LauncherEnvironmentManager.getInstance().isFoldDevice()) {
            return 1;
        }
        return iconTitleValue;
    }

    public int getSavedIconSize() {
        return savedIconSize;
    }

    public int getSavedIconShape() {
        return savedIconShape;
    }

    public int getIconShapeValue() {
        if (iconShapeValue == -1) {
            loadIconRadiusStyle();
        }
        return iconShapeValue;
    }

    public int getLastIconStyleValue() {
        return lastIconStyleValue;
    }

    public int getLastIconSizeValue() {
        return lastIconSizeValue;
    }

    public int getLastIconShapeValue() {
        return lastIconShapeValue;
    }

    public int getLastIconTitleValue() {
        return lastIconTitleValue;
    }

    public String getColorKey() {
        return colorKey;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public String getCommonElementsFollowTheme() {
        return commonElementsFollowTheme;
    }

    public String getColorParams() {
        return colorParams;
    }

    public String getColorSourceType() {
        return colorSourceType;
    }

    public String getDesktopTag() {
        return desktopTag;
    }

    /**
     * Removes queued messages of the four change types, then stops running tasks; messages of
     * other types stay queued.
     */
    public void removePendingIconUpdates() {
        DesktopIconUpdater.getHandler().removeMessages(IconStyleChangeTask.TYPE_ICON_STYLE);
        DesktopIconUpdater.getHandler().removeMessages(IconStyleChangeTask.TYPE_ICON_SIZE);
        DesktopIconUpdater.getHandler().removeMessages(IconStyleChangeTask.TYPE_SIMPLE_COLOR);
        DesktopIconUpdater.getHandler().removeMessages(IconStyleChangeTask.TYPE_ICON_TITLE);
        DesktopIconUpdater.stopTasks(false);
    }

    /**
     * Removing queued messages of the same type first means repeated requests collapse into the
     * latest one. Mode 2 also stops the running tasks with a true argument, and arg2 carries the
     * mode to the handler.
     */
    public static void updateDesktopIcon(final int type, final int animType, final int mode) {
        Logger.moduleDebug(TAG, LauncherSpecialConstants.ICON_LOG_MODULE, "updateDesktopIcon1 type: "
                + type + ",doAnimate:" + animType + ",onlyUpdateHotseat:" + mode);
        DesktopIconUpdater.getHandler().removeMessages(type);
        DesktopIconUpdater.stopTasks(mode == 2);
        Message msg = new Message();
        msg.what = type;
        msg.arg1 = animType;
        msg.arg2 = mode;  // 刷新桌面还是刷新hotseat图标
        DesktopIconUpdater.getHandler().sendMessage(msg);
    }

    /**
     * Same coalescing as the variant above, but the snapshot is carried in msg.obj, and
     * desktopIconUpdated is set for readers of isDesktopIconUpdated.
     */
    public static void updateDesktopIcon(final int type, final int animType, IconStyleInfo info) {
        Logger.moduleDebug(TAG, LauncherSpecialConstants.ICON_LOG_MODULE, "updateDesktopIcon2 type: " + type);
        DesktopIconUpdater.getHandler().removeMessages(type);
        DesktopIconUpdater.stopTasks(false);
        desktopIconUpdated = true;
        Message msg = new Message();
        msg.what = type;
        msg.arg1 = animType;
        msg.obj = info;
        DesktopIconUpdater.getHandler().sendMessage(msg);
    }

    public void setIconTitleValue(int step) {
        iconTitleValue = step;
    }


    //------------------------------更新桌面图标------------------------------//

    public void setDesktopIconUpdated(boolean b) {
        desktopIconUpdated = b;
    }

    public boolean isDesktopIconUpdated() {
        return desktopIconUpdated;
    }

    public void setWallpaperAbsorbing(boolean absorbing) {
        wallpaperAbsorbing = absorbing;
    }

    /**
     * The order matters: prepareIconChange releases cached icons before the redraw is queued, and
     * the radius broadcast follows the queueing.
     */
    public void notifyIconChanged(int type, IconStyleInfo info, int animType) {
        setDesktopInfo(info);
        prepareIconChange();
        Logger.moduleInfo(TAG, LauncherSpecialConstants.ICON_LOG_MODULE, "onChange:updateDesktopIcon");
        updateDesktopIcon(type, animType, info);
        notifyChangeIconRadius(true, "notifyIconChanged iconChangeType:" + type);
    }

    /**
     * Builds a fresh snapshot and redraws the titles with animation.
     */
    public void notifyIconTitleChanged() {
        notifyIconTitleChanged(createIconStyleInfo());
    }

    public void notifyIconTitleChanged(IconStyleInfo info) {
        onIconTitleChange(info, false);
    }

    /**
     * A null source returns three built-in ARGB defaults. Otherwise each comma-separated part goes
     * through Color.parseColor into the slot with the same index, so a source with one or two
     * parts leaves the remaining slots at 0.
     */
    public int[] parseColors(String source) {
        if (source == null) {
            return new int[]{-15000805, -1, -10027264};
        }
        String[] srcs = source.split(",");
        int size = srcs.length;
        int[] tt = new int[3];
        for (int i = 0; i < size; i++) {
            tt[i] = Color.parseColor(srcs[i]);
        }
        return tt;
    }

    /**
     * A null source gives {true, true}; Boolean.parseBoolean is true only for "true" in any letter
     * case, so "1" or "yes" become false.
     */
    public boolean[] parseBooleanPair(String source) {
        if (source == null) {
            return new boolean[]{true, true};
        }
        String[] srcs = source.split(",");
        boolean[] tt = new boolean[]{true, true};
        for (int i = 0; i < 2; i++) {
            tt[i] = Boolean.parseBoolean(srcs[i]);
        }
        return tt;
    }

    /**
     * Marks matching entries in both lists as selected and all others as not. The argument itself,
     * not the list entry, becomes currentColorModel; coefficients 0 and 1 then clear it anyway.
     */
    public void refreshSelect(int coefficient, MaterialColorModel materialColorModel) {
        for (int i = 0; i < osColorModels.size(); i++) {
            MaterialColorModel model = osColorModels.get(i);
            if (isSameColorModel(materialColorModel, model)) {
                model.setSelect(true);
                this.currentColorModel = materialColorModel;
            } else {
                model.setSelect(false);
            }
        }
        for (int i = 0; i < wallpaperColorModels.size(); i++) {
            MaterialColorModel model = wallpaperColorModels.get(i);
            if (isSameColorModel(materialColorModel, model)) {
                model.setSelect(true);
                this.currentColorModel = materialColorModel;
            } else {
                model.setSelect(false);
            }
        }
        if (coefficient == 0 || coefficient == 1) {
            currentColorModel = null;
        }
        this.currentMode = coefficient;
        Logger.d(TAG, "refreshSelect mCurrentMode =" + currentMode + ", mCurrentMaterialColorModel =" + currentColorModel);
    }

    public List<MaterialColorModel> getWallpaperColorModels() {
        return wallpaperColorModels;
    }

    /**
     * Two models match when both come from "preset" and have the same system palette and index;
     * every other pair is compared by theme style string and index. A null on either side is never
     * a match.
     */
    public boolean isSameColorModel(MaterialColorModel materialColorModel, MaterialColorModel itemMaterialColorModel) {
        if (materialColorModel == null || itemMaterialColorModel == null) {
            return false;
        }
        if (materialColorModel.getColorSource().equals(itemMaterialColorModel.getColorSource())
                && materialColorModel.getColorSource().equals("preset")) {
            return materialColorModel.getSystemPalette() == itemMaterialColorModel.getSystemPalette()
                    && materialColorModel.getColorIndex() == itemMaterialColorModel.getColorIndex();
        } else {
            return materialColorModel.getThemeStyle().equals(itemMaterialColorModel.getThemeStyle())
                    && materialColorModel.getColorIndex() == itemMaterialColorModel.getColorIndex();

        }
    }

    public final void prepareIconChange() {
        Map<String, String> paramsMap = new HashMap<>();
        // Only styles 1 and 2 are reported. Sizes are reported swapped (size 2 as "1", size 1 as
        // "2"), and other sizes are left out of the event.
        if (iconStyleValue == 1) {
            paramsMap.put("icon_type", String.valueOf(1));
        } else if (iconStyleValue == 2) {
            paramsMap.put("icon_type", String.valueOf(2));
        }

        if (iconSizeValue == 2) {
            paramsMap.put("icon_size", String.valueOf(1));
        } else if (iconSizeValue == 1) {
            paramsMap.put("icon_size", String.valueOf(2));
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("018|009|101|097", false, paramsMap);
        // Cached icons and the hotseat redraw manager are released before any redraw, so the next
        // draw builds icons with the new settings.
        IconManager.getInstance().setHotseatIconRedrawManager(null);
        IconManager.getInstance().releaseIcons();

        if (Launcher.getInstance() != null) {
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                CellLayout cellLayout = workspace.getCurrentScreen();
                if (cellLayout != null) {
                    CellPresenter cellPresenter = (CellPresenter) cellLayout.getPresenter();
                    isWorkspaceBusy = cellPresenter.ontouch;
                }
            }
        }
        if (!isWorkspaceBusy) {
            showApplyHintToast();
        }
    }

    /**
     * With byLayoutMode, layout mode 4 selects the first dimension and any other mode the second.
     * With a title view the same choice applies unless ignoreLayoutMode is set. With no launcher,
     * or without byLayoutMode and with no view, 0 is returned.
     */
    public int getIconTitleMargin(boolean byLayoutMode, TextView titleView, boolean ignoreLayoutMode) {
        int layoutMode = LayoutMetrics.getLayoutMode();
        if (Launcher.getInstance() != null) {
            if (byLayoutMode) {
                return layoutMode == 4 ? Launcher.getInstance().getResources().getDimensionPixelSize(2131167102)
                        : Launcher.getInstance().getResources().getDimensionPixelSize(2131167101);
            }
            if (titleView != null) {
                return layoutMode == 4 && !ignoreLayoutMode ? Launcher.getInstance().getResources().getDimensionPixelSize(2131167102)
                        : Launcher.getInstance().getResources().getDimensionPixelSize(2131167101);
            }
        }
        return 0;
    }

    /**
     * Title and folder configuration are reloaded before preparing, so the queued title redraw
     * uses the new values; isSkipAnim sends animation flag 0.
     */
    public void onIconTitleChange(IconStyleInfo iconStyleInfo, boolean isSkipAnim) {
        LauncherEnvironmentManager.getInstance().loadFolderTitleConfig();
        LauncherConfig.getInstance().updateTitleConfig();
        prepareIconChange();

        Logger.moduleInfo(TAG, LauncherSpecialConstants.ICON_LOG_MODULE, "onIconTitleChange:updateDesktopIcon");
        updateDesktopIcon(IconStyleChangeTask.TYPE_ICON_TITLE, isSkipAnim ? 0 : 1, iconStyleInfo);
        notifyChangeIconRadius(true, "onIconTitleChange");
    }

    /**
     * Runs in the background and picks the item in this order: the given item if it matches, a
     * model lookup for the current user in multi-user mode, otherwise the first match in a linear
     * scan. null is stored when nothing matches.
     */
    public final void updatePelsaLiaItem(final ItemInfo2 item) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                ItemInfo2 pelsaLiaItem;
                if (item != null && isMoodCubeItem(item)) {
                    pelsaLiaItem = item;
                } else if (LauncherEnvironmentManager.getInstance().isMultiUserMode()) {
                    pelsaLiaItem = LauncherModel.getInstance(LauncherApplication.getInstance()).findItem(LauncherSpecialConstants.MOOD_CUBE_IDENTIFIER, UserHandleCompat.myUserHandle());
                } else {
                    ArrayList<ItemInfo2> tempItems = LauncherModel.getInstance(LauncherApplication.getInstance()).getItems();
                    if (tempItems != null) {
                        for (int i = 0; i < tempItems.size(); i++) {
                            if (tempItems.get(i) != null && isMoodCubeItem(tempItems.get(i))) {
                                pelsaLiaItem = tempItems.get(i);
                                AppActivateFlagManager.getInstance().setPelsaLiaItem(pelsaLiaItem);
                                return;
                            }
                        }
                    }
                    pelsaLiaItem = null;
                }
                AppActivateFlagManager.getInstance().setPelsaLiaItem(pelsaLiaItem);
            }
        });
    }

    /**
     * The mood cube's item is the one whose component, in short form, is the mood cube
     * identifier.
     */
    public static boolean isMoodCubeItem(ItemInfo2 item) {
        ComponentName component = item.getComponentName();
        return component != null
                && LauncherSpecialConstants.MOOD_CUBE_IDENTIFIER.equals(component.flattenToShortString());
    }

    /**
     * Nothing happens when both positions are equal; the wallpaper-absorb path passes 0 and 100 so
     * that it is never skipped here.
     */
    public void simpleColorChange(final int iconChangeType, final int position, final int lastPosition, boolean isSettingSwitch, String caller) {
        if (position != lastPosition) {
            Logger.d(TAG, "simpleColorChange position:" + position + " lastPosition: " + lastPosition + " isSettingSwitch " + isSettingSwitch + ", caller:" + caller);
            updateIconsForSimpleColor(iconChangeType, isSettingSwitch);
        }
    }

    public void updateIconsForSimpleColor(int iconChangeType, boolean isSkipAnim) {
        prepareIconChange();
        Launcher launcher = Launcher.getInstance();
        Logger.moduleInfo(TAG, LauncherSpecialConstants.ICON_LOG_MODULE, "simpleColorChange:updateDesktopIcon， launcher is " + launcher);
        // isSkipAnim true sends 0 (no animation). The redraw is queued only when a launcher
        // exists, but the radius broadcast is sent either way.
        int doAnim = !isSkipAnim ? 1 : 0;
        if (launcher != null) {
            updateDesktopIcon(iconChangeType, doAnim, createIconStyleInfo());
        }
        notifyChangeIconRadius(true, "simpleColorChange");
    }

    /**
     * Only stores the task; it runs when iconColorListener next fires while wallpaperAbsorbing is
     * true. Callers set that flag separately.
     */
    public void prepareSimpleColorChange(int iconChangeType, int position, int lastPosition, boolean isSettingSwitch, String caller) {
        wallpaperAbsorbRunnable = new Runnable() {
            @Override
            public void run() {
                simpleColorChange(iconChangeType, position, lastPosition, isSettingSwitch, caller);
            }
        };
    }

    /**
     * Nothing changes when no launcher exists. If unbindService throws, for example for a
     * connection that was never registered, the reference and the shown flag keep their values and
     * the error is only logged.
     */
    public void unbindPelsaLiaService() {
        Logger.info(TAG, "unBindService ");
        try {
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().unbindService(serviceConnection);
                pelsaLiaService = null;
                pelsaLiaShown.set(false);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "unBindService e:" + e.getMessage());
        }
    }

    /**
     * Needs material colour support, then rebuilds the colour state on a background executor. The
     * system colours are read before refreshColors, and modes 2 and 3 rebuild currentColorModel
     * from them.
     */
    public void initCurrentType(final Runnable callback) {
        if (!FeatureUtils.isMaterialColorSupported()) {
            return;
        }
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                currentMode = WallpaperColorAbsorbManager.getSystemColorMode();
                int[] systemColors = WallpaperColorAbsorbManager.getSystemColors();
                WallpaperColorAbsorbManager.refreshColors();
                if (currentMode != 2 && currentMode != 3) {
                    currentColorModel = null;
                } else {
                    currentColorModel = WallpaperColorAbsorbManager.buildMaterialColorModel(systemColors == null ? -1 : systemColors[0],
                            systemColors != null ? systemColors[1] : -1, currentMode);
                }
                // Passing currentMode means preset entries are pre-selected only when the system
                // mode is 2.
                buildOsColorModels(currentMode);
                ColorStyle tonalSpot = ColorStyle.TONAL_SPOT;
                Logger.d(TAG, "initCurrentType Style.TONAL_SPOT = " + tonalSpot + ", mCurrentMaterialColorModel =" + currentColorModel
                        + ", mCurrentMode =" + currentMode + "systemColor[0]"
                        + (systemColors != null ? ColorFormat.format(systemColors[0]) : "null"));
                // Each wallpaper seed is expanded in these four styles, in this order.
                if (FeatureUtils.isWallpaperColorSupported()) {
                    colorStyleList.clear();
                    colorStyleList.add(tonalSpot);
                    colorStyleList.add(ColorStyle.SPRITZ);
                    colorStyleList.add(ColorStyle.VIBRANT);
                    colorStyleList.add(ColorStyle.EXPRESSIVE);
                    WallpaperColors wallpaperColors = WallpaperManager.getInstance(LauncherApplication.getInstance())
                            .getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
                    // When the system reports no wallpaper colours, they are computed from the
                    // launcher's own wallpaper bitmap.
                    if (wallpaperColors == null) {
                        Bitmap bitmap = LauncherWallpaperManager.getInstance().getWallpaperBitmap();
                        if (bitmap != null) {
                            wallpaperColors = WallpaperColors.fromBitmap(bitmap);
                        }
                    }
                    if (wallpaperColors == null) {
                        Logger.warn(TAG, "wallpaperColors is null");
                        // Returning here also skips the callback, so callers waiting for it get no
                        // call when no wallpaper colours exist.
                        return;
                    }
                    // At most 10 seeds, giving up to 10 × 4 = 40 wallpaper models.
                    buildColorSeeds(wallpaperColors, 10, "home_wallpaper");
                }
                if (callback != null) {
                    // The callback runs inline when this is already the main looper, which is not
                    // the case for an executor thread; otherwise it is posted to the main thread.
                    if (mainHandler.getLooper() == Looper.myLooper()) {
                        callback.run();
                    } else {
                        mainHandler.post(callback);
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ names the callers use
    // The rest of the launcher calls these settings and actions under shorter names; each one
    // is the member above.

    public int getIconSize() {
        return getIconSizeValue();
    }

    public int getIconShape() {
        return getIconShapeValue();
    }

    /**
     * Same value as getIconShape; the shape setting is the one stored under the radius style key.
     */
    public int getIconRadiusValue() {
        return getIconShapeValue();
    }

    public int getIconStyle() {
        return getIconStyleValue();
    }

    public int getIconTitle() {
        return getIconTitleValue();
    }

    public int getLastIconSize() {
        return getLastIconSizeValue();
    }

    public int getLastIconShape() {
        return getLastIconShapeValue();
    }

    public int getLastIconStyle() {
        return getLastIconStyleValue();
    }

    public int getLastIconTitle() {
        return getLastIconTitleValue();
    }

    public int getIconColor() {
        return getColorIndex();
    }

    /** 1 for the plain system icon styles, 0 for the coloured ones (styles 2, 4, 5, 6). */
    public int getSystemIconMode() {
        return getIconStyleType();
    }

    public boolean isIconStyleSpecial() {
        // True for styles 2, 4, 5 and 6, the same set that getIconStyleType maps to 0.
        return getIconStyleType() == 0;
    }

    /** The colour mode last selected in the panel (0 none, 3 wallpaper colours, ...). */
    public int getLayoutMode() {
        return currentMode;
    }

    public MaterialColorModel getSelectedColorModel() {
        return getCurrentColorModel();
    }

    public boolean isPelsaLiaShowing() {
        return isPelsaLiaShown();
    }

    public boolean isShowing() {
        return isPelsaLiaShown();
    }

    public boolean isShow() {
        return isPelsaLiaShown();
    }

    public void open(int entrance) {
        openPelsaLia(entrance);
    }

    public void openPelsaLiaEntrance(int entrance) {
        openPelsaLia(entrance);
    }

    public void close(String from) {
        closePelsaLia(from);
    }

    public void closePelsaLiaInternal(String from, boolean force) {
        closePelsaLia(from, force);
    }

    /** Closes the panel only while it is shown. */
    public void closePelsaLiaIfNeeded(String from) {
        if (isPelsaLiaShown()) {
            closePelsaLia(from);
        }
    }

    /**
     * Only unbinds the service; the icon colour listener stays registered.
     */
    public void release() {
        unbindPelsaLiaService();
    }

    public void cancelPendingUpdates() {
        removePendingIconUpdates();
    }

    public IconStyleInfo createDesktopInfo() {
        return createIconStyleInfo();
    }

    public void notifyIconRadiusChanged(boolean isSendBroadcast, String from) {
        notifyChangeIconRadius(isSendBroadcast, from);
    }

    public static void reinitIconRedrawManager(String from) {
        callIconRedrawManagerReInit(from);
    }

    public int[] parseColorArray(String source) {
        return parseColors(source);
    }

    public boolean[] parseBooleanArray(String source) {
        return parseBooleanPair(source);
    }

    public void refreshSelection(int coefficient, MaterialColorModel model) {
        refreshSelect(coefficient, model);
    }

    public void initColorModels(Runnable callback) {
        initCurrentType(callback);
    }

    public static void updateDesktopIconWithAnimation(int type, int animType, int mode) {
        updateDesktopIcon(type, animType, mode);
    }

    public void onSimpleColorChange(int iconChangeType, int position, int lastPosition, boolean isSettingSwitch, String caller) {
        simpleColorChange(iconChangeType, position, lastPosition, isSettingSwitch, caller);
    }

    /**
     * Stores the deferred task only; the absorbing flag must still be set for it to run.
     */
    public void setWallpaperAbsorbRunnable(int iconChangeType, int position, int lastPosition, boolean isSettingSwitch, String caller) {
        prepareSimpleColorChange(iconChangeType, position, lastPosition, isSettingSwitch, caller);
    }

    /** Marks whether an icon style change is running; icon updates wait while it is. */
    public void setStyleChanging(boolean changing) {
        iconChangePending = changing;
    }

    /** Which settings screen drives the panel ("2": opened from the settings). */
    public String pelsaLiaParams;

    /**
     * Any value other than "2", including null, clears enteredFromSetting.
     */
    public void updatePelsaLiaParams(String params) {
        pelsaLiaParams = params;
        enteredFromSetting = "2".equals(params);
    }

    /**
     * A change of style, shape, size and title made in the settings panel: the new values are
     * stored, the old ones kept as the last values, and the desktop icons are redrawn.
     */
    public void onIconChanged(int style, int shape, int size, int title, int oldStyle, int oldShape, int oldSize,
            int oldTitle, boolean animate) {
        lastIconStyleValue = oldStyle;
        lastIconShapeValue = oldShape;
        lastIconSizeValue = oldSize;
        lastIconTitleValue = oldTitle;
        iconStyleValue = style;
        iconShapeValue = shape;
        iconSizeValue = size;
        iconTitleValue = title;
        prepareIconChange();
        updateDesktopIcon(IconStyleChangeTask.iconChangeTypeAll, animate ? 1 : 0, createIconStyleInfo());
        notifyChangeIconRadius(true, "onIconChanged");
    }

    /** Text size of item titles in pixels; layout mode 4 uses the smaller size. */
    public float getTextSize(boolean byLayoutMode, TextView titleView, boolean ignoreLayoutMode) {
        // Example: layout mode 4 with byLayoutMode false and ignoreLayoutMode true is not small,
        // so "title_text_size" with 12f is used.
        boolean small = LayoutMetrics.getLayoutMode() == 4 && (byLayoutMode || !ignoreLayoutMode);
        return app.util3.LauncherConfig.getInstance().dimen(small ? "title_text_size_small" : "title_text_size", small ? 11f : 12f);
    }

    public float getTitleTextSize(boolean byLayoutMode, TextView titleView, boolean ignoreLayoutMode) {
        return getTextSize(byLayoutMode, titleView, ignoreLayoutMode);
    }
}
