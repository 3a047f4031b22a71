/*
 * A plain holder for one row of the share screen. The title and account name default to "", so
 * they are not null until set.
 */
package com.cydalin.filmorago.share;

/**
 * A share target of the share screen: its channel id (the share id), its title and the account
 * signed in to it ("" when none).
 */
public class ShareItem {
    /**
     * Stays 0 until set; ShareHelper's switches use ids between 1945 and 1951.
     */
    private int channelId;
    private String title = "";
    private String accountName = "";

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
