/*
 * Shows a Help/About form and handles its Back and Timing commands itself. Timing cycles
 * RenderHelper.episodeLength through three settings, but only near the start of the current
 * episode. Back flips the key-indicator overlay, makes the MainMenu current and resumes it.
 */
package galnotia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpForm extends Form implements CommandListener {
    private GalnoTia midlet;
    private MainMenu menu;
    private Command backCommand;
    private Command timingCommand;

    /**
     * Starts at 0 and counts accepted Timing presses. The first press gives 1, so the cycle runs
     * normal (10), long (20), then short (2).
     */
    private int timingIndex;

    public HelpForm(GalnoTia midlet, MainMenu main) {
        super("Help/About");
        this.midlet = midlet;
        this.menu = main;

        append(new StringItem(null, "                     HELP                                               Four dashes and a dot in the middle corespond to the game keys:  the dot - FIRE, the top dash - UP the left dash - LEFT and so on. The green color of dashes and the dot  means that they are active  PRESS/TAP/MOVE IN:           - green FIRE  -  to jump      - green UP  -  to move up  - green DOWN  - to move down         - green LEFT or RIGHT  - to turn/move left or right                            At beginning of each episode(when title of episode is displayed)  you can control its time with the command Timing or =  or  v                                                                  ABOUT                                                                                    MIDlet-Name: GalnoTia         MIDlet-Vendor: examplesoft     MIDlet-Version: 1.0                                                                                                                         ."));

        backCommand = new Command("Back", Command.BACK, 0);
        timingCommand = new Command("Timing", Command.SCREEN, 0);

        addCommand(backCommand);
        addCommand(timingCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == timingCommand) {
            // Accepted only while frameCount (episode 1) or textureCount (episode 2) is below 50,
            // or during episode-3 steps 42 to 90; otherwise the press does nothing.
            if ((RenderHelper.episode1 && (RenderHelper.frameCount < 50))
                    || (RenderHelper.episode2 && (RenderHelper.textureCount < 50))
                    || (RenderHelper.episode3 && (RenderHelper.spriteCount > 41) && (RenderHelper.spriteCount < 91))) {

                timingIndex++;

                switch (timingIndex % 3) {
                    case 0 -> {
                        // The form title shows the chosen length.
                        setTitle(" short");
                        RenderHelper.episodeLength = 2;
                    }
                    case 1 -> {
                        setTitle(" normal ");
                        RenderHelper.episodeLength = 10;
                    }
                    case 2 -> {
                        setTitle(" long");
                        RenderHelper.episodeLength = 20;
                    }
                }
            }
        }

        if (c == backCommand) {
            // Each Back press flips the indicator overlay that GameView.paint draws.
            RenderHelper.indicatorsShown = !RenderHelper.indicatorsShown;
            // Back is removed from this form, so if the same instance is shown again only Timing
            // remains.
            removeCommand(backCommand);
            Display.getDisplay(midlet).setCurrent(this.menu);
            // The menu is resumed after it becomes the current screen.
            menu.resume();
        }
    }
}
