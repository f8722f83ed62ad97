/*
 * Tests for the NSEC3 archive. They add, read, create and remove entries in memory, then save the
 * archive to bytes and load it into a new NSEC3 with the same or a wrong password. The sample
 * helper builds the same small layout for each test. The roundTrip helper sends an archive through
 * save and load, so the asserts see only what was saved. The tests also cover NSECMemoryStream
 * reads near its end, debug output during load, and dispose.
 */
package com.gallazo.nsec3;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NSEC3Test {

    /**
     * A new instance is built with the given password, so a mismatch shows up here; saveAndLoad
     * expects InvalidPasswordException from this helper.
     */
    private static NSEC3 roundTrip(NSEC3 nsec, String password) throws Exception {
        NSEC3 loaded = new NSEC3(password);
        loaded.load(new NSECMemoryStream(nsec.save()));
        return loaded;
    }

    /**
     * The layout is "a.txt" at the root (empty directory string) and a two-level directory made in
     * one call. "b.bin" holds bytes 1, 2, 3.
     */
    private static NSEC3 sample() throws Exception {
        NSEC3 nsec = new NSEC3("secret");
        nsec.add("a.txt", "", "root text");
        nsec.createDirectory("docs/2026");
        nsec.add("b.bin", "docs/2026", new byte[] {1, 2, 3});
        return nsec;
    }

    @Test
    void addAndReadItems() throws Exception {
        NSEC3 nsec = sample();
        // The directory is given as "docs/" but the file is read back as "docs/c.txt", so the
        // trailing slash is expected to be accepted.
        nsec.add("c.txt", "docs/", "in docs");

        assertEquals("root text", nsec.getString("a.txt"));
        assertEquals("in docs", nsec.getString("docs/c.txt"));
        assertArrayEquals(new byte[] {1, 2, 3}, nsec.get("docs/2026/b.bin"));
        assertArrayEquals(new byte[] {1, 2, 3}, nsec.tryGet("docs/2026/b.bin"));
        assertNull(nsec.tryGet("missing"));
        assertThrows(DataNotFoundException.class, () -> nsec.get("missing"));

        // A name containing "/" or ":" is rejected. A missing parent directory, or a name already
        // used by a directory, also throws, both at the root and under docs.
        assertThrows(InvalidNameException.class, () -> nsec.add("x/y", "", "x"));
        assertThrows(InvalidNameException.class, () -> nsec.add("x:y", "", "x"));
        assertThrows(DataNotFoundException.class, () -> nsec.add("x", "nodir", "x"));
        assertThrows(DataExistsException.class, () -> nsec.add("docs", "", "x"));
        assertThrows(DataExistsException.class, () -> nsec.add("2026", "docs", "x"));
    }

    @Test
    void createDirectoryMakesEveryLevel() throws Exception {
        NSEC3 nsec = sample();
        // A single call with three levels is expected to create each level in between.
        nsec.createDirectory("a/b/c");

        assertTrue(nsec.directoryExists("a"));
        assertTrue(nsec.directoryExists("a/b"));
        assertTrue(nsec.directoryExists("a/b/c"));
        // An existing data name cannot be reused as a directory.
        assertThrows(DataExistsException.class, () -> nsec.createDirectory("a.txt"));
    }

    @Test
    void removeData() throws Exception {
        NSEC3 nsec = sample();
        nsec.removeData("docs/2026/b.bin");

        assertFalse(nsec.dataExists("docs/2026/b.bin"));
        assertTrue(nsec.dataExists("a.txt"));
        assertThrows(DataNotFoundException.class, () -> nsec.removeData("docs/2026/b.bin"));
    }

    @Test
    void removeDirectoryDropsItsContents() throws Exception {
        NSEC3 nsec = sample();
        nsec.add("c.txt", "docs", "in docs");
        nsec.createDirectory("other");
        nsec.add("d.txt", "other", "kept");
        // Removing docs must also drop docs/2026 and the data in both levels, while the sibling
        // "other" and root data stay.
        nsec.removeDirectory("docs");

        assertFalse(nsec.directoryExists("docs"));
        assertFalse(nsec.directoryExists("docs/2026"));
        assertFalse(nsec.dataExists("docs/c.txt"));
        assertFalse(nsec.dataExists("docs/2026/b.bin"));
        assertEquals("kept", nsec.getString("other/d.txt"));
        assertEquals("root text", nsec.getString("a.txt"));
        assertThrows(DataNotFoundException.class, () -> nsec.removeDirectory("docs"));
    }

    @Test
    void saveAndLoad() throws Exception {
        NSEC3 loaded = roundTrip(sample(), "secret");

        assertEquals("root text", loaded.getString("a.txt"));
        assertArrayEquals(new byte[] {1, 2, 3}, loaded.get("docs/2026/b.bin"));
        assertTrue(loaded.directoryExists("docs/2026"));
        assertThrows(InvalidPasswordException.class, () -> roundTrip(sample(), "wrong"));
        // An archive with no items is expected to save to zero bytes.
        assertEquals(0, new NSEC3("secret").save().length);

        // Three bytes with the position at 1 and 5 bytes requested: read returns 2, the count
        // left, not the count asked for.
        NSECMemoryStream stream = new NSECMemoryStream(new byte[] {1, 2, 3});
        stream.setPosition(1);
        assertEquals(2, stream.read(new byte[5], 0, 5));
    }

    @Test
    void loadedDirectoriesKeepTheirPaths() throws Exception {
        // Directories rebuilt by load must work as parents and be removable with their contents,
        // like ones made before saving.
        NSEC3 loaded = roundTrip(sample(), "secret");
        loaded.createDirectory("docs/2026/dec");

        assertTrue(loaded.directoryExists("docs/2026/dec"));
        assertArrayEquals(new byte[] {1, 2, 3}, loaded.get("docs/2026/b.bin"));

        loaded.removeDirectory("docs");
        assertFalse(loaded.directoryExists("docs/2026"));
        assertFalse(loaded.directoryExists("docs/2026/dec"));
        assertFalse(loaded.dataExists("docs/2026/b.bin"));
    }

    @Test
    void getItemsListsEveryItem() throws Exception {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        NSEC3 nsec = sample();
        nsec.add("c.txt", "docs", "in docs");

        List<String> paths = new ArrayList<String>();
        for (DataContainer dc : roundTrip(nsec, "secret").getItems()) {
            paths.add(dc.getPath());
            // Each timestamp must lie within 60 seconds of the UTC time taken before the items
            // were added.
            assertTrue(Math.abs(Duration.between(now, dc.getModified()).getSeconds()) < 60);
        }
        // Sorting removes any dependence on getItems order. The root item's path is "/a.txt" with
        // a leading slash, while nested paths have none.
        paths.sort(null);
        assertEquals(List.of("/a.txt", "docs/2026/b.bin", "docs/c.txt"), paths);
    }

    @Test
    void debugPrintsIndexWhileLoading() throws Exception {
        byte[] saved = sample().save();
        NSEC3 nsec = new NSEC3("secret");
        nsec.setDebug(true);

        // The original System.out is restored in finally, so a failing load does not leave output
        // captured.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            nsec.load(new NSECMemoryStream(saved));
        } finally {
            System.setOut(out);
        }
        assertTrue(captured.toString().contains("NSEC3 index: "));
        assertTrue(captured.toString().contains("b.bin;"));
    }

    @Test
    void disposeClosesStream() throws Exception {
        NSECMemoryStream stream = new NSECMemoryStream(sample().save());
        NSEC3 nsec = new NSEC3("secret");
        nsec.load(stream);
        nsec.dispose();

        // dispose is expected to reach the stream that was loaded, after which its getLength
        // throws NullPointerException.
        assertThrows(NullPointerException.class, stream::getLength);
    }
}
