/*
 * Shows a frame sprite at the widget's position and advances its animation each update unless
 * state is 3.
 */
package main;

import javax.microedition.lcdui.Graphics;

import app.sprite.FrameSprite;

// 播放精灵动画的图标，state 为 3 时停止播放
final class AnimatedIcon extends Widget implements Updatable {
    /**
     * Must be assigned before playAnimation, update or paint are called; clearImage sets it back
     * to null.
     */
    FrameSprite sprite;
    int state;

    public AnimatedIcon(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void playAnimation(int index, boolean loop) {
        sprite.setSequenceIndex(index, loop);
    }

    public void update(int delta) {
        if (state != 3) {
            sprite.advance(delta);
        }
    }

    public void paint(Graphics g) {
        // The clip covers the whole screen instead of the widget's box, so sprite frames larger
        // than the widget are not cut off.
        g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
        sprite.paint(g, x, y);
    }

    // 精灵可能与别的图标共用，只断开引用
    public void clearImage() {
        super.clearImage();
        sprite = null;
    }
}
