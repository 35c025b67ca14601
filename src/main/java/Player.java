/**
 * Holds one seat's hand, played cards, skill energy and animation state, and contains both the
 * human input handling and the computer player for a card-shedding game. Hands are analysed as
 * 15-slot per-rank count arrays. Combos are byte arrays of a type code and a top rank, then a
 * length or count, then any attached ranks. Human turns go from onKey or onClick into
 * playSelected, and computer turns go from takeTurn into chooseCombo and playCombo, with
 * game.nextTurn moving play on. The static playerCount and handStats are shared by every seat, and
 * comboSteps is scratch state that each move count resets and overwrites.
 */
public class Player {
  byte seat; // 位置
  byte stance; // 身份
  boolean dirty; // 重绘出牌区
  // 当前技能
  byte skillId;
  /**
   * Indexes heroNames. Types 10 to 12 get skillId 0 in the constructor; every other type uses its
   * own value as the skill.
   */
  byte heroType;
  // 异常
  boolean disabled;
  // 能否使用技能
  boolean canSkill = true;
  // 本回合已决定是否使用技能
  boolean actionDone;
  /**
   * Raised by energyGain each time another seat beats this seat's combo outside vs-human mode, and
   * capped at 4. Skills need 4, and applySkill resets it to 0.
   */
  byte energy;
  /**
   * Energy gained per beaten play: 2 for heroType 12, otherwise 1.
   */
  byte energyGain = 1;
  /**
   * Display names indexed by heroType, joined into skill announcements and dialog text.
   */
  static String[] heroNames = {
      "",
      "蕾蕾",
      "",
      "",
      "娜娜",
      "",
      "",
      "",
      "辛辛",
      "",
      "",
      "",
      ""
  };
  /**
   * Speech lines indexed by skillId. Slot 0 is said when leading a combo above rank 7, slot 1 when
   * following with one, and slot 2 by a seat whose combo above rank 7 was just beaten.
   */
  static String[][] skillTexts;
  // 出牌次数
  byte actionCount = 0;
  byte spareFlag;
  // 手牌: [牌值, 是否选中]
  byte[][] cards = new byte[33][2];
  // 手牌数
  byte handSize;
  // 出牌
  byte[] playedCards = new byte[33];
  /**
   * Number of cards this seat put into its play area this turn. 0 means a pass or a rejected
   * selection, which onKey checks after playSelected.
   */
  byte playedCount;
  int lastDamage = 0;
  int retryCount = 0;
  int rowCount;
  int pendingPlays;
  int posX;
  int posY;
  int skillCost;
  int maxCards;
  byte lastAction;
  // 手牌布局
  int baseX;
  int baseY;
  /**
   * Per-card offsets between fanned hand cards, set by layoutCards. onClick hit-tests with the
   * same baseX + i*stepX, baseY + i*stepY formula.
   */
  int stepX;
  int stepY;
  /**
   * Start of the second hand row, set only at table position 0 when the hand exceeds 20 cards.
   */
  int extraX;
  int extraY;
  // 出牌区布局
  int slotX;
  int slotY;
  int slotSpacing;
  int spareF;
  /**
   * Set by layoutSlots only when more than 17 cards are played, to the first slot's x and 11
   * pixels below its y.
   */
  int highlightX;
  int highlightY;
  Game game;
  /**
   * Shared seat count, 3 or 4, since table has one row for each and is indexed with playerCount -
   * 3. It switches the 3-seat and 4-seat rule variants throughout the search code.
   */
  static byte playerCount;
  // 已出的牌按点数统计
  static byte[] handStats;
  public static final int SPACING = 10;
  public static final int CARD_WIDTH = 20;
  public static final int CARD_HEIGHT = 28;
  /**
   * Height a selected card is raised; onClick applies the same 5 pixels as a literal.
   */
  public static final int CARD_LIFT = 5;
  /**
   * layoutSlots centres at most this many played cards, also written there as a literal 17.
   */
  public static final int MAX_SLOTS = 17;
  // (绘图) 位置
  static byte[][] table = { { 0, 3, 1 }, { 0, 3, 2, 1 } };
  // 拆牌所需手数
  int comboSteps = 0;
  // 选牌光标
  int cursor = 0;
  // (绘图) 动画资源
  static short[][][] rects = new short[10][][];
  static byte[][][] crops = new byte[10][][];
  static {
    // 占位精灵: 每个角色相同的三帧 {sx, sy, w, h} 与 {w, h, dx, dy}
    for (int i = 0; i < 10; i++) {
      // Each of the 10 entries must exist because drawCard indexes these arrays with skillId and
      // with frame 0 to 2.
      rects[i] = new short[][] { { 0, 0, 25, 32 }, { 25, 0, 33, 27 }, { 58, 0, 26, 29 } };
      crops[i] = new byte[][] { { 25, 32, 0, 0 }, { 33, 27, 0, 0 }, { 26, 29, 0, 0 } };
    }
  }
  /**
   * Anchor for the portrait sprite, set per table position by setupBoard.
   */
  public int originX;
  public int originY;
  // 状态
  public final static byte STATE_IDLE = 0;
  public final static byte STATE_SHOW = 1;
  public final static byte STATE_DONE = 2;
  /**
   * Changed only by updateState copying nextState. STATE_SHOW and STATE_DONE each last 9 ticks
   * before returning to idle.
   */
  byte state;
  // 下一个状态
  byte nextState;
  // 当前帧索引
  byte frame;
  // 状态计时
  byte frameTicks;
  /**
   * Component ids passed to Geometry.drawClip, indexed by skillId through drawSprite.
   */
  static short[] sprite = {
      68,
      69,
      70,
      71,
      72,
      73,
      74,
      75,
      76,
      77
  };
  /**
   * True for seats at table position 1. It flips the sprite offsets in drawCard and drawAt.
   */
  boolean mirror;

  /**
   * Binds the seat to the game and picks the skill from the role. The mirror test reads
   * Game.playerCount rather than this class's playerCount, so that count must be set before any
   * Player is built.
   */
  public Player(Game gameHandle, int seatIndex, int role) {
    this.game = gameHandle;
    this.seat = (byte) seatIndex;
    this.heroType = (byte) role;
    // Types 10 and 11 have no skill. Type 12 has none of its own either, but it gains energy twice
    // as fast, and takeTurn gives it a random skill each turn.
    switch (this.heroType) {
      case 10:
        this.skillId = 0;
        break;
      case 11:
        this.skillId = 0;
        break;
      case 12:
        this.energyGain = 2;
        this.skillId = 0;
        break;
      default:
        this.skillId = (byte) role;
        break;
    }
    // Row 0 of table is the 3-seat layout and row 1 the 4-seat layout. Position code 1 draws
    // mirrored.
    if (table[Game.playerCount - 3][this.seat] == 1)
      mirror = true;

  }

  /**
   * Computes where each hand card is drawn for this seat's table position. Seats other than 0 draw
   * at most 20 cards, or 25 for seat 2. Position 0 centres up to 20 cards on x 120: with 17 cards,
   * baseX = 120 - (16*10 + 20)/2 = 30. Side positions step diagonally out from a centre: with 10
   * cards at position 1, baseX = 36 - 5*(-2) = 46 and baseY = 240 - 5*4 = 220.
   */
  public void layoutCards(int handSize) {
    if (seat != 0) {
      int MAX_CARDS = seat == 2 ? 25 : 20;
      handSize = (byte) Math.min(MAX_CARDS, handSize);
    }
    switch (table[playerCount - 3][seat]) {
      case 0: {
        baseX = 120 - ((Math.min(20, handSize) - 1) * SPACING + CARD_WIDTH) / 2;
        baseY = 304;
        stepX = SPACING;
        // Cards past the 20th go on a second row that ends near x 225. With 25 cards, extraX = 225
        // - 4*10 - 20 = 165.
        if (handSize > 20) {
          extraX = 225 - (handSize - 20 - 1) * SPACING - CARD_WIDTH;
          extraY = 290;
        }
        break;
      }
      case 1: {
        stepY = 4;
        stepX = -2;
        baseX = 36 - (handSize / 2) * stepX;
        baseY = 240 - (handSize / 2) * stepY;
        break;
      }
      case 2: {
        stepX = 4;
        baseX = 113 - (handSize / 2) * stepX;
        baseY = 181;
        break;
      }
      case 3: {
        stepX = 2;
        stepY = 4;
        baseX = 172 - (handSize / 2) * stepX;
        baseY = 240 - (handSize / 2) * stepY;
        break;
      }
    }
  }

  /**
   * Places this seat's play area. Positions 0 and 2 centre the row on x 120, position 3
   * right-aligns it to end at x 186, and position 1 starts at a fixed x 40. For 5 cards at
   * position 0, slotX = 120 - (4*10 + 20)/2 = 90; at position 3, slotX = 186 - 60 = 126. Counts
   * above 17 are centred as 17.
   */
  public void layoutSlots(int slotCount) {
    byte displaySlots = (byte) Math.min(17, slotCount);
    switch (table[playerCount - 3][seat]) {
      case 0: {
        slotX = 120 - ((displaySlots - 1) * SPACING + CARD_WIDTH) / 2;
        slotY = 275;
        this.slotSpacing = SPACING;
        break;
      }
      case 1: {
        slotX = 40;
        slotY = 231;
        this.slotSpacing = 10;
        break;
      }
      case 2: {
        slotX = 120 - ((displaySlots - 1) * 10 + CARD_WIDTH) / 2;
        slotY = 209;
        this.slotSpacing = SPACING;
        break;
      }
      case 3: {
        this.slotX = 186 - ((displaySlots - 1) * SPACING + CARD_WIDTH);
        this.slotY = 253;
        this.slotSpacing = SPACING;
        break;
      }
    }
    if (slotCount > 17) {
      this.highlightX = this.slotX;
      this.highlightY = this.slotY + 11;
    }
  }

  // 出牌
  public void playSelected() {
    // Cleared first so that any early return leaves 0, which onKey reads as a rejected play.
    this.playedCount = 0;
    // Per-rank counts of the selected cards. Each card's selection flag (0 or 1) is added to the
    // slot of its rank while all 33 slots are scanned.
    byte[] paddedCards = new byte[15];
    byte count = 0;
    do {
      paddedCards[Game.rankOf(cards[count][0])] += cards[count][1];
      ++count;
    } while (count < this.cards.length);
    // A result with type code 0 cannot be led. The same counts are identified again below once the
    // play is accepted.
    byte[] selected = game.identifyCombo(paddedCards);
    // With nothing on the table, any nonzero type may be led.
    if (game.lastCombo == null) {
      if (selected[0] == 0) {
        return;
      }
    } else {
      // Nothing beats type 1. Type 2 is beaten by type 1, or by a type 2 with more cards or with
      // the same count and a higher rank. Against any other type, types 1 and 2 always win; types
      // 5, 8 and 9 must match type and length with a higher top rank; the rest must match type
      // with a higher rank. Example: against {2, 5, 4}, a selection of {2, 3, 5} wins on count,
      // while {2, 5, 4} loses on equal rank.
      switch (game.lastCombo[0]) {
        case 1: {
          return;
        }
        case 2: {
          switch (selected[0]) {
            case 1:
              break;
            case 2: {
              if (selected[2] < game.lastCombo[2]
                  || selected[2] == game.lastCombo[2] && selected[1] <= game.lastCombo[1]) {
                return;
              }
              break;
            }
            default: {
              return;
            }
          }
          break;
        }
        default: {
          switch (selected[0]) {
            case 1:
            case 2:
              break;
            case 5:
            case 8:
            case 9: {
              if (selected[0] != game.lastCombo[0] || selected[2] != game.lastCombo[2]
                  || selected[1] <= game.lastCombo[1])
                return;
              break;
            }
            default: {
              if (selected[0] != game.lastCombo[0] || selected[1] <= game.lastCombo[1])
                return;
              break;
            }
          }
          break;
        }
      }
    }
    // Moves selected cards into playedCards in hand order and marks their slots -1. Each
    // unselected card then slides left over the -1 gaps before it, keeping the remaining hand
    // packed from index 0.
    count = 0;
    do {
      if (this.cards[count][1] == 1) {
        this.playedCards[this.playedCount] = this.cards[count][0];
        this.cards[count][0] = -1;
        this.cards[count][1] = 0;
        ++this.playedCount;
      } else if (count > 0) {
        for (int z = count; z > 0 && this.cards[z - 1][0] == -1; --z) {
          this.cards[z - 1][0] = this.cards[z][0];
          this.cards[z][0] = -1;
        }
      }
      ++count;
    } while (count < this.cards.length);
    // The seat whose combo was beaten plays STATE_DONE only when this seat or that seat is the
    // stance-0 seat. If the beaten combo's rank is above 7, that seat also says its slot-2 line.
    if (game.lastCombo != null) {
      if (this.stance == 0) {
        Game.players[game.lastPlayer].setState(2);
        if (game.lastCombo[1] > 7) {
          Game.say(skillTexts[Game.players[game.lastPlayer].skillId][2], Game.players[game.lastPlayer]);
        }
      } else {
        if (game.lastPlayer == findFreePlayer()) {
          Game.players[game.lastPlayer].setState(2);
          if (game.lastCombo[1] > 7) {
            Game.say(skillTexts[Game.players[game.lastPlayer].skillId][2], Game.players[game.lastPlayer]);
          }
        }
      }
      // Being beaten earns the previous seat energy, capped at 4; vs-human mode turns this gain
      // off.
      if (!CardGameCanvas.vsHumanMode) {
        Game.players[game.lastPlayer].energy += Game.players[game.lastPlayer].energyGain;
        if (Game.players[game.lastPlayer].energy > 4) {
          Game.players[game.lastPlayer].energy = 4;
        }
      }
    }
    // identifyCombo sees the same counts, so lastCombo becomes the combo just validated. Types 1
    // and 2 get their own visual effects instead of the plain sound.
    game.lastCombo = game.identifyCombo(paddedCards);
    switch (game.lastCombo[0]) {
      case 1: {
        game.showEffect(6);
        break;
      }
      case 2: {
        game.showEffect(5);
        break;
      }
      default: {
        CardGameCanvas.sound.playSound(2);
        break;
      }
    }
    // The hand count drops by the cards played, and both layouts are rebuilt from the new counts
    // before the seat is marked for redraw and the turn moves on.
    this.playedCards = Game.truncate(this.playedCards, this.playedCount);
    this.handSize -= this.playedCount;
    this.layoutCards(this.handSize);
    this.layoutSlots(this.playedCount);
    this.dirty = true;
    // handStats receives the played per-rank counts, which remainingCards later subtracts when
    // judging what the other seats may still hold.
    this.accumulateStats(paddedCards);
    game.refreshPlayed(this.seat);
    game.nextTurn();
    game.refreshHand(this);
    // The cursor resets because the hand was compacted and its old index may point past the new
    // end.
    this.cursor = 0;
    ++this.actionCount;
    game.recordPlay(game.lastCombo);
  }

