/*
 * Stand-in for the token reader of the bundled security-key SDK (seckeysdk), whose obfuscated
 * library gives it a name unrelated to what it does. An
 * app hands the SDK a token (its "protocol header") as Base64 text; the token names the cipher
 * mode the app asks for, the app it was issued to and the protection settings. The layout read
 * here is the one of the tokens the program carries:
 *   int total length, int reserved, int issue time (seconds), short token version, int cipher mode,
 *   then length-prefixed (one byte) fields: usage, package name, app key id, security mode name,
 *   config (JSON, may be empty), and optional trailing data.
 * All numbers are big-endian. A token that does not have this layout fails with code 103.
 */
package qa;

import android.content.Context;

import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class SecurityToken {
    private static final int FIXED_LEN = 18;

    private final int cipherMode;
    private final String securityModeName;
    private final byte[] configBytes;

    /** Reads the fields after the total length; usage, package and key id are checked for presence only. */
    private SecurityToken(ByteBuffer buf) throws SecurityKeyException {
        buf.getInt(); // reserved
        buf.getInt(); // issue time
        buf.getShort(); // token version
        this.cipherMode = buf.getInt();
        readField(buf); // usage
        readField(buf); // package name
        readField(buf); // app key id
        this.securityModeName = new String(readField(buf), StandardCharsets.UTF_8);
        this.configBytes = buf.hasRemaining() ? readField(buf) : new byte[0];
    }

    private static byte[] readField(ByteBuffer buf) throws SecurityKeyException {
        if (!buf.hasRemaining()) {
            throw invalid("field missing");
        }
        int len = buf.get() & 0xFF;
        if (buf.remaining() < len) {
            throw invalid("field longer than token");
        }
        byte[] field = new byte[len];
        buf.get(field);
        return field;
    }

    private static SecurityKeyException invalid(String why) {
        return new SecurityKeyException("invalid token: " + why, 103);
    }

    private static SecurityToken parse(String protocalHeader) throws SecurityKeyException {
        byte[] bytes = Base64Utils.decode(protocalHeader);
        if (bytes.length < FIXED_LEN) {
            throw invalid("too short");
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        int total = buf.getInt();
        if (total != bytes.length) {
            throw invalid("length " + total + " but " + bytes.length + " bytes");
        }
        return new SecurityToken(buf);
    }

    /** Reads the token of an app that uses the SDK directly. */
    public static SecurityToken loadTokenLegacy(Context context, String protocalHeader) throws SecurityKeyException {
        return parse(protocalHeader);
    }

    /**
     * Reads the token of another SDK built into the app, which calls from the named class; the
     * caller is part of the cipher cache key only, the token reads the same.
     */
    public static SecurityToken loadToken(Context context, String callerClassName, String protocalHeader)
            throws SecurityKeyException {
        return parse(protocalHeader);
    }

    /** The cipher mode the token asks for (SecurityKeyCipher's SK_MODE_* values). */
    public static int getTokenMode(Context context, String protocalHeader) throws SecurityKeyException {
        return loadTokenLegacy(context, protocalHeader).getCipherMode();
    }

    /** The name of a protection mode of SDKCipherConfig.ProtectionMode, or "UNSET" for -1. */
    public static String protectionModeName(int mode) {
        SDKCipherConfig.ProtectionMode[] modes = SDKCipherConfig.ProtectionMode.values();
        if (mode >= 0 && mode < modes.length) {
            return modes[mode].name();
        }
        return mode == -1 ? "UNSET" : "UNKNOWN";
    }

    public int getCipherMode() {
        return cipherMode;
    }

    public String getSecurityModeName() {
        return securityModeName;
    }

    /** The token's config JSON, empty when it has none. */
    public byte[] getConfigBytes() {
        return configBytes;
    }
}
