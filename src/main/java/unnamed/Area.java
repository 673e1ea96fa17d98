package unnamed;

// ============================================================
// 类名: Area
// 功能: 脚本开始的一场战斗里的一组敌人（GameData.getArea(id) 给出，存入 GameData.areas）
// ============================================================
public final class Area {
    /**
     * Only the group id is stored. getArea builds a new Area on each call.
     */
    public int id;              // 敌人组编号

    public Area(int id) {
        this.id = id;
    }
}
