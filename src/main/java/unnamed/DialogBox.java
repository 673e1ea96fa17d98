/*
 * Shows a panel at the bottom of the screen in one of two modes. In dialog mode it pages through
 * wrapped text, with an optional speaker name and portrait. In choice mode it lists options for a
 * cursor pick. show and showOptions fill the shared layout fields and raise the active or choosing
 * flag. update reads keys each frame, updateAutoAdvance turns pages on a timer, and paint draws
 * whatever is up. Dialog mode takes input first, so a choice set while a dialog is open only
 * responds once the dialog closes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// 类名: DialogBox
// 功能: 对话框和选择框界面（支持说话人、分页和选项选择）
// ============================================================
public final class DialogBox {
    private String speakerName = "";    // 说话人姓名
    private Image portrait;             // 头像图片
    private boolean active;
    private StringBuffer textBuffer;
    /**
     * Counts the pages still to dismiss. Each advance subtracts one, and when the count is 1 or
     * less the advance closes the dialog instead of moving pageIndex.
     */
    private int pageCount;
    private int padding = 10;
    private int lineOffset = 7;
    private int boxHeight;
    private int lineHeight;
    /**
     * Holds the rows per page: show fixes it at 2 and showOptions sets it to the option count.
     * Both modes read this one field, so the later of the two calls decides it.
     */
    private byte rowCount;
    private String[] lines;
    private int pageIndex = 0;
    private String[] options;
    private int[] optionValues;
    private int selectedOption;
    /**
     * Holds the default passed to showOptions until a choice is confirmed, then the matching
     * optionValues entry.
     */
    private int result;
    private boolean choosing;
    private boolean chosen;
    private boolean autoAdvance;
    private MapScene owner;
    private int timeout = 25;

    // 构造函数，关联所属场景
    public DialogBox(MapScene screen) {
        this.owner = screen;
    }

    // 设置选项并显示选择框
    public final void showOptions(String[] opts, int optCount, int defaultValue, int[] optValues) {
        // opts and optValues need at least optCount entries, because paint and update index them
        // by rows 0 to optCount-1. The cursor always starts on the first row.
        this.options = opts;
        this.rowCount = (byte) optCount;
        this.result = defaultValue;
        this.optionValues = optValues;
        this.selectedOption = 0;
        computeLayout(this.rowCount);
        this.choosing = true;
    }

    // 显示对话框（faceId != -1 时加载头像）
    public final void show(int faceId, String text, boolean auto) {
        this.textBuffer = new StringBuffer(text.length());
        // A dialog page shows rowCount lines, here fixed at 2.
        this.rowCount = 2;
        this.autoAdvance = auto;
        if (faceId != -1) {
            DataFile face = new DataFile("/data/face.bin");
            FaceRecord faceRecord = face.getRecord(faceId);
            this.speakerName = faceRecord.getString(0);
            System.out.println(new StringBuffer("chatName:    ").append(this.speakerName).toString());
            try {
                String imgName = faceRecord.getString(1);
                this.portrait = ArrayUtil.loadImage(new StringBuffer(String.valueOf(GameData.imageRoot)).append(imgName).toString());
            } catch (Exception e) {
                e.printStackTrace();
                SoundManager.getInstance().showError("加载对话头像图片出错");
            }
        }
        textBuffer.append(text);
        if (this.textBuffer != null) {
            // The wrap width is 176 minus both paddings, the width of one sample glyph and 10
            // more. With padding 10 and a 12 px glyph, that gives 176-20-12-10 = 134 px.
            this.lines = ArrayUtil.wrapText(this.textBuffer.toString(), 176 - (this.padding << 1) - ArrayUtil.font.stringWidth("哈") - 10);
        }
        computeLayout(this.rowCount);
        int lineCount = lines.length;
        // This is a ceiling division of lines by rows. With 5 lines at 2 rows, 5%2=1, so there are
        // (5-1)/2+1 = 3 pages; 4 lines give exactly 2 pages.
        this.pageCount = lineCount % this.rowCount == 0 ? (lineCount - (lineCount % this.rowCount)) / this.rowCount : ((lineCount - (lineCount % this.rowCount)) / this.rowCount) + 1;
        this.active = true;
    }

    public final boolean isVisible() {
        return this.active;
    }

    public final boolean isChoosing() {
        return this.choosing;
    }

    public final boolean isChosen() {
        return this.chosen;
    }

    /**
     * The row height is the font's default line height but at least 20 px. One extra row is
     * reserved for the speaker line, so 2 rows at 20 px give a boxHeight of 60.
     */
    private void computeLayout(byte lineCount) {
        this.lineHeight = ArrayUtil.defaultLineHeight;
        if (this.lineHeight < 20) {
            this.lineHeight = 20;
        }
        this.boxHeight = (lineCount + 1) * this.lineHeight;
    }

    /**
     * Clears the dialog state but leaves the choosing flag and options untouched, so a choice set
     * by showOptions stays pending.
     */
    private void reset() {
        this.speakerName = null;
        this.portrait = null;
        this.textBuffer = null;
        this.active = false;
        this.pageIndex = 0;
        this.autoAdvance = false;
        this.selectedOption = 0;
        System.gc();
    }

    public final int getResult() {
        return this.result;
    }

    // 处理用户输入（翻页 / 选择导航）
    public final void update() {
        // Either key code, 65536 or 32, turns the page, or on the last page closes the dialog.
        if (this.active) {
            this.chosen = false;
            if (SoundManager.getInstance().isKeyHeld(65536) || SoundManager.getInstance().isKeyHeld(32)) {
                if (this.pageCount <= 1) {
                    reset();
                } else {
                    this.pageIndex++;
                }
                this.pageCount--;
            }
            SoundManager.update();
        } else if (this.choosing) {
            this.chosen = false;
            if (SoundManager.getInstance().isKeyHeld(65536) || SoundManager.getInstance().isKeyHeld(32)) {
                this.chosen = true;
                this.result = this.optionValues[this.selectedOption];
                this.choosing = false;
            }
            // Codes 4096 or 4 step to the previous row and 8192 or 256 to the next, each wrapping.
            // For example, stepping back from row 0 lands on rowCount-1.
            if (SoundManager.getInstance().isKeyHeld(4096) || SoundManager.getInstance().isKeyHeld(4)) {
                if (this.selectedOption > 0) {
                    this.selectedOption--;
                } else {
                    this.selectedOption = this.rowCount - 1;
                }
            } else if (SoundManager.getInstance().isKeyHeld(8192) || SoundManager.getInstance().isKeyHeld(256)) {
                if (this.selectedOption < this.rowCount - 1) {
                    this.selectedOption++;
                } else {
                    this.selectedOption = 0;
                }
            }
            SoundManager.update();
        }
    }

    // 自动翻页计时
    public final void updateAutoAdvance() {
        // Ticks once per call while an auto-advancing dialog is open. At zero it turns or closes
        // the page as the key path does and restarts the 25-call countdown.
        if (this.active && this.autoAdvance) {
            this.timeout--;
            if (this.timeout == 0) {
                this.chosen = false;
                if (this.pageCount <= 1) {
                    reset();
                    System.out.println("5555555555555555555555555");
                } else {
                    this.pageIndex++;
                }
                this.pageCount--;
                this.timeout = 25;
            }
        } else {
            this.owner.menuAnim.setFrame(0);
        }
    }

    // 绘制对话框或选择界面
    public final void paint(Graphics g) {
        if (this.active || this.choosing) {
            // The panel ends at the 208 px screen bottom: with a boxHeight of 60 it starts at
            // 208-60-18 = 130 and is 78 px tall.
            int top = (208 - this.boxHeight) - 18;
            BattleScreen.drawFramedPanel(g, 0, top, 176, this.boxHeight + 18, 0, 12169636, 0, 12331540, GameMenuScreen.kuang6Img, 0, 0, 0, 0, 2, 1);
            if (this.active) {
                if (this.portrait != null) {
                    ArrayUtil.drawImage(g, this.portrait, this.padding, top + this.lineHeight + 5, 36);
                    g.setColor(65535);
                    g.drawString(new StringBuffer(String.valueOf(this.speakerName)).append(":").toString(), this.portrait.getWidth() + (this.padding << 1), this.lineOffset + top, 20);
                } else {
                    g.setColor(65535);
                    g.drawString(new StringBuffer(String.valueOf(this.speakerName)).append(":").toString(), this.padding, this.lineOffset + top, 20);
                }
                g.setColor(16777215);
                for (int i = 0; i < this.rowCount; i++) {
                    // Lines for page p start at p × rowCount. Slots past the end stay empty.
                    if (i + (this.pageIndex * this.rowCount) < this.lines.length) {
                        g.drawString(this.lines[i + (this.pageIndex * this.rowCount)], this.padding, this.lineOffset + top + (this.lineHeight * (i + 1)), 20);
                    }
                }
                this.owner.menuAnim.drawFrame(g, 0, 156, top + this.boxHeight, false);
            }
            if (this.choosing) {
                // Draws every option in white, then redraws the selected one in another colour on
                // top to mark the cursor.
                for (int i = 0; i < this.rowCount; i++) {
                    g.setColor(16777215);
                    g.drawString(this.options[i], this.padding + 40, this.lineOffset + top + (this.lineHeight * (i + 1)), 20);
                }
                g.setColor(11250449);
                g.drawString(this.options[this.selectedOption], this.padding + 40, this.lineOffset + top + (this.lineHeight * (this.selectedOption + 1)), 20);
            }
        }
    }
}
