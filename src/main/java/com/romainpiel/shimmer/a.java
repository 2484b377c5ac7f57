package com.romainpiel.shimmer;

// Styleable attribute ids of ShimmerView
public final class a {
    public static final int[] ShimmerView = { 2130969193 };
    /**
     * Position of reflectionColor inside the ShimmerView array above.
     */
    public static final int ShimmerView_reflectionColor = 0;
}
