/*
 * Checks ArrayUtil's text helpers, Sprite frame stepping and drawing, and DataFile records against
 * the resource files on the test classpath. TestHost.init runs once for the class, before any test
 * loads a resource, font or image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class UtilTest {
    @BeforeClass
    public static void host() {
        TestHost.init();
    }

    @Test
    public void cutsTheTextBetweenMarkers() {
        String text = "help:\r\nA\r\nB\r\nhelpEnd\r\naboutUs:\r\nC\r\naboutUsEnd\r\n";
        // The expected results show that the line breaks right after the start marker and right
        // before the end marker are not part of the extracted text.
        assertEquals("A\r\nB", ArrayUtil.extract(text, "help:", "helpEnd"));
        assertEquals("C", ArrayUtil.extract(text, "aboutUs:", "aboutUsEnd"));
        String[] story = ArrayUtil.extractSection(ArrayUtil.readText("/txt/story1.txt"), "story2:", "story2End");
        assertEquals("乱世终于平定。", story[0]);
        // The last line holding no "story" shows that the end marker line is dropped from the
        // section.
        assertFalse(story[story.length - 1].indexOf("story") >= 0);
    }

    @Test
    public void wrapsLinesToTheWidth() {
        String text = "东汉末年，天下大乱。黄巾四起，百姓流离。\r\n\r\nabc";
        // Four times the width of one CJK character, so each full line holds exactly four of the
        // 20-character paragraph's characters. That gives 5 lines, then the blank line and "abc",
        // for 7 lines in all.
        int width = ArrayUtil.font.stringWidth("哈") * 4;
        String[] lines = ArrayUtil.splitLines(text, "\r\n", width);
        StringBuffer joined = new StringBuffer();
        // Stops two short of the end because the blank line and "abc" are checked separately
        // below.
        for (int i = 0; i < lines.length - 2; i++) {
            assertTrue(ArrayUtil.font.stringWidth(lines[i]) <= width);
            assertEquals(4, lines[i].length());    // as many as fit
            joined.append(lines[i]);
        }
        assertEquals("东汉末年，天下大乱。黄巾四起，百姓流离。", joined.toString());
        assertEquals("", lines[lines.length - 2]);   // the blank line stays
        assertEquals("abc", lines[lines.length - 1]);
    }

    @Test
    public void readsAKeyFromTheConfig() {
        String ps = ArrayUtil.loadText("/sys/m.ps");
        assertEquals("更多游戏", ArrayUtil.returnResource(ps, "addMenu"));
        assertTrue(ArrayUtil.returnResource(ps, "addMenuLink").startsWith("http://"));
        // A key the config does not hold gives null.
        assertNull(ArrayUtil.returnResource(ps, "nothing"));
    }

    @Test
    public void playsTheFramesOfAnAni() {
        Sprite sprite = new Sprite("/role/start.ani", "/role/");
        // The ani file holds two actions, with 4 and 2 frames.
        assertEquals(4, sprite.getLength(0));
        assertEquals(2, sprite.getLength(1));
        assertEquals(1, sprite.nextFrame(0));
        sprite.setFrame(0, 3);
        assertTrue(sprite.isLastFrame(0));
        // At frame 3 of 4, nextFrame wraps to 0, and action 1 keeps its own frame counter at 0.
        assertEquals(0, sprite.nextFrame(0));   // back to the first frame
        assertEquals(0, sprite.currentFrame(1));

        // a 40x64 frame drawn with its feet at (50, 70)
        Image canvas = Image.createImage(100, 100);
        // A mutable image starts white, so the pixel at (50, 60) lies inside the drawn frame and
        // the one at (50, 75), below the feet, is untouched. Masking with 0xffffff drops the alpha
        // byte.
        sprite.draw(canvas.getGraphics(), 1, 50, 70, false);
        int[] pixel = new int[1];
        canvas.getRGB(pixel, 0, 1, 50, 60, 1, 1);
        assertEquals(0x3070c0, pixel[0] & 0xffffff);
        canvas.getRGB(pixel, 0, 1, 50, 75, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }

    @Test
    public void readsDataFileRecords() {
        FaceRecord face = new DataFile("/data/face.bin").getRecord(3);
        assertEquals("店主", face.getString(0));
        assertEquals("face3.png", face.getString(1));
        DataFile shop = new DataFile("/data/shop.bin");
        // Indexed by field number, so index 0 is never used.
        int[] limits = { 0, 35, 70, 16 };    // weapon, armor and item ids
        for (int r = 0; r < 6; r++) {
            for (int field = 1; field <= 3; field++) {
                int[] ids = shop.getRecord(r).getInts(field);
                assertTrue(ids.length > 0);
                for (int i = 0; i < ids.length; i++) {
                    assertTrue(ids[i] >= 0 && ids[i] < limits[field]);
                }
            }
        }
        // An empty id list gives a zero-length array, not null.
        assertEquals(0, shop.getRecord(6).getInts(3).length);
    }
}
