package mc.cytabex.hu.utils;

public class MillisecondsUtils {

    /**
     * The milliseconds passed since start, a value of System.currentTimeMillis().
     */
    public static long getMilliseconds(long start) {
        // E.g. start 1000 and now 1250 give 250; a clock set back gives a negative value.
        return System.currentTimeMillis() - start;
    }
}
