// Replacement for the store SDK's SonSuccess: the store's answer, with its error code, detail and warnings.
package net.melsafen.jhub.json;

import java.util.List;

public class SonSuccess {
    private Integer errorCode;
    private String errorDetail;
    private List<String> warnings;

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public List<String> getWarnings() {
        return warnings;
    }
}
