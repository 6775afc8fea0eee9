/*
 * Gives crafting machines a concrete, non-final subclass of MekMiMachineBlockEntity.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;

import icu.kudikan.mekmi.machines.tiers.MekTier;

public class MekBaseCraftingMachineBlockEntity extends MekMiMachineBlockEntity {
    public MekBaseCraftingMachineBlockEntity(
            BEP bep,
            MachineGuiParameters guiParams,
            MekTier tier,
            long euCapacity,
            MachineInventoryComponent inventory
    ) {
        // Every argument is passed through unchanged, and no state or behavior is added.
        super(bep, guiParams, tier, euCapacity, inventory);
    }
}
