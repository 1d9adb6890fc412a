// Stand-in for Minecraft's FoodData; written for hologrammod's test host, not the game's code.
package net.minecraft.world.food;

/**
 * A player's hunger, 0 to 20.
 */
public class FoodData {
    private final int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }
}
