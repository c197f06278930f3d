/*
 * Shows a subscription upgrade screen and drives a purchase through the billing client. onCreate
 * calls tryAgain, which shows the progress scene and connects a new client with this activity as
 * its state listener. When setup succeeds, onBillingSetupFinished queries the premium_monthly
 * subscription, and BillingHandler stores the returned details and shows the price; failures
 * switch to the error scene. doPurchase checks the stored details against the client's
 * capabilities, requests a buy intent with a 5-second wait and hands it to ProxyBillingActivity.
 * onPurchasesUpdated acknowledges a single successful purchase and restarts the app at
 * SplashActivity.
 */
package io.galnedex;

import androidx.appcompat.app.AppCompatActivity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.profile.CloseActivityClickListener;
import app.profile.ErrorSceneActivityRunnable;
import app.profile.ErrorSceneRunnable;
import app.profile.PriceRunnable;

import b.a.a.a.b0;
import b.a.a.a.p;
import b.a.a.a.q;
import b.a.a.a.v;
import b.a.a.a.w;
import b.a.a.a.z;
import b.b.a.a.a.a.a_2;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Replaced by every tryAgain call. doPurchase, onBillingSetupFinished and onPurchasesUpdated
     * all use whichever instance is current.
     */
    public BillingClient billingClient;
    /**
     * Null until BillingHandler receives a successful response; it is the single item that
     * doPurchase tries to buy.
     */
    public SkuDetails skuDetails;

    /**
     * Runs the purchase flow on the calling thread. It validates the item, builds
     * BillingFlowParams, rejects what the connected client cannot do, then fetches a buy intent
     * and launches it. Apart from the argument checks at the top, every failure is reported
     * through impl.f with a BillingResult instead of being thrown.
     */
    public void doPurchase(View view) {
        BillingClient client = this.billingClient;
        SkuDetails details = this.skuDetails;
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(details);
        if (skuDetailsList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        int size = skuDetailsList.size();
        // The list always holds exactly one entry here, so the effective precondition is the null
        // check: calling before the SKU query has succeeded throws IllegalArgumentException.
        for (int index = 0; index < size; index++) {
            if (skuDetailsList.get(index) == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        // Applies only to multi-item lists. Every item's b() must equal the first item's, and then
        // every c() must too, unless either side's b() is play_pass_subs.
        if (skuDetailsList.size() > 1) {
            SkuDetails first = skuDetailsList.get(0);
            String firstType = first.b();
            int typeCount = skuDetailsList.size();
            for (int index = 0; index < typeCount; index++) {
                SkuDetails other = skuDetailsList.get(index);
                if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs") && !firstType.equals(other.b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            String firstPackage = first.c();
            int packageCount = skuDetailsList.size();
            for (int index = 0; index < packageCount; index++) {
                SkuDetails other = skuDetailsList.get(index);
                if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs") && !firstPackage.equals(other.c())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }
        // The fields are filled directly. Field a is true when the first item's c() is non-empty,
        // and it is the only optional-parameter field that can be set here, since b, c and d are
        // null, e is 0 and g is false.
        BillingFlowParams purchaseParams = new BillingFlowParams();
        purchaseParams.a = !skuDetailsList.get(0).c().isEmpty();
        purchaseParams.b = null;
        purchaseParams.d = null;
        purchaseParams.c = null;
        purchaseParams.e = 0;
        purchaseParams.f = skuDetailsList;
        purchaseParams.g = false;
        BillingClientImpl impl = (BillingClientImpl) client;
        // A client that is not ready ends the flow at once with p.l, and no buy intent is
        // requested.
        if (!impl.c()) {
            impl.f(p.l);
            return;
        }
        ArrayList<SkuDetails> selected = new ArrayList<>();
        selected.addAll(purchaseParams.f);
        SkuDetails firstDetails = selected.get(0);
        String skuType = firstDetails.b();
        // These checks run in order and stop at the first failure: subs needs impl.h, optional
        // parameters need impl.j, and more than one item needs impl.o. For example, a subs item
        // with a non-empty c() on a client where h is true but j is false is rejected with p.g.
        if (skuType.equals("subs") && !impl.h) {
            a_2.f("BillingClient", "Current client doesn't support subscriptions.");
            impl.f(p.n);
        } else if ((purchaseParams.g || purchaseParams.b != null || purchaseParams.d != null
                || purchaseParams.e != 0 || purchaseParams.a) && !impl.j) {
            a_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
            impl.f(p.g);
        } else if (selected.size() > 1 && !impl.o) {
            a_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
            impl.f(p.o);
        } else {
            // Builds a comma-separated description of the items for logging, using
            // SkuDetails.toString. For two items a and b it gives "a, b".
            String skuList = "";
            for (int index = 0; index < selected.size(); index++) {
                skuList = skuList + selected.get(index);
                if (index < selected.size() - 1) {
                    skuList = skuList.concat(", ");
                }
            }
            a_2.e("BillingClient", "Constructing buy intent for " + skuList + ", item type: " + skuType);
            Future<?> future;
            // With impl.j set, the request carries the extras bundle built below; otherwise v is
            // submitted with only the first item and its type.
            if (impl.j) {
                boolean pendingPurchasesSupported = impl.k;
                boolean pendingPurchasesEnabled = impl.p_2;
                String libraryVersion = impl.b_4;
                Bundle extraParams = new Bundle();
                extraParams.putString("playBillingLibraryVersion", libraryVersion);
                int prorationMode = purchaseParams.e;
                if (prorationMode != 0) {
                    extraParams.putInt("prorationMode", prorationMode);
                }
                if (!TextUtils.isEmpty(purchaseParams.b)) {
                    extraParams.putString("accountId", purchaseParams.b);
                }
                if (!TextUtils.isEmpty(purchaseParams.d)) {
                    extraParams.putString("obfuscatedProfileId", purchaseParams.d);
                }
                if (purchaseParams.g) {
                    extraParams.putBoolean("vr", true);
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                }
                if (!TextUtils.isEmpty(purchaseParams.c)) {
                    extraParams.putString("oldSkuPurchaseToken", purchaseParams.c);
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("oldSkuPurchaseId", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("paymentsPurchaseParams", null);
                }
                // enablePendingPurchases is sent only when both impl.k and impl.p_2 are true.
                if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                    extraParams.putBoolean("enablePendingPurchases", true);
                }
                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                ArrayList<String> offerIdTokens = new ArrayList<>();
                ArrayList<String> offerIds = new ArrayList<>();
                ArrayList<Integer> offerTypes = new ArrayList<>();
                ArrayList<String> serializedDocids = new ArrayList<>();
                int selectedCount = selected.size();
                boolean hasOfferIdToken = false;
                boolean hasOfferId = false;
                boolean hasOfferType = false;
                boolean hasSerializedDocid = false;
                // The offer lists stay index-aligned with selected, because every item adds one
                // entry to each, empty or zero when the value is missing. skuDetailsTokens skips
                // empty tokens. Each offer list is sent only if at least one item had a non-empty
                // or non-zero value.
                for (int index = 0; index < selectedCount; index++) {
                    SkuDetails item = selected.get(index);
                    if (!item.b.optString("skuDetailsToken").isEmpty()) {
                        skuDetailsTokens.add(item.b.optString("skuDetailsToken"));
                    }
                    String originalJson = item.a;
                    String offerIdToken = "";
                    // offer_id_token is read by parsing the raw JSON in item.a. A parse failure
                    // leaves it empty rather than aborting the purchase.
                    try {
                        offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
                    } catch (JSONException ignored) {}
                    String offerId = item.b.optString("offer_id");
                    int offerType = item.b.optInt("offer_type");
                    String serializedDocid = item.b.optString("serializedDocid");
                    offerIdTokens.add(offerIdToken);
                    hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                    offerIds.add(offerId);
                    hasOfferId |= !TextUtils.isEmpty(offerId);
                    offerTypes.add(Integer.valueOf(offerType));
                    hasOfferType |= offerType != 0;
                    hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                    serializedDocids.add(serializedDocid);
                }
                if (!skuDetailsTokens.isEmpty()) {
                    extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                }
                if (hasOfferIdToken) {
                    // Offer id tokens require impl.m; without it the flow fails with p.h before
                    // any request is sent.
                    if (!impl.m) {
                        impl.f(p.h);
                        return;
                    }
                    extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                }
                if (hasOfferId) {
                    extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                }
                if (hasOfferType) {
                    extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                }
                if (hasSerializedDocid) {
                    extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                }
                boolean hasPackageName;
                if (!TextUtils.isEmpty(firstDetails.c())) {
                    extraParams.putString("skuPackageName", firstDetails.c());
                    hasPackageName = true;
                } else {
                    hasPackageName = false;
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("accountName", null);
                }
                // Items after the first are sent as additionalSkus and additionalSkuTypes, both
                // starting at index 1, because the first item is passed to b0 separately.
                if (selected.size() > 1) {
                    ArrayList<String> additionalSkus = new ArrayList<>(selected.size() - 1);
                    ArrayList<String> additionalSkuTypes = new ArrayList<>(selected.size() - 1);
                    for (int index = 1; index < selected.size(); index++) {
                        additionalSkus.add(selected.get(index).a());
                        additionalSkuTypes.add(selected.get(index).b());
                    }
                    extraParams.putStringArrayList("additionalSkus", additionalSkus);
                    extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                }
                // A PROXY_PACKAGE extra on the launching intent is forwarded along with that
                // package's versionName. A package that is not installed is reported as "package
                // not found" instead of failing the purchase.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("PROXY_PACKAGE"))) {
                    String proxyPackage = getIntent().getStringExtra("PROXY_PACKAGE");
                    extraParams.putString("proxyPackage", proxyPackage);
                    try {
                        extraParams.putString("proxyPackageVersion",
                                impl.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                    } catch (PackageManager.NameNotFoundException notFound) {
                        extraParams.putString("proxyPackageVersion", "package not found");
                    }
                }
                // Billing API version requested for the buy intent
                int apiVersion;
                // For example, impl.n true with a non-empty package name gives 15; otherwise
                // impl.k gives 9; otherwise the value is 7 when g is set and 6 when it is not.
                if (impl.n && hasPackageName) {
                    apiVersion = 15;
                } else if (impl.k) {
                    apiVersion = 9;
                } else {
                    apiVersion = purchaseParams.g ? 7 : 6;
                }
                // Submits b0 through impl.h with a 5000 ms limit and impl.c; the returned Future
                // is awaited below.
                future = impl.h(new b0(impl, apiVersion, firstDetails, skuType, purchaseParams, extraParams), 5000L, null, impl.c);
            } else {
                future = impl.h(new v(impl, firstDetails, skuType), 5000L, null, impl.c);
            }
            try {
                // Blocks the current thread for up to 5 seconds waiting for the buy-intent bundle.
                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                int responseCode = a_2.a(buyIntentBundle, "BillingClient");
                String debugMessage = a_2.d(buyIntentBundle, "BillingClient");
                // A non-zero response code from the bundle is passed on as a BillingResult
                // carrying the bundle's debug message, and no activity is launched.
                if (responseCode != 0) {
                    a_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                    BillingResult result = new BillingResult();
                    result.a = responseCode;
                    result.b = debugMessage;
                    impl.f(result);
                    return;
                }
                // On success, the PendingIntent stored under BUY_INTENT is handed to
                // ProxyBillingActivity, which is started from this activity.
                Intent intent = new Intent(this, ProxyBillingActivity.class);
                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                startActivity(intent);
            } catch (TimeoutException | CancellationException timeout) {
                a_2.f("BillingClient", "Time out while launching billing flow: ; for sku: " + skuList + "; try to reconnect");
                impl.f(p.m);
                return;
            } catch (Exception failure) {
                a_2.f("BillingClient", "Exception while launching billing flow: ; for sku: " + skuList + "; try to reconnect");
                impl.f(p.l);
                return;
            }
            BillingResult okResult = p.k;
        }
    }

    /**
     * Loads the layout and hands the toolbar's navigation click to CloseActivityClickListener. It
     * then starts the first connection attempt immediately through tryAgain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        MaterialToolbar topAppBar = findViewById(R.id.topAppBar);
        topAppBar.setNavigationOnClickListener(new CloseActivityClickListener(this));
        tryAgain(null);
    }

    /**
     * Calls b() on the client when the activity goes away. Any exception it throws is swallowed,
     * so destruction always completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            billingClient.b();
        } catch (Exception ignored) {}
    }

    /**
     * Shows the progress scene and connects a brand-new client. This activity is passed twice to
     * the constructor and again to startConnection, so setup results arrive in
     * onBillingSetupFinished or onBillingServiceDisconnected.
     */
    public void tryAgain(View view) {
        showScene(R.id.scene_progress);
        BillingClientImpl client = new BillingClientImpl(null, true, this, this);
        billingClient = client;
        client.startConnection(this);
    }

    /**
     * Exactly one of the three scenes is visible when the id matches one of them; any other id
     * hides all three.
     */
    public final void showScene(int id) {
        findViewById(R.id.scene_progress).setVisibility(id == R.id.scene_progress ? View.VISIBLE : View.GONE);
        findViewById(R.id.scene_error).setVisibility(id == R.id.scene_error ? View.VISIBLE : View.GONE);
        findViewById(R.id.scene_upgrade).setVisibility(id == R.id.scene_upgrade ? View.VISIBLE : View.GONE);
    }

    /**
     * A dropped connection shows the error scene. Nothing here reconnects; only a new tryAgain
     * call starts another attempt.
     */
    @Override
    public void onBillingServiceDisconnected() {
        showScene(R.id.scene_error);
    }

    /**
     * A non-zero setup code shows the error scene on the UI thread. Otherwise the single
     * subscription premium_monthly is queried, and the answer goes to a new BillingHandler.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d("TAG", "onBillingSetupFinished: " + billingResult.b);
        if (billingResult.a != 0) {
            runOnUiThread(new ErrorSceneActivityRunnable(this));
            return;
        }

        List<String> skus = Collections.singletonList("premium_monthly");
        List<String> skusList = new ArrayList<>(skus);
        BillingClient client = this.billingClient;
        SkuDetailsResponseListener listener = new BillingHandler();
        BillingClientImpl impl = (BillingClientImpl) client;
        // A client that is not ready reports p.l straight to the handler, without sending any
        // query.
        if (!impl.c()) {
            listener.onSkuDetailsResponse(p.l, null);
        } else if (TextUtils.isEmpty("subs")) {
            a_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
            listener.onSkuDetailsResponse(p.f, null);
        } else {
            ArrayList<q> skuParams = new ArrayList<>();
            // An empty SKU id throws IllegalArgumentException; each valid id is wrapped in a q.
            for (String sku : skusList) {
                if (TextUtils.isEmpty(sku)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                skuParams.add(new q(sku));
            }
            // Submits w through impl.h with a 30000 ms limit and z. A null return is answered
            // immediately with impl.g() and no details.
            if (impl.h(new w(impl, "subs", skuParams, listener), 30000L, new z(listener), impl.e()) == null) {
                listener.onSkuDetailsResponse(impl.g(), null);
            }
        }
    }

    /**
     * An inner class, so it writes the outer skuDetails field and posts to the outer activity's UI
     * thread.
     */
    public class BillingHandler implements SkuDetailsResponseListener {
        public final UpgradeActivity activity = UpgradeActivity.this;

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            Log.d("TAG", "onSkuDetailsResponse: " + billingResult.b);
            // Any non-zero code shows the error scene and leaves skuDetails unchanged, so
            // doPurchase still has nothing to buy.
            if (billingResult.a != 0) {
                runOnUiThread(new ErrorSceneRunnable(this));
                return;
            }
            // On success the list must hold at least one entry. Only the first is kept for
            // doPurchase, while PriceRunnable receives the whole list.
            skuDetails = skuDetailsList.get(0);
            runOnUiThread(new PriceRunnable(this, skuDetailsList));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only an update with a zero code and exactly one purchase is handled; every other update
        // is ignored.
        if (billingResult.a != 0 || list.size() != 1) {
            return;
        }
        BillingClient client = this.billingClient;
        // The first purchase's a() supplies the token, and a null token throws before anything is
        // acknowledged.
        String purchaseToken = list.get(0).a();
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgePurchaseParams acknowledgeParams = new AcknowledgePurchaseParams();
        acknowledgeParams.a = purchaseToken;
        // Acknowledge the purchase, then restart the app from the splash screen.
        client.acknowledgePurchase(acknowledgeParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Runs whatever the result code is, so the app restarts at SplashActivity
                        // even when acknowledgement fails. NEW_TASK combined with CLEAR_TASK drops
                        // the current task, this activity included.
                        Log.d("MYBILL", billingResult.a + ":" + billingResult.b);
                        Intent intent = new Intent(UpgradeActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        UpgradeActivity.this.startActivity(intent);
                    }
                });
    }
}