  // 按牌型出牌
  public void playAuto(byte[] combo) {
    // combo here is a per-rank count array, not a typed combo, and it is consumed: each matched
    // card decrements its slot. Callers must therefore use the counts before this call, as
    // playCombo does by adding them to handStats first.
    ++this.actionCount;
    byte cardIndex = 0;
    this.playedCount = 0;
    // For each hand card, any still-needed rank that matches takes the card into playedCards and
    // marks its slot -1.
    while (cardIndex < this.handSize) {
      byte index = 0;
      while (index < combo.length) {
        // 从手牌中取出组合所需的牌
        if (combo[index] > 0 && Game.rankOf(this.cards[cardIndex][0]) == index) {
          this.playedCards[this.playedCount] = this.cards[cardIndex][0];
          ++this.playedCount;
          this.cards[cardIndex][0] = -1;
          --combo[index];
        }
        ++index;
      }
      ++cardIndex;
    }
    // The same left-shift compaction as in playSelected closes the -1 gaps; selection flags are
    // not moved.
    cardIndex = 0;
    while (cardIndex < this.handSize) {
      if (cardIndex > 0) {
        for (int z = cardIndex; z > 0 && this.cards[z - 1][0] == -1; --z) {
          this.cards[z - 1][0] = this.cards[z][0];
          this.cards[z][0] = -1;
        }
      }
      ++cardIndex;
    }
    // lastCombo is identified from the played cards' rank counts rather than taken from the
    // caller. Unlike playSelected, this method does not advance the turn; takeTurn does that after
    // playCombo returns.
    this.handSize -= this.playedCount;
    game.lastCombo = game.identifyCombo(game.countRanks(this.playedCards, this.playedCount));
    this.playedCards = Game.truncate(this.playedCards, this.playedCount);
    this.layoutCards(this.handSize);
    this.layoutSlots(this.playedCount);
    // 重绘标识
    this.dirty = true;
    game.refreshPlayed(this.seat);
  }

  // 提示
  public void selectSuggested() {
    // Runs the computer's own choice on the human hand. The hand values become rank counts,
    // chooseCombo picks a combo against the table, and comboToCards turns that combo back into
    // counts used to flag matching cards.
    byte[] paddedCards = new byte[handSize];
    for (int i = 0; i < handSize; i++) {
      paddedCards[i] = cards[i][0];
    }
    byte[] selected = game.countRanks(paddedCards,
        handSize);
    byte[] combo = this.chooseCombo(selected);
    // null means chooseCombo would pass, so a dialog is shown instead of a selection.
    if (combo == null) {
      CardGameCanvas.openTextDialog("得饶人处且饶人!", skillId);
    } else {
      byte[] padded = this.comboToCards(combo);
      // Flags one card per remaining count of each needed rank, in hand order. Existing flags are
      // left set, which is why onKey calls this only when nothing is selected.
      byte j = 0;
      do {
        // 标记与组合相匹配的手牌
        if (j >= handSize)
          break;
        byte idx = 0;
        while (idx < padded.length) {
          if (padded[idx] > 0 && Game.rankOf(cards[j][0]) == idx) {
            this.cards[j][1] = 1;
            --padded[idx];
          }
          ++idx;
        }
        ++j;
      } while (true);
    }
  }

  // 人机
  public void takeTurn() {
    // Seat 0 is driven by onKey and onClick, so the computer logic runs only for the other seats.
    if (seat == 0) {
      return;
    }
    // 异常: 跳过
    if (disabled) {
      // A disabled seat loses one whole turn: the flag is cleared, the seat passes and play moves
      // on.
      disabled = false;
      this.pass();
      game.nextTurn();
      return;
    }
    int skillType;
    // heroType 12 draws a skill from 1 to 8 each turn; >>> 1 keeps the random value non-negative
    // before the modulo.
    if (heroType == 12) {
      skillType = (Game.random.nextInt() >>> 1) % 8 + 1;
    } else {
      skillType = skillId;
    }
    // The skill is skipped unless skills are enabled, energy has reached 4 and a skill exists.
    // Skill 4 is also skipped when there is no combo on the table, or when neither this seat nor
    // the last player is the stance-0 seat.
    if (!canSkill || energy < 4 || skillType == 0) {
      actionDone = true;
    } else {
      switch (skillType) {
        case 4: {
          if (game.lastPlayer == -1) {
            actionDone = true;
          } else {
            if (stance != 0 && Game.players[game.lastPlayer].stance != 0) {
              actionDone = true;
            }
          }
          break;
        }
      }
    }
    // Using a skill sets actionDone and ends the call without playing, except for skill 4, whose
    // useSkill advances the turn. The next call then plays cards. Nothing in this class sets
    // actionDone back to false.
    if (!actionDone) {
      this.useSkill(skillType);
      actionDone = true;
    } else {
      this.playCombo();
      game.nextTurn();
    }
  }

  // 使用技能: 目标 技能
  public void useSkill(int s) {
    // Skill 4 ends the turn because it takes the last played cards as this seat's own play.
    this.applySkill(s, this.getTarget());
    if (s == 4) {
      game.nextTurn();
    }
  }

  /**
   * Finds the lowest rank held exactly once and returns {3, rank}, or null. Like the other find
   * methods, it reads a 15-slot rank count array and serves findCombo's greedy decomposition.
   */
  public byte[] findSingle(byte[] combo) {
    byte idx = 0;
    do {
      if (idx >= combo.length)
        break;
      if (combo[idx] == 1)
        return new byte[] { 3, idx };
      ++idx;
    } while (true);
    return null;
  }

  /**
   * Lowest rank held exactly twice, as {4, rank}. Unlike isIsolated, it does not exclude pairs
   * inside runs.
   */
  public byte[] findPair(byte[] combo) {
    byte idx = 0;
    do {
      if (idx >= combo.length)
        break;
      if (combo[idx] == 2)
        return new byte[] { 4, idx };
      ++idx;
    } while (true);
    return null;
  }

  /**
   * Lowest rank held exactly three times, as {6, rank}.
   */
  public byte[] findTriple(byte[] combo) {
    byte idx = 0;
    do {
      if (idx >= combo.length)
        break;
      if (combo[idx] == 3)
        return new byte[] { 6, idx };
      ++idx;
    } while (true);
    return null;
  }

  /**
   * Joins the lowest exact triple with the lowest isolated pair as {7, tripleRank, pairRank}.
   * isIsolated rejects ranks 12 to 14 and pairs inside a run of three pairs, so those pairs stay
   * free for other combos.
   */
  public byte[] findFullHouse(byte[] combo) {
    byte part1 = -1;
    byte idx = 0;
    do {
      if (idx >= combo.length)
        break;
      if (combo[idx] == 3) {
        part1 = idx;
        break;
      }
      ++idx;
    } while (true);
    if (part1 >= 0) {
      byte part2 = -1;
      idx = 0;
      do {
        if (idx >= combo.length)
          break;
        if (this.isIsolated(combo, idx)) {
          part2 = idx;
          break;
        }
        ++idx;
      } while (true);
      if (part2 >= 0) {
        // 三带一对
        return new byte[] { 7, part1, part2 };
      }
    }
    return null;
  }

  /**
   * Lowest exact triple plus the lowest single below rank 12, as {10, tripleRank, singleRank}.
   * findCombo tries this only with 3 seats.
   */
  public byte[] findTripleWithSingle(byte[] combo) {
    byte part1 = -1;
    byte idx = 0;
    do {
      if (idx >= combo.length)
        break;
      if (combo[idx] == 3) {
        part1 = idx;
        break;
      }
      ++idx;
    } while (true);
    if (part1 >= 0) {
      byte part2 = -1;
      idx = 0;
      do {
        if (idx >= combo.length)
          break;
        if (combo[idx] == 1 && idx < 12) {
          part2 = idx;
          break;
        }
        ++idx;
      } while (true);
      if (part2 >= 0) {
        // 三带一
        return new byte[] { 10, part1, part2 };
      }
    }
    return null;
  }

  /**
   * Lowest rank held four or more times, as {2, rank, count}. The count is kept because beating
   * compares count before rank.
   */
  public byte[] findMultiple(byte[] combo) {
    byte idx = 0;
    do {
      if (idx >= combo.length)
        break;
      if (combo[idx] >= 4) {
        return new byte[] { 2, idx, combo[idx] };
      }
      ++idx;
    } while (true);
    return null;
  }

  /**
   * Lowest rank held exactly four times plus the two lowest singles, as {13, rank, 4, s1, s2};
   * singles at ranks 13 and 14 may be used. Returns null when fewer than two singles exist.
   */
  public byte[] findQuadWithTwo(byte[] combo) {
    byte idx = -1;
    byte[] seq = new byte[15];
    int l = 0;
    byte i = 0;
    do {
      if (i >= combo.length)
        break;
      if (combo[i] == 4) {
        idx = i;
        break;
      }
      ++i;
    } while (true);
    if (idx < 0) {
      return null;
    }
    i = 0;
    do {
      if (i >= combo.length)
        break;
      if (combo[i] == 1) {
        seq[l] = i;
        ++l;
      }
      ++i;
    } while (true);
    if (l < 2) {
      return null;
    }
    byte[] result = new byte[5];
    // 四带两张单牌
    result[0] = 13;
    result[1] = idx;
    result[2] = 4;
    i = 0;
    do {
      if (i >= 2)
        break;
      result[3 + i] = seq[i];
      ++i;
    } while (true);
    return result;
  }

  /**
   * Same shape as findQuadWithTwo but attaches the two lowest isolated pairs, as type 14.
   * comboToCards and removeCombo treat the attached ranks as pairs.
   */
  public byte[] findQuadWithLoose(byte[] combo) {
    byte idx = -1;
    byte[] seq = new byte[15];
    int l = 0;
    byte i = 0;
    do {
      if (i >= combo.length)
        break;
      if (combo[i] == 4) {
        idx = i;
        break;
      }
      ++i;
    } while (true);
    if (idx < 0) {
      return null;
    }
    i = 0;
    do {
      if (i >= combo.length)
        break;
      if (this.isIsolated(combo, i)) {
        seq[l] = i;
        ++l;
      }
      ++i;
    } while (true);
    if (l < 2) {
      return null;
    }
    byte[] result = new byte[5];
    result[0] = 14;
    result[1] = idx;
    result[2] = 4;
    i = 0;
    do {
      if (i >= 2)
        break;
      result[3 + i] = seq[i];
      ++i;
    } while (true);
    return result;
  }

  /**
   * Ranks 13 and 14 together form type 1: one of each with 3 seats, two of each otherwise. Any
   * other count at those ranks does not match.
   */
  public byte[] findRocket(byte[] combo) {
    if (playerCount == 3) {
      if (combo[13] == 1 && combo[14] == 1) {
        return new byte[] { 1 };
      }
    } else {
      if (combo[13] == 2 && combo[14] == 2) {
        return new byte[] { 1 };
      }
    }
    return null;
  }

