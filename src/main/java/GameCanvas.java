/*
 * Runs the game: a thread calls update and then repaint about every 60 ms. Update moves the hero
 * from held keys, breaks objects on fire, loads actor waves as the camera reaches them and ages
 * effects. Paint draws the map's queued images, then items, effects, active actors and the hero,
 * all offset by the camera. Most shared state lives in GameMap's static fields, which update reads
 * and writes each frame. The constructor's startLevel call resets the map, actors, items and
 * effects before any update.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
    static final int FRAME_MILLIS = 60;
    static final int HERO_START_X = 20;
    static final int HERO_START_Y = 200;
    static final int HERO_SIZE = 16;
    static final int HERO_SPEED = 4;
    static final int REACH = 8;
    static final int EFFECT_FRAMES = 4;
    static final int EFFECT_SIZE = 4;
    static final int ACTOR_WIDTH = 16;
    static final int ACTOR_HEIGHT = 24;
    // effects, each {x, y, type, dx, dy, frames left}
    static Vector effects = new Vector();
    GameMap map;
    Actor[] actors;
    // items, each the nine values given to spawnItem
    Vector items = new Vector();
    Feedback feedback = new Feedback();
    int heroX;
    int heroY;
    /**
     * Bit mask of held game actions, with bit n set while action n is held; startLevel leaves it
     * unchanged.
     */
    int keys;
    /**
     * Set by a FIRE press and cleared at the end of every update, so one press acts on a single
     * frame.
     */
    boolean fire;
    Thread loop;

    public GameCanvas() {
        this.setFullScreenMode(true);
        this.map = new GameMap(this, this.getWidth(), this.getHeight());
        this.startLevel(0);
    }

    void startLevel(final int n) {
        this.map.loadLevel(n);
        this.heroX = GameCanvas.HERO_START_X;
        this.heroY = GameCanvas.HERO_START_Y;
        this.actors = new Actor[0];
        this.items.removeAllElements();
        GameCanvas.effects.removeAllElements();
    }

    public void start() {
        this.loop = new Thread(this);
        this.loop.start();
    }

    public void stop() {
        // The loop thread checks this field each frame and exits once it no longer refers to that
        // thread, after finishing its current frame.
        this.loop = null;
    }

    public void run() {
        final Thread thread = Thread.currentThread();
        while (this.loop == thread) {
            final long started = System.currentTimeMillis();
            this.update();
            this.repaint();
            this.serviceRepaints();
            // Sleeps what remains of the 60 ms frame: a frame that took 70 ms gives -10, and the
            // next frame starts at once.
            final long wait = GameCanvas.FRAME_MILLIS - (System.currentTimeMillis() - started);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                }
                catch (InterruptedException ex) {
                    // An interrupt ends the loop.
                    return;
                }
            }
        }
    }

    protected void keyPressed(final int keyCode) {
        final int action = this.getGameAction(keyCode);
        // For example, RIGHT (game action 5) sets bit 1 << 5 = 32, and the release clears it
        // again.
        this.keys |= 1 << action;
        this.fire |= action == Canvas.FIRE;
    }

    protected void keyReleased(final int keyCode) {
        this.keys &= ~(1 << this.getGameAction(keyCode));
    }

    boolean held(final int action) {
        return (this.keys & (1 << action)) != 0;
    }

    void update() {
        int x = this.heroX;
        int y = this.heroY;
        if (this.held(Canvas.LEFT)) {
            x -= GameCanvas.HERO_SPEED;
        }
        if (this.held(Canvas.RIGHT)) {
            x += GameCanvas.HERO_SPEED;
        }
        if (this.held(Canvas.UP)) {
            y -= GameCanvas.HERO_SPEED;
        }
        if (this.held(Canvas.DOWN)) {
            y += GameCanvas.HERO_SPEED;
        }
        // x is clamped only on the left; y is held between the map's ground line and the last row
        // where the 16-pixel hero still fits.
        x = Math.max(x, 0);
        y = Math.min(Math.max(y, GameMap.groundY), GameMap.mapHeight - GameCanvas.HERO_SIZE);
        // The move is kept only when checkCollision returns true, so a blocked step leaves the
        // hero where it was on both axes.
        if (this.map.checkCollision(x, y, GameCanvas.HERO_SIZE, GameCanvas.HERO_SIZE, false)) {
            this.heroX = x;
            this.heroY = y;
        }
        if (this.fire && this.map.entities != null) {
            for (int i = 0; i < this.map.entities.length; ++i) {
                final short[] entity = this.map.entities[i];
                // The reach box spans 8 pixels either side of the hero and covers its lower half:
                // a hero at (232, 200) gives x 224 to 256 and y 208 to 224. It is tested against
                // each 37x10 object still in state 0, and a hit sets state 1; objects in later
                // states are left alone.
                if (entity[2] == 0 && ImageLoader.overlaps(this.heroX - GameCanvas.REACH, this.heroY + GameCanvas.HERO_SIZE / 2, GameCanvas.HERO_SIZE + 2 * GameCanvas.REACH, GameCanvas.HERO_SIZE, entity[0], entity[1], 37, 10)) {
                    entity[2] = 1;
                }
            }
        }
        this.fire = false;
        if (this.heroX >= GameMap.levelEnd) {
            // Levels wrap after six, so level 5 is followed by level 0.
            this.startLevel((GameMap.level + 1) % 6);
        }
        this.map.updateCamera(this.heroX, this.heroY, false);
        // Every phase whose start lies within the camera's right edge is taken in one frame, each
        // replacing the actors, so a jump over several phases keeps only the last one's actors.
        while (GameMap.phase < GameMap.layout.length && GameMap.layout[GameMap.phase][0] <= GameMap.cameraX + GameMap.viewWidth) {
            final short[][] rows = this.map.getLevelData(GameMap.level, GameMap.phase);
            // A phase with no rows gives an empty actor array.
            this.actors = new Actor[rows == null ? 0 : rows.length];
            for (int i = 0; i < this.actors.length; ++i) {
                this.actors[i] = new Actor(rows[i]);
            }
            ++GameMap.phase;
        }
        this.map.moveEntities(GameMap.spriteRows);
        // Counting down lets removeElementAt run without skipping the next effect. With
        // EFFECT_FRAMES 4, an effect lasts through three updates and is removed on the fourth.
        for (int i = GameCanvas.effects.size() - 1; i >= 0; --i) {
            if (--((int[]) GameCanvas.effects.elementAt(i))[5] <= 0) {
                GameCanvas.effects.removeElementAt(i);
            }
        }
    }

    public void spawnItem(final int x, final int y, final int type, final int n, final int n2, final int width, final int height, final int n3, final int n4) {
        // Stores the arguments as a new array; paint reads only x, y, width and height.
        this.items.addElement(new int[] { x, y, type, n, n2, width, height, n3, n4 });
    }

    public static void spawnEffect(final int x, final int y, final int type, final int dx, final int dy) {
        GameCanvas.effects.addElement(new int[] { x, y, type, dx, dy, GameCanvas.EFFECT_FRAMES });
    }

    protected void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Shake offsets everything drawn this frame by the same amount, and the translation is
        // undone at the end so the next paint starts from the origin.
        final int shake = this.feedback.shake();
        g.translate(shake, shake);
        this.map.render(g);
        // Images queued by render are drawn here before the boxes, so items, effects, actors and
        // the hero appear above them.
        ImageLoader.flush(g);
        for (int i = 0; i < this.items.size(); ++i) {
            final int[] item = (int[]) this.items.elementAt(i);
            GameCanvas.fillBox(g, 0x00FF00, item[0], item[1], item[5], item[6]);
        }
        for (int i = 0; i < GameCanvas.effects.size(); ++i) {
            final int[] effect = (int[]) GameCanvas.effects.elementAt(i);
            // An effect is drawn at its start plus its fixed offset; nothing here changes x, y, dx
            // or dy.
            GameCanvas.fillBox(g, 0xFFFFFF, effect[0] + effect[3], effect[1] + effect[4], GameCanvas.EFFECT_SIZE, GameCanvas.EFFECT_SIZE);
        }
        for (int i = 0; i < this.actors.length; ++i) {
            if (this.actors[i].active) {
                GameCanvas.fillBox(g, 0xFF0000, this.actors[i].data[1], this.actors[i].data[2], GameCanvas.ACTOR_WIDTH, GameCanvas.ACTOR_HEIGHT);
            }
        }
        GameCanvas.fillBox(g, 0x0000FF, this.heroX, this.heroY, GameCanvas.HERO_SIZE, GameCanvas.HERO_SIZE);
        g.translate(-shake, -shake);
    }

    static void fillBox(final Graphics g, final int color, final int x, final int y, final int w, final int h) {
        g.setColor(color);
        // Turns map coordinates into screen coordinates by subtracting the camera position.
        g.fillRect(x - GameMap.cameraX, y - GameMap.cameraY, w, h);
    }
}
