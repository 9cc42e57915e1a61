/*
 * Launches the activity under Robolectric and reaches the Toolkit plugin through the activity's
 * private appView field. It then runs each listed action in turn, printing its status and message.
 * After each call it drains the main looper, so work the plugin posts there sends its result
 * before the next action starts.
 */
package com.lanroren.ipa.common.infiniti;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app and calls the Toolkit plugin's actions (-Dactions=a,b), as a page's cordova.exec
 * would: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        CordovaPlugin plugin = appView.getPluginManager().getPlugin("Toolkit");
        String actions = System.getProperty("actions", "getApplicationIdentifier,getApplicationData,fixFontSize");
        // An empty property value splits to a single empty action name.
        for (final String action : actions.split(",")) {
            plugin.execute(action, "[]", new CallbackContext(action, appView) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    // getStatus returns an ordinal, so indexing values() with it prints the enum
                    // name.
                    System.out.println(action + " " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());
                }
            });
            // Runs tasks posted to the main thread, such as fixFontSize's reset, whose results
            // would otherwise never print.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
