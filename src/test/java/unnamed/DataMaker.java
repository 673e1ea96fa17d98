package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

// Writes the generated resources under src/main/resources (run from /work/main):
//   java -cp target/test-classes unnamed.DataMaker [resource dir]
// Placeholder pictures (one plain colour each), the .ani animations (Sprite's format), the
// DataFile records (/data/face.bin, /data/shop.bin) and the short MIDI tunes. The texts
// (/txt/*.txt, /sys/m.ps) are plain files kept by hand.
public final class DataMaker {
    private static File root;

    public static void main(String[] args) throws IOException {
        // The default path is relative to the working directory.
        root = new File(args.length > 0 ? args[0] : "src/main/resources");
        pictures();
        animations();
        records();
        music();
    }

    private static void pictures() throws IOException {
        int dark = 0x203040, panel = 0x6a4a2a, gold = 0xc8a040, light = 0xd0d0d0, red = 0xa03030;
        png("/hero.png", 100, 100, 0x3070c0);
        png("/ui/logo.png", 120, 60, gold);
        png("/ui/caidan.png", 36, 18, panel);
        png("/ui/mainMenuWord.png", 64, 140, gold);       // 7 labels of 20 stacked
        png("/ui/menu1.png", 88, 70, panel);              // the menu's half doors
        png("/ui/longwen.png", 16, 16, 0x8a6a3a);
        png("/ui/word.png", 64, 96, gold);
        png("/ui/word2.png", 64, 96, gold);
        png("/ui/menuword.png", 64, 96, gold);
        png("/ui/rolename.png", 240, 16, gold);           // names of heroes 0..5 side by side
        png("/ui/EquipRole.png", 64, 64, panel);
        png("/ui/roleface.png", 280, 28, 0x806050);       // 10 hero cards of 28x28
        png("/ui/equipicon.png", 1400, 20, 0x5080a0);     // 70 armor icons of 20x20
        png("/ui/weaponicon.png", 700, 20, 0xa0a0b0);     // 35 weapon icons
        png("/ui/itemicon.png", 320, 20, 0x50a050);       // 16 item icons
        png("/ui/menuselecticon.png", 12, 12, gold);
        png("/ui/cursor.png", 8, 8, gold);
        png("/ui/jianbian.png", 176, 33, 0x4a3a2a);
        png("/ui/number1.png", 70, 9, light);             // digits 0..9, 7 wide
        png("/ui/number2.png", 70, 9, gold);
        png("/ui/mq.png", 16, 8, gold);
        png("/ui/gang.png", 7, 9, 0x303030);       // the "/" between two numbers, digit-sized
        png("/ui/jia.png", 7, 7, light);
        for (int i = 1; i <= 8; i++) {
            png("/ui/kuang" + i + ".png", 6, 6, gold);    // panel corners
        }
        png("/ui/battlebackA.png", 196, 188, 0x305030);
        png("/ui/battlebackB.png", 196, 188, 0x503030);
        png("/ui/battlebackE.png", 176, 208, dark);
        png("/ui/endword.png", 96, 24, gold);
        png("/ui/selectplate1.png", 110, 24, panel);
        png("/ui/selectplate2.png", 110, 24, panel);
        png("/ui/selectplate3.png", 110, 24, gold);
        png("/ui/battlearrow1.png", 10, 10, gold);
        png("/ui/battlearrow3.png", 10, 10, gold);
        png("/ui/battleWord.png", 240, 16, red);          // words of 30 wide
        png("/ui/sanguouiziti.png", 288, 16, gold);       // 6 labels of 48 wide
        png("/ui/zhandouziti.png", 96, 32, red);
        png("/ui/back1.png", 36, 20, panel);
        png("/ui/back2.png", 36, 30, panel);
        png("/ui/back3.png", 36, 18, panel);
        png("/sys/menuElements/back1.png", 176, 208, dark);
        png("/effect/attacknumber.png", 80, 11, red);     // digits 0..9, 8 wide
        png("/effect/skillsnumber.png", 80, 11, 0x4080e0);
        png("/effect/aidnumber.png", 80, 11, 0x40c040);
        String[] avatars = { "t-1", "f-ssxiang", "f-guanyu", "f-zaoyun", "f-lvbu", "f-diaochan" };
        for (int i = 0; i < avatars.length; i++) {
            png("/role/" + avatars[i] + ".png", 48, 64, 0x806050);
        }
        for (int i = 0; i < 4; i++) {
            png("/role/face" + i + ".png", 24, 24, 0x906848);   // dialog faces, /data/face.bin
        }
        png("/role/start.png", 160, 64, 0x3070c0);        // 4 frames of 40x64
        png("/role/r-zhongyin.png", 48, 96, 0x3070c0);    // 3 columns x 4 rows of 16x24
        png("/role/e-light.png", 96, 24, 0xf0f0a0);       // 4 frames of 24x24
        png("/role/lei.png", 96, 40, 0xe0e060);
        png("/role/battle/hero.png", 128, 40, 0x3070c0);  // 4 frames of 32x40
        png("/role/battle/enemy.png", 128, 40, 0x904040);
        png("/effect/effect.png", 96, 24, 0xf0c060);      // 4 frames of 24x24
        png("/sys/menuElements/anniu.png", 16, 6, gold);  // 2 frames of 8x6
        png("/sys/menuElements/shangcheng.png", 64, 16, red);   // 2 frames of 32x16
    }

