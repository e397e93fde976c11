/*
 * Builds an M3G scene for a three-episode game and drives it one frame at a time. The constructor
 * puts a directional light, the player's ShellScene root, a background image, a ground mesh and
 * two hazard meshes into a World, and sets the shared RenderHelper flags and counters for episode
 * 1. update must run once per frame. It advances frameCount, then the per-episode counters
 * (textureCount in episode 2, spriteCount in episode 3 and during hit animations), and exact
 * counter values trigger one-off steps such as loading meshes, swapping cameras and placing
 * hazards. paint renders the World, then draws banners and key indicators from the same
 * RenderHelper statics, and setKeys and animateJump only forward to the player scene.
 */
package galnotia;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.World;

/**
 * Keeps a field for each scene node it later swaps or moves. Most progress state lives in static
 * RenderHelper fields, which HelpForm also reads and writes.
 */
public final class GameView {
    /**
     * Screen size in pixels; the fields are read only by paint, to place overlay text and
     * indicators.
     */
    private int width;
    private int height;

    /**
     * Obtained once; paint binds it to each frame's Graphics and releases it after rendering.
     */
    private Graphics3D graphics3D;
    private World world;
    private ShellScene player;
    private Background background;
    /**
     * Replaced twice: by a new floor on the first episode-2 update and by a reload on episode-3
     * step 40.
     */
    private Mesh ground;
    /**
     * These two copies of the episode-2 floor exist from textureCount 3 and 4 until episode-3 step
     * 5, when they are removed and set to null.
     */
    private Mesh groundBack;
    private Mesh groundFar;
    /**
     * The three hazards are reloaded when episodes change, and their parent alternates between the
     * world and the player root, so each removal targets whichever currently holds them.
     */
    private Mesh enemyA;
    private Mesh enemyB;
    private Mesh enemyC;
    /**
     * Created on the first episode-2 update as a copy of the player camera and null before that,
     * so only the episode-2 and episode-3 camera code touches it.
     */
    private Camera followCamera;
    
    /**
     * Kept as a field so episode 3 can raise its intensity.
     */
    private Light sunLight;

    /**
     * Initialize the 3D scene: world, player, lighting, camera, background, and level geometry.
     */
    public GameView(int width, int height) {
        this.width = width;
        this.height = height;

        // -----------------------------------------------------------------
        // 3D rendering setup
        // -----------------------------------------------------------------

        graphics3D = Graphics3D.getInstance();
        // paint renders only this World, so every node must hang under it, directly or under the
        // player root, to be drawn.
        world = new World();

        // -----------------------------------------------------------------
        // Player object (shell character)
        // -----------------------------------------------------------------

        player = new ShellScene(width, height);

        // -----------------------------------------------------------------
        // Lighting and sky background
        // -----------------------------------------------------------------
        // One directional light tilted downward
        sunLight = new Light();
        // Rotates the light -65 degrees about X. A directional M3G light shines along its local -Z
        // axis, so the beam tilts down toward -Y while still pointing partly forward.
        sunLight.setOrientation(-65.0f, 1.0f, 0.0f, 0.0f);
        world.addChild(sunLight);

        world.addChild(player.getRoot());

        // Default camera from player scene
        world.setActiveCamera(player.getCamera());

        // Background image for the first episode
        background = new Background();
        // If the image cannot be loaded, the background is left without an image and only its
        // clear colour shows.
        Image2D bgImage = RenderHelper.loadImage2D("/o0.png");
        if (bgImage != null) {
            background.setImage(bgImage);
        }
        world.setBackground(background);

        // -----------------------------------------------------------------
        // Level geometry: ground and hazards
        // -----------------------------------------------------------------

        ground = RenderHelper.loadMesh("/se.m3g", 1);
        // Stretches the ground 100 times along X and Y and leaves Z unchanged.
        ground.setScale(100.0f, 100.0f, 1.0f);
        world.addChild(ground);

        // Hazard and its copy
        enemyA = RenderHelper.loadMesh("/ast.m3g", 1);
        // The copy is taken before the 45-degree tilt below, so only enemyA is tilted and enemyB
        // keeps the loaded orientation.
        enemyB = (Mesh) enemyA.duplicate();

        enemyA.preRotate(45.0f, 1.0f, 0.0f, 0.0f);
        world.addChild(enemyB);

        world.addChild(enemyA);

        // Snapshot of the starting position, used only to place the side group.
        float[] pos = player.getPosition();

        // Side group stays in the world until it is re-parented to the player root
        world.addChild(player.getSideGroup());
        // Offsets the side group by (1, -3.3, -15) from the player's start in world coordinates.
        // After it is re-parented in episode 3, the same translation is read relative to the
        // player root.
        player.getSideGroup().setTranslation(1.0f + pos[0], -3.3f + pos[1], -15.0f + pos[2]);

        // -----------------------------------------------------------------
        // Initial state flags (episode 1 starts)
        // -----------------------------------------------------------------

        RenderHelper.episode1 = true;
        RenderHelper.episode2 = false;
        RenderHelper.episode3 = false;
        RenderHelper.frameCount = 0;
        RenderHelper.attackCount = 0;

        // Z positions of the three ground segments, used by the ground progression logic
        RenderHelper.screenWidth = 0;
        RenderHelper.screenHeight = -10;
        RenderHelper.tickCount = -20;
    }

