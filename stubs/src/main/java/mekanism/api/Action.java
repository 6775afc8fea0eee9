// Stand-in for Mekanism (mekanism.api.Action): only what mekmi calls; written from mekmi's callers.
package mekanism.api;

public enum Action {
    EXECUTE,
    SIMULATE;

    public boolean execute() {
        return this == EXECUTE;
    }

    public boolean simulate() {
        return this == SIMULATE;
    }
}
