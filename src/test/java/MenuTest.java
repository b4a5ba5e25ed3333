/*
 * Sends keys through the host to exercise the menu: the settings toggles and their saved record,
 * the instructions and about screens, text wrapping, the level choice, the hidden resume item, and
 * pausing from play by a soft key or by another displayable taking the screen. Most tests start
 * from Host.mainMenu and move with to. That helper presses down once per item and waits for each
 * cursor step before the next press, so presses are not sent faster than the menu follows them.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest
{
    /**
     * Only moves down; if the cursor is already at or past the item, it returns at once.
     */
    private static void to(int item) throws Exception
    {
        while (Main.menu.cursor < item) {
            final int next = Main.menu.cursor + 1;
            Host.press(Host.code(Host.DOWN));
            Host.waitForMenu(MenuScreen.MENU, next);
        }
    }

    private static void waitForText(final String firstWords, final String lastWords) throws Exception
    {
        Host.waitFor("text " + firstWords, 3000, new Host.Condition() { public boolean holds() {
            Vector lines = Main.menu.textLines;
            // Matching both the first line's start and the last line's end tells one loaded text
            // from another.
            return lines.size() > 0 && ((String) lines.elementAt(0)).startsWith(firstWords) && ((String) lines.lastElement()).endsWith(lastWords); }});
    }

    @Test
    public void settingsToggleAreSavedAndSurviveLoadSettings() throws Exception
    {
        Host.mainMenu();
        to(2);
        Host.press(Host.code(Host.FIRE));
        Host.waitForMenu(MenuScreen.SETTINGS, 0);
        assertEquals(Player.STARTED, Host.track(0).getState()); // title music
        // The wait needs both sound turned off and track 0 no longer started.
        Host.press(Host.code(Host.FIRE)); // select toggles the item under the cursor
        Host.waitFor("sound off", 3000, new Host.Condition() { public boolean holds() {
            try { return !Main.menu.settings[0] && Host.track(0).getState() != Player.STARTED; }
            catch (Exception e) { throw new RuntimeException(e); } }});
        Host.press(Host.code(Host.DOWN));
        Host.waitForMenu(MenuScreen.SETTINGS, 1);
        // The right soft key toggles the item under the cursor too, here item 1.
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor("vibration off", 3000, new Host.Condition() { public boolean holds() { return !Main.menu.settings[1]; }});
        Field items = MenuScreen.class.getDeclaredField("menuItems");
        items.setAccessible(true);
        String[] labels = ((String[][]) items.get(Main.menu))[1];
        assertEquals("Sound off", labels[0]);
        assertEquals("Vibration off", labels[1]);

        RecordStore store = RecordStore.openRecordStore("BanditosDb", false);
        // One record is expected: the sound flag, the vibration flag, then the high score as an
        // int.
        assertEquals(1, store.getNumRecords());
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
        store.closeRecordStore();
        assertFalse(saved.readBoolean());
        assertFalse(saved.readBoolean());
        assertEquals(Main.menu.highScore, saved.readInt());
        // what the next start reads back
        Main.menu.settings[0] = Main.menu.settings[1] = true;
        Method load = MenuScreen.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        load.invoke(Main.menu);
        assertFalse(Main.menu.settings[0]);
        assertFalse(Main.menu.settings[1]);

        Host.press(Host.LEFT_SOFT);
        Host.waitForMenu(MenuScreen.MENU, 2);
        // Stopping track 1 first means the silence checked after playLevel comes from the sound
        // setting.
        MusicPlayer.stop(1); // as an earlier test may have left it
        Host.playLevel(0);
        assertNotEquals(Player.STARTED, Host.track(1).getState()); // "begin" stays silent
    }

    /** opens a help screen from its menu item and waits for its text */
    private static void openHelp(int item, String firstWords, String lastWords) throws Exception
    {
        Host.mainMenu();
        to(item);
        Host.press(Host.code(Host.FIRE));
        Host.waitForMenu(item, 0); // INSTRUCTIONS and ABOUT are their items' numbers
        waitForText(firstWords, lastWords);
    }

    @Test
    public void instructionsScrollAndGoBack() throws Exception
    {
        openHelp(MenuScreen.INSTRUCTIONS, "Walk with left", "resume it.");
        final MenuScreen menu = Main.menu;
        assertTrue(menu.textLines.size() > menu.linesPerPage);
        // Down is held until textScroll reaches size minus linesPerPage. It is held half a second
        // longer to show the scroll goes no further.
        Host.down(Host.code(Host.DOWN));
        Host.waitFor("last page", 8000, new Host.Condition() { public boolean holds() {
            return menu.textScroll == menu.textLines.size() - menu.linesPerPage; }});
        Thread.sleep(500);
        Host.up(Host.code(Host.DOWN));
        assertEquals(menu.textLines.size() - menu.linesPerPage, menu.textScroll); // stops there
        Host.down(Host.code(Host.UP));
        Host.waitFor("first page", 8000, new Host.Condition() { public boolean holds() { return menu.textScroll == 0; }});
        Host.up(Host.code(Host.UP));
        Host.press(Host.LEFT_SOFT);
        Host.waitForMenu(MenuScreen.MENU, 3);
    }

    @Test
    public void aboutShowsItsTextAndGoesBack() throws Exception
    {
        openHelp(MenuScreen.ABOUT, "A small platform game", "placeholders.");
        Host.press(Host.LEFT_SOFT);
        Host.waitForMenu(MenuScreen.MENU, 4);
    }

    @Test
    public void wrappingKeepsWordsWholeWithinTheFrame() throws Exception
    {
        Host.mainMenu();
        // Every line must fit the background's width less 20 px in the canvas font. The lines
        // joined with single spaces must also equal the file's text with its newlines as spaces,
        // so no word is split or dropped.
        int width = Main.menu.menuBg.getWidth() - 20;
        Main.menu.loadText("/text/instr.txt", width);
        Vector lines = Main.menu.textLines;
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(Main.gameCanvas.font.stringWidth((String) lines.elementAt(i)) <= width);
            joined.append(i > 0 ? " " : "").append(lines.elementAt(i));
        }
        String text = new String(Files.readAllBytes(Paths.get("src/main/resources/text/instr.txt")), "UTF-8");
        assertEquals(text.replace('\n', ' ').trim(), joined.toString());
    }

    @Test
    public void theLevelChoiceStopsAtTheLevelAfterTheHighest() throws Exception
    {
        Host.mainMenu();
        Main.menu.highScore = 2; // two levels finished
        Host.press(Host.code(Host.FIRE));
        Host.waitForMenu(MenuScreen.HIGHSCORE, 0);
        // Three downs are sent but the cursor must settle at 2, and it must still be there 300 ms
        // later.
        for (int i = 0; i < 3; i++) Host.press(Host.code(Host.DOWN), 300);
        Host.waitForMenu(MenuScreen.HIGHSCORE, 2);
        Thread.sleep(300);
        assertEquals(2, Main.menu.cursor);
        Host.press(Host.code(Host.FIRE));
        Host.waitForIntro(2);
        assertEquals("The ride", Main.menu.textLines.elementAt(0));
    }

    @Test
    public void theCursorCannotReachTheHiddenResumeItem() throws Exception
    {
        Host.mainMenu();
        Host.press(Host.code(Host.UP));
        Thread.sleep(500);
        // Up from item 1 leaves the cursor at 1 when no game is paused.
        assertEquals(1, Main.menu.cursor);
    }

    @Test
    public void aSoftKeyPausesAndResumeGoesBackIntoTheLevel() throws Exception
    {
        Host.playLevel(0);
        Host.press(Host.code(Host.RIGHT), 400);
        Thread.sleep(500);
        // x is taken after half a second without keys, so after resume the player must be exactly
        // where it stood.
        int x = Main.game.playerX;
        Host.press(Host.LEFT_SOFT);
        Host.waitForMenu(MenuScreen.MENU, 0); // resume shown and selected
        assertEquals(1, Main.menu.startIndex);
        Host.press(Host.code(Host.FIRE));
        Host.waitFor("the level", 3000, new Host.Condition() { public boolean holds() { return Main.gameCanvas.state == GameCanvas.GAME; }});
        assertEquals(0, Main.game.level);
        assertEquals(1, Main.game.stage);
        assertEquals(x, Main.game.playerX);
        assertTrue(Host.noAlert());
    }

    @Test
    public void leavingTheScreenDuringPlayPausesWithTheMenuDrawn() throws Exception
    {
        Host.playLevel(0);
        // A Form taking the screen must pause into the menu with resume selected. Rendering the
        // menu into an offscreen image then checks it draws in that state before fire resumes
        // play.
        Main.display.setCurrent(new Form("call"));
        Host.waitForMenu(MenuScreen.MENU, 0);
        Main.menu.render(Image.createImage(Main.gameCanvas.width, Main.gameCanvas.height).getGraphics());
        Main.display.setCurrent(Main.gameCanvas);
        Host.press(Host.code(Host.FIRE));
        Host.waitFor("the level", 3000, new Host.Condition() { public boolean holds() { return Main.gameCanvas.state == GameCanvas.GAME; }});
        assertEquals(1, Main.game.stage);
    }
}
