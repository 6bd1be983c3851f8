import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 14 and 15: Linglong carries water with her water skill and lays ice on water (stage 12). */
public class WaterTest extends GameTest {
   static void keys(String keys) {
      for (char k : keys.toCharArray()) {
         press(k == 'r' ? -4 : k == 'l' ? -3 : k == 'u' ? -1 : k == 'd' ? -2 : 53);
         frames(k == '5' ? 40 : 2);
      }
   }

   @Before
   public void toStage12() {
      enter(12, 11);
   }

   @Test
   public void carryWaterFromPoolToPit() {
      short[] pit = MapScreen.objects[9];   // half full
      walk(-2, () -> player().y >= 240);
      walk(-4, () -> player().x >= 672);
      walk(-1, () -> player().y <= 208);
      lead(2);
      press(51);
      press(51);   // skill 3 of 3: the water skill
      until(() -> game.charge == 40, 100);
      press(53);
      assertTrue("carry mode", MapScreen.spotlightOn);
      press(-7);
      assertFalse("F2 leaves carry mode", MapScreen.spotlightOn);
      assertEquals(7, MainCanvas.currentState);

      until(() -> game.charge == 40, 100);
      press(53);
      keys("rrddd5");   // the cursor onto the pool, lift
      assertTrue(game.map.followMode);
      keys("uuuuuuulllll5");   // onto the pit, pour
      assertEquals("pit full", 2, pit[11]);
      assertFalse(MapScreen.spotlightOn);
   }

   @Test
   public void iceBridgeOverThePool() {
      walk(-4, () -> player().x >= 740);
      walk(-2, () -> player().y >= 232);
      walk(-3, () -> game.active);   // event 4: the skill shrine teaches the ice skill, level 1
      play();
      lead(2);
      walk(-4, () -> player().x >= 720);
      walk(-2, () -> player().y >= 256);
      assertEquals("stopped at the water", 256, player().y);
      press(53);
      assertTrue("planning the path", Game.frozen);
      keys("dd");   // level 1 gives two blocks: the second key adds none
      assertEquals(1, game.map.followIndex);
      press(53);
      frames(20);
      assertFalse(Game.frozen);
      walk(-2, () -> player().y >= 288);
      assertEquals("walked onto the ice", 288, player().y);
   }
}
