/*
 * Runs a grid-based falling-gem board: reset fills every cell with a new gem, and each call to
 * update advances gem motion and any row or column reversal, then, once nothing moves, finds runs
 * of three or more, removes marked gems for points, drops gems down and refills empty cells from
 * the top. Board-wide state lives in static fields shared with the rest of the game: grid size,
 * cell size, the current drag selection, the rotation angle and pivot, and the counters that place
 * an earned bonus gem among the refilled gems. A drag gesture read from GameState becomes a
 * selected straight run; rotateSelection reverses that run, and update counts a move when the
 * rotation finishes. reset must be called before update or draw, because the grid and gem list are
 * null until then.
 */
package dormerix.game;

import dormerix.util.Rng;
import dormerix.graphics.Image;
import dormerix.graphics.ImageLoader;
import java.util.Vector;

public final class Board
{
    /**
     * Progress added per removed gem in game mode 2, scaled by GameState.pointsPerGem.
     */
    private static float progressRate = 0.01f;
    public static int columns = 8;
    public static int rows = 8;
    public static float offsetX;
    public static float offsetY;
    public static float cellSize;
    public static int colorCount;
    /**
     * Selection bounds in cell indices; update sets them to -10 at the start of each frame, so a
     * selection exists only while a drag is active.
     */
    private static int selStartColumn;
    private static int selStartRow;
    private static int selEndColumn;
    private static int selEndRow;
    /**
     * Fifteen numbered selection frames, filled by loadImages.
     */
    static Image[] selectImages;
    /**
     * Zero-based position, in spawn order, of the refilled gem that takes bonusSpawnType; -1 means
     * no bonus gem is pending.
     */
    private static int bonusSpawnIndex;
    private static int bonusSpawnType;
    /**
     * Counts gems spawned since the last reset to zero, so spawnGem can tell which spawn matches
     * bonusSpawnIndex.
     */
    private static int spawnCounter;
    /**
     * Rotation angle in degrees; 0 means idle, and anything above 0 means a reversal animation is
     * running around pivotX and pivotY.
     */
    public static float rotationAngle;
    public static float pivotX;
    public static float pivotY;
    private int removedCount;
    /**
     * Every live gem, including gems that have left the grid while falling; update and draw walk
     * this list rather than the grid.
     */
    private Vector gems;
    /**
     * Indexed as grid[column][row], with row 0 at the top.
     */
    public Gem[][] grid;
    static Image markerImage;
    /**
     * Milliseconds the board has spent full and settled without a break.
     */
    private static long idleTime;
    private boolean bombPending;
    private boolean diagonalPending;
    private boolean colorBombPending;
    private boolean crossPending;
    private boolean randomBlastPending;
    /**
     * Scratch buffer for markRandom, holding each cell as row * columns + column.
     */
    private static int[] freeCells;
    
    /**
     * Needs cellSize from the static initializer. With 8 columns of 60 pixels, offsetX is 240 -
     * 0.5 * 8 * 60 = 0, which centres the board on a 480-pixel-wide screen.
     */
    public static void loadImages() {
        ImageLoader.load("/gameplay/select.png");
        Board.selectImages = new Image[15];
        for (int i = 0; i < Board.selectImages.length; ++i) {
            Board.selectImages[i] = ImageLoader.load("/gameplay/select_" + (i + 1) + ".png");
        }
        Board.markerImage = ImageLoader.load("/gameplay/marker.png");
        Board.offsetX = 240.0f - 0.5f * Board.columns * Board.cellSize;
        Board.offsetY = 180.0f;
    }
    
    public Board() {
        this.removedCount = 0;
        this.gems = null;
        this.grid = null;
        this.bombPending = false;
        this.diagonalPending = false;
        this.colorBombPending = false;
        this.crossPending = false;
        this.randomBlastPending = false;
    }
    
    /**
     * The grid is allocated only once and then cleared. spawnGem runs in row-major order, so each
     * new gem's left and upper neighbours already exist when it is placed.
     */
    public final void reset() {
        if (this.grid == null) {
            this.grid = new Gem[Board.columns][Board.rows];
        }
        for (int i = 0; i < Board.columns; ++i) {
            for (int j = 0; j < Board.rows; ++j) {
                this.grid[i][j] = null;
            }
        }
        this.gems = new Vector();
        for (int i = 0; i < Board.rows; ++i) {
            for (int j = 0; j < Board.columns; ++j) {
                this.spawnGem(j, i);
            }
        }
        Board.rotationAngle = 0.0f;
    }
    
