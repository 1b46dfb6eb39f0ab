// Replacement for the store SDK's store client: each call through the host lookup (DnsLookupHandler) to the store.
package net.melsafen.jhub.api;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import net.melsafen.jhub.dns.DnsLookupHandler;
import net.melsafen.jhub.json.SonAccount;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonFactor;
import net.melsafen.jhub.json.SonIPG;
import net.melsafen.jhub.json.SonPaymentMethods;
import net.melsafen.jhub.json.SonPurchaseList;
import net.melsafen.jhub.json.SonSignIn;
import net.melsafen.jhub.json.SonSignUp;
import net.melsafen.jhub.json.SonSkuDetails;
import net.melsafen.jhub.json.SonSuccess;

public final class ApiClient {
    private static ApiClient instance;
    private final ApiService service = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
            new Class[]{ApiService.class}, new DnsLookupHandler(new ApiSession()));

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private static Map<String, String> form(Object... pairs) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        return form;
    }

    public SonSkuDetails getSkuDetails(String skus, String type, String packageName) {
        return service.call("getSkuDetails", form("skus", skus, "type", type, "packageName", packageName), SonSkuDetails.class);
    }

    public SonPurchaseList getPurchases(String token, String type, String packageName, String continuationToken) {
        return service.call("getPurchases", form("token", token, "type", type, "packageName", packageName,
                "continuationToken", continuationToken), SonPurchaseList.class);
    }

    public SonSuccess consumePurchase(String token, String purchaseToken, String packageName) {
        return service.call("consumePurchase", form("token", token, "purchaseToken", purchaseToken,
                "packageName", packageName), SonSuccess.class);
    }

    public SonIPG getIpg(Long factorId, String token) {
        return service.call("getIpg", form("factorId", factorId, "token", token), SonIPG.class);
    }

    public SonSuccess init() {
        return service.call("init", form(), SonSuccess.class);
    }

    public SonSignUp signUp(String token) {
        return service.call("signUp", form("token", token), SonSignUp.class);
    }

    public SonAccount lookupAccount(String phone) {
        return service.call("lookupAccount", form("phone", phone), SonAccount.class);
    }

    public SonSignIn signIn(String phone, String userName, String code) {
        return service.call("signIn", form("phone", phone, "userName", userName, "code", code), SonSignIn.class);
    }

    public SonContent getPurchase(String token, String sku, String type, String packageName, Integer delayPayment) {
        return service.call("getPurchase", form("token", token, "sku", sku, "type", type, "packageName", packageName,
                "delayPayment", delayPayment), SonContent.class);
    }

    public SonPaymentMethods getPaymentMethods(Long articleId) {
        return service.call("getPaymentMethods", form("articleId", articleId), SonPaymentMethods.class);
    }

    public SonContent getContent(String token, Long factorId, String itemType) {
        return service.call("getContent", form("token", token, "factorId", factorId, "itemType", itemType),
                SonContent.class);
    }

    public SonFactor createFactor(String token, Long articleId, String itemType, String method,
                                  String developerPayload, Integer delayPayment) {
        return service.call("createFactor", form("token", token, "articleId", articleId, "itemType", itemType,
                "method", method, "developerPayload", developerPayload, "delayPayment", delayPayment), SonFactor.class);
    }
}
