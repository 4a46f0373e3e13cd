/*
 * Runs activity actions on the looper it is given, chosen by message.what: 1 and 2 show and hide
 * the helper, 13 and 14 show dialogs 1 and 2, and 15 requests a purchase of the sku string in
 * message.obj. Unknown codes do nothing here, and every message still reaches the base handler.
 */
package com.bratevia.eastknight;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class StartHandler extends Handler {

    /** The main activity */
    final PandaKnightStart activity;

    /**
     * Constructor
     * 
     * @param start
     *            The main activity.
     * @param looper
     *            The looper to run on.
     */
    StartHandler(PandaKnightStart start, Looper looper) {
        super(looper);
        this.activity = start;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                if (this.activity.helper != null) {
                    this.activity.helper.show();
                }
                break;
            case 2:
                if (this.activity.helper != null) {
                    this.activity.helper.hide();
                }
                break;
            case 13:
                this.activity.showDialog(1);
                break;
            case 14:
                this.activity.showDialog(2);
                break;
            case 15:
                // When requestPurchase returns false, the billing-not-supported dialog is shown
                // instead.
                if (this.activity.billing.requestPurchase((String)message.obj)) {
                    break;
                }
                this.activity.showDialog(2);
                break;
        }
        super.handleMessage(message);
    }
}
