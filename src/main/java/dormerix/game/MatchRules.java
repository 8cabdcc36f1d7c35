package dormerix.game;

import java.util.Vector;

public final class MatchRules
{
    // each match is { direction, line, from, to }
    private static Vector matches = new Vector();
    
    public static void reset() {
        MatchRules.matches.removeAllElements();
    }
    
    // direction 1: a row match, line = row, from/to = columns; 0: a column match, line = column, from/to = rows
    public static void addMatch(final int direction, final int line, final int from, final int to) {
        // Only a run lying inside an earlier one is skipped, so a longer run recorded after a
        // shorter one is still added.
        for (int i = 0; i < MatchRules.matches.size(); ++i) {
            final int[] match = (int[])MatchRules.matches.elementAt(i);
            // the tail of a run already recorded is no new match
            if (match[0] == direction && match[1] == line && match[2] <= from && to <= match[3]) {
                return;
            }
        }
        MatchRules.matches.addElement(new int[] { direction, line, from, to });
    }
    
    public static boolean earnsBomb() {
        // Counts distinct matches, not gems, so a single run of five is still one match.
        return MatchRules.matches.size() >= 2;
    }
    
    // a row match and a column match share a cell
    public static boolean earnsCross() {
        for (int i = 0; i < MatchRules.matches.size(); ++i) {
            final int[] row = (int[])MatchRules.matches.elementAt(i);
            for (int j = 0; j < MatchRules.matches.size(); ++j) {
                final int[] col = (int[])MatchRules.matches.elementAt(j);
                // A row match and a column match cross when each one's line lies within the
                // other's span. Row 3 over columns 2..4 and column 4 over rows 3..5 meet at (4,
                // 3).
                if (row[0] == 1 && col[0] == 0 && col[1] >= row[2] && col[1] <= row[3] && row[1] >= col[2] && row[1] <= col[3]) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean earnsDiagonal() {
        // Exact counts, so four matches earn a colour bomb and not a diagonal.
        return MatchRules.matches.size() == 3;
    }
    
    public static boolean earnsColorBomb() {
        return MatchRules.matches.size() == 4;
    }
    
    public static boolean earnsRandomBlast() {
        return MatchRules.matches.size() >= 5;
    }
}
