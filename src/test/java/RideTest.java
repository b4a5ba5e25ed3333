import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Levels 2 and 6, the scrolling ride: the player stays put on screen, 15..35 px from its left
 * edge. Level 2 has a type-1 obstacle at 500 px, a type-2 one at 1000, a walker from 1900 and a
 * checkpoint every 750 px.
 */
public class RideTest
{
    /** jumps, keeping the held key down unless it is fire, and waits until the jump has begun */
    private static void jump(final GameScreen game) throws Exception
    {
        // No jump starts while fire is held, so fire is released first.
        if (Host.held == Host.FIRE) Host.hold(0); // while fire is held, no jump starts
        Host.down(Host.code(Host.UP));
        // playerState 1 means in the air.
        Host.waitFor("a jump", 2000, new Host.Condition() { public boolean holds() { return game.playerState == 1; }});
    }

    /** how far ahead of the player the nearest obstacle (object type 1 or 2) or walker is, in px */
    private static int nextThreat(GameScreen game)
    {
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < game.objectX.length; i++)
            if (game.objectType[i] != 0 && game.objectX[i] * 50 - game.cameraX > 0) nearest = Math.min(nearest, game.objectX[i] * 50 - game.cameraX);
        for (int i = 0; i < game.enemyX.length; i++)
            if (game.enemyType[i] == 1 && game.enemyX[i] - game.cameraX > 0) nearest = Math.min(nearest, game.enemyX[i] - game.cameraX - 30);
        return nearest;
    }

    private static boolean jumpNow(GameScreen game)
    {
        // Jumps only when standing, within 120 px of a threat, and once velocityY is at least 90.
        return game.stage == 1 && game.playerState == 0 && nextThreat(game) < 120 && game.velocityY >= 90;
    }

    /**
     * whether riding on with the given action's key held, jumping first if asked, keeps the player
     * clear of the target's shot, moving both as updatePlayer and updateProjectile do
     */
    private static boolean clearOfTheShot(GameScreen game, int action, boolean jump)
    {
        // Local copies, so the simulation leaves the game's fields untouched.
        int speed = game.velocityY, x = game.cameraX, y = game.playerY, rise = game.jumpSpeed;
        int shotX = game.effectX, shotY = game.effectY, shotSpeed = game.effectVX;
        boolean inTheAir = game.playerState == 1;
        // At most 60 ticks, and only while the shot is active.
        for (int tick = 0; game.effectActive && tick < 60; tick++) {
            // LEFT slows by 5 down to 25, RIGHT speeds by 5 up to 100, and otherwise speed drifts
            // by 1 toward 50.
            if (action == Host.LEFT && speed > 25) speed -= 5;
            else if (action == Host.RIGHT && speed < 100) speed += 5;
            else if (speed != 50) speed += speed > 50 ? -1 : 1;
            // Speed is in tenths of a px per tick: 100 moves 10 px.
            x += speed / 10;
            if (jump && !inTheAir) {
                // A jump starts rising at 10 px a tick, slowing by 1 each tick.
                rise = -10;
                inTheAir = true;
            } else if (inTheAir && ++rise > 0 && y >= 0) { // landed
                y = 0;
                inTheAir = false;
                rise = 0;
            }
            jump = false;
            y += rise;
            // The shot climbs 5 px a tick, and its forward speed drops by 3 a tick while positive.
            shotY -= 5;
            if (shotSpeed > 0) shotSpeed -= 3;
            shotX += shotSpeed / 10;
            // The player's box is 50 px wide and 25 px tall from its x and y.
            if (shotX >= x && shotX < x + 50 && shotY >= y && shotY < y + 25) return false;
        }
        return true;
    }

    @Test
    public void finishesLevelTwoFromItsStart() throws Exception
    {
        Host.playLevel(2);
        final GameScreen game = Main.game;
        // Five minutes.
        long end = System.currentTimeMillis() + 300000; // the game's ticks slow down on a busy machine
        while (game.stage != 3) {
            assertTrue("the ride takes too long", System.currentTimeMillis() < end);
            if (jumpNow(game)) jump(game);
            else {
                // Holds RIGHT while a shot flies, a threat is within 300 px or shakeTimer is over
                // 20; otherwise FIRE.
                int action = game.projectileActive || nextThreat(game) < 300 || game.shakeTimer > 20 ? Host.RIGHT : Host.FIRE; // at full speed, firing a shot whenever one can be fired
                boolean jumpToo = false;
                // Tries the first choice, then RIGHT, LEFT, FIRE, then RIGHT and LEFT with a jump;
                // if none is clear, FIRE with a jump is kept unchecked.
                for (int i = 0; i < 6 && !clearOfTheShot(game, action, jumpToo); i++) { // else out of the way of the target's shot
                    action = new int[] {Host.RIGHT, Host.LEFT, Host.FIRE}[i % 3];
                    jumpToo = i >= 3;
                }
                Host.hold(action);
                if (jumpToo && game.playerState == 0) jump(game);
            }
            Thread.sleep(10);
        }
        Host.hold(0);
        // The camera ends past 7500 px.
        assertTrue(game.cameraX > 7500);
        Host.waitForIntro(3);
        assertTrue(Host.noAlert());
    }

    /** rides at full speed until the game reaches stage 2 or the given distance, jumping if asked */
    private static void rideTo(final GameScreen game, int distance, boolean jumpOver) throws Exception
    {
        Host.hold(Host.RIGHT);
        while (game.stage == 1 && game.cameraX < distance) {
            if (jumpOver && jumpNow(game)) jump(game);
            Thread.sleep(10);
        }
        Host.hold(0);
    }

    @Test
    public void anObstacleKillsUnlessJumpedAndTheRestartIsAtTheLastCheckpointPassed() throws Exception
    {
        Host.playLevel(2);
        final GameScreen game = Main.game;
        rideTo(game, 600, false);
        assertEquals(2, game.stage); // at the obstacle at 500 px
        // The death comes between 450 and 520 px, at the obstacle at 500.
        assertTrue(game.cameraX > 450 && game.cameraX <= 520);
        Host.waitFor("restart", 5000, new Host.Condition() { public boolean holds() { return game.stage == 1; }});
        // No checkpoint passed, so the restart is at 0.
        assertEquals(0, game.cameraX); // no checkpoint yet
        rideTo(game, 800, true);
        assertEquals(1, game.stage);
        // The first checkpoint, index 0, is at 750 px.
        assertEquals(0, game.checkpointIndex); // at 750 px
        rideTo(game, 1100, false);
        assertEquals(2, game.stage); // at the obstacle at 1000 px
        Host.waitFor("restart", 5000, new Host.Condition() { public boolean holds() { return game.stage == 1; }});
        // The restart is at the checkpoint passed, 750 px.
        assertEquals(750, game.cameraX);
    }

    @Test
    public void aShotThatHitsStunsTheTarget() throws Exception
    {
        Host.playLevel(2);
        final GameScreen game = Main.game;
        long end = System.currentTimeMillis() + 90000;
        // shakeTimer stays 0 until a shot hits.
        while (game.shakeTimer == 0) { // the target moves at random: a miss may ride into the first obstacle
            assertTrue("no hit", System.currentTimeMillis() < end);
            // No key while dying; fire again once play restarts.
            Host.hold(game.stage == 1 ? Host.FIRE : 0);
            Thread.sleep(5);
        }
        Host.hold(Host.LEFT); // slows down, so the first obstacle stays ahead meanwhile
        int phase = game.phaseTimer, shake = game.shakeTimer;
        Thread.sleep(500);
        Host.hold(0);
        assertTrue(game.shakeTimer < shake);
        // phaseTimer does not change while the target is stunned.
        assertEquals(phase, game.phaseTimer); // a stunned target doesn't count down to its next shot
        assertEquals(1, game.stage);
    }
}
