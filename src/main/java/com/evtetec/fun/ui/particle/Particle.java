package com.evtetec.fun.ui.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evtetec.fun.ui.particle.modifiers.ParticleModifier;

import java.util.List;

/**
 * One image flying out of a ParticleSystem. Initializers set its start values, modifiers change
 * them as it ages, and update moves it for the time since it was emitted. Speeds are in pixels per
 * millisecond, accelerations in pixels per millisecond squared, rotation speed in degrees per
 * second; alpha runs from 0 to 255.
 */
public class Particle {

    public float scale = 1f;
    public int alpha = 255;
    public float initialRotation;
    public float rotationSpeed;
    public float speedX;
    public float speedY;
    public float accelerationX;
    public float accelerationY;

    float x;
    float y;
    float rotation;

    private final Bitmap image;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private float startX;
    private float startY;
    private long startTime;
    private long timeToLive;
    private List<ParticleModifier> modifiers;

    public Particle(Bitmap image) {
        this.image = image;
    }

    /**
     * Puts the particle, centred, on the emitting point and starts its life at startTime.
     */
    void activate(float emitX, float emitY, long startTime, long timeToLive, List<ParticleModifier> modifiers) {
        this.startX = emitX - image.getWidth() / 2f;
        this.startY = emitY - image.getHeight() / 2f;
        this.x = startX;
        this.y = startY;
        this.rotation = initialRotation;
        this.startTime = startTime;
        this.timeToLive = timeToLive;
        this.modifiers = modifiers;
    }

    /**
     * Moves the particle to its place at time now. False once its time to live is over.
     */
    boolean update(long now) {
        long age = now - startTime;
        if (age > timeToLive) {
            return false;
        }
        x = startX + speedX * age + accelerationX * age * age / 2f;
        y = startY + speedY * age + accelerationY * age * age / 2f;
        rotation = initialRotation + rotationSpeed * age / 1000f;
        for (ParticleModifier modifier : modifiers) {
            modifier.apply(this, age);
        }
        return true;
    }

    void draw(Canvas canvas) {
        float halfWidth = image.getWidth() / 2f;
        float halfHeight = image.getHeight() / 2f;
        matrix.reset();
        matrix.postRotate(rotation, halfWidth, halfHeight);
        matrix.postScale(scale, scale, halfWidth, halfHeight);
        matrix.postTranslate(x, y);
        paint.setAlpha(alpha);
        canvas.drawBitmap(image, matrix, paint);
    }
}
