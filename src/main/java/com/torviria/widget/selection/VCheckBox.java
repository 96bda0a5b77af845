/*
 * A CheckBox whose button image is either a set of tinted vector drawables chosen by a numeric
 * type from 0 to 6, or, when a global theme is applied or the version checks in
 * shouldUseSysCheckBox say so, a drawable looked up by name in another package. Construction reads
 * styled attributes in initAttributes and resolves base background, frame and tick colours.
 * applyColorsToDrawables then loads and tints six drawables for the type, and setStateDrawables
 * packs them into an AnimatedStateListDrawable with checked and unchecked transitions. Base
 * colours (backgroundColor, frameColor, tickColor) are kept apart from the current* colours
 * actually painted. The overridden ISystemColorRom14 methods change the current* colours and call
 * refreshDrawables only when a colour differs. When the text is empty, onDraw places just the
 * button drawable by gravity and layout direction.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description:VCheckBox组件
 * @attr ref com.torviria.widget.selection.R.styleable#VCheckBox_Style
 */
public class VCheckBox extends CheckBox implements VThemeIconUtils.ISystemColorRom14 {
    /**
     * Values for compatType. shouldUseSysCheckBox treats COMPAT_LATEST_TYPE as always custom and
     * COMPAT_TO_ROM11_TYPE as system mode below version 13 of getCurrentRomVersion.
     * DEFAULT_COMPAT_TYPE, or any value other than these two, defers to the merged version check.
     */
    public static int DEFAULT_COMPAT_TYPE = -1;
    public static int COMPAT_LATEST_TYPE = 10;
    public static int COMPAT_TO_ROM11_TYPE = 20;
    // 类型id
    public int typeId = 0;
    // 是否跟随系统颜色
    public boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    // checkbox背景颜色
    public int backgroundColor;
    // checkbox的描边颜色
    public int frameColor;
    // checkbox的对勾颜色
    public int tickColor;
    /**
     * Style resource taken from the constructor's defStyleRes; applyColorsToDrawables passes it to
     * VSvgColorUtils together with a default drawable id whenever a cached drawable is still null.
     */
    public int styleResId;
    // 资源背景颜色id
    public int backgroundResId;
    // 资源描边颜色id
    public int frameResId;
    // 资源对勾颜色id
    public int tickResId;
    // 是否使用系统CheckBox
    public boolean useSystemCheckBox = false;
    /**
     * Set in initAttributes and used by every later resource, theme and colour lookup;
     * updateThemeColors reads colours from its own argument but still passes this stored context
     * to the theme helper.
     */
    public Context context;
    // 当前控件的背景的资源
    public Drawable currentDrawable;
    // 当前背景颜色
    public int currentBackgroundColor;
    // 当前checkbox描边颜色
    public int currentFrameColor;
    // 当前对勾颜色
    public int currentTickColor;
    // 兼容类型
    public int compatType = DEFAULT_COMPAT_TYPE;
    // 用户自定义背景
    public boolean hasVBackgroundDrawable;
    // 用户自定义按钮
    public boolean hasVButtonDrawable;
    // 禁说辅助功能选中和非选中描述
    public boolean skipAccessibilityState = false;
    // 全局主题标志
    public boolean globalThemeApplied = false;
    //以下定义所有资源drawable
    public Drawable allNoneOnNormal = null;
    /**
     * Each block of six fields caches one typeId's drawables in the order checked, unchecked,
     * disabled checked, disabled unchecked, checked animation, unchecked animation: allNone* for
     * type 0, allPart* for 1, partNone* for 2, the Picture blocks for 3 to 5 and the Dialog block
     * for 6. A null checked-normal field marks a block as not yet loaded.
     */
    public Drawable allNoneOffNormal = null;
    public Drawable allNoneOnDisabled = null;
    public Drawable allNoneOffDisabled = null;
    public Drawable allNoneOnAnim = null;
    public Drawable allNoneOffAnim = null;
    public Drawable allPartOnNormal = null;
    public Drawable allPartOffNormal = null;
    public Drawable allPartOnDisabled = null;
    public Drawable allPartOffDisabled = null;
    public Drawable allPartOnAnim = null;
    public Drawable allPartOffAnim = null;
    public Drawable partNoneOnNormal = null;
    public Drawable partNoneOffNormal = null;
    public Drawable partNoneOnDisabled = null;
    public Drawable partNoneOffDisabled = null;
    public Drawable partNoneOnAnim = null;
    public Drawable partNoneOffAnim = null;

    public Drawable allNonePictureOnNormal = null;
    public Drawable allNonePictureOffNormal = null;
    public Drawable allNonePictureOnDisabled = null;
    public Drawable allNonePictureOffDisabled = null;
    public Drawable allNonePictureOnAnim = null;
    public Drawable allNonePictureOffAnim = null;
    public Drawable allPartPictureOnNormal = null;
    public Drawable allPartPictureOffNormal = null;
    public Drawable allPartPictureOnDisabled = null;
    public Drawable allPartPictureOffDisabled = null;
    public Drawable allPartPictureOnAnim = null;
    public Drawable allPartPictureOffAnim = null;
    public Drawable partNonePictureOnNormal = null;
    public Drawable partNonePictureOffNormal = null;
    public Drawable partNonePictureOnDisabled = null;
    public Drawable partNonePictureOffDisabled = null;
    public Drawable partNonePictureOnAnim = null;
    public Drawable partNonePictureOffAnim = null;

    /**
     * Type 6 block; under a global theme, getSysCheckDrawable also gives type 6 its own theme
     * images.
     */
    public Drawable allNoneDialogOnNormal = null;
    public Drawable allNoneDialogOffNormal = null;
    public Drawable allNoneDialogOnDisabled = null;
    public Drawable allNoneDialogOffDisabled = null;
    public Drawable allNoneDialogOnAnim = null;
    public Drawable allNoneDialogOffAnim = null;

