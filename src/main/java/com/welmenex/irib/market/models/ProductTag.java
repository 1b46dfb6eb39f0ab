/*
 * Name-value string pair, made Parcelable by writing both strings as one two-element array.
 */
package com.welmenex.irib.market.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductTag implements Parcelable {
    public String name;
    public String value;

    public ProductTag() {

    }

    public ProductTag(String aName, String aValue) {
        name = aName;
        value = aValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        String[] data = {name, value};
        parcel.writeStringArray(data);
    }

    public static final Creator CREATOR = new Creator() {
        public ProductTag createFromParcel(Parcel parcelIn) {
            return new ProductTag(parcelIn);

        }
        public ProductTag[] newArray(int size) {
            return new ProductTag[size];
        }
    };

    public ProductTag(Parcel parcelIn) {
        // The array length must match the two strings written by writeToParcel: name is element 0
        // and value is element 1.
        String[] data = new String[2];
        parcelIn.readStringArray(data);
        name = data[0];
        value = data[1];
    }
}
