package de.zalmera.plugin.game;

/**
 * Die beiden Mannschaften eines Spiels.
 */
public enum Team {
    /**
     * The colour codes are legacy section-sign chat codes and are put in front of names.
     */
    RED("Rot", "§c"),
    BLUE("Blau", "§9");

    /** MatchHistory speichert den Anzeigenamen als Sieger, /fb history färbt genau "Rot" und "Blau". */
    private final String displayName;
    private final String colorCode;

    Team(String displayName, String colorCode) {
        this.displayName = displayName;
        this.colorCode = colorCode;
    }

    public String getDisplayName() { return displayName; }
    public String getColorCode() { return colorCode; }

    public Team getOpponent() {
        // There are exactly two teams, so anything that is not RED has RED as its opponent.
        return this == RED ? BLUE : RED;
    }
}
