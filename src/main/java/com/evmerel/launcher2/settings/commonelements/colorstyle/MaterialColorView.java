/*
 * Renders one page of up to four color choices and turns taps into listener callbacks. updateColor
 * fills four fixed slots from the page's models. Each slot gets a shown or hidden selection mark,
 * a three-color preview drawable, TalkBack descriptions numbered across all pages, and a click
 * handler that passes the tip type and model to MaterialColorLisener and announces the choice.
 * Slots past the end of the list are hidden.
 */
package com.evmerel.launcher2.settings.commonelements.colorstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmerel.launcher2.R;

import java.util.ArrayList;
import java.util.List;

import app.launcher.accessibility.TalkBackManager;

import app.util3.LauncherUtilities;

import log2.Logger;

public class MaterialColorView extends LinearLayout {
    public static final int CHILD_SIZE = 4;

    private static final String TAG = MaterialColorView.class.getSimpleName();
    /**
     * The three id arrays are indexed by slot 0 to 3. mRlList holds the clickable slot container,
     * mIvList the image that shows the selection mark, and mCIvList the image that shows the
     * three-color preview.
     */
    private int[] mCIvList = new int[]{R.id.description_and_button1, R.id.description_and_button2, R.id.description_and_button3, R.id.description_and_button4};
    private List<MaterialColorModel> mColorModels = new ArrayList<MaterialColorModel>();
    private int[] mIvList = new int[]{R.id.text_container1, R.id.text_container2, R.id.text_container3, R.id.text_container4};
    private MaterialColorLisener mLisener;
    private int mTipType = 0;
    private int[] mRlList = new int[]{R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4};

    public MaterialColorView(Context context) {
        this(context, null);
    }

    public MaterialColorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MaterialColorView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setLisener(MaterialColorLisener materialColorLisener) {
        mLisener = materialColorLisener;
    }

    public void updateColor(int tipType, List<MaterialColorModel> list, int page, boolean isNightMode) {
        // Copies the slice instead of keeping it, because a subList view of the adapter's list
        // becomes invalid once the adapter clears that list in updateColor.
        mColorModels.clear();
        mColorModels.addAll(list);
        mTipType = tipType;
        int size = mColorModels.size();
        int i3 = 0;
        while (true) {
            boolean z = true;
            if (i3 < 4) {
                View findViewById = findViewById(mRlList[i3]);
                // Slots beyond the list size, or slots holding a null model, are set GONE (8);
                // filled slots are set VISIBLE (0).
                if (i3 < size) {
                    MaterialColorModel materialColorModel = mColorModels.get(i3);
                    if (materialColorModel != null) {
                        findViewById.setVisibility(0);
                        ((ImageView) findViewById(mIvList[i3])).setImageDrawable(SVGSystemDrawable.selectedSVGColor(getContext(), materialColorModel.getThreeColorModel().getSelectedColor(isNightMode)));
                        View findViewById2 = findViewById(mIvList[i3]);
                        if (!materialColorModel.isSelect()) {
                            z = false;
                        }
                        // Unselected entries use INVISIBLE rather than GONE, so the mark keeps its
                        // space and the slot layout does not shift.
                        findViewById2.setVisibility(z ? 0 : INVISIBLE);
                        ((ImageView) findViewById(mCIvList[i3])).setImageDrawable(SVGSystemDrawable.fillSVGColor(getContext(), materialColorModel.getThreeColorModel().getColorBottom(), materialColorModel.getThreeColorModel().getColorMiddle(), materialColorModel.getThreeColorModel().getColorTop()));
                        findViewById.setFocusable(true);
                        // The 1-based position across all pages, used in descriptions and
                        // announcements: page 1, slot 2 gives 1*4 + 2 + 1 = 7.
                        final int i4 = (page * 4) + i3 + 1;
                        if (materialColorModel.isSelect()) {
                            findViewById.setContentDescription(LauncherUtilities.concatToString(getResources().getString(R.string.talkback_selected), ",", getResources().getString(R.string.talkback_blur_style_color, Integer.valueOf(i4))));
                            TalkBackManager.setRoleDescription(findViewById, getResources().getString(R.string.talkback_button_type));
                        } else {
                            findViewById.setContentDescription(getResources().getString(R.string.talkback_blur_style_color, Integer.valueOf(i4)));
                            TalkBackManager.setClickDescription(findViewById, getResources().getString(R.string.talkback_button_type), getResources().getString(R.string.talkback_click_select));
                        }
                        // Replaces any earlier handler on this slot. The model and number are
                        // captured now, but mLisener and mTipType are read at click time, so a
                        // later setLisener or updateColor changes what this click reports. With no
                        // listener set, the click only logs.
                        findViewById.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger.debug(MaterialColorView.TAG, "setOnClickListener");
                                if (mLisener != null) {
                                    MaterialColorView.this.mLisener.onClick(mTipType, materialColorModel);
                                    TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(MaterialColorView.this.getResources().getString(R.string.talkback_already_select), ",", MaterialColorView.this.getResources().getString(R.string.talkback_blur_style_color, Integer.valueOf(i4))));
                                }
                            }
                        });
                    } else {
                        findViewById.setVisibility(8);
                    }
                } else {
                    findViewById.setVisibility(8);
                }
                i3++;
            } else {
                return;
            }
        }
    }

    public interface MaterialColorLisener {
        /**
         * tipType is the value given to updateColor, handed back unchanged.
         */
        void onClick(int tipType, MaterialColorModel materialColorModel);
    }
}
