import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsAndReachesTheMainMenu() throws Exception
    {
        Host.start();
        // the logo, then the app logo, then the menu
        assertEquals(Arrays.asList(60, 100), Host.logosSeen);
        assertEquals(GameCanvas.MENU, Main.gameCanvas.state);
        assertEquals(0, Main.menu.startIndex); // resume hidden
        assertEquals(1, Main.menu.cursor); // "new game" selected
        // Checks that the text table is loaded, with index 10 holding the new-game label.
        assertEquals("New game", Main.texts[10]);
        // Startup must finish without the host having shown any alert.
        assertTrue(Host.noAlert());
    }
}
