package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle scene state. Several tables are static, so they are shared by every BattleScreen instance
 * and keep their values between battles.
 */
public final class BattleScreen implements Scene {
	// GLOBAL VARIABLES
	private static Random random = new Random();
	private SoundManager gameData = SoundManager.getInstance();
	private GameData gameData2 = GameData.getInstance();
	
	private GameController display;
	private Image arrowImage;
	private int outcome;
	
	private int[] actionSequence, actionPower;
	private int actionIndex;
	private int actionRemaining;
	
	private static int enemyCount2;
	private int cursorMax, menuRow, menuSize;
	
	private static int totalUnits;
	private int[] cardOrder, unitIds, unitRow;
	private int activeUnit, cardCount, stepIndex;
	private static int[] attackOrder, effectState, times, tempTimes, tempOrder, baseTimes, delayTimes;
	private int[] doneFlags;
	private static Sprite[] enemySprites;
	private static int[] enemyFrames;
	private static int[] enemyFrameSets;
	private static int[] blocked;
	
	private int actorIndex2, lastSelected, lastTarget;
	private Image background;
	private int menuOpen, firstFrame, actionQueueSize;
	private int[] actionQueue;
	
	private static int effectTick;
	private static int[] heroMp;
	private int[] costs;
	
	private Image arrowLeft;
	private int[] animSeqA, animSeqB, animSeqC;
	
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
	
