/*
 * Covers the offers list built from the app circle's offers, the flame purchase menu, its confirm
 * screen and the PayPal checkout hand-off. Tests fill the offers list before opening
 * FlurryActivity, and clearOffers empties it after each test so the next test starts with none.
 * openOffers resolves the activity through FLURRY_APPCIRCLE_INTENT, then idles the main looper so
 * posted list setup has run. Lines logged under the AppCircle and PayPal tags show what each
 * screen sends on, and next checks which activity was started.
 */
package com.dalrilor.btr2free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.AdImage;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;
import com.paypal.android.MEP.PayPalActivity;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OffersAndPurchaseTest {
    /**
     * This is the app circle's own list, so anything added here is what FlurryActivity reads when
     * it builds its rows.
     */
    private final List<Offer> offers = FlurryAgent.getAppCircle().offers;

    @After
    public void clearOffers() {
        offers.clear();
    }

    private static Offer offer(long id, String name, int price) {
        // Each offer gets a real 2x2 PNG so the row's ImageView can decode an icon; assertRow
        // requires a non-null drawable.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return new Offer(id, name, price, new AdImage(2, 2, "image/png", png.toByteArray()));
    }

    private static FlurryActivity openOffers() {
        Intent intent = new Intent(FlurryActivity.FLURRY_APPCIRCLE_INTENT);
        // Resolving through the package manager checks that the manifest maps the intent action to
        // FlurryActivity before the test starts it by explicit class.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(FlurryActivity.class.getName(), info.name);
        intent.setClassName(info.packageName, info.name);
        FlurryActivity activity = Robolectric.buildActivity(FlurryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertRow(FlurryActivity a, int position, String title, int award) {
        View row = a.getListAdapter().getView(position, null, a.getListView());
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        // A row with award 0, such as the trailing more-offers row, shows a single space. Other
        // rows read offers_text1, the award, then offers_text2, joined by spaces, for example the
        // offers_text1 string, 1000 and the offers_text2 string.
        assertEquals(award == 0 ? " " : a.getString(R.string.offers_text1) + " " + award + " "
                + a.getString(R.string.offers_text2), ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void offersListAcceptMoreOffersAndBuyFlames() throws Exception {
        Robolectric.buildActivity(BTRActivity.class).setup();
        offers.add(offer(7, "Free game", 0));
        offers.add(offer(8, "Paid game", 1));
        FlurryActivity a = openOffers();

        // The two offers plus the more-offers row make 3 rows, with expected awards of 1000 and
        // 2000 for the two offers.
        assertEquals(3, a.getListAdapter().getCount());
        assertRow(a, 0, "Free game", 1000);
        assertRow(a, 1, "Paid game", 2000);
        assertRow(a, 2, a.getString(R.string.more_offers), 0);

        a.getListView().performItemClick(null, 0, 0);
        String user = BTRLib.getInstance().getUUID();
        // The expected hash is the MD5 of "user:1:3:1000:" followed by the fixed key string, as an
        // unsigned number printed as 32 zero-padded hex digits. 1, 3 and 1000 match the gameId,
        // pId and amount of the accepted first row.
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((user + ":1:3:1000:YOUR_SECRET_KEY").getBytes())));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppCircle");
        assertEquals("acceptOffer 7 {userId=" + user + ", gameId=1, pId=3, amount=1000, hash=" + hash + "}",
                logs.get(logs.size() - 1).msg);

        // Position 2 is the more-offers row, which must start RadiumPublisher.
        a.getListView().performItemClick(null, 2, 2);
        next(a, RadiumPublisher.class);
        Button swap = (Button) a.findViewById(R.id.swap_button);
        assertTrue(Color.luminance(swap.getCurrentTextColor()) > 0.5f); // its background is see-through on the dark window
        swap.performClick();
        next(a, PurchaseMenuActivity.class);
        // Swapping to the purchase menu must also finish the offers screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void offersArrivingLaterFillTheListOnUpdateOnly() {
        FlurryActivity a = openOffers();
        // With no offers when the screen opens, no adapter is set.
        assertNull(a.getListAdapter());
        offers.add(offer(9, "Late game", 0));
        // Event code 201 must leave the list unbuilt. Only 202 builds it, with the late offer plus
        // the more-offers row.
        a.onAdsUpdated(new CallbackEvent(201));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getListAdapter());
        a.onAdsUpdated(new CallbackEvent(202));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.getListAdapter().getCount());
        assertRow(a, 0, "Late game", 1000);
    }

    private static ConfirmMenuActivity confirm(Intent intent) {
        return Robolectric.buildActivity(ConfirmMenuActivity.class, intent).setup().get();
    }

    private static View payPal(Activity a) {
        return ((LinearLayout) a.findViewById(R.id.paypal_layout)).getChildAt(0);
    }

    @Test
    public void choosingAPackConfirmsItAndChecksOut() {
        PurchaseMenuActivity menu = Robolectric.buildActivity(PurchaseMenuActivity.class).setup().get();
        // Position 1 of the menu sends its pack as a two-float extra, quantity then price: 500
        // flames for 3.99.
        menu.getListView().performItemClick(null, 1, 1);
        Intent toBuy = next(menu, ConfirmMenuActivity.class);
        assertArrayEquals(new float[] {500f, 3.99f}, toBuy.getFloatArrayExtra("toBuy"), 0f);

        ConfirmMenuActivity a = confirm(toBuy);
        // The confirm screen shows the quantity float as is (500.0) and the price with a dollar
        // sign.
        assertEquals("Quantity: 500.0", ((TextView) a.findViewById(R.id.quantity_text)).getText().toString());
        assertEquals("$3.99", ((TextView) a.findViewById(R.id.total_price_text)).getText().toString());
        payPal(a).performClick();
        // The second flame_prices entry belongs to menu position 1. The PayPal line must start
        // with that amount in USD and contain the item text 500 x Flames.
        String price = a.getResources().getStringArray(R.array.flame_prices)[1];
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PayPal");
        String sent = logs.get(logs.size() - 1).msg;
        assertTrue(sent, sent.startsWith("checkout " + price + " USD ") && sent.contains("500 x Flames = " + price + "]"));
        Intent checkout = next(a, PayPalActivity.class);
        assertFalse(a.isFinishing());
        // The confirm screen stays open during checkout, and a cancelled PayPal result finishes
        // it.
        shadowOf(a).receiveResult(checkout, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void confirmScreenOfflineAndBack() {
        // Same extra layout that the purchase menu sends: 100 flames for 0.99.
        Intent toBuy = new Intent().putExtra("toBuy", new float[] {100f, 0.99f});
        ConfirmMenuActivity back = confirm(toBuy);
        back.findViewById(R.id.back_button).performClick();
        assertTrue(back.isFinishing());

        // With no active network, the PayPal button must toast, start no activity and finish the
        // screen.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ConfirmMenuActivity a = confirm(toBuy);
        payPal(a).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
