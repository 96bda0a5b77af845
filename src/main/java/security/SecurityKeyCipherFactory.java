/*
 * Both methods return null: getCipher gives no ISecurityKeyCipher for any context, and invoke
 * returns null for every call made through a proxy that uses this handler.
 */
package security;

import android.content.Context;

import com.vivo.seckeysdk.utils.ISecurityKeyCipher;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class SecurityKeyCipherFactory implements InvocationHandler {
    public static ISecurityKeyCipher getCipher(Context context) {
        return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }
}
