/*
 * Feeds billing answers, billing messages and hand-made encrypted records to the running activity.
 * It checks the results in the "bb" and "cc" preferences, GameData.stage, GameData.settings,
 * dialogs and started intents. putRecord writes records the way the game stores them, so
 * verifyPurchases and the response handlers read them as their own. Responses and messages are
 * handled on the main looper, so idle runs its queued work before each check.
 */
package com.bratevia.eastknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bratevia.eastknight.core.GameData;
import com.bratevia.game.security.KeyUtil;
import com.bratevia.game.security.StringCipher;
import com.bratevia.market.PurchaseState;
import com.bratevia.market.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Locale;

/** Purchases: billing answers, restore, the billing dialogs, and the records verifyPurchases reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PurchaseTest {
	/** Stores a value the way the game does: encrypted with a fresh key, that key under the device key. */
	static void putRecord(Context context, String key, String keyName, String value, String deviceKey) throws Exception {
		// A new key per call means the value is readable again only through the key stored under
		// keyName, which itself opens only with the same deviceKey. commit writes synchronously,
		// so the next read sees the record.
		String fresh = KeyUtil.generateKey();
		context.getSharedPreferences("bb", 0).edit().putString(key, new StringCipher(fresh).encrypt(value))
			.putString(keyName, new StringCipher(deviceKey).encrypt(KeyUtil.encode(fresh))).commit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void purchaseWritesItsRecordAndRefundClearsIt() throws Exception {
		try (GameHost host = new GameHost()) {
			putRecord(host.activity, "44", "v16", "1000_sc", host.activity.deviceId);
			// An upgrade record inside its counted range, worth -33000 coins, so after the pack
			// the balance is 1000 + 100000 - 33000 = 68000.
			putRecord(host.activity, "49", "v11", "15500000", host.activity.deviceId);
			ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, "coin01");
			idle();
			SharedPreferences bb = host.activity.getSharedPreferences("bb", 0);
			assertTrue(bb.contains("43") && bb.contains("v17"));
			assertEquals(1000 + 100000 - 33000, GameData.stage);

			// A refund removes the pack's records and also the upgrade record, leaving only the
			// base balance of 1000.
			ResponseHandler.purchaseResponse(PurchaseState.REFUNDED, "coin01");
			idle();
			assertFalse(bb.contains("43") || bb.contains("v17") || bb.contains("49") || bb.contains("v11"));
			assertEquals(1000, GameData.stage);
		}
	}

	@Test
	public void restoresOnFirstStartOnly() {
		try (GameHost host = new GameHost()) {
			SharedPreferences cc = host.activity.getSharedPreferences("cc", 0);
			// Creating the host is a first start: it sets the "sp_initialized" flag and leaves
			// GameData.isMuted on.
			assertTrue(cc.getBoolean("sp_initialized", false));
			assertTrue(GameData.isMuted);

			MarketTest.RequestLog billing = new MarketTest.RequestLog();
			host.activity.billing = billing;
			// With the flag already set, confirming billing support asks the billing service for
			// nothing.
			ResponseHandler.checkBillingSupportedResponse(true);
			idle();
			assertEquals(Collections.emptyList(), billing.items);

			// Clearing "cc" makes the next confirmation look like a first start: one restore
			// request, and the flag is set again.
			cc.edit().clear().commit();
			ResponseHandler.checkBillingSupportedResponse(true);
			idle();
			assertEquals(Collections.singletonList("restore"), billing.items);
			assertTrue(cc.getBoolean("sp_initialized", false));
		}
	}

	@Test
	public void billingDialogsShowAndLearnMoreOpensTheLocalHelp() {
		Locale before = Locale.getDefault();
		try (GameHost host = new GameHost()) {
			// The default locale is JVM-wide, so it is restored in finally; fr_CA is expected to
			// make the help link end in hl=fr&dl=ca.
			Locale.setDefault(new Locale("fr", "CA"));
			// Message 13 shows the cannot-connect dialog and 14 the not-supported one, whose
			// negative button opens the help page.
			host.activity.messageHandler.sendEmptyMessage(13);
			idle();
			assertEquals("Cannot connect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

			host.activity.messageHandler.sendEmptyMessage(14);
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Purchases not supported", shadowOf(dialog).getTitle());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			Intent intent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertTrue(intent.getDataString(), intent.getDataString().endsWith("hl=fr&dl=ca"));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** Each record counts only inside its range; packs add coins, upgrades cost them. */
	@Test
	public void recordsCountOnlyInTheirRangesAndAddUp() throws Exception {
		// Each row holds the value key, the key name, the lowest and highest counted value, and
		// the coins added when counted. For "49" over the 2000000 balance, 15200000 gives 2000000
		// - 33000 = 1967000, while 15199999 leaves 2000000.
		Object[][] records = {
			{"50", "v10", 11000000, 13500000, 0},
			{"49", "v11", 15200000, 15800000, -33000},
			{"48", "v12", 17500000, 18750000, -67000},
			{"47", "v13", 23010000, 24300000, -500000},
			{"46", "v14", 31200000, 31300000, -300000},
			{"45", "v15", 35000000, 36010000, -800000},
			{"43", "v17", 40000500, 41000000, 100000},
			{"42", "v18", 44000000, 45600000, 300000},
			{"41", "v19", 51200000, 52000000, 500000},
			{"40", "v20", 60005000, 61010000, 800000},
		};
		try (GameHost host = new GameHost()) {
			PandaKnightStart game = host.activity;
			putRecord(game, "44", "v16", "2000000_sc", game.deviceId);
			for (Object[] r : records) {
				int lo = (Integer) r[2];
				int hi = (Integer) r[3];
				// Each row ends with hi + 1 stored, outside its range, so it adds nothing to the
				// checks of the rows after it.
				for (int value : new int[] {lo - 1, lo, hi, hi + 1}) {
					putRecord(game, (String) r[0], (String) r[1], "" + value, game.deviceId);
					game.verifyPurchases();
					boolean counted = value >= lo && value <= hi;
					String what = r[0] + "=" + value;
					assertEquals(what, counted, GameData.settings.get(r[0]));
					assertEquals(what, 2000000 + (counted ? (Integer) r[4] : 0), GameData.stage);
				}
			}

			// A balance above 999999999 is clamped to it, and a negative one marks "44" false and
			// zeroes the stage.
			putRecord(game, "44", "v16", "1000000000_sc", game.deviceId);
			game.verifyPurchases();
			assertEquals(999999999, GameData.stage);
			putRecord(game, "44", "v16", "-1_sc", game.deviceId);
			game.verifyPurchases();
			assertEquals(Boolean.FALSE, GameData.settings.get("44"));
			assertEquals(0, GameData.stage);
		}
	}

	@Test
	public void recordsReadBackOnlyWithTheSameDeviceKey() throws Exception {
		try (GameHost host = new GameHost()) {
			// A record under another device key fails to read: "44" stays absent from settings
			// rather than false, and the stage stays 0.
			putRecord(host.activity, "44", "v16", "5000_sc", host.activity.deviceId + "0");
			host.activity.verifyPurchases();
			assertNull(GameData.settings.get("44"));
			assertEquals(0, GameData.stage);

			putRecord(host.activity, "44", "v16", "5000_sc", host.activity.deviceId);
			host.activity.verifyPurchases();
			assertEquals(5000, GameData.stage);
		}
	}
}
