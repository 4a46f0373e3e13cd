/*
 * Receives AnimationPlayer events: a new frame's image name, and each completion of a clip's last
 * frame.
 */
package com.bratevia.game.anim;

/**
 * 类描述:动画监听接口类 包名: com.bratevia.game.anim.AnimationListener
 */
public abstract interface AnimationListener {
	public abstract void onFrameChanged(String frameName);

	public abstract void onClipFinished(String trackName, String clipName);
}
