/*
 * Marks where the nested preview grid of overflow icons sits and computes pixel positions inside
 * it. The overflow icons themselves are children of ContainerForIconInFolder, placed through
 * computeChildPosition. Cell size, padding and gaps are copied from the parent's
 * OriginFolderParams by loadParamsFromParent, reaching that parent through the linked
 * OriginFolderPreview. Clicks are forwarded to the folder icon with the argument "2".
 */
package com.evmerel.launcher2.ui.originfolder;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import folder.OriginFolderParams;
import log2.Logger;

public class ContainerForPreviewInFolder extends View {
    private static final String TAG = "ContainerForPreviewInFolder";

    public OriginFolderPreview originFolderPreview;
    public int width;
    public int height;
    public int paddingLeft;
    public int paddingTop;
    public int widthGap = 0;
    public int heightGap = 0;
    /**
     * Stay at 2 by 2 unless set from outside; loadParamsFromParent leaves them alone.
     */
    public int columns = 2;
    public int rows = 2;
    public int cellWidth;
    public int cellHeight;
    public Drawable backgroundPreviewDrawable;
    /**
     * Null until setOriginFolderPreview is called.
     */
    public static OriginFolderPreview getPreview(ContainerForPreviewInFolder containerForPreviewInFolder){
        return containerForPreviewInFolder.originFolderPreview;
    }

    public ContainerForPreviewInFolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerForPreviewInFolder(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ContainerForPreviewInFolder(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link is checked, so a click before the preview, its container and the
                // folder icon are all set does nothing.
                if(ContainerForPreviewInFolder.getPreview(ContainerForPreviewInFolder.this)!=null
                        &&ContainerForPreviewInFolder.getPreview(ContainerForPreviewInFolder.this).getContainerForIconInFolder()!=null
                        &&ContainerForPreviewInFolder.getPreview(ContainerForPreviewInFolder.this).getContainerForIconInFolder().getOriginFolderIcon()!=null){
                    ContainerForPreviewInFolder.getPreview(ContainerForPreviewInFolder.this).getContainerForIconInFolder().getOriginFolderIcon().onClickFolder("2");
                }
            }
        });
    }

    /**
     * Returns a preview slot's top-left relative to the parent's bottom-right cell, including this
     * view's margins, so the view must already carry MarginLayoutParams. The column is position
     * modulo columns and the row is position divided by rows. With the 2 by 2 default, position 3
     * gives column 1 and row 1; with cellWidth 20, widthGap 4, paddingLeft 2 and leftMargin 0, x
     * is 26.
     */
    public Point computeChildPosition(int position) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int leftMargin = marginLayoutParams.leftMargin;
        int topMargin = marginLayoutParams.topMargin;
        int col = position % columns;
        int row = position / rows;
        int x = col * (cellWidth + widthGap) + paddingLeft + leftMargin;
        int y = row * (cellHeight + heightGap) + paddingTop + topMargin;
        Point point = new Point(x, y);
        return point;
    }

    /**
     * Width and height become one cell of the parent grid, and the cell, padding and gap values
     * come from the params' preview fields. Nothing changes when the chain to the folder icon is
     * broken or the parent has no params yet.
     */
    public void loadParamsFromParent() {
        if(originFolderPreview != null && originFolderPreview.getContainerForIconInFolder() != null
                && originFolderPreview.getContainerForIconInFolder().getOriginFolderIcon() != null) {
            OriginFolderParams originFolderParams
                    = originFolderPreview.getContainerForIconInFolder().getOriginFolderParams();
            if (originFolderParams != null) {
                width = originFolderParams.cellWidth;
                height = originFolderParams.cellHeight;
                cellWidth = originFolderParams.previewCellWidth;
                cellHeight = originFolderParams.previewCellHeight;
                paddingTop = originFolderParams.previewPaddingTop;
                paddingLeft = originFolderParams.previewPaddingLeft;
                widthGap = originFolderParams.previewWidthGap;
                heightGap = originFolderParams.previewHeightGap;
                Logger.d(TAG,"mWidth: " + width
                        + " ,mHeight: " + height
                        + " ,mCellWidth:" + cellWidth
                        + " ,mCellHeight: " + cellHeight
                        + " ,mPaddingLeft: " + paddingLeft
                        + " ,mPaddingTop: " + paddingTop
                        + " ,mHeightGap: " + heightGap);
            }
        }else{
            Logger.i(TAG,"originFolderParams is null");
        }
    }

    public Drawable getBackgroundPreviewDrawable() {
        return backgroundPreviewDrawable;
    }

    public void setBackgroundPreviewDrawable(Drawable backgroundPreviewDrawable) {
        this.backgroundPreviewDrawable = backgroundPreviewDrawable;
        ContainerForPreviewInFolder.this.setBackground(backgroundPreviewDrawable);
    }
    public OriginFolderPreview getOriginFolderPreview() {
        return originFolderPreview;
    }

    public void setOriginFolderPreview(OriginFolderPreview originFolderPreview) {
        this.originFolderPreview = originFolderPreview;
    }
}
