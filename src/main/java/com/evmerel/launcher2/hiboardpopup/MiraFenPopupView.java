/*
 * Shows a message popup on the launcher that the user can either open in another app or dismiss.
 * showPopView parses a JSON string and stores it in mMsg. It then plays a grow-and-fade-in
 * animation, unless the launcher workspace is translated or isMirafenEnabled reports false.
 * hidePopView records a reason in mHideReason and plays a shrink-and-fade-out animation. The
 * listener attached in onFinishInflate sends the close button to reason 0 and any other click to a
 * broadcast plus reason 1. reshowPopView replays the stored mMsg only for reasons 2 and 5.
 */
package com.evmerel.launcher2.hiboardpopup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import bezier.BezierUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import log2.Logger;

import overlay.LauncherOverlayManager;

import app.launcher.config.NavBarManager;

import org.json.JSONObject;

public class MiraFenPopupView extends LinearLayout {
    public Context mContext;
    public TextView mMessageView;
    /**
     * Holds the show or hide set started most recently; each new start cancels a still-running one
     * before replacing it, and clearAnimation cancels it too.
     */
    public AnimationSet mAnimationSet;

    private static final String TAG = "MiraFenPopupLayout";

    //hideReason:0->close,1->click,5->in mirafen,6->mirafen disabled; 2 keeps the message, 2 and 5 allow reshowing
    public int mHideReason = 7;

    /**
     * Raw JSON of the current message, not the parsed content. showPopView sets it once the
     * content is non-empty, and hidePopView clears it for every reason except 2, so reshowPopView
     * can parse it again.
     */
    public String mMsg;
    public ImageView mCloseButton;
    /**
     * Pixel size read in onFinishInflate; showPopView adds either the nav-on or the nav-off offset
     * to it to get the bottom margin.
     */
    public int mBaseBottomMargin;
    public int mNavOnBottomMargin;
    public int mNavOffBottomMargin;

