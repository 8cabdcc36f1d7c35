package dormerix.game;

import dormerix.graphics.Image;

public final class SelectionRenderer
{
    // frames of Board.selectImages a second
    private static int frameRate = 30;
    
    // x, y is the centre of the run's first cell in board coordinates
    public static void draw(final float x, final float y, final int length, final boolean horizontal) {
        // The frame index follows wall time: with n images, the loop repeats every n/30 seconds.
        final Image frame = Board.selectImages[(int)(System.currentTimeMillis() * SelectionRenderer.frameRate / 1000L % Board.selectImages.length)];
        // Uses <=, so length + 1 cells are drawn. length counts steps from the first cell.
        for (int i = 0; i <= length; ++i) {
            if (horizontal) {
                frame.draw(x + i * Board.cellSize + Board.offsetX, y + Board.offsetY);
            }
            else {
                frame.draw(x + Board.offsetX, y + i * Board.cellSize + Board.offsetY);
            }
        }
    }
}
