/*
 * Starts the game on the canvas and runs a frame loop thread that repaints and services repaints,
 * aiming for 90 ms a frame with at least 10 ms of sleep. pauseApp and destroyApp stop the loop by
 * clearing its thread field, and startApp starts a fresh thread when none is set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the canvas and repaints it about every 90 ms from a loop thread.
 */
public class GameMIDlet extends MIDlet implements Runnable
{
  static int frameCounter;
  static GameMIDlet instance;
  private CardGameCanvas canvas;
  private volatile Thread loop;

  protected void startApp()
  {
    instance = this;
    if (this.canvas == null) this.canvas = new CardGameCanvas();
    Display.getDisplay(this).setCurrent(this.canvas);
    if (this.loop == null) {
      this.loop = new Thread(this);
      this.loop.start();
    }
  }

  protected void pauseApp()
  {
    this.loop = null;
  }

  protected void destroyApp(boolean unconditional)
  {
    this.loop = null;
  }

  public void run()
  {
    Thread self = Thread.currentThread();
    // The loop ends once loop no longer points at this thread, so an old thread exits after a
    // pause even when startApp has started another.
    while (this.loop == self) {
      long start = System.currentTimeMillis();
      this.canvas.repaint();
      this.canvas.serviceRepaints();
      frameCounter++;
      long wait = 90 - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(wait > 10 ? wait : 10);
      }
      catch (InterruptedException e) {
        // Goes on with the next frame.
      }
    }
  }

  static void exitGame()
  {
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }
}