  /**
   * Scans ranks 0 to 11 for the first run of at least three consecutive ranks held exactly twice
   * and returns {5, topRank, length}. Example: counts of 2 at ranks 2, 3 and 4 and 1 at rank 5
   * give {5, 4, 3}. A run of only two is dropped and the scan continues.
   */
  public byte[] findPairRun(byte[] combo) {
    byte idx = 0;
    byte pairRunLen = 0;
    byte j = 0;
    do {
      if (j >= 12)
        break;
      if (combo[j] == 2) {
        idx = j;
        ++pairRunLen;
      } else {
        if (pairRunLen > 2) {
          break;
        }
        if (pairRunLen > 0) {
          pairRunLen = 0;
        }
      }
      ++j;
    } while (true);
    if (pairRunLen < 3) {
      return null;
    }
    return new byte[] { 5, idx, pairRunLen };
  }

  /**
   * Like findPairRun, but a rank joins the run when it is held once or as an isolated pair, and
   * five ranks are needed; the result is {12, topRank, length}. When an isolated pair is used,
   * removeCombo takes only one card from it, leaving a single.
   */
  public byte[] findSingleRun(byte[] combo) {
    byte idx = 0;
    byte separate = 0;
    byte j = 0;
    do {
      if (j >= 12) {
        break;
      }
      if (combo[j] == 1 || this.isIsolated(combo, j)) {
        idx = j;
        ++separate;
      } else {
        if (separate > 4) {
          break;
        }
        if (separate > 0) {
          separate = 0;
        }
      }
      ++j;
    } while (true);
    if (separate < 5) {
      return null;
    }
    return new byte[] { 12, idx, separate };
  }

  /**
   * First run of two or more consecutive ranks below 12 that are each held exactly three times, as
   * {8, topRank, length}.
   */
  public byte[] findTripleRun(byte[] combo) {
    byte idx = 0;
    byte pairRunLen = 0;
    byte j = 0;
    do {
      if (j >= 12)
        break;
      if (combo[j] == 3) {
        idx = j;
        ++pairRunLen;
      } else {
        if (pairRunLen > 1) {
          break;
        }
        pairRunLen = 0;
      }
      ++j;
    } while (true);
    if (pairRunLen <= 1) {
      return null;
    }
    return new byte[] { 8, idx, pairRunLen };
  }

  /**
   * A triple run as in findTripleRun plus the lowest single below rank 12 for each triple, as {11,
   * topRank, length, singles...}; null when there are too few singles. Example: triples at 5 and 6
   * with singles at 0 and 9 give {11, 6, 2, 0, 9}.
   */
  public byte[] findTripleRunWithSingles(byte[] combo) {
    byte idx = 0;
    byte pairRunLen = 0;
    byte j = 0;
    do {
      if (j >= 12)
        break;
      if (combo[j] == 3) {
        idx = j;
        ++pairRunLen;
      } else {
        if (pairRunLen > 1) {
          break;
        }
        if (pairRunLen > 0) {
          pairRunLen = 0;
        }
      }
      ++j;
    } while (true);
    if (pairRunLen == 0 || pairRunLen == 1) {
      return null;
    }
    byte[] seq = new byte[15];
    byte found = 0;
    j = 0;
    do {
      if (j >= combo.length)
        break;
      if (combo[j] == 1 && j < 12) {
        seq[found] = j;
        ++found;
      }
      ++j;
    } while (true);
    if (found < pairRunLen) {
      return null;
    }
    byte[] result = new byte[3 + pairRunLen];
    result[0] = 11;
    result[1] = idx;
    result[2] = pairRunLen;
    j = 0;
    do {
      if (j >= pairRunLen)
        break;
      result[3 + j] = seq[j];
      ++j;
    } while (true);
    return result;
  }

  /**
   * A triple run plus one isolated pair per triple, as type 9. The attached ranks are pairs for
   * comboToCards and removeCombo.
   */
  public byte[] findTripleRunWithLoose(byte[] combo) {
    byte idx = 0;
    byte pairRunLen = 0;
    byte j = 0;
    do {
      if (j >= 12)
        break;
      if (combo[j] == 3) {
        idx = j;
        ++pairRunLen;
      } else {
        if (pairRunLen > 1) {
          break;
        }
        if (pairRunLen > 0) {
          pairRunLen = 0;
        }
      }
      ++j;
    } while (true);
    if (pairRunLen == 0 || pairRunLen == 1) {
      return null;
    }
    byte[] seq = new byte[15];
    byte found = 0;
    j = 0;
    do {
      if (j >= combo.length)
        break;
      if (this.isIsolated(combo, j)) {
        seq[found] = j;
        ++found;
      }
      ++j;
    } while (true);
    if (found < pairRunLen) {
      return null;
    }
    byte[] result = new byte[3 + pairRunLen];
    result[0] = 9;
    result[1] = idx;
    result[2] = pairRunLen;
    j = 0;
    do {
      if (j >= pairRunLen)
        break;
      result[3 + j] = seq[j];
      ++j;
    } while (true);
    return result;
  }

  // 是否为不属于连对的对子
  public boolean isIsolated(byte[] combo, int r) {
    // A pair is isolated only if no window of three consecutive ranks containing it is made
    // entirely of pairs. Edge ranks check only the windows that stay inside 0 to 11, and ranks 12
    // to 14 are never isolated. Example: pairs at 3, 4 and 5 are all non-isolated; a lone pair at
    // 7 is isolated.
    byte isolated = 1;
    if (combo[r] != 2) {
      return false;
    }
    switch (r) {
      case 0: {
        if (combo[r + 1] == 2 && combo[r + 2] == 2) {
          isolated = 0;
        }
        break;
      }
      case 1: {
        if (combo[r + 1] == 2 && combo[r + 2] == 2) {
          isolated = 0;
        }
        if (combo[r - 1] == 2 && combo[r + 1] == 2) {
          isolated = 0;
        }
        break;
      }
      case 10: {
        if (combo[r - 1] == 2 && combo[r + 1] == 2) {
          isolated = 0;
        }
        if (combo[r - 2] == 2 && combo[r - 1] == 2) {
          isolated = 0;
        }
        break;
      }
      case 11: {
        if (combo[r - 1] == 2 && combo[r - 2] == 2) {
          isolated = 0;
        }
        break;
      }
      case 12:
      case 13:
      case 14: {
        isolated = 0;
        break;
      }
      default: {
        if (combo[r - 1] == 2 && combo[r - 2] == 2) {
          isolated = 0;
        } else if (combo[r - 1] == 2 && combo[r + 1] == 2) {
          isolated = 0;
        } else {
          if (combo[r + 1] == 2 && combo[r + 2] == 2)
            isolated = 0;
        }
        break;
      }
    }
    return isolated != 0;
  }

  /**
   * Inverse of the combo encodings: builds a rank count array holding exactly the cards a combo
   * uses. Runs fill ranks downward from the top rank for the stored length, so {12, 9, 5} sets
   * ranks 5 to 9 to 1. Attached ranks from index 3 on get 1 or 2 depending on the type. Type 2
   * restores the bomb's stored count, while type 13 always writes 4.
   */
  public byte[] comboToCards(byte combo[]) {
    byte[] result = new byte[15];
    int j;
    switch (combo[0]) {
      case 1: {
        if (playerCount == 3) {
          result[13] = 1;
          result[14] = 1;
        } else {
          result[13] = 2;
          result[14] = 2;
        }
        break;
      }
      case 5: {
        j = combo[1];
        do {
          if (j <= combo[1] - combo[2])
            break;
          result[j] = 2;
          --j;
        } while (true);
        break;
      }
      case 2: {
        result[combo[1]] = combo[2];
        break;
      }
      case 10: {
        result[combo[1]] = 3;
        result[combo[2]] = 1;
        break;
      }
      case 3: {
        result[combo[1]] = 1;
        break;
      }
      case 9: {
        j = combo[1];
        do {
          if (j <= combo[1] - combo[2])
            break;
          result[j] = 3;
          --j;
        } while (true);
        j = 3;
        do {
          if (j >= combo.length)
            break;
          result[combo[j]] = 2;
          ++j;
        } while (true);
        break;
      }
      case 4: {
        result[combo[1]] = 2;
        break;
      }
      case 6: {
        result[combo[1]] = 3;
        break;
      }
      case 7: {
        result[combo[1]] = 3;
        result[combo[2]] = 2;
        break;
      }
      case 8: {
        j = combo[1];
        do {
          if (j <= combo[1] - combo[2])
            break;
          result[j] = 3;
          --j;
        } while (true);
        break;
      }
      case 11: {
        j = combo[1];
        do {
          if (j <= combo[1] - combo[2])
            break;
          result[j] = 3;
          --j;
        } while (true);
        j = 3;
        do {
          if (j >= combo.length)
            break;
          result[combo[j]] = 1;
          ++j;
        } while (true);
        break;
      }
      case 12: {
        j = combo[1];
        do {
          if (j <= combo[1] - combo[2])
            break;
          result[j] = 1;
          --j;
        } while (true);
        break;
      }
      case 13: {
        result[combo[1]] = 4;
        j = 3;
        do {
          if (j >= combo.length)
            break;
          result[combo[j]] = 1;
          ++j;
        } while (true);
        break;
      }
      case 14: {
        result[combo[1]] = 4;
        j = 3;
        do {
          if (j >= combo.length)
            break;
          result[combo[j]] = 2;
          ++j;
        } while (true);
        break;
      }
    }
    return result;
  }

  // 统计拆完手牌需要的手数
  public void searchCombos(byte[] padded) {
    // Greedily removes the first combo findCombo reports and recurses on the rest, adding one to
    // comboSteps per combo. It never resets comboSteps, so callers zero it first, as countMoves
    // does. Each step removes at least one card, so the recursion ends.
    byte[] combo = this.findCombo(padded);
    if (combo == null)
      return;
    ++this.comboSteps;
    this.searchCombos(this.removeCombo(padded, combo));
  }

  /**
   * Returns the first combo found in a fixed order. The order is: rocket; the
   * quad-with-attachments types (3 seats only); bombs; single runs (3 seats only); triple runs
   * with singles (3 seats only); triple runs with isolated pairs; plain triple runs; pair runs;
   * triple with single (3 seats only); full house; triple; pair; single. Larger shapes are tried
   * first, so searchCombos counts each of them as one step instead of splitting them.
   */
  public byte[] findCombo(byte[] q) {
    byte[] combo;
    // 火箭
    combo = this.findRocket(q);
    if (combo != null) {
      return combo;
    }
    if (playerCount == 3) {
      combo = this.findQuadWithTwo(q);
      if (combo != null) {
        return combo;
      }
      combo = this.findQuadWithLoose(q);
      if (combo != null) {
        return combo;
      }
    }
    combo = this.findMultiple(q);
    if (combo != null) {
      return combo;
    }
    if (playerCount == 3) {
      combo = this.findSingleRun(q);
      if (combo != null) {
        return combo;
      }
    }
    if (playerCount == 3) {
      combo = this.findTripleRunWithSingles(q);
      if (combo != null) {
        return combo;
      }
    }
    combo = this.findTripleRunWithLoose(q);
    if (combo != null) {
      return combo;
    }
    combo = this.findTripleRun(q);
    if (combo != null) {
      return combo;
    }
    combo = this.findPairRun(q);
    if (combo != null) {
      return combo;
    }
    if (playerCount == 3) {
      combo = this.findTripleWithSingle(q);
      if (combo != null) {
        return combo;
      }
    }
    combo = this.findFullHouse(q);
    if (combo != null) {
      return combo;
    }
    combo = this.findTriple(q);
    if (combo != null) {
      return combo;
    }
    combo = this.findPair(q);
    if (combo != null) {
      return combo;
    }
    combo = this.findSingle(q);
    if (combo != null) {
      return combo;
    }
    return null;
  }

  /**
   * Returns a new count array with the combo's cards subtracted and leaves the input untouched, so
   * the search can try alternatives. A null combo returns a plain copy, which enumerateCombos
   * relies on. The subtractions mirror comboToCards, and type 1 clears ranks 13 and 14 outright.
   */
  public byte[] removeCombo(byte[] q, byte[] combo) {
    byte[] rest = new byte[q.length];
    byte r = 0;
    byte j = 0;
    do {
      if (j >= q.length)
        break;
      rest[j] = q[j];
      ++j;
    } while (true);
    if (combo == null) {
      return rest;
    }
    switch (combo[0]) {
      case 1: {
        rest[13] = 0;
        rest[14] = 0;
        break;
      }
      case 5: {
        r = combo[1];
        do {
          if (r <= combo[1] - combo[2])
            break;
          rest[r] -= 2;
          --r;
        } while (true);
        break;
      }
      case 2: {
        rest[combo[1]] -= combo[2];
        break;
      }
      case 10: {
        rest[combo[1]] -= 3;
        --rest[combo[2]];
        break;
      }
      case 3: {
        --rest[combo[1]];
        break;
      }
      case 9: {
        r = combo[1];
        do {
          if (r <= combo[1] - combo[2])
            break;
          rest[r] -= 3;
          --r;
        } while (true);
        r = 3;
        do {
          if (r >= combo.length)
            break;
          rest[combo[r]] -= 2;
          ++r;
        } while (true);
        break;
      }
      case 4: {
        rest[combo[1]] -= 2;
        break;
      }
      case 6: {
        rest[combo[1]] -= 3;
        break;
      }
      case 7: {
        rest[combo[1]] -= 3;
        rest[combo[2]] -= 2;
        break;
      }
      case 8: {
        r = combo[1];
        do {
          if (r <= combo[1] - combo[2])
            break;
          rest[r] -= 3;
          --r;
        } while (true);
        break;
      }
      case 11: {
        r = combo[1];
        do {
          if (r <= combo[1] - combo[2])
            break;
          rest[r] -= 3;
          --r;
        } while (true);
        r = 3;
        do {
          if (r >= combo.length)
            break;
          --rest[combo[r]];
          ++r;
        } while (true);
        break;
      }
      case 12: {
        r = combo[1];
        do {
          if (r <= combo[1] - combo[2])
            break;
          --rest[r];
          --r;
        } while (true);
        break;
      }
      case 13: {
        rest[combo[1]] -= 4;
        r = 3;
        do {
          if (r >= combo.length)
            break;
          --rest[combo[r]];
          ++r;
        } while (true);
        break;
      }
      case 14: {
        rest[combo[1]] -= 4;
        r = 3;
        do {
          if (r >= combo.length)
            break;
          rest[combo[r]] -= 2;
          ++r;
        } while (true);
        break;
      }
    }
    return rest;
  }

