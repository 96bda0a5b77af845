/*
 * Drives a settings preference that previews and changes the home-screen icon style: system style
 * on or off, a colour source from a horizontal list, icon shape and size from two three-step
 * seekbars, and whether titles show. Binding loads the committed values from PelsaLiaManager,
 * builds the colour list and views, then renders eight app icons off the main thread and posts
 * them to the UI. Most user changes reach onIconChange, which records new and old values, rebuilds
 * the mTaskLabel runnable unless told to skip, and queues a background job that saves settings,
 * redraws the preview bitmaps and posts a toggle animation to the main thread. mTaskLabel reaches
 * PelsaLiaManager only when scheduleIconChange posts it, debounced by 1000 ms. onResume and
 * refreshPanelState bring the controls back in line with stored state.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.quickstep.utils.FontSizeLimitUtils;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.custom.CustomMoodSeekbar;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.example.iconredrawmanager.IconRedrawManager;
import com.torviria.widget.selection.VRadioButton;
import com.torviria.widget.vgearseekbar.VGearSeekbarCompat;

import app.launcher.accessibility.TalkBackManager;
import anim2.AnimatorCallbackAdapter;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.deform.DeformIconStyleManager;
import app.compat.DeviceCompatInfo;
import app.uninstall2.AppExecutors;
import app.grid.CellLayout2;
import icon.IconProcessUtil;
import iconstyle.IconStyleChangeTask;
import iconstyle.IconStyleUtil;
import log2.Logger;
import app.launcher.style.PelsaLiaManager;
import app.launcher.style.PelsaLiaWallpaperManager;
import app.nightmode.NightModeHelper;
import app.style.WallpaperStyleItem;
import app.theme.CustomThemeFilesUtil;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;
import app.wallpaper.WallpaperColorAbsorbManager;
import app.launcher.util.HeavyWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to its own radio group, colour list and seekbars. The colour-list listener is attached
 * only while system icon style is on, which is system_icon_mode 0.
 */
