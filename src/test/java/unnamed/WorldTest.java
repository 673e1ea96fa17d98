package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// 地图：墙挡路、对话选项分支、出口换地图（MapScene 的一帧：handleInput + update，与引擎相同）
public class WorldTest {
    private SoundManager sound;
    private ScriptExecutor script = ScriptExecutor.getInstance();
    private MapScene map;

    // MicroEmulator 的设备（无窗口），画布、图片和字体要用
    @BeforeClass
    public static void device() throws Exception {
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private DisplayComponent display = new NoUiDisplayComponent();
            private InputMethod input = new J2SEInputMethod();
            private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return WorldTest.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, WorldTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    // 新游戏的地图 0，做 MapScene.init 里和地图有关的几步（init 还会放音乐、载入菜单图片）
    @Before
    public void setUp() {
        sound = SoundManager.getInstance();
        GameData.newWorld();
        GameData.loadMap();
        map = GameData.mapScene;
        script.loadScript(map.mapId);
        map.tileMap.setViewport(0, 0, 176, 208);
        map.camera = new DialogBox(map);
        map.loadActors(GameData.actorList);
    }

    private void frame(int keyCode) {
        if (keyCode != 0) {
            sound.keyPressed(keyCode);
        }
        map.handleInput();
        map.update();
        SoundManager.clearKeys();
    }

    private void place(int x, int y) {
        map.player.posX = x;
        map.player.posY = y;
        map.player.refresh();
    }

    @Test
    public void wallBlocksWalking() {
        place(100, 140);                // 墙 (80..192, 112..128) 的正下方
        for (int i = 0; i < 5; i++) {
            frame(-1);
        }
        assertEquals(136, map.player.y); // 脚底矩形碰到墙为止
        frame(-3);
        assertEquals(96, map.player.x);  // 向左不挡
    }

    // 和关羽说话，answer 为选项序号，答完后脚本结束
    private void talk(int answer) {
        place(88, 104);                  // 关羽 (88, 96) 的正下方，朝上
        map.player.layer = 1;
        map.player.refresh();
        frame(-5);
        assertTrue(script.active);
        for (int i = 0; i < 300 && script.active; i++) {
            int key = 0;
            if (map.camera.isVisible()) {
                key = -5;
            } else if (map.camera.isChoosing()) {
                key = answer-- > 0 ? -2 : -5;
            }
            GameData.showCaption = false; // 字幕由 paint 收起
            frame(key);
        }
        assertFalse(script.active);
    }

    @Test
    public void choiceJoinsOrNot() {
        talk(1);
        assertEquals(1, GameData.actors.length);
        assertEquals(null, GameData.quests);
        talk(0);
        assertEquals(2, GameData.actors[1].actorId);
        assertEquals("森林的怪物", GameData.quests[0][0]);
        assertTrue(GameData.autoAvailable);
    }

    @Test
    public void exitChangesMap() {
        place(280, 128);
        for (int i = 0; i < 10 && map.mapId == 0; i++) {
            frame(-4);
        }
        assertEquals(1, map.mapId);
        map.release();
        GameData.loadMap();              // SceneManager 的场景 4
        assertEquals(3, map.tileMap.getTasks().length);
        assertEquals(112, GameData.hero.y); // 森林的西边（x 为 24，这一帧按着右键时再走一步）
    }
}
