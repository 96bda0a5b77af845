/*
 * Runs the full-screen panel for editing a folder: it shows the folder's items in a paged view
 * under a title field, slides in and out with animations, and writes a changed title back to the
 * folder icon and the model. onFinishInflate binds the child views and creates a presenter if none
 * was set. showFolder binds the items and title, then starts the enter slide, whose listener keeps
 * the paged view hidden until the slide ends and then fades it in. dismiss plays the exit
 * slide-and-fade and notifies the presenter. The animating flag, shared by both animation
 * listeners, makes the finish button ignore clicks while either animation runs.
 */
package com.evmerel.launcher2.ui.folder.folderedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.launcher.accessibility.TalkBackManager;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.animation.AnimationTimer;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.contract.FolderEditContract;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.indicator.AnimIndicator;
import com.evmerel.launcher2.ui.folderlayout.FolderLayoutManager;
import com.evmerel.launcher2.ui.folderlayout.FolderLayoutParams;
import com.evmerel.launcher2.ui.presenter.FolderEditPresenter;
import com.evmerel.launcher2.ui.presenter.FolderEditPresenterImpl;
import com.evmerel.launcher2.util.CommonUtils;
import com.evmerel.launcher2.util.graphics.PathUtils;
import input.InputMethodHelper;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderEditWindow extends LinearLayout implements FolderEditContract.View {
    protected FolderEditPagedView folderPagedView = null;
    protected AnimIndicator pageIndicator = null;
    private EditText titleEditText;
    private ImageView clearButton;
    private TextView finishButton;
    private RelativeLayout headerLayout;
    /**
     * Scratch buffers reused by getViewBounds on every touch event, so dispatchTouchEvent
     * allocates nothing for the hit test.
     */
    private int[] tmpLocation = new int[2];
    private Rect touchBounds = new Rect();
    /**
     * Built once from the R.array.points resource on the first animated show and reused by every
     * later enter animation.
     */
    private PathInterpolator interpolator = null;
    private FolderEditContract.Presenter presenter;
    /**
     * Set when the enter or exit animation starts. Cleared when the exit ends, or when the fade
     * that follows the enter slide ends.
     */
    private boolean animating = false;
    private Context context;
    /**
     * Two-stage enter: the whole window slides in with its paged content hidden, then the paged
     * view fades in on its own.
     */
    private Animation.AnimationListener enterAnimationListener = new Animation
            .AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // A hardware layer is kept only for the duration of the slide and released in
            // onAnimationEnd.
            FolderEditWindow.this.setLayerType(LAYER_TYPE_HARDWARE, null);
            // Only the header is seen sliding up; the items and indicator appear later through the
            // fade started in onAnimationEnd.
            folderPagedView.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Second stage: a 300 ms fade of the paged view from transparent to opaque. The
            // indicator stays hidden until the fade ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(300L);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    folderPagedView.setLayerType(LAYER_TYPE_HARDWARE, null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    folderPagedView.setLayerType(LAYER_TYPE_NONE, null);
                    // Clearing the flag here, not at the end of the slide, keeps the finish button
                    // blocked through both stages. The timer stopped here is the one started in
                    // showFolder.
                    animating = false;
                    AnimationTimer.getInstance().stop();
                }
            });
            folderPagedView.setVisibility(View.VISIBLE);
            folderPagedView.startAnimation(alphaAnimation);
            // The window's layer is dropped as soon as the slide is done, while the paged view
            // holds its own layer during the fade.
            FolderEditWindow.this.setLayerType(LAYER_TYPE_NONE, null);
        }
    };
    private Animation.AnimationListener exitAnimationListener = new Animation
            .AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            FolderEditWindow.this.setLayerType(LAYER_TYPE_HARDWARE, null);
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Re-enables the title field that dismiss disabled when the exit began, so the next
            // showFolder gets an editable field.
            titleEditText.setEnabled(true);
            // The window stays visible while it slides out and is hidden only once the exit
            // animation ends.
            FolderEditWindow.this.setVisibility(View.GONE);
            FolderEditWindow.this.setLayerType(LAYER_TYPE_NONE, null);
            animating = false;
        }
    };

    public FolderEditWindow(Context context) {
        super(context);
    }

    /**
     * Keeps the context for the string lookups in onFinishInflate and showFolder.
     */
    public FolderEditWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FolderEditWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public FolderEditWindow(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Fills outRect with v's rectangle in this window's coordinates, using v's unscaled width and
     * height from the mapped top-left corner.
     */
    private void getViewBounds(View v, Rect outRect) {
        tmpLocation[0] = tmpLocation[1] = 0;
        getLocationInWindow(v, tmpLocation);
        outRect.set(tmpLocation[0], tmpLocation[1], tmpLocation[0] + v.getWidth(),
                tmpLocation[1] + v.getHeight());
    }

    /**
     * Maps pos through v's transform matrix and adds v's left/top offset. It then walks up the
     * parents: at each it subtracts that parent's scroll, applies its matrix and adds its offset,
     * stopping at this window or at a parent that is not a View. For example, with identity
     * matrices and no scroll, v at (20,10) inside a parent at (5,40) gives (25,50).
     */
    private void getLocationInWindow(View v, int[] pos) {
        final float[] position = new float[2];
        position[0] = pos[0];
        position[1] = pos[1];
        v.getMatrix().mapPoints(position);
        position[0] += v.getLeft();
        position[1] += v.getTop();
        ViewParent viewParent = v.getParent();
        while (viewParent instanceof View && viewParent != this) {
            final View view = (View) viewParent;
            position[0] -= view.getScrollX();
            position[1] -= view.getScrollY();
            view.getMatrix().mapPoints(position);
            position[0] += view.getLeft();
            position[1] += view.getTop();
            viewParent = view.getParent();
        }
        pos[0] = Math.round(position[0]);
        pos[1] = Math.round(position[1]);
    }

    /**
     * Clears focus, and when discard is true also empties a non-empty title. It then hides the
     * soft keyboard for this window's token whether or not the field exists.
     */
    private void hideInput(boolean discard) {
        if (titleEditText != null) {
            titleEditText.clearFocus();
            if (discard && !TextUtils.isEmpty(titleEditText.getText())) {
                titleEditText.getText().clear();
            }
        }
        InputMethodHelper.getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Each entry must read "x,y". For example "0.3,0.9" becomes PointF(0.3, 0.9). An entry without
     * a comma throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    public ArrayList<PointF> parsePoints(String[] parsePoints) {
        int count = parsePoints.length;
        ArrayList<PointF> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PointF point = new PointF();
            String[] p = parsePoints[i].split(",");
            point.set(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
            points.add(point);
        }
        return points;
    }

    /**
     * Uses the given drawable when the config allows drawable backgrounds. Otherwise it uses the
     * wallpaper bitmap, leaving the background unchanged if that bitmap is null.
     */
    public void applyBackground(Drawable background) {
        if (LauncherEnvironmentManager.getInstance().getConfig().isDrawableBackgroundEnabled()) {
            setBackground(background);
        } else {
            Bitmap wallpaperBitmap = LauncherWallpaperManager.getInstance().getWallpaperBitmap();
            if (wallpaperBitmap != null) {
                setBackground(new BitmapDrawable(getResources(), wallpaperBitmap));
            }
        }
    }

    /**
     * Leaves everything unchanged when the folder or its contents is null, when it holds one item
     * or none, when the trimmed text is empty, or when it equals the current title.
     */
    @Override
    public void updateFolderTitle(FolderInfo userFolderInfo) {
        if (userFolderInfo == null || userFolderInfo.getContents() == null || userFolderInfo
                .getContents().size() <= 1) {
            return;
        }
        String newTitle = "";
        if (titleEditText != null && titleEditText.getEditableText() != null &&
                titleEditText.getEditableText().toString() != null) {
            newTitle = titleEditText.getEditableText().toString().trim();
        }
        if (newTitle == null || newTitle.length() == 0) {
            return;
        }
        if (newTitle.equals(userFolderInfo.getTitle())) {
            return;
        }
        // For a folder whose container is -101 the icon's own label is blanked, while the folder's
        // title views below still receive the new text.
        if (userFolderInfo.getContainer() == -101) {
            userFolderInfo.getItemIcon().setTitle("");
        } else {
            userFolderInfo.getItemIcon().setTitle(newTitle);
        }
        ((FolderIcon) userFolderInfo.getItemIcon()).getFolder().getTitleTextView().setText
                (newTitle);
        ((FolderIcon) userFolderInfo.getItemIcon()).getFolder().getTitleEditText().setText
                (newTitle);
        // The title goes into the object returned by copy(), which is handed to
        // updateAttributeInModel instead of setting it on the folder's item data directly.
        ItemAttribute itemData = userFolderInfo.getItemData().copy();
        itemData.setTitle((CharSequence) newTitle);
        userFolderInfo.updateAttributeInModel(LauncherApplication.getInstance(), itemData);
    }

    /**
     * Binds the items first, then fills the title, then shows the window, and refreshes the layout
     * last on both the animated and plain paths.
     */
    public void showFolder(FolderInfo folderInfo, ArrayList<ItemInfo2>
            folderContent, boolean animate) {
        //create presenter
        FolderEditPresenter folderEditPresenter = new FolderEditPresenter(Launcher
                .getInstance(), folderPagedView);
        // The folder info goes to the window's own presenter, while the paged view gets the new
        // FolderEditPresenter built just above.
        presenter.setFolderInfo(folderInfo);
        folderPagedView.setPresenter(folderEditPresenter);
        folderPagedView.bindItems(folderContent, folderInfo);

        //set title
        titleEditText.requestFocus();
        titleEditText.setText(folderInfo.getTitle());
        // Puts the cursor after the last title character. Failures here are swallowed and logged
        // only when Logger.DEBUG is set, so a bad selection never stops the window from opening.
        // position stays 0 if getTitle() throws before it is assigned.
        int position = 0;
        try {
            position = folderInfo.getTitle().length();
            titleEditText.setSelection(position);
        } catch (IndexOutOfBoundsException e) {
            if (Logger.DEBUG) {
                Logger.error("FolderEditWindow", "IndexOutOfBoundsException: " +
                        "userFolderInfo.title.length()=" + position);
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.exception("FolderEditWindow", "Exception", e);
            }
        }

        if (animate) {
            // The timer started here is stopped in the fade listener inside
            // enterAnimationListener.
            AnimationTimer.getInstance().start(400);
            // Lifts this window above its siblings in the parent so the slide draws over the rest
            // of the launcher.
            this.bringToFront();
            this.setVisibility(View.VISIBLE);

            // Y moves from one full own-height below (1f relative to self) up to its resting place
            // over 350 ms, shaped by the path interpolator.
            TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation
                    .RELATIVE_TO_SELF, 0f);
            int duration = 350;
            translateAnim.setDuration(duration);
            if (interpolator == null) {
                Path path = PathUtils.createPath(getPoints());
                interpolator = new PathInterpolator(path);
            }
            translateAnim.setInterpolator(interpolator);
            translateAnim.setAnimationListener(enterAnimationListener);
            this.startAnimation(translateAnim);
        } else {
            this.setVisibility(View.VISIBLE);
        }
        // TalkBack announcement built by formatting the folder title into the string resource,
        // made on both animated and plain opens.
        String speechContext = String.format(context.getString
                (R.string.speech_enter_folder_edit_status), folderInfo.getTitle());
        TalkBackManager.getInstance().sendAnnouncement(speechContext);

        refreshLayout();
    }

    /**
     * The same colour pair is applied to both the title field and the finish button.
     */
    public void setTextColorByState(boolean isSettingDarkMode) {
        titleEditText.setTextColor( isSettingDarkMode ? getResources().getColor(
                R.color.folder_edit_item_title_color) :
                getResources().getColor(R.color.icon_title_color));
        finishButton.setTextColor( isSettingDarkMode ? getResources().getColor(
                R.color.folder_edit_item_title_color) :
                getResources().getColor(R.color.icon_title_color));
    }

    /**
     * The presenter is told of the dismissal right away, before an animated exit has finished.
     * Only the non-animated path hides the keyboard and empties the title.
     */
    @Override
    public void dismiss(boolean animate, boolean clearText) {
        if (animate) {
            titleEditText.setEnabled(false);
            AnimationSet set = new AnimationSet(true);
            set.setAnimationListener(exitAnimationListener);

            // Slides down by the window's own height while fading from opaque to transparent, both
            // over 300 ms in one set.
            TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation
                    .RELATIVE_TO_SELF, 1f);
            int duration = 300;
            translateAnim.setDuration(duration);
            translateAnim.setInterpolator(new DecelerateInterpolator());

            AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
            alphaAnim.setDuration(duration);

            set.addAnimation(translateAnim);
            set.addAnimation(alphaAnim);

            this.startAnimation(set);
        } else {
            this.setVisibility(View.GONE);
            hideInput(true);
        }
        ((FolderEditPresenterImpl) getPresenter()).onWindowDismissed();
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean containsItems(HashMap<ItemAttribute, ItemInfo2> folderIcons) {
        return folderPagedView.containsItems(folderIcons);
    }

    /**
     * Refreshes the shared FolderLayoutManager first, so the header sizes read next come from
     * up-to-date params.
     */
    public void refreshLayout() {
        FolderLayoutManager folderLayoutManager = FolderLayoutManager.getInstance();
        folderLayoutManager.refresh();
        FolderLayoutParams params = folderLayoutManager.getFolderLayoutParams();

        int topMargin = params.getHeaderTopMargin();
        int padding = params.getHeaderPadding();

        // Left padding is set first, then replaced by right-only padding in right-to-left layouts.
        headerLayout.setPadding(padding, 0, 0, 0);
        getResources();
        // In right-to-left layouts the padding goes on the other side
        if (CommonUtils.isLayoutRtl()) {
            headerLayout.setPadding(0, 0, padding, 0);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                headerLayout.getLayoutParams();
        // topMargin and width are changed on the existing params object, and setLayoutParams makes
        // the change take effect.
        layoutParams.topMargin = topMargin;
        layoutParams.width = params.getHeaderWidth();

        headerLayout.setLayoutParams(layoutParams);

        // The indicator and paged view are updated after the header so they lay out against the
        // new values.
        pageIndicator.refresh();
        folderPagedView.updateLayout();
    }

    public boolean removeItems(HashMap<ItemAttribute, ItemInfo2> folderIcons) {
        return folderPagedView.removeItems(folderIcons);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (titleEditText != null) {
            getViewBounds(titleEditText, touchBounds);
            if (!touchBounds.contains((int) ev.getX(), (int) ev.getY()) &&
                    titleEditText.hasFocus()) {
                hideInput(false);
            }
        }
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.warn("FolderEditWindow", "FolderEditWindow exception :" + e);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Parses the resource on every call, but showFolder calls it only while no interpolator has
     * been cached yet.
     */
    public ArrayList<PointF> getPoints() {
        return parsePoints(getResources().getStringArray(R.array.points));
    }

    @Override
    protected void onFinishInflate() {
        // The lookups below need the inflated children, so they run only after
        // super.onFinishInflate.
        super.onFinishInflate();

        headerLayout = (RelativeLayout) findViewById(R.id.folder_edit_header);

        titleEditText = (EditText) findViewById(R.id.folder_title_edit);
        clearButton = (ImageView) findViewById(R.id.folder_title_edit_clear);
        clearButton.setContentDescription(context.getString(R.string
                .speech_clear_context));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the title and reopens the keyboard on the field.
                titleEditText.setText(null);
                InputMethodHelper.getInputMethodManager().showSoftInput(titleEditText, 0);

            }
        });

        finishButton = (TextView) findViewById(R.id.folder_finish_edit_btn);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during either animation are dropped so finishEdit cannot run
                // mid-transition.
                if (animating) {
                    return;
                }
                ((FolderEditPresenterImpl) getPresenter()).finishEdit();
            }
        });

        pageIndicator = (AnimIndicator) findViewById(R.id.paged_folder_indicator);
        pageIndicator.setIndicatorType(1);

        folderPagedView = (FolderEditPagedView) findViewById(R.id.paged_folder);
        // The paged view drives the indicator it is given here; refreshLayout and the enter
        // listener depend on both being bound.
        folderPagedView.setIndicator(pageIndicator);
        // A presenter set before inflation finishes is kept; only when none exists is the default
        // FolderEditPresenterImpl created.
        if (presenter == null) {
            setPresenter(new FolderEditPresenterImpl(this));
        }
    }

    /** The paged view that shows the items. */
    public FolderEditPagedView getPagedView() {
        return folderPagedView;
    }

    @Override
    public void setPresenter(FolderEditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public FolderEditContract.Presenter getPresenter() {
        return this.presenter;
    }
}
