/*
 * Loads a class-path resource as an Image and fails at once: a missing resource throws
 * IllegalArgumentException naming the path, and a read error is rethrown unchecked so callers need
 * no throws clause.
 */
package dormerix.graphics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import javax.imageio.ImageIO;

public final class ImageLoader
{
    // reads the class-path resource at path, such as "/gameplay/marker.png"
    public static Image load(final String path) {
        final URL url = ImageLoader.class.getResource(path);
        if (url == null) {
            throw new IllegalArgumentException("missing image " + path);
        }
        try {
            return new Image(ImageIO.read(url));
        }
        catch (final IOException e) {
            throw new UncheckedIOException("cannot read image " + path, e);
        }
    }
}
