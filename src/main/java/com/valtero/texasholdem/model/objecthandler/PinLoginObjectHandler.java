/*
 * Names the parameters and endpoint for a PIN login call. getParameters returns them in a fixed
 * order. As a result handler it never fails, and its error text is null.
 */
package com.valtero.texasholdem.model.objecthandler;

import android.content.Context;
import android.os.Bundle;

import com.valtero.texasholdem.io.ObjectHandler;

public class PinLoginObjectHandler implements ObjectHandler {

    public static final String PARAM_PIN_HASH = "pinHash";
    public static final String PARAM_UDI = "udi";
    public static final String PARAM_APPLICATION_ID = "applicationId";
    public static final String PARAM_IO_BLACKBOX = "ioBlackBox";
    public static final String PARAM_REDIRECT_URL = "url";
    public static final String PARAM_PRODUCT = "product";
    public static final String PARAM_REDIRECT_METHOD = "redirectMethod";

    public static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.valtero.pinlogin";
    public static String CONTENT_URI = "/api/pinlogin";

    public static String[] getParameters() {
        // Builds a new array on each call. Unlike the field declarations, it lists product before
        // url.
        return new String[]{PARAM_PIN_HASH, PARAM_UDI, PARAM_APPLICATION_ID, PARAM_IO_BLACKBOX,
                PARAM_PRODUCT, PARAM_REDIRECT_URL, PARAM_REDIRECT_METHOD};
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
