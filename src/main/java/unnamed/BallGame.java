/*
 * Runs a ball-catching minigame with three states held in state: 0 shows the rules and entry fee,
 * 1 is play, and 2 waits for the reward message to close before going back to the rules. The host
 * calls start once, then each frame isFinished for input, update for simulation and paint for
 * drawing; isFinished returns true only after cancel on the rules screen. update launches balls
 * into a 40-slot ring, moves them along an arc, bounces them off the paddle and scores those
 * reaching the target. When every ball has launched and none is active, the score is turned into
 * gold.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BallGame
  implements GameListener
{
  private BattleScreen game;
  /**
   * state is 0 for rules, 1 for play and 2 while the reward message shows; rulesOffset times 20
   * gives the rules panel height; spawnIndex is the next ring slot; level (0 to 3) picks the
   * column of each per-level table.
   */
  private byte state,
  rulesOffset,
  spawnIndex,
  level;
  /**
   * totalBalls counts balls still to launch this round, ballsLeft those left in the current wave,
   * launchDelay the frames before a wave starts and spawnDelay the frames between balls of a wave.
   */
  private short totalBalls,
  ballsLeft,
  launchDelay,
  spawnDelay,
  areaWidth,
  score;
  // 0: pairs of {item, points}, 1: balls per level, 2: launch delay per level,
  // 3: pairs of {random range, minimum} for a wave size per level
  private short[][] pointTable =
  {
    {
      9,
      1,
      10,
      2,
      11,
      4,
      27,
      8,
      2,
      -10
    },
    {
      50,
      100,
      150,
      200
    },
    {
      60,
      40,
      30,
      10
    },
    {
      8,
      6,
      13,
      3,
      20,
      5,
      30,
      10
    }
  };

  // per ball type: {rise frames, horizontal distance, -, vertical speed, start y}
  private short[][] ballSpecs =
  {
    {
      10,
      20,
      60,
      10,
      220
    },
    {
      13,
      40,
      60,
      12,
      170
    },
    {
      10,
      40,
      60,
      10,
      120
    }
  };

  /**
   * Gold charged per level through spendGold before play starts.
   */
  private short[] entryCosts =
  {
    150,
    200,
    300,
    450
  };

  // per ball: {x, y, dx, dy, rise counter, type (-1 = free), point index}
  private short[][] balls = new short[40][7];
  // {x, y, width, height, hit frames}
  private short[] paddle =
  {
    0,
    275,
    67,
    10,
    0
  };
  /**
   * Only sprites[0] is loaded, and it draws the paddle.
   */
  private TileMap[] sprites;
  private Image browImage;
  private TileMap mapSprite;
  /**
   * Frames between consecutive balls of a wave, per level.
   */
  private byte[] spawnIntervals = new byte[]
  {
    20,
    15,
    10,
    5
  };

  public BallGame(BattleScreen game)
  {
    this.game = game;
    areaWidth = 240;
  }

  /**
   * Called when the player leaves from the rules screen, dropping the tables and images.
   */
  private void releaseResources()
  {
    pointTable = null;
    entryCosts = null;
    sprites = null;
    browImage = null;
    ballSpecs = null;
  }

  public final void start(int phase, int difficulty)
  {
    // level selects the column used in pointTable, entryCosts and spawnIntervals.
    level = (byte) difficulty;
    
    sprites = new TileMap[2];
    sprites[0] = GameUtil.getInstance().loadSprite("data/npc2/38",
        true);
    browImage = GameUtil.loadImage("data/brow/m0");
    byte[] data = GameUtil.getInstance().loadResource("data/gamee.data", -1);
    
    // The cursor is reset so the three reads below consume data from its start, in Java's
    // left-to-right argument order: the matrix first, then the two cubes.
    GameUtil.cursor = 0;
    
    mapSprite = TileMap.createShorts(GameUtil.loadImage("data/map/5"),
        GameUtil.getInstance().readShortMatrix(data, 2),
        GameUtil.getInstance().readShortCube(data,
        2), GameUtil
        .getInstance().readShortCube(data, 2));
    startPhase(phase);
  }

  private void startPhase(int phase)
  {
    // Phase 0 or below shows the rules; loadLines fills game.pageLines, which paint lists.
    if (phase <= 0) {
      state = 0;
      rulesOffset = 10;
      game
        .loadLines(
           "Trong m\u1ed9t th\u1eddi gian gi\u1edbi h\u1ea1n c\u00e0ng nhi\u1ec1u b\u00f3ng v\u00e0o h\u1ed9p c\u00e0ng t\u1ed1t. S\u1ed1 \u0111i\u1ec3m b\u00f3ng \u0111\u1ea1t \u0111\u01b0\u1ee3c s\u1ebd \u0111\u01b0\u1ee3c t\u00ednh l\u00e0m c\u0103n c\u1ee9 \u0111\u1ed5i l\u1ea5y kim ti\u1ec1n.",
          200, 0);
    } else if (phase == 1) {
      state = 1;
      score = 0;
      spawnIndex = 0;
      // For example, level 2 gives 150 balls for the round.
      totalBalls = pointTable[1][level];
      // true gives a fixed 10-frame lead-in instead of the per-level launch delay.
      resetCounters(true);
      
      // Freeing every slot keeps balls from an earlier round out of the new one.
      for (byte i = 0; i < balls.length; i=(byte)(i+1)) {
        balls[i][5] = -1;
      }
    }
  }

  public final boolean isFinished()
  {
    if (state == 0) {
      // spendGold runs only when confirm is pressed; if it fails, the rules screen stays.
      if (GameUtil.isConfirmPressed()
          && game.spendGold(entryCosts[level], true)) {
        startPhase(1);
      } else {
        if (GameUtil.isCancelPressed()) {
          releaseResources();
          return true;
        }
      }
    } else if (state == 1) {
      if (GameUtil.isLeftPressed()) {
        // With the 67-wide paddle, x stays within 0 to 240 - 67 - 20 = 153.
        paddle[0] -= 10;
        if (paddle[0] < 0) {
          paddle[0] = 0;
        }
      } else {
        if (GameUtil.isRightPressed()) {
          paddle[0] += 10;
          if (paddle[0] + paddle[2] > areaWidth - 20) {
            paddle[0] = (short) (areaWidth - paddle[2] - 20);
          }
        }
      }
    }
    return false;
  }

  public final void paint()
  {
    if (state == 0) {
      // rulesOffset 10 gives h = 200; the fee panel starts below it at h + 32.
      final int h = 20 * rulesOffset;
      int dy = 2;
      final int dx = 10;
      
      UiRenderer.clearScreen();
      UiRenderer.drawStyledText("Quy tắc trò chơi",
          120, 22, 33, 3, 1);
      UiRenderer.getInstance().drawSpriteFrame(
          7, 82, 22, 40, 0);
      UiRenderer.getInstance().drawSpriteFrame(
          7, 158, 22, 36, 4);
      UiRenderer.drawPanel(dx, 27,
          (short) 220, h, 4);
      UiRenderer.drawPanel(dx, h + 32,
          (short) 220, 60, 4);
      int by = 42;
      UiRenderer.getInstance().drawLines(game.pageLines,
          19, 32,
          20, 0, 0);
      by += game.pageLines.length * 20;
      UiRenderer.drawStyledText(
          "Điểm của các chủng loại bóng khác nhau: ",
          19, by, 0, 0, 0);
      by += 40;
      
      // k steps over pairs; k % 4 == 2 moves to the second column at x 114 and k >> 2 is the row,
      // so k = 0 and 2 fill row 0, 4 and 6 row 1, and 8 row 2 on the left. Negative points print
      // without an added plus.
      for (int k = 0; k < pointTable[0].length; k+=2) {
        game.drawItem(pointTable[0][k],
            38 + ((k % 4 == 2) ? 76 : 0),
            by + (k >> 2) * 25, 0);
        
        UiRenderer
            .drawStyledText(
                (((pointTable[0][k + 1] < 0) ? "" : "+") + pointTable[0][k + 1]),
                38 + ((k % 4 == 2) ? 76 : 0) + 16,
                by + (k >> 2) * 25 - 4, 0, 0, 1);
      }
      
      UiRenderer.drawStyledText(
          "Phí cần để tham gia: " + entryCosts[level] + "Kim",
          19, h + 52, 0, 0, 1);
      game.drawCurrency(120, 320, 3, false);
      UiRenderer.getInstance().drawSoftKeys(true, true);
    } else {
      drawPlay();
    }
  }
  
  /**
   * Draws the same screen as paint's state-0 branch, with the panel height given by h.
   */
  private void drawRules(int x, int y, final int h) {
    final int dx = 10;

    UiRenderer.clearScreen();
    UiRenderer.drawStyledText("Quy tắc trò chơi",
        120, 22, 33, 3, 1);
    UiRenderer.getInstance().drawSpriteFrame(7,
        82, 22, 40, 0);
    UiRenderer.getInstance().drawSpriteFrame(7,
        158, 22, 36, 4);
    UiRenderer.drawPanel(dx, 27,(short) 220, h, 4);
    UiRenderer.drawPanel(dx, h + 32,(short) 220, 60, 4);
    int by = 42;
    UiRenderer.getInstance().drawLines(
        game.pageLines, 19,
        32, 20, 0, 0);
    by += game.pageLines.length * 20;
    UiRenderer.drawStyledText(
        "Điểm của các chủng loại bóng khác nhau: ",
        19, by, 0, 0, 0);
    by += 40;
    
    for (int k = 0; k < pointTable[0].length; k+=2) {
      game.drawItem(pointTable[0][k],
          38 + ((k % 4 == 2) ? 76 : 0),
          by + (k >> 2) * 25, 0);
      
      UiRenderer
          .drawStyledText(
              (((pointTable[0][k + 1] < 0) ? "" : "+") + pointTable[0][k + 1]),
              38 + ((k % 4 == 2) ? 76 : 0) + 16,
              by + (k >> 2) * 25 - 4, 0, 0, 1);
    }
    
    UiRenderer.drawStyledText(
        "Phí cần để tham gia: "	+ entryCosts[level] + "Kim",
        19, h + 52, 0, 0, 1);
    game.drawCurrency(120, 320, 3, false);
    UiRenderer.getInstance().drawSoftKeys(true, true);
  }

  private void drawPlay()
  {
    UiRenderer.fillRectColor(0x52C0FF, 0, 0, 240, 320);
    UiRenderer.getInstance().drawAnimation(mapSprite, 0, areaWidth / 2, 160, 0);
    
    UiRenderer.drawStyledText("Điểm: " + score, 0, 0, 20, 3, 1);
    
    UiRenderer.drawStyledText(
        "Tổng số bóng: " + totalBalls, areaWidth, 0, 24, 3, 1);
    
    UiRenderer.drawImageAt(browImage, areaWidth, 305, 40);
    
    for (byte i = 0; i < balls.length; i=(byte)(i+1)) {
      if (balls[i][5] != -1) {
        // The image is the item in the even slot of the ball's point pair.
        game.drawItem(pointTable[0][(int) (balls[i][6] << 1)],
            (int) (balls[i][0]), (int) (balls[i][1]), 0);
      }
    }
    
    // Two frames 30 pixels apart; frame 4 shows while the hit flag paddle[4] is set.
    for (byte i = 0; i < 2; i=(byte)(i+1)) {
      // Paddle
      UiRenderer.getInstance().drawAnimation(sprites[0],
          (paddle[4] == 0) ? 3 : 4, paddle[0] + i * 30 + 20, paddle[1] + 25,
          0);
    }
  }

  private void spawnBall(int type)
  {
    // Balls start off the left edge; type 0 gives y 220, dx 20 / 10 = 2, a 10-frame rise at dy 10;
    // type 1 gives dx 40 / 13 = 3 by integer division.
    balls[spawnIndex][0] = -20;
    balls[spawnIndex][1] = ballSpecs[type][4];
    balls[spawnIndex][2] = (short) (ballSpecs[type][1] / ballSpecs[type][0]);
    balls[spawnIndex][4] = ballSpecs[type][0];
    balls[spawnIndex][5] = (short) type;
    balls[spawnIndex][3] = ballSpecs[type][3];
    
    balls[spawnIndex][6] = (short) GameUtil.randomInt(
        pointTable[0].length >> 1);
    
    // The ring wraps, so a 41st ball reuses slot 0 even if it is still active.
    ++spawnIndex;
    if (spawnIndex >= balls.length) {
      spawnIndex = 0;
    }
  }

  private void resetCounters(boolean init)
  {
    launchDelay = init ? (short) 10 : pointTable[2][level];
    spawnDelay = (short) spawnIntervals[level];
    // Level 0 gives randomInt(8) + 6 balls; level 1 gives randomInt(13) + 3.
    ballsLeft = (short) (GameUtil.randomInt(pointTable[3][level << 1]) + pointTable[3][(level << 1) + 1]);
  }

  /**
   * While the rise counter is positive, dy drops by 1 per frame down to 1; at zero the ball is at
   * its apex with dy 0; once negative, dy keeps dropping to minus its type's vertical speed, so a
   * type 0 ball falls at 10 per frame.
   */
  private void decelerateBall(int i)
  {
    if (balls[i][4] > 0 && balls[i][3] > 1) {
      --balls[i][3];
    } else if (balls[i][4] == 0) {
      balls[i][3] = 0;
    } else if (balls[i][4] < 0 && balls[i][3] > -ballSpecs[balls[i][5]][3]) {
      --balls[i][3];
    }
  }

  private boolean checkBallCaught(int i)
  {
    // Falling past y 330 removes the ball without points.
    boolean caught = balls[i][1] > 330;
    // The target box spans x 230 to 250 and y 280 to 290; a ball also scores by passing the right
    // edge while above the paddle line.
    if (GameUtil.rectsOverlap(areaWidth - 10, 280, 20, 10,
        balls[i][0], balls[i][1], 16, 16)
        || balls[i][0] > areaWidth && balls[i][1] < paddle[1]) {
      caught = true;
      // Points come from the odd slot of the pair, so point index 4 costs 10.
      score = (short) (score + pointTable[0][(balls[i][6] << 1) + 1]);
    }
    return caught;
  }

  private boolean isPaddleHit(int i)
  {
    return GameUtil.rectsOverlap(paddle[0], paddle[1],
        paddle[2], paddle[3], balls[i][0], balls[i][1], 16, 16);
  }

  public final void update()
  {
    if (state == 1) {
      // Delays run in order: the wave lead-in, then the gap between balls, then a launch.
      if (totalBalls > 0) {
        if (launchDelay > 0) {
          --launchDelay;
        } else if (spawnDelay > 0) {
          --spawnDelay;
        } else if (ballsLeft > 0) {
          spawnDelay = (short) spawnIntervals[level];
          spawnBall(GameUtil.randomInt(ballSpecs.length));
          --ballsLeft;
          --totalBalls;
        } else if (ballsLeft == 0) {
          // An empty wave starts a new one with the per-level launch delay.
          resetCounters(false);
        }
      }
      
      if (paddle[4] > 0) {
        --paddle[4];
      }
      
      // done stays true only when no slot holds an active ball.
      boolean done = true;

      for (byte i = 0; i < balls.length; i=(byte)(i+1)) {
        if (balls[i][5] != -1) {
          done = false;
          balls[i][0] += balls[i][2];
          // Screen y grows downward, so a positive dy moves the ball up.
          balls[i][1] -= balls[i][3];

          decelerateBall(i);
          --balls[i][4];
          
          if (checkBallCaught(i)) {
            balls[i][5] = -1;
          } else if (isPaddleHit(i)) {
            // A paddle hit restarts the rise with full vertical speed, bouncing the ball.
            balls[i][4] = ballSpecs[balls[i][5]][0];
            paddle[4] = 1;
            balls[i][3] = ballSpecs[balls[i][5]][3];
          }
        }
      }
      
      if (totalBalls <= 0 && done) {
        // Calculate money
        score = (short) (score * 15 / 10);
        game.gold += score;
        game.showMessage("Đạt được: " + score + "Kim", 0);

        if (score > 0) {
          // Sets the bit for this level in profile[6] when the reward is positive.
          game.profile[6] |= 1 << level;
        }

        state = 2;
      }
    } else if (state == 2 && game.messageShown == 0) {
      startPhase(0);
    }
  }
}
