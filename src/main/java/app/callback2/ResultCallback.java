/*
 * Callback that receives a result string together with an int location code.
 */
package app.callback2;

public interface ResultCallback {

    void onResult(int locationCode, String result);
}
