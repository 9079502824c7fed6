/*
 * Holds one referred user's profile and account figures as public string fields, filled in one go
 * by the constructor. Money amounts, counts and timestamps all stay text, so callers must parse
 * them before doing arithmetic or ordering. The fields are public and mutable, and Generation
 * groups instances of this class under a generation label.
 */
package com.prirobex.amanott.Model;

public class ReferredUser {

    public String id;
    public String uid;
    public String name;
    public String email;
    public String phone;
    public String image_url;
    public String balance;
    public String total_income;
    public String affiliate_income;
    public String generation_bonus;
    public String referrer_code;
    public String refer_code;
    public String account_status;
    public String deposits_count;
    public String withdrawals_count;
    public String created_at;
    public String updated_at;


    /**
     * Arguments are assigned in declaration order. Because all seventeen are Strings, swapping two
     * of them at a call site still compiles, so match the order of the field list exactly.
     */
    public ReferredUser(String id, String uid, String name, String email, String phone,
                        String image_url, String balance, String total_income,
                        String affiliate_income, String generation_bonus, String referrer_code,
                        String refer_code, String account_status, String deposits_count,
                        String withdrawals_count, String created_at, String updated_at) {

        this.id = id;
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.image_url = image_url;
        this.balance = balance;
        this.total_income = total_income;
        this.affiliate_income = affiliate_income;
        this.generation_bonus = generation_bonus;
        this.referrer_code = referrer_code;
        this.refer_code = refer_code;
        this.account_status = account_status;
        this.deposits_count = deposits_count;
        this.withdrawals_count = withdrawals_count;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }



}
