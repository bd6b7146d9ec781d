/*
 * Runs eight solitaire variants and their menus on one full-screen canvas. The `screen` field
 * selects the current screen: `setScreen` picks that screen's menu rows and softkeys, and `run`
 * drives a frame loop of about 40 ms that updates the clock, counts down splash screens, steps
 * scrolling text and asks for a repaint. `initGame` clears per-game state, then `initTable` fixes
 * column geometry and hands off by `gameType` to an init routine that builds piles, shuffles and
 * deals. Each move stores a start position in 8-bit fixed point and a per-step delta, then pushes
 * the card into `movingCards` or `animQueue`. The per-variant draw routines also make automatic
 * moves whenever no card is in flight. `paint` is empty and the class is abstract.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import temp.ImageFont;
import temp.Solitaire8x1;

public abstract class SolitaireCanvas extends FullCanvas implements Runnable {

	/**
	 * Last pointer position. Only `pointerY` is read here: `animateScroll` compares it with the
	 * scroll thumb and `scrollColumn` compares it with `dragStartY`.
	 */
	public int pointerX = 0;
	public int pointerY = 0;
	/**
	 * Pointer y where a column drag began; `scrollColumn` scrolls the column down while the
	 * pointer is below this value and up while it is above.
	 */
	public int dragStartY = 0;
	/**
	 * Top of the menu now on screen, copied by `setScreen` from one of the per-menu tops below;
	 * those tops are computed by `layoutMenus`.
	 */
	public int menuTop;
	public int optionsMenuTop;
	public int resetMenuTop;
	public int dialogMenuTop;
	public int mainMenuTop;
	public int languageMenuTop;
	public int soundMenuTop;
	public int pauseMenuTop;
	public int resumeMenuTop;
	public int touchedRow = 0;
	public int leftSoftkeyWidth;
	public int rightSoftkeyWidth;
	public int leftSoftkeyHeight;
	public int rightSoftkeyHeight;
	public int softkeyValue;
	/**
	 * Scroll requests for the text screens, read by `animateScroll`: step down, step up, or track
	 * a dragged thumb. The up and down flags clear themselves once the thumb reaches the pointer.
	 */
	public boolean scrollUp;
	public boolean scrollDown;
	public boolean scrollDrag;
	public boolean columnScrolling;
	/**
	 * Frames left before the next scroll step. `run` resets it to 5 after each step, so text or a
	 * column moves one line every sixth frame, about every 240 ms.
	 */
	public int scrollDelay;
	public Solitaire8x1 game;
	/**
	 * Name of the record store. `hasSavedGame` reads record `gameType + 2` from it and
	 * `clearRecord` overwrites a record with one byte.
	 */
	public static String recordStoreName = "RS_SOL_8x12";
	public RecordStore recordStore;
	public ByteArrayOutputStream byteOut;
	public ByteArrayInputStream byteIn;
	public DataInputStream dataIn;
	public InputStream midiStream;
	public DataOutputStream dataOut;
	/**
	 * Current screen number. `updateSoftkeys`, `setScreen`, `run`, `drawMenu` and `resumeMusic`
	 * all branch on it, and `nextScreen` moves through the opening screens by adding one.
	 */
	public int screen = 0;
	/**
	 * Variant in play. `initTable` maps 0 to `initKlondike`, 1 to `initSpider`, 2 to
	 * `initPyramid`, 3 to `initFreecell`, 4 to `initGolf`, 5 to `initCanfield`, 6 to
	 * `initScorpion` and 7 to `initPairs`. The value 8 matches none of these, and `setScreen` then
	 * takes the rules or controls text from `selIndex`.
	 */
	public int gameType = 8;
	/**
	 * When this is 1 the status bar shows `timeText` and `insertScore` breaks score ties by time.
	 * Any other value shows dashes and ranks by score alone.
	 */
	public int timedMode = 0;
	public int rankOffsetX = 2;
	/**
	 * Registered softkeys as Integer values. A value below 1000 is an index into
	 * `game.font.texts`; a larger value also carries an icon number, stored as value plus 1000
	 * times the icon.
	 */
	public Vector softkeys;
	public int lineHeight = 0;
	public int skipSoftkey;
	public int selectSoftkey;
	public int backSoftkey;
	public int exitSoftkey;
	public int controlsSoftkey;
	public int rulesSoftkey;
	public int okSoftkey;
	public int menuSoftkey;
	/**
	 * Indices into `softkeys` for the two corners, or -1 when that corner is empty.
	 * `clearSoftkeys` resets both, and `paintSoftkeys` skips a corner holding -1.
	 */
	public int leftSoftkey = -1;
	public int rightSoftkey = -1;
	public int loadingBgColor = 0xffffff;
	public int colorBlack = 0x000000;
	public int progressBgColor = 0xffffff;
	public int introBgColor = 0xffffff;
	public int colorWhite = 0xffffff;
	public int bgColor = 0x962400;
	public int fgColor = 0x000000;
	public int rowHeight = 40;
	public int textPadding = ImageFont.margin;
	public int screenMargin = 15;
	public int headerHeight = 24;
	public int suitOffsetX = 10;
	public int smallSuitOffsetY = 12;
	public int rankOffsetY = 10;
	public int numCols = 10;
	/**
	 * Source rectangles {x, y, width, height} in the menu sprite sheet, drawn through
	 * `drawClipped`. In `drawMenuBox`, 2 and 3 are the top and bottom edge tiles, 4 to 7 are the
	 * corners, 0 and 1 are the row side edges, 14 is the row body, and 15 to 17 are overlays for
	 * the selected row. Entries 10 and 11 are the lower and upper arrows.
	 */
	public int[][] spriteRects = { { 0, 20, 92, 40 }, { 132, 20, 92, 40 },
			{ 92, 0, 40, 20 }, { 92, 60, 40, 20 }, { 0, 0, 92, 20 },
			{ 132, 0, 92, 20 }, { 0, 60, 92, 20 }, { 132, 60, 92, 20 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 224, 0, 21, 15 },
			{ 224, 15, 21, 15 }, { 224, 30, 15, 21 }, { 239, 30, 15, 21 },
			{ 92, 20, 40, 40 }, { 0, 80, 92, 40 }, { 132, 80, 92, 40 },
			{ 92, 80, 40, 40 } };
	public int cellPad = 3;
	public int marginX = 5;
	public boolean mainMenuShown;
	public boolean gameLoaded = false;
	public int lineCount = 0;
	public int visibleLines = 0;
	public int firstLine = 0;
	public int lastLine = 0;
	public int textAreaHeight = 0;
	/**
	 * Text ids of the rows in the current menu. `setScreen` points this at one of the id arrays
	 * below, so it shares their contents and is not a copy.
	 */
	public int[] menuItems;
	/**
	 * Selected row of the current menu. On rules and controls screens with `gameType` 8 it also
	 * picks which variant's text is shown.
	 */
	public int selIndex = 0;
	/**
	 * These ids index `game.font.texts`. Each array lists the rows of one menu or the texts for
	 * each variant, in the order drawn; the per-variant arrays are indexed by `gameType`.
	 */
	public int languageTitleId = 47;
	public int[] languageItems = { 5, 6, 7, 8, 9 };
	public int[] noYesItems = { 3, 4 };
	public int soundTitleId = 2;
	/**
	 * Mirrors `game.pref.musicOn` (1 on, 0 off) whenever the pause screen opens.
	 */
	public int soundOption = 0;
	public int[] mainMenuItems = { 13, 14, 15, 16, 17, 18 };
	public int optionsTitleId = 19;
	public int[] resumeItems = { 48, 70 };
	public int resumeTitleId = 69;
	public int resetTitleId = 22;
	public int optionsOffset = 0;
	public int[] optionsItems = { 20, 21, 22 };
	public int[] pauseItems = { 48, 49, 43, 50 };
	public int pauseTitleId = 15;
	public int[] gameNameIds = { 26, 27, 28, 29, 30, 31, 32, 33 };
	public int timerChoice = 0;
	public int gameChoiceTitleId = 34;
	public int[] rulesTextIds = { 53, 55, 57, 59, 61, 63, 65, 67 };
	public int rulesTitleId = 16;
	public int[] controlsTextIds = { 54, 56, 58, 60, 62, 64, 66, 68 };
	public int controlsTitleId = 24;
	public int[] scoreHeaderIds = { 44, 45, 38 };
	public int scoresTitleId = 14;
	public int gameChoice = 0;
	public int quitTitleId = 51;
	public int[] endItems = { 39, 38, 43, 50 };
	public int winTitleId = 40;
	public int loseTitleId = 41;
	public int endTitleId;
	public int endChoice = 3;
	public int restartTitleId = 71;
	public int leaveTitleId = 72;
	/**
	 * File names for three image pools, loaded by `loadImages` into `images` at the same index. An
	 * empty entry leaves that slot null, which keeps each slot's meaning fixed across pools: slot
	 * 13, for example, is the softkey strip that `paintSoftkeys` reads in every pool.
	 */
	private String[][] imageNames = {
			{ "ex.png", "", "", "", "", "", "", "", "", "", "", "", "",
					"signes.png", "bandeau2.png", "bandeau-droite.png",
					"bandeau-gauche.png", "cartes_freecell.png",
					"cartes_klondike_golf_canfield_scorpion.png",
					"cartes_pyramide_spyder.png", "cartes_two-of-a-kind.png",
					"cartes_freecell.png" },
			{ "", "", "menu.png", "bandeau.png", "font_menu.png", "", "", "",
					"", "", "titresjeux.png", "", "bandeausuite.png",
					"signes.png", "bandeau2.png", "bandeau-droite.png",
					"bandeau-gauche.png", "cartes_freecell.png",
					"cartes_klondike_golf_canfield_scorpion.png",
					"cartes_pyramide_spyder.png", "cartes_two-of-a-kind.png",
					"cartes_freecell.png" },
			{ "", "", "menu.png", "", "font_menu.png", "cartes_superbig.png",
					"chiffres.png", "couleur.png", "curseur.png",
					"intcarte-grand.png", "", "cadre.png", "", "signes.png",
					"bandeau2.png", "bandeau-droite.png", "bandeau-gauche.png",
					"cartes_freecell.png",
					"cartes_klondike_golf_canfield_scorpion.png",
					"cartes_pyramide_spyder.png", "cartes_two-of-a-kind.png",
					"intcarte-grand.png", "bord.png" } };
	/**
	 * Images of the current pool, replaced as a whole on each `loadImages` call. Slots whose pool
	 * entry is empty stay null.
	 */
	public Image[] images;
	/**
	 * Board backdrop picked from `gameType` in `loadImages`. If loading fails it keeps its earlier
	 * value.
	 */
	public Image boardBackground;
	/**
	 * Counts load steps. `tick` bumps it and asks for a repaint before each image is read.
	 */
	public int loadTicks = 0;
	public int loadSteps = 3;
	/**
	 * Size of one glyph cell in the rank sheet, which `loadImages` splits into 13 columns and 3
	 * rows. The big rank sheet and the suit sheet below are cut the same way.
	 */
	public int rankWidth;
	public int rankHeight;
	public int suitWidth;
	public int suitHeight;
	public int bigRankWidth;
	public int bigRankHeight;
	public int titleWidth;
	public int titleHeight;
	public int softkeyStripWidth;
	public int softkeyStripHeight;
	/**
	 * Size of one cell in the card sheet, which has 6 columns and 2 rows. Faces, backs, the
	 * selection frame and the empty outline are all cut from it by `initCardRects`.
	 */
	public int cardWidth;
	public int cardHeight;
	public int bannerWidth;
	public int bannerHeight;
	public int bannerTileWidth;
	public int counterWidth;
	public int counterHeight;
	public int bannerRightWidth;
	public int bannerLeftWidth;
	public Image cardImage;
	public Image rankImage;
	public Image bigRankImage;
	/**
	 * Horizontal shift added to every card draw so the columns sit centred. `initTable` sets it,
	 * and `initGame` sets it back to zero for the menus.
	 */
	public int xOffset;
	/**
	 * Source rectangles in `cardImage` for card backs, faces, the selected frame and the empty
	 * slot. `initCardRects` fills them in.
	 */
	public int[][] backRects = new int[2][4];
	public int[][] faceRects;
	public int[] selectedRect;
	public int[] emptyRect;
	/**
	 * Holds the rectangle most recently built by `rankRect`, `suitRect`, `bigRankRect`,
	 * `titleRect` or `drawStatusBar`. Each of those allocates a new array, so a rectangle returned
	 * earlier still holds its values after another call.
	 */
	private int[] scratchRect = new int[4];
	/**
	 * Clock state. `run` moves `startTime` forward over paused frames and over long gaps, so
	 * `elapsed` counts only play time; `lastFrame` is the time of the previous frame.
	 */
	public long startTime = System.currentTimeMillis();
	public long lastFrame = startTime;
	public long elapsed = 0L;
	public long nowTime = startTime;
	public long frameStart;
	/**
	 * While true, `run` shifts `startTime` by each frame's length, so `elapsed` stays frozen.
	 */
	public boolean timerPaused = true;
	public String timeText = "00:00";
	public String finalTime;
	public long minTens;
	public long minOnes;
	public long secTens;
	public long secOnes;
	public Thread thread;
	public boolean running = true;
	/**
	 * While true, `run` stops reformatting `timeText`, so the shown clock holds its last value.
	 */
	public boolean timerStopped = false;
	/**
	 * Splash length in milliseconds. `run` takes 40 from `splashTimeLeft` each frame, so 2000
	 * lasts 50 frames.
	 */
	public int splashDuration = 2000;
	public int splashTimeLeft = splashDuration;
	public int gameAction = -10000;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Card numbers 1 to 52 (twice over for Spider) during shuffling. The create routines set it
	 * back to null once the cards are built.
	 */
	private int[] deckOrder;
	/**
	 * Double-tap detection: a second tap within 300 ms on the same column and in the same area
	 * (tableau or top row) sets `doubleTap`. The tap handlers clear it once they act on it.
	 */
	public long lastTapTime;
	public boolean doubleTap;
	/**
	 * Rank that Canfield foundations start from, drawn at random from 1 to 13 when the deck is
	 * built.
	 */
	public int baseRank;
	public boolean lastTapInTableau;
	public int lastTapColumn;
	/**
	 * FreeCell limit on how many cards move at once. `drawFreeCells` sets it to one more than the
	 * number of empty free cells, and `freecellTap` multiplies it by the empty-column factor.
	 */
	public int moveCapacity;
	public int selectedCount;
	/**
	 * Empty tableau columns found by the last `drawFreecellTableau` pass.
	 */
	public int emptyColumns;
	public int cellGap;
	public int tappedRow;
	/**
	 * Index of the pile that `moveSpiderRun` and `moveScorpionRun` add cards to.
	 */
	public int completedRuns;
	/**
	 * Column whose top card is sent to the run piles on every idle frame until a king goes. -1
	 * means no column is being cleared.
	 */
	public int autoColumn = -1;
	public int peaksCleared;
	/**
	 * Pyramid deal in 4 rows of 10 slots. A slot is null where the layout leaves a gap or where a
	 * card has been played.
	 */
	public Card[][] pyramid;
	/**
	 * Shuffled cards for the deal. `dealStock` and `dealPyramidStock` set it back to null once the
	 * stock is filled.
	 */
	private Card[] deckCards;
	private Card[] dealCards;
	/**
	 * Non-tableau piles of the current variant. Slot 0 is the stock or discard and slot 1 the
	 * waste where one exists; foundations, free cells or run piles start at `foundationStart`.
	 */
	public Pile[] piles;
	public Card selectedCard;
	/**
	 * One pile per screen column. A column with `count` set to -1 is not part of the current
	 * layout and is skipped by deals and draws.
	 */
	public Pile[] tableau;
	/**
	 * Pairs grid of 4 columns by 4 rows, each cell holding two stacked cards.
	 */
	public Pile[][] cells;
	/**
	 * Waste cards on view, oldest first, fanned 10 px apart. A slot is null when the waste holds
	 * fewer cards than `wasteShown`.
	 */
	public Card[] wasteCards;
	/**
	 * Screen column of each pile in `piles`. The foundation loops in `paintFoundations` and
	 * `drawCanfieldFoundations` stop at its length.
	 */
	public int[] pileColumns;
	/**
	 * Cards taking part in the stock and waste cycle. It drops as cards leave that cycle for the
	 * tableau or a foundation.
	 */
	public int stockCount;
	/**
	 * Cards still face down in the stock; the top stock card sits at index `stockLeft - 1` of
	 * `piles[0]`.
	 */
	public int stockLeft;
	public int wasteShown;
	public int deckSize;
	public int tableauSize;
	/**
	 * One above the lowest foundation top, recomputed each paint (1 when a foundation is empty).
	 * Auto-moves accept only cards at most one rank above it.
	 */
	public int maxRank;
	public int columnWidth;
	/**
	 * Y of the top pile row, and y where tableau columns start; cards in a column step down 10 px
	 * each.
	 */
	public int topY;
	public int tableauY;
	/**
	 * First index in `piles` that is a foundation (or discard, or run pile); the slots below it
	 * are stock, waste or free cells.
	 */
	public int foundationStart;
	/**
	 * Cursor column in screen columns; it indexes `tableau` directly and, after subtracting the
	 * layout offset, `piles`.
	 */
	public int cursorColumn;
	/**
	 * Cursor row counted from the first visible card of the column. Row-based code adds `first` to
	 * get the card index.
	 */
	public int cursorRow;
	public int selectedCellRow;
	public boolean cursorInTableau;
	/**
	 * True from `initTable` until the variant's deal animation has queued its final card.
	 */
	public boolean dealing;
	public int moveSteps;
	public int moveDistance;
	/**
	 * Lowest y the tableau may use. `maxVisible` is derived from it, and the lower scroll arrow is
	 * drawn just below it.
	 */
	public int boardBottom;
	/**
	 * Number of 10 px card steps that fit between `tableauY` and `boardBottom`. For example, a
	 * bottom of 500 with `tableauY` of 90 gives 41.
	 */
	public int maxVisible;
	public int firstColumn;
	/**
	 * Cards moved by player actions, in play order. `movingCount` is the fill level; a zero count
	 * means no such card is in flight.
	 */
	public Card[] movingCards;
	/**
	 * Cards moved by deals, flips, stock draws and automatic run moves. `queueCount` is the fill
	 * level and is checked along with `movingCount` before any auto-move.
	 */
	public Card[] animQueue;
	public int movingCount;
	public int queueCount;
	/**
	 * Tells `drawStock` that the stock has run out, so it may show an empty slot. `drawFromStock`
	 * clears it when the waste is turned back.
	 */
	public boolean stockEmptied = false;
	/**
	 * While true, `drawPairsDiscard` shows only a card back in the discard slot.
	 */
	public boolean dealInFlight = true;
	/**
	 * Sum of screen width and height, used to scale animation length. Moves longer than 3/4, 1/2
	 * or 1/4 of it take 12, 10 or 8 steps, and shorter moves take 6.
	 */
	public int boardSize;
	public boolean pauseBlocked = false;
	public boolean loading = false;
	public boolean gameRunning = false;
	/**
	 * Goes up by one for each move, draw and automatic play. The end screens show it, and
	 * `insertScore` ranks it against `game.pref.scores`.
	 */
	public int score;
	public Player player;

	/**
	 * Loads image pool 0, which reads the softkey strip size and moves from screen 0 to the first
	 * splash screen. It then fills slot 1, which pool 0 leaves empty. The frame thread is created
	 * here but not started here, and image failures are only printed.
	 */
	public SolitaireCanvas(Solitaire8x1 game) {
		this.game = game;
		screenWidth = getWidth();
		screenHeight = getHeight();
		softkeys = new Vector();
		lineHeight = ImageFont.height + 2;
		initSoftkeys();
		thread = new Thread(this);
		loadImages(0);
		System.out.println("/images/360x640.png");
		try {
			images[1] = Image.createImage("/images/360x640.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaving the screen pauses play; `pauseGame` does nothing unless a game is running.
	 */
	public void hideNotify() {
		pauseGame();
	}

	/**
	 * Returning to the screen restarts music, except on the screens that `resumeMusic` excludes.
	 */
	public void showNotify() {
		resumeMusic();
	}

	/**
	 * Returns the new entry's index, which callers keep to assign the key later. For example,
	 * `addSoftkey(10, 4)` stores 4010, which `paintSoftkeys` turns back into icon frame 3.
	 */
	public final int addSoftkey(int value, int icon) {
		if (icon > 0)
			value += 1000 * icon;
		softkeys.addElement(new Integer(value));
		return softkeys.size() - 1;
	}

	/**
	 * Slot 0 is the left key and slot 2 the right key; slot 1 is accepted and ignored.
	 */
	public final void setSoftkey(int slot, int softkey) {
		switch (slot) {
		case 0:
			leftSoftkey = softkey;
			return;
		case 1:
			return;
		case 2:
			rightSoftkey = softkey;
			break;
		}
	}

	private void clearSoftkeys() {
		leftSoftkey = -1;
		rightSoftkey = -1;
	}

	/**
	 * A text key is drawn as a framed label in its bottom corner. An icon key clips a region one
	 * fifth of the strip wide and shifts the strip so the wanted frame lands inside it. With the
	 * registrations in `initSoftkeys` every value is at least 1000, so the icon path is the one
	 * taken. The clip is reset to the full screen at the end.
	 */
	public final void paintSoftkeys(Graphics g) {
		if (rightSoftkey != -1) {
			int value;
			if ((value = ((Integer) softkeys.elementAt(rightSoftkey))
					.intValue()) < 1000) {
				// The frame is two padding widths plus 2 px wider than the text, and the label is
				// inset by `cellPad + 1` so it sits inside the 3 px border that `drawFrame` draws.
				drawFrame(g, screenWidth
						- (ImageFont.stringWidth(game.font.texts[value]) + 2 * cellPad + 2),
						screenHeight - (ImageFont.height + 2 * cellPad),
						ImageFont.stringWidth(game.font.texts[value]) + 2 * cellPad + 2,
						ImageFont.height + 2 * cellPad, bgColor, fgColor);
				game.font.drawString(g, screenWidth
						- (ImageFont.stringWidth(game.font.texts[value]) + cellPad + 1),
						screenHeight - (ImageFont.height + cellPad), game.font.texts[value]);
			} else {
				// values above 1000 pick an icon from the softkey strip
				int icon = value / 1000 - 1;
				try {
					g.setClip(screenWidth - softkeyStripWidth / 5, screenHeight
							- softkeyStripHeight, softkeyStripWidth / 5, softkeyStripHeight);
					// Example: with a 200 px strip the frame is 40 px wide. Icon 3 draws the strip
					// at `screenWidth - 40 - 120`, so its x range 120 to 160 falls inside the
					// clipped corner.
					g.drawImage(images[13], screenWidth - softkeyStripWidth / 5
							- softkeyStripWidth / 5 * icon, screenHeight - softkeyStripHeight,
							Graphics.TOP | Graphics.LEFT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (leftSoftkey != -1) {
			int value;
			if ((value = ((Integer) softkeys.elementAt(leftSoftkey)).intValue()) < 1000) {
				drawFrame(g, 0, screenHeight - (ImageFont.height + 2 * cellPad),
						ImageFont.stringWidth(game.font.texts[value]) + 2 * cellPad + 2,
						ImageFont.height + 2 * cellPad, bgColor, fgColor);
				game.font.drawString(g, cellPad + 1, screenHeight
						- (ImageFont.height + cellPad), game.font.texts[value]);
			} else {
				int icon = value / 1000 - 1;
				g.setClip(0, screenHeight - softkeyStripHeight, softkeyStripWidth / 5,
						softkeyStripHeight);
				// The left corner uses the same shift as the right one but starts from x 0.
				g.drawImage(images[13], 0 - softkeyStripWidth / 5 * icon,
						screenHeight - softkeyStripHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Registers the eight keys again from scratch and keeps their indices. `setSize(0)` empties
	 * the vector, so calling this twice does not duplicate entries; the current screen's keys are
	 * then reassigned.
	 */
	public final void initSoftkeys() {
		clearSoftkeys();
		softkeys.setSize(0);
		skipSoftkey = addSoftkey(1, 3);
		selectSoftkey = addSoftkey(10, 4);
		backSoftkey = addSoftkey(11, 5);
		menuSoftkey = addSoftkey(15, 1);
		exitSoftkey = addSoftkey(18, 2);
		controlsSoftkey = addSoftkey(24, 4);
		rulesSoftkey = addSoftkey(25, 4);
		okSoftkey = addSoftkey(46, 4);
		updateSoftkeys();
	}

	/**
	 * Later assignments override earlier ones in the same corner; for example screen 5 ends with
	 * exit on the left and select on the right. Because `&` binds tighter than `||`, screens 3 and
	 * 4 get a back key only once the main menu has been shown.
	 */
	public final void updateSoftkeys() {
		clearSoftkeys();
		if (screen == 1 || screen == 2)
			setSoftkey(2, skipSoftkey);
		if (screen == 5)
			setSoftkey(0, exitSoftkey);
		if (screen == 5 || screen == 7 || screen == 10 || screen == 4
				|| screen == 3 || screen == 15 || screen == 19 || screen == 20
				|| screen == 21)
			setSoftkey(2, selectSoftkey);
		if (screen == 7 || screen == 8 || screen == 16 || screen == 9
				|| screen == 10 || screen == 4 & mainMenuShown || screen == 15
				|| screen == 3 & mainMenuShown || screen == 11 || screen == 6
				|| screen == 17 || screen == 18 || screen == 19 || screen == 20
				|| screen == 21)
			setSoftkey(0, backSoftkey);
		if (screen == 9)
			setSoftkey(2, controlsSoftkey);
		if (screen == 16)
			setSoftkey(2, rulesSoftkey);
		if (screen == 17 || screen == 6 || screen == 18 || screen == 14
				|| screen == 13)
			setSoftkey(2, okSoftkey);
		if (screen == 12)
			setSoftkey(0, menuSoftkey);
	}

	/**
	 * Lets a loading screen advance between images; `repaint` only queues a paint request.
	 */
	private void tick() {
		loadTicks++;
		repaint();
	}

	/**
	 * Pool -1 loads nothing but still measures the game sheets, as pool 2 does. If an image fails,
	 * the loop stops: later slots of the pool stay null and the failing name is printed. Measuring
	 * runs afterwards, and the flag `loading` stays true throughout.
	 */
	public final void loadImages(int pool) {
		System.out.println("loadpool1");
		loading = true;
		int index = 0;
		if (pool != -1) {
			try {
				tick();
				images = new Image[imageNames[pool].length];
				for (index = 0; index < imageNames[pool].length; index++) {
					if (imageNames[pool][index] != "") {
						tick();
						System.out.println(pool + " => " + index + " => "
								+ imageNames[pool][index]);
						images[index] = Image.createImage("/images/XL/"
								+ imageNames[pool][index]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Failure: /images/XL/" + imageNames[pool][index]);
			}
		}
		if (pool != 0) {
			// The font sheet's size is read here but not stored.
			images[4].getWidth();
			images[4].getHeight();
			if (pool == 1) {
				bannerWidth = images[3].getWidth();
				bannerHeight = images[3].getHeight();
				bannerTileWidth = images[12].getWidth();
				images[12].getHeight();
				bannerRightWidth = images[15].getWidth();
				bannerLeftWidth = images[16].getWidth();
				// The game-title sheet is a grid of 2 columns by 4 rows, matching `titleRect`.
				titleWidth = images[10].getWidth() / 2;
				titleHeight = images[10].getHeight() / 4;
			} else if (pool == 2 || pool == -1) {
				counterWidth = images[11].getWidth();
				counterHeight = images[11].getHeight();
				// The suit sheet has 4 columns by 2 rows: row 0 for card pips, row 1 for
				// placeholders, as `suitRect` reads it.
				suitWidth = images[7].getWidth() / 4;
				suitHeight = images[7].getHeight() / 2;
				try {
					// Variants share backdrops in pairs. A missing file leaves the earlier
					// backdrop, because the exception is swallowed.
					if (gameType == 0 || gameType == 7) {
						boardBackground = Image.createImage("/images/XL/font1_klondike.png");
					} else if (gameType == 2 || gameType == 4) {
						boardBackground = Image.createImage("/images/XL/font2_pyramide.png");
					} else if (gameType == 6 || gameType == 1) {
						boardBackground = Image.createImage("/images/XL/font3_scorpion.png");
					} else if (gameType == 5 || gameType == 3) {
						boardBackground = Image.createImage("/images/XL/font4_canfield.png");
					}
				} catch (Exception e) {
				}

				// Every variant cuts the same sheets. Only the pip and rank offsets inside a card
				// and the column count differ, which makes the cards fit the screen width.
				// `gameType` 8 takes the default branch and leaves the card images unset.
				switch (gameType) {
				case 0:
				case 5:
				case 6:
					cardImage = images[5];
					cardWidth = cardImage.getWidth() / 6;
					rankImage = images[6];
					bigRankImage = images[9];
					cardHeight = cardImage.getHeight() / 2;
					// The 2 extra pixels make up for a rank sheet that is 2 px short of 13 whole
					// cells; for example a width of 258 gives 260 / 13 = 20.
					rankWidth = (rankImage.getWidth() + 2) / 13;
					rankHeight = rankImage.getHeight() / 3;
					bigRankWidth = bigRankImage.getWidth() / 13;
					bigRankHeight = bigRankImage.getHeight() / 3;
					suitOffsetX = 17;
					rankOffsetX = 7;
					rankOffsetY = 15;
					numCols = 7;
					break;
				case 1:
				case 2:
					cardImage = images[5];
					cardWidth = cardImage.getWidth() / 6;
					rankImage = images[6];
					bigRankImage = images[9];
					cardHeight = cardImage.getHeight() / 2;
					rankWidth = (rankImage.getWidth() + 2) / 13;
					rankHeight = rankImage.getHeight() / 3;
					bigRankWidth = bigRankImage.getWidth() / 13;
					bigRankHeight = bigRankImage.getHeight() / 3;
					suitOffsetX = 10;
					rankOffsetX = 3;
					rankOffsetY = 10;
					numCols = 10;
					break;
				case 3:
					cardImage = images[5];
					cardWidth = cardImage.getWidth() / 6;
					rankImage = images[6];
					bigRankImage = images[9];
					cardHeight = cardImage.getHeight() / 2;
					rankWidth = (rankImage.getWidth() + 2) / 13;
					rankHeight = rankImage.getHeight() / 3;
					bigRankWidth = bigRankImage.getWidth() / 13;
					bigRankHeight = bigRankImage.getHeight() / 3;
					suitOffsetX = 15;
					rankOffsetX = 6;
					rankOffsetY = 13;
					numCols = 9;
					break;
				case 4:
					cardImage = images[5];
					cardWidth = cardImage.getWidth() / 6;
					rankImage = images[6];
					bigRankImage = images[9];
					cardHeight = cardImage.getHeight() / 2;
					rankWidth = (rankImage.getWidth() + 2) / 13;
					rankHeight = rankImage.getHeight() / 3;
					bigRankWidth = bigRankImage.getWidth() / 13;
					bigRankHeight = bigRankImage.getHeight() / 3;
					suitOffsetX = 17;
					rankOffsetX = 7;
					rankOffsetY = 15;
					numCols = 8;
					break;
				case 7:
					cardImage = images[5];
					cardWidth = cardImage.getWidth() / 6;
					rankImage = images[6];
					bigRankImage = images[9];
					cardHeight = cardImage.getHeight() / 2;
					rankWidth = (rankImage.getWidth() + 2) / 13;
					rankHeight = rankImage.getHeight() / 3;
					bigRankWidth = bigRankImage.getWidth() / 13;
					bigRankHeight = bigRankImage.getHeight() / 3;
					suitOffsetX = 25;
					rankOffsetX = 6;
					rankOffsetY = 15;
					numCols = 6;
					break;
				default:
					break;
				}
			}
		} else {
			// Pool 0 runs only at start-up. After measuring the softkey strip it moves off screen
			// 0.
			softkeyStripWidth = images[13].getWidth();
			softkeyStripHeight = images[13].getHeight();
			nextScreen();
		}
		loading = false;
	}

	/**
	 * Screen 1 goes to 2 without loading. Screens 2 and 3 load menu pool 1 before moving on, and
	 * every other screen moves to the next number.
	 */
	public final void nextScreen() {
		if (screen == 1) {
			setScreen(2);
			return;
		}
		if (screen == 2)
			loadImages(1);
		if (screen == 3)
			loadImages(1);
		setScreen(screen + 1);
	}

	/**
	 * For screens 8, 9, 16 and 17, `reservedHeight` sums the two headers, the banner and one menu
	 * box frame, and the text area gets the rest of the screen height. `updateSoftkeys` and
	 * `measureSoftkeys` run last, so the softkey sizes match the screen just set.
	 */
	public final void setScreen(int newScreen) {
		screen = newScreen;
		int reservedHeight = 0;
		if (screen == 9 || screen == 17 || screen == 16 || screen == 8)
			reservedHeight = 2 * headerHeight + bannerHeight + spriteRects[2][3]
					+ spriteRects[3][3] + spriteRects[14][3] + headerHeight;
		switch (screen) {
		case 1:
			splashTimeLeft = splashDuration;
			break;
		case 2:
			splashTimeLeft = splashDuration;
			break;
		case 3:
			menuItems = languageItems;
			layoutMenus();
			menuTop = languageMenuTop;
			// The language screen is skipped on first launch unless preferences ask for it, and
			// the question is marked answered. The nested `setScreen(4)` has already refreshed the
			// softkeys.
			if (!mainMenuShown) {
				if (!game.pref.askLanguage)
					setScreen(screen + 1);
				game.pref.askLanguage = false;
			}
			break;
		case 4:
			menuItems = noYesItems;
			menuTop = soundMenuTop;
		case 7:
			menuItems = noYesItems;
			menuTop = dialogMenuTop;
			break;
		case 5:
			menuItems = mainMenuItems;
			mainMenuShown = true;
			menuTop = mainMenuTop;
			break;
		case 8:
			setScroll(screenHeight - reservedHeight, 52);
			break;
		case 9:
			// With no game chosen (type 8) the rules follow the highlighted variant, and the area
			// shrinks by one more menu edge and row so the selector fits.
			if (gameType == 8) {
				setScroll(screenHeight - reservedHeight - spriteRects[2][3]
						- spriteRects[14][3], rulesTextIds[selIndex]);
				break;
			}
			setScroll(screenHeight - reservedHeight, rulesTextIds[gameType]);
			break;
		case 10:
			menuItems = optionsItems;
			menuTop = optionsMenuTop;
			break;
		case 13:
			menuItems = endItems;
			break;
		case 14:
			menuItems = endItems;
			break;
		case 15:
			menuItems = noYesItems;
			menuTop = resetMenuTop;
			break;
		case 16:
			if (gameType == 8) {
				setScroll(screenHeight - reservedHeight, controlsTextIds[selIndex]);
				break;
			}
			setScroll(screenHeight - reservedHeight, controlsTextIds[gameType]);
			break;
		case 17:
			setScroll(screenHeight - reservedHeight, rulesTextIds[gameType]);
			break;
		case 18:
			menuItems = pauseItems;
			menuTop = pauseMenuTop;
			// The pause menu's sound row starts at the current music setting.
			if (game.pref.musicOn) {
				soundOption = 1;
				break;
			}
			soundOption = 0;
			break;
		case 19:
			menuItems = resumeItems;
			menuTop = resumeMenuTop;
			break;
		case 20:
			menuItems = noYesItems;
			menuTop = dialogMenuTop;
			break;
		case 21:
			menuItems = noYesItems;
			menuTop = dialogMenuTop;
			break;
		default:
			break;
		}
		updateSoftkeys();
		measureSoftkeys();
	}

	/**
	 * Each pass measures time, counts down splash screens, steps scrolling on the text screens or
	 * on a dragged column, formats the clock and repaints. It then sleeps in 3 ms slices until 40
	 * ms have passed since the frame began, giving about 25 frames a second. Exceptions are
	 * swallowed so the loop keeps going until `running` is false.
	 */
	public void run() {
		while (running) {
			try {
				frameStart = System.currentTimeMillis();
				if (!timerPaused) {
					// `elapsed` is measured up to the previous frame, so the shown time lags by
					// one frame.
					elapsed = Math.abs(lastFrame - startTime);
					nowTime = System.currentTimeMillis();
					// a long gap (suspend or clock change) does not count as play time
					if (nowTime - lastFrame > 5000L || nowTime - lastFrame < 0L)
						startTime += nowTime - lastFrame;
				} else {
					// While paused, `startTime` moves forward by exactly the frame's length, so
					// `elapsed` stays fixed; a 3 s pause shifts it by 3000.
					elapsed = Math.abs(lastFrame - startTime);
					nowTime = System.currentTimeMillis();
					startTime += nowTime - lastFrame;
				}
				lastFrame = nowTime;
				if (screen == 1 || screen == 2) {
					splashTimeLeft -= 40;
					if (splashTimeLeft <= 0) {
						nextScreen();
					}
				}
				if (screen == 8 || screen == 9 || screen == 16 || screen == 17) {
					if (scrollDelay == 0) {
						animateScroll();
						scrollDelay = 5;
					} else {
						scrollDelay--;
					}
				} else if (screen == 12 && columnScrolling) {
					if (scrollDelay == 0) {
						scrollColumn();
						scrollDelay = 5;
					} else {
						scrollDelay--;
					}
				}
				if (!timerStopped)
					formatTime(elapsed);
				repaint();
				do {
					Thread.sleep(3L);
				} while (System.currentTimeMillis() - frameStart < 40L);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * `columnWidth` ends as 1.1 card widths; the first assignment is replaced at once. Example: a
	 * 360 px screen with 40 px cards gives columns 44 px wide, and 7 columns give `xOffset` (360 -
	 * 308) / 2 = 26. Golf and FreeCell centre one extra column.
	 */
	public final void initTable() {
		System.out.println("init#################");
		tableau = new Pile[numCols];
		boardSize = screenWidth + screenHeight;
		columnWidth = screenWidth / numCols;
		columnWidth = (int) (cardWidth * 1.1);

		if (gameType != 4 && gameType != 3)
			xOffset = (screenWidth - columnWidth * numCols) / 2;
		else
			xOffset = (screenWidth - columnWidth * (numCols + 1)) / 2;

		System.out
				.println("\n****************************************************************************************************************************************************\n"
						+ "largeur colonne: "
						+ columnWidth
						+ "\n"
						+ "NB_COLONNE = "
						+ numCols
						+ "\n"
						+ "offset = "
						+ xOffset
						+ "\n"
						+ "screenWidth = " + screenWidth);

		// Starting the tap clock now keeps the first tap of a deal from being taken as a double
		// tap.
		lastTapTime = System.currentTimeMillis();
		doubleTap = false;
		cursorInTableau = true;
		dealing = true;
		switch (gameType) {
		case 0:
			initKlondike();
			return;
		case 1:
			initSpider();
			return;
		case 2:
			initPyramid();
			break;
		case 3:
			initFreecell();
			return;
		case 4:
			initGolf();
			return;
		case 5:
			initCanfield();
			return;
		case 6:
			initScorpion();
			return;
		case 7:
			initPairs();
			return;
		default:
			break;
		}
	}

	/**
	 * `bySuit` picks the foundation `foundationStart + suit`; otherwise the first foundation is
	 * used (Golf, Pyramid). A card that is not in the tableau and sits in the stock or waste
	 * column is taken off `piles[0]` and, unless the foundation is slot 1 itself, off `piles[1]`.
	 * That lowers `stockCount`. Any other card leaves its tableau column, so the caller must pass
	 * a card on top of a pile.
	 */
	public final void moveToFoundation(Card card, boolean bySuit) {
		int offset = !bySuit ? 0 : card.suit;
		Pile pile;
		(pile = piles[foundationStart + offset]).add(card);
		if (!card.inTableau
				&& (card.column == piles[0].column || card.column == piles[1].column)) {
			piles[0].remove(card);
			if (foundationStart + offset != 1)
				piles[1].remove(card);
			stockCount--;
		} else
			tableau[card.column].remove(card);
		// Positions are kept in 8-bit fixed point so the per-step deltas keep fractions. For
		// example, a 100 px move in 8 steps adds 3200 / 256 = 12.5 px per step.
		card.fixedX = card.x << 8;
		card.fixedY = card.y << 8;
		card.targetX = pile.column * columnWidth;
		card.targetY = topY;
		// Taxicab distance sets the animation length. On a 360 x 640 screen `boardSize` is 1000,
		// so a 300 px move beats 250 and takes 8 steps.
		moveDistance = Math.abs(card.targetX - card.x)
				+ Math.abs(card.targetY - card.y);
		if (moveDistance > 3 * boardSize / 4)
			moveSteps = 12;
		else if (moveDistance > boardSize / 2)
			moveSteps = 10;
		else if (moveDistance > boardSize / 4)
			moveSteps = 8;
		else
			moveSteps = 6;
		card.stepX = (card.targetX - card.x << 8) / moveSteps;
		card.stepY = (card.targetY - card.y << 8) / moveSteps;
		card.steps = moveSteps;
		card.column = pile.column;
		card.selected = false;
		card.inTableau = false;
		card.moving = true;
		movingCards[movingCount++] = card;
		score++;
		selectedCard = null;
	}

	/**
	 * Two passes over the foundations. The first raises `maxRank` to the highest top rank. The
	 * second draws each pile and lowers `maxRank` to the lowest top that is not in flight, or to 0
	 * when a pile is empty. The final increment leaves one above the lowest top; for example tops
	 * 5, 3, 7, 4 give 4. In `mode` 0 an emptied pile shows a plain outline; otherwise it shows its
	 * suit placeholder.
	 */
	public final void paintFoundations(Graphics g, int mode) {
		for (int i = foundationStart; i < pileColumns.length; i++) {
			Pile pile;
			if ((pile = piles[i]).count > 0)
				maxRank = Math.max(maxRank, pile.top().rank);
		}
		for (int i = foundationStart; i < pileColumns.length; i++) {
			Pile pile;
			// While a card flies to this pile, the card under it is shown, so the pile does not
			// appear to grow before the card lands.
			if ((pile = piles[i]).count > 0 && pile.top().moving) {
				if (pile.count > 1)
					pile.cards[pile.count - 2].draw(g, true);
				else if (mode == 0)
					drawEmpty(g, pile.column * columnWidth, topY);
				else
					drawPlaceholder(g, pile.column * columnWidth, topY, i
							- foundationStart, false);
			} else if (pile.count > 0) {
				pile.draw(g);
				maxRank = Math.min(maxRank, pile.top().rank);
			} else {
				drawPlaceholder(g, pile.column * columnWidth, topY, i
						- foundationStart, false);
				maxRank = 0;
			}
		}
		maxRank++;
	}

	/**
	 * A single card in flight and an empty pile both fall through to the four-suit slot.
	 */
	public final void paintRunFoundations(Graphics g) {
		for (int i = foundationStart; i < piles.length; i++) {
			Pile pile;
			if ((pile = piles[i]).count > 0 && pile.top().moving) {
				if (pile.count > 1) {
					pile.cards[pile.count - 2].draw(g, true);
					continue;
				}
			} else if (pile.count > 0) {
				pile.top().draw(g, true);
				continue;
			}
			drawAnySuitSlot(g, pile.column * columnWidth, topY);
		}
	}

	/**
	 * Golf shows an empty slot as soon as the count reaches zero. Other variants wait until the
	 * stock has run out and no queued card is still flying. `stacked` adds a second back 2 px
	 * higher when more than one card remains.
	 */
	public final void drawStock(Graphics g, int count, int x, int y,
			boolean stacked) {
		switch (gameType) {
		case 4:
			if (count <= 0) {
				drawEmpty(g, x, y);
				return;
			}
			drawClipped(g, cardImage, backRects[0], x + xOffset, y);
			if (!stacked || count <= 1)
				return;
			break;
		default:
			if (count <= 0 && stockEmptied && queueCount == 0) {
				drawEmpty(g, x, y);
				return;
			}
			drawClipped(g, cardImage, backRects[0], x + xOffset, y);
			if (!stacked || count <= 1)
				return;
			break;
		}
		drawClipped(g, cardImage, backRects[0], x + xOffset, y - 2);
	}

	/**
	 * Three passes of a swap shuffle. Each step picks an index from 0 to length - i - 1 and swaps
	 * it with position length - 1 - i. For example, the first pick over 52 cards lands in 0 to 51
	 * and is swapped into slot 51. Only `deckSize` steps run per pass, so when `deckSize` is
	 * smaller than the array the front slots are mixed only as pick sources.
	 */
	public final void shuffleDeck() {
		Random random = new Random();
		for (int pass = 0; pass < 3; pass++) {
			for (int i = 0; i < deckSize; i++) {
				int pick = Math.abs(random.nextInt()
						% (deckOrder.length - i));
				int value = deckOrder[pick];
				deckOrder[pick] = deckOrder[deckOrder.length - 1 - i];
				deckOrder[deckOrder.length - 1 - i] = value;
			}
		}
	}

	/**
	 * Copies the first `dealCards.length` shuffled cards, which are the tableau cards.
	 */
	public final void copyDeck() {
		for (int i = 0; i < dealCards.length; i++)
			dealCards[i] = deckCards[i];
	}

	/**
	 * Puts the cards after the tableau deal into the stock, stacked at the stock position and out
	 * of the tableau. The deck array is released afterwards, so this must come after the tableau
	 * deal.
	 */
	public final void dealStock() {
		for (int i = tableauSize; i < tableauSize + stockCount; i++) {
			Card card;
			(card = deckCards[i]).inTableau = false;
			card.arrived = false;
			card.column = piles[0].column;
			card.x = piles[0].column * columnWidth;
			card.y = topY;
			piles[0].add(card);
		}
		stockLeft = stockCount;
		deckCards = null;
	}

	/**
	 * Fills all `deckSize` cards from the shuffled numbers, each passed to `Card` with a face
	 * value of 0.
	 */
	public final void createDeck() {
		deckOrder = new int[52];
		for (int i = 0; i < deckOrder.length; i++)
			deckOrder[i] = i + 1;
		shuffleDeck();
		for (int i = 0; i < deckSize; i++)
			deckCards[i] = new Card(deckOrder[i], 0);
		deckOrder = null;
	}

	/**
	 * Lays a column out around its window. The card at `first` sits at `tableauY`; earlier cards
	 * go 10 px apart above it, outside the drawn area, and later ones 10 px apart below. Cards in
	 * flight are left alone. For example, with `first` 3, card 1 sits 20 px above and card 5 sits
	 * 20 px below.
	 */
	public final void layoutPile(Pile pile) {
		for (int i = pile.first; i >= 0; i--)
			if (!pile.cards[i].moving)
				pile.cards[i].y = tableauY + 0 - (pile.first - i) * 10;
		for (int i = pile.first + 1; i < pile.count; i++)
			if (!pile.cards[i].moving)
				pile.cards[i].y = tableauY + (i - pile.first) * 10;
	}

	/**
	 * Queues an 8-step turn-over animation; the card is set face up at once, and the queue entry
	 * lets the animation play before it is shown.
	 */
	public final void flipCard(Card card) {
		card.steps = 8;
		card.frame = 0;
		card.face = 1;
		card.selected = false;
		card.moving = true;
		card.flipping = true;
		animQueue[queueCount++] = card;
	}

	/**
	 * Any selection is cleared first. If the stock has cards, the waste fan is shifted left to
	 * make room and up to `count` cards move from the stock top into waste slots 10 px apart. If
	 * the stock is empty, the waste is turned back into the stock. Either way counts as one move.
	 */
	public final void drawFromStock(int count) {
		if (stockCount > 0 && selectedCard != null) {
			if (selectedCard.inTableau) {
				Pile pile;
				for (int i = (pile = tableau[selectedCard.column]).count - 1; i >= 0; i--) {
					if (pile.cards[i].selected) {
						pile.cards[i].selected = false;
						selectedCard = null;
					}
				}
			} else {
				int index;
				if (piles[1].count > 0 && selectedCard.column == piles[1].column)
					index = 1;
				else
					index = foundationStart + selectedCard.column
							- piles[foundationStart].column;
				piles[index].top().selected = false;
			}
			selectedCard = null;
		}
		Card shifted = null;
		Card shiftedTop = null;
		if (stockLeft > 0) {
			Pile waste;
			// A waste top in slot 1 slides back one slot. A top in slot 2 slides back with the
			// card under it, by two slots when more than one stock card remains, or by one when
			// only one does.
			if ((waste = piles[1]).count > 0
					&& waste.top().x == waste.column * columnWidth + 10)
				shifted = waste.top();
			else if (waste.count > 0
					&& waste.top().x == waste.column * columnWidth + 20) {
				shifted = waste.cards[waste.count - 2];
				(shiftedTop = waste.top()).fixedX = shiftedTop.x << 8;
				shiftedTop.fixedY = shiftedTop.y << 8;
				shiftedTop.targetX = shiftedTop.x - (stockLeft != 1 ? 20 : 10);
				shiftedTop.steps = 4;
				shiftedTop.stepX = (shiftedTop.targetX - shiftedTop.x << 8)
						/ shiftedTop.steps;
				shiftedTop.stepY = (shiftedTop.targetY - shiftedTop.y << 8)
						/ shiftedTop.steps;
				shiftedTop.frame = 0;
				shiftedTop.moving = true;
			}
			if (shifted != null) {
				shifted.fixedX = shifted.x << 8;
				shifted.fixedY = shifted.y << 8;
				shifted.targetX = shifted.x - 10;
				shifted.steps = 4;
				shifted.stepX = (shifted.targetX - shifted.x << 8) / shifted.steps;
				shifted.stepY = (shifted.targetY - shifted.y << 8) / shifted.steps;
				shifted.moving = true;
				shifted.frame = 0;
				movingCards[movingCount++] = shifted;
				if (shiftedTop != null)
					movingCards[movingCount++] = shiftedTop;
			}
			// New cards start at the slot that keeps the fan within three. For example, 2 stock
			// cards left with `stockCount` 5 start at slot 1 and land at +10 and +20.
			int slot = 0;
			if (stockLeft == 2 && stockCount > 2)
				slot = 1;
			else if (stockLeft == 1 && stockCount > 1)
				slot = 2;
			do {
				if (stockLeft <= 0)
					break;
				// The stock top sits at index `stockLeft - 1` of `piles[0]`, so decrementing first
				// picks it and updates the count together.
				piles[0].cards[--stockLeft].face = 0;
				Card card = piles[0].cards[stockLeft];
				piles[1].add(card);
				card.fixedX = card.x << 8;
				card.fixedY = card.y << 8;
				card.targetX = piles[1].column * columnWidth + slot * 10;
				card.targetY = topY;
				moveSteps = 4;
				card.stepX = (card.targetX - card.x << 8) / moveSteps;
				card.stepY = (card.targetY - card.y << 8) / moveSteps;
				card.frame = 0;
				card.steps = moveSteps;
				card.column = piles[1].column;
				card.selected = false;
				card.inTableau = false;
				card.arrived = false;
				card.moving = true;
				animQueue[queueCount++] = card;
				count--;
				slot++;
				if (stockLeft == 0)
					movingCards[movingCount++] = null;
			} while (count != 0);
		} else {
			// stock is empty: turn the waste back over
			int i = stockCount - 1;
			// This loop treats the waste as holding every one of the `stockCount` cycle cards; a
			// fresh waste pile of that size then replaces the old one.
			while (i >= 0) {
				Card card = piles[1].cards[i--];
				stockLeft++;
				piles[1].remove(card);
				card.fixedX = card.x << 8;
				card.fixedY = card.y << 8;
				card.targetX = piles[0].column * columnWidth;
				moveDistance = Math.abs(card.targetX - card.x)
						+ Math.abs(card.targetY - card.y);
				moveSteps = 2;
				card.stepX = (card.targetX - card.x << 8) / moveSteps;
				card.stepY = (card.targetY - card.y << 8) / moveSteps;
				card.frame = 0;
				card.steps = moveSteps;
				card.column = piles[0].column;
				card.face = -1;
				card.moving = true;
				animQueue[queueCount++] = card;
				stockEmptied = false;
			}
			piles[1] = new Pile(stockCount, piles[1].column);
		}
		score++;
	}

	/**
	 * Moves every selected card of the source column to the bottom of the cursor column, each 10
	 * px below the target's last card, then takes that many cards off the source top. The selected
	 * cards must therefore be the source's top run.
	 */
	public final void moveRun() {
		int moved = 0;
		int source = selectedCard.column;
		Pile target = tableau[cursorColumn];
		Pile from = tableau[source];
		for (int i = 0; i < from.count; i++) {
			if (from.cards[i].selected) {
				Card card = from.cards[i];
				target.add(card);
				card.fixedX = card.x << 8;
				card.fixedY = card.y << 8;
				card.targetX = cursorColumn * columnWidth;
				card.targetY = tableauY + (target.count - 1) * 10;
				moveSteps = 6;
				card.stepX = (card.targetX - card.x << 8) / moveSteps;
				card.stepY = (card.targetY - card.y << 8) / moveSteps;
				card.steps = moveSteps;
				card.column = cursorColumn;
				card.inTableau = true;
				card.selected = false;
				card.moving = true;
				movingCards[movingCount++] = card;
				moved++;
			}
		}
		for (int i = moved; i > 0; i--)
			from.remove(from.cards[from.count - i]);
		score++;
		selectedCard = null;
	}

	/**
	 * Like `moveRun`, but it keeps the target inside its visible window. `hidden` starts as the
	 * cards after `last` plus one (1 when nothing is hidden below). Each card goes 10 px below the
	 * card `offset` places back. When that would pass the window, every card added so far moves up
	 * 10 px. Cards pushed above `tableauY` are placed at once instead of animated.
	 */
	public final void moveSequence() {
		int moved = 0;
		int source = selectedCard.column;
		int emptyTarget = 0;
		Pile target = tableau[cursorColumn];
		Pile from = tableau[source];
		int hidden = target.count - target.last;
		if (target.count == 0)
			emptyTarget = 1;
		int offset = 1;
		int added = 0;
		for (int i = 0; i < from.count; i++)
			if (from.cards[i].selected) {
				offset++;
				added++;
				Card card = from.cards[i];
				target.add(card);
				card.fixedX = card.x << 8;
				card.fixedY = card.y << 8;
				card.targetX = cursorColumn * columnWidth;
				if (emptyTarget != 0) {
					card.targetY = tableauY + (target.count - 1) * 10;
				} else {
					card.targetY = target.cards[target.count - offset].y
							+ (offset - hidden) * 10;
					if (card.targetY > tableauY + maxVisible * 10) {
						for (int j = added; j > 0; j--)
							target.cards[target.count - j].targetY -= 10;
						hidden++;
					}
				}
				moved++;
			}
		// A long run dropped into an empty column is raised as a block so its end stays within the
		// window.
		if (emptyTarget == 1 && moved > maxVisible) {
			for (int i = target.count - moved; i < target.count; i++)
				target.cards[i].targetY -= (moved - maxVisible - 1) * 10;
		}
		for (int i = moved; i > 0; i--) {
			Card card;
			if ((card = from.cards[from.count - i]).targetY >= tableauY) {
				moveSteps = 6;
				card.stepX = (card.targetX - card.x << 8) / moveSteps;
				card.stepY = (card.targetY - card.y << 8) / moveSteps;
				card.steps = moveSteps;
				card.column = cursorColumn;
				card.selected = false;
				card.moving = true;
				movingCards[movingCount++] = card;
			} else {
				// cards scrolled out above the column jump without animation
				card.selected = false;
				card.column = cursorColumn;
				card.y = card.targetY;
				card.x = card.targetX;
			}
			from.remove(card);
		}
		refreshPile(source);
		refreshPile(cursorColumn);
		selectedCard = null;
		score++;
	}

	/**
	 * Moves one card from the waste, a foundation or a free pile to the cursor column, and slides
	 * the column's window so the new top is visible. In Klondike a waste card also leaves
	 * `piles[0]` and lowers `stockCount`. Other variants search the piles from slot 1 for the
	 * card's column and also take slots below `foundationStart` off `piles[0]`.
	 */
	public final void moveToColumn(Card card) {
		int emptyTarget = 0;
		Pile target;
		int hidden = (target = tableau[cursorColumn]).count - target.last;
		if (target.count == 0)
			emptyTarget = 1;
		target.add(card);
		target.last = target.count - 1;
		if (target.last - maxVisible > 0)
			target.first = target.last - maxVisible;
		else
			target.first = 0;
		if (gameType == 0) {
			if (card.column == piles[1].column) {
				piles[0].remove(card);
				piles[1].remove(card);
				stockCount--;
			} else {
				piles[foundationStart + card.column - piles[foundationStart].column].remove(card);
			}
		} else {
			for (int i = 1; i < piles.length; i++) {
				if (card.column == piles[i].column) {
					piles[i].remove(card);
					if (i < foundationStart)
						piles[0].remove(card);
				}
			}
		}
		card.fixedX = card.x << 8;
		card.fixedY = card.y << 8;
		card.targetX = cursorColumn * columnWidth;
		if (emptyTarget != 0) {
			card.targetY = tableauY + (target.count - 1) * 10;
		} else {
			// The card goes 10 px below the previous card, adjusted by `hidden`. If that passes
			// the window bottom, the new card is moved up 10 px to stay visible.
			card.targetY = target.cards[target.count - 2].y + (2 - hidden) * 10;
			if (card.targetY > tableauY + maxVisible * 10) {
				Card last = target.cards[target.count - 1];
				last.targetY = last.targetY - 10;
			}
		}
		moveDistance = Math.abs(card.targetX - card.x)
				+ Math.abs(card.targetY - card.y);
		if (moveDistance > 3 * boardSize / 4)
			moveSteps = 12;
		else if (moveDistance > boardSize / 2)
			moveSteps = 10;
		else if (moveDistance > boardSize / 4)
			moveSteps = 8;
		else
			moveSteps = 6;
		card.stepX = (card.targetX - card.x << 8) / moveSteps;
		card.stepY = (card.targetY - card.y << 8) / moveSteps;
		card.steps = moveSteps;
		card.face = 1;
		card.inTableau = true;
		card.selected = false;
		card.column = cursorColumn;
		card.moving = true;
		movingCards[movingCount++] = card;
		selectedCard = null;
		score++;
	}

	/**
	 * Resets the column's window to end at its top card. For example, 20 cards with `maxVisible`
	 * 12 give `last` 19 and `first` 7; an empty column gets `first` -1. `layoutPile` then places
	 * the cards.
	 */
	public final void refreshPile(int column) {
		Pile pile;
		(pile = tableau[column]).last = pile.count - 1;
		if (pile.count == 0)
			pile.first = -1;
		else if (pile.last - maxVisible > 0)
			pile.first = pile.last - maxVisible;
		else
			pile.first = 0;
		layoutPile(pile);
	}

	/**
	 * Refills `wasteCards` with the newest `wasteShown` waste cards and places them 10 px apart
	 * from the waste column. For example, with 2 waste cards and 3 slots, slot 0 is null and the
	 * two cards sit at +0 and +10.
	 */
	public final void updateWasteCards() {
		int shown = 0;
		for (int i = 0; i < wasteShown; i++) {
			Pile waste;
			if ((waste = piles[1]).count - wasteShown + i >= 0) {
				wasteCards[i] = waste.cards[waste.count - wasteShown + i];
				wasteCards[i].x = waste.column * columnWidth + shown * 10;
				shown++;
			} else {
				wasteCards[i] = null;
			}
		}
	}

	/**
	 * On the tableau a card needs the other colour, one rank lower, and cannot go on an ace (rank
	 * 1); for example a black 9 goes on a red 10. On a foundation it needs the same suit and one
	 * rank higher.
	 */
	public static boolean canStack(Card card, Card onto, boolean onTableau) {
		if (onTableau) {
			if (!card.sameColor(onto) && onto.rank != 1 && card.rank + 1 == onto.rank)
				return true;
			return false;
		}
		if (card.suit == onto.suit && card.rank == onto.rank + 1)
			return true;
		return false;
	}

	/**
	 * Returns true only when record `gameType + 2` holds more than one byte. `clearRecord` writes
	 * a single byte, which counts as no save. Any failure, such as a missing record, gives false;
	 * the store is closed before the result is returned.
	 */
	public final boolean hasSavedGame() {
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			try {
				byte[] record;
				if ((record = recordStore.getRecord(gameType + 2)).length <= 1)
					return false;
			} finally {
				recordStore.closeRecordStore();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Golf uses 7 five-card columns (screen columns 1 to 7), a 17-card stock in column 3 and a
	 * single foundation in column 5, which accounts for 35 + 17 = 52 cards. The last step turns
	 * the top stock card onto the foundation to start play.
	 */
	public final void initGolf() {
		topY = 15;
		tableauY = 2 * topY + cardHeight;
		movingCards = new Card[52];
		animQueue = new Card[52];
		deckSize = 52;
		tableauSize = 35;
		stockCount = 17;
		wasteShown = 1;
		pileColumns = new int[2];
		pileColumns[0] = 3;
		pileColumns[1] = 5;
		deckCards = new Card[deckSize];
		dealCards = new Card[tableauSize];
		firstColumn = 0;
		piles = new Pile[2];
		piles[0] = new Pile(stockCount, firstColumn + 3);
		foundationStart = 1;
		piles[1] = new Pile(52, firstColumn + 5);
		for (int i = 0; i < tableau.length; i++) {
			tableau[i] = new Pile();
			if (i < 1 || i > 7)
				tableau[i].count = -1;
		}
		createGolfDeck();
		copyDeck();
		dealGolf();
		dealStock();
		dealCards = null;
		moveToFoundation(piles[0].top(), false);
	}

	/**
	 * Builds only the cards that are dealt, here all 52.
	 */
	public final void createGolfDeck() {
		deckOrder = new int[52];
		for (int i = 0; i < deckOrder.length; i++)
			deckOrder[i] = i + 1;
		shuffleDeck();
		for (int i = 0; i < tableauSize + stockCount; i++)
			deckCards[i] = new Card(deckOrder[i], 0);
		deckOrder = null;
	}

	/**
	 * Deals row by row across the usable columns, so each column ends with 5 cards. Every card
	 * starts at the stock position and flies out later.
	 */
	public final void dealGolf() {
		for (int i = 0; i < tableau.length; i++) {
			if (tableau[i].count != -1)
				tableau[i] = new Pile(5, i + 2);
		}
		int index = 0;
		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < tableau.length; col++) {
				if (tableau[col].count != -1) {
					Card card;
					(card = dealCards[index++]).x = piles[0].column * columnWidth;
					card.y = topY;
					card.column = col;
					card.inTableau = true;
					card.arrived = false;
					tableau[col].add(card);
				}
			}
		}
	}

	/**
	 * Queues a 2-step move for each card that has not arrived, to row `row` of its column (10 px
	 * per row). `dealing` drops once the last column of row 4 has been reached.
	 */
	public final void animateGolfDeal() {
		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < tableau.length; col++) {
				if (tableau[col].count != -1 && !tableau[col].cards[row].arrived) {
					Card card;
					(card = tableau[col].cards[row]).fixedX = card.x << 8;
					card.fixedY = card.y << 8;
					card.targetX = col * columnWidth;
					card.targetY = tableauY + row * 10;
					card.steps = 2;
					card.stepX = (card.targetX - card.x << 8) / card.steps;
					card.stepY = (card.targetY - card.y << 8) / card.steps;
					card.moving = true;
					animQueue[queueCount++] = card;
				}
				if (col == tableau.length - 1 && row == 4)
					dealing = false;
			}
		}
	}

	/**
	 * An unused column (count -1) passes the first test and then draws nothing. An empty column,
	 * or one whose bottom card has not arrived, shows an outline.
	 */
	public final void drawGolfTableau(Graphics g) {
		System.out.println("drawTableau_golf NB_COLONNE = " + numCols);
		for (int i = 0; i < numCols; i++) {
			System.out.println("col = " + i);
			Pile pile;
			if ((pile = tableau[i]).count != 0
					&& (pile.count == -1 || pile.cards[0].arrived)) {
				if (pile.count > 0)
					pile.draw(g);
			} else {
				drawEmpty(g, i * columnWidth, tableauY);
			}
		}
	}

	/**
	 * The card must be one rank above or below the top, with no wrap between king and ace. For
	 * example, a 7 accepts a 6 or an 8, while a king accepts only a queen; the first two tests are
	 * special cases of the last two.
	 */
	public static boolean golfMatch(Card card, Card top) {
		if (top.rank == 1 && card.rank == 2 || top.rank == 13 && card.rank == 12
				|| card.rank == top.rank + 1 || card.rank == top.rank - 1)
			return true;
		return false;
	}

	/**
	 * Klondike uses 7 columns (screen columns 0 to 6) holding 28 cards, a 24-card stock in column
	 * 0, the waste in column 1 and four foundations in columns 3 to 6.
	 */
	public final void initKlondike() {
		topY = 10;
		tableauY = 2 * topY + cardHeight;
		movingCards = new Card[52];
		animQueue = new Card[52];
		maxVisible = (boardBottom - tableauY) / 10;
		deckSize = 52;
		tableauSize = 28;
		stockCount = 24;
		wasteShown = 3;
		wasteCards = new Card[3];
		wasteCards[0] = wasteCards[1] = wasteCards[2] = null;
		firstColumn = 2;
		firstColumn = 0;
		pileColumns = new int[6];
		pileColumns[0] = firstColumn;
		pileColumns[1] = firstColumn + 1;
		for (int i = 2; i < 6; i++)
			pileColumns[i] = i + firstColumn + 1;
		deckCards = new Card[deckSize];
		dealCards = new Card[tableauSize];
		foundationStart = 2;
		piles = new Pile[6];
		piles[0] = new Pile(stockCount, firstColumn);
		piles[1] = new Pile(stockCount, firstColumn + 1);
		for (int i = foundationStart; i < piles.length; i++)
			piles[i] = new Pile(13, i + firstColumn + 1);
		for (int i = 0; i < tableau.length; i++) {
			tableau[i] = new Pile();
			if (i < firstColumn || i > firstColumn + 6)
				tableau[i].count = -1;
		}
		createKlondikeDeck();
		copyDeck();
		dealKlondike();
		dealStock();
	}

	/**
	 * Cards are dealt column by column, so the last card of each column has index 0, 2, 5, 9, 14,
	 * 20 and 27. `faceUpIndex` produces these by adding 2, 3, 4 and so on. Those cards get face
	 * value 0 and the rest get 2.
	 */
	public final void createKlondikeDeck() {
		deckOrder = new int[52];
		for (int i = 0; i < deckOrder.length; i++)
			deckOrder[i] = i + 1;
		shuffleDeck();
		// the last card of each column is dealt face up
		int faceUpIndex = 0;
		int step = 2;
		for (int i = 0; i < tableauSize; i++) {
			if (i == faceUpIndex) {
				deckCards[i] = new Card(deckOrder[i], 0);
				faceUpIndex += step++;
			} else {
				deckCards[i] = new Card(deckOrder[i], 2);
			}
		}
		for (int i = tableauSize; i < tableauSize + stockCount; i++)
			deckCards[i] = new Card(deckOrder[i], 0);
		deckOrder = null;
	}

	/**
	 * Column c gets c + 1 cards, 28 in all, with the whole column inside its window.
	 */
	public final void dealKlondike() {
		for (int i = 0; i < tableau.length; i++) {
			if (tableau[i].count != -1)
				tableau[i] = new Pile(20, i);
		}
		int index = 0;
		int size = 1;
		for (int col = 0; col < tableau.length; col++) {
			Pile pile;
			if ((pile = tableau[col]).count != -1) {
				for (int j = 0; j < size; j++) {
					Card card;
					(card = dealCards[index++]).x = piles[0].column * columnWidth;
					card.y = topY;
					card.inTableau = true;
					card.arrived = false;
					card.column = col;
					pile.add(card);
				}
				pile.first = 0;
				pile.last = pile.count - 1;
				size++;
			}
		}
		dealCards = null;
	}

	/**
	 * Animates row by row, so cards fly out in the familiar diagonal deal. `dealing` drops when
	 * row 6 reaches the last column.
	 */
	public final void animateKlondikeDeal() {
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < tableau.length; col++) {
				Pile pile;
				if ((pile = tableau[col]).count != -1 && row < pile.count
						&& !pile.cards[row].arrived) {
					Card card;
					(card = pile.cards[row]).fixedX = card.x << 8;
					card.fixedY = card.y << 8;
					card.targetX = col * columnWidth;
					card.targetY = tableauY + row * 10;
					card.steps = 2;
					card.stepX = (card.targetX - card.x << 8) / card.steps;
					card.stepY = (card.targetY - card.y << 8) / card.steps;
					card.moving = true;
					animQueue[queueCount++] = card;
				}
				if (col == tableau.length - 1 && row == 6)
					dealing = false;
			}
		}
	}

	/**
	 * During animations, the card under the top (or an outline) is drawn first, so a column whose
	 * top is flying still looks filled. When idle, a face-up ace on top goes to its foundation and
	 * a face-down top is turned over. Arrows mark cards hidden above or below the window.
	 */
	public final void drawKlondikeTableau(Graphics g) {
		for (int i = 0; i < numCols; i++) {
			Pile pile;
			if ((pile = tableau[i]).count != -1) {
				if (movingCount != 0 || queueCount != 0) {
					// `first + last == count - 1` holds when `first` is 0 and the window ends at
					// the top, so no cards are scrolled out.
					if (pile.count > 1 && pile.first + pile.last == pile.count - 1
							&& !pile.cards[0].moving)
						pile.cards[pile.count - 2].draw(g, true);
					else
						drawEmpty(g, i * columnWidth, tableauY);
				}
				if (pile.count != 0 && pile.cards[0].arrived) {
					if (movingCount == 0 && queueCount == 0 && pile.top().rank == 1
							&& pile.top().isFaceUp()) {
						moveToFoundation(pile.top(), true);
						if (pile.last < pile.count - 1)
							refreshPile(i);
						if (pile.last > 0)
							pile.last--;
						if (pile.first > 0) {
							pile.first--;
							layoutPile(pile);
						}
					} else {
						if (queueCount == 0 && movingCount == 0 && pile.count > 0
								&& !pile.top().isFaceUp())
							flipCard(pile.top());
						pile.drawColumn(g);
					}
				} else {
					drawEmpty(g, i * columnWidth, tableauY);
				}
				if (pile.first > 0)
					drawArrow(g, i * columnWidth, tableauY, 1);
				if (pile.last < pile.count - 1)
					drawArrow(g, i * columnWidth, tableauY, 0);
			}
		}
	}

	/**
	 * Fills the fan from the waste top, leaving out cards still queued to arrive. An ace on top
	 * goes to its foundation as soon as nothing is moving.
	 */
	public final void drawKlondikeWaste(Graphics g) {
		Pile waste = piles[1];
		for (int i = 0; i < wasteShown; i++) {
			if (waste.count - wasteCards.length + i - queueCount >= 0)
				wasteCards[i] = waste.cards[waste.count - wasteCards.length + i - queueCount];
			else
				wasteCards[i] = null;
		}
		if (waste.count != 0 && movingCount == 0 && queueCount == 0
				&& wasteShown > 0 && waste.top().rank == 1) {
			moveToFoundation(waste.top(), true);
			updateWasteCards();
			return;
		}
		if (waste.count != 0) {
			for (int i = 0; i < wasteCards.length; i++) {
				Card card;
				if ((card = wasteCards[i]) != null && card.isFaceUp())
					card.draw(g, card == waste.top());
			}
			return;
		}
		drawEmpty(g, waste.column * columnWidth, topY);
	}

	/**
	 * Handles one tap at the cursor. A double tap on a column or on the waste sends that top card
	 * to its suit foundation if it stacks. Otherwise a tap selects, deselects or completes a move:
	 * to a column when the card stacks or is a king on an empty column, or to a foundation under
	 * the cursor. A move that does not fit clears the selection.
	 */
	public final void klondikeTap() {
		if (System.currentTimeMillis() - lastTapTime < 300L) {
			if (lastTapColumn == cursorColumn && lastTapInTableau == cursorInTableau
					&& tableau[cursorColumn].count > 0)
				doubleTap = true;
		} else {
			lastTapColumn = cursorColumn;
			lastTapInTableau = cursorInTableau;
		}
		lastTapTime = System.currentTimeMillis();
		Pile column = tableau[cursorColumn];
		Pile waste = piles[1];
		if (cursorInTableau) {
			if (doubleTap) {
				// Only the selected top card is sent, and only onto a non-empty foundation; aces
				// go by themselves during painting.
				if (movingCount == 0 && selectedCard == column.top() && column.count > 0
						&& piles[foundationStart + column.top().suit].count > 0
						&& canStack(column.top(), piles[foundationStart + column.top().suit].top(), false)) {
					moveToFoundation(column.top(), true);
					if (column.last > 0)
						column.last--;
					if (column.first > 0) {
						column.first--;
						layoutPile(column);
					}
				}
				doubleTap = false;
				return;
			}
			if (column.count > 0 && column.top().selected) {
				for (int i = column.count - 1; i >= 0 && column.cards[i].selected; i--)
					column.cards[i].selected = false;
				selectedCard = null;
			} else {
				if (selectedCard == null) {
					if (column.count > 0)
						selectKlondikeRun();
					return;
				}
				if (selectedCard.inTableau) {
					if (column.count > 0 && canStack(selectedCard, column.top(), true)
							|| column.count == 0 && selectedCard.rank == 13) {
						moveSequence();
						return;
					}
					Pile source;
					for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0; i--) {
						if (source.cards[i].selected)
							source.cards[i].selected = false;
					}
					selectedCard = null;
				} else if (waste.count > 0 && waste.top().selected) {
					if (column.count > 0) {
						if (canStack(waste.top(), column.top(), true)) {
							moveToColumn(waste.top());
							updateWasteCards();
							layoutPile(column);
							return;
						}
						waste.top().selected = false;
						selectedCard = null;
					} else {
						if (waste.top().rank == 13) {
							moveToColumn(waste.top());
							updateWasteCards();
							layoutPile(column);
							return;
						}
						waste.top().selected = false;
						selectedCard = null;
					}
				} else {
					Pile foundation = piles[foundationStart + selectedCard.column
							- piles[foundationStart].column];
					if (column.count > 0 && canStack(foundation.top(), column.top(), true)
							|| column.count == 0 && selectedCard.rank == 13) {
						moveToColumn(foundation.top());
						layoutPile(column);
						return;
					}
					foundation.top().selected = false;
					selectedCard = null;
				}
			}
		} else {
			// With `firstColumn` 0, a foundation in column c is `piles[c - 1]`, so columns 3 to 6
			// map to slots 2 to 5.
			Pile foundation = piles[foundationStart + cursorColumn - piles[foundationStart].column];
			if (cursorColumn == piles[1].column) {
				if (doubleTap) {
					if (movingCount == 0 && waste.count != 0
							&& piles[foundationStart + waste.top().suit].count > 0
							&& canStack(waste.top(), piles[foundationStart + waste.top().suit].top(), false)) {
						moveToFoundation(waste.top(), true);
						updateWasteCards();
					}
					doubleTap = false;
					return;
				}
				if (waste.top().selected) {
					waste.top().selected = false;
					selectedCard = null;
				} else if (selectedCard != null) {
					if (selectedCard.inTableau) {
						Pile source;
						for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0; i--) {
							if (source.cards[i].selected)
								source.cards[i].selected = false;
						}
						selectedCard = null;
					} else {
						piles[foundationStart + selectedCard.column
								- piles[foundationStart].column].top().selected = false;
						selectedCard = null;
					}
				} else {
					waste.top().selected = true;
					selectedCard = waste.top();
				}
			} else if (foundation.count > 0 && foundation.top().selected) {
				foundation.top().selected = false;
				selectedCard = null;
			} else if (selectedCard != null) {
				if (selectedCard.inTableau) {
					Pile source = tableau[selectedCard.column];
					if (movingCount == 0 && piles[cursorColumn - firstColumn - 1].count > 0
							&& canStack(tableau[selectedCard.column].top(),
									piles[cursorColumn - firstColumn - 1].top(), false)) {
						moveToFoundation(source.top(), true);
						if (source.last > 0)
							source.last--;
						if (source.first > 0) {
							source.first--;
							layoutPile(source);
							return;
						}
					} else {
						for (int i = source.count - 1; i >= 0; i--) {
							if (source.cards[i].selected)
								source.cards[i].selected = false;
						}
						selectedCard = null;
					}
					return;
				}
				if (selectedCard.column == waste.column) {
					if (movingCount == 0 && piles[cursorColumn - firstColumn - 1].count > 0
							&& canStack(piles[1].top(), piles[cursorColumn - firstColumn - 1].top(), false)) {
						moveToFoundation(waste.top(), true);
						updateWasteCards();
						return;
					}
					waste.top().selected = false;
					selectedCard = null;
				} else {
					piles[foundationStart + selectedCard.column
							- piles[foundationStart].column].top().selected = false;
					selectedCard = null;
				}
			} else {
				if (foundation.count <= 0)
					return;
				foundation.top().selected = true;
				selectedCard = foundation.top();
			}
		}
	}

	/**
	 * Selects from the tapped card to the top only if every pair in that stretch stacks by tableau
	 * rules. Otherwise nothing is selected.
	 */
	public final void selectKlondikeRun() {
		Pile column = tableau[cursorColumn];
		boolean ordered = true;
		for (int i = cursorRow + column.first; i < column.count - 1; i++) {
			if (!canStack(column.cards[i + 1], column.cards[i], true))
				ordered = false;
		}
		if (ordered) {
			for (int i = cursorRow + column.first; i < column.count; i++)
				column.cards[i].selected = true;
			selectedCard = column.cards[cursorRow + column.first];
		}
	}

	/**
	 * FreeCell uses 8 columns (screen columns 1 to 8), four one-card free cells in columns 1 to 4
	 * and four foundations in columns 5 to 8. All 52 cards are dealt, so there is no stock.
	 */
	public final void initFreecell() {
		topY = 10;
		tableauY = 2 * topY + cardHeight;
		movingCards = new Card[52];
		animQueue = new Card[52];
		maxVisible = (boardBottom - tableauY) / 10;
		deckSize = 52;
		tableauSize = 52;
		moveCapacity = 0;
		emptyColumns = 0;
		maxRank = 1;
		deckCards = new Card[deckSize];
		firstColumn = 1;
		pileColumns = new int[8];
		for (int i = 0; i < pileColumns.length; i++)
			pileColumns[i] = i + firstColumn;
		foundationStart = 4;
		piles = new Pile[8];
		for (int i = 0; i < foundationStart; i++)
			piles[i] = new Pile(1, pileColumns[i]);
		for (int i = foundationStart; i < piles.length; i++)
			piles[i] = new Pile(13, pileColumns[i]);
		for (int i = 0; i < tableau.length; i++) {
			tableau[i] = new Pile();
			if (i == firstColumn - 1 || i == firstColumn + 8)
				tableau[i].count = -1;
		}
		createDeck();
		dealFreecell();
	}

	/**
	 * Columns 1 to 4 get 7 cards and columns 5 to 8 get 6, giving 28 + 24 = 52.
	 */
	public final void dealFreecell() {
		for (int i = 0; i < tableau.length; i++) {
			if (tableau[i].count != -1)
				tableau[i] = new Pile(20, i);
		}
		int index = 0;
		for (int col = 0; col < tableau.length; col++) {
			if (tableau[col].count != -1) {
				for (int row = 0; row < 7; row++) {
					// only the first four columns get a seventh card
					if (col < firstColumn + 4 || row != 6) {
						System.out.println("numCard = " + index);
						Card card;
						(card = deckCards[index]).inTableau = true;
						card.column = col;
						card.arrived = false;
						tableau[col].add(card);
						index++;
					}
				}
			}
		}
		for (int col = 0; col < numCols; col++) {
			tableau[col].first = 0;
			tableau[col].last = tableau[col].count - 1;
		}
		dealCards = null;
	}

	/**
	 * Row 6 stops at the first short column, which also ends the deal.
	 */
	public final void animateFreecellDeal() {
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < tableau.length; col++) {
				if (col >= firstColumn + 4 && row == 6) {
					dealing = false;
					break;
				}
				if (tableau[col].count != -1 && !tableau[col].cards[row].arrived) {
					Card card;
					(card = tableau[col].cards[row]).fixedX = card.x << 8;
					card.fixedY = card.y << 8;
					card.targetX = col * columnWidth;
					card.targetY = tableauY + row * 10;
					card.steps = 2;
					card.stepX = (card.targetX - card.x << 8) / card.steps;
					card.stepY = (card.targetY - card.y << 8) / card.steps;
					card.moving = true;
					animQueue[queueCount++] = card;
				}
			}
		}
	}

	/**
	 * Draws the columns like Klondike and counts empty ones for `freecellTap`. When idle, the top
	 * card goes to its foundation if it is an ace, or the next card of its suit at most one rank
	 * above `maxRank`.
	 */
	public final void drawFreecellTableau(Graphics g) {
		emptyColumns = 0;
		for (int i = 0; i < tableau.length; i++) {
			if (tableau[i].count != -1) {
				Pile pile = tableau[i];
				if (movingCount != 0 || queueCount != 0) {
					if (pile.count > 1 && pile.first + pile.last == pile.count - 1
							&& !pile.cards[0].moving)
						pile.cards[pile.count - 2].draw(g, true);
					else
						drawEmpty(g, i * columnWidth, tableauY);
				}
				if (pile.count != 0 && pile.cards[0].arrived) {
					if (movingCount == 0 && queueCount == 0
							&& (pile.top().rank == 1 || piles[foundationStart + pile.top().suit].count > 0
									&& pile.top().rank <= maxRank + 1
									&& canStack(pile.top(), piles[foundationStart + pile.top().suit].top(), false))) {
						moveToFoundation(pile.top(), true);
						if (pile.last < pile.count - 1)
							refreshPile(i);
						if (pile.last > 0)
							pile.last--;
						if (pile.first > 0 || pile.first == 0 && pile.last == maxVisible) {
							pile.first--;
							layoutPile(pile);
						}
						if (pile.count <= 0) {
							emptyColumns++;
							drawEmpty(g, i * columnWidth, tableauY);
						} else {
							pile.drawColumn(g);
						}
					} else {
						pile.drawColumn(g);
					}
				} else {
					if (pile.count == 0)
						emptyColumns++;
					drawEmpty(g, i * columnWidth, tableauY);
				}
				if (pile.first > 0)
					drawArrow(g, i * columnWidth, tableauY, 1);
				if (pile.last < pile.count - 1)
					drawArrow(g, i * columnWidth, tableauY, 0);
			}
		}
	}

	/**
	 * `moveCapacity` starts at 5 and drops by one for each occupied cell. When idle, a cell card
	 * that is next on its foundation and not above `maxRank` + 1 is sent there.
	 */
	public final void drawFreeCells(Graphics g) {
		moveCapacity = 5;
		for (int i = 0; i < foundationStart; i++) {
			Pile cell = piles[i];
			drawEmpty(g, cell.column * columnWidth, topY);
			if (movingCount == 0 && cell.count > 0
					&& piles[foundationStart + cell.top().suit].count > 0
					&& cell.top().rank <= maxRank + 1
					&& canStack(cell.top(), piles[foundationStart + cell.top().suit].top(), false)) {
				moveCellToFoundation(cell.top(), piles[foundationStart + cell.top().suit].top());
				moveCapacity--;
			} else if (cell.count > 0) {
				cell.top().draw(g, true);
				moveCapacity--;
				continue;
			}
			drawEmpty(g, cell.column * columnWidth, topY);
		}
	}

	/**
	 * Handles taps on the tableau, the free cells and the foundations. A multi-card move needs
	 * `selectedCount` within the capacity, and a single tableau card may go to an empty free cell.
	 * Cell cards may move to columns, to another empty cell or to foundations. A double tap on a
	 * column or cell top sends it to its foundation if it stacks.
	 */
	public final void freecellTap() {
		if (System.currentTimeMillis() - lastTapTime < 300L) {
			if (lastTapColumn == cursorColumn && lastTapInTableau == cursorInTableau
					&& (cursorInTableau && tableau[cursorColumn].count > 0 || !cursorInTableau
							&& piles[cursorColumn - firstColumn].count > 0 && cursorColumn < piles[foundationStart].column))
				doubleTap = true;
		} else {
			lastTapColumn = cursorColumn;
			lastTapInTableau = cursorInTableau;
		}
		lastTapTime = System.currentTimeMillis();
		Pile column = tableau[cursorColumn];
		if (cursorInTableau) {
			if (doubleTap) {
				if (movingCount == 0 && selectedCard == column.top() && column.count > 0
						&& piles[foundationStart + column.top().suit].count > 0
						&& canStack(column.top(), piles[foundationStart + column.top().suit].top(), false)) {
					moveToFoundation(column.top(), true);
					if (column.last > 0)
						column.last--;
					if (column.first > 0 || column.first == 0 && column.last == maxVisible) {
						column.first--;
						layoutPile(column);
					}
				}
				doubleTap = false;
			} else if (column.count > 0 && column.top().selected) {
				for (int i = column.count - 1; i >= 0 && column.cards[i].selected; i--)
					column.cards[i].selected = false;
				selectedCard = null;
			} else if (selectedCard == null) {
				if (column.count > 0)
					selectFreecellRun();
			} else if (selectedCard.inTableau) {
				// how many cards may move at once depends on the free columns
				if (column.count > 0)
					moveCapacity = moveCapacity * (emptyColumns + 1);
				else
					moveCapacity = moveCapacity * emptyColumns;
				if (selectedCount <= moveCapacity
						&& (column.count == 0 || column.count > 0 && canStack(selectedCard, column.top(), true))) {
					moveSequence();
					// Puts the cursor on the new top row of the target column.
					cursorRow = column.last - column.first;
				} else {
					Pile source;
					for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0; i--) {
						if (source.cards[i].selected)
							source.cards[i].selected = false;
					}
					selectedCard = null;
				}
			} else if (column.count == 0
					|| canStack(piles[selectedCard.column - firstColumn].top(), column.top(), true)) {
				moveCellToColumn(piles[selectedCard.column - firstColumn].top());
				layoutPile(column);
			} else {
				piles[selectedCard.column - firstColumn].top().selected = false;
				selectedCard = null;
			}
		} else {
			Pile cell = piles[cursorColumn - firstColumn];
			if (doubleTap) {
				if (cursorColumn - firstColumn < foundationStart && cell.count != 0
						&& piles[foundationStart + cell.top().suit].count > 0
						&& canStack(cell.top(), piles[foundationStart + cell.top().suit].top(), false))
					moveCellToFoundation(cell.top(), piles[foundationStart + cell.top().suit].top());
				doubleTap = false;
			} else if (cell.count > 0 && cell.top().selected) {
				cell.top().selected = false;
				selectedCard = null;
			} else if (selectedCard != null) {
				if (selectedCard.inTableau) {
					Pile source = tableau[selectedCard.column];
					// A cursor column above `foundationStart` is a foundation here, because the
					// cells occupy columns 1 to 4.
					if (cursorColumn > foundationStart) {
						if (movingCount == 0 && cell.count > 0
								&& canStack(source.top(), cell.top(), false)) {
							moveToFoundation(source.top(), true);
							if (source.last > 0)
								source.last--;
							if (source.first > 0 || source.first == 0 && source.last == maxVisible) {
								source.first--;
								layoutPile(source);
							}
						} else {
							for (int i = source.count - 1; i >= 0; i--) {
								if (source.cards[i].selected)
									source.cards[i].selected = false;
							}
							selectedCard = null;
						}
					} else if (cell.count != 1 && selectedCount == 1) {
						moveToFreeCell(source.top());
						if (source.last > 0)
							source.last--;
						if (source.first > 0 || source.first == 0 && source.last == maxVisible) {
							source.first--;
							layoutPile(source);
						}
					} else {
						for (int i = source.count - 1; i >= 0; i--) {
							if (source.cards[i].selected)
								source.cards[i].selected = false;
						}
						selectedCard = null;
					}
				} else if ((selectedCard.column <= foundationStart || cursorColumn <= foundationStart)
						&& (cell.count == 0 ? cursorColumn <= foundationStart : cursorColumn > foundationStart && canStack(selectedCard, cell.top(), false))) {
					moveToFreeCell(piles[selectedCard.column - firstColumn].top());
				} else {
					piles[selectedCard.column - firstColumn].top().selected = false;
					selectedCard = null;
				}
			} else if (cell.count > 0 && cell.top().rank != 1) {
				cell.top().selected = true;
				selectedCard = cell.top();
			}
		}
		lastTapTime = System.currentTimeMillis();
	}

	/**
	 * Like `selectKlondikeRun`, and it also counts the selected cards in `selectedCount` for the
	 * capacity check.
	 */
	public final void selectFreecellRun() {
		selectedCount = 0;
		Pile column = tableau[cursorColumn];
		boolean ordered = true;
		for (int i = cursorRow + column.first; i < column.count - 1; i++) {
			if (!canStack(column.cards[i + 1], column.cards[i], true))
				ordered = false;
		}
		if (ordered) {
			for (int i = cursorRow + column.first; i < column.count; i++) {
				column.cards[i].selected = true;
				selectedCount++;
			}
			selectedCard = column.cards[cursorRow + column.first];
		}
	}

	/**
	 * The destination is the pile under the cursor, which may be a free cell or a foundation. The
	 * card leaves its tableau column or its old pile.
	 */
	public final void moveToFreeCell(Card card) {
		piles[cursorColumn - firstColumn].add(card);
		if (card.inTableau)
			tableau[card.column].remove(card);
		else
			piles[card.column - firstColumn].remove(card);
		card.targetX = piles[cursorColumn - firstColumn].column * columnWidth;
		card.targetY = topY;
		card.fixedX = card.x << 8;
		card.fixedY = card.y << 8;
		moveDistance = Math.abs(card.targetX - card.x)
				+ Math.abs(card.targetY - card.y);
		if (moveDistance > 3 * boardSize / 4)
			moveSteps = 12;
		else if (moveDistance > boardSize / 2)
			moveSteps = 10;
		else if (moveDistance > boardSize / 4)
			moveSteps = 8;
		else
			moveSteps = 6;
		card.stepX = (card.targetX - card.x << 8) / moveSteps;
		card.stepY = (card.targetY - card.y << 8) / moveSteps;
		card.steps = moveSteps;
		card.column = piles[cursorColumn - firstColumn].column;
		card.face = 1;
		card.selected = false;
		card.inTableau = false;
		card.moving = true;
		movingCards[movingCount++] = card;
		selectedCard = null;
		score++;
	}

	/**
	 * The destination is the pile in the target card's column, and the card leaves the pile in its
	 * own column.
	 */
	public final void moveCellToFoundation(Card card, Card target) {
		Pile foundation;
		(foundation = piles[target.column - firstColumn]).add(card);
		piles[card.column - firstColumn].remove(card);
		Card moved;
		(moved = foundation.top()).fixedX = moved.x << 8;
		moved.fixedY = moved.y << 8;
		moved.targetX = foundation.column * columnWidth;
		moved.targetY = topY;
		moveDistance = Math.abs(moved.targetX - moved.x)
				+ Math.abs(moved.targetY - moved.y);
		if (moveDistance > 3 * boardSize / 4)
			moveSteps = 12;
		else if (moveDistance > boardSize / 2)
			moveSteps = 10;
		else if (moveDistance > boardSize / 4)
			moveSteps = 8;
		else
			moveSteps = 6;
		moved.stepX = (moved.targetX - moved.x << 8) / moveSteps;
		moved.stepY = (moved.targetY - moved.y << 8) / moveSteps;
		moved.steps = moveSteps;
		moved.column = foundation.column;
		moved.face = 1;
		moved.selected = false;
		moved.inTableau = false;
		moved.moving = true;
		movingCards[movingCount++] = moved;
		selectedCard = null;
		score++;
	}

	/**
	 * Same placement as `moveToColumn`, but the card always comes from a free pile.
	 */
	public final void moveCellToColumn(Card card) {
		int emptyTarget = 0;
		Pile target;
		int hidden = (target = tableau[cursorColumn]).count - target.last;
		if (target.count == 0)
			emptyTarget = 1;
		target.add(card);
		piles[card.column - firstColumn].remove(card);
		target.last = target.count - 1;
		if (target.last - maxVisible > 0)
			target.first = target.last - maxVisible;
		else
			target.first = 0;
		card.fixedX = card.x << 8;
		card.fixedY = card.y << 8;
		card.targetX = cursorColumn * columnWidth;
		if (emptyTarget != 0) {
			card.targetY = tableauY + (target.count - 1) * 10;
		} else {
			card.targetY = target.cards[target.count - 2].y + (2 - hidden) * 10;
			if (card.targetY > tableauY + maxVisible * 10) {
				Card last = target.cards[target.count - 1];
				last.targetY = last.targetY - 10;
			}
		}
		moveDistance = Math.abs(card.targetX - card.x)
				+ Math.abs(card.targetY - card.y);
		if (moveDistance > 3 * boardSize / 4)
			moveSteps = 12;
		else if (moveDistance > boardSize / 2)
			moveSteps = 10;
		else if (moveDistance > boardSize / 4)
			moveSteps = 8;
		else
			moveSteps = 6;
		card.stepX = (card.targetX - card.x << 8) / moveSteps;
		card.stepY = (card.targetY - card.y << 8) / moveSteps;
		card.steps = moveSteps;
		card.face = 1;
		card.inTableau = true;
		card.selected = false;
		card.column = cursorColumn;
		card.moving = true;
		movingCards[movingCount++] = card;
		selectedCard = null;
		score++;
	}

	/**
	 * Spider uses two 52-card decks: 54 cards in 10 columns, a 50-card stock in column 0 and eight
	 * run piles in slots 1 to 8.
	 */
	public final void initSpider() {
		topY = 10;
		tableauY = 2 * topY + cardHeight;
		movingCards = new Card[52];
		animQueue = new Card[104];
		maxVisible = (boardBottom - tableauY) / 10;
		completedRuns = 0;
		deckSize = 104;
		tableauSize = 54;
		stockCount = 50;
		firstColumn = 0;
		deckCards = new Card[deckSize];
		piles = new Pile[9];
		piles[0] = new Pile(stockCount, firstColumn + 2);
		piles[0].column = firstColumn;
		foundationStart = firstColumn + 1;
		for (int i = foundationStart; i < piles.length; i++)
			piles[i] = new Pile(13, i + 1);
		for (int i = 0; i < tableau.length; i++)
			tableau[i] = new Pile();
		createSpiderDeck();
		dealSpider();
		dealStock();
		autoColumn = -1;
	}

	/**
	 * Each number 1 to 52 appears twice. After the shuffle the first 44 cards get face value 2,
	 * the next 10 (the column tops) get 0, and the stock gets 0.
	 */
	public final void createSpiderDeck() {
		deckOrder = new int[104];
		for (int i = 0; i < deckOrder.length / 2; i++) {
			deckOrder[i] = i + 1;
			deckOrder[deckOrder.length / 2 + i] = i + 1;
		}
		shuffleDeck();
		for (int i = 0; i < tableauSize - 10; i++)
			deckCards[i] = new Card(deckOrder[i], 2);
		for (int i = tableauSize - 10; i < tableauSize; i++)
			deckCards[i] = new Card(deckOrder[i], 0);
		for (int i = tableauSize; i < tableauSize + stockCount; i++)
			deckCards[i] = new Card(deckOrder[i], 0);
		deckOrder = null;
	}

	/**
	 * Deals 6 rows; only columns 0 to 3 get a sixth card, giving 4 x 6 + 6 x 5 = 54. Cards 44 to
	 * 53 end up as the ten column tops, and each column's `runStart` begins at its top.
	 */
	public final void dealSpider() {
		for (int col = firstColumn; col < tableau.length + firstColumn; col++) {
			if (tableau[col - firstColumn].count != -1)
				tableau[col - firstColumn] = new Pile(104, col + 2);
		}
		int index = 0;
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < tableau.length; col++) {
				if (col <= 3 || row != 5) {
					Card card;
					(card = deckCards[index++]).x = piles[0].column * columnWidth;
					card.y = topY;
					card.inTableau = true;
					card.column = col;
					card.arrived = false;
					tableau[col].add(card);
				}
			}
		}
		for (int col = 0; col < numCols; col++) {
			Pile pile;
			(pile = tableau[col]).runStart = pile.top();
			pile.first = 0;
			pile.last = pile.count - 1;
		}
		dealCards = null;
	}

	/**
	 * Spider cards arrive in one step each. Row 5 stops at column 4, which also ends the deal.
	 */
	public final void animateSpiderDeal() {
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < tableau.length; col++) {
				Card card = tableau[col].cards[row];
				if (col > 3 && row == 5) {
					dealing = false;
					break;
				}
				if (!card.arrived) {
					card.fixedX = card.x << 8;
					card.fixedY = card.y << 8;
					card.targetX = col * columnWidth;
					card.targetY = tableauY + row * 10;
					card.steps = 1;
					card.stepX = (card.targetX - card.x << 8) / card.steps;
					card.stepY = (card.targetY - card.y << 8) / card.steps;
					card.moving = true;
					animQueue[queueCount++] = card;
				}
			}
		}
	}

	/**
	 * When idle, a face-down top is turned over. If the column is `autoColumn`, its top card moves
	 * to the run piles and the run start is recomputed. This repeats once per idle frame until a
	 * king has moved, which ends the clear-out.
	 */
	public final void drawSpiderTableau(Graphics g) {
		for (int i = 0; i < numCols; i++) {
			Pile pile = tableau[i];
			if (movingCount != 0 || queueCount != 0) {
				if (pile.count > 1 && pile.first + pile.last == pile.count - 1
						&& !pile.cards[0].moving)
					pile.cards[pile.count - 2].draw(g, true);
				else
					drawEmpty(g, i * columnWidth, tableauY);
			}
			if (pile.count != 0 && pile.cards[0].arrived) {
				if (queueCount == 0 && movingCount == 0) {
					if (pile.count > 0 && !pile.top().isFaceUp()) {
						flipCard(pile.top());
					} else if (autoColumn == i) {
						if (pile.top().rank == 13)
							autoColumn = -1;
						moveSpiderRun(pile.top());
						updateRunStart(i);
					}
				}
				if (pile.count != 0)
					pile.drawColumn(g);
				else
					drawEmpty(g, i * columnWidth, tableauY);
			} else {
				drawEmpty(g, i * columnWidth, tableauY);
			}
			if (pile.first > 0 && !pile.top().moving)
				drawArrow(g, i * columnWidth, tableauY, 1);
			if (pile.last < pile.count - 1 && !pile.top().moving)
				drawArrow(g, i * columnWidth, tableauY, 0);
		}
	}

	/**
	 * Spider order ignores suit: the card must be exactly one rank below.
	 */
	public static boolean spiderFollows(Card card, Card onto) {
		if (card.rank + 1 == onto.rank)
			return true;
		return false;
	}

	/**
	 * Selects from the tapped card to the top only if the tapped card lies at or below `runStart`,
	 * the deepest card of the same-suit descending run on top.
	 */
	public final void selectSpiderRun() {
		Pile column = tableau[cursorColumn];
		int index = cursorRow + column.first;
		if (column.cards[index].y >= column.runStart.y) {
			for (int i = index; i < column.count; i++)
				column.cards[i].selected = true;
			selectedCard = column.cards[index];
		}
	}

	/**
	 * Takes the top of the cursor column, not of the card's own column, so the cursor must be on
	 * the column being cleared. The card lands in the run pile's screen column, `completedRuns +
	 * 1`.
	 */
	public final void moveSpiderRun(Card card) {
		tableau[cursorColumn].removeTop();
		piles[completedRuns].add(card);
		card.fixedX = card.x << 8;
		card.fixedY = card.y << 8;
		card.targetX = (completedRuns + 1) * columnWidth;
		card.targetY = topY;
		moveSteps = 4;
		card.stepX = (card.targetX - card.x << 8) / moveSteps;
		card.stepY = (card.targetY - card.y << 8) / moveSteps;
		card.steps = moveSteps;
		card.column = completedRuns + 2;
		card.face = 1;
		card.inTableau = false;
		card.selected = false;
		card.moving = true;
		animQueue[queueCount++] = card;
		refreshPile(cursorColumn);
	}

	/**
	 * Walks down from the top while the card above is face up, of the same suit and one rank
	 * higher. For example, with 9♠ 8♠ 7♥ on top, the walk stops at 7♥. An empty column ends at
	 * index -1, which gives null.
	 */
	public final void updateRunStart(int column) {
		Pile pile;
		int i;
		for (i = (pile = tableau[column]).count - 1; i > 0 && pile.cards[i - 1].isFaceUp()
				&& pile.cards[i].suit == pile.cards[i - 1].suit
				&& pile.cards[i].rank + 1 == pile.cards[i - 1].rank; i--) {
		}
		if (i >= 0)
			pile.runStart = pile.cards[i];
		else
			pile.runStart = null;
	}

	/**
	 * Canfield uses a 13-card reserve in column 0, four one-card columns in columns 3 to 6 and a
	 * 35-card stock and waste in columns 0 and 1. The foundations sit in the top row over columns
	 * 3 to 6.
	 */
	public final void initCanfield() {
		topY = 10;
		tableauY = 2 * topY + cardHeight;
		movingCards = new Card[52];
		animQueue = new Card[52];
		maxVisible = (boardBottom - tableauY) / 10;
		deckSize = 52;
		tableauSize = 17;
		stockCount = 35;
		wasteShown = 3;
		wasteCards = new Card[3];
		wasteCards[0] = wasteCards[1] = wasteCards[2] = null;
		firstColumn = 0;
		pileColumns = new int[6];
		pileColumns[0] = firstColumn;
		pileColumns[1] = firstColumn + 1;
		for (int i = 2; i < 6; i++)
			pileColumns[i] = i + firstColumn + 1;
		deckCards = new Card[deckSize];
		dealCards = new Card[tableauSize];
		piles = new Pile[6];
		piles[0] = new Pile(stockCount, firstColumn);
		piles[1] = new Pile(stockCount, firstColumn + 1);
		foundationStart = 2;
		for (int i = foundationStart; i < piles.length; i++)
			piles[i] = new Pile(13, i + firstColumn + 1);
		for (int i = 0; i < tableau.length; i++) {
			tableau[i] = new Pile();
			if (i != firstColumn && (i < firstColumn + 3 || i > firstColumn + 6))
				tableau[i].count = -1;
		}
		createCanfieldDeck();
		copyDeck();
		dealCanfield();
		dealStock();
	}

	/**
	 * The first 12 cards (under the reserve top) get face value 2; the reserve top and the four
	 * column cards get 0.
	 */
	public final void createCanfieldDeck() {
		deckOrder = new int[52];
		for (int i = 0; i < deckOrder.length; i++)
			deckOrder[i] = i + 1;
		shuffleDeck();
		// `Math.abs` of the remainder gives 0 to 12, so the base rank is 1 to 13.
		baseRank = Math.abs(new Random().nextInt() % 13) + 1;
		for (int i = 0; i < tableauSize; i++) {
			if (i < tableauSize - 5)
				deckCards[i] = new Card(deckOrder[i], 2);
			else
				deckCards[i] = new Card(deckOrder[i], 0);
		}
		for (int i = tableauSize; i < deckSize; i++)
			deckCards[i] = new Card(deckOrder[i], 0);
		deckOrder = null;
	}

	/**
	 * The reserve fills to its pile capacity of 13, with its window ending at the top. Each of the
	 * other four columns gets one card.
	 */
	public final void dealCanfield() {
		for (int i = 0; i < tableau.length; i++) {
			if (tableau[i].count != -1)
				tableau[i] = new Pile(13, i);
		}
		int index = 0;
		for (int col = 0; col < tableau.length; col++) {
			Pile pile;
			if ((pile = tableau[col]).count != -1) {
				if (col == firstColumn) {
					// the reserve column takes a full pile
					for (int j = 0; j < pile.cards.length; j++) {
						Card card;
						(card = dealCards[index++]).x = piles[0].column * columnWidth;
						card.y = topY;
						card.inTableau = true;
						card.arrived = false;
						card.column = firstColumn;
						pile.add(card);
					}
					pile.last = pile.count - 1;
					if (pile.last > maxVisible)
						pile.first = pile.last - maxVisible;
					else
						pile.first = 0;
				} else {
					Card card;
					(card = dealCards[index++]).x = piles[0].column * columnWidth;
					card.y = topY;
					card.inTableau = true;
					card.arrived = false;
					card.column = col;
					pile.add(card);
					pile.first = 0;
					pile.last = 0;
				}
			}
		}
		dealCards = null;
	}

	/**
	 * Reserve cards above the window are placed at once instead of animated. `dealing` drops when
	 * the outer loop reaches the last column.
	 */
	public final void animateCanfieldDeal() {
		for (int col = 0; col < tableau.length; col++) {
			for (int row = 0; row < 13; row++) {
				if (tableau[col].count != -1 && row < tableau[col].count
						&& !tableau[col].cards[row].arrived) {
					Card card;
					(card = tableau[col].cards[row]).fixedX = card.x << 8;
					card.fixedY = card.y << 8;
					card.targetX = col * columnWidth;
					if (col == firstColumn && row >= tableau[firstColumn].first)
						card.targetY = tableauY + (row - tableau[firstColumn].first) * 10;
					else if (col == firstColumn)
						card.y = 0;
					else
						card.targetY = tableauY;
					card.steps = 2;
					card.stepX = (card.targetX - card.x << 8) / card.steps;
					card.stepY = (card.targetY - card.y << 8) / card.steps;
					card.inTableau = true;
					if (col != firstColumn || col == firstColumn && row >= tableau[firstColumn].first) {
						card.moving = true;
						animQueue[queueCount++] = card;
					}
				}
				if (col == tableau.length - 1) {
					dealing = false;
					break;
				}
			}
		}
	}

	/**
	 * When idle, an empty column takes the reserve top. A face-up top that is the base rank, or
	 * next on its foundation within `maxRank`, goes to its foundation. A face-down reserve top is
	 * turned over after its window is adjusted.
	 */
	public final void drawCanfieldTableau(Graphics g) {
		for (int i = 0; i < numCols; i++) {
			Pile pile = tableau[i];
			Pile reserve = tableau[firstColumn];
			if (pile.count != -1) {
				if (queueCount != 0 || movingCount != 0) {
					if (pile.count > 1 && pile.first + pile.last == pile.count - 1
							&& !pile.cards[0].moving)
						pile.cards[pile.last - 1].draw(g, true);
					else
						drawEmpty(g, i * columnWidth, tableauY);
				}
				if (pile.count == 0) {
					if (reserve.count == 0) {
						drawEmpty(g, i * columnWidth, tableauY);
					} else if (movingCount == 0 && queueCount == 0) {
						fillFromReserve(i);
						if (++pile.last > maxVisible)
							pile.first++;
						refreshPile(i);
					}
				} else if (movingCount == 0 && queueCount == 0 && pile.top().isFaceUp()
						&& (pile.top().rank == baseRank || piles[foundationStart + pile.top().suit].count > 0
								&& (pile.top().rank + (13 - baseRank)) % 13 + 1 <= maxRank + 1
								&& canStackCanfield(pile.top(), piles[foundationStart + pile.top().suit].top(), false))) {
					moveToFoundation(pile.top(), true);
					if (i != firstColumn) {
						if (pile.last < pile.count - 1)
							refreshPile(i);
						pile.last--;
						if (pile.first > 0) {
							pile.first--;
							if (i == firstColumn)
								pile.cards[pile.first].arrived = true;
						}
						if (pile.first > 0 || pile.first == 0 && pile.last == maxVisible)
							layoutPile(pile);
					}
					if (pile.count <= 0)
						drawEmpty(g, i * columnWidth, tableauY);
					else
						pile.drawColumn(g);
				} else {
					if (queueCount == 0 && movingCount == 0 && reserve.count != 0
							&& !reserve.top().isFaceUp() && reserve.top().arrived) {
						reserve.last--;
						if (reserve.first > 0) {
							reserve.first--;
							reserve.cards[reserve.first].arrived = true;
							if (reserve.first >= 0 || reserve.last == reserve.count - 1)
								layoutPile(reserve);
						}
						flipCard(reserve.top());
					}
					pile.drawColumn(g);
				}
			}
			if (pile.first > 0)
				drawArrow(g, i * columnWidth, tableauY, 1);
			if (pile.last < pile.count - 1)
				drawArrow(g, i * columnWidth, tableauY, 0);
		}
	}

	/**
	 * Same two passes as `paintFoundations`, but on ranks shifted by `baseRank`; an empty
	 * foundation sets `maxRank` to 1. A placeholder card is built from suit index x 13 +
	 * `baseRank`, in the same numbering `createDeck` passes to `Card`.
	 */
	public final void drawCanfieldFoundations(Graphics g) {
		for (int i = foundationStart; i < pileColumns.length; i++) {
			Pile pile;
			if ((pile = piles[i]).count > 0)
				maxRank = Math.max(maxRank, (pile.top().rank + (13 - baseRank)) % 13 + 1);
		}
		for (int i = foundationStart; i < piles.length; i++) {
			Pile pile;
			if ((pile = piles[i]).count > 0 && pile.top().moving) {
				if (pile.count > 1)
					pile.cards[pile.count - 2].draw(g, true);
				else
					drawPlaceholder(g, pile.column * columnWidth, topY, baseRank, true);
			} else if (pile.count > 0) {
				pile.top().draw(g, true);
				maxRank = Math.min(maxRank, (pile.top().rank + (13 - baseRank)) % 13 + 1);
			} else {
				drawPlaceholder(g, pile.column * columnWidth, topY, (i - foundationStart) * 13 + baseRank, true);
				maxRank = (baseRank + (13 - baseRank)) % 13 + 1;
			}
		}
	}

	/**
	 * As in Klondike, but the waste top also goes up automatically when it is the base rank or the
	 * next card on its foundation.
	 */
	public final void drawCanfieldWaste(Graphics g) {
		Pile waste = piles[1];
		for (int i = 0; i < wasteShown; i++) {
			if (waste.count - wasteCards.length + i - queueCount >= 0)
				wasteCards[i] = waste.cards[waste.count - wasteCards.length + i - queueCount];
			else
				wasteCards[i] = null;
		}
		if (waste.count != 0 && movingCount == 0 && queueCount == 0
				&& (wasteShown > 0 && waste.top().rank == baseRank
						|| piles[foundationStart + waste.top().suit].count > 0
								&& (waste.top().rank + (13 - baseRank)) % 13 + 1 <= maxRank + 1
								&& canStackCanfield(waste.top(), piles[foundationStart + waste.top().suit].top(), false))) {
			moveToFoundation(waste.top(), true);
			updateWasteCards();
			return;
		}
		if (waste.count != 0) {
			for (int i = 0; i < wasteCards.length; i++) {
				if (wasteCards[i] != null && wasteCards[i].isFaceUp())
					wasteCards[i].draw(g, wasteCards[i] == waste.top());
			}
			return;
		}
		drawEmpty(g, waste.column * columnWidth, topY);
	}

	/**
	 * Same as `canStack` but with ranks wrapping around: on the tableau a king may go on an ace,
	 * and on a foundation an ace follows a king.
	 */
	public static boolean canStackCanfield(Card card, Card onto, boolean onTableau) {
		if (onTableau) {
			if (!card.sameColor(onto)
					&& (onto.rank != 1 && card.rank + 1 == onto.rank || onto.rank == 1 && card.rank == 13))
				return true;
			return false;
		}
		if (card.suit == onto.suit
				&& (onto.rank != 13 && card.rank == onto.rank + 1 || onto.rank == 13 && card.rank == 1))
			return true;
		return false;
	}

	/**
	 * Handles Canfield taps. The reserve (column 0) can give cards but never takes them, and waste
	 * or foundation cards can go onto columns. A run from the reserve uses `moveRun` when the
	 * target has room in its window, and `moveSequence` otherwise.
	 */
	public final void canfieldTap() {
		if (System.currentTimeMillis() - lastTapTime < 300L) {
			if (lastTapColumn == cursorColumn && lastTapInTableau == cursorInTableau
					&& (cursorInTableau && tableau[cursorColumn].count > 0 || !cursorInTableau
							&& piles[1].count > 0 && cursorColumn < piles[foundationStart].column))
				doubleTap = true;
		} else {
			lastTapColumn = cursorColumn;
			lastTapInTableau = cursorInTableau;
		}
		lastTapTime = System.currentTimeMillis();
		Pile column = tableau[cursorColumn];
		if (cursorInTableau) {
			if (doubleTap) {
				if (selectedCard != null && selectedCard == column.top() && column.count > 0
						&& piles[foundationStart + column.top().suit].count > 0
						&& canStackCanfield(column.top(), piles[foundationStart + column.top().suit].top(), false)) {
					moveToFoundation(column.top(), true);
					if (cursorColumn != firstColumn) {
						column.last--;
						if (column.first > 0 || column.first == 0 && column.last == maxVisible) {
							column.first--;
							layoutPile(column);
						}
					}
				}
				doubleTap = false;
				return;
			}
			if (column.count > 0 && column.top().selected) {
				for (int i = column.count - 1; i >= 0 && column.cards[i].selected; i--)
					column.cards[i].selected = false;
				selectedCard = null;
			} else if (selectedCard != null) {
				if (selectedCard.inTableau) {
					int source = selectedCard.column;
					Pile from = tableau[source];
					if (cursorColumn != firstColumn
							&& (column.count == 0 || column.count > 0 && canStackCanfield(selectedCard, column.top(), true))) {
						if (source == firstColumn && column.count < maxVisible) {
							moveRun();
						} else {
							moveSequence();
							if (source == firstColumn)
								tableau[firstColumn].last++;
						}
						if (source != firstColumn)
							refreshPile(source);
						refreshPile(cursorColumn);
						if (source != firstColumn && (from.first > 0 || from.last == from.count - 1)) {
							refreshPile(source);
							if (from.count == 0) {
								from.first++;
								return;
							}
						}
					} else {
						for (int i = from.count - 1; i >= 0; i--) {
							if (from.cards[i].selected)
								from.cards[i].selected = false;
						}
						selectedCard = null;
					}
					return;
				}
				if (selectedCard.column == piles[1].column) {
					if (cursorColumn != firstColumn
							&& (tableau[firstColumn].count == 0 && column.count == 0 || piles[1].count > 0
									&& piles[1].top().selected && canStackCanfield(piles[1].top(), column.top(), true))) {
						moveToColumn(piles[1].top());
						if (column.first > 0)
							layoutPile(column);
						// A waste card placed on the tableau leaves the stock and waste cycle.
						stockCount--;
						updateWasteCards();
						return;
					}
					piles[1].top().selected = false;
					selectedCard = null;
				} else {
					if (cursorColumn != firstColumn
							&& (column.count > 0
									&& canStackCanfield(piles[selectedCard.column - firstColumn - 1].top(), column.top(), true)
									|| column.count == 0)) {
						moveToColumn(piles[selectedCard.column - firstColumn - 1].top());
						if (column.first > 0) {
							layoutPile(column);
							return;
						}
						return;
					}
					piles[selectedCard.column - firstColumn - 1].top().selected = false;
					selectedCard = null;
				}
			} else {
				if (column.count <= 0)
					return;
				for (int i = cursorRow + column.first; i < column.count; i++)
					column.cards[i].selected = true;
				selectedCard = column.cards[cursorRow + column.first];
			}
		} else {
			if (cursorColumn == piles[1].column) {
				if (doubleTap) {
					if (piles[1].count != 0 && piles[foundationStart + piles[1].top().suit].count > 0
							&& canStackCanfield(piles[1].top(), piles[foundationStart + piles[1].top().suit].top(), false)) {
						moveToFoundation(piles[1].top(), true);
						updateWasteCards();
					}
					doubleTap = false;
					return;
				}
				if (piles[1].top().selected) {
					piles[1].top().selected = false;
					selectedCard = null;
				} else if (selectedCard != null) {
					if (selectedCard.inTableau) {
						Pile source;
						for (int i = (source = tableau[selectedCard.column]).count - 1; i >= 0; i--) {
							if (source.cards[i].selected)
								source.cards[i].selected = false;
						}
						selectedCard = null;
					} else {
						piles[foundationStart + selectedCard.column
								- piles[foundationStart].column].top().selected = false;
						selectedCard = null;
					}
				} else {
					piles[1].top().selected = true;
					selectedCard = piles[1].top();
				}
			} else if (piles[foundationStart + cursorColumn - piles[foundationStart].column].count > 0
					&& piles[foundationStart + cursorColumn - piles[foundationStart].column].top().selected) {
				piles[foundationStart + cursorColumn - piles[foundationStart].column].top().selected = false;
				selectedCard = null;
			} else {
				Pile foundation = piles[foundationStart + cursorColumn - piles[foundationStart].column];
				if (selectedCard != null) {
					int source = selectedCard.column;
					Pile from = tableau[source];
					if (selectedCard.inTableau) {
						if (foundation.count > 0
								&& canStackCanfield(tableau[selectedCard.column].top(), foundation.top(), false)) {
							moveToFoundation(from.top(), true);
							if (source == firstColumn)
								return;
							from.last--;
							if (from.first <= 0 && (from.first != 0 || from.last != maxVisible))
								return;
							from.first--;
							layoutPile(from);
							return;
						}
						for (int i = from.count - 1; i >= 0; i--) {
							if (from.cards[i].selected)
								from.cards[i].selected = false;
						}
					} else {
						int index;
						if (selectedCard.column == piles[1].column) {
							if (foundation.count > 0 && canStackCanfield(piles[1].top(), foundation.top(), false)) {
								moveToFoundation(piles[1].top(), true);
								updateWasteCards();
								return;
							}
							index = 1;
						} else {
							index = foundationStart + selectedCard.column - piles[foundationStart].column;
						}
						piles[index].top().selected = false;
					}
					selectedCard = null;
					return;
				}
				if (foundation.count <= 0)
					return;
				foundation.top().selected = true;
				selectedCard = foundation.top();
			}
		}
	}

	/**
	 * Moves the reserve top into the given empty column as one queued animation and counts it as a
	 * move.
	 */
	public final void fillFromReserve(int column) {
		Card card = tableau[firstColumn].top();
		tableau[column].add(card);
		tableau[firstColumn].removeTop();
		card.fixedX = card.x << 8;
		card.fixedY = card.y << 8;
		card.targetX = column * columnWidth;
		card.targetY = tableauY;
		moveDistance = Math.abs(card.targetX - card.x)
				+ Math.abs(card.targetY - card.y);
		if (moveDistance > 3 * boardSize / 4)
			moveSteps = 12;
		else if (moveDistance > boardSize / 2)
			moveSteps = 10;
		else if (moveDistance > boardSize / 4)
			moveSteps = 8;
		else
			moveSteps = 6;
		card.stepX = (card.targetX - card.x << 8) / moveSteps;
		card.stepY = (card.targetY - card.y << 8) / moveSteps;
		card.steps = moveSteps;
		card.column = column;
		card.face = 1;
		card.selected = false;
		card.inTableau = true;
		card.moving = true;
		animQueue[queueCount++] = card;
		score++;
	}

	/**
	 * Scorpion uses 7 columns of 7 cards (49), a 3-card stock in column 0 and four run piles in
	 * columns 3 to 6.
	 */
	public final void initScorpion() {
		topY = 10;
		tableauY = 2 * topY + cardHeight;
		movingCards = new Card[52];
		animQueue = new Card[52];
		maxVisible = (boardBottom - tableauY) / 10;
		deckSize = 52;
		tableauSize = 49;
		stockCount = 3;
		completedRuns = 0;
		deckCards = new Card[deckSize];
		firstColumn = 0;
		piles = new Pile[5];
		piles[0] = new Pile(stockCount, firstColumn);
		foundationStart = 1;
		for (int i = foundationStart; i < piles.length; i++)
			piles[i] = new Pile(13, i + firstColumn + 2);
		for (int i = 0; i < tableau.length; i++) {
			tableau[i] = new Pile();
			if (i < firstColumn || i > firstColumn + 6)
				tableau[i].count = -1;
		}
		createScorpionDeck();
		dealScorpion();
		dealStock();
		autoColumn = -1;
	}

	/**
	 * The first three rows of the first two columns get face value 2 (six cards); the rest get 0.
	 */
	public final void createScorpionDeck() {
		deckOrder = new int[deckSize];
		for (int i = 0; i < deckOrder.length; i++)
			deckOrder[i] = i + 1;
		shuffleDeck();
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 7; col++) {
				int index = row * 7 + col;
				if (row < 3 && col < firstColumn + 2)
					deckCards[index] = new Card(deckOrder[index], 2);
				else
					deckCards[index] = new Card(deckOrder[index], 0);
			}
		}
		for (int i = tableauSize; i < deckSize; i++)
			deckCards[i] = new Card(deckOrder[i], 0);
		deckOrder = null;
	}

	/**
	 * Deals row by row into the 7 columns, 7 cards each.
	 */
	public final void dealScorpion() {
		for (int i = 0; i < tableau.length; i++) {
			if (tableau[i].count != -1)
				tableau[i] = new Pile(52, i);
		}
		int index = 0;
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < tableau.length; col++) {
				if (tableau[col].count != -1) {
					Card card;
					(card = deckCards[index]).x = piles[0].column * columnWidth;
					card.y = topY;
					card.inTableau = true;
					card.column = col;
					card.arrived = false;
					tableau[col].add(card);
					index++;
				}
			}
		}
		for (int col = 0; col < numCols; col++) {
			tableau[col].first = 0;
			tableau[col].last = tableau[col].count - 1;
		}
		dealCards = null;
	}

	public final void animateScorpionDeal() {
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < tableau.length; col++) {
				if (tableau[col].count != -1 && !tableau[col].cards[row].arrived) {
					Card card;
					(card = tableau[col].cards[row]).fixedX = card.x << 8;
					card.fixedY = card.y << 8;
					card.targetX = col * columnWidth;
					card.targetY = tableauY + row * 10;
					card.steps = 2;
					card.stepX = (card.targetX - card.x << 8) / card.steps;
					card.stepY = (card.targetY - card.y << 8) / card.steps;
					card.moving = true;
					animQueue[queueCount++] = card;
				}
				if (col == firstColumn + 6 && row == 6) {
					dealing = false;
					break;
				}
			}
		}
	}

	/**
	 * Same idle logic as Spider: turn a face-down top over, or move the top card of `autoColumn`
	 * to the run piles until a king has gone.
	 */
	public final void drawScorpionTableau(Graphics g) {
		for (int i = 0; i < tableau.length; i++) {
			Pile pile;
			if ((pile = tableau[i]).count != -1) {
				if (movingCount != 0 || queueCount != 0) {
					if (pile.count > 1 && pile.first + pile.last == pile.count - 1
							&& !pile.cards[0].moving)
						pile.cards[pile.count - 2].draw(g, true);
					else
						drawEmpty(g, i * columnWidth, tableauY);
				}
				if (pile.count != 0 && pile.cards[0].arrived) {
					if (queueCount == 0 && movingCount == 0) {
						if (pile.count > 0 && !pile.top().isFaceUp()) {
							flipCard(pile.top());
						} else if (autoColumn == i) {
							if (pile.top().rank == 13)
								autoColumn = -1;
							moveScorpionRun(pile.top());
						}
					}
					if (pile.count != 0)
						pile.drawColumn(g);
					else
						drawEmpty(g, i * columnWidth, tableauY);
				} else {
					drawEmpty(g, i * columnWidth, tableauY);
				}
				if (pile.first > 0 && !pile.top().moving)
					drawArrow(g, i * columnWidth, tableauY, 1);
				if (pile.last < pile.count - 1 && !pile.top().moving)
					drawArrow(g, i * columnWidth, tableauY, 0);
			}
		}
	}

	/**
	 * Scorpion order needs the same suit and one rank lower.
	 */
	public static boolean scorpionFollows(Card card, Card onto) {
		if (card.rank + 1 == onto.rank && card.suit == onto.suit)
			return true;
		return false;
	}

	/**
	 * Like `moveSpiderRun`, but the target x is read from the run pile's column. It also takes the
	 * card from the cursor column.
	 */
	public final void moveScorpionRun(Card card) {
		tableau[cursorColumn].removeTop();
		piles[completedRuns].add(card);
		card.fixedX = card.x << 8;
		card.fixedY = card.y << 8;
		card.targetX = piles[completedRuns].column * columnWidth;
		card.targetY = topY;
		moveSteps = 4;
		card.stepX = (card.targetX - card.x << 8) / moveSteps;
		card.stepY = (card.targetY - card.y << 8) / moveSteps;
		card.steps = moveSteps;
		card.column = piles[completedRuns].column;
		card.face = 1;
		card.inTableau = false;
		card.selected = false;
		card.moving = true;
		animQueue[queueCount++] = card;
		refreshPile(cursorColumn);
	}

	/**
	 * Pairs deals 32 cards into a 4 x 4 grid of two-card cells, with a discard pile in column 5.
	 */
	public final void initPairs() {
		tableauY = 10;
		deckSize = 32;
		tableauSize = 32;
		movingCards = new Card[52];
		animQueue = new Card[32];
		deckCards = new Card[deckSize];
		piles = new Pile[1];
		foundationStart = 0;
		firstColumn = 0;
		piles[0] = new Pile(32, firstColumn + 5);
		cells = new Pile[4][4];
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++)
				cells[i][j] = new Pile(2, firstColumn + i);
		}
		createPairsDeck();
		dealPairs();
		cellGap = 4;
	}

	/**
	 * Keeps 8 of the 13 ranks in each suit, 32 cards in all. The first half gets face value 2 and
	 * the second half 0.
	 */
	public final void createPairsDeck() {
		deckOrder = new int[deckSize];
		int index = 0;
		// ranks 2 to 6 are left out
		for (int i = 0; i < 52; i++) {
			if (i % 13 < 1 || i % 13 > 5)
				deckOrder[index++] = i + 1;
		}
		shuffleDeck();
		for (int i = 0; i < deckSize; i++) {
			if (i < deckSize / 2)
				deckCards[i] = new Card(deckOrder[i], 2);
			else
				deckCards[i] = new Card(deckOrder[i], 0);
		}
		deckOrder = null;
	}

	/**
	 * Each cell gets card i from the first half underneath and card i + 16 from the second half on
	 * top.
	 */
	public final void dealPairs() {
		int index = 0;
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				Card lower = deckCards[index];
				Card upper = deckCards[index + deckSize / 2];
				Pile cell = cells[i][j];
				lower.x = upper.x = piles[0].column * columnWidth;
				lower.y = upper.y = tableauY;
				upper.inTableau = true;
				lower.inTableau = true;
				upper.column = i;
				lower.column = i;
				upper.arrived = false;
				lower.arrived = false;
				cell.add(lower);
				cell.add(upper);
				index++;
			}
		}
		dealCards = null;
	}

	/**
	 * Animates all bottom cards, then all top cards. A bottom card sits `cellGap` lower than the
	 * card above it, so its edge shows under it.
	 */
	public final void animatePairsDeal() {
		for (int layer = 0; layer < 2; layer++) {
			for (int row = 0; row < cells[0].length; row++) {
				for (int col = 0; col < cells.length; col++) {
					Pile cell;
					Card card = (cell = cells[col][row]).cards[layer];
					if (cell.count != -1 && !card.arrived) {
						card.fixedX = card.x << 8;
						card.fixedY = card.y << 8;
						card.targetX = cell.column * columnWidth;
						if (layer == 0)
							card.targetY = tableauY + row * (cardHeight + 2 * cellGap) + cellGap;
						else
							card.targetY = tableauY + row * (cardHeight + 2 * cellGap);
						card.steps = 2;
						card.stepX = (card.targetX - card.x << 8) / card.steps;
						card.stepY = (card.targetY - card.y << 8) / card.steps;
						card.moving = true;
						animQueue[queueCount++] = card;
					}
					if (layer == 1 && col == cells.length - 1 && row == cells.length - 1)
						dealing = false;
				}
			}
		}
	}

	/**
	 * During animations, a cell still holding a card shows a back, and a cell whose last card is
	 * queued for the discard also shows the discard top. A cell emptied by a card still sitting
	 * over its column shows the discard top there.
	 */
	public final void drawPairsCells(Graphics g) {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				Pile cell = cells[i][j];
				if (movingCount != 0 || queueCount != 0) {
					if (cell.count != 0 && cell.cards[0].arrived
							&& (cell.count != 1 || !cell.cards[0].flipping || movingCards[0] != cell.cards[0])) {
						if (cell.count == 1 && queueCount > 0 && !animQueue[0].flipping
								&& animQueue[queueCount - 1] == cell.top()) {
							drawBack(g, cell.column * columnWidth, tableauY + j * (cardHeight + 2 * cellGap) + cellGap);
							drawCard(g, piles[0].top(), true, false);
						} else {
							drawBack(g, cell.column * columnWidth, tableauY + j * (cardHeight + 2 * cellGap) + cellGap);
						}
					} else {
						drawEmpty(g, cell.column * columnWidth, tableauY + j * (cardHeight + 2 * cellGap) + cellGap);
					}
				}
				if (cell.count == 0 && piles[0].count > 0
						&& piles[0].top().x == cell.column * columnWidth)
					drawCard(g, piles[0].top(), true, false);
				else if (cell.count != 0 && cell.cards[0].arrived)
					cell.draw(g);
				else
					drawEmpty(g, cell.column * columnWidth, tableauY + j * (cardHeight + 2 * cellGap) + cellGap);
			}
		}
	}

	/**
	 * While a card flies to the discard, the card under it is shown, or the one under that when
	 * two are in flight. An empty discard shows the four-suit slot.
	 */
	public final void drawPairsDiscard(Graphics g) {
		Pile discard = piles[0];
		if (dealInFlight) {
			drawBack(g, discard.column * columnWidth, tableauY);
			return;
		}
		if (discard.count > 0 && discard.top().moving) {
			if (discard.count >= 2 && !discard.cards[0].moving) {
				if (discard.cards[discard.count - 2].moving) {
					drawCard(g, discard.cards[discard.count - 3], true, false);
					return;
				}
				drawCard(g, discard.cards[discard.count - 2], true, false);
				return;
			}
		} else if (discard.count > 0) {
			discard.top().draw(g, true);
			return;
		}
		drawAnySuitSlot(g, discard.column * columnWidth, tableauY);
	}

	public static boolean sameRank(Card card, Card other) {
		if (card.rank == other.rank)
			return true;
		return false;
	}

	/**
	 * `row` -1 takes the top of the cell under the cursor; any other row takes from the selected
	 * card's column. The card is queued into `animQueue` and counts as a move.
	 */
	public final void discardCard(Card card, int row) {
		Pile[] column;
		int index;
		if (row == -1) {
			column = cells[cursorColumn];
			index = cursorRow;
		} else {
			column = cells[selectedCard.column];
			index = row;
		}
		column[index].removeTop();
		piles[0].add(card);
		card.fixedX = card.x << 8;
		card.fixedY = card.y << 8;
		card.targetX = piles[0].column * columnWidth;
		card.targetY = tableauY;
		moveSteps = 6;
		card.stepX = (card.targetX - card.x << 8) / moveSteps;
		card.stepY = (card.targetY - card.y << 8) / moveSteps;
		card.steps = moveSteps;
		card.column = piles[0].column;
		card.face = 1;
		card.inTableau = false;
		card.selected = false;
		card.moving = true;
		animQueue[queueCount++] = card;
		score++;
	}

	/**
	 * Despite the name, the layout is four staggered rows of 10, 9, 6 and 3 cards (28), under
	 * which sits a 24-card stock fanned in column 2. The first foundation card, in column 7, is
	 * turned from the stock at the end.
	 */
	public final void initPyramid() {
		tableauY = 45;
		topY = 2 * (tableauY + cardHeight);
		movingCards = new Card[52];
		animQueue = new Card[52];
		maxVisible = (boardBottom - tableauY) / 10;
		peaksCleared = 0;
		deckSize = 52;
		tableauSize = 28;
		stockCount = 24;
		wasteShown = 1;
		deckCards = new Card[deckSize];
		pileColumns = new int[2];
		pileColumns[0] = 2;
		pileColumns[1] = 7;
		piles = new Pile[2];
		piles[0] = new Pile(stockCount, pileColumns[0]);
		foundationStart = 1;
		piles[1] = new Pile(52, pileColumns[1]);
		pyramid = new Card[4][10];
		createDeck();
		dealPyramid();
		dealPyramidStock();
		moveToFoundation(piles[0].top(), false);
	}

	/**
	 * Row 0 is the front row of 10 and is dealt face up (1); rows behind get face value 2. Every
	 * card starts at the stock top's position.
	 */
	public final void dealPyramid() {
		int index = 0;
		for (int row = 0; row < pyramid.length; row++) {
			for (int col = 0; col < pyramid[row].length; col++) {
				// gaps between the peaks stay empty
				if (row > 0 && col == 9 || row > 1 && (col == 2 || col == 5 || col == 8)
						|| row > 2 && (col == 1 || col == 4 || col == 7)) {
					pyramid[row][col] = null;
				} else {
					Card card = deckCards[index];
					if (row == 0)
						card.face = 1;
					else
						card.face = 2;
					card.x = piles[0].column * columnWidth + (stockCount - 1) * 2;
					card.y = topY;
					card.column = col;
					card.inTableau = true;
					card.arrived = false;
					pyramid[row][col] = deckCards[index++];
				}
			}
		}
	}

	/**
	 * Stock cards sit 2 px apart so the fan shows how many remain.
	 */
	public final void dealPyramidStock() {
		for (int i = tableauSize; i < tableauSize + stockCount; i++) {
			Card card;
			(card = deckCards[i]).inTableau = false;
			card.arrived = false;
			card.x = piles[0].column * columnWidth + (i - tableauSize) * 2;
			card.y = topY;
			card.column = piles[0].column;
			piles[0].add(card);
		}
		deckCards = null;
	}

	/**
	 * Each row is shifted right by half a card and placed half a card higher than the row in
	 * front, so row 3 sits at the top and row 0 at the bottom.
	 */
	public final void animatePyramidDeal() {
		for (int row = pyramid.length - 1; row >= 0; row--) {
			for (int col = pyramid[row].length - 1; col >= 0; col--) {
				Card card;
				if ((card = pyramid[row][col]) != null && !card.arrived) {
					card.fixedX = card.x << 8;
					card.fixedY = card.y << 8;
					card.targetX = col * columnWidth + row * cardWidth / 2;
					card.targetY = tableauY + (3 - row) * cardHeight / 2;
					card.steps = 2;
					card.stepX = (card.targetX - card.x << 8) / card.steps;
					card.stepY = (card.targetY - card.y << 8) / card.steps;
					card.moving = true;
					animQueue[queueCount++] = card;
				}
				if (row == 0 && col == 0)
					dealing = false;
			}
		}
	}

	/**
	 * Rows are drawn back to front, so row 0 covers the cards behind it.
	 */
	public final void drawPyramid(Graphics g) {
		for (int row = pyramid.length - 1; row >= 0; row--) {
			for (int col = pyramid[row].length - 1; col >= 0; col--) {
				Card card;
				if ((card = pyramid[row][col]) != null) {
					if (card.face != -1 && !card.isFaceUp() || card.flipping && movingCards[0] != card)
						drawBack(g, card.x, card.y);
					else if (card.isFaceUp())
						card.draw(g, true);
				}
			}
		}
	}

	/**
	 * Draws one back per remaining stock card, each at its own fanned x.
	 */
	public final void drawPyramidStock(Graphics g) {
		if (stockCount != 0) {
			for (int i = 0; i < stockCount; i++)
				drawStock(g, stockCount, piles[0].cards[i].x, topY, false);
			return;
		}
		drawEmpty(g, piles[0].column * columnWidth, topY);
	}

	/**
	 * Ranks wrap around: on a king, an ace or queen fits, since 13 % 13 + 1 = 1 and (13 + 11) % 13
	 * + 1 = 12; on an ace, a 2 or king fits.
	 */
	public static boolean adjacentRank(Card card, Card top) {
		if (card.rank != top.rank % 13 + 1 && card.rank != (top.rank + 11) % 13 + 1)
			return false;
		return true;
	}

	/**
	 * A stock card lowers `stockCount`; a board card clears the pyramid slot at the cursor, so the
	 * cursor must be on that card.
	 */
	public final void movePyramidCard(Card card) {
		piles[foundationStart].add(card);
		if (!card.inTableau) {
			piles[0].remove(card);
			stockCount--;
		} else {
			pyramid[cursorRow][cursorColumn] = null;
		}
		card.fixedX = card.x << 8;
		card.fixedY = card.y << 8;
		card.targetX = piles[foundationStart].column * columnWidth;
		card.targetY = topY;
		moveDistance = Math.abs(card.targetX - card.x)
				+ Math.abs(card.targetY - card.y);
		if (moveDistance > 3 * boardSize / 4)
			moveSteps = 12;
		else if (moveDistance > boardSize / 2)
			moveSteps = 10;
		else if (moveDistance > boardSize / 4)
			moveSteps = 8;
		else
			moveSteps = 6;
		card.stepX = (card.targetX - card.x << 8) / moveSteps;
		card.stepY = (card.targetY - card.y << 8) / moveSteps;
		card.steps = moveSteps;
		card.column = piles[foundationStart].column;
		card.selected = false;
		card.inTableau = false;
		card.moving = true;
		movingCards[movingCount++] = card;
		score++;
		selectedCard = null;
	}

	/**
	 * Runs only with music on. The old player is stopped, then the tune is loaded, prepared, set
	 * to loop without end and started. The listener stops and restarts playback when the device
	 * becomes unavailable or available again; failures at each step are printed and the rest still
	 * runs.
	 */
	public final void playMusic(int track) {
		if (Solitaire8x1.instance.pref.musicOn) {
			try {
				stopMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
			midiStream = getClass().getResourceAsStream("/midi/solitaire.mid");
			try {
				player = Manager.createPlayer(midiStream, "audio/midi");
				player.addPlayerListener(new PlayerListener() {
					public final void playerUpdate(Player source, String event, Object data) {
						if (Solitaire8x1.instance.pref.musicOn) {
							try {
								if (event.equals("deviceUnavailable")) {
									source.stop();
									return;
								}
								if (event.equals("deviceAvailable"))
									source.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				player.realize();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				player.setLoopCount(-1);
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops and releases the player and its stream, and sets the player to null so the next
	 * `playMusic` builds a fresh one.
	 */
	public final void stopMusic() {
		try {
			if (player != null) {
				player.stop();
				try {
					player.close();
					midiStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Freezes the clock and opens the pause menu on its first row, only while a game is running.
	 */
	public final void pauseGame() {
		if (gameRunning) {
			timerPaused = true;
			timerStopped = true;
			selIndex = 0;
			setScreen(18);
		}
	}

	/**
	 * Skips the screens before the main menu and screen 12.
	 */
	public final void resumeMusic() {
		if (screen != 12 && screen != 0 && screen != 1 && screen != 2
				&& screen != 3 && screen != 4)
			playMusic(0);
	}

	/**
	 * Clips to the target rectangle and draws the whole sheet shifted by the source corner, so
	 * only the sub-image shows. For example, rect {92, 0, 40, 20} at (10, 5) draws the sheet at
	 * (-82, 5). The clip is left set for the caller.
	 */
	public static final void drawClipped(Graphics g, Image image, int[] rect,
			int x, int y) {
		g.setClip(x, y, rect[2], rect[3]);
		g.drawImage(image, x - rect[0], y - rect[1], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws cell (`col`, `row`) of an image split evenly into `cols` x `rows`.
	 */
	public static void drawTile(Graphics g, Image image, int x, int y,
			int col, int cols, int row, int rows) {
		g.setClip(x, y, image.getWidth() / cols, image.getHeight() / rows);
		g.drawImage(image, x - col * image.getWidth() / cols, y - row
				* image.getHeight() / rows, Graphics.TOP | Graphics.LEFT);
	}

	private int maxTextWidth(int[] ids) {
		int width = 0;
		for (int i = 0; i < ids.length; i++)
			width = Math.max(width, ImageFont.stringWidth(game.font.texts[ids[i]]));
		return width;
	}

	/**
	 * Menus span the whole screen: the value returned is `screenWidth`.
	 */
	public final int menuWidth(int[] ids) {
		int width = maxTextWidth(ids);
		Math.max(getWidth() - 2 * screenMargin, width + 2 * textPadding);
		return screenWidth;
	}

	/**
	 * Builds a menu frame from tiles. Its height is the top edge plus the bottom edge plus one
	 * body row per item. The edge and body tiles repeat across the width, two more than fit
	 * between the corners, and the overflow is clipped off by each draw. The selected row gets the
	 * overlay on its body and sides.
	 */
	public final void drawMenuBox(Graphics g, Image image, int x, int y,
			int width, int selectedRow, int rows) {
		int height = spriteRects[2][3] + spriteRects[3][3] + rows * spriteRects[14][3];
		int tiles = (width - spriteRects[4][2] - spriteRects[5][2]) / spriteRects[2][2] + 2;
		for (int t = 0; t < tiles; t++) {
			drawClipped(g, image, spriteRects[2], x + spriteRects[4][2] + t * spriteRects[2][2], y);
			drawClipped(g, image, spriteRects[3], x + spriteRects[6][2] + t * spriteRects[3][2],
					y + height - spriteRects[3][3]);
		}
		drawClipped(g, image, spriteRects[4], x, y);
		drawClipped(g, image, spriteRects[5], x + width - spriteRects[5][2], y);
		drawClipped(g, image, spriteRects[6], x, y + height - spriteRects[6][3]);
		drawClipped(g, image, spriteRects[7], x + width - spriteRects[7][2], y + height - spriteRects[7][3]);
		for (int row = 0; row < rows; row++) {
			for (int t = 0; t < tiles; t++) {
				if (row == selectedRow) {
					drawClipped(g, image, spriteRects[14], x + spriteRects[0][2] + t * spriteRects[14][2],
							y + spriteRects[2][3] + row * spriteRects[14][3]);
					drawClipped(g, image, spriteRects[17], x + spriteRects[0][2] + t * spriteRects[14][2],
							y + spriteRects[2][3] + row * spriteRects[14][3]);
				} else {
					drawClipped(g, image, spriteRects[14], x + spriteRects[0][2] + t * spriteRects[14][2],
							y + spriteRects[2][3] + row * spriteRects[14][3]);
				}
			}
		}
		for (int row = 0; row < rows; row++) {
			drawClipped(g, image, spriteRects[0], x, y + spriteRects[4][3] + row * spriteRects[0][3]);
			drawClipped(g, image, spriteRects[1], x + width - spriteRects[1][2],
					y + spriteRects[5][3] + row * spriteRects[1][3]);
			if (row == selectedRow) {
				drawClipped(g, image, spriteRects[15], x, y + spriteRects[4][3] + row * spriteRects[0][3]);
				drawClipped(g, image, spriteRects[16], x + width - spriteRects[1][2],
						y + spriteRects[5][3] + row * spriteRects[1][3]);
			}
		}
	}

	/**
	 * Screens other than the pause, end and confirm dialogs get a banner: tiles grow in from both
	 * sides until they would meet the centre piece. On the end screens (13 and 14) the box is one
	 * row taller, and the first two rows show the score and `finalTime`.
	 */
	public final void drawMenu(Graphics g, Image image, int[] ids, int top,
			int selectedRow) {
		int width = menuWidth(ids);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (screen != 18 && screen != 13 && screen != 14 && screen != 20 && screen != 21) {
			for (int i = 0; bannerWidth + 2 * i * bannerTileWidth + bannerRightWidth + bannerLeftWidth < screenWidth; i++) {
				g.drawImage(images[12], bannerLeftWidth + i * bannerTileWidth, headerHeight, 0);
				g.drawImage(images[12], screenWidth - (bannerRightWidth + (i + 1) * bannerTileWidth), headerHeight, 0);
			}
			g.drawImage(images[15], 0, headerHeight, 0);
			g.drawImage(images[16], screenWidth - bannerRightWidth, headerHeight, 0);
			g.drawImage(images[3], screenWidth / 2, headerHeight, Graphics.TOP | Graphics.HCENTER);
		}
		if (screen != 13 && screen != 14) {
			// Centres the box in the space below `top`, with room for one text line, the rows and
			// the top and bottom edges.
			int y = top + (screenHeight - (top + lineHeight + rowHeight * ids.length
					+ spriteRects[4][3] + spriteRects[5][3])) / 2;
			drawMenuBox(g, image, (screenWidth - width) / 2, y, width, selectedRow, ids.length);
			for (int i = 0; i < ids.length; i++)
				game.font.drawWrapped(g, screenWidth / 2, y + spriteRects[2][3] + i * spriteRects[14][3]
						+ (spriteRects[14][3] - ImageFont.height) / 2,
						width - spriteRects[0][2] - spriteRects[1][2], 1, ids.length,
						game.font.texts[ids[i]], true);
			return;
		}
		// statistics screens get one more row for the blank line
		int y = top + (screenHeight - (top + lineHeight + rowHeight * (ids.length + 1)
				+ spriteRects[4][3] + spriteRects[5][3])) / 2;
		drawMenuBox(g, image, (screenWidth - width) / 2, y, width, selectedRow, ids.length + 1);
		game.font.drawWrapped(g, screenWidth / 2, y + spriteRects[2][3]
				+ (spriteRects[14][3] - ImageFont.height) / 2,
				width - spriteRects[0][2] - spriteRects[1][2], 1, ids.length,
				game.font.texts[ids[0]] + " : " + score, true);
		game.font.drawWrapped(g, screenWidth / 2, y + spriteRects[2][3] + spriteRects[14][3]
				+ (spriteRects[14][3] - ImageFont.height) / 2,
				width - spriteRects[0][2] - spriteRects[1][2], 1, ids.length,
				game.font.texts[ids[1]] + " : " + finalTime, true);
		game.font.drawWrapped(g, screenWidth / 2, y + spriteRects[2][3] + 2 * spriteRects[14][3]
				+ (spriteRects[14][3] - ImageFont.height) / 2,
				width - spriteRects[0][2] - spriteRects[1][2], 1, ids.length, "", true);
		game.font.drawWrapped(g, screenWidth / 2, y + spriteRects[2][3] + 3 * spriteRects[14][3]
				+ (spriteRects[14][3] - ImageFont.height) / 2,
				width - spriteRects[0][2] - spriteRects[1][2], 1, ids.length,
				game.font.texts[ids[2]], true);
		game.font.drawWrapped(g, screenWidth / 2, y + spriteRects[2][3] + 4 * spriteRects[14][3]
				+ (spriteRects[14][3] - ImageFont.height) / 2,
				width - spriteRects[0][2] - spriteRects[1][2], 1, ids.length,
				game.font.texts[ids[3]], true);
	}

	/**
	 * Column widths are the header widths plus 15. The table width is rounded up to whole body
	 * tiles; for example 130 px with 40 px tiles gives 4 tiles, 160 px. Lines are drawn under the
	 * first two rows, at the bottom and at each column edge.
	 */
	public final void drawTable(Graphics g, int y, int[][] rects,
			int[] headerIds, int rows, Object[][] data) {
		int[] columnWidths = new int[headerIds.length];
		int[] columnX = { 0, 0, 0 };
		int total = 0;
		for (int i = 0; i < headerIds.length; i++) {
			columnWidths[i] = ImageFont.stringWidth(game.font.texts[headerIds[i]]) + 15;
			total += columnWidths[i];
		}
		int tiles;
		for (tiles = 0; tiles * rects[14][2] < total; tiles++) {
		}
		int width = tiles * rects[14][2];
		int x = (screenWidth - width) / 2;
		int height = rows * rects[14][3];
		for (int row = 0; row < height / rects[14][3]; row++) {
			for (int t = 0; t < width / rects[14][2]; t++)
				drawClipped(g, images[2], rects[14], x + t * rects[14][2], y + row * rects[14][3]);
			if (row == 0 || row == 1) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.drawLine(x, y + row * rects[14][3], x + width, y + row * rects[14][3]);
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.drawLine(x, y + height, x + width, y + height);
		for (int i = 0; i < columnWidths.length; i++) {
			columnX[i] = i > 0 ? columnX[i - 1] + columnWidths[i - 1] : x;
			g.drawLine(columnX[i], y, columnX[i], y + height);
		}
		g.drawLine(x + width, y, x + width, y + height);
		drawTableText(g, y, rects, headerIds, columnWidths, columnX, data);
	}

	/**
	 * Row 0 holds the headers; rows 1 to 5 read `data[column][row - 1]`, so each data column needs
	 * five entries. `columnX` has three slots, so there can be at most three columns.
	 */
	private void drawTableText(Graphics g, int y, int[][] rects,
			int[] headerIds, int[] columnWidths, int[] columnX, Object[][] data) {
		for (int row = 0; row <= 5; row++) {
			int textY = y + row * rects[14][3] + (rects[14][3] - ImageFont.height) / 2;
			if (row == 0) {
				for (int i = 0; i < columnWidths.length; i++)
					game.font.drawCentered(g, columnX[i] + columnWidths[i] / 2,
							y + (rects[14][3] - ImageFont.height) / 2,
							game.font.texts[headerIds[i]]);
			} else {
				for (int i = 0; i < data.length; i++)
					game.font.drawCentered(g, columnX[i] + columnWidths[i] / 2, textY,
							"" + data[i][row - 1]);
			}
		}
	}

	/**
	 * Draws three nested 1 px rectangles, border, fill and border, giving a 3 px outlined box.
	 */
	private void drawFrame(Graphics g, int x, int y, int width, int height,
			int fill, int border) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(fill);
		g.fillRect(x, y, width, height);
		g.setColor(border);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(fill);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		g.setColor(border);
		g.drawRect(x + 2, y + 2, width - 5, height - 5);
	}

	/**
	 * A selected card uses the selected frame, a placeholder the empty outline, and any other card
	 * the face. The small rank goes in the top left. `big` adds a suit pip and a large rank at the
	 * variant's offsets; without it the pip goes under the small rank.
	 */
	public final void drawCard(Graphics g, Card card, boolean big,
			boolean placeholder) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (card.selected)
			drawClipped(g, cardImage, selectedRect, card.x + xOffset, card.y);
		else if (!placeholder)
			drawFace(g, card.x, card.y);
		else
			drawEmpty(g, card.x, card.y);
		drawClipped(g, rankImage, rankRect(card.rank, card.suit, placeholder),
				card.x + 2 + xOffset, card.y + 2);
		if (big) {
			drawClipped(g, images[7], suitRect(card.suit, placeholder),
					card.x + suitOffsetX + xOffset, card.y + 1);
			drawClipped(g, bigRankImage, bigRankRect(card.rank, card.suit, placeholder),
					card.x + rankOffsetX + xOffset, card.y + rankOffsetY);
		} else {
			drawClipped(g, images[7], suitRect(card.suit, placeholder),
					card.x + 1 + xOffset, card.y + smallSuitOffsetY);
		}
	}

	public final void drawFace(Graphics g, int x, int y) {
		drawClipped(g, cardImage, faceRects[0], x + xOffset, y);
	}

	/**
	 * When not `asCard`, draws an outline with the suit pip (placeholder row) centred. Otherwise
	 * builds a card from `suitOrId` and draws it in placeholder colours.
	 */
	public final void drawPlaceholder(Graphics g, int x, int y, int suitOrId,
			boolean asCard) {
		if (!asCard) {
			drawEmpty(g, x, y);
			drawClipped(g, images[7], suitRect(suitOrId, true), x + (cardWidth - suitWidth) / 2
					+ xOffset, y + (cardHeight - suitHeight) / 2);
			return;
		}
		Card card;
		(card = new Card(suitOrId, 1)).x = x;
		card.y = y;
		drawCard(g, card, true, true);
	}

	/**
	 * Places the four placeholder pips in the quadrants of an empty slot, with suits 2 and 3 in
	 * the lower half.
	 */
	public final void drawAnySuitSlot(Graphics g, int x, int y) {
		drawEmpty(g, x, y);
		for (int suit = 0; suit < 4; suit++) {
			int iconX = x + suit % 2 * (cardWidth / 2) + cardWidth / 4 - suitWidth / 2 + suit % 2 * -1;
			int iconY = y + cardHeight / 4 - suitHeight / 2;
			if (suit > 1)
				iconY += cardHeight / 2;
			drawClipped(g, images[7], suitRect(suit, true), iconX + xOffset, iconY);
		}
	}

	/**
	 * Direction 1 draws the upper arrow just above the column start. Any other direction draws the
	 * lower arrow below the board bottom.
	 */
	public final void drawArrow(Graphics g, int x, int y, int direction) {
		if (direction == 1)
			drawClipped(g, images[2], spriteRects[11], x + xOffset + (cardWidth - spriteRects[11][2]) / 2,
					y - 3 * spriteRects[11][3] / 2);
		else
			drawClipped(g, images[2], spriteRects[10], x + xOffset + (cardWidth - spriteRects[10][2]) / 2,
					boardBottom + cardHeight + spriteRects[10][3] / 3);
	}

	public final void drawEmpty(Graphics g, int x, int y) {
		drawClipped(g, cardImage, emptyRect, x + xOffset, y);
	}

	public final void drawBack(Graphics g, int x, int y) {
		drawClipped(g, cardImage, backRects[0], x + xOffset, y);
	}

	public final void setScroll(int height, int textId) {
		lineCount = ImageFont.lineCount(screenWidth - 2 * marginX - spriteRects[10][2],
				game.font.texts[textId]);
		textAreaHeight = height;
		visibleLines = (textAreaHeight - 1) / ImageFont.height;
		firstLine = 1;
		lastLine = visibleLines;
	}

	/**
	 * Draws lines `first` to `last` of the wrapped text below the header. When the text is longer
	 * than `visible`, a bar is added with a thumb whose offset and length follow `first` and the
	 * number of scroll positions (`total - visible + 1`).
	 */
	public final void drawText(Graphics g, int height, int textId, int first,
			int last, int visible, int total, boolean withHeader) {
		int y = 2 * headerHeight + images[3].getHeight() + 2 * spriteRects[2][3]
				+ spriteRects[3][3] + spriteRects[14][3];
		if (withHeader)
			y += spriteRects[14][3];
		game.font.drawWrapped(g, marginX, y, screenWidth - 2 * marginX - spriteRects[10][2],
				first, last, game.font.texts[textId], false);
		if (total > visible) {
			// scroll bar with its arrows
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(fgColor);
			g.drawLine(screenWidth - spriteRects[11][2] / 2 - 2, y + cellPad,
					screenWidth - spriteRects[11][2] / 2 - 2, y - cellPad + height + 2);
			g.fillRect(screenWidth - spriteRects[11][2] / 2 - 3,
					y + cellPad + spriteRects[11][3] + (first - 1)
							* (height - 2 * spriteRects[10][3] / 2) / (total - visible + 1), 3,
					(height - 3 * spriteRects[10][3]) / (total - visible + 1));
			drawClipped(g, images[2], spriteRects[11], screenWidth - spriteRects[11][2] - 1, y + cellPad);
			drawClipped(g, images[2], spriteRects[10], screenWidth - spriteRects[10][2] - 1, y + height + 1);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws the counter image in both bottom corners above the softkey strip, the clock (or dashes
	 * when untimed) on the left and the score on the right.
	 */
	public final void drawStatusBar(Graphics g) {
		scratchRect = new int[4];
		scratchRect[0] = 0;
		scratchRect[1] = 0;
		scratchRect[2] = counterWidth;
		scratchRect[3] = counterHeight;
		int y = screenHeight - scratchRect[3] - softkeyStripHeight;
		drawClipped(g, images[11], scratchRect, 0, y);
		drawClipped(g, images[11], scratchRect, screenWidth - scratchRect[2], y);
		if (timedMode == 1)
			game.font.drawCentered(g, scratchRect[2] / 2, y + (scratchRect[3] - ImageFont.height) / 2, timeText);
		else
			game.font.drawCentered(g, scratchRect[2] / 2, y + (scratchRect[3] - ImageFont.height) / 2, "--:--");
		game.font.drawCentered(g, screenWidth - scratchRect[2] / 2,
				y + (scratchRect[3] - ImageFont.height) / 2, "" + score + " PTS");
		scratchRect = null;
	}

	/**
	 * Column (rank - 2) wraps so a 2 is column 0 and an ace is column 12: for rank 1 the product
	 * is negative, so 13 is added and -1 becomes 12. Row 0 serves suits 0 and 3, row 1 the other
	 * two, and row 2 placeholders.
	 */
	public final int[] rankRect(int rank, int suit, boolean placeholder) {
		scratchRect = new int[4];
		scratchRect[0] = ((rank - 2) % 13 * rankWidth > 0 ? rank - 2 : rank - 2 + 13) % 13 * rankWidth;
		if (!placeholder)
			scratchRect[1] = suit % 3 == 0 ? 0 : rankHeight;
		else
			scratchRect[1] = 2 * rankHeight;
		scratchRect[2] = rankWidth;
		scratchRect[3] = rankHeight;
		return scratchRect;
	}

	/**
	 * Index picks the column (even left, odd right) and counts rows from the bottom: 0 and 1 in
	 * row 3, 6 and 7 in row 0.
	 */
	public final int[] titleRect(int index) {
		scratchRect = new int[4];
		scratchRect[0] = index % 2 == 0 ? 0 : titleWidth;
		if (index <= 1)
			scratchRect[1] = 3 * titleHeight;
		else if (index <= 3)
			scratchRect[1] = 2 * titleHeight;
		else if (index <= 5)
			scratchRect[1] = 1 * titleHeight;
		else if (index <= 7)
			scratchRect[1] = 0;
		scratchRect[2] = titleWidth;
		scratchRect[3] = titleHeight;
		return scratchRect;
	}

	/**
	 * Suits 0 and 1 use their own columns, while suits 2 and 3 take columns 3 and 2. Placeholders
	 * use row 1.
	 */
	public final int[] suitRect(int suit, boolean placeholder) {
		scratchRect = new int[4];
		if (suit != 0 && suit != 1) {
			if (suit == 2)
				scratchRect[0] = 3 * suitWidth;
			else if (suit == 3)
				scratchRect[0] = 2 * suitWidth;
		} else {
			scratchRect[0] = suit * suitWidth;
		}
		if (placeholder)
			scratchRect[1] = suitHeight;
		else
			scratchRect[1] = 0;
		scratchRect[2] = suitWidth;
		scratchRect[3] = suitHeight;
		return scratchRect;
	}

	/**
	 * Big ranks run ace first, so rank r is column r - 1; the rows follow `rankRect`.
	 */
	public final int[] bigRankRect(int rank, int suit, boolean placeholder) {
		scratchRect = new int[4];
		scratchRect[0] = (rank - 1) * bigRankWidth;
		if (!placeholder)
			scratchRect[1] = suit % 3 == 0 ? 0 : bigRankHeight;
		else
			scratchRect[1] = 2 * bigRankHeight;
		scratchRect[2] = bigRankWidth;
		scratchRect[3] = bigRankHeight;
		return scratchRect;
	}

	/**
	 * The back design depends on the variant pair: columns 2 to 5 of the card sheet, top row. The
	 * face is column 0, the selected frame column 1 of row 0, and the empty outline column 1 of
	 * row 1.
	 */
	public final void initCardRects() {
		backRects = new int[2][4];
		switch (gameType) {
		case 0:
		case 1:
			backRects[0][0] = backRects[1][0] = 2 * cardWidth;
			break;
		case 2:
		case 3:
			backRects[0][0] = backRects[1][0] = 3 * cardWidth;
			break;
		case 4:
		case 5:
			backRects[0][0] = backRects[1][0] = 4 * cardWidth;
			break;
		case 6:
		case 7:
			backRects[0][0] = backRects[1][0] = 5 * cardWidth;
			break;
		default:
			break;
		}
		backRects[0][1] = 0;
		backRects[1][1] = cardHeight;
		backRects[0][2] = backRects[1][2] = cardWidth;
		backRects[0][3] = backRects[1][3] = cardHeight;
		faceRects = new int[2][4];
		faceRects[0][0] = backRects[1][0] = 0;
		faceRects[0][1] = 0;
		faceRects[1][1] = cardHeight;
		faceRects[0][2] = faceRects[1][2] = cardWidth;
		faceRects[0][3] = faceRects[1][3] = cardHeight;
		selectedRect = new int[4];
		selectedRect[0] = cardWidth;
		selectedRect[1] = 0;
		selectedRect[2] = cardWidth;
		selectedRect[3] = cardHeight;
		emptyRect = new int[4];
		emptyRect[0] = emptyRect[2] = cardWidth;
		emptyRect[1] = emptyRect[3] = cardHeight;
	}

	/**
	 * Splits milliseconds into mm:ss. For example, 754000 ms gives 12 whole minutes and 34 s,
	 * shown as "12:34". From 100 minutes on, the tens part prints as several digits.
	 */
	private void formatTime(long millis) {
		minTens = millis / 60000L / 10L;
		minOnes = millis / 60000L % 10L;
		secTens = millis % 60000L / 10000L;
		secOnes = millis % 10000L / 1000L;
		timeText = Long.toString(minTens) + Long.toString(minOnes) + ":"
				+ Long.toString(secTens) + Long.toString(secOnes);
	}

	/**
	 * Scores count moves, so lower is better, and the table is kept in ascending order. The loop
	 * finds the first entry the new score beats, with ties going after existing entries; zero
	 * entries stop the search in untimed mode. Timed mode breaks equal scores by `finalTime`,
	 * treating "00:00" as free. Position 5 means the score did not place.
	 */
	public final void insertScore() {
		int pos = 0;
		if (timedMode == 0) {
			for (; pos < 5 && score >= game.pref.scores[gameType][pos]
					&& game.pref.scores[gameType][pos] != 0; pos++) {
			}
		} else {
			for (; pos < 5 && score >= game.pref.scores[gameType][pos]
					&& (score != game.pref.scores[gameType][pos]
							|| finalTime.compareTo(game.pref.times[gameType][pos]) >= 0
							&& game.pref.times[gameType][pos].compareTo("00:00") != 0); pos++) {
			}
		}
		if (pos < 5) {
			// Moves lower entries down one place; the fifth entry drops off.
			for (int i = 4; i > pos; i--) {
				game.pref.scores[gameType][i] = game.pref.scores[gameType][i - 1];
				game.pref.times[gameType][i] = game.pref.times[gameType][i - 1];
			}
			game.pref.scores[gameType][pos] = score;
			game.pref.times[gameType][pos] = finalTime;
		}
	}

	/**
	 * Fills all 8 variants' 5 entries with 999 and "00:00", which any real result outranks.
	 */
	public final void resetScores() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 5; j++) {
				game.pref.scores[i][j] = 999;
				game.pref.times[i][j] = "00:00";
			}
		}
	}

	/**
	 * Overwrites the record with a single false byte, which `hasSavedGame` reads as no save. The
	 * store is closed even if writing fails.
	 */
	public final void clearRecord(int recordId) {
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			try {
				byteOut = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(byteOut);
				dataOut.writeBoolean(false);
				recordStore.setRecord(recordId, byteOut.toByteArray(), 0, 1);
				byteOut.close();
				dataOut.close();
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("INIT RECORD => " + recordId);
			e.printStackTrace();
		}
	}

	/**
	 * Clears scores, counters, animation arrays, piles and image references before a new deal.
	 * `initTable` and `initCardRects` then build new ones.
	 */
	public final void initGame() {
		System.out.println("initGame#################");
		gameRunning = false;
		gameLoaded = false;
		score = 0;
		movingCount = 0;
		queueCount = 0;
		dealing = true;
		dealInFlight = true;
		timerStopped = false;
		elapsed = 0L;
		// menus take taps in screen coordinates; the board sets its own offset
		xOffset = 0;
		// the clock restarts in both modes: an untimed game's end dialog and scores show 00:00
		startTime = System.currentTimeMillis();
		lastFrame = startTime;
		nowTime = startTime;
		timeText = "00:00";
		backRects = null;
		faceRects = null;
		selectedRect = null;
		emptyRect = null;
		scratchRect = null;
		pyramid = null;
		deckCards = null;
		dealCards = null;
		piles = null;
		tableau = null;
		cells = null;
		wasteCards = null;
		pileColumns = null;
		movingCards = null;
		animQueue = null;
		cardImage = null;
		rankImage = null;
		bigRankImage = null;
	}

	public void paint(Graphics g) {
	}

	/**
	 * Each top centres its menu in the space below the header and banner parts that sit on that
	 * screen. For example, the language menu reserves two headers, the banner and one box edge and
	 * row, then centres five rows.
	 */
	public final void layoutMenus() {
		soundMenuTop = headerHeight + rowHeight + (screenHeight - (headerHeight + rowHeight + lineHeight
				+ rowHeight * 3 + spriteRects[4][3])) / 2 + 2;
		mainMenuTop = bannerHeight + (screenHeight - (bannerHeight + lineHeight
				+ rowHeight * mainMenuItems.length + spriteRects[4][3])) / 2 + 2;
		optionsMenuTop = headerHeight + rowHeight + (screenHeight - (headerHeight + rowHeight + lineHeight
				+ rowHeight * 3 + spriteRects[4][3])) / 2 + 2;
		dialogMenuTop = headerHeight + rowHeight + cellPad * 2 + spriteRects[4][3]
				+ (screenHeight - headerHeight - (rowHeight + cellPad * 2) - lineHeight
						- spriteRects[4][3] * 2 - rowHeight * noYesItems.length - 1) / 2 + 2;
		languageMenuTop = 2 * headerHeight + bannerHeight + spriteRects[14][3] + 2 * spriteRects[2][3]
				+ (screenHeight - (2 * headerHeight + bannerHeight + spriteRects[14][3]
						+ 2 * spriteRects[2][3] + lineHeight + rowHeight * 5 + spriteRects[4][3])) / 2 + 2;
		resetMenuTop = 2 * headerHeight + bannerHeight + 2 * spriteRects[2][3] + spriteRects[14][3]
				+ (screenHeight - (2 * headerHeight + bannerHeight + 2 * spriteRects[2][3]
						+ spriteRects[14][3] + lineHeight + rowHeight * 3 + spriteRects[4][3])) / 2 + 2;
		pauseMenuTop = 2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3]
				+ (screenHeight - (2 * headerHeight + spriteRects[14][3] + 2 * spriteRects[2][3]
						+ lineHeight + rowHeight * pauseItems.length + spriteRects[4][3]
						+ spriteRects[5][3])) / 2 + 2;
		resumeMenuTop = headerHeight + 3 * rowHeight + (screenHeight - (headerHeight + 3 * rowHeight
				+ lineHeight + rowHeight * 2 + spriteRects[4][3])) / 2 + 2;
	}

	/**
	 * Text keys measure their label plus padding; icon keys take one strip frame plus 2 px.
	 */
	public final void measureSoftkeys() {
		if (rightSoftkey != -1) {
			softkeyValue = ((Integer) softkeys.elementAt(rightSoftkey)).intValue();
			if (softkeyValue < 1000) {
				rightSoftkeyWidth = ImageFont.stringWidth(game.font.texts[softkeyValue]) + cellPad * 2;
				rightSoftkeyHeight = ImageFont.height + cellPad * 2;
			} else {
				rightSoftkeyWidth = images[13].getWidth() / 5 + 2;
				rightSoftkeyHeight = images[13].getHeight();
			}
		}
		if (leftSoftkey != -1) {
			softkeyValue = ((Integer) softkeys.elementAt(leftSoftkey)).intValue();
			if (softkeyValue < 1000) {
				leftSoftkeyWidth = ImageFont.stringWidth(game.font.texts[softkeyValue]) + cellPad * 2;
				leftSoftkeyHeight = ImageFont.height + cellPad * 2;
			} else {
				leftSoftkeyWidth = images[13].getWidth() / 5 + 2;
				leftSoftkeyHeight = images[13].getHeight();
			}
		}
	}

	/**
	 * Thumb top is `top` plus the arrow height plus the share of the track given by `firstLine`;
	 * the thumb is at least 1 px. Up and down steps move one line per call and stop once the thumb
	 * reaches the pointer. A drag moves as many lines as needed to bring the thumb under the
	 * pointer, stopping at the first or last line.
	 */
	public final void animateScroll() {
		int top = 2 * headerHeight + bannerHeight + 2 * spriteRects[2][3] + spriteRects[3][3]
				+ 2 * spriteRects[14][3] + cellPad;
		if (scrollDown) {
			if (pointerY < top + spriteRects[10][3] + (textAreaHeight - 2 * spriteRects[10][3] - 2 * cellPad)
					* ((firstLine - 1) * 100 / (lineCount - visibleLines + 1)) / 100
					+ Math.max(1, (textAreaHeight - 2 * spriteRects[10][3] - 2 * cellPad)
							/ (lineCount - visibleLines + 1))) {
				scrollDown = false;
				return;
			}
			if (lastLine + 1 <= lineCount) {
				firstLine++;
				lastLine++;
				return;
			}
		} else if (scrollUp) {
			if (pointerY > top + spriteRects[10][3] + (textAreaHeight - 2 * spriteRects[10][3] - 2 * cellPad)
					* ((firstLine - 1) * 100 / (lineCount - visibleLines + 1)) / 100) {
				scrollUp = false;
				return;
			}
			if (firstLine - 1 > 0) {
				firstLine--;
				lastLine--;
				return;
			}
		} else if (scrollDrag) {
			// move the text until the thumb is under the pointer
			while (pointerY < top + spriteRects[10][3] + (textAreaHeight - 2 * spriteRects[10][3] - 2 * cellPad)
					* ((firstLine - 1) * 100 / (lineCount - visibleLines + 1)) / 100) {
				if (firstLine - 1 <= 0) {
					System.out.println("WTF?");
					break;
				}
				firstLine--;
				lastLine--;
			}
			while (pointerY > top + spriteRects[10][3] + (textAreaHeight - 2 * spriteRects[10][3] - 2 * cellPad)
					* ((firstLine - 1) * 100 / (lineCount - visibleLines + 1)) / 100
					+ Math.max(1, (textAreaHeight - 2 * spriteRects[10][3] - 2 * cellPad)
							/ (lineCount - visibleLines + 1))) {
				if (lastLine + 1 > lineCount) {
					System.out.println("WTH?");
					return;
				}
				firstLine++;
				lastLine++;
			}
		}
	}

	/**
	 * Dragging below the start point shows lower cards; dragging above it shows higher ones. Each
	 * call moves the window by one card, within the column's ends.
	 */
	public final void scrollColumn() {
		if (pointerY > dragStartY && tableau[cursorColumn].last < tableau[cursorColumn].count - 1) {
			tableau[cursorColumn].first++;
			tableau[cursorColumn].last++;
			layoutPile(tableau[cursorColumn]);
		}
		if (pointerY < dragStartY && tableau[cursorColumn].first > 0) {
			tableau[cursorColumn].first--;
			tableau[cursorColumn].last--;
			layoutPile(tableau[cursorColumn]);
		}
	}
}
