/*
 * Lets callers set per-level text, current and total levels, and visibility.
 */
package animation2;

public interface LevelView {
    void setLevelText(int indexBigLevel, int indexSmall,String text);
    void setCurrentLevel(int level);
    void setTotalLevel(int totalLevel);
    void setVisibility(int visibility);
}
