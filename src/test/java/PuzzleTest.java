import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: puzzle objects: light orb, wooden button and spike box of stage 12, the air vents (type 44, the code's
 * teleportArmed) of stage 110, the lever of stage 31 and the sealing stones of stages 14 and 10.
 */
public class PuzzleTest extends GameTest {
   @Test
   public void lightOrbOpensItsFence() {
      enter(12, 11);
      short[] orb = MapScreen.objects[2], fence = MapScreen.objects[4];
      assertEquals(1, fence[3]);
      walk(-2, () -> player().y >= 288);
      walk(-4, () -> player().x >= 176);
      press(53);   // Tang Xiaoyi's attack carries light
      frames(30);
      assertEquals(1, orb[3]);
      assertEquals("fence down", 0, fence[3]);
   }

   @Test
   public void buttonHeldDownOpensGate() {
      enter(12, 11);
      short[] gate = MapScreen.objects[8];
      assertEquals(1, gate[3]);
      walk(-4, () -> player().x >= 424);
      walk(-2, () -> player().y >= 344);
      frames(2);
      assertEquals("open while someone stands on the button", 0, gate[3]);
      walk(-1, () -> player().y <= 300);
      assertEquals("closed again", 1, gate[3]);
   }

   @Test
   public void spikeBoxHurts() {
      enter(12, 11);
      walk(-4, () -> player().x >= 496);
      walk(-2, () -> player().y >= 376);
      int hp = player().hp;
      assertTrue(walk(-4, () -> player().hp < hp));   // into the spike box at (528, 384)
      assertEquals(512, player().x);
   }

   @Test
   public void teleporterBringsOutTheHiddenBox() {
      enter(110, 111);
      int[] box = MapScreen.actors[0];
      assertEquals("hidden", 1, box[8]);
      walk(-4, () -> player().x >= 232);
      walk(-1, () -> player().y <= 640);   // on the pad at (232, 640); its partner is at (296, 552)
      press(53);
      frames(10);
      assertEquals("appeared on the partner pad", 7, box[8]);
   }

   /** Stage 24's shrine zone (event 15) raises Mingxuan to the rank the lever asks for. */
   static void shrine() {
      enter(24, 23);
      walk(-3, () -> player().x <= 680);
      walk(-1, () -> player().y <= 124 || game.active);
      play();
   }

   @Test
   public void leverHeldByMingxuanKeepsItsGateOpen() {
      shrine();
      enter(31, 32);
      short[] lever = MapScreen.objects[4], gate = MapScreen.objects[5];
      Actor mingxuan = game.sprites[1];
      lead(1);
      walk(-2, () -> player().y >= 448);
      walk(-3, () -> player().x <= 472);
      walk(-1, () -> player().y <= 406);   // on the lever's footprint
      press(53);
      frames(2);
      assertEquals("seated on the lever", 14, mingxuan.state);
      assertEquals(0, lever[3]);
      assertEquals("gate open", 0, gate[3]);
      assertEquals("Linglong leads the others on, in sight", 2, Game.playerIndex);
      assertFalse(player().hidden);
      lead(1);
      press(53);   // stands up
      frames(2);
      assertEquals(5, mingxuan.state);
      assertEquals(1, lever[3]);
      assertEquals("gate closed", 1, gate[3]);
      // gather the party again with Tang Xiaoyi leading, as the other tests expect
      walk(-3, () -> Game.defaultMode == 3);
      lead(0);
   }

   @Test
   public void sealingStonesRiseAndSinkWithTheStory() {
      enter(10, 14);
      walk(-1, () -> player().y <= 224 || game.active);   // event 7 of the first visit
      play();
      shrine();
      enter(14, 24);
      walk(-2, () -> player().y >= 530);
      walk(-3, () -> player().x <= 364 || game.active);   // event 16
      play();
      assertEquals("both stones raised", 1, MapScreen.objects[0][3]);
      assertEquals(1, MapScreen.objects[1][3]);
      walk(-2, () -> player().y >= 600);
      walk(-3, () -> player().x <= 340);
      assertEquals("a raised stone blocks", 352, player().x);
      enter(10, 14);
      walk(-1, () -> player().y <= 224 || game.active);   // event 17 lowers the stone that seals the way north
      play();
      assertEquals(0, MapScreen.objects[0][3]);
      walk(-4, () -> player().x >= 184);
      walk(-1, () -> MainCanvas.currentState != 7);
      until(() -> MainCanvas.currentState == 7, 2000);
      assertEquals(31, game.stage);
   }
}
