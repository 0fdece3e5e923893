package com.ralviren.kajol.classes;

import android.view.animation.Interpolator;

/**
 * A damped swing that settles at 1: amplitude sets how fast the swing dies down, frequency how
 * often it swings.
 */
public class Button_Animation implements Interpolator {

    private final double mAmplitude;
    private final double mFrequency;

    public Button_Animation(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
