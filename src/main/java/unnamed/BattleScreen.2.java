package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Battle input handler. Each update() reads the pressed keys and moves the battle through the
 * states in battleStep. Several of these state fields are static, so they are shared across
 * instances.
 */
public final class BattleScreen implements Screen {

    private static Random random = new Random();
    private SoundManager gameData = SoundManager.getInstance();
    private GameData gameData2 = GameData.getInstance();
    private GameController display;
    private int errorCode;
    private int battleTick = 0;
    private static int[] costs2;
    private static int[] atkValues;
    private static int[] heroMp;
    private static int[] blocked;
    private static int defeatedCount;
    private int[] enemyHp;
    private int[] enemyDefeated;
    private int killCount;
    private String[] skillList;//name
    private int[] costs;
    private String[] skillDescriptions;
    private String[] itemNames;
    private int[] itemIds;
    private boolean isWin;
    private int battleFrame;
    private int effectMode;
    private int cursorMax;
    private int menuSize;
    private int menuRow;
    private Image arrowLeft;
    private Image arrowImage;
    private int nextUnitIndex;
    private static int battleStep;
    private int activeIndex;
    private int animating;
    private int animFrame2;
    private int depth;
    private int[] animSeqA;
    private int[] deadTimers;
    private int attackMode;
    private int enemyCount;
    private static int enemyCount2;
    private int[] unitIds;
    private int[] actedFlags;
    private int activeUnit;
    private static int[] attackOrder;
    private int lastSelected;
    private int lastTarget;
    private int elapsed;
    private int delayA;
    private int delayB;
    private int delayC;
    private int delayD;