    /**
     * Inflation constructor; it passes defStyleAttr 0, so only the XML attributes and the default
     * style resource supply values.
     */
    public VCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // R.style.VCheckBox_Default becomes defStyleRes, which initAttributes also stores as
        // styleResId for drawable loading.
        this(context, attrs, defStyleAttr, R.style.VCheckBox_Default);
    }

    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Resolves the same attrs and styles against the VCheckBox_Style attributes.
        // initAttributes takes over this TypedArray and recycles it on both of its branches, so it
        // must not be read after that call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VCheckBox_Style, defStyleAttr, defStyleRes);
        // type_id picks which drawable block is used, and an absent attribute gives type 0. A
        // value outside 0 to 6 makes applyColorsToDrawables return false and applyDrawablesForType
        // do nothing, so no state list is built.
        int typeId = typedArray.getInt(R.styleable.VCheckBox_Style_type_id, 0);
        initAttributes(context, typeId, defStyleRes, typedArray);
    }

    // 代码创建时指定类型和兼容类型
    public VCheckBox(Context context, int typeId, int compatType) {
        // No AttributeSet here, so every VCheckBox_Style value comes from
        // R.style.VCheckBox_Default alone.
        super(context, null, 0, R.style.VCheckBox_Default);
        // Assigned before initAttributes so shouldUseSysCheckBox sees it; initAttributes replaces
        // it only when the default style itself defines checkbox_compat_type.
        this.compatType = compatType;
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.VCheckBox_Style, 0, R.style.VCheckBox_Default);
        initAttributes(context, typeId, R.style.VCheckBox_Default, typedArray);
    }

    // 状态id 1：可用选中，2：可用未选中
    @SuppressLint("RestrictedApi")
    public static AnimatedStateListDrawable createAnimatedCheckDrawable(ArrayList<Drawable> drawableList, ArrayList<Drawable> transitionList) {
        // drawableList needs at least four entries in the order checked, unchecked, disabled
        // checked, disabled unchecked. transitionList needs two entries, checked-to-unchecked then
        // unchecked-to-checked, and both are cast to AnimatedVectorDrawable. Ids 1 and 2 mark the
        // two enabled states so that the transitions can be attached between them.
        AnimatedStateListDrawable asld = new AnimatedStateListDrawable();
        if(drawableList != null && !drawableList.isEmpty()) {
            // A state list uses the first entry whose spec matches the current state, so the two
            // enabled keyframes come first; their ids 1 and 2 are the ones addTransition refers to
            // below.
            asld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, drawableList.get(0), 1);
            asld.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, drawableList.get(1), 2);
            // Disabled states are added three times: without window focus, with focus, and then as
            // a plain fallback. All three variants point at the same two disabled drawables,
            // entries 2 and 3.
            asld.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, -android.R.attr.state_window_focused}, drawableList.get(2));
            asld.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_window_focused}, drawableList.get(3));

            asld.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_focused}, drawableList.get(2));
            asld.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused}, drawableList.get(3));

            asld.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, drawableList.get(3));
            asld.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, drawableList.get(2));
        }
        // With a null or empty transitionList the result switches between states without
        // animation; setStateDrawables relies on this when either animation is missing.
        if(transitionList != null && !transitionList.isEmpty()) {
            // 选中 -> 未选中
            asld.addTransition(1, 2, (AnimatedVectorDrawable) transitionList.get(0), false);
            // 未选中 -> 选中
            asld.addTransition(2, 1, (AnimatedVectorDrawable) transitionList.get(1), false);
        }
        // If drawableList is null or empty, the returned drawable has no states at all.
        return asld;
    }

    /**
     * Returns the drawable used in system mode. For type 6 under a global theme this is the theme
     * state list; otherwise it is a drawable found by name in another package, or null when
     * neither source yields one.
     */
    private Drawable getSysCheckDrawable() {
        Drawable drawable = null;
        // 全局主题下的dialog样式优先使用全局主题资源
        if (globalThemeApplied && typeId == 6) {
            try {
                // Any exception while decoding or scaling the theme images is logged and leaves
                // drawable null, so the lookup by name below still runs.
                drawable = buildGlobalThemeStateList();
            } catch (Exception e) {
                VLogUtils.e("VCheckBox", "getSysCheckDrawable error = " + e.toString());
            }
        }

        if (drawable == null) {
            // getIdentifier returns 0 when no resource has that name, which triggers the second,
            // more generic name. If both names are missing, the method returns null and
            // initAttributes keeps the button drawable from the style.
            int resourceId = context.getResources().getIdentifier("vigour_btn_check_light", "drawable", "vivo");
            if (resourceId == 0) {
                resourceId = context.getResources().getIdentifier("btn_check", "drawable", "vivo");
            }
            if (resourceId > 0) {
                drawable = context.getDrawable(resourceId);
            }
        }
        return drawable;
    }

    /**
     * Installs the block for typeId as the button drawable. A null checked-normal field means the
     * block has never been loaded, so refreshDrawables runs first to load and tint it. A typeId
     * outside 0 to 6 changes nothing.
     */
    public final void applyDrawablesForType(int typeId) {
        if (typeId == 0) {
            if (allNoneOnNormal == null) {
                refreshDrawables();
            }
            // Argument order matches setStateDrawables: checked, unchecked, disabled checked,
            // disabled unchecked, then the unchecked-to-checked and the checked-to-unchecked
            // animation.
            setStateDrawables(allNoneOnNormal, allNoneOffNormal, allNoneOnDisabled, allNoneOffDisabled, allNoneOnAnim, allNoneOffAnim);
        } else if (typeId == 1) {
            if (allPartOnNormal == null) {
                refreshDrawables();
            }
            setStateDrawables(allPartOnNormal, allPartOffNormal, allPartOnDisabled, allPartOffDisabled, allPartOnAnim, allPartOffAnim);
        } else if (typeId == 2) {
            if (partNoneOnNormal == null) {
                refreshDrawables();
            }
            setStateDrawables(partNoneOnNormal, partNoneOffNormal, partNoneOnDisabled, partNoneOffDisabled, partNoneOnAnim, partNoneOffAnim);
        } else if (typeId == 3) {
            if (allNonePictureOnNormal == null) {
                refreshDrawables();
            }
            setStateDrawables(allNonePictureOnNormal, allNonePictureOffNormal, allNonePictureOnDisabled, allNonePictureOffDisabled, allNonePictureOnAnim, allNonePictureOffAnim);
        } else if (typeId == 4) {
            if (allPartPictureOnNormal == null) {
                refreshDrawables();
            }
            setStateDrawables(allPartPictureOnNormal, allPartPictureOffNormal, allPartPictureOnDisabled, allPartPictureOffDisabled, allPartPictureOnAnim, allPartPictureOffAnim);
        } else if (typeId == 5) {
            if (partNonePictureOnNormal == null) {
                refreshDrawables();
            }
            setStateDrawables(partNonePictureOnNormal, partNonePictureOffNormal, partNonePictureOnDisabled, partNonePictureOffDisabled, partNonePictureOnAnim, partNonePictureOffAnim);
        } else  if (typeId == 6) {
            if (allNoneDialogOnNormal == null) {
                refreshDrawables();
            }
            setStateDrawables(allNoneDialogOnNormal, allNoneDialogOffNormal, allNoneDialogOnDisabled, allNoneDialogOffDisabled, allNoneDialogOnAnim, allNoneDialogOffAnim);
        }
    }

    /**
     * Builds a state list without transitions from four theme images, each rescaled to 24dp square
     * by loadResizedDrawable. It returns null if any of the four is null, so it never yields a
     * list with a missing state.
     */
    public final StateListDrawable buildGlobalThemeStateList() {
        Drawable checkedNormalDrawable = loadResizedDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_on_normal_light", "drawable", "vivo"));
        Drawable uncheckedNormalDrawable = loadResizedDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_off_normal_light", "drawable", "vivo"));
        Drawable checkedDisabledDrawable = loadResizedDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_on_disable_light", "drawable", "vivo"));
        Drawable uncheckdDisabledDrawable = loadResizedDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_off_disable_light", "drawable", "vivo"));
        if (checkedNormalDrawable != null && uncheckedNormalDrawable != null && checkedDisabledDrawable != null && uncheckdDisabledDrawable != null) {
            ArrayList<Drawable> arrayList = new ArrayList<>();
            arrayList.add(checkedNormalDrawable);
            arrayList.add(uncheckedNormalDrawable);
            arrayList.add(checkedDisabledDrawable);
            arrayList.add(uncheckdDisabledDrawable);
            // Passing null transitions gives a list with no animations; the result is an
            // AnimatedStateListDrawable, which is also a StateListDrawable.
            return createAnimatedCheckDrawable(arrayList, null);
        }
        return null;
    }

    /**
     * In custom mode this first stores the follow flag and runs the theme colour pass, which can
     * rebuild currentDrawable through the callbacks, and then returns currentDrawable. In system
     * mode it returns the system drawable unchanged, which may be null.
     */
    public Drawable getFollowColorDrawable(boolean isFollowSystemColor){
        if (!useSystemCheckBox) {
            setFollowSystemColor(isFollowSystemColor);
        }
        return currentDrawable;
    }

    /**
     * Decodes a bitmap resource and scales it to a square of targetSize pixels per side,
     * stretching when the source is not square. For example, a 96 by 48 bitmap with a target of 72
     * gets scale factors 0.75 and 1.5.
     */
    public Drawable loadResizedDrawable(int resourceId) {
        int targetSize = VPixelUtils.dp2Px(24.0f);
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        // 定义新的尺寸
        int newWidth = targetSize;
        int newHeight = targetSize;
        // 创建新的矩阵
        Matrix matrix = new Matrix();
        // The factors are computed in float so that sizes that do not divide evenly keep their
        // fraction; createBitmap with filtering then applies them to the whole source bitmap.
        matrix.postScale(newWidth * 1.0f / originalBitmap.getWidth(), newHeight * 1.0f / originalBitmap.getHeight());
        // 创建新的 Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        return new BitmapDrawable(context.getResources(), resizedBitmap);
    }

    /**
     * For the current typeId, replaces each cached drawable with a tinted result made from the
     * current colours, or loads it from styleResId when still null; disabled variants that are
     * still null become alpha copies of the normal ones. Returns true only when the checked-normal
     * drawable was null on entry, meaning this call loaded rather than tinted. Returns false,
     * touching nothing, for a type outside 0 to 6.
     */
    public final boolean applyColorsToDrawables() {
        boolean hasDrawated = true;
        int localResId = styleResId;
        // Keys are the names VSvgColorUtils fills with colour. The map is cleared and refilled
        // between groups because checked images, unchecked images and animations take different
        // keys.
        HashMap<String, Integer> localSvgPathColorNamesMap = new HashMap<>();
        if (typeId == 0) {
            if (allNoneOnNormal != null) {
                // false means the block already existed and is only being re-tinted, so
                // refreshDrawables will not run a second pass.
                hasDrawated = false;
            }
            //对选中图标进行填色
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", Integer.valueOf(currentBackgroundColor));
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK", Integer.valueOf(currentTickColor));
            // The checked-normal image is settled first so that a missing disabled variant can be
            // copied from it on the next line.
            allNoneOnNormal = allNoneOnNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOnNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_none_on_normal_light_rom13_5);
            // A new disabled drawable is an alpha copy of the normal one, so on first load it
            // shares the normal image's colours. Later passes tint it directly with the same map.
            allNoneOnDisabled = allNoneOnDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOnDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(allNoneOnNormal, 77);
            //对未选中图标进行填色
            localSvgPathColorNamesMap.clear();
            localSvgPathColorNamesMap.put("CHECK_BOX_FRAME", Integer.valueOf(currentFrameColor));
            // For type 0, unchecked images receive only the frame colour.
            allNoneOffNormal = allNoneOffNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOffNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_none_off_normal_light_rom13_5);
            allNoneOffDisabled = allNoneOffDisabled != null
                    ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOffDisabled, localSvgPathColorNamesMap) : VSvgColorUtils.copyDrawableAndSetAlpha(allNoneOffNormal, 77);
            //对选中&未选中动画进行填色
            if (allNoneOnAnim == null) {
                // On first load the animation comes straight from the style. Tinting happens on
                // the next pass, first by path name and then by target name, where each key maps
                // to a pair of colours.
                allNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_anim_on_light_rom13_5);
            } else {
                localSvgPathColorNamesMap.clear();
                localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
                localSvgPathColorNamesMap.put("CHECK_BOX_FRAME", currentFrameColor);
                allNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneOnAnim, localSvgPathColorNamesMap);
                HashMap tempMap2 = new HashMap();
                // The frame target gets the pair (frame, background), while the unchecked
                // animation's background target below gets (background, frame).
                tempMap2.put("CHECK_BOX_FRAME", new Pair<>(currentFrameColor, currentBackgroundColor));
                tempMap2.put("CHECK_BOX_TICK", new Pair<>(currentTickColor, currentTickColor));
                allNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneOnAnim, tempMap2);
            }
            if (allNoneOffAnim == null) {
                allNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_anim_off_light_rom13_5);
            } else {
                localSvgPathColorNamesMap.clear();
                localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
                allNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneOffAnim, localSvgPathColorNamesMap);
                HashMap localMap4 = new HashMap();
                localMap4.put("CHECK_BOX_BACKGROUND", new Pair<>(currentBackgroundColor, currentFrameColor));
                // Unlike the checked animation, this one's path pass fills only the tick colour
                // before the target pass.
                allNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneOffAnim, localMap4);
            }
            localSvgPathColorNamesMap.clear();
        } else if (typeId == 1) {
            if (allPartOnNormal != null) {
                hasDrawated = false;
            }
            //对选中图标进行填色
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
            // Type 1 images also take a CHECK_BOX_TICK_1 key, filled with the same tick colour.
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK_1", currentTickColor);
            allPartOnNormal = allPartOnNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOnNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_part_on_normal_light_rom13_5);
            allPartOnDisabled = allPartOnDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOnDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(allPartOnNormal, 77);
            //对未选中图标进行填色
            allPartOffNormal = allPartOffNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOffNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_part_off_normal_light_rom13_5);
            // For type 1, unchecked images reuse the checked map of background and tick colours,
            // with no frame colour at all.
            allPartOffDisabled = allPartOffDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOffDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(allPartOffNormal, 77);
            //对选中&未选中动画进行填色
            allPartOnAnim = allPartOnAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_part_anim_on_light_rom13_5) :
                    VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartOnAnim, localSvgPathColorNamesMap);
            // The unchecked animation additionally gets a target-name pass whose tick pair holds
            // the tick colour twice; the checked animation gets only the path pass.
            if (allPartOffAnim == null) {
                allPartOffAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_part_anim_off_light_rom13_5);
            } else {
                allPartOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartOffAnim, localSvgPathColorNamesMap);
                HashMap localMap5 = new HashMap();
                localMap5.put("CHECK_BOX_TICK", new Pair<>(currentTickColor, currentTickColor));
                allPartOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allPartOffAnim, localMap5);
            }
            localSvgPathColorNamesMap.clear();
        } else if (typeId == 2) {
            if (partNoneOnNormal != null) {
                hasDrawated = false;
            }
            //对选中图标进行填色
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
            partNoneOnNormal = partNoneOnNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOnNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_part_none_on_normal_light_rom13_5);
            partNoneOnDisabled = partNoneOnDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOnDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(partNoneOnNormal, 77);
            //对未选中图标进行填色
            localSvgPathColorNamesMap.clear();
            // Type 2 follows type 0's scheme: frame colour for unchecked images and two-step
            // tinting for both animations.
            localSvgPathColorNamesMap.put("CHECK_BOX_FRAME", currentFrameColor);
            partNoneOffNormal = partNoneOffNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOffNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_part_none_off_normal_light_rom13_5);
            partNoneOffDisabled = partNoneOffDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOffDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(partNoneOffNormal, 77);
            //对选中&未选中动画进行填色
            if (partNoneOnAnim == null) {
                partNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_part_none_anim_on_light_rom13_5);
            } else {
                localSvgPathColorNamesMap.clear();
                localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
                localSvgPathColorNamesMap.put("CHECK_BOX_FRAME", currentFrameColor);
                partNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNoneOnAnim, localSvgPathColorNamesMap);
                HashMap localMap3 = new HashMap();
                localMap3.put("CHECK_BOX_FRAME", new Pair<>(currentFrameColor, currentBackgroundColor));
                partNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(partNoneOnAnim, localMap3);
            }
            if (partNoneOffAnim == null) {
                partNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_part_none_anim_off_light_rom13_5);
            } else {
                localSvgPathColorNamesMap.clear();
                // Unlike type 0, this unchecked animation's path pass fills both background and
                // tick, not only tick.
                localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
                partNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNoneOffAnim, localSvgPathColorNamesMap);
                HashMap localMap6 = new HashMap();
                localMap6.put("CHECK_BOX_BACKGROUND", new Pair<>(currentBackgroundColor, currentFrameColor));
                partNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(partNoneOffAnim, localMap6);
            }
            localSvgPathColorNamesMap.clear();
        } else if (typeId == 3) {
            if (allNonePictureOnNormal != null) {
                hasDrawated = false;
            }
            //对选中图标进行填色
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
            allNonePictureOnNormal = allNonePictureOnNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNonePictureOnNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_none_picture_on_normal_light_rom13_5);
            allNonePictureOnDisabled = allNonePictureOnDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNonePictureOnDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(allNonePictureOnNormal, 77);
            //对未选中图标进行填色
            localSvgPathColorNamesMap.clear();
            // Type 3 fills its unchecked images with the background colour rather than the frame
            // colour.
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            allNonePictureOffNormal = allNonePictureOffNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNonePictureOffNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_none_picture_off_normal_light_rom13_5);
            // On every pass the disabled unchecked image is recopied from the normal one with
            // alpha 77 instead of being tinted in its own right.
            allNonePictureOffDisabled = VSvgColorUtils.copyDrawableAndSetAlpha(allNonePictureOffNormal, 77);

            //对选中&未选中动画进行填色
            localSvgPathColorNamesMap.clear();
            // Both animations share one background-and-tick map and get only a path-name pass,
            // with no target-name step.
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
            allNonePictureOnAnim = allNonePictureOnAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5) :
                    VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNonePictureOnAnim, localSvgPathColorNamesMap);
            allNonePictureOffAnim = allNonePictureOffAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5) :
                    VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNonePictureOffAnim, localSvgPathColorNamesMap);

            localSvgPathColorNamesMap.clear();
        } else if (typeId == 4) {
            if (allPartPictureOnNormal != null) {
                hasDrawated = false;
            }
            //对选中图标进行填色
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
            // Same key set as type 1, and every type 4 image and animation is filled from this
            // single map.
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK_1", currentTickColor);
            allPartPictureOnNormal = allPartPictureOnNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOnNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_part_picture_on_normal_light_rom13_5);
            allPartPictureOnDisabled = allPartPictureOnDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOnDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(allPartPictureOnNormal, 77);
            //对未选中图标进行填色
            allPartPictureOffNormal = allPartPictureOffNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOffNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_part_picture_off_normal_light_rom13_5);
            allPartPictureOffDisabled = allPartPictureOffDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOffDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(allPartPictureOffNormal, 77);
            //对选中&未选中动画进行填色
            allPartPictureOnAnim = allPartPictureOnAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5) :
                    VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartPictureOnAnim, localSvgPathColorNamesMap);
            allPartPictureOffAnim = allPartPictureOffAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5) :
                    VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartPictureOffAnim, localSvgPathColorNamesMap);
            localSvgPathColorNamesMap.clear();
        } else if (typeId == 5) {
            if (partNonePictureOnNormal != null) {
                hasDrawated = false;
            }
            //对选中图标进行填色
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
            partNonePictureOnNormal = partNonePictureOnNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(partNonePictureOnNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_part_none_picture_on_normal_light_rom13_5);
            partNonePictureOnDisabled = partNonePictureOnDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(partNonePictureOnDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(partNonePictureOnNormal, 77);
            //对未选中图标进行填色
            localSvgPathColorNamesMap.clear();
            // Type 5 mirrors type 3: background colour for unchecked images, a disabled unchecked
            // image recopied on every pass, and path-only tinting for both animations.
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            partNonePictureOffNormal = partNonePictureOffNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(partNonePictureOffNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_part_none_picture_off_normal_light_rom13_5);
            partNonePictureOffDisabled = VSvgColorUtils.copyDrawableAndSetAlpha(partNonePictureOffNormal, 77);
            //对选中&未选中动画进行填色
            localSvgPathColorNamesMap.clear();
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
            partNonePictureOnAnim = partNonePictureOnAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5) :
                    VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNonePictureOnAnim, localSvgPathColorNamesMap);
            partNonePictureOffAnim = partNonePictureOffAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5) :
                    VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNonePictureOffAnim, localSvgPathColorNamesMap);

            localSvgPathColorNamesMap.clear();
        } else if (typeId == 6) {
            if (allNoneDialogOnNormal != null) {
                hasDrawated = false;
            }
            //对选中图标进行填色
            localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
            localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
            allNoneDialogOnNormal = allNoneDialogOnNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOnNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_none_dialog_on_normal_light_rom13_5);
            allNoneDialogOnDisabled = allNoneDialogOnDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOnDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(allNoneDialogOnNormal, 77);
            //对未选中图标进行填色
            localSvgPathColorNamesMap.clear();
            // Type 6 handles its still images like type 0; its animations differ only in that the
            // unchecked animation's path pass also fills the background.
            localSvgPathColorNamesMap.put("CHECK_BOX_FRAME", currentFrameColor);
            allNoneDialogOffNormal = allNoneDialogOffNormal != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOffNormal, localSvgPathColorNamesMap) :
                    VSvgColorUtils.getVectorDrawableByStyle(context, localResId, R.drawable.torviria_vcheckbox_all_none_dialog_off_normal_light_rom13_5);
            allNoneDialogOffDisabled = allNoneDialogOffDisabled != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOffDisabled, localSvgPathColorNamesMap) :
                    VSvgColorUtils.copyDrawableAndSetAlpha(allNoneDialogOffNormal, 77);
            //对选中&未选中动画进行填色
            if (allNoneDialogOnAnim == null) {
                allNoneDialogOnAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5);
            } else {
                localSvgPathColorNamesMap.clear();
                localSvgPathColorNamesMap.put("CHECK_BOX_FRAME", currentFrameColor);
                localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
                allNoneDialogOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneDialogOnAnim, localSvgPathColorNamesMap);
                HashMap tempMap2 = new HashMap();
                tempMap2.put("CHECK_BOX_FRAME", new Pair<>(currentFrameColor, currentBackgroundColor));
                tempMap2.put("CHECK_BOX_TICK", new Pair<>(currentTickColor, currentTickColor));
                allNoneDialogOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneDialogOnAnim, tempMap2);
            }
            if (allNoneDialogOffAnim == null) {
                allNoneDialogOffAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5);
            } else {
                localSvgPathColorNamesMap.clear();
                localSvgPathColorNamesMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                localSvgPathColorNamesMap.put("CHECK_BOX_TICK", currentTickColor);
                allNoneDialogOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneDialogOffAnim, localSvgPathColorNamesMap);
                HashMap tempMap2 = new HashMap();
                tempMap2.put("CHECK_BOX_BACKGROUND", new Pair<>(currentBackgroundColor, currentFrameColor));
                allNoneDialogOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneDialogOffAnim, tempMap2);
            }
            localSvgPathColorNamesMap.clear();
        } else {
            // 未知类型不做处理
            return false;
        }
        // true tells refreshDrawables that the drawables were just loaded and still need a tinting
        // pass.
        return hasDrawated;
    }

    /**
     * Stores context, style and type, chooses system or custom mode, then either resolves base
     * colours and builds the tinted drawables or installs the system drawable. It recycles
     * typedArray on both branches.
     */
    public final void initAttributes(Context context, int typeId, int styleResId, TypedArray typedArray) {
        this.context = context;
        this.styleResId = styleResId;
        this.typeId = typeId;
        // 读取兼容类型
        if (typedArray.hasValue(R.styleable.VCheckBox_Style_checkbox_compat_type)) {
            this.compatType = typedArray.getInt(R.styleable.VCheckBox_Style_checkbox_compat_type, DEFAULT_COMPAT_TYPE);
        }
        // Must run before shouldUseSysCheckBox, whose first check reads this flag.
        this.globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(this.context);
        this.useSystemCheckBox = shouldUseSysCheckBox();
        if (!useSystemCheckBox) {
            VLogUtils.d("VCheckBox", "show VCheckBox");
            // Without the attribute, followSystemColor keeps the global default from its field
            // initializer.
            if (typedArray.hasValue(R.styleable.VCheckBox_Style_checkbox_follow_sys_color)) {
                this.followSystemColor = typedArray.getBoolean(R.styleable.VCheckBox_Style_checkbox_follow_sys_color, followSystemColor);
            }
            // color holds the library default. An attribute equal to it counts as unset, so if the
            // XML gives exactly this colour, backgroundColor is still replaced by the theme's
            // checkbox background or main colour.
            int color = VResUtils.getColor(context, R.color.torviria_selection_checkbox_background_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
                this.backgroundColor = typedArray.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, color);
                // The resource id is kept so that updateThemeColors can re-resolve the colour from
                // the resource later; a literal colour value gives id 0.
                this.backgroundResId = typedArray.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Background, 0);
            }
            if (!typedArray.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background) || this.backgroundColor == color) {
                // For the background the theme fallback is the theme main colour, not the library
                // default read above.
                this.backgroundColor = VThemeIconUtils.getThemeColor(this.context, "torviria.checkbox.background_color", VThemeIconUtils.getThemeMainColor(this.context));
            }
            // Current colours start equal to the base ones; the system colour callbacks change
            // them afterwards.
            this.currentBackgroundColor = this.backgroundColor;
            color = VResUtils.getColor(context, R.color.torviria_selection_checkbox_frame_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
                this.frameColor = typedArray.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, color);
                this.frameResId = typedArray.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Frame, 0);
            }
            if (!typedArray.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame) || this.frameColor == color) {
                // Frame and tick fall back to their library defaults when the theme has no value
                // of its own.
                this.frameColor = VThemeIconUtils.getThemeColor(this.context, "torviria.checkbox.frame_color", color);
            }
            this.currentFrameColor = this.frameColor;
            color = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
                this.tickColor = typedArray.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, color);
                this.tickResId = typedArray.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Tick, 0);
            }
            if (!typedArray.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick) || this.tickColor == color) {
                this.tickColor = VThemeIconUtils.getThemeColor(this.context, "torviria.checkbox.tick_color", color);
            }
            this.currentTickColor = this.tickColor;
            // 回收
            typedArray.recycle();
            // The first call loads the type's drawables from the style, since they are all still
            // null. refreshDrawables then finds them loaded, so applyColorsToDrawables returns
            // false and tints them once with the current colours before the state list is
            // installed.
            applyColorsToDrawables();
            refreshDrawables();
            // Passes this view, as an ISystemColorRom14, to the theme helper together with
            // followSystemColor; the overridden interface methods below compare and apply any
            // colours supplied through it.
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        } else {
            VLogUtils.d("VCheckBox", "ShowSysCheckBox");
            typedArray.recycle();
            Drawable sysCheckDrawable = getSysCheckDrawable();
            if(sysCheckDrawable != null) {
                setButtonDrawable(sysCheckDrawable);
            }
            // Tint and background are cleared so the system drawable shows its own colours. If no
            // system drawable was found, the style's button drawable stays but also loses its
            // tint.
            setButtonTintList(null);
            setBackground(null);
            // May be null here, and getFollowColorDrawable then returns that null.
            currentDrawable = sysCheckDrawable;
        }
    }

    public int getCurrentTypeId() {
        // Reports -1 in system mode, where no type block is installed.
        return useSystemCheckBox ? -1 : typeId;
    }

    /**
     * Re-resolves only the requested base colours from the given context: a recorded resource id
     * wins, otherwise the theme value with the same fallbacks as initAttributes. The current*
     * colours are not touched here, so nothing is redrawn unless the closing setSystemColorOS4
     * call leads to one of the callbacks below.
     */
    public void updateThemeColors(Context context, boolean needUpdateBackgroundColor, boolean needUpdateFrameColor, boolean needUpdateTickColor, boolean needUpdateTextColor) {
        if (needUpdateBackgroundColor) {
            if (backgroundResId != 0) {
                backgroundColor = VResUtils.getColor(context, backgroundResId);
            } else {
                backgroundColor = VThemeIconUtils.getThemeColor(context, "torviria.checkbox.background_color", VThemeIconUtils.getThemeMainColor(context));
            }
        }
        if (needUpdateFrameColor) {
            if (frameResId != 0) {
                frameColor = VResUtils.getColor(context, frameResId);
            } else {
                frameColor = VThemeIconUtils.getThemeColor(context, "torviria.checkbox.frame_color", VResUtils.getColor(context, R.color.torviria_selection_checkbox_frame_color_rom13_5));
            }
        }
        if (needUpdateTickColor) {
            if (tickResId != 0) {
                tickColor = VResUtils.getColor(context, tickResId);
            } else {
                tickColor = VThemeIconUtils.getThemeColor(context, "torviria.checkbox.tick_color", VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5));
            }
        }
        if (needUpdateTextColor) {
            // The text colour is a fixed library colour and is not taken from the theme.
            setTextColor(VResUtils.getColor(context, R.color.torviria_selection_text_color_rom13_5));
        }
        VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
    }

    /**
     * 设置选中、非选中、不可点选中、不可点非选中、选中-非选中、非选中-选中各个状态的图片
     *
     * @param enableChecked        可选中按钮选中状态
     * @param enableUnchecked      可选中按钮未选中状态
     * @param disableChecked       不可选中按钮选中状态
     * @param disableUnchecked     不可选中按钮未选中状态
     * @param enableCheckedAnim    可选中按钮未选中切换到选中的动画
     * @param enableUnCheckedAnim  可选中按钮选中切换到未选中的动画
     */
    @SuppressLint("RestrictedApi")
    public final void setStateDrawables(Drawable enableChecked, Drawable enableUnchecked, Drawable disableChecked, Drawable disableUnchecked, Drawable enableCheckedAnim, Drawable enableUnCheckedAnim) {
        // Stays null unless all four still drawables exist; in that case the button drawable,
        // tint, background and currentDrawable are all left as they were.
        AnimatedStateListDrawable animatedStateListDrawable = null;
        ArrayList<Drawable> drawableList = new ArrayList<>();
        ArrayList<Drawable> transitionList = new ArrayList<>();
        // Animations are taken only as a pair, so with one missing the list is built without
        // transitions. Index 0 is the checked-to-unchecked animation, matching
        // createAnimatedCheckDrawable's first transition.
        if (enableUnCheckedAnim != null && enableCheckedAnim != null) {
            transitionList.add(enableUnCheckedAnim);
            transitionList.add(enableCheckedAnim);
        }
        if (enableChecked != null && enableUnchecked != null && disableChecked != null && disableUnchecked != null) {
            drawableList.add(enableChecked);
            drawableList.add(enableUnchecked);
            drawableList.add(disableChecked);
            drawableList.add(disableUnchecked);
            if (transitionList.isEmpty()) {
                animatedStateListDrawable = createAnimatedCheckDrawable(drawableList, null);
            } else {
                animatedStateListDrawable = createAnimatedCheckDrawable(drawableList, transitionList);
            }
        }
        if (animatedStateListDrawable != null) {
            setButtonDrawable(animatedStateListDrawable);
            // The tint is cleared so the colours baked into the drawables show unchanged.
            setButtonTintList(null);
            // A background set through setVBackgroundDrawable is kept; otherwise the view
            // background is removed.
            if (!hasVBackgroundDrawable) {
                setBackground(null);
            }
            currentDrawable = animatedStateListDrawable;
        }
        drawableList.clear();
        transitionList.clear();
    }

    /**
     * Chooses system or custom mode in priority order: global theme, then an explicit compatType,
     * then the merged version. For example, compatType 20 gives true on current version 12.5 and
     * false on 13.0, and compatType -1 with a merged version of 12.0 gives true.
     */
    public final boolean shouldUseSysCheckBox() {
        // 优先级1：已应用全局主题时使用系统样式
        if (this.globalThemeApplied) {
            VLogUtils.d("VCheckBox", "user has set GlobalTheme flag");
            return true;
        }
        // 优先级2：用户配置了compatType时按配置兼容
        if (compatType == COMPAT_TO_ROM11_TYPE || compatType == COMPAT_LATEST_TYPE) {
            if (compatType == COMPAT_LATEST_TYPE) {
                VLogUtils.d("VCheckBox", "user set COMPAT_LATEST");
                return false;
            } else {
                // This branch checks getCurrentRomVersion, while the default branch below uses
                // getMergedRomVersion with the context.
                if (VRomVersionUtils.getCurrentRomVersion() < 13.0f) {
                    VLogUtils.d("VCheckBox", "user set COMPAT_TO_ROM11");
                    return true;
                }
                return false;
            }
        }
        // 优先级3：如果mergedROM版本号 < 13，使用系统
        if (VRomVersionUtils.getMergedRomVersion(context) < 13.0f) {
            VLogUtils.d("VCheckBox", "compat to mergedRom");
            return true;
        }
        return false;
    }

    /**
     * Re-tints and reinstalls the current type's drawables in custom mode and does nothing in
     * system mode.
     */
    public final void refreshDrawables() {
        if (!useSystemCheckBox) {
            // A true result means the drawables were just loaded from the style without the
            // current colours, so a second call applies those colours before applyDrawablesForType
            // installs them.
            if (applyColorsToDrawables()) {
                applyColorsToDrawables();
            }
            applyDrawablesForType(typeId);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With text present, normal CheckBox drawing is used; only a box without text gets the
        // custom placement below, which draws the button and nothing else.
        if (!TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
            return;
        }
        Drawable drawable = getButtonDrawable();
        if (drawable != null) {
            // Only vertical gravity moves the top edge: TOP or unset keeps 0, BOTTOM aligns to the
            // bottom, CENTER_VERTICAL centres. For example, a height of 48 and a drawable 24 high
            // give top 12 when centred and 24 at the bottom.
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableHeight = drawable.getIntrinsicHeight();
            final int drawableWidth = drawable.getIntrinsicWidth();

            int top = 0;
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    top = getHeight() - drawableHeight;
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - drawableHeight) / 2;
                    break;
            }
            int bottom = top + drawableHeight;
            int left = 0;
            int right = drawableWidth;
            // This is exact equality, so only plain CENTER centres horizontally. With empty text
            // measureText gives 0, so a width of 100 and a drawable 24 wide give left 38.
            if (getGravity() == Gravity.CENTER) {
                left = (int) (getWidth() - drawable.getIntrinsicWidth() - getPaint().measureText(getText().toString())) / 2;
                right = left + drawable.getIntrinsicWidth();
            } else {
                // Any other gravity keeps the box at the start edge: left 0 in LTR, flush with the
                // right edge in RTL.
                if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    //在 RTL 情况下，left 应该是 getWidth() - drawableWidth，right 应该是 getWidth()
                    left = getWidth() - drawableWidth;
                    right = getWidth();
                }
            }
            drawable.setBounds(left, top, right, bottom);
            Drawable background = getBackground();
            if (background != null) {
                // The background gets the same bounds as the button, so both cover the same area.
                background.setBounds(left, top, right, bottom);
            }
            // Drawn directly without the super call, so CompoundButton's own drawing of the button
            // and text is skipped.
            drawable.draw(canvas);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Unless skipAccessibilityState is set, the state description reads selected or unselected
        // from the library strings.
        if (!skipAccessibilityState) {
            info.setStateDescription(info.isChecked() ? VResUtils.getString(this.context, R.string.torviria_selection_select_state) : VResUtils.getString(this.context, R.string.torviria_selection_unselect_state));
            if (info.isEnabled()) {
                AccessibilityNodeInfoCompat.AccessibilityActionCompat clickAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK;
                // For enabled views the click action is relabelled with what a click will do: the
                // unselect label when checked, the select label when not.
                ViewCompat.replaceAccessibilityAction(this, clickAction,
                        info.isChecked() ? (VResUtils.getString(this.context, R.string.torviria_selection_unselect_action)) : (VResUtils.getString(this.context, R.string.torviria_selection_select_action)),
                        null);
            }
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!useSystemCheckBox) {
            // Each time the view becomes visible, the theme colour pass runs again with following
            // on, but only when it follows system colours and has no button drawable from
            // setVButtonDrawable; in system mode nothing happens.
            if (visibility == View.VISIBLE && followSystemColor && !hasVButtonDrawable) {
                VThemeIconUtils.setSystemColorOS4(context, true, this);
            }
        }
    }

    // 自定义checkbox背景颜色
    public void setCheckBackgroundColor(@ColorInt int color) {
        if (!useSystemCheckBox) {
            // Only the base colour changes here. The painted colour changes when a callback such
            // as setViewDefaultColor copies base colours into the current ones. Ignored in system
            // mode.
            backgroundColor = color;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    // 自定义checkbox描边颜色
    public void setCheckFrameColor(@ColorInt int color) {
        if (!useSystemCheckBox) {
            // As with the background colour, only the base frame colour changes before the colour
            // pass runs.
            frameColor = color;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    // 自定义checkbox对勾颜色
    public void setCheckTickColor(@ColorInt int color) {
        if (!useSystemCheckBox) {
            // As with the other setters, only the base tick colour changes before the colour pass
            // runs.
            tickColor = color;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    public void setFollowSystemColor(boolean isFollowSystemColor) {
        if (!useSystemCheckBox) {
            // Ignored in system mode, where followSystemColor keeps the value it had after
            // construction.
            followSystemColor = isFollowSystemColor;
            VThemeIconUtils.setSystemColorOS4(context, isFollowSystemColor, this);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColor) {
        // Takes background and frame from fixed positions of the supplied array and always uses
        // the library tick colour. Drawables are rebuilt only when one of the three differs, so
        // repeated calls with the same colours do not rebuild anything.
        int temBackgroundColor = systemColor[2];
        int temFrameColor = systemColor[11];
        int temTickColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        // Set before the comparison, so the tick test below compares the new value against the
        // base tickColor rather than the previous current one.
        currentTickColor = temTickColor;
        if (currentBackgroundColor != temBackgroundColor || currentFrameColor != temFrameColor || temTickColor != tickColor) {
            currentBackgroundColor = temBackgroundColor;
            currentFrameColor = temFrameColor;
            refreshDrawables();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColor) {
        // Works like the day-mode method but reads other array positions; the tick colour switches
        // to a night variant when VThemeIconUtils.isBlackSystemColor reports the array as black.
        int temBackgroundColor = systemColor[1];
        int temFrameColor = systemColor[7];
        int temTickColor  = 0;
        if (VThemeIconUtils.isBlackSystemColor(systemColor)) {
            temTickColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_night_rom14_0);
        } else{
            temTickColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        }
        currentTickColor = temTickColor;
        if (currentBackgroundColor != temBackgroundColor || currentFrameColor != temFrameColor || temTickColor != tickColor) {
            currentBackgroundColor = temBackgroundColor;
            currentFrameColor = temFrameColor;
            refreshDrawables();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float osVersion) {
        // Only the background follows the system primary colour here; the frame goes back to its
        // base colour and the tick to the library default.
        int temBackgroundColor = VThemeIconUtils.getSystemPrimaryColor();
        int temTickColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        currentTickColor = temTickColor;
        if (currentBackgroundColor != temBackgroundColor || currentFrameColor != frameColor || temTickColor != tickColor) {
            currentBackgroundColor = temBackgroundColor;
            currentFrameColor = frameColor;
            refreshDrawables();
        }
    }

    public void setVBackgroundDrawable(Drawable background) {
        // Records whether a caller set a background, so that setStateDrawables stops clearing it;
        // passing null lets it clear the background again.
        super.setBackgroundDrawable(background);
        hasVBackgroundDrawable = (background != null);
    }

    public void setVButtonDrawable(Drawable drawable) {
        // Records a caller-supplied button, which stops onVisibilityChanged from running the
        // colour pass again.
        super.setButtonDrawable(drawable);
        hasVButtonDrawable = (drawable != null);
    }

    @Override
    public void setViewDefaultColor() {
        // Restores the painted colours to the base colours, and rebuilds the drawables only when
        // at least one of the three differs.
        if (currentBackgroundColor != backgroundColor || currentFrameColor != frameColor || currentTickColor != tickColor) {
            currentBackgroundColor = backgroundColor;
            currentFrameColor = frameColor;
            currentTickColor = tickColor;
            refreshDrawables();
        }
    }
}
