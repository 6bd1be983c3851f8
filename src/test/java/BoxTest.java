import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: grabbing, pushing, pulling and letting go of a box in the tutorial stage 12. */
public class BoxTest extends GameTest {
   static Actor me() {
      return game.sprites[Game.playerIndex];
   }

   /** Holds a direction (pressing it again whenever the character stands, closing dialogs) until c holds. */
   static boolean walk(int key, Condition c) {
      boolean held = until(() -> { if (MainCanvas.currentState == 10) press(53); else if (me().state == 5) canvas.keyPressed(key); return c.holds(); }, 400);
      canvas.keyReleased(key);
      frames(2);
      return held;
   }

   static void hold(int key, int n) {
      canvas.keyPressed(key);
      frames(n);
      canvas.keyReleased(key);
      frames(2);
   }

   @Test
   public void grabPushPullRelease() {
      toTitleMenu();
      press(53);
      until(() -> { if (MainCanvas.currentState == 10) press(53); return MainCanvas.currentState == 7 && !game.active; }, 3000);
      game.enterMode((byte) 12, (byte) 11);
      until(() -> MainCanvas.currentState == 7, 2000);
      int[] box = MapScreen.actors[0];   // full box at (128, 224); it may move right until its right edge is at 192
      assertTrue(walk(-2, () -> me().y >= 216));
      walk(-4, () -> me().direction == 3);
      assertTrue("hint icon beside the box", game.disabled && game.animFrames[0] == 0);
      press(53);
      assertEquals(87, me().state);
      hold(-4, 30);
      assertEquals("pushed to the end of its range", 160, box[0]);
      assertEquals(144, me().x);
      hold(-3, 30);
      assertEquals("pulled back", 128, box[0]);
      press(53);
      assertEquals("let go", 5, me().state);
      assertEquals(0, box[7]);

      // A full box (water level 3) needs the whole party: with two of three it does not move.
      Game.defaultMode = 2;
      press(53);
      assertEquals(87, me().state);
      hold(-4, 30);
      assertEquals(128, box[0]);
      Game.defaultMode = 3;
   }
}
