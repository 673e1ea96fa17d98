package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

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
        title = "\u8ba1\u8d39\u70b9" + chapter;
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            out.write(b);
        }
        in.close();
        String text = new String(out.toByteArray(), "UTF-8");
        String key = chapter + "=";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            if (line.startsWith(key)) {
                title = line.substring(key.length());
                return;
            }
            start = end + 1;
        }
    }

    // 购买画面
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.drawString("\u8d2d\u4e70", width / 2, height / 2 - 30, Graphics.TOP | Graphics.HCENTER);
        g.drawString(title, width / 2, height / 2 - 8, Graphics.TOP | Graphics.HCENTER);
        g.drawString("\u786e\u8ba4", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("\u53d6\u6d88", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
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
