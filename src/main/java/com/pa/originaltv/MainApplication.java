/*
 * Sets up process-wide state once when the app starts, before any activity: a cookie store
 * installed as the JVM default, the user agent string, and an RxJava fallback error handler. Other
 * classes read these static fields later.
 */
package com.pa.originaltv;

import android.app.Application;

import com.google.android.exoplayer2.util.Util;
import com.pa.originaltv.model.io.models.ActivateResponse;

import app.ui.ErrorLogger;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.JavaNetCookieJar;

import java.net.CookieHandler;
import java.net.CookieManager;

public class MainApplication extends Application {
    /**
     * Made at start and set as the default, so every client wrapping it shares its cookies.
     */
    public static CookieManager cookieHandler;
    /**
     * Null unless something sets it; the playback fragment then uses it instead of cookieHandler.
     */
    public static JavaNetCookieJar cookieJar;
    /**
     * Null unless a caller sets it; its user agents are picked by channel number.
     */
    public static ActivateResponse activateResponse;
    public static String defaultUserAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        cookieHandler = new CookieManager();
        // Installing the store as the default lets java.net code, and cookie jars built on it,
        // share the same cookies.
        CookieHandler.setDefault(cookieHandler);
        defaultUserAgent = Util.getUserAgent(this, getString(R.string.app_name));
        // Without a handler, RxJava rethrows errors it cannot deliver and the app crashes; here
        // they go to ErrorLogger instead.
        RxJavaPlugins.setErrorHandler(ErrorLogger.INSTANCE);
    }
}
