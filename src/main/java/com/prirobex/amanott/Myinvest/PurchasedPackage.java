/*
 * Holds one purchased-package record whose values are set once in the constructor and never
 * parsed, so amounts and units stay text.
 */
package com.prirobex.amanott.Myinvest;

/**
 * One purchased package as stored under "PurchessPackge"; every value is the server's String.
 */
public class PurchasedPackage {

    /**
     * id, userId and meta have no getter, so nothing outside the constructor reads them.
     */
    private final String id, userId, packageId, amount, shareUnit, balanceAfter, meta, status, createdAt;

    /**
     * Every argument is a String taken by position, so swapping neighbours such as status and
     * createdAt still compiles.
     */
    public PurchasedPackage(String id, String userId, String packageId, String amount, String shareUnit,
                            String balanceAfter, String meta, String status, String createdAt) {
        this.id = id;
        this.userId = userId;
        this.packageId = packageId;
        this.amount = amount;
        this.shareUnit = shareUnit;
        this.balanceAfter = balanceAfter;
        this.meta = meta;
        this.status = status;
        this.createdAt = createdAt;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getAmount() {
        return amount;
    }

    public String getShareUnit() {
        return shareUnit;
    }

    public String getBalanceAfter() {
        return balanceAfter;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
