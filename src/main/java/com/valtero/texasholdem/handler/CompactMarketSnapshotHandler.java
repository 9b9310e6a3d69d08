/*
 * Turns an XML channel snapshot string into a CompactMarketSnapshot by building a DOM tree and
 * walking it from the top down: the error code, then the channel's id and status, then its game,
 * the first market and every selection with its back and lay price ladders. Only the static
 * parseImpl(String) does the work; parseDirectly wraps its result in a Bundle, and the pull-parser
 * override returns null. Parse failures do not escape parseImpl(String): they are logged and, for
 * SAX, number or enum errors, recorded as an error code on the partly filled snapshot, which is
 * still returned.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.io.XmlHandler;
import com.valtero.texasholdem.model.Game;
import com.valtero.texasholdem.model.Market;
import com.valtero.texasholdem.model.Price;
import com.valtero.texasholdem.model.Selection;
import com.valtero.texasholdem.model.objecthandler.CompactMarketSnapshot;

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

public class CompactMarketSnapshotHandler extends XmlHandler {

    /**
     * Keeps no state between calls and builds a fresh parser each time. Every lookup takes item(0)
     * of getElementsByTagName, which searches all descendants in document order, so the first
     * match at any depth wins. Fields set before an exception stay on the returned object. For
     * example, a channel id of "abc" makes Long.valueOf throw NumberFormatException, which is an
     * IllegalArgumentException, so the result has errorCode EXCEPTION and no game.
     */
    public static CompactMarketSnapshot parseImpl(String content) {
        CompactMarketSnapshot channelSnapshot = new CompactMarketSnapshot();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // The DOM parser reads the in-memory response through a StringReader. A null content
            // throws NullPointerException in this constructor, and none of the catch clauses below
            // handle it.
            is.setCharacterStream(new StringReader(content));
            Document doc = db.parse(is);
            NodeList errorCodeNodes = doc.getElementsByTagName("errorCode");
            Element errorCodeElement = (Element) errorCodeNodes.item(0);
            // An errorCode element anywhere in the document is matched by name against the
            // ErrorCode enum. A name the enum lacks throws IllegalArgumentException, which ends
            // parsing with EXCEPTION.
            if (errorCodeElement != null) {
                channelSnapshot.setErrorCode(ErrorCode.valueOf(XmlHandler.getCharacterDataFromElement(errorCodeElement)));
            }
            NodeList channelNodes = doc.getElementsByTagName("channel");
            Element channelElement = (Element) channelNodes.item(0);
            // Without a channel element the snapshot carries at most the error code, so a response
            // holding only an error still parses.
            if (channelElement != null) {
                HashMap<String,String> channelAttributes = getNodeAttributes(channelNodes.item(0));
                // A missing id attribute gives null from the map, and Long.valueOf(null) throws
                // NumberFormatException, which reaches the IllegalArgumentException handler.
                channelSnapshot.setId(Long.valueOf(channelAttributes.get("id")));
                NodeList statusNodes = channelElement.getElementsByTagName("status");
                // Reads the text of the first status element in document order anywhere below
                // channel.
                channelSnapshot.setStatus(XmlHandler.getCharacterDataFromElement((Element) statusNodes.item(0)));
                NodeList gameNodes = channelElement.getElementsByTagName("game");
                Element gameElement = (Element) gameNodes.item(0);
                if (gameElement != null) {
                    Game game = new Game();
                    HashMap<String,String> gameAttributes = getNodeAttributes(gameNodes.item(0));
                    game.setId(Long.valueOf(gameAttributes.get("id")));
                    NodeList roundNodes = gameElement.getElementsByTagName("round");
                    // round, bettingWindowTime and bettingWindowPercentageComplete are converted
                    // to integers with no fallback. Text such as "12a" stops the rest of the parse
                    // with EXCEPTION.
                    game.setRound(Integer.valueOf(XmlHandler.getCharacterDataFromElement((Element) roundNodes.item(0))));
                    NodeList bettingWindowTimeeNodes = gameElement.getElementsByTagName("bettingWindowTime");
                    game.setBettingWindowTime(Integer.valueOf(XmlHandler.getCharacterDataFromElement((Element) bettingWindowTimeeNodes.item(0))));
                    NodeList bettingWindowPercentageCompleteeNodes = gameElement.getElementsByTagName("bettingWindowPercentageComplete");
                    game.setBettingWindowPercentageComplete(Integer.valueOf(XmlHandler.getCharacterDataFromElement((Element) bettingWindowPercentageCompleteeNodes.item(0))));
                    // The markets container is looked up under the channel element rather than the
                    // game element, so it is found wherever it sits inside the channel.
                    NodeList marketsNodes = channelElement.getElementsByTagName("markets");
                    List<Market> markets = new ArrayList<Market>();
                    Element marketsElement = (Element) marketsNodes.item(0);
                    if (marketsElement != null) {
                        HashMap<String,String> marketsAttributes = getNodeAttributes(marketsElement);
                        // The currency is an attribute of the container, not of each market, and
                        // is copied onto the market built below.
                        String currency = marketsAttributes.get("currency");
                        NodeList marketNodes = marketsElement.getElementsByTagName("market");
                        // Only the first market element is read, so the markets list holds at most
                        // one entry and any later markets are ignored.
                        Element marketElement = (Element) marketNodes.item(0);
                        if (marketElement != null) {
                            HashMap<String,String> marketAttributes = getNodeAttributes(marketElement);
                            Market market = new Market();
                            market.setId(Long.valueOf(marketAttributes.get("id")));
                            // nextId has no fallback: a market without it ends the parse with
                            // EXCEPTION before the market is added.
                            market.setNextId(Long.valueOf(marketAttributes.get("nextId")));
                            market.setCurrency(currency);
                            NodeList marketStatusNodes = marketElement.getElementsByTagName("status");
                            Element marketStatusElement = (Element) marketStatusNodes.item(0);
                            // status, commissionRate and marketType are optional. Each is set only
                            // when its element exists, so an absent one leaves that Market field
                            // untouched.
                            if (marketStatusElement != null) {
                                market.setStatus(XmlHandler.getCharacterDataFromElement(marketStatusElement));
                            }
                            NodeList commissionRateNodes = marketElement.getElementsByTagName("commissionRate");
                            Element commissionRateElement = (Element) commissionRateNodes.item(0);
                            if (commissionRateElement != null) {
                                // A commissionRate that is present but not numeric still throws
                                // from Double.valueOf and ends the parse with EXCEPTION.
                                market.setCommissionRate(Double.valueOf(XmlHandler.getCharacterDataFromElement(commissionRateElement)));
                            }
                            NodeList marketTypeNodes = marketElement.getElementsByTagName("marketType");
                            Element marketTypeElement = (Element) marketTypeNodes.item(0);
                            if (marketTypeElement != null) {
                                market.setMarketType(XmlHandler.getCharacterDataFromElement(marketTypeElement));
                            }
                            NodeList selectionNodes = marketElement.getElementsByTagName("selection");
                            // When no selection element exists, setSelections is never called, so
                            // the market is not given an empty list.
                            if (selectionNodes.getLength() > 0) {
                                List<Selection> selections = new ArrayList<Selection>();
                                // Selections are collected in document order. Because the lookup
                                // is recursive, a selection nested at any depth under this market
                                // is included.
                                for (int i = 0; i < selectionNodes.getLength(); i++) {
                                    Element selectionElement = (Element) selectionNodes.item(i);
                                    if (selectionElement != null) {
                                        HashMap<String,String> selectionAttributes = getNodeAttributes(selectionElement);
                                        Selection selection = new Selection();
                                        // A missing or non-numeric selection id stops the whole
                                        // parse, not just this selection.
                                        selection.setId(Long.valueOf(selectionAttributes.get("id")));
                                        NodeList selectionNameNodes = selectionElement.getElementsByTagName("name");
                                        Element selectionNameElement = (Element) selectionNameNodes.item(0);
                                        if (selectionNameElement != null) {
                                            selection.setName(XmlHandler.getCharacterDataFromElement(selectionNameElement));
                                        }
                                        NodeList selectionStatusNodes = selectionElement.getElementsByTagName("status");
                                        Element selectionStatusElement = (Element) selectionStatusNodes.item(0);
                                        if (selectionStatusElement != null) {
                                            selection.setStatus(XmlHandler.getCharacterDataFromElement(selectionStatusElement));
                                        }
                                        NodeList selectionMatchedNodes = selectionElement.getElementsByTagName("amountMatched");
                                        Element selectionMatchedElement = (Element) selectionMatchedNodes.item(0);
                                        if (selectionMatchedElement != null) {
                                            // amountMatched and profitLoss fall back to zero on
                                            // bad text. For example, "n/a" gives 0, while "15.25"
                                            // gives 15.25 with its scale kept.
                                            try {
                                                selection.setAmountMatched(new BigDecimal(XmlHandler.getCharacterDataFromElement(selectionMatchedElement)));
                                            } catch (NumberFormatException e) {
                                                selection.setAmountMatched(new BigDecimal(0));
                                            }
                                        }
                                        NodeList selectionProfitLossNodes = selectionElement.getElementsByTagName("profitLoss");
                                        Element selectionProfitLossElement = (Element) selectionProfitLossNodes.item(0);
                                        if (selectionProfitLossElement != null) {
                                            try {
                                                selection.setProfitLoss(new BigDecimal(XmlHandler.getCharacterDataFromElement(selectionProfitLossElement)));
                                            } catch (NumberFormatException e) {
                                                selection.setProfitLoss(BigDecimal.ZERO);
                                            }
                                        }
                                        NodeList selectionBackNodes = selectionElement.getElementsByTagName("bestAvailableToBackPrices");
                                        Element selectionBackElement = (Element) selectionBackNodes.item(0);
                                        if (selectionBackElement != null) {
                                            // The back ladder keeps the price elements in the
                                            // order the document lists them.
                                            NodeList selectionBackPriceNodes = selectionBackElement.getElementsByTagName("price");
                                            if (selectionBackPriceNodes.getLength() > 0) {
                                                List<Price> prices = new ArrayList<Price>();
                                                for (int j = 0; j < selectionBackPriceNodes.getLength(); j++) {
                                                    Element selectionPriceElement = (Element) selectionBackPriceNodes.item(j);
                                                    // Each price element carries its unmatched stake in
                                                    // the amountUnmatched attribute and its odds as its
                                                    // text content.
                                                    HashMap<String,String> selectionPriceAttributes = getNodeAttributes(selectionPriceElement);
                                                    Price price = new Price();
                                                    try {
                                                        // A missing attribute reaches new BigDecimal as null
                                                        // and throws NullPointerException, which is caught
                                                        // together with bad number text. So
                                                        // amountUnmatched="7.5" gives an amount of 7.5, and
                                                        // no attribute gives 0.
                                                        price.setAmount(new BigDecimal(selectionPriceAttributes.get("amountUnmatched")));
                                                    } catch (NullPointerException | NumberFormatException e) {
                                                        price.setAmount(new BigDecimal(0));
                                                    }
                                                    try {
                                                        // Text that is not a number gives a price of 0. In
                                                        // every case an entry is added for each price
                                                        // element, whatever its content.
                                                        price.setPrice(new BigDecimal(XmlHandler.getCharacterDataFromElement(selectionPriceElement)));
                                                    } catch (NumberFormatException e) {
                                                        price.setPrice(new BigDecimal(0));
                                                    } catch (NullPointerException e) {
                                                        price.setAmount(new BigDecimal(0));
                                                    }
                                                    prices.add(price);
                                                }
                                                // The ladder is set only when at least one price
                                                // exists, so an empty bestAvailableToBackPrices
                                                // element leaves the field untouched.
                                                selection.setBestAvailableToBackPrices(prices);
                                            }
                                        }
                                        NodeList selectionLayNodes = selectionElement.getElementsByTagName("bestAvailableToLayPrices");
                                        Element selectionLayElement = (Element) selectionLayNodes.item(0);
                                        if (selectionLayElement != null) {
                                            // The lay ladder is read the same way as the back
                                            // ladder, from the bestAvailableToLayPrices element.
                                            NodeList selectionLayPriceNodes = selectionLayElement.getElementsByTagName("price");
                                            if (selectionLayPriceNodes.getLength() > 0) {
                                                List<Price> prices = new ArrayList<Price>();
                                                for (int j = 0; j < selectionLayPriceNodes.getLength(); j++) {
                                                    Element selectionPriceElement = (Element) selectionLayPriceNodes.item(j);
                                                    HashMap<String,String> selectionPriceAttributes = getNodeAttributes(selectionPriceElement);
                                                    Price price = new Price();
                                                    try {
                                                        price.setAmount(new BigDecimal(selectionPriceAttributes.get("amountUnmatched")));
                                                    } catch (NumberFormatException| NullPointerException e) {
                                                        price.setAmount(new BigDecimal(0));
                                                    }
                                                    try {
                                                        price.setPrice(new BigDecimal(XmlHandler.getCharacterDataFromElement(selectionPriceElement)));
                                                    } catch (NumberFormatException e) {
                                                        price.setPrice(new BigDecimal(0));
                                                    } catch (NullPointerException e) {
                                                        price.setAmount(new BigDecimal(0));
                                                    }
                                                    prices.add(price);
                                                }
                                                selection.setBestAvailableToLayPrices(prices);
                                            }
                                        }
                                        selections.add(selection);
                                    }
                                }
                                market.setSelections(selections);
                            }
                            markets.add(market);
                        }
                        // setMarkets runs only when a markets element exists. Otherwise the game's
                        // markets field is left untouched rather than set to an empty list.
                        game.setMarkets(markets);
                    }
                    // The game is attached only after all nested parsing has succeeded, so any
                    // exception above leaves the snapshot without a game.
                    channelSnapshot.setGame(game);
                }
            }
        } catch (ParserConfigurationException e) {
            // A configuration or I/O failure is only logged, so the caller gets a snapshot with no
            // error code and no data.
            e.printStackTrace();
        } catch (SAXException e) {
            if (content != null) {
                // db.parse runs before any field is set, so content that is not well-formed XML
                // gives a snapshot whose only value is MAINTENANCE_WORK.
                channelSnapshot.setErrorCode(ErrorCode.MAINTENANCE_WORK);
            }
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Also catches NumberFormatException from the numeric conversions and unknown
            // ErrorCode names, since both are IllegalArgumentException subclasses. It overwrites
            // any error code already read from the document.
            channelSnapshot.setErrorCode(ErrorCode.EXCEPTION);
            e.printStackTrace();
        }
        return channelSnapshot;
    }

    @Override
    protected Bundle parseImpl(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Pull parsing is not used for this response; the work happens in the static
        // parseImpl(String).
        return null;
    }

    @Override
    protected Bundle parseDirectly(String stringData) {
        Bundle returnBundle = new Bundle();
        // Readers of the Bundle must use the key "compactMarketSnapshot" to get the parcelable
        // back.
        returnBundle.putParcelable("compactMarketSnapshot",parseImpl(stringData));
        return returnBundle;
    }

    @Override
    public Bundle parse(String stringData, ContentResolver contentResolver) throws ResponseParseException {
        return parseDirectly(stringData, contentResolver);
    }
}
