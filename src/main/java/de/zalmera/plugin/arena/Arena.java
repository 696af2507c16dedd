package de.zalmera.plugin.arena;

import de.zalmera.plugin.Zalmera;
import de.zalmera.plugin.game.Team;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.util.Vector;

/**
 * Repräsentiert eine Fußball-Arena.
 * Strafräume werden ohne manuell gesetzte Bereiche automatisch aus den Tor-Positionen berechnet.
 */
public class Arena implements ConfigurationSerializable {

    private final String name;

    // Spielfeld
    private Location center;
    private Location redSpawn;
    private Location blueSpawn;
    private Location ballSpawn;

    // Tore – gespeichert als min/max
    private Location redGoalMin;
    private Location redGoalMax;
    private Location blueGoalMin;
    private Location blueGoalMax;

    // Lobby
    private Location lobby;
    private Location spectatorSpawn;

    // Spielfeld-Grenzen (min/max-Koordinaten)
    private Location fieldMin;
    private Location fieldMax;

    // Erweiterte Strafraum-Bereiche (optional, manuell gesetzt)
    private Location redPenaltyMin;  // Roter Strafraum Min
    private Location redPenaltyMax;  // Roter Strafraum Max
    private Location bluePenaltyMin; // Blauer Strafraum Min
    private Location bluePenaltyMax; // Blauer Strafraum Max
    private Location redPenaltySpot;  // Elfmeterpunkt Rot
    private Location bluePenaltySpot; // Elfmeterpunkt Blau

    // Einstellungen
    private int minPlayers;
    private int maxPlayers;
    private int gameDuration;

    /**
     * Player limits and duration come from the "defaults" config section; without a plugin
     * instance, such as during early deserialization, 2, 10 and 300 are used.
     */
    public Arena(String name) {
        this.name = name;
        Zalmera plugin = Zalmera.getInstance();
        if (plugin != null) {
            this.minPlayers = plugin.getConfig().getInt("defaults.min-players", 2);
            this.maxPlayers = plugin.getConfig().getInt("defaults.max-players", 10);
            this.gameDuration = plugin.getConfig().getInt("defaults.game-duration", 300);
        } else {
            this.minPlayers = 2;
            this.maxPlayers = 10;
            this.gameDuration = 300;
        }
    }

    // ===== Setup-Prüfung =====

    public boolean isSetupComplete() {
        // Field bounds, penalty areas, penalty spots and spectator spawn are optional and not
        // required for a complete setup.
        return center != null && redSpawn != null && blueSpawn != null && ballSpawn != null
                && redGoalMin != null && redGoalMax != null
                && blueGoalMin != null && blueGoalMax != null
                && lobby != null;
    }

    // ===== Tor-Erkennung =====

    public boolean isInRedGoal(Location loc) {
        return isInRegion(loc, redGoalMin, redGoalMax);
    }

    public boolean isInBlueGoal(Location loc) {
        return isInRegion(loc, blueGoalMin, blueGoalMax);
    }

    // ===== Strafraum-Erkennung =====

    /**
     * Prüft ob eine Position im roten Strafraum liegt.
     * Nutzt manuell gesetzte Bereiche wenn vorhanden,
     * sonst automatisch berechnet aus den Tor-Positionen.
     */
    public boolean isInRedPenaltyArea(Location loc) {
        // Manuell gesetzte erweiterte Strafräume haben Vorrang (2D)
        if (redPenaltyMin != null && redPenaltyMax != null) {
            // A manual area is used only when both corners are set; with one corner set, the
            // automatic calculation still applies.
            return isInRegion2D(loc, redPenaltyMin, redPenaltyMax);
        }
        // Automatisch aus den Tor-Positionen berechnen
        return isAutoCalculatedPenaltyArea(loc, redGoalMin, redGoalMax, true);
    }

