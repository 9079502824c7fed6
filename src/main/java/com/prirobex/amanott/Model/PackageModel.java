/*
 * Holds one package's id, amount, share unit and name as strings, with a getter and setter for
 * each. Nothing here converts or checks the values, so amounts stay text and any parsing falls to
 * the callers that read them.
 */
package com.prirobex.amanott.Model;

public class PackageModel {

    private String id, amount, shareunit, packegName;

    public PackageModel(String id, String amount, String shareunit, String packegName) {
        this.id = id;
        this.amount = amount;
        this.shareunit = shareunit;
        this.packegName = packegName;
    }

    public String getPackegName() {
        return packegName;
    }

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getShareunit() {
        return shareunit;
    }

    public void setShareunit(String shareunit) {
        this.shareunit = shareunit;
    }

    public void setPackegName(String packegName) {
        this.packegName = packegName;
    }
}
