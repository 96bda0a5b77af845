/*
 * A selectable app icon in the folder edit grid. Each ACTION_UP toggles its selection, which shows
 * or hides a check badge, notifies the CheckedChangeListener and announces the new state for
 * TalkBack. Selecting is refused when the folder edit view's presenter reports that no more can be
 * selected, while deselecting always goes ahead. The badge is a BadgeIcon created lazily on its
 * first show and drawn over the icon in dispatchDraw. bindItem fills the title, highlight and icon
 * from the item data.
 */
package com.evmerel.launcher2.ui.folder.folderedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import app.launcher.accessibility.TalkBackManager;
import app.iconcache.IconCache;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import app.launcher.contract.FolderEditor;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.BadgeIcon;
import log2.Logger;

public class FolderEditAppIcon extends AppIcon {
    /**
     * Created on the first showSelectBadge; until then hideSelectBadge and dispatchDraw skip it.
     */
    public BadgeIcon selectIcon = null;
    /**
     * The value isSelected returns; only showSelectBadge and hideSelectBadge change it.
     */
    boolean selected = false;
    private CheckedChangeListener checkedChangeListener = null;

    public FolderEditAppIcon(Context context) {
        super(context);
    }

    public FolderEditAppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeIcon getSelectIcon() {
        return selectIcon;
    }

    /**
     * Items of type 32 are cast to ShortcutItemInfo and announced by getLabel, and all other items
     * by getTitle, each followed by the checked or unchecked suffix string.
     */
    private void announceCheckState(ItemInfo2 shortcutInfo, boolean checked) {
        String string;
        if (checked) {
            if (shortcutInfo.getItemType() != 32) {
                String label = shortcutInfo.getTitle() + getResources().getString(R.string.speech_checked_shortcut);
                TalkBackManager.getInstance().sendAnnouncement(label);
            } else {
                ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo) shortcutInfo;
                string = shortcutItemInfo.getLabel() + getResources().getString(R.string.speech_checked_shortcut);
                TalkBackManager.getInstance().sendAnnouncement(string);
            }
        } else {
            if (shortcutInfo.getItemType() != 32) {
                String label = shortcutInfo.getTitle() + getResources().getString(R.string.speech_unchecked_shortcut);
                TalkBackManager.getInstance().sendAnnouncement(label);
            } else {
                ShortcutItemInfo shortcutItemInfo = (ShortcutItemInfo) shortcutInfo;
                string = shortcutItemInfo.getLabel() + getResources().getString(R.string.speech_unchecked_shortcut);
                TalkBackManager.getInstance().sendAnnouncement(string);
            }
        }
    }

    public void toggleSelected() {
        Logger.d("Launcher.FolderEditAppIcon", "showOrHideSelectIconWhenClick mSelected:" + selected);
        // Needs a presenter to be set, since its info is read before any branch.
        ItemInfo2 shortcutInfo = getPresenter().getInfo();
        if (selected) {
            hideSelectBadge(100);
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(shortcutInfo, false);
            }
        } else {
            // A refused selection returns before any badge, callback or announcement.
            if (!Launcher.getLauncher().getFolderEditView().getPresenter().canSelectMore()) {
                return;
            }
            showSelectBadge(100);
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(shortcutInfo, true);
            }
        }
        // show/hideSelectBadge have already flipped selected, so this announces the new state:
        // starting unselected, a permitted tap announces "checked".
        announceCheckState(shortcutInfo, selected);
    }

    /**
     * 显示可选择的标签
     *
     * @param duration 动画的时间
     */
    public void showSelectBadge(int duration) {

        if (selectIcon == null) {
            // The badge is drawn at 80% of its intrinsic size, scaled about its centre and faded
            // by scaleProgress. With a 50x50 drawable, 40x40 is the clip box, and progress 0.5
            // gives a 20x20 badge at (10,10) with alpha 127.
            selectIcon = new BadgeIcon(this, false) {
                @Override
                public void drawProgress(Canvas canvas, float scaleProgress) {
                    Drawable badgeDrawable = getBadgeDrawable();
                    if (badgeDrawable == null) {
                        return;
                    }
                    int scrollX = FolderEditAppIcon.this.getScrollX();
                    int scrollY = FolderEditAppIcon.this.getScrollY();
                    int intrinsicWidth = (int) (badgeDrawable.getIntrinsicWidth() * 0.8f);
                    int originalWidth = intrinsicWidth;
                    int intrinsicHeight = (int) (badgeDrawable.getIntrinsicHeight() * 0.8f);
                    int newWidth = (int) (originalWidth * scaleProgress);
                    int newHeight = (int) (intrinsicHeight * scaleProgress);
                    int x = (originalWidth - newWidth) / 2;
                    int y = (intrinsicHeight - newHeight) / 2;
                    canvas.save();
                    badgeDrawable.setAlpha((int) (255 * scaleProgress));
                    // Adding the host's scroll offsets keeps the badge aligned with the scrolled
                    // content; save/restore confine this translate and the clip to this draw.
                    canvas.translate(getOffsetX() + scrollX, getOffsetY() + scrollY);

                    Rect rect = new Rect(0, 0, originalWidth, intrinsicHeight);
                    canvas.clipRect(rect);
                    badgeDrawable.setBounds(x, y, newWidth + x, newHeight + y);
                    badgeDrawable.draw(canvas);
                    canvas.restore();
                }
            };
        }
        // selected becomes true before the badge animation starts.
        selected = true;
        // mutate() gives this drawable its own state, so the setAlpha in drawProgress does not
        // change other drawables loaded from the same resource.
        Drawable badge = LauncherApplication.getInstance().getResources().
                getDrawable(R.drawable.icon_picked_flag, null).mutate();
        if (selectIcon != null) {
            selectIcon.setBadgeDrawables(badge, null);
            selectIcon.setOffsetX(10);
            selectIcon.setAnimDuration(duration);
            selectIcon.showOrHideBadge(true, true);
        }

    }

    /**
     * 隐藏可选择的标签
     */
    public void hideSelectBadge(int duration) {
        // selected is cleared even if the badge was never created.
        selected = false;
        if (selectIcon != null) {
            selectIcon.showOrHideBadge(false, true);
        }
    }

    public void bindItem(ItemInfo2 itemInfo, ItemAttribute itemDataHolder) {
        setTitle(itemDataHolder.getTitle().toString());
        // Picked items get the highlight; anything else has it removed, so a rebound view drops a
        // stale highlight.
        if (itemInfo.isPicked()) {
            showHighlight();
        } else {
            hideHighlight();
        }
        setIcon(IconCache.getInstance().getIconDrawable(itemInfo.getIntent(), itemInfo.getUserHandle(), itemInfo,
                itemDataHolder, false));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The badge is drawn after the children so it sits on top of the icon.
        super.dispatchDraw(canvas);
        if (selectIcon != null) {
            selectIcon.draw(canvas);
        }
    }


    @Override
    public void setPresenter(FolderEditor presenter) {
        super.setPresenter(presenter);
        updateIconState(false, "FolderEditAppIcon-setPresenter");
    }


    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public View getChildAt(int index) {
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every ACTION_UP toggles selection, and returning true consumes the whole gesture so that
        // ACTION_UP arrives.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP: // 处理点击事件，其他事件都不需要处理
                toggleSelected();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Holds one listener: a new call replaces the previous one, and null stops the callbacks.
     */
    public void setCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Called with the item and its new checked state after the badge changes; a refused selection
     * does not call it.
     */
    public interface CheckedChangeListener {
        void onCheckedChanged(ItemInfo2 shortcutInfo, boolean checked);
    }
}
