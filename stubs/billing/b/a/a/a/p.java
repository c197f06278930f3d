// Stand-in for Play Billing (not the real library): the billing results that the client gives.
package b.a.a.a;

import com.android.billingclient.api.BillingResult;

public final class p {
    public static final BillingResult a = result(1, "The user cancelled.");
    public static final BillingResult b = result(8, "The item is not owned.");
    public static final BillingResult f = result(5, "Invalid SKU type.");
    public static final BillingResult g = result(-2, "Extra params for the buy intent are not supported.");
    public static final BillingResult h = result(-2, "Offer id tokens are not supported.");
    public static final BillingResult k = result(0, "");
    public static final BillingResult l = result(-1, "The service is disconnected.");
    public static final BillingResult m = result(-3, "The service timed out.");
    public static final BillingResult n = result(-2, "Subscriptions are not supported.");
    public static final BillingResult o = result(-2, "Several SKUs in one purchase are not supported.");

    private static BillingResult result(int code, String message) {
        BillingResult billingResult = new BillingResult();
        billingResult.a = code;
        billingResult.b = message;
        return billingResult;
    }
}
