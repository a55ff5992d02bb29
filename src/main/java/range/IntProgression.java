/*
 * Holds an arithmetic run of ints and iterates it with Kotlin's IntProgressionIterator. The
 * constructor sets last so the steps land on it exactly, and equals treats every empty progression
 * as equal.
 */
package range;

import java.util.Iterator;

import kotlin.internal.ProgressionUtilKt;
import kotlin.ranges.IntProgressionIterator;

/**
 * Integers from {@code first} towards {@code last}, advancing by {@code step}.
 * {@code last} is computed from the requested end so that it is reachable from {@code first}.
 */
public class IntProgression implements Iterable<Integer> {

    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int rangeStart, int rangeEnd, int step) {
        if (step == 0) throw new IllegalArgumentException("Step must be non-zero.");
        if (step == Integer.MIN_VALUE) throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        this.first = rangeStart;
        // Example: (1, 9, 3) gives last 7 and runs 1, 4, 7; (10, 1, -2) gives last 2 and prints
        // "10 downTo 2 step 2".
        this.last = ProgressionUtilKt.getProgressionLastElement(rangeStart, rangeEnd, step);
        this.step = step;
    }

    @Override
    public final Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntProgression && (isEmpty() && ((IntProgression) other).isEmpty() ||
                first == ((IntProgression) other).first && last == ((IntProgression) other).last
                        && step == ((IntProgression) other).step);
    }

    @Override
    public int hashCode() {
        // Every empty progression hashes to -1, matching equals.
        return isEmpty() ? -1 : (31 * (31 * first + last) + step);
    }


    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + (-step);
    }

    public boolean isEmpty() {
        // A start past the end in the step's direction, such as 5 to 1 with step 1, is empty.
        return step > 0 ? first > last : first < last;
    }
}
