/*
 * Draws a Mekanism-styled client screen over a Modern Industrialization machine menu, used for
 * compact distillation towers and compact heat exchangers. addGuiElements builds slot frames, the
 * progress and power bars, and the side tabs; three tabs open pop-up windows for side
 * configuration, fluid transport, and upgrades plus compression. All state shown is read each
 * frame from the menu's synced GUI components through the GuiComponentClientAccessor mixin, with
 * fixed fallback data when a component or its data is missing. Changes go to the server as packets
 * carrying the menu's containerId. The block id picks heat-exchanger or distillation offsets and
 * labels.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.MachineMenuClient;
import aztech.modern_industrialization.client.machines.guicomponents.ProgressBarClient;
import aztech.modern_industrialization.client.util.RenderHelper;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import icu.kudikan.mekmi.client.CompactFluidAmountFormatter;
import icu.kudikan.mekmi.client.CompactItemAmountFormatter;
import icu.kudikan.mekmi.client.CompactSlotAmountRenderer;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.compact.CompactDistillationVariant;
import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactHeatExchangerVariant;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactPortConfigGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactRedstoneGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactSecurityGui;
import icu.kudikan.mekmi.mixin.GuiComponentClientAccessor;
import icu.kudikan.mekmi.network.ClearCompactFluidInputPacket;
import icu.kudikan.mekmi.network.ClearCompactPortsPacket;
import icu.kudikan.mekmi.network.ClickCompactCompressionInputPacket;
import icu.kudikan.mekmi.network.ClickCompactUpgradeInputPacket;
import icu.kudikan.mekmi.network.CycleCompactRedstonePacket;
import icu.kudikan.mekmi.network.SetCompactFluidAutoEjectPacket;
import icu.kudikan.mekmi.network.SetCompactPortPacket;
import icu.kudikan.mekmi.network.SetCompactSecurityPacket;
import icu.kudikan.mekmi.network.UninstallCompactUpgradePacket;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import mekanism.api.RelativeSide;
import mekanism.api.security.SecurityMode;
import mekanism.api.text.EnumColor;
import mekanism.api.text.TextComponentUtil;
import mekanism.client.SpecialColors;
import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.GuiUtils;
import mekanism.client.gui.element.GuiElementHolder;
import mekanism.client.gui.element.GuiInnerScreen;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.client.gui.element.bar.GuiBar;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.button.BasicColorButton;
import mekanism.client.gui.element.button.DigitalButton;
import mekanism.client.gui.element.button.MekanismButton;
import mekanism.client.gui.element.button.MekanismImageButton;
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/**
 * Nested element classes keep a reference to this screen and call its private helpers for synced
 * data and packet sending, so those helpers are the one place where component lookups and defaults
 * live.
 */
public final class CompactDistillationMekanismScreen extends GuiMekanism<MachineMenuClient> {
    /**
     * The right-side tabs, the power bar and the centring of the batch line and windows all use
     * imageWidth, which is set from this value, so changing it moves all of them.
     */
    private static final int WIDTH = 260;
    private static final int HEIGHT = 166;
    /**
     * Vertical position of the centred batch-count line drawn in drawForegroundText.
     */
    private static final int BATCH_Y = 14;

    /**
     * These textures are resolved in the mekanism namespace, so the tabs and buttons use
     * Mekanism's own icon files rather than textures from this mod.
     */
    private static final ResourceLocation CONFIGURATION_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/configuration.png");
    private static final ResourceLocation TRANSPORTER_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/transporter_config.png");
    private static final ResourceLocation UPGRADE_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/upgrade.png");
    private static final ResourceLocation SECURITY_PUBLIC_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/public.png");
    private static final ResourceLocation SECURITY_PRIVATE_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/private.png");
    private static final ResourceLocation REDSTONE_DISABLED_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/redstone_control_disabled.png");
    private static final ResourceLocation REDSTONE_HIGH_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/redstone_control_high.png");
    private static final ResourceLocation REDSTONE_LOW_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/redstone_control_low.png");
    private static final ResourceLocation AUTO_EJECT_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/button/auto_eject.png");
    private static final ResourceLocation CLEAR_SIDES_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/button/clear_sides.png");

    /**
     * Panel size and label positions are set in the constructor, before init runs, because the
     * screen's left and top offsets are computed from imageWidth and imageHeight there.
     */
    public CompactDistillationMekanismScreen(MachineMenuClient menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        this.titleLabelY = 4;
        this.inventoryLabelX = 49;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void addGuiElements() {
        // Player inventory slots get a normal frame and fluid slots get a LinkedFluidSlot. Other
        // machine item slots get no frame here, because the upgrade window draws its own slot
        // elements. The -1 offset places the frame border one pixel outside the slot's item area.
        for (Slot slot : this.menu.slots) {
            if (slot.container instanceof Inventory) {
                addRenderableWidget(new GuiSlot(SlotType.NORMAL, this, slot.x - 1, slot.y - 1));
            } else if (slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot fluidSlot) {
                addRenderableWidget(new LinkedFluidSlot(this, fluidSlot, slot.x - 1, slot.y - 1));
            }
        }
        // The x position depends on the machine family (42 for distillation, 67 for heat
        // exchangers). The handler returns true so the click is consumed after the clear packet is
        // sent.
        MekanismImageButton clearInput = addRenderableWidget(new MekanismImageButton(this, clearInputX(), 26, 14, CLEAR_SIDES_ICON,
                (element, mouseX, mouseY) -> {
                    PacketDistributor.sendToServer(new ClearCompactFluidInputPacket(this.menu.containerId));
                    return true;
                }));
        clearInput.setTooltip(TooltipUtils.create(Component.translatable("gui.mekmi.compact_config.clear_fluid_input")));
        // The bar level comes from progressInfo(), which reads the machine's ProgressBarClient
        // data again each time it is drawn.
        addRenderableWidget(new GuiProgress(progressInfo(), ProgressType.BAR, this, progressX(), 45));
        // Placed 12 pixels in from the right edge, inside the panel, with energy values supplied
        // by energyInfo().
        addRenderableWidget(new GuiVerticalPowerBar(this, energyInfo(), this.imageWidth - 12, 16));
        // The tooltip lines are built in this supplier on each request, so the usage and remaining
        // figures follow the latest synced energy data.
        addRenderableWidget(new GuiEnergyTab(this, () -> {
            CompactEnergyGui.Data energy = energyData();
            return List.of(
                    MekanismLang.USING.translate(MekEnergyDisplay.amount(energy.lastUsageNumber())),
                    MekanismLang.NEEDED.translate(MekEnergyDisplay.remaining(energy.storedNumber(), energy.capacityNumber()))
            );
        }));
        // The left tabs stack at y 6, 34 and 62. On the right, the upgrade tab sits at 6, security
        // at 34 and redstone at 137. The right-side y values must match the isRightTab checks in
        // mouseClicked.
        addRenderableWidget(new CompactControlsTab(ControlTab.CONFIGURATION, CONFIGURATION_ICON, this, -26, 6, true, SpecialColors.TAB_CONFIGURATION));
        addRenderableWidget(new CompactControlsTab(ControlTab.TRANSPORTER, TRANSPORTER_ICON, this, -26, 34, true, SpecialColors.TAB_TRANSPORTER));
        addRenderableWidget(new CompactControlsTab(ControlTab.AUTO_EJECT, AUTO_EJECT_ICON, this, -26, 62, true, SpecialColors.TAB_FACTORY_SORT));
        addRenderableWidget(new CompactControlsTab(ControlTab.UPGRADE, UPGRADE_ICON, this, this.imageWidth, 6, false, SpecialColors.TAB_UPGRADE));
        addRenderableWidget(new CompactSecurityTab(this, this.imageWidth, 34));
        addRenderableWidget(new CompactRedstoneTab(this, this.imageWidth));
    }

    /**
     * Left and right clicks on the security tab (y 34) and redstone tab (y 137) are handled here
     * before super. Because this returns true without calling super, the tabs' own onClick
     * handlers do not also run, so each click sends exactly one packet. The redstone packet's flag
     * is true only for a right click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 || button == 1) {
            if (isRightTab(mouseX, mouseY, 34)) {
                PacketDistributor.sendToServer(new SetCompactSecurityPacket(this.menu.containerId));
                return true;
            }
            if (isRightTab(mouseX, mouseY, 137)) {
                PacketDistributor.sendToServer(new CycleCompactRedstonePacket(this.menu.containerId, button == 1));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Draws the title and inventory labels first, then centres the batch line horizontally. For
     * example, a 100-pixel-wide label on the 260-pixel panel starts at x = (260 - 100) / 2 = 80.
     */
    @Override
    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
        renderTitleText(graphics);
        renderInventoryText(graphics);
        Component batches = Component.translatable(batchLabelKey(), MekEnergyDisplay.parallel(batchProcesses()));
        graphics.drawString(this.font, batches, (this.imageWidth - this.font.width(batches)) / 2, BATCH_Y, subheadingTextColor(), false);
    }

