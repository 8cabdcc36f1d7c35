/*
 * Gates each bonus kind on Score.turn at multiples of turnsBetween: bomb from turn 0, cross from
 * 3, diagonal from 6, colour bomb from 9, random blast from 12. At turn -1 none is allowed.
 */
package dormerix.game;

public final class BonusRules
{
    // each bonus kind is unlocked three turns after the one before
    private static int turnsBetween = 3;
    
    public static boolean bombAllowed() {
        return Score.turn >= 0;
    }
    
    public static boolean crossAllowed() {
        return Score.turn >= BonusRules.turnsBetween;
    }
    
    public static boolean diagonalAllowed() {
        return Score.turn >= 2 * BonusRules.turnsBetween;
    }
    
    public static boolean colorBombAllowed() {
        return Score.turn >= 3 * BonusRules.turnsBetween;
    }
    
    public static boolean randomBlastAllowed() {
        return Score.turn >= 4 * BonusRules.turnsBetween;
    }
}
