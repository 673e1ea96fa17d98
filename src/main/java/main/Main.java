/*
 * The game's MIDlet keeps itself in a static field for other code. On every start it puts the
 * SoundManager singleton on screen. Only on the first start does it hand that engine a new
 * SceneManager, so a resume after a pause does not restart the game. Destroying the MIDlet stops
 * the music.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SceneManager;
import unnamed.SoundManager;

// ============================================================
// 类名: Main
// 功能: 游戏的 MIDlet：全屏显示引擎画布并从场景 1 开始
// ============================================================
public final class Main extends MIDlet {
    private static Main instance;
    private boolean started;

    public static Main getInstance() {
        return instance;
    }

    public Main() {
        instance = this;
    }

    protected final void startApp() {
        SoundManager engine = SoundManager.getInstance();
        Display.getDisplay(this).setCurrent(engine);
        if (!this.started) {
            this.started = true;
            engine.start(new SceneManager());
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        SoundManager.getInstance().stopMusic();
    }
}
