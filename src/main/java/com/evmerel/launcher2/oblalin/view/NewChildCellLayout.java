/*
 * Builds and colours one cell of a service card from a ServiceItemInfo. initContent inflates one
 * of two child layouts: a title layout with title, subtitle and corner badge, or a content layout
 * with main text, description, a side icon or pill button and an optional clipped background
 * picture. It stores the chosen texts, colour strings and bitmaps in fields. updateTextSizes then
 * scales fonts and margins from the cell's pixel size, and updateStyle rebinds the attached
 * ItemIcon and recolours text and icon from the wallpaper colour mode, night mode and whether the
 * cell has its own picture. refresh reruns that colour pass later and reads the fields initContent
 * filled, so initContent must run first.
 */
package com.evmerel.launcher2.oblalin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.loader.R;

import app.nightmode.NightModeHelper;
import app.servicecard.ServiceItemInfo;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import app.util3.CopyableBitmapDrawable;
import app.util3.TypefaceHelper;
import app.wallpaper.WallpaperColorAbsorbManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import dispatch.SugWidgetReporter;

import log2.Logger;

public class NewChildCellLayout extends ConstraintLayout {
    /**
     * Starting value of extButtonColor; initContent may replace it with the item's own colour
     * string.
     */
    public final String defaultColor = "#333333";
    /**
     * Starting value of extButtonDarkColor, used for the button background in night mode when the
     * cell has no picture of its own.
     */
    public final String defaultDarkColor = "#FFFFFF";
    public ItemIcon icon;
    /**
     * Set in initContent when the background image bitmap or the extra-zone bitmap is non-null. It
     * is only ever ORed, never cleared. While true, the colour passes use the fixed resource
     * colours even when the wallpaper mode is 1 or 2.
     */
    public boolean hasExtraIcon = false;
    /**
     * Taken from the background image even when its bitmap is null; it only affects colours while
     * hasExtraIcon is true.
     */
    public boolean isDarkBg = false;
    /**
     * The view fields stay null until initContent runs, and only the views of the chosen layout
     * are assigned, so every later pass null-checks each one.
     */
    public TextView titleView = null;
    public TextView subtitleView = null;
    public TextView badgeView = null;
    public TextView descView = null;
    public TextView descWithTitleView = null;
    public TextView mainTextView = null;
    public TextView extButtonView = null;
    /**
     * Created only when the pill button is shown. updateTextColors recolours this same drawable in
     * place, so a hidden button keeps it null and is skipped.
     */
    public GradientDrawable extButtonBackground = null;
    public ImageView extIconView = null;
    /**
     * Day and night images for the side icon; updateExtIcon picks one, or tints the day image in
     * the wallpaper colour modes.
     */
    public Bitmap iconBitmap = null;
    public Bitmap darkIconBitmap = null;
    /**
     * Colour strings read with Color.parseColor. The item may overwrite them with empty or null
     * values, which TextUtils.isEmpty treats as "use the resource colour".
     */
    public String extButtonColor = defaultColor;
    public String extButtonDarkColor = defaultDarkColor;
    public boolean hasExtIcon = false;
    /**
     * Kept as a field because it is shown on the button, sent with the click report and checked by
     * updateTextSizes.
     */
    public String extButtonText = "";

    /**
     * Stays -1 until initContent stores the radius used for the badge corners and the clipped
     * picture.
     */
    public float cornerRadius = -1;
    /**
     * Saved so updateTextColors can rebuild the badge background after a wallpaper-colour pass has
     * replaced it.
     */
    public int badgeColor = -1;
    /**
     * Captured from the inflated badge before any recolouring, so the fixed-colour branch can
     * restore the layout's own text colour.
     */
    public int badgeTextColor = -1;

    public NewChildCellLayout(@NonNull Context context) {
        this(context, null);
    }

