/*
 * Builds and animates a three-episode chase scene on an M3G scene graph. The constructor assembles
 * a root group that carries the camera, the player body, a pursuer group and a shark group, with a
 * separate side group exposed through a getter, and it resets the shared static state in
 * RenderHelper. After setInput latches the player's keys, each update call first moves the root or
 * the body for the active episode flag. It then runs that episode's pursuit or cutscene logic,
 * keyed off RenderHelper counters such as textureCount, spriteCount and frameCount. Many of those
 * counters are also advanced or reset by the private animation helpers.
 */
package galnotia;

import java.util.Random;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;

public final class ShellScene {
  /**
   * Input flags are written only by setInput and read by the next update; when jumpHeld or
   * diveHeld is set, the steering flags are ignored for that frame.
   */
  private boolean steerLeft = false;

  private boolean steerRight = false;

  private boolean jumpHeld = false;

  private boolean diveHeld = false;

  /**
   * posX, posY and posZ cache the root's world translation; only updatePosition refreshes them, so
   * they go stale after any later change to the root.
   */
  private float posX;

  private float posY;

  private float posZ;

  // scene animation variables

  private Group root;

  /**
   * Scratch transform shared by update, updatePosition and resetTransform. Each of them overwrites
   * it, so its contents are only meaningful right after the call that filled it.
   */
  private Transform transform = new Transform();

  /**
   * Receives the root's 4x4 composite matrix in row-major order, so the translation sits at
   * indices 3, 7 and 11.
   */
  private float[] matrix = new float[16];

  /**
   * Collects the episode-1 steering yaw. The non-visible branch of update uses it to rotate the
   * forward vector, and episode 2 resets it to identity when textureCount is 1.
   */
  private Transform turnTransform = new Transform();

  /**
   * Yaw in degrees that episode-1 steering keeps between -30 and 30 in steps of 3; episode 2
   * negates it to undo that yaw.
   */
  private float heading;

  private Camera camera;

  private Mesh bodyMeshA;

  private Mesh bodyMeshB;

  private Mesh bodyMeshC;

  private Mesh bodyMeshD;

  private Group bodyGroup = new Group();

  private Group warGroup = new Group();

  private Group dinoGroup = new Group();

  private Group sideGroup = new Group();

  private Mesh headMesh;

  private Mesh wingLeft;

  private Mesh armLeft;

  private Mesh armRight;

  private Mesh sharkMesh;

  private Mesh whaleMesh;

  private Sprite3D bloodSprite;

  /**
   * Index of the blood sprite's current strip frame; animateSprite advances it, and the episode
   * transitions set it back to 0.
   */
  private int spriteFrame;

  /**
   * Must run before update because chooseRandomSide uses the Random created here. Episode flags
   * and moveSpeed are not set here, so they must already hold usable values.
   */
  public ShellScene(int screenWidth, int screenHeight) {
		// calculate the aspect ratio for the camera
		
		float aspect = (float) screenWidth / (float) screenHeight;
		
		// set up a perspective camera, tilted slightly downwards
		
		camera = new Camera();
		// Uses a 70-degree field of view, with near and far planes at 0.1 and 50, so groups placed
		// 20 units ahead stay well inside the frustum.
		camera.setPerspective(70.0f, aspect, 0.1f, 50.0f);
		camera.postRotate(-3f, 1.0f, 0.0f, 0.0f);
		
		// add all subgroups to the root group
		root = new Group();
		
		// Starting root position (0, 2.5, 9). resetTransform restores exactly this. A posY of 2.5
		// lies between the 1.8 dive floor and the 2.6 jump ceiling checked in update.
		transform.postTranslate(0.0f, 2.5f, 9.0f);
		
		root.setTransform(transform);
		
		root.addChild(camera);
		
		// File indices 2 and 3 go to bodyMeshC and bodyMeshB; those two are the meshes that
		// flapWings and the episode-2 wing code rock.
		bodyMeshA = RenderHelper.loadMesh("/b1.m3g", 1);	
		bodyMeshC = RenderHelper.loadMesh("/b1.m3g", 2);
		bodyMeshB = RenderHelper.loadMesh("/b1.m3g", 3);
		bodyMeshD = RenderHelper.loadMesh("/b1.m3g", 4);
		
		heading = 0.0f;
				
		bodyGroup.addChild(bodyMeshA);
		bodyGroup.addChild(bodyMeshC);
		bodyGroup.addChild(bodyMeshB);
		bodyGroup.addChild(bodyMeshD);
		
		bodyGroup.setScale(0.5f, 0.5f, 0.5f);
		
		root.addChild(bodyGroup);	
		
		// preRotate changes only the orientation component and setTranslation only the translation
		// component, so the order of these two calls does not matter.
		bodyGroup.preRotate(-90.0f, 0.0f, 1.0f, 0.0f);
		bodyGroup.setTranslation(0.0f, -1.3f, -3.3f);	
				
		headMesh = RenderHelper.loadMesh("/v1.m3g", 1);
		wingLeft = RenderHelper.loadMesh("/v1.m3g", 2);
		armLeft = RenderHelper.loadMesh("/v1.m3g", 3);
		armRight = RenderHelper.loadMesh("/v1.m3g", 4);	
		
		warGroup.addChild(headMesh);
		warGroup.addChild(wingLeft);
		warGroup.addChild(armLeft);
		warGroup.addChild(armRight);
		
		warGroup.setScale(0.5f, 0.5f, 0.5f);	
		// The pursuer starts 3 units left and 16.7 units ahead of the body, which sits at z -3.3.
		// The episode-1 homing code in update closes this gap.
		warGroup.setTranslation(-3.0f, 0.0f, -20.0f);
		
		// Both arms are offset 0.5 along their own z before the periodic rotations in update start
		// acting on them.
		armLeft.translate(0.0f, 0.0f, 0.5f);
		armRight.translate(0.0f, 0.0f, 0.5f);	
		
		root.addChild(warGroup);
		
		sharkMesh = RenderHelper.loadMesh("/shark.m3g", 1);	
		
		dinoGroup.addChild(sharkMesh);
		
		dinoGroup.preRotate(180.0f, 0.0f, 1.0f, 0.0f);
		// Half-turned about Y and placed to the right, lower and level with the pursuer on z. The
		// episode-1 shark logic measures its distance from the body from here.
		dinoGroup.setTranslation(3.0f, -3.3f, -20.0f);	
		
		root.addChild(dinoGroup);		
		
		bloodSprite = RenderHelper.createSprite("/blood.png");
		// Stays hidden until a loss condition in update enables it. animateSprite hides it again
		// once its frame count wraps.
		bloodSprite.setRenderingEnable(false);
		
		whaleMesh = RenderHelper.loadMesh("/wh1.m3g", 1);	
		
		whaleMesh.preRotate(-20.0f, 1.0f, 0.0f, 0.0f);
				
		// sideGroup is never attached to root in this class, so it only appears in a scene through
		// getSideGroup.
		sideGroup.addChild(whaleMesh);
		
		// As a child of bodyGroup the sprite follows the body and inherits its 0.5 scale, so the
		// setScale of 3 below yields an effective size of 1.5.
		bodyGroup.addChild(bloodSprite);
		
		bloodSprite.translate(1.0f, 0.0f, -1.0f);
		bloodSprite.setScale(3.0f, 3.0f, 3.0f);	
		
		// Resets the shared static flags and counters so that each new ShellScene starts a fresh
		// run, whatever the previous scene left behind.
		RenderHelper.controlsLocked = false;
		RenderHelper.paused = false;
		RenderHelper.dinoAttacking = false;
		RenderHelper.frameCount = 0;
		RenderHelper.spriteCount = 0;
		RenderHelper.attackCount = 0;
		RenderHelper.random = new Random(); 
		RenderHelper.textureCount = 0;
		spriteFrame = 0;
		RenderHelper.cullingEnabled = false;
	    RenderHelper.fireActive = false;
	    RenderHelper.episodeLength = 10;
	}

