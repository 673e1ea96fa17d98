/*
 * Runs the map screen: init loads the script, actors and music, then each frame handleInput turns
 * keys into player movement, menu or shop entry and probes, update advances triggered tasks, the
 * script, actors, camera pans, shake, effects and the pre-battle flash, and paint draws the
 * layered map and overlays. showNarration, playEffect, moveCamera and setCaption set up timed
 * overlays that update and paint then play out. The static inMenu flag hands input, update and
 * paint to the menu, and GameController.running diverts input and freezes actor updates. tileMap
 * and player must be set before init.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene implements Scene {
	
	/**
	 * script holds the executor reference taken from gameData when this scene is constructed.
	 */
	private GameData gameData = GameData.getInstance();
	private ScriptExecutor script = gameData.scriptExecutor;
	
	
	public int mapId;
	public TileMap tileMap;
	public Actor[] actors;
	public Actor player;
	/**
	 * running follows the run toggle and also switches on the tile overlay in paint; timer counts
	 * update frames while narration is shown.
	 */
	private boolean running, walking;
	private int timer;
	public boolean shaking;
	public int shakeFrames;
	/**
	 * Paint translation: the tile map offset, jittered by ±3 pixels while shaking.
	 */
	private int viewX, viewY;
	public DialogBox dialogBox;
	
	Sprite menuAnim;
	private Image caidanImage;
	private static byte flag;
	private Sprite shopAnim;
	
	//声音Control
	private SoundManager engine = SoundManager.getInstance();
	private GameController controller;

	private GameMenuScreen menu = new GameMenuScreen();
	
	//是否在主菜单
	public static boolean inMenu = false;

	//进入菜单前的延时
	public static int menuDelay = 0;

	/**
	 * camX/camY are the camera's base point and camDx/camDy the offset built up during a pan; the
	 * map is scrolled to their sum.
	 */
	private int camDx, camDy;
	int camX, camY;

	/**
	 * Counts update frames while a battle is pending; paint flashes white on even counts below 6
	 * and update requests a scene change after 8.
	 */
	public int flashCounter = 0;

	private String[] narrationLines;

	/**
	 * effectFrames is how many more full plays of effectAnim remain, or -1 to loop forever;
	 * effectX/effectY are map coordinates.
	 */
	public boolean effectPlaying;
	private Sprite effectAnim;
	private int effectX, effectY;
	private int effectFrames;
	/**
	 * Pan target and the pixels added to the camera offset per frame.
	 */
	private int moveTargetX;
	private int moveTargetY;
	private int moveStep;
	boolean cameraMovingToTarget;
	boolean cameraOffPlayer;

	boolean cameraMovingToPlayer;

	private String captionText;

	// 每行总的字数（包括所有中文和英文）
	private int charsPerLine = 12;

	// 每行文字
	private String[] revealLines;
	/**
	 * Visible pixel width of each caption line, grown by 30 per painted frame; revealIndex is the
	 * line currently growing.
	 */
	private int[] revealWidths;
	private int revealIndex;

	// 每行文字高度（包括上下间距）
	private int lineHeight;

	// 上下间距
	private int lineGap = 5;
	/**
	 * revealDone is set once the black bars reach full width; revealOffset is the current bar
	 * width, capped at 22.
	 */
	private boolean revealDone;
	private int revealOffset;

	public MapScene() {

	}

	/**
	 * Actor and tile resources are released each time, but the actors and tileMap references are
	 * kept while battlePending is set, so the same objects stay on this scene through a battle.
	 */
	public final void release() {
		//释放所有演员的资源
		if (actors != null) {
			for (int i = 0, len = this.actors.length; i < len; i++) {
				Actor actor = this.actors[i];
				actor.release();
			}
		}

		//释放演员
		if (!GameData.getInstance().battlePending) {
			this.actors = null;
		}

		//释放地砖
		if (this.tileMap != null) {
			this.tileMap.release();
		}

		//释放图片
		if (!GameData.getInstance().battlePending) {
			this.tileMap = null;
		}
		
		//释放商城资源
		if (this.shopAnim != null) {
			this.shopAnim.release();
			this.shopAnim = null;
		}
		
		//释放菜单资源
		if(this.menuAnim != null) {
			this.menuAnim.release();
			this.menuAnim = null;
		}
		this.caidanImage = null;
		
		//删除与对话属性框相关资源
		this.dialogBox = null;

		System.gc();
		
		// 释放菜单资源
		this.menu.release();
	}

	/**
	 * Preconditions: tileMap and player must already be set, since the viewport and first scroll
	 * use them before any actors are loaded here.
	 */
	public final void init() {
		
		MapScene.flag = 0;
		
		this.running = false;

		this.walking = false;

		//第一次加载地图脚本文件
		if (!GameData.getInstance().skipScriptLoad) {
			gameData.scriptExecutor.loadScript(mapId);
		}

		// skipScriptLoad suppresses one script reload and is cleared at once, so the next init
		// loads normally.
		GameData.getInstance().skipScriptLoad = false;

		// The viewport must be set before scrolling to the player, and viewX/viewY are read after
		// the scroll so paint starts at the new offset.
		this.tileMap.setViewport(0, 0, 176, 208);
		this.tileMap.scrollTo(this.player.x, this.player.y);

		this.dialogBox = new DialogBox(this);

		this.viewX = this.tileMap.offsetX;
		this.viewY = this.tileMap.offsetY;

		this.camX = this.player.x;
		this.camY = this.player.y;

		//从数据存储中读取演员
		if (!gameData.returnFromMenu && !gameData.keepActors) {
			// Actors come from gameData.actorList only on a fresh entry; returning from the menu
			// or with keepActors set keeps the current array, and both flags are cleared below so
			// they act once.
			this.loadActors(gameData.actorList);
		}

		gameData.returnFromMenu = false;
		gameData.keepActors = false;

		this.controller = new GameController();

		// Sorting before the first update gives paint its back-to-front order from the first
		// frame.
		this.sortActorsByY(actors);

		//演员进场
		if (this.actors != null) {
			for (int i = 0, len = this.actors.length; i < len; i++) {
				Actor actor = this.actors[i];
				actor.update();
			}
		}
		// Music follows map id: map 0 has its own track, the two listed id groups share map1 and
		// map2, and every other id gets map3; all use loop value -1.
		if (mapId == 0) {
			gameData.musicPath = "/music/piantou.mid";
			gameData.musicLoop = -1;
		}
		else if (mapId == 1 || mapId == 5 || mapId == 7 || mapId == 8 || mapId == 13 || mapId == 14 || mapId == 15) {
			gameData.musicPath = "/music/map1.mid";
			gameData.musicLoop = -1;
		}else if (mapId == 6 || mapId == 9 || mapId == 10 || mapId == 11 || mapId == 12 || mapId == 34 || mapId == 35) {
			gameData.musicPath = "/music/map2.mid";
			gameData.musicLoop = -1;
		} else {
			gameData.musicPath = "/music/map3.mid";
			gameData.musicLoop = -1;
		}
		
		if(GameData.musicEnabled)SoundManager.getInstance().playMusic(gameData.musicPath, gameData.musicLoop);

		this.caidanImage = ArrayUtil.loadImage("/ui/caidan.png");
		
		this.shopAnim = new Sprite("/sys/menuElements/shangcheng.ani", "/sys/menuElements/");
		this.menuAnim = new Sprite("/sys/menuElements/anniu.ani", "/sys/menuElements/");
		
		// 预加载菜单图片
		this.menu.init();

		gameData.pendingData = null;
		
		// SceneManager.switchScene clears this flag before releasing the previous scene; it is
		// turned back on only once the map is fully set up.
		SoundManager.getInstance().active=true;
	}

	/**
	 * Input is handled in priority order: the controller overlay, the menu, the run toggle, then
	 * menu, shop and auto keys when no script runs, and finally player movement.
	 */
	public final void handleInput() {
		// 翻动对话时不能操作
		if (GameController.running) {
			// While the controller overlay runs, only these two keys are passed to it and all keys
			// are cleared, so nothing reaches the map.
			if (this.engine.isKeyPressed(131072)) {
				GameController.forwardKey(131072);
			}

			if (this.engine.isKeyPressed(262144)) {
				GameController.forwardKey(262144);
			}

			SoundManager.clearKeys();
			return;
		}

		//是否在主菜单
		if (MapScene.inMenu) {
			//延时结束后再进菜单
			if (menuDelay <= 0) {
				this.menu.handleInput();
			} else {
				// The delay counts down one per frame before the menu starts taking input.
				menuDelay--;
			}

			return;
		}

		// The run choice is copied to the sound manager and to every actor's runMode.
		if (engine.isKeyPressed(2048)) {
			this.engine.setRunMode(false);

			this.running = false;

			for (int i = 0; i < actors.length; i++) {
				actors[i].runMode = false;
			}

		} else if (engine.isKeyPressed(1024)) {
			this.engine.setRunMode(true);

			this.running = true;

			for (int i = 0; i < actors.length; i++) {
				actors[i].runMode = true;
			}
		}

		if (!script.active) {

			if (this.engine.isKeyPressed(131072)) {
				// returnFromMenu makes the next init keep the current actors instead of reloading
				// them.
				gameData.returnFromMenu = true;
				MapScene.inMenu = true;
				this.menu.resetMenu();
				SoundManager.clearKeys();
				return;
			}

			//商城
			if (this.engine.isKeyPressed(262144)) {
				// Without Device.shopEnabled the key is just cleared.
				if (Device.shopEnabled) {
					gameData.returnFromMenu = true;
					MapScene.inMenu = true;
					menu.resetMenu();
					//默认设置    商城
					GameMenuScreen.screenMode = 21;
					GameMenuScreen.menuCount = 0;
				}
				SoundManager.clearKeys();
			}
			
			//切换自动模式
			else if (this.engine.isKeyPressed(1)) {
				if (mapId == 0 && gameData.autoAvailable && !this.player.isBusy(true)) {
					gameData.autoMode=!gameData.autoMode;
				}
				
				SoundManager.clearKeys();
			}
		}

		if (this.dialogBox != null) {
			this.dialogBox.update();
		}

		if (this.player != null) {

			// Directions: 1 up, 2 down, 3 left, 4 right, matching the probe offsets below; each
			// pair of key codes gives the same direction.
			if (this.engine.isKeyPressed(4096) || this.engine.isKeyPressed(4)) {
				this.player.direction = 1;

				this.player.moveState = 1;

			} else if (this.engine.isKeyPressed(8192)
					|| this.engine.isKeyPressed(256)) {
				this.player.direction = 2;

				this.player.moveState = 1;

			} else if (this.engine.isKeyPressed(16384)
					|| this.engine.isKeyPressed(16)) {
				this.player.direction = 3;

				this.player.moveState = 1;

			} else if (this.engine.isKeyPressed(32768)
					|| this.engine.isKeyPressed(64)) {
				this.player.direction = 4;

				this.player.moveState = 1;

			} else {
				//如果主角没有移动，按5键执行脚本
				this.player.moveState = 0;

				// Action key while standing: a 4-pixel step toward the facing direction is set for
				// probe(true), and the step is zeroed afterwards, so the offset only exists during
				// that call.
				if (this.engine.isKeyPressed(65536)
						|| this.engine.isKeyPressed(32)) {

					//朝面向方向试探
					switch (this.player.direction) {
					case 1:
						this.player.stepY = -4;
						break;
					case 2:
						this.player.stepY = 4;
						break;
					case 3:
						this.player.stepX = -4;
						break;
					case 4:
						this.player.stepX = 4;
						break;
					}

					this.player.probe(true);

					this.player.stepX = 0;
					this.player.stepY = 0;
				}
			}
		}
	}

	/**
	 * The menu replaces the whole update, and a narration freezes everything else until it times
	 * out; otherwise tasks, script, sort, dialog, actors, battle flash, camera pans, shake, effect
	 * and shop animation advance in that order.
	 */
	public final void update() {
		//是否在主菜单
		if (MapScene.inMenu) {
			this.menu.update();
			return;
		}

		//旁白显示超时后关闭
		else if (this.narrationLines != null) {
			// timer is compared before it increments; with a frame time of 50, the old count 30
			// gives 1500, not yet over, so narration closes on the 32nd frame, when the old count
			// is 31.
			if (timer++ * engine.getFrameTime() > 1500) {
				gameData.actorList = null;
				this.narrationLines = null;
			}
			return;
		}

		//碰撞
		if (!script.active) {
		// Tasks are scanned only while no script is active; only the first triggered type-1 task
		// starts its event in a frame.
		final int len = this.tileMap.getTasks().length;
		for (int i = 0; i < len; i++) {
			Task task = this.tileMap.getTasks()[i];
				if (task.triggered && task.type == 1) {
					// 知会碰撞触发指定id的脚本事件。进入脚本执行的过程
				script.begin(task.eventId);
					break;
				}
			}
		}
		//执行脚本
		script.step();
		// Re-sorting every frame keeps paint order right as actors move.
		sortActorsByY(actors);

		//更新对话属性框
		if (this.dialogBox != null) {
			this.dialogBox.update();
			// 自动模式下，脚本标为自动的对话自己翻页
			if (gameData.autoMode) {
				this.dialogBox.updateAutoAdvance();
			}
		}

		//刷新演员
		if (this.dialogBox != null && !this.dialogBox.isVisible()
				&& !GameController.running && this.actors != null) {
			// Actors move only while a dialog box exists but is hidden and the controller overlay
			// is off.
			for (int i = 0, len = this.actors.length; i < len; i++) {
				Actor actor = this.actors[i];
				actor.update();
			}
		}

		// 战斗前闪屏计数
		if (GameData.getInstance().battlePending) {
			// Example: flashCounter runs 1 to 9; paint whitens the screen at 2 and 4, and at 9
			// scene 5, which SceneManager.switchScene maps to BattleScreen, is requested and the
			// counter reset.
			flashCounter++;

			if (flashCounter > 8) {
				gameData.requestScene((byte) 5);
				flashCounter = 0;
			}
		}

		if (cameraMovingToPlayer) {

			// The offset grows by moveStep each frame and is clamped on overshoot. Example: camX
			// 100, player x 115, step 6 gives offsets 6, 12, then 15.
			if (camX < this.player.x) {
				camDx += moveStep;
				if (camX + camDx >= this.player.x) {
					camDx = (this.player.x - camX);
				}
			} else if (camX > this.player.x) {
				camDx -= moveStep;
				if (camX + camDx <= this.player.x) {
					camDx = (this.player.x - camX);
				}
			}

			if (camY < this.player.y) {
				camDy += moveStep;
				if (camY + camDy >= this.player.y) {
					camDy = (this.player.y - camY);
				}
			} else if (camY > this.player.y) {
				camDy -= moveStep;
				if (camY + camDy <= this.player.y) {
					camDy = (this.player.y - camY);
				}
			}

			// On arrival the offset resets and update returns, so shake, effect and shop animation
			// skip this frame.
			if (camX + camDx == this.player.x && camY + camDy == this.player.y) {
				camDx = 0;
				camDy = 0;

				cameraMovingToPlayer = false;
				return;
			}

			this.tileMap.scrollTo(camX + camDx, camY + camDy);
		}

		if (cameraMovingToTarget) {

			// Same clamped stepping toward moveTargetX/moveTargetY; here arrival stores the target
			// in camX/camY, so the next pan starts from it.
			if (camX < moveTargetX) {
				camDx += moveStep;
				if (camX + camDx >= moveTargetX) {
					camDx = (moveTargetX - camX);
				}
			} else if (camX > moveTargetX) {
				camDx -= moveStep;
				if (camX + camDx <= moveTargetX) {
					camDx = (moveTargetX - camX);
				}
			}

			if (camY < moveTargetY) {
				camDy += moveStep;
				if (camY + camDy >= moveTargetY) {
					camDy = (moveTargetY - camY);
				}
			} else if (camY > moveTargetY) {
				camDy -= moveStep;
				if (camY + camDy <= moveTargetY) {
					camDy = (moveTargetY - camY);
				}
			}

			if (camX + camDx == moveTargetX && camY + camDy == moveTargetY) {
				camDx = 0;
				camDy = 0;

				camX = moveTargetX;
				camY = moveTargetY;

				cameraMovingToTarget = false;
			}

			// The scroll also runs on the arrival frame, where the zero offset and the new base
			// give the target.
			this.tileMap.scrollTo(camX + camDx, camY + camDy);
		}

		if (this.shaking) {
			// A shakeFrames value of -1 keeps the shake going until shaking is cleared elsewhere; otherwise
			// it counts down one per frame.
			if (this.shakeFrames != -1) {
				if (this.shakeFrames > 0) {
					this.shakeFrames--;
				} else {
					this.shaking = false;
				}
			}

			if (this.shaking) {
				// Frame-count parity alternates the view between +3 and −3 on both axes, a 6-pixel
				// jitter.
				if (SoundManager.getInstance().getFrameCount() % 2 == 0) {
					this.viewX = this.tileMap.offsetX + 3;
					this.viewY = this.tileMap.offsetY + 3;
				} else {
					this.viewX = this.tileMap.offsetX - 3;
					this.viewY = this.tileMap.offsetY - 3;
				}
			} else {
				// When a shake ends the view snaps back to the unjittered offset.
				this.viewX = this.tileMap.offsetX;
				this.viewY = this.tileMap.offsetY;
			}
		}

		if (this.effectPlaying) {
			if (this.effectPlaying) {
				// 无限循环
				if (this.effectFrames == -1) {
					if (!this.effectAnim.isLastFrame(0)) {
						this.effectAnim.nextFrame(0);
					} else {
						this.effectAnim.reset(0, 1);
					}
				} else if (this.effectFrames > 0) {
					if (!this.effectAnim.isLastFrame(0)) {
						this.effectAnim.nextFrame(0);
					} else {
						this.effectAnim.reset(0, 0);

						this.effectFrames--;
					}
				} else {
					this.effectPlaying = false;

					this.effectAnim.release();
					this.effectAnim = null;
				}
			}
		}
		
		// The shop button animation advances once every fourth frame count.
		if(this.shopAnim != null && engine.getFrameCount() % 4 == 0)this.shopAnim.nextFrame(0);
	}

	/**
	 * Layers draw back to front: black fill, lower tiles, actors in sorted y order, upper tiles,
	 * the run overlay and narration, all shifted by viewX/viewY; the translation is then undone,
	 * so the HUD, effect, flash, dialog, caption, menu and controller overlay do not shake.
	 */
	public final void paint(Graphics g) {
		g.translate(this.viewX, this.viewY);

		// 地图背景
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 208);

		if (this.tileMap != null) {
			this.tileMap.paintLower(g);
		}

		if (this.actors != null) {
			for (int i = 0, len = actors.length; i < len; i++) {
				Actor actor = actors[i];
				// Actors are drawn only when their screen position lies within 30 pixels of the
				// 176×208 screen; e.g. x 300 with scrollX 100 gives 200, inside the 206 limit.
				int mapX = this.tileMap.scrollX;
				int mapY = this.tileMap.scrollY;

				if (actor.useSprite) {
					if (actor.sprite != null && actor.visible && actor.active) {
						if (actor.x - mapX > -30
								&& actor.x - mapX < 176 + 30
								&& actor.y - mapY > -30
								&& actor.y - mapY < 208 + 30) {
							actor.sprite.paint(g,actor.action, actor.x
									- mapX, actor.y - mapY, false);

						}

						if (actor.runMode) {
							g.setColor(0x00FF00);
						}
					}
				} else {
					if (actor.image != null && actor.visible && actor.active) {
						if (actor.x - mapX > -30
								&& actor.x - mapX < 176 + 30
								&& actor.y - mapY > -30
								&& actor.y - mapY < 208 + 30) {
							// Image actors are anchored bottom-centre at their position.
							ArrayUtil.drawImage(g, actor.image, actor.x
									- mapX, actor.y - mapY, Graphics.BOTTOM
									| Graphics.HCENTER);
						}
					}
				}
			}
		}

		if (this.tileMap != null) {
			this.tileMap.paintUpper(g);
		}

		// 覆盖层
		if (this.tileMap != null && this.running) {
			this.tileMap.paintOverlay(g, 255);
		}

		// 脚本撰写的旁白
		if (this.narrationLines != null) {
			MapScene.drawNarration(g, this.narrationLines, this.tileMap.width,
					this.tileMap.height);
		}

		// 恢复视角
		g.translate(-this.viewX, -this.viewY);
		
		// The shop button and menu icon appear only on the plain map, with no narration, script or
		// menu.
		if(this.narrationLines == null && !script.active && !MapScene.inMenu){
           if (Device.shopEnabled) shopAnim.paint(g,   0,    156,  203, false);
           g.drawImage(caidanImage,  0, 208, 36);		
		}
		
		//绘制特效
		if (this.effectPlaying
				&& this.effectX - this.tileMap.scrollX > -30
				&& this.effectX - this.tileMap.scrollX < 176 + 30
				&& this.effectY - this.tileMap.scrollY > -30
				&& this.effectY - this.tileMap.scrollY < 208 + 30) {
			this.effectAnim
					.paint(
							g, 0,
							this.effectX
									- this.tileMap.scrollX,
							this.effectY
									- this.tileMap.scrollY, false);
		}

		// 闪屏
		if (flashCounter > 0 && flashCounter < 6) {
			if (flashCounter % 2 == 0) {
				SoundManager.fillScreen(g, 0xffffff);
			}
		}

		if (this.dialogBox != null) {
			this.dialogBox.paint(g);
		}

		// 渐现文字显示
		if (gameData.showCaption) {
			g.setColor(0x000000);
			// Bars grow 5 pixels per paint, 5, 10, 15, 20, 25, and are set to 22 on the next
			// paint, which also marks them done.
			if (this.revealOffset < 22) {
				this.revealOffset += 5;
			} else {
				this.revealOffset = 22;

				this.revealDone = true;
			}

			// Eight 22-pixel columns span the 176-pixel width, so full bars black out the screen.
			for (int i = 0; i < 8; i++) {
				g.fillRect(i * 22, 0, this.revealOffset, 208);
			}

			if (this.revealDone) {
				// Lines are revealed one at a time: the current width grows by 30 per paint until
				// it reaches charsPerLine glyph widths; with a 12-pixel glyph the target is 144,
				// and 0 to 150 takes five paints.
				if (this.revealIndex < this.revealWidths.length) {
					if (this.revealWidths[this.revealIndex] >= ArrayUtil.font.stringWidth("哈")
							* this.charsPerLine) {
						this.revealIndex++;
					} else {
						this.revealWidths[this.revealIndex] += 30;
					}
				} else {
					// After the last line, paint sleeps one second, then clears showCaption and
					// resets the bars for the next caption.
					try {
						Thread.sleep(1000);

						this.revealDone = false;
						this.revealOffset = 0;

						gameData.showCaption = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				g.setColor(0xFFFFFF);
				for (int i = 0; i < this.revealLines.length; i++) {
					// Text starts charsPerLine/2 glyphs left of x 88 and the block is centred on y
					// 104, the screen centre; the clip shows only the revealed width.
					g.setClip(88 - ArrayUtil.font.stringWidth("哈")
							* (this.charsPerLine >> 1),

					104 - (this.revealLines.length * ArrayUtil.fontHeight >> 1) + i
							* (ArrayUtil.fontHeight + this.lineGap),

					this.revealWidths[i], this.lineHeight * (1 + this.revealIndex));

					g.drawString(this.revealLines[i],

					88 - ArrayUtil.font.stringWidth("哈")
							* (this.charsPerLine >> 1),

					104 - (this.revealLines.length * ArrayUtil.fontHeight >> 1)
							+ i * (ArrayUtil.fontHeight + this.lineGap),

					Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		
		// 是否处于主菜单
		if (MapScene.inMenu) {
			this.menu.paint(g);
		}

		if (GameController.running) {
			GameController.paint(g);
		}
	}

	/**
	 * The actor array holds the map's actors followed by the party: e.g. 5 map actors and a party
	 * of 3 give length 8, with the party at indices 5 to 7.
	 */
	public final void loadActors(Vector actors) {
		this.actors = new Actor[actors.size() + GameData.party.length];

		// 同伴
		for (int i = 0; i < GameData.party.length; i++) {
			final Actor actor = GameData.party[i];

			actor.scene = this;
			
			// Both branches end alike: party[0] gets the sprite path and is the only member drawn
			// with its sprite.
			if(this.mapId == 0){
				GameData.party[0].spritePath = "/role/r-zhongyin.ani";
				GameData.party[0].useSprite = true;
				if(i!=0){
					GameData.party[i].useSprite = false;
				}
			}
			else{
				GameData.party[0].spritePath = "/role/r-zhongyin.ani";
				GameData.party[i].useSprite = true;
				if(i!=0){
					GameData.party[i].useSprite = false;
				}
			}
			
			GameData.party[i].loadSprite();
		}

		// 装填actors数组
		for (int i = 0; i < this.actors.length; i++) {
			if (i < actors.size()) {
				this.actors[i] = (Actor) actors.elementAt(i);
			} else {
				int j = i - actors.size();
				this.actors[i] = GameData.party[j];
			}
		}

		//将主角作为默认的玩家
		this.player = GameData.party[0];
		this.player.runMode = true;

		//为演员设置地图对象
		int actorsLen = actors.size();
		// Only the map actors are attached and loaded here; the party got theirs in the first
		// loop.
		for (int i = 0; i < actorsLen; i++) {
			Actor actor = this.actors[i];

			actor.scene = this;
			this.actors[i].runMode = true;

			//设置演员动画
			this.actors[i].loadSprite();
		}
	}

	/**
	 * Re-attaches the existing actor array to this scene, loading sprites only where loadState is
	 * 0, so sprites already loaded are kept.
	 */
	public final void rebindActors() {
		//将主角作为默认的玩家
		this.player = GameData.party[0];
		this.player.runMode = true;

		//为演员设置地图对象
		for (int i = 0, len = this.actors.length; i < len; i++) {
			Actor actor = this.actors[i];

			actor.scene = this;
			this.actors[i].runMode = true;

			if (this.actors[i].loadState == 0) {
				this.actors[i].loadSprite();
			}
		}
	}

	/**
	 * Tasks keep their vector order in the array handed to tileMap, which update scans for
	 * collisions.
	 */
	public final void loadTasks(Vector tasks) {
		Task[] taskArray = new Task[tasks.size()];
		for (int i = 0, len = tasks.size(); i < len; i++) {
			taskArray[i] = (Task) tasks.elementAt(i);
		}

		this.tileMap.setTasks(taskArray);
	}

	// 按纵坐标对演员做希尔排序（下标从1算起）
	private void sortActorsByY(Actor[] actors) {
		if (this.actors == null) {
			return;
		}

		// Positions are 1-based, position k being actors[k-1], and steps halve from (n+1)/2; the
		// last step-1 pass is a full insertion sort, so the result is ascending by y, with swaps
		// only on strictly greater y.
		int baseOffset = this.actors.length + 1;
		int step = baseOffset / 2;
		while (step > 0) {
			for (int i = step; i < baseOffset; i++) {
				int j = i - step;
				while (j >= step) {
					Actor actor1 = actors[j - 1];
					Actor actor2 = actors[j + step - 1];

					if ((actor1.y < actor2.y ? -1 : actor1.y > actor2.y ? 1 : 0) > 0) {
						final Actor temp = actors[j - 1];
						actors[j - 1] = actors[j + step - 1];
						actors[j + step - 1] = temp;
						j -= step;
					} else {
						break;
					}
				}
			}
			step /= 2;
		}
	}

	/**
	 * Wraps to the width of eight '哈' glyphs and restarts the timer; while lines are set, update
	 * freezes the map and paint draws them in a panel.
	 */
	public final void showNarration(String text) {
		this.narrationLines = ArrayUtil.wrapText(text, ArrayUtil.font
				.stringWidth("哈") << 3);
		this.timer = 0;
	}

	public final String[] getNarrationLines() {
		return this.narrationLines;
	}

	public final boolean isEffectPlaying() {
		return this.effectPlaying;
	}

	/**
	 * A name containing "xml" has everything from there replaced with "ani", e.g. "fire.xml"
	 * becomes "fire.ani", loaded from /role/.
	 */
	public final void playEffect(String name, int mapX, int mapY, int frames) {
		int index = name.indexOf("xml");
		if (index != -1) {
			String prefix = name.substring(0, index);
			name = prefix + "ani";
		}

		this.effectX = mapX;
		this.effectY = mapY;

		this.effectFrames = frames;

		this.effectAnim = new Sprite("/role/" + name,
				"/role/");
		this.effectAnim.reset(0, 1);
	}

	/**
	 * Stores the pan target with a fixed step of 6 pixels per frame; update pans only while
	 * cameraMovingToTarget is set.
	 */
	public final void moveCamera(int targetX, int targetY, int speedStep) {
		moveTargetX = targetX;
		moveTargetY = targetY;
		moveStep = 6;
	}

	/**
	 * The caption is split on CRLF with a width limit of charsPerLine glyph widths, and the reveal
	 * restarts; paint plays it while gameData.showCaption is set.
	 */
	public final void setCaption(String caption) {
		this.captionText = caption;
		this.revealOffset = 0;
		this.revealIndex = 0;
		this.revealLines = ArrayUtil.splitLines(this.captionText, "\r\n",
				ArrayUtil.font.stringWidth("哈") * this.charsPerLine);

		this.revealWidths = new int[this.revealLines.length];

		this.lineHeight = ArrayUtil.fontHeight + this.lineGap;
	}

	public final void clearCaption() {
		this.captionText = null;
	}

	/**
	 * The panel is 40 pixels wider than the first line and 20 taller than the lines at
	 * fontHeight+5 each, centred in the given area; e.g. 3 lines with font height 12 need 71
	 * pixels.
	 */
	private static void drawNarration(Graphics g, final String[] lines, final int areaWidth,
			final int areaHeight) {
		if (lines == null) {
			return;
		}

		final int height = 10 + 10 + (ArrayUtil.fontHeight + 5) * lines.length;
		final int width = ArrayUtil.font.stringWidth(lines[0]) + 30 + 10;
		
		// 旁白
		final int offsetX = (areaWidth - width) >> 1;
		final int offsetY = (areaHeight - height) >> 1;
		BattleScreen.drawFramedPanel(g, offsetX, offsetY, width, height, 0, 12169636, 0, 12331540,
				GameMenuScreen.kuang6Img, 1, 1, 1, 1, 2, 1);
		
		g.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			// Each line is centred on the area's midline, and the block of lines is vertically
			// centred.
			g.drawString(lines[i], areaWidth >> 1, (areaHeight - (ArrayUtil.fontHeight + 5) * lines.length >> 1)
					+ i * (ArrayUtil.fontHeight + 5), Graphics.HCENTER | Graphics.TOP);
		}
	}
}
