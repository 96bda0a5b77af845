/*
 * Hosts a settings screen for picking the enter/exit-app animation style. Four AnimSettingItem
 * entries (types 0 to 3) feed an AnimSettingAdapter in a paging view, and tapping one loads the
 * matching Lottie JSON file into a shared preview view. onCreate binds the views, then calls
 * loadCurrentType to work out the current and applied types, then setupPager to build the list,
 * adapter and button styling; setupPager reads currentType, so this order matters. currentType
 * holds the selection and appliedType the applied value. The preview view and the auto-play flag
 * are static, so the static preview methods act on whichever instance ran onCreate last.
 */
package com.evmerel.fenvatec.settings.animation;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.graphics.BitmapMemoryUtil;
import com.evmerel.fenvatec.sdk.datareport.DataReporter;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.settings.AnimSettingStore;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;
import com.evmerel.fenvatec.util.thread.UiTaskHelper;
import com.vivo.common.BbkTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VSLaunchExitappAnimSettings extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "Launcher.LaunchExitappAnimSettings";
    /**
     * Static so the static preview methods can reach it; it holds the view bound by the most
     * recent onCreate, and is null before any, in which case those methods do nothing.
     */
    private static LottieAnimationView animView;
    /**
     * Read in onResume to skip auto-starting the preview; reset to false in both onCreate and
     * onStop, so a value set through setAutoPlayDisabled lasts only until the next stop.
     */
    private static boolean autoPlayDisabled = false;
    private LinearLayout dotIndicator;
    private Button applyButton;
    /**
     * Type last selected or loaded; it can be -1 when the store holds -1 or the system setting
     * cannot be read.
     */
    private int currentType;
    /**
     * Compared with currentType to decide whether a tap enables apply and whether apply does
     * anything.
     */
    private int appliedType;
    private VSAnimSettingBounceViewPager viewPager;
    private AnimSettingAdapter adapter;
    /**
     * Refilled by buildAnimList, which replaces the list object in right-to-left layouts, so the
     * adapter must be built after that call.
     */
    private List<AnimSettingItem> items = new ArrayList<>();
    private UiTaskHelper uiTaskHelper = new UiTaskHelper();

    public static void setAutoPlayDisabled(boolean bDisabled) {
        autoPlayDisabled = bDisabled;
    }

    /**
     * Returns false while no preview view has been bound.
     */
    public static boolean isPreviewPlaying() {
        return null != animView && animView.f();
    }

    /**
     * Acts only when f() reports true, calling g() and then b(false); onClick and onDestroy use
     * the same guarded pair.
     */
    public static void stopPreview() {
        if (null != animView && animView.f()) {
            animView.g();
            animView.b(false);
        }
    }

    /**
     * Mirror of stopPreview: acts only when f() reports false, calling b(true) and then c().
     */
    public static void startPreview() {
        if (null != animView && !animView.f()) {
            animView.b(true);
            animView.c();
        }
    }

    /**
     * Each call resets the image asset folder and placeholder drawable before choosing the JSON
     * file. Type 2 and every value other than 0, 1 and 3 share the default file, so a type of -1
     * loads dktc3_zd.json.
     */
    private void loadAnimation(int type) {
        animView.setImageAssetsFolder("transitionAndUnlockImages");
        animView.setImageDrawable(getDrawable(R.drawable.enter_exit_app_start));
        switch (type) {
            case 0:
                animView.setAnimation("dktc1_wdx.json");
                return;
            case 1:
                animView.setAnimation("dktc2_ks.json");
                return;
            case 3:
                animView.setAnimation("dktc4_ss.json");
                return;
            case 2:
            default:
                animView.setAnimation("dktc3_zd.json");
                return;
        }
    }


    /**
     * 读取当前的进出应用动画类型
     */
    private void loadCurrentType() {
        this.currentType = AnimSettingStore.getInstance().getEnterExitAnimType();
        boolean isDefaultHome = DeviceUtils2.isDefaultHome();
        LogUtils2.Logger.debug(TAG, "mCurrentType :" + this.currentType + ",isDefaultHome:" + isDefaultHome);
        // Falls back to the system setting when the store holds -1 or this launcher is not the
        // default home. The read runs on a background thread, so currentType and appliedType
        // change only when that task runs; code right after this call, such as setupPager in
        // onCreate, sees the store value until then.
        if (-1 == currentType || !isDefaultHome) {
            BackgroundExecutor2.submit(new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtils2.canReadSystemAnimSetting()) {
                        // A missing key yields 2; if the setting cannot be read at all, -1 is
                        // stored instead.
                        currentType = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                                "enter_exit_app_animation", 2);
                    } else {
                        currentType = -1;
                    }

                    appliedType = currentType;
                }
            });
        } else {
            // With a usable stored type and default home, both fields are set before this method
            // returns.
            appliedType = currentType;
        }
    }

    private void setupPager() {
        // The animation for the current type is loaded before the list exists.
        loadAnimation(this.currentType);
        buildAnimList();
        // The adapter receives the list built just above, with currentType as its initial
        // selection.
        adapter = new AnimSettingAdapter(items, this, currentType);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setCurrentIndex(0);
        BitmapMemoryUtil.prepare(animView);
        animView.setBackground(null);


        // Starts the preview with b(true) then b(); onClick repeats this pair after each reload.
        animView.b(true);
        animView.b();
        // The pager count follows the adapter, which holds four items as built here.
        viewPager.setPagerCount(adapter.getCount());

        // Both branches set the same background; only the iqoo branch also overrides the button
        // width.
        if (FenvaTecLauncherEnvironmentManager.getInstance().isIqoo()) {
            applyButton.setBackground(getResources().getDrawable(R.drawable.btn_anim_apply_selector_style, null));
            ViewGroup.LayoutParams lp = this.applyButton.getLayoutParams();
            lp.width = getResources().getDimensionPixelSize(R.dimen.anim_setting_bt_apply_width_iqoo);
            this.applyButton.setLayoutParams(lp);
        } else {
            applyButton.setBackground(getResources().getDrawable(R.drawable.btn_anim_apply_selector_style, null));
        }
        if (ChangeStateManager.getInstance().isActive()) {
            LinearLayout.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) applyButton.getLayoutParams();
            LinearLayout.MarginLayoutParams lpAnim = (ViewGroup.MarginLayoutParams) animView.getLayoutParams();
            LinearLayout.MarginLayoutParams vpAnim = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
            LinearLayout.MarginLayoutParams dotAnim = (ViewGroup.MarginLayoutParams) dotIndicator.getLayoutParams();
            // While ChangeStateManager is active, the bottom margin is the layout dimension minus
            // its bottom offset, e.g. 48px minus an offset of 16px leaves 32px.
            if (DeviceUtils2.isOs105()) {
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.anim_setting_bt_apply_margin_bottom_os105)
                        - ChangeStateManager.getInstance().getBottomOffset();
            } else {
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.anim_setting_bt_apply_margin_bottom)
                        - ChangeStateManager.getInstance().getBottomOffset();
            }
            applyButton.setLayoutParams(lp);
        }
        // Initial text colour; onClick swaps it only in night mode as the button's state changes.
        if (BitmapMemoryUtil.isNightMode()) {
            applyButton.setTextColor(getResources().getColor(R.color.setting_animation_night_mode));
        } else {
            applyButton.setTextColor(getResources().getColor(R.color.setting_animation_normal));
        }
    }

    /**
     * Clears and refills the list with types 0 to 3 in order; the same type numbers drive
     * loadAnimation and the name lookup after apply.
     */
    private void buildAnimList() {
        items.clear();
        AnimSettingItem itemNone = new AnimSettingItem(0, getResources().getString(R.string.enterexit_app_animation_none));
        itemNone.setIcon(getResources().getDrawable(R.drawable.icon_unlock_none, null));
        items.add(itemNone);

        AnimSettingItem item = new AnimSettingItem(1, getResources().getString(R.string.efficient));
        item.setIcon(getResources().getDrawable(R.drawable.icon_enter_exit_app_fast, null));
        items.add(item);
        item = new AnimSettingItem(2, getResources().getString(R.string.enterexit_app_animation_medium));
        item.setIcon(getResources().getDrawable(R.drawable.icon_enter_exit_app_medium, null));
        items.add(item);
        item = new AnimSettingItem(3, getResources().getString(R.string.enterexit_app_animation_comfort));
        item.setIcon(getResources().getDrawable(R.drawable.icon_enter_exit_app_comfort, null));
        items.add(item);
        if (DeviceUtils2.isRtl()) {
            // reverse the order inside each full group of four items
            List<AnimSettingItem> oldList = items;
            items = new ArrayList<>();
            int length = oldList.size();
            // With the four items here, length / 4 is 1, so the one group [0,1,2,3] becomes
            // [3,2,1,0], and the remainder step adds nothing.
            for (int index = 0; index < length / 4; index++) {
                // subList is a view, so reverse reorders oldList in place; its items are copied
                // into the new list before the next group is taken.
                List<AnimSettingItem> changeList = oldList.subList(index * 4, (index + 1) * 4);
                Collections.reverse(changeList);
                items.addAll(changeList);
            }
            // Items past the last full group keep their order, e.g. a fifth item would follow the
            // reversed four unchanged.
            if (oldList.size() % 4 != 0) {
                items.addAll(oldList.subList(length / 4 * 4, oldList.size()));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (null != viewPager) {
            viewPager.setCurrentIndex(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // Item views carry their AnimSettingItem as the tag; a VSAnimItem with any other tag is
        // ignored.
        if (view instanceof VSAnimItem) {
            Object tag = view.getTag();
            if (tag instanceof AnimSettingItem) {
                int type = ((AnimSettingItem) tag).getType();
                LogUtils2.Logger.debug(TAG, "onClick anim type=" + type);
                adapter.setSelectedType(type);
                currentType = type;

                // Reselecting the applied type disables apply, and any other type enables it. Only
                // night mode swaps the text colour here.
                if (type == appliedType) {
                    applyButton.setClickable(false);
                    applyButton.setEnabled(false);
                    if (BitmapMemoryUtil.isNightMode()) {
                        applyButton.setTextColor(getResources().getColor(R.color.setting_animation_night_mode));
                    }
                } else {
                    applyButton.setClickable(true);
                    applyButton.setEnabled(true);
                    if (BitmapMemoryUtil.isNightMode()) {
                        applyButton.setTextColor(getResources().getColor(R.color.setting_animation_normal));
                    }
                }
                // A running preview is stopped before the new file is set, then restarted with the
                // same b(true), b() pair as setupPager.
                if (animView.f()) {
                    animView.g();
                    animView.b(false);
                }
                loadAnimation(type);
                animView.b(true);
                animView.b();
            }
        } else if (view == applyButton) {
            int type = currentType;
            // appliedType is updated and the button disabled at once, before the background hop,
            // so a second tap on apply takes the duplicate branch.
            if (type != appliedType) {
                LogUtils2.Logger.debug(TAG, "onClick apply button. currentType=" + type);
                appliedType = type;
                applyButton.setEnabled(false);
                if (BitmapMemoryUtil.isNightMode()) {
                    applyButton.setTextColor(getResources().getColor(R.color.setting_animation_night_mode));
                }
                BackgroundExecutor2.execute(new Runnable() {
                    @Override
                    public void run() {
                        final boolean finalResult = true;
                        // UI updates are posted back through uiTaskHelper rather than made on the
                        // background thread.
                        uiTaskHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalResult) {
                                    adapter.setAppliedType(type);
                                    applyButton.setClickable(false);

                                    String setAnimName = "";
                                    // Finds the display name of the applied type for the event
                                    // report; the first matching item wins.
                                    for (AnimSettingItem settingItem : items) {
                                        if (settingItem.getType() == type) {
                                            setAnimName = settingItem.getName();
                                            break;
                                        }
                                    }
                                    VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportTwoStringConditionalEvent("013|001|01|097", false, "page_code", String.valueOf(1), "light_name", setAnimName, true);
                                } else {
                                    applyButton.setEnabled(true);
                                    if (BitmapMemoryUtil.isNightMode()) {
                                        applyButton.setTextColor(getResources().getColor(R.color.setting_animation_normal));
                                    }
                                    String errorMsg = getResources().getString(R.string.apply_anim_settings_failed);
                                    Toast.makeText(VSLaunchExitappAnimSettings.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            } else {
                LogUtils2.Logger.debug(TAG, "onClick apply button. currentType=" + type + " not duplicate settings.");
            }
            // Runs after both branches, so the type is reported even when nothing new was applied.
            DataReporter.get(this).reportValue("enter_exit_styleid", type);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The OS 10.5 check picks the layout here and the apply button's bottom margin in
        // setupPager.
        setContentView(DeviceUtils2.isOs105() ? R.layout.animation_settings_layout_os105 : R.layout.animation_settings_layout);

        // Clears any auto-play block left by an earlier instance, since the flag is static.
        setAutoPlayDisabled(false);
        BbkTitleView titleView = findViewById(R.id.settings_title);
        titleView.setCenterText(getString(R.string.launcher_transition_animation));
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.showLeftButton();
        titleView.setLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        animView = (LottieAnimationView) findViewById(R.id.preview_animation);
        dotIndicator = findViewById(R.id.dot_indicator);
        viewPager = findViewById(R.id.anim_viewpager);
        applyButton = (Button) findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);
        // Must run before setupPager, which reads currentType and uses the views bound just above.
        loadCurrentType();
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same guarded stop pair as stopPreview.
        if (animView.f()) {
            animView.g();
            animView.b(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataReporter.get(this).reportPage("100");
        // The preview starts only when auto-play is not blocked and it is not already playing.
        if (!autoPlayDisabled && !isPreviewPlaying()) {
            startPreview();
        }

        // If the stored type differs from currentType, the type, preview animation and adapter
        // state are reloaded and apply is disabled, treating the reloaded type as both selected
        // and applied.
        int newType = AnimSettingStore.getInstance().getEnterExitAnimType();
        boolean isTypeChanged = (currentType != newType);
        if (isTypeChanged) {
            loadCurrentType();
            loadAnimation(currentType);
            adapter.setSelectedType(currentType);
            adapter.setAppliedType(currentType);
            applyButton.setEnabled(false);
        }
    }

    @Override
    protected void onStop() {
        // super.onStop and the preview stop are wrapped so that any exception is logged instead of
        // thrown.
        try {
            super.onStop();
            LogUtils2.Logger.debug(TAG, "onStop");
            setAutoPlayDisabled(false);
            // Unlike onDestroy, calls g() and b(false) without checking f() first.
            if (null != animView) {
                animView.g();
                animView.b(false);
            }
        } catch (Exception e) {
            LogUtils2.Logger.e(TAG, "onStop Exception :", e);
        }
    }
}
