/*
 * A client screen for a compact machine's menu, built on Mekanism's GUI widgets. The constructor
 * and addGuiElements choose one of several layouts from the menu's machine: universal factory,
 * nuclear generator, turbine, diesel or other generator, quarry, or the default processing layout.
 * The widgets read live values from the menu or from an energy snapshot that containerTick
 * refreshes. Each button, slot or tab a player clicks sends a custom packet to the server through
 * send. Side tabs open floating configuration, transporter and upgrade windows, and each window
 * turns its tab back on when it closes.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.util.RenderHelper;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.util.FluidHelper;

import icu.kudikan.mekmi.client.CompactFluidAmountFormatter;
import icu.kudikan.mekmi.client.CompactItemAmountFormatter;
import icu.kudikan.mekmi.client.CompactSlotAmountRenderer;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricQuarryBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryMachine;
import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactoryFluidCapacity;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactGeneratorGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactNuclearGeneratorGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactQuarryGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactTurbineGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactUniversalFactoryGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactVacuumFreezerGuiLayout;
import icu.kudikan.mekmi.network.ClearCompactFluidInputPacket;
import icu.kudikan.mekmi.network.ClearCompactPortsPacket;
import icu.kudikan.mekmi.network.ClickCompactCompressionInputPacket;
import icu.kudikan.mekmi.network.ClickCompactUpgradeInputPacket;
import icu.kudikan.mekmi.network.CycleCompactRedstonePacket;
import icu.kudikan.mekmi.network.CycleUniversalFactoryRecipePacket;
import icu.kudikan.mekmi.network.SetCompactFluidAutoEjectPacket;
import icu.kudikan.mekmi.network.SetCompactPortPacket;
import icu.kudikan.mekmi.network.SetCompactSecurityPacket;
import icu.kudikan.mekmi.network.UninstallCompactUpgradePacket;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import mekanism.api.RelativeSide;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.api.security.SecurityMode;
import mekanism.api.text.EnumColor;
import mekanism.api.text.TextComponentUtil;
import mekanism.client.SpecialColors;
import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.GuiUtils;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.GuiElementHolder;
import mekanism.client.gui.element.GuiInnerScreen;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.client.gui.element.bar.GuiBar;
import mekanism.client.gui.element.bar.GuiFluidBar;
import mekanism.client.gui.element.bar.GuiTankBar;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.bar.GuiVerticalRateBar;
import mekanism.client.gui.element.button.BasicColorButton;
import mekanism.client.gui.element.button.DigitalButton;
import mekanism.client.gui.element.button.MekanismImageButton;
import mekanism.client.gui.element.gauge.GaugeType;
import mekanism.client.gui.element.gauge.GuiFluidGauge;
import mekanism.client.gui.element.progress.GuiProgress;
import mekanism.client.gui.element.progress.IProgressInfoHandler;
import mekanism.client.gui.element.progress.ProgressType;
import mekanism.client.gui.element.scroll.GuiInstallableScrollList;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.client.gui.element.slot.SlotType;
import mekanism.client.gui.element.tab.GuiEnergyTab;
import mekanism.client.gui.element.window.GuiWindow;
import mekanism.client.gui.tooltip.TooltipUtils;
import mekanism.client.render.IFancyFontRenderer;
import mekanism.client.render.MekanismRenderer;
import mekanism.client.render.lib.ColorAtlas;
import mekanism.common.MekanismLang;
import mekanism.common.inventory.container.SelectedWindowData;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.util.text.OwnerDisplay;
import mekanism.generators.common.GeneratorsLang;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * Keeps only two pieces of state of its own: the energy snapshot and a read-only fluid tank view.
 * Most widgets get suppliers or handlers that query the menu each time they render or build a
 * tooltip, so they follow synced changes without being rebuilt.
 */
public final class CompactVacuumFreezerMekanismScreen extends GuiMekanism<CompactVacuumFreezerMenu> {

    /**
     * The default image height. It is used when the menu is neither a universal factory, a quarry
     * nor a tall processing layout, and that includes generators that are not tall.
     */
    private static final int HEIGHT = 0xa6;
    /**
     * Every icon goes through icon(), so each one is a texture in Mekanism's own namespace under
     * its gui folder, not in this mod's assets.
     */
    private static final ResourceLocation CONFIGURATION_ICON = icon("configuration.png");
    private static final ResourceLocation TRANSPORTER_ICON = icon("transporter_config.png");
    private static final ResourceLocation UPGRADE_ICON = icon("upgrade.png");
    private static final ResourceLocation SECURITY_PUBLIC_ICON = icon("public.png");
    private static final ResourceLocation SECURITY_PRIVATE_ICON = icon("private.png");
    private static final ResourceLocation REDSTONE_DISABLED_ICON = icon("redstone_control_disabled.png");
    private static final ResourceLocation REDSTONE_HIGH_ICON = icon("redstone_control_high.png");
    private static final ResourceLocation REDSTONE_LOW_ICON = icon("redstone_control_low.png");
    private static final ResourceLocation AUTO_EJECT_ICON = icon("button/auto_eject.png");
    private static final ResourceLocation CLEAR_ICON = icon("button/clear_sides.png");
    /**
     * Holds no fluid of its own and works out its contents from generatorFluidSlot on every call.
     * LongFluidGauge and the fluid bar provider both read it.
     */
    private final ClientFluidTank generatorFluidTank = new ClientFluidTank();
    /**
     * Starts as the empty snapshot so no widget sees null before the constructor assigns the
     * menu's value. Energy bars, tabs and screen lines all read this field rather than the menu,
     * so their numbers change at most once per client tick.
     */
    private CompactVacuumFreezerMenu.EnergyDisplaySnapshot displayEnergy = CompactVacuumFreezerMenu.EnergyDisplaySnapshot
            .empty();

    /**
     * Works out the image size and label positions before Mekanism builds any widgets, because the
     * later layout maths (tab X at imageWidth, label Y from imageHeight) depends on them.
     */
    public CompactVacuumFreezerMekanismScreen(final CompactVacuumFreezerMenu menu, final Inventory inventory,
            Component title) {
        super(menu, inventory, title);
        this.displayEnergy = menu.energyDisplaySnapshot();
        final boolean generator = this.isGeneratorMachine();
        final boolean nuclear = this.isNuclearGenerator();
        final boolean turbine = this.isTurbineGenerator();
        final boolean quarry = this.isElectricQuarry();
        final boolean universalFactory = menu.usesUniversalFactoryLayout();
        // A chain of conditional operators in which the first true test sets the width. Universal
        // factory is tested first, then nuclear, then turbine, then any generator, then quarry.
        // The more specific generator kinds are checked before the general generator test.
        this.imageWidth = universalFactory ? CompactUniversalFactoryGuiLayout.WIDTH : nuclear ? CompactNuclearGeneratorGuiLayout.WIDTH
                : turbine ? CompactTurbineGuiLayout.WIDTH : generator ? CompactGeneratorGuiLayout.WIDTH
                : quarry ? CompactQuarryGuiLayout.WIDTH : CompactVacuumFreezerGuiLayout.WIDTH;
        // Only three cases get their own height. Every other machine, generators included, gets
        // TALL_HEIGHT or HEIGHT depending on menu.usesTallProcessingLayout.
        this.imageHeight = menu.usesUniversalFactoryLayout() ? CompactUniversalFactoryGuiLayout.HEIGHT
                : quarry ? CompactQuarryGuiLayout.HEIGHT
                : menu.usesTallProcessingLayout() ? CompactVacuumFreezerGuiLayout.TALL_HEIGHT : HEIGHT;
        // The title sits at the turbine layout's own Y for turbines, at 6 for other generators and
        // at 4 for everything else.
        this.titleLabelY = turbine ? CompactTurbineGuiLayout.TITLE_Y : generator ? 6 : 4;
        this.inventoryLabelX = nuclear ? CompactNuclearGeneratorGuiLayout.INVENTORY_X : turbine ? CompactTurbineGuiLayout.INVENTORY_X
                : generator ? CompactGeneratorGuiLayout.INVENTORY_X : quarry ? CompactQuarryGuiLayout.INVENTORY_X
                : CompactVacuumFreezerMenu.INVENTORY_X;
        // The inventory label sits 94 pixels above the bottom edge. With HEIGHT (0xa6, that is
        // 166) that gives Y 72. Quarries use a fixed 102, and turbines add their layout's offset
        // to the computed value.
        this.inventoryLabelY = quarry ? 102 : turbine ? this.imageHeight - 94 + CompactTurbineGuiLayout.INVENTORY_Y_OFFSET
                : this.imageHeight - 94;
    }

    /**
     * Refreshes the snapshot after the superclass tick, so bars and tooltips drawn in the
     * following frames show the values synced for this tick.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        // The only place after construction where displayEnergy is replaced.
        this.displayEnergy = this.menu.energyDisplaySnapshot();
    }

    /**
     * Builds a Mekanism-namespace location, for example "button/clear_sides.png" becomes
     * mekanism:gui/button/clear_sides.png.
     */
    private static ResourceLocation icon(final String path) {
        return ResourceLocation.fromNamespaceAndPath("mekanism", "gui/" + path);
    }

    /**
     * Player inventory slots are rejected first, even if one sits at an upgrade or compression
     * slot position. Any other slot counts when it is a configurable item or fluid slot or sits at
     * one of the fixed upgrade positions.
     */
    public boolean isReskinnedSlot(final Slot slot) {
        if (slot.container instanceof Inventory) {
            return false;
        }
        return slot instanceof ConfigurableItemStack.ConfigurableItemSlot
                || slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot
                || isMekUpgradeSlot(slot)
                || isCompressionUpgradeSlot(slot);
    }

    // Upgrade slots are identified by their fixed menu positions.
    private static boolean isMekUpgradeSlot(final Slot slot) {
        // Both the input and the output Y are compared against INPUT_X, so an output slot is only
        // recognised when it shares the input slot's column.
        return slot.x == CompactMekUpgradeGui.INPUT_X && (slot.y == CompactMekUpgradeGui.INPUT_Y
                || slot.y == CompactMekUpgradeGui.OUTPUT_Y);
    }

    /**
     * A single fixed position marks the compression input slot. No slot type is checked.
     */
    private static boolean isCompressionUpgradeSlot(final Slot slot) {
        return slot.x == CompactCompressionGui.INPUT_X && slot.y == CompactCompressionGui.INPUT_Y;
    }

