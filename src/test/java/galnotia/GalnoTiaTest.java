/*
 * Starts the MIDlet once in MicroEmulator's headless mode and drives it through DisplayAccess with
 * key, pointer and command events, polling RenderHelper's static counters and flags with waitFor.
 * All tests share that MIDlet and those statics, so the input tests start from newGame, which
 * pauses the previous canvas through Help and shows a fresh MainMenu. The startup test is ordered
 * first so that it sees the canvas Headless made.
 */
package galnotia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** The MIDlet started in MicroEmulator's Headless, used through the emulator as a user would. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GalnoTiaTest {

    /**
     * These are the colours the Help test looks for: the left dash may be either one, and the dot
     * is counted as pixels of both.
     */
    private static final int DOT = 0x8a8c85;
    private static final int GREEN = 0x00ff00;

    @BeforeAll
    static void startInHeadless() {
        // The system class loader makes the MIDlet's classes the same ones this test casts to and
        // whose statics it reads.
        Headless.main(new String[] {"--usesystemclassloader", "galnotia.GalnoTia"});
        waitFor(() -> display().getCurrent() instanceof MainMenu);
    }

    /** Leaves the game paused, so that no frame loop runs on into other tests. */
    @AfterAll
    static void pauseTheGame() {
        pause();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets a frame in progress end, then checks that no frame follows. */
    private static void assertNoFrames(String message) {
        // The loop sleeps 50 ms per frame, so 100 ms lets a running frame end and the 200 ms
        // window spans about four frame periods.
        sleep(100);
        int frame = RenderHelper.frameCount;
        sleep(200);
        assertEquals(frame, RenderHelper.frameCount, message);
    }

    /** Chooses the command with this label on the current screen, as its soft key does. */
    private static void command(String label) {
        // The command is matched by label, but the exact Command instance is passed on, because
        // MainMenu compares it by identity.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, display().getCurrent());
                return;
            }
        }
        fail("no command " + label);
    }

    private static void pause() {
        // Only the game canvas has Help. The 200 ms lets the loop, which sees the cleared thread
        // field only at its next check, finish its last frame.
        if (display().getCurrent() instanceof MainMenu) {
            command("Help");
            sleep(200);
        }
    }

    /** Pauses the game, then shows a new game screen as GalnoTia.startApp does. */
    private static MainMenu newGame(boolean resume) {
        pause();
        TestGames.resetFlags();
        MainMenu menu = new MainMenu((GalnoTia) MIDletBridge.getCurrentMIDlet());
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(menu);
        waitFor(() -> display().getCurrent() == menu);
        // Without resume no loop runs, so the game stays as it was constructed.
        if (resume) {
            menu.resume();
        }
        return menu;
    }

    private static Image paint(MainMenu menu) {
        // This paints into an off-screen mutable image rather than the emulator's screen, so
        // getRGB can read the pixels back.
        Image image = Image.createImage(menu.getWidth(), menu.getHeight());
        menu.paint(image.getGraphics());
        return image;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking off alpha makes opaque black 0xFF000000 read as 0.
        return rgb[0] & 0xFFFFFF;
    }

    private static int count(Image image, int color) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int n = 0;
        for (int c : rgb) {
            n += (c & 0xFFFFFF) == color ? 1 : 0;
        }
        return n;
    }

    /** The sine of the player's heading: above 0 turned left, below 0 turned right. */
    private static float heading(MainMenu menu) {
        // Transform.get fills the matrix row by row, so m[2] is row 0, column 2. For a turn of
        // angle a about Y that value is sin a, so 30 degrees gives 0.5.
        ShellScene player = (ShellScene) TestGames.field(TestGames.field(menu, "gameView"), "player");
        Transform t = new Transform();
        player.getRoot().getTransform(t);
        float[] m = new float[16];
        t.get(m);
        return m[2];
    }

    @Test
    @Order(1)
    void startsTheGameScreenRunningEpisodeOne() {
        assertInstanceOf(MainMenu.class, display().getCurrent());
        int frame = RenderHelper.frameCount;
        waitFor(() -> RenderHelper.frameCount > frame + 3);
        assertTrue(RenderHelper.episode1);

        // A game that was never updated paints its opening screen, with a black corner pixel.
        Image title = paint(newGame(false));
        assertTrue(count(title, 0xff00ff) > 50, "episode 1 and its title");
        assertEquals(0, pixel(title, 1, 1), "cleared to the black background");
    }

    @Test
    void pausingOrDestroyingTheApplicationStopsTheFrames() {
        // After the last test's canvas is paused, startApp shows the menu the MIDlet made at
        // launch and resumes its loop. The second startApp restarts that loop after pauseApp has
        // cleared it.
        pause();
        GalnoTia midlet = (GalnoTia) MIDletBridge.getCurrentMIDlet();
        midlet.startApp();
        waitFor(() -> display().getCurrent() instanceof MainMenu);
        int start = RenderHelper.frameCount;
        waitFor(() -> RenderHelper.frameCount > start + 2);

        midlet.pauseApp();
        assertNoFrames("paused");

        midlet.startApp();
        int resumed = RenderHelper.frameCount;
        waitFor(() -> RenderHelper.frameCount > resumed + 2);
        midlet.destroyApp(true);
        assertNoFrames("destroyed");
    }

    @Test
    void keysLowerAndTurnThePlayer() {
        MainMenu menu = newGame(true);
        display().keyPressed(menu.getKeyCode(Canvas.DOWN));
        waitFor(() -> RenderHelper.paused);
        display().keyReleased(menu.getKeyCode(Canvas.DOWN));

        display().keyPressed(menu.getKeyCode(Canvas.RIGHT));
        // A value below -0.1 means the player turned right by more than about 6 degrees.
        waitFor(() -> heading(menu) < -0.1f);
        display().keyReleased(menu.getKeyCode(Canvas.RIGHT));
    }

    @Test
    void tapsOnTheDashesActAsKeys() {
        MainMenu menu = newGame(true);
        int w = menu.getWidth();
        int h = menu.getHeight();
        // column is 3*x/w and row is 3*y/h, so (w/2, h-5) gives column 1 and row 2, which is DOWN.
        // The drags to (w/2, 5) and (5, h/2) give UP and LEFT.
        display().pointerPressed(w / 2, h - 5);
        waitFor(() -> RenderHelper.paused);
        display().pointerDragged(w / 2, 5);
        waitFor(() -> !RenderHelper.paused);
        display().pointerDragged(5, h / 2);
        waitFor(() -> heading(menu) > 0.1f);
        display().pointerReleased(5, h / 2);
        float turned = heading(menu);
        sleep(200);
        assertEquals(turned, heading(menu), 1e-4f);
    }

    @Test
    void fireJumpsOnlyWhileTheDotIsGreen() {
        MainMenu menu = newGame(true);
        display().keyPressed(menu.getKeyCode(Canvas.FIRE));
        sleep(300);
        assertFalse(RenderHelper.jumping);

        // fireActive is set on every poll, so the check does not depend on the flag lasting
        // between frames.
        waitFor(() -> {
            RenderHelper.fireActive = true;
            return RenderHelper.jumping;
        });
        display().keyReleased(menu.getKeyCode(Canvas.FIRE));
        assertTrue(RenderHelper.controlsLocked);
        waitFor(() -> !RenderHelper.jumping);
        assertEquals(0, RenderHelper.spriteCount, "the jump played to its end");
    }

    @Test
    void helpPausesTimingSetsTheLengthAndBackResumes() {
        MainMenu menu = newGame(true);
        waitFor(() -> RenderHelper.frameCount > 2);
        command("Help");
        waitFor(() -> display().getCurrent() instanceof HelpForm);
        assertNoFrames("paused");

        HelpForm help = (HelpForm) display().getCurrent();
        // Each press steps the title and episodeLength through normal 10, long 20 and short 2, in
        // that order.
        String[] titles = {" normal ", " long", " short"};
        int[] lengths = {10, 20, 2};
        for (int i = 0; i < 3; i++) {
            command("Timing");
            assertEquals(titles[i], help.getTitle());
            assertEquals(lengths[i], RenderHelper.episodeLength);
        }
        RenderHelper.frameCount = 50;
        command("Timing");
        assertEquals(" short", help.getTitle(), "no Timing once the title is gone");
        assertEquals(2, RenderHelper.episodeLength);

        command("Back");
        waitFor(() -> display().getCurrent() == menu);
        // A count above 53 means the resumed loop ran at least four frames after the 50 set above.
        waitFor(() -> RenderHelper.frameCount > 53);
        assertTrue(RenderHelper.indicatorsShown);
        Image shown = paint(menu);
        int dash = pixel(shown, 5, menu.getHeight() / 2);
        assertTrue(dash == GREEN || dash == DOT, "left dash drawn");
        assertTrue(count(shown, DOT) + count(shown, GREEN) >= 16, "the dot drawn");

        // resume does nothing while a loop runs. One loop sleeping 50 ms a frame gives at most 20
        // frames a second, so fewer than 30 rules out a second loop.
        menu.resume();
        int start = RenderHelper.frameCount;
        sleep(1000);
        assertTrue(RenderHelper.frameCount - start < 30, "one frame loop");
    }
}
