import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 14 and 15: Linglong carries water with her water skill and lays ice on water (stage 12). */
public class WaterTest extends GameTest {
   static Actor me() {
      return game.sprites[Game.playerIndex];
   }

   static boolean walk(int key, Condition c) {
      boolean held = until(() -> { if (MainCanvas.currentState == 10) press(53); else if (me().state == 5) canvas.keyPressed(key); return c.holds(); }, 400);
      canvas.keyReleased(key);
      frames(2);
      return held;
   }

   static void keys(String keys) {
      for (char k : keys.toCharArray()) {
         press(k == 'r' ? -4 : k == 'l' ? -3 : k == 'u' ? -1 : k == 'd' ? -2 : 53);
         frames(k == '5' ? 40 : 2);
      }
   }

   static void toLinglong() {
      until(() -> { if (Game.playerIndex != 2 && me().state == 5) press(48); return Game.playerIndex == 2; }, 200);
      frames(20);
   }

   @Before
   public void toStage12() {
      if (MainCanvas.currentState != 7) {
         toTitleMenu();
         press(53);
         until(() -> { if (MainCanvas.currentState == 10) press(53); return MainCanvas.currentState == 7 && !game.active; }, 3000);
      }
      game.enterMode((byte) 12, (byte) 11);
      until(() -> MainCanvas.currentState == 7, 2000);
   }

   @Test
   public void carryWaterFromPoolToPit() {
      short[] pit = MapScreen.objects[9];   // half full
      walk(-2, () -> me().y >= 240);
      walk(-4, () -> me().x >= 672);
      walk(-1, () -> me().y <= 208);
      toLinglong();
      press(51);
      press(51);   // skill 3 of 3: the water skill
      until(() -> game.delay == 40, 100);
      press(53);
      assertTrue("carry mode", MapScreen.spotlightOn);
      press(-7);
      assertFalse("F2 leaves carry mode", MapScreen.spotlightOn);
      assertEquals(7, MainCanvas.currentState);

      until(() -> game.delay == 40, 100);
      press(53);
      keys("rrddd5");   // the cursor onto the pool, lift
      assertTrue(game.map.followMode);
      keys("uuuuuuulllll5");   // onto the pit, pour
      assertEquals("pit full", 2, pit[11]);
      assertFalse(MapScreen.spotlightOn);
   }

   @Test
   public void iceBridgeOverThePool() {
      walk(-4, () -> me().x >= 740);
      walk(-2, () -> me().y >= 232);
      walk(-3, () -> game.active);   // event 4: the skill shrine teaches the ice skill, level 1
      until(() -> { if (MainCanvas.currentState == 10) press(53); return !game.active && MainCanvas.currentState == 7; }, 2000);
      toLinglong();
      walk(-4, () -> me().x >= 720);
      walk(-2, () -> me().y >= 256);
      assertEquals("stopped at the water", 256, me().y);
      press(53);
      assertTrue("planning the path", Game.frozen);
      keys("dd");   // level 1 gives two blocks: the second key adds none
      assertEquals(1, game.map.followIndex);
      press(53);
      frames(20);
      assertFalse(Game.frozen);
      walk(-2, () -> me().y >= 288);
      assertEquals("walked onto the ice", 288, me().y);
   }
}
