package com.melrilix.glovius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.parser.Parser;
import com.melrilix.utils.FileListClient;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.Preferences;
import com.melrilix.utils.ViewerClient;
import com.melrilix.utils.ViewerClientHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * J1: the sample loader installs every bundled model, its analyze data and its preview, and each
 * installed model parses.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleModelsTest {

    /** Display name and node count of each sample. */
    private static final Object[][] SAMPLES = {
            {"4-Axis Part.sldprt", 3}, {"Balasso.sldasm", 6}, {"conrod.jt", 4}, {"Brake Assembly.stp", 5},
            {"_Aquo Bottle.CATProduct", 3}, {"HoleDemo.CATPart", 2}, {"step1.step", 3}, {"FreerideMTB.STEP", 4},
            {"GM350V8 TURBO.x_t", 4}, {"rear wheel_modular.STEP", 4}, {"Engine.STEP", 6}, {"TableLamp.SLDPRT", 4}};

    @Test
    public void loaderInstallsEverySampleAndEachParses() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<String> calls = new ArrayList<>();
        FileListClientHolder.setClient(client(FileListClient.class, activity, calls));
        ViewerClientHolder.setClient(client(ViewerClient.class, activity, calls));

        SampleFileLoaderTask task = new SampleFileLoaderTask();
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("updateSampleFilesList"));

        // The app's folder is fixed when LocalFolder is first loaded in this test run.
        File external = new File(new LocalFolder().getAppDataFolder());
        Container holeDemo = null;
        for (Object[] sample : SAMPLES) {
            String name = (String) sample[0];
            String stem = name.substring(0, name.lastIndexOf('.'));
            File unzipped = new File(activity.getFilesDir(), name + ".glovius");
            assertTrue(name, new File(external, name + ".glovius").isFile());
            assertTrue(name, new File(unzipped, "nodemap").isFile());
            assertTrue(name, new File(unzipped, stem + ".json").isFile());
            assertTrue(name, new File(external, ".nomedia/" + name + ".png").isFile());
            assertEquals("true", new Preferences().get(name));

            LocalFolder.setCurrentUnzipFilePath(name + ".glovius");
            Container container = new Container();
            assertTrue(name, new Parser().parse(name + ".glovius", name, container, new LoadLocalFileTask()));
            assertEquals(name, sample[1], container.nodeHierarchy.size());
            assertEquals(name, sample[1], container.analyzeData.getFeature().getAnalyse().size());
            if (name.startsWith("HoleDemo"))
                holeDemo = container;
        }

        // The hole demo carries the hole table that the analyze screen lists and draws.
        ArrayList<AnalyzeData.HoleQuantity> holes = holeDemo.analyzeData.getFeature().getAnalyse().get(0).getHOLETABLE().getHoleQuantity();
        assertEquals("4", holes.get(0).getQuantity());
        assertEquals("10.00, 10.00, 10.00", holes.get(0).getHoles().get(0).get("Position"));
    }

    /** A client whose activity is the given one; every call is recorded by name. */
    private static <T> T client(Class<T> type, AppCompatActivity activity, ArrayList<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return method.getName().equals("getActivity") ? activity : null;
        }));
    }
}
