// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.gui.GuiComponentClient): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines.gui;

import aztech.modern_industrialization.machines.gui.GuiComponent;

/** Client half of a machine GUI component; data is replaced on every server sync. */
public abstract class GuiComponentClient<P, D> {
    protected final P params;
    protected D data;

    public GuiComponentClient(P params, D data) {
        this.params = params;
        this.data = data;
    }

    public void readCurrentData(D data) {
        this.data = data;
    }

    public abstract ClientComponentRenderer createRenderer(MachineScreen screen);

    public void setupMenu(GuiComponent.MenuFacade menu) {
    }
}
