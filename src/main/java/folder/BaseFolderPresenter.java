package folder;

import android.content.Context;

import app.launcher.base.ResponsibilityItem;

/**
 * The common base of the folder presenters: it sits in the responsibility chain and keeps the
 * folder's open state and drop-item animation flag. OriginFolder accepts only presenters of this
 * type.
 */
public abstract class BaseFolderPresenter extends ResponsibilityItem implements FolderPresenter {
    public Context context;
    public boolean isFolderOpen;
    /**
     * The drop-item animation is on until a caller turns it off.
     */
    public boolean runDropItemAnimation = true;

    public BaseFolderPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setFolderOpened(boolean opened) {
        // Only the flag is stored. isOpen reports whatever the folder last passed here.
        this.isFolderOpen = opened;
    }

    @Override
    public boolean isOpen() {
        return this.isFolderOpen;
    }

    @Override
    public boolean getRunDropItemAnimation() {
        return this.runDropItemAnimation;
    }

    @Override
    public void setRunDropItemAnimation(boolean runDropItemAnimation) {
        this.runDropItemAnimation = runDropItemAnimation;
    }
}
