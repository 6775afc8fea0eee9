// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.conditions.ICondition): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.common.conditions;

public interface ICondition {
}
