/*
 * Inflates each layout that exists in the app's own res/layout folder under AppTheme and turns any
 * inflation failure into an assertion that names the layout. It walks the public fields of the
 * generated R.layout class and keeps those with a matching XML file, counting them; the last check
 * compares that count with the folder's entry count, so a file in the folder without a matching
 * field fails the test. Paths are relative to the working directory, so the test has to run from
 * the module folder. activity_viewer cannot be inflated on its own and goes through a fragment
 * host instead.
 */
package com.melrilix.glovius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/** Every layout of the app inflates under the app theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The theme wrapper supplies the theme attributes that AppCompat and Material widgets look
        // up while they inflate.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // A parent with attachToRoot false lets each root's layout params be resolved without
        // adding the view anywhere.
        FrameLayout parent = new FrameLayout(inflater.getContext());
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // R.layout also holds the libraries' layouts: keep the app's own.
            if (!new File("src/main/res/layout", field.getName() + ".xml").exists())
                continue;
            count++;
            if (field.getName().equals("activity_viewer")) {
                assertViewerLayoutInflates();
                continue;
            }
            try {
                // getInt(null) reads the static field's resource id.
                inflater.inflate(field.getInt(null), parent, false);
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + field.getName(), e);
            }
        }
        assertEquals(new File("src/main/res/layout").list().length, count);
    }

    /**
     * activity_viewer declares the viewer fragment statically, so it needs a fragment host. The
     * fragment itself needs the whole viewer behind it; here a plain fragment stands in for it.
     */
    private void assertViewerLayoutInflates() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        // The factory is set before create() so that the fragment declared in the layout is built
        // through it; it checks the declared class name and returns a plain Fragment that inflates
        // R.layout.main instead.
        activity.getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                assertEquals("com.melrilix.fragments.ViewerFragment", className);
                return new Fragment(R.layout.main);
            }
        });
        controller.create();
        // Inflating here creates the declared fragment, which the last check finds under
        // R.id.viewer.
        activity.setContentView(R.layout.activity_viewer);
        assertNotNull(activity.findViewById(R.id.app_bar));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.viewer));
    }
}
