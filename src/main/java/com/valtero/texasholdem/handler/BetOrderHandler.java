/*
 * Turns the XML response to a bet order into a ResponseBetOrder and hands it to the handler
 * framework in a Bundle. The model holds placement, edit and cancel results plus one overall
 * result code. The static parseImpl builds a DOM and reads an optional errorCode. It then walks
 * the three result kinds under responseBetOrder in that fixed order, folding each item's code into
 * the overall code as it goes. parseDirectly wraps the model under "responseBetOrder", and parse
 * defers to the base class's parseDirectly overload.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.enums.BetResult;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.io.XmlHandler;
import com.valtero.texasholdem.model.bet.BetCancelResult;
import com.valtero.texasholdem.model.bet.BetEditResult;
import com.valtero.texasholdem.model.bet.BetPlacementResult;
import com.valtero.texasholdem.model.bet.ResponseBetOrder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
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

public class BetOrderHandler extends XmlHandler {

	public static ResponseBetOrder parseImpl(String response) {
		ResponseBetOrder result = new ResponseBetOrder();
		// The overall code starts as OK and only the loops below overwrite it, so a response with
		// no result codes reports OK.
		result.setResultCode(BetResult.OK);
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

			// Takes the first errorCode anywhere in the document. Its text must name an ErrorCode
			// constant exactly, or valueOf throws.
			NodeList nodelist = doc.getElementsByTagName("errorCode");
			Element element = (Element) nodelist.item(0);
			if (element != null) {
				result.setErrorCode(ErrorCode.valueOf(XmlHandler.getCharacterDataFromElement(element)));
			}

			nodelist = doc.getElementsByTagName("responseBetOrder");
			element = (Element) nodelist.item(0);
			if (element != null) {
				// orderElement holds on to the responseBetOrder element, because element is reused
				// as the loop variable in each of the three scans.
				Element orderElement = element;
				nodelist = orderElement.getElementsByTagName("betPlacementResult");
				// The placement list is set only when at least one betPlacementResult exists.
				if (nodelist != null && nodelist.getLength() > 0) {
					List<BetPlacementResult> list = new ArrayList<BetPlacementResult>();
					for (int i = 0; i < nodelist.getLength(); i++) {
						element = (Element) nodelist.item(i);
						if (element != null) {
							BetPlacementResult placementResult = new BetPlacementResult();
							NodeList nodeList = element.getElementsByTagName("betId");
							Element e = (Element) nodeList.item(0);
							if (e != null) {
								placementResult.setBetId(Long.valueOf(XmlHandler.getCharacterDataFromElement(e)));
							}
							nodeList = element.getElementsByTagName("resultCode");
							e = (Element) nodeList.item(0);
							if (e != null) {
								placementResult.setResultCode(BetResult.valueOf(XmlHandler.getCharacterDataFromElement(e)));
								// Only failing codes replace the overall code, and a later failure
								// replaces an earlier one. For placements coded OK, then A, then
								// B, where A and B fail, the overall code ends as B.
								if (placementResult.getResultCode() != null && placementResult.getResultCode().isFailure()) {
									result.setResultCode(placementResult.getResultCode());
								}
							}
							list.add(placementResult);
						}
					}
					result.setBetPlacementResults(list);
				}
				nodelist = orderElement.getElementsByTagName("betEditResult");
				if (nodelist != null && nodelist.getLength() > 0) {
					List<BetEditResult> list = new ArrayList<BetEditResult>();
					for (int i = 0; i < nodelist.getLength(); i++) {
						element = (Element) nodelist.item(i);
						if (element != null) {
							BetEditResult editResult = new BetEditResult();
							NodeList nodeList = element.getElementsByTagName("betId");
							Element e = (Element) nodeList.item(0);
							if (e != null) {
								editResult.setBetId(Long.valueOf(XmlHandler.getCharacterDataFromElement(e)));
							}
							nodeList = element.getElementsByTagName("resultCode");
							e = (Element) nodeList.item(0);
							if (e != null) {
								editResult.setResultCode(BetResult.valueOf(XmlHandler.getCharacterDataFromElement(e)));
								if (editResult.getResultCode() != null && editResult.getResultCode().isFailure()) {
									result.setResultCode(editResult.getResultCode());
								}
							}
							list.add(editResult);
						}
					}
					result.setBetEditResults(list);
				}
				// Cancel results are scanned last, and any non-null code replaces the overall code
				// whether it fails or not. So a succeeding cancel after a failed placement leaves
				// the overall code at the cancel's value.
				nodelist = orderElement.getElementsByTagName("betCancelResult");
				if (nodelist != null && nodelist.getLength() > 0) {
					List<BetCancelResult> list = new ArrayList<BetCancelResult>();
					for (int i = 0; i < nodelist.getLength(); i++) {
						element = (Element) nodelist.item(i);
						if (element != null) {
							BetCancelResult cancelResult = new BetCancelResult();
							// Unlike placement and edit results, a cancel result reads only its
							// resultCode and no betId.
							NodeList nodeList = element.getElementsByTagName("resultCode");
							Element e = (Element) nodeList.item(0);
							if (e != null) {
								cancelResult.setResultCode(BetResult.valueOf(XmlHandler.getCharacterDataFromElement(e)));
								if (cancelResult.getResultCode() != null) {
									result.setResultCode(cancelResult.getResultCode());
								}
							}
							list.add(cancelResult);
						}
					}
					result.setBetCancelResults(list);
				}
			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e2) {
			// Unparseable XML is reported as MAINTENANCE_WORK. Since the failure happens during
			// parsing, before any loop runs, the overall result code is still OK.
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
	 * Yields no Bundle, because this handler's results come from the string-based static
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
	 * Stores the ResponseBetOrder under the key "responseBetOrder", which callers must use to read
	 * it back from the Bundle.
	 */
	@Override
	protected Bundle parseDirectly(String input) {
		Bundle result = new Bundle();
		result.putParcelable("responseBetOrder", parseImpl(input));
		return result;
	}
}
