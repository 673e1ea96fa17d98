/*
 * Runs the in-game menu as a page state machine: screenMode picks the page, handleInput moves that
 * page's cursors and switches pages, update carries out deferred work and timers, and paint draws
 * the current page with any message box on top. On several pages confirm only records a request in
 * pendingAction, and a later update call performs it, such as building the skill list or the
 * filtered equipment lists before a grid page shows them. Nearly all state is static and shared
 * with GameData, whose party members, inventories, equipment slots, money and shop flags are read
 * and changed in place. init loads the images and then calls resetMenu, which needs menuIcons
 * already allocated, and release drops the images again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen implements Scene {
	/**
	 * Shared SoundManager set in the static block. handleInput polls its key states through
	 * isPressed, page 11 starts and stops music through it, and init sets its active flag.
	 */
	private static SoundManager engine;
	/**
	 * Game state instance. inShop, shopRequested, the save calls and the party updates go through
	 * it, while most tables are read as GameData statics.
	 */
	private GameData gameData = GameData.getInstance();
	/**
	 * Created anew by each resetMenu. Pages 21 and 22 call start with one code per row. While
	 * GameController.running is set, those pages hand painting to GameController and ignore back.
	 */
	private GameController controller;
	/**
	 * Only page 12 changes it. Down lowers it with no floor, and up raises it back to 0 at most,
	 * so it stays at or below zero.
	 */
	private static int textScroll;
	/**
	 * -1 means there is no shop request, and the back paths set it to -1 again when the shop
	 * closes. openShop reads it as the record number in the shop file. The value 6 turns the grid
	 * pages into selling pages that list the player's own inventory at a quarter of the price.
	 */
	public static int shopId;
	private static int soundChoice;
	static int savedMode;
	/**
	 * Current page. From the code: 0 main tabs, 1 party, 2 equipment slots, 3 category chooser, 4
	 * skills, 5 quests, 6 system rows, 7 stats, 8 fighter toggle, 9 quest text, 10 save slots, 11
	 * sound, 13 help, 14 about, 16 to 18 weapon, armor and item grids, 19 equipment picker, 20
	 * item target, and 21 and 22 shop lists.
	 */
	public static int screenMode;
	/**
	 * Request from confirm that update carries out. On page 1, 4 builds the skill list. On page 2,
	 * 1 means the weapon slot and 2 an armor slot. On page 3, 1 to 3 open the three grids. On page
	 * 19, 1 equips the cell under the cursor. update sets it back to 0 once done.
	 */
	private static int pendingAction;
	/**
	 * Number of tabs drawTabs shows and the range of menuIndex. Left and right wrap menuIndex
	 * inside this range. With 0, no tabs or bouncing cursor are drawn, right keeps menuIndex at 0,
	 * and left leaves it unchanged.
	 */
	public static int menuCount;
	/**
	 * Sprite column for each tab in menuSelectImg, whose cells are 21 pixels wide. init allocates
	 * five entries, and each page switch rewrites the first menuCount of them.
	 */
	private static int[] menuIcons;
	/**
	 * Number of members marked fighting. Page 8 will not clear the last fighter (message 2) and
	 * will not mark a second one while one already fights (message 3), so toggles there keep it at
	 * one.
	 */
	public static int fighterCount;
	/**
	 * Set from GameData.actors.length in resetMenu. The party scroll code compares partyEnd with
	 * it to decide whether the window can move further down.
	 */
	public static int partySize;
	/**
	 * visibleRows and partyEnd describe the party window: the window ends at member partyEnd and
	 * holds visibleRows members. The member under the cursor is partyCursor + partyEnd -
	 * visibleRows. For example, 5 members, window 3, partyEnd 5 and partyCursor 2 give member 4.
	 */
	private int visibleRows = 3;
	private int partyEnd = visibleRows;
	/**
	 * Grid paging: gridEnd counts the grid rows up to the end of the visible window, and
	 * gridVisible is its value with no scroll. gridEnd - gridVisible is how many 8-cell rows have
	 * scrolled off the top.
	 */
	private static int gridVisible = 7;
	private static int gridEnd = gridVisible;
	/**
	 * True while the two-button confirm box is open on pages 2, 16, 17 and 18. Left and right then
	 * toggle confirmChoice instead of moving the grid cursor, and back closes the box before doing
	 * anything else.
	 */
	private boolean selecting;
	/**
	 * Holds a message id for drawMessage. 0 means no message. update clears it after
	 * 21 ticks unless a yes/no prompt is open.
	 */
	private int messageId;
	/**
	 * Counts update calls while a message shows. It runs from 0 to 20, and the next call clears
	 * both it and messageId.
	 */
	private int messageFrame = 0;
	/**
	 * Which confirm button is selected: 0 is the left label and 1 the right one. update reads it
	 * on page 2 to tell replacing from removing, and page 18 outside a shop reads it as use or
	 * discard.
	 */
	private int confirmChoice;
	/**
	 * Equipment slot on page 2, 0 to 8, with wrap-around. Slot 4 holds a weapon and the other
	 * eight hold armor, and that choice picks between the weapons and armors tables throughout the
	 * class.
	 */
	private int slotIndex;
	/**
	 * skillCursor, skillOffset and skillVisible form a scroll window over skillNames: the highlighted
	 * row, the end of the window and the window size.
	 */
	private int skillCursor = 0;
	private int skillVisible = 4;
	private int skillOffset = skillVisible;
	/**
	 * listCursor, listOffset and listVisible scroll questNames the same way the skill fields
	 * scroll skillNames. Confirm on the main page resizes this window when there are fewer than
	 * five quests.
	 */
	private int listCursor = 0;
	private int listVisible = 5;
	private int listOffset = listVisible;
	/**
	 * menuCursor, menuOffset and menuVisible scroll shopNames on page 21. resetMenu sizes them
	 * from the five shop names, and confirm there takes menuCursor + menuOffset - menuVisible as
	 * the chosen row.
	 */
	private int menuCursor = 0;
	private int menuVisible = 5;
	private int menuOffset = listVisible;
	/**
	 * Row on page 22. paint compares it against the shopDescs rows, and confirm acts on it.
	 */
	private int subMenuCursor = 0;
	/**
	 * skillNames and skillDescs are filled by update for the member under the party cursor. Both
	 * are null when that member has no skills.
	 */
	private static String[] skillNames;
	private static String[] skillDescs;
	/**
	 * questNames and questTexts are columns 0 and 1 of GameData.quests, copied in resetMenu.
	 * detailLines holds the selected quest text wrapped to 162 pixels for page 9.
	 */
	private static String[] questNames;
	private static String[] questTexts;
	private static String[] detailLines;
	/**
	 * aboutLines and helpLines are the two sections of the about text file, split at CRLF and
	 * wrapped to 162 pixels. helpScroll is the line offset shared by pages 13 and 14, and it is 0
	 * or negative.
	 */
	private static String[] aboutLines;
	private static String[] helpLines;
	private static int helpScroll;
	/**
	 * Labels for pages 21 and 22, built only when Device.shopEnabled is set.
	 */
	private static String[] shopNames;
	private static String[] shopDescs;
	/**
	 * Images loaded by init. Several are sprite sheets sliced with clip rectangles, and release
	 * sets them all back to null.
	 */
	private Image equipRoleImg;
	private Image weaponIconImg;
	private Image equipIconImg;
	private Image itemIconImg;
	private Image roleFaceImg;
	private Image number1Img;
	private Image number2Img;
	Image longWenImg;
	private Image gradientImg;
	private Image mqImg;
	private Image gangImg;
	private Image jiaImg;
	private Image cursorImg;
	/**
	 * Set to 1 by left and right. The next drawTabs draws every tab in its flat frame with the
	 * selected one enlarged, then clears the flag.
	 */
	private int tabMoved = 0;
	/**
	 * Selected tab, between 0 and menuCount - 1. Both back and confirm set it to 0 after acting,
	 * so every page switch starts on the first tab.
	 */
	private static int menuIndex;
	/**
	 * Row of the highlight inside the party window, 0 to visibleRows - 1. The member index is
	 * partyCursor + partyEnd - visibleRows.
	 */
	private static int partyCursor;
	/**
	 * Row on the system page, 0 to 4, with wrap-around. Confirm acts on it, and back from page 6
	 * sets it to 0.
	 */
	private int systemRow;
	/**
	 * Save slot 0 to 2 on page 10, with wrap-around. It does not move while a save is in progress.
	 */
	private int saveSlot;
	/**
	 * gridCol is the grid column (0..7) and gridRow the grid row (0..6) within the 8 x 7
	 * visible cells.
	 */
	private static int gridCol;
	private static int gridRow;
	/**
	 * Uses still allowed on page 20. It starts at the held count of the chosen item and drops by
	 * one for each use that GameData reports as result 0.
	 */
	private int usesLeft;
	/**
	 * In a buying shop, these lists hold catalogue ids read from the shop record. Otherwise they
	 * hold indices into GameData.weapons or GameData.armors, whose entry [0] is the catalogue id.
	 * Lookups in this class check inShop and shopId to tell the two apart.
	 */
	public static int[] weaponList;
	public static int[] armorList;
	/**
	 * Catalogue ids of a buying item shop. Outside shops and when selling, the item page reads
	 * GameData.items rows, which hold an id and a count, instead.
	 */
	private static int[] itemList;
	/**
	 * The part of weaponList or armorList that fits the current member and slot, shown on page 19.
	 * It is null when nothing fits.
	 */
	private static int[] filteredList;
	private Image roleNameImg;
	/**
	 * Cell sizes in the rolename, word and menuword sprite sheets. A cell is shown by clipping to
	 * it and shifting the sheet by the cell index times the cell size.
	 */
	private int nameW = 39;
	private int nameH = 9;
	Image wordImg;
	private Image word2Img;
	private int wordW = 26;
	private int wordH = 9;
	private Image menuWordImg;
	private int menuWordW = 94;
	private int menuWordH = 15;
	private Image menuSelectImg;
	Image kuang4Img;
	public static Image kuang5Img;
	public static Image kuang6Img;
	Image kuang7Img;
	Image kuang8Img;
	/**
	 * saving is set when the save call is made on page 10. update clears it after a short count in
	 * savingTimer and then shows message 6.
	 */
	private boolean saving;
	private int savingTimer;
	/**
	 * Frame count for the bouncing tab cursor. It wraps to 0 after 99999.
	 */
	private static int tickCounter;
	/**
	 * blinkCounter advances once per blinkTick, and blinkPhase advances once every two ticks.
	 * drawSelectBox turns blinkPhase into a pulsing border.
	 */
	private static int blinkCounter;
	public static int blinkPhase;
	/**
	 * 28600 pixels of fillColor, passed to drawRGB with a scan length of 130. It therefore covers
	 * a 130 by 220 box, so a translucent detail box needs a boxHeight of 220 or less.
	 */
	private static int[] pixelBuffer;
	/**
	 * ARGB value copied into every pixelBuffer entry. drawRGB is called with processAlpha true, so
	 * its alpha byte controls the blending.
	 */
	private static int fillColor;
	/**
	 * drawMarquee state. scrollX is the text shift in pixels and is 0 or negative. scrollWait and
	 * scrollWaitEnd count the frames paused before and after scrolling.
	 */
	private static int scrollX;
	private static short scrollWait;
	private static short scrollWaitEnd;

	/**
	 * Puts the menu back on the main page. It rebuilds the main tabs, sizes the party window,
	 * builds the shop labels, copies the quest columns, reloads the help and about text and resets
	 * the cursors. It writes into menuIcons, so init must allocate that array first, and it
	 * replaces controller with a new instance.
	 */
	public final void resetMenu() {
		// Same delay values openShop uses. Leaving the menu from page 0 or through the title row
		// sets them to 40 and 30.
		SoundManager.setRepeatDelay(100, 70);
		screenMode = 0;
		menuCount = 4;
		if (Device.shopEnabled) {
			menuCount = 4;
		} else {
			menuCount = 3;
		}

		// Icon columns of the main tabs. The fourth is set only when the shop tab exists, matching
		// menuCount.
		menuIcons[0] = 0;
		menuIcons[1] = 4;
		menuIcons[2] = 5;
		if (Device.shopEnabled) {
			menuIcons[3] = 6;
		}

		partySize = GameData.actors.length;
		visibleRows = 3;
		partyEnd = visibleRows;
		// With fewer than 3 members, the window shrinks to the party size so the window start
		// (partyEnd - visibleRows) stays at 0.
		if (partySize >= visibleRows) {
			partyEnd = visibleRows;
		} else {
			partyEnd = partySize;
			visibleRows = partySize;
		}

		// Five shop rows. With five or more rows, the window keeps menuVisible rows and ends at
		// menuOffset 5. Otherwise the window shrinks to the list size, so the start index stays 0.
		if (Device.shopEnabled) {
			shopNames = new String[5];
			shopNames[0] = "\u8d62\u53d6\u795e\u5175\u5229\u5668";
			shopNames[1] = "\u6253\u9020\u9ec4\u91d1\u5723\u8863";
			shopNames[2] = "\u864e\u5e74\u56de\u590d\u793c\u5305";
			shopNames[3] = "\u9886\u53d6\u671d\u5ef7\u4ff8\u7984";
			shopNames[4] = "\u8c6a\u534e\u7eda\u70c2\u5927\u793c\u5305";
			if (shopNames.length >= menuVisible) {
				menuOffset = menuVisible;
			} else {
				menuVisible = shopNames.length;
				menuOffset = shopNames.length;
			}

			// The single row shown on page 22.
			shopDescs = new String[1];
			shopDescs[0] = "\u65a9\u8230\u5200:\u4ef2\u9896";
		}

		controller = new GameController();
		// GameData.quests rows hold the name at [0] and the text at [1]. With no quests, both
		// arrays are null and the quest page shows empty panels.
		if (GameData.quests != null) {
			questNames = new String[GameData.quests.length];
			questTexts = new String[GameData.quests.length];

			for (int quest = 0; quest < GameData.quests.length; ++quest) {
				questNames[quest] = GameData.quests[quest][0];
				questTexts[quest] = GameData.quests[quest][1];
			}
		} else {
			questNames = null;
			questTexts = null;
		}

		// Cursor state left from an earlier visit is cleared, so the next page opens at its first
		// entry.
		menuIndex = 0;
		partyCursor = 0;
		gridCol = 0;
		gridRow = 0;
		this.gameData.updateParty();
		// soundChoice 0 selects the on choice and 1 the off choice on the sound page.
		if (GameData.musicEnabled) {
			soundChoice = 0;
		} else {
			soundChoice = 1;
		}

		// The file holds both sections, each between a start marker and an end marker. extract
		// pulls out the text between them, and splitLines breaks it at CRLF and wraps it to 162
		// pixels.
		String aboutText = ArrayUtil.loadText("/txt/about.txt");
		helpLines = ArrayUtil.splitLines(ArrayUtil.extract(aboutText, "help:", "helpEnd"), "\r\n", 162);
		aboutLines = ArrayUtil.splitLines(ArrayUtil.extract(aboutText, "aboutUs:", "aboutUsEnd"), "\r\n", 162);
	}

	/**
	 * Opens a shop page for shopId. 0/3 open weapons, 1/4 armor and 2/5 items, each with the
	 * catalogue read from the record for that id. 6 opens the three-category chooser used for
	 * selling. Any other value leaves the page unchanged.
	 */
	public static void openShop() {
		SoundManager.setRepeatDelay(100, 70);
		// All cursors and the grid scroll go back to the top-left, so the new grid starts at its
		// first cell.
		menuIndex = 0;
		partyCursor = 0;
		gridCol = 0;
		gridRow = 0;
		// With gridEnd equal to gridVisible, the scroll offset gridEnd - gridVisible is 0.
		gridEnd = gridVisible;
		// The record number is shopId itself. Int list 1, 2 or 3 of that record is the catalogue
		// for weapons, armor or items.
		DataFile shopFile = new DataFile("/data/shop.bin");
		FaceRecord record = shopFile.getRecord(shopId);
		switch (shopId) {
			case 0:
			case 3:
				// Buying pages have no tabs, so menuCount is 0.
				screenMode = 16;
				menuCount = 0;
				weaponList = record.getInts(1);
				break;
			case 1:
			case 4:
				screenMode = 17;
				menuCount = 0;
				armorList = record.getInts(2);
				break;
			case 2:
			case 5:
				screenMode = 18;
				menuCount = 0;
				itemList = record.getInts(3);
				break;
			// Selling starts at the category chooser, with the same three icons page 1 uses for
			// the inventory.
			case 6:
				screenMode = 3;
				menuCount = 3;
				menuIcons[0] = 13;
				menuIcons[1] = 14;
				menuIcons[2] = 15;
		}

	}

	/**
	 * Loads every image, then calls resetMenu, then fills the translucent box buffer. A failed
	 * load prints the stack trace and skips the rest of the try block, which leaves that image and
	 * all later ones null.
	 */
	public final void init() {
		try {
			// Allocated here, before resetMenu, because resetMenu writes the tab icons into it.
			// release sets it to null, so init has to run again before the menu is reused.
			menuIcons = new int[5];
			this.equipIconImg = Image.createImage("/ui/equipicon.png");
			this.weaponIconImg = Image.createImage("/ui/weaponicon.png");
			this.menuSelectImg = Image.createImage("/ui/menuselecticon.png");
			this.itemIconImg = Image.createImage("/ui/itemicon.png");
			this.equipRoleImg = Image.createImage("/ui/EquipRole.png");
			this.menuWordImg = Image.createImage("/ui/menuword.png");
			this.roleFaceImg = Image.createImage("/ui/roleface.png");
			this.roleNameImg = Image.createImage("/ui/rolename.png");
			this.word2Img = Image.createImage("/ui/word2.png");
			this.wordImg = Image.createImage("/ui/word.png");
			this.longWenImg = Image.createImage("/ui/longwen.png");
			this.gradientImg = Image.createImage("/ui/jianbian.png");
			this.number1Img = Image.createImage("/ui/number1.png");
			this.number2Img = Image.createImage("/ui/number2.png");
			kuang5Img = Image.createImage("/ui/kuang5.png");
			kuang6Img = Image.createImage("/ui/kuang6.png");
			this.kuang7Img = Image.createImage("/ui/kuang7.png");
			this.kuang8Img = Image.createImage("/ui/kuang8.png");
			this.kuang4Img = Image.createImage("/ui/kuang4.png");
			this.cursorImg = Image.createImage("/ui/cursor.png");
			this.mqImg = Image.createImage("/ui/mq.png");
			this.gangImg = Image.createImage("/ui/gang.png");
			this.jiaImg = Image.createImage("/ui/jia.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.resetMenu();
		// these models draw the translucent box with plain rectangles instead
		if (!Device.model.equals("N7370") && !Device.model.equals("N7610")) {
			// The static block also allocates this buffer, but release nulls it, so it is rebuilt
			// here and filled with fillColor each time the menu opens.
			pixelBuffer = new int[28600];

			for (int pixel = 0; pixel < 28600; ++pixel) {
				pixelBuffer[pixel] = fillColor;
			}
		}

		// Marks the shared SoundManager active once the menu is ready.
		engine.active = true;
	}

	/**
	 * Drops every image, the tab icon array, the pixel buffer and the text lines so they can be
	 * collected while the menu is closed. After this, init must set the menu up again before
	 * anything is drawn.
	 */
	public final void release() {
		this.equipIconImg = null;
		this.weaponIconImg = null;
		this.itemIconImg = null;
		menuIcons = null;
		this.menuSelectImg = null;
		this.roleFaceImg = null;
		this.equipRoleImg = null;
		this.roleNameImg = null;
		this.wordImg = null;
		this.word2Img = null;
		this.menuWordImg = null;
		this.longWenImg = null;
		this.gradientImg = null;
		this.number1Img = null;
		this.number2Img = null;
		this.cursorImg = null;
		this.mqImg = null;
		this.kuang4Img = null;
		kuang5Img = null;
		kuang6Img = null;
		this.kuang7Img = null;
		this.kuang8Img = null;
		this.gangImg = null;
		this.jiaImg = null;
		pixelBuffer = null;
		helpLines = null;
		aboutLines = null;
	}

	/**
	 * Handles one key press per call. The nested checks give a fixed priority of up, then down,
	 * confirm, back, right and left, and each direction matches either of two key codes. Only the
	 * first pressed direction in that order acts. Each direction then switches on screenMode, and
	 * the call ends by clearing the keys.
	 */
	public final void handleInput() {
		if (!engine.isPressed(4096) && !engine.isPressed(4)) {
			if (!engine.isPressed(8192) && !engine.isPressed(256)) {
				if (!engine.isPressed(65536) && !engine.isPressed(131072) && !engine.isPressed(32)) {
					// Back steps one page up the tree. In shop mode it closes the menu and clears
					// the shop request, except when selling (shopId 6), where it returns to
					// the category chooser.
					if (engine.isPressed(262144)) {
						// back
						switch (screenMode) {
							// Back on the main page leaves the menu, and the repeat delay returns
							// to the values used outside it.
							case 0:
								SoundManager.setRepeatDelay(40, 30);
								MapScene.inMenu = false;
								break;
							// From the party page back to the main tabs, rebuilding their icons.
							case 1:
								screenMode = 0;
								menuCount = 4;
								if (Device.shopEnabled) {
									menuCount = 4;
								} else {
									menuCount = 3;
								}
								menuIcons[0] = 0;
								menuIcons[1] = 4;
								menuIcons[2] = 5;
								menuIcons[3] = 6;
								break;
							// An open confirm box closes first, and a second back leaves the
							// equipment page.
							case 2:
								if (selecting) {
									selecting = false;
									break;
								}
								screenMode = 1;
								menuCount = 4;
								menuIcons[0] = 11;
								menuIcons[1] = 2;
								menuIcons[2] = 1;
								menuIcons[3] = 3;
								break;
							// When a shop opened the category chooser, back closes the shop and
							// the menu together. Otherwise it returns to the party page.
							case 3:
								if (this.gameData.inShop) {
									shopId = -1;
									this.gameData.shopRequested = false;
									MapScene.inMenu = false;
									this.gameData.inShop = false;
									break;
								}
								screenMode = 1;
								menuCount = 4;
								menuIcons[0] = 11;
								menuIcons[1] = 2;
								menuIcons[2] = 1;
								menuIcons[3] = 3;
								break;
							// resetCursor clears the skill window, so update sizes the next
							// member's list from scratch.
							case 4:
								screenMode = 1;
								menuCount = 4;
								menuIcons[0] = 11;
								menuIcons[1] = 2;
								menuIcons[2] = 1;
								menuIcons[3] = 3;
								resetCursor();
								break;
							case 5:
								screenMode = 0;
								menuCount = 4;
								if (Device.shopEnabled) {
									menuCount = 4;
								} else {
									menuCount = 3;
								}
								menuIcons[0] = 0;
								menuIcons[1] = 4;
								menuIcons[2] = 5;
								menuIcons[3] = 6;
								resetCursor();
								break;
							case 6:
								screenMode = 0;
								menuCount = 4;
								if (Device.shopEnabled) {
									menuCount = 4;
								} else {
									menuCount = 3;
								}
								menuIcons[0] = 0;
								menuIcons[1] = 4;
								menuIcons[2] = 5;
								menuIcons[3] = 6;
								systemRow = 0;
								break;
							// The stats and fighter pages return to the party page with five tab
							// icons, one more than confirm on the main page sets up.
							case 7:
								screenMode = 1;
								menuCount = 5;
								menuIcons[0] = 11;
								menuIcons[1] = 2;
								menuIcons[2] = 1;
								menuIcons[3] = 3;
								menuIcons[4] = 12;
								break;
							case 8:
								screenMode = 1;
								menuCount = 5;
								menuIcons[0] = 11;
								menuIcons[1] = 2;
								menuIcons[2] = 1;
								menuIcons[3] = 3;
								menuIcons[4] = 12;
								break;
							// Quest text returns to the quest list. listCursor and its window are
							// kept, so the same quest stays selected.
							case 9:
								screenMode = 5;
								menuCount = 1;
								menuIcons[0] = 11;
								break;
							// From the save slots back to the system rows. The slot cursor starts
							// again at the first slot.
							case 10:
								screenMode = 6;
								menuCount = 1;
								menuIcons[0] = 11;
								saveSlot = 0;
								break;
							case 11:
								screenMode = 6;
								menuCount = 1;
								menuIcons[0] = 11;
								break;
							case 12:
								screenMode = 6;
								menuCount = 1;
								menuIcons[0] = 11;
								break;
							// The help and about pages return to the system rows and reset the
							// shared scroll, so the text starts at the top next time.
							case 13:
								screenMode = 6;
								menuCount = 1;
								menuIcons[0] = 11;
								helpScroll = 0;
								break;
							case 14:
								screenMode = 6;
								menuCount = 1;
								menuIcons[0] = 11;
								helpScroll = 0;
								break;
							// Back on a grid page closes things in order: first the confirm box,
							// then a shown message, then the page itself.
							case 16:
								if (selecting) {
									selecting = false;
									confirmChoice = 0;
									break;
								}
								if (messageId > 0) {
									messageId = 0;
									messageFrame = 0;
									confirmChoice = 0;
									break;
								}
								// A selling shop returns to its category chooser. A buying shop
								// closes the menu and clears the shop request. Outside a shop, the
								// chooser is shown again.
								if (this.gameData.inShop) {
									if (shopId == 6) {
										screenMode = 3;
										menuCount = 3;
										menuIcons[0] = 13;
										menuIcons[1] = 14;
										menuIcons[2] = 15;
									} else {
										shopId = -1;
										this.gameData.shopRequested = false;
										MapScene.inMenu = false;
										this.gameData.inShop = false;
									}
								} else {
									screenMode = 3;
									menuCount = 3;
									menuIcons[0] = 13;
									menuIcons[1] = 14;
									menuIcons[2] = 15;
									weaponList = null;
								}
								// weaponList is cleared on every exit because collectWeapons
								// appends to an existing list. Without this, reopening the page
								// would list the same weapons twice.
								weaponList = null;
								break;
							case 17:
								if (selecting) {
									selecting = false;
									confirmChoice = 0;
									break;
								}
								if (messageId > 0) {
									messageId = 0;
									messageFrame = 0;
									confirmChoice = 0;
									break;
								}
								if (this.gameData.inShop && shopId != 6) {
									shopId = -1;
									this.gameData.shopRequested = false;
									MapScene.inMenu = false;
									this.gameData.inShop = false;
								} else {
									screenMode = 3;
									menuCount = 3;
									menuIcons[0] = 13;
									menuIcons[1] = 14;
									menuIcons[2] = 15;
								}
								// Cleared for the same reason as weaponList: collectArmors appends
								// to an existing armorList.
								armorList = null;
								break;
							case 18:
								if (selecting) {
									selecting = false;
									confirmChoice = 0;
									break;
								}
								if (messageId > 0) {
									messageId = 0;
									messageFrame = 0;
									confirmChoice = 0;
									break;
								}
								// For items, only the exit from a buying shop clears itemList.
								// Selling and the normal inventory read GameData.items directly.
								if (this.gameData.inShop) {
									if (shopId == 6) {
										screenMode = 3;
										menuCount = 3;
										menuIcons[0] = 13;
										menuIcons[1] = 14;
										menuIcons[2] = 15;
										break;
									}
									shopId = -1;
									this.gameData.shopRequested = false;
									MapScene.inMenu = false;
									this.gameData.inShop = false;
									itemList = null;
									break;
								}
								screenMode = 3;
								menuCount = 3;
								menuIcons[0] = 13;
								menuIcons[1] = 14;
								menuIcons[2] = 15;
								break;
							// Leaving the picker returns to the equipment slots and drops all
							// three lists, so the next picker rebuilds them.
							case 19:
								screenMode = 2;
								menuCount = 1;
								menuIcons[0] = 11;
								weaponList = null;
								armorList = null;
								filteredList = null;
								break;
							case 20:
								// As on confirm: a used-up stack in the last cell moves the cursor back.
								if (GameData.items != null
										&& (gridRow + gridEnd - gridVisible << 3) + gridCol == GameData.items.length) {
									if (gridCol > 0) {
										gridCol--;
									} else {
										gridRow--;
										gridCol = 7;
									}
								}
								// Returns to the item grid with its single tab.
								screenMode = 18;
								menuCount = 1;
								menuIcons[0] = 11;
								break;
							// While the controller runs, back is ignored on pages 21 and 22.
							case 21:
								if (!GameController.running) {
									screenMode = 0;
									menuCount = 4;
									menuIcons[0] = 0;
									menuIcons[1] = 4;
									menuIcons[2] = 5;
									menuIcons[3] = 6;
								}
								break;
							case 22:
								if (!GameController.running) {
									screenMode = 21;
									menuCount = 0;
								}
								break;
							default:
								break;
						}
						// Every back, even one that changes nothing, puts the tab selection on the
						// first tab.
						menuIndex = 0;
					} else if (!engine.isPressed(32768) && !engine.isPressed(64)) {
						if (engine.isPressed(16384) || engine.isPressed(16)) {
							// left
							switch (screenMode) {
								// On the equipment page, left matters only while the confirm box
								// is open, where it flips between the two buttons.
								case 2:
									if (selecting) {
										if (confirmChoice == 0) {
											confirmChoice = 1;
											break;
										}
										confirmChoice = 0;
									}
									break;
								// The sound page has two choices, so left and right both flip
								// soundChoice.
								case 11:
									if (soundChoice == 0) {
										soundChoice = 1;
										break;
									}
									soundChoice = 0;
									break;
								case 16:
									if (selecting) {
										if (confirmChoice == 0) {
											confirmChoice = 1;
											break;
										}
										confirmChoice = 0;
										break;
									}
									// The grid cursor moves left only while no message shows, and
									// it stops at column 0 instead of wrapping to the row above.
									if (messageId <= 0 && weaponList != null && gridCol > 0) {
										gridCol--;
									}
									break;
								case 17:
									if (selecting) {
										if (confirmChoice == 0) {
											confirmChoice = 1;
											break;
										}
										confirmChoice = 0;
										break;
									}
									if (messageId <= 0 && armorList != null && gridCol > 0) {
										gridCol--;
									}
									break;
								case 18:
									if (selecting) {
										if (confirmChoice == 0) {
											confirmChoice = 1;
											break;
										}
										confirmChoice = 0;
										break;
									}
									if (messageId <= 0 && GameData.items != null && gridCol > 0) {
										gridCol--;
									}
									break;
								case 19:
									if (filteredList != null && gridCol > 0) {
										gridCol--;
									}
									break;
								default:
									break;
							}
							// Every left press also flags a tab move and shifts the tab selection,
							// even on pages whose switch above has already acted. With menuCount 0
							// the selection stays at 0.
							this.tabMoved = 1;
							// Wraps from the first tab to the last: with four tabs, 0 becomes 3.
							if (menuIndex > 0) {
								menuIndex--;
							} else if (menuIndex == 0 && menuCount != 0) {
								menuIndex = menuCount - 1;
							}
						}
					} else {
						// right
						switch (screenMode) {
							case 2:
								if (selecting) {
									if (confirmChoice == 0) {
										confirmChoice = 1;
										break;
									}
									confirmChoice = 0;
								}
								break;
							case 11:
								if (soundChoice == 0) {
									soundChoice = 1;
									break;
								}
								soundChoice = 0;
								break;
							case 16:
								if (selecting) {
									if (confirmChoice == 0) {
										confirmChoice = 1;
										break;
									}
									confirmChoice = 0;
									break;
								}
								// Moves right while the next cell holds an entry and the column is
								// below 7. With 10 weapons and no scroll, row 1 column 0 is index
								// 8. Since 8 < 9, the cursor moves to column 1 (index 9), and then
								// 9 < 9 stops it.
								if (messageId <= 0 && weaponList != null
										&& (gridRow + gridEnd - gridVisible << 3) + gridCol < weaponList.length - 1
										&& gridCol < 7) {
									gridCol++;
								}
								break;
							case 17:
								if (selecting) {
									if (confirmChoice == 0) {
										confirmChoice = 1;
										break;
									}
									confirmChoice = 0;
									break;
								}
								if (messageId <= 0 && armorList != null
										&& (gridRow + gridEnd - gridVisible << 3) + gridCol < armorList.length - 1
										&& gridCol < 7) {
									gridCol++;
								}
								break;
							case 18:
								if (selecting) {
									if (confirmChoice == 0) {
										confirmChoice = 1;
										break;
									}
									confirmChoice = 0;
									break;
								}
								if (messageId <= 0) {
									// The count checked depends on the source. A selling shop and
									// the normal inventory use GameData.items, while a buying shop
									// uses itemList.
									if (this.gameData.inShop) {
										if (shopId == 6) {
											if (GameData.items != null
													&& (gridRow + gridEnd - gridVisible << 3) + gridCol < GameData.items.length - 1
													&& gridCol < 7) {
												gridCol++;
											}
											break;
										}
										if ((gridRow + gridEnd - gridVisible << 3) + gridCol < itemList.length - 1
												&& gridCol < 7) {
											gridCol++;
										}
										break;
									}
									if (GameData.items != null
											&& (gridRow + gridEnd - gridVisible << 3) + gridCol < GameData.items.length - 1
											&& gridCol < 7) {
										gridCol++;
									}
								}
								break;
							case 19:
								if (filteredList != null
										&& (gridRow + gridEnd - gridVisible << 3) + gridCol < filteredList.length - 1
										&& gridCol < 7) {
									gridCol++;
								}
								break;
							default:
								break;
						}
						// As with left, the tab selection also moves, and from the last tab it
						// wraps to 0.
						this.tabMoved = 1;
						if (menuIndex < menuCount - 1) {
							menuIndex++;
						} else {
							menuIndex = 0;
						}
					}
				} else {
					// confirm
					switch (screenMode) {
						// On the main page, the selected tab opens the party page, the quest page,
						// the system page or, if enabled, the shop list.
						case 0:
							switch (menuIndex) {
								case 0:
									screenMode = 1;
									menuCount = 4;
									menuIcons[0] = 11;
									menuIcons[1] = 2;
									menuIcons[2] = 1;
									menuIcons[3] = 3;
									break;
								case 1:
									screenMode = 5;
									menuCount = 1;
									menuIcons[0] = 11;
									listCursor = 0;
									listVisible = 5;
									listOffset = listVisible;
									// With fewer than five quests, the window shrinks to the list
									// size. resetMenu builds questNames whenever GameData.quests
									// is not null.
									if (GameData.quests != null) {
										if (questNames.length >= listVisible) {
											listOffset = listVisible;
										} else {
											listOffset = questNames.length;
											listVisible = questNames.length;
										}
									}
									break;
								case 2:
									screenMode = 6;
									menuCount = 1;
									menuIcons[0] = 11;
									break;
								case 3:
									if (Device.shopEnabled) {
										screenMode = 21;
										menuCount = 0;
									}
									break;
								default:
									break;
							}
							break;
						// Party tabs open the stats page, the equipment page, the inventory
						// chooser or the skills. Skills only record pendingAction 4; update then
						// builds the list for the member under the cursor and switches to page 4.
						case 1:
							switch (menuIndex) {
								case 0:
									screenMode = 7;
									menuCount = 0;
									break;
								case 1:
									screenMode = 2;
									menuCount = 1;
									menuIcons[0] = 11;
									break;
								case 2:
									screenMode = 3;
									menuCount = 3;
									menuIcons[0] = 13;
									menuIcons[1] = 14;
									menuIcons[2] = 15;
									break;
								case 3:
									pendingAction = 4;
									break;
								default:
									break;
							}
							break;
						// An occupied slot opens the replace or remove box, while an empty slot
						// skips the box and sends the request at once. With the box open, confirm
						// hands the choice to update through pendingAction 1 for the weapon slot
						// 4, or 2 for armor.
						case 2:
							if (!selecting) {
								if (slotIndex == 4) {
									if (GameData.equipSlots[partyCursor + partyEnd - visibleRows][slotIndex] != -1) {
										selecting = true;
										break;
									}
									pendingAction = 1;
									break;
								}
								if (GameData.equipSlots[partyCursor + partyEnd - visibleRows][slotIndex] != -1) {
									selecting = true;
									break;
								}
								pendingAction = 2;
								break;
							}
							if (slotIndex == 4) {
								pendingAction = 1;
								break;
							}
							pendingAction = 2;
							break;
						// Chooser rows map to pendingAction 1, 2 and 3. update then collects the
						// list and opens the weapon, armor or item grid.
						case 3:
							switch (menuIndex) {
								case 0:
									pendingAction = 1;
									break;
								case 1:
									pendingAction = 2;
									break;
								case 2:
									pendingAction = 3;
									break;
								default:
									break;
							}
							break;
						// The quest index is listCursor + listOffset - listVisible, which is the
						// row within the window plus the window start.
						case 5:
							if (questNames != null) {
								screenMode = 9;
								menuCount = 0;
								detailLines = ArrayUtil.wrapText(questTexts[listCursor + listOffset - listVisible], 162);
							}
							break;
						case 6:
							switch (systemRow) {
								case 0:
									screenMode = 10;
									menuCount = 0;
									break;
								// the five rows drawn: save, sound, help, about, title
								case 1:
									screenMode = 11;
									menuCount = 0;
									break;
								case 2:
									screenMode = 13;
									menuCount = 0;
									break;
								case 3:
									screenMode = 14;
									menuCount = 0;
									break;
								// The last row leaves to the title state. It clears the
								// inventories, stops the script executor, resets the game and
								// moves GameData to state 2.
								case 4:
									SoundManager.setRepeatDelay(40, 30);
									GameData.weapons = null;
									GameData.armors = null;
									GameData.items = null;
									MapScene.inMenu = false;
									ScriptExecutor.getInstance().active = false;
									this.gameData.resetGame();
									this.gameData.mapData = null;
									this.gameData.setState((byte) 2);
									break;
								default:
									break;
							}
							break;
						// The toggle works only when no message shows. Confirm while a message
						// shows just dismisses it.
						case 8:
							if (messageId == 0) {
								if (GameData.actors[partyEnd - visibleRows + partyCursor].fighting) {
									if (fighterCount > 1) {
										GameData.actors[partyEnd - visibleRows + partyCursor].fighting = false;
										fighterCount--;
										break;
									}
									messageId = 2;
									break;
								}
								if (fighterCount < 1) {
									GameData.actors[partyEnd - visibleRows + partyCursor].fighting = true;
									fighterCount++;
									break;
								}
								messageId = 3;
								break;
							}
							messageId = 0;
							messageFrame = 0;
							confirmChoice = 0;
							break;
						// Confirm first dismisses a message. Otherwise it writes the slot and
						// marks it used. saving then blocks further saves and slot movement until
						// update finishes its count and shows message 6.
						case 10:
							if (messageId > 0) {
								messageId = 0;
								messageFrame = 0;
								confirmChoice = 0;
								break;
							}
							if (!saving) {
								this.gameData.saveGame((byte) saveSlot);
								this.gameData.markSlot(saveSlot);
								saving = true;
							}
							break;
						// Choice 0 turns music on and starts GameData.musicPath. Choice 1 stops
						// the music and records it as off.
						case 11:
							if (soundChoice == 0) {
								GameData.musicEnabled = true;
								engine.playMusic(GameData.musicPath, GameData.musicLoop);
								break;
							}
							engine.stopMusic();
							GameData.musicEnabled = false;
							break;
						// Outside a shop, the weapon grid only shows details, so confirm does
						// nothing.
						case 16:
							if (this.gameData.inShop) {
								if (selecting) {
									switch (confirmChoice) {
										case 0: {
											// Absolute list index: the row plus the scroll offset,
											// times 8, plus the column. With gridEnd 9,
											// gridVisible 7, gridRow 2 and gridCol 3, it is (2 +
											// 2) * 8 + 3 = 35.
											int index = (gridRow + gridEnd - gridVisible << 3) + gridCol;
											if (shopId == 6) {
												// Selling pays a quarter of the catalogue price with
												// integer division, so a price of 250 pays 62. Here
												// weaponList holds inventory indices, so the
												// catalogue id is read from entry [0].
												GameData.money += GameData.weaponPrices[GameData.weapons[weaponList[index]][0]] / 4;
												GameData.sellWeapon(index);
												// If the sold weapon was the last entry, the cursor
												// index now equals the list length. The cursor then
												// steps back one cell, to column 7 of the row above
												// if it was in column 0.
												if (weaponList != null
														&& (gridRow + gridEnd - gridVisible << 3) + gridCol == weaponList.length) {
													if (gridCol > 0) {
														gridCol--;
													} else {
														gridRow--;
														gridCol = 7;
													}
												}
												selecting = false;
												break;
											}
											// Buying uses the catalogue id in weaponList directly.
											// With too little money, the box closes and message 4
											// shows instead.
											if (GameData.weaponPrices[weaponList[index]] <= GameData.money) {
												GameData.money -= GameData.weaponPrices[weaponList[index]];
												GameData.addWeapon(weaponList[index], true);
												selecting = false;
												break;
											}
											selecting = false;
											messageId = 4;
											break;
										}
										case 1:
											selecting = false;
											break;
										default:
											break;
									}
									break;
								}
								// Without the box open, confirm first dismisses a message and
								// otherwise opens the box, provided there is a list.
								if (messageId > 0) {
									messageId = 0;
									messageFrame = 0;
									confirmChoice = 0;
									break;
								}
								if (weaponList != null) {
									selecting = true;
								}
							}
							break;
						case 17:
							if (this.gameData.inShop) {
								if (selecting) {
									switch (confirmChoice) {
										case 0: {
											int index = (gridRow + gridEnd - gridVisible << 3) + gridCol;
											if (shopId == 6) {
												// Armor follows the weapon page: a quarter of the
												// price on a sale, the full catalogue price on a
												// purchase, and message 4 when money is short.
												GameData.money += GameData.armorPrices[GameData.armors[armorList[index]][0]] / 4;
												GameData.sellArmor(index);
												if (armorList != null
														&& (gridRow + gridEnd - gridVisible << 3) + gridCol == armorList.length) {
													if (gridCol > 0) {
														gridCol--;
													} else {
														gridRow--;
														gridCol = 7;
													}
												}
												selecting = false;
												break;
											}
											if (GameData.armorPrices[armorList[index]] <= GameData.money) {
												GameData.money -= GameData.armorPrices[armorList[index]];
												GameData.addArmor(armorList[index], true);
												selecting = false;
												break;
											}
											selecting = false;
											messageId = 4;
											break;
										}
										case 1:
											selecting = false;
											break;
										default:
											break;
									}
									break;
								}
								if (messageId > 0) {
									messageId = 0;
									messageFrame = 0;
									confirmChoice = 0;
									break;
								}
								if (armorList != null) {
									selecting = true;
								}
							}
							break;
						case 18:
							// The item page uses its box both in shops and for the normal
							// inventory. The shop branch mirrors the weapon page and calls
							// GameData.removeItem with the item id and 1.
							if (selecting) {
								if (this.gameData.inShop) {
									switch (confirmChoice) {
										case 0: {
											int index = (gridRow + gridEnd - gridVisible << 3) + gridCol;
											if (shopId == 6) {
												GameData.money += GameData.itemPrices[GameData.items[index][0]] / 4;
												GameData.removeItem(GameData.items[index][0], 1);
												if (GameData.items != null
														&& (gridRow + gridEnd - gridVisible << 3) + gridCol == GameData.items.length) {
													if (gridCol > 0) {
														gridCol--;
													} else {
														gridRow--;
														gridCol = 7;
													}
												}
												selecting = false;
												break;
											}
											if (GameData.itemPrices[itemList[index]] <= GameData.money) {
												GameData.money -= GameData.itemPrices[itemList[index]];
												GameData.addItem(itemList[index], 1);
												selecting = false;
												break;
											}
											selecting = false;
											messageId = 4;
											break;
										}
										case 1:
											selecting = false;
											break;
										default:
											break;
									}
									break;
								}
								// Outside shops, the box offers use and discard for the held item
								// row under the cursor. Row entry [0] is the item id.
								int itemId = GameData.items[(gridRow + gridEnd - gridVisible << 3) + gridCol][0];
								switch (confirmChoice) {
									case 0:
										// GameData.itemTypes decides how the item is used. Types
										// 0, 1 and 3 go to the target page with usesLeft set to
										// the held count, type 2 shows message 1, and any other
										// type does nothing.
										switch (GameData.itemTypes[GameData.items[(gridRow + gridEnd - gridVisible << 3) + gridCol][0]]) {
											case 0:
												// usesLeft is how many more uses page 20 allows,
												// starting from the amount held.
												usesLeft = GameData.itemCount(itemId);
												screenMode = 20;
												menuCount = 0;
												break;
											case 1:
												usesLeft = GameData.itemCount(itemId);
												screenMode = 20;
												menuCount = 0;
												break;
											case 2:
												selecting = false;
												messageId = 1;
												break;
											case 3:
												usesLeft = GameData.itemCount(itemId);
												screenMode = 20;
												menuCount = 0;
												break;
											default:
												break;
										}
										// The box closes after either button.
										selecting = false;
										break;
									case 1:
										// discardItem receives the grid index. If the discard
										// removes the last row of GameData.items, the cursor steps
										// back as it does after a sale.
										GameData.discardItem((gridRow + gridEnd - gridVisible << 3) + gridCol);
										if (GameData.items != null
												&& (gridRow + gridEnd - gridVisible << 3) + gridCol == GameData.items.length) {
											if (gridCol > 0) {
												gridCol--;
											} else {
												gridRow--;
												gridCol = 7;
											}
										}
										selecting = false;
										break;
									default:
										break;
								}
								break;
							}
							if (messageId > 0) {
								messageId = 0;
								messageFrame = 0;
								confirmChoice = 0;
								break;
							}
							// Opening the box needs a list for the current source: GameData.items
							// for selling and the normal inventory, and itemList for buying.
							if (this.gameData.inShop) {
								if (shopId == 6) {
									if (GameData.items != null) {
										selecting = true;
									}
									break;
								}
								if (itemList != null) {
									selecting = true;
								}
								break;
							}
							if (GameData.items != null) {
								selecting = true;
							}
							break;
						case 19:
							if (filteredList != null) {
								pendingAction = 1;
							}
							break;
						case 20:
							// Confirm first dismisses a message, such as one saying the target is
							// already full.
							if (messageId > 0) {
								messageId = 0;
								messageFrame = 0;
								confirmChoice = 0;
								break;
							}
							// Each successful use lowers usesLeft. Result codes 1 to 3 mean
							// the target was already full, and each shows its own message without
							// spending the item.
							if (usesLeft >= 1) {
								// useItem gets the index of the member under the party cursor, the
								// item id under the grid cursor and 1. GameData.useResult is read
								// afterwards.
								GameData.useItem(partyCursor + partyEnd - visibleRows,
										GameData.items[(gridRow + gridEnd - gridVisible << 3) + gridCol][0], 1);
								switch (GameData.useResult) {
									case 0:
										usesLeft--;
										break;
									case 1:
										messageId = 7;
										break;
									case 2:
										messageId = 8;
										break;
									case 3:
										messageId = 9;
										break;
									default:
										break;
								}
								break;
							}
							// With no uses left, confirm returns to the item grid. If the used
							// item's row is gone and the cursor was on the last cell, the cursor
							// first steps back one cell.
							if (GameData.items != null
									&& (gridRow + gridEnd - gridVisible << 3) + gridCol == GameData.items.length) {
								if (gridCol > 0) {
									gridCol--;
								} else {
									gridRow--;
									gridCol = 7;
								}
							}
							screenMode = 18;
							menuCount = 1;
							menuIcons[0] = 11;
							break;
						case 21:
							// The chosen row is menuCursor + menuOffset - menuVisible. Row 0 opens
							// page 22, and rows 1 to 4 start the controller with their own codes.
							switch (menuCursor + menuOffset - menuVisible) {
								case 0:
									screenMode = 22;
									menuCount = 0;
									break;
								case 1:
									controller.start(1);
									break;
								case 2:
									controller.start(10);
									break;
								case 3:
									controller.start(7);
									break;
								case 4:
									controller.start(15);
									break;
								default:
									break;
							}
							break;
						case 22:
							// Each page 22 row starts the controller with its own code.
							switch (subMenuCursor) {
								case 0:
									controller.start(2);
									break;
								case 1:
									controller.start(3);
									break;
								case 2:
									controller.start(4);
									break;
								case 3:
									controller.start(5);
									break;
								case 4:
									controller.start(6);
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					// Every confirm ends on the first tab, whether or not the page changed.
					menuIndex = 0;
				}
			} else {
				// down
				switch (screenMode) {
					case 1:
						// Scrolling the party list: the highlight moves within the window until it
						// reaches the bottom row, and only then does the window end (partyEnd)
						// advance. With 5 members and window 3, partyEnd can go from 3 to 5.
						if (partyEnd < partySize && partyCursor == visibleRows - 1) {
							partyEnd++;
						}
						if (partyCursor < visibleRows - 1) {
							partyCursor++;
						}
						break;
					// Slots 0 to 8 wrap at the bottom. The slot does not move while the confirm
					// box is open.
					case 2:
						if (!selecting) {
							if (slotIndex < 8) {
								slotIndex++;
								break;
							}
							slotIndex = 0;
						}
						break;
					case 4:
						// a member without skills has no list to move in
						if (skillNames == null) {
							break;
						}
						// Same window rule as the party list: the window end moves only when the
						// highlight is on the last visible row.
						if (skillOffset < skillNames.length && skillCursor == skillVisible - 1) {
							skillOffset++;
						}
						if (skillCursor < skillVisible - 1) {
							skillCursor++;
						}
						break;
					case 5:
						// The quest list follows the same rule and does nothing when there are no
						// quests.
						if (questNames != null) {
							if (listOffset < questNames.length && listCursor == listVisible - 1) {
								listOffset++;
							}
							if (listCursor < listVisible - 1) {
								listCursor++;
							}
						}
						break;
					case 6:
						if (systemRow < 4) {
							systemRow++;
							break;
						}
						systemRow = 0;
						break;
					// The fighter page scrolls like the party page but is frozen while a message
					// shows.
					case 8:
						if (messageId == 0) {
							if (partyEnd < partySize && partyCursor == visibleRows - 1) {
								partyEnd++;
							}
							if (partyCursor < visibleRows - 1) {
								partyCursor++;
							}
						}
						break;
					case 10:
						if (saving) {
							break;
						}
						if (saveSlot < 2) {
							saveSlot++;
							break;
						}
						saveSlot = 0;
						break;
					case 12:
						// Scrolls page 12 with no lower limit.
						textScroll--;
						break;
					case 13:
						if (Math.abs(helpScroll) < helpLines.length - 1) {
							helpScroll--;
						}
						break;
					case 14:
						if (Math.abs(helpScroll) < aboutLines.length - 1) {
							helpScroll--;
						}
						break;
					case 16:
						if (!selecting && messageId <= 0 && weaponList != null) {
							// The scroll from before this press is kept because the index test
							// below must use the window as it was before gridEnd moves.
							int oldScroll = gridEnd;
							// The window scrolls by one row only when the cursor is on the bottom
							// row 6 and rows remain below the window. countRows gives the total
							// row count.
							if (gridEnd < countRows(weaponList.length, 8) && gridRow == 6) {
								gridEnd++;
							}
							// Index of the cell below, computed with the old scroll. For example,
							// gridRow 6, offset 0 and column 2 give 7 * 8 + 2 + 1 = 59, which must
							// not exceed the list length.
							if ((gridRow + 1 + oldScroll - gridVisible << 3) + gridCol + 1 <= weaponList.length) {
								if (gridRow < 6) {
									gridRow++;
								}
								break;
							}
							// When the window has scrolled but the cell below is empty, moving the
							// cursor up one row keeps it on the same entry. For example, 60
							// weapons make 8 rows. At row 6, column 5 (index 53) the window
							// scrolls, 62 exceeds 60, gridRow becomes 5, and (5 + 1) * 8 + 5 is
							// still 53.
							if (gridRow == 6 && gridEnd > oldScroll) {
								gridRow--;
							}
						}
						break;
					case 17:
						if (!selecting && messageId <= 0 && armorList != null) {
							int oldScroll = gridEnd;
							if (gridEnd < countRows(armorList.length, 8) && gridRow == 6) {
								gridEnd++;
							}
							if ((gridRow + 1 + oldScroll - gridVisible << 3) + gridCol + 1 <= armorList.length) {
								if (gridRow < 6) {
									gridRow++;
								}
								break;
							}
							if (gridRow == 6 && gridEnd > oldScroll) {
								gridRow--;
							}
						}
						break;
					case 18:
						if (!selecting && messageId <= 0) {
							// The entry count comes from the same source the page draws from:
							// GameData.items for selling and the normal inventory, itemList for
							// buying. With 0 entries, down does nothing.
							int count = 0;
							if (this.gameData.inShop) {
								if (shopId == 6) {
									if (GameData.items != null) {
										count = GameData.items.length;
									}
								} else if (itemList != null) {
									count = itemList.length;
								}
							} else if (GameData.items != null) {
								count = GameData.items.length;
							}
							if (count > 0) {
								int oldScroll = gridEnd;
								if (gridEnd < countRows(count, 8) && gridRow == 6) {
									gridEnd++;
								}
								if ((gridRow + 1 + oldScroll - gridVisible << 3) + gridCol + 1 <= count) {
									if (gridRow < 6) {
										gridRow++;
									}
									break;
								}
								if (gridRow == 6 && gridEnd > oldScroll) {
									gridRow--;
								}
							}
						}
						break;
					case 19:
						if (filteredList != null) {
							int oldScroll = gridEnd;
							if (gridEnd < countRows(filteredList.length, 8) && gridRow == 6) {
								gridEnd++;
							}
							if ((gridRow + 1 + oldScroll - gridVisible << 3) + gridCol + 1 <= filteredList.length) {
								if (gridRow < 6) {
									gridRow++;
								}
								break;
							}
							if (gridRow == 6 && gridEnd > oldScroll) {
								gridRow--;
							}
						}
						break;
					case 20:
						if (messageId <= 0) {
							if (partyEnd < partySize && partyCursor == visibleRows - 1) {
								partyEnd++;
							}
							if (partyCursor < visibleRows - 1) {
								partyCursor++;
							}
						}
						break;
					case 21:
						// The shop list window on page 21 moves like the quest list.
						if (menuOffset < shopNames.length && menuCursor == menuVisible - 1) {
							menuOffset++;
						}
						if (menuCursor < menuVisible - 1) {
							menuCursor++;
						}
						break;
					case 22:
						if (subMenuCursor < 0) {
							subMenuCursor++;
						}
						break;
					default:
						break;
				}
			}
		} else {
			// up
			switch (screenMode) {
				case 1:
					// Moving up mirrors moving down. The window start moves back only when the
					// highlight is on row 0 and the window is past the top, so partyEnd does not
					// fall below visibleRows.
					if (partyEnd > visibleRows && partyCursor == 0) {
						partyEnd--;
					}
					if (partyCursor > 0) {
						partyCursor--;
					}
					break;
				// From slot 0 the cursor wraps to slot 8.
				case 2:
					if (!selecting) {
						if (slotIndex > 0) {
							slotIndex--;
							break;
						}
						slotIndex = 8;
					}
					break;
				case 4:
					if (skillOffset > skillVisible && skillCursor == 0) {
						skillOffset--;
					}
					if (skillCursor > 0) {
						skillCursor--;
					}
					break;
				case 5:
					if (questNames != null) {
						if (listOffset > listVisible && listCursor == 0) {
							listOffset--;
						}
						if (listCursor > 0) {
							listCursor--;
						}
					}
					break;
				case 6:
					if (systemRow > 0) {
						systemRow--;
						break;
					}
					systemRow = 4;
					break;
				case 8:
					if (messageId == 0) {
						if (partyEnd > visibleRows && partyCursor == 0) {
							partyEnd--;
						}
						if (partyCursor > 0) {
							partyCursor--;
						}
					}
					break;
				case 10:
					if (saving) {
						break;
					}
					if (saveSlot > 0) {
						saveSlot--;
						break;
					}
					saveSlot = 2;
					break;
				case 12:
					// The page 12 scroll stops at 0, its top.
					if (textScroll < 0) {
						textScroll++;
					}
					break;
				case 13:
					// The help text scroll stops at 0, where the first line sits just under the
					// title.
					if (helpScroll < 0) {
						helpScroll++;
					}
					break;
				case 14:
					if (helpScroll < 0) {
						helpScroll++;
					}
					break;
				case 16:
					if (!selecting && messageId <= 0 && weaponList != null) {
						// The grid scrolls up one row only from row 0, and only while the offset
						// gridEnd - gridVisible is positive.
						if (gridEnd > gridVisible && gridRow == 0) {
							gridEnd--;
						}
						if (gridRow > 0) {
							gridRow--;
						}
					}
					break;
				case 17:
					if (!selecting && messageId <= 0 && armorList != null) {
						if (gridEnd > gridVisible && gridRow == 0) {
							gridEnd--;
						}
						if (gridRow > 0) {
							gridRow--;
						}
					}
					break;
				case 18:
					if (!selecting && messageId <= 0) {
						if (gridEnd > gridVisible && gridRow == 0) {
							gridEnd--;
						}
						if (gridRow > 0) {
							gridRow--;
						}
					}
					break;
				case 19:
					if (filteredList != null) {
						if (gridEnd > gridVisible && gridRow == 0) {
							gridEnd--;
						}
						if (gridRow > 0) {
							gridRow--;
						}
					}
					break;
				case 20:
					if (messageId <= 0) {
						if (partyEnd > visibleRows && partyCursor == 0) {
							partyEnd--;
						}
						if (partyCursor > 0) {
							partyCursor--;
						}
					}
					break;
				case 21:
					if (menuOffset > menuVisible && menuCursor == 0) {
						menuOffset--;
					}
					if (menuCursor > 0) {
						menuCursor--;
					}
					break;
				case 22:
					if (subMenuCursor > 0) {
						subMenuCursor--;
					}
					break;
				default:
					break;
			}
		}
		// The key state is cleared at the end of every call, whether or not any key matched.
		SoundManager.clearKeys();
	}

	/**
	 * Advances the timers and carries out the work confirm requested through pendingAction. The
	 * message timer runs first and is held while a confirm box is open. The page switch then runs
	 * the deferred action, which may change screenMode, rebuild lists and set pendingAction back
	 * to 0.
	 */
	public final void update() {
		if (!selecting && messageId > 0) {
			if (messageFrame < 20) {
				messageFrame++;
			} else {
				messageFrame = 0;
				messageId = 0;
			}
		}

		switch (screenMode) {
			case 0:
				return;
			case 1:
				switch (pendingAction) {
					case 1:
					case 2:
					case 3:
						return;
					case 4:
						// Copies the member's skill ids into names and descriptions through the
						// GameData tables. With fewer than four skills the window shrinks to fit.
						// Only resetCursor, run on back from page 4, restores the four-row window.
						if (GameData.actors[partyCursor + partyEnd - visibleRows].skills != null) {
							skillNames = new String[GameData.actors[partyCursor + partyEnd - visibleRows].skills.length];
							skillDescs = new String[GameData.actors[partyCursor + partyEnd - visibleRows].skills.length];
							for (int skill = 0; skill < skillNames.length; skill++) {
								skillNames[skill] = GameData.skillNames[GameData.actors[partyCursor + partyEnd - visibleRows].skills[skill]];
								skillDescs[skill] = GameData.skillDescs[GameData.actors[partyCursor + partyEnd - visibleRows].skills[skill]];
							}
							if (skillNames.length >= skillVisible) {
								skillOffset = skillVisible;
							} else {
								skillOffset = skillNames.length;
								skillVisible = skillNames.length;
							}
						} else {
							// With no skills, both arrays are null, and page 4 draws its rows with
							// no names and no marquee.
							skillNames = null;
							skillDescs = null;
						}
						screenMode = 4;
						menuCount = 0;
						pendingAction = 0;
						return;
					default:
						return;
				}
			case 2:
				switch (pendingAction) {
					case 1: {
						// For action 1, confirmChoice 1 means the remove button: the slot is emptied
						// before the lists are rebuilt, so the removed weapon counts as free.
						int removed = 0;
						if (confirmChoice == 1) {
							removed = GameData.equipSlots[partyCursor + partyEnd - visibleRows][slotIndex];
							GameData.equipSlots[partyCursor + partyEnd - visibleRows][slotIndex] = -1;
						}
						if (GameData.weapons != null) {
							// collectWeapons appends every weapon that no member has in slot 4 to
							// weaponList, which the back paths clear.
							collectWeapons();
							if (weaponList != null) {
								// filteredList starts as the same array, and each removeAt
								// replaces it. After a removal the index stays put, because the
								// next entry shifts into its place. For owners 0, 1, 0 and role 0,
								// index 1 is removed and the third entry is then checked at index
								// 1.
								filteredList = weaponList;
								int index = 0;
								int length = filteredList.length;
								// keep only weapons the selected role may wear
								switch (GameData.actors[partyCursor + partyEnd - visibleRows].roleId) {
									case 0:
										while (index < length) {
											if (GameData.weaponOwners[GameData.weapons[filteredList[index]][0]] != 0) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 1:
										while (index < length) {
											if (GameData.weaponOwners[GameData.weapons[filteredList[index]][0]] != 1) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 2:
										while (index < length) {
											if (GameData.weaponOwners[GameData.weapons[filteredList[index]][0]] != 2) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 3:
										while (index < length) {
											if (GameData.weaponOwners[GameData.weapons[filteredList[index]][0]] != 3) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 4:
										while (index < length) {
											if (GameData.weaponOwners[GameData.weapons[filteredList[index]][0]] != 4) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									// Role 5 accepts weapons with owner 1, the same group as role
									// 1.
									case 5:
										while (index < length) {
											if (GameData.weaponOwners[GameData.weapons[filteredList[index]][0]] != 1) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									default:
										break;
								}
								// ArrayUtil.removeAt leaves an empty array when the last entry goes
								if (filteredList != null && filteredList.length == 0) {
									filteredList = null;
								}
								if (filteredList != null) {
									// Sizes the grid window from the filtered count before page 19
									// opens.
									setGridVisible(countRows(filteredList.length, 8));
									// The remove button. If any free matching record exists, the
									// record at removed and the first such record trade places in
									// GameData.weapons. The member's stats are then recalculated
									// and the lists dropped, since the picker does not open.
									if (confirmChoice == 1) {
										int[] swap = GameData.weapons[removed];
										GameData.weapons[removed] = GameData.weapons[filteredList[0]];
										GameData.weapons[filteredList[0]] = swap;
										this.gameData.updateMember(partyCursor + partyEnd - visibleRows);
										weaponList = null;
										filteredList = null;
									}
								}
							}
						}
						// confirmChoice 0 is the replace button: it opens the picker grid on page 19
						// at the first cell.
						if (confirmChoice == 0) {
							gridCol = 0;
							gridRow = 0;
							screenMode = 19;
							menuCount = 0;
						}
						pendingAction = 0;
						selecting = false;
						confirmChoice = 0;
						return;
					}
					case 2: {
						int removed = 0;
						if (confirmChoice == 1) {
							removed = GameData.equipSlots[partyCursor + partyEnd - visibleRows][slotIndex];
							GameData.equipSlots[partyCursor + partyEnd - visibleRows][slotIndex] = -1;
						}
						if (GameData.armors != null) {
							collectArmors();
							if (armorList != null) {
								filteredList = armorList;
								int index = 0;
								int length = filteredList.length;
								// keep only armor that fits the selected slot
								switch (slotIndex) {
									case 0:
										while (index < length) {
											if (GameData.armorTypes[GameData.armors[filteredList[index]][0]] != 1) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 1:
										while (index < length) {
											if (GameData.armorTypes[GameData.armors[filteredList[index]][0]] != 5) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 2:
										while (index < length) {
											if (GameData.armorTypes[GameData.armors[filteredList[index]][0]] != 2) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 3:
										while (index < length) {
											if (GameData.armorTypes[GameData.armors[filteredList[index]][0]] != 4) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 5:
										while (index < length) {
											if (GameData.armorTypes[GameData.armors[filteredList[index]][0]] != 7) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 6:
										while (index < length) {
											if (GameData.armorTypes[GameData.armors[filteredList[index]][0]] != 6) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 7:
										while (index < length) {
											if (GameData.armorTypes[GameData.armors[filteredList[index]][0]] != 4) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									case 8:
										while (index < length) {
											if (GameData.armorTypes[GameData.armors[filteredList[index]][0]] != 3) {
												filteredList = ArrayUtil.removeAt(filteredList, index);
												length--;
												continue;
											}
											index++;
										}
										break;
									default:
										break;
								}
								// ArrayUtil.removeAt leaves an empty array when the last entry goes
								if (filteredList != null && filteredList.length == 0) {
									filteredList = null;
								}
								if (filteredList != null) {
									setGridVisible(countRows(filteredList.length, 8));
									if (confirmChoice == 1) {
										int[] swap = GameData.armors[removed];
										GameData.armors[removed] = GameData.armors[filteredList[0]];
										GameData.armors[filteredList[0]] = swap;
										this.gameData.updateMember(partyCursor + partyEnd - visibleRows);
										armorList = null;
										filteredList = null;
									}
								}
							}
						}
						if (confirmChoice == 0) {
							gridCol = 0;
							gridRow = 0;
							screenMode = 19;
							menuCount = 0;
						}
						pendingAction = 0;
						selecting = false;
						confirmChoice = 0;
						return;
					}
					case 3:
						return;
					default:
						return;
				}
			case 3:
				switch (pendingAction) {
					case 1:
						if (GameData.weapons != null) {
							collectWeapons();
							if (weaponList != null) {
								// The grid scroll is sized before the page opens. With an empty
								// inventory the list stays null and the grid is drawn empty.
								setGridVisible(countRows(weaponList.length, 8));
							}
						}
						gridCol = 0;
						gridRow = 0;
						screenMode = 16;
						menuCount = 0;
						pendingAction = 0;
						return;
					case 2:
						if (GameData.armors != null) {
							collectArmors();
							if (armorList != null) {
								setGridVisible(countRows(armorList.length, 8));
							}
						}
						gridCol = 0;
						gridRow = 0;
						screenMode = 17;
						menuCount = 0;
						pendingAction = 0;
						return;
					case 3:
						if (GameData.items != null) {
							// Items use GameData.items directly, so there is no collection step.
							setGridVisible(countRows(GameData.items.length, 8));
						}
						gridCol = 0;
						gridRow = 0;
						screenMode = 18;
						menuCount = 1;
						menuIcons[0] = 11;
						pendingAction = 0;
						break;
					default:
						break;
				}
				return;
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
				return;
			case 10:
				// savingTimer counts five extra calls. On the sixth, the save info is reloaded so
				// page 10 shows the new slot data, and message 6 appears.
				if (saving) {
					if (savingTimer < 5) {
						savingTimer++;
						return;
					}
					saving = false;
					savingTimer = 0;
					GameData.getInstance().loadSaveInfo();
					messageId = 6;
				}
				break;
			case 16:
			case 17:
			case 18:
				return;
			case 19:
				if (pendingAction == 1) {
					// equipSlots holds an index into GameData.weapons or armors. An empty slot
					// takes the chosen index. An occupied slot keeps its index and the two records
					// are swapped in the table, so the slot now refers to the chosen record and
					// the old record moves to the chosen place.
					if (GameData.equipSlots[partyCursor + partyEnd - visibleRows][slotIndex] == -1) {
						GameData.equipSlots[partyCursor + partyEnd - visibleRows][slotIndex] = filteredList[(gridRow + gridEnd - gridVisible << 3) + gridCol];
					} else {
						int current = GameData.equipSlots[partyCursor + partyEnd - visibleRows][slotIndex];
						if (slotIndex == 4) {
							int[] swap = GameData.weapons[current];
							GameData.weapons[current] = GameData.weapons[filteredList[(gridRow + gridEnd - gridVisible << 3) + gridCol]];
							GameData.weapons[filteredList[(gridRow + gridEnd - gridVisible << 3) + gridCol]] = swap;
						} else {
							int[] swap = GameData.armors[current];
							GameData.armors[current] = GameData.armors[filteredList[(gridRow + gridEnd - gridVisible << 3) + gridCol]];
							GameData.armors[filteredList[(gridRow + gridEnd - gridVisible << 3) + gridCol]] = swap;
						}
					}
					// Stats are recalculated for the member, then the equipment page returns with
					// all lists dropped.
					this.gameData.updateMember(partyCursor + partyEnd - visibleRows);
					screenMode = 2;
					menuCount = 1;
					menuIcons[0] = 11;
					weaponList = null;
					armorList = null;
					filteredList = null;
					pendingAction = 0;
				}
				return;
			case 20:
			case 21:
				return;
			default:
				break;
		}
	}

	/**
	 * Draws the page chosen by screenMode, then draws the message box over everything when
	 * messageId is set. Most pages start with drawTabs. Grid pages compute the first drawn index
	 * from the scroll offset and put the cursor, the details and the confirm box on top.
	 */
	public final void paint(Graphics graphics) {
		// The hint text y centres one line of the current font in a 31-pixel strip that starts at
		// 249.
		int hintY = 249 + (31 - ArrayUtil.fontHeight) / 2;
		switch (screenMode) {
			case 0: {
				drawTabs(graphics);
				drawMoney(graphics);
				int length = GameData.actors.length;
				int shown = 0;
				int member = 0;
				int row = 0;
				// lists the members that are set to fight, one per row
				while (row < 3) {
					drawPanel(graphics, 2, 37 + row * 51, 172, 48, 15247695, 12331540, 1, 1, this.longWenImg, 3, 1, 0,
							this.longWenImg.getWidth(), 0, 0, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					while (shown == 0 && GameData.actors[member].fighting) {
						shown = 1;
						int hp = GameData.actors[member].hp;
						int maxHp = GameData.actors[member].maxHp + GameData.actors[member].maxHpBonus;
						int mp = GameData.actors[member].mp;
						int maxMp = GameData.actors[member].maxMp + GameData.actors[member].maxMpBonus;
						int exp = GameData.actors[member].exp;
						int expNext = GameData.actors[member].expNext;
						// Experience bar width in pixels out of 88: 30 of 120 experience gives 22.
						int expWidth = exp * 88 / expNext;
						int level = GameData.actors[member].level;
						BattleScreen.drawFramedPanel(graphics, 2, 37 + row * 51, 172, 48, 15247695, 12331540, 1, 1,
								this.kuang8Img, 1, 1, 1, 1, 2, 0);
						drawPanel(graphics, 5, 39 + row * 51, 34, 30, 0, 12697272, 0, 15658734, this.roleFaceImg, 1, 1,
								GameData.actors[member].roleId, 28, 0, 0, kuang6Img, 1, 0, 0, 0, 2, 1);
						drawBar(graphics, 40, 40 + row * 51, 44, 13, 0, 792076, 5123890);
						drawBar(graphics, 85, 40 + row * 51, 44, 13, 28, 5123890, 9596493);
						drawBar(graphics, 7, 70 + row * 51, 29, 13, 0, 792076, 5123890);
						drawBar(graphics, 40, 54 + row * 51, 30, 14, 0, 792076, 4949774);
						drawBar(graphics, 39, 69 + row * 51, 72, 13, 15, 5123890, 15247695);
						drawBar(graphics, 112, 69 + row * 51, 60, 13, 15, 5123890, 15247695);
						drawBar(graphics, 71, 61 + row * 51, 92, 5, 0, 0, 792076);
						BattleScreen.drawStripes(graphics, 72, 61 + row * 51, expWidth, 1, 13100944, 9488228, 7909707);
						BattleScreen.drawNumberWithIcon(graphics, this.number1Img, this.gangImg, expNext, exp, 73, 56 + row * 51, 0);
						graphics.setClip(42, 42 + row * 51, this.nameW, this.nameH);
						// The name sheet holds one 39 by 9 cell per role. Clipping to the cell and
						// shifting the sheet left by roleId * 39 shows that role's name.
						graphics.drawImage(this.roleNameImg, 42 - GameData.actors[member].roleId * this.nameW, 42 + row * 51, 20);
						graphics.setClip(86, 42 + row * 51, this.wordW, this.wordH);
						graphics.drawImage(this.wordImg, 86 - 5 * this.wordW, 42 + row * 51, 20);
						BattleScreen.drawNumber(graphics, this.number1Img, level, 121, 43 + row * 51, 2);
						graphics.setClip(8, 72 + row * 51, this.wordW, this.wordH);
						graphics.drawImage(this.wordImg, 8 - 2 * this.wordW, 72 + row * 51, 20);
						graphics.setClip(43, 57 + row * 51, this.wordW, this.wordH);
						graphics.drawImage(this.wordImg, 43 - 4 * this.wordW, 57 + row * 51, 20);
						graphics.setClip(41, 69 + row * 51, this.mqImg.getWidth() / 2, this.mqImg.getHeight());
						graphics.drawImage(this.mqImg, 41, 69 + row * 51, 20);
						graphics.setClip(114, 69 + row * 51, this.mqImg.getWidth() / 2, this.mqImg.getHeight());
						graphics.drawImage(this.mqImg, 114 - this.mqImg.getWidth() / 2, 69 + row * 51, 20);
						BattleScreen.drawNumberWithIcon(graphics, this.number1Img, this.gangImg, maxHp, hp, 56, 72 + row * 51, 0);
						BattleScreen.drawNumberWithIcon(graphics, this.number1Img, this.gangImg, maxMp, mp, 129, 72 + row * 51, 0);
					}
					if (member < length - 1) {
						member++;
						if (shown == 1) {
							row++;
							shown = 0;
						}
						continue;
					}
					row++;
				}
				// The hint id is screenMode * 10 + menuIndex, so the party page with its third tab
				// asks for hint 12.
				drawHintText(graphics, hintY, screenMode * 10 + menuIndex);
				break;
			}
			case 1:
				drawTabs(graphics);
				drawMembers(graphics, 0, 3);
				// The party window's scroll bar uses partySize as its row count.
				drawScrollbar(graphics, 208, 37, 5, 150, partySize, partyEnd, partyCursor, visibleRows);
				drawHintText(graphics, hintY, screenMode * 10 + menuIndex);
				break;
			case 2: {
				drawTabs(graphics);
				drawHintText(graphics, hintY, screenMode * 10 + menuIndex);
				BattleScreen.drawFramedPanel(graphics, 2, 37, 172, 162, 15247695, 6439452, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
				// baseX is the figure image's left edge plus 32. The slot positions from
				// getSlotOffsetX and getSlotOffsetY are added to it and to y 44.
				int baseX = (176 - this.equipRoleImg.getWidth()) / 2 + 20 + 32;
				graphics.drawImage(this.equipRoleImg, (176 - this.equipRoleImg.getWidth()) / 2 + 20, 44, 20);
				int member = partyCursor + partyEnd - visibleRows;
				drawPanel(graphics, 5, 39, 34, 30, 0, 12697272, 0, 15658734, this.roleFaceImg, 1, 1,
						GameData.actors[member].roleId, 28, 0, 0, kuang6Img, 1, 0, 0, 0, 2, 1);
				drawBar(graphics, 40, 40, 44, 13, 0, 792076, 5123890);
				graphics.setClip(42, 42, this.nameW, this.nameH);
				graphics.drawImage(this.roleNameImg, 42 - GameData.actors[member].roleId * this.nameW, 42, 20);
				graphics.setClip(0, 0, 176, 208);
				// Only filled slots get a bevelled square, built from five layered rectangles, and
				// an icon.
				for (int slot = 0; slot < GameData.equipSlots[0].length; slot++) {
					if (GameData.equipSlots[member][slot] != -1) {
						graphics.setClip(0, 0, 176, 208);
						int slotX = baseX + getSlotOffsetX(slot);
						int slotY = 44 + getSlotOffsetY(slot);
						graphics.setColor(3091240);
						graphics.fillRect(slotX, slotY, 22, 22);
						graphics.setColor(1182469);
						graphics.fillRect(slotX + 1, slotY, 21, 21);
						graphics.setColor(1709587);
						graphics.fillRect(slotX + 1, slotY + 1, 20, 20);
						graphics.setColor(1774344);
						graphics.fillRect(slotX + 2, slotY + 1, 19, 19);
						graphics.setColor(2563605);
						graphics.fillRect(slotX + 2, slotY + 2, 18, 18);
						graphics.setClip(baseX + getSlotOffsetX(slot) + 1, 44 + getSlotOffsetY(slot) + 1, 20, 20);
						if (slot == 4) {
							// Icon numbers start at 1 and each icon is 20 pixels wide, so icon n
							// starts at (n - 1) * 20 in the sheet. The slot's record gives the
							// catalogue id.
							graphics.drawImage(this.weaponIconImg, baseX + getSlotOffsetX(slot) + 1
									- (GameData.weaponIcons[GameData.weapons[GameData.equipSlots[member][slot]][0]] - 1) * 20,
									44 + getSlotOffsetY(slot) + 1, 20);
						} else {
							graphics.drawImage(this.equipIconImg, baseX + getSlotOffsetX(slot) + 1
									- (GameData.armorIcons[GameData.armors[GameData.equipSlots[member][slot]][0]] - 1) * 20,
									44 + getSlotOffsetY(slot) + 1, 20);
						}
					}
				}
				graphics.setClip(0, 0, 176, 208);
				// blinkTick runs once per paint here, so the select box pulses.
				blinkTick();
				drawSelectBox(baseX + getSlotOffsetX(slotIndex) - 1, 44 + getSlotOffsetY(slotIndex) - 1, 23, 23, 65280, 0, graphics, blinkPhase);
				int detailX = baseX + getSlotOffsetX(slotIndex) + 5;
				int detailY = 44 + getSlotOffsetY(slotIndex) + 22 + 5;
				// Details are shown only for a filled slot. Kind 0 is used for the weapon slot 4.
				if (GameData.equipSlots[member][slotIndex] != -1) {
					if (slotIndex == 4) {
						drawItemDetail(graphics, detailX, detailY, 16, 130, 0, GameData.equipSlots[member][slotIndex]);
					} else {
						drawItemDetail(graphics, detailX, detailY, 16, 130, 1, GameData.equipSlots[member][slotIndex]);
					}
				}
				if (selecting) {
					graphics.setClip(0, 0, 176, 208);
					drawConfirm(graphics, null, "\u66ff\u6362", "\u5378\u4e0b", 150, confirmChoice);
				}
				break;
			}
			case 3:
				drawTabs(graphics);
				drawHintText(graphics, hintY, screenMode * 10 + menuIndex);
				graphics.setClip(0, 0, 176, 208);
				// Three rows, each showing a category's held count centred under its label.
				for (int row = 0; row < 3; row++) {
					BattleScreen.drawFramedPanel(graphics, 2, 37 + row * 54, 172, 51, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					int count = 0;
					graphics.setClip(0, 0, 176, 208);
					graphics.setColor(16777215);
					switch (row) {
						case 0:
							graphics.drawString("\u6b66\u5668", 88, 36 + row * 54 + (51 - 2 * ArrayUtil.fontHeight - 3) / 2, 17);
							if (GameData.weapons != null) {
								count = GameData.weapons.length;
							}
							BattleScreen.drawNumberWithIcon(graphics, this.number1Img, this.gangImg, 99, count, 88,
									36 + row * 54 + (51 - 2 * ArrayUtil.fontHeight - 3) / 2 + ArrayUtil.fontHeight + 3, 2);
							break;
						case 1:
							graphics.drawString("\u9632\u5177", 88, 36 + row * 54 + (51 - 2 * ArrayUtil.fontHeight - 3) / 2, 17);
							if (GameData.armors != null) {
								count = GameData.armors.length;
							}
							BattleScreen.drawNumberWithIcon(graphics, this.number1Img, this.gangImg, 255, count, 88,
									36 + row * 54 + (51 - 2 * ArrayUtil.fontHeight - 3) / 2 + ArrayUtil.fontHeight + 3, 2);
							break;
						case 2:
							graphics.drawString("\u9053\u5177", 88, 36 + row * 54 + (51 - 2 * ArrayUtil.fontHeight - 3) / 2, 17);
							if (GameData.items != null) {
								count = GameData.items.length;
							}
							BattleScreen.drawNumberWithIcon(graphics, this.number1Img, this.gangImg, 99, count, 88,
									36 + row * 54 + (51 - 2 * ArrayUtil.fontHeight - 3) / 2 + ArrayUtil.fontHeight + 3, 2);
							break;
						default:
							break;
					}
				}
				break;
			case 4:
				drawTabs(graphics);
				drawMembers(graphics, partyCursor, 1);
				if (skillNames != null) {
					// The marquee shows the description of the highlighted skill, at index
					// skillCursor plus the window start.
					drawMarquee(graphics, skillDescs[skillCursor + (skillOffset - skillVisible)], -8, 192, 182, 16777215, 2);
				}
				drawBar(graphics, 2, 90, 172, 101, 0, 15247695, 10983781);
				graphics.setColor(8415042);
				for (int row = 0; row < 4; row++) {
					graphics.fillRect(3, 90 + row * 25 + 1, 170, 24);
				}
				graphics.setColor(6439452);
				// The highlighted row is painted over the four plain rows before the text is
				// drawn.
				graphics.fillRect(3, 90 + skillCursor * 25 + 1, 170, 24);
				BattleScreen.drawPanelCorners(graphics, 2, 90, 172, 101, this.kuang8Img, 1, 1, 1, 1);
				if (skillNames != null) {
					graphics.setColor(16777215);
					// Draws the names in the window, from skillOffset - skillVisible up to
					// skillOffset.
					for (int line = skillOffset - skillVisible; line < skillOffset; line++) {
						graphics.drawString(skillNames[line], 7, 90 + (line - (skillOffset - skillVisible)) * 25 + 1, 20);
					}
				}
				if (skillNames != null) {
					BattleScreen.drawScrollBar(graphics, 175, 90, 5, 100, 0, 16777215, 11579568, skillNames.length, skillOffset, skillCursor, skillVisible);
				}
				break;
			case 5:
				drawTabs(graphics);
				// Rows beyond the quest count, or all rows when there are no quests, are drawn as
				// empty patterned panels.
				for (int row = 0; row < 5; row++) {
					if (questNames == null) {
						drawPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.longWenImg, 3, 1, 0,
								this.longWenImg.getWidth(), 0, 0, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					} else if (row >= questNames.length) {
						drawPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.longWenImg, 3, 1, 0,
								this.longWenImg.getWidth(), 0, 0, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					} else {
						if (listCursor == row) {
							drawPanel(graphics, 1, 36 + row * 33, 175, 33, 0, 12169636, 0, 12331540, this.gradientImg, 1, 3, 0, 0, 0,
									this.gradientImg.getHeight(), this.kuang7Img, 1, 1, 1, 1, 2, 1);
						} else {
							BattleScreen.drawFramedPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
						}
						graphics.setColor(5191191);
						// Row text is the questNames entry at the row plus the window start.
						graphics.drawString(questNames[row + listOffset - listVisible], 88, 37 + row * 33 + 6, 17);
					}
				}
				if (questNames != null) {
					BattleScreen.drawScrollBar(graphics, 176, 37, 5, 147, 0, 16777215, 11579568, questNames.length, listOffset, listCursor, listVisible);
				}
				break;
			case 6:
				drawTabs(graphics);
				// Five system rows. The text for each comes from the menuword sheet, clipped to a
				// 94 by 15 cell.
				for (int row = 0; row < 5; row++) {
					if (systemRow == row) {
						drawPanel(graphics, 1, 36 + row * 33, 175, 33, 0, 12169636, 0, 12331540, this.gradientImg, 1, 3, 0, 0, 0,
								this.gradientImg.getHeight(), this.kuang7Img, 1, 1, 1, 1, 2, 1);
					} else {
						BattleScreen.drawFramedPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					}
					graphics.setClip((176 - this.menuWordW) / 2, 37 + row * 33 + 8, this.menuWordW, this.menuWordH);
					int wordRow = row;
					if (row == 1) {
						wordRow++;
					}
					graphics.drawImage(this.menuWordImg, 88, 37 + wordRow * (33 - this.menuWordH) + 8, 17);
				}
				break;
			case 7: {
				drawTabs(graphics);
				drawMembers(graphics, partyCursor, 1);
				BattleScreen.drawFramedPanel(graphics, 2, 90, 172, 109, 15247695, 5057069, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
				int stat = 0;
				int bonus = 0;
				for (int row = 0; row < 6; row++) {
					drawBar(graphics, 17, 98 + (row << 4), 120, 14, 38, 8415042, 10983781);
					graphics.setClip(21, 100 + (row << 4), 30, 10);
					graphics.drawImage(this.word2Img, 21 - row * 30, 100 + (row << 4), 20);
					switch (row) {
						case 0:
							stat = GameData.actors[partyCursor + partyEnd - visibleRows].attack;
							bonus = GameData.actors[partyCursor + partyEnd - visibleRows].attackBonus;
							break;
						case 1:
							stat = GameData.actors[partyCursor + partyEnd - visibleRows].defense;
							bonus = GameData.actors[partyCursor + partyEnd - visibleRows].defenseBonus;
							break;
						case 2:
							stat = GameData.actors[partyCursor + partyEnd - visibleRows].agility;
							bonus = GameData.actors[partyCursor + partyEnd - visibleRows].agilityBonus;
							break;
						case 3:
							stat = GameData.actors[partyCursor + partyEnd - visibleRows].intelligence;
							bonus = GameData.actors[partyCursor + partyEnd - visibleRows].intelligenceBonus;
							break;
						case 4:
							stat = GameData.actors[partyCursor + partyEnd - visibleRows].technique;
							bonus = GameData.actors[partyCursor + partyEnd - visibleRows].techniqueBonus;
							break;
						case 5:
							stat = GameData.actors[partyCursor + partyEnd - visibleRows].speed;
							bonus = GameData.actors[partyCursor + partyEnd - visibleRows].speedBonus;
							break;
						default:
							break;
					}
					// The plus sign goes after the stat's digits, 6 pixels per digit. A stat of
					// 125 has 3 digits, so the sign is placed at 80.
					int plusX = 62 + BattleScreen.countDigits(stat) * 6;
					BattleScreen.drawNumber(graphics, this.number1Img, stat, 57, 102 + (row << 4), 0);
					graphics.setClip(0, 0, 176, 208);
					// The bonus is drawn only when it is positive.
					if (bonus > 0) {
						graphics.drawImage(this.jiaImg, plusX, 102 + (row << 4), 20);
						BattleScreen.drawNumber(graphics, this.number2Img, bonus, plusX + 5 + 7, 102 + (row << 4), 0);
					}
				}
				break;
			}
			case 8:
				drawTabs(graphics);
				drawHintText(graphics, hintY, screenMode * 10 + menuIndex);
				drawMembers(graphics, 0, 3);
				drawScrollbar(graphics, 208, 37, 5, 150, partySize, partyEnd, partyCursor, visibleRows);
				break;
			case 9:
				drawTabs(graphics);
				BattleScreen.drawFramedPanel(graphics, 2, 37, 172, 162, 15247695, 6439452, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(16777215);
				for (int line = 0; line < detailLines.length; line++) {
					graphics.drawString(detailLines[line], 7, 42 + line * (ArrayUtil.fontHeight + 2), 20);
				}
				break;
			case 10:
				drawTabs(graphics);
				for (int slot = 0; slot < 3; slot++) {
					if (saveSlot == slot) {
						drawPanel(graphics, 1, 36 + slot * 54, 175, 54, 0, 12169636, 0, 12331540, this.gradientImg, 1, 4, 0, 0, 0,
								this.gradientImg.getHeight(), this.kuang7Img, 1, 1, 1, 1, 2, 1);
					} else {
						BattleScreen.drawFramedPanel(graphics, 2, 37 + slot * 54, 172, 51, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					}
					graphics.setClip(0, 0, 176, 208);
					graphics.setColor(16777215);
					// Slot details need the save info to be loaded and the slot to be marked used.
					// Otherwise a numbered slot label is shown.
					if (GameData.getInstance().saveInfoLoaded) {
						if (GameData.getInstance().slotUsed[slot] == 1) {
							String title = String.valueOf(GameData.getInstance().slotNames[slot]) + " \u7b49\u7ea7 "
									+ GameData.getInstance().slotLevels[slot];
							String time = String.valueOf(GameData.getInstance().slotYears[slot]) + "/" + GameData.getInstance().slotMonths[slot]
									+ "/" + GameData.getInstance().slotDays[slot] + " " + GameData.getInstance().slotHours[slot] + ":"
									+ GameData.getInstance().slotMinutes[slot] + ":" + GameData.getInstance().slotSeconds[slot];
							graphics.drawString(title, 88, 36 + slot * 54 + (51 - 2 * ArrayUtil.fontHeight - 3) / 2 + 3, 17);
							graphics.drawString(time, 88, 36 + slot * 54 + (51 - 2 * ArrayUtil.fontHeight - 3) / 2 + ArrayUtil.fontHeight + 3, 17);
						} else {
							graphics.drawString("\u5b58\u6863" + (slot + 1) + ":", 88, 36 + slot * 54 + (51 - ArrayUtil.fontHeight) / 2, 17);
						}
					} else {
						graphics.drawString("\u5b58\u6863" + (slot + 1) + ":", 88, 36 + slot * 54 + (51 - ArrayUtil.fontHeight) / 2, 17);
					}
				}
				break;
			case 11:
				drawTabs(graphics);
				BattleScreen.drawFramedPanel(graphics, 2, 37, 172, 162, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
				graphics.setColor(16777215);
				graphics.drawString("\u58f0\u97f3\u8bbe\u7f6e", 88, 40, 17);
				graphics.drawString("\u5f00", 48, 105, 24);
				graphics.drawString("\u5173", 128, 105, 20);
				graphics.setClip(0, 0, 176, 208);
				blinkTick();
				// Anchor 24 draws the first label right-aligned at 48, so its box starts at 48
				// minus the label width minus 1. The second label starts at 128 and its box at
				// 127. Both boxes use the first label's width.
				if (soundChoice == 0) {
					drawSelectBox(48 - ArrayUtil.font.stringWidth("\u5f00") - 1, 104, ArrayUtil.font.stringWidth("\u5f00") + 1,
							ArrayUtil.fontHeight + 1, 65280, 0, graphics, blinkPhase);
					break;
				}
				drawSelectBox(127, 104, ArrayUtil.font.stringWidth("\u5f00") + 1, ArrayUtil.fontHeight + 1, 65280, 0, graphics, blinkPhase);
				break;
			case 12:
				drawTabs(graphics);
				graphics.setClip(2, 37, 190, 170);
				break;
			case 13:
				drawTabs(graphics);
				BattleScreen.drawFramedPanel(graphics, 2, 37, 172, 162, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
				graphics.setColor(16777215);
				graphics.drawString("\u6e38\u620f\u5e2e\u52a9", 88, 40, 17);
				// The clip keeps scrolled lines below the title and inside the frame.
				graphics.setClip(0, 37 + ArrayUtil.fontHeight + 3, 176, 162 - ArrayUtil.fontHeight - 10);
				for (int line = 0; line < helpLines.length; line++) {
					graphics.drawString(helpLines[line], 5, 37 + (line + 1 + helpScroll) * (ArrayUtil.fontHeight + 3), 20);
				}
				break;
			case 14:
				drawTabs(graphics);
				BattleScreen.drawFramedPanel(graphics, 2, 37, 172, 162, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
				graphics.setColor(16777215);
				graphics.drawString("\u5173\u4e8e\u6211\u4eec", 88, 40, 17);
				graphics.setClip(0, 37 + ArrayUtil.fontHeight + 3, 176, 162 - ArrayUtil.fontHeight - 10);
				for (int line = 0; line < aboutLines.length; line++) {
					graphics.drawString(aboutLines[line], 5, 37 + (line + 1 + helpScroll) * (ArrayUtil.fontHeight + 3), 20);
				}
				break;
			case 15:
				drawTabs(graphics);
				break;
			case 16:
				drawTabs(graphics);
				if (this.gameData.inShop) {
					drawMoney(graphics);
				}
				graphics.setClip(0, 0, 176, 208);
				drawGrid(graphics);
				graphics.setColor(6439452);
				// The cursor cell is filled before the icons, so each icon sits on top of the
				// highlight.
				graphics.fillRect(3 + gridCol * 21 + 1, 41 + gridRow * 21 + 1, 20, 20);
				if (weaponList != null) {
					drawScrollbar(graphics, 207, 41, 5, 144, countRows(weaponList.length, 8), gridEnd, gridRow, gridVisible);
					// first is the index of the top-left visible cell, and last stops at the list
					// end or 56 cells later. With 70 weapons and an offset of 2, first is 16 and
					// 54 entries remain, so last is 70.
					int first = gridEnd - gridVisible << 3;
					int last;
					if (56 > weaponList.length - (gridEnd - gridVisible << 3)) {
						last = weaponList.length;
					} else {
						last = 56 + (gridEnd - gridVisible << 3);
					}
					for (int index = first; index < last; index++) {
						// The column comes from the index itself and the row from its distance to
						// first, since first is a multiple of 8.
						int cellX = 3 + index % 8 * 21 + 1;
						int cellY = 41 + (index - first) / 8 * 21 + 1;
						graphics.setClip(cellX, cellY, 20, 20);
						// A buying shop list holds catalogue ids. Otherwise the entry is an
						// inventory index whose record [0] is the catalogue id.
						if (this.gameData.inShop && shopId != 6) {
							graphics.drawImage(this.weaponIconImg, cellX - (GameData.weaponIcons[weaponList[index]] - 1) * 20, cellY, 20);
						} else {
							graphics.drawImage(this.weaponIconImg, cellX - (GameData.weaponIcons[GameData.weapons[weaponList[index]][0]] - 1) * 20, cellY, 20);
						}
					}
					int cursorX = 3 + gridCol * 21 + 1;
					int cursorY = 41 + gridRow * 21 + 1;
					graphics.setClip(0, 0, 176, 208);
					blinkTick();
					drawSelectBox(cursorX - 1, cursorY - 1, 21, 21, 65280, 0, graphics, blinkPhase);
					if (weaponList == null) {
						System.out.println("No Weapon!");
					} else {
						drawItemDetail(graphics, cursorX + 5, cursorY + 20 + 5, 16, 130, 0, weaponList[(gridRow + gridEnd - gridVisible << 3) + gridCol]);
					}
				}
				// The buy or sell box labels depend on whether shopId is 6.
				if (this.gameData.inShop && selecting) {
					graphics.setClip(0, 0, 176, 208);
					if (shopId == 6) {
						drawConfirm(graphics, null, "\u5356\u51fa", "\u53d6\u6d88", 150, confirmChoice);
						break;
					}
					drawConfirm(graphics, null, "\u8d2d\u4e70", "\u53d6\u6d88", 150, confirmChoice);
				}
				break;
			case 17:
				drawTabs(graphics);
				if (this.gameData.inShop) {
					drawMoney(graphics);
				}
				graphics.setClip(0, 0, 176, 208);
				drawGrid(graphics);
				graphics.setColor(6439452);
				graphics.fillRect(3 + gridCol * 21 + 1, 41 + gridRow * 21 + 1, 20, 20);
				if (armorList != null) {
					drawScrollbar(graphics, 207, 41, 5, 144, countRows(armorList.length, 8), gridEnd, gridRow, gridVisible);
					int first = gridEnd - gridVisible << 3;
					int last;
					if (56 > armorList.length - (gridEnd - gridVisible << 3)) {
						last = armorList.length;
					} else {
						last = 56 + (gridEnd - gridVisible << 3);
					}
					for (int index = first; index < last; index++) {
						int cellX = 3 + index % 8 * 21 + 1;
						int cellY = 41 + (index - first) / 8 * 21 + 1;
						graphics.setClip(cellX, cellY, 20, 20);
						if (this.gameData.inShop && shopId != 6) {
							graphics.drawImage(this.equipIconImg, cellX - (GameData.armorIcons[armorList[index]] - 1) * 20, cellY, 20);
						} else {
							graphics.drawImage(this.equipIconImg, cellX - (GameData.armorIcons[GameData.armors[armorList[index]][0]] - 1) * 20, cellY, 20);
						}
					}
					int cursorX = 3 + gridCol * 21 + 1;
					int cursorY = 41 + gridRow * 21 + 1;
					graphics.setClip(0, 0, 176, 208);
					blinkTick();
					drawSelectBox(cursorX - 1, cursorY - 1, 21, 21, 65280, 0, graphics, blinkPhase);
					if (armorList == null) {
						System.out.println("No Equip!");
					} else {
						drawItemDetail(graphics, cursorX + 5, cursorY + 20 + 5, 16, 130, 1, armorList[(gridRow + gridEnd - gridVisible << 3) + gridCol]);
					}
				}
				if (this.gameData.inShop && selecting) {
					graphics.setClip(0, 0, 176, 208);
					if (shopId == 6) {
						drawConfirm(graphics, null, "\u5356\u51fa", "\u53d6\u6d88", 150, confirmChoice);
						break;
					}
					drawConfirm(graphics, null, "\u8d2d\u4e70", "\u53d6\u6d88", 150, confirmChoice);
				}
				break;
			case 18:
				drawTabs(graphics);
				if (this.gameData.inShop) {
					drawMoney(graphics);
				}
				graphics.setClip(0, 0, 176, 208);
				drawGrid(graphics);
				graphics.setColor(6439452);
				graphics.fillRect(3 + gridCol * 21 + 1, 41 + gridRow * 21 + 1, 20, 20);
				// Returns from paint when the current source is missing, so neither a message box
				// nor a confirm box is drawn on that frame.
				if (this.gameData.inShop) {
					if (shopId == 6) {
						if (GameData.items == null) {
							return;
						}
					} else if (itemList == null) {
						return;
					}
				} else if (GameData.items == null) {
					return;
				}
				if (GameData.items != null || itemList != null) {
					int count;
					if (this.gameData.inShop) {
						if (shopId == 6) {
							count = GameData.items.length;
						} else {
							count = itemList.length;
						}
					} else {
						count = GameData.items.length;
					}
					drawScrollbar(graphics, 207, 41, 5, 144, countRows(count, 8), gridEnd, gridRow, gridVisible);
					int first = gridEnd - gridVisible << 3;
					int last;
					if (56 > count - (gridEnd - gridVisible << 3)) {
						last = count;
					} else {
						last = 56 + (gridEnd - gridVisible << 3);
					}
					for (int index = first; index < last; index++) {
						int cellX = 3 + index % 8 * 21 + 1;
						int cellY = 41 + (index - first) / 8 * 21 + 1;
						graphics.setClip(cellX, cellY, 20, 20);
						if (this.gameData.inShop && shopId != 6) {
							graphics.drawImage(this.itemIconImg, cellX - (GameData.itemIcons[itemList[index]] - 1) * 20, cellY, 20);
						} else {
							graphics.drawImage(this.itemIconImg, cellX - (GameData.itemIcons[GameData.items[index][0]] - 1) * 20, cellY, 20);
						}
						graphics.setClip(0, 0, 176, 208);
						if (this.gameData.inShop && shopId != 6) {
							// Buying cells show a count of 1, and inventory cells show the held
							// count from row entry [1].
							BattleScreen.drawNumber(graphics, this.number1Img, 1, cellX + 20, cellY + 13, 1);
						} else {
							BattleScreen.drawNumber(graphics, this.number1Img, GameData.items[index][1], cellX + 20, cellY + 13, 1);
						}
					}
					int cursorX = 3 + gridCol * 21 + 1;
					int cursorY = 41 + gridRow * 21 + 1;
					graphics.setClip(0, 0, 176, 208);
					blinkTick();
					drawSelectBox(cursorX - 1, cursorY - 1, 21, 21, 65280, 0, graphics, blinkPhase);
					int selected = (gridRow + gridEnd - gridVisible << 3) + gridCol;
					int groupCount = 0;
					int priceLine = 0;
					int itemId;
					// In a shop a price line is added, so priceLine is 1 and the description moves
					// down one line.
					if (this.gameData.inShop) {
						if (shopId == 6) {
							itemId = GameData.items[selected][0];
						} else {
							itemId = itemList[selected];
						}
						priceLine = 1;
					} else {
						itemId = GameData.items[selected][0];
					}
					int value = GameData.itemValues[itemId];
					String[][] lines = new String[2][5];
					// Item ids 0 to 15 get one or two wrapped description groups built from
					// itemValues. Other ids get no lines.
					switch (itemId) {
						case 0:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u4f53\u529b" + value, 120);
							groupCount = 1;
							break;
						case 1:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u4f53\u529b" + value, 120);
							groupCount = 1;
							break;
						case 2:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u4f53\u529b" + value, 120);
							groupCount = 1;
							break;
						case 3:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u4f53\u529b" + value, 120);
							groupCount = 1;
							break;
						case 4:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u4f53\u529b" + value, 120);
							groupCount = 1;
							break;
						case 5:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u4f53\u529b" + value, 120);
							groupCount = 1;
							break;
						case 6:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u5185\u529b" + value, 120);
							groupCount = 1;
							break;
						case 7:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u5185\u529b" + value, 120);
							groupCount = 1;
							break;
						case 8:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u5185\u529b" + value, 120);
							groupCount = 1;
							break;
						case 9:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u5185\u529b" + value, 120);
							groupCount = 1;
							break;
						case 10:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u5185\u529b" + value, 120);
							groupCount = 1;
							break;
						case 11:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u5185\u529b" + value, 120);
							groupCount = 1;
							break;
						case 12:
							lines[0] = ArrayUtil.wrapText("\u590d\u6d3b\u5e76\u56de\u590d" + value + "\uff05\u7684\u4f53\u529b\u548c\u5185\u529b", 120);
							groupCount = 1;
							break;
						case 13:
							lines[0] = ArrayUtil.wrapText("\u590d\u6d3b\u5e76\u56de\u590d" + value + "\uff05\u7684\u4f53\u529b\u548c\u5185\u529b", 120);
							groupCount = 1;
							break;
						case 14:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u4f53\u529b" + value, 120);
							lines[1] = ArrayUtil.wrapText("\u56de\u590d\u5185\u529b" + value, 120);
							groupCount = 2;
							break;
						case 15:
							lines[0] = ArrayUtil.wrapText("\u56de\u590d\u4f53\u529b" + value, 120);
							lines[1] = ArrayUtil.wrapText("\u56de\u590d\u5185\u529b" + value, 120);
							groupCount = 2;
							break;
						default:
							break;
					}
					int total = 0;
					for (int group = 0; group < groupCount; group++) {
						for (int line = 0; line < lines[group].length; line++) {
							total++;
						}
					}
					// Box height is 16 pixels per line plus 10, counting the name, the optional
					// price and the description lines. In a shop with one description line, that
					// is (1 + 1 + 1) * 16 + 10 = 58, centred at y 75.
					int boxHeight = (priceLine + 1 + total << 4) + 10;
					int boxY = (208 - boxHeight) / 2;
					// Two device models get an opaque box built from rectangles, and the others
					// blit pixelBuffer with alpha.
					if (!Device.model.equals("N7370") && !Device.model.equals("N7610")) {
						graphics.drawRGB(pixelBuffer, 0, 130, 18, boxY - 5, 130, boxHeight, true);
					} else {
						graphics.setColor(0);
						graphics.fillRect(28, boxY - 5 + 10, 122, boxHeight - 8);
						graphics.setColor(10066329);
						graphics.fillRect(18, boxY - 5, 130, boxHeight);
						graphics.setColor(2236962);
						graphics.fillRect(20, boxY - 5 + 2, 126, boxHeight - 4);
					}
					graphics.setClip(0, 0, 176, 208);
					graphics.setColor(15641122);
					graphics.drawString(GameData.itemNames[itemId], 23, boxY, 20);
					graphics.setColor(16777215);
					graphics.setColor(11250603);
					if (this.gameData.inShop) {
						if (shopId == 6) {
							// Selling shows a quarter of the price, the same amount confirm pays.
							graphics.drawString("\u4ef7\u683c " + GameData.itemPrices[itemId] / 4, 23, boxY + 16, 20);
						} else {
							graphics.drawString("\u4ef7\u683c " + GameData.itemPrices[itemId], 23, boxY + 16, 20);
						}
					}
					int drawn = 0;
					graphics.setColor(2020328);
					for (int group = 0; group < groupCount; group++) {
						for (int line = 0; line < lines[group].length; line++) {
							// Description line n sits at row 1 + priceLine + n, with rows 16
							// pixels apart.
							graphics.drawString(lines[group][line], 23, boxY + (1 + priceLine + drawn << 4), 20);
							drawn++;
						}
					}
				}
				if (selecting) {
					graphics.setClip(0, 0, 176, 208);
					if (this.gameData.inShop) {
						if (shopId == 6) {
							drawConfirm(graphics, null, "\u5356\u51fa", "\u53d6\u6d88", 150, confirmChoice);
							break;
						}
						drawConfirm(graphics, null, "\u8d2d\u4e70", "\u53d6\u6d88", 150, confirmChoice);
						break;
					}
					// Outside a shop, the item box offers use and discard.
					drawConfirm(graphics, null, "\u4f7f\u7528", "\u4e22\u5f03", 150, confirmChoice);
				}
				break;
			case 19:
				drawTabs(graphics);
				graphics.setClip(0, 0, 176, 208);
				drawGrid(graphics);
				graphics.setColor(6439452);
				graphics.fillRect(3 + gridCol * 21 + 1, 41 + gridRow * 21 + 1, 20, 20);
				if (filteredList != null) {
					drawScrollbar(graphics, 207, 41, 5, 144, countRows(filteredList.length, 8), gridEnd, gridRow, gridVisible);
					int kind;
					// kind follows the slot: 0 for the weapon slot 4 and 1 for armor. It picks the
					// icon sheet and the detail layout.
					if (slotIndex == 4) {
						kind = 0;
					} else {
						kind = 1;
					}
					int first = gridEnd - gridVisible << 3;
					int last;
					if (56 > filteredList.length - (gridEnd - gridVisible << 3)) {
						last = filteredList.length;
					} else {
						last = 56 + (gridEnd - gridVisible << 3);
					}
					for (int index = first; index < last; index++) {
						int cellX = 3 + index % 8 * 21 + 1;
						int cellY = 41 + (index - first) / 8 * 21 + 1;
						graphics.setClip(cellX, cellY, 20, 20);
						if (kind == 0) {
							graphics.drawImage(this.weaponIconImg, cellX - (GameData.weaponIcons[GameData.weapons[filteredList[index]][0]] - 1) * 20, cellY, 20);
						} else {
							graphics.drawImage(this.equipIconImg, cellX - (GameData.armorIcons[GameData.armors[filteredList[index]][0]] - 1) * 20, cellY, 20);
						}
					}
					int cursorX = 3 + gridCol * 21 + 1;
					int cursorY = 41 + gridRow * 21 + 1;
					graphics.setClip(0, 0, 176, 208);
					blinkTick();
					drawSelectBox(cursorX - 1, cursorY - 1, 21, 21, 65280, 0, graphics, blinkPhase);
					drawItemDetail(graphics, cursorX + 5, cursorY + 20 + 5, 16, 130, kind, filteredList[(gridRow + gridEnd - gridVisible << 3) + gridCol]);
				}
				break;
			case 20:
				drawTabs(graphics);
				drawMembers(graphics, 0, 3);
				drawScrollbar(graphics, 208, 37, 5, 150, partySize, partyEnd, partyCursor, visibleRows);
				break;
			case 21:
				// While the controller runs, it draws this page itself and the message box is
				// skipped.
				if (GameController.running) {
					GameController.paint(graphics);
					return;
				}
				drawTabs(graphics);
				for (int row = 0; row < 5; row++) {
					if (shopNames == null) {
						drawPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.longWenImg, 3, 1, 0,
								this.longWenImg.getWidth(), 0, 0, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					} else if (row >= shopNames.length) {
						drawPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.longWenImg, 3, 1, 0,
								this.longWenImg.getWidth(), 0, 0, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					} else {
						if (menuCursor == row) {
							drawPanel(graphics, 1, 36 + row * 33, 175, 33, 0, 12169636, 0, 12331540, this.gradientImg, 1, 3, 0, 0, 0,
									this.gradientImg.getHeight(), this.kuang7Img, 1, 1, 1, 1, 2, 1);
						} else {
							BattleScreen.drawFramedPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
						}
						graphics.setColor(5191191);
						graphics.drawString(shopNames[row + menuOffset - menuVisible], 88, 37 + row * 33 + 6, 17);
					}
				}
				if (shopNames != null) {
					BattleScreen.drawScrollBar(graphics, 176, 37, 5, 147, 0, 16777215, 11579568, shopNames.length, menuOffset, menuCursor, menuVisible);
				}
				break;
			case 22:
				if (GameController.running) {
					GameController.paint(graphics);
					return;
				}
				drawTabs(graphics);
				for (int row = 0; row < 5; row++) {
					if (shopDescs == null) {
						drawPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.longWenImg, 3, 1, 0,
								this.longWenImg.getWidth(), 0, 0, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					} else if (row >= shopDescs.length) {
						drawPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.longWenImg, 3, 1, 0,
								this.longWenImg.getWidth(), 0, 0, this.kuang8Img, 1, 1, 1, 1, 2, 0);
					} else {
						if (subMenuCursor == row) {
							drawPanel(graphics, 1, 36 + row * 33, 175, 33, 0, 12169636, 0, 12331540, this.gradientImg, 1, 3, 0, 0, 0,
									this.gradientImg.getHeight(), this.kuang7Img, 1, 1, 1, 1, 2, 1);
						} else {
							BattleScreen.drawFramedPanel(graphics, 2, 37 + row * 33, 172, 30, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
						}
						graphics.setColor(5191191);
						// Page 22 has no scroll window, so rows map to shopDescs directly.
						graphics.drawString(shopDescs[row], 88, 37 + row * 33 + 6, 17);
					}
				}
				break;
			default:
				break;
		}

		// The message box is drawn last so it covers the page.
		if (messageId != 0) {
			graphics.setClip(0, 0, 176, 208);
			drawMessage(graphics, messageId, 200);
		}
	}

	/**
	 * Draws the hint for a page and tab code, where codes without a case draw nothing. Page 3 with
	 * its second tab gives code 31.
	 */
	private static void drawHintText(Graphics graphics, int y, int hint) {
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(16777215);
		switch (hint) {
			case 0:
				graphics.drawString("\u67e5\u770b\u961f\u4f0d\u4fe1\u606f", 88, y, 17);
				return;
			case 1:
				graphics.drawString("\u67e5\u770b\u4efb\u52a1\u5217\u8868", 88, y, 17);
				return;
			case 2:
				graphics.drawString("\u8fdb\u5165\u7cfb\u7edf\u83dc\u5355", 88, y, 17);
				return;
			case 3:
				graphics.drawString("\u8fdb\u5165\u9752\u6728\u5546\u57ce", 88, y, 17);
				return;
			case 10:
				graphics.drawString("\u67e5\u770b\u4eba\u7269\u72b6\u6001", 88, y, 17);
				return;
			case 11:
				graphics.drawString("\u66f4\u6362\u6b66\u5668\u88c5\u5907", 88, y, 17);
				return;
			case 12:
				graphics.drawString("\u67e5\u770b\u5305\u88f9", 88, y, 17);
				return;
			case 13:
				graphics.drawString("\u67e5\u770b\u7279\u6280", 88, y, 17);
				return;
			case 14:
				graphics.drawString("\u5207\u6362\u51fa\u6218\u961f\u5458", 88, y, 17);
				return;
			case 20:
				graphics.drawString("\u6309\u4e0a\u4e0b\u952e\u5207\u6362\u9009\u6846", 88, y, 17);
				return;
			case 30:
				graphics.drawString("\u67e5\u770b\u6b66\u5668", 88, y, 17);
				return;
			case 31:
				graphics.drawString("\u67e5\u770b\u9632\u5177", 88, y, 17);
				return;
			case 32:
				graphics.drawString("\u4f7f\u7528\u9053\u5177", 88, y, 17);
				return;
			case 80:
				graphics.drawString("\u786e\u5b9a\u952e\u5207\u6362\u51fa\u6218\u961f\u5458", 88, y, 17);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws a box with notched corners. Two overlapping rectangles per colour leave the corner
	 * pixels empty. The border colour fills first, black and then the border colour again build a
	 * thin inner edge, and fillColor fills the inside.
	 */
	private static void drawFrame(Graphics graphics, int x, int y, int width, int height, int borderColor, int unusedColor, int fillColor) {
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(borderColor);
		graphics.fillRect(x + 1, y, width - 2, height);
		graphics.fillRect(x, y + 1, width, height - 2);
		graphics.setColor(0);
		graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
		graphics.setColor(borderColor);
		graphics.fillRect(x + 2, y, width - 4, height);
		graphics.fillRect(x, y + 2, width, height - 4);
		graphics.setColor(fillColor);
		graphics.fillRect(x + 3, y + 1, width - 6, height - 2);
		graphics.fillRect(x + 1, y + 3, width - 2, height - 6);
	}

	/**
	 * Builds a layered panel: a notched outer colour, an inner colour and, for style 1, a frame
	 * and background inset by 2. A grid of tilesX by tilesY tiles is clipped inside, and
	 * tileColumn shifts the sheet so a chosen column shows, for example by roleId * 28 for the
	 * face sheet. A corner image goes at the top-left, and the other corners are drawn according
	 * to their flags with transform codes 1 to 3.
	 */
	public static void drawPanel(Graphics graphics, int x, int y, int width, int height, int outerColor, int innerColor,
			int frameColor, int backColor, Image tile, int tilesX, int tilesY, int tileColumn, int tileWidth, int tileRow,
			int tileHeight, Image corner, int topLeft, int bottomLeft, int topRight, int bottomRight, int cornerSize,
			int style) {
		graphics.setClip(0, 0, 176, 208);
		int inset = 0;
		int clipWidth = width - 2;
		int clipHeight = height - 2;
		graphics.setColor(outerColor);
		graphics.fillRect(x + 1, y, width - 2, height);
		graphics.fillRect(x, y + 1, width, height - 2);
		graphics.setColor(innerColor);
		graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
		if (style == 1) {
			graphics.setColor(frameColor);
			graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
			graphics.setColor(backColor);
			graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
			inset = 2;
			clipWidth = width - 6;
			clipHeight = height - 6;
		}
		// Clips to the area inside the border so tiles cut from a sprite sheet show only the part
		// that fits.
		graphics.setClip(x + inset + 1, y + inset + 1, clipWidth, clipHeight);
		for (int column = 0; column < tilesX; column++) {
			for (int row = 0; row < tilesY; row++) {
				graphics.drawImage(tile, x + inset + 1 + column * tileWidth - tileColumn * tileWidth,
						y + inset + 1 + row * tileHeight - tileHeight * 0, 20);
			}
		}
		graphics.setClip(0, 0, 176, 208);
		ArrayUtil.drawRegion(graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 0, x, y, 20);
		if (bottomLeft == 1) {
			ArrayUtil.drawRegion(graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 1, x, y + height - corner.getHeight(), 20);
		}
		if (topRight == 1) {
			ArrayUtil.drawRegion(graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 2, x + width, y, 24);
		}
		if (bottomRight == 1) {
			ArrayUtil.drawRegion(graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 3, x + width,
					y + height - corner.getHeight(), 24);
		}
	}

	/**
	 * Draws a notched box in borderColor and fills it with barColor starting inset + 1 pixels in,
	 * leaving the left part as a label area. With width 44 and inset 28, the fill is 14 pixels
	 * wide and starts at x + 29.
	 */
	public static void drawBar(Graphics graphics, int x, int y, int width, int height, int inset, int borderColor, int barColor) {
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(borderColor);
		graphics.fillRect(x + 1, y, width - 2, height);
		graphics.fillRect(x, y + 1, width, height - 2);
		graphics.setColor(barColor);
		graphics.fillRect(x + inset + 1, y + 1, width - inset - 2, height - 2);
	}

	/**
	 * With 7 or more rows, paging starts at gridEnd 7 over the default gridVisible. With fewer
	 * rows, both are set to the row count, so the scroll offset is 0 and down cannot scroll.
	 */
	private void setGridVisible(int rows) {
		if (rows >= 7) {
			gridEnd = 7;
			gridVisible = 7;
			return;
		}
		gridEnd = rows;
		gridVisible = rows;
	}

	/**
	 * The thumb top is the selected entry's share of the track, (end + cursor - visible) * (height
	 * - 2) / total. With 5 members, window 3, end 5 and cursor 2, the entry is 4, so the thumb
	 * starts 118 pixels down a 148-pixel track and is 30 pixels tall. One entry fills the whole
	 * track, and zero entries draw no thumb.
	 */
	private static void drawScrollbar(Graphics graphics, int x, int y, int width, int height, int total, int end, int cursor, int visible) {
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		graphics.fillRect(x, y, 5, height);
		graphics.setColor(16777215);
		graphics.fillRect(x + 1, y + 1, 3, height - 2);
		graphics.setColor(11579568);
		if (total > 0) {
			if (total == 1) {
				graphics.fillRect(x + 1, y + 1, 3, height - 2);
				return;
			}
			graphics.fillRect(x + 1, y + 1 + (end + cursor - visible) * (height - 2) / total, 3, (height - 2) / total + 1);
		}
	}

	/**
	 * Draws the money bar with its icon from the menuselect sheet and GameData.money. With the
	 * shop enabled, a second bar showing 0 is drawn to its left.
	 */
	private void drawMoney(Graphics graphics) {
		int height = this.menuSelectImg.getHeight();
		if (Device.shopEnabled) {
			drawBar(graphics, 24, 190, 60, 15, 21, 8415042, 10983781);
		}
		drawBar(graphics, 92, 190, 60, 15, 21, 8415042, 10983781);
		if (Device.shopEnabled) {
			graphics.setClip(24, 186, 21, height);
			graphics.drawImage(this.menuSelectImg, -144, 186, 20);
		}
		graphics.setClip(92, 187, 21, height);
		graphics.drawImage(this.menuSelectImg, -97, 187, 20);
		if (Device.shopEnabled) {
			BattleScreen.drawNumber(graphics, this.number1Img, 0, 47, 194, 0);
		}
		BattleScreen.drawNumber(graphics, this.number1Img, GameData.money, 115, 194, 0);
	}

	/**
	 * Draws the tab strip and its bouncing cursor. It also clears tabMoved, so the enlarged tab
	 * lasts exactly one frame.
	 */
	private void drawTabs(Graphics graphics) {
		BattleScreen.drawFramedPanel(graphics, 1, 9, 174, 18, 0, 12169636, 0, 12331540, this.kuang4Img, 1, 1, 1, 1, 2, 1);
		int grow = 3;
		int lift = 3;
		// A single tab is drawn without the raised or enlarged look.
		if (menuCount == 1) {
			grow = 0;
			lift = 0;
		}
		for (int tab = 0; tab < menuCount; tab++) {
			if (this.tabMoved == 1) {
				if (menuIndex == tab) {
					// Tab n sits at x 16 + n * 25. On a move frame, the selected tab is enlarged
					// by grow pixels on each side.
					drawFrame(graphics, 16 + tab * 25 - grow, 1 - grow, 23 + grow * 2, 23 + grow * 2, 15247695, 0, 6439452);
				} else {
					drawFrame(graphics, 16 + tab * 25, 1, 23, 23, 15247695, 0, 8415042);
				}
				graphics.setClip(17 + tab * 25, 2, 21, 21);
				// The icon cell is menuIcons[tab] * 21 pixels into the sheet.
				graphics.drawImage(this.menuSelectImg, 17 + tab * 25 - menuIcons[tab] * 21, 2, 20);
				graphics.setClip(0, 0, 176, 208);
			} else if (menuIndex == tab) {
				drawFrame(graphics, 16 + tab * 25, 1 - lift, 23, 23, 15247695, 0, 6439452);
				graphics.setClip(17 + tab * 25, 2 - lift, 21, 21);
				graphics.drawImage(this.menuSelectImg, 17 + tab * 25 - menuIcons[tab] * 21, 2 - lift, 20);
				graphics.setClip(0, 0, 176, 208);
			} else {
				drawFrame(graphics, 16 + tab * 25, 1, 23, 23, 15247695, 0, 8415042);
				graphics.setClip(17 + tab * 25, 2, 21, 21);
				graphics.drawImage(this.menuSelectImg, 17 + tab * 25 - menuIcons[tab] * 21, 2, 20);
				graphics.setClip(0, 0, 176, 208);
			}
		}
		if (menuCount > 0) {
			// tickCounter feeds BattleScreen.oscillate to bob the cursor over the selected tab,
			// and it wraps to 0 after 99999.
			if (++tickCounter > 99999) {
				tickCounter = 0;
			}
			graphics.drawImage(this.cursorImg, 5 - BattleScreen.oscillate(tickCounter) + menuIndex * 25, -3 - BattleScreen.oscillate(tickCounter), 20);
		}
		this.tabMoved = 0;
	}

	/**
	 * Draws count party rows from index first. Rows past the party size are drawn as empty panels.
	 * The member shown is row + partyEnd - visibleRows, and the row equal to partyCursor is
	 * highlighted.
	 */
	private void drawMembers(Graphics graphics, int first, int count) {
		int end = first + count;
		for (int row = first; row < end; row++) {
			if (row > partySize - 1) {
				drawPanel(graphics, 2, 37 + (row - first) * 51, 172, 48, 15247695, 12331540, 1, 1, this.longWenImg, 3, 1, 0,
						this.longWenImg.getWidth(), 0, 0, this.kuang8Img, 1, 1, 1, 1, 2, 0);
			} else {
				// The actor index is row + partyEnd - visibleRows, which is the window start plus
				// the row.
				int hp = GameData.actors[row + partyEnd - visibleRows].hp;
				int maxHp = GameData.actors[row + partyEnd - visibleRows].maxHp + GameData.actors[row + partyEnd - visibleRows].maxHpBonus;
				int mp = GameData.actors[row + partyEnd - visibleRows].mp;
				int maxMp = GameData.actors[row + partyEnd - visibleRows].maxMp + GameData.actors[row + partyEnd - visibleRows].maxMpBonus;
				int exp = GameData.actors[row + partyEnd - visibleRows].exp;
				int expNext = GameData.actors[row + partyEnd - visibleRows].expNext;
				int expWidth = exp * 88 / expNext;
				int level = GameData.actors[row + partyEnd - visibleRows].level;
				if (partyCursor == row) {
					drawPanel(graphics, 1, 36 + (row - first) * 51, 175, 51, 0, 12169636, 0, 12331540, this.gradientImg, 1, 4, 0, 0, 0,
							this.gradientImg.getHeight(), this.kuang7Img, 1, 1, 1, 1, 2, 1);
				} else {
					BattleScreen.drawFramedPanel(graphics, 2, 37 + (row - first) * 51, 172, 48, 15247695, 12331540, 1, 1, this.kuang8Img, 1, 1, 1, 1, 2, 0);
				}
				drawPanel(graphics, 5, 39 + (row - first) * 51, 34, 30, 0, 12697272, 0, 15658734, this.roleFaceImg, 1, 1,
						GameData.actors[row + partyEnd - visibleRows].roleId, 28, 0, 0, kuang6Img, 1, 0, 0, 0, 2, 1);
				drawBar(graphics, 40, 40 + (row - first) * 51, 44, 13, 0, 792076, 5123890);
				drawBar(graphics, 85, 40 + (row - first) * 51, 44, 13, 28, 5123890, 9596493);
				drawBar(graphics, 7, 70 + (row - first) * 51, 29, 13, 0, 792076, 5123890);
				drawBar(graphics, 40, 54 + (row - first) * 51, 30, 14, 0, 792076, 4949774);
				drawBar(graphics, 39, 69 + (row - first) * 51, 72, 13, 15, 5123890, 15247695);
				drawBar(graphics, 112, 69 + (row - first) * 51, 60, 13, 15, 5123890, 15247695);
				drawBar(graphics, 71, 61 + (row - first) * 51, 92, 5, 0, 0, 792076);
				BattleScreen.drawStripes(graphics, 72, 61 + (row - first) * 51, expWidth, 1, 13100944, 9488228, 7909707);
				BattleScreen.drawNumberWithIcon(graphics, this.number1Img, this.gangImg, expNext, exp, 73, 56 + (row - first) * 51, 0);
				graphics.setClip(42, 42 + (row - first) * 51, this.nameW, this.nameH);
				graphics.drawImage(this.roleNameImg, 42 - GameData.actors[row + partyEnd - visibleRows].roleId * this.nameW, 42 + (row - first) * 51, 20);
				graphics.setClip(86, 42 + (row - first) * 51, this.wordW, this.wordH);
				graphics.drawImage(this.wordImg, 86 - 5 * this.wordW, 42 + (row - first) * 51, 20);
				BattleScreen.drawNumber(graphics, this.number1Img, level, 121, 43 + (row - first) * 51, 2);
				graphics.setClip(8, 72 + (row - first) * 51, this.wordW, this.wordH);
				// Word cell 2 marks a fighting member, and cell 3 marks one that is not fighting.
				if (GameData.actors[row + partyEnd - visibleRows].fighting) {
					graphics.drawImage(this.wordImg, 8 - 2 * this.wordW, 72 + (row - first) * 51, 20);
				} else {
					graphics.drawImage(this.wordImg, 8 - 3 * this.wordW, 72 + (row - first) * 51, 20);
				}
				graphics.setClip(43, 57 + (row - first) * 51, this.wordW, this.wordH);
				graphics.drawImage(this.wordImg, 43 - 4 * this.wordW, 57 + (row - first) * 51, 20);
				graphics.setClip(41, 69 + (row - first) * 51, this.mqImg.getWidth() / 2, this.mqImg.getHeight());
				graphics.drawImage(this.mqImg, 41, 69 + (row - first) * 51, 20);
				graphics.setClip(114, 69 + (row - first) * 51, this.mqImg.getWidth() / 2, this.mqImg.getHeight());
				graphics.drawImage(this.mqImg, 114 - this.mqImg.getWidth() / 2, 69 + (row - first) * 51, 20);
				BattleScreen.drawNumberWithIcon(graphics, this.number1Img, this.gangImg, maxHp, hp, 56, 72 + (row - first) * 51, 0);
				BattleScreen.drawNumberWithIcon(graphics, this.number1Img, this.gangImg, maxMp, mp, 129, 72 + (row - first) * 51, 0);
			}
		}
	}

	/**
	 * blinkCounter starts at -1, so the first call makes it 0, which is even and advances
	 * blinkPhase. After that the phase moves on every second call. The counter wraps after 9999 to
	 * stay in range.
	 */
	public static void blinkTick() {
		if (++blinkCounter > 9999) {
			blinkCounter = 0;
		}
		if (blinkCounter % 2 == 0) {
			++blinkPhase;
		}
	}

	/**
	 * Pulses the box by grow = 2 - abs(phase % 5 - 2), which gives 0, 1, 2, 1, 0 for phases 0 to
	 * 4. The coloured rectangle is drawn one pixel inside a black one, and both are enlarged by
	 * grow on every side.
	 */
	public static void drawSelectBox(int x, int y, int width, int height, int color, int unused, Graphics graphics, int phase) {
		int grow = 2 - Math.abs(phase % 5 - 2);
		int boxX = x - grow;
		int boxY = y - grow;
		int boxWidth = width + grow * 2;
		int boxHeight = height + grow * 2;
		graphics.setColor(color);
		graphics.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
		graphics.setColor(0);
		graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
	}

	/**
	 * Resets the skill and quest scroll windows. skillOffset and listOffset become 0 here, and the
	 * next open sets them again.
	 */
	private void resetCursor() {
		skillVisible = 4;
		skillCursor = 0;
		skillOffset = 0;
		listVisible = 5;
		listCursor = 0;
		listOffset = 0;
	}

	// kind 0 describes a weapon, kind 1 a piece of armor
	private void drawItemDetail(Graphics graphics, int x, int y, int lineHeight, int boxWidth, int kind, int id) {
		// Record field [2] serves two purposes. It is the number of effect groups, each a code and
		// value pair at [3, 4], [5, 6] and [7, 8], and it is also the colour tier of the name. In
		// a buying shop, id is a catalogue id, so both stay 0 and only the name, price and main
		// stat are shown.
		int value = 0;
		int effect = 0;
		int groups = 0;
		int priceLine = 0;
		if (this.gameData.inShop) {
			if (shopId == 6) {
				if (kind == 0) {
					groups = GameData.weapons[id][2];
				} else {
					groups = GameData.armors[id][2];
				}
			}
			priceLine = 1;
		} else if (kind == 0) {
			groups = GameData.weapons[id][2];
		} else {
			groups = GameData.armors[id][2];
		}

		String[][] lines = new String[groups][];
		// Fills lines from the last group down to the first. Each group's effect code picks a text
		// template, inserts its value and wraps the text at 120 pixels.
		for (; groups > 0; groups--) {
			switch (groups) {
				case 1:
					if (kind == 0) {
						effect = GameData.weapons[id][3];
						value = GameData.weapons[id][4];
						break;
					}
					effect = GameData.armors[id][3];
					value = GameData.armors[id][4];
					break;
				case 2:
					if (kind == 0) {
						effect = GameData.weapons[id][5];
						value = GameData.weapons[id][6];
						break;
					}
					effect = GameData.armors[id][5];
					value = GameData.armors[id][6];
					break;
				case 3:
					if (kind == 0) {
						effect = GameData.weapons[id][7];
						value = GameData.weapons[id][8];
						break;
					}
					effect = GameData.armors[id][7];
					value = GameData.armors[id][8];
					break;
				default:
					break;
			}
			switch (effect) {
				case 0:
					lines[groups - 1] = ArrayUtil.wrapText("\u666e\u901a\u653b\u51fb\u7684" + value + "\uff05\u8f6c\u4e3a\u4f53\u529b", 120);
					break;
				case 1:
					lines[groups - 1] = ArrayUtil.wrapText("\u666e\u901a\u653b\u51fb\u7684" + value + "\uff05\u8f6c\u4e3a\u5185\u529b", 120);
					break;
				case 2:
					lines[groups - 1] = ArrayUtil.wrapText("\u666e\u901a\u653b\u51fb" + value + "\uff05\u7684\u6e85\u5c04\u4f24\u5bb3", 120);
					break;
				case 3:
					lines[groups - 1] = ArrayUtil.wrapText("\u666e\u901a\u653b\u51fb\u540e" + value + "\uff05\u518d\u6b21\u653b\u51fb", 120);
					break;
				case 4:
					lines[groups - 1] = ArrayUtil.wrapText(String.valueOf(value) + "\uff05\u7684\u6982\u7387\u9020\u62102\u500d\u4f24\u5bb3", 120);
					break;
				case 5:
					lines[groups - 1] = ArrayUtil.wrapText(String.valueOf(value) + "\uff05\u7684\u6982\u7387\u9020\u62103\u500d\u4f24\u5bb3", 120);
					break;
				case 6:
					lines[groups - 1] = ArrayUtil.wrapText(String.valueOf(value) + "\uff05\u7684\u6982\u7387\u9020\u62104\u500d\u4f24\u5bb3", 120);
					break;
				case 7:
					lines[groups - 1] = ArrayUtil.wrapText(String.valueOf(value) + "\uff05\u7684\u6982\u7387\u9020\u621010\u500d\u4f24\u5bb3", 120);
					break;
				case 8:
					lines[groups - 1] = ArrayUtil.wrapText("\u53cd\u51fb\u4f24\u5bb3\u63d0\u9ad8" + value + "\u500d", 120);
					break;
				case 9:
					lines[groups - 1] = ArrayUtil.wrapText("\u4f53\u529b\u572820\uff05\u4ee5\u4e0b\u65f6\uff0c\u666e\u901a\u653b\u51fb" + value + "\u500d", 120);
					break;
				case 10:
					lines[groups - 1] = ArrayUtil.wrapText("\u4f53\u529b\u5728100\uff05\u65f6\uff0c\u666e\u901a\u653b\u51fb" + value + "\u500d", 120);
					break;
				case 20:
					lines[groups - 1] = ArrayUtil.wrapText("\u653b\u51fb\u529b\uff0b" + value, 120);
					break;
				case 21:
					lines[groups - 1] = ArrayUtil.wrapText("\u9632\u5fa1\uff0b" + value, 120);
					break;
				case 22:
					lines[groups - 1] = ArrayUtil.wrapText("\u654f\u6377\uff0b" + value, 120);
					break;
				case 23:
					lines[groups - 1] = ArrayUtil.wrapText("\u667a\u529b\uff0b" + value, 120);
					break;
				case 24:
					lines[groups - 1] = ArrayUtil.wrapText("\u6280\u5de7\uff0b" + value, 120);
					break;
				case 25:
					lines[groups - 1] = ArrayUtil.wrapText("\u901f\u5ea6\uff0b" + value, 120);
					break;
				case 26:
					lines[groups - 1] = ArrayUtil.wrapText("\u4f53\u529b\uff0b" + value, 120);
					break;
				case 27:
					lines[groups - 1] = ArrayUtil.wrapText("\u5185\u529b\uff0b" + value, 120);
					break;
				case 28:
					lines[groups - 1] = ArrayUtil.wrapText("\u83b7\u5f97\u7ecf\u9a8c\uff0b" + value + "\uff05", 120);
					break;
				case 29:
					lines[groups - 1] = ArrayUtil.wrapText("\u83b7\u5f97\u91d1\u94b1\uff0b" + value + "\uff05", 120);
					break;
				case 30:
					lines[groups - 1] = ArrayUtil.wrapText("\u884c\u52a8\u540e\u4f53\u529b\u56de\u590d" + value + "\uff05", 120);
					break;
				case 31:
					lines[groups - 1] = ArrayUtil.wrapText("\u884c\u52a8\u540e\u5185\u529b\u56de\u590d" + value + "\uff05", 120);
					break;
				case 32:
					lines[groups - 1] = ArrayUtil.wrapText("\u6218\u540e\u4f53\u529b\u56de\u590d" + value + "\uff05", 120);
					break;
				case 33:
					lines[groups - 1] = ArrayUtil.wrapText("\u6218\u540e\u5185\u529b\u56de\u590d" + value + "\uff05", 120);
					break;
				default:
					break;
			}
		}

		int total = 0;
		for (int group = 0; group < lines.length; group++) {
			for (int line = 0; line < lines[group].length; line++) {
				total++;
			}
		}
		int headerLines;
		if (kind == 0) {
			headerLines = 3;
		} else {
			headerLines = 2;
		}
		// The height counts the header lines (name, owner note and attack for weapons; name and
		// stat for armor), the effect lines and the price line, at 16 pixels each, plus 10. A
		// weapon outside a shop with two effect lines gives (3 + 2 + 0) * 16 + 10 = 90, so boxY is
		// 59.
		int boxHeight = (headerLines + total + priceLine << 4) + 10;
		int boxY = (208 - boxHeight) / 2;
		if (!Device.model.equals("N7370") && !Device.model.equals("N7610")) {
			graphics.drawRGB(pixelBuffer, 0, 130, 18, boxY - 5, 130, boxHeight, true);
		} else {
			graphics.setColor(0);
			graphics.fillRect(28, boxY - 5 + 10, 122, boxHeight - 8);
			graphics.setColor(10066329);
			graphics.fillRect(18, boxY - 5, 130, boxHeight);
			graphics.setColor(2236962);
			graphics.fillRect(20, boxY - 5 + 2, 126, boxHeight - 4);
		}
		int drawn = 0;
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(2020328);
		for (int group = 0; group < lines.length; group++) {
			for (int line = 0; line < lines[group].length; line++) {
				graphics.drawString(lines[group][line], 23, boxY + (headerLines + drawn + priceLine << 4), 20);
				drawn++;
			}
		}

		int rarity = 0;
		if (this.gameData.inShop) {
			if (shopId == 6) {
				if (kind == 0) {
					rarity = GameData.weapons[id][2];
				} else {
					rarity = GameData.armors[id][2];
				}
			}
		} else if (kind == 0) {
			rarity = GameData.weapons[id][2];
		} else {
			rarity = GameData.armors[id][2];
		}
		// The name colour follows field [2]. Values above 4 keep the colour set for the effect
		// lines.
		switch (rarity) {
			case 0:
				graphics.setColor(16777215);
				break;
			case 1:
				graphics.setColor(65280);
				break;
			case 2:
				graphics.setColor(2020328);
				break;
			case 3:
				graphics.setColor(15602158);
				break;
			case 4:
				graphics.setColor(15641122);
				break;
			default:
				break;
		}

		if (kind == 0) {
			int weaponId;
			// A buying shop passes catalogue ids. Otherwise id is an inventory index, and record
			// entry [0] is the catalogue id.
			if (this.gameData.inShop && shopId != 6) {
				weaponId = id;
			} else {
				weaponId = GameData.weapons[id][0];
			}
			graphics.drawString(GameData.weaponNames[weaponId], 23, boxY, 20);
			graphics.setColor(11250603);
			if (this.gameData.inShop) {
				if (shopId == 6) {
					graphics.drawString("\u4ef7\u683c " + GameData.weaponPrices[weaponId] / 4, 23, boxY + 16, 20);
				} else {
					graphics.drawString("\u4ef7\u683c " + GameData.weaponPrices[weaponId], 23, boxY + 16, 20);
				}
			}
			graphics.setColor(12325666);
			// The owner group gives a restriction note, and groups above 4 draw no note.
			switch (GameData.weaponOwners[weaponId]) {
				case 0:
					graphics.drawString("(\u9650\u4ef2\u9896\u88c5\u5907)", 23, boxY + 16 + (priceLine << 4), 20);
					break;
				case 1:
					graphics.drawString("(\u9650\u5973\u6027\u88c5\u5907)", 23, boxY + 16 + (priceLine << 4), 20);
					break;
				case 2:
					graphics.drawString("(\u9650\u5173\u7fbd\u88c5\u5907)", 23, boxY + 16 + (priceLine << 4), 20);
					break;
				case 3:
					graphics.drawString("(\u9650\u8d75\u4e91\u88c5\u5907)", 23, boxY + 16 + (priceLine << 4), 20);
					break;
				case 4:
					graphics.drawString("(\u9650\u5415\u5e03\u88c5\u5907)", 23, boxY + 16 + (priceLine << 4), 20);
					break;
				default:
					break;
			}
			graphics.setColor(16777215);
			// Attack comes from the catalogue table weaponAttacks when buying and from inventory
			// record entry [1] otherwise.
			if (this.gameData.inShop) {
				if (shopId == 6) {
					graphics.drawString("\u653b\u51fb\u529b " + GameData.weapons[id][1], 23, boxY + 32 + (priceLine << 4), 20);
					return;
				}
				graphics.drawString("\u653b\u51fb\u529b " + GameData.weaponAttacks[id], 23, boxY + 32 + (priceLine << 4), 20);
				return;
			}
			graphics.drawString("\u653b\u51fb\u529b " + GameData.weapons[id][1], 23, boxY + 32 + (priceLine << 4), 20);
			return;
		}

		int armorId;
		if (this.gameData.inShop && shopId != 6) {
			armorId = id;
		} else {
			armorId = GameData.armors[id][0];
		}
		graphics.drawString(GameData.armorNames[armorId], 23, boxY, 20);
		graphics.setColor(11250603);
		if (this.gameData.inShop) {
			if (shopId == 6) {
				graphics.drawString("\u4ef7\u683c " + GameData.armorPrices[armorId] / 4, 23, boxY + 16, 20);
			} else {
				graphics.drawString("\u4ef7\u683c " + GameData.armorPrices[armorId], 23, boxY + 16, 20);
			}
		}
		// Armor's stat value likewise comes from armorValues when buying and from record entry [1]
		// otherwise. armorTypes picks its label, and type 0 shows none.
		int armorValue;
		if (this.gameData.inShop && shopId != 6) {
			armorValue = GameData.armorValues[id];
		} else {
			armorValue = GameData.armors[id][1];
		}
		graphics.setColor(16777215);
		switch (GameData.armorTypes[armorId]) {
			case 0:
				return;
			case 1:
				graphics.drawString("\u667a\u529b " + armorValue, 23, boxY + 16 + (priceLine << 4), 20);
				return;
			case 2:
				graphics.drawString("\u9632\u5fa1 " + armorValue, 23, boxY + 16 + (priceLine << 4), 20);
				return;
			case 3:
				graphics.drawString("\u901f\u5ea6 " + armorValue, 23, boxY + 16 + (priceLine << 4), 20);
				return;
			case 4:
				graphics.drawString("\u4f53\u529b " + armorValue, 23, boxY + 16 + (priceLine << 4), 20);
				return;
			case 5:
				graphics.drawString("\u654f\u6377 " + armorValue, 23, boxY + 16 + (priceLine << 4), 20);
				return;
			case 6:
				graphics.drawString("\u6280\u5de7 " + armorValue, 23, boxY + 16 + (priceLine << 4), 20);
				return;
			case 7:
				graphics.drawString("\u5185\u529b " + armorValue, 23, boxY + 16 + (priceLine << 4), 20);
				break;
			default:
				break;
		}
	}

	/**
	 * Slot positions are relative to baseX and y 44 on the equipment figure. Slot 4, the weapon,
	 * sits at (-32, 66), and slots outside 0 to 8 sit at 0.
	 */
	private static int getSlotOffsetX(int slot) {
		int offset = 0;
		switch (slot) {
			case 0:
				offset = 0;
				break;
			case 1:
				offset = 27;
				break;
			case 2:
				offset = 0;
				break;
			case 3:
				offset = -32;
				break;
			case 4:
				offset = -32;
				break;
			case 5:
				offset = 0;
				break;
			case 6:
				offset = 27;
				break;
			case 7:
				offset = 27;
				break;
			case 8:
				offset = 0;
				break;
			default:
				break;
		}
		return offset;
	}

	private static int getSlotOffsetY(int slot) {
		int offset = 0;
		switch (slot) {
			case 0:
				offset = 0;
				break;
			case 1:
				offset = 20;
				break;
			case 2:
				offset = 36;
				break;
			case 3:
				offset = 42;
				break;
			case 4:
				offset = 66;
				break;
			case 5:
				offset = 69;
				break;
			case 6:
				offset = 71;
				break;
			case 7:
				offset = 95;
				break;
			case 8:
				offset = 117;
				break;
			default:
				break;
		}
		return offset;
	}

	/**
	 * Draws 8 columns by 7 rows of 21-pixel cells starting at (3, 41). The row loop draws a line
	 * at the top of each row, and the bottom of the frame closes the last row.
	 */
	private static void drawGrid(Graphics graphics) {
		graphics.setColor(8415042);
		graphics.fillRect(3, 41, 169, 148);
		graphics.setColor(10983781);
		graphics.fillRect(4, 42, 167, 146);
		graphics.setColor(8415042);
		for (int column = 1; column < 8; column++) {
			graphics.drawLine(3 + column * 21, 41, 3 + column * 21, 188);
		}
		for (int row = 0; row < 7; row++) {
			graphics.drawLine(3, 41 + row * 21, 171, 41 + row * 21);
		}
	}

	// collects the weapons that no member has equipped
	private static void collectWeapons() {
		// For each weapon index, scans the members' slot 4, and reaching the last member without a
		// match appends the index. With no actors, nothing is added. The list grows by copying
		// into an array one entry longer, and it appends to any list already present.
		for (int weapon = 0; weapon < GameData.weapons.length; weapon++) {
			int member = 0;
			boolean found = false;
			while (member < GameData.actors.length && !found) {
				if (GameData.equipSlots[member][4] == weapon) {
					found = true;
					continue;
				}
				if (member == GameData.actors.length - 1) {
					if (weaponList == null) {
						weaponList = new int[1];
						weaponList[0] = weapon;
					} else {
						int[] grown = new int[weaponList.length + 1];
						System.arraycopy(weaponList, 0, grown, 0, weaponList.length);
						grown[grown.length - 1] = weapon;
						weaponList = grown;
					}
					found = true;
					continue;
				}
				member++;
			}
		}
	}

	// collects the armor pieces that no member has equipped
	private static void collectArmors() {
		// Same scan over every slot except 4. An index is appended only after slot 8 of the last
		// member fails to match.
		for (int armor = 0; armor < GameData.armors.length; armor++) {
			boolean found = false;
			for (int member = 0; member < GameData.actors.length && !found; member++) {
				int slot = 0;
				while (slot < 9 && !found) {
					if (slot != 4) {
						if (GameData.equipSlots[member][slot] == armor) {
							found = true;
							continue;
						}
						if (member == GameData.actors.length - 1 && slot == 8) {
							if (armorList == null) {
								armorList = new int[1];
								armorList[0] = armor;
							} else {
								int[] grown = new int[armorList.length + 1];
								System.arraycopy(armorList, 0, grown, 0, armorList.length);
								grown[grown.length - 1] = armor;
								armorList = grown;
							}
							found = true;
							continue;
						}
						slot++;
						continue;
					}
					slot++;
				}
			}
		}
	}

	/**
	 * Rows needed for count entries at 8 per row, rounded up: 17 entries give 3 rows and 16 give
	 * 2.
	 */
	private static int countRows(int count, int perRow) {
		int rows;
		if (count % 8 == 0) {
			rows = count / 8;
		} else {
			rows = count / 8 + 1;
		}
		return rows;
	}

	/**
	 * Draws a one-line box centred vertically, with the left label left-aligned at 38 and the
	 * right label right-aligned at 138, both on its bottom line. For choice 0 the select box sits
	 * on the left label. For choice 1 it starts 1 pixel before where a label as wide as the left
	 * label would start when ending at 138. Both boxes use the left label's width.
	 */
	private static void drawConfirm(Graphics graphics, String title, String left, String right, int width, int choice) {
		int height = ArrayUtil.fontHeight + 10;
		BattleScreen.drawFramedPanel(graphics, 13, 208 - height >> 1, 150, height, 0, 12169636, 0, 12331540, kuang6Img, 1, 1, 1, 1, 2, 1);
		graphics.setColor(16777215);
		graphics.drawString(left, 38, (208 - height >> 1) + height - 5, 36);
		graphics.drawString(right, 138, (208 - height >> 1) + height - 5, 40);
		int boxX;
		if (choice == 0) {
			boxX = 38;
		} else {
			boxX = 138 - ArrayUtil.font.stringWidth(left) - 1;
		}
		graphics.setClip(0, 0, 176, 208);
		blinkTick();
		drawSelectBox(boxX, (208 - height >> 1) + height - 5 - ArrayUtil.fontHeight - 1, ArrayUtil.font.stringWidth(left) + 2,
				ArrayUtil.fontHeight + 2, 65280, 0, graphics, blinkPhase);
	}

	/**
	 * Maps message ids 1 to 9 to their texts, wraps them at 190 pixels and sizes a box at font
	 * height + 3 per line plus 10, centred vertically. Id 0 gives a one-line box with no text.
	 */
	private static void drawMessage(Graphics graphics, int message, int width) {
		String[] lines = null;
		String text = "";
		switch (message) {
			case 1:
				text = "\u4e0d\u80fd\u4f7f\u7528\u8be5\u7269\u54c1";
				break;
			case 2:
				text = "\u81f3\u5c11\u4e00\u4eba\u51fa\u6218";
				break;
			case 3:
				text = "\u6700\u591a\u4e00\u4eba\u51fa\u6218";
				break;
			case 4:
				text = "\u91d1\u94b1\u4e0d\u8db3";
				break;
			case 5:
				text = "\u4e0d\u80fd\u9003\u8dd1";
				break;
			case 6:
				text = "\u5b58\u76d8\u6210\u529f";
				break;
			case 7:
				text = "\u4f53\u529b\u5df2\u6ee1";
				break;
			case 8:
				text = "\u5185\u529b\u5df2\u6ee1";
				break;
			case 9:
				text = "\u4f53\u529b\u5185\u529b\u5df2\u6ee1";
				break;
			default:
				break;
		}
		int height;
		if (message == 0) {
			height = ArrayUtil.fontHeight + 10;
		} else {
			lines = ArrayUtil.wrapText(text, 190);
			height = (ArrayUtil.fontHeight + 3) * lines.length + 10;
		}
		BattleScreen.drawFramedPanel(graphics, -12, 208 - height >> 1, 200, height, 0, 12169636, 0, 12331540, kuang6Img, 1, 1, 1, 1, 2, 1);
		graphics.setColor(16777215);
		if (lines != null) {
			for (int line = 0; line < lines.length; line++) {
				graphics.drawString(lines[line], 88, (208 - height >> 1) + line * (ArrayUtil.fontHeight + 3) + 5, 17);
			}
		}
	}

	/**
	 * Puts the scrolling text back at its start and restarts both pauses.
	 */
	public static void resetMarquee() {
		scrollX = 0;
		scrollWait = 0;
		scrollWaitEnd = 0;
	}

	/**
	 * Scrolls text that is wider than the area. After a 20-frame pause, it moves 1 pixel left per
	 * frame until the shift exceeds the text's excess width, pauses another 20 frames, then jumps
	 * back to the start. Text that fits stays still.
	 */
	public static void drawMarquee(Graphics graphics, String text, int x, int y, int width, int color, int unused) {
		graphics.setClip(x + 5, 0, width, 208);
		graphics.setColor(color);
		graphics.drawString(text, x + 5 + scrollX, y, 20);
		if (x + 5 + ArrayUtil.font.stringWidth(text) > width) {
			if (scrollWait < 20) {
				scrollWait++;
				return;
			}
			if (ArrayUtil.font.stringWidth(text) - width < Math.abs(scrollX)) {
				if (scrollWaitEnd < 20) {
					scrollWaitEnd++;
					return;
				}
				scrollX = 0;
				scrollWait = 0;
				scrollWaitEnd = 0;
				return;
			}
			scrollX--;
		}
	}

	static {
		// blinkCounter starts at -1 so the first blinkTick lands on 0, and shopId -1 means there
		// is no shop request. fillColor sets the ARGB fill of pixelBuffer.
		engine = SoundManager.getInstance();
		textScroll = 0;
		shopId = -1;
		soundChoice = 0;
		savedMode = 0;
		pendingAction = 0;
		helpScroll = 0;
		blinkCounter = -1;
		blinkPhase = 0;
		pixelBuffer = new int[28600];
		fillColor = -1357836015;
		scrollX = 0;
		scrollWait = 0;
		scrollWaitEnd = 0;
	}
}
