package com.bratevia.eastknight.player;

import android.app.Activity;
import android.os.Vibrator;

import com.bratevia.eastknight.core.GameData;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.engine.manager.sound.SoundManager;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.error.GameException;

/**
 * Panda character controller.<br>
 * Manages jumping, boosting and energy collection and some other variables.
 */
public final class PandaPlayer implements Actor {

	private GameSurfaceActivity activity = null;
	private int lastTouchId, prevTapCount, jumpMode;
	private float energy = 130.0f;
	private int maxEnergy = 130;
	private float forwardSpeed = 456.0f;
	private float speedMultiplier = 1.0f;
	private float verticalSpeed = 0.0f;
	private float gravity = -80.0f;
	private DrawItem chibi = null;
	private boolean landed = false;
	private boolean wasOnGround = true;
	private boolean jumping = false;
	private boolean boosting = false;
	private boolean frozen = false;
	private boolean gameOver = false;
	private boolean falling = false;
	private int tapCount = 0;
	private int collected = 0;
	private float frameMove = 0.0f;
	private float lostvc = 0.0f;

	private int boostLimit = 1250;
	private int normalJumpLimit = 1500;
	private int boostJumpLimit = 756;
	private int jumpsInAir = 0;

	private boolean tutorialShown = false;
	private boolean continueTutShown = false;
	private boolean bonusTutShown = false;

