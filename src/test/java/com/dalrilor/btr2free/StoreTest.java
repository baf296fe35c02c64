/*
 * Feeds purchase results into BTRActivity.onActivityResult and counts the purchaseResponse lines
 * that reach the engine log. It also checks the device UUID and the pause on low battery. count
 * matches whole lines exactly, so a repeated response shows as a count above one. result builds an
 * intent with a response code and purchase data.
 */
package com.dalrilor.btr2free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.dradavex.util.DeviceUuidFactory;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static BTRActivity start() {
        return Robolectric.buildActivity(BTRActivity.class).setup().get();
    }

    private static long count(String line) {
        return ShadowLog.getLogsForTag("libbtr2").stream().filter(l -> l.msg.equals(line)).count();
    }

    private static Intent result(int code, String data) {
        return new Intent().putExtra("RESPONSE_CODE", code).putExtra("INAPP_PURCHASE_DATA", data);
    }

    @Test
    public void paidPurchaseReachesTheEngine() {
        BTRActivity a = start();
        // With request code 10001, RESULT_OK, response code 0 and purchaseState 0, the engine must
        // log purchaseResponse(true, coins_100, 1) exactly once.
        a.onActivityResult(10001, Activity.RESULT_OK,
                result(0, "{\"orderId\":\"o1\",\"productId\":\"coins_100\",\"purchaseState\":0}"));
        assertEquals(1, count("purchaseResponse(true, coins_100, 1)"));
    }

    @Test
    public void unpaidPurchaseResultsReachTheEngineAsFalse() {
        BTRActivity a = start();
        String json = "{\"productId\":\"coins_100\"}";
        // Five failure cases: cancelled with data, cancelled with no intent, no purchase data,
        // response code 7, and unparsable JSON. Each must log purchaseResponse(false, , 0) with an
        // empty product id, and none may log true.
        a.onActivityResult(10001, Activity.RESULT_CANCELED, result(0, json));
        a.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        a.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        a.onActivityResult(10001, Activity.RESULT_OK, result(7, json));
        a.onActivityResult(10001, Activity.RESULT_OK, result(0, "not json"));
        assertEquals(5, count("purchaseResponse(false, , 0)"));
        assertEquals(0, ShadowLog.getLogsForTag("libbtr2").stream().filter(l -> l.msg.startsWith("purchaseResponse(true")).count());
    }

    @Test
    public void uuidStaysTheSame() {
        start();
        String id = BTRLib.getInstance().getUUID();
        // The round trip through UUID.fromString shows the id is in canonical form. It must also
        // stay the same on a second call and equal what DeviceUuidFactory returns for the same
        // application.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, BTRLib.getInstance().getUUID());
        assertEquals(id, new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid().toString());
    }

    @Test
    public void batteryLowPausesTheGame() throws Exception {
        start();
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        // The pause arrives asynchronously, so the test polls up to 200 times at 10 ms, then
        // requires exactly one pause line.
        for (int i = 0; i < 200 && count("pause(true, true)") == 0; i++) Thread.sleep(10);
        assertEquals(1, count("pause(true, true)"));
    }
}