    /**
     * Adds slot backgrounds first, then the machine-specific gauges and bars, and finally the side
     * tabs. This order follows the order in which the widgets are registered.
     */
    @Override
    protected void addGuiElements() {
        // Each menu slot gets at most one background widget. Slots that are neither player
        // inventory nor configurable item or fluid slots get none here.
        for (final Slot slot : this.menu.slots) {
            if (slot.container instanceof Inventory) {
                // The frame is placed one pixel up and left of the slot so that it surrounds the
                // 16-pixel item area. The same offset is used for the machine slots below.
                this.addRenderableWidget(new GuiSlot(SlotType.NORMAL, this, slot.x - 1, slot.y - 1));
                continue;
            }
            if (slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot fluidSlot) {
                // Turbines draw their fluid slot at a fixed layout position, whatever the menu
                // slot's own position is. Other machines draw it at the slot's position less one
                // pixel.
                final int fluidSlotX = this.isTurbineGenerator() ? CompactTurbineGuiLayout.FLUID_SLOT_X : slot.x - 1;
                final int fluidSlotY = this.isTurbineGenerator() ? CompactTurbineGuiLayout.FLUID_SLOT_Y : slot.y - 1;
                // Generators mark fluid slots as INPUT, but a nuclear generator marks only its
                // coolant slot that way. Every fluid slot of a non-generator machine is EXTRA. For
                // example, a nuclear generator with two fluid stacks shows the first as INPUT and
                // the second as EXTRA.
                final SlotType fluidSlotType = this.isGeneratorMachine()
                        && (!this.isNuclearGenerator() || this.isNuclearCoolantSlot(fluidSlot))
                                ? SlotType.INPUT
                                : SlotType.EXTRA;
                this.addRenderableWidget(new LinkedFluidSlot(fluidSlotType, this, fluidSlot, fluidSlotX, fluidSlotY));
            } else if (slot instanceof ConfigurableItemStack.ConfigurableItemSlot itemSlot) {
                // Any item slot that isMachineInputSlot rejects is drawn as OUTPUT, and that
                // includes every slot when the menu has no machine.
                this.addRenderableWidget(new LinkedMachineSlot(this.isMachineInputSlot(slot) ? SlotType.INPUT : SlotType.OUTPUT, this,
                        itemSlot, slot.x - 1, slot.y - 1));
            }
        }

        // The clear button appears when there is no machine at all, or when the machine is not a
        // generator and reports a fluid input. With a null machine both halves are true, so the
        // button shows. A generator or a machine without fluid input hides it.
        if ((this.menu.machine() == null || !this.isGeneratorMachine())
                && (this.menu.machine() == null || this.menu.machine().menuHasFluidInput())) {
            final int clearInputX = this.menu.usesUniversalFactoryLayout() ? CompactUniversalFactoryGuiLayout.CLEAR_INPUT_X
                    : CompactVacuumFreezerGuiLayout.CLEAR_INPUT_X;
            final int clearInputY = this.menu.usesUniversalFactoryLayout() ? CompactUniversalFactoryGuiLayout.CLEAR_INPUT_Y
                    : CompactVacuumFreezerGuiLayout.CLEAR_INPUT_Y;
            // The button is 14 pixels square. Its position comes from the universal factory layout
            // or from the vacuum freezer layout.
            final MekanismImageButton clearInput = this.addRenderableWidget(
                    new MekanismImageButton(this, clearInputX, clearInputY, 14, CLEAR_ICON,
                            (element, mouseX, mouseY) -> {
                                send(new ClearCompactFluidInputPacket(this.menu.containerId));
                                return true;
                            }));
            clearInput.setTooltip(TooltipUtils.create(Component.translatable("gui.mekmi.compact_config.clear_fluid_input")));
        }

        // Each generator kind adds its own info screen and fluid display, and all of them end with
        // the shared energy tab below.
        if (this.isGeneratorMachine()) {
            if (this.isNuclearGenerator()) {
                this.addRenderableWidget(new GuiInnerScreen(this, CompactNuclearGeneratorGuiLayout.INNER_SCREEN_X,
                        CompactNuclearGeneratorGuiLayout.INNER_SCREEN_Y, CompactNuclearGeneratorGuiLayout.INNER_SCREEN_WIDTH,
                        CompactNuclearGeneratorGuiLayout.INNER_SCREEN_HEIGHT, this::generatorScreenInfo));
                // The bar reads through generatorFluidBarProvider, which takes its level from the
                // exact amount ratio and not from the int-sized tank.
                this.addRenderableWidget(new GuiFluidBar(this, this.generatorFluidBarProvider(),
                        CompactNuclearGeneratorGuiLayout.FLUID_BAR_X, CompactNuclearGeneratorGuiLayout.FLUID_BAR_Y,
                        CompactNuclearGeneratorGuiLayout.FLUID_BAR_WIDTH, CompactNuclearGeneratorGuiLayout.FLUID_BAR_HEIGHT, false));
                // A nuclear generator shows two power bars side by side at the same Y: startup
                // energy on one and the output cache from energyInfo on the other.
                this.addRenderableWidget(new GuiVerticalPowerBar(this, this.startupEnergyInfo(),
                        CompactNuclearGeneratorGuiLayout.STARTUP_ENERGY_X, CompactNuclearGeneratorGuiLayout.ENERGY_Y));
                this.addRenderableWidget(new GuiVerticalPowerBar(this, this.energyInfo(), CompactNuclearGeneratorGuiLayout.ENERGY_X,
                        CompactNuclearGeneratorGuiLayout.ENERGY_Y));
            } else if (this.isTurbineGenerator()) {
                this.addRenderableWidget(new GuiInnerScreen(this, CompactTurbineGuiLayout.INNER_SCREEN_X,
                        CompactTurbineGuiLayout.INNER_SCREEN_Y, CompactTurbineGuiLayout.INNER_SCREEN_WIDTH,
                        CompactTurbineGuiLayout.INNER_SCREEN_HEIGHT, this::generatorScreenInfo));
                // The turbine's fluid gauge is a LongFluidGauge, so its fill height comes from the
                // exact amount-to-capacity ratio.
                this.addRenderableWidget(new LongFluidGauge(GaugeType.MEDIUM, CompactTurbineGuiLayout.FLUID_GAUGE_X,
                        CompactTurbineGuiLayout.FLUID_GAUGE_Y));
                this.addRenderableWidget(new GuiVerticalRateBar(this, this.turbineRateInfo(), CompactTurbineGuiLayout.RATE_BAR_X,
                        CompactTurbineGuiLayout.RATE_BAR_Y));
                this.addRenderableWidget(new GuiVerticalPowerBar(this, this.energyInfo(), CompactTurbineGuiLayout.POWER_BAR_X,
                        CompactTurbineGuiLayout.POWER_BAR_Y));
            } else if (this.isDieselGenerator()) {
                this.addRenderableWidget(new GuiInnerScreen(this, CompactGeneratorGuiLayout.INNER_SCREEN_X,
                        CompactGeneratorGuiLayout.INNER_SCREEN_Y, CompactGeneratorGuiLayout.INNER_SCREEN_WIDTH,
                        CompactGeneratorGuiLayout.INNER_SCREEN_HEIGHT, this::dieselScreenInfo));
                this.addRenderableWidget(new GuiFluidBar(this, this.generatorFluidBarProvider(),
                        CompactGeneratorGuiLayout.FUEL_BAR_X, CompactGeneratorGuiLayout.FUEL_BAR_Y,
                        CompactGeneratorGuiLayout.FUEL_BAR_WIDTH, CompactGeneratorGuiLayout.FUEL_BAR_HEIGHT, false));
                this.addRenderableWidget(new GuiVerticalPowerBar(this, this.energyInfo(), CompactGeneratorGuiLayout.ENERGY_X,
                        CompactGeneratorGuiLayout.ENERGY_Y));
            } else {
                // Generators that are not nuclear, turbine or diesel get a wide gauge in place of
                // an info screen.
                this.addRenderableWidget(new LongFluidGauge(GaugeType.WIDE, CompactGeneratorGuiLayout.FUEL_GAUGE_X,
                        CompactGeneratorGuiLayout.FUEL_GAUGE_Y));
                this.addRenderableWidget(new GuiVerticalPowerBar(this, this.energyInfo(), CompactGeneratorGuiLayout.ENERGY_X,
                        CompactGeneratorGuiLayout.ENERGY_Y));
            }
            // Takes a method reference, so the tab's lines are rebuilt from the current snapshot
            // whenever it asks for them.
            this.addRenderableWidget(new GuiEnergyTab(this, this::generatorEnergyTabInfo));
        } else {
            // Quarries use their fixed layout position. A missing machine falls back to the vacuum
            // freezer position, and any other machine supplies its own.
            final int progressX = this.isElectricQuarry() ? CompactQuarryGuiLayout.PROGRESS_X
                    : this.menu.machine() == null ? CompactVacuumFreezerGuiLayout.PROGRESS_X : this.menu.machine().menuProgressX();
            final int progressY = this.isElectricQuarry() ? CompactQuarryGuiLayout.PROGRESS_Y
                    : this.menu.machine() == null ? CompactVacuumFreezerGuiLayout.PROGRESS_Y : this.menu.machine().menuProgressY();
            // The progress bar reads the menu's progress value through progressInfo each time it
            // is drawn.
            this.addRenderableWidget(new GuiProgress(this.progressInfo(), ProgressType.BAR, this, progressX, progressY));
            if (this.menu.usesUniversalFactoryLayout()) {
                this.addRenderableWidget(new UniversalFactoryRecipeSelector(this, this.menu,
                        CompactUniversalFactoryGuiLayout.RECIPE_SELECTOR_X,
                        CompactUniversalFactoryGuiLayout.RECIPE_SELECTOR_Y, 30, 20));
            }
            // Outside the universal factory layout, the power bar sits 12 pixels in from the right
            // edge at Y 16. With a width of 176 that is X 164.
            final int energyX = this.menu.usesUniversalFactoryLayout() ? CompactUniversalFactoryGuiLayout.ENERGY_X : this.imageWidth - 12;
            final int energyY = this.menu.usesUniversalFactoryLayout() ? CompactUniversalFactoryGuiLayout.ENERGY_Y : 16;
            this.addRenderableWidget(new GuiVerticalPowerBar(this, this.energyInfo(), energyX, energyY));
            // Shows current usage and the energy still needed to fill the buffer, both from the
            // snapshot, so the tab changes once per tick.
            this.addRenderableWidget(new GuiEnergyTab(this, () -> List.of(
                    MekanismLang.USING
                            .translate(MekEnergyDisplay.amount(this.displayEnergy.usage())),
                    MekanismLang.NEEDED.translate(
                            MekEnergyDisplay.remaining(this.displayEnergy.stored(), this.displayEnergy.capacity())))));
        }

        // Generators and quarries put the configuration, transporter and auto-eject tabs on the
        // right edge. Other machines put them at X -26, which is one tab width left of the image.
        final boolean rightCompactLayout = this.usesRightCompactLayout();
        // The tabs are 26 pixels wide, so -26 places a tab flush against the left edge.
        final int controlX = rightCompactLayout ? this.imageWidth : -26;
        final boolean controlLeft = !rightCompactLayout;
        // On the left the three tabs sit at Y 6, 34 and 62. Each is 28 apart, an 18-pixel tab plus
        // a 10-pixel gap. The right-side Y values come from the generator or quarry layouts.
        final int configurationY = rightCompactLayout ? this.isGeneratorMachine() ? this.generatorConfigurationTabY()
                : CompactQuarryGuiLayout.CONFIGURATION_TAB_Y : 6;
        final int transporterY = rightCompactLayout ? this.isGeneratorMachine() ? this.generatorTransporterTabY()
                : CompactQuarryGuiLayout.TRANSPORTER_TAB_Y : 34;
        final int autoEjectY = rightCompactLayout ? this.isGeneratorMachine() ? this.generatorAutoEjectTabY()
                : CompactQuarryGuiLayout.AUTO_EJECT_TAB_Y : 62;
        this.addRenderableWidget(new ControlTab(CONFIGURATION_ICON, this, controlX, configurationY, controlLeft,
                SpecialColors.TAB_CONFIGURATION, WindowType.CONFIGURATION));
        this.addRenderableWidget(new ControlTab(TRANSPORTER_ICON, this, controlX, transporterY, controlLeft,
                SpecialColors.TAB_TRANSPORTER, WindowType.TRANSPORTER));
        this.addRenderableWidget(new ControlTab(AUTO_EJECT_ICON, this, controlX, autoEjectY, controlLeft, SpecialColors.TAB_FACTORY_SORT,
                WindowType.AUTO_EJECT));
        // The upgrade tab always sits on the right at Y 6, whatever the layout.
        this.addRenderableWidget(new ControlTab(UPGRADE_ICON, this, this.imageWidth, 6, false, SpecialColors.TAB_UPGRADE,
                WindowType.UPGRADE));
        // Only an auxiliary machine that has a template or tool warehouse gets the auxiliary tab,
        // and it goes on the same side as the other control tabs, at Y 90.
        if (this.menu.machine() instanceof CompactAuxiliaryMachine auxiliary
                && (auxiliary.hasTemplateWarehouse() || auxiliary.hasToolWarehouse())) {
            this.addRenderableWidget(new AuxiliaryTab(this, this.usesRightCompactLayout() ? this.imageWidth : -26,
                    this.usesRightCompactLayout() ? 90 : 90, !this.usesRightCompactLayout()));
        }
        // mouseClicked hit-tests these two tabs itself using Y 34 and redstoneTabY. Moving either
        // tab here needs the same change there, or clicks will land on the old position.
        this.addRenderableWidget(new SecurityTab(this, this.imageWidth, 34));
        this.addRenderableWidget(new RedstoneTab(this, this.imageWidth, this.redstoneTabY()));
    }

