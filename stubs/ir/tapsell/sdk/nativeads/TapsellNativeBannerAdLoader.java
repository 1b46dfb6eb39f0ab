// Replacement for the Tapsell SDK's native banner loader: asks the ad network for a zone's suggestions and fills a template.
package ir.tapsell.sdk.nativeads;

import android.content.Context;
import android.net.Uri;

import ir.tapsell.sdk.network.model.SuggestionResponse;
import ir.tapsell.sdk.network.model.ad.StaticSuggestion;
import ir.tapsell.sdk.network.remote.RemoteFunction;
import ir.tapsell.sdk.network.remote.RemoteRequests;

public final class TapsellNativeBannerAdLoader {
    static final String SUGGESTIONS_URL = "https://api.adnetwork.example/v2/suggestions/native-banner/?zoneId=";

    public static final class Response extends SuggestionResponse<StaticSuggestion> {
    }

    public static final class Builder {
        int contentTemplate;
        int appInstallationTemplate;

        public Builder setContentViewTemplate(int layout) {
            contentTemplate = layout;
            return this;
        }

        public Builder setAppInstallationViewTemplate(int layout) {
            appInstallationTemplate = layout;
            return this;
        }

        /** Keeps the eligible suggestions and shows the first; an app-install tracker picks the install template. */
        public void loadAd(final Context context, String zoneId, final TapsellNativeBannerAdLoadListener listener) {
            RemoteRequests.request(context, SUGGESTIONS_URL + Uri.encode(zoneId), null, null, RemoteFunction.RequestMode.GET,
                    Response.class, new RemoteRequests.RequestListener() {
                        @Override
                        public void onSuccess(Object answer) {
                            Response response = (Response) answer;
                            response.removeIneligible(context);
                            if (response.suggestions == null || response.suggestions.isEmpty()) {
                                listener.onNoAdAvailable();
                                return;
                            }
                            if (Boolean.TRUE.equals(response.selectDirectAdRandomly))
                                response.shuffle();
                            StaticSuggestion suggestion = response.suggestions.get(0);
                            boolean install = suggestion.tracker != null && suggestion.tracker.type != null && suggestion.tracker.type == 1;
                            TapsellNativeBannerAd banner = new TapsellNativeBannerAd(context, suggestion,
                                    install ? appInstallationTemplate : contentTemplate);
                            suggestion.reportFilled(context);
                            listener.onRequestFilled(banner);
                        }

                        @Override
                        public void onFailure(int responseCode, Throwable error) {
                            listener.onError(String.valueOf(error.getMessage()));
                        }

                        @Override
                        public void onNotSent() {
                            listener.onNoNetwork();
                        }
                    }, false, true);
        }
    }
}
