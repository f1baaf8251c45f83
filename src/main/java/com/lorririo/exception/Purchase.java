package com.lorririo.exception;

/**
 * A purchase made through billing: its item type ("subs" or "inapp"), SKU, token and the account
 * (e-mail) it was made for. State 0 is purchased.
 */
public class Purchase {
    /**
     * Expected to be "subs" or "inapp", but the value is stored as given without a check.
     */
    final String itemType;
    final String sku;
    final String token;
    final String accountId;
    /**
     * Only state 0 means purchased, and the constructor accepts any value.
     */
    final int state;

    public Purchase(String itemType, String sku, String token, String accountId, int state) {
        this.itemType = itemType;
        this.sku = sku;
        this.token = token;
        this.accountId = accountId;
        this.state = state;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getState() {
        return state;
    }
}
