import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Skills: 1 and 3 step the current character's skills, the charge bar fills, and 5 casts. */
public class SkillTest extends GameTest {
   /** Steps the cursor with 3 to the skill, waits for a full charge and casts. */
   static void cast(int skill) {
      until(() -> { if (game.cursor != skill) press(51); return game.cursor == skill; }, 10);
      assertTrue(until(() -> game.charge == 40, 60));
      press(53);
   }

   static int effects(int type) {
      int n = 0;
      for (int i = 0; i < Actor.effects.size(); ++i) {
         if (((int[]) Actor.effects.elementAt(i))[2] == type) ++n;
      }
      return n;
   }

   @Test
   public void eachCharacterCastsItsSkills() {
      enter(12, 11);
      Actor tang = lead(0);
      press(51);
      assertEquals(1, game.cursor);
      assertEquals(2, game.skillIcon);
      press(49);
      assertEquals(0, game.cursor);
      assertEquals(0, game.skillIcon);
      // Not yet charged: 5 does nothing.
      press(53);
      assertEquals(5, tang.state);
      cast(0);
      assertEquals(8, tang.state);
      assertTrue(game.charge < 40);
      assertTrue(until(() -> tang.state == 5, 20));
      // Tang Xiaoyi's shot pushes the light box at (352, 352) two tiles on from afar.
      hold(-4, 44);
      hold(-2, 48);
      hold(-4, 1);
      cast(1);
      assertEquals(21, tang.state);
      assertTrue(until(() -> MapScreen.actors[1][0] == 384, 30));
      game.hurtPlayer(1);
      assertEquals(2, tang.hp);
      // Mingxuan's mirror flies out and back.
      Actor mingxuan = lead(1);
      cast(1);
      assertEquals(21, mingxuan.state);
      assertTrue(until(() -> effects(89) == 1, 5));
      assertTrue(until(() -> effects(89) == 0, 20));
      // Linglong heals the whole party.
      Actor linglong = lead(2);
      // Of her three skills, 1 steps back and 3 forward.
      press(49);
      assertEquals(2, game.cursor);
      press(51);
      assertEquals(0, game.cursor);
      cast(1);
      assertEquals(21, linglong.state);
      assertTrue(until(() -> tang.hp == 3, 30));
      assertEquals(5, linglong.state);
   }

   @Test
   public void mingxuansLightWheelOrbitsItsFullCourse() {
      enter(24, 23);
      // Stage 24's event 15 teaches Mingxuan his third skill.
      hold(-1, 32);
      hold(-3, 62);
      play();
      Actor mingxuan = lead(1);
      assertEquals(3, mingxuan.level);
      cast(2);
      assertEquals(22, mingxuan.state);
      frames(1);
      for (int tick = 0; tick < 34; ++tick) {
         frames(1);
         assertEquals(1, effects(49));
         assertEquals(22, mingxuan.state);
      }
      assertTrue(until(() -> effects(49) == 0, 3));
      assertTrue(until(() -> mingxuan.state == 5, 3));
   }

   @Test
   public void aShotEndingTwiceInOneTickTakesNoOtherEffectWithIt() {
      enter(12, 11);
      Actor tang = lead(0);
      // A shot in its last tick over the light box, and another shot behind it in the list.
      tang.addEffect(MapScreen.actors[1][0], MapScreen.actors[1][1] + 1, 4, 0, 0, 0, 16, 16, 14, 0);
      tang.addEffect(tang.x, tang.y - 40, 4, 0, 0, 0, 16, 16, 0, 0);
      frames(1);
      assertEquals(1, effects(4));
   }
}
