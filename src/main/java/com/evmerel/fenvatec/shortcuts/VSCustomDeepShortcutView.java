/*
 * Builds the rows of a long-press popup inside this vertical LinearLayout and forwards taps on
 * them to a DeepShortcutListener. updateLocalShortcuts makes the entry list, hands it to
 * addShortcutViews, then reports the entry types through reportBubbleTypes. addShortcutViews turns
 * each entry into a single-line TextView row, except type 13, which gets a divider plus a labelled
 * folder-colour grid built by addShortcutEntry. The first row built is kept in firstFocusView so
 * focusFirstTalkBackView can move accessibility focus to it once the rows exist. The listener must
 * be set before a tap, because taps with no listener are dropped.
 */
package com.evmerel.fenvatec.shortcuts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.accessibility.SpeechAnnouncer;
import com.evmerel.fenvatec.changed.notificationbadge.BadgeManager;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.ShortcutEntry;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LayoutUtils2;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.display.DisplayUtils2;

import java.util.LinkedList;
import java.util.List;

/**
 * Rows are appended with addView and never removed here, so each call that adds rows lengthens the
 * popup.
 */
public class VSCustomDeepShortcutView extends LinearLayout {
    /**
     * Receives row taps and grid colour picks; may be null, in which case both kinds of tap are
     * ignored.
     */
    private DeepShortcutListener listener;
    /**
     * Takes priority over firstFocusView when focusFirstTalkBackView picks the view to focus.
     */
    private TextView preferredFocusView;
    /**
     * The first row added since the last updateLocalShortcuts, used as the fallback focus target.
     */
    private TextView firstFocusView;
    /**
     * Number of columns in the folder-colour grid.
     */
    private static int columnCount = 4;
    /**
     * Text sizes are in sp, since TextView.setTextSize(float) uses scaled pixels; the large sizes
     * apply only when the device's large-text setting is on.
     */
    private static int textSizeLarge = 15;
    private static int textSizeSmall = 12;
    private static int textSizeLargest = 13;
    /**
     * When true, reportBubbleTypes puts "1, " in front of the reported type list.
     */
    private boolean hasBadgeEntry = false;

    public VSCustomDeepShortcutView(Context context) {
        super(context);
    }

    public VSCustomDeepShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSCustomDeepShortcutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 设置长按弹框 颜色选择弹窗 点击事件
     */
    public void setLisener(DeepShortcutListener listener) {
        this.listener = listener;
    }

    /**
     * 更新长按弹框中的本地快捷方式
     */
    public void updateLocalShortcuts(ItemInfo itemInfo) {
        // Clears the previous focus target so the first row built by this call becomes the new
        // one.
        firstFocusView = null;
        List<ShortcutEntry> localShortcutInfoList = new LinkedList<ShortcutEntry>();
        // Read only for the debug log below.
        boolean isShowBadge = BadgeManager.getInstance().isBadgeEnabled(itemInfo.getPackageName(), itemInfo.getUser());
        LogUtils2.logger.debug("CustomDeepShortcutView", "updateLocalShortcuts :"
                + "isShowBadge = " + isShowBadge
                + " ," + "isSystemApp = " + ((itemInfo.getItemIcon() == null) ? false : itemInfo.getItemIcon().isSystemApp())
                + " ," + "isLockDrag = " + FenvaTecLauncherEnvironmentManager.getInstance().isLockDrag()
        );
        itemInfo.getItemType();

        FenvaTecLauncherEnvironmentManager.getInstance().isLockDrag();
        // With no icon the method returns here, so no rows are added and nothing is reported.
        if (itemInfo.getItemIcon() == null) {
            return;
        }
        itemInfo.getItemIcon();
        LogUtils2.logger.debug("CustomDeepShortcutView", "localShortcutInfoList size :" + localShortcutInfoList.size());

        // The list is rebuilt on each call and holds just this one entry before rows are made from
        // it.
        localShortcutInfoList.add(new ShortcutEntry(15));
        addShortcutViews(localShortcutInfoList, itemInfo, true);
        reportBubbleTypes(localShortcutInfoList,itemInfo);
    }

