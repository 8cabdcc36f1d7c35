/*
 * Drives Board through games built by the Game constructor, stepping update in 16 ms frames until
 * gems settle, and checks clearing, scoring, refilling, bonus creation, progress and blocked runs.
 * rig replaces every type with a pattern that holds no run and sets turn 0, so each test plants
 * just the run it needs and that run scores.
 */
package dormerix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public final class BoardTest
{
    private Board board;
    
    // a new game as Game starts it, with the opening fill settled
    private void start(final int mode) {
        new Game(mode);
        this.board = GameState.board;
        this.settle();
    }
    
    private void settle() {
        // A thousand 16 ms frames, sixteen simulated seconds, for every gem to land.
        for (int i = 0; i < 1000; ++i) {
            this.board.update(16);
        }
    }
    
    // a board on which no two neighbours share a type, after the first move
    private void rig() {
        for (int col = 0; col < Board.columns; ++col) {
            for (int row = 0; row < Board.rows; ++row) {
                // Sideways neighbours differ by 1 and 2, vertical ones by 3 and 6, none a multiple
                // of 7, so no run of three; for example cell (0, 7) is 21 % 7 = 0.
                this.board.grid[col][row].type = (col + 3 * row) % 7;
            }
        }
        Score.turn = 0;
    }
    
    @Test
    public void openingFillSettlesFullWithNoRunAndNoPoints() {
        new Game(1);
        this.board = GameState.board;
        // a run in the falling fill, cleared once it lands
        final Gem rigged = this.board.grid[0][7];
        for (int col = 0; col < 3; ++col) {
            this.board.grid[col][7].type = 3;
        }
        this.settle();
        // The planted run was cleared, so a new gem fills its cell.
        assertNotSame(rigged, this.board.grid[0][7]);
        for (int col = 0; col < Board.columns; ++col) {
            for (int row = 0; row < Board.rows; ++row) {
                final Gem gem = this.board.grid[col][row];
                // Every gem has landed exactly on its cell centre.
                assertEquals(Board.cellCenterY(row), gem.y, 0.0f);
                if (col + 2 < Board.columns) {
                    assertFalse(gem.type == this.board.grid[col + 1][row].type && gem.type == this.board.grid[col + 2][row].type);
                }
                if (row + 2 < Board.rows) {
                    assertFalse(gem.type == this.board.grid[col][row + 1].type && gem.type == this.board.grid[col][row + 2].type);
                }
            }
        }
        // The cleared opening run scored nothing while turn was -1.
        assertEquals(0, Score.points);
    }
    
    @Test
    public void runOfThreeIsClearedScoredAndRefilled() {
        this.start(0);
        this.rig();
        // With (0, 7) already type 0 this makes a run of three along the bottom row.
        this.board.grid[1][7].type = 0;
        this.board.grid[2][7].type = 0;
        final Gem above = this.board.grid[1][6];
        this.board.update(16);
        assertEquals(3 * GameState.pointsPerGem, Score.points);
        // The gem above drops into the cleared cell within the same update.
        assertSame(above, this.board.grid[1][7]);
        this.settle();
        for (int col = 0; col < Board.columns; ++col) {
            for (int row = 0; row < Board.rows; ++row) {
                assertNotNull(this.board.grid[col][row]);
            }
        }
    }
    
    @Test
    public void runOfFourInMovesModeEarnsBombInRefill() {
        this.start(1);
        this.rig();
        for (int col = 1; col < 4; ++col) {
            this.board.grid[col][7].type = 0;
        }
        boolean bomb = false;
        // Up to 200 frames watching the top row, where refilled gems enter, for a bomb; (0, 7)
        // plus columns 1 to 3 make the run of four.
        for (int i = 0; i < 200 && !bomb; ++i) {
            this.board.update(16);
            for (int col = 0; col < Board.columns; ++col) {
                bomb |= this.board.grid[col][0] != null && this.board.grid[col][0].type == Gem.bombType;
            }
        }
        assertTrue(bomb);
    }
    
    @Test
    public void bombInRunClearsItsBlock() {
        this.start(0);
        this.rig();
        // Two type-5 gems and a bomb in columns 1 to 3 form the run; run 3 plus block 9 less the 2
        // shared cells is 10 gems.
        this.board.grid[1][3].type = 5;
        this.board.grid[2][3].type = 5;
        this.board.grid[3][3].type = Gem.bombType;
        this.board.update(16);
        // the run (1..3, 3) and the block (2..4, 2..4)
        assertEquals(10 * GameState.pointsPerGem, Score.points);
    }
    
    @Test
    public void progressRisesWithClearedGemsAndStopsAtOne() {
        this.start(2);
        this.rig();
        // A hundred gems fill the bar, so three add 0.03, giving 1.015, which is held at 1.
        GameState.progress = 0.985f;
        this.board.grid[1][7].type = 0;
        this.board.grid[2][7].type = 0;
        this.board.update(16);
        assertEquals(1.0f, GameState.progress, 0.0f);
    }
    
    @Test
    public void runHoldingBlockedGemIsNotTurned() {
        this.start(1);
        this.rig();
        this.board.grid[1][7].type = Gem.blockedType;
        final Gem first = this.board.grid[0][7];
        // A drag along the bottom row from the first cell across the blocked gem at (1, 7).
        GameState.dragStartX = 30.0f;
        GameState.dragStartY = 450.0f;
        GameState.dragEndX = 150.0f;
        GameState.dragEndY = 450.0f;
        this.board.update(16);
        this.board.rotateSelection();
        // Neither the grid changed nor did a turn start.
        assertSame(first, this.board.grid[0][7]);
        assertEquals(0.0f, Board.rotationAngle, 0.0f);
    }
}
