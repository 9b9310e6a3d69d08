/*
 * Turns one XML channel response string into a ChannelSnapshot by building a DOM tree and walking
 * it from the top down. It reads the first errorCode anywhere in the document, then the first
 * channel with its id and status, then that channel's first game with its round timing and its
 * gameData hands and cards, and finally the first market with its selections and back and lay
 * prices. parse hands the string to the inherited two-argument parseDirectly, and the one-argument
 * parseDirectly wraps the static parseImpl result in a Bundle. Parser and I/O failures are caught
 * and still yield a snapshot object, but number and enum conversion errors outside the marked
 * fallbacks propagate out of parseImpl.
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
import com.valtero.texasholdem.model.Market;
import com.valtero.texasholdem.model.Price;
import com.valtero.texasholdem.model.Selection;
import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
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

public class ChannelSnapshotHandler extends XmlHandler {

	@Override
	protected Bundle parseImpl(final XmlPullParser parser) throws XmlPullParserException,
						IOException {

		// Parsing is done on the whole string with DOM in parseDirectly.
		return null;
	}

	/**
	 * Stores the parseImpl result under the key "channelSnapshot"; parseImpl never returns null,
	 * so the key is present even when parsing failed.
	 */
	@Override
	protected Bundle parseDirectly(String in) {
		Bundle b = new Bundle();
		b.putParcelable("channelSnapshot", parseImpl(in));
		return b;
	}

	/**
	 * The snapshot is created before parsing starts, so it is returned even on failure, holding
	 * whatever fields were set up to that point.
	 */
	public static ChannelSnapshot parseImpl(String in) {
		ChannelSnapshot cs = new ChannelSnapshot();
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
			// The response is already a String, so it reaches the DOM parser through a
			// StringReader as characters rather than bytes.
			is.setCharacterStream(new StringReader(in));
			doc = db.parse(is);

			// Reads out the errorcode.
			NodeList errorCodeNodes = doc.getElementsByTagName("errorCode");
			Element errorCodeNodesElement = (Element) errorCodeNodes.item(0);
			// getElementsByTagName searches the whole document, so the first errorCode at any
			// depth is used, and its text must match an ErrorCode constant name exactly or valueOf
			// throws IllegalArgumentException out of this method.
			if (errorCodeNodesElement != null) {
				cs.setErrorCode(ErrorCode.valueOf(getCharacterDataFromElement(errorCodeNodesElement)));
			}
			
			// Reads out the generic channel information.
			NodeList channelNodes = doc.getElementsByTagName("channel");
			Element channelNodesElement = (Element) channelNodes.item(0);
			if (channelNodesElement != null) {
				// The channel id has no fallback: if the attribute map has no "id" entry or its
				// value is not numeric, Long.valueOf throws NumberFormatException, which none of
				// the catches below handle.
				HashMap<String, String> channelNodesAttributes = getNodeAttributes(channelNodes.item(0));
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
					// Round, betting window time and percentage complete are converted without
					// fallback, so text such as "75" becomes 75, while non-numeric text throws
					// NumberFormatException out of parseImpl.
					g.setRound(Integer.valueOf(getCharacterDataFromElement((Element) roundNodes.item(0))));

					NodeList bettingWindowTimeNodes = gameNodesElement.getElementsByTagName("bettingWindowTime");
					g.setBettingWindowTime(Integer.valueOf(getCharacterDataFromElement((Element) bettingWindowTimeNodes.item(0))));

					NodeList bettingWindowPercentageCompleteNodes = gameNodesElement.getElementsByTagName("bettingWindowPercentageComplete");
					g.setBettingWindowPercentageComplete(Integer.valueOf(getCharacterDataFromElement((Element) bettingWindowPercentageCompleteNodes.item(0))));
					
					// Populates the gameData List.
					NodeList gameDataNodes = gameNodesElement.getElementsByTagName("gameData");
					Element gameDataNodesElement = (Element) gameDataNodes.item(0);
					if (gameDataNodesElement != null) {
						// Each object element beneath gameData becomes one Hand in document order;
						// the hand list is only set when at least one object exists, so an empty
						// gameData leaves setGameData uncalled.
						NodeList gameDataObjectNodes = gameDataNodesElement.getElementsByTagName("object");

						if (gameDataObjectNodes.getLength() > 0) {

							List<Hand> handList = new ArrayList<Hand>();
							for (int i = 0; i < gameDataObjectNodes.getLength(); i++) {
								Element dataObjectNode = (Element) gameDataObjectNodes.item(i);
								if (dataObjectNode != null) {
									HashMap<String, String> dataObjectNodeAttributes = getNodeAttributes(dataObjectNode);
									Hand h = new Hand();
									h.setName(dataObjectNodeAttributes.get("name"));

									// Description and status are optional per hand, and a missing
									// one leaves its setter uncalled rather than passing null.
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

									// The lookup covers all descendants of this object, so every
									// property element inside it becomes one CardProperty, kept in
									// document order.
									NodeList propertyNodes = dataObjectNode.getElementsByTagName("property");

									if (propertyNodes.getLength() > 0) {
										List<CardProperty> propertyList = new ArrayList<CardProperty>();
										for (int j = 0; j < propertyNodes.getLength(); j++) {
											Element propertyNode = (Element) propertyNodes.item(j);

											if (propertyNode != null) {
												HashMap<String, String> propertyAttributes = getNodeAttributes(propertyNode);
												CardProperty cp = new CardProperty();
												cp.setName(propertyAttributes.get("name"));
												
												// A value that is missing or not an integer, such as
												// "x", is stored as -1 so one bad card does not
												// abort the whole snapshot.
												try {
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

					// Markets are looked up under the channel rather than the game, yet are read
					// only when a game element exists, because this block sits inside the game
					// branch.
					NodeList marketsNodes = channelNodesElement.getElementsByTagName("markets");

					List<Market> marketList = new ArrayList<Market>();

					Element marketsNodesElement = (Element) marketsNodes.item(0);
					if (marketsNodesElement != null) {

						HashMap<String, String> marketsAttributes = getNodeAttributes(marketsNodesElement);

						// The market takes its currency from the enclosing markets element's
						// attribute.
						String currency = marketsAttributes.get("currency");

						NodeList marketNodes = marketsNodesElement.getElementsByTagName("market");
						
						// Only the first market element is read, so marketList ends up with zero
						// or one entry; setMarkets still receives an empty list when markets has
						// no market child.
						Element marketNodesElement = (Element) marketNodes.item(0);
						if (marketNodesElement != null) {
							
							HashMap<String, String> marketNodesAttributes = getNodeAttributes(marketNodesElement);

							Market m = new Market();

							// id and nextId have no fallback: a missing or non-numeric value
							// throws NumberFormatException out of parseImpl.
							m.setId(Long.valueOf(marketNodesAttributes.get("id")));
							m.setNextId(Long.valueOf(marketNodesAttributes.get("nextId")));
							m.setCurrency(currency);

							NodeList marketStatusNodes = marketNodesElement.getElementsByTagName("status");
							Element marketStatusNodesElement = (Element) marketStatusNodes.item(0);
							if (marketStatusNodesElement != null) {
								m.setStatus(getCharacterDataFromElement(marketStatusNodesElement));
							}

							NodeList commissionRateNodes = marketNodesElement.getElementsByTagName("commissionRate");
							Element commissionRateNodesElement = (Element) commissionRateNodes.item(0);
							if (commissionRateNodesElement != null) {
								// Text such as "0.05" becomes the double 0.05; non-numeric text is
								// not caught here.
								m.setCommissionRate(Double.valueOf(getCharacterDataFromElement(commissionRateNodesElement)));
							}

							NodeList marketTypeNodes = marketNodesElement.getElementsByTagName("marketType");
							Element marketTypeNodesElement = (Element) marketTypeNodes.item(0);
							if (marketTypeNodesElement != null) {
								m.setMarketType(getCharacterDataFromElement(marketTypeNodesElement));
							}

							NodeList selectionNodes = marketNodesElement.getElementsByTagName("selection");

							if (selectionNodes.getLength() > 0) {

								List<Selection> selectionList = new ArrayList<Selection>();
								// Each selection element beneath the market becomes one Selection
								// in document order, with a mandatory numeric id and optional
								// name, status and money fields.
								for (int i = 0; i < selectionNodes.getLength(); i++) {

									Element selectionNodesElement = (Element) selectionNodes.item(i);
									if (selectionNodesElement != null) {

										HashMap<String, String> selectionNodesAttributes = getNodeAttributes(selectionNodesElement);
										Selection s = new Selection();

										s.setId(Long.valueOf(selectionNodesAttributes.get("id")));

										NodeList selectionNameNodes = selectionNodesElement.getElementsByTagName("name");
										Element selectionNameNodesElement = (Element) selectionNameNodes.item(0);
										if (selectionNameNodesElement != null) {
											s.setName(getCharacterDataFromElement(selectionNameNodesElement));
										}

										NodeList selectionStatusNodes = selectionNodesElement.getElementsByTagName("status");
										Element selectionStatusNodesElement = (Element) selectionStatusNodes.item(0);
										if (selectionStatusNodesElement != null) {
											s.setStatus(getCharacterDataFromElement(selectionStatusNodesElement));
										}

										NodeList selectionAmountMatchedNodes = selectionNodesElement.getElementsByTagName("amountMatched");
										Element selectionAmountMatchedNodesElement = (Element) selectionAmountMatchedNodes.item(0);
										if (selectionAmountMatchedNodesElement != null) {
											try {
												// Decimal text is kept exactly, e.g. "12.50";
												// unparsable text becomes zero.
												s.setAmountMatched(new BigDecimal(getCharacterDataFromElement(selectionAmountMatchedNodesElement)));
											} catch (NumberFormatException nfe) {
												s.setAmountMatched(new BigDecimal(0));
											}
										}

										NodeList selectionProfitLossNodes = selectionNodesElement.getElementsByTagName("profitLoss");
										Element selectionProfitLossNodesElement = (Element) selectionProfitLossNodes.item(0);
										if (selectionProfitLossNodesElement != null) {
											try {
												// Same rule as amountMatched: a signed value such as
												// "-3.20" keeps its exact scale, and unparsable text
												// becomes zero.
												s.setProfitLoss(new BigDecimal(getCharacterDataFromElement(selectionProfitLossNodesElement)));
											} catch (NumberFormatException nfe) {
												s.setProfitLoss(BigDecimal.ZERO);
											}
										}

										NodeList bestAvailableToBackPricesNodes = selectionNodesElement.getElementsByTagName("bestAvailableToBackPrices");
										Element bestAvailableToBackPricesNodesElement = (Element) bestAvailableToBackPricesNodes.item(0);
										// Each back price element gives its amount from the
										// amountUnmatched attribute and its price from the element
										// text, so <price amountUnmatched="20">2.5</price> yields
										// amount 20 and price 2.5.
										if (bestAvailableToBackPricesNodesElement != null) {

											NodeList bestAvailableToBackPricesPricesNodes = 
												bestAvailableToBackPricesNodesElement.getElementsByTagName("price");

											if (bestAvailableToBackPricesPricesNodes.getLength() > 0) {
												List<Price> bestAvailableToBackPricesList = new ArrayList<Price>();

												for (int j = 0; j < bestAvailableToBackPricesPricesNodes.getLength(); j++) {

													Element bestAvailableToBackPricesPriceNode = (Element) bestAvailableToBackPricesPricesNodes.item(j);
													HashMap<String, String> bestAvailableToBackPricesPriceNodesAttributes = getNodeAttributes(bestAvailableToBackPricesPriceNode);
													Price p = new Price();

													try {
														// A missing amountUnmatched entry gives null from
														// the map, which BigDecimal rejects with
														// NullPointerException; both that and malformed text
														// fall back to zero.
														p.setAmount(new BigDecimal(bestAvailableToBackPricesPriceNodesAttributes.get("amountUnmatched")));
													} catch (NumberFormatException nfe) {
														p.setAmount(new BigDecimal(0.0));
													} catch (NullPointerException npe) {
														p.setAmount(new BigDecimal(0.0));
													}

													try {
														p.setPrice(new BigDecimal(getCharacterDataFromElement(bestAvailableToBackPricesPriceNode)));
													} catch (NumberFormatException nfe) {
														p.setPrice(new BigDecimal(0.0));
													} catch (NullPointerException npe) {
														p.setAmount(new BigDecimal(0.0));
													}
													
													bestAvailableToBackPricesList.add(p);
												}
												s.setBestAvailableToBackPrices(bestAvailableToBackPricesList);
											}
										}

										NodeList bestAvailableToLayPricesNodes = selectionNodesElement.getElementsByTagName("bestAvailableToLayPrices");
										Element bestAvailableToLayPricesNodesElement = (Element) bestAvailableToLayPricesNodes.item(0);
										// Lay prices are read the same way as back prices and kept
										// in their own list, in the order the price elements
										// appear.
										if (bestAvailableToLayPricesNodesElement != null) {

											NodeList bestAvailableToLayPricesPricesNodes = bestAvailableToLayPricesNodesElement.getElementsByTagName("price");

											if (bestAvailableToLayPricesPricesNodes.getLength() > 0) {

												List<Price> bestAvailableToLayPricesList = new ArrayList<Price>();

												for (int j = 0; j < bestAvailableToLayPricesPricesNodes.getLength(); j++) {

													Element bestAvailableToLayPricesPriceNode = (Element) bestAvailableToLayPricesPricesNodes.item(j);
													HashMap<String, String> bestAvailableToLayPricesPriceNodesAttributes = getNodeAttributes(bestAvailableToLayPricesPriceNode);
													Price p = new Price();
													try {
														p.setAmount(new BigDecimal(bestAvailableToLayPricesPriceNodesAttributes.get("amountUnmatched")));
													} catch (NumberFormatException nfe) {
														p.setAmount(new BigDecimal(0.0));
													} catch (NullPointerException npe) {
														p.setAmount(new BigDecimal(0.0));
													}

													try {
														p.setPrice(new BigDecimal(getCharacterDataFromElement(bestAvailableToLayPricesPriceNode)));
													} catch (NumberFormatException nfe) {
														p.setPrice(new BigDecimal(0.0));
													} catch (NullPointerException npe) {
														p.setAmount(new BigDecimal(0.0));
													}

													bestAvailableToLayPricesList.add(p);
												}
												s.setBestAvailableToLayPrices(bestAvailableToLayPricesList);
											}
										}
										selectionList.add(s);
									}
								}
								m.setSelections(selectionList);
							}
							marketList.add(m);
						}
						g.setMarkets(marketList);
					}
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

	/**
	 * Delegates to the inherited two-argument parseDirectly instead of reading through the pull
	 * parser.
	 */
	@Override
	public Bundle parse(String in, ContentResolver resolver)
						throws ResponseParseException {
		return parseDirectly(in, resolver);
	}
}