    /**
     * Joins a code for each entry into a comma-separated string and sends it with the package name
     * as one data-report event. For entry types [0, 1, 6] the string is "3, 2, clean_mark", or "1,
     * 3, 2, clean_mark" when hasBadgeEntry is set. A type with no mapping adds no code but still
     * gets its separator, so [0, 5, 1] gives "3, , 2".
     */
    public void reportBubbleTypes(List<ShortcutEntry> localShortcutInfoList, ItemInfo itemInfo){
        StringBuilder bubbleTypes = new StringBuilder();
        if(hasBadgeEntry){
            bubbleTypes.append("1, ");
        }
        // 按条目类型拼接上报的气泡类型
        for (int i = 0; i < localShortcutInfoList.size(); i++) {
            ShortcutEntry where = localShortcutInfoList.get(i);
            if(where.getType() == 0){
                bubbleTypes.append(3);
            }else if(where.getType() == 1){
                bubbleTypes.append(2);
            }else if(where.getType() == 2){
                bubbleTypes.append(4);
            }else if(where.getType() == 6){
                bubbleTypes.append("clean_mark");
            }

            // No separator after the last entry, so the string never ends with ", ".
            if(i<localShortcutInfoList.size()-1){
                bubbleTypes.append(", ");
            }
        }
        VSVCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportTwoStringConditionalEvent("017|001|02|097", false,"app_package",itemInfo.getPackageName(),
                        "bubble_type",bubbleTypes.toString(), true);
    }

    //长按弹框中快捷方式的addview
    public void addShortcutViews(List<ShortcutEntry> shortcutEntries, ItemInfo itemInfo, boolean isSystemApp) {
        // Builds rows in list order, so the popup shows entries top to bottom as they appear in
        // shortcutEntries. Every row is sized from fixed dimension resources and gets its own
        // click handler holding its entry.
        int defaultColor = R.drawable.ic_icon_desk_popup_press;
        for (int i = 0; i < shortcutEntries.size(); i++) {
            final ShortcutEntry where = shortcutEntries.get(i);
            int shortcutEntriesType = where.getType();
            // Type 13 is the folder-colour section: a divider line first, then the labelled grid
            // from addShortcutEntry.
            if (shortcutEntriesType == 13) {
                addDivider();
                addShortcutEntry(where, itemInfo);
            } else {
                // mutate gives each row a background with its own state, so pressing one row does
                // not change the drawable shared with the others.
                Drawable bg = getResources().getDrawable(defaultColor).mutate();
                Drawable top = null;
                // Type 12 entries carry their icon and label at run time; all other types use a
                // drawable resource id and a fixed label.
                if (shortcutEntriesType == 12) {
                    top = where.getDynamicIcon();
                } else {
                    top = ContextCompat.getDrawable(getContext(),
                            where.getIconResId());
                }
                TextView textView = new TextView(getContext());
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                if (shortcutEntriesType == 12) {
                    textView.setText(where.getDynamicLabel());
                } else {
                    textView.setText(where.getLabel());
                }
                int itemColorId = R.color.black;
                // Picks the text colour from the isSystemApp argument alone.
                if (isSystemApp) {
                    itemColorId = R.color.uninstall_red_color;
                } else {
                    itemColorId = R.color.black;
                }
                textView.setTextColor(ContextCompat.getColor(getContext(), itemColorId));

                textView.setBackground(bg);
                // Large text plus medium text size gives 13 sp, large text alone gives 15 sp, and
                // otherwise 12 sp.
                float defaultTextSize = DeviceUtils2.isLargeTextEnabled(getContext()) == true ?
                        (FenvaTecLauncherEnvironmentManager.getInstance().useMediumTextSize() == true ? textSizeLargest : textSizeLarge) : textSizeSmall;

                textView.setTextSize(defaultTextSize);
                textView.setIncludeFontPadding(false);
                // The icon is scaled from the dimension by the launcher's font scale and truncated
                // to whole pixels. For example, 60 px × 1.15 gives bounds of 69 × 69. When no
                // launcher instance exists, the bounds are left as they are.
                if (top != null && FenvaTecLauncher.getInstance() != null) {
                    int width, height;
                    width = (int) (getContext().getResources().getDimensionPixelOffset(
                            R.dimen.options_shortcut_height_icon_fold) * FenvaTecLauncher.getInstance().getFontScale());
                    height = (int) (getContext().getResources().getDimensionPixelOffset(
                            R.dimen.options_shortcut_height_icon_fold) * FenvaTecLauncher.getInstance().getFontScale());
                    top.setBounds(0, 0, width, height);
                }
                textView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(
                        R.dimen.options_shortcut_drawable_padding));
                // setCompoundDrawables takes left, top, right, bottom, so the icon is drawn on the
                // right side of the label.
                if (top != null) {
                    textView.setCompoundDrawables(null, null, top, null);
                }
                // Full width and a fixed height from options_shortcut_height, so every row is the
                // same height whatever its font size.
                LayoutParams llp = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.options_shortcut_height));