    /**
     * Prüft ob eine Position im blauen Strafraum liegt.
     */
    public boolean isInBluePenaltyArea(Location loc) {
        // Manuell gesetzte erweiterte Strafräume haben Vorrang (2D)
        if (bluePenaltyMin != null && bluePenaltyMax != null) {
            return isInRegion2D(loc, bluePenaltyMin, bluePenaltyMax);
        }
        // Automatisch aus den Tor-Positionen berechnen
        return isAutoCalculatedPenaltyArea(loc, blueGoalMin, blueGoalMax, false);
    }

    /**
     * Berechnet den Strafraum automatisch aus den Tor-Positionen.
     * Der Strafraum ist ein Bereich vor dem Tor (in Richtung Mitte des Feldes).
     * Pro Koordinaten-Achse (X/Z, 2D) statt 3D, mit zusätzlicher Erweiterung.
     * @param loc die zu prüfende Position
     * @param goalMin Tor-Min-Koordinate
     * @param goalMax Tor-Max-Koordinate
     * @param isRedGoal true wenn es der rote Strafraum ist
     */
    private boolean isAutoCalculatedPenaltyArea(Location loc, Location goalMin, Location goalMax, boolean isRedGoal) {
        // Y is ignored, so a ball high above the goal mouth still counts as inside the penalty
        // area.
        if (goalMin == null || goalMax == null || loc == null) return false;

        // 2D-Bereich: X und Z (Y wird ignoriert)
        Zalmera plugin = Zalmera.getInstance();
        // Depth extends the box toward the field centre; margin widens it on every side. With goal
        // X 0..4, Z 0..2, margin 6 and depth 16 on a Z-long field with red at lower Z, red's area
        // is X -6..10, Z -6..24.
        double depth = plugin != null ? plugin.getConfig().getDouble("gameplay.penalty-area-depth", 16) : 16;
        double margin = plugin != null ? plugin.getConfig().getDouble("gameplay.penalty-area-margin", 6) : 6;

        // Berechne die Grundfläche des Strafraums (2D X/Z)
        double minX = Math.min(goalMin.getX(), goalMax.getX()) - margin;
        double maxX = Math.max(goalMin.getX(), goalMax.getX()) + margin;
        double minZ = Math.min(goalMin.getZ(), goalMax.getZ()) - margin;
        double maxZ = Math.max(goalMin.getZ(), goalMax.getZ()) + margin;

        // Strafraum ragt in Richtung der Feldmitte
        // Bestimme die Feld-Achse aus den Tor-Positionen
        Vector dir = getFieldDirection();
        if (dir != null) {
            // Tor-Mittelpunkte auf der Hauptachse des Feldes (X oder Z)
            boolean alongZ = Math.abs(dir.getZ()) > Math.abs(dir.getX());
            // These use the red and blue goal fields directly rather than goalMin/goalMax, which
            // is safe because a non-null direction implies all four goal corners are set.
            double redAxis = alongZ ? (redGoalMin.getZ() + redGoalMax.getZ()) / 2.0
                    : (redGoalMin.getX() + redGoalMax.getX()) / 2.0;
            double blueAxis = alongZ ? (blueGoalMin.getZ() + blueGoalMax.getZ()) / 2.0
                    : (blueGoalMin.getX() + blueGoalMax.getX()) / 2.0;

            // Each area is pushed only toward the opposing goal, so depth is added on the side
            // facing the field and never behind the goal line.
            if (alongZ) {
                // Feld verläuft hauptsächlich in Z-Richtung
                if (isRedGoal) {
                    // Roter Strafraum: erstreckt sich in Z
                    if (redAxis < blueAxis) {
                        // Rotes Tor hat kleineres Z → Strafraum ragt nach +Z
                        maxZ += depth;
                    } else {
                        // Rotes Tor hat größeres Z → Strafraum ragt nach -Z
                        minZ -= depth;
                    }
                } else {
                    // Blauer Strafraum: gegenüberliegende Seite
                    if (blueAxis > redAxis) {
                        // Blaues Tor hat größeres Z → Strafraum ragt nach -Z
                        minZ -= depth;
                    } else {
                        // Blaues Tor hat kleineres Z → Strafraum ragt nach +Z
                        maxZ += depth;
                    }
                }
            } else {
                // Feld verläuft hauptsächlich in X-Richtung
                if (isRedGoal) {
                    if (redAxis < blueAxis) {
                        maxX += depth;
                    } else {
                        minX -= depth;
                    }
                } else {
                    if (blueAxis > redAxis) {
                        minX -= depth;
                    } else {
                        maxX += depth;
                    }
                }
            }
        } else {
            // Fallback: Gleichmäßige Erweiterung
            minX -= depth / 2;
            // Without a usable direction, both goals at the same centre, the depth is split evenly
            // across all four sides.
            maxX += depth / 2;
            minZ -= depth / 2;
            maxZ += depth / 2;
        }

        // Nur X und Z prüfen (Y ignorieren)
        return loc.getX() >= minX && loc.getX() <= maxX &&
               loc.getZ() >= minZ && loc.getZ() <= maxZ;
    }

