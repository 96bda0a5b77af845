/*
 * Shows two segmented buttons that choose the desktop icon style, or in explore mode the icon
 * style and icon size, and applies the choice to the whole desktop. Button positions are turned
 * into a style code through LauncherConstants' style map and stored in Settings.System, under an
 * explore key when DesktopSwitchState reports state 1 and a plain key otherwise. onFinishInflate
 * and refreshPanel set the buttons from that code. onSegmentSelected and changeIconSizeStyle write
 * the new value, reload desktop data, warn when the current screen is empty, and then post icon
 * refresh work through a background executor back onto the view's handler.
 */
package com.evmerel.launcher2.ui.deformer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.desktop.DesktopDataManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import com.evmerel.launcher2.iconProcess.IconRadiusManager;
import com.evmerel.launcher2.sdk.datareport.ReportParamsUtil;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.sdk.datareport.VivoDataReportHelper;
import com.evmerel.launcher2.settings.iconstyle.IconStyleSettings;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import presenter.CellLayoutPresenter;
import com.evmerel.launcher2.util.CommonUtils;
import launcher.upgrade.LauncherConstants;
import com.evmerel.launcher2.util.async.AsyncExecutor;
import log2.Logger;
import compat.reflection.IntentReflection;
import app.launcher.style.PelsaLiaManager;
import com.evmerel.launcher2.util.device.DeviceUtil;

import java.util.HashMap;

public class IconStyleDeformPanel extends DeformPanel implements View.OnClickListener, DeformButton.OnChangeListener {
    private static final String TAG = "Launcher.IconStyleDeformPanel";
    private DeformButton mButtonstyle;
    private DeformButton mButtonbackground;
    private View mDefalutContentView;
    private View mNormalContentView;
    private View mOrangeFakeView;
    private View mBlueFakeView;
    /**
     * Cached style code; the buttons move 100 for "on" and 0 for "off". Codes 4 and 2 put the
     * style button at 100, codes 2 and 1 put the background button at 100. The field starts at 3
     * (both off), but reads from settings fall back to 1.
     */
    private int mStyleValue = 3;
    private String mSmallSize;
    private String mBigSize;
    private String mOpenType;
    private String mRectangleType;
    private String mTypeAndSize;
    private String mBoardType;
    private TextView mTitleTextView;
    /**
     * Size style last chosen in this panel; in explore mode it also drives the background button
     * as size times 100.
     */
    private int mIconSizeStyle = 1;
    /**
     * Size that was last actually applied. changeIconSizeStyle compares against it to skip
     * repeated requests for the same size.
     */
    public int mCurrentIconSizeAnimStyle = mIconSizeStyle;
    private Toast mToast;
    private boolean mHasItems;
    /**
     * Only stored and returned by its setter and getter in this class.
     */
    private int mExploreStatus = 0;
    /**
     * Static, so it is shared by every instance. It is set when a size change arrives while an
     * icon change is still pending.
     */
    public static boolean mExistLastIconsizeStyle;

    public IconStyleDeformPanel(Context context) {
        super(context);
    }

    public IconStyleDeformPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSmallSize = getResources().getString(R.string.deform_icon_size_small);
        mBigSize = getResources().getString(R.string.deform_icon_size_big);
        mOpenType = getResources().getString(R.string.icon_type_open);
        mRectangleType = getResources().getString(R.string.icon_type_rectangle);
        mTypeAndSize = getResources().getString(R.string.icon_type_and_size);
        mBoardType = getResources().getString(R.string.icon_type_board);

