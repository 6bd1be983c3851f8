import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: grabbing, pushing, pulling and letting go of a box in the tutorial stage 12. */
public class BoxTest extends GameTest {
   @Test
   public void grabPushPullRelease() {
      enter(12, 11);
      int[] box = MapScreen.actors[0];   // full box at (128, 224); it may move right until its right edge is at 192
      assertTrue(walk(-2, () -> player().y >= 216));
      walk(-4, () -> player().direction == 3);
      assertTrue("hint icon beside the box", game.hintShown && game.hintRect[0] == 0);
      press(53);
      assertEquals(87, player().state);
      hold(-4, 30);
      assertEquals("pushed to the end of its range", 160, box[0]);
      assertEquals(144, player().x);
      hold(-3, 30);
      assertEquals("pulled back", 128, box[0]);
      press(53);
      assertEquals("let go", 5, player().state);
      assertEquals(0, box[7]);

      // A full box (water level 3) needs the whole party: with two of three it does not move.
      Game.defaultMode = 2;
      press(53);
      assertEquals(87, player().state);
      hold(-4, 30);
      assertEquals(128, box[0]);
      Game.defaultMode = 3;
   }
}
