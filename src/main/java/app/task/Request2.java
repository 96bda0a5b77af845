/*
 * Read-only contract for a request: scheduling flags, routing fields (service id, action, request
 * id, package), payload, intent and request interval.
 */
package app.task;

import android.content.Intent;

import app.cyvifen.CfToCyviFen;

public interface Request2 {

    int getPriority();

    boolean isAsync();

    boolean isForeground();

    boolean isCancelable();

    boolean isRetryable();

    int getServiceId();

    String getAction();

    String getRequestId();

    String getRequestPkg();

    CfToCyviFen getData();

    Intent getIntent();

    long getRequestInterval();
}
