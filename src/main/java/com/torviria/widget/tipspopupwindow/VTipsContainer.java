/*
 * A tips popup container that inflates its own layout, keeps the arrowed VTipsLayout root and its
 * content holder, and restyles them. Corner radius comes from tipType, followSystemRadius, the
 * merged ROM version and the system fillet level; it is pushed to tipsLayout and, when a reflected
 * feature query returns true, also used to build a rounded-body-plus-arrow outline that clips the
 * parent view. Colours are applied through a callback handed to VThemeIconUtils.setSystemColorOS4,
 * which paints the layout and the holder's views according to tipType. The callbacks read tipType,
 * backgroundColor, textBtnColor and tipsViewWrap when they run, so set those before calling
 * setFollowSystemColor or setFollowSystemRadius. onConfigurationChanged reapplies both with the
 * stored flags.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;

import lorvovio.TipsViewHolder;

public class VTipsContainer extends RelativeLayout {
    /**
     * Kept for inflation, resource lookups and the ROM version check in applyRadius.
     */
    public Context context;

    /**
     * Root found by the tips_root id during initViews; the radius, outline and colour code all
     * read arrow geometry and paint through it.
     */
    public VTipsLayout tipsLayout = null;

    public RelativeLayout tipsContent = null;

    public boolean followSystemColor = true;//系统颜色开关 ，默认开启
    public boolean followSystemRadius = true;//大圆角开关 ，默认开启
    /**
     * -1 means no tip type: applyRadius uses the fixed 12dp radius and every colour callback
     * changes nothing, since they only act on 0 and 1.
     */
    public int tipType = -1;//提示类型，默认为-1
    /**
     * 0 counts as unset, so a custom value of 0 falls back to the resource colours in the
     * callbacks.
     */
    public int textBtnColor = 0;//提示类型为0（帮助类）时，按钮文字颜色值
    public int backgroundColor = 0;//提示类型为0（帮助类）时，背景颜色值


    public VTipsContainer(Context context) {
        this(context,null);
    }

    public VTipsContainer(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public VTipsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating in the constructor means getVTips and getVTipsContent return the found views
        // as soon as the object exists.
        initViews();
    }

    public final void initViews() {
        // Inflating with this as root attaches the layout's views to this container, which is why
        // the findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.torviria_tipspopupwindow_layout_rom13_5, this);

        tipsLayout = findViewById(R.id.tips_root);
        tipsContent = findViewById(R.id.tips_content);
    }

    public VTipsLayout getVTips() {
        return tipsLayout;
    }

    public RelativeLayout getVTipsContent() {
        return tipsContent;
    }

    /**
     * Only stores the value; radius and colours change only when setFollowSystemRadius or
     * setFollowSystemColor runs afterwards.
     */
    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public void setTextBtnColor(int textBtnColor) {
        this.textBtnColor = textBtnColor;
    }

    /**
     * Holder whose title, subtitle, tips text and icon the colour callbacks restyle; while it is
     * null those views are skipped and only tipsLayout is painted.
     */
    public void setViewWrap(TipsViewHolder viewWrap) {
        this.tipsViewWrap = viewWrap;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reruns both appliers with the stored flags so the radius and the day or night palette
        // track a configuration change.
        setFollowSystemRadius(followSystemRadius);
        setFollowSystemColor(followSystemColor);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setFollowSystemRadius(boolean followSystemRadius) {
        this.followSystemRadius = followSystemRadius;
        applyRadius();
    }


    /**
     * Filled lazily on the first successful lookup and then reused; if the lookup throws it stays
     * null and the lookup is retried on the next query.
     */
    public Method featureMethod;

    public final boolean isSpaceSystemEnabled() {
        return queryFeatureSupport();
    }

    //查询功能支持情况
    public final boolean queryFeatureSupport() {
        try {
            // The lookup runs once; later calls only invoke the cached static method, passing null
            // as the receiver.
            if (featureMethod == null) {
                featureMethod = Class.forName("android.util.FtFeature").getDeclaredMethod("isFeatureSupport", String.class);
                featureMethod.setAccessible(true);
            }
            // A missing class, a missing method or a null result (which fails on unboxing) all end
            // in the catch block, so the answer defaults to false.
            return (Boolean) featureMethod.invoke(null, "vivo.software.spacesystem");
        } catch (Exception e) {
            VLogUtils.e("VTipsContainer", "isFeatureSupport failed: " + e.toString());
        }
        return false;
    }

    /**
     * Example: tipType 0, followSystemRadius true, version 14.0 or higher and fillet level 3 gives
     * dp2Px(24); level 2 gives 17dp, level 0 gives 4dp, and any other level gives 12dp. Versions
     * below 14, followSystemRadius false, or tipType -1 all give 12dp.
     */
    public final void applyRadius() {
        int cornerRadius = 0;
        if (tipType != -1) {
            if (followSystemRadius) {
                if (VRomVersionUtils.getMergedRomVersion(context) < 14.0f) {
                    cornerRadius = VResUtils.dp2Px(12);
                } else {
                    int level = VThemeIconUtils.getSystemFilletLevel();
                    switch (level) {
                        case 2:
                            cornerRadius = VResUtils.dp2Px(17);
                            break;
                        case 3:
                            cornerRadius = VResUtils.dp2Px(24);
                            break;
                        case 0:
                            cornerRadius = VResUtils.dp2Px(4);
                            break;
                        default:
                            cornerRadius = VResUtils.dp2Px(12);
                            break;
                    }
                }
            } else {
                cornerRadius = VResUtils.dp2Px(12);
            }
        } else {
            cornerRadius = VResUtils.dp2Px(12);
        }
        // The radius reaches tipsLayout before any outline is built, so the drawn shape and the
        // clip use the same value.
        tipsLayout.setRadius(cornerRadius);


        // The feature query is invoked on every call, so the outline is set whenever the feature
        // reports true at that moment.
        if (isSpaceSystemEnabled()) {
            // While this view has no parent, no outline is installed; a later call, such as the
            // one from onConfigurationChanged, can add it once attached.
            View parentView = (View) getParent();
            if (parentView != null) {
                // Copied into a local that is never reassigned so the anonymous provider can
                // capture it.
                int finalCornerRadius = cornerRadius;
                parentView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        PointF arrowTopPoint = tipsLayout.getArrowTopPoint();

                        Path rectPath = new Path();
                        Path trianglePath = new Path();

                        // The arrow gravity picks the edge the body is shrunk away from by one
                        // arrow height; any gravity not listed leaves both paths empty, giving an
                        // empty outline.
                        switch (tipsLayout.getArrowGravity()) {
                            case Gravity.BOTTOM:
                            case Gravity.BOTTOM | Gravity.LEFT:
                            case Gravity.BOTTOM | Gravity.RIGHT:
                                // Example: a 200x100 view, arrow height 10, arrow width 20 and tip
                                // at (50,100) give a body of (0,0,200,90) and a triangle (40,90),
                                // (50,100), (60,90).
                                RectF rect1 = new RectF(0, 0, view.getWidth(), view.getHeight() - tipsLayout.getArrowHeight());
                                rectPath.addRoundRect(rect1, finalCornerRadius, finalCornerRadius, Path.Direction.CW);

                                trianglePath.moveTo(arrowTopPoint.x - tipsLayout.getArrowWidth() / 2.0f, arrowTopPoint.y - tipsLayout.getArrowHeight());
                                trianglePath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                trianglePath.lineTo(arrowTopPoint.x + tipsLayout.getArrowWidth() / 2.0f, arrowTopPoint.y - tipsLayout.getArrowHeight());
                                break;
                            case Gravity.TOP:
                            case Gravity.TOP | Gravity.LEFT:
                            case Gravity.TOP | Gravity.RIGHT:
                                // The body starts one arrow height down, and the triangle base is
                                // placed at y = arrowHeight whatever the tip's y is.
                                RectF rect2 = new RectF(0, tipsLayout.getArrowHeight(), view.getWidth(), view.getHeight());
                                rectPath.addRoundRect(rect2, finalCornerRadius, finalCornerRadius, Path.Direction.CW);

                                trianglePath.moveTo(arrowTopPoint.x - tipsLayout.getArrowWidth() / 2.0f, tipsLayout.getArrowHeight());
                                trianglePath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                trianglePath.lineTo(arrowTopPoint.x + tipsLayout.getArrowWidth() / 2.0f, tipsLayout.getArrowHeight());
                                break;
                            case Gravity.LEFT:
                                // The body starts one arrow height in from the left, and the base
                                // runs vertically along x = arrowHeight, centred on the tip's y.
                                RectF rect3 = new RectF(tipsLayout.getArrowHeight(), 0, view.getWidth(), view.getHeight());
                                rectPath.addRoundRect(rect3, finalCornerRadius, finalCornerRadius, Path.Direction.CW);

                                trianglePath.moveTo(tipsLayout.getArrowHeight(), arrowTopPoint.y - tipsLayout.getArrowWidth() / 2.0f);
                                trianglePath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                trianglePath.lineTo(tipsLayout.getArrowHeight(), arrowTopPoint.y + tipsLayout.getArrowWidth() / 2.0f);
                                break;
                            case Gravity.RIGHT:
                                // The body stops one arrow height short of the right edge, leaving
                                // room for the arrow.
                                RectF rect4 = new RectF(0, 0, view.getWidth() - tipsLayout.getArrowHeight(), view.getHeight());
                                rectPath.addRoundRect(rect4, finalCornerRadius, finalCornerRadius, Path.Direction.CW);

                                // For RIGHT, the base sits on the body's right edge, one arrow
                                // height in from the view's full width.
                                trianglePath.moveTo(view.getWidth() - tipsLayout.getArrowHeight(), arrowTopPoint.y - tipsLayout.getArrowWidth() / 2.0f);
                                trianglePath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                trianglePath.lineTo(view.getWidth() - tipsLayout.getArrowHeight(), arrowTopPoint.y + tipsLayout.getArrowWidth() / 2.0f);
                                break;
                        }
                        // Closing joins the two base corners, so the triangle is a closed shape
                        // before the union.
                        trianglePath.close();

                        // The union merges body and arrow into a single path, so one outline
                        // covers both; the result is left in rectPath.
                        rectPath.op(trianglePath, Path.Op.UNION);
                        outline.setPath(rectPath);
                    }
                });
                // Clipping makes the parent cut its drawing and children to the rounded body and
                // arrow shape.
                parentView.setClipToOutline(true);
            }
        }
    }

    /**
     * Set through setViewWrap; read, never created, by the colour callbacks.
     */
    public TipsViewHolder tipsViewWrap;

    public void setFollowSystemColor(boolean followSystemColor) {
        this.followSystemColor = followSystemColor;

        // The callbacks index systemColors at 1 and 6, and at 2 in night mode, so the arrays
        // passed in must hold at least seven entries.
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColors) {

                int recommendL6 = systemColors[6];
                int recommendL1 = systemColors[1];

                // tipType 0 takes its background, stroke and text colours from the system palette;
                // tipType 1 always uses fixed resource colours; other values change nothing.
                if (tipType == 0) {
                    if (tipsLayout != null) {
                        tipsLayout.setBackgroundColor(recommendL6);
                        tipsLayout.setStrokeColor(recommendL6);
                    }

                    if(tipsViewWrap!=null && tipsViewWrap.getTitleText()!=null){
                        tipsViewWrap.getTitleText().setTextColor(recommendL1);
                    }

                    if(tipsViewWrap!=null && tipsViewWrap.getSubtitleText()!=null){
                        tipsViewWrap.getSubtitleText().setTextColor(recommendL1);
                    }

                } else if (tipType == 1) {
                    // The tool style ignores the passed palette and uses the same resource colours
                    // and exit drawable in every mode.
                    tipsLayout.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if(tipsViewWrap!=null && tipsViewWrap.getTipsText()!=null){
                        tipsViewWrap.getTipsText().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if(tipsViewWrap!=null && tipsViewWrap.getIconView()!=null){
                        tipsViewWrap.getIconView().setBackground(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColors) {

                int recommendL6 = systemColors[6];//用于背景色
                int recommendL1 = systemColors[1];//最推荐的文字颜色
                int recommendL2 = systemColors[2];//备选文字颜色

                if (tipType == 0) {
                    if (tipsLayout != null) {
                        tipsLayout.setBackgroundColor(recommendL6);
                        tipsLayout.setStrokeColor(recommendL6);
                    }

                    if(tipsViewWrap!=null && tipsViewWrap.getTitleText()!=null){
                        // The title and subtitle are checked the same way, so both always get the
                        // same colour.
                        if (VThemeIconUtils.isBlackSystemColor(systemColors)){//如果传入颜色判定为黑色系
                            tipsViewWrap.getTitleText().setTextColor(recommendL1);
                        } else {//如果传入颜色判定为白色系
                            tipsViewWrap.getTitleText().setTextColor(recommendL2);
                        }
                    }

                    if(tipsViewWrap!=null && tipsViewWrap.getSubtitleText()!=null){
                        if (VThemeIconUtils.isBlackSystemColor(systemColors)){//如果传入颜色判定为黑色系
                            tipsViewWrap.getSubtitleText().setTextColor(recommendL1);
                        } else {//如果传入颜色判定为白色系
                            tipsViewWrap.getSubtitleText().setTextColor(recommendL2);
                        }
                    }

                } else if (tipType == 1) {
                    tipsLayout.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if(tipsViewWrap!=null && tipsViewWrap.getTipsText()!=null){
                        tipsViewWrap.getTipsText().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if(tipsViewWrap!=null && tipsViewWrap.getIconView()!=null){
                        tipsViewWrap.getIconView().setBackground(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float systemVersion) {
                // Pre-14 path: custom colours win when non-zero, otherwise the help resources are
                // used.
                if (tipType == 0) {

                    if (backgroundColor != 0) {
                        tipsLayout.setBackgroundColor(backgroundColor);
                        tipsLayout.setStrokeColor(backgroundColor);
                    } else {
                        tipsLayout.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        tipsLayout.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }

                    // A non-zero textBtnColor is applied to both title and subtitle and is never
                    // replaced by the system primary colour below.
                    if (textBtnColor != 0) {
                        if(tipsViewWrap!=null && tipsViewWrap.getTitleText()!=null){
                            tipsViewWrap.getTitleText().setTextColor(textBtnColor);
                        }

                        if(tipsViewWrap!=null && tipsViewWrap.getSubtitleText()!=null){
                            tipsViewWrap.getSubtitleText().setTextColor(textBtnColor);
                        }
                    } else {
                        if(tipsViewWrap!=null && tipsViewWrap.getTitleText()!=null){
                            tipsViewWrap.getTitleText().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }

                        if(tipsViewWrap!=null && tipsViewWrap.getSubtitleText()!=null){
                            tipsViewWrap.getSubtitleText().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }

                        //非自定义颜色设置为原色且在13时验证是否有系统色，有则更新
                        if (systemVersion >= 13.0f) {
                            // 获取系统颜色
                            boolean systemColorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
                            int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
                            // -1 is treated as "no primary colour", so the resource colour already
                            // set stays.
                            if (systemColorModeEnable && systemPrimaryColor != -1) {
                                if(tipsViewWrap!=null && tipsViewWrap.getTitleText()!=null){
                                    tipsViewWrap.getTitleText().setTextColor(systemPrimaryColor);
                                }

                                if(tipsViewWrap!=null && tipsViewWrap.getSubtitleText()!=null){
                                    tipsViewWrap.getSubtitleText().setTextColor(systemPrimaryColor);
                                }
                            }
                        }
                    }
                } else if (tipType == 1) {
                    tipsLayout.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if(tipsViewWrap!=null && tipsViewWrap.getTipsText()!=null){
                        tipsViewWrap.getTipsText().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if(tipsViewWrap!=null && tipsViewWrap.getIconView()!=null){
                        tipsViewWrap.getIconView().setBackground(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setViewDefaultColor() {
                //非自定义颜色设置为原色
                if (tipType == 0) {
                    if (backgroundColor != 0) {
                        tipsLayout.setBackgroundColor(backgroundColor);
                        tipsLayout.setStrokeColor(backgroundColor);
                    } else {
                        tipsLayout.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        tipsLayout.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }

                    if (textBtnColor != 0) {
                        if(tipsViewWrap!=null && tipsViewWrap.getTitleText()!=null){
                            tipsViewWrap.getTitleText().setTextColor(textBtnColor);
                        }

                        if(tipsViewWrap!=null && tipsViewWrap.getSubtitleText()!=null){
                            tipsViewWrap.getSubtitleText().setTextColor(textBtnColor);
                        }
                    } else {
                        if(tipsViewWrap!=null && tipsViewWrap.getTitleText()!=null){
                            tipsViewWrap.getTitleText().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }

                        if(tipsViewWrap!=null && tipsViewWrap.getSubtitleText()!=null){
                            tipsViewWrap.getSubtitleText().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                    }
                } else if (tipType == 1) {
                    // Same fixed tool styling as in the other three callbacks.
                    tipsLayout.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if(tipsViewWrap!=null && tipsViewWrap.getTipsText()!=null){
                        tipsViewWrap.getTipsText().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if(tipsViewWrap!=null && tipsViewWrap.getIconView()!=null){
                        tipsViewWrap.getIconView().setBackground(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }
        });
    }

}
