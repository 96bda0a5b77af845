/*
 * A settings row for choosing between two desktop layouts, index 0 and index 1. It can switch the
 * launcher to the other layout or, in delete mode, remove one after a confirmation dialog. Each
 * bind copies the manager's current index into both the current and the selected index, then looks
 * up the views and paints them. Tapping a layout card only changes the selected index and
 * repaints. The action button either switches or opens the delete dialog, depending on a mode flag
 * that the edit text toggles. Switching and deleting run only after a listener has been set, and
 * they report back through it.
 */
package com.evmerel.launcher2.settings.officialtheme;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.preference.VivoPreferenceBackground;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.nightmode.NightModeHelper;

import app.deform.DoubleDesktopManager;

import com.android.launcher3.R;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.officialtheme.bean.ResItem;
import com.torviria.widget.button.VButton;

import log2.Logger;

import dialog.VDialog;
import dialog.DialogBuilder;

import app.launcher.style.PelsaLiaManager;

import app.util3.TypefaceHelper;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.theme.ThemeUtils;
import app.launcher.accessibility.TalkBackManager;

public class OfficialThemePreference extends Preference implements View.OnClickListener, VivoPreferenceBackground {
    /**
     * Written by updateDesktopView on every repaint. If it is 1, the action button targets layout
     * 1; otherwise it targets layout 0.
     */
    private int mSelectedDesktopIndex;// 用于替换正在使用桌面布局
    /**
     * Cached copy of the manager's index, read on each bind and refreshed by updateSwitchDesktop.
     * Comparing it with the selected card decides which card is shown as in use.
     */
    private int mCurrentDesktopIndex;// 用于存储当前本地桌面布局
    /**
     * Toggled only by switchLayout. initData does not reset it, so the mode survives a rebind.
     */
    private boolean mIsDeleteLayout = false;// 区分是否为删除模式
    //bg
    private TextView mClassicText;
    private TextView mExploreText;
    //layout_title_layout
    private LinearLayout mTextContentLayout;
    //layout_entrace
    private TextView mEditDesktopTip;
    private TextView mEditDesktop;
    private LinearLayout mAndroidDesktop;
    private LinearLayout mOriginDesktop;
    private TextView mAndroidUsing;
    private TextView mOriginUsing;
    private VButton mEditDesktopBtn;
    private TextView mDeleteDesktopTip;
    private TextView mInvisibleBtn;

    /**
     * While this is null, desktopSwitch does nothing, so neither switching nor confirmed deletion
     * has any effect.
     */
    private OnLauncherLayoutListener mOnLauncherLayoutListener;
    private ResItem mCurResItem;

    public static final String TAG = "OfficialThemePreference";

    private Context mContext;
    /**
     * Called at the end of desktopSwitch, after the index change and the desktop reload: deleted
     * when the dialog confirmed a deletion, selected otherwise.
     */
    public interface OnLauncherLayoutListener {
        void onLauncherLayoutSelected();

        void onLauncherLayoutDeleted();
    }

    public OfficialThemePreference(Context context) {
        this(context, null);
    }