    /**
     * Prüft ob ein Location in einer 2D-Region (X/Z) liegt, unter Ignorierung von Y.
     */
    private boolean isInRegion2D(Location loc, Location min, Location max) {
        if (min == null || max == null || loc == null) return false;
        // Corners may be given in any order; min and max are normalised per axis. Unlike
        // isInRegion, the world is not compared.
        return loc.getX() >= Math.min(min.getX(), max.getX()) &&
               loc.getX() <= Math.max(min.getX(), max.getX()) &&
               loc.getZ() >= Math.min(min.getZ(), max.getZ()) &&
               loc.getZ() <= Math.max(min.getZ(), max.getZ());
    }

    // ===== Feld-Erkennung (Aus-Erkennung) =====

    /**
     * Prüft ob eine Position noch innerhalb des Spielfelds liegt.
     * Spielfeld-Grenzen: horizontale Schnittmenge als axis-aligned Rechteck.
     * Falls kein Feld-Bound gesetzt ist, wird true zurückgegeben (keine Aus-Erkennung).
     */
    public boolean isInField(Location loc) {
        // With no field bounds every position counts as inside, so out-of-bounds detection is
        // switched off.
        if (fieldMin == null || fieldMax == null) return true; // Kein Feld definiert → alles erlaubt
        return isInField2D(loc);
    }

    /**
     * 2D-Feldprüfung (X/Z)
     */
    private boolean isInField2D(Location loc) {
        // A null location is treated as inside the field.
        if (fieldMin == null || fieldMax == null || loc == null) return true;
        double minX = Math.min(fieldMin.getX(), fieldMax.getX());
        double maxX = Math.max(fieldMin.getX(), fieldMax.getX());
        double minZ = Math.min(fieldMin.getZ(), fieldMax.getZ());
        double maxZ = Math.max(fieldMin.getZ(), fieldMax.getZ());
        return loc.getX() >= minX && loc.getX() <= maxX &&
               loc.getZ() >= minZ && loc.getZ() <= maxZ;
    }

    /**
     * Gibt zurück welche Spielfeld-Seite verlassen wurde:
     * "redEnd" = hinteres Rotes Feldende, "blueEnd" = hinteres Blaues Feldende,
     * "side" = seitliche Feldgrenze, null = innerhalb des Feldes.
     * Verwendet die größere Dimension des Feldes als Längsrichtung.
     */
    public String getOutSide(Location loc) {
        // Returns null both when no field is set and when the location is inside.
        if (fieldMin == null || fieldMax == null) return null;
        if (isInField2D(loc)) return null;
        double minX = Math.min(fieldMin.getX(), fieldMax.getX());
        double maxX = Math.max(fieldMin.getX(), fieldMax.getX());
        double minZ = Math.min(fieldMin.getZ(), fieldMax.getZ());
        double maxZ = Math.max(fieldMin.getZ(), fieldMax.getZ());
        double lenX = maxX - minX;
        double lenZ = maxZ - minZ;
        // The longer side is the length axis; with equal sides Z wins. Low end is labelled
        // "redEnd" and high end "blueEnd" from coordinates alone, regardless of where the goals
        // actually stand.
        if (lenZ >= lenX) {
            // Feld ist länger in Z → Z ist Längsrichtung
            if (loc.getZ() < minZ) return "redEnd";
            if (loc.getZ() > maxZ) return "blueEnd";
            return "side"; // Seitliche Feldgrenze (X außerhalb)
        } else {
            // Feld ist länger in X → X ist Längsrichtung
            if (loc.getX() < minX) return "redEnd";
            if (loc.getX() > maxX) return "blueEnd";
            return "side"; // Seitliche Feldgrenze (Z außerhalb)
        }
    }

