/*
 * Message sink; showCode adds an int state and takes visibility as an int.
 */
package app.launcher.contract;

public interface NotificationSink {

    void showMessage(String message, boolean visible);

    void showCode(int state, String message, int visible);

}
