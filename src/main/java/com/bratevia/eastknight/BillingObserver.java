/*
 * Reacts to market billing callbacks for the main activity. A purchase of one of five known skus
 * draws a random number from a range fixed for that sku. It encrypts the number with a fresh key,
 * encrypts that key under the device id, and stores both strings in the activity's preferences. A
 * refund deletes those entries and related ones and drops the matching flags from
 * GameData.settings. After either, activity.verifyPurchases re-reads the stored pairs and rebuilds
 * the game state, so the ranges written here must equal the ranges it checks. A one-time flag
 * tracks whether transactions have been restored.
 */
package com.bratevia.eastknight;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bratevia.eastknight.core.GameData;
import com.bratevia.game.security.KeyUtil;
import com.bratevia.game.security.StringCipher;
import com.bratevia.market.PurchaseObserver;
import com.bratevia.market.PurchaseState;
import com.bratevia.market.ResponseCode;

/** Custom billing class */
final class BillingObserver extends PurchaseObserver {

    /** This is main activity */
    final PandaKnightStart activity;

    /**
     * Constructor
     * 
     * @param start
     *            activity
     * @param parameterHandler
     *            This handler
     */
    public BillingObserver(PandaKnightStart start, Handler parameterHandler) {
        // The handler goes to the superclass; the activity reference is kept for its preferences,
        // device id and billing service.
        super(start, parameterHandler);
        this.activity = start;
    }

