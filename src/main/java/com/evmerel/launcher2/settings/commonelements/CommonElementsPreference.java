/*
 * Shows the launcher's common-element settings inside one preference row: a horizontal list of
 * color pairs, a four-step corner-radius seekbar with four preview icons and, when
 * LauncherUtilities.isFeatureFlagM() is true, a two-tab palette pager (basic vs wallpaper colors).
 * onBindViewHolder rebuilds colorItems, then finds views and wires listeners. The tap, seek and
 * click handlers write the choice through WallpaperColorAbsorbManager or ColorSetRunnable and then
 * refresh the previews and tip text. colorItems positions, currentTipType and the two per-tab page
 * indexes are shared between the adapter callbacks, the pager listener and the tab click handlers.
 * initData has to run before initView, because the list adapter is built over colorItems.
 */
package com.evmerel.launcher2.settings.commonelements;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.custom.CustomMoodSeekbar;
import com.evmerel.launcher2.data.info.ChangeSVGColor;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.commonelements.colorstyle.MaterialColorAdapter;
import com.evmerel.launcher2.settings.commonelements.colorstyle.MaterialColorModel;
import com.evmerel.launcher2.settings.commonelements.colorstyle.MaterialColorView;
import com.evmerel.launcher2.settings.commonelements.colorstyle.MaterialThreeColorModel;
import com.evmerel.launcher2.settings.commonelements.colorstyle.SVGSystemDrawable;
import com.evmerel.launcher2.ui.CircleImageView;
import com.torviria.widget.vgearseekbar.VGearSeekbarCompat;
import com.vivo.framework.themeicon.ThemeIconManager;

import app.launcher.accessibility.TalkBackManager;

import anim2.AnimatorCallbackAdapter;

import app.color.CommonElementsColorModel;

import app.uninstall2.AppExecutors;

import format.ColorFormatter;

import log2.Logger;

import app.launcher.style.PelsaLiaManager;
import app.launcher.style.PelsaLiaWallpaperManager;

import app.nightmode.NightModeHelper;

import app.theme.CustomThemeFilesUtil;
import app.theme.ThemeUtils;

import app.ui.UiThreadHelper2;

import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;

import app.wallpaper.WallpaperColorAbsorbManager;

import app.launcher.util.HeavyWorker;
import app.launcher.util.SerialTaskQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用元素设置项
 */
