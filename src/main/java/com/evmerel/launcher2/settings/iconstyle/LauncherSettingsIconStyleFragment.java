/*
 * Runs an icon style settings page where two seek bars, an optional round-icon switch and a reset
 * button adjust corner radius and icon size, while six demo icons preview the result. The seek bar
 * listeners turn each drag step into a preview message and each release into a commit message on
 * the shared handler. The handler updates IconStyleSettings or LauncherEnvironmentManager, redraws
 * the demos and notifies the rest of the launcher. currentRadius, currentIconSize and their
 * defaults are shared between the listeners, the handler and the reset click. onCreateView runs
 * initViews before setSeekBarListeners, so the initial setProgress calls load stored values
 * without sending messages.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import com.vivo.vivowidget.BbkMoveBoolButton;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.effects.ViewEffects;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import app.style.IconStyleImageUtil;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.sdk.datareport.VivoDataReportHelper;
import app.util3.LauncherUtilities;
import com.evmerel.launcher2.util.CommonUtils;
import com.evmerel.launcher2.util.async.AsyncExecutor;
import log2.Logger;
import compat.reflection.IntentReflection;
import com.evmerel.launcher2.util.device.DeviceUtil;
import com.vivo.common.MarkupView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

public class LauncherSettingsIconStyleFragment extends PreferenceFragment implements View.OnClickListener {
    /**
     * Layout ids of the six demo image views. Index i here matches index i in the drawable and
     * file name arrays, so demoCount must not exceed their length.
     */
    private static final int[] demoViewIds;

    /**
     * Number of demo icons walked by the setup and both redraw loops.
     */
    private int demoCount = 6;
    /**
     * Both start at -1 until initIconSizeSeekBar reads them from LauncherEnvironmentManager. After
     * that the icon size bar keeps currentIconSize within 0 to 2.
     */
    private int defaultIconSize = -1, currentIconSize = -1;
    /**
     * Radius saved when the page opened, taken from getSavedRadius in initRadiusSeekBar. The reset
     * button compares against this value and restores it.
     */
    private int defaultRadius;
    /**
     * Assigned only when initViews shows the round-icon row, so it stays null when that row is
     * hidden.
     */
    private BbkMoveBoolButton openIconSwitch;
    private MarkupView reverseButton;

    static {
        demoViewIds = new int[]{R.id.icon_style_demo_top_0, R.id.icon_style_demo_top_1, R.id.icon_style_demo_top_2,
                R.id.icon_style_demo_bottom_0, R.id.icon_style_demo_bottom_1, R.id.icon_style_demo_bottom_2};
    }

    /**
     * Bundled images used when theme icons are off, or when a theme file does not decode. They are
     * in the same order as demoViewIds.
     */
    private static final int[] demoDrawableIds = {R.drawable.icon_style_demo_top_0, R.drawable.icon_style_demo_top_1,
            R.drawable.icon_style_demo_top_2, R.drawable.icon_style_demo_bottom_0, R.drawable
            .icon_style_demo_bottom_1, R.drawable.icon_style_demo_bottom_2};
    /**
     * Theme file names read from the theme icon path plus "launcher/"; for example, index 0 reads
     * iconPath + "launcher/icon_style_demo_top_0.png".
     */
    private static final String[] demoFileNames = {"icon_style_demo_top_0.png", "icon_style_demo_top_1.png",
            "icon_style_demo_top_2.png", "icon_style_demo_bottom_0.png", "icon_style_demo_bottom_1.png",
            "icon_style_demo_bottom_2.png"};

    /**
     * Used instead of demoDrawableIds when DeviceUtil.isMonsterIconSupported() is true and round
     * icons are enabled. The top three entries match the normal set and only the bottom three
     * differ.
     */
    private static final int[] monsterDrawableIds = {R.drawable.icon_style_demo_top_0, R.drawable
            .icon_style_demo_top_1, R.drawable.icon_style_demo_top_2, R.drawable.monster_icon_style_demo_bottom_0,
            R.drawable.monster_icon_style_demo_bottom_1, R.drawable.monster_icon_style_demo_bottom_2};
    /**
     * Theme file names paired with monsterDrawableIds, differing from demoFileNames only in the
     * bottom three.
     */
    private static final String[] monsterFileNames = {"icon_style_demo_top_0.png", "icon_style_demo_top_1.png",
            "icon_style_demo_top_2.png", "monster_icon_style_demo_bottom_0.png", "monster_icon_style_demo_bottom_1" +
            ".png", "monster_icon_style_demo_bottom_2.png"};
    /**
     * Maps demo index 0 to 5 to its ImageView. A view that is not found is stored as null, and the
     * redraw loops skip null entries.
     */
    public HashMap<Integer, ImageView> demoImageViews = new HashMap<Integer, ImageView>();
    int currentRadius = 0;
    /**
     * Overwritten by initIconSizeSeekBar with CommonUtils.getScreenSize.
     */
    int[] screenSize = new int[2];
    final IconStyleSettings styleManager = IconStyleSettings.getInstance();
    View rootView;
    Context context;
    /**
     * The starting value is replaced in onCreateView. onResume compares against it so demos are
     * redrawn only when DeviceUtil.getLayoutType() changes.
     */
    private int lastLayoutType = 3;
    /**
     * Receives seek bar events: arg1 is the event type and arg2 the value. Type 1 previews a
     * radius, 2 commits a radius, 3 previews an icon size and 4 commits an icon size. For example,
     * dragging the radius bar from 10 to 12 sends (1,11) and (1,12), and releasing sends (2,12).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Logger.info("LauncherSettingsIconStyleFragment", "handler min:" + styleManager.getMinRadius() + ",max:" +
                    styleManager.getMaxRadius() + ",current type:" + msg.arg1 + ",current radius:" + msg.arg2);
            switch (msg.arg1) {
                case 1:
                    // A preview only changes the style manager's preview radius and redraws the
                    // demos; nothing is saved.
                    styleManager.setPreviewRadius((float) msg.arg2);
                    refreshDemoIcons();
                    break;
                case 2:
                    styleManager.saveRadius(msg.arg2);
                    IconStyleImageUtil.getInstance().setVariableIconRadius((float) msg.arg2);
                    removeCallbacksAndMessages(null);//清空消息，以最后一个消息为准
                    // The removal above also drops any notification runnable still waiting from an
                    // earlier release. A burst of releases within 100 ms therefore notifies others
                    // once, with the last radius.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FancyDrawableManager.getInstance().notifyChanged(LauncherApplication.getInstance(),
                                    FancyDrawableManager.RADIUS_CHANGE);
                            HideAppsManager.getInstance().refreshHideFolders();
                            sendRadiusChangeBroadcast("MSG_UPDATE_WHEN_STOP_TOUCH");
                        }
                    }, 100);
                    // The same state event goes to both data report helpers.
                    VivoDataReportHelper.getInstance(LauncherApplication.getInstance())
                            .reportStateEvent("006|001|01|097", false);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance())
                            .reportStateEvent("006|001|01|097", false);
                    break;
                case 3:
                    // An icon size preview rebuilds the demos through applyDemoBitmaps, because
                    // that is the path that applies the size scale.
                    applyDemoBitmaps();
                    break;
                case 4: {
                    // The in-memory size is set at once, before notifyChanged. Only the
                    // Settings.Global write runs on AsyncExecutor.
                    LauncherEnvironmentManager.getInstance().setCurrentIconSize(msg.arg2);
                    final ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
                    // The looper recycles msg once this returns, so the size is taken now.
                    final int size = msg.arg2;
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Settings.Global.putInt(resolver, "current_desktop_iconsize", size);
                        }
                    });
                    removeCallbacksAndMessages(null);//清空消息，以最后一个消息为准
                    FancyDrawableManager.getInstance().notifyChanged(LauncherApplication.getInstance(),
                            FancyDrawableManager.ICON_SIZE_CHANGE);
                    VivoDataReportHelper.getInstance(LauncherApplication.getInstance())
                            .reportStateEvent("007|001|01|097", false);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance())
                            .reportStateEvent("007|001|01|097", false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Sends the icon radius change broadcast.
     *
     * @param caller caller name.
     */
    public static void sendRadiusChangeBroadcast(String caller) {
        // The caller string appears only in this log line. The intent carries only the action and
        // no extras.
        Logger.info("LauncherSettingsIconStyleFragment", "notifyChangeIconRaduis caller:" + caller);
        Intent intent = new Intent("vivo.intent.action.ICON_RADUIS_CHANGE");
        // FLAG_RECEIVER_INCLUDE_BACKGROUND is fetched by name through IntentReflection instead of
        // being referenced as a field, with 0 passed as the last argument.
        intent.addFlags(IntentReflection.getIntConstant(Intent.class.getCanonicalName(),
                "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0));
        LauncherApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Finds every view, sets up the reset button and both seek bars from stored values, and
     * decides whether the round-icon row appears. It reads rootView, so it can run only after
     * onCreateView inflates the layout.
     */
    private void initViews() {
        context = LauncherApplication.getInstance();
        radiusSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);

        // The icon size bar sits in a ViewStub that is inflated here. A stub replaces itself on
        // inflation, so this lookup works once per created view.
        final View iconSizeView = ((ViewStub) rootView.findViewById(R.id.icon_size_seek_bar_jovi)).inflate();
        iconSizeSeekBar = iconSizeView.findViewById(R.id.iconSizeSeekBar);

        Drawable thumb = getResources().getDrawable(R.drawable.seek_bar_select_point_jovi, null);
        iconSizeSeekBar.setThumb(thumb);

        View view = iconSizeView.findViewById(R.id.icon_size_seek_bar_background);
        // In night mode the track background is swapped before ViewEffects.apply runs on the view.
        if (LauncherEnvironmentManager.getInstance().isNightMode()) {
            Drawable background = getResources().getDrawable(R.drawable.seek_bar_bg_jovi_nightmode);
            view.setBackground(background);
        }
        ViewEffects.apply(view);

        for (int i = 0; i < demoCount; i++) {
            ImageView image = (ImageView) rootView.findViewById(demoViewIds[i]);
            if (demoImageViews != null) {
                demoImageViews.put(i, image);
            }
        }
        reverseButton = rootView.findViewById(R.id.btn_reverse);
        // initDeleteLayout runs before getLeftButton. The left button acts as the reset control,
        // with this fragment as its click listener.
        reverseButton.initDeleteLayout();
        Button leftBtn = reverseButton.getLeftButton();
        if (leftBtn != null) {
            leftBtn.setOnClickListener(this);
            leftBtn.setText(getString(R.string.icon_style_reset));
            leftBtn.setTextColor(getResources().getColor(R.color.icon_style_reset_color));
        }

        // init runs before both seek bar setups, which read the manager's min, max and saved
        // radius and shape the demos through it.
        styleManager.init();
        // Icon size setup comes first, so applyDemoBitmaps sets the scale and bitmaps before
        // initRadiusSeekBar redraws them through refreshDemoIcons.
        initIconSizeSeekBar();
        initRadiusSeekBar();

        TextView iconSizeDes = rootView.findViewById(R.id.icon_size_des_shape);
        if (DeviceUtil.isIconSizeDescriptionShown()) {
            iconSizeDes.setVisibility(View.VISIBLE);
        } else {
            iconSizeDes.setVisibility(View.GONE);
        }

        RelativeLayout openIconSwitchIcon = rootView.findViewById(R.id.open_icon_switch_parent);
        RelativeLayout seekBarLayout = rootView.findViewById(R.id.layout_icon_style_seekbar);

        int layoutType = DeviceUtil.getLayoutType();
        // When theme icons are on, only layout types 3 and 4 count toward showing the switch.
        boolean shouldShowSwitch = layoutType == 3 || layoutType == 4;

        // The row is hidden only when all three hold: no round switch support, not (theme icons on
        // with layout 3 or 4), and a saved radius other than DEFAULT_RADIUS. For example, with
        // layout 3 and theme icons on, the row shows whatever the radius.
        if (!DeviceUtil.isRoundIconSwitchSupported() && !(DeviceUtil.isThemeIconEnabled() && shouldShowSwitch)
                && IconStyleSettings.getInstance().getSavedRadius() != IconStyleSettings.DEFAULT_RADIUS) {
            openIconSwitchIcon.setVisibility(View.GONE);
        } else {
            openIconSwitchIcon.setVisibility(View.VISIBLE);
            openIconSwitch = rootView.findViewById(R.id.open_icon_switch);
            openIconSwitch.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(BbkMoveBoolButton btn, final boolean isChecked) {
                    // Checking hides the radius controls and greys the reset text; unchecking
                    // restores them. Once listeners are set, setProgress(0) also reaches the
                    // radius listener when the value changes, which queues a preview message.
                    openIconSwitch.setChecked(isChecked);
                    if (isChecked) {
                        radiusSeekBar.setEnabled(false);
                        radiusSeekBar.setProgress(0);
                        reverseButton.setEnabled(false);
                        reverseButton.getLeftButton().setTextColor(getContext().getColor(R.color
                                .icon_style_reset_disable_color));
                        iconSizeDes.setVisibility(View.GONE);
                        seekBarLayout.setVisibility(View.GONE);

                    } else {
                        radiusSeekBar.setEnabled(true);
                        reverseButton.setEnabled(true);
                        reverseButton.getLeftButton().setTextColor(getContext().getColor(R.color
                                .icon_style_reset_color));
                        iconSizeDes.setVisibility(View.VISIBLE);
                        seekBarLayout.setVisibility(View.VISIBLE);
                    }
                    // Saving and notifying run on AsyncExecutor. Checking saves DEFAULT_RADIUS and
                    // unchecking saves the minimum radius. The demo redraw is posted back to
                    // handler because it touches views.
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            //true 图标为圆形
                            styleManager.saveRadius(isChecked ? styleManager.DEFAULT_RADIUS
                                    : styleManager.getMinRadius());
                            //更新视图
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshDemoIcons();
                                }
                            });
                            CommonUtils.refreshDesktop();
                            //发动作变更消息
                            FancyDrawableManager.getInstance().notifyChanged(LauncherApplication.getInstance(),
                                    FancyDrawableManager.RADIUS_CHANGE);
                            HideAppsManager.getInstance().refreshHideFolders();
                            sendRadiusChangeBroadcast("onCheckedChanged");
                        }
                    });

                }
            });
            // The starting state mirrors the checked branch of the listener: it hides the
            // description and seek bar layout, disables the radius bar and greys the reset text.
            boolean istrue = IconStyleSettings.getInstance().isRoundIconEnabled();
            openIconSwitch.setChecked(istrue);
            if (openIconSwitch.isChecked()) {
                iconSizeDes.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
            }

            radiusSeekBar.setEnabled(!istrue);
            if (istrue) {
                reverseButton.getLeftButton().setTextColor(getContext().getColor(R.color.icon_style_reset_disable_color));
            } else {
                reverseButton.getLeftButton().setTextColor(getContext().getColor(R.color.icon_style_reset_color));
            }
        }
    }

    /**
     * Both bars are found in initViews. The listeners store progress into currentRadius and
     * currentIconSize before messaging handler.
     */
    SeekBar radiusSeekBar;
    SeekBar iconSizeSeekBar;

    /**
     * Every progress change sends a preview message, and every release sends a commit message
     * carrying the last progress stored in the field.
     */
    private void setSeekBarListeners() {
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentRadius = progress;
                // A new Message is built for each event; handler reads only arg1 and arg2.
                android.os.Message msg = new android.os.Message();
                msg.arg1 = 1;
                msg.arg2 = currentRadius;
                handler.sendMessage(msg);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release message carries currentRadius, the last value onProgressChanged
                // stored, not a value read from the seek bar passed in.
                android.os.Message msg = new android.os.Message();
                msg.arg1 = 2;
                msg.arg2 = currentRadius;
                handler.sendMessage(msg);
            }
        });

        iconSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same pattern as the radius bar, with types 3 and 4 and the icon size field.
                currentIconSize = progress;
                android.os.Message msg = new android.os.Message();
                msg.arg1 = 3;
                msg.arg2 = currentIconSize;
                handler.sendMessage(msg);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                android.os.Message msg = new android.os.Message();
                msg.arg1 = 4;
                msg.arg2 = currentIconSize;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Rebuilds all six demo bitmaps and scales each ImageView by the factor for currentIconSize.
     * It runs on setup, on icon size previews and on reset.
     */
    private void applyDemoBitmaps() {
        Resources r = getActivity().getResources();

        float scale = LauncherUtilities.getIconSizeScale(currentIconSize);

        boolean isLoadIcon = DeviceUtil.isThemeIconEnabled();
        String iconPath = DeviceUtil.getThemeIconPath();
        for (int i = 0; i < demoCount; i++) {
            ImageView demoImage = demoImageViews.get(i);
            InputStream is = null;
            TypedValue value = new TypedValue();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            try {
                Bitmap bitmap;
                // The monster set is used when monster icons are supported and round icons are
                // enabled; otherwise the normal set is used. Theme files are read only when theme
                // icons are on.
                if (DeviceUtil.isMonsterIconSupported() && IconStyleSettings.getInstance().isRoundIconEnabled()) {
                    if (isLoadIcon) {
                        bitmap = BitmapFactory.decodeFile(iconPath + "launcher/" + monsterFileNames[i]);
                    } else {
                        is = r.openRawResource(monsterDrawableIds[i], value);
                        // Target density is set to the resource's own density with scaling off, so
                        // the bitmap keeps the pixel size stored in the resource instead of being
                        // scaled to the screen.
                        opt.inTargetDensity = value.density;
                        opt.inScaled = false;
                        bitmap = BitmapFactory.decodeResource(r, monsterDrawableIds[i], opt);
                    }
                } else {
                    if (isLoadIcon) {
                        // A theme file that fails to decode falls back to the bundled drawable at
                        // the same index.
                        bitmap = BitmapFactory.decodeFile(iconPath + "launcher/" + demoFileNames[i]);
                        if (bitmap == null) {
                            is = r.openRawResource(demoDrawableIds[i], value);
                            opt.inTargetDensity = value.density;
                            opt.inScaled = false;
                            bitmap = BitmapFactory.decodeResource(r, demoDrawableIds[i], opt);
                        }
                    } else {
                        is = r.openRawResource(demoDrawableIds[i], value);
                        opt.inTargetDensity = value.density;
                        opt.inScaled = false;
                        bitmap = BitmapFactory.decodeResource(r, demoDrawableIds[i], opt);
                    }
                }
                // Shape masking applies only to indexes that needsIconShape accepts, and only when
                // round icons are off. The index is passed as a string, such as "0".
                if (DeviceUtil.needsIconShape(String.valueOf(i))) {
                    if (!IconStyleSettings.getInstance().isRoundIconEnabled()) {
                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                        bitmap = styleManager.applyIconShape(bd);
                    }
                }
                if (demoImage != null) {
                    demoImage.setImageBitmap(bitmap);
                    // The scale is set on the view, not the bitmap, so it stays in place when
                    // refreshDemoIcons later replaces the bitmap.
                    demoImage.setScaleX(scale);
                    demoImage.setScaleY(scale);
                }
            } catch (Exception e) {
                Logger.i("LauncherSettingsIconStyleFragment", "setBitmapSize Exception", e);
            } finally {
                CommonUtils.closeQuietly(is);
            }
        }
    }

    /**
     * Reloads the six demo bitmaps with the current shape and radius without touching the icon
     * size scale. It is reached from handler messages and posted runnables, so it returns early
     * once the activity is gone or destroyed.
     */
    public void refreshDemoIcons() {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        Resources r = getActivity().getResources();
        boolean isLoadIcon = DeviceUtil.isThemeIconEnabled();
        String iconPath = DeviceUtil.getThemeIconPath();

        for (int i = 0; i < demoCount; i++) {
            ImageView demoImage = demoImageViews.get(i);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            TypedValue value = new TypedValue();
            InputStream is = null;
            try {
                Bitmap b = null;
                // The source choice matches applyDemoBitmaps, except that a theme file that fails
                // to decode also falls back to the bundled drawable in the monster set.
                if (DeviceUtil.isMonsterIconSupported() && IconStyleSettings.getInstance().isRoundIconEnabled()) {
                    if (isLoadIcon) {
                        b = BitmapFactory.decodeFile(iconPath + "launcher/" + monsterFileNames[i]);
                        if (b == null) {
                            is = r.openRawResource(monsterDrawableIds[i], value);
                            opt.inTargetDensity = value.density;
                            opt.inScaled = false;
                            b = BitmapFactory.decodeResource(r, monsterDrawableIds[i], opt);
                        }
                    } else {
                        is = r.openRawResource(monsterDrawableIds[i], value);
                        opt.inTargetDensity = value.density;
                        opt.inScaled = false;
                        b = BitmapFactory.decodeResource(r, monsterDrawableIds[i], opt);
                    }
                } else {
                    if (isLoadIcon) {
                        b = BitmapFactory.decodeFile(iconPath + "launcher/" + demoFileNames[i]);
                        if (b == null) {
                            is = r.openRawResource(demoDrawableIds[i], value);
                            opt.inTargetDensity = value.density;
                            opt.inScaled = false;
                            b = BitmapFactory.decodeResource(r, demoDrawableIds[i], opt);
                        }
                    } else {
                        is = r.openRawResource(demoDrawableIds[i], value);
                        opt.inTargetDensity = value.density;
                        opt.inScaled = false;
                        b = BitmapFactory.decodeResource(r, demoDrawableIds[i], opt);
                    }
                }
                if (DeviceUtil.needsIconShape(String.valueOf(i))) {
                    // Here the shape is skipped only when round icons are enabled and monster
                    // icons are supported together. Round icons alone still get the shape.
                    if (!IconStyleSettings.getInstance().isRoundIconEnabled() || !DeviceUtil.isMonsterIconSupported()) {
                        BitmapDrawable bd = new BitmapDrawable(b);
                        b = styleManager.applyIconShape(bd);
                    }
                }
                if (demoImage != null) {
                    demoImage.setImageBitmap(b);
                }
            } catch (Exception e) {
                Logger.error("LauncherSettingsIconStyleFragment", "e" + e);
            } finally {
                CommonUtils.closeQuietly(is);
            }
        }
    }

    /**
     * Initializes the radius SeekBar.
     */
    public void initRadiusSeekBar() {
        // setVigourStyle(true) is called by reflection when supported. Any failure is logged and
        // the seek bar keeps its default style.
        if (CommonUtils.isVigourStyleSupported()) {
            try {
                Method method = radiusSeekBar.getClass().getMethod("setVigourStyle", new Class[]{boolean.class});
                method.invoke(radiusSeekBar, new Object[]{Boolean.valueOf(true)});
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn("LauncherSettingsIconStyleFragment", "setVigourStyle error. use default");
            }
        }
        // The bounds come from the style manager, so progress is itself a radius value and passes
        // unchanged into handler messages.
        radiusSeekBar.setMin(styleManager.getMinRadius());

        radiusSeekBar.setMax(styleManager.getMaxRadius());

        // The saved radius becomes defaultRadius for the reset button, and adjustRadius derives
        // the starting position from it.
        defaultRadius = styleManager.getSavedRadius();
        currentRadius = styleManager.adjustRadius(defaultRadius);

        // The value passes through the preview radius and is read back, so the bar shows what the
        // manager holds, truncated to int (12.0f becomes 12).
        styleManager.setPreviewRadius((float) currentRadius);
        currentRadius = (int) styleManager.getPreviewRadius();
        radiusSeekBar.setProgress(currentRadius);

        Logger.info("LauncherSettingsIconStyleFragment", "initDemoDrawableAndSeekBar min:" + styleManager.getMinRadius()
                + ",max:" + styleManager.getMaxRadius() + ",current:" + currentRadius);
        refreshDemoIcons();
    }

    /**
     * Initializes IconSize SeekBar.
     */
    public void initIconSizeSeekBar() {
        // The range 0 to 2 gives three icon size steps. Progress is passed unchanged to
        // setCurrentIconSize and getIconSizeScale.
        iconSizeSeekBar.setMin(0);
        iconSizeSeekBar.setMax(2);

        // defaultIconSize is the environment default, not the size shown on entry, so reset
        // returns the icon size to that default.
        defaultIconSize = LauncherEnvironmentManager.getInstance().getDefaultIconSize();
        currentIconSize = LauncherEnvironmentManager.getInstance().getCurrentIconSize();
        Logger.info("LauncherSettingsIconStyleFragment", "mDefaultIconSize:" + defaultIconSize
                + ", mCurrentIconSize:" + currentIconSize);
        iconSizeSeekBar.setProgress(currentIconSize);
        screenSize = CommonUtils.getScreenSize(getContext());
        applyDemoBitmaps();
    }

    /**
     * Reset handler for the left button. Radius and icon size are restored independently, each
     * only when it differs from its default.
     */
    @Override
    public void onClick(View v) {
        // change style to default value, if user want.(radius)
        if (currentRadius != defaultRadius) {
            // The seek bar and demos update at once; saving and notifying follow on AsyncExecutor.
            styleManager.setPreviewRadius((float) defaultRadius);
            radiusSeekBar.setProgress((int) styleManager.getPreviewRadius());
            currentRadius = defaultRadius;
            refreshDemoIcons();
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.info("LauncherSettingsIconStyleFragment", "setRaduisValue!");
                    // When the radius saved on entry equals DEFAULT_RADIUS, the minimum radius is
                    // stored and applied instead. Otherwise defaultRadius itself is stored.
                    if (defaultRadius == IconStyleSettings.DEFAULT_RADIUS) {
                        styleManager.saveRadius(styleManager.getMinRadius());
                        //恢复初始值的时候，将图标radius设置为最小值
                        IconStyleImageUtil.getInstance().setVariableIconRadius((float) styleManager.getMinRadius());
                    } else {
                        styleManager.saveRadius(defaultRadius);
                        //恢复初始值的时候，将图标radius设置为默认值
                        IconStyleImageUtil.getInstance().setVariableIconRadius((float) defaultRadius);
                    }
                    FancyDrawableManager.getInstance().notifyChanged(LauncherApplication.getInstance(),
                            FancyDrawableManager.RADIUS_CHANGE);
                    HideAppsManager.getInstance().refreshHideFolders();
                    sendRadiusChangeBroadcast("onClick");
                }
            });
        } else {
            //current already is default value.
            Logger.info("LauncherSettingsIconStyleFragment", "onClick, current already is default value. mCurrentIconRaduis: " +
                    currentRadius);
        }

        // The environment size is set and ICON_SIZE_CHANGE is sent on the calling thread.
        // setProgress may also queue a type 3 preview through the listener.
        if (currentIconSize != defaultIconSize) {
            //change seekbar position to default,if user click the btn.
            currentIconSize = defaultIconSize;
            iconSizeSeekBar.setProgress(currentIconSize);
            applyDemoBitmaps();
            LauncherEnvironmentManager.getInstance().setCurrentIconSize(currentIconSize);
            FancyDrawableManager.getInstance().notifyChanged(LauncherApplication.getInstance(),
                    FancyDrawableManager.ICON_SIZE_CHANGE);
        } else {
            //current already is default value.
            Logger.info("LauncherSettingsIconStyleFragment", "onClick, current already is default value. mCurrentIconSize: " +
                    currentIconSize);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("LauncherSettingsIconStyleFragment", "onCreateView");
        // The layout is inflated without being attached to container; the returned view is
        // attached by the fragment framework.
        rootView = inflater.inflate(R.layout.icon_style_fragment, container, false);
        // initViews runs before setSeekBarListeners, so the initial setProgress calls send no
        // handler messages.
        initViews();
        setSeekBarListeners();
        lastLayoutType = DeviceUtil.getLayoutType();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The radius at exit goes to both data report helpers.
        VivoDataReportHelper.getInstance(LauncherApplication.getInstance()).reportExitIconStyle(currentRadius);
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportExitIconStyle(currentRadius);
    }

    /**
     * Refreshes the demo icons when the layout type has changed.
     */
    @Override
    public void onResume() {
        // Demos are redrawn only when the layout type differs from the last recorded one, for
        // example 3 on creation and 4 on resume.
        int layoutType = DeviceUtil.getLayoutType();
        if (layoutType != lastLayoutType) {
            lastLayoutType = layoutType;
            refreshDemoIcons();
        }
        super.onResume();
    }
}
