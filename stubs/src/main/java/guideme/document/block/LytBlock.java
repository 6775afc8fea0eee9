// Stand-in for GuideME (guideme.document.block.LytBlock): only what mekmi calls; written from mekmi's callers.
package guideme.document.block;

/** A block-level node of a guide page. */
public abstract class LytBlock {
}
