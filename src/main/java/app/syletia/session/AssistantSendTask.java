/*
 * Runnable that, when run, launches an app through AppLauncher, passing the context's own package
 * name and the id of the stored request.
 */
package app.syletia.session;

import android.content.Context;

import common.AppLauncher;
import model.RequestInfo;

public final class AssistantSendTask
        implements Runnable {

    public final SyleTiaManager host;

    public final Context context;

    public final RequestInfo request;

    public AssistantSendTask(SyleTiaManager host, Context context, RequestInfo request) {
        this.host = host;
        this.context = context;
        this.request = request;
    }

    @Override
    public final void run() {
        Context context = this.context;
        // Both arguments come from the stored context, so the launch is tied to the package that
        // owns it, and only the request id varies per task.
        AppLauncher.launch(context, context.getPackageName(), request.getId());
    }
}
