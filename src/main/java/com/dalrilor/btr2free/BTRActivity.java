/*
 * Hosts the game screen: onCreate nests a BTRLayout (which owns the GL view) inside the inflated
 * main layout, hooks up the ad and mediator classes, and registers a low-battery receiver that
 * onDestroy unregisters. Each lifecycle callback forwards to the mediator, the store, analytics
 * and the layout. The mPaused and mLostFocus flags let the game resume only once the activity is
 * resumed and the window has focus. Menus, dialogs and search first ask the view to pause. Dialogs
 * are built by id through showDialog, and postMessage and the two dialog-showing methods post
 * their work with runOnUiThread so other threads can call them.
 */
package com.dalrilor.btr2free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradavex.ads.BBBAds;
import com.dradavex.ads.BBBMediator;
import com.dradavex.hydrastore.HydraStore;
import com.flurry.android.FlurryAgent;
import com.kddi.market.alml.lib.ALMLClient;

import java.util.HashMap;
import java.util.Map;

public class BTRActivity extends Activity {

    // Menu object ids
    static final int MENU_ID_RESUME         = 0;
    /**
     * Item ids added in onCreateOptionsMenu and matched again in onOptionsItemSelected.
     */
    static final int MENU_ID_EXIT           = 1;

    // Dialog object ids
    static final int DIALOG_EXIT_PROMPT_ID           = 0;
    /**
     * Each id is passed to showDialog and mapped in onCreateDialog to one create method, so the
     * values must stay distinct.
     */
    static final int DIALOG_HAX_PROMPT_ID           = 1;
    static final int DIALOG_FEEDBACK_ID     = 2;
    static final int DIALOG_PRODUCTS_ID     = 3;
    static final int DIALOG_GET_ALML_APP    = 4;

    // State
    private boolean mStarted   = false;
    /**
     * mPaused is set in onPause and cleared only by resumeGame. mLostFocus mirrors the last
     * window-focus change. onResume and onWindowFocusChanged read both to decide which of them
     * resumes the game.
     */
    private boolean mPaused    = false;
    private boolean mLostFocus = false;

    // Data
    private BTRLayout mView;
    private RelativeLayout mMainLayout;
    private BTRBatteryReceiver batteryReceiver;
    /**
     * A single Toast is reused by postMessage and cancelled in onPause.
     */
    private Toast toasty;

    private ALMLClient almlClient;

    private static final long CACHE_TIME          = 3600L;

    private static final String SEED = "YOUR_ALML_SEED";

