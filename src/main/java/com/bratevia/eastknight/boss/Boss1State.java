/*
 * Holds a boss's two sprites, speed, health and poison sprites. update, given an elapsed time,
 * moves both boss sprites by the same speed-scaled step and drifts every poison left.
 * raiseSpeedScale adds a temporary boost that update bleeds back to 1. Health is set by the
 * constructor and lowered only through takeDamage.
 */
package com.bratevia.eastknight.boss;

import com.bratevia.game.engine.sprite.DrawItem;

import java.util.ArrayList;
import java.util.Iterator;

public final class Boss1State {
	private float maxHealth=300f;
	private float health=300f;
	private float moveSpeed=500f;
	private float speedScale=1f;
	private float offset=0.0f;
	private float floor=-1.0f;
	private DrawItem[] sprites=null;
	private ArrayList poisons=null;
	private int poisonCount=0;
	private boolean visible=true;
	private boolean facingRight=true;
	private boolean flipped=false;
	private int frame=0;
	private boolean engaged=false;
	private boolean defeated=false;

	/**
	 * Places the body sprite at spawnX and a second sprite 20 units to its right at y 118. Health
	 * and maxHealth end at 200, replacing the 300 initialisers.
	 */
	public Boss1State(float spawnX) {
		try {
			sprites=new DrawItem[2];
			
			this.sprites[0]=new DrawItem();
			this.sprites[0].id="boss1ID";
			this.sprites[0].imageKey="boss11";
			this.sprites[0].x=spawnX;
			this.sprites[0].y=212f;
			this.sprites[0].width=167f;
			this.sprites[0].height=186f;
			
			this.sprites[1]=new DrawItem();
			this.sprites[1].id="boss1shaderID";
			this.sprites[1].imageKey="knight_shader";
			this.sprites[1].width=145f;
			this.sprites[1].height=53f;
			this.sprites[1].x=sprites[0].x+20f;
			this.sprites[1].y=118f;
			
			this.poisons=new ArrayList();
			
			this.poisonCount=0;
			
			this.maxHealth=200f;
			this.health=200f;
		} catch (Exception e) {
		}
	}

	/**
	 * Ids run poison0, poison1 and so on from the running count. Each poison appears 60 units left
	 * of the body's current x, at y 260.
	 */
	public final void spawnPoison() {
		DrawItem poison=new DrawItem();
		poison.id="poison"+this.poisonCount;
		poison.imageKey="poison";
		poison.width=58f;
		poison.height=48f;
		poison.x=this.sprites[0].x-60f;
		poison.y=260f;
		this.poisons.add(poison);
		this.poisonCount++;
	}

	public final void update(float deltaTime) {
		// speedScale loses 0.15 per unit of deltaTime and is clamped at 1, so from the 2.2 cap it
		// takes 8 units to return.
		if (this.speedScale > 1.0f)
			this.speedScale -= 0.15 * deltaTime;
		if (this.speedScale <= 1.0f) {
			this.speedScale = 1.0f;
		}
		
		// Both sprites get the same step, so their 20-unit gap holds; at scale 2.2 and deltaTime
		// 0.016 each moves 17.6.
		sprites[0].x += moveSpeed*deltaTime*speedScale;
		sprites[1].x += moveSpeed*deltaTime*speedScale;
		
		// Poisons move at a fixed 10 per unit of deltaTime, unaffected by speedScale.
		for(Iterator<DrawItem> i=this.poisons.iterator(); i.hasNext();){
			DrawItem poison=i.next();
			poison.x -= 10.0f*deltaTime;
		}
	}

	/**
	 * There is no lower bound, so health can go below zero, and nothing here sets defeated.
	 */
	public final void takeDamage(int damage) {
		this.health-=damage;
	}

	public final void setEngaged(boolean engaged) {
		this.engaged = engaged;
	}

	/**
	 * Each call adds 0.1 and caps at 2.2, so about twelve calls from 1.0 reach the cap.
	 */
	public final void raiseSpeedScale() {
		this.speedScale += 0.1f;
		if (this.speedScale >= 2.2)
			this.speedScale = 2.2f;
	}

	public final float getSpeedScale() {
		return this.speedScale;
	}

	public final float getHealth() {
		return this.health;
	}

	public final DrawItem[] getSprites() {
		return this.sprites;
	}

	public final ArrayList getPoisons() {
		return this.poisons;
	}

	public final float getMaxHealth() {
		return this.maxHealth;
	}

	public final boolean isDefeated() {
		return defeated;
	}

	public final void markDefeated() {
		this.defeated=true;
	}
	
	public final boolean isEngaged() {
		return engaged;
	}
}
