/*
 * Checked exception that carries an integer error code alongside the usual message and cause.
 * Every constructor sets the code, and it can be changed afterwards. Both printStackTrace
 * overrides print "ErrorCode = <code>" before the standard trace. Codes used across the SDK
 * include 501 for bad input, 503 when not ready and 520 for wrapped failures.
 */
package com.vivo.security;

import java.io.PrintStream;
import java.io.PrintWriter;

public class SecurityCipherException extends Exception {
  /**
   * Named codes; the shown callers pass literals such as 501, 503 and 520 rather than these
   * constants.
   */
  public static final int JVQ_ERROR_CRYPTO_BODY = 506;
  public static final int JVQ_ERROR_CRYPTO_HEADER = 505;
  public static final int JVQ_ERROR_EK_DECRYPT_INPUT_LEN = 508;
  public static final int JVQ_ERROR_EK_ENCRYPT_INPUT_LEN = 507;
  public static final int JVQ_ERROR_ENCRYPT_KEY = 510;
  public static final int JVQ_ERROR_ENCRYPT_TYPE = 509;
  protected static final int JVQ_ERROR_INIT_FAILED = 503;
  protected static final int JVQ_ERROR_INVALID_INPUT = 501;
  protected static final int JVQ_ERROR_NOT_INIT = 502;
  protected static final int JVQ_ERROR_UNKNOWN = 520;
  protected static final int JVQ_ERROR_URL_LEN = 504;

  /**
   * Error code
   */
  private int mErrorCode;

  /**
   * Leaves message and cause null; SecurityCipher uses this form for 520 failures.
   */
  public SecurityCipherException(int errorCode) {
    mErrorCode = errorCode;
  }

  public int getErrorCode() {
    return this.mErrorCode;
  }

  /**
   * Lets a catcher change the code after construction.
   */
  public void setErrorCode(int errorCode) {
    this.mErrorCode = errorCode;
  }

  public SecurityCipherException(String message, int errorCode) {
    super(message);
    mErrorCode = errorCode;
  }

  public SecurityCipherException(Throwable cause, int errorCode) {
    super(cause);
    mErrorCode = errorCode;
  }

  public SecurityCipherException(String message, Throwable cause, int errorCode) {
    super(message, cause);
    mErrorCode = errorCode;
  }

  @Override
  public void printStackTrace(PrintStream use_stream) {
    // Prefixing the code means printed traces, including those from printStackTrace(), show it
    // first.
    use_stream.println("ErrorCode = " + getErrorCode());
    super.printStackTrace(use_stream);
  }

  @Override
  public void printStackTrace(PrintWriter use_wtire) {
    use_wtire.println("ErrorCode = " + getErrorCode());
    super.printStackTrace(use_wtire);
  }
}
