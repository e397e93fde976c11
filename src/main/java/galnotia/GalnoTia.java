/*
 * The MIDlet's lifecycle: startApp shows a single MainMenu and runs its frame loop, while pauseApp
 * and destroyApp stop that loop.
 */
package galnotia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GalnoTia extends MIDlet {
    private MainMenu menu;

    /**
     * Shows the game screen, made once, and starts its frames.
     */
    public final void startApp() {
        // The menu is kept across calls, so a restart resumes the same game.
        if (menu == null) {
            menu = new MainMenu(this);
        }
        Display.getDisplay(this).setCurrent(menu);
        menu.resume();
    }

    public final void pauseApp() {
        menu.pause();
    }

    public final void destroyApp(boolean unconditional) {
        if (menu != null) {
            menu.pause();
        }
    }
}
