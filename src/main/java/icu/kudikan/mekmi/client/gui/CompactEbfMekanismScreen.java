/*
 * Builds the client screen for the compact EBF machines and the compact implosion compressor on
 * Mekanism's GUI framework. The constructor reads the menu's block id and picks one of three
 * layouts: single-process, multi-lane factory, or implosion. Machine slots are redrawn as Mekanism
 * slot widgets that keep only a menu slot index and re-read that slot on each draw, so they show
 * the current synced stack. Tabs, bars and pop-up windows read state from the menu's synced GUI
 * components through the accessor mixin, with a default record when a component or its data is
 * missing. Setting changes from tabs and windows go to the server as packets keyed by the
 * container id; only the auto-extract and fluid auto-eject toggles also update the local copy at
 * once.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.MachineMenuClient;
import aztech.modern_industrialization.client.machines.guicomponents.AutoExtractClient;
import aztech.modern_industrialization.client.machines.guicomponents.ProgressBarClient;
import aztech.modern_industrialization.client.util.RenderHelper;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.HackySlot;
import aztech.modern_industrialization.machines.guicomponents.AutoExtract;
import aztech.modern_industrialization.network.machines.SetAutoExtractPacket;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import icu.kudikan.mekmi.client.CompactFluidAmountFormatter;
import icu.kudikan.mekmi.client.CompactItemAmountFormatter;
import icu.kudikan.mekmi.client.CompactSlotAmountRenderer;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.compact.CompactCoilInventory;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorVariant;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEbfGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactFactoryProgressGui;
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
import icu.kudikan.mekmi.network.ToggleCompactAutoSortPacket;
import icu.kudikan.mekmi.network.UninstallCompactUpgradePacket;
import icu.kudikan.parallelapi.ParallelNumbers;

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
import mekanism.client.gui.element.GuiElement;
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
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/**
 * Extends GuiMekanism over MachineMenuClient. Slot positions come from the menu, while drawing,
 * tabs and windows follow Mekanism's widget system. The machine kind is fixed once in the
 * constructor and does not change while the screen is open.
 */
