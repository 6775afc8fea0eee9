/*
 * Checks the Mekanism toggle in the mod config and logs whether integration is on; init registers
 * nothing itself and returns early when disabled.
 */
package icu.kudikan.mekmi.integration.mekanism;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.config.MekmiConfig;

public final class MekanismIntegration {
    private MekanismIntegration() {
    }

    public static void init() {
        if (!MekmiConfig.INSTANCE.enableMekanismIntegration.getAsBoolean()) {
            Mekmi.LOGGER.info("Mekanism integration is disabled by configuration");
            return;
        }

        Mekmi.LOGGER.info("Mekanism integration enabled; chemical capabilities will be registered with Mekmi machines");
    }
}
