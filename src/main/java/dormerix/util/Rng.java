package dormerix.util;

import java.util.Random;

public final class Rng
{
    private static Random random = new Random();
    
    // a random int from 0 to n - 1
    public static int nextInt(final int n) {
        // n must be positive, or Random.nextInt throws IllegalArgumentException.
        return Rng.random.nextInt(n);
    }
}
