package com.prirobex.amanott.Model;

/**
 * One row of the stored transaction history. Every value is kept as the String the server sent;
 * meta may hold JSON text.
 */
public class TransactionModel {

    private final String id, userId, type, amount, balanceAfter, meta, createdAt, status;

    public TransactionModel(String id, String userId, String type, String amount, String balanceAfter,
                            String meta, String createdAt, String status) {
        this.id = id;
        this.userId = userId;
        this.type = type;
        this.amount = amount;
        this.balanceAfter = balanceAfter;
        this.meta = meta;
        this.createdAt = createdAt;
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getMeta() {
        return meta;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getStatus() {
        return status;
    }
}
