// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.guicomponents.EnergyBarClient): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines.guicomponents;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.machines.guicomponents.EnergyBar;

import net.minecraft.client.gui.GuiGraphics;

public class EnergyBarClient extends GuiComponentClient<EnergyBar.Params, EnergyBar.Data> {
    public EnergyBarClient(EnergyBar.Params params, EnergyBar.Data data) {
        super(params, data);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        // This stub draws flat color fills and gives no hover tooltip, unlike Modern
        // Industrialization's energy bar, which is drawn from its GUI texture and shows the stored
        // energy when hovered.
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int x, int y) {
                float fill = data.maxEu() == 0 ? 0F : (float) data.eu() / data.maxEu();
                Renderer.renderEnergy(graphics, x + params.renderX(), y + params.renderY(), fill);
            }
        };
    }

    public static final class Renderer {
        private Renderer() {
        }

        /** A 13x18 bar filled from the bottom. */
        public static void renderEnergy(GuiGraphics graphics, int x, int y, float fillFraction) {
            int filled = (int) (18 * Math.max(0F, Math.min(1F, fillFraction)));
            graphics.fill(x, y, x + 13, y + 18, 0xFF3F3F3F);
            graphics.fill(x, y + 18 - filled, x + 13, y + 18, 0xFFE02020);
        }
    }
}
