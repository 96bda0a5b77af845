/*
 * Mutable holder for a session id and session key, set and read through plain accessors; both stay
 * null until set.
 */
package app.syletia.session;

public final class SessionInfo {

    public String sessionId;

    public String sessionKey;

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String str) {
        this.sessionId = str;
    }

    public final String getSessionKey() {
        return sessionKey;
    }

    public final void setSessionKey(String str) {
        this.sessionKey = str;
    }
}
