/*
 * Parses a compact channel snapshot response into a CompactSnapshot. Its values come from
 * attributes of one channelCompactSnapshot element, plus an optional errorCode element. The static
 * parseImpl(String) builds a DOM tree and fills the model, parseDirectly wraps it in a Bundle
 * under "compactSnapshot", and the pull-parser override returns null.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.io.XmlHandler;
import com.valtero.texasholdem.model.objecthandler.CompactSnapshot;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CompactSnapshotHandler extends XmlHandler {

    public static CompactSnapshot parseImpl(String content) {
        CompactSnapshot snapshot = new CompactSnapshot();
        try {
            DocumentBuilderFactory bdf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = bdf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(content));
            Document doc = db.parse(is);
            NodeList errorCodeNodes = doc.getElementsByTagName("errorCode");
            Element errorCodeElement = (Element) errorCodeNodes.item(0);
            // The text is matched by name against ErrorCode. An unknown name throws
            // IllegalArgumentException and gives EXCEPTION.
            if (errorCodeElement != null) {
                snapshot.setErrorCode(ErrorCode.valueOf(XmlHandler.getCharacterDataFromElement(errorCodeElement)));
            }
            NodeList channelNodes = doc.getElementsByTagName("channelCompactSnapshot");
            Element channelElement = (Element) channelNodes.item(0);
            // Without this element the snapshot carries only the error code, if any.
            if (channelElement != null) {
                HashMap<String, String> channelAttributes = getNodeAttributes(channelNodes.item(0));
                // Attributes are converted in this order, so a bad value stops the rest. For
                // example, betStarts="x" leaves roundStarts set but serverTime, percentage, round
                // and both status strings unset, with errorCode EXCEPTION. A missing numeric
                // attribute fails the same way, because Long.valueOf(null) throws
                // NumberFormatException.
                snapshot.setRoundStarts(Long.valueOf(channelAttributes.get("roundStarts")));
                snapshot.setBetStarts(Long.valueOf(channelAttributes.get("betStarts")));
                snapshot.setServerTime(Long.valueOf(channelAttributes.get("serverTime")));
                snapshot.setPercentage(Integer.valueOf(channelAttributes.get("percentage")));
                // market and game are kept as raw strings, so a missing attribute stores null
                // instead of failing.
                snapshot.setMarketStatus(channelAttributes.get("market"));
                snapshot.setRound(Integer.valueOf(channelAttributes.get("round")));
                snapshot.setGameStatus(channelAttributes.get("game"));
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            if (content != null) {
                // db.parse runs before any field is set, so content that is not well-formed XML
                // gives a snapshot marked only MAINTENANCE_WORK.
                snapshot.setErrorCode(ErrorCode.MAINTENANCE_WORK);
            }
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Catches NumberFormatException from the conversions above as well as unknown
            // ErrorCode names, and overwrites any error code already read.
            snapshot.setErrorCode(ErrorCode.EXCEPTION);
            e.printStackTrace();
        }
        return snapshot;
    }

    @Override
    protected Bundle parseImpl(XmlPullParser parser) throws XmlPullParserException, IOException {
        return null;
    }

    @Override
    protected Bundle parseDirectly(String stringData) {
        Bundle returnBundle = new Bundle();
        returnBundle.putParcelable("compactSnapshot", parseImpl(stringData));
        return returnBundle;
    }

    @Override
    public Bundle parse(String stringData, ContentResolver contentResolver) throws ResponseParseException {
        return parseDirectly(stringData, contentResolver);
    }
}
