/*
 * Builds a 176 by 176 GameView with no canvas and calls update once per simulated frame, setting
 * held keys with setKeys. It then checks RenderHelper's static flags and, through reflection, the
 * private player's transforms. newGameInEpisodeTwo and newGameInEpisodeThree reach later episodes
 * by setting attackCount to episodeLength and playing on, so each test can restart and jump ahead
 * several times.
 */
package galnotia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

import org.junit.jupiter.api.Test;

/** The game driven frame by frame, as MainMenu's loop drives it, on the placeholder art. */
class GameViewTest {

    private GameView game;
    private ShellScene player;

    private void newGame() {
        // The flags are static and outlive each GameView, so they are reset before the next one is
        // built.
        TestGames.resetFlags();
        game = new GameView(176, 176);
        player = (ShellScene) TestGames.field(game, "player");
    }

    private void play(int frames) {
        for (int i = 0; i < frames; i++) {
            game.update();
        }
    }

    /** Survives episode 1 and plays episode 2 until its hazards attack (textureCount 61). */
    private void newGameInEpisodeTwo() {
        newGame();
        RenderHelper.attackCount = RenderHelper.episodeLength;
        play(61);
        assertTrue(RenderHelper.episode2);
        assertEquals(61, RenderHelper.textureCount);
    }

    /** Survives episode 2 too and plays episode 3 until its pirates appear. */
    private void newGameInEpisodeThree() {
        newGameInEpisodeTwo();
        RenderHelper.attackCount = RenderHelper.episodeLength;
        // Once attackCount is set, two frames are enough to leave episode 2 for episode 3 without
        // the game being lost.
        play(2);
        assertTrue(RenderHelper.episode3);
        assertFalse(RenderHelper.episode2);
        assertFalse(RenderHelper.gameLost);
    }

    private static float[] rows(Transform t) {
        float[] m = new float[16];
        // Transform.get fills the matrix row by row: indexes 0 to 2 are the first row, 4 to 6 the
        // second and 8 to 10 the third.
        t.get(m);
        return m;
    }

    @Test
    void loadMeshGivesTheMeshOfItsUserIdDetachedFromItsWorld() {
        Mesh mesh = RenderHelper.loadMesh("/b1.m3g", 3);
        // Nothing with ID 1 lies under the mesh, and addChild would throw if another group still
        // held it.
        assertSame(mesh, mesh.find(3));
        assertNull(mesh.find(1));
        new Group().addChild(mesh);
        assertNotNull(mesh.getAppearance(0).getTexture(0));
        assertNull(RenderHelper.loadImage2D("/missing.png"));
    }

    @Test
    void heldUpRaisesAndHeldLeftTurnsThePlayer() {
        newGame();
        float y = player.getPosition()[1];
        game.setKeys(false, false, true, false);
        play(1);
        assertTrue(player.getPosition()[1] > y);

        game.setKeys(true, false, false, false);
        play(3);
        Transform t = new Transform();
        player.getRoot().getTransform(t);
        // Index 2 is the sine of the turn about Y, so a value above 0.1 means the player turned
        // left.
        assertTrue(rows(t)[2] > 0.1f, "turned left about Y");

        // In episode 2 the same LEFT key moves the body along X instead of turning it.
        newGameInEpisodeTwo();
        float[] body = new float[3];
        player.getBody().getTranslation(body);
        game.setKeys(true, false, false, false);
        play(1);
        float[] moved = new float[3];
        player.getBody().getTranslation(moved);
        assertTrue(moved[0] < body[0], "moved left in episode 2");
    }

    @Test
    void survivingTheAttacksStartsTheNextEpisodeOnItsOwnArt() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Anything printed that contains Failed fails the test and becomes its message; the
        // finally block restores System.out even if an assertion throws.
        System.setOut(new PrintStream(printed));
        try {
            newGame();
            play(5);
            assertTrue(RenderHelper.episode1);
            assertFalse(RenderHelper.episode2);

            newGameInEpisodeThree();
            play(120);
            assertTrue(RenderHelper.episode3);
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("Failed"), printed.toString());
    }

    @Test
    void aHitEndsInGameOverInEachEpisode() {
        newGame();
        play(100);
        assertTrue(RenderHelper.gameLost, "the winged group in episode 1");

        newGameInEpisodeTwo();
        // Thirty frames bring the hit but not yet the loss, which follows within 60 more.
        play(30);
        assertTrue(RenderHelper.playerHit, "a hazard reached the player in episode 2");
        assertFalse(RenderHelper.gameLost);
        play(60);
        assertTrue(RenderHelper.gameLost);

        newGameInEpisodeThree();
        game.setKeys(false, false, false, true);
        play(200);
        assertTrue(RenderHelper.gameLost, "the pirates in episode 3");
        assertFalse(RenderHelper.gameWon);
    }

    /** In episode 2 the body falls back about X from hazard A and rolls about Z from B. */
    @Test
    void anEpisodeTwoHitTurnsTheBodyAwayFromItsAttacker() {
        for (int attacker = 0; attacker < 2; attacker++) {
            newGameInEpisodeTwo();
            // The flags are set directly to force the hit: run 0 sets paused and run 1 sets
            // visible, for hazards A and B.
            RenderHelper.playerHit = true;
            RenderHelper.paused = attacker == 0;
            RenderHelper.visible = attacker == 1;
            RenderHelper.cullingEnabled = false;
            Transform t = new Transform();
            player.getBody().getCompositeTransform(t);
            float[] before = rows(t);
            play(1);
            player.getBody().getCompositeTransform(t);
            float[] after = rows(t);
            // A turn about X keeps the first row of the rotation, one about Z the third; both move the second
            int still = attacker == 0 ? 0 : 8;
            assertArrayEquals(Arrays.copyOfRange(before, still, still + 3), Arrays.copyOfRange(after, still, still + 3), 1e-4f);
            assertFalse(Arrays.equals(Arrays.copyOfRange(before, 4, 7), Arrays.copyOfRange(after, 4, 7)));
        }
        // After the second run, 60 more frames are expected to end the game.
        play(60);
        assertTrue(RenderHelper.gameLost);
    }

    /** Episode 3 is won by dodging the strike to the left and ducking under the ship. */
    @Test
    void dodgingThePiratesWinsEpisodeThree() {
        newGameInEpisodeThree();
        for (int i = 0; i < 300 && !RenderHelper.gameWon && !RenderHelper.gameLost; i++) {
            float[] pos = player.getPosition();
            // While the attack runs, LEFT is held until x is -3.7 or less, with UP as well while y
            // is below 2.35; otherwise only DOWN is held. For example, x -2 and y 3 during an
            // attack holds LEFT alone.
            boolean left = RenderHelper.dinoAttacking && pos[0] > -3.7f;
            game.setKeys(left, false, left && pos[1] < 2.35f, !RenderHelper.dinoAttacking);
            play(1);
        }
        assertTrue(RenderHelper.gameWon);
        assertFalse(RenderHelper.gameLost);
    }
}
