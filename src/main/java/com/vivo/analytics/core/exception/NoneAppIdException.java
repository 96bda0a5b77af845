/*
 * Unchecked exception for a missing app id, plus a check helper that either throws it or only logs
 * it, depending on a flag.
 */
package com.vivo.analytics.core.exception;

import com.vivo.analytics.core.log.DebugLog;

/**
 * appId 为 null 或者 0 的异常
 */
public class NoneAppIdException extends RuntimeException{

	private static final String TAG = "NoneAppIdException";

	public NoneAppIdException(){}

	public NoneAppIdException(final String s){
		super(s);
	}

	public NoneAppIdException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public NoneAppIdException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Does nothing when appIdIsOk is true; otherwise the exception is built either way, so the
	 * logged error still carries a stack trace.
	 */
	public static void check(boolean appIdIsOk, String message, boolean raiseException){
		if(!appIdIsOk){
			NoneAppIdException socketException = new NoneAppIdException(message);
			if(raiseException){
				throw socketException;
			}else {
				DebugLog.error(TAG, "appId is null or 0 exception!!", socketException);
			}
		}
	}
}