    /**
     * Handles clicks on the security and redstone tabs before the widgets see them, consumes those
     * clicks, and passes every other click to the Mekanism superclass.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click on an open window, which can cover the tabs, is left to the window.
        if ((button == 0 || button == 1) && this.getWindowHovering(mouseX, mouseY) == null) {
            // A left or right click on the security area sends the security packet with nothing
            // but the container id.
            if (this.isRightTab(mouseX, mouseY, 34)) {
                send(new SetCompactSecurityPacket(this.menu.containerId));
                return true;
            }
            // The packet carries whether the right button was used. The server decides which
            // direction that means.
            if (this.isRightTab(mouseX, mouseY, this.redstoneTabY())) {
                send(new CycleCompactRedstonePacket(this.menu.containerId, button == 1));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Tests a 26 by 18 area just past the right edge of the image. For example, with guiLeft 100,
     * imageWidth 176, guiTop 50 and relativeY 34, it accepts X from 276 up to (not including) 302
     * and Y from 84 up to 102.
     */
    private boolean isRightTab(final double mouseX, final double mouseY, final int relativeY) {
        final int x = this.getGuiLeft() + this.imageWidth;
        final int y = this.getGuiTop() + relativeY;
        // The lower bounds are inclusive and the upper bounds exclusive, so two tabs stacked
        // exactly 18 apart never both match one point.
        return mouseX >= x && mouseX < x + 26 && mouseY >= y && mouseY < y + 18;
    }

    /**
     * Draws the title on every screen. Generators return early after their inventory text, so they
     * never get the batch line. Diesel generators add their fuel burn rate next to it.
     */
    @Override
    protected void drawForegroundText(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        this.renderTitleText(graphics);
        // Generators show their batch count on the info screen instead, through
        // generatorScreenInfo.
        if (this.isGeneratorMachine()) {
            if (this.isDieselGenerator()) {
                this.renderInventoryTextAndOther(graphics, Component.translatable("gui.mekmi.compact_diesel_generator.fuel_burn_rate",
                                this.menu.fuelUsage()));
            } else {
                this.renderInventoryText(graphics);
            }
            return;
        }
        this.renderInventoryText(graphics);
        // The label key comes from the machine, or a default key when there is none. Its argument
        // is the exact batch count formatted by MekEnergyDisplay.parallel.
        final Component batch = Component.translatable(this.menu.machine() == null
                ? "gui.mekmi.compact_vacuum_freezer.batch"
                : this.menu.machine().menuBatchLabelKey(), MekEnergyDisplay.parallel(this.menu.batchProcessesExact()));
        // Centred by halving the leftover width. For example, an image 176 wide with a 60-pixel
        // label starts at X 58. The Y value is chosen by the same layout order the constructor
        // uses.
        graphics.drawString(this.font, batch, (this.imageWidth - this.font.width(batch)) / 2,
                this.menu.usesUniversalFactoryLayout() ? CompactUniversalFactoryGuiLayout.BATCH_Y
                        : this.isElectricQuarry() ? CompactQuarryGuiLayout.BATCH_Y
                        : this.menu.usesTallProcessingLayout() ? CompactVacuumFreezerGuiLayout.TALL_BATCH_Y
                                : CompactVacuumFreezerGuiLayout.BATCH_Y,
                this.subheadingTextColor(), false);
    }

    /**
     * A fresh handler reads displayEnergy on each call, so one instance stays accurate for the
     * whole life of the screen.
     */
    private GuiBar.IBarInfoHandler energyInfo() {
        return new GuiBar.IBarInfoHandler() {
            @Override
            public Component getTooltip() {
                final Component stored = MekEnergyDisplay.fraction(displayEnergy.stored(), displayEnergy.capacity());
                // On a nuclear generator the main energy bar stands for the output cache, so its
                // stored fraction is wrapped in that label. Other machines show the bare fraction.
                return isNuclearGenerator()
                        ? Component.translatable("gui.mekmi.compact_nuclear_reactor.output_cache", stored)
                        : stored;
            }

            @Override
            public double getLevel() {
                return MekEnergyDisplay.ratio(displayEnergy.stored(), displayEnergy.capacity());
            }
        };
    }

    /**
     * Fill level is the energy generated this tick over the maximum output. For example, 500 out
     * of 2000 fills a quarter of the bar.
     */
    private GuiBar.IBarInfoHandler turbineRateInfo() {
        return new GuiBar.IBarInfoHandler() {
            @Override
            public Component getTooltip() {
                return GeneratorsLang.OUTPUT_RATE_SHORT.translate(MekEnergyDisplay.amount(displayEnergy.generated()));
            }

            @Override
            public double getLevel() {
                // Both values come from the same snapshot, so they stay consistent with each other
                // within one frame.
                return MekEnergyDisplay.ratio(displayEnergy.generated(), displayEnergy.maxOutput());
            }
        };
    }

    /**
     * Backs the nuclear generator's second power bar, using the snapshot's startup buffer rather
     * than its main buffer.
     */
    private GuiBar.IBarInfoHandler startupEnergyInfo() {
        return new GuiBar.IBarInfoHandler() {
            @Override
            public Component getTooltip() {
                return Component.translatable("gui.mekmi.compact_nuclear_reactor.startup_energy",
                    MekEnergyDisplay.fraction(displayEnergy.startupStored(), displayEnergy.startupCapacity()));
            }

            @Override
            public double getLevel() {
                return MekEnergyDisplay.ratio(displayEnergy.startupStored(), displayEnergy.startupCapacity());
            }
        };
    }

    /**
     * A lambda, not a copied value, so the progress bar follows menu.progress every frame.
     */
    private IProgressInfoHandler progressInfo() {
        return () -> this.menu.progress();
    }

    /**
     * Only installed for generator machines. There menu.machine() has passed an instanceof test,
     * so the batch label call below cannot meet a null machine.
     */
    private List<Component> generatorScreenInfo() {
        return List.of(
            MekEnergyDisplay.amount(this.displayEnergy.stored()),
            Component.translatable(this.generatorFluidLabelKey(),
                CompactItemAmountFormatter.format(this.generatorFluidAmount()),
                CompactItemAmountFormatter.format(this.generatorFluidCapacity())),
                GeneratorsLang.OUTPUT_RATE_SHORT.translate(MekEnergyDisplay.amount(this.displayEnergy.maxOutput())),
                Component.translatable(this.menu.machine().menuBatchLabelKey(), MekEnergyDisplay.parallel(this.menu.batchProcessesExact())));
    }

    /**
     * The diesel screen shows only the stored fuel amount without its capacity, and it has no
     * batch line.
     */
    private List<Component> dieselScreenInfo() {
        return List.of(
                MekEnergyDisplay.amount(this.displayEnergy.stored()),
                Component.translatable("gui.mekmi.compact_steam.stored_fuel_short",
                    CompactItemAmountFormatter.format(this.generatorFluidAmount())),
                GeneratorsLang.OUTPUT_RATE_SHORT.translate(MekEnergyDisplay.amount(this.displayEnergy.maxOutput())));
    }

    /**
     * Zero when the menu has no fluid slot. Otherwise it is the stack's exact amount, which is not
     * limited to an int.
     */
    private AbsoluteInteger generatorFluidAmount() {
        final ConfigurableFluidStack.ConfigurableFluidSlot slot = generatorFluidSlot();
        return slot == null ? ParallelNumbers.valueOf(0L) : CompactExactStackAmount.get(slot.getConfStack());
    }

    /**
     * Prefers an expanded exact capacity when the stack implements CompactFactoryFluidCapacity and
     * its value differs from UNEXPANDED. Otherwise it uses the plain capacity.
     */
    private AbsoluteInteger generatorFluidCapacity() {
        final ConfigurableFluidStack.ConfigurableFluidSlot slot = generatorFluidSlot();
        if (slot == null) {
            return ParallelNumbers.valueOf(0L);
        }
        final ConfigurableFluidStack stack = slot.getConfStack();
        // This check matches only when the stack implements CompactFactoryFluidCapacity.
        if (stack instanceof CompactFactoryFluidCapacity expanded) {
            final AbsoluteInteger exact = expanded.mekmi$getFactoryFluidCapacityExact();
            if (exact.compareTo(CompactFactoryFluidCapacity.UNEXPANDED) != 0) {
                return exact;
            }
        }
        // A negative plain capacity is clamped, so -5 gives 0 and 8000 gives 8000.
        return ParallelNumbers.valueOf(Math.max(0L, stack.getCapacity()));
    }

    /**
     * Both sides are widened to BigInteger before the ratio is taken, so amounts past the long
     * range still give a fraction.
     */
    private double generatorFluidLevel() {
        return MekEnergyDisplay.ratio(ParallelNumbers.toBigInteger(this.generatorFluidAmount()),
                ParallelNumbers.toBigInteger(this.generatorFluidCapacity()));
    }

    /**
     * Adapts the generator's fluid slot to Mekanism's bar. It has one tank at index 0 whose fluid
     * comes from generatorFluidTank and whose level comes from the exact ratio.
     */
    private GuiTankBar.TankInfoProvider<FluidStack> generatorFluidBarProvider() {
        return new GuiTankBar.TankInfoProvider<>() {
            @Override
            public FluidStack getStack() {
                return generatorFluidTank.getFluid();
            }

            @Override
            public int getTankIndex() {
                return 0;
            }

            @Override
            public Component getTooltip() {
                final ConfigurableFluidStack.ConfigurableFluidSlot slot = generatorFluidSlot();
                // Shows Mekanism's empty text when there is no fluid slot or its variant is blank.
                // Otherwise it shows amount and capacity under the label that fits the machine
                // type.
                return slot == null || slot.getConfStack().getVariant().isBlank()
                    ? MekanismLang.EMPTY.translate()
                    : Component.translatable(generatorFluidLabelKey(),
                        CompactItemAmountFormatter.format(generatorFluidAmount()),
                        CompactItemAmountFormatter.format(generatorFluidCapacity()));
            }

            @Override
            public double getLevel() {
                return generatorFluidLevel();
            }
        };
    }

    /**
     * An inner (non-static) class, so it can reach generatorFluidTank and the exact fluid helpers
     * of its screen instance.
     */
    private final class LongFluidGauge extends GuiFluidGauge {

        private LongFluidGauge(final GaugeType type, final int x, final int y) {
            super(() -> generatorFluidTank, () -> List.of(generatorFluidTank), type, CompactVacuumFreezerMekanismScreen.this, x, y);
        }

        /**
         * Fill height comes from the exact ratio, not from the tank's int values. Any fluid at all
         * shows at least one pixel. For example, a ratio of 0.001 on a 58-pixel overlay rounds to
         * 0 and is raised to 1.
         */
        @Override
        public int getScaledLevel() {
            if (generatorFluidSlot() == null || generatorFluidSlot().getConfStack().getVariant().isBlank()) {
                return 0;
            }
            // An empty slot has already returned 0 above, so the floor of 1 only applies when a
            // non-blank fluid is present, even at an amount of zero.
            return Math.max(1, Math.round((float) generatorFluidLevel() * this.getGaugeOverlay().getHeight()));
        }

