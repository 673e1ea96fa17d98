package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// 类名: TileMap
// 功能: 画 SceneData 读出的地图（下层、上层、覆盖层图块），视口与卷动，阻挡判断
// ============================================================
// Map file /map/<id>.bin (images under /map/), in SceneData's sections, all in map pixels:
//   -95 tiles   each [image index, srcX, srcY, w, h, layer]: a piece of an image; layer 0 is
//               drawn under the actors, 1 over them, other values by paintOverlay(g, layer).
//   -94 links   objects: ids/kinds/offsets/flags = [task id, actor kind (0 = no actor),
//               event id, task type] per object;
//               links = placed tiles [x, y, tile index] (under 255 tiles the index is an
//               unsigned byte, else a short);
//               boxes = rectangles [x, y, w, h, object index]: -1 is a wall, else the object's
//               rectangle (its actor stands at the bottom centre).
//   -93 extras  actor looks: sourceIds/targetIds = [object index, look index]; extras = the
//               look names (count byte, then writeUTF each), full resource paths: "*.ani" a
//               sprite (its images beside it), else a picture.
//   -96 images  image names.
// The map's size is the extent of its placed tiles.
public final class TileMap {
    public int width, height;       // 视口宽高
    public int offsetX, offsetY;    // 视口在屏幕上的位置
    public int scrollX, scrollY;    // 视口左上角的地图坐标

    private Image[] images;
    private short[] tiles;
    private short[] placed;
    private short[] boxes;
    private int mapWidth, mapHeight;
    private Task[] tasks = new Task[0];

    public TileMap(SceneData data) {
        this.images = data.images;
        this.tiles = data.tiles;
        this.placed = data.links;
        this.boxes = data.boxes;
        // Tile records are six shorts, hence index × 6. The size only grows from 0, so a tile at
        // (160, 0) that is 16 wide makes mapWidth at least 176.
        for (int i = 0; i < this.placed.length; i += 3) {
            int t = this.placed[i + 2] * 6;
            this.mapWidth = Math.max(this.mapWidth, this.placed[i] + this.tiles[t + 3]);
            this.mapHeight = Math.max(this.mapHeight, this.placed[i + 1] + this.tiles[t + 4]);
        }
    }

    // 地图的物件：每个物件一个事件矩形（Task，框为它的矩形）；演员种类不为 0 的物件还有一个站在框底中间的
    // 演员，放入 actors。返回事件矩形，交给 MapScene.loadTasks
    public static Vector readObjects(SceneData data, Vector actors) {
        Vector tasks = new Vector();
        // Maps each object index to its actor for the looks section; the entry is null where the
        // kind is 0.
        Actor[] byObject = new Actor[data.ids.length];
        for (int i = 0; i < data.ids.length; i++) {
            // offsets holds the event id and flags holds the task type.
            Task task = new Task(data.ids[i], data.offsets[i], data.flags[i]);
            // If several boxes name this object, the last one wins. With none, the rectangle stays
            // at 0, 0, 0, 0.
            for (int b = 0; b < data.boxes.length; b += 5) {
                if (data.boxes[b + 4] == i) {
                    task.x = data.boxes[b];
                    task.y = data.boxes[b + 1];
                    task.width = data.boxes[b + 2];
                    task.height = data.boxes[b + 3];
                }
            }
            tasks.addElement(task);
            if (data.kinds[i] != 0) {
                Actor a = new Actor();
                a.kind = data.kinds[i];
                a.task = task;
                // A box (40, 80, 16, 24) puts the actor at (48, 104).
                a.x = a.posX = task.x + task.width / 2;
                a.y = a.posY = task.y + task.height;
                actors.addElement(a);
                byObject[i] = a;
            }
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data.extras));
            // An empty extras section means no names. The count is a signed byte.
            String[] names = new String[data.extras.length == 0 ? 0 : in.readByte()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
            }
            for (int i = 0; i < data.sourceIds.length; i++) {
                // Each look must name an object that has an actor, that is, one whose kind is not
                // 0.
                Actor a = byObject[data.sourceIds[i]];
                String name = names[data.targetIds[i]];
                if (name.endsWith(".ani")) {
                    // For a sprite only the path is kept; pictures are loaded right here.
                    a.spritePath = name;
                    a.useSprite = true;
                } else {
                    a.image = ArrayUtil.loadImage(name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    public final Task[] getTasks() {
        return this.tasks;
    }

    public final void setTasks(Task[] tasks) {
        this.tasks = tasks;
    }

    public final void setViewport(int x, int y, int w, int h) {
        this.offsetX = x;
        this.offsetY = y;
        this.width = w;
        this.height = h;
    }

    // 让 (x, y) 处于视口中央，不卷出地图；地图比视口小时居中
    public final void scrollTo(int x, int y) {
        this.scrollX = scroll(x, this.width, this.mapWidth);
        this.scrollY = scroll(y, this.height, this.mapHeight);
    }

    /**
     * A map smaller than the view gives a negative scroll that centres it: size 160 and view 176
     * give -8. Otherwise the view is clamped: centre 20, view 176 and size 400 give 0.
     */
    private static int scroll(int centre, int view, int size) {
        if (size <= view) {
            return (size - view) / 2;
        }
        return Math.max(0, Math.min(centre - view / 2, size - view));
    }

    public final void paintLower(Graphics g) {
        paintOverlay(g, 0);
    }

    public final void paintUpper(Graphics g) {
        paintOverlay(g, 1);
    }

    // 画某一层的图块
    public final void paintOverlay(Graphics g, int layer) {
        for (int i = 0; i < this.placed.length; i += 3) {
            int t = this.placed[i + 2] * 6;
            int x = this.placed[i] - this.scrollX;
            int y = this.placed[i + 1] - this.scrollY;
            int w = this.tiles[t + 3];
            int h = this.tiles[t + 4];
            // x and y are relative to the viewport and are not shifted by offsetX/offsetY. Tiles
            // wholly outside 0..width by 0..height are skipped.
            if (this.tiles[t + 5] != layer || x + w <= 0 || y + h <= 0 || x >= this.width || y >= this.height) {
                continue;
            }
            g.drawRegion(this.images[this.tiles[t]], this.tiles[t + 1], this.tiles[t + 2], w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // 矩形是否出了地图或碰到墙
    public final boolean blocks(int x, int y, int w, int h) {
        // The far edges are exclusive, so a rectangle ending exactly at mapWidth still fits.
        if (x < 0 || y < 0 || x + w > this.mapWidth || y + h > this.mapHeight) {
            return true;
        }
        for (int i = 0; i < this.boxes.length; i += 5) {
            // Only boxes with object index -1 are walls. Rectangles that merely touch a wall do
            // not block.
            if (this.boxes[i + 4] == -1 && x < this.boxes[i] + this.boxes[i + 2] && this.boxes[i] < x + w
                    && y < this.boxes[i + 1] + this.boxes[i + 3] && this.boxes[i + 1] < y + h) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the images are dropped; the tile arrays stay.
     */
    public final void release() {
        this.images = null;
    }
}
