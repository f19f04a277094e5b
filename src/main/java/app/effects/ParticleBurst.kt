/*
 * Simulates and draws a burst of colored circles that appear at random points inside a width by
 * height box, drift, fade and expire, then fade out together once finish is called. Particle state
 * lives in one flat FloatArray of nine floats per particle, with the count live entries packed at
 * the front. spawnParticle appends entries and updateParticles removes dead ones by compacting the
 * array. Spawn rates stay zero until setSize gives an area, and update drives spawning, aging and
 * the final fade before onComplete runs once.
 */
package app.effects

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random

class ParticleBurst(color: Int, density: Float, speed: Float) {
    private val red = Color.red(color)
    private val green = Color.green(color)
    private val blue = Color.blue(color)
    /**
     * Density 8 and speed 20 give a scale of 1; other values scale spawn rate and particle speed
     * linearly.
     */
    private val densityScale = density / 8f
    private val speedScale = speed / 20f

    /**
     * Holds -1 until the first update after finish, which records that update's time as the fade
     * start.
     */
    private var startTime = -1L
    /**
     * Global multiplier applied in draw on top of each particle's own alpha; eases from 1 to 0
     * after finish.
     */
    private var alpha = 1f

    private var width = 0f
    private var height = 0f
    private var fastSpawnRate = 0f
    private var slowSpawnRate = 0f
    /**
     * Carry fractional particles between frames, e.g. a rate of 3 per second at 0.016 s adds 0.048
     * per frame, so one particle spawns about every 21 frames.
     */
    private var fastSpawnAccum = 0f
    private var slowSpawnAccum = 0f
    private var finished = false
    private var onComplete: (() -> Unit)? = null
    /**
     * Unlike finished, which stops spawning and starts the fade, ended stops all further updates
     * once the fade completes.
     */
    private var ended = false

    private var count = 0

