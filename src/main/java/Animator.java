import javax.microedition.media.Manager;

/**
 * Sound: a short tone per id (2 a play, 3 a cursor move, others effects), only when soundOn.
 */
public class Animator
{
  static boolean soundOn;

  void playSound(int id)
  {
    if (!soundOn) return;
    try {
      Manager.playTone(id == 3 ? 84 : 60 + id * 2, id == 3 ? 40 : 150, 80);
    }
    catch (Exception e) {
      // No sound device: play on without sound.
    }
  }

  static void playEffect(int id)
  {
    CardGameCanvas.sound.playSound(id);
  }
}
