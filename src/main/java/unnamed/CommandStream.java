package unnamed;

import java.util.Hashtable;
import java.util.Vector;

// ============================================================
// 类名: CommandStream
// 功能: ScriptExecutor 的脚本读取器：读地图的脚本文本，按事件给出命令和参数
// ============================================================
// Script /script/<id>.txt (UTF-8 text, one per map). "@n" starts the commands of event n (the
// label that begin(n) opens); each following line is one command: the opcode, then its arguments
// separated by blanks (a number, 1/0 for a boolean, a text; "..." holds a text with blanks).
// Empty lines and lines starting with '#' are skipped. Commands are counted from 0 per event.
public final class CommandStream {
    private Hashtable events = new Hashtable();
    private Vector commands;        // 当前事件的命令，每条 String[] {操作码, 参数...}
    private String[] current;       // 最近读出的命令
    private int pos;                // 下一条命令
    private int groupRead;          // 成组模式已读的条数
    private int groupSize;

    public CommandStream(int scriptId) {
        // A missing script file leaves text null, and the constructor then fails.
        String text = ArrayUtil.readText("/script/" + scriptId + ".txt");
        Vector list = null;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            // Lines are split on \n, and trim drops a trailing \r and blanks at both ends.
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.charAt(0) == '@') {
                list = new Vector();
                // A repeated label replaces the commands stored for the earlier one.
                this.events.put(new Integer(Integer.parseInt(line.substring(1).trim())), list);
            } else {
                // list is null before the first '@' line, so a script must start with a label.
                list.addElement(tokens(line));
            }
        }
    }

    private static String[] tokens(String line) {
        Vector v = new Vector();
        int i = 0;
        while (i < line.length()) {
            int end;
            // Any character at or below space, tab included, separates tokens.
            if (line.charAt(i) <= ' ') {
                i++;
                continue;
            } else if (line.charAt(i) == '"') {
                // A quoted token ends at the next quote. It has no escape and needs a closing
                // quote.
                end = line.indexOf('"', i + 1);
                v.addElement(line.substring(i + 1, end));
                end++;
            } else {
                end = i;
                while (end < line.length() && line.charAt(end) > ' ') {
                    end++;
                }
                v.addElement(line.substring(i, end));
            }
            i = end;
        }
        String[] t = new String[v.size()];
        v.copyInto(t);
        return t;
    }

    // 选出事件 label 的命令，返回条数（没有这个事件为 0）
    public final int open(int label) {
        this.commands = (Vector) this.events.get(new Integer(label));
        this.pos = 0;
        this.groupRead = 0;
        return this.commands == null ? 0 : this.commands.size();
    }

    public final int size() {
        return this.commands.size();
    }

    public final int next() {
        return read(this.pos++);
    }

    public final int jumpTo(int index) {
        // pos is left after the target, as if next had just read it.
        this.pos = index + 1;
        return read(index);
    }

    // 成组模式：依次读出下一条之后的 size 条命令，读完后返回 -1，位置不动
    public final int readGroup(int size) {
        // Reads start at pos and leave pos alone until advance: with pos 5 and size 3, the reads
        // are 5, 6, 7, then -1.
        this.groupSize = size;
        if (this.groupRead >= size) {
            return -1;
        }
        return read(this.pos + this.groupRead++);
    }

    // 成组结束：越过这一组
    public final void advance() {
        // advance uses the size given to the most recent readGroup call.
        this.pos += this.groupSize;
        this.groupRead = 0;
    }

    public final int opcodeAt(int index) {
        return Integer.parseInt(((String[]) this.commands.elementAt(index))[0]);
    }

    private int read(int index) {
        this.current = (String[]) this.commands.elementAt(index);
        return Integer.parseInt(this.current[0]);
    }

    public final int getInt(int index) {
        // Argument 0 is the first token after the opcode.
        return Integer.parseInt(this.current[index + 1]);
    }

    public final boolean getBoolean(int index) {
        return getInt(index) != 0;
    }

    public final String getString(int index) {
        return this.current[index + 1];
    }
}
