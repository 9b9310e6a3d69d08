/*
 * Turns a bet snapshot XML response into a BetSnapshot model and wraps it in an Android Bundle.
 * The static parseImpl builds a DOM tree from the string, then reads an optional errorCode, the
 * betSnapshot header attributes, a bet status taken from the resource href, and one
 * BetSnapshotItem per betSnapshotItem element with its nested selection and market references.
 * parseDirectly stores that result in a Bundle under the key "betSnapshot", while the pull-parser
 * hook returns null. Checked parsing errors are caught, so callers receive a snapshot that may be
 * only partly filled.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.io.XmlHandler;
import com.valtero.texasholdem.model.bet.BetSnapshot;
import com.valtero.texasholdem.model.bet.BetSnapshotItem;
import com.valtero.texasholdem.model.bet.MarketReference;
import com.valtero.texasholdem.model.bet.SelectionReference;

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

/**
 * 
 * This class is used as a parser for the betSnapshot xml.
 * 
 */
public class BetSnapshotHandler extends XmlHandler {

	/**
	 * Parse the input string and returns a BetSnapshot as a Parcelable
	 * @param input XML to be parsed
	 * @return BetSnapshot instance containing the XML data
	 */
	public static BetSnapshot parseImpl(String input) {
		// Created before parsing so that a snapshot is returned even when parsing fails part way;
		// fields not reached stay at whatever BetSnapshot defaults them to.
		BetSnapshot betSnapshot = new BetSnapshot();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// If the parser rejects this feature, the exception is swallowed and parsing goes on
			// with the factory's default settings.
			try {
				// Reject DOCTYPE declarations so no external entities get resolved
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// Feature not supported by this parser
			}
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(input));
			// The whole string is parsed into memory at once; malformed text throws SAXException,
			// which is handled at the end of the method.
			Document document = db.parse(is);

