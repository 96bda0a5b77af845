/*
 * Command kinds in declaration order, with ordinals from NONE at 0 to END at 12.
 */
package com.vivo.seckeysdk.platform.utils;

public enum KeyCommand {
    NONE, ENCRYPT, DECRYPT, SIGN, VERIFY, UPDATE, UPDATE_WITH_NAME, GET_UNIQUE_ID, WRITE_SFS, READ_SFS, EXPORT_KEY, INVOKE_CMD, END;
}
