/*
 * Gives each player of one game a private sidebar scoreboard and redraws it from the game's state.
 * give builds a board with the sidebar objective and red/blue name-colour teams, stores it under
 * the player's UUID and draws it once. updateAll walks both the players and the spectators,
 * refreshing team membership before redrawing each board whose owner is online. remove forgets the
 * board and puts the player back on the server's main scoreboard, so later updateAll calls skip
 * them.
 */
package de.zalmera.plugin.scoreboard;

import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.game.Team;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Verwaltet einen Scoreboard pro Spieler mit Live-Update.
 */
public class ZalmeraScoreboard {

    private final Game game;
    /**
     * Boards keyed by player UUID; only players present here are redrawn by updateAll.
     */
    private final Map<UUID, Scoreboard> boards = new HashMap<>();

    public ZalmeraScoreboard(Game game) {
        this.game = game;
    }

    public void give(Player player) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard board = manager.getNewScoreboard();
        // The objective name "zalmera" must match the lookup in update(), otherwise update()
        // returns without drawing.
        Objective obj = board.registerNewObjective("zalmera", "dummy", "§e§l⚽ ZALMERA");
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Teams für Tab-Liste (Rot/Blau-Namensprefix)
        registerTeamTags(board);

        boards.put(player.getUniqueId(), board);
        player.setScoreboard(board);
        // Drawn immediately so the sidebar is filled before the first updateAll.
        update(player, board);
    }

    public void remove(Player player) {
        boards.remove(player.getUniqueId());
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    public void updateAll() {
        for (UUID uuid : game.getAllPlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            // Players who are offline, or who never received a board through give, are skipped.
            if (p != null && boards.containsKey(uuid)) {
                // Team-Zugehörigkeit früh synchronisieren, damit Prefix sofort stimmt
                updateTeamTags(boards.get(uuid));
                update(p, boards.get(uuid));
            }
        }
        for (UUID uuid : game.getSpectators()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && boards.containsKey(uuid)) {
                updateTeamTags(boards.get(uuid));
                update(p, boards.get(uuid));
            }
        }
    }

    /**
     * Rebuilds the sidebar from scratch on each call. Sidebar lines are scores keyed by their text
     * and shown by value, highest first, so each line takes the next lower value. The blank spacer
     * lines use different counts of "§r" so they stay separate entries.
     */
    private void update(Player player, Scoreboard board) {
        Objective obj = board.getObjective("zalmera");
        if (obj == null) return;

        // Alle alten Einträge entfernen
        for (String entry : board.getEntries()) {
            // Clearing first removes lines whose text has changed, such as an old "1 : 0" score
            // line after a goal, which would otherwise stay as an extra entry.
            board.resetScores(entry);
        }

        // With every optional line present the values run from 14 down to 3, twelve lines; a
        // missing team/role or possession line leaves the footer one value higher for each.
        int l = 14;

        // ── Score ─────────────────────────────────────────────
        set(obj, "§r", l--);
        set(obj, "§c▶ ROT §f" + game.getRedScore() + " §7: §f" + game.getBlueScore() + " §9BLAU ◀", l--);
        set(obj, "§r§r", l--);

        // ── Spielzeit / Nachspielzeit ──────────────────────────
        switch (game.getState()) {
            case RUNNING, GOAL -> {
                String half = game.isSecondHalf() ? "§72. HZ" : "§71. HZ";
                if (game.isInInjuryTime()) {
                    int injSec = game.getInjuryTimeBuffer();
                    // Converts seconds to clock text: 75 gives "+1:15" and 45 gives "+45s".
                    String injStr = injSec >= 60
                        ? String.format("+%d:%02d", injSec / 60, injSec % 60)
                        : "+" + injSec + "s";
                    set(obj, "§c⏱ §f" + injStr + " §7Nachsp. " + half, l--);
                } else {
                    // For example, 125 seconds left gives m=2, s=5, shown as 02:05.
                    int m = game.getTimeLeft() / 60;
                    int s = game.getTimeLeft() % 60;
                    set(obj, "§e⏱ " + String.format("%02d:%02d", m, s) + " " + half, l--);
                }
            }
            case HALFTIME -> set(obj, "§6⏸ HALBZEIT", l--);
            case OVERTIME -> {
                if (game.isInInjuryTime()) {
                    int injSec = game.getInjuryTimeBuffer();
                    String injStr = injSec >= 60
                        ? String.format("+%d:%02d", injSec / 60, injSec % 60)
                        : "+" + injSec + "s";
                    set(obj, "§c⏱ §f" + injStr + " §6VL Nachsp.", l--);
                } else {
                    int m = game.getTimeLeft() / 60;
                    int s = game.getTimeLeft() % 60;
                    set(obj, "§e⏱ " + String.format("%02d:%02d", m, s) + " §6VL", l--);
                }
            }
            case PENALTY -> set(obj, "§c⚽ ELFMETER  R" + game.getPenaltyRedGoals() + ":B" + game.getPenaltyBlueGoals(), l--);
            case STARTING -> set(obj, "§e⏱ §6Startet gleich...", l--);
            default -> set(obj, "§7⏳ Warte auf Spieler...", l--);
        }

        set(obj, "§r§r§r", l--);

        // ── Spieler-Info ──────────────────────────────────────
        Team team = game.getTeam(player);
        if (team != null) {
            // Any team that is not RED is coloured blue.
            String c = team == Team.RED ? "§c" : "§9";
            set(obj, "§7Dein Team: " + c + team.getDisplayName(), l--);
        } else if (game.isSpectator(player)) {
            set(obj, "§7Rolle: §8Zuschauer", l--);
        }

        set(obj, "§7Spieler: §f" + game.getAllPlayers().size() + "/" + game.getArena().getMaxPlayers(), l--);

        set(obj, "§r§r§r§r", l--);
        int redPoss = game.getRedPossessionPercent();
        // A negative red share hides the whole possession line; the blue percentage is only read
        // when the line is shown.
        if (redPoss >= 0) {
            set(obj, "§cR " + redPoss + "% §7│ §9" + game.getBluePossessionPercent() + "% B", l--);
        }
        set(obj, "§7Arena: §e" + game.getArena().getName(), l--);

        set(obj, "§r§r§r§r§r", l--);
        set(obj, "§6§lFußball-Plugin", l);
    }

    private void registerTeamTags(Scoreboard board) {
        // Each team is created only if absent, because registering a team name that already exists
        // on the same board throws.
        if (board.getTeam("fb_red") == null) {
            var red = board.registerNewTeam("fb_red");
            red.setPrefix("§c");
            red.setColor(ChatColor.RED);
        }
        if (board.getTeam("fb_blue") == null) {
            var blue = board.registerNewTeam("fb_blue");
            blue.setPrefix("§9");
            blue.setColor(ChatColor.BLUE);
        }
    }

    /**
     * Rebuilds the members of both name-colour teams from the game's current red and blue UUID
     * lists. Entries are player names, so only online players are added. It does nothing unless
     * registerTeamTags has created both teams on this board.
     */
    public void updateTeamTags(Scoreboard board) {
        var red = board.getTeam("fb_red");
        var blue = board.getTeam("fb_blue");
        if (red == null || blue == null) return;

        // Entferne alle alten Einträge zuerst
        for (String e : new HashSet<>(red.getEntries()))  red.removeEntry(e);
        for (String e : new HashSet<>(blue.getEntries())) blue.removeEntry(e);

        for (UUID uuid : game.getRedTeam()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) red.addEntry(p.getName());
        }
        for (UUID uuid : game.getBlueTeam()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) blue.addEntry(p.getName());
        }
    }

    private void set(Objective obj, String text, int value) {
        // The text is the entry key: setting a score for text that is already present changes its
        // value instead of adding a line.
        obj.getScore(text).setScore(value);
    }
}
