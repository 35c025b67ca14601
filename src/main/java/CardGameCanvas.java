/*
 * Runs a card game's screens as one state machine on a full-screen MIDP canvas, with currentScreen
 * as the state. paint switches on currentScreen to a draw or update routine, then flushDrawQueue
 * sorts the Geometry draw queue by draw order and renders it. keyPressed switches on the same
 * value to move cursors, toggle settings and change screens through setScreen. setScreen records
 * previousScreen and resets the shared static counters, and menuIndex above all serves as a menu
 * cursor on some screens and a frame timer on others. Story progress lives in Game's per-character
 * stats rows, which recordRound and fadeIn update as rounds are won.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CardGameCanvas extends Canvas
{
  /**
   * Logical screen size; the drawing code below uses these numbers as literals, e.g. 120,160 for
   * the centre and 320 for the bottom edge.
   */
  public static final int SCREEN_WIDTH = 240;
  public static final int SCREEN_HEIGHT = 320;
  /**
   * Font.getFont(face, style, size) with system face and plain style; size 8, 0 and 16 are the
   * MIDP small, medium and large sizes. paint sets the small font on every frame.
   */
  protected static final Font smallFont = Font.getFont(0, 0, 8);
  protected static final Font mediumFont = Font.getFont(0, 0, 0);
  protected static final Font largeFont = Font.getFont(0, 0, 16);
  /**
   * Negative device codes for the direction, fire and soft keys; keyPressed compares against the
   * same literal numbers rather than these names. KEY_RIGHT_ALT has the same value as KEY_RIGHT.
   */
  public static final int KEY_UP = -1;
  public static final int KEY_DOWN = -2;
  public static final int KEY_LEFT = -3;
  public static final int KEY_RIGHT = -4;
  public static final int KEY_SOFT_LEFT = -6;
  public static final int KEY_SOFT_RIGHT = -7;
  public static final int KEY_FIRE = -5;
  public static final int KEY_RIGHT_ALT = -4;
  /**
   * Number-pad key codes equal the character codes of '0' to '9', so 53 is the '5' key that
   * keyPressed treats as confirm.
   */
  public static final byte KEY_NUM0 = 48;
  public static final byte KEY_NUM1 = 49;
  public static final byte KEY_NUM2 = 50;
  public static final byte KEY_NUM3 = 51;
  public static final byte KEY_NUM4 = 52;
  public static final byte KEY_NUM5 = 53;
  public static final byte KEY_NUM6 = 54;
  public static final byte KEY_NUM7 = 55;
  public static final byte KEY_NUM8 = 56;
  public static final byte KEY_NUM9 = 57;
  /**
   * Character codes of '*' and '#'; the items screen also closes on 35.
   */
  public static final byte KEY_STAR = 42;
  public static final byte KEY_POUND = 35;
  /**
   * Screen numbers stored in currentScreen.
   */
  protected static final byte SCREEN_SPLASH_FIRST = -3;
  /**
   * The splash screens are negative so that they sort before the menu screens; the flow runs sound
   * prompt, first splash, second splash, then the menu intro.
   */
  protected static final byte SCREEN_SPLASH_SECOND = -2;
  protected static final byte SCREEN_SPLASH_THIRD = -1;
  protected static final byte SCREEN_MENU_INTRO = 0;
  protected static final byte SCREEN_LOADING = 1;
  protected static final byte SCREEN_MAIN_MENU = 2;
  protected static final byte STATE_THREE = 3;
  protected static final byte SCREEN_OPTIONS = 4;
  protected static final byte SCREEN_HELP = 5;
  protected static final byte SCREEN_STORY_INTRO = 6;
  protected static final byte SCREEN_PLAY = 7;
  protected static final byte SCREEN_ENDING = 8;
  protected static final byte SCREEN_PAUSE = 9;
  protected static final byte SCREEN_GAME_MODE = 10;
  protected static final byte SCREEN_DECK_MODE = 11;
  protected static final byte SCREEN_CHARACTER_SELECT = 12;
  protected static final byte SCREEN_SHOP = 13;
  protected static final byte SCREEN_DIALOG = 14;
  protected static final byte SCREEN_ABOUT = 15;
  protected static final byte SCREEN_GAME_MENU = 16;
  protected static final byte SCREEN_ITEMS = 17;
  protected static final byte SCREEN_SHOP_PROMPT = 18;
  protected static final byte SCREEN_ITEM_PROMPT = 19;
  protected static final byte SCREEN_FADE_OUT = 20;
  protected static final byte SCREEN_FADE_IN = 21;
  protected static final byte SCREEN_RESTART_CONFIRM = 22;
  protected static final byte SCREEN_CONTINUE_OR_RESTART = 23;
  protected static final byte SCREEN_SOUND_PROMPT = 24;
  protected static final byte SCREEN_TIPS = 25;
  /**
   * Starts on the sound prompt, so the first paint asks whether to enable sound.
   */
  static byte currentScreen = SCREEN_SOUND_PROMPT;

  /**
   * Read by the options and help screens to return to whichever menu opened them, and by
   * drawShopPrompt to pick its background.
   */
  static byte previousScreen = SCREEN_SOUND_PROMPT;

  /**
   * Shared by most screens: menus use it as the highlighted row, animated screens as a frame
   * count, and the help screens as a page number. setScreen sets it to 0.
   */
  static int menuIndex = 0;
  /**
   * Zero until the loading screen first finishes; that first time it routes to the tips screen
   * instead of the shop or fade.
   */
  static byte introShown;
  static byte revealFlag;
  /**
   * Index into DIFFICULTY_NAMES, kept in 0..2 by the options menu and by fadeOut, which both wrap
   * it back to 0.
   */
  static byte aiStyleIndex;
  /**
   * Index into TABLE_COLOR_NAMES, wrapping in 0..2 the same way as aiStyleIndex.
   */
  static byte tableColorIndex;
  /**
   * Set on the game-mode screen when the second card (menuIndex 4) is chosen; it selects the human
   * stats tables, hides story detail, deals by shuffling and skips shop and unlock steps.
   */
  static boolean vsHumanMode;
  Game game;
  static Animator sound = new Animator();

  /**
   * Assigned in the constructor before the Game is built.
   */
  static CardGameCanvas instance;

  byte cursorColumn = 0;

  byte pendingOp = 0;

  boolean redrawPending = false;
  /**
   * Sign gives the direction of a running carousel or strip scroll, and 0 means idle; the setup
   * and character screens ignore keys while it is non-zero.
   */
  static byte scrollDirection;
  /**
   * Frame count of the current scroll step on the character strip, and the leftward offset, in
   * 3-pixel steps, of drawScrollingText.
   */
  static int scrollOffset = 0;
  static final byte PLAYER_COUNT = 3;
  /**
   * Phase of the tiled background strip, stepping by 4 modulo 30, so the tiles slide left and wrap
   * every 30 pixels.
   */
  static int scrollPhase;
  /**
   * Index of the leftmost portrait visible in the character strip, which shows eight 30-pixel
   * slots across the 240-pixel width.
   */
  static int viewStart = 0;

  /**
   * Strip cursor, kept in 0..9 by keyPressed; drawCharacterSelect scrolls the strip so that it
   * stays within the eight visible slots.
   */
  static int selectedCard = 0;

  /**
   * How far the large portrait has slid left, 0..3 in 20-pixel steps.
   */
  static int slideOffset = 0;

  /**
   * 1 shows the story-progress page on the character screen, 0 the description; setScreen and a
   * change of character reset it to 0.
   */
  static int showDetail = 0;
  static final byte MENU_STEPS = 30;
  /**
   * Display names indexed by selectedPlayer, one for each of the ten characters.
   */
  static String[] BEAUTY_NAMES = { "\u767d\u4e91", "\u857e\u857e", "\u4f73\u83f2", "\u4f59\u513f", "\u5a1c\u5a1c", "\u767e\u5408", "\u5c0f\u7426", "\u7d2b\u591c", "\u8f9b\u8f9b", "\u9759\u513f" };
  /**
   * -1 slides the large portrait out, +1 slides it back in, 0 means it is at rest.
   */
  static int slideDirection;
  /**
   * The character whose portrait, texts and stats are shown; it follows selectedCard only when the
   * portrait is fully slid out or at rest.
   */
  static int selectedPlayer;

  /**
   * Entry 3 is empty because drawItemDescription builds item 3's text itself, with a price that
   * depends on the deck mode.
   */
  String[] itemDescriptions = { "\u7626\u8eab\u4e66:2\u5206/\u4e2a\u3002 \u9053\u5177\u6548\u679c\uff1a\u7531\u80a5\u53d8\u7626\uff0c\u4f7f\u6280\u80fd\u69fd\u79ef\u84c4\u901f\u5ea6\u63d0\u9ad8\u4e00\u500d\u3002", "\u5047\u53d1\uff1a2\u5206/\u4e2a\u3002\u9053\u5177\u6548\u679c\uff1a\u6613\u5bb9\u6210\u4ed6\u4eba,\u5148\u4e0b\u624b\u4e3a\u5f3a\uff0c\u62a2\u5148\u53eb\u5206\u3002", "\u7ea2\u821e\u978b\uff1a2\u5206/\u4e2a\u3002\u9053\u5177\u6548\u679c\uff1a\u7a7f\u4e0a\u4f1a\u4e0d\u505c\u8df3\u821e\uff0c\u53ef\u4ece\u724c\u684c\u4e0a\u79bb\u5f00\u4e14\u4e0d\u6263\u9664\u5206\u6570\u3002", "", "\u516c\u4e3b\u7687\u51a0\uff1a5\u5206/\u4e2a\u3002\u9053\u5177\u6548\u679c\uff1a\u4f7f\u7528\u540e\u6b64\u5c40\u80dc\u5229\u83b7\u5f97\u5206\u6570*2\uff0c\u53cd\u4e4b\u5931\u8d25\u4e5f\u4e00\u6837\u3002", "\u5c01\u8a00\u4ee4\uff1a5\u5206/\u4e2a\u3002\u9053\u5177\u6548\u679c\uff1a\u4f7f\u7528\u540e\uff0c\u8be5\u5c40\u6240\u6709\u7535\u8111\u7981\u6b62\u4f7f\u7528\u6280\u80fd\u3002" };

  /**
   * Start positions of the menu artwork, mostly off screen; updateIntro moves them for 40 frames
   * and drawMainMenu uses the end positions, e.g. menuButton2X ends at -96 + 10 * 13 = 34 and
   * cardX at 240 - 10 * 14 = 100.
   */
  int menuButton1X = 30;
  int menuButton1Y = 410;
  int menuButton2X = -96;
  int menuButton2Y = 202;
  int menuButton3X = 68;
  int menuButton3Y = -50;
  int cardX = 240;
  int cardY = 196;

  byte[][] spriteRects = { { 0, 0, 25, 32 }, { 25, 0, 33, 27 }, { 58, 0, 26, 29 } };

  byte dirtyFlag = 0;

  private static final String[] STORY_INTRO_LINES = { "\u6f02\u4eae\u7f8e\u7709\u6597\u5730\u4e3b\u5927", "\u4f1a\u5373\u5c06\u5f00\u59cb\uff0c\u8fd9\u5927", "\u4f1a\u6597\u624d\uff0c\u6597\u8c8c\uff0c\u66f4", "\u6597\u667a\uff0c\u4f18\u80dc\u8005\u53ef\u83b7", "\u5f97\u5929\u4e0b\u7b2c\u4e00\u7f8e\u5973\u79f0", "\u53f7\uff0c\u4e8e\u662f\u5404\u5f0f\u5404\u6837", "\u7684\u6f02\u4eae\u7f8e\u7709\u4eec\u8702\u62e5", "\u800c\u81f3\uff0c\u5468\u65cb\u4e8e\u8fd9\u4e9b", "\u8d4c\u6280\u9ad8\u8d85\uff0c\u667a\u6167\u8d85", "\u7fa4\u7684\u7f8e\u5973\u4e2d\uff0c\u60a8\u80fd", "\u5168\u8eab\u800c\u9000\u5417\uff1f" };

  String[] DIFFICULTY_NAMES = { "\u5c04\u65e5", "\u4e89\u950b", "\u6fc0\u6218" };

  String[] TABLE_COLOR_NAMES = { "\u9ec4\u7eff", "\u6a59\u7ea2", "\u7d2b\u7ea2" };

  /**
   * Shared by the help and tips screens, seven entries per page: 23 entries give (23 - 1) / 7 + 1
   * = 4 pages, the last holding two lines.
   */
  static final String[] HELP_TEXTS = { "\u6e38\u620f\u63cf\u8ff0", "\u5267\u60c5\u6a21\u5f0f\u4e0b\u6218\u80dc\u5bf9", "\u624b\u9700\u8981\u4f7f\u5176\u79ef\u5206\u4e3a", "0,\u6253\u8d25\u6240\u6709\u5bf9\u624b\u540e", "\u5c06\u4f1a\u987a\u5e8f\u6fc0\u6d3b\u4eba\u7269", "\uff08\u5267\u60c5\u6a21\u5f0f\u4e0b\u5bf9\u624b", "\u540d\u5b57\u4ee5\u7ea2\u8272\u663e\u793a\uff09", "", "\u64cd\u4f5c\u8bf4\u660e", "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4:", "\u5de6\u79fb", "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6:", "\u53f3\u79fb", "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2:", "\u9009\u4e2d", "\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8:", "\u53d6\u6d88", "\u6570\u5b57\u952e5:\u51fa\u724c", "\u6570\u5b57\u952e0:\u7535\u8111\u63d0\u793a", "*\u952e:\u6280\u80fd", "#\u952e:\u7269\u54c1", "\u5de6\u8f6f\u952e:\u7cfb\u7edf\u83dc\u5355", "\u53f3\u8f6f\u952e:\u67e5\u770b\u79ef\u5206" };

  final int MAX_ITEMS = 7;
  /**
   * Set by drawHelpScreen and drawHelpPage on each frame; keyPressed reads it for paging, so it
   * holds the value from the last drawn help or tips frame.
   */
  private int pageCount;
  private static final String[] ABOUT_LINES = { "\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4", "\u6709\u9650\u516c\u53f8", "\u5ba2\u670d\u7535\u8bdd\uff1a", "00000000000", "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support@studio.example" };

  /**
   * 0 selects continue, 1 selects restart on the continue-or-restart prompt.
   */
  static byte restartChoice;

  /**
   * Maps a story round number to a character index: dealCards seats CARD_VALUES[roundNumber], and
   * drawCharacterSelect names the current opponent with it. It skips 0, 10 and 11, which
   * EXTRA_VALUES holds as pickCard's fallbacks.
   */
  static byte[] CARD_VALUES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12 };

  static byte[] EXTRA_VALUES = { 0, 10, 11 };
  static final byte ROUND_LIMIT = 8;
  static final byte HAND_PLAYERS = 2;
  /**
   * Dialog state: dialogStart is the first character of the current page, dialogEnd is one past
   * the last character revealed so far, and dialogReturnState holds the portrait index passed to
   * openTextDialog.
   */
  static String dialogText;
  static int dialogStart;
  static int dialogEnd;
  static int dialogReturnState;
  /**
   * Set by fadeIn when the last opponent falls and the next character gets unlocked; cleared when
   * the ending screen is left.
   */
  public boolean newCharacterUnlocked = false;

  /**
   * Set by showNotify so that the next paint of the play screen goes straight back to the pause
   * screen.
   */
  boolean paused = false;

  /**
   * Per-character text rows loaded from out.bin; entry 0 is the short description and entries 1
   * and 2 are the story-mode text shown on the character screen.
   */
  static String[][] textTable;

  /**
   * Assigns instance before creating the Game, so that code reached from the Game constructor or
   * init can already find this canvas. All three text tables are loaded before game.init runs.
   */
  public CardGameCanvas()
  {
    setFullScreenMode(true);
    instance = this;
    this.game = new Game();
    textTable = loadTextTable("out.bin");
    Player.skillTexts = loadTextTable("rd.bin");
    Game.storyTable = loadTextTable("sd.bin");
    this.game.init();
  }

  /**
   * Resets every shared counter, so each screen starts its animation at frame 0 with no scroll,
   * slide or detail state. Callers that need another start value set it after the call, e.g.
   * updateIntro sets menuIndex to -1 so that its own increment leaves 0.
   */
  public static void setScreen(byte screen)
  {
    menuIndex = 0;
    previousScreen = currentScreen;
    currentScreen = screen;
    scrollDirection = 0;
    scrollOffset = 0;
    slideOffset = 0;
    showDetail = 0;
    restartChoice = 0;
  }

  private void drawMainMenu()
  {
    // Maps menuIndex 0..4 to rows of the 11-pixel label strip in image 51, skipping row 1;
    // menuIndex 2 reads row 3 at source y 33.
    byte[] labelFrames = { 0, 2, 3, 4, 5 };
    drawTopBar();
    Geometry.draw(55, this.cardX, this.cardY, 36, (byte)0, 1);
    Geometry.draw(52, this.menuButton1X + 10, this.menuButton1Y, 36, (byte)0, 3);
    Geometry.draw(53, this.menuButton2X + 10, this.menuButton2Y, 36, (byte)0, 0);
    Geometry.draw(54, this.menuButton3X + 10, this.menuButton3Y, 36, (byte)0, 2);
    int x = 120;
    int y = 278;
    // frameCounter % 4 / 2 is 0 on frames 0 and 1 of every four, so the two arrows step 3 pixels
    // outward and back every two frames.
    Geometry.draw(58, x - 36 - (GameMIDlet.frameCounter % 4 / 2 == 0 ? 3 : 0), y + 9, 16, 0, 16, 19, 17, (byte)0, 4);
    Geometry.draw(58, x + 36 + (GameMIDlet.frameCounter % 4 / 2 == 0 ? 3 : 0), y + 9, 0, 0, 16, 19, 17, (byte)0, 4);
    Geometry.draw(51, x, y + 13, 0, labelFrames[menuIndex] * 11, 50, 11, 17, (byte)0, 4);
  }

  private void drawGameMenu()
  {
    Geometry.draw(82, 0, 0, 20, (byte)0, 200);
    // Rows 0..3 of label image 59, 13 pixels each, match the four actions keyPressed handles for
    // this menu.
    byte[] items = { 0, 1, 2, 3 };
    int top = 100;
    // Highlight box behind the row at menuIndex, 30 pixels per row, drawn before the labels.
    Geometry.draw((byte)0, 85, top - 2 + 30 * menuIndex, 70, 20, 4, 4, true, 20, 16777215, 200);

    for (int j = 0; j < items.length; j++) {
      Geometry.draw(59, 120, top + 30 * j, 0, items[j] * 13, 53, 13, 17, (byte)0, 200);
    }
  }

  public void drawBackground(int color) {
    // Fills the full 240 by 320 screen with one colour at draw order 0, beneath everything else.
    Geometry.draw((byte)1, 0, 0, 240, 320, true, 20, color, 0);
  }

  public final void drawTopBar()
  {
    Geometry.draw(57, 0, 0, 20, (byte)0, 0);
  }

  /**
   * Shows one splash image on white for 15 frames, counted in menuIndex, then calls keyPressed
   * with the '0' code so that the key handler picks the next screen as though a key had been
   * pressed.
   */
  private void drawCountdown(Graphics graphics, int screen)
  {
    int image = 0;
    switch (screen) {
    case SCREEN_SPLASH_FIRST:
      image = 61;
      break;
    case SCREEN_SPLASH_SECOND:
      image = 85;
      break;
    case SCREEN_SPLASH_THIRD:
      image = 15;
      break;
    default:
      break;
    }

    if (++menuIndex < 15) {
      drawBackground(16777215);
      Geometry.draw(image, 120, 160, 3, (byte)0, 0);
    }
    else keyPressed(48);
  }

  public void drawSprite(Graphics graphics, int x, int y, int imageId, int layer)
  {
    // Draws the whole image, using its width and height as the source rectangle; callers pass 20,
    // which equals the Graphics anchor TOP|LEFT.
    Geometry.drawImage(graphics, imageId, x, y, 0, 0, Geometry.getImage(imageId).getWidth(), Geometry.getImage(imageId).getHeight(), layer, 0);
  }

  /**
   * Draws a two-card carousel for the deck-mode screen (mode 0) or the game-mode screen (mode 1).
   * menuIndex 0..7 is a rotation step: one card sits at step menuIndex and the other at the
   * opposite step (menuIndex + 4) % 8 on the offset tables. In steps 2..5 the first card is the
   * small rear one (image 81, 66x92, draw order 1) and the second is in front. A finished rotation
   * leaves menuIndex at 0 or 4, the two choices keyPressed tests.
   */
  private void drawSetupScreen(Graphics graphics, int mode)
  {
    drawSprite(graphics, 0, 0, 82, 20);
    byte[] offsetsX = { 0, -12, -27, -12, 33, 45, 51, 33 };
    byte[] offsetsY = { 0, 0, 9, 9, 9, 9, 0, 0 };
    int image = menuIndex > 1 ? (menuIndex < 6 ? 81 : 80) : 80;
    int layer = menuIndex > 1 ? (menuIndex < 6 ? 1 : 2) : 2;
    int width = menuIndex > 1 ? (menuIndex < 6 ? 66 : 78) : 78;
    int height = menuIndex > 1 ? (menuIndex < 6 ? 92 : 109) : 109;
    // The source x picks the artwork column by mode: deck mode reads columns 2 and 3, game mode
    // columns 0 and 1.
    Geometry.draw(image, 80 + offsetsX[menuIndex], 70 + offsetsY[menuIndex], width * (mode == 0 ? 2 : 0), 0, width, height, 20, (byte)0, layer);

    image = menuIndex > 1 ? (menuIndex < 6 ? 80 : 81) : 81;
    layer = menuIndex > 1 ? (menuIndex < 6 ? 2 : 1) : 1;
    width = menuIndex > 1 ? (menuIndex < 6 ? 78 : 66) : 66;
    height = menuIndex > 1 ? (menuIndex < 6 ? 109 : 92) : 92;
    Geometry.draw(image, 80 + offsetsX[((menuIndex + 4) % 8)], 70 + offsetsY[((menuIndex + 4) % 8)], width * (mode == 0 ? 3 : 1), 0, width, height, 20, (byte)0, layer);

    int x = 50;
    int y = 200;
    drawSprite(graphics, x, y, 30, 20);
    Geometry.draw(27, x - 23, y - 13, 20, (byte)0, layer);
    if (scrollDirection != 0) {
      // Each frame of a rotation moves one step and wraps in 0..7; the check below stops it at the
      // next multiple of 4, so one key press turns four steps, e.g. from 0 through 1, 2 and 3 to
      // 4.
      if (scrollDirection < 0) { if (++menuIndex > 7) menuIndex = 0; } else if (--menuIndex < 0) menuIndex = 7;
    }
    // The description appears only once the carousel rests; clearing scrollDirection here ends the
    // rotation and lets keyPressed accept keys again.
    if (menuIndex % 4 == 0) {
      String str = null;
      scrollDirection = 0;
      if (mode == 0) {
        str = menuIndex == 0 ? "\u4e00\u526f\u724c\u6a21\u5f0f\u4e0b,\u75313\u540d\u73a9\u5bb6\u4f7f\u7528\u4e00\u526f\u724c\u8fdb\u884c\u6597\u5730\u4e3b\u6e38\u620f" : "\u4e24\u526f\u724c\u6a21\u5f0f\u4e0b,\u75314\u540d\u73a9\u5bb6\u4f7f\u7528\u4e24\u526f\u724c\u8fdb\u884c\u6597\u5730\u4e3b\u6e38\u620f";
      }
      else {
        str = menuIndex == 0 ? "\u5267\u60c5\u6a21\u5f0f\u4e0b,\u53ef\u4f7f\u7528\u5404\u79cd\u4e0d\u540c\u7684\u6280\u80fd\u548c\u9053\u5177\u8f85\u52a9\u6e38\u620f" : "\u81ea\u7531\u6a21\u5f0f\u4e0b,\u8fdb\u884c\u6b63\u5e38\u7684\u6597\u5730\u4e3b\u6e38\u620f";
      }
      drawScrollingText(graphics, x + 8, y + 16, 132, 17, str); }
    // The two soft-key labels at the bottom corners come from rows 0 and 16 of image 6.
    Geometry.draw(6, 0, 320, 0, 0, 35, 16, 36, (byte)0, layer);
    Geometry.draw(6, 205, 320, 0, 16, 35, 16, 36, (byte)0, layer);
  }

  /**
   * Scrolls text leftward through a clipped box at 3 pixels per frame, starting at the right edge,
   * and restarts once the text has passed fully through. The frame limit is (width + characters *
   * glyph width) / 3: for a width of 132 and a 20-character text with a 12-pixel glyph it is (132
   * + 240) / 3 = 124 frames. The clip returns to the full screen afterwards.
   */
  private void drawScrollingText(Graphics graphics, int x, int y, int width, int height, String text)
  {
    graphics.setClip(x, y, width, height);
    Geometry.drawText(graphics, text, x + width - scrollOffset * 3, y, 20, 0);
    graphics.setClip(0, 0, 240, 320);
    scrollOffset += 1;
    if (scrollOffset > (width + text.length() * smallFont.charWidth('\u5b57')) / 3) scrollOffset = 0;
  }

  /**
   * Draws the character strip, the large portrait with its slide, the selected character's stats,
   * and the scrolling of the strip. Each scroll step takes 3 frames of 10 pixels; on the third,
   * viewStart moves one slot left-shifted, or jumps to selectedCard when scrolling back. For
   * example, with viewStart 0 and selectedCard 8 the strip draws at offsets 0, -10 and -20, then
   * viewStart becomes 1 at offset 0.
   */
  private void drawCharacterSelect()
  {
    Geometry.draw(67, 0, 320, 36, (byte)0, 0);
    int tiles = 10;
    scrollPhase = (scrollPhase + 4) % 30;
    int j;
    for (j = 0; j < tiles; j++)
    {
      Geometry.draw(26, -scrollPhase + 30 * j, 0, 20, (byte)0, 0);
    }
    // Starts a scroll whenever the cursor leaves the eight visible slots viewStart..viewStart+7.
    if (selectedCard < viewStart)
      scrollDirection = 1;
    else if (selectedCard > viewStart + 7) {
      scrollDirection = -1;
    }

    for (j = 0; j < 10; j++)
    {
      Geometry.draw(44, 30 * (j - viewStart) + 1 + scrollOffset * 10 * scrollDirection, 10, 27 * j, 0, 27, 33, 20, (byte)0, 0);
    }
    // Cursor frame over the selected slot, clamped to x 0..210 so it stays on screen during a
    // scroll.
    Geometry.draw(43, Math.min(Math.max(0, (selectedCard - viewStart) * 30), 210) - 1, 10, 20, (byte)0, 0);

    // Each character has its own portrait image, 31 to 40; the portrait and its frame (image 41)
    // move 20 pixels left per step of slideOffset.
    Geometry.draw((new short[] { 31, 32, 33, 34, 35, 36, 37, 38, 39, 40 })[selectedPlayer], 9 - slideOffset * 20, 200, 36, (byte)0, 1);
    Geometry.draw(41, 0 - slideOffset * 20, 200, 36, (byte)0, 1);
    if (slideDirection < 0) {
      if (slideOffset < 3) slideOffset += 1;
    }
    else if ((slideDirection > 0) && (slideOffset > 0)) { slideOffset -= 1; }

    // When the portrait is fully out (offset 3) or at rest (offset 0), selectCard swaps in the
    // cursor's character and starts the slide back. A move right therefore runs offsets 1, 2, 3,
    // swaps, then 2, 1, 0.
    if (slideOffset % 3 == 0) {
      slideDirection = 0;
      selectCard(selectedCard);
    }

    short[] stats = null;
    Geometry.draw((byte)4, BEAUTY_NAMES[selectedPlayer], 75, 75, 20, 16711680, 0);
    if (vsHumanMode)
    {
      // Stats rows come from four tables, by mode and by deck size of 3 or 4; entry 0 is the
      // unlocked flag, and 0 draws the lock overlay (image 0).
      stats = Game.deckMode == 3 ? Game.humanStatsThree[selectedPlayer] : Game.humanStatsFour[selectedPlayer];
    }
    else {
      stats = Game.deckMode == 3 ? Game.aiStatsThree[selectedPlayer] : Game.aiStatsFour[selectedPlayer];
    }
    if (stats[0] == 0) {
      Geometry.draw(0, 238, 105, 40, (byte)0, 0);
    }
    drawWrappedText(textTable[selectedPlayer][0], 93, 125, 14803425, 0, 6);

    if (showDetail == 0)
    {
      if (!vsHumanMode) {
        Geometry.draw((byte)4, textTable[selectedPlayer][1], 15, 213, 20, 14803425, 0);
        drawWrappedText(textTable[selectedPlayer][2], 15, 243, 14803425, 0, 10);

        // Image 20 bobs one pixel on alternate frame pairs: here at the bottom while the
        // description shows, and further up with transform argument 2 while the detail page shows.
        Geometry.draw(20, 115, 312 - (GameMIDlet.frameCounter % 4 / 2 == 0 ? 0 : 1), 36, (byte)0, 0);
      }
      else {
        // In human mode, stats entries 1 to 5 are shown with their fixed labels, entries 3 and 5
        // in a second column at x 140.
        Geometry.draw((byte)4, "\u5f53\u524d\u79ef\u5206:" + stats[1], 15, 213, 20, 14803425, 0);
        Geometry.draw((byte)4, "\u5730\u4e3b \u80dc:" + stats[2] + "\u5c40", 15, 243, 20, 14803425, 0);
        Geometry.draw((byte)4, "\u8d1f:" + stats[3] + "\u5c40", 140, 243, 20, 14803425, 0);
        Geometry.draw((byte)4, "\u519c\u6c11 \u80dc:" + stats[4] + "\u5c40", 15, 273, 20, 14803425, 0);
        Geometry.draw((byte)4, "\u8d1f:" + stats[5] + "\u5c40", 140, 273, 20, 14803425, 0);
      }
    }
    else
    {
      Geometry.draw(20, 115, 213 - (GameMIDlet.frameCounter % 4 / 2 == 0 ? 0 : 1), 36, (byte)2, 0);
      if (!vsHumanMode) {
        // Story detail: stats[1] is the round number, turned into the opponent's name through
        // CARD_VALUES; stats[8] and stats[10] are the two scores. recordRound sets stats[10] to
        // round * 10 + 10, so round 2 shows 30.
        Geometry.draw((byte)4, "\u5f53\u524d\u5bf9\u624b\uff1a" + Player.heroNames[CARD_VALUES[stats[1]]], 15, 213, 20, 14803425, 0);
        Geometry.draw((byte)4, "\u5f53\u524d\u79ef\u5206\uff1a" + stats[8], 15, 243, 20, 14803425, 0);
        Geometry.draw((byte)4, "\u5bf9\u624b\u79ef\u5206\uff1a" + stats[10], 15, 273, 20, 14803425, 0);
      }
    }

    if (scrollDirection != 0) {
      scrollOffset += 1;
      if (scrollOffset % 3 == 0) {
        if (scrollDirection < 0) viewStart += 1; else
          viewStart = selectedCard;
        scrollDirection = 0;
        scrollOffset = 0;
      }
    }
  }

  // Draws the text in lines of charsPerLine characters, 30 pixels apart.
  public void drawWrappedText(String text, int x, int y, int color, int flags, int charsPerLine) {
    int start = 0;
    int line = 0;
    int textLength = text.length();
    int end;
    // charsPerLine must be positive, or end never passes start and the loop does not end. An empty
    // text draws one empty line.
    do {
      end = Math.min(start + charsPerLine, textLength);
      Geometry.draw((byte)4, text.substring(start, end), x, y + line * 30, 20, color, 100);
      start = end;
      line++; } while (end < textLength);
  }

  /**
   * Always sets slideDirection to +1, so a call both swaps the character and starts the portrait
   * back in; only a real change of character hides the detail page.
   */
  public void selectCard(int index) {
    slideDirection = 1;
    if (selectedPlayer != index) {
      selectedPlayer = index;
      showDetail = 0;
    }
  }

  /**
   * Starts the portrait sliding out; drawCharacterSelect completes the slide and makes the swap.
   */
  public void slideLeft() {
    slideDirection = -1;
  }

  /**
   * Draws the six items in the game as a 3x2 grid: item k sits in column k % 3 and row k / 3 of 36
   * by 38 pixel cells, so item 4 lands at x 46 + 23 + 36 = 105, y 115 + 8 + 38 = 161. Each cell
   * shows its count from Game.itemCounts; the cursor image 16 sits under the menuIndex cell.
   */
  public void drawItemGrid()
  {
    int x = 46;
    int y = 115;
    Geometry.draw(45, x, y, 20, (byte)0, 100);
    for (int k = 0; k < 6; k++) {
      Geometry.draw(46, x + 23 + 36 * (k % 3), y + 8 + 38 * (k / 3), 31 * k, 0, 31, 34, 20, (byte)0, 100);

      Game.drawNumber((byte)63, Game.itemCounts[k], x + 45 + 36 * (k % 3), y + 31 + 38 * (k / 3), 0, 100, 20);

      // phase 2 marks items 1, 3 and 4; phase -1 marks items 0, 2 and 5.
      if (((Game.phase == 2) && ((k == 1) || (k == 3) || (k == 4))) || ((Game.phase == -1) && ((k == 0) || (k == 2) || (k == 5))))
      {
        // Image 14 is drawn over items that the current Game.phase marks.
        Geometry.draw(14, x + 23 + 36 * (k % 3), y + 8 + 38 * (k / 3), 20, (byte)0, 100);
      }
    }

    Geometry.draw(16, x + 23 + 36 * (menuIndex % 3), y + 30 + 38 * (menuIndex / 3), 20, (byte)0, 100);
    // Labels for the left and right soft keys, which keyPressed maps to use and back on this
    // screen.
    Geometry.draw((byte)4, "\u4f7f\u7528", 2, 318, 36, 0, 100);
    Geometry.draw((byte)4, "\u8fd4\u56de", 238, 318, 40, 0, 100);
  }

  /**
   * Shop version of the item grid: it adds the points left from players[0].skillCost, a scrolling
   * description of the item under the cursor 88 pixels below the grid, and the soft-key images.
   */
  public void drawItemScreen(Graphics graphics, int x, int y)
  {
    drawSprite(graphics, 0, 0, 82, 20);
    drawSprite(graphics, x, y, 45, 20);
    Geometry.draw((byte)4, "\u5269\u4f59\u79ef\u5206\uff1a" + Game.players[0].skillCost, 2, 2, 20, 16776960, 1);
    for (int i = 0; i < 6; i++) {
      Geometry.draw(46, x + 23 + 36 * (i % 3), y + 8 + 38 * (i / 3), 31 * i, 0, 31, 34, 20, (byte)0, 1);

      Game.drawNumber((byte)63, Game.itemCounts[i], x + 45 + 36 * (i % 3), y + 31 + 38 * (i / 3), 0, 100, 20);
    }

    Geometry.draw(16, x + 23 + 36 * (menuIndex % 3), y + 30 + 38 * (menuIndex / 3), 20, (byte)0, 1);
    drawItemDescription(graphics, x, y + 88, menuIndex);
    Geometry.draw(6, 0, 320, 0, 48, 35, 16, 36, (byte)0, 1);
    Geometry.draw(6, 205, 320, 0, 32, 35, 16, 36, (byte)0, 1);
  }

  public void drawItemDescription(Graphics graphics, int x, int y, int item) {
    String str = null;
    if (item == 3) {
      // Item 3's price is 12 in the three-player deck mode and 15 otherwise, so its text is built
      // here instead of being read from itemDescriptions.
      str = "\u53cc\u738b\u724c\uff1a" + (Game.deckMode == 3 ? 12 : 15) + "\u5206/\u4e2a\u3002\u9053\u5177\u6548\u679c\uff1a\u4f7f\u7528\u540e\u53d1\u7ed9\u73a9\u5bb6\u7684\u724c\u4e2d\u80af\u5b9a\u6709\u5927\u5c0f\u738b";
    }
    else
    {
      str = this.itemDescriptions[item];
    }
    drawSprite(graphics, x, y, 30, 20);
    drawScrollingText(graphics, x + 8, y + 17, 132, 17, str);
    Geometry.draw(27, x, y + 30, 20, (byte)0, 1);
  }

  /**
   * Plays the menu intro over 40 frames counted in menuIndex: frames 0-9 slide button 2 right,
   * 10-19 the card left, 20-29 button 3 down and 30-39 button 1 up, then frame 40 opens the main
   * menu. Each position changes before it is drawn, so the last frame of a phase already shows the
   * end position, e.g. menuButton3Y reaches -50 + 10 * 28 = 230.
   */
  public void updateIntro()
  {
    drawTopBar();
    if (menuIndex < 10) {
      this.menuButton2X += 13;
    } else if (menuIndex >= 10 && menuIndex < 20) {
      this.cardX -= 14;
    } else if (menuIndex >= 20 && menuIndex < 30) {
      this.menuButton3Y += 28;
    } else if (menuIndex >= 30 && menuIndex < 40) {
      this.menuButton1Y -= 13;
    } else if (menuIndex == 40) {
      setScreen(SCREEN_MAIN_MENU);
      // setScreen has just set menuIndex to 0; -1 plus the increment at the end of the method
      // leaves the main menu with its first item selected.
      menuIndex = -1;
    }
    Geometry.draw(55, this.cardX, this.cardY, 36, (byte)0, 1);
    Geometry.draw(53, this.menuButton2X + 10, this.menuButton2Y, 36, (byte)0, 0);
    Geometry.draw(54, this.menuButton3X + 10, this.menuButton3Y, 36, (byte)0, 2);
    Geometry.draw(52, this.menuButton1X + 10, this.menuButton1Y, 36, (byte)0, 3);
    menuIndex += 1;
  }

  private void drawStoryIntro() {
    Geometry.draw(82, 0, 0, 20, (byte)0, 0);
    for (int i = 0; i < STORY_INTRO_LINES.length; i++) {
      // Lines sit 20 pixels apart and rise 2 pixels per frame from the bottom edge.
      Geometry.draw((byte)4, STORY_INTRO_LINES[i], 120, 320 - menuIndex * 2 + i * 20, 17, 0, 1);
    }
    // With 11 lines the limit is (320 + 220) / 2 + 10 = 280 frames; by then the last line is at y
    // 320 - 560 + 200 = -40, above the screen.
    if (++menuIndex > (320 + STORY_INTRO_LINES.length * 20) / 2 + 10)
      setScreen(SCREEN_LOADING);
  }

  /**
   * Runs once per frame: picks the screen's routine, which only queues its drawing, then renders
   * the queue in one sorted pass at the end.
   */
  protected void paint(Graphics graphics)
  {
    graphics.setFont(smallFont);
    switch (currentScreen) {
    case SCREEN_SPLASH_FIRST:
      drawCountdown(graphics, SCREEN_SPLASH_FIRST);
      break;
    case SCREEN_SPLASH_SECOND:
      drawCountdown(graphics, SCREEN_SPLASH_SECOND);
      break;
    case SCREEN_SPLASH_THIRD:
      drawCountdown(graphics, SCREEN_SPLASH_THIRD);
      break;
    case SCREEN_MENU_INTRO:
      updateIntro();
      break;
    case SCREEN_LOADING:
      drawLoadingScreen();
      break;
    case SCREEN_MAIN_MENU:
      drawBackground(0);
      drawMainMenu();
      break;
    case SCREEN_OPTIONS:
      drawOptionsMenu(graphics, 0, 0);
      break;
    case SCREEN_HELP:
      drawHelpScreen(graphics);
      break;
    case SCREEN_STORY_INTRO:
      drawStoryIntro();
      break;
    case SCREEN_PLAY:
      // The play screen advances the game before looking at the paused flag, so a resume after
      // showNotify shows one game frame and then returns to pause.
      this.game.update();
      this.game.tick();
      if (this.paused) {
        setScreen(SCREEN_PAUSE);
      }
      break;
    case SCREEN_ENDING:
      drawEndingScreen();
      break;
    case SCREEN_PAUSE:
      Geometry.draw((byte)4, "\u6682\u505c", 120, 160, 17, 0, 100);
      // Clearing the flag here stops the play screen from sending the game back to pause again
      // after the user resumes.
      this.paused = false;
      break;
    case SCREEN_GAME_MODE:
      drawSetupScreen(graphics, 1);
      break;
    case SCREEN_DECK_MODE:
      drawSetupScreen(graphics, 0);
      break;
    case SCREEN_CHARACTER_SELECT:
      drawCharacterSelect();
      break;
    case SCREEN_SHOP:
      drawItemScreen(graphics, 46, 100);
      // The shop draws Game's message on top when a purchase left one pending.
      if (this.game.pendingDialog)
        this.game.drawShopMessage(0, 160);
      break;
    case SCREEN_DIALOG:
      drawDialogText(0, 320);
      break;
    case SCREEN_ABOUT:
      drawAboutScreen(graphics);
      break;
    case SCREEN_GAME_MENU:
      drawGameMenu();
      break;
    case SCREEN_ITEMS:
      this.game.tick();
      drawItemGrid();
      break;
    case SCREEN_SHOP_PROMPT:
      drawShopPrompt();
      break;
    case SCREEN_ITEM_PROMPT:
      this.game.tick();
      drawItemPrompt();
      break;
    case SCREEN_FADE_OUT:
      this.game.tick();
      fadeOut();
      break;
    case SCREEN_FADE_IN:
      fadeIn();
      break;
    case SCREEN_RESTART_CONFIRM:
      drawRestartPrompt();
      break;
    case SCREEN_CONTINUE_OR_RESTART:
      // The continue-or-restart prompt is drawn over the live character screen.
      drawCharacterSelect();
      drawContinueOrRestart();
      break;
    case SCREEN_SOUND_PROMPT:
      drawSoundPrompt();
      break;
    case SCREEN_TIPS:
      drawHelpPage();
      break;
    default:
      break;
    }
    // Every routine above only adds to the Geometry queue, so nothing reaches the screen until
    // this sorted flush.
    flushDrawQueue(graphics);
  }

  public void drawOptionsMenu(Graphics graphics, int x, int y) {
    String[] labels = { "\u97f3\u6548\u8bbe\u7f6e", "\u663e\u793a\u5bf9\u8bdd", "\u573a\u666f\u5e03\u7f6e", "\u684c\u9762\u4e3b\u9898", "\u7406\u724c\u65b9\u5f0f" };
    Geometry.draw(82, x, y, 20, (byte)0, 100);
    // Highlight box behind the value column of the row at menuIndex; rows are 40 pixels apart.
    Geometry.draw((byte)0, x + 146, y + 30 + 40 * menuIndex - 2, 42, 20, 4, 4, true, 20, 16777215, 100);

    for (int i = 0; i < labels.length; i++) {
      Geometry.draw((byte)4, labels[i], x + 30, y + 30 + 40 * i, 20, 0, 100);
      String str = null;
      switch (i) {
      case 0:
        str = Animator.soundOn ? "\u6253\u5f00" : "\u5173\u95ed";
        break;
      case 1:
        str = this.game.showDialogs ? "\u663e\u793a" : "\u5173\u95ed";
        break;
      case 2:
        str = this.DIFFICULTY_NAMES[aiStyleIndex];
        break;
      case 3:
        str = this.TABLE_COLOR_NAMES[tableColorIndex];
        break;
      case 4:
        str = this.game.showSizes ? "\u5927\u5c0f" : "\u591a\u5c11";
        break;
      default:
        break;
      }
      Geometry.draw((byte)4, str, x + 150, y + 30 + 40 * i, 20, 0, 100);
    }
  }

  /**
   * Shows one page of seven HELP_TEXTS entries, with menuIndex as the page. Out-of-range values
   * wrap into 0..pageCount-1, e.g. 5 with 4 pages becomes (5 + 4) % 4 = 1 and -1 becomes 3. The
   * arrow hints appear only where paging is possible.
   */
  private void drawHelpScreen(Graphics graphics)
  {
    Geometry.draw(82, 0, 0, 20, (byte)0, 0);
    this.pageCount = ((HELP_TEXTS.length - 1) / 7 + 1);
    if ((menuIndex >= this.pageCount) || (menuIndex < 0)) {
      menuIndex = (menuIndex + this.pageCount) % this.pageCount;
    }
    int first = menuIndex * 7;
    Geometry.draw((byte)4, "\u6e38\u620f\u5e2e\u52a9", 121, 30, 17, 0, 111);

    for (int j = 0; (j < 7) && (first + j < HELP_TEXTS.length); j++) {
      Geometry.draw((byte)4, HELP_TEXTS[(first + j)], 120, 70 + j * 30, 17, 0, 111);
    }

    if (menuIndex != 0) {
      Geometry.draw((byte)4, "<<", 119, 290, 24, 0, 111);
    }
    if (menuIndex != this.pageCount - 1)
      Geometry.draw((byte)4, ">>", 121, 290, 20, 0, 111);
  }

  private void drawAboutScreen(Graphics graphics)
  {
    Geometry.draw(82, 0, 0, 20, (byte)0, 0);
    Geometry.draw((byte)4, "\u5173      \u4e8e", 120, 20, 17, 0, 1);
    for (int i = 0; i < ABOUT_LINES.length; i++)
      Geometry.draw((byte)4, ABOUT_LINES[i], 120, 50 + i * 30, 17, 0, 1);
  }

  /**
   * True when player 1 has target 1, or any other player has target 0; the caller passes a story
   * stats row's round entry as the target.
   */
  public boolean isTargetMatch(int player, int target)
  {
    if (player == 1) {
      return target == 1;
    }
    return target == 0;
  }

  /**
   * Handles a key for the current screen. Across screens -6 (left soft), -5 (fire) and 53 ('5')
   * confirm, -7 (right soft) goes back, and -1/-2/-3/-4 or 50/56/52/54 move up, down, left and
   * right. Most branches end in setScreen, which also resets the cursor for the next screen.
   */
  public void keyPressed(int keyCode)
  {
    switch (currentScreen) {
    case SCREEN_SPLASH_FIRST:
      Geometry.draw(61);
      setScreen(SCREEN_SPLASH_SECOND);
      break;
    case SCREEN_SPLASH_SECOND:
      Geometry.draw(85);
      setScreen(SCREEN_MENU_INTRO);
      break;
    case SCREEN_MAIN_MENU:
      switch (keyCode) {
      case -6:
      case -5:
      case 53:
        switch (menuIndex) {
        case 0:
          setScreen(SCREEN_DECK_MODE);
          break;
        case 1:
          setScreen(SCREEN_OPTIONS);
          break;
        case 2:
          setScreen(SCREEN_HELP);
          break;
        case 3:
          setScreen(SCREEN_ABOUT);
          break;
        case 4:
          GameMIDlet.exitGame();
          break;
        default:
          break;
        }
        break;
      case -4:
      case 54:
        // Left and right wrap around the five items 0..4 of the main menu.
        menuIndex = (menuIndex + 1 > 4 ? 0 : menuIndex + 1);
        break;
      case -3:
      case 52:
        menuIndex = (menuIndex - 1 < 0 ? 4 : menuIndex - 1);
        break;
      default:
        break;
      }
      break;
    case SCREEN_OPTIONS:
      switch (keyCode) {
      case -7:
        // Returns to whichever menu opened the options, the main menu or the in-game menu.
        setScreen(previousScreen);
        break;
      case -6:
      case -5:
      case 53:
        switch (menuIndex) {
        case 0:
          Animator.soundOn = (!Animator.soundOn);
          break;
        case 1:
          this.game.showDialogs = (!this.game.showDialogs);
          break;
        case 2:
          if (++aiStyleIndex > 2) aiStyleIndex = 0;
          break;
        case 3:
          if (++tableColorIndex > 2) tableColorIndex = 0;
          break;
        case 4:
          this.game.showSizes = (!this.game.showSizes);
          // The hand is re-sorted only when the options were opened from the in-game menu.
          if (previousScreen == SCREEN_GAME_MENU) this.game.sortHand(Game.players[0]);
          break;
        default:
          break;
        }
        break;
      case -2:
      case 56:
        // Up and down clamp to rows 0..4 instead of wrapping.
        menuIndex = Math.min(4, menuIndex + 1);
        break;
      case -1:
      case 50:
        menuIndex = Math.max(0, menuIndex - 1);
        break;
      default:
        break;
      }
      break;
    case SCREEN_HELP:
      switch (keyCode) {
      case -7:
      case -6:
      case -5:
      case 53:
        setScreen(previousScreen);
        break;
      case -4:
      case 54:
        // Paging stops at the first and last page here; the wrap in drawHelpScreen covers only
        // values that were already out of range.
        if (menuIndex < this.pageCount - 1) menuIndex += 1;
        break;
      case -3:
      case 52:
        if (menuIndex > 0) menuIndex -= 1;
        break;
      default:
        break;
      }
      break;
    case SCREEN_STORY_INTRO:
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_LOADING);
        break;
      default:
        break;
      }
      break;
    case SCREEN_PLAY:
      this.game.handleKeyPress(keyCode);
      break;
    case SCREEN_ENDING:
      switch (keyCode) {
      case -6:
        setScreen(SCREEN_CHARACTER_SELECT);
        this.newCharacterUnlocked = false;
        break;
      default:
        break;
      }
      break;
    case SCREEN_PAUSE:
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_PLAY);
        break;
      default:
        break;
      }
      break;
    case SCREEN_GAME_MODE:
      // Keys are ignored while the carousel turns, so menuIndex is always 0 or 4 when confirm is
      // read.
      if (scrollDirection != 0) return;
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_DECK_MODE);
        break;
      case -6:
      case -5:
      case 53:
        // The front card at menuIndex 0 means story mode; the other card means human mode.
        vsHumanMode = (menuIndex != 0);
        setScreen(SCREEN_CHARACTER_SELECT);
        break;
      case -4:
      case 54:
        scrollDirection = 1;
        scrollOffset = 0;
        break;
      case -3:
      case 52:
        scrollDirection = -1;
        scrollOffset = 0;
        break;
      default:
        break;
      }
      break;
    case SCREEN_DECK_MODE:
      if (scrollDirection != 0) return;
      switch (keyCode)
      {
      case -7:
        setScreen(SCREEN_MAIN_MENU);
        break;
      case -6:
      case -5:
      case 53:
        // The deck mode is stored as 3 or 4, the number used to select stats tables and size the
        // dealt hand.
        Game.deckMode = ((byte)(menuIndex == 0 ? 3 : 4));
        setScreen(SCREEN_GAME_MODE);
        break;
      case -4:
      case 54:
        scrollDirection = 1;
        scrollOffset = 0;
        break;
      case -3:
      case 52:
        scrollDirection = -1;
        scrollOffset = 0;
        break;
      default:
        break;
      }
      break;
    case SCREEN_CHARACTER_SELECT:
      if (scrollDirection != 0) return;
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_GAME_MODE);
        break;
      case -6:
      case -5:
      case 53:
        // Locked characters cannot be chosen in story mode.
        if (!vsHumanMode) {
          if (Game.deckMode == 3) { if (Game.aiStatsThree[selectedPlayer][0] == 0) return; }
          else {
            if (Game.aiStatsFour[selectedPlayer][0] == 0) return;
          }
        }
        setScreen(SCREEN_CONTINUE_OR_RESTART);
        break;
      case -4:
      case 54:
        // The cursor stays in 0..9; each move also starts the portrait swap and plays effect 3.
        if (selectedCard != 9) {
          selectedCard += 1;
          slideLeft();
          Animator.playEffect(3);
        }
        break;
      case -3:
      case 52:
        if (selectedCard != 0) {
          selectedCard -= 1;
          slideLeft();
          Animator.playEffect(3);
        }
        break;
      case -2:
      case 56:
        // The progress page exists only in story mode, so these keys do nothing in human mode.
        if (!vsHumanMode) showDetail = 1;
        break;
      case -1:
      case 50:
        if (!vsHumanMode) showDetail = 0;
        break;
      default:
        break;
      }
      break;
    case SCREEN_SHOP:
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_FADE_OUT);
        break;
      case -6:
      case -5:
      case 53:
        this.game.buyItem(menuIndex);
        break;
      case -4:
      case 54:
        // Grid moves follow the 3x2 layout: right stops at column 2 (items 2 and 5), left at
        // column 0 (items 0 and 3), and up and down move by 3 between rows. Each move restarts the
        // description scroll.
        if ((menuIndex != 2) && (menuIndex != 5)) { menuIndex += 1;
          scrollOffset = 0;
        }
        break;
      case -3:
      case 52:
        if ((menuIndex != 0) && (menuIndex != 3)) { menuIndex -= 1;
          scrollOffset = 0;
        }
        break;
      case -2:
      case 56:
        if (menuIndex < 3) { menuIndex += 3;
          scrollOffset = 0;
        }
        break;
      case -1:
      case 50:
        if (menuIndex > 2) { menuIndex -= 3;
          scrollOffset = 0;
        }
        break;
      default:
        break;
      }
      break;
    case SCREEN_DIALOG:
      switch (keyCode) {
      case -5:
      case 53:
        // One key advances the dialog: once all text is revealed it returns to play; while a page
        // is still revealing it shows the rest of that page; otherwise the next page starts where
        // this one ended. A 40-character text pages as 0-16, 16-32 and 32-40.
        int textLength = dialogText.length();
        if (dialogEnd >= textLength) {
          setScreen(SCREEN_PLAY);
        } else if (dialogEnd < dialogStart + 16) {
          dialogEnd = Math.min(dialogStart + 16, textLength);
        } else {
          dialogStart = dialogEnd;
        }
        break;
      default:
        break;
      }
      break;
    case SCREEN_ABOUT:
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_MAIN_MENU);
        break;
      default:
        break;
      }
      break;
    case SCREEN_GAME_MENU:
      switch (keyCode)
      {
      case -7:
        setScreen(SCREEN_PLAY);
        break;
      case -6:
      case -5:
      case 53:
        byte b;
        switch (menuIndex)
        {
        case 0:
          setScreen(SCREEN_PLAY);
          break;
        case 1:
          setScreen(SCREEN_OPTIONS);
          break;
        case 2:
          setScreen(SCREEN_HELP);
          break;
        case 3:
          // Seat 1 is used when players[0].stance is 0, otherwise the seat of the player
          // Player.findFreePlayer returns; the game then enters phase 3.
          if (Game.players[0].stance == 0) { b = 1; } else {
            b = Game.players[Player.findFreePlayer()].seat;
          }
          this.game.setSeat(b);
          this.game.setPhase((byte)3);
          setScreen(SCREEN_PLAY);
          break;
        default:
          break;
        }
        break;
      case -2:
      case 56:
        menuIndex = (menuIndex + 1 > 3 ? 0 : menuIndex + 1);
        break;
      case -1:
      case 50:
        menuIndex = (menuIndex - 1 < 0 ? 3 : menuIndex - 1);
        break;
      default:
        break;
      }
      break;
    case SCREEN_ITEMS:
      switch (keyCode) {
      case -7:
      // Both the right soft key and '#' leave the items screen.
      case 35:
        setScreen(SCREEN_PLAY);
        break;
      case -6:
      case -5:
      case 53:
        this.game.useItem(menuIndex);
        break;
      case -4:
      case 54:
        if ((menuIndex != 2) && (menuIndex != 5)) { menuIndex += 1;
          scrollOffset = 0;
        }
        break;
      case -3:
      case 52:
        if ((menuIndex != 0) && (menuIndex != 3)) { menuIndex -= 1;
          scrollOffset = 0;
        }
        break;
      case -2:
      case 56:
        if (menuIndex < 3) { menuIndex += 3;
          scrollOffset = 0;
        }
        break;
      case -1:
      case 50:
        if (menuIndex > 2) { menuIndex -= 3;
          scrollOffset = 0;
        }
        break;
      default:
        break;
      }
      break;
    case SCREEN_SHOP_PROMPT:
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_FADE_OUT);
        break;
      case -6:
      case -5:
      case 53:
        // Entering the shop also clears Game's pending message and its frame count, so no earlier
        // message shows.
        setScreen(SCREEN_SHOP);
        this.game.pendingDialog = false;
        this.game.messageFrames = 0;
        break;
      default:
        break;
      }
      break;
    case SCREEN_ITEM_PROMPT:
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_PLAY);
        break;
      case -6:
      case -5:
      case 53:
        setScreen(SCREEN_ITEMS);
        break;
      default:
        break;
      }
      break;
    case SCREEN_RESTART_CONFIRM:
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_CONTINUE_OR_RESTART);
        break;
      case -6:
        // Only the left soft key starts the new game; the confirm keys used elsewhere do nothing
        // here.
        this.game.startGame(vsHumanMode, Game.deckMode, selectedPlayer);
        setScreen(SCREEN_STORY_INTRO);
        break;
      default:
        break;
      }
      break;
    case SCREEN_CONTINUE_OR_RESTART:
      switch (keyCode) {
      case -7:
        setScreen(SCREEN_CHARACTER_SELECT);
        break;
      case -6:
      case -5:
      case 53:
        // Continue: a story chapter whose stats row has its completion flag set and a matching
        // round starts over through the story intro; any other case goes to loading. The flag is
        // entry 11 in the three-deck table and entry 12 in the four-deck table, as recordRound
        // writes them.
        if (restartChoice == 0)
        {
          // A finished story chapter restarts from the story intro.
          if ((!vsHumanMode) && (
            ((Game.deckMode == 3) && (Game.aiStatsThree[selectedPlayer][11] == 1) && isTargetMatch(selectedPlayer, Game.aiStatsThree[selectedPlayer][1])) ||
            ((Game.deckMode == 4) && (Game.aiStatsFour[selectedPlayer][12] == 1) && isTargetMatch(selectedPlayer, Game.aiStatsFour[selectedPlayer][1])))) {
            this.game.startGame(vsHumanMode, Game.deckMode, selectedPlayer);
            setScreen(SCREEN_STORY_INTRO);
            return;
          }
          setScreen(SCREEN_LOADING);
          break;
        }
        setScreen(SCREEN_RESTART_CONFIRM);
        break;
      case -2:
      case 56:
        // Down selects restart and up selects continue; drawContinueOrRestart shows which one is
        // chosen.
        restartChoice = 1;
        break;
      case -1:
      case 50:
        restartChoice = 0;
        break;
      default:
        break;
      }
      break;
    case SCREEN_SOUND_PROMPT:
      switch (keyCode) {
      case -7:
        // Either choice goes on to the first splash; only the sound setting differs.
        Animator.soundOn = false;
        setScreen(SCREEN_SPLASH_FIRST);
        break;
      case -6:
      case -5:
      case 53:
        Animator.soundOn = true;
        setScreen(SCREEN_SPLASH_FIRST);
        break;
      default:
        break;
      }
      break;
    case SCREEN_TIPS:
      switch (keyCode) {
      case -6:
      case -5:
      case 53:
        // Confirm steps through the tips pages; after the last it takes the same branch as the
        // loading screen, fade-out in human mode, shop prompt in story mode.
        if (menuIndex < this.pageCount - 1) menuIndex += 1; else
          if (vsHumanMode)
            setScreen(SCREEN_FADE_OUT);
          else
            setScreen(SCREEN_SHOP_PROMPT);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Returns the characters for a deal, with opponent first. Human mode shuffles all ten and keeps
   * deckMode of them. Story mode records a finished round first when opponent is roundNumber + 1,
   * then seats CARD_VALUES[roundNumber] and fills the other slots with pickCard. For example, with
   * roundNumber 3 and opponent 0, slot 2 gets 4, slot 1 gets 3 and a four-seat deal adds 2, giving
   * {0, 3, 4, 2}.
   */
  public byte[] dealCards(int opponent)
  {
    if (vsHumanMode) return shuffleDeck(opponent, 10, Game.deckMode);
    if (opponent == Game.roundNumber + 1) recordRound();
    byte[] hand = null;
    if (Game.deckMode == 3) {
      hand = new byte[3];
      hand[0] = ((byte)opponent);
      hand[2] = CARD_VALUES[Game.roundNumber];
      hand[1] = pickCard(opponent, -1, Game.roundNumber, CARD_VALUES, EXTRA_VALUES);
    } else {
      hand = new byte[4];
      hand[0] = ((byte)opponent);
      hand[2] = CARD_VALUES[Game.roundNumber];
      hand[1] = pickCard(opponent, -1, Game.roundNumber, CARD_VALUES, EXTRA_VALUES);
      hand[3] = pickCard(opponent, hand[1], Game.roundNumber, CARD_VALUES, EXTRA_VALUES);
    }
    return hand;
  }

  // Takes the last entry of primary below limit that is neither excluded value, else the first such entry of fallback.
  public static byte pickCard(int exclude1, int exclude2, int limit, byte[] primary, byte[] fallback)
  {
    int card = 0;
    int found = 0;

    // Scanning from the end takes the highest index below limit. With limit 0 the scan finds
    // nothing, so the first fallback entry is used: 0, or 10 when 0 is excluded. If every fallback
    // entry is excluded too, the result stays 0.
    for (int k = primary.length - 1; k >= 0; k--) {
      if ((k >= limit) || (primary[k] == exclude1) || (primary[k] == exclude2))
        continue;
      card = primary[k];
      found = 1;
      break;
    }

    if (found == 0) {
      for (int k = 0; k < fallback.length; k++) {
        if ((fallback[k] == exclude1) || (fallback[k] == exclude2)) {
          continue;
        }
        card = fallback[k];
        break;
      }
    }

    return (byte)card;
  }

  // Puts first at the front, shuffles the rest and returns the first size entries.
  public static byte[] shuffleDeck(int first, int count, int size)
  {
    // Starts from the identity order 0..count-1 and swaps first into slot 0; if first is outside
    // that range slot 0 keeps 0.
    byte[] order = new byte[count];
    for (int i = 0; i < count; i++) {
      order[i] = ((byte)i);
    }

    for (int i = 0; i < order.length; i++) {
      if (order[i] == first) {
        order[i] = order[0];
        order[0] = ((byte)first);
      }
    }

    // Each slot from 1 on swaps with a random slot in 1..count-1; the unsigned shift keeps the
    // random value non-negative, and slot 0 never moves. The result keeps the first size entries,
    // e.g. first 4, count 10, size 3 gives {4, x, y}.
    for (int i = 1; i < order.length; i++) {
      int j = (Game.random.nextInt() >>> 1) % (count - 1) + 1;
      byte b = order[i];
      order[i] = order[j];
      order[j] = b;
    }

    byte[] result = new byte[size];
    for (int i = 0; i < size; i++) {
      result[i] = order[i];
    }

    return result;
  }

  public void keyReleased(int keyCode)
  {
    // Releases go to the game on every screen, not only during play.
    this.game.handleKeyRelease(keyCode);
  }

  // A touch on the table hands the point to the person's hand, which toggles the card under it.
  protected void pointerPressed(int x, int y)
  {
    if (currentScreen == SCREEN_PLAY && Game.phase == 2) Game.players[0].onClick(x, y);
  }

  private void flushDrawQueue(Graphics graphics)
  {
    sortDrawQueue();
    for (int i = 0; i < Geometry.queueCount; i++) {
      // Renders entries in sorted order and then empties the queue, so the next frame starts with
      // nothing queued.
      Geometry.drawQueued(graphics, Geometry.drawQueue[i]);
    }
    Geometry.queueCount = 0;
  }

  // Insertion sort of the queued draw calls by their draw order.
  private void sortDrawQueue()
  {
    int entry = 0;
    for (int i = 1; i < Geometry.queueCount; i++) {
      // Entries that already sort after their predecessor are skipped; since equal orders are
      // never moved past each other, draws that share an order keep their queue order, so later
      // ones paint over earlier ones.
      if (Geometry.drawOrder[Geometry.drawQueue[i]] >= Geometry.drawOrder[Geometry.drawQueue[(i - 1)]])
        continue;
      entry = Geometry.drawQueue[i];
      int k = i - 1;
      do {
        Geometry.drawQueue[(k + 1)] = Geometry.drawQueue[k];
      }while ((--k >= 0) && (Geometry.drawOrder[entry] < Geometry.drawOrder[Geometry.drawQueue[k]]));

      Geometry.drawQueue[(k + 1)] = entry;
    }
  }

  /**
   * Reveal starts from an empty page: dialogEnd equals dialogStart, so drawDialogText uncovers one
   * character per frame. A negative portrait draws no picture, and finishing the text returns to
   * play through keyPressed.
   */
  static void openTextDialog(String text, int portrait)
  {
    dialogText = text;
    dialogStart = 0;
    dialogEnd = dialogStart;
    dialogReturnState = portrait;
    setScreen(SCREEN_DIALOG);
  }

  public void drawDialogText(int x, int y)
  {
    drawDialogBox(x, y - 1, dialogReturnState);
    int start = dialogStart;
    int line = 0;
    int end;
    // Splits the revealed part of the page into lines of 8 characters, 30 pixels apart; a page
    // holds 16 characters, so at most two lines show.
    do { end = Math.min(start + 8, dialogEnd);
      Geometry.draw((byte)4, dialogText.substring(start, end), x + 40, y - 30 + line * 30 - 1, 36, 16777215, 100);
      start = end;
      line++; } while (end < dialogEnd);

    // Reveals one more character per frame until the 16-character page or the text runs out.
    if (dialogEnd < Math.min(dialogStart + 16, dialogText.length()))
      dialogEnd += 1;
  }

  public void drawDialogBox(int x, int y, int portrait)
  {
    // Filled box first and one-pixel-smaller outline after, both at draw order 100; the portrait
    // is frame 27 * portrait of the strip image 44 and sticks out 15 pixels above the box.
    Geometry.draw((byte)1, x, y, 240, 62, true, 36, 11626764, 100);
    Geometry.draw((byte)1, x, y, 239, 61, false, 36, 16773995, 100);
    if (portrait >= 0)
      Geometry.draw(44, x + 2, y - 15, 27 * portrait, 0, 27, 33, 36, (byte)0, 100);
  }

  /**
   * Opens the play screen with two black bars that close toward the edges over 17 frames: each is
   * 10 * (16 - menuIndex) pixels tall, 160 at frame 0 covering the screen and 0 at frame 16. Frame
   * 0 also moves the AI style and both scene indexes on one step. Draw order 1000 puts the bars
   * over everything.
   */
  private void fadeOut()
  {
    if (menuIndex == 0) {
      this.game.cycleAiStyle();
      if (++aiStyleIndex >= 3) aiStyleIndex = 0;
      if (++tableColorIndex >= 3) tableColorIndex = 0;
    }
    if (menuIndex < 17) {
      Geometry.draw((byte)1, 0, 0, 240, 10 * (16 - menuIndex), true, 20, 0, 1000);
      Geometry.draw((byte)1, 0, 0, 239, 10 * (16 - menuIndex) - 1, false, 20, 16777215, 1000);
      Geometry.draw((byte)1, 0, 320 - 10 * (16 - menuIndex), 240, 10 * (16 - menuIndex), true, 20, 0, 1000);
      Geometry.draw((byte)1, 0, 320 - 10 * (16 - menuIndex), 239, 10 * (16 - menuIndex) - 1, false, 20, 16777215, 1000);
    } else {
      setScreen(SCREEN_PLAY);
      // Same -1 trick as updateIntro, so play starts with menuIndex 0 after the increment below.
      menuIndex = -1;
    }
    menuIndex += 1;
  }

  /**
   * Covers the screen with bars that grow 10 pixels per frame, reaching 160 each at frame 16, then
   * picks the screen that follows a finished hand and resets the round.
   */
  private void fadeIn() {
    if (menuIndex < 17) {
      Geometry.draw((byte)1, 0, 0, 240, 10 * menuIndex, true, 20, 0, 1000);
      Geometry.draw((byte)1, 0, 0, 239, 10 * menuIndex - 1, false, 20, 16777215, 1000);
      Geometry.draw((byte)1, 0, 320 - 10 * menuIndex, 240, 10 * menuIndex, true, 20, 0, 1000);
      Geometry.draw((byte)1, 0, 320 - 10 * menuIndex, 239, 10 * menuIndex - 1, false, 20, 16777215, 1000);
    } else {
      if (!vsHumanMode) {
        // Story outcome: players[0].skillCost below 0 goes back to character select.
        // players[2].skillCost at or below 0 moves to the next round, or on the last one to the
        // ending. Otherwise the shop prompt follows unless the game's leftTable is set.
        if (Game.players[0].skillCost < 0) {
          setScreen(SCREEN_CHARACTER_SELECT);
        } else if (Game.players[2].skillCost <= 0) {
          if (Game.roundNumber < 9) {
            recordRound();
            if (this.game.leftTable)
              setScreen(SCREEN_CHARACTER_SELECT);
            else
              setScreen(SCREEN_LOADING);
          } else {
            // Beating the last opponent unlocks the next character.
            if (selectedPlayer < 9) {
              // Unlocks the next character's row in the current deck mode's table, only if it was
              // still locked, so newCharacterUnlocked is set once per character.
              if (Game.deckMode == 3) {
                if (Game.aiStatsThree[(selectedPlayer + 1)][0] == 0) {
                  Game.aiStatsThree[(selectedPlayer + 1)][0] = 1;
                  newCharacterUnlocked = true;
                }
              } else if (Game.aiStatsFour[(selectedPlayer + 1)][0] == 0) {
                Game.aiStatsFour[(selectedPlayer + 1)][0] = 1;
                newCharacterUnlocked = true;
              }
            }
            setScreen(SCREEN_ENDING);
          }
        } else if (this.game.leftTable) {
          setScreen(SCREEN_CHARACTER_SELECT);
        } else {
          setScreen(SCREEN_SHOP_PROMPT);
        }
      } else {
        setScreen(SCREEN_CHARACTER_SELECT);
      }
      this.game.resetRound();
      // Restarts the frame counter at 0 for the next screen, as in fadeOut.
      menuIndex = -1;
    }
    menuIndex += 1;
  }

  /**
   * Advances the story by a round and writes it into the selected character's stats row: entry 1
   * takes the round, the completion flag goes to entry 11 (three-deck) or 12 (four-deck), and
   * entry 10 becomes round * 10 + 10, so moving from round 2 to 3 stores 40. Entry 9, and in
   * four-deck mode entry 11, go back to 0.
   */
  public void recordRound() {
    Game.roundNumber += 1;
    Game.winFlag = 1;
    if (Game.deckMode == 3) {
      Game.aiStatsThree[selectedPlayer][1] = ((short)Game.roundNumber);
      Game.aiStatsThree[selectedPlayer][11] = ((short)Game.winFlag);
      Game.aiStatsThree[selectedPlayer][9] = 0;
      Game.aiStatsThree[selectedPlayer][10] = ((short)(Game.roundNumber * 10 + 10));
    } else {
      Game.aiStatsFour[selectedPlayer][1] = ((short)Game.roundNumber);
      Game.aiStatsFour[selectedPlayer][12] = ((short)Game.winFlag);
      Game.aiStatsFour[selectedPlayer][9] = 0;
      Game.aiStatsFour[selectedPlayer][11] = 0;
      Game.aiStatsFour[selectedPlayer][10] = ((short)(Game.roundNumber * 10 + 10));
    }
  }

  private void drawSoundPrompt()
  {
    drawBackground(0);
    // The two answers sit over the soft keys; 36 and 40 equal the Graphics anchors BOTTOM|LEFT and
    // BOTTOM|RIGHT, and keyPressed maps left soft to on and right soft to off.
    Geometry.draw((byte)4, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 120, 254, 17, 16777215, 10);
    Geometry.draw((byte)4, "\u662f", 10, 314, 36, 16777215, 10);
    Geometry.draw((byte)4, "\u5426", 230, 314, 40, 16777215, 10);
  }

  private void drawShopPrompt()
  {
    // Coming straight from loading, the prompt keeps the loading artwork with the figure's first
    // frame; from anywhere else it uses a black background.
    if (previousScreen == SCREEN_LOADING) {
      Geometry.draw(49, 0, 320, 36, (byte)0, 0);
      Geometry.draw(47, 240, 195, 0, 74, 64, 74, 24, (byte)0, 0);
    }
    else {
      drawBackground(0);
    }
    Geometry.draw(1, 0, 320, 36, (byte)0, 10);
    Geometry.draw((byte)4, "\u662f\u5426\u8fdb\u5165\u5546\u5e97\uff1f", 120, 254, 17, 16777215, 10);
    Geometry.draw((byte)4, "\u662f", 10, 314, 36, 16777215, 10);
    Geometry.draw((byte)4, "\u5426", 230, 314, 40, 16777215, 10);
  }

  private void drawItemPrompt()
  {
    // Draws no background of its own; paint calls game.tick for this screen before it.
    Geometry.draw(1, 0, 320, 36, (byte)0, 10);
    Geometry.draw((byte)4, "\u662f\u5426\u4f7f\u7528\u9053\u5177\uff1f", 120, 254, 17, 16777215, 10);
    Geometry.draw((byte)4, "\u662f", 10, 314, 36, 16777215, 10);
    Geometry.draw((byte)4, "\u5426", 230, 314, 40, 16777215, 10);
  }

  private void drawRestartPrompt() {
    Geometry.draw(82, 0, 0, 20, (byte)0, 0);
    // The warning wraps at 8 characters per line.
    drawWrappedText("\u91cd\u65b0\u6e38\u620f\u5c06\u4f1a\u6e05\u7a7a\u8be5\u4eba\u7269\u76f8\u540c\u6a21\u5f0f\u4e0b\u7684\u8bb0\u5f55\uff1f", 25, 40, 0, 1, 8);
    Geometry.draw((byte)4, "\u662f\u5426\u5f00\u59cb\u65b0\u6e38\u620f\uff1f", 120, 150, 17, 0, 1);
    Geometry.draw((byte)4, "\u662f", 2, 318, 36, 0, 1);
    Geometry.draw((byte)4, "\u5426", 238, 318, 40, 0, 1);
  }

  public void drawContinueOrRestart() {
    int x = 80;
    int y = 135;
    for (int k = 0; k < 2; k++) {
      // The chosen button shifts 10 pixels left and gets the cursor image; buttons are 25 pixels
      // apart.
      Geometry.draw(83, x - (restartChoice == k ? 10 : 0), y + 25 * k, 20, (byte)0, 100);
      Geometry.draw((byte)4, k == 0 ? "\u7ee7\u7eed\u6e38\u620f" : "\u91cd\u65b0\u6e38\u620f", x - (restartChoice == k ? 10 : 0) + 40, y + 25 * k + 4, 17, 16777215, 100);

      if (restartChoice == k)
        Geometry.draw(16, x - 10 - 5, y + 25 * k + 9, 20, (byte)0, 100);
    }
  }

  private void drawLoadingScreen()
  {
    // The figure switches frame every 3 frames, and the bar gains one 6-pixel segment per frame,
    // reaching 36 * 6 = 216 pixels at the end.
    int frame = menuIndex % 6 < 3 ? 0 : 1;
    Geometry.draw(49, 0, 320, 36, (byte)0, 0);
    for (int j = 0; j < menuIndex; j++)
    {
      Geometry.draw(48, 6 * j, 265, 20, (byte)0, 0);
    }

    Geometry.draw(47, 240, 195, 0, 74 * frame, 64, 74, 24, (byte)0, 0);
    switch (menuIndex)
    {
    case 1:
      // Runs only on frame 1, so the event is rolled once per loading run.
      this.game.rollEvent(vsHumanMode, Game.deckMode, selectedPlayer);
      break;
    // After 36 frames, loading goes to the tips the first time and then to the fade or the shop
    // prompt.
    case 36:
      if (introShown == 0) {
        setScreen(SCREEN_TIPS);
        introShown = 1;
      }
      else if (vsHumanMode) setScreen(SCREEN_FADE_OUT); else {
        setScreen(SCREEN_SHOP_PROMPT);
      }
      // Returning skips the increment, so the next screen starts with the 0 that setScreen stored
      // in menuIndex.
      return;
    default:
      break;
    }
    menuIndex += 1;
  }

  public void drawHelpPage()
  {
    drawBackground(0);
    Geometry.draw((byte)4, "\u6e38\u620f\u63d0\u793a", 121, 10, 17, 16711680, 111);
    Geometry.draw((byte)1, -1, 40, 242, 240, false, 20, 16777215, 1);
    // Same seven-line paging and wrap as drawHelpScreen, in white on black with a frame; confirm
    // pages on from keyPressed.
    this.pageCount = ((HELP_TEXTS.length - 1) / 7 + 1);
    if ((menuIndex >= this.pageCount) || (menuIndex < 0)) {
      menuIndex = (menuIndex + this.pageCount) % this.pageCount;
    }
    int first = menuIndex * 7;
    for (int j = 0; (j < 7) && (first + j < HELP_TEXTS.length); j++) {
      Geometry.draw((byte)4, HELP_TEXTS[(first + j)], 120, 45 + j * 30, 17, 16777215, 1);
    }
    Geometry.draw((byte)4, "\u7ee7\u7eed", 2, 318, 36, 16777215, 1);
  }

  public void drawEndingScreen() {
    drawBackground(0);
    Geometry.draw((byte)4, "\u606d\u559c\u8fc7\u5173", 121, 10, 17, 16711680, 111);
    Geometry.draw((byte)1, -1, 40, 242, 240, false, 20, 16777215, 1);
    Geometry.draw((byte)4, "\u7ecf\u8fc7\u4e00\u756a\u6fc0\u70c8\u53ae\u6740", 120, 45, 17, 16777215, 1);
    Geometry.draw((byte)4, "\u6700\u540e\u7684\u80dc\u5229\u8005\u662f\uff1a", 120, 75, 17, 16777215, 1);
    // The winner shown is the selected character; the unlock line blinks on alternate frame pairs
    // and only when a next character exists.
    Geometry.draw((byte)4, Player.heroNames[selectedPlayer], 120, 105, 17, 16711680, 1);
    if ((selectedPlayer < 9) && (this.newCharacterUnlocked) && (GameMIDlet.frameCounter % 4 / 2 == 0))
      Geometry.draw((byte)4, "\u65b0\u4eba\u7269\uff1a" + Player.heroNames[(selectedPlayer + 1)], 120, 195, 17, 65280, 1);
    Geometry.draw((byte)4, "\u9000\u51fa", 2, 318, 36, 16777215, 1);
  }

  public void showNotify()
  {
    // On return to the foreground from pause, play is shown for one repaint and the paused flag
    // sends it back to pause, so the user resumes with the right soft key.
    if (currentScreen == SCREEN_PAUSE) {
      setScreen(SCREEN_PLAY);
      this.paused = true;
      repaint();
    }
  }

  public void hideNotify()
  {
    // Leaving the foreground during play always pauses; other screens stay as they are.
    if (currentScreen == SCREEN_PLAY)
      setScreen(SCREEN_PAUSE);
  }

  // Resource layout: row count, then per row a string count, then per string a byte length and UTF-8 bytes.
  public static String[][] loadTextTable(String name)
  {
    // The leading slash makes the resource path absolute; the String class is used only to reach
    // getResourceAsStream. A missing resource makes the stream null and the first read throw.
    InputStream in = "".getClass().getResourceAsStream("/" + name);
    DataInputStream dataIn = new DataInputStream(in);
    String[][] table = null;
    try
    {
      int rows = dataIn.readShort();
      table = new String[rows][];
      for (int j = 0; j < rows; j++) {
        int count = dataIn.readShort();
        table[j] = new String[count];
        for (int m = 0; m < count; m++) {
          byte[] bytes = new byte[dataIn.readShort()];
          dataIn.readFully(bytes);
          table[j][m] = new String(bytes, "UTF-8");
        }
      }
      dataIn.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return table;
  }
}