    /**
     * Begrenzt eine Position auf das Spielfeld (geklemmt).
     */
    public Location clampToField(Location loc) {
        if (fieldMin == null || fieldMax == null) return loc;
        double minX = Math.min(fieldMin.getX(), fieldMax.getX());
        double maxX = Math.max(fieldMin.getX(), fieldMax.getX());
        double minZ = Math.min(fieldMin.getZ(), fieldMax.getZ());
        double maxZ = Math.max(fieldMin.getZ(), fieldMax.getZ());
        // X and Z are clamped to the field rectangle; Y is kept, and yaw and pitch are not carried
        // over to the new Location.
        double x = Math.max(minX, Math.min(loc.getX(), maxX));
        double y = loc.getY();
        double z = Math.max(minZ, Math.min(loc.getZ(), maxZ));
        return new Location(loc.getWorld(), x, y, z);
    }

    /**
     * Prüft ob ein Location innerhalb eines axis-aligned Quaders liegt.
     */
    private boolean isInRegion(Location loc, Location min, Location max) {
        if (min == null || max == null || loc == null) return false;
        // Goal regions are 3D and world-bound, so a location in another world or with no world
        // never counts as in a goal.
        if (loc.getWorld() == null || min.getWorld() == null) return false;
        if (!loc.getWorld().equals(min.getWorld())) return false;
        return loc.getX() >= Math.min(min.getX(), max.getX()) &&
               loc.getX() <= Math.max(min.getX(), max.getX()) &&
               loc.getY() >= Math.min(min.getY(), max.getY()) &&
               loc.getY() <= Math.max(min.getY(), max.getY()) &&
               loc.getZ() >= Math.min(min.getZ(), max.getZ()) &&
               loc.getZ() <= Math.max(min.getZ(), max.getZ());
    }

    // ===== Feld-Richtung (Automatik) =====

    /**
     * Berechnet die Feld-Längsrichtung als horizontalen 2D-Vektor (X/Z).
     * Richtung von rotem zu blauem Tor.
     * Rückgabe: normalisierter 2D-Vektor (y=0) oder null wenn nicht gesetzt.
     */
    public Vector getFieldDirection() {
        if (redGoalMin == null || redGoalMax == null || blueGoalMin == null || blueGoalMax == null)
            return null;
        double rX = (redGoalMin.getX() + redGoalMax.getX()) / 2.0;
        double rZ = (redGoalMin.getZ() + redGoalMax.getZ()) / 2.0;
        double bX = (blueGoalMin.getX() + blueGoalMax.getX()) / 2.0;
        double bZ = (blueGoalMin.getZ() + blueGoalMax.getZ()) / 2.0;
        // Y is zeroed so height differences between goals don't tilt the direction.
        Vector dir = new Vector(bX - rX, 0, bZ - rZ);
        double len = dir.length();
        // Goals whose centres lie within 0.001 blocks give no direction, and callers fall back to
        // neutral values.
        if (len < 0.001) return null;
        // Example: red centre (0, 0), blue centre (0, 100) gives direction (0, 0, 1), so the axis
        // value is just Z.
        return dir.multiply(1.0 / len);
    }

