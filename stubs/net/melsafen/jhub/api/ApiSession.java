// Replacement for the store SDK's ApiSession: posts a call's form to the store's base URL, reads the JSON answer.
package net.melsafen.jhub.api;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.melsafen.http.HttpExecutor;
import net.melsafen.http.HttpParam;
import net.melsafen.http.HttpRequest;
import net.melsafen.jhub.jstore.host.HostConfig;
import net.melsafen.jhub.json.SonSuccess;

public final class ApiSession implements ApiService {
    /** The API's base URL, from the host lookup (DnsLookupHandler). */
    private static volatile String baseUrl;
    private final Gson gson = new Gson();

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    @Override
    public <T extends SonSuccess> T call(String method, Map<String, String> params, Class<T> answer) {
        HashMap<String, HttpParam> form = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.put(param.getKey(), new HttpParam(param.getValue()));
            }
        }
        String base = baseUrl != null ? baseUrl : HostConfig.getHttpsHost() + "sdk/";
        HttpRequest request = new HttpRequest(base + method, form, HttpRequest.Method.POST);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        request.outputStream = body;
        request.streamOutput = true;
        try {
            new HttpExecutor(request, (r, state) -> { }).execute();
            T result = gson.fromJson(body.toString(StandardCharsets.UTF_8), answer);
            return result != null ? result : failed(answer, 99);
        } catch (IOException e) {
            return failed(answer, request.errorCode != 0 ? request.errorCode : 98);
        } catch (RuntimeException e) {
            return failed(answer, 99);
        }
    }

    private static <T extends SonSuccess> T failed(Class<T> answer, int code) {
        try {
            T result = answer.getDeclaredConstructor().newInstance();
            result.setErrorCode(code);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
