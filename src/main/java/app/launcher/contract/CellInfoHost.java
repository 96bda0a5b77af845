/*
 * Folder listener that also reports whether it is open and holds the flag for animating after an
 * item drop.
 */
package app.launcher.contract;

import com.evmerel.launcher2.data.info.FolderInfo;

public interface CellInfoHost extends FolderInfo.FolderListener {

    /**
     * 是否在拖放图标后执行动画
     *
     * @return 返回拖放图标，是否执行动画的状态
     */
    boolean getRunDropItemAnimation();

    boolean isOpen();

    /**
     * 设置拖放图标后的动画执行状态
     *
     * @param runDropItemAnimation 拖放图标后是否执行动画
     */
    void setRunDropItemAnimation(boolean runDropItemAnimation);

}
