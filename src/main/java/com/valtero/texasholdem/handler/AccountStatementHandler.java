/*
 * Turns an account statement XML response into an AccountStatement model by parsing the whole
 * string into a DOM tree and walking it by tag name. parse forwards to the two-argument
 * parseDirectly, and the one-argument parseDirectly override wraps the result of the static
 * parseImpl in a Bundle under the key accountStatement. parseImpl fills one AccountStatement: an
 * optional error code, the paging attributes, then one AccountStatementItem per item element with
 * its dates, description, amount and balance. Parser and I/O failures are swallowed and yield
 * whatever was filled so far, and malformed XML also marks the statement as maintenance work.
 */
package com.valtero.texasholdem.handler;

import android.content.ContentResolver;
import android.os.Bundle;

import com.valtero.texasholdem.enums.BidType;
import com.valtero.texasholdem.enums.Currency;
import com.valtero.texasholdem.enums.ErrorCode;
import com.valtero.texasholdem.enums.GameState;
import com.valtero.texasholdem.enums.PaymentType;
import com.valtero.texasholdem.enums.WinLose;
import com.valtero.texasholdem.io.ResponseParseException;
import com.valtero.texasholdem.io.XmlHandler;
import com.valtero.texasholdem.model.account.AccountStatement;
import com.valtero.texasholdem.model.account.AccountStatementBetDescription;
import com.valtero.texasholdem.model.account.AccountStatementCommissionDescription;
import com.valtero.texasholdem.model.account.AccountStatementDescription;
import com.valtero.texasholdem.model.account.AccountStatementItem;
import com.valtero.texasholdem.model.bet.MarketReference;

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
 *  Account statement handler
 */
public class AccountStatementHandler extends XmlHandler {