    /**
     * Berechnet den Positionswert eines Locations entlang der Feld-Längsachse.
     * Größerer Wert = näher am Blauen Tor, kleinerer Wert = näher am Roten Tor.
     * Berechnet position·direction = x*dirX + z*dirZ (y wird ignoriert).
     */
    public double getAxisValue(Location loc) {
        Vector dir = getFieldDirection();
        // Returns 0 when the direction is undefined, which is indistinguishable from a real
        // position at 0 on the axis.
        if (dir == null || loc == null) return 0;
        return loc.getX() * dir.getX() + loc.getZ() * dir.getZ();
    }

    /**
     * Berechnet den Positionswert des roten Tors entlang der Feld-Längsachse.
     */
    public double getRedGoalAxisValue() {
        if (redGoalMin == null || redGoalMax == null) return 0;
        Vector dir = getFieldDirection();
        if (dir == null) return 0;
        double cx = (redGoalMin.getX() + redGoalMax.getX()) / 2.0;
        double cz = (redGoalMin.getZ() + redGoalMax.getZ()) / 2.0;
        return cx * dir.getX() + cz * dir.getZ();
    }

    /**
     * Berechnet den Positionswert des blauen Tors entlang der Feld-Längsachse.
     */
    public double getBlueGoalAxisValue() {
        if (blueGoalMin == null || blueGoalMax == null) return 0;
        Vector dir = getFieldDirection();
        if (dir == null) return 0;
        double cx = (blueGoalMin.getX() + blueGoalMax.getX()) / 2.0;
        double cz = (blueGoalMin.getZ() + blueGoalMax.getZ()) / 2.0;
        return cx * dir.getX() + cz * dir.getZ();
    }

    /**
     * Berechnet den Mittelpunkt-Positionswert entlang der Feld-Längsachse.
     */
    public double getCenterAxisValue() {
        // Example: red goal axis value 0 and blue 100 give a centre of 50; if either goal is
        // missing its value becomes 0 and the result shifts.
        return (getRedGoalAxisValue() + getBlueGoalAxisValue()) / 2.0;
    }

    // ===== Serialisierung =====

    @Override
    public Map<String, Object> serialize() {
        // LinkedHashMap keeps keys in insertion order so the saved config stays readable; unset
        // locations are left out entirely.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("minPlayers", minPlayers);
        map.put("maxPlayers", maxPlayers);
        map.put("gameDuration", gameDuration);
        if (lobby != null) map.put("lobby", serLoc(lobby));
        if (center != null) map.put("center", serLoc(center));
        if (redSpawn != null) map.put("redSpawn", serLoc(redSpawn));
        if (blueSpawn != null) map.put("blueSpawn", serLoc(blueSpawn));
        if (ballSpawn != null) map.put("ballSpawn", serLoc(ballSpawn));
        if (redGoalMin != null) map.put("redGoalMin", serLoc(redGoalMin));
        if (redGoalMax != null) map.put("redGoalMax", serLoc(redGoalMax));
        if (blueGoalMin != null) map.put("blueGoalMin", serLoc(blueGoalMin));
        if (blueGoalMax != null) map.put("blueGoalMax", serLoc(blueGoalMax));
        if (fieldMin != null) map.put("fieldMin", serLoc(fieldMin));
        if (fieldMax != null) map.put("fieldMax", serLoc(fieldMax));
        if (redPenaltyMin != null) map.put("redPenaltyMin", serLoc(redPenaltyMin));
        if (redPenaltyMax != null) map.put("redPenaltyMax", serLoc(redPenaltyMax));
        if (bluePenaltyMin != null) map.put("bluePenaltyMin", serLoc(bluePenaltyMin));
        if (bluePenaltyMax != null) map.put("bluePenaltyMax", serLoc(bluePenaltyMax));
        if (redPenaltySpot != null) map.put("redPenaltySpot", serLoc(redPenaltySpot));
        if (bluePenaltySpot != null) map.put("bluePenaltySpot", serLoc(bluePenaltySpot));
        if (spectatorSpawn != null) map.put("spectatorSpawn", serLoc(spectatorSpawn));
        return map;
    }

