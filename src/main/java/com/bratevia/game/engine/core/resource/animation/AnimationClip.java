package com.bratevia.game.engine.core.resource.animation;

import java.util.ArrayList;

/**
 * Frames played in order; repeatCount 0 loops forever.
 */
public final class AnimationClip {
	public ArrayList frames = new ArrayList();
	public int repeatCount;
}
