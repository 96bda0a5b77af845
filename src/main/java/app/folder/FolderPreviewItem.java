/*
 * Subclass of FolderIconDrawable that adds no behaviour; its constructor passes context, folder
 * info, requested width, display style, orientation and shape type straight to the parent.
 */
package app.folder;

import android.content.Context;

import com.evmerel.launcher2.data.info.FolderInfo;

public class FolderPreviewItem extends FolderIconDrawable {

    public FolderPreviewItem(final Context context, final FolderInfo folderInfo, final int requestWidth,
            final int displayStyle, final int folderOrientation, final int shapeType) {
        super(context, folderInfo, requestWidth, displayStyle, folderOrientation, shapeType);
    }

}