    public static Arena deserialize(Map<String, Object> map) {
        // The constructor runs first so config defaults apply to any missing or non-numeric
        // settings.
        Arena a = new Arena((String) map.get("name"));
        a.minPlayers = getInt(map, "minPlayers", a.minPlayers);
        a.maxPlayers = getInt(map, "maxPlayers", a.maxPlayers);
        a.gameDuration = getInt(map, "gameDuration", a.gameDuration);

        // A location whose world isn't loaded or whose text can't be parsed becomes null, which
        // can turn a complete arena incomplete.
        if (map.containsKey("lobby")) a.lobby = desLoc(map.get("lobby"));
        if (map.containsKey("center")) a.center = desLoc(map.get("center"));
        if (map.containsKey("redSpawn")) a.redSpawn = desLoc(map.get("redSpawn"));
        if (map.containsKey("blueSpawn")) a.blueSpawn = desLoc(map.get("blueSpawn"));
        if (map.containsKey("ballSpawn")) a.ballSpawn = desLoc(map.get("ballSpawn"));
        if (map.containsKey("redGoalMin")) a.redGoalMin = desLoc(map.get("redGoalMin"));
        if (map.containsKey("redGoalMax")) a.redGoalMax = desLoc(map.get("redGoalMax"));
        if (map.containsKey("blueGoalMin")) a.blueGoalMin = desLoc(map.get("blueGoalMin"));
        if (map.containsKey("blueGoalMax")) a.blueGoalMax = desLoc(map.get("blueGoalMax"));
        if (map.containsKey("fieldMin")) a.fieldMin = desLoc(map.get("fieldMin"));
        if (map.containsKey("fieldMax")) a.fieldMax = desLoc(map.get("fieldMax"));
        if (map.containsKey("redPenaltyMin")) a.redPenaltyMin = desLoc(map.get("redPenaltyMin"));
        if (map.containsKey("redPenaltyMax")) a.redPenaltyMax = desLoc(map.get("redPenaltyMax"));
        if (map.containsKey("bluePenaltyMin")) a.bluePenaltyMin = desLoc(map.get("bluePenaltyMin"));
        if (map.containsKey("bluePenaltyMax")) a.bluePenaltyMax = desLoc(map.get("bluePenaltyMax"));
        if (map.containsKey("redPenaltySpot")) a.redPenaltySpot = desLoc(map.get("redPenaltySpot"));
        if (map.containsKey("bluePenaltySpot")) a.bluePenaltySpot = desLoc(map.get("bluePenaltySpot"));
        if (map.containsKey("spectatorSpawn")) a.spectatorSpawn = desLoc(map.get("spectatorSpawn"));
        return a;
    }

    private static String serLoc(Location l) {
        // Format is world;x;y;z;yaw;pitch. A world name containing ";" would break parsing, and a
        // location without a world throws here.
        return l.getWorld().getName() + ";" + l.getX() + ";" + l.getY() + ";" + l.getZ() +
                ";" + l.getYaw() + ";" + l.getPitch();
    }

    private static Location desLoc(Object obj) {
        if (obj == null) return null;
        try {
            // Yaw and pitch are optional on read, so entries with only world;x;y;z also load; too
            // few parts throw and yield null.
            String[] p = obj.toString().split(";");
            World world = Bukkit.getWorld(p[0]);
            if (world == null) return null;
            return new Location(world,
                    Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                    p.length > 4 ? Float.parseFloat(p[4]) : 0f,
                    p.length > 5 ? Float.parseFloat(p[5]) : 0f);
        } catch (Exception e) {
            return null;
        }
    }

