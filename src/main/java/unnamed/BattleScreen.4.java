package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen: all drawing happens in paint, on a fixed 176x208 canvas, and much of it also
 * advances per-frame counters, so each repaint moves the battle's animations forward by one step.
 */
public final class BattleScreen implements Screen {
	private static Random random = new Random();
	private SoundManager gameData = SoundManager.getInstance();
	private int errorCode;
	private static int[] costs2;
	private static int[] atkValues;
	private static int[] maxMp;
	private static int[] heroMp;
	private static int defeatedCount;
	private int[] doneFlags;
	private int[] actOrder;
	private int menuRows;
	private boolean flashing;
	private int[] flashColors;
	private int flashIndex;
	private boolean isAuto;
	private int rewardType;
	private int menuPage;
	private int scrollOffset;
	private int animFrame;
	private int heroCursor;
	private int phase;
	private String[] names;
	private int[] costs;
	private String[] descriptions;
	private String[] itemNames;
	private int[] itemIds;
	private int[] itemCounts;
	private String[] itemDescs;
	private int battleFrame;
	private int effectMode;
	private int cursorMax;
	private int menuSize;
	private int listBase;
	private Image barFrame;
	private Image cornerImage;
	private Image edgeImage;
	private Image frameWide;
	private Image background;
	private Image backgroundImage;
	private Image backImageA;
	private Image backImageB;
	private Image backImageC;
	private Image arrowLeft;
	private Image arrowRight;
	private Image gaugeImage;
	private Image barFillImage;
	private Image barBgImage;
	private Image battleWordImage;
	private Image battleFontImage;
	private Image cardSheet;
	private Image[] avatars;
	private int actorIndex;
	private Image overlayImageA;
	private Image arrowImage;
	private Image overlayImageC;
	private Image barImage;
	private int nextUnitIndex;
	private static int battleStep;
	private int activeIndex;
	private int animFrame2;
	private int animCounter;
	private Image stateIcons;
	private int depth;
	private int[] animSeqA;
	private int[] animSeqB;
	private int[] animSeqC;
	private int[][] moveCurvesA;
	private int[][] moveCurvesB;
	private int[][] moveCurvesC;
	private int[][] moveCurvesD;
	private Image attackNumberImage;
	private Image frameSelected;
	private Image aidNumberImage;
	private int effectCapacity;
	private int[] effectType;
	private int[] effectParam;
	private Sprite badge;
	private int badgeMode;
	private Sprite[] effectSprites;
	private int[] effectActive;
	private Sprite[] bubbles;
	private int[] bubbleCounts;
	private Sprite[] deadEffects;
	private int[] deadTimers;
	private Sprite[] labelSprites;
	private int[] labelFlags;
	private boolean hasLeiAnim;
	private int animPhase;
	private int[] damageTexts;
	private int[] damageValues;
	private int damageCount;
	private int damageLifetime;
	private int[] critTimers;
	private int critLifetime;
	private int enemyCount;
	private int[] enemyStartX;
	private int[] enemyStartY;
	private int[] enemyTargetX;
	private int[] enemyTargetY;
	private Sprite[] unitSprites;
	private int[] unitFrames;
	private int[] enemyIds;
	private static int enemyCount2;
	private int[] unitIds;
	private int[] enemyBaseX;
	private int[] enemyBaseY;
	private int[] enemyOffsetX;
	private int[] enemyOffsetY;
	private static Sprite[] enemySprites;
	private static int[] enemyFrames;
	private int[] expGains;
	private static int totalUnits;
	private int activeUnit;
	private static int[] attackOrder;
	private int cardCount;
	private int[] cardOrder;
	private Image bulletIcon;
	private static int frameTick;
	private static int effectTick;
	private int elapsed;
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
	private static boolean battleMusicPending;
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
	
