package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes map files in SceneData's layout (the format is described at the top of TileMap) from a
 * character grid of 16-pixel cells, and the placeholder tile strip /map/tiles.png.
 * Run from the project folder: java -cp target/test-classes unnamed.MapMaker
 */
public class MapMaker {
    static final int CELL = 16;
    // tiles.png: floor, wall, roof, marked floor, grass, tree; [image, srcX, srcY, w, h, layer]
    static final int[][] TILES = { { 0, 0, 0, 16, 16, 0 }, { 0, 16, 0, 16, 16, 0 }, { 0, 32, 0, 16, 16, 1 },
            { 0, 48, 0, 16, 16, 0 }, { 0, 64, 0, 16, 16, 0 }, { 0, 80, 0, 16, 16, 0 } };
    /**
     * There is one colour per entry of TILES, in the same order, so the strip is CELL * 6 = 96
     * pixels wide.
     */
    static final int[] COLOURS = { 0x808080, 0x404040, 0x206020, 0xa08040, 0x60a040, 0x104010 };
    // the ground tile under each grid character
    static final String CHARS = ".#ro,T";
    /**
     * Indexed like CHARS. 'r' maps to floor here, and build places its roof tile 2 on top.
     */
    static final int[] GROUND = { 0, 1, 0, 3, 4, 5 };
    // actor pictures (16x24): swordsman, villager, shopkeeper
    static final String[] PICTURES = { "npc1.png", "npc2.png", "npc3.png" };
    static final int[] PICTURE_COLOURS = { 0x3050c0, 0xc08030, 0xc03030 };

    /** Map 0, the village: the swordsman (object 0), the villager (1), a marked tile (2), the exit east (3). */
    static final String[] MAP0 = {
            "####################",
            "#..................#",
            "#..................#",
            "#...rrrr......o....#",
            "#...rrrr...........#",
            "#..................#",
            "#..................#",
            "#....#######........",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "####################" };
    /** [task id, actor kind, event id, task type, cell x, cell y, cells wide, cells high] */
    static final int[][] OBJECTS0 = { { 1, 1, 1, 0, 5, 5, 1, 1 }, { 2, 1, 4, 0, 12, 5, 1, 1 },
            { 3, 0, 2, 1, 14, 3, 1, 1 }, { 4, 0, 3, 1, 19, 7, 1, 1 } };
    /**
     * Rows are [object index, look index]: object 0 gets /map/npc1.png and object 1 gets
     * /map/npc2.png.
     */
    static final int[][] LOOKS0 = { { 0, 0 }, { 1, 1 } };
    static final String[] LOOK_NAMES0 = { "/map/npc1.png", "/map/npc2.png" };

    /** Map 1, the forest: the shopkeeper (object 0), the monsters' place (1), the exit west (2), the road east (3), the clearing (4). */
    static final String[] MAP1 = {
            "TTTTTTTTTTTTTTTTTTTT",
            "T,,,,,,,,,,,,,,,,,,T",
            "T,,,,,,,,,,,,TT,,,,T",
            "T,,,,,,,,,,,,TT,,,,T",
            "T,,,,,,,,,,,,,,,,,,T",
            "T,,,,,,,,,,,,,,,,,,T",
            ",,,,,,,,,,,,,,,,,,,,",
            "T,,,,,TTT,,,,,,,,,,T",
            "T,,,,,TTT,,,,,,,,,,T",
            "T,,,,,,,,,,,,,,,,,,T",
            "T,,,,,,,,,,,,,,,,,,T",
            "TTTTTTTTTTTTTTTTTTTT" };
    /**
     * Same columns as OBJECTS0. The exits at cells (0, 6) and (19, 6) sit in the open row 6 of
     * MAP1. Objects 1 and 4 cover 2x2 cells, a 32x32 box.
     */
    static final int[][] OBJECTS1 = { { 1, 1, 1, 0, 4, 3, 1, 1 }, { 2, 0, 2, 1, 12, 5, 2, 2 },
            { 3, 0, 3, 1, 0, 6, 1, 1 }, { 4, 0, 4, 1, 19, 6, 1, 1 }, { 5, 0, 5, 1, 15, 9, 2, 2 } };
    static final int[][] LOOKS1 = { { 0, 0 } };
    static final String[] LOOK_NAMES1 = { "/map/npc3.png" };