    /**
     * Finds the base process count by matching the block id path against the distillation
     * variants. If the result is still 1, it also tries the heat-exchanger variants; this includes
     * a distillation match whose own count is 1. An unknown id keeps 1. The result is multiplied
     * by the compression ratio, floored at 1, in BigInteger so the product cannot overflow a long.
     * For example, base 4 with ratio 8 gives 32.
     */
    private AbsoluteInteger batchProcesses() {
        ResourceLocation id = this.menu.getGuiParams().blockId;
        long baseProcesses = 1L;
        for (CompactDistillationVariant variant : CompactDistillationVariant.values()) {
            // Only the path is compared, not the namespace.
            if (variant.registryId().equals(id.getPath())) {
                baseProcesses = variant.batchProcesses();
                break;
            }
        }
        if (baseProcesses == 1L) {
            for (CompactHeatExchangerVariant variant : CompactHeatExchangerVariant.values()) {
                if (variant.registryId().equals(id.getPath())) {
                    baseProcesses = variant.batchProcesses();
                    break;
                }
            }
        }
        // A synced ratio of zero or below is treated as 1, so the displayed count never drops
        // below the base count.
        long compression = Math.max(1L, compressionData().currentRatio());
        return ParallelNumbers.fromBigInteger(BigInteger.valueOf(baseProcesses).multiply(BigInteger.valueOf(compression)));
    }

    /**
     * True for any block id in the mekmi namespace whose path ends in compact_heat_exchanger, so
     * prefixed tier ids also count. The three layout helpers below use it to choose positions and
     * the label key.
     */
    private
    boolean isHeatExchanger() {
        ResourceLocation id = this.menu.getGuiParams().blockId;
        return id.getNamespace().equals("mekmi") && id.getPath().endsWith("compact_heat_exchanger");
    }

    /**
     * The returned x is used once, when the clear-input button is created in addGuiElements.
     */
    private int clearInputX() {
        return isHeatExchanger() ? 67 : 42;
    }

    /**
     * The returned x is used once, when the progress bar is created in addGuiElements.
     */
    private int progressX() {
        return isHeatExchanger() ? 124 : 80;
    }

    private String batchLabelKey() {
        return isHeatExchanger() ? "gui.mekmi.compact_heat_exchanger.batch" : "gui.mekmi.compact_distillation_tower.batch";
    }

    /**
     * Returns false only for item slots whose container is the player's Inventory. Every fluid
     * slot and every non-player slot counts as reskinned.
     */
    public boolean isReskinnedSlot(Slot slot) {
        return slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot || !(slot.container instanceof Inventory);
    }

    /**
     * Both methods read energyData() on each call, so the bar level and tooltip follow sync
     * updates without any cached state. The fraction and ratio formatting are left to
     * MekEnergyDisplay.
     */
    private GuiBar.IBarInfoHandler energyInfo() {
        return new GuiBar.IBarInfoHandler() {
            @Override
            public Component getTooltip() {
                CompactEnergyGui.Data energy = energyData();
                return MekEnergyDisplay.fraction(energy.storedNumber(), energy.capacityNumber());
            }

            @Override
            public double getLevel() {
                CompactEnergyGui.Data energy = energyData();
                return MekEnergyDisplay.ratio(energy.storedNumber(), energy.capacityNumber());
            }
        };
    }

    /**
     * Returns the synced Float progress. If the component is missing or its data is of any other
     * type, it returns 0.0 so the bar draws empty.
     */
    private IProgressInfoHandler progressInfo() {
        return () -> {
            ProgressBarClient component = this.menu.getComponent(ProgressBarClient.class);
            if (component == null) {
                return 0.0;
            }
            Object data = ((GuiComponentClientAccessor) component).mekmi$getData();
            return data instanceof Float progress ? progress : 0.0;
        };
    }

    /**
     * Falls back to all-zero data when the component or its data is absent, so the power bar,
     * energy tab and tooltips can always read the three numbers.
     */
    private CompactEnergyGui.Data energyData() {
        CompactEnergyGuiClient component = this.menu.getComponent(CompactEnergyGuiClient.class);
        if (component == null) {
            return new CompactEnergyGui.Data(0L, 0L, 0L);
        }
        Object data = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return data instanceof CompactEnergyGui.Data energy ? energy : new CompactEnergyGui.Data(0L, 0L, 0L);
    }

    /**
     * The synced numeric mode is mapped through CompactRedstoneMode.byId. If nothing is synced,
     * the mode is DISABLED, which gives the disabled icon and tooltip.
     */
    private CompactRedstoneMode redstoneMode() {
        CompactRedstoneGuiClient component = this.menu.getComponent(CompactRedstoneGuiClient.class);
        if (component == null) {
            return CompactRedstoneMode.DISABLED;
        }
        Object rawData = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return rawData instanceof CompactRedstoneGui.Data redstone
                ? CompactRedstoneMode.byId(redstone.mode())
                : CompactRedstoneMode.DISABLED;
    }

    /**
     * The security tab uses this to pick the private or public overlay icon on each frame.
     */
    private boolean isPrivate() {
        return securityData().isPrivate();
    }

    /**
     * When nothing is synced, data built with false is returned, which the tab shows as public.
     */
    private CompactSecurityGui.Data securityData() {
        CompactSecurityGuiClient component = this.menu.getComponent(CompactSecurityGuiClient.class);
        if (component == null) {
            return new CompactSecurityGui.Data(false);
        }
        Object rawData = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return rawData instanceof CompactSecurityGui.Data security ? security : new CompactSecurityGui.Data(false);
    }

