// Stand-in for Mekanism (mekanism.client.gui.element.progress.IProgressInfoHandler): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.progress;

@FunctionalInterface
public interface IProgressInfoHandler {
    double getProgress();

    default boolean isActive() {
        return true;
    }
}
