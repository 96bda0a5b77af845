/*
 * Holds the state of one all-apps suggestion task: an int status and a force-refresh flag, both
 * shown by toString. Each new instance copies defaultStatus (0 unless reassigned) at construction,
 * and readyStatus is 1.
 */
package allapps.controller;

public class AllAppSuggestionsTask {
    public static int readyStatus = 1;
    public static int defaultStatus;
    public int status = defaultStatus;
    public boolean forceRefresh = false;

    public boolean isForceRefresh() {
        return this.forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "AllAppSuggestionsTask{mStatus=" + this.status + ", mForceRefresh=" + this.forceRefresh + '}';
    }
}
