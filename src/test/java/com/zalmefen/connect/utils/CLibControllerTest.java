/*
 * Checks that CLibController returns the values set as c_game system properties: the base URL as
 * set, the CP value split on its comma, and an empty string for a property that is cleared.
 */
package com.zalmefen.connect.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native library's values reach the app through CLibController (here from the c_game settings). */
@RunWith(RobolectricTestRunner.class)
public class CLibControllerTest {
    @Test
    public void nativeValuesComeFromTheLibrary() {
        System.setProperty("c_game.getBaseUrlOnline", "http://127.0.0.1:1/");
        System.setProperty("c_game.getCP", "aa11,bb22");
        // Cleared so the missing-value case is tested, whatever an earlier test set.
        System.clearProperty("c_game.getRelicKey");
        CLibController lib = CLibController.getInstance();
        assertEquals("http://127.0.0.1:1/", lib.getBaseUrlOnline("production"));
        assertArrayEquals(new String[] {"aa11", "bb22"}, lib.getCP());
        assertEquals("", lib.getRelicKey("production"));
    }
}
