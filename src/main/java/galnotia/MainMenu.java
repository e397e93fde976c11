package galnotia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends Canvas implements Runnable, CommandListener {
    private GalnoTia midlet;
    private GameView gameView;
    private Command helpCommand;

    // Held game actions, indexed by Canvas game action; the pointer holds one at a time
    private final boolean[] keys = new boolean[GAME_D + 1];
    /**
     * 0 means no pointer held, as no game action is 0.
     */
    private int pointerAction;

    /**
     * Volatile so that the loop thread sees the null set by pause without a lock.
     */
    private volatile Thread loop;

    public MainMenu(GalnoTia midlet) {
        this.midlet = midlet;
        gameView = new GameView(getWidth(), getHeight());

        helpCommand = new Command("Help", Command.HELP, 0);
        addCommand(helpCommand);
        setCommandListener(this);
    }

    /**
     * Starts the frame loop in a thread of its own, unless it runs already.
     */
    public final synchronized void resume() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    /**
     * Stops the frame loop; resume() starts it again.
     */
    public final void pause() {
        // Not synchronized: the running loop ends at its next check, after the frame in progress
        // and its sleep.
        loop = null;
    }

    public final void run() {
        Thread me = Thread.currentThread();
        // Each thread runs only while loop still names it, so after pause and resume the old
        // thread exits and one loop remains.
        while (loop == me) {
            // -----------------------------------------------------------------
            // FIRE: the jump of episode 1, while the dot is green
            // -----------------------------------------------------------------
            if (RenderHelper.episode1) {
                if (held(FIRE) && RenderHelper.fireActive) {
                    RenderHelper.jumping = true;
                }
                if (RenderHelper.jumping) {
                    gameView.animateJump();
                }
            }

            gameView.setKeys(held(LEFT), held(RIGHT), held(UP), held(DOWN));
            gameView.update();
            repaint();
            // Waits for paint, so every update is drawn before the sleep and the next update.
            serviceRepaints();

            try {
                // About 20 frames a second at most, less the time a frame takes.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected final void paint(Graphics g) {
        gameView.paint(g);
    }

    private boolean held(int action) {
        return keys[action] || (pointerAction == action);
    }

    protected final void keyPressed(int keyCode) {
        keys[getGameAction(keyCode)] = true;
    }

    protected final void keyReleased(int keyCode) {
        keys[getGameAction(keyCode)] = false;
    }

    // -----------------------------------------------------------------
    // Pointer: the left, right, top and bottom parts and the centre act as keys
    // -----------------------------------------------------------------

    protected final void pointerPressed(int x, int y) {
        // Thirds of the screen: with width 176, x = 100 gives 300 / 176 = 1, the middle. Columns
        // are tested first, so corners act as left or right.
        int column = 3 * x / getWidth();
        int row = 3 * y / getHeight();
        if (column == 0) {
            pointerAction = LEFT;
        } else if (column == 2) {
            pointerAction = RIGHT;
        } else if (row == 0) {
            pointerAction = UP;
        } else if (row == 2) {
            pointerAction = DOWN;
        } else {
            pointerAction = FIRE;
        }
    }

    protected final void pointerDragged(int x, int y) {
        pointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        pointerAction = 0;
    }

    /**
     * Help stops the frame loop and shows a new Help/About form; its Back resumes the game.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == helpCommand) {
            // Stops the loop first, so no frames run behind the form.
            pause();
            Display.getDisplay(midlet).setCurrent(new HelpForm(midlet, this));
        }
    }
}
