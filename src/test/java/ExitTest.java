/*
 * Moves the main menu's cursor from item 1 down to item 5 and selects it, passing once the
 * emulator no longer holds a context for the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void theExitItemEndsTheMidlet() throws Exception
    {
        Host.mainMenu();
        for (int item = 2; item <= 5; item++) {
            Host.press(Host.code(Host.DOWN));
            Host.waitForMenu(MenuScreen.MENU, item);
        }
        Host.press(Host.code(Host.FIRE));
        Host.waitFor("notifyDestroyed", 3000, new Host.Condition() { public boolean holds() {
            return org.microemu.MIDletBridge.getMIDletContext(Main.instance) == null; }});
    }
}
