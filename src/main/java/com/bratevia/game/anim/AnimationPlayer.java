/*
 * Plays named animation clips on tracks keyed by sprite id and pushes the current frame into draw
 * items. play looks a clip up in ResourceIndex and starts a track at frame 0. update advances
 * every track by elapsed time and fires the listener callbacks. updateSprites copies the current
 * frame's image, size and transform onto each sprite whose id has a track. init sets a single
 * listener, optionally limited to one track id, and clear drops it.
 */
package com.bratevia.game.anim;

import com.bratevia.game.ui.callback.SpriteListener;
import com.bratevia.game.engine.system.resource.ResourceIndex;
import com.bratevia.game.engine.core.resource.animation.AnimationClip;
import com.bratevia.game.engine.core.resource.animation.frame.AnimationFrame;
import com.bratevia.game.engine.sprite.DrawItem;
import com.bratevia.game.error.GameException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 类描述:动画播放器 包名: com.bratevia.game.anim.AnimationPlayer
 */

public final class AnimationPlayer implements SpriteListener {

	/**
	 * Maps track id to AnimationTrack; playing on an id that already has a track replaces it.
	 */
	private HashMap tracks = null;
	private boolean paused = false;

	private AnimationListener listener = null;

	private String filterId = null;

	public AnimationPlayer() {
		this.tracks = new HashMap();
		this.paused = false;
	}

	/**
	 * Notifies the listener of the current frame's image only when a listener is set and either no
	 * filter id is set or the filter equals this track's id.
	 */
	private void updateFrame(AnimationTrack track) {
		if (this.listener != null)
			if (this.filterId != null) {
				if (this.filterId.equals(track.id)) {
					AnimationFrame frame = (AnimationFrame) track.clip.frames
							.get(track.frameIndex);
					this.listener.onFrameChanged(frame.imageName);
				}
			} else {
				AnimationFrame frame = (AnimationFrame) track.clip.frames
						.get(track.frameIndex);
				this.listener.onFrameChanged(frame.imageName);
			}
	}

	public final void clear() {
		this.tracks.clear();
		this.listener = null;
		this.filterId = null;
	}

	public final void update(float delta) {
		if ((!this.paused) && (delta > 0.0F)) {
			Iterator it = this.tracks.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				AnimationTrack track = (AnimationTrack) pairs.getValue();
				track.elapsed += delta;
				// Elapsed is multiplied by 1000 and compared with the frame duration times speed,
				// so a larger speed lengthens each frame; with duration 100 and speed 1, two
				// updates of 0.05 reach 100 and advance the frame.
				if ((track.clip != null)
						&& (1000.0F * track.elapsed >= ((AnimationFrame) track.clip.frames
								.get(track.frameIndex)).duration * track.speed)) {
					if (track.frameIndex < track.clip.frames.size() - 1) {
						track.frameIndex += 1;
						updateFrame(track);
					} else {
						if (this.listener != null)
							this.listener.onClipFinished(track.id,
									track.clipName);
						// a repeat count of 0 loops forever
						if (track.clip.repeatCount == 0) {
							track.frameIndex = 0;
							updateFrame(track);
						} else {
							track.loopCount += 1;
							if ((track.loopCount >= track.clip.repeatCount)
									&& (track.clip.repeatCount != 0)) {
								// Removal goes through the iterator because the map is being
								// iterated; removing from the map directly here would break the
								// iteration.
								it.remove();
							}
						}
					}
					// Any time beyond the frame's duration is dropped rather than carried into the
					// next frame.
					track.elapsed = 0.0F;
				}
			}
		}
	}

	public final void init(AnimationListener l, String id) {
		this.listener = l;
		this.filterId = id;
	}

	public final void setSpeed(String trackID, String clip, float speed) {
		AnimationTrack track = (AnimationTrack) this.tracks.get(trackID);
		// The speed changes only if the track is still playing the named clip.
		if (track.clipName.equals(clip))
			track.speed = speed;
	}

	@Override
	public final void updateSprites(ArrayList spriteList) {
		Iterator it = spriteList.iterator();
		while (it.hasNext()) {
			DrawItem sprite = (DrawItem) it.next();
			if (this.tracks.get(sprite.id) != null) {
				AnimationTrack track = (AnimationTrack) this.tracks
						.get(sprite.id);
				sprite.imageKey = ((AnimationFrame) track.clip.frames.get(track.frameIndex)).imageName;
				sprite.width = ((AnimationFrame) track.clip.frames.get(track.frameIndex)).width;
				sprite.height = ((AnimationFrame) track.clip.frames.get(track.frameIndex)).height;
				sprite.transform = ((AnimationFrame) track.clip.frames
						.get(track.frameIndex)).transform;
			}
		}
	}

	public final boolean stop(String trackID) {
		return this.tracks.remove(trackID) != null;
	}

	public final boolean play(String trackID, String clip)
			throws GameException {
		boolean result = false;
		// An unknown clip name leaves any existing track untouched and returns false.
		if (ResourceIndex.getInstance().getAnimations().get(clip) != null) {
			AnimationTrack track = new AnimationTrack();
			track.clipName = clip;
			track.id = trackID;
			track.frameIndex = 0;
			track.elapsed = 0.0F;
			track.loopCount = 0;
			track.clip = ((AnimationClip) ResourceIndex.getInstance().getAnimations().get(clip));
			this.tracks.put(trackID, track);
			// Fires the callback for frame 0 at once, before any update.
			updateFrame(track);
			result = true;
		}
		return result;
	}

	public final AnimationTrack current(String id) {
		AnimationTrack res = null;
		if (this.tracks.get(id) != null)
			res = (AnimationTrack) this.tracks.get(id);
		return res;
	}

	public final AnimationTrack find(String id, String clipName) {
		AnimationTrack res = null;
		if ((this.tracks.get(id) != null)
				&& (((AnimationTrack) this.tracks.get(id)).clipName
						.equals(clipName)))
			res = (AnimationTrack) this.tracks.get(id);
		return res;
	}

}