    @Override
    public final void onPurchaseStateChange(PurchaseState state, String sku) {
        // Only PURCHASED and REFUNDED change stored data; any other state, and any unknown sku,
        // falls straight through to verifyPurchases at the end.
        if (state == PurchaseState.PURCHASED) { // 購入完了
            // Any exception, such as a cipher failure, silently skips the rest of this branch's
            // writes, and control still reaches verifyPurchases.
            try {

                if (sku.equals(_agoogleMSG00)) {
                    // Math.random() lies in [0, 1), so the rounded value runs from 11000000 to
                    // 13500000, exactly the range verifyPurchases accepts for entry "50"; a draw
                    // of 0.5 gives 12250000.
                    int maxHP = (int)Math.round(Math.random() * 2500000.0D + 11000000.0D);
                    // A new key is made for each purchase and encrypts the number as decimal text;
                    // that key must be recoverable later, hence the next step.
                    String key = KeyUtil.generateKey();
                    StringCipher keyEncryptor = new StringCipher(key);
                    String encData = keyEncryptor.encrypt(maxHP + "");

                    // The per-purchase key is encoded and then encrypted under the device id.
                    // verifyPurchases decrypts it with GameData.pendingMessage, which onCreate
                    // sets to the same id, so the two must stay equal or the stored pair cannot be
                    // read back.
                    StringCipher encKey = new StringCipher(activity.deviceId);
                    String encKey2 = encKey.encrypt(KeyUtil.encode(key));

                    SharedPreferences.Editor ed = activity.prefs.edit();
                    // "50" holds the encrypted number and "v10" its encrypted key; verifyPurchases
                    // reads them only as a pair. commit writes them before verifyPurchases runs at
                    // the end of this method.
                    ed.putString("50", encData).putString("v10", encKey2).commit();
                }
                else if (sku.equals(_agoogleMSG01)) {
                    // Range 40000500 to 41000000, matching the check for "43"; the same scheme
                    // follows, stored under "43" and "v17".
                    int progress = (int)Math.round(Math.random() * 999500.0D + 40000500.0D);
                    String key = KeyUtil.generateKey();
                    StringCipher keyEncryptor = new StringCipher(key);
                    String encData = keyEncryptor.encrypt(progress + "");

                    StringCipher encKey = new StringCipher(activity.deviceId);
                    String encKey2 = encKey.encrypt(KeyUtil.encode(key));

                    SharedPreferences.Editor ed = activity.prefs.edit();
                    ed.putString("43", encData).putString("v17", encKey2).commit();
                }
                else if (sku.equals(_agoogleMSG02)) {
                    // Range 44000000 to 45600000, matching the check for "42"; stored under "42"
                    // and "v18".
                    int progress = (int)Math.round(Math.random() * 1600000.0D + 44000000.0D);
                    String key = KeyUtil.generateKey();
                    StringCipher keyEncryptor = new StringCipher(key);
                    String encData = keyEncryptor.encrypt(progress + "");

                    StringCipher encKey = new StringCipher(activity.deviceId);
                    String encKey2 = encKey.encrypt(KeyUtil.encode(key));

                    SharedPreferences.Editor ed = activity.prefs.edit();
                    ed.putString("42", encData).putString("v18", encKey2).commit();
                }
                else if (sku.equals(_agoogleMSG03)) {
                    // Range 51200000 to 52000000, matching the check for "41"; stored under "41"
                    // and "v19".
                    int progress = (int)Math.round(Math.random() * 800000.0D + 51200000.0D);
                    String key = KeyUtil.generateKey();
                    StringCipher keyEncryptor = new StringCipher(key);
                    String encData = keyEncryptor.encrypt(progress + "");

                    StringCipher encKey = new StringCipher(activity.deviceId);
                    String encKey2 = encKey.encrypt(KeyUtil.encode(key));

                    SharedPreferences.Editor ed = activity.prefs.edit();
                    ed.putString("41", encData).putString("v19", encKey2).commit();
                }
                else if (sku.equals(_agoogleMSG04)) {
                    // Range 60005000 to 61010000, matching the check for "40"; stored under "40"
                    // and "v20".
                    int progress = (int)Math.round(Math.random() * 1005000.0D + 60005000.0D);
                    String key = KeyUtil.generateKey();
                    StringCipher keyEncryptor = new StringCipher(key);
                    String encData = keyEncryptor.encrypt(progress + "");

                    StringCipher encKey = new StringCipher(activity.deviceId);
                    String encKey2 = encKey.encrypt(KeyUtil.encode(key));

                    SharedPreferences.Editor ed = activity.prefs.edit();
                    ed.putString("40", encData).putString("v20", encKey2).commit();
                }

            }
            catch (Exception ex1) {
            }
        }
        else if (state == PurchaseState.REFUNDED) { // 返却処理
            try {

                if (sku.equals(_agoogleMSG00)) {
                    SharedPreferences.Editor ed = activity.prefs.edit();
                    // Putting null through the editor removes the key, so verifyPurchases will
                    // find no pair for "50".
                    ed.putString("50", null).putString("v10", null).commit();
                    // verifyPurchases only ever puts flags and never clears them, so without this
                    // removal a true flag from an earlier check would survive the refund and keep
                    // counting.
                    GameData.settings.remove("50");
                }
                else if (sku.equals(_agoogleMSG01)) {
                    SharedPreferences.Editor ed = activity.prefs.edit();
                    // Refunding any coin sku removes its own pair and also entries "49" to "45"
                    // with their keys "v11" to "v15".
                    ed.putString("43", null).putString("v17", null).putString("49", null)
                        .putString("48", null).putString("47", null).putString("46", null)
                        .putString("45", null).putString("v11", null).putString("v12", null)
                        .putString("v13", null).putString("v14", null).putString("v15", null)
                        .commit();
                    // The matching flags leave GameData.settings too, so the stage adjustments in
                    // verifyPurchases no longer apply them.
                    GameData.settings.remove("43");
                    GameData.settings.remove("49");
                    GameData.settings.remove("48");
                    GameData.settings.remove("47");
                    GameData.settings.remove("46");
                    GameData.settings.remove("45");
                }
                else if (sku.equals(_agoogleMSG02)) {
                    SharedPreferences.Editor ed = activity.prefs.edit();
                    ed.putString("42", null).putString("v18", null).putString("49", null)
                        .putString("48", null).putString("47", null).putString("46", null)
                        .putString("45", null).putString("v11", null).putString("v12", null)
                        .putString("v13", null).putString("v14", null).putString("v15", null)
                        .commit();
                    GameData.settings.remove("42");
                    GameData.settings.remove("49");
                    GameData.settings.remove("48");
                    GameData.settings.remove("47");
                    GameData.settings.remove("46");
                    GameData.settings.remove("45");
                }
                else if (sku.equals(_agoogleMSG03)) {
                    SharedPreferences.Editor ed = activity.prefs.edit();
                    ed.putString("41", null).putString("v19", null).putString("49", null)
                        .putString("48", null).putString("47", null).putString("46", null)
                        .putString("45", null).putString("v11", null).putString("v12", null)
                        .putString("v13", null).putString("v14", null).putString("v15", null)
                        .commit();
                    GameData.settings.remove("41");
                    GameData.settings.remove("49");
                    GameData.settings.remove("48");
                    GameData.settings.remove("47");
                    GameData.settings.remove("46");
                    GameData.settings.remove("45");
                }
                else if (sku.equals(_agoogleMSG04)) {
                    SharedPreferences.Editor ed = activity.prefs.edit();
                    ed.putString("40", null).putString("v20", null).putString("49", null)
                        .putString("48", null).putString("47", null).putString("46", null)
                        .putString("45", null).putString("v11", null).putString("v12", null)
                        .putString("v13", null).putString("v14", null).putString("v15", null)
                        .commit();
                    GameData.settings.remove("40");
                    GameData.settings.remove("49");
                    GameData.settings.remove("48");
                    GameData.settings.remove("47");
                    GameData.settings.remove("46");
                    GameData.settings.remove("45");
                }

            }
            catch (Exception ex2) {
            }
        }

        // Runs after every callback, whatever the state or sku, so GameData.stage and the flags
        // are rebuilt from whatever the preferences now hold.
        activity.verifyPurchases();
        GameData.isDebug = true;
    }