    /**
     * Places a new gem above the board and sends it falling to the centre of its cell. A gem bound
     * for row 1 with 60-pixel cells has its centre at y = 90 and starts at 90 - 7.5 * 60 = -360.
     */
    private void spawnGem(final int col, final int row) {
        final float x = col * Board.cellSize + Board.cellSize / 2.0f;
        final float y = row * Board.cellSize + Board.cellSize / 2.0f;
        final Gem gem = new Gem();
        // number of cells above its target from which the gem starts falling
        float dropRows = 6.0f;
        if (row == 3) {
            dropRows = 6.5f;
        }
        else if (row == 2) {
            dropRows = 7.0f;
        }
        else if (row == 1) {
            dropRows = 7.5f;
        }
        else if (row == 0) {
            dropRows = 8.0f;
        }
        // The top-left cell always starts as type 0, unless it is the chosen bonus slot.
        int type = Rng.nextInt(Board.colorCount);
        if (col == 0 && row == 0) {
            type = 0;
        }
        // the chosen spawn slot becomes the pending bonus gem
        if (Board.bonusSpawnIndex >= 0 && Board.bonusSpawnType > 0 && Board.spawnCounter == Board.bonusSpawnIndex) {
            type = Board.bonusSpawnType;
        }
        gem.init(type, x, y - dropRows * Board.cellSize);
        gem.fallTo(y);
        // The neighbour checks use the cell that the gem itself reports.
        final int gemCol = gem.getColumn();
        final int gemRow = gem.getRow();
        // reroll the type while it equals a neighbour's
        if (gemCol - 1 > 0 && gemCol - 1 < Board.columns - 1 && this.grid[gemCol - 1][gemRow] != null && this.grid[gemCol - 1][gemRow].type == gem.type) {
            while (this.grid[gemCol - 1][gemRow].type == gem.type) {
                gem.type = Rng.nextInt(Gem.typeCount);
            }
        }
        if (gemRow - 1 > 0 && gemRow - 1 < Board.rows - 1 && this.grid[gemCol][gemRow - 1] != null && this.grid[gemCol][gemRow - 1].type == gem.type) {
            while (this.grid[gemCol][gemRow - 1].type == gem.type) {
                gem.type = Rng.nextInt(Gem.typeCount);
            }
        }
        if (gemCol + 1 > 0 && gemCol + 1 < Board.columns - 1 && this.grid[gemCol + 1][gemRow] != null && this.grid[gemCol + 1][gemRow].type == gem.type) {
            while (this.grid[gemCol + 1][gemRow].type == gem.type) {
                gem.type = Rng.nextInt(Gem.typeCount);
            }
        }
        if (gemRow + 1 > 0 && gemRow + 1 < Board.rows - 1 && this.grid[gemCol][gemRow + 1] != null && this.grid[gemCol][gemRow + 1].type == gem.type) {
            while (this.grid[gemCol][gemRow + 1].type == gem.type) {
                gem.type = Rng.nextInt(Gem.typeCount);
            }
        }
        this.gems.addElement(gem);
        ++Board.spawnCounter;
    }
    
