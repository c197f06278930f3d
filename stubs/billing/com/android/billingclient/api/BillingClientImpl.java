// Stand-in for Play Billing (not the real library): the client, and the store it talks to.
// The store answers unpaid: setup succeeds, nothing is owned, and a purchase flow ends with
// none made (the user cancelled). Only a test sets otherwise, through the static fields
// below; reset() puts them back.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import b.a.a.a.p;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClientImpl extends BillingClient {
    /** The store's product table: SKU to its details' JSON. */
    public static final Map<String, String> products = new HashMap<>();
    /** Purchases the user owns. */
    public static final List<Purchase> owned = new ArrayList<>();
    /** What the next purchase flow buys; null: the user cancels it. */
    public static Purchase purchase;
    /** The store's answer to startConnection. */
    public static BillingResult setupResult;
    /** The client whose purchase screen is open. */
    public static BillingClientImpl buying;

    static {
        reset();
    }

    public static void reset() {
        products.clear();
        // After reset() the table holds this one subscription; Play answers from the products set
        // up for the app.
        products.put("premium_monthly", "{\"productId\":\"premium_monthly\",\"type\":\"subs\",\"price\":\"€4.99\"}");
        owned.clear();
        purchase = null;
        setupResult = p.k;
        buying = null;
    }

    /** The product table's JSON for sku when the product is of the given type, else null. */
    public static String product(String sku, String type) throws JSONException {
        String product = products.get(sku);
        return product != null && new JSONObject(product).optString("type").equals(type) ? product : null;
    }

    /** Library version. */
    public final String b_4;
    /** Pending purchases enabled by the app. */
    public final boolean p_2;
    /** Main thread: listeners are told here. */
    public final Handler c = new Handler(Looper.getMainLooper());
    public final Context e;
    /** What the store supports: subscriptions, extra buy intent params, pending purchases,
     * offer id tokens, buy intents of API 15, several SKUs in one flow. */
    public boolean h, j, k, m, n, o;
    private final PurchasesUpdatedListener listener;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "billing");
        thread.setDaemon(true);
        return thread;
    });
    private boolean connected;

    public BillingClientImpl(String version, boolean pendingPurchases, Context context, PurchasesUpdatedListener listener) {
        b_4 = version;
        p_2 = pendingPurchases;
        e = context;
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result = setupResult;
        // Unlike Play Billing, which binds the Play Store's service, this only posts the preset
        // setupResult, and onBillingServiceDisconnected is never called.
        c.post(() -> {
            connected = result.a == 0;
            h = connected;
            // Only h and j follow the connection here; k, m, n and o stay false, whatever the
            // store would support.
            j = connected;
            stateListener.onBillingSetupFinished(result);
        });
    }

    /** Is ready. */
    public boolean c() {
        return connected;
    }

    @Override
    public void b() {
        connected = false;
        worker.shutdownNow();
    }

    /** The handler of the calling thread, else of the main thread. */
    public Handler e() {
        return Looper.myLooper() != null ? new Handler(Looper.myLooper()) : c;
    }

    /** Runs a call to the store on the worker and waits for it at most timeout ms; past that
     * cancels it and posts onTimeout to handler. Null when the connection is closed. */
    public <T> Future<T> h(Callable<T> call, long timeout, Runnable onTimeout, Handler handler) {
        Future<T> future;
        try {
            future = worker.submit(call);
        } catch (RejectedExecutionException closed) {
            return null;
        }
        try {
            // Unlike Play Billing, which returns the future at once and leaves the timeout to the
            // handler, this blocks the calling thread until the call ends or timeout ms pass.
            future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException late) {
            future.cancel(true);
            if (onTimeout != null) {
                handler.post(onTimeout);
            }
        } catch (InterruptedException | ExecutionException failed) {
            // the caller reads the failure from the future
        }
        return future;
    }

    /** The result when a call can't be run. */
    public BillingResult g() {
        return p.l;
    }

    /** Tells the app's PurchasesUpdatedListener how a purchase flow ended. */
    public void f(BillingResult result) {
        f(result, new ArrayList<>());
    }

    void f(BillingResult result, List<Purchase> list) {
        c.post(() -> listener.onPurchasesUpdated(result, list));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        BillingResult result = p.l;
        if (connected) {
            result = p.b;
            for (Purchase ownedPurchase : owned) {
                if (params.a.equals(ownedPurchase.a())) {
                    try {
                        ownedPurchase.c.put("acknowledged", true);
                    } catch (JSONException notPossible) {
                        throw new IllegalStateException(notPossible);
                    }
                    result = p.k;
                }
            }
        }
        BillingResult answer = result;
        c.post(() -> ackListener.onAcknowledgePurchaseResponse(answer));
    }
}
