/*
 * Reports a timeout when two timestamps differ, in either order, by more than the configured
 * session timeout.
 */
package session;

import com.vivo.vcodeimpl.TrackerConfigImpl;

public final class SessionTimeoutChecker {
   public  static boolean isTimedOut(long first, long second) {
      return Math.abs(first - second) > TrackerConfigImpl.getInstance().getSessionTimeoutMillis();
   }
}