    public OfficialThemePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfficialThemePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors all delegate here, so every instance uses the same row layout.
     */
    public OfficialThemePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        setLayoutResource(R.layout.preference_official_theme);
        Logger.d(TAG, "OfficialThemePreference: ");
    }


    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View v = holder.itemView;
        v.setBackground(null);// 移除该preference的背景
        initData();
        initView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.android_layout:
                updateDesktopView(0);
                TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(mContext.getString(R.string.selected), mContext.getString(R.string.vivo_android_text)));
                break;
            case R.id.origin_layout:
                updateDesktopView(1);
                TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(mContext.getString(R.string.selected), mContext.getString(R.string.origin_layout_btn)));
                break;
            // updateDesktopView shows this view only in normal mode when the selected card is the
            // one in use, so that is when its toast appears.
            case R.id.invisible_textview:// 当前正在使用的桌面布局, 编辑按钮和删除编辑按钮为不可点击状态
                Toast.makeText(mContext, R.string.theme_wallpaper_disable_description, Toast.LENGTH_SHORT).show();
                break;
            case R.id.edit_desktop_btn:
                // True only when card 1 is selected. Any other selected index targets layout 0.
                boolean switchToOrigin = mSelectedDesktopIndex == 1;
                if (mIsDeleteLayout) {
                    deleteDesktop(switchToOrigin);
                } else {
                    desktopSwitch(switchToOrigin, false);
                    // Re-reads the manager's index after the switch and repaints only if it
                    // changed, so the in-use state follows the new layout.
                    updateSwitchDesktop();
                }
                break;
            case R.id.edit_desktop_text:
                switchLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Binds every view, routes all five clickable views to onClick, then sets the initial paint
     * and the accessibility texts.
     */
    private void initView(View v) {
        mTextContentLayout = v.findViewById(R.id.layout_title_layout);

        mEditDesktopTip = v.findViewById(R.id.change_desktop_layout);
        mEditDesktop = v.findViewById(R.id.edit_desktop_text);

        mAndroidDesktop = v.findViewById(R.id.android_layout);
        mOriginDesktop = v.findViewById(R.id.origin_layout);
        mAndroidUsing = v.findViewById(R.id.android_using);
        mOriginUsing = v.findViewById(R.id.origin_using);
        mEditDesktopBtn = v.findViewById(R.id.edit_desktop_btn);
        mDeleteDesktopTip = v.findViewById(R.id.delete_layout_tip);
        mInvisibleBtn = v.findViewById(R.id.invisible_textview);
        mClassicText = v.findViewById(R.id.android_name);
        mExploreText = v.findViewById(R.id.origin_name);

        mEditDesktop.setOnClickListener(this);
        mEditDesktopBtn.setOnClickListener(this);
        mAndroidDesktop.setOnClickListener(this);
        mOriginDesktop.setOnClickListener(this);
        mInvisibleBtn.setOnClickListener(this);

        // Must come after the lookups above and before the repaint, which relies on the same
        // cached index.
        initUsingTip();
        updateDesktopView(mCurrentDesktopIndex);

        mTextContentLayout.setFocusable(true);
        mTextContentLayout.setContentDescription(LauncherUtilities.concatToString(mContext.getString(R.string.optional_layout_title), ",",
                mContext.getString(R.string.can_edit_layout), ",",
                mContext.getString(R.string.can_delete_layout), ",",
                mContext.getString(R.string.home_screen_layout)));
        mEditDesktopTip.setFocusable(true);
        TalkBackManager.setRoleDescription(mEditDesktopTip, mContext.getString(R.string.button_label));
        mEditDesktop.setFocusable(true);
        TalkBackManager.setClickDescription(mEditDesktop, mContext.getString(R.string.accessibility_button),
                mContext.getString(R.string.delete_click_add_label));
        mDeleteDesktopTip.setFocusable(true);
        TalkBackManager.setRoleDescription(mDeleteDesktopTip, mContext.getString(R.string.launcher_layout_deleted));
        mInvisibleBtn.setFocusable(true);
        // The button may expose no text view, so the description is copied only when one exists.
        if (mEditDesktopBtn.getButtonTextView() != null) {
            mInvisibleBtn.setContentDescription(mEditDesktopBtn.getButtonTextView().getText().toString());
        }
        TalkBackManager.setRoleDescription(mInvisibleBtn, LauncherUtilities.concatToString(mContext.getString(R.string.accessibility_button), ",",
                mContext.getString(R.string.disabled_app_label)));
        mEditDesktopBtn.setFocusable(true);
        TalkBackManager.setClickDescription(mEditDesktopBtn, mContext.getString(R.string.accessibility_button),
                mContext.getString(R.string.delete_click_add_label));
    }

    /**
     * Applies TypefaceHelper typefaces to the title texts, the edit tip and the button label. It
     * reads mEditDesktopTip and mEditDesktopBtn, so it needs initView to have run first.
     */
    private void initTypeface(View v) {
        TextView changeAndDeleteTitle = v.findViewById(R.id.change_title);
        TextView originalLayout = v.findViewById(R.id.name_text);
        TextView originalLayoutExplore = v.findViewById(R.id.name_explore);
        TextView originalLayoutColor = v.findViewById(R.id.type_color);
        changeAndDeleteTitle.setTypeface(TypefaceHelper.getTypeface(75, Typeface.NORMAL));
        originalLayout.setTypeface(TypefaceHelper.getTypeface(75, Typeface.NORMAL));
        originalLayoutExplore.setTypeface(TypefaceHelper.getTypeface(75, Typeface.NORMAL));
        originalLayoutColor.setTypeface(TypefaceHelper.getTypeface(75, Typeface.NORMAL));
        mEditDesktopTip.setTypeface(TypefaceHelper.getTypeface(75, Typeface.NORMAL));
        if (mEditDesktopBtn.getButtonTextView() != null) {
            mEditDesktopBtn.getButtonTextView().setTypeface(TypefaceHelper.getTypeface(80, Typeface.NORMAL));
        }
    }

    /**
     * Marks the card in use and hides the other with INVISIBLE, so the hidden marker keeps its
     * space. Any other index only logs and leaves both markers as they were.
     */
    private void initUsingTip() {
        switch (mCurrentDesktopIndex) {
            case 0:
                mAndroidUsing.setVisibility(View.VISIBLE);
                mOriginUsing.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mOriginUsing.setVisibility(View.VISIBLE);
                mAndroidUsing.setVisibility(View.INVISIBLE);
                break;
            default:
                Logger.e(TAG, "desktopIndex exception");
                break;
        }
    }

    /**
     * The selected card starts out as the current one, so a freshly bound row highlights the
     * layout in use.
     */
    private void initData() {
        mCurrentDesktopIndex = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
        mSelectedDesktopIndex = mCurrentDesktopIndex;
    }

    /**
     * The flag works out to whether layout 0 is in use. Case 0 passes current==0 and case 1 passes
     * current!=1. For example, with layout 1 in use and card 0 selected, the flag is false, so
     * card 1 is described as selected and card 0 gets the click hint.
     */
    private void setDeskTopContentDescription(boolean flag) {
        String classicDesktop = LauncherUtilities.concatToString(mContext.getString(R.string.selected), ",",
                mContext.getString(R.string.vivo_android_text));
        String exploreDesktop = LauncherUtilities.concatToString(mContext.getString(R.string.selected), ",",
                mContext.getString(R.string.origin_layout_btn));
        if (flag) {
            mAndroidDesktop.setContentDescription(classicDesktop);
            TalkBackManager.setRoleDescription(mAndroidDesktop, mContext.getString(R.string.accessibility_button));
            mOriginDesktop.setContentDescription(mContext.getString(R.string.origin_layout_btn));
            TalkBackManager.setClickDescription(mOriginDesktop, mContext.getString(R.string.accessibility_button),
                    mContext.getString(R.string.delete_click_add_label));
        } else {
            mOriginDesktop.setContentDescription(exploreDesktop);
            TalkBackManager.setRoleDescription(mOriginDesktop, mContext.getString(R.string.accessibility_button));
            mAndroidDesktop.setContentDescription(mContext.getString(R.string.vivo_android_text));
            TalkBackManager.setClickDescription(mAndroidDesktop, mContext.getString(R.string.accessibility_button),
                    mContext.getString(R.string.delete_click_add_label)
            );
        }
    }

    /**
     * Swaps the tip and edit labels between normal and delete mode. It then repaints the selected
     * card, so the action button changes between naming a layout and showing the delete label.
     */
    private void switchLayout() {
        if (mIsDeleteLayout) {
            mEditDesktopTip.setText(R.string.change_desktop_layout);
            mEditDesktop.setText(R.string.edit_text);
            mEditDesktopBtn.setEnabled(true);
            mIsDeleteLayout = false;
        } else {
            mEditDesktopTip.setText(R.string.delete_desktop_layout);
            mEditDesktop.setText(R.string.cancel);
            mIsDeleteLayout = true;
        }
        updateDesktopView(mSelectedDesktopIndex);
    }

    /**
     * Records the index as selected and picks day or night resources. It then highlights the
     * selected card: the using background in delete mode, the change background otherwise. The
     * other card gets the unselected background. The button is enabled only when the selected card
     * is not the layout in use. For example, with layout 0 in use and card 1 tapped in normal
     * mode, the button gets the highlight colour and is enabled, and the overlay view is hidden.
     */
    private void updateDesktopView(int index) {
        mSelectedDesktopIndex = index;
        int unselectedDesktopBg;
        int usingBgColor;
        int classicTipTextColor;
        int disabledTextColor;
        int changeDesktopBg;
        int changeDesktopIcon;
        int normalTextColor;
        int hightLightTextColor;
        // Read on every repaint, so each repaint follows the current night-mode state.
        boolean isNight = NightModeHelper.isNightMode();
        changeDesktopIcon = isNight ? R.drawable.vivo_edit_icon_os_night : R.drawable.vivo_edit_icon_os;
        NightModeHelper.applyViewNightMode(mEditDesktop, 0);
        mEditDesktop.setBackgroundResource(changeDesktopIcon);
        mEditDesktop.setTextColor(ContextCompat.getColor(mContext, isNight ? R.color.vivo_launcher_hollysys_edit_text_night : R.color.vivo_launcher_hollysys_edit_text));

        unselectedDesktopBg = isNight ? R.drawable.vivo_unselected_bg_os_night : R.drawable.vivo_unselected_bg_os;
        classicTipTextColor = isNight ? R.color.vivo_launcher_hollysys_ori_text_night : R.color.vivo_launcher_hollysys_ori_text;
        mClassicText.setTextColor(ContextCompat.getColor(mContext, classicTipTextColor));
        mExploreText.setTextColor(ContextCompat.getColor(mContext, classicTipTextColor));
        usingBgColor = isNight ? R.drawable.vivo_using_bg_os_night : R.drawable.vivo_using_bg_os;
        changeDesktopBg = isNight ? R.drawable.vivo_background_os_night : R.drawable.vivo_background_os;
        disabledTextColor = isNight ? R.color.vivo_launcher_hollysys_disabled_text_night : R.color.vivo_launcher_hollysys_disabled_text;
        normalTextColor = R.color.vivo_launcher_hollysys_delete_normal_text;
        hightLightTextColor = R.color.vivo_launcher_hollysys_change_desktop_blue;

        NightModeHelper.applyViewNightMode(mEditDesktopBtn, 0);
        NightModeHelper.applyViewNightMode(mAndroidDesktop, 0);
        NightModeHelper.applyViewNightMode(mOriginDesktop, 0);

        // 当前选中桌面变色
        switch (index) {
            case 0:
                mAndroidDesktop.setBackgroundResource(mIsDeleteLayout ? usingBgColor : changeDesktopBg);
                mOriginDesktop.setBackgroundResource(unselectedDesktopBg);

                boolean isAndroidUsing = mCurrentDesktopIndex == 0;
                if (mIsDeleteLayout) {
                    // In delete mode the tip appears only on the card in use, whose button is
                    // disabled.
                    mDeleteDesktopTip.setVisibility(isAndroidUsing ? View.VISIBLE : View.GONE);
                    mEditDesktopBtn.setTextColor(ContextCompat.getColor(mContext, isAndroidUsing ? normalTextColor : R.color.vivo_launcher_hollysys_delete_text));

                    mEditDesktopBtn.setText(mContext.getText(R.string.delete));
                    mInvisibleBtn.setVisibility(View.GONE);
                } else {
                    mDeleteDesktopTip.setVisibility(View.GONE);
                    mEditDesktopBtn.setTextColor(ContextCompat.getColor(mContext, !isAndroidUsing ? hightLightTextColor : disabledTextColor));

                    mEditDesktopBtn.setText(mContext.getString(R.string.alternative_using, mContext.getString(R.string.vivo_android_text)));
                    // Shows the click-catching overlay over the disabled button only when this
                    // card is in use.
                    mInvisibleBtn.setVisibility(isAndroidUsing ? View.VISIBLE : View.GONE);
                }

                mEditDesktopBtn.setEnabled(!isAndroidUsing);
                setDeskTopContentDescription(isAndroidUsing);
                break;
            case 1:
                // 当前选中桌面变色
                mOriginDesktop.setBackgroundResource(mIsDeleteLayout ? usingBgColor : changeDesktopBg);
                mAndroidDesktop.setBackgroundResource(unselectedDesktopBg);

                boolean isOriginUsing = mCurrentDesktopIndex == 1;
                if (mIsDeleteLayout) {
                    mDeleteDesktopTip.setVisibility(isOriginUsing ? View.VISIBLE : View.GONE);
                    mEditDesktopBtn.setEnabled(!isOriginUsing);

                    mEditDesktopBtn.setTextColor(ContextCompat.getColor(mContext, isOriginUsing ? normalTextColor : R.color.vivo_launcher_hollysys_delete_text));

                    mEditDesktopBtn.setText(mContext.getText(R.string.delete));
                    mInvisibleBtn.setVisibility(View.GONE);
                } else {
                    mDeleteDesktopTip.setVisibility(View.GONE);

                    mEditDesktopBtn.setTextColor(ContextCompat.getColor(mContext, !isOriginUsing ? hightLightTextColor : disabledTextColor));
                    mEditDesktopBtn.setText(mContext.getString(R.string.alternative_using, mContext.getString(R.string.origin_layout_btn)));
                    mInvisibleBtn.setVisibility(isOriginUsing ? View.VISIBLE : View.GONE);
                }
                mEditDesktopBtn.setEnabled(!isOriginUsing);
                setDeskTopContentDescription(!isOriginUsing);
                break;
            // Other indices keep the shared colours set above, but leave both cards, the button
            // and the tip untouched.
            default:
                Logger.e(TAG, "desktopIndex exception");
                break;
        }
    }

    /**
     * Computes the target from the manager's index. From 0, a switch goes to 1; from any other
     * index, it goes to 0. A delete keeps the current index, so with layout 1 in use the target
     * stays 1. The caches are then cleared and the configuration reloaded before switchDesktop,
     * and the listener is notified last.
     */
    private void desktopSwitch(final boolean isOriginDesktop, boolean isDelete) {
        if (mOnLauncherLayoutListener != null) {
            // Runs before the paused flag, the index change and the reload. All of this happens
            // inside the listener check.
            LauncherLoadManager.getInstance(LauncherApplication.getInstance()).removeDataForPackage("official");
            PelsaLiaManager.getInstance().setLauncherPaused(true);
            int defaultIndex = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
            if (defaultIndex == 0) {
                final int deSwitchIndex = isDelete ? defaultIndex : (defaultIndex + 1);
                DoubleDesktopManager.getInstance().setDeskTopSelected(deSwitchIndex);
            } else {
                final int deSwitchIndex = isDelete ? defaultIndex : 0;
                DoubleDesktopManager.getInstance().setDeskTopSelected(deSwitchIndex);
            }
            ThemeUtils.resetThemeCache();
            PelsaLiaManager.reinitIconRedrawManager("official");
            LauncherEnvironmentManager.getInstance().reloadConfig();
            DoubleDesktopManager.getInstance().switchDesktop(1, true, "official");
            if (isDelete) {
                mOnLauncherLayoutListener.onLauncherLayoutDeleted();
            } else {
                mOnLauncherLayoutListener.onLauncherLayoutSelected();
            }
        }
    }

    /**
     * Shows a confirmation dialog whose image depends on the argument, and the argument is also
     * passed on to desktopSwitch. Confirming sets the SpProxy delete flag and then runs
     * desktopSwitch in delete mode. Cancelling does nothing.
     */
    private void deleteDesktop(final boolean isOriginDesktop) {
        Logger.d(TAG, " showDeleteLayoutDataDialog " + mSelectedDesktopIndex);
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_theme_border, null);
        ((ImageView) view.findViewById(R.id.img_delete))
                .setImageResource(isOriginDesktop ? R.drawable.vivo_dialog_change_origin : R.drawable.vivo_dialog_change_android);
        DialogBuilder builder = new DialogBuilder(mContext, -3);
        builder.setView(view);
        builder.setPositiveButton(R.string.delete,
                (dialog, which) -> view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SpProxy.setOperateDeleteLauncherLayout(true);
                        desktopSwitch(isOriginDesktop, true);
                    }
                }, 70));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        VDialog dialog = builder.create();
        // Registered before show(), so the positive button's colour is set when the dialog
        // appears.
        dialog.setOnShowListener(dialogInterface ->
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        mContext.getResources().getColorStateList(R.color.vivo_launcher_hollysys_change_desktop, null)));
        dialog.show();
    }

    /**
     * Repaints only when the manager's index differs from the cache. If the switch left the index
     * unchanged, the view stays as it is.
     */
    private void updateSwitchDesktop() {
        int currentIndex = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
        if (mCurrentDesktopIndex != currentIndex) {
            mCurrentDesktopIndex = currentIndex;
            updateDesktopView(currentIndex);
        }
    }
    public void setOnLauncherLayoutListener(OnLauncherLayoutListener listener) {
        mOnLauncherLayoutListener = listener;
    }

    @Override
    public int getBackgroundRes() {
        return 1;
    }
}
