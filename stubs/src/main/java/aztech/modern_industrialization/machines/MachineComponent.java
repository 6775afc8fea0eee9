// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.MachineComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines;

public interface MachineComponent extends IComponent {
    /** A component whose state is not sent to the client. */
    interface ServerOnly extends IComponent {
    }
}
