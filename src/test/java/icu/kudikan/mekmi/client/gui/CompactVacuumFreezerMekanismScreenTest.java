/*
 * Exercises one Mekanism-style screen class shared by the compact vacuum freezer, the steam-family
 * generators and the universal factory. Each test places a machine through ScreenKit and sets its
 * contents or recipes directly. It then opens the screen, ticks the server, and checks either the
 * rendered text and tooltips or the machine state a click changed. The assertions cover energy and
 * progress sync, side, redstone, security and auto-eject controls, compact amount formatting, the
 * upgrade window, the auxiliary template screen, the recipe selector, and the generator panels
 * read by assertPanel.
 */
package icu.kudikan.mekmi.client.gui;

import static icu.kudikan.mekmi.client.gui.ScreenKit.click;
import static icu.kudikan.mekmi.client.gui.ScreenKit.find;
import static icu.kudikan.mekmi.client.gui.ScreenKit.one;
import static icu.kudikan.mekmi.client.gui.ScreenKit.render;
import static icu.kudikan.mekmi.client.gui.ScreenKit.texts;
import static icu.kudikan.mekmi.client.gui.ScreenKit.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.parallelapi.ParallelNumbers;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import icu.kudikan.mekmi.client.CompactSlotAmountRenderer;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;
import mekanism.common.util.UpgradeUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import aztech.modern_industrialization.MIFluids;
import icu.kudikan.mekmi.init.MekmiAuxiliaryRegistry;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.init.MekmiUniversalFactoryRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactUniversalFactoryBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import org.junit.jupiter.api.Test;

class CompactVacuumFreezerMekanismScreenTest {
    private final ScreenKit kit = new ScreenKit();

    /**
     * Every machine here, whether freezer, generator or factory, must open this one screen class.
     */
    private CompactVacuumFreezerMekanismScreen open(BlockEntity machine) {
        return assertInstanceOf(CompactVacuumFreezerMekanismScreen.class, kit.open(machine));
    }

