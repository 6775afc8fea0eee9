/*
 * A machine block entity that adds a Mekanism chemical input tank and a chemical output tank to
 * the FE-backed electric machine it extends, and serves both through IChemicalHandler on the block
 * itself. Both tanks are sized by euCapacity. Each tank's extract and insert predicates defer to
 * its own MekChemicalAutomationPolicy, built with true for the input tank and false for the output
 * tank. Both tanks are also handed to a ChemicalMachineComponent registered on the machine. The
 * handler methods send index 0 to the input tank and every other index to the output tank.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.MICapabilities;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;

import icu.kudikan.mekmi.integration.mekanism.MekChemicalAutomationPolicy;
import icu.kudikan.mekmi.machines.components.ChemicalMachineComponent;
import icu.kudikan.mekmi.machines.tiers.MekTier;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;
import mekanism.api.chemical.IChemicalTank;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public class MekChemicalCraftingMachineBlockEntity extends MekMiMachineBlockEntity implements IChemicalHandler {
    private final IChemicalTank chemicalInput;
    private final IChemicalTank chemicalOutput;

    public MekChemicalCraftingMachineBlockEntity(BEP bep, MachineGuiParameters guiParams, MekTier mekTier, long euCapacity) {
        super(bep, guiParams, mekTier, euCapacity);
        MekChemicalAutomationPolicy inputPolicy = new MekChemicalAutomationPolicy(true);
        MekChemicalAutomationPolicy outputPolicy = new MekChemicalAutomationPolicy(false);
        // Capacity reuses euCapacity, so a machine built with 10,000 EU capacity holds up to
        // 10,000 units of chemical in each tank. The predicates ignore the stack and look only at
        // the automation type, and the validator accepts every chemical.
        this.chemicalInput = BasicChemicalTank.createModern(euCapacity,
            (stack, automation) -> inputPolicy.allowsExtract(automation),
            (stack, automation) -> inputPolicy.allowsInsert(automation),
            stack -> true, null);
        this.chemicalOutput = BasicChemicalTank.createModern(euCapacity,
            (stack, automation) -> outputPolicy.allowsExtract(automation),
            (stack, automation) -> outputPolicy.allowsInsert(automation),
            stack -> true, null);
        registerComponents(new ChemicalMachineComponent(List.of(chemicalInput, chemicalOutput)));
    }

    public IChemicalTank getChemicalInput() {
        return chemicalInput;
    }

    public IChemicalTank getChemicalOutput() {
        return chemicalOutput;
    }

    @Override
    public int getChemicalTanks() {
        return 2;
    }

    @Override
    public ChemicalStack getChemicalInTank(int tank) {
        // Any index other than 0 falls to the output tank, so 1, 2 or -1 all reach chemicalOutput
        // even though getChemicalTanks reports 2.
        return tank == 0 ? chemicalInput.getStack() : chemicalOutput.getStack();
    }

    @Override
    public void setChemicalInTank(int tank, ChemicalStack stack) {
        (tank == 0 ? chemicalInput : chemicalOutput).setStack(stack);
    }

    @Override
    public long getChemicalTankCapacity(int tank) {
        return (tank == 0 ? chemicalInput : chemicalOutput).getCapacity();
    }

    @Override
    public boolean isValid(int tank, ChemicalStack stack) {
        return (tank == 0 ? chemicalInput : chemicalOutput).isValid(stack);
    }

    @Override
    public ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action) {
        // Every capability caller is reported to the policy as AutomationType.MANUAL, so this path
        // and extractChemical are gated by the policy's MANUAL answer.
        return (tank == 0 ? chemicalInput : chemicalOutput).insert(stack, action, AutomationType.MANUAL);
    }

    @Override
    public ChemicalStack extractChemical(int tank, long amount, Action action) {
        return (tank == 0 ? chemicalInput : chemicalOutput).extract(amount, action, AutomationType.MANUAL);
    }

    public static void registerChemicalApi(BlockEntityType<?> type) {
        // The cast requires that every block entity of the given type is this class or a subclass;
        // the side argument is ignored, so all faces share both tanks.
        MICapabilities.onEvent((RegisterCapabilitiesEvent event) -> event.registerBlockEntity(Capabilities.CHEMICAL.block(), type, (be, side) -> (IChemicalHandler) be));
    }
}
