/*
 * Checks the engine singleton from SoundManager and the test canvas on the headless device
 * TestHost sets up. Each key code sets one bit, frame() runs handleInput before update and clears
 * keys after it, and a scene request waits for the next frame. Tests that attach a SceneManager
 * put null back because the singleton outlives each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// 引擎：按键位、场景请求；测试画布：* 与 # 轮换
public class EngineTest {
    @BeforeClass
    public static void device() {
        TestHost.init();
    }

    @Test
    public void keysAreOneBitMask() {
        SoundManager engine = SoundManager.getInstance();
        SoundManager.clearKeys();
        engine.keyPressed(50);
        engine.keyPressed(-6);
        // Key 50 sets bit 4 and -6 sets bit 131072, and 4096 belongs to neither; -1 has every bit
        // set, so it matches whichever key is down.
        assertTrue(engine.isKeyPressed(4));
        assertTrue(engine.isKeyPressed(131072));
        assertFalse(engine.isKeyPressed(4096));
        assertTrue(engine.isKeyPressed(-1));
        engine.keyPressed(42);
        engine.keyPressed(-4);
        // Keys 42 and -4 add bits 1024 and 32768, and isKeyHeld accepts the mask of both.
        assertTrue(engine.isKeyHeld(1024 | 32768));
        SoundManager.clearKeys();
        assertFalse(engine.isKeyPressed(-1));
    }

    // 一帧的 handleInput 之后才按下的键，下一帧的 handleInput 读得到，之后才清掉
    @Test
    public void pressDuringFrameIsSeenNextFrame() throws Exception {
        final SoundManager engine = SoundManager.getInstance();
        final int[] seen = new int[2];
        Scene scene = new Scene() {
            public void init() {
            }

            public void release() {
            }

            public void handleInput() {
                seen[0] += engine.isKeyPressed(32768) ? 1 : 0;
            }

            public void update() {
                // Only the first update presses and releases -4, after that frame's handleInput
                // has already run.
                if (seen[1]++ == 0) {
                    engine.keyPressed(-4);
                    engine.keyReleased(-4);
                }
            }

            public void paint(Graphics g) {
            }
        };
        SceneManager manager = new SceneManager();
        java.lang.reflect.Field current = SceneManager.class.getDeclaredField("scene");
        current.setAccessible(true);
        current.set(manager, scene);
        engine.sceneManager = manager;
        SoundManager.clearKeys();
        // Frame one misses the press, frame two reads it and frame three finds it cleared, so the
        // count ends at 1.
        engine.frame(0);
        engine.frame(0);
        engine.frame(0);
        assertEquals(1, seen[0]);
        engine.sceneManager = null;
    }

    @Test
    public void sceneRequestIsCarriedOutBetweenFrames() {
        SoundManager engine = SoundManager.getInstance();
        SceneManager manager = new SceneManager();
        engine.sceneManager = manager;
        manager.start();
        assertTrue(manager.getScene() instanceof LogoScreen);
        // The request is only stored: the LogoScreen stays until frame() carries it out, and 7
        // selects ExtraScreen.
        engine.requestScene(7);
        assertTrue(manager.getScene() instanceof LogoScreen);
        engine.frame(0);
        assertTrue(manager.getScene() instanceof ExtraScreen);
        engine.sceneManager = null;
    }

    /**
     * Paints the canvas into a 176x208 image and returns its pixels row by row, so two screens can
     * be compared by hash.
     */
    private static int[] shot(GameCanvas canvas) {
        Image image = Image.createImage(176, 208);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[176 * 208];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 208);
        return pixels;
    }

    @Test
    public void testCanvasKeysCycleWhatItDraws() throws Exception {
        GameCanvas canvas = new GameCanvas();
        int[] before = shot(canvas);
        canvas.keyPressed('#');
        assertNotEquals(java.util.Arrays.hashCode(before), java.util.Arrays.hashCode(shot(canvas)));
        java.lang.reflect.Field rotation = GameCanvas.class.getDeclaredField("rotation");
        rotation.setAccessible(true);
        // The first '*' gives 90 and eight more presses bring it back, so the rotation cycle
        // length divides eight.
        canvas.keyPressed('*');
        assertEquals(90, rotation.getInt(canvas));
        for (int i = 0; i < 8; i++) {
            canvas.keyPressed('*');
        }
        assertEquals(90, rotation.getInt(canvas));
    }
}
