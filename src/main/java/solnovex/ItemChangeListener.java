/*
 * Callback that receives an app item after its state has changed.
 */
package solnovex;

import app.remote.SolnoVexAppInfo;

public interface ItemChangeListener {
    void onItemChanged(SolnoVexAppInfo item);
}
