/*
 * Holds process-wide SDK state in one lazily created instance. initialize stores the configuration
 * and debug flag and marks the manager ready only when SecurityCryptor reports isLoadSoOK.
 * isInited lets callers check both conditions before they touch the cryptor. A null configuration
 * is rejected with code 501, and any Throwable during setup is rethrown wrapped with code 520.
 */
package com.vivo.security;

import com.vivo.security.jni.SecurityCryptor;

import util.SecurityLog;

public class SdkManager
{
  /**
   * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
   * instance.
   */
  public static volatile SdkManager instance = null;

  public boolean debug;

  public SecurityConfigHolder configuration = null;
  public boolean inited = false;
  public static String logTag = "MobileAgentManager";

  public static SdkManager getInstance()
  {
    if (instance == null) {
      synchronized (SdkManager.class) {
        if (instance == null) {
          instance = new SdkManager();
        }
      }
    }
    return instance;
  }

  /**
   * Needs both a stored configuration and the inited flag, and logs which of the two is missing.
   */
  public boolean isInited()
  {
    if (this.configuration == null) {
      SecurityLog.logWarn(logTag, "checkInited SecuritySDK is not inited!");
      return false;
    }
    if (!this.inited) {
      SecurityLog.logWarn(logTag, "checkInited SecuritySDK init failed!");
      return false;
    }
    return true;
  }

  public boolean initialize(SecurityConfigHolder configuration, boolean debug)
    throws SecurityCipherException
  {
    boolean ret = false;
    if (configuration == null) {
      throw new SecurityCipherException("configuration is null!", 501);
    }
    try
    {
      SecurityCryptor.initClass = true;

      // When isLoadSoOK is false the fields stay unchanged and false is returned without throwing,
      // so isInited keeps reporting not ready.
      if (SecurityCryptor.isLoadSoOK) {
        this.debug = debug;
        this.configuration = configuration;
        this.inited = true;
        ret = true;
      }
      return ret;
    }
    catch (Throwable th)
    {
      th.printStackTrace();
      SecurityLog.logErrorWithThrowable(logTag, "initSecurityData failed! security_data.png not exist?", th);
      throw new SecurityCipherException(th, 520);
    }
  }
}
