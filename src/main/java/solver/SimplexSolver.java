package solver;

import java.util.Arrays;

/**
 * Goal row that keeps its variables in activeVariables. Each variable's nine-slot values array
 * holds one strength per level, and index 8 is the most significant.
 */
public final class SimplexSolver extends LinearRow {
    public SolverVariable[] activeVariables;
    public SolverVariable[] sortedVariables;
    /**
     * One cursor is shared by every method here and is repointed before each use, so no method may
     * call another while it still relies on the cursor.
     */
    public final VariableCursor cursor;
    public int count;

    public SimplexSolver(SolverCache cache) {
        super(cache);
        activeVariables = new SolverVariable[128];
        sortedVariables = new SolverVariable[128];
        count = 0;
        cursor = new VariableCursor(this);
    }

    /**
     * The goal counts as empty when it holds no variables, whatever its constant is.
     */
    @Override
    public final boolean isEmpty() {
        return this.count == 0;
    }

    /**
     * Substitutes the row's key variable with the row's expression: each of the row's variables
     * receives the key's strengths scaled by its amount, and the key is then dropped. A row
     * without a key changes nothing.
     */
    @Override
    public final void addConstraint(LinearSystem linearSystem, LinearRow linearRow, boolean flag) {
        SolverVariable key = linearRow.key;
        if (key == null) {
            return;
        }
        VariableSet variableSet = linearRow.variables;
        int size = variableSet.getCount();
        for (int i = 0; i < size; i++) {
            SolverVariable variable = variableSet.getVariable(i);
            float amount = variableSet.getValue(i);
            VariableCursor variableCursor = this.cursor;
            variableCursor.variable = variable;
            boolean isNew = true;
            if (variableCursor.variable.inUse) {
                boolean allZero = true;
                for (int j = 0; j < 9; j++) {
                    float[] values = this.cursor.variable.values;
                    float sum = values[j] + (key.values[j] * amount);
                    values[j] = sum;
                    // Sums within 1e-4 of zero snap to exactly zero, so float residue cannot keep
                    // a cancelled variable in the goal.
                    if (Math.abs(sum) < 1.0E-4f) {
                        this.cursor.variable.values[j] = 0.0f;
                    } else {
                        allZero = false;
                    }
                }
                // a variable whose strengths all cancel out leaves the goal
                if (allZero) {
                    SolverVariable emptied = this.cursor.variable;
                    this.cursor.solver.removeVariable(emptied);
                }
                isNew = false;
            } else {
                // A variable that is not yet in use gets all nine slots overwritten, so leftovers
                // from earlier use do not leak in.
                for (int j = 0; j < 9; j++) {
                    float strength = key.values[j];
                    if (strength != 0.0f) {
                        float scaled = amount * strength;
                        if (Math.abs(scaled) < 1.0E-4f) {
                            scaled = 0.0f;
                        }
                        this.cursor.variable.values[j] = scaled;
                    } else {
                        this.cursor.variable.values[j] = 0.0f;
                    }
                }
            }
            if (isNew) {
                addVariable(variable);
            }
            this.constant += amount * linearRow.constant;
        }
        removeVariable(key);
    }

    /**
     * Appends a variable, marks it in use and registers this goal as one of its client rows, so
     * later updates to the variable reach this goal.
     */
    public final void addVariable(SolverVariable solverVariable) {
        int currentCount = this.count;
        // Capacity doubles when full, for example 128 to 256. sortedVariables is sized from the
        // grown array, which keeps it at least as large.
        if (currentCount + 1 > this.activeVariables.length) {
            SolverVariable[] previous = this.activeVariables;
            SolverVariable[] grown = Arrays.copyOf(previous, previous.length * 2);
            this.activeVariables = grown;
            this.sortedVariables = Arrays.copyOf(grown, grown.length * 2);
        }
        SolverVariable[] current = this.activeVariables;
        int index = this.count;
        current[index] = solverVariable;
        int newCount = index + 1;
        this.count = newCount;
        if (newCount > 1 && current[newCount - 1].id > solverVariable.id) {
            int restored = 0;
            int copied = 0;
            int total;
            while (true) {
                total = this.count;
                if (copied >= total) {
                    break;
                }
                // The first count entries are sorted through the scratch array with
                // VariableComparator and then written back in order.
                this.sortedVariables[copied] = this.activeVariables[copied];
                copied++;
            }
            Arrays.sort(this.sortedVariables, 0, total, new VariableComparator());
            while (restored < this.count) {
                this.activeVariables[restored] = this.sortedVariables[restored];
                restored++;
            }
        }
        solverVariable.inUse = true;
        solverVariable.addClientRow(this);
    }

    /**
     * Removes the first entry identical to the given variable, shifting later ones left so their
     * order is kept. An absent variable is a no-op and its inUse flag is left unchanged.
     */
    public final void removeVariable(SolverVariable solverVariable) {
        int i = 0;
        while (true) {
            int size = this.count;
            if (i >= size) {
                break;
            }
            if (this.activeVariables[i] == solverVariable) {
                int j = i;
                while (true) {
                    int remaining = this.count;
                    if (j < remaining - 1) {
                        SolverVariable[] current = this.activeVariables;
                        int next = j + 1;
                        current[j] = current[next];
                        j = next;
                    } else {
                        this.count = remaining - 1;
                        solverVariable.inUse = false;
                        return;
                    }
                }
            } else {
                i++;
            }
        }
    }

    @Override
    public final String toString() {
        String text = " goal -> (" + this.constant + ") : ";
        for (int i = 0; i < this.count; i++) {
            VariableCursor variableCursor = this.cursor;
            variableCursor.variable = this.activeVariables[i];
            text = text + variableCursor + " ";
        }
        return text;
    }

    /**
     * Picks the non-excluded variable whose strengths are lexicographically smallest from level 8
     * down. The first pick must have a negative highest non-zero strength. Returns null when
     * nothing qualifies.
     */
    @Override
    public final SolverVariable findPivot(boolean[] excluded) {
        int best = -1;
        for (int i = 0; i < this.count; i++) {
            SolverVariable solverVariable = this.activeVariables[i];
            // excluded is indexed by variable id, so it must be longer than every id held here.
            if (!excluded[solverVariable.id]) {
                VariableCursor variableCursor = this.cursor;
                variableCursor.variable = solverVariable;
                boolean better = false;
                if (best == -1) {
                    // the highest non-zero strength decides; only a negative one qualifies
                    for (int j = 8; j >= 0; j--) {
                        float strength = variableCursor.variable.values[j];
                        if (strength > 0.0f) {
                            break;
                        }
                        if (strength < 0.0f) {
                            better = true;
                            break;
                        }
                    }
                    if (better) {
                        best = i;
                    }
                } else {
                    SolverVariable current = this.activeVariables[best];
                    // compare strengths from the highest level down; the first difference decides
                    for (int j = 8; j >= 0; j--) {
                        float currentStrength = current.values[j];
                        float strength = this.cursor.variable.values[j];
                        if (strength != currentStrength) {
                            better = strength < currentStrength;
                            break;
                        }
                    }
                    // Only a strictly smaller vector replaces the current best, so on ties the
                    // earlier variable wins.
                    if (better) {
                        best = i;
                    }
                }
            }
        }
        if (best == -1) {
            return null;
        }
        return this.activeVariables[best];
    }
}
