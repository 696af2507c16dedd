/*
 * Shows one hologram at a fixed spot. Each nearby player gets their own TextDisplay, and
 * leaderboard types also get an Interaction entity that catches right-clicks. renderForPlayer is
 * called again and again. It removes the player's entities when they are in another world or out
 * of range; otherwise it updates the text in place or spawns new entities and hides them from the
 * other online players. Leaderboard types keep a page per player that nextPage flips between goals
 * and wins. MATCH types show the score and time of the game chosen by findRelevantGame. Three maps
 * keyed by player UUID hold the entities and pages.
 */
package de.zalmera.plugin.hologram;

import de.zalmera.plugin.Zalmera;
import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.stats.StatsManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Ein einzelnes Zalmera-Hologramm (Leaderboard mit Seitenwechsel oder Live-Match).
 *
 * Interaktion: Rechtsklick → NÄCHSTE Seite.
 * Jeder Spieler bekommt eigene Entities, die vor allen anderen Spielern versteckt werden.
 */
public class ZalmeraHologram {

    /**
     * Compared with distanceSquared, so no square root is needed: a player 50 blocks away gives
     * 2500 > 2304 and loses the display.
     */
    private static final double RENDER_RADIUS_SQ = 48.0 * 48.0;

    /**
     * Not final because setType can change it; renderForPlayer notices the change and swaps the
     * Interaction entity.
     */
    private HoloType type;

    public enum HoloType { GOALS, WINS, MATCH }

    private final String   id;
    private final Location location;

    // Pro Spieler: TextDisplay + Interaction-Entity
    private final Map<UUID, TextDisplay>  playerEntities    = new ConcurrentHashMap<>();
    /**
     * Filled only for leaderboard displays; renderForPlayer uses a missing entry to tell that a
     * display was spawned as MATCH.
     */
    private final Map<UUID, Interaction>  playerInteractions = new ConcurrentHashMap<>();

    // Aktuelle Seite pro Spieler (0=Goals, 1=Wins)
    private final Map<UUID, Integer> currentPage = new ConcurrentHashMap<>();

    private final Zalmera plugin;

    public ZalmeraHologram(String id, Location location, HoloType type, Zalmera plugin) {
        this.id       = id;
        // Cloned so the caller's Location can change without moving the hologram; getLocation also
        // hands out a copy.
        this.location = location.clone();
        this.type     = type;
        this.plugin   = plugin;
    }

    // ─────────────────────────────────────────────
    //  Seitenwechsel (Rechtsklick → nächste Seite)
    // ─────────────────────────────────────────────

    public void nextPage(Player player) {
        if (type == HoloType.MATCH) return; // MATCH hat keine Seiten
        // Toggles between page 0 and 1 only: 0 -> 1, 1 -> 0. A player with no entry counts as the
        // type's default page, as in renderForPlayer, so the first click always switches.
        int next = (currentPage.getOrDefault(player.getUniqueId(), type == HoloType.WINS ? 1 : 0) + 1) % 2;
        currentPage.put(player.getUniqueId(), next);
        // Re-renders at once so the new page shows without waiting for the next timer run.
        renderForPlayer(player);
    }

    // ─────────────────────────────────────────────
    //  Rendering pro Spieler
    // ─────────────────────────────────────────────

