/*
 * Stores the signed-in user in the private "user" SharedPreferences file and builds the
 * one-time-pin account requests. saveUser writes the fields from a server reply, getUserInfo,
 * getUserId and addAuthParams read them back, and logout clears the file; an id of "0", the
 * default when absent, means no user. The token is stored under "_token" but is read from the
 * reply and sent as "token".
 */
package com.welmenex.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseUtils {

    public static UserInfo getUserInfo(Context context){
        UserInfo userInfo = new UserInfo();
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Defaults apply when a key is absent, as after logout: id "0", empty token and text
        // fields, zero level and credit, and gender "0".
        userInfo.id = sp.getString("id", "0");
        userInfo.token = sp.getString("_token", "");
        userInfo.name = sp.getString("name", "");
        userInfo.email = sp.getString("email", "");
        userInfo.mobile = sp.getString("mobile", "");
        userInfo.level = sp.getInt("level", 0);
        userInfo.credit = sp.getInt("credit", 0);
        userInfo.gender = sp.getString("gender", "0");
        userInfo.birthYear = sp.getInt("birthyear", 1370);
        return userInfo;
    }

    public static Map<String, String> addAuthParams(
            Context context, Map<String, String> params){
        // The given map is filled in and returned, not copied, and a null map is replaced by a new
        // one. The token defaults to "0" here but to an empty string in getUserInfo.
        if (params == null) params = new HashMap<>();
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        params.put("token", sp.getString("_token", "0"));
        params.put("user", sp.getString("id", "0"));
        return params;
    }

    public static void requestPincode(Context context, String host, String client, String clientCode,
                                      AccountRequest.RequestCallback callback, String mobile, String email){
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("host", host);
        params.put("client", client);
        params.put("clientCode", clientCode);

        // Request code 7 selects requestotp.php in AccountRequest.
        AccountRequest request = new AccountRequest(context, params, 7, callback);
        request.request("AccountUtils");
    }

    public static void verifyPincode(Context context, String host, String client,
                                     AccountRequest.RequestCallback callback, String mobile,
                                     String email, String pin, String deviceName){
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("pincode", pin);
        params.put("device", deviceName);
        params.put("host", host);
        params.put("client", client);
        // Request code 8 selects submitotp.php.
        AccountRequest request = new AccountRequest(context, params, 8, callback);
        request.request("AccountUtils");
    }

    public static void saveUser(Context context, JSONObject data){
        SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        // The token and the user fields are each written only when present in data, so a reply
        // with only one of them keeps the other stored value; missing user fields become empty
        // strings or 0.
        if (data.has("token")){
            editor.putString("_token", data.optString("token"));
        }
        JSONObject j_user = data.optJSONObject("user");
        if (j_user != null) {
            editor.putString("id", j_user.optString("id"));
            editor.putString("name", j_user.optString("name"));
            editor.putInt("level", j_user.optInt("level"));
            editor.putInt("credit", j_user.optInt("credit"));
            editor.putString("email", j_user.optString("email"));
            editor.putString("mobile", j_user.optString("mobile"));
            editor.putString("gender", j_user.optString("gender"));
            editor.putInt("birthyear", j_user.optInt("birthyear"));
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static boolean isLoggedIn(Context context){
        String userId = getUserId(context);
        return !userId.equals("0");
    }

    public static String getUserId(Context context){
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sp.getString("id", "0");
    }

    public static void logout(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.clear().apply();
    }
}
