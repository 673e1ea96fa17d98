/*
 * Loads a whole resource into memory and reads it in order: each read takes bytes at offset and
 * moves offset forward. readShort combines two bytes high-first, so 0x01 0x02 reads as 258. close
 * drops the buffer.
 */
package unnamed;

// ============================================================
// 类名: ByteReader
// 功能: 把整个资源文件读进内存，按偏移依次读出字节和短整数（高字节在前）
// ============================================================
public final class ByteReader {
    public byte[] data;     // 文件的全部字节
    public int offset;      // 下一个要读的位置

    public ByteReader(String path) {
        this.data = ArrayUtil.readBytes(path);
        this.offset = 0;
    }

    public final byte readByte() {
        return this.data[this.offset++];
    }

    public final short readShort() {
        int high = this.data[this.offset++] & 255;
        int low = this.data[this.offset++] & 255;
        return (short) ((high << 8) | low);
    }

    public final void skip(short count) {
        this.offset += count;
    }

    public final void close() {
        this.data = null;
        this.offset = 0;
    }
}
