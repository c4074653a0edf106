package randomness;

import java.util.Random;

/**
 * Stand-in for Kotlin's default Random as androidx uses it: generator draws the numbers.
 */
public final class RandomSource {
    public static final RandomSource instance = new RandomSource();
    public static final Random generator = new Random();
}
