package icu.kudikan.mekmi.client.gui;

import icu.kudikan.mekmi.MekmiTestWorld;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;

/** A world with a connected player who places machines, opens them by right click and reads and clicks their screens. */
final class ScreenKit {
    final ServerLevel level = MekmiTestWorld.level();
    final ServerPlayer player = MekmiTestWorld.player(level);
    private int next;

    @SuppressWarnings("unchecked")
    <T extends BlockEntity> T place(Item item) {
        BlockPos pos = new BlockPos(next, 64, 0);
        next += 4;
        return (T) MekmiTestWorld.place(level, pos, item, player, Direction.NORTH);
    }

    void power(BlockEntity be, int fe) {
        level.getCapability(Capabilities.EnergyStorage.BLOCK, be.getBlockPos(), Direction.UP).receiveEnergy(fe, false);
    }

    /** Right-clicks the machine as the player: the server opens its menu and the client its screen. */
    @SuppressWarnings("unchecked")
    <S extends Screen> S open(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos, Direction.UP));
        return (S) Minecraft.getInstance().screen;
    }

    /** Server ticks, each followed by a client tick (the open screen's tick and the client tick events). */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MekmiTestWorld.tick(level, 1);
            Minecraft.getInstance().tick();
        }
    }

    static GuiGraphics render(Screen screen, int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height);
        screen.render(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    static List<String> texts(GuiGraphics graphics) {
        return graphics.strings.stream().map(s -> s.component() == null ? s.text() : flat(s.component())).toList();
    }

    /** A component as text, a translation shown as key(args) since the run has no language file. */
    static String flat(Component component) {
        StringBuilder text = new StringBuilder();
        if (component.getContents() instanceof TranslatableContents t) {
            text.append(t.getKey());
            if (t.getArgs().length > 0) {
                text.append(Arrays.stream(t.getArgs()).map(a -> a instanceof Component c ? flat(c) : String.valueOf(a))
                        .collect(Collectors.joining(", ", "(", ")")));
            }
        } else {
            text.append(component.getContents().getText());
        }
        component.getSiblings().forEach(sibling -> text.append(flat(sibling)));
        return text.toString();
    }

    /** The screen's elements and those of its open windows, children included, of the named class. */
    static List<AbstractWidget> find(GuiMekanism<?> screen, String simpleName) {
        List<AbstractWidget> found = new ArrayList<>();
        List<GuiElement> all = new ArrayList<>(screen.getElements());
        all.addAll(screen.getWindows());
        for (int i = 0; i < all.size(); i++) {
            all.addAll(all.get(i).children());
        }
        for (GuiElement element : all) {
            if (element.getClass().getSimpleName().equals(simpleName) && !found.contains(element)) {
                found.add(element);
            }
        }
        return found;
    }

    static AbstractWidget one(GuiMekanism<?> screen, String simpleName, int index) {
        return find(screen, simpleName).get(index);
    }

    /** Clicks the middle of a widget as the mouse does (press, then release). */
    static boolean click(Screen screen, AbstractWidget widget, int button) {
        double x = widget.getX() + widget.getWidth() / 2.0;
        double y = widget.getY() + widget.getHeight() / 2.0;
        boolean handled = screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
        return handled;
    }

    /** The tooltip lines shown with the mouse over the widget. */
    static List<String> tooltip(Screen screen, AbstractWidget widget) {
        GuiGraphics graphics = render(screen, widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
        return graphics.tooltips.stream().flatMap(List::stream).map(ScreenKit::flat).toList();
    }
}
