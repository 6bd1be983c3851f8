import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What play offers around the stage itself: the game menu (F1, state 3), pause (F2 and
 * hideNotify, state 9) and death (wipe 15, "正在返回主界面" 21, title 2). A new game from the
 * title menu reaches play in stage 11 after the opening event's dialogs.
 */
public class PlayMenuTest extends GameTest {
   // The popup opens over five frames; OK closes it and then acts on the item, whose screen is
   // then shown once.
   static void choose(int item, int state) {
      frames(5);
      while (MainCanvas.menuIndex != item) {
         press(56);
      }
      press(53);
      assertTrue(until(() -> MainCanvas.currentState == state, 10));
      frames(1);
   }

   @Test
   public void gameMenuOffersPlayKeysSoundAndTitle() {
      assertTrue(toPlay());
      press(-6);
      assertEquals(3, MainCanvas.currentState);
      choose(0, 7);
      press(-6);
      choose(1, 27);
      press(54);
      assertEquals(1, MainCanvas.menuIndex);
      press(52);
      assertEquals(0, MainCanvas.menuIndex);
      press(-7);
      assertEquals(3, MainCanvas.currentState);
      choose(2, 29);
      boolean sound = MainCanvas.soundEnabled;
      press(-3);
      assertNotEquals(sound, MainCanvas.soundEnabled);
      press(-4);
      press(-7);
      assertEquals(3, MainCanvas.currentState);
      choose(3, 21);
      assertTrue(until(() -> MainCanvas.currentState == 2, 15));
   }

   // While paused the scene stands still: a held arrow moves nobody until F2 resumes. Coming
   // back (showNotify) keeps the pause.
   @Test
   public void f2AndHidingPauseAndF2Resumes() {
      assertTrue(toPlay());
      int y = player().y;
      canvas.keyPressed(-1);
      frames(2);
      assertTrue(player().y < y);
      press(-7);
      assertEquals(9, MainCanvas.currentState);
      y = player().y;
      frames(10);
      assertEquals(y, player().y);
      press(-7);
      assertEquals(7, MainCanvas.currentState);
      canvas.hideNotify();
      assertEquals(9, MainCanvas.currentState);
      canvas.showNotify();
      frames(2);
      assertEquals(9, MainCanvas.currentState);
      press(-7);
      assertEquals(7, MainCanvas.currentState);
   }

   // Stage 11 and its neighbours 12 to 14 hold no enemy (the nearest are in stage 15), so the
   // controlled character's hp is set to 0 directly instead of by an enemy's contact.
   @Test
   public void deathWipesAndReturnsToTheTitle() {
      assertTrue(toPlay());
      player().hp = 0;
      assertTrue(until(() -> MainCanvas.currentState == 15, 20));
      assertTrue(until(() -> MainCanvas.currentState == 21, 60));
      assertTrue(until(() -> MainCanvas.currentState == 2, 15));
   }
}
