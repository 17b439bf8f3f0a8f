package com.hp.ov.nmtopology;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

// A French session; this class runs in a JVM of its own, since the bundle is looked up once.
public class MsgHandlerTest {

    @BeforeClass
    public static void frenchSession() {
        // Session.getLocale reads this default.
        Locale.setDefault(Locale.FRENCH);
    }

    @Test
    public void translatesFromTheSessionLanguageBundle() {
        assertEquals("Bonjour", MsgHandler.getString(1, "Hello"));
        // Key 2 must fall back to the given text in French.
        assertEquals("Goodbye", MsgHandler.getString(2, "Goodbye"));
    }
}
