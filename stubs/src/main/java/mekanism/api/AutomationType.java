// Stand-in for Mekanism (mekanism.api.AutomationType): only what mekmi calls; written from mekmi's callers.
package mekanism.api;

public enum AutomationType {
    EXTERNAL,
    INTERNAL,
    MANUAL
}
