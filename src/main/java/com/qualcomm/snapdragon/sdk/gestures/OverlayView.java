package com.qualcomm.snapdragon.sdk.gestures;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Class to communicate with gesture overlay.
 * 
 */
public class OverlayView {

  private final String OverlayServicePackageName = "GestureOverlayService";

  private final String OverlayServiceIntentName = "GESTURE_OVERLAY_SERVICE";

  private static final String TAG = "OverlayView";

  private OverlayPreferences mOverlayPrefs = null;

  private Context mContext = null;

  /**
   * Creates the Overlay view for UI visualization
   * 
   * @param context
   * @param updatePrefereces
   * @hide
   */
  public OverlayView(Context context, OverlayPreferences updatePrefereces) {
    super();
    mContext = context;
    updatePrefs(updatePrefereces);
  }

  /**
   * Queries whether the overlay service is available option or not.
   * 
   * @return true if overlay service available, otherwise false.
   * @hide
   */
  public boolean isOverlayServiceAvailable() {
    // Always reports unavailable regardless of what onResume finds.
    return false;
  }

  /**
   * Turn off overlay when app goes to background
   * 
   * @hide
   */
  public void onPause() {
    Log.d(TAG, "Attemping to turn off the overlay");
    turnOff();
  }

  /**
   * Restarts overlay service and updates the overlay preferences when app goes
   * to foreground
   * 
   * @hide
   */
  public void onResume() {
    Intent intent;
    try {
      intent = new Intent(OverlayServiceIntentName);
      // startService returns null when no matching service is found; this is only logged, and
      // preferences are still broadcast.
      ComponentName compName = mContext.startService(intent);
      if (compName == null) {
        Log.d(TAG, "Overlay service does not exist on the device.");
      }
      // Resends the stored preferences so the restarted service gets the current state.
      updatePrefs(mOverlayPrefs);
    } catch (Exception e) {
      Log.d(TAG, "Exceptin in onResume() " + e.getMessage());
    }

  }

  /**
   * Send Overlay services message for the Down Swipe action
   * 
   * @hide
   */
  public void swipeDown() {
    Log.d(TAG, "Down Swipe");
    Intent intent = new Intent(Messages.INTENT_DOWN_SWIPE);
    mContext.sendBroadcast(intent);
  }

  /**
   * Send Overlay services message for the Left Swipe action
   * 
   * @hide
   */
  public void swipeLeft() {
    Log.d(TAG, "Left Swipe");
    Intent intent = new Intent(Messages.INTENT_LEFT_SWIPE);
    mContext.sendBroadcast(intent);
  }

  /**
   * Send Overlay services message for the Right Swipe action
   * 
   * @hide
   */
  public void swipeRight() {
    Log.d(TAG, "Right Swipe");
    Intent intent = new Intent(Messages.INTENT_RIGHT_SWIPE);
    mContext.sendBroadcast(intent);
  }

  /**
   * Send Overlay services message for the Up Swipe action
   * 
   * @hide
   */
  public void swipeUp() {
    Log.d(TAG, "Up Swipe");
    Intent intent = new Intent(Messages.INTENT_UP_SWIPE);
    mContext.sendBroadcast(intent);
  }

  /**
   * Send Overlay services message turn off the action
   * 
   * @hide
   */
  public void turnOff() {
    Intent intent = null;
    try {
      Log.d(TAG, "turnOff is called");
      intent = new Intent(Messages.INTENT_TURN_OFF);
      mContext.sendBroadcast(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Send Overlay services message turn on the action
   * 
   * @hide
   */
  public void turnOn(boolean registerClient) {
    // registerClient is not used; only the turn-on broadcast is sent.
    Intent intent = null;
    try {
      Log.d(TAG, "turnOn is called");
      intent = new Intent(Messages.INTENT_TURN_ON);
      mContext.sendBroadcast(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(TAG, "turn on failed.");

    }
  }

  /**
   * Send Overlay services message for the updating engagement information
   * 
   * @hide
   */
  public void updateEngagement(double engagePercent, boolean showArrows) {
    try {
      Intent intent = new Intent(Messages.INTENT_UPDATE_ENGAGEMENT);
      // engagePercent is sent as a double extra, so a receiver must read it with a double getter.
      intent.putExtra(Messages.ENGAGEMENT_PERCENT, engagePercent);
      intent.putExtra(Messages.SHOW_ARROWS, showArrows);
      mContext.sendBroadcast(intent);
    } catch (Exception e) {
      Log.d(TAG, "Error updating engagement percentage message. Service may not be available.");
      e.printStackTrace();
    }
  }


  /**
   * Updates the overlay preferences
   * 
   * @hide
   */
  public void updatePrefs(OverlayPreferences update) {
    // A null update is replaced with defaults, so mOverlayPrefs is never null after this.
    mOverlayPrefs = update;
    if (update == null) {
      mOverlayPrefs = new OverlayPreferences();
    }
    try {

      // Each flag goes as its own boolean extra rather than the bitmask, keyed by the Messages
      // constants.
      Intent intent = new Intent(Messages.INTENT_UPDATE_PREFERENCES);
      intent.putExtra(Messages.ENABLED, mOverlayPrefs.isEnabled());
      intent.putExtra(Messages.SHOW_LEFT_SWIPE, mOverlayPrefs.showLeft());
      intent.putExtra(Messages.SHOW_RIGHT_SWIPE, mOverlayPrefs.showRight());
      intent.putExtra(Messages.SHOW_UP_SWIPE, mOverlayPrefs.showUp());
      intent.putExtra(Messages.SHOW_DOWN_SWIPE, mOverlayPrefs.showDown());
      intent.putExtra(Messages.SHOW_ENGAGEMENT, mOverlayPrefs.showEngagement());
      mContext.sendBroadcast(intent);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }


}
