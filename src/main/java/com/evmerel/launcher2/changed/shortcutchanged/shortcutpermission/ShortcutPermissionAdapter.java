/*
 * Shows shortcut-permission rows for installed apps in a pinned-header list. Each row opens a
 * single-choice dialog that changes the app's permission. The constructor tags every item with one
 * shared section label and fills the static per-state counts in ShortcutPermissionFragment.
 * setData or refresh then sorts the items, groups them into sections and rebuilds the
 * PinnedSectionIndex that bindHeader and the SectionIndexer methods read. A dialog choice first
 * adjusts the shared counts and the spinner titles through updatePermissionCounts, then on dismiss
 * writes the new state to the item, the launcher database, ShortcutPermissionManager and the
 * in-memory app list. setSpinner, setTitles, setCountedTitles and setListAdapter must be called
 * before any count or title update, because those paths use the four references without null
 * checks.
 */
package com.evmerel.launcher2.changed.shortcutchanged.shortcutpermission;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.torviria.widget.spinner.VSpinner;

import spinner.BaseListAdapter;

import app.collection.VersionedList;

import dialog.VDialog;
import dialog.DialogBuilder;

import drawable.ItemBackgroundDrawable;

import app.uninstall2.AppExecutors;

import log2.Logger;

import app.launcher.LauncherModel;

import app.nightmode.NightModeHelper;

import launcher.shortcut.ShortcutAuthority;
import launcher.shortcut.ShortcutData;
import launcher.shortcut.ShortcutPermissionManager;

import java.io.File;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

