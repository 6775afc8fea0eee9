/*
 * Runs each compact steam-family machine type at the BASIC tier through the shared MachineJobKit:
 * place it, fill fluids or feed items, charge it where needed, tick, then check fluids, items and
 * stored FE. Several checks rest on fixed ratios. Boilers make 16 mB of steam per mB of water
 * boiled. Turbines and generators give a set EU per mB, converted to FE through MI's server config
 * factor. Some tests add their own content first: a replicator blacklist tag, forge hammer recipes
 * and a damageable tool item registered once per JVM.
 */
package icu.kudikan.mekmi.machines.blockentities;

import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.fluid;
import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.item;
import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.items;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.MIFluids;
import aztech.modern_industrialization.MIRegistries;
import aztech.modern_industrialization.api.datamaps.FluidFuel;
import aztech.modern_industrialization.blocks.forgehammer.ForgeHammerRecipe;
import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.items.ForgeTool;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** The compact steam family: boilers, turbines, diesel generators, nuclear reactor, water pump, replicator, forge hammer. */
class CompactSteamFamilyJobTest {
    private final MachineJobKit kit = new MachineJobKit();
    /**
     * FE per EU, read from MI's server config. Generated energy is checked in FE, so expected EU
     * amounts are multiplied by it.
     */
    private final long fePerEu = MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt();

    private CompactSteamMachineBlockEntity place(CompactSteamMachineType type) {
        return kit.place(MekmiSteamRegistry.item(type, CompactSteamVariant.BASIC).get());
    }

    @ParameterizedTest
    @EnumSource(value = CompactSteamMachineType.class, names = {"BOILER", "LARGE_STEAM_BOILER", "ADVANCED_LARGE_STEAM_BOILER",
            "HIGH_PRESSURE_LARGE_STEAM_BOILER", "HIGH_PRESSURE_ADVANCED_LARGE_STEAM_BOILER"})
    void boilerHeatsOnItsFuelAndBoilsWaterToSteam(CompactSteamMachineType type) {
        // plain boilers burn crafting tables (burn time 300) on water; high-pressure ones burn diesel on high-pressure water
        boolean hp = type.usesHighPressureWater();
        Fluid water = hp ? MIFluids.HIGH_PRESSURE_WATER.asFluid() : Fluids.WATER;
        Fluid steam = hp ? MIFluids.HIGH_PRESSURE_STEAM.asFluid() : MIFluids.STEAM.asFluid();
        // Every boiler gets 10,000 mB of its water. High-pressure boilers also get diesel by fill,
        // and plain ones get crafting tables by feed.
        CompactSteamMachineBlockEntity be = place(type);
        kit.fill(be, water, 10_000);
        if (hp) kit.fill(be, MIFluids.DIESEL.asFluid(), 2_000);
        else kit.feed(be, new ItemStack(Items.CRAFTING_TABLE, 10));
        kit.tick(120);
        // The water gone is the amount boiled. Steam must be exactly 16 times that, whatever the
        // boiler's speed, and some of the fuel must have been used.
        long boiled = 10_000 - fluid(be, water);
        assertTrue(boiled > 0, type.name());
        assertEquals(16 * boiled, fluid(be, steam), type.name());
        assertTrue(hp ? fluid(be, MIFluids.DIESEL.asFluid()) < 2_000 : items(be, Items.CRAFTING_TABLE) < 10, type.name());
    }

    @Test
    void boilerBoilsHeavyWaterWhenThereIsNoWater() {
        CompactSteamMachineBlockEntity be = place(CompactSteamMachineType.BOILER);
        // The plain boiler here gets diesel as fuel and heavy water instead of water, and must
        // boil it to heavy water steam at the same 16 to 1.
        kit.fill(be, MIFluids.HEAVY_WATER.asFluid(), 1_000);
        kit.fill(be, MIFluids.DIESEL.asFluid(), 1_000);
        kit.tick(60);
        assertEquals(16 * (1_000 - fluid(be, MIFluids.HEAVY_WATER.asFluid())), fluid(be, MIFluids.HEAVY_WATER_STEAM.asFluid()));
        assertTrue(fluid(be, MIFluids.HEAVY_WATER_STEAM.asFluid()) > 0);
    }

