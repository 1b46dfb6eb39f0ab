/*
 * Posts JSON request objects to the web service and maps the replies back onto response classes.
 * sendRequest serializes the request with a shared Gson, sends it as the form parameter "param"
 * with an accountId header, collects the body in memory and parses it into responseClass. Network
 * failures, empty bodies and other errors come back as a fresh responseClass instance with an
 * error code set, not as exceptions. postPushEvent and postPageView build ReqEvent objects and
 * send them to the event endpoint through sendRequest.
 */
package net.melsafen.amaroid.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.melsafen.amaroid.dto.ReqEvent;
import net.melsafen.amaroid.error.ApiErrorException;
import net.melsafen.http.HttpExecutor;
import net.melsafen.http.HttpListener;
import net.melsafen.http.HttpParam;
import net.melsafen.http.HttpRequest;
import net.melsafen.http.HttpState;
import net.melsafen.jhub.json.SonSuccess;

public final class ApiClient {

    /**
     * Created on the first getInstance call and reused.
     */
    private static ApiClient instance;
    /**
     * Built once by buildGson and shared by all requests.
     */
    private static Gson gson = null;
    /**
     * One formatter for the "yyyy/MM/dd HH:mm:ss" US-locale pattern, created lazily by whichever
     * of the deserializer or getDateFormat runs first.
     */
    private static SimpleDateFormat dateFormat;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Registers a Date deserializer and a Date serializer, both using the shared pattern. A string
     * that does not parse becomes a null Date instead of failing the whole response, and a null
     * Date serializes to null.
     */
    private static Gson buildGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer() {
                @Override
                public Date deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    try {
                        if (dateFormat == null) {
                            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                        }

                        return dateFormat.parse(jsonElement.getAsString());
                    } catch (ParseException ignore) {
                        return null;
                    }
                }
            }).registerTypeAdapter(Date.class, new JsonSerializer() {
                @Override
                public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
                    Date date = (Date) src;
                    if (date == null) {
                        return null;
                    }
                    return new JsonPrimitive(getDateFormat().format(date));
                }
            }).create();
        }
        return gson;
    }

    private static SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        }

        return dateFormat;
    }

    /**
     * Returns a responseClass instance in every handled case. A failed transfer sets the HTTP
     * error code, or 98 when that code is zero; an empty body or any other throwable, including a
     * JSON parse error, sets 99. The error paths cast the new instance to SonSuccess, so a
     * responseClass that cannot be created or is not a SonSuccess makes them throw
     * RuntimeException.
     */
    public final Object sendRequest(String baseUrl, String servicePath, Object req, Class<?> responseClass, String accountId) {

        try {
            Gson gson = buildGson();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            HashMap<String, HttpParam> params = new HashMap<String, HttpParam>();
            params.put("param", new HttpParam(gson.toJson(req)));

            HttpRequest httpRequest = new HttpRequest(baseUrl + servicePath,
                    params, HttpRequest.Method.POST);
            httpRequest.headers = new HashMap<String, String>();
            httpRequest.headers.put("accountId", accountId);
            httpRequest.outputStream = bos;
            // Response bytes are written to bos so they can be decoded after execute returns.
            httpRequest.streamOutput = true;
            // A FAILED state is turned into an exception so that execute aborts and the catch
            // below can convert it into an error code.
            HttpExecutor httpExecutor = new HttpExecutor(httpRequest, new HttpListener() {
                @Override
                public void onStateChanged(HttpRequest httpRequest, HttpState httpState) {

                    if (HttpState.FAILED.equals(httpState)) {
                        throw new RuntimeException(httpRequest.error);
                    }
                }
            });
            try {
                httpExecutor.execute();
            } catch (Exception networkException) {
                // An errorCode of 0 means no code was recorded, so 98 is used instead; a recorded
                // code such as 500 is passed through unchanged.
                throw new ApiErrorException((httpRequest.errorCode != 0)
                        ? httpRequest.errorCode : 98);
            }

            byte[] raw = bos.toByteArray();

            // If UTF-8 decoding is unavailable, json stays null and is handled like an empty
            // reply.
            String json = null;
            try {
                json = new String(raw, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
            }

            if (json == null || json.length() == 0) {
                try {
                    SonSuccess sonSuccess = (SonSuccess) responseClass.newInstance();
                    sonSuccess.setErrorCode(99);
                    return sonSuccess;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            return gson.fromJson(json, responseClass);

        } catch (ApiErrorException e) {
            try {
                SonSuccess sonSuccess = (SonSuccess) responseClass.newInstance();
                sonSuccess.setErrorCode(e.errorCode);
                return sonSuccess;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }

        } catch (Throwable th) {
            try {
                SonSuccess sonSuccess = (SonSuccess) responseClass.newInstance();
                sonSuccess.setErrorCode(99);
                return sonSuccess;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builds a "Push" event for the given session and push details and posts it; error outcomes
     * come back as a SonSuccess carrying the error code.
     */
    public final SonSuccess postPushEvent(Long sessionId, Long pushId, String pushAction, String pushTarget, String userAction, String accountId) {
        ReqEvent reqEvent = new ReqEvent();
        reqEvent.setType("Push");
        reqEvent.setSessionId(sessionId);
        reqEvent.setPushId(pushId);
        reqEvent.setPushAction(pushAction);
        reqEvent.setPushTarget(pushTarget);
        reqEvent.setUserAction(userAction);

        return (SonSuccess) sendRequest("https://ws.service.example/", "ws/analytics/event", reqEvent, SonSuccess.class, accountId);
    }

    /**
     * Works like postPushEvent, but with type "PageView" and only the page name set.
     */
    public final SonSuccess postPageView(Long sessionId, String pageName, String accountId) {
        ReqEvent reqEvent = new ReqEvent();
        reqEvent.setType("PageView");
        reqEvent.setSessionId(sessionId);
        reqEvent.setPageName(pageName);

        return (SonSuccess) sendRequest("https://ws.service.example/", "ws/analytics/event", reqEvent, SonSuccess.class, accountId);
    }
}
