package android.arch.lifecycle;

/**
 * Supplies an ActivityHolder2 instance through get.
 */
public abstract interface Provider {

    ActivityHolder2 get();
}
