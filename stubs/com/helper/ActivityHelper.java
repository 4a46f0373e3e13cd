package com.helper;

import android.app.Activity;

/**
 * Stand-in for the ads helper library: it shows no ads and only keeps whether the banner would be
 * shown.
 */
public class ActivityHelper {
	private boolean showing = false;

	public ActivityHelper(Activity activity) {
	}

	public void init() {
	}

	public void show() {
		this.showing = true;
	}

	public void hide() {
		this.showing = false;
	}

	public boolean isShowing() {
		return this.showing;
	}

	public void destroy() {
		this.showing = false;
	}
}
