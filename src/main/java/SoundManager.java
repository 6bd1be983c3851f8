import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music over MMAPI. Track 0 is the MIDI resource /music0.mid, looped. MainCanvas calls
 * play(0) on every painted frame while sound is on, so a track that is already playing goes on
 * untouched, and one that was stopped resumes. The player is created once per track; every failure
 * (no resource, no sound device) is caught and the game goes on without sound.
 */
public class SoundManager {
   private Player player;
   private int track = -1;

   public void play(int track) {
      try {
         if (this.track != track) {
            this.release();
            this.track = track;
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/music" + track + ".mid"), "audio/midi");
            this.player.setLoopCount(-1);
         }

         if (this.player != null && this.player.getState() != Player.STARTED) {
            this.player.start();
         }
      } catch (Exception e) {
      }
   }

   public void stop() {
      try {
         if (this.player != null && this.player.getState() == Player.STARTED) {
            this.player.stop();
         }
      } catch (Exception e) {
      }
   }

   public void release() {
      if (this.player != null) {
         this.player.close();
      }

      this.player = null;
      this.track = -1;
   }
}
