/*
 * Creates the game in the constructor and passes the device lifecycle to it: start on startApp,
 * pause on pauseApp, and on destroyApp destroy, then destruction notice and platform shutdown.
 */
package main;

import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
    static MainMidlet instance;
    private static Game game;

    public MainMidlet() {
        instance = this;
        game = new Game();
    }

    public void startApp() {
        game.start();
    }

    public void pauseApp() {
        Game.pause();
    }

    public void destroyApp(boolean force) {
        Game.destroy();
        notifyDestroyed();
        platform.Shutdown.release();
    }
}
