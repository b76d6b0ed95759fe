// Stand-in for the androidx data binding runtime (databinding-runtime, not served by any registry).
package androidx.databinding;

/** Supplies the binding adapters that generated bindings call. */
public interface DataBindingComponent {
}
