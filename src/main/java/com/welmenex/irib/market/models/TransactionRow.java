package com.welmenex.irib.market.models;

/**
 * One row of the transactions list, all fields as display text.
 */
public final class TransactionRow {
    /**
     * TransactionRow:
     */
    public String price, date, payload, type;

    public TransactionRow() {

    }

    /**
     * Arguments come as price, date, type, payload, not in the field order.
     */
    public TransactionRow(String price, String date, String type, String payload) {
        this.price = price;
        this.date = date;
        this.type = type;
        this.payload = payload;
    }
}
