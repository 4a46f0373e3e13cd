/*
 * Builds clips of 250 ms frames in the shared ResourceIndex, drives AnimationPlayer with update
 * deltas in seconds, and checks the frame indices and the events its listener records. Clip names
 * start with t5_ so that the @After step removes exactly these clips from the singleton and no
 * test sees another test's clips.
 */
package com.bratevia.game.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bratevia.game.engine.core.resource.animation.AnimationClip;
import com.bratevia.game.engine.core.resource.animation.frame.AnimationFrame;
import com.bratevia.game.engine.system.resource.ResourceIndex;
import com.bratevia.game.error.GameException;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Frame timing, speed, repeat counts and the listener filter of AnimationPlayer, on clips put
 * into the resource index. Frames last 250 ms so the deltas add up exactly.
 */
public class AnimationPlayerTest {
	private final List<String> events = new ArrayList<>();
	private final AnimationListener recorder = new AnimationListener() {
		@Override
		public void onFrameChanged(String frameName) {
			events.add("frame " + frameName);
		}

		@Override
		public void onClipFinished(String trackName, String clipName) {
			events.add("end " + trackName + " " + clipName);
		}
	};

	/**
	 * Each frame lasts 250 ms, so a delta of 0.25 s at speed 1 is exactly one frame.
	 */
	private static void clip(String name, int repeat, String... images) throws GameException {
		AnimationClip clip = new AnimationClip();
		clip.repeatCount = repeat;
		for (String image : images) {
			AnimationFrame frame = new AnimationFrame();
			frame.imageName = image;
			frame.duration = 250;
			clip.frames.add(frame);
		}
		ResourceIndex.getInstance().getAnimations().put(name, clip);
	}

	@After
	public void dropClips() throws GameException {
		ResourceIndex.getInstance().getAnimations().keySet().removeIf(name -> ((String) name).startsWith("t5_"));
	}

	@Test
	public void advancesOneFrameWhenItsDurationTimesSpeedHasPassed() throws GameException {
		clip("t5_walk", 0, "a", "b", "c");
		AnimationPlayer player = new AnimationPlayer();
		player.init(this.recorder, null);
		player.play("hero", "t5_walk");
		player.update(0.125F);
		assertEquals(0, player.current("hero").frameIndex);
		player.update(0.125F);
		assertEquals(1, player.current("hero").frameIndex);
		// A 1.0 s step still moves only one frame, from index 1 to 2, not four.
		player.update(1.0F);
		assertEquals(2, player.current("hero").frameIndex);
		// Repeat 0 loops back to the first frame.
		player.update(0.25F);
		assertEquals(0, player.current("hero").frameIndex);
		// A speed for another clip is ignored; speed 2 doubles the duration.
		player.setSpeed("hero", "t5_other", 2.0F);
		player.update(0.25F);
		assertEquals(1, player.current("hero").frameIndex);
		player.setSpeed("hero", "t5_walk", 2.0F);
		player.update(0.25F);
		// At speed 2 a frame needs 500 ms, so the first 0.25 s leaves index 1 and the second
		// reaches 2.
		assertEquals(1, player.current("hero").frameIndex);
		player.update(0.25F);
		assertEquals(2, player.current("hero").frameIndex);
		// The first "frame a" is recorded before any advance, and the loop end is recorded before
		// the frame event that restarts the clip.
		assertEquals(Arrays.asList("frame a", "frame b", "frame c", "end hero t5_walk", "frame a",
				"frame b", "frame c"), this.events);
	}

	@Test
	public void finiteRepeatRemovesTheTrackAndTheFilterLimitsFrameEvents() throws GameException {
		clip("t5_hit", 2, "x", "y");
		clip("t5_idle", 0, "z");
		AnimationPlayer player = new AnimationPlayer();
		player.init(this.recorder, "hero");
		player.play("hero", "t5_hit");
		player.play("foe", "t5_idle");
		player.update(0.25F);
		player.update(0.25F);
		// First loop end: the last frame is held.
		assertEquals(1, player.current("hero").frameIndex);
		// The second pass ends the hit clip, so its track is removed and current gives null. The
		// one-frame idle clip of foe ends a loop on each of the three updates.
		player.update(0.25F);
		assertNull(player.current("hero"));
		assertNotNull(player.current("foe"));
		// Frame events only for the filtered track; loop ends for every track.
		List<String> expected = new ArrayList<>(Arrays.asList("frame x", "frame y", "end hero t5_hit",
				"end hero t5_hit", "end foe t5_idle", "end foe t5_idle", "end foe t5_idle"));
		// Both lists are sorted because the updates may report the hero and foe tracks in either
		// order.
		Collections.sort(expected);
		Collections.sort(this.events);
		assertEquals(expected, this.events);
	}
}
