package com.vivo.upgradelibrary.common.manager;

import android.content.Context;
import com.vivo.upgradelibrary.common.manager.api.Cipher2;

/**
 * Every call throws, so callers must handle the exception.
 */
public final class UnavailableCipher implements Cipher2 {
  @Override public final String getParams() throws Exception {
    throw new Exception("encrypt : no com.vivo.security.SecurityCipher");
  }

  @Override public final String decrypt(Context context, String response) throws Exception {
    throw new Exception("parseDecode : no com.vivo.security.SecurityCipher");
  }
}
