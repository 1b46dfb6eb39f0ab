// Replacement for the Tapsell SDK's suggestion record: what install tracking keeps of a suggestion.
package ir.tapsell.sdk.models;

import ir.tapsell.sdk.network.model.ad.Suggestion;

import java.util.UUID;

public final class SuggestionRecord {
    public UUID suggestionId;
    public UUID callToActionId;
    public CallToAction callToAction;

    public static final class CallToAction {
        public Integer type;
        public String packageName;
        public Integer versionCode;
    }

    public static SuggestionRecord fromSuggestion(Suggestion<?> suggestion) {
        SuggestionRecord record = new SuggestionRecord();
        record.suggestionId = suggestion.suggestionId;
        record.callToActionId = suggestion.callToActionId;
        if (suggestion.tracker != null) {
            record.callToAction = new CallToAction();
            record.callToAction.type = suggestion.tracker.type;
            record.callToAction.packageName = suggestion.tracker.packageName;
            record.callToAction.versionCode = suggestion.tracker.minVersion;
        }
        return record;
    }
}
