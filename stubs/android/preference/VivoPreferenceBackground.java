/*
 * Stand-in for android.preference.VivoPreferenceBackground, the device maker's preference
 * background contract (in its framework; served by no registry): a preference says which
 * background style its row is drawn with.
 */
package android.preference;

public interface VivoPreferenceBackground {

    /**
     * The row's background style.
     */
    int getBackgroundRes();
}
