/*
 * Animates and draws a logo from three animated images and two still images; update advances only
 * the three animated ones, and paint draws them first so the two still ones lie on top.
 */
package main;

import javax.microedition.lcdui.Graphics;

// 开场 LOGO：三个转动的轮子和两行文字
final class LogoLayer extends Widget implements Updatable {
    AnimatedImage wheelSmall;
    AnimatedImage wheelMiddle;
    AnimatedImage wheelBig;
    ImageWidget logoText;
    ImageWidget logoText1;

    public LogoLayer(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void update(int delta) {
        wheelSmall.update(delta);
        wheelMiddle.update(delta);
        wheelBig.update(delta);
    }

    public void paint(Graphics g) {
        wheelSmall.paint(g);
        wheelMiddle.paint(g);
        wheelBig.paint(g);
        logoText.paint(g);
        logoText1.paint(g);
    }

    /**
     * Frees every image and nulls all five fields, so update and paint fail afterwards; all five
     * must be set before any of these methods runs.
     */
    public void clearImage() {
        super.clearImage();
        wheelSmall.clearImage();
        wheelMiddle.clearImage();
        wheelBig.clearImage();
        logoText.clearImage();
        logoText1.clearImage();
        wheelSmall = null;
        wheelMiddle = null;
        wheelBig = null;
        logoText = null;
        logoText1 = null;
    }
}