public class ShortcutPermissionAdapter extends ArrayAdapter<ShortcutData> implements PinnedHeaderListView.PinnedHeaderAdapter,
        AbsListView.OnScrollListener, SectionIndexer {
    public Context context;
    /**
     * Holds the same list reference passed to the constructor until setData replaces it; sorting,
     * counting and section building all work on this list in place.
     */
    public ArrayList<ShortcutData> items;
    public float itemScale;
    public LayoutInflater inflater;

    /**
     * Null until setData or refresh runs, so the SectionIndexer methods return -1 before then.
     */
    public PinnedSectionIndex sectionIndex;

    /**
     * Section title written into every item's icon URI by recountPermissions, so all items fall
     * into one section.
     */
    public String allLabel = null;
    /**
     * Tab selector passed to setData; bindHeader groups the values 0 and 1 together, and treats 2
     * and 3 separately.
     */
    public int tabType;
    /**
     * Shared between the dialog's choice and dismiss callbacks: it holds the stored-state code (0
     * open, 1 forbid, 2 ask) that the dismiss listener saves.
     */
    public int permissionState;

    public VSpinner spinner;
    /**
     * Same four spinner entries as titles, with the marker "[n2]" placed before each count.
     */
    public List<String> countedTitles;
    public BaseListAdapter listAdapter;
    public List<String> titles;
    /**
     * Dialog order: index 0 open, 1 always ask, 2 forbid; sectionCounts slot k+1 counts the items
     * shown with permissionLabels[k].
     */
    public String[] permissionLabels;
    /**
     * Parallel lists filled by buildSections: entry i of sectionCounts is the number of
     * consecutive items carrying sectionTitles entry i.
     */
    public ArrayList<String> sectionTitles;
    public ArrayList<Integer> sectionCounts;

    public ShortcutPermissionAdapter(Context context, List<ShortcutData> objects, float scale) {
        super(context, 0, objects);
        this.context = context;
        // The caller must pass an ArrayList, otherwise this cast throws ClassCastException.
        items = (ArrayList) objects;
        itemScale = scale;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        permissionLabels = new String[]{this.context.getResources()
                .getString(R.string.all_permission_open), this.context.getResources()
                .getString(R.string.always_ask), this.context.getResources()
                .getString(R.string.all_permission_close)};
        // Must run before recountPermissions, which copies allLabel into every item's icon URI.
        initAllLabel();
        recountPermissions();
    }

    @Override
    public void bindHeader(View header, int position) {
        // Positions outside every section (including the state before an index exists) leave the
        // header view untouched.
        if (getSectionForPosition(position) < 0) {
            return;
        }
        int count = 0;
        int type = tabType;
        if (type == 0 || type == 1) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    ShortcutData shortcutData = items.get(i);
                    if (shortcutData.getItemType() == 0
                            || shortcutData.getItemType() == ShortcutAuthority.addOverrideBit(0)) {
                        count++;
                    }
                }
            }
        } else if (type == 2) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    ShortcutData shortcutData = items.get(i);
                    if (shortcutData.getItemType() == 2
                            || shortcutData.getItemType() == ShortcutAuthority.addOverrideBit(2)) {
                        count++;
                    }
                }
            }
        } else if (type == 3) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    ShortcutData shortcutData = items.get(i);
                    if (shortcutData.getItemType() == 1
                            || shortcutData.getItemType() == ShortcutAuthority.addOverrideBit(1)) {
                        count++;
                    }
                }
            }
        }
        String formatStr = String.valueOf(count);
        Resources resources = context.getResources();
        if (LauncherSpecialConstants.isCountryCode(resources.getConfiguration().locale.getCountry())) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            formatStr = numberFormat.format(count);
        }
        String title = resources.getString(R.string.feature_permission_install_tip);
        TextView sectionView = (TextView) header.findViewById(R.id.section_index);
        sectionView.setText(title);
        // Header text color follows night mode on every bind, so a mode switch takes effect on the
        // next scroll.
        if (NightModeHelper.isNightMode()) {
            sectionView.setTextColor(context.getColor(R.color.color_text_classy));
        } else {
            sectionView.setTextColor(context.getColor(R.color.item_text_color));
        }
    }

    @Override
    public int getHeaderType(int position) {
        // Position 1 gives 1 only while more than one item follows it; every later position gives
        // 0; position 0 gives 2, and so does position 1 near the end. Example: with 5 items
        // position 1 gives 1 because 5-1=4, but with 2 items it gives 2.
        if (items.size() - position > 1 && position == 1) {
            return 1;
        } else if (position > 1) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Copies the parallel lists into arrays for PinnedSectionIndex; counts must hold at least as
     * many entries as sectionTitles. An empty item list gives zero titles and an index with
     * totalCount 0.
     */
    public final void buildSectionIndex(ArrayList<String> sectionTitles, ArrayList<Integer> counts) {
        String[] titles = new String[sectionTitles.size()];
        Integer[] ints = new Integer[sectionTitles.size()];
        for (int i = 0; i < sectionTitles.size(); i++) {
            String title = sectionTitles.get(i);
            titles[i] = title;
            ints[i] = counts.get(i);
        }
        sectionIndex = new PinnedSectionIndex(titles, ints);
    }

    public final void recountPermissions() {
        // Slots are 0 total, 1 open, 2 ask, 3 forbid; they are zeroed first so repeated calls do
        // not add up.
        Arrays.fill(ShortcutPermissionFragment.sectionCounts, 0);
        if (items != null && items.size() > 0) {
            int defaultCount = items.size();
            ShortcutPermissionFragment.sectionCounts[0] = defaultCount;
            for (int i = 0; i < defaultCount; i++) {
                ShortcutData shortcutData = items.get(i);
                // getAuthority reduces an item type, with or without the override bit, to the
                // plain state 0, 1 or 2 used by the cases below.
                int itemType = ShortcutAuthority.getAuthority(shortcutData.getItemType());
                switch (itemType) {
                    case 0:
                        shortcutData.setIconUri(allLabel);
                        ShortcutPermissionFragment.sectionCounts[1]++;
                        break;
                    case 2:
                        shortcutData.setIconUri(allLabel);
                        ShortcutPermissionFragment.sectionCounts[2]++;
                        break;
                    case 1:
                        shortcutData.setIconUri(allLabel);
                        ShortcutPermissionFragment.sectionCounts[3]++;
                        break;
                    // Any other authority is rewritten to type 1 without adding to a per-state
                    // slot, so slots 1 to 3 can sum to less than slot 0.
                    default:
                        shortcutData.setItemType(1);
                        shortcutData.setIconUri(allLabel);
                        break;
                }
            }
        }
    }

    public final void initAllLabel() {
        // The concatenation guarantees a non-null label, which keeps buildSections from treating
        // it like a missing title.
        allLabel = "" + context.getResources().getString(R.string.all_permission_mixed);
    }

    /**
     * @param section 分区号
     */
    @Override
    public int getPositionForSection(int section) {
        // Both lookups return -1 before an index is built, the same value PinnedSectionIndex uses
        // for out-of-range input.
        if (sectionIndex == null) {
            return -1;
        }
        return sectionIndex.getPositionForSection(section);
    }

    /**
     * @param position 所在位置
     */
    @Override
    public int getSectionForPosition(int position) {
        if (sectionIndex == null) {
            return -1;
        }
        return sectionIndex.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShortcutData data = getItem(position);
        final ViewHolder holder;
        // View-holder pattern: child views are looked up once per inflated row and reused through
        // the row's tag, which showPermissionDialog also reads.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.new_app_list_cell_preference1, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.title_icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.leftPanel = (LinearLayout) convertView.findViewById(R.id.left_panel);
            holder.rightPanel = (LinearLayout) convertView.findViewById(R.id.right_panel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (NightModeHelper.isNightMode()) {
            holder.status.setTextColor(context.getColor(R.color.color_text_light));
        } else {
            holder.status.setTextColor(context.getColor(R.color.dialog_switch_color));
        }
        // A new background drawable is attached on every bind, so recycled rows never share
        // drawable state.
        convertView.setBackground(new ItemBackgroundDrawable(context));
        // setOnClickListener makes the view clickable again, so this must come before the
        // selected-row branch below; that order lets a recycled row that was disabled become
        // tappable for an unselected item.
        convertView.setOnClickListener(itemClickListener);
        ImageView rightView = convertView.findViewById(R.id.right_view);
        boolean isAndroid14 = LauncherUtilities.FeatureSupport.isAndroid14OrLater();
        // The trailing icon depends only on the platform level, not on the item's permission.
        int icon = isAndroid14 ? R.drawable.ic_allow_permission : R.drawable.ic_forbit_permission;
        rightView.setImageResource(icon);
        if (data != null) {
            String pkgName = data.getPackageName();
            // Rows without a package hide their icon, and their status tag is not rebound here.
            if (pkgName == null) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setTag(pkgName);
                holder.icon.setImageBitmap(data.getIcon());
                // The status view carries the row's data; showPermissionDialog reads it from there
                // to know which item was tapped.
                holder.status.setTag(data);
            }

            holder.title.setText(data.getTitle());
            // Selected items always show the open label and cannot be tapped.
            if (data.isSelected()) {
                holder.status.setText(permissionLabels[0]);
                convertView.setClickable(false);
            } else {
                String statusTxt = "";
                // Stored types map to dialog labels with 1 and 2 swapped: 0 gives labels[0], 1
                // gives labels[2] (forbid), 2 gives labels[1] (ask). An unmatched type shows an
                // empty status.
                if (data.getItemType() == 0
                        || data.getItemType() == ShortcutAuthority.addOverrideBit(0)) { // 打开
                    statusTxt = permissionLabels[0];
                } else if (data.getItemType() == 1
                        || data.getItemType() == ShortcutAuthority.addOverrideBit(1)) { // 禁止
                    statusTxt = permissionLabels[2];
                } else if (data.getItemType() == 2
                        || data.getItemType() == ShortcutAuthority.addOverrideBit(2)) { // 问我
                    statusTxt = permissionLabels[1];
                }
                holder.status.setText(statusTxt);
            }
            layoutRow(holder);
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView status;
        public LinearLayout leftPanel;
        public LinearLayout rightPanel;

        public ViewHolder() {
        }
    }

    /**
     * Turns per-section item counts into start positions so that sections and list positions can
     * be looked up in both directions.
     */
    public class PinnedSectionIndex implements SectionIndexer {
        /**
         * Holds the sections.
         */
        public String[] sections;
        /**
         * Maps the sections to their start index.
         */
        public int[] positions;
        public final int totalCount;

        /**
         * Constructs a new PinnedSectionIndex
         */
        public PinnedSectionIndex(String[] sectionTitles, Integer[] counts) {
            if (sectionTitles == null || counts == null) {
                throw new NullPointerException();
            }
            if (sectionTitles.length != counts.length) {
                throw new IllegalArgumentException("The sections and counts arrays must have the same length");
            }
            // Titles are trimmed and null becomes the empty string. Example: counts 3, 4, 3 give
            // positions 0, 3, 7 and totalCount 10.
            sections = new String[sectionTitles.length];
            positions = new int[counts.length];
            int position = 0;
            for (int k = 0; k < sectionTitles.length; k++) {
                String sectionTitle = sectionTitles[k];
                sections[k] = sectionTitle == null ? "" : sectionTitle.trim();
                positions[k] = position;
                position += counts[k];
            }
            totalCount = position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.SectionIndexer#getPositionForSection(int)
         */
        @Override
        public int getPositionForSection(int section) {
            if (section < 0 || section >= sections.length) {
                return -1;
            }
            return positions[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Positions at or beyond totalCount, or negative, belong to no section.
            if (position < 0 || position >= totalCount) {
                return -1;
            }
            // An exact hit is the start of that section. Otherwise binarySearch returns
            // -(insertion point)-1, and -index-2 gives the section before the insertion point.
            // Example: positions 0, 3, 7 and position 5 give insertion point 2, index -3, then
            // section 1.
            int index = Arrays.binarySearch(positions, position);
            return index >= 0 ? index : -index - 2;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.SectionIndexer#getSections()
         */
        @Override
        public Object[] getSections() {
            return sections;
        }
    }

    /**
     * Rebuilds all four spinner titles as "label（count）" from the shared counts. Index 0 uses the
     * all-apps text and slots 1 to 3 use permissionLabels 0 to 2.
     */
    public void refreshTitles() {
        titles.set(0, context.getResources().getString(R.string.all_apps) + "（"
                + ShortcutPermissionFragment.sectionCounts[0] + "）");
        titles.set(1, permissionLabels[0] + "（"
                + ShortcutPermissionFragment.sectionCounts[1] + "）");
        titles.set(2, permissionLabels[1] + "（"
                + ShortcutPermissionFragment.sectionCounts[2] + "）");
        titles.set(3, permissionLabels[2] + "（"
                + ShortcutPermissionFragment.sectionCounts[3] + "）");

        countedTitles.set(0, context.getResources().getString(R.string.all_apps) + "（[n2]"
                + ShortcutPermissionFragment.sectionCounts[0] + "）");
        countedTitles.set(1, permissionLabels[0] + "（[n2]"
                + ShortcutPermissionFragment.sectionCounts[1] + "）");
        countedTitles.set(2, permissionLabels[1] + "（[n2]"
                + ShortcutPermissionFragment.sectionCounts[2] + "）");
        countedTitles.set(3, permissionLabels[2] + "（[n2]"
                + ShortcutPermissionFragment.sectionCounts[3] + "）");

        // Moves the spinner back to the all-apps entry and keeps its accessibility text in step
        // with the rebuilt first title.
        spinner.setSelectedIndex(0);
        spinner.setContentDescriptionNewly(context.getResources().getString(R.string.all_apps) + "（[n2]"
                + ShortcutPermissionFragment.sectionCounts[0] + "）");
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null string.
     */
    public final boolean isSameString(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equals(s2);
        }
    }

    /**
     * Every state is saved with the override bit. 1 stays forbid and 2 stays ask; any other value,
     * including 0, becomes open.
     */
    public void savePermission(ShortcutData data, int state, boolean refresh) {
        int menuItemTitle = ShortcutAuthority.addOverrideBit(0);
        switch (state) {
            case 1:
                menuItemTitle = ShortcutAuthority.addOverrideBit(1);
                break;
            case 2:
                menuItemTitle = ShortcutAuthority.addOverrideBit(2);
                break;
            default:
                break;
        }
        data.setItemType(menuItemTitle);
        // Persists before refreshing, so the rebound row already shows the new item type.
        savePermissionValue(data.getPackageName(), data.getTitle(), data.getFlags(), menuItemTitle);
        if (refresh) {
            notifyDataSetChanged();
        }

        // The launcher model's list is chosen by the all-apps mode, and every entry with the same
        // package gets the new permission so later lookups match the database.
        VersionedList<AppInfo> appInfoList = null;
        if (!LauncherEnvironmentManager.getInstance().isAllAppsMode()) {
            appInfoList = LauncherModel.getInstance(context).getAppItems();
        } else {
            appInfoList = LauncherModel.getInstance(context).getAllAppItems();
        }
        if (appInfoList != null) {
            for (int i = 0; i < appInfoList.size(); i++) {
                ItemInfo2 info = appInfoList.get(i);
                if (info != null && TextUtils.equals(info.getPackageName3(), data.getPackageName())) {
                    info.getAttribute().setShortcutPermission(menuItemTitle);
                }
            }
        }
    }

    /**
     * Sizes and orients the row's left panel (icon and title) and right panel (status) for the
     * screen width and layout direction.
     */
    public final void layoutRow(ViewHolder holder) {
        int index = 0;

        // Without a running Launcher the icon-title data is refreshed before its scale index is
        // read.
        if (Launcher.getInstance() == null) {
            IconTitleManager.getInstance().updateIconTitleData();
        }

        index = IconTitleManager.getInstance().getScaleIndex();
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int leftPadding = LauncherApplication.getInstance().getResources()
                .getDimensionPixelSize(2131168528);
        LauncherApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.subset_select_view_status_line_padding);
        LauncherApplication.getInstance().getResources()
                .getDimensionPixelSize(2131168524);
        int rightViewWith = LauncherApplication.getInstance().getResources()
                .getDimensionPixelSize(2131168536);
        // Short lists use a different end padding for the status column
        int statusPadding;
        if (items.size() < 13) {
            statusPadding = LauncherApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.subset_select_statistics_subview_padding);
        } else {
            statusPadding = LauncherApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.subset_select_view_status_line_padding);
        }
        RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) holder.leftPanel.getLayoutParams();
        RelativeLayout.LayoutParams rightItemLayoutParams = (RelativeLayout.LayoutParams) holder.rightPanel.getLayoutParams();
        LinearLayout.LayoutParams rightViewLayoutParams = (LinearLayout.LayoutParams) holder.status.getLayoutParams();
        // In right-to-left layouts the panels swap sides: the title panel hugs the parent's right
        // edge and the status panel sits to its right, against the left edge.
        if (LauncherUtilities.isRtl()) {
            itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rightItemLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_panel);
        } else {
            itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rightItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightItemLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.left_panel);
        }
        rightViewLayoutParams.width = LauncherApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.subset_select_view_status_line_width);
        // The title panel gets whatever width the paddings, trailing icon and status column leave.
        // Example: 1080 - 48 - 24 - 72 - 200 = 736 pixels.
        itemLayoutParams.width = screenWidth - leftPadding - statusPadding - rightViewWith
                - rightViewLayoutParams.width;
        rightViewLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

        holder.rightPanel.setPaddingRelative(0, 0, statusPadding, 0);
        // The title's end padding is made equal to its start padding, and its vertical padding is
        // cleared.
        holder.title.setPaddingRelative(holder.title.getPaddingStart(), 0, holder.title.getPaddingStart(), 0);
        holder.leftPanel.setLayoutParams(itemLayoutParams);
        holder.rightPanel.setLayoutParams(rightItemLayoutParams);
        holder.status.setLayoutParams(rightViewLayoutParams);
    }

    /**
     * 更新对应数据库的权限
     */
    public final void savePermissionValue(
            final String packageName, final String title, final int flag, final int itemType) {
        // Items with no package or title are neither stored nor logged.
        if (packageName == null || title == null) {
            return;
        }
        Logger.d("PinnedHeaderListViewAdapter", "savePermissionValue packageName = "
                + packageName + ", title = " + title + ", permission = " + itemType);
        // Maps the type, with or without the override bit, to 0 open or 1 forbid; every other
        // value, including ask, becomes 2.
        int isAllow;
        if (itemType == 0 || itemType == ShortcutAuthority.addOverrideBit(0)) {
            isAllow = 0;
        } else if (itemType == 1 || itemType == ShortcutAuthority.addOverrideBit(1)) {
            isAllow = 1;
        } else {
            isAllow = 2;
        }
        Logger.d("PinnedHeaderListViewAdapter", "savePermissionValue isAllow = " + isAllow);
        updateShortcutPermission(getContext(), packageName, isAllow);
        // The database update above is already queued, so without a Launcher only the manager
        // update is skipped.
        if (Launcher.getInstance() == null) {
            Logger.d("PinnedHeaderListViewAdapter", "savePermissionValue Launcher.getLauncher() == null");
            return;
        }
        ShortcutPermissionManager.getInstance().updatePermission(packageName, flag, itemType);
    }

    /**
     * Queues a background database update and returns at once, so callers cannot rely on the row
     * being written when this method returns.
     */
    public static void updateShortcutPermission(
            final Context context, final String packageName, final int isAllow) {
        Logger.d("PinnedHeaderListViewAdapter", "updateAppShortcutState pkgName = " + packageName
                + "   isAllow = " + isAllow);
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = context.getContentResolver();
                ContentValues cv = new ContentValues();
                // isAllow 0, 1 or 2 becomes the matching type with the override bit; any other
                // value writes 0 without the bit.
                int itemType = 0;
                switch (isAllow) {
                    case 0:
                        itemType = ShortcutAuthority.addOverrideBit(0);
                        break;
                    case 1:
                        itemType = ShortcutAuthority.addOverrideBit(1);
                        break;
                    case 2:
                        itemType = ShortcutAuthority.addOverrideBit(2);
                        break;
                    default:
                        break;
                }

                cv.put("shortcutPermission", itemType);
                // Updates every launcher row whose intent starts with the package name followed by
                // the path separator, so all shortcuts of that package change together.
                cr.update(
                        LauncherEnvironmentManager.getInstance().getContentUri(),
                        cv,
                        "intent LIKE ?",
                        new String[]{packageName + File.separator + "%"}
                );
            }
        });
    }

    /**
     * The setters below supply the spinner and the two title lists that refreshTitles and
     * updatePermissionCounts write through.
     */
    public void setSpinner(VSpinner spinner) {
        this.spinner = spinner;
    }

    public void setCountedTitles(List<String> countedTitles) {
        this.countedTitles = countedTitles;
    }

    public void setListAdapter(BaseListAdapter pinnedHeaderListViewAdapter) {
        this.listAdapter = pinnedHeaderListViewAdapter;
    }

    /**
     * Lets the pinned header follow the first visible row on each scroll callback.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configurePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * Orders items by their intent URI with a Chinese-locale Collator, which makes string order
     * follow that locale's collation rules instead of raw char codes.
     */
    public class PermissionComparator implements Comparator {
        public final Collator collator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object source, Object target) {
            ShortcutData obj1 = (ShortcutData) source;
            ShortcutData obj2 = (ShortcutData) target;
            String str1 = obj1.getIntentUri();
            String str2 = obj2.getIntentUri();
            return collator.compare(str1, str2);
        }
    }

    /**
     * One listener instance is shared by every row; the tapped view itself tells which row it is.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPermissionDialog(view);
        }
    };

    /**
     * Opens the single-choice dialog on the item's current state and saves the chosen state when
     * the dialog closes.
     */
    public void showPermissionDialog(View view) {
        // The clicked view is the row root whose tag getView set to its ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();
        final ShortcutData tag = (ShortcutData) holder.status.getTag();
        int shortcutType = tag.getItemType();
        // The remainder by 16 is read as the stored state. Example: a type whose remainder is 1
        // opens with the forbid entry (index 2) checked.
        permissionState = shortcutType % 16;
        int initialIndex = 0;
        switch (permissionState) {
            case 1:
                initialIndex = 2;
                break;
            case 2:
                initialIndex = 1;
                break;
            default:
                initialIndex = 0;
                break;
        }
        final int finalIndex = initialIndex;
        DialogBuilder builder = new DialogBuilder(context, -4);
        builder.setTitle(tag.getTitle());
        builder.setCancelable(true);
        // finalIndex keeps the opening position, so the counts move from the old choice to the new
        // one even though permissionState is overwritten.
        builder.setSingleChoiceItems(permissionLabels, initialIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both arguments are dialog indices; with isFromVSpinner false the counts move
                // between slots index+1.
                updatePermissionCounts(finalIndex, which, false);
                permissionState = which;
                // Dialog order is open / ask / forbid, stored values are open / forbid / ask
                if (permissionState == 1) {
                    permissionState = 2;
                } else if (permissionState == 2) {
                    permissionState = 1;
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.discard_uninstall_desktop_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Runs on every dismissal, including cancel, back or touch outside; without a choice
        // permissionState still holds the opening state, which is saved again with the override
        // bit.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                savePermission(tag, permissionState, true);
            }
        });
        VDialog mPermissionDialog = builder.create();
        mPermissionDialog.setCanceledOnTouchOutside(true);
        mPermissionDialog.show();
    }

    /**
     * A null list is left alone; otherwise the list is sorted in place, which also reorders the
     * adapter's rows if it shares the adapter's backing list.
     */
    public final void sortItems(ArrayList<ShortcutData> mItems) {
        PermissionComparator comparator = new PermissionComparator();
        if (mItems != null) {
            Collections.sort(mItems, comparator);
        }
    }

    /**
     * The order matters: sections are runs of consecutive equal titles, so they are built after
     * sorting, and the index reads the lists that buildSections just filled.
     */
    public void refresh() {
        sortItems(items);
        buildSections();
        buildSectionIndex(sectionTitles, sectionCounts);
        notifyDataSetChanged();
    }

    /**
     * Replaces the item list and tab, then runs the same sort, section and index steps as refresh.
     */
    public void setData(ArrayList<ShortcutData> mItems, int type) {
        tabType = type;
        items = mItems;
        sortItems(mItems);
        buildSections();
        buildSectionIndex(sectionTitles, sectionCounts);
        notifyDataSetChanged();
    }

    /**
     * Scans items in order and starts a new section whenever the icon-URI title differs from the
     * previous item's. Example: titles A, A, B give titles [A, B] and counts [2, 1].
     */
    public final void buildSections() {
        String curSectionTitle = null;
        int curSectionCount = 0;

        sectionTitles = new ArrayList<>();
        sectionCounts = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {

            ShortcutData shortcutItemInfo = (ShortcutData) items.get(i);
            String sectionTitle = shortcutItemInfo.getIconUri();

            // Each run's count is appended when the next run starts; the nonzero check skips that
            // append at the first title.
            if (!isSameString(sectionTitle, curSectionTitle)) {

                //title改变
                sectionTitles.add(shortcutItemInfo.getIconUri());
                if (curSectionCount != 0) {
                    //第一次不向列表添加
                    sectionCounts.add(curSectionCount);
                }
                curSectionTitle = shortcutItemInfo.getIconUri();
                //重置为1
                curSectionCount = 1;
            } else {
                //title未改变
                curSectionCount = curSectionCount + 1;
            }
        }

        // Closes the last run. For an empty list this appends a single 0 with no title.
        sectionCounts.add(curSectionCount);
    }

    /**
     * Moves counts between the shared per-state slots and rebuilds the matching spinner titles.
     * Dialog calls pass indices 0 to 2, which address slots index+1. Spinner calls pass indices
     * one lower, which address slots index+2.
     */
    public void updatePermissionCounts(int curModelPos, int switchModelPos, boolean isFromVSpinner) {
        if (spinner == null) {
            Logger.d("PinnedHeaderListViewAdapter", "failed to updateVSpinner," +
                    " because the mVSpinner is null!");
            return;
        }

        try {
            // Spinner path: the whole visible group moves to the chosen state.
            if (isFromVSpinner) {
                int curDesk;
                // With the all-apps entry selected, every item now has the new state. Example:
                // total 20 and switchModelPos 1 give counts 20, 0, 0, 20, and refreshTitles then
                // redraws and notifies.
                if (spinner.getSelectedIndex() == 0) {
                    curDesk = ShortcutPermissionFragment.sectionCounts[0];

                    Arrays.fill(ShortcutPermissionFragment.sectionCounts, 0);
                    ShortcutPermissionFragment.sectionCounts[switchModelPos + 2] = curDesk;
                    ShortcutPermissionFragment.sectionCounts[0] = curDesk;

                    refreshTitles();

                    return;
                } else if (spinner.getSelectedIndex() == 1) {
                    // With the first state tab selected, the source is forced to slot 1 whatever
                    // the caller passed.
                    curModelPos = -1;
                }

                // The source slot's whole count is added to the target slot, then the source is
                // cleared. Example: counts 20, 5, 7, 8, source slot 1 and target slot 3 give 20,
                // 0, 7, 13.
                ShortcutPermissionFragment.sectionCounts[switchModelPos + 2] =
                        ShortcutPermissionFragment.sectionCounts[switchModelPos + 2]
                                + ShortcutPermissionFragment.sectionCounts[curModelPos + 2];
                ShortcutPermissionFragment.sectionCounts[curModelPos + 2] = 0;

                titles.set(curModelPos + 2, permissionLabels[curModelPos + 1] + "（"
                        + ShortcutPermissionFragment.sectionCounts[curModelPos + 2] + "）");
                titles.set(switchModelPos + 2, permissionLabels[switchModelPos + 1] + "（"
                        + ShortcutPermissionFragment.sectionCounts[switchModelPos + 2] + "）");

                countedTitles.set(curModelPos + 2, permissionLabels[curModelPos + 1] + "（[n2]"
                        + ShortcutPermissionFragment.sectionCounts[curModelPos + 2] + "）");
                countedTitles.set(switchModelPos + 2, permissionLabels[switchModelPos + 1] + "（[n2]"
                        + ShortcutPermissionFragment.sectionCounts[switchModelPos + 2] + "）");
                spinner.setSelectedIndex(curModelPos + 2);
            } else {

                // Dialog path: one item changes state, so one count moves. Example: open (0) to
                // forbid (2) decrements slot 1 and increments slot 3; choosing the same entry
                // leaves the counts unchanged.
                ShortcutPermissionFragment.sectionCounts[curModelPos + 1]--;
                ShortcutPermissionFragment.sectionCounts[switchModelPos + 1]++;
                titles.set(curModelPos + 1, permissionLabels[curModelPos] + "（"
                        + ShortcutPermissionFragment.sectionCounts[curModelPos + 1] + "）");
                titles.set(switchModelPos + 1, permissionLabels[switchModelPos] + "（"
                        + ShortcutPermissionFragment.sectionCounts[switchModelPos + 1] + "）");

                countedTitles.set(curModelPos + 1, permissionLabels[curModelPos] + "（[n2]"
                        + ShortcutPermissionFragment.sectionCounts[curModelPos + 1] + "）");
                countedTitles.set(switchModelPos + 1, permissionLabels[switchModelPos] + "（[n2]"
                        + ShortcutPermissionFragment.sectionCounts[switchModelPos + 1] + "）");

                // If a state tab is showing, the spinner is reselected at the item's old state so
                // the current tab stays in view.
                if (spinner.getSelectedIndex() != 0) {
                    spinner.setSelectedIndex(curModelPos + 1);
                }
            }
        } catch (Exception e) {
            // A bad index or missing title list is logged instead of thrown, and the list adapter
            // below is still notified.
            Logger.e("PinnedHeaderListViewAdapter", "failed to updateVSpinner, caused by ", e);
        }

        // Reached on every path except the null-spinner return and the all-apps return, which
        // already notified through refreshTitles.
        listAdapter.notifyDataSetChanged();
    }
}
