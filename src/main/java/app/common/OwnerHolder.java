package app.common;

/**
 * Holds an owner object and the kind of holder it is.
 */
public class OwnerHolder {
    public final int kind;
    public final Object owner;

    public OwnerHolder(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
