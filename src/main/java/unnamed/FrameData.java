/*
 * Holds one animation's parsed data in public arrays: frame size and grid, image ids with their
 * loaded images, frame rows, hit boxes, and per-frame cells with flags. Two lookups resolve ids by
 * linear search.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// ============================================================
// 类名: FrameData
// 功能: 帧动画数据，包含图片、帧表和单元格信息
// ============================================================
final class FrameData {
    public short frameWidth;            // 帧宽度
    public short frameHeight;           // 帧高度
    public byte columns;                // 列数
    public byte rows;                   // 行数
    public byte[] frameIndexes;         // 帧索引列表
    public byte[] imageIndexes;         // 图片索引列表
    public String[] imageNames;         // 图片名称列表
    public Image[] images;              // 图片对象列表

    public short[][] frameTable;        // 帧表，每行首项为帧索引
    public short[] frameCounts;

    public short[][] hitBoxes;

    public Task[][] cells;              // 每个帧的单元格列表
    public byte[][] cellFlags;          // 每个帧单元格的标志位

    // 根据图片索引获取图片对象，找不到时返回第一张
    public final Image getImage(int imageIdx) {
        // Searches imageIndexes linearly. An id with no match falls back to images[0] rather than
        // failing.
        int idx = 0;
        int len = this.imageIndexes.length;
        for (int i = 0; i < len; i++) {
            if (this.imageIndexes[i] == imageIdx) {
                idx = i;
                break;
            }
        }
        return this.images[idx];
    }

    // 根据帧索引获取帧数据行
    public final short[] getFrameRow(int frameIndex) {
        // Matches on the first item of each row and returns that row itself, or null when no row
        // has the frame index.
        int rowCount = this.frameTable.length;
        for (int i = 0; i < rowCount; i++) {
            if (this.frameTable[i][0] == frameIndex) {
                return this.frameTable[i];
            }
        }
        return null;
    }
}
