/*
 * Main game activity: it sets up the game surface and renderer, a helper view, a message handler
 * and the market billing service, and shows two alert dialogs on request. Billing callbacks arrive
 * in BillingObserver, which stores encrypted purchase records in the "bb" preferences and then
 * calls verifyPurchases. That method decrypts each record with the device id kept in
 * GameData.pendingMessage and checks each number against a fixed range. It records true or false
 * flags in GameData.settings, and from those flags and one stored value recomputes GameData.stage
 * and GameData.progress. onCreate must run first, since it sets the preference, device id and
 * billing fields the other methods use.
 */
package com.bratevia.eastknight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.helper.ActivityHelper;
import com.bratevia.eastknight.core.GameData;
import com.bratevia.eastknight.core.GameRenderer;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.security.KeyUtil;
import com.bratevia.game.security.StringCipher;
import com.bratevia.market.BillingService;
import com.bratevia.market.ResponseHandler;

import java.util.Locale;

/**
 * 
 * <pre>
 * Main game activity
 * </pre>
 */
public class PandaKnightStart extends GameSurfaceActivity {

    /**
     * Shown on creation, then shown or hidden by StartHandler messages 1 and 2, and destroyed in
     * onDestroy; it is null until onCreate, which is why StartHandler checks it.
     */
    ActivityHelper helper;
    /**
     * Created in onCreate on the main looper; it receives the StartHandler message codes.
     */
    public Handler messageHandler;
    /**
     * Preferences "bb" holding the encrypted purchase pairs; BillingObserver writes through this
     * field, and verifyPurchases reloads it by name.
     */
    SharedPreferences prefs;
    /**
     * Key under which each per-purchase key is encrypted; onCreate replaces a null id with a fixed
     * fallback, so it is never null after onCreate.
     */
    String deviceId;
    public boolean pausedInGame;

    /**
     * Every field starts null, so the billing, preference and device id fields are usable only
     * once onCreate has assigned them.
     */
    public PandaKnightStart() {
        this.helper = null;
        this.messageHandler = null;
        this.mainHandler = null;
        this.prefs = null;
        this.deviceId = null;
    }

    /**
     * Builds a non-cancelable warning dialog: OK just dismisses it, and the learn-more button
     * opens the help URL through LearnMoreListener.
     */
    private Dialog buildAlert(int titleId, int messageID) {
        String url = getString(R.string.help_url);
        // Placeholders %lang% and %region% in the help URL are replaced with the lowercased
        // default locale; for locale ja_JP they become "ja" and "jp".
        if ((url.contains("%lang%")) || (url.contains("%region%"))) {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase()).replace("%region%",
                locale.getCountry().toLowerCase());
        }

