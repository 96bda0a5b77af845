/*
 * Builds the pop-up panel of shortcut rows for a long-pressed launcher item: the view is a
 * LinearLayout that inflates one row per entry, appends it to itself and puts divider views
 * between groups. Callers first turn an item into lists of LocalShortcutInfo entries with
 * buildLocalShortcuts or buildItemMenuItems, then pass those lists to addShortcutViews or
 * addMenuItems, and pass app shortcuts and widget menu entries to updateShortcuts. The fields
 * localShortcutLayout and deepShortcutLayout record the first row of each kind; later calls read
 * them to decide whether a divider is needed and whether the panel has anything to show. Taps on
 * rows and on the colour grid are forwarded to the OnShortcutListener given through setLisener.
 * Colours come from the wallpaper colour wheel when isValidColors accepts it and from resources
 * otherwise, and sizes follow the scale index and font scale reported by IconTitleManager.
 */
package com.evmerel.launcher2.shortcuts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.nightmode.NightModeHelper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LocalShortcutInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;

import app.clone.CloneAppManager;
import app.launcher.CmpIconManager;
import app.launcher.accessibility.TalkBackManager;
import app.indicator.PageIndicatorAdapter;
import app.suggest.util.OblaLinUtils;
import app.util3.AppWidgetUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.theme.ThemeUtils;
import app.wallpaper.WallpaperColorAbsorbManager;
import dispatch.ReportParam;
import drawerview.DrawerViewUtils;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Custom long-press shortcuts
 *
 */
public class CustomDeepShortcutView extends LinearLayout {
    /**
     * Easing curve shared by the press and release alpha animations of vertical rows. Being
     * static, every row's touch listener reuses this one instance.
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    /**
     * Upper bound checked at the end of buildLocalShortcuts: when more entries than this are
     * built, the first entry of local type 1 is removed. Example: four entries, one of them type
     * 1, leave three.
     */
    public static int maxShortcutCount = 3;

    public static int spareIntA = 15;

    public static int spareIntB = 12;
    public static int spareIntC = 10;

    /**
     * Three corner radii in pixels, filled in updateLayoutParams from resources.
     * setPopBackgroundCorner picks one of them by index and clamps larger indices to the last
     * slot.
     */
    public float[] popBackgroundCorners = new float[3];

    /**
     * Base spacing in pixels chosen from the scale index in updateLayoutParams. addShortcutViews
     * replaces it with the edit value when layout id 3 is used below scale index 5.
     */
    public int baseDimension;

    /**
     * Receiver for row taps and colour-grid selections. Every click handler in this class checks
     * it for null first, so with no listener set, taps change nothing.
     */
    public OnShortcutListener listener;
    /**
     * First row built from a local entry list or the folder group; null means no local row exists
     * yet. buildLocalShortcuts resets it, and so does buildItemMenuItems when it adds entry 3.
     * addMenuItems and updateShortcuts read it to decide whether a divider goes before new rows.
     */
    public LinearLayout localShortcutLayout;
    /**
     * First row added by updateShortcuts. Together with localShortcutLayout it decides at the end
     * of updateShortcuts whether the panel is hidden.
     */
    public LinearLayout deepShortcutLayout;
    /**
     * Two strings read once from application resources when the view is built. isExcludedTitle
     * treats a shortcut title as excluded when it contains both of them.
     */
    public final String[] excludedTitles = new String[]{
            LauncherApplication.getInstance().getResources().getString(R.string.battery_saver),
            LauncherApplication.getInstance().getResources().getString(R.string.battery_saver_provider)
    };

    /**
     * Second pair of strings, checked the same way: a title containing both is excluded.
     */
    public final String[] excludedLabels = new String[]{
            LauncherApplication.getInstance().getResources().getString(R.string.battery_saver_title),
            LauncherApplication.getInstance().getResources().getString(R.string.battery_saver_provider_title),
    };

    /**
     * Records whether buildItemMenuItems added entry 3 on its last call. For item type 10 that
     * method returns before touching this flag, so the earlier value stays.
     */
    public boolean specialItemAdded = false;

    /**
     * Inflation constructor. Sizes and colours are applied later, in onFinishInflate.
     */
    public CustomDeepShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDeepShortcutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sends the fixed "more shortcuts" announcement only while TalkBack is enabled; when it is
     * off, nothing happens.
     */
    public void announceIfEnabled() {
        if (TalkBackManager.getInstance().isEnabled()) {
            TalkBackManager.getInstance().sendAnnouncement(
                    getContext().getString(R.string.talkback_more_shortcuts));
        }
    }

    /**
     * Callback contract. Deep shortcut rows report through onShortcutClick, local and widget menu
     * rows through onMenuItemClick with their local type, and the colour grid through
     * onPageSelected with the previous and new grid positions.
     */
    public interface OnShortcutListener {
        void onShortcutClick(ShortcutItemInfo info);

        void onMenuItemClick(int eventId, LocalShortcutInfo info);

        void onPageSelected(int oldPage, int newPage);
    }

