package icu.kudikan.mekmi.start;

import static aztech.modern_industrialization.machines.init.MIMachineRecipeTypes.*;

import aztech.modern_industrialization.MIFluids;
import aztech.modern_industrialization.blocks.forgehammer.ForgeHammerRecipe;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import icu.kudikan.mekmi.init.*;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactUniversalFactoryBlockEntity;
import icu.kudikan.mekmi.machines.compact.*;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Issue 9: every compact machine family placed by a player, powered or fuelled, fed, ticked; its contents after. */
final class FamiliesRun {
    private static ServerLevel level;
    private static ServerPlayer player;
    private static int x;

    private FamiliesRun() {
    }

    static void run(ServerLevel serverLevel) {
        System.out.println("== machine families (basic tier unless named; inputs -> contents after 60 ticks)");
        level = serverLevel;
        player = StartWorld.player(level);
        Fluid steam = MIFluids.STEAM.asFluid();
        recipe(BLAST_FURNACE, "ebf", b -> b.addItemInput("minecraft:sand", 4).addItemInput("minecraft:cobblestone", 1).addItemOutput("minecraft:gravel", 1));
        var ebf = (CompactElectricBlastFurnaceBlockEntity) place(MekmiCompactRegistry.ITEMS_BY_VARIANT.get(CompactEbfVariant.COMPACT).get());
        player.getInventory().add(new ItemStack(item("modern_industrialization:cupronickel_coil")));
        ebf.clickCoilSlot(player, 0);
        show("compact EBF + cupronickel coil: 8 sand, 2 cobblestone", ebf, 1_000_000, List.of(new ItemStack(Items.SAND, 8), new ItemStack(Items.COBBLESTONE, 2)));
        recipe(IMPLOSION_COMPRESSOR, "implosion", b -> b.addItemInput("minecraft:cobblestone", 2).addItemInput("minecraft:sand", 1).addItemOutput("minecraft:gravel", 1));
        show("implosion compressor: 6 cobblestone, 3 sand", place(MekmiImplosionCompressorRegistry.ITEMS_BY_VARIANT.get(CompactImplosionCompressorVariant.BASIC).get()),
                1_000_000, List.of(new ItemStack(Items.COBBLESTONE, 6), new ItemStack(Items.SAND, 3)));
        recipe(DISTILLATION_TOWER, "distillation", b -> b.addFluidInput(Fluids.WATER, 100).addFluidOutput(steam, 30).addFluidOutput(MIFluids.HEAVY_WATER.asFluid(), 20));
        show("distillation tower: 300 water", place(MekmiDistillationRegistry.ITEMS_BY_VARIANT.get(CompactDistillationVariant.BASIC).get()),
                1_000_000, List.of(new FluidStack(Fluids.WATER, 300)));
        recipe(HEAT_EXCHANGER, "exchange", b -> b.addFluidInput(steam, 10).addFluidInput(Fluids.WATER, 10).addFluidOutput(MIFluids.HEAVY_WATER.asFluid(), 10).addFluidOutput(MIFluids.HEAVY_WATER_STEAM.asFluid(), 10));
        show("heat exchanger: 30 steam, 30 water", place(MekmiHeatExchangerRegistry.ITEMS_BY_VARIANT.get(CompactHeatExchangerVariant.BASIC).get()),
                1_000_000, List.of(new FluidStack(steam, 30), new FluidStack(Fluids.WATER, 30)));
        recipe(VACUUM_FREEZER, "freeze", b -> b.addItemInput("minecraft:sand", 1).addFluidInput(Fluids.WATER, 10).addFluidInput(MIFluids.HEAVY_WATER.asFluid(), 10).addItemOutput("minecraft:ice", 1));
        show("vacuum freezer: 3 sand, 30 water, 30 heavy water", place(MekmiVacuumFreezerRegistry.ITEMS_BY_VARIANT.get(CompactVacuumFreezerVariant.BASIC).get()),
                1_000_000, List.of(new ItemStack(Items.SAND, 3), new FluidStack(Fluids.WATER, 30), new FluidStack(MIFluids.HEAVY_WATER.asFluid(), 30)));
        recipe(COKE_OVEN, "coke", b -> b.addItemInput("minecraft:cobblestone", 2).addItemOutput("minecraft:gravel", 1).addFluidOutput(steam, 100));
        show("coke oven: 6 cobblestone", place(MekmiCokeOvenRegistry.ITEMS_BY_VARIANT.get(CompactCokeOvenVariant.BASIC).get()),
                1_000_000, List.of(new ItemStack(Items.COBBLESTONE, 6)));
        recipe(OIL_DRILLING_RIG, "drill", b -> b.addItemInput("minecraft:redstone_block", 1).addFluidOutput(MIFluids.DIESEL.asFluid(), 100));
        show("oil drilling rig: 3 redstone blocks", place(MekmiOilDrillingRigRegistry.ITEMS_BY_VARIANT.get(CompactOilDrillingRigVariant.BASIC).get()),
                1_000_000, List.of(new ItemStack(Items.REDSTONE_BLOCK, 3)));
        recipe(PRESSURIZER, "pressurize", b -> b.addItemInput("minecraft:ice", 1, 0f).addFluidInput(Fluids.WATER, 100).addFluidOutput(MIFluids.HIGH_PRESSURE_WATER.asFluid(), 100));
        recipe(PRESSURIZER, "pressurize_dry", b -> b.addItemInput("minecraft:crafting_table", 1).addFluidOutput(steam, 50));
        Item pressurizer = MekmiPressurizerRegistry.ITEMS_BY_VARIANT.get(CompactPressurizerVariant.BASIC).get();
        show("pressurizer with its fluid: 1 ice (kept), 300 water", place(pressurizer), 1_000_000, List.of(new ItemStack(Items.ICE), new FluidStack(Fluids.WATER, 300)));
        show("pressurizer without fluid: 3 crafting tables", place(pressurizer), 1_000_000, List.of(new ItemStack(Items.CRAFTING_TABLE, 3)));
        recipe(FUSION_REACTOR, "fusion", b -> b.addFluidInput(MIFluids.HELIUM_PLASMA.asFluid(), 10).addFluidInput(MIFluids.UU_MATTER.asFluid(), 10).addFluidOutput(steam, 5).addFluidOutput(Fluids.WATER, 5).addFluidOutput(MIFluids.DIESEL.asFluid(), 5));
        show("fusion reactor: 30 helium plasma, 30 uu matter", place(MekmiFusionReactorRegistry.ITEMS_BY_VARIANT.get(CompactFusionReactorVariant.BASIC).get()),
                1_000_000, List.of(new FluidStack(MIFluids.HELIUM_PLASMA.asFluid(), 30), new FluidStack(MIFluids.UU_MATTER.asFluid(), 30)));
        for (CompactMIProcessingKind kind : CompactMIProcessingKind.values()) {
            MachineBlockEntity be = place(MekmiMIProcessingRegistry.item(kind, CompactMIProcessingVariant.BASIC).get());
            recipe(((aztech.modern_industrialization.machines.components.CrafterComponent.Behavior) be).recipeType(), "kind_" + kind.name().toLowerCase(), b -> {
                if (kind.itemInputs() > 0) b.addItemInput("minecraft:crafting_table", 2);
                if (kind.fluidInputs() > 0) b.addFluidInput(Fluids.WATER, 10);
                if (kind.itemOutputs() > 0) b.addItemOutput("minecraft:ice", 1);
                if (kind.fluidOutputs() > 0) b.addFluidOutput(steam, 10);
            });
            show(kind.baseRegistryId() + ": 6 crafting tables, 30 water", be, 1_000_000, List.of(new ItemStack(Items.CRAFTING_TABLE, 6), new FluidStack(Fluids.WATER, 30)));
        }
        var factory = (CompactUniversalFactoryBlockEntity) place(MekmiUniversalFactoryRegistry.item(CompactUniversalFactoryVariant.BASIC).get());
        feed(factory, 1_000_000, List.of(new ItemStack(Items.SAND, 8), new ItemStack(Items.COBBLESTONE, 2)));
        player.getInventory().add(new ItemStack(MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get()));
        factory.clickAuxiliarySlot(player, false, 0);
        factory.cycleRecipeSelection(false);
        show("universal factory + template, pinned " + factory.recipeSelectionAt(factory.recipeSelectionIndex()).id() + ": 8 sand, 2 cobblestone", factory, 0, List.of());

        steam(CompactSteamMachineType.BOILER, "10 crafting tables, 2000 water", new ItemStack(Items.CRAFTING_TABLE, 10), new FluidStack(Fluids.WATER, 2_000));
        steam(CompactSteamMachineType.LARGE_STEAM_BOILER, "500 diesel, 2000 heavy water", new FluidStack(MIFluids.HEAVY_WATER.asFluid(), 2_000), new FluidStack(MIFluids.DIESEL.asFluid(), 500));
        steam(CompactSteamMachineType.ADVANCED_LARGE_STEAM_BOILER, "500 diesel, 2000 water", new FluidStack(Fluids.WATER, 2_000), new FluidStack(MIFluids.DIESEL.asFluid(), 500));
        for (CompactSteamMachineType hp : List.of(CompactSteamMachineType.HIGH_PRESSURE_LARGE_STEAM_BOILER, CompactSteamMachineType.HIGH_PRESSURE_ADVANCED_LARGE_STEAM_BOILER)) {
            steam(hp, "2000 diesel, 2000 high-pressure water", new FluidStack(MIFluids.HIGH_PRESSURE_WATER.asFluid(), 2_000), new FluidStack(MIFluids.DIESEL.asFluid(), 2_000));
        }
        steam(CompactSteamMachineType.TURBINE, "1000 steam", new FluidStack(steam, 1_000));
        steam(CompactSteamMachineType.PLASMA_TURBINE, "10 helium plasma", new FluidStack(MIFluids.HELIUM_PLASMA.asFluid(), 10));
        steam(CompactSteamMachineType.DIESEL_GENERATOR, "100 diesel", new FluidStack(MIFluids.DIESEL.asFluid(), 100));
        steam(CompactSteamMachineType.LARGE_DIESEL_GENERATOR, "100 diesel", new FluidStack(MIFluids.DIESEL.asFluid(), 100));
        steam(CompactSteamMachineType.NUCLEAR_REACTOR, "startup charge, 3 uranium rods, 1000 water", new ItemStack(item("modern_industrialization:uranium_fuel_rod"), 3), new FluidStack(Fluids.WATER, 1_000));
        BlockPos pumpAt = new BlockPos(x + 4, 80, 40);
        level.setBlock(pumpAt.west(), Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(pumpAt.east(), Blocks.WATER.defaultBlockState(), 3);
        steam(CompactSteamMachineType.WATER_PUMP, "energy, 2 water sources beside it (over 110 ticks)");
        steam(CompactSteamMachineType.REPLICATOR, "energy, 2 sand, 300 uu matter", new ItemStack(Items.SAND, 2), new FluidStack(MIFluids.UU_MATTER.asFluid(), 300));
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.parse("mekmi:start/families/hammer"),
                new ForgeHammerRecipe(Ingredient.of(Items.ICE), 2, new ItemStack(Items.SAND, 3), 0)));
        steam(CompactSteamMachineType.FORGE_HAMMER, "energy, 6 ice", new ItemStack(Items.ICE, 6));
    }

    private static void recipe(MachineRecipeType type, String id, java.util.function.Consumer<MachineRecipeBuilder> inputs) {
        MachineRecipeBuilder builder = new MachineRecipeBuilder(type, 8, 10);
        inputs.accept(builder);
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.parse("mekmi:start/families/" + id), builder.build()));
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    private static MachineBlockEntity place(Item item) {
        BlockPos pos = new BlockPos(x += 4, 80, 40);
        StartWorld.place(level, pos, item, player, Direction.NORTH);
        return (MachineBlockEntity) level.getBlockEntity(pos);
    }

    private static void steam(CompactSteamMachineType type, String inputs, Object... stacks) {
        var be = (CompactSteamMachineBlockEntity) place(MekmiSteamRegistry.item(type, CompactSteamVariant.BASIC).get());
        feed(be, type.consumesEnergy() || type.isMiNuclearReactor() ? Integer.MAX_VALUE : 0, List.of(stacks));
        tickAndPrint(type.baseRegistryId() + ": " + inputs, be, type.isWaterPump() ? 110 : 60);
        System.out.println("    energy stored " + be.feEnergyState().stored() + " FE");
    }

    private static void feed(MachineBlockEntity be, int fe, List<Object> stacks) {
        BlockPos pos = be.getBlockPos();
        if (fe > 0) level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP).receiveEnergy(fe, false);
        for (Object stack : stacks) {
            if (stack instanceof FluidStack fluid) {
                level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null).fill(fluid, IFluidHandler.FluidAction.EXECUTE);
            } else {
                var items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
                ItemStack left = (ItemStack) stack;
                for (int slot = 0; slot < items.getSlots() && !left.isEmpty(); slot++) left = items.insertItem(slot, left, false);
            }
        }
    }

    private static void show(String inputs, MachineBlockEntity be, int fe, List<Object> stacks) {
        feed(be, fe, stacks);
        tickAndPrint(inputs, be, 60);
    }

    private static void tickAndPrint(String inputs, MachineBlockEntity be, int ticks) {
        for (int i = 0; i < ticks; i++) level.getServer().tick();
        List<String> contents = new ArrayList<>();
        be.getInventory().getItemStacks().stream().filter(s -> !s.isEmpty()).forEach(s -> contents.add(s.getAmount() + " " + s.getVariant().getItem()));
        be.getInventory().getFluidStacks().stream().filter(s -> !s.isEmpty()).forEach(s -> contents.add(s.getAmount() + " " + BuiltInRegistries.FLUID.getKey(s.getVariant().getFluid())));
        System.out.println(inputs + " -> " + contents);
    }
}
