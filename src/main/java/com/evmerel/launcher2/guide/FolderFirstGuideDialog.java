/*
 * Builds and shows a first-run folder guide as a VDialog in one of three steps. Each step pairs a
 * GIF and a text inside one root layout that is inflated once in the constructor. A caller picks a
 * step with showGuideStep, which replaces the builder and dialog fields, and then calls
 * showDialog. While a dialog is showing, it is registered with the Launcher instance, a
 * screen-state receiver is registered and the GIF plays; each step's dismiss listener undoes those
 * three things. Step 3 also holds one button disabled for a five-second countdown driven by
 * WeakGuideHandler messages, and button presses are reported through GuideCallback.
 */
package com.evmerel.launcher2.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.torviria.widget.button.VButton;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.debug.LazyLoadManager;
import app.quadetix.QuadeTixManager;
import app.util3.SpProxy;
import app.util3.TypefaceHelper;
import dialog.VDialog;
import dialog.DialogBuilder;
import log2.Logger;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 文件夹引导弹窗
 */
public class FolderFirstGuideDialog implements Launcher.ActivityLifecycleListener {
    private static final String TAG = "FolderFirstGuideDialog";

    /**
     * Message code for one countdown tick; it is the only code handleCountdownMessage acts on.
     */
    private static final int MSG_UPDATE_COUNTDOWN = 100;
    /**
     * Seconds of the step-3 countdown, also used as the GIF loop count in startGifAnimation.
     */
    private static final int INITIAL_COUNTDOWN = 5;
    /**
     * Seconds left on the timed button. Each tick decrements it before testing, and ticks stop
     * only when it lands exactly on 0, so it must be positive when the first tick is posted.
     * resetCountdown puts it back to 5.
     */
    public int countdown = INITIAL_COUNTDOWN;

    public VDialog dialog;
    public GifImageView guideImage;
    public GifDrawable gifDrawable;
    public AnimationListener animationListener;
    public RelativeLayout rootView;
    public Context context;
    public TextView guideText;
    /**
     * Created with the object, so its no-argument Handler constructor binds it to the looper of
     * the thread that constructs the dialog; countdown ticks run on that thread.
     */
    public WeakGuideHandler handler = new WeakGuideHandler(this);
    /**
     * The button whose text, enabled state and alpha the countdown drives; onDialogShown and the
     * step-3 show listener assign it once the dialog is showing.
     */
    public VButton positiveButton;
    public VButton negativeButton;
    /**
     * Label without the seconds suffix, read once in the constructor; the countdown appends " Ns"
     * to it and shows it bare when the count reaches zero.
     */
    public String baseButtonText;
    public GuideCallback callback;
    /**
     * Receiver from the most recent registerScreenReceiver call; unregisterScreenReceiver acts
     * only when this is non-null.
     */
    public ScreenStatusReceiver screenReceiver;

    /**
     * Replaced by each step; setupDialogButtons adds its buttons to this field, so it must be
     * assigned before that call.
     */
    public DialogBuilder builder;

    /**
     * Views are inflated here, not per step, so the same rootView, guideImage and guideText are
     * handed to every new dialog a step builds.
     */
    public FolderFirstGuideDialog(Context context) {
        this.context = context;
        this.baseButtonText = context.getString(R.string.folder_first_guide_ok_with_timer);
        initViews();
    }

