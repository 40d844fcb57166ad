/*
 * Checked exception for this app's own failures; each constructor passes its optional message and
 * cause straight to Exception.
 */
package com.sellano.shucheng.exception;

public class ShuchengException extends Exception {

	private static final long serialVersionUID = 9086448745859758435L;

	public ShuchengException() {}

	public ShuchengException(String detailMessage) {
		super(detailMessage);
	}

	public ShuchengException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ShuchengException(Throwable throwable) {
		super(throwable);
	}

}
