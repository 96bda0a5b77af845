/*
 * Unchecked exception for use before initialisation, plus a check helper that either throws it or
 * only logs it, depending on a flag.
 */
package com.vivo.analytics.core.exception;

import com.vivo.analytics.core.log.DebugLog;

/**
 * 未初始化异常
 */
public class UnInitialledException extends RuntimeException{

	private static final String TAG = "UnInitialledException";


	public UnInitialledException(){}

	public UnInitialledException(final String s){
		super(s);
	}

	public UnInitialledException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public UnInitialledException(final Throwable cause) {
		super(cause);
	}

	/**
	 * A true first argument means initialised, and nothing happens; otherwise the exception is
	 * thrown, or logged with its stack trace.
	 */
	public static void check(boolean appIdIsOk, String message, boolean raiseException){
		if(!appIdIsOk){
			UnInitialledException socketException = new UnInitialledException(message);
			if(raiseException){
				throw socketException;
			}else {
				DebugLog.error(TAG, "init exception!!", socketException);
			}
		}
	}
}
