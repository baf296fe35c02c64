/* Stand-in for the AdWhirl mediation manager (an ad mediation service, not rebuilt): resetting the rollover only logs. */
package com.adwhirl;

import android.util.Log;

public class AdWhirlManager {
    public void resetRollover() {
        Log.d("AdWhirlManager", "resetRollover");
    }
}
