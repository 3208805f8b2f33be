package app.ui;

import shape.EdgeShape;

/**
 * A plain holder of five sizes; it adds no behaviour to EdgeShape.
 */
public final class CornerState extends EdgeShape implements Cloneable {
    public float startSize;
    public float endSize;
    public float topSize;
    public float bottomSize;
    public float centerSize;
}
