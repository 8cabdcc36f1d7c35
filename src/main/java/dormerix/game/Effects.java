package dormerix.game;

import dormerix.graphics.Image;
import java.awt.Color;
import java.util.Vector;

public final class Effects
{
    // each effect is { x, y, lifetime, age }: screen pixels and milliseconds
    private static Vector effects = new Vector();
    
    // kind 0, the only one, is a gem burst
    public static void spawn(final int kind, final float x, final float y, final long ms) {
        Effects.effects.addElement(new float[] { x, y, ms, 0.0f });
    }
    
    public static void update(final int dt) {
        // Walks backwards so that removing an expired effect does not skip the one that slides
        // into its place.
        for (int i = Effects.effects.size() - 1; i >= 0; --i) {
            final float[] effect = (float[])Effects.effects.elementAt(i);
            effect[3] += dt;
            if (effect[3] >= effect[2]) {
                Effects.effects.removeElementAt(i);
            }
        }
    }
    
    // a white burst that shrinks over its lifetime
    public static void draw() {
        Image.graphics.setColor(Color.WHITE);
        for (int i = 0; i < Effects.effects.size(); ++i) {
            final float[] effect = (float[])Effects.effects.elementAt(i);
            // The radius shrinks linearly to zero, so a burst halfway through its lifetime has a
            // quarter of the cell size as its radius.
            final int radius = (int)(Board.cellSize / 2.0f * (1.0f - effect[3] / effect[2]));
            Image.graphics.fillOval((int)effect[0] - radius, (int)effect[1] - radius, 2 * radius, 2 * radius);
        }
    }
}
