/*
 * Pulls a single number out of an XML channel response: the bettingWindowPercentageComplete of the
 * first game under the first channel. parseImpl parses the whole string with DOM and returns that
 * int, parseDirectly stores it in a Bundle under "roundPercentage", and parse delegates to the
 * inherited two-argument parseDirectly. Missing channel or game elements and caught parser errors
 * all yield 0.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.io.XmlHandler;

import java.io.IOException;
import java.io.StringReader;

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

public class ChannelSnapshotProgressHandler extends XmlHandler {
	
	@Override
	protected Bundle parseImpl(final XmlPullParser parser) throws XmlPullParserException,
						IOException {

		// Parsing is done on the whole string with DOM in parseDirectly.
		return null;
	}

	@Override
	protected Bundle parseDirectly(final String in) {
		Bundle b = new Bundle();
		b.putInt("roundPercentage", parseImpl(in));
		return b;
	}
	
	public static int parseImpl(final String in) {
		
		// Local variables.
		int roundPercentage = 0;
		
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			// Keep external entities out of the parsed response.
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// The parser does not support these features.
			}
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(in));
			doc = db.parse(is);

			NodeList channelNodes = doc.getElementsByTagName("channel");
			Element channelNodesElement = (Element) channelNodes.item(0);
			if (channelNodesElement != null) {

				NodeList gameNodes = channelNodesElement.getElementsByTagName("game");
				Element gameNodesElement = (Element) gameNodes.item(0);
				if (gameNodesElement != null) {

					NodeList bettingWindowPercentageCompleteNodes = gameNodesElement.getElementsByTagName("bettingWindowPercentageComplete");
					// Text such as "40" becomes 40; non-numeric text throws NumberFormatException,
					// which the catches below do not cover.
					roundPercentage = Integer.valueOf(getCharacterDataFromElement((Element) bettingWindowPercentageCompleteNodes.item(0)));
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return roundPercentage;
	}

	@Override
	public Bundle parse(String in, ContentResolver resolver)
						throws ResponseParseException {
		return parseDirectly(in, resolver);
	}
}
