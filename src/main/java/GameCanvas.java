/*
 * Provides the single full-screen canvas and sends painting and key events to either the menu or
 * the game, depending on its state field, which other classes switch between MENU and GAME.
 * Showing the canvas starts the title music. Hiding it stops the music and, during a game, reloads
 * the menu images and returns to the menu through startGame(1).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    public static final int EXIT=0;
    public static final int MENU=1;
    public static final int GAME=2;
    public int width=0, height=0; //screen dimensions
    public int state=EXIT;
    public Font font= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public final void paint(Graphics g)
    {
        // call once only on application start-up:
        if (width==0){
            // Width and height are read only while width is still 0, that is, on the first paint;
            // later size changes reach only height, through the menu's logo screen.
            width  = getWidth();
            height = getHeight();
        }

        if (state==MENU) Main.menu.render(g);
        else if (state==GAME) Main.game.paintGame(g);
    }

    public final void keyPressed(int keyCode)
    {
        if (state==MENU) Main.menu.handleKey(keyCode);
        else if (state==GAME) Main.game.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
        if (state==MENU) Main.menu.stopScroll();
        if (state==GAME) Main.game.keyReleased(keyCode);
    }

    public final void showNotify()
    {
        Main.music.playTitleMusic();
    }

    public final void hideNotify()
    {
        Main.music.stopTitleMusic();
        if (state==GAME){
            Main.menu.loadImages(true); // startLevel released them
            Main.menu.startGame(1); // pause
        }
    }
}
