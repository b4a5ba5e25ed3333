/*
 * Drives the player through the platform layout with held keys and checks what happens along the
 * way. The cases are the pickup and companion on level 1, the final picture after level 8 and the
 * return to the menu, a thrown pickup stunning the boss, death by enemy or bomb with a restart at
 * the checkpoint, and a type-one enemy's push on level 3. overTheLedge is the shared route.
 * runToTheGoal adds the wait for stage 3 and releases both keys.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Levels 1, 3, 7 and 8 share one layout: a floor, a ledge over a patrolling enemy, a pickup, a
 * checkpoint, the goal.
 */
public class PlatformLevelsTest
{
    /** from the start: right, onto the ledge over the enemy and off its far edge, leaving right held */
    private static void overTheLedge(final GameScreen game) throws Exception
    {
        Host.down(Host.code(Host.RIGHT));
        // The jump starts at x 120 with up pressed and left down. The player must then stand on
        // platform 1 at y 192.
        Host.waitFor("take-off", 5000, new Host.Condition() { public boolean holds() { return game.playerX >= 120; }});
        Host.down(Host.code(Host.UP));
        Host.waitFor("the ledge", 3000, new Host.Condition() { public boolean holds() { return game.playerState == 0 && game.platformIndex == 1; }});
        assertEquals(192, game.playerY);
        // Right stays held, so the player walks off the ledge's far end; the wait ends once it
        // stands on platform 0 past x 320.
        Host.waitFor("the floor past the ledge", 3000, new Host.Condition() { public boolean holds() {
            return game.playerState == 0 && game.platformIndex == 0 && game.playerX > 320; }});
    }

    /** from the start over the ledge and on to the goal */
    private static void runToTheGoal(final GameScreen game) throws Exception
    {
        overTheLedge(game);
        Host.waitFor("level complete", 3000, new Host.Condition() { public boolean holds() { return game.stage == 3; }});
        Host.up(Host.code(Host.UP));
        Host.up(Host.code(Host.RIGHT));
    }

    @Test
    public void finishesLevelOneFromItsStart() throws Exception
    {
        Host.playLevel(1);
        final GameScreen game = Main.game;
        int throwables = game.throwables;
        runToTheGoal(game);
        assertEquals(throwables + 1, game.throwables); // the pickup on the way
        assertEquals(0, game.checkpointIndex);
        assertTrue(game.companionX > 200); // the companion came along
        Host.waitForIntro(2);
        assertTrue(Host.noAlert());
    }

    @Test
    public void finishingLevelEightShowsTheFinalPictureAndAKeyReturnsToTheMenu() throws Exception
    {
        Host.playLevel(8);
        final GameScreen game = Main.game;
        runToTheGoal(game);
        // Stage 4 needs the final image loaded and track 4 started. A fire press then returns to
        // the menu at item 1 with track 4 stopped and track 0 started.
        Host.waitFor("the final picture and its track", 5000, new Host.Condition() { public boolean holds() {
            try { return game.stage == 4 && game.finalImage != null && Host.track(4).getState() == Player.STARTED; }
            catch (Exception e) { throw new RuntimeException(e); } }});
        Host.press(Host.code(Host.FIRE));
        Host.waitForMenu(MenuScreen.MENU, 1); // "new game"
        assertEquals(0, Main.menu.startIndex);
        assertNotEquals(Player.STARTED, Host.track(4).getState());
        assertEquals(Player.STARTED, Host.track(0).getState()); // title music
        assertTrue(Host.noAlert());
    }

    @Test
    public void aThrownPickupStunsTheBoss() throws Exception
    {
        Host.playLevel(1);
        final GameScreen game = Main.game;
        final int throwables = game.throwables;
        Host.down(Host.code(Host.RIGHT));
        Host.waitFor("the pickup", 3000, new Host.Condition() { public boolean holds() { return game.throwables == throwables + 1; }});
        Host.up(Host.code(Host.RIGHT));
        Host.waitFor("the boss overhead", 8000, new Host.Condition() { public boolean holds() {
            // The player waits until the boss is within 2 px horizontally with accelX 0. Only then
            // does fire throw, and one throwable is gone by the time the key is released.
            return Math.abs(game.targetX - game.playerX) <= 2 && game.accelX == 0; }});
        Host.press(Host.code(Host.FIRE));
        assertEquals(throwables, game.throwables);
        // A positive shakeTimer marks the boss as stunned, and the stage stays 1.
        Host.waitFor("the boss stunned", 3000, new Host.Condition() { public boolean holds() { return game.shakeTimer > 0; }});
        assertEquals(1, game.stage);
    }

    @Test
    public void anEnemyOrABombKillsAndTheLevelRestartsAtTheCheckpoint() throws Exception
    {
        Host.playLevel(1);
        final GameScreen game = Main.game;
        overTheLedge(game);
        Host.waitFor("the checkpoint", 5000, new Host.Condition() { public boolean holds() { return game.checkpointIndex == 0; }});
        Host.up(Host.code(Host.UP));
        Host.up(Host.code(Host.RIGHT));
        Host.down(Host.code(Host.LEFT)); // back along the floor into the enemy under the ledge
        for (int death = 0; death < 2; death++) { // then, standing still, the boss's bomb
            Host.waitFor("dying", 10000, new Host.Condition() { public boolean holds() { return game.stage == 2; }});
            Host.up(Host.code(Host.LEFT));
            Host.waitFor("restart", 5000, new Host.Condition() { public boolean holds() { return game.stage == 1; }});
            // Both deaths must restart at 26 * 16 + 8 = 424, on platform 0 at y 224.
            assertEquals(26 * 16 + 8, game.playerX);
            assertEquals(224, game.playerY);
            assertEquals(0, game.platformIndex);
        }
    }

    @Test
    public void aTypeOneEnemyPushesThePlayerAside() throws Exception
    {
        Host.playLevel(3);
        Host.press(Host.code(Host.LEFT), 1500);
        // 8 + 16 + 13 = 37. The stage staying 1 shows the push does not kill.
        assertEquals(8 + 32 / 2 + 13, Main.game.playerX); // pushed off its right side
        assertEquals(1, Main.game.stage);
    }
}
