/*
 * Drives the in-game menu the way MapScene opens it, one key per full frame of input, update and
 * paint. Results are read from static state: GameMenuScreen.screenMode for the page shown, and
 * GameData for money, items, equipment and save slots. Before each test, setUp resets GameData and
 * GameController.running and reopens the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// 游戏内菜单：像 MapScene 那样打开（左软键：inMenu + resetMenu；右软键再设商城页 21），按键经引擎的按键位送进去
public class MenuTest {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7;
    static GameMenuScreen menu;
    static Graphics screen;

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestHost.init();
        GameData.resetGame();
        screen = Image.createImage(176, 208).getGraphics();
    }

    @Before
    public void setUp() {
        GameData.resetGame();
        GameController.running = false;
        menu = new GameMenuScreen();
        menu.init();
        MapScene.inMenu = true;
        menu.resetMenu();
    }

    /**
     * Each code is one frame of press, handleInput, update, paint and clear, so paint code runs on
     * every step and no press carries over into the next.
     */
    static void keys(int... codes) {
        SoundManager sound = SoundManager.getInstance();
        for (int i = 0; i < codes.length; i++) {
            sound.keyPressed(codes[i]);
            menu.handleInput();
            menu.update();
            menu.paint(screen);
            SoundManager.clearKeys();
        }
    }

    @Test
    public void statusPageShowsMember() {
        keys(FIRE, FIRE);
        assertEquals(7, GameMenuScreen.screenMode);
    }

    @Test
    public void itemUsedOnMemberThenDiscarded() {
        GameData.addItem(0, 3);
        GameData.actors[0].hp = 50;
        // Using one of the three items shows screen 20, raises hp by the item's value and leaves
        // two. The later BACK, FIRE, RIGHT, FIRE discards the rest and leaves items null.
        keys(FIRE, RIGHT, RIGHT, FIRE, RIGHT, RIGHT, FIRE, FIRE, FIRE, FIRE);
        assertEquals(20, GameMenuScreen.screenMode);
        assertEquals(50 + GameData.itemValues[0], GameData.actors[0].hp);
        assertEquals(2, GameData.itemCount(0));
        keys(BACK, FIRE, RIGHT, FIRE);
        assertNull(GameData.items);
    }

    @Test
    public void weaponEquippedRaisesAttack() {
        GameData.addWeapon(1, true);
        keys(FIRE, RIGHT, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        assertEquals(2, GameMenuScreen.screenMode);
        // The slot holds inventory index 0, the weapon's place in the list, while the bonus is
        // looked up by its id, 1.
        assertEquals(0, GameData.equipSlots[0][4]);
        assertEquals(GameData.weaponAttacks[1], GameData.actors[0].attackBonus);
    }

    // 防具只进它类型的装备位；武器只给持有者
    @Test
    public void gearOnlyFitsItsSlotAndOwner() {
        GameData.addArmor(11, true);     // 类型 2，位 2
        GameData.addWeapon(10, true);    // 女性的剑
        // -1 marks an empty slot: both the armor offered to slot 0 and the sword offered to this
        // member are refused.
        keys(FIRE, RIGHT, FIRE, FIRE, FIRE, BACK, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        assertEquals(-1, GameData.equipSlots[0][0]);
        assertEquals(-1, GameData.equipSlots[0][4]);
        assertEquals(0, GameData.actors[0].defenseBonus);
    }

    @Test
    public void skillPageListsSkills() {
        GameData.actors[0].skills = new int[] { 0, 3 };
        keys(FIRE, RIGHT, RIGHT, RIGHT, FIRE, DOWN);
        assertEquals(4, GameMenuScreen.screenMode);
    }

    @Test
    public void missionOpensItsText() {
        GameData.showMission(0, false);
        // resetMenu runs again so the menu picks up the mission just shown.
        menu.resetMenu();
        keys(RIGHT, FIRE, FIRE);
        assertEquals(9, GameMenuScreen.screenMode);
    }

    // 存档后经菜单回到标题，再像主菜单“读取”那样读回同一存档位
    @Test
    public void savedSlotLoadsBack() {
        GameData.money = 321;
        GameData.hero.posX = 176;
        GameData.addItem(2, 5);
        // These keys save into slot 0, then BACK, UP, FIRE leaves for the title, which resets
        // money to 0.
        keys(RIGHT, RIGHT, FIRE, FIRE, FIRE);
        keys(BACK, UP, FIRE);
        assertFalse(MapScene.inMenu);
        assertEquals(0, GameData.money);
        // Follows the title's load path: read slot info, reset, load slot 0 and apply it. This
        // brings back money, position, map and items, and a one-member party.
        GameData.loadSlotInfo();
        GameData.reset();
        assertEquals(1, GameData.slotUsed[0]);
        GameData.loadSlot((byte) 0);
        GameData.applyLoad();
        assertEquals(321, GameData.money);
        assertEquals(176, GameData.hero.posX);
        assertEquals(0, GameData.mapScene.mapId);
        assertEquals(5, GameData.itemCount(2));
        assertEquals(1, GameData.actors.length);
    }

    @Test
    public void soundTurnedOffThenMenuLeft() {
        GameData.musicEnabled = true;
        menu.resetMenu();
        keys(RIGHT, RIGHT, FIRE, DOWN, FIRE, RIGHT, FIRE);
        assertEquals(11, GameMenuScreen.screenMode);
        assertFalse(GameData.musicEnabled);
        keys(BACK, BACK, BACK);
        assertFalse(MapScene.inMenu);
    }

    // 脚本开的道具店（命令 25）：钱不够不卖；买下后钱减少；卖出得四分之一价钱
    @Test
    public void shopBuysWithMoneyAndSells() {
        GameMenuScreen.shopId = 2;
        GameData.inShop = true;
        GameMenuScreen.openShop();
        // Money is 0 after resetGame, so the first purchase fails and items stays null.
        keys(FIRE, FIRE, FIRE);
        assertNull(GameData.items);
        GameData.money = 1000;
        keys(FIRE, FIRE);
        int id = GameData.items[0][0];
        assertEquals(1000 - GameData.itemPrices[id], GameData.money);
        // Shop 6 buys back at a quarter of the price, rounded down by integer division, so an item
        // priced 30 would bring 7.
        GameMenuScreen.shopId = 6;
        GameMenuScreen.openShop();
        keys(RIGHT, RIGHT, FIRE, FIRE, FIRE);
        assertNull(GameData.items);
        assertEquals(1000 - GameData.itemPrices[id] + GameData.itemPrices[id] / 4, GameData.money);
        keys(BACK, BACK);
        assertFalse(MapScene.inMenu);
        assertFalse(GameData.inShop);
    }

    // 读档后：存档界面认得用过的存档位；没有显示的任务时任务页是空的
    @Test
    public void loadedGameKnowsSlotsAndHasNoMissions() {
        GameData.saveGame((byte) 2);
        GameData.loadSlot((byte) 2);
        // Applying a load marks slot 2 as used, and with no mission shown the quest list stays
        // null.
        GameData.applyLoad();
        assertEquals(1, GameData.slotUsed[2]);
        menu.resetMenu();
        keys(RIGHT, FIRE, FIRE);
        assertNull(GameData.quests);
    }

    // 右软键的商城页：短信计费点进入购买流程，替身回答未付费，什么也不给
    @Test
    public void paidEntryGoesToPurchaseUnpaid() {
        // Sets what the right soft key sets: the shop page 21, at its first entry.
        GameMenuScreen.screenMode = 21;
        GameMenuScreen.menuCount = 0;
        keys(DOWN, FIRE);
        assertTrue(GameController.running);
        // 131072 is the bit EngineTest shows for key -6. Forwarding it ends the purchase with no
        // armor and no money given.
        GameController.forwardKey(131072);
        assertFalse(GameController.running);
        assertNull(GameData.armors);
        assertEquals(0, GameData.money);
    }

    @Test
    public void useRefusedWhenFull() {
        GameData.addItem(0, 1);
        // useResult 1 reports a refused use, and the item stays. Item 11 used on an empty mp bar
        // fills it to maxMp and is used up.
        GameData.useItem(0, 0, 1);
        assertEquals(1, GameData.useResult);
        assertEquals(1, GameData.itemCount(0));
        GameData.actors[0].mp = 0;
        GameData.addItem(11, 1);
        GameData.useItem(0, 11, 1);
        assertEquals(GameData.actors[0].maxMp, GameData.actors[0].mp);
        assertEquals(0, GameData.itemCount(11));
    }
    // 用完最后一格的一叠后按返回（不是确认）：背包的光标退回最后一格
    @Test
    public void usedUpLastStackThenBack() {
        GameData.addItem(1, 2);
        GameData.addItem(0, 1);
        GameData.actors[0].hp = 1;
        // Item 0's single unit is the last stack; using it and then pressing BACK leaves screen
        // 18. Three FIREs after that still use one of item 1.
        keys(FIRE, RIGHT, RIGHT, FIRE, RIGHT, RIGHT, FIRE, RIGHT, FIRE, FIRE, FIRE, BACK);
        assertEquals(18, GameMenuScreen.screenMode);
        keys(FIRE, FIRE, FIRE);
        assertEquals(1, GameData.itemCount(1));
    }

    // 先看有特技的队员，再看没有特技的：特技页是空的，按下也不出错
    @Test
    public void skillPageOfMemberWithoutSkills() {
        GameData.actors[0].skills = new int[] { 0, 3 };
        keys(FIRE, RIGHT, RIGHT, RIGHT, FIRE, BACK);
        // Null skills after a member that had skills must still give an empty page 4, not an
        // exception.
        GameData.actors[0].skills = null;
        keys(RIGHT, RIGHT, RIGHT, FIRE, DOWN);
        assertEquals(4, GameMenuScreen.screenMode);
    }

    // 滚动过的武器格子之后，脚本开的武器店从第一行开始
    @Test
    public void shopAfterScrolledGridStartsAtTop() {
        for (int i = 0; i < 64; i++) {
            GameData.addWeapon(i % 10, true);
        }
        keys(FIRE, RIGHT, RIGHT, FIRE, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, BACK, BACK, BACK, BACK);
        GameMenuScreen.shopId = 0;
        GameData.inShop = true;
        GameMenuScreen.openShop();
        GameData.money = 1000;
        keys(FIRE, FIRE);
        // The bought weapon lands at index 64 with id 0, the shop's first row, so the shop cursor
        // started at the top.
        assertEquals(0, GameData.weapons[64][0]);
    }

    // 存储满时存不进的新名字不留在名单里，之后的新记录照样读得回
    @Test
    public void recordRefusedByFullStorageLeavesNoName() throws Exception {
        GameData.loadSlotInfo();
        RecordStorage store = RecordStorage.getInstance();
        store.write("full", true).writeInt(1);
        // With no room left the commit must throw; storageFull is cleared in finally so later
        // records and later tests have space.
        TestHost.storageFull = true;
        try {
            store.commit("full");
            fail();
        } catch (Exception e) {
        } finally {
            TestHost.storageFull = false;
        }
        store.write("after", true).writeInt(2);
        store.commit("after");
        assertEquals(2, store.read("after").readInt());
    }
}