public class CommonElementsPreference extends Preference implements
        VGearSeekbarCompat.OnSeekChangeListener,
        SystemColorAdapter.ColorSelectListener {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = "CommonElementsPreference";
    /**
     * Context from the constructor; used for strings, colors, toasts and the data report.
     */
    public Context context;
    /**
     * Root view of the most recent bind; null until the first onBindViewHolder, which the onResume
     * callback checks before it rebuilds the tip views.
     */
    public View itemView;

    // seekbar UI
    public HorizontalScrollView scrollView;
    /**
     * Its top margin is picked in initView from one of two dimensions, depending on the feature
     * flag.
     */
    public RelativeLayout seekBarContainer;
    /**
     * The visible corner control; initView gives it four ticks, so its levels run 0 to 3.
     */
    public VGearSeekbarCompat seekBar;
    /**
     * Horizontal list over colorItems; while the cards are disabled, checkOriginThemeNightMode
     * installs a touch listener that consumes every touch.
     */
    public RecyclerView colorRecyclerView;
    /**
     * Holds the hint for the two fixed list entries or for the theme and night-mode cases;
     * updateColorTipText hides it for every other position.
     */
    public TextView tipText;
    public TextView footerText;
    public LinearLayout colorListContainer;
    /**
     * Kept invisible but given the same 0 to 3 range and current level; if a change reaches
     * onProgressChanged2 with its id, the progress is taken directly as the level.
     */
    public CustomMoodSeekbar moodSeekBar;
    /**
     * Four accessibility labels, one per corner level 0 to 3, in the same order that getTickLabel
     * uses.
     */
    public List<String> tickDescriptions = new ArrayList<>();
    /**
     * Exposed to other code through getHelper.
     */
    public SerialTaskQueue helper = new SerialTaskQueue();

    /**
     * Created in initView on each bind; it is null before the first bind, and
     * updateSimpleColorView and checkOriginThemeNightMode check for that.
     */
    public SystemColorAdapter systemColorAdapter;

    public List<Object> objects = new ArrayList<>();
    public List<Object> extraObjects = new ArrayList<>();
    /**
     * initView turns night mode off for each view group held in this list.
     */
    public List<ViewGroup> groupViews = new ArrayList<>();
    public List<ViewGroup> extraGroupViews = new ArrayList<>();

    /**
     * Built by initData in this order: black placeholder, theme color, theme-provided models, four
     * presets, custom models; adapter positions index straight into it.
     */
    public List<CommonElementsColorModel> colorItems = new ArrayList<>();

    // -------------- 魔方切换

    public RelativeLayout originTipLayout;
    /**
     * Shown only when the feature flag is on and the OriginOS theme is active; otherwise
     * originTipLayout or neither is shown.
     */
    public RelativeLayout materialTipLayout;

    // 非 OriginOS 主题下的提示
    public TextView originTipTitle;
    public View originTipIcon;
    public TextView originTipDesc;

    // tip
    public View basicsIndicator;
    /**
     * The two indicators are kept at alpha 1 and 0, so only the selected tab's indicator shows;
     * playTipSwitchAnimation cross-fades them.
     */
    public View wallpaperIndicator;
    public TextView basicsText;
    public TextView wallpaperText;

    // 底部控件
    public RelativeLayout materialLayout;
    public RelativeLayout pagerContainer;
    public View pagerShade;
    public View colorCircle;
    public ImageView previewImage;
    public CircleImageView modeButton;
    public ViewPager viewPager;
    public View previewIconOne;
    public View previewIconTwo;
    public View previewIconThree;
    public View previewIconFour;
    /**
     * Cubic Bezier through (0.28, 0.6) and (0.2, 1.0); it eases only the indicator alpha in the
     * tab animation, while the text colors follow the raw fraction.
     */
    public PathInterpolator interpolator = new PathInterpolator(0.28f, 0.6f, 0.2f, 1.0f);
    public LinearLayout pageIndicator;
    /**
     * At most one tab animation is kept; cancelColorAnimator stops and drops it before a new one
     * starts.
     */
    public ValueAnimator colorAnimator = null;
    public int currentTipType = 0; // 0：基础配色，1：壁纸配色
    /**
     * Each pager page holds four models, so a model at list index i is on page i / 4.
     */
    public int basicPageIndex = 0; // 魔方配色 tab = 基础配色 界面位置
    public int wallpaperPageIndex = 0; // 魔方配色 tab = 壁纸配色 界面位置
    /**
     * Reset to 0 by the mode button, and set from the model's getIndexForVcode when a palette
     * entry is tapped.
     */
    public int selectedColorIndex = 0;
    /**
     * Created lazily on the first non-early-return call to updateColorTip and then reused; later
     * calls only feed it new data.
     */
    public MaterialColorAdapter materialAdapter;
    /**
     * Snapshot of NightModeHelper.isNightMode() taken in initTipViews; the tab colors and the
     * adapter read this copy, not the live value.
     */
    public boolean nightMode = false;

    // -------------- 魔方切换

    public CommonElementsPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonElementsPreference(Context context) {
        this(context, null);
        setLayoutResource(2131558763);
    }

    public CommonElementsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here, which stores the context and sets the row layout.
     */
    public CommonElementsPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setLayoutResource(2131558763);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Rebuilt on every bind, so clearing first keeps entries from piling up; for example, two
        // theme models and one custom model give 2 + 2 + 4 + 1 = 9 entries, with the presets at
        // positions 4 to 7.
        colorItems.clear();
        // 首项：黑色占位配色
        colorItems.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[0], Color.BLACK,
                Color.BLACK, !LauncherUtilities.isDataServiceBusy(), true));
        // 主题色配色
        colorItems.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[1],
                ContextCompat.getColor(context, 2131099837),
                ContextCompat.getColor(context, 2131099837), true, false));

        // 主题提供的配色
        List<CommonElementsColorModel> appendItems = ThemeUtils.getColorModelList();
        // A null list from ThemeUtils just adds no theme entries, and the presets move up.
        if (appendItems != null) {
            colorItems.addAll(appendItems);
        }
        // 预设配色
        colorItems.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[2],
                ContextCompat.getColor(context, 2131099823),
                ContextCompat.getColor(context, 2131099827), true, false));
        colorItems.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[3],
                ContextCompat.getColor(context, 2131099824),
                ContextCompat.getColor(context, 2131099828), true, false));
        colorItems.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[4],
                ContextCompat.getColor(context, 2131099825),
                ContextCompat.getColor(context, 2131099829), true, false));
        colorItems.add(new CommonElementsColorModel(CommonElementsColorModel.getPresetColorKeys()[5],
                ContextCompat.getColor(context, 2131099826),
                ContextCompat.getColor(context, 2131099830), true, false));
        // 自定义配色放在最后
        List<CommonElementsColorModel> customColorModels = CustomThemeFilesUtil.getColorModelList();
        if (customColorModels != null) {
            colorItems.addAll(customColorModels);
        }

        // 圆角选择刻度
        tickDescriptions.clear();
        // Index equals corner level: 0, 1, 2, 3.
        tickDescriptions.add(context.getString(2131886341));
        tickDescriptions.add(context.getString(2131886342));
        tickDescriptions.add(context.getString(2131886343));
        tickDescriptions.add(context.getString(2131886344));
    }

    /**
     * Order matters here: initData fills colorItems before initView wraps them in the adapter, and
     * initPreviewViews finds the icons before initView asks for a preview refresh, which would
     * otherwise return early on null views.
     */
    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder viewHolder) {
        super.onBindViewHolder(viewHolder);
        itemView = viewHolder.itemView;
        // 去掉条目背景
        itemView.setBackground(null);
        initData();
        initPreviewViews(itemView);
        initView(itemView);
        initTipViews(itemView);
    }

    /**
     * The Resources lookup falls back from the launcher instance to the application and then to
     * the preference context; it is used only for the seekbar margin below.
     */
    public final void initView(View rootView) {
        Resources resources;
        if (Launcher.getInstance() != null) {
            resources = Launcher.getInstance().getResources();
        } else if (LauncherApplication.getInstance() != null) {
            Logger.error(TAG, "launcher null");
            resources = LauncherApplication.getInstance().getResources();
        } else {
            resources = getContext().getResources();
        }

        // 配色列表
        scrollView = rootView.findViewById(R.id.scroll_view);
        colorListContainer = rootView.findViewById(R.id.color_list_container);
        tipText = rootView.findViewById(R.id.tip_text);
        colorRecyclerView = rootView.findViewById(R.id.simple_color_tip);
        footerText = rootView.findViewById(R.id.footer_text);
        TextView title = rootView.findViewById(R.id.title_preset_color);
        title.setTypeface(TypefaceHelper.getCachedSansTypeface(60));

        // With the flag on, the simple color list is hidden and initTipViews shows the palette
        // pager in its place.
        if (LauncherUtilities.isFeatureFlagM()) {
            colorListContainer.setVisibility(View.GONE);
            colorRecyclerView.setVisibility(View.GONE);
        } else {
            colorListContainer.setVisibility(View.VISIBLE);
            colorRecyclerView.setVisibility(View.VISIBLE);
        }

        // A fresh adapter is made on each bind over the same colorItems list, with this object as
        // listener, so taps reach onColorSelected.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(layoutManager);
        systemColorAdapter = new SystemColorAdapter(context, colorItems);
        colorRecyclerView.setAdapter(systemColorAdapter);
        systemColorAdapter.setListener(this);
        // Has to follow the adapter creation, since updateSimpleColorView returns at once while
        // the adapter is null; the night-mode check then sets the cards' enabled state.
        updateSimpleColorView();
        checkOriginThemeNightMode();

        // 圆角选择配置
        seekBarContainer = rootView.findViewById(R.id.seekbar_background);
        seekBar = rootView.findViewById(R.id.common_elements_seekbar);
        moodSeekBar = rootView.findViewById(R.id.mood_seekbar);
        seekBar.setNewStyle(false);
        seekBar.setLevelStyle(true);
        seekBar.setVisibility(View.VISIBLE);
        moodSeekBar.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams seekbarBgLp = (LinearLayout.LayoutParams) seekBarContainer.getLayoutParams();
        if (LauncherUtilities.isFeatureFlagM()) {
            seekbarBgLp.topMargin = resources.getDimensionPixelSize(2131165889);
        } else {
            seekbarBgLp.topMargin = resources.getDimensionPixelSize(2131165890);
        }
        seekBarContainer.setLayoutParams(seekbarBgLp);

        // Read once and shared by the seekbar tick, the mood seekbar progress and the preview
        // icons, so all three start at the same level.
        int level = WallpaperColorAbsorbManager.getFilletLevel(); // 当前圆角等级
        seekBar.setOnSeekBarChangeListener(this);
        // Four ticks give levels 0 to 3, matching the four labels and the preview switch cases.
        LauncherUtilities.setSeekbarTickCount(seekBar, 4);
        LauncherUtilities.setSeekbarTickLevel(seekBar, level);

        seekBar.setTickContentDes(tickDescriptions);

        // Same 0 to 3 range as the four ticks.
        moodSeekBar.setMax(3);
        moodSeekBar.setMin(0);
        moodSeekBar.setProgress(level);
        NightModeHelper.applyViewNightMode(moodSeekBar, 0);
        moodSeekBar.setFocusable(true);
        moodSeekBar.setContentDescription(context.getString(2131887470));
        TalkBackManager.setRoleDescription(moodSeekBar, LauncherUtilities.concatToString(context.getString(
                2131887462, 4), ",", context.getString(2131887452)));

        for (ViewGroup groupView : groupViews) {
            NightModeHelper.disableNightMode(groupView);
        }
        // 刷新预览
        updatePreviewColorAndRadius(ThemeIconManager.getInstance().getSystemColorMode(),
                ThemeIconManager.getInstance().getSystemPrimaryColor(), level);

        // The scroll view and footer are made focusable, so screen readers announce them with
        // these descriptions.
        scrollView.setFocusable(true);
        scrollView.setContentDescription(context.getString(2131887297));
        footerText.setFocusable(true);
        TalkBackManager.setRoleDescription(footerText, context.getString(2131887472));
    }

    /**
     * Must run before any updatePreviewColorAndRadius call to have an effect; that method bails
     * out while any icon is null.
     */
    public final void initPreviewViews(View rootView) {
        previewIconOne = rootView.findViewById(R.id.preview_icon_one);
        previewIconTwo = rootView.findViewById(R.id.preview_icon_two);
        previewIconThree = rootView.findViewById(R.id.preview_icon_three);
        previewIconFour = rootView.findViewById(R.id.preview_icon_four);

        NightModeHelper.applyViewNightMode(previewIconOne, 0);
        NightModeHelper.applyViewNightMode(previewIconThree, 0);
        NightModeHelper.applyViewNightMode(previewIconTwo, 0);
        NightModeHelper.applyViewNightMode(previewIconFour, 0);
    }

    /**
     * Called by the hosting screen rather than by the Preference framework; it refreshes the list
     * selection and enabled state, then rebuilds the tip views once the palette models are
     * reloaded.
     */
    public void onResume() {
        Logger.d(TAG, "onResume");
        // 更新单色配色，每次界面都刷新下
        updateSimpleColorView();

        // 检查主题是否为夜间模式，刷新颜色
        checkOriginThemeNightMode();

        // 刷新魔方调色板
        PelsaLiaManager.getInstance().initColorModels(() -> {
                    // Guards the case where the palette callback arrives before the row was ever
                    // bound.
                    if (itemView != null) {
                        initTipViews(itemView);
                    }
                }
        );

    }

    /**
     * 根据主题和夜间模式刷新配色列表状态
     */
    public void checkOriginThemeNightMode() {

        boolean isOriginOSTheme = ThemeUtils.isOriginOsTheme();
        boolean isNightMode = NightModeHelper.isNightMode();

        Logger.d(TAG, "checkOriginThemeNightMode  isOriginOs:" + isOriginOSTheme + "  isNightMode:" + isNightMode);
        // Cards are enabled only on the OriginOS theme in day mode; for example, OriginOS at
        // night, or another theme by day, both give true.
        final boolean isDisableCard = (isOriginOSTheme && !isNightMode) ? false : true;

        // When both a non-OriginOS theme and night mode apply, the night text wins because it is
        // set second; when cards are enabled, the tip text is left to updateColorTipText.
        if (tipText != null) {
            if (!isOriginOSTheme) {
                tipText.setText(2131887049);
                tipText.setVisibility(View.VISIBLE);
            }

            if (isNightMode) {
                tipText.setText(2131887048);
                tipText.setVisibility(View.VISIBLE);
            }
        }

        // The listener is replaced on each call; returning true consumes every touch, so the
        // disabled list neither scrolls nor delivers taps.
        if (systemColorAdapter != null) {
            // 夜间模式卡片点击无效
            colorRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return isDisableCard;
                }
            });

            systemColorAdapter.setEnabled(!isDisableCard);
            // Mirrors the enabled flag that initData gave the first entry: both depend on
            // isDataServiceBusy() being false.
            systemColorAdapter.setDefaultSelected(!LauncherUtilities.isDataServiceBusy());
            systemColorAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The two fixed positions are reported as their index; any other as two hex strings joined,
     * e.g. colors 0xFF112233 and 0xFF445566 give "#ff112233#ff445566".
     */
    public final void reportColorSelected(int position) {
        String colorInfo;
        if (position == CommonElementsSetting.DEFAULT_INDEX || position == CommonElementsSetting.SECOND_INDEX) {
            colorInfo = "" + position;
        } else {
            CommonElementsColorModel model = systemColorAdapter.getItem(position);
            colorInfo = String.format("#%s", Integer.toHexString(model.getFirstColor()))
                    + String.format("#%s", Integer.toHexString(model.getSecondColor()));
        }
        VCodeDataReport.getInstance(context).reportSystemStyleClick(colorInfo, "", "");
    }

    /**
     * 根据壁纸取色
     */
    public final void applyWallpaperColors(Bitmap wallpaper) {
        // Captured before any picking and stored in the rebuilt model as its enabled flag.
        boolean isSupportWallpaperColor = !LauncherUtilities.isDataServiceBusy();
        boolean success = false;
        // Picking is tried at most twice, and only when the data service is idle and a bitmap
        // exists.
        if (!LauncherUtilities.isDataServiceBusy() && wallpaper != null) {
            success = WallpaperColorAbsorbManager.pickSystemColor(wallpaper);
            if (!success) {
                // 再取一次色
                success = WallpaperColorAbsorbManager.pickSystemColor(wallpaper);
            }
        }

        Logger.d(TAG, "getBitmapColors success: " + success + " wallpaper: " + wallpaper);
        // Stops whenever a bitmap was given but no pick succeeded, including when the service was
        // busy; with a null bitmap it goes on to rebuild from whatever colors the manager already
        // holds.
        if (!success && wallpaper != null) {
            return;
        }

        // 更新默认配色
        int[] systemColors = WallpaperColorAbsorbManager.getSystemColors();
        CommonElementsColorModel colorModel = new CommonElementsColorModel(
                CommonElementsColorModel.getPresetColorKeys()[0], systemColors[0],
                systemColors[1], isSupportWallpaperColor, true);

        // Replaced in place at DEFAULT_INDEX so the positions of all later entries, and the
        // adapter's selection, stay the same. The swap is posted to the main thread, since this
        // runs on the HeavyWorker thread when reached from applySystemColor.
        UiThreadHelper2.getInstance().postToUi(() -> {
            colorItems.remove(CommonElementsSetting.DEFAULT_INDEX);
            colorItems.add(CommonElementsSetting.DEFAULT_INDEX, colorModel);
            if (systemColorAdapter != null) {
                systemColorAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The level's pixel size comes from the manager and is written together with the level; a
     * failed write only shows a toast.
     */
    public void setCornerForSystem(int level) {
        Logger.d(TAG, "setCornerForSystem level: " + level);
        int dimensionPixelSize = WallpaperColorAbsorbManager.getFilletDimension(level);
        if (!WallpaperColorAbsorbManager.setFillet(level, dimensionPixelSize)) {
            Toast.makeText(context, 2131886384, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Positions past the end fall back to SECOND_INDEX; for example, with 9 entries a position of
     * 9 selects the second fixed entry. Color mode 1 pairs with DEFAULT_INDEX, 0 with SECOND_INDEX
     * and 2 with an explicit color pair, the same mapping that updateSimpleColorView reads back.
     */
    public void applySystemColor(int position) {
        Logger.d(TAG, "onColorSelected updatePanelView position: " + position);

        if (position >= colorItems.size()) {
            position = CommonElementsSetting.SECOND_INDEX;
        }
        boolean setModeSuccess = true;
        boolean setColorSuccess;
        // The new colors come later, from a HeavyWorker task that picks them from the wallpaper;
        // this branch counts as successful straight away.
        if (position == CommonElementsSetting.DEFAULT_INDEX) {
            WallpaperColorAbsorbManager.setSystemColorMode(1);
            // 后台根据壁纸刷新默认配色
            HeavyWorker.post(() -> refreshWallpaperColors());
            setColorSuccess = true;
        } else if (position == CommonElementsSetting.SECOND_INDEX) {
            setModeSuccess = WallpaperColorAbsorbManager.setSystemColorMode(0);
            setColorSuccess = true;
        } else {
            // In this branch, success depends only on writing the entry's first and second colors.
            WallpaperColorAbsorbManager.setSystemColorMode(2);
            setColorSuccess = WallpaperColorAbsorbManager.setSystemColors(
                    colorItems.get(position).getFirstColor(),
                    colorItems.get(position).getSecondColor());
        }

        Logger.d(TAG, "setSystemColor mode"
                + " position" + position
                + ", setModeSuccess =" + setModeSuccess
                + ", setColorSuccess =" + setColorSuccess);

        // A toast appears when either the mode write or the color write reports failure.
        if (setModeSuccess && setColorSuccess) {
            Logger.d(TAG, "setModeSuccess && setColorSuccess");
        } else {
            Toast.makeText(context, 2131886384, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the HeavyWorker thread when posted from applySystemColor; it fetches the current
     * wallpaper bitmap and hands it to applyWallpaperColors.
     */
    private void refreshWallpaperColors() {
        Bitmap wallpaper = PelsaLiaWallpaperManager.getInstance().getWallpaperBitmap();
        applyWallpaperColors(wallpaper);
    }

    /**
     * Only the two fixed entries have a hint; selecting any other entry hides the tip.
     */
    public final void updateColorTipText(int position) {
        Logger.d(TAG, "updateColorTip: " + position);
        if (position == CommonElementsSetting.DEFAULT_INDEX) {
            tipText.setText(2131886339);
            tipText.setVisibility(View.VISIBLE);
        } else if (position == CommonElementsSetting.SECOND_INDEX) {
            tipText.setText(2131886382);
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the stored color mode back into a list position, then selects it, scrolls to it and
     * updates the tip. For example, mode 2 with a stored pair equal to the entry at position 5
     * selects 5 and hides the tip.
     */
    public final void updateSimpleColorView() {
        if (systemColorAdapter == null) {
            Logger.d(TAG, "updateSimpleColorView mAdapter is null");
            return;
        }

        int colorMode = WallpaperColorAbsorbManager.getSystemColorMode();
        Logger.d(TAG, "updateSimpleColorView colorMode: " + colorMode);
        int index = CommonElementsSetting.SECOND_INDEX;
        if (colorMode == 1) {
            index = CommonElementsSetting.DEFAULT_INDEX;
            systemColorAdapter.selectPosition(index);
        } else if (colorMode == 2) {
            // 匹配配置颜色取值
            boolean selected = false;
            int[] systemColors = WallpaperColorAbsorbManager.getSystemColors();
            // Starts at 2, past the black placeholder and the theme color that initData puts
            // first, since mode 2 only matches the explicit pairs.
            index = 2; // 跳过前两项固定配色

            for (;index < colorItems.size(); index++) {
                CommonElementsColorModel colorModel = colorItems.get(index);
                if (colorModel.getFirstColor() == systemColors[0] &&
                        colorModel.getSecondColor() == systemColors[1]) {
                    systemColorAdapter.selectPosition(index);
                    selected = true;
                    break;
                }
            }

            // If no entry's pair equals the stored colors, the second fixed entry is selected.
            if (!selected) {
                // 选择简洁配色
                index = CommonElementsSetting.SECOND_INDEX;
                systemColorAdapter.selectPosition(index);
            }

        } else if (colorMode == 0) {
            // 简洁配色
            systemColorAdapter.selectPosition(index);
            index = CommonElementsSetting.SECOND_INDEX;
        }

        // A mode other than 0, 1 or 2 skips every selectPosition call, yet index keeps
        // SECOND_INDEX, which is scrolled to and used for the tip.
        Logger.d(TAG, "initSimpleColorView index: " + index);
        colorRecyclerView.smoothScrollToPosition(index);
        updateColorTipText(index);
    }

    // ======================================== 通用元素 预览展示，适配夜间模式及调整圆角

    /**
     * 更新预览颜色和圆角
     *
     * @param colorMode
     * @param color
     * @param level
     */
    public void updatePreviewColorAndRadius(int colorMode, int color, int level) {
        // Returns until initPreviewViews has found all four icons.
        if (previewIconOne == null || previewIconTwo == null || previewIconThree == null || previewIconFour == null) {
            Logger.error(TAG, "updatePreviewColorAndRadius view == null");
            return;
        }

        // 模式 0 使用默认主题色
        if (colorMode == 0) {
            color = ContextCompat.getColor(context, 2131099837);
        }

        Logger.d(TAG, "updatePreviewColorAndRadius colorMode =" + colorMode
                + "color =" + ColorFormatter.format(color)
                + ", level =" + level);

        // Only the first icon changes with every level; the second has one drawable for level 0
        // and one shared by levels 1 to 3; the third and fourth depend only on day or night;
        // levels outside 0 to 3 use the level-0 set.
        int resId1 = 0;
        int resId2 = 0;
        int resId3 = 0;
        int resId4 = 0;
        if (!NightModeHelper.isNightMode()) {
            switch (level) {
                case 1:
                    resId1 = 2131232639;
                    resId2 = 2131232635;
                    resId3 = 2131232647;
                    resId4 = 2131232649;
                    break;
                case 2:
                    resId1 = 2131232641;
                    resId2 = 2131232635;
                    resId3 = 2131232647;
                    resId4 = 2131232649;
                    break;
                case 3:
                    resId1 = 2131232643;
                    resId2 = 2131232635;
                    resId3 = 2131232647;
                    resId4 = 2131232649;
                    break;
                case 0:
                default:
                    resId1 = 2131232645;
                    resId2 = 2131232637;
                    resId3 = 2131232647;
                    resId4 = 2131232649;
                    break;
            }
        } else {
            switch (level) {
                case 1:
                    resId1 = 2131232640;
                    resId2 = 2131232636;
                    resId3 = 2131232648;
                    resId4 = 2131232650;
                    break;
                case 2:
                    resId1 = 2131232642;
                    resId2 = 2131232636;
                    resId3 = 2131232648;
                    resId4 = 2131232650;
                    break;
                case 3:
                    resId1 = 2131232644;
                    resId2 = 2131232636;
                    resId3 = 2131232648;
                    resId4 = 2131232650;
                    break;
                case 0:
                default:
                    resId1 = 2131232646;
                    resId2 = 2131232638;
                    resId3 = 2131232648;
                    resId4 = 2131232650;
                    break;
            }
        }

        // Both fill colors get the same value; mutate() keeps the tint from reaching other users
        // of the same drawable.
        previewIconOne.setBackground(ChangeSVGColor.fillSVGColor(context, resId1, color, color).mutate());
        previewIconTwo.setBackground(ChangeSVGColor.fillSVGColor(context, resId2, color, color).mutate());
        previewIconThree.setBackground(ChangeSVGColor.fillSVGColor(context, resId3, color, color).mutate());
        previewIconFour.setBackground(ChangeSVGColor.fillSVGColor(context, resId4, color, color).mutate());

    }

    /**
     * 获取当前配色类型的上报值
     *
     * @return
     */
    public String getCurrentTipTypeCode() {
        // Any non-zero tab type reports "2", the same codes the tab clicks send.
        if (currentTipType == 0) {
            return "1"; // 基础配色
        } else {
            return "2"; // 壁纸配色
        }
    }

    /**
     * Any level other than 0, 1 or 2, including negatives, gets the last label.
     */
    public final String getTickLabel(int level) {
        String corner;
        if (level == 0) {
            corner = context.getString(2131886341);
        } else if (level == 1) {
            corner = context.getString(2131886342);
        } else if (level == 2) {
            corner = context.getString(2131886343);
        } else {
            corner = context.getString(2131886344);
        }
        return corner;
    }

    // seekbar监听逻辑
    @Override
    public void onProgressChanged2(VGearSeekbarCompat seekBar, int progress, boolean fromUser) {
        // Changes made in code rather than by the user are ignored, so setting the level
        // programmatically does not write it back.
        if (!fromUser) {
            return;
        }

        try {
            int tickLevel = 0;
            // An id other than the two seekbars leaves the level at 0.
            switch (seekBar.getId()) {
                case R.id.common_elements_seekbar:
                    tickLevel = LauncherUtilities.getSeekbarTickLevel(seekBar);
                    break;
                case R.id.mood_seekbar:
                    tickLevel = progress;
                    break;
            }
            Logger.d(TAG, "onProgressChanged: " + tickLevel);

            // The corner is written first, then the preview is redrawn with the new level and the
            // system's current mode and primary color.
            setCornerForSystem(tickLevel);
            updatePreviewColorAndRadius(ThemeIconManager.getInstance().getSystemColorMode(),
                    ThemeIconManager.getInstance().getSystemPrimaryColor(), tickLevel);
            int index = systemColorAdapter.getSelectedPosition();
            String colorSelected = null;
            if (index != CommonElementsSetting.DEFAULT_INDEX && index != CommonElementsSetting.SECOND_INDEX) {
                CommonElementsColorModel model = systemColorAdapter.getSelectedItem();
                colorSelected = String.format("#%s", Integer.toHexString(model.getFirstColor()))
                        + String.format("#%s", Integer.toHexString(model.getSecondColor()));
            }
            // Only the corner level is reported; the color and tab fields stay empty.
            VCodeDataReport.getInstance(context).reportSystemStyleClick("", "" + tickLevel, "");
            TalkBackManager.getInstance().sendAnnouncement(String.format(getContext().getString(2131887464), getTickLabel(tickLevel)));

        } catch (Exception e) {
            Logger.error(TAG, "getCurrentTickLevel exception");
        }
    }

    @Override
    public void onStartTrackingTouch2(VGearSeekbarCompat seekBar) {
    }

    @Override
    public void onStopTrackingTouch2(VGearSeekbarCompat seekBar) {
    }

    /**
     * Writes the color choice first, then updates the hint and sends the report for the tapped
     * position.
     */
    @Override
    public void onColorSelected(int position) {
        applySystemColor(position);
        int systemPosition = position;
        // 更新颜色提示
        updateColorTipText(systemPosition);

        reportColorSelected(position);
    }

    // ======================================== 魔方适配功能

    public final void initTipViews(View rootView) {
        // The preview refresh runs whether or not the flag is on; with the flag off, both tip
        // layouts are hidden and nothing else is set up.
        updatePreviewColorAndRadius(ThemeIconManager.getInstance().getSystemColorMode(),
                ThemeIconManager.getInstance().getSystemPrimaryColor(), WallpaperColorAbsorbManager.getFilletLevel());

        materialTipLayout = rootView.findViewById(R.id.material_layout);
        originTipLayout = rootView.findViewById(R.id.origin_layout);
        if (!LauncherUtilities.isFeatureFlagM()) {
            materialTipLayout.setVisibility(View.GONE);
            originTipLayout.setVisibility(View.GONE);
            return;

        }

        boolean isOriginOSTheme = ThemeUtils.isOriginOsTheme();
        nightMode = NightModeHelper.isNightMode();
        Logger.d(TAG, "checkOriginThemeNightMode  isOriginOs:" + isOriginOSTheme + "  mIsNightMode:" + nightMode);
        if (!isOriginOSTheme) {
            // 非 OriginOS 主题
            originTipLayout.setVisibility(View.VISIBLE);
            materialTipLayout.setVisibility(View.GONE);
            originTipTitle = rootView.findViewById(R.id.origin_tip_title);
            originTipIcon = rootView.findViewById(R.id.origin_tip_icon);
            originTipDesc = rootView.findViewById(R.id.origin_tip_desc);

            // The tip icon picks its night or day background from the live night-mode state.
            originTipIcon.setBackgroundResource(NightModeHelper.isNightMode() ? 2131231952 : 2131231951);
            originTipLayout.setFocusable(true);
            originTipLayout.setFocusableInTouchMode(true);
            originTipLayout.setContentDescription(LauncherUtilities.concatToString(originTipDesc.getText().toString(),
                    ",", context.getString(2131887461)));

        } else {
            // OriginOS 主题
            originTipLayout.setVisibility(View.GONE);
            materialTipLayout.setVisibility(View.VISIBLE);

            // Captured once per call; the mode button below compares against this copy until
            // initTipViews runs again, for example from the onResume callback.
            int mode = WallpaperColorAbsorbManager.getSystemColorMode();

            Logger.d(TAG, "initMaterViewpager mCurrentTipType =" + currentTipType
                    + ", mode =" + mode);

            // 基础配色 && 壁纸配色
            basicsText = rootView.findViewById(R.id.default_text);
            basicsIndicator = rootView.findViewById(R.id.basics_indicator);
            wallpaperText = rootView.findViewById(R.id.wallpaper_text);
            wallpaperIndicator = rootView.findViewById(R.id.wallpaper_indicator);
            basicsText.setTypeface(TypefaceHelper.getCachedSansTypeface(65));
            wallpaperText.setTypeface(TypefaceHelper.getCachedSansTypeface(65));
            NightModeHelper.resetNightMode(basicsIndicator);
            NightModeHelper.resetNightMode(wallpaperIndicator);

            materialLayout = rootView.findViewById(R.id.base_container_layout);
            colorCircle = rootView.findViewById(R.id.color_circle);
            NightModeHelper.disableNightMode(colorCircle);
            colorCircle.setBackgroundResource(NightModeHelper.isNightMode() ? 2131232116 : 2131232115);
            pagerContainer = rootView.findViewById(R.id.pager_layout);
            previewImage = rootView.findViewById(R.id.preview_image);
            modeButton = rootView.findViewById(R.id.mode_button);
            TextView modeTitleView = rootView.findViewById(R.id.mode_title);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The basic tab maps to mode 0 and the wallpaper tab to 1; for example, stored
                    // mode 1 on the wallpaper tab returns early, so pressing again writes nothing.
                    final int operMode = (currentTipType == 0 ? 0 : 1);
                    selectedColorIndex = 0; // 重置选中下标

                    if (mode == operMode) {
                        // 重复点击
                        Logger.error(TAG, "initMaterViewpager again operMode = " + operMode);
                        return;
                    }
                    // Passes no color model, only the mode for the current tab.
                    saveMaterialColor(null, operMode);
                }
            });

            pagerShade = rootView.findViewById(R.id.pager_shade);
            pagerShade.setAlpha(0.3f);
            viewPager = rootView.findViewById(R.id.style_custom_vp);
            pageIndicator = rootView.findViewById(R.id.indicator_layout);

            materialLayout.setFocusable(true);
            materialLayout.setFocusableInTouchMode(true);
            materialLayout.setContentDescription(LauncherUtilities.concatToString(modeTitleView.getText().toString(),
                    ",", context.getString(2131887461)));

            updateTextAccessibility();

            // Each tab ignores clicks while already selected; otherwise it switches
            // currentTipType, animates, refreshes the pager data, reports "1" or "2" and updates
            // the spoken descriptions.
            basicsText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (currentTipType == 0) {
                        // 界面已经是basic 类型了，无需刷新
                        return;
                    }

                    Logger.d(TAG, "mTextColorBasics");
                    currentTipType = 0;
                    viewPager.computeScroll();
                    updateColorTip(currentTipType, WallpaperColorAbsorbManager.getSystemColorMode(), true, true);
                    VCodeDataReport.getInstance(context).reportSystemStyleClick("", "", "1");
                    refreshTextAccessibility(CommonElementsPreference.this);
                }
            });

            wallpaperText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (currentTipType == 1) {
                        // 界面已经是wallpaper 类型了，无需刷新
                        return;
                    }

                    Logger.d(TAG, "mTextColorWallpaper");
                    currentTipType = 1;
                    viewPager.computeScroll();
                    updateColorTip(currentTipType, WallpaperColorAbsorbManager.getSystemColorMode(), true, true);
                    VCodeDataReport.getInstance(context).reportSystemStyleClick("", "", "2");
                    refreshTextAccessibility(CommonElementsPreference.this);

                }
            });


            // Modes 0 and 2 open the basic tab and any other mode opens the wallpaper tab; the
            // page is the first selected model's index divided by four, e.g. index 9 gives page 2,
            // and no selection gives page 0.
            if (mode == 0 || mode == 2) {
                // 基础配色
                currentTipType = 0;
                // 更新到match的一列
                basicPageIndex = 0;
                // Works on a copy of the manager's list.
                List<MaterialColorModel> colorModels = new ArrayList<>(PelsaLiaManager.getInstance().getOsColorModels());
                int size = colorModels.size();
                for (int i = 0; i < size; i++) {
                    MaterialColorModel material = colorModels.get(i);
                    if (material.isSelect()) {
                        basicPageIndex = i / 4;
                        break;
                    }
                }
            } else {

                // 壁纸配色
                currentTipType = 1;
                wallpaperPageIndex = 0;
                List<MaterialColorModel> colorModels = new ArrayList<>(PelsaLiaManager.getInstance().getWallpaperColorModels());
                int size = colorModels.size();
                for (int i = 0; i < size; i++) {
                    MaterialColorModel material = colorModels.get(i);
                    if (material.isSelect()) {
                        wallpaperPageIndex = i / 4;
                        break;
                    }
                }

            }

            // The circle and indicator colors are set first, then the tabs are drawn without
            // animation and the adapter is refreshed.
            updateCircleAndDivider(mode, PelsaLiaManager.getInstance().getSelectedColorModel());
            updateColorTip(currentTipType, mode, false, true);
        }
    }

    /**
     * The static helpers below only forward to instance members; the anonymous listeners and other
     * classes in this package call them.
     */
    public static void refreshTextAccessibility(CommonElementsPreference preference) {
        preference.updateTextAccessibility();
    }

    /**
     * The selected tab gets the selected-state string placed before its text, and only the
     * unselected tab gets the extra click hint; both text views must already be bound.
     */
    public final void updateTextAccessibility() {
        boolean isChoose1Selected = currentTipType == 0;
        basicsText.setFocusable(true);
        basicsText.setContentDescription(isChoose1Selected ? LauncherUtilities.concatToString(context.getString(2131887289),
                ",", basicsText.getText().toString()) : basicsText.getText().toString());
        TalkBackManager.setClickDescription(basicsText, context.getString(2131887459),
                isChoose1Selected ? null : context.getString(2131887447));

        wallpaperText.setFocusable(true);
        wallpaperText.setContentDescription(isChoose1Selected ? wallpaperText.getText().toString() : LauncherUtilities.concatToString(context.getString(2131887289),
                ",", wallpaperText.getText().toString()));
        TalkBackManager.setClickDescription(wallpaperText, context.getString(2131887459),
                isChoose1Selected ? context.getString(2131887447) : null);
    }

    public static void applyWallpaperColorsFor(CommonElementsPreference preference, Bitmap wallpaper) {
        preference.applyWallpaperColors(wallpaper);
    }

    /**
     * 在后台保存所选魔方配色
     */
    public void saveMaterialColor(MaterialColorModel materialColorModel, int operMode) {
        // The write is handed to AppExecutors as a ColorSetRunnable that holds this preference,
        // the mode and the model, which may be null.
        AppExecutors.execute(new ColorSetRunnable(this, operMode, materialColorModel));
    }

    @SuppressLint("NewApi")
    public final void playTipSwitchAnimation() {
        // Does nothing unless the material branch of initTipViews has bound both tabs and both
        // indicators.
        if (basicsText == null || wallpaperText == null || basicsIndicator == null || wallpaperIndicator == null) {
            Logger.error(TAG, "tipSwitchAnim null");
            return;
        }
        // Stops any running animator first, so two animations never drive the same views.
        cancelColorAnimator();

        colorAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorAnimator.setDuration(300);
        basicsText.setTextColor(nightMode ? getContext().getColor(2131099811) : getContext().getColor(2131099761));
        wallpaperText.setTextColor(nightMode ? getContext().getColor(2131099810) : getContext().getColor(2131099799));

        // colorBasstStart is the unselected text color and colorBasstEnd the selected one, the
        // same pair updateColorTip uses without animation.
        final int colorBasstStart = nightMode ? getContext().getColor(2131099810) : getContext().getColor(2131099799);
        final int colorBasstEnd = nightMode ? getContext().getColor(2131099811) : getContext().getColor(2131099761);
        final ArgbEvaluator evaluator = new ArgbEvaluator();


        final AnimatorCallbackAdapter lsn = new AnimatorCallbackAdapter() {

            @SuppressLint("NewApi")
            @Override
            public void onAnimatorUpdate(ValueAnimator animation) {
                super.onAnimatorUpdate(animation);
                Float alpha = (Float) animation.getAnimatedValue();
                // The indicator alpha follows the eased fraction, while the text colors follow the
                // linear fraction, so at 0.5 the colors sit exactly halfway.
                float startAlpha = getInterpolator(CommonElementsPreference.this).getInterpolation(alpha.floatValue());
                int selectedTextColorWallpaper;
                int unSeletedTextColorBasic;

                // The newly selected tab's indicator fades in and its text moves from the
                // unselected to the selected color; the other tab does the reverse.
                if (currentTipType == 0) {
                    // 基础配色动画 0
                    getBasicsIndicator(CommonElementsPreference.this).setAlpha(startAlpha);
                    getWallpaperIndicator(CommonElementsPreference.this).setAlpha(1 - startAlpha);


                    unSeletedTextColorBasic = (int) evaluator.evaluate(alpha, colorBasstStart, colorBasstEnd);
                    selectedTextColorWallpaper = (int) evaluator.evaluate(alpha, colorBasstEnd, colorBasstStart);
                } else {
                    // 壁纸配色动画 1
                    getBasicsIndicator(CommonElementsPreference.this).setAlpha(1 - startAlpha);
                    getWallpaperIndicator(CommonElementsPreference.this).setAlpha(startAlpha);

                    selectedTextColorWallpaper = (int) evaluator.evaluate(alpha, colorBasstStart, colorBasstEnd);
                    unSeletedTextColorBasic = (int) evaluator.evaluate(alpha, colorBasstEnd, colorBasstStart);
                }


                getBasicsText(CommonElementsPreference.this).setTextColor(unSeletedTextColorBasic);
                getWallpaperText(CommonElementsPreference.this).setTextColor(selectedTextColorWallpaper);
            }

            @Override
            public void onAnimatorEnd(Animator animation) {
                super.onAnimatorEnd(animation);
                // Pins the exact final colors and alphas, so rounding in the last frame does not
                // leave the tabs between states.
                if (currentTipType == 0) {
                    getBasicsText(CommonElementsPreference.this).setTextColor(colorBasstEnd);
                    getBasicsIndicator(CommonElementsPreference.this).setAlpha(1);
                    getWallpaperText(CommonElementsPreference.this).setTextColor(colorBasstStart);
                    getWallpaperIndicator(CommonElementsPreference.this).setAlpha(0);
                } else {
                    getBasicsText(CommonElementsPreference.this).setTextColor(colorBasstStart);
                    getBasicsIndicator(CommonElementsPreference.this).setAlpha(0);
                    getWallpaperText(CommonElementsPreference.this).setTextColor(colorBasstEnd);
                    getWallpaperIndicator(CommonElementsPreference.this).setAlpha(1);
                }
            }

            @Override
            public void onAnimatorStart(Animator animation) {
                super.onAnimatorStart(animation);
                // Sets the starting look: the new tab still appears unselected and the old tab
                // selected.
                if (currentTipType == 0) {
                    getBasicsText(CommonElementsPreference.this).setTextColor(colorBasstStart);
                    getBasicsIndicator(CommonElementsPreference.this).setAlpha(0);
                    getWallpaperText(CommonElementsPreference.this).setTextColor(colorBasstEnd);
                    getWallpaperIndicator(CommonElementsPreference.this).setAlpha(1);
                } else {
                    getBasicsText(CommonElementsPreference.this).setTextColor(colorBasstEnd);
                    getBasicsIndicator(CommonElementsPreference.this).setAlpha(1);
                    getWallpaperText(CommonElementsPreference.this).setTextColor(colorBasstStart);
                    getWallpaperIndicator(CommonElementsPreference.this).setAlpha(0);
                }
            }
        };
        // The same object is registered for frame updates and for start and end events.
        colorAnimator.addUpdateListener(lsn);
        colorAnimator.addListener(lsn);
        colorAnimator.start();
    }

    /**
     * Mode 0 takes shades of the theme color and never counts as black; any other mode uses the
     * stored primary color's black check and the system color wheel. The resulting selected color
     * paints both indicators and the preview mark.
     */
    public final void updateCircleAndDivider(int colorMode, MaterialColorModel currentColorModel) {
        int primaryColor = WallpaperColorAbsorbManager.getSystemColors()[0];
        boolean isBlackColor = false;
        int[] fifteenColors = null;
        if (colorMode == 0) {
            primaryColor = ContextCompat.getColor(context, 2131099837);
            fifteenColors = WallpaperColorAbsorbManager.getSystemShades(primaryColor);
        } else {
            isBlackColor = SVGSystemDrawable.isBlackColor(primaryColor);
            fifteenColors = WallpaperColorAbsorbManager.getSystemColorWheel();
        }
        MaterialThreeColorModel currentThreeColorModel = new MaterialThreeColorModel(currentColorModel, fifteenColors, isBlackColor);
        int defaultCircleColor = currentThreeColorModel.getSelectedColor(nightMode);
        basicsIndicator.setBackgroundColor(defaultCircleColor);
        wallpaperIndicator.setBackgroundColor(defaultCircleColor);
        previewImage.setImageDrawable(SVGSystemDrawable.selectedSVGColor(getContext(), defaultCircleColor));

        Logger.d(TAG, "updateCircleAndDivider primaryColor =" + ColorFormatter.format(primaryColor)
                + ", isBlackColor =" + isBlackColor
                + ", materialColorModel =" + currentColorModel
                + ",mCurrentThreeColorModel.getSelectedColor(mIsNightMode) =" + ColorFormatter.format(currentThreeColorModel.getSelectedColor(nightMode))
                + ", mIsNightMode =" + nightMode
                + ", fifteenColors =" + Arrays.toString(fifteenColors)
                + ", currentThreeColorModel =" + currentThreeColorModel);
    }

    /**
     * currentItem picks the tab being drawn and colorMode says whether that tab's mode is the
     * stored one, which decides the button's selected description and the preview mark.
     */
    public final void updateColorTip(int currentItem, int colorMode, boolean showAnim, boolean needFreshAdapter) {
        if (currentItem == 0) {
            if (showAnim) {
                playTipSwitchAnimation();
            } else {
                basicsText.setTextColor(nightMode ? getContext().getColor(2131099811) : getContext().getColor(2131099761));
                wallpaperText.setTextColor(nightMode ? getContext().getColor(2131099810) : getContext().getColor(2131099799));
                basicsIndicator.setAlpha(1);
                wallpaperIndicator.setAlpha(0);
            }

            modeButton.setImageResource(2131232145);
            boolean isSelected = colorMode == 0;
            if (isSelected) {
                modeButton.setContentDescription(LauncherUtilities.concatToString(context.getString(2131887289), ",",
                        context.getString(2131887427)));
                TalkBackManager.setRoleDescription(modeButton, context.getString(2131887458));
            } else {
                modeButton.setContentDescription(context.getString(2131887427));
                TalkBackManager.setClickDescription(modeButton, context.getString(2131887458), context.getString(2131887447));
            }

        } else {
            if (showAnim) {
                playTipSwitchAnimation();
            } else {
                basicsText.setTextColor(nightMode ? getContext().getColor(2131099810) : getContext().getColor(2131099799));
                wallpaperText.setTextColor(nightMode ? getContext().getColor(2131099811) : getContext().getColor(2131099761));
                basicsIndicator.setAlpha(0);
                wallpaperIndicator.setAlpha(1);
            }

            modeButton.setImageResource(2131232616);
            boolean isSelected = colorMode == 1;
            if (isSelected) {
                modeButton.setContentDescription(LauncherUtilities.concatToString(context.getString(2131887289), ",",
                        context.getString(2131887457)));
                TalkBackManager.setRoleDescription(modeButton, context.getString(2131887458));
            } else {
                modeButton.setContentDescription(context.getString(2131887457));
                TalkBackManager.setClickDescription(modeButton, context.getString(2131887458), context.getString(2131887447));
            }

        }

        // The mark shows only when the tab matches the stored mode: 0 with basic, 1 with
        // wallpaper; mode 2 never shows it.
        if ((colorMode == 0 && currentItem == 0) ||
                (colorMode == 1 && currentItem == 1)) {
            // 当前模式与所选标签一致时显示选中标记
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.INVISIBLE);
        }
        // This check reads the field currentTipType, not the currentItem argument; when it
        // applies, the pager is hidden and the method returns before any adapter work.
        if (LauncherUtilities.isDataServiceBusy() && currentTipType == 1) {
            pagerContainer.setVisibility(View.GONE);
            pagerShade.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            materialLayout.setVisibility(View.VISIBLE);
            return;
        }

        pagerContainer.setVisibility(View.VISIBLE);
        pagerShade.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        pageIndicator.setVisibility(View.VISIBLE);
        materialLayout.setVisibility(View.GONE);
        // The listener is removed before the page is synced and added back at the end, so
        // setCurrentItem below does not overwrite the stored page indexes through onPageSelected.
        viewPager.removeOnPageChangeListener(pageChangeListener);

        if (materialAdapter == null) {
            // The night flag is fixed at creation; later calls only pass new data through
            // updateColor.
            materialAdapter = new MaterialColorAdapter(getContext(), new MaterialColorView.MaterialColorLisener() {
                @Override
                public void onClick(int position, MaterialColorModel model) {
                    if (PelsaLiaManager.getInstance().isSameColorModel(PelsaLiaManager.getInstance().getSelectedColorModel(), model)) {
                        // 重复点击同一配色
                        Logger.error(TAG, "initMaterViewpager click again");
                        return;
                    }

                    selectedColorIndex = model.getIndexForVcode();
                    // Tapping the first page position saves with type 2 and any other position
                    // with type 3.
                    int type = position == 0 ? 2 : 3;
                    saveMaterialColor(model, type);


                }
            }, nightMode);
        }

        materialAdapter.updateColor(currentItem,
                currentItem == 0 ? PelsaLiaManager.getInstance().getOsColorModels() : PelsaLiaManager.getInstance().getWallpaperColorModels(),
                needFreshAdapter);
        // The adapter is attached only once and then reused across tab switches.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(materialAdapter);
        }

        // Clamps the stored page to the last page, e.g. a stored page 3 with two pages shows page
        // 1; with zero pages the result is -1.
        int firstShowIndex = 0;
        final int totalSize = materialAdapter.getCount();
        int pageIndex = currentTipType == 0 ? basicPageIndex : wallpaperPageIndex;
        if (pageIndex < totalSize) {
            firstShowIndex = pageIndex;
        } else {
            // 超过可以选中的最大坐标，按最后一个处理
            firstShowIndex = totalSize - 1;
        }
        updateIndicators(firstShowIndex, materialAdapter.getCount());

        Logger.d(TAG, "updateColorTip mCurrentTipType =" + currentTipType
                + ", mBasicPageIndex =" + basicPageIndex
                + ", mWallpaperPageIndex =" + wallpaperPageIndex
                + ", totalSize =" + totalSize
                + ", mVpCustomColor.getCurrentItem() =" + viewPager.getCurrentItem()
                + ", currentPageIndex =" + firstShowIndex
                + ", pageIndex =" + pageIndex
                + ", isNeedFreshAdapter =" + needFreshAdapter
        );

        if (firstShowIndex != viewPager.getCurrentItem()) {
            // 同步到当前页
            viewPager.setCurrentItem(firstShowIndex, false);
        }

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Dots are drawn only for more than one page: every dot but the last gets an end margin, and
     * each dot other than the current one is dimmed to alpha 0.5.
     */
    public final void updateIndicators(int currentIndex, int pageCount) {
        pageIndicator.removeAllViews();
        if (pageCount > 1) {
            // 添加页面指示点
            for (int i = 0; i < pageCount; i++) {
                ImageView imageView = new ImageView(context);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i < pageCount - 1) {
                    params.setMarginEnd(getContext().getResources().getDimensionPixelOffset(2131167313));
                }

                imageView.setLayoutParams(params);
                imageView.setImageDrawable(context.getDrawable(2131231930));
                if (i != currentIndex) {
                    imageView.setAlpha(0.5f);
                }
                pageIndicator.addView(imageView);
            }
        }
        pageIndicator.invalidate();
    }

    /**
     * Needs the indicator to hold one child per page, as updateIndicators builds it. In
     * right-to-left layouts the position is mirrored, e.g. with three pages position 0 becomes 2,
     * before it is stored for the current tab and used to highlight a dot.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (materialAdapter != null) {
                // 更新底部指示点

                int totalSize = materialAdapter.getCount();
                Logger.d(TAG, "pageviewCount =" + totalSize
                        + ", position =" + position+ "， mCurrentTipType" + currentTipType);
                if (totalSize > 1) {
                    if (LauncherUtilities.isRtl()) {
                        // 如果是从右向左, 更改postion和白点数值.
                        position = (totalSize - 1) - position;
                    }
                    if (currentTipType == 0) {
                        basicPageIndex = position; // 基础配色
                    } else {
                        wallpaperPageIndex = position; // 壁纸配色
                    }

                    for (int i = 0; i < totalSize; i++) {
                        if (i == position) {
                            pageIndicator.getChildAt(i).setAlpha(1f);
                        } else {
                            pageIndicator.getChildAt(i).setAlpha(0.4f);
                        }
                    }
                } else {
                    if (currentTipType == 0) {
                        basicPageIndex = 0; // 基础配色
                    } else {
                        wallpaperPageIndex = 0; // 壁纸配色
                    }

                    // 只有一个页面时不用设置颜色
                }

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 不处理
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // 不处理
        }
    };

    /**
     * Cancels only a running animator, but always drops the reference so the next switch builds a
     * new one.
     */
    public void cancelColorAnimator() {
        if (colorAnimator != null) {
            if (colorAnimator.isRunning()) {
                colorAnimator.cancel();
            }
            colorAnimator = null;
        }
    }

    /**
     * Each setter stores the value and returns it unchanged.
     */
    public static int setBasicPageIndex(CommonElementsPreference preference, int arg) {
        preference.basicPageIndex = arg;
        return arg;
    }

    public static int setWallpaperPageIndex(CommonElementsPreference preference, int arg) {
        preference.wallpaperPageIndex = arg;
        return arg;
    }

    public static MaterialColorAdapter getMaterialAdapter(CommonElementsPreference preference) {
        return preference.materialAdapter;
    }

    public static int setCurrentTipType(CommonElementsPreference preference, int arg) {
        preference.currentTipType = arg;
        return arg;
    }

    public static int getCurrentTipType(CommonElementsPreference preference) {
        return preference.currentTipType;
    }

    public static PathInterpolator getInterpolator(CommonElementsPreference preference) {
        return preference.interpolator;
    }

    public static int setSelectedColorIndex(CommonElementsPreference preference, int arg) {
        preference.selectedColorIndex = arg;
        return arg;
    }

    public static View getBasicsIndicator(CommonElementsPreference preference) {
        return preference.basicsIndicator;
    }

    public static View getWallpaperIndicator(CommonElementsPreference preference) {
        return preference.wallpaperIndicator;
    }

    public static TextView getBasicsText(CommonElementsPreference preference) {
        return preference.basicsText;
    }

    public static TextView getWallpaperText(CommonElementsPreference preference) {
        return preference.wallpaperText;
    }

    public static View getItemView(CommonElementsPreference preference) {
        return preference.itemView;
    }

    public static void initTipViewsFor(CommonElementsPreference preference, View view) {
        preference.initTipViews(view);
    }

    public static void updateCircleAndDividerFor(CommonElementsPreference preference, int colorMode, MaterialColorModel currentColorModel) {
        preference.updateCircleAndDivider(colorMode, currentColorModel);
    }

    public static SerialTaskQueue getHelper(CommonElementsPreference preference) {
        return preference.helper;
    }

    public static ViewPager getViewPager(CommonElementsPreference preference) {
        return preference.viewPager;
    }

    public static void updateColorTipFor(CommonElementsPreference preference, int currentItem, int colorMode, boolean showAnim, boolean needFreshAdapter) {
        preference.updateColorTip(currentItem, colorMode, showAnim, needFreshAdapter);
    }

    public static LinearLayout getPageIndicator(CommonElementsPreference preference) {
        return preference.pageIndicator;
    }


    /**
     * Returns the context stored by the constructor, not getContext().
     */
    public static Context getPreferenceContext(CommonElementsPreference preference) {
        Context con = preference.context;
        return con;
    }

}