    /**
     * Picks the fluid byte array for FLUID and the energy array for any other type, then indexes
     * it by the side's ordinal. A side past the end of the array reads as ordinal 0. A stored
     * value outside CompactPortMode's range maps to NONE. For example, a stored 2 for the TOP side
     * returns CompactPortMode.values()[2].
     */
    private CompactPortMode portMode(CompactPortType type, RelativeSide side) {
        CompactPortConfigGuiClient component = this.menu.getComponent(CompactPortConfigGuiClient.class);
        if (component == null) {
            return CompactPortMode.NONE;
        }
        Object rawData = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        if (rawData instanceof CompactPortConfigGui.Data data) {
            byte[] entries = type == CompactPortType.FLUID ? data.fluids() : data.energy();
            int ordinal = side.ordinal() < entries.length ? entries[side.ordinal()] : 0;
            return ordinal >= 0 && ordinal < CompactPortMode.values().length ? CompactPortMode.values()[ordinal] : CompactPortMode.NONE;
        }
        return CompactPortMode.NONE;
    }

    /**
     * The colours match the meaning of each mode: input dark red, output dark blue, both purple,
     * and no colour for NONE. PortButton reads this through its colour supplier on each draw.
     */
    private EnumColor portColor(CompactPortType type, RelativeSide side) {
        return switch (portMode(type, side)) {
            case NONE -> null;
            case INPUT -> EnumColor.DARK_RED;
            case OUTPUT -> EnumColor.DARK_BLUE;
            case INPUT_OUTPUT -> EnumColor.PURPLE;
        };
    }

