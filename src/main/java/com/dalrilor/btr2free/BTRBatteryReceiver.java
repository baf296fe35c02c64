package com.dalrilor.btr2free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by BTRActivity for low-battery broadcasts: the game pauses when the battery runs low.
 */
public class BTRBatteryReceiver extends BroadcastReceiver {

    private BTRLayout mLayout;

    public void setBTRLayout(BTRLayout layout) {
        mLayout = layout;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("libbtr2", "Battery low, pausing the game ...\n");
        mLayout.requestPause(true);
    }
}
