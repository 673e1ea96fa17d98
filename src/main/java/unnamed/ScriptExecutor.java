/*
 * Runs a script of numbered commands one at a time, driven by repeated calls to step(), against
 * the shared GameData, its MapScene and the SoundManager. loadScript() picks the CommandStream and
 * begin() records where the label commands sit. After that, each step() either fetches and
 * dispatches the next command when ready is true, or polls the wait condition of currentCmd when
 * ready is false, and sets ready again only once that condition clears. Commands that finish at
 * once set ready themselves; others leave it false and hand off to map, dialog, battle, shop or
 * GameController state that later flips a flag. Branches go through jumpTarget and the label
 * table, and the run ends when cursor reaches the stream size or a command clears active.
 */
package unnamed;

public final class ScriptExecutor {

    /**
     * Single shared executor, created when the class loads. The private constructor leaves
     * getInstance() as the only way to reach it, and the polling case 73 clears the active flag
     * through this field directly.
     */
    private static ScriptExecutor instance = new ScriptExecutor();
    /**
     * Source of opcodes and arguments. It is replaced by loadScript() and must be set before
     * begin() or step() run, since neither checks it for null.
     */
    private CommandStream reader;
    /**
     * True while a run is in progress, and step() does nothing when it is false. Commands 12, 20,
     * 25 and 73 clear it and stop the run without the end-of-script cleanup.
     */
    public boolean active;
    /**
     * Selects the branch of step(): true fetches and dispatches a new command, false re-checks the
     * wait condition of currentCmd.
     */
    public boolean ready;
    private boolean grouped;
    /**
     * Number of finished commands in the current group; command 49 and the end of a group reset it
     * to 0.
     */
    public int counter;
    /**
     * Opcode last returned by the reader, kept so the polling branch knows what it is waiting for;
     * begin() sets it to -1 before the first fetch.
     */
    public int currentCmd;
    /**
     * Index of the next command to fetch. It is compared with reader.size() to detect the end, set
     * to the target on a jump and moved by the group size after a grouped block.
     */
    private int cursor;
    /**
     * Command offset to jump to on the next fetch. A value of 0 means no jump is pending, and
     * step() clears it once it has been used.
     */
    private int jumpTarget;
    /**
     * Remaining idle polls for command 53.
     */
    private int delaySteps;
    /**
     * Script variables read and written by commands 36, 39, 40, 45 and 46 through a script-given
     * index, which must lie in 0..MAX_REGISTERS-1.
     */
    private short[] registers = new short[MAX_REGISTERS];
    private GameController smsHandler;
    /**
     * Command offset stored by command 72; it becomes jumpTarget when GameController reports
     * pendingFlag.
     */
    private int savedId;
    /**
     * Parallel to labelIds: slot i holds the command index of the label whose opcode is
     * labelIds[i], and -1 marks an unused slot. Both arrays are built in begin() and dropped at
     * the end of the script.
     */
    private int[] labelOffsets;
    private byte[] labelIds;
    /**
     * Size of the grouped block started by command 49, truncated to a byte; 0 means no block is
     * open.
     */
    private byte groupSize;

    /** Maximum number of script registers */
    private static final int MAX_REGISTERS = 128;

    /**
     * Returns the one shared executor, so every caller reads and changes the same run state.
     */
    public static ScriptExecutor getInstance() {
        return instance;
    }

    private ScriptExecutor() {}

    /**
     * Opens the script with the given id in a new CommandStream; call this before begin().
     */
    public final void loadScript(int id) {
        reader = null;
        reader = new CommandStream(id);
    }

    /**
     * Replaces the registers with a fresh zeroed array; a reference taken earlier from
     * getRegisters() still points to the old array.
     */
    public final void resetRegisters() {
        registers = null;
        registers = new short[MAX_REGISTERS];
    }

    /**
     * Returns the live register array rather than a copy, so a caller's writes change what the
     * script's conditions see.
     */
    public final short[] getRegisters() {
        return registers;
    }

    /**
     * Starts a run at startLabel and returns the command count. It returns -1 when a run is
     * already active and 0 when the reader opens nothing; in both cases nothing but currentCmd
     * changes. On success it enables and resets the sound engine and records every label command,
     * so that commands 46 and 63 can jump to them.
     */
    public final int begin(int startLabel) {
        if (active) {
            return -1;
        }
        currentCmd = -1;
        int commandCount;
        if ((commandCount = reader.open(startLabel)) <= 0) {
            return 0;
        }
        cursor = 0;
        active = true;
        this.ready = true;
        // The sound engine is switched on for the run; the end of the script and commands 4, 17,
        // 34, 72 and 73 switch it off.
        SoundManager.getInstance().setEnabled(true);
        SoundManager.reset();
        // The label arrays are only created when absent. After a run that stopped without reaching
        // the end of the script they keep their old entries, and the scan below overwrites them
        // from slot 0.
        if (labelOffsets == null) {
            labelOffsets = new int[5];
            labelIds = new byte[5];
            for (int i = 0; i < 5; i++) {
                labelOffsets[i] = -1;
                labelIds[i] = -1;
            }
        }
        // remember where the label commands (54..58) sit in the script
        int slot = 0;
        // Example: if opcode 56 at index 12 is the first label found, slot 0 gets offset 12 and id
        // 56, so a later jump to label 56 resumes at command 12.
        for (int i = 0; i < commandCount; i++) {
            if (reader.opcodeAt(i) == 54 || reader.opcodeAt(i) == 55 || reader.opcodeAt(i) == 56 || reader.opcodeAt(i) == 57 || reader.opcodeAt(i) == 58) {
                labelOffsets[slot] = i;
                labelIds[slot] = (byte)reader.opcodeAt(i);
                slot++;
            }
        }
        System.out.println((new StringBuffer()).append("execCmdNum1:   ").append(cursor).toString());
        return commandCount;
    }