    public final void update() {
        // Key mask 131072 is also checked later. Here, only while the controller is running and
        // the battle is in step 11, the key is passed on to the controller.
        if (GameController.running && gameData.isPressed(131072)) {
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
        if (gameData.isPressed(32) || gameData.isPressed(65536) || gameData.isPressed(131072)) {
            SoundManager.onKeyHandled();
            switch (battleStep) {
                case 0:
                    battleStep = 1;
                    break;


                case 2:
                    if (animating == 0) {
                        // animSeqA[depth - 1] is the command chosen at the current menu depth, so
                        // depth must be at least 1 whenever a menu step is active.
                        switch (animSeqA[depth - 1]) {

                            case 1:
                                // Clearing nextUnitIndex stops the left/right keys from setting
                                // animating while a submenu is open.
                                nextUnitIndex = 0;
                                resetPaging();
                                if (itemNames != null) {
                                    setRowCount(itemNames);
                                }
                                battleStep = 3;
                                break;

                            case 3:
                                nextUnitIndex = 0;
                                resetPaging();
                                // The skill lists are built from the character first in
                                // attackOrder. When that character has no skills, skillList keeps
                                // whatever it held before.
                                if (GameData.characters[unitIds[attackOrder[0]]].skills != null) {
                                    skillList = new String[GameData.characters[unitIds[attackOrder[0]]].skills.length];
                                    costs = new int[GameData.characters[unitIds[attackOrder[0]]].skills.length];
                                    skillDescriptions = new String[GameData.characters[unitIds[attackOrder[0]]].skills.length];
                                    for (int i = 0; i < skillList.length; i++) {
                                        skillList[i] = GameData.skillNames[GameData.characters[unitIds[attackOrder[0]]].skills[i]];
                                        costs[i] = GameData.skillCosts[GameData.characters[unitIds[attackOrder[0]]].skills[i]];
                                        skillDescriptions[i] = GameData.skillInfos[GameData.characters[unitIds[attackOrder[0]]].skills[i]];
                                    }
                                }
                                setRowCount(skillList);
                                battleStep = 3;

                                break;
                            case 7:
                                // While an error message is shown, the first confirm press only
                                // dismisses it and restarts the message timer. No action is taken
                                // on that press.
                                if(errorCode != 0){
                                    errorCode = 0;
                                    battleTick = 0;
                                    break;
                                }
                                // Escape leaves the battle only when battleType is not 1 and
                                // escape is not disabled. Otherwise errorCode 3 is raised instead.
                                if (gameData2.battleType != 1 && !gameData2.escapeDisabled) {
                                    gameData2.battleRunning = false;
                                    gameData2.setState((byte) 4);
                                    gameData2.returnToMap = true;
                                    gameData2.needsRepaint = true;

                                } else {
                                    errorCode = 3;
                                }
                                break;

                            case 12:
                                nextUnitIndex = 0;
                                attackMode = 9;
                                // Resetting the last selection and target to -1 makes the next
                                // targeting pass start fresh.
                                lastSelected = -1;
                                lastTarget = -1;
                                setupStage(attackMode);
                                effectMode = 0;
                                // Each action queues a different middle value for updateQueue: 50
                                // here, 0 for the plain attack, 10 for self-targeting and 20 for
                                // skills. Keep these in step with updateQueue.
                                updateQueue(0, 50, 0);
                                // Argument 1 searches forward from activeIndex, so the cursor
                                // starts on a living enemy.
                                advanceToLivingEnemy(1);
                                battleFrame = 0;
                                battleStep = 4;
                                break;

                            case 13:
                                nextUnitIndex = 0;
                                attackMode = 1;
                                setupStage(attackMode);
                                effectMode = 0;
                                updateQueue(0, 0, 0);
                                advanceToLivingEnemy(1);
                                battleFrame = 0;
                                battleStep = 4;
                                break;
                            case 16:
                              // With chargeEnabled, this command spends instantWinCount. When none
                              // are left, it hands the controller state 9 and waits in step 11.
                              if(Device.chargeEnabled){
                                  if (GameData.instantWinCount > 0) {
                                      // spend one charge to defeat every enemy at once
                                      GameData.instantWinCount--;
                                      nextUnitIndex = 0;
                                      for(int i=0;i<enemyCount;i++){
                                          enemyHp[i] = 0;
                                          // This check always passes because HP was just set to 0.
                                          // The enemyDefeated guard still keeps killCount from
                                          // counting an enemy twice.
                                          if(enemyHp[i] <= 0 && enemyDefeated[i] == 0){
                                              deadTimers[i] = 1;
                                              enemyDefeated[i] = 1;
                                              killCount++;
                                          }
                                      }
                                      // Step 12 is entered directly, so the target selection and
                                      // confirm of step 4 are skipped.
                                      battleStep = 12;
                                  }else {
                                      battleStep = 11;
                                      display.start(9);
                                  }
                              } else {
                                  nextUnitIndex = 0;
                                  attackMode = 5;
                                  effectMode = 0;
                                  updateQueue(0, 0, 0);
                                  advanceToLivingEnemy(1);
                                  battleFrame = 0;
                                  battleStep = 4;
                              }
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                case 3:
                    switch (animSeqA[depth - 1]) {

                        case 1:
                            if(errorCode != 0){
                                errorCode = 0;
                                battleTick = 0;
                                break;
                            }
                            if (itemNames != null) {
                                // menuRow + menuSize - cursorMax is the index of the highlighted
                                // entry in the whole list. For example, with 4 visible rows
                                // (cursorMax 4), a window end of 6 (menuSize 6) and row 1
                                // highlighted, the index is 1 + 6 - 4 = 3.
                                if (itemIds[menuRow + menuSize - cursorMax] == 12 || itemIds[menuRow + menuSize - cursorMax] == 13) {
                                    // Items with id 12 or 13 need at least one defeated unit. When
                                    // defeatedCount is 0 they raise errorCode 4 and never reach
                                    // target selection.
                                    if(defeatedCount == 0){
                                        errorCode = 4;
                                        isWin = false;
                                    } else {
                                        attackMode = 6;
                                        setupStage(attackMode);
                                        effectMode = 1;
                                        updateQueue(0, 10, 0);
                                        activeIndex = activeUnit;
                                        battleStep = 4;
                                        // isWin marks the item as one that targets a defeated
                                        // ally. It also turns off the skip-to-living-hero step
                                        // while picking the target.
                                        isWin = true;
                                    }
                                }  else {
                                    attackMode = 6;
                                    setupStage(attackMode);
                                    effectMode = 1;
                                    updateQueue(0, 10, 0);
                                    activeIndex = activeUnit;
                                    battleStep = 4;
                                    isWin = false;
                                }
                            }
                            break;
                        case 3:
                            if(errorCode > 0) {
                                errorCode = 0;
                                battleTick = 0;
                                break;
                            } else if (heroMp[activeUnit] < costs[menuRow + menuSize - cursorMax]) {
                                errorCode = 1;
                                break;
                            }
                            // The level requirement is looked up in a table chosen by job: job
                            // below 2 uses table 0, job 5 uses table 2 and every other job uses
                            // table 1.
                            if (GameData.characters[unitIds[activeUnit]].job < 2) {
                                if (GameData.characters[unitIds[activeUnit]].level < getActionPower(0, menuRow + menuSize - cursorMax)) {
                                    errorCode = 2;
                                    break;
                                }
                                if (skillList != null) {
                                    // List index 0..4 maps to attack modes 10..14. Any other index
                                    // leaves attackMode as it was.
                                    switch (menuRow + menuSize - cursorMax) {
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
                                    setupStage(attackMode);
                                    effectMode = 0;
                                    updateQueue(0, 20, 0);
                                    advanceToLivingEnemy(1);
                                    battleFrame = 0;
                                    battleStep = 4;
                                }
                                break;
                            } else if (GameData.characters[unitIds[activeUnit]].job == 5) {
                                if (GameData.characters[unitIds[activeUnit]].level < getActionPower(2, menuRow + menuSize - cursorMax)) {
                                    errorCode = 2;
                                    break;
                                }
                                if (skillList != null) {
                                    // The job 5 skills target allies (effectMode 1) starting at
                                    // the acting unit. Only the third skill starts with
                                    // battleFrame 1.
                                    switch (menuRow + menuSize - cursorMax) {
                                        case 0:
                                            attackMode = 20;
                                            battleFrame = 0;
                                            break;
                                        case 1:
                                            attackMode = 21;
                                            battleFrame = 0;
                                            break;
                                        case 2:
                                            attackMode = 22;
                                            battleFrame = 1;
                                            break;
                                    }
                                    setupStage(attackMode);
                                    effectMode = 1;
                                    updateQueue(0, 10, 0);
                                    activeIndex = activeUnit;
                                    battleStep = 4;
                                }
                                break;
                            } else {
                                if (GameData.characters[unitIds[activeUnit]].level < getActionPower(1, menuRow + menuSize - cursorMax)) {
                                    errorCode = 2;
                                    break;
                                }
                                if (skillList != null) {
                                    switch (menuRow + menuSize - cursorMax) {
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
                                    setupStage(attackMode);
                                    effectMode = 0;
                                    updateQueue(0, 20, 0);
                                    advanceToLivingEnemy(1);
                                    battleFrame = 0;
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
                        battleTick = 0;
                        break;
                    }
                    // The unit is marked as acted and the step moves to 5 before the chosen action
                    // is checked. The revive check below may still return it to step 4.
                    actedFlags[activeUnit] = 1;
                    battleStep = 5;
                    switch (animSeqA[depth - 1]) {
                        case 1:
                            if(isWin){
                                // Reviving a target that is not blocked is rejected with errorCode
                                // 4, and the step stays at 4 so the player can pick another
                                // target.
                                if(blocked[activeIndex] == 0){
                                    errorCode = 4;
                                    battleStep = 4;
                                }
                            }


                            break;
                        case 3:
                            // MP is paid only on this final confirm, using the same highlighted
                            // index as the skill check. It is clamped at 0 so it can never go
                            // negative.
                            heroMp[activeUnit] -= costs[menuRow + menuSize - cursorMax];
                            if (heroMp[activeUnit] < 0) {
                                heroMp[activeUnit] = 0;
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 7:
                    // In step 7, each confirm press advances elapsed until it reaches the sum of
                    // the four delays. Only the press after that leaves the battle.
                    if(elapsed<(delayA+delayB+delayC+delayD))
                    {
                        elapsed++;
                    }else
                    {
                        // For battleType 1, the inParty flags are rebuilt from partyIds: all are
                        // cleared first, then the listed ones are set. After that, the last
                        // character entry is added inBattleNum times.
                        if(gameData2.battleType==1)
                        {
                            //大世界数据处理
                            for(int i=0;i<GameData.characters.length;i++){
                                GameData.characters[i].inParty=false;
                            }
                            for(int i=0;i<gameData2.partyCount;i++){
                                GameData.characters[gameData2.partyIds[i]].inParty=true;
                            }
                            //处理大世界数据结束
                            System.out.println("data.inBattleNum:   "+gameData2.inBattleNum);
                            for (int i = 0; i <  gameData2.inBattleNum; i++) {
                                gameData2.addMember(GameData.characters[GameData.characters.length - 1]);
                            }
                        }

                        // These four fields are set together to return to the map. The same group
                        // is used by the escape path and the defeat path.
                        gameData2.battleRunning = false;
                        gameData2.setState((byte) 4);
                        gameData2.returnToMap = true;
                        gameData2.needsRepaint = true;
                    }
                    break;

                case 8:
                    // In step 8, battleType 1 returns to the map just like step 7. Other types
                    // either hand the controller state 8 when charging is enabled, or clear the
                    // caches and reset the game data.
                    if(gameData2.battleType == 1){

                        //大世界数据处理
                        if (gameData2.battleType == 1) {
                            for (int i = 0; i < GameData.characters.length; i++) {
                                GameData.characters[i].inParty = false;
                            }
                            for (int i = 0; i < gameData2.partyCount; i++) {
                                GameData.characters[gameData2.partyIds[i]].inParty = true;
                            }
                            for (int i = 0; i < gameData2.inBattleNum; i++) {
                                gameData2.addMember(GameData.characters[GameData.characters.length - 1]);
                            }
                        }
                        //处理大世界数据结束
                        gameData2.battleRunning = false;
                        gameData2.setState((byte) 4);
                        gameData2.returnToMap = true;
                        gameData2.needsRepaint = true;
                    } else {
                        if(Device.chargeEnabled){
                            battleStep = 11;
                            display.start(8);
                        } else {
                            // The three caches are dropped before the state switches to 2 and the
                            // script executor is stopped.
                            GameData.battleCache = null;
                            GameData.enemyCache = null;
                            GameData.effectCache = null;
                            gameData2.setState((byte)2);
                            gameData2.battleRunning = false;
                            gameData2.returnToMap = false;
                            gameData2.needsRepaint = false;
                            ScriptExecutor.getInstance().active = false;
                            gameData2.reset();
                        }

                    }
                    break;

                default:
                    break;
            }
        }
        if (gameData.isPressed(16384) || gameData.isPressed(16)) {
            SoundManager.onKeyHandled();
            // Left and right only start an animation when nextUnitIndex is 1, that is, while the
            // top command menu is shown. animFrame2 holds the direction.
            if (nextUnitIndex == 1) {
                animating = 1;
                animFrame2 = 1;
            }
        }
        if (gameData.isPressed(32768) || gameData.isPressed(64)) {
            SoundManager.onKeyHandled();
            if (nextUnitIndex == 1) {
                animating = 1;
                animFrame2 = 0;
            }
        }
        if (gameData.isPressed(4096) || gameData.isPressed(4)) {
            SoundManager.onKeyHandled();
            switch (battleStep) {

                case 2:
                    switch (animSeqA[depth - 1]) {
                        default:
                            break;
                    }
                    break;
                case 3:
                    if (errorCode == 0) {
                        switch (animSeqA[depth - 1]) {
                            case 1:
                                // Moving up at the top visible row scrolls the window back one
                                // entry, but only when it is already scrolled (menuSize above
                                // cursorMax). Otherwise the highlight moves up one row.
                                if (menuSize > cursorMax && menuRow == 0) {
                                    menuSize--;
                                }
                                if (menuRow > 0) {

                                    menuRow--;
                                }
                                break;
                            case 3:
                                if (menuSize > cursorMax && menuRow == 0) {
                                    menuSize--;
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
                    GameMenuScreen.resetScroll();
                    break;
                case 4:
                    if(errorCode == 0) {
                        switch (effectMode) {
                            case 0://敌方
                                // Enemy targets wrap from the first to the last, and the search
                                // then runs backward past dead enemies.
                                if (activeIndex > 0) {
                                    activeIndex--;
                                } else {
                                    activeIndex = enemyCount - 1;
                                }
                                advanceToLivingEnemy(0);

                                break;
                            case 1://己方
                                if (activeIndex > 0) {
                                    activeIndex--;
                                } else {
                                    // Ally targets wrap using the static enemyCount2. The skip
                                    // over dead heroes is left out for revive items so that
                                    // defeated heroes can be picked.
                                    activeIndex = enemyCount2 - 1;
                                }
                                if (!isWin) {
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
        if (gameData.isPressed(8192) || gameData.isPressed(256)) {
            SoundManager.onKeyHandled();
            switch (battleStep) {

                case 2:
                    switch (animSeqA[depth - 1]) {
                        default:
                            break;
                    }
                    break;
                case 3:
                    if (errorCode == 0) {
                        switch (animSeqA[depth - 1]) {
                            case 1:
                                if (itemNames != null) {
                                    // Moving down at the bottom visible row scrolls the window
                                    // forward while entries remain past menuSize. The highlight
                                    // row itself stays below cursorMax.
                                    if (menuSize < itemNames.length && menuRow == cursorMax - 1) {
                                        menuSize++;
                                    }
                                    if (menuRow < cursorMax - 1) {
                                        menuRow++;
                                    }
                                }
                                break;
                            case 3:
                                // Unlike the item list, skillList is not null-checked here, so
                                // step 3 with command 3 expects it to be built.
                                if (menuSize < skillList.length && menuRow == cursorMax - 1) {
                                    menuSize++;
                                }
                                if (menuRow < cursorMax - 1) {

                                    menuRow++;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    GameMenuScreen.resetScroll();
                    break;
                case 4:
                    if(errorCode == 0) {
                        switch (effectMode) {
                            case 0://敌方
                                // Enemy targets wrap from the last to the first, then move forward
                                // to a living enemy.
                                if (activeIndex < enemyCount - 1) {
                                    activeIndex++;
                                } else {
                                    activeIndex = 0;
                                }
                                advanceToLivingEnemy(1);
                                break;
                            case 1://己方
                                if (activeIndex < enemyCount2 - 1) {
                                    activeIndex++;
                                } else {
                                    activeIndex = 0;
                                }

                                if (!isWin) {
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
        if (gameData.isPressed(131072)) {
            SoundManager.onKeyHandled();

        }
        if (gameData.isPressed(262144)) {
            SoundManager.onKeyHandled();
            switch (battleStep) {

                // Key mask 262144 backs out of menus. Steps 1, 5 and 6 ignore it, and step 2 only
                // rebuilds the unit tables.
                case 1:
                    return;
                case 2:
                    initUnitTables();
                    switch (animSeqA[depth - 1]) {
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
                        switch (animSeqA[depth - 1]) {
                            case 1:
                                // Backing out of the item list also resets the target index to 0.
                                // The skill list keeps it.
                                nextUnitIndex = 1;
                                activeIndex = 0;
                                battleStep = 2;
                                break;
                            case 3:
                                nextUnitIndex = 1;
                                battleStep = 2;
                                break;
                            default:
                                break;
                        }
                        GameMenuScreen.resetScroll();
                        return;
                    }
                    break;
                case 4:
                    if (errorCode == 0) {
                        switch (animSeqA[depth - 1]) {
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
                                // Leaving the targeting of command 12 or 13 rebuilds the unit
                                // tables and returns to the top command menu.
                                initUnitTables();
                                nextUnitIndex = 1;
                                battleStep = 2;
                                return;
                            case 13:
                                initUnitTables();
                                nextUnitIndex = 1;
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
}
