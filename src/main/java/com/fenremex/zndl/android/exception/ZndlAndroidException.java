package com.fenremex.zndl.android.exception;

/**
 * Unchecked, so callers of the DAOs may leave it to the caller above.
 */
public class ZndlAndroidException extends RuntimeException {

	public ZndlAndroidException(Throwable cause) {
		super(cause);
	}
}
