/*
 * Background task that feeds the listener's stored shortcut list into the manager's initial batch
 * add.
 */
package launcher.search;

public class InitSearchTask implements Runnable {

    public final InitSearchListener listener;

    public InitSearchTask(InitSearchListener mListener) {
        listener = mListener;
    }

    @Override
    public void run() {
        SearchShortCutAndWidgetManager.runInitShortCuts(listener.manager, listener.shortCuts);
    }

}
