// Replacement for the store SDK's SonIPG: the bank gateway to post an invoice's payment to.
package net.melsafen.jhub.json;

public class SonIPG extends SonSuccess {
    private String merchantId;
    private Long amount;
    private String returnUrl;
    private String gatewayUrl;

    public String getMerchantId() {
        return merchantId;
    }

    public Long getAmount() {
        return amount;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }
}
