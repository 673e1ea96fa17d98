/*
 * Static holder of the whole game state shared by menus, map, scripts and battle. It covers scene
 * requests forwarded to SoundManager, music settings, save slots kept in RecordStorage, the
 * current map and its actors, the party, the inventory and equipment, missions, and the gear,
 * item, enemy and drop tables. A new game runs resetGame, which clears the inventory and calls
 * newWorld to put the lead hero on map 0; loadMap then reads the map and places the party. Saving
 * writes a summary record and a game record per slot; loading first reads the bytes with loadSlot,
 * and applyLoad later rebuilds the state. updateParty recomputes equipment bonuses whenever gear
 * or party may have changed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

// ============================================================
// 类名: GameData
// 功能: 游戏状态：场景请求、音乐、队伍与物品、任务、地图和存档
// ============================================================
public final class GameData {
	/**
	 * The lazily created instance is only a handle; all state lives in static fields.
	 */
	private static GameData instance;

	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	public static GameData instance() {
		return getInstance();
	}

	// ---------- 场景请求：由引擎在两帧之间切换 ----------
	public static void setState(byte sceneId) {
		// setScene, requestScene and setMode all forward here, so every scene change goes through
		// one request.
		SoundManager.getInstance().requestScene(sceneId);
	}

	public static void setScene(byte sceneId) {
		setState(sceneId);
	}

	public static void requestScene(byte sceneId) {
		setState(sceneId);
	}

	public static void setMode(byte sceneId) {
		setState(sceneId);
	}

	// ---------- 音乐 ----------
	public static boolean musicEnabled = false;         // 音乐提示选“开”之前不放音乐
	public static String musicPath = "/music/piantou.mid";
	public static int musicLoop = -1;

	// ---------- 主菜单与剧情 ----------
	public static boolean busy;
	public static boolean continueGame;
	public static boolean alternateUi;               // 命令 20：故事结束，剧情界面放结尾
	public static boolean isOpenGameStatistical = true;

	// 剧情结束回到主菜单前，清掉本局的状态
	public static void update() {
		reset();
	}

	// ---------- 存档：三个存档位，经 RecordStorage 存入记录 "slot0".."slot2" ----------
	public static byte[] slotUsed = new byte[3];
	public static String[] slotNames = new String[3];
	public static int[] slotLevels = new int[3];
	public static int[] slotGold = new int[3];
	public static int[] slotHp = new int[3];
	public static int[] slotMaxHp = new int[3];
	public static int[] slotMp = new int[3];
	public static int[] slotMaxMp = new int[3];
	public static int[] slotAtk = new int[3];
	public static int[] slotDef = new int[3];
	public static int[] slotYears = new int[3];
	public static int[] slotMonths = new int[3];
	public static int[] slotDays = new int[3];
	public static int[] slotHours = new int[3];
	public static int[] slotMinutes = new int[3];
	public static int[] slotSeconds = new int[3];
	public static boolean saveInfoLoaded;
	private static byte[] pendingSave;

	private static boolean storeOpen;

	// RecordStorage.open 会把名字追加到索引里，所以只打开一次
	private static RecordStorage store() {
		RecordStorage store = RecordStorage.getInstance();
		if (!storeOpen) {
			store.open("save");
			storeOpen = true;
		}
		return store;
	}

	// 读出三个存档位的摘要（存档界面与主菜单“读取”用）
	public static void loadSlotInfo() {
		RecordStorage store = store();
		for (int i = 0; i < 3; i++) {
			// A slot counts as empty until its summary reads completely; any failure, such as a
			// missing record, leaves slotUsed at 0 and the old values in the arrays.
			slotUsed[i] = 0;
			try {
				DataInputStream in = store.read("info" + i);
				slotNames[i] = in.readUTF();
				// 与 saveGame 写入的顺序相同
				int[][] info = { slotLevels, slotGold, slotHp, slotMaxHp, slotMp, slotMaxMp, slotAtk, slotDef,
						slotYears, slotMonths, slotDays, slotHours, slotMinutes, slotSeconds };
				for (int k = 0; k < info.length; k++) {
					// Reads the 14 ints in save order; e.g. info[1][i] fills slotGold for slot i.
					info[k][i] = in.readInt();
				}
				in.close();
				slotUsed[i] = 1;
			} catch (Throwable e) {
			}
		}
		saveInfoLoaded = true;
	}

	public static void loadSaveInfo() {
		loadSlotInfo();
	}

	// 菜单“回到标题”时清掉（当前地图的数据）
	public static Object mapData;

	// 存档：摘要写进 "info"+slot，游戏写进 "slot"+slot（地图、位置、钱、队伍、背包、装备、任务、脚本寄存器）
	public static void saveGame(byte slot) {
		try {
			RecordStorage store = store();
			// The summary describes the lead hero. Maximums, attack and defense include equipment
			// bonuses, and the month is stored 1-based because Calendar counts months from 0.
			Actor lead = actors[0];
			Calendar now = Calendar.getInstance();
			DataOutputStream out = store.write("info" + slot, true);
			// The slot's display name is the word 地图 followed by the map id.
			out.writeUTF("地图" + mapScene.mapId);
			int[] info = { lead.level, money, lead.hp, lead.maxHp + lead.maxHpBonus, lead.mp, lead.maxMp + lead.maxMpBonus,
					lead.attack + lead.attackBonus, lead.defense + lead.defenseBonus, now.get(Calendar.YEAR),
					now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
					now.get(Calendar.MINUTE), now.get(Calendar.SECOND) };
			for (int i = 0; i < info.length; i++) {
				out.writeInt(info[i]);
			}
			out.close();
			store.commit("info" + slot);

			out = store.write("slot" + slot, true);
			// The order has to match applyLoad exactly: map id, hero posX, posY, layer, direction,
			// money, the auto flag, then the party.
			out.writeInt(mapScene.mapId);
			out.writeInt(hero.posX);
			out.writeInt(hero.posY);
			out.writeInt(hero.layer);
			out.writeInt(hero.direction);
			out.writeInt(money);
			out.writeBoolean(autoAvailable);
			out.writeInt(actors.length);
			// Each member gets 15 stats, with fighting as 1 or 0, then its skill list; actorId
			// comes first so that applyLoad can rebuild the member from heroBase.
			for (int i = 0; i < actors.length; i++) {
				Actor a = actors[i];
				int[] stats = { a.actorId, a.level, a.exp, a.expNext, a.hp, a.mp, a.maxHp, a.maxMp, a.attack, a.defense,
						a.agility, a.intelligence, a.technique, a.speed, a.fighting ? 1 : 0 };
				writeInts(out, stats);
				writeInts(out, a.skills);
			}
			writeRows(out, weapons);
			writeRows(out, armors);
			writeRows(out, items);
			writeRows(out, equipSlots);
			writeInts(out, missionStates);
			// The flags are written without a length; applyLoad reads as many as the current
			// missionShown holds, so the mission tables have to keep the same size between saving
			// and loading.
			for (int i = 0; i < missionShown.length; i++) {
				out.writeBoolean(missionShown[i]);
			}
			short[] registers = ScriptExecutor.getInstance().getRegisters();
			out.writeInt(registers.length);
			for (int i = 0; i < registers.length; i++) {
				out.writeShort(registers[i]);
			}
			out.close();
			store.commit("slot" + slot);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static void writeInts(DataOutputStream out, int[] values) throws java.io.IOException {
		// A null array is written as length -1, and readInts turns -1 back into null, so empty
		// inventories survive the round trip; e.g. {7,9} is written as 2, 7, 9.
		out.writeInt(values == null ? -1 : values.length);
		for (int i = 0; values != null && i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	private static void writeRows(DataOutputStream out, int[][] rows) throws java.io.IOException {
		out.writeInt(rows == null ? -1 : rows.length);
		for (int i = 0; rows != null && i < rows.length; i++) {
			writeInts(out, rows[i]);
		}
	}

	private static int[] readInts(DataInputStream in) throws java.io.IOException {
		int n = in.readInt();
		if (n < 0) {
			return null;
		}
		int[] values = new int[n];
		for (int i = 0; i < n; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	private static int[][] readRows(DataInputStream in) throws java.io.IOException {
		int n = in.readInt();
		if (n < 0) {
			return null;
		}
		int[][] rows = new int[n][];
		for (int i = 0; i < n; i++) {
			rows[i] = readInts(in);
		}
		return rows;
	}

	// 读出存档位的游戏，applyLoad 再把它放进游戏
	public static void loadSlot(byte slot) {
		try {
			DataInputStream in = store().read("slot" + slot);
			// Only the raw bytes are kept here, and nothing in the game changes until applyLoad.
			// Any failure leaves pendingSave null, so applyLoad then does nothing.
			byte[] data = new byte[in.available()];
			in.readFully(data);
			in.close();
			pendingSave = data;
		} catch (Throwable e) {
			pendingSave = null;
		}
	}

	public static void applyLoad() {
		if (pendingSave == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(pendingSave));
			// resetGame runs first, so inventory, missions and registers start clean and newWorld
			// creates the mapScene whose mapId is set next.
			resetGame();
			mapScene.mapId = in.readInt();
			int x = in.readInt(), y = in.readInt(), layer = in.readInt(), direction = in.readInt();
			money = in.readInt();
			autoAvailable = in.readBoolean();
			actors = new Actor[in.readInt()];
			for (int i = 0; i < actors.length; i++) {
				int[] stats = readInts(in);
				// Each member is rebuilt from heroBase by actorId, and the saved stats then
				// overwrite the level 1 values; fields that are not saved, such as base stats,
				// keep getActor's values.
				Actor a = getActor(stats[0]);
				a.level = stats[1];
				a.exp = stats[2];
				a.expNext = stats[3];
				a.hp = stats[4];
				a.mp = stats[5];
				a.maxHp = stats[6];
				a.maxMp = stats[7];
				a.attack = stats[8];
				a.defense = stats[9];
				a.agility = stats[10];
				a.intelligence = stats[11];
				a.technique = stats[12];
				a.speed = stats[13];
				a.fighting = stats[14] == 1;
				a.skills = readInts(in);
				actors[i] = a;
			}
			// actors and party stay the same array, with the hero as its first member.
			party = actors;
			hero = actors[0];
			// The saved spot goes into posX/posY, so the hero moves there on its next refresh or
			// update.
			hero.posX = x;
			hero.posY = y;
			hero.layer = layer;
			hero.direction = direction;
			weapons = readRows(in);
			armors = readRows(in);
			items = readRows(in);
			equipSlots = readRows(in);
			missionStates = readInts(in);
			for (int i = 0; i < missionShown.length; i++) {
				missionShown[i] = in.readBoolean();
			}
			// Rebuilds the mission page rows from the loaded states and flags.
			refreshQuests();
			short[] registers = ScriptExecutor.getInstance().getRegisters();
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				// Registers past the saved count keep the values set by resetRegisters in
				// newWorld.
				registers[i] = in.readShort();
			}
			// updateParty gives every loaded member an equipment row and recomputes all bonuses
			// from the loaded gear.
			updateParty();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The pending bytes are dropped even after a failed load, so a second applyLoad does
		// nothing.
		pendingSave = null;
	}

	public static void markSlot(int slot) {
		slotUsed[slot] = 1;
	}

	// ---------- the map ----------
	public static MapScene mapScene;                 // the one map scene (SceneManager case 4)
	public static ScriptExecutor scriptExecutor = ScriptExecutor.getInstance();
	public static Vector actorList;                  // the map's own actors (Actor), built by loadMap
	public static boolean keepActors;                // MapScene.init keeps its actors (back from a battle)
	public static boolean returnFromMenu;            // set by MapScene when the in-game menu opens
	public static boolean skipScriptLoad;            // MapScene.init keeps the running script
	public static boolean battlePending;             // a script started a battle: MapScene flashes, then scene 5
	public static boolean autoAvailable;             // key 0 toggles autoMode on map 0 (set by script: 7 0 1)
	public static boolean autoMode;                  // dialogs marked auto turn their pages themselves
	public static boolean showCaption;               // MapScene shows the caption of command 67
	public static Object pendingData;                // MapScene.init drops it
	public static String imageRoot = "/role/";       // DialogBox: face picture = imageRoot + face record string 1

	// ---------- the team ----------
	public static Actor[] actors;                    // the heroes that joined (the menu's hero list)
	public static Actor[] party;                     // the same array as actors: MapScene puts all of them
	                                                 // on the map (only party[0] drawn), battle indexes it
	public static Actor hero;                        // actors[0], the one the player walks

	// ---------- script wait flags: set when a command starts, cleared when it ends ----------
	public static boolean moveDone;                  // 14: path of a map actor (Actor clears)
	public static boolean effectDone;                // 15: move of a map actor (Actor clears)
	public static boolean scaleDone;                 // 50: path of the player (Actor clears)
	public static boolean rotateDone;                // 51: move of the player (Actor clears)
	public static boolean spriteDone;                // 60: delayed walk of the player (Actor clears)
	public static boolean flashDone;                 // 66
	public static boolean choiceTaken;               // 63
	public static boolean sceneLoaded;               // 2/5: battle set up; loadMap clears it after the battle
	public static boolean menuOpen;                  // 34 (nothing clears it yet; no script of maps 0/1 uses 34)
	public static boolean inShop;                    // 25: shop opened by a script (GameMenuScreen clears it)
	public static boolean shopRequested;             // 25 (GameMenuScreen clears it)
	public static boolean timer;                     // 2/5: the battle's timer flag
	public static int mode;                          // 2: saved/restored through GameMenuScreen.savedMode (same type)
	public static int partyCount;                    // 2: how many heroes partyIds holds
	public static Area[] areas;                      // 2/5: the battle's enemy groups

	// ---------- missions: the menu's mission page lists quests rows [name, text] ----------
	public static String[][] quests;
	public static boolean missionFlag;               // 73: the paid continuation is bought
	public static int missionState;                  // 73
	public static String[] missionNames = { "森林的怪物" };
	public static String[] missionTexts = { "去东边的森林打败怪物。" };
	private static String[] missionWords = { "", "（已接受）", "（进行中）", "（已完成）" };
	public static int[] missionStates = new int[missionNames.length];
	public static boolean[] missionShown = new boolean[missionNames.length];

	// ---------- 英雄：1 级的 [体力, 内力, 攻击, 防御, 敏捷, 智力, 技巧]，按 actorId (= roleId) ----------
	// 0 仲颖 1 女性 2 关羽 3 赵云 4 吕布，与菜单的 weaponOwners 一致。技巧（暴击率 %）不随等级变
	public static int[][] heroBase = { { 120, 30, 12, 8, 10, 9, 8 }, { 90, 80, 8, 6, 12, 14, 5 }, { 140, 20, 15, 10, 8, 7, 10 },
			{ 130, 30, 14, 9, 11, 8, 12 }, { 160, 20, 18, 11, 9, 6, 9 } };
	// 每名英雄会的技能（skillNames 的编号）；战斗取前五个
	public static int[][] heroSkills = { { 0, 1, 2, 3, 4 }, { 10, 11, 5 }, { 8, 9, 6 }, { 6, 7, 2 }, { 9, 3, 0 } };

	// 读 mapScene.mapId 的地图（/map/<id>.bin，图块图在 /map/）：地图、事件矩形和地图人物（actorList）。
	// 战斗后回来（battlePending 还为真，MapScene.release 留下了演员和事件）：只重读图块，保留演员、
	// 事件和等着战斗的脚本，放开 sceneLoaded 让脚本往下走
	public static void loadMap() {
		if (mapScene == null) {
			mapScene = new MapScene();
		}
		// Every call builds a fresh TileMap from the map file; the old one is kept only to hand
		// its event rectangles over after a battle.
		SceneData data = SceneData.load("/map/" + mapScene.mapId + ".bin", "/map/");
		TileMap old = mapScene.tileMap;
		mapScene.tileMap = new TileMap(data);
		// A non-null old tile map separates a return from battle from a first load; with no map
		// loaded yet, even a pending battle takes the fresh-load branch.
		if (battlePending && old != null) {
			battlePending = false;
			sceneLoaded = false;
			keepActors = true;
			skipScriptLoad = true;
			mapScene.tileMap.setTasks(old.getTasks());
			mapScene.rebindActors();
		} else {
			battlePending = false;
			keepActors = false;
			returnFromMenu = false;
			actorList = new Vector();
			// readObjects fills actorList with the map's actors, and its result goes to loadTasks.
			mapScene.loadTasks(TileMap.readObjects(data, actorList));
		}
		// In both branches the hero becomes the map's player and is moved to its stored posX/posY,
		// and the other members are placed on the hero.
		hero = party[0];
		mapScene.player = hero;
		hero.refresh();
		refreshParty();
	}

	// 新游戏的世界：一名主角站在地图 0。reset()/resetGame() 里调用
	public static void newWorld() {
		// Replaces the whole party with a fresh hero 0; party and actors share the array.
		actors = new Actor[] { getActor(0) };
		party = actors;
		hero = actors[0];
		// Starting spot on map 0, facing up (layer 1).
		hero.posX = 48;
		hero.posY = 200;
		hero.layer = 1;
		mapScene = new MapScene();
		mapScene.mapId = 0;
		resetScene();
		autoAvailable = false;
		autoMode = false;
		missionStates = new int[missionNames.length];
		missionShown = new boolean[missionNames.length];
		quests = null;
		missionFlag = false;
		ScriptExecutor.getInstance().active = false;
		ScriptExecutor.getInstance().resetRegisters();
	}

	// 一名英雄（队员），属性按 heroBase 的第 id 行
	public static Actor getActor(int id) {
		Actor a = new Actor();
		a.actorId = id;
		a.roleId = id;
		a.spriteName = "/role/battle/hero" + id + ".ani";
		a.level = 1;
		// At level 1 this is 1 × 1 × 50 = 50 experience.
		a.expNext = calcLevel(1);
		int[] b = heroBase[id];
		a.baseHp = b[0];
		a.baseMp = b[1];
		a.baseAttack = b[2];
		a.baseDefense = b[3];
		a.baseAgility = b[4];
		a.baseIntelligence = b[5];
		a.skills = heroSkills[id];
		// At level 1 scaleStat returns the base unchanged, so hero 0 starts with 120 hp and 30 mp.
		a.maxHp = a.hp = scaleStat(a.baseHp, 1);
		a.maxMp = a.mp = scaleStat(a.baseMp, 1);
		a.attack = scaleStat(a.baseAttack, 1);
		a.defense = scaleStat(a.baseDefense, 1);
		a.agility = scaleStat(a.baseAgility, 1);
		a.intelligence = scaleStat(a.baseIntelligence, 1);
		// technique is the unscaled table value, and speed starts as a copy of agility.
		a.technique = b[6];
		a.speed = a.agility;
		a.inParty = true;
		a.fighting = true;
		return a;
	}

	// 升到 level 级之后还要的经验
	public static int calcLevel(int level) {
		// Grows with the square of the level: level 2 needs 200 and level 3 needs 450.
		return level * level * 50;
	}

	// 基础属性在 level 级的值
	public static int scaleStat(int base, int level) {
		// Adds a fifth of the base per level, with integer division; e.g. base 12 at level 3 gives
		// 12 + 24 / 5 = 16.
		return base + base * (level - 1) / 5;
	}

	// 命令 23/2：英雄入队，排在 actors 最后，站在主角处
	public static void activate(Actor a) {
		// A new array one longer goes to both actors and party, so the two stay the same array.
		Actor[] list = new Actor[actors.length + 1];
		System.arraycopy(actors, 0, list, 0, actors.length);
		list[actors.length] = a;
		actors = list;
		party = list;
		a.inParty = true;
		// kind 0 marks a party member, which probe never treats as an obstacle.
		a.kind = 0;
		a.scene = mapScene;
		a.posX = hero.posX;
		a.posY = hero.posY;
		a.layer = hero.layer;
		a.loadSprite();
	}

	// 命令 24：英雄 actorId 离队（地图人物已站到他的位置上）
	public static void syncActor(int actorId) {
		// The search starts at 1, so the lead hero is never removed. Only the first match is
		// dropped, and an unknown actorId changes nothing.
		for (int i = 1; i < actors.length; i++) {
			if (actors[i].actorId == actorId) {
				Actor[] list = new Actor[actors.length - 1];
				System.arraycopy(actors, 0, list, 0, i);
				System.arraycopy(actors, i + 1, list, i, list.length - i);
				actors[i].inParty = false;
				actors = list;
				party = list;
				return;
			}
		}
	}

	// 队员跟在主角处（只有主角画出来）
	public static void refreshParty() {
		for (int i = 1; i < party.length; i++) {
			party[i].posX = hero.posX;
			party[i].posY = hero.posY;
			party[i].layer = hero.layer;
		}
	}

	public static Area getArea(int id) {
		return new Area(id);
	}

	// 命令 7：0 号为自动模式可用
	public static void setStat(int id, int value) {
		// Only id 0 is handled; every other id is ignored.
		if (id == 0) {
			autoAvailable = value != 0;
		}
	}

	public static void setHp(int index, int hp) {
		// Capped at the maximum including the equipment bonus; there is no lower bound, so a
		// negative value is stored as given.
		actors[index].hp = Math.min(hp, actors[index].maxHp + actors[index].maxHpBonus);
	}

	public static void setMp(int index, int mp) {
		actors[index].mp = Math.min(mp, actors[index].maxMp + actors[index].maxMpBonus);
	}

	// 换地图（命令 12）之前：丢下这张地图的场景状态
	public static void resetScene() {
		actorList = null;
		keepActors = false;
		returnFromMenu = false;
		skipScriptLoad = false;
		battlePending = false;
		sceneLoaded = false;
		showCaption = false;
	}

	// 命令 73 未付费：回主菜单之前
	public static void clearScene() {
		resetScene();
		MapScene.inMenu = false;
	}

	// 命令 73 付费后：没有等着的数据
	public static void loadPending() {
	}

	// 任务：8 接受，59 进行中，62 完成，61 在菜单的任务页显示
	public static void setMission(int id, boolean quiet) {
		// States index missionWords: 1 accepted, 2 in progress, 3 done; every change rebuilds
		// quests.
		missionStates[id] = 1;
		refreshQuests();
	}

	public static void startMission(int id, boolean quiet) {
		missionStates[id] = 2;
		refreshQuests();
	}

	public static void endMission(int id) {
		missionStates[id] = 3;
		refreshQuests();
	}

	public static void showMission(int id, boolean quiet) {
		// Only missions marked shown appear on the page, whatever their state.
		missionShown[id] = true;
		refreshQuests();
	}

	public static void refreshQuests() {
		Vector rows = new Vector();
		for (int i = 0; i < missionNames.length; i++) {
			if (missionShown[i]) {
				// The row text is the description plus the state word; state 0 adds an empty word,
				// so a shown mission in state 0 shows only its description.
				rows.addElement(new String[] { missionNames[i], missionTexts[i] + missionWords[missionStates[i]] });
			}
		}
		// 没有要显示的任务时为 null（菜单按 null 判空）
		quests = null;
		if (rows.size() > 0) {
			quests = new String[rows.size()][];
			rows.copyInto(quests);
		}
	}

	// 短信购买画面显示期间暂停
	public static boolean paused;

	// 把道具 id 的数量设为 count；没有该道具时加入
	public static void setCount(int id, int count) {
		// Sets rather than adds, and unlike removeItem it keeps the row even for a count of 0 or
		// less.
		int row = itemRow(id);
		if (row >= 0) {
			items[row][1] = count;
		} else {
			addItem(id, count);
		}
	}

	// ---------- 背包 ----------
	// 武器/防具行：[编号, 数值(攻击力或防具属性), 特效数, 特效, 值, 特效, 值, ...]；道具行：[编号, 数量]
	// 没有东西时数组为 null（菜单按 null 判空，按 length 走格子）
	public static int[][] weapons;
	public static int[][] armors;
	public static int[][] items;
	// 每个队员 9 个装备位，存背包行号，-1 为空。位 4 是武器；其余是防具，按防具类型：
	// 位0 类型1(智力) 位1 类型5(敏捷) 位2 类型2(防御) 位3 类型4(体力) 位5 类型7(内力) 位6 类型6(技巧) 位7 类型4(体力) 位8 类型3(速度)
	public static int[][] equipSlots;
	public static int money;
	// useItem 的结果：0 用掉了，1 体力已满，2 内力已满，3 体力内力已满
	public static int useResult;

	/**
	 * One shared generator for random gear effects.
	 */
	private static Random random = new Random();

	// ---------- 目录：武器 35 件（编号 0..34） ----------
	// 持有者：0 仲颖(0..9) 1 女性(10..19) 2 关羽(20..24) 3 赵云(25..29) 4 吕布(30..34)
	public static String[] weaponNames = { "柴刀", "铁刀", "钢刀", "环首刀", "大砍刀", "鬼头刀", "雁翎刀", "七星刀", "破军刀", "斩舰刀",
			"木剑", "短剑", "柳叶剑", "软剑", "青锋剑", "紫电剑", "秋水剑", "冰魄剑", "玄女剑", "凤鸣剑",
			"朴刀", "偃月刀", "金背刀", "龙纹刀", "青龙刀", "铁枪", "长枪", "银枪", "龙胆枪", "涯角枪",
			"铁戟", "长戟", "双戟", "霸王戟", "方天戟" };
	public static int[] weaponPrices = { 80, 150, 300, 500, 800, 1200, 1800, 2600, 3600, 5000,
			80, 150, 300, 500, 800, 1200, 1800, 2600, 3600, 5000,
			150, 500, 1200, 2600, 5000, 150, 500, 1200, 2600, 5000, 150, 500, 1200, 2600, 5000 };
	public static int[] weaponAttacks = { 8, 14, 20, 28, 36, 46, 56, 68, 80, 95, 8, 14, 20, 28, 36, 46, 56, 68, 80, 95,
			14, 28, 46, 68, 95, 14, 28, 46, 68, 95, 14, 28, 46, 68, 95 };
	public static int[] weaponOwners = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4 };
	// 图标从 1 起：/ui/weaponicon.png 里第 n 个 20x20 的格子（35 格，700 像素宽）
	public static int[] weaponIcons = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35 };

	// ---------- 目录：防具 70 件（编号 0..69），每种类型 10 件 ----------
	// 类型：1 智力(冠) 2 防御(甲) 3 速度(靴) 4 体力(戒) 5 敏捷(带) 6 技巧(镯) 7 内力(佩)
	public static String[] armorNames = { "布巾", "头巾", "皮帽", "铁盔", "钢盔", "纶巾", "银冠", "金冠", "紫金冠", "束发冠",
			"布衣", "皮甲", "藤甲", "锁子甲", "铁甲", "鱼鳞甲", "明光铠", "山文甲", "黄金甲", "龙鳞甲",
			"草鞋", "布鞋", "皮靴", "快靴", "铁靴", "云靴", "踏雪靴", "追风靴", "疾风靴", "神行靴",
			"铁戒", "铜戒", "银戒", "金戒", "玉戒", "翠戒", "虎戒", "龙戒", "凤戒", "麒麟戒",
			"布带", "皮带", "丝带", "锦带", "玉带", "银带", "金带", "蛟带", "龙带", "狮蛮带",
			"木镯", "铜镯", "银镯", "金镯", "玉镯", "翡翠镯", "琥珀镯", "玛瑙镯", "珊瑚镯", "七宝镯",
			"木佩", "铜佩", "银佩", "金佩", "玉佩", "翠佩", "灵佩", "龙佩", "凤佩", "麒麟佩" };
	public static int[] armorTypes = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
			3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
			6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
	public static int[] armorValues = { 2, 4, 6, 9, 12, 16, 20, 25, 30, 40, 2, 4, 6, 9, 12, 16, 20, 25, 30, 40,
			2, 4, 6, 9, 12, 16, 20, 25, 30, 40, 20, 40, 60, 90, 120, 160, 200, 250, 300, 400,
			2, 4, 6, 9, 12, 16, 20, 25, 30, 40, 2, 4, 6, 9, 12, 16, 20, 25, 30, 40,
			20, 40, 60, 90, 120, 160, 200, 250, 300, 400 };
	public static int[] armorPrices = { 60, 120, 250, 400, 650, 1000, 1500, 2200, 3000, 4500,
			60, 120, 250, 400, 650, 1000, 1500, 2200, 3000, 4500, 60, 120, 250, 400, 650, 1000, 1500, 2200, 3000, 4500,
			60, 120, 250, 400, 650, 1000, 1500, 2200, 3000, 4500, 60, 120, 250, 400, 650, 1000, 1500, 2200, 3000, 4500,
			60, 120, 250, 400, 650, 1000, 1500, 2200, 3000, 4500, 60, 120, 250, 400, 650, 1000, 1500, 2200, 3000, 4500 };
	// /ui/equipicon.png：70 格，1400 像素宽
	public static int[] armorIcons = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
			41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60,
			61, 62, 63, 64, 65, 66, 67, 68, 69, 70 };

	// ---------- 目录：道具 16 件 ----------
	// 0..5 回复体力，6..11 回复内力，12..13 复活（值为百分比，只在战斗中用），14..15 体力内力都回复
	// 类型：0 体力 1 内力 2 菜单里不能用 3 体力和内力（值也是战斗的 itemPower）
	public static String[] itemNames = { "止血草", "金创药", "疗伤药", "大还丹", "续命丹", "九转丹", "清心丹", "凝神丹",
			"养气丹", "回气丹", "紫气丹", "太清丹", "还魂丹", "复生丹", "仙桃", "灵芝" };
	public static int[] itemTypes = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 3, 3 };
	public static int[] itemValues = { 50, 100, 200, 400, 800, 1500, 30, 60, 120, 240, 480, 900, 10, 50, 300, 1000 };
	public static int[] itemPrices = { 20, 50, 100, 200, 400, 800, 20, 50, 100, 200, 400, 800, 500, 2000, 600, 2000 };
	// /ui/itemicon.png：16 格，320 像素宽
	public static int[] itemIcons = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	// ---------- 特技（Actor.skills 里存的编号）；若战斗表已有 skillInfos，skillDescs 即 skillInfos ----------
	public static String[] skillNames = { "横扫千军", "力劈华山", "回风斩", "天外飞仙", "流星赶月", "拖刀斩",
			"七进七出", "百鸟朝凤", "无双乱舞", "天下无双", "回春术", "清心诀" };
	public static String[] skillDescs = { "攻击全体敌人", "重击一个敌人", "攻击一排敌人", "连续攻击一个敌人", "攻击全体敌人两次",
			"反身重击一个敌人", "连续攻击七次", "攻击全体敌人并降低速度", "攻击全体敌人三次", "对全体敌人造成巨大伤害",
			"回复一名队员的体力", "回复一名队员的内力" };

	// ---------- 背包操作 ----------
	// 商店买来的（bought 为真）不带特效；战斗掉落与奖励的带 0 到 3 个随机特效，编号是菜单说明的
	// 0..10 与 20..33（见 updateMember），值 1..10（8..10 的倍数 1..3）
	public static void addWeapon(int id, boolean bought) {
		weapons = appendRow(weapons, newGear(id, weaponAttacks[id], bought));
	}

	public static void addArmor(int id, boolean bought) {
		armors = appendRow(armors, newGear(id, armorValues[id], bought));
	}

	private static int[] newGear(int id, int value, boolean bought) {
		int effects = 0;
		if (!bought) {
			// nextInt() % 4 lies in -3..3, and abs turns it into 0..3 effects.
			effects = Math.abs(random.nextInt() % 4);
		}
		// Row layout is id, value, effect count, then one id/value pair per effect; e.g. 2 effects
		// give a row of length 7.
		int[] row = new int[3 + effects * 2];
		row[0] = id;
		row[1] = value;
		row[2] = effects;
		for (int i = 0; i < effects; i++) {
			int effect = Math.abs(random.nextInt() % 25);
			// A draw of 0..24 keeps 0..10 and maps 11..24 onto 20..33, so the ids 11..19 never
			// occur.
			row[3 + i * 2] = effect > 10 ? effect + 9 : effect;
			// Effects 8..10 (multipliers) get values 1..3; all others get 1..10.
			row[4 + i * 2] = 1 + Math.abs(random.nextInt() % (effect >= 8 && effect <= 10 ? 3 : 10));
		}
		return row;
	}

	private static int[][] appendRow(int[][] rows, int[] row) {
		if (rows == null) {
			// A null table becomes a one-row table, keeping the rule that an empty table is null.
			return new int[][] { row };
		}
		int[][] grown = new int[rows.length + 1][];
		System.arraycopy(rows, 0, grown, 0, rows.length);
		grown[rows.length] = row;
		return grown;
	}

	// 去掉一行；最后一行去掉后为 null
	private static int[][] removeRow(int[][] rows, int index) {
		if (rows.length == 1) {
			return null;
		}
		int[][] rest = new int[rows.length - 1][];
		System.arraycopy(rows, 0, rest, 0, index);
		System.arraycopy(rows, index + 1, rest, index, rows.length - index - 1);
		return rest;
	}

	// 道具 id 在背包里的行号，没有时为 -1
	private static int itemRow(int id) {
		// A linear scan by item id; a null table finds nothing.
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	public static void addItem(int id, int count) {
		int row = itemRow(id);
		if (row >= 0) {
			// Adds to the existing stack; otherwise a new [id, count] row is appended.
			items[row][1] += count;
		} else {
			items = appendRow(items, new int[] { id, count });
		}
	}

	// 数量减到 0 时整行去掉
	public static void removeItem(int id, int count) {
		int row = itemRow(id);
		if (row >= 0) {
			items[row][1] -= count;
			// A stack that drops to 0 or below is removed; an item that is not held is ignored.
			if (items[row][1] <= 0) {
				items = removeRow(items, row);
			}
		}
	}

	// 丢弃背包第 row 行（整叠）
	public static void discardItem(int row) {
		items = removeRow(items, row);
	}

	public static int itemCount(int id) {
		int row = itemRow(id);
		return row >= 0 ? items[row][1] : 0;
	}

	// 在队员 member 身上用 count 个道具 id，结果放在 useResult
	public static void useItem(int member, int id, int count) {
		Actor actor = actors[member];
		// The caps include equipment bonuses.
		int maxHp = actor.maxHp + actor.maxHpBonus;
		int maxMp = actor.maxMp + actor.maxMpBonus;
		// The item's value times count; e.g. two of item 1 restore 200.
		int amount = itemValues[id] * count;
		switch (itemTypes[id]) {
			case 0:
				if (actor.hp >= maxHp) {
					useResult = 1;
					return;
				}
				actor.hp = Math.min(maxHp, actor.hp + amount);
				break;
			case 1:
				if (actor.mp >= maxMp) {
					useResult = 2;
					return;
				}
				actor.mp = Math.min(maxMp, actor.mp + amount);
				break;
			case 3:
				// Type 3 is refused only when both are full; otherwise both recover by the same
				// amount, each capped separately.
				if (actor.hp >= maxHp && actor.mp >= maxMp) {
					useResult = 3;
					return;
				}
				actor.hp = Math.min(maxHp, actor.hp + amount);
				actor.mp = Math.min(maxMp, actor.mp + amount);
				break;
			// Type 2 (revive) does nothing here: no item is used, and useResult keeps its previous
			// value.
			default:
				return;
		}
		// Items are removed only after a successful use.
		removeItem(id, count);
		useResult = 0;
	}

	// 卖出：index 是 GameMenuScreen.weaponList（没装备的武器的行号）里的位置；钱由菜单加。
	// 去掉背包行后，装备位和 weaponList 里更大的行号都减一，weaponList 也去掉这一项（空了为 null）
	public static void sellWeapon(int index) {
		// index picks from the menu's list of unequipped rows; row is the inventory row actually
		// removed.
		int row = GameMenuScreen.weaponList[index];
		weapons = removeRow(weapons, row);
		for (int m = 0; m < equipSlots.length; m++) {
			// Equipped rows after the removed one shift down by one, so they still point at the
			// same weapons; e.g. removing row 2 turns slot value 5 into 4 and leaves -1 and 1
			// alone.
			if (equipSlots[m][4] > row) {
				equipSlots[m][4]--;
			}
		}
		GameMenuScreen.weaponList = dropEntry(GameMenuScreen.weaponList, index, row);
	}

	public static void sellArmor(int index) {
		int row = GameMenuScreen.armorList[index];
		armors = removeRow(armors, row);
		for (int m = 0; m < equipSlots.length; m++) {
			for (int slot = 0; slot < 9; slot++) {
				// Slot 4 holds weapon rows, so it is skipped when armor rows shift.
				if (slot != 4 && equipSlots[m][slot] > row) {
					equipSlots[m][slot]--;
				}
			}
		}
		GameMenuScreen.armorList = dropEntry(GameMenuScreen.armorList, index, row);
	}

	private static int[] dropEntry(int[] list, int index, int row) {
		// Removing the last entry gives null, which the menu treats as empty.
		if (list.length == 1) {
			return null;
		}
		int[] rest = new int[list.length - 1];
		int kept = 0;
		for (int i = 0; i < list.length; i++) {
			if (i != index) {
				// Remaining entries above the removed row are renumbered the same way as the
				// equipment slots.
				rest[kept++] = list[i] > row ? list[i] - 1 : list[i];
			}
		}
		return rest;
	}

	// ---------- 队员属性：由装备重算加值 ----------
	// 防具类型 -> 加值下标（0 攻击 1 防御 2 敏捷 3 智力 4 技巧 5 速度 6 体力 7 内力，也是特效 20..27 的顺序）
	private static final int[] ARMOR_STAT = { -1, 3, 1, 5, 6, 2, 4, 7 };

	// 每个队员一行装备位（队伍变大时补上全空的行），再重算每个人的加值
	public static void updateParty() {
		// Rows are added only when the table is missing or shorter than the party; existing rows
		// are kept by index.
		if (equipSlots == null || equipSlots.length < actors.length) {
			int[][] slots = new int[actors.length][];
			for (int m = 0; m < actors.length; m++) {
				if (equipSlots != null && m < equipSlots.length) {
					slots[m] = equipSlots[m];
				} else {
					slots[m] = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
				}
			}
			equipSlots = slots;
		}
		// Every member is recomputed, not only the new ones.
		for (int m = 0; m < actors.length; m++) {
			updateMember(m);
		}
	}

	// 武器的数值加攻击，防具的数值加它类型的属性，每个特效的值按编号累加进战斗读的字段（先全部清零）；
	// 技巧与敏捷是战斗的暴击率与闪避率，它们的加值是战斗的暴击/闪避加成 %；体力内力不超过新上限
	public static void updateMember(int member) {
		// Indexed by effect id 0..33. Entries 20..27 receive both the gear's base value and
		// effects 20..27, so armor with defense 10 plus a defense effect of 3 gives defenseBonus
		// 13.
		int[] bonus = new int[34];                   // 按特效编号；20..27 是属性加值
		for (int slot = 0; slot < 9; slot++) {
			int row = equipSlots[member][slot];
			// -1 marks an empty slot.
			if (row == -1) {
				continue;
			}
			int[] gear;
			if (slot == 4) {
				gear = weapons[row];
				bonus[20] += gear[1];
			} else {
				gear = armors[row];
				// The armor's type decides which stat its value raises.
				int stat = ARMOR_STAT[armorTypes[gear[0]]];
				if (stat >= 0) {
					bonus[20 + stat] += gear[1];
				}
			}
			for (int e = 0; e < gear[2]; e++) {
				// gear[2] effects follow as id/value pairs starting at index 3.
				bonus[gear[3 + e * 2]] += gear[4 + e * 2];
			}
		}
		Actor actor = actors[member];
		actor.attackBonus = bonus[20];
		actor.defenseBonus = bonus[21];
		actor.agilityBonus = bonus[22];
		actor.intelligenceBonus = bonus[23];
		actor.techniqueBonus = bonus[24];
		actor.speedBonus = bonus[25];
		actor.maxHpBonus = bonus[26];
		actor.maxMpBonus = bonus[27];
		// critRate and evasion are the raw technique and agility; equipment raises them only
		// through critBonus and evasionBonus.
		actor.critRate = actor.technique;
		actor.critBonus = bonus[24];
		actor.evasion = actor.agility;
		actor.evasionBonus = bonus[22];
		actor.hpDrainPercent = bonus[0];             // % 普通攻击的基础伤害
		actor.mpDrainPercent = bonus[1];
		actor.splashPercent = bonus[2];              // %
		actor.extraTurnChance = bonus[3];            // 几率 %
		actor.doubleHitChance = bonus[4];            // 4..7：几率 %
		actor.tripleHitChance = bonus[5];
		actor.quadHitChance = bonus[6];
		actor.tenfoldHitChance = bonus[7];
		actor.counterBonus = bonus[8];               // 8..10：倍数
		actor.lowHpBonus = bonus[9];
		actor.fullHpBonus = bonus[10];
		actor.expBonusPct = bonus[28];               // 28..33：%
		actor.expBonusBase = bonus[29];
		actor.hpRegenPct = bonus[30];
		actor.mpRegenPct = bonus[31];
		actor.hpRecoverPct = bonus[32];
		actor.mpRecoverPct = bonus[33];
		// Clamped after recomputing, because taking gear off can lower the maximum below the
		// current value.
		if (actor.hp > actor.maxHp + actor.maxHpBonus) {
			actor.hp = actor.maxHp + actor.maxHpBonus;
		}
		if (actor.mp > actor.maxMp + actor.maxMpBonus) {
			actor.mp = actor.maxMp + actor.maxMpBonus;
		}
	}

	// 新游戏/回标题/读档：背包、装备、钱和商店标志清空，再建新的队伍与地图；存档位的摘要读给存档界面
	public static void resetGame() {
		// Slot summaries are refreshed first, so the save screen shows the current records.
		loadSlotInfo();
		weapons = null;
		armors = null;
		items = null;
		equipSlots = null;
		money = 0;
		inShop = false;
		shopRequested = false;
		useResult = 0;
		newWorld();
	}

	public static void reset() {
		resetGame();
	}

	public static int[] partyIds = new int[6];      // 命令 2：战前在队伍里的队员（actors 的下标）
	public static int inBattleNum;           // 命令 2 为这场战斗加入的英雄数；battleType 1 结束时再补入（见 addMember）

	// battleType 1 结束时把名单最后一名补进队伍（BattleScreen: addMember(actors[actors.length - 1])）
	public static void addMember(Actor actor) {
		// Only marks the member; the actors array is not changed here.
		actor.inParty = true;
	}

	// ---------- 本场战斗 ----------
	public static Actor[] enemySlots;        // 本场的敌人，每个 Actor 一只
	public static int battleBack;            // 背景 0 battlebackA，1 battlebackB，3 battlebackE
	public static int battleType;            // 命令 2 设 1：剧情战，不能逃跑，结束时按 partyIds 重排队伍；命令 5 设 0
	public static boolean escapeDisabled;
	public static boolean battleRunning;     // 逃跑/结束时清掉
	public static boolean returnToMap;       // 逃跑后回地图（MapScene 读）
	public static boolean needsRepaint;
	public static boolean inBattle;
	public static boolean encounterActive;
	public static boolean battleLocked;
	public static int instantWinCount;       // 计费“秒杀”次数（Device.chargeEnabled 时用）
	public static Object battleScene;        // 战斗结束时清空的缓存，战斗只置 null
	public static Object battleCache, enemyCache, effectCache;
	public static Object sceneBackground, sceneSprites, sceneData;

	// 敌人表（按 enemyId）：名字、体力、攻击、防御、速度、经验、金钱、掉落几率(%)、最多掉落数、掉落等级范围
	public static String[] enemyNames = { "山贼", "黄巾兵", "猛虎" };
	public static int[] enemyHp = { 60, 30, 150 };
	public static int[] enemyAttack = { 18, 18, 32 };
	public static int[] enemyDefense = { 3, 5, 8 };
	public static int[] enemySpeed = { 40, 50, 45 };
	// 森林的黄巾兵（三人分 30）加林中空地的两个山贼（两人分 25）：头两场胜仗后主角升到 2 级（50）
	public static int[] enemyExp = { 25, 90, 60 };
	public static int[] enemyGold = { 40, 60, 50 };
	public static int[] enemyDropChance = { 30, 40, 60 };
	public static int[] enemyDropMax = { 1, 1, 2 };
	public static int[] enemyMinLevel = { 1, 1, 1 };
	public static int[] enemyMaxLevel = { 1, 2, 3 };

	// 开战时（BattleScreen.init）调用：按敌人 id 建本场敌人；队员的战斗值按当前属性与装备重算
	public static void setEnemies(int[] ids) {
		// Recomputes the equipment values before the battle reads the party.
		updateParty();
		enemySlots = new Actor[ids.length];
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			Actor e = new Actor();
			e.enemyId = id;
			e.count = enemyHp[id];            // 体力
			e.attack = enemyAttack[id];
			e.defense = enemyDefense[id];
			e.speed = enemySpeed[id];
			e.exp = enemyExp[id];
			e.gold = enemyGold[id];
			e.dropChance = enemyDropChance[id];
			e.dropMax = enemyDropMax[id];
			e.minLevel = enemyMinLevel[id];
			e.maxLevel = enemyMaxLevel[id];
			// Each enemy id has its own battle animation file under /role/battle/.
			e.spriteName = "/role/battle/enemy" + id + ".ani";
			enemySlots[i] = e;
		}
	}

	// 离开战斗前：战斗标志交回地图（场景由调用处请求）
	public static void returnToMap() {
		battleRunning = false;
		// Both flags are set together: the battle is over, and the map is told to take over.
		returnToMap = true;
	}

	// 技能消耗的内力，按技能编号（与 skillNames 同长）
	public static int[] skillCosts = { 12, 8, 10, 10, 16, 10, 20, 18, 24, 30, 10, 6 };
	// 物品说明，按物品编号
	public static String[] itemDescs = { "回复体力50", "回复体力100", "回复体力200", "回复体力400", "回复体力800", "回复体力1500",
			"回复内力30", "回复内力60", "回复内力120", "回复内力240", "回复内力480", "回复内力900",
			"复活队员", "复活队员", "回复体力与内力300", "回复体力与内力1000" };

	// ---------- 掉落（grantRewards 固定循环 35 / 70 / 16 个，数组必须这么长） ----------
	// itemLevels: 35 件武器的等级 -> addItem(id,false) = 菜单 addWeapon(id,false)，名字 weaponNames
	// skillLevels: 70 件防具的等级 -> addSkill(id,false) = 菜单 addArmor(id,false)，名字 armorNames
	// spellLevels: 16 种物品的等级 -> addSpell(id,1) = 菜单 addItem(id,1)，名字 itemNames
	// 等级 0 = 不掉落（敌人 minLevel 从 1 起）
	public static int[] itemLevels = new int[35];
	public static int[] skillLevels = new int[70];
	/**
	 * Each of the 16 items has a level of at least 1, so every item can drop.
	 */
	public static int[] spellLevels = { 1, 1, 2, 2, 3, 3, 1, 1, 2, 2, 3, 3, 2, 3, 3, 3 };
	static {
		// All other weapon and armor levels stay 0, which means those ids never drop.
		itemLevels[0] = 1; itemLevels[1] = 2; itemLevels[2] = 3;     // 武器 0..2
		skillLevels[0] = 1; skillLevels[1] = 2; skillLevels[2] = 3;  // 防具 0..2
	}
	// weapons / armors / weaponNames / armorNames: the menu's tables (BattleScreen reads
	// weapons[weapons.length - k][2] and armors[...][2] of the rows just added, and weaponNames[id],
	// armorNames[id]); weaponNames needs >= 35 entries and armorNames >= 70 only if every id can drop —
	// with the levels above only ids 0..2 drop.

	// The three reward calls are the menu's under other names (DESIGN.md): point them or forward:
	public static void addItem(int id, boolean show) { addWeapon(id, show); }
	public static void addSkill(int id, boolean show) { addArmor(id, show); }
	public static void addSpell(int id, int count) { addItem(id, count); }
}
