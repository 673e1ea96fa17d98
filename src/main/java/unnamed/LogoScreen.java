/*
 * Shows a logo centred on a white screen, counting updates and asking the engine for scene 2 on
 * the 120th. Loading and dropping the image follow the init and release calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// 类名: LogoScreen
// 功能: 启动标志界面，显示一段时间后进入主菜单
// ============================================================
public final class LogoScreen implements Scene {
    private Image logo;
    private int frames;

    public final void init() {
        // The image is loaded again, and the counter reset, on every init, so re-entering the
        // scene restarts the count.
        this.logo = ArrayUtil.loadImage("/ui/logo.png");
        this.frames = 0;
    }

    public final void release() {
        this.logo = null;
    }

    public final void handleInput() {
    }

    // 约两秒后请求主菜单
    public final void update() {
        // Equality fires the request once. Later frames pass 120 and do not ask again.
        if (++this.frames == 120) {
            SoundManager.getInstance().requestScene(2);
        }
    }

    public final void paint(Graphics g) {
        SoundManager.fillScreen(g, 0xffffff);
        if (this.logo != null) {
            // (88, 104) is the centre of the 176x208 area that fillScreen covers.
            g.drawImage(this.logo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
