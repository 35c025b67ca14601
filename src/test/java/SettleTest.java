/*
 * Covers what follows the end of a hand: the score, points moving between seats, results written
 * to Game's stat tables, and the screen reached after the fade-in. winAsLandlord ends the hand by
 * playing the person's only card and paints the settling frame. fadeIn then leaves the result
 * screen through an 18-frame fade. Stat tables are read after the settling frame. Tests change
 * points or roundNumber between the two helpers to choose where the fade leads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettleTest
{
  /** The person, landlord with bid 3, plays their last card; returns the game after the settling frame. */
  static Game winAsLandlord(boolean vsHuman, int character)
  {
    return winAsLandlord(vsHuman, 3, character);
  }

  static Game winAsLandlord(boolean vsHuman, int deckMode, int character)
  {
    Game g = TableFixture.landlordInPlay(vsHuman, deckMode, character);
    // A one-card hand of rank 5; playing it empties the hand, which moves phase to 3 before the
    // settling frame.
    TableFixture.hand(Game.players[0], 1, 5);
    TableFixture.canvas.keyPressed(-5);
    assertEquals(3, Game.phase);
    TableFixture.frames(1);
    return g;
  }

  static void fadeIn()
  {
    TableFixture.canvas.keyPressed(-5);
    assertEquals(CardGameCanvas.SCREEN_FADE_IN, CardGameCanvas.currentScreen);
    // 18 frames is the whole fade, so the screen checked next is where the fade leads.
    TableFixture.frames(18);
  }

  @Test
  public void springAndCrownDoubleTheScoreAndPointsMove()
  {
    Game g = winAsLandlord(false, 0);
    assertTrue(g.sideWon);
    // Bid 3 comes out as score 6 when only the person has played. The person's 32 points and seat
    // 1's 4 also show in aiStatsThree[0][8] and [0][10].
    assertEquals(6, g.score);
    assertEquals(32, Game.players[0].skillCost);
    assertEquals(4, Game.players[1].skillCost);
    assertEquals(32, Game.aiStatsThree[0][8]);
    assertEquals(4, Game.aiStatsThree[0][10]);
    g = TableFixture.landlordInPlay(false, 3);
    // Seat 1 now has an action on record, and with crownUsed set the score still comes out as 6.
    g.crownUsed = true;
    Game.players[1].actionCount = 1;
    TableFixture.hand(Game.players[0], 1, 5);
    TableFixture.canvas.keyPressed(-5);
    TableFixture.frames(1);
    assertEquals(6, g.score);
  }

  @Test
  public void storyGoesOnAfterTheShopPromptOrBackWhenBroke()
  {
    Game g = TableFixture.landlordInPlay(false, 3);
    Game.players[0].actionCount = 2;
    // Giving up with -6, -1, -5 loses and leaves 14 points; after the fade the shop prompt comes
    // up with phase back at -1.
    TableFixture.canvas.keyPressed(-6);
    TableFixture.canvas.keyPressed(-1);
    TableFixture.canvas.keyPressed(-5);
    TableFixture.frames(1);
    assertFalse(g.sideWon);
    assertEquals(14, Game.players[0].skillCost);
    fadeIn();
    assertEquals(CardGameCanvas.SCREEN_SHOP_PROMPT, CardGameCanvas.currentScreen);
    assertEquals(-1, Game.phase);
    // With negative points the fade leads back to character select.
    Game.players[0].skillCost = -1;
    CardGameCanvas.setScreen(CardGameCanvas.SCREEN_FADE_IN);
    TableFixture.frames(18);
    assertEquals(CardGameCanvas.SCREEN_CHARACTER_SELECT, CardGameCanvas.currentScreen);
  }

  @Test
  public void beatingTheOpponentBringsTheNextThroughLoading()
  {
    Game g = winAsLandlord(false, 0);
    // With seat 2 at 0 points the fade goes to loading, roundNumber is 1 and that seat's stat is
    // reset to 20. Two frames later seat 2 holds the next character with 20 points.
    Game.players[2].skillCost = 0;
    fadeIn();
    assertEquals(CardGameCanvas.SCREEN_LOADING, CardGameCanvas.currentScreen);
    assertEquals(1, Game.roundNumber);
    assertEquals(20, Game.aiStatsThree[0][10]);
    TableFixture.frames(2);
    assertEquals(CardGameCanvas.CARD_VALUES[1], Game.players[2].heroType);
    assertEquals(20, Game.players[2].skillCost);
    // A four-player round leaves the three-player record as it was.
    winAsLandlord(false, 4, 0);
    Game.players[2].skillCost = 0;
    fadeIn();
    // The four-player win is counted in aiStatsFour[0][1], while aiStatsThree[0][11] keeps the 1
    // from the three-player win earlier in this test.
    assertEquals(1, Game.aiStatsFour[0][1]);
    assertEquals(1, Game.aiStatsThree[0][11]);
  }

  @Test
  public void theLastOpponentEndsTheStoryAndUnlocksTheNextCharacter()
  {
    Game.aiStatsThree[1][0] = 0;
    winAsLandlord(false, 0);
    // At round 9 with the opponent out of points, the fade leads to the ending and sets element 0
    // of character 1's row to 1; -6 then leaves for character select.
    Game.roundNumber = 9;
    Game.players[2].skillCost = 0;
    fadeIn();
    assertEquals(CardGameCanvas.SCREEN_ENDING, CardGameCanvas.currentScreen);
    assertEquals(1, Game.aiStatsThree[1][0]);
    TableFixture.canvas.keyPressed(-6);
    assertEquals(CardGameCanvas.SCREEN_CHARACTER_SELECT, CardGameCanvas.currentScreen);
  }

  @Test
  public void freeModeRecordsPointsAndWins()
  {
    // In vsHumanMode with character 2, the win writes 12 points and 1 win to humanStatsThree[2].
    // The fade then returns to character select with the hand empty and phase -1.
    Game g = winAsLandlord(true, 2);
    assertEquals(12, Game.humanStatsThree[2][1]);
    assertEquals(1, Game.humanStatsThree[2][2]);
    fadeIn();
    assertEquals(CardGameCanvas.SCREEN_CHARACTER_SELECT, CardGameCanvas.currentScreen);
    assertEquals(0, Game.players[0].handSize);
    assertEquals(-1, Game.phase);
  }
}
