/*
 * Key-value pair with a position that starts at zero.
 */
package com.welmenex.irib.market.models;

public final class Option {
    public String key, value;
    public int position = 0;

    public Option() {

    }
}
