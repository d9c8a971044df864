/*
 * Points GameActivity.baseDir at a fresh temporary folder before each test and sets it back to
 * null after. Each test builds its own ResourceDatabaseRMS. The last test also queues two jobs on
 * GameMain.resourceAsynLoader, a load of a one-byte file and a database save, and then waits for
 * the save to land.
 */
package com.tordetix.core.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.GameActivity;
import com.tordetix.core.entry.GameMain;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The store's size cap, the client files held until saveAllFiles, and the loader going on after
 * a failing action.
 */
public class ResourceStoreTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] FOUR = {1, 2, 3, 4};

    @Before
    public void setUp()
    {
        GameActivity.baseDir = tmp.getRoot();
    }

    @After
    public void tearDown()
    {
        GameActivity.baseDir = null;
    }

    @Test
    public void oldestFilesGoOverTheSizeCap()
    {
        ResourceDatabaseRMS db = new ResourceDatabaseRMS((byte) 16, 10, "db_", false);
        db.saveFile("a.ctn", FOUR, 1);
        db.saveFile("b.ctn", FOUR, 1);
        db.saveFile("a.ctn", FOUR, 2);
        // The files are 4 bytes each and the cap is 10, so adding c/d.ctn would make 12 bytes and
        // one file must go; b.ctn is the one dropped, because re-saving a.ctn at version 2 made it
        // newer.
        db.saveFile("c/d.ctn", FOUR, 1);
        assertEquals(Arrays.asList("a.ctn", "c/d.ctn"), db.getFileNameList());
        assertNull(db.loadFile("b.ctn"));
        assertArrayEquals(FOUR, db.loadFile("c/d.ctn"));
        assertEquals(2, db.getFileVersion("a.ctn"));
    }

    @Test
    public void clientFilesAreWrittenBySaveAllFilesAndDroppedByClearFileData()
    {
        ResourceDatabaseRMS db = new ResourceDatabaseRMS((byte) 1, Integer.MAX_VALUE, "clt_", true);
        db.saveFile2("kept.ak", FOUR, 3);
        db.saveAllFiles();
        db.saveFile2("dropped.ak", FOUR, 4);
        // dropped.ak was saved after saveAllFiles, so clearFileData discards it and leaves the
        // store dirty for saveInformation to record.
        db.clearFileData();
        assertTrue(db.isDirty());
        db.saveInformation(false);

        // A new instance with the same size, cap, prefix and flag sees only what was persisted.
        ResourceDatabaseRMS again = new ResourceDatabaseRMS((byte) 1, Integer.MAX_VALUE, "clt_", true);
        again.loadInformation();
        assertEquals(Arrays.asList("kept.ak"), again.getFileNameList());
        assertArrayEquals(FOUR, again.loadFile("kept.ak"));
        assertEquals(3, again.getFileVersion("kept.ak"));
    }

    @Test
    public void aFailingActionDoesNotStopTheLoader()
        throws InterruptedException
    {
        ResourceDatabaseRMS db = new ResourceDatabaseRMS((byte) 16, 3145728, "db_", false);
        // A one-byte body under type 101 is the failing action that the loader must get past.
        GameMain.resourceAsynLoader.addLoad((byte) 101, "broken.ak", new byte[] {1});
        GameMain.resourceAsynLoader.addDatabaseAction((byte) 110, db, "next.ctn", FOUR, 5);
        // The queued actions complete later, so the test polls every 10 ms for up to 20 s; if the
        // save never lands, the final load fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (db.getFileVersion("next.ctn") != 5 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertArrayEquals(FOUR, db.loadFile("next.ctn"));
    }

}
