/*
 * Saves a game to the in-memory record store and reloads it, checking what Continue restores. Each
 * test opens a title menu item through title, which first leaves play by the game menu when
 * needed. One test covers stage, controlled member, party order, mode and event flags. One covers
 * the statue that heals everyone and sets hasSave. One covers a heart stone that stays taken after
 * reloading.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Save statue, heart stones and Continue, saved and loaded in the in-memory RMS of one JVM. */
public class SaveTest extends GameTest {
   /** From play or the title to the title menu, then opens its item n. */
   static void title(int item) {
      if (MainCanvas.currentState == 7) {
         // F1 opens the game menu, up moves to its title entry, and the wait lets the return
         // screen pass before state 2.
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

   @Test
   public void continueBringsBackStagePartySkillsAndFlags() throws Exception {
      title(1);
      // Key 0 hands control to member 1, which the load must restore.
      press(48);
      frames(30);
      enter(12, 11);
      walk(-2, () -> player().y >= 236);
      // Walking right stops once event flag cells[8][1] is set; play then runs that scene to its
      // end.
      walk(-4, () -> Game.cells[8][1] == 1);
      play();
      assertEquals(2, game.mode);
      canvas.saveGame();
      // A fresh game in stage 11 first, so the stage 12 checks after Continue can only come from
      // the save.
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
      enter(112, 110);
      player().hp = 1;
      walk(-4, () -> player().x >= 208);
      // The condition never holds, so this walks up into the statue for as long as walk allows.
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
      enter(112, 110);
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
      enter(110, 15);
      walk(-2, () -> player().y >= 300);
      walk(-4, () -> player().x >= 600);
      assertEquals(6, player().maxHp);
      assertEquals(1, MapScreen.objects[0][3]);
   }
}
