// Stand-in for Mekanism (mekanism.common.inventory.container.SelectedWindowData): only what mekmi calls; written from mekmi's callers.
package mekanism.common.inventory.container;

import java.util.EnumSet;
import java.util.Set;

/** Which window types are pinned; the host sets it, screens reopen pinned windows. */
public final class SelectedWindowData {
    private static final Set<WindowType> PINNED = EnumSet.noneOf(WindowType.class);

    public final WindowType type;

    public SelectedWindowData(WindowType type) {
        this.type = type;
    }

    public boolean wasPinned() {
        synchronized (PINNED) {
            return PINNED.contains(type);
        }
    }

    public enum WindowType {
        SIDE_CONFIG,
        TRANSPORTER_CONFIG,
        UPGRADE,
        UNSPECIFIED
    }
}
