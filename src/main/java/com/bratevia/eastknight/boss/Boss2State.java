/*
 * Drives a boss made of two sprites that move independently, chosen by index 0 or 1. In state 0 a
 * sprite advances in x at a speed-scaled rate while bobbing up and down in y. In state 1 it moves
 * back in x by a step that grows on each update. setAttacking and resetState switch a sprite
 * between the states, and raiseSpeedScale gives a per-sprite boost that update decays back to 1.
 * Health and defeated are shared by both sprites.
 */
package com.bratevia.eastknight.boss;

import com.bratevia.game.engine.sprite.DrawItem;

public final class Boss2State {
	private float maxHealth=300f;
	private float health=300f;
	private float moveSpeed=500f;
	private DrawItem[] sprites=null;
	private boolean defeated=false;
	private boolean[] directions=null;
	public int[] states;
	private int[] counters;
	private float[] speedScales;
	private boolean[] engaged;
	
	/**
	 * The second sprite starts 160 to the right of the first at y 400, and its bob starts in the
	 * opposite direction.
	 */
	public Boss2State(float spawnX) {
		try {
			this.sprites=new DrawItem[2];
			
			this.sprites[0]=new DrawItem();
			this.sprites[0].id="boss2_1ID";
			this.sprites[0].imageKey="boss2_1_1";
			this.sprites[0].x=spawnX;
			this.sprites[0].y=500f;
			this.sprites[0].width=198f;
			this.sprites[0].height=140f;
			
			this.sprites[1]=new DrawItem();
			this.sprites[1].id="boss2_2ID";
			this.sprites[1].imageKey="boss2_2_1";
			this.sprites[1].width=198f;
			this.sprites[1].height=140f;
			this.sprites[1].x=sprites[0].x+160f;
			this.sprites[1].y=sprites[0].y-100f;
			
			this.maxHealth=300f;
			this.health=300f;
			
			this.directions=new boolean[2];//true: y decreases, false: y increases
			this.directions[0]=true;
			this.directions[1]=false;
			
			this.states=new int[2];
			this.states[0]=0;//0 moves forward, 1 moves back with growing speed
			this.states[1]=0;
			
			this.counters=new int[2];
			
			this.speedScales=new float[2];
			this.speedScales[0]=1.0f;
			this.speedScales[1]=1.0f;
			
			this.engaged=new boolean[2];
		} catch (Exception e) {
		}
	}
	
	public final void update(float deltaTime){
		// Indices 0 and 1 match the two sprites, and every per-index array has length 2, so any i
		// passed to the other methods must be 0 or 1.
		for(int i=0;i<2;i++){
			if(this.speedScales[i]>1.0f)
				this.speedScales[i]-=0.15*deltaTime;
			if(this.speedScales[i]<=1.0f)
				this.speedScales[i]=1.0f;
			
			if(this.states[i]==0){
				sprites[i].x += moveSpeed*deltaTime*speedScales[i];
				
				if(this.directions[i]){
					// The y step is a fixed 4 per call, not scaled by deltaTime. The turn point
					// 300 + round(random*30-30) falls between 270 and 300, and the lower turn
					// point below falls between 570 and 600.
					this.sprites[i].y-=4.0f;
					if(this.sprites[i].y<=300L+Math.round(Math.random()*30-30)){
						this.directions[i]=false;
					}
				}
						
				// When the branch above has just flipped the direction, this branch still runs in
				// the same call and moves y back by 4.
				if(!this.directions[i]){
					this.sprites[i].y+=4.0f;
					if(this.sprites[i].y>=600L+Math.round(Math.random()*30-30)){
						this.directions[i]=true;
					}
				}
		    }else if(this.states[i]==1){
		    	// The backward step is counter+10 and is not scaled by deltaTime: 11, 12, 13 and
		    	// so on, so five updates move 65 in total.
		    	counters[i]++;
		    	this.sprites[i].x-=counters[i]+10;
		    }
		}
	}
	
	public final void setAttacking(int i){
		this.states[i]=1;
	}
	
	public final void setFlag(boolean b,int i){
		this.engaged[i]=b;
	}

	public final float getHealth() {
		return this.health;
	}
	
	public final float getMaxHealth() {
		return this.maxHealth;
	}

	public final DrawItem[] getSprites() {
		return this.sprites;
	}
	
	public final boolean isDefeated() {
		return this.defeated;
	}

	/**
	 * Returns sprite i to forward movement and restarts its backward step from 11.
	 */
	public final void resetState(int i) {
		this.states[i]=0;
		this.counters[i]=0;
	}
	
	public final float getSpeedScale(int i) {
		return this.speedScales[i];
	}
	
	/**
	 * Adds 0.1 for sprite i only, capped at 2.2, so about twelve calls from 1.0 reach the cap.
	 */
	public final void raiseSpeedScale(int i) {
		this.speedScales[i]+=0.1f;
		if (this.speedScales[i] >= 2.2) {
			this.speedScales[i] = 2.2f;
		}	
	}

	public final void takeDamage(int damage) {
		this.health-=damage;
	}

	public final boolean getFlag(int i) {
		return this.engaged[i];
	}

	public final void markDefeated() {
		this.defeated=true;
	}
}
