/*
 * Loads game data on a background thread chosen by game.selectedIndex: 0 rebuilds stat tables and
 * progress from stored records, 1 calls resetBattle2. game.mode is 0 while loading and becomes -1
 * once done. After an exception, mode stays 0.
 */
package unnamed;

public final class LevelLoader extends Thread
{
  private BattleScreen game;

  public LevelLoader(BattleScreen game, int mode)
  {
    this.game = game;
    // run executes on a new thread wrapping this object.
    this.game.selectedIndex = (byte) mode;
    (new Thread(this)).start();
  }

  public final void run()
  {	
    try {
      game.mode = 0;
      
      if (game.selectedIndex == 0) {
        game.player.releaseResources();
        
        game.recordData = GameUtil.accessRecord(4, null, 1);
        game.tmpBytes = new byte[] {
          16,
          19,
          23,
          12
        };
        game.statLevels = new byte[4];
        // A first byte of -1 means no record, so every count stays 0.
        if (game.recordData[0] != -1) {
          for (int i = 0, len = game.statLevels.length; i < len; i++) {
            game.statLevels[i] = game.recordData[i];
          }
        }
        
        game.statTable = new byte[game.statLevels.length][][];
        int dx = 0;
        // The first four record bytes are counts; byte pairs follow from offset 4, with dx running
        // across categories, so counts {2, 1, ...} put category 0 in bytes 4 to 7 and category 1
        // in bytes 8 to 9.
        for (int i = 0, len = game.statTable.length; i < len; i++) {
          game.statTable[i] = new byte[game.tmpBytes[i]][2];
          for (int j = 0, len1 = game.statLevels[i]; j < len1; j++, dx++) {
            game.statTable[i][j][0] = game.recordData[(dx << 1) + 4];
            game.statTable[i][j][1] = game.recordData[(dx << 1) + 4 + 1];
          }
        }
        
        game.recordData = null;
        game.tmpBytes = null;
        game.loadUnits(0, game.baseStats);
        game.loadUnits(1, game.baseStats);
        
        game.recordData = GameUtil.accessRecord(6, null, 1);
        if (game.recordData[0] == -1) {
          // 2 * 7 * 6 + 7 * 3 = 105 bytes.
          game.progress = new byte[2 * 7 * 6 + (7 * 3)];
          for (int i = 0, len = game.progress.length; i < len; i++) {
            game.progress[i] = 0;
          }
        } else {
          game.progress = game.recordData;
        }
        game.recordData = null;
      } else if (game.selectedIndex == 1) {
        game.resetBattle2();
      }
      game.mode = -1;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
