/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.dortaria.mobile;

public class MalformedURLException extends Exception {
    public MalformedURLException(String s) {
        super(s);
    }
}
