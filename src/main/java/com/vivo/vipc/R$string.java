/*
 * Holds the generated integer resource identifier for the string resource vipc_name.
 */
package com.vivo.vipc;

public final class R$string {
    private R$string() {
    }

    public static final int vipc_name = 2131887769;
}
