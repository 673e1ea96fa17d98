package unnamed;

import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


/**
 * Battle scene. init() builds all per-battle state from GameData and release() drops it. Several
 * fields are static, so their values are shared by every BattleScreen and stay set between battles
 * until init() rebuilds them.
 */
public final class BattleScreen implements Scene {
	private static Random random = new Random();
	private SoundManager soundManager = SoundManager.getInstance();
	private GameData gameData = GameData.getInstance();
	private GameController controller;
	private int errorCode;
	private int errorTimer = 0;
	private static int extraTurns = 1;
	private static int[] heroMaxHp;// 最大hp
	private static int[] heroHp;// 当前hp
	private static int[] heroMaxMp;// 最大mp
	private static int[] heroMp;// 当前mp
	private static int[] heroDown;
	private static int heroesDown;
	private int[] enemyHp;
	private int[] enemyDown;
	private int targetHero;
	private static int frameTick;
	private int[] hurtState;
	private int targetSide;
	private boolean shaking;
	private int[] flashColors;
	private int counterSide;
	private boolean reviveItem;
	private int shakeStarted;
	private int shakeX;
	private int shakeY;
	private int shakeFrames;
	private int visibleRows;
	private int listEnd;
	private String[] itemNames;
	private int[] itemIds;
	private String[] skillDescriptions;
	private int[] itemCounts;
	private String[] itemDescs;
	private boolean selecting;
	private static boolean revived;
	private int spinFrame;
	private int ringDirection;
	private int ringFrame;
	private int ringFrames;
	private int ringVisible;
	private int animPhase;
	private Image cornerImage;
	private Image edgeImage;
	private Image boxImage;
	private Image panelSkin;
	private Image frameImage;
	private Image backgroundImage;
	private Image statusBack;
	private Image topBarBack;
	private Image rowBack;
	private Image turnArrow;
	private Image targetArrow;
	private Image frameWide;
	private Image gaugeImage;
	private Image separatorImage;
	private Image battleWordImage;
	private Image battleFontImage;
	private Image faceSheet;
	private Image avatars[];
	private int avatarIndex;
	private Image ringPlate;
	private Image ringSlot;
	private Image ringSlotLit;
	private Image commandIcons;
	private int flashTimer;
	private static int battleStep;
	private int attackMode;
	private int hitCount;
	private int heroFirstFrame;
	private Image commandLabels;
	private int curveCount;
	private int curveLength;
	private int[] ringCommands;
	private int[] ringIconX;
	private int[] ringIconY;
	private int[][] leftTurnX;
	private int[][] leftTurnY;
	private int[][] rightTurnX;
	private int[][] rightTurnY;
	private Image attackNumberImage;
	private Image skillNumberImage;
	private Image aidNumberImage;
	private int effectCapacity;
	private int effectCount;
	private int[] effectType;
	private int[] effectValue;
	private int[] effectPhase;
	private int[] effectX;
	private int[] effectBaseY;
	private int[] effectY;
	private int[] effectStep;
	private Sprite castEffect;
	private static String shifaEffectPath = "/effect/effect_shifa.ani";
	private static String shifaEffectDir = "/effect/";
	private int castFrame;
	private Sprite[] healSprites;
	private static String ziliaoEffectPath = "/effect/effect_ziliao.ani";
	private static String ziliaoEffectDir = "/effect/";
	private int[] healPlaying;
	private Sprite[] bubbles;
	private static String shoujiEffectPath = "/effect/effect_shouji.ani";
	private static String shoujiEffectDir = "/effect/";
	private int[] bubbleState;
	private Sprite[] deadEffects;
	private static String deadEffectPath = "/effect/dead.ani";
	private static String deadEffectDir = "/effect/";
	private int[] deathPlaying;
	private Sprite[] leiSprites;
	private static String leiRolePath = "/role/lei.ani";
	private static String leiRoleDir = "/role/";
	private int[] leiPlaying;
	private boolean hasLeiAnim;
	private int castPlaying;
	private int anyHitDone;
	private int deathState;
	private int enemiesInFront;
	private int actionQueueSize;
	private int step;
	private int menuOpen;
	private int menuIndex;
	private int[] actionQueue;
	private int actorIndex;
	private int menuLevel;
	private int selectCount;
	private int[] enemyCounters;
	private int[] heroCounters;
	private int[] heroCounterStep;
	private int[] enemyCounterStep;
	private int hpBarMax;
	private int[] enemyEvades;
	private int[] enemyDodgeMove;
	private int[] heroEvades;
	private int[] heroDodgeMove;
	private int[] wordIds;
	private int[] wordFrames;
	private int wordCount;
	private int wordSlide;
	private int[] wordX;
	private int wordY;
	private int dodgeStep;
	private static String enemySpriteDir = "/role/battle/";
	private static String heroSpriteDir = "/role/battle/";
	private int enemyCount;// 怪物数目
	private int[] enemyBaseX;
	private int[] enemyBaseY;
	private int[] enemyOffsetX;
	private int[] enemyOffsetY;
	private Sprite[] enemySprites;
	private int[] enemyStartFrames;
	private int[] enemyActing;
	private int[] enemyActions;
	private int[] enemyIds;// 怪物id
	private static int heroCount;// 出战英雄数目
	private int[] unitIds;
	private int[] heroBaseX;
	private int[] heroBaseY;
	private int[] heroOffsetX;
	private int[] heroOffsetY;
	private int[] partnerHomeX;
	private int[] partnerHomeY;
	private static Sprite[] heroSprites;
	private static int[] heroActions;
	private static int[] heroStartFrames;
	private int[] heroActing;
	private int[] heroIds;
	private static int totalUnits;// 双方总数
	private static int[] baseTimes;// 双方行动各自出手时间
	private static int[] delayTimes;// 双方行动各自延迟时间
	private static int[] times;// 双方行动总时间
	private static int[] tempTimes;
	private int targetUnit;
	private static int[] attackOrder;// 双方出手顺序
	private static int[] tempOrder;
	private int cardCount;
	private int stepIndex;
	private int cardOrder[];
	private int[] unitFace;// 每方行号
	private Image plusIcon;
	private int firstPartner;
	private int secondPartner;
	private int hpPercent;
	private int mpPercent;
	private int aimX;
	private int aimY;
	private int iconScaleA;
	private int iconScaleB;
	private int iconScaleC;
	private int iconScaleD;
	private int iconScaleE;
	private int iconScaleF;
	private int iconScaleG;
	private int iconScaleH;
	private int iconSpacing;
	private int attackActive;
	private int attackDir;
	private int attackTimer;
	private int hitDuration;
	private int shotStartY;
	private int shotEndX;
	private int shotEndY;
	private int projectileCount;
	private int trailStep;
	private int shotCapacity;
	private int[] shotFromX;
	private int[] shotFromY;
	private int[] shotToX;
	private int[] shotToY;
	private int actionIndex;
	private int actionRemaining;
	private int[] expRewards;
	private int[] levelUpRoles;
	private int goldReward;
	private int[] prevMaxHp;
	private int[] prevMaxMp;
	private int[] prevAttack;
	private int[] prevDefense;
	private int[] prevIntelligence;
	private int levelUpCount;
	private int weaponDropCount;
	private int armorDropCount;
	private int[] droppedWeapons;
	private int[] droppedArmors;
	private int[] droppedItems;
	private static int expMultiplier;
	private static Random dropRandom = new Random();
	private static boolean rewardsGranted;
	private int[] actionSequence;
	private int[] actionPower;
	private int allyTarget;
	private static int arrowTick;
	private int enemiesDown;
	private String[] skillNames;//name
	private int[] skillCosts;
	private int targetsAll;
	private int menuRow;
	private int ringShown;
	private int ringTurning;
	private int activeUnit;
	private int resultPage;
	private int itemDropCount;
	private static int damage;
	private boolean flashing;
	private int shakeType;
	private Image hudDigits;
	private int stepTimer;
	private int heroStep;
	private int subStep;
	private int moveTick;
	private int returnTick;
	private int attackType;
	private int enemyFirstFrame;
	private int enemyStep;
	private int volleyShots = 12;
	private int shotPhase;
	private int shotStartX;
	private int flashIndex;
	private int turn;
	private int actionTimer;


	public BattleScreen() 
	{
		flashColors = new int[]{1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0};
		shakeStarted = 0;
		shakeX = 0;
		visibleRows = 10;
		spinFrame = 0;
		ringFrames = 5;
		ringVisible = ringFrames;
		animPhase = 0;
		heroStep = 0;
		heroFirstFrame = 0;
		subStep = 0;
		curveCount = 6;
		curveLength = 6;
		ringCommands = new int[]{3, 1, 12, 7, 16, 13};
		ringIconX = new int[]{5, 5, 5, 5, 4, 5};
		ringIconY = new int[]{4, 4, 4, 5, 4, 4};
		// Each curve table is 6 rows of 6 values, matching curveCount and curveLength.
		leftTurnX = new int[][]{{2, 1, 0, -1, 1, 5}, {3, 4, 7, 23, 32, 40}, {36, 39, 43, 61, 66, 70},
				{69, 71, 71, 74, 71, 67}, {70, 69, 65, 52, 41, 33}, {36, 35, 28, 13, 6, 1}};
		leftTurnY = new int[][]{{44, 45, 50, 70, 77, 84}, {81, 82, 88, 98, 100, 100}, {100, 100, 99, 91, 85, 79},
				{81, 79, 76, 58, 48, 41}, {44, 42, 38, 28, 24, 25}, {24, 24, 26, 33, 39, 46}};
		rightTurnX = new int[][]{{2, 3, 8, 20, 31, 39}, {3, 1, 1, -2, 1, 5}, {36, 33, 29, 11, 6, 2}, {69, 68, 65, 49, 40, 32},
				{70, 71, 72, 73, 71, 67}, {36, 37, 44, 59, 66, 71}};
		rightTurnY = new int[][]{{44, 42, 37, 28, 24, 25}, {81, 79, 76, 58, 48, 41}, {100, 100, 99, 91, 85, 79},
				{81, 83, 88, 98, 100, 100}, {44, 45, 50, 70, 77, 84}, {24, 24, 25, 33, 39, 46}};
		// The effect, damage word and shot buffers are fixed at 10 entries. Their counters start
		// at 0.
		effectCapacity = 10;
		effectCount = 0;
		effectType = new int[effectCapacity];
		effectValue = new int[effectCapacity];
		effectPhase = new int[effectCapacity];
		effectX = new int[effectCapacity];
		effectBaseY = new int[effectCapacity];
		effectY = new int[effectCapacity];
		effectStep = new int[effectCapacity];
		castFrame = 0;
		castPlaying = 0;
		anyHitDone = 0;
		deathState = 0;
		selectCount = 1;
		hpBarMax = 20;
		wordIds = new int[10];
		wordFrames = new int[10];
		wordCount = 0;
		wordSlide = 20;
		wordX = new int[10];
		wordY = 40;
		dodgeStep = 0;
		partnerHomeX = new int[2];
		partnerHomeY = new int[2];
		firstPartner = -1;
		secondPartner = -1;
		hpPercent = 100;
		mpPercent = 100;
		aimX = 13;
		aimY = 170;
		iconScaleA = 1;
		iconScaleB = 1;
		iconScaleC = 1;
		iconScaleD = 1;
		iconScaleE = 1;
		iconScaleF = 1;
		iconScaleG = 1;
		iconScaleH = 1;
		iconSpacing = 36;
		attackActive = 0;
		attackDir = 0;
		attackTimer = 0;
		hitDuration = 5;
		shotStartY = 0;
		shotEndX = 0;
		shotEndY = 0;
		projectileCount = 0;
		trailStep = 1;
		shotCapacity = 10;
		shotFromX = new int[shotCapacity];
		shotFromY = new int[shotCapacity];
		shotToX = new int[shotCapacity];
		shotToY = new int[shotCapacity];
		actionIndex = 0;
		actionRemaining = 0;
		goldReward = 0;
	}

    /**
     * 进入战斗时初始化
     */
    public final void init() 
    {
    	// Reset at the start of every battle.
    	expMultiplier = 1;
    	
    	controller = new GameController();
    	
    	if(GameData.musicEnabled){
    		gameData.musicPath = "/music/zhandou.mid";
			gameData.musicLoop = -1;
			soundManager.playMusic(gameData.musicPath, gameData.musicLoop);
    	}
		// Cleared on every init(), whether or not music started.
		rewardsGranted = false;
		{
			itemIds = new int[16];
			itemNames = new String[16];
			itemDescs = new String[16];
			itemCounts = new int[16];
 
			int[] selected = new int[16];
			int idx = 0;
 
			if (GameData.items != null) {
				// 每种角色只记一次
				for (int c = 0; c < GameData.items.length; c++) {
					// Items of type 5 are left out of the list. selected is indexed by item id, so
					// ids must be below 16. Each id is added at most once, even if it appears in
					// several inventory rows.
					if (GameData.items[c] != null && GameData.itemTypes[GameData.items[c][0]] != 5) {
						if (selected[GameData.items[c][0]] == 0) {
							itemIds[idx] = GameData.items[c][0];
							selected[itemIds[idx]] = 1;
							
							itemNames[idx] = GameData.itemNames[itemIds[idx]];
							itemDescs[idx] = GameData.itemDescs[itemIds[idx]];
							itemCounts[idx] = GameData.itemCount(itemIds[idx]);
 
							idx++;
						}
					}
				}
 
				// The arrays were just allocated, so these checks always pass. Each array is cut
				// down to exactly idx entries, which gives length 0 when no item qualified.
				if (itemIds != null) {
					final int[] tmp = new int[idx];
					System.arraycopy(itemIds, 0, tmp, 0, idx);
					itemIds = tmp;
				}
				if (itemNames != null) {
					final String[] tmp = new String[idx];
					System.arraycopy(itemNames, 0, tmp, 0, idx);
					itemNames = tmp;
				}
				if (itemCounts != null) {
					final int[] tmp = new int[idx];
					System.arraycopy(itemCounts, 0, tmp, 0, idx);
					itemCounts = tmp;
				}
				if (itemDescs != null) {
					final String[] tmp = new String[idx];
					System.arraycopy(itemDescs, 0, tmp, 0, idx);
					itemDescs = tmp;
				}
			} else {
				// With no items, only itemNames is set to null. itemIds, itemDescs and
				// itemCounts keep the 16-entry arrays allocated above.
				itemNames = null;
			}
		}
        // 脚本命令 5 存下的 areas：每个 Area 的 id 是一名敌人的编号
        if (GameData.areas != null) {
            int[] ids = new int[GameData.areas.length];
            for (int k = 0; k < ids.length; k++) {
                ids[k] = GameData.areas[k].id;
            }
            GameData.setEnemies(ids);
        }
        // One enemy per enemy slot.
        enemyCount = GameData.enemySlots.length;      
 
        heroCount = 0;
		// Counts the in-party hero slots. The cap below means only the first three of them take
		// part.
		for (int c = 0; c < GameData.actors.length; c++) {
			if (GameData.actors[c].inParty) {
				heroCount++;
			}
		}
        if (heroCount > 3) {
            // Every per-hero array below is sized from this capped count.
            heroCount = 3; // 最多三名英雄出战
        }
     	
		unitIds = new int[heroCount];
		heroDown = new int[heroCount];
		heroesDown = 0;
			
		enemySprites = new Sprite[enemyCount];
		heroSprites = new Sprite[heroCount];
		enemyBaseX = new int[enemyCount];
        enemyBaseY = new int[enemyCount];
        enemyOffsetX  = new int[enemyCount];
        enemyOffsetY  = new int[enemyCount];
       
        heroBaseX = new int[heroCount];
		heroBaseY = new int[heroCount];
        heroOffsetX = new int[heroCount];
        heroOffsetY = new int[heroCount];
        
        // Placement covers only 1 to 3 units on each side. Any other count leaves every position
        // at 0.
        switch(enemyCount)
		{
		 case 1:
		   enemyBaseX[0]=35;
	       enemyBaseY[0]=165;
		   break;
		 case 2:
			enemyBaseX[0]=25;
		    enemyBaseY[0]=150;
		    enemyBaseX[1]=40;
		    enemyBaseY[1]=185;
		    break;
		 case 3:
			enemyBaseX[0]=20;
		    enemyBaseY[0]=135;
		    enemyBaseX[1]=45;
		    enemyBaseY[1]=165;
		    enemyBaseX[2]=30;
		    enemyBaseY[2]=200;
		    break;
		}
        
        switch(heroCount)
		{
		 case 1:
		   heroBaseX[0]=141;
	       heroBaseY[0]=165;
		   break;
		 case 2:
		    heroBaseX[0]=151;
	        heroBaseY[0]=150;
	        heroBaseX[1]=136;
	        heroBaseY[1]=185;
		    break;
		 case 3:
	      heroBaseX[0]=156;
	      heroBaseY[0]=125;
	      heroBaseX[1]=131;
		  heroBaseY[1]=160;
		  heroBaseX[2]=146;
		  heroBaseY[2]=200;
		 break;
		}
 
		enemyStartFrames = new int[enemyCount];
		enemyActing = new int[enemyCount];
		enemyActions = new int[enemyCount];
		enemyIds = new int[enemyCount];
 
		enemyHp = new int[enemyCount];
		enemyDown = new int[enemyCount];
 
		heroActions = new int[heroCount];
		heroStartFrames = new int[heroCount];
		heroActing = new int[heroCount];
		heroIds = new int[heroCount];
		heroMaxHp = new int[heroCount];
		heroHp = new int[heroCount];
		heroMaxMp = new int[heroCount];
		heroMp = new int[heroCount];
		
		enemyCounters = new int[enemyCount];
		enemyCounterStep = new int[enemyCount];
		heroCounters = new int[heroCount];
		heroCounterStep = new int[heroCount];
		enemyEvades = new int[enemyCount];
		enemyDodgeMove = new int[enemyCount];
		heroEvades = new int[heroCount];
		heroDodgeMove = new int[heroCount];
 
		// 存储双方数量总和
		totalUnits = enemyCount + heroCount;

		baseTimes = new int[totalUnits];
		delayTimes = new int[totalUnits];
		times = new int[totalUnits];
		tempTimes = new int[totalUnits];
		attackOrder = new int[totalUnits];
		tempOrder = new int[totalUnits];
		unitFace = new int[totalUnits];
		cardCount = 6;
		stepIndex = 0;
		cardOrder = new int[cardCount];
 
		hurtState = new int[totalUnits];
 
		System.out.println("enemyNum1:    " + enemyCount);
 
		for (int k = 0; k < enemyCount; k++) {
			enemyIds[k] = GameData.enemySlots[k].enemyId;
			enemyHp[k] = GameData.enemySlots[k].count;
			System.out.println("enemyID[i]1:    " + enemyIds[k]);
		}

		int heroSlot = 0;
        // Stops at heroCount, so only the first three in-party heroes fill heroIds, HP and MP.
        // unitIds maps each battle index back to its GameData.actors index.
        for (int k = 0; k < GameData.actors.length && heroSlot < heroCount; k++) {
			if (GameData.actors[k].inParty) {
				heroIds[heroSlot] = GameData.actors[k].roleId;
				heroHp[heroSlot] = GameData.actors[k].hp;
				// Max HP and MP are base plus extra, while current HP and MP come straight from
				// the slot.
				heroMaxHp[heroSlot] = GameData.actors[k].maxHp
						+ GameData.actors[k].maxHpBonus;
				heroMp[heroSlot] = GameData.actors[k].mp;
				heroMaxMp[heroSlot] = GameData.actors[k].maxMp
						+ GameData.actors[k].maxMpBonus;
				unitIds[heroSlot] = k;
 
				heroSlot++;
			}
		} 
		 
		// Must run after enemyIds is filled and the hero count is fixed, because it sizes and
		// loads its sprites from them.
		loadBattleAssets();
		
		try { 
			// Values other than 0, 1 and 3 leave backgroundImage unchanged. On the first battle that
			// means it stays null.
			switch (gameData.battleBack) {
			case 0:
				backgroundImage = Image.createImage("/ui/battlebackA.png");
				break;
			case 1:
				backgroundImage = Image.createImage("/ui/battlebackB.png");
				break;
			case 3:
				backgroundImage = Image.createImage("/ui/battlebackE.png");
				break;
			}
			ringPlate = Image.createImage("/ui/selectplate1.png");
			commandIcons = Image.createImage("/ui/menuselecticon.png");
			faceSheet = Image.createImage("/ui/roleface.png");
			avatars = new Image[heroCount];
			for (int k = 0; k < heroCount; k++) {
				// Hero ids outside 0 to 5 leave that avatar null.
				switch (heroIds[k]) {
				case 0: {
					avatars[k] = Image.createImage("/role/t-1.png");
					break;
				}
				case 1: {
					avatars[k] = Image.createImage("/role/f-ssxiang.png");
					break;
				}
				case 2: {
					avatars[k] = Image.createImage("/role/f-guanyu.png");
					break;
				}
				case 3: {
					avatars[k] = Image.createImage("/role/f-zaoyun.png");
					break;
				}
				case 4: {
					avatars[k] = Image.createImage("/role/f-lvbu.png");
					break;
				}
				case 5: {
					avatars[k] = Image.createImage("/role/f-diaochan.png");
					break;
				}
				}
			}
			commandLabels = Image.createImage("/ui/sanguouiziti.png");
			statusBack = Image.createImage("/ui/back1.png");
			rowBack = Image.createImage("/ui/back3.png");
			topBarBack = Image.createImage("/ui/back2.png");
			
			battleFontImage = Image.createImage("/ui/zhandouziti.png");
 
			battleWordImage = Image.createImage("/ui/battleWord.png");
 
			attackNumberImage = Image.createImage("/effect/attacknumber.png");
			skillNumberImage = Image.createImage("/effect/skillsnumber.png");
			aidNumberImage = Image.createImage("/effect/aidnumber.png");
			ringSlot = Image.createImage("/ui/selectplate2.png");
			ringSlotLit = Image.createImage("/ui/selectplate3.png");
			gaugeImage = Image.createImage("/ui/number1.png");
			hudDigits = Image.createImage("/ui/number2.png");
 
			frameWide = Image.createImage("/ui/mq.png");
 
			turnArrow = Image.createImage("/ui/battlearrow1.png");
			targetArrow = Image.createImage("/ui/battlearrow3.png");
			cornerImage = Image.createImage("/ui/kuang1.png");
			edgeImage = Image.createImage("/ui/kuang2.png");
			boxImage = Image.createImage("/ui/kuang3.png");
			Image.createImage("/ui/kuang4.png");
			Image.createImage("/ui/kuang5.png");
			panelSkin = Image.createImage("/ui/kuang6.png");
			frameImage = Image.createImage("/ui/kuang8.png");
 
			separatorImage = Image.createImage("/ui/gang.png");
 
	        plusIcon =Image.createImage("/ui/jia.png");
		} catch (IOException ioe) {
 
			ioe.printStackTrace();
		}
 
        enemiesInFront = 1;
        step = 0; 
        menuOpen = 1;
        // The queue has room for 11 entries.
        actionQueueSize = 11;
        actionQueue = new int[actionQueueSize];
        enemyStep = 0;
        enemyFirstFrame = 1;
        actorIndex = 1;
        menuLevel = 1;
        // attackOrder starts as the identity, so attackOrder[k] == k here. The loops below
        // therefore index baseTimes and unitFace directly by unit index: heroes first, then
        // enemies.
        for (int k = 0; k < totalUnits; k++) {
            attackOrder[k] = k;
            delayTimes[k] = 0;
        }
 
        int member = 0;
        int fixedRows = 0;
        for (int k = 0; k < totalUnits; k++) {
 
            // 先排英雄，出手时间 = 160 - 速度
            while (member < GameData.actors.length && k < heroCount) {
                if (!GameData.actors[member].inParty) {
                	member++;
                    continue;
                }
                // Base time is 160 minus the speed after the percentage bonus, using integer
                // division. For example, speed 60 with speedBonus 50 gives 160 - (60 + 50*60/100)
                // = 160 - 90 = 70.
                baseTimes[attackOrder[k]] = 160 - (GameData.actors[member].speed + GameData.actors[member].speedBonus
                		* GameData.actors[member].speed / 100);
                unitFace[attackOrder[k]] = GameData.actors[member].roleId;
                k++;
                member++;
            }
            // Enemies get no bonus, so their base time is simply 160 - speed, taken from the enemy
            // slot matching this turn slot.
            baseTimes[attackOrder[k]] = 160 - GameData.enemySlots[k - heroCount].speed;
 
            int enemyId = GameData.enemySlots[k - heroCount].enemyId;
            int fixedRow = 0;
 
            switch (enemyId) {
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    fixedRow = 1;
                    break;
                case 18:
                case 19:
                case 20:
                    fixedRow = 1;
                    break;
                case 22:
                case 23:
                case 24:
                    fixedRow = 1;
                    break;
            }
            // fixedRows counts the fixed-row enemies. That keeps them from shifting the row numbers
            // of the ordinary enemies after them.
            if (fixedRow != 0) {
                // 这些怪物固定在第9行
                unitFace[attackOrder[k]] = 9;
                fixedRows++;
            } else {
                // This simplifies to 6 + n, where n counts only the enemies placed so far that are
                // not fixed to row 9. For example, the first ordinary enemy goes to row 6 and the
                // next to row 7, even if a fixed-row enemy sits between them.
                unitFace[attackOrder[k]] = 10 - (4 - (k - fixedRows - heroCount));
            }
        }
 
        // 备份初始时间与顺序
        for (int k = 0; k < totalUnits; k++) {
 
            // delayTimes was just zeroed, so at this point times equals baseTimes. tempTimes and
            // tempOrder keep a copy of the starting times and order, separate from the working
            // arrays.
            times[k] = baseTimes[k] + delayTimes[k];
            tempTimes[k] = times[k];
            tempOrder[k] = attackOrder[k];
        }
 
        for (int k = 0; k < cardCount; k++) {
            cardOrder[k] = 1;
        }
 
        // Called only after times, order and cardOrder are filled, because those are the inputs
        // the turn queue is built from.
        updateQueue(2, 0, 0);

        battleStep = 0;
 
        // Sound is switched on only after all battle setup has finished.
        soundManager.enabled = true;
    }
    
	private void loadBattleAssets() {
		for (int k = 0; k < enemyCount; k++) {
			// One sprite per enemy slot, in the same order as enemyIds and enemyBaseX.
			enemySprites[k] = new Sprite(GameData.enemySlots[k].spriteName, enemySpriteDir);
		}
 
		int j = 0;
		for (int i = 0; i < GameData.actors.length; i++) {
			if (!GameData.actors[i].inParty) {
				continue;
			}
 
			// Hero sprites use the same in-party order and three-hero limit as init(), so
			// heroSprites[j] matches heroIds[j].
			heroSprites[j] = new Sprite(GameData.actors[i].spriteName, heroSpriteDir);
			j++;
			if (j >= heroCount) {
				break;
			}
		}
 
		castEffect = new Sprite(shifaEffectPath, shifaEffectDir);
 
		healPlaying = new int[heroCount];
		healSprites = new Sprite[heroCount];
		for (int k = 0; k < heroCount; k++) {
			healSprites[k] = new Sprite(ziliaoEffectPath, ziliaoEffectDir);
		}
 
		// Hit-bubble sprites cover every unit, heroes first and then enemies, matching the
		// turn-slot numbering.
		bubbleState = new int[totalUnits];
		bubbles = new Sprite[totalUnits];
		for (int k = 0; k < totalUnits; k++) {
			bubbles[k] = new Sprite(shoujiEffectPath, shoujiEffectDir);
		}
 
		deathPlaying = new int[enemyCount];
		deadEffects = new Sprite[enemyCount];
		for (int k = 0; k < enemyCount; k++) {
			deadEffects[k] = new Sprite(deadEffectPath, deadEffectDir);
		}
 
		hasLeiAnim = false;
		leiSprites = null;
		System.out.println("enemyNum:    " + enemyCount);
 
		for (int k = 0; k < enemyCount; k++) {
			System.out.println("enemyID[i]:    " + enemyIds[k]);

			// 这几种怪物需要额外的雷动画
			if (enemyIds[k] == 11 || enemyIds[k] == 13 || enemyIds[k] == 17) {
                leiPlaying = new int[totalUnits];
				leiSprites = new Sprite[totalUnits];
				for (int m = 0; m < totalUnits; m++) {
					leiSprites[m] = new Sprite(leiRolePath, leiRoleDir);
				}
 
				hasLeiAnim = true;
			}
		}
	}
     
