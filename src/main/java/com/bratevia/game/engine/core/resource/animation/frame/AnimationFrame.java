package com.bratevia.game.engine.core.resource.animation.frame;

/**
 * One frame of a clip: the image shown, for how many milliseconds, at what size.
 */
public final class AnimationFrame {
	public String imageName;
	public float duration;
	public float width;
	public float height;
	public int transform;
}
