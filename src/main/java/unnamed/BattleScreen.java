package unnamed;

import java.io.IOException;
import java.util.Random;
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
	private GameController display;
	private int errorCode;
	private int battleTick = 0;
	private static int gameState = 1;
	private static int[] heroMaxHp;// 最大hp
	private static int[] heroHp;// 当前hp
	private static int[] heroMaxMp;// 最大mp
	private static int[] heroMp;// 当前mp
	private static int[] expGains;
	private static int defeatedCount;
	private int[] counts;
	private int[] doneFlags;
	private int heroCursor;
	private static int frameTick;
	private int[] effectState;
	private int effectMode;
	private boolean isAuto;
	private int[] flashColors;
	private int comboCount;
	private boolean isWin;
	private int menuPage;
	private int scrollOffset;
	private int animFrame;
	private int menuRows;
	private int cursorMax;
	private int menuSize;
	private String[] itemNames;
	private int[] itemIds;
	private String[] descriptions;
	private String[] partyNames;
	private int[] partyIds;
	private int[] partyCosts;
	private String[] partyDescs;
	private boolean selecting;
	private static boolean healed;
	private int spinFrame;
	private int animFrame2;
	private int animCounter;
	private int animLength;
	private int depth;
	private int animPhase;
	private Image cornerImage;
	private Image edgeImage;
	private Image boxImage;
	private Image backgroundImage;
	private Image frameImage;
	private Image background;
	private Image backImageA;
	private Image backImageB;
	private Image backImageC;
	private Image arrowLeft;
	private Image arrowRight;
	private Image frameWide;
	private Image gaugeImage;
	private Image barBgImage;
	private Image battleWordImage;
	private Image battleFontImage;
	private Image cardSheet;
	private Image avatars[];
	private int avatarIndex;
	private Image overlayImageA;
	private Image overlayImageB;
	private Image overlayImageC;
	private Image selectIcon;
	private int flashTimer;
	private static int battleStep;
	private int attackMode;
	private int hitCount;
	private int outcome;
	private int firstFrame;
	private int outcomeDetail;
	private Image stateIcons;
	private int curveCount;
	private int curveLength;
	private int[] animSeqA;
	private int[] animSeqB;
	private int[] animSeqC;
	private int[][] moveCurvesA;
	private int[][] moveCurvesB;
	private int[][] moveCurvesC;
	private int[][] moveCurvesD;
	private Image attackNumberImage;
	private Image skillNumberImage;
	private Image aidNumberImage;
	private int effectCapacity;
	private int effectCount;
	private int[] effectType;
	private int[] effectParam;
	private int[] effectFrame;
	private int[] effectX;
	private int[] effectBaseY;
	private int[] effectColor;
	private int[] effectDelay;
	private Sprite castEffect;
	private static String shifaEffectPath = "/effect/effect_shifa.ani";
	private static String shifaEffectDir = "/effect/";
	private int castFrame;
	private Sprite[] effectSprites;
	private static String ziliaoEffectPath = "/effect/effect_ziliao.ani";
	private static String ziliaoEffectDir = "/effect/";
	private int[] effectActive;
	private Sprite[] bubbles;
	private static String shoujiEffectPath = "/effect/effect_shouji.ani";
	private static String shoujiEffectDir = "/effect/";
	private int[] bubbleCounts;
	private Sprite[] deadEffects;
	private static String deadEffectPath = "/effect/dead.ani";
	private static String deadEffectDir = "/effect/";
	private int[] deadTimers;
	private Sprite[] labelSprites;
	private static String leiRolePath = "/role/lei.ani";
	private static String leiRoleDir = "/role/";
	private int[] labelFlags;
	private boolean hasLeiAnim;
	private int badgeMode;
	private int anyHitDone;
	private int deathState;
	private int phase;
	private int actionQueueSize;
	private int step;
	private int menuOpen;
	private int menuIndex;
	private int[] actionQueue;
	private int actorIndex;
	private int menuLevel;
	private int targetIndex;
	private int selectCount;
	private int animState;
	private int cameraX;
	private int[] criticalFlags;
	private int[] dodgeFlags;
	private int[] enemyAction;
	private int[] deadFlags;
	private int hpBarMax;
	private int[] counterFlags;
	private int[] enemyMpBar;
	private int[] hitFlags;
	private int[] heroMove;
	private int[] damageTexts;
	private int[] damageValues;
	private int damageCount;
	private int damageLifetime;
	private int[] critValues;
	private int mpBarMax;
	private int critCount;
	private static String battleRoleDir = "/role/battle/";
	private static String battleRoleDirB = "/role/battle/";
	private int enemyCount;// 怪物数目
	private int[] enemyStartX;
	private int[] enemyStartY;
	private int[] enemyTargetX;
	private int[] enemyTargetY;
	private Sprite[] enemySprites;
	private int[] enemyDefense;
	private int[] enemyHitState;
	private int[] enemyState;
	private int[] enemyIds;// 怪物id
	private static int heroCount;// 出战英雄数目
	private int[] heroSlotIndices;
	private int[] heroBaseX;
	private int[] heroBaseY;
	private int[] heroOffsetX;
	private int[] heroOffsetY;
	private int[] projX;
	private int[] projY;
	private static Sprite[] heroSprites;
	private static int[] heroFrames;
	private static int[] heroFrameSets;
	private int[] actedFlags;
	private int[] unitIds;
	private static int totalUnits;// 双方总数
	private static int[] baseTimes;// 双方行动各自出手时间
	private static int[] delayTimes;// 双方行动各自延迟时间
	private static int[] times;// 双方行动总时间
	private static int[] tempTimes;
	private int activeIndex;
	private static int[] attackOrder;// 双方出手顺序
	private static int[] tempOrder;
	private int cardCount;
	private int stepIndex;
	private int cardOrder[];
	private int[] unitRow;// 每方行号
	private Image bulletIcon;
	private static int rewardState;
	private static int rewardTimer;
	private int lastSelected;
	private int lastTarget;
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
	private int hitFlashTimer;
	private int hitCountdown;
	private int escapeFlag;
	private int projectileCount;
	private int trailStep;
	private int trailCapacity;
	private int[] trailX;
	private int[] trailY;
	private int[] trailFrame;
	private int[] trailColor;
	private int projTargetX;
	private int projTargetY;
	private int actionIndex;
	private int actionRemaining;
	private int[] expRewards;
	private int[] expBonus;
	private int goldReward;
	private int[] iconsA;
	private int[] iconsB;
	private int[] iconsC;
	private int[] iconsD;
	private int[] iconsE;
	private int delayA;
	private int delayB;
	private int delayC;
	private int[] dropItems;
	private int[] dropSkills;
	private int[] dropEquips;
	private static int battleSerial;
	private static Random dropRandom = new Random();
	private static boolean battleMusicPending;
	private int[] actionSequence;
	private int[] actionPower;
	private int lastActor;
	private int effectTick;

	public BattleScreen() 
	{
		flashColors = new int[]{1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0};
		menuPage = 0;
		scrollOffset = 0;
		cursorMax = 10;
		spinFrame = 0;
		animLength = 5;
		depth = animLength;
		animPhase = 0;
		outcome = 0;
		firstFrame = 0;
		outcomeDetail = 0;
		curveCount = 6;
		curveLength = 6;
		animSeqA = new int[]{3, 1, 12, 7, 16, 13};
		animSeqB = new int[]{5, 5, 5, 5, 4, 5};
		animSeqC = new int[]{4, 4, 4, 5, 4, 4};
		// Each curve table is 6 rows of 6 values, matching curveCount and curveLength.
		moveCurvesA = new int[][]{{2, 1, 0, -1, 1, 5}, {3, 4, 7, 23, 32, 40}, {36, 39, 43, 61, 66, 70},
				{69, 71, 71, 74, 71, 67}, {70, 69, 65, 52, 41, 33}, {36, 35, 28, 13, 6, 1}};
		moveCurvesB = new int[][]{{44, 45, 50, 70, 77, 84}, {81, 82, 88, 98, 100, 100}, {100, 100, 99, 91, 85, 79},
				{81, 79, 76, 58, 48, 41}, {44, 42, 38, 28, 24, 25}, {24, 24, 26, 33, 39, 46}};
		moveCurvesC = new int[][]{{2, 3, 8, 20, 31, 39}, {3, 1, 1, -2, 1, 5}, {36, 33, 29, 11, 6, 2}, {69, 68, 65, 49, 40, 32},
				{70, 71, 72, 73, 71, 67}, {36, 37, 44, 59, 66, 71}};
		moveCurvesD = new int[][]{{44, 42, 37, 28, 24, 25}, {81, 79, 76, 58, 48, 41}, {100, 100, 99, 91, 85, 79},
				{81, 83, 88, 98, 100, 100}, {44, 45, 50, 70, 77, 84}, {24, 24, 25, 33, 39, 46}};
		// The effect, damage, crit and trail buffers are fixed at 10 entries. Their counters start
		// at 0.
		effectCapacity = 10;
		effectCount = 0;
		effectType = new int[effectCapacity];
		effectParam = new int[effectCapacity];
		effectFrame = new int[effectCapacity];
		effectX = new int[effectCapacity];
		effectBaseY = new int[effectCapacity];
		effectColor = new int[effectCapacity];
		effectDelay = new int[effectCapacity];
		castFrame = 0;
		badgeMode = 0;
		anyHitDone = 0;
		deathState = 0;
		selectCount = 1;
		hpBarMax = 20;
		damageTexts = new int[10];
		damageValues = new int[10];
		damageCount = 0;
		damageLifetime = 20;
		critValues = new int[10];
		mpBarMax = 40;
		critCount = 0;
		int[] jumpOffsetsA = new int[]{-12, -24, -32, -30, -24, -12, 3, 0};
		int[] jumpOffsetsB = new int[]{-8, -15, -20, -18, -15, -8, 2, 0};
		projX = new int[2];
		projY = new int[2];
		lastSelected = -1;
		lastTarget = -1;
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
		hitFlashTimer = 0;
		hitCountdown = 0;
		escapeFlag = 0;
		projectileCount = 0;
		trailStep = 1;
		trailCapacity = 10;
		trailX = new int[trailCapacity];
		trailY = new int[trailCapacity];
		trailFrame = new int[trailCapacity];
		trailColor = new int[trailCapacity];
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
    	battleSerial = 1;
    	
    	display = new GameController();
    	
    	if(GameData.musicEnabled){
    		gameData.musicPath = "/music/zhandou.mid";
			gameData.musicId = -1;
			soundManager.playTrack(gameData.musicPath, gameData.musicId);
    	}
		// Cleared on every init(), whether or not music started.
		battleMusicPending = false;
		{
			partyIds = new int[16];
			partyNames = new String[16];
			partyDescs = new String[16];
			partyCosts = new int[16];
 
			int[] selected = new int[16];
			int idx = 0;
 
			if (GameData.partyMembers != null) {
				// 每种角色只记一次
				for (int c = 0; c < GameData.partyMembers.length; c++) {
					// Units of type 5 are left out of the list. selected is indexed by unit id, so
					// ids must be below 16. Each id is added at most once, even if it appears in
					// several party entries.
					if (GameData.unitTypes[GameData.partyMembers[c][0]] != 5) {
						if (selected[GameData.partyMembers[c][0]] == 0) {
							partyIds[idx] = GameData.partyMembers[c][0];
							selected[partyIds[idx]] = 1;
							
							partyNames[idx] = GameData.unitNames[partyIds[idx]];
							partyDescs[idx] = GameData.unitDescs[partyIds[idx]];
							partyCosts[idx] = GameData.getUnitCost(partyIds[idx]);
 
							idx++;
						}
					}
				}
 
				// The arrays were just allocated, so these checks always pass. Each array is cut
				// down to exactly idx entries, which gives length 0 when nobody qualified.
				if (partyIds != null) {
					final int[] tmp = new int[idx];
					System.arraycopy(partyIds, 0, tmp, 0, idx);
					partyIds = tmp;
				}
				if (partyNames != null) {
					final String[] tmp = new String[idx];
					System.arraycopy(partyNames, 0, tmp, 0, idx);
					partyNames = tmp;
				}
				if (partyCosts != null) {
					final int[] tmp = new int[idx];
					System.arraycopy(partyCosts, 0, tmp, 0, idx);
					partyCosts = tmp;
				}
				if (partyDescs != null) {
					final String[] tmp = new String[idx];
					System.arraycopy(partyDescs, 0, tmp, 0, idx);
					partyDescs = tmp;
				}
			} else {
				// With no party data, only partyNames is set to null. partyIds, partyDescs and
				// partyCosts keep the 16-entry arrays allocated above.
				partyNames = null;
			}
		}
        // One enemy per enemy slot.
        enemyCount = GameData.enemySlots.length;      
 
        heroCount = 0;
		// Counts the in-party hero slots. The cap below means only the first three of them take
		// part.
		for (int c = 0; c < GameData.heroSlots.length; c++) {
			if (GameData.heroSlots[c].inParty) {
				heroCount++;
			}
		}
        if (heroCount > 3) {
            // Every per-hero array below is sized from this capped count.
            heroCount = 3; // 最多三名英雄出战
        }
     	
		heroSlotIndices = new int[heroCount];
		expGains = new int[heroCount];
		defeatedCount = 0;
			
		enemySprites = new Sprite[enemyCount];
		heroSprites = new Sprite[heroCount];
		enemyStartX = new int[enemyCount];
        enemyStartY = new int[enemyCount];
        enemyTargetX  = new int[enemyCount];
        enemyTargetY  = new int[enemyCount];
       
        heroBaseX = new int[heroCount];
		heroBaseY = new int[heroCount];
        heroOffsetX = new int[heroCount];
        heroOffsetY = new int[heroCount];
        
        // Placement covers only 1 to 3 units on each side. Any other count leaves every position
        // at 0.
        switch(enemyCount)
		{
		 case 1:
		   enemyStartX[0]=35;
	       enemyStartY[0]=165;
		   break;
		 case 2:
			enemyStartX[0]=25;
		    enemyStartY[0]=150;
		    enemyStartX[1]=40;
		    enemyStartY[1]=185;
		    break;
		 case 3:
			enemyStartX[0]=20;
		    enemyStartY[0]=135;
		    enemyStartX[1]=45;
		    enemyStartY[1]=165;
		    enemyStartX[2]=30;
		    enemyStartY[2]=200;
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
 
		enemyDefense = new int[enemyCount];
		enemyHitState = new int[enemyCount];
		enemyState = new int[enemyCount];
		enemyIds = new int[enemyCount];
 
		counts = new int[enemyCount];
		doneFlags = new int[enemyCount];
 
		heroFrames = new int[heroCount];
		heroFrameSets = new int[heroCount];
		actedFlags = new int[heroCount];
		unitIds = new int[heroCount];
		heroMaxHp = new int[heroCount];
		heroHp = new int[heroCount];
		heroMaxMp = new int[heroCount];
		heroMp = new int[heroCount];
		
		criticalFlags = new int[enemyCount];
		enemyAction = new int[enemyCount];
		dodgeFlags = new int[heroCount];
		deadFlags = new int[heroCount];
		counterFlags = new int[enemyCount];
		enemyMpBar = new int[enemyCount];
		hitFlags = new int[heroCount];
		heroMove = new int[heroCount];
 
		// 存储双方数量总和
		totalUnits = enemyCount + heroCount;

		baseTimes = new int[totalUnits];
		delayTimes = new int[totalUnits];
		times = new int[totalUnits];
		tempTimes = new int[totalUnits];
		attackOrder = new int[totalUnits];
		tempOrder = new int[totalUnits];
		unitRow = new int[totalUnits];
		cardCount = 6;
		stepIndex = 0;
		cardOrder = new int[cardCount];
 
		effectState = new int[totalUnits];
 
		System.out.println("enemyNum1:    " + enemyCount);
 
		for (int k = 0; k < enemyCount; k++) {
			enemyIds[k] = GameData.enemySlots[k].enemyId;
			counts[k] = GameData.enemySlots[k].count;
			System.out.println("enemyID[i]1:    " + enemyIds[k]);
		}

		int k1 = 0;
        // Stops at heroCount, so only the first three in-party heroes fill unitIds, HP and MP.
        // heroSlotIndices maps each battle index back to its GameData.heroSlots index.
        for (int k = 0; k < GameData.heroSlots.length && k1 < heroCount; k++) {
			if (GameData.heroSlots[k].inParty) {
				unitIds[k1] = GameData.heroSlots[k].heroId;
				heroHp[k1] = GameData.heroSlots[k].hpValue;
				// Max HP and MP are base plus extra, while current HP and MP come straight from
				// the slot.
				heroMaxHp[k1] = GameData.heroSlots[k].hpBase
						+ GameData.heroSlots[k].hpExtra;
				heroMp[k1] = GameData.heroSlots[k].mpValue;
				heroMaxMp[k1] = GameData.heroSlots[k].mpBase
						+ GameData.heroSlots[k].mpExtra;
				heroSlotIndices[k1] = k;
 
				k1++;
			}
		} 
		 
		// Must run after enemyIds is filled and the hero count is fixed, because it sizes and
		// loads its sprites from them.
		loadBattleAssets();
		
		try { 
			// Values other than 0, 1 and 3 leave background unchanged. On the first battle that
			// means it stays null.
			switch (gameData.battleBack) {
			case 0:
				background = Image.createImage("/ui/battlebackA.png");
				break;
			case 1:
				background = Image.createImage("/ui/battlebackB.png");
				break;
			case 3:
				background = Image.createImage("/ui/battlebackE.png");
				break;
			}
			overlayImageA = Image.createImage("/ui/selectplate1.png");
			selectIcon = Image.createImage("/ui/menuselecticon.png");
			cardSheet = Image.createImage("/ui/roleface.png");
			avatars = new Image[heroCount];
			for (int k = 0; k < heroCount; k++) {
				// Hero ids outside 0 to 5 leave that avatar null.
				switch (unitIds[k]) {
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
			stateIcons = Image.createImage("/ui/sanguouiziti.png");
			backImageA = Image.createImage("/ui/back1.png");
			backImageC = Image.createImage("/ui/back3.png");
			backImageB = Image.createImage("/ui/back2.png");
			
			battleFontImage = Image.createImage("/ui/zhandouziti.png");
 
			battleWordImage = Image.createImage("/ui/battleWord.png");
 
			attackNumberImage = Image.createImage("/effect/attacknumber.png");
			skillNumberImage = Image.createImage("/effect/skillsnumber.png");
			aidNumberImage = Image.createImage("/effect/aidnumber.png");
			overlayImageB = Image.createImage("/ui/selectplate2.png");
			overlayImageC = Image.createImage("/ui/selectplate3.png");
			gaugeImage = Image.createImage("/ui/number1.png");
 
			frameWide = Image.createImage("/ui/mq.png");
 
			arrowLeft = Image.createImage("/ui/battlearrow1.png");
			arrowRight = Image.createImage("/ui/battlearrow3.png");
			cornerImage = Image.createImage("/ui/kuang1.png");
			edgeImage = Image.createImage("/ui/kuang2.png");
			boxImage = Image.createImage("/ui/kuang3.png");
			Image.createImage("/ui/kuang4.png");
			Image.createImage("/ui/kuang5.png");
			backgroundImage = Image.createImage("/ui/kuang6.png");
			frameImage = Image.createImage("/ui/kuang8.png");
 
			barBgImage = Image.createImage("/ui/gang.png");
 
	        bulletIcon =Image.createImage("/ui/jia.png");
		} catch (IOException ioe) {
 
			ioe.printStackTrace();
		}
 
        phase = 1;
        step = 0; 
        menuOpen = 1;
        // The queue has room for 11 entries.
        actionQueueSize = 11;
        actionQueue = new int[actionQueueSize];
        cameraX = 0;
        animState = 1;
        actorIndex = 1;
        menuLevel = 1;
        // attackOrder starts as the identity, so attackOrder[k] == k here. The loops below
        // therefore index baseTimes and unitRow directly by unit index: heroes first, then
        // enemies.
        for (int k = 0; k < totalUnits; k++) {
            attackOrder[k] = k;
            delayTimes[k] = 0;
        }
 
        int nameIdx = 0;
        int chkNum = 0;
        for (int k = 0; k < totalUnits; k++) {
 
            // 先排英雄，出手时间 = 160 - 速度
            while (nameIdx < GameData.heroSlots.length && k < heroCount) {
                if (!GameData.heroSlots[nameIdx].inParty) {
                	nameIdx++;
                    continue;
                }
                // Base time is 160 minus the speed after the percentage bonus, using integer
                // division. For example, speed 60 with speedBonus 50 gives 160 - (60 + 50*60/100)
                // = 160 - 90 = 70.
                baseTimes[attackOrder[k]] = 160 - (GameData.heroSlots[nameIdx].speed + GameData.heroSlots[nameIdx].speedBonus
                		* GameData.heroSlots[nameIdx].speed / 100);
                unitRow[attackOrder[k]] = GameData.heroSlots[nameIdx].heroId;
                k++;
                nameIdx++;
            }
            // Enemies get no bonus, so their base time is simply 160 - speed, taken from the enemy
            // slot matching this turn slot.
            baseTimes[attackOrder[k]] = 160 - GameData.enemySlots[k - heroCount].speed;
 
            int ids = GameData.enemySlots[k - heroCount].enemyId;
            int t = 0;
 
            switch (ids) {
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    t = 1;
                    break;
                case 18:
                case 19:
                case 20:
                    t = 1;
                    break;
                case 22:
                case 23:
                case 24:
                    t = 1;
                    break;
            }
            // chkNum counts the fixed-row enemies. That keeps them from shifting the row numbers
            // of the ordinary enemies after them.
            if (t != 0) {
                // 这些怪物固定在第9行
                unitRow[attackOrder[k]] = 9;
                chkNum++;
            } else {
                // This simplifies to 6 + n, where n counts only the enemies placed so far that are
                // not fixed to row 9. For example, the first ordinary enemy goes to row 6 and the
                // next to row 7, even if a fixed-row enemy sits between them.
                unitRow[attackOrder[k]] = 10 - (4 - (k - chkNum - heroCount));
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
			// One sprite per enemy slot, in the same order as enemyIds and enemyStartX.
			enemySprites[k] = new Sprite(GameData.enemySlots[k].spriteName, battleRoleDir);
		}
 
		int j = 0;
		for (int i = 0; i < GameData.heroSlots.length; i++) {
			if (!GameData.heroSlots[i].inParty) {
				continue;
			}
 
			// Hero sprites use the same in-party order and three-hero limit as init(), so
			// heroSprites[j] matches unitIds[j].
			heroSprites[j] = new Sprite(GameData.heroSlots[i].spriteName, battleRoleDirB);
			j++;
			if (j >= heroCount) {
				break;
			}
		}
 
		castEffect = new Sprite(shifaEffectPath, shifaEffectDir);
 
		effectActive = new int[heroCount];
		effectSprites = new Sprite[heroCount];
		for (int k = 0; k < heroCount; k++) {
			effectSprites[k] = new Sprite(ziliaoEffectPath, ziliaoEffectDir);
		}
 
		// Hit-bubble sprites cover every unit, heroes first and then enemies, matching the
		// turn-slot numbering.
		bubbleCounts = new int[totalUnits];
		bubbles = new Sprite[totalUnits];
		for (int k = 0; k < totalUnits; k++) {
			bubbles[k] = new Sprite(shoujiEffectPath, shoujiEffectDir);
		}
 
		deadTimers = new int[enemyCount];
		deadEffects = new Sprite[enemyCount];
		for (int k = 0; k < enemyCount; k++) {
			deadEffects[k] = new Sprite(deadEffectPath, deadEffectDir);
		}
 
		hasLeiAnim = false;
		labelSprites = null;
		System.out.println("enemyNum:    " + enemyCount);
 
		for (int k = 0; k < enemyCount; k++) {
			System.out.println("enemyID[i]:    " + enemyIds[k]);

			// 这几种怪物需要额外的雷动画
			if (enemyIds[k] == 11 || enemyIds[k] == 13 || enemyIds[k] == 17) {
                labelFlags = new int[totalUnits];
				labelSprites = new Sprite[totalUnits];
				for (int m = 0; m < totalUnits; m++) {
					labelSprites[m] = new Sprite(leiRolePath, leiRoleDir);
				}
 
				hasLeiAnim = true;
			}
		}
	}
     
     public final void release()
     {
    	expRewards = null;
 
	   iconsA = null;
	   iconsB = null;
	   iconsC = null;
	   iconsD = null;
	   iconsE = null;
	 
	   dropItems = null;
	   dropSkills = null;
	   dropEquips = null;		
	   background = null;
	   bulletIcon = null;
	   cornerImage = null;
	   edgeImage = null;
	   boxImage = null;
	   backgroundImage = null;
	   frameImage = null;
	   backImageA = null;
	   backImageB = null;
	   backImageC = null;
	   arrowLeft = null;
	   arrowRight = null;
	   frameWide = null;
	   gaugeImage = null;
	   barBgImage  = null;
	   battleWordImage = null;
 
	   overlayImageA= null;
	   overlayImageB= null;
	   overlayImageC= null;
	   selectIcon= null;
	   attackNumberImage= null;
	   skillNumberImage= null;
	   aidNumberImage= null;
	   cardSheet= null;
 
	   avatars= null;
	   partyIds= null;
	   partyNames= null;
	   partyDescs= null;
	   partyCosts= null;
	   heroSlotIndices = null;
	   expGains = null;

	   enemyStartX = null;
       enemyStartY = null;
       enemyTargetX  = null;
       enemyTargetY  = null;
 
       heroBaseX = null;
	   heroBaseY = null;
       heroOffsetX = null;
       heroOffsetY = null;
	   enemyDefense = null;
	   enemyHitState = null;
	   enemyState = null;
	   enemyIds = null;
	   counts = null;
	   doneFlags = null;
	   heroFrames = null;
	   heroFrameSets = null;
	   actedFlags = null;
	   unitIds = null;

	   heroMaxHp = null;
	   heroHp = null;
	   heroMaxMp = null;
	   heroMp = null;

	   criticalFlags = null;
	   enemyAction = null;
	   dodgeFlags = null;
	   deadFlags = null;
	   counterFlags = null;
	   enemyMpBar = null;
	   hitFlags = null;
	   heroMove = null;	
	   
	   baseTimes = null;
	   delayTimes = null;
	   times = null;
	   tempTimes = null;
	   attackOrder = null;
	   tempOrder = null;
	   unitRow = null;
	   cardOrder= null;
	   effectState= null;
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
        	// labelSprites exists only when an enemy needed the lei animation, hence the null
        	// check.
        	if(labelSprites!=null)labelSprites[i].release();
        }
        for (int i = 0; i < enemyCount; i++) {
        	deadEffects[i].release();
        }
        for (int i = 0; i < heroCount; i++) {
        	effectSprites[i].release();
        }
	}                                	
}