     public final void release()
     {
    	expRewards = null;
 
	   prevMaxHp = null;
	   prevMaxMp = null;
	   prevAttack = null;
	   prevDefense = null;
	   prevIntelligence = null;
	 
	   droppedWeapons = null;
	   droppedArmors = null;
	   droppedItems = null;		
	   backgroundImage = null;
	   plusIcon = null;
	   cornerImage = null;
	   edgeImage = null;
	   boxImage = null;
	   panelSkin = null;
	   frameImage = null;
	   statusBack = null;
	   topBarBack = null;
	   rowBack = null;
	   turnArrow = null;
	   targetArrow = null;
	   frameWide = null;
	   gaugeImage = null;
	   separatorImage  = null;
	   battleWordImage = null;
 
	   ringPlate= null;
	   ringSlot= null;
	   ringSlotLit= null;
	   commandIcons= null;
	   attackNumberImage= null;
	   skillNumberImage= null;
	   aidNumberImage= null;
	   faceSheet= null;
 
	   avatars= null;
	   itemIds= null;
	   itemNames= null;
	   itemDescs= null;
	   itemCounts= null;
	   unitIds = null;
	   heroDown = null;

	   enemyBaseX = null;
       enemyBaseY = null;
       enemyOffsetX  = null;
       enemyOffsetY  = null;
 
       heroBaseX = null;
	   heroBaseY = null;
       heroOffsetX = null;
       heroOffsetY = null;
	   enemyStartFrames = null;
	   enemyActing = null;
	   enemyActions = null;
	   enemyIds = null;
	   enemyHp = null;
	   enemyDown = null;
	   heroActions = null;
	   heroStartFrames = null;
	   heroActing = null;
	   heroIds = null;

	   heroMaxHp = null;
	   heroHp = null;
	   heroMaxMp = null;
	   heroMp = null;

	   enemyCounters = null;
	   heroCounterStep = null;
	   heroCounters = null;
	   enemyCounterStep = null;
	   enemyEvades = null;
	   enemyDodgeMove = null;
	   heroEvades = null;
	   heroDodgeMove = null;	
	   
	   baseTimes = null;
	   delayTimes = null;
	   times = null;
	   tempTimes = null;
	   attackOrder = null;
	   tempOrder = null;
	   unitFace = null;
	   cardOrder= null;
	   hurtState= null;
	   actionQueue= null;
    	
    	// These loops read enemyCount, heroCount and totalUnits, which release() does not reset.
    	// Calling release() without a prior init() fails on the null sprite arrays.
    	for (int i = 0; i < enemyCount; i++) {
    		enemySprites[i].release();
    	}
        for (int i = 0; i < heroCount; i++) {
        	heroSprites[i].release();
        }
		castEffect.release();
        for (int i = 0; i < totalUnits; i++) {
        	bubbles[i].release();
        	// leiSprites exists only when an enemy needed the lei animation, hence the null
        	// check.
        	if(leiSprites!=null)leiSprites[i].release();
        }
        for (int i = 0; i < enemyCount; i++) {
        	deadEffects[i].release();
        }
        for (int i = 0; i < heroCount; i++) {
        	healSprites[i].release();
        }
	}                                	
/*
 * Battle input handler. Each handleInput() reads the pressed keys and moves the battle through the
 * states in battleStep. Several of these state fields are static, so they are shared across
 * instances.
 */