    @Test
    void opensFromTheMenuTypeAndDrawsSlotsEnergyAndProgress() {
        // A vacuum freezer recipe that turns one cobblestone into gravel, so the five cobblestone
        // inserted below give the freezer work.
        kit.level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/freeze"),
                new MachineRecipeBuilder(MIMachineRecipeTypes.VACUUM_FREEZER, 4, 100).addItemInput("minecraft:cobblestone", 1)
                        .addItemOutput("minecraft:gravel", 1).build()));
        CompactVacuumFreezerBlockEntity freezer = kit.place(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get());
        kit.power(freezer, 50_000);
        // Slot 0 with a null side; false means the insert is carried out, not simulated.
        freezer.itemHandler(null).insertItem(0, new ItemStack(Items.COBBLESTONE, 5), false);
        CompactVacuumFreezerMekanismScreen screen = open(freezer);
        // The screen is already open while the server ticks, so progress and energy use reach the
        // client menu.
        kit.tick(10);

        List<String> texts = texts(render(screen, 0, 0));
        assertTrue(texts.contains("block.mekmi.compact_vacuum_freezer"), texts.toString());
        assertFalse(find(screen, "LinkedMachineSlot").isEmpty());
        List<String> energy = tooltip(screen, one(screen, "GuiVerticalPowerBar", 0));
        // Worked from the inputs: 50,000 FE less 400 over ten ticks, or 40 per tick, leaves
        // 49,600. That shows as 49.6K against a 64K capacity.
        assertEquals(List.of("49.6K FE / 64K FE"), energy, "stored and capacity after 10 working ticks");
        assertTrue(screen.getMenu().progress() > 0, "progress reached the client menu");
    }

    @Test
    void sideConfigurationRedstoneSecurityAndAutoEjectClicksChangeTheMachine() {
        CompactVacuumFreezerBlockEntity freezer = kit.place(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get());
        CompactVacuumFreezerMekanismScreen screen = open(freezer);

        // ControlTab 0 opens the side configuration window. Its first port button is expected to
        // change the item port on the top side.
        click(screen, one(screen, "ControlTab", 0), 0);
        assertEquals(1, screen.getWindows().size(), "configuration window opened");
        CompactPortMode before = freezer.sideConfiguration().get(CompactPortType.ITEM, RelativeSide.TOP);
        click(screen, one(screen, "CompactPortButton", 0), 0);
        assertNotEquals(before, freezer.sideConfiguration().get(CompactPortType.ITEM, RelativeSide.TOP));

        // A single click is expected to move the placed machine's redstone mode to HIGH.
        click(screen, one(screen, "RedstoneTab", 0), 0);
        assertEquals(CompactRedstoneMode.HIGH, freezer.redstoneMode());
        click(screen, one(screen, "SecurityTab", 0), 0);
        assertTrue(freezer.isPrivate());
        boolean eject = freezer.isFluidAutoEject();
        // ControlTab 2 toggles fluid auto-eject; the state is read first, so the check holds
        // either way.
        click(screen, one(screen, "ControlTab", 2), 0);
        assertEquals(!eject, freezer.isFluidAutoEject());
        // isPrivate changed on the server, and a tick is needed before the client menu reports it.
        kit.tick(1);
        assertTrue(screen.getMenu().isPrivate(), "the server's state synced back to the screen");
    }

    @Test
    void bigAmountsAreDrawnCompactly() {
        CompactVacuumFreezerBlockEntity freezer = kit.place(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get());
        // 1,500 mB of water shows as 1.5k. The item amount of 1,234,567 is written straight onto
        // the inventory stack, not through the item handler, and shows as 1.2m.
        freezer.fluidHandler(null).fill(new FluidStack(Fluids.WATER, 1500), IFluidHandler.FluidAction.EXECUTE);
        var stack = freezer.getInventory().getItemStacks().get(0);
        stack.setKey(ItemVariant.of(Items.COBBLESTONE));
        stack.setAmount(1_234_567L);
        CompactVacuumFreezerMekanismScreen screen = open(freezer);
        List<String> texts = texts(render(screen, 0, 0));
        assertTrue(texts.containsAll(List.of("1.2m", "1.5k")), texts.toString());
        List<String> fluid = tooltip(screen, one(screen, "LinkedFluidSlot", 0));
        assertTrue(fluid.stream().anyMatch(line -> line.startsWith("1.5k / ") && line.endsWith(" mB")), fluid.toString());

        GuiGraphics graphics = new GuiGraphics(100, 100);
        // A ParallelNumbers value lets the count go past Long.MAX_VALUE. The 23-digit number is
        // about 12.3 × 10^21 and renders as 12.3sx.
        CompactSlotAmountRenderer.renderExactItem(graphics, Minecraft.getInstance().font, new ItemStack(Items.COBBLESTONE),
                ParallelNumbers.fromBigInteger(new BigInteger("12345678901234567890123")), 0, 0);
        assertEquals(List.of("12.3sx"), texts(graphics), "beyond a long");
        // Energy text uses an upper-case K and the FE unit, while slot amounts use lower-case
        // suffixes.
        assertEquals("1.5K FE", MekEnergyDisplay.format(1500L));

        // MekanismImageButton 0 is the clear-fluid button. The tick then lets the redrawn screen
        // drop the 1.5k amount.
        click(screen, one(screen, "MekanismImageButton", 0), 0);
        assertTrue(freezer.getInventory().getFluidStacks().get(0).isEmpty(), "the clear-fluid button emptied the input");
        kit.tick(1);
        assertFalse(texts(render(screen, 0, 0)).contains("1.5k"));
    }

    @Test
    void upgradeWindowListsSupportedUpgradesAndItsOutputIsTakenOnTheServer() {
        CompactVacuumFreezerBlockEntity freezer = kit.place(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get());
        CompactVacuumFreezerMekanismScreen screen = open(freezer);
        // ControlTab 3 opens the upgrade window inside this screen, so Minecraft's current screen
        // stays the same.
        click(screen, one(screen, "ControlTab", 3), 0);
        List<String> texts = texts(render(screen, 0, 0));
        assertTrue(texts.contains("gui.mekmi.compact_upgrade"), texts.toString());
        assertFalse(find(screen, "CompactSupportedUpgrades").isEmpty());
        assertEquals(screen, Minecraft.getInstance().screen);

        // Set on the server side; the tick syncs the output slot before the click takes it.
        freezer.setMekUpgradeOutput(UpgradeUtils.getStack(Upgrade.SPEED));
        kit.tick(1);
        // The click goes to the server, which moves the output onto the player's carried stack;
        // both checks read server-side state.
        click(screen, one(screen, "SyncedUpgradeOutputSlot", 0), 0);
        assertTrue(kit.player.containerMenu.getCarried().is(UpgradeUtils.getStack(Upgrade.SPEED).getItem()), "the server cursor holds it");
        assertTrue(freezer.mekUpgrades().output().isEmpty());
    }

    @Test
    void onANarrowGeneratorScreenAClickOnTheUpgradeInputOverTheSecurityTabInsertsTheUpgrade() {
        // A generator gets the same screen class but a narrower layout. Its upgrade input again
        // reaches past the right edge, over the security tab.
        CompactSteamMachineBlockEntity diesel = kit.place(MekmiSteamRegistry.item(CompactSteamMachineType.DIESEL_GENERATOR, CompactSteamVariant.BASIC).get());
        CompactVacuumFreezerMekanismScreen screen = open(diesel);
        click(screen, one(screen, "ControlTab", 3), 0);
        kit.player.containerMenu.setCarried(UpgradeUtils.getStack(Upgrade.SPEED));

        var input = one(screen, "SyncedUpgradeInputSlot", 0);
        double x = input.getX() + input.getWidth() - 2;
        assertTrue(x >= screen.getGuiLeft() + screen.getXSize(), "the point lies over the security tab");
        screen.mouseClicked(x, input.getY() + input.getHeight() / 2.0, 0);
        assertFalse(diesel.isPrivate());
        assertTrue(diesel.mekUpgrades().input().is(UpgradeUtils.getStack(Upgrade.SPEED).getItem()));
    }

    @Test
    void auxiliaryTabStoresATemplateAndTheSelectorCyclesTheFactorysRecipe() {
        // Two recipes of different machine types both take cobblestone. The universal factory
        // should find two candidates, which the count of 2 below confirms.
        kit.level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/uf_gravel"),
                new MachineRecipeBuilder(MIMachineRecipeTypes.COMPRESSOR, 8, 10).addItemInput("minecraft:cobblestone", 2)
                        .addItemOutput("minecraft:gravel", 1).build()));
        kit.level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/uf_sand"),
                new MachineRecipeBuilder(MIMachineRecipeTypes.MACERATOR, 8, 10).addItemInput("minecraft:cobblestone", 1)
                        .addItemOutput("minecraft:sand", 1).build()));
        CompactUniversalFactoryBlockEntity factory = kit.place(MekmiUniversalFactoryRegistry.item(CompactUniversalFactoryVariant.BASIC).get());
        // Eight cobblestone cover both recipes' inputs of 2 and 1.
        factory.itemHandler(null).insertItem(0, new ItemStack(Items.COBBLESTONE, 8), false);
        Item template = MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get();
        // The template starts in the player's inventory; the warehouse click moves it into the
        // factory.
        kit.player.getInventory().add(new ItemStack(template));
        CompactVacuumFreezerMekanismScreen screen = open(factory);

        // The auxiliary tab replaces this screen with the warehouse screen, and closing it must
        // return here.
        click(screen, one(screen, "AuxiliaryTab", 0), 0);
        var warehouse = assertInstanceOf(CompactAuxiliaryMekanismScreen.class, Minecraft.getInstance().screen);
        click(warehouse, one(warehouse, "WarehouseSlot", 0), 0);
        assertTrue(factory.templateInventory().stack(0).is(template), "the template moved from the player into the factory");
        assertTrue(render(warehouse, 0, 0).items.stream().anyMatch(i -> i.stack().is(template)), "the warehouse draws it");
        warehouse.onClose();
        assertEquals(screen, Minecraft.getInstance().screen);

        // One tick lets the factory match its input against the recipes before the count is read.
        kit.tick(1);
        assertEquals(2, factory.recipeSelectionCount());
        // Button 1 is a right click. With no pinned choice it steps backwards to the last index, 1
        // of 0 to 1. The left click after it steps forward from 1 and wraps to 0 because there are
        // two recipes.
        click(screen, one(screen, "UniversalFactoryRecipeSelector", 0), 1);
        assertTrue(factory.hasExplicitRecipeSelection());
        assertEquals(1, factory.recipeSelectionIndex(), "a right click pins the last recipe, cycling backwards");
        click(screen, one(screen, "UniversalFactoryRecipeSelector", 0), 0);
        assertEquals(0, factory.recipeSelectionIndex());
    }

    @Test
    void generatorPanelsShowTheirWorkingMachine() {
        // 100,000 mB of steam. The output of 491.52K FE is the 49,152 mB burned in one tick times
        // 10.
        CompactSteamMachineBlockEntity turbine = generator(CompactSteamMachineType.TURBINE, MIFluids.STEAM.asFluid(), 100_000);
        // 5,000 mB of diesel less 60 a tick over two ticks leaves 4,880, shown as 4.9k.
        CompactSteamMachineBlockEntity diesel = generator(CompactSteamMachineType.DIESEL_GENERATOR, MIFluids.DIESEL.asFluid(), 5_000);
        CompactSteamMachineBlockEntity reactor = generator(CompactSteamMachineType.NUCLEAR_REACTOR, Fluids.WATER, 1_000);
        // Four uranium fuel rods go into item slot 0, with the 1,000 mB of water filled above as
        // coolant.
        reactor.itemHandler(null).insertItem(0, new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.parse("modern_industrialization:uranium_fuel_rod")), 4), false);
        // The reactor is charged to the int maximum before any panel is read.
        kit.power(reactor, Integer.MAX_VALUE);
        // basic tiers, three batches: the turbine burns its 49,152 mB of steam in a tick, the diesel 60 mB a tick
        assertPanel(turbine, "491.52K FE / 98.3M FE", "gui.mekanismgenerators.output_rate.short(491.52K FE)",
                "gui.mekmi.compact_steam.stored_steam(0, 49.2k)");
        // the diesel has worked two ticks by then
        assertPanel(diesel, "240K FE / 24M FE", "gui.mekmi.compact_steam.stored_fuel_short(4.9k)",
                "gui.mekmi.compact_diesel_generator.fuel_burn_rate(60)");
        // By now the reactor has ticked three times, once per assertPanel call. Its 1,000 mB of
        // water has gone down by 3 to 997.
        assertPanel(reactor, "gui.mekmi.compact_nuclear_reactor.startup_energy(4.66M FE / 4.91M FE)",
                "gui.mekmi.compact_nuclear_reactor.output_cache(2.4M FE / 50.35M FE)", "gui.mekmi.compact_steam.stored_coolant(997, 48k)");
    }

    /**
     * Places the basic tier of the type and fills its fluid handler with a null side, carrying out
     * the fill.
     */
    private CompactSteamMachineBlockEntity generator(CompactSteamMachineType type, Fluid fuel, int mb) {
        CompactSteamMachineBlockEntity be = kit.place(MekmiSteamRegistry.item(type, CompactSteamVariant.BASIC).get());
        be.fluidHandler(null).fill(new FluidStack(fuel, mb), IFluidHandler.FluidAction.EXECUTE);
        return be;
    }

    /** Opens the generator, lets it work a tick and reads its panel: the inner screen's text and the bars' tooltips. */
    private void assertPanel(CompactSteamMachineBlockEntity be, String... expected) {
        // Each call ticks the whole server once more, so machines placed earlier have run longer
        // by the time a later panel is read.
        CompactVacuumFreezerMekanismScreen screen = open(be);
        kit.tick(1);
        List<String> shown = new ArrayList<>(texts(render(screen, 0, 0)));
        // Bar values appear only in tooltips, so each bar type's tooltip lines join the rendered
        // text. A bar type the screen lacks adds nothing.
        for (String bar : List.of("GuiVerticalPowerBar", "GuiVerticalRateBar", "GuiFluidBar", "LongFluidGauge")) {
            find(screen, bar).forEach(element -> shown.addAll(tooltip(screen, element)));
        }
        // containsAll ignores order and extra lines, so each expected string only has to appear
        // somewhere.
        assertTrue(shown.containsAll(List.of(expected)), shown.toString());
    }
}
