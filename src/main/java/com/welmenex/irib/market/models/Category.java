/*
 * Builds a category tree from JSON: parse reads the category's own fields, converts the count to
 * local digits, and recursively parses each object in "subcats" into a child category, which
 * hasSubcategories and getSubcategories then expose.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.welmenex.irib.AppUtils;

public class Category {
    public int id;
    public String name = null, provider, count;
    protected List<Category> subcategories = new ArrayList<>();

    public final void parse(Context context, JSONObject classObj) {
        id = classObj.optInt("id");
        name = classObj.optString("name");
        provider = classObj.optString("provider");
        count = AppUtils.toLocalDigits(classObj.optString("count"));

        JSONArray subCats = classObj.optJSONArray("subcats");
        // Without a "subcats" array, the current subcategory list is left as it is, empty for a
        // new category.
        if (subCats == null) return;

        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < subCats.length(); i++) {
            Category cat = new Category();
            JSONObject subCatObj = subCats.optJSONObject(i);
            // Entries that are not objects are skipped, so there can be fewer children than array
            // elements.
            if (subCatObj != null) {
                cat.parse(context, subCatObj);
                categories.add(cat);
            }
        }

        subcategories = categories;
    }

    public final boolean hasSubcategories() {
        return subcategories.size() > 0;
    }

    public final List<Category> getSubcategories() {
        return subcategories;
    }
}
