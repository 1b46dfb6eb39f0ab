/*
 * Holds one transaction's id, amount, status, name, code, description and date.
 */
package com.welmenex.irib.market.models;

public final class Transaction {
    public int id, amount, status;
    public String name, code, description, date;

    public Transaction() {

    }
}
