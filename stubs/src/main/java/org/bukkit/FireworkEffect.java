// Stand-in of the Bukkit/Paper API: a firework burst built with its builder (kept as plain data).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type { BALL_LARGE }

    private final Type type;
    private final List<Color> colors, fadeColors;
    private final boolean trail;

    private FireworkEffect(Type type, List<Color> colors, List<Color> fadeColors, boolean trail) {
        this.type = type; this.colors = List.copyOf(colors); this.fadeColors = List.copyOf(fadeColors); this.trail = trail;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        /**
         * The type defaults to BALL_LARGE here, whereas Bukkit's builder defaults to BALL, a type
         * this stub lacks.
         */
        private Type type = Type.BALL_LARGE;
        private final List<Color> colors = new ArrayList<>(), fades = new ArrayList<>();
        private boolean trail;

        public Builder with(Type type) { this.type = type; return this; }
        public Builder withColor(Color... c) { colors.addAll(List.of(c)); return this; }
        public Builder withFade(Color... c) { fades.addAll(List.of(c)); return this; }
        public Builder trail(boolean trail) { this.trail = trail; return this; }

        public FireworkEffect build() {
            if (colors.isEmpty()) throw new IllegalStateException("Firework effect must have at least one color");
            return new FireworkEffect(type, colors, fades, trail);
        }
    }
}
