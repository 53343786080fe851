import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class Emulator {
    static GameMIDlet midlet;
    // what the start made current, its level, map width and view size, and whether its frame loop ran
    static Displayable shown;
    static int[] atStart;
    static boolean framesRan;

    // starts GameMIDlet once, as the host starts it, then stops and hides its canvas so a test owns the game
    static GameMIDlet start() throws InterruptedException {
        if (Emulator.midlet == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
            Emulator.midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            final Display display = Display.getDisplay(Emulator.midlet);
            while (display.getCurrent() == null) {
                Thread.sleep(10);
            }
            Emulator.shown = display.getCurrent();
            final Thread loop = Emulator.midlet.canvas.loop;
            Emulator.framesRan = loop.isAlive();
            Emulator.midlet.canvas.stop();
            loop.join();
            Emulator.atStart = new int[] { GameMap.level, GameMap.mapWidth, GameMap.viewWidth, GameMap.viewHeight };
            final Form form = new Form("tests");
            display.setCurrent(form);
            while (display.getCurrent() != form) {
                Thread.sleep(10);
            }
        }
        return Emulator.midlet;
    }
}