    /**
     * dt is in milliseconds. Each call performs the same sequence: rotation step, gem updates,
     * match scan and removal (only when settled), drops, refill (only when settled), and finally
     * rebuilding the selection from the drag.
     */
    public final void update(final int dt) {
        if (Board.rotationAngle > 0.0f) {
            if (Board.rotationAngle < 180.0f) {
                // At 480 degrees per second a half turn takes 375 ms; with dt = 16 the angle grows
                // by 7.68 per frame. The angle is clamped at 180, and the wrap-up below runs on
                // the following frame.
                Board.rotationAngle += 480.0f * dt / 1000.0f;
                if (Board.rotationAngle >= 180.0f) {
                    Board.rotationAngle = 180.0f;
                }
            }
            else {
                // rotation finished: clear the pivot offsets of all gems
                for (int i = 0; i < Board.rows; ++i) {
                    for (int j = 0; j < Board.columns; ++j) {
                        if (this.grid[j][i] != null) {
                            // -1000 is the "no pivot" value that draw uses to draw resting gems
                            // before rotating ones.
                            this.grid[j][i].pivotOffsetX = -1000.0f;
                            this.grid[j][i].pivotOffsetY = -1000.0f;
                        }
                    }
                }
                // A finished rotation counts as one move. movesLeft never drops below zero.
                --GameState.movesLeft;
                if (GameState.movesLeft < 0) {
                    GameState.movesLeft = 0;
                }
                Score.turn++;
                Board.rotationAngle = 0.0f;
            }
        }
        for (int size = this.gems.size(), k = 0; k < size; ++k) {
            ((Gem)this.gems.elementAt(k)).update(dt);
        }
        if (this.isSettled()) {
            // Matches are searched only when nothing is moving, so runs are never built from gems
            // still in flight; the marks from the previous scan are cleared first.
            MatchRules.reset();
            for (int row = 0; row < Board.rows; ++row) {
                for (int col = 0; col < Board.columns; ++col) {
                    if (this.grid[col][row] != null) {
                        this.grid[col][row].marked = false;
                    }
                }
            }
            for (int row = 0; row < Board.rows; ++row) {
                for (int col = 0; col < Board.columns; ++col) {
                    // rowRun counts the cells after the start, so a value of 2 means three gems in
                    // a row. Because every cell is tried as a start, a run of five is also found
                    // as runs of four and three from its later cells, and addMatch is called for
                    // each of them.
                    int rowRun = 0;
                    int rowBombX = -1;
                    int rowBombY = -1;
                    int rowCrossX = -1;
                    int rowCrossY = -1;
                    int rowDiagonalX = -1;
                    int rowDiagonalY = -1;
                    int rowColor = -1;
                    int rowRandomBlast = -1;
                    // bonus gems match any type, so take the first plain type of the run
                    int rowType = this.gemTypeAt(col, row);
                    if (rowType >= Board.colorCount) {
                        rowType = this.gemTypeAt(col + 1, row);
                        if (rowType >= Board.colorCount) {
                            rowType = this.gemTypeAt(col + 2, row);
                        }
                    }
                    if (rowType >= 0) {
                        // Negative codes from gemTypeAt never equal a real type and are never at
                        // or above colorCount, so an empty, moving or off-board cell ends the run.
                        // The run is capped at nine cells after the start.
                        for (int step = 1; step < 10 && (this.gemTypeAt(col + step, row) == rowType || this.gemTypeAt(col + step, row) >= Board.colorCount); ++step) {
                            ++rowRun;
                        }
                        if (rowRun >= 2) {
                            // A run of five or more earns a cross, and a run of exactly four earns
                            // a bomb, each only if BonusRules allows it.
                            if (rowRun >= 4 && BonusRules.crossAllowed()) {
                                this.crossPending = true;
                            }
                            else if (rowRun == 3 && BonusRules.bombAllowed()) {
                                this.bombPending = true;
                            }
                            MatchRules.addMatch(1, row, col, col + rowRun);
                            for (int step = 0; step <= rowRun; ++step) {
                                // Each cell in the run is a settled, non-null gem, because
                                // gemTypeAt returned a real type for it.
                                this.grid[col + step][row].marked = true;
                                if (this.grid[col + step][row].type == Gem.bombType) {
                                    // If a run holds several bonus gems of one kind, the later
                                    // cell overwrites the position, so only that gem's area is
                                    // marked.
                                    rowBombX = col + step;
                                    rowBombY = row;
                                }
                                else if (this.grid[col + step][row].type == Gem.crossType) {
                                    rowCrossX = col + step;
                                    rowCrossY = row;
                                }
                                else if (this.grid[col + step][row].type == Gem.diagonalType) {
                                    rowDiagonalX = col + step;
                                    rowDiagonalY = row;
                                }
                                else if (this.grid[col + step][row].type == Gem.colorBombType) {
                                    // A colour bomb takes the type of its right neighbour, or of
                                    // its left neighbour when it sits on the last column;
                                    // markColor then marks every gem of that type.
                                    if (col + step < Board.columns - 1 && this.grid[col + step + 1][row] != null) {
                                        rowColor = this.grid[col + step + 1][row].type;
                                    }
                                    else if (col + step - 1 >= 0 && this.grid[col + step - 1][row] != null) {
                                        rowColor = this.grid[col + step - 1][row].type;
                                    }
                                }
                                else if (this.grid[col + step][row].type == Gem.randomBlastType) {
                                    // Any non-negative value works here; it only signals that
                                    // markRandom should run.
                                    rowRandomBlast = 7;
                                }
                            }
                        }
                    }
                    // Bonus effects run right after their own run is marked, so gems they mark
                    // also count as marked when later starts are scanned.
                    if (rowBombX >= 0 && rowBombY >= 0) {
                        this.markBomb(rowBombX, rowBombY);
                    }
                    if (rowCrossX >= 0 && rowCrossY >= 0) {
                        this.markCross(rowCrossX, rowCrossY);
                    }
                    if (rowDiagonalX >= 0 && rowDiagonalY >= 0) {
                        this.markDiagonals(rowDiagonalX, rowDiagonalY);
                    }
                    if (rowColor >= 0) {
                        this.markColor(rowColor);
                    }
                    if (rowRandomBlast >= 0) {
                        this.markRandom();
                    }
                    int colRun = 0;
                    int colBombX = -1;
                    int colBombY = -1;
                    int colCrossX = -1;
                    int colCrossY = -1;
                    int colDiagonalX = -1;
                    int colDiagonalY = -1;
                    int colColor = -1;
                    int colRandomBlast = -1;
                    // Same scan as the row pass, but down the column starting at this cell.
                    int colType = this.gemTypeAt(col, row);
                    if (colType >= Board.colorCount) {
                        colType = this.gemTypeAt(col, row + 1);
                        if (colType >= Board.colorCount) {
                            colType = this.gemTypeAt(col, row + 2);
                        }
                    }
                    if (colType >= 0) {
                        for (int step = 1; step < 10 && (this.gemTypeAt(col, row + step) == colType || this.gemTypeAt(col, row + step) >= Board.colorCount); ++step) {
                            ++colRun;
                        }
                        if (colRun >= 2) {
                            if (colRun >= 4 && BonusRules.crossAllowed()) {
                                this.crossPending = true;
                            }
                            else if (colRun == 3 && BonusRules.bombAllowed()) {
                                this.bombPending = true;
                            }
                            MatchRules.addMatch(0, col, row, row + colRun);
                            for (int step = 0; step <= colRun; ++step) {
                                this.grid[col][row + step].marked = true;
                                if (this.grid[col][row + step].type == Gem.bombType) {
                                    colBombX = col;
                                    colBombY = row + step;
                                }
                                else if (this.grid[col][row + step].type == Gem.crossType) {
                                    colCrossX = col;
                                    colCrossY = row + step;
                                }
                                else if (this.grid[col][row + step].type == Gem.diagonalType) {
                                    colDiagonalX = col;
                                    colDiagonalY = row + step;
                                }
                                else if (this.grid[col][row + step].type == Gem.colorBombType) {
                                    if (row + step < Board.rows - 1 && this.grid[col][row + step + 1] != null) {
                                        colColor = this.grid[col][row + step + 1].type;
                                    }
                                    else if (row + step - 1 >= 0 && this.grid[col][row + step - 1] != null) {
                                        colColor = this.grid[col][row + step - 1].type;
                                    }
                                }
                                else if (this.grid[col][row + step].type == Gem.randomBlastType) {
                                    colRandomBlast = 7;
                                }
                            }
                        }
                    }
                    if (colBombX >= 0 && colBombY >= 0) {
                        this.markBomb(colBombX, colBombY);
                    }
                    if (colCrossX >= 0 && colCrossY >= 0) {
                        this.markCross(colCrossX, colCrossY);
                    }
                    if (colDiagonalX >= 0 && colDiagonalY >= 0) {
                        this.markDiagonals(colDiagonalX, colDiagonalY);
                    }
                    if (colColor >= 0) {
                        this.markColor(colColor);
                    }
                    if (colRandomBlast >= 0) {
                        this.markRandom();
                    }
                }
            }
            // Every marked gem is removed from both the grid and the gem list. Its burst effect is
            // placed in screen coordinates by adding the board offset to the cell centre.
            this.removedCount = 0;
            for (int row = 0; row < Board.rows; ++row) {
                for (int col = 0; col < Board.columns; ++col) {
                    if (this.grid[col][row] != null && this.grid[col][row].marked) {
                        Effects.spawn(0, cellCenterX(col) + Board.offsetX, cellCenterY(row) + Board.offsetY, 300L);
                        final Gem gem = this.grid[col][row];
                        // Search by identity, because the grid and the list share the same Gem
                        // objects.
                        for (int count = this.gems.size(), index = 0; index < count; ++index) {
                            if (this.gems.elementAt(index) == gem) {
                                this.gems.removeElementAt(index);
                                break;
                            }
                        }
                        this.grid[col][row] = null;
                        int points = GameState.pointsPerGem;
                        // In mode 1, a removal with a negative movesLeft scores nothing. Points
                        // are added only while Score.turn is non-negative.
                        if (GameState.gameMode == 1 && GameState.movesLeft < 0) {
                            points = 0;
                        }
                        if (Score.turn >= 0) {
                            Score.points += points;
                        }
                        if (GameState.gameMode == 2) {
                            // If pointsPerGem were 10, each gem would add 10 * 0.01 = 0.1, so ten
                            // gems would fill the bar, which is capped at 1.
                            GameState.progress += GameState.pointsPerGem * Board.progressRate;
                            if (GameState.progress > 1.0f) {
                                GameState.progress = 1.0f;
                            }
                        }
                        ++this.removedCount;
                    }
                }
            }
            // Flags already set by run length are kept; otherwise MatchRules decides. A bomb is
            // skipped whenever a cross is also earned.
            if (!this.bombPending) {
                this.bombPending = MatchRules.earnsBomb() && !MatchRules.earnsCross() && BonusRules.bombAllowed();
            }
            if (!this.crossPending) {
                this.crossPending = MatchRules.earnsCross() && BonusRules.crossAllowed();
            }
            if (!this.diagonalPending) {
                this.diagonalPending = MatchRules.earnsDiagonal() && BonusRules.diagonalAllowed();
            }
            if (!this.colorBombPending) {
                this.colorBombPending = MatchRules.earnsColorBomb() && BonusRules.colorBombAllowed();
            }
            if (!this.randomBlastPending) {
                this.randomBlastPending = MatchRules.earnsRandomBlast() && BonusRules.randomBlastAllowed();
            }
            // A diagonal, colour bomb or random-blast earn overrides bomb and cross.
            if (this.diagonalPending || this.colorBombPending || this.randomBlastPending) {
                this.bombPending = false;
                this.crossPending = false;
            }
        }
        // idleTime resets whenever any cell is empty or anything is moving.
        if (!this.isFullAndSettled()) {
            Board.idleTime = 0L;
        }
        else {
            Board.idleTime += dt;
        }
        // Drops start on every frame, even while other gems are still moving.
        for (int col = 0; col < Board.columns; ++col) {
            this.dropColumn(col);
        }
        if (this.isSettled()) {
            // Bonus placement happens only in game mode 1. In every other case the spawn
            // bookkeeping is reset and empty cells are refilled with plain gems.
            if (!(this.bombPending || this.crossPending || this.diagonalPending || this.colorBombPending || this.randomBlastPending) || GameState.gameMode != 1) {
                Board.bonusSpawnIndex = -1;
                Board.bonusSpawnType = -1;
                Board.spawnCounter = 0;
                for (int col = 0; col < Board.columns; ++col) {
                    this.refillColumn(col);
                }
            }
            else {
                // one of the refilled gems becomes the earned bonus gem
                int emptyCount = 0;
                // This sum equals the number of gems the refill below will spawn, because
                // refillColumn and countEmptyTop stop at the same first occupied cell. For
                // example, two empty top cells in each of two columns give 4, and index 3 selects
                // the second gem spawned in the later column.
                for (int col = 0; col < Board.columns; ++col) {
                    emptyCount += this.countEmptyTop(col);
                }
                if (emptyCount > 0) {
                    Board.bonusSpawnIndex = Rng.nextInt(emptyCount);
                    // This random pick is always replaced, because this branch runs only when at
                    // least one flag is set, and the chain below checks all five flags with cross
                    // first.
                    Board.bonusSpawnType = Gem.bombType + Rng.nextInt(5);
                    if (this.crossPending) {
                        Board.bonusSpawnType = Gem.crossType;
                    }
                    else if (this.bombPending) {
                        Board.bonusSpawnType = Gem.bombType;
                    }
                    else if (this.diagonalPending) {
                        Board.bonusSpawnType = Gem.diagonalType;
                    }
                    else if (this.colorBombPending) {
                        Board.bonusSpawnType = Gem.colorBombType;
                    }
                    else if (this.randomBlastPending) {
                        Board.bonusSpawnType = Gem.randomBlastType;
                    }
                    Board.spawnCounter = 0;
                    for (int col = 0; col < Board.columns; ++col) {
                        this.refillColumn(col);
                    }
                    // The flags clear only after a bonus slot was handed out; with no empty cells
                    // they stay set for the next settled frame.
                    this.bombPending = false;
                    this.crossPending = false;
                    this.diagonalPending = false;
                    this.colorBombPending = false;
                    this.randomBlastPending = false;
                }
            }
        }
        Board.selStartColumn = -10;
        Board.selStartRow = -10;
        Board.selEndColumn = -10;
        Board.selEndRow = -10;
        // turn the drag gesture into a horizontal or vertical run of cells
        if (GameState.dragStartX > 0.0f && GameState.dragStartY > 0.0f) {
            int startCol = (int)GameState.dragStartX / (int)Board.cellSize;
            int startRow = (int)GameState.dragStartY / (int)Board.cellSize;
            int endCol = (int)GameState.dragEndX / (int)Board.cellSize;
            int endRow = (int)GameState.dragEndY / (int)Board.cellSize;
            // When both axes change by the same amount, the selection is horizontal.
            if (Math.abs(endCol - startCol) < Math.abs(endRow - startRow)) {
                if (startRow > endRow) {
                    final int swap = startRow;
                    startRow = endRow;
                    endRow = swap;
                }
                // Only the low end is clamped to 0 and only the high end to the last index; the
                // column shared by the whole run is used as computed.
                Board.selStartColumn = startCol;
                Board.selStartRow = startRow;
                if (Board.selStartRow < 0) {
                    Board.selStartRow = 0;
                }
                Board.selEndColumn = startCol;
                Board.selEndRow = endRow;
                if (Board.selEndRow > Board.rows - 1) {
                    Board.selEndRow = Board.rows - 1;
                }
            }
            else {
                if (startCol > endCol) {
                    final int swap = startCol;
                    startCol = endCol;
                    endCol = swap;
                }
                Board.selStartColumn = startCol;
                if (Board.selStartColumn < 0) {
                    Board.selStartColumn = 0;
                }
                Board.selStartRow = startRow;
                Board.selEndColumn = endCol;
                if (Board.selEndColumn > Board.columns - 1) {
                    Board.selEndColumn = Board.columns - 1;
                }
                Board.selEndRow = startRow;
            }
        }
    }
    
