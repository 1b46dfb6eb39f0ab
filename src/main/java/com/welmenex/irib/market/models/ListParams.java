/*
 * Carries list filter and sort values between Android components as a Parcelable: writeToParcel
 * packs all fourteen string fields into one array in a fixed order, and the Parcel constructor
 * reads them back by index.
 */
package com.welmenex.irib.market.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class ListParams implements Parcelable {
    /**
     * The fourteen keys follow the same order as the fields and the parcel array, from category
     * through favorite.
     */
    public static final String[] PARAM_KEYS = {"cat", "nocat", "provider", "search", "tag",
            "sort", "owned", "productsinpack", "packsofproduct", "minprice", "maxprice",
            "person", "group", "favorite"};
    public String category, excludedCategory, provider, search, tag;
    public String sort, owned, productsInPack, packsOfProduct, minPrice, maxPrice, person, group, favorite;

    public ListParams() {

    }

    /**
     * Adds the pair only when val is neither null nor empty, so an empty value leaves any existing
     * entry for key unchanged.
     */
    public static void putIfNotEmpty(Map<String, String> map, String key, String val) {
        if (val != null) {
            if (val.length() > 0) {
                map.put(key, val);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the indexes read in the Parcel constructor, so adding a field
        // means changing both places and the size 14 there.
        String[] data = {
                category, excludedCategory, provider, search, tag, sort, owned,
                productsInPack, packsOfProduct, minPrice, maxPrice, person, group, favorite
        };
        parcel.writeStringArray(data);
    }

    public static final Creator CREATOR = new Creator() {
        public ListParams createFromParcel(Parcel parcelIn) {
            return new ListParams(parcelIn);

        }
        public ListParams[] newArray(int size) {
            return new ListParams[size];
        }
    };

    public ListParams(Parcel parcelIn) {
        // readStringArray needs an array of the same length that was written, so this size must
        // equal the element count in writeToParcel.
        String[] data = new String[14];
        parcelIn.readStringArray(data);
        category = data[0];
        excludedCategory = data[1];
        provider = data[2];
        search = data[3];
        tag = data[4];

        sort = data[5];
        owned = data[6];
        productsInPack = data[7];
        packsOfProduct = data[8];
        minPrice = data[9];
        maxPrice = data[10];
        person = data[11];
        group = data[12];
        favorite = data[13];
    }
}
