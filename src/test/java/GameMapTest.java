/*
 * Checks GameMap level loading, the level file reader, step computation, row and repeated drawing
 * into the draw queue, the overlap test and how the camera settles. Each test uses the map of a
 * new GameCanvas or a GameMap built with its own view size.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GameMapTest {
    GameCanvas canvas;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new canvas, which loads level 0 into the shared static map fields.
        Emulator.start();
        this.canvas = new GameCanvas();
    }

    @Test
    public void loadLevelSetsObjectsLayoutStacksMapSizeAndCamera() {
        final GameMap map = this.canvas.map;
        map.loadLevel(0);
        assertEquals(4, map.entities.length);
        assertEquals(6, GameMap.layout.length);
        assertNull(GameMap.spriteRows);
        // Level 0 is 11520 wide, but the hero's level ends at 2400.
        assertEquals(11520, GameMap.mapWidth);
        assertEquals(2400, GameMap.levelEnd);
        assertEquals(0, GameMap.cameraX);
        assertEquals(-100, GameMap.cameraY);
        map.loadLevel(3);
        assertEquals(2, map.entities.length);
        assertEquals(4, GameMap.spriteRows.length);
        assertEquals(8400, GameMap.mapWidth);
        map.loadLevel(5);
        // Level 5 has no objects, so entities is null rather than empty; GameCanvas.update checks
        // for that.
        assertNull(map.entities);
        assertEquals(4, GameMap.layout.length);
        assertEquals(5, GameMap.spriteRows.length);
    }

    @Test
    public void loadLevelFileReadsRowsIntoLayout() {
        this.canvas.map.loadLevelFile("/level.bin");
        assertEquals(2, GameMap.layout.length);
        // Each row is read as its own short array, and rows can differ in length.
        assertArrayEquals(new short[] { 44, 1, 2, 3, 4, 5 }, GameMap.layout[0]);
        assertArrayEquals(new short[] { -56, 6, 7, 8, 9, 10, 11, 12, 13, 14, -1 }, GameMap.layout[1]);
    }

    @Test
    public void computeStepDividesTheDistanceOrStepsTenWhenBothTruncateToZero() {
        // Moving from (0, 50) to (100, 0) in 10 steps gives 100 / 10 = 10 and -50 / 10 = -5.
        assertArrayEquals(new int[] { 10, -5 }, GameMap.computeStep(0, 50, 100, 0, 10));
        // A distance of 5 in 10 steps truncates to 0 on both axes, so 10 is used for each.
        assertArrayEquals(new int[] { 10, 10 }, GameMap.computeStep(0, 0, 5, 5, 10));
    }

    @Test
    public void rowsQueueOneDrawPerRowAndRepeatedOneMoreThanAskedFartherLayersFirst() {
        ImageLoader.queue.removeAllElements();
        this.canvas.map.drawRows(new short[][] { { 10, 20 }, { 30, 40 } }, (byte)7, 5);
        assertEquals(2, ImageLoader.queue.size());
        GameMap.drawRepeated(30, 180, 120, 3, 1);
        // Asking for 3 repeats queues 4 draws, which brings the queue to 6.
        assertEquals(6, ImageLoader.queue.size());
        // the farther layer is drawn first, whatever the call order
        final int[] first = (int[]) ImageLoader.queue.elementAt(0);
        assertEquals(1, first[0]);
        // The layer 1 draw sorts ahead of the layer 5 rows, and its x is -120.
        assertEquals(-120, first[2]);
        // Clears the shared queue so later tests start with it empty.
        ImageLoader.queue.removeAllElements();
    }

    @Test
    public void overlapsNeedsSharedArea() {
        assertFalse(ImageLoader.overlaps(0, 0, 10, 10, 20, 0, 10, 10));
        assertTrue(ImageLoader.overlaps(0, 0, 10, 10, 5, 5, 10, 10));
        // Boxes touching at x 10 do not overlap.
        assertFalse(ImageLoader.overlaps(0, 0, 10, 10, 10, 0, 10, 10));
    }

    @Test
    public void cameraSettlesOneHundredTenAboveTheTarget() {
        final GameMap map = new GameMap(this.canvas, 176, 100);
        map.loadLevel(0);
        GameMap.setCameraPosition(0, 0);
        for (int i = 0; i < 20; ++i) {
            map.updateCamera(20, 200, false);
        }
        // Target y 200 settles the camera at 200 - 110 = 90 after 20 updates.
        assertEquals(90, GameMap.cameraY);
        GameMap.setCameraPosition(0, 128);
        for (int i = 0; i < 20; ++i) {
            map.updateCamera(20, 10, false);
        }
        // For target y 10, starting from 128, the camera ends at 0 rather than -100.
        assertEquals(0, GameMap.cameraY);
    }
}
