/*
 * Checks MatchRules and BonusRules on hand-made inputs: which matches count, which bonus a set of
 * matches earns and from which turn each bonus kind is allowed.
 */
package dormerix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public final class RulesTest
{
    @Test
    public void tailOfRunIsNoNewMatchAndTwoMatchesEarnBomb() {
        MatchRules.reset();
        MatchRules.addMatch(1, 2, 0, 4);
        // Columns 1 to 4 lie inside the recorded 0 to 4 of the same row, so no match is added.
        MatchRules.addMatch(1, 2, 1, 4);
        assertFalse(MatchRules.earnsBomb());
        MatchRules.addMatch(1, 5, 0, 2);
        assertTrue(MatchRules.earnsBomb());
        // Both matches are rows, so no row and column can cross.
        assertFalse(MatchRules.earnsCross());
    }
    
    @Test
    public void rowAndColumnSharingCellEarnCross() {
        MatchRules.reset();
        MatchRules.addMatch(1, 3, 2, 4);
        // Column 3 spans rows 5 to 7 and misses row 3.
        MatchRules.addMatch(0, 3, 5, 7);
        assertFalse(MatchRules.earnsCross());
        // Column 4, rows 3 to 5, meets row 3, columns 2 to 4, at cell (4, 3).
        MatchRules.addMatch(0, 4, 3, 5);
        assertTrue(MatchRules.earnsCross());
    }
    
    @Test
    public void matchCountPicksBonus() {
        MatchRules.reset();
        for (int line = 0; line < 3; ++line) {
            MatchRules.addMatch(0, line, 0, 2);
        }
        assertTrue(MatchRules.earnsDiagonal());
        assertFalse(MatchRules.earnsColorBomb());
        MatchRules.addMatch(0, 3, 0, 2);
        assertFalse(MatchRules.earnsDiagonal());
        assertTrue(MatchRules.earnsColorBomb());
        assertFalse(MatchRules.earnsRandomBlast());
        MatchRules.addMatch(0, 4, 0, 2);
        assertFalse(MatchRules.earnsColorBomb());
        assertTrue(MatchRules.earnsRandomBlast());
    }
    
    @Test
    public void bonusKindsUnlockEveryThreeTurns() {
        for (int turn = -1; turn <= 13; ++turn) {
            Score.turn = turn;
            final boolean[] allowed = { BonusRules.bombAllowed(), BonusRules.crossAllowed(), BonusRules.diagonalAllowed(), BonusRules.colorBombAllowed(), BonusRules.randomBlastAllowed() };
            for (int kind = 0; kind < allowed.length; ++kind) {
                // Kind k unlocks at turn 3k: turn 5 allows only bomb and cross, and turn -1 allows
                // none.
                assertEquals(turn >= 3 * kind, allowed[kind]);
            }
        }
    }
}
