// Stand-in for Compression Upgrade Kit (icu.kudikan.compressionupgradekit.api.CompressionUpgradeGrade): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.compressionupgradekit.api;

import java.util.Locale;

/** Kit grades, named as mekmi's upgrade grades (it converts with valueOf(name())). */
public enum CompressionUpgradeGrade {
    BASIC,
    ADVANCED,
    ELITE,
    ULTIMATE,
    ABSOLUTE,
    SUPREME,
    COSMIC,
    INFINITE;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
