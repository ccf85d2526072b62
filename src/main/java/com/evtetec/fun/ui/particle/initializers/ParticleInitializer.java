package com.evtetec.fun.ui.particle.initializers;

import com.evtetec.fun.ui.particle.Particle;

import java.util.Random;

/**
 * Interface used to initialize particle properties such as position, velocity, etc.
 */
public interface ParticleInitializer {
    /**
     * Sets a new particle's starting properties using the caller's Random.
     */
    void initParticle(Particle p, Random r);
}
