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
    // tiles.png: floor, wall, roof, marked floor; [image, srcX, srcY, w, h, layer]
    static final int[][] TILES = { { 0, 0, 0, 16, 16, 0 }, { 0, 16, 0, 16, 16, 0 }, { 0, 32, 0, 16, 16, 1 },
            { 0, 48, 0, 16, 16, 0 } };
    static final int[] COLOURS = { 0x808080, 0x404040, 0x206020, 0xa08040 };

    /** Map 0 for tests: walls around, a wall inside, a roof to walk under, one touch task (id 1, event 1) at 'o'. */
    static final String[] MAP0 = {
            "####################",
            "#..................#",
            "#..................#",
            "#...rrrr......o....#",
            "#...rrrr...........#",
            "#..................#",
            "#..................#",
            "#....#######.......#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "#..................#",
            "####################" };

    /**
     * '.' floor, '#' wall (a wall box per run of walls in a row), 'r' floor under a roof tile,
     * 'o' marked floor. objects: rows [task id, actor kind, event id, task type, cell x, cell y,
     * cells wide, cells high]; looks: rows [object index, look index] into lookNames.
     */
    static byte[] build(String[] grid, int[][] objects, int[][] looks, String[] lookNames) throws IOException {
        List<int[]> placed = new ArrayList<int[]>();
        List<int[]> boxes = new ArrayList<int[]>();
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length(); col++) {
                char c = grid[row].charAt(col);
                int x = col * CELL, y = row * CELL;
                placed.add(new int[] { x, y, c == '#' ? 1 : c == 'o' ? 3 : 0 });
                if (c == 'r') {
                    placed.add(new int[] { x, y, 2 });
                }
                if (c == '#' && (col == 0 || grid[row].charAt(col - 1) != '#' || x % 240 == 0)) {
                    boxes.add(new int[] { x, y, CELL, CELL, -1 });
                } else if (c == '#') {
                    boxes.get(boxes.size() - 1)[2] += CELL;
                }
            }
        }
        for (int i = 0; i < objects.length; i++) {
            int[] o = objects[i];
            boxes.add(new int[] { o[4] * CELL, o[5] * CELL, o[6] * CELL, o[7] * CELL, i });
        }

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeByte(4);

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
        n.writeByte(lookNames.length);
        for (String name : lookNames) {
            n.writeUTF(name);
        }
        s.writeShort(names.size());
        s.write(names.toByteArray());
        end(out, -93);

        s = section();
        s.writeByte(1);
        s.writeUTF("tiles.png");
        end(out, -96);
        return file.toByteArray();
    }

    private static ByteArrayOutputStream buffer;

    private static DataOutputStream section() {
        buffer = new ByteArrayOutputStream();
        return new DataOutputStream(buffer);
    }

    // the section in the buffer: type byte, length short, then its bytes
    private static void end(DataOutputStream out, int type) throws IOException {
        out.writeByte(type);
        out.writeShort(buffer.size());
        buffer.writeTo(out);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File("src/main/resources/map");
        dir.mkdirs();
        BufferedImage strip = new BufferedImage(CELL * COLOURS.length, CELL, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < COLOURS.length; i++) {
            for (int x = 0; x < CELL; x++) {
                for (int y = 0; y < CELL; y++) {
                    strip.setRGB(i * CELL + x, y, COLOURS[i]);
                }
            }
        }
        ImageIO.write(strip, "png", new File(dir, "tiles.png"));
        FileOutputStream f = new FileOutputStream(new File(dir, "0.bin"));
        f.write(build(MAP0, new int[][] { { 1, 0, 1, 1, 14, 3, 1, 1 } }, new int[0][], new String[0]));
        f.close();
    }
}
