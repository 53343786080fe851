/*
 * Drives a fresh GameCanvas frame by frame without its thread, calling update and paint directly.
 * The tests check hero movement, collision with objects, wave loading, level change, breaking
 * objects, screen shake, effect lifetime and what paint puts on a 400x220 image. placeHero sets
 * the hero's x and the camera together, so a test can start anywhere on the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GameCanvasTest {
    GameCanvas canvas;
    Image screen;

    @Before
    public void setUp() throws Exception {
        // Starts the emulator once with the game's own loop stopped, so only these calls advance
        // the state; the new canvas reloads level 0 and clears items and effects.
        Emulator.start();
        this.canvas = new GameCanvas();
        this.screen = Image.createImage(400, 220);
    }

    void frames(final int n) {
        for (int i = 0; i < n; ++i) {
            this.canvas.update();
        }
    }

    void paints(final int n) {
        for (int i = 0; i < n; ++i) {
            this.canvas.paint(this.screen.getGraphics());
        }
    }

    void press(final int action) {
        // Goes through the key code for the action, so keyPressed's own mapping sets the key bits.
        this.canvas.keyPressed(this.canvas.getKeyCode(action));
    }

    void placeHero(final int x, final int cameraX) {
        this.canvas.heroX = x;
        // cameraY is set to 0 whatever it was before.
        GameMap.setCameraPosition(cameraX, 0);
    }

    int pixel(final int x, final int y) {
        final int[] rgb = new int[1];
        this.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colors compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void walkingRightMovesTheHeroThenTheCamera() {
        this.press(Canvas.RIGHT);
        this.frames(1);
        // One frame moves the hero from 20 to 24, and the camera has not moved yet.
        assertEquals(24, this.canvas.heroX);
        assertEquals(0, GameMap.cameraX);
        this.frames(9);
        // Ten frames give 20 + 10 * 4 = 60, by which time the camera is at 20.
        assertEquals(60, this.canvas.heroX);
        assertEquals(20, GameMap.cameraX);
    }

    @Test
    public void anUnbrokenObjectBlocksTheHeroAndABrokenOneDoesNot() {
        this.placeHero(232, 192);
        this.press(Canvas.RIGHT);
        this.frames(1);
        // The step to 236 is refused while object 0 is still in state 0.
        assertEquals(232, this.canvas.heroX);
        // State 2 no longer blocks, so the same step goes through.
        this.canvas.map.entities[0][2] = 2;
        this.frames(1);
        assertEquals(236, this.canvas.heroX);
    }

    @Test
    public void aWaveInViewBecomesTheActorsAndTheLastIsFollowedByNoMore() {
        this.placeHero(440, 400);
        // Camera 400 brings the first phase into view; its one actor is at x 450 and not yet
        // active.
        this.frames(1);
        assertEquals(1, GameMap.phase);
        assertEquals(1, this.canvas.actors.length);
        assertEquals(450, this.canvas.actors[0].data[1]);
        assertFalse(this.canvas.actors[0].active);
        this.placeHero(1700, 1660);
        this.frames(1);
        // A jump to camera 1660 passes all remaining phases in one frame, leaving only the last
        // phase's actor.
        assertEquals(6, GameMap.phase);
        assertEquals(1650, this.canvas.actors[0].data[1]);
        final Actor[] last = this.canvas.actors;
        this.frames(1);
        // With the phase past the layout's end, no new array is made.
        assertSame(last, this.canvas.actors);
    }

    @Test
    public void aStackMovesByItsStepAndTurnsAfterItsTickLimit() {
        this.canvas.startLevel(3);
        // Fifty-one frames bring row 2 to x 2055; on the next frame it turns and moves back to
        // 2050.
        this.frames(51);
        assertEquals(2055, GameMap.spriteRows[2][0]);
        this.frames(1);
        assertEquals(2050, GameMap.spriteRows[2][0]);
    }

    @Test
    public void reachingTheLevelEndStartsTheNextLevelAfresh() {
        this.canvas.spawnItem(100, 200, 4, 0, 1, 10, 10, 0, 0);
        GameCanvas.spawnEffect(100, 200, 9, 0, -25);
        // 2398 + 4 = 2402 passes level 0's end at 2400.
        this.placeHero(2398, 2358);
        this.press(Canvas.RIGHT);
        this.frames(1);
        assertEquals(1, GameMap.level);
        assertEquals(GameCanvas.HERO_START_X, this.canvas.heroX);
        assertEquals(0, this.canvas.items.size());
        assertEquals(0, GameCanvas.effects.size());
        this.canvas.startLevel(5);
        // RIGHT is still held because startLevel leaves the keys alone, so this frame ends level 5
        // and wraps to level 0.
        this.placeHero(2998, 2958);
        this.frames(1);
        assertEquals(0, GameMap.level);
    }

    @Test
    public void fireBesideAnObjectBreaksItAndItsItemDropsAfterThreePaints() {
        this.placeHero(232, 192);
        this.press(Canvas.FIRE);
        this.frames(1);
        // Fire only marks the object as state 1.
        assertEquals(1, this.canvas.map.entities[0][2]);
        this.paints(2);
        assertEquals(0, this.canvas.items.size());
        // The third paint after the break sets state 2 and drops an item of type 9.
        this.paints(1);
        assertEquals(2, this.canvas.map.entities[0][2]);
        assertEquals(9, ((int[]) this.canvas.items.elementAt(0))[2]);
    }

    @Test
    public void breakingAWakingObjectWakesTheActorAtItsIndex() {
        this.placeHero(1380, 1340);
        this.press(Canvas.FIRE);
        this.frames(1);
        assertEquals(1400, this.canvas.actors[0].data[1]);
        // Three paints after the break wake the actor.
        this.paints(3);
        assertTrue(this.canvas.actors[0].active);
    }

    @Test
    public void feedbackShakesForItsFramesThenStops() {
        this.frames(1);
        this.canvas.feedback.trigger(3);
        for (int i = 0; i < 3; ++i) {
            this.paints(1);
            // While the screen shakes, the corner shows the black fill left bare by the
            // translation.
            assertEquals(0, this.pixel(0, 0));
        }
        this.paints(1);
        // After three shaken paints the shake returns 0, and the corner shows the map's color
        // again.
        assertEquals(0x87CEEB, this.pixel(0, 0));
    }

    @Test
    public void effectsAreDroppedWhenTheirFramesAreOver() {
        GameCanvas.spawnEffect(100, 200, 9, 0, -25);
        // The effect survives EFFECT_FRAMES - 1 updates and is removed on the next one.
        this.frames(GameCanvas.EFFECT_FRAMES - 1);
        assertEquals(1, GameCanvas.effects.size());
        this.frames(1);
        assertEquals(0, GameCanvas.effects.size());
    }

    @Test
    public void paintDrawsObjectsOverTheGroundAndTheRowsAtTheirScrollRates() {
        this.placeHero(240, 200);
        this.paints(1);
        // With the camera at 200, these pixels sample an object, the ground and rows drawn at
        // their own scroll rates.
        assertEquals(0xC08040, this.pixel(60, 190));
        assertEquals(0x228B22, this.pixel(120, 190));
        assertEquals(0x87CEEB, this.pixel(250, 100));
        assertFalse(0x87CEEB == this.pixel(300, 100));
        assertEquals(0x228B22, this.pixel(300, 190));
    }
}
