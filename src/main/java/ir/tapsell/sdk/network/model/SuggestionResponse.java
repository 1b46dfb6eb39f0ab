/*
 * Holds a parsed suggestion response: the user id, a list of suggestions of one Suggestion
 * subtype, and two server hints. removeIneligible filters that list in place using each
 * suggestion's isEligible check, and shuffle reorders it. Both change the same list that callers
 * later read.
 */
package ir.tapsell.sdk.network.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import ir.tapsell.sdk.network.model.ad.Suggestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public abstract class SuggestionResponse<T extends Suggestion> implements Serializable {

    @SerializedName("tapsellUserId")
    public UUID tapsellUserId;
    @SerializedName("suggestions")
    public List<T> suggestions;
    @SerializedName("selectDirectAdRandomly")
    public Boolean selectDirectAdRandomly;
    @SerializedName("serverSuggestedCacheType")
    public Integer serverSuggestedCacheType;


    /**
     * Drops each suggestion whose isEligible returns false and returns the dropped ones in their
     * original order. Removal goes through the iterator so the list can be edited during the loop.
     * A null or empty list yields an empty result and is left untouched.
     */
    public final List<T> removeIneligible(Context context) {
        List<T> ineligibleSuggestions = new ArrayList<>();
        if (suggestions != null && suggestions.size() > 0) {
            Iterator<T> iterator = this.suggestions.iterator();
            while (iterator.hasNext()) {
                T suggestion = iterator.next();
                if (!suggestion.isEligible(context)) {
                    ineligibleSuggestions.add(suggestion);
                    iterator.remove();
                }
            }
        }
        return ineligibleSuggestions;
    }

    /**
     * Reorders suggestions with a Random seeded by the current time in milliseconds, so the same
     * list shuffled twice in the same millisecond gets the same order.
     */
    public final void shuffle() {
        Collections.shuffle(this.suggestions, new Random(new Date().getTime()));
    }

}
