package androidx.databinding;

/**
 * The component interface that DataBinderMapper and DataBindingUtil take. The data binding
 * compiler of a Gradle build generates it with one getter for each class of instance binding
 * adapters; this app declares none, so it has no members.
 */
public interface DataBindingComponent {
}