    /**
     * Board-local pixel centre of a cell; index 2 with 60-pixel cells gives 150.
     */
    public static float cellCenterX(final int index) {
        return (index + 0.5f) * Board.cellSize;
    }
    
    public static float cellCenterY(final int index) {
        return (index + 0.5f) * Board.cellSize;
    }
    
    // -3 outside the board, -2 empty cell, -1 gem still moving, else the gem type
    private int gemTypeAt(final int col, final int row) {
        if (col < 0 || col > Board.columns - 1 || row < 0 || row > Board.rows - 1) {
            return -3;
        }
        if (this.grid[col][row] == null) {
            return -2;
        }
        if (!this.grid[col][row].isIdle()) {
            return -1;
        }
        return this.grid[col][row].type;
    }
    
    /**
     * Marks the 3 by 3 block centred on the cell, clipped at the board edges.
     */
    private void markBomb(final int col, final int row) {
        for (int i = col - 1; i <= col + 1; ++i) {
            for (int j = row - 1; j <= row + 1; ++j) {
                if (i >= 0 && j >= 0 && i < Board.columns && j < Board.rows && this.grid[i][j] != null) {
                    this.grid[i][j].marked = true;
                }
            }
        }
    }
    
    /**
     * Marks the whole row and the whole column through the cell.
     */
    private void markCross(final int col, final int row) {
        for (int i = 0; i < Board.columns; ++i) {
            if (this.grid[i][row] != null) {
                this.grid[i][row].marked = true;
            }
        }
        for (int j = 0; j < Board.rows; ++j) {
            if (this.grid[col][j] != null) {
                this.grid[col][j].marked = true;
            }
        }
    }
    
