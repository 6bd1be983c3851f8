import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Issue 5: Collision's draw queue as MainCanvas.paint flushes it, and the box and tile-flag tests
 * under walking and the stage exits, seen through the game in stage 11.
 */
public class DrawQueueTest extends GameTest {
   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   // Deeper commands land on top whatever the queue order, equal depths keep the queue order, and
   // the next paint starts from an empty queue. Two frames: the sort leaves commandOrder permuted.
   // Coordinates are the camera's: on the title screen, or in play when another test ran first.
   @Test
   public void paintDrawsQueueInDepthOrder() {
      if (MainCanvas.currentState != 7) {
         toTitleMenu();
      }
      Image screen = Image.createImage(240, 320);
      for (int frame = 0; frame < 2; ++frame) {
         int x = MapScreen.cameraX;
         int y = MapScreen.cameraY;
         Collision.drawRect((byte) 1, x, y, 20, 20, true, 20, 0xFF0000, 20000);
         Collision.drawRect((byte) 1, x, y, 20, 20, true, 20, 0x0000FF, 19000);
         Collision.drawRect((byte) 1, x + 30, y, 20, 20, true, 20, 0x00FF00, 19000);
         Collision.drawRect((byte) 1, x + 30, y, 20, 20, true, 20, 0xFFFF00, 19000);
         canvas.paint(screen.getGraphics());
         assertEquals(0xFF0000, pixel(screen, 10, 10));
         assertEquals(0xFFFF00, pixel(screen, 40, 10));
      }
      canvas.paint(screen.getGraphics());
      assertNotEquals(0xFF0000, pixel(screen, 10, 10));
   }

   // Stage 11's door zone (112, 224, 32, 32) covers x 112..144 and y 192..224 (bottom y); the
   // character's footprint is 16 by 8 above its x, y. Game.checkExits raises the door hint
   // (atDoor) through Collision.intersects while the two meet.
   @Test
   public void doorHintFollowsTheBoxTest() {
      toPlay();
      assertTrue(walkUntil(-3, () -> player().x == 100, 60));
      assertTrue(walkUntil(-2, () -> player().y == 188, 60));
      assertFalse(game.atDoor);
      assertTrue(walkUntil(-2, () -> player().y == 200, 60));
      assertTrue(game.atDoor);
      // A top-y reading would put the zone at 224..256 and keep the hint on here.
      assertTrue(walkUntil(-2, () -> player().y == 236, 60));
      assertFalse(game.atDoor);
      assertTrue(walkUntil(-1, () -> player().y == 200, 60));
      assertTrue(walkUntil(-3, () -> player().x == 92, 60));
      assertFalse(game.atDoor);
      // Touching edges count (x 96..112 against the zone's left edge 112).
      assertTrue(walkUntil(-4, () -> player().x == 96, 60));
      assertTrue(game.atDoor);
   }

   // MapScreen's tile tests read bits of the tile's flag word: stage 11's floor word is 0xC002
   // (bits 15, 14, 1; bit 15 is the short's sign bit) and its wall word is 0.
   @Test
   public void tileFlagBitsDecideWhereWalkingGoes() {
      assertTrue(Collision.hasFlag((short) 0xC002, 15));
      assertTrue(Collision.hasFlag((short) 0xC002, 1));
      assertFalse(Collision.hasFlag((short) 0xC002, 0));
      assertFalse(Collision.hasFlag(0, 15));
      toPlay();
      assertTrue(game.map.isClearForActors(200, 136) && game.map.isWalkable(200, 136));
      assertFalse(game.map.isClearForActors(8, 136) || game.map.isWalkable(8, 136));
   }
}
