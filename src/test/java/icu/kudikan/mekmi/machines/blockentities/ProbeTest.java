package icu.kudikan.mekmi.machines.blockentities;

import static aztech.modern_industrialization.machines.init.MIMachineRecipeTypes.*;

import aztech.modern_industrialization.MIFluids;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.init.*;
import icu.kudikan.mekmi.machines.compact.*;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.Test;

class ProbeTest {
    static Fluid f(aztech.modern_industrialization.FluidDefinition d) { return d.asFluid(); }

    void show(MachineJobKit kit, MachineBlockEntity be, String name) {
        StringBuilder sb = new StringBuilder(name + ":");
        for (var s : be.getInventory().getItemStacks()) sb.append(" [").append(s.isEmpty() ? "-" : s.getVariant().getItem() + "x" + s.getAmount()).append("]");
        for (var s : be.getInventory().getFluidStacks()) sb.append(" {").append(s.isEmpty() ? "-" : s.getVariant().getFluid() + "x" + s.getAmount()).append("}");
        System.out.println(sb);
    }

    @Test
    void steam() {
        MachineJobKit kit = new MachineJobKit();
        for (CompactSteamMachineType type : CompactSteamMachineType.values()) {
            if (type == CompactSteamMachineType.EXTREME_REACTOR) continue;
            CompactSteamMachineBlockEntity be = kit.place(MekmiSteamRegistry.item(type, CompactSteamVariant.BASIC).get());
            String r = "";
            try {
            if (type.isBoiler()) {
                r += kit.feed(be, new ItemStack(Items.CRAFTING_TABLE, 10)) + " ";
                r += kit.fill(be, type.usesHighPressureWater() ? f(MIFluids.HIGH_PRESSURE_WATER) : Fluids.WATER, 10000);
            } else if (type == CompactSteamMachineType.PLASMA_TURBINE) r += kit.fill(be, f(MIFluids.HELIUM_PLASMA), 100);
            else if (type.isTurbine()) r += kit.fill(be, f(MIFluids.STEAM), 10000);
            else if (type.isDieselGenerator()) r += kit.fill(be, f(MIFluids.DIESEL), 1000);
            else if (type.isMiNuclearReactor()) {
                r += kit.power(be, 100_000_000) + " " + kit.feed(be, new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("modern_industrialization:uranium_fuel_rod")), 4)) + " " + kit.fill(be, Fluids.WATER, 10000);
            } else if (type.isWaterPump()) {
                r += kit.power(be, 1_000_000);
                kit.level.setBlock(be.getBlockPos().west(), net.minecraft.world.level.block.Blocks.WATER.defaultBlockState(), 3);
                kit.level.setBlock(be.getBlockPos().east(), net.minecraft.world.level.block.Blocks.WATER.defaultBlockState(), 3);
            } else if (type.isReplicator()) r += kit.power(be, 1_000_000) + " " + kit.feed(be, new ItemStack(Items.SAND, 1)) + " " + kit.fill(be, f(MIFluids.UU_MATTER), 1000);
            else if (type.isForgeHammer()) r += kit.power(be, 1_000_000) + " " + kit.feed(be, new ItemStack(Items.COBBLESTONE, 10));
            kit.tick(120);
            } catch (RuntimeException e) { e.printStackTrace(); }
            show(kit, be, type + " " + r + " fe=" + be.feEnergyState().storedNumber());
        }
    }

    @Test
    void ebf() {
        MachineJobKit kit = new MachineJobKit();
        kit.recipe("ebf", new MachineRecipeBuilder(BLAST_FURNACE, 16, 10).addItemInput("minecraft:sand", 4).addItemInput("minecraft:cobblestone", 1).addItemOutput("minecraft:gravel", 1));
        kit.recipe("ebf2", new MachineRecipeBuilder(BLAST_FURNACE, 100, 10).addItemInput("minecraft:redstone_block", 2).addItemInput("minecraft:cobblestone", 1).addItemOutput("minecraft:ice", 1));
        Item coil = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("modern_industrialization:cupronickel_coil"));
        for (var v : new CompactEbfVariant[] {CompactEbfVariant.COMPACT, CompactEbfVariant.BASIC}) {
            CompactElectricBlastFurnaceBlockEntity be = kit.place(MekmiCompactRegistry.ITEMS_BY_VARIANT.get(v).get());
            be.setCoilStack(0, new ItemStack(coil));
            System.out.println(v + " power " + kit.power(be, 10_000_000));
            System.out.println(kit.feed(be, new ItemStack(Items.SAND, 20), new ItemStack(Items.COBBLESTONE, 5), new ItemStack(Items.REDSTONE_BLOCK, 4)));
            show(kit, be, "before");
            kit.tick(12);
            show(kit, be, v.name());
            kit.tick(30);
            show(kit, be, v.name());
        }
    }

    @Test
    void probe() {
        MachineJobKit kit = new MachineJobKit();
        kit.recipe("imp", new MachineRecipeBuilder(IMPLOSION_COMPRESSOR, 8, 10).addItemInput("minecraft:cobblestone", 2).addItemInput("minecraft:sand", 1).addItemOutput("minecraft:gravel", 1));
        kit.recipe("dist", new MachineRecipeBuilder(DISTILLATION_TOWER, 8, 10).addFluidInput(Fluids.WATER, 100).addFluidOutput(f(MIFluids.STEAM), 30).addFluidOutput(f(MIFluids.HEAVY_WATER), 20).addFluidOutput(f(MIFluids.DIESEL), 10));
        kit.recipe("hx", new MachineRecipeBuilder(HEAT_EXCHANGER, 8, 10).addFluidInput(f(MIFluids.STEAM), 10).addFluidInput(Fluids.WATER, 10).addFluidOutput(f(MIFluids.HEAVY_WATER), 10).addFluidOutput(f(MIFluids.HEAVY_WATER_STEAM), 10));
        kit.recipe("vf", new MachineRecipeBuilder(VACUUM_FREEZER, 8, 10).addItemInput("minecraft:sand", 1).addFluidInput(Fluids.WATER, 10).addFluidInput(f(MIFluids.HEAVY_WATER), 10).addItemOutput("minecraft:ice", 1).addFluidOutput(f(MIFluids.STEAM), 5));
        kit.recipe("oil", new MachineRecipeBuilder(OIL_DRILLING_RIG, 8, 10).addItemInput("minecraft:redstone_block", 1).addFluidOutput(f(MIFluids.DIESEL), 100));
        kit.recipe("pw", new MachineRecipeBuilder(PRESSURIZER, 8, 10).addItemInput("minecraft:sand", 1, 0f).addFluidInput(Fluids.WATER, 100).addFluidOutput(f(MIFluids.HIGH_PRESSURE_WATER), 100));
        kit.recipe("pn", new MachineRecipeBuilder(PRESSURIZER, 8, 10).addItemInput("minecraft:cobblestone", 1).addFluidOutput(f(MIFluids.STEAM), 50));
        kit.recipe("fus", new MachineRecipeBuilder(FUSION_REACTOR, 8, 10).addFluidInput(f(MIFluids.HELIUM_PLASMA), 10).addFluidInput(f(MIFluids.UU_MATTER), 10).addFluidOutput(f(MIFluids.STEAM), 5).addFluidOutput(Fluids.WATER, 5).addFluidOutput(f(MIFluids.DIESEL), 5));

        MachineBlockEntity imp = kit.place(MekmiImplosionCompressorRegistry.ITEMS_BY_VARIANT.get(CompactImplosionCompressorVariant.BASIC).get());
        MachineBlockEntity dist = kit.place(MekmiDistillationRegistry.ITEMS_BY_VARIANT.get(CompactDistillationVariant.BASIC).get());
        MachineBlockEntity hx = kit.place(MekmiHeatExchangerRegistry.ITEMS_BY_VARIANT.get(CompactHeatExchangerVariant.BASIC).get());
        MachineBlockEntity vf = kit.place(MekmiVacuumFreezerRegistry.ITEMS_BY_VARIANT.get(CompactVacuumFreezerVariant.BASIC).get());
        MachineBlockEntity oil = kit.place(MekmiOilDrillingRigRegistry.ITEMS_BY_VARIANT.get(CompactOilDrillingRigVariant.BASIC).get());
        MachineBlockEntity pw = kit.place(MekmiPressurizerRegistry.ITEMS_BY_VARIANT.get(CompactPressurizerVariant.BASIC).get());
        MachineBlockEntity pn = kit.place(MekmiPressurizerRegistry.ITEMS_BY_VARIANT.get(CompactPressurizerVariant.BASIC).get());
        MachineBlockEntity fus = kit.place(MekmiFusionReactorRegistry.ITEMS_BY_VARIANT.get(CompactFusionReactorVariant.BASIC).get());
        for (MachineBlockEntity be : new MachineBlockEntity[] {imp, dist, hx, vf, oil, pw, pn, fus}) System.out.println(be.getClass().getSimpleName() + " power " + kit.power(be, 10_000_000));
        System.out.println(kit.feed(imp, new ItemStack(Items.COBBLESTONE, 10), new ItemStack(Items.SAND, 5)));
        System.out.println(kit.fill(dist, Fluids.WATER, 1000));
        System.out.println(kit.fill(hx, f(MIFluids.STEAM), 100) + " " + kit.fill(hx, Fluids.WATER, 100));
        System.out.println(kit.feed(vf, new ItemStack(Items.SAND, 5)) + " " + kit.fill(vf, Fluids.WATER, 100) + " " + kit.fill(vf, f(MIFluids.HEAVY_WATER), 100));
        System.out.println(kit.feed(oil, new ItemStack(Items.REDSTONE_BLOCK, 5)));
        System.out.println(kit.feed(pw, new ItemStack(Items.SAND, 1)) + " " + kit.fill(pw, Fluids.WATER, 1000));
        System.out.println(kit.feed(pn, new ItemStack(Items.COBBLESTONE, 5)));
        System.out.println(kit.fill(fus, f(MIFluids.HELIUM_PLASMA), 100) + " " + kit.fill(fus, f(MIFluids.UU_MATTER), 100));
        kit.tick(25);
        show(kit, imp, "imp"); show(kit, dist, "dist"); show(kit, hx, "hx"); show(kit, vf, "vf"); show(kit, oil, "oil"); show(kit, pw, "pw"); show(kit, pn, "pn"); show(kit, fus, "fus");
    }
}
