/*
 * Serves as the MIDlet entry point: it loads the localised text table, then builds the canvas,
 * menu, game screen and music player as static fields that other classes reach through Main. Order
 * matters: texts must be filled before MenuScreen, whose item labels read them, and the canvas
 * must exist before MenuScreen measures its font.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
    public static Main instance; // singleton pattern
    public static Display display;
    public static GameCanvas gameCanvas;
    public static MenuScreen menu;
    public static GameScreen game;
    public static MusicPlayer music;
    public static String texts[]=null;

    public Main()
    {
        instance=this;

        int TEXT_COUNT=24;
        texts = new String [TEXT_COUNT];
	int i, index;
	try{
            InputStream stream = getClass().getResourceAsStream("/text/lang.txt");
            ByteArrayOutputStream bau = new ByteArrayOutputStream ();
            index=0;
            // Splits the resource at newline bytes into at most 24 UTF-8 strings and drops
            // carriage returns; bytes after the 24th line are read but discarded.
            while((i=stream.read())!=-1){
                if ((byte)i == '\n' && index<TEXT_COUNT){
                    texts[index] = new String (bau.toByteArray(), "UTF-8"); // convert from UTF-8 to unicode UTF-16
                    index++;
                    bau = new ByteArrayOutputStream(); // reset buffer
                }else if ((byte)i!='\r'){
                    bau.write((byte)i);
                }
            }
            // A file that does not end in a newline still gets its last line stored here.
            if (index<TEXT_COUNT) texts[index] = new String (bau.toByteArray(), "UTF-8"); // convert from UTF-8 to unicode UTF-16, end-of-file
            stream.close();
	}catch(Exception e){
            System.out.println(e);
	}

        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas();
        gameCanvas.setFullScreenMode(true);
        gameCanvas.state=GameCanvas.MENU;
        menu = new MenuScreen();
        game = new GameScreen();
        music = new MusicPlayer();
    }

    public void startApp()
    {
        display.setCurrent(gameCanvas);
    }

    public void pauseApp()
    {
    }

    public final void exit()
    {
        // destroyApp clears the current display before the platform is told that the MIDlet has
        // finished.
        destroyApp(false);
        notifyDestroyed();
    }

    public void destroyApp(boolean unconditional)
    {
        Display.getDisplay(this).setCurrent(null);
    }
}