    public void renderForPlayer(Player player) {
        // removeForPlayer also drops the page, so leaving the world or the radius resets the
        // player to the default page.
        if (!player.getWorld().equals(location.getWorld())) {
            removeForPlayer(player);
            return;
        }
        if (player.getLocation().distanceSquared(location) > RENDER_RADIUS_SQ) {
            removeForPlayer(player);
            return;
        }

        HoloType showType;
        if (type == HoloType.MATCH) {
            showType = HoloType.MATCH;
        } else {
            // Without a stored page, WINS starts on page 1 and GOALS on page 0; for example, a
            // WINS hologram seen for the first time shows the wins list.
            int page = currentPage.getOrDefault(player.getUniqueId(), type == HoloType.WINS ? 1 : 0);
            showType = (page == 1) ? HoloType.WINS : HoloType.GOALS;
        }

        // Built on every call, so leaderboards and the match view follow the current stats and
        // game state.
        String text = buildText(showType);

        TextDisplay display = playerEntities.get(player.getUniqueId());
        if (display != null && display.isValid() && showType != HoloType.MATCH
                && !playerInteractions.containsKey(player.getUniqueId())) {
            // Switched from MATCH to a leaderboard through setType: the display is spawned anew
            // below, this time with the Interaction that takes the page clicks.
            playerEntities.remove(player.getUniqueId()).remove();
            display = null;
        }

        if (display != null && display.isValid()) {
            // setText is called only when the text differs.
            if (!display.getText().equals(text)) display.setText(text);
            // Applied on every update so the scale follows a change of type made through setType.
            applyVisualScale(display, showType);

            // MATCH-Hologramm hat keine Interaktion -> Interaction entfernen, falls vorhanden
            if (showType == HoloType.MATCH) {
                // Covers a leaderboard turned into MATCH through setType.
                Interaction interact = playerInteractions.remove(player.getUniqueId());
                if (interact != null) interact.remove();
            }
        } else {
            // The consumer sets everything up before the entity enters the world. The name
            // fb_holo_<id>_<player name> is what the manager's prefix and suffix checks look for,
            // and being non-persistent keeps the entity from being saved with the chunk.
            display = location.getWorld().spawn(location, TextDisplay.class, d -> {
                d.setCustomName("fb_holo_" + id + "_" + player.getName());
                d.setCustomNameVisible(false);
                d.setPersistent(false);
                d.setBillboard(Display.Billboard.CENTER);
                // An alpha of 0 makes the background fully transparent.
                d.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                d.setDefaultBackground(false);
                d.setText(text);
                d.setInvulnerable(true);
                d.setSeeThrough(false);
                applyVisualScale(d, showType);
            });

            final Interaction interaction;
            if (showType != HoloType.MATCH) {
                // A 2.5 by 2.5 hitbox at the same spot is what players actually right-click; its
                // UUID is what isInteractionEntity matches.
                interaction = location.getWorld().spawn(location, Interaction.class, inter -> {
                    inter.setInteractionWidth(2.5f);
                    inter.setInteractionHeight(2.5f);
                    inter.setCustomNameVisible(false);
                    inter.setPersistent(false);
                });
            } else {
                interaction = null;
            }

            // Hides the entities from every other player online right now; players who join later
            // are handled by the manager's join handler.
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (!online.getUniqueId().equals(player.getUniqueId())) {
                    online.hideEntity(plugin, display);
                    if (interaction != null) {
                        online.hideEntity(plugin, interaction);
                    }
                }
            }
            playerEntities.put(player.getUniqueId(), display);
            if (interaction != null) { playerInteractions.put(player.getUniqueId(), interaction); }
        }
    }

    public void removeForPlayer(Player player) {
        TextDisplay display = playerEntities.remove(player.getUniqueId());
        // Drops the page too, so the next render starts on the default page.
        if (display != null) display.remove();
        Interaction interact = playerInteractions.remove(player.getUniqueId());
        if (interact != null) interact.remove();
        currentPage.remove(player.getUniqueId());
    }

    public void removeAll() {
        playerEntities.values().forEach(Entity::remove);
        playerInteractions.values().forEach(Entity::remove);
        playerEntities.clear();
        playerInteractions.clear();
        currentPage.clear();
    }

    public boolean isInteractionEntity(UUID entityId) {
        // A linear scan over the Interactions of all players.
        return playerInteractions.values().stream().anyMatch(i -> i.getUniqueId().equals(entityId));
    }

    // ─────────────────────────────────────────────
    //  Text-Aufbau
    // ─────────────────────────────────────────────

    private String buildText(HoloType showType) {
        if (showType == HoloType.MATCH) {
            return buildMatchText();
        }

        StringBuilder sb = new StringBuilder();
        if (showType == HoloType.GOALS) {
            sb.append("§6§l⚽ TOP 10 TORSCHÜTZEN ⚽\n");
            sb.append("§8§m\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550§r\n");
            // Asks for at most 10 entries; fewer entries give fewer lines.
            List<Map.Entry<UUID, StatsManager.PlayerStats>> top =
                plugin.getStatsManager().getTopScorers(10);
            if (top.isEmpty()) {
                sb.append("§8Noch keine Statistiken vorhanden.");
            } else {
                for (int i = 0; i < top.size(); i++) {
                    var s = top.get(i).getValue();
                    sb.append(medal(i + 1)).append(" §0").append(s.name)
                      .append("  §4").append(s.goals).append(" §8Tore");
                    // Newlines go only between entries, because the footer starts with its own
                    // newline.
                    if (i < top.size() - 1) sb.append("\n");
                }
            }
            sb.append("\n§8§m\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550§r");
            sb.append("\n§8§o[Rechtsklick → Siege anzeigen]");

        } else {
            sb.append("§2§l🏆 TOP 10 GEWINNER 🏆\n");
            sb.append("§8§m\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550§r\n");
            List<Map.Entry<UUID, StatsManager.PlayerStats>> top =
                plugin.getStatsManager().getTopWins(10);
            if (top.isEmpty()) {
                sb.append("§8Noch keine Statistiken vorhanden.");
            } else {
                for (int i = 0; i < top.size(); i++) {
                    var s = top.get(i).getValue();
                    sb.append(medal(i + 1)).append(" §0").append(s.name)
                      .append("  §2").append(s.wins).append(" §8Siege")
                      .append("  §8(").append(String.format("%.0f", s.getWinRate())).append("%)");
                    if (i < top.size() - 1) sb.append("\n");
                }
            }
            sb.append("\n§8§m\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550§r");
            sb.append("\n§8§o[Rechtsklick → Tore anzeigen]");
        }
        return sb.toString();
    }

    private String buildMatchText() {
        Game game = findRelevantGame();
        // With no game in this hologram's world, a fixed placeholder with empty score and time is
        // shown.
        if (game == null) {
            return "§e§lLive Match\n"
                + "§8§m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n"
                + "§7Kein Spiel aktiv\n"
                + "§8- : -\n"
                + "§8--:--";
        }

        String header = "§e§lLive Match";
        String separator = "§8§m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";
        String phase = buildPhaseLabel(game);
        // Red's score comes first, then blue's.
        String score = "§c§l" + game.getRedScore() + " §r§7: §9§l" + game.getBlueScore();
        String timeLabel;
        if (game.isInInjuryTime()) {
            // formatInjury liefert das "+" bereits mit
            timeLabel = "§c" + formatInjury(game.getInjuryTimeBuffer()) + " §7(Nachspielzeit)";
        } else {
            timeLabel = "§e" + formatMainTime(game.getTimeLeft());
        }

        return header + "\n" + separator + "\n" + phase + "\n" + score + "\n" + timeLabel;
    }

    private String buildPhaseLabel(Game game) {
        // The switch expression has no default, so every game state needs its own case here.
        return switch (game.getState()) {
            case WAITING   -> "§7⏳ Wartet auf Spieler";
            case STARTING  -> "§aStartet...";
            case RUNNING   -> game.isSecondHalf() ? "§72. Halbzeit" : "§71. Halbzeit";
            case HALFTIME  -> "§e⏸ Halbzeit";
            case OVERTIME  -> "§6⚡ Verlängerung";
            case GOAL      -> "§6§l⚽ TOR!";
            case PENALTY   -> "§c🥊 Elfmeterschießen";
            case ENDING    -> "§8Spiel beendet";
        };
    }

    private void applyVisualScale(TextDisplay display, HoloType showType) {
        // MATCH text is drawn five times larger; leaderboards keep scale 1.
        float scale = (showType == HoloType.MATCH) ? 5.0f : 1.0f;
        display.setTransformation(new Transformation(
            new Vector3f(0f, 0f, 0f),
            new AxisAngle4f(),
            new Vector3f(scale, scale, scale),
            new AxisAngle4f()
        ));
    }

    private Game findRelevantGame() {
        Game best = null;
        // Games are ranked by state first and by distance second: active play 0, starting or
        // halftime 1, waiting 2, ending 3. A running game 100 blocks away therefore beats a
        // waiting game 5 blocks away.
        int bestPrio = Integer.MAX_VALUE;
        double bestDist = Double.MAX_VALUE;

        for (Game game : plugin.getGameManager().getAllGames()) {
            // The reference point falls back from the arena center to the ball spawn to the lobby;
            // games with none of these, or in another world, are skipped.
            Location ref = game.getArena().getCenter();
            if (ref == null) ref = game.getArena().getBallSpawn();
            if (ref == null) ref = game.getArena().getLobby();
            if (ref == null || ref.getWorld() == null || !ref.getWorld().equals(location.getWorld())) continue;

            int prio = switch (game.getState()) {
                case RUNNING, OVERTIME, GOAL, PENALTY -> 0;
                case STARTING, HALFTIME -> 1;
                case WAITING -> 2;
                case ENDING -> 3;
            };
            double dist = ref.distanceSquared(location);

            if (prio < bestPrio || (prio == bestPrio && dist < bestDist)) {
                best = game;
                bestPrio = prio;
                bestDist = dist;
            }
        }
        return best;
    }

    private String formatMainTime(int totalSeconds) {
        // Negative values count as zero; 125 seconds becomes "02:05".
        int safe = Math.max(0, totalSeconds);
        int m = safe / 60;
        int s = safe % 60;
        return String.format("%02d:%02d", m, s);
    }

    private String formatInjury(int seconds) {
        int safe = Math.max(0, seconds);
        // 75 seconds gives "+1:15", while 42 gives "+42s".
        if (safe >= 60) {
            return "+" + (safe / 60) + ":" + String.format("%02d", safe % 60);
        }
        return "+" + safe + "s";
    }

    private String medal(int rank) {
        // Ranks 1 to 3 get their own color and bold; any rank from 4 on reads like "#4".
        return switch (rank) {
            case 1 -> "§6§l#1";
            case 2 -> "§8§l#2";
            case 3 -> "§4§l#3";
            default -> "§8#" + rank;
        };
    }

    // ─────────────────────────────────────────────
    //  Getter
    // ─────────────────────────────────────────────

    public String getId()                 { return id; }
    public Location getLocation()         { return location.clone(); }
    public HoloType getType()             { return type; }
    /**
     * Changes only this object; the displays follow on the next renderForPlayer call, which adds
     * or drops the Interaction as the new type requires.
     */
    public void setType(HoloType t)       { this.type = t; }
}
