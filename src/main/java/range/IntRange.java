/*
 * A step-1 progression whose equality, hash and text ignore the step.
 */
package range;

public final class IntRange extends IntProgression {

    /**
     * Start 1 and end 0 give last 0, so isEmpty holds and it equals every other empty range.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof IntRange && (isEmpty() && ((IntRange) other).isEmpty() ||
                first == ((IntRange) other).first && last == ((IntRange) other).last);
    }

    @Override
    public final int hashCode() {
        return isEmpty() ? -1 : (31 * first + last);
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }
}
