// Stand-in for Modern Industrialization (aztech.modern_industrialization.inventory.SlotPositions): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.inventory;

import java.util.ArrayList;
import java.util.List;

/** Screen positions of a machine's slots, in slot order. */
public final class SlotPositions {
    private static final SlotPositions EMPTY = new SlotPositions(new int[0], new int[0]);

    private final int[] x;
    private final int[] y;

    private SlotPositions(int[] x, int[] y) {
        this.x = x;
        this.y = y;
    }

    public static SlotPositions empty() {
        return EMPTY;
    }

    public int getX(int index) {
        return x[index];
    }

    public int getY(int index) {
        return y[index];
    }

    public static final class Builder {
        private final List<int[]> positions = new ArrayList<>();

        public Builder addSlot(int x, int y) {
            positions.add(new int[] { x, y });
            return this;
        }

        /** Rows of columns, 18 pixels apart, row by row. */
        public Builder addSlots(int x, int y, int columns, int rows) {
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    addSlot(x + 18 * column, y + 18 * row);
                }
            }
            return this;
        }

        public SlotPositions build() {
            int[] xs = new int[positions.size()];
            int[] ys = new int[positions.size()];
            for (int i = 0; i < xs.length; i++) {
                xs[i] = positions.get(i)[0];
                ys[i] = positions.get(i)[1];
            }
            return new SlotPositions(xs, ys);
        }
    }
}
