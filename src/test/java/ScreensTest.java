/*
 * Walks the screens around the card table: the sound prompt and logos, main menu, options, help,
 * about, deck and mode carousels, character select, restart, loading, shop, fade and pause. Every
 * test drives one shared canvas through static state on CardGameCanvas and Game. Tests jump to a
 * screen with setScreen, send key codes and advance frames. They then assert the current screen,
 * the menu index or the texts drawn in one painted frame. Because that state is static and shared
 * with the other test classes, restoreDefaults puts back the dialog, size and sound settings after
 * each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The screens around the table, driven by keys and painted frames as the MIDlet drives them. */
public class ScreensTest
{
  /**
   * One canvas for the whole class, made once in canvas() before any test runs.
   */
  static CardGameCanvas c;

  @BeforeClass
  public static void canvas()
  {
    c = TableFixture.canvas();
  }

  /** Other test classes rely on these defaults (init sets them once per canvas). */
  @After
  public void restoreDefaults()
  {
    c.game.showDialogs = c.game.showSizes = true;
    Animator.soundOn = false;
  }

  static void go(int screen)
  {
    // setScreen is static and takes a byte, so the screen constant is cast here.
    CardGameCanvas.setScreen((byte)screen);
  }

  static void press(int... keys)
  {
    for (int k : keys) c.keyPressed(k);
  }

  static int at()
  {
    return CardGameCanvas.currentScreen;
  }

  static int menu()
  {
    return CardGameCanvas.menuIndex;
  }

  static void frames(int n)
  {
    TableFixture.frames(n);
  }

  /** Paints one frame and returns the texts it drew, in the order they were queued. */
  static List<String> shown()
  {
    // The text buffer is nulled first, so that only entries queued by this paint are collected.
    Arrays.fill(Geometry.texts, null);
    GameTestHost.paint(c);
    List<String> texts = new ArrayList<String>();
    // Null slots are skipped, so the list keeps only the queued texts, in order.
    for (Object t : Geometry.texts) if (t != null) texts.add((String)t);
    return texts;
  }

  @Test
  public void soundPromptThenTheLogosAndIntroPassByThemselves()
  {
    go(CardGameCanvas.SCREEN_SOUND_PROMPT);
    int[] pixel = new int[1];
    // The top-left pixel is read with its alpha byte masked off, so 0 means the prompt paints
    // black there.
    GameTestHost.paint(c).getRGB(pixel, 0, 1, 0, 0, 1, 1);
    assertEquals(0, pixel[0] & 0xffffff);
    // -7 declines sound and -5 accepts it; both lead on to the first logo.
    press(-7);
    assertFalse(Animator.soundOn);
    assertEquals(CardGameCanvas.SCREEN_SPLASH_FIRST, at());
    go(CardGameCanvas.SCREEN_SOUND_PROMPT);
    press(-5);
    assertTrue(Animator.soundOn);
    // Each logo screen, numbered -3 and then -2, holds for 14 frames and moves on at the 15th. The
    // intro then holds for 40 frames and gives way to the main menu at the 41st, with index 0.
    for (int logo = -3; logo <= -2; logo++) {
      assertEquals(logo, at());
      frames(14);
      assertEquals(logo, at());
      frames(1);
    }
    assertEquals(CardGameCanvas.SCREEN_MENU_INTRO, at());
    frames(40);
    assertEquals(CardGameCanvas.SCREEN_MENU_INTRO, at());
    frames(1);
    assertEquals(CardGameCanvas.SCREEN_MAIN_MENU, at());
    assertEquals(0, menu());
  }

  @Test
  public void mainMenuWalksFiveEntriesAndOpensThem()
  {
    go(CardGameCanvas.SCREEN_MAIN_MENU);
    // -4 steps through the five entries and wraps from 4 back to 0; -3 from 0 wraps to 4.
    for (int i = 1; i <= 5; i++) {
      press(-4);
      frames(1);
      assertEquals(i % 5, menu());
    }
    press(-3);
    assertEquals(4, menu());
    // Entries 0 to 3 open screens 11, 4, 5 and 15; the next test reaches 4, 5 and 15 as options,
    // help and about.
    int[] opens = { 11, 4, 5, 15 };
    for (int i = 0; i < opens.length; i++) {
      go(CardGameCanvas.SCREEN_MAIN_MENU);
      for (int k = 0; k < i; k++) press(-4);
      press(-5);
      assertEquals(opens[i], at());
    }
  }

  static String[] optionValues()
  {
    List<String> texts = shown();
    String[] values = new String[5];
    // Each row queues a label and then a value, so the five values are texts 1, 3, 5, 7 and 9.
    for (int i = 0; i < 5; i++) values[i] = texts.get(2 * i + 1);
    return values;
  }

