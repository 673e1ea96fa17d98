package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Battle scene that runs one frame per update2 call. Turn-order slots below playerCount hold
 * heroes. Slots at playerCount or above hold enemies, and an enemy's own index is its slot minus
 * playerCount. Static fields keep their values between battles until something resets them.
 */
public final class BattleScreen implements Scene {

    private static Random random = new Random();
    private SoundManager gameData = SoundManager.getInstance();
    private GameData gameData2 = GameData.getInstance();
    private GameController display;
    private int errorCode;
    private int battleTick = 0;
    private static int gameState = 1;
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
    private boolean flashing;
    private boolean isAuto;
    private int rewardType;
    private int menuPage;
    private int phase;
    private String[] names;
    private int[] costs;
    private String[] itemNames;
    private int[] itemIds;
    private int[] itemCounts;
    private String[] itemDescs;
    private boolean isWin;
    private static boolean healed;
    private int comboCount;
    private int cursorMax;
    private int menuSize;
    private int menuTop;
    private Image background;
    private Image backImageA;
    private Image backImageB;
    private Image arrowLeft;
    private Image arrowRight;
    private Image barFillImage;
    private Image barBgImage;
    private Image battleWordImage;
    private Image battleFontImage;
    private Image cardSheet;
    private Image[] avatars;
    private int actorIndex;
    private Image overlayImageA;
    private Image btnHighlightImage;
    private Image overlayImageC;
    private Image barImage;
    private int unitIndex;
    private static int battleStep;
    private int activeIndex;
    private int lastActor;
    private int animating;
    private int animFrame2;
    private int animCounter;
    private int depth;
    private int animLength;
    private int[] animSeqA;
    private int[] animSeqB;
    private int[] animSeqC;
    private Sprite badge;
    private int badgeMode;
    private Sprite[] effectSprites;
    private int[] effectTimers;
    private Sprite[] bubbles;
    private int[] bubbleCounts;
    private Sprite[] deadEffects;
    private int[] deadTimers;
    private Sprite[] aoeEffects;
    private int[] aoeTimers;
    private boolean hasLeiAnim;
    private int anyHitDone;
    private int stepTimer;
    private int flashTimer;
    private int attackMode;
    private int seqIndex;
    private int firstFrame;
    private int subStep;
    private int[] actionQueue;
    private int moveTick;
    private int returnTick;
    private int attackType;
    private int hitCount;
    private int enemyFirstFrame;
    private int enemyStep;
    private int[] critFlags;
    private int[] dodgeFlags;
    private int[] deadFlags;
    private int[] enemyAction;
    private int[] counterFlags;
    private int[] enemyMpBar;
    private int[] hitFlags;
    private int[] enemyMove;
    private int[] damageTexts;
    private int damageCount;
    private int enemyCount;
    private int[] enemyStartX;
    private int[] enemyStartY;
    private int[] enemyTargetX;
    private int[] enemyTargetY;
    private Sprite[] unitSprites;
    private int[] unitFrames;
    private int[] enemyDefense;
    private int[] enemyHitState;
    private int[] enemyIds;
    private static int playerCount;
    private int[] unitIds;
    private int[] enemyBaseX;
    private int[] enemyBaseY;
    private int[] enemyOffsetX;
    private int[] enemyOffsetY;
    private int[] partyHpTarget;
    private int[] partyMpTarget;
    private static Sprite[] enemySprites;
    private static int[] enemyFrames;
    private static int[] enemyFrameSets;
    private int[] actedFlags;
    private static int totalUnits;
    private static int[] baseTimes;
    private static int[] delayTimes;
    private static int[] times;
    private int activeUnit;
    private static int[] attackOrder;
    private int lastSelected;
    private int lastTarget;
    private int comboCount2;
    private int comboPhase;
    private int attackActive;
    private int attackDir;
    private int attackTimer;
    private int hitFlash;
    private int hitFlashTimer;
    private int hitCountdown;
    private int escapeFlag;
    private int projectileCount;
    private int[] projX;
    private int[] projY;
    private int[] projTargetX;
    private int[] projTargetY;
    private int aimX;
    private int aimY;
    private static int battleSerial;
    private static boolean battleMusicPending;
    private int[] actionSequence;
    private int[] actionPower;
    private int actionIndex;
    private int actionRemaining;

