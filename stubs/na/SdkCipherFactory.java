/*
 * Stand-in for the factory of the software cipher inside the bundled security-key SDK
 * (seckeysdk), whose obfuscated library names it na.SdkCipherFactory. The real software cipher
 * works with key material shipped in the SDK's native library, which is not part of this program
 * and which no registry serves. Without those keys no operation can be carried out, so the cipher
 * made here is the program's securekey.NullSecurityKeyCipher: every key or crypto operation throws
 * SecurityKeyException (601), which SecurityKeyCipher reports and its callers treat as a failed
 * encryption.
 */
package na;

import android.content.Context;

import com.vivo.seckeysdk.utils.ISecurityKeyCipher;

import securekey.NullSecurityKeyCipher;

public final class SdkCipherFactory {
    private SdkCipherFactory() {
    }

    /** The sdk cipher for the app; isSlim selects the slim key set, which is missing as well. */
    public static ISecurityKeyCipher create(Context context, boolean isSlim) {
        return new NullSecurityKeyCipher();
    }
}
