package solver;

import java.util.Arrays;

/**
 * Solver variable with nine strength slots and the list of rows that currently reference it.
 */
public final class SolverVariable {
    public int clientCount = 0;
    public LinearRow[] clientRows = new LinearRow[16];
    public final float[] coefficients;
    public int id;
    public boolean inUse;
    public int kind;
    public int pivotIndex;
    public int type;
    public int usageCount;
    public float value;
    public final float[] values;
    public boolean valueSet;

    public SolverVariable(int type) {
        this.id = -1;
        this.pivotIndex = -1;
        this.kind = 0;
        this.valueSet = false;
        this.coefficients = new float[9];
        this.values = new float[9];
        this.usageCount = 0;
        this.type = type;
    }

    /**
     * Adds a row unless the same instance is already listed. The array doubles when full, for
     * example 16 to 32.
     */
    public final void addClientRow(LinearRow linearRow) {
        int i = 0;
        while (true) {
            int size = this.clientCount;
            if (i >= size) {
                LinearRow[] rows = this.clientRows;
                if (size >= rows.length) {
                    this.clientRows = Arrays.copyOf(rows, rows.length * 2);
                }
                LinearRow[] current = this.clientRows;
                int index = this.clientCount;
                current[index] = linearRow;
                this.clientCount = index + 1;
                return;
            } else if (this.clientRows[i] != linearRow) {
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Removes the first matching row and keeps the others in order. An unlisted row is ignored.
     */
    public final void removeClientRow(LinearRow linearRow) {
        int size = this.clientCount;
        for (int i = 0; i < size; i++) {
            if (this.clientRows[i] == linearRow) {
                int j = i;
                while (j < size - 1) {
                    LinearRow[] rows = this.clientRows;
                    int next = j + 1;
                    rows[j] = rows[next];
                    j = next;
                }
                this.clientCount--;
                return;
            }
        }
    }

    /**
     * Returns the variable to its unused state with type 5, dropping all client rows and zeroing
     * its strengths. coefficients is not cleared.
     */
    public final void reset() {
        this.type = 5;
        this.kind = 0;
        this.id = -1;
        this.pivotIndex = -1;
        this.value = 0.0f;
        this.valueSet = false;
        int size = this.clientCount;
        for (int i = 0; i < size; i++) {
            this.clientRows[i] = null;
        }
        this.clientCount = 0;
        this.usageCount = 0;
        this.inUse = false;
        Arrays.fill(this.values, 0.0f);
    }

    @Override
    public final String toString() {
        return "" + this.id;
    }

    /**
     * Fixes the value, tells every client row, then forgets all clients. The count is read before
     * the loop.
     */
    public final void updateClientRows(LinearSystem linearSystem, float newValue) {
        this.value = newValue;
        this.valueSet = true;
        int size = this.clientCount;
        this.pivotIndex = -1;
        for (int i = 0; i < size; i++) {
            this.clientRows[i].updateFromVariable(linearSystem, this, false);
        }
        this.clientCount = 0;
    }

    /**
     * Substitutes linearRow into every client row, then forgets all clients.
     */
    public final void updateFromRow(LinearSystem linearSystem, LinearRow linearRow) {
        int size = this.clientCount;
        for (int i = 0; i < size; i++) {
            this.clientRows[i].addConstraint(linearSystem, linearRow, false);
        }
        this.clientCount = 0;
    }
}
