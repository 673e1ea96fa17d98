/*
 * Scrolls a block of story text up the screen over a background and hands control on when it ends
 * or is skipped. init picks one of two setups by GameData.alternateUi. The normal setup uses the
 * story1 section on a full-screen clip. The alternate setup adds an end-word image, uses the
 * story2 section, and clips from y 150. At the end, update and handleInput switch to state 2 and
 * clear alternateUi in alternate mode, or switch to state 4 otherwise.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// 类名: StoryScreen
// 功能: 剧情展示界面，滚动显示故事文本，支持跳过
// ============================================================
public final class StoryScreen implements Scene {
    private String[] lines;
    private SoundManager engine = SoundManager.getInstance();
    /**
     * Sets the vertical pixels between lines, and also sizes the total scroll distance in update.
     */
    private int lineSpacing = 30;
    private Image background;
    private Image endWord;
    private int clipTop = 0;
    private int clipBottom = 0;
    private int scrollOffset = 0;

    // 进入剧情界面，加载背景图和文本
    public final void init() {
        String storyText = ArrayUtil.readText("/txt/story1.txt");
        boolean alt = GameData.alternateUi;
        if (!alt) {
            this.background = ArrayUtil.loadImage("/sys/menuElements/back1.png");
            this.lines = ArrayUtil.extractSection(storyText, "story1:", "story1End");
        } else {
            try {
                this.background = Image.createImage("/ui/battlebackE.png");
                this.endWord = Image.createImage("/ui/endword.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.lines = ArrayUtil.extractSection(storyText, "story2:", "story2End");
        }
        this.clipBottom = 208;
        this.scrollOffset = 0;
        if (alt) {
            // In alternate mode the text shows only in the band from y 150 to 208.
            this.clipTop = 150;
        } else {
            this.clipTop = 0;
        }
        this.engine.enabled = true;
    }

    // 退出剧情界面，释放资源
    public final void release() {
        this.lines = null;
        this.background = null;
        GameData.instance();
        if (GameData.alternateUi) {
            this.endWord = null;
        }
    }

    // 处理剧情界面的按键事件
    public final void handleInput() {
        if (this.engine.isKeyHeld(262144)) {
            if (GameData.alternateUi) {
                ScriptExecutor.getInstance().active = false;
                // A skip in alternate mode releases resources here, while the normal path only
                // changes state.
                release();
                GameData.instance().setState((byte) 2);
                GameData.alternateUi = false;
                return;
            }
            GameData.instance().setState((byte) 4);
        }
    }

    // 更新剧情滚动
    public final void update() {
        this.scrollOffset -= 2;
        // Ends once the text has moved its own height plus one screen height. With 10 lines,
        // |offset| must exceed 300+208 = 508, which happens at -510 after 255 calls.
        if (Math.abs(this.scrollOffset) > (this.lines.length * this.lineSpacing) + 208) {
            GameData.instance();
            if (GameData.alternateUi) {
                ScriptExecutor.getInstance().active = false;
                GameData.instance().update();
                GameData.instance().setState((byte) 2);
                GameData.alternateUi = false;
                return;
            }
            GameData.instance().setState((byte) 4);
        }
    }

    // 绘制剧情滚动画面
    public final void paint(Graphics g) {
        if (GameData.alternateUi) {
            if (this.background != null) {
                g.setClip(0, 0, 176, 208);
                // The background is drawn twice, anchored to the bottom edge and to the top, so
                // both ends of the screen are covered.
                ArrayUtil.drawImage(g, this.background, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                ArrayUtil.drawImage(g, this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            ArrayUtil.drawImage(g, this.endWord, 88, 15, Graphics.TOP | Graphics.HCENTER);
        } else if (this.background != null) {
            g.setClip(0, 0, 176, 208);
            ArrayUtil.drawImage(g, this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (this.lines != null) {
            g.setClip(0, this.clipTop, 176, Math.abs(this.clipTop - this.clipBottom));
            for (int i = 0; i < this.lines.length; i++) {
                g.setColor(16777215);
                // Line i starts at the screen bottom (208) plus the negative offset, so text
                // enters from below and rises 2 px per update.
                g.drawString(this.lines[i], 88, this.clipBottom + this.scrollOffset + (i * this.lineSpacing), Graphics.TOP | Graphics.HCENTER);
                g.setColor(12303291);
                // A second copy in gray, one pixel to the right, is drawn over the white one.
                g.drawString(this.lines[i], 89, this.clipBottom + this.scrollOffset + (i * this.lineSpacing), Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(65535);
        g.drawString("跳过", 171, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
