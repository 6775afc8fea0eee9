// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.ModConfigSpec): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A config specification: its values by dotted path, holding their defaults until a file sets them. */
public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
        values.values().forEach(v -> v.spec = this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads the config: every value not set yet takes its default. */
    public void acceptConfig(Map<String, Object> fileValues) {
        // Reads values from a plain map keyed by dotted path instead of a loaded config file as in
        // NeoForge; a missing or invalid value takes its default and nothing is written back.
        for (ConfigValue<?> value : values.values()) {
            Object raw = fileValues == null ? null : fileValues.get(value.path);
            value.load(raw);
        }
        loaded = true;
    }

    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> comments = new ArrayList<>();
        private boolean gameRestart;

        public Builder comment(String... comment) {
            comments.addAll(List.of(comment));
            return this;
        }

        public Builder gameRestart() {
            gameRestart = true;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(List.of(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        /**
         * Popping more levels than were pushed throws IndexOutOfBoundsException here, where
         * NeoForge throws IllegalArgumentException.
         */
        public Builder pop(int count) {
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(List.of(path.split("\\.")));
            value.path = String.join(".", full);
            value.comment = String.join("\n", comments);
            value.gameRestart = gameRestart;
            comments.clear();
            gameRestart = false;
            if (values.putIfAbsent(value.path, value) != null) {
                throw new IllegalArgumentException("Config value " + value.path + " defined twice");
            }
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        ModConfigSpec spec;
        String path;
        String comment;
        boolean gameRestart;
        private T value;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        @SuppressWarnings("unchecked")
        void load(Object raw) {
            value = raw != null && validator.test(raw) ? (T) raw : defaultValue;
        }

        public List<String> getPath() {
            return List.of(path.split("\\."));
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        public void set(T newValue) {
            if (!validator.test(newValue)) {
                throw new IllegalArgumentException("Invalid value " + newValue + " for " + path);
            }
            value = newValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, v -> v instanceof Boolean);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
