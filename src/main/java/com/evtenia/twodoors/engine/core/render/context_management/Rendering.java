// Plain stand-in for the engine's render context: which portal or off-screen view is being drawn, and how deep.
package com.evtenia.twodoors.engine.core.render.context_management;

import com.evtenia.twodoors.engine.core.portal.Portal;

import java.util.ArrayDeque;

import org.jetbrains.annotations.Nullable;

public final class Rendering {
    /** Views through portals are drawn this many portals deep at most (Config.maxPortalLayer). */
    public static int maxPortalLayer = 5;

    /**
     * A frame looking through a portal has a portal and no Info; an off-screen view has an Info
     * and no portal.
     */
    private record Frame(@Nullable Portal portal, @Nullable Info info) {}

    /**
     * push and peek work at the head, so the head is the innermost frame, and iteration runs from
     * innermost to outermost, which currentInfo depends on.
     */
    private static final ArrayDeque<Frame> FRAMES = new ArrayDeque<>();

    /**
     * True while any frame is open, whether it is for a portal or a view.
     */
    public static boolean isRendering() { return !FRAMES.isEmpty(); }

    /** The portal whose far side is being drawn; null for an off-screen view or outside rendering. */
    @Nullable
    public static Portal getRenderingPortal() { return FRAMES.isEmpty() ? null : FRAMES.peek().portal(); }

    /** The innermost view that has an Info, or null. */
    @Nullable
    static Info currentInfo() {
        for (Frame frame : FRAMES) if (frame.info() != null) return frame.info();
        return null;
    }

    /**
     * Compared against maxPortalLayer by the portal renderer to bound nesting.
     */
    public static int depth() { return FRAMES.size(); }

    /**
     * Every begin needs a matching end, and the shown callers use try/finally. end on an empty
     * deque throws NoSuchElementException.
     */
    public static void begin(@Nullable Portal portal, @Nullable Info info) { FRAMES.push(new Frame(portal, info)); }

    public static void end() { FRAMES.pop(); }

    private Rendering() {}
}