  /**
   * Tests cards from the last index down, so where cards overlap the later one is hit first. A
   * selected card's hit box is raised by 5 pixels, and only the first hit is toggled.
   */
  public void onClick(int tx, int ty) {
    byte pos = (byte) (handSize - 1);
    do {
      // 点击切换选中状态
      if (pos < 0)
        break;
      if (Geometry.contains(tx, ty, baseX + pos * stepX, baseY + pos * stepY
          - cards[pos][1] * 5, CARD_WIDTH, CARD_HEIGHT)) {
        cards[pos][1] = (byte) (1 - cards[pos][1]);
        break;
      }
      --pos;
    } while (true);
  }

  /**
   * Maps keys to actions for the human seat, mostly with two codes per action. Cursor moves wrap
   * around the hand and play a sound. The hint key selects chooseCombo's suggestion when nothing
   * is selected and clears the selection otherwise.
   */
  public void onKey(int keyCode) {
    switch (keyCode) {
      case -1:
      case 50:
        cards[cursor][1] = 1;
        break;
      case -2:
      case 56:
        cards[cursor][1] = 0;
        break;
      case -4:
      case 54:
        ++cursor;
        if (cursor >= handSize) {
          cursor = 0;
        }
        CardGameCanvas.sound.playSound(3);
        break;
      case -3:
      case 52:
        --cursor;
        if (cursor < 0) {
          cursor = (byte) (handSize - 1);
        }
        CardGameCanvas.sound.playSound(3);
        break;
      case 48:
        if (this.disabled) {
          CardGameCanvas.openTextDialog("异常状态下只能过牌", this.skillId);
          return;
        }
        if (this.noneSelected()) {
          this.selectSuggested();
        } else {
          game.clearSelection(this);
        }
        break;
      case -5:
      // With nothing selected, the key passes if there is a combo to follow; a lead cannot be
      // passed, so a dialog is shown instead. With a selection, playSelected runs, and a
      // playedCount of 0 afterwards means the selection was rejected.
      case 53:
        if (this.noneSelected()) {
          if (game.lastCombo != null) {
            this.dirty = true;
            this.playedCount = 0;
            game.clearSelection(this);
            game.nextTurn();
          } else {
            CardGameCanvas.openTextDialog("", this.skillId);
          }
        } else if (this.disabled) {
          CardGameCanvas.openTextDialog("异常状态下只能过牌", this.skillId);
        } else {
          this.playSelected();
          if (this.playedCount == 0) {
            CardGameCanvas.openTextDialog("", this.skillId);
          }
        }
        break;
      case -6:
        CardGameCanvas.setScreen(CardGameCanvas.SCREEN_GAME_MENU);
        break;
      case 35:
        CardGameCanvas.setScreen(CardGameCanvas.SCREEN_ITEMS);
        break;
      case -7:
        game.showPanel((byte) 6);
        break;
      // Manual skill use needs 4 energy and is unavailable in vs-human mode or while disabled.
      // Skill 4 needs a combo on the table and ends the turn. Skills 1, 7 and 9 act at once, and
      // skills 2, 3, 5, 6 and 8 open panel 4 instead of acting here.
      case 42:
        {
          if (CardGameCanvas.vsHumanMode) return;
          if (energy < 4) {
            return;
          }
          if (disabled) {
            CardGameCanvas.openTextDialog("异常状态下只能过牌", skillId);
            return;
          }
          switch (skillId) {
            case 4: {
              if (game.lastPlayer == -1) {
                CardGameCanvas.openTextDialog(heroNames[heroType] +
                    "：此技能不能于出牌时使用",
                    skillId);
                return;
              }
              // applySkill reads game.lastPlayer for skill 4 and ignores the target, so -1 is
              // passed.
              applySkill(skillId, -1);
              game.clearSelection(this);
              game.nextTurn();
              energy = 0;
              return;
            }
            case 1:
            case 7:
            case 9: {
              // applySkill never reads the target for skills 1, 7 and 9.
              applySkill(skillId, -1);
              energy = 0;
              return;
            }
            case 5:
            case 3:
            case 6:
            case 2:
            case 8: {
              game.showPanel((byte) 4);
              return;
            }
            case 0: {
              CardGameCanvas.openTextDialog(heroNames[heroType] +
                  "：我不能使用技能噢！",
                  skillId);
              return;
            }
          }
          break;
        }
    }
  }

  /**
   * True when no card within handSize has its selection flag set; an empty hand also gives true.
   */
  public boolean noneSelected() {
    byte pos = 0;
    do {
      if (pos >= this.handSize)
        break;
      if (this.cards[pos][1] == 1) {
        return false;
      }
      ++pos;
    } while (true);
    return true;
  }

  // 概率判断
  public static boolean chance(int prob) {
    if (prob > 100) {
      prob = 100;
    }
    if (prob < 0) {
      prob = 0;
    }
    return (Game.random.nextInt() >>> 1) % 100 < prob;
  }

  // 人机叫分
  public void aiPlay() {
    // Bids for a computer seat. With 3 seats, the bid follows how many greedy combos the hand
    // splits into. Under 7 bids 3. From 7 to 9 bids 2, or flips a coin between 3 and 0 at level 2.
    // From 10 to 13 bids 1 at level 0, flips between 2 and 0 at level 1, and bids 0 otherwise. At
    // 14 or more the seat bids 0.
    if (this.seat == 0) {
      return;
    }
    byte[] values = new byte[this.handSize];
    byte k = 0;
    do {
      if (k >= this.handSize)
        break;
      values[k] = this.cards[k][0];
      ++k;
    } while (true);
    byte[] selected = game.countRanks(values, this.handSize);
    if (playerCount == 3) {
      this.comboSteps = 0;
      this.searchCombos(selected);
      if (this.comboSteps < 7) {
        game.bid(this.seat, 3);
      } else if (this.comboSteps >= 7 && this.comboSteps < 10) {
        if (Game.bidLevel == 2) {
          if (chance(50)) {
            game.bid(this.seat, 3);
          } else {
            game.bid(this.seat, 0);
          }
        } else {
          game.bid(this.seat, 2);
        }
      } else if (this.comboSteps >= 10 && this.comboSteps < 14) {
        if (Game.bidLevel == 1) {
          if (chance(50)) {
            game.bid(this.seat, 2);
          } else {
            game.bid(this.seat, 0);
          }
        } else if (Game.bidLevel == 0) {
          game.bid(this.seat, 1);
        } else {
          game.bid(this.seat, 0);
        }
      } else {
        game.bid(this.seat, 0);
      }
      return;
    }
    // With 4 seats, the bid follows the number of bomb ranks. None bids with 25% chance, one with
    // 50%, and two or more always. Each bid is at least one above Game.bidLevel, with minimums of
    // 1, 2 and 3. Example: one bomb at level 2 bids max(2, 3) = 3.
    byte[][] bombs = this.findMultiples(selected);
    if (bombs == null) {
      if (chance(25)) {
        game.bid(this.seat,
            Math.max(1, Game.bidLevel + 1));
      } else {
        game.bid(this.seat, 0);
      }
    } else {
      int length = bombs.length;
      if (length == 1) {
        if (chance(50)) {
          game.bid(this.seat,
              Math.max(2, Game.bidLevel + 1));
        } else {
          game.bid(this.seat, 0);
        }
      } else if (length >= 2) {
        if (chance(100)) {
          game.bid(this.seat,
              Math.max(3, Game.bidLevel + 1));
        } else {
          game.bid(this.seat, 0);
        }
      } else {
        game.bid(this.seat, 0);
      }
    }
  }

  // 出牌
  public void playCombo() {
    // Computer play: the hand is turned into rank counts and chooseCombo decides, with null
    // becoming a pass. Types 1 and 2 trigger their effects. Speech depends on whether this seat
    // leads or follows, and on the combo's top rank.
    byte[] target = new byte[this.handSize];
    byte j = 0;
    do {
      if (j >= this.handSize)
        break;
      target[j] = this.cards[j][0];
      ++j;
    } while (true);
    byte[] m = game.countRanks(target, this.handSize);
    byte[] combo = this.chooseCombo(m);
    if (combo != null) {
      switch (combo[0]) {
        case 1: {
          game.showEffect(6);
          break;
        }
        case 2: {
          game.showEffect(5);
          break;
        }
      }
      if (game.lastCombo == null) {
        switch (combo[0]) {
          case 1: {
            Game.say("", this);
            break;
          }
          case 2: {
            Game.say("扔个炸弹玩玩", this);
            break;
          }
          case 5: {
            Game.say("", this);
            break;
          }
          case 8: {
            Game.say("", this);
            break;
          }
          case 9:
          case 11: {
            Game.say("", this);
            break;
          }
          case 14:
          case 13: {
            Game.say("", this);
            break;
          }
          default: {
            if (combo[1] > 7) {
              Game.say(skillTexts[this.skillId][0], this);
            }
            break;
          }
        }
      } else {
        switch (combo[0]) {
          case 1: {
            Game.say("", this);
            break;
          }
          case 2: {
            switch (game.lastCombo[0]) {
              case 2: {
                Game.say("", this);
                break;
              }
              case 13:
              case 14: {
                Game.say("", this);
                break;
              }
              default: {
                Game.say("", this);
                break;
              }
            }
            break;
          }
          default: {
            if (combo[1] > 7) {
              Game.say(skillTexts[this.skillId][1], this);
            }
            break;
          }
        }
        // Same follow-up as in playSelected: when this seat or the beaten seat is the stance-0
        // seat, the beaten seat animates and this seat shows STATE_SHOW. The beaten seat's energy
        // rises outside vs-human mode.
        if (this.stance == 0) {
          this.setState(1);
          Game.players[game.lastPlayer].setState(2);
          if (game.lastCombo[1] > 7) {
            Game.say(skillTexts[Game.players[game.lastPlayer].skillId][2], Game.players[game.lastPlayer]);
          }
        } else {
          if (game.lastPlayer == findFreePlayer()) {
            this.setState(1);
            Game.players[game.lastPlayer].setState(2);
            if (game.lastCombo[1] > 7) {
              Game.say(skillTexts[Game.players[game.lastPlayer].skillId][2],
                  Game.players[game.lastPlayer]);
            }
          }
        }
        if (!CardGameCanvas.vsHumanMode) {
          Game.players[game.lastPlayer].energy += Game.players[game.lastPlayer].energyGain;
          if (Game.players[game.lastPlayer].energy > 4) {
            Game.players[game.lastPlayer].energy = 4;
          }
        }
      }
      // comboToCards gives the per-rank counts that both accumulateStats and playAuto need. Stats
      // come first because playAuto decrements the array as it takes cards.
      byte[] padded = this.comboToCards(combo);
      this.accumulateStats(padded);
      this.playAuto(padded);
      game.recordPlay(combo);
      game.refreshHand(this);
    } else {
      this.pass();
    }
  }

  // 不出牌
  public void pass() {
    // Empties the play area and flags a redraw. STATE_DONE plays only when this seat or the last
    // player is the stance-0 seat. The turn is not advanced here; the callers in takeTurn call
    // nextTurn.
    Game.say("", this);
    this.playedCount = 0;
    this.dirty = true;
    if (this.stance == 0) {
      this.setState(2);
    } else {
      if (game.lastPlayer == findFreePlayer()) {
        this.setState(2);
      }
    }
  }

