/*
 * Tracks a camera offset in game units made of two parts: a scroll offset that clampMove advances
 * only once a tracked point crosses a threshold line, and a shake shift kept in totalX and totalY.
 * shake arms a vertical bounce that the caller advances one frame at a time with step while
 * isActive is true. getOffsetX and getOffsetY return the sum of both parts.
 */
package com.bratevia.game.render;

import android.graphics.PointF;

public final class ViewScroller {
    private String label = null;
    /**
     * Last tracked position, set by DrawEngine.trackItem in the same package; -1,-1 means nothing
     * has been tracked yet.
     */
    protected PointF anchor = null;
    private float bounceSpeed = 0.0f;
    private float bounceOffset = 0.0f;
    private boolean bounceReturning = false;
    private boolean active = false;
    private float bounceLimit = 1.5f;
    private float offsetX;
    private float offsetY;
    private float totalX;
    private float totalY;
    private float moveX;
    private float moveY;
    private float stepX;
    private float stepY;
    private float limitX;
    private float limitY;

    public final String getLabel() {
        return this.label;
    }

    public final void lookAt(String label) {
        this.label = label;
    }

    public ViewScroller(int gameWidth, int gameHeight) {
        // Integer division: a game 800 wide gives limitX 320, and a height of 480 gives limitY
        // 240.
        this.limitX = (gameWidth * 2) / 5;
        this.limitY = gameHeight / 2;
        this.anchor = new PointF(-1.0f, -1.0f);
    }

    public final void setX(float limitX) {
        this.limitX = limitX;
    }

    private void applyShift(float shift) {
        this.stepX = 0.0f;
        this.stepY = shift;
        this.totalX += this.stepX;
        this.totalY += this.stepY;
    }

    public final void shake(float limit) {
        // A shake started mid-bounce first undoes the current displacement, so the view does not
        // drift.
        if (this.bounceOffset != 0.0f) {
            applyShift(-this.bounceOffset);
            this.bounceSpeed = 0.0f;
            this.bounceOffset = 0.0f;
            this.bounceReturning = false;
        }
        this.active = true;
        this.bounceLimit = limit;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void step() {
        // Speed grows 0.5 per call. With limit 1.5 the shift moves out by 0.5, 1.0 and 1.5 to 3.0,
        // reverses, then moves back by 0.5, 1.0 and 1.5 to 0, and the shake ends after six calls.
        // step does not check active, so callers gate it with isActive.
        this.bounceSpeed += 0.5F;
        if (this.bounceReturning) {
            applyShift(-this.bounceSpeed);
            this.bounceOffset -= this.bounceSpeed;
        } else {
            applyShift(this.bounceSpeed);
            this.bounceOffset += this.bounceSpeed;
        }
        if (this.bounceSpeed >= this.bounceLimit) {
            this.bounceSpeed = 0.0f;
            if (!this.bounceReturning) {
                this.bounceReturning = true;
                return;
            }
            this.bounceReturning = false;
            this.active = false;
            this.bounceOffset = 0.0f;
        }
    }

    public final float getOffsetX() {
        return this.offsetX + this.totalX;
    }

    public final float getOffsetY() {
        return this.offsetY + this.totalY;
    }

    // Moves the view only once the tracked point passes the limit line; never scrolls below zero.
    protected final void clampMove(float dx, float dy, float x, float y) {
        this.moveX = dx;
        this.moveY = dy;
        if (dx >= 0.0f && x <= this.limitX) {
            this.moveX = 0.0f;
        }
        if (dy >= 0.0f && y <= this.limitY) {
            this.moveY = 0.0f;
        }
        // Example with limitX 320: moving from 300 to 330 (dx 30) scrolls only the 10 units past
        // the line; moving from 330 to 350 scrolls the full 20.
        if (dx > 0.0f && x - this.limitX > 0.0f && x - this.limitX < dx) {
            this.moveX = x - this.limitX;
        }
        if (dy > 0.0f && y - this.limitY > 0.0f && y - this.limitY < dy) {
            this.moveY = y - this.limitY;
        }
        // Example: moving from 330 to 300 (dx -30) crosses below the line and scrolls only -10,
        // the part of the move above it.
        if (dx < 0.0f && x - this.limitX < 0.0f && x - this.limitX > dx) {
            this.moveX = dx - (x - this.limitX);
        }
        if (dy < 0.0f && y - this.limitY < 0.0f && y - this.limitY > dy) {
            this.moveY = dy - (y - this.limitY);
        }
        this.offsetX += this.moveX;
        this.offsetY += this.moveY;
        // Clamping at zero also corrects moveX and moveY so they hold the move actually applied.
        if (this.offsetX < 0.0f) {
            this.moveX -= this.offsetX;
            this.offsetX = 0.0f;
        }
        if (this.offsetY < 0.0f) {
            this.moveY -= this.offsetY;
            this.offsetY = 0.0f;
        }
    }

    /**
     * Restores the constructed state, but limitX keeps any value set through setX.
     */
    public final void reset() {
        this.bounceSpeed = 0.0f;
        this.bounceOffset = 0.0f;
        this.bounceReturning = false;
        this.active = false;
        this.bounceLimit = 1.5f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.totalX = 0.0f;
        this.totalY = 0.0f;
        this.moveX = 0.0f;
        this.moveY = 0.0f;
        this.stepX = 0.0f;
        this.stepY = 0.0f;
        this.label = null;
        this.anchor.x = -1.0f;
        this.anchor.y = -1.0f;
    }
}
