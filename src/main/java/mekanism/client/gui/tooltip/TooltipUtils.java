package mekanism.client.gui.tooltip;

import java.util.List;

import mekanism.api.text.ILangEntry;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class TooltipUtils {
	private TooltipUtils() {
	}

	public static Tooltip create(Component component) {
		return Tooltip.create(component);
	}

	public static Tooltip create(ILangEntry entry) {
		return create(entry.translate());
	}

	public static Tooltip create(List<Component> components) {
		// Entries are joined with a newline between them and none before the first. An empty list
		// yields a tooltip of the empty component alone.
		Component tooltip = Component.empty();
		for (int i = 0; i < components.size(); i++) {
			if (i > 0) {
				tooltip = tooltip.copy().append(Component.literal("\n"));
			}
			tooltip = tooltip.copy().append(components.get(i));
		}
		return create(tooltip);
	}
}