	/**
	 * Creates a new panda controller. Setting "50" raises the energy limit.
	 * @param g activity reference
	 */
	public PandaPlayer(GameSurfaceActivity g) {
		this.activity = g;
		// A missing or false "50" keeps the 130 limit; when "50" is true, both the starting energy
		// and the limit are 195.
		if (GameData.settings.get("50") != null && 
				(Boolean)GameData.settings.get("50")) {
			this.energy = 195.0f;
			this.maxEnergy = 195;
		} else {
			this.energy = 130.0f;
			this.maxEnergy = 130;
		}
		
		try {
			this.chibi = new DrawItem();
			this.chibi.id = "object_panda";
			this.chibi.imageKey = "jump1";

			this.chibi.x = -30.0f;
			this.chibi.y = 360.0f;
			this.chibi.width = 299.0f;
			this.chibi.height = 277.0f;
			this.chibi.offsetX = -30.0f;
			this.chibi.offsetY = 30.0f;
			
			// Dividing the draw offset by the scale turns screen pixels into game units. For
			// example, an offset of 40 at scale 2 sets the camera x to 70 - 20 = 50.
			DrawEngine.getInstance().getCamera().lookAt(this.chibi.id);
			DrawEngine.getInstance().getCamera().setX(70.0f - DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX());
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the chibi's DrawItem to be displayed.
	 * @return the chibi's DrawItem
	 */
	@Override
	public DrawItem getSprite() {
		return this.chibi;
	}

	/**
	 * Called every step of the time.
	 * @param timeDiff time difference between last and current time
	 */
	public void update(float timeDiff) {
		
		// Normal jump: forward speed grows by 20 per call, not per second. Once it passes
		// normalJumpLimit it drops back to 456 and the jump ends. With limit 800 it takes 18
		// calls, from 456 to 816.
		if (this.jumping && this.jumpMode == 0) {
			if (this.forwardSpeed <= this.normalJumpLimit) {
				this.forwardSpeed+=20.0f;
			} else {
				this.forwardSpeed = 456.0f;
				this.jumping = false;
			}
		}
		
		// Boosted jump: forward speed grows by 15 per call and snaps back to 456 past
		// boostJumpLimit. The jump itself stays active and ends only on landing.
		if (this.jumping && this.jumpMode == 1) {
			if (this.forwardSpeed <= this.boostJumpLimit) {
				this.forwardSpeed+=15.0f;
			} else {
				this.forwardSpeed = 456.0f;
			}
		}
		
		// The multiplier decays by 0.15 per second back to exactly 1.0. From the 2.2 cap, that
		// takes 8 seconds.
		if (this.speedMultiplier > 1.0f) {
			this.speedMultiplier -= 0.15 * timeDiff;
		}
		if (this.speedMultiplier <= 1.0f) {
			this.speedMultiplier = 1.0f;
		}
		
		
		// Distance for this frame. For example, 456 × 0.016 s × 1.5 ≈ 10.9 units.
		this.frameMove = this.forwardSpeed * timeDiff * this.speedMultiplier;
		this.chibi.x += this.frameMove;
		
		// While boosting, upward speed grows by 75 per call until it passes boostLimit, and
		// gravity is not applied.
		if (this.jumping && this.boosting && this.jumpMode == 1) {
			if (this.verticalSpeed <= this.boostLimit) {
				this.verticalSpeed+=75.0f;
			} else {
				this.boosting = false;
			}
		}
		
		// This reads the landed flag from the previous call, because the flag is cleared and set
		// again just below.
		if (!this.landed) {
			if (!this.jumping) {
				this.chibi.imageKey = "jump1";
			}
			// Once the chibi moves upward, gravity becomes -75 and stays there until setGravity or
			// reset.
			if (this.verticalSpeed > 0.0f) {
				this.gravity = -75.0f;
			}
			// Gravity and the boost steps are added per call. Only the position step is scaled by
			// timeDiff.
			if (!this.boosting) {
				this.verticalSpeed += this.gravity;
			}			
			this.chibi.y += (this.verticalSpeed *timeDiff);
			
			if (this.verticalSpeed < 0.0f && !this.jumping) {
				this.chibi.imageKey = "jump2";
			}
		}
		
		// y = 225 is the ground. Anything at or below it is clamped there, stops falling, and
		// allows two fresh air jumps.
		this.landed = false;
		if (this.chibi.y <= 225.0f) {
			this.chibi.y = 225.0f;
			this.verticalSpeed = 0.0f;
			this.jumpsInAir = 0;
			this.landed = true;
			
		}
		
		// wasOnGround is false only after an airborne call, so the shake and vibration fire once
		// per touchdown.
		if (this.landed && !this.wasOnGround) {
			try {
				DrawEngine.getInstance().getCamera().shake(3.5f);
				// Vibration happens only for variant 1 or lower. The pattern waits 0 ms, buzzes
				// for 30 ms, and -1 means it does not repeat.
				if (GameData.variant <= 1) {
					Vibrator v = 
						(Vibrator) this.activity.getSystemService(
							Activity.VIBRATOR_SERVICE
					);
					v.vibrate(new long[] { 0, 30 }, -1);
				}
			} catch (GameException e) {
				e.printStackTrace();
			}
			// Landing ends a boosted jump and restores the base speed. A normal jump ends only
			// through its speed limit.
			if (this.jumping && this.jumpMode == 1) {
				this.jumping = false;
				this.forwardSpeed = 456.0f;
			}
			this.wasOnGround = true;
		} else {
			if (!this.landed) {
				this.wasOnGround = false;
			}
		}
		
	}

	/**
	 * Starts the chibi's jump.
	 * @param mode jump mode; 1 is the boosted jump
	 */
	public void startJump(int mode) {
		this.jumping = true;
		this.jumpMode = mode;
		// Mode 1 leaves the ground at once with 450 upward speed.
		if (this.jumpMode == 1) {
			this.landed = false;
			this.boosting = true;
			this.verticalSpeed = 450.0f;
		}
		// The tap count chooses the limits for this jump. Counts of 0 or above 3 use the default
		// branch. Each branch sets only the limits of its own mode, so the other mode keeps its
		// earlier values.
		this.prevTapCount = this.tapCount;
		switch (this.tapCount) {
			default: {
				if (this.jumpMode == 1) {
					this.boostLimit = 750;
					this.boostJumpLimit = 356;
				} else {
					this.normalJumpLimit = 800;
				}
				break;
			}
			case 1: {
				if (this.jumpMode == 1) {
					this.boostLimit = 650;
					this.boostJumpLimit = 600;
				} else {
					this.normalJumpLimit = 800;
				}
				break;
			}
			case 2: {
				if (this.jumpMode == 1) {
					this.boostLimit = 800;
					this.boostJumpLimit = 800;
				} else {
					this.normalJumpLimit = 1000;
				}
				break;
			}
			case 3: {
				if (this.jumpMode == 1) {
					this.boostLimit = 1000;
					this.boostJumpLimit = 1000;
				} else {
					this.normalJumpLimit = 1500;
				}
				break;
			}
		}
		this.tapCount = 0;
	}
	
	/**
	 * Register touch properties.
	 * @param ti touch id
	 */
	public void collectReel(int ti) {
		// Repeated taps with the same touch id count up to 2, or up to 3 with "49". A different id
		// restarts the count at 1.
		int maxTapCount = 2;
		if (GameData.settings.get("49") != null && 
				(Boolean)GameData.settings.get("49")) {
			maxTapCount = 3;
		}
		this.tapCount++;
		if (this.tapCount > maxTapCount) {
			this.tapCount = maxTapCount;
		}
		if (this.lastTouchId != ti) {
			this.tapCount = 1;
		}
		this.lastTouchId = ti;
	}
	
	/**
	 * Executes the double jump.
	 * @return boolean whether the jump was executed or not
	 */
	public boolean jump() {
		// The counter rises even when the jump is refused, and only landing resets it. This allows
		// two air jumps per flight.
		this.jumpsInAir++;
		if (this.jumpsInAir <= 2) {
			try {
				SoundManager.getInstance().playSound("sound_jump");
			} catch (GameException ex) {
				ex.printStackTrace();
			}
			this.verticalSpeed = 1000.0f;
			this.landed = false;
			this.chibi.width = 299.0f;
			this.chibi.height = 277.0f;
			
			this.chibi.offsetX = -30.0f;
			this.chibi.offsetY = 30.0f;
			
			return true;
		}
		return false;
	}
	
	/**
	 * Fall through the platforms.
	 * @param d time difference between last and current time
	 * @return whether the chibi has fallen far below the screen
	 */
	public boolean updateFall(float d) {
		// Unlike update, this applies no ground clamp. With height 277, it reports true once y ≤
		// -2138.5.
		this.verticalSpeed += this.gravity;
		this.chibi.y += (this.verticalSpeed *d);
		return (this.chibi.y <= -this.chibi.height / 2.0f - 2000.0f);
	}
	
	/**
	 * Stops the forward movement.
	 */
	public void stopRunning()  {
		this.forwardSpeed = 0.0f;
	}
	
	/**
	 * Stops the run for good: no forward movement, and a jump in progress ends so it cannot
	 * bring the speed back.
	 */
	public void freeze() {
		this.stopRunning();
		this.jumping = false;
		this.boosting = false;
		this.frozen = true;
	}
	
	/**
	 * Starts the fall through a road gap; updateFall moves the chibi from then on.
	 */
	public void startFall() {
		this.falling = true;
	}
	
	/**
	 * Marks the run as over.
	 */
	public void setGameOver() {
		this.gameOver = true;
	}
	
	/**
	 * Adds the specified amount to the vertical speed.
	 * @param v amount, negative pushes down
	 */
	public void addVerticalSpeed(float v) {
		this.verticalSpeed += v;
	}
	
	/**
	 * Sets the gravity.
	 * @param g gravity amount
	 */
	public void setGravity(float g) {
		this.gravity = g;
	}
	
	/**
	 * Collects specified amount of chips.
	 * @param a amount
	 */
	public void addPower(int a) {
		// The total is capped at 5, or at 15 with "48". There is no lower bound.
		int maxAmount = 5;
		if (GameData.settings.get("48") != null && 
				(Boolean)GameData.settings.get("48")) {
			maxAmount = 15;
		}
		this.collected += a;
		if (this.collected >= maxAmount) {
			this.collected = maxAmount;
		}
	}
	
	/**
	 * Increases the speed multiplier, up to 2.2.
	 */
	public void boost() {
		// Each call adds 0.10. It reaches the 2.2 cap after about twelve calls from 1.0.
		this.speedMultiplier += 0.10f;
		if (this.speedMultiplier >= 2.2) {
			this.speedMultiplier = 2.2f;
		}
	}
	
	/**
	 * Adds the specified amount to the energy bank.
	 * @param a amount
	 */
	public void addEnergy(float a) {
		// Energy always stays within 0 to maxEnergy.
		this.energy += a;
		if (this.energy >= this.maxEnergy) {
			this.energy = this.maxEnergy;
		}
		if (this.energy <= 0.0f) {
			this.energy = 0.0f;
		}
	}
	
	/**
	 * Returns the speed multiplier.
	 * @returns speed multiplier
	 */
	public float getSpeed() {
		return this.speedMultiplier;
	}
	
	/**
	 * Are we on the ground or not?
	 * @returns ground status
	 */
	public boolean isOnGround() {
		return this.landed;
	}
	
	/**
	 * Returns the current speed.
	 * @returns current speed
	 */
	public float getVelocity() {
		return this.forwardSpeed * this.speedMultiplier;
	}
	
	/**
	 * Are we currently jumping?
	 * @returns jump status
	 */
	public boolean isRolling() {
		return this.jumping;
	}
	
	/**
	 * Is the run frozen?
	 * @returns frozen status
	 */
	public boolean isFrozen() {
		return this.frozen;
	}
	
	/**
	 * Is the run over?
	 * @returns game over status
	 */
	public boolean isGameOver() {
		return this.gameOver;
	}
	
	/**
	 * Are we falling through a road gap?
	 * @returns fall status
	 */
	public boolean isFalling() {
		return this.falling;
	}
	
	/**
	 * returns tap/touch id
	 * @return int
	 */
	public int getTouchId() {
		return this.lastTouchId;
	}

	/**
	 * returns tap count
	 * @return int
	 */
	public int getTapCount() {
		return this.tapCount;
	}

	/**
	 * returns collected chips
	 * @return int
	 */
	public int getCollected() {
		return this.collected;
	}
	
	/**
	 * returns frame move
	 * @return float
	 */
	public float getFrameMove() {
		return this.frameMove;
	}
	
	/**
	 * returns energy
	 * @return float
	 */
	public float getEnergy() {
		return this.energy;
	}
	
	/**
	 * Resets/refills energy.
	 */
	public void refillEnergy() {
		this.energy = this.maxEnergy;
	}
	
	/**
	 * returns max energy
	 * @return int
	 */
	public int getMaxEnergy() {
		return this.maxEnergy;
	}
	
	/**
	 * returns tutorial status
	 * @return boolean
	 */
	public boolean isTutShown() {
		return this.tutorialShown;
	}
	
	/**
	 * marks the tutorial as shown
	 */
	public void showTutorial() {
		this.tutorialShown = true;
	}
	
	/**
	 * returns tutorial status
	 * @return boolean
	 */
	public boolean isContinueShown() {
		return this.continueTutShown;
	}
	
	/**
	 * marks the tutorial as shown
	 */
	public void showContinueTut() {
		this.continueTutShown = true;
	}
	
	/**
	 * returns tutorial status
	 * @return boolean
	 */
	public boolean isBonusTutShown() {
		return this.bonusTutShown;
	}
	
	/**
	 * marks the tutorial as shown
	 */
	public void showBonusTut() {
		this.bonusTutShown = true;
	}

	/**
	 * Resets the player for a new attempt.
	 */
	public void reset() {
		// Jump limits, jump mode and the last touch id keep their values across a reset.
		if (GameData.settings.get("50") != null && 
				(Boolean)GameData.settings.get("50")) {
			this.energy = 195.0f;
			this.maxEnergy = 195;
		} else {
			this.energy = 130.0f;
			this.maxEnergy = 130;
		}

		this.chibi.imageKey = "jump1";
		this.chibi.x = -30.0f;
		this.chibi.y = 360.0f;
		this.chibi.width = 299.0f;
		this.chibi.height = 277.0f;
		this.chibi.offsetX = -30.0f;
		this.chibi.offsetY = 30.0f;
		
		this.forwardSpeed = 456.0f;
		this.speedMultiplier = 1.0f;
		this.verticalSpeed = 0.0f;
		this.gravity = -80.0f;
		this.landed = false;
		this.wasOnGround = true;
		this.jumping = false;
		this.boosting = false;
		this.frozen = false;
		this.gameOver = false;
		this.falling = false;
		this.tapCount = 0;
		this.collected = 0;
		this.jumpsInAir = 0;
		this.frameMove = 0.0f;
		this.lostvc = 0.0f;
		this.tutorialShown = false;
		this.bonusTutShown = false;
		this.continueTutShown = false;
		try {
			DrawEngine.getInstance().getCamera().lookAt(this.chibi.id);
			DrawEngine.getInstance().getCamera().setX(70.0f - DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX());
		} catch (Exception ex) {
			
		}
	}

}
