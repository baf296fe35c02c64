/*
 * Checks that the manifest's launcher intent targets BTRActivity running under BTRApplication, and
 * that the game view sits in BTRLayout inside layout_main; it then prints that tree. print walks
 * the tree depth first, two spaces deeper per level, and shows each view's class, size and, if it
 * has an id, its resource entry name.
 */
package com.dalrilor.btr2free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, through the manifest's launcher intent, and prints what the
 * screen shows (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentStartsTheGameScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BTRLib.APP_NAME);
        assertEquals(BTRActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(BTRActivity.class, launch).setup().get();
        assertTrue(activity.getApplication() instanceof BTRApplication);

        RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.layout_main);
        BTRLayout game = ((BTRActivity) activity).getMainLayout();
        // Both checks compare identity: layout_main must be the direct parent of BTRLayout, and
        // BTRLayout the direct parent of the game view.
        assertSame(main, game.getParent());
        assertSame(game, game.getGameView().getParent());

        System.out.println("Started " + activity.getClass().getSimpleName() + " from " + launch);
        print(activity.getWindow().getDecorView().findViewById(R.id.layout_main), "");
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getId() == View.NO_ID ? "" : " id " + view.getResources().getResourceEntryName(view.getId())));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
