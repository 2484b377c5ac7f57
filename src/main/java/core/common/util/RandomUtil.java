/*
 * Static helper over one shared Random; the private constructor prevents instances.
 */
package core.common.util;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    private RandomUtil() {
    }

    /**
     * Returns a random int between min and max, both ends included; randomInt(0, 3) gives 0, 1, 2
     * or 3. Needs min <= max.
     */
    public static int randomInt(int min, int max) {
        if (max < min) {
            throw new IllegalArgumentException("max " + max + " is below min " + min);
        }
        // Adding 1 makes max reachable: randomInt(5, 7) calls nextInt(3) and returns 5, 6 or 7.
        return min + random.nextInt(max - min + 1);
    }
}
