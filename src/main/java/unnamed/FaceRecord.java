/*
 * Wraps one record's field array from DataFile; each getter casts the field at an index, so asking
 * for the wrong type throws ClassCastException.
 */
package unnamed;

// ============================================================
// 类名: FaceRecord
// 功能: DataFile 的一条记录：若干字段，每个字段是一个字符串或一列整数
// ============================================================
public final class FaceRecord {
    private Object[] fields;    // String 或 int[]

    public FaceRecord(Object[] fields) {
        this.fields = fields;
    }

    public final String getString(int index) {
        return (String) this.fields[index];
    }

    public final int[] getInts(int index) {
        return (int[]) this.fields[index];
    }
}
