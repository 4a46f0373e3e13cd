/*
 * Mutable playback state for one track, read and advanced by AnimationPlayer; the package-private
 * constructor limits creation to this package.
 */
package com.bratevia.game.anim;

import com.bratevia.game.engine.core.resource.animation.AnimationClip;

/**
 * 类描述:动画播放轨道 包名: com.bratevia.game.anim.AnimationTrack
 */
public final class AnimationTrack {

	public String id = null;
	public String clipName = null;
	public int loopCount = 0;
	public int frameIndex = 0;
	public float elapsed = 0.0F;
	public float speed = 1.0F;
	public AnimationClip clip = null;

	AnimationTrack() {
	}
}