    /**
     * Marks up to five cells along each of the four diagonals; the centre cell itself is left to
     * the run that triggered it.
     */
    private void markDiagonals(final int col, final int row) {
        for (int i = 1; i < 6; ++i) {
            if (col - i >= 0 && row - i >= 0 && this.grid[col - i][row - i] != null) {
                this.grid[col - i][row - i].marked = true;
            }
            if (col - i >= 0 && row + i < Board.rows && this.grid[col - i][row + i] != null) {
                this.grid[col - i][row + i].marked = true;
            }
            if (col + i < Board.columns && row - i >= 0 && this.grid[col + i][row - i] != null) {
                this.grid[col + i][row - i].marked = true;
            }
            if (col + i < Board.columns && row + i < Board.rows && this.grid[col + i][row + i] != null) {
                this.grid[col + i][row + i].marked = true;
            }
        }
    }
    
    private void markColor(final int type) {
        for (int i = 0; i < Board.columns; ++i) {
            for (int j = 0; j < Board.rows; ++j) {
                if (this.grid[i][j] != null && this.grid[i][j].type == type) {
                    this.grid[i][j].marked = true;
                }
            }
        }
    }
    
    // marks up to seven random unmarked gems
    private void markRandom() {
        // The candidate list is rebuilt before each pick, so a gem marked in one round is excluded
        // from the next. Cell (column 3, row 2) on an 8-wide board is stored as 19, and 19 % 8 =
        // 3, 19 / 8 = 2 decodes it back.
        for (int i = 0; i < 7; ++i) {
            int count = 0;
            for (int j = 0; j < Board.columns; ++j) {
                for (int k = 0; k < Board.rows; ++k) {
                    if (this.grid[j][k] != null && !this.grid[j][k].marked) {
                        Board.freeCells[count] = k * Board.columns + j;
                        ++count;
                    }
                }
            }
            if (count <= 0) {
                break;
            }
            final int pick = Rng.nextInt(count);
            final int col = Board.freeCells[pick] % Board.columns;
            final int row = Board.freeCells[pick] / Board.columns;
            this.grid[col][row].marked = true;
        }
    }
    