        /**
         * Uses the same text rule as the fluid bar's tooltip, so the gauge and bar layouts show
         * the same wording.
         */
        @Override
        public List<Component> getTooltipText() {
            final ConfigurableFluidStack.ConfigurableFluidSlot slot = generatorFluidSlot();
            return slot == null || slot.getConfStack().getVariant().isBlank()
                ? List.of(MekanismLang.EMPTY.translate())
                    : List.of(Component.translatable(generatorFluidLabelKey(),
                        CompactItemAmountFormatter.format(generatorFluidAmount()),
                        CompactItemAmountFormatter.format(generatorFluidCapacity())));
        }
    }

    /**
     * Tests the machine type in a fixed order: diesel, plasma turbine, extreme reactor, nuclear
     * reactor. The first match wins. Any other steam machine, and any machine that is not a steam
     * machine, gets the stored-steam key.
     */
    private String generatorFluidLabelKey() {
        if (this.menu.machine() instanceof CompactSteamMachineBlockEntity machine) {
            if (machine.type().isDieselGenerator()) {
                return "gui.mekmi.compact_steam.stored_fuel";
            }
            if (machine.type().isPlasmaTurbine()) {
                return "gui.mekmi.compact_steam.stored_plasma";
            }
            if (machine.type().isExtremeReactor()) {
                return "gui.mekmi.compact_extreme_reactor.stored_fuel";
            }
            if (machine.type().isNuclearReactor()) {
                return "gui.mekmi.compact_steam.stored_coolant";
            }
        }
        return "gui.mekmi.compact_steam.stored_steam";
    }

    private BigNumber generatorMaxOutput() {
        return this.displayEnergy.maxOutput();
    }

    /**
     * Turbines list stored energy and current production. Every other generator lists production
     * and maximum output.
     */
    private List<Component> generatorEnergyTabInfo() {
        if (this.isTurbineGenerator()) {
            return List.of(
                    MekanismLang.STORING.translate(
                            MekEnergyDisplay.fraction(this.displayEnergy.stored(), this.displayEnergy.capacity())),
                    GeneratorsLang.PRODUCING_AMOUNT.translate(MekEnergyDisplay.amount(this.displayEnergy.generated())));
        }
        return List.of(
                GeneratorsLang.PRODUCING_AMOUNT.translate(MekEnergyDisplay.amount(this.displayEnergy.generated())),
                MekanismLang.MAX_OUTPUT.translate(MekEnergyDisplay.amount(this.generatorMaxOutput())));
    }

    /**
     * Each type test here is false for a null machine or a machine that is not a steam machine, so
     * callers need no separate null check.
     */
    private boolean isGeneratorMachine() {
        return this.menu.machine() instanceof CompactSteamMachineBlockEntity machine && machine.type().isGenerator();
    }

    private boolean isNuclearGenerator() {
        return this.menu.machine() instanceof CompactSteamMachineBlockEntity machine && machine.type().isNuclearReactor();
    }

    private boolean isTurbineGenerator() {
        return this.menu.machine() instanceof CompactSteamMachineBlockEntity machine && machine.type().isTurbine();
    }

    private boolean isDieselGenerator() {
        return this.menu.machine() instanceof CompactSteamMachineBlockEntity machine && machine.type().isDieselGenerator();
    }

    private int generatorConfigurationTabY() {
        return this.isNuclearGenerator() ? CompactNuclearGeneratorGuiLayout.CONFIGURATION_TAB_Y
                : CompactGeneratorGuiLayout.CONFIGURATION_TAB_Y;
    }

    private int generatorTransporterTabY() {
        return this.isNuclearGenerator() ? CompactNuclearGeneratorGuiLayout.TRANSPORTER_TAB_Y : CompactGeneratorGuiLayout.TRANSPORTER_TAB_Y;
    }

    private int generatorAutoEjectTabY() {
        return this.isNuclearGenerator() ? CompactNuclearGeneratorGuiLayout.AUTO_EJECT_TAB_Y : CompactGeneratorGuiLayout.AUTO_EJECT_TAB_Y;
    }

    private boolean isElectricQuarry() {
        return this.menu.machine() instanceof CompactElectricQuarryBlockEntity;
    }

    private boolean usesRightCompactLayout() {
        return this.isGeneratorMachine() || this.isElectricQuarry();
    }

    /**
     * Processing machines put the redstone tab at Y 137, the same value as the default in
     * RedstoneTab's two-argument constructor.
     */
    private int redstoneTabY() {
        return this.isGeneratorMachine() ? (this.isNuclearGenerator() ? CompactNuclearGeneratorGuiLayout.REDSTONE_TAB_Y
                : CompactGeneratorGuiLayout.REDSTONE_TAB_Y)
                : this.isElectricQuarry() ? CompactQuarryGuiLayout.REDSTONE_TAB_Y : 137;
    }

    /**
     * Player inventory slots and indexes past the machine's item stacks are rejected before the
     * machine is asked. This keeps menuItemSlotAcceptsInput from ever seeing an index beyond that
     * list.
     */
    private boolean isMachineInputSlot(final Slot slot) {
        return this.menu.machine() != null && !(slot.container instanceof Inventory)
                && slot.getContainerSlot() < this.menu.machine().menuInventory().getItemStacks().size()
                && this.menu.machine().menuItemSlotAcceptsInput(slot.getContainerSlot());
    }

    // The coolant tank is the first fluid stack of the nuclear reactor inventory.
    private boolean isNuclearCoolantSlot(final ConfigurableFluidStack.ConfigurableFluidSlot slot) {
        // Any machine other than a nuclear generator returns false, so callers can ask about any
        // fluid slot.
        if (!this.isNuclearGenerator() || this.menu.machine() == null) {
            return false;
        }
        final List<ConfigurableFluidStack> fluids = this.menu.machine().menuInventory().getFluidStacks();
        // Compares by identity. A different stack object holding the same fluid and amount does
        // not count as the coolant slot.
        return !fluids.isEmpty() && fluids.get(0) == slot.getConfStack();
    }

    /**
     * Auto-eject has no window, so its tab toggles the setting at once and returns. Any other type
     * opens its window.
     */
    private void open(final WindowType type, final ControlTab tab) {
        if (type == WindowType.AUTO_EJECT) {
            this.toggleFluidAutoEject();
            return;
        }
        // The tab is switched off while its window is open, so it cannot open a second copy.
        // CompactWindow.close switches it back on.
        tab.active = false;
        // A switch expression must cover every constant. The AUTO_EJECT arm is never reached
        // because of the return above.
        final CompactWindow window = switch (type) {
            case CONFIGURATION -> new ConfigurationWindow(this, tab);
            case TRANSPORTER -> new TransporterWindow(this, tab);
            case AUTO_EJECT -> throw new IllegalStateException();
            case UPGRADE -> new UpgradeWindow(this, tab);
        };
        this.addWindow(window);
    }

    /**
     * Runs after the superclass's own pinned windows are restored, and reopens this screen's three
     * window kinds if the player pinned them.
     */
    @Override
    protected void initPinnedWindows() {
        super.initPinnedWindows();
        this.reopenPinned(WindowType.CONFIGURATION, SelectedWindowData.WindowType.SIDE_CONFIG);
        this.reopenPinned(WindowType.TRANSPORTER, SelectedWindowData.WindowType.TRANSPORTER_CONFIG);
        this.reopenPinned(WindowType.UPGRADE, SelectedWindowData.WindowType.UPGRADE);
    }

    private void reopenPinned(final WindowType type, final SelectedWindowData.WindowType windowType) {
        // Each Mekanism window type keeps its pinned flag, which is read through a fresh
        // SelectedWindowData.
        if (!new SelectedWindowData(windowType).wasPinned()) {
            return;
        }
        switch (type) {
            case CONFIGURATION -> this.addWindow(new ConfigurationWindow(this, null));
            case TRANSPORTER -> this.addWindow(new TransporterWindow(this, null));
            case UPGRADE -> this.addWindow(new UpgradeWindow(this, null));
            default -> {
            }
        }
    }

    private boolean fluidAutoEject() {
        return this.menu.fluidAutoEject();
    }

    /**
     * Computes the new value from the menu's current flag. For example, false becomes true, and
     * true is what gets sent.
     */
    private void toggleFluidAutoEject() {
        final boolean enabled = !this.fluidAutoEject();
        // The client copy is set before the packet is sent, so the tab and status lines show the
        // new state at once without waiting for a server sync.
        this.menu.setClientFluidAutoEject(enabled);
        send(new SetCompactFluidAutoEjectPacket(this.menu.containerId, enabled));
    }

    private CompactPortMode portMode(final CompactPortType type, final RelativeSide side) {
        return this.menu.portMode(type, side);
    }

    private ItemStack adjacent(final RelativeSide side) {
        return this.menu.machine() == null ? ItemStack.EMPTY : this.menu.machine().adjacentBlockStack(side);
    }

    /**
     * NONE gives a null colour, and the other modes map to dark red, dark blue or purple. The
     * button's colour supplier passes this value straight through.
     */
    private EnumColor portColor(final CompactPortType type, final RelativeSide side) {
        return switch (this.portMode(type, side)) {
            case NONE -> null;
            case INPUT -> EnumColor.DARK_RED;
            case OUTPUT -> EnumColor.DARK_BLUE;
            case INPUT_OUTPUT -> EnumColor.PURPLE;
        };
    }

    /**
     * Reports the single fluid auto-eject flag for every port type.
     */
    private Component autoEjectStatus(final CompactPortType type) {
        return Component.translatable(this.fluidAutoEject() ? "gui.mekmi.compact_config.enabled" : "gui.mekmi.compact_config.disabled");
    }

    /**
     * Both enums travel as ordinals. Reordering the constants of CompactPortType or RelativeSide
     * changes what the server reads from the packet.
     */
    private void cyclePort(final CompactPortType type, final RelativeSide side) {
        send(new SetCompactPortPacket(this.menu.containerId, type.ordinal(), side.ordinal()));
    }

    private void clearPorts(final CompactPortType type) {
        send(new ClearCompactPortsPacket(this.menu.containerId, type.ordinal()));
    }

    /**
     * Every packet built in this file goes through this cast. A payload that is not a
     * CustomPacketPayload throws a ClassCastException at runtime instead of failing to compile.
     */
    private static void send(final Object packet) {
        PacketDistributor.sendToServer((CustomPacketPayload) packet);
    }

    /**
     * A 30 by 20 button that previews and cycles the universal factory's recipe. It holds the
     * screen for the font and the menu for the recipe data.
     */
    private static final class UniversalFactoryRecipeSelector extends GuiElement {

        private final CompactVacuumFreezerMekanismScreen screen;
        private final CompactVacuumFreezerMenu menu;

        private UniversalFactoryRecipeSelector(final CompactVacuumFreezerMekanismScreen screen, final CompactVacuumFreezerMenu menu,
                final int x, final int y, final int width, final int height) {
            super(screen, x, y, width, height);
            this.screen = screen;
            this.menu = menu;
            this.setButtonBackground(GuiElement.ButtonBackground.DEFAULT);
        }

