/*
 * Wraps one launcher session so tests can type console lines and read what the game printed for
 * them. The constructor opens the session on a world folder and keeps the startup transcript in
 * started; run, await and restart all go through that session. close must come last, which the
 * tests ensure with try-with-resources. The static call helper invokes methods of the session's
 * classes by reflection for the checks no console line can print.
 */
package com.evtenia.twodoors;

import java.nio.file.Files;
import java.nio.file.Path;

import launcher.Main;

/** The program started in-process as the README starts it, on a world folder; lines are typed as on its console. */
final class Play implements AutoCloseable {
    final Path world;
    final String started;
    /**
     * Replaced only by opening a new Play; restart closes this one first.
     */
    private Main.Session session;

    /** A new world. */
    Play() throws Exception { this(Files.createTempDirectory("twodoors")); }

    /** The world in that folder, created if new and resumed if saved. */
    Play(Path world) throws Exception {
        this.world = world;
        session = Main.open(world);
        started = session.started;
    }

    /** Types each line and returns all that was printed for them. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Output from each line is appended in order, so later lines' text follows earlier lines'
        // text.
        for (String line : lines) out.append(session.run(line));
        return out.toString();
    }

    /**
     * Ticks ten at a time until the probe line prints the expected text (rooms build within a time
     * budget per tick, so how many ticks a room takes depends on the machine); returns that output.
     */
    String await(String probe, String expected) {
        // At most 300 probes with ten ticks after each unmatched one, so a room has up to 3000
        // ticks to appear before the test fails.
        for (int i = 0; i < 300; i++) {
            String out = run(probe);
            if (out.contains(expected)) return out;
            run("tick 10");
        }
        throw new AssertionError("never saw \"" + expected + "\" from " + probe);
    }

    /** The loader of the running world's classes, for the few checks no console line shows. */
    ClassLoader loader() { return session.loader(); }

    /** Calls a method of the world's classes by name and argument count (a Class target calls a static one). */
    static Object call(Object target, String name, Object... args) throws Exception {
        // Searches the target's class and then each superclass, taking the first declared method
        // with the right name and argument count; a Class target searches that class itself, not
        // java.lang.Class.
        for (Class<?> c = target instanceof Class<?> k ? k : target.getClass(); c != null; c = c.getSuperclass())
            for (java.lang.reflect.Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    // Lets private and package members be called as well.
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // Rethrows the method's own exception, wrapping only causes that are not
                        // Exceptions, so tests see the game's failure and not the reflection
                        // wrapper.
                        throw e.getCause() instanceof Exception x ? x : new RuntimeException(e.getCause());
                    }
                }
        // Reached when no class in the chain declares a match.
        throw new NoSuchMethodException(name);
    }

    /** Stops (saving the world) and starts the same world again. */
    Play restart() throws Exception {
        // Closing saves the world before the folder is opened again; the returned Play replaces
        // this one.
        close();
        return new Play(world);
    }

    @Override
    public void close() { session.close(); }
}
