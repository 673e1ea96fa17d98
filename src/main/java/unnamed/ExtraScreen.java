/*
 * A scene that fills the screen with colour 0 and requests scene 2 once isKeyPressed(-1) reports
 * true; it loads and frees nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ============================================================
// 类名: ExtraScreen
// 功能: 场景 7，按任意键回到主菜单
// ============================================================
public final class ExtraScreen implements Scene {
    public final void init() {
    }

    public final void release() {
    }

    public final void handleInput() {
        if (SoundManager.getInstance().isKeyPressed(-1)) {
            SoundManager.getInstance().requestScene(2);
        }
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        SoundManager.fillScreen(g, 0);
    }
}