    /**
     * '.' floor, '#' wall (a wall box per run of walls in a row), 'r' floor under a roof tile,
     * 'o' marked floor, ',' grass, 'T' tree (a wall). objects: rows [task id, actor kind, event id, task type, cell x, cell y,
     * cells wide, cells high]; looks: rows [object index, look index] into lookNames.
     */
    static byte[] build(String[] grid, int[][] objects, int[][] looks, String[] lookNames) throws IOException {
        List<int[]> placed = new ArrayList<int[]>();
        List<int[]> boxes = new ArrayList<int[]>();
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length(); col++) {
                char c = grid[row].charAt(col);
                int x = col * CELL, y = row * CELL;
                // A character outside CHARS gives indexOf -1 and throws
                // ArrayIndexOutOfBoundsException.
                placed.add(new int[] { x, y, GROUND[CHARS.indexOf(c)] });
                if (c == 'r') {
                    placed.add(new int[] { x, y, 2 });
                }
                boolean wall = c == '#' || c == 'T';
                // A new box starts at column 0, wherever the character changes, and at every
                // multiple of 240 pixels; otherwise the last box grows by one cell. This caps a
                // width at 240 so it fits the one byte it is written in. For example, a row of 20
                // walls gives boxes of 240 and 80 pixels.
                if (wall && (col == 0 || grid[row].charAt(col - 1) != c || x % 240 == 0)) {
                    boxes.add(new int[] { x, y, CELL, CELL, -1 });
                } else if (wall) {
                    // This is always the box started earlier in this row, since column 0 of every
                    // row starts a fresh box.
                    boxes.get(boxes.size() - 1)[2] += CELL;
                }
            }
        }
        for (int i = 0; i < objects.length; i++) {
            int[] o = objects[i];
            // Object boxes follow all the wall boxes and carry their object index; wall boxes
            // carry -1.
            boxes.add(new int[] { o[4] * CELL, o[5] * CELL, o[6] * CELL, o[7] * CELL, i });
        }

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeByte(4);

        // Sections are built one at a time: section() replaces the shared buffer, and end() writes
        // it out.
        DataOutputStream s = section();
        s.writeShort(TILES.length);
        s.writeByte(0); // srcX/srcY in one byte each
        for (int[] t : TILES) {
            for (int v : t) {
                s.writeByte(v);
            }
        }
        end(out, -95);

        s = section();
        // Cell position and size are not in this record; they go only into the object's box.
        s.writeShort(objects.length);
        for (int[] o : objects) {
            s.writeShort(o[0]);
            s.writeByte(o[1]);
            s.writeShort(o[2]);
            s.writeByte(o[3]);
        }
        s.writeShort(placed.size());
        for (int[] p : placed) {
            s.writeShort(p[0]);
            s.writeShort(p[1]);
            s.writeByte(p[2]); // fewer than 255 tiles: one byte
        }
        s.writeShort(boxes.size());
        for (int[] b : boxes) {
            s.writeShort(b[0]);
            s.writeShort(b[1]);
            // Width and height take one byte each, so a box can be at most 255 pixels. writeByte
            // keeps the low 8 bits, so a wall's -1 is written as 0xFF.
            s.writeByte(b[2]);
            s.writeByte(b[3]);
            s.writeByte(b[4]);
        }
        end(out, -94);

        s = section();
        s.writeShort(looks.length);
        for (int[] l : looks) {
            s.writeShort(l[0]);
            s.writeShort(l[1]);
        }
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        DataOutputStream n = new DataOutputStream(names);
        // The names block starts with a one-byte count and is prefixed with its own byte length.
        n.writeByte(lookNames.length);
        for (String name : lookNames) {
            n.writeUTF(name);
        }
        s.writeShort(names.size());
        s.write(names.toByteArray());
        end(out, -93);

        s = section();
        // One image name: the strip that main writes.
        s.writeByte(1);
        s.writeUTF("tiles.png");
        end(out, -96);
        return file.toByteArray();
    }

    /**
     * Shared by section() and end(), so only one section can be open at a time.
     */
    private static ByteArrayOutputStream buffer;

    private static DataOutputStream section() {
        buffer = new ByteArrayOutputStream();
        return new DataOutputStream(buffer);
    }

    // the section in the buffer: type byte, length short, then its bytes
    private static void end(DataOutputStream out, int type) throws IOException {
        out.writeByte(type);
        // The length is a short, so a section over 65535 bytes would wrap.
        out.writeShort(buffer.size());
        buffer.writeTo(out);
    }

    public static void main(String[] args) throws IOException {
        // The path is relative to the working directory, which is why this must be run from the
        // project folder.
        File dir = new File("src/main/resources/map");
        dir.mkdirs();
        BufferedImage strip = new BufferedImage(CELL * COLOURS.length, CELL, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < COLOURS.length; i++) {
            fill(strip, i * CELL, CELL, CELL, COLOURS[i]);
        }
        ImageIO.write(strip, "png", new File(dir, "tiles.png"));
        for (int i = 0; i < PICTURES.length; i++) {
            BufferedImage picture = new BufferedImage(CELL, 24, BufferedImage.TYPE_INT_RGB);
            fill(picture, 0, CELL, 24, PICTURE_COLOURS[i]);
            ImageIO.write(picture, "png", new File(dir, PICTURES[i]));
        }
        write(new File(dir, "0.bin"), build(MAP0, OBJECTS0, LOOKS0, LOOK_NAMES0));
        write(new File(dir, "1.bin"), build(MAP1, OBJECTS1, LOOKS1, LOOK_NAMES1));
    }

    private static void fill(BufferedImage image, int x0, int w, int h, int colour) {
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x0 + x, y, colour);
            }
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream f = new FileOutputStream(file);
        f.write(bytes);
        f.close();
    }
}