  @Test
  public void optionsChangeWhatTheyShowAndHelpTurnsPages()
  {
    go(CardGameCanvas.SCREEN_MAIN_MENU);
    press(-4, -5);
    assertEquals(CardGameCanvas.SCREEN_OPTIONS, at());
    // Six presses each way stop at 4 and at 0: the options list clamps instead of wrapping.
    press(-2, -2, -2, -2, -2, -2);
    assertEquals(4, menu());
    press(-1, -1, -1, -1, -1, -1);
    assertEquals(0, menu());
    Animator.soundOn = c.game.showDialogs = c.game.showSizes = true;
    CardGameCanvas.aiStyleIndex = 2;
    CardGameCanvas.tableColorIndex = 1;
    // The values are set before painting, so the text each row shows is known; difficulty and
    // colour come from the canvas's name arrays.
    assertEquals(Arrays.asList("\u6253\u5f00", "\u663e\u793a", c.DIFFICULTY_NAMES[2], c.TABLE_COLOR_NAMES[1], "\u5927\u5c0f"),
        Arrays.asList(optionValues()));
    // Confirming each row and then stepping down changes every row once. The three switches turn
    // off, difficulty goes from 2 to 0 and table colour from 1 to 2.
    for (int row = 0; row < 5; row++) press(-5, -2);
    assertFalse(Animator.soundOn || c.game.showDialogs || c.game.showSizes);
    assertEquals(0, CardGameCanvas.aiStyleIndex);
    assertEquals(2, CardGameCanvas.tableColorIndex);
    assertEquals(Arrays.asList("\u5173\u95ed", "\u5173\u95ed", c.DIFFICULTY_NAMES[0], c.TABLE_COLOR_NAMES[2], "\u591a\u5c11"),
        Arrays.asList(optionValues()));
    press(-7);
    assertEquals(CardGameCanvas.SCREEN_MAIN_MENU, at());

    press(-4, -4, -5);
    assertEquals(CardGameCanvas.SCREEN_HELP, at());
    frames(1);
    // Each -4 turns one help page, and page i shows HELP_TEXTS[7 × i]; a fourth press stays on
    // page 3, hence Math.min.
    for (int i = 1; i <= 4; i++) {
      press(-4);
      assertTrue(shown().contains(CardGameCanvas.HELP_TEXTS[7 * Math.min(i, 3)]));
    }
    assertEquals(3, menu());
    press(-3, -3, -3, -3);
    assertEquals(0, menu());
    press(-7);
    assertEquals(CardGameCanvas.SCREEN_MAIN_MENU, at());

    press(-4, -4, -4, -5);
    assertEquals(CardGameCanvas.SCREEN_ABOUT, at());
    // The about screen paints its title string.
    assertTrue(shown().contains("\u5173      \u4e8e"));
    press(-7);
    assertEquals(CardGameCanvas.SCREEN_MAIN_MENU, at());
  }

  @Test
  public void deckAndModeCarouselsTurnToTheOtherChoice()
  {
    go(CardGameCanvas.SCREEN_DECK_MODE);
    frames(1);
    // Each carousel turn gets painted frames before the next key; -5 followed by -7 comes back to
    // the deck screen.
    press(-4);
    frames(3);
    press(-5, -7);
    assertEquals(CardGameCanvas.SCREEN_DECK_MODE, at());
    frames(1);
    // On these carousels the menu index is the chosen value itself. Index 4 sets deckMode 4, and
    // index 4 on the mode screen sets vsHumanMode and moves on to character select.
    assertEquals(4, menu());
    press(-5);
    assertEquals(4, Game.deckMode);
    assertEquals(CardGameCanvas.SCREEN_GAME_MODE, at());
    frames(1);
    press(-3);
    frames(4);
    assertEquals(4, menu());
    press(-5);
    assertTrue(CardGameCanvas.vsHumanMode);
    assertEquals(CardGameCanvas.SCREEN_CHARACTER_SELECT, at());

    go(CardGameCanvas.SCREEN_GAME_MODE);
    press(-4);
    frames(4);
    // A turn each way brings the index back to 0, which leaves vsHumanMode false.
    press(-3);
    frames(4);
    assertEquals(0, menu());
    press(-5);
    assertFalse(CardGameCanvas.vsHumanMode);
    go(CardGameCanvas.SCREEN_GAME_MODE);
    press(-7);
    assertEquals(CardGameCanvas.SCREEN_DECK_MODE, at());
    // -5 now sets deckMode 3 and goes on to the mode screen, and two -7 presses lead back through
    // the deck screen to the main menu.
    press(-5);
    assertEquals(3, Game.deckMode);
    press(-7, -7);
    assertEquals(CardGameCanvas.SCREEN_MAIN_MENU, at());
  }

