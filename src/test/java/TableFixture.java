/** Seats a table through Game.rollEvent, as the loading screen does, and deals chosen cards. */
public final class TableFixture
{
  static CardGameCanvas canvas;

  /** The one canvas of the test run: a new canvas would repoint CardGameCanvas.instance. */
  static CardGameCanvas canvas()
  {
    if (canvas == null) canvas = GameTestHost.canvas();
    return canvas;
  }

  static Game table(boolean vsHuman, int deckMode)
  {
    return table(vsHuman, deckMode, 0);
  }

  /** A table of the given mode for the character, screen 7, before the deal. */
  static Game table(boolean vsHuman, int deckMode, int character)
  {
    canvas();
    CardGameCanvas.vsHumanMode = vsHuman;
    CardGameCanvas.selectedPlayer = character;
    Game.deckMode = (byte)deckMode;
    Game.itemCounts = new int[6];
    canvas.game.startGame(vsHuman, deckMode, character);
    canvas.game.rollEvent(vsHuman, deckMode, character);
    canvas.game.storyLine = null;
    CardGameCanvas.setScreen(CardGameCanvas.SCREEN_PLAY);
    return canvas.game;
  }

  /** Counts of each rank, as identifyCombo reads a selection. */
  static byte[] counts(int... ranks)
  {
    byte[] counts = new byte[15];
    for (int r : ranks) counts[r]++;
    return counts;
  }

  /** Gives p one card of each rank listed (jokers 13 and 14), the first `selected` of them selected. */
  static void hand(Player p, int selected, int... ranks)
  {
    int[] used = new int[15];
    p.cards = new byte[33][2];
    for (int i = 0; i < 33; i++) p.cards[i][0] = -1;
    for (int i = 0; i < ranks.length; i++) {
      int r = ranks[i];
      int card = r == 13 ? 52 : r == 14 ? 53 : r * 4 + used[r] % 4;
      card += used[r] / (r >= 13 ? 1 : 4) * 54;
      used[r]++;
      p.cards[i][0] = (byte)card;
      p.cards[i][1] = (byte)(i < selected ? 1 : 0);
    }
    p.handSize = (byte)ranks.length;
    p.layoutCards(p.handSize);
  }

  /** Deals, bids 3 for the person (who then leads as landlord) and returns the game in play. */
  static Game landlordInPlay(boolean vsHuman, int deckMode)
  {
    return landlordInPlay(vsHuman, deckMode, 0);
  }

  static Game landlordInPlay(boolean vsHuman, int deckMode, int character)
  {
    Game g = table(vsHuman, deckMode, character);
    g.wigUsed = true;
    frames(20);
    canvas.keyPressed(51);
    return g;
  }

  /** Fire pages through an open dialog until it returns to the table. */
  static void closeDialog()
  {
    for (int i = 0; i < 10 && CardGameCanvas.currentScreen == CardGameCanvas.SCREEN_DIALOG; i++) canvas.keyPressed(-5);
  }

  static void frames(int n)
  {
    for (int i = 0; i < n; i++) GameTestHost.paint(canvas);
  }
}
