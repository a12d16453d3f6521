/*
 * Checks the file list helpers on small inputs: FileSaver writes, overwrites and copies bytes in a
 * temporary folder, CollectionUtils drops duplicate local entries and merges local with cloud
 * lists, PathUtils takes the name and key from a path, and ListUtils rejects a second tap inside
 * one second.
 */
package com.melrilix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.GloviusFileItem.GloviusFileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileListUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void saveReplacesAndCopyDuplicates() throws Exception {
        String path = new File(tmp.getRoot(), "model.glovius").getAbsolutePath();
        assertFalse(FileSaver.isFileExists(path));
        new FileSaver().save(path, new byte[]{1, 2, 3, 4});
        // Saving a stream to the same path replaces the earlier four bytes, so the copy holds only
        // 9 and 8.
        new FileSaver().save(path, new ByteArrayInputStream(new byte[]{9, 8}));
        File copy = new File(tmp.getRoot(), "copy.glovius");
        assertTrue(FileSaver.copy(new File(path), copy));
        assertArrayEquals(new byte[]{9, 8}, Files.readAllBytes(copy.toPath()));
    }

    /** A downloaded cloud file is listed once; a local-only file is added; an original gives way to its converted copy. */
    @Test
    public void downloadedCloudFileListedOnce() {
        GloviusFileItem cloud = item("id1Pump.step", "Pump.step", GloviusFileType.Local);
        GloviusFileItem other = item("id2Gear.step", "Gear.step", GloviusFileType.Cloud);
        ArrayList<GloviusFileItem> local = new ArrayList<>();
        local.add(item("Valve.step.step", "Valve.step", GloviusFileType.Upload));
        local.add(item("Valve.step", "Valve.step", GloviusFileType.Local));
        local.add(item("id1Pump.step", "Pump.step", GloviusFileType.Local));
        // The two Valve.step entries share a display name and collapse to one, the Local one; the
        // Pump entry stays, leaving 2.
        local = CollectionUtils.removeDuplicatesNameFile(local);
        assertEquals(2, local.size());
        assertEquals(GloviusFileType.Local, local.get(0).getType());

        ArrayList<GloviusFileItem> cloudList = new ArrayList<>();
        cloudList.add(cloud);
        cloudList.add(other);
        // Pump has the same stored name in both lists and is counted once: 2 local entries plus
        // Gear make 3, with Valve.step last.
        List<GloviusFileItem> merged = CollectionUtils.mergeLists(local, cloudList);
        assertEquals(3, merged.size());
        assertTrue(merged.contains(cloud));
        assertEquals("Valve.step", merged.get(2).getFileName());
    }

    @Test
    public void lastComponentAndKeyComeFromTheNameInAPath() {
        assertEquals("Engine.STEP", PathUtils.getLastComponent("models/Engine.STEP"));
        // The key is "E" for "engine.jt", in upper case although the name is lower case.
        assertEquals("E", PathUtils.key("models/engine.jt"));
    }

    @Test
    public void repeatTapIgnoredUntilASecondPasses() {
        // Robolectric starts each test's clock at the same time, so a tap kept from an earlier
        // test may lie ahead of it: move well past any of them.
        SystemClock.sleep(600_000);
        // The first tap after the long gap is not fast; at 999 ms it is; at exactly 1000 ms it is
        // not, so the limit is below one second.
        assertFalse(ListUtils.isFastClick());
        SystemClock.sleep(999);
        assertTrue(ListUtils.isFastClick());
        SystemClock.sleep(1);
        assertFalse(ListUtils.isFastClick());
    }

    private static GloviusFileItem item(String stored, String name, GloviusFileType type) {
        GloviusFileItem item = new GloviusFileItem();
        item.setFileNameToStore(stored);
        item.setFileName(name);
        item.setType(type);
        return item;
    }
}
