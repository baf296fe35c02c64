/*
 * Runs the two ad handlers against an AdWhirlLayout under Robolectric. Each handler must leave the
 * layout empty once the main looper has run its queued work, and with no layout each must log an
 * error under the libbtr2 tag.
 */
package com.dalrilor.btr2free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.adwhirl.AdWhirlLayout;
import com.greystripe.android.sdk.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdHandlersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void failedAdsRollOver() {
        AdWhirlLayout layout = new AdWhirlLayout(app);
        new GreystripeHandler(layout, app).handle();
        // The Greystripe banner is added at once and is gone only after the main looper idles.
        assertTrue(layout.getChildAt(0) instanceof BannerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layout.getChildCount());

        // A dummy child shows that the InnerActive handler also leaves a layout that already had
        // content empty.
        layout.pushSubView(new View(app));
        new InnerActiveHandler(layout, app).handle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void noLayoutLogsAnError() {
        new GreystripeHandler(null, app).handle();
        new InnerActiveHandler(null, app).handle();
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("libbtr2")) {
            logs.append(item.msg).append('|');
        }
        // Joining the messages with '|' lets one assertion check both, and the joined text serves
        // as the failure message.
        assertTrue(logs.toString(), logs.indexOf("ERROR: No adwhirl layout in GreystripeHandler") >= 0
                && logs.indexOf("ERROR: No adwhirl layout in InnerActiveHandler") >= 0);
    }
}
