// Plain stand-in for Minecraft 1.20.1's Mth: only the members this mod calls.
package net.minecraft.util;

public class Mth {
    public static final float PI = (float) Math.PI;

    /** sin(radians) */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    /** cos(radians) */
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    /** floor(double) */
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    /** ceil(double) */
    public static int m_14165_(double v) { return (int) Math.ceil(v); }
    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** clamp(double) */
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    /** lerp(t, a, b) with floats */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    /** lerp(t, a, b) with doubles */
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** wrapDegrees(float) into [-180, 180) */
    public static float m_14177_(float d) {
        float w = d % 360.0F;
        if (w >= 180.0F) w -= 360.0F;
        if (w < -180.0F) w += 360.0F;
        return w;
    }
    /** degreesDifference(a, b) */
    public static float m_14118_(float a, float b) { return m_14177_(b - a); }
    /** rotLerp(t, a, b): the shorter way round */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    /** approach(current, target, step) */
    public static float m_14121_(float cur, float target, float step) {
        step = Math.abs(step);
        return cur < target ? m_14036_(cur + step, cur, target) : m_14036_(cur - step, target, cur);
    }
    /** approachDegrees(current, target, step) */
    public static float m_14148_(float cur, float target, float step) {
        float diff = m_14118_(cur, target);
        return m_14121_(cur, cur + diff, step);
    }
}
