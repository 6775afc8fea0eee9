/*
 * Lists what a compact fluid-handling machine provides: FE energy state, per-side port
 * configuration, the fluid auto-eject toggle, clearing fluid input, cycling or clearing port
 * assignments by relative side, a check for fluid output faces, and the item of an adjacent block.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;

import mekanism.api.RelativeSide;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public interface CompactFluidMachine {
    MekFeEnergyState feEnergyState();

    CompactSideConfiguration sideConfiguration();

    boolean isFluidAutoEject();

    void setFluidAutoEject(boolean autoEject);

    void clearFluidInput();

    void cyclePort(CompactPortType portType, RelativeSide side);

    void clearPorts(CompactPortType portType);

    boolean isFluidOutputSide(Direction side);

    ItemStack adjacentBlockStack(RelativeSide side);
}
