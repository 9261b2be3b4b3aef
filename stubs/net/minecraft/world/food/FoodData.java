// Stand-in for Minecraft's FoodData (the host is not available here): only what the mod calls.
package net.minecraft.world.food;

/**
 * There is no exhaustion or hunger tick here, so food never drops; the game drains it over time.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }

    public void eat(FoodProperties food) {
        eat(food.nutrition(), food.saturationModifier());
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int level) {
        foodLevel = level;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float s) {
        saturationLevel = s;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }
}
