/*
 * Tests skills, energy, items and table talk during play. Skills fire with key 42 once energy is
 * 4, and items are used from the items screen opened with key 35. Computer seats act on the frames
 * that follow Game.PAUSE. Tests set energy, item counts, hero types and table state directly on
 * Game's statics. They then press keys or paint frames and read back energy, panel, turn, banner
 * and dialog state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkillsTest
{
  static void press(int... keys)
  {
    for (int k : keys) TableFixture.canvas.keyPressed(k);
  }

  /** The person leads a single of `rank` and seat 1 beats it with a single of `higher`. */
  static void leadAndGetBeaten(Game g, int rank, int higher)
  {
    // Each seat's hand is the played rank plus two rank-0 cards, so the single goes out without
    // emptying the hand.
    TableFixture.hand(Game.players[0], 1, rank, 0, 0);
    press(-5);
    TableFixture.hand(Game.players[1], 1, higher, 0, 0);
    Game.players[1].playSelected();
  }

  @Test
  public void beatenPlaysGiveEnergyAndTheBookDoublesIt()
  {
    Game g = TableFixture.landlordInPlay(false, 3);
    Game.itemCounts[0] = 1;
    // 35 opens the items screen and -5 uses item 0, returning to play with its count at 0; being
    // beaten once then gives 2 energy.
    press(35, -5);
    assertEquals(CardGameCanvas.SCREEN_PLAY, CardGameCanvas.currentScreen);
    assertEquals(0, Game.itemCounts[0]);
    leadAndGetBeaten(g, 3, 4);
    assertEquals(2, Game.players[0].energy);
  }

  @Test
  public void fullEnergyUsesThePersonsSkill()
  {
    Game g = TableFixture.landlordInPlay(false, 3, 0);
    Game.players[0].energy = 4;
    // With energy 4, character 0's skill key brings up a dialog.
    press(42);
    assertEquals(CardGameCanvas.SCREEN_DIALOG, CardGameCanvas.currentScreen);

    g = TableFixture.landlordInPlay(false, 3, 1);
    Player me = Game.players[0];
    me.energy = 4;
    // Character 1's skill leaves 19 of 20 cards, empties the energy and starts the banner. Until
    // 25 frames pass, 48 selects nothing; after that the hint works again.
    press(42);
    assertEquals(19, me.handSize);
    assertEquals(0, me.energy);
    assertTrue(g.bannerTimer > 0);
    press(48);
    assertTrue(me.noneSelected());
    TableFixture.frames(25);
    press(48);
    assertFalse(me.noneSelected());
  }

  @Test
  public void takingTheTableWorksOnlyWhenFollowing()
  {
    Game g = TableFixture.landlordInPlay(false, 3, 4);
    Player me = Game.players[0];
    me.energy = 4;
    // Used while leading, character 4's skill brings a dialog. When following seat 2's single 5,
    // with card 20 on that seat's played pile, it plays one card for the person, makes seat 0 the
    // last player and moves the turn to 1.
    press(42);
    assertEquals(CardGameCanvas.SCREEN_DIALOG, CardGameCanvas.currentScreen);
    TableFixture.closeDialog();
    g.lastCombo = new byte[] { 3, 5 };
    g.lastPlayer = 2;
    Game.players[2].playedCards[0] = 20;
    Game.players[2].playedCount = 1;
    press(42);
    assertEquals(1, me.playedCount);
    assertEquals(0, g.lastPlayer);
    assertEquals(1, g.turn);
  }

  @Test
  public void targetedSkillsPickAnOpponentOnThePanel()
  {
    Game g = TableFixture.landlordInPlay(false, 3, 3);
    Game.players[0].energy = 4;
    // Character 3's skill opens panel 4 to pick a target. -7 cancels at no energy cost, while -4
    // then -5 disables seat 2, not seat 1, and spends the energy.
    press(42);
    assertEquals(4, g.panel);
    press(-7);
    assertEquals(0, g.panel);
    assertEquals(4, Game.players[0].energy);
    press(42, -4, -5);
    assertEquals(0, g.panel);
    assertTrue(Game.players[2].disabled);
    assertFalse(Game.players[1].disabled);
    assertEquals(0, Game.players[0].energy);
  }

  @Test
  public void aDisabledPersonCanOnlyPass()
  {
    Game g = TableFixture.landlordInPlay(false, 3);
    Game.players[0].disabled = true;
    // On the person's turn the disabled flag skips to seat 1 within one frame and is cleared.
    TableFixture.frames(1);
    assertEquals(1, g.turn);
    assertFalse(Game.players[0].disabled);
    g.turn = 0;
    Game.players[0].disabled = true;
    // Disabled again while following, the person's select-and-play is refused with a dialog, and
    // the turn stays at 0.
    g.lastCombo = new byte[] { 3, 0 };
    g.lastPlayer = 2;
    press(-1, -5);
    assertEquals(CardGameCanvas.SCREEN_DIALOG, CardGameCanvas.currentScreen);
    assertEquals(0, g.turn);
  }

  @Test
  public void theComputerUsesItsSkillUnlessSilenced()
  {
    // Round 2: character 12 has no skill of its own and draws one at random.
    for (int round = 0; round < 3; round++) {
      boolean silenced = round == 1;
      Game g = TableFixture.landlordInPlay(false, 3);
      // In round 1 item 5 is held and used through the items screen. Each round the person leads a
      // single 0 and seat 1 passes, which hands the turn to seat 2.
      Game.itemCounts[5] = silenced ? 1 : 0;
      press(35, -2, -4, -4, -5, -7);
      TableFixture.hand(Game.players[0], 1, 0, 0, 0);
      press(-5);
      Game.players[1].pass();
      g.nextTurn();
      Player opponent = Game.players[2];
      assertEquals(1, opponent.skillId);
      if (round == 2) {
        opponent.heroType = 12;
        opponent.skillId = 0;
      }
      opponent.energy = 4;
      // PAUSE + 1 frames let seat 2 act: it spends all 4 energy and starts a banner, unless
      // silenced, when the energy stays at 4.
      TableFixture.frames(Game.PAUSE + 1);
      assertEquals(silenced ? 4 : 0, opponent.energy);
      assertEquals(!silenced, g.bannerTimer > 0);
    }
  }

  @Test
  public void itemsBeforeTheDeal()
  {
    Game g = TableFixture.table(false, 3);
    // Items held before the deal open the item prompt on the first frame. Item 1 is used from the
    // list and item 0 kept, and 10 frames later bidding starts at seat 0.
    Game.itemCounts[0] = 1;
    Game.itemCounts[1] = 1;
    TableFixture.frames(1);
    assertEquals(CardGameCanvas.SCREEN_ITEM_PROMPT, CardGameCanvas.currentScreen);
    press(-5, -5);
    assertEquals(CardGameCanvas.SCREEN_ITEMS, CardGameCanvas.currentScreen);
    press(-4, -5);
    assertEquals(0, Game.itemCounts[1]);
    assertEquals(1, Game.itemCounts[0]);
    TableFixture.frames(10);
    assertEquals(1, Game.phase);
    assertEquals(0, g.turn);

    g = TableFixture.table(false, 4);
    // Item 3 at a four-player table leaves the person holding four cards of rank 13 or above.
    Game.itemCounts[3] = 1;
    TableFixture.frames(1);
    press(-5, -2, -5);
    TableFixture.frames(1);
    int jokers = 0;
    for (int i = 0; i < Game.players[0].handSize; i++) jokers += Game.rankOf(Game.players[0].cards[i][0]) >= 13 ? 1 : 0;
    assertEquals(4, jokers);
  }

  @Test
  public void redShoesLeaveTheTableWithoutPoints()
  {
    Game g = TableFixture.landlordInPlay(false, 3);
    Game.itemCounts[2] = 1;
    // Item 2 ends the hand at once: points stay at 20, the score is 0, and the fade leads to
    // character select.
    press(35, -4, -4, -5);
    assertEquals(3, Game.phase);
    TableFixture.frames(1);
    assertEquals(20, Game.players[0].skillCost);
    assertEquals(0, g.score);
    press(-5);
    TableFixture.frames(18);
    assertEquals(CardGameCanvas.SCREEN_CHARACTER_SELECT, CardGameCanvas.currentScreen);
  }

  @Test
  public void theOpponentsStoryLineOpensTheTable()
  {
    Game g = TableFixture.table(false, 3);
    // After rollEvent the first frame opens a dialog whose text is one of the story lines for seat
    // 2's character; closing it returns to play.
    g.rollEvent(false, 3, 0);
    TableFixture.frames(1);
    assertEquals(CardGameCanvas.SCREEN_DIALOG, CardGameCanvas.currentScreen);
    boolean found = false;
    for (String line : Game.storyTable[Game.players[2].heroType]) found |= line.equals(CardGameCanvas.dialogText);
    assertTrue(found);
    TableFixture.closeDialog();
    assertEquals(CardGameCanvas.SCREEN_PLAY, CardGameCanvas.currentScreen);
  }

  @Test
  public void beatenHighPlaysSpeakUnlessDialogsAreOff()
  {
    Game g = TableFixture.landlordInPlay(false, 3);
    // Seat 1 beating a 10 with an 11 sets seat 0's bubble to its skill text, with a timer. With
    // showDialogs off the timer stays 0, and the flag is set back afterwards.
    leadAndGetBeaten(g, 10, 11);
    assertEquals(Player.skillTexts[0][2], g.bubbles[0]);
    assertTrue(g.bubbleTimers[0] > 0);
    g = TableFixture.landlordInPlay(false, 3);
    g.showDialogs = false;
    leadAndGetBeaten(g, 10, 11);
    g.showDialogs = true;
    assertEquals(0, g.bubbleTimers[0]);
  }
}
