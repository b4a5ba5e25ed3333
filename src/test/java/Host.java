import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host and sends it keys.
 */
final class Host
{
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** heights of the logos shown before the menu, in the order they appeared */
    static final List<Integer> logosSeen = new ArrayList<Integer>();
    private static boolean started;

    interface Condition { boolean holds(); }

    static synchronized void start() throws Exception
    {
        if (started) return;
        started = true;
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "Main"});
        waitFor("main menu", 15000, new Condition() { public boolean holds() {
            if (Main.menu != null && Main.menu.logo != null) {
                int h = Main.menu.logo.getHeight();
                if (logosSeen.isEmpty() || logosSeen.get(logosSeen.size() - 1) != h) logosSeen.add(h);
            }
            return Main.menu != null && Main.menu.cursor == 1;
        }});
    }

    static void waitFor(String what, long millis, Condition c) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    static int code(int gameAction)
    {
        return Main.gameCanvas.getKeyCode(gameAction);
    }

    /** presses and releases a key, holding it for the given time */
    static void press(int keyCode, long holdMillis) throws Exception
    {
        Main.gameCanvas.keyPressed(keyCode);
        Thread.sleep(holdMillis);
        Main.gameCanvas.keyReleased(keyCode);
    }

    static void press(int keyCode) throws Exception
    {
        press(keyCode, 50);
    }

    static boolean noAlert()
    {
        return Main.display.getCurrent() == Main.gameCanvas;
    }

    static final int DOWN = Canvas.DOWN, UP = Canvas.UP, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
}
