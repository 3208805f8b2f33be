package app.ui;

import com.google.android.material.shape.EdgeTreatment;

/**
 * A plain holder of five sizes; it adds no behaviour to EdgeTreatment.
 */
public final class CornerState extends EdgeTreatment implements Cloneable {
    public float startSize;
    public float endSize;
    public float topSize;
    public float bottomSize;
    public float centerSize;
}
