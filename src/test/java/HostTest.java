import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HostTest
{
  @Test
  public void soundPromptPaintsAndAnswers()
  {
    CardGameCanvas c = GameTestHost.canvas();
    CardGameCanvas.setScreen((byte)24);
    Image image = GameTestHost.paint(c);
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
    assertEquals(0, pixel[0] & 0xffffff);
    GameTestHost.press(c, -5);
    assertEquals(-3, CardGameCanvas.currentScreen);
  }
}
