// Stand-in for Modern Industrialization (aztech.modern_industrialization.pipes.api.PipeEndpointType): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.pipes.api;

public enum PipeEndpointType {
    PIPE,
    BLOCK_IN,
    BLOCK_IN_OUT,
    BLOCK_OUT
}
