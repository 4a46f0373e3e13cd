/*
 * Builds and serves a screen overlay layer. The constructor creates nine DrawItems plus an effects
 * store. getSprites hands back those items followed by the effects' sprites for the view
 * rectangle. The getters return the items themselves, so callers can change their keys and widths,
 * and reset puts back the starting keys and widths and empties the effects. Horizontal positions
 * depend on DrawEngine's offset and scale when they are computed, and three Boolean settings
 * choose the info image and the blood bar size.
 */
package com.bratevia.eastknight.gameplay;

import com.bratevia.eastknight.core.GameData;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.error.GameException;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.render.DrawEngine;
import com.bratevia.game.ui.base.BaseLayer;
import com.bratevia.game.ui.store.SpriteStore;

import java.util.ArrayList;

//用户界面层
public final class GameHud extends BaseLayer{
	/**
	 * The last view rectangle passed to getSprites, stored on every call.
	 */
	private float viewLeft;
    private float viewTop;
    private float viewRight;
    private float viewBottom;
    /**
     * Output list reused by getSprites instead of allocating a new one.
     */
    private ArrayList elements=null;
    private DrawItem infoIcon=null;
    private DrawItem bloodBar=null;
    private DrawItem skillIcon=null;
    private DrawItem powerBar=null;
    private DrawItem infoText=null;
    private DrawItem distanceLabel=null;
    private DrawItem timeLabel=null;
    private DrawItem coinIcon=null;
    private DrawItem hurtBlood=null;
    /**
     * Extra sprites appended after the fixed items; reset clears it.
     */
    private SpriteStore effects=null;
    private GameSurfaceActivity activity;

