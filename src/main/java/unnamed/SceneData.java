/*
 * Parses a sectioned binary map file into parallel arrays. load reads a section count, then for
 * each section a type byte and a length short, and dispatches: -96 is the image list, -95 tiles,
 * -94 records, links and boxes, and -93 extras. Other types are skipped by their length. The known
 * data sections ignore the length and must consume their bytes exactly. The tile section must come
 * before the link section, because it sets byteTileIndexes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

// ============================================================
// 类名: SceneData
// 功能: 从二进制文件加载地图数据，包含图片、图块、链接、区块和额外数据
// ============================================================
final class SceneData {

    /**
     * Set only by the tile section. It is true when the tile count is under 255, and then each
     * link's third item is one unsigned byte instead of a short.
     */
    public boolean byteTileIndexes;  // 图块数少于 255 时为 true，此时链接的第 3 项按无符号单字节读取

    // 图块数据：每个图块 6 项
    short[] tiles;

    // 链接段数据
    short[] ids;
    byte[] kinds;
    short[] links;       // 每条链接 3 项
    byte[] flags;
    short[] offsets;

    // 区块数据：每个区块 5 项
    short[] boxes;

    // 额外数据
    byte[] extras;
    short[] targetIds;
    short[] sourceIds;

    Image[] images;
    private String[] imageNames;
    /**
     * Used only during load, then set to null so the finished object does not hold the file
     * buffer.
     */
    private ByteReader reader;
    private String basePath;

    // 加载地图数据文件
    static SceneData load(String path, String basePath) {
        SceneData data = new SceneData();
        data.basePath = basePath;
        data.reader = new ByteReader(path);
        byte sectionCount = data.reader.readByte();
        for (byte i = 0; i < sectionCount; i++) {
            byte type = data.reader.readByte();
            short dataLen = data.reader.readShort();
            switch (type) {
                case -96: // 图片列表
                    // The image list is parsed from a view over the reader's buffer at the current
                    // offset; the reader then skips the section.
                    ByteArrayInputStream bais = new ByteArrayInputStream(data.reader.data, data.reader.offset, dataLen);
                    DataInputStream dis = new DataInputStream(bais);
                    try {
                        byte imgCount = dis.readByte();
                        data.imageNames = new String[imgCount];
                        data.images = new Image[imgCount];
                        for (byte j = 0; j < imgCount; j++) {
                            data.imageNames[j] = dis.readUTF();
                        }
                        for (int k = 0; k < imgCount; k++) {
                            data.images[k] = ArrayUtil.loadImage(new StringBuffer(String.valueOf(data.basePath)).append(data.imageNames[k]).toString());
                        }
                        bais.close();
                        dis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when image loading threw, so the reader always moves past the
                    // whole section. Any names or images after the failure stay null.
                    data.reader.skip(dataLen);
                    break;
                case -95: // 图块数据
                    readTiles(data);
                    break;
                case -94: // 链接与区块数据
                    readLinks(data);
                    break;
                case -93: // 额外数据
                    readExtras(data);
                    break;
                default:
                    // 未知段跳过
                    data.reader.skip(dataLen);
                    break;
            }
        }
        data.reader.close();
        data.reader = null;
        return data;
    }

    private static void readTiles(SceneData data) {
        // Each tile has six entries. For example, 300 tiles give 1800 entries, and since 300 is
        // not under 255, byteTileIndexes is turned off.
        int count = data.reader.readShort() * 6;  // 每个图块 6 项
        boolean useWideIndices = false;
        // A flag of 1 means tile items 1 and 2 are stored as shorts. Any other value means single
        // unsigned bytes.
        if (data.reader.readByte() == 1) {
            useWideIndices = true;
        }
        data.tiles = new short[count];
        if (count / 6 < 255) {
            data.byteTileIndexes = true;
        } else {
            data.byteTileIndexes = false;
        }
        for (int i = 0; i < count; i++) {
            if (i % 6 == 1 || i % 6 == 2) {
                // 第 1、2 项按格式标志读取 2 字节或 1 字节
                if (useWideIndices) {
                    data.tiles[i] = data.reader.readShort();
                } else {
                    data.tiles[i] = (short) (data.reader.readByte() & 255);
                }
            } else {
                data.tiles[i] = (short) (data.reader.readByte() & 255);
            }
        }
    }

    private static void readLinks(SceneData data) {
        // A record table of count entries, 6 bytes each: an id short, a kind byte, an offset short
        // and a flag byte, read into four parallel arrays.
        short count = data.reader.readShort();
        data.kinds = new byte[count];
        data.ids = new short[count];
        data.flags = new byte[count];
        data.offsets = new short[count];
        for (int i = 0; i < count; i++) {
            data.ids[i] = data.reader.readShort();
            data.kinds[i] = data.reader.readByte();
            data.offsets[i] = data.reader.readShort();
            data.flags[i] = data.reader.readByte();
        }
        // Each link has 3 values, and the third takes 1 or 2 bytes depending on byteTileIndexes,
        // so 10 links span 50 or 60 bytes.
        data.links = new short[data.reader.readShort() * 3];
        for (int i = 0; i < data.links.length; i += 3) {
            data.links[i] = data.reader.readShort();
            data.links[i + 1] = data.reader.readShort();
            if (data.byteTileIndexes) {
                data.links[i + 2] = (short) (data.reader.readByte() & 255);
            } else {
                data.links[i + 2] = data.reader.readShort();
            }
        }
        // Each box has five values: two shorts, two unsigned bytes and a last byte kept signed.
        data.boxes = new short[data.reader.readShort() * 5];
        for (int i = 0; i < data.boxes.length; i += 5) {
            data.boxes[i] = data.reader.readShort();
            data.boxes[i + 1] = data.reader.readShort();
            data.boxes[i + 2] = (short) (data.reader.readByte() & 255);
            data.boxes[i + 3] = (short) (data.reader.readByte() & 255);
            data.boxes[i + 4] = data.reader.readByte();
        }
    }

    private static void readExtras(SceneData data) {
        // Each 4-byte record fills sourceIds[i] and targetIds[i] at the same index.
        short count = data.reader.readShort();
        data.sourceIds = new short[count];
        data.targetIds = new short[count];
        for (int i = 0; i < count; i++) {
            data.sourceIds[i] = data.reader.readShort();
            data.targetIds[i] = data.reader.readShort();
        }
        // A second count then gives raw signed bytes, kept as they are.
        short extraCount = data.reader.readShort();
        data.extras = new byte[extraCount];
        for (int i = 0; i < extraCount; i++){
            data.extras[i] = data.reader.readByte();
        }

    }

    private SceneData() {
    }
}