  // 使用技能
  public void applySkill(int skillType, int target) {
    // Applies a skill from this seat to target; skills 1, 4, 7 and 9 ignore target. Outcomes are
    // reported through announceSkill, and energy is reset to 0 on every path, including unknown
    // skill numbers.
    switch (skillType) {
      case 1: {
        // Discards this seat's lowest card. It is refused with one card or fewer, so this skill
        // never empties a hand.
        int m = this.findLowestCard();
        if (this.handSize <= 1) {
          game.announceSkill(heroNames[this.heroType] + "使用技能失败",
              -1, -1);
        } else {
          this.removeCard(m);
          game.announceSkill(heroNames[this.heroType] + "", m, 2);
        }
        break;
      }
      case 2: {
        // Gives this seat's lowest card to the target. It is refused when this seat has one card
        // or fewer, or when the target already holds 33.
        byte m = (byte) this.findLowestCard();
        if (this.handSize <= 1 || Game.players[target].handSize >=
            33) {
          game.announceSkill(heroNames[this.heroType] + "使用技能失败",
              -1, -1);
        } else {
          this.removeCard(m);
          Game.players[target].addCard(m);
          game.announceSkill(heroNames[this.heroType] +
              "" +
              heroNames[Game.players[target].heroType], m,
              1);
        }
        break;
      }
      case 3: {
        // Disables the target: takeTurn then skips its next turn, and onKey refuses plays and
        // skills for it.
        Game.players[target].disabled = true;
        game.announceSkill(heroNames[this.heroType] + "" +
            heroNames[Game.players[target].heroType] + "", -1, 0);
        Game.say("子曾经曰过。。。", this);
        break;
      }
      case 4: {
        // 将上家出的牌归为己有
        this.playedCount =
            Game.players[game.lastPlayer].playedCount;
        // Copies the last player's played cards into this seat's play area and stops the last
        // player's area from redrawing, so the combo appears as this seat's.
        int z = 0;
        do {
          if (z >= this.playedCount)
            break;
          this.playedCards[z] =
              Game.players[game.lastPlayer].playedCards[z];
          ++z;
        } while (true);
        this.layoutSlots(this.playedCount);
        Game.players[game.lastPlayer].dirty = false;
        this.dirty = true;
        game.refreshPlayed(this.seat);
        game.announceSkill(heroNames[this.heroType] + "将桌上的牌面归为己有",
            -1, 3);
        Game.say("据我推断，事实本应如此", this);
        break;
      }
      case 5: {
        // Disables the target like skill 3 and also drains its energy.
        Game.players[target].disabled = true;
        Game.players[target].energy = 0;
        game.announceSkill(heroNames[this.heroType] + "" +
            heroNames[Game.players[target].heroType] + "", -1, 0);
        Game.say("小心我抓你去衙门", this);
        break;
      }
      case 6: {
        // Removes one card of the target's most numerous rank; refused when the target has one
        // card or fewer.
        byte maxCard =
            (byte) Game.players[target].findMaxCard();
        if (Game.players[target].handSize <= 1) {
          game.announceSkill(heroNames[this.heroType] + "使用技能失败",
              -1, -1);
        } else {
          Game.players[target].removeCard(maxCard);
          game.announceSkill(heroNames[Game.players[target].heroType] + "", maxCard, 3);
        }
        break;
      }
      case 8: {
        // Takes the target's highest card into this hand, where addCard marks it selected; refused
        // when the target has one card or fewer.
        byte a = (byte) Game.players[target].findHighestCard();
        if (Game.players[target].handSize
            <= 1) {
          game.announceSkill(heroNames[this.heroType] + "使用技能失败",
              -1, -1);
        } else {
          Game.players[target].removeCard(a);
          this.addCard(a);
          game.announceSkill(heroNames[this.heroType] +
              "" +
              heroNames[Game.players[target].heroType] +
              "", a, 1);
        }
        break;
      }
      case 7: {
        // The stance-0 seat disables every other seat; any other seat disables only the stance-0
        // seat.
        if (this.stance == 0) {
          byte j = 0;
          do {
            if (j >= Game.players.length)
              break;
            if (j != this.seat) {
              Game.players[j].disabled = true;
            }
            ++j;
          } while (true);
        } else {
          Game.players[findFreePlayer()].disabled = true;
        }
        game.announceSkill(heroNames[this.heroType] + "使对方全体不能动弹", -1,
            2);
        break;
      }
      case 9: {
        game.castGlobalSkill();
        game.announceSkill(heroNames[this.heroType] + "", -1, 4);
        break;
      }
      default: {
        break;
      }
    }
    this.energy = 0;
  }

  /**
   * Computer skill target: seat 0 when this seat is stance 0, otherwise the stance-0 seat, which
   * is -1 if no seat has stance 0.
   */
  public int getTarget() {
    if (this.stance == 0) {
      return 0;
    }
    return findFreePlayer();
  }

  // 点数最小的一张手牌
  public int findLowestCard() {
    // Returns the value of the first hand card whose rank is the lowest present, or -1 for an
    // empty hand. The rank counts are only used to find that rank.
    byte[] target = new byte[this.handSize];
    byte j = 0;
    do {
      if (j >= this.handSize)
        break;
      target[j] = this.cards[j][0];
      ++j;
    } while (true);
    byte[] m = game.countRanks(target, this.handSize);
    byte a = 0;
    do {
      if (a >= m.length)
        break;
      if (m[a] > 0) {
        byte b = 0;
        do {
          if (b >= this.handSize)
            break;
          if (Game.rankOf(this.cards[b][0]) == a) {
            return this.cards[b][0];
          }
          ++b;
        } while (true);
      }
      ++a;
    } while (true);
    return -1;
  }

  // 点数最大的一张手牌
  public int findHighestCard() {
    // Same as findLowestCard but scans ranks from 14 down.
    byte[] target = new byte[this.handSize];
    byte j = 0;
    do {
      if (j >= this.handSize)
        break;
      target[j] = this.cards[j][0];
      ++j;
    } while (true);
    byte[] m = game.countRanks(target, this.handSize);
    byte a = 14;
    do {
      if (a < 0)
        break;
      if (m[a] > 0) {
        byte b = 0;
        do {
          if (b >= this.handSize)
            break;
          if (Game.rankOf(this.cards[b][0]) == a) {
            return this.cards[b][0];
          }
          ++b;
        } while (true);
      }
      --a;
    } while (true);
    return -1;
  }

  // 张数最多的点数中的一张手牌
  public int findMaxCard() {
    // Picks the rank with the most cards, with ties going to the higher rank because of >=, then
    // returns the first card of that rank. Example: two cards at rank 3 and two at rank 9 pick
    // rank 9. With an empty hand every count is 0, rank 14 wins and -1 is returned.
    byte[] target = new byte[this.handSize];
    byte j = 0;
    do {
      if (j >= this.handSize)
        break;
      target[j] = this.cards[j][0];
      ++j;
    } while (true);
    byte[] m = game.countRanks(target, this.handSize);
    int best = -1;
    byte most = 0;
    int b = 0;
    do {
      if (b >= m.length)
        break;
      if (m[b] >= most) {
        most = m[b];
        best = b;
      }
      ++b;
    } while (true);
    b = 0;
    do {
      if (b >= this.handSize)
        break;
      if (Game.rankOf(this.cards[b][0]) == best) {
        return this.cards[b][0];
      }
      ++b;
    } while (true);
    return -1;
  }

  /**
   * Removes the first card with this value by shifting later values left; selection flags stay in
   * place. -1 is ignored, and a one-card hand is never emptied. handSize drops by one regardless,
   * so callers pass a value taken from this hand.
   */
  public void removeCard(int card) {
    if (card == -1) {
      return;
    }
    if (this.handSize <= 1)
      return;
    byte m = 0;
    do {
      if (m >= this.handSize)
        break;
      if (this.cards[m][0] == card) {
        for (; m < this.handSize - 1; ++m) {
          this.cards[m][0] = this.cards[m + 1][0];
        }
        break;
      }
      ++m;
    } while (true);
    --this.handSize;
    this.layoutCards(this.handSize);
    game.refreshHand(this);
  }

  /**
   * Appends a card marked selected, unless it is -1 or the hand already holds 33. The layout and
   * hand view are then refreshed.
   */
  public void addCard(int card) {
    if (card == -1) {
      return;
    }
    if (this.handSize >= 33) {
      return;
    }
    this.cards[this.handSize][0] = (byte) card;
    this.cards[this.handSize][1] = 1;
    ++this.handSize;
    this.layoutCards(this.handSize);
    game.refreshHand(this);
  }

  /**
   * Adds per-rank counts into the shared handStats, so every seat's plays feed one record of cards
   * seen.
   */
  public void accumulateStats(byte[] combo) {
    byte l = 0;
    do {
      if (l >= handStats.length)
        break;
      handStats[l] += combo[l];
      ++l;
    } while (true);
  }

  /**
   * Turns an opponent's card count into the combo type to avoid leading: 1 card gives 3 (single),
   * 2 cards give 4 (pair), and anything else gives 0, which differs treats as no restriction.
   */
  public byte mapTypeToCode(int cardsLeft) {
    byte type = 0;
    switch (cardsLeft) {
      case 1:
        type = 3;
        break;
      case 2:
        type = 4;
        break;
    }
    return type;
  }

  // 身份为 0 的玩家座位
  public static byte findFreePlayer() {
    // Lowest seat index with stance 0, or -1 when there is none.
    byte i = 0;
    do {
      if (i >= Game.players.length)
        break;
      if (Game.players[i].stance == 0)
        return i;
      ++i;
    } while (true);
    return -1;
  }

  /**
   * Number of greedy combos searchCombos splits the counts into; this overwrites comboSteps.
   */
  public int countMoves(byte[] counts) {
    this.comboSteps = 0;
    this.searchCombos(counts);
    return this.comboSteps;
  }

  /**
   * True when target did not make the last play and the last combo is type 1 or 2, or has a top
   * rank above 7. It reads game.lastCombo, so a combo must be on the table.
   */
  public boolean canTarget(int target) {
    boolean canTarget = false;
    if (game.lastPlayer != target) {
      switch (game.lastCombo[0]) {
        case 1:
        case 2: {
          canTarget = true;
          break;
        }
        default: {
          if (game.lastCombo[1] > 7) {
            canTarget = true;
          }
          break;
        }
      }
    }
    return canTarget;
  }

  /**
   * Lowest index with a positive count, or -1. chooseCombo leads {3, firstIndex} as the lowest
   * single.
   */
  public byte firstIndex(byte[] a) {
    byte i = 0;
    do {
      if (i < a.length) {
        if (a[i] > 0)
          break;
        ++i;
        continue;
      }
      return (byte) -1;
    } while (true);
    return i;
  }

  /**
   * chooseCombo passes when this returns true. The rules are: a last single only at rank 14; a
   * pair when target has one card or the rank is above 12; a triple when target has under 3 cards
   * or the rank is 12; every other type always.
   */
  public boolean canSkillTarget(int target) {
    boolean canTarget = false;
    byte handSize = Game.players[target].handSize;
    switch (game.lastCombo[0]) {
      case 3: {
        if (game.lastCombo[1] == 14) {
          canTarget = true;
        }
        break;
      }
      case 4: {
        if (handSize == 1 ||
            game.lastCombo[1] > 12) {
          canTarget = true;
        }
        break;
      }
      case 6: {
        if (handSize < 3 || game.lastCombo[1] == 12) {
          canTarget = true;
        }
        break;
      }
      default: {
        canTarget = true;
      }
    }
    return canTarget;
  }

  // 最大的单张
  public byte[] findAllSingleRuns(byte[] a) {
    // Returns {3, rank} for the highest rank present. chooseCombo uses it to lead the top single
    // when an opponent has one card left.
    byte i = (byte) (a.length - 1);
    do {
      if (i < 0)
        break;
      if (a[i] > 0) {
        return new byte[] { 3, i };
      }
      --i;
    } while (true);
    return null;
  }

