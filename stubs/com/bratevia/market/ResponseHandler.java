/*
 * Holds one static observer and posts each billing answer as a callback to that observer's
 * handler; with none registered, the answer is dropped.
 */
package com.bratevia.market;

/**
 * Stand-in for the market billing library: hands the billing service's answers to the registered
 * observer, on the observer's handler.
 */
public final class ResponseHandler {
	private static PurchaseObserver observer = null;

	private ResponseHandler() {
	}

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister() {
		observer = null;
	}

	private static synchronized void deliver(Runnable answer) {
		if (observer != null) {
			observer.handler.post(answer);
		}
	}

	public static void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver target = observer;
		deliver(() -> target.onBillingSupported(supported));
	}

	public static void responseCodeReceived(final ResponseCode code) {
		final PurchaseObserver target = observer;
		deliver(() -> target.onRequestPurchaseResponse(code));
	}

	public static void purchaseResponse(final PurchaseState state, final String itemId) {
		final PurchaseObserver target = observer;
		deliver(() -> target.onPurchaseStateChange(state, itemId));
	}

	public static void restoreTransactionsResponse(final ResponseCode code) {
		final PurchaseObserver target = observer;
		deliver(() -> target.onRestoreTransactionsResponse(code));
	}
}
