/*
 * Set-up calls add either an initializer, run on each particle as it is made, or a modifier,
 * shared by all particles and run on every update. emit, emitWithGravity and oneShot first turn
 * the emitter view into a rectangle, line or point in the content view's coordinates, then start a
 * frame loop on a main-thread Handler. Each onFrame turns elapsed time and the current rate into
 * new particles, updates and prunes the living ones, and redraws a full-size ParticleField overlay
 * added to the content view. The field doubles as the loop's running flag: startLoop adds it only
 * when it is null, and onFrame removes and clears it once nothing is left.
 */
package com.evtetec.fun.ui.particle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.fun.ui.particle.initializers.ParticleInitializer;
import com.evtetec.fun.ui.particle.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Emits copies of one image from a view and draws them flying over the activity's content. The
 * set-up calls (speeds, rotation, acceleration, scale, fade, modifiers) apply to each new
 * particle; emit, emitWithGravity and oneShot start it. Speeds are given in dp per millisecond,
 * acceleration in dp per millisecond squared at an angle in degrees (90 is down), rotation speeds
 * in degrees per second. At most maxParticles are alive at once; each lives timeToLive ms. Once
 * emitting has stopped and the last particle is gone, the drawing layer is taken away.
 */
public class ParticleSystem {

    /**
     * 16 ms between frames, about 62 frames a second.
     */
    private static final long FRAME_MILLIS = 16;

    private final ViewGroup parentView;
    private final int maxParticles;
    private final long timeToLive;
    private final Bitmap image;
    /**
     * Screen density, the pixels per dp. At 2.0, a speed of 0.1 dp/ms becomes 0.2 px/ms, which is
     * 200 px a second.
     */
    private final float dpToPx;
    private final Random random = new Random();

    private final List<ParticleInitializer> initializers = new ArrayList<>();
    private final List<ParticleModifier> modifiers = new ArrayList<>();
    /**
     * The living particles; onFrame, spawn and ParticleField.onDraw all touch this list on the
     * main thread.
     */
    private final List<Particle> particles = new ArrayList<>();

    /**
     * Emitter bounds relative to the content view; equal left and right, or equal top and bottom,
     * pin that coordinate.
     */
    private int emitterLeft;
    private int emitterRight;
    private int emitterTop;
    private int emitterBottom;

    private boolean emitting;
    /**
     * startRate is the per-second rate from the emit call. maxRate and rampMillis stay 0, which
     * means no ramp, unless setMaxParticlesPerSecond is called.
     */
    private float startRate;
    private int maxRate;
    private long rampMillis;
    private long emitStart;
    /**
     * -1 when emitting has no set end.
     */
    private long emitEnd;
    private long lastFrame;
    /**
     * The fractional count of particles still owed, carried from frame to frame.
     */
    private float pending;