    @Test
    void boilerAndReactorKeepTheirStateOverASaveAndLoad() {
        CompactSteamMachineBlockEntity boiler = place(CompactSteamMachineType.BOILER);
        CompactSteamMachineBlockEntity reactor = place(CompactSteamMachineType.NUCLEAR_REACTOR);
        kit.fill(boiler, Fluids.WATER, 10_000);
        kit.fill(boiler, MIFluids.DIESEL.asFluid(), 1_000);
        kit.feed(reactor, new ItemStack(item("modern_industrialization:uranium_fuel_rod"), 1));
        kit.fill(reactor, Fluids.WATER, 1_000);
        kit.power(reactor, Integer.MAX_VALUE);
        kit.tick(60);
        long steam = fluid(boiler, MIFluids.STEAM.asFluid());
        CompactSteamMachineBlockEntity hot = kit.reload(boiler);
        CompactSteamMachineBlockEntity started = kit.reload(reactor);
        // Drains the reloaded reactor's startup charge, so the new rod can only burn if the
        // started state came through the reload.
        started.nuclearStartupEnergyState().consume(started.nuclearStartupEnergyState().stored(), false);
        kit.feed(started, new ItemStack(item("modern_industrialization:uranium_fuel_rod"), 1));
        kit.tick(1);
        // still hot: it boils on the first tick after loading; started: it burns a new rod without a new startup charge
        assertTrue(fluid(hot, MIFluids.STEAM.asFluid()) > steam);
        // Two depleted rods: the one burnt before the save and the one fed after it.
        assertEquals(2, items(started, item("modern_industrialization:uranium_fuel_rod_depleted")));
    }

    @Test
    void turbinesAndDieselGeneratorsTurnFluidIntoEnergy() {
        // Each run pairs a machine with a fuel, an amount and the EU each mB must yield. Diesel's
        // rate comes from MI's FluidFuel data.
        record Run(CompactSteamMachineType type, Fluid fuel, int mb, long euPerMb) {
        }
        for (Run run : List.of(new Run(CompactSteamMachineType.TURBINE, MIFluids.STEAM.asFluid(), 5_000, 1),
                new Run(CompactSteamMachineType.TURBINE, MIFluids.HIGH_PRESSURE_STEAM.asFluid(), 1_000, 8),
                new Run(CompactSteamMachineType.PLASMA_TURBINE, MIFluids.HELIUM_PLASMA.asFluid(), 20, 100_000),
                new Run(CompactSteamMachineType.DIESEL_GENERATOR, MIFluids.DIESEL.asFluid(), 500, FluidFuel.getEu(MIFluids.DIESEL.asFluid())),
                new Run(CompactSteamMachineType.LARGE_DIESEL_GENERATOR, MIFluids.DIESEL.asFluid(), 500, FluidFuel.getEu(MIFluids.DIESEL.asFluid())))) {
            CompactSteamMachineBlockEntity be = place(run.type());
            kit.fill(be, run.fuel(), run.mb());
            kit.tick(40);
            assertEquals(0, fluid(be, run.fuel()), run.toString());
            // All fuel must be gone within 40 ticks, and the stored FE must equal mB × EU per mB ×
            // fePerEu. For example, 1,000 mB of high-pressure steam gives 1,000 × 8 × fePerEu.
            assertEquals(run.mb() * run.euPerMb() * fePerEu, be.feEnergyState().stored(), run.toString());
        }
        // steam is no fuel for the plasma turbine
        CompactSteamMachineBlockEntity plasma = place(CompactSteamMachineType.PLASMA_TURBINE);
        kit.fill(plasma, MIFluids.STEAM.asFluid(), 1_000);
        kit.tick(10);
        assertEquals(0, plasma.feEnergyState().stored());
    }

    @Test
    void nuclearReactorBurnsRodsIntoSteamDepletedRodsAndEnergyAfterItsStartupCharge() {
        CompactSteamMachineBlockEntity be = place(CompactSteamMachineType.NUCLEAR_REACTOR);
        kit.feed(be, new ItemStack(item("modern_industrialization:uranium_fuel_rod"), 4));
        kit.fill(be, Fluids.WATER, 1_000);
        kit.tick(20);
        // With no startup charge, the reactor makes neither steam nor energy from its rods.
        assertEquals(0, fluid(be, MIFluids.STEAM.asFluid()));
        assertEquals(0, be.feEnergyState().stored());

        // kit.power must report a positive amount, so the startup charge is in place before the
        // next ticks.
        assertTrue(kit.power(be, Integer.MAX_VALUE) > 0);
        kit.tick(20);
        assertEquals(4, items(be, item("modern_industrialization:uranium_fuel_rod_depleted")));
        assertEquals(0, items(be, item("modern_industrialization:uranium_fuel_rod")));
        // All four rods burn, each boiling 1 mB of water into 16 mB of steam. That leaves 64 mB of
        // steam and 996 mB of water.
        assertEquals(4 * 16, fluid(be, MIFluids.STEAM.asFluid()));
        assertEquals(996, fluid(be, Fluids.WATER));
        assertTrue(be.feEnergyState().stored() > 0);
    }

