// Stand-in for Minecraft's Scoreboard; written for hologrammod's test host, not the game's code.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Objectives and the scores of their owners, in the order they were first set.
 */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> scores = new LinkedHashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Collection<String> getObjectiveNames() {
        return new ArrayList<>(objectives.keySet());
    }

    public Objective addObjective(String name, Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists");
        Objective objective = new Objective(name, displayName);
        objectives.put(name, objective);
        scores.put(name, new LinkedHashMap<>());
        return objective;
    }

    public void setScore(String owner, Objective objective, int value) {
        scores.get(objective.getName()).put(owner, value);
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> list = new ArrayList<>();
        // Each entry's display is always null here, whereas the game's entries carry any custom
        // display set on the score.
        scores.getOrDefault(objective.getName(), Map.of()).forEach((owner, value) -> list.add(new PlayerScoreEntry(owner, value, null)));
        return list;
    }
}
