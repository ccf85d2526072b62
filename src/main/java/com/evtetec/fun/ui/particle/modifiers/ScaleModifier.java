package com.evtetec.fun.ui.particle.modifiers;

import com.evtetec.fun.ui.particle.Particle;

/**
 * Scales a particle from initialScale to finalScale between startMillis and endMillis of its
 * life; before that it keeps initialScale, after it finalScale.
 */
public class ScaleModifier implements ParticleModifier {

    private final float initialScale;
    private final float finalScale;
    private final long startMillis;
    private final long endMillis;

    public ScaleModifier(float initialScale, float finalScale, long startMillis, long endMillis) {
        this.initialScale = initialScale;
        this.finalScale = finalScale;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        if (miliseconds <= startMillis) {
            particle.scale = initialScale;
        } else if (miliseconds >= endMillis) {
            particle.scale = finalScale;
        } else {
            float fraction = (float) (miliseconds - startMillis) / (endMillis - startMillis);
            particle.scale = initialScale + (finalScale - initialScale) * fraction;
        }
    }
}