	if(this.isAuto)
	{
		switch(this.rewardType)
		{
		case 0:
			// Shake offsets come from nextInt() % n, which can be negative in Java, so the screen
			// shifts both ways by at most n-1 pixels. The translate is undone later in the same
			// paint.
			this.scrollOffset= random.nextInt()%7;
			this.animFrame=random.nextInt()%15;
			break;
		case 1:
			this.scrollOffset= random.nextInt()%5;
			this.animFrame=random.nextInt()%5;
			break;
		case 2:
			this.scrollOffset= random.nextInt()%10;
			this.animFrame=random.nextInt()%10;
			break;
		}
		graphics.translate(this.scrollOffset,this.animFrame);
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
	
	
	
	if(this.phase==0)
	{	
		for(int i=0;i<this.enemyCount;i++)
		{
			if(this.doneFlags[i]==0)
			{
				this.unitSprites[i].draw(graphics, this.unitFrames[i], this.enemyStartX[i]+this.enemyTargetX[i], this.enemyStartY[i]+this.enemyTargetY[i], isLoopingAnimation(this.enemyIds[i]));
			}
			int y=0;
			for(int j=0;j<BattleScreen.totalUnits;j++)
			{
				if(this.bubbleCounts[j] > 0)
				{
					// Unit indices below enemyCount2 are placed with the enemyBase/Offset
					// coordinates, and higher indices are placed with the enemyStart/Target
					// coordinates, shifted down by enemyCount2. labelSprites and bubbles use the
					// same mapping.
					if(j<this.enemyCount2)
					{
						this.bubbles[j].draw(graphics, 0, this.enemyBaseX[j]+this.enemyOffsetX[j]-5, this.enemyBaseY[j]+this.enemyOffsetY[j]-31, false);					
					}
					else
					{
						this.bubbles[j].draw(graphics, 0, this.enemyStartX[j-this.enemyCount2]+this.enemyTargetX[j-this.enemyCount2]+5, this.enemyStartY[j-this.enemyCount2]+this.enemyTargetY[j-this.enemyCount2]-31, false);
					}
				}
			}

		}
		for(int i=0;i<this.enemyCount2;i++)
		{
			this.enemySprites[i].draw(graphics, this.enemyFrames[i], this.enemyBaseX[i]+this.enemyOffsetX[i], this.enemyBaseY[i]+this.enemyOffsetY[i], false);
			if(this.badgeMode==1)
			{
								this.badge.draw(graphics, 0, this.enemyBaseX[this.activeUnit]+this.enemyOffsetX[this.activeUnit]+(GameData.roles[this.unitIds[this.activeUnit]].roleId==0?22:(GameData.roles[this.unitIds[this.activeUnit]].roleId==1?-5:0)+(GameData.roles[this.unitIds[this.activeUnit]].roleId==2?22:0)+(GameData.roles[this.unitIds[this.activeUnit]].roleId==3?22:0)+(GameData.roles[this.unitIds[this.activeUnit]].roleId==4?22:0)+(GameData.roles[this.unitIds[this.activeUnit]].roleId==5?-5:0)), this.enemyBaseY[this.activeUnit]+this.enemyOffsetY[this.activeUnit]+(GameData.roles[this.unitIds[this.activeUnit]].roleId==0?-33:(GameData.roles[this.unitIds[this.activeUnit]].roleId==1?-70:(GameData.roles[this.unitIds[this.activeUnit]].roleId==2?-33:(GameData.roles[this.unitIds[this.activeUnit]].roleId==3?-33:0)+(GameData.roles[this.unitIds[this.activeUnit]].roleId==4?-33:0)+(GameData.roles[this.unitIds[this.activeUnit]].roleId==5?-70:0)))), false);					
			}
			
			for(int i2=0;i2<this.enemyCount2;i2++)
			{
				if(this.effectActive[i2]==1)
				{
					this.effectSprites[i2].draw(graphics, 0, this.enemyBaseX[i2]+this.enemyOffsetX[i2], this.enemyBaseY[i2]+this.enemyOffsetY[i2]-71, false);//画敌人状态动画				
				}
			}
		}
		
		
		
		if(this.hasLeiAnim)
		{
			for(int j=0;j<BattleScreen.totalUnits;j++)
			{
				if(this.labelFlags[j]==1)//画某个状态（状态名）
				{
					if(j<this.enemyCount2)
					{
						this.labelSprites[j].draw(graphics, 0, this.enemyBaseX[j]+this.enemyOffsetX[j], this.enemyBaseY[j]+this.enemyOffsetY[j], false);					
					}
					else
					{
						this.labelSprites[j].draw(graphics, 0, this.enemyStartX[j-this.enemyCount2]+this.enemyTargetX[j-this.enemyCount2], this.enemyStartY[j-this.enemyCount2]+this.enemyTargetY[j-this.enemyCount2], false);
					}

				}

			}
		}	
	}
	else if (this.phase==1)
	{
		for(int i=0;i<this.enemyCount2;i++)//画敌人
		{
			this.enemySprites[i].draw(graphics, this.enemyFrames[i], this.enemyBaseX[i]+this.enemyOffsetX[i], this.enemyBaseY[i]+this.enemyOffsetY[i], false);
			int y=0;
			for(int j=0;j<BattleScreen.totalUnits;j++)
			{
				if(this.bubbleCounts[j] > 0)
				{
					if(j<this.enemyCount2)
					{
						this.bubbles[j].draw(graphics, 0, this.enemyBaseX[j]+this.enemyOffsetX[j]-5, this.enemyBaseY[j]+this.enemyOffsetY[j]-31, false);					
					}
					else
					{
						this.bubbles[j].draw(graphics, 0, this.enemyStartX[j-this.enemyCount2]+this.enemyTargetX[j-this.enemyCount2]+5, this.enemyStartY[j-this.enemyCount2]+this.enemyTargetY[j-this.enemyCount2]-31, false);
					}
				}
			}

		}
		for(int i=0;i<this.enemyCount;i++)//画我方
		{
			if(this.doneFlags[i]==0)
			{
				this.unitSprites[i].draw(graphics, this.unitFrames[i], this.enemyStartX[i]+this.enemyTargetX[i], this.enemyStartY[i]+this.enemyTargetY[i], isLoopingAnimation(this.enemyIds[i]));
			}
			if(this.animPhase==1)//画气泡框
			{
				int imageStartX=this.enemyStartX[this.activeUnit]+this.enemyTargetX[this.activeUnit]+48;			
				int imageStartY=this.enemyStartY[this.activeUnit]+this.enemyTargetY[this.activeUnit]-110-30;
				int colorA=15724527;
				int colorB=13759735;
				int colorC=6413558;
				int colorD=5995238;
				
				
				int go2=80;
				int go3=32;
				int go4=16;
				int go5=8;
				int graphicsWH=95;
				int graphicsWL=200;
				int img2Y=imageStartY;
				
				graphics.setColor(colorD);
				graphics.fillRoundRect(imageStartX, imageStartY, graphicsWL, graphicsWH, go2, go2);
				graphics.setColor(colorC);
				graphics.fillRoundRect(imageStartX, imageStartY+go5/2, graphicsWL, graphicsWH-go5, go2, go2);
				graphics.setColor(colorB);
				graphics.fillRoundRect(imageStartX, img2Y+go5, graphicsWL, graphicsWH-go5*2, go2, go2);
				graphics.setColor(colorA);
				graphics.fillRoundRect(imageStartX, img2Y+go4, graphicsWL, graphicsWH-go3, go2, go2);
			}
		}
		
	}
	
	
	
	

	if(this.hasLeiAnim)//画状态名字到人头顶上
	{
		for(int j=0;j<BattleScreen.totalUnits;j++)
		{
			if(this.labelFlags[j]==1)
			{
				if(j<this.enemyCount2)
				{
					this.labelSprites[j].draw(graphics, 0, this.enemyBaseX[j]+this.enemyOffsetX[j], this.enemyBaseY[j]+this.enemyOffsetY[j], false);					
				}
				else
				{
					this.labelSprites[j].draw(graphics, 0, this.enemyStartX[j-this.enemyCount2]+this.enemyTargetX[j-this.enemyCount2], this.enemyStartY[j-this.enemyCount2]+this.enemyTargetY[j-this.enemyCount2], false);
				}

			}

		}
	}	
	
	for(int i=0;i<this.enemyCount;i++)//把死亡动画呼出来
	{
		if(this.deadTimers[i]==1)
		{
			this.deadEffects[i].draw(graphics, 0, this.enemyStartX[i]+this.enemyTargetX[i], this.enemyStartY[i]+this.enemyTargetY[i], false);
		}
	}
	
	for(int i=0;i<9;i++)
	{
		if(this.damageTexts[i] > 0)
		{
			// On the first frame of a damage word, the parity of its text index picks the side it
			// starts from: even starts off the right edge at 176, odd starts off the left at -30.
			if(this.damageValues[i]==0)
			{
				if(this.damageTexts[i] % 2 == 0)
				{
					this.critTimers[i]=176; 
				}
				else
				{
					this.critTimers[i]=-30;
				}
			}
			// Frames 1 to 8 move the word in, frames 9 to 15 hold it in place, and after 16 it is
			// removed; damageValues counts frames, not damage.
			if(this.damageValues[i]<8)
			{
				this.damageValues[i]++;
				if(this.damageTexts[i] % 2 == 0)
				{
					// damageLifetime is divided by the growing step count, so the word slides in
					// fast and then slows; for example, with a lifetime of 40 the first steps move
					// it 40, 20, 13, 10 pixels.
					this.critTimers[i]=this.critTimers[i]-this.damageLifetime/this.damageValues[i];
				}
				else
				{
					this.critTimers[i]=this.critTimers[i]+this.damageLifetime/this.damageValues[i];
				}
				
			}
			else
			{
				if(this.damageValues[i]>15)
				{
					// Removing an expired entry shifts every slot left, so index i now holds the
					// next entry, and the check below stops the removed slot from being drawn this
					// frame.
					shiftArrayLeft(this.damageTexts);
					shiftArrayLeft(this.damageValues);
					shiftArrayLeft(this.critTimers);
					damageCount--;
				}
				else
				{
					this.damageValues[i]++;
				}
			}


			if(this.damageTexts[i] > 0)
			{
			graphics.setClip(this.critTimers[i], this.critLifetime, 30, 16);
			// battleWordImage is a strip of 30-pixel-wide words, each used by two text indices;
			// (text-1)/2 picks the column, so texts 1 and 2 both map to column 0.
			graphics.drawImage(this.battleWordImage, this.critTimers[i]-(this.damageTexts[i]-1)/2*30, this.critLifetime, 20);

			}
		}
	}	
	
	int ix;
	int iy;	
	// This reverses the shake translate before the HUD is drawn, so the HUD stays still.
	// heroCursor counts down the shake frames, and when it reaches zero it is reset to 10 for the
	// next shake.
	if(this.isAuto)
	{
		ix=this.scrollOffset;
		iy=this.animFrame;
		graphics.translate(ix*-1,iy*-1);

		if(this.heroCursor<=0)
		{
			this.isAuto=false;
			this.heroCursor=10;
			this.menuPage=0;
		}
		else
		{
			this.heroCursor--;
		}

	}
	
	
	drawBorderedRect(graphics, 0, -3, 176, 38,920068,9209989,920068);		
	ix=0;
	iy=0;
	for(int i = 0;i < 6;i++)
	{
		graphics.drawImage(this.backImageB, ix+i*this.backImageB.getWidth()+3, iy, 20);
	}
	
	ArrayUtil.drawRegion(graphics, this.cornerImage, 0, 0, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 0, 0, 8, 20);		
	ArrayUtil.drawRegion(graphics, this.cornerImage, 0, 0, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 2, 176, 8, 24);		
	ArrayUtil.drawRegion(graphics, this.edgeImage, 0, 0, this.edgeImage.getWidth(), this.edgeImage.getHeight(), 0, 176, 0, 24);		


	for(int i = 2;i < this.cardCount;i++)
	{
		drawBorderedRect(graphics, -59+i*37, 1, 34, 30,920068,12697272,920068);	
		graphics.setClip(-56+i*37, 4, this.cardSheet.getWidth()/10, this.cardSheet.getHeight());
		// cardSheet holds 10 equal frames side by side; the clip shows one frame, and shifting the
		// image by cardOrder*frameWidth selects it. Cards are taken from cardOrder in reverse.
		graphics.drawImage(this.cardSheet, -59 - this.cardOrder[this.cardCount - i - 1] * this.cardSheet.getWidth() / 10 + 3+i*37, 4, 20);		
		graphics.setClip(0, 0, 176, 208);		
		ArrayUtil.drawRegion(graphics, this.barFrame, 0, 0, this.barFrame.getWidth(), this.barFrame.getHeight(), 0, -57+i*37, 3, 20);
	}
	// This wraps the frame counter so it cannot overflow; oscillate reads it to make the arrow
	// bob.
	BattleScreen.frameTick++;
	if(BattleScreen.frameTick>99999)
	{
		BattleScreen.frameTick=0;
	}
	graphics.drawImage(this.arrowLeft, 161-oscillate(BattleScreen.frameTick), 7, 20);			
	if(BattleScreen.battleStep>0&&BattleScreen.battleStep<4)
	{
		int xx;
		if(BattleScreen.attackOrder[0]<this.enemyCount2)
		{
		
			xx=0;
			drawBorderedRect(graphics, xx, 144, 243, 67,920068,9209989,920068);	
			graphics.setColor(920068);
			for(int i=0;i<3;i++)
			{
				graphics.drawLine(227+(i<<1), 145, 227+(i<<1), 145);		
			}		
			ix=0;
			iy=2;
			for(int i = 0;i < 5;i++)
			{
				graphics.drawImage(this.backImageA, ix + i * this.backImageA.getWidth()+3, iy + 145,20);
			}
			
			int c9=189;
			// Rows are stacked upward from c9, 20 pixels each; with fewer members the base is
			// lowered by 10 or 20 pixels so that the block stays near the bottom.
			switch(this.enemyCount2)
			{
			case 2:
				c9-=10;
				break;
			case 1:
				c9-=20;
				break;
			}
			int c14=0;
			
			int c4=c9+11;
			int c2=0;
			int c2x=c9+6;
			int c13=0;
			int c5=0;
			int c1=0;
			
			int c7=c9+11;
			int c6=0;
			int c8=0;
			int c3x=c9+6;
			int c10=0;
			int c11=0;
			int c2num=0;
			// The loop runs i downward while indexing with enemyCount2-1-i, so data entry 0 is
			// drawn in the top row.
			for(int i=this.enemyCount2-1;i>-1;i--)
			{
				// The bar length scales the value by the bar width: atk*57/cost, so 30 out of 60
				// gives a 28-pixel fill drawn ending at x=116. A cost of zero here would throw an
				// ArithmeticException.
				c14=BattleScreen.atkValues[this.enemyCount2-1-i]*57/BattleScreen.costs2[this.enemyCount2-1-i];
				c5=116-c14;
				
				// Same scaling for the second bar, 45 pixels wide and right-aligned at x=175; a
				// maxMp of zero would divide by zero.
				c11=BattleScreen.heroMp[this.enemyCount2-1-i]*45/BattleScreen.maxMp[this.enemyCount2-1-i];
				c1=175-c11;
				
				
				drawBorderedRect(graphics, 3, c9-i*20, 192, 19,920068,12697272,920068);	
				graphics.drawImage(this.backImageC, 3+3, c9+3-i*20, 20);	



				ArrayUtil.drawRegion(graphics, this.barFrame, 0, 0, this.barFrame.getWidth(), this.barFrame.getHeight(), 0, 8-3, c9+2-i*20, 20);		
				ArrayUtil.drawRegion(graphics, this.barFrame, 0, 0, this.barFrame.getWidth(), this.barFrame.getHeight(), 7, 171+3, c9+6-i*20, 24);		

				graphics.setClip(48, c9+3-i*20, this.gaugeImage.getWidth()/2, this.gaugeImage.getHeight());
				graphics.drawImage(this.gaugeImage, 48, c9+3-i*20, 20);

				graphics.setClip(117, c9+3-i*20, this.gaugeImage.getWidth()/2, this.gaugeImage.getHeight());
				graphics.drawImage(this.gaugeImage, 117-this.gaugeImage.getWidth()/2, c9+3-i*20, 20);


				drawBeveledBox(graphics, 58, c4 - i * 20, 59, 1, 0, 4079166, 4079166,4079166);
				drawBeveledBox(graphics, 129, c7 - i * 20, 47, 1, 0, 4079166, 4079166,4079166);
				drawStripes(graphics, c5, c4 - i * 20, c14,1,15365195,14369089,12990263);
				drawStripes(graphics, c1, c7 - i * 20, c11,1,3503789,5414107,3503789);
				drawNumberWithIcon(graphics,this.barFillImage,this.barBgImage, BattleScreen.costs2[this.enemyCount2-1-i], BattleScreen.atkValues[this.enemyCount2-1-i],107,c2x-i*20,1);
				drawNumberWithIcon(graphics,this.barFillImage,this.barBgImage, BattleScreen.maxMp[this.enemyCount2-1-i],BattleScreen.heroMp[this.enemyCount2-1-i], 168,c3x-i*20,1);
			}
			
			if(BattleScreen.battleStep<6&&BattleScreen.battleStep>1)
			{
				graphics.setClip(0, 0, 176, 208);
				GameMenuScreen.blinkTick();//闪烁效果计每帧数
				// The highlight row uses the same upward stacking as the rows above, so activeUnit
				// 0 lands on the top row.
				GameMenuScreen.drawSelectBox(2, c9-(this.enemyCount2-this.activeUnit-1)*20, 192, 18, 65280, 0, graphics, GameMenuScreen.blinkPhase);
			}
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(this.avatars[this.actorIndex], -35, 208, 36);	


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
			// depth is used as the count of filled entries in animSeqA, so depth-1 is the latest
			// one; depth must be at least 1 in steps 2 and 3.
			switch(this.animSeqA[this.depth-1])
			{
			case 7:
				break;
			
			case 16:
				break;
			}
			break;
		case 3:
			switch(this.animSeqA[this.depth-1])
			{
			case 1:
				drawListFrame(graphics);
	
				if(this.itemNames != null)
				{				
					drawRows(graphics, this.itemNames, this.itemCounts, 0);
					// The description index is listBase + menuSize - cursorMax, so the list state
					// must keep that index inside the arrays.
					GameMenuScreen.drawMarquee(graphics, this.itemDescs[this.listBase + this.menuSize - this.cursorMax], 2, 180,162,0xffffff, 2);
				}
				break;
			
			case 3:
				drawListFrame(graphics);
	
				if(this.names != null)
				{				
					drawRows(graphics, this.names, this.costs, 1);
					GameMenuScreen.drawMarquee(graphics, this.descriptions[this.listBase + this.menuSize - this.cursorMax], 2, 180,162,0xffffff, 2);
				}
				break;
			}
			break;
		case 4://画目标箭头
			switch(this.effectMode)
			{
			case 0:
				if(this.battleFrame==0)
				{
					tickFrame();
					graphics.drawImage(this.arrowRight, this.enemyStartX[this.activeIndex]+15 + oscillate(BattleScreen.effectTick), this.enemyStartY[this.activeIndex] - 30, 20);
				}
				else
				{
					tickFrame();
					for(int i=0;i<this.enemyCount;i++)
					{
						graphics.drawImage(this.arrowRight, this.enemyStartX[i]+15 + oscillate(BattleScreen.effectTick), this.enemyStartY[i] - 30, 20);//画我们英雄的箭头				
					}
				}
				break;
			case 1:
				if(this.battleFrame==0)
				{
					tickFrame();
					ArrayUtil.drawRegion(graphics, this.arrowRight, 0, 0, this.arrowRight.getWidth(), this.arrowRight.getHeight(), 2, this.enemyBaseX[this.activeIndex] - 30 + oscillate(BattleScreen.effectTick), this.enemyBaseY[this.activeIndex] - 30, 20);
				}
				else
				{
					tickFrame();
					for(int i=0;i<this.enemyCount2;i++)
					{
						ArrayUtil.drawRegion(graphics, this.arrowRight, 0, 0, this.arrowRight.getWidth(), this.arrowRight.getHeight(), 2, this.enemyBaseX[i] - 30 + oscillate(BattleScreen.effectTick), this.enemyBaseY[i] - 30, 20);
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
			if(BattleScreen.battleMusicPending)
			{
				int spare1=0;
				int spare2=0;
				int spare3=0;
				
				// elapsed steps through the result pages: 0 shows experience and gold, 1..delayA
				// shows level-ups, then delayB weapon pages, delayC equipment pages and delayD
				// item pages follow in turn.
				if(this.elapsed==0)//经验和金钱
				{
					int c7=(this.enemyCount2+1)*30+20;
					int c6=(208-c7)/2;
					int c10=c6+10;
					drawFramedPanel(graphics, 0, c6, 176, c7,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
					for(int i=0;i<this.enemyCount2;i++)
					{
						GameMenuScreen.drawIconCell(graphics, 10, c10+i*30, 34, 30,0,12697272,0,15658734,this.cardSheet,1,1,this.expGains[i],28,0,0, this.frameWide,1,0,0,0,2,1);
						graphics.setClip(0, 0, 176, 208);
						graphics.setColor(0xffffff);
						graphics.drawString("获得经验", 10+this.cardSheet.getWidth()/10+8, c10+i*30, 20);
						drawNumber(graphics, this.aidNumberImage, this.expRewards[i], 10+this.cardSheet.getWidth()/10+13+ArrayUtil.font.stringWidth("获得经验"), c10+i*30, 0);
					}
					graphics.setClip(0, 0, 176, 208);
					graphics.setColor(0xffffff);
					graphics.drawString("获得金钱",10, c10+this.enemyCount2*30+3, 20);
					drawNumber(graphics, this.aidNumberImage, this.goldReward,15+ArrayUtil.font.stringWidth("获得金钱"), c10+this.enemyCount2*30+3,0);					
				}
				else
				{
					if(this.elapsed<=this.delayA)//升级
					{
						drawFramedPanel(graphics, 0, 4, 176, 200,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
						graphics.setClip(0, 0, 176, 208);
						
						// Level-up pages are read in reverse: delayA-elapsed runs from delayA-1
						// down to 0.
						GameMenuScreen.drawIconCell(graphics, 10, 14, 34, 30,0,12697272,0,15658734,this.cardSheet,1,1,this.levelUpClass[this.delayA-this.elapsed],28,0,0, this.frameWide,1,0,0,0,2,1);
						graphics.setColor(0xffffff);
						graphics.drawString("等级", 10+this.cardSheet.getWidth()/10+8, 14, 20);
						int c=0;
						int cTemp=0;
						// This finds the party member whose roleId matches; if several match, the
						// last one wins, and if none match, level 0 and role index 0 are used.
						for(int i=0;i<GameData.roles.length;i++)
						{
							if(GameData.roles[i].inParty&&GameData.roles[i].roleId==this.levelUpClass[this.delayA-this.elapsed])
							{
								c=GameData.roles[i].level;
								cTemp=i;
							}								
						}
						
						drawNumber(graphics, this.aidNumberImage,c,10+this.cardSheet.getWidth()/10+13+ArrayUtil.font.stringWidth("等级"), 14, 0);


						int c2=0;//升级的属性值
						int c3=0;//升级后的属性值
						int c5=0;
						for(int i=1;i<6;i++)//画血体气勇智
						{
							graphics.setClip(0, 0, 176, 208);
							graphics.setColor(0xffffff);
							
							switch(i)
							{
							case 1:
								graphics.drawString("体力", 10, 14+i*30, 20);
								c2=this.iconsA[this.delayA-this.elapsed];
								c3=GameData.roles[cTemp].hp+GameData.roles[cTemp].hpBonus;
								break;
							case 2:
								graphics.drawString("内力", 10, 14+i*30, 20);
								c2=this.iconsB[this.delayA-this.elapsed];
								c3=GameData.roles[cTemp].mp+GameData.roles[cTemp].mpBonus;
								break;
							case 3:
								graphics.drawString("攻击力", 10, 14+i*30, 20);
								c2=this.iconsC[this.delayA-this.elapsed];
								c3=GameData.roles[cTemp].attack;
								break;
							case 4:
								graphics.drawString("防御", 10, 14+i*30, 20);
								c2=this.iconsD[this.delayA-this.elapsed];
								c3=GameData.roles[cTemp].defense;
								break;
							case 5:
								graphics.drawString("智力", 10, 14+i*30, 20);
								c2=this.iconsE[this.delayA-this.elapsed];
								c3=GameData.roles[cTemp].intellect;
								break;
							}
							if(i==3)//攻击力
							{
								c5=20+ArrayUtil.font.stringWidth("攻击力")+countDigits(c2)*9;
								drawNumber(graphics, this.aidNumberImage,c2,15+ArrayUtil.font.stringWidth("攻击力"), 14+i*30, 0);
							}
							else
							{
								c5=20+ArrayUtil.font.stringWidth("等级")+countDigits(c2)*9;
								drawNumber(graphics, this.aidNumberImage,c2,15+ArrayUtil.font.stringWidth("等级"), 14+i*30, 0);
							}							
							graphics.setClip(0, 0, 176, 208);
							graphics.drawImage(this.bulletIcon, c5, 14+i*30, 20);
							
							// c3 is the stat after the level-up and c2 is the gain, so this prints
							// the value before the gain.
							drawNumber(graphics, this.aidNumberImage,c3-c2, c5+5+7, 14+i*30, 0);			
						}
					}
					else//掉落
					{
						if(this.elapsed-this.delayA<=this.delayB)
						{
							
							drawFramedPanel(graphics, 0, 49, 176, 110,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
							graphics.setColor(0xffffff);
							graphics.drawString("获得武器",88, 59, 17);
							
							// The rarity color is read from the tail of weaponList, one entry per
							// page: the first page uses length-delayB.
							switch(GameData.weaponList[GameData.weaponList.length-(this.delayB-(this.elapsed-this.delayA-1))][2])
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
							graphics.drawString(GameData.weaponNames[this.dropItems[this.elapsed-this.delayA-1]],88, 89, 17);
						}
						else if(this.elapsed-this.delayA-this.delayB<=this.delayC)
						{
							drawFramedPanel(graphics, 0, 49, 176, 110,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
							graphics.setColor(0xffffff);
							graphics.drawString("获得装备",88, 59, 17);

							switch(GameData.equipList[GameData.equipList.length-(this.delayC-(this.elapsed-this.delayA-this.delayB-1))][2])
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
							graphics.drawString(GameData.equipNames[this.dropSkills[this.elapsed-this.delayA-this.delayB-1]],88, 89, 17);
							
						}
						else if(this.elapsed-this.delayA-this.delayB-this.delayC<=this.delayD)
						{
							drawFramedPanel(graphics, 0, 49, 176, 110,0,12169636,0,12331540, this.frameWide,1,1,1,1,2,1);
							graphics.setColor(0xffffff);
							graphics.drawString("获得物品",88, 59, 17);
							graphics.setColor(15641122);
							graphics.drawString(GameData.itemNames[this.dropEquips[this.elapsed-this.delayA-this.delayB-this.delayC-1]],88, 89, 17);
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



	if(this.nextUnitIndex==1)
	{

		graphics.setClip(0, 0, 176, 208);
		int img2StartX=(176-this.overlayImageA.getWidth())/2;
		int img2Y=35;
		graphics.drawImage(this.overlayImageA, img2StartX, img2Y, 20);
		int barH=this.barImage.getHeight();
		if(this.animFrame2==1)
		{
			for(int i=0;i<this.depth;i++)
			{
				graphics.setClip(0, 0, 176, 208);
				// The newest entry, in its first animation frame, uses overlayImageC instead of
				// arrowImage.
				if(this.animCounter==0&&i==this.depth-1)
				{
					graphics.drawImage(this.overlayImageC, img2StartX+this.moveCurvesA[i][this.animCounter], img2Y+this.moveCurvesB[i][this.animCounter], 20);
				}
				else
				{
					graphics.drawImage(this.arrowImage, img2StartX+this.moveCurvesA[i][this.animCounter], img2Y+this.moveCurvesB[i][this.animCounter], 20);
				}		
				graphics.setClip(img2StartX+this.moveCurvesA[i][this.animCounter]+this.animSeqB[i], img2Y+this.moveCurvesB[i][this.animCounter]+this.animSeqC[i], 21, barH);	
				// barImage is a strip of 21-pixel-wide cells, and animSeqA[i] picks the cell.
				graphics.drawImage(this.barImage, img2StartX+this.moveCurvesA[i][this.animCounter]+this.animSeqB[i]-this.animSeqA[i]*21, img2Y+this.moveCurvesB[i][this.animCounter]+this.animSeqC[i], 20);
			}		
		}
		else 
		{
			if(this.animFrame2==0)
			{
				for(int i=0;i<this.depth;i++)
				{
					graphics.setClip(0, 0, 176, 208);
					if(this.animCounter==0&&i==this.depth-1)
					{
						graphics.drawImage(this.overlayImageC, img2StartX+this.moveCurvesC[i][this.animCounter], img2Y+this.moveCurvesD[i][this.animCounter], 20);
					}
					else
					{
						graphics.drawImage(this.arrowImage, img2StartX+this.moveCurvesC[i][this.animCounter], img2Y+this.moveCurvesD[i][this.animCounter], 20);
					}
					graphics.setClip(img2StartX+this.moveCurvesC[i][this.animCounter]+this.animSeqB[i], img2Y+this.moveCurvesD[i][this.animCounter]+this.animSeqC[i], 21, barH);	
					graphics.drawImage(this.barImage, img2StartX+this.moveCurvesC[i][this.animCounter]+this.animSeqB[i]-this.animSeqA[i]*21, img2Y+this.moveCurvesD[i][this.animCounter]+this.animSeqC[i], 20);
				}
			}
		}		
		graphics.setClip(img2StartX+27, 104, 48, 17);	
		// animSeqA[5] is turned into a 48-pixel column of stateIcons; values not listed give
		// column 0. animSeqA must have at least 6 entries.
		graphics.drawImage(this.stateIcons, (img2StartX+27)-((this.animSeqA[5]==1?2:0)+(this.animSeqA[5]==3?1:0)+(this.animSeqA[5]==7?4:0)+(this.animSeqA[5]==12?3:0)+(this.animSeqA[5]==13?0:0)+(this.animSeqA[5]==16?5:0))*48, 104, 20);				
		
	}
	
	
	
	
	
	for(int i = 0;i < this.effectCapacity;i++)
	{
		switch(this.effectType[i])
		{
		case 1:
			drawEffect(graphics,this.attackNumberImage,this.effectParam[i],i);
			break;
			case 2:
				drawEffect(graphics,this.frameSelected,this.effectParam[i],i);
				break;
			case 3:
				drawEffect(graphics,this.aidNumberImage,this.effectParam[i],i);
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
}
