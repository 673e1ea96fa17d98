/*
 * Static helpers shared by the game: loading resource bytes, UTF-8 text and images; cutting text
 * between markers; splitting text and wrapping it to a pixel width with one shared medium system
 * font; key=value lookup; outlined text and image drawing; and growing or shrinking int and String
 * arrays by copying. Missing resources print a message and give null instead of throwing, so
 * callers have to check for null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// 类名: ArrayUtil
// 功能: 公用小工具：读资源（文本、图片）、截取段落、按宽度分行、读配置、画字和图、数组增删
// ============================================================
public final class ArrayUtil {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = font.getHeight();
    public static final int defaultLineHeight = fontHeight;     // 对话框的行高（对话框自己再取至少 20）

    // 读出资源的全部字节，找不到时为 null
    public static byte[] readBytes(String path) {
        InputStream in = ArrayUtil.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("找不到资源: " + path);
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies 1 KB at a time until read reports no more bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 以 UTF-8 读出文本资源
    public static String loadText(String path) {
        byte[] data = readBytes(path);
        if (data == null) {
            return null;
        }
        try {
            // UTF-8 is named explicitly; if the platform rejects that encoding, the platform
            // default is used instead.
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return new String(data);
        }
    }

    public static String readText(String path) {
        return loadText(path);
    }

    // 截取 start 标记与 end 标记之间的文字（去掉两头的空白和换行）
    public static String extract(String text, String start, String end) {
        // The end marker is searched only after the start marker. An absent start gives indexOf
        // -1, so reading begins at start.length() - 1. An absent end gives -1 and substring
        // throws.
        int from = text.indexOf(start) + start.length();
        int to = text.indexOf(end, from);
        return text.substring(from, to).trim();
    }

    // 截取两个标记之间的文字，按行（\r\n）分开
    public static String[] extractSection(String text, String start, String end) {
        return split(extract(text, start, end), "\r\n");
    }

    // 按分隔符切开
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int from = 0;
        int at;
        // Each separator closes one part and the tail is always added, so n separators give n+1
        // parts; e.g. "a,,b" on "," gives "a", "", "b", and empty text gives one empty string.
        while ((at = text.indexOf(separator, from)) != -1) {
            parts.addElement(text.substring(from, at));
            from = at + separator.length();
        }
        parts.addElement(text.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // 先按分隔符分段，再把每段按像素宽度折成多行（空段保留为空行）
    public static String[] splitLines(String text, String separator, int width) {
        String[] parts = split(text, separator);
        Vector lines = new Vector();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int start = 0;
            do {
                // A line always takes at least one character, even one wider than width, and grows
                // while the next character still fits; e.g. if three characters of "abcdef" fit,
                // the first line is "abc".
                int end = start + 1;
                while (end < part.length() && font.substringWidth(part, start, end + 1 - start) <= width) {
                    end++;
                }
                // This happens only for an empty part: end starts at 1 and is pulled back to 0, so
                // the part becomes one empty line.
                if (end > part.length()) {
                    end = part.length();
                }
                lines.addElement(part.substring(start, end));
                start = end;
            } while (start < part.length());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // 按像素宽度折行（文字里的 \r\n 也换行）
    public static String[] wrapText(String text, int width) {
        return splitLines(text, "\r\n", width);
    }

    // 从 key=value 的配置文字里读出 key 的值（每行一项），没有时为 null
    public static String returnResource(String text, String key) {
        // Lines are split on \n and trimmed, which also drops a trailing \r. The first match wins,
        // and because the test includes "=", key "a" does not match the line "ab=1".
        String[] lines = split(text, "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return null;
    }

    // 带描边的字：先用描边色在四周各画一次，再用字色画在中间
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int color, int outlineColor,
            int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // 画图片的一块（transform 为 MIDP 的 Sprite.TRANS_* 值）
    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform,
            int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    // 读图片，失败时为 null
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("找不到图片: " + path);
            return null;
        }
    }

    // 末尾加一项（array 为 null 时新建）
    public static int[] append(int[] array, int value) {
        int length = array == null ? 0 : array.length;
        int[] result = new int[length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, length);
        }
        result[length] = value;
        return result;
    }

    // 去掉第 index 项，返回新的、短一项的数组
    public static int[] removeAt(int[] array, int index) {
        // index must lie inside the array; the two copies take the items before it and after it,
        // e.g. {5,6,7} without index 1 gives {5,7}.
        int[] result = new int[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    public static int[] removeInt(int[] array, int index) {
        return removeAt(array, index);
    }

    /**
     * The same removal as removeAt, for String arrays.
     */
    public static String[] removeString(String[] array, int index) {
        String[] result = new String[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }
}
