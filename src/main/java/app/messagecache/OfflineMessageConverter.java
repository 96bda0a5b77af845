/*
 * Pairs a request's package string, used as the message ID, with a node-array string. It builds a
 * MessageNode only when both are non-empty.
 */
package app.messagecache;

import android.text.TextUtils;

import app.util.AppLogger;
import app.message.MessageNode;
import app.task.Request2;

public final class OfflineMessageConverter {

    public String mMessageID;

    public String mNodeArrayInfo;

    public OfflineMessageConverter(Request2 request2, String str) {
        // A null request leaves mMessageID null, and toMessageNode then rejects it.
        if (request2 != null) {
            this.mMessageID = request2.getRequestPkg();
        }
        this.mNodeArrayInfo = str;
    }

    /**
     * 转换为消息节点，消息ID或节点信息为空时返回null
     */
    public MessageNode toMessageNode() {
        if (!TextUtils.isEmpty(this.mMessageID) && !TextUtils.isEmpty(this.mNodeArrayInfo)) {
            return new MessageNode(this.mMessageID, this.mNodeArrayInfo);
        }
        // Logs both values so the log shows which one was empty or null.
        AppLogger.error("convertOffLineMsg() error, mMessageID = " + this.mMessageID + ", mNodeArrayInfo = " + this.mNodeArrayInfo);
        return null;
    }
}
