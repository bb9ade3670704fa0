package dev.zalvidor.client.module.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Locale;

/** A slider: a number kept on its step grid within min..max. */
public class NumberSetting extends Setting<Double> {
    private final double min;
    private final double max;
    private final double step;
    private final String unit;

    public NumberSetting(String id, String name, double defaultValue, double min, double max, double step) {
        this(id, name, defaultValue, min, max, step, "");
    }

    /** The unit is appended to the shown value as written, so " s" keeps its space and "%" none. */
    public NumberSetting(String id, String name, double defaultValue, double min, double max, double step, String unit) {
        super(id, name, defaultValue);
        this.min = min;
        this.max = max;
        this.step = step;
        this.unit = unit;
    }

    /**
     * Null, NaN and infinities are ignored. Anything else is rounded to the nearest step counted
     * from min and then clamped, so the result always lies within min..max: with min 0.15, max
     * 0.95 and step 0.2, 100 becomes 0.95 and 0.5 becomes 0.55.
     */
    @Override
    public void set(Double value) {
        if (value == null || !Double.isFinite(value)) return;
        double snapped = step > 0 ? min + Math.round((value - min) / step) * step : value;
        // Rounding at 1e-9 drops the binary noise of the step arithmetic (0.15 + 2 * 0.2).
        snapped = Math.rint(snapped * 1e9) / 1e9;
        super.set(Math.max(min, Math.min(max, snapped)));
    }

    public double min() {
        return min;
    }

    public double max() {
        return max;
    }

    public float floatValue() {
        return get().floatValue();
    }

    public int intValue() {
        return (int) Math.round(get());
    }

    /** The value with as many decimals as the step has, then the unit: "1.05x", "8", "2.5 s". */
    public String display() {
        int decimals = Math.max(0, BigDecimal.valueOf(step).stripTrailingZeros().scale());
        return String.format(Locale.ROOT, "%." + decimals + "f", get()) + unit;
    }

    /** Where the value sits between min (0) and max (1). */
    public double fraction() {
        return max > min ? (get() - min) / (max - min) : 0;
    }

    /** Sets the value at this point between min and max, snapped like set. */
    public void setFraction(double fraction) {
        set(min + fraction * (max - min));
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }

    /** A JSON number goes through set, so it is snapped and clamped; NaN and infinities are ignored. */
    @Override
    public void fromJson(JsonElement json) {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber())
            throw new IllegalArgumentException("Not a number for " + id() + ": " + json);
        set(json.getAsDouble());
    }
}
