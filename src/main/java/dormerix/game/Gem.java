/*
 * Holds one gem: its type, its pixel position, the y it falls towards and its offsets from the
 * pivot of a turning run. fallTo sets a new landing y and at once stores the gem in the board's
 * grid at the cell under that y, so the grid follows targetY while update moves y towards it at
 * fallSpeed. draw picks an image by type and, while Board.rotationAngle is positive, draws a gem
 * of the turning run rotated round the pivot instead of at x, y.
 */
package dormerix.game;

import dormerix.graphics.Image;
import dormerix.graphics.ImageLoader;

public final class Gem
{
    // plain types are 0 to typeCount - 1
    public static int typeCount = 7;
    public static int bombType = 7;
    public static int crossType = 8;
    public static int diagonalType = 9;
    public static int colorBombType = 10;
    public static int randomBlastType = 11;
    // 100 or more: Board.dropColumn lets it not fall
    public static int blockedType = 100;
    // pixels a millisecond
    private static float fallSpeed = 0.8f;
    private static Image[] images;
    private static Image blockedImage;
    public int type;
    public float x;
    public float y;
    public float targetY;
    public boolean marked;
    public float pivotOffsetX;
    public float pivotOffsetY;
    
    public static void loadImages() {
        // Sized randomBlastType + 1, twelve slots: plain types 0 to 6 and bonuses 7 to 11; the
        // blocked type 100 has its own image.
        Gem.images = new Image[Gem.randomBlastType + 1];
        for (int i = 0; i < Gem.images.length; ++i) {
            Gem.images[i] = ImageLoader.load("/gameplay/gem_" + i + ".png");
        }
        Gem.blockedImage = ImageLoader.load("/gameplay/gem_blocked.png");
    }
    
    public final void init(final int type, final float x, final float y) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.targetY = y;
        this.marked = false;
        // -1000 means not in a turning run
        this.pivotOffsetX = -1000.0f;
        this.pivotOffsetY = -1000.0f;
    }
    
    // sets where the gem lands and puts it into the board's grid at that cell
    public final void fallTo(final float y) {
        this.targetY = y;
        // getRow reads targetY, so it must be set first or the gem would be stored at its old
        // cell.
        GameState.board.grid[this.getColumn()][this.getRow()] = this;
    }
    
    public final int getColumn() {
        // Truncates: with a cellSize of 60, x 150 gives column 2.
        return (int)(this.x / Board.cellSize);
    }
    
    public final int getRow() {
        return (int)(this.targetY / Board.cellSize);
    }
    
    public final void update(final int dt) {
        if (this.y < this.targetY) {
            // At 0.8 pixels a millisecond a 16 ms frame moves 12.8 pixels; the clamp below stops
            // it overshooting its cell.
            this.y += Gem.fallSpeed * dt;
            if (this.y > this.targetY) {
                this.y = this.targetY;
            }
        }
    }
    
    public final boolean isIdle() {
        return this.y >= this.targetY;
    }
    
    public final void draw() {
        float drawX = this.x;
        float drawY = this.y;
        // a gem of a turning run swings round the pivot to its mirrored cell
        if (Board.rotationAngle > 0.0f && (this.pivotOffsetX != -1000.0f || this.pivotOffsetY != -1000.0f)) {
            // Either offset may still hold the -1000 marker; that axis then counts as 0.
            final float offsetX = this.pivotOffsetX == -1000.0f ? 0.0f : this.pivotOffsetX;
            final float offsetY = this.pivotOffsetY == -1000.0f ? 0.0f : this.pivotOffsetY;
            final double angle = Math.toRadians(Board.rotationAngle);
            // Standard 2D rotation of the offset by the angle, added to the pivot.
            drawX = Board.pivotX + (float)(offsetX * Math.cos(angle) - offsetY * Math.sin(angle));
            drawY = Board.pivotY + (float)(offsetX * Math.sin(angle) + offsetY * Math.cos(angle));
        }
        // blockedType is 100, past the end of images, so it needs this separate image.
        final Image image = this.type == Gem.blockedType ? Gem.blockedImage : Gem.images[this.type];
        image.draw(drawX + Board.offsetX, drawY + Board.offsetY);
    }
}
