/*
 * Checks that the Application Robolectric creates from the manifest is an AppData and is the very
 * object AppData.getInstance returns. Code that reaches the app through getInstance therefore sees
 * the instance Robolectric manages.
 */
package com.lenovo.themecenter;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Test
    public void manifestApplicationIsTheAppDataInstance() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppData);
        assertSame(app, AppData.getInstance());
    }
}