  static void walk(int key, int times)
  {
    // Each step gets 6 frames, so the strip catches up before the next key.
    for (int i = 0; i < times; i++) {
      press(key);
      frames(6);
    }
  }

  @Test
  public void characterSelectMovesAlongTheStripAndRefusesLockedCharacters()
  {
    Animator.soundOn = CardGameCanvas.vsHumanMode = false;
    Game.deckMode = 3;
    CardGameCanvas.selectedCard = CardGameCanvas.selectedPlayer = CardGameCanvas.viewStart = 0;
    // Character 0 is unlocked and character 9 locked, through element 0 of each one's aiStatsThree
    // row.
    Game.aiStatsThree[0][0] = 1;
    Game.aiStatsThree[9][0] = 0;
    go(CardGameCanvas.SCREEN_CHARACTER_SELECT);
    frames(1);
    // selectedCard follows the key at once, but selectedPlayer stays 0 through two frames and
    // becomes 1 only after the paint inside shown().
    press(-4);
    assertEquals(1, CardGameCanvas.selectedCard);
    frames(2);
    assertEquals(0, CardGameCanvas.selectedPlayer);
    assertTrue(shown().contains(CardGameCanvas.BEAUTY_NAMES[1]));
    assertEquals(1, CardGameCanvas.selectedPlayer);
    // Ten steps right stop at the last card, 9, with the strip scrolled to start at 2.
    walk(-4, 10);
    assertEquals(9, CardGameCanvas.selectedCard);
    assertEquals(9, CardGameCanvas.selectedPlayer);
    assertEquals(2, CardGameCanvas.viewStart);
    // -5 on the locked card stays on this screen.
    press(-5);
    assertEquals(CardGameCanvas.SCREEN_CHARACTER_SELECT, at());
    // -2 opens the detail view and -1 closes it; in vsHumanMode, -2 leaves it closed.
    press(-2);
    assertEquals(1, CardGameCanvas.showDetail);
    frames(1);
    press(-1);
    assertEquals(0, CardGameCanvas.showDetail);
    CardGameCanvas.vsHumanMode = true;
    press(-2);
    assertEquals(0, CardGameCanvas.showDetail);
    CardGameCanvas.vsHumanMode = false;
    walk(-3, 10);
    assertEquals(0, CardGameCanvas.selectedCard);
    assertEquals(0, CardGameCanvas.selectedPlayer);
    assertEquals(0, CardGameCanvas.viewStart);
    // Back at card 0, which is unlocked, -5 moves on to continue-or-restart.
    press(-5);
    assertEquals(CardGameCanvas.SCREEN_CONTINUE_OR_RESTART, at());
  }

  @Test
  public void restartClearsTheRecordAndTellsTheStoryBeforeLoading()
  {
    CardGameCanvas.vsHumanMode = false;
    Game.deckMode = 3;
    CardGameCanvas.selectedCard = CardGameCanvas.selectedPlayer = CardGameCanvas.viewStart = 0;
    go(CardGameCanvas.SCREEN_CONTINUE_OR_RESTART);
    frames(1);
    // -2 then -5 asks for confirmation. -7 backs out, and -6 on the confirm screen resets
    // aiStatsThree[0][8] from 5 to 20.
    press(-2, -5);
    assertEquals(CardGameCanvas.SCREEN_RESTART_CONFIRM, at());
    frames(1);
    press(-7);
    assertEquals(CardGameCanvas.SCREEN_CONTINUE_OR_RESTART, at());
    press(-2, -5);
    Game.aiStatsThree[0][8] = 5;
    press(-6);
    assertEquals(20, Game.aiStatsThree[0][8]);
    assertEquals(CardGameCanvas.SCREEN_STORY_INTRO, at());
    // The story intro lasts 281 frames before loading starts.
    frames(280);
    assertEquals(CardGameCanvas.SCREEN_STORY_INTRO, at());
    frames(1);
    assertEquals(CardGameCanvas.SCREEN_LOADING, at());
    // With aiStatsThree[0][11] at 0, continuing goes straight to loading.
    Game.aiStatsThree[0][11] = 0;
    go(CardGameCanvas.SCREEN_CONTINUE_OR_RESTART);
    press(-5);
    assertEquals(CardGameCanvas.SCREEN_LOADING, at());
  }