    public final void handleInput() {
        // Key mask 131072 is also checked later. Here, only while the controller is running and
        // the battle is in step 11, the key is passed on to the controller.
        if (GameController.running && soundManager.isPressed(131072)) {
            SoundManager.onKeyHandled();
            switch (battleStep) {
                case 11:
                    GameController.forwardKey(131072);

                default:
                    break;
            }

        }
        // Any of the three confirm masks acts on the current step. They all share one branch, so
        // the masks behave the same.
        if (soundManager.isPressed(32) || soundManager.isPressed(65536) || soundManager.isPressed(131072)) {
            SoundManager.onKeyHandled();
            switch (battleStep) {
                case 0:
                    battleStep = 1;
                    break;


                case 2:
                    if (ringTurning == 0) {
                        // ringCommands[ringVisible - 1] is the command in the selected slot, so
                        // ringVisible must be at least 1 whenever a menu step is active.
                        switch (ringCommands[ringVisible - 1]) {

                            case 1:
                                // Clearing ringShown stops the left/right keys from setting
                                // ringTurning while a submenu is open.
                                ringShown = 0;
                                resetPaging();
                                if (itemNames != null) {
                                    setRowCount(itemNames);
                                }
                                battleStep = 3;
                                break;

                            case 3:
                                ringShown = 0;
                                resetPaging();
                                // The skill lists are built from the character first in
                                // attackOrder. When that character has no skills, skillNames is
                                // null, like an empty item list.
                                skillNames = null;
                                if (GameData.actors[unitIds[attackOrder[0]]].skills != null) {
                                    skillNames = new String[GameData.actors[unitIds[attackOrder[0]]].skills.length];
                                    skillCosts = new int[GameData.actors[unitIds[attackOrder[0]]].skills.length];
                                    skillDescriptions = new String[GameData.actors[unitIds[attackOrder[0]]].skills.length];
                                    for (int i = 0; i < skillNames.length; i++) {
                                        skillNames[i] = GameData.skillNames[GameData.actors[unitIds[attackOrder[0]]].skills[i]];
                                        skillCosts[i] = GameData.skillCosts[GameData.actors[unitIds[attackOrder[0]]].skills[i]];
                                        skillDescriptions[i] = GameData.skillDescs[GameData.actors[unitIds[attackOrder[0]]].skills[i]];
                                    }
                                }
                                if (skillNames != null) {
                                    setRowCount(skillNames);
                                }
                                battleStep = 3;

                                break;
                            case 7:
                                // While an error message is shown, the first confirm press only
                                // dismisses it and restarts the message timer. No action is taken
                                // on that press.
                                if(errorCode != 0){
                                    errorCode = 0;
                                    errorTimer = 0;
                                    break;
                                }
                                // Escape leaves the battle only when battleType is not 1 and
                                // escape is not disabled. Otherwise errorCode 3 is raised instead.
                                if (gameData.battleType != 1 && !gameData.escapeDisabled) {
                                    gameData.battleRunning = false;
                                    gameData.setState((byte) 4);
                                    gameData.returnToMap = true;
                                    gameData.needsRepaint = true;

                                } else {
                                    errorCode = 3;
                                }
                                break;

                            case 12:
                                ringShown = 0;
                                attackMode = 9;
                                // Resetting both partners to -1 makes the next
                                // targeting pass start fresh.
                                firstPartner = -1;
                                secondPartner = -1;
                                setupAttack(attackMode);
                                targetSide = 0;
                                // Each action queues a different middle value for updateQueue: 50
                                // here, 0 for the plain attack, 10 for self-targeting and 20 for
                                // skills. Keep these in step with updateQueue.
                                updateQueue(0, 50, 0);
                                // Argument 1 searches forward from targetUnit, so the cursor
                                // starts on a living enemy.
                                advanceToLivingEnemy(1);
                                targetsAll = 0;
                                battleStep = 4;
                                break;

                            case 13:
                                ringShown = 0;
                                attackMode = 1;
                                setupAttack(attackMode);
                                targetSide = 0;
                                updateQueue(0, 0, 0);
                                advanceToLivingEnemy(1);
                                targetsAll = 0;
                                battleStep = 4;
                                break;
                            case 16:
                              // With chargeEnabled, this command spends instantWinCount. When none
                              // are left, it hands the controller state 9 and waits in step 11.
                              if(Device.chargeEnabled){
                                  if (GameData.instantWinCount > 0) {
                                      // spend one charge to defeat every enemy at once
                                      GameData.instantWinCount--;
                                      ringShown = 0;
                                      for(int i=0;i<enemyCount;i++){
                                          enemyHp[i] = 0;
                                          // This check always passes because HP was just set to 0.
                                          // The enemyDown guard still keeps enemiesDown from
                                          // counting an enemy twice.
                                          if(enemyHp[i] <= 0 && enemyDown[i] == 0){
                                              deathPlaying[i] = 1;
                                              enemyDown[i] = 1;
                                              enemiesDown++;
                                          }
                                      }
                                      // Step 12 is entered directly, so the target selection and
                                      // confirm of step 4 are skipped.
                                      battleStep = 12;
                                  }else {
                                      battleStep = 11;
                                      controller.start(9);
                                  }
                              } else {
                                  ringShown = 0;
                                  attackMode = 5;
                                  targetSide = 0;
                                  updateQueue(0, 0, 0);
                                  advanceToLivingEnemy(1);
                                  targetsAll = 0;
                                  battleStep = 4;
                              }
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                case 3:
                    switch (ringCommands[ringVisible - 1]) {

                        case 1:
                            if(errorCode != 0){
                                errorCode = 0;
                                errorTimer = 0;
                                break;
                            }
                            if (itemNames != null) {
                                // menuRow + listEnd - visibleRows is the index of the highlighted
                                // entry in the whole list. For example, with 4 visible rows
                                // (visibleRows 4), a window end of 6 (listEnd 6) and row 1
                                // highlighted, the index is 1 + 6 - 4 = 3.
                                if (itemIds[menuRow + listEnd - visibleRows] == 12 || itemIds[menuRow + listEnd - visibleRows] == 13) {
                                    // Items with id 12 or 13 need at least one defeated unit. When
                                    // heroesDown is 0 they raise errorCode 4 and never reach
                                    // target selection.
                                    if(heroesDown == 0){
                                        errorCode = 4;
                                        reviveItem = false;
                                    } else {
                                        attackMode = 6;
                                        setupAttack(attackMode);
                                        targetSide = 1;
                                        updateQueue(0, 10, 0);
                                        targetUnit = activeUnit;
                                        battleStep = 4;
                                        // reviveItem marks the item as one that targets a defeated
                                        // ally. It also turns off the skip-to-living-hero step
                                        // while picking the target.
                                        reviveItem = true;
                                    }
                                }  else {
                                    attackMode = 6;
                                    setupAttack(attackMode);
                                    targetSide = 1;
                                    updateQueue(0, 10, 0);
                                    targetUnit = activeUnit;
                                    battleStep = 4;
                                    reviveItem = false;
                                }
                            }
                            break;
                        case 3:
                            if(errorCode > 0) {
                                errorCode = 0;
                                errorTimer = 0;
                                break;
                            } else if (skillNames == null) {
                                break;
                            } else if (heroMp[activeUnit] < skillCosts[menuRow + listEnd - visibleRows]) {
                                errorCode = 1;
                                break;
                            }
                            // The level requirement is looked up in a table chosen by job: job
                            // below 2 uses table 0, job 5 uses table 2 and every other job uses
                            // table 1.
                            if (GameData.actors[unitIds[activeUnit]].rank < 2) {
                                if (GameData.actors[unitIds[activeUnit]].level < requiredLevel(0, menuRow + listEnd - visibleRows)) {
                                    errorCode = 2;
                                    break;
                                }
                                if (skillNames != null) {
                                    // List index 0..4 maps to attack modes 10..14. Any other index
                                    // leaves attackMode as it was.
                                    switch (menuRow + listEnd - visibleRows) {
                                        case 0:
                                            attackMode = 10;
                                            break;
                                        case 1:
                                            attackMode = 11;
                                            break;
                                        case 2:
                                            attackMode = 12;
                                            break;
                                        case 3:
                                            attackMode = 13;
                                            break;
                                        case 4:
                                            attackMode = 14;
                                            break;
                                    }
                                    setupAttack(attackMode);
                                    targetSide = 0;
                                    updateQueue(0, 20, 0);
                                    advanceToLivingEnemy(1);
                                    targetsAll = 0;
                                    battleStep = 4;
                                }
                                break;
                            } else if (GameData.actors[unitIds[activeUnit]].rank == 5) {
                                if (GameData.actors[unitIds[activeUnit]].level < requiredLevel(2, menuRow + listEnd - visibleRows)) {
                                    errorCode = 2;
                                    break;
                                }
                                if (skillNames != null) {
                                    // The job 5 skills target allies (targetSide 1) starting at
                                    // the acting unit. Only the third skill sets
                                    // targetsAll 1.
                                    switch (menuRow + listEnd - visibleRows) {
                                        case 0:
                                            attackMode = 20;
                                            targetsAll = 0;
                                            break;
                                        case 1:
                                            attackMode = 21;
                                            targetsAll = 0;
                                            break;
                                        case 2:
                                            attackMode = 22;
                                            targetsAll = 1;
                                            break;
                                    }
                                    setupAttack(attackMode);
                                    targetSide = 1;
                                    updateQueue(0, 10, 0);
                                    targetUnit = activeUnit;
                                    battleStep = 4;
                                }
                                break;
                            } else {
                                if (GameData.actors[unitIds[activeUnit]].level < requiredLevel(1, menuRow + listEnd - visibleRows)) {
                                    errorCode = 2;
                                    break;
                                }
                                if (skillNames != null) {
                                    switch (menuRow + listEnd - visibleRows) {
                                        case 0:
                                            attackMode = 10;
                                            break;
                                        case 1:
                                            attackMode = 11;
                                            break;
                                        case 2:
                                            attackMode = 12;
                                            break;
                                        case 3:
                                            attackMode = 13;
                                            break;
                                        case 4:
                                            attackMode = 14;
                                            break;
                                    }
                                    setupAttack(attackMode);
                                    targetSide = 0;
                                    updateQueue(0, 20, 0);
                                    advanceToLivingEnemy(1);
                                    targetsAll = 0;
                                    battleStep = 4;
                                }
                                break;
                            }

                        default:
                            break;
                    }
                    break;

                case 4:
                    if(errorCode != 0){
                        errorCode = 0;
                        errorTimer = 0;
                        break;
                    }
                    // The unit is marked as acted and the step moves to 5 before the chosen action
                    // is checked. The revive check below may still return it to step 4.
                    heroActing[activeUnit] = 1;
                    battleStep = 5;
                    switch (ringCommands[ringVisible - 1]) {
                        case 1:
                            if(reviveItem){
                                // Reviving a target that is not blocked is rejected with errorCode
                                // 4, and the step stays at 4 so the player can pick another
                                // target.
                                if(heroDown[targetUnit] == 0){
                                    errorCode = 4;
                                    battleStep = 4;
                                }
                            }


                            break;
                        case 3:
                            // MP is paid only on this final confirm, using the same highlighted
                            // index as the skill check. It is clamped at 0 so it can never go
                            // negative.
                            heroMp[activeUnit] -= skillCosts[menuRow + listEnd - visibleRows];
                            if (heroMp[activeUnit] < 0) {
                                heroMp[activeUnit] = 0;
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 7:
                    // In step 7, each confirm press advances resultPage until it reaches the sum of
                    // the four page counts. Only the press after that leaves the battle.
                    if(resultPage<(levelUpCount+weaponDropCount+armorDropCount+itemDropCount))
                    {
                        resultPage++;
                    }else
                    {
                        // For battleType 1, the inParty flags are rebuilt from partyIds: all are
                        // cleared first, then the listed ones are set. After that, the last
                        // character entry is added inBattleNum times.
                        if(gameData.battleType==1)
                        {
                            //大世界数据处理
                            for(int i=0;i<GameData.actors.length;i++){
                                GameData.actors[i].inParty=false;
                            }
                            for(int i=0;i<gameData.partyCount;i++){
                                GameData.actors[gameData.partyIds[i]].inParty=true;
                            }
                            //处理大世界数据结束
                            System.out.println("data.inBattleNum:   "+gameData.inBattleNum);
                            for (int i = 0; i <  gameData.inBattleNum; i++) {
                                gameData.addMember(GameData.actors[GameData.actors.length - 1]);
                            }
                        }

                        // These four fields are set together to return to the map. The same group
                        // is used by the escape path and the defeat path.
                        gameData.battleRunning = false;
                        gameData.setState((byte) 4);
                        gameData.returnToMap = true;
                        gameData.needsRepaint = true;
                    }
                    break;

                case 8:
                    // In step 8, battleType 1 returns to the map just like step 7. Other types
                    // either hand the controller state 8 when charging is enabled, or clear the
                    // caches and reset the game data.
                    if(gameData.battleType == 1){

                        //大世界数据处理
                        if (gameData.battleType == 1) {
                            for (int i = 0; i < GameData.actors.length; i++) {
                                GameData.actors[i].inParty = false;
                            }
                            for (int i = 0; i < gameData.partyCount; i++) {
                                GameData.actors[gameData.partyIds[i]].inParty = true;
                            }
                            for (int i = 0; i < gameData.inBattleNum; i++) {
                                gameData.addMember(GameData.actors[GameData.actors.length - 1]);
                            }
                        }
                        //处理大世界数据结束
                        gameData.battleRunning = false;
                        gameData.setState((byte) 4);
                        gameData.returnToMap = true;
                        gameData.needsRepaint = true;
                    } else {
                        if(Device.chargeEnabled){
                            battleStep = 11;
                            controller.start(8);
                        } else {
                            // The three caches are dropped before the state switches to 2 and the
                            // script executor is stopped.
                            GameData.battleCache = null;
                            GameData.enemyCache = null;
                            GameData.effectCache = null;
                            gameData.setState((byte)2);
                            gameData.battleRunning = false;
                            gameData.returnToMap = false;
                            gameData.needsRepaint = false;
                            ScriptExecutor.getInstance().active = false;
                            gameData.reset();
                        }

                    }
                    break;

                default:
                    break;
            }
        }
        if (soundManager.isPressed(16384) || soundManager.isPressed(16)) {
            SoundManager.onKeyHandled();
            // Left and right only start an animation when ringShown is 1, that is, while the
            // top command menu is shown. ringDirection holds the direction.
            if (ringShown == 1) {
                ringTurning = 1;
                ringDirection = 1;
            }
        }
        if (soundManager.isPressed(32768) || soundManager.isPressed(64)) {
            SoundManager.onKeyHandled();
            if (ringShown == 1) {
                ringTurning = 1;
                ringDirection = 0;
            }
        }
        if (soundManager.isPressed(4096) || soundManager.isPressed(4)) {
            SoundManager.onKeyHandled();
            switch (battleStep) {

                case 2:
                    switch (ringCommands[ringVisible - 1]) {
                        default:
                            break;
                    }
                    break;
                case 3:
                    if (errorCode == 0) {
                        switch (ringCommands[ringVisible - 1]) {
                            case 1:
                                // Moving up at the top visible row scrolls the window back one
                                // entry, but only when it is already scrolled (listEnd above
                                // visibleRows). Otherwise the highlight moves up one row.
                                if (listEnd > visibleRows && menuRow == 0) {
                                    listEnd--;
                                }
                                if (menuRow > 0) {

                                    menuRow--;
                                }
                                break;
                            case 3:
                                if (listEnd > visibleRows && menuRow == 0) {
                                    listEnd--;
                                }
                                if (menuRow > 0) {
                                    menuRow--;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    // The menu scroll is reset on every up press in step 3, even when an error is
                    // showing.
                    GameMenuScreen.resetMarquee();
                    break;
                case 4:
                    if(errorCode == 0) {
                        switch (targetSide) {
                            case 0://敌方
                                // Enemy targets wrap from the first to the last, and the search
                                // then runs backward past dead enemies.
                                if (targetUnit > 0) {
                                    targetUnit--;
                                } else {
                                    targetUnit = enemyCount - 1;
                                }
                                advanceToLivingEnemy(0);

                                break;
                            case 1://己方
                                if (targetUnit > 0) {
                                    targetUnit--;
                                } else {
                                    // Ally targets wrap using the static heroCount. The skip
                                    // over dead heroes is left out for revive items so that
                                    // defeated heroes can be picked.
                                    targetUnit = heroCount - 1;
                                }
                                if (!reviveItem) {
                                    advanceToLivingHero(0);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        if (soundManager.isPressed(8192) || soundManager.isPressed(256)) {
            SoundManager.onKeyHandled();
            switch (battleStep) {

                case 2:
                    switch (ringCommands[ringVisible - 1]) {
                        default:
                            break;
                    }
                    break;
                case 3:
                    if (errorCode == 0) {
                        switch (ringCommands[ringVisible - 1]) {
                            case 1:
                                if (itemNames != null) {
                                    // Moving down at the bottom visible row scrolls the window
                                    // forward while entries remain past listEnd. The highlight
                                    // row itself stays below visibleRows.
                                    if (listEnd < itemNames.length && menuRow == visibleRows - 1) {
                                        listEnd++;
                                    }
                                    if (menuRow < visibleRows - 1) {
                                        menuRow++;
                                    }
                                }
                                break;
                            case 3:
                                // skillNames is null when the character has no skills.
                                if (skillNames != null && listEnd < skillNames.length && menuRow == visibleRows - 1) {
                                    listEnd++;
                                }
                                if (menuRow < visibleRows - 1) {

                                    menuRow++;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    GameMenuScreen.resetMarquee();
                    break;
                case 4:
                    if(errorCode == 0) {
                        switch (targetSide) {
                            case 0://敌方
                                // Enemy targets wrap from the last to the first, then move forward
                                // to a living enemy.
                                if (targetUnit < enemyCount - 1) {
                                    targetUnit++;
                                } else {
                                    targetUnit = 0;
                                }
                                advanceToLivingEnemy(1);
                                break;
                            case 1://己方
                                if (targetUnit < heroCount - 1) {
                                    targetUnit++;
                                } else {
                                    targetUnit = 0;
                                }

                                if (!reviveItem) {
                                    advanceToLivingHero(1);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        if (soundManager.isPressed(131072)) {
            SoundManager.onKeyHandled();

        }
        if (soundManager.isPressed(262144)) {
            SoundManager.onKeyHandled();
            switch (battleStep) {

                // Key mask 262144 backs out of menus. Steps 1, 5 and 6 ignore it, and step 2 only
                // resets the command ring.
                case 1:
                    return;
                case 2:
                    resetCommandRing();
                    switch (ringCommands[ringVisible - 1]) {
                        case 1:
                            return;
                        case 3:
                            return;
                        case 7:
                            return;
                        case 12:
                            return;
                        case 16:
                            return;
                        default:
                            return;
                    }
                case 3:
                    if (errorCode == 0) {
                        switch (ringCommands[ringVisible - 1]) {
                            case 1:
                                // Backing out of the item list also resets the target index to 0.
                                // The skill list keeps it.
                                ringShown = 1;
                                targetUnit = 0;
                                battleStep = 2;
                                break;
                            case 3:
                                ringShown = 1;
                                battleStep = 2;
                                break;
                            default:
                                break;
                        }
                        GameMenuScreen.resetMarquee();
                        return;
                    }
                    break;
                case 4:
                    if (errorCode == 0) {
                        switch (ringCommands[ringVisible - 1]) {
                            case 1:
                                // Leaving target selection for items or skills goes back to their
                                // list without resetting the highlight.
                                battleStep = 3;
                                return;
                            case 3:
                                battleStep = 3;
                                return;
                            case 7:
                                return;
                            case 12:
                                // Leaving the targeting of command 12 or 13 resets the command
                                // ring and returns to the top command menu.
                                resetCommandRing();
                                ringShown = 1;
                                battleStep = 2;
                                return;
                            case 13:
                                resetCommandRing();
                                ringShown = 1;
                                battleStep = 2;
                                break;
                            case 16:
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 5:
                    return;
                case 6:
                    return;
                case 11:
                    // In step 11 the key belongs to the controller screen started above, so it is
                    // forwarded there.
                    GameController.forwardKey(262144);
                    SoundManager.onKeyHandled();
                    break;

                default:
                    break;

            }
        }
    }
/*
 * Battle scene that runs one frame per update call. Turn-order slots below heroCount hold
 * heroes. Slots at heroCount or above hold enemies, and an enemy's own index is its slot minus
 * heroCount. Static fields keep their values between battles until something resets them.
 */


    /**
     * Advances the battle by one frame.
     */
    public final void update() {
        // A pending bonus is consumed once. For stage 8, every hero is restored to heroMaxHp and
        // unblocked, and the turn queue is rebuilt. For stage 9, every enemy is zeroed and marked
        // done.
        if (GameController.bonusPending) {
            GameController.bonusPending = false;
            switch (GameController.stage) {
                case 8:
                    expMultiplier = 2;
                    for (int i = 0; i < heroCount; i++) {
                        heroHp[i] = heroMaxHp[i];
                        setHeroAction(i, 0, 0);
                        heroDown[i] = 0;
                    }
                    System.out.println("totalNum:   " + totalUnits);
                    // Only hero slots get a fresh wait time here, baseTimes plus delayTimes. Enemy
                    // slots keep their current times.
                    for (int i = totalUnits - 1; i > -1; i--) {
                        System.out.println("attackID[" + i + "]:   " + attackOrder[i]);
                        if (attackOrder[i] < heroCount) {
                            times[i] = baseTimes[attackOrder[i]] + delayTimes[attackOrder[i]];
                        }
                    }
                    // The queue is re-sorted only after all the hero times are rewritten, so the
                    // new order reflects every change at once.
                    markBlockedSlots(0);
                    fillQueueTimes(1);
                    battleStep = 1;
                    break;
                case 9:
                    ringShown = 0;
                    // Zeroing enemyHp makes every living enemy pass the check below. Each one then
                    // plays its death effect and raises enemiesDown, so the win check fires on the
                    // next frame.
                    for (int i = 0; i < enemyCount; i++) {
                        enemyHp[i] = 0;
                        if (enemyHp[i] <= 0 && enemyDown[i] == 0) {
                            deathPlaying[i] = 1;
                            enemyDown[i] = 1;
                            enemiesDown++;
                        }
                    }
                    battleStep = 12;
                    break;
                default:
                    break;
            }
        } else if (GameController.pendingFlag) {
            GameController.pendingFlag = false;
            boolean leaving = false;
            switch (GameController.stage) {
                case 8:
                    GameData.sceneBackground = null;
                    GameData.sceneSprites = null;
                    GameData.sceneData = null;
                    gameData.setMode((byte) 2);
                    gameData.inBattle = false;
                    gameData.encounterActive = false;
                    gameData.battleLocked = false;
                    ScriptExecutor.getInstance().active = false;
                    gameData.returnToMap();
                    leaving = true;
                    break;
                case 9:
                    battleStep = 2;
                    break;
                default:
                    break;
            }
            if (leaving) {
                return;
            }
        }
        // errorCode stays set for about 20 frames, then this block clears it along with its frame
        // counter.
        if (errorCode > 0) {
            if (errorTimer < 20) {
                errorTimer++;
            } else {
                errorTimer = 0;
                errorCode = 0;
            }
        }
        // enemiesDown counts enemies that have been marked done. Once it equals enemyCount the
        // battle is won. The count is reset here so the win music and rewards are granted only
        // once.
        if (enemiesDown == enemyCount) {
            grantRewards();
            rewardsGranted = true;
            enemiesDown = 0;
            playTrack("/music/win.mid", 1, 7);
            return;
        }
        // heroesDown counts heroes that have gone down. When it equals heroCount the lose
        // track starts, and the counter is cleared so the track is not restarted every frame.
        if (heroesDown == heroCount) {
            playTrack("/music/lose.mid", 1, 8);
            heroesDown = 0;
        }
        stepSwitch: switch (battleStep) {
            case 1:
                // the front of the turn order acts: enemies pick an attack, heroes wait for commands
                if (attackOrder[0] >= heroCount) {
                    activeUnit = attackOrder[0] - heroCount;
                    enemyActing[activeUnit] = 1;
                    attackType = 30;
                    // Attack types 30 to 42 select the enemy branches below. A roll of "% 10 < 7"
                    // picks its first option about 70% of the time, and "< 2" about 20% of the
                    // time.
                    switch (enemyIds[activeUnit]) {
                        case 0:
                            attackType = 30;
                            break;
                        case 1:
                            attackType = 30;
                            break;
                        case 2:
                            attackType = 30;
                            break;
                        case 3:
                            attackType = 30;
                            break;
                        case 4:
                            attackType = 30;
                            break;
                        case 5:
                            attackType = 30;
                            break;
                        case 6:
                            attackType = 30;
                            break;
                        case 7:
                            attackType = 30;
                            break;
                        case 8:
                            attackType = 30;
                            break;
                        case 9:
                            attackType = 30;
                            break;
                        case 10:
                            attackType = 30;
                            break;
                        case 11:
                            if (Math.abs(random.nextInt()) % 10 < 7) {
                                attackType = 32;
                                break;
                            }
                            attackType = 41;
                            break;
                        case 12:
                            if (Math.abs(random.nextInt()) % 10 < 2) {
                                attackType = 30;
                                break;
                            }
                            attackType = 31;
                            break;
                        case 13:
                            if (Math.abs(random.nextInt()) % 10 < 7) {
                                attackType = 32;
                                break;
                            }
                            attackType = 41;
                            break;
                        case 14:
                            attackType = 40;
                            break;
                        case 15:
                            attackType = 30;
                            break;
                        case 16: {
                            // Roll 0 to 2 gives type 37 (30%). Roll 3 to 5 gives a multi-hit type
                            // 38 with hitCount 1 to 5 (30%). Roll 6 to 9 gives type 39 (40%).
                            int roll = Math.abs(random.nextInt()) % 10;
                            if (roll < 3) {
                                attackType = 37;
                                break;
                            }
                            if (roll < 6) {
                                hitCount = Math.abs(random.nextInt()) % 5 + 1;
                                attackType = 38;
                                break;
                            }
                            if (roll <= 9) {
                                hitCount = 1;
                                attackType = 39;
                            }
                            break;
                        }
                        case 17:
                            if (Math.abs(random.nextInt()) % 10 < 5) {
                                attackType = 30;
                                break;
                            }
                            attackType = 42;
                            break;
                        case 18:
                            if (Math.abs(random.nextInt()) % 10 < 2) {
                                attackType = 30;
                                break;
                            }
                            attackType = 31;
                            break;
                        case 19:
                            if (Math.abs(random.nextInt()) % 10 < 2) {
                                attackType = 30;
                                break;
                            }
                            attackType = 31;
                            break;
                        case 20:
                            if (Math.abs(random.nextInt()) % 10 < 2) {
                                attackType = 30;
                                break;
                            }
                            attackType = 31;
                            break;
                        case 21:
                            attackType = 30;
                            break;
                        case 22:
                            if (Math.abs(random.nextInt()) % 10 < 2) {
                                attackType = 30;
                                break;
                            }
                            attackType = 31;
                            break;
                        case 23:
                            if (Math.abs(random.nextInt()) % 10 < 2) {
                                attackType = 30;
                                break;
                            }
                            attackType = 31;
                            break;
                        case 24: {
                            int roll = Math.abs(random.nextInt()) % 10;
                            if (roll < 3) {
                                attackType = 37;
                                break;
                            }
                            if (roll < 6) {
                                hitCount = Math.abs(random.nextInt()) % 5 + 1;
                                attackType = 38;
                                break;
                            }
                            if (roll <= 9) {
                                hitCount = 1;
                                attackType = 39;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // The enemy picks a random hero first. skipDownedTarget runs before the turn
                    // begins so the choice can be corrected.
                    targetHero = Math.abs(random.nextInt()) % heroCount;
                    skipDownedTarget();
                    enemiesInFront = 1;
                    enemyStep = 0;
                    enemyFirstFrame = 1;
                    counterSide = 1;
                    battleStep = 6;
                    break;
                }
                // The front slot is a hero, so control passes to step 2 with the per-action
                // counters cleared.
                ringShown = 1;
                activeUnit = attackOrder[0];
                avatarIndex = activeUnit;
                enemiesInFront = 0;
                heroStep = 0;
                heroFirstFrame = 1;
                counterSide = 0;
                battleStep = 2;
                break;
            case 2:
                switch (ringCommands[ringVisible - 1]) {
                    default:
                        break stepSwitch;
                }
            case 3:
                switch (ringCommands[ringVisible - 1]) {
                    default:
                        break stepSwitch;
                }
            case 5:
                // a hero carries out the chosen command
                for (int i = 0; i < heroCount; i++) {
                    if (heroActing[i] == 1 && heroDown[i] == 0) {
                        // Item commands (6) and the support commands (20 to 22) stay in place, so
                        // they skip the movement update.
                        if (attackMode != 6 && attackMode != 20 && attackMode != 21 && attackMode != 22) {
                            updateCounterAttack(counterSide);
                            updateDodgeMove(0);
                        }
                        if (heroDown[i] == 0) {
                            switch (attackMode) {
                                case 1:
                                    switch (heroStep) {
                                        case 0:
                                            // The heroFirstFrame pattern starts an animation exactly
                                            // once when a step begins. Each step that ends sets
                                            // heroFirstFrame back to 1 so the next step can start its
                                            // own.
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[1];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            // This is a linear approach over actionQueue[2]
                                            // frames. moveTick runs from 1 to actionQueue[2]. With
                                            // 4 frames and a distance of 80, the offsets are 20,
                                            // 40, 60 and 80, so the hero ends at the target plus
                                            // actionQueue[4].
                                            heroOffsetX[i] = moveTick * (enemyBaseX[targetUnit] + actionQueue[4] - heroBaseX[activeUnit]) / actionQueue[2];
                                            heroOffsetY[i] = moveTick * (enemyBaseY[targetUnit] - heroBaseY[activeUnit]) / actionQueue[2];
                                            moveTick++;
                                            if (moveTick > actionQueue[2]) {
                                                heroFirstFrame = 1;
                                                moveTick = 1;
                                                // enemyEvades takes a value from 0 to 9, and only 1
                                                // counts (10%). The value of 1 routes the strike
                                                // into a blocked hit, shown by text 1, with no
                                                // damage.
                                                enemyEvades[targetUnit] = Math.abs(random.nextInt()) % 10;
                                                switch (enemyIds[targetUnit]) {
                                                    case 14:
                                                        enemyEvades[targetUnit] = 0;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if (enemyEvades[targetUnit] == 1) {
                                                    enemyDodgeMove[targetUnit] = 1;
                                                    heroStep = 1;
                                                    wordIds[wordCount] = 1;
                                                    wordCount++;
                                                    continue;
                                                }
                                                heroStep = 1;
                                            }
                                            continue;
                                        case 1:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[3];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (enemyDodgeMove[targetUnit] < 1 && atFrameFromEnd(heroSprites, i, actionQueue[3], 4)) {
                                                // Base damage is attack plus attackBonus minus the
                                                // enemy's defense. The next line adds a spread of
                                                // -4% to +4%, because nextInt() % 5 can be negative.
                                                // For example, 50 becomes 48 to 52. Any result of 0
                                                // or less is raised to 1.
                                                damage = GameData.actors[unitIds[activeUnit]].attack + GameData.actors[unitIds[activeUnit]].attackBonus - GameData.enemySlots[targetUnit].defense;
                                                damage = damage + random.nextInt() % 5 * damage / 100;
                                                if (damage <= 0) {
                                                    damage = 1;
                                                }
                                                int baseDamage = damage;
                                                int bonusDamage = 0;
                                                // The crit rate is scaled by critBonus as a
                                                // percentage. For example, critRate 20 with
                                                // critBonus 50 gives 20 + 10 = 30, a 30% chance.
                                                int critRate = GameData.actors[unitIds[i]].critRate + GameData.actors[unitIds[i]].critRate * GameData.actors[unitIds[i]].critBonus / 100;
                                                if (Math.abs(random.nextInt() % 100) < critRate) {
                                                    bonusDamage = baseDamage * 2;
                                                    wordIds[wordCount] = 6;
                                                    wordCount++;
                                                }
                                                // Drain heals the attacker by a share of the base
                                                // damage, before any multipliers. For example, a
                                                // base of 60 with hpDrainPercent 10 heals 6.
                                                healHero(activeUnit, baseDamage * GameData.actors[unitIds[activeUnit]].hpDrainPercent / 100);
                                                healMp(activeUnit, baseDamage * GameData.actors[unitIds[activeUnit]].mpDrainPercent / 100);
                                                // Each multi-hit roll is independent, and the
                                                // bonuses add up. A crit (2x) plus a triple (3x) on
                                                // a base of 10 gives 50. If any bonus fires, the
                                                // bonus total replaces the base instead of adding to
                                                // it.
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].doubleHitChance) {
                                                    bonusDamage += baseDamage * 2;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].tripleHitChance) {
                                                    bonusDamage += baseDamage * 3;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].quadHitChance) {
                                                    bonusDamage += baseDamage * 4;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].tenfoldHitChance) {
                                                    bonusDamage += baseDamage * 10;
                                                }
                                                if (bonusDamage == 0) {
                                                    damage = baseDamage;
                                                } else {
                                                    damage = bonusDamage;
                                                }
                                                int hpBonus = 0;
                                                // The HP bonus adds a multiple of the base damage.
                                                // Below one fifth of max HP it uses lowHpBonus. For
                                                // example, with a max of 500, any HP below 100
                                                // qualifies. At exactly full HP it uses fullHpBonus.
                                                if (GameData.actors[unitIds[activeUnit]].hp < (GameData.actors[unitIds[activeUnit]].maxHp + GameData.actors[unitIds[activeUnit]].maxHpBonus) / 5) {
                                                    hpBonus = GameData.actors[unitIds[activeUnit]].lowHpBonus * baseDamage;
                                                } else if (GameData.actors[unitIds[activeUnit]].hp == GameData.actors[unitIds[activeUnit]].maxHp + GameData.actors[unitIds[activeUnit]].maxHpBonus) {
                                                    hpBonus = GameData.actors[unitIds[activeUnit]].fullHpBonus * baseDamage;
                                                }
                                                damage += hpBonus;
                                                // Splash hits every living enemy. The main target
                                                // takes the full damage and the others take
                                                // splashPercent of it. For example, 25% of 80 is 20.
                                                if (GameData.actors[unitIds[activeUnit]].splashPercent > 0) {
                                                    int splash = GameData.actors[unitIds[activeUnit]].splashPercent * damage / 100;
                                                    for (int j = 0; j < enemyCount; j++) {
                                                        if (enemyDown[j] != 1) {
                                                            if (j == targetUnit) {
                                                                addEffect(0, targetUnit, 1, damage);
                                                                enemyHp[targetUnit] = enemyHp[targetUnit] - damage;
                                                            } else {
                                                                addEffect(0, j, 1, splash);
                                                                enemyHp[j] = enemyHp[j] - splash;
                                                            }
                                                            hurtState[j + heroCount] = 1;
                                                        }
                                                    }
                                                    // anyHitDone lets only one set of hit bubbles start
                                                    // per strike. It is cleared when a bubble finishes
                                                    // its animation.
                                                    if (anyHitDone == 0) {
                                                        for (int j = 0; j < enemyCount; j++) {
                                                            if (enemyDown[j] != 1) {
                                                                bubbleState[j + heroCount] = 1;
                                                            }
                                                        }
                                                        anyHitDone = 1;
                                                    }
                                                } else {
                                                    addEffect(0, targetUnit, 1, damage);
                                                    enemyHp[targetUnit] = enemyHp[targetUnit] - damage;
                                                    hurtState[targetUnit + heroCount] = 1;
                                                    if (anyHitDone == 0) {
                                                        bubbleState[targetUnit + heroCount] = 1;
                                                        anyHitDone = 1;
                                                    }
                                                }
                                            }
                                            // The follow-up is decided only on the last frame of
                                            // the strike animation. Defeated enemies are tallied
                                            // first, so a kill skips the counter-attack.
                                            if (heroSprites[i].currentFrame(actionQueue[3]) >= heroSprites[i].frameCount(actionQueue[3]) - 1) {
                                                heroFirstFrame = 1;
                                                markDefeatedEnemies();
                                                if (enemiesDown == enemyCount) {
                                                    finishHeroTurn(i, 0);
                                                    continue;
                                                }
                                                if (enemyDown[targetUnit] == 1) {
                                                    heroStep = 2;
                                                    continue;
                                                }
                                                // An extra turn consumes extraTurns. With extraTurns
                                                // at 1 this allows at most one repeat strike, and
                                                // the value is restored to 1 afterwards.
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].extraTurnChance && extraTurns > 0) {
                                                    extraTurns--;
                                                    continue;
                                                }
                                                extraTurns = 1;
                                                rollCounter(enemyIds[targetUnit]);
                                                if (enemyEvades[targetUnit] == 1) {
                                                    enemyDodgeMove[targetUnit] = 3;
                                                    if (enemyCounters[targetUnit] == 1) {
                                                        heroStep = 99;
                                                        wordIds[wordCount] = 3;
                                                        wordCount++;
                                                        continue;
                                                    }
                                                    heroStep = 2;
                                                    continue;
                                                }
                                                // A counter roll on the target sends the hero to the
                                                // idle step 99. It also starts enemyCounterStep and clears
                                                // counterSide.
                                                if (enemyCounters[targetUnit] == 1) {
                                                    heroStep = 99;
                                                    enemyCounterStep[targetUnit] = 1;
                                                    counterSide = 0;
                                                    enemiesInFront = 1;
                                                    wordIds[wordCount] = 3;
                                                    wordCount++;
                                                    continue;
                                                }
                                                heroStep = 2;
                                            }
                                            continue;
                                        case 2:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[8];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            // On the way back, each frame scales the current
                                            // offset by (n - t) / n, so the hero eases toward its
                                            // base position. Once t reaches actionQueue[9], the
                                            // round ends and the hero's turn is closed.
                                            heroOffsetX[i] = (actionQueue[9] - returnTick) * heroOffsetX[i] / actionQueue[9];
                                            heroOffsetY[i] = (actionQueue[9] - returnTick) * heroOffsetY[i] / actionQueue[9];
                                            returnTick++;
                                            if (returnTick >= actionQueue[9]) {
                                                finishHeroTurn(i, 0);
                                                resetReturnTick(activeUnit);
                                            }
                                            continue;
                                        case 99:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = 0;
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 2:
                                case 3:
                                    switch (heroStep) {
                                        case 0:
                                            if (heroFirstFrame == 1) {
                                                flashing = true;
                                                setHeroAction(i, actionQueue[18], 0);
                                                heroFirstFrame = 0;
                                            }
                                            // The cast effect starts once, when the action comes within
                                            // actionQueue[19] frames of its end. The step moves on when
                                            // heroNearActionEnd(..., 1) reports the charge animation
                                            // done.
                                            if (anyHitDone == 0 && heroNearActionEnd(i, actionQueue[18], actionQueue[19])) {
                                                castPlaying = 1;
                                                anyHitDone = 1;
                                                castEffect.setAction(0, 0);
                                            }
                                            if (heroNearActionEnd(i, actionQueue[18], 1)) {
                                                anyHitDone = 0;
                                                castPlaying = 0;
                                                heroFirstFrame = 1;
                                                heroStep++;
                                            }
                                            continue;
                                        case 1:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[1];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            heroOffsetX[i] = moveTick * (enemyBaseX[targetUnit] + actionQueue[4] - heroBaseX[activeUnit]) / actionQueue[2];
                                            heroOffsetY[i] = moveTick * (enemyBaseY[targetUnit] - heroBaseY[activeUnit]) / actionQueue[2];
                                            moveTick++;
                                            if (moveTick > actionQueue[2]) {
                                                heroFirstFrame = 1;
                                                moveTick = 1;
                                                heroStep++;
                                            }
                                            continue;
                                        case 2:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[3];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (atFrameFromEnd(heroSprites, i, actionQueue[3], 4)) {
                                                damage = GameData.actors[unitIds[activeUnit]].attack + GameData.actors[unitIds[activeUnit]].attackBonus - GameData.enemySlots[targetUnit].defense;
                                                damage = damage + random.nextInt() % 5 * damage / 100;
                                                // This is 80% of the spread damage plus 16. For
                                                // example, 50 gives 40 + 16 = 56. A value of 0 or
                                                // less becomes exactly 16.
                                                damage = (damage << 2) / 5;
                                                if (damage <= 0) {
                                                    damage = 16;
                                                } else {
                                                    damage += 16;
                                                }
                                                addEffect(0, targetUnit, 2, damage);
                                                enemyHp[targetUnit] = enemyHp[targetUnit] - damage;
                                                hurtState[targetUnit + heroCount] = 1;
                                            }
                                            if (anyHitDone == 0 && atFrameFromEnd(heroSprites, i, actionQueue[3], 4)) {
                                                bubbleState[targetUnit + heroCount] = 1;
                                                anyHitDone = 1;
                                            }
                                            if (heroSprites[i].currentFrame(actionQueue[3]) >= heroSprites[i].frameCount(actionQueue[3]) - 1) {
                                                heroFirstFrame = 1;
                                                heroStep++;
                                            }
                                            continue;
                                        case 3:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[7];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (atFrameFromEnd(heroSprites, i, actionQueue[7], 4)) {
                                                damage = GameData.actors[unitIds[activeUnit]].attack + GameData.actors[unitIds[activeUnit]].attackBonus - GameData.enemySlots[targetUnit].defense;
                                                // This is the second hit at full damage plus 20,
                                                // with a floor of 20.
                                                damage = damage + random.nextInt() % 5 * damage / 100;
                                                if (damage <= 0) {
                                                    damage = 20;
                                                } else {
                                                    damage += 20;
                                                }
                                                addEffect(0, targetUnit, 2, damage);
                                                enemyHp[targetUnit] = enemyHp[targetUnit] - damage;
                                                hurtState[targetUnit + heroCount] = 1;
                                            }
                                            if (anyHitDone == 0 && atFrameFromEnd(heroSprites, i, actionQueue[7], 4)) {
                                                bubbleState[targetUnit + heroCount] = 1;
                                                anyHitDone = 1;
                                            }
                                            if (heroSprites[i].currentFrame(actionQueue[7]) >= heroSprites[i].frameCount(actionQueue[7]) - 1) {
                                                heroFirstFrame = 1;
                                                heroStep++;
                                            }
                                            continue;
                                        case 4:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[11];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (atFrameFromEnd(heroSprites, i, actionQueue[11], 7)) {
                                                damage = GameData.actors[unitIds[activeUnit]].attack + GameData.actors[unitIds[activeUnit]].attackBonus - GameData.enemySlots[targetUnit].defense;
                                                damage = damage + random.nextInt() % 5 * damage / 100;
                                                // This is the final hit at 120% plus 24. For
                                                // example, 50 gives 60 + 24 = 84.
                                                damage = damage * 6 / 5;
                                                if (damage <= 0) {
                                                    damage = 24;
                                                } else {
                                                    damage += 24;
                                                }
                                                addEffect(0, targetUnit, 2, damage);
                                                enemyHp[targetUnit] = enemyHp[targetUnit] - damage;
                                                hurtState[targetUnit + heroCount] = 1;
                                            }
                                            if (anyHitDone == 0 && atFrameFromEnd(heroSprites, i, actionQueue[11], 7)) {
                                                bubbleState[targetUnit + heroCount] = 1;
                                                anyHitDone = 1;
                                            }
                                            // The screen shake starts 9 frames before the
                                            // animation ends, and only once because shakeStarted is
                                            // set to 1. Mode 2 gives shakeType 0 and mode 3 gives
                                            // shakeType 1.
                                            if (shakeStarted == 0 && heroSprites[i].currentFrame(actionQueue[11]) >= heroSprites[i].frameCount(actionQueue[11]) - 9) {
                                                shaking = true;
                                                if (attackMode == 2) {
                                                    shakeType = 0;
                                                } else if (attackMode == 3) {
                                                    shakeType = 1;
                                                }
                                                shakeStarted = 1;
                                            }
                                            if (heroSprites[i].currentFrame(actionQueue[11]) >= heroSprites[i].frameCount(actionQueue[11]) - 1) {
                                                heroFirstFrame = 1;
                                                heroStep++;
                                            }
                                            continue;
                                        case 5:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[16];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            heroOffsetX[i] = (actionQueue[17] - returnTick) * heroOffsetX[i] / actionQueue[17];
                                            heroOffsetY[i] = (actionQueue[17] - returnTick) * heroOffsetY[i] / actionQueue[17];
                                            returnTick++;
                                            if (returnTick >= actionQueue[17]) {
                                                finishHeroTurn(i, 20);
                                            }
                                            continue;
                                        case 99:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = 0;
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 5:
                                    switch (heroStep) {
                                        case 0:
                                            if (heroFirstFrame == 1) {
                                                flashing = true;
                                                heroActions[i] = 8;
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (heroNearActionEnd(i, 8, 3)) {
                                                leiPlaying[targetUnit + heroCount] = 1;
                                                leiSprites[targetUnit + heroCount].setAction(0, 0);
                                                if (anyHitDone == 0) {
                                                    damage = GameData.actors[unitIds[activeUnit]].intelligence;
                                                    // Magic damage varies by -9% to +9%. For example,
                                                    // intelligence 100 gives 91 to 109. The hit lands 3
                                                    // frames before the end and only once per cast.
                                                    damage = damage + random.nextInt() % 10 * damage / 100;
                                                    addEffect(0, targetUnit, 2, damage);
                                                    enemyHp[targetUnit] = enemyHp[targetUnit] - damage;
                                                    hurtState[targetUnit + heroCount] = 1;
                                                    bubbleState[targetUnit + heroCount] = 1;
                                                    anyHitDone = 1;
                                                }
                                            }
                                            if (heroNearActionEnd(i, 8, 1)) {
                                                finishHeroTurn(i, 0);
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 6:
                                    // item use
                                    switch (heroStep) {
                                        case 0:
                                            if (heroFirstFrame == 1) {
                                                setHeroAction(i, actionQueue[1], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && heroNearActionEnd(i, actionQueue[1], actionQueue[2])) {
                                                healPlaying[targetUnit] = 1;
                                                anyHitDone = 1;
                                                healSprites[targetUnit].setAction(0, 0);
                                            }
                                            if (atFrameFromEnd(heroSprites, i, actionQueue[1], 1)) {
                                                // This is the index into the item lists shown in the
                                                // menu. The lists shrink below when a stack runs
                                                // out, so the index is valid only for this frame.
                                                int item = menuRow + listEnd - visibleRows;
                                                int target = targetUnit;
                                                int itemId = itemIds[item];
                                                // damage doubles as the number shown. Revive items
                                                // overwrite it with the amount healed, or 0 if the
                                                // target was not down.
                                                damage = GameData.itemValues[itemId];
                                                switch (itemId) {
                                                    case 0:
                                                        healHero(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 1:
                                                        healHero(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 2:
                                                        healHero(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 3:
                                                        healHero(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 4:
                                                        healHero(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 5:
                                                        healHero(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 6:
                                                        healMp(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 7:
                                                        healMp(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 8:
                                                        healMp(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 9:
                                                        healMp(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 10:
                                                        healMp(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 11:
                                                        healMp(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 12:
                                                        // Reviving works only on a blocked hero. It restores
                                                        // one tenth of heroMaxHp, for example 40 of 400, and
                                                        // resets its action. It also lowers
                                                        // heroesDown and sets revived so the turn queue is
                                                        // rebuilt below.
                                                        if (heroDown[target] == 1) {
                                                            heroDown[target] = 0;
                                                            healHero(target, heroMaxHp[target] / 10);
                                                            setHeroAction(target, 0, 0);
                                                            heroesDown--;
                                                            revived = true;
                                                            damage = heroMaxHp[target] / 10;
                                                            break;
                                                        }
                                                        damage = 0;
                                                        break;
                                                    case 13:
                                                        if (heroDown[target] == 1) {
                                                            heroDown[target] = 0;
                                                            // The stronger revive restores half of heroMaxHp. For
                                                            // example, 400 gives 200.
                                                            healHero(target, heroMaxHp[target] * 5 / 10);
                                                            setHeroAction(target, 0, 0);
                                                            heroesDown--;
                                                            revived = true;
                                                            damage = heroMaxHp[target] * 5 / 10;
                                                            break;
                                                        }
                                                        damage = 0;
                                                        break;
                                                    case 14:
                                                        healHero(target, GameData.itemValues[itemId]);
                                                        healMp(target, GameData.itemValues[itemId]);
                                                        break;
                                                    case 15:
                                                        healHero(target, GameData.itemValues[itemId]);
                                                        healMp(target, GameData.itemValues[itemId]);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // The global inventory and the menu count are
                                                // reduced together. A stack that reaches 0 is
                                                // removed from all four parallel arrays at the same
                                                // index, so they stay aligned.
                                                GameData.removeItem(itemId, 1);
                                                itemCounts[item] = itemCounts[item] - 1;
                                                addEffect(1, targetUnit, 3, damage);
                                                if (itemCounts[item] < 1) {
                                                    itemIds = ArrayUtil.removeInt(itemIds, item);
                                                    itemNames = ArrayUtil.removeString(itemNames, item);
                                                    itemCounts = ArrayUtil.removeInt(itemCounts, item);
                                                    itemDescs = ArrayUtil.removeString(itemDescs, item);
                                                }
                                            }
                                            if (heroNearActionEnd(i, actionQueue[1], 1)) {
                                                anyHitDone = 0;
                                                allyTarget = targetUnit;
                                                finishHeroTurn(i, 10);
                                                if (revived) {
                                                    // a revived hero gets its wait time back
                                                    for (int j = totalUnits - 1; j > -1; j--) {
                                                        if (attackOrder[j] == allyTarget) {
                                                            times[j] = baseTimes[attackOrder[j]] + delayTimes[attackOrder[j]];
                                                            break;
                                                        }
                                                    }
                                                    markBlockedSlots(0);
                                                    fillQueueTimes(1);
                                                    revived = false;
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 9:
                                    // combined attack with up to two partners
                                    switch (heroStep) {
                                        case 0:
                                            if (heroFirstFrame == 1) {
                                                // Index -1 means no partner in that slot. The two
                                                // partners walk to 35 pixels either side of the
                                                // active hero over 4 frames.
                                                if (firstPartner != -1) {
                                                    heroActions[firstPartner] = 1;
                                                    heroSprites[firstPartner].setAction(heroActions[firstPartner], 0);
                                                }
                                                if (secondPartner != -1) {
                                                    heroActions[secondPartner] = 2;
                                                    heroSprites[secondPartner].setAction(heroActions[secondPartner], 0);
                                                }
                                                heroFirstFrame = 0;
                                                // With no partners, this skips straight to the
                                                // charge step.
                                                if (firstPartner == -1 && secondPartner == -1) {
                                                    heroStep = 1;
                                                    heroFirstFrame = 1;
                                                }
                                            }
                                            if (firstPartner != -1) {
                                                heroOffsetX[firstPartner] = moveTick * (heroBaseX[activeUnit] - 35 - heroBaseX[firstPartner]) / 4;
                                                heroOffsetY[firstPartner] = moveTick * (heroBaseY[activeUnit] - heroBaseY[firstPartner]) / 4;
                                            }
                                            if (secondPartner != -1) {
                                                heroOffsetX[secondPartner] = moveTick * (heroBaseX[activeUnit] + 35 - heroBaseX[secondPartner]) / 4;
                                                heroOffsetY[secondPartner] = moveTick * (heroBaseY[activeUnit] - heroBaseY[secondPartner]) / 4;
                                            }
                                            moveTick++;
                                            if (moveTick > 4) {
                                                heroFirstFrame = 1;
                                                moveTick = 1;
                                                if (firstPartner != -1) {
                                                    heroActions[firstPartner] = 0;
                                                    heroSprites[firstPartner].setAction(heroActions[firstPartner], 0);
                                                }
                                                if (secondPartner != -1) {
                                                    heroActions[secondPartner] = 0;
                                                    heroSprites[secondPartner].setAction(heroActions[secondPartner], 0);
                                                }
                                                heroStep = 1;
                                            }
                                            continue;
                                        case 1:
                                            if (heroFirstFrame == 1) {
                                                flashing = true;
                                                setHeroAction(i, 11, 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && heroNearActionEnd(i, 11, 4)) {
                                                castPlaying = 1;
                                                anyHitDone = 1;
                                                castEffect.setAction(0, 0);
                                            }
                                            if (heroNearActionEnd(i, 11, 1)) {
                                                anyHitDone = 0;
                                                castPlaying = 0;
                                                heroFirstFrame = 1;
                                                setHeroAction(i, 0, 0);
                                                heroStep = 2;
                                                subStep = 0;
                                            }
                                            continue;
                                        case 2:
                                            switch (subStep) {
                                                case 0:
                                                    if (heroFirstFrame == 1) {
                                                        heroFirstFrame = 0;
                                                        actionIndex = 0;
                                                        actionRemaining = 1;
                                                        actionSequence = new int[actionRemaining];
                                                        actionPower = new int[actionRemaining];
                                                        if (firstPartner != -1) {
                                                            heroActions[firstPartner] = 1;
                                                            heroSprites[firstPartner].setAction(heroActions[firstPartner], 0);
                                                            // The partner's home position is saved in
                                                            // partnerHomeX and partnerHomeY. The current
                                                            // offset is folded into its base so it can walk from
                                                            // where it now stands. Case 2 reverses this to bring
                                                            // it home.
                                                            partnerHomeX[0] = heroBaseX[firstPartner];
                                                            partnerHomeY[0] = heroBaseY[firstPartner];
                                                            heroBaseX[firstPartner] += heroOffsetX[firstPartner];
                                                            heroBaseY[firstPartner] += heroOffsetY[firstPartner];
                                                        } else {
                                                            heroFirstFrame = 1;
                                                            subStep = 2;
                                                        }
                                                    }
                                                    if (firstPartner != -1) {
                                                        heroOffsetX[firstPartner] = moveTick * (enemyBaseX[targetUnit] + 45 - heroBaseX[firstPartner]) / 4;
                                                        heroOffsetY[firstPartner] = moveTick * (enemyBaseY[targetUnit] - heroBaseY[firstPartner]) / 4;
                                                    }
                                                    moveTick++;
                                                    if (moveTick > 4) {
                                                        heroFirstFrame = 1;
                                                        moveTick = 1;
                                                        // Each partner hit is a single-entry sequence. The
                                                        // first partner gets power 80, the lead gets 100 and
                                                        // the second partner gets 120.
                                                        actionSequence[0] = 3;
                                                        actionPower[0] = 80;
                                                        subStep = 1;
                                                    }
                                                    continue;
                                                case 1:
                                                    runHeroSequence(firstPartner, 2, 2);
                                                    continue;
                                                case 2:
                                                    if (heroFirstFrame == 1) {
                                                        if (firstPartner != -1) {
                                                            heroActions[firstPartner] = 2;
                                                            heroSprites[firstPartner].setAction(heroActions[firstPartner], 0);
                                                            heroOffsetX[firstPartner] = heroBaseX[firstPartner] + heroOffsetX[firstPartner] - partnerHomeX[0];
                                                            heroOffsetY[firstPartner] = heroBaseY[firstPartner] + heroOffsetY[firstPartner] - partnerHomeY[0];
                                                            heroBaseX[firstPartner] = partnerHomeX[0];
                                                            heroBaseY[firstPartner] = partnerHomeY[0];
                                                        }
                                                        actionIndex = 0;
                                                        actionRemaining = 1;
                                                        actionSequence[0] = 4;
                                                        actionPower[0] = 100;
                                                        subStep = 3;
                                                    }
                                                    continue;
                                                case 3:
                                                    // The lead hero walks to the enemy over 4 frames,
                                                    // then runs its skill step.
                                                    if (moveTick > 4) {
                                                        runHeroSequence(activeUnit, 2, 4);
                                                    } else {
                                                        heroOffsetX[activeUnit] = moveTick * (enemyBaseX[targetUnit] + 45 - heroBaseX[activeUnit]) / 4;
                                                        heroOffsetY[activeUnit] = moveTick * (enemyBaseY[targetUnit] - heroBaseY[activeUnit]) / 4;
                                                        moveTick++;
                                                    }
                                                    if (returnTick >= 8) {
                                                        returnTick = 1;
                                                        if (firstPartner != -1) {
                                                            heroActions[firstPartner] = 0;
                                                            heroSprites[firstPartner].setAction(heroActions[firstPartner], 0);
                                                        }
                                                        continue;
                                                    }
                                                    if (firstPartner != -1) {
                                                        heroOffsetX[firstPartner] = (8 - returnTick) * heroOffsetX[firstPartner] / 8;
                                                        heroOffsetY[firstPartner] = (8 - returnTick) * heroOffsetY[firstPartner] / 8;
                                                        returnTick++;
                                                    }
                                                    continue;
                                                case 4:
                                                    if (heroFirstFrame == 1) {
                                                        heroActions[activeUnit] = 2;
                                                        heroSprites[activeUnit].setAction(heroActions[activeUnit], 0);
                                                        if (secondPartner != -1) {
                                                            heroActions[secondPartner] = 1;
                                                            heroSprites[secondPartner].setAction(heroActions[secondPartner], 0);
                                                            partnerHomeX[1] = heroBaseX[secondPartner];
                                                            partnerHomeY[1] = heroBaseY[secondPartner];
                                                            heroBaseX[secondPartner] += heroOffsetX[secondPartner];
                                                            heroBaseY[secondPartner] += heroOffsetY[secondPartner];
                                                        }
                                                        moveTick = 1;
                                                        actionIndex = 0;
                                                        actionRemaining = 1;
                                                        actionSequence[0] = 5;
                                                        actionPower[0] = 120;
                                                        subStep = 5;
                                                    }
                                                    continue;
                                                case 5:
                                                    if (moveTick > 4) {
                                                        runHeroSequence(secondPartner, 2, 6);
                                                    } else if (secondPartner != -1) {
                                                        heroOffsetX[secondPartner] = moveTick * (enemyBaseX[targetUnit] + 45 - heroBaseX[secondPartner]) / 4;
                                                        heroOffsetY[secondPartner] = moveTick * (enemyBaseY[targetUnit] - heroBaseY[secondPartner]) / 4;
                                                        moveTick++;
                                                    }
                                                    // After the return ends with no second partner, the
                                                    // combo finishes here with a queue delay of 50.
                                                    if (returnTick >= 8) {
                                                        returnTick = 1;
                                                        if (secondPartner != -1) {
                                                            heroActions[activeUnit] = 0;
                                                            heroSprites[activeUnit].setAction(heroActions[activeUnit], 0);
                                                            continue;
                                                        }
                                                        finishHeroTurn(i, 50);
                                                        continue;
                                                    }
                                                    heroOffsetX[activeUnit] = (8 - returnTick) * heroOffsetX[activeUnit] / 8;
                                                    heroOffsetY[activeUnit] = (8 - returnTick) * heroOffsetY[activeUnit] / 8;
                                                    returnTick++;
                                                    continue;
                                                case 6:
                                                    if (heroFirstFrame == 1) {
                                                        heroActions[secondPartner] = 2;
                                                        heroSprites[secondPartner].setAction(heroActions[secondPartner], 0);
                                                        heroFirstFrame = 0;
                                                        heroOffsetX[secondPartner] = heroBaseX[secondPartner] + heroOffsetX[secondPartner] - partnerHomeX[1];
                                                        heroOffsetY[secondPartner] = heroBaseY[secondPartner] + heroOffsetY[secondPartner] - partnerHomeY[1];
                                                        heroBaseX[secondPartner] = partnerHomeX[1];
                                                        heroBaseY[secondPartner] = partnerHomeY[1];
                                                        returnTick = 1;
                                                    }
                                                    if (returnTick >= 8) {
                                                        if (secondPartner != -1) {
                                                            heroActions[secondPartner] = 0;
                                                            heroSprites[secondPartner].setAction(heroActions[secondPartner], 0);
                                                        }
                                                        finishHeroTurn(i, 50);
                                                        continue;
                                                    }
                                                    heroOffsetX[secondPartner] = (8 - returnTick) * heroOffsetX[secondPartner] / 8;
                                                    heroOffsetY[secondPartner] = (8 - returnTick) * heroOffsetY[secondPartner] / 8;
                                                    returnTick++;
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        case 20:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[8];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            heroOffsetX[i] = (actionQueue[9] - returnTick) * heroOffsetX[i] / actionQueue[9];
                                            heroOffsetY[i] = (actionQueue[9] - returnTick) * heroOffsetY[i] / actionQueue[9];
                                            returnTick++;
                                            if (returnTick >= actionQueue[9]) {
                                                finishHeroTurn(i, 0);
                                                resetReturnTick(activeUnit);
                                            }
                                            continue;
                                        case 31:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[3];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (enemyDodgeMove[targetUnit] < 1 && atFrameFromEnd(heroSprites, i, actionQueue[3], 4)) {
                                                damage = GameData.actors[unitIds[activeUnit]].attack + GameData.actors[unitIds[activeUnit]].attackBonus - GameData.enemySlots[targetUnit].defense;
                                                damage = damage + random.nextInt() % 5 * damage / 100;
                                                if (damage <= 0) {
                                                    damage = 1;
                                                }
                                                int baseDamage = damage;
                                                int bonusDamage = 0;
                                                int critRate = GameData.actors[unitIds[i]].critRate + GameData.actors[unitIds[i]].critRate * GameData.actors[unitIds[i]].critBonus / 100;
                                                if (Math.abs(random.nextInt() % 100) < critRate) {
                                                    bonusDamage = baseDamage * 2;
                                                    wordIds[wordCount] = 6;
                                                    wordCount++;
                                                }
                                                healHero(activeUnit, baseDamage * GameData.actors[unitIds[activeUnit]].hpDrainPercent / 100);
                                                healMp(activeUnit, baseDamage * GameData.actors[unitIds[activeUnit]].mpDrainPercent / 100);
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].doubleHitChance) {
                                                    bonusDamage += baseDamage * 2;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].tripleHitChance) {
                                                    bonusDamage += baseDamage * 3;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].quadHitChance) {
                                                    bonusDamage += baseDamage * 4;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].tenfoldHitChance) {
                                                    bonusDamage += baseDamage * 10;
                                                }
                                                if (bonusDamage == 0) {
                                                    damage = baseDamage;
                                                } else {
                                                    damage = bonusDamage;
                                                }
                                                int hpBonus = 0;
                                                if (GameData.actors[unitIds[activeUnit]].hp < (GameData.actors[unitIds[activeUnit]].maxHp + GameData.actors[unitIds[activeUnit]].maxHpBonus) / 5) {
                                                    hpBonus = GameData.actors[unitIds[activeUnit]].lowHpBonus * baseDamage;
                                                } else if (GameData.actors[unitIds[activeUnit]].hp == GameData.actors[unitIds[activeUnit]].maxHp + GameData.actors[unitIds[activeUnit]].maxHpBonus) {
                                                    hpBonus = GameData.actors[unitIds[activeUnit]].fullHpBonus * baseDamage;
                                                }
                                                damage += hpBonus;
                                                if (GameData.actors[unitIds[activeUnit]].splashPercent > 0) {
                                                    int splash = GameData.actors[unitIds[activeUnit]].splashPercent * damage / 100;
                                                    for (int j = 0; j < enemyCount; j++) {
                                                        if (enemyDown[j] != 1) {
                                                            if (j == targetUnit) {
                                                                addEffect(0, targetUnit, 1, damage);
                                                                enemyHp[targetUnit] = enemyHp[targetUnit] - damage;
                                                            } else {
                                                                addEffect(0, j, 1, splash);
                                                                enemyHp[j] = enemyHp[j] - splash;
                                                            }
                                                            hurtState[j + heroCount] = 1;
                                                        }
                                                    }
                                                    if (anyHitDone == 0) {
                                                        for (int j = 0; j < enemyCount; j++) {
                                                            if (enemyDown[j] != 1) {
                                                                bubbleState[j + heroCount] = 1;
                                                            }
                                                        }
                                                        anyHitDone = 1;
                                                    }
                                                } else {
                                                    addEffect(0, targetUnit, 1, damage);
                                                    enemyHp[targetUnit] = enemyHp[targetUnit] - damage;
                                                    hurtState[targetUnit + heroCount] = 1;
                                                    if (anyHitDone == 0) {
                                                        bubbleState[targetUnit + heroCount] = 1;
                                                        anyHitDone = 1;
                                                    }
                                                }
                                            }
                                            if (heroSprites[i].currentFrame(actionQueue[3]) >= heroSprites[i].frameCount(actionQueue[3]) - 1) {
                                                heroFirstFrame = 1;
                                                markDefeatedEnemies();
                                                if (enemiesDown == enemyCount) {
                                                    finishHeroTurn(i, 0);
                                                    continue;
                                                }
                                                if (enemyDown[targetUnit] == 1) {
                                                    heroStep = 2;
                                                    continue;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.actors[unitIds[activeUnit]].extraTurnChance && extraTurns > 0) {
                                                    extraTurns--;
                                                    continue;
                                                }
                                                extraTurns = 1;
                                                rollCounter(enemyIds[targetUnit]);
                                                if (enemyEvades[targetUnit] == 1) {
                                                    enemyDodgeMove[targetUnit] = 3;
                                                    if (enemyCounters[targetUnit] == 1) {
                                                        heroStep = 99;
                                                        wordIds[wordCount] = 3;
                                                        wordCount++;
                                                        continue;
                                                    }
                                                    heroStep = 2;
                                                    continue;
                                                }
                                                if (enemyCounters[targetUnit] == 1) {
                                                    heroStep = 99;
                                                    enemyCounterStep[targetUnit] = 1;
                                                    counterSide = 0;
                                                    enemiesInFront = 1;
                                                    wordIds[wordCount] = 3;
                                                    wordCount++;
                                                    continue;
                                                }
                                                heroStep = 2;
                                            }
                                            continue;
                                        case 99:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = 0;
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                    switch (heroStep) {
                                        case 0:
                                            if (heroFirstFrame == 1) {
                                                flashing = true;
                                                setHeroAction(i, actionQueue[18], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && heroNearActionEnd(i, actionQueue[18], actionQueue[19])) {
                                                castPlaying = 1;
                                                anyHitDone = 1;
                                                castEffect.setAction(0, 0);
                                            }
                                            if (heroNearActionEnd(i, actionQueue[18], 1)) {
                                                anyHitDone = 0;
                                                castPlaying = 0;
                                                heroFirstFrame = 1;
                                                heroStep++;
                                            }
                                            continue;
                                        case 1:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[1];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            heroOffsetX[i] = moveTick * (enemyBaseX[targetUnit] + actionQueue[4] - heroBaseX[activeUnit]) / actionQueue[2];
                                            heroOffsetY[i] = moveTick * (enemyBaseY[targetUnit] - heroBaseY[activeUnit]) / actionQueue[2];
                                            moveTick++;
                                            if (moveTick > actionQueue[2]) {
                                                heroFirstFrame = 1;
                                                moveTick = 1;
                                                heroStep++;
                                            }
                                            continue;
                                        case 2:
                                            runHeroSequence(i, 90, 0);
                                            continue;
                                        case 90:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = actionQueue[16];
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            heroOffsetX[i] = (actionQueue[17] - returnTick) * heroOffsetX[i] / actionQueue[17];
                                            heroOffsetY[i] = (actionQueue[17] - returnTick) * heroOffsetY[i] / actionQueue[17];
                                            returnTick++;
                                            if (returnTick >= actionQueue[17]) {
                                                finishHeroTurn(i, 20);
                                            }
                                            continue;
                                        case 99:
                                            if (heroFirstFrame == 1) {
                                                heroActions[i] = 0;
                                                heroSprites[i].setAction(heroActions[i], 0);
                                                heroFirstFrame = 0;
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 20:
                                    switch (heroStep) {
                                        case 0:
                                            if (heroFirstFrame == 1) {
                                                setHeroAction(i, actionQueue[1], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && heroNearActionEnd(i, actionQueue[1], actionQueue[2])) {
                                                healPlaying[targetUnit] = 1;
                                                healSprites[targetUnit].setAction(0, 0);
                                                anyHitDone = 1;
                                            }
                                            if (atFrameFromEnd(heroSprites, i, actionQueue[1], 1)) {
                                                // The self-heal is twice intelligence. For example, 30
                                                // heals 60.
                                                damage = GameData.actors[unitIds[targetUnit]].intelligence << 1;
                                                addEffect(1, targetUnit, 3, damage);
                                                healHero(targetUnit, damage);
                                            }
                                            if (heroNearActionEnd(i, actionQueue[1], 1)) {
                                                anyHitDone = 0;
                                                finishHeroTurn(i, 10);
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 21:
                                    switch (heroStep) {
                                        case 0:
                                            if (heroFirstFrame == 1) {
                                                setHeroAction(i, actionQueue[1], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && heroNearActionEnd(i, actionQueue[1], actionQueue[2])) {
                                                healPlaying[targetUnit] = 1;
                                                healSprites[targetUnit].setAction(0, 0);
                                                anyHitDone = 1;
                                            }
                                            if (heroNearActionEnd(i, actionQueue[1], 1)) {
                                                anyHitDone = 0;
                                                allyTarget = targetUnit;
                                                finishHeroTurn(i, 10);
                                                // move the target to the front of the turn order
                                                int slot = 0;
                                                for (int j = totalUnits - 1; j > -1; j--) {
                                                    if (attackOrder[j] == allyTarget) {
                                                        slot = j;
                                                        break;
                                                    }
                                                }
                                                for (int j = slot; j > 0; j--) {
                                                    attackOrder[j] = attackOrder[j - 1];
                                                    times[j] = times[j - 1];
                                                }
                                                attackOrder[0] = allyTarget;
                                                times[0] = 0;
                                                markBlockedSlots(0);
                                                fillQueueTimes(1);
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 22:
                                    switch (heroStep) {
                                        case 0:
                                            if (heroFirstFrame == 1) {
                                                setHeroAction(i, actionQueue[1], 0);
                                                heroFirstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && heroNearActionEnd(i, actionQueue[1], actionQueue[2])) {
                                                for (int j = 0; j < heroCount; j++) {
                                                    if (heroDown[j] != 1) {
                                                        healPlaying[j] = 1;
                                                        healSprites[j].setAction(0, 0);
                                                    }
                                                }
                                                anyHitDone = 1;
                                            }
                                            if (atFrameFromEnd(heroSprites, i, actionQueue[1], 1)) {
                                                for (int j = 0; j < heroCount; j++) {
                                                    if (heroDown[j] != 1) {
                                                        // The group heal gives each unblocked hero three
                                                        // times its own intelligence.
                                                        damage = GameData.actors[unitIds[j]].intelligence * 3;
                                                        addEffect(1, j, 3, damage);
                                                        healHero(j, damage);
                                                    }
                                                }
                                            }
                                            if (heroNearActionEnd(i, actionQueue[1], 1)) {
                                                anyHitDone = 0;
                                                finishHeroTurn(i, 10);
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            case 6:
                // an enemy carries out its attack
                for (int i = 0; i < enemyCount; i++) {
                    if (enemyActing[i] == 1 && enemyDown[i] == 0) {
                        updateCounterAttack(counterSide);
                        updateDodgeMove(1);
                        switch (attackType) {
                            case 30:
                                switch (enemyStep) {
                                    case 0:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 1, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        // The enemy closes to 50 pixels in front of the chosen
                                        // hero over 4 frames.
                                        enemyOffsetX[i] = moveTick * (heroBaseX[targetHero] - 50 - enemyBaseX[activeUnit]) / 4;
                                        enemyOffsetY[i] = moveTick * (heroBaseY[targetHero] - enemyBaseY[activeUnit]) / 4;
                                        moveTick++;
                                        if (moveTick > 4) {
                                            moveTick = 1;
                                            enemyFirstFrame = 1;
                                            // Evasion is scaled by evasionBonus as a percentage.
                                            // For example, evasion 10 with bonus 50 gives a 15%
                                            // chance. A success marks the hero's guard, shows text
                                            // 2, and skips the damage.
                                            if (Math.abs(random.nextInt()) % 100
                                                    < GameData.actors[unitIds[targetHero]].evasion + GameData.actors[unitIds[targetHero]].evasion * GameData.actors[unitIds[targetHero]].evasionBonus / 100) {
                                                heroEvades[targetHero] = 1;
                                            } else {
                                                heroEvades[targetHero] = 0;
                                            }
                                            if (heroEvades[targetHero] == 1) {
                                                wordIds[wordCount] = 2;
                                                wordCount++;
                                                heroDodgeMove[targetHero] = 1;
                                                enemyStep = 1;
                                                continue;
                                            }
                                            enemyStep = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 3, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (heroDodgeMove[targetHero] < 1 && atFrameFromEnd(enemySprites, i, 3, 4)) {
                                            // Enemy damage is attack minus the hero's defense and
                                            // defenseBonus, with a spread of -4% to +4%. There is
                                            // a floor of 1, and a 10% chance to double, shown by
                                            // text 5.
                                            damage = GameData.enemySlots[activeUnit].attack - GameData.actors[unitIds[targetHero]].defense - GameData.actors[unitIds[targetHero]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            if (damage <= 0) {
                                                damage = 1;
                                            }
                                            if (Math.abs(random.nextInt() % 100) < 10) {
                                                damage <<= 1;
                                                wordIds[wordCount] = 5;
                                                wordCount++;
                                            }
                                            addEffect(1, targetHero, 1, damage);
                                            heroHp[targetHero] = heroHp[targetHero] - damage;
                                            // Hero HP is clamped at 0, so the defeat check below
                                            // can test for a value of 0 or less.
                                            if (heroHp[targetHero] < 0) {
                                                heroHp[targetHero] = 0;
                                            }
                                            hurtState[targetHero] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleState[targetHero] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (enemySprites[i].currentFrame(enemyActions[i]) >= enemySprites[i].frameCount(enemyActions[i]) - 1) {
                                            enemyFirstFrame = 1;
                                            markDefeatedHeroes();
                                            // If every hero is down, the enemy's phase ends at
                                            // once.
                                            if (heroesDown == heroCount) {
                                                finishEnemyTurn(activeUnit, 0);
                                                continue;
                                            }
                                            if (heroHp[targetHero] <= 0) {
                                                enemyStep = 2;
                                                continue;
                                            }
                                            if (Math.abs(random.nextInt()) % 100
                                                    < GameData.actors[unitIds[targetHero]].evasion + GameData.actors[unitIds[targetHero]].evasion * GameData.actors[unitIds[targetHero]].evasionBonus / 100) {
                                                heroCounters[targetHero] = 1;
                                            } else {
                                                heroCounters[targetHero] = 0;
                                            }
                                            if (heroEvades[targetHero] == 1) {
                                                heroDodgeMove[targetHero] = 3;
                                                if (heroCounters[targetHero] == 1) {
                                                    enemyStep = 99;
                                                    wordIds[wordCount] = 4;
                                                    wordCount++;
                                                    continue;
                                                }
                                                enemyStep = 2;
                                                continue;
                                            }
                                            // A second evasion roll after the hit lets the hero
                                            // counter. The enemy then idles at step 99 while the
                                            // hero's counter plays out.
                                            if (heroCounters[targetHero] == 1) {
                                                enemyStep = 99;
                                                heroCounterStep[targetHero] = 1;
                                                counterSide = 1;
                                                enemiesInFront = 0;
                                                wordIds[wordCount] = 4;
                                                wordCount++;
                                                continue;
                                            }
                                            enemyStep = 2;
                                        }
                                        continue;
                                    case 2:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyOffsetX[i] = (8 - returnTick) * enemyOffsetX[i] / 8;
                                        enemyOffsetY[i] = (8 - returnTick) * enemyOffsetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            finishEnemyTurn(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            enemyActions[i] = 0;
                                            enemySprites[i].setAction(enemyActions[i], 0);
                                            enemyFirstFrame = 0;
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            case 31:
                                switch (enemyStep) {
                                    case 0:
                                        if (enemyFirstFrame == 1) {
                                            flashing = true;
                                            enemyStartFrames[i] = 0;
                                            enemyActions[i] = 11;
                                            enemySprites[i].setAction(enemyActions[i], enemyStartFrames[i]);
                                            enemyFirstFrame = 0;
                                        }
                                        if (anyHitDone == 0 && isAnimationDone(i, 11, 4)) {
                                            castPlaying = 1;
                                            anyHitDone = 1;
                                            castEffect.setAction(0, 0);
                                        }
                                        if (isAnimationDone(i, 11, 1)) {
                                            anyHitDone = 0;
                                            castPlaying = 0;
                                            enemyFirstFrame = 1;
                                            enemyStep++;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 1, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyOffsetX[i] = moveTick * (heroBaseX[targetHero] - 50 - enemyBaseX[activeUnit]) / 4;
                                        enemyOffsetY[i] = moveTick * (heroBaseY[targetHero] - enemyBaseY[activeUnit]) / 4;
                                        moveTick++;
                                        if (moveTick > 4) {
                                            moveTick = 1;
                                            enemyFirstFrame = 1;
                                            enemyStep = 2;
                                        }
                                        continue;
                                    case 2:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 3, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (atFrameFromEnd(enemySprites, i, 3, 4)) {
                                            damage = GameData.enemySlots[activeUnit].attack - GameData.actors[unitIds[targetHero]].defense - GameData.actors[unitIds[targetHero]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            // This is the first hit at 120% plus 36. For example,
                                            // 50 gives 96.
                                            damage = damage * 6 / 5;
                                            if (damage <= 0) {
                                                damage = 36;
                                            } else {
                                                damage += 36;
                                            }
                                            addEffect(1, targetHero, 1, damage);
                                            heroHp[targetHero] = heroHp[targetHero] - damage;
                                            if (heroHp[targetHero] < 0) {
                                                heroHp[targetHero] = 0;
                                            }
                                            hurtState[targetHero] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleState[targetHero] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (enemySprites[i].currentFrame(3) >= enemySprites[i].frameCount(3) - 1) {
                                            enemyFirstFrame = 1;
                                            enemyStep++;
                                        }
                                        continue;
                                    case 3:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 4, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (atFrameFromEnd(enemySprites, i, 4, 4)) {
                                            damage = GameData.enemySlots[activeUnit].attack - GameData.actors[unitIds[targetHero]].defense - GameData.actors[unitIds[targetHero]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            if (damage <= 0) {
                                                damage = 24;
                                            } else {
                                                damage += 24;
                                            }
                                            addEffect(1, targetHero, 1, damage);
                                            heroHp[targetHero] = heroHp[targetHero] - damage;
                                            if (heroHp[targetHero] < 0) {
                                                heroHp[targetHero] = 0;
                                            }
                                            hurtState[targetHero] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleState[targetHero] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (enemySprites[i].currentFrame(4) >= enemySprites[i].frameCount(4) - 1) {
                                            enemyFirstFrame = 1;
                                            enemyStep++;
                                        }
                                        continue;
                                    case 4:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 5, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (atFrameFromEnd(enemySprites, i, 5, 7)) {
                                            damage = GameData.enemySlots[activeUnit].attack - GameData.actors[unitIds[targetHero]].defense - GameData.actors[unitIds[targetHero]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            // This is the final hit at 80% plus 12.
                                            damage = (damage << 2) / 5;
                                            if (damage <= 0) {
                                                damage = 12;
                                            } else {
                                                damage += 12;
                                            }
                                            addEffect(1, targetHero, 1, damage);
                                            heroHp[targetHero] = heroHp[targetHero] - damage;
                                            if (heroHp[targetHero] < 0) {
                                                heroHp[targetHero] = 0;
                                            }
                                            hurtState[targetHero] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleState[targetHero] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        // The screen shake starts 9 frames before the end of the
                                        // animation, with shakeType set from attackType 30 or 31.
                                        if (shakeStarted == 0 && enemySprites[i].currentFrame(5) >= enemySprites[i].frameCount(5) - 9) {
                                            shaking = true;
                                            if (attackType == 30) {
                                                shakeType = 0;
                                            } else if (attackType == 31) {
                                                shakeType = 1;
                                            }
                                            shakeStarted = 1;
                                        }
                                        if (enemySprites[i].currentFrame(5) >= enemySprites[i].frameCount(5) - 1) {
                                            enemyFirstFrame = 1;
                                            enemyStep++;
                                        }
                                        continue;
                                    case 5:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyOffsetX[i] = (8 - returnTick) * enemyOffsetX[i] / 8;
                                        enemyOffsetY[i] = (8 - returnTick) * enemyOffsetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            finishEnemyTurn(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            enemyActions[i] = 0;
                                            enemySprites[i].setAction(enemyActions[i], 0);
                                            enemyFirstFrame = 0;
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            case 32:
                                if (enemyFirstFrame == 1) {
                                    setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 1, 0);
                                    enemyFirstFrame = 0;
                                }
                                // damage is applied once, 7 frames before the animation ends,
                                // while flashTimer is still 0. The attack then holds for 7 more
                                // frames before handing the turn back.
                                if (enemySprites[i].currentFrame(enemyActions[i]) >= enemySprites[i].frameCount(enemyActions[i]) - 7) {
                                    stepTimer = 1;
                                }
                                if (enemySprites[i].currentFrame(enemyActions[i]) >= enemySprites[i].frameCount(enemyActions[i]) - 1) {
                                    enemyFirstFrame = 1;
                                }
                                if (enemyFirstFrame == 1) {
                                    enemyActions[i] = 0;
                                    enemySprites[i].setAction(enemyActions[i], 0);
                                    enemyFirstFrame = 0;
                                }
                                if (flashTimer == 0 && stepTimer == 1) {
                                    // The fixed damage is 100 plus -9 to +9.
                                    damage = random.nextInt() % 10 + 100;
                                    addEffect(1, targetHero, 1, damage);
                                    heroHp[targetHero] = heroHp[targetHero] - damage;
                                    if (heroHp[targetHero] < 0) {
                                        heroHp[targetHero] = 0;
                                    }
                                    hurtState[targetHero] = 1;
                                }
                                if (anyHitDone == 0 && stepTimer == 1) {
                                    bubbleState[targetHero] = 1;
                                    anyHitDone = 1;
                                }
                                if (stepTimer == 1) {
                                    flashTimer++;
                                }
                                if (flashTimer >= 7) {
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyActing[i] = 0;
                                    markDefeatedHeroes();
                                    // The enemy's next turn is pushed back by the queue delay: 10
                                    // here and 5 for the projectile attacks.
                                    updateQueue(1, 10, 0);
                                    battleStep = 1;
                                }
                                break;
                            case 33:
                                if (attackActive == 0) {
                                    stepTimer = 2;
                                    attackActive = 1;
                                    attackDir = Math.abs(random.nextInt()) % 8 + 1;
                                }
                                switch (attackDir) {
                                    case 1:
                                        aimX = heroBaseX[0] + heroOffsetX[0] - 100;
                                        aimY = heroBaseY[0] + heroOffsetY[0] - 100 - 35;
                                        break;
                                    case 2:
                                        aimX = heroBaseX[0] + heroOffsetX[0] - 100;
                                        aimY = heroBaseY[0] + heroOffsetY[0] - 100 - 35;
                                        break;
                                    case 3:
                                        aimX = heroBaseX[0] + heroOffsetX[0] + 50;
                                        aimY = heroBaseY[0] + heroOffsetY[0] - 50 - 35;
                                        break;
                                    case 4:
                                        aimX = heroBaseX[0] + heroOffsetX[0] + 50;
                                        aimY = heroBaseY[0] + heroOffsetY[0] - 50 - 35;
                                        break;
                                    case 5:
                                        aimX = heroBaseX[0] + heroOffsetX[0] + 60;
                                        aimY = heroBaseY[0] + heroOffsetY[0] + 60 - 35;
                                        break;
                                    case 6:
                                        aimX = heroBaseX[0] + heroOffsetX[0] + 60;
                                        aimY = heroBaseY[0] + heroOffsetY[0] + 60 - 35;
                                        break;
                                    case 7:
                                        aimX = heroBaseX[0] + heroOffsetX[0] - 70;
                                        aimY = heroBaseY[0] + heroOffsetY[0] + 70 - 35;
                                        break;
                                    case 8:
                                        aimX = heroBaseX[0] + heroOffsetX[0] - 70;
                                        aimY = heroBaseY[0] + heroOffsetY[0] + 70 - 35;
                                        break;
                                    default:
                                        break;
                                }
                                if (volleyShots > 0 && stepTimer == 3) {
                                    if (shotPhase == 0) {
                                        while (shotPhase == 0) {
                                            int left = heroBaseX[0] + heroOffsetX[0] - 20;
                                            int right = heroBaseX[0] + heroOffsetX[0] + 20;
                                            int top = heroBaseY[0] + heroOffsetY[0] - 100;
                                            int bottom = heroBaseY[0] + heroOffsetY[0] + 20;
                                            // the hit counts once the aim point lies outside the box around hero 0
                                            if (!(aimX >= left && aimX <= right && aimY >= top && aimY <= bottom)) {
                                                shotPhase = 1;
                                                volleyShots--;
                                            }
                                        }
                                    }
                                    if (shotPhase == 1) {
                                        damage = random.nextInt() % 15 + 100;
                                        addEffect(1, targetHero, 1, damage);
                                        heroHp[targetHero] = heroHp[targetHero] - damage;
                                        if (heroHp[targetHero] < 0) {
                                            heroHp[targetHero] = 0;
                                        }
                                        hurtState[targetHero] = 1;
                                        if (anyHitDone == 0) {
                                            bubbleState[targetHero] = 1;
                                            anyHitDone = 1;
                                        }
                                        shotPhase = 2;
                                    }
                                }
                                if (shotPhase == 2 && flashTimer > 11) {
                                    attackActive = 0;
                                    flashTimer = 0;
                                    shotPhase = 0;
                                    if (volleyShots == 0) {
                                        volleyShots = -1;
                                    }
                                }
                                flashTimer++;
                                if (flashTimer > 5) {
                                    stepTimer = 3;
                                }
                                if (flashTimer > 7) {
                                    stepTimer = 0;
                                }
                                // A value of -1 marks the end of the volley. volleyShots is
                                // reloaded (12 here, 36 for types 34 and 35) for the next time.
                                if (volleyShots == -1) {
                                    volleyShots = 12;
                                    attackActive = 0;
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyActing[i] = 0;
                                    markDefeatedHeroes();
                                    updateQueue(1, 5, 0);
                                    battleStep = 1;
                                }
                                break;
                            case 34:
                                if (attackActive == 0) {
                                    stepTimer = 6;
                                    attackActive = 1;
                                    int roll = Math.abs(random.nextInt()) % 100;
                                    System.out.println("p:    " + roll);
                                    // The projectile count comes from a roll of 0 to 99. Above 98
                                    // gives 5, 94 to 98 gives 4, 86 to 93 gives 3, 61 to 85 gives
                                    // 2, and otherwise 1.
                                    if (roll > 98) {
                                        projectileCount = 5;
                                    } else if (roll > 93) {
                                        projectileCount = 4;
                                    } else if (roll > 85) {
                                        projectileCount = 3;
                                    } else if (roll > 60) {
                                        projectileCount = 2;
                                    } else {
                                        projectileCount = 1;
                                    }
                                    // The loop fills projectileCount + 1 entries, indices 0 to
                                    // projectileCount, so the shot arrays need at least that many
                                    // slots.
                                    for (int shot = projectileCount; shot >= 0; shot--) {
                                        aimX = random.nextInt() % 15 + heroBaseX[0] + heroOffsetX[0];
                                        aimY = random.nextInt() % 20 + heroBaseY[0] + heroOffsetY[0] - 35;
                                        int side = Math.abs(random.nextInt()) % 8 + 1;
                                        // The start point is placed off one of eight screen sides.
                                        // The bounds 176 and 208 split the starting ranges.
                                        switch (side) {
                                            case 1:
                                                shotStartX = -1 * (Math.abs(random.nextInt()) % 100);
                                                shotStartY = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 2:
                                                shotStartX = Math.abs(random.nextInt()) % 176;
                                                shotStartY = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 3:
                                                shotStartX = Math.abs(random.nextInt()) % 100 + 176;
                                                shotStartY = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 4:
                                                shotStartX = Math.abs(random.nextInt()) % 100 + 176 + 200;
                                                shotStartY = Math.abs(random.nextInt()) % 208;
                                                break;
                                            case 5:
                                                shotStartX = Math.abs(random.nextInt()) % 100 + 176 + 200;
                                                shotStartY = Math.abs(random.nextInt()) % 100 + 208 + 200;
                                                break;
                                            case 6:
                                                shotStartX = Math.abs(random.nextInt()) % 176;
                                                shotStartY = Math.abs(random.nextInt()) % 100 + 208 + 200;
                                                break;
                                            case 7:
                                                shotStartX = -1 * (Math.abs(random.nextInt()) % 100);
                                                shotStartY = Math.abs(random.nextInt()) % 100 + 208;
                                                break;
                                            case 8:
                                                shotStartX = -1 * (Math.abs(random.nextInt()) % 100);
                                                shotStartY = Math.abs(random.nextInt()) % 208;
                                                break;
                                            default:
                                                break;
                                        }
                                        // The target mirrors the start through the aim point, so
                                        // the path crosses the aim at its midpoint. For example, a
                                        // start of -50 with aim 100 gives a target of 250.
                                        shotEndX = 2 * aimX - shotStartX;
                                        shotEndY = 2 * aimY - shotStartY;
                                        shotFromX[shot] = shotStartX;
                                        shotFromY[shot] = shotStartY;
                                        shotToX[shot] = shotEndX;
                                        shotToY[shot] = shotEndY;
                                    }
                                }
                                if (volleyShots > 0 && shotPhase == 0) {
                                    volleyShots--;
                                    damage = random.nextInt() % 15 + 100;
                                    addEffect(1, targetHero, 1, damage);
                                    heroHp[targetHero] = heroHp[targetHero] - damage;
                                    if (heroHp[targetHero] < 0) {
                                        heroHp[targetHero] = 0;
                                    }
                                    hurtState[targetHero] = 1;
                                    if (anyHitDone == 0) {
                                        bubbleState[targetHero] = 1;
                                        anyHitDone = 1;
                                    }
                                    shotPhase = 1;
                                }
                                // attackTimer counts down to -1 between shots, then resets to 5.
                                if (shotPhase == 1) {
                                    attackTimer--;
                                    if (attackTimer <= -1) {
                                        attackTimer = 5;
                                        attackActive = 0;
                                        shotPhase = 0;
                                        stepTimer = 0;
                                        if (volleyShots == 0) {
                                            volleyShots = -1;
                                        }
                                    }
                                }
                                if (volleyShots == -1) {
                                    volleyShots = 36;
                                    attackActive = 0;
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyActing[i] = 0;
                                    markDefeatedHeroes();
                                    updateQueue(1, 5, 0);
                                    battleStep = 1;
                                }
                                break;
                            case 35:
                                if (attackActive == 0) {
                                    stepTimer = 7;
                                    attackActive = 1;
                                    projectileCount = 1;
                                    for (int shot = projectileCount; shot >= 0; shot--) {
                                        aimX = random.nextInt() % 15 + heroBaseX[0] + heroOffsetX[0];
                                        aimY = random.nextInt() % 20 + heroBaseY[0] + heroOffsetY[0] - 35;
                                        int side = Math.abs(random.nextInt()) % 8 + 1;
                                        switch (side) {
                                            case 1:
                                                shotStartX = -1 * (Math.abs(random.nextInt()) % 100);
                                                shotStartY = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 2:
                                                shotStartX = Math.abs(random.nextInt()) % 176;
                                                shotStartY = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 3:
                                                shotStartX = Math.abs(random.nextInt()) % 100 + 176;
                                                shotStartY = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 4:
                                                shotStartX = Math.abs(random.nextInt()) % 100 + 176 + 200;
                                                shotStartY = Math.abs(random.nextInt()) % 208;
                                                break;
                                            case 5:
                                                shotStartX = Math.abs(random.nextInt()) % 100 + 176 + 200;
                                                shotStartY = Math.abs(random.nextInt()) % 100 + 208 + 200;
                                                break;
                                            case 6:
                                                shotStartX = Math.abs(random.nextInt()) % 176;
                                                shotStartY = Math.abs(random.nextInt()) % 100 + 208 + 200;
                                                break;
                                            case 7:
                                                shotStartX = -1 * (Math.abs(random.nextInt()) % 100);
                                                shotStartY = Math.abs(random.nextInt()) % 100 + 208;
                                                break;
                                            case 8:
                                                shotStartX = -1 * (Math.abs(random.nextInt()) % 100);
                                                shotStartY = Math.abs(random.nextInt()) % 208;
                                                break;
                                            default:
                                                break;
                                        }
                                        shotEndX = 2 * aimX - shotStartX;
                                        shotEndY = 2 * aimY - shotStartY;
                                        shotFromX[shot] = shotStartX;
                                        shotFromY[shot] = shotStartY;
                                        shotToX[shot] = shotEndX;
                                        shotToY[shot] = shotEndY;
                                    }
                                }
                                if (volleyShots > 0 && shotPhase == 0) {
                                    volleyShots--;
                                    damage = random.nextInt() % 15 + 100;
                                    addEffect(1, targetHero, 1, damage);
                                    heroHp[targetHero] = heroHp[targetHero] - damage;
                                    if (heroHp[targetHero] < 0) {
                                        heroHp[targetHero] = 0;
                                    }
                                    hurtState[targetHero] = 1;
                                    if (anyHitDone == 0) {
                                        bubbleState[targetHero] = 1;
                                        anyHitDone = 1;
                                    }
                                    shotPhase = 1;
                                }
                                if (shotPhase == 1) {
                                    attackTimer--;
                                    if (attackTimer <= -1) {
                                        attackTimer = 5;
                                        attackActive = 0;
                                        shotPhase = 0;
                                        stepTimer = 0;
                                        if (volleyShots == 0) {
                                            volleyShots = -1;
                                        }
                                    }
                                }
                                if (volleyShots == -1) {
                                    volleyShots = 36;
                                    attackActive = 0;
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyActing[i] = 0;
                                    markDefeatedHeroes();
                                    updateQueue(1, 5, 0);
                                    battleStep = 1;
                                }
                                break;
                            case 37:
                                switch (enemyStep) {
                                    case 0:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 1, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyOffsetX[i] = moveTick * (heroBaseX[targetHero] - 50 - enemyBaseX[activeUnit]) / 4;
                                        enemyOffsetY[i] = moveTick * (heroBaseY[targetHero] - enemyBaseY[activeUnit]) / 4;
                                        moveTick++;
                                        if (moveTick > 4) {
                                            moveTick = 1;
                                            enemyFirstFrame = 1;
                                            if (Math.abs(random.nextInt()) % 100
                                                    < GameData.actors[unitIds[targetHero]].evasion + GameData.actors[unitIds[targetHero]].evasion * GameData.actors[unitIds[targetHero]].evasionBonus / 100) {
                                                heroEvades[targetHero] = 1;
                                            } else {
                                                heroEvades[targetHero] = 0;
                                            }
                                            if (heroEvades[targetHero] == 1) {
                                                wordIds[wordCount] = 2;
                                                wordCount++;
                                                heroDodgeMove[targetHero] = 1;
                                                enemyStep = 1;
                                                continue;
                                            }
                                            enemyStep = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 3, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (heroDodgeMove[targetHero] < 1 && atFrameFromEnd(enemySprites, i, 3, 4)) {
                                            damage = GameData.enemySlots[activeUnit].attack - GameData.actors[unitIds[targetHero]].defense - GameData.actors[unitIds[targetHero]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            if (damage <= 0) {
                                                damage = 1;
                                            }
                                            if (Math.abs(random.nextInt() % 100) < 10) {
                                                damage <<= 1;
                                                wordIds[wordCount] = 5;
                                                wordCount++;
                                            }
                                            addEffect(1, targetHero, 1, damage);
                                            heroHp[targetHero] = heroHp[targetHero] - damage;
                                            if (heroHp[targetHero] < 0) {
                                                heroHp[targetHero] = 0;
                                            }
                                            hurtState[targetHero] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleState[targetHero] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (enemySprites[i].currentFrame(enemyActions[i]) >= enemySprites[i].frameCount(enemyActions[i]) - 1) {
                                            enemyFirstFrame = 1;
                                            if (Math.abs(random.nextInt()) % 100
                                                    < GameData.actors[unitIds[targetHero]].evasion + GameData.actors[unitIds[targetHero]].evasion * GameData.actors[unitIds[targetHero]].evasionBonus / 100) {
                                                heroCounters[targetHero] = 1;
                                            } else {
                                                heroCounters[targetHero] = 0;
                                            }
                                            if (heroEvades[targetHero] == 1) {
                                                heroDodgeMove[targetHero] = 3;
                                                if (heroCounters[targetHero] == 1) {
                                                    enemyStep = 99;
                                                    wordIds[wordCount] = 4;
                                                    wordCount++;
                                                    continue;
                                                }
                                                enemyStep = 2;
                                                continue;
                                            }
                                            if (heroCounters[targetHero] == 1) {
                                                enemyStep = 99;
                                                heroCounterStep[targetHero] = 1;
                                                enemiesInFront = 0;
                                                wordIds[wordCount] = 4;
                                                wordCount++;
                                                continue;
                                            }
                                            enemyStep = 2;
                                        }
                                        continue;
                                    case 2:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyOffsetX[i] = (8 - returnTick) * enemyOffsetX[i] / 8;
                                        enemyOffsetY[i] = (8 - returnTick) * enemyOffsetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            finishEnemyTurn(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            enemyActions[i] = 0;
                                            enemySprites[i].setAction(enemyActions[i], 0);
                                            enemyFirstFrame = 0;
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            case 38:
                                switch (enemyStep) {
                                    case 0:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 1, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyOffsetX[i] = moveTick * (heroBaseX[targetHero] - 50 - enemyBaseX[activeUnit]) / 4;
                                        enemyOffsetY[i] = moveTick * (heroBaseY[targetHero] - enemyBaseY[activeUnit]) / 4;
                                        moveTick++;
                                        if (moveTick > 4) {
                                            moveTick = 1;
                                            enemyFirstFrame = 1;
                                            // For type 38, heroEvades is forced to 0, so this attack
                                            // always connects.
                                            heroEvades[targetHero] = 0;
                                            if (heroEvades[targetHero] == 1) {
                                                wordIds[wordCount] = 2;
                                                wordCount++;
                                                heroDodgeMove[targetHero] = 1;
                                                enemyStep = 1;
                                                continue;
                                            }
                                            enemyStep = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 3, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (atFrameFromEnd(enemySprites, i, 3, 4)) {
                                            damage = GameData.enemySlots[activeUnit].attack - GameData.actors[unitIds[targetHero]].defense - GameData.actors[unitIds[targetHero]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            // Each hit of type 38 does half damage, with a floor
                                            // of 1.
                                            damage = damage / 2;
                                            if (damage < 1) {
                                                damage = 1;
                                            }
                                            addEffect(1, targetHero, 2, damage);
                                            heroHp[targetHero] = heroHp[targetHero] - damage;
                                            if (heroHp[targetHero] < 0) {
                                                heroHp[targetHero] = 0;
                                            }
                                            hurtState[targetHero] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleState[targetHero] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (enemySprites[i].currentFrame(enemyActions[i]) >= enemySprites[i].frameCount(enemyActions[i]) - 1) {
                                            enemyFirstFrame = 1;
                                            heroCounters[targetHero] = 0;
                                            enemyStep = 2;
                                        }
                                        continue;
                                    case 2:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 5, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (atFrameFromEnd(enemySprites, i, 5, 1)) {
                                            damage = GameData.enemySlots[activeUnit].attack - GameData.actors[unitIds[targetHero]].defense - GameData.actors[unitIds[targetHero]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            damage = damage / 2;
                                            if (damage < 1) {
                                                damage = 1;
                                            }
                                            addEffect(1, targetHero, 2, damage);
                                            heroHp[targetHero] = heroHp[targetHero] - damage;
                                            if (heroHp[targetHero] < 0) {
                                                heroHp[targetHero] = 0;
                                            }
                                            hurtState[targetHero] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleState[targetHero] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (enemySprites[i].currentFrame(enemyActions[i]) >= enemySprites[i].frameCount(enemyActions[i]) - 1) {
                                            enemyFirstFrame = 1;
                                            enemyStep = 3;
                                            // repeat the strike while hits remain
                                            if (hitCount > 1) {
                                                enemyStep = 2;
                                                hitCount--;
                                            }
                                        }
                                        continue;
                                    case 3:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyOffsetX[i] = (8 - returnTick) * enemyOffsetX[i] / 8;
                                        enemyOffsetY[i] = (8 - returnTick) * enemyOffsetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            finishEnemyTurn(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            enemyActions[i] = 0;
                                            enemySprites[i].setAction(enemyActions[i], 0);
                                            enemyFirstFrame = 0;
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            case 39:
                                switch (enemyStep) {
                                    case 0:
                                        if (enemyFirstFrame == 1) {
                                            enemyActions[i] = 6;
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 6, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (enemySprites[i].currentFrame(6) >= enemySprites[i].frameCount(6) - 2) {
                                            enemyFirstFrame = 1;
                                            heroCounters[targetHero] = 0;
                                            enemyStep = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 7, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyOffsetX[i] = 100;
                                        enemyOffsetY[i] = 0;
                                        if (atFrameFromEnd(enemySprites, i, 7, 3)) {
                                            damage = GameData.enemySlots[activeUnit].attack - GameData.actors[unitIds[targetHero]].defense - GameData.actors[unitIds[targetHero]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            // This is 150% damage spread across the party by
                                            // damageAllHeroes, which reads the static damage. It
                                            // shows shakeType 2 once.
                                            damage = damage * 3 / 2;
                                            if (damage < 1) {
                                                damage = 1;
                                            }
                                            damageAllHeroes(1, 2);
                                            if (shakeStarted == 0) {
                                                shaking = true;
                                                shakeType = 2;
                                                shakeStarted = 1;
                                            }
                                        }
                                        if (atFrameFromEnd(enemySprites, i, 7, 1)) {
                                            enemyFirstFrame = 1;
                                            enemyStep = 3;
                                        }
                                        continue;
                                    case 3:
                                        if (enemyFirstFrame == 1) {
                                            enemyActions[i] = 2;
                                            setUnitAction(enemySprites, enemyActions, enemyStartFrames, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyOffsetX[i] = (8 - returnTick) * enemyOffsetX[i] / 8;
                                        enemyOffsetY[i] = (8 - returnTick) * enemyOffsetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            finishEnemyTurn(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            enemyActions[i] = 0;
                                            enemySprites[i].setAction(enemyActions[i], 0);
                                            enemyFirstFrame = 0;
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            case 40:
                                // Type 40 does nothing and ends the phase with a delay of 100.
                                finishEnemyTurn(i, 100);
                                break;
                            case 41:
                                if (enemyFirstFrame == 1) {
                                    enemyActions[i] = 2;
                                    enemySprites[i].setAction(enemyActions[i], 0);
                                    enemyFirstFrame = 0;
                                }
                                // The strike lands 6 frames before the animation ends. stepTimer
                                // 12 makes sure it is started only once.
                                if (enemySprites[i].currentFrame(2) >= enemySprites[i].frameCount(2) - 6 && stepTimer == 0) {
                                    stepTimer = 12;
                                    leiPlaying[targetHero] = 1;
                                    leiSprites[targetHero].setAction(0, 0);
                                }
                                if (enemySprites[i].currentFrame(2) >= enemySprites[i].frameCount(2) - 1) {
                                    enemyActions[i] = 0;
                                    enemySprites[i].setAction(enemyActions[i], 0);
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyActing[i] = 0;
                                    markDefeatedHeroes();
                                    // A negative delay of -5 brings this enemy's next turn
                                    // forward.
                                    updateQueue(1, -5, 0);
                                    battleStep = 1;
                                }
                                if (flashTimer == 0 && stepTimer == 12) {
                                    damage = GameData.enemySlots[activeUnit].attack;
                                    addEffect(1, targetHero, 2, damage);
                                    heroHp[targetHero] = heroHp[targetHero] - damage;
                                    if (heroHp[targetHero] < 0) {
                                        heroHp[targetHero] = 0;
                                    }
                                    hurtState[targetHero] = 1;
                                    bubbleState[targetHero] = 1;
                                    anyHitDone = 1;
                                }
                                if (stepTimer == 12) {
                                    flashTimer++;
                                }
                                break;
                            case 42:
                                if (enemyFirstFrame == 1) {
                                    enemyActions[i] = 4;
                                    enemySprites[i].setAction(enemyActions[i], 0);
                                    enemyFirstFrame = 0;
                                    flashTimer = 0;
                                }
                                if (enemySprites[i].currentFrame(4) >= enemySprites[i].frameCount(4) - 6 && anyHitDone == 0 && flashTimer == 0) {
                                    stepTimer = 12;
                                    leiPlaying[targetHero] = 1;
                                    leiSprites[targetHero].setAction(0, 0);
                                    damage = GameData.enemySlots[activeUnit].attack;
                                    // Damage is attack plus -9% to +9%, applied to the whole party
                                    // once per attack. anyHitDone guards it.
                                    damage = random.nextInt() % 10 * damage / 100 + damage;
                                    damageAllHeroes(1, 2);
                                    anyHitDone = 1;
                                }
                                if (enemySprites[i].currentFrame(4) >= enemySprites[i].frameCount(4) - 1) {
                                    enemyActions[i] = 0;
                                    enemySprites[i].setAction(enemyActions[i], 0);
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyActing[i] = 0;
                                    markDefeatedHeroes();
                                    updateQueue(1, 10, 0);
                                    battleStep = 1;
                                }
                                if (stepTimer == 12) {
                                    flashTimer++;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Step 10 leaves the battle: the flags are cleared and the game returns to the map.
            // Step 99 then keeps any later frame from repeating this.
            case 10:
                gameData.inBattle = false;
                ScriptExecutor.getInstance().active = false;
                gameData.returnToMap();
                gameData.battleScene = null;
                gameData.setMode((byte) 2);
                gameData.encounterActive = false;
                gameData.battleLocked = false;
                battleStep = 99;
                break;
            default:
                break;
        }
        // Once ringFrames frames have passed, the finished entry is removed from all three
        // parallel sequences together, so they stay aligned.
        if (ringTurning == 1) {
            if (ringFrame < ringFrames - 1) {
                ringFrame++;
            } else {
                ringFrame = 0;
                rotateArray(ringCommands, ringDirection);
                rotateArray(ringIconX, ringDirection);
                rotateArray(ringIconY, ringDirection);
                ringTurning = 0;
            }
        }
        // Sprites advance after the logic, so any action set this frame shows from its first
        // frame.
        for (int i = 0; i < enemyCount; i++) {
            enemySprites[i].nextFrame(enemyActions[i]);
        }
        for (int i = 0; i < heroCount; i++) {
            heroSprites[i].nextFrame(heroActions[i]);
        }
        if (castPlaying == 1) {
            castEffect.nextFrame(0);
        }
        for (int i = 0; i < totalUnits; i++) {
            if (bubbleState[i] > 0) {
                bubbles[i].nextFrame(0);
            }
            // Area effects play only when hasLeiAnim is set. Each stops itself when its animation
            // finishes.
            if (hasLeiAnim && leiPlaying[i] == 1) {
                if (leiSprites[i].isFinished(0)) {
                    leiPlaying[i] = 0;
                } else {
                    leiSprites[i].nextFrame(0);
                }
            }
        }
        for (int i = 0; i < enemyCount; i++) {
            if (deathPlaying[i] == 1) {
                if (deadEffects[i].isFinished(0)) {
                    deathPlaying[i] = 0;
                } else {
                    deadEffects[i].nextFrame(0);
                }
            }
        }
        for (int i = 0; i < heroCount; i++) {
            if (healPlaying[i] == 1) {
                if (healSprites[i].isFinished(0)) {
                    healPlaying[i] = 0;
                } else {
                    healSprites[i].nextFrame(0);
                }
            }
        }
        // hurt animations: slots below heroCount are heroes, the rest enemies
        for (int i = 0; i < totalUnits; i++) {
            // hurtState works in three stages. At 1 the hurt animation starts, at 2 it waits for
            // the end and then goes back to idle, and at 0 it does nothing. Blocked heroes and
            // defeated enemies get no hurt animation.
            if (hurtState[i] == 1) {
                if (i < heroCount) {
                    if (heroDown[i] != 1) {
                        setUnitAction(heroSprites, heroActions, heroStartFrames, i, 9, 0);
                    }
                } else if (enemyDown[i - heroCount] != 1) {
                    setUnitAction(enemySprites, enemyActions, enemyStartFrames, i - heroCount, hurtAction(enemyIds[i - heroCount]), 0);
                }
                hurtState[i] = 2;
            } else if (hurtState[i] == 2) {
                if (i < heroCount) {
                    if (atFrameFromEnd(heroSprites, i, 9, 1)) {
                        setUnitAction(heroSprites, heroActions, heroStartFrames, i, 0, 0);
                        hurtState[i] = 0;
                    }
                } else if (atFrameFromEnd(enemySprites, i - heroCount, hurtAction(enemyIds[i - heroCount]), 1)) {
                    setUnitAction(enemySprites, enemyActions, enemyStartFrames, i - heroCount, 0, 0);
                    hurtState[i] = 0;
                }
            }
        }
        // Bubbles work the same way: 1 starts the bubble and 2 plays it. When it finishes,
        // anyHitDone is cleared so the next strike can show a bubble.
        for (int i = 0; i < totalUnits; i++) {
            if (bubbleState[i] == 1) {
                bubbles[i].setAction(0, 0);
                bubbleState[i] = 2;
            } else if (bubbleState[i] == 2 && bubbles[i].currentFrame(0) >= bubbles[i].frameCount(0) - 1) {
                bubbleState[i] = 0;
                anyHitDone = 0;
            }
        }
    }

    /**
     * Sets enemyCounters for the current target to a value from 0 to 9, where only 1 counts. Enemy ids
     * 11, 13 and 14 never take this flag.
     */
    private void rollCounter(int enemyId) {
        enemyCounters[targetUnit] = Math.abs(random.nextInt()) % 10;
        switch (enemyId) {
            case 11:
                enemyCounters[targetUnit] = 0;
                return;
            case 13:
                enemyCounters[targetUnit] = 0;
                return;
            case 14:
                enemyCounters[targetUnit] = 0;
                break;
            default:
                break;
        }
    }
/*
 * Battle screen: all drawing happens in paint, on a fixed 176x208 canvas, and much of it also
 * advances per-frame counters, so each repaint moves the battle's animations forward by one step.
 */
/**
 * Drawing order sets the layering: background, flash, units, status labels, death effects, damage
 * words, top bar, status panel, step-specific overlays, effects, and the error box last so it
 * covers everything.
 */
public final void paint(Graphics graphics) {
	if(GameController.running)
	{
		GameController.paint(graphics);
		return;
	}
	graphics.setClip(0, 0, 176, 208);
	graphics.setColor(0);
	graphics.drawRect(0, 0, 176, 208);
	
	if(this.shaking)
	{
		switch(this.shakeType)
		{
		case 0:
			// Shake offsets come from nextInt() % n, which can be negative in Java, so the screen
			// shifts both ways by at most n-1 pixels. The translate is undone later in the same
			// paint.
			this.shakeX= random.nextInt()%7;
			this.shakeY=random.nextInt()%15;
			break;
		case 1:
			this.shakeX= random.nextInt()%5;
			this.shakeY=random.nextInt()%5;
			break;
		case 2:
			this.shakeX= random.nextInt()%10;
			this.shakeY=random.nextInt()%10;
			break;
		}
		graphics.translate(this.shakeX,this.shakeY);
	}
	graphics.setClip(-10, 20, 176+20, 208+20);
	graphics.drawImage(this.backgroundImage, -10, 20, 20);
	graphics.setClip(0, 0, 176, 208);
	
	if(this.flashing)
	{
		if(this.flashColors[this.flashIndex]==0)
		{
			graphics.setColor(0);
		}
		else
		{
			graphics.setColor(16777215);
		}		
		graphics.fillRect(0, 0, 176, 208);
		this.flashIndex++;
		if(this.flashIndex==this.flashColors .length)
		{
			this.flashing=false;
			this.flashIndex=0;
		}
	}
	
	
	
	if(this.enemiesInFront==0)
	{	
		for(int i=0;i<this.enemyCount;i++)
		{
			if(this.enemyDown[i]==0)
			{
				this.enemySprites[i].draw(graphics, this.enemyActions[i], this.enemyBaseX[i]+this.enemyOffsetX[i], this.enemyBaseY[i]+this.enemyOffsetY[i], isMirrored(this.enemyIds[i]));
			}
			for(int j=0;j<BattleScreen.totalUnits;j++)
			{
				if(this.bubbleState[j] > 0)
				{
					// Unit indices below heroCount are placed with the heroBase/Offset
					// coordinates, and higher indices are placed with the enemyBase/Offset
					// coordinates, shifted down by heroCount. leiSprites and bubbles use the
					// same mapping.
					if(j<this.heroCount)
					{
						this.bubbles[j].draw(graphics, 0, this.heroBaseX[j]+this.heroOffsetX[j]-5, this.heroBaseY[j]+this.heroOffsetY[j]-31, false);					
					}
					else
					{
						this.bubbles[j].draw(graphics, 0, this.enemyBaseX[j-this.heroCount]+this.enemyOffsetX[j-this.heroCount]+5, this.enemyBaseY[j-this.heroCount]+this.enemyOffsetY[j-this.heroCount]-31, false);
					}
				}
			}

		}
		for(int i=0;i<this.heroCount;i++)
		{
			this.heroSprites[i].draw(graphics, this.heroActions[i], this.heroBaseX[i]+this.heroOffsetX[i], this.heroBaseY[i]+this.heroOffsetY[i], false);
			if(this.castPlaying==1)
			{
								this.castEffect.draw(graphics, 0, this.heroBaseX[this.activeUnit]+this.heroOffsetX[this.activeUnit]+(GameData.actors[this.unitIds[this.activeUnit]].roleId==0?22:(GameData.actors[this.unitIds[this.activeUnit]].roleId==1?-5:0)+(GameData.actors[this.unitIds[this.activeUnit]].roleId==2?22:0)+(GameData.actors[this.unitIds[this.activeUnit]].roleId==3?22:0)+(GameData.actors[this.unitIds[this.activeUnit]].roleId==4?22:0)+(GameData.actors[this.unitIds[this.activeUnit]].roleId==5?-5:0)), this.heroBaseY[this.activeUnit]+this.heroOffsetY[this.activeUnit]+(GameData.actors[this.unitIds[this.activeUnit]].roleId==0?-33:(GameData.actors[this.unitIds[this.activeUnit]].roleId==1?-70:(GameData.actors[this.unitIds[this.activeUnit]].roleId==2?-33:(GameData.actors[this.unitIds[this.activeUnit]].roleId==3?-33:0)+(GameData.actors[this.unitIds[this.activeUnit]].roleId==4?-33:0)+(GameData.actors[this.unitIds[this.activeUnit]].roleId==5?-70:0)))), false);					
			}
			
			for(int hero=0;hero<this.heroCount;hero++)
			{
				if(this.healPlaying[hero]==1)
				{
					this.healSprites[hero].draw(graphics, 0, this.heroBaseX[hero]+this.heroOffsetX[hero], this.heroBaseY[hero]+this.heroOffsetY[hero]-71, false);//画敌人状态动画				
				}
			}
		}
		
		
		
		if(this.hasLeiAnim)
		{
			for(int j=0;j<BattleScreen.totalUnits;j++)
			{
				if(this.leiPlaying[j]==1)//画某个状态（状态名）
				{
					if(j<this.heroCount)
					{
						this.leiSprites[j].draw(graphics, 0, this.heroBaseX[j]+this.heroOffsetX[j], this.heroBaseY[j]+this.heroOffsetY[j], false);					
					}
					else
					{
						this.leiSprites[j].draw(graphics, 0, this.enemyBaseX[j-this.heroCount]+this.enemyOffsetX[j-this.heroCount], this.enemyBaseY[j-this.heroCount]+this.enemyOffsetY[j-this.heroCount], false);
					}

				}

			}
		}	
	}
	else if (this.enemiesInFront==1)
	{
		for(int i=0;i<this.heroCount;i++)//画敌人
		{
			this.heroSprites[i].draw(graphics, this.heroActions[i], this.heroBaseX[i]+this.heroOffsetX[i], this.heroBaseY[i]+this.heroOffsetY[i], false);
			for(int j=0;j<BattleScreen.totalUnits;j++)
			{
				if(this.bubbleState[j] > 0)
				{
					if(j<this.heroCount)
					{
						this.bubbles[j].draw(graphics, 0, this.heroBaseX[j]+this.heroOffsetX[j]-5, this.heroBaseY[j]+this.heroOffsetY[j]-31, false);					
					}
					else
					{
						this.bubbles[j].draw(graphics, 0, this.enemyBaseX[j-this.heroCount]+this.enemyOffsetX[j-this.heroCount]+5, this.enemyBaseY[j-this.heroCount]+this.enemyOffsetY[j-this.heroCount]-31, false);
					}
				}
			}

		}
		for(int i=0;i<this.enemyCount;i++)//画我方
		{
			if(this.enemyDown[i]==0)
			{
				this.enemySprites[i].draw(graphics, this.enemyActions[i], this.enemyBaseX[i]+this.enemyOffsetX[i], this.enemyBaseY[i]+this.enemyOffsetY[i], isMirrored(this.enemyIds[i]));
			}
			if(this.animPhase==1)//画气泡框
			{
				int bubbleX=this.enemyBaseX[this.activeUnit]+this.enemyOffsetX[this.activeUnit]+48;			
				int bubbleY=this.enemyBaseY[this.activeUnit]+this.enemyOffsetY[this.activeUnit]-110-30;
				int colorA=15724527;
				int colorB=13759735;
				int colorC=6413558;
				int colorD=5995238;
				
				
				int arc=80;
				int innerShrink=32;
				int innerInset=16;
				int layerInset=8;
				int bubbleHeight=95;
				int bubbleWidth=200;
				
				graphics.setColor(colorD);
				graphics.fillRoundRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight, arc, arc);
				graphics.setColor(colorC);
				graphics.fillRoundRect(bubbleX, bubbleY+layerInset/2, bubbleWidth, bubbleHeight-layerInset, arc, arc);
				graphics.setColor(colorB);
				graphics.fillRoundRect(bubbleX, bubbleY+layerInset, bubbleWidth, bubbleHeight-layerInset*2, arc, arc);
				graphics.setColor(colorA);
				graphics.fillRoundRect(bubbleX, bubbleY+innerInset, bubbleWidth, bubbleHeight-innerShrink, arc, arc);
			}
		}
		
	}
	
	
	
	

	if(this.hasLeiAnim)//画状态名字到人头顶上
	{
		for(int j=0;j<BattleScreen.totalUnits;j++)
		{
			if(this.leiPlaying[j]==1)
			{
				if(j<this.heroCount)
				{
					this.leiSprites[j].draw(graphics, 0, this.heroBaseX[j]+this.heroOffsetX[j], this.heroBaseY[j]+this.heroOffsetY[j], false);					
				}
				else
				{
					this.leiSprites[j].draw(graphics, 0, this.enemyBaseX[j-this.heroCount]+this.enemyOffsetX[j-this.heroCount], this.enemyBaseY[j-this.heroCount]+this.enemyOffsetY[j-this.heroCount], false);
				}

			}

		}
	}	
	
	for(int i=0;i<this.enemyCount;i++)//把死亡动画呼出来
	{
		if(this.deathPlaying[i]==1)
		{
			this.deadEffects[i].draw(graphics, 0, this.enemyBaseX[i]+this.enemyOffsetX[i], this.enemyBaseY[i]+this.enemyOffsetY[i], false);
		}
	}
	
	for(int i=0;i<9;i++)
	{
		if(this.wordIds[i] > 0)
		{
			// On the first frame of a damage word, the parity of its text index picks the side it
			// starts from: even starts off the right edge at 176, odd starts off the left at -30.
			if(this.wordFrames[i]==0)
			{
				if(this.wordIds[i] % 2 == 0)
				{
					this.wordX[i]=176; 
				}
				else
				{
					this.wordX[i]=-30;
				}
			}
			// Frames 1 to 8 move the word in, frames 9 to 15 hold it in place, and after 16 it is
			// removed; wordFrames counts frames, not damage.
			if(this.wordFrames[i]<8)
			{
				this.wordFrames[i]++;
				if(this.wordIds[i] % 2 == 0)
				{
					// wordSlide is divided by the growing step count, so the word slides in
					// fast and then slows; for example, with wordSlide 20 the first steps move
					// it 20, 10, 6, 5 pixels.
					this.wordX[i]=this.wordX[i]-this.wordSlide/this.wordFrames[i];
				}
				else
				{
					this.wordX[i]=this.wordX[i]+this.wordSlide/this.wordFrames[i];
				}
				
			}
			else
			{
				if(this.wordFrames[i]>15)
				{
					// Removing an expired entry shifts every slot left, so index i now holds the
					// next entry, and the check below stops the removed slot from being drawn this
					// frame.
					shiftArrayLeft(this.wordIds);
					shiftArrayLeft(this.wordFrames);
					shiftArrayLeft(this.wordX);
					wordCount--;
				}
				else
				{
					this.wordFrames[i]++;
				}
			}


			if(this.wordIds[i] > 0)
			{
			graphics.setClip(this.wordX[i], this.wordY, 30, 16);
			// battleWordImage is a strip of 30-pixel-wide words, each used by two text indices;
			// (text-1)/2 picks the column, so texts 1 and 2 both map to column 0.
			graphics.drawImage(this.battleWordImage, this.wordX[i]-(this.wordIds[i]-1)/2*30, this.wordY, 20);

			}
		}
	}	
	
	// This reverses the shake translate before the HUD is drawn, so the HUD stays still.
	// shakeFrames counts down the shake frames, and when it reaches zero it is reset to 10 for the
	// next shake.
	if(this.shaking)
	{
		graphics.translate(this.shakeX*-1,this.shakeY*-1);

		if(this.shakeFrames<=0)
		{
			this.shaking=false;
			this.shakeFrames=10;
			this.shakeStarted=0;
		}
		else
		{
			this.shakeFrames--;
		}

	}
	
	
	drawBorderedRect(graphics, 0, -3, 176, 38,920068,9209989,920068);		
	for(int i = 0;i < 6;i++)
	{
		graphics.drawImage(this.topBarBack, i*this.topBarBack.getWidth()+3, 0, 20);
	}
	
	ArrayUtil.drawRegion(graphics, this.cornerImage, 0, 0, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 0, 0, 8, 20);		
	ArrayUtil.drawRegion(graphics, this.cornerImage, 0, 0, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 2, 176, 8, 24);		
	ArrayUtil.drawRegion(graphics, this.edgeImage, 0, 0, this.edgeImage.getWidth(), this.edgeImage.getHeight(), 0, 176, 0, 24);		


	for(int i = 2;i < this.cardCount;i++)
	{
		drawBorderedRect(graphics, -59+i*37, 1, 34, 30,920068,12697272,920068);	
		graphics.setClip(-56+i*37, 4, this.faceSheet.getWidth()/10, this.faceSheet.getHeight());
		// faceSheet holds 10 equal frames side by side; the clip shows one frame, and shifting the
		// image by cardOrder*frameWidth selects it. Cards are taken from cardOrder in reverse.
		graphics.drawImage(this.faceSheet, -59 - this.cardOrder[this.cardCount - i - 1] * this.faceSheet.getWidth() / 10 + 3+i*37, 4, 20);		
		graphics.setClip(0, 0, 176, 208);		
		ArrayUtil.drawRegion(graphics, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, -57+i*37, 3, 20);
	}
	// This wraps the frame counter so it cannot overflow; oscillate reads it to make the arrow
	// bob.
	BattleScreen.frameTick++;
	if(BattleScreen.frameTick>99999)
	{
		BattleScreen.frameTick=0;
	}
	graphics.drawImage(this.turnArrow, 161-oscillate(BattleScreen.frameTick), 7, 20);			
	if(BattleScreen.battleStep>0&&BattleScreen.battleStep<4)
	{
		if(BattleScreen.attackOrder[0]<this.heroCount)
		{
		
			drawBorderedRect(graphics, 0, 144, 243, 67,920068,9209989,920068);	
			graphics.setColor(920068);
			for(int i=0;i<3;i++)
			{
				graphics.drawLine(227+(i<<1), 145, 227+(i<<1), 145);		
			}		
			for(int i = 0;i < 5;i++)
			{
				graphics.drawImage(this.statusBack, i * this.statusBack.getWidth()+3, 147,20);
			}
			
			int rowBaseY=189;
			// Rows are stacked upward from rowBaseY, 20 pixels each; with fewer members the base is
			// lowered by 10 or 20 pixels so that the block stays near the bottom.
			switch(this.heroCount)
			{
			case 2:
				rowBaseY-=10;
				break;
			case 1:
				rowBaseY-=20;
				break;
			}
			int hpWidth=0;
			
			int hpBarY=rowBaseY+11;
			int hpTextY=rowBaseY+6;
			int hpX=0;
			int mpX=0;
			
			int mpBarY=rowBaseY+11;
			int mpTextY=rowBaseY+6;
			int mpWidth=0;
			// The loop runs i downward while indexing with heroCount-1-i, so data entry 0 is
			// drawn in the top row.
			for(int i=this.heroCount-1;i>-1;i--)
			{
				// The bar length scales the value by the bar width: heroHp*57/heroMaxHp, so 30 out of 60
				// gives a 28-pixel fill drawn ending at x=116. A heroMaxHp of zero here would throw an
				// ArithmeticException.
				hpWidth=BattleScreen.heroHp[this.heroCount-1-i]*57/BattleScreen.heroMaxHp[this.heroCount-1-i];
				hpX=116-hpWidth;
				
				// Same scaling for the second bar, 45 pixels wide and right-aligned at x=175; a
				// heroMaxMp of zero would divide by zero.
				mpWidth=BattleScreen.heroMp[this.heroCount-1-i]*45/BattleScreen.heroMaxMp[this.heroCount-1-i];
				mpX=175-mpWidth;
				
				
				drawBorderedRect(graphics, 3, rowBaseY-i*20, 192, 19,920068,12697272,920068);	
				graphics.drawImage(this.rowBack, 3+3, rowBaseY+3-i*20, 20);	



				ArrayUtil.drawRegion(graphics, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, 8-3, rowBaseY+2-i*20, 20);		
				ArrayUtil.drawRegion(graphics, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 7, 171+3, rowBaseY+6-i*20, 24);		

				graphics.setClip(48, rowBaseY+3-i*20, this.gaugeImage.getWidth()/2, this.gaugeImage.getHeight());
				graphics.drawImage(this.gaugeImage, 48, rowBaseY+3-i*20, 20);

				graphics.setClip(117, rowBaseY+3-i*20, this.gaugeImage.getWidth()/2, this.gaugeImage.getHeight());
				graphics.drawImage(this.gaugeImage, 117-this.gaugeImage.getWidth()/2, rowBaseY+3-i*20, 20);


				drawBeveledBox(graphics, 58, hpBarY - i * 20, 59, 1, 0, 4079166, 4079166,4079166);
				drawBeveledBox(graphics, 129, mpBarY - i * 20, 47, 1, 0, 4079166, 4079166,4079166);
				drawStripes(graphics, hpX, hpBarY - i * 20, hpWidth,1,15365195,14369089,12990263);
				drawStripes(graphics, mpX, mpBarY - i * 20, mpWidth,1,3503789,5414107,3503789);
				drawNumberWithIcon(graphics,this.hudDigits,this.separatorImage, BattleScreen.heroMaxHp[this.heroCount-1-i], BattleScreen.heroHp[this.heroCount-1-i],107,hpTextY-i*20,1);
				drawNumberWithIcon(graphics,this.hudDigits,this.separatorImage, BattleScreen.heroMaxMp[this.heroCount-1-i],BattleScreen.heroMp[this.heroCount-1-i], 168,mpTextY-i*20,1);
			}
			
			if(BattleScreen.battleStep<6&&BattleScreen.battleStep>1)
			{
				graphics.setClip(0, 0, 176, 208);
				GameMenuScreen.blinkTick();//闪烁效果计每帧数
				// The highlight row uses the same upward stacking as the rows above, so activeUnit
				// 0 lands on the top row.
				GameMenuScreen.drawSelectBox(2, rowBaseY-(this.heroCount-this.activeUnit-1)*20, 192, 18, 65280, 0, graphics, GameMenuScreen.blinkPhase);
			}
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(this.avatars[this.avatarIndex], -35, 208, 36);	


		}
	}	
	
	
	
	
	
	
	graphics.setClip(0, 0, 176, 208);
	switch(BattleScreen.battleStep)
	{
		case 0:
			graphics.setClip(0, 0, 176, 104);		
			graphics.drawImage(this.battleFontImage, 88, (208+this.battleFontImage.getHeight())/2, 33);		
			break;
		case 1:
			break;
		case 2:
			// ringVisible is used as the count of filled entries in ringCommands, so ringVisible-1 is the latest
			// one; ringVisible must be at least 1 in steps 2 and 3.
			switch(this.ringCommands[this.ringVisible-1])
			{
			case 7:
				break;
			
			case 16:
				break;
			}
			break;
		case 3:
			switch(this.ringCommands[this.ringVisible-1])
			{
			case 1:
				drawListFrame(graphics);
	
				if(this.itemNames != null)
				{				
					drawRows(graphics, this.itemNames, this.itemCounts, 0);
					// The description index is menuRow + listEnd - visibleRows, so the list state
					// must keep that index inside the arrays.
					GameMenuScreen.drawMarquee(graphics, this.itemDescs[this.menuRow + this.listEnd - this.visibleRows], 2, 180,162,0xffffff, 2);
				}
				break;
			
			case 3:
				drawListFrame(graphics);
	
				if(this.skillNames != null)
				{				
					drawRows(graphics, this.skillNames, this.skillCosts, 1);
					GameMenuScreen.drawMarquee(graphics, this.skillDescriptions[this.menuRow + this.listEnd - this.visibleRows], 2, 180,162,0xffffff, 2);
				}
				break;
			}
			break;
		case 4://画目标箭头
			switch(this.targetSide)
			{
			case 0:
				if(this.targetsAll==0)
				{
					tickFrame();
					graphics.drawImage(this.targetArrow, this.enemyBaseX[this.targetUnit]+15 + oscillate(BattleScreen.arrowTick), this.enemyBaseY[this.targetUnit] - 30, 20);
				}
				else
				{
					tickFrame();
					for(int i=0;i<this.enemyCount;i++)
					{
						graphics.drawImage(this.targetArrow, this.enemyBaseX[i]+15 + oscillate(BattleScreen.arrowTick), this.enemyBaseY[i] - 30, 20);//画我们英雄的箭头				
					}
				}
				break;
			case 1:
				if(this.targetsAll==0)
				{
					tickFrame();
					ArrayUtil.drawRegion(graphics, this.targetArrow, 0, 0, this.targetArrow.getWidth(), this.targetArrow.getHeight(), 2, this.heroBaseX[this.targetUnit] - 30 + oscillate(BattleScreen.arrowTick), this.heroBaseY[this.targetUnit] - 30, 20);
				}
				else
				{
					tickFrame();
					for(int i=0;i<this.heroCount;i++)
					{
						ArrayUtil.drawRegion(graphics, this.targetArrow, 0, 0, this.targetArrow.getWidth(), this.targetArrow.getHeight(), 2, this.heroBaseX[i] - 30 + oscillate(BattleScreen.arrowTick), this.heroBaseY[i] - 30, 20);
					}
				}
				break;
			}
			break;
		case 5:
			
			break;
		case 6:
			
			break;
		case 7:
			graphics.setClip(0, 0, 176, 208);
			if(BattleScreen.rewardsGranted)
			{
				
				// resultPage steps through the result pages: 0 shows experience and gold, 1..levelUpCount
				// shows level-ups, then weaponDropCount weapon pages, armorDropCount equipment pages and itemDropCount
				// item pages follow in turn.
				if(this.resultPage==0)//经验和金钱
				{
					int panelHeight=(this.heroCount+1)*30+20;
					int panelTop=(208-panelHeight)/2;
					int rowTop=panelTop+10;
					drawFramedPanel(graphics, 0, panelTop, 176, panelHeight,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
					for(int i=0;i<this.heroCount;i++)
					{
						GameMenuScreen.drawPanel(graphics, 10, rowTop+i*30, 34, 30,0,12697272,0,15658734,this.faceSheet,1,1,this.heroIds[i],28,0,0, this.frameWide,1,0,0,0,2,1);
						graphics.setClip(0, 0, 176, 208);
						graphics.setColor(0xffffff);
						graphics.drawString("获得经验", 10+this.faceSheet.getWidth()/10+8, rowTop+i*30, 20);
						drawNumber(graphics, this.aidNumberImage, this.expRewards[i], 10+this.faceSheet.getWidth()/10+13+ArrayUtil.font.stringWidth("获得经验"), rowTop+i*30, 0);
					}
					graphics.setClip(0, 0, 176, 208);
					graphics.setColor(0xffffff);
					graphics.drawString("获得金钱",10, rowTop+this.heroCount*30+3, 20);
					drawNumber(graphics, this.aidNumberImage, this.goldReward,15+ArrayUtil.font.stringWidth("获得金钱"), rowTop+this.heroCount*30+3,0);					
				}
				else
				{
					if(this.resultPage<=this.levelUpCount)//升级
					{
						drawFramedPanel(graphics, 0, 4, 176, 200,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
						graphics.setClip(0, 0, 176, 208);
						
						// Level-up pages are read in reverse: levelUpCount-resultPage runs from levelUpCount-1
						// down to 0.
						GameMenuScreen.drawPanel(graphics, 10, 14, 34, 30,0,12697272,0,15658734,this.faceSheet,1,1,this.levelUpRoles[this.levelUpCount-this.resultPage],28,0,0, this.frameWide,1,0,0,0,2,1);
						graphics.setColor(0xffffff);
						graphics.drawString("等级", 10+this.faceSheet.getWidth()/10+8, 14, 20);
						int level=0;
						int member=0;
						// This finds the party member whose roleId matches; if several match, the
						// last one wins, and if none match, level 0 and role index 0 are used.
						for(int i=0;i<GameData.actors.length;i++)
						{
							if(GameData.actors[i].inParty&&GameData.actors[i].roleId==this.levelUpRoles[this.levelUpCount-this.resultPage])
							{
								level=GameData.actors[i].level;
								member=i;
							}								
						}
						
						drawNumber(graphics, this.aidNumberImage,level,10+this.faceSheet.getWidth()/10+13+ArrayUtil.font.stringWidth("等级"), 14, 0);


						int oldStat=0;//升级的属性值
						int newStat=0;//升级后的属性值
						int plusX=0;
						for(int i=1;i<6;i++)//画血体气勇智
						{
							graphics.setClip(0, 0, 176, 208);
							graphics.setColor(0xffffff);
							
							switch(i)
							{
							case 1:
								graphics.drawString("体力", 10, 14+i*30, 20);
								oldStat=this.prevMaxHp[this.levelUpCount-this.resultPage];
								newStat=GameData.actors[member].maxHp+GameData.actors[member].maxHpBonus;
								break;
							case 2:
								graphics.drawString("内力", 10, 14+i*30, 20);
								oldStat=this.prevMaxMp[this.levelUpCount-this.resultPage];
								newStat=GameData.actors[member].maxMp+GameData.actors[member].maxMpBonus;
								break;
							case 3:
								graphics.drawString("攻击力", 10, 14+i*30, 20);
								oldStat=this.prevAttack[this.levelUpCount-this.resultPage];
								newStat=GameData.actors[member].attack;
								break;
							case 4:
								graphics.drawString("防御", 10, 14+i*30, 20);
								oldStat=this.prevDefense[this.levelUpCount-this.resultPage];
								newStat=GameData.actors[member].defense;
								break;
							case 5:
								graphics.drawString("智力", 10, 14+i*30, 20);
								oldStat=this.prevIntelligence[this.levelUpCount-this.resultPage];
								newStat=GameData.actors[member].intelligence;
								break;
							}
							if(i==3)//攻击力
							{
								plusX=20+ArrayUtil.font.stringWidth("攻击力")+countDigits(oldStat)*9;
								drawNumber(graphics, this.aidNumberImage,oldStat,15+ArrayUtil.font.stringWidth("攻击力"), 14+i*30, 0);
							}
							else
							{
								plusX=20+ArrayUtil.font.stringWidth("等级")+countDigits(oldStat)*9;
								drawNumber(graphics, this.aidNumberImage,oldStat,15+ArrayUtil.font.stringWidth("等级"), 14+i*30, 0);
							}							
							graphics.setClip(0, 0, 176, 208);
							graphics.drawImage(this.plusIcon, plusX, 14+i*30, 20);
							
							// oldStat is the stat before the level-up and newStat the stat after, so this prints
							// the gain.
							drawNumber(graphics, this.aidNumberImage,newStat-oldStat, plusX+5+7, 14+i*30, 0);			
						}
					}
					else//掉落
					{
						if(this.resultPage-this.levelUpCount<=this.weaponDropCount)
						{
							
							drawFramedPanel(graphics, 0, 49, 176, 110,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
							graphics.setColor(0xffffff);
							graphics.drawString("获得武器",88, 59, 17);
							
							// The rarity color is read from the tail of GameData.weapons, one entry per
							// page: the first page uses length-weaponDropCount.
							switch(GameData.weapons[GameData.weapons.length-(this.weaponDropCount-(this.resultPage-this.levelUpCount-1))][2])
							{
							case 1:
								graphics.setColor(65280);
								break;
							case 2:
								graphics.setColor(2020328);
								break;
							case 3:
								graphics.setColor(15602158);
								break;
							}
							graphics.drawString(GameData.weaponNames[this.droppedWeapons[this.resultPage-this.levelUpCount-1]],88, 89, 17);
						}
						else if(this.resultPage-this.levelUpCount-this.weaponDropCount<=this.armorDropCount)
						{
							drawFramedPanel(graphics, 0, 49, 176, 110,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
							graphics.setColor(0xffffff);
							graphics.drawString("获得装备",88, 59, 17);

							switch(GameData.armors[GameData.armors.length-(this.armorDropCount-(this.resultPage-this.levelUpCount-this.weaponDropCount-1))][2])
							{
							case 1:
								graphics.setColor(65280);
								break;
							case 2:
								graphics.setColor(2020328);
								break;
							case 3:
								graphics.setColor(15602158);
								break;
							}
							graphics.drawString(GameData.armorNames[this.droppedArmors[this.resultPage-this.levelUpCount-this.weaponDropCount-1]],88, 89, 17);
							
						}
						else if(this.resultPage-this.levelUpCount-this.weaponDropCount-this.armorDropCount<=this.itemDropCount)
						{
							drawFramedPanel(graphics, 0, 49, 176, 110,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
							graphics.setColor(0xffffff);
							graphics.drawString("获得物品",88, 59, 17);
							graphics.setColor(15641122);
							graphics.drawString(GameData.itemNames[this.droppedItems[this.resultPage-this.levelUpCount-this.weaponDropCount-this.armorDropCount-1]],88, 89, 17);
						}
					}
				}


			}
			break;
		case 8:
			// The clip shows only the top half of the banner, which is centered at y=104.
			graphics.setClip(0, 104-this.battleFontImage.getHeight()/2, 176, this.battleFontImage.getHeight()/2);	
			graphics.drawImage(this.battleFontImage, 88, 104, 33);	
			break;
		case 9:
			break;
		case 10:
			break;
		case 11:
			// This check is repeated because GameController can start partway through the battle
			// steps.
			if(GameController.running)
			{
				GameController.paint(graphics);
				return;
			}
			break;
	}



	if(this.ringShown==1)
	{

		graphics.setClip(0, 0, 176, 208);
		int plateX=(176-this.ringPlate.getWidth())/2;
		int plateY=35;
		graphics.drawImage(this.ringPlate, plateX, plateY, 20);
		int iconHeight=this.commandIcons.getHeight();
		if(this.ringDirection==1)
		{
			for(int i=0;i<this.ringVisible;i++)
			{
				graphics.setClip(0, 0, 176, 208);
				// The newest entry, in its first animation frame, uses ringSlotLit instead of
				// ringSlot.
				if(this.ringFrame==0&&i==this.ringVisible-1)
				{
					graphics.drawImage(this.ringSlotLit, plateX+this.leftTurnX[i][this.ringFrame], plateY+this.leftTurnY[i][this.ringFrame], 20);
				}
				else
				{
					graphics.drawImage(this.ringSlot, plateX+this.leftTurnX[i][this.ringFrame], plateY+this.leftTurnY[i][this.ringFrame], 20);
				}		
				graphics.setClip(plateX+this.leftTurnX[i][this.ringFrame]+this.ringIconX[i], plateY+this.leftTurnY[i][this.ringFrame]+this.ringIconY[i], 21, iconHeight);	
				// commandIcons is a strip of 21-pixel-wide cells, and ringCommands[i] picks the cell.
				graphics.drawImage(this.commandIcons, plateX+this.leftTurnX[i][this.ringFrame]+this.ringIconX[i]-this.ringCommands[i]*21, plateY+this.leftTurnY[i][this.ringFrame]+this.ringIconY[i], 20);
			}		
		}
		else 
		{
			if(this.ringDirection==0)
			{
				for(int i=0;i<this.ringVisible;i++)
				{
					graphics.setClip(0, 0, 176, 208);
					if(this.ringFrame==0&&i==this.ringVisible-1)
					{
						graphics.drawImage(this.ringSlotLit, plateX+this.rightTurnX[i][this.ringFrame], plateY+this.rightTurnY[i][this.ringFrame], 20);
					}
					else
					{
						graphics.drawImage(this.ringSlot, plateX+this.rightTurnX[i][this.ringFrame], plateY+this.rightTurnY[i][this.ringFrame], 20);
					}
					graphics.setClip(plateX+this.rightTurnX[i][this.ringFrame]+this.ringIconX[i], plateY+this.rightTurnY[i][this.ringFrame]+this.ringIconY[i], 21, iconHeight);	
					graphics.drawImage(this.commandIcons, plateX+this.rightTurnX[i][this.ringFrame]+this.ringIconX[i]-this.ringCommands[i]*21, plateY+this.rightTurnY[i][this.ringFrame]+this.ringIconY[i], 20);
				}
			}
		}		
		graphics.setClip(plateX+27, 104, 48, 17);	
		// The chosen command ringCommands[ringVisible - 1] (the one confirm acts on) is turned into a
		// 48-pixel column of commandLabels; values not listed give column 0.
		graphics.drawImage(this.commandLabels, (plateX+27)-((this.ringCommands[this.ringVisible-1]==1?2:0)+(this.ringCommands[this.ringVisible-1]==3?1:0)+(this.ringCommands[this.ringVisible-1]==7?4:0)+(this.ringCommands[this.ringVisible-1]==12?3:0)+(this.ringCommands[this.ringVisible-1]==13?0:0)+(this.ringCommands[this.ringVisible-1]==16?5:0))*48, 104, 20);				
		
	}
	
	
	
	
	
	for(int i = 0;i < this.effectCapacity;i++)
	{
		switch(this.effectType[i])
		{
		case 1:
			drawEffect(graphics,this.attackNumberImage,this.effectValue[i],i);
			break;
			case 2:
				drawEffect(graphics,this.skillNumberImage,this.effectValue[i],i);
				break;
			case 3:
				drawEffect(graphics,this.aidNumberImage,this.effectValue[i],i);
				break;			
		}
	}	
	
	
	if(this.errorCode!=0)
	{
		graphics.setClip(0, 0, 176, 208);
		String ERROR = "";
		switch(this.errorCode)
		{
		case 1:
			ERROR="内力不足";
			break;
		case 2:
			ERROR="等级不够";
			break;
		case 3:
			ERROR="不能逃跑";
			break;			
		case 4:
			ERROR="不能使用";
			break;			
		}
		String[] allStrings=null;
		int h=0;
		// This branch cannot run here because errorCode is nonzero inside this block.
		if(this.errorCode==0)
		{
			h=10+ArrayUtil.fontHeight;
		}
		else
		{
			allStrings=ArrayUtil.wrapText(ERROR, 200-10);
			h=10+allStrings.length*(ArrayUtil.fontHeight+3);			
		}
		drawFramedPanel(graphics, -1*12, (208-h)>>1, 200, h,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
		graphics.setColor(0xffffff);
		if(allStrings!=null)
		{
		for(int i=0;i<allStrings.length;i++)
		{
			graphics.drawString(allStrings[i],88, ((208-h)>>1)+i*(ArrayUtil.fontHeight+3)+5, 17);
		}		
		// This return only skips the rest of paint, and it is the last statement anyway.
		return;
		}
	}
			
}
	// GLOBAL VARIABLES
	
	
	
	
	
	
	
	
	// FUNCTIONS & PROCEDURES	
	private static void drawBorderedRect(Graphics g, int x, int y, int w, int h, int border, int fill, int shadow) {
		g.setClip(0, 0, 176, 208);
		
		g.setColor(border);
		g.fillRect(x, y, w, h);
		g.setColor(fill);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(shadow);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);	
	}
	
	public static void drawFramedPanel(Graphics g, int x, int y, int w, int h, int border, int fill, int highlight, int shadow, Image img, int topLeft, int bottomLeft, int topRight, int bottomRight, int borderStyle, int bevel) {
		g.setClip(0, 0, 176, 208);
		
		if (borderStyle == 1) {
			g.setColor(border);
			g.fillRect(x, y, w, h);
		}
		
		if (borderStyle == 2) {
			g.setColor(border);
			g.fillRect(x + 1, y, w - 2, h);
			g.fillRect(x, y + 1, w, h - 2);
		}
		
		if (borderStyle == 3) {
			g.setColor(border);
			g.fillRect(x + 1, y, w - 1, h - 1);
			g.fillRect(x, y + 1, w - 1, h - 1);
		}
		
		g.setColor(fill);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		
		if (bevel == 1) {
			g.setColor(highlight);
			g.fillRect(x + 2, y + 2, w - 4, h - 4);
			g.setColor(shadow);
			g.fillRect(x + 3, y + 3, w - 6, h - 6);
		}
		
		if (img != null) {
			if (topLeft == 1) ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, Graphics.TOP|Graphics.LEFT);
			// Bottom corners are lifted by the image height so they stay inside the panel.
			if (bottomLeft == 1) ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 1, x, y + h - img.getHeight(), Graphics.TOP|Graphics.LEFT);
			if (topRight == 1) ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 2, x + w, y, Graphics.TOP|Graphics.RIGHT);
			if (bottomRight == 1) ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 3, x + w, y + h - img.getHeight(), Graphics.TOP|Graphics.RIGHT);
		}	
	}
	
	public static void drawPanelCorners(Graphics g, int x, int y, int w, int h, Image img, int topLeft, int bottomLeft, int topRight, int bottomRight) {
		// The corner images are drawn with transforms 0 to 3, one for each corner.
		g.setClip(0, 0, 176, 208);
		
		// CORNERS ARE ALWAYS PLACED AT THE SCREEN'S LEFT AND RIGHT EDGES
		ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 0, 2, y, Graphics.TOP|Graphics.LEFT);
		ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 1, 2, y + h - img.getHeight(), Graphics.TOP|Graphics.LEFT);
		ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 2, 174, y, Graphics.TOP|Graphics.RIGHT);
		ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 3, 174, y + h - img.getHeight(), Graphics.TOP|Graphics.RIGHT);
	}
	
	private static void drawBeveledBox(Graphics g, int x, int y, int w, int h, int width, int border, int shadow, int highlight) {
		g.setClip(0, 0, 176, 208);
		
		g.setColor(0x000000);
		
		g.fillRect(x + 1, y, w - 2, 1);
		g.fillRect(x + 1, y + 4, w - 2, 1);
		g.fillRect(x, y + 1, 1, 3);
		g.fillRect(x + w - 1, y + 1, 1, 3);
		
		g.setColor(border);
		g.fillRect(x + 1, y + 1, w - 2, 1);
		g.setColor(shadow);
		g.fillRect(x + 1, y + 2, w - 2, 1);
		g.setColor(highlight);
		g.fillRect(x + 1, y + 3, w - 2, 1);
	}
	
	public static void drawStripes(Graphics g, int x, int y, int w, int h, int topColor, int middleColor, int bottomColor) {
		g.setClip(0, 0, 176, 208);
		
		g.setColor(topColor);
		g.fillRect(x, y + 1, w, 1);
		g.setColor(middleColor);
		g.fillRect(x, y + 2, w, 1);
		g.setColor(bottomColor);
		g.fillRect(x, y + 3, w, 1);
	}
	
	/**
	 * Draws digits from a strip of ten equal glyphs, 0 to 9 from left to right. Digits are placed
	 * right to left from the rightmost digit's x. Alignment 0 treats x as the left edge, 1 places
	 * the last digit one glyph left of x, and 2 roughly centres the number. Negative numbers draw
	 * nothing.
	 */
	public static void drawNumber(Graphics g, Image img, int number, int x, int y, int alignment) {
		// DIGIT COUNTERS
		int digits = countDigits(number);
		
		// IMAGE PARAMETERS
		int width = img.getWidth() / 10;
		int height = img.getHeight();
		
		// OTHERS
		int digitCount = 0;
		int num = number;
		
		switch (alignment) {
			case 0:
				x += (digits - 1) * width;
				break;
			case 1:
				x -= width;
				break;
			case 2:
				x += (digits - 2) * width / 2;
		}
		
		if (num != 0) {
			while (num > 0) {
				// TAKE THE LOWEST DIGIT
				int digit = num % 10;
				num /= 10;
				
				// The clip limits drawing to one glyph cell, and shifting the strip left by
				// digit*width shows that digit. Example: digit 7 with width 8 draws the strip 56
				// pixels to the left.
				g.setClip(x - digitCount * width, y, width, height);
				g.drawImage(img, x - digitCount * width - digit * width, y, Graphics.TOP|Graphics.LEFT);
		
				digitCount++;
			}
		} else {
			g.setClip(x, y, width, height);
			g.drawImage(img, x, y, Graphics.TOP|Graphics.LEFT);
		}
	}
	
	/**
	 * Zero counts as one digit, and negative numbers return 0.
	 */
	public static int countDigits(int number) {
		int digits = 0;
		if (number != 0) {
			int num = number;
			while (num > 0) {
				num /= 10;
				digits++;
			}
		} else
			digits = 1;
		
		return digits;
	}
	
	/**
	 * Draws max, then the label just left of its first digit, then value ending one glyph
	 * before the label. Alignment 1 leaves x unchanged.
	 */
	public static void drawNumberWithIcon(Graphics g, Image numbers, Image label, int max, int value, int x, int y, int alignment) {
		// VARIABLES
		int maxDigits = countDigits(max);
		int valueDigits = countDigits(value);
		int digitWidth = numbers.getWidth() / 10;
		int digitHeight = numbers.getHeight();
		int digitCount = 0;
		int num = max;
		 
		// ALIGNMENT FILTERS FOR X
		switch (alignment) {
			case 0:
				x += (maxDigits + valueDigits - 1) * digitWidth + label.getWidth();
				break;
			case 2:
				x += ((maxDigits + valueDigits - 2) * digitWidth + label.getWidth()) / 2;
				break;
		}
		
		if (num != 0) {
			while (num > 0) {
				// TAKE THE LOWEST DIGIT
				int digit = num % 10;
				num /= 10;
				
				// DRAW THE DIGIT
				g.setClip(x - digitCount * digitWidth, y, digitWidth, digitHeight);
				g.drawImage(numbers, x - digitCount * digitWidth - digit * digitWidth, y, Graphics.TOP|Graphics.LEFT);
		
				digitCount++;
			}
		} else {
			// DRAW THE DIGIT
			g.setClip(x, y, digitWidth, digitHeight);
			g.drawImage(numbers, x, y, Graphics.TOP|Graphics.LEFT);
			
			digitCount++;
		}
		
		// DRAW THE LABEL IMAGE LEFT OF THE FIRST NUMBER
		x = x - (digitCount - 1) * digitWidth - label.getWidth();
		// The label is aligned to the bottom of the digit row.
		g.setClip(x, y + (digitHeight - label.getHeight()), label.getWidth(), label.getHeight());
		g.drawImage(label, x, y + (digitHeight - label.getHeight()), Graphics.TOP|Graphics.LEFT);

		drawNumber(g, numbers, value, x, y, 1);
	}
	
	/**
	 * Wraps after 99999 so the counter never overflows an int.
	 */
	private static void tickFrame() {
		arrowTick++;
		
		if (arrowTick > 99999)
			arrowTick = 0;
	}
	
	/**
	 * Returns a repeating 1, 0, -1, 0 cycle for x >= 0. Java's % keeps the sign for negative x, so
	 * negative input gives a different pattern.
	 */
	public static int oscillate(int x) {
		return Math.abs(x % 4 - 2) - 1;
	}
	
	/**
	 * Type 1 ends the current turn, rebases every time on the front unit, charges it base plus
	 * delay plus actionCost and re-sorts. Type 2 only re-sorts and recomputes. Any other type
	 * previews the same step on the temp copies and leaves the main arrays alone. Mode 1 or 2
	 * only marks blocked slots.
	 */
	private void updateQueue(int type, int actionCost, int mode) {
		if (mode != 1 && mode != 2) {
			if (type == 1) {
				// Walk from the back so times[0] is subtracted from the others before it becomes
				// zero itself. Example: times {30,50,70} becomes {0,20,40}.
				for (int i = totalUnits - 1; i > -1; i--)
					times[i] = times[i] - times[0];
				
				 times[0] = baseTimes[attackOrder[0]] + delayTimes[attackOrder[0]] + actionCost;
					
				sortByKey(times, attackOrder);
				
				markBlockedSlots(mode);
				
				fillQueueTimes(type);
			} else if (type == 2) {
				sortByKey(times, attackOrder);
				
				markBlockedSlots(mode);
				
				fillQueueTimes(type);
			} else {
				// tempTimes[0] is written last, so the other slots are still rebased against the
				// original times[0].
				for (int i = totalUnits - 1; i > -1; i--)
					tempTimes[i] = times[i] - times[0];
				
				tempTimes[0] = baseTimes[attackOrder[0]] + delayTimes[attackOrder[0]] + actionCost;
				
				// COPY TEMPORARY ARRAYS FROM MAIN ARRAYS
				for (int i = 0; i < totalUnits; i++)
					tempOrder[i] = attackOrder[i];
				
				sortByKey(tempTimes, tempOrder);
				
				fillQueueTimes(type);
			}
		} else
			markBlockedSlots(mode);
	}
	
	/**
	 * In mode 1, order values at or above heroCount index enemyDown, and lower ones index
	 * heroDown. A time of 10000 sorts those units behind any normal time. For a mode other than 1
	 * or 2 it copies the main arrays into the temp arrays.
	 */
	private void markBlockedSlots(int mode) {
		for (int i = 0; i < totalUnits; i++) {
			// PUSH BLOCKED UNITS TO THE END OF THE ORDER
			if (mode == 1) {
				if (attackOrder[i] - heroCount >= 0) {
					if (enemyDown[attackOrder[i] - heroCount] == 1)
						times[i] = 10000;
				} else
					if (heroDown[attackOrder[i]] == 1)
						times[i] = 10000;
			} else if (mode == 2) {
				
			} else {
				tempTimes[i] = times[i];
				tempOrder[i] = attackOrder[i];
			}
		}
	}
	
	/**
	 * Fills cardOrder from stepIndex up to cardCount by simulating turns on the temp arrays. Type
	 * 0 leaves slot 0 alone and starts filling at slot 1. stepIndex is reset to 0 afterwards, so
	 * every call starts from the current stepIndex.
	 */
	private void fillQueueTimes(int type) {
		int index = 0;
		if (type == 0)
			index = 1;
		
		while (stepIndex < cardCount - index) {
			sortByKey(tempTimes, tempOrder);
			
			// PUT FIRST VALUE INTO CARD ORDER
			cardOrder[stepIndex + index] = unitFace[tempOrder[0]];
			
			// Rebase on the unit about to act. Example: {10,25,40} becomes {0,15,30}, and slot 0
			// then gets that unit's base plus delay.
			for (int i = totalUnits - 1; i > -1; i--)
				tempTimes[i] = tempTimes[i] - tempTimes[0];
			
			// RESET THE TIME OF THE UNIT WHOSE TURN JUST ENDED
			tempTimes[0] = baseTimes[tempOrder[0]] + delayTimes[tempOrder[0]];
				
			stepIndex++;
		}
		
		stepIndex = 0;
	}
	
	/**
	 * Bubble sort on keys that moves values in step, so both arrays stay paired slot for slot. It
	 * is stable, so equal times keep their earlier order. Both arrays must be at least
	 * keys.length long.
	 */
	private static void sortByKey(int[] keys, int[] values) {		
		for (int i = 0; i < keys.length; i++) {
			for (int j = 0; j < keys.length - 1 - i; j++) {
				if (keys[j] > keys[j + 1]) {
					// Swap places
					// Swap the keys
		            int temp = keys[j];
		            keys[j] = keys[j + 1];
		            keys[j + 1] = temp;
		            // Swap the values
		            temp = values[j];
		            values[j] = values[j + 1];
		            values[j + 1] = temp;
				}
			}
		}
	}
	
	/**
	 * Direction 1 rotates right, so the last element moves to the front. Any other direction rotates left.
	 * The array must not be empty.
	 */
	private static void rotateArray(int[] array, int direction) {
		if (direction == 1) {
			int temp = array[array.length - 1];
			
			for (int i = array.length - 1; i > 0; i--)
				array[i] = array[i - 1];
			
			array[0] = temp;
		} else {
			int temp = array[0];
			
			for (int i = 0; i < array.length - 1; i++)
				array[i] = array[i + 1];
			
			array[array.length - 1] = temp;
		}
	}
	
	// BUILD THE EVENT QUEUE FOR THE GIVEN ATTACK MODE
	private void setupAttack(int mode) {
		switch (mode) {
			case 1:
				actionQueueSize = 11;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				menuOpen = 1;
				actionQueue[3] = 3;
				actionQueue[4] = 45;
				actionQueue[5] = 2;
				actionQueue[6] = 0;
				
				actionQueue[7] = 0;
				actionQueue[8] = 2;
				actionQueue[9] = 8;
				actionQueue[10] = 6;
				
				actorIndex = 1;
				
				break;
			case 2:
				actionQueueSize = 20;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				menuOpen = 1;
				actionQueue[3] = 3;
				actionQueue[4] = 45;
				actionQueue[5] = 2;
				actionQueue[6] = 0;
				
				actionQueue[7] = 4;
				actionQueue[8] = 45;
				actionQueue[9] = 2;
				actionQueue[10] = 0;
				
				actionQueue[11] = 5;
				actionQueue[12] = 45;
				actionQueue[13] = 2;
				actionQueue[14] = 0;
				
				actionQueue[15] = 0;
				actionQueue[16] = 2;
				actionQueue[17] = 8;
				actionQueue[18] = 11;
				actionQueue[19] = 4;
				
				actorIndex = 1;
				
				break;
			case 3:
				
				break;
			case 4:
				actionQueueSize = 20;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				menuOpen = 1;
				actionQueue[3] = 3;
				actionQueue[4] = 45;
				actionQueue[5] = 2;
				actionQueue[6] = 0;
				
				actionQueue[7] = 4;
				actionQueue[8] = 45;
				actionQueue[9] = 2;
				actionQueue[10] = 0;
				
				actionQueue[11] = 5;
				actionQueue[12] = 45;
				actionQueue[13] = 2;
				actionQueue[14] = 0;
				
				actionQueue[15] = 0;
				actionQueue[16] = 2;
				actionQueue[17] = 8;
				actionQueue[18] = 11;
				actionQueue[19] = 4;
				
				actorIndex = 1;
				
				break;
			case 5:
				
				break;
			case 6:
				actionQueueSize = 3;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE RESULT
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 6;
				actionQueue[2] = 10;
				
				break;
			case 9:
				actionQueueSize = 11;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				menuOpen = 1;
				actionQueue[3] = 3;
				actionQueue[4] = 45;
				actionQueue[5] = 2;
				actionQueue[6] = 0;
				
				actionQueue[7] = 0;
				actionQueue[8] = 2;
				actionQueue[9] = 8;
				actionQueue[10] = 6;
				
				actorIndex = 1;
				
				// Picks up to two other heroes next to the active one, and -1 means none. With
				// two heroes a random half-and-half choice sets only one of the two.
				switch (heroCount) {
					case 1:
						firstPartner = -1;
						secondPartner = -1;
						break;
					case 2:
						// Math.abs of Integer.MIN_VALUE stays negative, so the modulo can in rare
						// cases be negative and fall into the first branch.
						if (Math.abs(random.nextInt()) % 10 < 5) {
							if (activeUnit == 0)
								firstPartner = 1;
							else
								firstPartner = 0;
						} else {
							if (activeUnit == 0)
								secondPartner = 1;
							else
								secondPartner = 0;
						}
						break;
					case 3:
						if (activeUnit - 1 >= 0) {
							firstPartner = activeUnit - 1;
							
							if (activeUnit + 1 < heroCount)
								secondPartner = activeUnit + 1;
							else
								secondPartner = 0;
						} else {
							firstPartner = 1;
							secondPartner = 2;
						}
						break;
				}
				
				// A downed pick is cleared so a downed hero is never chosen.
				if (firstPartner != -1 && heroDown[firstPartner] == 1)
					firstPartner = -1;
				
				if (secondPartner != -1 && heroDown[secondPartner] == 1)
					secondPartner = -1;
				
				break;
			case 10:
				actionQueueSize = 20;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				actionQueue[4] = 45;
				menuOpen = 1;
				
				actorIndex = 1;
				
				actionQueue[15] = 0;
				actionQueue[16] = 2;
				actionQueue[17] = 8;
				actionQueue[18] = 11;
				actionQueue[19] = 4;
				
				actionIndex = 0;
				actionRemaining = 3;
				actionSequence = new int[actionRemaining];
				actionPower = new int[actionRemaining];
				
				actionPower[0] = 60;
				actionPower[1] = 80;
				actionPower[2] = 100;
				
				actionSequence[0] = 3;
				actionSequence[1] = 4;
				actionSequence[2] = 5;
				
				break;
			case 11:
				actionQueueSize = 20;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				actionQueue[4] = 45;
				menuOpen = 1;
				
				actorIndex = 1;
				
				actionQueue[15] = 0;
				actionQueue[16] = 2;
				actionQueue[17] = 8;
				actionQueue[18] = 11;
				actionQueue[19] = 4;
				
				actionIndex = 0;
				actionRemaining = 5;
				actionSequence = new int[actionRemaining];
				actionPower = new int[actionRemaining];
				
				actionPower[0] = 70;
				actionPower[1] = 70;
				actionPower[2] = 70;
				actionPower[3] = 70;
				actionPower[4] = 110;
				
				actionSequence[0] = 3;
				actionSequence[1] = 4;
				actionSequence[2] = 3;
				actionSequence[3] = 4;
				actionSequence[4] = 5;
				
				break;
			case 12:
				actionQueueSize = 20;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				actionQueue[4] = 45;
				menuOpen = 1;
				
				actorIndex = 1;
				
				actionQueue[15] = 0;
				actionQueue[16] = 2;
				actionQueue[17] = 8;
				actionQueue[18] = 11;
				actionQueue[19] = 4;
				
				actionIndex = 0;
				actionRemaining = 6;
				actionSequence = new int[actionRemaining];
				actionPower = new int[actionRemaining];
				
				actionPower[0] = 80;
				actionPower[1] = 80;
				actionPower[2] = 100;
				actionPower[3] = 80;
				actionPower[4] = 100;
				actionPower[5] = 100;
				
				actionSequence[0] = 3;
				actionSequence[1] = 4;
				actionSequence[2] = 5;
				actionSequence[3] = 4;
				actionSequence[4] = 5;
				actionSequence[5] = 5;
				
				break;
			case 13:
				actionQueueSize = 20;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				actionQueue[4] = 45;
				menuOpen = 1;
				
				actorIndex = 1;
				
				actionQueue[15] = 0;
				actionQueue[16] = 2;
				actionQueue[17] = 8;
				actionQueue[18] = 11;
				actionQueue[19] = 4;
				
				actionIndex = 0;
				actionRemaining = 8;
				actionSequence = new int[actionRemaining];
				actionPower = new int[actionRemaining];
				
				actionPower[0] = 80;
				actionPower[1] = 80;
				actionPower[2] = 80;
				actionPower[3] = 80;
				actionPower[4] = 80;
				actionPower[5] = 80;
				actionPower[6] = 120;
				actionPower[7] = 120;
				
				actionSequence[0] = 3;
				actionSequence[1] = 4;
				actionSequence[2] = 3;
				actionSequence[3] = 4;
				actionSequence[4] = 3;
				actionSequence[5] = 4;
				actionSequence[6] = 5;
				actionSequence[7] = 5;
				break;
			case 20:
			case 21:
			case 22:
				actionQueueSize = 3;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE RESULT
				heroStep = 0;
				
				heroFirstFrame = 1;
				
				actionQueue[0] = 7;
				actionQueue[1] = 6;
				actionQueue[2] = 10;
				break;
		}
	}
	
	private void resetCommandRing() {
		ringCommands[0] = 3;
		ringCommands[1] = 1;
		ringCommands[2] = 12;
		ringCommands[3] = 7;
		ringCommands[4] = 16;
		ringCommands[5] = 13;
		
		ringIconX[0] = 5;
		ringIconX[1] = 5;
		ringIconX[2] = 5;
		ringIconX[3] = 5;
		ringIconX[4] = 4;
		ringIconX[5] = 5;
		
		ringIconY[0] = 4;
		ringIconY[1] = 4;
		ringIconY[2] = 4;
		ringIconY[3] = 5;
		ringIconY[4] = 4;
		ringIconY[5] = 4;	
	}
	
	private void resetPaging() {
		visibleRows = 5;
		
		// RESET MENU ROW
		menuRow = 0;
		
		// RESET THE NUMBER OF FULL ROWS
		listEnd = 0;
	}
	
	/**
	 * With fewer entries than visible rows, both the page size and the visible row count shrink to
	 * the entry count. Call it after resetPaging.
	 */
	private void setRowCount(String[] text) {
		// FEWER ENTRIES THAN VISIBLE ROWS SHRINK THE PAGE
		if (text.length >= visibleRows)
			listEnd = visibleRows;
		else {
			listEnd = text.length;
			visibleRows = text.length;
		}
	}
	
	private static void drawListFrame(Graphics g) {
		GameMenuScreen.drawBar(g, 2, 45, 172, 126, 0, 0xE8A94F, 0xA79965);
		g.setColor(0x806742);
		for (int i = 0; i < 5; i++)
			g.fillRect(3, 45 + i * 25 + 1, 170, 24);
		GameMenuScreen.drawBar(g, 2, 175, 172, 26, 0, 0x531B11, 0xF3B641);
	}
	
	private void drawRows(Graphics g, String[] text, int[] value, int skill) {
		g.setColor(0x62421C);
		g.fillRect(3, 45 + menuRow * 25 + 1, 170, 24);
		
		drawPanelCorners(g, 2, 45, 172, 126, panelSkin, 1, 1, 1, 1);
		
		g.setColor(0xFFFFFF);
		// Draws the window of visibleRows rows that ends at listEnd.
		for (int i = listEnd - visibleRows; i < listEnd; i++) {
			if (text != null) {
				// CHECK FOR SKILL COST REQUIREMENTS
				if (skill == 1) {
					if (heroMp[activeUnit] < value[i])
						g.setColor(0x0B0B0B);
					else {
						if (GameData.actors[unitIds[activeUnit]].rank < 2) {
							if (GameData.actors[unitIds[activeUnit]].level < requiredLevel(0, i))
								g.setColor(0x0B0B0B);
							else
								g.setColor(0xFFFFFF);
						}
						else if (GameData.actors[unitIds[activeUnit]].rank < 5) {
							if (GameData.actors[unitIds[activeUnit]].level < requiredLevel(1, i))
								g.setColor(0x0B0B0B);
							else
								g.setColor(0xFFFFFF);
						}
						else if (GameData.actors[unitIds[activeUnit]].rank == 5) {
							if (GameData.actors[unitIds[activeUnit]].level < requiredLevel(2, i))
								g.setColor(0x0B0B0B);
							else
								g.setColor(0xFFFFFF);
						}
					}
				}
				
				// PRINT TEXT
				g.drawString(text[i], 7, 45 + (i - (listEnd - visibleRows)) * 25 + 1, Graphics.LEFT|Graphics.TOP);
				
				// PRINT VALUE
				g.drawString("" + value[i], 169, 45 + (i - (listEnd - visibleRows)) * 25 + 1, Graphics.RIGHT|Graphics.TOP);
			}
		}
		
		// DRAW SCROLL BAR
		if (text != null)
			drawScrollBar(g, 171, 45, 5, 127, 0x000000, 0xFFFFFF, 0xB0B0B0, text.length, listEnd, menuRow, visibleRows);
	}
	
	public static void drawScrollBar(Graphics g, int x, int y, int width, int height, int background, int border, int fill, int length, int listEnd, int row, int maxRows) {
		// DRAW SCROLL BAR
		g.setColor(0x000000);
		g.fillRect(x, y, 5, height);
		g.setColor(border);
		g.fillRect(x + 1, y + 1, 3, height - 2);
		g.setColor(fill);
		if (length == 1) {
			g.fillRect(x + 1, y + 1, 3, height - 2);
		} else {
			// The thumb moves by (height-2)/length per row. length must not be 0. With a single
			// entry the thumb fills the whole track.
			g.fillRect(x + 1, y + 1 + ((listEnd + row) - maxRows) * (height - 2) / length, 3, (height - 2) / length + 1);
		}
	}
	
	private static void setHeroAction(int index, int action, int duration) {
		heroStartFrames[index] = 0;
		heroActions[index] = action;
		heroSprites[index].setFrame(heroActions[index], heroStartFrames[index]);
	}
	
	private static void setUnitAction(Sprite[] sprites, int[] actions, int[] startFrames, int index, int action, int duration) {
		startFrames[index] = 0;
		actions[index] = action;
		sprites[index].setFrame(actions[index], startFrames[index]);
	}
	
	/**
	 * True only on an exact match with max minus fromEnd, not past it. Compare heroNearActionEnd,
	 * which uses >=.
	 */
	private static boolean atFrameFromEnd(Sprite[] sprites, int index, int action, int fromEnd) {
		if (sprites[index].getCurrent(action) == sprites[index].getMax(action) - fromEnd)
			return true;
		
		return false;
	}
	
	private static boolean heroNearActionEnd(int index, int action, int fromEnd) {
		if (heroSprites[index].getCurrent(action) >= heroSprites[index].getMax(action) - fromEnd)
			return true;
		
		return false;
	}
	
	

    private boolean isAnimationDone(int unit,int animation,int fromEnd)
    {
        if(enemySprites[unit].getFrameIndex(animation)>=enemySprites[unit].getFrameLength(animation)-fromEnd)
        {
            return true;
        }
        return false;
    }

    private void finishHeroTurn(int unit,int actionCost)
    {
        heroFirstFrame=1;
        actorIndex=1;
        menuOpen=1;
        heroStep=0;
        heroOffsetX[unit]=0;
        heroOffsetY[unit]=0;

        heroActing[unit]=0;
		
        heroActions[unit]=0;
        heroSprites[unit].setFrame(heroActions[unit],0);
        healHero(unit,(GameData.actors[unitIds[unit]].maxHp+GameData.actors[unitIds[unit]].maxHpBonus)*GameData.actors[unitIds[unit]].hpRegenPct/100);
        healMp(unit,(GameData.actors[unitIds[unit]].maxMp+GameData.actors[unitIds[unit]].maxMpBonus)*GameData.actors[unitIds[unit]].mpRegenPct/100);
        markDefeatedEnemies();
        updateQueue(1,
                    actionCost,
                    0);
        targetUnit=0;
        battleStep=1;
        if(enemyCount==2&&GameData.enemySlots[1].enemyId==14&&enemyHp[0]<=0)
        {
            playTrack("/music/win.mid",1,7);
            grantRewards();
            rewardsGranted=true;
            enemiesDown=0;
        }
    }

    private void finishEnemyTurn(int unit, int actionCost)
    {
        enemyActions[unit] = 0;
        enemySprites[unit].setFrame(enemyActions[unit], 0);
        actorIndex = 1;
        menuOpen = 1;
        enemyOffsetX[unit] = 0;
        enemyOffsetY[unit] = 0;
        enemyStep = 0;
        enemyFirstFrame = 1;
        enemyActing[unit] = 0;
        markDefeatedHeroes();
        updateQueue(1,
                    actionCost,
                    0);
        battleStep = 1;
    }

    // Sums value, value/divisor, value/divisor^2, ... over depth+1 terms.
    private int sumDivisionSeries(int value,int depth,int divisor)
    {
        int first=value;
        // Recursion depth is depth+1 calls, so depth must be non-negative or this never ends. With
        // value 43, depth 2 and divisor 2 it gives 43+21+10 = 74.
        return depth==0?value:first+sumDivisionSeries(value/divisor,depth-1,divisor);
    }

    private int alternatingOffset(int value, int step, int base)
    {
        // Step 0 returns value and step 1 returns base-value. Each later step reuses the result
        // two steps back, adding 1 on odd steps and subtracting 1 on even ones. With value 3 and
        // base 1 this gives 3, -2, 2, -1 for steps 0 to 3.
        return step == 0 ? value : (step == 1 ? base - value : (step % 2 == 1 ? alternatingOffset(value, step - 2, base) + 1 : alternatingOffset(value, step - 2, base) - 1));
    }

    private void drawEffect(Graphics g,Image image,int number,int index)
    {
        switch(effectPhase[index])
        {
        case 1:
            if(effectStep[index]<4)
            {
                // Rise phase: over four frames the number climbs from its base Y by 43, then 64,
                // then 74, then 79 pixels, so the motion slows as it nears the top.
                effectY[index]=effectBaseY[index]-sumDivisionSeries(43,effectStep[index],2);
                effectStep[index]++;
            }
            else
            {
                // Keeps the final raised Y as the new base, so the bounce phase starts where the
                // rise ended.
                effectBaseY[index]=effectY[index];
                effectStep[index]=0;
                effectPhase[index]++;
            }
			drawNumber(g,image,number,effectX[index],effectY[index],2);
			break;
        case 2:
            if(effectStep[index]<4)
            {
                // Bounce phase: the base Y is overwritten every frame, so the offsets add up (+3,
                // then -2, then +2, then -1). The number settles 2 pixels below the top of its
                // rise.
                effectY[index]=effectBaseY[index]+alternatingOffset(3,effectStep[index],1);
                effectBaseY[index]=effectY[index];
                effectStep[index]++;
            }
            else
            {
                effectBaseY[index]=effectY[index];
                effectStep[index]=0;
                effectPhase[index]++;
            }
			drawNumber(g,image,number,effectX[index],effectY[index],2);
        	break;
        case 3:
            // Hold phase: the number stays in place for three frames. The fourth frame draws
            // nothing and frees the slot.
            if(effectStep[index]<3)
            {
                effectY[index]=effectBaseY[index];
				drawNumber(g,image,number,effectX[index],effectY[index],2);
                effectStep[index]++;
            }
            else
            {
                effectStep[index]=0;
                effectPhase[index]=1;
                // A zero type marks this slot as inactive. effectPhase is set back to 1 so the
                // slot can be reused straight away.
                effectType[index]=0;
            }
        }
    }

    /**
     * Side 0 anchors the popup on a enemySprites unit, using its start plus the current move
     * offset. Any other side anchors it on an heroSprites unit.
     */
    private void addEffect(int side,int unit,int type,int value)
    {
        if(side==0)
        {
            effectX[effectCount]=enemyBaseX[unit]+enemyOffsetX[unit];
            effectBaseY[effectCount]=enemyBaseY[unit]+enemyOffsetY[unit];
        }
        else
        {
            effectX[effectCount]=heroBaseX[unit]+heroOffsetX[unit];
            effectBaseY[effectCount]=heroBaseY[unit]+heroOffsetY[unit];
        }
        effectValue[effectCount]=value;
        effectY[effectCount]=effectBaseY[effectCount];
        effectPhase[effectCount]=1;
        effectStep[effectCount]=0;
        effectType[effectCount]=type;
        // The effect arrays are used as a ring buffer. When all effectCapacity slots are in use,
        // the oldest popup is silently overwritten and never grows the arrays.
        if(effectCount<effectCapacity-1)
        {
            effectCount++;
        }
        else
        {
            effectCount=0;
        }
    }

    private void markDefeatedEnemies()
    {
        for(int i=0;i<enemyCount;i++)
        {
            // enemyDown stops the same defeated entry from being counted and queued a second time
            // on a later call.
            if(enemyHp[i]>0||enemyDown[i]!=0)
            {
                continue;
            }
            deathPlaying[i]=1;
            enemyDown[i]=1;
            enemiesDown++;
            updateQueue(1,0,1);
        }
    }

    private void markDefeatedHero(int hero)
    {
        // Same check as markDefeatedHeroes, but for a single index. The heroDown flag keeps
        // heroesDown from counting the same hero twice.
        if(heroHp[hero]<=0&&heroDown[hero]==0)
        {
            setHeroAction(hero,10,0);
            heroDown[hero]=1;
            heroesDown++;
            updateQueue(1,0,1);
        }
    }

    private void markDefeatedHeroes()
    {
        for(int i=0;i<heroCount;i++)
        {
            if(heroHp[i]>0||heroDown[i]!=0)
            {
                continue;
            }
            setHeroAction(i,10,0);
            heroDown[i]=1;
            heroesDown++;
            updateQueue(1,0,1);
        }
    }

    private void advanceToLivingEnemy(int direction)
    {
        // Loops forever if every entry has enemyDown set. Callers must make sure at least one is
        // still alive. A direction other than 0 or 1 also never moves the index.
        while(enemyDown[targetUnit]==1)
        {
            if(direction==1)
            {
                if(targetUnit<enemyCount-1)
                {
                    targetUnit++;
                }
                else
                {
                    targetUnit=0;
                }
            }
            else if(direction==0)
            {
                if(targetUnit>0)
                {
                    targetUnit--;
                }
                else
                {
                    targetUnit=enemyCount-1;
                }
            }
        }
    }

    private void advanceToLivingHero(int direction)
    {
        // Loops forever if every hero is blocked, or if direction is neither 0 nor 1.
        while(heroDown[targetUnit]==1)
        {
            if(direction==1)
            {
                if(targetUnit<heroCount-1)
                {
                    targetUnit++;
                }
                else
                {
                    targetUnit=0;
                }
            }
            else if(direction==0)
            {
                if(targetUnit>0)
                {
                    targetUnit--;
                }
                else
                {
                    targetUnit=heroCount-1;
                }
            }
        }
    }

    private void skipDownedTarget()
    {
        // Wraps around to 0. This only ends if at least one hero is not blocked.
        while(heroDown[targetHero]==1)
        {
            if(targetHero<heroCount-1)
            {
                targetHero++;
                continue;
            }
            targetHero=0;
        }
    }

    /**
     * Steps one frame of a multi-frame attack state machine. enemyCounterStep and heroCounterStep hold the
     * phase: 1 starts the attack animation, 2 applies damage, 3 waits on actionTimer, 4 handles
     * the target being defeated. Side 0 moves the enemySprites attacker and side 1 moves the
     * heroSprites attacker.
     */
    private void updateCounterAttack(int side)
    {
        if(side==0)
        {
            if(enemyCounterStep[targetUnit]==1)
            {
                actionTimer=20;
                enemyActions[targetUnit]=3;
                enemySprites[targetUnit].setFrame(enemyActions[targetUnit],0);
                enemyCounterStep[targetUnit]=2;
                return;
            }
            if(enemyCounterStep[targetUnit]==2)
            {
                if(atFrameFromEnd(enemySprites,targetUnit,3,4))
                {
                    // Damage is attack minus defense and defenseBonus. nextInt()%5 falls in -4..4, so
                    // the jitter is at most ±4%. For example, 50 damage can become anywhere from
                    // 48 to 52.
                    damage=GameData.enemySlots[targetUnit].attack-GameData.actors[unitIds[activeUnit]].defense-GameData.actors[unitIds[activeUnit]].defenseBonus;
                    damage+=(random.nextInt()%5)*damage/100;
                    // Every hit deals at least 1, even when armor is higher than attack.
                    if(damage<=0)
                    {
                        damage=1;
                    }
                    addEffect(1,activeUnit,1,damage);
                    heroHp[activeUnit]=heroHp[activeUnit]-damage;
                    // HP is clamped at 0 so markDefeatedHeroes sees a value of 0 or less.
                    if(heroHp[activeUnit]<0)
                    {
                        heroHp[activeUnit]=0;
                    }
                    hurtState[activeUnit]=1;
                    // anyHitDone ensures only the first hit of the sequence sets a bubble.
                    if(anyHitDone==0)
                    {
                        bubbleState[activeUnit]=1;
                        anyHitDone=1;
                    }
                }
                if(isAnimationDone(targetUnit,3,1))
                {
                    enemyActions[targetUnit]=0;
                    enemySprites[targetUnit].setFrame(enemyActions[targetUnit],0);
                    // A killing blow jumps to phase 4, skipping the wait in phase 3.
                    if(heroHp[activeUnit]<=0)
                    {
                        enemyCounterStep[targetUnit]=4;
                    }
                    else
                    {
                        enemyCounterStep[targetUnit]=3;
                    }
                    actionTimer=10;
                    return;
                }
                return;
            }
            if(enemyCounterStep[targetUnit]==3)
            {
                actionTimer--;
                if(actionTimer<0)
                {
                    heroStep=2;
                    heroFirstFrame=1;
                    enemyCounterStep[targetUnit]=0;
                    turn=0;
                    actionTimer=20;
                    return;
                }
            }
            else if(enemyCounterStep[targetUnit]==4)
            {
                heroStep=0;
                heroFirstFrame=1;
                enemyCounterStep[targetUnit]=0;
                turn=0;
                markDefeatedHeroes();
                targetUnit=0;
                battleStep=1;
                finishHeroTurn(activeUnit,0);
                return;
            }
            return;
        }
        if(side==1)
        {
            if(heroCounterStep[targetHero]==1)
            {
                actionTimer=7;
                heroActions[targetHero]=3;
                heroSprites[targetHero].setFrame(heroActions[targetHero],0);
                heroCounterStep[targetHero]=2;
                return;
            }
            if(heroCounterStep[targetHero]==2)
            {
                if(atFrameFromEnd(heroSprites,targetHero,3,4))
                {
                    damage=GameData.actors[unitIds[targetHero]].attack+GameData.actors[unitIds[targetHero]].attackBonus-GameData.enemySlots[activeUnit].defense;
                    damage+=(random.nextInt()%5)*damage/100;
                    if(damage<=0)
                    {
                        damage=1;
                    }
                    int baseDamage=damage;
                    // counterBonus multiplies the jittered base damage. A counterBonus of 1
                    // doubles it, and 0 leaves it unchanged.
                    damage+=GameData.actors[unitIds[targetHero]].counterBonus*baseDamage;
                    addEffect(0,activeUnit,1,damage);
                    // Enemy HP is not clamped here, so enemyHp can go negative. Checks for defeat
                    // use <= 0.
                    enemyHp[activeUnit]=enemyHp[activeUnit]-damage;
                    // hurtState and bubbleState store heroes first, then enemies, so enemy
                    // slots are offset by heroCount.
                    hurtState[activeUnit+heroCount]=1;
                }
                if(anyHitDone==0&&atFrameFromEnd(heroSprites,targetHero,3,4))
                {
                    bubbleState[activeUnit+heroCount]=1;
                    anyHitDone=1;
                }
                if(heroSprites[targetHero].getFrameIndex(3)>=heroSprites[targetHero].getFrameLength(3)-1)
                {
                    heroActions[targetHero]=0;
                    heroSprites[targetHero].setFrame(heroActions[targetHero],0);
                    // A killing blow jumps to phase 4, skipping the wait in phase 3.
                    if(enemyHp[activeUnit]<=0)
                    {
                        heroCounterStep[targetHero]=4;
                    }
                    else
                    {
                        heroCounterStep[targetHero]=3;
                    }
                }
                return;
            }
            if(heroCounterStep[targetHero]==3)
            {
                actionTimer--;
                if(actionTimer<0)
                {
                    enemyStep=2;
                    enemyFirstFrame=1;
                    heroCounterStep[targetHero]=0;
                    turn=1;
                    actionTimer=20;
                    return;
                }
            }
            else if(heroCounterStep[targetHero]==4)
            {
                enemyStep=-1;
                enemyFirstFrame=1;
                heroCounterStep[targetHero]=0;
                turn=1;
                enemyActing[activeUnit]=0;
                markDefeatedEnemies();
                updateQueue(1,0,0);
                battleStep=1;
                return;
            }
        }
    }

    private void updateDodgeMove(int side)
    {
        if(side==0)
        {
            if(enemyDodgeMove[targetUnit]==1)
            {
                enemyActions[targetUnit]=0;
                enemySprites[targetUnit].setFrame(enemyActions[targetUnit],0);
                enemyDodgeMove[targetUnit]=2;
                return;
            }
            if(enemyDodgeMove[targetUnit]==2)
            {
                // Lunge: dodgeStep goes from 0 to 3, moving the sprite up to (-30,-18) in steps of
                // (-10,-6). Phase 3 runs the same path back to 0.
                enemyOffsetX[targetUnit]=dodgeStep*-30/3;
                enemyOffsetY[targetUnit]=dodgeStep*-18/3;
                if(dodgeStep<3)
                {
                    dodgeStep++;
                    return;
                }
                enemyDodgeMove[targetUnit]=4;
                return;
            }
            if(enemyDodgeMove[targetUnit]==3)
            {
                enemyOffsetX[targetUnit]=dodgeStep*-30/3;
                enemyOffsetY[targetUnit]=dodgeStep*-18/3;
                if(dodgeStep>0)
                {
                    dodgeStep--;
                    return;
                }
                dodgeStep=0;
                enemyDodgeMove[targetUnit]=0;
                // The attack only starts once the sprite is fully back in place. The enemyCounters
                // check decides whether it starts at all.
                if(enemyCounters[targetUnit]==1)
                {
                    enemyCounterStep[targetUnit]=1;
                    turn=1;
                    return;
                }
            }
            return;
        }
        if(side==1)
        {
            if(heroDodgeMove[targetHero]==1)
            {
                heroActions[targetHero]=0;
                heroSprites[targetHero].setFrame(heroActions[targetHero],0);
                heroDodgeMove[targetHero]=2;
                return;
            }
            if(heroDodgeMove[targetHero]==2)
            {
                // Mirror of the side 0 lunge, but with positive X, so the sprite moves up to
                // (30,-18).
                heroOffsetX[targetHero]=dodgeStep*30/3;
                heroOffsetY[targetHero]=dodgeStep*-18/3;
                if(dodgeStep<3)
                {
                    dodgeStep++;
                    return;
                }
                heroDodgeMove[targetHero]=4;
                return;
            }
            if(heroDodgeMove[targetHero]==3)
            {
                heroOffsetX[targetHero]=dodgeStep*30/3;
                heroOffsetY[targetHero]=dodgeStep*-18/3;
                if(dodgeStep>0)
                {
                    dodgeStep--;
                    return;
                }
                dodgeStep=0;
                heroDodgeMove[targetHero]=0;
                if(heroCounters[targetHero]==1)
                {
                    heroCounterStep[targetHero]=1;
                    turn=0;
                }
            }
        }
    }

    private static void shiftArrayLeft(int[] values)
    {
        for(int i=0;i<values.length-1;i++)
        {
            values[i]=values[i+1];
        }
        // The last slot is zeroed after the shift. Zero therefore means an empty queue entry.
        values[values.length-1]=0;
    }

    private void playTrack(String track, int loop, int nextStep)
    {
        if(GameData.musicEnabled)
        {
		    gameData.musicPath=track;
			// The loop argument is ignored here. Playback always uses a musicLoop value of 1.
			gameData.musicLoop=1;
		    soundManager.playMusic(gameData.musicPath,gameData.musicLoop);
        }
        // battleStep changes whether or not music is enabled.
        battleStep=nextStep;
    }

    private void grantRewards()
    {
        int totalExp=0;
        expRewards=new int[heroCount];
        int[] expShares=new int[heroCount];
        levelUpRoles=new int[heroCount];
        prevMaxHp=new int[heroCount];
        prevMaxMp=new int[heroCount];
        prevAttack=new int[heroCount];
        prevDefense=new int[heroCount];
        prevIntelligence=new int[heroCount];
        int goldBonusPct=0;
        for(int i=0;i<enemyCount;i++)
        {
            totalExp+=GameData.enemySlots[i].exp;
            goldReward+=GameData.enemySlots[i].gold;
        }
        // The pooled EXP is split evenly across every party slot, defeated ones included. Their
        // share is lost, so survivors do not get more. With 300 EXP and 3 slots, each living hero
        // gets 100 plus expBonusPct percent of that.
        int pooledExp=expMultiplier*totalExp;
        for(int i=0;i<heroCount;i++)
        {
            if(heroHp[i]<=0)
            {
                expRewards[i]=0;
            }
            else
            {
                expRewards[i]=pooledExp/heroCount+GameData.actors[unitIds[i]].expBonusPct*(pooledExp/heroCount)/100;
            }
            expShares[i]=expRewards[i];
            goldBonusPct+=GameData.actors[unitIds[i]].expBonusBase;
            // The post-battle heal is applied before the HP is saved to the hero record. A
            // defeated hero is saved with at least 1 HP.
            healHero(i,(GameData.actors[unitIds[i]].maxHp+GameData.actors[unitIds[i]].maxHpBonus)*GameData.actors[unitIds[i]].hpRecoverPct/100);
            GameData.actors[unitIds[i]].hp=heroHp[i];
            healMp(i,(GameData.actors[unitIds[i]].maxMp+GameData.actors[unitIds[i]].maxMpBonus)*GameData.actors[unitIds[i]].mpRecoverPct/100);
            GameData.actors[unitIds[i]].mp=heroMp[i];
            if(GameData.actors[unitIds[i]].hp<=0)
            {
                GameData.actors[unitIds[i]].hp=1;
            }
        }
        // expBonusBase adds up across all heroes into a percentage bonus on gold. Heroes at 10 and
        // 15 give +25%.
        goldReward+=goldBonusPct*goldReward/100;
        GameData.money+=goldReward;
        int shareIndex=0;
        for(int i=0;i<heroCount;i++)
        {
            GameData.actors[unitIds[i]].exp+=expShares[shareIndex];
            if(GameData.actors[unitIds[i]].exp>=GameData.actors[unitIds[i]].expNext)
            {
                // Stats are snapshotted before levelling, so the level-up screen can show old and
                // new values. levelUpCount counts the heroes that levelled up and indexes these arrays.
                prevMaxHp[levelUpCount]=GameData.actors[unitIds[i]].maxHp+GameData.actors[unitIds[i]].maxHpBonus;
                prevMaxMp[levelUpCount]=GameData.actors[unitIds[i]].maxMp+GameData.actors[unitIds[i]].maxMpBonus;
                prevAttack[levelUpCount]=GameData.actors[unitIds[i]].attack;
                prevDefense[levelUpCount]=GameData.actors[unitIds[i]].defense;
                prevIntelligence[levelUpCount]=GameData.actors[unitIds[i]].intelligence;
                // The while loop allows several levels from one reward. Stats are recalculated
                // from growth tables at the new level rather than added to.
                while(GameData.actors[unitIds[i]].exp>=GameData.actors[unitIds[i]].expNext)
                {
                    GameData.actors[unitIds[i]].level++;
                    GameData.actors[unitIds[i]].exp=GameData.actors[unitIds[i]].exp-GameData.actors[unitIds[i]].expNext;
                    GameData.actors[unitIds[i]].expNext=GameData.calcLevel(GameData.actors[unitIds[i]].level);
                    GameData.actors[unitIds[i]].maxHp=GameData.scaleStat(GameData.actors[unitIds[i]].baseHp,GameData.actors[unitIds[i]].level);
                    GameData.actors[unitIds[i]].maxMp=GameData.scaleStat(GameData.actors[unitIds[i]].baseMp,GameData.actors[unitIds[i]].level);
                    GameData.actors[unitIds[i]].attack=GameData.scaleStat(GameData.actors[unitIds[i]].baseAttack,GameData.actors[unitIds[i]].level);
                    GameData.actors[unitIds[i]].defense=GameData.scaleStat(GameData.actors[unitIds[i]].baseDefense,GameData.actors[unitIds[i]].level);
                    GameData.actors[unitIds[i]].intelligence=GameData.scaleStat(GameData.actors[unitIds[i]].baseIntelligence,GameData.actors[unitIds[i]].level);
                }
                levelUpRoles[levelUpCount]=GameData.actors[unitIds[i]].roleId;
                levelUpCount++;
            }
            shareIndex++;
        }
        int roll=0;
        for(int i=0;i<enemyCount;i++)
        {
            int[] candidates=null;
            // roll falls in 0..99. The enemy drops something only when roll is below dropChance,
            // so 0 never drops and 100 always drops.
            if((roll=Math.abs(dropRandom.nextInt()%100))>=GameData.enemySlots[i].dropChance)
            {
                continue;
            }
            // Gives 1 to dropMax items. A dropMax of 0 would throw on the modulo.
            int dropCount=Math.abs(dropRandom.nextInt()%GameData.enemySlots[i].dropMax)+1;
            // Candidates come from every item, skill and spell whose level falls in the enemy's
            // minLevel..maxLevel range. If none match, candidates stays null and the draw below
            // fails.
            for(int j=0;j<35;j++)
            {
                if(GameData.itemLevels[j]>=GameData.enemySlots[i].minLevel&&GameData.itemLevels[j]<=GameData.enemySlots[i].maxLevel)
                {
                    candidates=ArrayUtil.append(candidates,j);
                }
            }
            for(int j=0;j<70;j++)
            {
                if(GameData.skillLevels[j]>=GameData.enemySlots[i].minLevel&&GameData.skillLevels[j]<=GameData.enemySlots[i].maxLevel)
                {
                    candidates=ArrayUtil.append(candidates,j+200);
                }
            }
            for(int j=0;j<16;j++)
            {
                if(GameData.spellLevels[j]>=GameData.enemySlots[i].minLevel&&GameData.spellLevels[j]<=GameData.enemySlots[i].maxLevel)
                {
                    candidates=ArrayUtil.append(candidates,j+500);
                }
            }
            // Drop ids: 500+ spells, 200+ skills, below that items.
            while(dropCount>0)
            {
                roll=Math.abs(dropRandom.nextInt()%candidates.length);
                if(candidates[roll]>=500)
                {
                    GameData.addSpell(candidates[roll]-500,1);
                    droppedItems=ArrayUtil.append(droppedItems,candidates[roll]-500);
                    itemDropCount++;
                }
                else if(candidates[roll]>=200)
                {
                    GameData.addSkill(candidates[roll]-200,false);
                    droppedArmors=ArrayUtil.append(droppedArmors,candidates[roll]-200);
                    armorDropCount++;
                }
                else
                {
                    GameData.addItem(candidates[roll],false);
                    droppedWeapons=ArrayUtil.append(droppedWeapons,candidates[roll]);
                    weaponDropCount++;
                }
                dropCount--;
            }
        }
    }

    /**
     * The hurt action of each enemy id. Any id not listed, including 21, uses action 4.
     */
    private static int hurtAction(int enemyId) {
switch(enemyId)
{
case 0:
    return 4;
case 1:
    return 4;
case 2:
    return 4;
case 3:
    return 4;
case 4:
    return 4;
case 5:
    return 4;
case 6:
    return 4;
case 7:
    return 4;
case 8:
    return 4;
case 9:
    return 4;
case 10:
    return 4;
case 11:
    return 3;
case 12:
    return 9;
case 13:
    return 3;
case 14:
    return 1;
case 15:
    return 4;
case 16:
    return 4;
case 17:
    return 5;
case 18:
    return 9;
case 19:
    return 9;
case 20:
    return 9;
case 22:
    return 9;
case 23:
    return 9;
default:
	return 4;
}
}

private static boolean isMirrored(int enemyId)
{
	boolean mirrored=false;
	switch(enemyId)
    {
    case 12:
        mirrored=true;
		break;
    case 18:
        mirrored=true;
		break;
    case 19:
        mirrored=true;
		break;
    case 20:
        mirrored=true;
		break;
    case 22:
        mirrored=true;
		break;
    case 23:
        mirrored=true;
		break;
    }
    return mirrored;
}

    /**
     * HP is capped at heroMaxHp, which holds the maximum. There is no lower clamp, so a negative
     * amount can reduce HP.
     */
    private static void healHero(int index,int amount)
    {
        heroHp[index]+=amount;
        if(heroHp[index]>heroMaxHp[index])
        {
            heroHp[index]=heroMaxHp[index];
        }
    }

    private static void healMp(int index,int amount)
    {
        heroMp[index]+=amount;
        if(heroMp[index]>heroMaxMp[index])
        {
            heroMp[index]=heroMaxMp[index];
        }
    }

    /**
     * Plays actionSequence one entry at a time. Each finished animation moves actionIndex forward.
     * When actionRemaining reaches 0, nextSeqIndex and nextSubStep are stored.
     */
    private void runHeroSequence(int hero,int nextSeqIndex,int nextSubStep)
    {
        if(heroFirstFrame==1)
        {
            heroActions[hero]=actionSequence[actionIndex];
            heroSprites[hero].setFrame(heroActions[hero],0);
            heroFirstFrame=0;
        }
        if(atFrameFromEnd(heroSprites,hero,actionSequence[actionIndex],4))
        {
            damage=GameData.actors[unitIds[hero]].attack+GameData.actors[unitIds[hero]].attackBonus-GameData.enemySlots[targetUnit].defense;
            damage+=(random.nextInt()%5)*damage/100;
            // actionPower scales the jittered damage as a percentage. 100 keeps it unchanged, and
            // 20 gives one fifth before the minimum of 1.
            damage=damage*actionPower[actionIndex]/100;
            if(damage<=0)
            {
                damage=1;
            }
            addEffect(0,targetUnit,2,damage);
            enemyHp[targetUnit]=enemyHp[targetUnit]-damage;
            hurtState[targetUnit+heroCount]=1;
        }
        if(anyHitDone==0&&atFrameFromEnd(heroSprites,hero,actionSequence[actionIndex],4))
        {
            bubbleState[targetUnit+heroCount]=1;
            anyHitDone=1;
        }
        // Nine frames before the end, the class-specific finishing animation starts the shake once.
        // Class 4 checks animation 3 instead of 5, and only class 1 sets shakeType to 1.
        if(heroSprites[hero].getFrameIndex(actionSequence[actionIndex])>=heroSprites[hero].getFrameLength(actionSequence[actionIndex])-9&&shakeStarted==0) {
switch(GameData.actors[unitIds[hero]].roleId)
{
case 0:
    if(actionSequence[actionIndex]==5) {
shaking=true;
                shakeStarted=1;
                shakeType=0;
    }
    break;
case 1:
    if(actionSequence[actionIndex]==5) {
shaking=true;
                shakeStarted=1;
                shakeType=1;
    }
    break;
case 2:
    if(actionSequence[actionIndex]==5) {
shaking=true;
                shakeStarted=1;
                shakeType=0;
    }
    break;
case 3:
    if(actionSequence[actionIndex]==5) {
shaking=true;
                shakeStarted=1;
                shakeType=0;
    }
    break;
case 4:
    if(actionSequence[actionIndex]==3) {
shaking=true;
                shakeStarted=1;
                shakeType=0;
    }
    break;
case 5:
    if(actionSequence[actionIndex]==5) {
shaking=true;
                shakeStarted=1;
                shakeType=0;
    }
    break;
}

        }
        if(heroSprites[hero].getFrameIndex(actionSequence[actionIndex])>=heroSprites[hero].getFrameLength(actionSequence[actionIndex])-1)
        {
            actionRemaining--;
            actionIndex++;
            heroFirstFrame=1;
            if(actionRemaining==0)
            {
                heroStep=nextSeqIndex;
                subStep=nextSubStep;
            }
        }
    }

    /**
     * Unlisted table and skill pairs need level 0.
     */
    private static int requiredLevel(int table, int skill)
    {
        int level=0;
        switch(table)
        {
        case 0:
            if(skill==0)
            {
                level=0;
            }
            else if(skill==1)
            {
                level=8;
            }
            else if(skill==2)
            {
                level=20;
            }
            else if(skill==3)
            {
                level=36;
            }
            break;
        case 1:
            if(skill==0)
            {
                level=10;
            }
            else if(skill==1)
            {
                level=30;
            }
            else if(skill==2)
            {
                level=45;
            }
            break;
        case 2:
            if(skill==0)
            {
                level=0;
            }
            else if(skill==1)
            {
                level=0;
            }
            else if(skill==2)
            {
                level=20;
            }
            break;
        }
        return level;
    }

    // 普通攻击收招回位后调用：回位计数归零，下一次回位从头缓动
    private void resetReturnTick(int unit)
    {
        returnTick=0;
    }

    /**
     * Uses the shared static damage value from the last calculation. Blocked heroes take no
     * damage.
     */
    private void damageAllHeroes(int outcome,int mode)
    {
        for(int i=0;i<heroCount;i++)
        {
            if(heroDown[i]==1)
            {
                continue;
            }
            addEffect(1,i,2,damage);
            heroHp[i]=heroHp[i]-damage;
            if(heroHp[i]<0)
            {
                heroHp[i]=0;
            }
            if(anyHitDone==0)
            {
                bubbleState[i]=1;
                anyHitDone=1;
            }
            hurtState[i]=1;
        }
    }
}
