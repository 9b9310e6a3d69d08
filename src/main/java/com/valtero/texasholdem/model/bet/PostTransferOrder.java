/*
 * Builds the XML body for a balance transfer: one amount element whose text is the amount and
 * whose attributes carry the currency value and the action value. The getters fall back to
 * defaults when a field is null, but they do not store those defaults.
 */
package com.valtero.texasholdem.model.bet;

import com.valtero.texasholdem.enums.Currency;

import java.math.BigDecimal;

/**
 * 
 * Builds the XML body of a transfer order.
 * 
 */
public class PostTransferOrder {

    private Currency currency;
    private BalanceActionType balanceActionType;
    private BigDecimal amount;

    public PostTransferOrder() {
        // Empty constructor
    }

    public PostTransferOrder(final Currency currency, final BalanceActionType balanceActionType, final BigDecimal amount) {
        super();
        this.currency = currency;
        this.balanceActionType = balanceActionType;
        this.amount = amount;
    }

    public Currency getCurrency() {
        // Unlike PostBetOrder.getCurrency, the default is returned without being written back to
        // the field.
        return currency == null ? Currency.getDefault() : currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public BalanceActionType getBalanceActionType() {
        return balanceActionType == null ? BalanceActionType.getDefault() : balanceActionType;
    }

    public void setBalanceActionType(BalanceActionType balanceActionType) {
        this.balanceActionType = balanceActionType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String toXml() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        xml = xml + "<postTransferOrder xmlns=\"urn:valtero:games:api:v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\">";
        // Uses getValue() for both attributes, so a null currency or action is still rendered
        // through its default.
        xml = xml + "<amount currency=\"" + getCurrency().getValue() + "\" action=\"" + getBalanceActionType().getValue() + "\">";
        // amount has no default and must be set before calling; a null amount throws
        // NullPointerException. An amount of 25.00 is written as "25.00".
        xml = xml + amount.toString() + "</amount>";
        xml = xml + "</postTransferOrder>";
        return xml;

    }

    /**
     * Private action type with a single constant, so every transfer built here uses the same
     * action.
     */
    private enum BalanceActionType {

        TRANSFER("TRANSFER");

        private final String value;

        BalanceActionType(String value) {
            this.value = value;
        }

        /**
         * Returns the default constant's value rather than this constant's; with TRANSFER as the
         * only constant both are the same.
         */
        public String getValue() {
            return getDefault().value;
        }

        public static BalanceActionType getDefault() {
            return TRANSFER;
        }
    }
}