    /**
     * Non-null only while the frame loop runs.
     */
    private ParticleField field;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        // The resource drawable is turned into a bitmap once; every particle draws that one image.
        this(activity, maxParticles, toBitmap(activity.getResources().getDrawable(drawableRedId)), timeToLive);
    }

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        // The activity's content frame, which the overlay is added to.
        this.parentView = (ViewGroup) activity.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.image = bitmap;
        this.timeToLive = timeToLive;
        this.dpToPx = activity.getResources().getDisplayMetrics().density;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, and createBitmap needs sizes above 0,
        // hence the floor of 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private float randomIn(float min, float max) {
        // Uniform between the bounds: randomIn(2, 6) with nextFloat 0.25 gives 3.
        return min + random.nextFloat() * (max - min);
    }

    public ParticleSystem setSpeedByComponentsRange(final float speedMinX, final float speedMaxX,
                                                    final float speedMinY, final float speedMaxY) {
        initializers.add(new ParticleInitializer() {
            @Override
            public void initParticle(Particle p, Random r) {
                // Each particle's speed is converted from dp to px using the density.
                p.speedX = randomIn(speedMinX, speedMaxX) * dpToPx;
                p.speedY = randomIn(speedMinY, speedMaxY) * dpToPx;
            }
        });
        return this;
    }

    public ParticleSystem setRotationSpeedRange(final float minRotationSpeed, final float maxRotationSpeed) {
        initializers.add(new ParticleInitializer() {
            @Override
            public void initParticle(Particle p, Random r) {
                // Degrees per second, used as given with no density factor.
                p.rotationSpeed = randomIn(minRotationSpeed, maxRotationSpeed);
            }
        });
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return setRotationSpeedRange(rotationSpeed, rotationSpeed);
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        // Split into x and y once, here. Angle 90 gives cos 0 and sin 1, so all of it points down;
        // 0.001 dp/ms² at density 3 becomes 0.003 px/ms² on y.
        final float accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle))) * dpToPx;
        final float accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle))) * dpToPx;
        initializers.add(new ParticleInitializer() {
            @Override
            public void initParticle(Particle p, Random r) {
                p.accelerationX = accelerationX;
                p.accelerationY = accelerationY;
            }
        });
        return this;
    }

    public ParticleSystem setScaleRange(final float minScale, final float maxScale) {
        initializers.add(new ParticleInitializer() {
            @Override
            public void initParticle(Particle p, Random r) {
                p.scale = randomIn(minScale, maxScale);
            }
        });
        return this;
    }

    public ParticleSystem setInitialRotationRange(final int minAngle, final int maxAngle) {
        initializers.add(new ParticleInitializer() {
            @Override
            public void initParticle(Particle p, Random r) {
                // The bound is one above the span, so both ends can come out: 0 to 360 draws from
                // nextInt(361). If maxAngle is below minAngle, the bound is 0 or less, which
                // nextInt rejects.
                p.initialRotation = minAngle + r.nextInt(maxAngle - minAngle + 1);
            }
        });
        return this;
    }

    /**
     * Particles fade to nothing over the last millis of their life.
     */
    public ParticleSystem setFadeOut(final long millis) {
        modifiers.add(new ParticleModifier() {
            @Override
            public void apply(Particle particle, long miliseconds) {
                // With timeToLive 1000 and millis 200, at age 900 there are 100 ms left, so alpha
                // is 255 * 100 / 200 = 127; before age 800 it stays 255.
                long left = timeToLive - miliseconds;
                particle.alpha = left >= millis ? 255 : (int) (255 * Math.max(0, left) / millis);
            }
        });
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        // Modifiers run after update has set position and rotation, in the order they were added.
        // All particles share this list, so a modifier added later also acts on those already
        // flying.
        modifiers.add(modifier);
        return this;
    }

    /**
     * The emitting rate then rises steadily from the rate given to emit up to maxPerSecond, which
     * it reaches rampMillis after emitting starts.
     */
    public ParticleSystem setMaxParticlesPerSecond(int maxPerSecond, long rampMillis) {
        // Read on every frame, so this may be set before or during emitting. For example, emitting
        // at 10 per second with 50 over 2000 ms gives 30 per second after one second.
        this.maxRate = maxPerSecond;
        this.rampMillis = rampMillis;
        return this;
    }

    /**
     * Emits from the centre of emitter for emittingMillis.
     */
    public void emit(View emitter, int particlesPerSecond, int emittingMillis) {
        // The emitter's position is read once, here; later moves of the view are not followed.
        setEmitter(emitter, Gravity.CENTER);
        startEmitting(particlesPerSecond, emittingMillis);
    }

    /**
     * Emits from the centre of emitter until stopEmitting.
     */
    public void emit(View emitter, int particlesPerSecond) {
        setEmitter(emitter, Gravity.CENTER);
        // -1 tells startEmitting there is no end time.
        startEmitting(particlesPerSecond, -1);
    }

    /**
     * Emits from the side of emitter that gravity names (or its centre) until stopEmitting.
     */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        setEmitter(emitter, gravity);
        startEmitting(particlesPerSecond, -1);
    }

    /**
     * Sends out count particles at once from the centre of emitter.
     */
    public void oneShot(View emitter, int count) {
        setEmitter(emitter, Gravity.CENTER);
        // emitting is left as it was, so unless another emit is running the loop ends once these
        // particles die. Any particles beyond maxParticles are dropped by spawn.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < count; i++) {
            spawn(now);
        }
        startLoop(now);
    }

    /**
     * No new particles; those in the air live out their time.
     */
    public void stopEmitting() {
        // onFrame stops spawning on its next run and removes the overlay once the list is empty.
        emitting = false;
    }

    private void setEmitter(View emitter, int gravity) {
        // Both window positions are read so that their difference places the emitter in the
        // content view, where the overlay draws.
        int[] parentLocation = new int[2];
        int[] location = new int[2];
        parentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(location);
        int left = location[0] - parentLocation[0];
        int top = location[1] - parentLocation[1];
        int right = left + emitter.getWidth();
        int bottom = top + emitter.getHeight();
        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;

        emitterLeft = left;
        emitterRight = right;
        emitterTop = top;
        emitterBottom = bottom;
        // Gravity shrinks the rectangle. TOP or BOTTOM keeps only that edge, LEFT or RIGHT only
        // that side, and both make a corner point. An axis with no gravity is centred only when
        // the other axis has no edge either. A 100 by 40 view at (10, 20) with TOP emits along y
        // 20 from x 10 to 110; with CENTER it emits from the single point (60, 40).
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP) {
            emitterBottom = top;
        } else if (vertical == Gravity.BOTTOM) {
            emitterTop = bottom;
        } else if (horizontal != Gravity.LEFT && horizontal != Gravity.RIGHT) {
            emitterTop = centerY;
            emitterBottom = centerY;
        }
        if (horizontal == Gravity.LEFT) {
            emitterRight = left;
        } else if (horizontal == Gravity.RIGHT) {
            emitterLeft = right;
        } else if (vertical != Gravity.TOP && vertical != Gravity.BOTTOM) {
            emitterLeft = centerX;
            emitterRight = centerX;
        }
    }

    private void startEmitting(int particlesPerSecond, int emittingMillis) {
        long now = SystemClock.uptimeMillis();
        startRate = particlesPerSecond;
        emitStart = now;
        // A negative emittingMillis means no end.
        emitEnd = emittingMillis < 0 ? -1 : now + emittingMillis;
        emitting = true;
        // The first particle leaves at once.
        pending = 1;
        startLoop(now);
    }

    private void startLoop(long now) {
        // A second emit while the loop runs reuses it; lastFrame is reset only when a new loop
        // begins.
        if (field == null) {
            field = new ParticleField(parentView.getContext());
            parentView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            lastFrame = now;
            // Posted, so the first frame runs on a later turn of the main looper.
            handler.post(frame);
        }
    }

    private float currentRate(long now) {
        // With no ramp, or when maxRate is not above the start rate, the rate stays constant.
        if (maxRate <= startRate || rampMillis <= 0) {
            return startRate;
        }
        // Capped at 1, so the rate holds at maxRate once the ramp is over.
        float fraction = Math.min(1f, (float) (now - emitStart) / rampMillis);
        return startRate + (maxRate - startRate) * fraction;
    }

    private void spawn(long now) {
        // Over the cap, the particle is not made; onFrame still counts it as spent, so it is not
        // made up later.
        if (particles.size() >= maxParticles) {
            return;
        }
        Particle particle = new Particle(image);
        // Initializers run in the order they were added, so a later call that sets the same field
        // wins.
        for (ParticleInitializer initializer : initializers) {
            initializer.initParticle(particle, random);
        }
        // A point emitter gives a fixed coordinate; otherwise the coordinate is uniform across the
        // edge or rectangle.
        float x = emitterLeft == emitterRight ? emitterLeft : randomIn(emitterLeft, emitterRight);
        float y = emitterTop == emitterBottom ? emitterTop : randomIn(emitterTop, emitterBottom);
        particle.activate(x, y, now, timeToLive, modifiers);
        particles.add(particle);
    }

    private void onFrame() {
        long now = SystemClock.uptimeMillis();
        // A timed emit stops at its end time even while particles are still alive.
        if (emitting && emitEnd >= 0 && now >= emitEnd) {
            emitting = false;
        }
        if (emitting) {
            // At 30 per second and a 16 ms frame this adds 0.48, so a particle leaves about every
            // second or third frame and the fraction carries over.
            pending += currentRate(now) * (now - lastFrame) / 1000f;
            while (pending >= 1) {
                spawn(now);
                pending -= 1;
            }
        }
        // Updated even when not emitting, so a later emit on the running loop does not count idle
        // frames.
        lastFrame = now;

        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            // update returns false once a particle is older than timeToLive; it is dropped before
            // drawing.
            if (!iterator.next().update(now)) {
                iterator.remove();
            }
        }
        // Asks for onDraw on the overlay, which draws the survivors.
        field.invalidate();

        // The loop goes on while emitting or while any particle lives. Otherwise the overlay is
        // removed and field cleared, so the next emit starts a fresh loop.
        if (emitting || !particles.isEmpty()) {
            handler.postDelayed(frame, FRAME_MILLIS);
        } else {
            parentView.removeView(field);
            field = null;
        }
    }

    /**
     * The layer over the content that the particles are drawn on.
     */
    private class ParticleField extends View {

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawn in spawn order, so newer particles cover older ones.
            for (Particle particle : particles) {
                particle.draw(canvas);
            }
        }
    }
}
