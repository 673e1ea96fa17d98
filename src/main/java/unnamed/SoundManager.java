/*
 * Singleton canvas whose own thread runs a fixed-rate frame loop. Each frame applies any pending
 * scene switch, turns held keys into repeats, runs the scene's input and update, repaints
 * synchronously, and then clears the key bits it saw. Key state is static and shared between key
 * callbacks and the loop thread. start must be called to begin the loop, and quit ends it by
 * clearing sceneManager. MIDI music goes through one MMAPI player at a time.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// ============================================================
// 类名: SoundManager
// 功能: 游戏引擎画布：帧循环、按键状态、场景切换请求和背景音乐
// ============================================================
public final class SoundManager extends Canvas implements Runnable {
    private static SoundManager instance;
    // 按键位：数字键 n 为 1<<n，* 1024，# 2048，上下左右 4096..32768，确认 65536，左右软键 131072/262144
    private static int keys;
    /**
     * Bits of keys currently down. Each repeat ORs them back into keys.
     */
    private static int heldKeys;
    /**
     * Time in ms when held keys next repeat. For example, with delay 40, a press at 1000 sets
     * 1040; the frame at 1040 repeats and sets 1070.
     */
    private static long nextRepeat;
    private static int repeatDelay = 40;
    private static int repeatInterval = 30;

    SceneManager sceneManager;
    /**
     * -1 means no switch is pending. Any id of 0 or more is applied at the start of the next
     * frame.
     */
    int pendingScene = -1;
    /**
     * Milliseconds per frame, so 16 gives about 62 frames per second.
     */
    private int frameTime = 16;
    private int frameCount;
    private boolean runMode;
    private Player player;

    public boolean enabled;
    public boolean active;
    public boolean introShown;
    public boolean isGameRunning;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private SoundManager() {
        setFullScreenMode(true);
    }

    // 由启动程序调用：进入第一个场景并开始帧循环
    public final void start(SceneManager manager) {
        this.sceneManager = manager;
        manager.start();
        // The loop thread starts only after the manager has been started.
        new Thread(this).start();
    }

    public final void run() {
        while (this.sceneManager != null) {
            long begin = System.currentTimeMillis();
            try {
                frame(begin);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Sleeps for the rest of the frame. A 10 ms frame sleeps 6; a 20 ms frame gives -4 and
            // sleeps 1, so the thread always yields.
            long wait = this.frameTime - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    // 一帧：切换请求的场景，然后输入、更新、绘制
    final void frame(long now) {
        if (this.pendingScene >= 0) {
            int id = this.pendingScene;
            // Reset before switching, so a requestScene made during the switch survives for the
            // next frame.
            this.pendingScene = -1;
            this.sceneManager.switchScene(id);
            // 载入新场景期间按下的键不带进新场景
            clearKeys();
        }
        if (heldKeys != 0 && now >= nextRepeat) {
            keys |= heldKeys;
            nextRepeat = now + repeatInterval;
        }
        // 帧内（handleInput 之后）才按下的键留给下一帧
        int seen = keys;
        Scene scene = this.sceneManager.getScene();
        if (scene != null) {
            scene.handleInput();
            scene.update();
        }
        repaint();
        // serviceRepaints blocks until paint has run, so drawing finishes before keys are cleared.
        serviceRepaints();
        // Bits seen at frame start are cleared even if the same key was pressed again during the
        // frame.
        keys &= ~seen;
        this.frameCount++;
    }

    protected final void paint(Graphics g) {
        Scene scene = this.sceneManager == null ? null : this.sceneManager.getScene();
        if (scene != null) {
            // The clip is reset before every scene paint, so a clip left by the previous paint
            // does not carry over.
            g.setClip(0, 0, getWidth(), getHeight());
            scene.paint(g);
        }
    }

    // 场景切换请求，在两帧之间由 SceneManager.switchScene 执行
    public final void requestScene(int sceneId) {
        this.pendingScene = sceneId;
    }

    static int keyMask(int keyCode) {
        // Digit characters 48 to 57 map to bits 0 to 9; for example, 53 gives 1<<5 = 32. Unmapped
        // codes give 0 and set no bit.
        if (keyCode >= 48 && keyCode <= 57) {
            return 1 << (keyCode - 48);
        }
        switch (keyCode) {
            case 42:
                return 1024;
            case 35:
                return 2048;
            case -1:
                return 4096;
            case -2:
                return 8192;
            case -3:
                return 16384;
            case -4:
                return 32768;
            case -5:
                return 65536;
            case -6:
                return 131072;
            case -7:
                return 262144;
            default:
                return 0;
        }
    }

    protected final void keyPressed(int keyCode) {
        int mask = keyMask(keyCode);
        keys |= mask;
        heldKeys |= mask;
        // Any new press restarts the repeat delay for all held keys.
        nextRepeat = System.currentTimeMillis() + repeatDelay;
    }

    protected final void keyReleased(int keyCode) {
        // Only the held bit is cleared. The pressed bit stays until a frame consumes it, so a
        // press and release between frames still registers.
        heldKeys &= ~keyMask(keyCode);
    }

    // 按下（含按住后的重复）过的键，-1 表示任意键
    public final boolean isKeyPressed(int mask) {
        return (keys & mask) != 0;
    }

    public final boolean isKeyHeld(int mask) {
        // isKeyHeld and isPressed test the same bits as isKeyPressed.
        return isKeyPressed(mask);
    }

    public final boolean isPressed(int mask) {
        return isKeyPressed(mask);
    }

    public static void clearKeys() {
        keys = 0;
        // Clearing heldKeys also stops repeats until a key is pressed again.
        heldKeys = 0;
    }

    public static void onKeyHandled() {
        clearKeys();
    }

    public static void update() {
        clearKeys();
    }

    public static void reset() {
        clearKeys();
    }

    // 按住一个键时，首次重复前的延时和之后的间隔（毫秒）
    public static void setRepeatDelay(int delay, int interval) {
        repeatDelay = delay;
        repeatInterval = interval;
    }

    public final void setFrameRate(int fps) {
        // Integer division: 60 gives 16 and 30 gives 33, while 0 throws ArithmeticException.
        this.frameTime = 1000 / fps;
    }

    public final int getFrameTime() {
        return this.frameTime;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setRunMode(boolean run) {
        this.runMode = run;
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        // Covers a fixed 176x208 area from the origin, whatever the canvas size.
        g.fillRect(0, 0, 176, 208);
    }

    public static void drawBackground(Graphics g, int color) {
        fillScreen(g, color);
    }

    public final void showError(String message) {
        System.out.println(message);
    }

    // 播放背景音乐，loop 为 -1 时循环；设备不能播放时静默
    public final void playMusic(String path, int loop) {
        // The old player is closed first, so only one is ever held.
        stopMusic();
        try {
            InputStream in = getClass().getResourceAsStream(path);
            this.player = Manager.createPlayer(in, "audio/midi");
            // MMAPI rejects a loop count of 0, so 0 is played once.
            this.player.setLoopCount(loop == 0 ? 1 : loop);
            this.player.start();
        } catch (Throwable e) {
            this.player = null;
        }
    }

    public final void stopMusic() {
        if (this.player != null) {
            try {
                this.player.close();
            } catch (Throwable e) {
            }
            // The field is cleared even when close fails.
            this.player = null;
        }
    }

    public final void quit() {
        stopMusic();
        // A null manager ends the run loop after the current frame, and paint then draws nothing.
        this.sceneManager = null;
        main.Main.getInstance().notifyDestroyed();
    }
}