    /**
     * Empty cells do not block settling; only a running rotation or a non-idle gem in the grid
     * does.
     */
    public final boolean isSettled() {
        if (Board.rotationAngle > 0.0f) {
            return false;
        }
        for (int i = 0; i < Board.rows; ++i) {
            for (int j = 0; j < Board.columns; ++j) {
                if (this.grid[j][i] != null && !this.grid[j][i].isIdle()) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Adds the rule that no cell may be empty; update uses this to accumulate idleTime.
     */
    private boolean isFullAndSettled() {
        if (!this.isSettled()) {
            return false;
        }
        for (int i = 0; i < Board.columns; ++i) {
            for (int j = 0; j < Board.rows; ++j) {
                if (this.grid[i][j] == null) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Works from the second-lowest row upward. Only settled gems with a type below Gem.blockedType
     * that have an empty cell directly below are moved. The gem leaves the grid here and is only
     * told its target y. A gem at row 2 with row 6 as the nearest occupied cell below lands in row
     * 5, at y = 5 * 60 + 30 = 330.
     */
    private void dropColumn(final int col) {
        for (int i = Board.rows - 2; i >= 0; --i) {
            if (this.grid[col][i] != null && this.grid[col][i].type < Gem.blockedType && this.grid[col][i].isIdle() && this.grid[col][i + 1] == null) {
                boolean blocked = false;
                int landingRow = 0;
                for (int j = i + 1; j < Board.rows; ++j) {
                    if (this.grid[col][j] != null) {
                        landingRow = j - 1;
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    landingRow = Board.rows - 1;
                }
                final Gem gem = this.grid[col][i];
                this.grid[col][i] = null;
                gem.fallTo(landingRow * Board.cellSize + Board.cellSize / 2.0f);
            }
        }
    }
    
    /**
     * Fills empty cells from the top down and stops at the first occupied cell, so holes below a
     * gem are left for dropColumn.
     */
    private void refillColumn(final int col) {
        for (int i = 0; i < Board.rows; ++i) {
            if (this.grid[col][i] == null) {
                this.spawnGem(col, i);
            }
            else {
                return;
            }
        }
    }
    
    /**
     * Counts the empty cells above the first occupied one, or all rows if the column is empty;
     * this matches what refillColumn will spawn.
     */
    private int countEmptyTop(final int col) {
        int count = 0;
        for (int i = 0; i < Board.rows; ++i) {
            if (this.grid[col][i] != null) {
                return count;
            }
            ++count;
        }
        return count;
    }
    
    public final void draw() {
        // Gems at rest are drawn first and gems with a pivot offset second, so rotating gems
        // appear on top.
        for (int size = this.gems.size(), i = 0; i < size; ++i) {
            if (((Gem)this.gems.elementAt(i)).pivotOffsetX == -1000.0f && ((Gem)this.gems.elementAt(i)).pivotOffsetY == -1000.0f) {
                ((Gem)this.gems.elementAt(i)).draw();
            }
        }
        for (int j = 0; j < this.gems.size(); ++j) {
            if (((Gem)this.gems.elementAt(j)).pivotOffsetX != -1000.0f || ((Gem)this.gems.elementAt(j)).pivotOffsetY != -1000.0f) {
                ((Gem)this.gems.elementAt(j)).draw();
            }
        }
        if (this.isSelectionValid()) {
            if (Board.selStartColumn < 0 || Board.selStartRow < 0 || Board.selEndColumn < 0 || Board.selEndRow < 0) {
                return;
            }
            // The length passed to SelectionRenderer is the index difference, one less than the
            // number of cells. A start equal to the end counts as vertical.
            if (Board.selStartColumn == Board.selEndColumn) {
                SelectionRenderer.draw(cellCenterX(Board.selStartColumn), cellCenterY(Board.selStartRow), Math.abs(Board.selStartRow - Board.selEndRow), false);
            }
            else {
                SelectionRenderer.draw(cellCenterX(Board.selStartColumn), cellCenterY(Board.selStartRow), Math.abs(Board.selEndColumn - Board.selStartColumn), true);
            }
        }
    }
    
    /**
     * The selection is valid only if all four bounds are non-negative and every cell between start
     * and end holds a gem that is not of the blocked type.
     */
    private boolean isSelectionValid() {
        if (Board.selStartColumn >= 0 && Board.selStartRow >= 0 && Board.selEndColumn >= 0 && Board.selEndRow >= 0) {
            if (Board.selStartColumn == Board.selEndColumn) {
                for (int i = Board.selStartRow; i <= Board.selEndRow; ++i) {
                    if (this.grid[Board.selStartColumn][i] == null) {
                        return false;
                    }
                    if (this.grid[Board.selStartColumn][i].type == Gem.blockedType) {
                        return false;
                    }
                }
            }
            else {
                for (int j = Board.selStartColumn; j <= Board.selEndColumn; ++j) {
                    if (this.grid[j][Board.selStartRow] == null) {
                        return false;
                    }
                    if (this.grid[j][Board.selStartRow].type == Gem.blockedType) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    // reverses the selected run around its center and starts the rotation animation
    public final void rotateSelection() {
        // Runs shorter than three cells are ignored. With three or more, gems at positions i and
        // length - 1 - i swap cells, and for an odd length the middle gem stays put with no pivot
        // offset. Each moved gem keeps its old distance from the pivot in pivotOffsetX or
        // pivotOffsetY, while x, y and targetY jump to the new cell so that it does not fall.
        if (!this.isSelectionValid()) {
            return;
        }
        if (Board.selStartColumn >= 0 && Board.selStartRow >= 0 && Board.selEndColumn >= 0 && Board.selEndRow >= 0) {
            if (Board.selStartColumn == Board.selEndColumn && Board.selEndRow - Board.selStartRow >= 2) {
                Board.pivotX = (Board.selStartColumn + 0.5f) * Board.cellSize;
                Board.pivotY = ((Board.selStartRow + 0.5f) * Board.cellSize + (Board.selEndRow + 0.5f) * Board.cellSize) / 2.0f;
                // Setting the angle above 0 starts the animation in update and makes isSettled
                // false until it completes.
                Board.rotationAngle = 1.0f;
                final int length = Board.selEndRow - Board.selStartRow + 1;
                for (int i = 0; i < length / 2; ++i) {
                    final Gem gem = this.grid[Board.selStartColumn][Board.selStartRow + i];
                    final Gem opposite = this.grid[Board.selStartColumn][Board.selStartRow + length - i - 1];
                    gem.pivotOffsetY = (Board.selStartRow + i) * Board.cellSize + Board.cellSize / 2.0f - Board.pivotY;
                    opposite.pivotOffsetY = (Board.selStartRow + length - i - 1) * Board.cellSize + Board.cellSize / 2.0f - Board.pivotY;
                    this.grid[Board.selStartColumn][Board.selStartRow + i] = opposite;
                    opposite.x = Board.selStartColumn * Board.cellSize + Board.cellSize / 2.0f;
                    opposite.y = (Board.selStartRow + i) * Board.cellSize + Board.cellSize / 2.0f;
                    opposite.targetY = opposite.y;
                    this.grid[Board.selStartColumn][Board.selStartRow + length - i - 1] = gem;
                    gem.x = Board.selStartColumn * Board.cellSize + Board.cellSize / 2.0f;
                    gem.y = (Board.selStartRow + length - i - 1) * Board.cellSize + Board.cellSize / 2.0f;
                    gem.targetY = gem.y;
                }
            }
            else if (Board.selStartRow == Board.selEndRow && Board.selEndColumn - Board.selStartColumn >= 2) {
                // For columns 1 to 4 with 60-pixel cells, pivotX = (90 + 270) / 2 = 180. The pairs
                // are (1, 4) and (2, 3), and the gem from column 1 gets offset 90 - 180 = -90.
                Board.pivotX = ((Board.selStartColumn + 0.5f) * Board.cellSize + (Board.selEndColumn + 0.5f) * Board.cellSize) / 2.0f;
                Board.pivotY = (Board.selStartRow + 0.5f) * Board.cellSize;
                Board.rotationAngle = 1.0f;
                final int length = Board.selEndColumn - Board.selStartColumn + 1;
                for (int j = 0; j < length / 2; ++j) {
                    final Gem gem = this.grid[Board.selStartColumn + j][Board.selStartRow];
                    final Gem opposite = this.grid[Board.selStartColumn + length - j - 1][Board.selStartRow];
                    gem.pivotOffsetX = (Board.selStartColumn + j) * Board.cellSize + Board.cellSize / 2.0f - Board.pivotX;
                    opposite.pivotOffsetX = (Board.selStartColumn + length - j - 1) * Board.cellSize + Board.cellSize / 2.0f - Board.pivotX;
                    this.grid[Board.selStartColumn + j][Board.selStartRow] = opposite;
                    opposite.x = (Board.selStartColumn + j) * Board.cellSize + Board.cellSize / 2.0f;
                    opposite.y = Board.selStartRow * Board.cellSize + Board.cellSize / 2.0f;
                    opposite.targetY = opposite.y;
                    this.grid[Board.selStartColumn + length - j - 1][Board.selStartRow] = gem;
                    gem.x = (Board.selStartColumn + length - j - 1) * Board.cellSize + Board.cellSize / 2.0f;
                    gem.y = Board.selStartRow * Board.cellSize + Board.cellSize / 2.0f;
                    gem.targetY = gem.y;
                }
            }
        }
    }
    
    static {
        Board.offsetX = 0.0f;
        Board.offsetY = 0.0f;
        // Integer division gives 480 / 8 = 60 pixels per cell before the value is stored as a
        // float.
        Board.cellSize = 480 / Board.columns;
        Board.colorCount = 7;
        Board.selectImages = null;
        Board.bonusSpawnIndex = -1;
        Board.bonusSpawnType = -1;
        // Starts at -1, which never equals a bonus index, until update resets it to 0 before a
        // refill.
        Board.spawnCounter = -1;
        Board.rotationAngle = 0.0f;
        Board.pivotX = 0.0f;
        Board.pivotY = 0.0f;
        Board.markerImage = null;
        Board.idleTime = 0L;
        // Sized once from the starting grid dimensions.
        Board.freeCells = new int[Board.columns * Board.rows];
    }
}
