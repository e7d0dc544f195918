// Plain stand-in for Minecraft 1.20.1's GoalSelector: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;
        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    /** addGoal(priority, Goal) */
    public void m_25352_(int priority, Goal goal) {
        // Goals stay sorted by priority, with ties in insertion order, and the same goal can be
        // added twice. Minecraft keeps goals in insertion order in a set that drops a repeated
        // goal.
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }
    /** removeGoal(Goal) */
    public void m_25363_(Goal goal) { m_262460_(g -> g == goal); }
    /** removeAllGoals(Predicate) */
    public void m_262460_(Predicate<Goal> filter) {
        for (Entry e : new ArrayList<>(goals)) if (filter.test(e.goal)) { stop(e); goals.remove(e); }
    }

    private void stop(Entry e) {
        if (!e.running) return;
        e.running = false;
        e.goal.m_8041_();
        locks.values().removeIf(x -> x == e);
    }

    /** tick(): stops goals that cannot go on, starts the usable ones by priority and flags, ticks the running */
    public void m_25373_() {
        for (Entry e : goals) if (e.running && !e.goal.m_8045_()) stop(e);
        for (Entry e : goals) {
            if (e.running) continue;
            boolean free = true;
            for (Goal.Flag flag : e.goal.m_7684_()) {
                Entry holder = locks.get(flag);
                if (holder != null && (holder.priority <= e.priority || !holder.goal.m_6767_())) { free = false; break; }
            }
            if (!free || !e.goal.m_8036_()) continue;
            for (Goal.Flag flag : e.goal.m_7684_()) {
                Entry holder = locks.get(flag);
                if (holder != null) stop(holder);
                locks.put(flag, e);
            }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : goals) if (e.running) e.goal.m_8037_();
    }
}