  // 人机选择要出的牌
  public byte[] chooseCombo(byte[] combo) {
    // Returns the combo a computer seat should play, or null to pass, given this seat's rank
    // counts. Leading sets a range limit and a type to avoid for chooseLead. Following weighs move
    // counts before and after candidate plays, the stance-0 seat's hand size, and who made the
    // last play.
    byte[] m = null;
    int range = 0; // 限长
    byte d = 0;
    if (game.lastCombo == null) {
      // 首出
      switch (this.stance) {
        // The stance-0 seat avoids leading the type that matches the smallest opponent hand; with
        // any opponent on 1 card, d = 3 steers away from singles.
        case 0: {
          byte handSize = 100;
          byte j = 0;
          do {
            if (j < Game.players.length) {
              if (j != this.seat &&
                  Game.players[j].handSize < handSize) {
                handSize = Game.players[j].handSize;
              }
            } else {
              break;
            }
            ++j;
          } while (true);
          d = this.mapTypeToCode(handSize);
          range = -1;
          break;
        }
        case 1: {
          // Stances 1 and 2 lead their lowest single when the next seat holds under 3 cards and
          // the hand needs more than one move.
          if (Game.players[(this.seat + 1) % playerCount].handSize
              < 3 && this.countMoves(combo) > 1) {
            return new byte[] { 3, this.firstIndex(combo) };
          }
          d = this.mapTypeToCode(Game.players[findFreePlayer()].handSize);
          range = -1;
          break;
        }
        case 2: {
          if (Game.players[(this.seat + 1) % playerCount].handSize
              < 3 && this.countMoves(combo) > 1) {
            return new byte[] { 3, this.firstIndex(combo) };
          }
          d = this.mapTypeToCode(Game.players[findFreePlayer()].handSize);
          range = -1;
          break;
        }
        // Stance 3 checks the seat two places on instead. It skips this when the stance-0 seat has
        // one card, and it keeps low ranks with a limit of 4 (3 seats) or 7 (4 seats).
        case 3: {
          d = this.mapTypeToCode(Game.players[findFreePlayer()].handSize);
          if (Game.players[(this.seat + 2) % playerCount].handSize < 3
              && this.countMoves(combo) > 1 && d != 3) {
            return new byte[] { 3, this.firstIndex(combo) };
          }
          range = playerCount == 3 ? 4 : 7;
          break;
        }
      }
      m = this.chooseLead(combo, range, d);
      // If a single is still chosen while an opponent holds one card, the highest single is led
      // instead.
      if (d == 3 && m[0] == 3) {
        m = this.findAllSingleRuns(combo);
      }
    } else {
      // 跟牌
      byte mod = 0;
      // nMoves is the greedy move count of the whole hand; a follow that does not lower it is
      // treated as gaining nothing.
      int nMoves = this.countMoves(combo);
      switch (this.stance) {
        case 0: {
          byte minHandSize = (byte) 100;
          byte j = 0;
          do {
            if (j >= Game.players.length)
              break;
            if (j != this.seat &&
                Game.players[j].handSize < minHandSize) {
              minHandSize = Game.players[j].handSize;
            }
            ++j;
          } while (true);
          // A follow that leaves at most one further move is played at once.
          byte[] minimum = this.findBest(combo, game.lastCombo, 0);
          if (minimum != null) {
            // 一手可决
            if (this.countMoves(this.removeCombo(combo,
                minimum)) <= 1) {
              return minimum;
            }
          }
          // Passes when the cheapest same-type follow does not reduce the move count and every
          // opponent still has more than 10 (3 seats) or 15 cards. If choose finds nothing,
          // removeCombo with null returns an unchanged copy, so this test holds. Otherwise, with
          // the next seat under 3 cards, difficulty 13 makes singles and pairs be played at their
          // highest.
          if (this.countMoves(this.removeCombo(combo,
              this.choose(combo, game.lastCombo, 0))) >= nMoves
              &&
              minHandSize > (playerCount == 3 ? 10 : 15)) {
            m = null;
          } else {
            mod = Game.players[(this.seat + 1) % playerCount]
                .handSize < 3 ? (byte) 13 : (byte) 0;
            m = this.findBest(combo, game.lastCombo, mod);
          }
          break;
        }
        case 1: {
          byte[] minimum = this.findBest(combo, game.lastCombo, 0);
          int landlord = findFreePlayer();
          // Stance 1 passes when a stance-2 or stance-3 seat made the last play and has one card
          // left.
          byte t = Game.players[game.lastPlayer].stance;
          if ((t == 2 || t == 3) &&
              Game.players[game.lastPlayer].handSize == 1) {
            return null;
          }
          // With 3 seats, when the stance-0 seat played last and the next seat has one card, a
          // good combo from findBest with difficulty 13 is played. Failing that, the smallest bomb
          // or the rocket is played.
          if (playerCount == 3 && t == 0 &&
              Game.players[(this.seat + 1) % playerCount].handSize == 1) {
            byte[] beating = this.findBest(combo, game.lastCombo, 13);
            if (beating != null && this.isGoodCombo(beating)) {
              return beating;
            }
            byte[] fallback = this.findBest(combo, new byte[] { 2, -1, 0 }, 0);
            if (fallback != null) {
              return fallback;
            }
          }
          // A follow that empties the hand is always played. One that leaves a single further move
          // is played if good (3 seats), or if it is type 1 or a bomb of more than 5 cards (4
          // seats).
          if (minimum != null) {
            int left = this.countMoves(this.removeCombo(combo, minimum));
            if (left == 0)
              return minimum;
            if (left == 1) {
              if (playerCount == 3) {
                if (this.isGoodCombo(minimum)) {
                  return minimum;
                }
              } else if (minimum[0] == 1 || (minimum[0] == 2 && minimum[2] > 5)) {
                return minimum;
              }
            }
          }
          // When the last play is strong and not from the stance-0 seat, this seat passes unless
          // following would empty its hand.
          if (this.canTarget(landlord) && this.findCombo(this.removeCombo(
              combo, minimum)) != null) {
            return null;
          }
          // Passes when following gains nothing and the stance-0 seat holds more than 15 (3 seats)
          // or 20 cards. When that seat is down to 3 cards or fewer, a play by another seat that
          // canSkillTarget accepts is left alone.
          if (this.countMoves(this.removeCombo(
              combo, this.choose(combo, game.lastCombo, 0)))
              >= nMoves &&
              Game.players[landlord].handSize > (playerCount == 3 ? 15 : 20)) {
            m = null;
          } else if (Game.players[landlord].handSize < 4) {
            if (game.lastPlayer != landlord && this.canSkillTarget(landlord)) {
              return null;
            }
            m = this.findBest(combo, game.lastCombo, 0);
          } else {
            m = this.findBest(combo, game.lastCombo, 0);
          }
          break;
        }
        case 2: {
          // Stance 2 follows the same plan as stance 1, with mod fixed at 0. It passes outright
          // only for a stance-3 seat on one card, and it uses 10 cards as the threshold for
          // passing.
          byte[] minimum = this.findBest(combo, game.lastCombo, mod);
          int landlord = findFreePlayer();
          if (Game.players[game.lastPlayer].stance == 3 &&
              Game.players[game.lastPlayer].handSize == 1) {
            return null;
          }
          if (minimum != null) {
            int left = this.countMoves(
                this.removeCombo(combo, minimum));
            if (left == 0)
              return minimum;
            if (left == 1) {
              if (playerCount == 3) {
                if (this.isGoodCombo(minimum)) {
                  return minimum;
                }
              } else if (minimum[0] == 1 || (minimum[0] == 2 && minimum[2] > 5)) {
                return minimum;
              }
            }
          }
          if (this.canTarget(landlord) && this.findCombo(this.removeCombo(combo, minimum)) != null) {
            return null;
          }
          if (this.countMoves(
              this.removeCombo(combo, this.choose(combo, game.lastCombo, mod)))
              >= nMoves &&
              Game.players[landlord].handSize > 10) {
            m = null;
          } else if (Game.players[landlord].handSize < 4) {
            if (game.lastPlayer != landlord && this.canSkillTarget(landlord)) {
              return null;
            }
            m = this.findBest(combo, game.lastCombo, mod);
          } else {
            m = this.findBest(combo, game.lastCombo, mod);
          }
          break;
        }
        case 3: {
          // Stance 3 searches with difficulty 7 (4 seats) or 4 (3 seats), so its singles and pairs
          // follow above those ranks when possible.
          byte[] minimum = this.findBest(combo, game.lastCombo, Game.playerCount == 4 ?
              (byte) 7 : 4);
          if (minimum != null) {
            int left = this.countMoves(this.removeCombo(
                combo, minimum));
            if (left == 0) {
              return minimum;
            }
            if (left == 1) {
              if (playerCount == 3) {
                if (this.isGoodCombo(minimum)) {
                  return minimum;
                }
              } else if (minimum[0] == 1 || (minimum[0] == 2 && minimum[2] > 5)) {
                return minimum;
              }
            }
          }
          int landlord = findFreePlayer();
          // Passes when a non-stance-0 seat played last and holds one card, unless that seat's
          // played count equals the stance-0 seat's hand size.
          if (Game.players[game.lastPlayer].stance != 0 &&
              Game.players[game.lastPlayer].handSize == 1) {
            if (Game.players[game.lastPlayer].playedCount !=
                Game.players[findFreePlayer()].handSize) {
              return null;
            }
          }
          if (Game.players[landlord].handSize < 4) {
            if (game.lastPlayer != landlord && this.canSkillTarget(landlord)) {
              return null;
            }
            m = this.findBest(combo, game.lastCombo, Game.playerCount == 4 ?
                (byte) 7 : 4);
          } else {
            // Against a strong play not from the stance-0 seat, this seat passes unless following
            // empties its hand. Against the stance-0 seat while it holds under 15 cards, findBest
            // may escalate to a bomb. Otherwise choose is used, which never escalates.
            if (this.canTarget(landlord) && this.findCombo(this.removeCombo(
                combo, minimum)) != null) {
              return null;
            } else if (Game.players[landlord].handSize < 15 &&
                game.lastPlayer == landlord) {
              m = this.findBest(combo, game.lastCombo, Game.playerCount == 4
                  ? (byte) 7 : 4);
            } else {
              m = this.choose(combo, game.lastCombo, Game.playerCount == 4
                  ? (byte) 7 : 4);
            }
          }
          // If the stance-0 seat has one card left, a single is replaced by the highest-ranked
          // beating single.
          if (m != null && Game.players[landlord].handSize == 1 &&
              m[0] == 3) {
            m = this.findBest(combo, game.lastCombo, 13);
          }
          break;
        }
        default: {
          break;
        }
      }
    }
    return m;
  }

  /**
   * Types 1, 2, 5, 8, 9, 11, 12, 13 and 14 count as good outright. Types 3, 4, 6, 7 and 10 are
   * good only when choose finds nothing among the unseen cards that beats them. Any other type is
   * not good.
   */
  public boolean isGoodCombo(byte[] combo) {
    boolean isGood = false;
    byte j = combo[0];
    switch (j) {
      case 1:
      case 2:
      case 5:
      case 8:
      case 9:
      case 11:
      case 12:
      case 13:
      case 14: {
        isGood = true;
        break;
      }
      case 3:
      case 4:
      case 6:
      case 7:
      case 10: {
        // 剩余的牌中没有能压过它的
        byte[] combos = this.choose(this.remainingCards(), combo, 0);
        if (combos == null) {
          isGood = true;
        }
        break;
      }
    }
    return isGood;
  }

  // 尚未出现的牌
  public byte[] remainingCards() {
    // Estimates, per rank, the cards still held by other seats: 4 for ranks 0 to 12 and 1 for
    // ranks 13 and 14, minus handStats and minus this hand. Example: rank 5 with 2 played and 1
    // held gives 4 - 2 - 1 = 1.
    byte[] padded = new byte[this.handSize];
    byte j = 0;
    do {
      if (j >= this.handSize)
        break;
      padded[j] = this.cards[j][0];
      ++j;
    } while (true);
    padded = game.countRanks(padded, this.handSize);
    byte[] remain = new byte[handStats.length];
    j = 0;
    do {
      if (j >= handStats.length)
        break;
      remain[j] = (byte) ((j < 13 ? 4 : 1) - handStats[j] -
          padded[j]);
      ++j;
    } while (true);
    return remain;
  }

  /**
   * b = 0 means no type is to be avoided, so nothing differs.
   */
  public boolean differs(int a, int b) {
    if (b == 0) {
      return false;
    }
    return a != b;
  }

  /**
   * Chooses a lead from the greedy decomposition of the hand, ordered by sortByPriority. With 3
   * seats and fewer than 3 combos, the last combo is led if good. Otherwise the first combo not of
   * the avoided type is led. If there is no type to avoid, or every combo is of that type, it
   * tries the first non-bomb-like combo with top rank above limit and below 11, then the last one
   * at or below limit, then the first candidate.
   */
  public byte[] chooseLead(byte[] t, int limit, int difficulty) {
    this.comboSteps = 0;
    this.searchCombos(t);
    byte[][] candidates = this.enumerateCombos(t, this.comboSteps);
    candidates = this.sortByPriority(candidates);
    if (playerCount == 3 &&
        this.comboSteps < 3) {
      if (this.isGoodCombo(candidates[candidates.length - 1])) {
        return candidates[candidates.length - 1];
      }
    }
    int q = 0;
    do {
      if (q >= candidates.length) break;
      if (this.differs(candidates[q][0], difficulty)) {
        return candidates[q];
      }
      ++q;
    } while (true);
    q = 0;
    do {
      if (q >= candidates.length)
        break;
      if (candidates[q][0] != 2 && candidates[q][0] != 1 &&
          candidates[q][0] != 13 && candidates[q][0] != 14 &&
          candidates[q][1] > limit &&
          candidates[q][1] < 11) {
        return candidates[q];
      }
      ++q;
    } while (true);
    q = candidates.length - 1;
    do {
      if (q < 0)
        break;
      if (candidates[q][0] != 2 && candidates[q][0] != 1 &&
          candidates[q][0] != 13 && candidates[q][0] != 14 &&
          candidates[q][1] <= limit) {
        return candidates[q];
      }
      --q;
    } while (true);
    return candidates[0];
  }

  /**
   * Rearranges the array in place by adjacent swaps whenever isBetter(left, right) is false. This
   * moves bombs behind plain combos and the rocket toward the end, and chooseLead treats the last
   * entry as the strongest.
   */
  public byte[][] sortByPriority(byte[][] combos) {
    byte[] key = combos[0];
    byte i = 1;
    do {
      if (i >= combos.length)
        break;
      byte j = (byte) (i - 1);
      do {
        if (j < 0)
          break;
        byte[] temp;
        if (!this.isBetter(combos[j], combos[j + 1])) {
          temp = combos[j + 1];
          combos[j + 1] = combos[j];
          combos[j] = temp;
        }
        --j;
      } while (true);
      ++i;
    } while (true);
    return combos;
  }

