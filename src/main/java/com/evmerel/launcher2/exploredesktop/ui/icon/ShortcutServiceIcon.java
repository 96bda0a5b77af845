/*
 * Renders a launcher item that points to a service as one bitmap, with the item's icon beside a
 * title line and a description line, and hands that bitmap to the view as its icon drawable.
 * createIconBitmap, the hook SquareIcon declares, may first swap in the target app's icon for the
 * calendar component. It then badges and shapes the bitmap through createIconWithBadge, and lays
 * it out square when isServiceShortcut holds and wide otherwise. Both layouts take their geometry
 * from the IconLayoutMetrics given to setSuggestIconLayoutParams, so that setter must run before
 * an icon is created, or the badged bitmap is used as it is. Colors come from the theme icon
 * manager in color modes 1 and 2 and from color resources otherwise.
 */
package com.evmerel.launcher2.exploredesktop.ui.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.vivo.framework.themeicon.ThemeIconManager;

import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.copilot.ShortcutServiceInfo;
import app.servicecard.CopilotWidgetProxyView;
import calendar.icon.DynamicIconBase;
import icon.IconProcessUtil;
import log2.Logger;
import app.nightmode.NightModeHelper;
import app.suggest.widget.SugWidgetRefreshControl;
import app.oblalin.IconLayoutMetrics;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.TypefaceHelper;

/**
 * The base class's badge, inset and pressed-state hooks are overridden with empty bodies, so this
 * icon shows none of them.
 */
public class ShortcutServiceIcon extends SquareIcon {

    public static final String TAG = ShortcutServiceIcon.class.getSimpleName();
    // 快照服务名字大小
    public final int titleTextSize;
    // 快照服务描述大小
    public final int descriptionTextSize;

    /**
     * Shared geometry source for both draw methods and both size getters; while it is null the
     * getters return 0 and the draw methods return their input bitmap unchanged.
     */
    public IconLayoutMetrics suggestIconLayoutParams;

