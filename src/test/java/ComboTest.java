/*
 * Checks how a selection of ranks is classed as a combo byte array, whether a play beats the last
 * one, and which reply the computer picks. Each case turns its ranks into counts through
 * TableFixture.counts, hands them to the canvas game's identifyCombo and compares bytes. The first
 * byte is the kind, and 0 means no combo. TableFixture.table or landlordInPlay resets the shared
 * game before each group. The three- and four-player tables accept different kinds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ComboTest
{
  static byte[] combo(int... ranks)
  {
    return TableFixture.canvas.game.identifyCombo(TableFixture.counts(ranks));
  }

  /**
   * Casts the int literals to bytes so expectations need no casts; assertArrayEquals compares
   * length as well as content, so an extra trailing byte fails.
   */
  static void is(int[] expected, int... ranks)
  {
    byte[] want = new byte[expected.length];
    for (int i = 0; i < want.length; i++) want[i] = (byte)expected[i];
    assertArrayEquals(want, combo(ranks));
  }

  @Test
  public void threePlayersKnowEveryKind()
  {
    TableFixture.table(true, 3);
    // In these cases the bytes after the kind are a top rank and a length or count, then any
    // attached ranks: 2,2,3,3,4,4 gives {5, 4, 3}, top rank 4 over three pairs, and four 5s give
    // {2, 5, 4}.
    is(new int[] { 1 }, 13, 14);
    is(new int[] { 2, 5, 4 }, 5, 5, 5, 5);
    is(new int[] { 3, 14 }, 14);
    is(new int[] { 4, 12 }, 12, 12);
    is(new int[] { 5, 4, 3 }, 2, 2, 3, 3, 4, 4);
    is(new int[] { 6, 0 }, 0, 0, 0);
    is(new int[] { 7, 6, 1 }, 6, 6, 6, 1, 1);
    is(new int[] { 8, 9, 2 }, 8, 8, 8, 9, 9, 9);
    // Kinds 9 and 11 differ in what is attached: the pairs 0,0 and 11,11 list as 0, 11, and the
    // singles 0 and 12 list as 0, 12.
    is(new int[] { 9, 9, 2, 0, 11 }, 8, 8, 8, 9, 9, 9, 0, 0, 11, 11);
    is(new int[] { 10, 6, 13 }, 6, 6, 6, 13);
    is(new int[] { 11, 9, 2, 0, 12 }, 8, 8, 8, 9, 9, 9, 0, 12);
    is(new int[] { 12, 11, 5 }, 7, 8, 9, 10, 11);
    is(new int[] { 13, 3, 4, 0, 1 }, 3, 3, 3, 3, 0, 1);
    is(new int[] { 14, 3, 4, 0, 1 }, 3, 3, 3, 3, 0, 0, 1, 1);
  }

  @Test
  public void illegalSelectionsAreNoCombo()
  {
    TableFixture.table(true, 3);
    is(new int[] { 0 });
    is(new int[] { 0 }, 3, 5);
    // Runs reaching rank 12 give no combo, while 7 to 11 is accepted above.
    is(new int[] { 0 }, 8, 9, 10, 11, 12);
    is(new int[] { 0 }, 10, 10, 11, 11, 12, 12);
    is(new int[] { 0 }, 11, 11, 11, 12, 12, 12);
    is(new int[] { 0 }, 2, 2, 3, 3, 5, 5);
    is(new int[] { 0 }, 6, 6, 6, 1, 2);
  }

  @Test
  public void fourPlayersKnowOnlyTheirKinds()
  {
    TableFixture.table(true, 4);
    // With four players, 13 and 14 form a combo only as two of each, and six of a kind is still
    // kind 2, with count 6.
    is(new int[] { 0 }, 13, 14);
    is(new int[] { 1 }, 13, 13, 14, 14);
    is(new int[] { 4, 13 }, 13, 13);
    is(new int[] { 2, 5, 6 }, 5, 5, 5, 5, 5, 5);
    is(new int[] { 9, 9, 2, 0, 11 }, 8, 8, 8, 9, 9, 9, 0, 0, 11, 11);
    is(new int[] { 0 }, 7, 8, 9, 10, 11);
    is(new int[] { 0 }, 6, 6, 6, 13);
    is(new int[] { 0 }, 3, 3, 3, 3, 0, 1);
  }

  /** Whether the person may play `mine` on top of the last play `last` made by seat 1. */
  static boolean beats(int[] last, int... mine)
  {
    // Seat 1 is recorded as the last player, so the person's play has to beat that combo instead
    // of leading freely.
    Game g = TableFixture.landlordInPlay(true, 3);
    g.lastCombo = combo(last);
    g.lastPlayer = 1;
    // A rank-0 card is appended so a play that goes through still leaves one card in hand;
    // emptying the hand ends it, as winAsLandlord in SettleTest shows.
    int[] hand = new int[mine.length + 1];
    System.arraycopy(mine, 0, hand, 0, mine.length);
    hand[mine.length] = 0;
    TableFixture.hand(Game.players[0], mine.length, hand);
    Game.players[0].playSelected();
    // playedCount above zero is the only sign used that the play was accepted.
    return Game.players[0].playedCount > 0;
  }

  @Test
  public void playsMustBeatTheLastOne()
  {
    TableFixture.table(true, 3);
    assertEquals(true, beats(new int[] { 5 }, 6));
    assertEquals(false, beats(new int[] { 5 }, 5));
    assertEquals(false, beats(new int[] { 5 }, 6, 6));
    // Four 1s beat a pair of 5s although 1 is lower, and 13 with 14 beats four 12s but not the
    // other way round.
    assertEquals(true, beats(new int[] { 5, 5 }, 1, 1, 1, 1));
    assertEquals(true, beats(new int[] { 5, 5, 5, 5 }, 6, 6, 6, 6));
    assertEquals(false, beats(new int[] { 5, 5, 5, 5 }, 4, 4, 4, 4));
    assertEquals(true, beats(new int[] { 12, 12, 12, 12 }, 13, 14));
    assertEquals(false, beats(new int[] { 13, 14 }, 12, 12, 12, 12));
    assertEquals(true, beats(new int[] { 0, 1, 2, 3, 4 }, 1, 2, 3, 4, 5));
    // Same kind is not enough: a run of three pairs is not beaten by a run of four pairs.
    assertEquals(false, beats(new int[] { 0, 0, 1, 1, 2, 2 }, 2, 2, 3, 3, 4, 4, 5, 5));
    assertEquals(true, beats(new int[] { 2, 2, 2, 1, 1 }, 3, 3, 3, 0, 0));
  }

  @Test
  public void theComputerFindsWingsAndFallbacks()
  {
    Game g = TableFixture.landlordInPlay(true, 3);
    Player p = Game.players[1];
    byte[] mine = TableFixture.counts(9, 9, 9, 4, 4, 7, 7, 7, 7);
    // Against a triple with a pair, choose answers 9,9,9 with 4,4 and keeps the four 7s whole;
    // findBest, facing triple 11, which the 9s can't beat, falls back to the four 7s as {2, 7, 4}.
    assertArrayEquals(new byte[] { 7, 9, 4 }, p.choose(mine, combo(3, 3, 3, 2, 2), 0));
    assertArrayEquals(new byte[] { 2, 7, 4 }, p.findBest(mine, combo(11, 11, 11, 1, 1), 0));
    g.lastCombo = combo(6, 6, 6, 5);
    assertNotNull(p.choose(TableFixture.counts(9, 9, 9, 4), g.lastCombo, 0));
    assertNull(p.choose(TableFixture.counts(2, 2, 2, 4), g.lastCombo, 0));
    mine = TableFixture.counts(9, 9, 9, 10, 10, 10, 2, 5);
    // Triples 9 and 10 with singles 2 and 5 answer the 3-4 run with singles as kind 11, top 10,
    // length 2, wings 2 and 5; against pairs the answer is kind 9, and 2 and 5 stand for the
    // pairs.
    assertArrayEquals(new byte[] { 11, 10, 2, 2, 5 }, p.choose(mine, combo(3, 3, 3, 4, 4, 4, 0, 1), 0));
    mine = TableFixture.counts(9, 9, 9, 10, 10, 10, 2, 2, 5, 5);
    assertArrayEquals(new byte[] { 9, 10, 2, 2, 5 }, p.choose(mine, combo(3, 3, 3, 4, 4, 4, 0, 0, 1, 1), 0));
  }
}
