/*
 * A MIDlet that, on every start, shows a freshly built GameCanvas on its display. Pausing and
 * destroying do nothing, so no state is kept between starts.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

// ============================================================
// 类名: CanvasMain
// 功能: 显示测试画布 GameCanvas 的 MIDlet
// ============================================================
public final class CanvasMain extends MIDlet {
    protected final void startApp() {
        Display.getDisplay(this).setCurrent(new GameCanvas());
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