    /**
     * Constructor
     *
     * @param context The context.
     * @param attrs   A collection of attributes.
     */
    public ShortcutServiceIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        Resources resources = launcherApplication.getResources();
        // Both text sizes are read once from the application's dimension resources, and only the
        // wide layout uses them; the square layout derives its text size from the icon width
        // instead.
        titleTextSize = resources.getDimensionPixelSize(2131168701);
        descriptionTextSize = resources.getDimensionPixelSize(2131168699);
    }

    @Override
    public float getIconDrawableTransparentSize() {
        // Transparent margin on each side of the icon, half the gap between full size and content
        // size; for example, size 120 and content 100 give 10. Only service shortcuts with metrics
        // report it, and all others get 0.
        if (isServiceShortcut() && suggestIconLayoutParams != null) {
            return (suggestIconLayoutParams.getIconSize() - suggestIconLayoutParams.getIconContentSize()) / 2f;
        }
        return 0;
    }

    @Override
    public float getIconRadius() {
        if (suggestIconLayoutParams != null) {
            if (isServiceShortcut()) {
                // Service shortcuts use the content radius, truncated to a whole number by the int
                // cast.
                return (int) suggestIconLayoutParams.getIconContentRadius();
            }
            LauncherConfig launcherConfig = LauncherConfig.getInstance();
            int originRadius = launcherConfig.getDefaultIconSize();
            float ratio = launcherConfig.getIconScaleFactor();
            // Other shortcuts scale the icon size by the launcher's icon scale factor, divide by
            // the default icon size and round; for example, 192 * 1.0 / 96 gives 2.
            return Math.round(suggestIconLayoutParams.getIconSize() * ratio / originRadius);
        }
        return 0;
    }

    @Override
    public boolean isTypeE() {
        return false;
    }

    @Override
    public void showNotificationBadge2(int restoreStatus, boolean changeBounds) {

    }

    @Override
    public void showNotificationBadge(int notificationType, boolean isInstalled) {

    }

    @Override
    public void setIconInset(int inset, boolean animate) {

    }

    @Override
    public void createIconBitmap(Bitmap srcBitmap, int selectID, int maskChangeID, int notificationSettingsID, boolean defIsShowItemIconTitle) {
        // Without item info nothing is drawn and nothing is posted, so the view keeps its current
        // icon.
        if (getInfo() == null) {
            return;
        }
        Bitmap bitmap = srcBitmap;
        // For the calendar component the given bitmap is replaced by the icon resolved from the
        // shortcut's intent; if resolution yields null, the source bitmap is kept.
        if (getInfo() != null && DynamicIconBase.calendarComponent.equals(getInfo().getComponent2())) {
            Bitmap calculateBitmap = loadShortcutAppIcon();
            if (calculateBitmap != null) {
                bitmap = calculateBitmap;
            }
        }

        // The badged, mask-shaped bitmap from the base class is laid out square for service
        // shortcuts and wide otherwise; both layouts hand back their input when metrics are
        // missing or sizes are not positive.
        Bitmap extraBitmap = createIconWithBadge(bitmap, selectID, maskChangeID, notificationSettingsID, defIsShowItemIconTitle);
        if (isServiceShortcut()) {
            extraBitmap = drawSquareShortcutBitmap(extraBitmap);
        } else {
            extraBitmap = drawWideShortcutBitmap(extraBitmap);
        }
        // postIconDrawable applies this at once on the main thread and otherwise posts it to the
        // launcher's handler, which lets this method run inside reloadIconAsync's background task.
        Drawable bitmapDrawable = new CopyableBitmapDrawable(getResources(), extraBitmap);
        postIconDrawable(bitmapDrawable, 0);
    }

    /**
     * Sends a system accessibility event.
     *
     * @param event The event.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // When accessibility focus lands on this view, a hover-enter event is sent before the base
        // class fills in the focused event.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the action bits are compared, so a down event is recognised whatever pointer index
        // is packed into the action.
        int mask = event.getAction() & MotionEvent.ACTION_MASK;
        if (mask == MotionEvent.ACTION_DOWN) {
            // On each touch down the touched item is handed to the suggestion widget refresh
            // control as a non-suggestion item, before normal touch handling runs.
            SugWidgetRefreshControl.getInstance().setNotSuggestionItemInfo(getTouchDownItemInfo());
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setIconPressed(boolean pressed) {

    }

    /**
     * 绘制宽版服务快捷方式：左侧为图标，右侧为名称和描述
     *
     * @param srcBitmap 图标
     * @return 绘制好的图，参数不合法时返回原图
     */
    public final Bitmap drawWideShortcutBitmap(Bitmap srcBitmap) {
        if (suggestIconLayoutParams == null) {
            Logger.w(TAG, "drawShortcutServiceBitmap error mSuggestIconLayoutParams is null ");
            return srcBitmap;
        }
        ThemeIconManager iconManager = ThemeIconManager.getInstance();
        Context context = LauncherApplication.getInstance();
        // -1 is all bits set, which as an ARGB int is opaque white; only the night-mode branch
        // leaves it, so night-mode titles are white.
        int iconForeColor = -1;
        int iconMainColor = context.getColor(2131099841);
        int backColor;
        int iconColorMode = iconManager.getIconColorMode();
        // In color modes 1 and 2 theme colors win; a foreground or main color of -1 falls back to
        // a color resource, but the background color is used as given.
        if (iconColorMode == 2 || iconColorMode == 1) {
            backColor = iconManager.getIconBackColor();
            iconForeColor = iconManager.getIconForeColor();
            iconMainColor = iconManager.getIconMainColor();
            if (iconForeColor == -1) {
                iconForeColor = context.getColor(2131101108);
            }
            if (iconMainColor == -1) {
                iconMainColor = context.getColor(2131101110);
            }
        } else if (NightModeHelper.isNightMode()) {
            iconMainColor = context.getColor(2131099844);
            backColor = context.getColor(2131099842);
        } else {
            // Day mode: white background and black title, while the description keeps the default
            // main color resource.
            backColor = -1;
            iconForeColor = Color.BLACK;
        }
        Logger.d(TAG, " iconColorMode : " + iconColorMode + " ,foreColor: " + iconForeColor + " ,mainColor: " + iconMainColor + " ,backColor: " + backColor);

        int contentSize = suggestIconLayoutParams.getIconContentSize();
        int iconSize = suggestIconLayoutParams.getIconSize();
        //带阴影的图标  全图减掉content的大小二分之一
        int paddingSize = (iconSize - contentSize) / 2;

        // Width is a padding on each side of two content widths plus the gap, plus two more
        // paddings; for example, icon 120, content 100 and gap 20 give padding 10, width
        // 20+200+20+20 = 260 and height 120.
        int srcWidth = paddingSize * 2 + contentSize * 2 + suggestIconLayoutParams.getGapX() + paddingSize * 2;
        int srcHeight = paddingSize * 2 + contentSize;

        // Copilot widget proxy metrics replace both with their own service icon width and icon
        // size.
        if (suggestIconLayoutParams instanceof CopilotWidgetProxyView) {
            srcWidth = ((CopilotWidgetProxyView) suggestIconLayoutParams).getServiceIconWidth();
            srcHeight = ((CopilotWidgetProxyView) suggestIconLayoutParams).getIconSize();
        }

        float radius = suggestIconLayoutParams.getIconContentRadius();
        // Bitmap.createBitmap throws for a zero or negative size, so the source is returned
        // instead.
        if (srcWidth <= 0 || srcHeight <= 0) {
            Logger.w(TAG, "drawShortcutServiceBitmap error width or height illegal");
            return srcBitmap;
        }

        Bitmap newBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        //不需要夜间模式
        NightModeHelper.disableNightMode(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        GradientDrawable backGround = new GradientDrawable();

        //显示位置大小
        backGround.setSize(srcWidth, srcHeight);
        backGround.setColor(backColor);
        //Style
        backGround.setShape(GradientDrawable.RECTANGLE);
        backGround.setCornerRadius(radius);
        //抖动
        backGround.setDither(true);
        backGround.setBounds(0, 0, srcWidth, srcHeight);

        //背景透明，设置为当前View的背景
        backGround.setAlpha(0);
        // setBackground is deferred to the view's UI thread with post, because this method is also
        // reached from reloadIconAsync's background task.
        post(() -> applyBackground(backGround));
        float scale = 1.0f;
        if (suggestIconLayoutParams instanceof CopilotWidgetProxyView) {
            // A proxy's scale shrinks the icon; other metrics keep 1.0, so the icon fills iconSize
            // at the origin.
            scale = ((CopilotWidgetProxyView) suggestIconLayoutParams).getScale();
        }
        //将图标画到左边
        int x = (int) (paddingSize * (1f - scale));
        // The icon is drawn at iconSize * scale and shifted by the space the scaling frees: x by
        // padding * (1 - scale), and y by half the freed height. For example, scale 0.8, padding
        // 10 and height 120 give x 2, y 12 and a 96 px icon.
        int y = (int) (srcHeight * (1f - scale) / 2);
        Rect baseRect = new Rect(x, y, (int) (x + iconSize * scale), (int) (y + iconSize * scale));
        canvas.drawBitmap(srcBitmap, null, baseRect, paint);

        //图标名
        String mainText;
        //图标描述
        String descText;
        ItemInfo2 itemInfo = getInfo();
        // The title is the service title and the description is the item title; nulls and
        // non-service items become empty strings, so drawText never receives null.
        if (itemInfo instanceof ShortcutServiceInfo) {
            mainText = ((ShortcutServiceInfo) itemInfo).getServiceTitle();
            descText = ((ShortcutServiceInfo) itemInfo).getTitle();

            if (mainText == null) {
                mainText = "";
            }

            if (descText == null) {
                descText = "";
            }
        } else {
            mainText = "";
            descText = "";
        }

        // The content description changes only for a non-empty title, so any earlier description
        // otherwise stays in place.
        if (!TextUtils.isEmpty(mainText)) {
            setContentDescription(mainText);
        }

        // The scaled transparent margin of the icon is half of iconSize * scale * (1 - content /
        // iconSize); for example, 120, 100 and scale 0.8 give 96 * (1/6) / 2 = 8.
        float blurSize = iconSize * scale * (1f - contentSize / (float) iconSize) / 2;

        //图标名字
        paint.setTextSize(titleTextSize);
        Typeface typeface = TypefaceHelper.getSansTypeface(60);
        paint.setTypeface(typeface);
        paint.measureText(mainText);
        // Both lines start 12 px to the right of the drawn icon.
        int startX = baseRect.right + 12;
        paint.setColor(iconForeColor);
        // Title baseline is the top of the visible icon content plus the absolute font ascent, so
        // glyph tops meet that edge, plus an offset from a dimension resource.
        canvas.drawText(mainText, startX, y + blurSize + Math.abs(paint.getFontMetrics().ascent) + context.getResources().getDimensionPixelSize(2131168700), paint);

        //图标描述
        paint.setTextSize(descriptionTextSize);
        typeface = TypefaceHelper.getSansTypeface(40);
        paint.setTypeface(typeface);
        paint.setColor(iconMainColor);
        // Description baseline is the bottom of the visible content minus the font descent, so
        // descenders end at that edge, then moved by another dimension-resource offset.
        canvas.drawText(descText, startX, baseRect.bottom - blurSize - Math.abs(paint.getFontMetrics().descent) + context.getResources().getDimensionPixelSize(2131168698), paint);
        return newBitmap;
    }

    /**
     * Unlike the wide layout, this paints an opaque rounded panel into the bitmap, draws the icon
     * at 80% of content size in its left part, and scales the text with the icon.
     */
    public final Bitmap drawSquareShortcutBitmap(Bitmap srcBitmap) {
        if (suggestIconLayoutParams == null) {
            Logger.w(TAG, "drawShortcutServiceBitmap error mSuggestIconLayoutParams is null ");
            return srcBitmap;
        }

        ThemeIconManager iconManager = ThemeIconManager.getInstance();
        Context context = LauncherApplication.getInstance();
        int iconMainColor = context.getColor(2131099841);

        // Outside color modes 1 and 2, background and main colors come from color resources and
        // the title is black; night mode is not consulted here.
        int backColor = context.getColor(2131101103);

        int iconForeColor;
        int iconColorMode = iconManager.getIconColorMode();
        // Theme colors of -1, including the background here, fall back to color resources.
        if (iconColorMode == 2 || iconColorMode == 1) {
            backColor = iconManager.getIconBackColor();
            iconForeColor = iconManager.getIconForeColor();
            iconMainColor = iconManager.getIconMainColor();
            if (iconForeColor == -1) {
                iconForeColor = context.getColor(2131101108);
            }

            if (iconMainColor == -1) {
                iconMainColor = context.getColor(2131101110);
            }

            if (backColor == -1) {
                backColor = context.getColor(2131101104);
            }
        } else {
            iconForeColor = Color.BLACK;
        }
        Logger.d(TAG, " iconColorMode : " + iconColorMode + " ,foreColor: " + iconForeColor + " ,mainColor: " + iconMainColor + " ,backColor: " + backColor);

        // The padding ratio feeds d below, the vertical inset of both text lines.
        float iconRatio = LauncherConfig.getInstance().getIconPaddingRatio();

        //去掉外部阴影，只绘制进程背景
        int contentSize = suggestIconLayoutParams.getIconContentSize();
        float radius = suggestIconLayoutParams.getIconContentRadius();
        //带阴影的图标  全图减掉content的大小二分之一
        int iconSize = suggestIconLayoutParams.getIconSize();
        int paddingSize = (iconSize - contentSize) / 2;
        // The panel spans two contents, the gap and one padding on each side, and the bitmap adds
        // two more paddings; for example, icon 120, content 100 and gap 20 give a 240 panel on a
        // 260 x 120 bitmap.
        int squareWidth = paddingSize * 2 + contentSize * 2 + suggestIconLayoutParams.getGapX();
        int srcWidth = squareWidth + paddingSize * 2;
        int srcHeight = paddingSize * 2 + contentSize;

        if (srcWidth <= 0 || srcHeight <= 0) {
            Logger.w(TAG, "drawShortcutServiceBitmap error width or height illegal");
            return srcBitmap;
        }

        Bitmap newBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        //不需要夜间模式
        NightModeHelper.disableNightMode(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        GradientDrawable backGround = new GradientDrawable();
        //显示位置大小
        backGround.setSize(squareWidth, contentSize);
        backGround.setColor(backColor);
        //Style
        backGround.setShape(GradientDrawable.RECTANGLE);
        backGround.setCornerRadius(radius);
        backGround.setDither(true);
        // The panel starts at the padding offset and is content tall, so a padding-wide ring
        // around it stays transparent; with padding 10 it covers x 10..250.
        backGround.setBounds(paddingSize, paddingSize, paddingSize + squareWidth, paddingSize + contentSize);
        backGround.draw(canvas);

        //图标（图标比例保持原来的0.8不变）
        int bitmapWidth = Math.round(contentSize * 0.8f);
        // The icon is square at 80% of content, and the rect below insets it by 10% of content on
        // both axes; with content 100 and padding 10 it spans 20..100, centered in the panel's
        // first content-sized square.
        int bitmapHeight = bitmapWidth;

        //图标居中
        Rect baseRect = new Rect(paddingSize + (int) Math.round(contentSize * 0.1f), paddingSize + (int) Math.round(contentSize * 0.1f),
                paddingSize + (int) Math.round(contentSize * 0.1f) + bitmapWidth, paddingSize + (int) Math.round(contentSize * 0.1f) + bitmapHeight);
        canvas.drawBitmap(srcBitmap, null, baseRect, paint);

        //图标名字\描述
        //图标名
        String mainText;
        //图标描述
        String descText;
        ItemInfo2 itemInfo = getInfo();
        // Text comes from the same sources as in the wide layout, with empty strings for null
        // values or non-service items.
        if (itemInfo instanceof ShortcutServiceInfo) {
            mainText = ((ShortcutServiceInfo) itemInfo).getServiceTitle();
            descText = ((ShortcutServiceInfo) itemInfo).getTitle();

            if (mainText == null) {
                mainText = "";
            }

            if (descText == null) {
                descText = "";
            }
        } else {
            mainText = "";
            descText = "";
        }

        if (!TextUtils.isEmpty(mainText)) {
            setContentDescription(mainText);
        }

        // Text starts a fifth of the icon width right of the icon, and d insets both lines by the
        // icon's padding share; for example, icon 80 and ratio 0.8 give start 116 and d 8.
        float textStartX = baseRect.right + 0.2f * bitmapWidth;
        float d = (float) bitmapWidth * (1f - iconRatio) / 2;

        //图标名字
        float mainTextSize = 0.4f * bitmapWidth;
        // The title size starts at 40% of the icon width, 32 px for an 80 px icon.
        paint.setTextSize(mainTextSize);
        Typeface typeface = TypefaceHelper.getSansTypeface(60);
        paint.setTypeface(typeface);
        float textWith = paint.measureText(mainText);

        // Text may reach the panel's right edge less a right margin of a fifth of the icon width.
        float maxTextRight = (squareWidth + paddingSize);
        //判断文字是否超长
        if (textStartX + textWith + 0.2f * bitmapWidth > maxTextRight) {
            // An overlong title shrinks in proportion so its measured width fits exactly: start
            // 116, margin 16, limit 250 and width 150 leave room 118, giving size 32 * 118 / 150 ≈
            // 25.2.
            mainTextSize = mainTextSize * (maxTextRight - textStartX - 0.2f * bitmapWidth) / textWith;
            paint.setTextSize(mainTextSize);
        }

        paint.setColor(iconForeColor);
        // Title baseline is the icon top plus d plus the absolute font ascent.
        canvas.drawText(mainText, textStartX, baseRect.top + d + Math.abs(paint.getFontMetrics().ascent), paint);

        //图标描述
        float descTextSize = mainTextSize * 0.75f;
        // The description is three quarters of the final, possibly shrunk, title size, so it
        // shrinks with the title without being measured itself.
        paint.setTextSize(descTextSize);
        typeface = TypefaceHelper.getSansTypeface(40);
        paint.setTypeface(typeface);
        paint.setColor(iconMainColor);
        // Description baseline sits d above the icon's bottom, less the font descent.
        canvas.drawText(descText, textStartX, baseRect.bottom - d - Math.abs(paint.getFontMetrics().descent), paint);
        return newBitmap;
    }

    private void applyBackground(GradientDrawable backGround) {
        setBackground(backGround);
    }

    public final boolean isServiceShortcut() {
        // Service shortcuts are recognised only by an order index of -120; with no item info the
        // result is false.
        return getInfo() != null && getInfo().getOrderIndex() == -120L;
    }

    public void setSuggestIconLayoutParams(IconLayoutMetrics suggestIconLayoutParams) {
        // Must be set before createIconBitmap for either layout to draw anything new.
        this.suggestIconLayoutParams = suggestIconLayoutParams;
    }

    public int getBackColorForOpenCloseAnim() {
        Context launcherApplication = LauncherApplication.getInstance();
        // The base color is one of two color resources, chosen by night mode.
        int lightColor = NightModeHelper.isNightMode() ? launcherApplication.getColor(2131099842) : launcherApplication.getColor(2131099843);
        ThemeIconManager iconManager = ThemeIconManager.getInstance();
        int iconColorMode = iconManager.getIconColorMode();
        if (iconColorMode == 2 || iconColorMode == 1) {
            int backColor = iconManager.getIconBackColor();
            int foreColor = iconManager.getIconForeColor();
            // In color modes 1 and 2 the theme background is blended with 6% of the foreground per
            // ARGB channel; for example, background red 200 and foreground red 0 give 188.
            lightColor = Color.argb((int) (Color.alpha(backColor) * 0.94f + Color.alpha(foreColor) * 0.06f),
                    (int) (Color.red(backColor) * 0.94f + Color.red(foreColor) * 0.06f),
                    (int) (Color.green(backColor) * 0.94f + Color.green(foreColor) * 0.06f),
                    (int) (Color.blue(backColor) * 0.94f + Color.blue(foreColor) * 0.06f));
        }
        return lightColor;
    }

    /**
     * 加载快捷方式所指向应用的图标
     *
     * @return 处理后的应用图标，无法解析时返回 null
     */
    public final Bitmap loadShortcutAppIcon() {
        ItemInfo2 itemInfo = getInfo();
        // Any missing link from item to intent to user handle returns null, which createIconBitmap
        // treats as keeping the source bitmap.
        if (itemInfo == null || itemInfo.getIntent() == null || itemInfo.getAttribute() == null || itemInfo.getAttribute().getUserHandle() == null) {
            return null;
        }
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        if (launcherApplication == null) {
            return null;
        }
        LauncherAppsCompat2 mLauncherApps = LauncherAppsCompat2.getInstance(launcherApplication);
        if (mLauncherApps == null) {
            return null;
        }
        // Resolves the intent for the item's user; an unresolved activity gives null.
        LauncherActivityWrapper info = mLauncherApps.resolveActivity(itemInfo.getIntent(),
                itemInfo.getAttribute().getUserHandle());
        if (info != null) {
            Drawable originIcon = info.getIcon(0);
            // The resolved activity's icon is redrawn through IconProcessUtil, keyed by its
            // package and class name.
            return IconProcessUtil.redrawIconBySystem(launcherApplication, info.getComponentName().getPackageName(),
                    info.getComponentName().getClassName(), originIcon, true);
        }
        return null;
    }

}
