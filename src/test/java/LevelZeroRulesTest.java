/*
 * Plays level 0 through the emulator host and checks its rules: a wall stops the player, the
 * ladder climbs both ways, an enemy's shot kills with a restart at the checkpoint, and fire held
 * while facing the shot stops it. Three tests begin with downTheLadder, which ends with the player
 * standing on the lower row. From there, intoTheEnemysRange walks left until the player is in the
 * enemy's range.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelZeroRulesTest
{
    /**
     * Returns once the player stands on platform 1 with the down key released.
     */
    private GameScreen downTheLadder() throws Exception
    {
        Host.playLevel(0);
        final GameScreen game = Main.game;
        Host.down(Host.code(Host.RIGHT));
        Host.down(Host.code(Host.DOWN));
        Host.waitFor("lower row", 8000, new Host.Condition() { public boolean holds() {
            return game.platformIndex == 1 && game.playerState == 0; }});
        Host.up(Host.code(Host.DOWN));
        return game;
    }

    /** walks left on the lower row into the enemy's range, pressing fire there if asked */
    private void intoTheEnemysRange(final GameScreen game, boolean fire) throws Exception
    {
        // The wait ends as soon as playerX drops below 130. With fire asked for, left stays held
        // so the player keeps facing the enemy; otherwise left is released.
        Host.down(Host.code(Host.LEFT));
        Host.waitFor("enemy's range", 5000, new Host.Condition() { public boolean holds() { return game.playerX < 130; }});
        if (fire) Host.down(Host.code(Host.FIRE));
        else Host.up(Host.code(Host.LEFT));
    }

    @Test
    public void aWallStopsThePlayer() throws Exception
    {
        Host.playLevel(0);
        Host.press(Host.code(Host.LEFT), 1500);
        assertEquals(24 + 13, Main.game.playerX); // the wall's right edge, not the level's edge (13)
    }

    @Test
    public void climbsTheLadderDownAndUp() throws Exception
    {
        final GameScreen game = downTheLadder();
        assertEquals(240, game.playerY);
        Host.down(Host.code(Host.UP));
        Host.waitFor("upper row", 8000, new Host.Condition() { public boolean holds() {
            return game.platformIndex == 0 && game.playerState == 0; }});
        Host.up(Host.code(Host.UP));
        assertEquals(112, game.playerY);
        assertTrue(Host.noAlert());
    }

    @Test
    public void aShotKillsAndTheLevelRestartsAtTheCheckpoint() throws Exception
    {
        final GameScreen game = downTheLadder();
        assertEquals(0, game.checkpointIndex);
        intoTheEnemysRange(game, false);
        Host.waitFor("dying", 8000, new Host.Condition() { public boolean holds() { return game.stage == 2; }});
        Host.waitFor("restart", 8000, new Host.Condition() { public boolean holds() { return game.stage == 1; }});
        // 7 * 32 + 16 = 240 puts the restart in the middle of column 7 of 32 px columns, and y 240
        // is the lower row's height reached after the ladder.
        assertEquals(7 * 32 + 16, game.playerX);
        assertEquals(240, game.playerY);
        assertTrue(Host.noAlert());
    }

    @Test
    public void fireWhileFacingTheShotBlocksIt() throws Exception
    {
        final GameScreen game = downTheLadder();
        intoTheEnemysRange(game, true);
        // Two shots in a row are checked, so the blocking must still work after the first shot
        // ends. Each shot must end with effectStopped set and the stage still 1.
        for (int shot = 0; shot < 2; shot++) {
            Host.waitFor("a shot", 8000, new Host.Condition() { public boolean holds() { return game.effectActive; }});
            Host.waitFor("the shot to end", 8000, new Host.Condition() { public boolean holds() { return !game.effectActive; }});
            assertTrue(game.effectStopped); // stopped at the player, not at the screen's edge
            assertEquals(1, game.stage);
        }
        Host.up(Host.code(Host.FIRE));
        // Holding fire leaves the player facing left, toward the enemy.
        assertTrue(game.facingLeft);
    }
}