    /**
     * Advances the script by at most one command per call. When ready, it ends the run after the
     * last command, closes a finished group, fetches the next opcode (pending jump first, then
     * grouped read, then sequential) and dispatches it. When not ready, it polls the case for
     * currentCmd and sets ready again only if that case does not return.
     */
    public final void step() {
        if (!active) {
            return;
        }
        if (ready) {
            SoundManager engine = SoundManager.getInstance();
            GameData game = GameData.getInstance();
            // Reaching the end turns sound off, drops the label table and leaves ready true, so
            // the next begin() can fetch straight away.
            if (cursor == reader.size()) {
                engine.setEnabled(false);
                labelOffsets = null;
                labelIds = null;
                active = false;
                ready = true;
                return;
            }
            // Once counter reaches the group size from command 49, the grouped block is
            // over. The cursor moves past the whole block at once; for example, a group size of 3
            // at cursor 10 moves it to 13. counter is not advanced in this class: each scripted
            // move counts itself there when it ends (Actor). A group size of 0 means no block.
            if (counter >= groupSize && groupSize != 0) {
                grouped = false;
                ready = true;
                cursor += groupSize;
                counter = 0;
                reader.advance();
                groupSize = 0;
            }
            // A pending jump takes priority over grouped and sequential reads. cursor takes the
            // target and, outside a group, the increment below, so a jump to 12 leaves cursor at
            // 13.
            if (jumpTarget != 0) {
                currentCmd = reader.jumpTo(jumpTarget);
                cursor = jumpTarget;
                jumpTarget = 0;
            } else if (grouped) {
                currentCmd = reader.readGroup(groupSize);
            } else {
                currentCmd = reader.next();
            }
            // Cleared before dispatch, so any case that does not set ready again sends the next
            // call to the polling branch.
            ready = false;
            // In grouped mode the cursor stays put and is moved by the group size in the block
            // above, not one command at a time.
            if (!grouped) {
                cursor++;
            }
            System.out.println("");
            System.out.println("");
            System.out.println("");
            switch (currentCmd) {
                // Moves the hero to the given tile and layer and refreshes the party; a failure is
                // printed and the script still continues.
                case 3: {
                    int x = reader.getInt(1);
                    int y = reader.getInt(2);
                    int layer = reader.getInt(3);
                    try {
                        game.hero.posX = x;
                        game.hero.posY = y;
                        game.hero.layer = layer;
                        game.hero.refresh();
                        game.refreshParty();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ready = true;
                    break;
                }

                // Sets up a battle only when no scene is loaded: the area ids in arguments
                // 1..areaCount fill GameData.areas, and the timer flag comes from argument 4.
                // ready stays false, so the polling case 5 holds the script while sceneLoaded is
                // true, even when no battle was set up here.
                case 5:
                    if (!GameData.getInstance().sceneLoaded) {
                        game.battleType = 0;
                        int areaCount = reader.getInt(0);
                        game.timer = reader.getBoolean(4);
                        GameData.areas = new Area[areaCount];
                        for (int k = 0; k < areaCount; k++) {
                            GameData.areas[k] = GameData.getArea(reader.getInt(k + 1));
                        }

                        game.sceneLoaded = true;
                        // 战斗开始：MapScene 闪屏后切到战斗场景；回到地图时 loadMap 放开 sceneLoaded
                        game.battlePending = true;
                    }
                    break;

                case 31: {
                    String name = reader.getString(0);
                    int x = reader.getInt(1);
                    int y = reader.getInt(2);
                    int frames = reader.getInt(3);
                    game.mapScene.playEffect(name, x, y, frames);
                    game.mapScene.effectPlaying = true;
                    // A frames value of -1 does not block; any other value waits in the polling
                    // branch until the effect stops playing.
                    if (frames == -1) {
                        ready = true;
                    }
                    break;
                }

                // Starts a screen shake lasting the frame count in argument 0 and continues at
                // once; command 22 stops it.
                case 21:
                    game.mapScene.shaking = true;
                    game.mapScene.shakeFrames = reader.getInt(0);
                    ready = true;
                    break;

                case 22:
                    game.mapScene.shaking = false;
                    ready = true;
                    break;

                // Does nothing and lets the script continue on the next call.
                case 48:
                    ready = true;
                    break;

                // Sets frame 0 and the given layer on the first map actor whose task id matches,
                // skipping actors of kind 0 and 3; if nothing matches, nothing changes.
                case 13: {
                    int id = reader.getInt(0);
                    int layer = reader.getInt(1);
                    int length = game.mapScene.actors.length;
                    for (int k = 0; k < length; k++) {
                        Actor actor;
                        if ((actor = game.mapScene.actors[k]).kind == 0 || actor.kind == 3 || actor.task.id != id) {
                            continue;
                        }
                        actor.frame = 0;
                        actor.layer = layer;
                        break;
                    }

                    ready = true;
                    break;
                }

                // Passes arguments 0 and 1 to GameData.setStat, then continues.
                case 7:
                    GameData.setStat(reader.getInt(0), reader.getInt(1));
                    ready = true;
                    break;

                // Sends the first matching actor along a path of steps points, read as x,y pairs
                // from argument 2 on; for example, steps 2 reads x from 2 and 4 and y from 3 and
                // 5. Outside a group the script waits; inside a group ready is set, so the group's
                // next command is read on the next call.
                case 14: {
                    int id = reader.getInt(0);
                    int steps = reader.getInt(1);
                    int x[] = new int[steps];
                    int y[] = new int[steps];
                    for (int i = 0; i < steps; i++) {
                        x[i] = reader.getInt(2 + (i << 1));
                        y[i] = reader.getInt(3 + (i << 1));
                    }

                    int length = game.mapScene.actors.length;
                    for (int i = 0; i < length; i++) {
                        Actor actor;
                        // moveDone is set for the matching actor; its path end clears it, and the
                        // polling case 14 waits until then.
                        if ((actor = game.mapScene.actors[i]).kind == 0 || actor.kind == 3 || actor.task.id != id) {
                            continue;
                        }
                        GameData.getInstance().moveDone = true;
                        actor.kind = 4;
                        actor.setPath(x, y, 4);
                        break;
                    }

                    if (grouped) {
                        ready = true;
                    }
                    break;
                }

                // Switches the first matching actor to kind 5 and sets its sprite frame, then
                // continues.
                case 47: {
                    int id = reader.getInt(0);
                    int length = game.mapScene.actors.length;
                    for (int i = 0; i < length; i++) {
                        Actor actor;
                        if ((actor = game.mapScene.actors[i]).kind == 0 || actor.kind == 3 || actor.task.id != id) {
                            continue;
                        }
                        actor.kind = 5;
                        actor.sprite.setFrame(0, 1);
                        break;
                    }

                    ready = true;
                    break;
                }

                // Places the map actor whose task id is targetID on the tile and layer of the
                // GameData actor with actorID, shows it and syncs that actor. If no GameData actor
                // matches, the map actor goes to 0,0 on layer 0.
                case 24: {
                    int actorID = reader.getInt(0);
                    int targetID = reader.getInt(1);
                    int targetX = 0;
                    int targetY = 0;
                    int targetLayer = 0;
                    for (int i = 0; i < GameData.actors.length; i++) {
                        if (GameData.actors[i].actorId == actorID) {
                            targetX = GameData.actors[i].posX;
                            targetY = GameData.actors[i].posY;
                            targetLayer = GameData.actors[i].layer;
                            break;
                        }
                    }

                    int k = 0;
                    // Unlike the other lookups in this switch, this loop does not skip actors of
                    // kind 0 or 3.
                    for (int len = game.mapScene.actors.length; k < len; k++) {
                        Actor actor;
                        if ((actor = game.mapScene.actors[k]).task.id != targetID) {
                            continue;
                        }
                        actor.posX = targetX;
                        actor.posY = targetY;
                        actor.layer = targetLayer;
                        actor.visible = true;
                        break;
                    }

                    game.syncActor(actorID);
                    ready = true;
                    break;
                }

                // These opcodes leave ready false. The polling branch has no case for -1, 35 or
                // 71, so each costs one extra call; its case 70 returns every time, so the script
                // stays held on command 70.
                case -1:
                case 35:
                case 70:
                case 71:
                    break;

                // Command 18 and the label markers do nothing when reached in sequence.
                case 18:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                    ready = true;
                    break;

                // Ends the script early: with cursor at the size, the next call runs the
                // end-of-script cleanup.
                case 19:
                    cursor = reader.size();
                    System.out.println((new StringBuffer()).append("execCmdNum9:   ").append(cursor).toString());
                    ready = true;
                    break;

                // Shows a narration, which the polling case 10 waits on until it has no lines
                // left.
                case 10:
                    game.mapScene.showNarration(reader.getString(0));
                    break;

                // Hides the first matching actor, then deactivates every tile map task with that
                // id, not only the first one. Any exception is printed and the script continues.
                case 6: {
                    int objId = reader.getInt(0);
                    try {
                        int visibleLength = game.mapScene.actors.length;
                        for (int k = 0; k < visibleLength; k++) {
                            Actor actor;
                            if ((actor = game.mapScene.actors[k]).kind == 0 || actor.kind == 3 || actor.task.id != objId) {
                                continue;
                            }
                            actor.visible = false;
                            break;
                        }

                        int taskCount = game.mapScene.tileMap.getTasks().length;
                        for (int i = 0; i < taskCount; i++) {
                            Task t;
                            if ((t = game.mapScene.tileMap.getTasks()[i]).id == objId) {
                                t.active = false;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ready = true;
                    break;
                }

                // Shows the first matching actor and continues at once.
                case 33: {
                    int showId = reader.getInt(0);
                    int showLength = game.mapScene.actors.length;
                    for (int k = 0; k < showLength; k++) {
                        Actor actor;
                        if ((actor = game.mapScene.actors[k]).kind == 0 || actor.kind == 3 || actor.task.id != showId) {
                            continue;
                        }
                        actor.visible = true;
                        break;
                    }

                    ready = true;
                    break;
                }

                // Starts a scripted single move of the first matching actor toward moveX,moveY
                // with the given facing and speed. effectDone is set even when no actor matched,
                // and the polling case 15 holds the script until it is cleared. Inside a group,
                // ready is set so the next grouped command follows.
                case 15: {
                    int moveId = reader.getInt(0);
                    int moveX = reader.getInt(1);
                    int moveY = reader.getInt(2);
                    int speed = reader.getInt(3);
                    int facing = reader.getInt(4);
                    int moveLength = game.mapScene.actors.length;
                    for (int k = 0; k < moveLength; k++) {
                        Actor actor;
                        if ((actor = game.mapScene.actors[k]).kind == 0 || actor.kind == 3 || actor.task.id != moveId) {
                            continue;
                        }
                        actor.kind = 4;
                        actor.scripted = true;
                        actor.setMove(moveX, moveY, facing, speed);
                        break;
                    }

                    GameData.getInstance().effectDone = true;
                    if (grouped) {
                        ready = true;
                    }
                    break;
                }

                // Puts the player in animation mode 3 toward a target, with a delay, a step speed
                // truncated to a byte and a loop flag. The polling case 60 then waits while
                // spriteDone stays true.
                case 60: {
                    int targetX = reader.getInt(0);
                    int targetY = reader.getInt(1);
                    int delay = reader.getInt(2);
                    int speed = reader.getInt(3);
                    boolean loop = reader.getBoolean(4);
                    game.mapScene.player.animMode = 3;
                    Actor playerActor = game.mapScene.player;
                    playerActor.targetX = targetX;
                    playerActor.targetY = targetY;
                    playerActor.delay = delay;
                    playerActor.stepSpeed = (byte)speed;
                    playerActor.loop = loop;
                    GameData.getInstance().spriteDone = true;
                    break;
                }

                // Sets the player's layer. ready stays false, so the next call passes through the
                // polling branch and the following command runs one call later.
                case 52: {
                    int layer = reader.getInt(0);
                    game.mapScene.player.layer = layer;
                    break;
                }

                // Conditional jump comparing a register with a constant. It acts only when
                // argument 0 is 1 and only for op 1 (not equal). Argument 4 is used directly as a
                // command offset here, while command 46 looks it up as a label.
                case 45:
                    if (reader.getInt(0) == 1) {
                        int regIdx = reader.getInt(1);
                        int op = reader.getInt(2);
                        int operand = reader.getInt(3);
                        int jump = reader.getInt(4);
                        switch (op) {
                            case 1:
                                if (registers[regIdx] != operand) {
                                    jumpTarget = jump;
                                }
                                break;
                        }
                    }
                    ready = true;
                    break;

                // Conditional jump to a label, with arguments: enable flag, register index, op,
                // constant and label opcode. Ops 1 to 6 test !=, ==, >=, >, <= and <; for example,
                // register 5 holding 3 with op 6 and constant 4 gives 3 < 4, so the jump is set.
                // An unknown op leaves no jump, and an unmatched label gives target 0, which also
                // means no jump.
                case 46:
                    if (reader.getInt(0) == 1) {
                        int regIdx = reader.getInt(1);
                        int op = reader.getInt(2);
                        int operand = reader.getInt(3);
                        int jump = reader.getInt(4);
                        int target = 0;
                        // resolve the label id to its command offset
                        for (int i = 0; i < labelIds.length; i++) {
                            // If several slots share an id, the last one wins.
                            if (labelIds[i] == jump) {
                                target = labelOffsets[i];
                            }
                        }

                        switch (op) {
                            case 1:
                                if (registers[regIdx] != operand) {
                                    jumpTarget = target;
                                }
                                break;

                            case 2:
                                if (registers[regIdx] == operand) {
                                    jumpTarget = target;
                                }
                                break;

                            case 3:
                                if (registers[regIdx] >= operand) {
                                    jumpTarget = target;
                                }
                                break;

                            case 4:
                                if (registers[regIdx] > operand) {
                                    jumpTarget = target;
                                }
                                break;

                            case 5:
                                if (registers[regIdx] <= operand) {
                                    jumpTarget = target;
                                }
                                break;

                            case 6:
                                System.out.println((new StringBuffer()).append("aaaaaaaaaa   ").append(registers[regIdx]).toString());
                                System.out.println((new StringBuffer()).append("bbbbbbbbbb   ").append(operand).toString());
                                if (registers[regIdx] < operand) {
                                    jumpTarget = target;
                                }
                                break;
                        }
                    }
                    ready = true;
                    break;

                // Sets a register to argument 1 cut to a short, so 40000 becomes -25536.
                case 39:
                    registers[reader.getInt(0)] = (short)reader.getInt(1);
                    ready = true;
                    break;

                // Adds argument 1 to a register; the compound assignment narrows to short, so
                // 32767 plus 1 wraps to -32768.
                case 40:
                    registers[reader.getInt(0)] += reader.getInt(1);
                    ready = true;
                    break;

                // Skipped when Device.linked is false. Otherwise it saves argument 0 as the
                // success jump offset, turns sound off and starts a new GameController with
                // argument 1; the polling case 72 waits while GameController.running is set.
                case 72:
                    if (!Device.linked) {
                        ready = true;
                        break;
                    }
                    savedId = reader.getInt(0);
                    int sendId = reader.getInt(1);
                    System.out.println((new StringBuffer()).append("sendID:    ").append(sendId).toString());
                    engine.setEnabled(false);
                    smsHandler = new GameController();
                    smsHandler.start(sendId);
                    break;

                // Opens the menu with sound off; the polling case 34 waits until menuOpen is
                // cleared.
                case 34:
                    engine.setEnabled(false);
                    game.menuOpen = true;
                    break;

                // Opens the shop given by argument 0 and clears active, so step() returns at its
                // first check until something sets active again.
                case 25:
                    GameMenuScreen.shopId = reader.getInt(0);
                    game.shopRequested = true;
                    MapScene.inMenu = true;
                    game.inShop = true;
                    GameMenuScreen.openShop();
                    active = false;
                    break;

                // Passes 99999 to setHp and setMp for every actor in GameData.actors, then waits
                // in the polling case 32 until no narration lines remain. With no actors loaded it
                // only waits.
                case 32:
                    if (GameData.actors == null) {
                        break;
                    }
                    for (int k = 0; k < GameData.actors.length; k++) {
                        GameData.setHp(k, 99999);
                        GameData.setMp(k, 99999);
                    }

                    break;

                // Skipped when Device.linked is false or missionFlag is already set. Otherwise it
                // turns sound off and starts a GameController with 12, and the polling case 73
                // waits for the outcome.
                case 73:
                    if (!Device.linked) {
                        ready = true;
                        break;
                    }
                    if (GameData.missionFlag) {
                        ready = true;
                        break;
                    }
                    engine.setEnabled(false);
                    smsHandler = new GameController();
                    smsHandler.start(12);
                    break;

                // Waits in the polling branch while the dialog box is showing.
                case 4:
                    engine.setEnabled(false);
                    game.mapScene.dialogBox.show(reader.getInt(0), reader.getString(1), reader.getBoolean(2));
                    break;

                // Switches map: resets the scene, stores the map id and hero tile, sets game state
                // 4, stops shaking and clears active. This ends the run without the end-of-script
                // cleanup.
                case 12: {
                    game.resetScene();
                    int mapId = reader.getInt(0);
                    game.mapScene.mapId = mapId;
                    int x = reader.getInt(1);
                    int y = reader.getInt(2);
                    int layer = reader.getInt(3);
                    game.hero.posX = x;
                    game.hero.posY = y;
                    game.hero.layer = layer;
                    game.setState((byte)4);
                    game.mapScene.shaking = false;
                    ready = true;
                    active = false;
                    break;
                }

                // Starts grouped mode. groupSize is truncated to a byte, and a group size of 0 never
                // ends a group in the check at the top of step().
                case 49:
                    grouped = true;
                    groupSize = (byte)reader.getInt(0);
                    counter = 0;
                    break;

                // Options are read as pairs after the count: option i has its text at 2i+1 and its
                // target at 2i+2. The polling branch stores the box's result in jumpTarget once
                // a choice is made.
                case 17: {
                    engine.setEnabled(false);
                    String options[] = new String[reader.getInt(0)];
                    int targets[] = new int[options.length];
                    // With 2 options, the texts come from arguments 1 and 3 and the targets from 2
                    // and 4.
                    for (int i = 0; i < options.length; i++) {
                        options[i] = reader.getString((i << 1) + 1);
                        targets[i] = reader.getInt((i << 1) + 2);
                    }

                    game.mapScene.dialogBox.showOptions(options, options.length, jumpTarget, targets);
                    break;
                }

                // Adds the GameData actor given by argument 0: tags it, activates it and records
                // the new party size. It then copies the map's actors into an array one longer and
                // puts the last entry of GameData.actors in the new slot before continuing.
                case 23: {
                    Actor actor = GameData.getActor(reader.getInt(0));
                    actor.tagged = true;
                    game.activate(actor);
                    GameMenuScreen.partySize = GameData.actors.length;
                    Actor tmpActors[] = new Actor[game.mapScene.actors.length + 1];
                    System.arraycopy(game.mapScene.actors, 0, tmpActors, 0, game.mapScene.actors.length);
                    game.mapScene.actors = tmpActors;
                    game.mapScene.actors[game.mapScene.actors.length - 1] = GameData.actors[GameData.actors.length - 1];
                    ready = true;
                    break;
                }

                // Like command 45 but compares two registers: with argument 0 equal to 1 and op 1,
                // a jump to the raw offset in argument 4 is set when the two registers differ.
                case 36:
                    if (reader.getInt(0) == 1) {
                        int regIdx = reader.getInt(1);
                        int op = reader.getInt(2);
                        int otherReg = reader.getInt(3);
                        int jump = reader.getInt(4);
                        switch (op) {
                            case 1:
                                if (registers[regIdx] != registers[otherReg]) {
                                    jumpTarget = jump;
                                }
                                break;
                        }
                    }
                    ready = true;
                    break;

                // Moves the player along pointCount x,y pairs read from argument 1 on, in
                // animation mode 1, and waits in the polling case 50 while scaleDone stays true.
                case 50: {
                    int pointCount = reader.getInt(0);
                    int pathX[] = new int[pointCount];
                    int pathY[] = new int[pathX.length];
                    for (int k = 0; k < pathX.length; k++) {
                        pathX[k] = reader.getInt(1 + (k << 1));
                        pathY[k] = reader.getInt(2 + (k << 1));
                    }

                    game.mapScene.player.animMode = 1;
                    game.mapScene.player.frame = 1;
                    game.mapScene.player.setPath(pathX, pathY, 4);
                    GameData.getInstance().scaleDone = true;
                    break;
                }

                // Starts a single player move in animation mode 2 and waits in the polling case 51
                // while rotateDone stays true.
                case 51: {
                    int moveX = reader.getInt(0);
                    int moveY = reader.getInt(1);
                    int speed = reader.getInt(2);
                    int facing = reader.getInt(3);
                    game.mapScene.player.animMode = 2;
                    game.mapScene.player.setMove(moveX, moveY, facing, speed);
                    GameData.getInstance().rotateDone = true;
                    break;
                }

                // The polling case 53 counts this down once per call, so the script waits
                // delaySteps extra steps.
                case 53:
                    delaySteps = reader.getInt(0);
                    break;

                // Sets up a battle with a chosen party when no scene is loaded. The current party
                // indices are saved in the three-slot partyIds and their flags cleared. The ids in
                // arguments 1..memberCount are then marked as party members, and ids with no
                // loaded actor are activated and counted in inBattleNum. Like command 5, it then
                // waits while sceneLoaded is true.
                case 2:
                    if (!GameData.getInstance().sceneLoaded) {
                        game.battleType = 1;
                        game.mode = GameMenuScreen.savedMode;
                        int memberCount = reader.getInt(0);
                        int ids[] = new int[memberCount];
                        int missingIds[] = new int[memberCount];
                        for (int k = 0; k < memberCount; k++) {
                            ids[k] = reader.getInt(k + 1);
                        }

                        game.partyIds = new int[3];
                        game.partyCount = 0;
                        int slot = 0;
                        for (int k = 0; k < GameData.actors.length; k++) {
                            if (GameData.actors[k].inParty) {
                                game.partyIds[slot] = k;
                                game.partyCount++;
                                GameData.actors[k].inParty = false;
                                slot++;
                            }
                        }

                        game.inBattleNum = 0;
                        int count = 0;
                        int length = GameData.actors.length;
                        int missingCount = 0;
                        // mark known actors as party members, collect ids that are not loaded yet
                        while (count < memberCount) {
                            int actor = 0;
                            // A match pushes actor past length so the miss check cannot fire,
                            // while a miss on the last actor records the id. Example: ids 7 and 9
                            // against loaded ids 3 and 7 mark index 1 and record 9 as missing.
                            while (actor < length) {
                                if (GameData.actors[actor].actorId == ids[count]) {
                                    GameData.actors[actor].inParty = true;
                                    count++;
                                    actor = length;
                                }
                                if (++actor == length) {
                                    missingIds[missingCount] = ids[count];
                                    count++;
                                    missingCount++;
                                }
                            }
                        }

                        // After each activate, the entry at the end of GameData.actors is marked
                        // as in the party.
                        for (int k = 0; k < missingCount; k++) {
                            game.activate(GameData.getActor(missingIds[k]));
                            GameData.actors[GameData.actors.length - 1].inParty = true;
                            game.inBattleNum++;
                        }

                        // Area data starts at fixed argument indexes (count at 4, ids from 5), and
                        // the timer flag is at 8, whatever memberCount is.
                        int areaCount = reader.getInt(4);
                        game.timer = reader.getBoolean(8);
                        GameData.areas = new Area[areaCount];
                        for (int k = 0; k < areaCount; k++) {
                            GameData.areas[k] = GameData.getArea(reader.getInt(k + 5));
                        }

                        GameMenuScreen.savedMode = game.mode;
                        game.sceneLoaded = true;
                        game.battlePending = true;
                    }
                    break;

                // Shows the fixed narration text; the polling case 20 ends the run when it closes.
                case 20:
                    game.mapScene.showNarration("\u6545\u4E8B\u5C31\u5230\u8FD9\u91CC...");
                    break;

                case 69:
                    ready = true;
                    break;

                // Logs and ends the mission given by argument 0, reading the argument twice, then
                // continues.
                case 62:
                    System.out.println((new StringBuffer()).append("OVER missionID:   ").append(reader.getInt(0)).toString());
                    GameData.endMission(reader.getInt(0));
                    ready = true;
                    break;

                // Passes argument 0 to GameData.setMission with false, then continues.
                case 8: {
                    GameData.setMission(reader.getInt(0), false);
                    ready = true;
                    break;
                }

                // Passes argument 0 to GameData.startMission with false, then continues.
                case 59: {
                    GameData.startMission(reader.getInt(0), false);
                    ready = true;
                    break;
                }

                case 68:
                    ready = true;
                    break;

                // Logs the mission id and shows it through GameData.showMission, then continues.
                case 61: {
                    int missionId = reader.getInt(0);
                    System.out.println((new StringBuffer()).append("GET missionID:   ").append(missionId).toString());
                    GameData.showMission(missionId, false);
                    ready = true;
                    break;
                }

                // Moves the camera off the player toward x,y and waits in the polling case 64
                // while cameraMovingToTarget stays set.
                case 64: {
                    int x = reader.getInt(0);
                    int y = reader.getInt(1);
                    game.mapScene.cameraMovingToTarget = true;
                    game.mapScene.cameraOffPlayer = true;
                    game.mapScene.moveCamera(x, y, 6);
                    break;
                }

                // Starts the camera's return to the player; ready stays false until the polling
                // case 65 sees it finish.
                case 65:
                    game.mapScene.cameraMovingToPlayer = true;
                    break;

                // Sets flashDone and continues without waiting.
                case 66:
                    GameData.getInstance().flashDone = true;
                    ready = true;
                    break;

                // Shows a caption and waits in the polling case 67 until showCaption is cleared,
                // after which the caption is removed.
                case 67: {
                    String s = reader.getString(0);
                    game.mapScene.setCaption(s);
                    game.showCaption = true;
                    break;
                }

                // Jumps to the label in argument 1 unless choiceTaken is set, and clears
                // choiceTaken either way; argument 0 is not read. An unmatched label gives target
                // 0, which leaves no jump.
                case 63: {
                    int labelId = reader.getInt(1);
                    int target = 0;
                    for (int i = 0; i < labelIds.length; i++) {
                        if (labelIds[i] == labelId) {
                            target = labelOffsets[i];
                        }
                    }

                    if (GameData.getInstance().choiceTaken) {
                        ready = true;
                    } else {
                        jumpTarget = target;
                        ready = true;
                    }
                    GameData.getInstance().choiceTaken = false;
                    break;
                }

                default:
                    break;
            }
        } else {
            // A case that returns keeps ready false and the same command waiting. A case that
            // breaks, and any opcode without a case here, falls through to set ready, so the next
            // call fetches.
            switch (currentCmd) {
                // Battle commands 2 and 5 wait until sceneLoaded is cleared.
                case 2:
                    if (GameData.getInstance().sceneLoaded) {
                        return;
                    }
                    break;

                case 3:
                    return;

                case 5:
                    if (GameData.getInstance().sceneLoaded) {
                        return;
                    }
                    break;

                // Waits until the narration has no lines left.
                case 10:
                    if (GameData.getInstance().mapScene.getNarrationLines() == null) {
                        break;
                    }
                    return;

                // When the narration closes, the run ends and the game state changes instead of going
                // on to another command.
                case 20:
                    if (GameData.getInstance().mapScene.getNarrationLines() == null) {
                        ready = true;
                        active = false;
                        GameData.alternateUi = true;
                        GameData.getInstance().setState((byte)3);
                        return;
                    }
                    return;

                case 31:
                    if (GameData.getInstance().mapScene.isEffectPlaying()) {
                        return;
                    }
                    break;

                case 23:
                    if (GameData.getInstance().mapScene.getNarrationLines() == null) {
                        break;
                    }
                    return;

                case 33:
                    return;

                case 34:
                    if (GameData.getInstance().menuOpen) {
                        return;
                    }
                    break;

                case 4:
                    if (!GameData.getInstance().mapScene.dialogBox.isVisible()) {
                        break;
                    }
                    return;

                // Once an option is chosen, the dialog box's result becomes the pending jump,
                // taken on the next call.
                case 17:
                    if (GameData.getInstance().mapScene.dialogBox.isChosen()) {
                        System.out.println("---------------------------------------->OK");
                        jumpTarget = GameData.getInstance().mapScene.dialogBox.getResult();
                    } else {
                        return;
                    }
                    break;

                case 67:
                    if (GameData.getInstance().showCaption) {
                        return;
                    }
                    GameData.getInstance().mapScene.clearCaption();
                    break;

                case 32:
                    if (GameData.getInstance().mapScene.getNarrationLines() == null) {
                        break;
                    }
                    return;

                // When the shop has closed, ready is restored and active cleared.
                case 25:
                    if (!GameData.getInstance().inShop) {
                        ready = true;
                        active = false;
                        return;
                    }
                    return;

                // Waits while GameController is running. On pendingFlag the saved offset becomes
                // the jump. On bonusPending with stage 11, every actor gains three levels and has
                // expNext and all five stats recomputed from base values at the new level, so
                // level 5 becomes 8. Once running is false the script continues in every case.
                case 72:
                    if (GameController.running) {
                        return;
                    }
                    System.out.println("---------------------------------------->SMS");
                    if (GameController.pendingFlag) {
                        GameController.pendingFlag = false;
                        jumpTarget = savedId;
                    } else if (GameController.bonusPending) {
                        GameController.bonusPending = false;
                        switch (GameController.stage) {
                            case 11:
                                for (int i = 0; i < GameData.actors.length; i++) {
                                    GameData.actors[i].level += 3;
                                    GameData.actors[i].expNext = GameData.calcLevel(GameData.actors[i].level);
                                    GameData.actors[i].maxHp = GameData.scaleStat(GameData.actors[i].baseHp, GameData.actors[i].level);
                                    GameData.actors[i].maxMp = GameData.scaleStat(GameData.actors[i].baseMp, GameData.actors[i].level);
                                    GameData.actors[i].attack = GameData.scaleStat(GameData.actors[i].baseAttack, GameData.actors[i].level);
                                    GameData.actors[i].defense = GameData.scaleStat(GameData.actors[i].baseDefense, GameData.actors[i].level);
                                    GameData.actors[i].agility = GameData.scaleStat(GameData.actors[i].baseAgility, GameData.actors[i].level);
                                }

                                break;
                        }
                    }
                    ready = true;
                    return;

                // Group start: the next call fetches grouped commands.
                case 49:
                    ready = true;
                    return;

                // Commands 60, 50, 51, 14 and 15 each wait while the done flag set at their
                // dispatch stays true.
                case 60:
                    if (!GameData.getInstance().spriteDone) {
                        break;
                    }
                    return;

                case 50:
                    if (!GameData.getInstance().scaleDone) {
                        break;
                    }
                    return;

                case 51:
                    if (!GameData.getInstance().rotateDone) {
                        break;
                    }
                    return;

                case 14:
                    if (!GameData.getInstance().moveDone) {
                        break;
                    }
                    return;

                case 15:
                    if (!GameData.getInstance().effectDone) {
                        break;
                    }
                    return;

                // Waits while GameController is running. pendingFlag ends the run, clears the
                // scene and sets state 2. bonusPending resets missionState, sets missionFlag,
                // calls loadPending and continues. With neither flag set, the command stays
                // waiting.
                case 73:
                    if (GameController.running) {
                        return;
                    }
                    System.out.println("---------------------------------------->SMS2");
                    if (GameController.pendingFlag) {
                        GameController.pendingFlag = false;
                        instance.active = false;
                        GameData.getInstance().clearScene();
                        GameData.getInstance().mapScene = null;
                        GameData.getInstance().setState((byte)2);
                        return;
                    }
                    if (GameController.bonusPending) {
                        GameData.missionState = 0;
                        GameController.bonusPending = false;
                        GameData.missionFlag = true;
                        GameData.getInstance().loadPending();
                        ready = true;
                    }
                    return;

                // Waits until the camera has reached its target.
                case 64:
                    if (GameData.getInstance().mapScene.cameraMovingToTarget) {
                        return;
                    }
                    break;

                // The camera return is finished once cameraMovingToPlayer is cleared; the off-player
                // flag set by case 64 is reset at the same time.
                case 65:
                    if (!GameData.getInstance().mapScene.cameraMovingToPlayer) {
                        GameData.getInstance().mapScene.cameraOffPlayer = false;
                        break;
                    }
                    return;

                case 53:
                    // Example: delaySteps 2 gives two returning calls (2 to 1, then 1 to 0), and
                    // the third call breaks and sets ready.
                    if (delaySteps > 0) {
                        delaySteps--;
                        return;
                    }
                    delaySteps = 0;
                    break;

                case 70:
                    return;
            }
            ready = true;
        }
    }
}
