/*
 * Wraps a Runnable so each run appears as a section named traceName in the system trace, under the
 * view trace tag.
 */
package app.util3;

import android.os.Trace;

public class  TracedRunnable implements Runnable {

    public Runnable task;
    public String traceName;

    public TracedRunnable(Runnable task, String traceName)
    {
        this.task = task;
        this.traceName = traceName;
    }

    @Override
    public void run() {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW,traceName);
        task.run();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }
}