        // Views are looked up only when the full layout is in use, the same condition
        // getContentView checks. Otherwise these fields stay null and refreshPanel retries the
        // lookup.
        if (DeviceUtil.isIconStyleSupported() || LauncherEnvironmentManager.getInstance().isExploreEnabled()) {
            mButtonstyle = (DeformButton) getContentView().findViewById(R.id.double_desktop_icon_style);
            mButtonbackground = (DeformButton) getContentView()
                    .findViewById(R.id.double_desktop_icon_background);
            mOrangeFakeView = getContentView().findViewById(R.id.orange_thumb_fake);
            mBlueFakeView = getContentView().findViewById(R.id.blue_thumb_fake);
            mTitleTextView = (TextView) getContentView().findViewById(R.id.icon_style_textview);
            Typeface typeFace = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            mTitleTextView.setTypeface(typeFace);
            mButtonstyle.setOnChangeListener(this);
            mButtonbackground.setOnChangeListener(this);
            try {
                // State 1 selects the explore key; a missing setting gives code 1.
                mStyleValue = Settings.System.getInt(LauncherApplication.getInstance()
                                .getContentResolver(),
                        DesktopSwitchState.getInstance().getState() == 1 ?
                                "theme_icons_style_explore" : "theme_icons_style", 1);
                // Unknown codes leave both buttons where they were.
                switch (mStyleValue) {
                    case 4:
                        mButtonstyle.setProgress(100);
                        mButtonbackground.setProgress(0);
                        break;
                    case 2:
                        mButtonstyle.setProgress(100);
                        mButtonbackground.setProgress(100);
                        break;
                    case 1:
                        mButtonstyle.setProgress(0);
                        mButtonbackground.setProgress(100);
                        break;
                    case 3:
                        mButtonstyle.setProgress(0);
                        mButtonbackground.setProgress(0);
                        break;
                    default:
                        break;
                }
                // In explore mode the background button shows size instead of background. For
                // example, size 1 gives progress 100, which overwrites the position the switch
                // above just set.
                if (LauncherEnvironmentManager.getInstance().isExploreEnabled()) {
                    mIconSizeStyle = LauncherEnvironmentManager.getInstance().getIconSizeStyle();
                    mCurrentIconSizeAnimStyle = mIconSizeStyle;
                    mButtonbackground.setProgress(mIconSizeStyle*100);
                }
            } catch (Exception e) {
                Logger.e(TAG, "onFinishInflate exception.");
            }
        }
        // Labels are set only when the style switch is visible; otherwise the layout's own texts
        // remain.
        if (LauncherEnvironmentManager.getInstance().isStyleSwitchVisible()) {
            updateTitleText();
        }
    }

    @Override
    public void refreshPanel() {
        super.refreshPanel();
        if (DeviceUtil.isIconStyleSupported() || LauncherEnvironmentManager.getInstance().isExploreEnabled()) {
            if (mButtonstyle == null) {
                mButtonstyle = (DeformButton) getContentView().findViewById(R.id.double_desktop_icon_style);
                mButtonstyle.setOnChangeListener(this);
            }
            if (mButtonbackground == null) {
                mButtonbackground = (DeformButton) getContentView().findViewById(
                        R.id.double_desktop_icon_background);
                mButtonbackground.setOnChangeListener(this);
            }
            if (mOrangeFakeView == null) {
                mOrangeFakeView = (View) getContentView().findViewById(R.id.orange_thumb_fake);
            }

            if (mBlueFakeView == null) {
                mBlueFakeView = (View) getContentView().findViewById(R.id.blue_thumb_fake);
            }

            if (mTitleTextView == null) {
                Typeface typeFace = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                mTitleTextView = (TextView) getContentView().findViewById(R.id.icon_style_textview);
                mTitleTextView.setTypeface(typeFace);
            }
            if (mButtonstyle == null || mButtonbackground == null) {
                return;
            }
            switch (mStyleValue) {
                case 4:
                    mButtonstyle.setProgress(100);
                    mButtonbackground.setProgress(0);
                    break;
                case 2:
                    mButtonstyle.setProgress(100);
                    mButtonbackground.setProgress(100);
                    break;
                case 1:
                    mButtonstyle.setProgress(0);
                    mButtonbackground.setProgress(100);
                    break;
                case 3:
                    mButtonstyle.setProgress(0);
                    mButtonbackground.setProgress(0);
                    break;
                default:
                    break;
            }
            // The environment's size is only logged. The button follows mIconSizeStyle, the size
            // last chosen in this panel.
            if (mButtonbackground != null && LauncherEnvironmentManager.getInstance().isExploreEnabled()) {
                int iconSizeStyle = LauncherEnvironmentManager.getInstance().getIconSizeStyle();
                Logger.d(TAG, "getDeformIconSize  : " + iconSizeStyle + ";mIconSizeStyle " + mIconSizeStyle);
                mCurrentIconSizeAnimStyle = mIconSizeStyle;
                mButtonbackground.setProgress(mIconSizeStyle * 100);
            }
        }
        if (LauncherEnvironmentManager.getInstance().isStyleSwitchVisible()) {
            updateTitleText();
        }
        updatePanel();
    }

    public boolean isNoBackgroundStyle() {
        // Codes 3 and 4 are the two codes that put the background button at 0.
        return mStyleValue == 3 || mStyleValue == 4;
    }

    @Override
    protected View getContentView() {
        // Chooses the layout with the same condition as onFinishInflate. Each view is inflated
        // once and cached.
        return (DeviceUtil.isIconStyleSupported() || LauncherEnvironmentManager.getInstance().isExploreEnabled()) ?
                getNormalContentView() : getDefaultContentView();
    }

    private View getNormalContentView() {
        if (mNormalContentView == null) {
            mNormalContentView = inflate(mContext, R.layout.deform_iconstyle_layout, null);
        }
        return mNormalContentView;
    }

    @Override
    protected View getDefaultContentView() {
        if (mDefalutContentView == null) {
            mDefalutContentView = inflate(mContext, R.layout.deform_iconstyle_unsupport, null);
        }
        return mDefalutContentView;
    }

    @Override
    public void onClick(View v) {

    }

    public View getOrangeFakeView() {
        return mOrangeFakeView;
    }

    public View getBlueFakeView() {
        return mBlueFakeView;
    }

    public int getStyleValue() {
        return mStyleValue;
    }

    @Override
    public void onSegmentSelected(int value, int index) {
        Logger.d(TAG, LauncherConstants.LOG_TAG, "onChange:value= " + value + "; id= " + index);
        int styleValue;
        // In explore state the background button means size, so it goes to changeIconSizeStyle and
        // skips the style write below. The style button always pairs with "1", so value 0 looks up
        // "01". A missing map or key gives code 1.
        if (DesktopSwitchState.getInstance().getState() == 1) {
            switch (index) {
                case R.id.double_desktop_icon_background:
                    changeIconSizeStyle(value);
                    return;
                case R.id.double_desktop_icon_style:
                    String stylekey = String.valueOf(value) + String.valueOf(1);
                    HashMap<String, Integer> map = LauncherConstants.getStyleValueMap();
                    if (map == null || map.isEmpty()) {
                        styleValue = 1;
                        break;
                    }
                    Integer styleValueInteger = map.get(stylekey);
                    if (styleValueInteger == null) {
                        styleValue = 1;
                    } else {
                        styleValue = styleValueInteger;
                    }
                    break;
                default:
                    styleValue = 0;
                    break;
            }
        } else {
            // Outside explore state, the other button's current value fills the missing digit. An
            // empty or null map gives 0, a missing key gives 1, and an unknown button id gives 0.
            String key;
            switch (index) {
                case R.id.double_desktop_icon_background:
                    key = String.valueOf(mButtonstyle.getIconStyleValue()) + String.valueOf(value);
                    HashMap<String, Integer> map = LauncherConstants.getStyleValueMap();
                    if (map == null || map.isEmpty()) {
                        styleValue = 0;
                        break;
                    }
                    Integer styleValueInteger = map.get(key);
                    if (styleValueInteger == null) {
                        styleValue = 1;
                    } else {
                        styleValue = styleValueInteger;
                    }
                    break;
                case R.id.double_desktop_icon_style: {
                    int value1 = mButtonbackground.getIconStyleValue();
                    key = String.valueOf(value) + String.valueOf(value1);
                    HashMap<String, Integer> map1 = LauncherConstants.getStyleValueMap();
                    if (map1 == null || map1.isEmpty()) {
                        styleValue = 0;
                        break;
                    }
                    Integer styleValueInteger1 = map1.get(key);
                    if (styleValueInteger1 == null) {
                        styleValue = 1;
                    } else {
                        styleValue = styleValueInteger1;
                    }
                    break;
                }
                default:
                    styleValue = 0;
                    break;
            }
        }

        Logger.d(TAG, LauncherConstants.LOG_TAG, "onChange, styleValue: " + styleValue);
        // Reselecting the current code does nothing, so there is no settings write, report or
        // reload.
        if (mStyleValue == styleValue) {
            return;
        }
        mStyleValue = styleValue;
        // Stored under the key loadStyleValue reads back; PelsaLiaManager rereads the explore key.
        Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                DesktopSwitchState.getInstance().getState() == 1 ?
                        "theme_icons_style_explore" : "theme_icons_style", mStyleValue);
        PelsaLiaManager.getInstance().loadIconStyle();
        // report data
        HashMap<String, String> params = new HashMap<>();
        // Both report helpers receive the same event id and the same parameters, which include
        // both the style code and the size.
        ReportParamsUtil.fillStyleParams(params, mStyleValue, mIconSizeStyle);
        VivoDataReportHelper.getInstance(LauncherApplication.getInstance()).
                reportMappedTraceEvent("018|009|101|097", params);
        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportMappedTraceEvent("018|009|101|097", false, params);

        // In explore state the app, folder, dock and widget caches are dropped before reloadAll,
        // so the reload rebuilds them.
        if (DesktopSwitchState.getInstance().getState() == 1) {
            DesktopDataManager.getInstance().clearAppCache(null);
            DesktopDataManager.getInstance().clearFolderCache(null);
            DesktopDataManager.getInstance().clearDockCache(null);
            DesktopDataManager.getInstance().clearWidgetCache(null);
        }
        DesktopDataManager.getInstance().reloadAll();

        // mHasItems is not reset here. If there is no launcher, workspace or current screen, it
        // keeps its value from the previous change.
        Workspace workspace = null;
        if (Launcher.getInstance() != null) {
            workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                CellLayout cellLayout = workspace.getCurrentScreen();
                if (cellLayout != null) {
                    CellLayoutPresenter layout= (CellLayoutPresenter) cellLayout.getPresenter();
                    mHasItems=!cellLayout.isEmpty2();
                }
            }
        }
        if (!mHasItems) {
            showNoItemToast();
        }
        // The round trip through the executor to the view's handler runs the icon notification and
        // the broadcast on the handler's thread, after the work posted above.
        AsyncExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, LauncherConstants.LOG_TAG, "onChange:updateDesktopIcon");
                        FancyDrawableManager.getInstance().notifyChanged(LauncherApplication.getInstance(),
                                FancyDrawableManager.RADIUS_CHANGE);
                        sendIconRadiusChangeBroadcast();
                    }
                });
            }
        });
    }

    /**
     * Hidden folders are refreshed before listeners are told that icon radius changed. The
     * receiver flag is looked up by reflection and becomes 0 (no flag) when that constant can't be
     * found.
     */
    private void sendIconRadiusChangeBroadcast() {
        HideAppsManager.getInstance().refreshHideFolders();
        Intent intent = new Intent("vivo.intent.action.ICON_RADUIS_CHANGE");
        intent.addFlags(IntentReflection.getIntConstant(Intent.class.getCanonicalName(),
                "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0));
        LauncherApplication.getInstance().sendBroadcast(intent);
    }

    public void setExploreStatus(int exploreStatus) {
        mExploreStatus = exploreStatus;
    }

    public int getExploreStatus() {
        return mExploreStatus;
    }

    /**
     * Uses the same key rule and default as onFinishInflate. It only updates the cached code;
     * refreshPanel moves the buttons.
     */
    public void loadStyleValue() {
        mStyleValue = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                DesktopSwitchState.getInstance().getState() == 1 ?
                        "theme_icons_style_explore" : "theme_icons_style", 1);
    }

    /**
     * The requested size is always recorded. While an icon change is pending, the request is only
     * flagged through mExistLastIconsizeStyle, so a caller can apply it later with
     * isExistLastIconSizeStyle and getIconSizeStyleValue.
     */
    public void changeIconSizeStyle(int iconSizeStyle) {
        boolean isIconAnim = PelsaLiaManager.getInstance().iconChangePending;
        Logger.d(TAG, "notifyLauncherAppWidgetHostChanged, mIconSizeStyle " + mIconSizeStyle + ";iconSizeStyle " + iconSizeStyle +
                ";isIconAnim " + isIconAnim + ";existLastIconsizeStyle " + mExistLastIconsizeStyle + ";mCurrentIconSizeAnimStyle " + mCurrentIconSizeAnimStyle);
        mIconSizeStyle = iconSizeStyle;
        if (isIconAnim) {
            mExistLastIconsizeStyle = true;
            return;
        } else {
            mExistLastIconsizeStyle = false;
        }
        if (mCurrentIconSizeAnimStyle == iconSizeStyle) {
            return;
        }
        mCurrentIconSizeAnimStyle = mIconSizeStyle;
        // The style-changing mark is set before the caches are cleared and the data is reloaded.
        PelsaLiaManager.getInstance().setStyleChanging(true);
        if (DesktopSwitchState.getInstance().getState() == 1) {
            DesktopDataManager.getInstance().clearAppCache(null);
            DesktopDataManager.getInstance().clearFolderCache(null);
            DesktopDataManager.getInstance().clearDockCache(null);
            DesktopDataManager.getInstance().clearWidgetCache(null);
        }

        DesktopDataManager.getInstance().reloadAll();

        Workspace workspace = null;
        // Unlike onSegmentSelected, this starts from false and counts the current screen as having
        // items only if its shortcut and widget container has children.
        mHasItems = false;
        if (Launcher.getInstance() != null) {
            workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                CellLayout cellLayout = workspace.getCurrentScreen();
                if (cellLayout != null) {
                    if (cellLayout.getShortcutAndWidgetContainer().getChildCount() > 0) {
                        mHasItems = true;
                    }
                }
            }
        }

        if (!mHasItems) {
            showNoItemToast();
        }

        // Resets and reapplies the icon style settings, then refreshes the desktop and icon
        // radius, all off the calling thread.
        AsyncExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                IconStyleSettings.getInstance().resetIconStyle();
                IconStyleSettings.getInstance().applyIconStyle();
                CommonUtils.refreshDesktop();
                IconRadiusManager.getInstance().refresh();
            }
        });

        // Same handler round trip as onSegmentSelected, but it notifies a size change instead of a
        // radius change.
        AsyncExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, LauncherConstants.LOG_TAG, "onChange:updateDesktopIcon");
                        FancyDrawableManager.getInstance().notifyChanged(LauncherApplication.getInstance(),
                                FancyDrawableManager.ICON_SIZE_CHANGE);
                        sendIconRadiusChangeBroadcast();
                    }
                });
            }
        });
    }

    /**
     * Any earlier toast is cancelled first, so fast repeated changes show a single toast. The
     * offset is 15/48 of the display height; a 2400 px display puts it 750 px above the bottom.
     */
    private void showNoItemToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(Launcher.getInstance(), R.string.current_screen_no_item, Toast.LENGTH_SHORT);

        WindowManager wm = (WindowManager) Launcher.getInstance().getSystemService(
                Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int displayHeight = size.y;
        mToast.setGravity(Gravity.BOTTOM, 0, displayHeight * 15 / 48);
        mToast.show();
    }

    public int getIconSizeStyleValue() {
        return mIconSizeStyle;
    }

    /**
     * The explore environment labels the background button as small and big size, and otherwise as
     * open and rectangle shapes. The title follows the same choice.
     */
    private void updateTitleText() {
        if (mButtonbackground != null) {
            if (LauncherEnvironmentManager.getInstance().isExploreEnabled()) {
                mButtonbackground.setTexts(mSmallSize, mBigSize);
                mTitleTextView.setText(mTypeAndSize);
            } else {
                mButtonbackground.setTexts(mOpenType, mRectangleType);
                mTitleTextView.setText(mBoardType);
            }
        }
    }

    /**
     * When the style switch or the style config is visible, the background button is shown and the
     * style button gets the first top margin. Otherwise the background button is hidden and the
     * explore margin is used.
     */
    public void updateButtonsLayout(boolean isStyleConfigVisible) {
        if (mButtonstyle != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mButtonstyle.getLayoutParams();
            if (LauncherEnvironmentManager.getInstance().isStyleSwitchVisible() || isStyleConfigVisible) {
                params.topMargin = mContext.getResources().getDimensionPixelOffset(
                        R.dimen.deformer_icon_style_movebutton_margintop);
                mButtonstyle.setLayoutParams(params);
                mButtonbackground.setVisibility(View.VISIBLE);
            } else {
                params.topMargin = mContext.getResources().getDimensionPixelOffset(
                        R.dimen.deformer_icon_style_movebutton_explore);
                mButtonstyle.setLayoutParams(params);
                mButtonbackground.setVisibility(View.GONE);
            }
        }
    }

    public boolean isExistLastIconSizeStyle() {
        return mExistLastIconsizeStyle;
    }
}
