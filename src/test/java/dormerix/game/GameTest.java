/*
 * Checks the mouse path through Game: presses, drags and releases made at cell centres record the
 * drag in GameState, one board frame turns it into a selection, and the release turns the run
 * over. Each test first starts a moves-mode game and lets it settle, so a release finds the board
 * settled.
 */
package dormerix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.MouseEvent;
import org.junit.Test;

public final class GameTest
{
    private Game game;
    private Board board;
    
    private void start() {
        this.game = new Game(1);
        this.board = GameState.board;
        for (int i = 0; i < 1000; ++i) {
            this.board.update(16);
        }
    }
    
    // a mouse event at the centre of that cell
    private MouseEvent at(final int col, final int row) {
        // Board offsets are added back because the handlers subtract them.
        return new MouseEvent(this.game, MouseEvent.MOUSE_DRAGGED, 0L, 0, (int)(Board.offsetX + Board.cellCenterX(col)), (int)(Board.offsetY + Board.cellCenterY(row)), 1, false);
    }
    
    // press at the first cell, drag to the second, one frame, release
    private void drag(final int fromCol, final int fromRow, final int toCol, final int toRow) {
        this.game.mousePressed(this.at(fromCol, fromRow));
        this.game.mouseDragged(this.at(toCol, toRow));
        // The release turns over the run that Board.update made of the drag, so a frame must run
        // between drag and release.
        this.board.update(16);
        this.game.mouseReleased(this.at(toCol, toRow));
    }
    
    @Test
    public void dragAcrossRowTurnsItOverAndCountsMove() {
        this.start();
        final Gem first = this.board.grid[0][7];
        final Gem last = this.board.grid[2][7];
        this.drag(0, 7, 2, 7);
        // A run of three turned over swaps its ends.
        assertSame(last, this.board.grid[0][7]);
        assertSame(first, this.board.grid[2][7]);
        for (int i = 0; i < 100; ++i) {
            this.board.update(16);
        }
        // Once the turn settles one move is spent, 20 to 19, and turn goes from -1 to 0.
        assertEquals(19, GameState.movesLeft);
        assertEquals(0, Score.turn);
    }
    
    @Test
    public void pressOffBoardAndReleaseAfterGameOverTurnNothing() {
        this.start();
        final Gem first = this.board.grid[0][7];
        // Row 8 lies below the board, so the press records no drag.
        this.drag(0, 8, 2, 8);
        assertSame(first, this.board.grid[0][7]);
        this.game.mousePressed(this.at(0, 7));
        this.game.mouseDragged(this.at(2, 7));
        this.board.update(16);
        // With no moves left mode 1 is over, so the release turns nothing.
        GameState.movesLeft = 0;
        this.game.mouseReleased(this.at(2, 7));
        assertSame(first, this.board.grid[0][7]);
        assertEquals(0.0f, Board.rotationAngle, 0.0f);
    }
}