    /**
     * 展示引导弹窗对象
     */
    public void showDialog() {
        // Does nothing until a step has built the dialog. A step whose GIF fails to load leaves
        // dialog as it was, so on first use showDialog is then a no-op.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 隐藏引导弹窗对象
     */
    public void dismissDialog() {
        // Dismissing triggers the current step's dismiss listener, which unregisters the receiver
        // and stops the GIF.
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 获取当前桌面模式
     */
    public int getLayoutMode() {
        // Returns 1 when the launcher uses its landscape layout and 2 otherwise.
        return LauncherEnvironmentManager.getInstance().isLandscapeLayout()
                ? 1
                : 2;
    }

    /**
     * 按步骤展示引导弹窗
     */
    public void showGuideStep(int step) {
        // Steps outside 1 to 3 fall to default and build nothing, leaving dialog unchanged.
        switch (step) {
            case 3:
                showGuideStep3();
                break;
            case 2:
                showGuideStep2();
                break;
            case 1:
                showGuideStep1();
                break;
            default:
                break;
        }
    }

    /**
     * Step 1 has a single button; pressing it dismisses the dialog and reports onConfirmClick.
     */
    public void showGuideStep1() {
        guideText.setText(R.string.folder_first_guide_step1_writing);
        guideText.setLongClickable(false);
        guideText.setClickable(false);
        TalkBackManager.setClickAndLongClickDelegate(guideText, null, null,null,false);

        // A null result ends the step before any dialog is built, so dialog keeps its previous
        // value.
        gifDrawable = GifDrawable.createFromResource(context.getResources(), R.drawable.folder_guide_step_one);
        if (gifDrawable == null) {
            Logger.info2(TAG, "Folder Guide not need show ,because gifFromRes is null");
            return;
        }
        guideImage.setImageDrawable(gifDrawable);
        // 点击"确定"取消弹窗
        builder = new DialogBuilder(context, -1);
        builder.setView(rootView);
        builder.setTitle(R.string.folder_guide_dialog_title_step1);
        builder.setPositiveButton(R.string.folder_guide_dialog_i_know, (dialog, which) -> {
            dismissDialog();
            if (callback != null) {
                callback.onConfirmClick();
            }

        });
        dialog = builder.build();
        // Back and taps outside also dismiss, which runs the dismiss listener below and records
        // the guide as shown, the same as pressing the button does.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.create();

        TalkBackManager.setSelectedDelegate(
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                context.getString(R.string.talkback_guide_view),null, false);
                // 处理窗口show
        dialog.setOnShowListener((D) -> {
            // 1.增加引导弹窗
            Launcher mlauncher = Launcher.getInstance();
            if (mlauncher != null) {
                mlauncher.addShowingDialog(D);
            }
            registerScreenReceiver();
            // 3.开始GIF动画
            startGifAnimation();
        });
        // 处理窗口消失
        dialog.setOnDismissListener((D) -> {
            // 1.保存显示状态
            SpProxy.setFolderSettingsGuideShown();
            // Steps 1 and 2 persist the shown flag on any dismissal, including a cancel; step 3's
            // dismiss listener records nothing.
            LazyLoadManager.getInstance().setFolderSettingsGuideShown(1);
            // 2.移除引导弹窗
            Launcher mlauncher = Launcher.getInstance();
            if (mlauncher != null) {
                mlauncher.removeShowingDialog(D);
            }
            unregisterScreenReceiver();
            // 3.停止GIF动画
            stopGifAnimation();
        });
    }

    /**
     * Step 2 uses the same GIF and title resource as step 1 but the step-2 text, a cancel button
     * and a neutral button; its show and dismiss handling lives in the named methods below.
     */
    public void showGuideStep2() {
        guideText.setText(R.string.folder_first_guide_step2_writing);
        guideText.setLongClickable(false);
        guideText.setClickable(false);
        TalkBackManager.setClickAndLongClickDelegate(guideText, null, null,null,false);

        gifDrawable = GifDrawable.createFromResource(context.getResources(), R.drawable.folder_guide_step_one);
        if (gifDrawable == null) {
            Logger.info2(TAG, "Folder Guide not need show ,because gifFromRes is null");
            return;
        }
        guideImage.setImageDrawable(gifDrawable);
        // 点击"取消"取消弹窗
        // 点击"需要"跳转到"文件夹设置"页面
        builder = new DialogBuilder(context, -1);
        builder.setView(rootView);
        builder.setTitle(R.string.folder_guide_dialog_title_step1);
        // The positive slot carries the cancel label, and onCancelClick handles it.
        builder.setPositiveButton(R.string.cancel, this::onCancelClick);
        builder.setNeutralButton(context.getString(R.string.need_it), this::onSettingsClick);
        dialog = builder.build();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.create();

        dialog.setOnShowListener(this::onDialogShown);
        dialog.setOnDismissListener(this::onDialogDismissed);
    }


    /**
     * 取消按钮点击事件
     */
    private void onCancelClick(DialogInterface dialog, int which) {
        dismissDialog();
        if (callback != null) {
            callback.onConfirmClick();
        }
    }

    /**
     * 需要按钮点击事件
     */
    private void onSettingsClick(DialogInterface dialog, int which) {
        // Opens folder settings through an implicit intent with this action and the default
        // category, then reports onSettingsClick; this method itself never dismisses the dialog.
        Intent intent = new Intent();
        intent.setAction("com.evmerel.launcher2.action.LAUNCHER_FOLDER_SETTINGS_ACTIVITY");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
        if (callback != null) {
            callback.onSettingsClick();
        }
    }

    /**
     * 对话框显示时的处理
     */
    private void onDialogShown(DialogInterface dialog) {
        //增加引导弹窗
        Launcher mlauncher = Launcher.getInstance();
        // Tracks the dialog as showing in the launcher; this is skipped when no Launcher instance
        // exists.
        if (mlauncher != null) {
            mlauncher.addShowingDialog(dialog);
        }
        // 获取按钮并应用样式
        positiveButton = this.dialog.getButton(VDialog.BUTTON_POSITIVE);
        negativeButton = this.dialog.getButton(VDialog.BUTTON_NEGATIVE);
        // Both style methods read the button fields, so they must run after the buttons are
        // fetched above.
        updateNegativeButtonFont();
        applyPositiveButtonStyle();
        // 注册屏幕广播
        registerScreenReceiver();
        // 开始动画
        startGifAnimation();
    }

    /**
     * 对话框消失时的处理
     */
    private void onDialogDismissed(DialogInterface dialog) {
        //保存显示状态
        SpProxy.setFolderSettingsGuideShown();
        LazyLoadManager.getInstance().setFolderSettingsGuideShown(1);
        //移除引导弹窗
        Launcher mlauncher = Launcher.getInstance();
        if (mlauncher != null) {
            mlauncher.removeShowingDialog(dialog);
        }
        // 注销屏幕广播并停止动画
        unregisterScreenReceiver();
        stopGifAnimation();
    }

    /**
     * 应用正按钮样式
     */
    public final void applyPositiveButtonStyle() {
        // Checks only that a dialog exists; positiveButton must already have been assigned by a
        // show listener.
        if (dialog == null) {
            return;
        }
        // A color state list is resolved per view state, so the text color can follow the button's
        // enabled state.
        positiveButton.setTextColor(context.getResources()
                .getColorStateList(R.color.dialog_btn_text, null));
        // Weight 700 is passed as a font-variation setting; the negative button gets 600.
        positiveButton.getButtonTextView()
                .setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 700"));
    }
    

    /**
     * 更新负按钮字体
     */
    public final void updateNegativeButtonFont() {
        // negativeButton must already have been fetched by a show listener before this runs.
        if (dialog == null) {
            return;
        }
        negativeButton.getButtonTextView()
                .setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 600"));
    }
    

    /**
     * Step 3 loads the step-all GIF first, then sets its text and the step-2 title. One button
     * stays locked until the countdown ends.
     */
    public void showGuideStep3() {
        gifDrawable = GifDrawable.createFromResource(context.getResources(), R.drawable.folder_guide_step_all);
        if (gifDrawable == null) {
            Logger.info2(TAG, "Folder Guide not need show ,because gifFromRes is null");
            return;
        }
        guideImage.setImageDrawable(gifDrawable);
        // 设置文本和禁用点击
        guideText.setText(R.string.folder_first_guide_step3_writing);
        guideText.setLongClickable(false);
        guideText.setClickable(false);
        TalkBackManager.setClickAndLongClickDelegate(guideText, null, null,null,false);

        // 构建对话框
        builder = new DialogBuilder(context, -2);
        builder.setView(rootView);
        builder.setTitle(R.string.folder_guide_dialog_title_step2);
        // Must follow the builder assignment, because setupDialogButtons adds the buttons to the
        // builder field.
        setupDialogButtons();
        dialog = builder.build();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.create();

        //增加引导弹窗
        dialog.setOnShowListener((D) -> {
            // 1.增加引导弹窗
            Launcher mlauncher = Launcher.getInstance();
            if (mlauncher != null) {
                mlauncher.addShowingDialog(D);
            }
            // These static helpers reach the same fields directly. Here positiveButton holds the
            // timer-labelled negative button, so the countdown ticks update that button.
            setPositiveButton(this, getDialog(this).getButton(VDialog.BUTTON_NEGATIVE));
            setNegativeButton(this, getDialog(this).getButton(VDialog.BUTTON_POSITIVE));
            updateNegativeButtonFont();
            updatePositiveButtonStyle(this);
            // 3.开始倒计时
            getPositiveButton(this).setEnabled(false);
            getPositiveButton(this).setAlpha(0.3f);
            // The first tick comes after one second; with countdown at 5, the label then reads
            // "<base> 4s".
            getHandler2(this).sendEmptyMessageDelayed(MSG_UPDATE_COUNTDOWN, 1000);
            // 4.注册屏幕广播
            registerScreenReceiver();
            // 5.开始GIF动画
            startGifAnimation();
        });
        // 处理窗口消失
        dialog.setOnDismissListener((D) -> {
            // 移除引导弹窗
            Launcher mlauncher = Launcher.getInstance();
            // Unlike steps 1 and 2, this dismissal does not save any shown state.
            if (mlauncher != null) {
                mlauncher.removeShowingDialog(D);
            }
            // 3.注销屏幕广播
            unregisterScreenReceiver();
            // 4.停止GIF动画
            stopGifAnimation();
        });
    }
    

    /**
     * Adds step 3's two buttons to the current builder. Cancel dismisses and reports
     * onConfirmClick. The timed button reports onSettingsClick without starting any activity
     * itself.
     */
    private void setupDialogButtons() {
        builder.setPositiveButton(R.string.cancel, (dialog, which) -> {
            dismissDialog();
            if (callback != null) {
                callback.onConfirmClick();
            }
        });
        // The label starts as "<base> 5s". That "5s" is hard-coded and does not follow
        // INITIAL_COUNTDOWN. The countdown ticks update this button, which step 3 holds in
        // positiveButton.
        builder.setNegativeButton(concatText(baseButtonText, " ", "5s"), (dialog, which) -> {
            if (callback != null) {
                callback.onSettingsClick();
            }
        });
    }
    

    /**
     * Appends each argument with StringBuilder.append(Object), so numbers print in decimal and
     * null prints as "null"; for example, ("Go", " ", 3, "s") gives "Go 3s".
     */
    public final String concatText(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            sb.append(o);
        }
        return sb.toString();
    }

    /**
     * 初始化资源
     */
    public final void initViews() {
        // Inflated with the container supplying layout params but not attached to it, so the root
        // can be passed to each dialog builder.
        rootView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.folder_guide_dialog_common_layout,
                        QuadeTixManager.getInstance().getContainer(), false);
        guideImage = rootView.findViewById(R.id.folder_guide_image);
        // Rounds the GIF's corners: the outline is a rounded rectangle the size of the view, with
        // the radius read from a dimension resource each time. The clipToOutline call below makes
        // drawing follow it.
        guideImage.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int corner = context.getResources()
                        .getDimensionPixelSize(R.dimen.folder_guide_dialog_common_gif_image_view_corner_radius);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
            }
        });
        guideImage.setClipToOutline(true);
        guideText = rootView.findViewById(R.id.folder_guide_text_view);
        // Lets the guide text scroll when it is longer than its view.
        guideText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Step 1's button and the cancel buttons of steps 2 and 3 report onConfirmClick; step 2's
     * need-it button and step 3's timed button report onSettingsClick.
     */
    public interface GuideCallback {
        void onSettingsClick();          // 设置按钮点击回调

        void onConfirmClick();           // 确定按钮点击回调
    }


    /**
     * 弱引用Handler处理倒计时
     */
    public class WeakGuideHandler extends Handler {
        public WeakReference<FolderFirstGuideDialog> dialogRef;

        public WeakGuideHandler(FolderFirstGuideDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the dialog object has been collected.
            FolderFirstGuideDialog dialog = dialogRef.get();
            if (dialog == null) return;

            dialog.handleCountdownMessage(msg);
        }
    }

    /**
     * 处理倒计时消息
     */
    public void handleCountdownMessage(Message msg) {
        if (context == null) {
            return;
        }

        if (msg.what == MSG_UPDATE_COUNTDOWN) {
            String text;

            // Pre-decrement trace from 5: the ticks show 4, 3, 2 and 1 s, each posting the next
            // tick one second later. The fifth tick reaches 0, shows the bare label and re-enables
            // the button at full alpha, about five seconds after showing.
            if (--countdown == 0) {
                text = baseButtonText;
                positiveButton.setEnabled(true);
                positiveButton.setAlpha(1.0f);
                // Clears any queued tick, so the countdown stops at zero.
                handler.removeMessages(MSG_UPDATE_COUNTDOWN);
            } else {
                text = concatText(baseButtonText, " ", countdown, "s");
                handler.sendEmptyMessageDelayed(MSG_UPDATE_COUNTDOWN, 1000);
            }

            positiveButton.setText(text);
        }
    }

    /**
     * 注册屏幕广播监听器
     */
    public final void registerScreenReceiver() {
        // Listens for screen off, screen on, user present and system-dialog close; the receiver
        // dismisses the guide on any of them.
        screenReceiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public final void unregisterScreenReceiver() {
        // Does nothing if no receiver was ever registered.
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
        }
    }

    /**
     * 重置倒计时
     */
    public void resetCountdown() {
        // Restores 5 seconds, drops queued ticks and relabels the button; it neither re-enables
        // the button nor posts a new tick.
        countdown = INITIAL_COUNTDOWN;
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE_COUNTDOWN);
        }
        if (positiveButton != null) {
            positiveButton.setText(concatText(baseButtonText, " ", INITIAL_COUNTDOWN, "s"));
        }
    }

    /**
     * 设置回调监听器
     */
    public void setCallback(GuideCallback callback) {
        this.callback = callback;
    }

    /**
     * 屏幕状态广播接收器
     */
    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each listed action dismisses the guide, and the dismiss listener then unregisters
            // this receiver and stops the GIF.
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                case Intent.ACTION_SCREEN_ON:
                case Intent.ACTION_USER_PRESENT:
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    dismissDialog();
                    break;
            }
        }
    }

    /**
     * 停止GIF动画
     */
    public final void stopGifAnimation() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.removeAnimationListener(animationListener);
        }
    }
    

    /**
     * 开始GIF动画
     */
    public final void startGifAnimation() {
        if (gifDrawable != null) {
            // The GIF plays five loops, the INITIAL_COUNTDOWN value, and then stops.
            gifDrawable.setLoopCount(INITIAL_COUNTDOWN);
            if (animationListener == null) {
                animationListener = new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        Logger.debug("FolderFirstGuideDialog","onAnimationCompleted");
                    }
                } ;
            }
            // Removing before adding keeps the listener registered only once across repeated
            // starts on the same drawable.
            gifDrawable.removeAnimationListener(animationListener);
            gifDrawable.addAnimationListener(animationListener);
            gifDrawable.start();
        }
    }

    /**
     * 判断对话框是否正在显示
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }


    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityStarted() {

    }

    @Override
    public void onActivityStopped() {
        // When the activity stops, only the GIF is halted; the dialog, the receiver and any
        // countdown are left as they are.
        if (gifDrawable != null && gifDrawable.isRunning()) {
            gifDrawable.stop();
            gifDrawable.removeAnimationListener(animationListener);
        }
    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityAttachedToWindow() {

    }

    @Override
    public void onActivityDetachedFromWindow() {

    }

    /**
     * Returns the same handler that reschedules ticks, so messages sent through it reach
     * handleCountdownMessage.
     */
    public static WeakGuideHandler getHandler2(FolderFirstGuideDialog owner) {
        return owner.handler;
    }

    public static void registerScreenReceiver(FolderFirstGuideDialog owner) {
        owner.registerScreenReceiver();
    }

    public static void startGifAnimation(FolderFirstGuideDialog owner) {
        owner.startGifAnimation();
    }

    public static void unregisterScreenReceiver(FolderFirstGuideDialog owner) {
        owner.unregisterScreenReceiver();
    }

    public static void stopGifAnimation(FolderFirstGuideDialog owner) {
        owner.stopGifAnimation();
    }

    public static VButton getPositiveButton(FolderFirstGuideDialog owner) {
        return owner.positiveButton;
    }

    /**
     * Both setters return the button they stored.
     */
    public static VButton setPositiveButton(FolderFirstGuideDialog owner, VButton button) {
        return owner.positiveButton = button;
    }

    public static VDialog getDialog(FolderFirstGuideDialog owner) {
        return owner.dialog;
    }

    public static VButton setNegativeButton(FolderFirstGuideDialog owner, VButton button) {
        return owner.negativeButton = button;
    }

    public static void updateNegativeButtonFont(FolderFirstGuideDialog owner) {
        owner.updateNegativeButtonFont();
    }

    public static void updatePositiveButtonStyle(FolderFirstGuideDialog owner) {
        owner.applyPositiveButtonStyle();
    }

    public static Context getContext2(FolderFirstGuideDialog owner) {
        return owner.context;
    }

    public static GuideCallback getCallback(FolderFirstGuideDialog owner) {
        return owner.callback;
    }
}
