/*
 * Runs one numbered story chapter through a ScriptPlayer and pays out that chapter's reward when
 * it ends. All state is static. start records the chapter in stage, builds the player, sets
 * running and pauses GameData. paint and forwardKey pass drawing and keys to the player only while
 * running. grantReward reads stage to pick the reward, then unpauses and clears running, so it
 * depends on start having set stage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ============================================================
// 类名: GameController
// 功能: 剧情控制器，管理剧情播放状态、脚本执行和奖励发放
// ============================================================
public final class GameController {
    // 当前章节
    public static int stage;
    // 剧情脚本播放器对象
    private static ScriptPlayer player;
    // 是否运行中
    public static boolean running;
    // 奖励标志
    public static boolean bonusPending;
    public static boolean pendingFlag;

    public GameController() {

        BattleScreen battleScreen;
        battleScreen = new BattleScreen();
    }

    // 开始播放指定章节的剧情脚本
    public final void start(int chapter) {
        try {
            // stage is set before loading, so it keeps the chapter even if the load throws.
            // running is set only once load returns normally.
            stage = chapter;
            GameData d = GameData.instance();
            player = new ScriptPlayer(176, 208, 4096, 8192, 131072, 262144, this);
            player.load("/sys/1.sms", chapter);
            running = true;
            GameData.instance().paused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 剧情结束，根据章节发放对应奖励给玩家
    public final void grantReward() {
        System.out.println("success");
        GameData d = GameData.instance();
        // Stages with no case, including 0, grant nothing but still unpause and clear running
        // below.
        switch (stage) {
            case 1:
                GameData.addArmor(9, false);
                GameData.addArmor(19, false);
                GameData.addArmor(29, false);
                GameData.addArmor(39, false);
                GameData.addArmor(49, false);
                GameData.addArmor(59, false);
                GameData.addArmor(69, false);
                break;
            case 2:
                GameData.addWeapon(9, false);
                break;
            case 3:
                GameData.addWeapon(19, false);
                break;
            case 4:
                GameData.addWeapon(29, false);
                break;
            case 5:
                GameData.addWeapon(24, false);
                break;
            case 6:
                GameData.addWeapon(34, false);
                break;
            case 7:
                GameData.money += 25000;
                break;
            case 8:
                bonusPending = true;
                break;
            case 9:
                GameData.money += 5000;
                bonusPending = true;
                break;
            case 10:
                GameData.setCount(3, 99);
                GameData.setCount(9, 99);
                break;
            case 11:
                bonusPending = true;
                break;
            case 12:
                bonusPending = true;
                break;
            case 13:
                bonusPending = true;
                break;
            case 14:
                bonusPending = true;
                break;
            case 15:
                // Repeats the stage 1 armor set three times.
                for (int i = 0; i < 3; i++) {
                    GameData.addArmor(9, false);
                    GameData.addArmor(19, false);
                    GameData.addArmor(29, false);
                    GameData.addArmor(39, false);
                    GameData.addArmor(49, false);
                    GameData.addArmor(59, false);
                    GameData.addArmor(69, false);
                }
                // Stage 15 therefore adds 21 armor entries in all, plus 88888 money and the same
                // two counts as stage 10.
                GameData.money += 88888;
                GameData.setCount(3, 99);
                GameData.setCount(9, 99);
                break;
            default:
                break;
        }
        GameData.instance().paused = false;
        running = false;
    }

    // 绘制剧情播放器
    public static void paint(Graphics g) {
        // Both checks are needed: player stays null until start creates it, and it stays set after
        // running is cleared.
        if (running && player != null) {
            player.paint(g);
        }
    }

    // 通知剧情播放器处理按键输入
    public static void forwardKey(int keyCode) {
        if (running && player != null) {
            player.handleKey(keyCode);
        }
    }

}
