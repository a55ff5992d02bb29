package app.tvui;

import shared.SharedConstants;

/**
 * Holds one value, SharedConstants.DEFAULT. It is set at construction and never changed.
 */
public final class ObjectHolder {
    public final Object value = SharedConstants.DEFAULT;
}
