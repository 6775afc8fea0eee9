// Stand-in for Modern Industrialization (aztech.modern_industrialization.config.MIServerConfig): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.config;

import java.util.function.IntSupplier;

public final class MIServerConfig {
    public static final MIServerConfig INSTANCE = new MIServerConfig();

    /** FE per EU; MI's default is 10. */
    public final IntValue forgeEnergyPerEu = new IntValue(10);

    private MIServerConfig() {
    }

    public static final class IntValue implements IntSupplier {
        private int value;

        IntValue(int value) {
            this.value = value;
        }

        @Override
        public int getAsInt() {
            return value;
        }

        public void set(int value) {
            this.value = value;
        }
    }
}
