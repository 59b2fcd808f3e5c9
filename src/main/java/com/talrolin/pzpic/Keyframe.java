/*
 * Integer rectangle for one camera frame: a top-left corner plus width and height, with an aspect
 * ratio taken as height over width and defaulting to 3/4. The width and height setters and
 * setCenterAndHeight derive the other side from that ratio. setBounds and the four-argument
 * constructor store sizes as given.
 */
package com.talrolin.pzpic;

class Keyframe {
    private int x;
    private int y;
    private int width;
    private int height;
    private float aspectRatio;
    
    Keyframe() {
        aspectRatio = 3.0f / 4;
    }

    Keyframe(int x0, int y0, int width0, int height0) {
        aspectRatio = 3.0f / 4;
        setBounds(x0, y0, width0, height0);
    }

    private int getCenterX() {
        return x + width / 2;
    }

    private int getCenterY() {
        return y + height / 2;
    }

    int getRight() {
        return x + width;
    }

    int getBottom() {
        return y + height;
    }

    float getAspectRatio() {
        return aspectRatio;
    }

    int getHeight() {
        return height;
    }

    int getWidth() {
        return width;
    }

    int getLeft() {
        return x;
    }

    int getTop() {
        return y;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    void setAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    void setPosition(int x0, int y0) {
        x = x0;
        y = y0;
    }

    /**
     * Example: ratio 0.75, center (500,400) and height 300 give width 400 and top-left (300,250).
     */
    void setCenterAndHeight(int cx, int cy, int h) {
        height = h;
        width = Math.round(height / aspectRatio);
        x = cx - width / 2;
        y = cy - height / 2;
    }

    void setBounds(int x0, int y0, int w, int h) {
        setPosition(x0, y0);
        width = w;
        height = h;
    }

    void setWidth(int w) {
        width = w;
        height = Math.round(w * aspectRatio);
    }

    void setHeight(int h) {
        height = h;
        width = Math.round(h / aspectRatio);
    }

    /**
     * Keeps the left edge fixed and rescales the height to match the new width.
     */
    void setRight(int r) {
        setWidth(r - x);
    }

    void setBottom(int b) {
        setHeight(b - y);
    }

    void setX(int _x) {
        x = _x;
    }

    void setY(int _y) {
        y = _y;
    }

    /**
     * Recomputes width from height at the current ratio around the same center, for example after
     * setAspectRatio.
     */
    void refitCentered() {
        setCenterAndHeight(getCenterX(), getCenterY(), height);
    }

    /**
     * Edges count as inside, and both coordinates are truncated toward zero first, so a px of -0.5
     * is treated as 0.
     */
    boolean containsPoint(float px, float py) {
        if ((int) px >= getX() && (int) px <= getRight()) {
            if ((int) py >= getY() && (int) py <= getBottom()) {
                return true;
            }
        }
        return false;
    }
}
