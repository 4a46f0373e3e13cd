package com.bratevia.market;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the market billing library: receives the billing answers on its handler's thread.
 */
public abstract class PurchaseObserver {
	final Activity activity;
	final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState state, String itemId);

	public abstract void onRequestPurchaseResponse(ResponseCode code);

	public abstract void onRestoreTransactionsResponse(ResponseCode code);
}
