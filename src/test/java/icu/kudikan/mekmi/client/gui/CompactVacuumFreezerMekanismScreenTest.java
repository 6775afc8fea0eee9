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
import java.util.List;
import mekanism.api.RelativeSide;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;

class CompactVacuumFreezerMekanismScreenTest {
    private final ScreenKit kit = new ScreenKit();

    private CompactVacuumFreezerMekanismScreen open(CompactVacuumFreezerBlockEntity freezer) {
        return assertInstanceOf(CompactVacuumFreezerMekanismScreen.class, kit.open(freezer));
    }

    @Test
    void opensFromTheMenuTypeAndDrawsSlotsEnergyAndProgress() {
        kit.level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/freeze"),
                new MachineRecipeBuilder(MIMachineRecipeTypes.VACUUM_FREEZER, 4, 100).addItemInput("minecraft:cobblestone", 1)
                        .addItemOutput("minecraft:gravel", 1).build()));
        CompactVacuumFreezerBlockEntity freezer = kit.place(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get());
        kit.power(freezer, 50_000);
        freezer.itemHandler(null).insertItem(0, new ItemStack(Items.COBBLESTONE, 5), false);
        CompactVacuumFreezerMekanismScreen screen = open(freezer);
        kit.tick(10);

        List<String> texts = texts(render(screen, 0, 0));
        assertTrue(texts.contains("block.mekmi.compact_vacuum_freezer"), texts.toString());
        assertFalse(find(screen, "LinkedMachineSlot").isEmpty());
        List<String> energy = tooltip(screen, one(screen, "GuiVerticalPowerBar", 0));
        assertEquals(List.of("49.6K FE / 64K FE"), energy, "stored and capacity after 10 working ticks");
        assertTrue(screen.getMenu().progress() > 0, "progress reached the client menu");
    }

    @Test
    void sideConfigurationRedstoneSecurityAndAutoEjectClicksChangeTheMachine() {
        CompactVacuumFreezerBlockEntity freezer = kit.place(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get());
        CompactVacuumFreezerMekanismScreen screen = open(freezer);

        click(screen, one(screen, "ControlTab", 0), 0);
        assertEquals(1, screen.getWindows().size(), "configuration window opened");
        CompactPortMode before = freezer.sideConfiguration().get(CompactPortType.ITEM, RelativeSide.TOP);
        click(screen, one(screen, "CompactPortButton", 0), 0);
        assertNotEquals(before, freezer.sideConfiguration().get(CompactPortType.ITEM, RelativeSide.TOP));

        click(screen, one(screen, "RedstoneTab", 0), 0);
        assertEquals(CompactRedstoneMode.HIGH, freezer.redstoneMode());
        click(screen, one(screen, "SecurityTab", 0), 0);
        assertTrue(freezer.isPrivate());
        boolean eject = freezer.isFluidAutoEject();
        click(screen, one(screen, "ControlTab", 2), 0);
        assertEquals(!eject, freezer.isFluidAutoEject());
        kit.tick(1);
        assertTrue(screen.getMenu().isPrivate(), "the server's state synced back to the screen");
    }

    @Test
    void bigAmountsAreDrawnCompactly() {
        CompactVacuumFreezerBlockEntity freezer = kit.place(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get());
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
        CompactSlotAmountRenderer.renderExactItem(graphics, Minecraft.getInstance().font, new ItemStack(Items.COBBLESTONE),
                ParallelNumbers.fromBigInteger(new BigInteger("12345678901234567890123")), 0, 0);
        assertEquals(List.of("12.3sx"), texts(graphics), "beyond a long");
        assertEquals("1.5K FE", MekEnergyDisplay.format(1500L));
    }

    @Test
    void upgradeWindowListsSupportedUpgrades() {
        CompactVacuumFreezerMekanismScreen screen = open(kit.place(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get()));
        click(screen, one(screen, "ControlTab", 3), 0);
        List<String> texts = texts(render(screen, 0, 0));
        assertTrue(texts.contains("gui.mekmi.compact_upgrade"), texts.toString());
        assertFalse(find(screen, "CompactSupportedUpgrades").isEmpty());
        assertEquals(screen, Minecraft.getInstance().screen);
    }
}
