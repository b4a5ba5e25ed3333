/*
 * Runs and draws the in-level game on its own thread, with a separate loading, movement, enemy,
 * shot and drawing branch for each level number, all sharing the public fields for player, camera,
 * checkpoints, enemies, objects and the enemy-side shot called the effect. startLevel or
 * continueGame put the canvas in its GAME state. run then loops about every 40 ms through a stage
 * machine (0 intro and load, 1 play, 2 death, 3 won, 4 final picture, 5 back to menu), calling
 * updatePlayer, updateEnemies and updateProjectile in that order before repainting through
 * paintGame. The key handlers mostly set or clear held-key flags that updatePlayer consumes.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds the whole game state in public fields. The game thread changes them in run,
 * paintGame reads them during the repaint that run waits for through serviceRepaints, and the key
 * handlers write the held-key flags from the event thread.
 */
public final class GameScreen
        implements Runnable {


    /**
     * Starts the game thread at once. Until the canvas state becomes GAME the thread only sleeps
     * in one-second steps, so construction does not begin play.
     */
    public GameScreen() {
        // Overrides the field's initial -1, so the first intro shown is for level 1 unless
        // startLevel picks another.
        level = 1;
        // hudWidth is the pixel width of texts[23] in the canvas font, and it sizes every rounded
        // HUD box drawn at the end of paintGame.
        hudWidth = Main.gameCanvas.font.stringWidth(Main.texts[23]);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Resumes the level in progress: only the level's images are reloaded, and positions, enemies
     * and stage keep their current values because loadLevel is not called.
     */
    public final void continueGame() {
        Main.menu.releaseImages();
        loadImages();
        Main.gameCanvas.state = GameCanvas.GAME;
    }

    /**
     * Prepares the intro screen of newLevel. It loads the two frame images that paintGame uses
     * while stage is 0, wraps the level's text into the menu's text lines and resets the stage
     * machine, so that run itself loads the level when stateTimer reaches 60. Exceptions while
     * loading the two images are swallowed.
     */
    public final void startLevel(int newLevel) {
        Main.menu.releaseImages();
        try {
            borderImage = Image.createImage("/img/border.png");
            handImage = Image.createImage("/img/hand.png");
        } catch (Exception exception) {
        }
        level = newLevel;
        // Text lines are wrapped to the screen width minus 10 px, and paintGame centres them
        // vertically while stateTimer is below 60.
        Main.menu.loadText("/text/level" + newLevel + ".txt", Main.gameCanvas.width - 10);
        Main.gameCanvas.state = GameCanvas.GAME;
        stage = 0;
        stateTimer = 0;
        // -1 means no checkpoint taken yet, so loadLevel reads the start position from the level
        // file instead of a checkpoint.
        checkpointIndex = -1;
    }

    /**
     * Reloads the level after a death without the intro text. stateTimer 60 is past the load step
     * in run, which counts on to 81 and then enters stage 1, about 20 frames during which
     * paintGame shows the level under the level-name box. checkpointIndex is kept, so loadLevel
     * places the player at the last checkpoint taken. Images are not reloaded.
     */
    private void restartLevel() {
        stage = 0;
        loadLevel();
        stateTimer = 60;
    }

    /**
     * Frees the previous image set and loads the images for the current level, picking files from
     * level alone. It must run after level is set, and paintGame needs it before drawing anything
     * beyond the intro screen.
     */
    private void loadImages() {
        try {
            freeImages();
            // Tile sheet choice: level 0 uses level0.png, 2 and 6 level2.png, 4 and 5 the file
            // numbered level - 1 (level 5 gives 4), and 1, 3, 7 and 8 keep the default level1.png.
            int tileSet = 1;
            if (level == 0) {
                tileSet = 0;
            } else if (level == 2 || level == 6) {
                tileSet = 2;
            } else if (level == 4 || level == 5) {
                tileSet = level - 1;
            }
            levelTiles = Image.createImage("/img/level" + tileSet + ".png");
            // Player sheets: levels 0, 1, 3, 7 and 8 get player0.png, level 4 gets player1.png
            // with player3.png as its second sheet, level 5 loads player2.png further down, and
            // levels 2 and 6 load none because their player is drawn from levelTiles.
            if (level > 1 && level != 3 && level != 7 && level != 8) {
                if (level == 4) {
                    playerImage = Image.createImage("/img/player1.png");
                    playerFlipImage = Image.createImage("/img/player3.png");
                }
            } else {
                playerImage = Image.createImage("/img/player0.png");
            }
            // Levels 1, 3, 7 and 8 also need player3.png, from which paintGame cuts the dying
            // frames of the 48 x 50 figure.
            if (level == 1 || level == 3 || level == 7 || level == 8) {
                playerBackImage = Image.createImage("/img/player3.png");
            }
            saveImage = Image.createImage("/img/save.png");
            enemyImages = null;
            if (level == 0) {
                enemyImages = new Image[1];
                enemyImages[0] = Image.createImage("/img/enemy0.png");
            } else if (level == 1 || level == 3 || level == 7 || level == 8) {
                String s;
                if (level == 3 || level == 8) {
                    s = "/img/back4.png";
                } else {
                    s = "/img/back0.png";
                }
                backgroundImage = Image.createImage(s);
                dogImage = Image.createImage("/img/dog.png");
                // Enemy sheets for levels 1, 3, 7 and 8 are indexed by enemyType, so the five
                // entries must stay in the order the level files use for types 0 to 4.
                enemyImages = new Image[5];
                enemyImages[0] = Image.createImage("/img/enemy1.png");
                enemyImages[1] = Image.createImage("/img/enemy2.png");
                enemyImages[2] = Image.createImage("/img/enemy3.png");
                enemyImages[3] = Image.createImage("/img/enemy10.png");
                enemyImages[4] = Image.createImage("/img/enemy11.png");
                bombImage = Image.createImage("/img/bomb.png");
                // Per-type frame size in pixels for each enemy sheet, indexed by enemyType:
                // paintGame uses them to cut frames and updateEnemies to build hit boxes.
                // enemyFrameCount gives how many frames each type's animation runs through.
                enemyWidth = null;
                enemyWidth = new int[5];
                enemyWidth[0] = 25;
                enemyWidth[1] = 32;
                enemyWidth[2] = 24;
                enemyWidth[3] = 25;
                enemyWidth[4] = 32;
                enemyHeight = null;
                enemyHeight = new int[5];
                enemyHeight[0] = 31;
                enemyHeight[1] = 18;
                enemyHeight[2] = 16;
                enemyHeight[3] = 23;
                enemyHeight[4] = 43;
                enemyFrameCount = null;
                enemyFrameCount = new int[5];
                enemyFrameCount[0] = 12;
                enemyFrameCount[1] = 1;
                enemyFrameCount[2] = 12;
                enemyFrameCount[3] = 2;
                enemyFrameCount[4] = 1;
                // In these levels player1.png is the 48 x 50 sheet that paintGame uses for the
                // non-dying frames of whichever figure it draws at that size.
                playerFlipImage = Image.createImage("/img/player1.png");
            } else if (level == 2 || level == 6) {
                // Levels 2 and 6 use three enemy sheets: the first two by enemyType, the third for
                // the chased figure at targetX, which also supplies the dropped effect's slice.
                backgroundImage = Image.createImage("/img/back1.png");
                enemyImages = new Image[3];
                enemyImages[0] = Image.createImage("/img/enemy4.png");
                enemyImages[1] = Image.createImage("/img/enemy5.png");
                enemyImages[2] = Image.createImage("/img/enemy6.png");
                bombImage = Image.createImage("/img/bomb.png");
            } else if (level == 4) {
                // Level 4's third enemy sheet also serves as the figure standing at the current
                // stop; enemyWidth[2] and enemyHeight[2] size it, and its effect is cut from the
                // same image.
                backgroundImage = Image.createImage("/img/back2.png");
                enemyImages = new Image[3];
                enemyImages[0] = Image.createImage("/img/enemy7.png");
                enemyImages[1] = Image.createImage("/img/enemy8.png");
                enemyImages[2] = Image.createImage("/img/enemy9.png");
                enemyWidth = null;
                enemyWidth = new int[3];
                enemyWidth[0] = 16;
                enemyWidth[1] = 13;
                enemyWidth[2] = 15;
                enemyHeight = null;
                enemyHeight = new int[3];
                enemyHeight[0] = 12;
                enemyHeight[1] = 29;
                enemyHeight[2] = 35;
            } else if (level == 5) {
                backgroundImage = Image.createImage("/img/back3.png");
                playerImage = Image.createImage("/img/player2.png");
            }
            // Clouds are loaded only for the levels whose paint branch calls drawClouds; levels 3
            // and 8 use a second cloud sheet.
            if (level == 1 || level == 3 || level == 7 || level == 8 || level == 2 || level == 6) {
                if (level == 3 || level == 8) {
                    cloudsImage = Image.createImage("/img/clouds2.png");
                } else {
                    cloudsImage = Image.createImage("/img/clouds.png");
                }
            }
        } catch (Exception exception) {
            // Any exception replaces the screen with a modal error alert showing the exception
            // text; images after the one that failed stay null.
            Alert alert = new Alert("loadImages", "" + exception, null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Main.display.setCurrent(alert);
        }
    }

    /**
     * Drops every level image reference, clearing the enemy array slots too, then asks for a
     * garbage collection so the old images can be reclaimed before the next set is created.
     */
    private void freeImages() {
        levelTiles = null;
        backgroundImage = null;
        playerImage = null;
        playerFlipImage = null;
        playerBackImage = null;
        saveImage = null;
        dogImage = null;
        bombImage = null;
        cloudsImage = null;
        if (enemyImages != null) {
            for (int i = 0; i < enemyImages.length; i++) {
                enemyImages[i] = null;
            }
        }
        enemyImages = null;
        System.gc();
    }

    /**
     * Builds the level's runtime state from /levels/level<level>.dat in a byte layout that differs
     * per level group, or from fixed values for level 5, which has no file. Each count byte is
     * followed by that many fixed-size records, so every read and skip must stay in order. When
     * checkpointIndex is 0 or more, the start bytes are skipped and the player is placed at that
     * checkpoint. Level 0 reads its checkpoint list before the start position; the other file
     * levels read it later, so their respawn uses the arrays kept from the previous load of the
     * same level.
     */
    private void loadLevel() {
        Random random = new Random();
        // themeIndex picks one of texts[0..3] for the level box and messageIndex one of
        // texts[4..7] for the death box in paintGame.
        themeIndex = Math.abs(random.nextInt()) % 4;
        messageIndex = Math.abs(random.nextInt()) % 4;
        // flashTimer 30 means no checkpoint flash is running; taking a checkpoint sets it to 0.
        flashTimer = 30;
        leftHeld = false;
        rightHeld = false;
        downHeld = false;
        jumpHeld = false;
        fireHeld = false;
        try {
            InputStream inputstream = null;
            // Level 5 reads no file, so inputstream stays null and is not closed below.
            if (level != 5) {
                inputstream = getClass().getResourceAsStream("/levels/level" + level + ".dat");
            }
            // Level 0 layout: each section starts with 3 skipped bytes, then single-byte counts
            // and records in the order size, ladders, checkpoints, start, enemies, objects, goal.
            // The map has mapColumns columns of 32 px between two 16 px edge strips, and mapRows
            // rows, each one 32 px cell plus rowHeights[row] extra cells tall.
            if (level == 0) {
                inputstream.skip(3L);
                mapColumns = inputstream.read();
                // Example: 10 columns give levelWidth 32 + 320 = 352; two rows with heights 1 and
                // 2 give levelHeight 64 + 32 + 64 = 160.
                levelWidth = 32 + mapColumns * 32;
                mapRows = inputstream.read();
                rowHeights = null;
                rowHeights = new int[mapRows];
                levelHeight = 32 * mapRows;
                for (int row = 0; row < mapRows; row++) {
                    rowHeights[row] = inputstream.read();
                    levelHeight += 32 * rowHeights[row];
                }

                ladderColumn = null;
                ladderRow = null;
                ladderY = null;
                inputstream.skip(3L);
                int ladderCount = inputstream.read();
                ladderColumn = new int[ladderCount];
                ladderRow = new int[ladderCount];
                ladderY = new int[ladderCount];
                for (int i = 0; i < ladderCount; i++) {
                    ladderColumn[i] = inputstream.read();
                    ladderRow[i] = inputstream.read();
                    // ladderY is the floor of the row above ladderRow, where the ladder's top is.
                    // It starts at the floor of row 0 (16 + 32 * h equals the -16 + 32 + 32 * h
                    // used below) and adds one row span per row until ladderRow. With rowHeights
                    // {1, 2}, ladderRow 1 gives 48, and its bottom, 48 + (2 + 1) * 32 = 144, is
                    // the floor of row 1.
                    int y = 16 + 32 * rowHeights[0];
                    for (int row = 1; row < mapRows && row != ladderRow[i]; row++) {
                        y += 32 + 32 * rowHeights[row];
                    }

                    ladderY[i] = y;
                }

                inputstream.skip(3L);
                checkpointX = null;
                checkpointY = null;
                checkpointRow = null;
                int checkpointCount = inputstream.read();
                checkpointX = new int[checkpointCount];
                checkpointY = new int[checkpointCount];
                checkpointRow = new int[checkpointCount];
                for (int i = 0; i < checkpointCount; i++) {
                    // Checkpoint x is a column times 32, and checkpointY is 16 px above the floor
                    // of checkpointRow, found with the same floor walk used for the player below.
                    checkpointX[i] = inputstream.read() * 32;
                    checkpointRow[i] = inputstream.read();
                    int y = -16;
                    for (int row = 0; row < mapRows; row++) {
                        y += 32 + 32 * rowHeights[row];
                        if (row == checkpointRow[i]) {
                            break;
                        }
                    }

                    checkpointY[i] = y - 16;
                }

                // A respawn puts the player at the centre of the checkpoint's column on its row,
                // and skips the two start bytes so the stream stays aligned for the enemy section.
                if (checkpointIndex >= 0) {
                    playerX = checkpointX[checkpointIndex] + 16;
                    platformIndex = checkpointRow[checkpointIndex];
                    inputstream.skip(2L);
                } else {
                    // (2c + 1) * 32 / 2 is 32c + 16, the centre of column c; c = 3 gives 112.
                    playerX = (2 * inputstream.read() + 1) * 32 / 2;
                    platformIndex = inputstream.read();
                }
                // The floor of row r is -16 plus the span 32 + 32 * rowHeights of each row up to
                // r; playerY holds the player's feet at that floor.
                int floorY = -16;
                for (int row = 0; row < mapRows; row++) {
                    floorY += 32 + 32 * rowHeights[row];
                    if (row == platformIndex) {
                        break;
                    }
                }

                playerY = floorY;
                inputstream.skip(3L);
                int enemyCount = inputstream.read();
                enemyMinX = null;
                enemyMaxX = null;
                enemyY = null;
                enemyX = null;
                enemyFrame = null;
                enemyDirection = null;
                enemyTimer = null;
                enemyMinX = new int[enemyCount];
                enemyMaxX = new int[enemyCount];
                enemyY = new int[enemyCount];
                enemyX = new int[enemyCount];
                enemyFrame = new int[enemyCount];
                enemyDirection = new int[enemyCount];
                enemyTimer = new int[enemyCount];
                for (int i = 0; i < enemyCount; i++) {
                    // Enemies patrol between the centres of two columns on their row's floor,
                    // starting at the minimum and moving 2 px per tick; enemyTimer counts down the
                    // pause after an enemy fires.
                    enemyMinX[i] = (inputstream.read() * 2 + 1) * 32 / 2;
                    enemyMaxX[i] = (inputstream.read() * 2 + 1) * 32 / 2;
                    enemyX[i] = enemyMinX[i];
                    int enemyRowIndex = inputstream.read();
                    int y = -16;
                    for (int row = 0; row < mapRows; row++) {
                        y += 32 + 32 * rowHeights[row];
                        if (row == enemyRowIndex) {
                            break;
                        }
                    }

                    enemyY[i] = y;
                    enemyDirection[i] = 2;
                    enemyFrame[i] = 0;
                    enemyTimer[i] = 0;
                }

                inputstream.skip(3L);
                int objectCount = inputstream.read();
                objectType = null;
                objectX = null;
                objectY = null;
                objectType = new int[objectCount];
                objectX = new int[objectCount];
                objectY = new int[objectCount];
                for (int i = 0; i < objectCount; i++) {
                    // Objects keep raw grid positions, x a column times 32 and y a cell times 32
                    // plus 16. The leading type-0 objects act as walls in updatePlayer.
                    objectType[i] = inputstream.read();
                    objectX[i] = inputstream.read() * 32;
                    objectY[i] = inputstream.read() * 32 + 16;
                }

                inputstream.skip(3L);
                // The goal is a column and a row: run wins the level when the grounded player
                // stands in that column with platformIndex equal to goalRow.
                goalColumn = inputstream.read();
                goalRow = inputstream.read();
            } else if (level == 1 || level == 3 || level == 7 || level == 8) {
                // Levels 1, 3, 7 and 8 work in 16 px cells: the width byte counts 32 px pairs, the
                // height byte 16 px cells, and platform x and width are read in pairs of cells
                // (times 2). Each platform's top is platformY * 16.
                levelWidth = inputstream.read() * 16 * 2;
                levelHeight = inputstream.read() * 16;
                platformX = null;
                platformY = null;
                platformWidth = null;
                int k = inputstream.read();
                platformX = new int[k];
                platformY = new int[k];
                platformWidth = new int[k];
                for (int i1 = 0; i1 < k; i1++) {
                    platformX[i1] = inputstream.read() * 2;
                    platformY[i1] = inputstream.read();
                    platformWidth[i1] = inputstream.read() * 2;
                }

                int enemyCount = inputstream.read();
                enemyType = null;
                enemyMinX = null;
                enemyMaxX = null;
                enemyDirection = null;
                enemyX = null;
                enemyY = null;
                enemyFrame = null;
                enemyType = new int[enemyCount];
                enemyX = new int[enemyCount];
                enemyMinX = new int[enemyCount];
                enemyMaxX = new int[enemyCount];
                enemyDirection = new int[enemyCount];
                enemyY = new int[enemyCount];
                enemyFrame = new int[enemyCount];
                // Enemy x comes in 32 px steps plus 8, and y is the foot line one cell below the
                // stored row. Direction stays 0 when min is not below max, so such an enemy stands
                // still.
                for (int j1 = 0; j1 < enemyCount; j1++) {
                    enemyType[j1] = inputstream.read();
                    enemyMinX[j1] = inputstream.read() * 16 * 2 + 8;
                    enemyX[j1] = enemyMinX[j1];
                    enemyY[j1] = (inputstream.read() + 1) * 16;
                    enemyMaxX[j1] = inputstream.read() * 16 * 2 + 8;
                    if (enemyMinX[j1] < enemyMaxX[j1]) {
                        enemyDirection[j1] = 1;
                    }
                    enemyFrame[j1] = 0;
                }

                int objectCount = inputstream.read();
                objectType = null;
                objectX = null;
                objectY = null;
                objectType = new int[objectCount];
                objectX = new int[objectCount];
                objectY = new int[objectCount];
                for (int k1 = 0; k1 < objectCount; k1++) {
                    objectType[k1] = inputstream.read();
                    objectX[k1] = inputstream.read() * 2;
                    objectY[k1] = inputstream.read();
                }

                if (checkpointIndex >= 0) {
                    // checkpointX was stored as a byte times 2, so checkpointX * 16 + 8 equals the
                    // byte * 32 + 8 used for the start position below.
                    playerX = checkpointX[checkpointIndex] * 16 + 8;
                    playerY = (checkpointY[checkpointIndex] + 1) * 16;
                    inputstream.skip(2L);
                } else {
                    playerX = inputstream.read() * 16 * 2 + 8;
                    playerY = (inputstream.read() + 1) * 16;
                }
                int i2;
                // Finds the platform whose x span contains the player and whose top equals
                // playerY. If none matches, platformIndex ends up as platformX.length, which
                // updatePlayer then uses as an index.
                for (i2 = 0; i2 < platformX.length && (playerX < platformX[i2] * 16 || playerX >= 16 * (platformX[i2] + platformWidth[i2]) || playerY != platformY[i2] * 16); i2++) {
                }

                platformIndex = i2;
                pathX = null;
                pathY = null;
                pathState = null;
                // The companion's path is a 100-entry ring buffer of recorded player positions.
                // pathHead is the next write slot and pathTarget is the entry the
                // companion is moving toward.
                pathX = new int[100];
                pathY = new int[100];
                pathState = new int[100];
                // The chased figure starts at (150, 50), phaseTimer 200 sets the ticks before its
                // first drop, and hitCount here is the tick divider that updateEnemies cycles
                // through 0 to 2.
                targetX = 150;
                phaseTimer = 200;
                targetY = 50;
                accelX = 0;
                accelY = 0;
                hitCount = 0;
                shakeTimer = 0;
                pathTarget = 0;
                pathHead = 1;
                // The companion starts 32 px left of the player on the same foot line, and entry 0
                // of the path holds that spot.
                pathX[0] = playerX - 32;
                pathY[0] = playerY;
                companionX = playerX - 32;
                companionFrame = 0;
                companionSpeed = 0;
                companionFacingLeft = false;
                pathState[0] = 0;
                // goalColumn is converted to 16 px cells so run can compare it with playerX / 16;
                // the goal is reached when both cell distances are below 2.
                goalColumn = inputstream.read() * 2;
                goalRow = inputstream.read();
                checkpointX = null;
                checkpointY = null;
                int l = inputstream.read();
                checkpointX = new int[l];
                checkpointY = new int[l];
                for (int k2 = 0; k2 < l; k2++) {
                    checkpointX[k2] = inputstream.read() * 2;
                    checkpointY[k2] = inputstream.read();
                }

                projectileActive = false;
            } else if (level == 2 || level == 6) {
                // In levels 2 and 6 the player stays at a fixed screen x and cameraX is the
                // distance travelled, so a respawn sets cameraX to the checkpoint position.
                if (checkpointIndex >= 0) {
                    cameraX = checkpointX[checkpointIndex];
                } else {
                    cameraX = 0;
                }
                velocityY = 0;
                // Objects are a type and a position in 50 px units; paintGame and updateEnemies
                // multiply it by 5 * 10.
                int l1 = inputstream.read();
                objectType = null;
                objectX = null;
                objectType = new int[l1];
                objectX = new int[l1];
                for (int l2 = 0; l2 < l1; l2++) {
                    objectType[l2] = inputstream.read();
                    objectX[l2] = inputstream.read();
                }

                l1 = inputstream.read();
                enemyType = null;
                enemyX = null;
                enemyY = null;
                enemyMaxX = null;
                enemyFrame = null;
                enemyType = new int[l1];
                enemyX = new int[l1];
                enemyY = new int[l1];
                enemyMaxX = new int[l1];
                enemyFrame = new int[l1];
                for (int i3 = 0; i3 < l1; i3++) {
                    enemyType[i3] = inputstream.read();
                    // Enemy x is read in 50 px units; enemy y is an offset from mid-screen in 10
                    // px units.
                    enemyX[i3] = inputstream.read() * 5 * 10;
                    enemyY[i3] = inputstream.read();
                    // stored as a signed byte
                    if (enemyY[i3] >= 128) {
                        enemyY[i3] -= 256;
                    }
                    enemyY[i3] *= 10;
                    // enemyMaxX keeps the enemy's starting offset, the lowest point of its bob in
                    // updateEnemies.
                    enemyMaxX[i3] = enemyY[i3];
                    enemyFrame[i3] = 0;
                }

                // The chased figure starts 50 px in and a quarter of the screen height below the
                // middle; accelX and accelY are its speeds in tenths of a pixel.
                targetX = 50;
                targetY = Main.gameCanvas.height / 4;
                accelX = 50;
                accelY = 0;
                phaseTimer = 200;
                effectActive = false;
                shakeTimer = 0;
                playerY = 0;
                l1 = inputstream.read();
                checkpointX = null;
                checkpointX = new int[l1];
                for (int j3 = 0; j3 < l1; j3++) {
                    // Checkpoints are cameraX distances, stored in 50 px units.
                    checkpointX[j3] = inputstream.read() * 5 * 10;
                }

                projectileActive = false;
            } else if (level == 4) {
                // Level 4 measures playerY upward from the floor and playerX in pixels; a respawn
                // uses the centre of the checkpoint's 32 px column.
                if (checkpointIndex >= 0) {
                    playerX = checkpointX[checkpointIndex] * 32 + 16;
                } else {
                    playerX = 64;
                }
                velocityY = 0;
                playerY = 0;
                levelWidth = inputstream.read() * 32 * 2;
                int i2 = inputstream.read();
                // On a respawn the stop bytes are skipped and the stopX array from the previous
                // load is kept; stopIndex becomes the first stop ahead of playerX. For stops {4,
                // 10} and playerX 208: 128 <= 208 moves on, 320 > 208 ends at index 1.
                if (checkpointIndex >= 0) {
                    inputstream.skip(i2);
                    for (stopIndex = 0; stopIndex < stopX.length && stopX[stopIndex] * 32 <= playerX; stopIndex++) {
                    }

                } else {
                    stopX = null;
                    stopX = new int[i2];
                    for (int j2 = 0; j2 < i2; j2++) {
                        stopX[j2] = inputstream.read() * 2;
                    }

                    stopIndex = 0;
                }
                // targetX is the pixel x where the figure at the current stop waits; stopX holds
                // 32 px units.
                targetX = stopX[stopIndex] * 32;
                i2 = inputstream.read();
                enemyType = null;
                enemyX = null;
                enemyMinX = null;
                enemyY = null;
                enemyMaxX = null;
                enemyFrame = null;
                enemyDirection = null;
                enemyType = new int[i2];
                enemyX = new int[i2];
                enemyMinX = new int[i2];
                enemyY = new int[i2];
                enemyMaxX = new int[i2];
                enemyFrame = new int[i2];
                enemyDirection = new int[i2];
                for (int j3 = 0; j3 < i2; j3++) {
                    enemyType[j3] = inputstream.read();
                    // Enemies patrol between x values read in 64 px units, at a height in 32 px
                    // rows above the floor, moving 2 px per tick.
                    enemyMinX[j3] = inputstream.read() * 32 * 2;
                    enemyY[j3] = inputstream.read();
                    enemyMaxX[j3] = inputstream.read() * 32 * 2;
                    enemyX[j3] = enemyMinX[j3];
                    enemyDirection[j3] = 2;
                    enemyFrame[j3] = 0;
                }

                i2 = inputstream.read();
                objectType = null;
                objectX = null;
                objectY = null;
                objectType = new int[i2];
                objectX = new int[i2];
                objectY = new int[i2];
                for (int k3 = 0; k3 < i2; k3++) {
                    objectType[k3] = inputstream.read();
                    // Object x is read in 64 px units and height in 32 px rows; type 3 objects
                    // fall from there in updateEnemies.
                    objectX[k3] = inputstream.read() * 32 * 2;
                    objectY[k3] = inputstream.read() * 32;
                }

                i2 = inputstream.read();
                checkpointX = null;
                checkpointX = new int[i2];
                for (int l3 = 0; l3 < i2; l3++) {
                    // Checkpoints are in 32 px columns (the byte times 2).
                    checkpointX[l3] = inputstream.read() * 2;
                }

                hitCount = 0;
                accelX = 0;
                effectActive = false;
            } else if (level == 5) {
                // Level 5 uses fixed values: weapon level 0, power 5 of 1..20, the target at x 500
                // moving accelX / 10 px per tick, and five clouds.
                weaponLevel = 0;
                targetX = 500;
                accelX = 50;
                power = 5;
                cloudX = null;
                cloudSpeed = null;
                cloudX = new int[5];
                cloudSpeed = new int[5];
                for (int j = 0; j < cloudX.length; j++) {
                    cloudSpeed[j] = 5;
                    // Each cloud starts at a random x from -width up to just under 2 * width.
                    cloudX[j] = Math.abs(random.nextInt()) % (Main.gameCanvas.width * 3) - Main.gameCanvas.width;
                }

                cameraX = playerX;
            }
            if (level != 5) {
                inputstream.close();
            }
            // Levels 0, 1, 3, 4, 7 and 8 centre the camera on the player with a width / 6
            // look-ahead, the player 40 px below centre and level 0's 16 px edge offset, then
            // clamp it to the level; run repeats this every tick with easing.
            if (level <= 1 || level == 3 || level == 4 || level == 7 || level == 8) {
                cameraX = playerX - Main.gameCanvas.width / 2 + (level == 0 ? 16 : 0) + Main.gameCanvas.width / 6;
                cameraY = playerY - Main.gameCanvas.height / 2 - 40;
                clampCamera();
            }
        } catch (Exception exception) {
            Alert alert = new Alert("loadLevel", "" + exception, null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Main.display.setCurrent(alert);
        }
        facingLeft = false;
        animFrame = 0;
        lastPlayerX = playerX;
        // velocityY is added to playerX in these levels, so it is the walking speed and restarts
        // at 0; levels 2, 4 and 6 set it in their own branch.
        if (level <= 1 || level == 3 || level == 5 || level == 7 || level == 8) {
            velocityY = 0;
        }
        jumpSpeed = 0;
        playerState = 0;
        effectActive = false;
        // Six clouds for drawClouds: x in tenths of a pixel around cameraX / 4, y in tenths within
        // the top sixth of the screen.
        if (level == 1 || level == 3 || level == 7 || level == 8 || level == 2 || level == 6) {
            cloudsX = new int[6];
            cloudsY = new int[6];
            cloudsSpeed = new int[6];
            for (int l = 0; l < 6; l++) {
                cloudsX[l] = (cameraX / 4 + Math.abs(random.nextInt()) % Main.gameCanvas.width) * 10;
                cloudsY[l] = Math.abs(random.nextInt()) % (Main.gameCanvas.height / 6) * 10;
                // nextInt() % 5 is -4..4, so each speed is -9..-1 tenths, a slow drift to the
                // left.
                cloudsSpeed[l] = random.nextInt() % 5 - 5;
            }

        }
    }

    /**
     * Never returns: the inner loop runs one frame per pass, and the outer loop swallows any
     * exception, an interrupted sleep included, and starts the inner loop again. A continue skips
     * that pass's repaint and sleep.
     */
    public final void run() {
        while (true) {
            try {
                while (true) {
                    // While another screen owns the canvas the thread only polls once a second.
                    if (Main.gameCanvas.state != GameCanvas.GAME) {
                        Thread.sleep(1000L);
                        continue;
                    }
                    long l = System.currentTimeMillis();
                    // Stage 0 counts frames: at 60 the intro images are released and the level
                    // loaded, and past 80 play starts. keyPressed can set stateTimer straight to
                    // 60 after loading itself; the next increment then passes 60, so nothing is
                    // loaded twice.
                    if (stage == 0) {
                        stateTimer++;
                        if (stateTimer == 60) {
                            borderImage = null;
                            handImage = null;
                            loadLevel();
                            loadImages();
                        }
                        if (stateTimer > 80) {
                            stage = 1;
                            continue;
                        }
                    } else {
                        // Stage 5, set by a key on the final picture, hands control back to the
                        // menu and drops the picture.
                        if (stage == 5) {
                            Main.menu.loadImages(true);
                            Main.menu.startGame(0);
                            finalImage = null;
                            continue;
                        }
                        // updatePlayer runs during play; during a death while the player is still
                        // airborne, so the fall finishes; in levels 1, 3, 7 and 8 while the
                        // companion's current path entry is airborne; in levels 2 and 6 for the
                        // whole death, so the scroll slows; and in level 5 after a win, so the
                        // camera moves to the target.
                        if (stage == 1 || stage == 2 && (playerState == 1 || (level == 1 || level == 3 || level == 7 || level == 8) && pathState[pathTarget] == 1 || level == 2 || level == 6) || stage == 3 && level == 5) {
                            updatePlayer();
                        }
                        // Enemies keep moving in every stage except the final picture;
                        // updateProjectile returns at once when no effect is active.
                        if (stage != 4) {
                            updateEnemies();
                        }
                        updateProjectile();
                        if (level <= 1 || level == 3 || level == 4 || level == 7 || level == 8) {
                            if (level == 0 && playerState == 2 && !hanging) {
                                // While climbing a level 0 ladder the camera drops its look-ahead;
                                // otherwise the target lies width / 6 ahead on the facing side.
                                targetCameraX = playerX - Main.gameCanvas.width / 2 + (level == 0 ? 16 : 0);
                            } else {
                                targetCameraX = playerX - Main.gameCanvas.width / 2 + (level == 0 ? 16 : 0) + Main.gameCanvas.width / 6 * (facingLeft ? -1 : 1);
                            }
                            // cameraX first moves by the player's own step, then closes the rest
                            // of the gap to the target by 5 px or 1 px per tick. Example: target
                            // 100 and cameraX 112 give 107, 102, 101 and 100 on successive ticks.
                            cameraX += playerX - lastPlayerX;
                            if (cameraX > targetCameraX + 5) {
                                cameraX -= 5;
                            } else if (cameraX < targetCameraX - 5) {
                                cameraX += 5;
                            } else if (cameraX > targetCameraX) {
                                cameraX--;
                            } else if (cameraX < targetCameraX) {
                                cameraX++;
                            }
                            // cameraY follows playerY directly with the player 40 px below centre;
                            // clampCamera keeps both axes inside the level.
                            cameraY = playerY - Main.gameCanvas.height / 2 - 40;
                            lastPlayerX = playerX;
                            clampCamera();
                        }
                        // A level is won only from stage 1 with the player grounded: level 0 at
                        // the goal column and row, levels 1, 3, 7 and 8 within one 16 px cell of
                        // the goal on each axis, levels 2 and 6 after scrolling past 7500 px,
                        // level 4 within 64 px of the right end. Level 5 wins in updateProjectile
                        // instead.
                        if (stage == 1 && playerState == 0 && (level == 0 && playerX / 32 == goalColumn && platformIndex == goalRow || (level == 1 || level == 3 || level == 7 || level == 8) && Math.abs(playerX / 16 - goalColumn) < 2 && Math.abs(playerY / 16 - goalRow) < 2 || (level == 2 || level == 6) && cameraX > 7500 || level == 4 && playerX > levelWidth - 64)) {
                            MusicPlayer.play(2);
                            stage = 3;
                            stateTimer = 0;
                            animFrame = 0;
                        } else if (stage == 3) {
                            // After 60 won frames the next level starts; the stored highScore only
                            // rises, to level + 1, and is saved when it does.
                            stateTimer++;
                            if (stateTimer > 60) {
                                if (level < 8) {
                                    if (level + 1 > Main.menu.highScore) {
                                        Main.menu.highScore = level + 1;
                                        Main.menu.saveSettings();
                                    }
                                    startLevel(level + 1);
                                    MusicPlayer.play(1);
                                    continue;
                                }
                                // After level 8 there is no next level: stage 4 frees the level
                                // images and shows final.png, and a failure while loading it is
                                // swallowed.
                                stage = 4;
                                try {
                                    freeImages();
                                    finalImage = Image.createImage("/img/final.png");
                                    MusicPlayer.play(4);
                                } catch (Exception exception2) {
                                }
                                continue;
                            }
                        }
                        // The death sequence counts only while the player is not airborne. On the
                        // third counted frame the sound plays and, if settings[1] is set, the
                        // device vibrates for 300 ms; after 50 frames the level restarts from the
                        // last checkpoint taken, or from the start.
                        if (stage == 2 && playerState != 1) {
                            jumpHeld = false;
                            if (stateTimer == 2) {
                                MusicPlayer.play(3);
                                if (Main.menu.settings[1]) {
                                    Main.display.vibrate(300);
                                }
                            }
                            stateTimer++;
                            if (stateTimer > 50) {
                                restartLevel();
                                stateTimer = 60;
                                continue;
                            }
                        }
                    }
                    Main.gameCanvas.repaint();

                    Main.gameCanvas.serviceRepaints();
                    // l becomes the time spent on update and paint: 25 ms leads to a 15 ms sleep,
                    // while 30 ms or more gives the 10 ms minimum.
                    l = System.currentTimeMillis() - l;
                    // aim for 40 ms per frame, but always yield at least 10 ms
                    if (40L - l > 10L) {
                        Thread.sleep(40L - l);
                    } else {
                        Thread.sleep(10L);
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Draws one frame for the current stage and level from the state run left. In levels 0, 1, 3,
     * 4, 7 and 8 it also advances flashTimer while a checkpoint flashes. Any exception is shown as
     * an error alert.
     */
    public final void paintGame(Graphics g) {
        try {
            if (stage >= 4) { // stage 5 still shows it until the menu takes over
                // Anchor 20 is TOP | LEFT; the branches below also use 17 for TOP | HCENTER, 40
                // for BOTTOM | RIGHT and 24 for TOP | RIGHT.
                g.drawImage(finalImage, (Main.gameCanvas.width - finalImage.getWidth()) / 2, (Main.gameCanvas.height - finalImage.getHeight()) / 2, 20);
                return;
            }
            g.setFont(Main.gameCanvas.font);
            // Intro screen: a black 4:3 frame with corner pieces, the wrapped level text and the
            // animated handImage in the lower right corner.
            if (stage == 0 && stateTimer < 60) {
                g.setColor(0);
                g.fillRect(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
                // i is the top margin that centres a 4:3 frame: a 176 x 208 screen gives (208 -
                // 132) / 2 = 38, and a screen wider than 4:3 gets 0.
                int i = (Main.gameCanvas.height - (Main.gameCanvas.width * 3) / 4) / 2;
                if (i < 0) {
                    i = 0;
                }
                g.setColor(153, 153, 153);
                g.drawLine(27, i + 1, Main.gameCanvas.width - 27, i + 1);
                g.drawLine(1, 27 + i, 1, (Main.gameCanvas.height - 27) - i);
                g.drawLine(27, (Main.gameCanvas.height - 2) - i, Main.gameCanvas.width - 27, (Main.gameCanvas.height - 2) - i);
                g.drawLine(Main.gameCanvas.width - 2, 27 + i, Main.gameCanvas.width - 2, (Main.gameCanvas.height - 27) - i);
                g.setColor(225, 225, 225);
                g.drawLine(27, 2 + i, Main.gameCanvas.width - 27, 2 + i);
                g.drawLine(2, 27 + i, 2, (Main.gameCanvas.height - 27) - i);
                g.drawLine(27, (Main.gameCanvas.height - 3) - i, Main.gameCanvas.width - 27, (Main.gameCanvas.height - 3) - i);
                g.drawLine(Main.gameCanvas.width - 3, 27 + i, Main.gameCanvas.width - 3, (Main.gameCanvas.height - 27) - i);
                // borderImage holds the four 27 px corners in a 54 x 54 block; each clip shows one
                // corner, and the image is shifted so the matching quarter falls inside it.
                g.setClip(0, i, 27, 27);
                g.drawImage(borderImage, 0, i, 20);
                g.setClip(Main.gameCanvas.width - 27, i, 27, 27);
                g.drawImage(borderImage, Main.gameCanvas.width - 54, i, 20);
                g.setClip(Main.gameCanvas.width - 27, (Main.gameCanvas.height - 27) - i, 27, 27);
                g.drawImage(borderImage, Main.gameCanvas.width - 54, (Main.gameCanvas.height - 54) - i, 20);
                g.setClip(0, (Main.gameCanvas.height - 27) - i, 27, 27);
                g.drawImage(borderImage, 0, (Main.gameCanvas.height - 54) - i, 20);
                g.setClip(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
                g.setColor(0xffffff);
                // Lines are stacked from a top that centres the whole block vertically, each
                // centred horizontally.
                for (int k2 = 0; k2 < Main.menu.textLines.size(); k2++) {
                    g.drawString((String) Main.menu.textLines.elementAt(k2), Main.gameCanvas.width / 2, (Main.gameCanvas.height - Main.menu.textLines.size() * Main.gameCanvas.font.getHeight()) / 2 + k2 * Main.gameCanvas.font.getHeight(), 17);
                }

                // handImage holds three frames side by side. The clip shows one frame width at the
                // bottom right, and shifting the image right by stateTimer / 4 % 3 frame widths
                // brings a different third into the clip every 4 ticks.
                g.setClip(Main.gameCanvas.width - handImage.getWidth() / 3, Main.gameCanvas.height - handImage.getHeight(), handImage.getWidth(), handImage.getHeight());
                g.drawImage(handImage, Main.gameCanvas.width + handImage.getWidth() / 3 * (stateTimer / 4 % 3), Main.gameCanvas.height, 40);
                return;
            }
            // Level 0 draws everything 16 px right of its logic x, leaving room for the left edge
            // strip. The background is the 32 x 32 tile at the sheet's top left, repeated from the
            // first visible column down to the screen bottom.
            if (level == 0) {
                int j = (cameraX - 16) / 32;
                if (j < 0) {
                    j = 0;
                }
                int k = j * 32 + 16 - cameraX;

                do {
                    int l = (cameraY - 16) / 32;
                    if (l < 0) {
                        l = 0;
                    }
                    int j1 = l * 32 + 16 - cameraY;

                    do {
                        g.setClip(k, j1, 32, 32);
                        g.drawImage(levelTiles, k, j1, 20);
                        j1 += 32;
                    } while (j1 < Main.gameCanvas.height);

                    k += 32;
                    j++;
                } while (k < Main.gameCanvas.width && j < mapColumns);

                // Edge strips: when the left edge is in view, a 16 px strip taken 32 px into the
                // sheet is drawn there, and the right edge gets the same strip at 16 + mapColumns
                // * 32.
                if (cameraX < 16) {
                    int k2 = cameraY / 32 * 32 - cameraY;

                    do {
                        g.setClip(-cameraX, k2, 16, 32);
                        g.drawImage(levelTiles, -cameraX - 32, k2, 20);
                        k2 += 32;
                    } while (k2 < Main.gameCanvas.height);
                }
                if (cameraX > levelWidth - 16 - Main.gameCanvas.width) {
                    int l2 = cameraY / 32 * 32 - cameraY;

                    do {
                        g.setClip(16 + mapColumns * 32 - cameraX, l2, 16, 32);
                        g.drawImage(levelTiles, 16 + mapColumns * 32 - cameraX - 32, l2, 20);
                        l2 += 32;
                    } while (l2 < Main.gameCanvas.height);
                }
                // floors between the rows
                int i3 = -cameraY - 16;
                int k4 = 0;
                // i3 is the screen y of each row's floor strip, 40 px tall from sheet y 64. It
                // advances by a whole row span, 32 + 32 * rowHeights, in two steps, so drawing
                // stops as soon as either step falls below the screen.
                while (true) {
                    if (i3 >= -40) {
                        int l4 = (cameraX - 16) / 32;
                        int j5 = l4 * 32 + 16 - cameraX;

                        do {
                            g.setClip(j5, i3, 32, 40);
                            g.drawImage(levelTiles, j5, i3 - 64, 20);
                            j5 += 32;
                            l4++;
                        } while (j5 < Main.gameCanvas.width && l4 < mapColumns);
                    }
                    i3 += 16;
                    if (i3 >= Main.gameCanvas.height) {
                        break;
                    }
                    i3 += 16 + 32 * rowHeights[k4];
                    if (i3 >= Main.gameCanvas.height) {
                        break;
                    }
                    k4++;
                }
                // Each visible ladder is drawn from its top floor down rowHeights + 1 copies of
                // the sheet's (0, 32) tile, reaching the floor of its own row.
                for (int j6 = 0; j6 < ladderColumn.length; j6++) {
                    int j2 = ladderY[j6] - cameraY;
                    if (j2 < Main.gameCanvas.height && j2 >= -32 * (rowHeights[ladderRow[j6]] + 1)) {
                        int l5 = 16 + 32 * ladderColumn[j6] - cameraX;
                        if (l5 < Main.gameCanvas.width && l5 > -32) {
                            for (int i1 = 0; i1 < rowHeights[ladderRow[j6]] + 1; i1++) {
                                g.setClip(l5, j2, 32, 32);
                                g.drawImage(levelTiles, l5, j2 - 32, 20);
                                j2 += 32;
                            }

                        }
                    }
                }

                // spriteRects rows are {sheet x, sheet y, width, height, x offset, y offset}; the
                // object's grid position is the anchor, and the offsets move the frame up and left
                // from it.
                for (int k6 = 0; k6 < objectX.length; k6++) {
                    int k3 = objectX[k6] - cameraX + 16 - spriteRects[objectType[k6]][4];
                    // Type 0 objects are 16 px wide and are moved 8 px right to sit centred in
                    // their 32 px column, the span objectX + 8 to objectX + 24 that updatePlayer
                    // treats as a wall.
                    if (objectType[k6] == 0) {
                        k3 += 8;
                    }
                    int j4 = objectY[k6] - cameraY - spriteRects[objectType[k6]][5];
                    if (k3 < Main.gameCanvas.width && j4 < Main.gameCanvas.height && k3 >= -spriteRects[objectType[k6]][2] && j4 >= -spriteRects[objectType[k6]][3]) {
                        g.setClip(k3, j4, spriteRects[objectType[k6]][2], spriteRects[objectType[k6]][3]);
                        g.drawImage(levelTiles, k3 - spriteRects[objectType[k6]][0], j4 - spriteRects[objectType[k6]][1], 20);
                    }
                }

                // The checkpoint just taken flashes for 30 frames: flashTimer / 3 % 3 shifts
                // saveImage up 0, 32 or 64 px, changing every 3 frames.
                for (int l6 = 0; l6 < checkpointX.length; l6++) {
                    int l3 = checkpointX[l6] - cameraX + 16;
                    int k5 = checkpointY[l6] - cameraY - 32;
                    if (l3 < Main.gameCanvas.width && k5 < Main.gameCanvas.height && l3 >= -32 && k5 >= -32) {
                        g.setClip(l3, k5, 32, 32);
                        if (flashTimer < 30 && checkpointIndex == l6) {
                            int k1 = flashTimer / 3 % 3;
                            g.drawImage(saveImage, l3, k5 - k1 * 32, 20);
                        } else {
                            g.drawImage(saveImage, l3, k5, 20);
                        }
                    }
                    // In this level flashTimer advances here, once per painted frame; reaching 30
                    // ends both the flash and the HUD notice.
                    if (flashTimer < 30 && l6 == checkpointIndex) {
                        flashTimer++;
                    }
                }

                g.setClip(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
                // Enemies use 48 x 39 frames, three to a row, and enemyFrame / 2 chooses one, so
                // patrol frames 0..5 show frames 0..2 and firing pose 6 shows frame 3. Transform 2
                // is Sprite.TRANS_MIRROR, used for enemies moving left.
                for (int i7 = 0; i7 < enemyX.length; i7++) {
                    int i4 = enemyX[i7] - 24 - cameraX + 16;
                    int l5 = enemyY[i7] - 39 - cameraY;
                    if (i4 >= -48 && i4 < Main.gameCanvas.width && l5 >= -39 && l5 < Main.gameCanvas.height) {
                        int k6 = enemyFrame[i7] / 2;
                        g.drawRegion(
                                enemyImages[0],
                                k6 % 3 * 48,
                                k6 / 3 * 39,
                                48, 39,
                                enemyDirection[i7] < 0 ? 2 : 0,
                                i4,
                                l5,
                                20
                        );
                    }
                }


                // Player frame on the 39 x 40 sheet, four to a row: jumping alternates 12 and 13
                // every 3 ticks, dying runs 8, 9, 10 and holds 10 from stateTimer 6, walking uses
                // 0..7, holding fire shows 11, climbing alternates 14 and 15, and a hanging player
                // uses the walking frames.
                int i8 = 0;
                if (playerState == 1) {
                    i8 = animFrame % 6 / 3 + 12;
                } else if (stage == 2) {
                    i8 = (stateTimer > 8 ? 8 : stateTimer) / 3 + 8;
                } else if (playerState == 0) {
                    i8 = animFrame % 8;
                    if (fireHeld) {
                        i8 = 11;
                    }
                } else if (playerState == 2) {
                    i8 = !hanging ? animFrame % 6 / 3 + 14 : animFrame % 8;
                }

                g.drawRegion(
                        playerImage,
                        i8 % 4 * 39,
                        i8 / 4 * 40,
                        39,
                        40,
                        facingLeft ? 2 : 0,
                        playerX - 19 + 16 - cameraX,
                        playerY - 40 - cameraY,
                        20
                );


                // The enemy's shot uses the second row of the enemy sheet, frame 1 in flight and
                // frame 2 once stopped; a stopped shot is drawn that one last time and then
                // cleared.
                if (effectActive) {
                    g.drawRegion(
                            enemyImages[0],
                            48 * (effectStopped ? 2 : 1),
                            39,
                            48, 39,
                            effectVX < 0 ? 2 : 0,
                            effectX - 24 + 16 - cameraX,
                            effectY - 19 - cameraY,
                            20
                    );
                    if (effectStopped) {
                        effectActive = false;
                    }
                }

            } else if (level == 1 || level == 3 || level == 7 || level == 8) {
                // Two copies of the background scroll at half camera speed: cameraX 400 with a 176
                // px image gives 200 % 176 = 24, so the copies sit at -24 and 152.
                g.drawImage(backgroundImage, -(cameraX / 2) % backgroundImage.getWidth(), 0, 20);
                g.drawImage(backgroundImage, backgroundImage.getWidth() - cameraX / 2 % backgroundImage.getWidth(), 0, 20);
                drawClouds(g);
                for (int j7 = 0; j7 < objectX.length; j7++) {
                    if (objectType[j7] >= 0) {
                        int j3 = objectType[j7];
                        // objectRects index: types 2 and up shift by one. Even-numbered type 0
                        // objects use the far-parallax rect 2, which scrolls at 2/3 of camera
                        // speed.
                        if (objectType[j7] >= 2) {
                            j3++;
                        } else if (objectType[j7] == 0 && j7 % 2 == 0) {
                            j3 = 2;
                        }
                        int j5 = objectX[j7] * 16 - (j3 != 0 && j3 != 2 ? cameraX : cameraX * 2 / 3) - objectRects[j3][4];
                        int i2 = objectY[j7] * 16 - cameraY - objectRects[j3][5];
                        if (j5 < Main.gameCanvas.width && i2 < Main.gameCanvas.height && j5 >= -objectRects[j3][2] && i2 >= -objectRects[j3][3]) {
                            g.setClip(j5, i2, objectRects[j3][2], objectRects[j3][3]);
                            g.drawImage(levelTiles, j5 - objectRects[j3][0] - (j3 == 1 && (level == 3 || level == 8) ? objectRects[j3][2] : 0), i2 - objectRects[j3][1], 20);
                        }
                    }
                }

                // Platforms are drawn in 16 px units of platformWidth: the level's bottom row uses
                // 32 px ground tiles, other platforms outside levels 3 and 8 get 16 px end caps
                // and 32 px middles, and levels 3 and 8 use one 32 px tile throughout. Each 32 px
                // tile advances k4 twice, once inside and once in the loop header.
                for (int k7 = 0; k7 < platformX.length; k7++) {
                    int j6 = platformY[k7] * 16 - cameraY;
                    if (j6 < Main.gameCanvas.height && j6 >= -32) {
                        int k3 = platformX[k7] * 16 - cameraX;
                        for (int k4 = 0; k4 < platformWidth[k7] && k3 < Main.gameCanvas.width; k4++) {
                            if (platformY[k7] == levelHeight / 16 - 1) {
                                if (k3 >= -32) {
                                    g.setClip(k3, j6, 32, 32);
                                    g.drawImage(levelTiles, k3 - 64, j6 - (level != 3 && level != 8 ? 19 : 90), 20);
                                }
                                k3 += 32;
                                k4++;
                            } else if (level != 3 && level != 8) {
                                if (k4 > 0 && k4 < platformWidth[k7] - 1) {
                                    if (k3 >= -32) {
                                        g.setClip(k3, j6, 32, 32);
                                        g.drawImage(levelTiles, k3 - 16, j6, 20);
                                    }
                                    k3 += 32;
                                    k4++;
                                } else {
                                    if (k3 >= -16) {
                                        g.setClip(k3, j6, 16, 32);
                                        g.drawImage(levelTiles, k3 - (k4 == 0 ? 0 : 48), j6, 20);
                                    }
                                    k3 += 16;
                                }
                            } else {
                                g.setClip(k3, j6, 32, 32);
                                g.drawImage(levelTiles, k3 - 64, j6 - 90, 20);
                                k3 += 32;
                                k4++;
                            }
                        }
                    }
                }

                for (int l7 = 0; l7 < checkpointX.length; l7++) {
                    int k6 = checkpointX[l7] * 16 - cameraX;
                    int i5 = checkpointY[l7] * 16 - cameraY - 32;
                    if (k6 < Main.gameCanvas.width && i5 < Main.gameCanvas.height && k6 >= -32 && i5 >= -32) {
                        g.setClip(k6, i5, 32, 32);
                        if (flashTimer < 30 && checkpointIndex == l7) {
                            int i3 = flashTimer / 3 % 3;
                            g.drawImage(saveImage, k6, i5 - i3 * 32, 20);
                        } else {
                            g.drawImage(saveImage, k6, i5, 20);
                        }
                    }
                    if (flashTimer < 30 && l7 == checkpointIndex) {
                        flashTimer++;
                    }
                }

                g.setClip(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
                // Enemy frames lie in one row of enemyWidth-wide cells; enemyFrame / 3 picks the
                // cell, so each frame lasts 3 ticks.
                for (int i8 = 0; i8 < enemyX.length; i8++) {
                    int l4 = enemyX[i8] - enemyWidth[enemyType[i8]] / 2 - cameraX;
                    int k7 = enemyY[i8] - enemyHeight[enemyType[i8]] - cameraY;
                    if (l4 >= -enemyWidth[enemyType[i8]] && l4 < Main.gameCanvas.width && k7 >= -enemyHeight[enemyType[i8]] && k7 < Main.gameCanvas.height) {
                        int frame = enemyFrame[i8] / 3;
                        g.drawRegion(
                                enemyImages[enemyType[i8]],
                                frame * enemyWidth[enemyType[i8]],
                                0,
                                enemyWidth[enemyType[i8]],
                                enemyHeight[enemyType[i8]],
                                enemyDirection[i8] < 0 ? 2 : 0,
                                l4,
                                k7,
                                20
                        );
                    }
                }

                // The chased figure is dogImage's 42 x 41 frame centred on (targetX, targetY),
                // plus a 14 x 13 piece from sheet y 82 that moves 0, 14 or 28 px along the row
                // with hitCount.
                g.drawRegion(dogImage, 0, 0, 42, 41, 0, targetX - 21 - cameraX, targetY - 20 - cameraY, 20);
                g.drawRegion(dogImage, 42 * hitCount / 3, 82, 14, 13, 0, targetX - cameraX, targetY - 20 - cameraY, 20);
                // The second 42 x 41 frame is laid over it while phaseTimer is below 60, the 30
                // ticks before and after the drop at 30.
                if (phaseTimer < 60) {
                    g.drawRegion(dogImage, 0, 41, 42, 41, 0, targetX - 21 - cameraX, targetY - 20 - cameraY, 20);
                }
                // After a hit, shakeTimer selects one of three 34 px rows of bombImage below its
                // first, changing every 2 ticks; the dropped effect uses row effectFrame / 2.
                if (shakeTimer > 0) {
                    g.setClip(targetX - 25 - cameraX, targetY - 17 - cameraY, 50, 34);
                    g.drawImage(bombImage, targetX - 25 - cameraX, targetY - 17 - 34 * (1 + shakeTimer / 2 % 3) - cameraY, 20);
                    g.setClip(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
                }
                if (effectActive) {
                    g.setClip(effectX - 25 - cameraX, effectY - 17 - cameraY, 50, 34);
                    g.drawImage(bombImage, effectX - 25 - cameraX, effectY - 17 - 34 * (effectFrame / 2) - cameraY, 20);
                    g.setClip(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
                }
                // Levels 7 and 8 draw the player from the 48 x 50 sheets and the companion from
                // the 39 x 40 sheet; the else branch for levels 1 and 3 swaps them.
                if (level != 1 && level != 3) {
                    // A negative frame marks a dying frame on playerBackImage: -(min(stateTimer,
                    // 8)) / 3 gives 0, -1 or -2, so stateTimer 7 gives -7 / 3 = -2, column 2.
                    int i11 = playerState == 1 ? animFrame % 6 / 3 + 9 : stage == 2 ? -(stateTimer > 8 ? 8 : stateTimer) / 3 : animFrame % 8;
                    if (i11 >= 0) {
                        g.drawRegion(
                                playerFlipImage,
                                i11 % 3 * 48,
                                i11 / 3 * 50,
                                48, 50,
                                facingLeft ? 2 : 0,
                                playerX - 24 - cameraX,
                                playerY - 50 - cameraY,
                                20
                        );
                    } else {
                        g.drawRegion(
                                playerBackImage,
                                -i11 % 3 * 48,
                                -i11 / 3 * 50,
                                48, 50,
                                facingLeft ? 2 : 0,
                                playerX - 24 - cameraX,
                                playerY - 50 - cameraY,
                                20
                        );
                    }

                    // The companion stands on frame 0 while its path entry is airborne or during a
                    // death, and walks with companionFrame otherwise.
                    int j8 = 0;
                    if (pathState[pathTarget] == 1) {
                        j8 = 0;
                    } else if (stage == 2) {
                        j8 = 0;
                    } else if (pathState[pathTarget] == 0) {
                        j8 = companionFrame % 8;
                    }
                    g.drawRegion(
                            playerImage,
                            j8 % 4 * 39,
                            j8 / 4 * 40,
                            39, 40,
                            companionFacingLeft ? 2 : 0,
                            companionX - 19 - cameraX,
                            pathY[pathTarget] - 40 - cameraY,
                            20
                    );

                    // A 20 x 50 region of the tile sheet is drawn on the companion, 5 px behind
                    // its facing side, bobbing 1 px every 4 frames while it walks.
                    g.drawRegion(
                            levelTiles,
                            65,
                            40,
                            20, 50,
                            companionFacingLeft ? 2 : 0,
                            companionX - cameraX - 10 + 5 * (companionFacingLeft ? 1 : -1),
                            pathY[pathTarget] - cameraY - 55 + (pathState[pathTarget] == 0 ? companionFrame / 4 % 2 : 0),
                            20
                    );
                } else {
                    int i11 = 0;
                    if (playerState == 1) {
                        i11 = animFrame % 6 / 3 + 12;
                    } else if (stage == 2) {
                        i11 = (stateTimer > 8 ? 8 : stateTimer) / 3 + 8;
                    } else if (playerState == 0) {
                        i11 = animFrame % 8;
                    }
                    g.drawRegion(
                            playerImage,
                            i11 % 4 * 39,
                            i11 / 4 * 40,
                            39, 40,
                            facingLeft ? 2 : 0,
                            playerX - 19 - cameraX,
                            playerY - 40 - cameraY,
                            20
                    );

                    // Companion frame in levels 1 and 3: dying frames as for the player, walking
                    // 0..7 on ground entries, and frames from 9 up on airborne ones.
                    int j8 = stage == 2 ? -(stateTimer > 8 ? 8 : stateTimer) / 3 : pathState[pathTarget] == 0 ? companionFrame % 8 : companionFrame % 6 / 3 + 9;
                    if (j8 >= 0) {
                        g.drawRegion(
                                playerFlipImage,
                                j8 % 3 * 48,
                                j8 / 3 * 50,
                                48, 50,
                                companionFacingLeft ? 2 : 0,
                                companionX - 24 - cameraX,
                                pathY[pathTarget] - 50 - cameraY,
                                20
                        );
                    } else {
                        g.drawRegion(
                                playerBackImage,
                                -j8 % 3 * 48,
                                -j8 / 3 * 50,
                                48, 50,
                                companionFacingLeft ? 2 : 0,
                                companionX - 24 - cameraX,
                                pathY[pathTarget] - 50 - cameraY,
                                20
                        );
                    }
                }

                if (projectileActive) {
                    // objectRects[1] is the thrown item. In levels 3 and 8 the item sits one width
                    // to the right on the sheet.
                    int k8 = projectileX - cameraX - objectRects[1][2] / 2;
                    int k5 = projectileY - cameraY - objectRects[1][3] / 2;
                    g.setClip(k8, k5, objectRects[1][2], objectRects[1][3]);
                    g.drawImage(levelTiles, k8 - objectRects[1][0] - (level != 3 && level != 8 ? 0 : objectRects[1][2]), k5 - objectRects[1][1], 20);
                }
            } else if (level == 2 || level == 6) {
                // Levels 2 and 6: the vertically centred background scrolls at half speed;
                // mid-screen is the ground line, and everything is placed relative to height / 2.
                g.drawImage(backgroundImage, -(cameraX / 2) % backgroundImage.getWidth(), (Main.gameCanvas.height - backgroundImage.getHeight()) / 2, 20);
                g.drawImage(backgroundImage, backgroundImage.getWidth() - cameraX / 2 % backgroundImage.getWidth(), (Main.gameCanvas.height - backgroundImage.getHeight()) / 2, 20);
                drawClouds(g);
                // The ground strip repeats a 30 x 15 tile offset by cameraX % 30, so it scrolls at
                // full speed.
                for (int j9 = -cameraX % 30; j9 < Main.gameCanvas.width; j9 += 30) {
                    g.setClip(j9, (Main.gameCanvas.height + 5) / 2, 30, 15);
                    g.drawImage(levelTiles, j9 - 50, (Main.gameCanvas.height + 5) / 2 - 85, 20);
                }
                // Type 0 objects get an extra base part 15 px to the right; then cannonRects row
                // 4, 6 or 7 is drawn for types 0, 1 and 2, lowered from mid-screen by the row's
                // fifth value.
                for (int l8 = 0; l8 < objectX.length; l8++) {
                    if (objectType[l8] == 0) {
                        int baseX = objectX[l8] * 5 * 10 - cameraX + 15;
                        if (baseX < Main.gameCanvas.width && baseX >= -cannonRects[5][2]) {
                            g.setClip(baseX, Main.gameCanvas.height / 2 - cannonRects[5][3] + cannonRects[5][4], cannonRects[5][2], cannonRects[5][3]);
                            g.drawImage(levelTiles, baseX - cannonRects[5][0], Main.gameCanvas.height / 2 - cannonRects[5][3] - cannonRects[5][1] + cannonRects[5][4], 20);
                        }
                    }
                    int l6 = 0;
                    if (objectType[l8] == 0) {
                        l6 = 4;
                    } else if (objectType[l8] == 1) {
                        l6 = 6;
                    } else if (objectType[l8] == 2) {
                        l6 = 7;
                    }
                    int l5 = objectX[l8] * 5 * 10 - cameraX;
                    if (l5 < Main.gameCanvas.width && l5 >= -cannonRects[l6][2]) {
                        g.setClip(l5, Main.gameCanvas.height / 2 - cannonRects[l6][3] + cannonRects[l6][4], cannonRects[l6][2], cannonRects[l6][3]);
                        g.drawImage(levelTiles, l5 - cannonRects[l6][0], Main.gameCanvas.height / 2 - cannonRects[l6][3] - cannonRects[l6][1] + cannonRects[l6][4], 20);
                    }
                }

                // Type 0 enemies are 18 x 18 and the others 31 x 40; enemyFrame / 5 picks the
                // column, so the bobbing enemy's frames 0, 5..9 and 10 show three poses.
                for (int i9 = 0; i9 < enemyX.length; i9++) {
                    int l7 = enemyType[i9] == 0 ? 18 : 31;
                    int i6 = enemyType[i9] == 0 ? 18 : 40;
                    int l4 = enemyX[i9] - l7 / 2 - cameraX;
                    int j2 = Main.gameCanvas.height / 2 + enemyY[i9] - i6 / 2;
                    if (l4 < Main.gameCanvas.width && l4 >= -l7) {
                        g.setClip(l4, j2, l7, i6);
                        g.drawImage(enemyImages[enemyType[i9]], l4 - l7 * (enemyFrame[i9] / 5), j2, 20);
                    }
                }

                // The player's base strip sits at screen x 0 and moves with playerY, 0 on the
                // ground and negative in the air; level 2 uses a 90 x 15 region, level 6 a 90 x 30
                // one.
                if (level == 2) {
                    g.setClip(0, (Main.gameCanvas.height + 5) / 2 + playerY, 90, 15);
                    g.drawImage(levelTiles, 0, (Main.gameCanvas.height + 5) / 2 + playerY - 135, 20);
                } else {
                    g.setClip(0, (Main.gameCanvas.height - 15) / 2 + playerY, 90, 30);
                    g.drawImage(levelTiles, 0, (Main.gameCanvas.height - 15) / 2 + playerY, 20);
                }
                // The upper 40 x 40 part stays put during play. On a death it slides 5 px down and
                // right per tick for 5 ticks, then alternates two 35 x 20 frames every 2 ticks at
                // a fixed spot.
                if (stage != 2) {
                    g.setClip(10, (Main.gameCanvas.height - 10) / 2 + playerY - 30, 40, 40);
                    g.drawImage(levelTiles, -70, (Main.gameCanvas.height - 10) / 2 - 85 + playerY - 30, 20);
                } else if (stateTimer < 5) {
                    g.setClip(10 + stateTimer * 5, (Main.gameCanvas.height - 10) / 2 + playerY - 30 + stateTimer * 5, 40, 40);
                    g.drawImage(levelTiles, -70 + stateTimer * 5, (Main.gameCanvas.height - 10) / 2 - 85 + playerY - 30 + stateTimer * 5, 20);
                } else {
                    g.setClip(50, Main.gameCanvas.height / 2 + 10, 35, 20);
                    g.drawImage(levelTiles, 50 - 35 * (stateTimer / 2 % 2), Main.gameCanvas.height / 2 + 10 - 115, 20);
                }
                // On the ground a 40 x 25 part is added, plus one of the first four cannonRects
                // chosen by cameraX / 10 % 4, which cycles once per 40 px of travel; in the air a
                // single 50 x 40 part replaces them.
                if (playerState == 0) {
                    g.setClip(10, (Main.gameCanvas.height - 10) / 2 + 10 + playerY, 40, 25);
                    g.drawImage(levelTiles, 10, (Main.gameCanvas.height - 10) / 2 - 50 + 10 + playerY, 20);
                    int j10 = cameraX / 5 / 2 % 4;
                    g.setClip(-cannonRects[j10][4] + 15, (Main.gameCanvas.height - 15) / 2 - cannonRects[j10][5] + 25 + playerY, cannonRects[j10][2], cannonRects[j10][3]);
                    g.drawImage(levelTiles, -cannonRects[j10][0] - cannonRects[j10][4] + 15, (Main.gameCanvas.height - 15) / 2 - cannonRects[j10][1] - cannonRects[j10][5] + 25 + playerY, 20);
                } else {
                    g.setClip(0, (Main.gameCanvas.height - 10) / 2 + 10 + playerY, 50, 40);
                    g.drawImage(levelTiles, 0, (Main.gameCanvas.height - 10) / 2 - 75 + 10 + playerY, 20);
                }
                // The chased figure is a 30 x 47 slice of enemyImages[2] at mid-screen plus
                // targetY; its shake frames and effect use the same offsets.
                int i10 = targetX - cameraX - 15;
                int k6 = Main.gameCanvas.height / 2 + targetY;
                if (i10 >= -30 && i10 < Main.gameCanvas.width) {
                    g.setClip(i10, k6, 30, 47);
                    g.drawImage(enemyImages[2], i10, k6, 20);
                }
                if (shakeTimer > 0) {
                    g.setClip(targetX - 25 - cameraX, Main.gameCanvas.height / 2 + targetY - 17, 50, 34);
                    g.drawImage(bombImage, targetX - 25 - cameraX, Main.gameCanvas.height / 2 + targetY - 17 - 34 * (1 + shakeTimer / 2 % 3), 20);
                }
                if (effectActive) {
                    g.setClip(effectX - 2 - cameraX, effectY - 4 + Main.gameCanvas.height / 2, 4, 9);
                    g.drawImage(enemyImages[2], effectX - 2 - 30 - cameraX, effectY - 4 + Main.gameCanvas.height / 2, 20);
                }
                // Outside a death, the player's shot is drawn in flight with the sheet frame
                // chosen by the sign of projectileY, or shown waiting at screen x 40 when none is
                // active.
                if (stage != 2) {
                    if (projectileActive) {
                        int bulletX = projectileX - cameraX - 7;
                        int bulletY = projectileY + Main.gameCanvas.height / 2 - 7;
                        g.setClip(bulletX, bulletY, 15, 15);
                        g.drawImage(levelTiles, bulletX - (projectileY >= 0 ? 65 : 50), bulletY - 100, 20);
                    } else {
                        int k5 = playerY + Main.gameCanvas.height / 2 - 15 - 7;
                        g.setClip(40, k5, 15, 15);
                        g.drawImage(levelTiles, -10, k5 - 100, 20);
                    }
                }
            } else if (level == 4) {
                // Level 4 has a 16 px floor strip at the screen bottom and a ceiling strip width
                // px above the bottom; the background is tiled from y 16.
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
                for (int i12 = -cameraX % backgroundImage.getWidth(); i12 < Main.gameCanvas.width; i12 += backgroundImage.getWidth()) {
                    for (int i9 = 16; i9 < Main.gameCanvas.height; i9 += backgroundImage.getHeight()) {
                        g.drawImage(backgroundImage, i12, i9, 20);
                    }

                }

                // Every 32 px column repeats the floor tile, the ceiling tile and two 16 x 64
                // bossRects[15] pieces above the ceiling.
                for (int j11 = -cameraX % 32; j11 < Main.gameCanvas.width; j11 += 32) {
                    g.setClip(j11, Main.gameCanvas.height - 16, 32, 16);
                    g.drawImage(levelTiles, j11 - bossRects[1][0], Main.gameCanvas.height - 16 - bossRects[1][1], 20);
                    g.setClip(j11, Main.gameCanvas.height - Main.gameCanvas.width, 32, 16);
                    g.drawImage(levelTiles, j11 - bossRects[2][0], Main.gameCanvas.height - Main.gameCanvas.width - bossRects[2][1], 20);
                    g.setClip(j11, Main.gameCanvas.height - Main.gameCanvas.width - bossRects[15][3], bossRects[15][2], bossRects[15][3]);
                    g.drawImage(levelTiles, j11 - bossRects[15][0], Main.gameCanvas.height - Main.gameCanvas.width - bossRects[15][3] - bossRects[15][1], 20);
                    g.setClip(j11 + bossRects[15][2], Main.gameCanvas.height - Main.gameCanvas.width - bossRects[15][3], bossRects[15][2], bossRects[15][3]);
                    g.drawImage(levelTiles, j11 + bossRects[15][2] - bossRects[15][0], Main.gameCanvas.height - Main.gameCanvas.width - bossRects[15][3] - bossRects[15][1], 20);
                }

                for (int k10 = 0; k10 < objectX.length; k10++) {
                    // bossRects row per object type: 0 uses row 0, 1 row 3, 2..7 row type + 2 and
                    // 8 or more row type + 4, so type 3 uses row 5 and type 7 row 9. Rows are
                    // {sheet x, sheet y, width, height, x offset, y offset}, and objectY is
                    // measured up from the floor.
                    int l10 = objectType[k10] == 0 ? 0 : objectType[k10] == 1 ? 3 : (objectType[k10] < 8 ? 2 : 4) + objectType[k10];
                    int i11 = objectX[k10] + bossRects[l10][4] - cameraX;
                    int j12 = Main.gameCanvas.height - 32 - 16 - objectY[k10] + bossRects[l10][5];
                    // A type 3 object whose screen y is above -height / 6 is drawn held at height
                    // / 6; between -height / 6 and height / 6 it is drawn there shaking by up to 1
                    // px, and below that it is drawn where it is.
                    if (objectType[k10] == 3) {
                        Random random2 = new Random();
                        if (j12 < -Main.gameCanvas.height / 6) {
                            j12 = Main.gameCanvas.height / 6;
                        } else if (j12 < Main.gameCanvas.height / 6) {
                            i11 += Math.abs(random2.nextInt()) % 3 - 1;
                            j12 = Main.gameCanvas.height / 6 + Math.abs(random2.nextInt()) % 3 - 1;
                        }
                    }
                    if (i11 < Main.gameCanvas.width && i11 >= -bossRects[l10][2]) {
                        g.setClip(i11, j12, bossRects[l10][2], bossRects[l10][3]);
                        g.drawImage(levelTiles, i11 - bossRects[l10][0], j12 - bossRects[l10][1], 20);
                        // Type 7 adds the part in row 10 or 11, switching with the parity of the
                        // current second of clock time.
                        if (objectType[k10] == 7) {
                            int flame = (int) (l10 + (System.currentTimeMillis() / 1000L % 2L + 1L));
                            int flameX = objectX[k10] + bossRects[flame][4] - cameraX;
                            int flameY = Main.gameCanvas.height - 32 - 16 - objectY[k10] + bossRects[flame][5];
                            g.setClip(flameX, flameY, bossRects[flame][2], bossRects[flame][3]);
                            g.drawImage(levelTiles, flameX - bossRects[flame][0], flameY - bossRects[flame][1], 20);
                        }
                    }
                }

                // Level 4 checkpoints stand on the floor, at height - 61.
                for (int l9 = 0; l9 < checkpointX.length; l9++) {
                    int j12 = checkpointX[l9] * 32 - cameraX;
                    int j11 = Main.gameCanvas.height - 16 - 45;
                    if (j12 < Main.gameCanvas.width && j12 >= -32) {
                        g.setClip(j12, j11, 32, 32);
                        if (flashTimer < 30 && checkpointIndex == l9) {
                            int i10 = flashTimer / 3 % 3;
                            g.drawImage(saveImage, j12, j11 - i10 * 32, 20);
                        } else {
                            g.drawImage(saveImage, j12, j11, 20);
                        }
                    }
                    if (flashTimer < 30 && l9 == checkpointIndex) {
                        flashTimer++;
                    }
                }

                g.setClip(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
                for (int i13 = 0; i13 < enemyX.length; i13++) {
                    int l4 = enemyX[i13] - enemyWidth[enemyType[i13]] / 2 - cameraX;
                    if (l4 < Main.gameCanvas.width && l4 >= -enemyWidth[enemyType[i13]]) {
                        // In level 4, enemyY is a height in 32 px rows measured up from the
                        // floor.
                        int i12 = Main.gameCanvas.height - 16 - enemyY[i13] * 32 - enemyHeight[enemyType[i13]];
                        g.drawRegion(
                                enemyImages[enemyType[i13]],
                                enemyWidth[enemyType[i13]] * (enemyFrame[i13] / 3 % 2),
                                0,
                                enemyWidth[enemyType[i13]],
                                enemyHeight[enemyType[i13]],
                                enemyDirection[i13] < 0 ? 2 : 0,
                                l4,
                                i12,
                                20
                        );
                    }
                }

                // Player frames on 48 x 50 sheets, three to a row: walking 0..7, fire 8, jumping 9
                // and 10, and dying as negative numbers drawn from playerFlipImage.
                int j13 = 0;
                if (playerState == 1) {
                    j13 = animFrame % 6 / 3 + 9;
                } else if (stage == 2) {
                    j13 = -(stateTimer > 8 ? 8 : stateTimer) / 3;
                } else if (playerState == 0) {
                    j13 = animFrame % 8;
                    if (fireHeld) {
                        j13 = 8;
                    }
                }


                if (j13 >= 0) {
                    g.drawRegion(
                            playerImage,
                            j13 % 3 * 48,
                            j13 / 3 * 50,
                            48, 50,
                            facingLeft ? 2 : 0,
                            playerX - 24 - cameraX,
                            Main.gameCanvas.height - 50 - 16 - playerY,
                            20
                    );
                } else {
                    g.drawRegion(
                            playerFlipImage,
                            -j13 % 3 * 48,
                            -j13 / 3 * 50,
                            48, 50,
                            facingLeft ? 2 : 0,
                            playerX - 24 - cameraX,
                            Main.gameCanvas.height - 50 - 16 - playerY,
                            20
                    );
                }

                // The figure at the current stop stands on the floor at targetX, mirrored while
                // accelX is positive, that is while it leaves.
                g.drawRegion(enemyImages[2], 0, 0, enemyWidth[2], enemyHeight[2], accelX > 0 ? 2 : 0, targetX - cameraX - enemyWidth[2] / 2, Main.gameCanvas.height - 16 - enemyHeight[2], 20);
                // The effect is kept in tenths of a pixel, so it is divided by 10 and drawn as a 6
                // x 6 slice taken 35 px down enemyImages[2].
                if (effectActive) {
                    g.setClip(effectX / 10 - cameraX - 3, Main.gameCanvas.height - 16 - effectY / 10 - 3, 6, 6);
                    g.drawImage(enemyImages[2], effectX / 10 - cameraX - 3, Main.gameCanvas.height - 16 - effectY / 10 - 35 - 3, 20);
                }
            } else if (level == 5) {
                // Level 5 is seen from the side with the ground at mid-screen; the background
                // scrolls at half speed and the ground tiles at full speed.
                g.drawImage(backgroundImage, -(cameraX / 2) % backgroundImage.getWidth(), (Main.gameCanvas.height - backgroundImage.getHeight()) / 2, 20);
                g.drawImage(backgroundImage, backgroundImage.getWidth() - cameraX / 2 % backgroundImage.getWidth(), (Main.gameCanvas.height - backgroundImage.getHeight()) / 2, 20);
                for (int j14 = -cameraX % 30; j14 < Main.gameCanvas.width; j14 += 30) {
                    g.setClip(j14, Main.gameCanvas.height / 2, 30, 15);
                    g.drawImage(levelTiles, j14 - 90, Main.gameCanvas.height / 2 - 30, 20);
                }

                // Clouds wrap into the span from cameraX - width to cameraX + 2 * width by moving
                // 3 * width; the first half use a 35 x 25 frame and the rest a 55 x 40 one, each a
                // little lower by index.
                for (int k12 = 0; k12 < cloudX.length; k12++) {
                    if (cloudX[k12] < cameraX - Main.gameCanvas.width) {
                        cloudX[k12] += Main.gameCanvas.width * 3;
                    } else if (cloudX[k12] > cameraX + Main.gameCanvas.width * 2) {
                        cloudX[k12] -= Main.gameCanvas.width * 3;
                    }
                    if (k12 < cloudX.length / 2) {
                        g.setClip(cloudX[k12] - cameraX - 17, Main.gameCanvas.height / 2 - 15 + k12 * 5 * 4 / cloudX.length, 35, 25);
                        g.drawImage(levelTiles, cloudX[k12] - cameraX - 17 - 90, Main.gameCanvas.height / 2 - 15 - 45 + k12 * 5 * 2 / cloudX.length, 20);
                    } else {
                        g.setClip(cloudX[k12] - cameraX - 27, Main.gameCanvas.height / 2 - 25 + k12 * 5 * 2 / cloudX.length, 55, 40);
                        g.drawImage(levelTiles, cloudX[k12] - cameraX - 27, Main.gameCanvas.height / 2 - 25 - 30 + k12 * 5 * 2 / cloudX.length, 20);
                    }
                }

                // The player's 35 x 40 part sits at playerX, and a 30 x 30 part beside it shows
                // the weapon level by shifting the sheet 30 px per level; the 125 x 100 target is
                // centred on targetX.
                g.setClip(playerX - cameraX, Main.gameCanvas.height / 2 - 10, 35, 40);
                g.drawImage(levelTiles, playerX - cameraX - 55, Main.gameCanvas.height / 2 - 10 - 30, 20);
                g.setClip(playerX - cameraX + 10, Main.gameCanvas.height / 2 - 10, 30, 30);
                g.drawImage(levelTiles, playerX - cameraX + 10 - 30 * weaponLevel, Main.gameCanvas.height / 2 - 10, 20);
                g.setClip(targetX - 62 - cameraX, Main.gameCanvas.height / 2 - 70, 125, 100);
                g.drawImage(levelTiles, targetX - 62 - cameraX, Main.gameCanvas.height / 2 - 70 - 70, 20);
                g.setClip(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
                // The launched effect is drawn from playerImage: on the way out at height / 2 -
                // effectY with a second slice at the ground line, and on the way back as an 18 px
                // frame that alternates every 15 px of effectX.
                if (effectActive) {
                    if (effectVX > 0) {
                        g.setClip(effectX - cameraX - 15, Main.gameCanvas.height / 2 - effectY - playerImage.getHeight() / 2, 31, playerImage.getHeight());
                        g.drawImage(playerImage, effectX - cameraX - 15, Main.gameCanvas.height / 2 - effectY - playerImage.getHeight() / 2, 20);
                        g.setClip(effectX - cameraX - 15, Main.gameCanvas.height / 2 + 20, 31, playerImage.getHeight());
                        g.drawImage(playerImage, effectX - cameraX - 15 - 31, Main.gameCanvas.height / 2 + 20, 20);
                    } else {
                        g.setClip(effectX - cameraX - 9, Main.gameCanvas.height / 2 + 20, 18, playerImage.getHeight());
                        g.drawImage(playerImage, effectX - cameraX - 9 - 62 - 18 * (effectX / 5 / 3 % 2), Main.gameCanvas.height / 2 + 20, 20);
                    }
                }

                // Power bar while nothing is in flight: red grows and green shrinks with power,
                // and the fill is power * 5 of 100 px, so power 5 gives 25 px in (63, 192, 0) and
                // power 20 a full red bar.
                if (!effectActive) {
                    g.setColor(power * 255 / 20, 255 - power * 255 / 20, 0);
                    g.fillRoundRect(0, 0, power * 100 / 20, 10, 8, 8);
                    g.setColor(0xffffff);
                    // The number at the top right is the remaining distance from playerX to the
                    // target.
                    g.drawString("" + (targetX - (effectActive ? effectX : playerX)), Main.gameCanvas.width, 0, 24);
                    g.drawRoundRect(0, 0, 100, 10, 8, 8);
                }
            }
            g.setClip(0, 0, Main.gameCanvas.width, Main.gameCanvas.height);
            g.setColor(0, 0, 0);
            // HUD box: in stage 0 the level number after texts[8] and the themeIndex text; during
            // a death, after 25 frames, the messageIndex text; after a win texts[19]; and while a
            // checkpoint flashes texts[22].
            if (stage == 0) {
                g.setColor(0xffffff);
                g.fillRoundRect(5, 5, hudWidth + 4, Main.gameCanvas.font.getHeight() * 2 + 2, 10, 10);
                g.setColor(0, 0, 0);
                g.drawRoundRect(5, 5, hudWidth + 4, Main.gameCanvas.font.getHeight() * 2 + 2, 10, 10);
                g.drawString(Main.texts[8] + " " + (level + 1), (10 + hudWidth + 4) / 2, 5 + 2, 17);
                g.drawString(Main.texts[themeIndex], (10 + hudWidth + 4) / 2, 5 + 2 + Main.gameCanvas.font.getHeight(), 17);
            } else if (stage == 2 && stateTimer > 25) {
                g.setColor(0xffffff);
                g.fillRoundRect(Main.gameCanvas.width - hudWidth - 5, 5, hudWidth, Main.gameCanvas.font.getHeight() + 2, 10, 10);
                g.setColor(0, 0, 0);
                g.drawRoundRect(Main.gameCanvas.width - hudWidth - 5, 5, hudWidth, Main.gameCanvas.font.getHeight() + 2, 10, 10);
                g.drawString(Main.texts[messageIndex + 4], Main.gameCanvas.width - (10 + hudWidth + 4) / 2, 5 + 2, 17);
            } else if (stage == 3) {
                g.setColor(0xffffff);
                g.fillRoundRect(Main.gameCanvas.width - hudWidth - 5, 5, hudWidth, Main.gameCanvas.font.getHeight() + 2, 10, 10);
                g.setColor(0, 0, 0);
                g.drawRoundRect(Main.gameCanvas.width - hudWidth - 5, 5, hudWidth, Main.gameCanvas.font.getHeight() + 2, 10, 10);
                g.drawString(Main.texts[19], Main.gameCanvas.width - (10 + hudWidth + 4) / 2, 5 + 2, 17);
            } else if (flashTimer < 30) {
                g.setColor(0xffffff);
                g.fillRoundRect(5, 5, hudWidth + 4, Main.gameCanvas.font.getHeight() + 2, 10, 10);
                g.setColor(0, 0, 0);
                g.drawRoundRect(5, 5, hudWidth + 4, Main.gameCanvas.font.getHeight() + 2, 10, 10);
                g.drawString(Main.texts[22], (10 + hudWidth + 4) / 2, 5 + 2, 17);
            }
        } catch (Exception exception) {
            Alert alert = new Alert("paint", "" + exception, null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Main.display.setCurrent(alert);
        }
    }

    /**
     * Draws the six clouds at a quarter of camera speed and moves them in the same pass, so they
     * move once per painted frame. cloudsX and cloudsY are in tenths of a pixel, and the sheet
     * stacks three cloud frames, chosen by index % 3.
     */
    private void drawClouds(Graphics g) {
        int i = cloudsImage.getWidth();
        int j = cloudsImage.getHeight() / 3;
        Random random = new Random();
        for (int k = 0; k < cloudsX.length; k++) {
            int l = cloudsX[k] / 10 - cameraX / 4;
            // A cloud more than its own width off the left edge jumps right by a screen plus a
            // cloud width, and one past the right edge jumps back by the same amount, so the six
            // keep cycling through the view.
            if (l < -i) {
                cloudsX[k] += (Main.gameCanvas.width + i) * 10;
            }
            if (l > Main.gameCanvas.width) {
                cloudsX[k] -= (Main.gameCanvas.width + i) * 10;
            }
            cloudsX[k] += cloudsSpeed[k];
            g.setClip(l, cloudsY[k] / 10, i, j);
            g.drawImage(cloudsImage, l, cloudsY[k] / 10 - j * (k % 3), 20);
        }

        // Each call nudges one random cloud's speed by -1, 0 or +1 tenth, kept between -20 and 0,
        // so clouds never drift right and move at most 2 px per tick.
        int i1 = Math.abs(random.nextInt() % cloudsX.length);
        cloudsSpeed[i1] += random.nextInt() % 2;
        if (cloudsSpeed[i1] > 0) {
            cloudsSpeed[i1] = 0;
        }
        if (cloudsSpeed[i1] < -20) {
            cloudsSpeed[i1] = -20;
        }
    }

    /**
     * Applies held keys and movement for the current level, then that level's collisions, pickups,
     * player shot and checkpoint capture; run calls it before updateEnemies.
     */
    private void updatePlayer() {

        // During a death, movement keys are ignored and the shot vanishes, so only falling and
        // scrolling continue.
        if (stage == 2) {
            jumpHeld = false;
            leftHeld = false;
            rightHeld = false;
            projectileActive = false;
        }
        // Walking: a held direction changes speed by 1 per tick up to 8 px per tick, otherwise
        // speed decays by 1 toward 0; facing follows the speed's sign and is kept at speed 0.
        if (level <= 1 || level == 3 || level == 4 || level == 7 || level == 8) {
            if (leftHeld && velocityY > -8) {
                velocityY--;
            } else if (rightHeld && velocityY < 8) {
                velocityY++;
            } else if (velocityY > 0) {
                velocityY--;
            } else if (velocityY < 0) {
                velocityY++;
            }
            if (velocityY < 0) {
                facingLeft = true;
            } else if (velocityY > 0) {
                facingLeft = false;
            }
            playerX += velocityY;
            // Walk frames advance only while moving and reset to 0 when stopped; jump frames run
            // 0..5.
            if (playerState == 0) {
                if (velocityY != 0) {
                    animFrame++;
                }
                if (animFrame >= 8 || velocityY == 0) {
                    animFrame = 0;
                }
            } else if (playerState == 1) {
                animFrame++;
                if (animFrame >= 6) {
                    animFrame = 0;
                }
            }
        }
        if (level == 0) {
            // Down or jump near a ladder first walks the player onto its centre at 3 px per tick.
            // Once within 1 px, the player starts climbing. With no ladder nearby, jump starts a
            // normal jump at -8.
            if ((jumpHeld || downHeld) && (playerState == 0 || playerState == 2 && hanging)) {
                int i3;
                if (playerState == 0) {
                    for (i3 = 0; i3 < ladderColumn.length; i3++) {
                        // Down catches a ladder whose top is at the player's floor, for climbing
                        // down. Jump catches one whose bottom is there.
                        if (playerX / 32 == ladderColumn[i3] && (playerY == ladderY[i3] && downHeld || jumpHeld && playerY == ladderY[i3] + (rowHeights[ladderRow[i3]] + 1) * 32)) {
                            break;
                        }
                    }

                } else {
                    i3 = platformIndex;
                }
                // With a ladder found, movement keys are dropped and the player steps toward the
                // ladder's centre until within 1 px, then starts climbing with that ladder's index
                // stored in platformIndex.
                if (i3 < ladderColumn.length) {
                    leftHeld = false;
                    rightHeld = false;
                    int l3 = ladderColumn[i3] * 32 + 16 - playerX;
                    if (l3 >= -1 && l3 <= 1) {
                        playerState = 2;
                        hanging = false;
                        platformIndex = i3;
                    } else if (l3 < 0) {
                        velocityY = -3;
                    } else if (l3 > 0) {
                        velocityY = 3;
                    }
                } else if (jumpHeld) {
                    playerState = 1;
                    jumpSpeed = -8;
                    jumpHeld = false;
                }
            }
            if (playerState == 1) {
                // Landing uses the first floor strictly below playerY: the loop leaves k3 at that
                // floor and i4 at its row. With floors 48 and 144, playerY 140 and jumpSpeed 6,
                // 146 >= 144 snaps the player to 144 on row 1; otherwise gravity adds 1 per tick.
                int k3 = -16;
                int i4;
                for (i4 = 0; i4 < rowHeights.length && (k3 += 32 + 32 * rowHeights[i4]) <= playerY; i4++) {
                }

                if (i4 < rowHeights.length && playerY + jumpSpeed >= k3) {
                    platformIndex = i4;
                    playerY = k3;
                    playerState = 0;
                } else {
                    playerY += jumpSpeed;
                    jumpSpeed++;
                }
            } else if (playerState == 2) {
                if (!hanging) {
                    // Climbing speed accelerates toward -5 while jump is held and toward +5 while
                    // down is held, and otherwise decays to 0. Past the ladder's top cell it keeps
                    // moving until landing.
                    if (!jumpHeld && (jumpSpeed >= 0 || playerY > ladderY[platformIndex] + 32) || jumpSpeed <= -5) {
                        if (!downHeld && (jumpSpeed <= 0 || playerY > ladderY[platformIndex] + 32) || jumpSpeed >= 5) {
                            if (jumpSpeed > 0) {
                                jumpSpeed--;
                            } else if (jumpSpeed < 0) {
                                jumpSpeed++;
                            }
                        } else {
                            jumpSpeed++;
                        }
                    } else {
                        jumpSpeed--;
                    }
                    if (jumpSpeed != 0) {
                        playerY += jumpSpeed;
                        animFrame++;
                        if (animFrame >= 6) {
                            animFrame = 0;
                        }

                        // Climbing past the top puts the player on the row above, hence
                        // ladderRow-1. Reaching the bottom puts the player on the ladder's own row.
                        if (jumpSpeed < 0 && playerY <= ladderY[platformIndex]) {
                            playerY = ladderY[platformIndex];
                            platformIndex = ladderRow[platformIndex] - 1;
                            playerState = 0;
                            animFrame = 0;
                            jumpSpeed = 0;
                            jumpHeld = false;
                        } else if (jumpSpeed > 0 && playerY >= ladderY[platformIndex] + (rowHeights[ladderRow[platformIndex]] + 1) * 32) {
                            playerY = ladderY[platformIndex] + (rowHeights[ladderRow[platformIndex]] + 1) * 32;
                            platformIndex = ladderRow[platformIndex];
                            playerState = 0;
                            animFrame = 0;
                            jumpSpeed = 0;
                            downHeld = false;
                        }
                    }
                    // Sideways speed on the ladder switches to the hanging state, which uses
                    // walking frames; jump or down then walks back to the ladder's centre and
                    // resumes climbing.
                    if (velocityY != 0) {
                        hanging = true;
                    }
                }
                if (hanging) {
                    if (velocityY != 0) {
                        animFrame++;
                        if (animFrame >= 8) {
                            animFrame = 0;
                        }
                    } else {
                        animFrame = 0;
                    }
                }
                // Once the player's column is no longer the ladder's, the player falls.
                if (playerState == 2 && playerX / 32 != ladderColumn[platformIndex]) {
                    playerState = 1;
                }
            }
            // The player is 26 px wide, so x stays 13 px inside the left edge and 13 px short of
            // levelWidth - 32.
            if (playerX < 13) {
                playerX = 13;
                velocityY = 0;
            } else if (playerX > levelWidth - 32 - 13) {
                playerX = levelWidth - 32 - 13;
                velocityY = 0;
            }
            // walls are the leading type-0 objects
            for (int i = 0; i < objectX.length && objectType[i] == 0; i++) {
                // A wall blocks when the player's 40 px height overlaps the wall's 32 px cell and
                // the player's 26 px width overlaps x + 8..x + 24; the player is pushed back out
                // on the side its speed came from, and speed drops to 0.
                if (playerY > objectY[i] && playerY - 40 < objectY[i] + 32 && playerX + 13 > objectX[i] + 8 && playerX - 13 < objectX[i] + 24) {
                    if (velocityY > 0) {
                        playerX = objectX[i] + 8 - 13;
                    } else {
                        playerX = objectX[i] + 24 + 13;
                    }
                    velocityY = 0;
                }
            }

            // A grounded player takes a new checkpoint within one 32 px cell of it on both axes;
            // flashTimer 0 starts the flash.
            for (int j = 0; j < checkpointX.length && playerState == 0; j++) {
                if (checkpointIndex != j && Math.abs(playerX / 32 - checkpointX[j] / 32) < 2 && Math.abs(playerY / 32 - checkpointY[j] / 32) < 2) {
                    checkpointIndex = j;
                    flashTimer = 0;
                    return;
                }
            }

        } else if (level == 1 || level == 3 || level == 7 || level == 8) {
            // Type 1 objects are pickups: standing in their 16 px column with the object's row
            // inside the player's 40 px height marks them -1, which hides them, and adds one
            // throwable.
            for (int k3 = 0; k3 < objectX.length; k3++) {
                if (objectType[k3] == 1 && playerX / 16 == objectX[k3] && playerY / 16 >= objectY[k3] && (playerY - 40) / 16 <= objectY[k3]) {
                    objectType[k3] = -1;
                    throwables++;
                    MusicPlayer.play(6);
                }
            }

            // Player x is kept 13 px inside both ends of the level.
            if (playerX < 13) {
                playerX = 13;
                velocityY = 0;
            } else if (playerX > levelWidth - 13) {
                playerX = levelWidth - 13;
                velocityY = 0;
            }
            // A jump starts at -8 px per tick, and walking off the current platform's span also
            // makes the player fall.
            if (playerState == 0) {
                if (jumpHeld) {
                    playerState = 1;
                    jumpSpeed = -8;
                    jumpHeld = false;
                }
                if (playerX < platformX[platformIndex] * 16 || playerX >= 16 * (platformX[platformIndex] + platformWidth[platformIndex])) {
                    playerState = 1;
                }
            } else if (playerState == 1) {
                // Landing picks the first platform under playerX whose top is at or below the feet
                // and is reached this tick: top 160, playerY 155 and jumpSpeed 7 give 162 > 160,
                // so the player lands at 160.
                int l3;
                for (l3 = 0; l3 < platformX.length && (playerX < platformX[l3] * 16 || playerX >= 16 * (platformX[l3] + platformWidth[l3]) || playerY > platformY[l3] * 16 || playerY + jumpSpeed <= platformY[l3] * 16); l3++) {
                }
                if (l3 < platformX.length) {
                    playerY = platformY[l3] * 16;
                    playerState = 0;
                    jumpSpeed = 0;
                    platformIndex = l3;
                } else {
                    playerY += jumpSpeed;
                    jumpSpeed++;
                }
            }
            // the companion replays the player's recorded path
            int i4 = (pathHead + pathX.length - 1) % pathX.length;
            for (int j4 = i4; j4 != pathTarget; j4 = (j4 + pathX.length - 1) % pathX.length) {
                if ((companionX == pathX[pathTarget] || pathState[(pathTarget + 1) % pathX.length] == 0) && Math.abs(playerX - pathX[j4]) >= 32 && pathState[j4] == 0 || (pathHead + pathX.length - pathTarget) % pathX.length == pathX.length - 1 || pathState[pathTarget] == 1) {
                    pathTarget = (pathTarget + 1) % pathX.length;
                    break;
                }
            }
            if (pathState[pathTarget] == 0) {
                // k4 is 1 + 2 + ... + |speed|, the distance covered while braking by 1 per tick;
                // speed 4 gives 10 px. The companion speeds up, to at most 8, while its target
                // lies beyond that distance, and slows once it would overshoot.
                int i5 = Math.abs(companionSpeed);
                int k4 = 0;
                for (int k5 = 1; k5 <= i5; k5++) {
                    k4 += k5;
                }
                if (companionX < pathX[pathTarget]) {
                    if (companionX + k4 < pathX[pathTarget]) {
                        if (companionSpeed < 8) {
                            companionSpeed++;
                        }
                    } else if (companionSpeed > 0 && companionX + k4 > pathX[pathTarget]) {
                        companionSpeed--;
                    }
                    companionX += companionSpeed;
                } else if (companionX > pathX[pathTarget]) {
                    if (companionX - k4 > pathX[pathTarget]) {
                        if (companionSpeed > -8) {
                            companionSpeed--;
                        }
                    } else if (companionSpeed < 0 && companionX - k4 < pathX[pathTarget]) {
                        companionSpeed++;
                    }
                    companionX += companionSpeed;
                } else {
                    companionSpeed = 0;
                }
                companionFrame = companionSpeed != 0 ? (companionFrame + 1) % 8 : 0;
            } else {
                // Airborne entries are copied exactly: the companion jumps to the recorded x, and
                // that step becomes its speed so facing follows it.
                companionSpeed = pathX[pathTarget] - companionX;
                companionX = pathX[pathTarget];
                companionFrame = (companionFrame + 1) % 2;
            }
            if (companionSpeed > 0) {
                companionFacingLeft = false;
            } else if (companionSpeed < 0) {
                companionFacingLeft = true;
            }
            // A new entry is recorded only when the player's position changed since the newest
            // one, so standing still does not fill the ring.
            if (playerX != pathX[i4] || playerY != pathY[i4]) {
                pathX[pathHead] = playerX;
                pathY[pathHead] = playerY;
                pathState[pathHead] = playerState;
                pathHead = (pathHead + 1) % pathX.length;
            }
            // Fire throws one collected item while none is in flight, starting 20 px above the
            // feet with speed (2, -2).
            if (fireHeld && !projectileActive && throwables > 0) {
                throwables--;
                projectileActive = true;
                projectileX = playerX;
                projectileY = playerY - 20;
                projectileVX = 2;
                projectileVY = -2;
                MusicPlayer.play(7);
            } else if (projectileActive) {
                // The thrown item homes on the chased figure: each speed component changes by 1
                // per tick toward it, without limit. It ends on leaving the view, or within 16 px
                // of the figure on both axes, which sets shakeTimer to 275 plus -99..99 ticks.
                if (projectileX > targetX) {
                    projectileVX--;
                } else {
                    projectileVX++;
                }
                if (projectileY > targetY) {
                    projectileVY--;
                } else {
                    projectileVY++;
                }
                projectileX += projectileVX;
                projectileY += projectileVY;
                if (projectileX - cameraX >= 0 && projectileX - cameraX < Main.gameCanvas.width && projectileY - cameraY >= 0 && projectileY - cameraY < Main.gameCanvas.height) {
                    if (Math.abs(projectileX - targetX) < 16 && Math.abs(projectileY - targetY) < 16) {
                        shakeTimer = 275 + (new Random()).nextInt() % 100;
                        projectileActive = false;
                    }
                } else {
                    projectileActive = false;
                }
            }
            for (int k5 = 0; k5 < checkpointX.length && playerState == 0; k5++) {
                if (checkpointIndex != k5 && Math.abs(playerX / 16 - checkpointX[k5]) < 2 && Math.abs(playerY / 16 - checkpointY[k5]) < 2) {
                    checkpointIndex = k5;
                    flashTimer = 0;
                    return;
                }
            }
        } else if (level == 2 || level == 6) {
            // In levels 2 and 6 velocityY is the scroll speed in tenths of a pixel per tick: left
            // lowers it by 5 while above 25, right raises it by 5 while below 100, and without
            // keys it returns to 50 by 1 per tick. At 50 the level scrolls 5 px per tick.
            if (leftHeld && velocityY > 25) {
                velocityY -= 5;
            } else if (rightHeld && velocityY < 100) {
                velocityY += 5;
            } else if (velocityY > 50) {
                velocityY--;
            } else if (velocityY < 50) {
                velocityY++;
            }

            cameraX += velocityY / 10;
            // Up is negative here: a jump starts at -10 and gravity adds 1 per tick, so the player
            // rises 55 px over 10 ticks and lands when playerY returns to 0.
            if (jumpHeld && playerState == 0) {
                jumpSpeed = -10;
                playerState = 1;
                jumpHeld = false;
            } else if (playerState == 1) {
                jumpSpeed++;
                if (playerY >= 0) {
                    playerY = 0;
                    playerState = 0;
                    jumpSpeed = 0;
                }
            }
            playerY += jumpSpeed;
            // The shot starts at the player's travelled x plus 47 and 15 px above playerY, taking
            // the scroll speed as its horizontal speed in tenths. After its first step it falls 5
            // px per tick and loses a tenth of horizontal speed per tick.
            if (fireHeld && !projectileActive) {
                projectileActive = true;
                projectileX = cameraX + 47;
                projectileY = playerY - 15;
                projectileVX = velocityY;
                projectileVY = 0;
            } else if (projectileActive) {
                projectileY += projectileVY;
                projectileX += projectileVX / 10;
                while (projectileVY < 5) {
                    projectileVY++;
                }
                projectileVX--;
                // It stays active only while horizontally on screen and with projectileY below
                // height / 2, the screen bottom; a hit within 16 px of the figure sets shakeTimer
                // to 175 plus -24..24 ticks.
                if (projectileX - cameraX >= 0 && projectileX - cameraX < Main.gameCanvas.width && projectileY < Main.gameCanvas.height / 2) {
                    if (Math.abs(projectileX - targetX) < 16 && Math.abs(projectileY - targetY) < 16) {
                        shakeTimer = 175 + (new Random()).nextInt() % 25;
                        projectileActive = false;
                        MusicPlayer.play(5);
                    }
                } else {
                    projectileActive = false;
                }
            }
            // During a death the scroll brakes by 5 per tick while above 2, then by 1.
            if (stage == 2 && velocityY > 0) {
                velocityY -= velocityY > 2 ? 5 : 1;
            }
            // A checkpoint is taken within 50 px of travel; in this level flashTimer advances
            // here, not in paintGame.
            for (int i5 = 0; i5 < checkpointX.length && playerState == 0; i5++) {
                if (checkpointIndex != i5 && Math.abs(cameraX - checkpointX[i5]) < 50) {
                    checkpointIndex = i5;
                    flashTimer = 0;
                    break;
                }
            }

            if (flashTimer < 30) {
                flashTimer++;
            }
        } else if (level == 4) {
            // Level 4 measures height upward: a jump starts at +8, loses 1 per tick and lands when
            // the next step would go below 0, for a peak of 36 px.
            if (playerState == 0) {
                if (jumpHeld) {
                    playerState = 1;
                    jumpSpeed = 8;
                    jumpHeld = false;
                }
            } else if (playerState == 1) {
                if (playerY + jumpSpeed < 0) {
                    playerState = 0;
                    playerY = 0;
                    jumpSpeed = 0;
                } else {
                    playerY += jumpSpeed;
                    jumpSpeed--;
                }
            }
            // Only the left edge is enforced here, at 19 px, half the player's 38 px hit width.
            if (playerX < 19) {
                playerX = 19;
                velocityY = 0;
            }
            // A grounded player takes a checkpoint within one 32 px column of it.
            for (int j3 = 0; j3 < checkpointX.length && playerState == 0; j3++) {
                if (checkpointIndex != j3 && Math.abs(playerX / 32 - checkpointX[j3]) < 2) {
                    checkpointIndex = j3;
                    flashTimer = 0;
                    return;
                }
            }
        } else if (level == 5) {
            // After a win the camera centres on the target and nothing else moves.
            if (stage == 3) {
                cameraX = targetX - Main.gameCanvas.width / 2;
                return;
            }
            // The player moves right, speeding up by 1 per tick to 5 px per tick; the camera
            // follows unless a launched effect has carried it ahead.
            if (velocityY < 5) {
                velocityY++;
            }

            playerX += velocityY;
            if (!effectActive || cameraX < playerX) {
                cameraX = playerX;
            }
            if (!effectActive) {
                // Each press is consumed here, so one press changes a setting by one step: down
                // and up move weaponLevel within 0..4, left and right move power within 1..20, and
                // fire launches.
                if (downHeld) {
                    downHeld = false;
                    if (weaponLevel > 0) {
                        weaponLevel--;
                    }
                }
                if (jumpHeld) {
                    jumpHeld = false;
                    if (weaponLevel < 4) {
                        weaponLevel++;
                    }
                }

                if (rightHeld) {
                    rightHeld = false;
                    if (power < 20) {
                        power++;
                    }

                }
                if (leftHeld) {
                    leftHeld = false;
                    if (power > 1) {
                        power--;
                    }

                }
                if (fireHeld) {
                    fireHeld = false;
                    effectX = playerX + 25;
                    effectY = 0;
                    effectActive = true;
                    MusicPlayer.play(5);
                    // Launch speed adds the player's speed to the weaponTable row scaled by power
                    // / 5: weapon level 2 at power 10 and speed 5 gives effectVX 5 + 36 = 41 and
                    // effectVY 16.
                    effectVX = velocityY + weaponTable[weaponLevel][0] * power / 5;
                    effectVY = weaponTable[weaponLevel][1] * power / 5;
                }
            }
        }
    }

    /**
     * Moves enemies and the level's chased or stationed figure and checks their contact with the
     * player; a contact during stage 1 sets stage 2 and restarts stateTimer for run's death
     * sequence.
     */
    private void updateEnemies() {

        if (level == 0) {
            for (int i = 0; i < enemyX.length; i++) {
                if (enemyTimer[i] > 0) {
                    enemyTimer[i]--;
                } else if (stage == 1 && playerY >= enemyY[i] - 39 && playerY - 35 <= enemyY[i] && (playerX < enemyX[i] && playerX >= enemyX[i] - Main.gameCanvas.width / 2 && enemyDirection[i] < 0 || playerX > enemyX[i] && playerX <= enemyX[i] + Main.gameCanvas.width / 2 && enemyDirection[i] > 0)) {
                    enemyTimer[i] = 20;
                    enemyFrame[i] = 6;
                    if (!effectActive) {
                        effectActive = true;
                        MusicPlayer.play(5);
                        // The shot starts 24 px from the enemy toward the player and 26 px above
                        // its feet, moving 6 px per tick.
                        int k = playerX < enemyX[i] ? -1 : 1;
                        effectX = enemyX[i] + 48 * k / 2;
                        effectY = enemyY[i] - 26;
                        effectVX = 6 * k;
                        effectStopped = false;
                    }
                } else {
                    // Otherwise the enemy patrols 2 px per tick, turning at either end, with walk
                    // frames 0..5.
                    enemyX[i] += enemyDirection[i];
                    if (enemyX[i] > enemyMaxX[i]) {
                        enemyX[i] = enemyMaxX[i];
                        enemyDirection[i] = -enemyDirection[i];
                    } else if (enemyX[i] < enemyMinX[i]) {
                        enemyX[i] = enemyMinX[i];
                        enemyDirection[i] = -enemyDirection[i];
                    }
                    enemyFrame[i]++;
                    if (enemyFrame[i] >= 6) {
                        enemyFrame[i] = 0;
                    }
                }
            }

        } else if (level == 1 || level == 3 || level == 7 || level == 8) {
            for (int j = 0; j < enemyX.length; j++) {
                enemyX[j] += enemyDirection[j];
                // Enemies turn once they reach max or drop below min; the turn takes effect on the
                // next step.
                if (enemyX[j] >= enemyMaxX[j] || enemyX[j] < enemyMinX[j]) {
                    enemyDirection[j] = -enemyDirection[j];
                }
                // Contact is checked only during play and within 2 cells (32 px) of the player:
                // the player's 26 px width against the enemy's width, with the player's feet below
                // the enemy's upper third and head above the enemy's feet.
                if (Math.abs(playerX - enemyX[j]) / 16 <= 2 && stage == 1) {
                    if (playerX + 13 >= enemyX[j] - enemyWidth[enemyType[j]] / 2 && playerX - 13 <= enemyX[j] + enemyWidth[enemyType[j]] / 2 && playerY >= enemyY[j] - enemyHeight[enemyType[j]] * 2 / 3 && playerY - 40 <= enemyY[j]) {
                        // Type 1 enemies block the player, pushing them out beside the enemy and
                        // skipping its animation, while jumpSpeed is 0 or negative; with a
                        // positive jumpSpeed the contact is a death like any other.
                        if (enemyType[j] == 1 && playerY >= enemyY[j] - enemyHeight[enemyType[j]] * 2 / 3 && jumpSpeed <= 0) {
                            if (playerX > enemyX[j]) {
                                playerX = enemyX[j] + enemyWidth[enemyType[j]] / 2 + 13;
                            } else {
                                playerX = enemyX[j] - enemyWidth[enemyType[j]] / 2 - 13;
                            }
                            continue;
                        }
                        stage = 2;
                        stateTimer = 0;
                    }
                    // Multi-frame types play frames 0..2 once and then loop from 3 to their count:
                    // type 0 with 12 frames goes 0..11 and then 3..11. paintGame shows frame
                    // number / 3.
                    if (enemyFrameCount[enemyType[j]] > 1) {
                        enemyFrame[j]++;
                        if (enemyFrame[j] >= enemyFrameCount[enemyType[j]]) {
                            enemyFrame[j] = 3;
                        }
                    }
                    if (enemyType[j] == 4) {
                        enemyFrame[j] = (enemyFrame[j] + 1) % (enemyType[j] == 2 ? 6 : 9);
                    }
                } else if (enemyType[j] == 2 || enemyType[j] == 4) {
                    if (enemyType[j] == 2 || enemyType[j] == 4) {
                        enemyFrame[j] = (enemyFrame[j] + 1) % (enemyType[j] == 2 ? 6 : 9);
                    }
                } else {
                    enemyFrame[j] = 0;
                }
            }

            // hitCount cycles 0, 1, 2, so the steering below runs every third tick while the
            // speeds apply every tick.
            hitCount = (hitCount + 1) % 3;
            // While shaken by a hit, the figure drifts by a quarter of the thrown item's last
            // speed plus -3..3 px of jitter per axis and does nothing else.
            if (shakeTimer > 0) {
                shakeTimer--;
                Random random = new Random();
                targetX += projectileVX / 4 + random.nextInt() % 4;
                targetY += projectileVY / 4 + random.nextInt() % 4;
                return;
            }
            if (hitCount == 0) {
                // Horizontal steering: more than 16 px right of the player the figure accelerates
                // left down to -8, more than 16 px left of it right up to 8, and it brakes when
                // moving away; a 1 px nudge toward playerX is added as well.
                if (targetX <= playerX + 16 || accelX <= -8) {
                    if (targetX < playerX && accelX < 0) {
                        accelX++;
                    } else if (targetX < playerX - 16 && accelX < 8) {
                        accelX++;
                    } else if (targetX > playerX && accelX > 0) {
                        accelX--;
                    }
                } else {
                    accelX--;
                }
                // The same steering keeps the figure near cameraY + 20, 20 px below the top of the
                // view, with vertical speed capped at 4.
                int k1 = cameraY + 20;
                if (targetY <= k1 + 16 || accelY <= -4) {
                    if (targetY < k1 && accelY < 0) {
                        accelY++;
                    } else if (targetY < k1 - 16 && accelY < 4) {
                        accelY++;
                    } else if (targetY > k1 && accelY > 0) {
                        accelY--;
                    }
                } else {
                    accelY--;
                }
                if (targetY < k1) {
                    targetY++;
                } else if (targetY > k1) {
                    targetY--;
                }
                if (targetX < playerX) {
                    targetX++;
                } else if (targetX > playerX) {
                    targetX--;
                }
            }
            // Drop cycle: phaseTimer counts down from 200, but from 50 up it waits while an effect
            // is in play; at 30 the figure drops an effect from its position, and at 0 the count
            // restarts at 150.
            if (phaseTimer == 30) {
                effectActive = true;
                effectFrame = 0;
                effectX = targetX;
                effectY = targetY;
                effectVX = 0;
            } else if (phaseTimer == 0) {
                phaseTimer = 150;
            }
            if (phaseTimer < 50 || phaseTimer >= 50 && !effectActive) {
                phaseTimer--;
            }
            targetX += accelX;
            targetY += accelY;

        } else if (level == 2 || level == 6) {
            // Type 0 objects are passable; types 1 and 2 kill when their screen span meets the
            // player's columns 15..35 and the player is not high enough. Type 1 (row 6: height 25,
            // offset 30) kills at playerY >= -20, type 2 at playerY >= -35.
            for (int l = 0; l < objectX.length; l++) {
                if (objectType[l] == 0) {
                    continue;
                }
                int j1 = 0;
                if (objectType[l] == 1) {
                    j1 = 6;
                } else if (objectType[l] == 2) {
                    j1 = 7;
                }
                int l1 = objectX[l] * 5 * 10 - cameraX;
                if (l1 + cannonRects[j1][2] >= 15 && l1 < 35 && playerY + 25 >= cannonRects[j1][4] - cannonRects[j1][3] && stage == 1) {
                    stateTimer = 0;
                    stage = 2;
                }
            }

            for (int i1 = 0; i1 < enemyX.length; i1++) {
                int k1 = enemyType[i1] == 0 ? 18 : 31;
                int i2 = enemyType[i1] == 0 ? 18 : 40;
                // Enemies kill on contact with the player's 50 px span starting at cameraX and the
                // vertical range playerY ± 5.
                if (enemyX[i1] + k1 / 2 >= cameraX && enemyX[i1] - k1 / 2 < cameraX + 50 && playerY + 5 >= enemyY[i1] - i2 / 2 && playerY - 5 < enemyY[i1] + i2 / 2 && stage == 1) {
                    stage = 2;
                    stateTimer = 0;
                }
                // An enemy starts moving once less than a screen plus its width ahead: type 1
                // walks left 1 px per tick with a 15-tick animation, and the others bob.
                if (enemyX[i1] < cameraX + Main.gameCanvas.width + k1) {
                    if (enemyType[i1] == 1) {
                        enemyX[i1]--;
                        enemyFrame[i1] = (enemyFrame[i1] + 1) % 15;
                    } else if (enemyFrame[i1] == 0) {
                        enemyY[i1] -= 5;
                        if (enemyY[i1] < enemyMaxX[i1] - 50) {
                            enemyFrame[i1] = 5;
                        }
                    } else if (enemyFrame[i1] < 10) {
                        enemyFrame[i1]++;
                    } else {
                        enemyY[i1] += 5;
                        if (enemyY[i1] >= enemyMaxX[i1]) {
                            enemyFrame[i1] = 0;
                        }
                    }
                }
            }

            // A hit figure falls: accelY grows by 5 tenths per tick while accelX shrinks, until
            // shakeTimer runs out.
            if (shakeTimer > 0) {
                shakeTimer--;
                targetX += accelX / 10;
                targetY += accelY / 10;
                accelY += 5;
                accelX--;
            } else {
                Random random = new Random();
                // Steering runs on about one tick in three: toward cameraX + width / 4 with accelX
                // within ±500 tenths, toward a quarter height below mid-screen vertically, with
                // random jitter of -2..2 tenths.
                int l2 = Math.abs(random.nextInt()) % 3;
                if (l2 == 0) {
                    if (targetX <= cameraX + Main.gameCanvas.width / 4 || accelX <= -500) {
                        if (targetX < cameraX + Main.gameCanvas.width / 4 && accelX < 0) {
                            accelX += 5;
                        } else if (targetX < cameraX + Main.gameCanvas.width / 4 && accelX < 500) {
                            accelX += 5;
                        } else if (targetX > cameraX + Main.gameCanvas.width / 4 && accelX > 0) {
                            accelX -= 5;
                        }
                    } else {
                        accelX -= 5;
                    }
                    if (targetX < cameraX + Main.gameCanvas.width / 4) {
                        targetX++;
                    } else if (targetX > cameraX + Main.gameCanvas.width / 4) {
                        targetX--;
                    }
                    if (targetY < Main.gameCanvas.height / 4) {
                        accelY++;
                    } else {
                        accelY--;
                    }
                    accelX += Math.abs(random.nextInt()) % 5 - 2;
                    accelY += Math.abs(random.nextInt()) % 5 - 2;
                    // A figure more than 30 px off either side of the view is given the scroll
                    // speed.
                    if (targetX < cameraX - 30 && accelX < velocityY) {
                        accelX = velocityY;
                    }
                    if (targetX > cameraX + Main.gameCanvas.width + 30 && accelX > velocityY) {
                        accelX = velocityY;
                    }
                }
                // targetY is kept between 30 and height / 2, and hitting the bottom also sends it
                // up at -10.
                if (targetY < 30) {
                    targetY = 30;
                } else if (targetY > Main.gameCanvas.height / 2) {
                    targetY = Main.gameCanvas.height / 2;
                    accelY = -10;
                }
                targetX += accelX / 10;
                targetY += accelY / 10;
                phaseTimer--;
                // Every 100 ticks after the first 200, once the previous effect is gone, the
                // figure drops an effect from its position carrying accelX as its horizontal
                // speed.
                if (phaseTimer <= 0 && !effectActive) {
                    effectActive = true;
                    MusicPlayer.play(5);
                    effectX = targetX;
                    effectY = targetY;
                    effectVX = accelX;
                    phaseTimer = 100;
                }
            }
            // The figure is kept no more than a fifth of the screen behind the view's left edge.
            if (targetX < -Main.gameCanvas.width / 5 + cameraX) {
                targetX = -Main.gameCanvas.width / 5 + cameraX;
            }
        } else if (level == 4) {
            for (int i2 = 0; i2 < objectX.length; i2++) {
                // Type 3 objects fall 5 px per tick and wrap to twice the screen height once 56 px
                // below the floor; they kill a player in the same 32 px column whose 40 px height
                // overlaps them.
                if (objectType[i2] == 3) {
                    objectY[i2] -= 5;
                    if (objectY[i2] < -cannonRects[5][3] - 16) {
                        objectY[i2] = Main.gameCanvas.height * 2;
                    }
                    if (playerX / 32 != objectX[i2] / 32 || playerY + 40 < objectY[i2] + 16 || playerY >= objectY[i2] || stage != 1) {
                        continue;
                    }
                } else if (objectType[i2] != 0 || playerX / 32 != objectX[i2] / 32 || playerState != 0 || stage != 1) {
                    continue;
                }
                stage = 2;
                stateTimer = 0;
            }

            for (int j2 = 0; j2 < enemyX.length; j2++) {
                enemyX[j2] += enemyDirection[j2];
                if (enemyX[j2] > enemyMaxX[j2]) {
                    enemyX[j2] = enemyMaxX[j2];
                    enemyDirection[j2] = -enemyDirection[j2];
                } else if (enemyX[j2] < enemyMinX[j2]) {
                    enemyX[j2] = enemyMinX[j2];
                    enemyDirection[j2] = -enemyDirection[j2];
                }
                enemyFrame[j2]++;
                // Enemy contact uses the player's 38 px width and the enemy's row line crossing
                // the player's 40 px height.
                if (playerX + 19 >= enemyX[j2] - enemyWidth[enemyType[j2]] / 2 && playerX - 19 <= enemyX[j2] + enemyWidth[enemyType[j2]] / 2 && playerY <= enemyY[j2] * 32 && playerY + 40 >= enemyY[j2] * 32 && stage == 1) {
                    stage = 2;
                    stateTimer = 0;
                }
            }

            // While leaving, the stationed figure speeds up by 2 px per tick each tick.
            if (accelX > 0) {
                targetX += accelX;
                accelX += 2;
            }
            // While the figure is on screen hitCount counts ticks; after more than 10 it throws
            // one effect, in tenths of a pixel, from 15 px up moving 5 px left and 0.5 px up per
            // tick, and starts leaving.
            if (targetX - cameraX <= Main.gameCanvas.width - 5) {
                if (!effectActive && hitCount > 10) {
                    effectX = targetX * 10;
                    effectY = 150;
                    effectVX = -50;
                    effectVY = 5;
                    effectActive = true;
                    effectFrame = 0;
                    accelX = 1;
                }
                hitCount++;
            }
            // Once 10 px past the right edge it moves to the next stop, or to -100 after the last
            // one.
            if (accelX > 0 && targetX - cameraX >= Main.gameCanvas.width + 10) {
                stopIndex++;
                targetX = stopIndex >= stopX.length ? -100 : stopX[stopIndex] * 32;
                hitCount = 0;
                accelX = 0;
            }
        } else if (level == 5) {
            Random random2 = new Random();
            // The target drifts accelX / 10 px per tick, its speed nudged by -1..1 on about a
            // third of ticks, and is kept 450..1250 px ahead of the player, reset to 6 or 4 px per
            // tick at the limits.
            targetX += accelX / 10;
            if (random2.nextInt() % 3 == 0) {
                accelX += Math.abs(random2.nextInt()) % 3 - 1;
            }
            if (targetX - playerX < 450) {
                targetX = 450 + playerX;
                accelX = 60;
            } else if (targetX - playerX > 1250) {
                targetX = 1250 + playerX;
                accelX = 40;
            }
            // One tick in ten adjusts a random cloud's speed; a speed of 0 or less is reset to 1
            // after its move.
            if (Math.abs(random2.nextInt()) % 10 == 0) {
                cloudSpeed[Math.abs(random2.nextInt()) % cloudX.length] += Math.abs(random2.nextInt()) % 3 - 1;
            }
            for (int k2 = 0; k2 < cloudX.length; k2++) {
                cloudX[k2] += cloudSpeed[k2];
                if (cloudSpeed[k2] <= 0) {
                    cloudSpeed[k2] = 1;
                }
            }

        }
    }

    /**
     * Moves the level's effect, the enemy-side shot or drop or the level 5 launched piece, and
     * resolves what it meets; a hit on the player sets stage 2. Does nothing while no effect is
     * active.
     */
    private void updateProjectile() {
        if (!effectActive) {
            return;
        }
        if (level == 0) {
            effectX += effectVX;
            int i = effectX + 16 - cameraX;
            // Ends when the shot leaves the screen. At the level's edge it is marked effectStopped,
            // drawn once more and then cleared.
            if (effectVX < 0 && i < 0 || effectVX > 0 && i >= Main.gameCanvas.width) {
                effectActive = false;
                return;
            }
            if (effectX <= 0 || effectX >= levelWidth - 32) {
                effectStopped = true;
                return;
            }
            // The shot passes by unless its x is within 19 px of the player and its y inside the
            // player's 40 px height.
            if (effectX < playerX - 19 || effectX >= playerX + 19 || effectY >= playerY || effectY < playerY - 40) {
                return;
            }
            // Holding fire while facing the shot stops it instead of dying.
            if (fireHeld && (facingLeft && effectVX > 0 || !facingLeft && effectVX < 0)) {
                effectStopped = true;
                return;
            }
            stage = 2;
            stateTimer = 0;
            effectActive = false;
        } else if (level == 1 || level == 3 || level == 7 || level == 8) {
            // The dropped effect in levels 1, 3, 7 and 8 falls with effectVX as its downward
            // speed, speeding up to 5 px per tick; it ends below the view, or bursts for 8 ticks
            // on landing on a platform or the player.
            if (effectY >= cameraY + Main.gameCanvas.height) {
                effectActive = false;
                return;
            }
            if (effectFrame > 0) {
                effectFrame++;
                if (effectFrame == 8) {
                    effectActive = false;
                }
                return;
            }
            if (effectVX < 5) {
                effectVX++;
            }
            // Landing is checked before the move: a platform under effectX whose top lies between
            // effectY and effectY plus the speed catches it at the top.
            for (int j = 0; j < platformX.length; j++) {
                if (effectX >= platformX[j] * 16 && effectX < 16 * (platformX[j] + platformWidth[j]) && effectY <= platformY[j] * 16 && effectY + effectVX > platformY[j] * 16) {
                    effectFrame = 1;
                    effectY = platformY[j] * 16;
                    MusicPlayer.play(5);
                    return;
                }
            }

            effectY += effectVX;
            // Meeting the player bursts it at the player's middle and starts the death.
            if (effectX >= playerX - 19 && effectX < playerX + 19 && effectY >= playerY - 40 && effectY < playerY && stage == 1) {
                effectFrame = 1;
                effectY = playerY - 20;
                stateTimer = 0;
                stage = 2;
            }
        } else if (level == 2 || level == 6) {
            // In levels 2 and 6 the effect climbs 5 px per tick while its horizontal speed shrinks
            // by 3 tenths per tick; it ends above the screen top, or on meeting the player's 50 px
            // span within 25 px below playerY.
            effectY -= 5;
            if (effectVX > 0) {
                effectVX -= 3;
            }
            effectX += effectVX / 10;

            if (effectX >= cameraX && effectX < cameraX + 50 && effectY >= playerY && effectY < playerY + 25 && stage == 1) {
                effectActive = false;
                stateTimer = 0;
                stage = 2;
            }
            if (effectY < -Main.gameCanvas.height / 2) {
                effectActive = false;
            }
        } else if (level == 4) {
            // Level 4's effect moves in tenths of a pixel, bounces off objects, floor and ceiling,
            // and ends more than 64 px outside the view.
            effectX += effectVX;
            effectY += effectVY;
            effectFrame++;
            if (effectX / 10 < cameraX - 64 || effectX / 10 - cameraX >= Main.gameCanvas.width + 64) {
                effectActive = false;
            }
            for (int k = 0; k < objectX.length; k++) {
                int i1;
                if (objectType[k] == 0) {
                    i1 = 0;
                } else if (objectType[k] == 1) {
                    i1 = 3;
                } else if (objectType[k] == 2) {
                    i1 = 4;
                } else if (objectType[k] == 3) {
                    i1 = 5;
                } else {
                    if (objectType[k] != 4) {
                        continue;
                    }
                    i1 = 6;
                }

                // Only types 0..4 bounce it, with the same bossRects rows as paintGame: the box
                // spans the width from objectX plus the x offset, and the height downward from 32
                // + objectY minus the y offset.
                int l = objectX[k] + bossRects[i1][4];
                int j1 = 32 + objectY[k] - bossRects[i1][5];
                if (effectX / 10 >= l && effectY / 10 >= j1 - bossRects[i1][3] && effectX / 10 <= l + bossRects[i1][2] && effectY / 10 <= j1) {
                    Random random = new Random();
                    // A bounce reverses the faster axis and adds 5 * (-10..8) tenths to the other.
                    if (Math.abs(effectVX) >= Math.abs(effectVY)) {
                        effectVX = -effectVX;
                        effectVY += 5 * (Math.abs(random.nextInt()) % 19 - 10);
                    } else {
                        effectVY = -effectVY;
                        effectVX += 5 * (Math.abs(random.nextInt()) % 19 - 10);
                    }
                }
            }

            // effectY below 0, or at width - 32 px or more, reverses the vertical speed.
            if (effectY < 0 || effectY / 10 >= Main.gameCanvas.width - 16 - 16) {
                effectVY = -effectVY;
            }
            if (effectX / 10 < playerX - 19 || effectX / 10 > playerX + 19 || effectY / 10 < playerY || effectY / 10 > playerY + 40) {
                return;
            }
            // A player holding fire while facing right sends back a shot moving left with vertical
            // speed under 25, adding 20 * (-2..2) to that speed; otherwise contact during play
            // kills.
            if (fireHeld && !facingLeft && effectVX < 0 && Math.abs(effectVY) < 25) {
                effectVX = -effectVX;
                Random random1 = new Random();
                effectVY += 20 * (Math.abs(random1.nextInt()) % 5 - 2);
                return;
            }
            if (stage != 1) {
                return;
            }
            stage = 2;
            stateTimer = 0;
            effectActive = false;
        } else if (level == 5) {
            // Level 5: the effect flies at half its speeds with gravity 1 per tick; landing within
            // 67 px of targetX wins, and any landing turns it back at 5 px per tick.
            effectX += effectVX / 2;
            if (effectVX > 0) {
                effectY += effectVY / 2;
                effectVY--;
                // The camera follows the flight, keeping the effect at screen centre.
                if (cameraX < effectX - Main.gameCanvas.width / 2) {
                    cameraX = effectX - Main.gameCanvas.width / 2;
                }
                if (effectY < 0) {
                    if (effectX >= targetX - 67 && effectX <= targetX + 67) {
                        stage = 3;
                        MusicPlayer.play(2);
                        stateTimer = 0;
                        effectActive = false;
                    }
                    effectVX = -10;
                }
                return;
            }
            // On the way back the camera follows until the effect is within half a screen of the
            // player, and the effect ends once behind playerX.
            if (effectX - Main.gameCanvas.width / 2 > playerX) {
                cameraX = effectX - Main.gameCanvas.width / 2;
            }
            if (effectX < playerX) {
                effectActive = false;
            }
        }
    }

    /**
     * Clamps the camera to the level; Math.max keeps it at 0 for a level smaller than the screen.
     */
    private void clampCamera() {
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > levelWidth - Main.gameCanvas.width) {
            cameraX = Math.max(0, levelWidth - Main.gameCanvas.width);
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > levelHeight - Main.gameCanvas.height) {
            cameraY = Math.max(0, levelHeight - Main.gameCanvas.height);
        }
    }

    /**
     * Key handling: any key leaves the final screen or skips the intro text. Soft keys -6 and -7
     * return to the menu. Number keys 2, 4, 6, 8 and 5 map to jump, left, right, down and fire. Keys
     * 1 and 3 are diagonal jumps.
     */
    public final void keyPressed(int keyCode) {
        // Any key on the final picture sets stage 5, which run turns into a return to the menu.
        if (stage == 4) {
            stage = 5;
            MusicPlayer.stop(4);
        } else if (stage == 0) {
            // Any key during the intro text loads the level now, on the caller's thread;
            // stateTimer 60 makes run count on from 61, so it does not load again.
            if (stateTimer < 60) {
                borderImage = null;
                handImage = null;
                loadImages();
                loadLevel();
                stateTimer = 60;
            }
        } else if (keyCode == -6 || keyCode == -7) {
            Main.menu.loadImages(true);
            Main.menu.startGame(1);
            Main.music.playTitleMusic();
            jumpHeld = false;
            downHeld = false;
            leftHeld = false;
            rightHeld = false;
            fireHeld = false;
        } else if (stage == 1) {
            // Movement keys act only during play; the number keys override the device's
            // game-action mapping, and keys 1 and 3 add a direction to the jump.
            int action = -1;
            try {
                action = Main.gameCanvas.getGameAction(keyCode);
            } catch (Exception exception) {
            }
            // number keys mirror the game actions
            if (keyCode == Canvas.KEY_NUM2) {
                action = Canvas.UP;
            }
            if (keyCode == Canvas.KEY_NUM4) {
                action = Canvas.LEFT;
            }
            if (keyCode == Canvas.KEY_NUM6) {
                action = Canvas.RIGHT;
            }
            if (keyCode == Canvas.KEY_NUM8) {
                action = Canvas.DOWN;
            }
            if (keyCode == Canvas.KEY_NUM5) {
                action = Canvas.FIRE;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                leftHeld = true;
                action = Canvas.UP;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                rightHeld = true;
                action = Canvas.UP;
            }
            switch (action) {
                case Canvas.UP:
                    // While fire is held no new jump, direction or down is set, and pressing fire
                    // clears both directions.
                    if (!fireHeld) {
                        jumpHeld = true;
                    }
                    break;

                case Canvas.LEFT:
                    rightHeld = false;
                    if (!fireHeld) {
                        leftHeld = true;
                    }
                    break;

                case Canvas.RIGHT:
                    leftHeld = false;
                    if (!fireHeld) {
                        rightHeld = true;
                    }
                    break;

                case Canvas.DOWN:
                    if (!fireHeld) {
                        downHeld = true;
                    }
                    break;

                case Canvas.FIRE:
                    fireHeld = true;
                    leftHeld = false;
                    rightHeld = false;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Any key release clears every held flag, so letting go of one key also stops the others.
     */
    public final void keyReleased(int keyCode) {
        try {
            Main.gameCanvas.getGameAction(keyCode);
        } catch (Exception exception) {
        }
        fireHeld = false;
        leftHeld = false;
        rightHeld = false;
        jumpHeld = false;
        downHeld = false;
    }

    /**
     * Current level number; every load, update and paint branch switches on it.
     */
    public int level = -1;
    public Thread gameThread;
    public Image levelTiles;
    public Image backgroundImage;
    public Image dogImage;
    public Image bombImage;
    public Image cloudsImage;
    public Image saveImage;
    public Image playerImage;
    public Image playerFlipImage;
    public Image playerBackImage;
    public Image borderImage;
    public Image handImage;
    public Image finalImage;
    public Image[] enemyImages;
    /**
     * Level 0 object frames by type: {sheet x, sheet y, width, height, x offset, y offset}.
     */
    public int[][] spriteRects = {
            {48, 0, 16, 32, 0, 0},
            {64, 0, 32, 48, 0, 0},
            {96, 0, 32, 32, 0, 0},
            {96, 32, 32, 32, 0, 0},
            {96, 64, 32, 32, 0, 0},
            {128, 0, 48, 32, 0, 0},
            {32, 96, 64, 64, 16, 16},
            {0, 112, 32, 48, 0, 16},
            {64, 48, 32, 48, 0, 16},
            {32, 32, 32, 64, 0, 32}
    };
    /**
     * Object frames for levels 1, 3, 7 and 8 in the same layout; row 1 is the thrown item and row
     * 2 the far-parallax variant of type 0.
     */
    public int[][] objectRects = {
            {0, 32, 62, 104, 0, 88},
            {64, 0, 16, 19, 0, 1},
            {96, 0, 48, 64, 32, 48},
            {96, 64, 32, 16, 16, 0},
            {96, 80, 16, 16, 8, 0},
            {96, 96, 32, 48, 16, 32},
            {112, 80, 16, 16, 8, 0},
            {128, 96, 16, 48, -16, 32}
    };
    /**
     * Levels 2 and 6: rows 0..3 are the cycling ground part as {sheet x, sheet y, width, height, x
     * offset, y offset}, and rows 4..7 object parts as {sheet x, sheet y, width, height, y
     * offset}. Level 4 also reads row 5's height for the falling objects' wrap.
     */
    public int[][] cannonRects = {
            {45, 50, 15, 20, 0, 15},
            {75, 55, 20, 15, 0, 0},
            {60, 55, 15, 20, 10, 0},
            {75, 70, 20, 15, 15, 10},
            {0, 30, 60, 20, 10},
            {95, 0, 25, 40, 0},
            {60, 30, 35, 25, 30},
            {95, 40, 25, 40, 30}
    };
    /**
     * Level 4 frames for objects, floor, ceiling and the type 7 extra part, in the six-value
     * layout of spriteRects.
     */
    public int[][] bossRects = {
            {60, 32, 20, 35, 6, 0},
            {55, 0, 32, 16, 0, 0},
            {55, 16, 32, 16, 0, 0},
            {0, 0, 20, 60, 0, -28},
            {0, 60, 60, 25, 0, 7},
            {20, 0, 35, 30, -1, 1},
            {20, 30, 35, 25, 0, 7},
            {0, 85, 30, 35, 0, 0},
            {30, 85, 35, 25, 0, 0},
            {87, 0, 16, 50, 0, -18},
            {80, 50, 20, 5, 10, 0},
            {80, 55, 20, 5, 10, 0},
            {65, 85, 15, 35, 0, 0},
            {80, 60, 15, 30, 0, 0},
            {80, 90, 15, 30, 0, 0},
            {103, 0, 16, 64, 0, 0}
    };
    /**
     * 0 intro and load, 1 play, 2 death, 3 won, 4 final picture, 5 leaving for the menu.
     */
    public int stage;
    public int themeIndex;
    public int messageIndex;
    /**
     * Top left of the view in level pixels; in levels 2 and 6 cameraX is also the distance
     * travelled.
     */
    public int cameraX;
    public int cameraY;
    public int targetCameraX;
    public int mapColumns;
    public int mapRows;
    /**
     * Extra 32 px cells of each level 0 row beyond its one-cell band.
     */
    public int[] rowHeights;
    public int[] platformX;
    public int[] platformY;
    public int[] platformWidth;
    public int levelWidth;
    public int levelHeight;
    public int[] ladderColumn;
    public int[] ladderRow;
    public int[] ladderY;
    /**
     * Player x is the centre and y the feet in levels 0, 1, 3, 7 and 8; level 4 measures y up from
     * the floor, and levels 2 and 6 use 0 on the ground and negative values in the air.
     */
    public int playerX;
    public int playerY;
    /**
     * Level 0: the row stood on, or the ladder index while climbing; levels 1, 3, 7 and 8: the
     * platform stood on.
     */
    public int platformIndex;
    public int animFrame;
    /**
     * 0 on the ground, 1 in the air, 2 on a level 0 ladder.
     */
    public int playerState;
    /**
     * Horizontal speed in pixels per tick, or scroll speed in tenths in levels 2 and 6.
     */
    public int velocityY;
    /**
     * Vertical speed, also used as climbing speed on a ladder.
     */
    public int jumpSpeed;
    public boolean jumpHeld;
    public int goalColumn;
    public int goalRow;

    public int hudWidth;

    public int lastPlayerX;
    public boolean facingLeft;
    public boolean hanging;
    public int[] checkpointX;
    public int[] checkpointY;
    /**
     * Index of the last checkpoint taken, -1 for none; restartLevel keeps it.
     */
    public int checkpointIndex;
    public int[] checkpointRow;
    /**
     * 0..29 while a checkpoint flashes, 30 otherwise.
     */
    public int flashTimer;
    public int[] objectType;
    public int[] objectX;
    public int[] objectY;
    public boolean downHeld;
    public boolean rightHeld;
    public boolean leftHeld;
    public boolean fireHeld;
    /**
     * One effect per level at a time: the enemy-side shot or drop, or in level 5 the launched
     * piece; effectX and effectY are in tenths of a pixel in level 4.
     */
    public boolean effectActive;
    public int effectX;
    public int effectY;
    public int effectVX;
    public int effectVY;
    public boolean effectStopped;
    public int effectFrame;
    public int stateTimer;
    /**
     * The chased figure in levels 1, 2, 3, 6, 7 and 8, the stop position in level 4 and the target
     * in level 5; accelX and accelY are its speeds.
     */
    public int targetX;
    public int targetY;
    public int accelX;
    public int accelY;
    public int phaseTimer;
    /**
     * Tick divider 0..2 in levels 1, 3, 7 and 8; on-screen tick count in level 4.
     */
    public int hitCount;
    public int shakeTimer;
    /**
     * The player's thrown item or shot in levels 1, 2, 3, 6, 7 and 8.
     */
    public int projectileX;
    public int projectileY;
    public int projectileVX;
    public int projectileVY;
    public boolean projectileActive;

    /**
     * Ring of 100 recorded player positions and states that the companion replays in levels 1, 3,
     * 7 and 8.
     */
    public int[] pathX;
    public int[] pathY;
    public int[] pathState;
    public int pathTarget;
    public int pathHead;
    public int companionX;
    public int companionSpeed;
    public boolean companionFacingLeft;
    public int companionFrame;
    public int[] enemyX;
    public int[] enemyY;
    public int[] enemyDirection;
    public int[] enemyFrame;
    public int[] enemyMinX;
    /**
     * Patrol end; in levels 2 and 6 it holds the bobbing enemy's starting offset.
     */
    public int[] enemyMaxX;
    public int[] enemyTimer;
    public int[] enemyType;
    public int[] enemyWidth;
    public int[] enemyHeight;
    public int[] enemyFrameCount;

    /**
     * Stop positions, in 32 px units, for level 4's stationed figure; stopIndex marks the current
     * one.
     */
    public int[] stopX;
    public int stopIndex;
    public int weaponLevel;
    public int[] cloudX;
    public int[] cloudSpeed;
    /**
     * Items collected in levels 1, 3, 7 and 8, one spent per throw.
     */
    public int throwables;
    public int power;
    /**
     * Per weapon level, the {horizontal, vertical} launch speed scaled by power / 5; level 4 at
     * power 20 gives 56 and 56.
     */
    public int[][] weaponTable = {{19, 1}, {19, 5}, {18, 8}, {16, 11}, {14, 14}};

    /**
     * The six drifting clouds of drawClouds, in tenths of a pixel.
     */
    public int[] cloudsX;
    public int[] cloudsY;
    public int[] cloudsSpeed;
}
