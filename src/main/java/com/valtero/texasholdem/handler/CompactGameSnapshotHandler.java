/*
 * Turns one XML channel response string into a CompactGameSnapshot, reading the same errorCode,
 * channel, game and gameData structure as the full channel snapshot but skipping markets entirely.
 * parse delegates to the inherited two-argument parseDirectly, the one-argument parseDirectly
 * wraps the static parseImpl result in a Bundle, and the pull-parser hook returns null. Parser and
 * I/O failures are caught and still yield a snapshot object, while failed number or enum
 * conversions outside the card value fallback propagate out of parseImpl.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.GameState;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.io.XmlHandler;
import com.valtero.texasholdem.model.CardProperty;
import com.valtero.texasholdem.model.Game;
import com.valtero.texasholdem.model.Hand;
import com.valtero.texasholdem.model.objecthandler.CompactGameSnapshot;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class CompactGameSnapshotHandler extends XmlHandler {
		
	@Override
	protected Bundle parseImpl(final XmlPullParser parser) throws XmlPullParserException,
						IOException {

		// Parsing is done on the whole string with DOM in parseDirectly.
		return null;
	}

	@Override
	protected Bundle parseDirectly(String in) {
		Bundle b = new Bundle();
		// Stores the result under the key "compactGameSnapshot"; parseImpl never returns null, so
		// the key is always present.
		b.putParcelable("compactGameSnapshot", parseImpl(in));
		return b;
	}

	/**
	 * The snapshot is created before parsing, so a failed parse still returns it, with an error
	 * code only when the XML itself was rejected.
	 */
	public static CompactGameSnapshot parseImpl(String in) {
		CompactGameSnapshot cs = new CompactGameSnapshot();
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

			// Reads out the errorcode.
			NodeList errorCodeNodes = doc.getElementsByTagName("errorCode");
			Element errorCodeNodesElement = (Element) errorCodeNodes.item(0);
			// The first errorCode at any depth is used, and its text must match an ErrorCode
			// constant name exactly or valueOf throws IllegalArgumentException.
			if (errorCodeNodesElement != null) {
				cs.setErrorCode(ErrorCode.valueOf(getCharacterDataFromElement(errorCodeNodesElement)));
			}
			
			// Reads out the generic channel information.
			NodeList channelNodes = doc.getElementsByTagName("channel");
			Element channelNodesElement = (Element) channelNodes.item(0);
			if (channelNodesElement != null) {
				HashMap<String, String> channelNodesAttributes = getNodeAttributes(channelNodes.item(0));
				// A missing or non-numeric channel id makes Long.valueOf throw
				// NumberFormatException, which none of the catches handle.
				cs.setId(Long.valueOf(channelNodesAttributes.get("id")));

				NodeList statusNodes = channelNodesElement.getElementsByTagName("status");
				// Takes the first status element in document order at any depth beneath channel,
				// and its text must name a GameState constant.
				cs.setStatus(GameState.valueOf(getCharacterDataFromElement((Element) statusNodes.item(0))));
				
				// Starts reading out the current game information.
				NodeList gameNodes = channelNodesElement.getElementsByTagName("game");
				Element gameNodesElement = (Element) gameNodes.item(0);
				if (gameNodesElement != null) {
					Game g = new Game();
					HashMap<String, String> gameNodesAttributes = getNodeAttributes(gameNodes.item(0));
					g.setId(Long.valueOf(gameNodesAttributes.get("id")));

					NodeList roundNodes = gameNodesElement.getElementsByTagName("round");
					// Round, betting window time and percentage complete have no fallback, so "75"
					// becomes 75 while non-numeric text aborts parseImpl with
					// NumberFormatException.
					g.setRound(Integer.valueOf(getCharacterDataFromElement((Element) roundNodes.item(0))));

					NodeList bettingWindowTimeNodes = gameNodesElement.getElementsByTagName("bettingWindowTime");
					g.setBettingWindowTime(Integer.valueOf(getCharacterDataFromElement((Element) bettingWindowTimeNodes.item(0))));

					NodeList bettingWindowPercentageCompleteNodes = gameNodesElement.getElementsByTagName("bettingWindowPercentageComplete");
					g.setBettingWindowPercentageComplete(Integer.valueOf(getCharacterDataFromElement((Element) bettingWindowPercentageCompleteNodes.item(0))));
					
					// Populates the gameData List.
					NodeList gameDataNodes = gameNodesElement.getElementsByTagName("gameData");
					Element gameDataNodesElement = (Element) gameDataNodes.item(0);
					if (gameDataNodesElement != null) {
						// Each object element beneath gameData becomes one Hand in document order,
						// and an empty gameData leaves setGameData uncalled.
						NodeList gameDataObjectNodes = gameDataNodesElement.getElementsByTagName("object");

						if (gameDataObjectNodes.getLength() > 0) {

							List<Hand> handList = new ArrayList<Hand>();
							for (int i = 0; i < gameDataObjectNodes.getLength(); i++) {
								Element dataObjectNode = (Element) gameDataObjectNodes.item(i);
								if (dataObjectNode != null) {
									HashMap<String, String> dataObjectNodeAttributes = getNodeAttributes(dataObjectNode);
									Hand h = new Hand();
									h.setName(dataObjectNodeAttributes.get("name"));

									NodeList descriptionNodes = dataObjectNode.getElementsByTagName("description");
									Element descriptionNodesElement = (Element) descriptionNodes.item(0);
									if (descriptionNodesElement != null) {
										h.setDescription(getCharacterDataFromElement(descriptionNodesElement));
									}
									
									NodeList objectDataStatusNodes = dataObjectNode.getElementsByTagName("status");
									Element objectDataStatusNodesElement = (Element) objectDataStatusNodes.item(0);
									if (objectDataStatusNodesElement != null) {
										h.setStatus(getCharacterDataFromElement(objectDataStatusNodesElement));
									}

									NodeList propertyNodes = dataObjectNode.getElementsByTagName("property");

									// Cards are set only when the object holds at least one
									// property element, searched at any depth.
									if (propertyNodes.getLength() > 0) {
										List<CardProperty> propertyList = new ArrayList<CardProperty>();
										for (int j = 0; j < propertyNodes.getLength(); j++) {
											Element propertyNode = (Element) propertyNodes.item(j);

											if (propertyNode != null) {
												HashMap<String, String> propertyAttributes = getNodeAttributes(propertyNode);
												CardProperty cp = new CardProperty();
												cp.setName(propertyAttributes.get("name"));
												
												try {
													// A value that is missing or not an integer, such as
													// "x", is stored as -1 so the rest of the hand still
													// loads.
													cp.setValue(Integer.valueOf(propertyAttributes.get("value")));
												} catch (NumberFormatException nfe) {
													cp.setValue(-1);
												}
												
												propertyList.add(cp);
											}
										}
										h.setCards(propertyList);
									}
									handList.add(h);
								}
							}
							g.setGameData(handList);
						}
					}

					// No markets are read, so the compact snapshot carries only channel status,
					// game timing and hands.
					cs.setGame(g);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			/*
			 * A response that is not valid XML is reported
			 * as maintenance work.
			 */
			if (in != null) {
				cs.setErrorCode(ErrorCode.MAINTENANCE_WORK);
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The result is never null, so callers tell failure apart by its error code or by unset
		// fields.
		return cs;
	}

	@Override
	public Bundle parse(String in, ContentResolver resolver)
						throws ResponseParseException {
		return parseDirectly(in, resolver);
	}
}