  public final Group getRoot() {
        return root;
  }
  
  public final Group getSideGroup() {
      return sideGroup;
  }    
  
  public final Group getBody() {
      return bodyGroup;
  }    
  
    public final Camera getCamera() {
        return camera;
    }

    /**
     * Called once per frame. Input-driven movement comes first, then the branch for the active
     * episode flag. Episode 1 returns early; episodes 2 and 3 fall through to the final return.
     */
    public final void update() {
    	
    	if (!RenderHelper.controlsLocked) {    		
    		// The jump and dive branch is tested before steering, so holding jump or dive while
    		// steering ignores the steer for that frame.
    		if (jumpHeld || diveHeld) {
    			// Player is jumping or diving.
    			updatePosition();    		
		    	// updatePosition has just left the composite transform in transform, so the root's
		    	// local transform is read back before it is moved.
		    	root.getTransform(transform);

		    	if (RenderHelper.episode1) {   		
			        if (diveHeld) {		
						// The floor is checked before each step, so the last step can overshoot.
						// For example, with moveSpeed 0.05 a drop from posY 1.9 lands at 1.7.
						if (posY > 1.8f) {
							// Dive: sink until the minimum height is reached
							transform.postTranslate(0.0f, -4.0f * RenderHelper.moveSpeed, 0.0f);
						}				
					} else {			
						// Move forward while jumping
						transform.postTranslate(0.0f, 0.0f, RenderHelper.moveSpeed);		
						// Jump both advances the root along its local z and climbs until posY
						// reaches 2.6; the climb is skipped once posY is 2.6 or more.
						if (posY < 2.6f) {
							// Jump: rise until the maximum height is reached
							transform.postTranslate(0.0f, 4.0f * RenderHelper.moveSpeed, 0.0f);
						}
					}
		    	} else if (RenderHelper.episode2) {
		    		// Episode 2 moves the body and the pursuer together instead of the root. The
		    		// body starts at y -1.3, so diving has no effect until a jump has lifted it
		    		// above -1.0.
		    		float[] translation = new float[3];
		    		bodyGroup.getTranslation(translation);		
					if (diveHeld) {
						if (translation[1] > -1.0f) {
							bodyGroup.translate(0.0f, -10.0f * RenderHelper.moveSpeed, 0.0f);
							warGroup.translate(0.0f, -10.0f * RenderHelper.moveSpeed, 0.0f);
						}	
					} else {
						if (translation[1] < 0.3f) {
							bodyGroup.translate(0.0f, 10.0f * RenderHelper.moveSpeed, 0.0f);
							warGroup.translate(0.0f, 10.0f * RenderHelper.moveSpeed, 0.0f);
						}
					}	
					// Adds a single extra lift of 1.0 to the root on a frame where textureCount is
					// exactly 60 and jump or dive is held.
					if (RenderHelper.textureCount == 60) {
						transform.postTranslate(0.0f, 1.0f, 0.0f);
					}					
		    	} else if (RenderHelper.episode3) {		    		
					if (diveHeld) {
						// In episode 3 vertical motion is also blocked once posX passes about 2.4.
						if (posY > 1.8f && posX < 2.41f) {
							// Dive: sink until the minimum height is reached
							transform.postTranslate(0.0f, -2.0f * RenderHelper.moveSpeed, 0.0f);
						}				
					} else {
						if (posY < 2.6f && posX < 2.4f) {
							// Jump: rise until the maximum height is reached
							transform.postTranslate(0.0f, 2.0f * RenderHelper.moveSpeed, 0.0f);
						}
					}
		    	}
		        root.setTransform(transform);
    		} else if (steerLeft || steerRight) {
    			// Player is steering left or right.
    			updatePosition();

    			// Steering rebuilds the root transform from the cached position and the heading,
    			// so any earlier rotation is replaced. turnTransform turns 9 degrees per step
    			// while heading moves 3; after three left steps they hold 27 and 9 degrees.
    			if (RenderHelper.episode1) {
    				if (steerLeft && heading < 30.0f) {
    					turnTransform.postRotate(9.0f, 0.0f, 1.0f, 0.0f);
    					heading += 3.0f;
    				} else if (steerRight && heading > -30.0f) {
    					turnTransform.postRotate(-9.0f, 0.0f, 1.0f, 0.0f);
    					heading -= 3.0f;
    				}
    				if (heading > 360.0f) {
    					heading -= 360.0f;
    				} else if (heading < -360.0f) {
    					heading += 360.0f;
    				}
    				// Translate then rotate (T times R) makes the yaw pivot about the root's own
    				// position rather than the world origin.
    				transform.setIdentity();
    				transform.postTranslate(posX, posY, posZ);
    				transform.postRotate(heading, 0.0f, 1.0f, 0.0f);
    			} else if (RenderHelper.episode2) {
    				// Sideways motion shifts the body and the pursuer together, keeping the body's
    				// x inside about -2 to 2.
    				float[] translation = new float[3];
    				bodyGroup.getTranslation(translation);
    				if (steerLeft && translation[0] > -2.0f) {
    					bodyGroup.translate(-20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
    					warGroup.translate(-20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
    				} else if (steerRight && translation[0] < 2.0f) {
    					bodyGroup.translate(20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
    					warGroup.translate(20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
    				}
    			} else if (RenderHelper.episode3) {
    				// transform here still holds the composite from updatePosition, and that is
    				// what gets shifted and written back. Between x -4 and -2 a left move happens
    				// only while posY is at least 2.3. Each move also turns the body 9 degrees,
    				// and that turn accumulates.
    				if (steerLeft && posX > -4.0f) {
    					if (posX > -2.0f && posY < 2.3f) {
    						transform.postTranslate(-20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
    						bodyGroup.postRotate(9.0f, 0.0f, 1.0f, 0.0f);
    					} else if (posY >= 2.3f) {
    						transform.postTranslate(-20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
    						bodyGroup.postRotate(9.0f, 0.0f, 1.0f, 0.0f);
    					}
    				} else if (steerRight && posX < 4.0f) {
    					// Mirror of the left case: below x 2.4 the root moves at any height under
    					// 2.3, and up to x 4 only while posY is at least 2.3.
    					if (posX < 2.4f && posY < 2.3f) {
    						transform.postTranslate(20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
    						bodyGroup.postRotate(-9.0f, 0.0f, 1.0f, 0.0f);
    					} else if (posY >= 2.3f) {
    						transform.postTranslate(20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
    						bodyGroup.postRotate(-9.0f, 0.0f, 1.0f, 0.0f);
    					}
    				}
    			}
    			root.setTransform(transform);
    		}
    	}

    	if (RenderHelper.episode1) {
    		
    		// The visible flag, set by chooseRandomSide, selects the pursuer-and-shark encounter;
    		// otherwise the side-group encounter runs.
    		if (RenderHelper.visible) {
    			
    			float[] translationB = new float[3];
    			float[] translationW = new float[3];
    			float[] translationD = new float[3];
    			
    			updatePosition();
	    		
	    		bodyGroup.getTranslation(translationB);	
				warGroup.getTranslation(translationW);
				dinoGroup.getTranslation(translationD);				
				
				// The fire and culling flags are true only on frames where the shark's z lies
				// inside the narrow window from -7.5 to -7.0 and the root is above 2.3; every
				// other frame clears both.
				if (translationD[2] > -7.5f && translationD[2] < -7.0f && posY > 2.3) {
					RenderHelper.cullingEnabled = true;
					RenderHelper.fireActive = true;
				} else {
					RenderHelper.cullingEnabled = false;
					RenderHelper.fireActive = false;
				}
			
				// Latches the shark attack once the pursuer is less than 10 units ahead of the
				// body. At the start -20 > -13.3 is false, so this fires only after the pursuer
				// has advanced. Nothing in this branch clears it.
				if (translationW[2] > translationB[2] -10) {
					RenderHelper.dinoAttacking = true;
				}	
				
				// The shark passing z -6 while not jumping loses the game and shows the blood
				// sprite. Because the body's y starts at -1.3, the 0.3 lift normally applies on
				// that frame.
				if (translationD[2] > -6.0f && !RenderHelper.jumping) {
					bloodSprite.setRenderingEnable(true);	
					if (translationB[1] <= 1.8f) {
						dinoGroup.translate(0.0f, 0.3f, 0.0f);
						bodyGroup.translate(0.0f, 0.3f, 0.0f);
					}
					RenderHelper.gameLost = true;
				}			
			
			    // paused is recomputed further down, so this check sees the previous frame's
			    // value. A dive below 1.8 therefore suppresses the capture check on the next
			    // frame.
			    if (!RenderHelper.paused) {
			    	if (translationW[2] > translationB[2] -4) {			
						RenderHelper.controlsLocked = true;				
						animateCaught();
					}
			    }			
												
				// A pursuer more than 2 units past the body respawns 15 further ahead and 2
				// higher, at a random x, and counts an attack. Otherwise a shark that has come
				// within 2 units respawns 25 further ahead and picks a new encounter side.
				if (translationW[2] > translationB[2] +2) {				
					warGroup.setTranslation(RenderHelper.randomOffset(), translationW[1] + 2.0f, translationW[2] -15.0f);
					RenderHelper.attackCount++;
				} else if (translationD[2] > translationB[2] -2) {					
					dinoGroup.setTranslation(translationD[0] -2.0f, translationD[1] -2.0f, translationD[2] -25);	
					chooseRandomSide();							
				}		
												
				if (posY >= 1.8) {
					RenderHelper.paused = false;								
				} else {
					RenderHelper.paused = true;	
				}					
				
				// While culling is off, the pursuer homes in: it steps 2*moveSpeed toward the
				// body's x, sinks while more than 1 unit above the body, and otherwise advances
				// until it is 4 units past. All of this uses the positions read before any respawn
				// this frame.
				if (!RenderHelper.cullingEnabled) {
		    		if (translationW[0] < translationB[0]) {
		    			warGroup.translate(2.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
		    		} else if (translationW[0] > translationB[0]) {
		    			warGroup.translate(-2.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
		    		}
					if (translationW[1] > translationB[1] +1) {					
						warGroup.translate(0.0f, -1.0f * RenderHelper.moveSpeed, 0.0f);	
					} else if (translationW[2] < translationB[2] +4) {
						warGroup.translate(0.0f, 0.0f, 15.0f * RenderHelper.moveSpeed);		
					}
				}							
				
				// The shark homes on x at 3*moveSpeed, closes on z until 1 unit short, and rises
				// while below -1.3 and within 7 units.
				if (RenderHelper.dinoAttacking) {
		    		if (translationD[0] < translationB[0]) {			    			
		    			dinoGroup.translate(3.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
		    		} else if (translationD[0] > translationB[0]) {		    			
		    			dinoGroup.translate(-3.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
		    		}			
					if (translationD[2] < translationB[2] -1) {						
						dinoGroup.translate(0.0f, 0.0f, 8.0f * RenderHelper.moveSpeed);
					}	
					if (translationD[1] < -1.3f && translationD[2] > translationB[2] -7) {
						dinoGroup.translate(0.0f, 5.0f * RenderHelper.moveSpeed, 0.0f);
					}
				}      			
    		} else {    		
    			    			
    			float[] translationB = new float[3];
    			float[] translationS = new float[3];
    			
    			updatePosition();
	    		
	    		bodyGroup.getTranslation(translationB);	
				sideGroup.getTranslation(translationS);				
				
				// w is 0, so only the rotation part of turnTransform acts, which turns the
				// straight-ahead vector by the accumulated steering yaw.
				float[] direction = {0.0f, 0.0f, -1.0f, 0.0f};
				
				turnTransform.transform(direction);
				
				float[] forward = {direction[0], direction[1], direction[2]};
				
				// Projects where the body sits sideways. For example, with 27 degrees of yaw
				// forward x is about -0.454, and with posZ 9 that gives newPosX ≈ posX - 0.454 *
				// 5.8 ≈ posX - 2.63. newPosZ adds the body's -3.3 to the root z, giving 5.7.
				float newPosX = posX + forward[0] * (posZ -3.2f);
				float newPosZ = translationB[2] + posZ;			
				
			   	// Once sideGroup is within 2 units of newPosZ, a hit requires x within 0.9 of
			   	// newPosX. On a hit the body spins 18 degrees per frame until textureCount reaches
			   	// 11, then the pursuer chase repeats. On a miss sideGroup respawns 12 further
			   	// ahead.
			   	if (translationS[2] > newPosZ -2) {					
										
			   		if (translationS[0] < newPosX +0.9f && translationS[0] > newPosX -0.9f) {
				    			
		    			RenderHelper.controlsLocked = true;			
						flapWings();								
			    		RenderHelper.textureCount++;
			    		if (RenderHelper.textureCount < 11) {
			    			bodyGroup.preRotate(18.0f, 0.0f, 0.0f, 1.0f);
			    		} else {
			    			float[] translationW = new float[3];
			    			updatePosition();
			    			bodyGroup.getTranslation(translationB);
			    			warGroup.getTranslation(translationW);	
				    			if (translationW[2] > translationB[2] -4) {			
									RenderHelper.controlsLocked = true;				
									animateCaught();
								}	
					    		if (translationW[0] < translationB[0]) {
					    			warGroup.translate(2.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
					    		} else if (translationW[0] > translationB[0]) {
					    			warGroup.translate(-2.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
					    		}
								if (translationW[1] > translationB[1] +1) {					
									warGroup.translate(0.0f, -1.0f * RenderHelper.moveSpeed, 0.0f);	
								} else if (translationW[2] < translationB[2] +4) {
									warGroup.translate(0.0f, 0.0f, 15.0f * RenderHelper.moveSpeed);		
								}
			    		}
			    		// The side group is hidden on every frame that registers a hit.
			    		sideGroup.setRenderingEnable(false);			    		
		    		} else {		    			
		    			sideGroup.setTranslation(translationS[0] -RenderHelper.randomOffset() / 2, posY -3.3f, translationS[2] -12.0f);
			    		chooseRandomSide();		    	
		    		}		    		
			   	}
			   	
			   	// The side group steers toward the projected x at 6*moveSpeed, closes on z until 1
			   	// unit past, and rises while it is low and within 7 units.
			   	if (translationS[0] < newPosX) {
	    			sideGroup.translate(6.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
	    		} else if (translationS[0] > newPosX) {
	    			sideGroup.translate(-6.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
	    		}			
				if (translationS[2] < newPosZ +1) {						
					sideGroup.translate(0.0f, 0.0f, 16.0f * RenderHelper.moveSpeed);
				}	
				if (translationS[1] < 1.3f && translationS[2] > newPosZ -7) {
					sideGroup.translate(0.0f, 12.0f * RenderHelper.moveSpeed, 0.0f);
				}	    		
    		}   
    		
			// Spins the pursuer 6 degrees per update while frameCount is below 31.
			if (RenderHelper.frameCount < 31) {
				warGroup.preRotate(6.0f, 0.0f, 1.0f, 0.0f);    		
			}
			
			// frameCount mod 40 gives 20 frames of +4 degrees and 20 of -4 per arm, so the arms
			// rock through 80 degrees and return over each 40-frame cycle.
			if (RenderHelper.frameCount % 40 < 20) {
				armLeft.preRotate(4.0f, 0.0f, 0.0f, 1.0f);    
				armRight.preRotate(-4.0f, 0.0f, 0.0f, 1.0f);    
			} else {
				armLeft.preRotate(-4.0f, 0.0f, 0.0f, 1.0f);    
				armRight.preRotate(4.0f, 0.0f, 0.0f, 1.0f);    
			}	
			
			// Plays the blood strip as 10 frames of 100x50 pixels, cropping x from 0 up to 900.
			animateSprite(bloodSprite,100, 50, 10);

    		return;
			
    	} else if (RenderHelper.episode2) {
			
			animateSprite(bloodSprite,100, 50, 10);
			
			// When textureCount is 1, the root's composite is reused and turned by the negated
			// heading. A root at T times R(12) becomes T times R(0), which cancels the episode-1
			// yaw, and the flags are reset for the cutscene.
			if (RenderHelper.textureCount == 1) {
			    root.getCompositeTransform(transform);	    
			    heading = -heading;					
				transform.postRotate(heading, 0.0f, 1.0f, 0.0f);					
			    root.setTransform(transform);
			    turnTransform.setIdentity();
			    RenderHelper.paused = false;
				RenderHelper.dinoAttacking = false;			
				RenderHelper.visible = false;
				RenderHelper.jumping = false;
				RenderHelper.cullingEnabled = false;
				RenderHelper.spriteCount = 0;
				RenderHelper.attackCount = 0;
				spriteFrame = 0;
			} else if (RenderHelper.textureCount > 60) {
				// After textureCount 60, a hit plays one fall animation per active flag: paused
				// pitches, visible rolls +6 and culling rolls -6. Each starts by snapping the body
				// and pursuer to x 0, y -1.3 when spriteCount is 1.
				if (RenderHelper.playerHit) {
					if (RenderHelper.paused) {
						float[] translationB = new float[3];
			    		bodyGroup.getTranslation(translationB);
			    		float[] translationW = new float[3];
						warGroup.getTranslation(translationW);	
						if (RenderHelper.spriteCount == 1) {
			    			bodyGroup.setTranslation(0.0f, -1.3f, translationB[2]);
							warGroup.setTranslation(0.0f, -1.3f, translationW[2]);
			    		}
						if (RenderHelper.spriteCount < 31) {    		
				    		bodyGroup.preRotate(-6.0f, 1.0f, 0.0f, 0.0f);
				    		bodyGroup.translate(0.0f, 0.0f, 0.01f);
						}
					}
					if (RenderHelper.visible) {
						float[] translationB = new float[3];
			    		bodyGroup.getTranslation(translationB);
			    		float[] translationW = new float[3];
						warGroup.getTranslation(translationW);	
						if (RenderHelper.spriteCount == 1) {
			    			bodyGroup.setTranslation(0.0f, -1.3f, translationB[2]);
							warGroup.setTranslation(0.0f, -1.3f, translationW[2]);
			    		}
						if (RenderHelper.spriteCount < 31) {    		
				    		bodyGroup.preRotate(6.0f, 0.0f, 0.0f, 1.0f);
				    		bodyGroup.translate(0.0f, 0.0f, 0.01f);
						}
					}
					if (RenderHelper.cullingEnabled) {
						float[] translationB = new float[3];
			    		bodyGroup.getTranslation(translationB);
			    		float[] translationW = new float[3];
						warGroup.getTranslation(translationW);	
						if (RenderHelper.spriteCount == 1) {
			    			bodyGroup.setTranslation(0.0f, -1.3f, translationB[2]);
							warGroup.setTranslation(0.0f, -1.3f, translationW[2]);
			    		}
						if (RenderHelper.spriteCount < 31) {    		
				    		bodyGroup.preRotate(-6.0f, 0.0f, 0.0f, 1.0f);
				    		bodyGroup.translate(0.0f, 0.0f, 0.01f);
						}
					}
				}
				if (RenderHelper.spriteCount == 52) {	
					bloodSprite.setRenderingEnable(true);
				} 	
			}
			// Turns the body 18 degrees about Y per update while textureCount is below 11, up to
			// about half a turn.
			if (RenderHelper.textureCount < 11) {	
	    		bodyGroup.preRotate(18.0f, 0.0f, 1.0f, 0.0f);
			}
			if (RenderHelper.frameCount % 20 < 10) {
				bodyMeshC.preRotate(4.0f, 0.0f, 0.0f, 1.0f);
				bodyMeshB.preRotate(4.0f, 0.0f, 0.0f, 1.0f);
			} else {
				bodyMeshC.preRotate(-4.0f, 0.0f, 0.0f, 1.0f);
				bodyMeshB.preRotate(-4.0f, 0.0f, 0.0f, 1.0f);
			}
			if (RenderHelper.textureCount == 1) {		
	    		dinoGroup.setRenderingEnable(false);
				warGroup.setRenderingEnable(false);
				sideGroup.setRenderingEnable(false);
				RenderHelper.attackCount = 0;
			}
			// From textureCount 21 the root moves forward 10*moveSpeed per frame along its local
			// -z, unless the player is jumping or controls are locked.
			if (!RenderHelper.jumping) {	
				if (RenderHelper.textureCount > 20) {
					if (!RenderHelper.controlsLocked) {
						root.getTransform(transform);					
						transform.postTranslate(0.0f, 0.0f, -10.0f * RenderHelper.moveSpeed);				
						root.setTransform(transform);
					}
				}
			}
			// From textureCount 6 to 19 the parts are swapped one milestone at a time for meshes
			// from "/war.m3g", all placed in warGroup, including the shark and whale taken from
			// their own groups. Each swap runs on every update that sees the matching value.
			if (RenderHelper.textureCount == 6) {
				float[] translation = new float[3];
	    		bodyGroup.getTranslation(translation);
				warGroup.removeChild(headMesh);
				headMesh = null;			
				headMesh = RenderHelper.loadMesh("/war.m3g", 1);	
				warGroup.addChild(headMesh);
				// scale multiplies the existing 0.5, giving 0.15, and the pursuer is placed 3
				// units behind the body.
				warGroup.scale(0.3f, 0.3f, 0.3f);	
				warGroup.setTranslation(translation[0], translation[1], translation[2] + 3.0f);
				warGroup.setRenderingEnable(true);	
			}
			if (RenderHelper.textureCount == 7) {
				warGroup.removeChild(wingLeft);
				wingLeft = null;			
				wingLeft = RenderHelper.loadMesh("/war.m3g", 2);
				warGroup.addChild(wingLeft);
			}
			if (RenderHelper.textureCount == 8) {
				warGroup.removeChild(armLeft);
				armLeft = null;			
				armLeft = RenderHelper.loadMesh("/war.m3g", 3);
				warGroup.addChild(armLeft);
			}		
			if (RenderHelper.textureCount == 12) {
				warGroup.removeChild(armRight);
				armRight = null;			
				armRight = RenderHelper.loadMesh("/war.m3g", 4);
				warGroup.addChild(armRight);	
				armRight.translate(0.0f, 0.0f, -11.0f);
			}
			if (RenderHelper.textureCount == 15) {
				dinoGroup.removeChild(sharkMesh);
				sharkMesh = null;			
				sharkMesh = RenderHelper.loadMesh("/war.m3g", 5);
				warGroup.addChild(sharkMesh);	
				sharkMesh.translate(0.0f, 0.0f, -11.0f);
			}
			if (RenderHelper.textureCount == 19) {
				sideGroup.removeChild(whaleMesh);
				whaleMesh = null;			
				whaleMesh = RenderHelper.loadMesh("/war.m3g", 6);
				warGroup.addChild(whaleMesh);	
				whaleMesh.translate(0.0f, 0.0f, 2.5f);
			}
			if (RenderHelper.textureCount == 60) {
				warGroup.translate(0.0f, 0.0f, 1.5f);
			}
			// From textureCount 21 to 40 the parts turn 2 degrees per frame (40 degrees in all),
			// and from 41 to 60 they turn back the same amount.
			if (RenderHelper.textureCount > 20) {
				if (RenderHelper.textureCount < 41) {
					wingLeft.preRotate(2.0f, 1.0f, 0.0f, 1.0f);				
					armRight.preRotate(2.0f, 1.0f, 0.0f, 1.0f);
					armLeft.preRotate(-2.0f, 1.0f, 0.0f, 1.0f);	
					sharkMesh.preRotate(-2.0f, 1.0f, 0.0f, 1.0f);	
					whaleMesh.preRotate(2.0f, 1.0f, 0.0f, 0.0f);
				} else if (RenderHelper.textureCount > 40) {
					if (RenderHelper.textureCount < 61) {
						wingLeft.preRotate(-2.0f, 1.0f, 0.0f, 1.0f);				
						armRight.preRotate(-2.0f, 1.0f, 0.0f, 1.0f);
						armLeft.preRotate(2.0f, 1.0f, 0.0f, 1.0f);	
						sharkMesh.preRotate(2.0f, 1.0f, 0.0f, 1.0f);
						whaleMesh.preRotate(-2.0f, 1.0f, 0.0f, 0.0f);
					}		
				}	
			}	
			// From spriteCount 31 to 50 the parts repeat the outward turn while the pursuer backs
			// off 0.15 per frame, 3 units over 20 frames.
			if (RenderHelper.spriteCount > 30) {		
				if (RenderHelper.spriteCount < 51) {
					wingLeft.preRotate(2.0f, 1.0f, 0.0f, 1.0f);				
					armRight.preRotate(2.0f, 1.0f, 0.0f, 1.0f);
					armLeft.preRotate(-2.0f, 1.0f, 0.0f, 1.0f);	
					sharkMesh.preRotate(-2.0f, 1.0f, 0.0f, 1.0f);	
					whaleMesh.preRotate(2.0f, 1.0f, 0.0f, 0.0f);
					warGroup.translate(0.0f, 0.0f, -0.15f);
				}
			}		
		} else if (RenderHelper.episode3) {
			
			float[] translationB = new float[3];
    		bodyGroup.getTranslation(translationB);
    		float[] translationW = new float[3];
			warGroup.getTranslation(translationW);
			// Episode 3 is a spriteCount timeline. Frame 0 snaps and hides groups, until 20 the
			// pursuer advances and is then hidden, frames 21 to 36 rehome the meshes, frame 41
			// reveals and unlocks, and after 116 gameplay runs.
			if (RenderHelper.spriteCount == 0) {
    			bodyGroup.setTranslation(0.0f, -1.3f, translationB[2]);
				warGroup.setTranslation(0.0f, -1.3f, translationW[2]);
				dinoGroup.setRenderingEnable(false);
		    	sideGroup.setRenderingEnable(false);
    		}
			if (RenderHelper.spriteCount == 41) {
    			bodyGroup.getTranslation(translationB);
    			bodyGroup.setTranslation(0.0f, -1.3f, -3.3f);
    		}
			if (RenderHelper.spriteCount < 20) {
				warGroup.translate(0.0f, 0.0f, 20.0f * RenderHelper.moveSpeed);
			}
			if (RenderHelper.spriteCount == 20) {
				warGroup.setRenderingEnable(false);
			}
			if (RenderHelper.spriteCount > 20) {				
				updatePosition();
				if (RenderHelper.spriteCount == 21) {
					warGroup.removeChild(headMesh);
					headMesh = null;			
					headMesh = RenderHelper.loadMesh("/pS.m3g", 1);	
					sideGroup.addChild(headMesh);
				}
				if (RenderHelper.spriteCount == 22) {
					warGroup.removeChild(wingLeft);
					wingLeft = null;			
					wingLeft = RenderHelper.loadMesh("/pS.m3g", 2);	
					wingLeft.setRenderingEnable(false);
					sideGroup.addChild(wingLeft);
				}
				if (RenderHelper.spriteCount == 23) {				
		    		sideGroup.setTranslation(5.0f, posY -4.0f, -20.0f);
				}
				if (RenderHelper.spriteCount == 27) {
					warGroup.removeChild(armLeft);
					armLeft = null;			
					armLeft = RenderHelper.loadMesh("/dino4.m3g", 1);	
					dinoGroup.addChild(armLeft);
				}	
				if (RenderHelper.spriteCount == 29) {
					warGroup.removeChild(armRight);
					armRight = null;			
					armRight = RenderHelper.loadMesh("/dino4.m3g", 2);	
					dinoGroup.addChild(armRight);
				}	
				if (RenderHelper.spriteCount == 30) {				
		    		dinoGroup.setTranslation(-4.0f, posY -3.0f, -14.0f);
				}
				if (RenderHelper.spriteCount == 32) {
					warGroup.removeChild(sharkMesh);
					sharkMesh = null;			
					sharkMesh = RenderHelper.loadMesh("/kok.m3g", 1);
					sharkMesh.setRenderingEnable(false);
					root.addChild(sharkMesh);
				}	
				if (RenderHelper.spriteCount == 34) {
					warGroup.removeChild(whaleMesh);
					whaleMesh = null;			
					// The whale slot becomes a duplicate of the newly loaded shark mesh. Both are
					// added to root hidden and, at frame 36, turned in opposite directions.
					whaleMesh = (Mesh) sharkMesh.duplicate();	
					whaleMesh.setRenderingEnable(false);
					root.addChild(whaleMesh);
				}	
				if (RenderHelper.spriteCount == 36) {
					sharkMesh.preRotate(90.0f, 0.0f, 1.0f, 0.0f);
					sharkMesh.preRotate(90.0f, 1.0f, 0.0f, 0.0f);
					whaleMesh.preRotate(-90.0f, 0.0f, 1.0f, 0.0f);
					whaleMesh.preRotate(-90.0f, 1.0f, 0.0f, 0.0f);
				}			
				if (RenderHelper.spriteCount == 41) {		
					sideGroup.setRenderingEnable(true);
		    		dinoGroup.setRenderingEnable(true);		    		
		    		RenderHelper.controlsLocked = false;
				}
				if (RenderHelper.spriteCount == 44) {				
		    		whaleMesh.setTranslation(3.0f, 0.0f, -4.0f);
					sharkMesh.setTranslation(-1.5f, 4.0f, -4.0f);
				}						
				// Between 42 and 85 the head and wing turn -2 degrees per frame (-88 over 44
				// frames) while the shark group rises 0.066 per frame, about 2.9 in all.
				if (RenderHelper.spriteCount > 41) {
					if (RenderHelper.spriteCount < 86) {
						headMesh.preRotate(-2.0f, 0.0f, 1.0f, 0.0f);
						wingLeft.preRotate(-2.0f, 0.0f, 1.0f, 0.0f);		
						dinoGroup.translate(0.0f, 0.066f, 0.0f);
					}
					// The shark group turns -12 degrees per frame over frames 86 to 100 (-180),
					// then +6 per frame over 101 to 115 (+90).
					if (RenderHelper.spriteCount > 85) {
						if (RenderHelper.spriteCount < 101) {
							dinoGroup.preRotate(-12.0f, 0.0f, 1.0f, 0.0f);
							armRight.preRotate(2.0f, 0.0f, 0.0f, 1.0f);		
						}
					}	
					if (RenderHelper.spriteCount > 100) {
						if (RenderHelper.spriteCount < 116) {
							dinoGroup.preRotate(6.0f, 0.0f, 1.0f, 0.0f);
							armRight.preRotate(-2.0f, 0.0f, 0.0f, 1.0f);		
						}
					}
					// Setting textureCount to 100 primes animateStrike, whose first call brings it
					// to 101.
					if (RenderHelper.spriteCount == 116) {
					    RenderHelper.textureCount = 100;
					}
					if (RenderHelper.spriteCount > 116) {
						updatePosition();
						bodyGroup.getTranslation(translationB);
						float[] translationD = new float[3];
						dinoGroup.getTranslation(translationD);
						float[] translationS = new float[3];
						sideGroup.getTranslation(translationS);
						float[] translationL = new float[3];
						wingLeft.getTranslation(translationL);
						// The wing position is the plain sum of the group and mesh translations,
						// with 3 added to y; the group's rotation and scale are not applied.
						float wingY = translationS[1] + translationL[1] + 3.0f;
						float wingZ = translationS[2] + translationL[2];	
						if (RenderHelper.isNodeRendered(wingLeft)) {
							RenderHelper.gameWon = true;
						}
						// screenHeight is reused here as the shark drop's frame counter. Frames 1
						// to 4 drop it, 5 does nothing, and 6 to 8 slide and roll it, hitting the
						// body if posX < -2. At 9, if controls are still unlocked, it is hidden
						// and reset.
						if (RenderHelper.isNodeRendered(sharkMesh)) {							
							updatePosition();
							float[] translationK = new float[3];
							sharkMesh.getTranslation(translationK);
							if (RenderHelper.isNodeRendered(sharkMesh)) {
								RenderHelper.screenHeight = RenderHelper.screenHeight + 1;
							}
							if (RenderHelper.screenHeight < 5) {
								sharkMesh.translate(0.0f, -50.0f * RenderHelper.moveSpeed, 0.0f);
							}
							if (RenderHelper.screenHeight > 5) {
								if (RenderHelper.screenHeight < 9) {
									sharkMesh.translate(20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
									sharkMesh.preRotate(-30.0f, 0.0f, 0.0f, 1.0f);
									if (posX < -2.0f) {
										if (!RenderHelper.controlsLocked) {
											bodyGroup.translate(1.0f, 0.0f, 0.0f);
											bodyGroup.preRotate(170.0f, 0.0f, 0.0f, 1.0f);
											RenderHelper.controlsLocked = true;
										}
									}									
								}
							}
							if (RenderHelper.screenHeight == 9) {	
								if (!RenderHelper.controlsLocked) {
									sharkMesh.setRenderingEnable(false);
									sharkMesh.setTranslation(-1.5f, 4.0f, -4.0f);
									RenderHelper.screenHeight = 0;
								}
							}	
						}					
						// tickCount counts whale frames. Frames 1 to 6 sweep and pitch it, and at
						// 7 the hit test runs before the reset; a hit locks controls, which skips
						// the reset.
						if (RenderHelper.isNodeRendered(whaleMesh)) {	
							updatePosition();
							float[] translationP = new float[3];
							whaleMesh.getTranslation(translationP);
							float[] translationB2 = new float[3];
							bodyGroup.getTranslation(translationB2);
							if (RenderHelper.isNodeRendered(whaleMesh)) {
								RenderHelper.tickCount = RenderHelper.tickCount + 1;
							}
							if (RenderHelper.tickCount < 7) {
								whaleMesh.translate(-20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
								whaleMesh.translate(0.0f, -10.0f * RenderHelper.moveSpeed, 0.0f);
								whaleMesh.preRotate(10.0f, 1.0f, 0.0f, 0.0f);
							}
							if (RenderHelper.tickCount == 7) {
								if (posX > 0.0f) {
									if (!RenderHelper.controlsLocked) {
										bodyGroup.preRotate(170.0f, 1.0f, 0.0f, 0.0f);
										bodyGroup.setTranslation(translationP[0] -1, translationB2[1], translationB2[2]);
										RenderHelper.controlsLocked = true;
									}
								}
							}
							if (RenderHelper.tickCount == 7) {	
								if (!RenderHelper.controlsLocked) {
									whaleMesh.setRenderingEnable(false);
									whaleMesh.preRotate(-90.0f, 0.0f, 0.0f, 1.0f);
									whaleMesh.setTranslation(3.0f, 0.0f, -4.0f);
									RenderHelper.tickCount = 0;
								}
							}	
						}
						// The shark strikes when within 3 units on z and posX lies in [0, 3.9) or
						// (-3.6, 0). Once it passes the body it is reset, the visible phase begins
						// and attackCount rises. The shark mesh is enabled from the third pass
						// onward when posX < 0.
						if (RenderHelper.dinoAttacking) {
							if (translationD[2] > translationB[2] -3 && posX < 3.9f && posX >= 0.0f) {		
								animateStrike();
							} else if (translationD[2] > translationB[2] -3 && posX < 0.0f && posX > -3.6f) {	
								animateStrike();
							} else {	
								if (translationD[2] > translationB[2]) {	
									if (posX < 0.0f) {
										if (RenderHelper.attackCount > 1) {
											sharkMesh.setRenderingEnable(true);
										}
									}
									dinoGroup.setTranslation(-4.0f, 1.7f, -14.0f);	
									RenderHelper.dinoAttacking = false;
									RenderHelper.visible = true;									
									RenderHelper.attackCount = RenderHelper.attackCount + 1;
								} 
								// Homing corrects x first and advances on z only when x already
								// matches or exceeds the body's.
								if (translationD[0] < translationB[0]) {			
							    	dinoGroup.translate(6.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);	
							    } else if (translationD[2] < translationB[2]) {			    			
							    	dinoGroup.translate(0.0f, 0.0f, 20.0f * RenderHelper.moveSpeed);		
								}
							}
						} else if (RenderHelper.visible) {						
							// In the visible phase, a wing closer than z -3.8 while the root is
							// above 1.8 loses the game. Otherwise the wing appears once sideGroup
							// is at or left of the body's x plus 0.21.
							if (wingZ > -4.0f) {
								if (posY > 1.8f) {
									bloodSprite.setRenderingEnable(true);
								}
							}
							if (wingZ > -3.8f && posY > 1.8f) {
								RenderHelper.gameLost = true;
							} else {
								if (translationS[0] < translationB[0] +0.21f) {
									wingLeft.setRenderingEnable(true);
								}									
								if (RenderHelper.isNodeRendered(wingLeft)) {
									// A wing that reaches z -3 resets itself and its counters,
									// sends sideGroup back to (7, -2, -20) and hands control back
									// to the shark phase. It also enables the whale when posX > 0
									// and this is at least the third attack.
									if (wingZ > -3.0f) {	
										wingLeft.setTranslation(0.0f, 0.0f, 0.0f);
										wingLeft.setRenderingEnable(false);
										RenderHelper.screenWidth = 0;
										RenderHelper.attackCount = RenderHelper.attackCount + 1;							
										sideGroup.setTranslation(7.0f, -2.0f, -20.0f);	
										headMesh.preRotate(90.0f, 0.0f, 1.0f, 0.0f);
										wingLeft.preRotate(90.0f, 0.0f, 1.0f, 0.0f);
										RenderHelper.visible = false;
										RenderHelper.dinoAttacking = true;
										if (posX > 0.0f) {
											if (RenderHelper.attackCount > 2) {
												whaleMesh.setRenderingEnable(true);
											}
										}		
									} else if (wingZ < -2.0f) { 
										wingLeft.translate(0.0f, 0.0f, 10.0f * RenderHelper.moveSpeed);
									} 
									if (wingY > translationB[1]) {										
										wingLeft.translate(0.0f, -5.0f * RenderHelper.moveSpeed, 0.0f); 
									}		
								}																					
								// sideGroup advances until within 5 units of the body, then slides
								// left. screenWidth counts those frames, turning the head and wing
								// -9 degrees for the first 15 (-135 in all).
								if (translationS[2] < translationB[2] -5.0f) {
									sideGroup.translate(0.0f, 0.0f, 20.0f * RenderHelper.moveSpeed);
								} else if (translationS[0] > translationB[0]) {
									RenderHelper.screenWidth = RenderHelper.screenWidth + 1;
									if (RenderHelper.screenWidth < 16) {							
										headMesh.preRotate(-9.0f, 0.0f, 1.0f, 0.0f);
										wingLeft.preRotate(-9.0f, 0.0f, 1.0f, 0.0f);
									}
									sideGroup.translate(-20.0f * RenderHelper.moveSpeed, 0.0f, 0.0f);
								}								
							}						
						}
		    		}		    		
				}			
			}						
			flapWings();				
			// Runs after the spriteCount 41 block above in the same frame, so the unlock and these
			// resets apply together.
			if (RenderHelper.spriteCount == 41) {
	    		RenderHelper.paused = false;
	    		RenderHelper.dinoAttacking = true;
				RenderHelper.visible = false;
				RenderHelper.jumping = false;	
				RenderHelper.cullingEnabled = false;
				RenderHelper.attackCount = 0;		
				RenderHelper.screenWidth = 0;
				RenderHelper.screenHeight = 0;
				RenderHelper.tickCount = 0;
				spriteFrame = 0;
			}	
			animateSprite(bloodSprite,100, 50, 10);
		}
		
		return;
    }
    
    /**
     * Each call advances textureCount. Starting from 100, calls 1 to 5 each pitch the shark 2
     * degrees, raise the arm 3 and sink 0.33 (1.65 in total), and the sixth call, at 106, shrinks
     * and repositions the body and sets gameLost.
     */
    private void animateStrike() {
    	
    	float[] translationB = new float[3];
		bodyGroup.getTranslation(translationB);	
    	float[] translationD = new float[3];
		dinoGroup.getTranslation(translationD);	   
	
    	RenderHelper.textureCount = RenderHelper.textureCount + 1;
    	RenderHelper.controlsLocked = true;	    
		if (RenderHelper.textureCount < 106) {
			dinoGroup.preRotate(2.0f, 1.0f, 0.0f, 0.0f);
			armRight.preRotate(3.0f, 0.0f, 0.0f, 1.0f);
			dinoGroup.translate(0.0f, -0.33f, 0.0f);	
		}
		if (RenderHelper.textureCount == 106) {	
			bodyGroup.setTranslation(translationB[0], -0.6f, translationB[2] -0.3f);	
			dinoGroup.setTranslation(translationB[0], translationD[1], translationD[2]);
			bodyGroup.setScale(0.3f, 0.3f, 0.3f);	
			RenderHelper.gameLost = true;
		}		
    }

    /**
     * Rocks bodyMeshC and bodyMeshB by 1 degree per call, reversing direction every 20 frames of
     * frameCount.
     */
    private void flapWings() {
    	
		if (RenderHelper.frameCount % 40 < 20) {    		
    		bodyMeshC.preRotate(1.0f, 0.0f, 0.0f, 1.0f);
    		bodyMeshB.preRotate(1.0f, 0.0f, 0.0f, 1.0f);
		} else {
			bodyMeshC.preRotate(-1.0f, 0.0f, 0.0f, 1.0f);
			bodyMeshB.preRotate(-1.0f, 0.0f, 0.0f, 1.0f);
		}
    }
    
    /**
     * Each call advances spriteCount. During the first 10 of every 20 counts the wing pitches 10
     * degrees; during the other 10 the body nets +0.2 up and 0.5 forward, the pursuer rises 0.2,
     * and gameLost is set.
     */
    private void animateCaught() {   
		
		RenderHelper.spriteCount = RenderHelper.spriteCount + 1;
		
		if (RenderHelper.spriteCount % 20 < 10) {    		
    		wingLeft.preRotate(10.0f, 1.0f, 0.0f, 0.0f);
		} else {
			bodyGroup.translate(0.0f, -0.1f, 0.5f);
			bodyGroup.translate(0.0f, 0.3f, 0.0f);	
			warGroup.translate(0.0f, 0.2f, 0.0f);	
			RenderHelper.gameLost = true;
		}		
    }
    
    /**
     * Each call is one frame of a 21-call jump. Calls 1 to 20 pitch the body 18 degrees (a full
     * 360), rising 0.4 per call for 10 calls and falling 0.4 for the next 10, which ends at the
     * start height. Call 21 resets spriteCount, clears jumping and unlocks controls.
     */
    public final void animateJump() {	

		RenderHelper.spriteCount = RenderHelper.spriteCount + 1;	   
		RenderHelper.controlsLocked = true;		
				
		if (RenderHelper.spriteCount < 21) {    		
    		bodyGroup.preRotate(18.0f, 1.0f, 0.0f, 0.0f);
    		if (RenderHelper.spriteCount < 11) {
        		bodyGroup.translate(0.0f, 0.4f, 0.0f);
    		}
    		if (RenderHelper.spriteCount > 10) {
    			if (RenderHelper.spriteCount < 21) {
    				bodyGroup.translate(0.0f, -0.4f, 0.0f);
    			}
    		}
		}	
		if (RenderHelper.spriteCount == 21) {
			RenderHelper.spriteCount = 0;
			RenderHelper.jumping = false;	
            RenderHelper.controlsLocked = false;
		}
    }
    
    // Reads the root's world position from its composite transform.
    
    private void updatePosition() {
		root.getCompositeTransform(transform);    
		transform.get(matrix);    
		// Indices 3, 7 and 11 are the last column of the row-major matrix, that is, the root's
		// translation.
		posX = matrix[3];
		posY = matrix[7];
		posZ = matrix[11];
    }    
	
	/**
	 * Refreshes the cached position and returns a new array on each call, so the caller may keep
	 * or modify it.
	 */
	public final float[] getPosition() {
		updatePosition();
	    return new float[]{posX, posY, posZ};
	}
	
	public final void setInput(boolean steerLeft, boolean steerRight, boolean jumpHeld, boolean diveHeld) {
		this.steerLeft = steerLeft;		
		this.steerRight = steerRight;		
		this.jumpHeld = jumpHeld;
		this.diveHeld = diveHeld;
	}
	
	/**
	 * nextInt(2) yields 0 or 1 with equal odds, so each call sets visible true or false at random.
	 */
	private static boolean chooseRandomSide() {
	    if (RenderHelper.random.nextInt(2) == 0) {
	      RenderHelper.visible = true;
	    } else { 
	      RenderHelper.visible = false;
	    }

	    return RenderHelper.visible;
	  }
	
	/**
	 * Returns the root to its starting position with no rotation; heading and turnTransform are
	 * left unchanged.
	 */
	public final void resetTransform() {
		root.getTransform(transform);
		transform.setIdentity();		
		transform.postTranslate(0.0f, 2.5f, 9.0f);					
		// Update the translation part with the new position
	    root.setTransform(transform);		
	}
	
	/**
	 * Steps a sprite through a horizontal strip. For example, frame 3 crops x 300 with size
	 * 100x50. The frame advances only while isNodeRendered reports the sprite; when the index
	 * reaches frames, it wraps to 0 and the sprite is hidden.
	 */
	private void animateSprite(Sprite3D sprite, int width, int height, int frames) {
		
        if (spriteFrame == frames) {
        	spriteFrame = 0;
        	sprite.setRenderingEnable(false);
        }

        if (RenderHelper.isNodeRendered(sprite)) {   			
            sprite.setCrop(width * spriteFrame, 0, width, height);
            spriteFrame++;
        }
    }
}
