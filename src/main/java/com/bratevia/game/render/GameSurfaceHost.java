/*
 * Wraps a GameSurface view that fills a GameSurfaceActivity, passing the renderer, refresh-rate
 * and start calls straight to it. It also keeps a Canvas reference that callers set and read;
 * nothing in this class draws to it.
 */
package com.bratevia.game.render;

import android.graphics.Canvas;
import android.view.ViewGroup;

import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.surface.GameSurface;
import com.bratevia.game.surface.Renderer;

public final class GameSurfaceHost {
    private GameSurface surface = null;
    /**
     * Held only for callers; stays null until setCanvas is called.
     */
    private Canvas canvas = null;

    public final Canvas getCanvas() {
        return this.canvas;
    }

    public final void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Creates the surface and makes it the activity's whole content.
     */
    public GameSurfaceHost(GameSurfaceActivity gameSurfaceActivity) {
        this.surface = new GameSurface(gameSurfaceActivity, null);
        gameSurfaceActivity.setContentView(this.surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void setRenderer(Renderer renderer) {
        this.surface.setRenderer(renderer);
    }

    public final float getRefreshRate() {
        return this.surface.getRefreshRate();
    }

    public final void start() {
        this.surface.start();
    }
}
