/*
 * Parses a record file held in memory into FaceRecord objects, all at construction, then hands the
 * records out by index. A field's type byte of 0 means a UTF string, and any other value means an
 * int list. An IOException while parsing is printed and leaves the array partly filled with nulls,
 * so a later getRecord can return null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// ============================================================
// 类名: DataFile
// 功能: 读记录文件（/data/face.bin、/data/shop.bin），按编号取出记录
// ============================================================
// 文件格式（DataOutputStream，高字节在前）：
//   short 记录数；每条记录：byte 字段数；每个字段：byte 类型，
//   类型 0 为字符串（writeUTF），类型 1 为整数列（short 个数，再逐个 int）
public final class DataFile {
    private FaceRecord[] records;

    public DataFile(String path) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(ArrayUtil.readBytes(path)));
            this.records = new FaceRecord[in.readShort()];
            for (int i = 0; i < this.records.length; i++) {
                Object[] fields = new Object[in.readByte()];
                for (int j = 0; j < fields.length; j++) {
                    if (in.readByte() == 0) {
                        fields[j] = in.readUTF();
                    } else {
                        int[] values = new int[in.readShort()];
                        for (int k = 0; k < values.length; k++) {
                            values[k] = in.readInt();
                        }
                        fields[j] = values;
                    }
                }
                this.records[i] = new FaceRecord(fields);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final FaceRecord getRecord(int index) {
        // index is the record's position in the file, counted from 0.
        return this.records[index];
    }
}
