/*
 * Looks up localized message text by numeric ID and falls back to the caller's default text. The
 * first getString call picks the session locale, or the JVM default if that is unavailable, loads
 * the bundle once and keeps it in static fields. English, or a bundle that fails to load, leaves
 * no bundle, so every later call returns the default.
 */
package com.hp.ov.nmtopology;

import hp.ov.session.Session;

import java.util.Locale;
import java.util.ResourceBundle;

public final class MsgHandler {

    public static String getString(int msgId, String deft) {
        if (!initialized) {
            rb = getResourceBundle(getOvSessionLocale());
            initialized = true;
        }

        if (rb == null) {
            return deft;
        }

        try {
            // Keys are the decimal form of the ID, so 42 becomes "42". A missing key throws, and
            // the default is returned.
            return rb.getString(msgId + "");

        } catch (Exception e) {
            return deft;
        }
    }

    public static ResourceBundle getResourceBundle(Locale l) {
        if (l == null) {
            l = Locale.getDefault();
        }

        // Any English locale, such as en_US, gives no bundle.
        if (l.getLanguage().equals("en")) {
            return null;
        }

        try {
            return ResourceBundle.getBundle("com.hp.ov.nmtopology.java_nmos_topoRes", l);

        } catch (Exception e) {
        }

        return null;
    }

    private static Locale getOvSessionLocale() {
        try {
            return Session.getLocale();

        } catch (Exception e) {
        }

        return null;
    }

    private static ResourceBundle rb = null;
    private static boolean initialized = false;
}