  /**
   * True when current stays before max. The rocket never does. A bomb stays before the rocket, or
   * before a bomb with more cards or with the same count and a higher rank. Types 13 and 14 stay
   * before bombs and the rocket, and before each other by lower rank. Any other combo stays before
   * bombs and the rocket, and otherwise before a higher top rank.
   */
  public boolean isBetter(byte[] current, byte[] max) {
    boolean better = false;
    switch (current[0]) {
      case 1: {
        better = false;
        break;
      }
      case 2: {
        switch (max[0]) {
          case 1: {
            better = true;
            break;
          }
          case 2: {
            better = current[2] < max[2] ||
                current[2] == max[2] &&
                    current[1] < max[1];
            break;
          }
          default: {
            better = false;
            break;
          }
        }
        break;
      }
      case 13:
      case 14: {
        switch (max[0]) {
          case 1:
          case 2: {
            better = true;
            break;
          }
          case 13:
          case 14: {
            better = current[1] < max[1];
            break;
          }
          default: {
            better = false;
            break;
          }
        }
        break;
      }
      default: {
        switch (max[0]) {
          case 1:
          case 2: {
            better = true;
            break;
          }
          default: {
            better = current[1] < max[1];
            break;
          }
        }
        break;
      }
    }
    return better;
  }

  /**
   * Lists the greedy combos in the order findCombo finds them. The array has exactly count slots,
   * so count must be the step count searchCombos gave for the same counts, which follow the same
   * greedy path.
   */
  public byte[][] enumerateCombos(byte[] remaining, int count) {
    byte[][] combos = new byte[count][];
    byte index = 0;
    byte[] rest = this.removeCombo(remaining, null);
    do {
      byte[] combo = this.findCombo(rest);
      if (combo == null)
        break;
      combos[index] = combo;
      ++index;
      rest = this.removeCombo(rest, combo);
    } while (true);
    return combos;
  }

  /**
   * Orders bomb candidates by card count, then by rank, lowest first, using the same adjacent-swap
   * passes as sortByPriority.
   */
  public byte[][] sortByValue(byte[][] combos) {
    byte[] combo = combos[0];
    byte i = 1;
    do {
      if (i >= combos.length)
        break;
      byte j = (byte) (i - 1);
      do {
        if (j < 0)
          break;
        byte[] temp;
        if (combos[j + 1][2] < combos[j][2] || combos[j + 1][2] == combos[j][2] &&
            combos[j + 1][1] < combos[j][1]) {
          temp = combos[j + 1];
          combos[j + 1] = combos[j];
          combos[j] = temp;
        }
        --j;
      } while (true);
      ++i;
    } while (true);
    return combos;
  }

  /**
   * Returns the first candidate with more cards than combo, or the same count and a higher rank;
   * on sorted input this is the weakest bomb that beats it. Example: against {2, 5, 4}, the
   * candidates {2, 3, 4}, {2, 8, 4} and {2, 1, 5} give {2, 8, 4}.
   */
  public byte[] findGreater(byte[][] combos, byte[] combo) {
    byte i = 0;
    do {
      if (i >= combos.length) break;
      if (combos[i][2] > combo[2] ||
          combos[i][2] == combo[2] &&
              combos[i][1] > combo[1]) {
        return combos[i];
      }
      ++i;
    } while (true);
    return null;
  }

  /**
   * Finds a follow that beats combo, escalating step by step. Nothing beats type 1, and a bomb is
   * beaten by a bigger bomb or the rocket. Other types try the same type, then the weakest bomb
   * via {2, -1, 0}, then the rocket.
   */
  public byte[] findBest(byte[] remaining, byte[] combo, int difficulty) {
    byte[] ans = null;
    switch (combo[0]) {
      case 1: {
        ans = null;
        break;
      }
      case 2: {
        ans = this.choose(remaining, combo, difficulty);
        if (ans == null && this.findRocketList(remaining) != null) {
          ans = this.findRocketList(remaining)[0];
        }
        break;
      }
      default: {
        ans = this.choose(remaining, combo, difficulty);
        if (ans == null) {
          ans = this.choose(remaining, new byte[] { 2, -1, 0 }, difficulty);
        }
        if (ans == null && this.findRocketList(remaining) != null) {
          ans = this.findRocketList(remaining)[0];
        }
        break;
      }
    }
    return ans;
  }

  /**
   * Finds a same-type follow that leaves the fewest moves. Bombs and quad types take the weakest
   * greater bomb. Triple-run types find a matching run above the top rank, then attach singles or
   * pairs one at a time. Full house and triple-with-single attach a pair or single at rank 11 or
   * below. Other types go through findMatching, and singles and pairs with a positive difficulty
   * use firstAbove.
   */
  public byte[] choose(byte[] remaining, byte[] combo, int difficulty) {
    byte[][] combos = null;
    switch (combo[0]) {
      case 2: {
        combos = this.findMultipleOf(remaining,
            combo[0]);
        if (combos == null) {
          return null;
        }
        combos = this.sortByValue(combos);
        return this.findGreater(combos, combo);
      }
      case 9: {
        combos = this.findMatching(remaining, new byte[] {
            8,
            combo[1],
            combo[2]
        });
        if (combos == null) {
          return null;
        }
        byte[] threes = combos[0];
        // Attached pairs are picked one at a time from what is left, each via findMatching {4,
        // -1}, so every pick is the first of the fewest-move pairs. If any pick fails, the whole
        // follow fails.
        byte[] attached = new byte[combo[2]];
        byte[] rest = this.removeCombo(remaining, threes);
        int mod = 0;
        do {
          if (mod >= combo[2])
            break;
          byte[][] found = this.findMatching(rest, new byte[] { 4, -1 });
          if (found == null) {
            return null;
          }
          attached[mod] = found[0][1];
          rest = this.removeCombo(rest, found[0]);
          ++mod;
        } while (true);
        byte[] result = new byte[3 + combo[2]];
        result[0] = 9;
        result[1] = threes[1];
        result[2] = threes[2];
        mod = 0;
        do {
          if (mod >= combo[2])
            break;
          result[3 + mod] = attached[mod];
          ++mod;
        } while (true);
        return result;
      }
      case 11: {
        combos = this.findMatching(remaining, new byte[] {
            8,
            combo[1],
            combo[2]
        });
        if (combos == null) {
          return null;
        }
        byte[] threes = combos[0];
        byte[] attached = new byte[combo[2]];
        byte[] rest = this.removeCombo(remaining, threes);
        int mod = 0;
        do {
          if (mod >= combo[2])
            break;
          byte[][] found = this.findMatching(rest, new byte[] { 3, -1 });
          if (found == null) {
            return null;
          }
          attached[mod] = found[0][1];
          rest = this.removeCombo(rest, found[0]);
          ++mod;
        } while (true);
        byte[] result = new byte[3 + combo[2]];
        result[0] = 11;
        result[1] = threes[1];
        result[2] = threes[2];
        mod = 0;
        do {
          if (mod >= combo[2])
            break;
          result[3 + mod] = attached[mod];
          ++mod;
        } while (true);
        return result;
      }
      case 7: {
        combos = this.findMatching(remaining, new byte[] {
            6,
            combo[1]
        });
        if (combos == null) {
          return null;
        }
        byte[] threes = combos[0];
        // The attached pair must be at rank 11 or below.
        byte[][] doubles = this.findMatching(this.removeCombo(remaining, threes), new byte[] { 4, -1 });
        if (doubles != null && doubles[0][1] <= 11) {
          return new byte[] { 7, threes[1], doubles[0][1] };
        }
        return null;
      }
      case 10: {
        combos = this.findMatching(remaining, new byte[] {
            6,
            combo[1]
        });
        if (combos == null) {
          return null;
        }
        byte[] threes = combos[0];
        byte[][] singles = this.findMatching(this.removeCombo(remaining, threes), new byte[] { 3, -1 });
        if (singles != null &&
            singles[0][1] <= 11) {
          return new byte[] { 10, threes[1], singles[0][1] };
        }
        return null;
      }
      case 13: {
        combos = this.findMultipleOf(remaining, combo[0]);
        if (combos == null) {
          return null;
        }
        byte[][] sorted = this.sortByValue(combos);
        byte[] quads = this.findGreater(sorted, combo);
        if (quads == null) {
          return null;
        }
        byte[] attached = new byte[2];
        byte[] rest = this.removeCombo(remaining, quads);
        int mod = 0;
        do {
          if (mod >= 2)
            break;
          byte[][] found = this.findMatching(rest, new byte[] { 3, -1 });
          if (found == null) {
            return null;
          }
          attached[mod] = found[0][1];
          rest = this.removeCombo(rest, found[0]);
          ++mod;
        } while (true);
        byte[] result = new byte[5];
        result[0] = 13;
        result[1] = quads[1];
        result[2] = quads[2];
        mod = 0;
        do {
          if (mod >= 2)
            break;
          result[3 + mod] = attached[mod];
          ++mod;
        } while (true);
        return result;
      }
      case 14: {
        combos = this.findMultipleOf(remaining, combo[0]);
        if (combos == null) {
          return null;
        }
        byte[][] sorted = this.sortByValue(combos);
        byte[] quads = this.findGreater(sorted, combo);
        if (quads == null) {
          return null;
        }
        byte[] attached = new byte[2];
        byte[] rest = this.removeCombo(remaining, quads);
        int mod = 0;
        do {
          if (mod >= 2)
            break;
          byte[][] found = this.findMatching(rest, new byte[] { 4, -1 });
          if (found == null)
            return null;
          attached[mod] = found[0][1];
          rest = this.removeCombo(rest, found[0]);
          ++mod;
        } while (true);
        byte[] result = new byte[5];
        result[0] = 14;
        result[1] = quads[1];
        result[2] = quads[2];
        mod = 0;
        do {
          if (mod >= 2)
            break;
          result[3 + mod] = attached[mod];
          ++mod;
        } while (true);
        return result;
      }
    }
    combos = this.findMatching(remaining, combo);
    if (combos == null) {
      return null;
    }
    switch (combo[0]) {
      case 3:
      case 4: {
        // With no break, difficulty 0 falls through to the default and returns the first
        // candidate, which has the lowest rank among the fewest-move options.
        if (difficulty > 0) {
          return this.firstAbove(combos, difficulty);
        }
      }
      default: {
        return combos[0];
      }
    }
  }

  /**
   * Builds candidates of a's type and expands runs to a's exact length. It then keeps those with
   * top rank above a[1] and narrows them to the ones that leave the fewest greedy moves. Any empty
   * stage returns null, and candidates stay ascending by rank through every stage.
   */
  public byte[][] findMatching(byte[] remaining, byte[] a) {
    byte[][] combos = this.findMultipleOf(remaining, a[0]);
    // 顺子、连对、飞机按长度展开
    if (a[0] == 12 || a[0] == 5 ||
        a[0] == 8) {
      combos = this.expandRanks(combos, a[2]);
    }
    if (combos == null) {
      return null;
    }
    combos = this.filterAbove(combos, a[1]);
    if (combos == null) {
      return null;
    }
    combos = this.keepFewestMoves(combos, remaining);
    return combos;
  }

  /**
   * Keeps candidates whose top rank exceeds limit, in order; null when none do. A limit of -1
   * keeps them all.
   */
  public byte[][] filterAbove(byte[][] combos, int limit) {
    int count = 0;
    int i = 0;
    do {
      if (i >= combos.length) break;
      if (combos[i][1] > limit) {
        ++count;
      }
      ++i;
    } while (true);
    if (count == 0)
      return null;
    byte[][] result = new byte[count][];
    int idx = 0;
    i = 0;
    do {
      if (i >= combos.length) break;
      if (combos[i][1] > limit) {
        result[idx] = combos[i];
        ++idx;
      }
      ++i;
    } while (true);
    return result;
  }

  /**
   * Returns the first candidate above limit, or else the last, highest one. With limit 13 only
   * rank 14 can pass, so otherwise the highest candidate is taken.
   */
  public byte[] firstAbove(byte[][] combos, int limit) {
    int j = 0;
    do {
      if (j < combos.length) {
        if (combos[j][1] > limit) {
          return combos[j];
        }
        ++j;
        continue;
      }
      break;
    } while (true);
    return combos[combos.length - 1];
  }

  // 只保留出牌后剩余手数最少的组合
  public byte[][] keepFewestMoves(byte[][] combos, byte[] remaining) {
    // For each candidate, stores the greedy move count of the hand without it, then keeps only the
    // candidates at the minimum, in their original order. This overwrites comboSteps.
    int value = 100;
    byte[] q = new byte[combos.length];
    int d = 0;
    do {
      if (d >= combos.length)
        break;
      this.comboSteps = 0;
      this.searchCombos(this.removeCombo(remaining, combos[d]));
      q[d] = (byte) this.comboSteps;
      if (this.comboSteps < value) {
        value = this.comboSteps;
      }
      ++d;
    } while (true);
    byte count = 0;
    d = 0;
    do {
      if (d >= q.length)
        break;
      if (q[d] == value) {
        ++count;
      }
      ++d;
    } while (true);
    byte[][] result = new byte[count][];
    byte j = 0;
    d = 0;
    do {
      if (d >= q.length)
        break;
      if (q[d] == value) {
        result[j] = combos[d];
        ++j;
      }
      ++d;
    } while (true);
    return result;
  }

