package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements GameScreen
{
    private static Random random = new Random();
	
    private SoundManager gameData=SoundManager.getInstance();
    private GameData gameData2=GameData.getInstance();
	
    private GameController display;
    private static int[] costs2;
    private static int[] atkValues;
    private static int[] maxMp;
    private static int[] heroMp;
    private static int[] blocked;
    private static int defeatedCount;
    private int[] counts;
    private int[] doneFlags;
    private int cursorIndex;
    private static int damage;
    private int[] effectState;
    private int heroCursor;
    private boolean isAuto;
    private int rewardType;
    private int menuPage;
    private int turn;
    private Image arrowLeft;
    private Image arrowImage;
    private static int battleStep;
    private int activeIndex;
    private int effectCapacity;
    private int effectCount;
    private int[] effectType;
    private int[] effectParam;
    private int[] effectFrame;
    private int[] effectType2;
    private int[] effectBaseY;
    private int[] effectColor;
    private int[] effectDelay;
    private int[] bubbleCounts;
    private int[] deadTimers;
    private int anyHitDone;
    private int outcome;
    private int firstFrame;
    private int outcomeDetail;
    private int menuOpen;
    private int actorIndex2;
    private int animState;
    private int cameraX;
    private int[] criticalFlags;
    private int[] dodgeFlags;
    private int[] deadFlags;
    private int[] enemyAction;
    private int actionTimer;
    private int[] enemyMpBar;
    private int[] enemyMove;
    private int critCount;
    private int enemyCount;
    private int[] enemyStartX;
    private int[] enemyStartY;
    private int[] enemyTargetX;
    private int[] enemyTargetY;
    private Sprite[] unitSprites;
    private int[] unitFrames;
    private int[] enemyHitState;
    private static int enemyCount2;
    private int[] unitIds;
    private int[] enemyBaseX;
    private int[] enemyBaseY;
    private int[] enemyOffsetX;
    private int[] enemyOffsetY;
    private static Sprite[] enemySprites;
    private static int[] enemyFrames;
    private int[] actedFlags;
    private int activeUnit;
    private int goldReward;
    private int[] expRewards;
    private int[] levelUpClass;
    private int delayA;
    private int[] iconsA;
    private int[] iconsB;
    private int[] iconsC;
    private int[] iconsD;
    private int[] iconsE;
    private int delayB;
    private int delayC;
    private int delayD;
    private int[] dropItems;
    private int[] dropSkills;
    private int[] dropEquips;
    private static int battleSerial;
    private static Random dropRandom = new Random();
    private static boolean battleMusicPending;
    private int[] actionSequence;
    private int[] actionPower;
    private int actionIndex;
    private int actionRemaining;

    private boolean isAnimationDone(int unit,int animation,int outcome)
    {
        if(unitSprites[unit].getFrameIndex(animation)>=unitSprites[unit].getFrameLength(animation)-outcome)
        {
            return true;
        }
        return false;
    }

    private void beginBattleRound(int unit,int maxMp)
    {
        firstFrame=1;
        actorIndex2=1;
        menuOpen=1;
        outcome=0;
        enemyOffsetX[unit]=0;
        enemyOffsetY[unit]=0;

        actedFlags[unit]=0;
		
        enemyFrames[unit]=0;
        enemySprites[unit].setFrame(enemyFrames[unit],0);
        healHero(unit,(GameData.heroes[unitIds[unit]].attack+GameData.heroes[unitIds[unit]].attackBonus)*GameData.heroes[unitIds[unit]].attackPct/100);
        healMp(unit,(GameData.heroes[unitIds[unit]].defense+GameData.heroes[unitIds[unit]].defenseBonus)*GameData.heroes[unitIds[unit]].defensePct/100);
        markDefeatedEnemies();
        updateQueue(1,
                    maxMp,
                    0);
        activeIndex=0;
        battleStep=1;
        if(enemyCount==2&&GameData.enemies[1].kind==14&&counts[0]<=0)
        {
            playTrack("/music/win.mid",1,7);
            grantRewards();
            battleMusicPending=true;
            cursorIndex=0;
        }
    }

    private void beginTurnPhase(int unit, int maxMp)
    {
        unitFrames[unit] = 0;
        unitSprites[unit].setFrame(unitFrames[unit], 0);
        actorIndex2 = 1;
        menuOpen = 1;
        enemyTargetX[unit] = 0;
        enemyTargetY[unit] = 0;
        cameraX = 0;
        animState = 1;
        enemyHitState[unit] = 0;
        markDefeatedHeroes();
        updateQueue(1,
                    maxMp,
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

    private void drawEffect(Graphics g,Image image,int numberStyle,int index)
    {
        switch(effectFrame[index])
        {
        case 1:
            if(effectDelay[index]<4)
            {
                // Rise phase: over four frames the number climbs from its base Y by 43, then 64,
                // then 74, then 79 pixels, so the motion slows as it nears the top.
                effectColor[index]=effectBaseY[index]-sumDivisionSeries(43,effectDelay[index],2);
                effectDelay[index]++;
            }
            else
            {
                // Keeps the final raised Y as the new base, so the bounce phase starts where the
                // rise ended.
                effectBaseY[index]=effectColor[index];
                effectDelay[index]=0;
                effectFrame[index]++;
            }
			drawNumber(g,image,numberStyle,effectType2[index],effectColor[index],2);
			break;
        case 2:
            if(effectDelay[index]<4)
            {
                // Bounce phase: the base Y is overwritten every frame, so the offsets add up (+3,
                // then -2, then +2, then -1). The number settles 2 pixels below the top of its
                // rise.
                effectColor[index]=effectBaseY[index]+alternatingOffset(3,effectDelay[index],1);
                effectBaseY[index]=effectColor[index];
                effectDelay[index]++;
            }
            else
            {
                effectBaseY[index]=effectColor[index];
                effectDelay[index]=0;
                effectFrame[index]++;
            }
			drawNumber(g,image,numberStyle,effectType2[index],effectColor[index],2);
        	break;
        case 3:
            // Hold phase: the number stays in place for three frames. The fourth frame draws
            // nothing and frees the slot.
            if(effectDelay[index]<3)
            {
                effectColor[index]=effectBaseY[index];
				drawNumber(g,image,numberStyle,effectType2[index],effectColor[index],2);
                effectDelay[index]++;
            }
            else
            {
                effectDelay[index]=0;
                effectFrame[index]=1;
                // A zero type marks this slot as inactive. effectFrame is set back to 1 so the
                // slot can be reused straight away.
                effectType[index]=0;
            }
        }
    }

    /**
     * Side 0 anchors the popup on a unitSprites unit, using its start plus the current move
     * offset. Any other side anchors it on an enemySprites unit.
     */
    private void addEffect(int side,int unit,int type,int value)
    {
        if(side==0)
        {
            effectType2[effectCount]=enemyStartX[unit]+enemyTargetX[unit];
            effectBaseY[effectCount]=enemyStartY[unit]+enemyTargetY[unit];
        }
        else
        {
            effectType2[effectCount]=enemyBaseX[unit]+enemyOffsetX[unit];
            effectBaseY[effectCount]=enemyBaseY[unit]+enemyOffsetY[unit];
        }
        effectParam[effectCount]=value;
        effectColor[effectCount]=effectBaseY[effectCount];
        effectFrame[effectCount]=1;
        effectDelay[effectCount]=0;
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
            // doneFlags stops the same defeated entry from being counted and queued a second time
            // on a later call.
            if(counts[i]>0||doneFlags[i]!=0)
            {
                continue;
            }
            deadTimers[i]=1;
            doneFlags[i]=1;
            cursorIndex++;
            updateQueue(1,0,1);
        }
    }

    private void markDefeatedHero(int hero)
    {
        // Same check as markDefeatedHeroes, but for a single index. The blocked flag keeps
        // defeatedCount from counting the same hero twice.
        if(atkValues[hero]<=0&&blocked[hero]==0)
        {
            resetGauge(hero,10,0);
            blocked[hero]=1;
            defeatedCount++;
            updateQueue(1,0,1);
        }
    }

    private void markDefeatedHeroes()
    {
        for(int i=0;i<enemyCount2;i++)
        {
            if(atkValues[i]>0||blocked[i]!=0)
            {
                continue;
            }
            resetGauge(i,10,0);
            blocked[i]=1;
            defeatedCount++;
            updateQueue(1,0,1);
        }
    }

    private void advanceToLivingEnemy(int direction)
    {
        // Loops forever if every entry has doneFlags set. Callers must make sure at least one is
        // still alive. A direction other than 0 or 1 also never moves the index.
        while(doneFlags[activeIndex]==1)
        {
            if(direction==1)
            {
                if(activeIndex<enemyCount-1)
                {
                    activeIndex++;
                }
                else
                {
                    activeIndex=0;
                }
            }
            else if(direction==0)
            {
                if(activeIndex>0)
                {
                    activeIndex--;
                }
                else
                {
                    activeIndex=enemyCount-1;
                }
            }
        }
    }

    private void advanceToLivingHero(int direction)
    {
        // Loops forever if every hero is blocked, or if direction is neither 0 nor 1.
        while(blocked[activeIndex]==1)
        {
            if(direction==1)
            {
                if(activeIndex<enemyCount2-1)
                {
                    activeIndex++;
                }
                else
                {
                    activeIndex=0;
                }
            }
            else if(direction==0)
            {
                if(activeIndex>0)
                {
                    activeIndex--;
                }
                else
                {
                    activeIndex=enemyCount2-1;
                }
            }
        }
    }

    private void skipDownedHeroCursor()
    {
        // Wraps around to 0. This only ends if at least one hero is not blocked.
        while(blocked[heroCursor]==1)
        {
            if(heroCursor<enemyCount2-1)
            {
                heroCursor++;
                continue;
            }
            heroCursor=0;
        }
    }

    /**
     * Steps one frame of a multi-frame attack state machine. deadFlags and enemyAction hold the
     * phase: 1 starts the attack animation, 2 applies damage, 3 waits on actionTimer, 4 handles
     * the target being defeated. Side 0 moves the unitSprites attacker and side 1 moves the
     * enemySprites attacker.
     */
    private void updatePlayerAction(int side)
    {
        if(side==0)
        {
            if(deadFlags[activeIndex]==1)
            {
                actionTimer=20;
                unitFrames[activeIndex]=3;
                unitSprites[activeIndex].setFrame(unitFrames[activeIndex],0);
                deadFlags[activeIndex]=2;
                return;
            }
            if(deadFlags[activeIndex]==2)
            {
                if(gaugeFull(unitSprites,activeIndex,3,4))
                {
                    // Damage is attack minus armor plus armorBonus. nextInt()%5 falls in -4..4, so
                    // the jitter is at most ±4%. For example, 50 damage can become anywhere from
                    // 48 to 52.
                    damage=GameData.enemies[activeIndex].attack-GameData.heroes[unitIds[activeUnit]].armor-GameData.heroes[unitIds[activeUnit]].armorBonus;
                    damage+=(random.nextInt()%5)*damage/100;
                    // Every hit deals at least 1, even when armor is higher than attack.
                    if(damage<=0)
                    {
                        damage=1;
                    }
                    addEffect(1,activeUnit,1,damage);
                    atkValues[activeUnit]=atkValues[activeUnit]-damage;
                    // HP is clamped at 0 so markDefeatedHeroes sees a value of 0 or less.
                    if(atkValues[activeUnit]<0)
                    {
                        atkValues[activeUnit]=0;
                    }
                    effectState[activeUnit]=1;
                    // anyHitDone ensures only the first hit of the sequence sets a bubble.
                    if(anyHitDone==0)
                    {
                        bubbleCounts[activeUnit]=1;
                        anyHitDone=1;
                    }
                }
                if(isAnimationDone(activeIndex,3,1))
                {
                    unitFrames[activeIndex]=0;
                    unitSprites[activeIndex].setFrame(unitFrames[activeIndex],0);
                    deadFlags[activeIndex]=3;
                    actionTimer=10;
                    return;
                }
                return;
            }
            if(deadFlags[activeIndex]==3)
            {
                actionTimer--;
                if(actionTimer<0)
                {
                    outcome=2;
                    firstFrame=1;
                    deadFlags[activeIndex]=0;
                    turn=0;
                    actionTimer=20;
                    return;
                }
            }
            else if(deadFlags[activeIndex]==4)
            {
                outcome=0;
                firstFrame=1;
                deadFlags[activeIndex]=0;
                turn=0;
                markDefeatedHeroes();
                activeIndex=0;
                battleStep=1;
                beginBattleRound(activeUnit,0);
                return;
            }
            return;
        }
        if(side==1)
        {
            if(enemyAction[heroCursor]==1)
            {
                actionTimer=7;
                enemyFrames[heroCursor]=3;
                enemySprites[heroCursor].setFrame(enemyFrames[heroCursor],0);
                enemyAction[heroCursor]=2;
                return;
            }
            if(enemyAction[heroCursor]==2)
            {
                if(gaugeFull(enemySprites,heroCursor,3,4))
                {
                    damage=GameData.heroes[unitIds[heroCursor]].magic+GameData.heroes[unitIds[heroCursor]].magicBonus-GameData.enemies[activeUnit].defense;
                    damage+=(random.nextInt()%5)*damage/100;
                    if(damage<=0)
                    {
                        damage=1;
                    }
                    int baseDamage=damage;
                    // counterBonus multiplies the jittered base damage. A counterBonus of 1
                    // doubles it, and 0 leaves it unchanged.
                    damage+=GameData.heroes[unitIds[heroCursor]].counterBonus*baseDamage;
                    addEffect(0,activeUnit,1,damage);
                    // Enemy HP is not clamped here, so counts can go negative. Checks for defeat
                    // use <= 0.
                    counts[activeUnit]=counts[activeUnit]-damage;
                    // effectState and bubbleCounts store heroes first, then enemies, so enemy
                    // slots are offset by enemyCount2.
                    effectState[activeUnit+enemyCount2]=1;
                }
                if(anyHitDone==0&&gaugeFull(enemySprites,heroCursor,3,4))
                {
                    bubbleCounts[activeUnit+enemyCount2]=1;
                    anyHitDone=1;
                }
                if(enemySprites[heroCursor].getFrameIndex(3)>=enemySprites[heroCursor].getFrameLength(3)-1)
                {
                    enemyFrames[heroCursor]=0;
                    enemySprites[heroCursor].setFrame(enemyFrames[heroCursor],0);
                    // A killing blow jumps to phase 4, skipping the wait in phase 3.
                    if(counts[activeUnit]<=0)
                    {
                        enemyAction[heroCursor]=4;
                    }
                    else
                    {
                        enemyAction[heroCursor]=3;
                    }
                }
                return;
            }
            if(enemyAction[heroCursor]==3)
            {
                actionTimer--;
                if(actionTimer<0)
                {
                    cameraX=2;
                    animState=1;
                    enemyAction[heroCursor]=0;
                    turn=1;
                    actionTimer=20;
                    return;
                }
            }
            else if(enemyAction[heroCursor]==4)
            {
                cameraX=-1;
                animState=1;
                enemyAction[heroCursor]=0;
                turn=1;
                enemyHitState[activeUnit]=0;
                markDefeatedEnemies();
                updateQueue(1,0,0);
                battleStep=1;
                return;
            }
        }
    }

    private void updateBattleMove(int side)
    {
        if(side==0)
        {
            if(enemyMpBar[activeIndex]==1)
            {
                unitFrames[activeIndex]=0;
                unitSprites[activeIndex].setFrame(unitFrames[activeIndex],0);
                enemyMpBar[activeIndex]=2;
                return;
            }
            if(enemyMpBar[activeIndex]==2)
            {
                // Lunge: critCount goes from 0 to 3, moving the sprite up to (-30,-18) in steps of
                // (-10,-6). Phase 3 runs the same path back to 0.
                enemyTargetX[activeIndex]=critCount*-30/3;
                enemyTargetY[activeIndex]=critCount*-18/3;
                if(critCount<3)
                {
                    critCount++;
                    return;
                }
                enemyMpBar[activeIndex]=4;
                return;
            }
            if(enemyMpBar[activeIndex]==3)
            {
                enemyTargetX[activeIndex]=critCount*-30/3;
                enemyTargetY[activeIndex]=critCount*-18/3;
                if(critCount>0)
                {
                    critCount--;
                    return;
                }
                critCount=0;
                enemyMpBar[activeIndex]=0;
                // The attack only starts once the sprite is fully back in place. The criticalFlags
                // check decides whether it starts at all.
                if(criticalFlags[activeIndex]==1)
                {
                    deadFlags[activeIndex]=1;
                    turn=1;
                    return;
                }
            }
            return;
        }
        if(side==1)
        {
            if(enemyMove[heroCursor]==1)
            {
                enemyFrames[heroCursor]=0;
                enemySprites[heroCursor].setFrame(enemyFrames[heroCursor],0);
                enemyMove[heroCursor]=2;
                return;
            }
            if(enemyMove[heroCursor]==2)
            {
                // Mirror of the side 0 lunge, but with positive X, so the sprite moves up to
                // (30,-18).
                enemyOffsetX[heroCursor]=critCount*30/3;
                enemyOffsetY[heroCursor]=critCount*-18/3;
                if(critCount<3)
                {
                    critCount++;
                    return;
                }
                enemyMove[heroCursor]=4;
                return;
            }
            if(enemyMove[heroCursor]==3)
            {
                enemyOffsetX[heroCursor]=critCount*30/3;
                enemyOffsetY[heroCursor]=critCount*-18/3;
                if(critCount>0)
                {
                    critCount--;
                    return;
                }
                critCount=0;
                enemyMove[heroCursor]=0;
                if(dodgeFlags[heroCursor]==1)
                {
                    enemyAction[heroCursor]=1;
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
		    gameData2.musicTrack=track;
			// The loop argument is ignored here. Playback always uses a musicLoop value of 1.
			gameData2.musicLoop=1;
		    gameData.play(gameData2.musicTrack,gameData2.musicLoop);
        }
        // battleStep changes whether or not music is enabled.
        battleStep=nextStep;
    }

    private void grantRewards()
    {
        int totalExp=0;
        expRewards=new int[enemyCount2];
        int[] expShares=new int[enemyCount2];
        levelUpClass=new int[enemyCount2];
        iconsA=new int[enemyCount2];
        iconsB=new int[enemyCount2];
        iconsC=new int[enemyCount2];
        iconsD=new int[enemyCount2];
        iconsE=new int[enemyCount2];
        int goldBonusPct=0;
        for(int i=0;i<enemyCount;i++)
        {
            totalExp+=GameData.enemies[i].exp;
            goldReward+=GameData.enemies[i].gold;
        }
        // The pooled EXP is split evenly across every party slot, defeated ones included. Their
        // share is lost, so survivors do not get more. With 300 EXP and 3 slots, each living hero
        // gets 100 plus expBonusPct percent of that.
        int pooledExp=battleSerial*totalExp;
        for(int i=0;i<enemyCount2;i++)
        {
            if(atkValues[i]<=0)
            {
                expRewards[i]=0;
            }
            else
            {
                expRewards[i]=pooledExp/enemyCount2+GameData.heroes[unitIds[i]].expBonusPct*(pooledExp/enemyCount2)/100;
            }
            expShares[i]=expRewards[i];
            goldBonusPct+=GameData.heroes[unitIds[i]].expBonusBase;
            // The post-battle heal is applied before the HP is saved to the hero record. A
            // defeated hero is saved with at least 1 HP.
            healHero(i,(GameData.heroes[unitIds[i]].attack+GameData.heroes[unitIds[i]].attackBonus)*GameData.heroes[unitIds[i]].attackHealPct/100);
            GameData.heroes[unitIds[i]].currentHp=atkValues[i];
            healMp(i,(GameData.heroes[unitIds[i]].defense+GameData.heroes[unitIds[i]].defenseBonus)*GameData.heroes[unitIds[i]].defenseHealPct/100);
            GameData.heroes[unitIds[i]].currentMp=heroMp[i];
            if(GameData.heroes[unitIds[i]].currentHp<=0)
            {
                GameData.heroes[unitIds[i]].currentHp=1;
            }
        }
        // expBonusBase adds up across all heroes into a percentage bonus on gold. Heroes at 10 and
        // 15 give +25%.
        goldReward+=goldBonusPct*goldReward/100;
        GameData.gold+=goldReward;
        int shareIndex=0;
        for(int i=0;i<enemyCount2;i++)
        {
            GameData.heroes[unitIds[i]].currentExp+=expShares[shareIndex];
            if(GameData.heroes[unitIds[i]].currentExp>=GameData.heroes[unitIds[i]].expNext)
            {
                // Stats are snapshotted before levelling, so the level-up screen can show old and
                // new values. delayA counts the heroes that levelled up and indexes these arrays.
                iconsA[delayA]=GameData.heroes[unitIds[i]].attack+GameData.heroes[unitIds[i]].attackBonus;
                iconsB[delayA]=GameData.heroes[unitIds[i]].defense+GameData.heroes[unitIds[i]].defenseBonus;
                iconsC[delayA]=GameData.heroes[unitIds[i]].magic;
                iconsD[delayA]=GameData.heroes[unitIds[i]].armor;
                iconsE[delayA]=GameData.heroes[unitIds[i]].luck;
                // The while loop allows several levels from one reward. Stats are recalculated
                // from growth tables at the new level rather than added to.
                while(GameData.heroes[unitIds[i]].currentExp>=GameData.heroes[unitIds[i]].expNext)
                {
                    GameData.heroes[unitIds[i]].level++;
                    GameData.heroes[unitIds[i]].currentExp=GameData.heroes[unitIds[i]].currentExp-GameData.heroes[unitIds[i]].expNext;
                    GameData.heroes[unitIds[i]].expNext=GameData.expForLevel(GameData.heroes[unitIds[i]].level);
                    GameData.heroes[unitIds[i]].attack=GameData.growthValue(GameData.heroes[unitIds[i]].growthAttack,GameData.heroes[unitIds[i]].level);
                    GameData.heroes[unitIds[i]].defense=GameData.growthValue(GameData.heroes[unitIds[i]].growthDefense,GameData.heroes[unitIds[i]].level);
                    GameData.heroes[unitIds[i]].magic=GameData.growthValue(GameData.heroes[unitIds[i]].growthMagic,GameData.heroes[unitIds[i]].level);
                    GameData.heroes[unitIds[i]].armor=GameData.growthValue(GameData.heroes[unitIds[i]].growthArmor,GameData.heroes[unitIds[i]].level);
                    GameData.heroes[unitIds[i]].luck=GameData.growthValue(GameData.heroes[unitIds[i]].growthLuck,GameData.heroes[unitIds[i]].level);
                }
                levelUpClass[delayA]=GameData.heroes[unitIds[i]].classId;
                delayA++;
            }
            shareIndex++;
        }
        int roll=0;
        for(int i=0;i<enemyCount;i++)
        {
            int[] candidates=null;
            // roll falls in 0..99. The enemy drops something only when roll is below dropChance,
            // so 0 never drops and 100 always drops.
            if((roll=Math.abs(dropRandom.nextInt()%100))>=GameData.enemies[i].dropChance)
            {
                continue;
            }
            // Gives 1 to dropMax items. A dropMax of 0 would throw on the modulo.
            int dropCount=Math.abs(dropRandom.nextInt()%GameData.enemies[i].dropMax)+1;
            // Candidates come from every item, skill and spell whose level falls in the enemy's
            // minLevel..maxLevel range. If none match, candidates stays null and the draw below
            // fails.
            for(int j=0;j<35;j++)
            {
                if(GameData.itemLevels[j]>=GameData.enemies[i].minLevel&&GameData.itemLevels[j]<=GameData.enemies[i].maxLevel)
                {
                    candidates=ArrayUtil.append(candidates,j);
                }
            }
            for(int j=0;j<70;j++)
            {
                if(GameData.skillLevels[j]>=GameData.enemies[i].minLevel&&GameData.skillLevels[j]<=GameData.enemies[i].maxLevel)
                {
                    candidates=ArrayUtil.append(candidates,j+200);
                }
            }
            for(int j=0;j<16;j++)
            {
                if(GameData.spellLevels[j]>=GameData.enemies[i].minLevel&&GameData.spellLevels[j]<=GameData.enemies[i].maxLevel)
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
                    dropEquips=ArrayUtil.append(dropEquips,candidates[roll]-500);
                    delayD++;
                }
                else if(candidates[roll]>=200)
                {
                    GameData.addSkill(candidates[roll]-200,false);
                    dropSkills=ArrayUtil.append(dropSkills,candidates[roll]-200);
                    delayC++;
                }
                else
                {
                    GameData.addItem(candidates[roll],false);
                    dropItems=ArrayUtil.append(dropItems,candidates[roll]);
                    delayB++;
                }
                dropCount--;
            }
        }
    }

    /**
     * Frame counts per animation id. Any id not listed, including 21, uses the default of 4.
     */
    private static int getFrameCount(int animation) {
switch(animation)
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

private static boolean isLoopingAnimation(int animation)
{
	boolean looping=false;
	switch(animation)
    {
    case 12:
        looping=true;
		break;
    case 18:
        looping=true;
		break;
    case 19:
        looping=true;
		break;
    case 20:
        looping=true;
		break;
    case 22:
        looping=true;
		break;
    case 23:
        looping=true;
		break;
    }
    return looping;
}

    /**
     * HP is capped at costs2, which holds the maximum. There is no lower clamp, so a negative
     * amount can reduce HP.
     */
    private static void healHero(int index,int amount)
    {
        atkValues[index]+=amount;
        if(atkValues[index]>costs2[index])
        {
            atkValues[index]=costs2[index];
        }
    }

    private static void healMp(int index,int amount)
    {
        heroMp[index]+=amount;
        if(heroMp[index]>maxMp[index])
        {
            heroMp[index]=maxMp[index];
        }
    }

    /**
     * Plays actionSequence one entry at a time. Each finished animation moves actionIndex forward.
     * When actionRemaining reaches 0, the given outcome values are stored.
     */
    private void runEnemyAction(int unit,int outcome,int outcomeDetail)
    {
        if(firstFrame==1)
        {
            enemyFrames[unit]=actionSequence[actionIndex];
            enemySprites[unit].setFrame(enemyFrames[unit],0);
            firstFrame=0;
        }
        if(gaugeFull(enemySprites,unit,actionSequence[actionIndex],4))
        {
            damage=GameData.heroes[unitIds[unit]].magic+GameData.heroes[unitIds[unit]].magicBonus-GameData.enemies[activeIndex].defense;
            damage+=(random.nextInt()%5)*damage/100;
            // actionPower scales the jittered damage as a percentage. 100 keeps it unchanged, and
            // 20 gives one fifth before the minimum of 1.
            damage=damage*actionPower[actionIndex]/100;
            if(damage<=0)
            {
                damage=1;
            }
            addEffect(0,activeIndex,2,damage);
            counts[activeIndex]=counts[activeIndex]-damage;
            effectState[activeIndex+enemyCount2]=1;
        }
        if(anyHitDone==0&&gaugeFull(enemySprites,unit,actionSequence[actionIndex],4))
        {
            bubbleCounts[activeIndex+enemyCount2]=1;
            anyHitDone=1;
        }
        // Nine frames before the end, the class-specific finishing animation opens menuPage once.
        // Class 4 checks animation 3 instead of 5, and only class 1 sets rewardType to 1.
        if(enemySprites[unit].getFrameIndex(actionSequence[actionIndex])>=enemySprites[unit].getFrameLength(actionSequence[actionIndex])-9&&menuPage==0) {
switch(GameData.heroes[unitIds[unit]].classId)
{
case 0:
    if(actionSequence[actionIndex]==5) {
isAuto=true;
                menuPage=1;
                rewardType=0;
    }
    break;
case 1:
    if(actionSequence[actionIndex]==5) {
isAuto=true;
                menuPage=1;
                rewardType=1;
    }
    break;
case 2:
    if(actionSequence[actionIndex]==5) {
isAuto=true;
                menuPage=1;
                rewardType=0;
    }
    break;
case 3:
    if(actionSequence[actionIndex]==5) {
isAuto=true;
                menuPage=1;
                rewardType=0;
    }
    break;
case 4:
    if(actionSequence[actionIndex]==3) {
isAuto=true;
                menuPage=1;
                rewardType=0;
    }
    break;
case 5:
    if(actionSequence[actionIndex]==5) {
isAuto=true;
                menuPage=1;
                rewardType=0;
    }
    break;
}

        }
        if(enemySprites[unit].getFrameIndex(actionSequence[actionIndex])>=enemySprites[unit].getFrameLength(actionSequence[actionIndex])-1)
        {
            actionRemaining--;
            actionIndex++;
            firstFrame=1;
            if(actionRemaining==0)
            {
                this.outcome=outcome;
                this.outcomeDetail=outcomeDetail;
            }
        }
    }

    /**
     * Unlisted skill and level pairs return 0 power.
     */
    private static int getActionPower(int skill, int level)
    {
        int power=0;
        switch(skill)
        {
        case 0:
            if(level==0)
            {
                power=0;
            }
            else if(level==1)
            {
                power=8;
            }
            else if(level==2)
            {
                power=20;
            }
            else if(level==3)
            {
                power=36;
            }
            break;
        case 1:
            if(level==0)
            {
                power=10;
            }
            else if(level==1)
            {
                power=30;
            }
            else if(level==2)
            {
                power=45;
            }
            break;
        case 2:
            if(level==0)
            {
                power=0;
            }
            else if(level==1)
            {
                power=0;
            }
            else if(level==2)
            {
                power=20;
            }
            break;
        }
        return power;
    }

    /**
     * Uses the shared static damage value from the last calculation. Blocked heroes take no
     * damage.
     */
    private void damageAllHeroes(int outcome,int mode)
    {
        for(int i=0;i<enemyCount2;i++)
        {
            if(blocked[i]==1)
            {
                continue;
            }
            addEffect(1,i,2,damage);
            atkValues[i]=atkValues[i]-damage;
            if(atkValues[i]<0)
            {
                atkValues[i]=0;
            }
            if(anyHitDone==0)
            {
                bubbleCounts[i]=1;
                anyHitDone=1;
            }
            effectState[i]=1;
        }
    }
}
