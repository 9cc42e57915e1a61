/*
 * Cordova plugin that answers three named actions through execute: the app's package name, a JSON
 * object of locale, label and version data, and a reset of the web view's text size. The text-size
 * action reaches the activity's web view through a private field looked up by reflection once,
 * when the class loads. It then changes the settings on the main thread and posts success back to
 * the looper of the thread that called execute.
 */
package com.zalvarel.cordova.toolkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Toolkit extends CordovaPlugin {
    /**
     * Accessible handle to CordovaActivity's private appView field, set up once for all instances;
     * it stays null if the field is not found.
     */
    private static Field appViewField;

    static {
        try {
            Field wvField = CordovaActivity.class.getDeclaredField("appView");
            wvField.setAccessible(true);
            appViewField = wvField;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean retval = true;
        if (action.equals("getApplicationIdentifier")) {
            Context context = this.cordova.getActivity().getApplicationContext();
            String packageName = context.getPackageName();

            PluginResult result = new PluginResult(PluginResult.Status.OK, packageName);
            callbackContext.sendPluginResult(result);
        } else if (action.equals("getApplicationData")) {
            Context context = this.cordova.getActivity().getApplicationContext();
            // The language holds the whole locale string, such as "en_US", while the country code
            // holds only the region part, "US".
            String language = Locale.getDefault().toString();
            String countryCode = Locale.getDefault().getCountry();
            int appNameId = context.getApplicationInfo().labelRes;
            // A labelRes of 0 means the label has no string resource, so it is loaded through the
            // package manager; otherwise the resource is resolved in the current locale.
            String appName = appNameId == 0 ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : context.getString(appNameId);
            String identifier = context.getPackageName();

            PackageManager manager = context.getPackageManager();
            String version = "";
            int build = 0;
            // If the package lookup throws, the version stays empty and the build stays 0, so the
            // JSON result is still sent.
            try {
                PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
                build = pInfo.versionCode;
            } catch (Exception e) {}



            JSONObject jsonData = new JSONObject();
            jsonData.put("language", language);
            jsonData.put("countryCode", countryCode);
            jsonData.put("name", appName);
            jsonData.put("identifier", identifier);
            jsonData.put("build", build);
            jsonData.put("version", version);

            PluginResult result = new PluginResult(PluginResult.Status.OK, jsonData);
            callbackContext.sendPluginResult(result);
        } else if (action.equals("fixFontSize")) {
            try {
                final CordovaWebView webView = (CordovaWebView) appViewField.get(this.cordova.getActivity());
                Handler mainHandler = new Handler(this.cordova.getActivity().getMainLooper());
                // Captured here because the Runnable below runs on the main thread, where myLooper
                // would return the main looper instead.
                final Looper myLooper = Looper.myLooper();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WebView realWebView = (WebView) webView.getEngine().getView();
                        WebSettings webSettings = realWebView.getSettings();
                        // setTextZoom(100) pins text at 100% whatever font scale the system uses.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            // ICS introduces setTextZoom.  Use it when available.
                            webSettings.setTextZoom(100);
                        } else {
                            // pre ICS we have to do this
                            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                        }

                        // Success is posted only after the settings change, so the caller hears
                        // back once the zoom is applied.
                        Handler childHandler = new Handler(myLooper);
                        childHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callbackContext.success();
                            }
                        });
                    }
                });
            } catch (Throwable e) {
                callbackContext.error(e.getMessage());
            }
        } else {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "UNKNOWN ERROR");
            retval = false;
            callbackContext.sendPluginResult(result);
        }

        return retval;
    }

}
