/*
 * Plain holder for a banner's id, title and url, set through its public fields.
 */
package com.welmenex.irib.market.models;

public final class Banner {
    public int id;
    public String title, url;

    public Banner() {

    }
}
