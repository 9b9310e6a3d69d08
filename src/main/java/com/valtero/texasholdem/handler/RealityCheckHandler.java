/*
 * Turns a JSON reality-check response into a RealityCheckTimer and wraps it in a Bundle under
 * "realityCheckTimer". The status is copied whenever it is present. The details object is read
 * only when the status equals EXPIRED in any letter case.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.io.ResponseHandler;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.model.objecthandler.RealityCheckTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class RealityCheckHandler extends ResponseHandler {

    public RealityCheckTimer parseImpl(String strData) throws ResponseParseException {
        RealityCheckTimer model = new RealityCheckTimer();
        // Input that is null, empty or not a JSON object gives a model with nothing set. Valid
        // input is parsed twice: once in isJSON and once here.
        if (isJSON(strData)) {
            try {
                JSONObject jsonObj = new JSONObject(strData);
                String status = jsonObj.getString("status");
                model.setStatus(status);
                // For example, "expired" also matches, and then playedTime, profitAndLoss and
                // timer must all be present in details.
                if ("EXPIRED".equalsIgnoreCase(status)) {
                    JSONObject timerDetails = jsonObj.getJSONObject("details");
                    model.setPlayTime(timerDetails.getInt("playedTime"));
                    model.setProfitAndLoss(timerDetails.getDouble("profitAndLoss"));
                    model.setTimer(timerDetails.getInt("timer"));
                }
            } catch (JSONException ex) {
                // A missing key or wrong type throws JSONException, which is only logged, so
                // fields set before it, such as status, remain on the model.
                ex.printStackTrace();
            }
        }
        return model;
    }

    @Override
    public Bundle parse(String stringData, ContentResolver contentResolver) throws ResponseParseException {
        Bundle returnBundle = new Bundle();
        returnBundle.putParcelable("realityCheckTimer", parseImpl(stringData));
        return returnBundle;
    }

    public static boolean isJSON(String source) {
        boolean isJSON = false;
        // Null and empty strings are rejected before any parse is tried.
        if (source == null || source.equals("")) {
            return isJSON;
        }
        try {
            new JSONObject(source);
            isJSON = true;
        } catch (JSONException e) {
            isJSON = false;
        }
        return isJSON;
    }
}
