package unnamed;

// ============================================================
// 类名: Task
// 功能: 地图上的事件矩形：踩到（type 1）或按确认键对着它（其他 type）时开始脚本事件 eventId
// ============================================================
public final class Task {
    public int id;              // 脚本用来指称它（和它的演员）的编号
    public int eventId;         // 触发时开始的脚本事件（标签）
    public int type;            // 1 踩到触发，其他按确认键触发
    public boolean active = true;
    public boolean triggered;   // 主角上一步踩到了它（type 1），MapScene 据此开始事件
    public int x, y, width, height;

    /**
     * Position and size start at 0, and TileMap.readObjects fills them from the object's box.
     */
    public Task(int id, int eventId, int type) {
        this.id = id;
        this.eventId = eventId;
        this.type = type;
    }
}
