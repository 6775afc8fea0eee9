/*
 * A multiblock hatch block entity holding one Mekanism chemical tank, which acts as a chemical
 * input or output hatch according to the input flag. That flag selects both the HatchType reported
 * to the multiblock and the MekChemicalAutomationPolicy that the tank's extract and insert
 * predicates consult. A server-only component saves and restores the tank under the "chemicalTank"
 * key. The item inventory is always empty. Mekanism reaches the tank through IChemicalTankHolder
 * for any side, and registerChemicalApi exposes the tank object as the block's chemical
 * capability.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.MICapabilities;
import aztech.modern_industrialization.MITooltips;
import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineComponent;
import aztech.modern_industrialization.machines.components.OrientationComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.multiblocks.HatchBlockEntity;
import aztech.modern_industrialization.machines.multiblocks.HatchType;

import icu.kudikan.mekmi.integration.mekanism.MekChemicalAutomationPolicy;
import icu.kudikan.mekmi.machines.init.MekmiMachineRegistry;

import java.util.List;

import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.IChemicalHandler;
import mekanism.api.chemical.IChemicalTank;
import mekanism.common.capabilities.Capabilities;
import mekanism.common.capabilities.holder.chemical.IChemicalTankHolder;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jetbrains.annotations.NotNull;

public class MekChemicalHatch extends HatchBlockEntity implements IChemicalTankHolder {
    private final IChemicalTank chemicalTank;
    private final boolean input;
    private final MekChemicalAutomationPolicy automationPolicy;

    public MekChemicalHatch(BEP bep, MachineGuiParameters guiParams, boolean input, long capacity) {
        super(bep, guiParams, OrientationComponent.Params.noFacing(false, true));
        this.input = input;
        this.automationPolicy = new MekChemicalAutomationPolicy(input);
        // The first predicate is tied to allowsExtract and the second to allowsInsert. Both ignore
        // the stack, and the validator accepts every chemical, so only the automation type decides
        // what may move in or out.
        this.chemicalTank = BasicChemicalTank.createModern(capacity,
            (stack, automation) -> automationPolicy.allowsExtract(automation),
            (stack, automation) -> automationPolicy.allowsInsert(automation),
            stack -> true, null);
        registerComponents(new MachineComponent.ServerOnly() {
            @Override
            public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
                tag.put("chemicalTank", chemicalTank.serializeNBT(registries));
            }

            @Override
            public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
                // Reading only when a compound tag is present means data saved without the key
                // leaves the tank as constructed instead of failing.
                if (tag.contains("chemicalTank", Tag.TAG_COMPOUND)) {
                    chemicalTank.deserializeNBT(registries, tag.getCompound("chemicalTank"));
                }
            }
        });
    }

    @NotNull
    @Override
    public HatchType getHatchType() {
        // The same flag also built automationPolicy, so an input hatch always pairs CHEMICAL_INPUT
        // with the input policy.
        return input ? MekmiMachineRegistry.CHEMICAL_INPUT : MekmiMachineRegistry.CHEMICAL_OUTPUT;
    }

    @Override
    public boolean upgradesToSteel() {
        return false;
    }

    @NotNull
    @Override
    public MIInventory getInventory() {
        // Chemicals live only in chemicalTank, so MI's item and fluid inventory is always the
        // empty one.
        return MIInventory.EMPTY;
    }

    @Override
    public List<Component> getTooltips() {
        // The capacity is rendered with String.valueOf, so a 64000 capacity shows as "64000"
        // without grouping, styled as an MI number inside the default tooltip style.
        return List.of(
            Component.translatable(
                    "text.mekmi.chemical_hatch.capacity",
                    Component.literal(String.valueOf(chemicalTank.getCapacity())).setStyle(MITooltips.NUMBER_TEXT)
                )
                .withStyle(MITooltips.DEFAULT_STYLE)
        );
    }

    @NotNull
    @Override
    public List<IChemicalTank> getTanks(Direction side) {
        // Every side, including a null side, gets the same single tank.
        return List.of(chemicalTank);
    }

    public IChemicalTank getChemicalTank() {
        return chemicalTank;
    }

    public boolean isInput() {
        return input;
    }

    /**
     * The handler is attached through MI's capability event hook. The lambda ignores the side,
     * matching getTanks, and casts the tank object itself to IChemicalHandler.
     */
    public static void registerChemicalApi(BlockEntityType<?> type) {
        // The tank itself serves as the handler exposed on every side.
        MICapabilities.onEvent((RegisterCapabilitiesEvent event) -> event.registerBlockEntity(Capabilities.CHEMICAL.block(), type, (be, side) -> (IChemicalHandler) ((MekChemicalHatch) be).chemicalTank));
    }
}