        Uri uri = Uri.parse(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageID)
            .setCancelable(false).setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(R.string.learn_more, new LearnMoreListener(this, uri));
        return builder.create();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Id 1 is the connection alert and id 2 the billing-not-supported alert; StartHandler
        // shows them for messages 13 and 14 and for a failed purchase request. Any other id yields
        // null.
        switch (id) {
            case 1:
                dialog = buildAlert(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;
            case 2:
                dialog = buildAlert(R.string.billing_not_supported_title,
                    R.string.billing_not_supported_message);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGameWindow();
        final GameRenderer renderer = new GameRenderer(this);
        // The same renderer is given both to the surface and to the activity.
        getSurface().setRenderer(renderer);
        setGameRenderer(renderer);

        this.helper = new ActivityHelper(this);
        this.helper.init();
        this.helper.show();
        this.messageHandler = new StartHandler(this, getMainLooper());
        // TelephonyManager.getDeviceId returns null where no id is available, hence the fixed
        // fallback below.
        deviceId = ((TelephonyManager)getBaseContext().getSystemService(
            Context.TELEPHONY_SERVICE)).getDeviceId();
        if (deviceId == null) {
            deviceId = "02848912934854";
        }
        // GameData.pendingMessage carries the id to verifyPurchases, which uses it as the cipher
        // key; BillingObserver encrypts with activity.deviceId, the same string.
        GameData.pendingMessage = deviceId;
        // Preferences are assigned before the observer is created, since its callbacks write
        // through activity.prefs.
        prefs = getSharedPreferences("bb", 0);
        // Created on the thread running onCreate, so callbacks posted through it run on that
        // thread.
        mainHandler = new Handler();
        //set up google market
        billing = new BillingService();
        billing.setContext(this);
        billingListener = new BillingObserver(this, mainHandler);
        // Registered here and again in each onStart, and unregistered in each onStop, so the
        // observer is detached while the activity is stopped.
        ResponseHandler.register(billingListener);
        // GameData.isPaused takes the boolean returned by checkBillingSupported.
        GameData.isPaused = billing.checkBillingSupported();
    }

    @Override
    protected void onDestroy() {
        if (helper != null) {
            helper.destroy();
        }
        // billing is assigned in onCreate, so this step relies on onCreate having completed.
        billing.unbind();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ResponseHandler.register(billingListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister();
    }

    /**
     * Release purchased features
     */
    public final void verifyPurchases() {
        try {
            // stage and progress are reset to 0 on every call, so repeated calls after each
            // billing callback do not pile up. Flags in GameData.settings are not reset; each
            // keeps its value unless a block below overwrites it or a refund removed it.
            GameData.stage = 0;
            GameData.progress = 0;
            // Reloaded by the name "bb", the same file BillingObserver writes into.
            this.prefs = getSharedPreferences("bb", 0);
            // Data entries "50" down to "40" pair in order with key entries "v10" up to "v20":
            // "50" with "v10", "44" with "v16", "40" with "v20".
            String key1 = this.prefs.getString("50", null);
            String key2 = this.prefs.getString("49", null);
            String key3 = this.prefs.getString("48", null);
            String key4 = this.prefs.getString("47", null);
            String key5 = this.prefs.getString("46", null);
            String key6 = this.prefs.getString("45", null);
            String key7 = this.prefs.getString("44", null);
            String key8 = this.prefs.getString("43", null);
            String key9 = this.prefs.getString("42", null);
            String keya = this.prefs.getString("41", null);
            String keyb = this.prefs.getString("40", null);
            String cHash1 = this.prefs.getString("v10", null);
            String cHash2 = this.prefs.getString("v11", null);
            String cHash3 = this.prefs.getString("v12", null);
            String cHash4 = this.prefs.getString("v13", null);
            String cHash5 = this.prefs.getString("v14", null);
            String cHash6 = this.prefs.getString("v15", null);
            String cHash7 = this.prefs.getString("v16", null);
            String cHash8 = this.prefs.getString("v17", null);
            String cHash9 = this.prefs.getString("v18", null);
            String cHasha = this.prefs.getString("v19", null);
            String cHashb = this.prefs.getString("v20", null);

            // Each value is encrypted with its own key; that key is stored encrypted with the device id
            StringCipher deviceCipher = new StringCipher(GameData.pendingMessage);
            // split takes a regular expression, so each bar is escaped; an unescaped "||" would
            // match the empty string and split between every character.
            String separator = "\\|\\|";
            // A block runs only when both its data entry and its key entry exist; otherwise the
            // flag keeps any earlier value. The second field of the decrypted, decoded key entry
            // is the key for the data, whose plain text must parse as an int.
            if ((key1 != null) && (cHash1 != null)) {
                String d2 = KeyUtil.decode(deviceCipher.decrypt(cHash1)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(d2);
                int maxHP = Integer.valueOf(keyDecryptor.decrypt(key1)).intValue();
                // The range equals the one BillingObserver draws from for "maxhp00"; a number
                // outside it is recorded as false rather than removed.
                if ((maxHP >= 11000000) && (maxHP <= 13500000)) {
                    GameData.settings.put("50", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("50", Boolean.valueOf(false));
                }
            }

            if ((key2 != null) && (cHash2 != null)) {
                String d1 = KeyUtil.decode(deviceCipher.decrypt(cHash2)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(d1);
                int progress = Integer.valueOf(keyDecryptor.decrypt(key2)).intValue();
                // Ranges for "49" to "45" are fixed only here; the same true-or-false rule applies
                // to each.
                if ((progress >= 15200000) && (progress <= 15800000)) {
                    GameData.settings.put("49", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("49", Boolean.valueOf(false));
                }
            }

            if ((key3 != null) && (cHash3 != null)) {
                String d3 = KeyUtil.decode(deviceCipher.decrypt(cHash3)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(d3);
                int progress = Integer.valueOf(keyDecryptor.decrypt(key3)).intValue();
                if ((progress >= 17500000) && (progress <= 18750000)) {
                    GameData.settings.put("48", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("48", Boolean.valueOf(false));
                }
            }

            if ((key4 != null) && (cHash4 != null)) {
                String d4 = KeyUtil.decode(deviceCipher.decrypt(cHash4)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(d4);
                int progress = Integer.valueOf(keyDecryptor.decrypt(key4)).intValue();
                if ((progress >= 23010000) && (progress <= 24300000)) {
                    GameData.settings.put("47", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("47", Boolean.valueOf(false));
                }
            }

            if ((key5 != null) && (cHash5 != null)) {
                String d5 = KeyUtil.decode(deviceCipher.decrypt(cHash5)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(d5);
                int progress = Integer.valueOf(keyDecryptor.decrypt(key5)).intValue();
                if ((progress >= 31200000) && (progress <= 31300000)) {
                    GameData.settings.put("46", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("46", Boolean.valueOf(false));
                }
            }

            if ((key6 != null) && (cHash6 != null)) {
                String d6 = KeyUtil.decode(deviceCipher.decrypt(cHash6)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(d6);
                int progress = Integer.valueOf(keyDecryptor.decrypt(key6)).intValue();
                if ((progress >= 35000000) && (progress <= 36010000)) {
                    GameData.settings.put("45", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("45", Boolean.valueOf(false));
                }
            }

            if ((key7 != null) && (cHash7 != null)) {
                String d7 = KeyUtil.decode(deviceCipher.decrypt(cHash7)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(d7);
                // Only the text before the first underscore is parsed: "1234_x" gives 1234, which
                // becomes both progress and the starting stage. Values above 999999999 are clamped
                // to it, and a negative value sets the flag false without changing stage or
                // progress.
                int progress = Integer.valueOf(keyDecryptor.decrypt(key7).split("_")[0]).intValue();
                if ((progress <= 999999999) && (progress >= 0)) {
                    GameData.progress = progress;
                    GameData.stage = progress;
                    GameData.settings.put("44", Boolean.valueOf(true));
                }
                else if (progress > 999999999) {
                    GameData.progress = 999999999;
                    GameData.stage = 999999999;
                    GameData.settings.put("44", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("44", Boolean.valueOf(false));
                }
            }

            // コインセット(1)
            if ((key8 != null) && (cHash8 != null)) {
                String d8 = KeyUtil.decode(deviceCipher.decrypt(cHash8)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(d8);
                int progress = Integer.valueOf(keyDecryptor.decrypt(key8)).intValue();
                // Accepts exactly the 40000500 to 41000000 range written for "coin01"; the three
                // blocks below match "coin02" to "coin04" in the same way.
                if ((progress >= 40000500) && (progress <= 41000000)) {
                    GameData.settings.put("43", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("43", Boolean.valueOf(false));
                }
            }

            // コインセット(2)
            if ((key9 != null) && (cHash9 != null)) {
                String d9 = KeyUtil.decode(deviceCipher.decrypt(cHash9)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(d9);
                int progress = Integer.valueOf(keyDecryptor.decrypt(key9)).intValue();
                if ((progress >= 44000000) && (progress <= 45600000)) {
                    GameData.settings.put("42", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("42", Boolean.valueOf(false));
                }
            }

            // コインセット(3)
            if ((keya != null) && (cHasha != null)) {
                String da = KeyUtil.decode(deviceCipher.decrypt(cHasha)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(da);
                int progress = Integer.valueOf(keyDecryptor.decrypt(keya)).intValue();
                if ((progress >= 51200000) && (progress <= 52000000)) {
                    GameData.settings.put("41", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("41", Boolean.valueOf(false));
                }
            }

            // コインセット(4)
            if ((keyb != null) && (cHashb != null)) {
                String db = KeyUtil.decode(deviceCipher.decrypt(cHashb)).split(separator)[1];
                StringCipher keyDecryptor = new StringCipher(db);
                int progress = Integer.valueOf(keyDecryptor.decrypt(keyb)).intValue();
                if ((progress >= 60005000) && (progress <= 61010000)) {
                    GameData.settings.put("40", Boolean.valueOf(true));
                }
                else {
                    GameData.settings.put("40", Boolean.valueOf(false));
                }
            }
        }
        catch (Exception ex1) {
        }
        // These adjustments sit outside the try, so they run even if a decryption or parse above
        // threw, using whatever flags are present. Each true coin flag raises stage; e.g. with
        // "43" and "49" true and no "44" entry, stage becomes 0 + 100000 - 33000 = 67000.
        if ((GameData.settings.get("43") != null)
                && (((Boolean)GameData.settings.get("43")).booleanValue())) {
            GameData.stage += 100000;
        }
        if ((GameData.settings.get("42") != null)
                && (((Boolean)GameData.settings.get("42")).booleanValue())) {
            GameData.stage += 300000;
        }
        if ((GameData.settings.get("41") != null)
                && (((Boolean)GameData.settings.get("41")).booleanValue())) {
            GameData.stage += 500000;
        }
        if ((GameData.settings.get("40") != null)
                && (((Boolean)GameData.settings.get("40")).booleanValue())) {
            GameData.stage += 800000;
        }

        // Each true flag from "49" to "45" lowers stage: by 33000, 67000, 500000, 300000 and
        // 800000 in turn. stage can fall below zero when these outweigh progress and the coin
        // bonuses.
        if ((GameData.settings.get("49") != null)
                && (((Boolean)GameData.settings.get("49")).booleanValue())) {
            GameData.stage += -33000;
        }

        if ((GameData.settings.get("48") != null)
                && (((Boolean)GameData.settings.get("48")).booleanValue())) {
            GameData.stage += -67000;
        }

        if ((GameData.settings.get("47") != null)
                && (((Boolean)GameData.settings.get("47")).booleanValue())) {
            GameData.stage += -50 * 10000;
        }

        if ((GameData.settings.get("46") != null)
                && (((Boolean)GameData.settings.get("46")).booleanValue())) {
            GameData.stage += -30 * 10000;
        }

        if ((GameData.settings.get("45") != null)
                && (((Boolean)GameData.settings.get("45")).booleanValue())) {
            GameData.stage += -80 * 10000;
        }
    }

    /** Google Market service instance */
    BillingService billing;

    /** Google Market billing listener instance */
    private BillingObserver billingListener;

    /** Main message handler */
    private Handler mainHandler;
}
