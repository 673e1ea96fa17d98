package unnamed;

import javax.microedition.lcdui.Graphics;

// ============================================================
// 替身: 短信计费 SDK 的播放器（外部的短信计费服务，不属于本项目）
// 类名: ScriptPlayer
// 功能: 显示购买画面（买什么、"确认"/"取消"），玩家确认或取消都回答"未付费"：
//       GameController.pendingFlag 置位、running 置 false、游戏取消暂停。
//       它从不调用 grantReward，不发短信，不付费。
// ============================================================
public final class ScriptPlayer {
    private int width;
    private int height;
    // 确认键（左软键）和取消键（右软键）
    private int confirmKey;
    private int cancelKey;
    // 购买项的名称
    private String title;

    public ScriptPlayer(int width, int height, int upKey, int downKey, int confirmKey, int cancelKey,
            GameController controller) {
        this.width = width;
        this.height = height;
        this.confirmKey = confirmKey;
        this.cancelKey = cancelKey;
    }

    // 读取计费配置：每行 "章节=名称"，取该章节的名称
    public final void load(String path, int chapter) throws Exception {
        String text = ArrayUtil.loadText(path);
        title = text == null ? null : ArrayUtil.returnResource(text, String.valueOf(chapter));
        if (title == null) {
            title = "计费点" + chapter;
        }
    }

    // 购买画面
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.drawString("购买", width / 2, height / 2 - 30, Graphics.TOP | Graphics.HCENTER);
        g.drawString(title, width / 2, height / 2 - 8, Graphics.TOP | Graphics.HCENTER);
        g.drawString("确认", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("取消", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // 确认或取消：替身不付费，都回答未付费
    public final void handleKey(int key) {
        if (key == confirmKey || key == cancelKey) {
            GameController.pendingFlag = true;
            GameController.running = false;
            GameData.instance().paused = false;
        }
    }
}