    // Shows the hax prompt when the apass is not joined or the license check fails
    private ALMLClient.IALMLClientCallback almlCallback = new ALMLClient.IALMLClientCallback() {
        @Override
        public void onAuthorizeLicenseResult(int resultCode, String license, String createTime,
                Map<String, Object> resultInfo) {
            // An apassStatus of 1 counts as joined; any other value shows the exit-only prompt.
            if (((Integer) resultInfo.get("apassStatus")).intValue() == 1) {
                Log.d("libbtr2", "ALML status: joined");
            } else {
                Log.d("libbtr2", "ALML status: not joined");
                // showDialog has to run on the UI thread, and this callback gives no such
                // guarantee, so the call is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_HAX_PROMPT_ID);
                    }
                });
            }

            // The result code is checked separately from the status, so a non-zero code also shows
            // the prompt, even when the status was 1.
            if (resultCode == 0) {
                Log.d("libbtr2", "ALML license: success");
            } else {
                Log.d("libbtr2", "ALML license: failure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_HAX_PROMPT_ID);
                    }
                });
            }
        }
    };

    /**
     * Runs BTRLib.runUrl with the first argument on a background thread. Its Long result is always
     * null.
     */
    private class URLQuery extends AsyncTask<String, Integer, Long> {
        @Override
        protected Long doInBackground(String... url) {
            BTRLib.getInstance().runUrl(url[0]);

            return null;
        }

    }

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("libbtr2", "Activity (" + this + ") Created ...\n");

        super.onCreate(savedInstanceState);

        // setContentView must come first, or findViewById below has no view tree to search.
        setContentView(R.layout.main);

        // Get the main layout
        mMainLayout = findViewById(R.id.layout_main);

        // Create the main view and make it the content of the window
        mView = new BTRLayout(this);
        // The BTRLayout is added here, so it sizes itself from the main layout's measure pass.
        mMainLayout.addView(mView);

        // The house-ad web view lays itself over the game view inside this layout.
        BBBAdView.setViewGroup(mView, this);

        BBBAds.init(this, mMainLayout, mView.getGameView());

        BBBMediator.onCreate();

        // The receiver is given the layout so it can reach the game. It listens only for
        // ACTION_BATTERY_LOW and stays registered until onDestroy.
        batteryReceiver = new BTRBatteryReceiver();
        batteryReceiver.setBTRLayout(mView);
        IntentFilter inf = new IntentFilter();
        inf.addAction(Intent.ACTION_BATTERY_LOW);
        registerReceiver(batteryReceiver, inf);
    }

    @Override
    protected void onDestroy() {
        Log.d("libbtr2", "Activity (" + this + ") Destroyed ...\n");

        BBBMediator.onDestroy();

        // This matches the registerReceiver in onCreate. It runs before the view is destroyed.
        this.unregisterReceiver(batteryReceiver);

        // Destroy the main view
        mView.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.d("libbtr2", "Activity (" + this + ") Started ...\n");

        // The analytics session starts here and ends in onStop, so it spans the time the activity
        // is visible.
        if (BTRConsts.FLURRY) {
            FlurryAgent.init(this, BTRConsts.FLURRYKEY);
            FlurryAgent.onStartSession(this, BTRConsts.FLURRYKEY);
        }

        BBBMediator.onStart();

        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("libbtr2", "Activity (" + this + ") Stopped ...\n");

        if (BTRConsts.FLURRY) {
            FlurryAgent.onEndSession(this);
        }

        BBBMediator.onStop();

        super.onStop();
    }

    // Called when the activity is put into the background
    @Override
    protected void onPause() {
        Log.d("libbtr2", "Activity (" + this + ") Paused ...\n");

        // Setting this lets onWindowFocusChanged resume the game later if focus was lost while
        // paused.
        mPaused = true;

        BBBMediator.onPause();

        HydraStore.getInstance().onPause();

        // Pause the main view
        mView.requestPause(true);
        // The pause request is queued to the renderer before the view's own onPause runs. It
        // therefore sits ahead of the renderer's onPause in the GL event queue.
        super.onPause();
        mView.onPause();

        // Cancels any message still showing so it does not linger after the activity leaves the
        // screen.
        if(toasty != null) {
            toasty.cancel();
        }
    }

    // Called when the user is actively interacting with this activity
    // from a paused state (or afresh)
    @Override
    protected void onResume() {
        // mStarted only tells the first resume apart from later ones in the log.
        if (!mStarted) {
            mStarted = true;
            Log.d("libbtr2", "Activity's (" + this + ") Initial Resume ...\n");
        } else {
            Log.d("libbtr2", "Activity (" + this + ") Resumed ...\n");
        }

        // If the window has no focus, resume is left to onWindowFocusChanged. For example, onPause
        // sets mPaused, onResume runs while mLostFocus is true and skips this call, and focus
        // returning later triggers resumeGame.
        if (!mLostFocus) {
            resumeGame();
        }

        BBBMediator.onResume();

        HydraStore.getInstance().onResume();

        super.onResume();

    }

    /**
     * Clearing mPaused stops onWindowFocusChanged from resuming a second time.
     */
    private void resumeGame() {
        mPaused = false;
        mView.onResume();
    }

    // Called when the configuration of the device has changed (e.g. keyboard opens/closes)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Create the context menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The two items get order values 0 and 1, so Resume is listed first.
        menu.add(0, MENU_ID_RESUME, 0, getString(R.string.resume_text));
        menu.add(0, MENU_ID_EXIT , 1, getString(R.string.exit_text));

        return true;
    }

    // If prepared to display a menu, wait
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The game pauses whenever the menu is about to open. MENU_ID_RESUME in
        // onOptionsItemSelected sends the matching resume.
        super.onPrepareOptionsMenu(menu);

        // Pause the main view
        mView.requestPause(true);

        return true;
    }

    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    // Called when a menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Exit stops the renderer before finish so the GL thread winds down with the activity.
        switch (item.getItemId()) {
            case MENU_ID_RESUME:
                // Undoes the pause that onPrepareOptionsMenu requested.
                mView.requestResume(true);
                break;
            case MENU_ID_EXIT:
                mView.getGameView().getRenderer().requestStop();
                finish();
                break;
        }

        // false is returned for every item, including handled ones.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The mediator sees the back press first, and the exit prompt appears only if the mediator
        // did not consume it.
        if (!BBBMediator.onBackPressed()) {
            showDialog(DIALOG_EXIT_PROMPT_ID);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // The back key is consumed here and opens the exit prompt. Every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_EXIT_PROMPT_ID);
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Stays null for an id none of the cases match.
        Dialog dialog = null;

        // Pause the main view
        mView.requestPause(true);

        switch (id) {
            case DIALOG_EXIT_PROMPT_ID:
                dialog = createExitDialog();
                break;
            case DIALOG_HAX_PROMPT_ID:
                dialog = createHaxDialog();
                break;
            case DIALOG_FEEDBACK_ID:
                dialog = createFeedbackDialog();
                break;
            case DIALOG_PRODUCTS_ID:
                dialog = createProductsDialog();
                break;
            case DIALOG_GET_ALML_APP:
                dialog = createAlmlAppDialog();
                break;
        }

        return dialog;

    }

    /**
     * Not cancelable, so only the buttons close it. Yes stops the renderer and finishes; No only
     * dismisses the dialog.
     */
    protected Dialog createExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_prompt_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.exit_prompt_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mView.getGameView().getRenderer().requestStop();
                                BTRActivity.this.finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.exit_prompt_no),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        return builder.create();

    }

    /**
     * Offers a single button, which stops the renderer and finishes, so the prompt can only end
     * the activity.
     */
    protected Dialog createHaxDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.hax_prompt_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.exit_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mView.getGameView().getRenderer().requestStop();
                                BTRActivity.this.finish();
                            }
                        });

        return builder.create();

    }

    /**
     * Warns that the user is leaving the app. Agree opens the inquiry page in a browser; Back
     * dismisses.
     */
    protected Dialog createFeedbackDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alml_leaving_app))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.alml_agree),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openBrowser("https://www.publisher.example/faq/cgi-bin/Inquiry002_J.cgi?type=BurnTheRope&ver=1.0.5");
                            }
                        })
                        .setNegativeButton(getString(R.string.alml_back),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        return builder.create();
    }


    /**
     * Same leaving-app prompt as the feedback dialog, but Agree opens the titles page.
     */
    protected Dialog createProductsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alml_leaving_app))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.alml_agree),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openBrowser("http://www.publisher.example/uni/au/titles/");
                            }
                        })
                        .setNegativeButton(getString(R.string.alml_back),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        return builder.create();

    }

    /**
     * Both buttons end the activity. Yes first opens the update page in a browser.
     */
    protected Dialog createAlmlAppDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alml_not_installed))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.exit_prompt_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openBrowser("http://market.kddi.com/update_info/");
                                mView.getGameView().getRenderer().requestStop();
                                BTRActivity.this.finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.exit_prompt_no),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mView.getGameView().getRenderer().requestStop();
                                BTRActivity.this.finish();
                            }
                        });

        return builder.create();

    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // onCreateDialog runs only the first time an id is shown, while this runs on every show,
        // so each dialog display pauses the game.
        mView.requestPause(true);

        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        // Resumes only when focus comes back after a loss while the activity was paused. For
        // example, focus lost (mLostFocus true), then onPause (mPaused true), then focus regained
        // resumes here.
        if (hasFocus && mLostFocus && mPaused) {
            resumeGame();
        }
        // Updated after the check so the check sees the previous focus state.
        mLostFocus = !hasFocus;
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if(requestCode == 10001) { // purchase flow request code handled by HydraStore
            HydraStore.getInstance().handleActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The default search handling runs first, then the game is paused.
        boolean result = super.onSearchRequested();
        mView.requestPause(true);
        return result;
    }

    /**
     * Returns the BTRLayout game container, not the inflated mMainLayout.
     */
    public BTRLayout getMainLayout() {
        return mView;
    }

    private void setupAdWhirl() {
        // The height is 52 density-independent pixels, converted to pixels below. At density 1.5,
        // round(52 * 1.5) gives 78.
        int diHeight = 52;

        // Determine scaling from device DPI to background image PPI.
        float density = getResources().getDisplayMetrics().density;

        //Centre the params
        RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,   // width
                Math.round(diHeight * density)              // height
        );
        adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adWhirlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mMainLayout.invalidate();
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which gives false here.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager connectionManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectionManager.getActiveNetworkInfo();

        return (info != null) && info.isAvailable() && info.isConnected();
    }

    public void logEventGameLaunch() {
        // Double-brace initialisation builds an anonymous HashMap subclass holding the single
        // buildID entry.
        FlurryAgent.logEvent("Launch Game", new HashMap<String, String>() {{
            put("buildID", BTRConsts.FLURRY_BUILD_ID);
        }});
    }

    /**
     * Stores the flag in the app-wide default preferences under appington.adShow. commit writes
     * synchronously.
     */
    private void setAppingtonAds(boolean b) {
        BTRLib.getInstance();

        Log.d("libbtr2", "appington.showAds = " + b);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("appington.adShow", b);
        editor.commit();
    }

    /**
     * Reads the activity's own private preferences, not the default preferences used by
     * setAppingtonAds. A missing key gives false, and a non-boolean value throws
     * ClassCastException, which is logged and also gives false.
     */
    public boolean isUnlocked() {
        boolean unlocked = false;
        try {
            unlocked = getPreferences(MODE_PRIVATE).getBoolean("unlocked", false);
        } catch (ClassCastException e) {
            Log.e("libbtr2", "Unable to determine locked status");
        }
        return unlocked;
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for it.
     */
    private void openBrowser(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * The first call creates the Toast with the application context. Later calls cancel, retext
     * and reshow that same Toast, so a new message replaces the old one instead of queueing behind
     * it.
     */
    public void postMessage(final String text) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(toasty == null) {
                    toasty = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                    toasty.show();
                } else {
                    toasty.cancel();
                    toasty.setText(text);
                    toasty.show();
                }
            }});
    }

    /**
     * Posts showDialog to the UI thread so callers on other threads can open the feedback prompt.
     */
    public void showSourcenextFeedback() {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                showDialog(DIALOG_FEEDBACK_ID);
            }});
    }

    /**
     * Same as the method above, but opens the products prompt.
     */
    public void showSourcenextProducts() {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                showDialog(DIALOG_PRODUCTS_ID);
            }});
    }

}