public class IconStylePanelPreference extends Preference
        implements RadioGroup.OnCheckedChangeListener, SimpleColorAdapter.OnItemSelectListener, VGearSeekbarCompat.OnSeekChangeListener {

    private static final String TAG = "IconStylePanelPreference";

    /**
     * Shared by every animation in this class: a cubic Bézier easing with control points (0.33, 0)
     * and (0.67, 1).
     */
    public static PathInterpolator interpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    /**
     * Committed icon style read from PelsaLiaManager. updateStyleValues may replace it from the
     * region priority table, and it picks the theme path and style when preview bitmaps are drawn.
     */
    public int style_value = 1;
    /**
     * 0 means the system-style radio is on and the colour list is active; 1 means off.
     * initIconStyleData and onCheckedChanged set it.
     */
    public int system_icon_mode = 1;

    /**
     * Shape and size levels from 0 to 2, matching the three ticks of each seekbar. Preview drawing
     * reads them, and getShapeLabel and getSizeLabel map them to labels.
     */
    public int mIconShapeValue = 1;
    public int mIconSizeValue = 0;

    // 当前预览的新值
    public int mIconStyleValue = 1;
    /**
     * These are copied into the delayed PelsaLiaManager task. The task reads the fields when it
     * runs, not when it is created, so later edits before the delay ends are what get sent.
     */
    public int mShapeValue = 1;
    public int mSizeValue = 0;

    // 当前预览的旧值
    public int mIconStyleOldValue = 1;
    public int mIconShapeOldValue = 1;
    public int mIconSizeOldValue = 0;

    // 标题是否显示
    public boolean mIsShowTitleValue = true;

    /**
     * Index into mStyleList of the applied colour item: 0 is wallpaper colour, 1 is colourful, 2
     * and up are palettes.
     */
    public int mLastSimpleColorIndex;
    /**
     * Last result of computeTransformIconStyle, 0, 1 or 2. It is passed as the old style to the
     * next onIconChange.
     */
    public int mLastTransformIconStyle;
    /**
     * Created in initView on the main looper. Background jobs post their view updates through it,
     * so those jobs must not start before initView has run.
     */
    public Handler mUiHandler;
    public IconRedrawManager mIconRedrawManager;
    public ObjectAnimator mTitleObjectAnimator;
    public ObjectAnimator mGridObjectAnimator;
    public AnimatorSet mIconStyleAnimatorSet;
    public AnimatorSet mIconPreviewAnimatorSet;
    public TextView mTitleTv;
    public TextView mStyleTitleTv;
    public TextView mOptionTitleA;
    public TextView mOptionTitleB;
    public Context mContext;
    public FrameLayout mStyleListLayout;
    public LinearLayout mShapeLayout;
    public RelativeLayout mSizeLayout;
    public RelativeLayout mPanelFold;
    public TextView mShapeTitle;
    public VGearSeekbarCompat mShapeSeekbar;
    public CustomMoodSeekbar mShapeMoodSeekbar;
    public TextView mSizeTitle;
    public VGearSeekbarCompat mSizeSeekbar;
    public CustomMoodSeekbar mSizeMoodSeekbar;
    public RadioGroup mRadioGroup;
    public VRadioButton mOnRadio;
    public VRadioButton mOffRadio;
    public ImageView mPreviewImgOn;
    public ImageView mPreviewImgOff;
    public IconStyleSimpleRv mSimpleColorList;
    public SimpleColorAdapter mSimpleColorAdapter;
    public LinearLayout mSimpleOut;
    public RelativeLayout mPanelRl;
    public String mShapeLabel0;
    public String mShapeLabel1;
    public String mShapeLabel2;
    public String mSizeLabel0;
    public String mSizeLabel1;
    public String mSizeLabel2;
    /**
     * Holds eight entries after initView, index-aligned with COMPONENT_NAME_LIST and the two
     * bitmap lists.
     */
    public List<ImageView> mIconViews = new ArrayList<>();
    public List<TextView> mIconTexts = new ArrayList<>();
    public List<Bitmap> mIconList = new ArrayList<>();
    public List<ImageView> mPreviewIconViews = new ArrayList<>();
    public List<TextView> mPreviewLabelViews = new ArrayList<>();
    public List<Bitmap> mAppIconInfos = new ArrayList<>();
    /**
     * Keys are a style digit followed by a shape digit, the same form of key that
     * updateStyleValues builds.
     */
    public static HashMap<String, Integer> regionPriorityMap = new HashMap<>();
    /**
     * Colour items in list order: wallpaper colour, colourful, system palettes, the sixteen local
     * palettes, then theme palettes. Adapter positions index this list directly.
     */
    public List<WallpaperStyleItem> mStyleList = new ArrayList<>();
    public DeviceCompatInfo deviceCompatInfo = new DeviceCompatInfo();
    public List<String> mShapeLabelList = new ArrayList<>();
    public List<String> mSizeLabelList = new ArrayList<>();

    /**
     * Carries only mTaskLabel. scheduleIconChange clears every message on it before posting again.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Next PelsaLiaManager notification, either a simple-colour change or an icon change.
     * scheduleSimpleColorChange or onIconChange builds it, but it runs only when
     * scheduleIconChange posts it.
     */
    public Runnable mTaskLabel;
    /**
     * Background preview job still waiting on HeavyWorker. It is cleared by resetState when its
     * animation starts, and by release.
     */
    public Runnable pendingPreviewTask;
    /**
     * New (State) and old (Flag) title values sent in the icon-change task. They are opposite only
     * when the title switch fired; otherwise they are equal.
     */
    public boolean mIsShowTitleState = true;
    public boolean mIsShowTitleFlag = true;

    public boolean mIsChange = false;

    static {
        regionPriorityMap.put("10", 4);
        regionPriorityMap.put("11", 2);
        regionPriorityMap.put("12", 2);
        regionPriorityMap.put("20", 3);
        regionPriorityMap.put("21", 1);
        regionPriorityMap.put("22", 1);
        regionPriorityMap.put("00", 6);
        regionPriorityMap.put("01", 5);
        regionPriorityMap.put("02", 5);
    }

    /**
     * Eight components whose icons fill the eight preview slots, in slot order.
     */
    public ComponentName[] COMPONENT_NAME_LIST = {new ComponentName("com.android.mms",
            "com.android.mms.ui.ConversationList"), new ComponentName("com.android.filemanager",
            "com.android.filemanager.FileManagerActivity"), new ComponentName("com.vivo.gallery",
            "com.android.gallery3d.vivo.GalleryTabActivity"), new ComponentName("com.android.settings",
            "com.android.settings.Settings"), new ComponentName("com.android.camera",
            "com.android.camera.CameraActivity"), new ComponentName("com.vivo.browser",
            "com.vivo.browser.BrowserActivity"), new ComponentName("com.evmerel.appstore",
            "com.evmerel.appstore.ui.AppStore"), new ComponentName("com.android.contacts",
            "com.android.contacts.DialtactsContactsEntryActivity")};

    /**
     * Sixteen local palettes. Each is three comma-separated colours that parseColorValues turns
     * into ints, and item i is shown with drawable simple_color_(i+1).
     */
    public String[] colorValues = {"#ffffff,#f34d7e,#ffd062", "#ffffff,#3c79c3,#f4d15d", "#ffffff,#443e3e,#fb475f", "#ffffff,#443e3e,#f7d052", "#fff4ed,#d96044,#ffa437", "#f1fff0,#368e5f,#95e45a", "#eef5ff,#435fa3,#65b4ec", "#ffffff,#ff5959,#b2e488", "#ffffff,#5257cd,#b2e488", "#ffffff,#9956db,#fcc17e", "#ffffff,#4d707d,#b0ce99", "#ffffff,#ca7e55,#fcdc6b", "#ffffff,#6364a9,#fcb2a1", "#ffffff,#5f6066,#ddb595", "#ffffff,#5f6066,#aec998", "#ffffff,#444444,#a4a4a4"};

    /**
     * Posted to HeavyWorker whenever the wallpaper colour item is chosen or restored.
     */
    public Runnable mWallpaperTask = () -> {
        pickIconColorFromWallpaper();
    };
    /**
     * Asks WallpaperColorAbsorbManager to derive the icon colour from the current wallpaper
     * bitmap. If the first call returns false it tries once more, and the second result is not
     * checked.
     */
    public static void pickIconColorFromWallpaper() { //  从壁纸取色
        Bitmap bitmap = PelsaLiaWallpaperManager.getInstance().getWallpaperBitmap();
        if (!WallpaperColorAbsorbManager.pickIconColor(bitmap)) {
            WallpaperColorAbsorbManager.pickIconColor(bitmap);
        }
    }

    public IconStylePanelPreference(Context context) {
        this(context, null);
    }

    public IconStylePanelPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconStylePanelPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All constructors end here. The layout resource is fixed, so onBindViewHolder can find every
     * view id it looks up.
     */
    public IconStylePanelPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        setLayoutResource(R.layout.icon_style_panel_preference);
        Logger.d(TAG, "IconStylePanelPreference: ");
    }

    /**
     * Stores the set so cancelAnimations can stop it later, and returns the argument so the caller
     * can chain it.
     */
    public static AnimatorSet accessSetIconPreviewAnimatorSet(IconStylePanelPreference preference, AnimatorSet animatorSet) {
        preference.mIconPreviewAnimatorSet = animatorSet;
        return animatorSet;
    }

    /**
     * A new toggle animation starts: the preview job that produced its bitmaps has run, so it is
     * no longer pending.
     */
    public static void resetState(IconStylePanelPreference preference) {
        preference.pendingPreviewTask = null;
    }

    /**
     * The static accessors below hand panel fields to a caller that holds the preference. Each
     * returns the live field or list reference at the time of the call.
     */
    public static IconStyleSimpleRv accessGetSimpleColorList(IconStylePanelPreference preference) {
        return preference.mSimpleColorList;
    }

    public static List<ImageView> accessGetIconViews(IconStylePanelPreference preference) {
        return preference.mIconViews;
    }

    public static List<Bitmap> accessGetIconList(IconStylePanelPreference preference) {
        return preference.mIconList;
    }

    public static List<TextView> accessGetIconTexts(IconStylePanelPreference preference) {
        return preference.mIconTexts;
    }

    public static List<ImageView> accessGetPreviewIconViews(IconStylePanelPreference preference) {
        return preference.mPreviewIconViews;
    }

    public static List<TextView> accessGetPreviewLabelViews(IconStylePanelPreference preference) {
        return preference.mPreviewLabelViews;
    }

    public static int accessGetIconStyleValue(IconStylePanelPreference preference) {
        return preference.mIconStyleValue;
    }

    public static int accessGetShapeValue(IconStylePanelPreference preference) {
        return preference.mShapeValue;
    }

    /**
     * Posts the pending mTaskLabel after the debounce delay.
     */
    public static void accessScheduleIconChange(IconStylePanelPreference preference) {
        preference.scheduleIconChange();
    }

    public static List<Bitmap> accessGetAppIconInfos(IconStylePanelPreference preference) {
        return preference.mAppIconInfos;
    }

    public static int accessGetSizeValue(IconStylePanelPreference preference) {
        return preference.mSizeValue;
    }

    public static boolean accessIsShowTitleState(IconStylePanelPreference preference) {
        return preference.mIsShowTitleState;
    }

    public static int accessGetIconStyleOldValue(IconStylePanelPreference preference) {
        return preference.mIconStyleOldValue;
    }

    public static int accessGetIconShapeOldValue(IconStylePanelPreference preference) {
        return preference.mIconShapeOldValue;
    }

    public static int accessGetIconSizeOldValue(IconStylePanelPreference preference) {
        return preference.mIconSizeOldValue;
    }

    public static boolean accessIsShowTitleFlag(IconStylePanelPreference preference) {
        return preference.mIsShowTitleFlag;
    }

    public static Context accessGetContext(IconStylePanelPreference preference) {
        return preference.mContext;
    }

    public static VRadioButton accessGetOnRadio(IconStylePanelPreference preference) {
        return preference.mOnRadio;
    }

    public static VRadioButton accessGetOffRadio(IconStylePanelPreference preference) {
        return preference.mOffRadio;
    }

    public static TextView accessGetOptionTitleA(IconStylePanelPreference preference) {
        return preference.mOptionTitleA;
    }

    public static AnimatorSet accessGetIconPreviewAnimatorSet(IconStylePanelPreference preference) {
        return preference.mIconPreviewAnimatorSet;
    }

    public static TextView accessGetOptionTitleB(IconStylePanelPreference preference) {
        return preference.mOptionTitleB;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        view.setBackground(null); // 移除Preference框
        // Labels must exist before initView, which passes mShapeLabelList and mSizeLabelList to
        // the seekbars as tick descriptions.
        initLabels(); // 初始化图标的文案
        // mStyleList must be filled before initIconStyleData, whose colour-index lookup scans it,
        // and before initView builds the adapter on it.
        initStyleItems();  // 初始化simplecolor和theme中数据
        initIconStyleData(true);
        initView(view);
        // Loads icons on a background thread. The UI part is posted through mUiHandler, which
        // initView creates, so the load starts after it.
        updatePreviewAppIcon();
        // Runs after data and views are ready and pushes the loaded values into the controls.
        refreshPanelState();
        updateViewVisibility();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only radio_system_on maps to system_icon_mode 0; any other id counts as off.
        boolean systemMode = checkedId == R.id.radio_system_on;
        setPreviewImagesVisible(systemMode);
        if (systemMode) {
            system_icon_mode = 0;
            mSimpleColorAdapter.setListener(this);
            // Restores the last colour mode. It passes true so onItemSelected does not return
            // early when the index is unchanged.
            initLastMode(true);
            animateStyleList(true);
            animateRadioButtons(true);
        } else {
            system_icon_mode = 1;
            mSimpleColorAdapter.setListener(null);
            WallpaperColorAbsorbManager.setIconColorMode(0);
            // Style 2 marks system style off. The old style passed is the previous
            // mLastTransformIconStyle, which becomes 2 only after this call.
            applyIconChange(2, mIconShapeValue, mIconSizeValue, mLastTransformIconStyle, mIconShapeValue, mIconSizeValue, false);
            // Value 1 hides the subtitle whatever the colour index is.
            updateTitleText(1, mLastSimpleColorIndex);
            animateStyleList(false);
            animateRadioButtons(false);
            mLastTransformIconStyle = 2;
        }
        TalkBackManager.getInstance().sendAnnouncement(mContext.getString(R.string.choose_tab_text_1,
                systemMode ? mContext.getString(R.string.icon_system_on) : mContext.getString(R.string.icon_system_off)));
        updateRadioDescriptions(systemMode);
        reportStyleData();
    }

    @Override
    public void onProgressChanged2(VGearSeekbarCompat seekBar, int progress, boolean fromUser) {
        // Only user drags count. setProgress from refreshPanelState does not re-apply a change.
        if (!fromUser) return;
        try {
            Logger.d(TAG, "onProgressChanged level = " + progress);
            switch (seekBar.getId()) {
                case R.id.shape_seekbar_custom:
                    // The gear seekbar reports its tick level instead of raw progress, then falls
                    // through to share the level-seekbar code below.
                    progress = LauncherUtilities.getSeekbarTickLevel(seekBar);
                case R.id.shape_seekbar_level:
                    int style = computeTransformIconStyle(system_icon_mode, mSimpleColorAdapter.getSelectedPosition());
                    applyIconChange(style, progress, mIconSizeValue, mLastTransformIconStyle, mIconShapeValue, mIconSizeValue, false);
                    // Assigned after applyIconChange so that call still sees the previous shape as
                    // the old value. It also overrides whatever updateStyleValues derived, and
                    // getShapeLabel on the next line reads the new level.
                    mIconShapeValue = progress;
                    TalkBackManager.getInstance().sendAnnouncement(String.format(getContext().getString(R.string.seek_touch), getShapeLabel()));
                    break;
                case R.id.size_seekbar_custom:
                    progress = LauncherUtilities.getSeekbarTickLevel(seekBar);
                case R.id.size_seekbar_level:
                    // The size path tolerates a missing adapter, which happens with an unknown
                    // theme version, and falls back to mLastSimpleColorIndex.
                    int position = (mSimpleColorAdapter == null) ? mLastSimpleColorIndex : mSimpleColorAdapter.getSelectedPosition();
                    int transformStyle = computeTransformIconStyle(system_icon_mode, position);
                    applyIconChange(transformStyle, mIconShapeValue, progress, mLastTransformIconStyle, mIconShapeValue, mIconSizeValue, false);
                    mIconSizeValue = progress;
                    TalkBackManager.getInstance().sendAnnouncement(String.format(getContext().getString(R.string.seek_touch), getSizeLabel()));
                    break;
                default:
                    break;
            }
            reportStyleData();
        } catch (Exception e) {
            Logger.e(TAG, "getCurrentTickLevel exception");
        }
    }

    @Override
    public void onStartTrackingTouch2(VGearSeekbarCompat seekBar) {

    }

    @Override
    public void onStopTrackingTouch2(VGearSeekbarCompat seekBar) {

    }

    @Override
    public void onItemSelected(View view, int position, boolean responseClick) {
        Logger.d(TAG, "lastPosition = " + mLastSimpleColorIndex + " position= " + position);
        // Reselecting the same index is ignored unless the caller forces it with responseClick, as
        // initLastMode does for the radio toggle.
        if ((mLastSimpleColorIndex == position) && !responseClick) {
            Logger.d(TAG, "same position, return");
            return;
        }
        if (position < 0) {
            Logger.e(TAG, "position error");
            return;
        }

        mSimpleColorAdapter.setSelectedPosition(position);
        int currentIconStyle = 0;
        // Wallpaper colour sets mode 1, queues colour picking on HeavyWorker and prepares a
        // simple-colour task. The colourful branch below builds no such task.
        if (position == 0) { //  从壁纸取色
            WallpaperColorAbsorbManager.setIconColorMode(1);
            HeavyWorker.post2(mWallpaperTask);
            scheduleSimpleColorChange(position, mLastSimpleColorIndex);
            currentIconStyle = 0;
        } else if (position == 1) { //  彩色
            WallpaperColorAbsorbManager.setIconColorMode(0);
            currentIconStyle = 1;
        } else { // 其他取色板
            WallpaperColorAbsorbManager.setIconColorMode(2);
            // Palette colours are pushed only when the index changes. The title holds the three
            // colours and the summary holds the two flags.
            if (mLastSimpleColorIndex != position) {
                String title = mStyleList.get(position).getTitle();
                String summary = mStyleList.get(position).getSummary();
                int[] color = parseColorValues(title);
                boolean[] isShowTitle = parseShowTitleFlags(summary);
                if (color != null && color.length >= 3 && isShowTitle != null && isShowTitle.length >= 2) {
                    WallpaperColorAbsorbManager.setIconColor(color[0], color[1], color[2], isShowTitle[0], isShowTitle[1]);
                }
            }
            scheduleSimpleColorChange(position, mLastSimpleColorIndex);
            currentIconStyle = 0;
        }
        // skipNotify is true when the style value does not change, which leaves the simple-colour
        // task in mTaskLabel. For example, going from palette 5 (style 0) to wallpaper 0 gives 0
        // == 0, so the task stays. Going from 5 to colourful 1 gives 1 != 0, so onIconChange
        // replaces it with an icon-change task.
        applyIconChange(currentIconStyle, mIconShapeValue, mIconSizeValue, mLastTransformIconStyle, mIconShapeValue, mIconSizeValue, currentIconStyle == mLastTransformIconStyle);
        updateTitleText(0, position);
        mLastSimpleColorIndex = position;
        // Computed from the new index with mode 0. The method also checks the system_icon_mode
        // field, so with system style on, index 1 gives 1 and every other index gives 0.
        mLastTransformIconStyle = computeTransformIconStyle(0, mLastSimpleColorIndex);
        reportStyleData();
    }

    /**
     * Only stores the task; it runs when scheduleIconChange posts mTaskLabel. The two positions
     * are captured now, unlike the fields the icon-change task reads when it runs.
     */
    public final void scheduleSimpleColorChange(int newPosition, int oldPosition) {
        mTaskLabel = new Runnable() {
            @Override
            public void run() {
                PelsaLiaManager.getInstance().onSimpleColorChange(IconStyleChangeTask.iconChangeTypeWidget,
                        newPosition, oldPosition, true, "onSimpleColorChange from settings");
            }
        };
    }

    /**
     * Null gives a fixed fallback triple. Otherwise each comma part is parsed with
     * Color.parseColor; for example, "#ffffff,#f34d7e,#ffd062" yields three opaque ints. A
     * malformed part makes parseColor throw IllegalArgumentException.
     */
    public final int[] parseColorValues(String str) {
        int[] color = {-15000805, -1, -10027264};
        if (str == null) return color;
        String[] values = str.split(",");
        color = new int[3];
        for (int i = 0; i < values.length; i++) {
            color[i] = Color.parseColor(values[i]);
        }
        return color;
    }

    /**
     * Reads the first two comma parts as booleans, and null gives {true, true}.
     * Boolean.parseBoolean is true only for "true" in any case, so "true,false" gives {true,
     * false} and "yes,1" gives {false, false}.
     */
    public final boolean[] parseShowTitleFlags(String defName) {
        if (null == defName) {
            return new boolean[]{true, true};
        }
        String[] values = defName.split(",");
        boolean[]  isShowTitle = {true, true};
        try {
            for (int i = 0; i < 2; i++) {
                isShowTitle[i] = Boolean.parseBoolean(values[i]);
            }
        } catch (NumberFormatException e) {
            Logger.e(TAG, "iconAttrCompose NumberFormatException");
        }
        return isShowTitle;
    }

    /**
     * Reloads the committed style from PelsaLiaManager. Pass true only on first bind. onResume
     * passes false so the colour index it resolves itself is not overwritten here.
     */
    public final void initIconStyleData(boolean initLastValue) {
        style_value = PelsaLiaManager.getInstance().getIconStyle();
        system_icon_mode = PelsaLiaManager.getInstance().getSystemIconMode();
        mIconShapeValue = PelsaLiaManager.getInstance().getIconShape();
        mIconSizeValue = PelsaLiaManager.getInstance().getIconSize();
        mIsShowTitleValue = LauncherEnvironmentManager.getInstance().isHomeScreenTitleDisplayed();

        Logger.d(TAG, "initIconStyleData: mIconShapeValue:" + mIconShapeValue +
                "  mIconSizeValue:" + mIconSizeValue + " mIconStyleShapeValue:" + style_value);

        if (initLastValue) {
            // The index and transform style are derived from the stored colour mode;
            // resolveSimpleColorIndex holds the mapping.
            int iconColorMode = WallpaperColorAbsorbManager.getIconColorMode();
            mLastSimpleColorIndex = resolveSimpleColorIndex(iconColorMode);
            mLastTransformIconStyle = computeTransformIconStyle(system_icon_mode, mLastSimpleColorIndex);
            Logger.d(TAG, "initIconStyleData mLastSimpleColorIndex = " + mLastSimpleColorIndex +
                    "  mLastTransformIconStyle = " + mLastTransformIconStyle);
        }
    }

    /**
     * Gives 2 when the passed mode is off. Otherwise it gives 1 only for colourful (index 1) and
     * only if the system_icon_mode field is also 0, else 0. For example, (0, 1) with the field at
     * 0 gives 1, (0, 4) gives 0, and (1, any index) gives 2.
     */
    public final int computeTransformIconStyle(int systemIconMode, int position) {
        int transformIconStyle;
        if (systemIconMode == 0) {
            transformIconStyle = (position == 1 && system_icon_mode == 0) ? 1 : 0;
        } else {
            transformIconStyle = 2;
        }
        return transformIconStyle;
    }

    /**
     * Maps requested values through the LauncherSpecialConstants tables. A null or empty table
     * leaves its field unchanged, while a missing key gives a default: style 1, size 0, shape 1.
     * The title flag differs: with no table or no key it becomes true.
     */
    public void updateStyleValues(int iconStyleValue, int shapeValue, int iconSizeValue, int isShowTitleValue, String caller) {
        HashMap<String, Integer> regionPriorityMap = LauncherSpecialConstants.getRegionPriorityMap();
        if (null != regionPriorityMap && !regionPriorityMap.isEmpty()) {
            // For example, style 0 and shape 2 give the key "02".
            String key = String.valueOf(iconStyleValue) + String.valueOf(shapeValue);
            Integer val = regionPriorityMap.get(key);
            style_value = val == null ? 1 : val;
        }
        HashMap<String, Integer> numberPriorityMap = LauncherSpecialConstants.getNumberPriorityMap();
        if (null != numberPriorityMap && !numberPriorityMap.isEmpty()) {
            String key = String.valueOf(iconSizeValue);
            Integer val = numberPriorityMap.get(key);
            mIconSizeValue = val == null ? 0 : val;
        }
        HashMap<String, Integer> numberStyleMap = LauncherSpecialConstants.getNumberStyleMap();
        if (null != numberStyleMap && !numberStyleMap.isEmpty()) {
            String key = String.valueOf(shapeValue);
            Integer val = numberStyleMap.get(key);
            mIconShapeValue = val == null ? 1 : val;
        }
        //设置图标标题是否显示
        HashMap<String, Integer> flagMap = LauncherSpecialConstants.getFlagMap();
        Integer flag = null;
        if (null != flagMap && !flagMap.isEmpty()) {
            String key = String.valueOf(isShowTitleValue);
            flag = flagMap.get(key);
        }
        // Only a mapped value of 1 means titles are shown. When there is no mapping, the default
        // of 1 also means shown.
        mIsShowTitleValue = (flag == null ? 1 : flag) == 1;
        Logger.i(TAG, "onChangeValue mIconStyleShapeValue:" + style_value + ",mIconSizeValue:" + mIconSizeValue
                + ",mIconShapeValue:" + mIconShapeValue + ", mIsShowTitleValue: " + mIsShowTitleValue + ", caller:" + caller);
    }


    /**
     * Restores the colour mode saved before system style was turned off. With no saved mode (-1),
     * the adapter's current index picks the mode and colours directly. Otherwise the saved mode is
     * reapplied and onItemSelected runs for the matching index, so icons and subtitle follow it.
     */
    public final void initLastMode(boolean responseClick) {
        int lastMode = WallpaperColorAbsorbManager.getIconColorPreMode();
        Logger.d(TAG, "last mode = " + lastMode);
        if (lastMode == -1) {
            // first use
            int curPosition = mSimpleColorAdapter.getSelectedPosition();
            mSimpleColorAdapter.setSelectedPosition(curPosition);
            if (curPosition == 0) {
                HeavyWorker.post2(mWallpaperTask);
                WallpaperColorAbsorbManager.setIconColorMode(1);
            } else if (curPosition == 1) {
                WallpaperColorAbsorbManager.setIconColorMode(0);
            } else {
                WallpaperColorAbsorbManager.setIconColorMode(2);
                String title = mStyleList.get(curPosition).getTitle();
                String summary = mStyleList.get(curPosition).getSummary();
                int[] color = parseColorValues(title);
                boolean[] isShowTitle = parseShowTitleFlags(summary);
                if (color != null && color.length >= 3 && isShowTitle != null && isShowTitle.length >= 2) {
                    WallpaperColorAbsorbManager.setIconColor(color[0], color[1], color[2], isShowTitle[0], isShowTitle[1]);
                }
            }
        } else {
            if (1 == lastMode) {
                // Wallpaper mode (1) queues colour picking again before the mode is set.
                HeavyWorker.post2(mWallpaperTask);
            }
            WallpaperColorAbsorbManager.setIconColorMode(lastMode);
            onItemSelected(null, resolveSimpleColorIndex(lastMode), responseClick);
        }

    }
    /**
     * Maps a colour mode to a list index. Mode 1 gives 0 (wallpaper), mode 2 gives the palette
     * whose three colours equal the stored back, fore and main colours, and any other mode gives 1
     * (colourful). In mode 2 with no match the result is also 1, and if several palettes match,
     * the last one wins.
     */
    public final int resolveSimpleColorIndex(int iconColorMode) {
        Logger.d(TAG, "mode = " + iconColorMode);
        int index = 0;
        if (iconColorMode == 1) { // default
            index = 0;
        } else if (iconColorMode == 2) { // simplecolor or themecolor
            int currentIconColor = WallpaperColorAbsorbManager.getIconBackColor();
            int currentIconAlphaColor = WallpaperColorAbsorbManager.getIconForeColor();
            int currentIconTextColor = WallpaperColorAbsorbManager.getIconMainColor();
            // In mode 2 the two fixed items are never marked opened; among palettes, setOpened
            // marks only the matching ones.
            if (mStyleList.size() > 0) {
                mStyleList.get(0).setOpened(false);
            }
            if (mStyleList.size() > 1) {
                mStyleList.get(1).setOpened(false);
            }
            index = 1;
            for (int i = 2; i < mStyleList.size(); ++i) {
                WallpaperStyleItem item = mStyleList.get(i);
                int[] color = parseColorValues(item.getTitle());
                // Title colours are compared in order with the back, fore and main colours. For
                // example, a stored triple equal to the parsed "#ffffff,#f34d7e,#ffd062" selects
                // that item.
                if (currentIconColor == color[0] && color[1] == currentIconAlphaColor && color[2] == currentIconTextColor) {
                    index = i;
                    item.setOpened(true);
                } else {
                    item.setOpened(false);
                }
            }
        } else {
            index = 1;
        }
        return index;
    }

    /**
     * Looks up every view once per bind. The colour-list adapter, radio setup and shape controls
     * are set up only for a known theme version. Otherwise mSimpleColorAdapter stays null, which
     * onResume, refreshPanelState, updateTitleVisible and setListener test to tell the two layouts
     * apart.
     */
    public final void initView(View view) {
        // Must exist before updatePreviewAppIcon posts to it.
        mUiHandler = new Handler(Looper.getMainLooper());
        // Each list is cleared first so a rebind replaces the eight views instead of appending
        // more.
        mIconViews.clear();
        mIconViews.add(view.findViewById(R.id.home_page_icon_1));
        mIconViews.add(view.findViewById(R.id.home_page_icon_2));
        mIconViews.add(view.findViewById(R.id.home_page_icon_3));
        mIconViews.add(view.findViewById(R.id.home_page_icon_4));
        mIconViews.add(view.findViewById(R.id.home_page_icon_5));
        mIconViews.add(view.findViewById(R.id.home_page_icon_6));
        mIconViews.add(view.findViewById(R.id.home_page_icon_7));
        mIconViews.add(view.findViewById(R.id.home_page_icon_8));

        mIconTexts.clear();
        mIconTexts.add(view.findViewById(R.id.home_page_title_1));
        mIconTexts.add(view.findViewById(R.id.home_page_title_2));
        mIconTexts.add(view.findViewById(R.id.home_page_title_3));
        mIconTexts.add(view.findViewById(R.id.home_page_title_4));
        mIconTexts.add(view.findViewById(R.id.home_page_title_5));
        mIconTexts.add(view.findViewById(R.id.home_page_title_6));
        mIconTexts.add(view.findViewById(R.id.home_page_title_7));
        mIconTexts.add(view.findViewById(R.id.home_page_title_8));
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, mIconTexts, 5);

        mPreviewIconViews.clear();
        mPreviewIconViews.add(view.findViewById(R.id.home_page_preview_icon_1));
        mPreviewIconViews.add(view.findViewById(R.id.home_page_preview_icon_2));
        mPreviewIconViews.add(view.findViewById(R.id.home_page_preview_icon_3));
        mPreviewIconViews.add(view.findViewById(R.id.home_page_preview_icon_4));
        mPreviewIconViews.add(view.findViewById(R.id.home_page_preview_icon_5));
        mPreviewIconViews.add(view.findViewById(R.id.home_page_preview_icon_6));
        mPreviewIconViews.add(view.findViewById(R.id.home_page_preview_icon_7));
        mPreviewIconViews.add(view.findViewById(R.id.home_page_preview_icon_8));

        mPreviewLabelViews.clear();
        mPreviewLabelViews.add(view.findViewById(R.id.home_page_preview_title_1));
        mPreviewLabelViews.add(view.findViewById(R.id.home_page_preview_title_2));
        mPreviewLabelViews.add(view.findViewById(R.id.home_page_preview_title_3));
        mPreviewLabelViews.add(view.findViewById(R.id.home_page_preview_title_4));
        mPreviewLabelViews.add(view.findViewById(R.id.home_page_preview_title_5));
        mPreviewLabelViews.add(view.findViewById(R.id.home_page_preview_title_6));
        mPreviewLabelViews.add(view.findViewById(R.id.home_page_preview_title_7));
        mPreviewLabelViews.add(view.findViewById(R.id.home_page_preview_title_8));
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, mPreviewLabelViews, 5);

        mPanelRl = view.findViewById(R.id.title_icon_panel);
        // Needs mPanelRl, which the line above looks up.
        updateWallpaperBackground();

        mStyleListLayout = view.findViewById(R.id.stytle_list_layout);
        mShapeLayout = view.findViewById(R.id.shape_layout);
        mSizeLayout = view.findViewById(R.id.size_layout);
        mPanelFold = view.findViewById(R.id.panel_fold);
        mStyleTitleTv = view.findViewById(R.id.title_tv);
        mTitleTv = view.findViewById(R.id.sub_title_tv);
        mSimpleColorList = view.findViewById(R.id.simple_color_list);
        mOnRadio = view.findViewById(R.id.radio_system_on);
        mPreviewImgOn = view.findViewById(R.id.preview_img_on);
        mPreviewImgOff = view.findViewById(R.id.preview_img_off);
        mOffRadio = view.findViewById(R.id.radio_system_off);
        mRadioGroup = view.findViewById(R.id.system_radio_group);
        mSimpleOut = view.findViewById(R.id.simple_out);
        mOptionTitleA = view.findViewById(R.id.tv_option_title);
        mOptionTitleB = view.findViewById(R.id.tv_option_title_b);

        mShapeTitle = view.findViewById(R.id.shape_title_tv);
        mShapeSeekbar = view.findViewById(R.id.shape_seekbar_custom);
        mShapeMoodSeekbar = view.findViewById(R.id.shape_seekbar_level);
        mSizeTitle = view.findViewById(R.id.seekbar_title_tv);
        mSizeSeekbar = view.findViewById(R.id.size_seekbar_custom);
        mSizeMoodSeekbar = view.findViewById(R.id.size_seekbar_level);

        boolean supportKnownTheme = ThemeUtils.isKnownThemeVersion();
        if (supportKnownTheme) {
            mStyleTitleTv.setTypeface(TypefaceHelper.getCachedSansTypeface(60));
            LinearLayoutManager layoutManager =new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mSimpleColorList.setLayoutManager(layoutManager);
            // The adapter is built on mStyleList, so initStyleItems must have run before this.
            mSimpleColorAdapter = new SimpleColorAdapter(getContext(), mStyleList);
            mSimpleColorList.setAdapter(mSimpleColorAdapter);

            mOnRadio.setButtonDrawableInternal(null, true);
            mOffRadio.setButtonDrawableInternal(null, true);
            NightModeHelper.applyViewNightMode(mOptionTitleA, 0);
            NightModeHelper.applyViewNightMode(mOptionTitleB, 0);
            NightModeHelper.disableNightMode(mRadioGroup);

            mShapeTitle.setTypeface(TypefaceHelper.getCachedSansTypeface(60));
            mShapeSeekbar.setNewStyle(false);
            mShapeSeekbar.setLevelStyle(true);
            mShapeSeekbar.setVisibility(View.VISIBLE);
            mShapeMoodSeekbar.setVisibility(View.INVISIBLE);
            // Three ticks on the gear seekbar and 0..2 on the mood seekbar match the three shape
            // labels.
            LauncherUtilities.setSeekbarTickCount(mShapeSeekbar, 3);
            mShapeSeekbar.setOnSeekBarChangeListener(this);
            mShapeMoodSeekbar.setMax(2);
            mShapeMoodSeekbar.setMin(0);
            NightModeHelper.applyViewNightMode(mShapeMoodSeekbar, 0);

            mPanelRl.setFocusable(true);
            mPanelRl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mPanelRl.setContentDescription(mContext.getString(R.string.icon_style));
            TalkBackManager.setRoleDescription(mStyleTitleTv, mContext.getString(R.string.choose_tab_text));
            TalkBackManager.setRoleDescription(mShapeTitle, mContext.getString(R.string.choose_tab_text));
            TalkBackManager.setRoleDescription(mSizeTitle, mContext.getString(R.string.choose_tab_text));
            mOnRadio.setFocusable(true);
            mOnRadio.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mOffRadio.setFocusable(true);
            mOffRadio.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            mShapeSeekbar.setTickContentDes(mShapeLabelList);
            mShapeMoodSeekbar.setFocusable(true);
            mShapeMoodSeekbar.setContentDescription(mContext.getString(R.string.shape_title));
            TalkBackManager.setRoleDescription(mShapeMoodSeekbar, LauncherUtilities.concatToString(mContext.getString(R.string.choose_tab_text_2,
                    3), ",", mContext.getString(R.string.icon_style_button)));
        }

        // Size controls are set up for every theme version, unlike the shape controls.
        mSizeTitle.setTypeface(TypefaceHelper.getCachedSansTypeface(60));
        mSizeSeekbar.setNewStyle(false);
        mSizeSeekbar.setLevelStyle(true);
        mSizeSeekbar.setVisibility(View.VISIBLE);
        mSizeMoodSeekbar.setVisibility(View.INVISIBLE);
        LauncherUtilities.setSeekbarTickCount(mSizeSeekbar, 3);
        mSizeSeekbar.setOnSeekBarChangeListener(this);
        mSizeMoodSeekbar.setMax(2);
        mSizeMoodSeekbar.setMin(0);
        NightModeHelper.applyViewNightMode(mSizeMoodSeekbar, 0);
        mSizeSeekbar.setTickContentDes(mSizeLabelList);
        mSizeMoodSeekbar.setFocusable(true);
        mSizeMoodSeekbar.setContentDescription(mContext.getString(R.string.size_title));
        TalkBackManager.setRoleDescription(mSizeMoodSeekbar, LauncherUtilities.concatToString(mContext.getString(R.string.choose_tab_text_2,
                3), ",", mContext.getString(R.string.icon_style_button)));

        TextView tv = view.findViewById(R.id.support_tip_tv);
        Resources resources = LauncherApplication.getInstance().getResources();
        // Tip text order: the unsupported-version note first, then the fold note when
        // detectDeviceType returns 10; otherwise the tip is hidden.
        if (!ThemeUtils.isKnownThemeVersion()) {
            tv.setText(resources.getString(R.string.no_support_software_version));
            tv.setVisibility(View.VISIBLE);
        } else if (deviceCompatInfo.detectDeviceType() == 10) {
            tv.setText(resources.getString(R.string.icon_style_fold_support));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

    }
    /**
     * Rebuilds the panel background and clears the wallpaper-changed flag, so onResume redraws it
     * only after the next change.
     */
    public final void updateWallpaperBackground() {
        if (null != mPanelRl) {
            mPanelRl.setBackground(createWallpaperDrawable());
        }
        LauncherWallpaperManager.getInstance().setWallpaperChanged(false);
    }

    public void updatePreviewAppIcon() {
        Logger.d(TAG, "updatePreviewAppIcon");
        List<Bitmap> infos = new ArrayList<>();
        // The list is filled on the executor thread and read only in the UI post that follows,
        // after it is complete.
        AppExecutors.execute(() -> applyPreviewBitmaps(infos));
    }

    /**
     * Builds the eight bitmaps on the calling thread, then on the main thread copies them into
     * both bitmap lists and fills the slots. The loop reads index i of the bitmap list for each
     * view, so COMPONENT_NAME_LIST must be at least as long as the view lists.
     */
    private void applyPreviewBitmaps(List<Bitmap> infos) {
        infos.addAll(getPreviewBitmaps());
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppIconInfos.clear();
                mIconList.clear();
                mAppIconInfos.addAll(infos);
                mIconList.addAll(infos);
                // for preview panel
                for (int i = 0; i < mPreviewIconViews.size(); i++) {
                    mPreviewIconViews.get(i).setImageBitmap(mAppIconInfos.get(i));
                    mPreviewIconViews.get(i).setAlpha(1f);
                    mPreviewIconViews.get(i).setScaleX(1f);
                    mPreviewIconViews.get(i).setScaleY(1f);
                    // Preview labels follow the stored title setting and are either fully shown or
                    // fully hidden.
                    mPreviewLabelViews.get(i).setAlpha(LauncherEnvironmentManager.getInstance().isHomeScreenTitleDisplayed() ? 1f : 0);

                    //for top title panel icon
                    mIconViews.get(i).setImageBitmap(mIconList.get(i));
                    // Top-panel icons and titles receive their bitmaps but start fully
                    // transparent.
                    mIconViews.get(i).setAlpha(0f);
                    mIconTexts.get(i).setAlpha(0f);
                }
            }
        });
    }

    /**
     * Title-switch path. With responseRGroup true, onIconChange treats bApply as the new title
     * state and its opposite as the old one. Shape and size are passed unchanged as both new and
     * old.
     */
    public void notifyIconChange(boolean bApply) {
        int style = computeTransformIconStyle(system_icon_mode, mSimpleColorAdapter.getSelectedPosition());
        onIconChange(style, mIconShapeValue, mIconSizeValue, mLastTransformIconStyle, mIconShapeValue, mIconSizeValue, bApply, true, false);
    }

    /**
     * Debounce. Pending PelsaLiaManager work is dropped and any earlier post of the task is
     * removed, so only the newest mTaskLabel runs, 1000 ms after the last call.
     */
    public final void scheduleIconChange() {
        // 屏蔽前面未处理的数据
        PelsaLiaManager.getInstance().cancelPendingUpdates();
        // Removes every queued message on mainHandler, which in this class carries only
        // mTaskLabel.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(mTaskLabel, 1000);
    }

    /**
     * Central change path. It records new and old values in fields, rebuilds mTaskLabel unless
     * skipNotify is set, sets the title state, runs updateStyleValues for the committed fields and
     * queues a preview redraw. It does not call PelsaLiaManager itself.
     */
    public final void onIconChange(int iconStyleValue, int shapeValue, int sizeValue, int oldIconStyleValue, int oldShapeValue, int oldSizeValue, boolean isShowTitleValue, boolean responseRGroup, boolean skipNotify) {

        Logger.d(TAG, "onIconChange new: [" + iconStyleValue + "," + shapeValue + "," + sizeValue + "]  old:[" + oldIconStyleValue + "," + oldShapeValue +
                "," + oldSizeValue + "]");

        mIconStyleValue = iconStyleValue;
        mShapeValue = shapeValue;
        // In 3D UI style the size is not taken from the caller, so mSizeValue keeps its previous
        // value.
        if (!LauncherEnvironmentManager.getInstance().is3DUIStyle()) {
            mSizeValue = sizeValue;
        }
        mIconStyleOldValue = oldIconStyleValue;
        mIconShapeOldValue = oldShapeValue;
        mIconSizeOldValue = oldSizeValue;

        // 禁止频繁刷新, 延时刷新
        if (!skipNotify) {
            mTaskLabel = new Runnable() {
                @Override
                public void run() {
                    PelsaLiaManager.getInstance().onIconChanged(mIconStyleValue, mShapeValue, mSizeValue,
                            (mIsShowTitleState == true ? 1 : 0),
                            mIconStyleOldValue, mIconShapeOldValue, mIconSizeOldValue,
                            (mIsShowTitleFlag == true ? 1 : 0), true);
                }
            };
        }

        if (!LauncherEnvironmentManager.getInstance().is3DUIStyle()) {
            // When the title switch fired, the old flag is the opposite of the new state. For
            // other changes both are equal, so the task reports no title change.
            if (responseRGroup) {
                mIsShowTitleFlag = !isShowTitleValue;
                mIsShowTitleState = isShowTitleValue;
            } else {
                mIsShowTitleFlag = isShowTitleValue;
                mIsShowTitleState = isShowTitleValue;
            }
            updateStyleValues(iconStyleValue, shapeValue, sizeValue, isShowTitleValue ? 1 : 0, "onIconChange");
        } else {
            // In 3D UI style the stored size and title state are used instead of the arguments.
            updateStyleValues(iconStyleValue, shapeValue, mSizeValue, mIsShowTitleState ? 1 : 0, "onIconChange");
        }
        // 启动延迟更新预览数据和保存数据的
        scheduleDelayedPreviewUpdate(responseRGroup);
    }

    /**
     * Shorthand for every change except the title switch. The title value comes from the
     * environment and responseRGroup is false.
     */
    public final void applyIconChange(int newStyle, int newShape, int newSize, int oldStyle, int oldShape, int oldSize, boolean skipNotify) {

        onIconChange(newStyle, newShape, newSize, oldStyle, oldShape, oldSize, LauncherEnvironmentManager.getInstance().isHomeScreenTitleDisplayed(), false, skipNotify);
    }

    /**
     * Keeps at most one preview job queued: the earlier one is removed before the new one is
     * posted, so rapid changes collapse into the newest job.
     */
    public void scheduleDelayedPreviewUpdate(boolean justUpdateSeekBar) {
        if (null != pendingPreviewTask) {
            HeavyWorker.getHandler().removeCallbacks(pendingPreviewTask);
        }
        pendingPreviewTask = () -> updatePreviewAppIconByAnim(justUpdateSeekBar);
        HeavyWorker.post2(pendingPreviewTask);
    }

    /**
     * Runs as the job posted to HeavyWorker. It saves style, shape and size to settings, then
     * builds bitmaps and hands them to the main thread for the toggle animation. A save failure is
     * only logged, and the preview still updates.
     */
    private void updatePreviewAppIconByAnim(boolean justUpdateSeekBar) {
        try {
            IconStyleUtil.saveIconStyleSettings(style_value, mIconShapeValue, mIconSizeValue);
            if (!LauncherEnvironmentManager.getInstance().is3DUIStyle()) {
                LauncherEnvironmentManager.getInstance().setHomeScreenTitleDisplayInternal(mIsShowTitleState ? 1 : 0);
            }
        } catch (Exception e) {
            Logger.d(TAG, "updatePreviewAppIconByAnim exception.");
        }
        Logger.d(TAG, "updatePreviewAppIconByAnim. mStyle " + mIconStyleValue + "  mShape " + mShapeValue + "  mSize " + mSizeValue + "  " +
                "mIsShowTitle " + mIsShowTitleState + "  mOldStyle " + mIconStyleOldValue + "  mOldShape " + mIconShapeOldValue + "  mOldSize " + mIconSizeOldValue + " " +
                "isTitleChange " + justUpdateSeekBar);

        scheduleToggleAnimation(justUpdateSeekBar, getPreviewBitmaps());
    }

    public final void scheduleToggleAnimation(boolean justUpdateSeekBar, List<Bitmap> bitmaps) {
        // The runnable receives this panel, the new bitmaps and the flag, and runs on the main
        // looper.
        mUiHandler.post(new ToggleAnimationRunnable(this, bitmaps, justUpdateSeekBar));
    }

    /**
     * Builds one 1x1 bitmap with padding 5 per component, in list order. An entry is null when the
     * icon cannot be resolved or scaled.
     */
    public final List<Bitmap> getPreviewBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < COMPONENT_NAME_LIST.length; ++i) {
            bitmaps.add(getIconPreviewByItemInfo(COMPONENT_NAME_LIST[i], 1, 1, 5));
        }
        return bitmaps;
    }

    /**
     * For 1x1, the component's activity is resolved for the current user and its icon redrawn.
     * Other spans load "<package>_<X>x<Y>.png" from the theme's icons folder; for example, span
     * 2x1 reads "<package>_2x1.png". The result is scaled and shaped by DeformIconStyleManager
     * with mIconShapeValue and style_value. It returns null for a null component or when scaling
     * yields nothing.
     */
    public Bitmap getIconPreviewByItemInfo(ComponentName cn, int spanX, int spanY, int padding) {
        if (null == cn) {
            Logger.d(TAG, "getIconPreviewByItemInfo. componentName is null.");
            return null;
        }
        CellLayout2 cellLayout = new CellLayout2(0, 0, spanX, spanY);
        Bitmap preview_icon = null;
        // Theme icon folder for the current style, read only on the non-1x1 path.
        String pathEnv = ThemeUtils.getThemePathByIconStyle(style_value) + "icons/";
        String packageName = cn.getPackageName();
        String resName = packageName + "_" + spanX + "x" + spanY + ".png";
        if (spanX == 1 && spanY == 1) {
            UserHandleCompat userManager = UserHandleCompat.myUserHandle();
            LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
            if (launcherApps != null) {
                LauncherActivityWrapper mActivity = launcherApps.resolveActivity(new Intent(Intent.ACTION_MAIN).setComponent(cn), userManager);
                if (mActivity != null) {
                    preview_icon = IconProcessUtil.redrawIcon(LauncherApplication.getInstance(), cn.getPackageName(), cn.getClassName(), mActivity.getIcon(0));
                }
            }
        } else {
            preview_icon = BitmapUtils.loadThemeIcon(pathEnv, resName, style_value, cn.getPackageName(), cn.getClassName(),
                    spanX, spanY, null, TAG);
        }

        // 3D UI style uses a fixed size of 2 and the environment title flag. Otherwise the panel's
        // size level and mIsShowTitleValue shape the preview.
        Bitmap bitmap = LauncherEnvironmentManager.getInstance().is3DUIStyle() ?
                DeformIconStyleManager.getInstance().createScaledIcon(preview_icon,
                        cellLayout.getKind(), 2, true, true,
                        padding, mIconShapeValue, style_value, null, null,
                        false, false, 1, null,
                        LauncherEnvironmentManager.getInstance().isHomeScreenTitleDisplayed()) :
                DeformIconStyleManager.getInstance().createScaledIcon(preview_icon,
                        cellLayout.getKind(), mIconSizeValue, true, true,
                        padding, mIconShapeValue, style_value, null, null,
                        false, false, 1, null,
                        mIsShowTitleValue);
        if (null == bitmap) {
            Logger.e(TAG, "getIconPreviewByItemInfo icon == null");
        }
        return bitmap;
    }

    /**
     * Levels 0 and 1 have their own labels, and any other value reads as label 2. getSizeLabel
     * below works the same way.
     */
    public final String getShapeLabel() {
        if (mIconShapeValue == 0) {
            return mShapeLabel0;
        } else if (mIconShapeValue == 1) {
            return mShapeLabel1;
        } else {
            return mShapeLabel2;
        }
    }

    public final String getSizeLabel() {
        if (mIconSizeValue == 0) {
            return mSizeLabel0;
        } else if (mIconSizeValue == 1) {
            return mSizeLabel1;
        } else {
            return mSizeLabel2;
        }
    }

    /**
     * Shape and size share the string for level 1. List order follows the levels, matching the
     * seekbar ticks.
     */
    public final void initLabels() {
        mShapeLabel0 = mContext.getString(R.string.rounded_rectangle_shape);
        mShapeLabel1 = mContext.getString(R.string.common);
        mShapeLabel2 = mContext.getString(R.string.square);
        mSizeLabel0 = mContext.getString(R.string.large);
        mSizeLabel1 = mContext.getString(R.string.common);
        mSizeLabel2 = mContext.getString(R.string.small);

        mShapeLabelList.clear();
        mShapeLabelList.add(mShapeLabel0);
        mShapeLabelList.add(mShapeLabel1);
        mShapeLabelList.add(mShapeLabel2);
        mSizeLabelList.clear();
        mSizeLabelList.add(mSizeLabel0);
        mSizeLabelList.add(mSizeLabel1);
        mSizeLabelList.add(mSizeLabel2);
    }

    /**
     * Scales the wallpaper to screen size, then cuts a full-width band of height screen_height,
     * centred vertically. For example, a 2400 px screen and a 1200 px dimension give startY 600
     * and rows 600 to 1799. The dimension must not exceed the screen height, or the crop bounds
     * fall outside the bitmap.
     */
    public final Drawable createWallpaperDrawable() {
        Drawable wallpaperDrawable = LauncherWallpaperManager.getInstance().getDrawableIfAllowed(false);
        Bitmap bitmap = BitmapUtils.drawableToBitmapSized(wallpaperDrawable, LauncherEnvironmentManager.getInstance().getScreenWidth(),
                LauncherEnvironmentManager.getInstance().getScreenHeight());
        int startX = 0;
        int startY = (LauncherEnvironmentManager.getInstance().getScreenHeight() - LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.screen_height)) / 2;
        int width = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int height = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.screen_height);
        bitmap = Bitmap.createBitmap(bitmap, startX, startY, width, height);
        return new BitmapDrawable(bitmap);
    }

    /**
     * Rebuilds mStyleList from scratch. Indices 0 and 1 are fixed, and every check of position 0
     * or 1 in this class relies on that order.
     */
    public void initStyleItems() {
        mStyleList.clear();
        WallpaperStyleItem styleItemE = new WallpaperStyleItem();
        styleItemE.setIcon(mContext.getDrawable(R.drawable.simple_color_wallpaper));
        styleItemE.setDescription("wallpaper_color");
        mStyleList.add(styleItemE);

        WallpaperStyleItem styleItemF = new WallpaperStyleItem();
        styleItemF.setIcon(mContext.getDrawable(R.drawable.simple_color_default));
        styleItemF.setDescription("colorful_color");
        mStyleList.add(styleItemF);

        List<WallpaperStyleItem> osColorList = ThemeUtils.getSimpleColorList();
        if (null != osColorList) {
            mStyleList.addAll(osColorList);
        }

        for (int i = 0; i < colorValues.length; ++i) {
            WallpaperStyleItem styleItem = new WallpaperStyleItem();
            styleItem.setTitle(colorValues[i]);
            // Local palettes get the summary "true,true", which parseShowTitleFlags reads as two
            // true flags.
            boolean isReversal = true;
            boolean isOpen = true;
            styleItem.setSummary("" + isReversal + "," + isOpen);
            styleItem.setDescription("local_color" + (i + 1));
            // The drawable is found by name, from simple_color_1 to simple_color_16, so one must
            // exist for every entry in colorValues.
            styleItem.setIcon(LauncherApplication.getInstance().getDrawable(LauncherApplication.getInstance().getResources().getIdentifier("simple_color_" + (i + 1), "drawable", LauncherApplication.getInstance().getPackageName())));
            mStyleList.add(styleItem);
        }

        List<WallpaperStyleItem> themeColorList = CustomThemeFilesUtil.getSimpleColorList();
        if (null != themeColorList) {
            mStyleList.addAll(themeColorList);
        }
    }

    /**
     * With an adapter (known theme), the committed values are reloaded, the controls reset and the
     * stored colour mode reapplied through onItemSelected. Without an adapter but with bound
     * views, only values and controls are reloaded. Before the first bind, only the wallpaper and
     * visibility steps do anything.
     */
    public void onResume() {
        if (null != mSimpleColorAdapter) {
            Logger.d(TAG, "onResume");
            initIconStyleData(false);
            refreshPanelState();
            int colorMode = WallpaperColorAbsorbManager.getIconColorMode();
            // A local variable, so the field still holds the previous index. If the two match,
            // onItemSelected returns early because responseClick is false.
            int mLastSimpleColorIndex = resolveSimpleColorIndex(colorMode);
            mSimpleColorAdapter.setSelectedPosition(mLastSimpleColorIndex);
            onItemSelected(null, mLastSimpleColorIndex, false);
        } else if (null != mSizeSeekbar && !ThemeUtils.isKnownThemeVersion()) {
            initIconStyleData(false);
            refreshPanelState();
        }

        if (LauncherWallpaperManager.getInstance().isWallpaperChanged()) {
            updateWallpaperBackground();
        }
        updateViewVisibility();
    }

    /**
     * Sets every control from the fields. Colour list, radio and shape are touched only for a
     * known theme version; size is set in every case.
     */
    public final void refreshPanelState() {
        boolean supportKnownTheme = ThemeUtils.isKnownThemeVersion();
        if (supportKnownTheme) {
            if (mSimpleColorAdapter != null) {
                mSimpleColorAdapter.setSelectedPosition(mLastSimpleColorIndex);
                mSimpleColorAdapter.setListener(system_icon_mode == 0 ? this : null);
            }
            // The colour list is dimmed to 0.3 alpha while system style is off.
            mSimpleColorList.setAlpha(system_icon_mode == 0 ? 1.0f : 0.3f);
            boolean systemOn = system_icon_mode == 0;
            mRadioGroup.check(systemOn ? R.id.radio_system_on : R.id.radio_system_off);
            int systemIconColor = WallpaperColorAbsorbManager.getSystemColorForMode();
            // The preview drawable must be a VectorDrawable. It is tinted with the system colour
            // and shared by both preview images.
            VectorDrawable vectorDrawable = (VectorDrawable) mPreviewImgOn.getDrawable();
            vectorDrawable.setTint(systemIconColor);
            mPreviewImgOn.setImageDrawable(vectorDrawable);
            mPreviewImgOff.setImageDrawable(vectorDrawable);
            setPreviewImagesVisible(systemOn);
            // Registered after check() so the check on first bind does not call onCheckedChanged.
            // On later calls the listener is already set, so a changed id does fire it.
            mRadioGroup.setOnCheckedChangeListener(this);
            mOnRadio.setVBackgroundDrawable(ContextCompat.getDrawable(mContext, systemOn ? R.drawable.vigour_radio_button_left_selected : R.drawable.vigour_radio_button_left_unselected));
            mOffRadio.setVBackgroundDrawable(ContextCompat.getDrawable(mContext, systemOn ? R.drawable.vigour_radio_button_right_unselected : R.drawable.vigour_radio_button_right_selected));
            mSimpleColorList.setVisibility(systemOn ? View.VISIBLE : View.GONE);

            Logger.d(TAG, "setView mIconShapeValue =" + mIconShapeValue + ", mIconSizeValue =" + mIconSizeValue);
            updateRadioDescriptions(systemOn);
            // Both the gear and the mood seekbar are set, whichever one is visible.
            LauncherUtilities.setSeekbarTickLevel(mShapeSeekbar, mIconShapeValue);
            mShapeMoodSeekbar.setProgress(mIconShapeValue);
            updateTextColors(system_icon_mode);
            updateTitleText(system_icon_mode, mLastSimpleColorIndex);
        }
        LauncherUtilities.setSeekbarTickLevel(mSizeSeekbar, mIconSizeValue);
        mSizeMoodSeekbar.setProgress(mIconSizeValue);
    }

    /**
     * The icon-title switch changed: the preview fades to the new title state and the change is
     * committed to the home screen after the usual debounce.
     */
    public void updateTitleVisible(boolean visible) {
        mIsShowTitleValue = visible;
        // Without the adapter (unknown theme version), the preview is redrawn with the new title
        // state, but no mTaskLabel is built or posted here.
        if (mSimpleColorAdapter != null) {
            notifyIconChange(visible);
            scheduleIconChange();
        } else {
            mIsShowTitleFlag = !visible;
            mIsShowTitleState = visible;
            scheduleDelayedPreviewUpdate(true);
        }
    }

    /** Sets who hears colour-list selections (normally this panel); null detaches the list. */
    public void setListener(SimpleColorAdapter.OnItemSelectListener listener) {
        if (mSimpleColorAdapter != null) {
            mSimpleColorAdapter.setListener(listener);
        }
    }

    /** The page is going away: pending preview work is dropped and every animation stopped. */
    public void release() {
        if (pendingPreviewTask != null) {
            HeavyWorker.getHandler().removeCallbacks(pendingPreviewTask);
            pendingPreviewTask = null;
        }
        cancelAnimations();
    }

    /** Brings the panel back in line with the stored settings, as when the page resumes. */
    public void refresh() {
        onResume();
    }

    /**
     * Each field is nulled after cancelling, so the animate methods later build new animators.
     * release also calls this.
     */
    public void cancelAnimations() {
        if (mIconPreviewAnimatorSet != null) {
            mIconPreviewAnimatorSet.cancel();
            mIconPreviewAnimatorSet.removeAllListeners();
            mIconPreviewAnimatorSet = null;
        }
        if (mTitleObjectAnimator != null) {
            mTitleObjectAnimator.cancel();
            mTitleObjectAnimator = null;
        }
        if (mGridObjectAnimator != null) {
            mGridObjectAnimator.cancel();
            mGridObjectAnimator = null;
        }
        if (mIconStyleAnimatorSet != null) {
            mIconStyleAnimatorSet.cancel();
            mIconStyleAnimatorSet.removeAllListeners();
            mIconStyleAnimatorSet = null;
        }
    }

    /**
     * Fades the colour list in or out over 150 ms, cancelling any fade in progress. The list is
     * made visible when the fade starts and set to GONE at the end of a fade-out, so a hidden list
     * takes no layout space.
     */
    public final void animateStyleList(boolean isOpen) {
        if (mGridObjectAnimator != null) {
            mGridObjectAnimator.cancel();
        }
        if (isOpen) {
            mGridObjectAnimator = ObjectAnimator.ofFloat(mSimpleColorList, "alpha", 0f, 1f);
        } else {
            mGridObjectAnimator = ObjectAnimator.ofFloat(mSimpleColorList, "alpha", 1f, 0f);
        }
        mGridObjectAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStarted(Animator animation) {
                mSimpleColorList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnded(Animator animation) {
                mSimpleColorList.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            }
        });
        mGridObjectAnimator.setDuration(150);
        mGridObjectAnimator.setInterpolator(interpolator);
        mGridObjectAnimator.start();
    }

    /**
     * Gives both radio buttons their label and a checkable accessibility delegate. The button for
     * the active mode is passed true and the other false.
     */
    public final void updateRadioDescriptions(boolean isOpen) {
        if (isOpen) {
            mOnRadio.setContentDescription(mContext.getString(R.string.icon_system_on));
            TalkBackManager.setCheckableDelegate(mOnRadio, "" + mContext.getString(R.string.choose_tab_text_button),
                    mContext.getString(R.string.double_tap_to_toggle),
                    true, true);
            mOffRadio.setContentDescription(mContext.getString(R.string.icon_system_off));
            TalkBackManager.setCheckableDelegate(mOffRadio, "" + mContext.getString(R.string.choose_tab_text_button),
                    mContext.getString(R.string.double_tap_to_toggle),
                    false, true);
        } else {
            mOffRadio.setContentDescription(mContext.getString(R.string.icon_system_off));
            TalkBackManager.setCheckableDelegate(mOffRadio, "" + mContext.getString(R.string.choose_tab_text_button),
                    mContext.getString(R.string.double_tap_to_toggle),
                    true, true);
            mOnRadio.setContentDescription(mContext.getString(R.string.icon_system_on));
            TalkBackManager.setCheckableDelegate(mOnRadio, "" + mContext.getString(R.string.choose_tab_text_button),
                    mContext.getString(R.string.double_tap_to_toggle),
                    false, true);
        }
    }

    /**
     * Exactly one preview image is visible. The other is INVISIBLE, so both keep their layout
     * space.
     */
    public final void setPreviewImagesVisible(boolean visible) {
        mPreviewImgOn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mPreviewImgOff.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Cross-fades the radio group and the option titles. Both fade out together, the backgrounds
     * and title colours swap at the end of the fade-out while unseen, then both fade in.
     */
    public final void animateRadioButtons(boolean responseRGroup) {
        if (mIconStyleAnimatorSet != null) {
            mIconStyleAnimatorSet.cancel();
        }
        mIconStyleAnimatorSet = new AnimatorSet();
        ObjectAnimator buttonFadeOut = ObjectAnimator.ofFloat(mRadioGroup, "alpha", 1.0f, 0.0f);
        buttonFadeOut.setDuration(75);
        buttonFadeOut.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnded(Animator animator) {
                mOnRadio.setVBackgroundDrawable(ContextCompat.getDrawable(mContext, responseRGroup ? R.drawable.vigour_radio_button_left_selected : R.drawable.vigour_radio_button_left_unselected));
                mOffRadio.setVBackgroundDrawable(ContextCompat.getDrawable(mContext, responseRGroup ? R.drawable.vigour_radio_button_right_unselected : R.drawable.vigour_radio_button_right_selected));
            }
        });
        ObjectAnimator buttonFadeIn = ObjectAnimator.ofFloat(mRadioGroup, "alpha", 0.0f, 1.0f);
        buttonFadeIn.setDuration(75);
        buttonFadeIn.setInterpolator(interpolator);
        ObjectAnimator titleFadeOut = ObjectAnimator.ofFloat(mSimpleOut, "alpha", 1.0f, 0.0f);
        titleFadeOut.setDuration(75);
        titleFadeOut.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnded(Animator animation) {
                mOptionTitleA.setTextColor(getContext().getColor(responseRGroup ? R.color.color_6aabff : R.color.color_717171));
                mOptionTitleB.setTextColor(getContext().getColor(responseRGroup ? R.color.color_717171 : R.color.color_6aabff));
            }
        });
        ObjectAnimator titleFadeIn = ObjectAnimator.ofFloat(mSimpleOut, "alpha", 0.0f, 1.0f);
        titleFadeIn.setDuration(75);
        titleFadeIn.setInterpolator(interpolator);

        // titleFadeOut runs with buttonFadeOut, and both fade-ins are placed after buttonFadeOut,
        // so the two fade-ins start together.
        mIconStyleAnimatorSet.play(buttonFadeOut).with(titleFadeOut).before(buttonFadeIn).before(titleFadeIn);
        // AnimatorSet.setDuration applies to every child animation, so each fade here runs 150 ms
        // instead of the 75 ms set on it above.
        mIconStyleAnimatorSet.setDuration(150);
        mIconStyleAnimatorSet.setInterpolator(interpolator);
        mIconStyleAnimatorSet.start();
        Logger.d(TAG, "iconStyleAnimatorSet start");
    }

    /**
     * The texts are the same in both branches; only the highlight colour moves to the selected
     * option.
     */
    public final void updateTextColors(int selectedButton) {
        if (mOptionTitleA != null && mOptionTitleB != null) {
            if (selectedButton == 0) { //0 系统开启的图标风格 1 系统关闭的图标风格
                mOptionTitleA.setText(R.string.icon_system_on);
                mOptionTitleB.setText(R.string.icon_system_off);
                mOptionTitleA.setTextColor(getContext().getColor(R.color.color_6aabff));
                mOptionTitleB.setTextColor(getContext().getColor(R.color.color_717171));
            } else {
                mOptionTitleA.setText(R.string.icon_system_on);
                mOptionTitleB.setText(R.string.icon_system_off);
                mOptionTitleA.setTextColor(getContext().getColor(R.color.color_717171));
                mOptionTitleB.setTextColor(getContext().getColor(R.color.color_6aabff));
            }
            // 在RTL环境下，需要单独处理一遍边距
            if (LauncherUtilities.isRtl() && mContext != null) {
                LinearLayout.LayoutParams spaceParamA = (LinearLayout.LayoutParams) mOptionTitleA.getLayoutParams();
                LinearLayout.LayoutParams spaceParamB = (LinearLayout.LayoutParams) mOptionTitleB.getLayoutParams();
                spaceParamA.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.space_ten_left);
                spaceParamB.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.space_forty_left);
                mOptionTitleA.setLayoutParams(spaceParamA);
                mOptionTitleB.setLayoutParams(spaceParamB);
            }
        }
    }

    /**
     * Style value 1 hides the subtitle and returns before the accessibility text is refreshed.
     * Otherwise index 0 and index 1 each show their own subtitle, and every palette index clears
     * the text and fades it out.
     */
    public final void updateTitleText(int iconStyleValue, int simpleColorPosition) {
        // 处理分割线标题字样
        if (iconStyleValue == 1) {
            animateTitleAlpha(false);
            return;
        }
        switch (simpleColorPosition) {
            case 0:
                mTitleTv.setText(R.string.sub_title_simple_color_accent);
                animateTitleAlpha(true);
                break;
            case 1:
                mTitleTv.setText(R.string.sub_title_simple_color_default);
                animateTitleAlpha(true);
                break;
            default:
                mTitleTv.setText("");
                animateTitleAlpha(false);
                break;
        }


        // The subtitle is focusable only when it has text, and its description joins the style
        // title with it.
        mTitleTv.setFocusable(!TextUtils.isEmpty(mTitleTv.getText()));
        mTitleTv.setContentDescription(LauncherUtilities.concatToString(mStyleTitleTv.getText().toString(), ",", mTitleTv.getText().toString()));
        TalkBackManager.setRoleDescription(mTitleTv, mContext.getString(R.string.description_text));
    }

    /**
     * Skips when the title already sits at the target alpha, so repeated calls do not restart a
     * 150 ms fade. A fade in progress is cancelled before a new one starts.
     */
    public final void animateTitleAlpha(boolean isVisible) {
        if (!isVisible && mTitleTv.getAlpha() == 0.0f) {
            Logger.d(TAG, "startAnimForTv alpha = 0.0");
            return;
        } else if (isVisible && mTitleTv.getAlpha() == 1.0f) {
            Logger.d(TAG, "startAnimForTv alpha = 1.0");
            return;
        }

        if (mTitleObjectAnimator != null) {
            mTitleObjectAnimator.cancel();
        }
        if (isVisible) {
            mTitleObjectAnimator = ObjectAnimator.ofFloat(mTitleTv, "alpha", 0.0f, 1.0f);
        } else {
            mTitleObjectAnimator = ObjectAnimator.ofFloat(mTitleTv, "alpha", 1.0f, 0.0f);
        }
        mTitleObjectAnimator.setDuration(150);
        mTitleObjectAnimator.setInterpolator(interpolator);
        mTitleObjectAnimator.start();
        Logger.d(TAG, "objectAnimatorForTv start");
    }

    /**
     * Reports system mode, shape and size; colour fields are filled only with system style on
     * (mode 0). Colour modes 0 and 1 report the mode itself, and others report the palette's
     * colours in hex. For example, mode 2 with "#ffffff,#f34d7e,#ffd062" at index 5 gives
     * "#ffffffff#fff34d7e#ffffd062#5", because toHexString includes the alpha byte. Mode 0 at
     * index 1 gives "0#1".
     */
    public final void reportStyleData() {
        String colorMode = "";
        String themeColor = "";
        if (system_icon_mode == 0) {
            int curPosition = WallpaperColorAbsorbManager.getIconColorMode();
            colorMode += curPosition;
            if (curPosition == 0 || curPosition == 1) {
                themeColor = "" + curPosition;
            } else {
                int currentItemSelectedPosition = mSimpleColorAdapter.getSelectedPosition();
                // Uses the adapter's selection, which must be a valid index into mStyleList.
                String titleCommon = mStyleList.get(currentItemSelectedPosition).getTitle();
                int[] color = parseColorValues(titleCommon);
                if (color != null && color.length >= 3) {
                    themeColor = String.format("#%s", Integer.toHexString(color[0])) +
                            String.format("#%s", Integer.toHexString(color[1])) +
                            String.format("#%s", Integer.toHexString(color[2]));
                }
            }
            themeColor += "#" + mLastSimpleColorIndex;
        }
        VCodeDataReport.getInstance(getContext()).reportStyleAndTitleChange(system_icon_mode + "",
                colorMode, mIconShapeValue + "", mIconSizeValue + "", themeColor);
    }

    public void setIconRedrawManager(IconRedrawManager redrawManager) {
        mIconRedrawManager = redrawManager;
    }

    /**
     * Shows the style list, shape and size sections only for a known theme version. The fold panel
     * is hidden in 3D UI style in either case. Before binding the views are null, so the call only
     * logs.
     */
    public final void updateViewVisibility() {
        if (mStyleListLayout != null && mShapeLayout != null && mSizeLayout != null && mPanelFold != null) {
            boolean isKnownTheme = ThemeUtils.isKnownThemeVersion();
            if (!isKnownTheme) {
                mStyleListLayout.setVisibility(View.GONE);
                mShapeLayout.setVisibility(View.GONE);
                mSizeLayout.setVisibility(View.GONE);
                mPanelFold.setVisibility(LauncherEnvironmentManager.getInstance().is3DUIStyle() ? View.GONE : View.VISIBLE);
            } else {
                mStyleListLayout.setVisibility(View.VISIBLE);
                mShapeLayout.setVisibility(View.VISIBLE);
                mSizeLayout.setVisibility(View.VISIBLE);
                mPanelFold.setVisibility(LauncherEnvironmentManager.getInstance().is3DUIStyle() ? View.GONE : View.VISIBLE);
            }
        } else {
            Logger.e(TAG, "updateViewVisibility some view is null so return");
        }
    }
}
