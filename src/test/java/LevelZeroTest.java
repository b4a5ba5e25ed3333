/*
 * Plays all of level 0 from a fresh start: new game, the intro, down the ladder, right to the
 * goal. It then checks the menu's high score and the record saved in the store.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelZeroTest
{
    @Test
    public void newGamePlaysLevelZeroToItsCompletion() throws Exception
    {
        Host.start();
        final GameScreen game = Main.game;
        // Host.start leaves the cursor on item 1. With no level finished, fire goes straight to
        // level 0's intro and no level choice is shown.
        Host.press(Host.code(Host.FIRE)); // "new game", no level finished yet
        Host.waitForIntro(0);
        assertEquals("The mine", Main.menu.textLines.elementAt(0));
        Host.waitFor("play after the intro's 60 ticks", 8000, new Host.Condition() { public boolean holds() { return game.stage == 1; }});

        Host.down(Host.code(Host.RIGHT));
        Host.down(Host.code(Host.DOWN)); // down the ladder in column 6
        Host.waitFor("lower row", 8000, new Host.Condition() { public boolean holds() {
            return game.platformIndex == 1 && game.playerState == 0; }});
        Host.up(Host.code(Host.DOWN));
        assertEquals(0, game.checkpointIndex);
        Host.down(Host.code(Host.RIGHT)); // to the goal
        Host.waitFor("level complete", 5000, new Host.Condition() { public boolean holds() { return game.stage == 3; }});
        Host.up(Host.code(Host.RIGHT));
        Host.waitForIntro(1);

        assertEquals(1, Main.menu.highScore);
        RecordStore store = RecordStore.openRecordStore("BanditosDb", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
        store.closeRecordStore();
        // The record holds two booleans before the int, so they are read and dropped to line the
        // int up; the int must be 1 after level 0.
        saved.readBoolean();
        saved.readBoolean();
        assertEquals(1, saved.readInt());
        assertTrue(Host.noAlert());
    }
}
