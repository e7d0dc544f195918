// Plain stand-in for Minecraft 1.20.1's Direction: only the members this mod calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int opposite, data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int opposite, int data2d, String name, AxisDirection ad, Axis axis, int x, int y, int z) {
        this.opposite = opposite; this.data2d = data2d; this.name = name; this.axisDirection = ad; this.axis = axis;
        this.normal = new Vec3i(x, y, z);
    }

    /** get2DDataValue() */
    public int m_122416_() { return data2d; }
    /** getOpposite() */
    public Direction m_122424_() { return values()[opposite]; }
    /** getClockWise() around Y */
    public Direction m_122427_() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }
    /** getCounterClockWise() around Y */
    public Direction m_122428_() {
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> throw new IllegalStateException("Unable to get CCW facing of " + this); };
    }
    /** getStepX() */
    public int m_122429_() { return normal.x; }
    /** getStepY() */
    public int m_122430_() { return normal.y; }
    /** getStepZ() */
    public int m_122431_() { return normal.z; }
    /** getAxis() */
    public Axis m_122434_() { return axis; }
    /** toYRot(): south 0, west 90, north 180, east 270 */
    public float m_122435_() { return (float) ((data2d & 3) * 90); }
    /** getNormal() */
    public Vec3i m_122436_() { return normal; }
    @Override public String m_7912_() { return name; }
    @Override public String toString() { return name; }

    /** from2DDataValue(index) */
    public static Direction m_122407_(int i) { return BY_2D[Math.abs(i % 4)]; }
    /** fromYRot(yaw) */
    public static Direction m_122364_(double yaw) { return m_122407_((int) Math.floor(yaw / 90.0 + 0.5) & 3); }
    /** getNearest(x, y, z) */
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        float bestDot = Float.MIN_VALUE;
        for (Direction d : values()) {
            float dot = x * d.normal.x + y * d.normal.y + z * d.normal.z;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String name) { this.name = name; }
        /** isVertical() */
        public boolean m_122478_() { return this == Y; }
        /** choose(x, y, z) */
        public int m_7863_(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        /** choose(x, y, z) */
        public double m_6150_(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        /** getPlane() */
        public Plane m_122493_() { return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL; }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_() == this; }
        @Override public String m_7912_() { return name; }
        @Override public String toString() { return name; }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_().m_122493_() == this; }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
