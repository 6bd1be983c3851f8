import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 21: stage 35's lone first enemy patrols, chases and hurts on contact, takes Tang Xiaoyi's blows and dies, opening a fence. */
public class EnemyTest extends GameTest {
   /** Steps toward the enemy until lined up with it, faces it unless they overlap, and attacks. */
   static boolean fight(Enemy e) {
      int dx = e.x - player().x, dy = e.y - player().y;
      if (player().state != 5) {
         return false;
      }
      if (Math.abs(dy) > 4) {
         press(dy > 0 ? -2 : -1);
      } else if (Math.abs(dx) > 20 || Math.abs(dx) >= 8 && player().direction != (dx > 0 ? 3 : 2)) {
         press(dx > 0 ? -4 : -3);
      } else {
         press(53);
      }
      return false;
   }

   /** One try: a new game when needed, stage 35 through the game's stage change, the fight. */
   static boolean fightOnce(boolean[] hurt) {
      enter(35, 34);
      Enemy keeper = game.enemies[0];   // alone at (432, 976), holds item 1: its death opens the fence, object 1
      int x0 = keeper.x, y0 = keeper.y;
      assertEquals(1, MapScreen.objects[1][3]);
      frames(60);
      assertTrue("patrols", keeper.x != x0 || keeper.y != y0);

      int hp = player().hp;
      canvas.keyPressed(-1);
      until(() -> player().y <= 1000, 200);
      canvas.keyReleased(-1);
      hurt[0] |= until(() -> player().hp < hp, 300);   // it closes in, and its blows hurt
      boolean over = until(() -> keeper.state == 7 || player().state == 7 || fight(keeper), 1500);
      hurt[0] |= player().hp < hp;
      if (!over || keeper.state != 7) {
         until(() -> MainCanvas.currentState != 7, 400);   // lost this one (the enemy moves at random): death, title
         return false;
      }
      assertTrue(keeper.hp <= 0);
      assertTrue("fence opened", until(() -> MapScreen.objects[1][3] == 0, 100));
      return true;
   }

   @Test
   public void fightOpensFenceAndContactHurts() {
      boolean[] hurt = {false};
      boolean won = fightOnce(hurt) || fightOnce(hurt) || fightOnce(hurt);
      assertTrue("killed", won);
      assertTrue("its blows hurt", hurt[0]);
   }
}
