// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.MachineComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines;

public interface MachineComponent extends IComponent {
    /** A component of the machine's own state; its client data is IComponent's default unless it writes its own. */
    interface ServerOnly extends IComponent {
    }
}
