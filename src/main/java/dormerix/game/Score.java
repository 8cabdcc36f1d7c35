package dormerix.game;

public final class Score
{
    /**
     * Set to zero by Game, and raised by pointsPerGem for each cleared gem.
     */
    public static int points = 0;
    // finished turn-overs less one: the opening fill scores nothing while it is -1
    public static int turn = -1;
}
