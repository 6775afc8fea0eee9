// Stand-in for Mekanism (mekanism.client.gui.element.progress.ProgressType): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.progress;

/**
 * Only size and direction here; Mekanism's constants also name textures.
 */
public enum ProgressType {
    BAR(25, 9, false),
    DOWN(8, 20, true),
    INSTALLING(10, 14, true);

    private final int width;
    private final int height;
    private final boolean vertical;

    ProgressType(int width, int height, boolean vertical) {
        this.width = width;
        this.height = height;
        this.vertical = vertical;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVertical() {
        return vertical;
    }
}
