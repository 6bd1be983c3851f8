import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking: the arrows move the controlled character, the camera and the party follow, and walls, NPCs, objects and boxes stop it. */
public class WalkTest extends GameTest {
   /** Runs frames, closing dialogs, until play runs with no event. */
   static void play() {
      until(() -> { if (MainCanvas.currentState == 10) press(53); return MainCanvas.currentState == 7 && !game.active; }, 3000);
   }

   /** Holds a direction (closing dialogs on the way) until the condition holds or n frames pass. */
   static void walk(int key, Condition c, int n) {
      until(() -> { if (MainCanvas.currentState == 10) press(53); else canvas.keyPressed(key); return c.holds(); }, n);
      canvas.keyReleased(key);
      frames(2);
   }

   static void hold(int key, int n) {
      walk(key, () -> false, n);
   }

   static Actor player() {
      return game.sprites[Game.playerIndex];
   }

   @Test
   public void arrowsMoveTheCharacterUntilSomethingBlocks() {
      toTitleMenu();
      press(53);
      play();
      assertEquals(11, game.stage);
      int camera = MapScreen.cameraX;
      hold(-4, 10);
      assertEquals(232, player().x);
      assertTrue(MapScreen.cameraX > camera);
      // The wall column at x 320 stops it.
      hold(-4, 40);
      assertEquals(304, player().x);
      // The next member takes over where the leader stands.
      press(48);
      frames(8);
      assertEquals(1, Game.playerIndex);
      assertEquals(304, player().x);
      assertTrue(game.sprites[0].hidden);
      game.enterMode((byte) 10, (byte) 14);
      play();
      // In stage 10 the NPC at (144, 144) stops it, then the object at (176, 96).
      hold(-4, 7);
      hold(-1, 100);
      assertEquals(152, player().y);
      hold(-4, 13);
      hold(-1, 20);
      assertEquals(184, player().x);
      assertEquals(104, player().y);
      game.enterMode((byte) 12, (byte) 11);
      play();
      // Past the tutorial's dialog, the box at (128, 224) stops it.
      hold(-3, 4);
      walk(-2, () -> player().y >= 208, 40);
      hold(-4, 30);
      assertEquals(112, player().x);
   }
}
