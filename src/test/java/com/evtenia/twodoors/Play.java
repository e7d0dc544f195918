package com.evtenia.twodoors;

import java.nio.file.Files;
import java.nio.file.Path;

import launcher.Main;

/** The program started in-process as the README starts it, on a world folder; lines are typed as on its console. */
final class Play implements AutoCloseable {
    final Path world;
    final String started;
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
        for (String line : lines) out.append(session.run(line));
        return out.toString();
    }

    /** Stops (saving the world) and starts the same world again. */
    Play restart() throws Exception {
        close();
        return new Play(world);
    }

    @Override
    public void close() { session.close(); }
}
