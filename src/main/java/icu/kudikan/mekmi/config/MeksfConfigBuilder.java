/*
 * Wraps a ModConfigSpec.Builder so that each config entry is written as a chain: start pushes a
 * commented section, gameRestart optionally flags the entry, and define or defineInRange creates
 * the value and pops the section again. Because the push and the pop happen in separate calls,
 * every start must end in exactly one define call. Otherwise later entries nest under the
 * still-open path.
 */
package icu.kudikan.mekmi.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class MeksfConfigBuilder {
    /**
     * The underlying NeoForge builder, reached by MeksfSection through its parent when it defines
     * and pops.
     */
    private final ModConfigSpec.Builder builder;

    public MeksfConfigBuilder() {
        this.builder = new ModConfigSpec.Builder();
    }

    /**
     * The comment lines are attached before the push, so they describe the section named by path
     * rather than the value defined inside it.
     */
    public MeksfSection start(String path, String... comment) {
        builder.comment(comment).push(path);
        return new MeksfSection(this);
    }

    public ModConfigSpec build() {
        return builder.build();
    }

    public static class MeksfSection {
        private final MeksfConfigBuilder parent;
        private boolean restart;

        MeksfSection(MeksfConfigBuilder parent) {
            this.parent = parent;
        }

        public MeksfSection gameRestart() {
            // gameRestart applies to the next value defined on the builder, which is the entry
            // created by this section.
            this.parent.builder.gameRestart();
            this.restart = true;
            return this;
        }

        /**
         * Defines the value inside the section pushed by start, then pops back to the level start
         * was called from, so the next start begins at the same depth.
         */
        public ModConfigSpec.BooleanValue define(String path, boolean defaultValue) {
            ModConfigSpec.BooleanValue value = parent.builder.define(path, defaultValue);
            parent.builder.pop();
            return value;
        }

        /**
         * Same define-then-pop pattern as define, but the value is bounded by min and max.
         */
        public ModConfigSpec.IntValue defineInRange(String path, int defaultValue, int min, int max) {
            ModConfigSpec.IntValue value = parent.builder.defineInRange(path, defaultValue, min, max);
            parent.builder.pop();
            return value;
        }

        public ModConfigSpec.DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            ModConfigSpec.DoubleValue value = parent.builder.defineInRange(path, defaultValue, min, max);
            parent.builder.pop();
            return value;
        }
    }
}