    /**
     * Render the 3D world + overlay text messages onto the given graphics object.
     */
    public final void paint(Graphics g) {
        // The 3D scene is rendered first so the 2D overlay drawn afterwards lands on top.
        try {
            graphics3D.bindTarget(g);
            graphics3D.render(world);
            graphics3D.releaseTarget();
        } catch (Exception e) {
            // A rendering failure is printed and the overlay is still drawn.
            e.printStackTrace();
        }

        // 2D UI text overlay
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));

        // Game-over banner - drawn when player dies
        if (RenderHelper.gameLost) {
            // Anchored at the left, 40 pixels left of centre, so the text sits roughly centred
            // without HCENTER.
            g.setColor(0xf3ff0f);
            g.drawString("GAME OVER",
                    width / 2 - 40,
                    height / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        // Victory banner - drawn when player succeeds
        if (RenderHelper.gameWon) {
            g.setColor(0x00ff00);
            g.drawString("- YOU WON ! -",
                    width / 2,
                    height / 2,
                    Graphics.TOP | Graphics.HCENTER);

            g.setColor(0xffffff);
            // Drawn 25 pixels above the win line.
            g.drawString("- End of free version -",
                    width / 2,
                    height / 2 - 25,
                    Graphics.TOP | Graphics.HCENTER);
        }

        // Episode 1 title
        if (RenderHelper.episode1 && (RenderHelper.frameCount < 20)) {
            // frameCount starts at 0 and update adds one per call, so this title stays up until
            // the 20th update.
            g.setColor(0xff00ff);
            g.drawString("episode 1",
                    width / 2 - 30,
                    height / 2 - 50,
                    Graphics.TOP | Graphics.LEFT);

            g.drawString("Zombies Bird ",
                    width / 2 - 40,
                    height / 2 + 30,
                    Graphics.TOP | Graphics.LEFT);

            g.drawString(" and Vampire Shark",
                    width / 2,
                    height / 2 + 60,
                    Graphics.TOP | Graphics.HCENTER);
        }

        // Episode 2 title
        if (RenderHelper.episode2 && (RenderHelper.textureCount < 20)) {
            // textureCount counts episode-2 updates, so this title covers their first 19.
            g.setColor(0xfd0202);
            g.drawString("episode 2",
                    width / 2 - 30,
                    height / 2 - 50,
                    Graphics.TOP | Graphics.LEFT);

            g.drawString(" NEED FOR ESPRIT",
                    width / 2,
                    height / 2 + 60,
                    Graphics.TOP | Graphics.HCENTER);
        }

        // Episode 3 title
        if (RenderHelper.episode3 && (RenderHelper.spriteCount > 41) && (RenderHelper.spriteCount < 61)) {
            // spriteCount counts episode-3 steps; the window from 42 to 60 opens on the step that
            // places this episode's hazards.
            g.setColor(0x00ffff);
            g.drawString("episode 3",
                    width / 2 - 30,
                    height / 2 - 50,
                    Graphics.TOP | Graphics.LEFT);

            g.drawString("Pirates from Loch Ness",
                    width / 2,
                    height / 2 + 60,
                    Graphics.TOP | Graphics.HCENTER);
        }

        // Key indicators: the dot stands for FIRE, the four dashes for the directions

        if (RenderHelper.indicatorsShown) {
            // A 4x4 square centred on the screen, green while fire is active and grey otherwise.
            if (RenderHelper.fireActive) {
                g.setColor(0x00ff00);

                g.fillRect(width / 2 - 2,
                        height / 2 - 2,
                        4,
                        4);
            } else {
                g.setColor(0x8a8c85);

                g.fillRect(width / 2 - 2,
                        height / 2 - 2,
                        4,
                        4);
            }

            // The dashes mark left, right, top and, 55 pixels above the bottom edge, down. All
            // four turn grey together while controls are locked.
            if (!RenderHelper.controlsLocked) {
                g.setColor(0x00ff00);

                g.drawLine(5,
                        height / 2 - 10,
                        5,
                        height / 2 + 10);

                g.drawLine(width - 5,
                        height / 2 - 10,
                        width - 5,
                        height / 2 + 10);

                g.drawLine(width / 2 - 10,
                        5,
                        width / 2 + 10,
                        5);

                g.drawLine(width / 2 - 10,
                        height - 55,
                        width / 2 + 10,
                        height - 55);
            } else {
                g.setColor(0x8a8c85);

                g.drawLine(5,
                        height / 2 - 10,
                        5,
                        height / 2 + 10);

                g.drawLine(width - 5,
                        height / 2 - 10,
                        width - 5,
                        height / 2 + 10);

                g.drawLine(width / 2 - 10,
                        5,
                        width / 2 + 10,
                        5);

                g.drawLine(width / 2 - 10,
                        height - 55,
                        width / 2 + 10,
                        height - 55);
            }
        }
    }

    /**
     * Update animation, movement, collisions and camera logic for the current frame.
     */
    public final void update() {
        // frameCount drives the episode-1 title timing, the swing phase of the side hazards and
        // pickNextAttacker.
        RenderHelper.frameCount++;

        // -----------------------------------------------------------------
        // Episode transitions (1 -> 2 -> 3)
        // -----------------------------------------------------------------
        if (RenderHelper.episode1 && (RenderHelper.attackCount == RenderHelper.episodeLength)) {
            RenderHelper.episode1 = false;
            RenderHelper.episode2 = true;

            // Disable models for next episode
            enemyA.setRenderingEnable(false);
            enemyB.setRenderingEnable(false);
        }

        if (RenderHelper.episode2) {
            // Capped at 100, so the counter cannot overflow and the thresholds below stay passed.
            if (RenderHelper.textureCount < 100) {
                RenderHelper.textureCount++;
            }

            // Transition to episode 3 and lock the controls
            if (RenderHelper.jumping) {
                RenderHelper.episode2 = false;
                RenderHelper.episode3 = true;
                RenderHelper.controlsLocked = true;
            }
        }

        if (RenderHelper.episode3) {
            // -----------------------------------------------------------------
            // Episode 3 setup: swap models, remove extra ground segments
            // -----------------------------------------------------------------
            RenderHelper.spriteCount++;

            float[] pos = new float[3];
            // Read before player.update() runs this frame, so step 42 places hazards from the
            // previous frame's root position.
            player.getRoot().getTranslation(pos);

            // Swap in new hazards
            if (RenderHelper.spriteCount == 1) {
                // Episode 2 parented the hazards to the player root, so they are detached from it
                // before the new meshes are put into the world.
                player.getRoot().removeChild(enemyA);
                enemyA = null;
                enemyA = RenderHelper.loadMesh("/iS.m3g", 1);
                // Loaded hidden; all three hazards are shown together at step 42.
                enemyA.setRenderingEnable(false);
                world.addChild(enemyA);
            }

            if (RenderHelper.spriteCount == 2) {
                player.getRoot().removeChild(enemyB);
                enemyB = null;
                // enemyB and enemyC are copies of the new enemyA, so they can only be made on
                // later steps, after step 1 has loaded it.
                enemyB = (Mesh) enemyA.duplicate();
                enemyB.setRenderingEnable(false);
                world.addChild(enemyB);
            }

            if (RenderHelper.spriteCount == 3) {
                player.getRoot().removeChild(enemyC);
                enemyC = null;
                enemyC = (Mesh) enemyA.duplicate();
                enemyC.setRenderingEnable(false);
                // Turned 180 degrees about Y, so it faces the opposite way from enemyB.
                enemyC.preRotate(180.0f, 0.0f, 1.0f, 0.0f);
                world.addChild(enemyC);
            }

            // Change hazard material
            if (RenderHelper.spriteCount == 4) {
                RenderHelper.setMaterialColor(enemyB, 0xa08d63, 0);
            }

            // Remove the extra ground segments
            if (RenderHelper.spriteCount == 5) {
                // The fields become null here. In this code only the episode-2 ground branch reads
                // them, and it no longer runs because episode2 was cleared when episode3 was set.
                world.removeChild(groundBack);
                groundBack = null;
                world.removeChild(groundFar);
                groundFar = null;
            }

            // Re-parent side group so it moves with player
            if (RenderHelper.spriteCount == 6) {
                // An M3G node has only one parent, so the side group leaves the world before being
                // added under the player root, after which it follows the player.
                world.removeChild(player.getSideGroup());
                player.getRoot().addChild(player.getSideGroup());
            }

            // Place the hazards for this episode
            if (RenderHelper.spriteCount == 42) {
                // The hazards below are positioned from pos, which was read before this reset.
                player.resetTransform();

                // Example: with the root at z = -100, enemyA goes to z = -120, 8 units up and 4 to
                // the left, while enemyB and enemyC go to x = 10 and x = -9 at z = -93 and -92.
                enemyA.setTranslation(pos[0] - 4.0f, 8.0f, pos[2] - 20.0f);
                enemyA.setRenderingEnable(true);

                enemyB.setTranslation(10.0f, 4.5f, pos[2] + 7.0f);
                enemyB.setScale(0.5f, 0.5f, 0.5f);
                enemyB.setRenderingEnable(true);

                enemyC.setScale(0.5f, 0.5f, 0.5f);
                enemyC.setTranslation(-9.0f, 4.5f, pos[2] + 8.0f);
                // Adds a further 90-degree turn about Y on top of the 180 degrees from step 3.
                enemyC.preRotate(90.0f, 0.0f, 1.0f, 0.0f);
                enemyC.setRenderingEnable(true);
            }

            if (RenderHelper.spriteCount == 42) {
                // Raised once, on the same step that shows the hazards.
                sunLight.setIntensity(1.5f);
            }
        }

        // -----------------------------------------------------------------
        // Player update (animation/state)
        // -----------------------------------------------------------------
        player.update();

        // Position after this frame's player update, used by the ground logic; the hazard code
        // reads the body translation instead.
        float[] pos = player.getPosition();

        // -----------------------------------------------------------------
        // Ground progression logic
        // -----------------------------------------------------------------
        if (RenderHelper.episode1 && (RenderHelper.frameCount == 1)) {
            // Initial ground color
            RenderHelper.setMaterialColor(ground, 0x51758b, 0);
        } else {
            // The episode-1 colour is applied only on the very first update; after that, this
            // branch handles the ground changes of episodes 2 and 3.
            if (RenderHelper.episode2) {
                // Episode 2 floor setup
                if (RenderHelper.textureCount == 1) {
                    // On the first episode-2 update the ground is swapped for a floor mesh scaled
                    // 20 times and lowered 2 units.
                    world.removeChild(ground);
                    ground = RenderHelper.loadMesh("/Floor2.m3g", 1);
                    world.addChild(ground);
                    ground.setScale(20.0f, 20.0f, 1.0f);
                    ground.translate(0.0f, -2.0f, 0.0f);
                } else if (RenderHelper.textureCount == 2) {
                    // Each setup step runs on its own update, so there is one change per frame.
                    RenderHelper.applyRenderStyle(ground, 0);
                } else if (RenderHelper.textureCount == 3) {
                    // groundBack and groundFar are copies of the new floor, shifted 40 and 80
                    // units along -Z and slightly lower.
                    groundBack = (Mesh) ground.duplicate();
                    world.addChild(groundBack);
                    groundBack.translate(0.0f, -0.1f, -40.0f);
                } else if (RenderHelper.textureCount == 4) {
                    groundFar = (Mesh) ground.duplicate();
                    world.addChild(groundFar);
                    groundFar.translate(0.0f, -0.2f, -80.0f);
                }

                // This runs only after steps 3 and 4 have created both copies, which the reads
                // below need.
                if (RenderHelper.textureCount > 20) {
                    // A point 9 units ahead of the player, since forward is -Z.
                    float aheadZ = pos[2] - 9.0f;

                    float[] groundPos = new float[3];
                    ground.getTranslation(groundPos);

                    float[] groundBackPos = new float[3];
                    groundBack.getTranslation(groundBackPos);

                    float[] groundFarPos = new float[3];
                    groundFar.getTranslation(groundFarPos);

                    // Move a ground segment ahead of the player to simulate endless terrain
                    if ((aheadZ < (RenderHelper.screenWidth - 10)) && (groundPos[2] == RenderHelper.screenWidth)) {
                        ground.translate(0.0f, 0.0f, -20.0f);
                        RenderHelper.screenWidth -= 20;
                    } else if ((aheadZ < (RenderHelper.screenHeight - 10)) && (groundBackPos[2] == RenderHelper.screenHeight)) {
                        groundBack.translate(0.0f, 0.0f, -20.0f);
                        RenderHelper.screenHeight -= 20;
                    } else if ((aheadZ < (RenderHelper.tickCount - 10)) && (groundFarPos[2] == RenderHelper.tickCount)) {
                        groundFar.translate(0.0f, 0.0f, -20.0f);
                        RenderHelper.tickCount -= 20;
                    }
                }
            } else if (RenderHelper.episode3) {
                // Episode 3 ground setup
                if (RenderHelper.spriteCount == 40) {
                    // Step 40 reloads the original ground mesh at the player's current Z.
                    world.removeChild(ground);
                    ground = null;
                    ground = RenderHelper.loadMesh("/se.m3g", 1);
                    ground.setScale(100.0f, 100.0f, 1.0f);
                    ground.setTranslation(0.0f, 0.0f, pos[2]);
                    world.addChild(ground);
                }

                if (RenderHelper.spriteCount == 41) {
                    // Recoloured one step later.
                    RenderHelper.setMaterialColor(ground, 0x356b, 0);
                }
            }
        }

        // -----------------------------------------------------------------
        // Enemy spawning/placement logic by episode
        // -----------------------------------------------------------------
        if (RenderHelper.episode1 && (RenderHelper.frameCount == 1)) {
            // Initial two textured hazards
            RenderHelper.applyTexture(enemyA, "/snow.png", 0);
            // The two episode-1 hazards start 6 units to either side of centre, 8 and 12 units
            // ahead.
            enemyA.setTranslation(6.0f, 1.0f, -8.0f);

            RenderHelper.applyTexture(enemyB, "/snow.png", 0);
            enemyB.setTranslation(-6.0f, 1.0f, -12.0f);
        } else if (RenderHelper.episode2) {
            float[] playerPos = new float[3];
            // Reads the body's own translation. The hazards below are placed under the player root
            // and are positioned and hit-tested against these values.
            player.getBody().getTranslation(playerPos);

            // Steps 22 to 26 rebuild the hazards, one per update: enemyA from a new mesh, enemyB
            // from another at double size, enemyC as a copy of enemyB, then placement. All stay
            // hidden until step 61.
            if (RenderHelper.textureCount == 22) {
                world.removeChild(enemyA);
                enemyA = null;
                enemyA = RenderHelper.loadMesh("/del.m3g", 1);
                enemyA.setRenderingEnable(false);
                player.getRoot().addChild(enemyA);
            }

            if (RenderHelper.textureCount == 23) {
                world.removeChild(enemyB);
                enemyB = null;
                enemyB = RenderHelper.loadMesh("/man.m3g", 1);
                enemyB.setRenderingEnable(false);
                enemyB.setScale(2.0f, 2.0f, 2.0f);
                player.getRoot().addChild(enemyB);
            }

            if (RenderHelper.textureCount == 24) {
                enemyC = (Mesh) enemyB.duplicate();
                enemyC.setRenderingEnable(false);
                player.getRoot().addChild(enemyC);

                // enemyC waits 12 units to the left and 4 ahead; at step 26 enemyB mirrors it 12
                // units to the right.
                enemyC.setTranslation(playerPos[0] - 12.0f, playerPos[1], playerPos[2] - 4.0f);
                enemyC.setOrientation(90.0f, 0.0f, 0.0f, 1.0f);
                enemyC.preRotate(-90.0f, 1.0f, 0.0f, 0.0f);
            }

            if (RenderHelper.textureCount == 25) {
                enemyA.setScale(0.5f, 0.5f, 0.5f);

                // enemyA starts 50 units ahead at half size.
                enemyA.setTranslation(playerPos[0], playerPos[1], playerPos[2] - 50.0f);
                enemyA.setOrientation(90.0f, 0.0f, 1.0f, 0.0f);
                enemyA.preRotate(90.0f, 0.0f, 0.0f, 1.0f);
            }

            if (RenderHelper.textureCount == 26) {
                enemyB.setTranslation(playerPos[0] + 12.0f, playerPos[1], playerPos[2] - 4.0f);
                enemyB.setOrientation(-90.0f, 0.0f, 0.0f, 1.0f);
                enemyB.preRotate(-90.0f, 1.0f, 0.0f, 0.0f);

                // Makes enemyA the first attacker. In this code paused, visible and cullingEnabled
                // select enemyA, enemyB and enemyC respectively.
                RenderHelper.paused = true;
            }

            if (RenderHelper.textureCount == 61) {
                // Shown one step after the camera change at 60.
                enemyA.setRenderingEnable(true);
                enemyB.setRenderingEnable(true);
                enemyC.setRenderingEnable(true);
            }

            if (RenderHelper.textureCount > 60) {
                // Swing the side hazards back and forth
                if ((RenderHelper.frameCount % 20) < 10) {
                    enemyB.preRotate(2.0f, 0.0f, 0.0f, 1.0f);
                    enemyC.preRotate(-2.0f, 0.0f, 0.0f, 1.0f);
                } else {
                    enemyB.preRotate(-2.0f, 0.0f, 0.0f, 1.0f);
                    enemyC.preRotate(2.0f, 0.0f, 0.0f, 1.0f);
                }

                float[] enemyAPos = new float[3];
                float[] enemyBPos = new float[3];
                float[] enemyCPos = new float[3];

                enemyA.getTranslation(enemyAPos);
                enemyB.getTranslation(enemyBPos);
                enemyC.getTranslation(enemyCPos);
                enemyC.setRenderingEnable(true);

                // Episode ends after the chosen number of attacks
                if (RenderHelper.attackCount == RenderHelper.episodeLength) {
                    // Setting jumping moves the game to episode 3 at the top of the next update.
                    RenderHelper.jumping = true;
                }

                // -----------------------------------------------------------------
                // Player was hit: animate the attacking hazard
                // -----------------------------------------------------------------
                if (RenderHelper.playerHit) {
                    // While the player is hit, controls stay locked and no collision, respawn or
                    // chase code runs.
                    RenderHelper.controlsLocked = true;

                    // pickNextAttacker sets exactly one of the three flags, so spriteCount
                    // advances once per update. From 0, the first hit update skips the snap and it
                    // happens on the second; steps 1 to 30 each turn the hazard 6 degrees (180 in
                    // all), and step 60 ends the game.
                    if (RenderHelper.paused) {
                        if (RenderHelper.spriteCount == 1) {
                            // Snaps enemyA to x = 0 at the body's height, keeping its Z.
                            enemyA.setTranslation(0.0f, playerPos[1], enemyAPos[2]);
                        }

                        RenderHelper.spriteCount++;

                        if (RenderHelper.spriteCount < 31) {
                            enemyA.preRotate(-6.0f, 1.0f, 0.0f, 0.0f);
                            enemyA.translate(0.0f, 0.0f, -0.04f);
                        }

                        if (RenderHelper.spriteCount == 60) {
                            RenderHelper.gameLost = true;
                        }
                    }

                    if (RenderHelper.visible) {
                        if (RenderHelper.spriteCount == 1) {
                            // enemyB and enemyC snap to 1.5 units right or left of the body.
                            enemyB.setTranslation(1.5f, playerPos[1], playerPos[2]);
                        }

                        RenderHelper.spriteCount++;

                        if (RenderHelper.spriteCount < 31) {
                            enemyB.preRotate(-6.0f, 0.0f, 0.0f, 1.0f);
                        }

                        if (RenderHelper.spriteCount == 60) {
                            RenderHelper.gameLost = true;
                        }
                    }

                    if (RenderHelper.cullingEnabled) {
                        if (RenderHelper.spriteCount == 1) {
                            enemyC.setTranslation(-1.5f, playerPos[1], playerPos[2]);
                        }

                        RenderHelper.spriteCount++;

                        if (RenderHelper.spriteCount < 31) {
                            enemyC.preRotate(6.0f, 0.0f, 0.0f, 1.0f);
                        }

                        if (RenderHelper.spriteCount == 60) {
                            RenderHelper.gameLost = true;
                        }
                    }
                } else {
                    // Collision checks against the active hazard
                    if (RenderHelper.paused
                            && (playerPos[0] > (enemyAPos[0] - 0.5f) && playerPos[0] < (enemyAPos[0] + 0.5f))
                            && (playerPos[2] < (enemyAPos[2] + 6.0f))
                            && (playerPos[1] > (enemyAPos[1] - 1.0f) && playerPos[1] < (enemyAPos[1] + 1.0f))) {
                        RenderHelper.playerHit = true;
                    }

                    // The side hazards have no Z test; overlapping within 1.5 in X and 0.5 in Y is
                    // enough.
                    if (RenderHelper.visible
                            && (playerPos[0] > (enemyBPos[0] - 1.5f) && playerPos[0] < (enemyBPos[0] + 1.5f))
                            && (playerPos[1] > (enemyBPos[1] - 0.5f) && playerPos[1] < (enemyBPos[1] + 0.5f))) {
                        RenderHelper.playerHit = true;
                    }

                    if (RenderHelper.cullingEnabled
                            && (playerPos[0] > (enemyCPos[0] - 1.5f) && playerPos[0] < (enemyCPos[0] + 1.5f))
                            && (playerPos[1] > (enemyCPos[1] - 0.5f) && playerPos[1] < (enemyCPos[1] + 0.5f))) {
                        RenderHelper.playerHit = true;
                    }

                    // Respawn a hazard that has passed the player and pick the next attacker
                    if (playerPos[2] < enemyAPos[2]) {
                        enemyA.setTranslation(playerPos[0], -1.0f, playerPos[2] - 50.0f);
                        RenderHelper.setRandomMaterialColor(enemyA);
                        pickNextAttacker();
                        RenderHelper.attackCount++;
                    } else if ((playerPos[0] - 5.0f) > enemyBPos[0]) {
                        enemyB.setTranslation(playerPos[0] + 12.0f, playerPos[1], playerPos[2] - 4.0f);
                        RenderHelper.setRandomMaterialColor(enemyB);
                        pickNextAttacker();
                        RenderHelper.attackCount++;
                    } else if ((playerPos[0] + 5.0f) < enemyCPos[0]) {
                        enemyC.setTranslation(playerPos[0] - 12.0f, playerPos[1], playerPos[2] - 4.0f);
                        RenderHelper.setRandomMaterialColor(enemyC);
                        pickNextAttacker();
                    }

                    // Move the active hazard towards the player

                    if (RenderHelper.paused) {
                        if (enemyAPos[2] < (playerPos[2] - 10.0f)) {
                            if (enemyAPos[0] < playerPos[0]) {
                                enemyA.translate(20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
                            } else if (enemyAPos[0] > playerPos[0]) {
                                enemyA.translate(-20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
                            }
                        }

                        if (enemyAPos[1] < playerPos[1]) {
                            enemyA.translate(0.0f, 20.0f * RenderHelper.moveSpeed, 0.0f);
                        }

                        if (enemyAPos[2] < (playerPos[2] + 3.0f)) {
                            enemyA.translate(0.0f, 0.0f, 100.0f * RenderHelper.moveSpeed);
                        }
                    }

                    // enemyB sweeps toward -X at 14 * moveSpeed until it is 12 units left of the
                    // body, closing the Z gap at 8 * moveSpeed; enemyC mirrors this toward +X.
                    if (RenderHelper.visible) {
                        if (enemyBPos[0] > (playerPos[0] - 12.0f)) {
                            enemyB.translate(-14.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
                        }

                        if (enemyBPos[2] < playerPos[2]) {
                            enemyB.translate(0.0f, 0.0f, 8.0f * RenderHelper.moveSpeed);
                        }

                        if (enemyBPos[2] > playerPos[2]) {
                            enemyB.translate(0.0f, 0.0f, -8.0f * RenderHelper.moveSpeed);
                        }
                    }

                    if (RenderHelper.cullingEnabled) {
                        if (enemyCPos[0] < (playerPos[0] + 12.0f)) {
                            enemyC.translate(14.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
                        }

                        if (enemyCPos[2] < playerPos[2]) {
                            enemyC.translate(0.0f, 0.0f, 8.0f * RenderHelper.moveSpeed);
                        }

                        if (enemyCPos[2] > playerPos[2]) {
                            enemyC.translate(0.0f, 0.0f, -8.0f * RenderHelper.moveSpeed);
                        }
                    }
                }
            }
        }

        // -----------------------------------------------------------------
        // Background image changes by episode / progress
        // -----------------------------------------------------------------

        if (RenderHelper.episode2 && (RenderHelper.textureCount == 1)) {
            // Set on the same first episode-2 update that swaps the floor; a null image keeps the
            // old one.
            Image2D bgImg = RenderHelper.loadImage2D("/uw5.png");
            if (bgImg != null) {
                background.setImage(bgImg);
            }
        } else if (RenderHelper.episode3 && (RenderHelper.spriteCount == 41)) {
            // Set on step 41, together with the ground recolour.
            Image2D bgImg = RenderHelper.loadImage2D("/o1.png");
            background.setImage(bgImg);
        }

        // -----------------------------------------------------------------
        // Camera progression by episode
        // -----------------------------------------------------------------
        float[] playerPos = player.getPosition();

        if (RenderHelper.episode2) {
            if (RenderHelper.textureCount == 1) {
                // A copy of the player camera, so it starts with the same projection. It is placed
                // at the player position and added to the world, where M3G requires the active
                // camera to be.
                followCamera = (Camera) player.getCamera().duplicate();
                followCamera.setTranslation(playerPos[0], playerPos[1], playerPos[2]);
                world.addChild(followCamera);
            }

            if (RenderHelper.textureCount == 2) {
                // Step 2 shifts it 6 left, 1.5 up and 1 forward, then turns it 90 degrees about Y
                // so it looks along +X toward the player, and tilts it 10 degrees about Z.
                followCamera.translate(-6.0f, 1.5f, -1.0f);
                followCamera.preRotate(-90.0f, 0.0f, 1.0f, 0.0f);
                followCamera.preRotate(-10.0f, 0.0f, 0.0f, 1.0f);
            }

            if (RenderHelper.textureCount == 60) {
                // Step 60 moves it back by the step-2 offset, turns it a further 90 degrees about
                // Y, then moves it 1 up and 5.3 along -Z. The player camera is pitched 20 degrees
                // about X here, and episode 3 reverses this at step 40.
                followCamera.translate(6.0f, -1.5f, 1.0f);
                followCamera.preRotate(-90.0f, 0.0f, 1.0f, 0.0f);
                followCamera.translate(0.0f, 1.0f, -5.3f);
                player.getCamera().preRotate(-20.0f, 1.0f, 0.0f, 0.0f);
            }

            if (RenderHelper.textureCount > 20) {
                if (!RenderHelper.controlsLocked) {
                    // Keeps pace along -Z at 10 * moveSpeed unless controls are locked.
                    followCamera.translate(0.0f, 0.0f, -10.0f * RenderHelper.moveSpeed);
                }

                // Before step 50 the follow camera is active. After that the player camera is used
                // until a hit animation passes step 30; then the follow camera returns and moves
                // 0.05 up and 0.2 along -Z per update until step 50.
                if (RenderHelper.textureCount < 50) {
                    world.setActiveCamera(followCamera);
                } else if (RenderHelper.spriteCount > 30) {
                    world.setActiveCamera(followCamera);

                    // Gradually move the camera
                    if (RenderHelper.spriteCount < 51) {
                        followCamera.translate(0.0f, 0.05f, -0.2f);
                    }
                } else {
                    world.setActiveCamera(player.getCamera());
                }

                if (RenderHelper.textureCount == 62) {
                    // Step 62 puts it 1 unit ahead of the player. The two 180-degree yaws cancel,
                    // so the net change is a 30-degree pitch about X.
                    followCamera.setTranslation(playerPos[0], playerPos[1], playerPos[2] - 1.0f);
                    followCamera.preRotate(180.0f, 0.0f, 1.0f, 0.0f);
                    followCamera.preRotate(-180.0f, 0.0f, 1.0f, 0.0f);
                    followCamera.preRotate(30.0f, 1.0f, 0.0f, 0.0f);
                }
            }
        } else if (RenderHelper.episode3) {
            if (RenderHelper.spriteCount == 0) {
                followCamera.setTranslation(playerPos[0], playerPos[1], playerPos[2] - 1.0f);
            }

            if (RenderHelper.spriteCount == 40) {
                // Reverses the 20-degree pitch from episode-2 step 60.
                player.getCamera().preRotate(20.0f, 1.0f, 0.0f, 0.0f);
            }

            // The follow camera is active through step 40 and drifts 0.05 up and 0.2 along -Z per
            // update, which over steps 1 to 40 adds up to 2 up and 8 along -Z; from step 41 the
            // player camera takes over.
            if (RenderHelper.spriteCount < 41) {
                world.setActiveCamera(followCamera);
                followCamera.translate(0.0f, 0.05f, -0.2f);
            } else {
                world.setActiveCamera(player.getCamera());
            }
        }
    }

    /**
     * Forwards to the player scene.
     */
    public final void animateJump() {
        player.animateJump();
    }

    /**
     * Forward key states to the player scene.
     */
    public final void setKeys(boolean fire, boolean right, boolean up, boolean down) {
        // Passes the four key states through in the same order.
        player.setInput(fire, right, up, down);
    }

    /**
     * Chooses the next attacking hazard: in turn for the first attacks, then at random.
     */
    private static void pickNextAttacker() {
        // While attackCount is below 6, the choice follows frameCount at respawn time; for example
        // frameCount 301 gives 301 % 3 = 1 and picks enemyB. After that, the shared Random picks
        // uniformly from 0 to 2. Every case sets exactly one of paused, visible and
        // cullingEnabled, which the chase, collision and hit code use to find the active hazard.
        int attacker;
        if (RenderHelper.attackCount < 6) {
            attacker = RenderHelper.frameCount % 3;
        } else {
            attacker = RenderHelper.random.nextInt(3);
        }
        switch (attacker) {
            case 0 -> {
                RenderHelper.paused = true;
                RenderHelper.visible = false;
                RenderHelper.cullingEnabled = false;
            }
            case 1 -> {
                RenderHelper.visible = true;
                RenderHelper.paused = false;
                RenderHelper.cullingEnabled = false;
            }
            case 2 -> {
                RenderHelper.cullingEnabled = true;
                RenderHelper.paused = false;
                RenderHelper.visible = false;
            }
        }
    }
}
