/*
 * Holds shared test-data defaults and a random integer helper that draws from one static Random.
 */
package pl.edu.pw.passim.commons;

import java.util.Random;

public final class RandomUtils {

    public static final int DEFAULT_TEST_WORD_LENGTH = 16;

    public static final int DEFAULT_NUMBER_PRECISION = 2;

    private static final Random RANDOM = new Random();

    public static Integer randomInt(int min, int max) {
        // Returns min when both bounds are equal, otherwise a value from min up to max minus one,
        // so max itself is never returned; max below min makes nextInt throw.
        return min == max ? min : min + RANDOM.nextInt(max - min);
    }

}
