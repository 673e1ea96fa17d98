/*
 * Drives whole game flows on the map through SceneManager: walking into walls, talking with
 * choices, leaving through exits, events that start battles, shops and purchases, plus loading
 * scripts and map files from bytes. A frame is handleInput then update on the current scene,
 * followed by clearing keys. Tests watch SoundManager.pendingScene to see which scene the game
 * requested, then call switchScene themselves. GameData, ScriptExecutor and SoundManager are
 * shared singletons, so setUp resets them before every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// 地图：墙挡路、对话选项分支与任务、出口换地图、事件开战并在战后接着走（场景由 SceneManager 切换，一帧为
// handleInput + update，与引擎相同）
public class WorldTest {
    private SoundManager sound;
    private SceneManager scenes = new SceneManager();
    private ScriptExecutor script = ScriptExecutor.getInstance();
    private MapScene map;

    @BeforeClass
    public static void host() {
        TestHost.init();
    }

    // 新游戏，进入地图 0
    @Before
    public void setUp() {
        sound = SoundManager.getInstance();
        // Loops below run until pendingScene reaches a value, so a value left over from an earlier
        // test would end them at once.
        sound.pendingScene = -1;
        GameData.reset();
        scenes.switchScene(4);
        map = GameData.mapScene;
    }

    private void frame(int keyCode) {
        // Key codes as these tests use them: -1 up, -2 down, -3 left, -4 right, -5 confirm, -7
        // right soft key.
        if (keyCode != 0) {
            sound.keyPressed(keyCode);
        }
        scenes.getScene().handleInput();
        scenes.getScene().update();
        // Clearing keys after each frame makes one press count for a single frame only.
        SoundManager.clearKeys();
    }

    private void place(int x, int y, int facing) {
        map.player.posX = x;
        map.player.posY = y;
        // The facing goes into layer; the tests use 1 for facing up and 4 for facing right.
        map.player.layer = facing;
        map.player.refresh();
    }

    private int captionsShown;

    // 字幕由 paint 一帧帧显示、收起；收起前的最后一帧（全黑的底）上有白色的字就算显示了
    private void showCaption() {
        if (!GameData.showCaption) {
            return;
        }
        Image screen = Image.createImage(176, 208);
        int[] pixels = new int[176 * 208];
        // Keeps painting until paint itself clears the flag, so the last frame painted is the one
        // checked.
        while (GameData.showCaption) {
            map.paint(screen.getGraphics());
        }
        screen.getRGB(pixels, 0, 176, 0, 0, 176, 208);
        for (int i = 0; i < pixels.length; i++) {
            // Any pixel with every channel at 0xc0 or more counts as white text. At most one
            // caption is counted per call.
            if ((pixels[i] & 0xc0c0c0) == 0xc0c0c0) {
                captionsShown++;
                return;
            }
        }
    }

    // 脚本跑完：对话按确认，选项先按 answer 次下键
    private void runScript(int answer) {
        // The 300-frame cap makes a stuck script fail the assert instead of hanging. For example,
        // answer 1 presses down once and then confirms on the second option.
        for (int i = 0; i < 300 && script.active; i++) {
            int key = 0;
            if (map.dialogBox.isVisible()) {
                key = -5;
            } else if (map.dialogBox.isChoosing()) {
                key = answer-- > 0 ? -2 : -5;
            }
            showCaption();
            frame(key);
        }
        assertFalse(script.active);
    }

    @Test
    public void wallBlocksWalking() {
        place(100, 140, 1);             // 墙 (80..192, 112..128) 的正下方
        for (int i = 0; i < 5; i++) {
            frame(-1);
        }
        assertEquals(136, map.player.y); // 脚底矩形碰到墙为止
        frame(-3);
        assertTrue(map.player.x < 100);  // 向左不挡
    }

    // 和关羽说话（站在他正下方朝上按确认）
    private void talk(int answer) {
        place(88, 104, 1);
        frame(-5);
        assertTrue(script.active);
        runScript(answer);
    }

    @Test
    public void choiceJoinsAndSetsMission() {
        talk(1);                         // 不用了
        // Refusing leaves the hero alone and sets no quest.
        assertEquals(1, GameData.actors.length);
        assertEquals(null, GameData.quests);
        talk(0);                         // 一起走吧
        assertEquals(2, GameData.actors[1].actorId);
        assertEquals("森林的怪物", GameData.quests[0][0]);  // 菜单任务页的一行
        assertTrue(GameData.autoAvailable);
    }

    private void toForest() {
        place(280, 128, 4);
        // Walks right until the exit requests the map scene again. The new map id is already set,
        // and switchScene(4) then rebuilds the scene for it.
        for (int i = 0; i < 10 && sound.pendingScene != 4; i++) {
            frame(-4);
        }
        assertEquals(1, map.mapId);
        scenes.switchScene(4);
    }

    @Test
    public void exitChangesMap() {
        toForest();
        assertEquals(5, map.tileMap.getTasks().length);
        assertEquals(112, GameData.hero.y); // 森林的西边
    }

    @Test
    public void eventStartsBattleAndGoesOnAfter() {
        talk(0);                         // 第一条字幕：关羽加入了队伍
        toForest();
        place(184, 112, 4);             // 怪物出没的地方 (192..224, 80..112) 的左边
        frame(-4);
        for (int i = 0; i < 50 && sound.pendingScene != 5; i++) {
            frame(map.dialogBox.isVisible() ? -5 : 0);
        }
        assertEquals(5, sound.pendingScene);
        scenes.switchScene(5);
        assertEquals(1, GameData.enemySlots[0].enemyId);   // 敌人组 1
        // Switching straight back to the map without fighting lets the script that was waiting for
        // the battle resume.
        scenes.switchScene(4);           // 战斗结束（逃跑）回地图
        runScript(0);
        assertEquals(3, GameData.missionStates[0]);        // 等着战斗的脚本接着走：任务完成
        // One caption comes from the join in talk(0) and one from the script's end.
        assertEquals(2, captionsShown);  // 第二条字幕（打败了森林的怪物）也显示出来
    }

    // 东边的路：命令 73 要求购买，替身回答未付费，脚本回主菜单，什么也没开启
    @Test
    public void scriptPurchaseUnpaidGoesToMainMenu() {
        toForest();
        // Starts event 4 directly. While a purchase is running, key 131072 is forwarded to it each
        // frame, and the stub player answers unpaid.
        script.begin(4);
        for (int i = 0; i < 50 && sound.pendingScene != 2; i++) {
            if (GameController.running) {
                GameController.forwardKey(131072);
            }
            frame(map.dialogBox.isVisible() ? -5 : 0);
        }
        assertEquals(2, sound.pendingScene);
        assertFalse(GameData.missionFlag);
    }

    // 战斗里的一帧（含 paint，与引擎相同）
    private void battleFrames(int keyCode, int n) {
        // The key goes in only on the first of n frames. Every frame is also painted, as the
        // engine does.
        Image screen = Image.createImage(176, 208);
        for (int i = 0; i < n; i++) {
            frame(i == 0 ? keyCode : 0);
            scenes.getScene().paint(screen.getGraphics());
        }
    }

    // 林中空地的剧情战（命令 2）：只有脚本给的仲颖和赵云出战，逃不掉；赢了以后原来的队伍回来，赵云留下
    // （敌人只剩 1 点体力，好快点打完）
    @Test
    public void storyBattleRefusesEscapeAndRebuildsTeam() throws Exception {
        talk(0);                         // 关羽入队
        toForest();
        place(232, 160, 4);             // 空地 (240..272, 144..176) 的左边
        for (int i = 0; i < 50 && sound.pendingScene != 5; i++) {
            // Presses right for the first three frames to walk into the clearing, then only
            // confirms dialogs.
            frame(map.dialogBox.isVisible() ? -5 : (i < 3 ? -4 : 0));
        }
        scenes.switchScene(5);
        assertEquals(3, GameData.actors.length);
        assertFalse(GameData.actors[1].inParty);           // 关羽这一战不上
        assertEquals(3, GameData.actors[2].actorId);        // 赵云
        battleFrames(-5, 370);
        battleFrames(-3, 30);            // 指令环从计费的“秒杀”转到“逃跑”
        battleFrames(-5, 30);
        assertFalse(GameData.returnToMap);                  // 不能逃跑
        // enemyHp is private in BattleScreen, so it is reached by reflection and set to 1 for both
        // enemies so one hit each ends the fight.
        java.lang.reflect.Field hpField = BattleScreen.class.getDeclaredField("enemyHp");
        hpField.setAccessible(true);
        int[] enemyHp = (int[]) hpField.get(scenes.getScene());
        enemyHp[0] = enemyHp[1] = 1;
        battleFrames(-4, 30);
        battleFrames(-4, 30);            // 经“秒杀”转到“攻击”
        for (int i = 0; i < 40 && !GameData.returnToMap; i++) {
            battleFrames(-5, 60);
        }
        assertTrue(GameData.returnToMap);
        for (int i = 0; i < 3; i++) {
            assertTrue(GameData.actors[i].inParty);
        }
    }

    // 森林的店主：“卖东西”经命令 25 打开卖东西的商店，卖掉一件道具得四分之一的价钱
    @Test
    public void shopkeeperSells() {
        toForest();
        // Gives the hero one item 0 to sell.
        GameData.addItem(0, 1);
        place(72, 72, 1);               // 店主 (64..80, 48..64) 的正下方
        frame(-5);
        runScript(4);
        assertTrue(GameData.inShop);
        Image screen = Image.createImage(176, 208);
        int[] keys = { -4, -4, -5, -5, -5, -7, -7 };
        for (int i = 0; i < keys.length; i++) {
            frame(keys[i]);
            map.paint(screen.getGraphics());
        }
        assertNull(GameData.items);
        // Money starts at 0 after reset, and the quarter uses integer division; a price of 10
        // would give 2.
        assertEquals(GameData.itemPrices[0] / 4, GameData.money);
        assertFalse(MapScene.inMenu);  // 右软键两次：关上商店
    }

    // 村民：“回家休息”是命令 20，对话过后剧情界面滚动结尾的文字，放完回主菜单
    @Test
    public void villagerEndsTheStory() {
        place(200, 104, 1);             // 村民 (192..208, 80..96) 的正下方
        frame(-5);
        runScript(0);
        assertEquals(3, sound.pendingScene);
        scenes.switchScene(3);
        for (int i = 0; i < 300 && sound.pendingScene == 3; i++) {
            frame(0);
        }
        assertEquals(2, sound.pendingScene);
    }

    // 测试自己的资源文件，写在 test-classes 下（name 如 "map/t.bin"）
    private static void resource(String name, byte[] data) throws Exception {
        // WorldTest.class sits in test-classes/unnamed, so its parent's sibling "map/t.bin" is
        // test-classes/map/t.bin, which loads as "/map/t.bin".
        Path path = Paths.get(WorldTest.class.getResource("WorldTest.class").toURI()).getParent().resolveSibling(name);
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    }

    // 一个事件有 130 条命令：begin 记下第 129 条的标签，条件跳转跳过中间的 128 条
    @Test
    public void longScriptJumpsToLateLabel() throws Exception {
        // Commands are the 46 line, 128 copies of "39 0 1" and the label 54, which makes 130
        // commands for begin to count.
        StringBuilder text = new StringBuilder("@1\n46 1 0 2 0 54\n");  // 寄存器 0 为 0 时跳到标签 54
        for (int i = 0; i < 128; i++) {
            text.append("39 0 1\n");
        }
        resource("script/99.txt", text.append("54\n").toString().getBytes("UTF-8"));
        script.loadScript(99);
        // Register 0 must be 0 for the jump to be taken.
        script.resetRegisters();
        assertEquals(130, script.begin(1));
        for (int i = 0; i < 20 && script.active; i++) {
            script.step();
        }
        assertFalse(script.active);
        // Register 0 still 0, within 20 steps, shows none of the 128 skipped commands ran.
        assertEquals(0, script.getRegisters()[0]);
    }

    private void choose(int keyCode) {
        sound.keyPressed(keyCode);
        // Runs only the dialog box's update, not a full scene frame.
        map.dialogBox.update();
    }

    // 选了三项中的最后一项，接着给只有一项的选项：光标从第一项开始，画和确认都不越界
    @Test
    public void shorterOptionListStartsAtTop() {
        map.dialogBox.showOptions(new String[] { "a", "b", "c" }, 3, 0, new int[] { 1, 2, 3 });
        choose(-1);                      // 上键绕到最后一项
        choose(-5);
        assertEquals(3, map.dialogBox.getResult());
        // The cursor was left on index 2, so the new one-item list must reset it to 0 or painting
        // and confirming would index past the end.
        map.dialogBox.showOptions(new String[] { "x" }, 1, 0, new int[] { 7 });
        map.dialogBox.paint(Image.createImage(176, 208).getGraphics());
        choose(-5);
        assertEquals(7, map.dialogBox.getResult());
    }

    // 地图文件：图片表在前，后面的段照读；130 块图块时链接里第 129 块的序号（一个字节）不变成负数
    @Test
    public void mapFileReadsSectionsAfterImagesAndHighTileIndex() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeByte(3);
        out.writeByte(-96);
        // 12 bytes: one count byte plus writeUTF's 2-byte length and the 9 bytes of "tiles.png".
        out.writeShort(12);
        out.writeByte(1);
        out.writeUTF("tiles.png");
        out.writeByte(-95);
        // 783 bytes: the 2-byte tile count, one byte, then 6 bytes for each of the 130 tiles.
        out.writeShort(3 + 130 * 6);
        out.writeShort(130);
        out.writeByte(0);
        out.write(new byte[130 * 6]);
        out.writeByte(-94);              // 没有物件和框，一块放在 (16, 32) 的第 129 块图块
        // 11 bytes: int 4, two shorts 4, tile byte 1, final short 2.
        out.writeShort(11);
        out.writeInt(1);
        out.writeShort(16);
        out.writeShort(32);
        // 129 is stored as byte 0x81, which is -127 when read signed; links[2] being 129 shows it
        // is read unsigned.
        out.writeByte(129);
        out.writeShort(0);
        resource("map/t.bin", file.toByteArray());
        SceneData data = SceneData.load("/map/t.bin", "/map/");
        assertEquals(130 * 6, data.tiles.length);
        assertEquals(129, data.links[2]);
    }
}
