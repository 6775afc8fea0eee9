// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.guicomponents.AutoExtractClient): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines.guicomponents;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.machines.guicomponents.AutoExtract;

public class AutoExtractClient extends GuiComponentClient<AutoExtract.Params, AutoExtract.Data> {
    public AutoExtractClient(AutoExtract.Params params, AutoExtract.Data data) {
        super(params, data);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        // The renderer here draws nothing and adds no controls, unlike Modern Industrialization,
        // which shows auto-extract toggle buttons for items and fluids.
        return new ClientComponentRenderer() {
        };
    }
}
