/*
 * Base for one link of a chain of responsibility: receiveRequest lets the item try a message and
 * hands it to next when the item cannot handle it or reports it unhandled.
 */
package app.launcher.base;

import launcher.message.LauncherMessage;
import log2.Logger;

public abstract class ResponsibilityItem {
    public ResponsibilityItem next;

    public ResponsibilityItem getNext() {
        return this.next;
    }

    public abstract boolean canHandle(LauncherMessage launcherMessage);

    public abstract boolean handleItem(LauncherMessage launcherMessage);

    public void receiveRequest(LauncherMessage launcherMessage) {
        // A true result from handleItem stops the walk here; each forward is a nested call, so
        // stack depth grows with chain length.
        if (canHandle(launcherMessage)) {
            boolean handled;
            handled = handleItem(launcherMessage);
            Logger.debug("Launcher.BaseResponsibilityItem", "receiveRequest handle = " + handled + ", request: " + launcherMessage);
            // Pass the request down the chain if this item did not consume it
            if (!handled && this.next != null) {
                this.next.receiveRequest(launcherMessage);
            }
            return;
        }else {
            if (this.next != null) {
                this.next.receiveRequest(launcherMessage);
            }
        }
    }

    public void setNext(ResponsibilityItem responsibilityItem) {
        this.next = responsibilityItem;
    }
}
