package dormerix.game;

public final class GameState
{
    // 0 endless, 1 moves, 2 progress
    public static int gameMode;
    public static int movesLeft;
    /**
     * Each cleared gem adds this to Score.points, so a run of three scores three times it.
     */
    public static int pointsPerGem;
    // 0 to 1, filled by cleared gems in mode 2
    public static float progress;
    // the drag in board coordinates, 0 or less when there is none
    public static float dragStartX;
    public static float dragStartY;
    public static float dragEndX;
    public static float dragEndY;
    // the running board, whose grid the gems enter
    public static Board board;
}
