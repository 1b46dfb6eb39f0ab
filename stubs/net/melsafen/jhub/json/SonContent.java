// Replacement for the store SDK's SonContent: an article and whether the account has paid for it (then with its purchase data and signature).
package net.melsafen.jhub.json;

public class SonContent extends SonSuccess {
    private Long articleId;
    private String title;
    private String type;
    private String producerTitle;
    private String description;
    private Long cost;
    private Long preCost;
    private Integer trial;
    private Boolean deric;
    private Boolean renewable;
    private Boolean paid;
    private String shortDesc;
    private String author;

    public Long getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getProducerTitle() {
        return producerTitle;
    }

    public String getDescription() {
        return description;
    }

    public Long getCost() {
        return cost;
    }

    public Long getPreCost() {
        return preCost;
    }

    public Integer getTrial() {
        return trial;
    }

    public Boolean getDeric() {
        return deric;
    }

    public Boolean getRenewable() {
        return renewable;
    }

    public Boolean getPaid() {
        return paid;
    }

    /** The purchase data when paid. */
    public String getShortDesc() {
        return shortDesc;
    }

    /** The purchase data's signature when paid. */
    public String getAuthor() {
        return author;
    }
}
