import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host and sends it keys.
 */
final class Host
{
    /**
     * Raw key codes of the soft keys, sent as they are, not through getKeyCode.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int DOWN = Canvas.DOWN, UP = Canvas.UP, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
    /** heights of the logos shown before the menu, in the order they appeared */
    static final List<Integer> logosSeen = new ArrayList<Integer>();
    /**
     * Read and set only in the synchronized start, so the emulator launches once per JVM.
     */
    private static boolean started;

    interface Condition { boolean holds(); }

    static synchronized void start() throws Exception
    {
        if (started) return;
        started = true;
        // Record stores are kept in memory, so nothing saved outlives the JVM.
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "Main"});
        waitFor("main menu", 15000, new Condition() { public boolean holds() {
            if (Main.menu != null && Main.menu.logo != null) {
                int h = Main.menu.logo.getHeight();
                // Adds a height only when it differs from the last one, so repeated polls of one
                // logo add nothing.
                if (logosSeen.isEmpty() || logosSeen.get(logosSeen.size() - 1) != h) logosSeen.add(h);
            }
            // The main menu opens with the cursor on item 1, "new game".
            return Main.menu != null && Main.menu.cursor == 1;
        }});
    }

    static void waitFor(String what, long millis, Condition c) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            // The message gives the canvas, menu and game state, to show where the run got stuck.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what
                + " (canvas state " + Main.gameCanvas.state + ", cursor " + Main.menu.cursor
                + ", level " + Main.game.level + ", stage " + Main.game.stage + ")");
            Thread.sleep(5);
        }
    }

    static int code(int gameAction)
    {
        // Maps a game action to this device's key code.
        return Main.gameCanvas.getKeyCode(gameAction);
    }

    /** key events go through the host's event queue, in turn with painting, as the phone window's do */
    static void down(int keyCode)
    {
        org.microemu.MIDletBridge.getMIDletAccess(Main.instance).getDisplayAccess().keyPressed(keyCode);
    }

    static void up(int keyCode)
    {
        org.microemu.MIDletBridge.getMIDletAccess(Main.instance).getDisplayAccess().keyReleased(keyCode);
    }

    /** presses and releases a key, holding it for the given time */
    static void press(int keyCode, long holdMillis) throws Exception
    {
        down(keyCode);
        Thread.sleep(holdMillis);
        up(keyCode);
    }

    static void press(int keyCode) throws Exception
    {
        press(keyCode, 50);
    }

    /** the game action whose key hold() keeps down, 0 for none */
    static int held;

    /** lets go of the held key and holds the given game action's key instead (none for 0) */
    static void hold(int action)
    {
        // The same action again presses nothing, so a held key stays down across calls.
        if (action == held) return;
        // Releases the old key first, so two held keys never overlap.
        if (held != 0) up(code(held));
        held = action;
        if (action != 0) down(code(action));
    }

    /** from wherever the game is, back to the main menu the way the game goes after its final picture */
    static void mainMenu() throws Exception
    {
        start();
        Main.menu.loadImages(true);
        Main.menu.startGame(0);
        // Cursor back on item 1, "new game".
        waitFor("main menu", 3000, new Condition() { public boolean holds() { return Main.menu.cursor == 1; }});
    }

    /**
     * From wherever the game is, goes back to the main menu, then starts level n through "new
     * game" (and the level choice once levels are finished) and skips its intro; returns when
     * play has begun.
     */
    static void playLevel(final int n) throws Exception
    {
        mainMenu();
        // Releases any key hold() left down in an earlier test.
        hold(0);
        // A high score of at least n makes the level choice offer level n.
        if (n > Main.menu.highScore) Main.menu.highScore = n; // n levels finished
        press(code(FIRE));
        // With no level finished, "new game" goes straight to level 0's intro.
        if (Main.menu.highScore > 0) {
            waitFor("level choice", 3000, new Condition() { public boolean holds() { return Main.menu.cursor == 0; }});
            // The choice starts at cursor 0; n presses down reach level n, each one waited for.
            for (int i = 1; i <= n; i++) {
                final int c = i;
                press(code(DOWN));
                waitFor("level " + c, 3000, new Condition() { public boolean holds() { return Main.menu.cursor == c; }});
            }
            press(code(FIRE));
        }
        waitForIntro(n);
        press(code(FIRE)); // skip the intro text
        // Stage 0 is the intro, stage 1 play.
        waitFor("play", 3000, new Condition() { public boolean holds() { return Main.game.stage == 1; }});
    }

    /** waits until level n's intro text shows */
    static void waitForIntro(final int n) throws Exception
    {
        waitFor("level " + n + "'s intro", 5000, new Condition() { public boolean holds() {
            return Main.gameCanvas.state == GameCanvas.GAME && Main.game.level == n && Main.game.stage == 0; }});
    }

    /** the menu's screen: MenuScreen.MENU, SETTINGS, INSTRUCTIONS, ABOUT or HIGHSCORE */
    static int screen() throws Exception
    {
        // The field is private, so it is read by reflection.
        java.lang.reflect.Field f = MenuScreen.class.getDeclaredField("screen");
        f.setAccessible(true);
        return f.getInt(Main.menu);
    }

    /** waits until the menu shows the given screen with the cursor at the given item */
    static void waitForMenu(final int screen, final int cursor) throws Exception
    {
        waitFor("menu screen " + screen + ", item " + cursor, 3000, new Condition() { public boolean holds() {
            try { return screen() == screen && Main.menu.cursor == cursor && Main.gameCanvas.state == GameCanvas.MENU; }
            catch (Exception e) { throw new RuntimeException(e); } }});
    }

    /** MusicPlayer's player for track i */
    static javax.microedition.media.Player track(int i) throws Exception
    {
        java.lang.reflect.Field f = MusicPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        return ((javax.microedition.media.Player[]) f.get(null))[i];
    }

    static boolean noAlert()
    {
        // An alert would replace the game canvas as the current displayable.
        return Main.display.getCurrent() == Main.gameCanvas;
    }
}
