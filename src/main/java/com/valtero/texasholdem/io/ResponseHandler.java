/*
 * One abstract step: a handler gets the raw body and the content resolver, and returns a bundle or
 * throws ResponseParseException.
 */
package com.valtero.texasholdem.io;

import android.content.ContentResolver;
import android.os.Bundle;

/**
 * Turns the body of a back-end answer into the result bundle that QueryService hands back.
 */
public abstract class ResponseHandler {

	public abstract Bundle parse(String stringData, ContentResolver contentResolver) throws ResponseParseException;
}
