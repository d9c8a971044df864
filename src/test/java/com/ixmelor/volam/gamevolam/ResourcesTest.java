/*
 * Under Robolectric, inflates the splash layout with the test application's LayoutInflater and
 * checks that the app_name string matches the label the package manager reports.
 */
package com.ixmelor.volam.gamevolam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources that aapt builds keep the ids of R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void splashInflatesAndAppNameReads() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(LayoutInflater.from(app).inflate(R.layout.splash, null));
        // The label is read through the package manager from the application info, so this
        // equality ties the app's label to the text of R.string.app_name.
        assertEquals(app.getString(R.string.app_name), app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString());
    }
}