    /**
     * Replaces any earlier listener. Passing null leaves the rows in place, but their taps do
     * nothing.
     */
    public void setLisener(OnShortcutListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the shortcut panel: it is hidden and taken out of the popup that holds it.
     */
    public void dismiss() {
        // The panel is hidden first, so it is not shown even when the parent is not a ViewGroup
        // and the view therefore stays attached.
        setVisibility(View.GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Decides which branch grants the removal entry (type 2) in buildLocalShortcuts, and gates the
     * filter in shouldAddShortcut. Pinned items always qualify. In container remove mode, items in
     * container -100, -101 or any non-negative container qualify. Outside that mode, uninstallable
     * items qualify. Example: in remove mode, an unpinned item in container 5 returns true.
     */
    public static boolean isInSupportedContainer(ItemInfo2 itemInfo) {
        return itemInfo.isPinnedItem()
                || (LauncherEnvironmentManager.getInstance().isContainerRemoveMode()
                && (itemInfo.getContainer() == -100L
                || itemInfo.getContainer() == -101L || itemInfo.getContainer() >= 0L))
                || (!LauncherEnvironmentManager.getInstance().isContainerRemoveMode() && itemInfo.isUninstallable());
    }

    /**
     * Applies one of the stored radii as a rounded outline. With three radii, fillet level 5 is
     * clamped to index 2. If the array is empty, the method logs and leaves the current outline
     * unchanged.
     */
    private void setPopBackgroundCorner(int scaleIndex) {
        final float[] popBackgroundCorners = this.popBackgroundCorners;
        if (popBackgroundCorners.length == 0) {
            Logger.debug("CustomDeepShortcutView", "mPopBackgroundCorners is empty");
            return;
        }
        int cornerIndex = scaleIndex;
        if (scaleIndex > popBackgroundCorners.length - 1) {
            cornerIndex = popBackgroundCorners.length - 1;
        }
        // The radius is copied into a local so the provider keeps this value. Later edits to the
        // array only take effect when this method runs again.
        final float radius = popBackgroundCorners[cornerIndex];
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline would only shape the shadow; with it, the background and
        // child rows are cut to the rounded corners too.
        setClipToOutline(true);
    }

    /**
     * Styles one inflated row and appends it to this panel. With verticalLayout the row becomes an
     * icon-above-title tile with weight-shared width and a press animation. Otherwise it becomes a
     * full-width list row with side padding and the pressed-state background. shortcutId is the
     * entry's local type, or -1 for deep and widget rows; singleShortcutLayoutId picks tile
     * margins; isLocalShortcut picks the list-row height.
     */
    public final void configureShortcutView(
            final LinearLayout shortcutLayout,
            final int shortcutId,
            Drawable iconDrawable,
            boolean verticalLayout,
            int singleShortcutLayoutId,
            boolean isLocalShortcut) {
        ImageView iconView1 = shortcutLayout.findViewById(R.id.icon_image);
        ImageView iconView2 = shortcutLayout.findViewById(R.id.icon_image_2);
        TextView textView = shortcutLayout.findViewById(R.id.item_text);
        ImageView imageView;
        // The layout holds two image slots. Exactly one is made visible and the other is set to
        // GONE, so it takes no space.
        if (verticalLayout) {
            iconView1.setVisibility(View.VISIBLE);
            iconView2.setVisibility(View.GONE);
            imageView = iconView1;
        } else {
            iconView1.setVisibility(View.GONE);
            iconView2.setVisibility(View.VISIBLE);
            imageView = iconView2;
        }
        // Titles are kept to one line and cut with an ellipsis at the end, so long labels cannot
        // change the row height.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // Entry type 3 always gets the settings text colour, whatever the night mode. Other rows
        // get the night colour only when feature flag M and night mode are both on; otherwise they
        // get the default colour.
        int color = R.color.pop_view_text_color;
        if (shortcutId == 3) {
            color = R.color.settings_shortcut_text_color;
        } else if (LauncherUtilities.isFeatureFlagM() && NightModeHelper.isNightMode()) {
            color = R.color.night_mode_pop_view_text_color;
        }
        textView.setTextColor(ContextCompat.getColor(getContext(), color));
        updateTextSize(textView, verticalLayout);
        textView.setIncludeFontPadding(false);

        // Icon size follows the font scale. computeIconSize caps the scale at 1.25 for tiles only.
        int iconSize = computeIconSize(verticalLayout);

        // A null drawable leaves whatever image the inflated layout already holds in the chosen
        // slot.
        if (iconDrawable != null) {
            imageView.setImageDrawable(iconDrawable);
        }

        LayoutParams layoutParams;
        LinearLayout.LayoutParams textLayoutParams =
                (LinearLayout.LayoutParams) textView.getLayoutParams();
        LinearLayout.LayoutParams iconLayoutParams =
                (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Icon width and height are set to the same value, so the icon stays square at every font
        // scale.
        iconLayoutParams.width = iconSize;
        iconLayoutParams.height = iconSize;
        imageView.setLayoutParams(iconLayoutParams);
        // Tiles get zero width and weight 1, so every tile in the panel shares the width equally.
        // Layout id 2 uses its own side margin; every other id uses the spare margin.
        if (verticalLayout) {
            if (singleShortcutLayoutId == 2) {
                layoutParams = new LayoutParams(0, getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.pop_view_item_layout_height));
                layoutParams.weight = 1.0f;
                layoutParams.rightMargin = layoutParams.leftMargin = getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.pop_view_item_margin_layout_2_space);
            } else {
                layoutParams = new LayoutParams(0, getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.pop_view_item_layout_height));
                layoutParams.weight = 1.0f;
                layoutParams.rightMargin = layoutParams.leftMargin = getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.pop_view_item_margin_layout_spare);
            }
            textLayoutParams.width = LayoutParams.MATCH_PARENT;
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            // Only alpha is animated. On down, the row fades from 1 to 0.3 over 200 ms. On up or
            // cancel, it fades back to 1 over 250 ms, starting from the value returned by
            // getAlpha, which here belongs to the panel rather than the row.
            shortcutLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DrawerViewUtils.with(view)
                                .setDuration(200L)
                                .setInterpolator(interpolator)
                                .animateProperty(View.ALPHA, 1.0f, 0.3f, null).start();

                        Logger.debug("CustomDeepShortcutView", "baseVAnimation  action down start");
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        DrawerViewUtils.with(view)
                                .setDuration(250L)
                                .setInterpolator(interpolator)
                                .animateProperty(View.ALPHA, getAlpha(), 1.0f, null).start();

                        Logger.debug("CustomDeepShortcutView", "baseVAnimation action up start");
                    }
                    // Returning false leaves the event unconsumed, so the row's click listener
                    // still receives the tap after the animation starts.
                    return false;
                }
            });
        } else {
            // List rows get left and right padding only; the height comes from the layout params
            // chosen just below.
            shortcutLayout.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.pop_view_single_layout_padding_left),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.pop_view_single_layout_padding_right),
                    0);
            // Local rows and other rows use different fixed heights, selected by isLocalShortcut.
            if (isLocalShortcut) {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.pop_view_item_layout_height_listed));
            } else {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.pop_view_item_layout_height_listed_ext));
            }
            // Each list row gets its own state-list background from createPopBackground, so it
            // shows the selected colour while pressed.
            shortcutLayout.setBackground(createPopBackground());
            // Zero width plus weight 1 lets the title fill whatever width the icon leaves in the
            // horizontal row.
            textLayoutParams.width = 0;
            textLayoutParams.weight = 1.0f;
            textView.setGravity(Gravity.START);
        }
        textView.setLayoutParams(textLayoutParams);
        // Rows are appended in call order, so the order of the entry lists decides the order in
        // the panel.
        addView(shortcutLayout, layoutParams);
    }

    /**
     * The divider colour depends on night mode. With feature flag M in night mode, it is wheel
     * entry 7 at alpha 128. Otherwise it is wheel entry 12. Each falls back to its own resource
     * colour when the wheel fails isValidColors.
     */
    public void addDividerView() {
        View divider = new View(getContext());
        int[] colorArray = WallpaperColorAbsorbManager.getSystemColorWheel();
        boolean useAbsorb = LauncherUtilities.isFeatureFlagM() && NightModeHelper.isNightMode();
        int secondaryBg = isValidColors(colorArray)
                ? colorArray[12]
                : ContextCompat.getColor(getContext(), R.color.pop_view_bg_second);
        int absorbColor = isValidColors(colorArray)
                ? ColorUtils.setAlphaComponent(colorArray[7], 128)
                : ContextCompat.getColor(getContext(), R.color.pop_view_selected_bg);
        int nightMode = useAbsorb
                ? absorbColor : secondaryBg;

        divider.setBackgroundColor(nightMode);
        // The divider is a full-width line with a fixed height. It has equal top and bottom
        // margins and different left and right margins.
        LinearLayout.LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelOffset(R.dimen.pop_view_divider_layout_height));
        dividerLayoutParams.topMargin = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.pop_view_divider_margin_vertical);
        dividerLayoutParams.bottomMargin = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.pop_view_divider_margin_vertical);
        dividerLayoutParams.leftMargin = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.pop_view_divider_margin_horizontal);
        dividerLayoutParams.rightMargin = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.pop_view_divider_margin_horizontal_spare);
        addView(divider, dividerLayoutParams);
    }

    /**
     * A wheel is usable only when it is non-null, has more than 12 entries (so indices 7 and 12
     * can be read) and has a non-zero first entry. Example: 13 entries with a non-zero first value
     * give true; 12 entries give false.
     */
    public final boolean isValidColors(int[] colorArray) {
        return colorArray != null && colorArray.length > 12 && colorArray[0] != 0;
    }

    /**
     * Chooses the pressed colour the same way addDividerView does: wheel entry 7 at alpha 128 in
     * flag-M night mode, entry 12 otherwise. Both fallbacks here use the pop_view_bg resource.
     */
    public final StateListDrawable createPopBackground() {
        int[] colorArray = WallpaperColorAbsorbManager.getSystemColorWheel();
        boolean useAbsorb = LauncherUtilities.isFeatureFlagM() && NightModeHelper.isNightMode();
        int secondaryBg = isValidColors(colorArray)
                ? colorArray[12]
                : ContextCompat.getColor(getContext(), R.color.pop_view_bg);
        int absorbColor = isValidColors(colorArray)
                ? ColorUtils.setAlphaComponent(colorArray[7], 128)
                : ContextCompat.getColor(getContext(), R.color.pop_view_bg);
        int selectedColor = useAbsorb
                ? absorbColor : secondaryBg;

        GradientDrawable popStartDrawable = new GradientDrawable();
        popStartDrawable.setColor(getContext().getColor(R.color.transparent));
        int id = getContext().getResources().getDimensionPixelSize(R.dimen.pop_view_start_drawable_id);
        // The first layer is given the match-parent constant as width and a resource dimension as
        // height for its intrinsic size.
        GradientDrawable popDrawableAll = new GradientDrawable();
        popDrawableAll.setSize(LayoutParams.MATCH_PARENT, id);
        popStartDrawable.setColor(getContext().getColor(R.color.transparent));

        GradientDrawable popSelected = new GradientDrawable();
        popSelected.setColor(selectedColor);

        GradientDrawable popSucDrawable = new GradientDrawable();
        popStartDrawable.setColor(getContext().getColor(R.color.transparent));

        // Three-layer drawable whose middle layer holds the selected colour; that layer has zero
        // insets, so it covers the full bounds.
        Drawable[] allDrawable = {popDrawableAll, popSelected, popSucDrawable};
        LayerDrawable multiLayer = new LayerDrawable(allDrawable);
        multiLayer.setLayerInset(1, 0, 0, 0, 0);
        StateListDrawable buttonDrawable = new StateListDrawable();

        // Negative attribute ids mean the state must be absent. States that are neither focused
        // nor pressed, selected or not, show the transparent drawable; any pressed state shows the
        // layered drawable.
        buttonDrawable.addState(new int[]{-android.R.attr.state_focused,
                -android.R.attr.state_selected, -android.R.attr.state_pressed}, popStartDrawable);
        buttonDrawable.addState(new int[]{-android.R.attr.state_focused,
                android.R.attr.state_selected, -android.R.attr.state_pressed}, popStartDrawable);
        buttonDrawable.addState(new int[]{android.R.attr.state_selected,
                android.R.attr.state_pressed}, multiLayer);
        buttonDrawable.addState(new int[]{android.R.attr.state_pressed}, multiLayer);

        return buttonDrawable;
    }

    /**
     * Draws the entry of local type 13 as a vertical group. The group holds a list-style title
     * row, a label from R.string.all_application when the theme version is not known, and a
     * four-column colour grid backed by PageIndicatorAdapter, seeded with the item's folder colour
     * index. The click handler casts itemInfo to FolderInfo, so the item must be of that type.
     */
    public final void drawFolderShortcutView(LocalShortcutInfo shortcutMenuItem, ItemInfo2 itemInfo,
                                        boolean isLocalShortcut, Map<String, Integer> buldThemeMap) {
        boolean isBuldTheme = ThemeUtils.isKnownThemeVersion();
        Logger.debug("CustomDeepShortcutView", "drawFolderShortcutView isBuldTheme =" + isBuldTheme);
        final LayoutParams folderLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout folderContainer = new LinearLayout(getContext());
        folderContainer.setOrientation(LinearLayout.VERTICAL);
        // The group container is added to the panel before its children, so it sits right after
        // the divider that addShortcutViews adds ahead of it.
        addView(folderContainer, folderLayoutParams);

        // A single state-list drawable is built here and set as the background of both the title
        // row and the label below it.
        StateListDrawable buttonDrawable = createPopBackground();
        LinearLayout shortcutLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.shortcut_layout_custom, null, false);
        TextView textView = shortcutLayout.findViewById(R.id.item_text);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setClickable(true);
        shortcutLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The title comes from the entry's string resource id, which getTitleId must supply.
        textView.setText(shortcutMenuItem.getTitleId());

        int color = R.color.pop_view_text_color;
        if (LauncherUtilities.isFeatureFlagM() && NightModeHelper.isNightMode()) {
            color = R.color.night_mode_pop_view_text_color;
        }
        textView.setTextColor(ContextCompat.getColor(getContext(), color));
        shortcutLayout.setBackground(buttonDrawable);
        updateTextSize(textView, false);
        // The text view is hidden from accessibility, and the row carries the same title as its
        // content description, so TalkBack reads the title once, as one clickable item.
        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textView.setIncludeFontPadding(false);

        shortcutLayout.setContentDescription(getContext().getString(shortcutMenuItem.getTitleId()));
        shortcutLayout.setClickable(true);
        TalkBackManager.setSelectedDelegate(shortcutLayout, getResources().getString(R.string.selected), null, false);

        LayoutParams layoutParams;
        if (isLocalShortcut) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.pop_view_item_layout_height_listed));
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.pop_view_item_layout_height_listed_ext));
        }
        shortcutLayout.setPadding(
                getResources().getDimensionPixelSize(R.dimen.pop_view_single_layout_padding_left),
                0,
                getResources().getDimensionPixelSize(R.dimen.pop_view_single_layout_padding_right),
                0);
        folderContainer.addView(shortcutLayout, layoutParams);

        // The label is added only when ThemeUtils does not report a known theme version.
        if (!isBuldTheme) {
            TextView wholeTextView = new TextView(getContext());
            wholeTextView.setMaxLines(1);
            wholeTextView.setEllipsize(TextUtils.TruncateAt.END);
            wholeTextView.setGravity(Gravity.CENTER_VERTICAL);
            wholeTextView.setText(R.string.all_application);
            wholeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.all_application_titlecolor));
            wholeTextView.setBackground(buttonDrawable);
            // The label size comes from a dimension scaled by IconTitleManager, like the row text,
            // and is set in pixels, so no further sp scaling applies.
            int id = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.all_application_titlefont);
            wholeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IconTitleManager.getInstance().scaleFontSize(id));
            wholeTextView.setIncludeFontPadding(false);
            wholeTextView.setMinHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.button_min_height));

            LayoutParams wholeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            wholeLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pop_view_bottom_split_layout_margin_top);
            wholeLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.top_split_line_top_and_bottom_margin);
            wholeTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.pop_view_single_layout_padding_left),
                    0, getResources().getDimensionPixelSize(R.dimen.pop_view_single_layout_padding_right), 0);
            folderContainer.addView(wholeTextView, wholeLayoutParams);
        }

        if (shortcutMenuItem.getLocalType() == 13) {
            // The adapter starts from the folder colour index stored in the item's attribute.
            PageIndicatorAdapter adapter = new PageIndicatorAdapter(itemInfo.getAttribute().getFolderColorIndex());
            GridView gridView = new GridView(getContext());
            final int totalWidth = getResources().getDimensionPixelSize(R.dimen.grid_view_theme_size);
            // Four columns with STRETCH_SPACING and zero horizontal spacing spread leftover width
            // into the gaps between columns.
            gridView.setNumColumns(4);
            gridView.setColumnWidth(totalWidth);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setSelector(R.color.folder_color_grid_selector);
            gridView.setStretchMode(GridView.STRETCH_SPACING);
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(getContext().getResources().getDimensionPixelOffset(R.dimen.folder_color_panel_vertical_gap));
            gridView.setGravity(Gravity.CENTER);
            gridView.setBackground(null);
            gridView.setAlpha(1.0f);
            gridView.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.folder_theme_margin_left_right),
                    getContext().getResources().getDimensionPixelOffset(R.dimen.folder_theme_margin_top_bottom),
                    getContext().getResources().getDimensionPixelOffset(R.dimen.folder_theme_margin_left_right),
                    getContext().getResources().getDimensionPixelOffset(R.dimen.folder_theme_margin_top_bottom));
            LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            folderContainer.addView(gridView, gridLayoutParams);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The previous page is read before selectPage can change it, so the listener
                    // receives both the old and the new position. Nothing happens unless a
                    // listener is set and selectPage returns true.
                    int previousPage = adapter.getCurrentPage();
                    if (listener != null && adapter.selectPage(position)) {
                        listener.onPageSelected(previousPage, position);
                        // The grid position maps through itemIds to a colour resource. Its
                        // resolved ARGB value is reported in hex, e.g. 0xFF112233 becomes
                        // "#ff112233".
                        int colorIndex = PageIndicatorAdapter.itemIds[position];
                        // The report includes the screen index of the folder's screen, its title
                        // and the number of items it holds.
                        int pageNumber =
                                Launcher.getInstance().getWorkspace().getScreenIndex(itemInfo.getScreenId());
                        int itemNumber = ((FolderInfo) itemInfo).contents.getCount();
                        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportEvent("097|21|2|103", ReportParam.ofInt(
                                                "screen_no",
                                                pageNumber),
                                        ReportParam.ofString("folder_name",
                                                itemInfo.getTitle().toString()),
                                        ReportParam.ofInt("number", itemNumber),
                                        ReportParam.ofString("color", String.format("#%s",
                                                Integer.toHexString(ContextCompat.getColor(CustomDeepShortcutView.this.getContext(),
                                                        colorIndex)))));
                    }
                }
            });
            // The grid stays fully opaque and enabled only for a known theme version; otherwise it
            // is dimmed to 0.3 and ignores taps.
            gridView.setAlpha(isBuldTheme ? 1.0f : 0.3f);
            gridView.setEnabled(isBuldTheme);
        }
        // The folder's title row becomes the first local row only when no other local row was
        // recorded before it.
        if (localShortcutLayout == null) {
            localShortcutLayout = shortcutLayout;
        }
    }

    /**
     * Reads the font scale as scaleFontSize(1). Tiles cap it at 1.25, list rows do not, and the
     * product is truncated to int. Example: scale 1.4 with a 40 px base gives 50 px for a tile and
     * 56 px for a list row.
     */
    public final int computeIconSize(boolean verticalLayout) {
        float scaleFontSize = IconTitleManager.getInstance().scaleFontSize(1);
        float f = (verticalLayout && scaleFontSize > 1.25f) ? 1.25f : scaleFontSize;
        return (int) (f * getContext().getResources().getDimensionPixelOffset(verticalLayout
                ? R.dimen.pop_view_icon_layout_width
                : R.dimen.pop_view_icon_layout_width_listed));
    }

    /**
     * Update layout params based on icon title manager.
     */
    public void updateLayoutParams() {
        // Reads the three corner radii first, so the setPopBackgroundCorner call at the end finds
        // them filled in.
        Resources resources = LauncherApplication.getInstance().getResources();
        popBackgroundCorners[0] =
                resources.getDimensionPixelOffset(R.dimen.pop_view_background_conner_1);
        popBackgroundCorners[1] =
                resources.getDimensionPixelOffset(R.dimen.pop_view_background_conner_2);
        popBackgroundCorners[2] =
                resources.getDimensionPixelOffset(R.dimen.pop_view_background_conner_3);
        // The cast requires this panel to hold LinearLayout layout params when the method runs;
        // the width set below is written into them.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();

        // Scale indices 4, 5 and 6 each have their own width and base margin. Every other index
        // uses the default pair.
        int scaleIndex = IconTitleManager.getInstance().getScaleIndex();
        if (scaleIndex == 4) {
            baseDimension = resources.getDimensionPixelOffset(
                    R.dimen.pop_view_shortcuts_base_margin_extra_small);
            layoutParams.width = resources.getDimensionPixelSize(
                    R.dimen.pop_view_shortcuts_layout_width_extra_small);

        } else if (scaleIndex == 5) {
            baseDimension = resources.getDimensionPixelOffset(
                    R.dimen.pop_view_shortcuts_base_margin_huge);
            layoutParams.width = resources.getDimensionPixelSize(
                    R.dimen.pop_view_shortcuts_layout_width_huge);

        } else if (scaleIndex == 6) {
            baseDimension = resources.getDimensionPixelOffset(
                    R.dimen.pop_view_shortcuts_base_margin_extra_big);
            layoutParams.width = resources.getDimensionPixelSize(
                    R.dimen.pop_view_shortcuts_layout_width_extra_big);

        } else {
            baseDimension = resources.getDimensionPixelOffset(
                    R.dimen.pop_view_shortcuts_base_margin);
            layoutParams.width = resources.getDimensionPixelSize(
                    R.dimen.pop_view_shortcuts_layout_width);

        }
        setLayoutParams(layoutParams);

        int[] colorArray = WallpaperColorAbsorbManager.getSystemColorWheel();
        // The flag is true outside flag-M night mode, and then the fixed normal colour is used.
        // Only in night mode with flag M does wheel entry 6 apply, falling back to the
        // whole-normal resource colour.
        boolean useAbsorb = !(LauncherUtilities.isFeatureFlagM() && NightModeHelper.isNightMode());
        int defaultBg = isValidColors(colorArray)
                ? colorArray[6]
                : ContextCompat.getColor(getContext(), R.color.pop_view_bg_whole_normal);
        int nightMode = useAbsorb
                ? getContext().getColor(R.color.pop_view_bg_normal)
                : defaultBg;

        setBackgroundColor(nightMode);

        // The outline radius is picked by the wallpaper fillet level and clamped to the three
        // stored radii.
        setPopBackgroundCorner(WallpaperColorAbsorbManager.getFilletLevel());
    }

    /**
     * Blank or whitespace-only titles count as excluded. Any other title is excluded when it
     * contains the single excluded string, or both strings of either pair. Example: "   " gives
     * true. The title must be non-null; updateShortcuts checks this before calling.
     */
    public final boolean isExcludedTitle(CharSequence title) {
        String titleStr = title.toString().trim();
        if (TextUtils.isEmpty(titleStr)) {
            return true;
        }
        return titleStr.contains(
                LauncherApplication.getInstance().getString(R.string.excluded_shortcut_title))
                || (titleStr.contains(excludedTitles[0])
                && titleStr.contains(excludedTitles[1]))
                || (titleStr.contains(excludedLabels[0])
                && titleStr.contains(excludedLabels[1]));
    }

    /**
     * Drops exactly one kind of shortcut: the constant component with id
     * "copilot_remove_launcher", when the host item is non-null and passes isInSupportedContainer.
     * Every other shortcut, and every shortcut with a null host item, returns true.
     */
    public final boolean shouldAddShortcut(ShortcutItemInfo itemInfo, ItemInfo2 itemInfo2) {
        if (LauncherSpecialConstants.copilotEmptyLauncherActivity.equals(itemInfo.getComponent2())
                && "copilot_remove_launcher".equals(itemInfo.getShortcutId())
                && (itemInfo2 != null && isInSupportedContainer(itemInfo2))) {
            Logger.debug("CustomDeepShortcutView", "shortcutInfo getDeepShortcutId:"
                    + itemInfo.getShortcutId());
            return false;
        }
        return true;
    }

    /**
     * Tiles use one text size. List rows use a separate size for Chinese locales. Every size is
     * scaled by IconTitleManager and applied in pixels.
     */
    public final void updateTextSize(TextView textView, boolean verticalLayout) {
        int id;
        if (verticalLayout) {
            id = LauncherApplication.getInstance().getResources().getDimensionPixelSize(
                    R.dimen.shortcut_layout_text_size_horizontal);
        } else {
            if (LauncherUtilities.isChineseLocale(getContext())) {
                id = LauncherApplication.getInstance().getResources().getDimensionPixelSize(
                        R.dimen.shortcut_layout_text_size_vertical_local);
            } else {
                id = LauncherApplication.getInstance().getResources().getDimensionPixelSize(
                        R.dimen.shortcut_layout_text_size_vertical);
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                IconTitleManager.getInstance().scaleFontSize(id));
    }

    /**
     * Turns local entries into rows. Entries of type 13 become a divider plus the folder group;
     * every other entry becomes a row. After the loop, padding and panel size are set. Item panels
     * are sized by entry count: 0 hides the panel, 2 and 3 get side padding, other counts get top
     * and bottom padding, and the height follows isLocalShortcut. Non-item panels get top and
     * bottom padding, plus a top margin for any non-zero layout id.
     */
    public void addShortcutViews(List<LocalShortcutInfo> shortcutInfoList, ItemInfo2 itemInfo,
                          boolean isItem, int singleShortcutLayoutId, boolean isLocalShortcut,
                          Map<String, Integer> buldThemeMap) {
        int size = shortcutInfoList.size();
        for (int i = 0; i < size; i++) {
            final LocalShortcutInfo shortcut = shortcutInfoList.get(i);
            final int menuType = shortcut.getLocalType();
            if (menuType == 13) {
                addDividerView();
                drawFolderShortcutView(shortcut, itemInfo, isLocalShortcut, buldThemeMap);
                continue;
            }
            LinearLayout shortcutLayout = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.shortcut_layout_custom, null, false);
            // An item panel with more than one entry uses tiles. Example: three entries give
            // vertical rows, while a single entry gives a horizontal row. The same expression is
            // passed to configureShortcutView, so orientation and styling match.
            if (isItem && size != 1) {
                shortcutLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                shortcutLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            Drawable iconDrawable = null;
            // Entries of type 12 take their icon and title from the widget shortcut fields; all
            // other types use the entry drawable and its title resource id.
            if (menuType == 12) {
                iconDrawable = shortcut.getWidgetShortcutDrawable();
            } else {
                iconDrawable = shortcut.getDrawable();

            }
            TextView textView = shortcutLayout.findViewById(R.id.item_text);
            if (menuType == 12) {
                textView.setText(shortcut.getWidgetShortcutTitle());
                TalkBackManager.setSelectedDelegate(shortcutLayout,
                        getResources().getString(R.string.selected), null, false);
            } else {
                textView.setText(shortcut.getTitleId());
                TalkBackManager.setSelectedDelegate(shortcutLayout,
                        getResources().getString(R.string.selected), null, false);
            }
            // The text view is removed from accessibility, and the row's content description below
            // carries the same title.
            textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // This call sets the text the row finally shows, replacing the text set in the branch
            // above.
            textView.setText(
                    menuType == 12 ? shortcut.getWidgetShortcutTitle() : getContext().getString(shortcut.getTitleId()
                    ));
            shortcutLayout.setContentDescription(
                    menuType == 12 ? shortcut.getWidgetShortcutTitle() : getContext().getString(shortcut.getTitleId()
                    ));
            configureShortcutView(shortcutLayout, menuType, iconDrawable, isItem && size != 1,
                    singleShortcutLayoutId, isLocalShortcut);
            // The captured entry is final per loop pass, so each row reports its own type and
            // entry when tapped.
            shortcutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(shortcut.getLocalType(), shortcut);
                    }
                }
            });
            // Only the first row added records itself; later rows leave the field unchanged.
            if (localShortcutLayout == null) {
                localShortcutLayout = shortcutLayout;
            }
        }

        // Layout id 3 selects the edit width. Any non-zero id adds the top margin in the non-item
        // branch.
        boolean isEdit = singleShortcutLayoutId == 3;
        boolean isCloseInfo = singleShortcutLayoutId != 0;
        if (isItem) {
            // An empty item list hides the whole panel, and no padding is applied.
            if (size == 0) {
                setVisibility(View.GONE);
            } else if (size == 2) {
                setPadding(getResources().getDimensionPixelSize(R.dimen.pop_view_horizontal_padding_2),
                        0, getResources().getDimensionPixelSize(R.dimen.pop_view_horizontal_padding_2), 0);
            } else if (size == 3) {
                setPadding(getResources().getDimensionPixelSize(R.dimen.pop_view_item_margin_layout_spare),
                        0, getResources().getDimensionPixelSize(R.dimen.pop_view_item_margin_layout_spare), 0);
            } else {
                setPadding(0,
                        getResources().getDimensionPixelSize(R.dimen.pop_view_vertical_padding),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.pop_view_vertical_padding));
            }
            // The cast again requires LinearLayout layout params, as in updateLayoutParams.
            LinearLayout.LayoutParams editLinearLayoutParams =
                    (LinearLayout.LayoutParams) getLayoutParams();
            // The edit width replaces the scale-based width only below scale index 5, so larger
            // scales keep the width set in updateLayoutParams.
            if (isEdit && IconTitleManager.getInstance().getScaleIndex() < 5) {
                editLinearLayoutParams.width = getResources().getDimensionPixelSize(
                        R.dimen.pop_view_shortcuts_layout_width_edit);
                baseDimension = getResources().getDimensionPixelSize(
                        R.dimen.pop_view_shortcuts_base_margin_edit);
            }
            // The item panel height is fixed here, with a taller value for local shortcuts.
            if (isLocalShortcut) {
                editLinearLayoutParams.height = getResources().getDimensionPixelSize(
                        R.dimen.pop_layout_height_extended);
            } else {
                editLinearLayoutParams.height = getResources().getDimensionPixelSize(
                        R.dimen.pop_layout_height);
            }
            setLayoutParams(editLinearLayoutParams);
        } else {
            setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.pop_view_vertical_padding),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.pop_view_vertical_padding));
            LinearLayout.LayoutParams editLinearLayoutParams =
                    (LinearLayout.LayoutParams) getLayoutParams();
            // The top margin is set only when the layout id is non-zero; otherwise the existing
            // margin is left as it is.
            if (isCloseInfo) {
                editLinearLayoutParams.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.pop_view_shortcuts_top_margin);
            }
            if (isEdit && IconTitleManager.getInstance().getScaleIndex() < 5) {
                editLinearLayoutParams.width = getResources().getDimensionPixelSize(
                        R.dimen.pop_view_shortcuts_layout_width_edit);
                baseDimension = getResources().getDimensionPixelSize(
                        R.dimen.pop_view_shortcuts_base_margin_edit);
            }
            setLayoutParams(editLinearLayoutParams);
        }
    }

    /**
     * Sizes, background and outline are applied once, after the children are inflated. A later
     * change of scale or wallpaper colours takes effect only when updateLayoutParams runs again.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        updateLayoutParams();
    }

    /**
     * Does nothing for a null or empty list. A divider goes first only when a local row already
     * exists and the caller asks for one. The rows are then added in list style, as a non-item
     * panel.
     */
    public void addMenuItems(List<LocalShortcutInfo> menuItemList, ItemInfo2 itemInfo2,
                      int singleShortcutLayoutId, boolean isLocalShortcut,
                      Map<String, Integer> buldThemeMap, boolean isNeedDivider) {
        if (menuItemList != null && !menuItemList.isEmpty()) {
            if (localShortcutLayout != null && isNeedDivider) {
                addDividerView();
            }
            addShortcutViews(menuItemList, itemInfo2, false, singleShortcutLayoutId,
                    isLocalShortcut, buldThemeMap);
        }
    }

    /**
     * Builds the local entries in a fixed order: 14, 25, a badge entry (16, 15 or 6), 1, 7 or 8,
     * 10 or 11, 2, and finally 5, 18, 17, 20 and 13 for item type 10. localShortcutLayout is
     * cleared first, so a new panel starts with no local row recorded.
     */
    public List<LocalShortcutInfo> buildLocalShortcuts(ItemInfo2 itemInfo) {
        localShortcutLayout = null;
        List<LocalShortcutInfo> localShortcutInfoList = new LinkedList<>();
        HashMap<String, Boolean> hideInfoMap =
                LauncherEnvironmentManager.getInstance().getBadgeSettings(itemInfo);
        // Boolean.TRUE.equals treats a missing key or a null value as false, so an empty settings
        // map disables every badge entry.
        boolean isShowAllBadge =
                Boolean.TRUE.equals(hideInfoMap.get("isShowAllBadge"));
        boolean isShowBadge =
                Boolean.TRUE.equals(hideInfoMap.get("isShowBadge"));
        boolean isSupportBadeSwitch =
                Boolean.TRUE.equals(hideInfoMap.get("isSupportBadeSwitch"));

        Logger.debug("CustomDeepShortcutView",
                "updateLocalShortcuts"
                        + " :isShowBadge = " + isShowBadge
                        + " ,isSupportBadeSwitch = " + isSupportBadeSwitch
                        + " ,isShowAllBadge = " + isShowAllBadge
                        + " ,isSystemApp = " + (itemInfo.getAttribute() != null
                        && itemInfo.getAttribute().isSystemApp())
                        + " ,isLockDrag = "
                        + LauncherEnvironmentManager.getInstance().isLockDrag());

        boolean isSystemPackage = itemInfo.isSystemPackage();
        boolean isLockDragState =
                LauncherEnvironmentManager.getInstance().isLockDrag();
        boolean isInSupportedContainer = isInSupportedContainer(itemInfo);

        // Badge settings are read and logged before this check, but an item with no attribute
        // yields a fresh empty list and no entries.
        if (itemInfo.getAttribute() == null) {
            return new LinkedList<>();
        }
        ItemAttribute itemAttribute = itemInfo.getAttribute();
        // Entry 14 needs the atomic widget flag, a non-shortcut item, an item type other than 31,
        // and normal (not simple) mode.
        if (itemInfo.isShowAtomicWidget()
                && !itemInfo.isShortcutType()
                    && itemAttribute.getItemType() != 31
                && !LauncherEnvironmentManager.getInstance().isSimpleMode()) {
            LocalShortcutInfo menuItem = new LocalShortcutInfo(14);
            localShortcutInfoList.add(menuItem);
        }

        // 判断是否显示更多桌面组件
        if (itemInfo instanceof LauncherAppWidgetInfo && WidgetMenuModel.getInstance().getMirafenPopVersion() == 1) {
            // Entry 25 is added only for adaptable or special providers that are not already
            // widget components.
            boolean isWidgetComponent = AppWidgetUtils.isWidgetComponent(itemInfo);
            if ((((LauncherAppWidgetInfo) itemInfo).isAdaptable()
                    || AppWidgetUtils.isSpecialWidget(((LauncherAppWidgetInfo) itemInfo).getProviderInfo()))
                    && !isWidgetComponent) {
                Logger.debug("CustomDeepShortcutView", "more widget pop show");
                LocalShortcutInfo menuItem = new LocalShortcutInfo(25);
                localShortcutInfoList.add(menuItem);
            }
        }

        // When the badge switch is supported, non-folder icons get 16 while badges are hidden and
        // 15 while they are shown, and an AppInfo item gets sort order -10. Without switch
        // support, entry 6 needs a non-folder icon, a positive notification count and both badge
        // flags.
        if (isSupportBadeSwitch) {
            if (!(itemInfo.getItemIcon() instanceof FolderIcon) && !isShowBadge) {
                LocalShortcutInfo menuItem = new LocalShortcutInfo(16);
                localShortcutInfoList.add(menuItem);
            } else if (!(itemInfo.getItemIcon() instanceof FolderIcon) && isShowBadge) {
                LocalShortcutInfo menuItem = new LocalShortcutInfo(15);
                localShortcutInfoList.add(menuItem);
            }

            if (itemInfo instanceof AppInfo) {
                ((AppInfo) itemInfo).setSortOrder(-10);
            }
        } else if (!(itemInfo.getItemIcon() instanceof FolderIcon)
                && itemAttribute.getNotificationNum() > 0
                && isShowBadge && isShowAllBadge) {
            LocalShortcutInfo menuItem =
                    new LocalShortcutInfo(6);
            localShortcutInfoList.add(menuItem);
        }
        // Clone White List
        if (itemAttribute.getItemType() == 30
                && CloneAppManager.getInstance()
                .isPkgInWhiteList(itemInfo.getPackageName3())
                && !CloneAppManager.getInstance().isDualInstanceEnabled(itemInfo.getPackageName3(),
                getContext())
                && !HideAppsManager.getInstance().isHideApp(itemInfo.getPackageName3(),
                31, "inflateAndSetClickListener")) {
            // Entry 1 needs item type 30, a whitelisted package that does not have its dual
            // instance enabled yet and is not hidden. It is also the entry removed when the list
            // exceeds maxShortcutCount.
            localShortcutInfoList.add(new LocalShortcutInfo(1));
        }

        // Type 36 items are cast to ComponentGroupInfo; horizontal groups get entry 7 and others
        // get entry 8.
        if (itemAttribute.getItemType() == 36) {
            if (((ComponentGroupInfo) itemInfo).isHorizontal()) {
                localShortcutInfoList.add(
                        new LocalShortcutInfo(7));
            } else {
                localShortcutInfoList.add(
                        new LocalShortcutInfo(8));
            }
        }
        // Outside simple mode, the merge entry needs every listed condition. Because of
        // short-circuit evaluation, tryMergeWithNeighbor runs only after the earlier checks pass.
        // Its final clause accepts a negative container, or a container only when workspace mode
        // is on.
        if (!LauncherEnvironmentManager.getInstance().isSimpleMode()) {
            if (((itemAttribute.isSystemApp() && !isSystemPackage)
                    || itemAttribute.getItemType() == 30)
                    && itemInfo.getItemIcon() instanceof ShortcutIcon
                    && (itemInfo.getContainer() == -100L
                    || itemInfo.getContainer()
                        >= 0L) && CmpIconManager.getInstance().isKnownComponent(
                    itemInfo.getComponent2().flattenToString()) && ((ShortcutIcon) itemInfo.getItemIcon())
                    .tryMergeWithNeighbor() && (itemInfo.getContainer() < 0L || LauncherEnvironmentManager
                    .getInstance().getWorkspaceMode())) {
                // The merge direction reported by the icon chooses between entry 10 and entry 11.
                if (((ShortcutIcon) itemInfo.getItemIcon()).isHorizontalMerge()) {
                    localShortcutInfoList.add(new LocalShortcutInfo(10));
                } else {
                    localShortcutInfoList.add(new LocalShortcutInfo(11));
                }
            }
        }
        // Removal entry 2 is added at most once and only when dragging is not locked. In supported
        // containers it needs one of the listed item kinds. Elsewhere it needs a shortcut, a
        // widget, an uninstallable item or a removable host package.
        if (isInSupportedContainer) {
            if (((itemAttribute.isSystemApp() && !isSystemPackage)
                    || itemAttribute.getItemType() == 30)
                    || itemAttribute.getItemType() == 31
                    || itemAttribute.getItemType() == 36 || itemInfo.isWidget()
                    || itemInfo.isShortcutType()) {
                if (!isLockDragState) {
                    localShortcutInfoList
                            .add(new LocalShortcutInfo(2));
                }
            }
        } else {
            if ((itemInfo.isShortcutType() || itemInfo.isWidget() || itemInfo.isUninstallable()
                    || (LauncherEnvironmentManager.getInstance().isHostAppRemovable()
                    && itemInfo.getComponent2() != null && LauncherSpecialConstants.launcherHostPackages.contains(
                itemInfo.getComponent2().getPackageName()))) && !isLockDragState) {
                localShortcutInfoList.add(new LocalShortcutInfo(2));
            }
        }

        // Type 10 items always get 5 and 13. Outside simple mode they also get 18 and 17, plus 20
        // when drag is unlocked. 13 is added last, so the folder group comes after the other rows.
        if (itemAttribute.getItemType() == 10) {
            localShortcutInfoList.add(new LocalShortcutInfo(5));
            if (!LauncherEnvironmentManager.getInstance().isSimpleMode()) {
                localShortcutInfoList.add(new LocalShortcutInfo(18));
                localShortcutInfoList.add(new LocalShortcutInfo(17));
                if (!isLockDragState) {
                    localShortcutInfoList.add(new LocalShortcutInfo(20));
                }
            }
            localShortcutInfoList.add(new LocalShortcutInfo(13));
        }

        Logger.debug("CustomDeepShortcutView", "localShortcutInfoList size :"
                + localShortcutInfoList.size());
        // At most one entry is removed: the first of type 1. The break right after remove stops
        // the iteration, so the modified list is not traversed again. Example: six entries
        // including one of type 1 become five, which can still exceed the limit.
        if (localShortcutInfoList.size() > maxShortcutCount) {
            for (LocalShortcutInfo itemInfo1 : localShortcutInfoList) {
                if (itemInfo1.getLocalType() == 1) {
                    localShortcutInfoList.remove(itemInfo1);
                    break;
                }
            }
        }
        return localShortcutInfoList;
    }

    /**
     * Adds deep shortcut rows, then, for widget and activity-view items, rows from menuItemMap.
     * Returns the flattened component names of the widget entries that have components, joined by
     * commas. The panel is hidden when neither first-row field is set.
     */
    public String updateShortcuts(List<ShortcutInfoCompat> shortcuts,
                           List<Drawable> icons, ItemInfo2 itemInfo,
                           Map<String, LocalShortcutInfo> menuItemMap, boolean isLocalShortcut, Map<String, Integer> buldThemeMap) {
        Logger.debug("CustomDeepShortcutView", "updateShortcuts");
        if (shortcuts != null && !shortcuts.isEmpty()) {
            // A divider separates deep rows from existing local rows. With exactly one shortcut,
            // it is added only when that shortcut passes shouldAddShortcut.
            if (localShortcutLayout != null) {
                if (shortcuts.size() == 1) {
                    final ShortcutItemInfo shortcutItemInfo =
                            new ShortcutItemInfo(shortcuts.get(0), getContext());
                    if (shouldAddShortcut(shortcutItemInfo, itemInfo)) {
                        addDividerView();
                    }
                } else {
                    addDividerView();
                }
            }
            for (int i = 0; i < shortcuts.size(); i++) {
                ShortcutInfoCompat shortcut = shortcuts.get(i);
                final ShortcutItemInfo shortcutInfo = new ShortcutItemInfo(shortcut, getContext());
                // Skipped shortcuts keep their index, so each remaining shortcut's rank and icon
                // still match its position in the input lists. Example: if shortcut 0 is skipped,
                // shortcut 1 still gets rank 1 and icons.get(1).
                if (shortcutInfo.getTitle() != null && isExcludedTitle(shortcutInfo.getTitle())) {
                    Logger.debug("CustomDeepShortcutView", "title:" + shortcutInfo.getTitle().toString()
                            + " itemInfo: " + (itemInfo == null ? "-null-" : itemInfo.getTitle()));
                    continue;
                }
                if (!shouldAddShortcut(shortcutInfo, itemInfo)) {
                    continue;
                }
                shortcutInfo.getAttribute().setRank(i);
                final Drawable icon;
                // The icon list may be null or shorter than the shortcut list. Missing icons
                // become null and are logged, and configureShortcutView then keeps the image from
                // the layout.
                if (icons != null && i < icons.size()) {
                    icon = icons.get(i);

                } else {
                    icon = null;

                }
                if (icon == null) {
                    Logger.info2("CustomDeepShortcutView", "updateShortcuts getshortcut icon is null.");
                }

                LinearLayout shortcutLayout = (LinearLayout) LayoutInflater.from(getContext())
                        .inflate(R.layout.shortcut_layout_custom, null, false);

                TextView textView = shortcutLayout.findViewById(R.id.item_text);
                textView.setText(shortcutInfo.getAttribute().getTitle());
                textView
                        .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                shortcutLayout.setContentDescription(shortcutInfo.getAttribute().getTitle());

                TalkBackManager.setDelegate(shortcutLayout,
                        null,
                        getResources().getString(R.string.selected),
                        false);

                // Type -1, layout id -1 and a false vertical flag make every deep row a list row
                // with the default text colour.
                configureShortcutView(
                        shortcutLayout, -1, icon, false, -1, isLocalShortcut);
                shortcutLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onShortcutClick(shortcutInfo);
                        }
                    }
                });
                // Records the first deep row; updateShortcuts checks it at the end to decide
                // whether to hide the panel.
                if (deepShortcutLayout == null) {
                    deepShortcutLayout = shortcutLayout;
                }
            }
        }

        StringBuilder widgetString = new StringBuilder();

        if ((itemInfo instanceof LauncherAppWidgetInfo || itemInfo instanceof LauncherActivityViewInfo)) {
            if (menuItemMap != null && menuItemMap.size() > 0) {
                // A divider goes before widget rows only when local rows exist; existing deep rows
                // alone add none.
                if (localShortcutLayout != null) {

                    addDividerView();
                }
                boolean isFirstComp = true;
                for (Map.Entry<String, LocalShortcutInfo> entry : menuItemMap.entrySet()) {
                    LocalShortcutInfo menuItem = entry.getValue();
                    // Special entries from a copilot provider are drawn through addMenuItems with
                    // layout id 1 and no divider. They are left out of the returned string.
                    if (OblaLinUtils.isCopilotProvider(itemInfo) && menuItem != null && OblaLinUtils.isSpecialWidgetType(menuItem)) {
                        List<LocalShortcutInfo> specialItem = new ArrayList<>();
                        specialItem.add(menuItem);
                        addMenuItems(specialItem, itemInfo, 1, false, buldThemeMap, false);
                        continue;
                    }

                    // Names are joined with commas. Example: components "a/.X" and "b/.Y" give
                    // "a/.X,b/.Y". Entries without a component add neither a name nor a comma.
                    if (menuItem.getWidgetShortcutIntent().getComponent() != null) {
                        if (isFirstComp) {
                            isFirstComp = false;
                        } else {
                            widgetString.append(",");
                        }
                        widgetString.append(menuItem.getWidgetShortcutIntent().getComponent().flattenToString());
                    }
                    // A missing widget icon is only logged; the row is still built, and its image
                    // slot keeps the layout's default.
                    Drawable icon = menuItem.getWidgetShortcutDrawable();
                    if (icon == null) {
                        Logger.info2("CustomDeepShortcutView", "updateShortcuts getshortcut icon is null.");
                    }
                    LinearLayout shortcutLayout = (LinearLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.shortcut_layout_custom, null, false);
                    TextView itemnameText = shortcutLayout.findViewById(R.id.item_text);
                    itemnameText.setText(menuItem.getWidgetShortcutTitle());
                    shortcutLayout.setContentDescription(menuItem.getWidgetShortcutTitle());
                    TalkBackManager.setDelegate(shortcutLayout,
                            null,
                            getResources().getString(R.string.selected),
                            false);

                    // Widget rows use the same list styling as deep rows.
                    configureShortcutView(
                            shortcutLayout, -1, icon, false, -1, isLocalShortcut);
                    shortcutLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // Widget rows report through onMenuItemClick with their local
                                // type, not through onShortcutClick.
                                listener.onMenuItemClick(menuItem.getLocalType(), menuItem);
                            }
                        }
                    });
                    if (deepShortcutLayout == null) {
                        deepShortcutLayout = shortcutLayout;
                    }
                }
            }
        }

        // localShortcutLayout may have been set by earlier addShortcutViews calls, so a panel with
        // only local rows stays visible.
        if (localShortcutLayout == null && deepShortcutLayout == null) {
            setVisibility(View.GONE);
        }

        return widgetString.toString();
    }

    /**
     * Builds the per-item menu in the order 3, 0, 19; item type 10 gets an empty list. Entry 3
     * needs type 30, type 31 or an editable widget, unlocked dragging and a system package. Entry
     * 0 needs a system app outside the system package, or type 30 or 31. Entry 19 needs
     * update-menu support, a non-system app and type 30 or 31.
     */
    public List<LocalShortcutInfo> buildItemMenuItems(ItemInfo2 itemInfo) {
        final List<LocalShortcutInfo> list = new LinkedList<>();

        ItemAttribute itemAttribute = itemInfo.getAttribute();
        int type = itemAttribute.getItemType();

        if (type != 10) {
            boolean isSystemPackage = itemInfo.isSystemPackage();
            if ((type == 30 || type
                    == 31 || itemInfo.isEditableWidget())
                    && !LauncherEnvironmentManager.getInstance().isLockDrag()
                    && isSystemPackage) {
                list.add(new LocalShortcutInfo(3));
                specialItemAdded = true;
                // Clearing the field means later divider checks see no earlier local row, even one
                // recorded before this call.
                localShortcutLayout = null;
            } else {
                specialItemAdded = false;
            }

        if ((itemAttribute.isSystemApp() && !isSystemPackage)
                || type == 30
                || type
                == 31) {
                list.add(new LocalShortcutInfo(0));
            }

        if (LauncherEnvironmentManager.getInstance().isUpdateMenuSupported()
                && !itemAttribute.isSystemApp()
                && (type == 30
                || type == 31)) {
                list.add(new LocalShortcutInfo(19));
            }
        }
        return list;
    }
}
