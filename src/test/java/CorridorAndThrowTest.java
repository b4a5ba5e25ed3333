import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Level 4, the corridor: the boss stops at 256 and 896 px, a floor hazard at 448, enemies on the
 * floor at 576..640 and 960..1024 and in the air at 768..832, a falling hazard at 1088, the
 * checkpoint at 336. Level 5, the throw.
 */
public class CorridorAndThrowTest
{
    /** distance to the nearest floor hazard, or floor enemy if asked, ahead of the player */
    private static int floorThreat(GameScreen game, boolean enemies)
    {
        // Stays Integer.MAX_VALUE when nothing lies ahead, so the caller's "< 70" test never
        // starts a jump.
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < game.objectX.length; i++)
            if (game.objectType[i] == 0 && game.objectX[i] + 16 > game.playerX) nearest = Math.min(nearest, game.objectX[i] + 16 - game.playerX);
        // Only enemies with y 0, on the floor, count; those in the air are never jumped.
        for (int i = 0; enemies && i < game.enemyX.length; i++)
            if (game.enemyY[i] == 0 && game.enemyX[i] > game.playerX) nearest = Math.min(nearest, game.enemyX[i] - game.playerX);
        return nearest;
    }

    /**
     * Walks right to the given x or until the stage changes: holds fire, standing, while the boss
     * waits on screen, while a shot flies and while the falling hazard ahead is low; jumps floor
     * hazards, and floor enemies if asked.
     */
    private static void corridor(GameScreen game, boolean jumpEnemies, int toX) throws Exception
    {
        long end = System.currentTimeMillis() + 60000;
        while (game.stage == 1 && game.playerX < toX) {
            assertTrue("the corridor takes too long", System.currentTimeMillis() < end);
            // The boss waits when it is not accelerating, is still ahead, and its x is within 5 px
            // of the canvas's right edge.
            boolean bossWaiting = game.accelX == 0 && game.targetX - game.cameraX <= Main.gameCanvas.width - 5 && game.targetX > game.playerX;
            boolean falling = false;
            for (int i = 0; i < game.objectX.length; i++)
                falling |= game.objectType[i] == 3 && game.objectX[i] - game.playerX < 60 && game.objectX[i] + 32 > game.playerX - 19 && game.objectY[i] > -10 && game.objectY[i] < 100;
            if (bossWaiting || game.effectActive || falling) Host.hold(Host.FIRE);
            else if (game.playerState == 0 && floorThreat(game, jumpEnemies) < 70 && game.velocityY >= 6) {
                Host.down(Host.code(Host.UP));
                // Gives the jump 100 ms to begin before the loop looks at the state again.
                Thread.sleep(100);
            }
            else Host.hold(Host.RIGHT);
            Thread.sleep(10);
        }
        // Releases the held key, so the next test starts with none down.
        Host.hold(0);
    }

    @Test
    public void finishesLevelFourFromItsStart() throws Exception
    {
        Host.playLevel(4);
        final GameScreen game = Main.game;
        corridor(game, true, Integer.MAX_VALUE);
        // Stage 3 is the level complete.
        assertEquals(3, game.stage);
        assertTrue(game.playerX > 1280 - 64);
        Host.waitForIntro(5);
        assertTrue(Host.noAlert());
    }

    @Test
    public void holdingFireFacingRightReturnsTheBossesShot() throws Exception
    {
        Host.playLevel(4);
        final GameScreen game = Main.game;
        Host.down(Host.code(Host.RIGHT));
        Host.waitFor("the boss on screen", 5000, new Host.Condition() { public boolean holds() {
            return game.targetX - game.cameraX <= Main.gameCanvas.width - 5; }});
        Host.down(Host.code(Host.FIRE));
        Host.waitFor("the shot", 5000, new Host.Condition() { public boolean holds() { return game.effectActive; }});
        Host.waitFor("the shot returned", 5000, new Host.Condition() { public boolean holds() { return game.effectVX > 0; }});
        Host.up(Host.code(Host.FIRE));
        assertEquals(1, game.stage);
        assertFalse(game.facingLeft);
    }

    @Test
    public void anEnemyKillsAndTheLevelRestartsAtTheCheckpoint() throws Exception
    {
        Host.playLevel(4);
        final GameScreen game = Main.game;
        corridor(game, false, 700); // over the floor hazard, into the first floor enemy
        assertEquals(0, game.checkpointIndex);
        assertEquals(2, game.stage);
        // Within 28 px (19 + 16 / 2 + 1) of the first floor enemy, where the player died.
        assertTrue(Math.abs(game.playerX - game.enemyX[0]) < 19 + 16 / 2 + 1);
        Host.waitFor("restart", 5000, new Host.Condition() { public boolean holds() { return game.stage == 1; }});
        // 10 * 32 + 16 = 336, the checkpoint.
        assertEquals(10 * 32 + 16, game.playerX);
        assertEquals(1, game.stopIndex); // the boss waits at its next stop
    }

    private static void press(int action) throws Exception
    {
        Host.press(Host.code(action), 80);
        Thread.sleep(80);
    }

    @Test
    public void finishesLevelFiveFromItsStartAfterAMissComesBack() throws Exception
    {
        Host.playLevel(5);
        final GameScreen game = Main.game;
        press(Host.FIRE); // weapon 0 at power 5 falls far short
        // The shot has come back once effectVX is -10 and the effect is no longer active.
        Host.waitFor("the miss back", 10000, new Host.Condition() { public boolean holds() { return game.effectVX == -10 && !game.effectActive; }});
        assertEquals(1, game.stage);
        press(Host.UP); // weapon 1
        while (game.power < 10) press(Host.RIGHT);
        int miss = 0, ahead = 0; // the last throw's landing off the target, and how far ahead the target was then
        for (int throwing = 0; game.stage == 1; throwing++) {
            assertTrue("no hit in 10 throws", throwing < 10);
            // Example: the last throw landed 150 px past the target when the target was 400 px
            // ahead, and it is now 420 px ahead, so error = 150 - 20 = 130.
            int error = throwing == 0 ? 0 : miss - (game.targetX - game.playerX - ahead); // the last miss, moved as the target has since
            // Rounds to the nearest 100: error 130 gives (130 + 50) / 100 = 1 step left; under 50
            // px gives none.
            for (int i = 0; i < (Math.abs(error) + 50) / 100; i++) press(error < 0 ? Host.RIGHT : Host.LEFT); // a step of power moves the landing about 100 px
            ahead = game.targetX - game.playerX;
            press(Host.FIRE);
            // Stage 3 means a hit; effectVX -10 means the shot landed off the target.
            Host.waitFor("the landing", 10000, new Host.Condition() { public boolean holds() { return game.stage == 3 || game.effectVX == -10; }});
            if (game.stage == 3) break;
            // Positive when the throw landed past the target.
            miss = game.effectX - game.targetX;
            Host.waitFor("the miss back", 20000, new Host.Condition() { public boolean holds() { return !game.effectActive; }});
        }
        Host.waitForIntro(6);
        // Finishing level 5 raises the high score to 6.
        assertEquals(6, Main.menu.highScore);
        assertTrue(Host.noAlert());
    }

    @Test
    public void powerStaysWithin1And20AndTheWeaponWithin0And4() throws Exception
    {
        Host.playLevel(5);
        GameScreen game = Main.game;
        // More presses than the range holds, so the upper clamp is reached.
        for (int i = 0; i < 17; i++) press(Host.RIGHT);
        assertEquals(20, game.power);
        // 21 steps down from 20 would pass 1 without the lower clamp.
        for (int i = 0; i < 21; i++) press(Host.LEFT);
        assertEquals(1, game.power);
        for (int i = 0; i < 6; i++) press(Host.UP);
        assertEquals(4, game.weaponLevel);
        for (int i = 0; i < 6; i++) press(Host.DOWN);
        assertEquals(0, game.weaponLevel);
    }
}
