import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The title menu (state 2) and the screens its items open: help (5, with the story 23 and the key
 * help 26), settings (4) and about (6). Each test starts and ends on the title menu.
 */
public class TitleMenuTest extends GameTest {
   static void select(int item) {
      toTitleMenu();
      while (MainCanvas.menuIndex != item) {
         press(54);
      }
   }

   @Test
   public void leftAndRightCycleTheSixItems() {
      toTitleMenu();
      assertEquals(0, MainCanvas.menuIndex);
      for (int i = 1; i <= 6; ++i) {
         press(i % 2 == 0 ? 54 : -4);
         assertEquals(i % 6, MainCanvas.menuIndex);
      }
      press(52);
      assertEquals(5, MainCanvas.menuIndex);
      press(-3);
      assertEquals(4, MainCanvas.menuIndex);
      assertEquals(2, MainCanvas.currentState);
   }

   // The help popup opens over five frames, then up/down pick an entry and OK opens it once the
   // popup has closed; F2 steps back.
   @Test
   public void helpOpensTheStoryAndTheKeyHelp() {
      select(2);
      press(53);
      assertEquals(5, MainCanvas.currentState);
      frames(5);
      press(53);
      assertTrue(until(() -> MainCanvas.currentState == 23, 10));
      int scroll = canvas.creditsScroll;
      frames(20);
      assertEquals(scroll + 20, canvas.creditsScroll);
      press(-7);
      assertEquals(5, MainCanvas.currentState);
      frames(5);
      press(56);
      assertEquals(1, MainCanvas.menuIndex);
      press(53);
      assertTrue(until(() -> MainCanvas.currentState == 26, 10));
      press(-7);
      assertEquals(5, MainCanvas.currentState);
      press(-7);
      assertTrue(until(() -> MainCanvas.currentState == 2, 10));
   }

   // Without a sound device the player cannot start, so only the switch the music follows is seen.
   @Test
   public void settingsFlipSoundAndGoBack() {
      select(3);
      press(53);
      assertEquals(4, MainCanvas.currentState);
      boolean sound = MainCanvas.soundEnabled;
      press(-4);
      assertNotEquals(sound, MainCanvas.soundEnabled);
      press(-6);
      assertEquals(sound, MainCanvas.soundEnabled);
      press(50);
      assertNotEquals(sound, MainCanvas.soundEnabled);
      press(52);
      press(-7);
      assertEquals(sound, MainCanvas.soundEnabled);
      assertEquals(2, MainCanvas.currentState);
   }

   @Test
   public void aboutShowsAndF2GoesBack() {
      select(4);
      press(-5);
      assertEquals(6, MainCanvas.currentState);
      frames(3);
      press(-7);
      assertEquals(2, MainCanvas.currentState);
   }
}
