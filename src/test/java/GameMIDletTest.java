/*
 * Checks that starting the MIDlet shows its canvas with the frame loop running, at level 0, with
 * map width 11520 and a 176x220 view.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMIDletTest {
    @Test
    public void startShowsGameCanvasFullScreenWithLevelZeroAndFramesRunning() throws Exception {
        final GameMIDlet midlet = Emulator.start();
        assertSame(midlet.canvas, Emulator.shown);
        assertTrue(Emulator.framesRan);
        assertArrayEquals(new int[] { 0, 11520, 176, 220 }, Emulator.atStart);
    }
}
