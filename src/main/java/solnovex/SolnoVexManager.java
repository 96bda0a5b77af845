/*
 * Holds a process-wide on/off flag read from the "switch" value of the "solnovex" whitelist node.
 * The flag starts false and is re-read by refreshSwitch, both when it is called directly and when
 * the whitelist manager reports a change to that node.
 */
package solnovex;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.whitelist.WhiteListManager;

import log2.Logger;

import whitelist.WhiteListMap;

public final class SolnoVexManager implements WhiteListManager.WhiteListListener {

    private static final String TAG = "Launcher.SolnoVexManager";
    private static final String LIVE_FOLDER_NODE = "solnovex";
    private static final String LIVE_FOLDER_SWITCH_NODE = "switch";

    /**
     * Lazily created singleton; it is volatile so the double-checked locking in getInstance
     * publishes a fully built instance.
     */
    public volatile static SolnoVexManager instance;

    public boolean enabled = false;

    /**
     * Registers for changes to the "solnovex" node only when a whitelist manager exists at
     * construction time. Created without one, this instance never hears onChanged.
     */
    public SolnoVexManager() {
        if (LauncherEnvironmentManager.getInstance().getWhiteListManager() != null) {
            LauncherEnvironmentManager.getInstance().getWhiteListManager().registerListener(LIVE_FOLDER_NODE, this);
        }
    }

    public static SolnoVexManager getInstance() {
        if (instance == null) {
            synchronized (SolnoVexManager.class) {
                if (instance == null) {
                    instance = new SolnoVexManager();
                }
            }
        }
        return instance;
    }

    public void refreshSwitch() {
        WhiteListMap solnoVexNode = LauncherEnvironmentManager.getInstance()
                .getWhiteListManager().findWhiteListItem(LIVE_FOLDER_NODE);
        if (solnoVexNode != null) {
            // Only the exact string "true" enables the flag; null or any other value disables it.
            // When the node is missing, the flag keeps its previous value.
            this.enabled = "true".equals(
                    solnoVexNode.getValue(LIVE_FOLDER_SWITCH_NODE));
        }
        Logger.d(TAG, "live folder switch is : " + this.enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onItemChanged(WhiteListMap newWhiteListMap) {
        Logger.d(TAG, "onChanged");
        // The passed map is ignored; the switch is read again from the manager.
        refreshSwitch();
    }
}
