package com.prirobex.amanott;

/**
 * Server endpoints. The base address comes from the "amanott.api" setting, so a run or a test can
 * point the app at another server.
 */
public final class API {
    private API() {}

    public static final String BASE = System.getProperty("amanott.api", "https://admin.example/Api/");

    public static final String Login = BASE + "login.php";
    public static final String User_data = BASE + "user_data.php";
    public static final String Register = BASE + "register.php";
    public static final String Send_otp = BASE + "send_otp.php";
    public static final String Reset_password = BASE + "reset_password.php";
    public static final String Deposit_request = BASE + "deposit_request.php";
    public static final String Withdraw_request = BASE + "withdraw_request.php";
    public static final String Verification = BASE + "verification.php";
    /** Served from its own host unless the "amanott.api" setting points every endpoint elsewhere. */
    public static final String Change_password = System.getProperty("amanott.api") == null
            ? "https://admin.portal.example/Api/changePassword.php" : BASE + "changePassword.php";
    public static final String PROMOTION_API_URL = BASE + "promotion.php";
    public static final String Fund_transfer = BASE + "fund_transfer.php";
    public static final String Purchase_package = BASE + "purchase_package.php";
}
