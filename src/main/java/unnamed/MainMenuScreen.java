/*
 * Runs the title and main menu as a small state machine kept in the byte field state, which
 * handleInput, update and paint each switch on. init must run first: it loads the images, help and
 * about text and optional extra-menu config, starts the title music, and picks state 0 (loading
 * bar) on the first visit or state 3 (menu) once SoundManager.introShown is set. From the menu,
 * confirm moves to a sub-screen state: 5 save slots, 6 sound settings, 7 help, 8 about, 4 new
 * game, 9 extra link, 10 exit. update hands control to another GameData scene or quits from states
 * 4, 9 and 10, and release drops the skin images shared through GameMenuScreen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Scene {
    /**
     * Holds two animations: 0 is played once in state 2 and 1 loops behind the menu in state 3; it
     * is released and nulled when a new game starts or a slot is loaded.
     */
    private Sprite roleAnim;
    private Image mainMenuWord;
    private Image menuBackground;
    /**
     * Both arrays are filled once in init from /txt/about.txt and drawn line by line in states 7
     * and 8.
     */
    private String[] helpLines, aboutLines;
    private GameData gameData = GameData.getInstance();
    private SoundManager canvas = SoundManager.getInstance();
    private GameMenuScreen uiSkin = new GameMenuScreen();
    /**
     * Loading bar values: update moves scrollPos toward scrollTarget in steps of 10; the target
     * tops out at 100, so scrollPos + 10 stays within byte range.
     */
    private byte scrollTarget, scrollPos;
    private String roleAnimPath, rolePath;
    /**
     * Ranges 0 to 6; it picks both the label row shown from mainMenuWord and the state that
     * confirm moves to.
     */
    private int menuIndex;
    /**
     * Starts at -30, so menuOffset + 30 is 0 and the save slot panels sit at y 10, 70 and 130.
     */
    private byte menuOffset;
    private String addMenuText;
    private String addMenuLink;
    private boolean showMessage;
    private String message;
    /**
     * Counts 0 to 10 and then wraps, clearing showMessage, so a message stays up for at most 11
     * update calls.
     */
    private int frameCounter;
    /**
     * Distance of the two menu background copies from the screen centre; navigation sets it to the
     * background width and update grows it to width + 39.
     */
    private int slideOffset;
    /**
     * Only set to 3 inside paint for state 5; until that first paint it is 0, so the down keys
     * cannot move archiveSelected.
     */
    private int archiveCount;
    private byte archiveSelected;
    private boolean hasAddMenu;
    private final int lineHeight;
    private byte state;
    private boolean started;
    private boolean loaded;
    /**
     * 0 means music on and 1 means off; set by the music prompt and by the sound settings screen.
     */
    private byte musicToggle;

    public MainMenuScreen() {
        this.lineHeight = ArrayUtil.fontHeight + 1;
        this.musicToggle = 0;
        this.archiveSelected = 0;
        this.menuOffset = -30;
    }

    public final void init() {
        this.started = true;
        this.gameData.busy = false;
        this.roleAnimPath = "/role/start.ani";
        this.rolePath = "/role/";
        this.scrollTarget = 0;
        this.menuIndex = 0;
        this.hasAddMenu = false;
        this.loaded = false;
        // started was set true just above, so the animation is always created here.
        if (this.started) {
            this.roleAnim = new Sprite(this.roleAnimPath, this.rolePath);
        }
        /*
         * 加载
         */
        try {
            // An IOException on any image skips the loads after it, leaving those fields as they
            // were (null on a first run) for paint to use.
            this.mainMenuWord = Image.createImage("/ui/mainMenuWord.png");
            this.uiSkin.longWenImg = Image.createImage("/ui/longwen.png");
            this.menuBackground = Image.createImage("/ui/menu1.png");
            this.uiSkin.wordImg = Image.createImage("/ui/word.png");
            // kuang5Img and kuang6Img are static on GameMenuScreen, so these loads and their
            // clearing in release affect every GameMenuScreen user.
            GameMenuScreen.kuang5Img = Image.createImage("/ui/kuang5.png");
            GameMenuScreen.kuang6Img = Image.createImage("/ui/kuang6.png");
            this.uiSkin.kuang7Img = Image.createImage("/ui/kuang7.png");
            this.uiSkin.kuang8Img = Image.createImage("/ui/kuang8.png");
            this.uiSkin.kuang4Img = Image.createImage("/ui/kuang4.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        /*
         * 加载进度
         */
        this.scrollTarget = 20;
        this.scrollTarget = 60;
        // The config text is only searched for the addMenu and addMenuLink keys below.
        String config = ArrayUtil.loadText("/sys/m.ps");
        /*
         * 读取帮助和关于我们信息
         */
        String txt = ArrayUtil.loadText("/txt/about.txt");
        // Takes the text between the help: and helpEnd markers, splits it on CRLF and passes 156
        // as the splitLines limit; the about text uses its own markers the same way.
        this.helpLines = ArrayUtil.splitLines(ArrayUtil.extract(txt, "help:", "helpEnd"), "\r\n", 156);
        this.aboutLines = ArrayUtil.splitLines(ArrayUtil.extract(txt, "aboutUs:", "aboutUsEnd"), "\r\n",
                156);
        /*
         * 附加游戏配置
         */
        this.addMenuText = ArrayUtil.returnResource(config, "addMenu");
        // A missing or empty addMenu entry disables menu item 2; the link is read only when the
        // item exists.
        if (this.addMenuText == null || this.addMenuText.equals("")) {
            this.hasAddMenu = false;
        } else {
            this.hasAddMenu = true;
            this.addMenuLink = ArrayUtil.returnResource(config, "addMenuLink");
        }
        this.scrollTarget = 100;
        // Starts at the fully open value where update stops sliding, so the first menu frame shows
        // no slide.
        this.slideOffset = this.menuBackground.getWidth() + 39;
        /*
         * 加载音乐
         */
        this.gameData.musicPath = "/music/piantou.mid";
        // Path and loop count are stored on GameData so the music prompt and sound settings replay
        // the same track.
        this.gameData.musicLoop = -1;
        if (GameData.musicEnabled) {
            this.canvas.playMusic(this.gameData.musicPath, this.gameData.musicLoop);
        }
        // introShown lives on the SoundManager singleton and survives later init calls, so only
        // the first visit shows the loading bar and music prompt.
        if (this.canvas.introShown) {
            this.state = 3;
        } else {
            this.state = 0;
            this.canvas.introShown = true;
        }
        this.canvas.isGameRunning = true;
        System.gc();
    }

    /**
     * Clears only the skin images; mainMenuWord, menuBackground and roleAnim keep their
     * references.
     */
    public final void release() {
        this.uiSkin.wordImg = null;
        GameMenuScreen.kuang5Img = null;
        GameMenuScreen.kuang6Img = null;
        this.uiSkin.kuang7Img = null;
        this.uiSkin.kuang8Img = null;
        this.uiSkin.kuang4Img = null;
        this.uiSkin.longWenImg = null;
    }

    /**
     * Most branches end with SoundManager.clearKeys so one press is handled once; states 4, 9 and
     * 10 ignore input and let update act.
     */
    public final void handleInput() {
        switch (this.state) {
            case 1:
                // Code 131072 turns music on and starts it, 262144 turns it off; either one then
                // goes to the intro animation when started is set, otherwise to the menu.
                if (this.canvas.isKeyPressed(131072)) {
                    GameData.musicEnabled = true;
                    this.canvas.playMusic(this.gameData.musicPath, this.gameData.musicLoop);
                    this.musicToggle = 0;
                    if (this.started) {
                        this.state = 2;
                    } else {
                        this.state = 3;
                    }
                } else if (this.canvas.isKeyPressed(262144)) {
                    GameData.musicEnabled = false;
                    this.musicToggle = 1;
                    if (this.started) {
                        this.state = 2;
                    } else {
                        this.state = 3;
                    }
                }
                SoundManager.clearKeys();
                return;
            case 2:
                // Any of these three codes skips the rest of the intro animation.
                if (this.canvas.isKeyPressed(65536) || this.canvas.isKeyPressed(32)
                        || this.canvas.isKeyPressed(131072)) {
                    this.state = 3;
                }
                SoundManager.clearKeys();
                return;
            case 3:
                // Moves backward, wrapping from 0 to 6; index 3 is always passed over and 2 is
                // passed over when there is no extra menu, e.g. from 4 without it: 3, then 2, then
                // 1.
                if (this.canvas.isKeyPressed(16384) || this.canvas.isKeyPressed(16)) {
                    if (this.menuIndex > 0) {
                        this.menuIndex--;
                        // 跳过第3项以及未配置的附加菜单项
                        if (this.menuIndex == 3) {
                            this.menuIndex--;
                        }
                        if (!this.hasAddMenu && this.menuIndex == 2) {
                            this.menuIndex--;
                        }
                    } else {
                        this.menuIndex = 6;
                    }
                    // Setting slideOffset back to the width puts the background halves together
                    // again so update slides them open for the new label.
                    this.slideOffset = this.menuBackground.getWidth();
                } else if (this.canvas.isKeyPressed(32768) || this.canvas.isKeyPressed(64)) {
                    // Moves forward with the same skips, wrapping from 6 to 0; e.g. from 1 without
                    // the extra menu: 2, then 3, then 4.
                    if (this.menuIndex < 6) {
                        this.menuIndex++;
                        if (!this.hasAddMenu && this.menuIndex == 2) {
                            this.menuIndex++;
                        }
                        if (this.menuIndex == 3) {
                            this.menuIndex++;
                        }
                    } else {
                        this.menuIndex = 0;
                    }
                    this.slideOffset = this.menuBackground.getWidth();
                } else if (this.canvas.isKeyPressed(65536) || this.canvas.isKeyPressed(32)
                        || this.canvas.isKeyPressed(131072)) {
                    switch (this.menuIndex) {
                        case 0:
                            // Game data is reset and the intro sprite released before state 4,
                            // whose update hands over to scene 3.
                            GameData.getInstance().reset();
                            this.state = 4;
                            this.roleAnim.release();
                            this.roleAnim = null;
                            break;
                        case 1:
                            // Slot info is loaded before reset so slotUsed and the slot stats are
                            // ready for the state 5 list.
                            GameData.getInstance().loadSlotInfo();
                            GameData.getInstance().reset();
                            this.state = 5;
                            break;
                        case 2:
                            this.state = 9;
                            break;
                        case 3:
                            this.state = 6;
                            break;
                        case 4:
                            this.state = 7;
                            break;
                        case 5:
                            this.state = 8;
                            break;
                        case 6:
                            this.state = 10;
                            break;
                        default:
                            break;
                    }
                    // Confirm also resets slideOffset to the fully open value, so no slide runs.
                    this.slideOffset = this.menuBackground.getWidth() + 39;
                }
                SoundManager.clearKeys();
                return;
            case 4:
                return;
            case 5:
                // 262144 leaves the slot list and resets the selection to the first slot.
                if (this.canvas.isKeyPressed(262144)) {
                    this.state = 3;
                    this.archiveSelected = 0;
                } else if (this.canvas.isKeyPressed(4096) || this.canvas.isKeyPressed(4)) {
                    if (this.archiveSelected > 0) {
                        this.archiveSelected--;
                    }
                } else if (this.canvas.isKeyPressed(8192) || this.canvas.isKeyPressed(256)) {
                    // With archiveCount at 3 the selection stays within 0 to 2.
                    if (this.archiveSelected < this.archiveCount - 1) {
                        this.archiveSelected++;
                    }
                } else if (this.canvas.isKeyPressed(65536) || this.canvas.isKeyPressed(32)) {
                    // Only a slot marked 1 in slotUsed is loaded: it is read, applied, and the
                    // game moves to scene 4 with continueGame set.
                    if (GameData.getInstance().slotUsed[this.archiveSelected] == 1) {
                        GameData.getInstance().continueGame = true;
                        GameData.getInstance().loadSlot(this.archiveSelected);
                        GameData.getInstance().applyLoad();
                        GameData.getInstance().setScene((byte) 4);
                        this.roleAnim.release();
                        this.roleAnim = null;
                    } else {
                        // An empty slot shows the message until frameCounter next wraps, and the
                        // selection returns to slot 0.
                        this.showMessage = true;
                        this.message = "没有存档";
                        this.archiveSelected = 0;
                    }
                }
                SoundManager.clearKeys();
                return;
            case 6:
                if (this.canvas.isKeyPressed(65536) || this.canvas.isKeyPressed(32)
                        || this.canvas.isKeyPressed(131072)) {
                    // Confirm applies the current toggle: 0 starts the stored track and 1 stops
                    // music.
                    if (this.musicToggle == 0) {
                        GameData.musicEnabled = true;
                        this.canvas.playMusic(this.gameData.musicPath, this.gameData.musicLoop);
                    } else {
                        this.canvas.stopMusic();
                        GameData.musicEnabled = false;
                    }
                } else if (this.canvas.isKeyPressed(262144)) {
                    this.state = 3;
                } else if (this.canvas.isKeyPressed(4096) || this.canvas.isKeyPressed(4)
                        || this.canvas.isKeyPressed(16384) || this.canvas.isKeyPressed(16)) {
                    // These codes only move the highlight; nothing changes until confirm.
                    this.musicToggle = 0;
                } else if (this.canvas.isKeyPressed(8192) || this.canvas.isKeyPressed(256)
                        || this.canvas.isKeyPressed(32768) || this.canvas.isKeyPressed(64)) {
                    this.musicToggle = 1;
                }
                SoundManager.clearKeys();
                return;
            case 7:
                // Only 262144 leaves help; confirm codes and codes 4096 or 4 just clear pending
                // keys, while other input returns without clearing them.
                if (!this.canvas.isKeyPressed(65536) && !this.canvas.isKeyPressed(32)
                        && !this.canvas.isKeyPressed(131072)) {
                    if (this.canvas.isKeyPressed(262144)) {
                        this.state = 3;
                        SoundManager.clearKeys();
                        return;
                    }
                    if (!this.canvas.isKeyPressed(4096) && !this.canvas.isKeyPressed(4)) {
                        this.canvas.isKeyPressed(8192);
                        return;
                    }
                }
                SoundManager.clearKeys();
                return;
            case 8:
                // 262144 returns to the menu unless one of the confirm codes is also pressed in
                // the same frame.
                if (!this.canvas.isKeyPressed(65536) && !this.canvas.isKeyPressed(32)
                        && !this.canvas.isKeyPressed(131072) && this.canvas.isKeyPressed(262144)) {
                    this.state = 3;
                }
                SoundManager.clearKeys();
                return;
            case 9:
                return;
            case 10:
                return;
            default:
                return;
        }
    }

    public final void update() {
        // This timer runs in every state, so the save slot message clears on its own.
        if (this.frameCounter < 10) {
            this.frameCounter++;
        } else {
            this.frameCounter = 0;
            this.showMessage = false;
        }
        switch (this.state) {
            case 0:
                // With scrollTarget at 100 from init, scrollPos climbs 0, 10, ... 100 over ten
                // calls; the clamp stops overshoot when the target is not a multiple of 10.
                if (this.scrollPos < this.scrollTarget) {
                    this.scrollPos = (byte) (this.scrollPos + 10);
                    if (this.scrollPos > this.scrollTarget) {
                        this.scrollPos = this.scrollTarget;
                        return;
                    }
                    return;
                }
                // When the bar is full, both values are reset so a later visit starts from zero.
                // Then it goes to the music prompt, which leads on to the animation or the menu.
                this.scrollPos = 0;
                this.scrollTarget = 0;
                // Goes to the music prompt when started is set, otherwise straight to the menu.
                if (this.started) {
                    this.state = 1;
                } else {
                    this.state = 3;
                }
                this.scrollTarget = 0;
                return;
            case 1:
                return;
            case 2:
                // When the frame number from nextFrame(0) reaches the last frame of animation 0,
                // the sprite is positioned with setPosition(1, 0) and the menu takes over.
                if (this.roleAnim.nextFrame(0) >= this.roleAnim.getLength(0) - 1) {
                    this.roleAnim.setPosition(1, 0);
                    this.state = 3;
                    return;
                }
                return;
            case 3:
                this.roleAnim.nextFrame(1);
                // The halves open by 2 pixels a frame; e.g. width 40 runs 40, 42 ... 80, stopping
                // after 20 frames once 80 reaches the limit 79.
                if (this.slideOffset < this.menuBackground.getWidth() + 39) {
                    this.slideOffset += 2;
                    return;
                }
                return;
            case 4:
                // Runs on every update while in state 4, asking GameData for scene 3.
                this.gameData.setScene((byte) 3);
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                // The extra link is handed to the platform, and the app quits whether or not the
                // request throws.
                try {
                    main.Main.getInstance().platformRequest(this.addMenuLink);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.canvas.quit();
                return;
            case 10:
                this.canvas.quit();
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics g) {
        // The background is drawn first in every state, and the message overlay at the end goes on
        // top.
        SoundManager.drawBackground(g, 0);
        g.setColor(16777215);
        switch (this.state) {
            case 1:
                /*
                 * 是否打开音乐
                 */
                g.setColor(16777215);
                // Music prompt with the two choices drawn at the bottom left and bottom right
                // corners.
                g.drawString("是否开启音乐？", 88, 104, Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(65535);
                g.drawString("开", 2, 206, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("关", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 2:
                this.roleAnim.draw(g, 0, 88, 146, false);
                break;
            case 3:
                this.roleAnim.draw(g, 1, 88, 146, false);
                // menuY places a 36 pixel high box at the bottom edge of the background, which is
                // drawn at y 138; the four nested fills of 36, 34, 32 and 30 pixels form a layered
                // border.
                int menuY = 138 + this.menuBackground.getHeight() - 36;
                g.setColor(1579542);
                g.fillRect(47, menuY, 83, 36);
                g.setColor(12697272);
                g.fillRect(47, menuY + 1, 83, 34);
                g.setColor(1579542);
                g.fillRect(47, menuY + 2, 83, 32);
                g.setColor(5446417);
                g.fillRect(47, menuY + 3, 83, 30);
                GameMenuScreen.drawPanel(g, 51, menuY + 5, 74, 26, 15247695, 12331540, 1, 1,
                        this.uiSkin.longWenImg, 2, 1, 0, this.uiSkin.longWenImg.getWidth(), 0, 0,
                        this.uiSkin.kuang8Img, 1, 1, 1, 1, 2, 0);
                // mainMenuWord is a vertical strip of seven labels; the clip shows one label
                // height and the image is shifted up by menuIndex labels, e.g. height 112 gives 16
                // pixel labels and index 4 is drawn 64 pixels higher.
                g.setClip(0, menuY + 12, 176, this.mainMenuWord.getHeight() / 7);
                g.drawImage(this.mainMenuWord, 88, menuY + 12 - this.menuIndex * this.mainMenuWord.getHeight() / 7,
                        Graphics.TOP | Graphics.HCENTER);
                // The clip must be restored to the full 176 by 208 area before the background
                // copies are drawn.
                g.setClip(0, 0, 176, 208);
                // The left copy ends at x 88 - slideOffset + width and the right copy, drawn with
                // transform 2, starts at 88 + slideOffset - width; at slideOffset equal to width
                // both meet at x 88, and larger values part them to uncover the label box.
                ArrayUtil.drawRegion(g, this.menuBackground, 0, 0, this.menuBackground.getWidth(),
                        this.menuBackground.getHeight(), 0, 88 - this.slideOffset, 138, Graphics.TOP | Graphics.LEFT);
                ArrayUtil.drawRegion(g, this.menuBackground, 0, 0, this.menuBackground.getWidth(),
                        this.menuBackground.getHeight(), 2, 88 + this.slideOffset, 138,
                        Graphics.TOP | Graphics.RIGHT);
                break;
            case 5:
                BattleScreen.drawFramedPanel(g, 0, 0, 176, 208, 0, 9209989, 0, 5446417, GameMenuScreen.kuang5Img, 1,
                        0, 0, 1, 3, 1);
                // Fixes the slot count that handleInput uses to limit the selection.
                this.archiveCount = 3;
                for (int i = 0; i < this.archiveCount; i++) {
                    if (this.archiveSelected == i) {
                        // The selected slot panel uses a different colour pair from the others;
                        // each panel is 55 pixels high on a 60 pixel pitch.
                        BattleScreen.drawFramedPanel(g, 20, (this.menuOffset + 30) + 10 + (i * 60), 136, 55,
                                5592337, 11181090, 1, 1, this.uiSkin.kuang8Img, 1, 1, 1, 1, 2, 0);
                    } else {
                        BattleScreen.drawFramedPanel(g, 20, (this.menuOffset + 30) + 10 + (i * 60), 136, 55,
                                15247695, 12331540, 1, 1, this.uiSkin.kuang8Img, 1, 1, 1, 1, 2, 0);
                    }
                    g.setColor(16777215);
                    // With statistics on, a used slot shows two stat lines and an empty one shows
                    // its numbered label; with statistics off, only the label is drawn.
                    if (GameData.getInstance().isOpenGameStatistical) {
                        if (GameData.getInstance().slotUsed[i] == 1) {
                            String extraInfoLine = String.valueOf(GameData.getInstance().slotLevels[i]) + " 等级 "
                                    + GameData.getInstance().slotGold[i];
                            String statusInfoLine = String.valueOf(GameData.getInstance().slotHp[i]) + "/"
                                    + GameData.getInstance().slotMaxHp[i] + "/"
                                    + GameData.getInstance().slotMp[i] + " "
                                    + GameData.getInstance().slotMaxMp[i] + ":"
                                    + GameData.getInstance().slotAtk[i] + ":"
                                    + GameData.getInstance().slotDef[i];
                            g.drawString(extraInfoLine, 88, (this.menuOffset + 30) + 20 + (i * 60),
                                    Graphics.TOP | Graphics.HCENTER);
                            g.drawString(statusInfoLine, 88,
                                    ((this.menuOffset + 30) + 20 + (i * 60)) + ArrayUtil.fontHeight,
                                    Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString("存档" + (i + 1) + ":", 88, (this.menuOffset + 30) + 20 + (i * 60),
                                    Graphics.TOP | Graphics.HCENTER);
                            g.drawString("", 88, ((this.menuOffset + 30) + 20 + (i * 60)) + ArrayUtil.fontHeight,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                    } else {
                        g.drawString("存档" + (i + 1) + ":", 88, (this.menuOffset + 30) + 20 + (i * 60),
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            case 6:
                BattleScreen.drawFramedPanel(g, 0, 0, 176, 208, 0, 9209989, 0, 5446417, GameMenuScreen.kuang5Img, 1,
                        0, 0, 1, 3, 1);
                g.setColor(65535);
                BattleScreen.drawFramedPanel(g, 2, 37, 172, 162, 15247695, 12331540, 1, 1,
                        this.uiSkin.kuang8Img, 1, 1, 1, 1, 2, 0);
                g.setColor(16777215);
                g.drawString("声音设置", 88, 40, Graphics.TOP | Graphics.HCENTER);
                g.drawString("开", 48, 105, Graphics.TOP | Graphics.RIGHT);
                g.drawString("关", 128, 105, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
                // blinkTick advances blinkPhase, which drawSelectBox uses for the highlight.
                GameMenuScreen.blinkTick();
                if (this.musicToggle == 0) {
                    // The box hugs the left option, whose text is right-aligned at x 48, so it
                    // starts one pixel left of the text width.
                    GameMenuScreen.drawSelectBox((48 - ArrayUtil.font.stringWidth("开")) - 1, 104,
                            ArrayUtil.font.stringWidth("开") + 1, ArrayUtil.fontHeight + 1, 65280,
                            0, g, GameMenuScreen.blinkPhase);
                    break;
                }
                GameMenuScreen.drawSelectBox(127, 104, ArrayUtil.font.stringWidth("开") + 1,
                        ArrayUtil.fontHeight + 1, 65280, 0, g,
                        GameMenuScreen.blinkPhase);
                break;
            case 7:
                BattleScreen.drawFramedPanel(g, 0, 0, 176, 208, 0, 9209989, 0, 5446417, GameMenuScreen.kuang5Img, 1,
                        0, 0, 1, 3, 1);
                g.setColor(16777215);
                g.drawString("游戏帮助", 88, 25, Graphics.BOTTOM | Graphics.HCENTER);
                // Help lines start at y 30, each lineHeight below the one before.
                for (int i = 0; i < this.helpLines.length; i++) {
                    g.drawString(this.helpLines[i], 10, 30 + this.lineHeight * i, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 8:
                BattleScreen.drawFramedPanel(g, 0, 0, 176, 208, 0, 9209989, 0, 5446417, GameMenuScreen.kuang5Img, 1,
                        0, 0, 1, 3, 1);
                g.setColor(16777215);
                g.drawString("关于我们", 88, 25, Graphics.BOTTOM | Graphics.HCENTER);
                for (int i = 0; i < this.aboutLines.length; i++) {
                    g.drawString(this.aboutLines[i], 10, 30 + this.lineHeight * i, Graphics.TOP | Graphics.LEFT);
                }
                break;
            default:
                break;
        }
        // The message overlay is drawn whatever the state, centred on the screen.
        if (this.showMessage) {
            ArrayUtil.drawOutlinedString(g, this.message, 88, 104, 16711680, 16777215,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }
}