	public static void drawFramedPanel(Graphics g, int x, int y, int w, int h, int border, int fill, int highlight, int shadow, Image img, int corner1, int corner2, int corner3, int corner4, int width, int method) {
		g.setClip(0, 0, 176, 208);
		
		if (width == 1) {
			g.setColor(border);
			g.fillRect(x, y, w, h);
		}
		
		if (width == 2) {
			g.setColor(border);
			g.fillRect(x + 1, y, w - 2, h);
			g.fillRect(x, y + 1, w, h - 2);
		}
		
		if (width == 3) {
			g.setColor(border);
			g.fillRect(x + 1, y, w - 1, h - 1);
			g.fillRect(x, y + 1, w - 1, h - 1);
		}
		
		g.setColor(fill);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		
		if (method == 1) {
			g.setColor(highlight);
			g.fillRect(x + 2, y + 2, w - 4, h - 4);
			g.setColor(shadow);
			g.fillRect(x + 3, y + 3, w - 6, h - 6);
		}
		
		if (img != null) {
			if (corner1 == 1) ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, Graphics.TOP|Graphics.LEFT);
			// Bottom corners are lifted by the image height so they stay inside the panel.
			if (corner2 == 1) ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 1, x, y + h - img.getHeight(), Graphics.TOP|Graphics.LEFT);
			if (corner3 == 1) ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 2, x + w, y, Graphics.TOP|Graphics.RIGHT);
			if (corner4 == 1) ArrayUtil.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 3, x + w, y + h - img.getHeight(), Graphics.TOP|Graphics.RIGHT);
		}	
	}
	
	public static void drawPanelCorners(Graphics g, int x, int y, int w, int h, Image img, int corner1, int corner2, int corner3, int corner4) {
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
	
	public static void drawStripes(Graphics g, int x, int y, int w, int h, int background, int border1, int border2) {
		g.setClip(0, 0, 176, 208);
		
		g.setColor(background);
		g.fillRect(x, y + 1, w, 1);
		g.setColor(border1);
		g.fillRect(x, y + 2, w, 1);
		g.setColor(border2);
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
	 * Draws number1, then the label just left of its first digit, then number2 ending one glyph
	 * before the label. Alignment 1 leaves x unchanged.
	 */
	public static void drawNumberWithIcon(Graphics g, Image numbers, Image label, int number1, int number2, int x, int y, int alignment) {
		// VARIABLES
		int digits1 = countDigits(number1);
		int digits2 = countDigits(number2);
		int digitWidth = numbers.getWidth() / 10;
		int digitHeight = numbers.getHeight();
		int digitCount = 0;
		int num = number1;
		 
		// ALIGNMENT FILTERS FOR X
		switch (alignment) {
			case 0:
				x += (digits1 + digits2 - 1) * digitWidth + label.getWidth();
				break;
			case 2:
				x += ((digits1 + digits2 - 2) * digitWidth + label.getWidth()) / 2;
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

		drawNumber(g, numbers, number2, x, y, 1);
	}
	
	/**
	 * Wraps after 99999 so the counter never overflows an int.
	 */
	private static void tickFrame() {
		effectTick++;
		
		if (effectTick > 99999)
			effectTick = 0;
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
	 * previews the same step on the temp copies and leaves the main arrays alone. Battle 1 or 2
	 * only marks blocked slots.
	 */
	private void updateQueue(int type, int actionCost, int battle) {
		if (battle != 1 && battle != 2) {
			if (type == 1) {
				// Walk from the back so times[0] is subtracted from the others before it becomes
				// zero itself. Example: times {30,50,70} becomes {0,20,40}.
				for (int i = totalUnits - 1; i > -1; i--)
					times[i] = times[i] - times[0];
				
				 times[0] = baseTimes[attackOrder[0]] + delayTimes[attackOrder[0]] + actionCost;
					
				sortByKey(times, attackOrder);
				
				markBlockedSlots(battle);
				
				fillQueueTimes(type);
			} else if (type == 2) {
				sortByKey(times, attackOrder);
				
				markBlockedSlots(battle);
				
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
			markBlockedSlots(battle);
	}
	
	/**
	 * In battle 1, order values at or above enemyCount2 index doneFlags, and lower ones index
	 * blocked. A time of 10000 sorts those units behind any normal time. For a battle other than 1
	 * or 2 it copies the main arrays into the temp arrays.
	 */
	private void markBlockedSlots(int battle) {
		for (int i = 0; i < totalUnits; i++) {
			// PUSH BLOCKED UNITS TO THE END OF THE ORDER
			if (battle == 1) {
				if (attackOrder[i] - enemyCount2 >= 0) {
					if (doneFlags[attackOrder[i] - enemyCount2] == 1)
						times[i] = 10000;
				} else
					if (blocked[attackOrder[i]] == 1)
						times[i] = 10000;
			} else if (battle == 2) {
				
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
			cardOrder[stepIndex + index] = unitRow[tempOrder[0]];
			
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
	 * Bubble sort on number that moves index in step, so both arrays stay paired slot for slot. It
	 * is stable, so equal times keep their earlier order. Both arrays must be at least
	 * number.length long.
	 */
	private static void sortByKey(int[] number, int[] index) {		
		for (int i = 0; i < number.length; i++) {
			for (int j = 0; j < number.length - 1 - i; j++) {
				if (number[j] > number[j + 1]) {
					// Swap places
					// Swap the keys
		            int temp = number[j];
		            number[j] = number[j + 1];
		            number[j + 1] = temp;
		            // Swap the values
		            temp = index[j];
		            index[j] = index[j + 1];
		            index[j + 1] = temp;
				}
			}
		}
	}
	
	/**
	 * Type 1 rotates right, so the last element moves to the front. Any other type rotates left.
	 * The array must not be empty.
	 */
	private static void rotateArray(int[] array, int type) {
		if (type == 1) {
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
	
	// BUILD THE EVENT QUEUE FOR THE GIVEN STAGE
	private void setupStage(int stageNum) {
		switch (stageNum) {
			case 1:
				actionQueueSize = 11;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				outcome = 0;
				
				firstFrame = 1;
				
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
				
				actorIndex2 = 1;
				
				break;
			case 2:
				actionQueueSize = 20;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				outcome = 0;
				
				firstFrame = 1;
				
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
				
				actorIndex2 = 1;
				
				break;
			case 3:
				
				break;
			case 4:
				actionQueueSize = 20;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				outcome = 0;
				
				firstFrame = 1;
				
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
				
				actorIndex2 = 1;
				
				break;
			case 5:
				
				break;
			case 6:
				actionQueueSize = 3;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE RESULT
				outcome = 0;
				
				firstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 6;
				actionQueue[2] = 10;
				
				break;
			case 9:
				actionQueueSize = 11;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				outcome = 0;
				
				firstFrame = 1;
				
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
				
				actorIndex2 = 1;
				
				// Picks up to two other enemies next to the active one, and -1 means none. With
				// two enemies a random half-and-half choice sets only one of the two.
				switch (enemyCount2) {
					case 1:
						lastSelected = -1;
						lastTarget = -1;
						break;
					case 2:
						// Math.abs of Integer.MIN_VALUE stays negative, so the modulo can in rare
						// cases be negative and fall into the first branch.
						if (Math.abs(random.nextInt()) % 10 < 5) {
							if (activeUnit == 0)
								lastSelected = 1;
							else
								lastSelected = 0;
						} else {
							if (activeUnit == 0)
								lastTarget = 1;
							else
								lastTarget = 0;
						}
						break;
					case 3:
						if (activeUnit - 1 >= 0) {
							lastSelected = activeUnit - 1;
							
							if (activeUnit + 1 < enemyCount2)
								lastTarget = activeUnit + 1;
							else
								lastTarget = 0;
						} else {
							lastSelected = 1;
							lastTarget = 2;
						}
						break;
				}
				
				// A blocked pick is cleared so a blocked enemy is never chosen.
				if (lastSelected != -1 && blocked[lastSelected] == 1)
					lastSelected = -1;
				
				if (lastTarget != -1 && blocked[lastTarget] == 1)
					lastTarget = -1;
				
				break;
			case 10:
				actionQueueSize = 20;
				actionQueue = new int[actionQueueSize];
				
				// RESET BATTLE OUTCOME
				outcome = 0;
				
				firstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				actionQueue[4] = 45;
				menuOpen = 1;
				
				actorIndex2 = 1;
				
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
				outcome = 0;
				
				firstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				actionQueue[4] = 45;
				menuOpen = 1;
				
				actorIndex2 = 1;
				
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
				outcome = 0;
				
				firstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				actionQueue[4] = 45;
				menuOpen = 1;
				
				actorIndex2 = 1;
				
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
				outcome = 0;
				
				firstFrame = 1;
				
				actionQueue[0] = 3;
				actionQueue[1] = 1;
				actionQueue[2] = 4;
				actionQueue[4] = 45;
				menuOpen = 1;
				
				actorIndex2 = 1;
				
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
				outcome = 0;
				
				firstFrame = 1;
				
				actionQueue[0] = 7;
				actionQueue[1] = 6;
				actionQueue[2] = 10;
				break;
		}
	}
	
	private void initUnitTables() {
		animSeqA[0] = 3;
		animSeqA[1] = 1;
		animSeqA[2] = 12;
		animSeqA[3] = 7;
		animSeqA[4] = 16;
		animSeqA[5] = 13;
		
		animSeqB[0] = 5;
		animSeqB[1] = 5;
		animSeqB[2] = 5;
		animSeqB[3] = 5;
		animSeqB[4] = 4;
		animSeqB[5] = 5;
		
		animSeqC[0] = 4;
		animSeqC[1] = 4;
		animSeqC[2] = 4;
		animSeqC[3] = 5;
		animSeqC[4] = 4;
		animSeqC[5] = 4;	
	}
	
	private void resetPaging() {
		cursorMax = 5;
		
		// RESET MENU ROW
		menuRow = 0;
		
		// RESET THE NUMBER OF FULL ROWS
		menuSize = 0;
	}
	
	/**
	 * With fewer entries than visible rows, both the page size and the visible row count shrink to
	 * the entry count. Call it after resetPaging.
	 */
	private void setRowCount(String[] text) {
		// FEWER ENTRIES THAN VISIBLE ROWS SHRINK THE PAGE
		if (text.length >= cursorMax)
			menuSize = cursorMax;
		else {
			menuSize = text.length;
			cursorMax = text.length;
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
		
		drawPanelCorners(g, 2, 45, 172, 126, background, 1, 1, 1, 1);
		
		g.setColor(0xFFFFFF);
		// Draws the window of cursorMax rows that ends at menuSize.
		for (int i = menuSize - cursorMax; i < menuSize; i++) {
			if (text != null) {
				// CHECK FOR SKILL COST REQUIREMENTS
				if (skill == 1) {
					if (heroMp[activeUnit] < value[i])
						g.setColor(0x0B0B0B);
					else {
						if (gameData2.party[unitIds[activeUnit]].rank < 2) {
							if (gameData2.party[unitIds[activeUnit]].power < getActionPower(0, i))
								g.setColor(0x0B0B0B);
							else
								g.setColor(0xFFFFFF);
						}
						else if (gameData2.party[unitIds[activeUnit]].rank < 5) {
							if (gameData2.party[unitIds[activeUnit]].power < getActionPower(1, i))
								g.setColor(0x0B0B0B);
							else
								g.setColor(0xFFFFFF);
						}
						else if (gameData2.party[unitIds[activeUnit]].rank == 5) {
							if (gameData2.party[unitIds[activeUnit]].power < getActionPower(2, i))
								g.setColor(0x0B0B0B);
							else
								g.setColor(0xFFFFFF);
						}
					}
				}
				
				// PRINT TEXT
				g.drawString(text[i], 7, 45 + (i - (menuSize - cursorMax)) * 25 + 1, Graphics.LEFT|Graphics.TOP);
				
				// PRINT VALUE
				g.drawString("" + value[i], 169, 45 + (i - (menuSize - cursorMax)) * 25 + 1, Graphics.RIGHT|Graphics.TOP);
			}
		}
		
		// DRAW SCROLL BAR
		if (text != null)
			drawScrollBar(g, 207, 45, 5, 127, 0x000000, 0xFFFFFF, 0xB0B0B0, text.length, menuSize, menuRow, cursorMax);
	}
	
	public static void drawScrollBar(Graphics g, int x, int y, int width, int height, int background, int border, int fill, int length, int menuSize, int row, int maxRows) {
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
			g.fillRect(x + 1, y + 1 + ((menuSize + row) - maxRows) * (height - 2) / length, 3, (height - 2) / length + 1);
		}
	}
	
	private static void resetGauge(int index, int sequence, int duration) {
		enemyFrameSets[index] = 0;
		enemyFrames[index] = sequence;
		enemySprites[index].setFrame(enemyFrames[index], enemyFrameSets[index]);
	}
	
	private static void initGaugeAt(Sprite[] sprite, int[] frame, int[] frameType, int index, int sequence, int duration) {
		frameType[index] = 0;
		frame[index] = sequence;
		sprite[index].setFrame(frame[index], frameType[index]);
	}
	
	/**
	 * True only on an exact match with max minus gaugeType, not past it. Compare gaugeAtLeast,
	 * which uses >=.
	 */
	private static boolean gaugeFull(Sprite[] sprite, int index, int sequence, int gaugeType) {
		if (sprite[index].getCurrent(sequence) == sprite[index].getMax(sequence) - gaugeType)
			return true;
		
		return false;
	}
	
	private static boolean gaugeAtLeast(int index, int sequence, int duration) {
		if (enemySprites[index].getCurrent(sequence) >= enemySprites[index].getMax(sequence) - duration)
			return true;
		
		return false;
	}
}