  // 将较长的连牌拆成指定长度的所有子段
  public byte[][] expandRanks(byte[][] combos, int len) {
    // Splits each run of at least len ranks into every contiguous sub-run of exactly len, ordered
    // by top rank; shorter runs are dropped. Example: {12, 9, 7} covers ranks 3 to 9, and len 5
    // gives tops 9 - 7 + 5 + offset = 7, 8 and 9.
    if (combos == null) {
      return null;
    }
    int i = 0;
    int offset;
    int count = 0;
    do {
      if (i >= combos.length) break;
      if (combos[i][2] >= len) {
        count += 1 + combos[i][2] - len;
      }
      ++i;
    } while (true);
    if (count == 0)
      return null;
    byte[][] result = new byte[count][];
    int idx = 0;
    i = 0;
    do {
      if (i >= combos.length) break;
      offset = 0;
      do {
        if (offset >= 1 + combos[i][2] - len)
          break;
        result[idx] = new byte[] {
            combos[i][0],
            (byte) (combos[i][1] - combos[i][2] + len + offset),
            (byte) len
        };
        ++idx;
        ++offset;
      } while (true);
      ++i;
    } while (true);
    return result;
  }

  /**
   * Lists every candidate of a combo type. Bomb and quad types share the bomb list, and types with
   * attachments have no list here, so they return null.
   */
  public byte[][] findMultipleOf(byte[] remaining, int a) {
    byte[][] combos;
    switch (a) {
      case 1: {
        combos = this.findRocketList(remaining);
        break;
      }
      case 2:
      case 13:
      case 14: {
        combos = this.findMultiples(remaining);
        break;
      }
      case 3: {
        combos = this.findSingles(remaining);
        break;
      }
      case 4: {
        combos = this.findPairs(remaining);
        break;
      }
      case 5: {
        combos = this.findAllPairRuns(remaining);
        break;
      }
      case 6: {
        combos = this.findTriples(remaining);
        break;
      }
      case 8: {
        combos = this.findAllTripleRuns(remaining);
        break;
      }
      case 12: {
        combos = this.findAllSingleRunsOf(remaining);
        break;
      }
      default: {
        combos = null;
        break;
      }
    }
    return combos;
  }

  /**
   * Every rank held one to three times, as {3, rank} in ascending order; ranks held four or more
   * times are left to bombs.
   */
  public byte[][] findSingles(byte[] remaining) {
    int count = 0;
    int i = 0;
    do {
      if (i >= remaining.length) break;
      if (remaining[i] > 0 &&
          remaining[i] < 4) {
        ++count;
      }
      ++i;
    } while (true);
    if (count == 0) {
      return null;
    }
    byte[][] array = new byte[count][];
    int idx = 0;
    i = 0;
    do {
      if (i >= remaining.length)
        break;
      if (remaining[i] > 0 &&
          remaining[i] < 4) {
        array[idx] = new byte[] { 3, (byte) i };
        ++idx;
      }
      ++i;
    } while (true);
    return array;
  }

  /**
   * Every rank held two or three times, as {4, rank} in ascending order.
   */
  public byte[][] findPairs(byte[] remaining) {
    int count = 0;
    int j = 0;
    do {
      if (j >= remaining.length)
        break;
      if (remaining[j] > 1 && remaining[j] < 4) {
        ++count;
      }
      ++j;
    } while (true);
    if (count == 0) {
      return null;
    }
    byte[][] combos = new byte[count][];
    int idx = 0;
    j = 0;
    do {
      if (j >= remaining.length)
        break;
      if (remaining[j] > 1 && remaining[j] < 4) {
        combos[idx] = new byte[] { 4, (byte) j };
        ++idx;
      }
      ++j;
    } while (true);
    return combos;
  }

  /**
   * Every rank held exactly three times, as {6, rank} in ascending order.
   */
  public byte[][] findTriples(byte[] remaining) {
    int count = 0;
    int j = 0;
    do {
      if (j >= remaining.length) break;
      if (remaining[j] == 3) {
        ++count;
      }
      ++j;
    } while (true);
    if (count == 0) {
      return null;
    }
    byte[][] combos = new byte[count][];
    int idx = 0;
    j = 0;
    do {
      if (j >= remaining.length)
        break;
      if (remaining[j] == 3) {
        combos[idx] = new byte[] { 6, (byte) j };
        ++idx;
      }
      ++j;
    } while (true);
    return combos;
  }

  /**
   * Every rank held four or more times, as {2, rank, count} in ascending order of rank.
   */
  public byte[][] findMultiples(byte[] remaining) {
    int count = 0;
    int j = 0;
    do {
      if (j >= remaining.length) break;
      if (remaining[j] > 3) {
        ++count;
      }
      ++j;
    } while (true);
    if (count == 0) {
      return null;
    }
    byte[][] combos = new byte[count][];
    int idx = 0;
    j = 0;
    do {
      if (j >= remaining.length)
        break;
      if (remaining[j] > 3) {
        combos[idx] = new byte[] { 2, (byte) j, remaining[j] };
        ++idx;
      }
      ++j;
    } while (true);
    return combos;
  }

  /**
   * Every maximal run of at least three consecutive ranks below 12 held two or three times, as {5,
   * topRank, length}. The loop reaches 12 so that a run still open at 11 is always closed. The
   * first pass only counts runs, so the result array can be sized.
   */
  public byte[][] findAllPairRuns(byte[] remaining) {
    byte idx = 0;
    byte count = 0;
    byte len = 0;
    int j = 0;
    do {
      if (j >= 13)
        break;
      if (remaining[j] >= 2 &&
          remaining[j] < 4 &&
          j < 12) {
        ++len;
      } else {
        if (len > 2) {
          ++count;
        }
        len = 0;
      }
      ++j;
    } while (true);
    if (count == 0) {
      return null;
    }
    byte[][] combos = new byte[count][];
    byte q = 0;
    len = 0;
    j = 0;
    do {
      if (j >= 13)
        break;
      if (remaining[j] >= 2 &&
          remaining[j] < 4 && j < 12) {
        idx = (byte) j;
        ++len;
      } else {
        if (len > 2) {
          combos[q] = new byte[] { 5, idx, len };
          ++q;
        }
        len = 0;
      }
      ++j;
    } while (true);
    return combos;
  }

  /**
   * Same two-pass scan for single runs: ranks below 12 held one to three times, at least five in a
   * row, as {12, topRank, length}.
   */
  public byte[][] findAllSingleRunsOf(byte[] remaining) {
    byte idx = 0;
    byte count = 0;
    byte len = 0;
    int j = 0;
    do {
      if (j >= 13)
        break;
      if (remaining[j] >= 1 &&
          remaining[j] < 4 &&
          j < 12) {
        ++len;
      } else {
        if (len > 4) {
          ++count;
        }
        len = 0;
      }
      ++j;
    } while (true);
    if (count == 0) {
      return null;
    }
    byte[][] combos = new byte[count][];
    byte q = 0;
    len = 0;
    j = 0;
    do {
      if (j >= 13)
        break;
      if (remaining[j] >= 1 && remaining[j] < 4 && j < 12) {
        idx = (byte) j;
        ++len;
      } else {
        if (len > 4) {
          combos[q] = new byte[] { 12, idx, len };
          ++q;
        }
        len = 0;
      }
      ++j;
    } while (true);
    return combos;
  }

  /**
   * Same two-pass scan for triple runs: ranks below 12 held exactly three times, at least two in a
   * row, as {8, topRank, length}.
   */
  public byte[][] findAllTripleRuns(byte[] remaining) {
    byte idx = 0;
    byte count = 0;
    byte len = 0;
    int j = 0;
    do {
      if (j >= 12 + 1)
        break;
      if (remaining[j] == 3 && j < 12) {
        ++len;
      } else {
        if (len > 1) {
          ++count;
        }
        len = 0;
      }
      ++j;
    } while (true);
    if (count == 0) {
      return null;
    }
    byte[][] combos = new byte[count][];
    byte q = 0;
    len = 0;
    j = 0;
    do {
      if (j >= 12 + 1)
        break;
      if (remaining[j] == 3 && j < 12) {
        idx = (byte) j;
        ++len;
      } else {
        if (len > 1) {
          combos[q] = new byte[] { 8, idx, len };
          ++q;
        }
        len = 0;
      }
      ++j;
    } while (true);
    return combos;
  }

  /**
   * List form of findRocket, used as a candidate list and by findBest.
   */
  public byte[][] findRocketList(byte[] remaining) {
    if (playerCount == 3) {
      if (remaining[13] == 1 && remaining[14] == 1) {
        return new byte[][] { { 1 } };
      }
    } else {
      if (remaining[13] == 2 && remaining[14] == 2) {
        return new byte[][] { { 1 } };
      }
    }
    return null;
  }

  /**
   * Joins every triple with every pair left after removing it, as {7, tripleRank, pairRank}.
   * Returns null if any triple leaves no pair.
   */
  public byte[][] findAllFullHouses(byte[] remaining) {
    int count = 0;
    byte[][] combos = this.findTriples(remaining);
    if (combos == null) {
      return null;
    }
    byte[][] pairs;
    byte j = 0;
    do {
      if (j >= combos.length)
        break;
      pairs = this.findPairs(this.removeCombo(remaining, combos[j]));
      if (pairs == null)
        return null;
      byte k = 0;
      do {
        if (k >= pairs.length)
          break;
        ++count;
        ++k;
      } while (true);
      ++j;
    } while (true);
    byte[][] result = new byte[count][];
    int idx = 0;
    j = 0;
    do {
      if (j >= combos.length) break;
      pairs = this.findPairs(this.removeCombo(remaining, combos[j]));
      byte k = 0;
      do {
        if (k >= pairs.length) break;
        result[idx] = new byte[] { 7, combos[j][1],
            pairs[k][1] };
        ++idx;
        ++k;
      } while (true);
      ++j;
    } while (true);
    return result;
  }

  public byte[][] findNone(byte[] remaining) {
    return null;
  }

  /**
   * Sets the sprite anchor for the seat's table position: x 120, y 320 for position 0; x 20 and x
   * 220 at y 230 for positions 1 and 3; x 120, y 154 for position 2.
   */
  public void setupBoard() {
    switch (table[playerCount - 3][this.seat]) {
      case 0: {
        this.originX = 120;
        this.originY = 320;
        break;
      }
      case 1: {
        this.originX = 20;
        this.originY = 230;
        break;
      }
      case 2: {
        this.originX = 120;
        this.originY = 154;
        break;
      }
      case 3: {
        this.originX = 220;
        this.originY = 230;
        break;
      }
    }
  }

  /**
   * Called once per tick. A pending nextState is applied with the tick counter reset, then
   * STATE_SHOW and STATE_DONE hold their frame for 9 ticks before returning to idle. frame indexes
   * rects and crops in drawCard.
   */
  public void updateState() {
    if (this.state != this.nextState) {
      this.state = this.nextState;
      this.frameTicks = (byte) (0);
    }
    switch (this.state) {
      case STATE_IDLE: {
        this.frame = 0;
        break;
      }
      case STATE_SHOW: {
        this.frame = 1;
        ++this.frameTicks;
        if (this.frameTicks >= 9) {
          this.setState(STATE_IDLE);
        }
        break;
      }
      case STATE_DONE: {
        this.frame = 2;
        ++this.frameTicks;
        if (this.frameTicks >= 9) {
          this.setState(STATE_IDLE);
        }
        break;
      }
    }
  }

  /**
   * Only requests a state; updateState applies it on its next call. The counter is reset here too,
   * so requesting the current state again restarts its 9 ticks.
   */
  public void setState(int newState) {
    this.nextState = (byte) newState;
    this.frameTicks = (byte) (0);
  }

  /**
   * Draws the portrait frame with skillId as the sprite index. Mirrored seats draw left of the
   * origin by the frame width plus the x offset. Example: crop {33, 27, 0, 0} mirrored gives x =
   * originX - 33.
   */
  public void drawCard() {
    drawSprite(this.originX + (this.mirror ? -(this.crops[this.skillId][this.frame][0] +
        this.crops[this.skillId][this.frame][2]) : this.crops[this.skillId][this.frame][2]),
        this.originY + this.crops[this.skillId][this.frame][3],
        this.skillId, this.frame);
  }

  public void drawSprite(int x, int y, int spriteIndex, int frame) {
    drawAt(x, y, sprite[spriteIndex], spriteIndex, frame);
  }

  /**
   * Shifts x by +11 when mirrored and by -8 otherwise, then passes the source rectangle for this
   * frame to Geometry.drawClip.
   */
  public void drawAt(int x, int y, int componentId, int crop, int
      frame) {
    Geometry.drawClip(componentId, this.mirror ? x + 11 :
        x - 8, y, this.rects[crop][frame], 36, (byte) 0,
        20);
  }
}