    public NewChildCellLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewChildCellLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NewChildCellLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // ConstraintLayout 1.1 takes no style resource, so defStyleRes is not passed on.
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * Assigned in the constructor; used for inflating, resolving colour resources and converting
     * dp.
     */
    public final Context context;
    /**
     * Derives four text sizes as fractions of the cell width. For width 330 px they come to about
     * 40, 35, 30 and 25 px, applied as raw pixels. Right paddings and top margins use the same
     * proportional scheme.
     */
    public void updateTextSizes(int width, int height) {
        float textSize_16 = (float)(width * 0.1212121);
        // A width of zero or less, for example before the cell has a size, falls back to fixed dp
        // sizes.
        if (textSize_16 <= 0) {
            textSize_16 = dpToPx(16);// 默认大小
        }
        float textSize_14 = (float)(width * 0.1060606);
        if (textSize_14 <= 0) {
            textSize_14 = dpToPx(14);// 默认大小
        }
        float textSize_12 = (float)(width * 0.0909091);
        if (textSize_12 <= 0) {
            textSize_12 = dpToPx(12);// 默认大小
        }
        float textSize_10 = (float)(width * 0.0757575);
        if (textSize_10 <= 0) {
            textSize_10 = dpToPx(10);// 默认大小
        }

        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_14 );
            // The right padding is truncated to an int: 330 × 0.083333 = 27.49989, which gives 27
            // px.
            titleView.setPadding(0, 0, (int)(width * 0.083333), 0);
        }
        if (subtitleView != null) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_10);
            subtitleView.setPadding(0, 0, (int)(width * 0.083333), 0);
        }

        if (descWithTitleView != null) {
            descWithTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_10);
            // The top margin is only rewritten when the view reports a visible cursor; otherwise
            // the margin from the inflated layout stays.
            if (descWithTitleView.isCursorVisible()) {
                ConstraintLayout.LayoutParams descWithTitleViewLay = (ConstraintLayout.LayoutParams) descWithTitleView.getLayoutParams();
                descWithTitleViewLay.setMargins(0, (int) (height * 0.050607), 0, 0);
                descWithTitleView.setLayoutParams(descWithTitleViewLay);
            }
        }

        if (descView != null) {
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_12);
            if (descView.isCursorVisible()) {
                ConstraintLayout.LayoutParams descViewLay = (ConstraintLayout.LayoutParams) descView.getLayoutParams();
                // The same value is used above and below. For height 330 it is 20 px each.
                int margin = (int) (height * 0.060607);
                descViewLay.setMargins(0, margin ,0, margin);
                descView.setLayoutParams(descViewLay);
            }
        }

        if (mainTextView != null) {
            mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_16);
            if (mainTextView.isCursorVisible()) {
                ConstraintLayout.LayoutParams mainTextViewLay = (ConstraintLayout.LayoutParams) mainTextView.getLayoutParams();
                mainTextViewLay.setMargins(0, (int) (height * 0.151516), 0, 0);
                mainTextView.setLayoutParams(mainTextViewLay);
            }
        }

        if (badgeView != null) {
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_10);
            // The fixed -1 dp is converted with the screen density. At density 3 it becomes -3 px
            // of top padding, which lifts the badge text.
            int density = -1;// 固定为-1dp
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, density, context.getResources().getDisplayMetrics());
            badgeView.setPadding(0, px, 0, 0);
        }

        if (extButtonView != null) {
            extButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_12);
        }

        // Extra right padding is added when a side icon or button text is present. For width 330,
        // 330 × 0.030303 = 9.99999, and the int cast makes that 9 px.
        if (hasExtIcon || !TextUtils.isEmpty(extButtonText)) {
            if (descWithTitleView != null) {
                descWithTitleView.setPadding(0, 0, (int)(width * 0.030303), 0);
            }
            if (mainTextView != null) {
                mainTextView.setPadding(0, 0, (int)(width * 0.030303), 0);
            }
        }

        // The title gets a bottom margin only when both the title and the subtitle views report a
        // visible cursor.
        if (titleView != null && subtitleView != null) {
            if (titleView.isCursorVisible() && subtitleView.isCursorVisible()) {
                ConstraintLayout.LayoutParams lp_titleView = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
                ConstraintLayout.LayoutParams lp_subtitleView = (ConstraintLayout.LayoutParams) subtitleView.getLayoutParams();
                lp_titleView.setMargins(0, 0, 0, (int)(height * 0.037037));
                titleView.setLayoutParams(lp_titleView);
            }
        }
    }

    /**
     * Multiplies dp by the display density and adds half a pixel, keeping the float result. For 16
     * dp at density 3 it returns 48.5.
     */
    public final float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * itemInfo is dereferenced at once, so it must be non-null. width and height are the cell size
     * in pixels, used for text scaling and for the clipped picture. The children are inflated with
     * attachToRoot true, so the findViewById calls below search the views just added.
     */
    public void initContent(ServiceItemInfo itemInfo, float cornerRadius, boolean isTitleLayout, int width, int height) {
        Logger.debug("NewChildCellLayout", "initContent, itemInfo= " + itemInfo);
        this.cornerRadius = cornerRadius;
        // hasExtraIcon is set only by a non-null bitmap, while isDarkBg is copied whenever the
        // background image exists.
        if (itemInfo.getBgImage() != null) {
            hasExtraIcon = hasExtraIcon || (itemInfo.getBgImage().getBitmap() != null);
            isDarkBg = itemInfo.getBgImage().getIsDarkBg();
        }
        String title = "", subtitle = "", mainText = "", despText = "";
        String badge = "", badgeCl = "";
        int subIconType = 0;
        Bitmap extraIcon = null;
        // In the title layout, the title and subtitle views are used without null checks, so that
        // layout must contain them. The badge is optional.
        if (isTitleLayout) {
            title = itemInfo.getTitle3();
            subtitle = itemInfo.getSubTitle();

            if (itemInfo.getSubscript() != null) {
                badge = itemInfo.getSubscript().getText();
                badgeCl = itemInfo.getSubscript().getColor();
            }

            LayoutInflater.from(context).inflate(2131558672, this, true);
            titleView = findViewById(R.id.title);
            subtitleView = findViewById(2131362952);

            setTextFont(titleView, 60);
            titleView.setText(title);
            // An empty subtitle hides its view and gets no font or text.
            if (TextUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                setTextFont(subtitleView, 40);
                subtitleView.setText(subtitle);
            }

            badgeView = findViewById(2131362955);
            if (badgeView != null) {
                if (TextUtils.isEmpty(badge)) {
                    badgeView.setVisibility(View.GONE);
                } else {
                    badgeView.setText(badge);
                    // The badge text colour is read before any colour pass touches it, so this is
                    // the layout's own colour.
                    badgeTextColor = badgeView.getCurrentTextColor();
                    GradientDrawable gd = new GradientDrawable();
                    // Without a colour string the badge uses a resource colour. If parsing fails,
                    // the error is logged, this drawable gets no colour and badgeColor keeps its
                    // earlier value, which updateTextColors applies later.
                    if (TextUtils.isEmpty(badgeCl)) {
                        badgeColor = context.getColor(2131100939);
                        gd.setColor(badgeColor);
                    } else {
                        try {
                            badgeColor = Color.parseColor(badgeCl);
                            gd.setColor(badgeColor);
                        } catch (Exception e) {
                            Logger.error("NewChildCellLayout", "background, parseColor e：" + e);
                        }
                    }
                    // Corner pairs run top-left, top-right, bottom-right, bottom-left, so only the
                    // top-right and bottom-left corners are rounded.
                    gd.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius});
                    badgeView.setBackground(gd);
                }
            }
        } else {
            if (itemInfo.getExtraZoneInfo() != null) {
                mainText = itemInfo.getExtraZoneInfo().getMainText();
                despText = itemInfo.getExtraZoneInfo().getDespText();
                // Without sub-icon info the button text, colours and bitmaps keep their defaults,
                // and subIconType stays 0, so no side icon is shown.
                if (itemInfo.getExtraZoneInfo().getSubIconInfo() != null) {
                    extButtonText = itemInfo.getExtraZoneInfo().getSubIconInfo().getIconText();
                    extButtonColor = itemInfo.getExtraZoneInfo().getSubIconInfo().getIconColor();
                    extButtonDarkColor = itemInfo.getExtraZoneInfo().getSubIconInfo().getIconColorDark();
                    iconBitmap = (itemInfo.getExtraZoneInfo().getSubIconInfo().getIconBitmap());
                    darkIconBitmap = (itemInfo.getExtraZoneInfo().getSubIconInfo().getDarkIconBitmap());
                    subIconType = itemInfo.getExtraZoneInfo().getSubIconInfo().getIconType();
                }
                extraIcon = itemInfo.getExtraZoneInfo().getBitmap();
                hasExtraIcon = (extraIcon != null) || hasExtraIcon;
            }
            LayoutInflater.from(context).inflate(2131558673, this, true);

            ImageView extIcon = findViewById(2131361979);
            // For card type 3, the picture is drawn into a new width × height bitmap clipped to a
            // rectangle whose bottom two corners are rounded (radii order: top-left, top-right,
            // bottom-right, bottom-left).
            if (extraIcon != null && itemInfo.getCardType() == 3) {
                Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundedBitmap);

                Path path = new Path();
                float[] radii = {0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};

                RectF rect = new RectF(0, 0, width, height);
                path.addRoundRect(rect, radii, Path.Direction.CW);
                canvas.clipPath(path);

                int bitmapWidth = extraIcon.getWidth();
                int bitmapHeight = extraIcon.getHeight();
                float scale;
                // A portrait picture is scaled to fill the width; any other picture is scaled to
                // fill the height. A 100×200 picture in a 300×150 cell scales by 3 to 300×600, is
                // drawn from the top-left and is cut off below. A 400×200 picture scales by 0.75
                // to 300×150.
                if (bitmapWidth < bitmapHeight) {
                    scale = (float) width / bitmapWidth;
                } else {
                    scale = (float) height / bitmapHeight;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap scaledBitmap = Bitmap.createBitmap(extraIcon, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                setRoundedBitmap(extIcon, roundedBitmap);
                // Bitmap.createBitmap can hand back the source bitmap itself. Only a separate
                // scaled copy is recycled, so the item's own bitmap stays usable.
                if (scaledBitmap != extraIcon) {
                    scaledBitmap.recycle();
                }

            } else {
                extIcon.setVisibility(View.GONE);
            }


            extIconView = findViewById(2131362233);
            // On touch-down the item is recorded with SugWidgetRefreshControl. Returning false
            // lets the click listener still receive the gesture.
            extIconView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            SugWidgetRefreshControl.getInstance().setNotSuggestionItemInfo(itemInfo);
                            break;
                    }
                    return false;
                }
            });

            // subIconType is a local that only becomes 2 or 3 after the sub-icon info was read, so
            // the chained getters below are non-null. Only type 2 with jump info makes the icon
            // clickable; otherwise it is hidden from accessibility.
            if (iconBitmap != null && (subIconType == 3
                    || subIconType == 2)) {
                hasExtIcon = true;
                updateExtIcon();
                if (itemInfo.getExtraZoneInfo().getSubIconInfo().getJumpInfo() != null && subIconType == 2) {
                    extIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VCodeDataReport.getInstance(getContext()).startLaunchTiming(itemInfo);
                            OblaLinUtils.startShortcutServiceActivity(itemInfo, true);
                            SugWidgetReporter.getInstance().reportWidgetClick(itemInfo, true, null);
                        }
                    });
                    extIconView.setContentDescription(itemInfo.getExtraZoneInfo().getSubIconInfo().getIconDesp());
                } else {
                    extIconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            } else {
                hasExtIcon = false;
                Logger.info2("NewChildCellLayout", "icon == null");
                extIconView.setVisibility(View.GONE);
            }

            descView = findViewById(2131362138);
            // The three text views split the cases. Description alone shows descView. Main text
            // plus description shows mainTextView with descWithTitleView. Main text alone shows
            // only mainTextView.
            if (TextUtils.isEmpty(despText) || !TextUtils.isEmpty(mainText)) {
                descView.setVisibility(View.GONE);
            } else {
                setTextFont(descView, 40);
                descView.setText(despText);
            }

            descWithTitleView = findViewById(2131361962);
            if (TextUtils.isEmpty(despText) || TextUtils.isEmpty(mainText)) {
                descWithTitleView.setVisibility(View.GONE);
            } else {
                setTextFont(descWithTitleView, 40);
                descWithTitleView.setText(despText);
            }

            mainTextView = findViewById(2131362213);
            if (TextUtils.isEmpty(mainText)) {
                mainTextView.setVisibility(View.GONE);
            } else {
                setTextFont(mainTextView, 60);
                mainTextView.setText(mainText);
            }

            extButtonView = findViewById(2131362232);
            extButtonView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            SugWidgetRefreshControl.getInstance().setNotSuggestionItemInfo(itemInfo);
                            break;
                    }
                    return false;
                }
            });
            // The pill button is shown only when it has text and no side icon is shown, so the
            // icon takes precedence.
            if (TextUtils.isEmpty(extButtonText) || hasExtIcon) {
                extButtonView.setVisibility(View.GONE);
            } else {
                setTextFont(extButtonView, 50);
                extButtonBackground = new GradientDrawable();
                extButtonBackground.setShape(GradientDrawable.RECTANGLE);
                // A 100 px radius on every corner gives a pill shape for any button up to 200 px
                // tall.
                extButtonBackground.setCornerRadii(new float[]{100, 100, 100, 100, 100, 100, 100, 100});
                if (TextUtils.isEmpty(extButtonColor)) {
                    extButtonBackground.setColor(context.getColor(2131100935));
                } else {
                    try {
                        // If the colour string fails to parse, the error is logged and the
                        // background is left without a colour until updateTextColors sets one.
                        extButtonBackground.setColor(Color.parseColor(extButtonColor));
                    } catch (Exception e) {
                        Logger.error("NewChildCellLayout", "mExtBtGradientDrawable, parseColor e：" + e);
                    }
                }
                extButtonView.setBackground(extButtonBackground);
                extButtonView.setText(extButtonText);
                // Accessibility services are told this text view is a Button.
                extButtonView.setAccessibilityDelegate(new AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(@NonNull View host,
                                                                  @NonNull AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClassName(Button.class.getName());
                    }
                });
            }

            // The click listener is attached even when the button is hidden. The report carries
            // the current extButtonText.
            extButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VCodeDataReport.getInstance(getContext()).startLaunchTiming(itemInfo);
                    OblaLinUtils.startShortcutServiceActivity(itemInfo, true);
                    SugWidgetReporter.getInstance().reportWidgetClick(itemInfo, true, extButtonText);
                }
            });
        }

        // Sizing and styling come last because they act on the views found above.
        updateTextSizes(width, height);
        updateStyle();
    }

    /**
     * Reruns the colour and icon passes, for example after night mode or the wallpaper colours
     * change. updateStyle repeats the first two calls and also rebinds the icon.
     */
    public void refresh() {
        updateTextColors();
        updateExtIcon();
        updateStyle();
    }

    /**
     * Wraps the bitmap as a drawable without changing its pixels; any rounding was drawn in
     * initContent. A null view or bitmap leaves the view unchanged.
     */
    public final void setRoundedBitmap(ImageView image, Bitmap iconBitmap) {
        if (image != null && iconBitmap != null) {
            Drawable d = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), iconBitmap);
            image.setImageDrawable(d);
        }
    }

    /**
     * The wrapped drawable is mutated before tinting, so the tint stays on this drawable instead
     * of its shared state.
     */
    public void setTintedBitmap(ImageView image, Bitmap b, int color) {
        if (image != null && b != null) {
            Drawable drawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), b);
            drawable = DrawableCompat.wrap(drawable);
            drawable = drawable.mutate();
            if (null != drawable) {
                DrawableCompat.setTint(drawable, color);
                image.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Collects the non-empty texts in the order title, subtitle, main text, description with
     * title, description. Each is followed by a space, so the result is either empty or ends with
     * a space.
     */
    public String getAccessibilityContent() {
        StringBuilder content = new StringBuilder();
        if (titleView != null && !TextUtils.isEmpty(titleView.getText())) {
            content.append(titleView.getText().toString()).append(" ");
        }
        if (subtitleView != null && !TextUtils.isEmpty(subtitleView.getText())) {
            content.append(subtitleView.getText().toString()).append(" ");
        }
        if (mainTextView != null && !TextUtils.isEmpty(mainTextView.getText())) {
            content.append(mainTextView.getText().toString()).append(" ");
        }
        if (descWithTitleView != null && !TextUtils.isEmpty(descWithTitleView.getText())) {
            content.append(descWithTitleView.getText().toString()).append(" ");
        }
        if (descView != null && !TextUtils.isEmpty(descView.getText())) {
            content.append(descView.getText().toString()).append(" ");
        }
        return content.toString();
    }

    public ItemIcon getIcon() {
        return icon;
    }

    public void setIcon(ItemIcon icon) {
        this.icon = icon;
    }

    /**
     * The weight is passed straight to TypefaceHelper; this class uses 40, 50 and 60.
     */
    public final void setTextFont(TextView view, int fontWeight) {
        if (view != null) {
            view.setTypeface(TypefaceHelper.getSansTypeface(fontWeight));
        }
    }

    /**
     * Does nothing unless a side icon was set up. With the cell's own picture, or a wallpaper mode
     * other than 1 or 2, it shows the night or day bitmap untinted. In modes 1 and 2 it tints the
     * day bitmap with the wallpaper foreground colour. A missing night bitmap is logged and leaves
     * the previous image.
     */
    public final void updateExtIcon() {
        if (extIconView != null && hasExtIcon) {
            int iconColorModeLocal = WallpaperColorAbsorbManager.getIconColorMode();
            if (hasExtraIcon || (iconColorModeLocal != 2 && iconColorModeLocal != 1)) {
                if (NightModeHelper.isNightMode()) {
                    if (darkIconBitmap != null) {
                        setRoundedBitmap(extIconView, darkIconBitmap);
                    } else {
                        Logger.info2("NewChildCellLayout", "updateExtIcon darkicon == null");
                    }
                } else {
                    if (iconBitmap != null) {
                        setRoundedBitmap(extIconView, iconBitmap);
                    } else {
                        Logger.info2("NewChildCellLayout", "updateExtIcon icon == null");
                    }
                }
            } else {
                if (iconBitmap != null) {
                    setTintedBitmap(extIconView, iconBitmap, WallpaperColorAbsorbManager.getIconForeColor());
                }
            }
        }
    }

    /**
     * 更新控件样式
     */
    public void updateStyle() {
        // Rebinding the icon with its own info refreshes its appearance. Without an icon this only
        // logs, and the colour passes still run.
        Logger.debug("NewChildCellLayout", "updateStyle");
        if (getIcon() != null) {
            ItemInfo2 itemInfo = getIcon().getInfo();
            getIcon().bindInfo(itemInfo);
        } else {
            Logger.error("NewChildCellLayout", "icon is null");
        }
        updateTextColors();
        updateExtIcon();
    }

    /**
     * Uses the same mode test as updateExtIcon. The fixed branch picks the dark-background colour
     * set in night mode when the cell has no picture, or when its picture is dark. For example, a
     * day-mode cell with a dark picture still gets the dark set.
     */
    public final void updateTextColors() {
        int iconColorModeLocal = WallpaperColorAbsorbManager.getIconColorMode();
        if (hasExtraIcon || (iconColorModeLocal != 2 && iconColorModeLocal != 1)) {
            if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(badgeColor);
                gd.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius});
                badgeView.setBackground(gd);
                badgeView.setTextColor(badgeTextColor);
            }
            if (titleView != null) {
                if ((NightModeHelper.isNightMode() && !hasExtraIcon) || (hasExtraIcon && isDarkBg)) {
                    titleView.setTextColor(context.getColor(2131100943));
                } else {
                    titleView.setTextColor(context.getColor(2131100942));
                }
            }
            if (subtitleView != null) {
                if ((NightModeHelper.isNightMode() && !hasExtraIcon) || (hasExtraIcon && isDarkBg)) {
                    subtitleView.setTextColor(context.getColor(2131100941));
                } else {
                    subtitleView.setTextColor(context.getColor(2131100940));
                }
            }
            if (descWithTitleView != null) {
                if ((NightModeHelper.isNightMode() && !hasExtraIcon) || (hasExtraIcon && isDarkBg)) {
                    descWithTitleView.setTextColor(context.getColor(2131100932));
                } else {
                    descWithTitleView.setTextColor(context.getColor(2131100931));
                }
            }
            if (descView != null) {
                if ((NightModeHelper.isNightMode() && !hasExtraIcon) || (hasExtraIcon && isDarkBg)) {
                    descView.setTextColor(context.getColor(2131100932));
                } else {
                    descView.setTextColor(context.getColor(2131100931));
                }
            }
            if (mainTextView != null) {
                if ((NightModeHelper.isNightMode() && !hasExtraIcon) || (hasExtraIcon && isDarkBg)) {
                    mainTextView.setTextColor(context.getColor(2131100934));
                } else {
                    mainTextView.setTextColor(context.getColor(2131100933));
                }
            }
            if (extButtonView != null && extButtonBackground != null) {
                // Night mode without the cell's own picture uses the dark colour string. Otherwise
                // the day colour string is used, with a resource colour when it is empty.
                if ((NightModeHelper.isNightMode() && !hasExtraIcon)) {
                    if (NightModeHelper.isNightMode()) {
                        if (TextUtils.isEmpty(extButtonDarkColor)) {
                            extButtonView.setTextColor(context.getColor(2131100938));
                            if (extButtonBackground != null) {
                                extButtonBackground.setColor(context.getColor(2131100936));
                            }
                        } else {
                            // The strings are compared exactly, so "#fff" and "#FFF" count as
                            // different and choose the other text colour.
                            if (extButtonDarkColor.equals(extButtonColor)) {
                                extButtonView.setTextColor(context.getColor(2131100937));
                            } else {

                                extButtonView.setTextColor(context.getColor(2131100938));
                            }
                            try {
                                extButtonBackground.setColor(Color.parseColor(extButtonDarkColor));
                            } catch (Exception e) {
                                Logger.error("NewChildCellLayout", "mExtBtGradientDrawable, parseColor e：" + e);
                            }
                        }
                    } else {
                        extButtonView.setTextColor(context.getColor(2131100937));
                        if (TextUtils.isEmpty(extButtonColor)) {
                            if (extButtonBackground != null) {
                                extButtonBackground.setColor(context.getColor(2131100935));
                            }
                        } else {
                            try {
                                extButtonBackground.setColor(Color.parseColor(extButtonColor));
                            } catch (Exception e) {
                                Logger.error("NewChildCellLayout", "mExtBtGradientDrawable, parseColor e：" + e);
                            }
                        }
                    }
                } else {
                    extButtonView.setTextColor(context.getColor(2131100937));
                    if (TextUtils.isEmpty(extButtonColor)) {
                        if (extButtonBackground != null) {
                            extButtonBackground.setColor(context.getColor(2131100935));
                        }
                    } else {
                        try {
                            extButtonBackground.setColor(Color.parseColor(extButtonColor));
                        } catch (Exception e) {
                            Logger.error("NewChildCellLayout", "mExtBtGradientDrawable, parseColor e：" + e);
                        }
                    }
                }
            }
        } else {
            // In wallpaper modes 1 and 2 without the cell's own picture, every colour comes from
            // WallpaperColorAbsorbManager. Title, description and main text take the foreground
            // colour; subtitle and description-with-title take the main colour. The button gets
            // background-coloured text on a foreground-coloured pill.
            if (titleView != null) {
                titleView.setTextColor(WallpaperColorAbsorbManager.getIconForeColor());
            }
            if (subtitleView != null) {
                subtitleView.setTextColor(WallpaperColorAbsorbManager.getIconMainColor());
            }
            if (descView != null) {
                descView.setTextColor(WallpaperColorAbsorbManager.getIconForeColor());
            }
            if (mainTextView != null) {
                mainTextView.setTextColor(WallpaperColorAbsorbManager.getIconForeColor());
            }
            if (descWithTitleView != null) {
                descWithTitleView.setTextColor(WallpaperColorAbsorbManager.getIconMainColor());
            }
            if (extButtonView != null) {
                extButtonView.setTextColor(WallpaperColorAbsorbManager.getIconBackColor());
                if (extButtonBackground != null) {
                    extButtonBackground.setColor(WallpaperColorAbsorbManager.getIconForeColor());
                }
            }
            Logger.debug("tester01", "mBadgeColor= " + badgeColor + "; mBadgetTextColor= " + badgeTextColor);
            // The badge gets a rebuilt background in the wallpaper main colour. The stored
            // badgeColor and badgeTextColor are left untouched so the fixed branch can restore
            // them.
            if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(WallpaperColorAbsorbManager.getIconMainColor());
                gd.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius});
                badgeView.setBackground(gd);
                badgeView.setTextColor(WallpaperColorAbsorbManager.getIconBackColor());
            }
        }
    }
}
