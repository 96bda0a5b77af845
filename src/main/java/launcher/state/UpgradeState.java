/*
 * Holds a process-wide upgrade flag pair in one lazily created, double-checked singleton;
 * isPending reports only the upgrade flag, not the notify flag.
 */
package launcher.state;

public class UpgradeState {
    public static volatile UpgradeState instance;
    public boolean upgradePending = false;
    public boolean notifyPending = false;


    public static UpgradeState getInstance() {
        if (instance == null) {
            synchronized (UpgradeState.class) {
                if (instance == null) {
                    instance = new UpgradeState();
                }
            }
        }
        return instance;
    }
    public boolean isPending() { return upgradePending; }
}