    /**
     * Every path returns the same object, so when parsing stops early callers get a partly filled
     * AccountStatement rather than null. Exceptions other than the three caught types leave this
     * method, such as IllegalArgumentException from an unmatched enum or NumberFormatException
     * from a bad number.
     */
    public static AccountStatement parseImpl(String data) {
        AccountStatement accountStatement = new AccountStatement();

        try {
            // A new factory and builder are made on each call, so no parser state is shared
            // between calls. The whole response is read into memory before any field is taken.
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource();
            // An InputSource over a StringReader lets the builder read the in-memory string as a
            // character stream, so no byte encoding is involved.
            is.setCharacterStream(new StringReader(data));

            Document doc = db.parse(is);
            // getElementsByTagName searches the whole document at any depth. item(0) returns null
            // when no such tag exists, and the null checks throughout rely on that.
            NodeList nodes = doc.getElementsByTagName("errorCode");
            Element element = (Element) nodes.item(0);
            if (element != null) {
                // Text that matches no ErrorCode constant makes valueOf throw
                // IllegalArgumentException, which is not caught here.
                accountStatement.setErrorCode(ErrorCode.valueOf(getCharacterDataFromElement(element)));
            }
            
            nodes = doc.getElementsByTagName("accountStatement");
            element = (Element) nodes.item(0);
            if (element != null) {
                // get attributes
                HashMap<String, String> arrayAttr = getNodeAttributes(nodes.item(0));
                // If the map has no entry for a key, get returns null; Currency.valueOf then
                // throws NullPointerException and Integer.valueOf throws NumberFormatException.
                // start, end and total are stored without range checks.
                accountStatement.setCurrency(Currency.valueOf(arrayAttr.get("currency")));
                accountStatement.setEnd(Integer.valueOf(arrayAttr.get("end")));
                accountStatement.setStart(Integer.valueOf(arrayAttr.get("start")));
                accountStatement.setTotal(Integer.valueOf(arrayAttr.get("total")));
                
                // get items
                NodeList itemList = element.getElementsByTagName("item");
                // With no items, the statement keeps its attributes but its item list is never
                // set, and control falls through to the final return.
                if (itemList != null && itemList.getLength() > 0) {
                    List<AccountStatementItem> accountStatementItemList = new ArrayList<AccountStatementItem>();
                    for (int i = 0; i < itemList.getLength(); i++) {
                        Element singleElement = (Element) itemList.item(i);
                        if (singleElement != null) {
                            AccountStatementItem accountStatementItem = new AccountStatementItem();
                            // get attribute
                            arrayAttr = getNodeAttributes(itemList.item(i));
                            // refNo is read with Long.valueOf, so a missing or non-numeric
                            // attribute throws NumberFormatException and ends parsing of the whole
                            // statement.
                            accountStatementItem.setRefNo(Long.valueOf(arrayAttr.get("refNo")));

                            // nodes and element are reused scratch variables. Each lookup
                            // reassigns both before use, so a value from the previous tag never
                            // carries into the next.
                            nodes = singleElement.getElementsByTagName("settledDate");
                            element = (Element) nodes.item(0);
                            if (element != null) {
                                // Dates are kept as raw text; no date parsing happens here.
                                accountStatementItem.setSettleDate(getCharacterDataFromElement(element));
                            }

                            nodes = singleElement.getElementsByTagName("placedDate");
                            element = (Element) nodes.item(0);
                            if (element != null) {
                                accountStatementItem.setPlacedDate(getCharacterDataFromElement(element));
                            }

                            // Items without a description element get no
                            // AccountStatementDescription at all.
                            nodes = singleElement.getElementsByTagName("accountStatementDescription");
                            if (nodes != null) {
                                Element descriptionElement = (Element) nodes.item(0);
                                if (descriptionElement != null) {
                                    AccountStatementDescription accountStatementDescription = new AccountStatementDescription();
                                    // The bet description is created unconditionally and attached
                                    // below even when selectionReference is missing, so such items
                                    // carry an empty bet description.
                                    AccountStatementBetDescription accountStatementBetDescription = new AccountStatementBetDescription();

                                    NodeList nodeList = descriptionElement.getElementsByTagName("selectionReference");
                                    Element selectionElement = (Element) nodeList.item(0);
                                    if (selectionElement != null) {
                                        nodes = selectionElement.getElementsByTagName("size");
                                        element = (Element) nodes.item(0);
                                        if (element != null) {
                                            // new BigDecimal keeps the exact decimal text, so 2.50
                                            // keeps scale 2. Non-numeric text throws
                                            // NumberFormatException.
                                            accountStatementBetDescription.setSize(new BigDecimal(getCharacterDataFromElement(element)));
                                        }
                                        
                                        nodes = selectionElement.getElementsByTagName("averagePrice");
                                        element = (Element) nodes.item(0);
                                        if (element != null) {
                                            accountStatementBetDescription.setAveragePrice(new BigDecimal(getCharacterDataFromElement(element)));
                                        }

                                        // Unlike paymentType and gameState, winLose and bidType
                                        // have no fallback: text matching no constant throws
                                        // IllegalArgumentException out of parseImpl.
                                        element = (Element) selectionElement.getElementsByTagName("winLose").item(0);
                                        if (element != null) {
                                            accountStatementBetDescription.setWinLose(WinLose.valueOf(getCharacterDataFromElement(element)));
                                        }
                                        
                                        nodes = selectionElement.getElementsByTagName("bidType");
                                        element = (Element) nodes.item(0);
                                        if (element != null) {
                                            accountStatementBetDescription.setBidType(BidType.valueOf(getCharacterDataFromElement(element)));
                                        }
                                    }
                                    
                                    accountStatementDescription.setAccountStatementBetDescription(accountStatementBetDescription);
                                    
                                    // The commission description is likewise always created and
                                    // attached. Its market reference, payment type, rate and
                                    // winnings are each filled only when their tags exist.
                                    AccountStatementCommissionDescription accountStatementCommissionDescription = new AccountStatementCommissionDescription();

                                    // get market reference
                                    nodes = descriptionElement.getElementsByTagName("marketReference");
                                    Element marketElement = (Element) nodes.item(0);
                                    if (marketElement != null) {
                                        MarketReference marketReference = new MarketReference();
                                        
                                        nodes = marketElement.getElementsByTagName("marketId");
                                        element = (Element) nodes.item(0);
                                        if (element != null) {
                                            // marketId and channelId are parsed with Long.valueOf,
                                            // so a bad value throws NumberFormatException.
                                            marketReference.setMarketId(Long.valueOf(getCharacterDataFromElement(element)));
                                        }
                                        
                                        nodes = marketElement.getElementsByTagName("channelId");
                                        element = (Element) nodes.item(0);
                                        if (element != null) {
                                            marketReference.setChannelId(Long.valueOf(getCharacterDataFromElement(element)));
                                        }
                                        
                                        nodes = marketElement.getElementsByTagName("channelName");
                                        element = (Element) nodes.item(0);
                                        if (element != null) {
                                            marketReference.setChannelName(getCharacterDataFromElement(element));
                                        }

                                        nodes = marketElement.getElementsByTagName("gameStartDate");
                                        element = (Element) nodes.item(0);
                                        if (element != null) {
                                            marketReference.setGameStartDate(getCharacterDataFromElement(element));
                                        }
                                        
                                        accountStatementCommissionDescription.setMarketReference(marketReference);
                                    }
                                    
                                    nodes = descriptionElement.getElementsByTagName("paymentType");
                                    element = (Element) nodes.item(0);
                                    if (element != null) {
                                        try {
                                            // Payment text that matches no constant is stored as
                                            // getDefault's UNKNOWN instead of failing. For
                                            // example, a paymentType of TRANSFER matches no
                                            // constant and becomes UNKNOWN.
                                            accountStatementCommissionDescription.setPaymentType(PaymentType.valueOf(getCharacterDataFromElement(element)));
                                        } catch (IllegalArgumentException e) {
                                            accountStatementCommissionDescription.setPaymentType(PaymentType.getDefault());
                                        }
                                    }
                                    
                                    nodes = descriptionElement.getElementsByTagName("commissionRate");
                                    element = (Element) nodes.item(0);
                                    if (element != null) {
                                        accountStatementCommissionDescription.setCommissionRate(new BigDecimal(getCharacterDataFromElement(element)));
                                    }

                                    nodes = descriptionElement.getElementsByTagName("netWinnings");
                                    element = (Element) nodes.item(0);
                                    if (element != null) {
                                        accountStatementCommissionDescription.setNetWinnings(new BigDecimal(getCharacterDataFromElement(element)));
                                    }

                                    accountStatementDescription.setAccountStatementCommissionDescription(accountStatementCommissionDescription);
                                    
                                    // The same paymentType element is read a second time and
                                    // stored as the transfer description with the same UNKNOWN
                                    // fallback, so both descriptions always hold the same value.
                                    nodes = descriptionElement.getElementsByTagName("paymentType");
                                    element = (Element) nodes.item(0);
                                    if (element != null) {
                                        try {
                                            accountStatementDescription.setAccountStatementTransferDescription(PaymentType.valueOf(getCharacterDataFromElement(element)));
                                        } catch (IllegalArgumentException e) {
                                            accountStatementDescription.setAccountStatementTransferDescription(PaymentType.getDefault());
                                        }
                                    }
                                    
                                    nodes = descriptionElement.getElementsByTagName("gameState");
                                    element = (Element) nodes.item(0);
                                    if (element != null) {
                                        try {
                                            // Game state text that matches no constant falls back
                                            // to GameState.getDefault instead of throwing.
                                            accountStatementDescription.setAccountStatementGameStateDescription(GameState.valueOf(getCharacterDataFromElement(element)));
                                        } catch (IllegalArgumentException e) {
                                            accountStatementDescription.setAccountStatementGameStateDescription(GameState.getDefault());
                                        }
                                    }

                                    accountStatementItem.setAccountStatementDescription(accountStatementDescription);
                                }
                            }

                            // This search covers all descendants of the item, so if a description
                            // also held an amount or balance tag, the first one in document order
                            // would be taken.
                            nodes = singleElement.getElementsByTagName("amount");
                            element = (Element) nodes.item(0);
                            if (element != null) {
                                accountStatementItem.setAmount(new BigDecimal(getCharacterDataFromElement(element)));
                            }

                            nodes = singleElement.getElementsByTagName("balance");
                            element = (Element) nodes.item(0);
                            if (element != null) {
                                accountStatementItem.setBalance(new BigDecimal(getCharacterDataFromElement(element)));
                            }

                            // Every non-null item element adds one row, in document order.
                            accountStatementItemList.add(accountStatementItem);
                        }
                    }

                    accountStatement.setAccountStatementItems(accountStatementItemList);
                    // Returns the same object as the final return; it only skips the code after
                    // the try.
                    return accountStatement;
                }
            }
        } catch (ParserConfigurationException e) {
            // A builder configuration failure is only logged, and the still-empty statement is
            // returned.
            e.printStackTrace();
        } catch (SAXException e) {
            // The null check keeps null input from being labelled as maintenance work. Because
            // db.parse fails before any field is read, the statement then carries only this error
            // code.
            if (data != null) {
                accountStatement.setErrorCode(ErrorCode.MAINTENANCE_WORK);
            }
            e.printStackTrace();
        } catch (IOException e) {
            // I/O failures are only logged.
            e.printStackTrace();
        }

        return accountStatement;
    }

    @Override
    protected Bundle parseImpl(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Pull parsing is not used here. This override returns null, and results come from the DOM
        // path in parseImpl(String).
        return null;
    }

    @Override
    public Bundle parse(String input, ContentResolver resolver) throws ResponseParseException {
        // Forwards the input and resolver to the two-argument parseDirectly;
        // ResponseParseException is declared but never thrown in this body.
        return parseDirectly(input, resolver);
    }

    @Override
    protected Bundle parseDirectly(String data) {
        // Readers of the Bundle must use the key accountStatement. putParcelable requires
        // AccountStatement to be Parcelable.
        Bundle result = new Bundle();
        result.putParcelable("accountStatement", parseImpl(data));
        return result;
    }

}
