import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Save statue, heart stones and Continue, saved and loaded in the in-memory RMS of one JVM. */
public class SaveTest extends GameTest {
   /** Runs frames, closing dialogs, until play runs with no event. */
   static void play() {
      until(() -> { if (MainCanvas.currentState == 10) press(53); return MainCanvas.currentState == 7 && !game.active; }, 3000);
   }

   /** Holds a direction (closing dialogs on the way) until the condition holds or 400 frames pass. */
   static void walk(int key, Condition c) {
      until(() -> { if (MainCanvas.currentState == 10) press(53); else canvas.keyPressed(key); return c.holds(); }, 400);
      canvas.keyReleased(key);
      frames(2);
   }

   /** From play or the title to the title menu, then opens its item n. */
   static void title(int item) {
      if (MainCanvas.currentState == 7) {
         press(-6);
         press(-1);
         press(53);
         until(() -> MainCanvas.currentState == 2, 100);
      }
      toTitleMenu();
      while (MainCanvas.menuIndex != item) press(-4);
      press(53);
      play();
   }

   static Actor player() {
      return game.sprites[Game.playerIndex];
   }

   @Test
   public void continueBringsBackStagePartySkillsAndFlags() throws Exception {
      title(1);
      press(48);
      frames(30);
      game.enterMode((byte) 12, (byte) 11);
      play();
      walk(-2, () -> player().y >= 236);
      walk(-4, () -> Game.cells[8][1] == 1);
      play();
      assertEquals(2, game.mode);
      canvas.saveGame();
      title(1);
      assertEquals(11, game.stage);
      title(0);
      assertEquals(12, game.stage);
      assertEquals(1, Game.playerIndex);
      assertEquals(1, Game.order[0]);
      assertEquals(2, game.mode);
      assertEquals(1, Game.cells[2][1]);
      assertEquals(1, Game.cells[8][1]);
   }

   @Test
   public void saveStatueHealsAndSaves() {
      title(1);
      game.enterMode((byte) 112, (byte) 110);
      play();
      player().hp = 1;
      walk(-4, () -> player().x >= 208);
      walk(-1, () -> false);
      press(53);
      assertEquals(10, MainCanvas.currentState);
      assertEquals("--游戏已保存----体力已恢复--", MainCanvas.dialogLines[MainCanvas.dialogId]);
      play();
      for (Actor a : game.sprites) {
         assertEquals(a.maxHp, a.hp);
      }
      assertTrue(canvas.hasSave);
      title(0);
      assertEquals(112, game.stage);
      assertEquals(player().maxHp, player().hp);
   }

   @Test
   public void heartStoneRaisesMaxHpUpToSixAndStaysTaken() throws Exception {
      title(1);
      game.enterMode((byte) 112, (byte) 110);
      play();
      walk(-4, () -> player().x >= 300);
      walk(-2, () -> player().y >= 256);
      assertEquals(4, player().maxHp);
      assertEquals(4, player().hp);
      assertEquals(1, MapScreen.objects[3][3]);
      canvas.saveGame();
      title(1);
      title(0);
      assertEquals(1, MapScreen.objects[3][3]);
      walk(-4, () -> player().x >= 300);
      walk(-2, () -> player().y >= 256);
      assertEquals(4, player().maxHp);
      // with the other hearts taken: the heart of stage 110 keeps the maximum at 6
      player().maxHp = 6;
      game.enterMode((byte) 110, (byte) 15);
      play();
      walk(-2, () -> player().y >= 300);
      walk(-4, () -> player().x >= 600);
      assertEquals(6, player().maxHp);
      assertEquals(1, MapScreen.objects[0][3]);
   }
}
