/*
 * Runs one table of a bidding card game for three seats with one deck or four seats with two
 * decks: it deals, takes bids, passes turns, classifies plays, settles points and queues the
 * table's drawing. Static state (seats, phase, bid level, item counts, stats records) is shared
 * with Player and CardGameCanvas, while the instance holds the current round. A table starts with
 * rollEvent, which ends in resetRound at phase -1. update then steps phases -1 to 3, one frame at
 * a time, through deal, bid and the players' aiPlay or takeTurn, while handleKeyPress feeds seat
 * 0's keys. tick queues the whole scene through Geometry each frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public class Game
{
  // 座位
  static Player[] players;
  /**
   * Besides the seat count, playerCount picks the deck size in deal and the joker rule and allowed
   * combos in identifyCombo; rollEvent copies it into Player.playerCount.
   */
  static byte playerCount = 3;
  // 3: 一副牌三人, 4: 两副牌四人
  static byte deckMode = 3;
  /**
   * The highest bid so far, 0 to 3, and the base of the settled score.
   */
  static byte bidLevel;
  static Random random = new Random();
  // 阶段: -1 发牌前, 0 发牌, 1 叫分, 2 出牌, 3 结束
  static byte phase = -1;
  // 剧情模式记录 [人物][项]; 自由模式记录 [人物][项]
  static short[][] aiStatsThree = new short[10][12];
  static short[][] aiStatsFour = new short[10][13];
  /**
   * Human rows keep the unlock flag in [0] and seat 0's points in [1]; [2] to [5] count landlord
   * wins, landlord losses, non-landlord wins and non-landlord losses, as settle counts them.
   */
  static short[][] humanStatsThree = new short[10][6];
  static short[][] humanStatsFour = new short[10][6];
  static int roundNumber;
  static byte winFlag;
  // 各道具的数量
  static int[] itemCounts = new int[6];
  /**
   * One array of lines per hero type of seat 2; rollEvent picks one of them at random in AI mode.
   */
  static String[][] storyTable;

  /**
   * Image id of the first scene; aiStyleIndex is added to it.
   */
  static final int SCENE_IMAGE = 2;
  static final int[] TABLE_COLORS = { 0x9acd32, 0xff4500, 0xc71585 };
  static final String[] RANK_NAMES = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2", "\u5c0f", "\u5927" };
  /**
   * Frames that update waits between automatic steps.
   */
  static final int PAUSE = 8;
  // 各位置的名字、张数和能量的位置
  static final int[] LABEL_X = { 120, 2, 146, 238 };
  static final int[] LABEL_Y = { 232, 140, 104, 140 };
  static final int[] LABEL_ANCHOR = { 17, 20, 20, 24 };

  /**
   * The combo to beat, as identifyCombo returns it; null lets the next player lead freely.
   */
  byte[] lastCombo;
  /**
   * The seat that made lastCombo; nextTurn clears both once the turn comes back to it.
   */
  int lastPlayer = -1;
  // 玩家用红舞鞋离开了牌桌: fadeIn 由此回到人物选择
  boolean leftTable;
  /**
   * Set by buyItem and cleared by drawShopMessage after its frames.
   */
  boolean pendingDialog;
  byte messageFrames;
  boolean showDialogs = true;
  /**
   * When true, sortHand orders by rank only; when false, by the count of the same rank first.
   */
  boolean showSizes = true;

  // 轮到的座位 (叫分与出牌), 叫分次数, 地主座位, 倍数, 等待的帧数
  int turn;
  int bidCount;
  int landlord = -1;
  int multiplier = 1;
  int timer;
  /**
   * Cards left after dealing, 3 with one deck or 8 with two; bid hands them to the landlord.
   */
  byte[] bottomCards = new byte[0];
  /**
   * Per seat: -1 for not yet bid, 0 for a pass, otherwise the bid level.
   */
  byte[] bids = new byte[4];
  // 道具效果: 假发, 双王牌, 皇冠
  boolean wigUsed;
  boolean jokersUsed;
  boolean crownUsed;
  /**
   * Keeps update from showing the item prompt more than once per round.
   */
  boolean itemAsked;
  String storyLine;
  // 结算
  boolean settled;
  boolean sideWon;
  int score;
  // 对话气泡, 技能横幅, 特效, 面板, 商店消息
  String[] bubbles = new String[4];
  int[] bubbleTimers = new int[4];
  String bannerText;
  int bannerCard = -1;
  int bannerTimer;
  /**
   * -1 means no effect; kinds 5 and above also draw a caption.
   */
  int effectKind = -1;
  int effectTimer;
  /**
   * 0 means no panel, 4 the skill target chooser and 6 the score sheet; any nonzero panel pauses
   * update.
   */
  byte panel;
  int panelTarget;
  String shopMessage;
  /**
   * The key held down, or 0 when none; update repeats some held keys during play.
   */
  int heldKey;
  int heldFrames;

  public void init()
  {
    // AI records return to their start values and keep their own unlock flag; character 0 is then
    // unlocked in both AI tables.
    for (int i = 0; i < 10; i++) {
      resetRecord(aiStatsThree[i], false);
      resetRecord(aiStatsFour[i], false);
      // 自由模式没有解锁
      humanStatsThree[i][0] = 1;
      humanStatsFour[i][0] = 1;
    }
    aiStatsThree[0][0] = 1;
    aiStatsFour[0][0] = 1;
    this.showDialogs = true;
    this.showSizes = true;
    itemCounts = new int[6];
  }

  // 记录回到初始值, 解锁状态不变
  static void resetRecord(short[] stats, boolean vsHuman)
  {
    // Index 0 is saved across the wipe, so unlocks survive a reset.
    short unlocked = stats[0];
    for (int i = 0; i < stats.length; i++) stats[i] = 0;
    stats[0] = unlocked;
    if (!vsHuman) {
      // AI records start seat 0 at 20 points and the other seats at 10; rollEvent reads these as
      // skillCost.
      stats[8] = 20;
      stats[10] = 10;
    }
  }

  static short[] record(boolean vsHuman, int mode, int player)
  {
    // A mode of 3 picks the one-deck table; any other mode picks the four-seat table.
    if (vsHuman) return mode == 3 ? humanStatsThree[player] : humanStatsFour[player];
    return mode == 3 ? aiStatsThree[player] : aiStatsFour[player];
  }

  public void startGame(boolean vsHuman, int mode, int player)
  {
    resetRecord(record(vsHuman, mode, player), vsHuman);
  }

  // 载入画面第 1 帧: 安排新的牌桌
  public void rollEvent(boolean vsHuman, int mode, int player)
  {
    // A mode of 3 or 4 becomes the seat count for both Game and Player.
    playerCount = (byte)mode;
    Player.playerCount = playerCount;
    short[] stats = record(vsHuman, mode, player);
    roundNumber = vsHuman ? 0 : stats[1];
    // dealCards returns one hero type per seat, so seat i gets heroes[i].
    byte[] heroes = CardGameCanvas.instance.dealCards(player);
    players = new Player[playerCount];
    for (int i = 0; i < playerCount; i++) {
      players[i] = new Player(this, i, heroes[i]);
      players[i].setupBoard();
      // skillCost holds each seat's points: the other seats start at 0 against humans and at
      // stats[10] against AI.
      players[i].skillCost = vsHuman ? 0 : stats[10];
    }
    players[0].skillCost = vsHuman ? stats[1] : stats[8];
    this.storyLine = null;
    if (!vsHuman && storyTable != null) {
      String[] lines = storyTable[players[2].heroType];
      // >>> 1 clears the sign bit so that the index is never negative.
      this.storyLine = lines[(random.nextInt() >>> 1) % lines.length];
    }
    resetRound();
  }

  public void resetRound()
  {
    // Phase -1 makes update show the story line or the item prompt before it deals.
    phase = -1;
    bidLevel = 0;
    this.multiplier = 1;
    this.landlord = -1;
    this.lastCombo = null;
    this.lastPlayer = -1;
    this.wigUsed = this.jokersUsed = this.crownUsed = false;
    this.itemAsked = false;
    this.settled = false;
    this.leftTable = false;
    this.bottomCards = new byte[0];
    this.panel = 0;
    this.bannerTimer = 0;
    this.effectTimer = 0;
    this.heldKey = 0;
    Player.handStats = new byte[15];
    // Before rollEvent has made seats, only the shared fields are reset.
    if (players == null) return;
    for (int i = 0; i < players.length; i++) {
      Player p = players[i];
      this.bubbleTimers[i] = 0;
      this.bids[i] = -1;
      // 33 slots hold the largest hand, 25 dealt cards plus 8 bottom cards with two decks; -1
      // marks an empty slot.
      p.cards = new byte[33][2];
      for (int j = 0; j < 33; j++) p.cards[j][0] = -1;
      p.handSize = 0;
      p.playedCards = new byte[33];
      p.playedCount = 0;
      p.dirty = false;
      p.energy = 0;
      // Hero type 12 gains energy twice as fast.
      p.energyGain = (byte)(p.heroType == 12 ? 2 : 1);
      p.disabled = false;
      p.canSkill = true;
      p.actionDone = false;
      p.actionCount = 0;
      // Every seat has stance 0 until bid picks a landlord, so nextTarget finds no opponent before
      // then.
      p.stance = 0;
      p.cursor = 0;
      p.setState(Player.STATE_IDLE);
    }
  }

  // 换场景前释放当前的场景图
  public void cycleAiStyle()
  {
    // Dropping the cached scene image makes the next tick load it again through getImage with the
    // new aiStyleIndex.
    Geometry.draw(SCENE_IMAGE + CardGameCanvas.aiStyleIndex);
  }

  // ---- 牌与牌型 ----

  // 0 = 3 ... 11 = A, 12 = 2, 13 小王, 14 大王; 空位 -1 得 0
  static int rankOf(int card)
  {
    // Cards 0 to 53 are one deck and 54 to 107 the second, and % 54 maps both decks alike. For
    // example, card 70 gives 16, which is rank 4, and card 53 gives rank 14. An empty slot, -1,
    // gives -1 % 54 = -1 and then -1 / 4 = 0.
    int c = card % 54;
    return c >= 52 ? c - 39 : c / 4;
  }

  public byte[] countRanks(byte[] cards, int n)
  {
    byte[] counts = new byte[15];
    for (int i = 0; i < n; i++) {
      // Negative entries are empty slots and are skipped.
      if (cards[i] >= 0) counts[rankOf(cards[i])]++;
    }
    return counts;
  }

  /**
   * Copies the first n entries; n must not exceed a.length.
   */
  static byte[] truncate(byte[] a, int n)
  {
    byte[] b = new byte[n];
    System.arraycopy(a, 0, b, 0, n);
    return b;
  }

  // 恰好有 n 张的点数若在 2 以下连成 len 长的一串, 返回最大的点数, 否则 -1
  static int runTop(byte[] counts, int n, int len)
  {
    int top = -1;
    int found = 0;
    // Ranks are scanned upwards, and a gap between ranks holding exactly n cards returns -1 at
    // once. Example: with n 3 and len 2, triples at ranks 4 and 5 give 5, while triples at ranks 4
    // and 6 give -1.
    for (int r = 0; r < 15; r++) {
      if (counts[r] != n) continue;
      if (found > 0 && r != top + 1) return -1;
      top = r;
      found++;
    }
    // top < 12 keeps 2s and jokers out of runs.
    return found == len && top < 12 ? top : -1;
  }

  // 恰好有 n 张的点数, 从小到大
  static byte[] ranksWith(byte[] counts, int n, byte[] into, int at)
  {
    for (int r = 0; r < 15; r++) {
      if (counts[r] == n) into[at++] = (byte)r;
    }
    return into;
  }

  /**
   * [0] is the type: 0 none, 1 joker set, 2 four or more of one rank (with rank and count), 3
   * single, 4 pair, 6 triple, 5 pair run, 8 triple run, 12 single run, 7 or 10 triple with a pair
   * or a single, 9 or 11 triple run with pairs or singles, 13 or 14 four with two singles or two
   * pairs. For runs, [1] is the top rank and [2] the length.
   */
  public byte[] identifyCombo(byte[] counts)
  {
    int total = 0;
    int kinds = 0;
    int rank = 0;
    int[] byCount = new int[9];
    for (int r = 0; r < 15; r++) {
      if (counts[r] <= 0) continue;
      total += counts[r];
      kinds++;
      rank = r;
      // With two decks one rank can hold up to 8 cards, hence the clamp at 8.
      byCount[Math.min(8, counts[r])]++;
    }
    boolean three = playerCount == 3;
    // An empty selection gets type 0, the same as an unrecognised one.
    if (total == 0) return new byte[] { 0 };
    // The joker set is both jokers with one deck and all four with two decks.
    if (three ? counts[13] == 1 && counts[14] == 1 && total == 2 : counts[13] == 2 && counts[14] == 2 && total == 4) {
      return new byte[] { 1 };
    }
    if (kinds == 1) {
      // Example: four 7s give {2, 4, 4}, and with two decks six 7s give {2, 4, 6}.
      if (total >= 4) return new byte[] { 2, (byte)rank, (byte)total };
      return new byte[] { (byte)(total == 1 ? 3 : total == 2 ? 4 : 6), (byte)rank };
    }
    // Pair runs need at least three consecutive ranks; kinds of 1 never reach this point.
    if (byCount[2] == kinds && kinds >= 3 && runTop(counts, 2, kinds) >= 0) {
      return new byte[] { 5, (byte)runTop(counts, 2, kinds), (byte)kinds };
    }
    if (byCount[3] == kinds && runTop(counts, 3, kinds) >= 0) {
      return new byte[] { 8, (byte)runTop(counts, 3, kinds), (byte)kinds };
    }
    // Single runs, triple with a single, triple runs with singles and four with attachments are
    // allowed with one deck only.
    if (three && byCount[1] == kinds && kinds >= 5 && runTop(counts, 1, kinds) >= 0) {
      return new byte[] { 12, (byte)runTop(counts, 1, kinds), (byte)kinds };
    }
    int n = byCount[3];
    if (n == 1 && kinds == 2) {
      // Example: three 8s (rank 5) and two 4s (rank 1): the inner call gives {7, 5, 0} and the
      // outer one {7, 5, 1}.
      if (byCount[2] == 1) return ranksWith(counts, 2, ranksWith(counts, 3, new byte[] { 7, 0, 0 }, 1), 2);
      if (three && byCount[1] == 1) return ranksWith(counts, 1, ranksWith(counts, 3, new byte[] { 10, 0, 0 }, 1), 2);
    }
    // n triples in a row plus exactly n other ranks. Example: triples at ranks 4 and 5 with pairs
    // at ranks 0 and 8 give {9, 5, 2, 0, 8}.
    if (n >= 2 && kinds == 2 * n && runTop(counts, 3, n) >= 0) {
      byte[] plane = new byte[3 + n];
      plane[1] = (byte)runTop(counts, 3, n);
      plane[2] = (byte)n;
      if (byCount[2] == n) {
        plane[0] = 9;
        return ranksWith(counts, 2, plane, 3);
      }
      if (three && byCount[1] == n) {
        plane[0] = 11;
        return ranksWith(counts, 1, plane, 3);
      }
    }
    // Exactly one rank of four plus two other ranks; [1] takes the four's rank, [2] stays 4, and
    // the attachments fill [3] and [4].
    if (three && byCount[4] == 1 && kinds == 3) {
      byte[] four = ranksWith(counts, 4, new byte[] { 0, 0, 4, 0, 0 }, 1);
      if (byCount[1] == 2) {
        four[0] = 13;
        return ranksWith(counts, 1, four, 3);
      }
      if (byCount[2] == 2) {
        four[0] = 14;
        return ranksWith(counts, 2, four, 3);
      }
    }
    // Any other mix, such as one rank of three plus one rank of four, is type 0.
    return new byte[] { 0 };
  }

  // ---- 一局 ----

  void deal()
  {
    // One deck deals 17 to each of 3 seats and leaves 3; two decks deal 25 to each of 4 seats and
    // leave 8.
    int total = playerCount == 3 ? 54 : 108;
    int each = playerCount == 3 ? 17 : 25;
    byte[] deck = new byte[total];
    for (int i = 0; i < total; i++) deck[i] = (byte)i;
    // A Fisher-Yates shuffle; >>> 1 keeps j non-negative.
    for (int i = total - 1; i > 0; i--) {
      int j = (random.nextInt() >>> 1) % (i + 1);
      byte b = deck[i];
      deck[i] = deck[j];
      deck[j] = b;
    }
    // 双王牌: 所有的王先发给玩家
    if (this.jokersUsed) {
      // Each joker found is swapped into the next front slot, so seat 0, which is dealt first,
      // gets all of them.
      int k = 0;
      for (int i = 0; i < total; i++) {
        if (deck[i] % 54 >= 52) {
          byte b = deck[k];
          deck[k++] = deck[i];
          deck[i] = b;
        }
      }
    }
    int pos = 0;
    for (int s = 0; s < playerCount; s++) {
      Player p = players[s];
      for (int j = 0; j < each; j++) {
        p.cards[j][0] = deck[pos++];
        // [1] is the selection flag; 0 means unselected.
        p.cards[j][1] = 0;
      }
      p.handSize = (byte)each;
      p.layoutCards(each);
      // 不出的标记画在出牌区
      p.layoutSlots(0);
      sortHand(p);
    }
    this.bottomCards = new byte[total - pos];
    System.arraycopy(deck, pos, this.bottomCards, 0, this.bottomCards.length);
    bidLevel = 0;
    this.landlord = -1;
    this.bidCount = 0;
    for (int i = 0; i < playerCount; i++) this.bids[i] = -1;
    // With the wig, seat 0 bids first; otherwise a random seat does.
    this.turn = this.wigUsed ? 0 : (random.nextInt() >>> 1) % playerCount;
    // Phase 0 shows the dealing text for PAUSE frames before bidding starts.
    phase = 0;
    this.timer = PAUSE;
  }

  // 叫分: 高于当前的分数才算, 否则不叫
  public void bid(int seat, int level)
  {
    // Only the seat whose turn it is may bid, and only in phase 1.
    if (phase != 1 || seat != this.turn) return;
    // A level not above the current one is recorded as a pass (0).
    this.bids[seat] = (byte)(level > bidLevel ? level : 0);
    if (level > bidLevel) {
      // A bid above 3 is capped at 3.
      bidLevel = (byte)Math.min(3, level);
      this.landlord = seat;
    }
    this.bidCount++;
    this.timer = PAUSE;
    // Bidding ends at a bid of 3 or once every seat has spoken. Example with 3 seats: bids of 1,
    // pass and 2 end after the third, with the last bidder as landlord at level 2.
    if (bidLevel < 3 && this.bidCount < playerCount) {
      this.turn = (this.turn + 1) % playerCount;
      return;
    }
    if (this.landlord < 0) {
      // 无人叫分: 重新发牌 (deal 覆盖每手的牌, 其余空位仍为 -1)
      deal();
      return;
    }
    // Stance is the distance after the landlord: 0 for the landlord and 1 to playerCount-1 for the
    // others. Example: with landlord seat 1 of 3, seats 0, 1 and 2 get stances 2, 0 and 1.
    for (int i = 0; i < playerCount; i++) players[i].stance = (byte)((i - this.landlord + playerCount) % playerCount);
    Player p = players[this.landlord];
    // Bottom cards are appended after the dealt ones, and 17 + 3 = 20 or 25 + 8 = 33 fits the 33
    // slots.
    for (int i = 0; i < this.bottomCards.length; i++) {
      p.cards[p.handSize][0] = this.bottomCards[i];
      p.cards[p.handSize][1] = 0;
      p.handSize++;
    }
    p.layoutCards(p.handSize);
    sortHand(p);
    // The landlord leads with no combo to beat.
    this.turn = this.landlord;
    this.lastCombo = null;
    this.lastPlayer = -1;
    phase = 2;
  }

  public void nextTurn()
  {
    Player p = players[this.turn];
    // The seat that just acted has emptied its hand: the round ends, and turn stays on that seat
    // for settle.
    if (p.handSize == 0) {
      phase = 3;
      return;
    }
    p.disabled = false;
    this.turn = (this.turn + 1) % playerCount;
    Player q = players[this.turn];
    q.actionDone = false;
    q.dirty = false;
    // The next seat's played area is cleared before it acts.
    q.playedCount = 0;
    q.playedCards = new byte[33];
    // 一圈无人能压: 重新出牌, 桌上没有要压的牌
    if (this.turn == this.lastPlayer) {
      this.lastCombo = null;
      this.lastPlayer = -1;
    }
    this.timer = PAUSE;
  }

  public void refreshPlayed(int seat)
  {
    this.lastPlayer = seat;
  }

  public void refreshHand(Player p)
  {
    sortHand(p);
    // Keeps the cursor on a real card; an empty hand sets it to 0.
    if (p.cursor >= p.handSize) p.cursor = Math.max(0, p.handSize - 1);
  }

  // 理牌: 大小 (点数从大到小) 或 多少 (同点数的张数, 再按点数)
  public void sortHand(Player p)
  {
    byte[] counts = new byte[15];
    for (int i = 0; i < p.handSize; i++) counts[rankOf(p.cards[i][0])]++;
    // An insertion sort in descending key order; the strict < keeps equal keys, such as the same
    // card from both decks, in their order.
    for (int i = 1; i < p.handSize; i++) {
      byte[] card = p.cards[i];
      int key = sortKey(card[0], counts);
      int j = i - 1;
      while (j >= 0 && sortKey(p.cards[j][0], counts) < key) {
        p.cards[j + 1] = p.cards[j];
        j--;
      }
      p.cards[j + 1] = card;
    }
  }

  int sortKey(int card, byte[] counts)
  {
    int rank = rankOf(card);
    // card % 54 stays under 128 and rank << 7 under 4096, so the count decides first, then the
    // rank, then the card. Example with sizes off: three 5s (rank 2) have keys 12288 + 256 + card,
    // above a single A (rank 11) at 4096 + 1408 + card.
    return (this.showSizes ? 0 : counts[rank] << 12) + (rank << 7) + card % 54;
  }

  public void clearSelection(Player p)
  {
    // Clears all 33 slots, not only the first handSize.
    for (int i = 0; i < p.cards.length; i++) p.cards[i][1] = 0;
  }

  public void recordPlay(byte[] combo)
  {
    // Each joker set or type 2 play doubles the multiplier.
    if (combo[0] == 1 || combo[0] == 2) this.multiplier *= 2;
  }

  public void setSeat(int seat)
  {
    this.turn = seat;
  }

  public void setPhase(byte phase)
  {
    Game.phase = phase;
  }

  public static void say(String text, Player p)
  {
    Game game = CardGameCanvas.instance.game;
    // No bubble appears for null or empty text, or while dialogs are off.
    if (text == null || text.length() == 0 || !game.showDialogs) return;
    game.bubbles[p.seat] = text;
    // The bubble shows for 22 frames, counted down by update.
    game.bubbleTimers[p.seat] = 22;
  }

  public void showEffect(int kind)
  {
    this.effectKind = kind;
    this.effectTimer = 10;
    // Effect kind 0 plays sound 4, kind 1 plays sound 5, and so on.
    Animator.playEffect(4 + kind);
  }

  public void showPanel(byte n)
  {
    this.panel = n;
    // The chooser starts at the first opponent after seat 0.
    this.panelTarget = nextTarget(0, 1);
  }

  // 从 seat 起按 step 找下一个对手
  int nextTarget(int seat, int step)
  {
    for (int i = 1; i <= playerCount; i++) {
      // Adding playerCount * 2 keeps the modulo non-negative when step is -1.
      int s = (seat + step * i + playerCount * 2) % playerCount;
      // An opponent is on the other side from seat 0, landlord against the rest; if no seat
      // qualifies, seat itself is returned.
      if ((players[s].stance == 0) != (players[0].stance == 0)) return s;
    }
    return seat;
  }

  public void announceSkill(String text, int card, int kind)
  {
    this.bannerText = text;
    this.bannerCard = card;
    // While the banner counts down, update skips its phase steps and handleKeyPress ignores bid
    // and play keys.
    this.bannerTimer = 20;
    if (kind >= 0) showEffect(kind);
  }

  public void castGlobalSkill()
  {
    for (int i = 0; i < playerCount; i++) players[i].energy = 0;
  }

  void settle()
  {
    this.settled = true;
    // leftTable is set by item 2 in useItem.
    if (this.leftTable) {
      // 红舞鞋: 不计分
      this.score = 0;
      return;
    }
    int lord = Player.findFreePlayer();
    // turn still points at the seat that emptied its hand.
    boolean landlordWon = players[this.turn].stance == 0;
    boolean spring = true;
    for (int i = 0; i < playerCount; i++) {
      // The spring double holds when the landlord wins before any other seat has acted, or when
      // the others win while the landlord acted at most once.
      if (landlordWon ? players[i].stance != 0 && players[i].actionCount > 0 : players[i].stance == 0 && players[i].actionCount > 1) spring = false;
    }
    // Example: a bid of 3, one doubling play, a spring and no crown give 3 * 2 * 2 * 1 = 12.
    this.score = bidLevel * this.multiplier * (spring ? 2 : 1) * (this.crownUsed ? 2 : 1);
    for (int i = 0; i < playerCount; i++) {
      if (players[i].stance == 0) continue;
      // Each non-landlord seat pays or collects the score, against the seat that
      // Player.findFreePlayer returned.
      int d = landlordWon ? this.score : -this.score;
      players[i].skillCost -= d;
      players[lord].skillCost += d;
    }
    this.sideWon = (players[0].stance == 0) == landlordWon;
    // Points are written back so that rollEvent starts the next table from them.
    short[] stats = record(CardGameCanvas.vsHumanMode, deckMode, CardGameCanvas.selectedPlayer);
    if (CardGameCanvas.vsHumanMode) {
      stats[1] = (short)players[0].skillCost;
      stats[(players[0].stance == 0 ? 2 : 4) + (this.sideWon ? 0 : 1)]++;
    } else {
      stats[8] = (short)players[0].skillCost;
      stats[10] = (short)players[2].skillCost;
    }
  }

  public void update()
  {
    // Bubble and effect timers keep counting even while a banner or a panel pauses the rest.
    for (int i = 0; i < 4; i++) {
      if (this.bubbleTimers[i] > 0) this.bubbleTimers[i]--;
    }
    if (this.effectTimer > 0) this.effectTimer--;
    if (this.bannerTimer > 0) {
      this.bannerTimer--;
      return;
    }
    if (this.panel != 0) return;
    switch (phase) {
    case -1:
      // Phase -1 takes one frame per step: the story dialog, then the item prompt once in AI mode,
      // then deal.
      if (this.storyLine != null) {
        String line = this.storyLine;
        this.storyLine = null;
        int hero = players[2].heroType;
        CardGameCanvas.openTextDialog(line, hero < 10 ? hero : -1);
      } else if (!CardGameCanvas.vsHumanMode && !this.itemAsked && ownsItem()) {
        this.itemAsked = true;
        CardGameCanvas.setScreen(CardGameCanvas.SCREEN_ITEM_PROMPT);
      } else {
        deal();
      }
      break;
    case 0:
      if (--this.timer <= 0) {
        phase = 1;
        this.timer = PAUSE;
      }
      break;
    case 1:
      // Seat 0 bids by key; the other seats wait timer frames.
      if (this.turn != 0 && --this.timer <= 0) players[this.turn].aiPlay();
      break;
    case 2:
      if (this.turn == 0) {
        // A disabled seat 0 with nothing to beat passes at once.
        if (players[0].disabled && this.lastCombo == null) {
          players[0].pass();
          nextTurn();
        } else if ((this.heldKey == -3 || this.heldKey == -4 || this.heldKey == 52 || this.heldKey == 54) && ++this.heldFrames > 4) {
          players[0].onKey(this.heldKey);
        }
      } else if (--this.timer <= 0) {
        players[this.turn].takeTurn();
      }
      break;
    case 3:
      // settled limits settle to one call.
      if (!this.settled) settle();
      break;
    default:
      break;
    }
  }

  static boolean ownsItem()
  {
    for (int i = 0; i < 6; i++) {
      if (itemCounts[i] > 0) return true;
    }
    return false;
  }

  public void handleKeyPress(int key)
  {
    this.heldKey = key;
    this.heldFrames = 0;
    if (phase == 3) {
      // After settlement, any key moves to the fade-in screen.
      if (this.settled) CardGameCanvas.setScreen(CardGameCanvas.SCREEN_FADE_IN);
      return;
    }
    // Panel 6 closes on any key.
    if (this.panel == 6) {
      this.panel = 0;
      return;
    }
    if (this.panel == 4) {
      switch (key) {
      case -7:
        this.panel = 0;
        break;
      case -5:
      case 53:
        this.panel = 0;
        players[0].applySkill(players[0].skillId, this.panelTarget);
        break;
      case -1:
      case -3:
      case 50:
      case 52:
        this.panelTarget = nextTarget(this.panelTarget, -1);
        break;
      case -2:
      case -4:
      case 54:
      case 56:
        this.panelTarget = nextTarget(this.panelTarget, 1);
        break;
      default:
        break;
      }
      return;
    }
    if (this.bannerTimer > 0) return;
    if (phase == 1) {
      // 不高于当前分数的叫分无效
      if (this.turn == 0 && (key == 48 || key > 48 + bidLevel && key <= 51)) bid(0, key - 48);
      return;
    }
    // Keys -6, -7 and 35 reach seat 0 at any time during play; other keys only on its turn.
    if (phase == 2 && (key == -6 || key == -7 || key == 35 || this.turn == 0)) players[0].onKey(key);
  }

  public void handleKeyRelease(int key)
  {
    this.heldKey = 0;
  }

  // ---- 道具与商店 ----

  static int price(int item)
  {
    // Example: item 3 costs 12 points with one deck and 15 with two.
    return item == 3 ? (deckMode == 3 ? 12 : 15) : item == 4 || item == 5 ? 5 : 2;
  }

  public void buyItem(int item)
  {
    Player p = players[0];
    if (p.skillCost >= price(item)) {
      p.skillCost -= price(item);
      itemCounts[item]++;
      // The new balance goes to the same slot that settle writes.
      record(CardGameCanvas.vsHumanMode, deckMode, CardGameCanvas.selectedPlayer)[CardGameCanvas.vsHumanMode ? 1 : 8] = (short)p.skillCost;
      this.shopMessage = "\u8d2d\u4e70\u6210\u529f";
    } else {
      this.shopMessage = "\u79ef\u5206\u4e0d\u8db3";
    }
    this.pendingDialog = true;
    // drawShopMessage counts messageFrames up from here.
    this.messageFrames = 0;
  }

  // 商店消息框, 显示 15 帧
  public void drawShopMessage(int x, int y)
  {
    Geometry.draw((byte)0, x + 40, y, 160, 40, 8, 8, true, 20, 0, 200);
    Geometry.draw((byte)0, x + 40, y, 159, 39, 8, 8, false, 20, 0xffffff, 200);
    Geometry.draw((byte)4, this.shopMessage, x + 120, y + 12, 17, 0xffffff, 200);
    // messageFrames counts calls, and once it passes 15, pendingDialog drops.
    if (++this.messageFrames > 15) this.pendingDialog = false;
  }

  public void useItem(int item)
  {
    if (itemCounts[item] <= 0) return;
    // Items 1, 3 and 4 work only before dealing, where they set the wig, joker and crown flags
    // that deal and settle read.
    if (phase == -1 && (item == 1 || item == 3 || item == 4)) {
      this.wigUsed |= item == 1;
      this.jokersUsed |= item == 3;
      this.crownUsed |= item == 4;
    } else if (phase == 2 && (item == 0 || item == 2 || item == 5)) {
      // Items 0, 2 and 5 work only during play: 0 doubles seat 0's energy gain, 2 leaves the table
      // and goes to phase 3 with no score, and 5 stops skills for the other seats.
      if (item == 0) players[0].energyGain = 2;
      if (item == 2) {
        this.leftTable = true;
        phase = 3;
      }
      for (int i = 1; i < playerCount && item == 5; i++) players[i].canSkill = false;
    } else {
      // Any other item or phase keeps the item.
      return;
    }
    itemCounts[item]--;
    CardGameCanvas.setScreen(CardGameCanvas.SCREEN_PLAY);
  }

  // 用图中十等分的数字画出 value
  static void drawNumber(byte image, int value, int x, int y, int gap, int layer, int anchor)
  {
    String digits = String.valueOf(value);
    Image img = Geometry.getImage(image);
    // The image holds ten equal cells for the digits 0 to 9.
    int w = img.getWidth() / 10;
    int width = digits.length() * (w + gap) - gap;
    // Anchor bits 8 (RIGHT) and 1 (HCENTER) shift x by the total width or half of it. Example:
    // three digits with cell 8 and gap 1 give a width of 26.
    if ((anchor & 8) != 0) x -= width; else if ((anchor & 1) != 0) x -= width / 2;
    for (int i = 0; i < digits.length(); i++) {
      int d = digits.charAt(i) - '0';
      // A minus sign is skipped, but it still counts in the width.
      if (d >= 0 && d <= 9) Geometry.draw(image, x + i * (w + gap), y, d * w, 0, w, img.getHeight(), 20, (byte)0, layer);
    }
  }

  // ---- 绘制牌桌 ----

  static void drawFace(int card, int x, int y, int layer)
  {
    int c = card % 54;
    // Red for card 53 (rank 14) and for suit indexes 1 and 3.
    boolean red = c == 53 || c < 52 && (c % 4 == 1 || c % 4 == 3);
    Geometry.draw((byte)1, x, y, 20, 28, true, 20, 0xffffff, layer);
    Geometry.draw((byte)1, x, y, 19, 27, false, 20, 0, layer);
    Geometry.draw((byte)4, RANK_NAMES[rankOf(card)], x + 2, y + 1, 20, red ? 0xff0000 : 0, layer);
  }

  static void drawBack(int x, int y, int layer)
  {
    Geometry.draw((byte)1, x, y, 20, 28, true, 20, 0x3050a0, layer);
    Geometry.draw((byte)1, x, y, 19, 27, false, 20, 0xffffff, layer);
  }

  static void drawBox(int x, int y, int w, int h, int layer)
  {
    Geometry.draw((byte)0, x, y, w, h, 8, 8, true, 20, 0x202020, layer);
    Geometry.draw((byte)0, x, y, w - 1, h - 1, 8, 8, false, 20, 0xffffff, layer);
  }

  public void tick()
  {
    // Layers order the queue, and higher layers are painted later.
    Geometry.draw(SCENE_IMAGE + CardGameCanvas.aiStyleIndex, 0, 0, 20, (byte)0, 0);
    Geometry.draw((byte)0, 2, 96, 236, 222, 40, 40, true, 20, TABLE_COLORS[CardGameCanvas.tableColorIndex], 1);
    if (players == null) return;
    Geometry.draw((byte)4, "\u5e95\u5206:" + bidLevel + " \u500d\u6570:" + this.multiplier, 2, 2, 20, 0xffffff, 10);
    for (int i = 0; i < this.bottomCards.length; i++) {
      // Centres the bottom cards on x 120, 22 px apart; three cards land at 87, 109 and 131.
      int x = 120 - this.bottomCards.length * 11 + i * 22;
      // Bottom cards are shown face up once the landlord has them.
      if (phase == 2 || phase == 3) drawFace(this.bottomCards[i], x, 20, 10); else drawBack(x, 20, 10);
    }
    for (int s = 0; s < playerCount; s++) drawSeat(players[s]);
    if (phase == 0) Geometry.draw((byte)4, "\u53d1\u724c\u4e2d", 120, 160, 17, 0xffffff, 300);
    if (phase == 1 && this.turn == 0) {
      drawBox(20, 150, 200, 40, 300);
      String choices = "";
      // Lists only the bids above bidLevel.
      for (int i = bidLevel + 1; i <= 3; i++) choices += i + "\u5206 ";
      Geometry.draw((byte)4, choices + "0\u4e0d\u53eb", 120, 162, 17, 0xffffff, 300);
    }
    if (this.effectTimer > 0) {
      // The ring grows from 60 at timer 10 to 132 at timer 1.
      int size = 60 + 8 * (10 - this.effectTimer);
      Geometry.draw((byte)0, 120, 160, size, size / 2, size / 2, size / 2, false, 3, 0xffff00 >> (this.effectKind % 5 * 4), 400);
      if (this.effectKind >= 5) Geometry.draw((byte)4, this.effectKind == 5 ? "\u70b8\u5f39" : "\u706b\u7bad", 120, 154, 17, 0xffff00, 400);
    }
    if (this.bannerTimer > 0) {
      drawBox(0, 130, 240, 40, 450);
      Geometry.draw((byte)4, this.bannerText, 8, 142, 20, 0xffffff, 450);
      if (this.bannerCard >= 0) drawFace(this.bannerCard, 212, 136, 450);
    }
    if (this.panel == 6) drawScores();
    if (this.panel == 4) {
      drawBox(40, 120, 160, 60, 500);
      Geometry.draw((byte)4, "\u6280\u80fd\u76ee\u6807", 120, 126, 17, 0xffffff, 500);
      Geometry.draw((byte)4, "< " + Player.heroNames[players[this.panelTarget].heroType] + (this.panelTarget == this.landlord ? "(\u5730\u4e3b)" : "(\u519c\u6c11)") + " >", 120, 152, 17, 0xffff00, 500);
    }
    if (phase == 3 && this.settled) {
      drawBox(30, 110, 180, 90, 600);
      String result = this.leftTable ? "\u79bb\u5f00\u724c\u684c" : this.sideWon ? "\u80dc\u5229" : "\u5931\u8d25";
      Geometry.draw((byte)4, result, 120, 120, 17, this.sideWon ? 0xffff00 : 0xffffff, 600);
      Geometry.draw((byte)4, "\u5f97\u5206:" + this.score, 120, 145, 17, 0xffffff, 600);
      Geometry.draw((byte)4, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 172, 17, 0xffffff, 600);
    }
  }

  void drawSeat(Player p)
  {
    // Maps the seat to a screen position for the current seat count.
    int pos = Player.table[playerCount - 3][p.seat];
    p.updateState();
    p.drawCard();
    int x = LABEL_X[pos];
    int y = LABEL_Y[pos];
    int a = LABEL_ANCHOR[pos];
    String name = Player.heroNames[p.heroType];
    if (phase >= 2 && p.seat == this.landlord) name += "[\u5730\u4e3b]";
    boolean opponent = !CardGameCanvas.vsHumanMode && p.seat == 2;
    Geometry.draw((byte)4, name, x, y, a, opponent ? 0xff0000 : 0xffffff, 30);
    String info = p.skillCost + "\u5206";
    if (p.seat != 0) info += " " + p.handSize + "\u5f20";
    if (phase == 1 && this.bids[p.seat] >= 0) info += " " + (this.bids[p.seat] == 0 ? "\u4e0d\u53eb" : this.bids[p.seat] + "\u5206");
    Geometry.draw((byte)4, info, x, y + 14, a, 0xffffff, 30);
    if (!CardGameCanvas.vsHumanMode) {
      for (int i = 0; i < 4; i++) {
        // Energy bars shift with the anchor so that they start under the label.
        int bx = x - (a == 24 ? 40 : a == 17 ? 20 : 0) + i * 10;
        Geometry.draw((byte)1, bx, y + 30, 9, 5, i < p.energy, 20, i < p.energy ? 0x00ffff : 0x808080, 30);
      }
    }
    if (phase >= 2 && this.turn == p.seat && phase != 3) Geometry.draw(20, x + (a == 24 ? -52 : a == 17 ? 24 : 44), y + 30, 20, (byte)0, 30);
    // 手牌
    for (int i = 0; i < p.handSize; i++) {
      if (p.seat != 0) {
        // Other seats show backs only, capped at 25 for seat 2 and 20 elsewhere.
        if (i < (p.seat == 2 ? 25 : 20)) drawBack(p.baseX + i * p.stepX, p.baseY + i * p.stepY, 40);
        continue;
      }
      boolean first = i < 20;
      // Seat 0's cards from the 21st on go to a second row at extraX and extraY, on a lower layer.
      int cx = first ? p.baseX + i * p.stepX : p.extraX + (i - 20) * p.stepX;
      // A selected card (flag 1) is drawn CARD_LIFT higher.
      int cy = (first ? p.baseY : p.extraY) - p.cards[i][1] * Player.CARD_LIFT;
      drawFace(p.cards[i][0], cx, cy, first ? 60 : 50);
      if (i == p.cursor && phase == 2) Geometry.draw(16, cx + 5, cy - 11, 20, (byte)0, 70);
    }
    // 出的牌
    if (p.dirty) {
      // A dirty seat with no cards played shows the pass text.
      if (p.playedCount == 0) Geometry.draw((byte)4, "\u4e0d\u51fa", p.slotX, p.slotY, 20, 0xffffff, 80);
      for (int i = 0; i < p.playedCount; i++) {
        // Plays of more than 17 cards continue on a second row.
        if (i < 17) drawFace(p.playedCards[i], p.slotX + i * p.slotSpacing, p.slotY, 80);
        else drawFace(p.playedCards[i], p.highlightX + (i - 17) * p.slotSpacing, p.highlightY, 81);
      }
    }
    if (this.bubbleTimers[p.seat] > 0) {
      int bx = pos == 3 ? 110 : pos == 0 ? 60 : 10;
      int by = pos == 0 ? 200 : pos == 2 ? 60 : 110;
      drawBox(bx, by, 120, 24, 350);
      Geometry.draw((byte)4, this.bubbles[p.seat], bx + 60, by + 5, 17, 0xffffff, 350);
    }
  }

  void drawScores()
  {
    // The box grows 20 px per seat.
    drawBox(20, 70, 200, 50 + 20 * playerCount, 500);
    Geometry.draw((byte)4, "\u79ef\u5206", 120, 76, 17, 0xffff00, 500);
    for (int i = 0; i < playerCount; i++) {
      Player p = players[i];
      String role = phase >= 2 ? (p.stance == 0 ? "\u5730\u4e3b " : "\u519c\u6c11 ") : "";
      Geometry.draw((byte)4, role + Player.heroNames[p.heroType], 30, 96 + 20 * i, 20, 0xffffff, 500);
      Geometry.draw((byte)4, p.skillCost + "\u5206", 210, 96 + 20 * i, 24, 0xffffff, 500);
    }
    Geometry.draw((byte)4, "\u5e95\u5206:" + bidLevel + " \u500d\u6570:" + this.multiplier, 120, 98 + 20 * playerCount, 17, 0xffffff, 500);
  }
}
