/*
 * Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler makes
 * for each app (the getters of instance binding adapters): the app has none, so it is empty.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