    /**
     * Every item gets zero parallax factors. If a GameException is thrown partway, items not yet
     * assigned stay null.
     */
    public GameHud(GameSurfaceActivity activity){
        this.activity=activity;
        try {
			this.elements=new ArrayList();
			this.effects=new SpriteStore();
			

			// Starts with an empty image key, as do skillIcon, powerBar and coinIcon; reset
			// returns all four to empty.
			this.hurtBlood=new DrawItem();
		    this.hurtBlood.id="hurtblood";
		    this.hurtBlood.imageKey="";
		    this.hurtBlood.width=860f;
		    this.hurtBlood.height=52f;
		    this.hurtBlood.parallaxX=0f;
		    this.hurtBlood.parallaxY=0f;
		    this.hurtBlood.x=360f;
		    this.hurtBlood.y=454f;
		    
		    this.infoText=new DrawItem();
		    this.infoText.id="ui_infoDTID";
		    this.infoText.imageKey="ui_infodt";
		    this.infoText.width=242f;
		    this.infoText.height=43f;
		    // Left-side items subtract offsetX/scaleX and right-side items add it, so they spread
		    // apart as the offset grows. With offsetX 40 and scaleX 2, infoText sits at 117 and
		    // infoIcon at 600.
		    this.infoText.x=137f-DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		    this.infoText.y=440f;
		    this.infoText.parallaxX=0f;
		    this.infoText.parallaxY=0f;
		    
		    this.distanceLabel=new DrawItem();
		    this.distanceLabel.id="ui_distanceID";
		    this.distanceLabel.imageKey="ui_distance";
		    // Width starts at 0, and reset sets it back to 0, just as it returns timeLabel to 98.
		    this.distanceLabel.width=0f;
		    this.distanceLabel.height=9f;
		    this.distanceLabel.x=158.5f-DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		    this.distanceLabel.y=452f;
		    this.distanceLabel.parallaxX=0f;
		    this.distanceLabel.parallaxY=0f;
		    
		    this.timeLabel=new DrawItem();
		    this.timeLabel.id="ui_timeID";
		    this.timeLabel.imageKey="ui_time";
		    this.timeLabel.width=98f;
		    this.timeLabel.height=9f;
		    this.timeLabel.x=110f-DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		    this.timeLabel.y=431f;
		    this.timeLabel.parallaxX=0f;
		    this.timeLabel.parallaxY=0f;
		    
		    this.infoIcon=new DrawItem();
		    this.infoIcon.id="ui_infoID";
		    this.infoIcon.imageKey="ui_info0";
		    
		    // Each setting counts as on only when present and Boolean true, and an absent key
		    // counts as off. With 50 on, the combinations map as follows: 50 alone gives ui_info1,
		    // 50 and 49 give ui_info3, 50 and 48 give ui_info5, and all three give ui_info.
		    if(GameData.settings.get("50")!=null&&(Boolean)GameData.settings.get("50")==true
		    		&&(GameData.settings.get("49")==null||(Boolean)GameData.settings.get("49")==false)
		    		&&(GameData.settings.get("48")==null||(Boolean)GameData.settings.get("48")==false)){
		    	this.infoIcon.imageKey="ui_info1";
		    }else if(GameData.settings.get("50")!=null&&(Boolean)GameData.settings.get("50")==true
		    		&&GameData.settings.get("49")!=null&&(Boolean)GameData.settings.get("49")==true
		    		&&(GameData.settings.get("48")==null||(Boolean)GameData.settings.get("48")==false)){
		    	this.infoIcon.imageKey="ui_info3";
		    }else if(GameData.settings.get("50")!=null&&(Boolean)GameData.settings.get("50")==true
		    		&&(GameData.settings.get("49")==null||(Boolean)GameData.settings.get("49")==false)
		    		&&GameData.settings.get("48")!=null&&(Boolean)GameData.settings.get("48")==true){
		    	this.infoIcon.imageKey="ui_info5";
		    }else if(GameData.settings.get("50")!=null&&(Boolean)GameData.settings.get("50")==true
		    		&&GameData.settings.get("49")!=null&&(Boolean)GameData.settings.get("49")==true
		    		&&GameData.settings.get("48")!=null&&(Boolean)GameData.settings.get("48")==true){
		    	this.infoIcon.imageKey="ui_info";
		    }else if((GameData.settings.get("50")!=null&&(Boolean)GameData.settings.get("50")==true)
		    		||(GameData.settings.get("49")!=null&&(Boolean)GameData.settings.get("49")==true)
		    		||(GameData.settings.get("48")!=null&&(Boolean)GameData.settings.get("48")==true)){
		    	// Here 50 is off, since every case with 50 on matched above, and at least one of
		    	// 49 and 48 is on. 49 alone gives ui_info2, 48 alone gives ui_info6, and both give
		    	// ui_info4.
		    	if((GameData.settings.get("50")==null||(Boolean)GameData.settings.get("50")==false)
		    			&&GameData.settings.get("49")!=null&&(Boolean)GameData.settings.get("49")==true
		    			&&(GameData.settings.get("48")==null||(Boolean)GameData.settings.get("48")==false)){
		    		this.infoIcon.imageKey="ui_info2";
		    	}else if((GameData.settings.get("50")==null||(Boolean)GameData.settings.get("50")==false)
		    			&&(GameData.settings.get("49")==null||(Boolean)GameData.settings.get("49")==false)
		    			&&GameData.settings.get("48")!=null&&(Boolean)GameData.settings.get("48")==true){
		    		this.infoIcon.imageKey="ui_info6";
		    	}else if((GameData.settings.get("50")==null||(Boolean)GameData.settings.get("50")==false)
		    			&&GameData.settings.get("49")!=null&&(Boolean)GameData.settings.get("49")==true
		    			&&GameData.settings.get("48")!=null&&(Boolean)GameData.settings.get("48")==true){
		    		this.infoIcon.imageKey="ui_info4";
		    	}
		    }else{
		    	// With all three settings off, the key stays at the default ui_info0.
		    	this.infoIcon.imageKey="ui_info0";
		    }
		    
		    this.infoIcon.width=242f;
		    this.infoIcon.height=64f;
		    this.infoIcon.x=580f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		    this.infoIcon.y=430f;
		    this.infoIcon.parallaxX=0f;
		    this.infoIcon.parallaxY=0f;
		    
		    this.bloodBar=new DrawItem();
		    this.bloodBar.id="ui_blood";
		    this.bloodBar.imageKey="ui_blood";
		    // With setting 50 on, the bar is 195 wide instead of 130, and its x moves right by
		    // 32.5, half of the 65 extra width; reset repeats this choice.
		    this.bloodBar.width=130f; 
		    if(GameData.settings.get("50")!=null&&(Boolean)GameData.settings.get("50")==true)
		    	this.bloodBar.width=195f;
		    this.bloodBar.height=9f;
		    this.bloodBar.x=569f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		    if(GameData.settings.get("50")!=null&&(Boolean)GameData.settings.get("50")==true)
		    	this.bloodBar.x=601.5f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		    this.bloodBar.y=452.5f;
		    this.bloodBar.parallaxX=0f;
		    this.bloodBar.parallaxY=0f;
		    
		    this.skillIcon=new DrawItem();
		    this.skillIcon.id="ui_skill1";
		    this.skillIcon.imageKey="";
		    this.skillIcon.width=130f;
		    this.skillIcon.height=9f;
		    this.skillIcon.x=569f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		    this.skillIcon.y=431.5f;
		    this.skillIcon.parallaxX=0f;
		    this.skillIcon.parallaxY=0f;
		    
		    this.powerBar=new DrawItem();
		    this.powerBar.id="ui_power";
		    this.powerBar.imageKey="";
		    this.powerBar.width=65f;
		    this.powerBar.height=9f;
		    this.powerBar.x=536.5f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		    this.powerBar.y=410.5f;
		    this.powerBar.parallaxX=0f;
		    this.powerBar.parallaxY=0f;
		    
		    this.coinIcon=new DrawItem();
		    this.coinIcon.id="ui_coinID";
		    this.coinIcon.imageKey="";
		    this.coinIcon.width=189f;
		    this.coinIcon.height=43f;
		    this.coinIcon.x=365f;
		    this.coinIcon.y=445f;
		    this.coinIcon.parallaxX=0f;
		    this.coinIcon.parallaxY=0f;
		} catch (GameException e) {
			e.printStackTrace();
		}
		
    }
    