    @Override
    public final void onRequestPurchaseResponse(ResponseCode state) {

        // Only RESULT_OK leaves GameData.isDebug untouched; user cancel and every other code set
        // it to true.
        if (state == ResponseCode.RESULT_OK) {
            return; // 成功
        }
        else if (state == ResponseCode.RESULT_USER_CANCELED) {
            GameData.isDebug = true;
            return; // ユーザーキャンセル
        }
        else {
            GameData.isDebug = true;
            return; // 購入処理失敗
        }

    }

    @Override
    public final void onBillingSupported(boolean supported) {
        // GameData.isMuted mirrors the support result: true in this branch, false in the other.
        if (supported) {
            GameData.isMuted = true;
            // Preferences "cc" hold a flag that onRestoreTransactionsResponse sets.
            // restoreTransactions is requested only while that flag is false, so a restore is
            // asked for on each supported callback until one RESULT_OK reply arrives.
            SharedPreferences prefs = activity.getSharedPreferences("cc", Context.MODE_PRIVATE);
            boolean restored = prefs.getBoolean("sp_initialized", false);
            if (!restored) {
                this.activity.billing.restoreTransactions();
            }

        }
        else {
            GameData.isMuted = false;
            return;
        }

    }

    @Override
    public final void onRestoreTransactionsResponse(ResponseCode state) {
        // Only RESULT_OK sets the flag; any other reply leaves it false, so the next supported
        // callback asks to restore again.
        if (state == ResponseCode.RESULT_OK) {
            this.activity.getSharedPreferences("cc", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_initialized", true).commit();
        }

    }

    /**
     * Sku strings compared against the incoming sku. Each maps to its own preference pair:
     * "maxhp00" to "50"/"v10", and "coin01" to "coin04" to "43"/"v17" down to "40"/"v20".
     */
    private final String _agoogleMSG00 = "maxhp00";
    private final String _agoogleMSG01 = "coin01";
    private final String _agoogleMSG02 = "coin02";
    private final String _agoogleMSG03 = "coin03";
    private final String _agoogleMSG04 = "coin04";
}
