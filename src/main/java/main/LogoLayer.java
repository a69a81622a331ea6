package main;

import javax.microedition.lcdui.Graphics;

// 开场 LOGO：三个转动的轮子和两行文字
final class LogoLayer extends Widget implements Updatable {
    AnimatedImage wheelBig;
    AnimatedImage wheelMiddle;
    AnimatedImage wheelSmall;
    ImageWidget logoText;
    ImageWidget logoText1;

    public LogoLayer(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void update(int delta) {
        wheelBig.update(delta);
        wheelMiddle.update(delta);
        wheelSmall.update(delta);
    }

    public void paint(Graphics g) {
        wheelBig.paint(g);
        wheelMiddle.paint(g);
        wheelSmall.paint(g);
        logoText.paint(g);
        logoText1.paint(g);
    }

    public void clearImage() {
        super.clearImage();
        wheelBig.clearImage();
        wheelMiddle.clearImage();
        wheelSmall.clearImage();
        logoText.clearImage();
        logoText1.clearImage();
        wheelBig = null;
        wheelMiddle = null;
        wheelSmall = null;
        logoText = null;
        logoText1 = null;
    }
}
