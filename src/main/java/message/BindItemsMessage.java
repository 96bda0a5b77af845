package message;

import launcher.message.ItemListMessage;
import launcher.message.LauncherMessage;

/**
 * 绑定数据项的消息: the items the loader hands to a container to bind (type 1 binds the hotseat).
 * needClear asks for the container's old views to go first, firstScreenBind marks the bind of the
 * first screen, animate lets the new views animate in.
 */
public class BindItemsMessage extends ItemListMessage {

    public boolean needClear;

    public boolean firstScreenBind;

    public boolean animate;

    public BindItemsMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    public void setNeedClear(boolean needClear) {
        this.needClear = needClear;
    }

    public void setFirstScreenBind(boolean firstScreenBind) {
        this.firstScreenBind = firstScreenBind;
    }

    public boolean isAnimate() {
        return animate;
    }
}
