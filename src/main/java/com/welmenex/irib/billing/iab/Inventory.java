package com.welmenex.irib.billing.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the billing service reports as owned, by SKU.
 */
public final class Inventory {
    /**
     * Each SKU holds at most one purchase, the last one read.
     */
    public Map<String, Purchase> purchaseMap = new HashMap<>();

    @Override
    public String toString() {
        return "Inventory" + purchaseMap.keySet();
    }
}
