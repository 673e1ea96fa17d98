/*
 * Contract for each screen. Each frame the engine calls handleInput then update, and paint runs
 * during the repaint that follows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ============================================================
// 接口名: Scene
// 功能: 场景接口，SceneManager 切换的每个界面都实现它
// ============================================================
public interface Scene {
    void init();

    void release();

    void handleInput();

    void update();

    void paint(Graphics g);
}
