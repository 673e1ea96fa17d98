/*
 * Wraps one public String field that starts null and may be reassigned.
 */
package unnamed;

// 名称持有者，用于保存可变字符串
public final class NameHolder {
    public String text = null;
}
