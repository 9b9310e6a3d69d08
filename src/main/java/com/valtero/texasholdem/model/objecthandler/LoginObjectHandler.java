/*
 * Names the request parameters and endpoint for a login call. getParameters lists them in a fixed
 * order. As a result handler it never reports a failure, and its error text is null.
 */
package com.valtero.texasholdem.model.objecthandler;

import android.content.Context;
import android.os.Bundle;

import com.valtero.texasholdem.io.ObjectHandler;

public class LoginObjectHandler implements ObjectHandler {

    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_APPLICATION_ID = "applicationId";
    public static final String PARAM_IO_BLACKBOX = "ioBlackBox";
    public static final String PARAM_REDIRECT_URL = "url";
    public static final String PARAM_PRODUCT = "product";
    public static final String PARAM_REDIRECT_METHOD = "redirectMethod";

    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.login";
    public static String CONTENT_URI = "/api/login";

    public static String[] getParameters() {
        // Builds a new array on each call, so callers may change it without affecting other
        // callers.
        return new String[]{PARAM_USERNAME, PARAM_PASSWORD, PARAM_APPLICATION_ID, PARAM_IO_BLACKBOX,
                PARAM_REDIRECT_URL, PARAM_PRODUCT, PARAM_REDIRECT_METHOD};
    }

    @Override
    public void parseBundle(Bundle bundle) {

    }

    @Override
    public String getFullErrorDetails(Context context) {
        // Returns null rather than empty text.
        return null;
    }

    @Override
    public boolean isFailure() {
        return false;
    }

}
