/*
 * Names the parameters and endpoint for a logout call. getParameters returns them in a fixed
 * order, isFailure is always false and the error text is null.
 */
package com.valtero.texasholdem.model.objecthandler;

import android.content.Context;
import android.os.Bundle;

import com.valtero.texasholdem.io.ObjectHandler;

public class LogoutObjectHandler implements ObjectHandler {

    public static final String PARAM_PRODUCT = "product";
    public static final String PARAM_URL = "url";
    public static final String PARAM_REDIRECT_METHOD = "redirectMethod";

    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.logout";
    public static String CONTENT_URI = "/api/logout";

    public static String[] getParameters() {
        // Builds a new array on each call, in the order product, url, redirectMethod.
        return new String[]{PARAM_PRODUCT, PARAM_URL, PARAM_REDIRECT_METHOD};
    }

    @Override
    public void parseBundle(Bundle bundle) {

    }

    @Override
    public String getFullErrorDetails(Context context) {
        return null;
    }

    @Override
    public boolean isFailure() {
        return false;
    }

}
