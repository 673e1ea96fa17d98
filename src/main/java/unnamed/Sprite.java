/*
 * Loads a frame animation from a resource into a FrameData and draws it, keeping one current-frame
 * cursor per action. The constructor reads the header, the images, a table of frame rows and each
 * action's list of frame numbers, joining all actions' lists into one byte array with starts
 * marking where each action begins. draw finds a frame row through starts plus the action's cursor
 * and passes each five-value piece of that row to SpriteDrawer. nextFrame and setFrame move the
 * cursors, and the many other public methods are aliases of these few. An IOException is printed,
 * and the fields read up to that point are kept.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// 类名: Sprite
// 功能: 从 .ani 文件读出的帧动画：若干动作，每个动作是一串帧，各动作记着自己的当前帧
// ============================================================
// .ani 格式（DataOutputStream，高字节在前），读入 FrameData：
//   short 帧格宽, short 帧格高; byte 列数, byte 行数（图片里帧格的排法，第 n 格在第 n % 列数 列、第 n / 列数 行）
//   byte 图片数；每张：byte 图片索引, UTF 文件名（在 imageDir 下）
//   short 帧数；每帧一行：byte 项数，再逐项 short：帧索引，然后每块 5 项
//     [图片索引, 帧格号, 左上角相对参考点的 x, y, 变换（SpriteDrawer 的值：8192 水平翻转，16384 垂直翻转，其余为逆时针角度）]
//   byte 动作数；每个动作：short 帧数，再逐帧 byte 帧索引
public final class Sprite {
    private FrameData data;
    private int[] starts;   // 每个动作在 frameIndexes 里的起点
    private int[] frames;   // 每个动作的当前帧

    public Sprite(String aniPath, String imageDir) {
        FrameData d = new FrameData();
        try {
            // The whole file is read into memory and then parsed in order, so these reads must
            // follow the field order of the format exactly.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(ArrayUtil.readBytes(aniPath)));
            d.frameWidth = in.readShort();
            d.frameHeight = in.readShort();
            d.columns = in.readByte();
            d.rows = in.readByte();
            // Counts are read as signed bytes, so a format count of up to 127 reads back
            // unchanged.
            int imageCount = in.readByte();
            d.imageIndexes = new byte[imageCount];
            d.imageNames = new String[imageCount];
            d.images = new Image[imageCount];
            for (int i = 0; i < imageCount; i++) {
                d.imageIndexes[i] = in.readByte();
                d.imageNames[i] = in.readUTF();
                d.images[i] = ArrayUtil.loadImage(imageDir + d.imageNames[i]);
            }
            // Each row keeps its leading frame index, so draw starts reading pieces at position 1.
            d.frameTable = new short[in.readShort()][];
            for (int i = 0; i < d.frameTable.length; i++) {
                short[] row = new short[in.readByte()];
                for (int j = 0; j < row.length; j++) {
                    row[j] = in.readShort();
                }
                d.frameTable[i] = row;
            }
            int actionCount = in.readByte();
            d.frameCounts = new short[actionCount];
            this.starts = new int[actionCount];
            this.frames = new int[actionCount];
            // Actions with 4 and 2 frames give starts {0, 4} and a 6-byte array; each pass copies
            // the old bytes and reads the new action's bytes onto the end.
            byte[] indexes = new byte[0];
            for (int i = 0; i < actionCount; i++) {
                d.frameCounts[i] = in.readShort();
                this.starts[i] = indexes.length;
                byte[] more = new byte[indexes.length + d.frameCounts[i]];
                System.arraycopy(indexes, 0, more, 0, indexes.length);
                in.readFully(more, indexes.length, d.frameCounts[i]);
                indexes = more;
            }
            d.frameIndexes = indexes;
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.data = d;
    }

    // 画动作 action 的当前帧，参考点在 (x, y)；mirror 为真时左右翻过来画
    public final void draw(Graphics g, int action, int x, int y, boolean mirror) {
        // With starts {0, 4}, action 1 at frame 1 reads frameIndexes[5], and that byte picks the
        // row in the frame table.
        short[] row = this.data.getFrameRow(this.data.frameIndexes[this.starts[action] + this.frames[action]]);
        int w = this.data.frameWidth;
        int h = this.data.frameHeight;
        // The test p + 4 < row.length takes only whole pieces: a row of 11 gives pieces at 1 and
        // 6, and any leftover shorter piece is skipped.
        for (int p = 1; p + 4 < row.length; p += 5) {
            Image image = this.data.getImage(row[p]);
            // Cell n lies at column n % columns and row n / columns: with 3 columns, cell 7 gives
            // srcX = w and srcY = 2 * h.
            int srcX = row[p + 1] % this.data.columns * w;
            int srcY = row[p + 1] / this.data.columns * h;
            int dx = row[p + 2];
            int transform = row[p + 4];
            if (mirror) {
                // The piece is reflected about the reference x, so its new left edge is -(dx +
                // drawn width). The drawn width is h when the angle is 90 or 270. For example, w
                // 16 with dx -8 gives dx -8 again. The 8191 mask drops both flip bits before the
                // angle test.
                dx = -dx - ((transform & 8191) % 180 == 90 ? h : w);
                // Toggling the bit also un-flips a piece that was already flipped horizontally.
                transform ^= 8192;
            }
            SpriteDrawer.draw(g, image, srcX, srcY, w, h, transform, x + dx, y + row[p + 3],
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void paint(Graphics g, int action, int x, int y, boolean mirror) {
        draw(g, action, x, y, mirror);
    }

    // 画当前帧，再走到下一帧（对话框的提示箭头）
    public final void drawFrame(Graphics g, int action, int x, int y, boolean mirror) {
        // Draws before advancing, so the frame shown is the one that was current when the call was
        // made.
        draw(g, action, x, y, mirror);
        nextFrame(action);
    }

    // 走到下一帧，最后一帧之后回到第 0 帧；返回新的当前帧
    public final int nextFrame(int action) {
        // With 4 frames, frame 3 wraps to 0.
        this.frames[action]++;
        if (this.frames[action] >= this.data.frameCounts[action]) {
            this.frames[action] = 0;
        }
        return this.frames[action];
    }

    public final boolean isLastFrame(int action) {
        // Also true when the cursor is past the end, and always true for an action of one frame.
        return this.frames[action] >= this.data.frameCounts[action] - 1;
    }

    public final boolean isFinished(int action) {
        return isLastFrame(action);
    }

    // 动作的帧数
    public final int getLength(int action) {
        return this.data.frameCounts[action];
    }

    /**
     * frameCount, getMax and getFrameLength all return getLength.
     */
    public final int frameCount(int action) {
        return getLength(action);
    }

    public final int getMax(int action) {
        return getLength(action);
    }

    public final int getFrameLength(int action) {
        return getLength(action);
    }

    // 动作的当前帧
    public final int currentFrame(int action) {
        return this.frames[action];
    }

    public final int getCurrent(int action) {
        return currentFrame(action);
    }

    public final int getFrameIndex(int action) {
        return currentFrame(action);
    }

    // 把动作 action 定在第 frame 帧
    public final void setFrame(int action, int frame) {
        // The frame is stored without a check; nextFrame sends any value at or above the count
        // back to 0 on its next call.
        this.frames[action] = frame;
    }

    public final void reset(int action, int frame) {
        setFrame(action, frame);
    }

    public final void setAction(int action, int frame) {
        setFrame(action, frame);
    }

    public final void setPosition(int action, int frame) {
        setFrame(action, frame);
    }

    // 把第 0 个动作定在第 frame 帧
    public final void setFrame(int frame) {
        setFrame(0, frame);
    }

    public final void release() {
        // Use only at the end of the sprite's life, since draw and the frame-count methods all go
        // through data.
        this.data.images = null;
        this.data = null;
    }
}
