/*
 * Turns a bet-history XML response into a BetHistory model and hands it to the handler framework
 * in a Bundle. The static parseImpl builds a DOM from the text and reads an optional errorCode. It
 * then reads the paging attributes of the betHistory element and builds one BetHistoryItem per
 * betHistoryItem element, including a nested selection and market reference. parseDirectly wraps
 * that model under the key "betHistory", and parse defers to the base class's two-argument
 * parseDirectly overload.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.WinLose;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.io.XmlHandler;
import com.valtero.texasholdem.model.bet.BetHistory;
import com.valtero.texasholdem.model.bet.BetHistoryItem;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BetHistoryHandler extends XmlHandler {

	/**
	 * Never returns null. On a parser-configuration, parse or I/O failure it returns the object
	 * with whatever fields were set before the failure. Runtime exceptions thrown by valueOf or
	 * BigDecimal on malformed text are not caught here and reach the caller.
	 */
	public static BetHistory parseImpl(String response) {
		BetHistory result = new BetHistory();
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// external entities resolve to nothing
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			Document doc = db.parse(is);

			// getElementsByTagName searches the whole document, so the first errorCode anywhere is
			// used. Its text must match an ErrorCode constant name exactly, or valueOf throws.
			NodeList nodelist = doc.getElementsByTagName("errorCode");
			Element element = (Element) nodelist.item(0);
			if (element != null) {
				result.setErrorCode(ErrorCode.valueOf(XmlHandler.getCharacterDataFromElement(element)));
			}

			nodelist = doc.getElementsByTagName("betHistory");
			element = (Element) nodelist.item(0);
			if (element != null) {
				// All four attributes are required, because a key absent from the map yields null
				// and Integer.valueOf(null) throws NumberFormatException. For example, end="20"
				// start="1" total="57" become 20, 1 and 57.
				HashMap<String, String> attributes = getNodeAttributes(nodelist.item(0));
				result.setCurrency(Currency.valueOf(attributes.get("currency")));
				result.setEnd(Integer.valueOf(attributes.get("end")));
				result.setStart(Integer.valueOf(attributes.get("start")));
				result.setTotal(Integer.valueOf(attributes.get("total")));
				// Matches items at any depth below betHistory. The list is set only when at least
				// one item exists, so an empty history leaves betHistoryItems at BetHistory's own
				// default.
				nodelist = element.getElementsByTagName("betHistoryItem");
				if (nodelist != null && nodelist.getLength() > 0) {
					List<BetHistoryItem> list = new ArrayList<BetHistoryItem>();
					for (int i = 0; i < nodelist.getLength(); i++) {
						element = (Element) nodelist.item(i);
						if (element != null) {
							BetHistoryItem bhi = new BetHistoryItem();
							// Each field lookup takes the first matching descendant and skips the
							// setter when the tag is absent, so a missing optional field stays
							// unset instead of failing the item.
							NodeList nodeList = element.getElementsByTagName("betId");
							Element e = (Element) nodeList.item(0);
							if (e != null) {
								bhi.setBetId(Long.valueOf(getCharacterDataFromElement(e)));
							}
							nodeList = element.getElementsByTagName("bidType");
							e = (Element) nodeList.item(0);
							if (e != null) {
								bhi.setBidType(BidType.valueOf(getCharacterDataFromElement(e)));
							}
							nodeList = element.getElementsByTagName("placedDate");
							e = (Element) nodeList.item(0);
							if (e != null) {
								bhi.setPlacedDate(XmlHandler.getCharacterDataFromElement(e));
							}
							nodeList = element.getElementsByTagName("price");
							e = (Element) nodeList.item(0);
							if (e != null) {
								// BigDecimal keeps the text's value and scale exactly, so "2.50"
								// stays 2.50 rather than being rounded through a binary double.
								bhi.setPrice(new BigDecimal(XmlHandler.getCharacterDataFromElement(e)));
							}
							nodeList = element.getElementsByTagName("size");
							e = (Element) nodeList.item(0);
							if (e != null) {
								bhi.setSize(new BigDecimal(XmlHandler.getCharacterDataFromElement(e)));
							}
							// The assignment inside the condition reuses e for the
							// selectionReference element. A MarketReference is attached only when
							// a marketReference child exists, while selectionId and selectionName
							// are read from anywhere inside selectionReference.
							nodeList = element.getElementsByTagName("selectionReference");
							if (nodeList != null && (e = (Element) nodeList.item(0)) != null) {
								SelectionReference sr = new SelectionReference();
								NodeList nodeList2 = e.getElementsByTagName("marketReference");
								Element e2 = nodeList2 != null ? (Element) nodeList2.item(0) : null;
								if (e2 != null) {
									MarketReference mr = new MarketReference();
									nodeList2 = e2.getElementsByTagName("marketId");
									Element e3 = (Element) nodeList2.item(0);
									if (e3 != null) {
										mr.setMarketId(Long.valueOf(XmlHandler.getCharacterDataFromElement(e3)));
									}
									nodeList2 = e2.getElementsByTagName("channelId");
									e3 = (Element) nodeList2.item(0);
									if (e3 != null) {
										mr.setChannelId(Long.valueOf(XmlHandler.getCharacterDataFromElement(e3)));
									}
									nodeList2 = e2.getElementsByTagName("channelName");
									e3 = (Element) nodeList2.item(0);
									if (e3 != null) {
										mr.setChannelName(XmlHandler.getCharacterDataFromElement(e3));
									}
									nodeList2 = e2.getElementsByTagName("gameStartDate");
									e3 = (Element) nodeList2.item(0);
									if (e3 != null) {
										mr.setGameStartDate(XmlHandler.getCharacterDataFromElement(e3));
									}
									sr.setMarketReference(mr);
								}
								nodeList2 = e.getElementsByTagName("selectionId");
								e2 = (Element) nodeList2.item(0);
								if (e2 != null) {
									sr.setSelectionId(Long.valueOf(XmlHandler.getCharacterDataFromElement(e2)));
								}
								nodeList2 = e.getElementsByTagName("selectionName");
								e2 = (Element) nodeList2.item(0);
								if (e2 != null) {
									sr.setSelectionName(XmlHandler.getCharacterDataFromElement(e2));
								}
								bhi.setSelectionReference(sr);
							}
							// The averagePriceMatched tag fills the priceMatched field of the
							// item.
							nodeList = element.getElementsByTagName("averagePriceMatched");
							e = (Element) nodeList.item(0);
							if (e != null) {
								bhi.setPriceMatched(new BigDecimal(XmlHandler.getCharacterDataFromElement(e)));
							}
							nodeList = element.getElementsByTagName("profitLoss");
							e = (Element) nodeList.item(0);
							if (e != null) {
								bhi.setProfitLoss(new BigDecimal(XmlHandler.getCharacterDataFromElement(e)));
							}
							nodeList = element.getElementsByTagName("winLose");
							e = (Element) nodeList.item(0);
							if (e != null) {
								bhi.setWinLose(WinLose.valueOf(XmlHandler.getCharacterDataFromElement(e)));
							}
							list.add(bhi);
						}
					}
					result.setBetHistoryItems(list);
				}
			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e2) {
			// A body that cannot be parsed as XML is reported through the MAINTENANCE_WORK error
			// code instead of an exception.
			if (response != null) {
				result.setErrorCode(ErrorCode.MAINTENANCE_WORK);
			}
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}
		return result;
	}

	/**
	 * Yields no Bundle, because this handler builds its results through the string-based static
	 * parseImpl.
	 */
	@Override
	protected Bundle parseImpl(XmlPullParser parser) throws XmlPullParserException, IOException {
		return null;
	}

	/**
	 * Passes the raw text and resolver straight to the base class's parseDirectly overload.
	 */
	@Override
	public Bundle parse(String input, ContentResolver resolver) throws ResponseParseException {
		return parseDirectly(input, resolver);
	}

	/**
	 * Stores the parsed BetHistory under the key "betHistory", which callers must use to read it
	 * back from the Bundle.
	 */
	@Override
	protected Bundle parseDirectly(String input) {
		Bundle result = new Bundle();
		result.putParcelable("betHistory", parseImpl(input));
		return result;
	}
}
