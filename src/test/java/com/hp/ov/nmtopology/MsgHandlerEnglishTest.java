package com.hp.ov.nmtopology;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

// An English session; this class runs in a JVM of its own, since the bundle is looked up once.
public class MsgHandlerEnglishTest {

    @BeforeClass
    public static void englishSession() {
        // Must run before any MsgHandler call; Session reads this default as the locale.
        Locale.setDefault(Locale.UK);
    }

    @Test
    public void englishUsesTheDefaultText() {
        assertEquals("Hello", MsgHandler.getString(1, "Hello"));
    }
}