    /**
     * Advances the battle by one frame.
     */
    public final void update2() {
        // A pending bonus is consumed once. For stage 8, every hero is restored to costs2 and
        // unblocked, and the turn queue is rebuilt. For stage 9, every enemy is zeroed and marked
        // done.
        if (GameController.bonusPending) {
            GameController.bonusPending = false;
            switch (GameController.stage) {
                case 8:
                    battleSerial = 2;
                    for (int i = 0; i < playerCount; i++) {
                        atkValues[i] = costs2[i];
                        resetGauge(i, 0, 0);
                        blocked[i] = 0;
                    }
                    System.out.println(new StringBuffer("totalNum:   ").append(totalUnits).toString());
                    // Only hero slots get a fresh wait time here, baseTimes plus delayTimes. Enemy
                    // slots keep their current times.
                    for (int i = totalUnits - 1; i > -1; i--) {
                        System.out.println(new StringBuffer("attackID[").append(i).append("]:   ").append(attackOrder[i])
                                .toString());
                        if (attackOrder[i] < playerCount) {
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
                    unitIndex = 0;
                    // Zeroing counts makes every living enemy pass the check below. Each one then
                    // plays its death effect and raises cursorIndex, so the win check fires on the
                    // next frame.
                    for (int i = 0; i < enemyCount; i++) {
                        counts[i] = 0;
                        if (counts[i] <= 0 && doneFlags[i] == 0) {
                            deadTimers[i] = 1;
                            doneFlags[i] = 1;
                            cursorIndex++;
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
                    gameData2.setMode((byte) 2);
                    gameData2.inBattle = false;
                    gameData2.encounterActive = false;
                    gameData2.battleLocked = false;
                    ScriptExecutor.getInstance().active = false;
                    gameData2.returnToMap();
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
            if (battleTick < 20) {
                battleTick++;
            } else {
                battleTick = 0;
                errorCode = 0;
            }
        }
        // cursorIndex counts enemies that have been marked done. Once it equals enemyCount the
        // battle is won. The count is reset here so the win music and rewards are granted only
        // once.
        if (cursorIndex == enemyCount) {
            grantRewards();
            battleMusicPending = true;
            cursorIndex = 0;
            playTrack("/music/win.mid", 1, 7);
            return;
        }
        // defeatedCount counts heroes that have gone down. When it equals playerCount the lose
        // track starts, and the counter is cleared so the track is not restarted every frame.
        if (defeatedCount == playerCount) {
            playTrack("/music/lose.mid", 1, 8);
            defeatedCount = 0;
        }
        stepSwitch: switch (battleStep) {
            case 1:
                // the front of the turn order acts: enemies pick an attack, heroes wait for commands
                if (attackOrder[0] >= playerCount) {
                    activeUnit = attackOrder[0] - playerCount;
                    enemyHitState[activeUnit] = 1;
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
                    // The enemy picks a random hero first. validateTarget runs before the turn
                    // begins so the choice can be corrected.
                    heroCursor = Math.abs(random.nextInt()) % playerCount;
                    validateTarget();
                    phase = 1;
                    enemyStep = 0;
                    enemyFirstFrame = 1;
                    comboCount = 1;
                    battleStep = 6;
                    break;
                }
                // The front slot is a hero, so control passes to step 2 with the per-action
                // counters cleared.
                unitIndex = 1;
                activeUnit = attackOrder[0];
                actorIndex = activeUnit;
                phase = 0;
                seqIndex = 0;
                firstFrame = 1;
                comboCount = 0;
                battleStep = 2;
                break;
            case 2:
                switch (animSeqA[depth - 1]) {
                    default:
                        break stepSwitch;
                }
            case 3:
                switch (animSeqA[depth - 1]) {
                    default:
                        break stepSwitch;
                }
            case 5:
                // a hero carries out the chosen command
                for (int i = 0; i < playerCount; i++) {
                    if (actedFlags[i] == 1 && blocked[i] == 0) {
                        // Item commands (6) and the support commands (20 to 22) stay in place, so
                        // they skip the movement update.
                        if (attackMode != 6 && attackMode != 20 && attackMode != 21 && attackMode != 22) {
                            updatePlayerAction(comboCount);
                            updateBattleMove(0);
                        }
                        if (blocked[i] == 0) {
                            switch (attackMode) {
                                case 1:
                                    switch (seqIndex) {
                                        case 0:
                                            // The firstFrame pattern starts an animation exactly
                                            // once when a step begins. Each step that ends sets
                                            // firstFrame back to 1 so the next step can start its
                                            // own.
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[1];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            // This is a linear approach over actionQueue[2]
                                            // frames. moveTick runs from 1 to actionQueue[2]. With
                                            // 4 frames and a distance of 80, the offsets are 20,
                                            // 40, 60 and 80, so the hero ends at the target plus
                                            // actionQueue[4].
                                            enemyOffsetX[i] = moveTick * (enemyStartX[activeIndex] + actionQueue[4] - enemyBaseX[activeUnit]) / actionQueue[2];
                                            enemyOffsetY[i] = moveTick * (enemyStartY[activeIndex] - enemyBaseY[activeUnit]) / actionQueue[2];
                                            moveTick++;
                                            if (moveTick > actionQueue[2]) {
                                                firstFrame = 1;
                                                moveTick = 1;
                                                switch (enemyIds[activeIndex]) {
                                                    case 14:
                                                        counterFlags[activeIndex] = 0;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // counterFlags takes a value from 0 to 9, and only 1
                                                // counts (10%). The value of 1 routes the strike
                                                // into a blocked hit, shown by text 1, with no
                                                // damage.
                                                counterFlags[activeIndex] = Math.abs(random.nextInt()) % 10;
                                                if (counterFlags[activeIndex] == 1) {
                                                    enemyMpBar[activeIndex] = 1;
                                                    seqIndex = 1;
                                                    damageTexts[damageCount] = 1;
                                                    damageCount++;
                                                    continue;
                                                }
                                                seqIndex = 1;
                                            }
                                            continue;
                                        case 1:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[3];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            if (enemyMpBar[activeIndex] < 1 && gaugeFull(enemySprites, i, actionQueue[3], 4)) {
                                                // Base damage is attack plus attackBonus minus the
                                                // enemy's defense. The next line adds a spread of
                                                // -4% to +4%, because nextInt() % 5 can be negative.
                                                // For example, 50 becomes 48 to 52. Any result of 0
                                                // or less is raised to 1.
                                                damage = GameData.heroStats[unitIds[activeUnit]].attack + GameData.heroStats[unitIds[activeUnit]].attackBonus - GameData.enemyStats[activeIndex].defense;
                                                damage = damage + random.nextInt() % 5 * damage / 100;
                                                if (damage <= 0) {
                                                    damage = 1;
                                                }
                                                int baseDamage = damage;
                                                int bonusDamage = 0;
                                                // The crit rate is scaled by critBonus as a
                                                // percentage. For example, critRate 20 with
                                                // critBonus 50 gives 20 + 10 = 30, a 30% chance.
                                                int critRate = GameData.heroStats[unitIds[i]].critRate + GameData.heroStats[unitIds[i]].critRate * GameData.heroStats[unitIds[i]].critBonus / 100;
                                                if (Math.abs(random.nextInt() % 100) < critRate) {
                                                    bonusDamage = 0 + baseDamage * 2;
                                                    damageTexts[damageCount] = 6;
                                                    damageCount++;
                                                }
                                                // Drain heals the attacker by a share of the base
                                                // damage, before any multipliers. For example, a
                                                // base of 60 with hpDrainPercent 10 heals 6.
                                                healHero(activeUnit, baseDamage * GameData.heroStats[unitIds[activeUnit]].hpDrainPercent / 100);
                                                healMp(activeUnit, baseDamage * GameData.heroStats[unitIds[activeUnit]].mpDrainPercent / 100);
                                                // Each multi-hit roll is independent, and the
                                                // bonuses add up. A crit (2x) plus a triple (3x) on
                                                // a base of 10 gives 50. If any bonus fires, the
                                                // bonus total replaces the base instead of adding to
                                                // it.
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].doubleHitChance) {
                                                    bonusDamage += baseDamage * 2;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].tripleHitChance) {
                                                    bonusDamage += baseDamage * 3;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].quadHitChance) {
                                                    bonusDamage += baseDamage * 4;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].tenfoldHitChance) {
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
                                                if (GameData.heroStats[unitIds[activeUnit]].hp < (GameData.heroStats[unitIds[activeUnit]].maxHp + GameData.heroStats[unitIds[activeUnit]].maxHpBonus) / 5) {
                                                    hpBonus = 0 + GameData.heroStats[unitIds[activeUnit]].lowHpBonus * baseDamage;
                                                } else if (GameData.heroStats[unitIds[activeUnit]].hp == GameData.heroStats[unitIds[activeUnit]].maxHp + GameData.heroStats[unitIds[activeUnit]].maxHpBonus) {
                                                    hpBonus = 0 + GameData.heroStats[unitIds[activeUnit]].fullHpBonus * baseDamage;
                                                }
                                                damage += hpBonus;
                                                // Splash hits every living enemy. The main target
                                                // takes the full damage and the others take
                                                // splashPercent of it. For example, 25% of 80 is 20.
                                                if (GameData.heroStats[unitIds[activeUnit]].splashPercent > 0) {
                                                    int splash = GameData.heroStats[unitIds[activeUnit]].splashPercent * damage / 100;
                                                    for (int j = 0; j < enemyCount; j++) {
                                                        if (doneFlags[j] != 1) {
                                                            if (j == activeIndex) {
                                                                addEffect(0, activeIndex, 1, damage);
                                                                counts[activeIndex] = counts[activeIndex] - damage;
                                                            } else {
                                                                addEffect(0, j, 1, splash);
                                                                counts[j] = counts[j] - splash;
                                                            }
                                                            effectState[j + playerCount] = 1;
                                                        }
                                                    }
                                                    // anyHitDone lets only one set of hit bubbles start
                                                    // per strike. It is cleared when a bubble finishes
                                                    // its animation.
                                                    if (anyHitDone == 0) {
                                                        for (int j = 0; j < enemyCount; j++) {
                                                            if (doneFlags[j] != 1) {
                                                                bubbleCounts[j + playerCount] = 1;
                                                            }
                                                        }
                                                        anyHitDone = 1;
                                                    }
                                                } else {
                                                    addEffect(0, activeIndex, 1, damage);
                                                    counts[activeIndex] = counts[activeIndex] - damage;
                                                    effectState[activeIndex + playerCount] = 1;
                                                    if (anyHitDone == 0) {
                                                        bubbleCounts[activeIndex + playerCount] = 1;
                                                        anyHitDone = 1;
                                                    }
                                                }
                                            }
                                            // The follow-up is decided only on the last frame of
                                            // the strike animation. Defeated enemies are tallied
                                            // first, so a kill skips the counter-attack.
                                            if (enemySprites[i].currentFrame(actionQueue[3]) >= enemySprites[i].frameCount(actionQueue[3]) - 1) {
                                                firstFrame = 1;
                                                markDefeatedEnemies();
                                                if (cursorIndex == enemyCount) {
                                                    beginBattleRound(i, 0);
                                                    continue;
                                                }
                                                if (doneFlags[activeIndex] == 1) {
                                                    seqIndex = 2;
                                                    continue;
                                                }
                                                // An extra turn consumes gameState. With gameState
                                                // at 1 this allows at most one repeat strike, and
                                                // the value is restored to 1 afterwards.
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].extraTurnChance && gameState > 0) {
                                                    gameState--;
                                                    continue;
                                                }
                                                gameState = 1;
                                                rollCritical(enemyIds[activeIndex]);
                                                if (counterFlags[activeIndex] == 1) {
                                                    enemyMpBar[activeIndex] = 3;
                                                    if (critFlags[activeIndex] == 1) {
                                                        seqIndex = 99;
                                                        damageTexts[damageCount] = 3;
                                                        damageCount++;
                                                        continue;
                                                    }
                                                    seqIndex = 2;
                                                    continue;
                                                }
                                                // A crit flag on the target sends the hero to the
                                                // idle step 99. It also records deadFlags and resets
                                                // the combo.
                                                if (critFlags[activeIndex] == 1) {
                                                    seqIndex = 99;
                                                    deadFlags[activeIndex] = 1;
                                                    comboCount = 0;
                                                    phase = 1;
                                                    damageTexts[damageCount] = 3;
                                                    damageCount++;
                                                    continue;
                                                }
                                                seqIndex = 2;
                                            }
                                            continue;
                                        case 2:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[8];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            // On the way back, each frame scales the current
                                            // offset by (n - t) / n, so the hero eases toward its
                                            // base position. Once t reaches actionQueue[9], the
                                            // round ends and the hero's turn is closed.
                                            enemyOffsetX[i] = (actionQueue[9] - returnTick) * enemyOffsetX[i] / actionQueue[9];
                                            enemyOffsetY[i] = (actionQueue[9] - returnTick) * enemyOffsetY[i] / actionQueue[9];
                                            returnTick++;
                                            if (returnTick >= actionQueue[9]) {
                                                beginBattleRound(i, 0);
                                                endHeroTurn(activeUnit);
                                            }
                                            continue;
                                        case 99:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = 0;
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 2:
                                case 3:
                                    switch (seqIndex) {
                                        case 0:
                                            if (firstFrame == 1) {
                                                flashing = true;
                                                resetGauge(i, actionQueue[18], 0);
                                                firstFrame = 0;
                                            }
                                            // The badge starts once, when the gauge reaches
                                            // actionQueue[19]. The step moves on when
                                            // gaugeAtLeast(..., 1) reports the charge animation
                                            // done.
                                            if (anyHitDone == 0 && gaugeAtLeast(i, actionQueue[18], actionQueue[19])) {
                                                badgeMode = 1;
                                                anyHitDone = 1;
                                                badge.setAction(0, 0);
                                            }
                                            if (gaugeAtLeast(i, actionQueue[18], 1)) {
                                                anyHitDone = 0;
                                                badgeMode = 0;
                                                firstFrame = 1;
                                                seqIndex++;
                                            }
                                            continue;
                                        case 1:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[1];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            enemyOffsetX[i] = moveTick * (enemyStartX[activeIndex] + actionQueue[4] - enemyBaseX[activeUnit]) / actionQueue[2];
                                            enemyOffsetY[i] = moveTick * (enemyStartY[activeIndex] - enemyBaseY[activeUnit]) / actionQueue[2];
                                            moveTick++;
                                            if (moveTick > actionQueue[2]) {
                                                firstFrame = 1;
                                                moveTick = 1;
                                                seqIndex++;
                                            }
                                            continue;
                                        case 2:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[3];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            if (gaugeFull(enemySprites, i, actionQueue[3], 4)) {
                                                damage = GameData.heroStats[unitIds[activeUnit]].attack + GameData.heroStats[unitIds[activeUnit]].attackBonus - GameData.enemyStats[activeIndex].defense;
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
                                                addEffect(0, activeIndex, 2, damage);
                                                counts[activeIndex] = counts[activeIndex] - damage;
                                                effectState[activeIndex + playerCount] = 1;
                                            }
                                            if (anyHitDone == 0 && gaugeFull(enemySprites, i, actionQueue[3], 4)) {
                                                bubbleCounts[activeIndex + playerCount] = 1;
                                                anyHitDone = 1;
                                            }
                                            if (enemySprites[i].currentFrame(actionQueue[3]) >= enemySprites[i].frameCount(actionQueue[3]) - 1) {
                                                firstFrame = 1;
                                                seqIndex++;
                                            }
                                            continue;
                                        case 3:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[7];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            if (gaugeFull(enemySprites, i, actionQueue[7], 4)) {
                                                damage = GameData.heroStats[unitIds[activeUnit]].attack + GameData.heroStats[unitIds[activeUnit]].attackBonus - GameData.enemyStats[activeIndex].defense;
                                                // This is the second hit at full damage plus 20,
                                                // with a floor of 20.
                                                damage = damage + random.nextInt() % 5 * damage / 100;
                                                if (damage <= 0) {
                                                    damage = 20;
                                                } else {
                                                    damage += 20;
                                                }
                                                addEffect(0, activeIndex, 2, damage);
                                                counts[activeIndex] = counts[activeIndex] - damage;
                                                effectState[activeIndex + playerCount] = 1;
                                            }
                                            if (anyHitDone == 0 && gaugeFull(enemySprites, i, actionQueue[7], 4)) {
                                                bubbleCounts[activeIndex + playerCount] = 1;
                                                anyHitDone = 1;
                                            }
                                            if (enemySprites[i].currentFrame(actionQueue[7]) >= enemySprites[i].frameCount(actionQueue[7]) - 1) {
                                                firstFrame = 1;
                                                seqIndex++;
                                            }
                                            continue;
                                        case 4:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[11];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            if (gaugeFull(enemySprites, i, actionQueue[11], 7)) {
                                                damage = GameData.heroStats[unitIds[activeUnit]].attack + GameData.heroStats[unitIds[activeUnit]].attackBonus - GameData.enemyStats[activeIndex].defense;
                                                damage = damage + random.nextInt() % 5 * damage / 100;
                                                // This is the final hit at 120% plus 24. For
                                                // example, 50 gives 60 + 24 = 84.
                                                damage = damage * 6 / 5;
                                                if (damage <= 0) {
                                                    damage = 24;
                                                } else {
                                                    damage += 24;
                                                }
                                                addEffect(0, activeIndex, 2, damage);
                                                counts[activeIndex] = counts[activeIndex] - damage;
                                                effectState[activeIndex + playerCount] = 1;
                                            }
                                            if (anyHitDone == 0 && gaugeFull(enemySprites, i, actionQueue[11], 7)) {
                                                bubbleCounts[activeIndex + playerCount] = 1;
                                                anyHitDone = 1;
                                            }
                                            // The reward overlay starts 9 frames before the
                                            // animation ends, and only once because menuPage is
                                            // set to 1. Mode 2 gives rewardType 0 and mode 3 gives
                                            // rewardType 1.
                                            if (menuPage == 0 && enemySprites[i].currentFrame(actionQueue[11]) >= enemySprites[i].frameCount(actionQueue[11]) - 9) {
                                                isAuto = true;
                                                if (attackMode == 2) {
                                                    rewardType = 0;
                                                } else if (attackMode == 3) {
                                                    rewardType = 1;
                                                }
                                                menuPage = 1;
                                            }
                                            if (enemySprites[i].currentFrame(actionQueue[11]) >= enemySprites[i].frameCount(actionQueue[11]) - 1) {
                                                firstFrame = 1;
                                                seqIndex++;
                                            }
                                            continue;
                                        case 5:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[16];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            enemyOffsetX[i] = (actionQueue[17] - returnTick) * enemyOffsetX[i] / actionQueue[17];
                                            enemyOffsetY[i] = (actionQueue[17] - returnTick) * enemyOffsetY[i] / actionQueue[17];
                                            returnTick++;
                                            if (returnTick >= actionQueue[17]) {
                                                beginBattleRound(i, 20);
                                            }
                                            continue;
                                        case 99:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = 0;
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 5:
                                    switch (seqIndex) {
                                        case 0:
                                            if (firstFrame == 1) {
                                                flashing = true;
                                                enemyFrames[i] = 8;
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            if (gaugeAtLeast(i, 8, 3)) {
                                                aoeTimers[activeIndex + playerCount] = 1;
                                                aoeEffects[activeIndex + playerCount].setAction(0, 0);
                                                if (anyHitDone == 0) {
                                                    damage = GameData.heroStats[unitIds[activeUnit]].magicPower;
                                                    // Magic damage varies by -9% to +9%. For example,
                                                    // magicPower 100 gives 91 to 109. The hit lands at
                                                    // gauge 3 and only once per cast.
                                                    damage = damage + random.nextInt() % 10 * damage / 100;
                                                    addEffect(0, activeIndex, 2, damage);
                                                    counts[activeIndex] = counts[activeIndex] - damage;
                                                    effectState[activeIndex + playerCount] = 1;
                                                    bubbleCounts[activeIndex + playerCount] = 1;
                                                    anyHitDone = 1;
                                                }
                                            }
                                            if (gaugeAtLeast(i, 8, 1)) {
                                                beginBattleRound(i, 0);
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 6:
                                    // item use
                                    switch (seqIndex) {
                                        case 0:
                                            if (firstFrame == 1) {
                                                resetGauge(i, actionQueue[1], 0);
                                                firstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && gaugeAtLeast(i, actionQueue[1], actionQueue[2])) {
                                                effectTimers[activeIndex] = 1;
                                                anyHitDone = 1;
                                                effectSprites[activeIndex].setAction(0, 0);
                                            }
                                            if (gaugeFull(enemySprites, i, actionQueue[1], 1)) {
                                                // This is the index into the item lists shown in the
                                                // menu. The lists shrink below when a stack runs
                                                // out, so the index is valid only for this frame.
                                                int item = menuTop + menuSize - cursorMax;
                                                int target = activeIndex;
                                                int type = itemIds[item];
                                                // damage doubles as the number shown. Revive items
                                                // overwrite it with the amount healed, or 0 if the
                                                // target was not down.
                                                damage = GameData.itemPower[type];
                                                switch (type) {
                                                    case 0:
                                                        healHero(target, GameData.itemPower[type]);
                                                        break;
                                                    case 1:
                                                        healHero(target, GameData.itemPower[type]);
                                                        break;
                                                    case 2:
                                                        healHero(target, GameData.itemPower[type]);
                                                        break;
                                                    case 3:
                                                        healHero(target, GameData.itemPower[type]);
                                                        break;
                                                    case 4:
                                                        healHero(target, GameData.itemPower[type]);
                                                        break;
                                                    case 5:
                                                        healHero(target, GameData.itemPower[type]);
                                                        break;
                                                    case 6:
                                                        healMp(target, GameData.itemPower[type]);
                                                        break;
                                                    case 7:
                                                        healMp(target, GameData.itemPower[type]);
                                                        break;
                                                    case 8:
                                                        healMp(target, GameData.itemPower[type]);
                                                        break;
                                                    case 9:
                                                        healMp(target, GameData.itemPower[type]);
                                                        break;
                                                    case 10:
                                                        healMp(target, GameData.itemPower[type]);
                                                        break;
                                                    case 11:
                                                        healMp(target, GameData.itemPower[type]);
                                                        break;
                                                    case 12:
                                                        // Reviving works only on a blocked hero. It restores
                                                        // one tenth of costs2, for example 40 of 400, and
                                                        // resets the hurt gauge. It also lowers
                                                        // defeatedCount and sets healed so the turn queue is
                                                        // rebuilt below.
                                                        if (blocked[target] == 1) {
                                                            blocked[target] = 0;
                                                            healHero(target, costs2[target] / 10);
                                                            resetGauge(target, 0, 0);
                                                            defeatedCount--;
                                                            healed = true;
                                                            damage = costs2[target] / 10;
                                                            break;
                                                        }
                                                        damage = 0;
                                                        break;
                                                    case 13:
                                                        if (blocked[target] == 1) {
                                                            blocked[target] = 0;
                                                            // The stronger revive restores half of costs2. For
                                                            // example, 400 gives 200.
                                                            healHero(target, costs2[target] * 5 / 10);
                                                            resetGauge(target, 0, 0);
                                                            defeatedCount--;
                                                            healed = true;
                                                            damage = costs2[target] * 5 / 10;
                                                            break;
                                                        }
                                                        damage = 0;
                                                        break;
                                                    case 14:
                                                        healHero(target, GameData.itemPower[type]);
                                                        healMp(target, GameData.itemPower[type]);
                                                        break;
                                                    case 15:
                                                        healHero(target, GameData.itemPower[type]);
                                                        healMp(target, GameData.itemPower[type]);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // The global inventory and the menu count are
                                                // reduced together. A stack that reaches 0 is
                                                // removed from all four parallel arrays at the same
                                                // index, so they stay aligned.
                                                GameData.consumeItem(type, 1);
                                                itemCounts[item] = itemCounts[item] - 1;
                                                addEffect(1, activeIndex, 3, damage);
                                                if (itemCounts[item] < 1) {
                                                    itemIds = ArrayUtil.removeInt(itemIds, item);
                                                    itemNames = ArrayUtil.removeString(itemNames, item);
                                                    itemCounts = ArrayUtil.removeInt(itemCounts, item);
                                                    itemDescs = ArrayUtil.removeString(itemDescs, item);
                                                }
                                            }
                                            if (gaugeAtLeast(i, actionQueue[1], 1)) {
                                                anyHitDone = 0;
                                                lastActor = activeIndex;
                                                beginBattleRound(i, 10);
                                                if (healed) {
                                                    // a revived hero gets its wait time back
                                                    for (int j = totalUnits - 1; j > -1; j--) {
                                                        if (attackOrder[j] == lastActor) {
                                                            times[j] = baseTimes[attackOrder[j]] + delayTimes[attackOrder[j]];
                                                            break;
                                                        }
                                                    }
                                                    markBlockedSlots(0);
                                                    fillQueueTimes(1);
                                                    healed = false;
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 9:
                                    // combined attack with up to two partners
                                    switch (seqIndex) {
                                        case 0:
                                            if (firstFrame == 1) {
                                                // Index -1 means no partner in that slot. The two
                                                // partners walk to 35 pixels either side of the
                                                // active hero over 4 frames.
                                                if (lastSelected != -1) {
                                                    enemyFrames[lastSelected] = 1;
                                                    enemySprites[lastSelected].setAction(enemyFrames[lastSelected], 0);
                                                }
                                                if (lastTarget != -1) {
                                                    enemyFrames[lastTarget] = 2;
                                                    enemySprites[lastTarget].setAction(enemyFrames[lastTarget], 0);
                                                }
                                                firstFrame = 0;
                                                // With no partners, this skips straight to the
                                                // charge step.
                                                if (lastSelected == -1 && lastTarget == -1) {
                                                    seqIndex = 1;
                                                    firstFrame = 1;
                                                }
                                            }
                                            if (lastSelected != -1) {
                                                enemyOffsetX[lastSelected] = moveTick * (enemyBaseX[activeUnit] - 35 - enemyBaseX[lastSelected]) / 4;
                                                enemyOffsetY[lastSelected] = moveTick * (enemyBaseY[activeUnit] - enemyBaseY[lastSelected]) / 4;
                                            }
                                            if (lastTarget != -1) {
                                                enemyOffsetX[lastTarget] = moveTick * (enemyBaseX[activeUnit] + 35 - enemyBaseX[lastTarget]) / 4;
                                                enemyOffsetY[lastTarget] = moveTick * (enemyBaseY[activeUnit] - enemyBaseY[lastTarget]) / 4;
                                            }
                                            moveTick++;
                                            if (moveTick > 4) {
                                                firstFrame = 1;
                                                moveTick = 1;
                                                if (lastSelected != -1) {
                                                    enemyFrames[lastSelected] = 0;
                                                    enemySprites[lastSelected].setAction(enemyFrames[lastSelected], 0);
                                                }
                                                if (lastTarget != -1) {
                                                    enemyFrames[lastTarget] = 0;
                                                    enemySprites[lastTarget].setAction(enemyFrames[lastTarget], 0);
                                                }
                                                seqIndex = 1;
                                            }
                                            continue;
                                        case 1:
                                            if (firstFrame == 1) {
                                                flashing = true;
                                                resetGauge(i, 11, 0);
                                                firstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && gaugeAtLeast(i, 11, 4)) {
                                                badgeMode = 1;
                                                anyHitDone = 1;
                                                badge.setAction(0, 0);
                                            }
                                            if (gaugeAtLeast(i, 11, 1)) {
                                                anyHitDone = 0;
                                                badgeMode = 0;
                                                firstFrame = 1;
                                                resetGauge(i, 0, 0);
                                                seqIndex = 2;
                                                subStep = 0;
                                            }
                                            continue;
                                        case 2:
                                            switch (subStep) {
                                                case 0:
                                                    if (firstFrame == 1) {
                                                        firstFrame = 0;
                                                        actionIndex = 0;
                                                        actionRemaining = 1;
                                                        actionSequence = new int[actionRemaining];
                                                        actionPower = new int[actionRemaining];
                                                        if (lastSelected != -1) {
                                                            enemyFrames[lastSelected] = 1;
                                                            enemySprites[lastSelected].setAction(enemyFrames[lastSelected], 0);
                                                            // The partner's home position is saved in
                                                            // partyHpTarget and partyMpTarget. The current
                                                            // offset is folded into its base so it can walk from
                                                            // where it now stands. Case 2 reverses this to bring
                                                            // it home.
                                                            partyHpTarget[0] = enemyBaseX[lastSelected];
                                                            partyMpTarget[0] = enemyBaseY[lastSelected];
                                                            enemyBaseX[lastSelected] += enemyOffsetX[lastSelected];
                                                            enemyBaseY[lastSelected] += enemyOffsetY[lastSelected];
                                                        } else {
                                                            firstFrame = 1;
                                                            subStep = 2;
                                                        }
                                                    }
                                                    if (lastSelected != -1) {
                                                        enemyOffsetX[lastSelected] = moveTick * (enemyStartX[activeIndex] + 45 - enemyBaseX[lastSelected]) / 4;
                                                        enemyOffsetY[lastSelected] = moveTick * (enemyStartY[activeIndex] - enemyBaseY[lastSelected]) / 4;
                                                    }
                                                    moveTick++;
                                                    if (moveTick > 4) {
                                                        firstFrame = 1;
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
                                                    runSkillStep(lastSelected, 2, 2);
                                                    continue;
                                                case 2:
                                                    if (firstFrame == 1) {
                                                        if (lastSelected != -1) {
                                                            enemyFrames[lastSelected] = 2;
                                                            enemySprites[lastSelected].setAction(enemyFrames[lastSelected], 0);
                                                            enemyOffsetX[lastSelected] = enemyBaseX[lastSelected] + enemyOffsetX[lastSelected] - partyHpTarget[0];
                                                            enemyOffsetY[lastSelected] = enemyBaseY[lastSelected] + enemyOffsetY[lastSelected] - partyMpTarget[0];
                                                            enemyBaseX[lastSelected] = partyHpTarget[0];
                                                            enemyBaseY[lastSelected] = partyMpTarget[0];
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
                                                        runSkillStep(activeUnit, 2, 4);
                                                    } else {
                                                        enemyOffsetX[activeUnit] = moveTick * (enemyStartX[activeIndex] + 45 - enemyBaseX[activeUnit]) / 4;
                                                        enemyOffsetY[activeUnit] = moveTick * (enemyStartY[activeIndex] - enemyBaseY[activeUnit]) / 4;
                                                        moveTick++;
                                                    }
                                                    if (returnTick >= 8) {
                                                        returnTick = 1;
                                                        if (lastSelected != -1) {
                                                            enemyFrames[lastSelected] = 0;
                                                            enemySprites[lastSelected].setAction(enemyFrames[lastSelected], 0);
                                                        }
                                                        continue;
                                                    }
                                                    if (lastSelected != -1) {
                                                        enemyOffsetX[lastSelected] = (8 - returnTick) * enemyOffsetX[lastSelected] / 8;
                                                        enemyOffsetY[lastSelected] = (8 - returnTick) * enemyOffsetY[lastSelected] / 8;
                                                        returnTick++;
                                                    }
                                                    continue;
                                                case 4:
                                                    if (firstFrame == 1) {
                                                        enemyFrames[activeUnit] = 2;
                                                        enemySprites[activeUnit].setAction(enemyFrames[activeUnit], 0);
                                                        if (lastTarget != -1) {
                                                            enemyFrames[lastTarget] = 1;
                                                            enemySprites[lastTarget].setAction(enemyFrames[lastTarget], 0);
                                                            partyHpTarget[1] = enemyBaseX[lastTarget];
                                                            partyMpTarget[1] = enemyBaseY[lastTarget];
                                                            enemyBaseX[lastTarget] += enemyOffsetX[lastTarget];
                                                            enemyBaseY[lastTarget] += enemyOffsetY[lastTarget];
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
                                                        runSkillStep(lastTarget, 2, 6);
                                                    } else if (lastTarget != -1) {
                                                        enemyOffsetX[lastTarget] = moveTick * (enemyStartX[activeIndex] + 45 - enemyBaseX[lastTarget]) / 4;
                                                        enemyOffsetY[lastTarget] = moveTick * (enemyStartY[activeIndex] - enemyBaseY[lastTarget]) / 4;
                                                        moveTick++;
                                                    }
                                                    // After the return ends with no second partner, the
                                                    // combo finishes here with a queue delay of 50.
                                                    if (returnTick >= 8) {
                                                        returnTick = 1;
                                                        if (lastTarget != -1) {
                                                            enemyFrames[activeUnit] = 0;
                                                            enemySprites[activeUnit].setAction(enemyFrames[activeUnit], 0);
                                                            continue;
                                                        }
                                                        beginBattleRound(i, 50);
                                                        continue;
                                                    }
                                                    enemyOffsetX[activeUnit] = (8 - returnTick) * enemyOffsetX[activeUnit] / 8;
                                                    enemyOffsetY[activeUnit] = (8 - returnTick) * enemyOffsetY[activeUnit] / 8;
                                                    returnTick++;
                                                    continue;
                                                case 6:
                                                    if (firstFrame == 1) {
                                                        enemyFrames[lastTarget] = 2;
                                                        enemySprites[lastTarget].setAction(enemyFrames[lastTarget], 0);
                                                        firstFrame = 0;
                                                        enemyOffsetX[lastTarget] = enemyBaseX[lastTarget] + enemyOffsetX[lastTarget] - partyHpTarget[1];
                                                        enemyOffsetY[lastTarget] = enemyBaseY[lastTarget] + enemyOffsetY[lastTarget] - partyMpTarget[1];
                                                        enemyBaseX[lastTarget] = partyHpTarget[1];
                                                        enemyBaseY[lastTarget] = partyMpTarget[1];
                                                        returnTick = 1;
                                                    }
                                                    if (returnTick >= 8) {
                                                        if (lastTarget != -1) {
                                                            enemyFrames[lastTarget] = 0;
                                                            enemySprites[lastTarget].setAction(enemyFrames[lastTarget], 0);
                                                        }
                                                        beginBattleRound(i, 50);
                                                        continue;
                                                    }
                                                    enemyOffsetX[lastTarget] = (8 - returnTick) * enemyOffsetX[lastTarget] / 8;
                                                    enemyOffsetY[lastTarget] = (8 - returnTick) * enemyOffsetY[lastTarget] / 8;
                                                    returnTick++;
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        case 20:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[8];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            enemyOffsetX[i] = (actionQueue[9] - returnTick) * enemyOffsetX[i] / actionQueue[9];
                                            enemyOffsetY[i] = (actionQueue[9] - returnTick) * enemyOffsetY[i] / actionQueue[9];
                                            returnTick++;
                                            if (returnTick >= actionQueue[9]) {
                                                beginBattleRound(i, 0);
                                                endHeroTurn(activeUnit);
                                            }
                                            continue;
                                        case 31:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[3];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            if (enemyMpBar[activeIndex] < 1 && gaugeFull(enemySprites, i, actionQueue[3], 4)) {
                                                damage = GameData.heroStats[unitIds[activeUnit]].attack + GameData.heroStats[unitIds[activeUnit]].attackBonus - GameData.enemyStats[activeIndex].defense;
                                                damage = damage + random.nextInt() % 5 * damage / 100;
                                                if (damage <= 0) {
                                                    damage = 1;
                                                }
                                                int baseDamage = damage;
                                                int bonusDamage = 0;
                                                int critRate = GameData.heroStats[unitIds[i]].critRate + GameData.heroStats[unitIds[i]].critRate * GameData.heroStats[unitIds[i]].critBonus / 100;
                                                if (Math.abs(random.nextInt() % 100) < critRate) {
                                                    bonusDamage = 0 + baseDamage * 2;
                                                    damageTexts[damageCount] = 6;
                                                    damageCount++;
                                                }
                                                healHero(activeUnit, baseDamage * GameData.heroStats[unitIds[activeUnit]].hpDrainPercent / 100);
                                                healMp(activeUnit, baseDamage * GameData.heroStats[unitIds[activeUnit]].mpDrainPercent / 100);
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].doubleHitChance) {
                                                    bonusDamage += baseDamage * 2;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].tripleHitChance) {
                                                    bonusDamage += baseDamage * 3;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].quadHitChance) {
                                                    bonusDamage += baseDamage * 4;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].tenfoldHitChance) {
                                                    bonusDamage += baseDamage * 10;
                                                }
                                                if (bonusDamage == 0) {
                                                    damage = baseDamage;
                                                } else {
                                                    damage = bonusDamage;
                                                }
                                                int hpBonus = 0;
                                                if (GameData.heroStats[unitIds[activeUnit]].hp < (GameData.heroStats[unitIds[activeUnit]].maxHp + GameData.heroStats[unitIds[activeUnit]].maxHpBonus) / 5) {
                                                    hpBonus = 0 + GameData.heroStats[unitIds[activeUnit]].lowHpBonus * baseDamage;
                                                } else if (GameData.heroStats[unitIds[activeUnit]].hp == GameData.heroStats[unitIds[activeUnit]].maxHp + GameData.heroStats[unitIds[activeUnit]].maxHpBonus) {
                                                    hpBonus = 0 + GameData.heroStats[unitIds[activeUnit]].fullHpBonus * baseDamage;
                                                }
                                                damage += hpBonus;
                                                if (GameData.heroStats[unitIds[activeUnit]].splashPercent > 0) {
                                                    int splash = GameData.heroStats[unitIds[activeUnit]].splashPercent * damage / 100;
                                                    for (int j = 0; j < enemyCount; j++) {
                                                        if (doneFlags[j] != 1) {
                                                            if (j == activeIndex) {
                                                                addEffect(0, activeIndex, 1, damage);
                                                                counts[activeIndex] = counts[activeIndex] - damage;
                                                            } else {
                                                                addEffect(0, j, 1, splash);
                                                                counts[j] = counts[j] - splash;
                                                            }
                                                            effectState[j + playerCount] = 1;
                                                        }
                                                    }
                                                    if (anyHitDone == 0) {
                                                        for (int j = 0; j < enemyCount; j++) {
                                                            if (doneFlags[j] != 1) {
                                                                bubbleCounts[j + playerCount] = 1;
                                                            }
                                                        }
                                                        anyHitDone = 1;
                                                    }
                                                } else {
                                                    addEffect(0, activeIndex, 1, damage);
                                                    counts[activeIndex] = counts[activeIndex] - damage;
                                                    effectState[activeIndex + playerCount] = 1;
                                                    if (anyHitDone == 0) {
                                                        bubbleCounts[activeIndex + playerCount] = 1;
                                                        anyHitDone = 1;
                                                    }
                                                }
                                            }
                                            if (enemySprites[i].currentFrame(actionQueue[3]) >= enemySprites[i].frameCount(actionQueue[3]) - 1) {
                                                firstFrame = 1;
                                                markDefeatedEnemies();
                                                if (cursorIndex == enemyCount) {
                                                    beginBattleRound(i, 0);
                                                    continue;
                                                }
                                                if (doneFlags[activeIndex] == 1) {
                                                    seqIndex = 2;
                                                    continue;
                                                }
                                                if (Math.abs(random.nextInt() % 100) < GameData.heroStats[unitIds[activeUnit]].extraTurnChance && gameState > 0) {
                                                    gameState--;
                                                    continue;
                                                }
                                                gameState = 1;
                                                rollCritical(enemyIds[activeIndex]);
                                                if (counterFlags[activeIndex] == 1) {
                                                    enemyMpBar[activeIndex] = 3;
                                                    if (critFlags[activeIndex] == 1) {
                                                        seqIndex = 99;
                                                        damageTexts[damageCount] = 3;
                                                        damageCount++;
                                                        continue;
                                                    }
                                                    seqIndex = 2;
                                                    continue;
                                                }
                                                if (critFlags[activeIndex] == 1) {
                                                    seqIndex = 99;
                                                    deadFlags[activeIndex] = 1;
                                                    comboCount = 0;
                                                    phase = 1;
                                                    damageTexts[damageCount] = 3;
                                                    damageCount++;
                                                    continue;
                                                }
                                                seqIndex = 2;
                                            }
                                            continue;
                                        case 99:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = 0;
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                    switch (seqIndex) {
                                        case 0:
                                            if (firstFrame == 1) {
                                                flashing = true;
                                                resetGauge(i, actionQueue[18], 0);
                                                firstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && gaugeAtLeast(i, actionQueue[18], actionQueue[19])) {
                                                badgeMode = 1;
                                                anyHitDone = 1;
                                                badge.setAction(0, 0);
                                            }
                                            if (gaugeAtLeast(i, actionQueue[18], 1)) {
                                                anyHitDone = 0;
                                                badgeMode = 0;
                                                firstFrame = 1;
                                                seqIndex++;
                                            }
                                            continue;
                                        case 1:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[1];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            enemyOffsetX[i] = moveTick * (enemyStartX[activeIndex] + actionQueue[4] - enemyBaseX[activeUnit]) / actionQueue[2];
                                            enemyOffsetY[i] = moveTick * (enemyStartY[activeIndex] - enemyBaseY[activeUnit]) / actionQueue[2];
                                            moveTick++;
                                            if (moveTick > actionQueue[2]) {
                                                firstFrame = 1;
                                                moveTick = 1;
                                                seqIndex++;
                                            }
                                            continue;
                                        case 2:
                                            runSkillStep(i, 90, 0);
                                            continue;
                                        case 90:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = actionQueue[16];
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            enemyOffsetX[i] = (actionQueue[17] - returnTick) * enemyOffsetX[i] / actionQueue[17];
                                            enemyOffsetY[i] = (actionQueue[17] - returnTick) * enemyOffsetY[i] / actionQueue[17];
                                            returnTick++;
                                            if (returnTick >= actionQueue[17]) {
                                                beginBattleRound(i, 20);
                                            }
                                            continue;
                                        case 99:
                                            if (firstFrame == 1) {
                                                enemyFrames[i] = 0;
                                                enemySprites[i].setAction(enemyFrames[i], 0);
                                                firstFrame = 0;
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 20:
                                    switch (seqIndex) {
                                        case 0:
                                            if (firstFrame == 1) {
                                                resetGauge(i, actionQueue[1], 0);
                                                firstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && gaugeAtLeast(i, actionQueue[1], actionQueue[2])) {
                                                effectTimers[activeIndex] = 1;
                                                effectSprites[activeIndex].setAction(0, 0);
                                                anyHitDone = 1;
                                            }
                                            if (gaugeFull(enemySprites, i, actionQueue[1], 1)) {
                                                // The self-heal is twice magicPower. For example, 30
                                                // heals 60.
                                                damage = GameData.heroStats[unitIds[activeIndex]].magicPower << 1;
                                                addEffect(1, activeIndex, 3, damage);
                                                healHero(activeIndex, damage);
                                            }
                                            if (gaugeAtLeast(i, actionQueue[1], 1)) {
                                                anyHitDone = 0;
                                                beginBattleRound(i, 10);
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 21:
                                    switch (seqIndex) {
                                        case 0:
                                            if (firstFrame == 1) {
                                                resetGauge(i, actionQueue[1], 0);
                                                firstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && gaugeAtLeast(i, actionQueue[1], actionQueue[2])) {
                                                effectTimers[activeIndex] = 1;
                                                effectSprites[activeIndex].setAction(0, 0);
                                                anyHitDone = 1;
                                            }
                                            if (gaugeAtLeast(i, actionQueue[1], 1)) {
                                                anyHitDone = 0;
                                                lastActor = activeIndex;
                                                beginBattleRound(i, 10);
                                                // move the target to the front of the turn order
                                                int slot = 0;
                                                for (int j = totalUnits - 1; j > -1; j--) {
                                                    if (attackOrder[j] == lastActor) {
                                                        slot = j;
                                                        break;
                                                    }
                                                }
                                                for (int j = slot; j > 0; j--) {
                                                    attackOrder[j] = attackOrder[j - 1];
                                                    times[j] = times[j - 1];
                                                }
                                                attackOrder[0] = lastActor;
                                                times[0] = 0;
                                                markBlockedSlots(0);
                                                fillQueueTimes(1);
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 22:
                                    switch (seqIndex) {
                                        case 0:
                                            if (firstFrame == 1) {
                                                resetGauge(i, actionQueue[1], 0);
                                                firstFrame = 0;
                                            }
                                            if (anyHitDone == 0 && gaugeAtLeast(i, actionQueue[1], actionQueue[2])) {
                                                for (int j = 0; j < playerCount; j++) {
                                                    if (blocked[j] != 1) {
                                                        effectTimers[j] = 1;
                                                        effectSprites[j].setAction(0, 0);
                                                    }
                                                }
                                                anyHitDone = 1;
                                            }
                                            if (gaugeFull(enemySprites, i, actionQueue[1], 1)) {
                                                for (int j = 0; j < playerCount; j++) {
                                                    if (blocked[j] != 1) {
                                                        // The group heal gives each unblocked hero three
                                                        // times its own magicPower.
                                                        damage = GameData.heroStats[unitIds[j]].magicPower * 3;
                                                        addEffect(1, j, 3, damage);
                                                        healHero(j, damage);
                                                    }
                                                }
                                            }
                                            if (gaugeAtLeast(i, actionQueue[1], 1)) {
                                                anyHitDone = 0;
                                                beginBattleRound(i, 10);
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
                    if (enemyHitState[i] == 1 && doneFlags[i] == 0) {
                        updatePlayerAction(comboCount);
                        updateBattleMove(1);
                        switch (attackType) {
                            case 30:
                                switch (enemyStep) {
                                    case 0:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 1, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        // The enemy closes to 50 pixels in front of the chosen
                                        // hero over 4 frames.
                                        enemyTargetX[i] = moveTick * (enemyBaseX[heroCursor] - 50 - enemyStartX[activeUnit]) / 4;
                                        enemyTargetY[i] = moveTick * (enemyBaseY[heroCursor] - enemyStartY[activeUnit]) / 4;
                                        moveTick++;
                                        if (moveTick > 4) {
                                            moveTick = 1;
                                            enemyFirstFrame = 1;
                                            // Evasion is scaled by evasionBonus as a percentage.
                                            // For example, evasion 10 with bonus 50 gives a 15%
                                            // chance. A success marks the hero's guard, shows text
                                            // 2, and skips the damage.
                                            if (Math.abs(random.nextInt()) % 100
                                                    < GameData.heroStats[unitIds[heroCursor]].evasion + GameData.heroStats[unitIds[heroCursor]].evasion * GameData.heroStats[unitIds[heroCursor]].evasionBonus / 100) {
                                                hitFlags[heroCursor] = 1;
                                            } else {
                                                hitFlags[heroCursor] = 0;
                                            }
                                            if (hitFlags[heroCursor] == 1) {
                                                damageTexts[damageCount] = 2;
                                                damageCount++;
                                                enemyMove[heroCursor] = 1;
                                                enemyStep = 1;
                                                continue;
                                            }
                                            enemyStep = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 3, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (enemyMove[heroCursor] < 1 && gaugeFull(unitSprites, i, 3, 4)) {
                                            // Enemy damage is attack minus the hero's defense and
                                            // defenseBonus, with a spread of -4% to +4%. There is
                                            // a floor of 1, and a 10% chance to double, shown by
                                            // text 5.
                                            damage = GameData.enemyStats[activeUnit].attack - GameData.heroStats[unitIds[heroCursor]].defense - GameData.heroStats[unitIds[heroCursor]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            if (damage <= 0) {
                                                damage = 1;
                                            }
                                            if (Math.abs(random.nextInt() % 100) < 10) {
                                                damage <<= 1;
                                                damageTexts[damageCount] = 5;
                                                damageCount++;
                                            }
                                            addEffect(1, heroCursor, 1, damage);
                                            atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                            // Hero HP is clamped at 0, so the defeat check below
                                            // can test for a value of 0 or less.
                                            if (atkValues[heroCursor] < 0) {
                                                atkValues[heroCursor] = 0;
                                            }
                                            effectState[heroCursor] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleCounts[heroCursor] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (unitSprites[i].currentFrame(unitFrames[i]) >= unitSprites[i].frameCount(unitFrames[i]) - 1) {
                                            enemyFirstFrame = 1;
                                            markDefeatedHeroes();
                                            // If every hero is down, the enemy's phase ends at
                                            // once.
                                            if (defeatedCount == playerCount) {
                                                beginTurnPhase(activeUnit, 0);
                                                continue;
                                            }
                                            if (atkValues[heroCursor] <= 0) {
                                                enemyStep = 2;
                                                continue;
                                            }
                                            if (Math.abs(random.nextInt()) % 100
                                                    < GameData.heroStats[unitIds[heroCursor]].evasion + GameData.heroStats[unitIds[heroCursor]].evasion * GameData.heroStats[unitIds[heroCursor]].evasionBonus / 100) {
                                                dodgeFlags[heroCursor] = 1;
                                            } else {
                                                dodgeFlags[heroCursor] = 0;
                                            }
                                            if (hitFlags[heroCursor] == 1) {
                                                enemyMove[heroCursor] = 3;
                                                if (dodgeFlags[heroCursor] == 1) {
                                                    enemyStep = 99;
                                                    damageTexts[damageCount] = 4;
                                                    damageCount++;
                                                    continue;
                                                }
                                                enemyStep = 2;
                                                continue;
                                            }
                                            // A second evasion roll after the hit lets the hero
                                            // counter. The enemy then idles at step 99 while the
                                            // hero's counter plays out.
                                            if (dodgeFlags[heroCursor] == 1) {
                                                enemyStep = 99;
                                                enemyAction[heroCursor] = 1;
                                                comboCount = 1;
                                                phase = 0;
                                                damageTexts[damageCount] = 4;
                                                damageCount++;
                                                continue;
                                            }
                                            enemyStep = 2;
                                        }
                                        continue;
                                    case 2:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyTargetX[i] = (8 - returnTick) * enemyTargetX[i] / 8;
                                        enemyTargetY[i] = (8 - returnTick) * enemyTargetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            beginTurnPhase(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            unitFrames[i] = 0;
                                            unitSprites[i].setAction(unitFrames[i], 0);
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
                                            enemyDefense[i] = 0;
                                            unitFrames[i] = 11;
                                            unitSprites[i].setAction(unitFrames[i], enemyDefense[i]);
                                            enemyFirstFrame = 0;
                                        }
                                        if (anyHitDone == 0 && unitGaugeAtLeast(i, 11, 4)) {
                                            badgeMode = 1;
                                            anyHitDone = 1;
                                            badge.setAction(0, 0);
                                        }
                                        if (unitGaugeAtLeast(i, 11, 1)) {
                                            anyHitDone = 0;
                                            badgeMode = 0;
                                            enemyFirstFrame = 1;
                                            enemyStep++;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 1, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyTargetX[i] = moveTick * (enemyBaseX[heroCursor] - 50 - enemyStartX[activeUnit]) / 4;
                                        enemyTargetY[i] = moveTick * (enemyBaseY[heroCursor] - enemyStartY[activeUnit]) / 4;
                                        moveTick++;
                                        if (moveTick > 4) {
                                            moveTick = 1;
                                            enemyFirstFrame = 1;
                                            enemyStep = 2;
                                        }
                                        continue;
                                    case 2:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 3, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (gaugeFull(unitSprites, i, 3, 4)) {
                                            damage = GameData.enemyStats[activeUnit].attack - GameData.heroStats[unitIds[heroCursor]].defense - GameData.heroStats[unitIds[heroCursor]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            // This is the first hit at 120% plus 36. For example,
                                            // 50 gives 96.
                                            damage = damage * 6 / 5;
                                            if (damage <= 0) {
                                                damage = 36;
                                            } else {
                                                damage += 36;
                                            }
                                            addEffect(1, heroCursor, 1, damage);
                                            atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                            if (atkValues[heroCursor] < 0) {
                                                atkValues[heroCursor] = 0;
                                            }
                                            effectState[heroCursor] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleCounts[heroCursor] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (unitSprites[i].currentFrame(3) >= unitSprites[i].frameCount(3) - 1) {
                                            enemyFirstFrame = 1;
                                            enemyStep++;
                                        }
                                        continue;
                                    case 3:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 4, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (gaugeFull(unitSprites, i, 4, 4)) {
                                            damage = GameData.enemyStats[activeUnit].attack - GameData.heroStats[unitIds[heroCursor]].defense - GameData.heroStats[unitIds[heroCursor]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            if (damage <= 0) {
                                                damage = 24;
                                            } else {
                                                damage += 24;
                                            }
                                            addEffect(1, heroCursor, 1, damage);
                                            atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                            if (atkValues[heroCursor] < 0) {
                                                atkValues[heroCursor] = 0;
                                            }
                                            effectState[heroCursor] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleCounts[heroCursor] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (unitSprites[i].currentFrame(4) >= unitSprites[i].frameCount(4) - 1) {
                                            enemyFirstFrame = 1;
                                            enemyStep++;
                                        }
                                        continue;
                                    case 4:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 5, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (gaugeFull(unitSprites, i, 5, 7)) {
                                            damage = GameData.enemyStats[activeUnit].attack - GameData.heroStats[unitIds[heroCursor]].defense - GameData.heroStats[unitIds[heroCursor]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            // This is the final hit at 80% plus 12.
                                            damage = (damage << 2) / 5;
                                            if (damage <= 0) {
                                                damage = 12;
                                            } else {
                                                damage += 12;
                                            }
                                            addEffect(1, heroCursor, 1, damage);
                                            atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                            if (atkValues[heroCursor] < 0) {
                                                atkValues[heroCursor] = 0;
                                            }
                                            effectState[heroCursor] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleCounts[heroCursor] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        // The reward overlay starts 9 frames before the end of the
                                        // animation, with rewardType set from attackType 30 or 31.
                                        if (menuPage == 0 && unitSprites[i].currentFrame(5) >= unitSprites[i].frameCount(5) - 9) {
                                            isAuto = true;
                                            if (attackType == 30) {
                                                rewardType = 0;
                                            } else if (attackType == 31) {
                                                rewardType = 1;
                                            }
                                            menuPage = 1;
                                        }
                                        if (unitSprites[i].currentFrame(5) >= unitSprites[i].frameCount(5) - 1) {
                                            enemyFirstFrame = 1;
                                            enemyStep++;
                                        }
                                        continue;
                                    case 5:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyTargetX[i] = (8 - returnTick) * enemyTargetX[i] / 8;
                                        enemyTargetY[i] = (8 - returnTick) * enemyTargetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            beginTurnPhase(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            unitFrames[i] = 0;
                                            unitSprites[i].setAction(unitFrames[i], 0);
                                            enemyFirstFrame = 0;
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            case 32:
                                if (enemyFirstFrame == 1) {
                                    initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 1, 0);
                                    enemyFirstFrame = 0;
                                }
                                // damage is applied once, 7 frames before the animation ends,
                                // while flashTimer is still 0. The attack then holds for 7 more
                                // frames before handing the turn back.
                                if (unitSprites[i].currentFrame(unitFrames[i]) >= unitSprites[i].frameCount(unitFrames[i]) - 7) {
                                    stepTimer = 1;
                                }
                                if (unitSprites[i].currentFrame(unitFrames[i]) >= unitSprites[i].frameCount(unitFrames[i]) - 1) {
                                    enemyFirstFrame = 1;
                                }
                                if (enemyFirstFrame == 1) {
                                    unitFrames[i] = 0;
                                    unitSprites[i].setAction(unitFrames[i], 0);
                                    enemyFirstFrame = 0;
                                }
                                if (flashTimer == 0 && stepTimer == 1) {
                                    // The fixed damage is 100 plus -9 to +9.
                                    damage = random.nextInt() % 10 + 100;
                                    addEffect(1, heroCursor, 1, damage);
                                    atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                    if (atkValues[heroCursor] < 0) {
                                        atkValues[heroCursor] = 0;
                                    }
                                    effectState[heroCursor] = 1;
                                }
                                if (anyHitDone == 0 && stepTimer == 1) {
                                    bubbleCounts[heroCursor] = 1;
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
                                    enemyHitState[i] = 0;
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
                                        aimX = enemyBaseX[0] + enemyOffsetX[0] - 100;
                                        aimY = enemyBaseY[0] + enemyOffsetY[0] - 100 - 35;
                                        break;
                                    case 2:
                                        aimX = enemyBaseX[0] + enemyOffsetX[0] - 100;
                                        aimY = enemyBaseY[0] + enemyOffsetY[0] - 100 - 35;
                                        break;
                                    case 3:
                                        aimX = enemyBaseX[0] + enemyOffsetX[0] + 50;
                                        aimY = enemyBaseY[0] + enemyOffsetY[0] - 50 - 35;
                                        break;
                                    case 4:
                                        aimX = enemyBaseX[0] + enemyOffsetX[0] + 50;
                                        aimY = enemyBaseY[0] + enemyOffsetY[0] - 50 - 35;
                                        break;
                                    case 5:
                                        aimX = enemyBaseX[0] + enemyOffsetX[0] + 60;
                                        aimY = enemyBaseY[0] + enemyOffsetY[0] + 60 - 35;
                                        break;
                                    case 6:
                                        aimX = enemyBaseX[0] + enemyOffsetX[0] + 60;
                                        aimY = enemyBaseY[0] + enemyOffsetY[0] + 60 - 35;
                                        break;
                                    case 7:
                                        aimX = enemyBaseX[0] + enemyOffsetX[0] - 70;
                                        aimY = enemyBaseY[0] + enemyOffsetY[0] + 70 - 35;
                                        break;
                                    case 8:
                                        aimX = enemyBaseX[0] + enemyOffsetX[0] - 70;
                                        aimY = enemyBaseY[0] + enemyOffsetY[0] + 70 - 35;
                                        break;
                                    default:
                                        break;
                                }
                                if (comboCount2 > 0 && stepTimer == 3) {
                                    if (comboPhase == 0) {
                                        while (comboPhase == 0) {
                                            int x = aimX;
                                            int y = aimY;
                                            int left = enemyBaseX[0] + enemyOffsetX[0] - 20;
                                            int right = enemyBaseX[0] + enemyOffsetX[0] + 20;
                                            int top = enemyBaseY[0] + enemyOffsetY[0] - 100;
                                            int bottom = enemyBaseY[0] + enemyOffsetY[0] + 20;
                                            // the hit counts once the aim point lies outside the box around hero 0
                                            if (!(x >= left && x <= right && y >= top && y <= bottom)) {
                                                comboPhase = 1;
                                                comboCount2--;
                                            }
                                        }
                                    }
                                    if (comboPhase == 1) {
                                        damage = random.nextInt() % 15 + 100;
                                        addEffect(1, heroCursor, 1, damage);
                                        atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                        if (atkValues[heroCursor] < 0) {
                                            atkValues[heroCursor] = 0;
                                        }
                                        effectState[heroCursor] = 1;
                                        if (anyHitDone == 0) {
                                            bubbleCounts[heroCursor] = 1;
                                            anyHitDone = 1;
                                        }
                                        comboPhase = 2;
                                    }
                                }
                                if (comboPhase == 2 && flashTimer > 11) {
                                    attackActive = 0;
                                    flashTimer = 0;
                                    comboPhase = 0;
                                    if (comboCount2 == 0) {
                                        comboCount2 = -1;
                                    }
                                }
                                flashTimer++;
                                if (flashTimer > 5) {
                                    stepTimer = 3;
                                }
                                if (flashTimer > 7) {
                                    stepTimer = 0;
                                }
                                // A value of -1 marks the end of the volley. comboCount2 is
                                // reloaded (12 here, 36 for types 34 and 35) for the next time.
                                if (comboCount2 == -1) {
                                    comboCount2 = 12;
                                    attackActive = 0;
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyHitState[i] = 0;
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
                                    System.out.println(new StringBuffer("p:    ").append(roll).toString());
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
                                    // projectileCount, so the proj arrays need at least that many
                                    // slots.
                                    for (int shot = projectileCount; shot >= 0; shot--) {
                                        aimX = random.nextInt() % 15 + enemyBaseX[0] + enemyOffsetX[0];
                                        aimY = random.nextInt() % 20 + enemyBaseY[0] + enemyOffsetY[0] - 35;
                                        int side = Math.abs(random.nextInt()) % 8 + 1;
                                        // The start point is placed off one of eight screen sides.
                                        // The bounds 176 and 208 split the starting ranges.
                                        switch (side) {
                                            case 1:
                                                hitFlash = -1 * (Math.abs(random.nextInt()) % 100);
                                                hitFlashTimer = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 2:
                                                hitFlash = Math.abs(random.nextInt()) % 176;
                                                hitFlashTimer = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 3:
                                                hitFlash = Math.abs(random.nextInt()) % 100 + 176;
                                                hitFlashTimer = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 4:
                                                hitFlash = Math.abs(random.nextInt()) % 100 + 176 + 200;
                                                hitFlashTimer = Math.abs(random.nextInt()) % 208;
                                                break;
                                            case 5:
                                                hitFlash = Math.abs(random.nextInt()) % 100 + 176 + 200;
                                                hitFlashTimer = Math.abs(random.nextInt()) % 100 + 208 + 200;
                                                break;
                                            case 6:
                                                hitFlash = Math.abs(random.nextInt()) % 176;
                                                hitFlashTimer = Math.abs(random.nextInt()) % 100 + 208 + 200;
                                                break;
                                            case 7:
                                                hitFlash = -1 * (Math.abs(random.nextInt()) % 100);
                                                hitFlashTimer = Math.abs(random.nextInt()) % 100 + 208;
                                                break;
                                            case 8:
                                                hitFlash = -1 * (Math.abs(random.nextInt()) % 100);
                                                hitFlashTimer = Math.abs(random.nextInt()) % 208;
                                                break;
                                            default:
                                                break;
                                        }
                                        // The target mirrors the start through the aim point, so
                                        // the path crosses the aim at its midpoint. For example, a
                                        // start of -50 with aim 100 gives a target of 250.
                                        hitCountdown = 2 * aimX - hitFlash;
                                        escapeFlag = 2 * aimY - hitFlashTimer;
                                        projX[shot] = hitFlash;
                                        projY[shot] = hitFlashTimer;
                                        projTargetX[shot] = hitCountdown;
                                        projTargetY[shot] = escapeFlag;
                                    }
                                }
                                if (comboCount2 > 0 && comboPhase == 0) {
                                    comboCount2--;
                                    damage = random.nextInt() % 15 + 100;
                                    addEffect(1, heroCursor, 1, damage);
                                    atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                    if (atkValues[heroCursor] < 0) {
                                        atkValues[heroCursor] = 0;
                                    }
                                    effectState[heroCursor] = 1;
                                    if (anyHitDone == 0) {
                                        bubbleCounts[heroCursor] = 1;
                                        anyHitDone = 1;
                                    }
                                    comboPhase = 1;
                                }
                                // attackTimer counts down to -1 between shots, then resets to 5.
                                if (comboPhase == 1) {
                                    attackTimer--;
                                    if (attackTimer <= -1) {
                                        attackTimer = 5;
                                        attackActive = 0;
                                        comboPhase = 0;
                                        stepTimer = 0;
                                        if (comboCount2 == 0) {
                                            comboCount2 = -1;
                                        }
                                    }
                                }
                                if (comboCount2 == -1) {
                                    comboCount2 = 36;
                                    attackActive = 0;
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyHitState[i] = 0;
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
                                        aimX = random.nextInt() % 15 + enemyBaseX[0] + enemyOffsetX[0];
                                        aimY = random.nextInt() % 20 + enemyBaseY[0] + enemyOffsetY[0] - 35;
                                        int side = Math.abs(random.nextInt()) % 8 + 1;
                                        switch (side) {
                                            case 1:
                                                hitFlash = -1 * (Math.abs(random.nextInt()) % 100);
                                                hitFlashTimer = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 2:
                                                hitFlash = Math.abs(random.nextInt()) % 176;
                                                hitFlashTimer = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 3:
                                                hitFlash = Math.abs(random.nextInt()) % 100 + 176;
                                                hitFlashTimer = -1 * (Math.abs(random.nextInt()) % 100);
                                                break;
                                            case 4:
                                                hitFlash = Math.abs(random.nextInt()) % 100 + 176 + 200;
                                                hitFlashTimer = Math.abs(random.nextInt()) % 208;
                                                break;
                                            case 5:
                                                hitFlash = Math.abs(random.nextInt()) % 100 + 176 + 200;
                                                hitFlashTimer = Math.abs(random.nextInt()) % 100 + 208 + 200;
                                                break;
                                            case 6:
                                                hitFlash = Math.abs(random.nextInt()) % 176;
                                                hitFlashTimer = Math.abs(random.nextInt()) % 100 + 208 + 200;
                                                break;
                                            case 7:
                                                hitFlash = -1 * (Math.abs(random.nextInt()) % 100);
                                                hitFlashTimer = Math.abs(random.nextInt()) % 100 + 208;
                                                break;
                                            case 8:
                                                hitFlash = -1 * (Math.abs(random.nextInt()) % 100);
                                                hitFlashTimer = Math.abs(random.nextInt()) % 208;
                                                break;
                                            default:
                                                break;
                                        }
                                        hitCountdown = 2 * aimX - hitFlash;
                                        escapeFlag = 2 * aimY - hitFlashTimer;
                                        projX[shot] = hitFlash;
                                        projY[shot] = hitFlashTimer;
                                        projTargetX[shot] = hitCountdown;
                                        projTargetY[shot] = escapeFlag;
                                    }
                                }
                                if (comboCount2 > 0 && comboPhase == 0) {
                                    comboCount2--;
                                    damage = random.nextInt() % 15 + 100;
                                    addEffect(1, heroCursor, 1, damage);
                                    atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                    if (atkValues[heroCursor] < 0) {
                                        atkValues[heroCursor] = 0;
                                    }
                                    effectState[heroCursor] = 1;
                                    if (anyHitDone == 0) {
                                        bubbleCounts[heroCursor] = 1;
                                        anyHitDone = 1;
                                    }
                                    comboPhase = 1;
                                }
                                if (comboPhase == 1) {
                                    attackTimer--;
                                    if (attackTimer <= -1) {
                                        attackTimer = 5;
                                        attackActive = 0;
                                        comboPhase = 0;
                                        stepTimer = 0;
                                        if (comboCount2 == 0) {
                                            comboCount2 = -1;
                                        }
                                    }
                                }
                                if (comboCount2 == -1) {
                                    comboCount2 = 36;
                                    attackActive = 0;
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyHitState[i] = 0;
                                    markDefeatedHeroes();
                                    updateQueue(1, 5, 0);
                                    battleStep = 1;
                                }
                                break;
                            case 37:
                                switch (enemyStep) {
                                    case 0:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 1, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyTargetX[i] = moveTick * (enemyBaseX[heroCursor] - 50 - enemyStartX[activeUnit]) / 4;
                                        enemyTargetY[i] = moveTick * (enemyBaseY[heroCursor] - enemyStartY[activeUnit]) / 4;
                                        moveTick++;
                                        if (moveTick > 4) {
                                            moveTick = 1;
                                            enemyFirstFrame = 1;
                                            if (Math.abs(random.nextInt()) % 100
                                                    < GameData.heroStats[unitIds[heroCursor]].evasion + GameData.heroStats[unitIds[heroCursor]].evasion * GameData.heroStats[unitIds[heroCursor]].evasionBonus / 100) {
                                                hitFlags[heroCursor] = 1;
                                            } else {
                                                hitFlags[heroCursor] = 0;
                                            }
                                            if (hitFlags[heroCursor] == 1) {
                                                damageTexts[damageCount] = 2;
                                                damageCount++;
                                                enemyMove[heroCursor] = 1;
                                                enemyStep = 1;
                                                continue;
                                            }
                                            enemyStep = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 3, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (enemyMove[heroCursor] < 1 && gaugeFull(unitSprites, i, 3, 4)) {
                                            damage = GameData.enemyStats[activeUnit].attack - GameData.heroStats[unitIds[heroCursor]].defense - GameData.heroStats[unitIds[heroCursor]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            if (damage <= 0) {
                                                damage = 1;
                                            }
                                            if (Math.abs(random.nextInt() % 100) < 10) {
                                                damage <<= 1;
                                                damageTexts[damageCount] = 5;
                                                damageCount++;
                                            }
                                            addEffect(1, heroCursor, 1, damage);
                                            atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                            if (atkValues[heroCursor] < 0) {
                                                atkValues[heroCursor] = 0;
                                            }
                                            effectState[heroCursor] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleCounts[heroCursor] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (unitSprites[i].currentFrame(unitFrames[i]) >= unitSprites[i].frameCount(unitFrames[i]) - 1) {
                                            enemyFirstFrame = 1;
                                            if (Math.abs(random.nextInt()) % 100
                                                    < GameData.heroStats[unitIds[heroCursor]].evasion + GameData.heroStats[unitIds[heroCursor]].evasion * GameData.heroStats[unitIds[heroCursor]].evasionBonus / 100) {
                                                dodgeFlags[heroCursor] = 1;
                                            } else {
                                                dodgeFlags[heroCursor] = 0;
                                            }
                                            if (hitFlags[heroCursor] == 1) {
                                                enemyMove[heroCursor] = 3;
                                                if (dodgeFlags[heroCursor] == 1) {
                                                    enemyStep = 99;
                                                    damageTexts[damageCount] = 4;
                                                    damageCount++;
                                                    continue;
                                                }
                                                enemyStep = 2;
                                                continue;
                                            }
                                            if (dodgeFlags[heroCursor] == 1) {
                                                enemyStep = 99;
                                                enemyAction[heroCursor] = 1;
                                                phase = 0;
                                                damageTexts[damageCount] = 4;
                                                damageCount++;
                                                continue;
                                            }
                                            enemyStep = 2;
                                        }
                                        continue;
                                    case 2:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyTargetX[i] = (8 - returnTick) * enemyTargetX[i] / 8;
                                        enemyTargetY[i] = (8 - returnTick) * enemyTargetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            beginTurnPhase(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            unitFrames[i] = 0;
                                            unitSprites[i].setAction(unitFrames[i], 0);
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
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 1, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyTargetX[i] = moveTick * (enemyBaseX[heroCursor] - 50 - enemyStartX[activeUnit]) / 4;
                                        enemyTargetY[i] = moveTick * (enemyBaseY[heroCursor] - enemyStartY[activeUnit]) / 4;
                                        moveTick++;
                                        if (moveTick > 4) {
                                            moveTick = 1;
                                            enemyFirstFrame = 1;
                                            // For type 38, hitFlags is forced to 0, so this attack
                                            // always connects.
                                            hitFlags[heroCursor] = 0;
                                            if (hitFlags[heroCursor] == 1) {
                                                damageTexts[damageCount] = 2;
                                                damageCount++;
                                                enemyMove[heroCursor] = 1;
                                                enemyStep = 1;
                                                continue;
                                            }
                                            enemyStep = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 3, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (gaugeFull(unitSprites, i, 3, 4)) {
                                            damage = GameData.enemyStats[activeUnit].attack - GameData.heroStats[unitIds[heroCursor]].defense - GameData.heroStats[unitIds[heroCursor]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            // Each hit of type 38 does half damage, with a floor
                                            // of 1.
                                            damage = damage / 2;
                                            if (damage < 1) {
                                                damage = 1;
                                            }
                                            addEffect(1, heroCursor, 2, damage);
                                            atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                            if (atkValues[heroCursor] < 0) {
                                                atkValues[heroCursor] = 0;
                                            }
                                            effectState[heroCursor] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleCounts[heroCursor] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (unitSprites[i].currentFrame(unitFrames[i]) >= unitSprites[i].frameCount(unitFrames[i]) - 1) {
                                            enemyFirstFrame = 1;
                                            dodgeFlags[heroCursor] = 0;
                                            enemyStep = 2;
                                        }
                                        continue;
                                    case 2:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 5, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (gaugeFull(unitSprites, i, 5, 1)) {
                                            damage = GameData.enemyStats[activeUnit].attack - GameData.heroStats[unitIds[heroCursor]].defense - GameData.heroStats[unitIds[heroCursor]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            damage = damage / 2;
                                            if (damage < 1) {
                                                damage = 1;
                                            }
                                            addEffect(1, heroCursor, 2, damage);
                                            atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                            if (atkValues[heroCursor] < 0) {
                                                atkValues[heroCursor] = 0;
                                            }
                                            effectState[heroCursor] = 1;
                                            if (anyHitDone == 0) {
                                                bubbleCounts[heroCursor] = 1;
                                                anyHitDone = 1;
                                            }
                                        }
                                        if (unitSprites[i].currentFrame(unitFrames[i]) >= unitSprites[i].frameCount(unitFrames[i]) - 1) {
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
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyTargetX[i] = (8 - returnTick) * enemyTargetX[i] / 8;
                                        enemyTargetY[i] = (8 - returnTick) * enemyTargetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            beginTurnPhase(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            unitFrames[i] = 0;
                                            unitSprites[i].setAction(unitFrames[i], 0);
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
                                            unitFrames[i] = 6;
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 6, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        if (unitSprites[i].currentFrame(6) >= unitSprites[i].frameCount(6) - 2) {
                                            enemyFirstFrame = 1;
                                            dodgeFlags[heroCursor] = 0;
                                            enemyStep = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (enemyFirstFrame == 1) {
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 7, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyTargetX[i] = 100;
                                        enemyTargetY[i] = 0;
                                        if (gaugeFull(unitSprites, i, 7, 3)) {
                                            damage = GameData.enemyStats[activeUnit].attack - GameData.heroStats[unitIds[heroCursor]].defense - GameData.heroStats[unitIds[heroCursor]].defenseBonus;
                                            damage = damage + random.nextInt() % 5 * damage / 100;
                                            // This is 150% damage spread across the party by
                                            // applyAreaDamage, which reads the static damage. It
                                            // shows rewardType 2 once.
                                            damage = damage * 3 / 2;
                                            if (damage < 1) {
                                                damage = 1;
                                            }
                                            applyAreaDamage(1, 2);
                                            if (menuPage == 0) {
                                                isAuto = true;
                                                rewardType = 2;
                                                menuPage = 1;
                                            }
                                        }
                                        if (gaugeFull(unitSprites, i, 7, 1)) {
                                            enemyFirstFrame = 1;
                                            enemyStep = 3;
                                        }
                                        continue;
                                    case 3:
                                        if (enemyFirstFrame == 1) {
                                            unitFrames[i] = 2;
                                            initGaugeAt(unitSprites, unitFrames, enemyDefense, i, 2, 0);
                                            enemyFirstFrame = 0;
                                        }
                                        enemyTargetX[i] = (8 - returnTick) * enemyTargetX[i] / 8;
                                        enemyTargetY[i] = (8 - returnTick) * enemyTargetY[i] / 8;
                                        returnTick++;
                                        if (returnTick >= 8) {
                                            beginTurnPhase(i, 0);
                                        }
                                        continue;
                                    case 99:
                                        if (enemyFirstFrame == 1) {
                                            unitFrames[i] = 0;
                                            unitSprites[i].setAction(unitFrames[i], 0);
                                            enemyFirstFrame = 0;
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            case 40:
                                // Type 40 does nothing and ends the phase with a delay of 100.
                                beginTurnPhase(i, 100);
                                break;
                            case 41:
                                if (enemyFirstFrame == 1) {
                                    unitFrames[i] = 2;
                                    unitSprites[i].setAction(unitFrames[i], 0);
                                    enemyFirstFrame = 0;
                                }
                                // The strike lands 6 frames before the animation ends. stepTimer
                                // 12 makes sure it is started only once.
                                if (unitSprites[i].currentFrame(2) >= unitSprites[i].frameCount(2) - 6 && stepTimer == 0) {
                                    stepTimer = 12;
                                    aoeTimers[heroCursor] = 1;
                                    aoeEffects[heroCursor].setAction(0, 0);
                                }
                                if (unitSprites[i].currentFrame(2) >= unitSprites[i].frameCount(2) - 1) {
                                    unitFrames[i] = 0;
                                    unitSprites[i].setAction(unitFrames[i], 0);
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyHitState[i] = 0;
                                    markDefeatedHeroes();
                                    // A negative delay of -5 brings this enemy's next turn
                                    // forward.
                                    updateQueue(1, -5, 0);
                                    battleStep = 1;
                                }
                                if (flashTimer == 0 && stepTimer == 12) {
                                    damage = GameData.enemyStats[activeUnit].attack;
                                    addEffect(1, heroCursor, 2, damage);
                                    atkValues[heroCursor] = atkValues[heroCursor] - damage;
                                    if (atkValues[heroCursor] < 0) {
                                        atkValues[heroCursor] = 0;
                                    }
                                    effectState[heroCursor] = 1;
                                    bubbleCounts[heroCursor] = 1;
                                    anyHitDone = 1;
                                }
                                if (stepTimer == 12) {
                                    flashTimer++;
                                }
                                break;
                            case 42:
                                if (enemyFirstFrame == 1) {
                                    unitFrames[i] = 4;
                                    unitSprites[i].setAction(unitFrames[i], 0);
                                    enemyFirstFrame = 0;
                                    flashTimer = 0;
                                }
                                if (unitSprites[i].currentFrame(4) >= unitSprites[i].frameCount(4) - 6 && anyHitDone == 0 && flashTimer == 0) {
                                    stepTimer = 12;
                                    aoeTimers[heroCursor] = 1;
                                    aoeEffects[heroCursor].setAction(0, 0);
                                    damage = GameData.enemyStats[activeUnit].attack;
                                    // Damage is attack plus -9% to +9%, applied to the whole party
                                    // once per attack. anyHitDone guards it.
                                    damage = random.nextInt() % 10 * damage / 100 + damage;
                                    applyAreaDamage(1, 2);
                                    anyHitDone = 1;
                                }
                                if (unitSprites[i].currentFrame(4) >= unitSprites[i].frameCount(4) - 1) {
                                    unitFrames[i] = 0;
                                    unitSprites[i].setAction(unitFrames[i], 0);
                                    flashTimer = 0;
                                    stepTimer = 0;
                                    enemyStep = 0;
                                    enemyFirstFrame = 1;
                                    enemyHitState[i] = 0;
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
                gameData2.inBattle = false;
                ScriptExecutor.getInstance().active = false;
                gameData2.returnToMap();
                gameData2.battleScene = null;
                gameData2.setMode((byte) 2);
                gameData2.encounterActive = false;
                gameData2.battleLocked = false;
                battleStep = 99;
                break;
            default:
                break;
        }
        // Once animLength frames have passed, the finished entry is removed from all three
        // parallel sequences together, so they stay aligned.
        if (animating == 1) {
            if (animCounter < animLength - 1) {
                animCounter++;
            } else {
                animCounter = 0;
                removeEntry(animSeqA, animFrame2);
                removeEntry(animSeqB, animFrame2);
                removeEntry(animSeqC, animFrame2);
                animating = 0;
            }
        }
        // Sprites advance after the logic, so any action set this frame shows from its first
        // frame.
        for (int i = 0; i < enemyCount; i++) {
            unitSprites[i].nextFrame(unitFrames[i]);
        }
        for (int i = 0; i < playerCount; i++) {
            enemySprites[i].nextFrame(enemyFrames[i]);
        }
        if (badgeMode == 1) {
            badge.nextFrame(0);
        }
        for (int i = 0; i < totalUnits; i++) {
            if (bubbleCounts[i] > 0) {
                bubbles[i].nextFrame(0);
            }
            // Area effects play only when hasLeiAnim is set. Each stops itself when its animation
            // finishes.
            if (hasLeiAnim && aoeTimers[i] == 1) {
                if (aoeEffects[i].isFinished(0)) {
                    aoeTimers[i] = 0;
                } else {
                    aoeEffects[i].nextFrame(0);
                }
            }
        }
        for (int i = 0; i < enemyCount; i++) {
            if (deadTimers[i] == 1) {
                if (deadEffects[i].isFinished(0)) {
                    deadTimers[i] = 0;
                } else {
                    deadEffects[i].nextFrame(0);
                }
            }
        }
        for (int i = 0; i < playerCount; i++) {
            if (effectTimers[i] == 1) {
                if (effectSprites[i].isFinished(0)) {
                    effectTimers[i] = 0;
                } else {
                    effectSprites[i].nextFrame(0);
                }
            }
        }
        // hurt animations: slots below playerCount are heroes, the rest enemies
        for (int i = 0; i < totalUnits; i++) {
            // effectState works in three stages. At 1 the hurt animation starts, at 2 it waits for
            // the end and then goes back to idle, and at 0 it does nothing. Blocked heroes and
            // defeated enemies get no hurt animation.
            if (effectState[i] == 1) {
                if (i < playerCount) {
                    if (blocked[i] != 1) {
                        initGaugeAt(enemySprites, enemyFrames, enemyFrameSets, i, 9, 0);
                    }
                } else if (doneFlags[i - playerCount] != 1) {
                    initGaugeAt(unitSprites, unitFrames, enemyDefense, i - playerCount, getFrameCount(enemyIds[i - playerCount]), 0);
                }
                effectState[i] = 2;
            } else if (effectState[i] == 2) {
                if (i < playerCount) {
                    if (gaugeFull(enemySprites, i, 9, 1)) {
                        initGaugeAt(enemySprites, enemyFrames, enemyFrameSets, i, 0, 0);
                        effectState[i] = 0;
                    }
                } else if (gaugeFull(unitSprites, i - playerCount, getFrameCount(enemyIds[i - playerCount]), 1)) {
                    initGaugeAt(unitSprites, unitFrames, enemyDefense, i - playerCount, 0, 0);
                    effectState[i] = 0;
                }
            }
        }
        // Bubbles work the same way: 1 starts the bubble and 2 plays it. When it finishes,
        // anyHitDone is cleared so the next strike can show a bubble.
        for (int i = 0; i < totalUnits; i++) {
            if (bubbleCounts[i] == 1) {
                bubbles[i].setAction(0, 0);
                bubbleCounts[i] = 2;
            } else if (bubbleCounts[i] == 2 && bubbles[i].currentFrame(0) >= bubbles[i].frameCount(0) - 1) {
                bubbleCounts[i] = 0;
                anyHitDone = 0;
            }
        }
    }

    /**
     * Sets critFlags for the current target to a value from 0 to 9, where only 1 counts. Enemy ids
     * 11, 13 and 14 never take this flag.
     */
    private void rollCritical(int enemyId) {
        critFlags[activeIndex] = Math.abs(random.nextInt()) % 10;
        switch (enemyId) {
            case 11:
                critFlags[activeIndex] = 0;
                return;
            case 13:
                critFlags[activeIndex] = 0;
                return;
            case 14:
                critFlags[activeIndex] = 0;
                break;
            default:
                break;
        }
    }
}
