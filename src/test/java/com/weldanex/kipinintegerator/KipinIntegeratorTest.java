/*
 * Robolectric tests of KipinIntegerator: build() must throw IllegalStateException when either the
 * client key or the context is missing, and an instance built with an unrecognised key must still
 * build but, on launchKipinFromSIP, show the client_not_valid toast and start no activity.
 */
package com.weldanex.kipinintegerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KipinIntegeratorTest {

    /**
     * Robolectric's application serves as the builder context and is also queried for the expected
     * string and for any started activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void invalidClientKeyRefusesLaunch() {
        KipinIntegerator kipin = new KipinIntegerator.Builder().context(app).clientKey("not-a-key").debugMode(true).build();
        assertSame(kipin, kipin.getInstance());
        kipin.launchKipinFromSIP("12345");
        assertEquals(app.getString(R.string.client_not_valid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void buildNeedsClientKeyAndContext() {
        assertThrows(IllegalStateException.class, () -> new KipinIntegerator.Builder().context(app).build());
        assertThrows(IllegalStateException.class, () -> new KipinIntegerator.Builder().clientKey("key").build());
    }
}