    private static int getInt(Map<String, Object> map, String key, int def) {
        Object v = map.get(key);
        // Numbers of any type are accepted and truncated to int; anything else, including numeric
        // strings, falls back to the default.
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    // ===== Getter/Setter =====

    public String getName() { return name; }

    public Location getCenter() { return center; }
    public void setCenter(Location l) { this.center = l; }

    public Location getRedSpawn() { return redSpawn; }
    public void setRedSpawn(Location l) { this.redSpawn = l; }

    public Location getBlueSpawn() { return blueSpawn; }
    public void setBlueSpawn(Location l) { this.blueSpawn = l; }

    public Location getBallSpawn() { return ballSpawn; }
    public void setBallSpawn(Location l) { this.ballSpawn = l; }

    public Location getRedGoalMin() { return redGoalMin; }
    public void setRedGoalMin(Location l) { this.redGoalMin = l; }

    public Location getRedGoalMax() { return redGoalMax; }
    public void setRedGoalMax(Location l) { this.redGoalMax = l; }

    public Location getBlueGoalMin() { return blueGoalMin; }
    public void setBlueGoalMin(Location l) { this.blueGoalMin = l; }

    public Location getBlueGoalMax() { return blueGoalMax; }
    public void setBlueGoalMax(Location l) { this.blueGoalMax = l; }

    public Location getLobby() { return lobby; }
    public void setLobby(Location l) { this.lobby = l; }

    public Location getFieldMin() { return fieldMin; }
    public void setFieldMin(Location l) { this.fieldMin = l; }

    public Location getFieldMax() { return fieldMax; }
    public void setFieldMax(Location l) { this.fieldMax = l; }

    public Location getRedPenaltyMin() { return redPenaltyMin; }
    public void setRedPenaltyMin(Location l) { this.redPenaltyMin = l; }

    public Location getRedPenaltyMax() { return redPenaltyMax; }
    public void setRedPenaltyMax(Location l) { this.redPenaltyMax = l; }

    public Location getBluePenaltyMin() { return bluePenaltyMin; }
    public void setBluePenaltyMin(Location l) { this.bluePenaltyMin = l; }

    public Location getBluePenaltyMax() { return bluePenaltyMax; }
    public void setBluePenaltyMax(Location l) { this.bluePenaltyMax = l; }

    public Location getRedPenaltySpot() { return redPenaltySpot; }
    public void setRedPenaltySpot(Location l) { this.redPenaltySpot = l; }

    public Location getBluePenaltySpot() { return bluePenaltySpot; }
    public void setBluePenaltySpot(Location l) { this.bluePenaltySpot = l; }

    /**
     * Gibt den Elfmeterpunkt für ein Team zurück.
     * Falls kein manueller Elfmeterpunkt gesetzt ist, wird der Ball-Spawnpunkt verwendet.
     */
    public Location getPenaltySpot(Team team) {
        // Any team other than RED, including null, gets the blue spot.
        if (team == Team.RED) {
            // Falls back to the ball spawn, which may itself be null on an unfinished arena.
            return redPenaltySpot != null ? redPenaltySpot : ballSpawn;
        } else {
            return bluePenaltySpot != null ? bluePenaltySpot : ballSpawn;
        }
    }

    /**
     * Prüft ob erweiterte Strafräume manuell gesetzt sind.
     * Wenn nicht, werden Strafräume automatisch aus den Tor-Positionen berechnet.
     */
    public boolean hasManualPenaltyAreas() {
        // True only when both teams have both corners; one team can still use a manual area while
        // this returns false.
        return redPenaltyMin != null && redPenaltyMax != null
                && bluePenaltyMin != null && bluePenaltyMax != null;
    }

    public Location getSpectatorSpawn() { return spectatorSpawn; }
    public void setSpectatorSpawn(Location l) { this.spectatorSpawn = l; }

    public int getMinPlayers() { return minPlayers; }
    public void setMinPlayers(int n) { this.minPlayers = n; }

    public int getMaxPlayers() { return maxPlayers; }
    public void setMaxPlayers(int n) { this.maxPlayers = n; }

    public int getGameDuration() { return gameDuration; }
    public void setGameDuration(int n) { this.gameDuration = n; }
}
