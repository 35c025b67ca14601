/*
 * Drives the person's side of a hand through key presses on the shared TableFixture canvas. It
 * covers dealing, bidding, selecting and playing, passing, multipliers, whole hands played out,
 * the in-game menu and giving up. Each test first resets the static Game state through
 * TableFixture.table or landlordInPlay, then reads Game's static fields and players array. Each
 * row of Player.cards holds a card: column 0 is the card id passed to Game.rankOf, and column 1 is
 * the selection flag, which some tests also set directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HandTest
{
  /**
   * Sends each key code in order, with no frames painted between them.
   */
  static void press(int... keys)
  {
    for (int k : keys) TableFixture.canvas.keyPressed(k);
  }

  @Test
  public void dealsEveryCardOnceAndSortsTheHand()
  {
    for (int mode = 3; mode <= 4; mode++) {
      Game g = TableFixture.table(true, mode);
      TableFixture.frames(1);
      // 108 slots cover the four-player deck; three-player mode checks only ids 0 to 53, since 3 ×
      // 27 − 27 = 54 while 4 × 27 = 108.
      boolean[] seen = new boolean[108];
      for (int s = 0; s < mode; s++) {
        Player p = Game.players[s];
        // 17 × 3 plus 3 bottom cards make 54, and 25 × 4 plus 8 make 108, so seeing every id means
        // each was dealt once.
        assertEquals(mode == 3 ? 17 : 25, p.handSize);
        for (int i = 0; i < p.handSize; i++) seen[p.cards[i][0]] = true;
      }
      for (int i = 0; i < g.bottomCards.length; i++) seen[g.bottomCards[i]] = true;
      assertEquals(mode == 3 ? 3 : 8, g.bottomCards.length);
      for (int i = 0; i < mode * 27 - (mode == 3 ? 27 : 0); i++) assertTrue(seen[i]);
      Player me = Game.players[0];
      // The person's dealt hand is in non-increasing rank order.
      for (int i = 1; i < me.handSize; i++) assertTrue(Game.rankOf(me.cards[i - 1][0]) >= Game.rankOf(me.cards[i][0]));
    }
  }

  @Test
  public void bidsMustRiseAndTheLandlordTakesTheBottomCards()
  {
    Game g = TableFixture.table(true, 3);
    g.wigUsed = true;
    TableFixture.frames(20);
    assertEquals(1, Game.phase);
    // With the bid level forced to 2, key 49 leaves the turn with the person, and key 51 ends
    // bidding with the person as landlord, holding 17 + 3 = 20 cards.
    Game.bidLevel = 2;
    press(49);
    assertEquals(0, g.turn);
    press(51);
    assertEquals(2, Game.phase);
    assertEquals(20, Game.players[0].handSize);
    assertEquals(0, Game.players[0].stance);
    assertEquals(1, Game.players[1].stance);
    assertEquals(2, Game.players[2].stance);
    assertEquals(0, g.turn);
    assertNull(g.lastCombo);
  }

  @Test
  public void nobodyBiddingDealsAgain()
  {
    Game g = TableFixture.table(true, 3);
    g.wigUsed = true;
    TableFixture.frames(20);
    // Key 48 from the person and zero bids from seats 1 and 2 mean nobody bid: phase returns to 0
    // with fresh 17-card hands and 3 bottom cards.
    press(48);
    g.bid(1, 0);
    g.bid(2, 0);
    assertEquals(0, Game.phase);
    assertEquals(17, Game.players[0].handSize);
    assertEquals(3, g.bottomCards.length);
  }

  @Test
  public void cursorSelectionAndPlaying()
  {
    Game g = TableFixture.landlordInPlay(true, 3);
    Player me = Game.players[0];
    // The cursor wraps: left from the start lands on 19, the last of 20 cards, and three steps
    // right from 19 pass 0 and 1 to reach 2.
    press(-3);
    assertEquals(19, me.cursor);
    press(-4, -4, -4);
    assertEquals(2, me.cursor);
    // Key -5 here opens a dialog instead of playing, and the next -5 closes it.
    press(-5);
    assertEquals(CardGameCanvas.SCREEN_DIALOG, CardGameCanvas.currentScreen);
    press(-5);
    press(-1, -2);
    assertTrue(me.noneSelected());
    TableFixture.hand(me, 0, 12, 9, 9, 4, 1);
    // This selection is refused: a dialog appears and all 5 cards stay in hand.
    press(-1, -4, -1, -5);
    assertEquals(CardGameCanvas.SCREEN_DIALOG, CardGameCanvas.currentScreen);
    assertEquals(5, me.handSize);
    // After the dialog closes, 48 clears the selection, and the two picks play {4, 9}, kind 4
    // being a pair as in ComboTest. That leaves 3 cards and passes the turn to seat 1 with the
    // person as last player.
    press(-5, 48, -3, -1, -3, -1, -5);
    assertArrayEquals(new byte[] { 4, 9 }, g.lastCombo);
    assertEquals(3, me.handSize);
    assertEquals(1, g.turn);
    assertEquals(0, g.lastPlayer);
  }

  @Test
  public void hintSelectsAndZeroClears()
  {
    TableFixture.landlordInPlay(true, 3);
    // Key 48 first selects the hinted cards, and a second press clears them.
    press(48);
    assertFalse(Game.players[0].noneSelected());
    press(48);
    assertTrue(Game.players[0].noneSelected());
  }

  @Test
  public void touchTogglesACard()
  {
    TableFixture.landlordInPlay(true, 3);
    Player me = Game.players[0];
    // A touch 25 pixels right of and 10 below the hand's base point selects the card at index 2.
    TableFixture.canvas.pointerPressed(me.baseX + 25, me.baseY + 10);
    assertEquals(1, me.cards[2][1]);
  }

  @Test
  public void heldCursorKeyRepeatsUntilReleased()
  {
    TableFixture.landlordInPlay(true, 3);
    press(-4);
    // A held -4 keeps moving the cursor as frames are painted; after keyReleased, eight more
    // frames leave it where it stopped.
    TableFixture.frames(8);
    int moved = Game.players[0].cursor;
    assertTrue(moved > 2);
    TableFixture.canvas.keyReleased(-4);
    TableFixture.frames(8);
    assertEquals(moved, Game.players[0].cursor);
  }

  @Test
  public void passingFollowsAndAllPassingGivesANewLead()
  {
    Game g = TableFixture.landlordInPlay(true, 3);
    Player me = Game.players[0];
    // A single 4 from seat 2 is on the table; -5 here counts as a pass and marks the hand dirty
    // without playing anything.
    g.lastCombo = new byte[] { 3, 4 };
    g.lastPlayer = 2;
    press(-5);
    assertEquals(1, g.turn);
    assertTrue(me.dirty);
    assertEquals(0, me.playedCount);
    Game.players[1].pass();
    // Once seat 1 passes too, the turn comes back to seat 2, the last player, whose combo is
    // cleared so it leads anew with lastPlayer -1.
    g.nextTurn();
    assertEquals(2, g.turn);
    assertNull(g.lastCombo);
    assertEquals(-1, g.lastPlayer);
  }

  @Test
  public void bombsAndRocketsDoubleTheMultiplier()
  {
    Game g = TableFixture.landlordInPlay(true, 3);
    // The four 5s are played first and double the multiplier to 2. The turn and table are then
    // reset and cards 0 and 1 are marked selected directly; playing them doubles it again to 4.
    TableFixture.hand(Game.players[0], 4, 5, 5, 5, 5, 13, 14, 0);
    press(-5);
    assertEquals(2, g.multiplier);
    g.turn = 0;
    g.lastCombo = null;
    Game.players[0].cards[0][1] = 1;
    Game.players[0].cards[1][1] = 1;
    press(-5);
    assertEquals(4, g.multiplier);
  }

  @Test
  public void computersPlayWholeHandsInBothModes()
  {
    for (int mode = 3; mode <= 4; mode++) {
      for (int hand = 0; hand < 6; hand++) {
        Game g = TableFixture.table(hand % 2 == 0, mode);
        Player me = Game.players[0];
        // Up to 5000 frames per hand. Any screen other than play is dismissed with -5, -5, -7 and
        // bids are answered with 48, so only the person's turns in phase 2 need handling.
        for (int f = 0; f < 5000 && !g.settled; f++) {
          TableFixture.frames(1);
          if (CardGameCanvas.currentScreen != CardGameCanvas.SCREEN_PLAY) press(-5, -5, -7);
          if (Game.phase == 1 && g.turn == 0) press(48);
          if (Game.phase != 2 || g.turn != 0 || g.bannerTimer > 0 || g.panel != 0) continue;
          // the person plays the hint, or passes, or leads the first card
          press(48);
          if (CardGameCanvas.currentScreen == CardGameCanvas.SCREEN_DIALOG) press(-5, -5);
          // When the hint selects nothing and the person leads, card 0 is selected so the lead is
          // not empty.
          if (me.noneSelected() && g.lastCombo == null) me.cards[0][1] = 1;
          press(-5);
          if (CardGameCanvas.currentScreen != CardGameCanvas.SCREEN_DIALOG) continue;
          // A refused play brings a dialog; it is closed and the selection cleared, and a lead
          // falls back to the last card alone before -5 is pressed again.
          press(-5, -5);
          g.clearSelection(me);
          if (g.lastCombo == null) me.cards[me.handSize - 1][1] = 1;
          press(-5);
        }
        assertTrue("mode " + mode + " hand " + hand, g.settled);
        // The seat whose turn it is at settling has played out its hand.
        assertEquals(0, Game.players[g.turn].handSize);
      }
    }
  }

  @Test
  public void theLandlordsThirtyThreeCardsLieInTwoRows()
  {
    TableFixture.landlordInPlay(true, 4);
    Player me = Game.players[0];
    // With four players the landlord holds 25 + 8 = 33 cards, and the second row lies at extraY
    // 290, above baseY.
    assertEquals(33, me.handSize);
    assertEquals(290, me.extraY);
    assertTrue(me.baseY > me.extraY);
  }

  @Test
  public void menuScoresItemsAndSortOption()
  {
    Game g = TableFixture.landlordInPlay(true, 3);
    // -7 opens panel 6 and -4 closes it; 35 opens the items screen, and -7, -6 lead on to the game
    // menu.
    press(-7);
    assertEquals(6, g.panel);
    press(-4);
    assertEquals(0, g.panel);
    press(35);
    assertEquals(CardGameCanvas.SCREEN_ITEMS, CardGameCanvas.currentScreen);
    press(-7, -6);
    assertEquals(CardGameCanvas.SCREEN_GAME_MENU, CardGameCanvas.currentScreen);
    // This walk through the game menu turns showSizes off, after which the hand is ordered by how
    // many cards share each rank, most first. showSizes is set back at the end for later tests.
    press(-2, -5, -2, -2, -2, -2, -5);
    assertFalse(g.showSizes);
    Player me = Game.players[0];
    byte[] counts = new byte[15];
    for (int i = 0; i < me.handSize; i++) counts[Game.rankOf(me.cards[i][0])]++;
    for (int i = 1; i < me.handSize; i++) assertTrue(counts[Game.rankOf(me.cards[i - 1][0])] >= counts[Game.rankOf(me.cards[i][0])]);
    g.showSizes = true;
  }

  @Test
  public void givingUpLosesTheHand()
  {
    Game g = TableFixture.landlordInPlay(true, 3);
    int points = Game.players[0].skillCost;
    int losses = Game.humanStatsThree[0][3];
    // Giving up with -6, -1, -5 ends the hand at score 6 and costs the person 12 points, twice the
    // score. The new total also shows in humanStatsThree[0][1], and [0][3] records one more loss.
    press(-6, -1, -5);
    assertEquals(3, Game.phase);
    TableFixture.frames(1);
    assertTrue(g.settled);
    assertFalse(g.sideWon);
    assertEquals(6, g.score);
    assertEquals(points - 12, Game.players[0].skillCost);
    assertEquals(points - 12, Game.humanStatsThree[0][1]);
    assertEquals(losses + 1, Game.humanStatsThree[0][3]);
  }
}
