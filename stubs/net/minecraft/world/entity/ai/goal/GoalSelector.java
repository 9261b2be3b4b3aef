// Stand-in for Minecraft's GoalSelector (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Runs goals by priority: a usable goal starts unless a running goal of higher priority holds one of its flags. */
public class GoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public void tick() {
        for (Wrapped w : goals) {
            if (w.running && !w.goal.canContinueToUse()) {
                w.running = false;
                w.goal.stop();
            }
        }
        for (Wrapped w : goals) {
            if (w.running || !w.goal.canUse()) continue;
            boolean blocked = false;
            for (Wrapped other : goals) {
                if (other != w && other.running && !java.util.Collections.disjoint(other.goal.getFlags(), w.goal.getFlags())) {
                    if (other.priority <= w.priority) {
                        blocked = true;
                        break;
                    }
                    // Stopped before every clash is checked, unlike the game, which checks all
                    // first.
                    other.running = false;
                    other.goal.stop();
                }
            }
            if (!blocked) {
                w.running = true;
                w.goal.start();
            }
        }
        for (Wrapped w : goals) if (w.running) w.goal.tick();
    }

    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
