package dormerix.graphics;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class Image
{
    // the frame being painted, handed over by the game's paint
    public static Graphics2D graphics;
    private BufferedImage pixels;
    
    public Image(final BufferedImage pixels) {
        this.pixels = pixels;
    }
    
    // draws the image centred at x, y
    public final void draw(final float x, final float y) {
        // Rounds the corner after halving, so images of odd size land within half a pixel of the
        // centre.
        Image.graphics.drawImage(this.pixels, Math.round(x - this.pixels.getWidth() / 2.0f), Math.round(y - this.pixels.getHeight() / 2.0f), null);
    }
}
