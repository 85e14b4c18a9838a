package app.text;

/**
 * Ordinal labels for nested numbered lists: lower-case Roman numerals and lower-case letters.
 */
public class NumberLabels {

    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_SYMBOLS = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};

    /**
     * The Roman numeral of a positive number, e.g. 4 gives "iv" and 14 gives "xiv"; a number below 1
     * gives its decimal digits.
     */
    public static String labelForNumber(int number) {
        if (number < 1) {
            return String.valueOf(number);
        }
        StringBuilder builder = new StringBuilder();
        int rest = number;
        // Greedy from the largest value down. The subtractive pairs (900, 400, 90, 40, 9, 4) make
        // 4 "iv" rather than "iiii". There is no upper limit, so 3000 gives "mmm".
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
            while (rest >= ROMAN_VALUES[i]) {
                builder.append(ROMAN_SYMBOLS[i]);
                rest -= ROMAN_VALUES[i];
            }
        }
        return builder.toString();
    }

    /**
     * The letter label of a zero-based index: 0 gives "a", 25 "z", 26 "aa", 27 "ab"; a negative
     * index gives its decimal digits.
     */
    public static String labelForIndex(int index) {
        if (index < 0) {
            return String.valueOf(index);
        }
        StringBuilder builder = new StringBuilder();
        int rest = index;
        do {
            builder.insert(0, (char) ('a' + rest % 26));
            // Bijective base 26: subtracting 1 after each digit makes 26 "aa" rather than "ba".
            // For 27, 27 % 26 = 1 gives 'b', rest 0 gives 'a', so "ab".
            rest = rest / 26 - 1;
        } while (rest >= 0);
        return builder.toString();
    }
}
