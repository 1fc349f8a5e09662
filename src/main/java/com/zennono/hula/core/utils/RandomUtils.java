/*
 * Produces random ints, longs, booleans and digit strings. Each call uses Math.random or a fresh
 * Random instance, so no generator state is shared between calls.
 */
package com.zennono.hula.core.utils;

import java.util.Random;

public class RandomUtils {
    public static int randomInt(int from, int to) {
        int dis = Math.abs(from - to);
        return (int) (Math.random() * dis);
    }

    public static long randomLong(long from, long to) {
        long dis = Math.abs(from - to);
        return (long) (Math.random() * dis);
    }

    public static int nextInt(int bound) {
        return new Random().nextInt(bound);
    }

    public static boolean randomBoolean() {
        return new Random().nextBoolean();
    }

    public static String randomNum(int length) {
        return random(10, length);
    }

    public static String random(int bound, int length) {
        // A zero or negative length gives an empty string. Each position appends nextInt(bound),
        // so a bound above 10 can append two digits, for example "12" when bound is 16, making the
        // text longer than length. A bound of 0 or less makes nextInt throw
        // IllegalArgumentException.
        if (length <= 0) {
            length = 0;
        }
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; ++i) {
            builder.append(random.nextInt(bound));
        }
        return builder.toString();
    }
}
