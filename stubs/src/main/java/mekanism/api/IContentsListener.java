// Stand-in for Mekanism (mekanism.api.IContentsListener): only what mekmi calls; written from mekmi's callers.
package mekanism.api;

@FunctionalInterface
public interface IContentsListener {
    void onContentsChanged();
}
