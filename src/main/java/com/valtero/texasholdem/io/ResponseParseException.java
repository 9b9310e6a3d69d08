/*
 * A checked exception that always carries a message and the cause that stopped the parse.
 */
package com.valtero.texasholdem.io;

/**
 * A response that could not be read into a result.
 */
public class ResponseParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResponseParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
