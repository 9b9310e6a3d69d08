/*
 * Reads a main-account funds response with a pull parser into a flat Bundle that maps element
 * names to text, plus a currency entry. convertBundleToObject then turns that Bundle into a
 * MainAccountFunds model through the model's parseBundle.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.io.XmlHandler;
import com.valtero.texasholdem.model.account.MainAccountFunds;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainAccountFundsHandler extends XmlHandler {

    @Override
    protected Bundle parseImpl(XmlPullParser parser) throws XmlPullParserException, IOException {
        // name tracks the currently open element, so each text event is stored under its innermost
        // tag, and a repeated tag name replaces the earlier value.
        String name = null;
        String text = null;
        Bundle returnBundle = new Bundle();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                return returnBundle;
            }
            if (type == XmlPullParser.START_TAG) {
                name = parser.getName();
                if ("valteroAvailableBalance".equals(name)) {
                    // The currency is taken from the first attribute of valteroAvailableBalance,
                    // whatever its name. For example, currency="GBP" stores currency=GBP beside
                    // that element's own text entry.
                    String currency = parser.getAttributeValue(0);
                    if (currency != null) {
                        returnBundle.putString("currency", currency);
                    }
                }
            }
            if (type == XmlPullParser.END_TAG) {
                // After a closing tag, text such as indentation before the next tag is stored
                // under a null key.
                name = null;
            }
            if (type == XmlPullParser.TEXT) {
                text = parser.getText();
                returnBundle.putString(name, text);
            }
        }
    }

    @Override
    protected Bundle parseDirectly(String stringData) {
        // The string path is not used for this response and returns null.
        return null;
    }

    @Override
    public Bundle parse(String stringData, ContentResolver contentResolver) throws ResponseParseException {
        return parseDirectly(stringData, contentResolver);
    }

    public MainAccountFunds convertBundleToObject(Bundle bundle){
        MainAccountFunds mainAccountFunds = new MainAccountFunds();
        mainAccountFunds.parseBundle(bundle);
        return mainAccountFunds;
    }
}