    /**
     * Returns the item itself, so a caller's changes appear in the next getSprites result.
     */
    public final DrawItem getHurtBlood(){
    	return this.hurtBlood;
    }
    
	/**
	 * Clears and refills the same list on every call, so a list returned earlier changes as well.
	 * The nine fixed items come first in a fixed order, followed by the effects' sprites for the
	 * same rectangle.
	 */
	@Override
	public final ArrayList getSprites(float x1, float y1, float x2, float y2) {
		this.viewLeft=x1;
		this.viewTop=y1;
		this.viewRight=x2;
		this.viewBottom=y2;
		
		this.elements.clear();
		this.elements.add(this.infoIcon);
		this.elements.add(this.bloodBar);
		this.elements.add(this.skillIcon);
        this.elements.add(this.powerBar);
        this.elements.add(this.infoText);
        this.elements.add(this.distanceLabel);
        this.elements.add(this.timeLabel);
        this.elements.add(this.coinIcon);
        this.elements.add(this.hurtBlood);
        this.elements.addAll(this.effects.getSprites(x1, y1, x2, y2));
        return this.elements;
	}
    
	public final DrawItem getBloodBar(){
		return this.bloodBar;
	}
	
	public final DrawItem getSkillIcon(){
		return this.skillIcon;
	}
	
	public final DrawItem getPowerBar(){
		return this.powerBar;
	}
	
	public final DrawItem getDistanceLabel(){
		return this.distanceLabel;
	}
	
	public final DrawItem getTimeLabel(){
		return this.timeLabel;
	}
	
	public final DrawItem getCoinIcon(){
		return this.coinIcon;
	}
	
	/**
	 * Restores the starting image keys and widths and empties the effects, but leaves infoIcon's
	 * key and the other items' x positions as they are. bloodBar's x is recomputed from the
	 * current DrawEngine offset and scale, so it can differ from the constructor's value.
	 */
	public final void reset(){
		try{
			this.elements.clear();
			this.effects.clear();
			this.hurtBlood.imageKey="";
			this.skillIcon.imageKey="";
			this.powerBar.imageKey="";
			this.coinIcon.imageKey="";
			this.timeLabel.width=98f;
			this.distanceLabel.width=0f;
			this.bloodBar.width=130f;
			if(GameData.settings.get("50")!=null&&(Boolean)GameData.settings.get("50")==true)
		    	this.bloodBar.width=195f;
			this.bloodBar.x=569f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
			if(GameData.settings.get("50")!=null&&(Boolean)GameData.settings.get("50")==true)
		    	this.bloodBar.x=601.5f+DrawEngine.getInstance().getOffsetX()/DrawEngine.getInstance().getScaleX();
		}catch(Exception ex){
			
		}
	}

	/**
	 * getSprites appends this store's sprites for the view rectangle after the fixed items, and
	 * reset clears it.
	 */
	public final SpriteStore getEffects() {
		return this.effects;
	}
}
