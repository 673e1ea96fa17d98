/*
 * Runs one paid reward straight through GameController, with no key input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PurchaseTest {
    private GameController controller;

    @Before
    public void setUp() {
        // These flags are static, so each is cleared before a new controller is built.
        GameController.running = false;
        GameController.pendingFlag = false;
        GameController.bonusPending = false;
        controller = new GameController();
    }

    // 测试自己付费：第 7 计费点"领取朝廷俸禄（25000金）"
    @Test
    public void paidChapterGrantsItsReward() {
        int money = GameData.money;
        controller.start(7);
        // Granting charge point 7 adds 25000 money and leaves the purchase, pending and paused
        // flags all off.
        controller.grantReward();
        assertEquals(money + 25000, GameData.money);
        assertFalse(GameController.running);
        assertFalse(GameController.pendingFlag);
        assertFalse(GameData.instance().paused);
    }
}
