// Stand-in for Minecraft's FoodProperties (the host is not available here): only what the mod calls.
package net.minecraft.world.food;

/**
 * Stores the raw modifier; the game stores saturation already worked out as nutrition times
 * modifier times two.
 */
public record FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat) {

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float modifier) {
            this.saturationModifier = modifier;
            return this;
        }

        public Builder alwaysEdible() {
            this.canAlwaysEat = true;
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, saturationModifier, canAlwaysEat);
        }
    }
}
