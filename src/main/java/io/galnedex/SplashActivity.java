/*
 * Checks at launch whether the user holds the "premium_monthly" subscription and opens
 * MainActivity with the answer. onCreate builds a BillingClientImpl and starts its connection.
 * When setup reports 0, it queries "subs" purchases and sends every outcome to a single lambda.
 * The lambda scans each purchase's product ids, acknowledges matching purchases that are not yet
 * acknowledged, and starts MainActivity in a fresh task with a boolean "hasAccess" extra.
 * onDestroy releases the client.
 */
package io.galnedex;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import b.a.a.a.h;
import b.a.a.a.p;
import b.a.a.a.y;
import b.b.a.a.a.a.k;
import b.b.a.a.a.a.l;
import b.b.a.a.a.a.m;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class SplashActivity extends AppCompatActivity {
	/**
	 * Stores the activity because, inside the anonymous listener, "this" refers to the listener,
	 * so the Intent needs this reference.
	 */
	public Context appContext;
	public BillingClient billingClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		appContext = this;

		// Purchase updates are only logged here; access is decided only from the query below.
		BillingClientImpl client = new BillingClientImpl(null, true, this, new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
				Log.d("SPLASH", "onPurchasesUpdated: " + billingResult.b);
			}
		});
		billingClient = client;

		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
				Log.d("SPLASH", "onBillingServiceDisconnected");
			}

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				Log.d("SPLASH", "onBillingSetupFinished: " + billingResult.b);
				// Any other setup result leaves the splash screen open with no navigation.
				if (billingResult.a == 0) {
					h purchasesResponseListener =
						(billingResult1, list) -> {
							Log.d("SPLASH", "onQueryPurchasesResponse: " + billingResult1.b + ", list: " + list.size());

							// MainActivity is started only inside this check, so a nonzero query
							// response also leaves the splash screen in place.
							if (billingResult1.a == 0) {
								boolean hasAccess = false;
								for (Purchase purchase : list) {
									// Collect the product ids from the purchase JSON
									ArrayList<String> products = new ArrayList<>();
									// A "productIds" array takes precedence over "productId". If
									// that key holds something other than an array, optJSONArray
									// returns null and no products are collected.
									if (purchase.c.has("productIds")) {
										JSONArray productIds = purchase.c.optJSONArray("productIds");
										if (productIds != null) {
											for (int index = 0; index < productIds.length(); index++) {
												products.add(productIds.optString(index));
											}
										}
									} else if (purchase.c.has("productId")) {
										products.add(purchase.c.optString("productId"));
									}
									// A raw purchase state of 4 means pending; anything else counts as purchased
									if (products.contains("premium_monthly")
											&& (purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
										// With a default of true, a purchase with no
										// "acknowledged" field is treated as acknowledged and no
										// request is sent.
										if (!purchase.c.optBoolean("acknowledged", true)) {
											//Request ack for purchase
											String purchaseToken = purchase.a();
											// Throwing here ends the callback before startActivity
											// is reached.
											if (purchaseToken == null) {
												throw new IllegalArgumentException("Purchase token must be set");
											}
											AcknowledgePurchaseParams acknowledgePurchaseParams = new AcknowledgePurchaseParams();
											acknowledgePurchaseParams.a = purchaseToken;

											// The acknowledgement runs asynchronously and its
											// response is ignored. hasAccess is set without
											// waiting for it, and one matching purchase is enough.
											billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
												@Override
												public void onAcknowledgePurchaseResponse(BillingResult ackBillingResult) {
												}
											});
										}
										hasAccess = true;
									}
								}

								Log.d("SPLASH", "hasAccess: " + hasAccess);

								// NEW_TASK with CLEAR_TASK removes the splash from the back stack,
								// so Back from MainActivity does not return here. NO_ANIMATION and
								// overridePendingTransition(0, 0) suppress the transition.
								Intent homeIntent = new Intent(appContext, MainActivity.class);
								homeIntent.putExtra("hasAccess", hasAccess);
								homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(homeIntent);
								overridePendingTransition(0, 0);

							}
						};

					// This cast relies on billingClient being the BillingClientImpl created in
					// onCreate. Each branch that cannot run the query calls the lambda directly,
					// so the lambda stays the single place that decides about navigation.
					BillingClientImpl billingClientImpl = (BillingClientImpl) billingClient;
					if (!billingClientImpl.c()) {
						BillingResult notReadyResult = p.l;
						m<Object> emptyList = k.c;
						purchasesResponseListener.a(notReadyResult, (List) l.e);
					} else if (TextUtils.isEmpty("subs")) {
						b.b.a.a.a.a.a_2.f("BillingClient", "Please provide a valid SKU type.");
						BillingResult invalidTypeResult = p.f;
						m<Object> emptyList = k.c;
						purchasesResponseListener.a(invalidTypeResult, (List) l.e);
					} else if ((Future) billingClientImpl.h(new b.a.a.a.k(billingClientImpl, "subs", purchasesResponseListener), 30000L, new y(purchasesResponseListener), billingClientImpl.e()) == null) {
						BillingResult failedResult = billingClientImpl.g();
						m<Object> emptyList = k.c;
						purchasesResponseListener.a(failedResult, (List) l.e);
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Any exception thrown while releasing the client is caught, so super.onDestroy has
		// already run and teardown still completes.
		try {
			billingClient.b();
		} catch (Exception ignored) {

		}
	}
}
