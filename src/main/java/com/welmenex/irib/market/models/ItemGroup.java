/*
 * Titled group of items with a sort order and a count; the constructor starts it with an empty
 * item list.
 */
package com.welmenex.irib.market.models;

import java.util.ArrayList;
import java.util.List;

public final class ItemGroup {
    public int id, sortOrder = 0;
    public String title, code, subtitle = null;
    public int count;
    public List<Item> items;

    public ItemGroup(int aId) {
        id = aId;
        items = new ArrayList<>();
    }
}