    /**
     * Only the size matters to the game: it must match the cell grid the .ani files describe. Each
     * picture is one flat colour.
     */
    private static void png(String path, int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        File file = file(path);
        // An existing file is overwritten.
        ImageIO.write(image, "png", file);
    }

    private static void animations() throws IOException {
        // start: action 0 the opening (4 frames), action 1 standing (2 frames); reference at the feet
        ani("/role/start.ani", "start.png", 40, 64, 4, 1, 0, new int[][] { { 0, 1, 2, 3 }, { 0, 1 } }, false);
        // the hero on the map: actions 0 up, 1 down, 2 left, 3 right (Actor: direction - 1), 3 frames each
        ani("/role/r-zhongyin.ani", "r-zhongyin.png", 16, 24, 3, 4, 0,
                new int[][] { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 7, 8 }, { 9, 10, 11 } }, false);
        ani("/role/e-light.ani", "e-light.png", 24, 24, 4, 1, 0, new int[][] { { 0, 1, 2, 3 } }, true);
        ani("/role/lei.ani", "lei.png", 24, 40, 4, 1, 0, new int[][] { { 0, 1, 2, 3 } }, false);
        String[] effects = { "effect_shifa", "effect_ziliao", "effect_shouji", "dead" };
        for (int i = 0; i < effects.length; i++) {
            ani("/effect/" + effects[i] + ".ani", "effect.png", 24, 24, 4, 1, 0, new int[][] { { 0, 1, 2, 3 } }, true);
        }
        // battle units: 16 actions of 8 frames (the battle picks actions by number and strikes on
        // the fourth frame from the end)
        int[][] battle = new int[16][];
        // All 16 actions play cells 0..3 twice, an 8-frame cycle.
        for (int i = 0; i < battle.length; i++) {
            battle[i] = new int[] { 0, 1, 2, 3, 0, 1, 2, 3 };
        }
        for (int i = 0; i < 6; i++) {
            ani("/role/battle/hero" + i + ".ani", "hero.png", 32, 40, 4, 1, 0, battle, false);
        }
        for (int i = 0; i < 3; i++) {
            ani("/role/battle/enemy" + i + ".ani", "enemy.png", 32, 40, 4, 1, 0, battle, false);
        }
        // Cells 0, 0, 1, 1: each cell holds for two frames.
        ani("/sys/menuElements/anniu.ani", "anniu.png", 8, 6, 2, 1, 0, new int[][] { { 0, 0, 1, 1 } }, false);
        ani("/sys/menuElements/shangcheng.ani", "shangcheng.png", 32, 16, 2, 1, 0, new int[][] { { 0, 1 } }, false);
    }

    // One image, one piece per frame: frame n shows cell n; the reference point is the bottom
    // centre of the frame (centred when centre is true). actions hold the cells they show.
    private static void ani(String path, String image, int w, int h, int columns, int rows, int transform,
            int[][] actions, boolean centre) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(w);
        out.writeShort(h);
        out.writeByte(columns);
        out.writeByte(rows);
        // One image, at index 0. Sprite resolves its name against the directory it is given.
        out.writeByte(1);
        out.writeByte(0);
        out.writeUTF(image);
        int cells = columns * rows;
        // One frame per cell, with frame n showing cell n. For example, the 3 x 4 hero sheet gives
        // 12 frames.
        out.writeShort(cells);
        for (int i = 0; i < cells; i++) {
            // Six items: the frame index and one block of five.
            out.writeByte(6);
            out.writeShort(i);                              // frame index
            out.writeShort(0);                              // image index
            out.writeShort(i);                              // cell
            // The offsets move the cell's top-left so the reference lands at the bottom centre, or
            // at the centre. A 16x24 cell is drawn from (-8, -24).
            out.writeShort(-w / 2);
            out.writeShort(centre ? -h / 2 : -h);
            out.writeShort(transform);
        }
        out.writeByte(actions.length);
        for (int i = 0; i < actions.length; i++) {
            // Frame indexes are one byte each and read back signed, so cells must stay under 128.
            out.writeShort(actions[i].length);
            for (int j = 0; j < actions[i].length; j++) {
                out.writeByte(actions[i][j]);
            }
        }
        write(path, bytes.toByteArray());
    }

    private static void records() throws IOException {
        // faces: [speaker name, picture under GameData.imageRoot]
        write("/data/face.bin", dataFile(new Object[][] {
                { "仲颖", "face0.png" }, { "关羽", "face1.png" }, { "村民", "face2.png" }, { "店主", "face3.png" } }));
        // shops: [name, weapon ids, armor ids, item ids]; records 0..2 are the village shop's
        // weapon, armor and item pages, 3..5 the town's, 6 the selling page (no lists)
        Object[] village = { "村子的店", new int[] { 0, 1, 2, 5, 10 }, new int[] { 0, 1, 2, 10, 11 },
                new int[] { 0, 1, 2, 3, 4, 5 } };
        Object[] town = { "城里的店", new int[] { 3, 4, 6, 7, 11, 12, 15 }, new int[] { 3, 4, 5, 12, 13, 20, 21 },
                new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 10 } };
        Object[] sell = { "卖东西", new int[0], new int[0], new int[0] };
        write("/data/shop.bin", dataFile(new Object[][] { village, village, village, town, town, town, sell }));
    }

    // DataFile's format: short count; per record byte field count; per field byte kind
    // (0 string as UTF, 1 ints as short count + ints)
    static byte[] dataFile(Object[][] records) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The record count is a short and the field count a byte. Ints are written as four-byte
        // writeInt values.
        out.writeShort(records.length);
        for (int i = 0; i < records.length; i++) {
            out.writeByte(records[i].length);
            for (int j = 0; j < records[i].length; j++) {
                Object field = records[i][j];
                // Any field that is not a String must be an int[], or the cast throws.
                if (field instanceof String) {
                    out.writeByte(0);
                    out.writeUTF((String) field);
                } else {
                    int[] values = (int[]) field;
                    out.writeByte(1);
                    out.writeShort(values.length);
                    for (int k = 0; k < values.length; k++) {
                        out.writeInt(values[k]);
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void music() throws IOException {
        // note numbers of each tune (a quarter note each)
        midi("/music/piantou.mid", new int[] { 60, 64, 67, 72, 67, 64, 60 });
        midi("/music/map1.mid", new int[] { 62, 65, 69, 65, 62, 57 });
        midi("/music/map2.mid", new int[] { 57, 60, 64, 60, 57, 55 });
        midi("/music/map3.mid", new int[] { 64, 62, 60, 62, 64, 64, 64 });
        midi("/music/zhandou.mid", new int[] { 69, 69, 72, 69, 67, 69, 64 });
        midi("/music/win.mid", new int[] { 67, 72, 76, 79 });
        midi("/music/lose.mid", new int[] { 64, 63, 62, 61 });
    }

    // A type 0 MIDI file: one track, 96 ticks a quarter, a piano playing the notes in turn
    private static void midi(String path, int[] notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Delta 0, then a program change on channel 0 to program 0.
        track.write(new byte[] { 0, (byte) 0xC0, 0 });     // program: piano
        for (int i = 0; i < notes.length; i++) {
            // Note on, channel 0, velocity 90, with no delay after the previous note-off.
            track.write(new byte[] { 0, (byte) 0x90, (byte) notes[i], 90 });
            // 0x81 0x40 is a variable-length delta of 1 × 128 + 64 = 192 ticks, which is two
            // quarters at 96 a quarter. The note off has velocity 0.
            track.write(new byte[] { (byte) 0x81, 0x40, (byte) 0x80, (byte) notes[i], 0 });   // after 192 ticks
        }
        // The end-of-track meta event, which every track must end with.
        track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        // Header: length 6, format 0, one track, 96 ticks per quarter.
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        // The track length counts only the event bytes, so it is taken once the track is complete.
        out.writeInt(track.size());
        track.writeTo(out);
        write(path, bytes.toByteArray());
    }

    private static File file(String path) {
        // The leading '/' is dropped so the path resolves under root, and missing directories are
        // created.
        File file = new File(root, path.substring(1));
        file.getParentFile().mkdirs();
        return file;
    }

    private static void write(String path, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file(path));
        out.write(data);
        out.close();
    }
}
