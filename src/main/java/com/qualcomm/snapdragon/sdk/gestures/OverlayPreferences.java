package com.qualcomm.snapdragon.sdk.gestures;

/**
 * Common class for overlay preference/visualization options.
 * 
 */
public class OverlayPreferences{

  // Arrow visualization bitmask values
  /**
   * @hide
   */
  public static final int LEFT = 1 << 0;
  /**
   * @hide
   */
  public static final int RIGHT = 1 << 1;
  /**
   * @hide
   */
  public static final int UP = 1 << 2;
  /**
   * @hide
   */
  public static final int DOWN = 1 << 3;

  // Engagement visualizion bitmask value
  /**
   * @hide
   */
  public static final int ENGAGEMENT = 1 << 4;


  /**
   * Defaults match the no-argument constructor: overlay on and every visualization shown.
   */
  private boolean mEnabled = true;

  /**
   * 255 sets bits 0 to 7, which covers all five defined bits (LEFT 1 through ENGAGEMENT 16) plus
   * three unused ones.
   */
  private int mFlags = 255;

  private boolean mShowDown = true;
  private boolean mShowEngagement = true;
  private boolean mShowLeft = true;
  private boolean mShowRight = true;
  private boolean mShowUp = true;


  // Default to all engagement and gesture arrows on.
  public OverlayPreferences() {
    super();
  }

  public OverlayPreferences(boolean enabled, int flags) {
    update(enabled, flags);
  }

  /**
   * Enable / disable Overlay. When disabled, there will not be any overlay visualization. 
   * Default is enabled.
   * @param enable Enable / disable overlay.
   */
  public void enable(boolean enable) {
    // Only changes mEnabled; nothing is sent until the preferences are passed to
    // OverlayView.updatePrefs.
    mEnabled = enable;
  }

  /**
   * @hide
   */
  public int getFlags() {
    return mFlags;
  }

  /**
   * Query enabled preference.
   * 
   * @return true when enabled. Otherwise false. 
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  /**
   * @hide
   */
  public boolean showDown() {
    return mShowDown;
  }

  /**
   * @hide
   */
  public boolean showEngagement() {
    return mShowEngagement;
  }

  /**
   * @hide
   */
  public boolean showLeft() {
    return mShowLeft;
  }

  /**
   * @hide
   */
  public boolean showRight() {
    return mShowRight;
  }

  /**
   * @hide
   */
  public boolean showUp() {
    return mShowUp;
  }

  /**
   * Update all overlay preferences.
   * @param enabled Enable / disable. 
   * @param flags Bitmask of the visualizations to show.
   */
  public void update(boolean enabled, int flags) {
    mEnabled = enabled;
    // Each show flag is one bit of flags; for example flags 5 (1 | 4) shows left and up only.
    mShowLeft = (flags & LEFT) != 0;
    mShowRight = (flags & RIGHT) != 0;
    mShowUp = (flags & UP) != 0;
    mShowDown = (flags & DOWN) != 0;
    mShowEngagement = (flags & ENGAGEMENT) != 0;

    // The raw mask is kept as given, so undefined bits survive in getFlags even though no show
    // flag reads them.
    mFlags = flags;
  }
}
