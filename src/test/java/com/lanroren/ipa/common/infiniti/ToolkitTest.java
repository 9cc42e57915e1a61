/*
 * Unit tests for the Toolkit plugin. Each test starts a fresh activity, takes the plugin from the
 * private appView field and calls execute with an empty argument array. Capture writes whatever
 * result the plugin sends into the shared received field, which the tests read after the call.
 * Because received stays null until a result arrives, the fixFontSize test can show that the
 * result is deferred until the main looper runs.
 */
package com.lanroren.ipa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {
    private static final String PACKAGE = "com.lanroren.ipa.common.infiniti";

    private MainActivity activity;
    private CordovaWebView appView;
    private CordovaPlugin plugin;
    private PluginResult received;

    private class Capture extends CallbackContext {
        Capture() {
            // The callback id is fixed because sendPluginResult is overridden, so results are
            // captured here instead of going back through the web view.
            super("1", appView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            received = result;
        }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        appView = ReflectionHelpers.getField(activity, "appView");
        plugin = appView.getPluginManager().getPlugin("Toolkit");
    }

    private boolean execute(String action) throws Exception {
        return plugin.execute(action, "[]", new Capture());
    }

    @Test
    public void getApplicationIdentifierSendsThePackage() throws Exception {
        execute("getApplicationIdentifier");
        assertEquals(PluginResult.Status.OK.ordinal(), received.getStatus());
        assertEquals(PACKAGE, received.getStrMessage());
    }

    @Test
    public void getApplicationDataSendsLocaleLabelAndVersions() throws Exception {
        execute("getApplicationData");
        assertEquals(PluginResult.Status.OK.ordinal(), received.getStatus());
        JSONObject data = new JSONObject(received.getMessage());
        assertEquals(Locale.getDefault().toString(), data.getString("language"));
        assertEquals(Locale.getDefault().getCountry(), data.getString("countryCode"));
        assertEquals("Infiniti", data.getString("name"));
        assertEquals(PACKAGE, data.getString("identifier"));
        assertEquals(1, data.getInt("build"));
        assertEquals("1.0", data.getString("version"));

        // With labelRes cleared, the name is expected to come from nonLocalizedLabel, so the
        // second call checks that the name follows the application info rather than a fixed
        // string.
        activity.getApplicationInfo().labelRes = 0;
        activity.getApplicationInfo().nonLocalizedLabel = "Literal";
        execute("getApplicationData");
        assertEquals("Literal", new JSONObject(received.getMessage()).getString("name"));
    }

    @Test
    public void fixFontSizeResetsTheZoomOnTheMainThreadThenSendsOk() throws Exception {
        WebView webView = (WebView) appView.getEngine().getView();
        webView.getSettings().setTextZoom(150);
        execute("fixFontSize");
        // A null result shows that fixFontSize returns before sending anything: the zoom reset and
        // the OK result only happen once the main looper idles.
        assertNull(received);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, webView.getSettings().getTextZoom());
        assertEquals(PluginResult.Status.OK.ordinal(), received.getStatus());
    }

    @Test
    public void unknownActionSendsErrorAndReturnsFalse() throws Exception {
        // An unknown action both returns false and sends an error result, so a caller on either
        // path sees the failure.
        assertFalse(execute("nope"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), received.getStatus());
        assertEquals("UNKNOWN ERROR", received.getStrMessage());
    }

    @Test
    public void appDeclaresThePermissionOfManifest() throws Exception {
        // Manifest is not imported, so it resolves to the Manifest class in this package; the test
        // checks that the C2D_MESSAGE permission is declared by this package.
        assertEquals(PACKAGE, activity.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).packageName);
    }
}
