/*
 * Full product model built on Item: parse first lets Item fill the shared fields and the price
 * text, then reads the product details, the media file list and the tag and genre maps. Each entry
 * in "files" becomes a MediaFile whose clock-style start offset is turned into milliseconds, and
 * downloadable files are also collected into packFiles. Tags and genres become one ProductTag per
 * JSON key. When a JSON section is absent, the matching list keeps its previous value.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Product extends Item {
    /**
     * The year default holds only until parse, which replaces it with the "year" string, or an
     * empty one when that key is absent.
     */
    public String text, subtitle, image, year = "1397", teaser, provider;
    String shortText, countryId, userCatId;
    public int visits, length, oldPrice;
    public boolean isPack, owns, selected, checked;
    public String extra, categoryId;
    public ArrayList<ProductTag> tags, genres;
    public List<MediaFile> packFiles;
    /**
     * files starts empty, while packFiles, tags and genres stay null until parse finds their JSON
     * sections; hasPackFiles allows for that null.
     */
    public List<MediaFile> files = new ArrayList<>();
    public int userId = 0;

    public Product() {

    }

    public Product(int aId)
    {
        super(aId);
    }

    private void parseTags(JSONObject tagsObj) {
        ArrayList<ProductTag> productTags = new ArrayList<>();
        // A null object returns before tags is assigned, so tags keeps its earlier value, which
        // may be null.
        if (tagsObj == null) return;

        // Keys come in the order of the JSON object's iterator; each key becomes a tag name, with
        // its value read as a string.
        Iterator<String> keys = tagsObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String strValue = tagsObj.optString(key);
            productTags.add(new ProductTag(key, strValue));
        }

        tags = productTags;
    }

    /**
     * Same steps as parseTags, filling genres instead.
     */
    private void parseGenres(JSONObject genresObj) {
        ArrayList<ProductTag> productGenres = new ArrayList<>();
        if (genresObj == null) return;

        Iterator<String> keys = genresObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String strValue = genresObj.optString(key);
            productGenres.add(new ProductTag(key, strValue));
        }

        genres = productGenres;
    }

    @Override
    public final void parse(Context context, JSONObject classObj) {
        super.parse(context, classObj);

        userId = classObj.optInt("user_id");
        userCatId = classObj.optString("user_cat_id");
        shortText = classObj.optString("shorttext");
        text = classObj.optString("text");
        categoryId = classObj.optString("category_id");
        oldPrice = classObj.optInt("oldprice");
        year = classObj.optString("year");

        provider = classObj.optString("provider");
        image = classObj.optString("image");
        subtitle = classObj.optString("subtitle");

        owns = classObj.optBoolean("owns");
        isPack = classObj.optBoolean("is_pack");
        visits = classObj.optInt("visit");
        length = classObj.optInt("length");
        countryId = classObj.optString("country_id");
        teaser = classObj.optString("teaser");

        JSONArray filesArray = classObj.optJSONArray("files");
        if (filesArray != null) {
            List<MediaFile> list = new ArrayList<>(), packList = new ArrayList<>();
            for (int i = 0; i < filesArray.length(); i++) {
                JSONObject mediaObj;
                MediaFile file = new MediaFile();
                mediaObj = filesArray.optJSONObject(i);
                if (mediaObj != null) {
                    file.file = mediaObj.optString("file");
                    file.lang = mediaObj.optInt("lang");
                    // Shifted by one to line up with MediaFile's label and icon tables, whose
                    // index 0 is the adaptive entry.
                    file.quality = mediaObj.optInt("quality") + 1;
                    file.downloadable = mediaObj.optBoolean("downloadable");
                    file.download = mediaObj.optString("download");
                    file.size = mediaObj.optString("size");
                    file.title = mediaObj.optString("title");
                    file.startFrom = mediaObj.optString("startfrom");

                    // "startfrom" is "s", "m:s" or "h:m:s"; stored as milliseconds
                    if (file.startFrom.length() > 0) {
                        String[] startTime = file.startFrom.split(":");
                        int hour = 0, minute = 0, second = 0;

                        // If a part is not a number, the parts parsed before it are kept and the
                        // rest stay 0, so "1:x" gives 60 seconds.
                        try {
                            // More than three parts match no case, which leaves a start time of 0.
                            switch (startTime.length) {
                                case 1:
                                    second = Integer.parseInt(startTime[0]);
                                    break;
                                case 2:
                                    minute = Integer.parseInt(startTime[0]);
                                    second = Integer.parseInt(startTime[1]);
                                    break;
                                case 3:
                                    hour = Integer.parseInt(startTime[0]);
                                    minute = Integer.parseInt(startTime[1]);
                                    second = Integer.parseInt(startTime[2]);
                                    break;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // Example: "1:02:03" gives (3600 + 120 + 3) * 1000 = 3,723,000 ms.
                        file.startTime = ((hour * 60 * 60) + (minute * 60) + second) * 1000;
                    } else {
                        file.startTime = 0;
                    }

                    list.add(file);
                    // Files that are not downloadable go only into files.
                    if (file.downloadable) packList.add(file);
                }
            }
            // Both lists are replaced together, and only when a "files" array exists.
            files = list;
            packFiles = packList;
        }

        parseTags(classObj.optJSONObject("tags"));
        parseGenres(classObj.optJSONObject("genres"));
    }

    public final boolean hasPackFiles() {
        return (packFiles != null && packFiles.size() > 0);
    }
}
