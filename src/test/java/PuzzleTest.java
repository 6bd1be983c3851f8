import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: puzzle objects: light orb, wooden button and spike box of stage 12, teleporter of stage 110. */
public class PuzzleTest extends GameTest {
   static Actor me() {
      return game.sprites[Game.playerIndex];
   }

   static boolean walk(int key, Condition c) {
      boolean held = until(() -> { if (MainCanvas.currentState == 10) press(53); else if (me().state == 5) canvas.keyPressed(key); return c.holds(); }, 400);
      canvas.keyReleased(key);
      frames(2);
      return held;
   }

   /** Enters a stage with the game's own stage change, from a new game on the first call. */
   static void enter(int stage, int from) {
      if (MainCanvas.currentState != 7) {
         toTitleMenu();
         press(53);
         until(() -> { if (MainCanvas.currentState == 10) press(53); return MainCanvas.currentState == 7 && !game.active; }, 3000);
      }
      game.enterMode((byte) stage, (byte) from);
      until(() -> MainCanvas.currentState == 7, 2000);
   }

   @Test
   public void lightOrbOpensItsFence() {
      enter(12, 11);
      short[] orb = MapScreen.objects[2], fence = MapScreen.objects[4];
      assertEquals(1, fence[3]);
      walk(-2, () -> me().y >= 288);
      walk(-4, () -> me().x >= 176);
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
      walk(-4, () -> me().x >= 424);
      walk(-2, () -> me().y >= 344);
      frames(2);
      assertEquals("open while someone stands on the button", 0, gate[3]);
      walk(-1, () -> me().y <= 300);
      assertEquals("closed again", 1, gate[3]);
   }

   @Test
   public void spikeBoxHurts() {
      enter(12, 11);
      walk(-4, () -> me().x >= 496);
      walk(-2, () -> me().y >= 376);
      int hp = me().hp;
      assertTrue(walk(-4, () -> me().hp < hp));   // into the spike box at (528, 384)
      assertEquals(512, me().x);
   }

   @Test
   public void teleporterBringsOutTheHiddenBox() {
      enter(110, 111);
      int[] box = MapScreen.actors[0];
      assertEquals("hidden", 1, box[8]);
      walk(-4, () -> me().x >= 232);
      walk(-1, () -> me().y <= 640);   // on the pad at (232, 640); its partner is at (296, 552)
      press(53);
      frames(10);
      assertEquals("appeared on the partner pad", 7, box[8]);
   }
}
