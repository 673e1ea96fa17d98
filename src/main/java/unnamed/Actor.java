/*
 * Holds one map actor: its foot position, facing and walking animation, plus the party-member and
 * enemy stats that the menu and battle read. Scripts set posX/posY/layer or a path. Each frame,
 * update first snaps to posX/posY, then steps along the path or, for the player, by the held
 * direction once probe has checked tiles, other actors and event rectangles, and finally drives
 * the sprite animation. moveBy keeps the attached task rectangle moving with the actor. When a
 * path ends, endMove clears the GameData wait flag chosen by animMode or scripted and bumps the
 * executor's counter.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// ============================================================
// 类名: Actor
// 功能: 地图演员（队员、人物、物件）：位置、朝向、行走与脚本移动、行走动画、碰撞与触发，以及队员的属性
// ============================================================
public final class Actor {
    // 脚底的碰撞矩形
    private static final int FOOT_W = 16;
    /**
     * The foot box is 16 wide and 8 high, centred on x with its bottom edge on y; probe builds the
     * same box for this actor and for every possible blocker.
     */
    private static final int FOOT_H = 8;

    public int x, y;                // 地图坐标（脚底中点）
    public int direction = 2;       // 1 上 2 下 3 左 4 右
    public int moveState;           // 1: 主角按着方向键
    public int stepX, stepY;        // 试探的一步
    public boolean runMode;         // 跑一步 4 像素，走一步 2 像素
    // 脚本与存档给的位置和朝向：演员在下一次 update（或 refresh）时到那里
    public int posX, posY;
    /**
     * Facing to adopt at the next refresh; update copies it into direction every frame, so path
     * steps and endMove set the facing through this field.
     */
    public int layer = 2;

    public MapScene scene;
    public Task task;               // 地图人物的事件矩形，随人物移动
    public int kind;                // 0 队员，1 地图人物，3 脚本不管的物件，4 脚本移动过，5 脚本定了姿势
    public boolean active = true;
    public boolean visible = true;

    public Sprite sprite;
    public String spritePath;
    public boolean useSprite;       // 用精灵画，否则画 image
    public Image image;
    public int loadState;           // 1: 精灵已载入
    public int action;              // 精灵的动作：朝向 - 1
    public int frame;               // 这个动作已播的帧数，置 0 时从头播放
    /**
     * Counts frames without walking; when it reaches 8 the sprite is put back on frame 0 of its
     * action.
     */
    private int idle;               // 没走动的帧数

    // 脚本移动
    public boolean scripted;        // 命令 15 的移动，结束时放开 effectDone（命令 14 的路径放开 moveDone）
    public int animMode;            // 主角的脚本移动：1 路径（scaleDone），2 移动（rotateDone），3 走到目标（spriteDone）
    public int targetX, targetY;    // animMode 3：等 delay 帧，再以每帧 stepSpeed 像素走到目标，loop 为真时播行走动画
    public int delay;
    public byte stepSpeed;
    public boolean loop;
    /**
     * Waypoints of a running scripted walk; while pathX is non-null, isBusy reports true and key
     * walking is skipped.
     */
    private int[] pathX, pathY;
    private int pathIndex, pathSpeed, endFacing;

    // 队员属性（游戏菜单与战斗读，*Bonus 为装备加成）
    public int actorId;
    public int roleId;              // 头像与名字图里的序号
    public boolean inParty;
    public boolean fighting;        // 出战
    public boolean tagged;          // 由脚本命令 23 加入
    public int level, exp, expNext;
    public int hp, mp, maxHp, maxMp, attack, defense, agility, intelligence, technique, speed;
    public int maxHpBonus, maxMpBonus, attackBonus, defenseBonus, agilityBonus, intelligenceBonus, techniqueBonus, speedBonus;
    public int baseHp, baseMp, baseAttack, baseDefense, baseAgility, baseIntelligence;
    // 战斗
    public String spriteName;               // 战斗动画 .ani 路径（图片在 /role/battle/）
    public int critRate, critBonus;         // 暴击率 %，加成 %
    public int evasion, evasionBonus;       // 闪避率 %，加成 %
    public int hpDrainPercent, mpDrainPercent;      // 普攻吸血/吸内 %
    public int doubleHitChance, tripleHitChance, quadHitChance, tenfoldHitChance;  // 多倍伤害几率 %
    public int lowHpBonus, fullHpBonus;     // 体力低于 1/5 / 满血时的伤害倍数
    public int splashPercent;               // 溅射 %
    public int extraTurnChance;             // 再攻击一次几率 %
    public int counterBonus;                // 反击伤害倍数
    public int expBonusPct, expBonusBase;   // 经验加成 %，金钱加成 %
    public int hpRegenPct, mpRegenPct;      // 每回合回复最大体力/内力的 %
    public int hpRecoverPct, mpRecoverPct;  // 战后回复最大体力/内力的 %
    // 敌人
    public int enemyId;
    public int count;                       // 敌人体力
    public int gold;                        // 掉落金钱
    public int dropChance, dropMax, minLevel, maxLevel;
    public int[] skills;
    public int power, rank;

    public final void loadSprite() {
        if (this.useSprite) {
            // The second argument is the folder of spritePath including its trailing slash, e.g.
            // "/role/a.ani" gives "/role/". loadState becomes 1 even when useSprite is false.
            this.sprite = new Sprite(this.spritePath, this.spritePath.substring(0, this.spritePath.lastIndexOf('/') + 1));
        }
        this.loadState = 1;
    }

    public final void release() {
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        this.loadState = 0;
    }

    // 到 posX/posY，朝 layer
    public final void refresh() {
        // Moving by the difference instead of assigning keeps the task rectangle in step; moveBy
        // then sets posX/posY to the new position.
        moveBy(this.posX - this.x, this.posY - this.y);
        this.direction = this.layer;
    }

    private void moveBy(int dx, int dy) {
        this.x += dx;
        this.y += dy;
        // posX/posY follow the real position, so update's snap check only fires when other code
        // changes them.
        this.posX = this.x;
        this.posY = this.y;
        if (this.task != null) {
            this.task.x += dx;
            this.task.y += dy;
        }
    }

    // 脚本移动：直走到 (x, y)，到后朝 facing（0 不变）
    public final void setMove(int x, int y, int facing, int speed) {
        // A one-point path; endFacing has to be set after setPath, because setPath clears it to 0.
        setPath(new int[] { x }, new int[] { y }, speed);
        this.endFacing = facing;
    }

    // 脚本路径：依次走到各点，每段先横后竖
    public final void setPath(int[] xs, int[] ys, int speed) {
        this.pathX = xs;
        this.pathY = ys;
        this.pathSpeed = speed;
        this.pathIndex = 0;
        this.endFacing = 0;
    }

    public final boolean isBusy(boolean keys) {
        // Busy while a path or a player script mode is running; with keys true, a held direction
        // also counts.
        return this.pathX != null || this.animMode != 0 || keys && this.moveState != 0;
    }

    public final void update() {
        boolean walked = false;
        boolean player = this.scene != null && this.scene.player == this;
        if (this.posX != this.x || this.posY != this.y) {
            refresh();
        }
        if (player) {
            // triggered 只记这一步踩到的
            Task[] tasks = this.scene.tileMap.getTasks();
            for (int i = 0; i < tasks.length; i++) {
                tasks[i].triggered = false;
            }
        }
        // Mode 3 waits out delay frames, then turns into an ordinary path to targetX/targetY; once
        // pathX is set, this block is skipped until the move ends.
        if (this.animMode == 3 && this.pathX == null) {
            if (this.delay > 0) {
                this.delay--;
            } else {
                setMove(this.targetX, this.targetY, 0, this.stepSpeed);
            }
        }
        if (this.pathX != null) {
            // Each frame moves at most pathSpeed pixels, along x first and along y only once x
            // matches; e.g. from (10,0) to (15,8) at speed 4, x goes 14 then 15, then y goes 4
            // then 8.
            int dx = this.pathX[this.pathIndex] - this.x;
            int dy = this.pathY[this.pathIndex] - this.y;
            if (dx != 0) {
                this.layer = dx > 0 ? 4 : 3;
                moveBy(Math.max(-this.pathSpeed, Math.min(dx, this.pathSpeed)), 0);
            } else if (dy != 0) {
                this.layer = dy > 0 ? 2 : 1;
                moveBy(0, Math.max(-this.pathSpeed, Math.min(dy, this.pathSpeed)));
            }
            // In mode 3 the walk animation plays only when loop is set; every other path always
            // animates.
            walked = this.animMode != 3 || this.loop;
            // The clamped step lands exactly on the waypoint, and only then does pathIndex
            // advance; reaching past the last waypoint ends the move.
            if (this.x == this.pathX[this.pathIndex] && this.y == this.pathY[this.pathIndex]
                    && ++this.pathIndex == this.pathX.length) {
                endMove();
            }
        } else if (player && this.moveState != 0 && !ScriptExecutor.getInstance().active) {
            this.layer = this.direction;
            // Running steps 4 pixels and walking steps 2; the step sits in stepX/stepY only for
            // the probe and is zeroed right after.
            int step = this.runMode ? 4 : 2;
            this.stepX = this.direction == 3 ? -step : this.direction == 4 ? step : 0;
            this.stepY = this.direction == 1 ? -step : this.direction == 2 ? step : 0;
            // The step is taken only when probe reports no block; walked is set either way, so
            // walking into a wall still animates.
            if (!probe(false)) {
                moveBy(this.stepX, this.stepY);
            }
            this.stepX = 0;
            this.stepY = 0;
            walked = true;
        }
        // direction ends every frame equal to layer, so the sprite action follows both path and
        // key facing.
        this.direction = this.layer;
        // 镜头跟着主角，脚本移开镜头时除外
        if (player && !this.scene.cameraOffPlayer && !this.scene.cameraMovingToPlayer) {
            this.scene.camX = this.x;
            this.scene.camY = this.y;
            this.scene.tileMap.scrollTo(this.x, this.y);
        }
        animate(walked);
    }

    // 脚本移动结束：放开脚本等着的标志；成组模式数完成的条数
    private void endMove() {
        GameData data = GameData.getInstance();
        // The flags are tested in this order: animMode 1 to 3 first, then scripted (command 15),
        // otherwise the plain path of command 14.
        if (this.animMode == 1) {
            data.scaleDone = false;
        } else if (this.animMode == 2) {
            data.rotateDone = false;
        } else if (this.animMode == 3) {
            data.spriteDone = false;
        } else if (this.scripted) {
            data.effectDone = false;
        } else {
            data.moveDone = false;
        }
        // A facing of 0 keeps the direction of the last step.
        if (this.endFacing != 0) {
            this.layer = this.endFacing;
        }
        this.pathX = null;
        this.pathY = null;
        this.animMode = 0;
        this.scripted = false;
        ScriptExecutor.getInstance().counter++;
    }

    private void animate(boolean walked) {
        if (this.kind == 5) {
            this.action = 0;    // 命令 47 定在动作 0
            return;
        }
        if (this.sprite == null) {
            return;
        }
        // A change of facing, or frame reset to 0 by other code, restarts the action at sprite
        // frame 0 with the counter at 1.
        if (this.action != this.direction - 1 || this.frame == 0) {
            this.action = this.direction - 1;
            this.frame = 1;
            this.sprite.reset(this.action, 0);
        }
        if (walked) {
            this.idle = 0;
            // The test uses the counter before it increments, so the sprite advances on counts 4,
            // 8, 12 and so on, once every 4 walking frames, and wraps to frame 0 after the
            // action's last frame.
            if (this.frame++ % 4 == 0) {
                if (this.sprite.isLastFrame(this.action)) {
                    this.sprite.reset(this.action, 0);
                } else {
                    this.sprite.nextFrame(this.action);
                }
            }
        } else if (++this.idle == 8) {
            this.sprite.reset(this.action, 0);  // 站定
        }
    }

    // 试探 (stepX, stepY) 这一步，返回是否被地图或别的演员挡住。碰到的事件矩形：
    // 踩到触发的记下 triggered；fire 为真（主角按确认键）时开始其他事件
    public final boolean probe(boolean fire) {
        // The box is tested where the actor would stand after the step, so a zero step (as for the
        // confirm key) tests the current spot.
        int fx = this.x + this.stepX - FOOT_W / 2;
        int fy = this.y + this.stepY - FOOT_H;
        boolean blocked = this.scene.tileMap.blocks(fx, fy, FOOT_W, FOOT_H);
        for (int i = 0; i < this.scene.actors.length; i++) {
            Actor a = this.scene.actors[i];
            // Only active, visible actors other than party members (kind 0) block, so party
            // members never block the player or each other.
            if (a != this && a.kind != 0 && a.active && a.visible
                    && overlaps(fx, fy, FOOT_W, FOOT_H, a.x - FOOT_W / 2, a.y - FOOT_H, FOOT_W, FOOT_H)) {
                blocked = true;
            }
        }
        Task[] tasks = this.scene.tileMap.getTasks();
        for (int i = 0; i < tasks.length; i++) {
            Task t = tasks[i];
            // All tasks are scanned even after one reacts, so overlapping event rectangles can all
            // be marked or all begun.
            if (t.active && overlaps(fx, fy, FOOT_W, FOOT_H, t.x, t.y, t.width, t.height)) {
                // Type 1 tasks react only to stepping (fire false); all other types react only to
                // the confirm key.
                if (t.type == 1 && !fire) {
                    t.triggered = true;
                } else if (t.type != 1 && fire) {
                    ScriptExecutor.getInstance().begin(t.eventId);
                }
            }
        }
        return blocked;
    }

    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so boxes that only touch at an edge, such as x 0..16 and
        // 16..32, do not overlap.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