        /**
         * Rebuilds the tooltip each time it is asked. With no preview or no recipes it shows only
         * the "none" and "check inputs" lines. Otherwise it lists the header, the selection mode,
         * inputs, outputs and a controls hint, in that order.
         */
        @Override
        public void updateTooltip(final int mouseX, final int mouseY) {
            final int count = this.menu.universalFactoryRecipeCount();
            final RecipeHolder<MachineRecipe> holder = this.menu.universalFactoryRecipePreview();
            final List<Component> lines = new ArrayList<>();
            // A count of zero or less is treated the same as a missing preview, so the header
            // below never divides or counts from an empty list.
            if (holder == null || count <= 0) {
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.none"));
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.check_inputs"));
                this.setTooltip(TooltipUtils.create(lines));
                return;
            }
            final MachineRecipe recipe = holder.value();
            // Shows the recipe type's path when the type is a MachineRecipeType, and otherwise
            // falls back to the recipe id.
            final MachineRecipeType recipeType = recipe.getType() instanceof MachineRecipeType type ? type : null;
            final String typeName = recipeType == null ? holder.id().toString() : recipeType.getPath();
            // The menu index is zero-based and the display is one-based. For example, index 0 of 3
            // shows as 1 of 3, and an index of -1 is raised to 1 by the max below.
            final int current = this.menu.universalFactoryRecipeIndex() + 1;
            lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.current",
                    typeName, Math.max(1, current), count));
            if (this.menu.universalFactoryHasExplicitRecipeSelection()) {
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.selected"));
            } else {
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.automatic"));
            }
            lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.inputs"));
            for (final MachineRecipe.ItemInput input : recipe.itemInputs) {
                // Names each ingredient after its first matching stack. An ingredient with no
                // stacks shows its toString in place of a name.
                final ItemStack[] stacks = input.ingredient().getItems();
                final Component name = stacks.length == 0 ? Component.literal(input.ingredient().toString())
                        : stacks[0].getHoverName();
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.item_input",
                        name, input.amount()));
            }
            for (final MachineRecipe.FluidInput input : recipe.fluidInputs) {
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.fluid_input",
                        fluidInputName(input), input.amount()));
            }
            // A recipe with neither item nor fluid inputs still gets a line under the inputs
            // heading. Outputs are handled the same way below.
            if (recipe.itemInputs.isEmpty() && recipe.fluidInputs.isEmpty()) {
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.none"));
            }
            lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.outputs"));
            for (final MachineRecipe.ItemOutput output : recipe.itemOutputs) {
                final ItemStack stack = output.getStack();
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.item_output",
                        stack.getHoverName(), output.amount()));
            }
            for (final MachineRecipe.FluidOutput output : recipe.fluidOutputs) {
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.fluid_output",
                        FluidHelper.getFluidName(FluidVariant.of(output.fluid()), false), output.amount()));
            }
            if (recipe.itemOutputs.isEmpty() && recipe.fluidOutputs.isEmpty()) {
                lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.none"));
            }
            lines.add(Component.translatable("gui.mekmi.universal_factory.recipe.controls"));
            this.setTooltip(TooltipUtils.create(lines));
        }

        /**
         * With no fluids it shows the input's fluid toString. With one fluid it shows that fluid's
         * name. With several it shows the first name followed by the count, so three fluids read
         * as the first name and "(3 variants)".
         */
        private static Component fluidInputName(final MachineRecipe.FluidInput input) {
            final List<Fluid> fluids = input.getInputFluids();
            if (fluids.isEmpty()) {
                return Component.literal(input.fluid().toString());
            }
            final Component first = FluidHelper.getFluidName(FluidVariant.of(fluids.get(0)), false);
            if (fluids.size() == 1) {
                return first;
            }
            // This string is built from a literal and so is not translated, unlike the tooltip's
            // other lines.
            return Component.literal(first.getString() + " (" + fluids.size() + " variants)");
        }

        /**
         * Shows an item, then a fluid, then a question mark, depending on what the recipe offers.
         * The tooltip is drawn only when hovered and no window covers the element.
         */
        @Override
        public void renderForeground(final GuiGraphics graphics, final int mouseX, final int mouseY) {
            final RecipeHolder<MachineRecipe> holder = this.menu.universalFactoryRecipePreview();
            if (holder == null || this.menu.universalFactoryRecipeCount() <= 0) {
                graphics.drawString(this.screen.font(), Component.literal("?"),
                        this.getRelativeX() + 11, this.getRelativeY() + 5, 0xffffff, true);
            } else {
                final MachineRecipe recipe = holder.value();
                final ItemStack preview = previewItem(recipe);
                // Fluid outputs are drawn only when previewItem finds no item at all, because item
                // outputs and item inputs both come first.
                if (!preview.isEmpty()) {
                    GuiUtils.renderItem(graphics, preview, this.getRelativeX() + 7,
                            this.getRelativeY() + 2, 1F, this.screen.font(), null, true);
                } else if (!recipe.fluidOutputs.isEmpty()) {
                    RenderHelper.drawFluidInGui(graphics,
                            FluidVariant.of(recipe.fluidOutputs.get(0).fluid()),
                            this.getRelativeX() + 7, this.getRelativeY() + 2);
                } else {
                    graphics.drawString(this.screen.font(), Component.literal("?"),
                            this.getRelativeX() + 11, this.getRelativeY() + 5, 0xffffff, true);
                }
            }
            // checkWindows stops the tooltip from showing through a floating window that lies on
            // top of the button.
            if (this.isHovered() && this.checkWindows(mouseX, mouseY, true)) {
                this.renderToolTip(graphics, mouseX - this.getGuiLeft(), mouseY - this.getGuiTop());
            }
        }

        // Prefers the first item output, then the first item input.
        private static ItemStack previewItem(final MachineRecipe recipe) {
            // Stacks that are empty are skipped, so an output with nothing in it does not block a
            // later output or an input from being shown.
            for (final MachineRecipe.ItemOutput output : recipe.itemOutputs) {
                final ItemStack stack = output.getStack();
                if (!stack.isEmpty()) {
                    // A one-count copy keeps the preview free of a count number, and it leaves the
                    // recipe's own stack unchanged.
                    return stack.copyWithCount(1);
                }
            }
            for (final MachineRecipe.ItemInput input : recipe.itemInputs) {
                final ItemStack[] stacks = input.ingredient().getItems();
                if (stacks.length > 0 && !stacks[0].isEmpty()) {
                    return stacks[0].copyWithCount(1);
                }
            }
            return ItemStack.EMPTY;
        }

        @Override
        public boolean isValidClickButton(final int button) {
            return button == 0 || button == 1;
        }

        /**
         * Does its own bounds check. It refuses the click when the element is hidden, inactive,
         * clicked with another button, or when there are no recipes to cycle, so a click with
         * nothing to choose plays no sound.
         */
        @Override
        public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
            if (!this.active || !this.visible || !this.isValidClickButton(button) || mouseX < this.getX() || mouseX >= this.getRight()
                    || mouseY < this.getY() || mouseY >= this.getBottom()
                    || this.menu.universalFactoryRecipeCount() <= 0) {
                return false;
            }
            // The click sound plays only after every check has passed.
            this.playDownSound(this.minecraft.getSoundManager());
            send(new CycleUniversalFactoryRecipePacket(this.menu.containerId, button == 1));
            return true;
        }
    }

    /**
     * AUTO_EJECT is the only constant with no window. Both open and reopenPinned treat it
     * separately.
     */
    private enum WindowType {
        CONFIGURATION,
        TRANSPORTER,
        AUTO_EJECT,
        UPGRADE
    }

    /**
     * A side tab that hands its click to the screen's open method, passing itself so the window it
     * opens can turn it back on when closed.
     */
    private static class ControlTab extends GuiInsetElement<Void> {

        private final CompactVacuumFreezerMekanismScreen screen;
        private final WindowType type;
        private final ColorAtlas.ColorRegistryObject color;

        private ControlTab(final ResourceLocation resource, final CompactVacuumFreezerMekanismScreen screen, final int x, final int y,
                final boolean left, final ColorAtlas.ColorRegistryObject color, final WindowType type) {
            super(resource, screen, null, x, y, 26, 18, left);
            this.screen = screen;
            this.type = type;
            this.color = color;
        }

        @Override
        protected void colorTab(final GuiGraphics graphics) {
            MekanismRenderer.color(graphics, this.color);
        }

        @Override
        public void updateTooltip(final int mouseX, final int mouseY) {
            final MutableComponent component = switch (this.type) {
                case CONFIGURATION -> MekanismLang.SIDE_CONFIG.translate();
                case TRANSPORTER -> MekanismLang.TRANSPORTER_CONFIG.translate();
                case AUTO_EJECT -> MekanismLang.AUTO_EJECT.translate();
                case UPGRADE -> Component.translatable("gui.mekmi.compact_upgrade");
            };
            this.setTooltip(TooltipUtils.create(component));
        }

        /**
         * Any button that GuiInsetElement accepts reaches open. This class does not override
         * isValidClickButton as the other tabs do.
         */
        @Override
        public void onClick(final double mouseX, final double mouseY, final int button) {
            this.screen.open(this.type, this);
        }
    }

    /**
     * Opens the auxiliary screen over this one, using this screen's menu and passing this screen
     * in as well.
     */
    private static final class AuxiliaryTab extends GuiInsetElement<Void> {

        private final CompactVacuumFreezerMekanismScreen screen;

        private AuxiliaryTab(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y, final boolean left) {
            super(UPGRADE_ICON, screen, null, x, y, 26, 18, left);
            this.screen = screen;
        }

        @Override
        protected void colorTab(final GuiGraphics graphics) {
            MekanismRenderer.color(graphics, SpecialColors.TAB_UPGRADE);
        }

        @Override
        public void updateTooltip(final int mouseX, final int mouseY) {
            this.setTooltip(TooltipUtils.create(Component.translatable("gui.mekmi.compact_auxiliary_tab")));
        }

        /**
         * Does nothing while the client has no player, since the new screen needs the player's
         * inventory.
         */
        @Override
        public void onClick(final double mouseX, final double mouseY, final int button) {
            if (this.minecraft.player != null) {
                this.minecraft.setScreen(new CompactAuxiliaryMekanismScreen(this.screen.menu, this.minecraft.player.getInventory(),
                        this.screen));
            }
        }

        @Override
        public boolean isValidClickButton(final int button) {
            return button == 0 || button == 1;
        }
    }

    /**
     * Shows a private or public icon from the menu's flag each frame. Clicking sends a packet that
     * carries only the container id.
     */
    private static class SecurityTab extends GuiInsetElement<Void> {

        private final CompactVacuumFreezerMekanismScreen screen;
        private List<Component> lastInfo = List.of();
        private Tooltip lastTooltip;

        private SecurityTab(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y) {
            super(SECURITY_PUBLIC_ICON, screen, null, x, y, 26, 18, false);
            this.screen = screen;
        }

        /**
         * Read every frame, so the icon follows the menu's synced privacy flag without the tab
         * being rebuilt.
         */
        @Override
        protected ResourceLocation getOverlay() {
            return this.screen.menu.isPrivate() ? SECURITY_PRIVATE_ICON : SECURITY_PUBLIC_ICON;
        }

        @Override
        protected void colorTab(final GuiGraphics graphics) {
            MekanismRenderer.color(graphics, SpecialColors.TAB_SECURITY);
        }

        /**
         * Builds the access line and the owner line on every call, then compares them with
         * List.equals, which checks each component in turn.
         */
        @Override
        public void updateTooltip(final int mouseX, final int mouseY) {
            final boolean privateAccess = this.screen.menu.isPrivate();
            final List<Component> info = List.of(
                    MekanismLang.SECURITY.translateColored(EnumColor.GRAY,
                            privateAccess ? SecurityMode.PRIVATE : SecurityMode.PUBLIC),
                    OwnerDisplay.of(this.minecraft.player, this.screen.menu.ownerId(), null).getTextComponent());
            // Only rebuild the tooltip when its content changes.
            if (!info.equals(this.lastInfo)) {
                this.lastInfo = info;
                this.lastTooltip = TooltipUtils.create(info);
            }
            this.setTooltip(this.lastTooltip);
        }

        /**
         * The screen's own mouseClicked usually catches this area first, unless a window is
         * hovering, and sends the same packet.
         */
        @Override
        public void onClick(final double mouseX, final double mouseY, final int button) {
            send(new SetCompactSecurityPacket(this.screen.menu.containerId));
        }

        @Override
        public boolean isValidClickButton(final int button) {
            return button == 0 || button == 1;
        }
    }

    /**
     * Its icon and tooltip follow menu.redstoneMode, and clicks send the right-button flag so the
     * server can step the mode.
     */
    private static class RedstoneTab extends GuiInsetElement<Void> {

        private final CompactVacuumFreezerMekanismScreen screen;
        private final int relativeY;

        private RedstoneTab(final CompactVacuumFreezerMekanismScreen screen, final int x) {
            this(screen, x, 137);
        }

        private RedstoneTab(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y) {
            super(REDSTONE_DISABLED_ICON, screen, null, x, y, 26, 18, false);
            this.screen = screen;
            this.relativeY = y;
        }

        /**
         * Read on every call, so the icon and tooltip switch as soon as the menu syncs a new mode.
         */
        private CompactRedstoneMode mode() {
            return this.screen.menu.redstoneMode();
        }

        @Override
        protected ResourceLocation getOverlay() {
            return switch (this.mode()) {
                case HIGH -> REDSTONE_HIGH_ICON;
                case LOW -> REDSTONE_LOW_ICON;
                case DISABLED -> REDSTONE_DISABLED_ICON;
            };
        }

        @Override
        protected void colorTab(final GuiGraphics graphics) {
            MekanismRenderer.color(graphics, SpecialColors.TAB_REDSTONE_CONTROL);
        }

        @Override
        public void updateTooltip(final int mouseX, final int mouseY) {
            final MutableComponent component = switch (this.mode()) {
                case HIGH -> MekanismLang.REDSTONE_CONTROL_HIGH.translate();
                case LOW -> MekanismLang.REDSTONE_CONTROL_LOW.translate();
                case DISABLED -> MekanismLang.REDSTONE_CONTROL_DISABLED.translate();
            };
            this.setTooltip(TooltipUtils.create(component));
        }

        @Override
        public boolean isValidClickButton(final int button) {
            return button == 0 || button == 1;
        }

        /**
         * The same packet that the screen's mouseClicked sends for this area.
         */
        @Override
        public void onClick(final double mouseX, final double mouseY, final int button) {
            send(new CycleCompactRedstonePacket(this.screen.menu.containerId, button == 1));
        }
    }

    /**
     * The base for the three floating windows. It keeps the tab that opened it, or null when
     * restored as a pinned window.
     */
    private abstract static class CompactWindow extends GuiWindow {

        private final ControlTab tab;

        private CompactWindow(final CompactVacuumFreezerMekanismScreen screen, final ControlTab tab, final int width, final int height,
                final SelectedWindowData.WindowType windowType) {
            // Centred horizontally and placed 15 pixels below the top. For example, a window 156
            // wide in an image 176 wide starts at X 10.
            super(screen, (screen.imageWidth - width) / 2, 15, width, height, windowType);
            this.tab = tab;
            this.interactionStrategy = InteractionStrategy.ALL;
        }

        /**
         * A pinned window restored at startup has no tab, so closing it changes no tab.
         */
        @Override
        public void close() {
            super.close();
            if (this.tab != null) {
                this.tab.active = true;
            }
        }
    }

    /**
     * Side configuration for one port type at a time. It starts on ITEM and shows tabs for the
     * types that are not selected, to switch between them.
     */
    private static final class ConfigurationWindow extends CompactWindow {

        private CompactPortType currentType = CompactPortType.ITEM;
        private final List<ConfigTypeTab> configTabs = new ArrayList<>();

        private ConfigurationWindow(final CompactVacuumFreezerMekanismScreen screen, final ControlTab tab) {
            super(screen, tab, 156, 135, SelectedWindowData.WindowType.SIDE_CONFIG);
            // The status line reads the current type at render time, though autoEjectStatus
            // reports the same fluid flag for every type.
            this.addChild(new GuiInnerScreen(screen, this.relativeX + 38, this.relativeY + 25, 80, 12,
                    () -> List.of(Component.translatable("gui.mekmi.compact_config.eject", screen.autoEjectStatus(this.currentType)))));
            // The type tabs hang off the window's left edge at X -26, at Y 2, 30 and 58, with 28
            // pixels between them.
            this.addConfigTypeTab(screen, CompactPortType.ITEM, icon("items.png"), 2);
            this.addConfigTypeTab(screen, CompactPortType.FLUID, icon("fluids.png"), 30);
            this.addConfigTypeTab(screen, CompactPortType.ENERGY, icon("energy.png"), 58);
            // The same toggle as the auto-eject side tab, so both show and change one shared flag.
            this.addChild(new MekanismImageButton(screen, this.relativeX + 136, this.relativeY + 6, 14, AUTO_EJECT_ICON,
                    (element, mouseX, mouseY) -> {
                        screen.toggleFluidAutoEject();
                        return true;
                    })).setTooltip(MekanismLang.AUTO_EJECT);
            // Reads currentType when clicked, so it clears only the type being shown at that
            // moment.
            this.addChild(new MekanismImageButton(screen, this.relativeX + 136, this.relativeY + 95, 14, CLEAR_ICON,
                    (element, mouseX, mouseY) -> {
                        screen.clearPorts(this.currentType);
                        return true;
                    }))
                    .setTooltip(MekanismLang.SIDE_CONFIG_CLEAR);

            // Six side buttons 23 pixels apart form a cross around FRONT. TOP is above it and LEFT
            // and RIGHT are beside it. BACK sits below LEFT and BOTTOM below FRONT.
            this.addSideButton(screen, 67, 46, RelativeSide.TOP);
            this.addSideButton(screen, 44, 69, RelativeSide.LEFT);
            this.addSideButton(screen, 67, 69, RelativeSide.FRONT);
            this.addSideButton(screen, 90, 69, RelativeSide.RIGHT);
            this.addSideButton(screen, 44, 92, RelativeSide.BACK);
            this.addSideButton(screen, 67, 92, RelativeSide.BOTTOM);
            // Needed once in the constructor so the ITEM tab is hidden from the start and not only
            // after the first switch.
            this.updateTabs();
        }

        private static int menuId(final CompactVacuumFreezerMekanismScreen screen) {
            return screen.menu.containerId;
        }

        private void addConfigTypeTab(final CompactVacuumFreezerMekanismScreen screen, final CompactPortType type,
                final ResourceLocation icon, final int y) {
            this.configTabs.add(this.addChild(new ConfigTypeTab(screen, type, icon, this.relativeX - 26, this.relativeY + y, this)));
        }

        /**
         * Changing the type needs no button rebuild, because every side button reads currentType
         * through a supplier.
         */
        private void setCurrentType(final CompactPortType type) {
            this.currentType = type;
            this.updateTabs();
        }

        // The tab of the selected type is hidden.
        private void updateTabs() {
            // Exactly the tab whose type is selected is hidden, so with three types two tabs are
            // always visible.
            for (final ConfigTypeTab tab : this.configTabs) {
                tab.visible = this.currentType != tab.type;
            }
        }

        /**
         * Offsets are relative to the window. Each button is 22 pixels wide, which leaves a
         * one-pixel gap on the 23-pixel grid.
         */
        private void addSideButton(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y, final RelativeSide side) {
            // Left and right clicks both cycle the port the same way. The type, mode, colour and
            // neighbour block are all suppliers, so the button follows type switches and server
            // syncs.
            this.addChild(new CompactPortButton(screen, this.relativeX + x, this.relativeY + y, 22, side, () -> this.currentType,
                    () -> screen.portMode(this.currentType, side), () -> screen.portColor(this.currentType, side),
                    () -> screen.adjacent(side), (element, mouseX, mouseY) -> {
                        screen.cyclePort(this.currentType, side);
                        return true;
                    }, (element, mouseX, mouseY) -> {
                        screen.cyclePort(this.currentType, side);
                        return true;
                    }));
        }

        @Override
        public void renderForeground(final GuiGraphics graphics, final int mouseX, final int mouseY) {
            super.renderForeground(graphics, mouseX, mouseY);
            this.drawTitleText(graphics, Component.translatable("gui.mekmi.compact_config"), 5);
            this.drawScrollingString(graphics, Component.translatable("gui.mekmi.compact_config.slots"), 0, 120,
                    IFancyFontRenderer.TextAlignment.CENTER, this.subheadingTextColor(), this.width, 4, false);
        }
    }

    /**
     * A tab that selects a port type inside the configuration window. Its colour and tooltip
     * follow the transmission type it stands for.
     */
    private static final class ConfigTypeTab extends GuiInsetElement<Void> {

        private final CompactPortType type;
        private final ConfigurationWindow window;

        private ConfigTypeTab(final CompactVacuumFreezerMekanismScreen screen, final CompactPortType type,
                final ResourceLocation resource, final int x, final int y, final ConfigurationWindow window) {
            super(resource, screen, null, x, y, 26, 18, true);
            this.type = type;
            this.window = window;
        }

        @Override
        protected void colorTab(final GuiGraphics graphics) {
            final ColorAtlas.ColorRegistryObject color = switch (this.type) {
                case ITEM -> SpecialColors.TAB_ITEM_CONFIG;
                case FLUID -> SpecialColors.TAB_FLUID_CONFIG;
                case ENERGY -> SpecialColors.TAB_ENERGY_CONFIG;
            };
            MekanismRenderer.color(graphics, color);
        }

        /**
         * Uses Mekanism's transmission type names, so the tooltip wording matches Mekanism's own
         * side configuration tabs.
         */
        @Override
        public void updateTooltip(final int mouseX, final int mouseY) {
            this.setTooltip(TooltipUtils.create(TextComponentUtil.build(switch (this.type) {
                case ITEM -> TransmissionType.ITEM;
                case FLUID -> TransmissionType.FLUID;
                case ENERGY -> TransmissionType.ENERGY;
            })));
        }

        @Override
        public void onClick(final double mouseX, final double mouseY, final int button) {
            this.window.setCurrentType(this.type);
        }

        /**
         * Checks the bounds and its own state before playing the sound, so a hidden tab (the
         * selected type) never reacts to a click on its area.
         */
        @Override
        public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
            if (!this.active || !this.visible || !this.isValidClickButton(button) || mouseX < this.getX() || mouseX >= this.getRight()
                    || mouseY < this.getY() || mouseY >= this.getBottom()) {
                return false;
            }
            this.playDownSound(this.minecraft.getSoundManager());
            this.onClick(mouseX, mouseY, button);
            return true;
        }
    }

    /**
     * A transporter view fixed to FLUID ports. It uses the same cycling packets and auto-eject
     * toggle as the configuration window.
     */
    private static final class TransporterWindow extends CompactWindow {

        private TransporterWindow(final CompactVacuumFreezerMekanismScreen screen, final ControlTab tab) {
            super(screen, tab, 156, 119, SelectedWindowData.WindowType.TRANSPORTER_CONFIG);
            this.addChild(new GuiInnerScreen(screen, this.relativeX + 38, this.relativeY + 15, 80, 12,
                    () -> List.of(Component.translatable("gui.mekmi.compact_transport.status"))));
            this.addChild(new MekanismImageButton(screen, this.relativeX + 136, this.relativeY + 6, 14, AUTO_EJECT_ICON,
                    (element, mouseX, mouseY) -> {
                        screen.toggleFluidAutoEject();
                        return true;
                    })).setTooltip(MekanismLang.AUTO_EJECT);
            this.addTransportSide(screen, 41, 34, RelativeSide.TOP);
            this.addTransportSide(screen, 18, 57, RelativeSide.LEFT);
            this.addTransportSide(screen, 41, 57, RelativeSide.FRONT);
            this.addTransportSide(screen, 64, 57, RelativeSide.RIGHT);
            this.addTransportSide(screen, 18, 80, RelativeSide.BACK);
            this.addTransportSide(screen, 41, 80, RelativeSide.BOTTOM);
        }

        private static int menuId(final CompactVacuumFreezerMekanismScreen screen) {
            return screen.menu.containerId;
        }

        private void addTransportSide(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y, final RelativeSide side) {
            // The type supplier always returns FLUID, so these buttons cycle fluid ports whatever
            // type the configuration window is showing.
            this.addChild(new CompactPortButton(screen, this.relativeX + x, this.relativeY + y, 22, side, () -> CompactPortType.FLUID,
                    () -> screen.portMode(CompactPortType.FLUID, side), () -> screen.portColor(CompactPortType.FLUID, side),
                    () -> screen.adjacent(side), (element, mouseX, mouseY) -> {
                        screen.cyclePort(CompactPortType.FLUID, side);
                        return true;
                    }, (element, mouseX, mouseY) -> {
                        screen.cyclePort(CompactPortType.FLUID, side);
                        return true;
                    }));
        }

        @Override
        public void renderForeground(final GuiGraphics graphics, final int mouseX, final int mouseY) {
            super.renderForeground(graphics, mouseX, mouseY);
            this.drawTitleText(graphics, Component.translatable("gui.mekmi.compact_transport"), 5);
            // The input caption is centred over a 68-pixel column starting at X 18. The output
            // caption fills the width from X 86 to the right edge.
            this.drawScrollingString(graphics, Component.translatable("gui.mekmi.compact_transport.input"), 18, 105,
                    IFancyFontRenderer.TextAlignment.CENTER, this.subheadingTextColor(), 68, 4, false);
            this.drawScrollingString(graphics, Component.translatable("gui.mekmi.compact_transport.output"), 86, 68,
                    IFancyFontRenderer.TextAlignment.CENTER, this.subheadingTextColor(), this.width - 86, 4, false);
        }
    }

    /**
     * A coloured side button that also draws the block next to that side and lists it in the
     * tooltip.
     */
    private static final class CompactPortButton extends BasicColorButton {

        private final RelativeSide side;
        private final Supplier<CompactPortType> typeSupplier;
        private final Supplier<CompactPortMode> modeSupplier;
        private final Supplier<ItemStack> adjacentBlockSupplier;

        private CompactPortButton(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y, final int size,
                final RelativeSide side, final Supplier<CompactPortType> typeSupplier, final Supplier<CompactPortMode> modeSupplier,
                final Supplier<EnumColor> colorSupplier, final Supplier<ItemStack> adjacentBlockSupplier,
                final GuiElement.IClickable onLeftClick, final GuiElement.IClickable onRightClick) {
            super(screen, x, y, size, colorSupplier, onLeftClick, onRightClick);
            this.side = side;
            this.typeSupplier = typeSupplier;
            this.modeSupplier = modeSupplier;
            this.adjacentBlockSupplier = adjacentBlockSupplier;
        }

        /**
         * The neighbour's item is drawn three pixels inside the button frame, on top of the
         * coloured background.
         */
        @Override
        public void drawBackground(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTicks) {
            super.drawBackground(graphics, mouseX, mouseY, partialTicks);
            final ItemStack adjacent = this.adjacentBlockSupplier.get();
            if (!adjacent.isEmpty()) {
                GuiUtils.renderItem(graphics, adjacent, this.getRelativeX() + 3, this.getRelativeY() + 3, 1F, this.font(), null, true);
            }
        }

        /**
         * Maps each port mode to Mekanism's matching DataType to reuse its name and colour. The
         * tooltip has three lines when a neighbouring block exists and two otherwise.
         */
        @Override
        public void updateTooltip(final int mouseX, final int mouseY) {
            final CompactPortMode mode = this.modeSupplier.get();
            final DataType dataType = switch (mode) {
                case NONE -> DataType.NONE;
                case INPUT -> DataType.INPUT;
                case OUTPUT -> DataType.OUTPUT;
                case INPUT_OUTPUT -> DataType.INPUT_OUTPUT;
            };
            final List<Component> lines = new ArrayList<>(3);
            lines.add(TextComponentUtil.build(this.side));
            lines.add(TextComponentUtil.build(dataType.getColor(), dataType));
            final ItemStack adjacent = this.adjacentBlockSupplier.get();
            if (!adjacent.isEmpty()) {
                lines.add(adjacent.getHoverName());
            }
            this.setTooltip(TooltipUtils.create(lines));
        }

        /**
         * Does its own bounds check, then plays the sound and calls onClick with the button, so
         * BasicColorButton can run the left or right handler.
         */
        @Override
        public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
            if (!this.active || !this.visible || !this.isValidClickButton(button) || mouseX < this.getX() || mouseX >= this.getRight()
                    || mouseY < this.getY() || mouseY >= this.getBottom()) {
                return false;
            }
            this.playDownSound(this.minecraft.getSoundManager());
            this.onClick(mouseX, mouseY, button);
            return true;
        }
    }

    /**
     * A window for installed upgrades, the upgrade input and output, and compression. Its slots
     * are drawn from the menu's synced upgrade and compression data, not from real menu slots.
     */
    private static final class UpgradeWindow extends CompactWindow {

        private final CompactVacuumFreezerMekanismScreen screen;
        private final InstalledUpgradeList installed;
        private final DigitalButton removeButton;

        private UpgradeWindow(final CompactVacuumFreezerMekanismScreen screen, final ControlTab tab) {
            super(screen, tab, 198, 140, SelectedWindowData.WindowType.UPGRADE);
            this.screen = screen;
            // The list is created first because the details screen and the remove button are
            // positioned from its right edge.
            this.installed = this.addChild(new InstalledUpgradeList(screen, this.relativeX + 6, this.relativeY + 18));
            this.addChild(new GuiInnerScreen(screen, this.installed.getRelativeRight(), this.relativeY + 18, 59, 50,
                    () -> selectedUpgradeDetails(screen, this.installed.getSelection())));
            this.addChild(new SyncedUpgradeInputSlot(screen, this.relativeX + 175, this.relativeY + 18));
            this.addChild(new SyncedUpgradeOutputSlot(screen, this.relativeX + 175, this.relativeY + 72));
            // Upgrade progress is divided by 20, so the bar reads a value from 0 to 20 as a
            // fraction. For example, 10 shows as half full.
            this.addChild(new GuiProgress(() -> screen.menu.upgradeData().progress() / 20.0D, ProgressType.INSTALLING,
                    screen, this.relativeX + 176, this.relativeY + 37));
            this.addChild(new GuiInnerScreen(screen, this.relativeX + 6, this.relativeY + 72, 142, 30,
                    () -> compressionDetails(screen)));
            this.addChild(new CompressionInputSlot(screen, this.relativeX + 175, this.relativeY + 88));
            // Compression progress is scaled by 10000. For example, 5000 fills half the bar.
            this.addChild(new GuiProgress(() -> screen.menu.compressionData().progressScaled() / 10000.0D, ProgressType.INSTALLING,
                    screen, this.relativeX + 176, this.relativeY + 107));
            // With no selection the handler returns false and sends nothing. Otherwise the packet
            // carries the entry's packet id and whether Shift was held.
            this.removeButton = new DigitalButton(screen, this.installed.getRelativeRight() + 1, this.relativeY + 54, 56, 12,
                    MekanismLang.UPGRADE_UNINSTALL, (element, mouseX, mouseY) -> {
                        final CompactUpgradeEntry selected = this.installed.getSelection();
                        if (selected == null) {
                            return false;
                        }
                        send(new UninstallCompactUpgradePacket(screen.menu.containerId, selected.packetId(), Screen.hasShiftDown()));
                        return true;
                    });
            this.addChild(this.removeButton);
            this.removeButton.setTooltip(MekanismLang.UPGRADE_UNINSTALL_TOOLTIP);
            // Starts off and is set again on every frame in renderForeground, so it stays
            // clickable only while an entry is selected.
            this.removeButton.active = false;
            this.addChild(new CompactSupportedUpgrades(screen, this.relativeX + 6, this.relativeY + 110,
                    CompactUpgradeEntry.supported()));
        }

        @Override
        public void renderForeground(final GuiGraphics graphics, final int mouseX, final int mouseY) {
            // Set before the superclass draws, so the button's look in this frame matches the
            // current selection.
            this.removeButton.active = this.installed.hasSelection();
            super.renderForeground(graphics, mouseX, mouseY);
            this.drawTitleText(graphics, Component.translatable("gui.mekmi.compact_upgrade"), 5);
        }

        /**
         * Without a selection it shows a single "no selection" line. Otherwise it shows the type
         * name and the installed count against the maximum.
         */
        private static List<Component> selectedUpgradeDetails(final CompactVacuumFreezerMekanismScreen screen,
                final CompactUpgradeEntry selected) {
            if (selected == null) {
                return List.of(MekanismLang.UPGRADE_NO_SELECTION.translate());
            }
            return List.of(
                    MekanismLang.UPGRADE_TYPE.translate(selected.name()),
                    MekanismLang.UPGRADE_COUNT.translate(selected.installed(), selected.max()));
        }

        /**
         * Shows one status line while idle and two lines (tier with target, then kits used against
         * kits required) while an upgrade is running.
         */
        private static List<Component> compressionDetails(final CompactVacuumFreezerMekanismScreen screen) {
            final CompactCompressionGui.Data data = screen.menu.compressionData();
            // A negative target means no compression upgrade is in progress.
            if (data.targetVariant() < 0L) {
                // The ratio is compared with MekCompressionRatio.X68157440 to choose between the
                // "max" key and the "current" key. Both keys show the same ratio.
                return List.of(Component.translatable(
                        data.currentRatio() == MekCompressionRatio.X68157440.value()
                                ? "gui.mekmi.compression.max"
                                : "gui.mekmi.compression.current",
                        MekEnergyDisplay.parallel(data.currentRatio())));
            }
            // The target name comes from the menu for the target's variant number.
            return List.of(
                    Component.translatable("gui.mekmi.compression.tier",
                            MekEnergyDisplay.parallel(data.currentRatio()), screen.menu.compressionTargetName(data.targetVariant())),
                    Component.translatable("gui.mekmi.compression.progress", data.kitsConsumed(), data.kitsRequired()));
        }
    }

    /**
     * A scroll list whose entries are rebuilt from the menu's upgrade data on every request, so it
     * follows installs and removals without extra notice.
     */
    private static final class InstalledUpgradeList extends GuiInstallableScrollList<CompactUpgradeEntry> {

        private final CompactVacuumFreezerMekanismScreen screen;

        private InstalledUpgradeList(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y) {
            super(screen, x, y, 50, GuiElementHolder.HOLDER, 32,
                    ResourceLocation.fromNamespaceAndPath("mekanism", "gui/upgrade_selection.png"), 100, 36);
            this.screen = screen;
        }

        /**
         * Read each time the list asks, so entries appear and disappear as the synced data
         * changes.
         */
        @Override
        protected List<CompactUpgradeEntry> getCurrentInstalled() {
            return CompactUpgradeEntry.current(this.screen.menu.upgradeData());
        }

        @Override
        protected void drawName(final GuiGraphics graphics, final CompactUpgradeEntry upgrade, final int y) {
            this.drawNameText(graphics, y, upgrade.name(), this.titleTextColor(), 1F);
        }

        @Override
        protected ItemStack getRenderStack(final CompactUpgradeEntry upgrade) {
            return upgrade.icon();
        }

        @Override
        protected void setSelected(final CompactUpgradeEntry upgrade) {
            this.selectedType = upgrade;
        }
    }

    /**
     * A drawn-only slot with no real menu slot behind it. It shows the synced upgrade input, and a
     * left or right click sends a packet with the Shift state.
     */
    private static final class SyncedUpgradeInputSlot extends GuiSlot {

        private final CompactVacuumFreezerMekanismScreen screen;

        private SyncedUpgradeInputSlot(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            // Registers the stack with GuiSlot as well, so the base class sees the same synced
            // input that drawContents draws.
            this.stored(() -> screen.menu.upgradeData().input());
        }

        @Override
        protected void drawContents(final GuiGraphics graphics) {
            final ItemStack stack = this.screen.menu.upgradeData().input();
            if (!stack.isEmpty()) {
                GuiUtils.renderItem(graphics, stack, this.getRelativeX() + 1, this.getRelativeY() + 1, 1F, this.screen.font(), null, true);
            }
        }

        /**
         * Only left and right clicks inside the slot count. Other buttons, or clicks outside,
         * return false so other widgets can take them.
         */
        @Override
        public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
            if (mouseX >= this.getX() && mouseX < this.getRight() && mouseY >= this.getY() && mouseY < this.getBottom()
                    && (button == 0 || button == 1)) {
                send(new ClickCompactUpgradeInputPacket(this.screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }

    /**
     * Shows the synced upgrade output. Clicks are not sent as a packet but are forwarded to a real
     * menu slot.
     */
    private static final class SyncedUpgradeOutputSlot extends GuiSlot {

        private final CompactVacuumFreezerMekanismScreen screen;

        private SyncedUpgradeOutputSlot(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y) {
            super(SlotType.OUTPUT, screen, x, y);
            this.screen = screen;
            this.stored(() -> screen.menu.upgradeData().output());
        }

        @Override
        protected void drawContents(final GuiGraphics graphics) {
            final ItemStack stack = this.screen.menu.upgradeData().output();
            if (!stack.isEmpty()) {
                GuiUtils.renderItem(graphics, stack, this.getRelativeX() + 1, this.getRelativeY() + 1, 1F, this.screen.font(), null, true);
            }
        }

        /**
         * Uses the same hit test as the input slot, but only acts when a matching menu slot is
         * found.
         */
        @Override
        public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
            if (mouseX >= this.getX() && mouseX < this.getRight() && mouseY >= this.getY() && mouseY < this.getBottom()
                    && (button == 0 || button == 1)) {
                // Forward the click to the hidden upgrade output slot of the menu.
                for (int index = 0; index < this.screen.menu.slots.size(); index++) {
                    // The loop index is the menu slot number that the inventory click below needs,
                    // which is why this loop counts and does not iterate over the slots directly.
                    final Slot slot = this.screen.menu.slots.get(index);
                    if (slot.x == CompactMekUpgradeGui.OUTPUT_X && slot.y == CompactMekUpgradeGui.OUTPUT_Y) {
                        // The click goes to the menu's own hidden upgrade output slot, the one at
                        // menu position (226, 36), as a plain PICKUP through the game's inventory
                        // click, which sends it to the server. Found by position, so it breaks
                        // silently if that slot moves in the menu.
                        Minecraft.getInstance().gameMode.handleInventoryMouseClick(this.screen.menu.containerId, index, button,
                                ClickType.PICKUP, Minecraft.getInstance().player);
                        return true;
                    }
                }
            }
            // Also reached when no menu slot sits at the output position. The click is then left
            // unhandled.
            return false;
        }
    }

    /**
     * A drawn-only slot for the compression input. Clicks send a packet with the Shift state, in
     * the same way as the upgrade input.
     */
    private static final class CompressionInputSlot extends GuiSlot {

        private final CompactVacuumFreezerMekanismScreen screen;

        private CompressionInputSlot(final CompactVacuumFreezerMekanismScreen screen, final int x, final int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            this.stored(() -> screen.menu.compressionInput());
        }

        @Override
        protected void drawContents(final GuiGraphics graphics) {
            final ItemStack stack = this.screen.menu.compressionInput();
            if (!stack.isEmpty()) {
                GuiUtils.renderItem(graphics, stack, this.getRelativeX() + 1, this.getRelativeY() + 1, 1F, this.screen.font(), null, true);
            }
        }

        /**
         * Works like the upgrade input slot, but sends the compression packet.
         */
        @Override
        public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
            if (mouseX >= this.getX() && mouseX < this.getRight() && mouseY >= this.getY() && mouseY < this.getBottom()
                    && (button == 0 || button == 1)) {
                send(new ClickCompactCompressionInputPacket(this.screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }

    /**
     * A fluid slot widget that stores a menu slot index, not the slot object, and fetches the slot
     * again from the menu on every draw and tooltip.
     */
    private final class LinkedFluidSlot extends GuiSlot {

        private final int menuSlot;

        private LinkedFluidSlot(final SlotType type, final CompactVacuumFreezerMekanismScreen screen,
                final ConfigurableFluidStack.ConfigurableFluidSlot slot, final int x, final int y) {
            super(type, screen, x, y);
            // The index is looked up once, by the slot's position in the menu's list at
            // construction time.
            this.menuSlot = CompactVacuumFreezerMekanismScreen.this.menu.slots.indexOf(slot);
            // The tooltip is built from the current slot's stack each time it is shown, using the
            // compact fluid formatter.
            this.hover(ignored -> {
                final ConfigurableFluidStack.ConfigurableFluidSlot current = this.slot();
                final ConfigurableFluidStack stack = current.getConfStack();
                return CompactFluidAmountFormatter.tooltip(stack.getVariant(), stack, false);
            });
            // Turns off GuiSlot's hover highlight, and renderForeground below draws only the
            // tooltip.
            this.setRenderHover(false);
        }

        private ConfigurableFluidStack.ConfigurableFluidSlot slot() {
            return (ConfigurableFluidStack.ConfigurableFluidSlot) CompactVacuumFreezerMekanismScreen.this.menu.getSlot(this.menuSlot);
        }

        /**
         * Draws the fluid texture one pixel inside the frame, then the count when there is more
         * than one unit. A blank variant draws nothing.
         */
        @Override
        protected void drawContents(final GuiGraphics graphics) {
            final FluidVariant fluid = this.slot().getConfStack().getVariant();
            if (!fluid.isBlank()) {
                RenderHelper.drawFluidInGui(graphics, fluid,
                        this.getRelativeX() + 1, this.getRelativeY() + 1);
                final AbsoluteInteger amount = CompactExactStackAmount.get(this.slot().getConfStack());
                // An amount of exactly 1 shows no number. For example, 2500 is passed through
                // CompactItemAmountFormatter before it is drawn.
                if (amount.compareTo(ParallelNumbers.valueOf(1L)) > 0) {
                    final String count = CompactItemAmountFormatter.format(amount);
                    CompactSlotAmountRenderer.renderCount(graphics, CompactVacuumFreezerMekanismScreen.this.font(), count,
                            this.getRelativeX(), this.getRelativeY());
                }
            }
        }

        /**
         * Replaces the default foreground so the tooltip appears only when no floating window
         * covers the slot.
         */
        @Override
        public void renderForeground(final GuiGraphics graphics, final int mouseX, final int mouseY) {
            if (this.isHovered() && this.checkWindows(mouseX, mouseY, true)) {
                this.renderToolTip(graphics, mouseX - this.getGuiLeft(), mouseY - this.getGuiTop());
            }
        }
    }

    /**
     * A read-only Mekanism tank over the generator's fluid slot. Every setter does nothing, and
     * every value is worked out again from the slot on each call.
     */
    private final class ClientFluidTank implements IExtendedFluidTank {

        @Override
        public FluidStack getFluid() {
            final ConfigurableFluidStack.ConfigurableFluidSlot slot = generatorFluidSlot();
            if (slot == null || slot.getConfStack().getVariant().isBlank()) {
                return FluidStack.EMPTY;
            }
            // The exact amount is squeezed into an int for Mekanism's FluidStack. The gauge and
            // bar take their fill from the exact ratio and not from this value.
            final int amount = ParallelNumbers.toIntSaturated(
                    CompactExactStackAmount.get(slot.getConfStack()));
            return slot.getConfStack().getVariant().toStack(amount);
        }

        @Override
        public int getCapacity() {
            final ConfigurableFluidStack.ConfigurableFluidSlot slot = generatorFluidSlot();
            return slot == null ? 0
                : ParallelNumbers.toIntSaturated(generatorFluidCapacity());
        }

        @Override
        public boolean isFluidValid(final FluidStack stack) {
            return true;
        }

        /**
         * The tank is only ever read from. The screen never writes through it, and changes come
         * from menu syncs.
         */
        @Override
        public void setStack(final FluidStack stack) {
        }

        @Override
        public void setStackUnchecked(final FluidStack stack) {
        }

        @Override
        public void onContentsChanged() {
        }
    }

    // Prefers the fluid slot at the generator's input position, else the first fluid slot.
    private ConfigurableFluidStack.ConfigurableFluidSlot generatorFluidSlot() {
        // Nuclear generators use their own layout's input position. Every other machine, generator
        // or not, is checked against the generic generator position.
        final int inputX = this.isNuclearGenerator() ? CompactNuclearGeneratorGuiLayout.FLUID_INPUT_X
                : CompactGeneratorGuiLayout.FLUID_INPUT_X;
        final int inputY = this.isNuclearGenerator() ? CompactNuclearGeneratorGuiLayout.FLUID_INPUT_Y
                : CompactGeneratorGuiLayout.FLUID_INPUT_Y;
        // The first pass finds the fluid slot at the input position. The menu's slot order decides
        // the winner if several slots share that spot.
        for (final Slot slot : this.menu.slots) {
            if (slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot fluidSlot
                    && slot.x == inputX && slot.y == inputY) {
                return fluidSlot;
            }
        }
        // The fallback takes the first fluid slot in menu order, so a generator whose input sits
        // elsewhere still shows some fluid.
        for (final Slot slot : this.menu.slots) {
            if (slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot fluidSlot) {
                return fluidSlot;
            }
        }
        // Null only when the menu has no fluid slots at all. Every caller checks for null before
        // use.
        return null;
    }

    /**
     * An item slot widget that draws the stack's exact count and passes clicks to the screen's
     * slotClicked with the real menu slot.
     */
    private final class LinkedMachineSlot extends GuiSlot {

        private final int menuSlot;

        private LinkedMachineSlot(final SlotType type, final CompactVacuumFreezerMekanismScreen screen,
                final ConfigurableItemStack.ConfigurableItemSlot slot, final int x, final int y) {
            super(type, screen, x, y);
            this.menuSlot = CompactVacuumFreezerMekanismScreen.this.menu.slots.indexOf(slot);
            // The stored stack is fetched again from the menu slot on each call, so the base
            // GuiSlot follows synced changes.
            this.stored(() -> this.slot().getConfStack().toStack());
        }

        private ConfigurableItemStack.ConfigurableItemSlot slot() {
            return (ConfigurableItemStack.ConfigurableItemSlot) CompactVacuumFreezerMekanismScreen.this.menu.getSlot(this.menuSlot);
        }

        /**
         * An empty stack draws nothing. Otherwise the item is drawn one pixel inside the frame
         * with its exact amount, which can be far beyond a normal stack size.
         */
        @Override
        protected void drawContents(final GuiGraphics graphics) {
            final ConfigurableItemStack.ConfigurableItemSlot slot = this.slot();
            final ItemStack stored = slot.getConfStack().toStack();
            if (stored.isEmpty()) {
                return;
            }
            final AbsoluteInteger amount = CompactExactStackAmount.get(slot.getConfStack());
            CompactSlotAmountRenderer.renderExactItem(graphics, CompactVacuumFreezerMekanismScreen.this.font(),
                    stored, amount, this.getRelativeX() + 1, this.getRelativeY() + 1);
        }

        /**
         * Clicks outside the widget return false. Inside, the result of slotClicked decides
         * whether the click counts as handled.
         */
        @Override
        public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
            if (mouseX < this.getX() || mouseX >= this.getRight() || mouseY < this.getY() || mouseY >= this.getBottom()) {
                return false;
            }
            return CompactVacuumFreezerMekanismScreen.this.slotClicked(this.slot(), button);
        }
    }
}