public final class CompactEbfMekanismScreen extends GuiMekanism<MachineMenuClient> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 166;
    /**
     * Overlay textures from the mekanism namespace. CompactRedstoneTab picks one of the three
     * redstone icons on every frame from the synced mode, and CompactSecurityTab picks between the
     * public and private icons.
     */
    private static final ResourceLocation REDSTONE_DISABLED_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/redstone_control_disabled.png");
    private static final ResourceLocation REDSTONE_HIGH_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/redstone_control_high.png");
    private static final ResourceLocation REDSTONE_LOW_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/redstone_control_low.png");
    private static final ResourceLocation CONFIGURATION_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/configuration.png");
    private static final ResourceLocation TRANSPORTER_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/transporter_config.png");
    private static final ResourceLocation UPGRADE_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/upgrade.png");
    private static final ResourceLocation SECURITY_PUBLIC_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/public.png");
    private static final ResourceLocation SECURITY_PRIVATE_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/private.png");
    private static final ResourceLocation AUTO_EJECT_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/button/auto_eject.png");
    private static final ResourceLocation CLEAR_SIDES_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/button/clear_sides.png");
    private static final ResourceLocation SORTING_ICON = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/sorting.png");
    /**
     * Texture handed to the installed-upgrade scroll list for its selection highlight.
     */
    private static final ResourceLocation UPGRADE_SELECTION = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/upgrade_selection.png");

    /**
     * For the implosion compressor this is forced to COMPACT, so the inventory label position and
     * anything else read from it use COMPACT's values.
     */
    private final CompactEbfVariant variant;
    /**
     * Read only by the batch label and the target lookup, both of which take the implosion branch
     * only when implosionCompressor is true; EBF screens leave it at COMPACT.
     */
    private final CompactImplosionCompressorVariant implosionVariant;
    /**
     * Number of process lanes. It is 1 for the implosion compressor, otherwise the variant's
     * factory process count. addFactoryProcessElements and isFactoryReskinnedSlot both walk this
     * many lanes.
     */
    private final int processCount;
    /**
     * True only for EBF variants with more than one lane. It switches slot placement, drops the
     * single progress bar in favour of per-lane bars, and adds the sorting tab.
     */
    private final boolean factoryLayout;
    /**
     * Decided from the block id before any other field, because the variant, the lane count, the
     * layout flag and the width all branch on it.
     */
    private final boolean implosionCompressor;

    /**
     * Order matters: implosionCompressor must be set first, since the next five assignments branch
     * on it. Example: an EBF variant reporting 3 factory processes gives processCount 3,
     * factoryLayout true and that variant's factory width. The implosion compressor gives
     * processCount 1, factoryLayout false and the COMPACT implosion width, whichever implosion
     * variant it actually is. Height and label rows are the same for every kind.
     */
    public CompactEbfMekanismScreen(MachineMenuClient menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.implosionCompressor = isCompactImplosionCompressor(menu);
        this.variant = implosionCompressor ? CompactEbfVariant.COMPACT : variantFor(menu);
        this.implosionVariant = implosionCompressor ? implosionVariantFor(menu) : CompactImplosionCompressorVariant.COMPACT;
        this.processCount = implosionCompressor ? 1 : this.variant.factoryProcesses();
        this.factoryLayout = !implosionCompressor && processCount > 1;
        this.imageWidth = implosionCompressor ? CompactImplosionCompressorVariant.COMPACT.guiWidth() : factoryWidth(variant);
        this.imageHeight = HEIGHT;
        this.titleLabelY = 4;
        // The label x comes from the variant's playerInventoryX; for the implosion compressor that
        // is COMPACT's value, because variant was forced to COMPACT above.
        this.inventoryLabelX = variant.playerInventoryX();
        this.inventoryLabelY = 72;
    }

    /**
     * Walks every menu slot once and gives each plain machine slot a linked widget, then adds
     * layout-specific lanes, the fluid clear button, bars and tabs. Widgets are placed one pixel
     * up and left of the menu slot's item position so the slot frame surrounds the 16-pixel item
     * area.
     */
    @Override
    protected void addGuiElements() {
        for (Slot slot : menu.slots) {
            // Player inventory slots get only a NORMAL background frame at their menu position;
            // the menu slot keeps its usual item rendering.
            if (slot.container instanceof Inventory) {
                addRenderableWidget(new GuiSlot(SlotType.NORMAL, this, slot.x - 1, slot.y - 1));
            } else if (isRedstoneSlot(slot) || isControlSlot(slot) || isCoilSlot(slot) || isMekUpgradeSlot(slot) || isCompressionUpgradeSlot(slot) || isFactoryReskinnedSlot(slot)) {
                // Skipped slots get no widget from this loop. Factory-reskinned ones are drawn by
                // addFactoryProcessElements, the upgrade and compression positions are shown
                // inside the upgrade window, and coil storage lives on the separate coil screen.
                // Dropping a group from this test would add a second frame at the raw menu
                // position.
                continue;
            } else if (slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot fluidSlot) {
                // Fluid slots are matched before item slots. Each linked widget stores only the
                // index of the slot it was built from.
                addRenderableWidget(new LinkedFluidSlot(this, fluidSlot, slot.x - 1, slot.y - 1));
            } else if (slot instanceof ConfigurableItemStack.ConfigurableItemSlot itemSlot) {
                // slotType chooses the frame type from the slot's exact coordinates.
                addRenderableWidget(new LinkedMachineSlot(slotType(slot), this, itemSlot, slot.x - 1, slot.y - 1));
            }
        }
        // Lanes are added after the loop. The factory slots were skipped above through
        // isFactoryReskinnedSlot, so each one gets exactly one widget, at its lane position.
        if (factoryLayout) {
            addFactoryProcessElements();
        }
        if (!implosionCompressor) {
            // In the factory layout the fluid input is the slot at (3, 20), the same one
            // addFactoryProcessElements links. The clear button therefore sits over whichever
            // fluid input the current layout shows.
            int fluidInputX = factoryLayout ? 3 : CompactEbfGuiLayout.FLUID_INPUT_X;
            int fluidInputY = factoryLayout ? 20 : CompactEbfGuiLayout.FLUID_Y;
            // The button is 14 pixels square, one pixel right of the fluid input and 15 pixels
            // above it; with the factory input at (3, 20) it lands at (4, 5). A click only sends
            // the clear packet, so the tank's drawing changes only when the slot's synced contents
            // change.
            addRenderableWidget(new MekanismImageButton(this, fluidInputX + 1, fluidInputY - 15, 14, CLEAR_SIDES_ICON, (element, mouseX, mouseY) -> {
                clearFluidInput();
                return true;
            }) {
                // The tooltip is rebuilt on every hover update.
                @Override
                public void updateTooltip(int mouseX, int mouseY) {
                    setTooltip(TooltipUtils.create(Component.translatable("gui.mekmi.compact_config.clear_fluid_input")));
                }
            });
        }
        // The vertical energy bar is placed 12 pixels in from the right edge, so it moves with the
        // variant-dependent imageWidth.
        addRenderableWidget(new GuiVerticalPowerBar(this, energyInfo(), imageWidth - 12, 16));
        // A single progress bar appears only outside the factory layout; each factory lane gets
        // its own downward bar instead.
        if (!factoryLayout) {
            addRenderableWidget(new GuiProgress(progressInfo(), ProgressType.BAR, this, CompactEbfGuiLayout.PROGRESS_X,
                    CompactEbfGuiLayout.PROGRESS_Y));
        }
        // The energy tab's lines are rebuilt from the synced energy data each time the supplier is
        // called. Usage comes from lastUsageNumber, and the needed amount from the stored and
        // capacity numbers.
        addRenderableWidget(new GuiEnergyTab(this, () -> {
            CompactEnergyGui.Data data = energyData();
            return List.of(
                    MekanismLang.USING.translate(MekEnergyDisplay.amount(data.lastUsageNumber())),
                    MekanismLang.NEEDED.translate(MekEnergyDisplay.remaining(data.storedNumber(), data.capacityNumber()))
            );
        }));
        // Left-side tabs step down 28 pixels from y 6: configuration at 6, transporter at 34, and
        // the sorting tab at 62 in the factory layout.
        addRenderableWidget(new CompactControlsTab(ControlTab.CONFIGURATION, CONFIGURATION_ICON, this, -26, 6, true, SpecialColors.TAB_CONFIGURATION));
        addRenderableWidget(new CompactControlsTab(ControlTab.TRANSPORTER, TRANSPORTER_ICON, this, -26, 34, true, SpecialColors.TAB_TRANSPORTER));
        if (factoryLayout) {
            addRenderableWidget(new CompactSortingTab(this));
        }
        // Right-side tabs attach at x imageWidth: upgrade at y 6, security at 34, coil at 62 for
        // EBF machines, and redstone at 137. The security and redstone rows are repeated in
        // mouseClicked's hit boxes.
        addRenderableWidget(new CompactControlsTab(ControlTab.UPGRADE, UPGRADE_ICON, this, imageWidth, 6, false, SpecialColors.TAB_UPGRADE));
        addRenderableWidget(new CompactSecurityTab(this, imageWidth, 34));
        if (!implosionCompressor) {
            // The coil tab opens a separate screen rather than a window; the implosion compressor
            // has no coil tab.
            addRenderableWidget(new CompactControlsTab(ControlTab.COIL, AUTO_EJECT_ICON, this, imageWidth, 62, false, SpecialColors.TAB_FACTORY_SORT));
        }
        addRenderableWidget(new CompactRedstoneTab(this, imageWidth));
    }

    /**
     * Clicks on the security and redstone tabs are caught here, before super passes the click to
     * any child widget. The hit boxes must match the tab positions: security at y 34 and redstone
     * at y 137, both just right of the image. Move a tab in addGuiElements and its area here must
     * move with it, or the click lands on the old spot. A click on an open window, which can
     * cover the tabs, is left to the window.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The security and redstone tabs on the right side also react to right clicks
        if ((button == 0 || button == 1) && getWindowHovering(mouseX, mouseY) == null) {
            // The security packet carries only the container id and nothing changes locally, so
            // the tab icon switches only once the synced security data does.
            if (isRightTab(mouseX, mouseY, 34)) {
                PacketDistributor.sendToServer(new SetCompactSecurityPacket(menu.containerId));
                return true;
            }
            // A right click sends true as the packet's flag and a left click sends false.
            if (isRightTab(mouseX, mouseY, 137)) {
                PacketDistributor.sendToServer(new CycleCompactRedstonePacket(menu.containerId, button == 1));
                return true;
            }
        }
        // Every other click, including clicks on the remaining tabs, goes through the normal
        // widget dispatch.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Tests a 26 by 18 box starting at the image's right edge. The top-left edges are inclusive
     * and the bottom-right edges exclusive. Example: guiLeft 100, imageWidth 176, guiTop 50 and
     * relativeY 34 accept x from 276 up to but not including 302, and y from 84 up to but not
     * including 102.
     */
    private boolean isRightTab(double mouseX, double mouseY, int relativeY) {
        int x = getGuiLeft() + imageWidth;
        int y = getGuiTop() + relativeY;
        return mouseX >= x && mouseX < x + 26 && mouseY >= y && mouseY < y + 18;
    }

    /**
     * Per lane, adds one input slot, one output slot and one downward progress bar, then the
     * shared auxiliary input and the two fluid slots. Lane x is factoryLaneX plus lane times
     * factoryLaneStep. Example: a start of 30 and a step of 19 put lane 2 at x 68. Its input is
     * found at (68, 13) and drawn at (67, 12), its output found at (68, 57) and drawn at (67, 56),
     * and its bar drawn at (72, 33). findSlot throws if the menu lacks any of these positions.
     */
    private void addFactoryProcessElements() {
        for (int lane = 0; lane < processCount; lane++) {
            int x = variant.factoryLaneX() + lane * variant.factoryLaneStep();
            // The slot found at each lane position must be a configurable item slot, because
            // LinkedMachineSlot casts it whenever it reads the stack.
            addRenderableWidget(new LinkedMachineSlot(SlotType.INPUT, this, findSlot(x, 13), x - 1, 12));
            addRenderableWidget(new LinkedMachineSlot(SlotType.OUTPUT, this, findSlot(x, 57), x - 1, 56));
            addRenderableWidget(new GuiProgress(factoryProgressInfo(lane), ProgressType.DOWN, this, x + 4, 33));
        }
        // The auxiliary input is looked up at its layout constants but drawn at a fixed (2, 38),
        // so the widget position and the menu slot position are set independently.
        addRenderableWidget(new LinkedMachineSlot(SlotType.INPUT_2, this, findSlot(CompactEbfGuiLayout.FACTORY_AUXILIARY_INPUT_X,
                CompactEbfGuiLayout.FACTORY_AUXILIARY_INPUT_Y), 2, 38));
        // The slots at (3, 20) and (3, 59) must be fluid slots; otherwise this cast throws a
        // ClassCastException while the screen is being set up.
        addRenderableWidget(new LinkedFluidSlot(this, (ConfigurableFluidStack.ConfigurableFluidSlot) findSlot(3, 20), 2, 19));
        addRenderableWidget(new LinkedFluidSlot(this, (ConfigurableFluidStack.ConfigurableFluidSlot) findSlot(3, 59), 2, 58));
    }

    /**
     * Strict lookup for widgets the layout requires: a missing slot aborts setup with an
     * IllegalStateException that names the coordinates.
     */
    private Slot findSlot(int x, int y) {
        Slot slot = findOptionalSlot(x, y);
        if (slot != null) {
            return slot;
        }
        throw new IllegalStateException("Missing compact EBF menu slot at " + x + ", " + y);
    }

    /**
     * Returns the first configurable item, configurable fluid or HackySlot slot at exactly these
     * coordinates, or null. Slots of other classes at the same position are ignored.
     */
    private Slot findOptionalSlot(int x, int y) {
        return menu.slots.stream()
                .filter(slot -> slot.x == x && slot.y == y
                        && (slot instanceof ConfigurableItemStack.ConfigurableItemSlot
                        || slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot
                        || slot instanceof HackySlot))
                .findFirst()
                .orElse(null);
    }

    /**
     * The title and inventory labels are drawn for every machine; the implosion compressor also
     * gets a centred batch line at y 56.
     */
    @Override
    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
        renderTitleText(graphics);
        renderInventoryText(graphics);
        if (implosionCompressor) {
            // Batch size is the variant's process count times the current compression ratio. The
            // ratio is raised to at least 1, so a zero ratio still shows the base count. Example:
            // 4 processes and a ratio of 8 show 32. multiplyExact throws ArithmeticException
            // instead of wrapping if the product passes Long.MAX_VALUE.
            long batches = Math.multiplyExact(implosionVariant.factoryProcesses(), Math.max(1L, compressionData().currentRatio()));
            Component batch = Component.translatable("gui.mekmi.compact_implosion_compressor.batch", MekEnergyDisplay.parallel(batches));
            // Centred by halving the free width: in a 176-wide image, a label 60 pixels wide
            // starts at x 58.
            graphics.drawString(font, batch, (imageWidth - font.width(batch)) / 2, 56, subheadingTextColor(), false);
        }
    }

    /**
     * Both methods fetch energyData on every call instead of caching it, so the bar and its
     * tooltip follow each sync. With no energy component, both see an all-zero record.
     */
    private GuiBar.IBarInfoHandler energyInfo() {
        return new GuiBar.IBarInfoHandler() {
            @Override
            public Component getTooltip() {
                CompactEnergyGui.Data data = energyData();
                return MekEnergyDisplay.fraction(data.storedNumber(), data.capacityNumber());
            }

            @Override
            public double getLevel() {
                CompactEnergyGui.Data data = energyData();
                return MekEnergyDisplay.ratio(data.storedNumber(), data.capacityNumber());
            }
        };
    }

    /**
     * Reads the raw progress bar data through the accessor mixin; any value other than a Float,
     * including null, is shown as 0.
     */
    private IProgressInfoHandler progressInfo() {
        return () -> {
            Object data = ((GuiComponentClientAccessor) menu.getComponent(ProgressBarClient.class)).mekmi$getData();
            return data instanceof Float progress ? progress.floatValue() : 0.0D;
        };
    }

    /**
     * Each lane's bar captures its own lane index and reads that entry of the shared progress
     * array. A missing component, data of another type, or an array shorter than the lane index
     * all give 0, so surplus lanes show empty bars.
     */
    private IProgressInfoHandler factoryProgressInfo(int lane) {
        return () -> {
            CompactFactoryProgressGuiClient component = menu.getComponent(CompactFactoryProgressGuiClient.class);
            if (component == null) {
                return 0.0D;
            }
            Object data = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
            if (data instanceof CompactFactoryProgressGui.Data progress && lane < progress.progress().length) {
                return progress.progress()[lane];
            }
            return 0.0D;
        };
    }

    /**
     * Returns an all-zero record when the component or its data is missing, so callers never
     * receive null.
     */
    private CompactEnergyGui.Data energyData() {
        CompactEnergyGuiClient component = menu.getComponent(CompactEnergyGuiClient.class);
        if (component == null) {
            return new CompactEnergyGui.Data(0L, 0L, 0L);
        }
        Object data = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return data instanceof CompactEnergyGui.Data energy ? energy : new CompactEnergyGui.Data(0L, 0L, 0L);
    }

    /**
     * Classifies a machine slot by exact coordinates; the first matching test wins. The positions
     * (43 or 61, 20 or 38) and (116, 38) are written out, and the rest come from layout constants.
     * Example: a slot at (61, 38) is INPUT. A slot whose x equals the fluid input, fluid output or
     * control column is EXTRA whatever its y. Anything else is NORMAL.
     */
    private static SlotType slotType(Slot slot) {
        if ((slot.x == 43 || slot.x == 61) && (slot.y == 20 || slot.y == 38)) {
            return SlotType.INPUT;
        }
        if (slot.x == 116 && slot.y == 38) {
            return SlotType.OUTPUT;
        }
        if (slot.x == CompactEbfGuiLayout.INPUT_X && slot.y == CompactEbfGuiLayout.INPUT_Y) {
            return SlotType.INPUT;
        }
        if (slot.x == CompactEbfGuiLayout.INPUT_X && slot.y == CompactEbfGuiLayout.SECONDARY_INPUT_Y) {
            return SlotType.INPUT_2;
        }
        if (slot.x == CompactEbfGuiLayout.OUTPUT_X && slot.y == CompactEbfGuiLayout.OUTPUT_Y) {
            return SlotType.OUTPUT;
        }
        if (slot.x == CompactEbfGuiLayout.FLUID_INPUT_X || slot.x == CompactEbfGuiLayout.FLUID_OUTPUT_X
                || slot.x == CompactEbfGuiLayout.CONTROL_X) {
            return SlotType.EXTRA;
        }
        return SlotType.NORMAL;
    }

    /**
     * True only for the one slot at the control column and the redstone row; addGuiElements gives
     * it no widget.
     */
    private static boolean isRedstoneSlot(Slot slot) {
        return slot.x == CompactEbfGuiLayout.CONTROL_X && slot.y == CompactEbfGuiLayout.REDSTONE_Y;
    }

    /**
     * Coil slots are recognised by their container class, not by position, so they are skipped
     * wherever the menu places them.
     */
    private static boolean isCoilSlot(Slot slot) {
        return slot.container instanceof CompactCoilInventory;
    }

    private static boolean isFirstCoilSlot(Slot slot) {
        return isCoilSlot(slot) && slot.getContainerSlot() == 0;
    }

    private Slot coilSlot(int slotIndex) {
        return menu.slots.stream()
                .filter(slot -> isCoilSlot(slot) && slot.getContainerSlot() == slotIndex)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing compact EBF coil slot " + slotIndex));
    }

    /**
     * Lists the slots addFactoryProcessElements takes over: the x 3 column at y 20, 39 and 59,
     * every coil slot, and each lane's input row 13 and output row 57. It must stay in step with
     * that method. A position missing here gets a second widget from the main loop, and a position
     * listed here but not drawn there vanishes. Outside the factory layout it returns false, so
     * the normal layout keeps its own slots.
     */
    private boolean isFactoryReskinnedSlot(Slot slot) {
        if (!factoryLayout) {
            return false;
        }
        if ((slot.x == 3 && (slot.y == 20 || slot.y == 59 || slot.y == 39)) || isCoilSlot(slot)) {
            return true;
        }
        // Recomputes each lane's x exactly as addFactoryProcessElements does, so both methods
        // agree on every lane.
        for (int lane = 0; lane < processCount; lane++) {
            int x = variant.factoryLaneX() + lane * variant.factoryLaneStep();
            if (slot.x == x && (slot.y == 13 || slot.y == 57)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for any non-player slot that is a configurable item slot or falls into one of the
     * position or container groups this screen handles specially. Player inventory slots are ruled
     * out first, whatever their type. A configurable item slot counts wherever it sits.
     */
    public boolean isReskinnedSlot(Slot slot) {
        if (slot.container instanceof Inventory) {
            return false;
        }
        return slot instanceof ConfigurableItemStack.ConfigurableItemSlot
                || isFactoryReskinnedSlot(slot)
                || isControlSlot(slot)
                || isCoilSlot(slot)
                || isMekUpgradeSlot(slot)
                || isCompressionUpgradeSlot(slot);
    }

    /**
     * Matches the upgrade, casing and overdrive rows of the control column. It is public and
     * static, so it needs no screen instance.
     */
    public static boolean isControlSlot(Slot slot) {
        return slot.x == CompactEbfGuiLayout.CONTROL_X && (slot.y == CompactEbfGuiLayout.UPGRADE_Y
                || slot.y == CompactEbfGuiLayout.CASING_Y || slot.y == CompactEbfGuiLayout.OVERDRIVE_Y);
    }

    /**
     * The Mekanism upgrade input and output share one column and differ only by row.
     */
    private static boolean isMekUpgradeSlot(Slot slot) {
        return slot.x == CompactMekUpgradeGui.INPUT_X && (slot.y == CompactMekUpgradeGui.INPUT_Y
                || slot.y == CompactMekUpgradeGui.OUTPUT_Y);
    }

    /**
     * Single fixed position. The upgrade window probes the same coordinates to choose between a
     * menu-backed compression slot and a packet-only one.
     */
    private static boolean isCompressionUpgradeSlot(Slot slot) {
        return slot.x == CompactCompressionGui.INPUT_X && slot.y == CompactCompressionGui.INPUT_Y;
    }

    /**
     * The coil tab replaces the whole screen with the coil screen, passing this screen along, and
     * does nothing when no player is present. Any other tab is made inactive before its window
     * opens, so the same tab cannot open a second copy; CompactWindow.close makes it active again.
     */
    private void openControlWindow(CompactControlsTab tab) {
        if (tab.type == ControlTab.COIL) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) {
                minecraft.setScreen(new CompactCoilMekanismScreen(menu, minecraft.player.getInventory(), this));
            }
            return;
        }
        tab.active = false;
        switch (tab.type) {
            case CONFIGURATION -> addWindow(new CompactConfigurationWindow(this, tab));
            case TRANSPORTER -> addWindow(new CompactTransportWindow(this, tab));
            case UPGRADE -> addWindow(new CompactUpgradeWindow(this, tab));
            case COIL -> throw new IllegalStateException("Coil storage is opened as a dedicated screen");
        }
    }

    /**
     * Called by the base screen when it rebuilds. After the base work, it reopens each of the
     * three windows whose type is recorded as pinned.
     */
    @Override
    protected void initPinnedWindows() {
        super.initPinnedWindows();
        reopenPinned(ControlTab.CONFIGURATION, new SelectedWindowData(SelectedWindowData.WindowType.SIDE_CONFIG));
        reopenPinned(ControlTab.TRANSPORTER, new SelectedWindowData(SelectedWindowData.WindowType.TRANSPORTER_CONFIG));
        reopenPinned(ControlTab.UPGRADE, new SelectedWindowData(SelectedWindowData.WindowType.UPGRADE));
    }

    /**
     * Windows reopened here get no tab, so closing them reactivates nothing and the matching tab
     * stays active. COIL has no case because coil storage is a screen rather than a window.
     */
    private void reopenPinned(ControlTab type, SelectedWindowData windowData) {
        if (!windowData.wasPinned()) {
            return;
        }
        switch (type) {
            case CONFIGURATION -> addWindow(new CompactConfigurationWindow(this, null));
            case TRANSPORTER -> addWindow(new CompactTransportWindow(this, null));
            case UPGRADE -> addWindow(new CompactUpgradeWindow(this, null));
        }
    }

    /**
     * Flips one of the two auto-extract flags and keeps the other. The local component data is
     * replaced first, so the UI shows the change at once, and then the packet carries the new
     * value. Example: data (items true, fluids false) with item true becomes (false, false) and
     * sends enabled false. With no component, or data of another type, nothing changes and nothing
     * is sent.
     */
    private void toggleAutoExtract(boolean item) {
        AutoExtractClient component = menu.getComponent(AutoExtractClient.class);
        if (component == null) {
            return;
        }
        Object data = ((GuiComponentClientAccessor) component).mekmi$getData();
        if (data instanceof AutoExtract.Data extract) {
            boolean enabled = item ? !extract.extractItems() : !extract.extractFluids();
            ((GuiComponentClientAccessor) component).mekmi$setData(item ? new AutoExtract.Data(enabled, extract.extractFluids()) : new AutoExtract.Data(extract.extractItems(), enabled));
            new SetAutoExtractPacket(menu.containerId, item, enabled).sendToServer();
        }
    }

    /**
     * Reads the item or fluid flag from the same auto-extract component; returns false when the
     * component or its data is missing.
     */
    private boolean isAutoExtracting(boolean item) {
        AutoExtractClient component = menu.getComponent(AutoExtractClient.class);
        if (component == null) {
            return false;
        }
        Object data = ((GuiComponentClientAccessor) component).mekmi$getData();
        return data instanceof AutoExtract.Data extract && (item ? extract.extractItems() : extract.extractFluids());
    }

    /**
     * For items, reports the auto-extract item flag. For fluids, reports the port config's
     * fluidAutoEject flag, not the auto-extract fluid flag. The result is a translatable enabled
     * or disabled label.
     */
    private Component autoEjectStatus(boolean item) {
        return Component.translatable((item ? isAutoExtracting(true) : isFluidAutoEjecting())
                ? "gui.mekmi.compact_config.enabled" : "gui.mekmi.compact_config.disabled");
    }

    /**
     * Returns false when the port config component or its data is missing.
     */
    private boolean isFluidAutoEjecting() {
        CompactPortConfigGuiClient component = menu.getComponent(CompactPortConfigGuiClient.class);
        if (component == null) {
            return false;
        }
        Object data = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return data instanceof CompactPortConfigGui.Data config && config.fluidAutoEject();
    }

    /**
     * Same local-first pattern as toggleAutoExtract. It builds a new record that copies the items,
     * fluids, energy and adjacent block entries, flips only fluidAutoEject, stores the record
     * locally, then sends the new value.
     */
    private void toggleFluidAutoEject() {
        CompactPortConfigGuiClient component = menu.getComponent(CompactPortConfigGuiClient.class);
        if (component == null) {
            return;
        }
        GuiComponentClientAccessor accessor = (GuiComponentClientAccessor) (Object) component;
        Object rawData = accessor.mekmi$getData();
        if (rawData instanceof CompactPortConfigGui.Data config) {
            boolean enabled = !config.fluidAutoEject();
            accessor.mekmi$setData(new CompactPortConfigGui.Data(config.items(), config.fluids(), config.energy(), enabled, config.adjacentBlocks()));
            PacketDistributor.sendToServer(new SetCompactFluidAutoEjectPacket(menu.containerId, enabled));
        }
    }

    /**
     * Packet only; nothing is changed on the client.
     */
    private void clearFluidInput() {
        PacketDistributor.sendToServer(new ClearCompactFluidInputPacket(menu.containerId));
    }

    /**
     * The auto-sort state is synced as a bare Boolean; any other value, including null, counts as
     * off.
     */
    private boolean isAutoSorting() {
        CompactFactorySettingsGuiClient component = menu.getComponent(CompactFactorySettingsGuiClient.class);
        if (component == null) {
            return false;
        }
        Object data = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return data instanceof Boolean enabled && enabled;
    }

    /**
     * The packet carries no target state, only the container id, so the sorting tab's label
     * changes only once the synced Boolean does.
     */
    private void toggleAutoSorting() {
        PacketDistributor.sendToServer(new ToggleCompactAutoSortPacket(menu.containerId));
    }

    /**
     * Missing security data reads as public, through securityData's fallback record.
     */
    private boolean isPrivate() {
        return securityData().isPrivate();
    }

    /**
     * The synced mode id is turned into the enum through byId; a missing component or data of
     * another type shows as DISABLED.
     */
    private CompactRedstoneMode redstoneMode() {
        CompactRedstoneGuiClient component = menu.getComponent(CompactRedstoneGuiClient.class);
        if (component == null) {
            return CompactRedstoneMode.DISABLED;
        }
        Object data = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return data instanceof CompactRedstoneGui.Data redstone ? CompactRedstoneMode.byId(redstone.mode()) : CompactRedstoneMode.DISABLED;
    }

    /**
     * The fallback is built with false, which the security tab shows as public.
     */
    private CompactSecurityGui.Data securityData() {
        CompactSecurityGuiClient component = menu.getComponent(CompactSecurityGuiClient.class);
        if (component == null) {
            return new CompactSecurityGui.Data(false);
        }
        Object data = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return data instanceof CompactSecurityGui.Data security ? security : new CompactSecurityGui.Data(false);
    }

    /**
     * The fallback has zero for every number and empty input and output stacks, so the upgrade
     * list, the install bar and the synced slots render as empty.
     */
    private CompactMekUpgradeGui.Data mekUpgradeData() {
        CompactMekUpgradeGuiClient component = menu.getComponent(CompactMekUpgradeGuiClient.class);
        if (component == null) {
            return new CompactMekUpgradeGui.Data(0, 0, 0, 0, 0, 0, 0, 0, 0, ItemStack.EMPTY, ItemStack.EMPTY);
        }
        Object data = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return data instanceof CompactMekUpgradeGui.Data upgrades ? upgrades : new CompactMekUpgradeGui.Data(0, 0, 0, 0, 0, 0, 0, 0, 0, ItemStack.EMPTY, ItemStack.EMPTY);
    }

    /**
     * Fallback record used when the compression component or its data is missing.
     */
    private CompactCompressionGui.Data compressionData() {
        CompactCompressionGuiClient component = menu.getComponent(CompactCompressionGuiClient.class);
        if (component == null) {
            return new CompactCompressionGui.Data(1L, 2L, 0L, 2L, 0);
        }
        Object data = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        return data instanceof CompactCompressionGui.Data compression ? compression : new CompactCompressionGui.Data(1L, 2L, 0L, 2L, 0);
    }

    /**
     * Picks the byte array for the port type, indexes it by the side's ordinal, and treats the
     * byte as a CompactPortMode ordinal. A side beyond the array's length reads as 0. A byte
     * outside the enum's range, including a negative one, gives NONE. Example: the switch in
     * portColor shows there are four modes, so a stored byte of 7 returns NONE.
     */
    private CompactPortMode portMode(CompactPortType type, RelativeSide side) {
        CompactPortConfigGuiClient component = menu.getComponent(CompactPortConfigGuiClient.class);
        if (component == null) {
            return CompactPortMode.NONE;
        }
        Object rawData = ((GuiComponentClientAccessor) (Object) component).mekmi$getData();
        if (rawData instanceof CompactPortConfigGui.Data data) {
            byte[] entries = switch (type) {
                case ITEM -> data.items();
                case FLUID -> data.fluids();
                case ENERGY -> data.energy();
            };
            int ordinal = side.ordinal() < entries.length ? entries[side.ordinal()] : 0;
            return ordinal >= 0 && ordinal < CompactPortMode.values().length ? CompactPortMode.values()[ordinal] : CompactPortMode.NONE;
        }
        return CompactPortMode.NONE;
    }

    /**
     * NONE maps to no colour and returns null, which the port button receives through its colour
     * supplier; the other three modes map to fixed Mekanism colours.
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
     * Stack for the block beside the given side, used for the icon and name on port buttons. It is
     * empty when the component, its data, or the side's entry is missing.
     */
    private ItemStack adjacentBlock(RelativeSide side) {
        CompactPortConfigGuiClient component = menu.getComponent(CompactPortConfigGuiClient.class);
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
     * Sends type and side as ordinals, so reordering either enum changes what the packet means.
     * The button's shown mode changes only once the synced port data does.
     */
    private void cyclePort(CompactPortType type, RelativeSide side) {
        PacketDistributor.sendToServer(new SetCompactPortPacket(menu.containerId, type.ordinal(), side.ordinal()));
    }

    /**
     * Clears every side of one port type with a single packet.
     */
    private void clearPorts(CompactPortType type) {
        PacketDistributor.sendToServer(new ClearCompactPortsPacket(menu.containerId, type.ordinal()));
    }

    /**
     * Right-side tab at y 137 whose icon and tooltip follow the synced redstone mode on every
     * frame. It accepts left and right clicks, though the screen's mouseClicked catches clicks in
     * the same box before they reach widgets.
     */
    private static final class CompactRedstoneTab extends GuiInsetElement<Void> {
        private final CompactEbfMekanismScreen screen;

        private CompactRedstoneTab(CompactEbfMekanismScreen screen, int x) {
            // The disabled icon is only the starting overlay; getOverlay replaces it on each
            // frame.
            super(REDSTONE_DISABLED_ICON, screen, null, x, 137, 26, 18, false);
            this.screen = screen;
        }

        @Override
        protected ResourceLocation getOverlay() {
            return switch (screen.redstoneMode()) {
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
            MutableComponent component = switch (screen.redstoneMode()) {
                case HIGH -> MekanismLang.REDSTONE_CONTROL_HIGH.translate();
                case LOW -> MekanismLang.REDSTONE_CONTROL_LOW.translate();
                case DISABLED -> MekanismLang.REDSTONE_CONTROL_DISABLED.translate();
            };
            setTooltip(TooltipUtils.create(component));
        }

        @Override
        public boolean isValidClickButton(int button) {
            return button == 0 || button == 1;
        }

        /**
         * A right click sends true as the packet flag and a left click false, matching the
         * screen's own hit box.
         */
        @Override
        public void onClick(double mouseX, double mouseY, int button) {
            PacketDistributor.sendToServer(new CycleCompactRedstonePacket(screen.menu.containerId, button == 1));
        }
    }

    /**
     * One class serves all four ControlTab kinds. The kind picks the tooltip here and the window
     * or screen in openControlWindow. The left flag tells GuiInsetElement which side of the image
     * the tab hangs on.
     */
    private static final class CompactControlsTab extends GuiInsetElement<Void> {
        private final ControlTab type;
        private final ColorAtlas.ColorRegistryObject color;
        private final CompactEbfMekanismScreen screen;

        private CompactControlsTab(ControlTab type, ResourceLocation icon, CompactEbfMekanismScreen screen, int x, int y, boolean left, ColorAtlas.ColorRegistryObject color) {
            super(icon, screen, null, x, y, 26, 18, left);
            this.type = type;
            this.screen = screen;
            this.color = color;
            switch (type) {
                case CONFIGURATION -> setTooltip(MekanismLang.SIDE_CONFIG);
                case TRANSPORTER -> setTooltip(MekanismLang.TRANSPORTER_CONFIG);
                case UPGRADE -> setTooltip(MekanismLang.UPGRADES);
                case COIL -> setTooltip(TooltipUtils.create(Component.translatable("gui.mekmi.compact_coil_slot")));
            }
        }

        @Override
        protected void colorTab(GuiGraphics graphics) {
            MekanismRenderer.color(graphics, color);
        }

        @Override
        public void onClick(double mouseX, double mouseY, int button) {
            screen.openControlWindow(this);
        }
    }

    /**
     * Shows public or private from the synced data. Clicks send a security packet and make no
     * local change.
     */
    private static final class CompactSecurityTab extends GuiInsetElement<Void> {
        private final CompactEbfMekanismScreen screen;
        /**
         * The last tooltip lines and the Tooltip built from them. updateTooltip rebuilds the
         * Tooltip only when the lines differ, so hovering does not create a new one on every
         * update.
         */
        private List<Component> lastInfo = List.of();
        private Tooltip lastTooltip;

        private CompactSecurityTab(CompactEbfMekanismScreen screen, int x, int y) {
            super(SECURITY_PUBLIC_ICON, screen, null, x, y, 26, 18, false);
            this.screen = screen;
        }

        @Override
        protected void colorTab(GuiGraphics graphics) {
            MekanismRenderer.color(graphics, SpecialColors.TAB_SECURITY);
        }

        @Override
        protected ResourceLocation getOverlay() {
            return screen.isPrivate() ? SECURITY_PRIVATE_ICON : SECURITY_PUBLIC_ICON;
        }

        @Override
        public void updateTooltip(int mouseX, int mouseY) {
            CompactSecurityGui.Data data = screen.securityData();
            // The owner comes from the optional owner in the synced data; an absent owner is
            // passed on as null.
            SecurityMode mode = data.isPrivate() ? SecurityMode.PRIVATE : SecurityMode.PUBLIC;
            List<Component> info = List.of(
                    MekanismLang.SECURITY.translateColored(EnumColor.GRAY, mode),
                    OwnerDisplay.of(minecraft.player, data.owner().orElse(null), null).getTextComponent()
            );
            // The lines are compared by content, so an unchanged owner and mode reuse the cached
            // Tooltip.
            if (!info.equals(lastInfo)) {
                lastInfo = info;
                lastTooltip = TooltipUtils.create(info);
            }
            setTooltip(lastTooltip);
        }

        @Override
        public void onClick(double mouseX, double mouseY, int button) {
            if (button == 0 || button == 1) {
                PacketDistributor.sendToServer(new SetCompactSecurityPacket(screen.menu.containerId));
            }
        }

        @Override
        public boolean isValidClickButton(int button) {
            return button == 0 || button == 1;
        }
    }

    /**
     * Added only in the factory layout, on the left side at y 62. drawBackground adds a centred
     * enabled or disabled label under the icon, read from the synced auto-sort flag on every
     * frame.
     */
    private static final class CompactSortingTab extends GuiInsetElement<Void> {
        private final CompactEbfMekanismScreen screen;

        private CompactSortingTab(CompactEbfMekanismScreen screen) {
            super(SORTING_ICON, screen, null, -26, 62, 35, 18, true);
            this.screen = screen;
            setTooltip(MekanismLang.AUTO_SORT);
        }

        @Override
        protected void colorTab(GuiGraphics graphics) {
            MekanismRenderer.color(graphics, SpecialColors.TAB_FACTORY_SORT);
        }

        @Override
        public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            super.drawBackground(graphics, mouseX, mouseY, partialTicks);
            drawScrollingString(graphics, Component.translatable(screen.isAutoSorting()
                    ? "gui.mekmi.compact_config.enabled"
                    : "gui.mekmi.compact_config.disabled"), 0, 24, IFancyFontRenderer.TextAlignment.CENTER, titleTextColor(), 3, false);
        }

        /**
         * Sends a toggle only; the label follows the synced Boolean once it changes.
         */
        @Override
        public void onClick(double mouseX, double mouseY, int button) {
            screen.toggleAutoSorting();
        }
    }

    /**
     * Base for the three pop-up windows. Each window is centred horizontally in the image at y 15,
     * uses the ALL interaction strategy, and remembers the tab that opened it. Example: a 156-wide
     * window in a 176-wide image sits at x 10.
     */
    private static abstract class CompactWindow extends GuiWindow {
        private final CompactEbfMekanismScreen screen;
        private final CompactControlsTab tab;

        private CompactWindow(CompactEbfMekanismScreen screen, CompactControlsTab tab, int width, int height, SelectedWindowData.WindowType windowType) {
            super(screen, (screen.imageWidth - width) / 2, 15, width, height, windowType);
            this.screen = screen;
            this.tab = tab;
            interactionStrategy = InteractionStrategy.ALL;
        }

        /**
         * Re-enables the opening tab after the base close. Pinned windows reopened at init have a
         * null tab and skip this step.
         */
        @Override
        public void close() {
            super.close();
            if (tab != null) {
                tab.active = true;
            }
        }
    }

    /**
     * A 198 by 140 window. It combines the installed-upgrade list and its detail panel, the synced
     * upgrade input and output with an install bar, and a compression panel with its own input and
     * bar. Upgrade contents come from synced data rather than from menu slots.
     */
    private static final class CompactUpgradeWindow extends CompactWindow {
        private final CompactUpgradeScrollList installed;
        private final DigitalButton removeButton;

        private CompactUpgradeWindow(CompactEbfMekanismScreen screen, CompactControlsTab tab) {
            super(screen, tab, 198, 140, SelectedWindowData.WindowType.UPGRADE);
            // The list is created first because the detail screen and the remove button are
            // positioned from its right edge.
            installed = addChild(new CompactUpgradeScrollList(screen, relativeX + 6, relativeY + 18));
            addChild(new GuiInnerScreen(screen, installed.getRelativeRight(), relativeY + 18, 59, 50,
                    () -> upgradeDetails(screen, installed.getSelection())));
            addChild(new SyncedUpgradeInputSlot(screen, relativeX + 175, relativeY + 18));
            addChild(new SyncedUpgradeOutputSlot(screen, relativeX + 175, relativeY + 72));
            // Install progress is the synced value divided by 20, so a value of 10 gives a bar
            // level of 0.5.
            addChild(new GuiProgress(() -> screen.mekUpgradeData().progress() / 20.0D, ProgressType.INSTALLING,
                    screen, relativeX + 176, relativeY + 37));
            addChild(new GuiInnerScreen(screen, relativeX + 6, relativeY + 72, 142, 30,
                    () -> compressionDetails(screen)));
            // When the menu has a compression slot at the expected position, the widget is linked
            // to it and draws its stack. Otherwise a packet-only slot is used that shows no stack
            // but still forwards clicks.
            Slot compressionInput = screen.findOptionalSlot(CompactCompressionGui.INPUT_X, CompactCompressionGui.INPUT_Y);
            if (compressionInput == null) {
                addChild(new PacketCompressionInputSlot(screen, relativeX + 175, relativeY + 88));
            } else {
                addChild(new CompactCompressionInputSlot(screen, compressionInput, relativeX + 175, relativeY + 88));
            }
            // Compression progress is synced scaled by 10000, so a value of 2500 gives a bar level
            // of 0.25.
            addChild(new GuiProgress(() -> screen.compressionData().progressScaled() / 10000.0D, ProgressType.INSTALLING,
                    screen, relativeX + 176, relativeY + 107));
            // The remove button sends the selected entry's packet id and whether shift is held.
            // With nothing selected it sends nothing and reports the click as unhandled.
            removeButton = new DigitalButton(screen, installed.getRelativeRight() + 1, relativeY + 54, 56, 12,
                    MekanismLang.UPGRADE_UNINSTALL, (element, mouseX, mouseY) -> {
                CompactUpgradeEntry selected = installed.getSelection();
                if (selected == null) {
                    return false;
                }
                PacketDistributor.sendToServer(new UninstallCompactUpgradePacket(screen.menu.containerId, selected.packetId(), Screen.hasShiftDown()));
                return true;
            });
            addChild(removeButton);
            removeButton.setTooltip(MekanismLang.UPGRADE_UNINSTALL_TOOLTIP);
            // The button starts inactive; renderForeground enables it whenever the list has a
            // selection.
            removeButton.active = false;
            addChild(new CompactSupportedUpgrades(screen, relativeX + 6, relativeY + 110, CompactUpgradeEntry.supported()));
        }

        /**
         * Shows a no-selection line, or the selected upgrade's name and its installed count over
         * its maximum.
         */
        private static List<Component> upgradeDetails(CompactEbfMekanismScreen screen, CompactUpgradeEntry selected) {
            if (selected == null) {
                return List.of(MekanismLang.UPGRADE_NO_SELECTION.translate());
            }
            return List.of(MekanismLang.UPGRADE_TYPE.translate(selected.name()), MekanismLang.UPGRADE_COUNT.translate(selected.installed(), selected.max()));
        }

        /**
         * With no next target (a negative target index), shows one line and uses the max key when
         * the current ratio equals the X68157440 ratio's value. Otherwise it names the target
         * block through a block.mekmi translation key built from the target variant's registry id,
         * and adds kits consumed over kits required.
         */
        private static List<Component> compressionDetails(CompactEbfMekanismScreen screen) {
            CompactCompressionGui.Data data = screen.compressionData();
            if (data.targetVariant() < 0) {
                return List.of(Component.translatable(data.currentRatio() == MekCompressionRatio.X68157440.value()
                        ? "gui.mekmi.compression.max" : "gui.mekmi.compression.current",
                        MekEnergyDisplay.parallel(data.currentRatio())));
            }
            // The target index is narrowed to int and resolved against whichever variant enum
            // matches this screen's machine.
            String targetId = screen.compressionTargetRegistryId((int) data.targetVariant());
            return List.of(
                    Component.translatable("gui.mekmi.compression.tier",
                            MekEnergyDisplay.parallel(data.currentRatio()),
                            Component.translatable("block.mekmi." + targetId)),
                    Component.translatable("gui.mekmi.compression.progress", data.kitsConsumed(), data.kitsRequired())
            );
        }

        /**
         * Button state is refreshed before drawing, so it never lags a frame behind the selection.
         */
        @Override
        public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
            removeButton.active = installed.hasSelection();
            super.renderForeground(graphics, mouseX, mouseY);
            drawTitleText(graphics, Component.translatable("gui.mekmi.compact_upgrade"), 5);
        }
    }

    /**
     * Rows come from the synced upgrade data on each call to getCurrentInstalled, so the list
     * follows installs and removals without being rebuilt.
     */
    private static final class CompactUpgradeScrollList extends GuiInstallableScrollList<CompactUpgradeEntry> {
        private final CompactEbfMekanismScreen screen;

        private CompactUpgradeScrollList(CompactEbfMekanismScreen screen, int x, int y) {
            super(screen, x, y, 50, GuiElementHolder.HOLDER, 32, UPGRADE_SELECTION, 100, 36);
            this.screen = screen;
        }

        @Override
        protected List<CompactUpgradeEntry> getCurrentInstalled() {
            return CompactUpgradeEntry.current(screen.mekUpgradeData());
        }

        @Override
        protected void drawName(GuiGraphics graphics, CompactUpgradeEntry upgrade, int y) {
            drawNameText(graphics, y, upgrade.name(), titleTextColor(), 1.0F);
        }

        @Override
        protected ItemStack getRenderStack(CompactUpgradeEntry upgrade) {
            return upgrade.icon();
        }

        /**
         * Stores the entry in the inherited selectedType field.
         */
        @Override
        protected void setSelected(CompactUpgradeEntry upgrade) {
            selectedType = upgrade;
        }
    }

    /**
     * Side configuration for one port type at a time. Three type tabs on the window's left set
     * currentType. The six side buttons, the eject status and the two action buttons read
     * currentType when they are used rather than when they are built, so switching type needs no
     * rebuild.
     */
    private static final class CompactConfigurationWindow extends CompactWindow {
        private CompactPortType currentType = CompactPortType.ITEM;
        /**
         * Filled by addConfigTypeTab in constructor order: item, fluid, energy.
         */
        private final List<CompactConfigTypeTab> configTabs = new ArrayList<>();

        private CompactConfigurationWindow(CompactEbfMekanismScreen screen, CompactControlsTab tab) {
            super(screen, tab, 156, 135, SelectedWindowData.WindowType.SIDE_CONFIG);
            // The status line reads the item flag for ITEM and the fluid eject flag for any other
            // type, so ENERGY also shows the fluid state.
            addChild(new GuiInnerScreen(screen, relativeX + 38, relativeY + 25, 80, 12,
                    () -> List.of(Component.translatable("gui.mekmi.compact_config.eject", screen.autoEjectStatus(currentType == CompactPortType.ITEM)))));
            addConfigTypeTab(screen, CompactPortType.ITEM, ResourceLocation.fromNamespaceAndPath("mekanism", "gui/items.png"), 2);
            addConfigTypeTab(screen, CompactPortType.FLUID, ResourceLocation.fromNamespaceAndPath("mekanism", "gui/fluids.png"), 30);
            addConfigTypeTab(screen, CompactPortType.ENERGY, ResourceLocation.fromNamespaceAndPath("mekanism", "gui/energy.png"), 58);
            // Auto-eject acts only for ITEM and FLUID; with ENERGY selected the click is consumed
            // and nothing is sent.
            addChild(new MekanismImageButton(screen, relativeX + 136, relativeY + 6, 14, AUTO_EJECT_ICON, (element, mouseX, mouseY) -> {
                if (currentType == CompactPortType.ITEM) {
                    screen.toggleAutoExtract(true);
                } else if (currentType == CompactPortType.FLUID) {
                    screen.toggleFluidAutoEject();
                }
                return true;
            }).setTooltip(MekanismLang.AUTO_EJECT));
            // Clears the sides of whichever type is selected at the moment of the click.
            addChild(new MekanismImageButton(screen, relativeX + 136, relativeY + 95, 14, CLEAR_SIDES_ICON, (element, mouseX, mouseY) -> {
                screen.clearPorts(currentType);
                return true;
            }).setTooltip(MekanismLang.SIDE_CONFIG_CLEAR));
            // The side buttons form a cross on a 23-pixel grid: top above front, then left, front
            // and right in the middle row, with back and bottom below.
            addSideButton(screen, 67, 46, RelativeSide.TOP);
            addSideButton(screen, 44, 69, RelativeSide.LEFT);
            addSideButton(screen, 67, 69, RelativeSide.FRONT);
            addSideButton(screen, 90, 69, RelativeSide.RIGHT);
            addSideButton(screen, 44, 92, RelativeSide.BACK);
            addSideButton(screen, 67, 92, RelativeSide.BOTTOM);
            // Hides the ITEM tab straight away, since ITEM is the starting type.
            updateTabs();
        }

        private void addConfigTypeTab(CompactEbfMekanismScreen screen, CompactPortType type, ResourceLocation icon, int y) {
            configTabs.add(addChild(new CompactConfigTypeTab(screen, type, icon, relativeX - 26, relativeY + y, this)));
        }

        private void setCurrentType(CompactPortType type) {
            this.currentType = type;
            updateTabs();
        }

        /**
         * The tab of the selected type is hidden and the others are shown. Hidden tabs cannot be
         * clicked, because CompactConfigTypeTab.mouseClicked checks visibility.
         */
        private void updateTabs() {
            for (CompactConfigTypeTab tab : configTabs) {
                tab.visible = currentType != tab.type;
            }
        }

        /**
         * Left and right clicks both cycle the port the same way, through the same packet.
         */
        private void addSideButton(CompactEbfMekanismScreen screen, int x, int y, RelativeSide side) {
            addChild(new CompactPortButton(screen, relativeX + x, relativeY + y, 22, side,
                    () -> screen.portMode(currentType, side), () -> screen.portColor(currentType, side),
                    () -> screen.adjacentBlock(side),
                    (element, mouseX, mouseY) -> {
                        screen.cyclePort(currentType, side);
                        return true;
                    },
                    (element, mouseX, mouseY) -> {
                        screen.cyclePort(currentType, side);
                        return true;
                    }));
        }

        /**
         * Tab that selects a port type in its window; its tooltip and colour follow that type.
         */
        private static final class CompactConfigTypeTab extends GuiInsetElement<Void> {
            private final CompactPortType type;
            private final CompactConfigurationWindow configuration;

            private CompactConfigTypeTab(CompactEbfMekanismScreen screen, CompactPortType type, ResourceLocation icon, int x, int y, CompactConfigurationWindow configuration) {
                super(icon, screen, null, x, y, 26, 18, true);
                this.type = type;
                this.configuration = configuration;
            }

            @Override
            public void updateTooltip(int mouseX, int mouseY) {
                setTooltip(TooltipUtils.create(TextComponentUtil.build(switch (type) {
                    case ITEM -> TransmissionType.ITEM;
                    case FLUID -> TransmissionType.FLUID;
                    case ENERGY -> TransmissionType.ENERGY;
                })));
            }

            @Override
            protected void colorTab(GuiGraphics graphics) {
                ColorAtlas.ColorRegistryObject color = switch (type) {
                    case ITEM -> SpecialColors.TAB_ITEM_CONFIG;
                    case FLUID -> SpecialColors.TAB_FLUID_CONFIG;
                    case ENERGY -> SpecialColors.TAB_ENERGY_CONFIG;
                };
                MekanismRenderer.color(graphics, color);
            }

            @Override
            public void onClick(double mouseX, double mouseY, int button) {
                configuration.setCurrentType(type);
            }

            /**
             * Does its own hit test, so a hidden or inactive tab never switches the type. Top-left
             * edges are inclusive and bottom-right edges exclusive.
             */
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int button) {
                if (active && visible && isValidClickButton(button)
                        && mouseX >= getX() && mouseX < getRight()
                        && mouseY >= getY() && mouseY < getBottom()) {
                    playDownSound(minecraft.getSoundManager());
                    onClick(mouseX, mouseY, button);
                    return true;
                }
                return false;
            }
        }

        /**
         * Draws the title at y 5 and the slots label centred across the full width at y 120.
         */
        @Override
        public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
            super.renderForeground(graphics, mouseX, mouseY);
            drawTitleText(graphics, Component.translatable("gui.mekmi.compact_config"), 5);
            drawScrollingString(graphics, Component.translatable("gui.mekmi.compact_config.slots"), 0, 120,
                    IFancyFontRenderer.TextAlignment.CENTER, subheadingTextColor(), width, 4, false);
        }
    }

    /**
     * Transporter settings that act only on item ports. The status line and the top button read
     * and toggle item auto-extract, the green button toggles fluid auto-extract, and six side
     * buttons cycle item modes.
     */
    private static final class CompactTransportWindow extends CompactWindow {
        private CompactTransportWindow(CompactEbfMekanismScreen screen, CompactControlsTab tab) {
            super(screen, tab, 156, 119, SelectedWindowData.WindowType.TRANSPORTER_CONFIG);
            addChild(new GuiInnerScreen(screen, relativeX + 38, relativeY + 15, 80, 12,
                    () -> List.of(Component.translatable("gui.mekmi.compact_transport.status", screen.autoEjectStatus(true)))));
            // The button has empty text and carries only its tooltip.
            addChild(new MekanismButton(screen, relativeX + 136, relativeY + 6, 14, 16, Component.literal(""),
                    (element, mouseX, mouseY) -> {
                        screen.toggleAutoExtract(true);
                        return true;
                    }).setTooltip(MekanismLang.AUTO_EJECT));
            // The colour is fixed dark green. A left click toggles fluid auto-extract; a right
            // click is consumed with no action.
            addChild(new BasicColorButton(screen, relativeX + 112, relativeY + 49, 16, () -> EnumColor.DARK_GREEN,
                    (element, mouseX, mouseY) -> {
                        screen.toggleAutoExtract(false);
                        return true;
                    }, (element, mouseX, mouseY) -> true).setTooltip(MekanismLang.AUTO_EJECT));
            addTransportSide(screen, 41, 34, RelativeSide.TOP);
            addTransportSide(screen, 18, 57, RelativeSide.LEFT);
            addTransportSide(screen, 41, 57, RelativeSide.FRONT);
            addTransportSide(screen, 64, 57, RelativeSide.RIGHT);
            addTransportSide(screen, 18, 80, RelativeSide.BACK);
            addTransportSide(screen, 41, 80, RelativeSide.BOTTOM);
        }

        private void addTransportSide(CompactEbfMekanismScreen screen, int x, int y, RelativeSide side) {
            addChild(new CompactPortButton(screen, relativeX + x, relativeY + y, 22, side,
                    () -> screen.portMode(CompactPortType.ITEM, side), () -> screen.portColor(CompactPortType.ITEM, side),
                    () -> screen.adjacentBlock(side),
                    (element, mouseX, mouseY) -> {
                        screen.cyclePort(CompactPortType.ITEM, side);
                        return true;
                    },
                    (element, mouseX, mouseY) -> {
                        screen.cyclePort(CompactPortType.ITEM, side);
                        return true;
                    }));
        }

        /**
         * Input and output labels are drawn under and to the right of the side grid, each
         * scrolling within its given width.
         */
        @Override
        public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
            super.renderForeground(graphics, mouseX, mouseY);
            drawTitleText(graphics, Component.translatable("gui.mekmi.compact_transport"), 5);
            drawScrollingString(graphics, Component.translatable("gui.mekmi.compact_transport.input"), 18, 105,
                    IFancyFontRenderer.TextAlignment.CENTER, subheadingTextColor(), 68, 4, false);
            drawScrollingString(graphics, Component.translatable("gui.mekmi.compact_transport.output"), 86, 68,
                    IFancyFontRenderer.TextAlignment.CENTER, subheadingTextColor(), width - 86, 4, false);
        }
    }

    /**
     * Kinds of control tab. COIL opens a screen; the other three each open a window with a
     * matching SelectedWindowData type.
     */
    private enum ControlTab {
        CONFIGURATION,
        TRANSPORTER,
        UPGRADE,
        COIL
    }

    /**
     * Colour button whose colour, mode tooltip and neighbour icon all come from suppliers
     * evaluated on every frame.
     */
    private static final class CompactPortButton extends BasicColorButton {
        private final RelativeSide side;
        private final Supplier<CompactPortMode> modeSupplier;
        private final Supplier<ItemStack> adjacentBlockSupplier;

        private CompactPortButton(CompactEbfMekanismScreen screen, int x, int y, int size, RelativeSide side,
                                  Supplier<CompactPortMode> modeSupplier, Supplier<EnumColor> colorSupplier,
                                  Supplier<ItemStack> adjacentBlockSupplier,
                                  GuiElement.IClickable onLeftClick, GuiElement.IClickable onRightClick) {
            super(screen, x, y, size, colorSupplier, onLeftClick, onRightClick);
            this.side = side;
            this.modeSupplier = modeSupplier;
            this.adjacentBlockSupplier = adjacentBlockSupplier;
        }

        @Override
        public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            // The neighbour block's icon is drawn over the colour, inset 3 pixels, and only when a
            // block is known.
            super.drawBackground(graphics, mouseX, mouseY, partialTicks);
            ItemStack adjacent = adjacentBlockSupplier.get();
            if (!adjacent.isEmpty()) {
                GuiUtils.renderItem(graphics, adjacent, getRelativeX() + 3, getRelativeY() + 3, 1.0F, font(), null, true);
            }
        }

        @Override
        public void updateTooltip(int mouseX, int mouseY) {
            // CompactPortMode is mapped to Mekanism's DataType so the mode name and colour match
            // Mekanism's own side config.
            DataType dataType = switch (modeSupplier.get()) {
                case NONE -> DataType.NONE;
                case INPUT -> DataType.INPUT;
                case OUTPUT -> DataType.OUTPUT;
                case INPUT_OUTPUT -> DataType.INPUT_OUTPUT;
            };
            // Lines are the side, then the coloured mode, then the neighbour's name when there is
            // one; a capacity of 3 covers the longest case.
            List<Component> lines = new ArrayList<>(3);
            lines.add(TextComponentUtil.build(side));
            lines.add(TextComponentUtil.build(dataType.getColor(), dataType));
            ItemStack adjacent = adjacentBlockSupplier.get();
            if (!adjacent.isEmpty()) {
                lines.add(adjacent.getHoverName());
            }
            setTooltip(TooltipUtils.create(lines));
        }

        /**
         * Uses the same self-contained hit test as the type tab, so a click counts only inside the
         * button while it is active and visible.
         */
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (active && visible && isValidClickButton(button)
                    && mouseX >= getX() && mouseX < getRight()
                    && mouseY >= getY() && mouseY < getBottom()) {
                playDownSound(minecraft.getSoundManager());
                onClick(mouseX, mouseY, button);
                return true;
            }
            return false;
        }
    }

    /**
     * Slot widget bound to a menu slot by index and drawn as EXTRA; it re-reads the slot on each
     * draw. The slot passed in must be in the menu's slot list, or indexOf gives -1 and getSlot
     * fails on first use.
     */
    private static class LinkedControlSlot extends GuiSlot {
        private final CompactEbfMekanismScreen screen;
        private final int menuSlotIndex;

        private LinkedControlSlot(CompactEbfMekanismScreen screen, Slot slot, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            // The index is taken once, at construction.
            this.menuSlotIndex = screen.menu.slots.indexOf(slot);
            // Gives the base slot a supplier of the current stack instead of a fixed one.
            stored(() -> currentSlot().getItem());
        }

        private Slot currentSlot() {
            return screen.menu.getSlot(menuSlotIndex);
        }

        @Override
        protected void drawContents(GuiGraphics graphics) {
            Slot slot = currentSlot();
            ItemStack stack = slot.getItem();
            // Configurable item slots draw their stack with the exact amount from
            // CompactExactStackAmount rather than the stack's own count. Other slots draw the
            // plain stack, and only when it is not empty.
            if (slot instanceof ConfigurableItemStack.ConfigurableItemSlot configurableSlot) {
                ConfigurableItemStack configurable = configurableSlot.getConfStack();
                stack = configurable.toStack();
                AbsoluteInteger amount = CompactExactStackAmount.get(configurable);
                CompactSlotAmountRenderer.renderExactItem(graphics, screen.font(), stack, amount, getRelativeX() + 1, getRelativeY() + 1);
            } else if (!stack.isEmpty()) {
                GuiUtils.renderItem(graphics, stack, getRelativeX() + 1, getRelativeY() + 1, 1.0F, screen.font(), null, true);
            }
        }

        /**
         * Clicks inside the widget go to the screen's slotClicked with the current menu slot;
         * clicks outside fall through.
         */
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()) {
                return screen.slotClicked(currentSlot(), button);
            }
            return false;
        }
    }

    /**
     * Shows the upgrade input stack from synced data instead of a menu slot. A left or right click
     * only sends a packet with the shift state.
     */
    private static final class SyncedUpgradeInputSlot extends GuiSlot {
        private final CompactEbfMekanismScreen screen;

        private SyncedUpgradeInputSlot(CompactEbfMekanismScreen screen, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            stored(() -> screen.mekUpgradeData().input());
        }

        @Override
        protected void drawContents(GuiGraphics graphics) {
            ItemStack stack = screen.mekUpgradeData().input();
            if (!stack.isEmpty()) {
                GuiUtils.renderItem(graphics, stack, getRelativeX() + 1, getRelativeY() + 1, 1.0F, screen.font(), null, true);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom() && (button == 0 || button == 1)) {
                PacketDistributor.sendToServer(new ClickCompactUpgradeInputPacket(screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }

    /**
     * Shows the synced upgrade output stack. A click finds the menu slot at the upgrade output
     * position and issues a normal PICKUP click for it by index through the game mode. It returns
     * false when no such menu slot exists.
     */
    private static final class SyncedUpgradeOutputSlot extends GuiSlot {
        private final CompactEbfMekanismScreen screen;

        private SyncedUpgradeOutputSlot(CompactEbfMekanismScreen screen, int x, int y) {
            super(SlotType.OUTPUT, screen, x, y);
            this.screen = screen;
            stored(() -> screen.mekUpgradeData().output());
        }

        @Override
        protected void drawContents(GuiGraphics graphics) {
            ItemStack stack = screen.mekUpgradeData().output();
            if (!stack.isEmpty()) {
                GuiUtils.renderItem(graphics, stack, getRelativeX() + 1, getRelativeY() + 1, 1.0F, screen.font(), null, true);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom() && (button == 0 || button == 1)) {
                for (int index = 0; index < screen.menu.slots.size(); index++) {
                    Slot slot = screen.menu.slots.get(index);
                    if (slot.x == CompactMekUpgradeGui.OUTPUT_X && slot.y == CompactMekUpgradeGui.OUTPUT_Y) {
                        Minecraft.getInstance().gameMode.handleInventoryMouseClick(screen.menu.containerId, index, button,
                                ClickType.PICKUP, Minecraft.getInstance().player);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static final class CompactUpgradeInputSlot extends LinkedControlSlot {
        private final CompactEbfMekanismScreen screen;

        private CompactUpgradeInputSlot(CompactEbfMekanismScreen screen, Slot slot, int x, int y) {
            super(screen, slot, x, y);
            this.screen = screen;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom() && (button == 0 || button == 1)) {
                PacketDistributor.sendToServer(new ClickCompactUpgradeInputPacket(screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }

    private static final class PacketUpgradeInputSlot extends GuiSlot {
        private final CompactEbfMekanismScreen screen;

        private PacketUpgradeInputSlot(CompactEbfMekanismScreen screen, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom() && (button == 0 || button == 1)) {
                PacketDistributor.sendToServer(new ClickCompactUpgradeInputPacket(screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }

    /**
     * Linked to the real compression slot for drawing, but a left or right click sends the
     * compression packet with the shift state instead of a normal slot click.
     */
    private static final class CompactCompressionInputSlot extends LinkedControlSlot {
        private final CompactEbfMekanismScreen screen;

        private CompactCompressionInputSlot(CompactEbfMekanismScreen screen, Slot slot, int x, int y) {
            super(screen, slot, x, y);
            this.screen = screen;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom() && (button == 0 || button == 1)) {
                PacketDistributor.sendToServer(new ClickCompactCompressionInputPacket(screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }

    /**
     * Used when the menu has no compression slot. It draws only the frame and forwards left or
     * right clicks as the compression packet.
     */
    private static final class PacketCompressionInputSlot extends GuiSlot {
        private final CompactEbfMekanismScreen screen;

        private PacketCompressionInputSlot(CompactEbfMekanismScreen screen, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom() && (button == 0 || button == 1)) {
                PacketDistributor.sendToServer(new ClickCompactCompressionInputPacket(screen.menu.containerId, Screen.hasShiftDown()));
                return true;
            }
            return false;
        }
    }

    /**
     * Draws a configurable item slot with its exact amount. Because it holds only the menu index,
     * the slot must be a ConfigurableItemSlot in the menu's list, or the cast or getSlot fails on
     * first draw.
     */
    private static final class LinkedMachineSlot extends GuiSlot {
        private final CompactEbfMekanismScreen screen;
        private final int menuSlotIndex;

        private LinkedMachineSlot(SlotType type, CompactEbfMekanismScreen screen, Slot slot, int x, int y) {
            super(type, screen, x, y);
            this.screen = screen;
            this.menuSlotIndex = screen.menu.slots.indexOf(slot);
            stored(() -> currentConfigStack().toStack());
        }

        private Slot currentSlot() {
            return screen.menu.getSlot(menuSlotIndex);
        }

        private ConfigurableItemStack currentConfigStack() {
            return ((ConfigurableItemStack.ConfigurableItemSlot) currentSlot()).getConfStack();
        }

        @Override
        protected void drawContents(GuiGraphics graphics) {
            ItemStack stored = currentConfigStack().toStack();
            // An empty stack draws nothing, leaving only the frame.
            if (!stored.isEmpty()) {
                AbsoluteInteger amount = CompactExactStackAmount.get(currentConfigStack());
                CompactSlotAmountRenderer.renderExactItem(graphics, screen.font(), stored, amount, getRelativeX() + 1, getRelativeY() + 1);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()) {
                return screen.slotClicked(currentSlot(), button);
            }
            return false;
        }
    }

    /**
     * Draws the fluid and, when the amount is above one, the exact amount as text. The hover
     * tooltip is built by CompactFluidAmountFormatter from the slot's current variant and stack.
     */
    private static final class LinkedFluidSlot extends GuiSlot {
        private final CompactEbfMekanismScreen screen;
        private final int menuSlotIndex;

        private LinkedFluidSlot(CompactEbfMekanismScreen screen, ConfigurableFluidStack.ConfigurableFluidSlot slot, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            this.menuSlotIndex = screen.menu.slots.indexOf(slot);
            hover(ignored -> CompactFluidAmountFormatter.tooltip(currentSlot().getConfStack().getVariant(), currentSlot().getConfStack(), false));
        }

        private ConfigurableFluidStack.ConfigurableFluidSlot currentSlot() {
            return (ConfigurableFluidStack.ConfigurableFluidSlot) screen.menu.getSlot(menuSlotIndex);
        }

        @Override
        protected void drawContents(GuiGraphics graphics) {
            FluidVariant fluid = currentSlot().getConfStack().getVariant();
            if (!fluid.isBlank()) {
                RenderHelper.drawFluidInGui(graphics, fluid, getRelativeX() + 1, getRelativeY() + 1);
                AbsoluteInteger amount = CompactExactStackAmount.get(currentSlot().getConfStack());
                // An amount of exactly 1 or less shows no number, so only the fluid texture
                // appears.
                if (amount.compareTo(ParallelNumbers.valueOf(1L)) > 0) {
                    String count = CompactItemAmountFormatter.format(amount);
                    CompactSlotAmountRenderer.renderCount(graphics, screen.font(), count, getRelativeX(), getRelativeY());
                }
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()) {
                return screen.slotClicked(currentSlot(), button);
            }
            return false;
        }
    }

    /**
     * Compares the block id's path with each variant's registry id in declaration order and
     * returns the first match. The namespace is not compared, and an unknown path falls back to
     * COMPACT instead of failing.
     */
    private static CompactEbfVariant variantFor(MachineMenuClient menu) {
        String path = menu.getGuiParams().blockId.getPath();
        for (CompactEbfVariant variant : CompactEbfVariant.values()) {
            if (variant.registryId().equals(path)) {
                return variant;
            }
        }
        return CompactEbfVariant.COMPACT;
    }

    /**
     * Same lookup as variantFor, over the implosion compressor variants, with the same COMPACT
     * fallback.
     */
    private static CompactImplosionCompressorVariant implosionVariantFor(MachineMenuClient menu) {
        String path = menu.getGuiParams().blockId.getPath();
        for (CompactImplosionCompressorVariant variant : CompactImplosionCompressorVariant.values()) {
            if (variant.registryId().equals(path)) {
                return variant;
            }
        }
        return CompactImplosionCompressorVariant.COMPACT;
    }

    /**
     * Resolves a target index against the implosion or EBF variant enum, depending on this
     * screen's machine. An out-of-range index yields the COMPACT id, so the translation key is
     * always built from a real variant id.
     */
    private String compressionTargetRegistryId(int ordinal) {
        if (implosionCompressor) {
            CompactImplosionCompressorVariant[] variants = CompactImplosionCompressorVariant.values();
            return ordinal >= 0 && ordinal < variants.length
                    ? variants[ordinal].registryId()
                    : CompactImplosionCompressorVariant.COMPACT.registryId();
        }
        CompactEbfVariant[] variants = CompactEbfVariant.values();
        return ordinal >= 0 && ordinal < variants.length
                ? variants[ordinal].registryId()
                : CompactEbfVariant.COMPACT.registryId();
    }

    /**
     * The namespace must be exactly mekmi and the path must end with compact_implosion_compressor,
     * so longer paths with a prefix also match.
     */
    private static boolean isCompactImplosionCompressor(MachineMenuClient menu) {
        ResourceLocation id = menu.getGuiParams().blockId;
        return id.getNamespace().equals("mekmi")
                && id.getPath().endsWith("compact_implosion_compressor");
    }

    /**
     * The EBF image width comes from the variant's factory width, including for single-lane
     * variants.
     */
    private static int factoryWidth(CompactEbfVariant variant) {
        return variant.factoryGuiWidth();
    }
}