    @Test
    void waterPumpPumpsFromAdjacentSources() {
        CompactSteamMachineBlockEntity be = place(CompactSteamMachineType.WATER_PUMP);
        kit.power(be, 1_000_000);
        kit.tick(110);
        assertEquals(0, fluid(be, Fluids.WATER));
        // Flag 3 places the water sources with neighbour updates and client sync, as normal block
        // placement does.
        kit.level.setBlock(be.getBlockPos().west(), Blocks.WATER.defaultBlockState(), 3);
        kit.level.setBlock(be.getBlockPos().east(), Blocks.WATER.defaultBlockState(), 3);
        kit.tick(110);
        // one operation of the basic tier's 3 batches over 2 sources: 3 * 2 * 1000 / 8 mB
        assertEquals(750, fluid(be, Fluids.WATER));
    }

    @Test
    void replicatorCopiesForUuMatterAndHonoursTheBlacklist() {
        // Binds MI's replicator_blacklist item tag to redstone blocks alone, so the second
        // replicator must refuse its input.
        BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, MI.id("replicator_blacklist")), List.of(Items.REDSTONE_BLOCK));
        CompactSteamMachineBlockEntity copier = place(CompactSteamMachineType.REPLICATOR);
        CompactSteamMachineBlockEntity refused = place(CompactSteamMachineType.REPLICATOR);
        for (CompactSteamMachineBlockEntity be : List.of(copier, refused)) {
            kit.power(be, 1_000_000);
            kit.fill(be, MIFluids.UU_MATTER.asFluid(), 500);
        }
        kit.feed(copier, new ItemStack(Items.SAND, 2));
        kit.feed(refused, new ItemStack(Items.REDSTONE_BLOCK, 2));
        // Both replicators get 500 mB of UU matter. The copier's 500 mB is five copies on top of
        // the 2 sand fed. The refused one must keep its 2 blacklisted redstone blocks and all its
        // UU matter.
        kit.tick(60);
        // 100 mB each, three at a time on the basic tier
        assertEquals(2 + 5, items(copier, Items.SAND));
        assertEquals(0, fluid(copier, MIFluids.UU_MATTER.asFluid()));
        assertEquals(2, items(refused, Items.REDSTONE_BLOCK));
        assertEquals(500, fluid(refused, MIFluids.UU_MATTER.asFluid()));
    }

    @Test
    void forgeHammerRunsTheMostDamagingRecipeItsStoredToolsAllowAndWearsThem() {
        Item hammer = testHammer();
        // Two forge hammer recipes on the same input, 2 cobblestone. One gives gravel with no tool
        // damage, the other gives 3 sand for 5 damage.
        kit.level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.parse("mekmi:test/hammer_gravel"),
                new ForgeHammerRecipe(Ingredient.of(Items.COBBLESTONE), 2, new ItemStack(Items.GRAVEL), 0)));
        kit.level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.parse("mekmi:test/hammer_sand"),
                new ForgeHammerRecipe(Ingredient.of(Items.COBBLESTONE), 2, new ItemStack(Items.SAND, 3), 5)));
        CompactSteamMachineBlockEntity bare = place(CompactSteamMachineType.FORGE_HAMMER);
        CompactSteamMachineBlockEntity tooled = place(CompactSteamMachineType.FORGE_HAMMER);
        kit.player.getInventory().add(new ItemStack(hammer));
        // Moves the hammer from the player's inventory into the tooled machine's tool slot 0.
        tooled.clickAuxiliarySlot(kit.player, true, 0);
        for (CompactSteamMachineBlockEntity be : List.of(bare, tooled)) {
            kit.power(be, 1_000_000);
            kit.feed(be, new ItemStack(Items.COBBLESTONE, 6));
        }
        kit.tick(25);
        // bare, having no tool, can only run the gravel recipe: 6 / 2 = 3 gravel. tooled runs the
        // sand recipe three times: 9 sand, and 3 × 5 = 15 damage on its stored tool.
        assertEquals(3, items(bare, Items.GRAVEL));
        assertEquals(9, items(tooled, Items.SAND));
        assertEquals(0, items(tooled, Items.COBBLESTONE));
        assertEquals(15, tooled.toolInventory().stack(0).getDamageValue());
    }

    /** A pack's forge tool: a damageable item in MI's forge hammer tool tag, added once per JVM. */
    private static synchronized Item testHammer() {
        // The containsKey check, under synchronized, keeps the item from being registered a second
        // time when several tests call this. Durability 100 makes it damageable, so it can take
        // the 15 damage checked above.
        ResourceLocation id = ResourceLocation.parse("mekmi_test:hammer");
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            Item hammer = Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties().durability(100)));
            BuiltInRegistries.ITEM.bindTag(ForgeTool.TAG, List.of(hammer));
        }
        return BuiltInRegistries.ITEM.get(id);
    }
}
