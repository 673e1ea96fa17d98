/*
 * JUnit tests that play BattleScreen through simulated key presses and frame loops, reading its
 * private fields by reflection. open seeds the static random number generator, resets GameData,
 * sets the flags that make the screen start a battle, then plays past the opening and the enemy's
 * first move. frames runs the screen's input, update and paint cycle, clearing keys each frame,
 * and key presses one code and then runs 30 frames. Because GameData is static and shared, every
 * test begins with open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// 战斗：按地图事件（脚本命令 5 "5 1 1 0 0 0"）留下的 GameData 打开，按键走各个指令
public class BattleTest {
    private BattleScreen battle;
    /**
     * An off-screen image that serves as the paint target; pixel reads the drawn colours back from
     * it.
     */
    private final Image screen = Image.createImage(176, 208);

    @BeforeClass
    public static void device() {
        // Runs once, before any test instance builds its screen image.
        TestHost.init();
    }

    // 新游戏，一名主角，地图 1 的事件开战：敌人 1（黄巾兵）；战斗的随机数固定（暴击、闪避、浮动）
    private void open(int battleType) throws Exception {
        // A fixed seed makes the critical, dodge and variation rolls repeat from run to run.
        Field random = BattleScreen.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random(1));
        GameData.resetGame();
        // Two of item 0 are given here, which itemIsUsedUp counts down to one.
        GameData.addItem(0, 2);
        GameData.battleType = battleType;
        GameData.returnToMap = false;
        GameData.areas = new Area[] { new Area(1) };
        GameData.sceneLoaded = true;
        GameData.battlePending = true;
        battle = new BattleScreen();
        battle.init();
        key(-5);            // 开场字样
        frames(370);        // 敌人先手（速度快）打完，轮到主角
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            battle.handleInput();
            battle.update();
            battle.paint(screen.getGraphics());
            // Keys are cleared each frame, so a press is seen for one frame only.
            SoundManager.clearKeys();
        }
    }

    private void key(int code) {
        SoundManager.getInstance().keyPressed(code);
        frames(30);                   // 指令环转动、出招的几帧

    }

    /**
     * Reads a private field of the current battle, which throws if the name does not exist.
     */
    private Object field(String name) throws Exception {
        Field f = BattleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(battle);
    }

    @Test
    public void fasterUnitActsFirstAndEnemyHitsHero() throws Exception {
        open(0);
        // 出手时间 160 - 速度：敌人 110 < 主角 150，敌人先出手，主角掉血，然后轮到主角选指令
        assertTrue(((int[]) field("heroHp"))[0] < GameData.actors[0].maxHp);
        assertEquals(2, ((Integer) field("battleStep")).intValue());
        assertEquals(0, ((int[]) field("attackOrder"))[0]);
    }

    @Test
    public void attacksWinAndGiveMoneyAndReturnToMap() throws Exception {
        open(0);
        key(-4);                      // 指令环转到“攻击”
        int hp = ((int[]) field("enemyHp"))[0];
        key(-5);
        key(-5);                      // 选中敌人，出手
        int damage = hp - ((int[]) field("enemyHp"))[0];
        // 攻击 - 防御 (12 - 5)，浮动 ±4%；一成机会被敌人挡下（0）
        assertTrue(damage == 0 || damage >= 6 && damage <= 8);
        win();
        assertEquals(GameData.enemyGold[1], GameData.money);
        // Presses confirm at most six times, stopping as soon as the battle sets returnToMap.
        for (int i = 0; i < 6 && !GameData.returnToMap; i++) {
            key(-5);                  // 奖励和升级的页
        }
        assertTrue(GameData.returnToMap);
        assertFalse(GameData.battleRunning);
    }

    private void win() {
        // Assumes money is 0 until the win; it tries up to ten rounds of waiting and then
        // attacking.
        for (int i = 0; i < 10 && GameData.money == 0; i++) {
            frames(300);
            key(-5);
            key(-5);
        }
    }

    @Test
    public void wornGearEffectsReachTheBattle() throws Exception {
        open(0);
        // 菜单里装备一把带两个特效的武器：29 获得金钱＋100％，32 战后体力回复 100％
        GameData.weapons = new int[][] { { 0, 8, 2, 29, 100, 32, 100 } };
        GameData.equipSlots[0][4] = 0;
        GameData.updateMember(0);
        int maxHp = GameData.actors[0].maxHp;
        key(-4);                      // “攻击”
        win();
        // The 100 percent gold effect doubles the enemy's reward.
        assertEquals(2 * GameData.enemyGold[1], GameData.money);
        assertEquals(maxHp, GameData.actors[0].hp);   // 回满（升级前的上限）
    }

    @Test
    public void skillCostsMp() throws Exception {
        open(0);
        GameData.actors[0].skills = new int[] { 0 };
        int mp = ((int[]) field("heroMp"))[0];
        key(-4);
        key(-4);                      // “特技”
        key(-5);
        key(-5);                      // 第一项特技（0 级可用）
        key(-5);                      // 目标
        assertEquals(mp - GameData.skillCosts[0], ((int[]) field("heroMp"))[0]);
        assertTrue(((int[]) field("enemyHp"))[0] < GameData.enemyHp[1]);
    }

    // 特技表（主角有 5 项）右边画滚动条；换成没有特技的人物再打开，是空表：上一张表不能再用，也不出错
    @Test
    public void skillListHasScrollBarAndMayBeEmpty() throws Exception {
        open(0);
        key(-4);
        key(-4);                      // “特技”
        key(-5);
        // The grey slider pixel sits near the right edge, inside the screen.
        assertEquals(0xB0B0B0, pixel(173, 50));   // 滑块在屏幕里
        key(-7);                      // 返回指令环
        GameData.actors[0].skills = null;
        key(-5);
        key(-5);                      // 确认：空表里没有可选的特技
        key(-2);
        assertEquals(3, ((Integer) field("battleStep")).intValue());
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    // 随机数恒为 21：主角的一击被挡下（21 % 10 == 1），敌人接着反击，打倒只剩 1 点体力的主角
    @Test
    public void counterKillingTheHeroLosesTheBattle() throws Exception {
        open(0);
        Field random = BattleScreen.class.getDeclaredField("random");
        random.setAccessible(true);
        // Only the no-argument nextInt is replaced; other Random methods still run normally.
        random.set(null, new Random() {
            public int nextInt() {
                return 21;
            }
        });
        key(-4);                      // “攻击”
        key(-5);
        SoundManager.getInstance().keyPressed(-5);
        // Waits up to 300 frames for step 1. The hero's HP is set to 1 after the first frame, so
        // the counter-attack kills the hero.
        for (int i = 0; i < 300 && ((Integer) field("battleStep")).intValue() != 1; i++) {
            frames(1);
            if (i == 0) {
                ((int[]) field("heroHp"))[0] = 1;
            }
        }
        frames(1);
        assertEquals(8, ((Integer) field("battleStep")).intValue());   // 败北，不等下一个出手的
    }

    @Test
    public void itemIsUsedUp() throws Exception {
        open(0);
        key(-4);
        key(-4);
        key(-4);                      // “物品”
        key(-5);
        key(-5);
        key(-5);
        // One of the two items given in open is used.
        assertEquals(1, GameData.itemCount(0));
    }

    @Test
    public void escapeOnlyWhereTheBattleAllowsIt() throws Exception {
        open(1);                      // 剧情战：逃不掉
        key(-3);                      // “逃跑”
        key(-5);
        assertFalse(GameData.returnToMap);       // 提示“无法逃跑”，仍在选指令
        assertEquals(2, ((Integer) field("battleStep")).intValue());
        // A second open resets GameData and the battle with type 0, where escape is allowed.
        open(0);
        key(-3);
        key(-5);
        assertTrue(GameData.returnToMap);
    }
}
