package com.bratevia.market;

import android.content.Context;

/**
 * Stand-in for the market billing service. No market is reached: billing is reported supported,
 * requests are accepted and every purchase is answered unpaid (canceled). It never reports a
 * purchase as paid; restoring finds nothing.
 */
public class BillingService {
	private Context context = null;

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String itemId) {
		ResponseHandler.responseCodeReceived(ResponseCode.RESULT_OK);
		ResponseHandler.purchaseResponse(PurchaseState.CANCELED, itemId);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.restoreTransactionsResponse(ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
		this.context = null;
	}
}
