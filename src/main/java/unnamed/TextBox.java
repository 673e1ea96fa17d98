/*
 * Wraps a string into lines that fit the box width and draws them centred. Text taller than the
 * box shows through a window of lines that scrollUp and scrollDown move, with arrow marks where
 * more lines exist. setText builds a new list under the object's lock, and paint copies the list
 * under the same lock, so painting never sees it mid-rebuild.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// ============================================================
// 类名: TextBox
// 功能: 文本显示框，支持自动换行和滚动
// ============================================================
public final class TextBox {
    private int marginX;
    private int marginY;
    private int width;
    private int height;
    private Vector lines;
    private int textColor;
    private Font font = Font.getFont(0, 0, 8);
    /**
     * Sets the window of shown lines, with the first line inclusive and the last exclusive. It is
     * set only when the text overflows the box.
     */
    private int firstLine;
    private int lastLine;

    // 构造函数，设置位置和尺寸
    public TextBox(int x, int y, int w, int h) {
        this.lines = new Vector();
        this.textColor = 16777215;
        this.marginX = 10;
        this.marginY = 10;
        this.width = w;
        this.height = h;

    }

    // 设置显示字体
    public final void setFont(Font font) {
        this.font = font;
    }

    // 设置文本并自动换行
    public final synchronized void setText(String text) {
        if (this.lines != null) {
            this.lines.removeAllElements();
        }
        this.lines = null;
        // Each line may use the box width less one margin, so a 100 px box leaves 90 px.
        int maxWidth = this.width - this.marginX;
        Vector wrapped = new Vector();
        char[] chars = text.toCharArray();
        StringBuffer buffer = new StringBuffer(10);
        boolean lineDone = false;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            // 换行符和字符 'n' 都作为分行标记
            if (c != '\n' && c != 'n') {
                buffer.append(c);
                if (this.font.stringWidth(buffer.toString()) >= maxWidth) {
                    // 超出宽度时退回该字符，留到下一行
                    lineDone = true;
                    buffer.deleteCharAt(buffer.length() - 1);
                    // Stepping i back makes the loop read the removed character again as the first
                    // one of the next line.
                    i--;
                }
                if (i == length - 1) {
                    lineDone = true;
                }
            } else {
                lineDone = true;
            }
            if (lineDone) {
                wrapped.addElement(buffer.toString());
                buffer = new StringBuffer(10);
                lineDone = false;
            }
        }
        if (wrapped.size() * this.font.getHeight() >= this.height) {
            this.firstLine = 0;
            // Sets how many lines fit: a 100 px box with a 16 px font shows 100/16 = 6 lines,
            // indexes 0 to 5.
            this.lastLine = this.height / this.font.getHeight();
        }
        this.lines = wrapped;
    }

    // 绘制文本内容
    public final void paint(Graphics g) {
        g.setColor(this.textColor);
        g.setFont(this.font);
        String[] displayLines;
        synchronized (this) {
            displayLines = new String[this.lines.size()];
            for (int i = 0; i < this.lines.size(); i++) {
                displayLines[i] = (String) this.lines.elementAt(i);
            }
        }
        if (displayLines.length * this.font.getHeight() >= this.height) {
            for (int i = this.firstLine; i < this.lastLine; i++) {
                // Anchor 17 is TOP|HCENTER, so x is the midpoint of marginX and width.
                g.drawString(displayLines[i], (this.marginX + this.width) >> 1, this.marginY + ((i - this.firstLine) * this.font.getHeight()), 17);
            }
            int centerX = this.width >> 1;
            g.setColor(16777215);
            if (this.firstLine > 0) {
                g.fillTriangle(centerX, 1, centerX - 6, 7, centerX + 6, 7);
            }
            if (this.lastLine != displayLines.length) {
                g.fillTriangle(centerX - 6, this.height + 1, centerX + 6, this.height + 1, centerX, this.height + 7);
            }
        } else {
            for (int i = 0; i < displayLines.length; i++) {
                // Text that fits is centred vertically: the spare height (height minus lines times
                // font height) is halved and added to marginY.
                g.drawString(displayLines[i], (this.marginX + this.width) >> 1, this.marginY + ((this.height - (displayLines.length * this.font.getHeight())) / 2) + (i * this.font.getHeight()), 17);
            }
        }
        // Resets the clip to a fixed 240 x 320 area for whatever draws next.
        g.setClip(0, 0, 240, 320);
    }

    // 文本向上滚动一行
    public final void scrollUp() {
        if (this.firstLine > 0) {
            this.firstLine--;
            this.lastLine--;
        }
    }

    // 文本向下滚动一行
    public final void scrollDown() {
        // Stops once the window reaches the last line, so lastLine never passes lines.size().
        if (this.lastLine < this.lines.size()) {
            this.firstLine++;
            this.lastLine++;
        }
    }
}