  @Test
  public void loadingSeatsTheTableThenTipsOnceThenShopOrFade()
  {
    CardGameCanvas.vsHumanMode = false;
    Game.deckMode = 3;
    CardGameCanvas.selectedPlayer = 0;
    // A game is started, then players is nulled so the test can see loading seat the table again;
    // introShown at 0 makes the tips appear.
    c.game.startGame(false, 3, 0);
    CardGameCanvas.introShown = 0;
    Game.players = null;
    go(CardGameCanvas.SCREEN_LOADING);
    // Players exist by frame 36 while loading is still shown, and frame 37 leaves it.
    frames(36);
    assertEquals(CardGameCanvas.SCREEN_LOADING, at());
    assertEquals(3, Game.players.length);
    frames(1);
    assertEquals(CardGameCanvas.SCREEN_TIPS, at());
    assertEquals(1, CardGameCanvas.introShown);
    frames(1);
    // Three -5 presses page the tips to index 3, and the fourth leaves for the shop prompt.
    press(-5, -5, -5);
    assertEquals(CardGameCanvas.SCREEN_TIPS, at());
    assertEquals(3, menu());
    press(-5);
    assertEquals(CardGameCanvas.SCREEN_SHOP_PROMPT, at());
    // With introShown now 1, a second load skips the tips and goes to the shop prompt; in
    // vsHumanMode with four players it goes to the fade instead.
    go(CardGameCanvas.SCREEN_LOADING);
    frames(37);
    assertEquals(CardGameCanvas.SCREEN_SHOP_PROMPT, at());
    CardGameCanvas.vsHumanMode = true;
    Game.deckMode = 4;
    go(CardGameCanvas.SCREEN_LOADING);
    frames(37);
    assertEquals(CardGameCanvas.SCREEN_FADE_OUT, at());
    assertEquals(4, Game.players.length);
  }

  @Test
  public void shopSellsItemsForPointsThenTheFadeChangesTheScene()
  {
    Game g = TableFixture.table(false, 3);
    Player p = Game.players[0];
    // With 10 points the first item costs 2: points drop to 8, one item is held, and a pending
    // dialog shows the purchase.
    p.skillCost = 10;
    go(CardGameCanvas.SCREEN_SHOP_PROMPT);
    frames(1);
    press(-5);
    assertEquals(CardGameCanvas.SCREEN_SHOP, at());
    assertTrue(shown().contains("\u5269\u4f59\u79ef\u5206\uff1a10"));
    press(-5);
    assertEquals(8, p.skillCost);
    assertEquals(1, Game.itemCounts[0]);
    assertTrue(g.pendingDialog);
    assertTrue(shown().containsAll(Arrays.asList("\u5269\u4f59\u79ef\u5206\uff1a8", "\u8d2d\u4e70\u6210\u529f")));
    // The dialog stays for 14 frames and clears on the 15th.
    frames(14);
    assertTrue(g.pendingDialog);
    frames(1);
    assertFalse(g.pendingDialog);
    // With 1 point the purchase is refused: points and count stay the same, and a different
    // message shows.
    p.skillCost = 1;
    press(-5);
    assertEquals(1, p.skillCost);
    assertEquals(1, Game.itemCounts[0]);
    assertTrue(g.pendingDialog);
    assertTrue(shown().contains("\u79ef\u5206\u4e0d\u8db3"));

    // Leaving the shop starts an 18-frame fade. By frame 17 aiStyleIndex and tableColorIndex
    // already read 0 and 1, and frame 18 reaches play.
    CardGameCanvas.aiStyleIndex = 2;
    CardGameCanvas.tableColorIndex = 0;
    press(-7);
    assertEquals(CardGameCanvas.SCREEN_FADE_OUT, at());
    frames(17);
    assertEquals(CardGameCanvas.SCREEN_FADE_OUT, at());
    assertEquals(0, CardGameCanvas.aiStyleIndex);
    assertEquals(1, CardGameCanvas.tableColorIndex);
    frames(1);
    assertEquals(CardGameCanvas.SCREEN_PLAY, at());
  }

  @Test
  public void leavingThePhoneDuringPlayPauses()
  {
    TableFixture.table(false, 3);
    go(CardGameCanvas.SCREEN_MAIN_MENU);
    // hideNotify pauses only from the play screen.
    c.hideNotify();
    assertEquals(CardGameCanvas.SCREEN_MAIN_MENU, at());
    go(CardGameCanvas.SCREEN_PLAY);
    c.hideNotify();
    assertEquals(CardGameCanvas.SCREEN_PAUSE, at());
    assertTrue(shown().contains("\u6682\u505c"));
    // showNotify returns to play, but the next frame goes back to pause, so play resumes only
    // through -7.
    c.showNotify();
    assertEquals(CardGameCanvas.SCREEN_PLAY, at());
    frames(1);
    assertEquals(CardGameCanvas.SCREEN_PAUSE, at());
    frames(1);
    press(-7);
    assertEquals(CardGameCanvas.SCREEN_PLAY, at());
    frames(1);
    assertEquals(CardGameCanvas.SCREEN_PLAY, at());
  }
}
