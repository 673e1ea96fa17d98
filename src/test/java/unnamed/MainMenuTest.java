/*
 * Drives the title flow one scene at a time without the engine loop, and sees scene changes only
 * as the engine's pendingScene number. Each helper frame presses one key, calls handleInput and
 * update, then clears keys. setUp clears the pending request and the intro flag on the singleton
 * and builds a fresh main menu, so every test starts at the menu's first state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// 开始：标志 -> 主菜单（音乐提示、片头、菜单项）-> 新游戏/读取/帮助/关于/附加项
public class MainMenuTest {
    private SoundManager engine;
    private MainMenuScreen menu;

    @BeforeClass
    public static void device() {
        TestHost.init();
    }

    @Before
    public void setUp() {
        engine = SoundManager.getInstance();
        engine.pendingScene = -1;
        engine.introShown = false;
        menu = new MainMenuScreen();
        menu.init();
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // 一帧：按下 keyCode（0 为不按）后 handleInput + update
    private void frame(Scene scene, int keyCode) {
        if (keyCode != 0) {
            engine.keyPressed(keyCode);
        }
        scene.handleInput();
        scene.update();
        // Clearing here keeps a press to exactly one frame, as the engine's own frame does.
        SoundManager.clearKeys();
    }

    /**
     * Twenty idle frames bring the menu to its music prompt, state 1. -7 answers off, and -5 then
     * reaches state 3, whose first item starts a new game.
     */
    private void toMenu() throws Exception {
        for (int i = 0; i < 20; i++) {
            frame(menu, 0);
        }
        assertEquals((byte) 1, get(menu, "state"));
        frame(menu, -7);
        assertFalse(GameData.musicEnabled);
        frame(menu, -5);
        assertEquals((byte) 3, get(menu, "state"));
    }

    @Test
    public void logoLeadsToMainMenu() {
        LogoScreen logo = new LogoScreen();
        logo.init();
        for (int i = 0; i < 120; i++) {
            frame(logo, 0);
        }
        // After 120 idle frames the logo has requested scene 2, the main menu.
        assertEquals(2, engine.pendingScene);
    }

    // 音乐提示答“关”：一直到地图都没有播放器
    @Test
    public void newGameShowsStoryThenMap() throws Exception {
        toMenu();
        frame(menu, -5);
        assertEquals(3, engine.pendingScene);
        StoryScreen story = new StoryScreen();
        story.init();
        frame(story, -7);
        assertEquals(4, engine.pendingScene);
        GameData.reset();
        // Because music was answered off, building the map scene (4) leaves the engine without a
        // player.
        new SceneManager().switchScene(4);
        assertNull(get(engine, "player"));
    }

    // 音乐提示答“开”：片头曲这时才开始
    @Test
    public void musicPromptOnStartsTheMenuTune() throws Exception {
        for (int i = 0; i < 20; i++) {
            frame(menu, 0);
        }
        assertNull(get(engine, "player"));
        // -6 answers on, and only then does the engine create a player for the menu tune.
        frame(menu, -6);
        assertNotNull(get(engine, "player"));
        assertEquals("/music/piantou.mid", GameData.musicPath);
        // Stops the tune and turns music off again so later tests start silent.
        engine.stopMusic();
        GameData.musicEnabled = false;
    }

    @Test
    public void loadReadsSavedSlotAndRefusesEmptyOne() throws Exception {
        GameData.resetGame();
        GameData.money = 1234;
        GameData.mapScene.mapId = 1;
        GameData.hero.posX = 64;
        GameData.saveGame((byte) 0);
        // The reset clears what was saved, so the values checked at the end can only come from
        // slot 0.
        GameData.resetGame();
        toMenu();
        frame(menu, -4);
        // -4 moves to the second item and -5 opens the slot list, state 5; -2 then picks slot 1,
        // which is empty.
        frame(menu, -5);
        assertEquals((byte) 5, get(menu, "state"));
        menu.paint(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
        frame(menu, -2);
        frame(menu, -5);
        assertEquals("没有存档", get(menu, "message"));
        // Another FIRE ends in a map request with slot 0's values back.
        frame(menu, -5);
        assertEquals(4, engine.pendingScene);
        assertEquals(1234, GameData.money);
        assertEquals(1, GameData.mapScene.mapId);
        assertEquals(64, GameData.hero.posX);
    }

    @Test
    public void helpAboutAndExtraEntryAreRead() throws Exception {
        assertTrue(((String[]) get(menu, "helpLines")).length > 1);
        assertTrue(((String[]) get(menu, "aboutLines")).length > 0);
        assertTrue(((Boolean) get(menu, "hasAddMenu")).booleanValue());
        assertEquals("http://example.com/", get(menu, "addMenuLink"));
    }
}
