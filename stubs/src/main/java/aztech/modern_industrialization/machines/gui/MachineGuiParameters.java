// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.gui.MachineGuiParameters): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.gui;

import net.minecraft.resources.ResourceLocation;

public final class MachineGuiParameters {
    public final ResourceLocation blockId;
    public final int playerInventoryX;
    public final int playerInventoryY;
    public final int backgroundWidth;
    public final int backgroundHeight;
    public final boolean lockButton;

    private MachineGuiParameters(Builder builder) {
        this.blockId = builder.blockId;
        this.playerInventoryX = builder.playerInventoryX;
        this.playerInventoryY = builder.playerInventoryY;
        this.backgroundWidth = builder.backgroundWidth;
        this.backgroundHeight = builder.backgroundHeight;
        this.lockButton = builder.lockButton;
    }

    public static final class Builder {
        private final ResourceLocation blockId;
        private final boolean lockButton;
        public int playerInventoryX = 8;
        public int playerInventoryY = 84;
        public int backgroundWidth = 176;
        public int backgroundHeight = 166;

        public Builder(ResourceLocation blockId, boolean lockButton) {
            this.blockId = blockId;
            this.lockButton = lockButton;
        }

        public Builder backgroundHeight(int height) {
            this.backgroundHeight = height;
            this.playerInventoryY = height - 82;
            return this;
        }

        public MachineGuiParameters build() {
            return new MachineGuiParameters(this);
        }
    }
}