    /**
     * Returns the item form of the block next to the given side, which PortButton draws on top of
     * its button. An empty stack means no component, no data, or an array too short for this
     * side's ordinal.
     */
    private ItemStack adjacentBlock(RelativeSide side) {
        CompactPortConfigGuiClient component = this.menu.getComponent(CompactPortConfigGuiClient.class);
        if (component == null) {
            return ItemStack.EMPTY;
        }
        Object rawData = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        if (rawData instanceof CompactPortConfigGui.Data data && side.ordinal() < data.adjacentBlocks().length) {
            return data.adjacentBlocks()[side.ordinal()];
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns false when the port data has not synced, so the tab tooltip and status lines show
     * the disabled text.
     */
    private boolean fluidAutoEject() {
        CompactPortConfigGuiClient component = this.menu.getComponent(CompactPortConfigGuiClient.class);
        if (component == null) {
            return false;
        }
        Object rawData = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return rawData instanceof CompactPortConfigGui.Data data && data.fluidAutoEject();
    }

    /**
     * Flips the flag in the locally cached port data first, so tooltips and status lines show the
     * new state at once, and then sends the new value to the server. The record is rebuilt with
     * every other field copied unchanged. If no port data is available, a packet asking to enable
     * auto-eject is sent instead.
     */
    private void toggleFluidAutoEject() {
        CompactPortConfigGuiClient component = this.menu.getComponent(CompactPortConfigGuiClient.class);
        if (component != null) {
            GuiComponentClientAccessor accessor = (GuiComponentClientAccessor) (Object) component;
            Object rawData = accessor.mekmi$getData();
            if (rawData instanceof CompactPortConfigGui.Data data) {
                boolean enabled = !data.fluidAutoEject();
                accessor.mekmi$setData(new CompactPortConfigGui.Data(
                        data.items(),
                        data.fluids(),
                        data.energy(),
                        enabled,
                        data.adjacentBlocks()
                ));
                PacketDistributor.sendToServer(new SetCompactFluidAutoEjectPacket(this.menu.containerId, enabled));
                return;
            }
        }
        PacketDistributor.sendToServer(new SetCompactFluidAutoEjectPacket(this.menu.containerId, true));
    }

    /**
     * Falls back to zero counters and empty input and output stacks, so the upgrade list, slots
     * and progress bar can render before any sync.
     */
    private CompactMekUpgradeGui.Data upgradeData() {
        CompactMekUpgradeGuiClient component = this.menu.getComponent(CompactMekUpgradeGuiClient.class);
        if (component == null) {
            return new CompactMekUpgradeGui.Data(0, 0, 0, 0, 0, 0, 0, 0, 0, ItemStack.EMPTY, ItemStack.EMPTY);
        }
        Object raw = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return raw instanceof CompactMekUpgradeGui.Data data
                ? data
                : new CompactMekUpgradeGui.Data(0, 0, 0, 0, 0, 0, 0, 0, 0, ItemStack.EMPTY, ItemStack.EMPTY);
    }

    /**
     * Provides the fallback whenever the component or its data is missing. Its currentRatio still
     * passes through batchProcesses' floor of 1 and the compression text in the upgrade window.
     */
    private CompactCompressionGui.Data compressionData() {
        CompactCompressionGuiClient component = this.menu.getComponent(CompactCompressionGuiClient.class);
        if (component == null) {
            return new CompactCompressionGui.Data(1L, 2L, 0L, 2L, 0);
        }
        Object raw = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return raw instanceof CompactCompressionGui.Data data ? data : new CompactCompressionGui.Data(1L, 2L, 0L, 2L, 0);
    }

    // First non-player slot at the given position, or null if there is none.
    private Slot findOptionalSlot(int x, int y) {
        return this.menu.slots.stream()
                .filter(slot -> slot.x == x && slot.y == y && !(slot.container instanceof Inventory))
                .findFirst()
                .orElse(null);
    }

    /**
     * Opening a window sets the tab inactive so it cannot open a second copy. Each window's
     * close() makes the tab active again. AUTO_EJECT opens no window: it toggles the flag directly
     * and leaves the tab active.
     */
    private void openControlWindow(CompactControlsTab tab) {
        switch (tab.type) {
            case CONFIGURATION -> {
                tab.active = false;
                addWindow(new ConfigurationWindow(this, tab, SelectedWindowData.WindowType.SIDE_CONFIG));
            }
            case TRANSPORTER -> {
                tab.active = false;
                addWindow(new TransportWindow(this, tab));
            }
            case AUTO_EJECT -> toggleFluidAutoEject();
            case UPGRADE -> {
                tab.active = false;
                addWindow(new UpgradeWindow(this, tab));
            }
        }
    }

    /**
     * Hit test for a 26-by-18 tab box placed directly right of the panel, the same size as the
     * inset tabs built here. For example, with guiLeft 100 and guiTop 50, relativeY 34 covers x
     * 360 to 385 and y 84 to 101.
     */
    private boolean isRightTab(double mouseX, double mouseY, int relativeY) {
        int x = getGuiLeft() + this.imageWidth;
        int y = getGuiTop() + relativeY;
        return mouseX >= x && mouseX < x + 26 && mouseY >= y && mouseY < y + 18;
    }

    /**
     * Stores the slot's menu index rather than the slot object and looks the slot up again on each
     * use, so drawing, tooltip and clicks always act on the menu's current slot at that index.
     */
    private static final class LinkedFluidSlot extends GuiSlot {
        private final CompactDistillationMekanismScreen screen;
        private final int menuSlotIndex;

        private LinkedFluidSlot(CompactDistillationMekanismScreen screen, ConfigurableFluidStack.ConfigurableFluidSlot slot, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            // The slot comes from this same menu's slot list, so indexOf finds it.
            this.menuSlotIndex = screen.menu.slots.indexOf(slot);
            // The tooltip is built from the live slot's fluid variant and stack each time it is
            // shown. setRenderHover(false) turns off the element's own hover rendering here.
            hover(ignored -> CompactFluidAmountFormatter.tooltip(currentSlot().getConfStack().getVariant(), currentSlot().getConfStack(), false));
            setRenderHover(false);
        }

        private ConfigurableFluidStack.ConfigurableFluidSlot currentSlot() {
            return (ConfigurableFluidStack.ConfigurableFluidSlot) this.screen.menu.getSlot(this.menuSlotIndex);
        }

        /**
         * Draws nothing for a blank fluid. Otherwise it draws the fluid and overlays a compact
         * count only when the exact amount is greater than 1, so a single unit shows no number.
         */
        @Override
        protected void drawContents(GuiGraphics graphics) {
            FluidVariant fluid = currentSlot().getConfStack().getVariant();
            if (!fluid.isBlank()) {
                RenderHelper.drawFluidInGui(graphics, fluid, getRelativeX() + 1, getRelativeY() + 1);
                AbsoluteInteger amount = CompactExactStackAmount.get(currentSlot().getConfStack());
                if (amount.compareTo(ParallelNumbers.valueOf(1L)) > 0) {
                    String count = CompactItemAmountFormatter.format(amount);
                    CompactSlotAmountRenderer.renderCount(graphics, this.screen.font(), count, getRelativeX(), getRelativeY());
                }
            }
        }

        /**
         * The tooltip is drawn only when the slot is hovered and checkWindows reports no open
         * window over the point. Mouse coordinates are shifted by the panel's left and top offsets
         * to panel-relative ones for renderToolTip.
         */
        @Override
        public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
            if (isHovered() && checkWindows(mouseX, mouseY, true)) {
                renderToolTip(graphics, mouseX - this.screen.getGuiLeft(), mouseY - this.screen.getGuiTop());
            }
        }

        /**
         * Clicks inside the slot bounds are handed to the screen's slotClicked with the live slot,
         * so fluid slots take the normal container click path. Clicks outside return false so
         * other elements can take them.
         */
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()) {
                return this.screen.slotClicked(currentSlot(), button);
            }
            return false;
        }
    }

    /**
     * Selects each CompactControlsTab's tooltip and what openControlWindow does when the tab is
     * clicked.
     */
    private enum ControlTab {
        CONFIGURATION,
        TRANSPORTER,
        AUTO_EJECT,
        UPGRADE
    }

    /**
     * A single class serves the four control tabs; its type field decides the tooltip and the
     * click action, and its colour is fixed when the tab is built.
     */
    private static final class CompactControlsTab extends GuiInsetElement<Void> {
        private final ControlTab type;
        private final CompactDistillationMekanismScreen screen;
        private final ColorAtlas.ColorRegistryObject color;

        private CompactControlsTab(ControlTab type, ResourceLocation icon, CompactDistillationMekanismScreen screen, int x, int y, boolean left, ColorAtlas.ColorRegistryObject color) {
            super(icon, screen, null, x, y, 26, 18, left);
            this.type = type;
            this.screen = screen;
            this.color = color;
            switch (type) {
                case CONFIGURATION -> setTooltip(MekanismLang.SIDE_CONFIG);
                case TRANSPORTER -> setTooltip(MekanismLang.TRANSPORTER_CONFIG);
                case AUTO_EJECT -> setTooltip(MekanismLang.AUTO_EJECT);
                case UPGRADE -> setTooltip(MekanismLang.UPGRADES);
            }
        }

        @Override
        protected void colorTab(GuiGraphics graphics) {
            MekanismRenderer.color(graphics, this.color);
        }

        @Override
        public void updateTooltip(int mouseX, int mouseY) {
            // Only the auto-eject tab's tooltip changes over time. It is rebuilt on each update
            // from fluidAutoEject(), while the other tabs keep the tooltip set in the constructor.
            if (this.type == ControlTab.AUTO_EJECT) {
                setTooltip(TooltipUtils.create(Component.translatable("gui.mekmi.compact_config.eject",
                        Component.translatable(this.screen.fluidAutoEject() ? "gui.mekmi.compact_config.enabled" : "gui.mekmi.compact_config.disabled"))));
            }
        }

        @Override
        public void onClick(double mouseX, double mouseY, int button) {
            this.screen.openControlWindow(this);
        }
    }

    /**
     * A side-configuration window centred on the panel: (260 - 156) / 2 = 52. It switches between
     * FLUID and ENERGY port types. Side buttons read currentType through suppliers when they draw
     * or are clicked, so changing the type updates all six buttons without rebuilding them.
     */
    private static final class ConfigurationWindow extends GuiWindow {
        private final CompactDistillationMekanismScreen screen;
        private final CompactControlsTab tab;
        private final List<ConfigTypeTab> configTabs = new ArrayList<>();
        private CompactPortType currentType = CompactPortType.FLUID;

        private ConfigurationWindow(CompactDistillationMekanismScreen screen, CompactControlsTab tab, SelectedWindowData.WindowType windowType) {
            super(screen, (screen.imageWidth - 156) / 2, 15, 156, 135, windowType);
            this.screen = screen;
            this.tab = tab;
            this.interactionStrategy = InteractionStrategy.ALL;
            // The status line is rebuilt from fluidAutoEject() on each request, so it follows
            // local toggles and server sync alike.
            addChild(new GuiInnerScreen(screen, this.relativeX + 38, this.relativeY + 25, 80, 12,
                    () -> List.of(Component.translatable("gui.mekmi.compact_config.eject", Component.translatable(screen.fluidAutoEject()
                            ? "gui.mekmi.compact_config.enabled" : "gui.mekmi.compact_config.disabled")))));
            addConfigTypeTab(CompactPortType.FLUID, ResourceLocation.fromNamespaceAndPath("mekanism", "gui/fluids.png"), 2);
            addConfigTypeTab(CompactPortType.ENERGY, ResourceLocation.fromNamespaceAndPath("mekanism", "gui/energy.png"), 30);
            // Auto-eject only toggles while the fluid type is shown. In energy view the click is
            // still consumed but does nothing.
            MekanismImageButton eject = addChild(new MekanismImageButton(screen, this.relativeX + 136, this.relativeY + 6, 14,
                    AUTO_EJECT_ICON, (element, mouseX, mouseY) -> {
                if (this.currentType == CompactPortType.FLUID) {
                    screen.toggleFluidAutoEject();
                }
                return true;
            }));
            eject.setTooltip(MekanismLang.AUTO_EJECT);
            // Sends the current type's ordinal, so only the ports of the type being viewed are
            // cleared.
            MekanismImageButton clear = addChild(new MekanismImageButton(screen, this.relativeX + 136, this.relativeY + 95, 14,
                    CLEAR_SIDES_ICON, (element, mouseX, mouseY) -> {
                PacketDistributor.sendToServer(new ClearCompactPortsPacket(this.screen.menu.containerId, this.currentType.ordinal()));
                return true;
            }));
            clear.setTooltip(MekanismLang.SIDE_CONFIG_CLEAR);
            // The six buttons form a cross: TOP above FRONT, LEFT and RIGHT on either side of
            // FRONT, and BACK and BOTTOM on the row below, 23 pixels apart.
            addSideButton(67, 46, RelativeSide.TOP);
            addSideButton(44, 69, RelativeSide.LEFT);
            addSideButton(67, 69, RelativeSide.FRONT);
            addSideButton(90, 69, RelativeSide.RIGHT);
            addSideButton(44, 92, RelativeSide.BACK);
            addSideButton(67, 92, RelativeSide.BOTTOM);
            // Runs last, after both type tabs exist, so the tab for the starting FLUID type is
            // hidden from the start.
            updateTabs();
        }

        private void addConfigTypeTab(CompactPortType type, ResourceLocation icon, int y) {
            this.configTabs.add(addChild(new ConfigTypeTab(this.screen, type, icon, this.relativeX - 26, this.relativeY + y, this)));
        }

        private void setCurrentType(CompactPortType type) {
            this.currentType = type;
            updateTabs();
        }

        /**
         * Only the tab for the type not currently shown stays visible, so it works as a switch to
         * the other view.
         */
        private void updateTabs() {
            for (ConfigTypeTab tab : this.configTabs) {
                tab.visible = this.currentType != tab.type;
            }
        }

        private void addSideButton(int x, int y, RelativeSide side) {
            addChild(new PortButton(this.screen, this.relativeX + x, this.relativeY + y, side, () -> this.currentType,
                    () -> this.screen.portMode(this.currentType, side), () -> this.screen.portColor(this.currentType, side),
                    () -> this.screen.adjacentBlock(side)));
        }

        /**
         * Restores the opening tab's active flag, which openControlWindow cleared.
         */
        @Override
        public void close() {
            super.close();
            this.tab.active = true;
        }

        /**
         * The title follows the current type. The slots label is centred across the full window
         * width at y 120.
         */
        @Override
        public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
            super.renderForeground(graphics, mouseX, mouseY);
            drawTitleText(graphics, Component.translatable(this.currentType == CompactPortType.FLUID
                    ? "gui.mekmi.compact_config.fluids" : "mekanism.gui.energy"), 5);
            drawScrollingString(graphics, Component.translatable("gui.mekmi.compact_config.slots"), 0, 120,
                    IFancyFontRenderer.TextAlignment.CENTER, subheadingTextColor(), this.width, 4, false);
        }
    }

    /**
     * Selects the port type shown by its ConfigurationWindow. The mouseClicked override also
     * requires the tab to be active and visible, so the hidden tab for the current type ignores
     * clicks even where its bounds overlap something.
     */
    private static final class ConfigTypeTab extends GuiInsetElement<Void> {
        private final CompactPortType type;
        private final ConfigurationWindow window;

        private ConfigTypeTab(CompactDistillationMekanismScreen screen, CompactPortType type, ResourceLocation icon, int x, int y, ConfigurationWindow window) {
            super(icon, screen, null, x, y, 26, 18, true);
            this.type = type;
            this.window = window;
        }

        @Override
        protected void colorTab(GuiGraphics graphics) {
            // The tab colour follows the port type, using Mekanism's fluid or energy config
            // colour.
            MekanismRenderer.color(graphics, this.type == CompactPortType.FLUID ? SpecialColors.TAB_FLUID_CONFIG : SpecialColors.TAB_ENERGY_CONFIG);
        }

        @Override
        public void updateTooltip(int mouseX, int mouseY) {
            // The tooltip reuses Mekanism's transmission-type names for fluid and energy.
            setTooltip(TooltipUtils.create(TextComponentUtil.build(this.type == CompactPortType.FLUID
                    ? TransmissionType.FLUID : TransmissionType.ENERGY)));
        }

        @Override
        public void onClick(double mouseX, double mouseY, int button) {
            this.window.setCurrentType(this.type);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (this.active && this.visible && isValidClickButton(button)
                    && mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()) {
                // Plays the click sound before switching type, the same sequence as PortButton.
                playDownSound(this.minecraft.getSoundManager());
                onClick(mouseX, mouseY, button);
                return true;
            }
            return false;
        }
    }

    /**
     * A fluid-only transport window with the same centring as the configuration window. Its plain
     * button toggles auto-eject with no type check. The loop places the six side buttons as TOP
     * (41,34), LEFT (18,57), FRONT (41,57), RIGHT (64,57), BACK (18,80) and BOTTOM (41,80).
     */
    private static final class TransportWindow extends GuiWindow {
        private final CompactDistillationMekanismScreen screen;
        private final CompactControlsTab tab;

        private TransportWindow(CompactDistillationMekanismScreen screen, CompactControlsTab tab) {
            super(screen, (screen.imageWidth - 156) / 2, 15, 156, 119, SelectedWindowData.WindowType.TRANSPORTER_CONFIG);
            this.screen = screen;
            this.tab = tab;
            this.interactionStrategy = InteractionStrategy.ALL;
            // The status argument is chosen by fluidAutoEject() each time the line is built.
            addChild(new GuiInnerScreen(screen, this.relativeX + 38, this.relativeY + 15, 80, 12,
                    () -> List.of(Component.translatable("gui.mekmi.compact_transport.status", screen.fluidAutoEject() ? "开" : "关"))));
            MekanismButton eject = addChild(new MekanismButton(screen, this.relativeX + 136, this.relativeY + 6, 14, 16,
                    Component.empty(), (element, mouseX, mouseY) -> {
                screen.toggleFluidAutoEject();
                return true;
            }));
            eject.setTooltip(MekanismLang.AUTO_EJECT);
            for (RelativeSide side : RelativeSide.values()) {
                // x is 41 for the centre column (TOP, FRONT, BOTTOM) and 18 for the rest. The
                // RIGHT override below then moves that side to 64.
                int x = side == RelativeSide.TOP || side == RelativeSide.FRONT || side == RelativeSide.BOTTOM ? 41 : 18;
                if (side == RelativeSide.RIGHT) {
                    x = 64;
                }
                // y is 34 for TOP, 80 for BACK and BOTTOM, and 57 for the middle row.
                int y = side == RelativeSide.TOP ? 34 : side == RelativeSide.BACK || side == RelativeSide.BOTTOM ? 80 : 57;
                addChild(new PortButton(screen, this.relativeX + x, this.relativeY + y, side, () -> CompactPortType.FLUID,
                        () -> screen.portMode(CompactPortType.FLUID, side), () -> screen.portColor(CompactPortType.FLUID, side),
                        () -> screen.adjacentBlock(side)));
            }
        }

        /**
         * Restores the opening tab's active flag, which openControlWindow cleared.
         */
        @Override
        public void close() {
            super.close();
            this.tab.active = true;
        }

        @Override
        public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
            super.renderForeground(graphics, mouseX, mouseY);
            drawTitleText(graphics, Component.translatable("gui.mekmi.compact_transport"), 5);
            // The input label is centred over the left 68 pixels and the output label over the
            // area from x 86 to the right edge.
            drawScrollingString(graphics, Component.translatable("gui.mekmi.compact_transport.input"), 18, 105,
                    IFancyFontRenderer.TextAlignment.CENTER, subheadingTextColor(), 68, 4, false);
            drawScrollingString(graphics, Component.translatable("gui.mekmi.compact_transport.output"), 86, 68,
                    IFancyFontRenderer.TextAlignment.CENTER, subheadingTextColor(), this.width - 86, 4, false);
        }
    }

    /**
     * An upgrade and compression window centred at (260 - 198) / 2 = 31. It shows installed
     * upgrades with details, synced upgrade input and output slots with a progress bar,
     * compression details with an input slot and progress bar, an uninstall button, and the
     * supported-upgrade strip. Every value is read from synced component data on each draw.
     */
    private static final class UpgradeWindow extends GuiWindow {
        private final CompactDistillationMekanismScreen screen;
        private final CompactControlsTab tab;
        private final InstalledUpgradeList installed;
        private final DigitalButton removeButton;

        private UpgradeWindow(CompactDistillationMekanismScreen screen, CompactControlsTab tab) {
            super(screen, (screen.imageWidth - 198) / 2, 15, 198, 140, SelectedWindowData.WindowType.UPGRADE);
            this.screen = screen;
            this.tab = tab;
            this.interactionStrategy = InteractionStrategy.ALL;
            this.installed = addChild(new InstalledUpgradeList(screen, this.relativeX + 6, this.relativeY + 18));
            addChild(new GuiInnerScreen(screen, this.installed.getRelativeRight(), this.relativeY + 18, 59, 50,
                    () -> selectedUpgradeDetails(screen, this.installed.getSelection())));
            addChild(new SyncedUpgradeInputSlot(screen, this.relativeX + 175, this.relativeY + 18));
            addChild(new SyncedUpgradeOutputSlot(screen, this.relativeX + 175, this.relativeY + 72));
            // Upgrade progress is shown on a 20-step scale, so a synced value of 10 draws the bar
            // half full.
            addChild(new GuiProgress(() -> screen.upgradeData().progress() / 20.0, ProgressType.INSTALLING, screen,
                    this.relativeX + 176, this.relativeY + 37));
            addChild(new GuiInnerScreen(screen, this.relativeX + 6, this.relativeY + 72, 142, 30,
                    () -> compressionDetails(screen)));
            // If the menu has a real slot at the compression input position, it is drawn through
            // the linked slot. Otherwise a packet-only slot is used, which shows no contents but
            // still sends clicks.
            Slot compressionInput = screen.findOptionalSlot(CompactCompressionGui.INPUT_X, CompactCompressionGui.INPUT_Y);
            if (compressionInput == null) {
                addChild(new PacketCompressionInputSlot(screen, this.relativeX + 175, this.relativeY + 88));
            } else {
                addChild(new CompactCompressionInputSlot(screen, compressionInput, this.relativeX + 175, this.relativeY + 88));
            }
            // Compression progress is scaled by 10000, so a synced 5000 draws the bar at 0.5.
            addChild(new GuiProgress(() -> screen.compressionData().progressScaled() / 10000.0, ProgressType.INSTALLING,
                    screen, this.relativeX + 176, this.relativeY + 107));
            // Sends the selected entry's packet id and whether shift is held. With nothing
            // selected the handler returns false, so the click is not consumed. The button starts
            // inactive; renderForeground turns it on whenever a selection exists.
            this.removeButton = new DigitalButton(screen, this.installed.getRelativeRight() + 1, this.relativeY + 54, 56, 12,
                    MekanismLang.UPGRADE_UNINSTALL, (element, mouseX, mouseY) -> {
                CompactUpgradeEntry selected = this.installed.getSelection();
                if (selected == null) {
                    return false;
                }
                PacketDistributor.sendToServer(new UninstallCompactUpgradePacket(
                        this.screen.menu.containerId, selected.packetId(), Screen.hasShiftDown()));
                return true;
            });
            addChild(this.removeButton);
            this.removeButton.setTooltip(MekanismLang.UPGRADE_UNINSTALL_TOOLTIP);
            this.removeButton.active = false;
            addChild(new CompactSupportedUpgrades(screen, this.relativeX + 6, this.relativeY + 110, CompactUpgradeEntry.supported()));
        }

        @Override
        public void close() {
            super.close();
            this.tab.active = true;
        }

        @Override
        public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
            // Set before super draws the children, so the button's look matches the current
            // selection on the same frame.
            this.removeButton.active = this.installed.hasSelection();
            super.renderForeground(graphics, mouseX, mouseY);
            drawTitleText(graphics, Component.translatable("gui.mekmi.compact_upgrade"), 5);
        }

        /**
         * Shows Mekanism's no-selection line when nothing is picked. Otherwise it shows the
         * upgrade's name and its installed and maximum counts.
         */
        private static List<Component> selectedUpgradeDetails(CompactDistillationMekanismScreen screen, CompactUpgradeEntry selected) {
            if (selected == null) {
                return List.of(MekanismLang.UPGRADE_NO_SELECTION.translate());
            }
            return List.of(
                    MekanismLang.UPGRADE_TYPE.translate(selected.name()),
                    MekanismLang.UPGRADE_COUNT.translate(selected.installed(), selected.max())
            );
        }

        /**
         * A negative targetVariant means there is no next tier. The line then says max when the
         * ratio equals X68157440's value, and current otherwise. Any other value is used as an
         * index into the variant list for this machine family, falling back to COMPACT when out of
         * range. The resulting registry id forms the block name key shown with the kit progress.
         */
        private static List<Component> compressionDetails(CompactDistillationMekanismScreen screen) {
            CompactCompressionGui.Data data = screen.compressionData();
            if (data.targetVariant() < 0L) {
                return List.of(Component.translatable(
                        data.currentRatio() == MekCompressionRatio.X68157440.value()
                                ? "gui.mekmi.compression.max"
                                : "gui.mekmi.compression.current",
                        MekEnergyDisplay.parallel(data.currentRatio())));
            }
            String targetRegistryId;
            if (screen.isHeatExchanger()) {
                CompactHeatExchangerVariant[] variants = CompactHeatExchangerVariant.values();
                targetRegistryId = data.targetVariant() >= 0L && data.targetVariant() < variants.length
                        ? variants[(int) data.targetVariant()].registryId()
                        : CompactHeatExchangerVariant.COMPACT.registryId();
            } else {
                CompactDistillationVariant[] variants = CompactDistillationVariant.values();
                targetRegistryId = data.targetVariant() >= 0L && data.targetVariant() < variants.length
                        ? variants[(int) data.targetVariant()].registryId()
                        : CompactDistillationVariant.COMPACT.registryId();
            }
            return List.of(
                    Component.translatable("gui.mekmi.compression.tier",
                            MekEnergyDisplay.parallel(data.currentRatio()),
                            Component.translatable("block.mekmi." + targetRegistryId)),
                    Component.translatable("gui.mekmi.compression.progress", data.kitsConsumed(), data.kitsRequired())
            );
        }
    }

    /**
     * getCurrentInstalled rebuilds the entry list from upgradeData() each time it is called, so
     * the list follows the synced counts. setSelected stores the choice in the inherited
     * selectedType that getSelection and hasSelection read.
     */
    private static final class InstalledUpgradeList extends GuiInstallableScrollList<CompactUpgradeEntry> {
        private final CompactDistillationMekanismScreen screen;

        private InstalledUpgradeList(CompactDistillationMekanismScreen screen, int x, int y) {
            super(screen, x, y, 50, GuiElementHolder.HOLDER, 32,
                    ResourceLocation.fromNamespaceAndPath("mekanism", "gui/upgrade_selection.png"), 100, 36);
            this.screen = screen;
        }

        @Override
        protected List<CompactUpgradeEntry> getCurrentInstalled() {
            return CompactUpgradeEntry.current(this.screen.upgradeData());
        }

        @Override
        protected void drawName(GuiGraphics graphics, CompactUpgradeEntry upgrade, int y) {
            drawNameText(graphics, y, upgrade.name(), titleTextColor(), 1.0F);
        }

        @Override
        protected void setSelected(CompactUpgradeEntry upgrade) {
            this.selectedType = upgrade;
        }

        @Override
        protected net.minecraft.world.item.ItemStack getRenderStack(CompactUpgradeEntry upgrade) {
            return upgrade.icon();
        }
    }

    /**
     * An item version of the index-linked slot. It keeps the menu index and fetches the live slot
     * for drawing, the stored-stack supplier and clicks. A click counts only inside the bounds,
     * and only if slotClicked reports it handled.
     */
    private static class LinkedControlSlot extends GuiSlot {
        private final CompactDistillationMekanismScreen screen;
        private final int index;

        private LinkedControlSlot(CompactDistillationMekanismScreen screen, Slot slot, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            this.index = screen.menu.slots.indexOf(slot);
            stored(() -> current().getItem());
        }

        private Slot current() {
            return this.screen.menu.getSlot(this.index);
        }

        @Override
        protected void drawContents(GuiGraphics graphics) {
            ItemStack stack = current().getItem();
            if (!stack.isEmpty()) {
                GuiUtils.renderItem(graphics, stack, getRelativeX() + 1, getRelativeY() + 1, 1.0F, this.screen.font(), null, true);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()
                    && this.screen.slotClicked(current(), button);
        }
    }

    /**
     * The overlay icon is picked on each frame from the synced private flag. The tooltip is
     * rebuilt only when its lines differ, by equals, from the last ones, so an unchanged state
     * reuses the same Tooltip object.
     */
    private static final class CompactSecurityTab extends GuiInsetElement<Void> {
        private final CompactDistillationMekanismScreen screen;
        private List<Component> lastInfo = List.of();
        private Tooltip lastTooltip;

        private CompactSecurityTab(CompactDistillationMekanismScreen screen, int x, int y) {
            super(SECURITY_PUBLIC_ICON, screen, null, x, y, 26, 18, false);
            this.screen = screen;
        }

        @Override
        protected void colorTab(GuiGraphics graphics) {
            MekanismRenderer.color(graphics, SpecialColors.TAB_SECURITY);
        }

        @Override
        protected ResourceLocation getOverlay() {
            return this.screen.isPrivate() ? SECURITY_PRIVATE_ICON : SECURITY_PUBLIC_ICON;
        }

        @Override
        public void updateTooltip(int mouseX, int mouseY) {
            CompactSecurityGui.Data data = this.screen.securityData();
            SecurityMode mode = data.isPrivate() ? SecurityMode.PRIVATE : SecurityMode.PUBLIC;
            // Owner text comes from Mekanism's OwnerDisplay. An absent owner is passed as null.
            List<Component> info = List.of(
                    MekanismLang.SECURITY.translateColored(EnumColor.GRAY, mode),
                    OwnerDisplay.of(this.minecraft.player, data.owner().orElse(null), null).getTextComponent()
            );
            if (!info.equals(this.lastInfo)) {
                this.lastInfo = info;
                this.lastTooltip = TooltipUtils.create(info);
            }
            setTooltip(this.lastTooltip);
        }

        @Override
        public void onClick(double mouseX, double mouseY, int button) {
            // Accepts left and right clicks, matching isValidClickButton below. Clicks that
            // mouseClicked on the screen already took never reach here.
            if (button == 0 || button == 1) {
                PacketDistributor.sendToServer(new SetCompactSecurityPacket(this.screen.menu.containerId));
            }
        }

        @Override
        public boolean isValidClickButton(int button) {
            return button == 0 || button == 1;
        }
    }

    /**
     * Built at fixed y 137, the same offset mouseClicked checks through isRightTab. The overlay
     * and tooltip follow redstoneMode() on each call. onClick sends a cycle packet whose flag is
     * true for a right click.
     */
    private static final class CompactRedstoneTab extends GuiInsetElement<Void> {
        private final CompactDistillationMekanismScreen screen;

        private CompactRedstoneTab(CompactDistillationMekanismScreen screen, int x) {
            super(REDSTONE_DISABLED_ICON, screen, null, x, 137, 26, 18, false);
            this.screen = screen;
        }

        @Override
        protected ResourceLocation getOverlay() {
            return switch (this.screen.redstoneMode()) {
                case HIGH -> REDSTONE_HIGH_ICON;
                case LOW -> REDSTONE_LOW_ICON;
                case DISABLED -> REDSTONE_DISABLED_ICON;
            };
        }

        @Override
        protected void colorTab(GuiGraphics graphics) {
            MekanismRenderer.color(graphics, SpecialColors.TAB_REDSTONE_CONTROL);
        }

        @Override
        public void updateTooltip(int mouseX, int mouseY) {
            setTooltip(TooltipUtils.create(switch (this.screen.redstoneMode()) {
                case HIGH -> MekanismLang.REDSTONE_CONTROL_HIGH.translate();
                case LOW -> MekanismLang.REDSTONE_CONTROL_LOW.translate();
                case DISABLED -> MekanismLang.REDSTONE_CONTROL_DISABLED.translate();
            }));
        }

        @Override
        public boolean isValidClickButton(int button) {
            return button == 0 || button == 1;
        }

        @Override
        public void onClick(double mouseX, double mouseY, int button) {
            PacketDistributor.sendToServer(new CycleCompactRedstonePacket(this.screen.menu.containerId, button == 1));
        }
    }

    /**
     * A window 172 pixels wide and 70 high, centred on the panel at y 39, showing only a title.
     * Closing it makes its opening tab active again.
     */
    private static final class ManagementWindow extends GuiWindow {
        private final CompactControlsTab tab;

        private ManagementWindow(CompactDistillationMekanismScreen screen, CompactControlsTab tab) {
            super(screen, (screen.imageWidth - 172) / 2, 39, 172, 70, SelectedWindowData.WindowType.UNSPECIFIED);
            this.tab = tab;
            this.interactionStrategy = InteractionStrategy.ALL;
        }

        @Override
        public void close() {
            super.close();
            this.tab.active = true;
        }

        @Override
        public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
            super.renderForeground(graphics, mouseX, mouseY);
            drawTitleText(graphics, MekanismLang.REDSTONE_CONTROL_DISABLED.translate(), 5);
        }
    }

    /**
     * A colour button for one side and port type. The primary and secondary handlers both send
     * SetCompactPortPacket with only the type and side ordinals, so the new mode is not chosen
     * here. The type supplier is read when clicked, so the button follows the window's current
     * type.
     */
    private static final class PortButton extends BasicColorButton {
        private final CompactDistillationMekanismScreen screen;
        private final RelativeSide side;
        private final Supplier<CompactPortType> type;
        private final Supplier<CompactPortMode> mode;
        private final Supplier<ItemStack> adjacent;

        private PortButton(
                CompactDistillationMekanismScreen screen,
                int x,
                int y,
                RelativeSide side,
                Supplier<CompactPortType> type,
                Supplier<CompactPortMode> mode,
                Supplier<EnumColor> color,
                Supplier<ItemStack> adjacent
        ) {
            super(screen, x, y, 22, color,
                    (element, mouseX, mouseY) -> {
                        PacketDistributor.sendToServer(new SetCompactPortPacket(
                                screen.menu.containerId,
                                type.get().ordinal(),
                                side.ordinal()
                        ));
                        return true;
                    },
                    (element, mouseX, mouseY) -> {
                        PacketDistributor.sendToServer(new SetCompactPortPacket(
                                screen.menu.containerId,
                                type.get().ordinal(),
                                side.ordinal()
                        ));
                        return true;
                    });
            this.screen = screen;
            this.side = side;
            this.type = type;
            this.mode = mode;
            this.adjacent = adjacent;
        }

        @Override
        public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            // The adjacent block's item is drawn inset by 3 pixels on top of the coloured
            // background. An empty stack draws nothing.
            super.drawBackground(graphics, mouseX, mouseY, partialTicks);
            ItemStack target = adjacent.get();
            if (!target.isEmpty()) {
                GuiUtils.renderItem(graphics, target, getRelativeX() + 3, getRelativeY() + 3, 1.0F, font(), null, true);
            }
        }

        @Override
        public void updateTooltip(int mouseX, int mouseY) {
            // Mapped to Mekanism's DataType so the tooltip can reuse its mode names and colours.
            DataType dataType = switch (this.mode.get()) {
                case NONE -> DataType.NONE;
                case INPUT -> DataType.INPUT;
                case OUTPUT -> DataType.OUTPUT;
                case INPUT_OUTPUT -> DataType.INPUT_OUTPUT;
            };
            setTooltip(TooltipUtils.create(List.of(
                    TextComponentUtil.build(this.side),
                    TextComponentUtil.build(dataType.getColor(), dataType),
                    Component.translatable(this.type.get() == CompactPortType.FLUID
                            ? "gui.mekmi.compact_config.fluids" : "mekanism.gui.energy")
            )));
        }

        /**
         * Consumes a click only when the button is active and visible, the button is valid and the
         * point is inside its bounds. It then plays the press sound and runs onClick.
         */
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (this.active && this.visible && isValidClickButton(button)
                    && mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()) {
                playDownSound(this.minecraft.getSoundManager());
                onClick(mouseX, mouseY, button);
                return true;
            }
            return false;
        }
    }

    /**
     * Shows the synced upgrade input stack from upgradeData() rather than a menu slot. A left or
     * right click sends a packet with the shift state and is always consumed inside the bounds.
     */
    private static final class SyncedUpgradeInputSlot extends GuiSlot {
        private final CompactDistillationMekanismScreen screen;

        private SyncedUpgradeInputSlot(CompactDistillationMekanismScreen screen, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            stored(() -> screen.upgradeData().input());
        }

        @Override
        protected void drawContents(GuiGraphics graphics) {
            ItemStack stack = this.screen.upgradeData().input();
            if (!stack.isEmpty()) {
                GuiUtils.renderItem(graphics, stack, getRelativeX() + 1, getRelativeY() + 1, 1.0F, this.screen.font(), null, true);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()
                    && (button == 0 || button == 1)) {
                PacketDistributor.sendToServer(new ClickCompactUpgradeInputPacket(this.screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }

    /**
     * Uses the OUTPUT slot style and shows the synced output stack from upgradeData(). Unlike the
     * input slot, clicks go through a real menu slot.
     */
    private static final class SyncedUpgradeOutputSlot extends GuiSlot {
        private final CompactDistillationMekanismScreen screen;

        private SyncedUpgradeOutputSlot(CompactDistillationMekanismScreen screen, int x, int y) {
            super(SlotType.OUTPUT, screen, x, y);
            this.screen = screen;
            stored(() -> screen.upgradeData().output());
        }

        @Override
        protected void drawContents(GuiGraphics graphics) {
            ItemStack stack = this.screen.upgradeData().output();
            if (!stack.isEmpty()) {
                GuiUtils.renderItem(graphics, stack, getRelativeX() + 1, getRelativeY() + 1, 1.0F, this.screen.font(), null, true);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()
                    && (button == 0 || button == 1)) {
                // The output slot is found by its menu position 226,36, not by index. The click is
                // sent as a normal PICKUP through the game's inventory click. If no slot sits there,
                // the click is not consumed.
                for (int index = 0; index < this.screen.menu.slots.size(); index++) {
                    Slot slot = this.screen.menu.slots.get(index);
                    if (slot.x == CompactMekUpgradeGui.OUTPUT_X && slot.y == CompactMekUpgradeGui.OUTPUT_Y) {
                        Minecraft.getInstance().gameMode.handleInventoryMouseClick(this.screen.menu.containerId, index,
                                button, ClickType.PICKUP, Minecraft.getInstance().player);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * A packet-only input slot that draws no contents. Left or right clicks inside it send the
     * upgrade-input packet with the shift state.
     */
    private static final class PacketUpgradeInputSlot extends GuiSlot {
        private final CompactDistillationMekanismScreen screen;

        private PacketUpgradeInputSlot(CompactDistillationMekanismScreen screen, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()
                    && (button == 0 || button == 1)) {
                PacketDistributor.sendToServer(new ClickCompactUpgradeInputPacket(
                        this.screen.menu.containerId,
                        Screen.hasShiftDown()
                ));
                return true;
            }
            return false;
        }
    }

    /**
     * Draws and stores the real linked compression slot through LinkedControlSlot. Clicks skip
     * slotClicked and send the compression-input packet with the shift state instead.
     */
    private static final class CompactCompressionInputSlot extends LinkedControlSlot {
        private final CompactDistillationMekanismScreen screen;

        private CompactCompressionInputSlot(CompactDistillationMekanismScreen screen, Slot slot, int x, int y) {
            super(screen, slot, x, y);
            this.screen = screen;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()
                    && (button == 0 || button == 1)) {
                PacketDistributor.sendToServer(new ClickCompactCompressionInputPacket(
                        this.screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }

    /**
     * Used when no menu slot sits at the compression input position. It shows no contents, and
     * left or right clicks inside it send the same compression-input packet.
     */
    private static final class PacketCompressionInputSlot extends GuiSlot {
        private final CompactDistillationMekanismScreen screen;

        private PacketCompressionInputSlot(CompactDistillationMekanismScreen screen, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()
                    && (button == 0 || button == 1)) {
                PacketDistributor.sendToServer(new ClickCompactCompressionInputPacket(
                        this.screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }
}
