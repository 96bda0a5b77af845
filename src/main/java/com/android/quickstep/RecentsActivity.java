package com.android.quickstep;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.views.RecentsView;

/**
 * The recents overview as an activity of its own, for when another app is the default home and so
 * the launcher's own recents view is not on screen.
 */
public final class RecentsActivity extends BaseRecentsActivity {
    private static final String TAG = "RecentsActivity";

    private FrameLayout mRootView;
    private RecentsView<RecentsActivity> mRecentsView;

    @Override
    protected void initViews() {
        mRootView = new FrameLayout(this);
        mRecentsView = new RecentsView<>(this);
        // The overview panel id lets code that looks the panel up by that id find this view.
        mRecentsView.setId(com.android.launcher3.R.id.overview_panel);
        mRootView.addView(mRecentsView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mRootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so initViews has already built mRecentsView when the
        // tracker first hands this activity out.
        RecentsActivityTracker.onRecentsActivityCreate(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the tracker stops handing out the activity while
        // it is torn down.
        RecentsActivityTracker.onRecentsActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public <T extends View> T getOverviewPanel() {
        // Unchecked cast: the caller picks T, and a wrong type fails with ClassCastException at
        // the call site.
        return (T) mRecentsView;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void reapplyUi() {
        mRecentsView.requestLayout();
    }

    /**
     * Hides the status bar while recents is opened by a gesture over it.
     */
    public void hideStatusBar() {
        WindowInsetsController controller = getWindow().getInsetsController();
        // With no insets controller, the status bar is left as it is.
        if (controller != null) {
            LogUtils.i(TAG, "hideStatusBar");
            controller.hide(WindowInsets.Type.statusBars());
        }
    }
}
