/*
 * Holds the state of a scrolling level: per-level tables for the map layout, entity rows and
 * moving sprite rows, plus a camera that follows a target inside the map bounds. loadLevel clears
 * old tables through reset, fills the static layout and the instance entity table for the chosen
 * level, and derives the map width from the first layout row. render then draws the parallax
 * background rows, the sprite columns and the entity states, and advances their animation counters
 * as it draws. getLevelData builds fresh row groups per level and phase, and checkCollision tests
 * a box against the hit boxes and against entities still in state 0. Every method first compares
 * keyA or keyB with an entry of ValidationTable.checks, and does nothing, or returns false or
 * null, when they differ.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameMap {
    /**
     * Shared by all instances, and each constructor call replaces it. drawEffects uses it to spawn
     * items and activate actors, and drawPickup uses it to trigger feedback.
     */
    static GameCanvas game;
    static final int NONE = 0;
    /**
     * Per-level rows set by loadLevel or loadLevelFile. loadLevel multiplies the first value of
     * row 0 by tileWidth to get mapWidth, so it needs at least one row.
     */
    static short[][] layout;
    static short spawnTimer;
    static byte tileWidth;
    static byte tileHeight;
    /**
     * Screen size from the constructor. updateCamera subtracts it from the map size to bound the
     * camera, and drawTiledRow divides viewWidth by the tile image width.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * Left and top edge of the view. updateCamera stores them through short casts and clamps them
     * to the map.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Cleared by loadLevel and read only by the alignRight branch of updateCamera; while it is
     * false, that branch leaves cameraX alone.
     */
    static boolean followEnabled;
    /**
     * Recomputed by loadLevel as layout[0][0] * tileWidth; mapHeight is set to 228 there.
     */
    static int mapWidth;
    static short mapHeight;
    /**
     * Top y of the ground row that drawBackground draws for every level from 0 to 5.
     */
    static final short groundY = 180;
    static String[] labels;
    static byte level;
    static byte phase;
    static short byteCounter;
    /**
     * Set by loadLevel: 2400 for level 0, 3200 for level 2 and 3000 for the other levels.
     */
    static short levelEnd;
    static {
        // tileWidth scales layout[0][0] into mapWidth, for example 350 * 24 = 8400.
        GameMap.tileWidth = 24;
        GameMap.tileHeight = 24;
    }
    
    /**
     * Rows of [x, y] read by checkCollision, each tested as a 50 by 4 box at x + 56. reset sets it
     * to null, and so does loadLevel through reset.
     */
    public static short[][] hitBoxes;
    /**
     * Columns: x, y, call counter, direction sign, x step, y step, counter limit and stack count.
     * moveEntities moves these rows and drawAnimated draws them; loadLevel fills the table only
     * for levels 3 to 5.
     */
    public static short[][] spriteRows;
    /**
     * Columns: x, y, state (0, 1 or 2), frame, item to release or -1, actor index, and effect
     * flag. Only state 0 blocks in checkCollision, and drawEffects moves state 1 to state 2 after
     * three frames.
     */
    short[][] entities;
    public static final byte charSize = 12;
    int counter;
    boolean caseFlag;
    // every method returns early unless these match the validation table
    public static int keyA = 41286;
    public static int keyB = 5153;
    
    /**
     * Draws each entity by its state and steps state-1 entities through their frames. State 0
     * draws the third region of image 7, plus a 15 by 15 overlay from image 23 when column 6 is 1.
     * State 1 draws the top region at an offset chosen by frame 0 or 1 above the base region, and
     * fires drawPickup when flagged. State 2 draws nothing.
     */
    public void drawEffects() {
        if (GameMap.keyB != ValidationTable.checks[19]) {
            return;
        }
        if (this.entities == null) {
            return;
        }
        // Source rectangles {x, y, width, height} in image 7, stacked vertically: a top piece, a
        // base piece below it, and a third piece that state 0 uses on its own.
        byte[][] regions = { { 0, 0, 37, 25 }, { 0, 25, 37, 29 }, { 0, 54, 37, 37 } };
        for (int i = 0; i < this.entities.length; ++i) {
            switch (this.entities[i][2]) {
                case 0: {
                    // The entity's y is passed as the last argument, so entities further down the
                    // screen get larger values; the overlay passes y + 1.
                    ImageLoader.drawClipped(7, this.entities[i][0], this.entities[i][1], regions[2], Graphics.BOTTOM | Graphics.HCENTER, (byte)0, this.entities[i][1]);
                    if (this.entities[i][6] == 1) {
                        ImageLoader.drawRegion(23, this.entities[i][0] + 13, this.entities[i][1] - 10, 34, 14, 15, 15, Graphics.BOTTOM | Graphics.HCENTER, (byte)0, this.entities[i][1] + 1);
                        break;
                    }
                    break;
                }
                case 1: {
                    // Frame 2 matches neither case, so on that frame neither piece is drawn and
                    // only the flagged pickup burst appears.
                    switch (this.entities[i][3]) {
                        case 0: {
                            ImageLoader.drawClipped(7, this.entities[i][0] - 2, this.entities[i][1] - 20, regions[0], Graphics.BOTTOM | Graphics.HCENTER, (byte)0, this.entities[i][1]);
                            ImageLoader.drawClipped(7, this.entities[i][0], this.entities[i][1], regions[1], Graphics.BOTTOM | Graphics.HCENTER, (byte)0, this.entities[i][1]);
                            break;
                        }
                        case 1: {
                            ImageLoader.drawClipped(7, this.entities[i][0] - 7, this.entities[i][1] - 30, regions[0], Graphics.BOTTOM | Graphics.HCENTER, (byte)0, this.entities[i][1]);
                            ImageLoader.drawClipped(7, this.entities[i][0], this.entities[i][1], regions[1], Graphics.BOTTOM | Graphics.HCENTER, (byte)0, this.entities[i][1]);
                            break;
                        }
                    }
                    if (this.entities[i][6] == 1) {
                        this.drawPickup(this.entities[i][0] + 5, this.entities[i][1], this.entities[i][3]);
                    }
                    // The frame advances once per call. Starting from 0, frames 0, 1 and 2 are
                    // shown on three calls, and the third call sets state 2.
                    if (++this.entities[i][3] == 3) {
                        this.entities[i][2] = 2;
                        // -1 releases nothing. Values 10 and 11 activate the actor at the index in
                        // column 5 instead of spawning anything. Any other value spawns that item
                        // 13 px right of the entity, with a last argument of -35 for items 8 and 9
                        // and 0 for the rest.
                        if (this.entities[i][4] != -1) {
                            switch (this.entities[i][4]) {
                                default: {
                                    GameMap.game.spawnItem(this.entities[i][0] + 13, this.entities[i][1] - 2, this.entities[i][4], 0, 1, 10, 10, 0, (this.entities[i][4] == 8 || this.entities[i][4] == 9) ? -35 : 0);
                                    break;
                                }
                                case 10: {
                                    GameMap.game.actors[this.entities[i][5]].activate((byte)0);
                                    break;
                                }
                                case 11: {
                                    GameMap.game.actors[this.entities[i][5]].activate((byte)0);
                                    break;
                                }
                            }
                            // These breaks leave only the state switch, so the loop goes on to the
                            // next entity.
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * frame is the entity's frame (0 to 2), so each state-1 frame fires its own effect burst. Only
     * frame 0 also triggers feedback 3.
     */
    public void drawPickup(final int x, final int y, final int frame) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
        switch (frame) {
            case 0: {
                GameCanvas.spawnEffect(x, y, 9, 0, -25);
                GameMap.game.feedback.trigger(3);
                break;
            }
            case 1: {
                GameCanvas.spawnEffect(x + 15, y, 9, 0, -40);
                GameCanvas.spawnEffect(x + 10, y, 9, 0, -5);
                break;
            }
            case 2: {
                GameCanvas.spawnEffect(x - 10, y, 9, 0, -30);
                break;
            }
        }
    }
    
    /**
     * Drops the hit boxes, sprite rows and entity table, so a later loadLevel starts from null;
     * layout is not cleared here. System.gc only asks the VM to collect.
     */
    public void reset() {
        if (GameMap.keyB != ValidationTable.checks[19]) {
            return;
        }
        GameMap.hitBoxes = null;
        GameMap.spriteRows = null;
        this.entities = null;
        System.gc();
    }
    
    /**
     * The initial camera set here only takes effect if keyA already matches, because
     * setCameraPosition checks it.
     */
    public GameMap(final GameCanvas game, final int width, final int height) {
        GameMap.game = game;
        GameMap.viewWidth = width;
        GameMap.viewHeight = height;
        setCameraPosition(0, 0);
    }
    
    /**
     * Sets the camera directly, with no clamping; the map bounds are applied only later, by
     * updateCamera.
     */
    public static void setCameraPosition(final int x, final int y) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
        GameMap.cameraX = x;
        GameMap.cameraY = y;
    }
    
    /**
     * Returns the rows for group phase of level, or null for an unknown level or a group past the
     * last case (for example, level 0 above 5). Callers must check for null.
     */
    public short[][] getLevelData(final int level, final int phase) {
        if (GameMap.keyB != ValidationTable.checks[19]) {
            return null;
        }
        // Each call builds new arrays, so a caller may change the rows it gets back without
        // affecting later calls. Every row has seven values. Levels 0 to 5 have 6, 8, 10, 8, 9 and
        // 4 groups.
        short[][] rows = null;
        switch (level) {
            case 0: {
                switch (phase) {
                    case 0: {
                        rows = new short[][] { { 1, 450, 200, 21, -1, 1, -1 } };
                        break;
                    }
                    case 1: {
                        rows = new short[][] { { 1, 700, 200, 21, 8, 1, -1 } };
                        break;
                    }
                    case 2: {
                        rows = new short[][] { { 1, 900, 200, 21, -1, 1, -1 } };
                        break;
                    }
                    case 3: {
                        rows = new short[][] { { 1, 1100, 190, 21, -1, 1, -1 }, { 1, 1200, 210, 21, 6, 1, -1 } };
                        break;
                    }
                    case 4: {
                        rows = new short[][] { { 1, 1400, 200, 41, -1, 1, -1 } };
                        break;
                    }
                    case 5: {
                        rows = new short[][] { { 3, 1650, 205, 41, -1, 1, -1 } };
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (phase) {
                    case 0: {
                        rows = new short[][] { { 3, 350, 190, 13, 8, 1, -1 }, { 1, 350, 190, 40, -1, 1, 0 } };
                        break;
                    }
                    case 1: {
                        rows = new short[][] { { 1, 580, 190, 21, -1, 1, -1 }, { 1, 580, 215, 21, -1, 1, -1 }, { 1, 450, 200, 21, -1, 1, -1 } };
                        break;
                    }
                    case 2: {
                        rows = new short[][] { { 1, 450, 190, 21, -1, 1, -1 }, { 1, 450, 215, 21, -1, 1, -1 }, { 1, 580, 200, 21, 6, 1, -1 } };
                        break;
                    }
                    case 3: {
                        rows = new short[][] { { 1, 850, 180, 21, -1, 1, -1 }, { 1, 850, 220, 21, -1, 1, -1 }, { 1, 750, 200, 21, 8, 1, -1 } };
                        break;
                    }
                    case 4: {
                        rows = new short[][] { { 3, 1020, 190, 13, 9, 0, -1 }, { 3, 1200, 220, 13, 9, 1, -1 } };
                        break;
                    }
                    case 5: {
                        rows = new short[][] { { 1, 1450, 190, 41, -1, 1, -1 }, { 1, 1450, 220, 41, -1, 1, -1 } };
                        break;
                    }
                    case 6: {
                        rows = new short[][] { { 3, 1750, 200, 13, 9, 1, -1 }, { 1, 1650, 210, 21, -1, 1, -1 } };
                        break;
                    }
                    case 7: {
                        rows = new short[][] { { 3, 2050, 190, 13, 9, 1, -1 }, { 1, 2050, 190, 40, -1, 1, 0 }, { 3, 2050, 215, 13, 9, 1, -1 }, { 1, 2050, 215, 40, -1, 1, 2 } };
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (phase) {
                    case 0: {
                        rows = new short[][] { { 3, 350, 190, 13, -1, 1, -1 }, { 1, 350, 190, 40, -1, 1, 0 } };
                        break;
                    }
                    case 1: {
                        rows = new short[][] { { 4, 730, 200, 30, 8, 1, -1 } };
                        break;
                    }
                    case 2: {
                        rows = new short[][] { { 3, 850, 200, 41, -1, 1, -1 }, { 3, 700, 215, 13, 9, -1, -1 } };
                        break;
                    }
                    case 3: {
                        rows = new short[][] { { 1, 1150, 200, 21, 8, 1, -1 }, { 1, 1050, 215, 21, 6, 1, -1 } };
                        break;
                    }
                    case 4: {
                        rows = new short[][] { { 3, 1480, 210, 41, 9, 1, -1 } };
                        break;
                    }
                    case 5: {
                        rows = new short[][] { { 1, 1700, 200, 21, 8, 1, -1 }, { 1, 1620, 215, 21, 6, 1, -1 }, { 1, 1550, 210, 21, 6, 1, -1 } };
                        break;
                    }
                    case 6: {
                        rows = new short[][] { { 3, 2000, 200, 13, 9, 1, -1 }, { 1, 2000, 200, 40, -1, 1, 0 }, { 4, 2020, 205, 30, -1, 1, -1 } };
                        break;
                    }
                    case 7: {
                        rows = new short[][] { { 1, 2250, 200, 21, 8, 1, -1 }, { 1, 2250, 215, 21, 6, 1, -1 }, { 1, 2200, 210, 21, 9, 1, -1 } };
                        break;
                    }
                    case 8: {
                        rows = new short[][] { { 1, 2550, 200, 21, -1, 1, -1 }, { 1, 2550, 215, 21, -1, 1, -1 }, { 3, 2600, 200, 13, 9, 1, -1 } };
                        break;
                    }
                    case 9: {
                        rows = new short[][] { { 4, 2900, 205, 30, 9, 1, -1 }, { 4, 2700, 210, 30, 9, -1, -1 } };
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (phase) {
                    case 0: {
                        rows = new short[][] { { 1, 350, 190, 21, -1, 1, -1 } };
                        break;
                    }
                    case 1: {
                        rows = new short[][] { { 4, 350, 200, 30, -1, 1, -1 } };
                        break;
                    }
                    case 2: {
                        rows = new short[][] { { 1, 320, 200, 21, 8, 1, -1 }, { 1, 270, 215, 21, 6, 1, -1 } };
                        break;
                    }
                    case 3: {
                        rows = new short[][] { { 1, 600, 200, 21, 9, 1, -1 }, { 1, 690, 215, 21, 6, 1, -1 }, { 1, 600, 210, 21, -1, 1, -1 } };
                        break;
                    }
                    case 4: {
                        rows = new short[][] { { 4, 700, 210, 13, -1, 1, -1 } };
                        break;
                    }
                    case 5: {
                        rows = new short[][] { { 1, 1000, 200, 21, 6, 1, -1 }, { 1, 1050, 215, 21, 6, 1, -1 }, { 1, 1080, 210, 21, 8, 1, -1 } };
                        break;
                    }
                    case 6: {
                        rows = new short[][] { { 4, 1400, 205, 30, 9, 1, -1 } };
                        break;
                    }
                    case 7: {
                        rows = new short[][] { { 1, 2180, 200, 13, 9, 1, -1 } };
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (phase) {
                    case 0: {
                        rows = new short[][] { { 1, 350, 205, 13, 8, 1, -1 } };
                        break;
                    }
                    case 1: {
                        rows = new short[][] { { 3, 700, 200, 13, 9, 1, -1 }, { 3, 520, 215, 13, 9, 1, -1 }, { 1, 700, 210, 21, -1, 1, -1 } };
                        break;
                    }
                    case 2: {
                        rows = new short[][] { { 1, 900, 190, 21, 6, 1, -1 }, { 1, 820, 220, 21, 9, 1, -1 }, { 1, 750, 210, 21, 8, 1, -1 } };
                        break;
                    }
                    case 3: {
                        rows = new short[][] { { 3, 1200, 200, 13, 9, 1, -1 }, { 3, 1020, 215, 13, 9, 1, -1 } };
                        break;
                    }
                    case 4: {
                        rows = new short[][] { { 1, 1450, 205, 30, -1, 1, -1 }, { 1, 1300, 200, 21, 6, 1, -1 } };
                        break;
                    }
                    case 5: {
                        rows = new short[][] { { 1, 1680, 200, 21, 6, 1, -1 }, { 1, 1620, 215, 21, 6, 1, -1 } };
                        break;
                    }
                    case 6: {
                        rows = new short[][] { { 3, 1950, 200, 13, 9, 1, -1 }, { 3, 1760, 215, 13, 8, 1, -1 } };
                        break;
                    }
                    case 7: {
                        rows = new short[][] { { 1, 2100, 200, 21, 6, 1, -1 }, { 1, 2150, 215, 21, 6, 1, -1 }, { 1, 2060, 210, 21, 8, 1, -1 } };
                        break;
                    }
                    case 8: {
                        rows = new short[][] { { 1, 2700, 205, 13, -1, 1, -1 }, { 1, 2520, 205, 13, -1, -1, -1 } };
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (phase) {
                    case 0: {
                        rows = new short[][] { { 1, 300, 200, 21, 6, 1, -1 }, { 1, 250, 215, 21, 6, 1, -1 }, { 1, 200, 210, 21, 8, 1, -1 } };
                        break;
                    }
                    case 1: {
                        rows = new short[][] { { 1, 700, 205, 13, -1, 1, -1 }, { 3, 520, 200, 13, 6, 1, -1 } };
                        break;
                    }
                    case 2: {
                        rows = new short[][] { { 3, 950, 200, 13, -1, 1, -1 }, { 3, 950, 215, 13, 9, 1, -1 }, { 3, 770, 210, 13, 9, 1, -1 } };
                        break;
                    }
                    case 3: {
                        rows = new short[][] { { 5, 2000, 200, 13, -1, 1, -1 } };
                        break;
                    }
                }
                break;
            }
            // Any level outside 0 to 5, negative values included, ends here.
            default: {
                rows = null;
                break;
            }
        }
        return rows;
    }
    
    /**
     * Must run before render or updateCamera use the new level. It clears the old tables and sets
     * the camera to (0, -100), then sets the entities, layout, sprite rows and end value for the
     * level. Levels 4 and 5 set no entities and levels 0 to 2 set no sprite rows; those stay null
     * from reset, and drawEffects, drawAnimated and checkCollision all return early or skip on
     * null.
     */
    public void loadLevel(final int level) {
        if (GameMap.keyB != ValidationTable.checks[19]) {
            return;
        }
        GameMap.level = (byte)level;
        this.reset();
        setCameraPosition(0, -100);
        GameMap.followEnabled = false;
        GameMap.phase = 0;
        // Defaults: mapWidth is recomputed from layout after the switch, and levelEnd is replaced
        // for levels 0 and 2.
        mapWidth = 350;
        mapHeight = 228;
        GameMap.levelEnd = 3000;
        // A level outside 0 to 5 matches no case, so entities and sprite rows stay null and layout
        // keeps its previous arrays.
        switch (GameMap.level) {
            case 0: {
                // Every entity starts in state 0 at frame 0; columns 4 and 5 choose the item or
                // actor that is released when its sequence ends.
                this.entities = new short[][] { { 250, 200, 0, 0, 9, 1, 0 }, { 550, 200, 0, 0, 4, 0, 1 }, { 1400, 200, 0, 0, 10, 0, 1 }, { 1650, 205, 0, 0, 11, 0, 0 } };
                // Row 0 holds five values and the other rows three; this method reads only the
                // first value of row 0.
                GameMap.layout = new short[][] { { 480, 3, 1, 1, 1 }, { 720, 3, -1 }, { 960, 2, -1 }, { 1200, 1, -1 }, { 1440, 5, -1 }, { 1680, 5, -1 } };
                GameMap.mapWidth = (short)(GameMap.layout[0][0] * GameMap.tileWidth);
                GameMap.levelEnd = 2400;
                break;
            }
            case 1: {
                this.entities = new short[][] { { 800, 200, 0, 0, 4, 1, 0 }, { 1450, 190, 0, 0, 10, 0, 0 }, { 1450, 220, 0, 0, 10, 1, 1 } };
                GameMap.layout = new short[][] { { 350, 3, 1, 1, 1 }, { 600, 3, -1 }, { 600, 2, -1 }, { 900, 1, -1 }, { 1200, 5, -1 }, { 1500, 5, -1 }, { 1780, 5, -1 }, { 2050, 5, -1 } };
                GameMap.levelEnd = 3000;
                break;
            }
            case 2: {
                this.entities = new short[][] { { 850, 200, 0, 0, 11, 0, 0 }, { 1480, 210, 0, 0, 11, 0, 0 }, { 2800, 195, 0, 0, 9, 1, 0 }, { 2850, 220, 0, 0, 4, 1, 1 } };
                GameMap.layout = new short[][] { { 350, 3, 1, 1, 1 }, { 600, 3, -1 }, { 900, 1, -1 }, { 1200, 5, -1 }, { 1500, 5, -1 }, { 1750, 5, -1 }, { 2000, 5, -1 }, { 2300, 5, -1 }, { 2600, 5, -1 }, { 2900, 5, -1 } };
                GameMap.levelEnd = 3200;
                break;
            }
            case 3: {
                this.entities = new short[][] { { 2800, 195, 0, 0, 9, 1, 0 }, { 2850, 220, 0, 0, 9, 1, 1 } };
                GameMap.spriteRows = new short[][] { { 200, 228, 0, 1, 0, 0, 50, 7 }, { 600, 228, 0, 1, 0, 0, 50, 7 }, { 1800, 228, 0, 1, 5, 0, 50, 7 }, { 1700, 228, 0, 1, -5, 0, 50, 7 } };
                GameMap.layout = new short[][] { { 350, 3, 1, 1, 1 }, { 350, 3, -1 }, { 350, 1, -1 }, { 700, 5, -1 }, { 700, 5, -1 }, { 1100, 5, -1 }, { 1400, 5, -1 }, { 2200, 5, -1 } };
                GameMap.mapWidth = (short)(GameMap.layout[0][0] * GameMap.tileWidth);
                GameMap.levelEnd = 3000;
                break;
            }
            case 4: {
                GameMap.layout = new short[][] { { 350, 3, 1, 1, 1 }, { 700, 5, -1 }, { 950, 5, -1 }, { 1200, 5, -1 }, { 1450, 5, -1 }, { 1700, 5, -1 }, { 1950, 5, -1 }, { 2200, 5, -1 }, { 2700, 5, -1 } };
                GameMap.mapWidth = (short)(GameMap.layout[0][0] * GameMap.tileWidth);
                GameMap.spriteRows = new short[][] { { 1050, 228, 0, 1, -3, 0, 50, 7 }, { 1200, 228, 0, 1, -3, 0, 50, 7 }, { 2200, 228, 0, 1, -3, 0, 50, 7 }, { 2350, 228, 0, 1, -3, 0, 50, 7 } };
                break;
            }
            case 5: {
                GameMap.layout = new short[][] { { 350, 3, 1, 1, 1 }, { 700, 5, -1 }, { 950, 5, -1 }, { 2000, 5, -1 } };
                GameMap.spriteRows = new short[][] { { 1200, 228, 0, 1, 3, 0, 50, 7 }, { 1400, 228, 0, 1, -3, 0, 50, 7 }, { 1500, 228, 0, 1, 3, 0, 50, 7 }, { 1600, 228, 0, 1, 0, 0, 50, 7 }, { 1700, 228, 0, 1, 0, 0, 50, 7 } };
                break;
            }
        }
        // This runs for every level, so mapWidth is always layout[0][0] * tileWidth. For example,
        // 350 gives 8400 and 480 gives 11520. A first value above 1365 would overflow the short
        // cast (1366 * 24 = 32784).
        GameMap.mapWidth = (short)(GameMap.layout[0][0] * GameMap.tileWidth);
        GameMap.phase = 0;
        GameMap.followEnabled = false;
        if (GameMap.layout == null) {
            System.out.println("Map Init Error");
        }
    }
    
    /**
     * Draws two parallax rows for each pair of levels. The top row sits at cameraY and uses rate
     * 50 for levels 0, 1, 4 and 5 and rate 30 for levels 2 and 3. The ground row sits at groundY
     * with rate 30. Any other level draws nothing.
     */
    public void drawBackground(final Graphics graphics) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
        switch (GameMap.level) {
            case 0:
            case 1: {
                drawTiledRow((byte)0, cameraY, 50, 1);
                drawTiledRow((byte)30, groundY, 30, 1);
                break;
            }
            case 2:
            case 3: {
                drawTiledRow((byte)2, cameraY, 30, 1);
                drawTiledRow((byte)32, groundY, 30, 1);
                break;
            }
            case 4:
            case 5: {
                drawTiledRow((byte)1, cameraY, 50, 1);
                drawTiledRow((byte)31, groundY, 30, 1);
                break;
            }
        }
    }
    
    /**
     * Draws in a fixed order: background, then sprite columns, then entities. Each call also
     * advances the counters in spriteRows and the entity frames, so calling it more than once per
     * frame speeds up their animation.
     */
    public void render(final Graphics graphics) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
        this.drawBackground(graphics);
        this.drawNothing(GameMap.hitBoxes);
        this.drawAnimated(GameMap.spriteRows);
        this.drawEffects();
    }
    
    /**
     * Adds the steps in columns 4 and 5, times the sign in column 3, to x and y. It counts calls
     * in column 2 and flips the sign once the count passes column 6. With step 5 and limit 50, the
     * count reaches 51 on the 51st call, after 51 moves of 5 px (255 px), then resets to 0 and the
     * row heads back.
     */
    public void moveEntities(final short[][] rows) {
        if (GameMap.keyB != ValidationTable.checks[19]) {
            return;
        }
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length; ++i) {
            rows[i][0] += rows[i][4] * rows[i][3];
            rows[i][1] += rows[i][5] * rows[i][3];
            // drawAnimated also increments column 2, so if both methods run on the same rows each
            // frame, the row turns after roughly half the travel.
            ++rows[i][2];
            if (rows[i][2] > rows[i][6]) {
                rows[i][2] = 0;
                rows[i][3] *= -1;
            }
        }
    }
    
    public void drawAnimated(final short[][] rows) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
        if (rows == null) {
            return;
        }
        // Three 35 by 30 cells side by side in image 19; the counter modulo 3 cycles through them.
        final short[][] cells = { { 0, 0, 35, 30 }, { 35, 0, 35, 30 }, { 70, 0, 35, 30 } };
        for (int i = 0; i < rows.length; ++i) {
            ++rows[i][2];
            // Column 7 copies are stacked upward 8 px apart; 7 copies at y 228 have bottoms from
            // 228 up to 180.
            for (int j = 0; j < rows[i][7]; ++j) {
                ImageLoader.drawClippedShort(19, rows[i][0], rows[i][1] - j * 8, cells[rows[i][2] % 3], Graphics.BOTTOM | Graphics.HCENTER, (byte)0, 50);
            }
        }
    }
    
    /**
     * Only runs the key check; rows is not read and nothing is drawn.
     */
    public void drawNothing(final short[][] rows) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
    }

    /**
     * Draws one horizontal band of image id, repeated enough times to span the view. Its x is
     * shifted by cameraX * rate / 100, so rate 50 moves at half the camera speed and rate 30 at
     * three tenths.
     */
    public static void drawTiledRow(final byte id, final int y, final int rate, final int layer) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
        final Image image = ImageLoader.getImage(id);
        final int width = image.getWidth();
        final int height = image.getHeight();
        // Two spare tiles cover the partial tiles at both edges: a 100 px image on a 240 px view
        // gives 240 / 100 + 2 = 4 tiles, 400 px.
        final int count = GameMap.viewWidth / width + 2;
        int offset;
        // parallax offset, stepped forward until the row covers the camera's left edge
        for (offset = cameraX * rate * 10 / 1000; cameraX - offset >= width; offset += width) {}
        for (int i = 0; i < count; ++i) {
            ImageLoader.drawRegion(id, offset + i * width, y, 0, 0, width, height, Graphics.TOP | Graphics.LEFT, (byte)0, layer);
        }
    }
    
    /**
     * The switch has no cases, so once the key matches nothing is drawn for any level.
     */
    public void drawOverlay(final Graphics graphics) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
        switch (GameMap.level) {
        }
    }
    
    /**
     * Draws image id once per row, bottom-centred on columns 0 and 1, all at the same layer value;
     * null rows draw nothing.
     */
    public void drawRows(final short[][] rows, final byte id, final int layer) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length; ++i) {
            ImageLoader.drawImage(id, rows[i][0], rows[i][1], Graphics.BOTTOM | Graphics.HCENTER, (byte)0, layer);
        }
    }
    
    public void updateCamera(final int x, final int y, final boolean alignRight) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return;
        }
        final int edgeMargin = 40;
        final int topMargin = 110;
        // With alignRight the camera moves only once followEnabled is set and the target is inside
        // the last view width of the map. It then aims to keep the target 40 px from the right
        // edge.
        if (alignRight) {
            if (GameMap.followEnabled && x > GameMap.mapWidth - GameMap.viewWidth) {
                // Within 12 px of that goal the camera snaps to it; otherwise it steps 12 px
                // toward it.
                if (Math.abs(x - (GameMap.cameraX + GameMap.viewWidth - edgeMargin)) <= 12) {
                    GameMap.cameraX = x - (GameMap.viewWidth - edgeMargin);
                }
                else {
                    if (x - GameMap.cameraX < GameMap.viewWidth - edgeMargin) {
                        GameMap.cameraX -= 12;
                    }
                    if (x - GameMap.cameraX > GameMap.viewWidth - edgeMargin) {
                        GameMap.cameraX += 12;
                    }
                }
            }
        }
        else if (x - GameMap.cameraX >= edgeMargin) {
            if (Math.abs(x - (GameMap.cameraX + edgeMargin)) <= 12) {
                GameMap.cameraX = x - edgeMargin;
            }
            else if (x - (GameMap.cameraX + edgeMargin) > 12) {
                GameMap.cameraX += 12;
            }
        }
        // Vertically the camera aims for cameraY = y - 110, again in 12 px steps with a snap when
        // close.
        if (y - GameMap.cameraY > topMargin) {
            if (Math.abs(GameMap.cameraY - y + topMargin) >= 12) {
                GameMap.cameraY += 12;
            }
            else {
                GameMap.cameraY = (short)(y - topMargin);
            }
        }
        if (y - GameMap.cameraY < topMargin) {
            if (Math.abs(GameMap.cameraY - y + topMargin) >= 12) {
                GameMap.cameraY -= 12;
            }
            else {
                GameMap.cameraY = (short)(y - topMargin);
            }
        }
        // min runs after max. On a map narrower than the view, cameraX therefore ends at mapWidth
        // - viewWidth, which is negative. The same holds for cameraY against mapHeight, which
        // loadLevel sets to 228.
        GameMap.cameraX = (short)Math.max(GameMap.cameraX, 0);
        GameMap.cameraX = (short)Math.min(GameMap.cameraX, GameMap.mapWidth - GameMap.viewWidth);
        GameMap.cameraY = (short)Math.max(GameMap.cameraY, 0);
        GameMap.cameraY = (short)Math.min(GameMap.cameraY, GameMap.mapHeight - GameMap.viewHeight);
    }
    
    /**
     * Ignores its arguments and returns false whether or not the key matches.
     */
    public final boolean canMoveTo(final int n, final int n2, final int n3, final int n4) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return false;
        }
        return false;
    }
    
    /**
     * Ignores its arguments and returns false whether or not the key matches.
     */
    public final boolean isBlocked(final int n, final int n2, final int n3, final int n4) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return false;
        }
        return false;
    }
    
    /**
     * Ignores its arguments and returns false whether or not the key matches.
     */
    public final boolean isSolid(final int n, final int n2) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return false;
        }
        return false;
    }
    
    /**
     * Returns true for any point once keyA matches, and false only when the key differs.
     */
    public final boolean isClear(final int n, final int n2) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns true when the box is free. It returns false on overlap with any hit box, or with any
     * entity still in state 0, tested as 37 by 10 at its position; entities in states 1 and 2
     * never block. The tested box is passed with y moved down by half its height. A key mismatch
     * also gives false, the same result as blocked.
     */
    public boolean checkCollision(final int x, final int y, final int width, final int height, final boolean b) {
        if (GameMap.keyB != ValidationTable.checks[19]) {
            return false;
        }
        if (GameMap.hitBoxes != null) {
            for (int i = 0; i < GameMap.hitBoxes.length; ++i) {
                if (ImageLoader.overlaps(x, y + height / 2, width, height, 56 + GameMap.hitBoxes[i][0], GameMap.hitBoxes[i][1], 50, 4)) {
                    return false;
                }
            }
        }
        if (this.entities != null) {
            for (int j = 0; j < this.entities.length; ++j) {
                if (ImageLoader.overlaps(x, y + height / 2, width, height, this.entities[j][0], this.entities[j][1], 37, 10) && this.entities[j][2] == 0) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
    
    public static void drawRepeated(final int id, final int y, final int spacing, final int count, final int layer) {
        if (GameMap.keyB != ValidationTable.checks[19]) {
            return;
        }
        ImageLoader.getImage(id).getHeight();
        // Starting at -1 places one extra copy at -spacing, to the left of x = 0, so count + 1
        // copies are drawn in total.
        for (int i = -1; i < count; ++i) {
            // Spacing 100 and count 3 give copies at x = -100, 0, 100 and 200.
            ImageLoader.drawImage(id, i * spacing, y, Graphics.TOP | Graphics.LEFT, (byte)0, layer);
        }
    }
    
    /**
     * rows must not be null: unlike the other row methods, it reads rows.length without a null
     * check.
     */
    public void drawSprites(final int id, final short[][] rows, final boolean b, final int layer) {
        if (GameMap.keyB != ValidationTable.checks[19]) {
            return;
        }
        int count = 0;
        for (int i = 0; i < rows.length; ++i) {
            for (int j = 0; j < count; ++j) {
                ImageLoader.drawImage(id, rows[i][0], rows[i][1], Graphics.BOTTOM | Graphics.HCENTER, (byte)0, layer);
            }
        }
    }
    
    /**
     * Replaces layout with groups read from a resource. The format is a short group count, then
     * for each group a short n, a short kept in column 0, a short that is skipped, and n records
     * of five bytes.
     */
    public void loadLevelFile(final String name) {
        if (GameMap.keyB != ValidationTable.checks[19]) {
            return;
        }
        Class source;
        // choose the class whose loader resolves the resource
        if (this instanceof TextMessage) {
            source = TextMessage.class;
        }
        else if (this instanceof MessageConnection) {
            source = MessageConnection.class;
        }
        else {
            source = this.getClass();
        }
        // Class.getResourceAsStream resolves a name without a leading slash relative to the chosen
        // class's package.
        final DataInputStream dataInputStream = new DataInputStream(source.getResourceAsStream(name));
        try {
            // If an IOException occurs, layout keeps the new array: groups not yet reached stay
            // null, and the group being read may be only partly filled.
            GameMap.layout = null;
            GameMap.layout = new short[dataInputStream.readShort()][];
            for (int i = 0; i < GameMap.layout.length; ++i) {
                // A length of 5n + 1 leaves column 0 for the header value and fits n records, so
                // length / 5 gives n back; n = 2 gives 11 slots, with records at 1 to 5 and 6 to
                // 10.
                GameMap.layout[i] = new short[5 * dataInputStream.readShort() + 1];
                // The value passes through a byte cast, so values outside -128 to 127 wrap; 200 is
                // stored as -56.
                GameMap.layout[i][0] = (byte)dataInputStream.readShort();
                dataInputStream.readShort();
                for (int j = 0; j < GameMap.layout[i].length / 5; ++j) {
                    GameMap.layout[i][5 * j + 1] = dataInputStream.readByte();
                    GameMap.layout[i][5 * j + 2] = dataInputStream.readByte();
                    GameMap.layout[i][5 * j + 3] = dataInputStream.readByte();
                    GameMap.layout[i][5 * j + 4] = dataInputStream.readByte();
                    GameMap.layout[i][5 * j + 5] = dataInputStream.readByte();
                }
            }
            dataInputStream.close();
        }
        catch (IOException ex) {
            System.out.println("load  Error!!!");
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns null when keyA does not match, so callers must check. The division truncates toward
     * zero, so a delta of -15 over 10 steps gives -1.
     */
    public static int[] computeStep(final int x1, final int y1, final int x2, final int y2, final int steps) {
        if (GameMap.keyA != ValidationTable.checks[18]) {
            return null;
        }
        final int[] step = new int[2];
        // steps is the number of steps and must not be zero, or the division throws
        // ArithmeticException. For example, (0,0) to (100,50) with steps = 10 gives a step of {10,
        // 5}.
        step[0] = (x2 - x1) / steps;
        step[1] = (y2 - y1) / steps;
        // When both deltas truncate to zero, for example (0,0) to (5,5) with steps = 10, a fixed
        // step of {10, 10} is returned so the mover still advances.
        if (step[0] == 0 && step[1] == 0) {
            // This fallback is positive on both axes, even when the target lies up or to the left.
            step[0] = 10;
            step[1] = 10;
        }
        return step;
    }
}
