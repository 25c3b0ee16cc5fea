/*
 * Plain record of one withdrawal entry. The annotated setters fill it and HistoryViewHolder reads
 * it.
 */
package net.caltano.pig.withdraw;

import net.caltano.json.JsonProperty;

public class HistoryItem {
    private String title;
    private String pay;
    private String submit;
    private String status;
    private String type;

    public String getPay() {
        return pay;
    }

    public String getStatus() {
        return status;
    }

    public String getSubmit() {
        return submit;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @JsonProperty("pay")
    public void setPay(String pay) {
        this.pay = pay;
    }

    /**
     * The status field is filled from the comment key, not from a key named status.
     */
    @JsonProperty("comment")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("submit")
    public void setSubmit(String submit) {
        this.submit = submit;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The type alipay selects the Alipay icon in HistoryViewHolder; any other value, null
     * included, gets the WeChat icon.
     */
    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }
}