                textView.setPadding(getResources().getDimensionPixelSize(R.dimen.options_custom_shortcut_margin_hor),
                        0, getResources().getDimensionPixelSize(R.dimen.options_custom_shortcut_margin_right), 0);
                addView(textView, llp);

                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Passes the entry's type and the entry itself so one listener can
                            // handle every kind of row.
                            listener.onShortcutClick(where.getType(), where);
                        }
                    }
                });
                // Only the first row built keeps this slot, so later rows never replace it.
                if (firstFocusView == null) {
                    firstFocusView = textView;
                }
            }
        }
    }

    /**
     * 长板弹框选中文件夹后 弹出的颜色选择器区域
     *
     * @param shortcutEntry 点中文件夹的实体
     * @param itemInfo      文件夹
     */
    private void addShortcutEntry(ShortcutEntry shortcutEntry, ItemInfo itemInfo) {
        // Label and grid are stacked in a vertical child layout that wraps its content, so this
        // whole section is added as one child.
        LayoutParams llp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, llp);

        int defaultColor = R.drawable.ic_icon_desk_popup_press;
        Drawable bg = getResources().getDrawable(defaultColor).mutate();
        Drawable top = null;
        // Only addShortcutViews calls this, and only for type 13, so no icon is loaded here on
        // that path.
        if (shortcutEntry.getType() != 13) {
            if (shortcutEntry.getType() == 12) {
                top = shortcutEntry.getDynamicIcon();
            } else {
                top = ContextCompat.getDrawable(getContext(),
                        shortcutEntry.getIconResId());
            }
        }

        TextView textView = new TextView(getContext());
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The label sits at the bottom or centred vertically, depending on the current display
        // state.
        if (LayoutUtils2.shouldAlignBottom(DisplayUtils2.getDisplayState()))
            textView.setGravity(Gravity.BOTTOM);
        else
            textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(shortcutEntry.getLabel());
        textView.setTextColor(ContextCompat.getColor(getContext(),
                R.color.black));

        textView.setBackground(bg);

        // Unlike the other rows, this label never uses the medium size: 15 sp with large text,
        // otherwise 12 sp.
        float defaultTextSize = DeviceUtils2.isLargeTextEnabled(getContext()) == true ?
                textSizeLarge : textSizeSmall;

        textView.setTextSize(defaultTextSize);
        textView.setIncludeFontPadding(false);
        textView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(
                R.dimen.options_shortcut_drawable_padding));

        LayoutParams llpText = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelOffset(R.dimen.options_shortcut_height));

        textView.setPadding(getResources().getDimensionPixelSize(R.dimen.options_custom_shortcut_margin_hor),
                0, getResources().getDimensionPixelSize(R.dimen.options_custom_shortcut_margin_right), 0);
        linearLayout.addView(textView, llpText);

        if (shortcutEntry.getType() == 13) {
            /* folder color select grid*/
            final FolderColorAdapter adapter = new FolderColorAdapter(itemInfo.getItemIcon().getFolderColor());
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(columnCount);
            gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.grid_folder_color_total_width));
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setSelector(R.color.transparent);
            // STRETCH_SPACING spreads the leftover width between the fixed-width columns rather
            // than widening the swatches.
            gridView.setStretchMode(GridView.STRETCH_SPACING);
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(getContext().getResources().getDimensionPixelOffset(R.dimen.grid_folder_color_offset));
            gridView.setGravity(Gravity.CENTER);
            gridView.setBackground(null);
            gridView.setAlpha(1.0f);
            gridView.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.grid_folder_color_padding_left),
                    getContext().getResources().getDimensionPixelOffset(R.dimen.grid_folder_color_padding_top),
                    getContext().getResources().getDimensionPixelOffset(R.dimen.grid_folder_color_padding_left),
                    getContext().getResources().getDimensionPixelOffset(R.dimen.grid_folder_color_padding_top));

            LayoutParams llpGrid = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            linearLayout.addView(gridView, llpGrid);

            /* set folder color adapter */
            gridView.setAdapter(adapter);

            /* set folder color select grid item click */
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The old colour is read before selectColor runs so the listener gets both the
                    // previous and the new value.
                    int lastColor = adapter.getSelectedColor();
                    if (listener != null) {
                        // The listener is told only when selectColor returns true. With no
                        // listener set, selectColor is never called, so the adapter's selection
                        // stays as it was.
                        if (adapter.selectColor(FolderColorAdapter.FOLDER_COLORS[position])) {
                            listener.onColorSelected(lastColor, FolderColorAdapter.FOLDER_COLORS[position]);
                        }
                    }
                }
            });
        }
        // If this section is the first thing built, its label, not a grid cell, becomes the focus
        // target.
        if (firstFocusView == null) {
            firstFocusView = textView;
        }
    }

    /**
     * Adds a thin line of fixed size with equal top and bottom margins, inset from the start edge
     * only.
     */
    public void addDivider() {
        View dividerView = new View(getContext());
        dividerView.setBackgroundColor(ContextCompat.getColor(
                getContext(), R.color.launcher_style_divider_color));
        LayoutParams llpDiv;
        llpDiv = new LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.divider_width),
                getContext().getResources().getDimensionPixelOffset(R.dimen.divider_height));
        llpDiv.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.options_shortcut_margin_divider_new);
        llpDiv.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.options_shortcut_margin_divider_new);

        // In right-to-left layouts the inset moves to the right margin so the line still starts
        // from the reading-start side.
        if (DeviceUtils2.isRtl()) {
            // 从右到左布局时左右边距互换
            llpDiv.leftMargin = 0;
            llpDiv.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.options_shortcut_margin_left_divider_new);
        } else {
            llpDiv.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.options_shortcut_margin_left_divider_new);
            llpDiv.rightMargin = 0;
        }
        addView(dividerView, llpDiv);
    }

    /**
     * Gives accessibility focus to preferredFocusView, or else to firstFocusView, and speaks its
     * text. It must run after rows have been built; before that both may be null, and only a log
     * line is written. The view is made focusable, including in touch mode, because plain
     * TextViews are not focusable by default and requestFocus would fail.
     */
    public void focusFirstTalkBackView() {
        TextView textView = preferredFocusView;
        if (textView == null) {
            textView = firstFocusView;
        }
        String info;
        if (textView != null) {
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.requestFocus();
            CharSequence content = textView.getText();
            // Nothing is announced when the view has no text, but focus has still moved to it.
            if (content != null) {
                SpeechAnnouncer.getInstance().announce(content.toString());
            }
            info = "setDefaultFirstTalkBackView " + textView + "; " + content;
        } else {
            info = "first TalkBack textView is null";
        }
        LogUtils2.logger.debug("CustomDeepShortcutView", info);
    }

    public interface DeepShortcutListener {
        /**
         * 颜色选择弹窗 点击事件
         *
         * @param currentColor
         * @param selectColor
         */
        void onColorSelected(int currentColor, int selectColor);

        /**
         * 长按弹框中快捷方式点击事件
         *
         * @param essentialType 快捷方式类型
         * @param shortcutEntry 快捷方式item实体
         */
        void onShortcutClick(int essentialType, ShortcutEntry shortcutEntry);
    }
}
