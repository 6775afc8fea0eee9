// Stand-in for Mekanism (mekanism.common.MekanismLang): only what mekmi calls; written from mekmi's callers.
package mekanism.common;

import mekanism.api.text.ILangEntry;

public enum MekanismLang implements ILangEntry {
    AUTO_EJECT("gui", "auto_eject"),
    AUTO_SORT("gui", "factory.auto_sort"),
    EMPTY("gui", "empty"),
    HOLD_FOR_DESCRIPTION("tooltip", "hold_for_description"),
    HOLD_FOR_DETAILS("tooltip", "hold_for_details"),
    MAX_OUTPUT("gui", "max_output"),
    NEEDED("gui", "needed"),
    NO_OWNER("gui", "no_owner"),
    OWNER("gui", "owner"),
    REDSTONE_CONTROL_DISABLED("gui", "redstone_control.disabled"),
    REDSTONE_CONTROL_HIGH("gui", "redstone_control.high"),
    REDSTONE_CONTROL_LOW("gui", "redstone_control.low"),
    SECURITY("gui", "security"),
    SIDE_CONFIG("gui", "configuration.side"),
    SIDE_CONFIG_CLEAR("gui", "configuration.side.clear"),
    STORING("gui", "storing"),
    TRANSPORTER_CONFIG("gui", "configuration.transporter"),
    UPGRADES("gui", "upgrades"),
    UPGRADES_SUPPORTED("gui", "upgrades.supported"),
    UPGRADE_COUNT("gui", "upgrades.amount"),
    UPGRADE_NO_SELECTION("gui", "upgrades.no_selection"),
    UPGRADE_TYPE("gui", "upgrades.type"),
    UPGRADE_UNINSTALL("gui", "upgrades.uninstall"),
    UPGRADE_UNINSTALL_TOOLTIP("gui", "upgrades.uninstall.tooltip"),
    USING("gui", "using");

    private final String key;

    MekanismLang(String type, String path) {
        this.key = type + ".mekanism." + path;
    }

    @Override
    public String getTranslationKey() {
        return key;
    }
}
