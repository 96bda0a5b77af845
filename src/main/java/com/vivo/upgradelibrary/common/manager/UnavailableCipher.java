package com.vivo.upgradelibrary.common.manager;

import android.content.Context;
import com.vivo.upgradelibrary.common.manager.api.ParamsCipher;

/**
 * Every call throws, so callers must handle the exception.
 */
public final class UnavailableCipher implements ParamsCipher {
  @Override public final String getParams() throws Exception {
    throw new Exception("encrypt : no com.vivo.security.SecurityCipher");
  }

  @Override public final String decrypt(Context context, String response) throws Exception {
    throw new Exception("parseDecode : no com.vivo.security.SecurityCipher");
  }
}
