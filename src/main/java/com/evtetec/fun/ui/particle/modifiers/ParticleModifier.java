package com.evtetec.fun.ui.particle.modifiers;

import com.evtetec.fun.ui.particle.Particle;

/**
 * Interface used to alter particles over their age
 */
public interface ParticleModifier {
    /**
     * Changes a particle as it ages; the time is in milliseconds.
     */
    void apply(Particle particle, long miliseconds);
}
