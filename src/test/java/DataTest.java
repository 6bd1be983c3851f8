import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every stage of MapScreen.loadLevel, entered as Game.checkExits enters it, loads its data files
 * whole through the game's loaders, draws, and is left by each of its exits.
 */
public class DataTest extends GameTest {
   /** Game.checkExits's exits: {from, zone x, y, w, h, door (needs 5), to}. The last one ends the game. */
   static final int[][] EXITS = {
      {11, 112, 224, 32, 32, 1, 12}, {12, 112, 112, 16, 16, 1, 11}, {11, 256, 336, 48, 4, 0, 13},
      {13, 1024, 544, 32, 32, 1, 15}, {15, 176, 80, 16, 16, 1, 13}, {13, 864, 112, 32, 32, 1, 114},
      {114, 48, 96, 16, 16, 1, 13}, {13, 576, 48, 48, 16, 0, 11}, {13, 992, 48, 64, 64, 0, 14},
      {14, 368, 656, 64, 4, 0, 13}, {14, 384, 64, 32, 4, 0, 10}, {10, 96, 448, 32, 4, 0, 14},
      {14, 616, 352, 4, 32, 0, 24}, {24, 0, 304, 4, 48, 0, 14}, {24, 1000, 272, 4, 48, 0, 23},
      {23, 256, 304, 32, 4, 0, 21}, {21, 224, 64, 32, 16, 0, 23}, {23, 16, 304, 32, 4, 0, 24},
      {21, 480, 448, 32, 32, 1, 22}, {22, 464, 304, 16, 16, 1, 21}, {21, 32, 192, 32, 32, 1, 22},
      {22, 48, 96, 16, 16, 1, 21}, {21, 480, 224, 32, 32, 1, 22}, {22, 432, 96, 16, 16, 1, 21},
      {10, 176, 48, 32, 64, 0, 31}, {31, 656, 80, 32, 4, 0, 32}, {32, 32, 352, 16, 16, 1, 31},
      {32, 384, 256, 16, 16, 1, 33}, {33, 80, 640, 32, 32, 1, 32}, {33, 880, 48, 48, 16, 0, 34},
      {34, 416, 528, 48, 4, 0, 33}, {34, 544, 64, 48, 64, 0, 35}, {35, 416, 96, 32, 16, 0, 36},
      {15, 736, 96, 32, 16, 0, 16}, {16, 304, 512, 48, 4, 0, 15}, {15, 344, 240, 4, 48, 0, 16},
      {16, 0, 336, 4, 32, 0, 15}, {15, 0, 224, 4, 32, 0, 110}, {110, 488, 112, 4, 48, 0, 15},
      {16, 80, 48, 64, 16, 0, 17}, {17, 384, 896, 48, 4, 0, 16}, {16, 224, 48, 32, 16, 0, 17},
      {17, 272, 896, 32, 4, 0, 16}, {16, 304, 48, 64, 16, 0, 19}, {19, 80, 720, 32, 4, 0, 16},
      {16, 540, 256, 4, 48, 0, 113}, {113, 0, 112, 4, 32, 0, 16}, {17, 0, 864, 4, 32, 0, 114},
      {114, 332, 224, 4, 32, 0, 17}, {17, 272, 96, 16, 16, 1, 18}, {18, 496, 832, 32, 32, 1, 19},
      {19, 336, 96, 16, 16, 1, 18}, {18, 112, 560, 32, 32, 1, 17}, {110, 0, 128, 4, 32, 0, 111},
      {111, 32, 68, 32, 16, 0, 110}, {110, 0, 272, 4, 32, 0, 111}, {111, 636, 160, 4, 48, 0, 110},
      {110, 208, 704, 32, 4, 0, 111}, {111, 624, 292, 32, 16, 0, 110}, {110, 768, 624, 16, 16, 1, 112},
      {112, 416, 128, 32, 32, 1, 113}, {113, 80, 656, 16, 16, 1, 112}, {112, 80, 224, 32, 32, 1, 110},
      {13, 1168, 352, 32, 4, 0, 21}};

   /** Runs frames, closing dialogs, until play runs with no event, or the title shows. */
   static void arrive() {
      until(() -> { if (MainCanvas.currentState == 10) press(53); return MainCanvas.currentState == 7 && !game.active || MainCanvas.currentState == 2; }, 3000);
   }

   @Test
   public void everyStageLoadsDrawsAndIsLeftByEachExit() {
      toPlay();
      for (int[] e : EXITS) {
         if (game.stage != e[0]) {
            game.enterStage((byte) e[0], (byte) e[0]);
            arrive();
         }
         assertEquals(7, MainCanvas.currentState);
         // the map and object rows came in whole
         assertEquals(16, MapScreen.tileWidth);
         assertTrue(game.map.mapLabels[game.map.mapLabels.length - 1] != null);
         for (byte tile : game.map.collisionMap) {
            assertTrue(tile == -1 || (tile & 63) < game.map.tileFlags.length);
         }
         for (short[] row : MapScreen.objects) {
            assertTrue(row.length >= 12);
         }
         player().x = (short) e[1];
         player().y = (short) e[2];
         frames(1);
         // an edge or walk-in zone leaves at once; a door shows its hint and leaves on 5
         assertEquals(e[5] == 0 ? 15 : 7, MainCanvas.currentState);
         if (e[5] == 1) {
            assertTrue(game.atDoor);
            press(53);
         }
         assertEquals(15, MainCanvas.currentState);
         assertEquals(e[6], game.stage);
         arrive();
         assertEquals(e == EXITS[EXITS.length - 1] ? 2 : 7, MainCanvas.currentState);
         // stages without boxes keep none of the stage before
         assertTrue(MapScreen.actors == null || e[6] != 10 && e[6] != 114);
      }
      // the sprite tables: a frame row for every frame the animations play, each clip inside its sheet
      int[][] tables = {{0, 49, 81}, {1, 43, 82}, {2, 47, 83}, {-1, 29, 24}};
      for (int[] t : tables) {
         byte[][] frames = t[0] < 0 ? Enemy.frameData : game.sprites[t[0]].frameData[t[0]];
         short[][] clips = t[0] < 0 ? Enemy.clipData[0] : game.sprites[t[0]].clipData[t[0]];
         assertTrue(frames.length >= t[1]);
         for (byte[] frame : frames) {
            for (int i = 0; i < frame.length; i += 5) {
               short[] clip = clips[frame[i]];
               assertTrue(clip[0] + clip[2] <= Collision.getImage(t[2]).getWidth() && clip[1] + clip[3] <= Collision.getImage(t[2]).getHeight());
            }
         }
      }
   }
}