    /**
     * Only the inflation constructors exist, so the view is built from XML and its children are
     * looked up in onFinishInflate.
     */
    public MiraFenPopupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Shared by the root view and the close button, and told apart by view id: only the close
     * button's id dismisses, so a click on the root or any other view carrying this listener
     * counts as a request to open.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id != R.id.mirafen_popup_view_cancel) {
                Logger.d(TAG, "click to mirafen");
                // The broadcast goes out before hidePopView(1) because that call empties mMsg
                // while the popup is visible; an empty mMsg sends nothing but still hides.
                if (!TextUtils.isEmpty(mMsg)) {
                    Intent intent = new Intent();
                    intent.setAction("action_direct_move_to_mirafen");
                    intent.setPackage("com.vivo.mirafen");
                    intent.putExtra("msg_from_launcher", mMsg);
                    mContext.sendBroadcast(intent);
                }
                hidePopView(1);
                VCodeDataReport.getInstance(mContext).reportEventWithUser("018|003|01|097", true);
            } else {
                Logger.d(TAG, "popview closed");
                VCodeDataReport.getInstance(mContext).reportEventWithUser("018|004|01|097", false);
                hidePopView(0);
            }
        }
    };

    /**
     * Does nothing unless the view is VISIBLE, so a call while hidden leaves mHideReason and mMsg
     * untouched. This class sets VISIBLE only when the show animation ends, so a hide requested
     * during that animation is ignored.
     */
    public void hidePopView(int type) {
        if (getVisibility() == View.VISIBLE) {
            Logger.d(TAG, "hidePopView,reason:" + type);
            mHideReason = type;
            if (type != 2) {
                mMsg = "";
            }
            startAnimationOnHide();
        }
    }

    @Override
    public void clearAnimation() {
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
        }
    }

    public void reshowPopView() {
        // Reason 2 kept mMsg and reason 5 stored it without showing. Reason 6 also stored it but
        // is not replayed, and the other reasons cleared it.
        if (mHideReason == 2 || mHideReason == 5) {
            Logger.d(TAG, "reshow popview");
            showPopView(mMsg);
        }
    }

    public void showPopView(String popupInfo) {
        // Example: {"content":"Hi"} passes. A string that is not JSON is logged and dropped. An
        // object without content gives an empty string from optString and is dropped at the next
        // check. In each rejected case mMsg and the text stay as they were.
        if (TextUtils.isEmpty(popupInfo)) {
            Logger.i2(TAG, "invalid msg");
            return;
        }

        String content;
        try {
            JSONObject mainObj = new JSONObject(popupInfo);
            content = mainObj.optString("content");
            mainObj.optString("startTime");
            mainObj.optString("endTime");
        } catch (Exception e) {
            Logger.e(TAG, "parse msg:" + popupInfo, e);
            return;
        }

        if (TextUtils.isEmpty(content)) {
            Logger.i2(TAG, "invalid content");
            return;
        }

        // mMsg and the text are updated before the launcher checks, so a popup withheld as reason
        // 5 can later be reshown with this message.
        mMsg = popupInfo;
        mMessageView.setText(content);
        // With no launcher instance both checks are skipped and the popup may show.
        if (Launcher.getInstance() != null) {
            // While the launcher is on the mirafen screen the popup stays hidden and is recorded
            // as reason 5, which reshowPopView honours.
            if (Launcher.getInstance().isWorkspaceTranslated()) {
                mHideReason = 5;
                Logger.i2(TAG, "in mirafen,reason:" + mHideReason);
                return;
            } else if (!LauncherOverlayManager.getInstance().isMirafenEnabled()) {
                mHideReason = 6;
                Logger.i2(TAG, "mirafen disabeld,reason:" + mHideReason);
                return;
            }
        }
        // If the popup is already visible, the text set above changes in place and the animation
        // is not replayed.
        if (getVisibility() != VISIBLE) {
            Logger.d(TAG, "show popview,nav on:" + NavBarManager.getInstance().isNavKeyOn());
            VCodeDataReport.getInstance(mContext).reportEventWithUser("018|003|02|097", false);
            // Requires a FrameLayout parent, otherwise the cast throws. Example: with a base of
            // 100 px and a nav-on offset of 400 px, the bottom margin becomes 500 px.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            if (NavBarManager.getInstance().isNavKeyOn()) {
                params.bottomMargin = mBaseBottomMargin + mNavOnBottomMargin;
            } else {
                params.bottomMargin = mBaseBottomMargin + mNavOffBottomMargin;
            }
            setLayoutParams(params);
            // Raises the popup above its siblings in the parent's drawing order before it animates
            // in.
            bringToFront();
            startAnimationOnShow();
        }
    }

    public final void startAnimationOnHide() {
        Logger.d(TAG, "startAnimationOnHide");
        if (mAnimationSet != null && mAnimationSet.hasStarted()) {
            mAnimationSet.cancel();
        }
        // true makes both children share one default interpolator. Over 150 ms the view shrinks to
        // half size and fades out, pivoting on its left edge at mid height.
        mAnimationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        Animation scaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimationSet.addAnimation(scaleAnimation);
        mAnimationSet.addAnimation(alphaAnimation);
        mAnimationSet.setDuration(150);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.d(TAG, "onAnimationEnd,hide");
                // The view becomes GONE only after the fade completes; that is what lets the
                // visibility check in showPopView animate it in again.
                setAnimation(null);
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(mAnimationSet);
    }

    public final void startAnimationOnShow() {
        Logger.d(TAG, "startAnimationOnShow");
        if (mAnimationSet != null && mAnimationSet.hasStarted()) {
            mAnimationSet.cancel();
        }
        // false lets the scale child keep its own curve while the alpha child uses the default.
        // Over 400 ms the view grows from a tenth of full size, around the same left-edge,
        // mid-height pivot as the hide animation.
        mAnimationSet = new AnimationSet(false);
        // BezierUtils builds a curve from these two control points, and the curve becomes the path
        // of the scale interpolator.
        Path path = BezierUtils.bezierGetPath(new PointF(0.3f, 0.977f),
                new PointF(0.32f, 1f));
        PathInterpolator interpolator = new PathInterpolator(path);
        Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        Animation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(interpolator);
        mAnimationSet.addAnimation(scaleAnimation);
        mAnimationSet.addAnimation(alphaAnimation);
        mAnimationSet.setDuration(400);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.d(TAG, "onAnimationEnd,show");
                setAnimation(null);
                // Marks the popup VISIBLE, which hidePopView requires before it will act.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(mAnimationSet);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // getDimensionPixelSize rounds the base margin, while getDimensionPixelOffset truncates
        // the two offsets.
        mBaseBottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dp_34);
        mNavOnBottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_145);
        mNavOffBottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_16);
        mMessageView = (TextView)findViewById(R.id.mirafen_popup_view_message);
        mCloseButton = (ImageView)findViewById(R.id.mirafen_popup_view_cancel);
        // The whole popup and the close button get the same listener, which tells them apart by
        // view id.
        setOnClickListener(mClickListener);
        mCloseButton.setOnClickListener(mClickListener);
    }

    public MiraFenPopupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

}
