package icu.kudikan.mekmi.start;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.progress.GuiProgress;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Opens the screens of two working machines by right click, prints what they drew, and clicks one control on each. */
final class ScreenRun {
    private ScreenRun() {
    }

    static void run(ServerLevel level) {
        System.out.println("== screens");
        ServerPlayer player = StartWorld.player(level);
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "start/freeze"),
                new MachineRecipeBuilder(MIMachineRecipeTypes.VACUUM_FREEZER, 4, 100).addItemInput("minecraft:cobblestone", 1)
                        .addItemOutput("minecraft:gravel", 1).build()));
        BlockPos freezerPos = new BlockPos(20, 64, 0);
        StartWorld.place(level, freezerPos, MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get(), player, Direction.NORTH);
        var freezer = (CompactVacuumFreezerBlockEntity) level.getBlockEntity(freezerPos);
        level.getCapability(Capabilities.EnergyStorage.BLOCK, freezerPos, Direction.UP).receiveEnergy(50_000, false);
        freezer.itemHandler(null).insertItem(0, new ItemStack(Items.COBBLESTONE, 200), false);
        var screen = (GuiMekanism<?>) open(level, player, freezerPos);
        show(screen, "vacuum freezer");
        var before = freezer.redstoneMode();
        click(screen, "RedstoneTab");
        System.out.println("  click redstone tab: machine redstone mode " + before + " -> " + freezer.redstoneMode());
        int water = freezer.fluidHandler(null).fill(new FluidStack(Fluids.WATER, 1500), IFluidHandler.FluidAction.EXECUTE);
        click(screen, "MekanismImageButton");
        System.out.println("  click clear-fluid button: machine fluid input " + water + " mB -> "
                + freezer.getInventory().getFluidStacks().get(0).getAmount() + " mB");

        BlockPos ebfPos = new BlockPos(24, 64, 0);
        StartWorld.place(level, ebfPos, MekmiCompactRegistry.ITEMS_BY_VARIANT.get(CompactEbfVariant.BASIC).get(), player, Direction.NORTH);
        var ebf = (CompactElectricBlastFurnaceBlockEntity) level.getBlockEntity(ebfPos);
        level.getCapability(Capabilities.EnergyStorage.BLOCK, ebfPos, Direction.UP).receiveEnergy(20_000, false);
        screen = (GuiMekanism<?>) open(level, player, ebfPos);
        show(screen, "electric blast furnace");
        boolean sorting = ebf.isAutoSorting();
        click(screen, "CompactSortingTab");
        System.out.println("  click sorting tab: machine auto-sort " + sorting + " -> " + ebf.isAutoSorting());
    }

    private static Object open(ServerLevel level, ServerPlayer player, BlockPos pos) {
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos, Direction.UP));
        for (int i = 0; i < 10; i++) {
            level.getServer().tick();
            Minecraft.getInstance().tick();
        }
        return Minecraft.getInstance().screen;
    }

    private static void show(GuiMekanism<?> screen, String name) {
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height);
        screen.render(graphics, 0, 0, 0);
        System.out.println("  " + name + " screen " + screen.getClass().getSimpleName() + " drew: "
                + graphics.strings.stream().map(s -> s.component() == null ? s.text() : flat(s.component())).toList());
        GuiElement energy = find(screen, "GuiVerticalPowerBar");
        GuiGraphics hover = new GuiGraphics(screen.width, screen.height);
        screen.render(hover, energy.getX() + 2, energy.getY() + 2, 0);
        System.out.println("  energy bar tooltip: " + hover.tooltips.stream().flatMap(List::stream).map(ScreenRun::flat).toList()
                + ", progress bar at " + ((GuiProgress) find(screen, "GuiProgress")).getProgress());
    }

    private static GuiElement find(GuiMekanism<?> screen, String simpleName) {
        List<GuiElement> all = new ArrayList<>(screen.getElements());
        for (int i = 0; i < all.size(); i++) {
            all.addAll(all.get(i).children());
        }
        return all.stream().filter(e -> e.getClass().getSimpleName().equals(simpleName)).findFirst().orElseThrow();
    }

    private static void click(GuiMekanism<?> screen, String simpleName) {
        GuiElement element = find(screen, simpleName);
        screen.mouseClicked(element.getX() + element.getWidth() / 2.0, element.getY() + element.getHeight() / 2.0, 0);
    }

    /** A component as text; translations show as key(args), since the run loads no language file. */
    private static String flat(Component component) {
        String text = component.getContents() instanceof TranslatableContents t
                ? t.getKey() + (t.getArgs().length == 0 ? "" : Arrays.stream(t.getArgs())
                        .map(a -> a instanceof Component c ? flat(c) : String.valueOf(a)).collect(Collectors.joining(", ", "(", ")")))
                : component.getContents().getText();
        return text + component.getSiblings().stream().map(ScreenRun::flat).collect(Collectors.joining());
    }
}
