/*
 * Carries one payment option (its id, account number, company, type, bank type, external link,
 * logo URL and status) as strings set once in the constructor. The fields are private and the
 * class has getters only, so an instance cannot change after it is built.
 */
package com.prirobex.amanott.Model;

public class PaymentMethodModel {

    /**
     * All eight are strings taken as given; no field is parsed, trimmed or checked here.
     */
    private String id, accountNo, company, type, bankType, externalLink, logosUrl, status;

    public PaymentMethodModel(String id, String accountNo, String company, String type, String bankType, String externalLink, String logosUrl, String status) {
        this.id = id;
        this.accountNo = accountNo;
        this.company = company;
        this.type = type;
        this.bankType = bankType;
        this.externalLink = externalLink;
        this.logosUrl = logosUrl;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getCompany() {
        return company;
    }

    public String getType() {
        return type;
    }

    public String getBankType() {
        return bankType;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public String getLogosUrl() {
        return logosUrl;
    }

    public String getStatus() {
        return status;
    }
}
