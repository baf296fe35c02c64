/*
 * Application subclass that only logs its creation, then runs the default startup.
 */
package com.dalrilor.btr2free;

import android.app.Application;
import android.util.Log;

public class BTRApplication extends Application {

    @Override
    public void onCreate() {
        Log.d("libbtr2", "Application (" + this + ") Created ...\n");
        super.onCreate();
    }

}
