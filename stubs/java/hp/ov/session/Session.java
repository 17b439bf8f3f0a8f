/*
 * Stand-in for the host system's session class, which no registry serves. It holds only what
 * this library calls: the session's locale, here the JVM's default locale.
 */
package hp.ov.session;

import java.util.Locale;

public class Session {

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
