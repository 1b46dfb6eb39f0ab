// Replacement for the store SDK's ApiService: one call of the store's API.
package net.melsafen.jhub.api;

import java.util.Map;

import net.melsafen.jhub.json.SonSuccess;

public interface ApiService {
    /** Never null: a failure comes back as an answer with only its error code. */
    <T extends SonSuccess> T call(String method, Map<String, String> params, Class<T> answer);
}
