// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.guicomponents.ProgressBarClient): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines.guicomponents;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;

import net.minecraft.client.gui.GuiGraphics;

public class ProgressBarClient extends GuiComponentClient<ProgressBar.Params, Float> {
    public ProgressBarClient(ProgressBar.Params params, Float progress) {
        super(params, progress);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int x, int y) {
                // This stub fills a plain white strip 20 pixels wide and high, unlike Modern
                // Industrialization, which draws progress bars from a texture.
                int width = (int) (20 * Math.max(0F, Math.min(1F, data)));
                graphics.fill(x + params.renderX(), y + params.renderY(), x + params.renderX() + width, y + params.renderY() + 20, 0xFFFFFFFF);
            }
        };
    }
}
