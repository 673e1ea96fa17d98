/*
 * Test canvas that draws one image through SpriteDrawer on a white screen and lets keys cycle the
 * transform and anchor passed to it. A small red square marks the reference point (100, 100), so
 * each anchor's placement can be checked against it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// 类名: GameCanvas
// 功能: 游戏测试画布，用于开发和测试渲染效果
// 操作: * 键切换图片旋转角度，# 键切换帧动画
// ============================================================
public final class GameCanvas extends Canvas {
    private Image heroImage;
    private int anchor = 0;
    private int rotationIndex = 0;
    private int anchorIndex = 0;
    private int rotation = 0;
    private SpriteDrawer drawer = new SpriteDrawer();
    /**
     * The '*' key cycles through these values in order, and the index wraps to 0 past the end.
     */
    private int[] rotations = {270, 90, 180, 0, 8282, 8462, 16384, 8192};
    /**
     * Standard Graphics anchor combinations, for example 20 = TOP|LEFT, 3 = HCENTER|VCENTER and 40
     * = BOTTOM|RIGHT. The '#' key cycles through them.
     */
    private int[] anchors = {20, 6, 32, 17, 3, 33, 24, 10, 40};

    public GameCanvas() {
        try {
            this.heroImage = Image.createImage("/hero.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
        SpriteDrawer.draw(g, this.heroImage, 20, 20, 80, 80, this.rotation, 100, 100, this.anchor);
        g.setColor(16711680);
        g.fillRect(100, 100, 3, 3);
    }

    // 处理按键事件，切换旋转角度和帧索引
    public final void keyPressed(int keyCode) {
        if (keyCode == '*') {
            this.rotationIndex++;
            if (this.rotationIndex >= this.rotations.length) {
                this.rotationIndex = 0;
            }
            this.rotation = this.rotations[this.rotationIndex];
        }
        if (keyCode == '#') {
            this.anchorIndex++;
            if (this.anchorIndex >= this.anchors.length) {
                this.anchorIndex = 0;
            }
            this.anchor = this.anchors[this.anchorIndex];
        }
        // serviceRepaints blocks until the queued paint has run, so the new setting shows before
        // the next key is handled.
        repaint();
        serviceRepaints();
    }
}