    // Per particle: x, y, vx, vy, alpha, fade rate, size, lifetime, age
    private var particles = FloatArray(INITIAL_CAPACITY)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)


    private fun spawnParticle(preset: Preset) {
        ensureCapacity(count + 1)

        val i = count * PARTICLE_MEMBERS
        val angle = Random.nextFloat() * TWO_PI
        // The factor is 1 + (r - 0.5), so speed ranges from 0.5 to 1.5 times the preset speed.
        val speed = preset.getSpeed() * speedScale * (1 + (Random.nextFloat() - 0.5f) * SPEED_VARIANCE * 2)

        particles[i] = Random.nextFloat() * width
        particles[i + 1] = Random.nextFloat() * height
        particles[i + 2] = cos(angle) * speed
        particles[i + 3] = sin(angle) * speed
        // Starts in [0.8, 1.2) and is clamped, so roughly half of the particles start fully
        // opaque.
        particles[i + 4] = (0.8f + Random.nextFloat() * 0.2f * 2).coerceIn(0f, 1f)
        particles[i + 5] = preset.getFadeRate()
        // Size and lifetime each vary from 0.7 to 1.3 times the preset value.
        particles[i + 6] = preset.getSize() * (1f + (Random.nextFloat() - 0.5f) * SIZE_VARIANCE * 2)
        particles[i + 7] = preset.getLifetime() * (1 + (Random.nextFloat() - 0.5f) * LIFETIME_VARIANCE * 2)
        particles[i + 8] = 0f

        count++
    }

    /**
     * Doubles the array, or grows it to the required size if that is larger; copyOf keeps existing
     * particles.
     */
    private fun ensureCapacity(count: Int) {
        val required = count * PARTICLE_MEMBERS
        if (required <= particles.size) {
            return
        }

        var newSize = particles.size * 2
        newSize = newSize.coerceAtLeast(required)
        particles = particles.copyOf(newSize)
    }

    /**
     * Runs 30 frames of 16 ms so the burst first appears already populated, then
     * updateParticles(0f) drops any particle that is already dead without moving it.
     */
    private fun warmUp() {
        repeat(30) {
            spawnOverTime(0.016f)

            for (i in 0 until count) {
                val particleIndex = i * PARTICLE_MEMBERS
                particles[particleIndex + 8] += 0.016f
                particles[particleIndex] += particles[particleIndex + 2] * 0.016f
                particles[particleIndex + 1] += particles[particleIndex + 3] * 0.016f
                particles[particleIndex + 4] = (particles[particleIndex + 4] + particles[particleIndex + 5] * 0.016f)
                    .coerceIn(0f, 1f)
            }
        }

        updateParticles(0f)
    }

    private fun spawnOverTime(deltaSec: Float) {
        fastSpawnAccum += fastSpawnRate * deltaSec
        slowSpawnAccum += slowSpawnRate * deltaSec
        while (fastSpawnAccum >= 1f) {
            fastSpawnAccum -= 1f
            spawnParticle(fastPreset)
        }
        while (slowSpawnAccum >= 1f) {
            slowSpawnAccum -= 1f
            spawnParticle(slowPreset)
        }
    }

    /**
     * Compacts in place, keeping order: if particle 1 of 3 is dead, particle 2 is copied into slot
     * 1 and count becomes 2. Fade rates are negative, so alpha only falls.
     */
    private fun updateParticles(deltaSec: Float) {
        var writeCount = 0

        for (readCount in 0 until count) {
            val readIndex = readCount * PARTICLE_MEMBERS
            val newAge = particles[readIndex + 8] + deltaSec
            val newAlpha = (particles[readIndex + 4] + particles[readIndex + 5] * deltaSec)
                .coerceIn(0f, 1f)

            if (newAge >= particles[readIndex + 7] || newAlpha <= 0f) {
                continue
            }

            val writeIndex = writeCount * PARTICLE_MEMBERS
            if (writeIndex != readIndex) {
                System.arraycopy(particles, readIndex, particles, writeIndex, PARTICLE_MEMBERS)
            }

            particles[writeIndex] += particles[writeIndex + 2] * deltaSec
            particles[writeIndex + 1] += particles[writeIndex + 3] * deltaSec
            particles[writeIndex + 4] = newAlpha
            particles[writeIndex + 8] = newAge

            writeCount++
        }

        count = writeCount
    }

    fun draw(canvas: Canvas, x: Float, y: Float) {
        if (width <= 0f || height <= 0f || count == 0) {
            return
        }

        canvas.save()
        canvas.clipRect(x, y, x + width, y + height)

        for (i in 0 until count) {
            val index = i * PARTICLE_MEMBERS
            // E.g. particle alpha 0.9 with global alpha 0.5 gives 114.
            val alpha = (particles[index + 4] * this.alpha * 255)
                .toInt()
                .coerceIn(0, 255)

            if (alpha <= 0) {
                continue
            }

            paint.color = Color.argb(alpha, red, green, blue)
            // Radius is three times the size, e.g. 0.75 for a fast particle before variance.
            canvas.drawCircle(
                x + particles[index],
                y + particles[index + 1],
                particles[index + 6] * 3f,
                paint
            )
        }

        canvas.restore()
    }

    fun getAlpha(): Float {
        return alpha
    }

    fun setSize(x: Float, y: Float) {
        // Taken before width and height change, so warm-up runs only on the first change from
        // empty to a positive size, while not finished and with no particles.
        val wasEmpty = width <= 0f || height <= 0f

        if (x == width && y == height) {
            return
        }

        width = x
        height = y

        val area = x * y
        // E.g. a 100 by 100 area at density 8 gives 0.013 × 10000 = 130 fast particles per second,
        // never fewer than 3.
        fastSpawnRate = max(MIN_FAST_SPAWN_RATE, fastPreset.getDensity() * area * densityScale)
        slowSpawnRate = max(MIN_SLOW_SPAWN_RATE, area * slowPreset.getDensity() * densityScale)

        if (wasEmpty && x > 0f && y > 0f && !finished && count == 0) {
            warmUp()
        }
    }

    /**
     * Later calls are ignored. Existing particles move ten times faster and fade six times faster,
     * and update stops spawning new ones.
     */
    fun finish(onComplete: () -> Unit) {
        if (finished) {
            return
        }

        finished = true
        startTime = -1
        this.onComplete = onComplete

        for (i in 0 until count) {
            val index = i * PARTICLE_MEMBERS
            particles[index + 2] *= 10f
            particles[index + 3] *= 10f
            particles[index + 5] *= 6f
        }
    }

    /**
     * time must use the same unit as FADE_DURATION. Halfway through the fade, fadeAmount is 0.5
     * and alpha is 0.25.
     */
    fun update(deltaSec: Float, time: Long) {
        if (ended) {
            return
        }

        if (!finished) {
            spawnOverTime(deltaSec)
        }

        updateParticles(deltaSec)

        if (!finished) {
            return
        }

        if (startTime < 0) {
            startTime = time
        }

        val fadeAmount = ((time - startTime) / FADE_DURATION.toFloat()).coerceIn(0f, 1f)
        val inverse = 1f - fadeAmount
        alpha = inverse * inverse

        if (fadeAmount < 1f) {
            return
        }

        // Clears all particles and invokes the callback exactly once, then drops it.
        ended = true
        count = 0
        onComplete?.invoke()
        onComplete = null
    }

    private class Preset(
        private val lifetime: Float,
        private val speed: Float,
        private val size: Float,
        private val fadeRate: Float,
        private val density: Float,
    ) {
        fun getFadeRate() = fadeRate

        fun getDensity() = density

        fun getLifetime() = lifetime

        fun getSize() = size

        fun getSpeed() = speed
    }

    companion object {
        private const val PARTICLE_MEMBERS = 9
        private const val INITIAL_CAPACITY = 64 * PARTICLE_MEMBERS

        private const val FADE_DURATION = 450L

        private const val MIN_FAST_SPAWN_RATE = 3f
        private const val MIN_SLOW_SPAWN_RATE = 1.5f

        private const val SPEED_VARIANCE = 0.5f
        private const val LIFETIME_VARIANCE = 0.3f
        private const val SIZE_VARIANCE = 0.3f

        private val TWO_PI = Math.PI.toFloat() * 2f

        private val fastPreset = Preset(
            lifetime = 1.6f,
            speed = 8f,
            size = 0.25f,
            fadeRate = -0.25f,
            density = 0.013f,
        )

        private val slowPreset = Preset(
            lifetime = 1.2f,
            speed = 12f,
            size = 0.18f,
            fadeRate = -0.3f,
            density = 0.007f,
        )
    }
}
