package motion

import androidx.core.math.MathUtils
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.milarix.phonemouse.hid.HidController
import kotlin.math.abs

/**
 * Turns gyroscope rate readings into relative mouse moves sent through HidController while active
 * is true, carrying fractional pixels in accumX and accumY so slow turns still add up to whole
 * moves.
 */
class GyroMouse(context: Context) : SensorEventListener {
    @JvmField val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    @JvmField val gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

    @JvmField var active = false
    var sensitivity = 1.0f
    @JvmField var invertX = false
    @JvmField var invertY = false

    private val noiseThreshold = 0.045f
    private val maxStepPixels = 90f
    var lastTimestamp = 0L
    var lastSendTime = 0L
    var smoothedRateX = 0f
    var smoothedRateY = 0f
    var accumX = 0f
    var accumY = 0f
    var biasX = 0f
    var biasY = 0f
    @JvmField var calibrating = false
    /**
     * Holds X and Y readings in alternating slots, and the averaging loop reads them in pairs, so
     * the list size must stay even.
     */
    @JvmField val calibrationSamples = ArrayList<Float>(64)

    /**
     * Keeps the bias and smoothed rates; stop also zeroes the smoothed rates, so a restart does
     * not resume earlier motion.
     */
    fun reset() {
        active = false
        accumX = 0f
        accumY = 0f
        lastTimestamp = 0L
    }

    fun stop() {
        sensorManager.unregisterListener(this)
        reset()
        accumX = 0f
        accumY = 0f
        lastTimestamp = 0L
        smoothedRateX = 0f
        smoothedRateY = 0f
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (!active) return
        val values = event.values
        if (values.size < 2) return

        // Gyroscope axis 0 drives vertical motion and axis 1 drives horizontal motion.
        val rawRateY = values[0]
        val rawRateX = values[1]

        // Collect 20 sample pairs and use their average as the resting bias.
        if (calibrating) {
            calibrationSamples.add(rawRateX)
            calibrationSamples.add(rawRateY)
            // 40 entries are 20 X/Y pairs, and every calibration event returns early, so no motion
            // is sent while calibrating.
            if (calibrationSamples.size >= 40) {
                var sumX = 0f
                var sumY = 0f
                var i = 0
                while (i < calibrationSamples.size) {
                    sumX += calibrationSamples[i]
                    sumY += calibrationSamples[i + 1]
                    i += 2
                }
                val count = (calibrationSamples.size / 2).toFloat()
                biasX = sumX / count
                biasY = sumY / count
                calibrationSamples.clear()
                calibrating = false
            }
            return
        }

        val timestamp = event.timestamp
        // The first event after a reset has no previous timestamp, so a 16 ms step is assumed;
        // later nanosecond gaps are clamped to 2–50 ms, so a 0.2 s stall counts as 0.05 s.
        val deltaSeconds = if (lastTimestamp == 0L) {
            0.016f
        } else {
            MathUtils.clamp(((timestamp - lastTimestamp) / 1e9).toFloat(), 0.002f, 0.05f)
        }
        lastTimestamp = timestamp

        val gatedX = applyDeadzone(rawRateX - biasX)
        val gatedY = applyDeadzone(rawRateY - biasY)

        // Each event moves 38% toward the new rate: a steady 1.0 from rest gives 0.38, then
        // 0.6156.
        smoothedRateX = smoothedRateX * 0.62f + gatedX * 0.38f
        smoothedRateY = smoothedRateY * 0.62f + gatedY * 0.38f

        // Example: smoothed 0.1 with sensitivity 1 gives 135 px/s, which over 16 ms adds 2.16 px,
        // capped at 90 px per event.
        val velocityX = smoothedRateX * 1350f * sensitivity
        val velocityY = smoothedRateY * 1350f * sensitivity
        val signedX = if (invertX) -velocityX else velocityX
        val signedY = if (invertY) -velocityY else velocityY

        accumX += MathUtils.clamp(signedX * deltaSeconds, -maxStepPixels, maxStepPixels)
        accumY += MathUtils.clamp(signedY * deltaSeconds, -maxStepPixels, maxStepPixels)

        // toInt truncates toward zero, so 2.16 sends 2 and keeps 0.16, while -0.9 sends nothing
        // yet.
        val outX = accumX.toInt()
        val outY = accumY.toInt()
        if (outX == 0 && outY == 0) return

        val now = System.currentTimeMillis()
        // Sends at most once per 8 ms, and skipped amounts stay in the accumulators for a later
        // send.
        if (now - lastSendTime < 8L) return
        lastSendTime = now

        accumX -= outX
        accumY -= outY
        HidController.moveRelative(outX, outY)
    }

    // Zeroes small rates and shifts larger ones toward zero by the threshold.
    private fun applyDeadzone(value: Float): Float {
        // With the 0.045 threshold, 0.03 becomes 0, 0.1 becomes 0.055 and -0.1 becomes -0.055.
        return if (abs(value) < noiseThreshold) 0f else value - (noiseThreshold * Math.signum(value))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