			// Searches the whole document and uses only the first errorCode element. Its text must
			// equal an ErrorCode constant name exactly, because valueOf throws
			// IllegalArgumentException for any other text, and no catch clause below handles it.
			NodeList nl = document.getElementsByTagName("errorCode");
			Element errorCodeElement = (Element) nl.item(0);
			if (errorCodeElement != null) {
				betSnapshot.setErrorCode(ErrorCode
						.valueOf(getCharacterDataFromElement(errorCodeElement)));
			}
			nl = document.getElementsByTagName("betSnapshot");
			Element betSnapshotElement = (Element) nl.item(0);
			if (betSnapshotElement != null) {
				// The header attributes are read by name. A missing end, start or total yields
				// null, and Integer.valueOf(null) throws NumberFormatException, so these
				// attributes must be present whenever betSnapshot exists.
				HashMap<String, String> attributes = getNodeAttributes(nl
						.item(0));
				betSnapshot.setCurrency(Currency.valueOf(attributes
						.get("currency")));
				betSnapshot.setEnd(Integer.valueOf(attributes.get("end")));
				betSnapshot.setStart(Integer.valueOf(attributes.get("start")));
				betSnapshot.setTotal(Integer.valueOf(attributes.get("total")));

				//
				// Set to "Matched" as default.
				//
				betSnapshot.setBetStatus("Matched");

				// The resource href decides the status, and "Active" is tested before "Unmatched".
				// For example, an href ending in "/Unmatched" gives "Unmatched", while an href
				// containing neither word keeps the "Matched" default.
				nl = betSnapshotElement.getElementsByTagName("resource");
				if (nl != null) {
					HashMap<String, String> resourceAttrsMap = getNodeAttributes(nl
							.item(0));
					if (resourceAttrsMap.get("href") != null) {
						String href = resourceAttrsMap.get("href");
						if (href.contains("Active")) {
							betSnapshot.setBetStatus("Active");
						} else if (href.contains("Unmatched")) {
							betSnapshot.setBetStatus("Unmatched");
						}
					}
				}

				// Matches betSnapshotItem elements at any depth in document order, and the list is
				// only set when at least one is found. With no items, the snapshot's list is left
				// untouched.
				nl = betSnapshotElement.getElementsByTagName("betSnapshotItem");
				if (nl != null && nl.getLength() > 0) {
					List<BetSnapshotItem> betSnapshotItems = new ArrayList<BetSnapshotItem>();
					for (int i = 0; i < nl.getLength(); i++) {
						Element betSnapshotItemElement = (Element) nl.item(i);
						if (betSnapshotItemElement != null) {
							BetSnapshotItem item = new BetSnapshotItem();
							// Each child value is located by a descendant search and takes the
							// first match. getElementsByTagName compares whole tag names, so
							// "price" never matches "priceMatched", and absent elements leave the
							// field unset.
							NodeList betIdNodeList = betSnapshotItemElement
									.getElementsByTagName("betId");
							Element betIdElement = (Element) betIdNodeList
									.item(0);
							if (betIdElement != null) {
								// Long.valueOf requires plain integer text, since surrounding
								// whitespace or a decimal point raises NumberFormatException.
								item.setBetId(Long
										.valueOf(getCharacterDataFromElement(betIdElement)));
							}
							NodeList bidTypeNodeList = betSnapshotItemElement
									.getElementsByTagName("bidType");
							Element bidTypeElement = (Element) bidTypeNodeList
									.item(0);
							if (bidTypeElement != null) {
								item.setBidType(BidType
										.valueOf(getCharacterDataFromElement(bidTypeElement)));
							}
							NodeList placedDateNodeList = betSnapshotItemElement
									.getElementsByTagName("placedDate");
							Element placedDateElement = (Element) placedDateNodeList
									.item(0);
							if (placedDateElement != null) {
								item.setPlacedDate(getCharacterDataFromElement(placedDateElement));
							}
							NodeList matchedDateNodeList = betSnapshotItemElement
									.getElementsByTagName("matchedDate");
							Element matchedDateElement = (Element) matchedDateNodeList
									.item(0);
							if (matchedDateElement != null) {
								item.setMatchedDate(getCharacterDataFromElement(matchedDateElement));
							}
							NodeList cancelledDateNodeList = betSnapshotItemElement
									.getElementsByTagName("cancelledDate");
							Element cancelledDateElement = (Element) cancelledDateNodeList
									.item(0);
							if (cancelledDateElement != null) {
								item.setCancelledDate(getCharacterDataFromElement(cancelledDateElement));
							}
							NodeList priceNodeList = betSnapshotItemElement
									.getElementsByTagName("price");
							Element priceElement = (Element) priceNodeList
									.item(0);
							if (priceElement != null) {
								// BigDecimal keeps the text's exact value and scale. For example,
								// "2.50" stays 2.50 rather than becoming a binary double.
								item.setPrice(new BigDecimal(
										getCharacterDataFromElement(priceElement)));
							}
							NodeList sizeNodeList = betSnapshotItemElement
									.getElementsByTagName("size");
							Element sizeElement = (Element) sizeNodeList
									.item(0);
							if (sizeElement != null) {
								item.setSize(new BigDecimal(
										getCharacterDataFromElement(sizeElement)));
							}
							// A selectionReference is attached even when it has no
							// marketReference. In that case only selectionId and selectionName are
							// set on it.
							NodeList selectionNodeList = betSnapshotItemElement
									.getElementsByTagName("selectionReference");
							if (selectionNodeList != null) {
								Element selectionElement = (Element) selectionNodeList
										.item(0);
								if (selectionElement != null) {
									SelectionReference selection = new SelectionReference();
									NodeList marketReferenceNodeList = selectionElement
											.getElementsByTagName("marketReference");
									if (marketReferenceNodeList != null) {
										Element marketReferenceElement = (Element) marketReferenceNodeList
												.item(0);
										if (marketReferenceElement != null) {
											MarketReference marketReference = new MarketReference();
											NodeList marketIdNodeList = marketReferenceElement
													.getElementsByTagName("marketId");
											Element marketIdElement = (Element) marketIdNodeList
													.item(0);
											if (marketIdElement != null) {
												marketReference.setMarketId(Long
														.valueOf(getCharacterDataFromElement(marketIdElement)));
											}

											NodeList channelIdNodeList = marketReferenceElement
													.getElementsByTagName("channelId");
											Element channelIdElement = (Element) channelIdNodeList
													.item(0);
											if (channelIdElement != null) {
												marketReference
														.setChannelId(Long
																.valueOf(getCharacterDataFromElement(channelIdElement)));
											}
											NodeList channelNameNodeList = marketReferenceElement
													.getElementsByTagName("channelName");
											Element channelNameElement = (Element) channelNameNodeList
													.item(0);
											if (channelNameElement != null) {
												marketReference
														.setChannelName(getCharacterDataFromElement(channelNameElement));
											}
											NodeList gameStartDateNodeList = marketReferenceElement
													.getElementsByTagName("gameStartDate");
											Element gameStartDateElement = (Element) gameStartDateNodeList
													.item(0);
											if (gameStartDateElement != null) {
												marketReference
														.setGameStartDate(getCharacterDataFromElement(gameStartDateElement));
											}
											// The market reference is linked to the selection only
											// after all four of its optional fields have been
											// read.
											selection
													.setMarketReference(marketReference);
										}
									}
									NodeList selectionIdNodeList = selectionElement
											.getElementsByTagName("selectionId");
									Element selectionIdElement = (Element) selectionIdNodeList
											.item(0);
									if (selectionIdElement != null) {
										selection.setSelectionId(Long
												.valueOf(getCharacterDataFromElement(selectionIdElement)));
									}
									NodeList selectionNameNodeList = selectionElement
											.getElementsByTagName("selectionName");
									Element selectionNameElement = (Element) selectionNameNodeList
											.item(0);
									if (selectionNameElement != null) {
										selection
												.setSelectionName(getCharacterDataFromElement(selectionNameElement));
									}
									// The item receives the selection only when a
									// selectionReference element exists, so items without one keep
									// a null-or-default reference.
									item.setSelectionReference(selection);
								}
							}
							NodeList priceMatchedNodeList = betSnapshotItemElement
									.getElementsByTagName("priceMatched");
							Element priceMatchedElement = (Element) priceMatchedNodeList
									.item(0);
							if (priceMatchedElement != null) {
								item.setPriceMatched(new BigDecimal(
										getCharacterDataFromElement(priceMatchedElement)));
							}
							NodeList updateStampNodeList = betSnapshotItemElement
									.getElementsByTagName("updateStamp");
							Element updateStampElement = (Element) updateStampNodeList
									.item(0);
							if (updateStampElement != null) {
								item.setUpdateStamp(Long
										.valueOf(getCharacterDataFromElement(updateStampElement)));
							}
							NodeList roundNumberNodeList = betSnapshotItemElement
									.getElementsByTagName("roundNumber");
							Element roundNumberElement = (Element) roundNumberNodeList
									.item(0);
							if (roundNumberElement != null) {
								// roundNumber uses Integer.valueOf, so a value above 2147483647
								// throws NumberFormatException instead of being stored.
								item.setRoundNumber(Integer
										.valueOf(getCharacterDataFromElement(roundNumberElement)));
							}

							// Items are appended in the same order as their elements appear in the
							// XML.
							betSnapshotItems.add(item);
						}
					}
					betSnapshot.setBetSnapshotItems(betSnapshotItems);
				}
			}
		} catch (ParserConfigurationException e) {
			// Configuration and I/O failures are only logged, and the snapshot built so far is
			// still returned.
			e.printStackTrace();
		} catch (SAXException e) {
			if (input != null) {
				// Unparseable text is reported to callers as ErrorCode.MAINTENANCE_WORK on the
				// returned snapshot rather than as an exception.
				betSnapshot.setErrorCode(ErrorCode.MAINTENANCE_WORK);
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return betSnapshot;
	}

	/**
	 * Returns null, so this handler takes no part in pull parsing. The DOM-based static parseImpl
	 * does the work instead.
	 */
	@Override
	protected Bundle parseImpl(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		return null;
	}

	/**
	 * Hands the input and resolver to the two-argument parseDirectly, and lets
	 * ResponseParseException from that path reach the caller.
	 */
	@Override
	public Bundle parse(String input, ContentResolver cr)
			throws ResponseParseException {
		return parseDirectly(input, cr);
	}

	/**
	 * Wraps the parsed snapshot in a new Bundle under the key "betSnapshot", which callers must
	 * use to read it back. putParcelable requires BetSnapshot to be Parcelable.
	 */
	@Override
	protected Bundle parseDirectly(String input) {
		Bundle result = new Bundle();
		result.putParcelable("betSnapshot", parseImpl(input));

		return result;

	}
}
