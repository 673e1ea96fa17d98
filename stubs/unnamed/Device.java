package unnamed;

// ============================================================
// 替身: 手机机型配置（外部的手机平台信息，不属于本项目）
// 类名: Device
// 功能: 机型名、商城开关、短信计费开关。linked 为 true，
//       所以每次购买都经过 ScriptPlayer 替身，而替身只回答"未付费"。
// ============================================================
public final class Device {
    // 平台名（MIDP 的 microedition.platform）
    public static String model = platform();
    // 是否显示商城
    public static boolean shopEnabled = true;
    // 是否有短信计费通道
    public static boolean linked = true;
    // 战斗中是否可用计费（复活、秒杀）
    public static boolean chargeEnabled = true;

    private static String platform() {
        String name = System.getProperty("microedition.platform");
        return name != null ? name : "MicroEmulator";
    }
}
