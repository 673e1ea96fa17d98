/*
 * Draws an image region with a transform value built from a horizontal-flip bit, a vertical-flip
 * bit and a counter-clockwise angle, turning that value into one of the MIDP drawRegion transform
 * constants. It adds 180 degrees for a vertical flip, turns the angle into clockwise quarter
 * turns, and picks the mirrored table when exactly one flip is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// ============================================================
// 类名: SpriteDrawer
// 功能: 按翻转/旋转值绘制图片区域（8192 水平翻转，16384 垂直翻转，其余为逆时针角度）
// ============================================================
public final class SpriteDrawer {
    /**
     * Both tables are indexed by clockwise quarter turns, because the MIDP rotation constants turn
     * clockwise.
     */
    private static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
            Sprite.TRANS_ROT270};
    private static final int[] MIRROR_TURNS = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90,
            Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    public static void draw(Graphics g, Image image, int srcX, int srcY, int width, int height,
            int manipulation, int x, int y, int anchor) {
        boolean flipH = (manipulation & 8192) != 0;
        boolean flipV = (manipulation & 16384) != 0;
        // 垂直翻转 = 水平翻转再转 180 度
        int ccw = (manipulation & 8191) + (flipV ? 180 : 0);
        // A counter-clockwise angle of 90 gives (360 - 90) % 360 = 270, which is index 3 and
        // TRANS_ROT270, a clockwise turn of 270 degrees; angles that are not multiples of 90 round
        // down.
        int turn = ((360 - ccw % 360) % 360) / 90;
        // A missing horizontal or vertical anchor part is filled with LEFT or TOP.
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) == 0) {
            anchor |= Graphics.TOP;
        }
        // With both flips set, the two mirrors cancel and the 180 degrees already added leaves a
        // plain rotation, so the mirrored table is used only when the flips differ.
        g.drawRegion(image, srcX, srcY, width, height, flipH != flipV ? MIRROR_TURNS[turn] : TURNS[turn], x, y,
                anchor);
    }
}
