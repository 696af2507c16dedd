/*
 * Parses the player and admin subcommands of the plugin's football command and turns each into
 * calls on the arena, game, stats, match-history and hologram managers, all reached through the
 * plugin instance. onCommand switches on the first argument. Before any manager call, each branch
 * checks what it needs among sender type, the zalmera.admin permission and argument count, and it
 * reports results as German chat messages built with MessageUtil. Arena setup and diagnostics are
 * handed to handleSetup and handleDebug, which share the location formatting helpers at the end.
 * onTabComplete follows the same subcommand tree to suggest words, arena names, hologram ids and
 * player names, filtered by the typed prefix.
 */
package de.zalmera.plugin.commands;

import de.zalmera.plugin.Zalmera;
import de.zalmera.plugin.arena.Arena;
import de.zalmera.plugin.game.Ball;
import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.game.GameState;
import de.zalmera.plugin.game.Team;
import de.zalmera.plugin.hologram.ZalmeraHologram;
import de.zalmera.plugin.stats.StatsManager;
import de.zalmera.plugin.utils.MessageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Registered as both command executor and tab completer. Its only state is the plugin reference,
 * so every lookup goes to the managers at call time and shows their current contents.
 */
public class ZalmeraCommand implements CommandExecutor, TabCompleter {

    /**
     * Set once in the constructor and never reassigned; every manager used below is fetched
     * through it on each call.
     */
    private final Zalmera plugin;

    public ZalmeraCommand(Zalmera plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, including usage errors and unknown subcommands, so Bukkit never
     * falls back to printing the usage text from the plugin description; errors reach the sender
     * only as chat messages.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments only the help is shown, and args[0] is read only after this check, so
        // the switch below never indexes an empty array.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommands match case-insensitively, e.g. JOIN or Join reach the join case; an unknown
        // word falls to the default branch and prints the help.
        switch (args[0].toLowerCase()) {
            case "join" -> {
                // Checks run in a fixed order: player sender, arena argument present, arena
                // exists, arena setup complete, player not already in a game. The player is added
                // only when all five pass.
                if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }
                if (args.length < 2) { player.sendMessage(MessageUtil.error("Benutze: /fb join <arena>")); return true; }
                Arena arena = plugin.getArenaManager().getArena(args[1]);
                if (arena == null) { player.sendMessage(MessageUtil.error("Arena §e" + args[1] + " §cnicht gefunden!")); return true; }
                if (!arena.isSetupComplete()) { player.sendMessage(MessageUtil.error("Arena nicht vollständig eingerichtet!")); return true; }
                if (plugin.getGameManager().isInAnyGame(player)) { player.sendMessage(MessageUtil.error("Du bist bereits in einem Spiel! Tippe §e/fb leave§c.")); return true; }
                // createGame is called on every successful join and the player is added to
                // whatever Game it returns; this branch sends no success message of its own.
                plugin.getGameManager().createGame(arena).addPlayer(player);
            }

            case "leave" -> {
                if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }

                // Leaving is tried in order: active game, then spectating, then queues. The first
                // hit returns, so a player removed from a game is not also taken out of queues by
                // this call.
                Game game = plugin.getGameManager().getPlayerGame(player);
                if (game != null) {
                    game.removePlayer(player);
                    player.sendMessage(MessageUtil.success("Du hast das Spiel verlassen!"));
                    return true;
                }

                Game specGame = plugin.getGameManager().getSpectatorGame(player);
                if (specGame != null) {
                    specGame.removeSpectator(player);
                    player.sendMessage(MessageUtil.success("Du hast das Zuschauen beendet!"));
                    return true;
                }

                // This runs only when the player is neither playing nor spectating. The queues are
                // cleared, and the message tells whether the player was in one.
                if (plugin.getGameManager().removeFromAllQueues(player)) {
                    player.sendMessage(MessageUtil.success("Du hast die Warteschlange verlassen!"));
                    return true;
                }
                // Reached only when the player was found in no game, no spectator slot and no
                // queue.
                player.sendMessage(MessageUtil.warn("Du bist in keinem Spiel und in keiner Warteschlange."));
            }

            // spectate and spec share this branch. A player in a game is refused, but the branch
            // does not check whether the sender is already a spectator somewhere.
            case "spectate", "spec" -> {
                if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }
                if (args.length < 2) { player.sendMessage(MessageUtil.error("Benutze: /fb spectate <arena>")); return true; }
                Arena arena = plugin.getArenaManager().getArena(args[1]);
                if (arena == null) { player.sendMessage(MessageUtil.error("Arena nicht gefunden!")); return true; }
                if (plugin.getGameManager().isInAnyGame(player)) { player.sendMessage(MessageUtil.error("Verlasse zuerst dein aktuelles Spiel!")); return true; }
                // The game is looked up by arena.getName() rather than the typed text, so the
                // stored arena name is the key here, unlike stop, setgk and dropball, which pass
                // args[1] directly.
                Game game = plugin.getGameManager().getGame(arena.getName());
                if (game == null) { player.sendMessage(MessageUtil.error("Kein laufendes Spiel in dieser Arena!")); return true; }
                game.addSpectator(player);
            }

            // Needs neither a player sender nor admin permission, so it also works from the
            // console.
            case "list" -> {
                sender.sendMessage(MessageUtil.header("⚽ Verfügbare Arenen"));
                Collection<Arena> arenas = plugin.getArenaManager().getAllArenas();
                if (arenas.isEmpty()) { sender.sendMessage(MessageUtil.warn("Keine Arenen vorhanden.")); return true; }
                for (Arena a : arenas) {
                    Game g = plugin.getGameManager().getGame(a.getName());
                    int queueSize = plugin.getGameManager().getQueueSize(a.getName());
                    // Arenas with no Game show a green dot and 0 players; otherwise statusDot maps
                    // the state and the count comes from getAllPlayers, e.g. a RUNNING game with
                    // three players in a ten-player arena shows a red dot and 3/10.
                    String status   = g != null ? statusDot(g.getState()) : "§a●";
                    String players  = g != null ? g.getAllPlayers().size() + "/" + a.getMaxPlayers() : "0/" + a.getMaxPlayers();
                    String setup    = a.isSetupComplete() ? "§a✔" : "§c✗";
                    // The queue suffix appears only when someone waits, e.g. a queue size of 2
                    // adds "(2 warten)", while 0 adds nothing.
                    String queue    = queueSize > 0 ? " §8(§e" + queueSize + " §8warten)" : "";
                    sender.sendMessage("§7 " + status + " §e" + a.getName() + " §7[" + players + "] " + setup + queue);
                }
            }

            case "stats" -> {
                if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }
                // Bukkit.getPlayer(String) matches online players by name prefix, unlike
                // getPlayerExact in setgk, so a short name may resolve to a longer one. An offline
                // or unknown name gives null.
                Player target = args.length >= 2 ? Bukkit.getPlayer(args[1]) : player;
                // target can only be null when a name was given, because the sender itself is used
                // otherwise, so args[1] always exists when this message is built.
                if (target == null) { player.sendMessage(MessageUtil.error("Spieler §e" + args[1] + " §cnicht gefunden!")); return true; }

                // The same PlayerStats object supplies all nine lines below; the sender sees
                // another player's stats when a name was given.
                StatsManager.PlayerStats s = plugin.getStatsManager().getStats(target.getUniqueId());

                player.sendMessage(MessageUtil.header("Statistiken: " + target.getName()));
                player.sendMessage("§7 ⚽ Tore:           §e" + s.goals);
                player.sendMessage("§7 🅾  Eigentore:      §c" + s.ownGoals);
                player.sendMessage("§7 🎯 Vorlagen:        §a" + s.assists);
                player.sendMessage("§7 👟 Schüsse:        §e" + s.kicks);
                player.sendMessage("§7 🏆 Siege:          §a" + s.wins);
                player.sendMessage("§7 ❌ Niederlagen:    §c" + s.losses);
                player.sendMessage("§7 ➖ Unentschieden:  §7" + s.draws);
                player.sendMessage("§7 📊 Gespielte Spiele: §e" + s.games);
                // The win rate is printed with one decimal and a percent sign, e.g. 62.5 shows as
                // 62.5%. String.format uses the JVM's default locale, so the decimal separator may
                // be a comma.
                player.sendMessage("§7 📈 Siegquote:      §e" + String.format("%.1f", s.getWinRate()) + "§7%");

                // Spielstats wenn im Spiel
                Game inGame = plugin.getGameManager().getPlayerGame(target);
                // These extra lines appear only while target is a player in some Game; a spectator
                // gets none. Goals and kicks are looked up by UUID, and a player with no entry
                // shows 0 through getOrDefault.
                if (inGame != null) {
                    player.sendMessage("§8--- Aktuelles Spiel ---");
                    player.sendMessage("§7 Tore heute:   §e" + inGame.getGoals().getOrDefault(target.getUniqueId(), 0));
                    player.sendMessage("§7 Schüsse heute: §e" + inGame.getKicks().getOrDefault(target.getUniqueId(), 0));
                }
            }

            // Admin branches test zalmera.admin before the sender type, so create, delete, stop,
            // setgk and dropball also run from the console, while setup, debug and hologram then
            // require a player because they read the sender's location.
            case "create" -> {
                if (!sender.hasPermission("zalmera.admin")) { sender.sendMessage(MessageUtil.error("Keine Berechtigung!")); return true; }
                if (args.length < 2) { sender.sendMessage(MessageUtil.error("Benutze: /fb create <name>")); return true; }
                // Existence is checked before createArena, so a name that is already taken is
                // refused with a message instead of reaching the manager.
                if (plugin.getArenaManager().arenaExists(args[1])) { sender.sendMessage(MessageUtil.error("Arena §e" + args[1] + " §cexistiert bereits!")); return true; }
                plugin.getArenaManager().createArena(args[1]);
                sender.sendMessage(MessageUtil.success("Arena §e" + args[1] + " §aerstellt! Richte sie mit §e/fb setup §ain."));
            }

            case "delete" -> {
                if (!sender.hasPermission("zalmera.admin")) { sender.sendMessage(MessageUtil.error("Keine Berechtigung!")); return true; }
                if (args.length < 2) { sender.sendMessage(MessageUtil.error("Benutze: /fb delete <arena>")); return true; }
                // The reply depends only on deleteArena's boolean: true confirms the deletion,
                // false reports that the arena was not found.
                boolean deleted = plugin.getArenaManager().deleteArena(args[1]);
                sender.sendMessage(deleted
                    ? MessageUtil.success("Arena §e" + args[1] + " §agelöscht!")
                    : MessageUtil.error("Arena nicht gefunden!"));
            }

            case "setup" -> {
                if (!sender.hasPermission("zalmera.admin")) { sender.sendMessage(MessageUtil.error("Keine Berechtigung!")); return true; }
                if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }
                // With fewer than three arguments no option was given, so the option list is shown
                // instead; handleSetup relies on args[1] and args[2] both existing.
                if (args.length < 3) { sendSetupHelp(player); return true; }
                handleSetup(player, args);
            }

            case "stop" -> {
                if (!sender.hasPermission("zalmera.admin")) { sender.sendMessage(MessageUtil.error("Keine Berechtigung!")); return true; }
                if (args.length < 2) { sender.sendMessage(MessageUtil.error("Benutze: /fb stop <arena>")); return true; }
                // The game is resolved from the raw argument without loading an Arena first, so an
                // unknown arena and an arena with no running game get the same error.
                Game game = plugin.getGameManager().getGame(args[1]);
                if (game == null) { sender.sendMessage(MessageUtil.error("Kein aktives Spiel in §e" + args[1] + "§c!")); return true; }
                game.endGame(null);
                sender.sendMessage(MessageUtil.success("Spiel in §e" + args[1] + " §abeendet."));
            }

            case "setgk" -> {
                if (!sender.hasPermission("zalmera.admin")) { sender.sendMessage(MessageUtil.error("Keine Berechtigung!")); return true; }
                if (args.length < 3) { sender.sendMessage(MessageUtil.error("Benutze: /fb setgk <arena> <spieler>")); return true; }
                Game gkGame = plugin.getGameManager().getGame(args[1]);
                if (gkGame == null) { sender.sendMessage(MessageUtil.error("Kein aktives Spiel in §e" + args[1] + "§c!")); return true; }
                // getPlayerExact requires the full name, so a prefix that /fb stats would accept
                // is rejected here.
                Player target = Bukkit.getPlayerExact(args[2]);
                if (target == null) { sender.sendMessage(MessageUtil.error("Spieler §e" + args[2] + " §cnicht online!")); return true; }
                if (!gkGame.isInGame(target)) { sender.sendMessage(MessageUtil.error("§e" + args[2] + " §cist nicht in diesem Spiel!")); return true; }
                // A false result from setGoalkeeper is reported with the message's guess that the
                // player has no team; the branch gives no other reason.
                if (!gkGame.setGoalkeeper(target)) { sender.sendMessage(MessageUtil.error("Konnte Torwart nicht zuweisen – Spieler hat kein Team?")); return true; }
                sender.sendMessage(MessageUtil.success("§e" + target.getName() + " §aist jetzt Torwart!"));
            }

            // No permission or player check, so anyone, including the console, can view rankings.
            // Each list shows its rank as i+1, turning the zero-based index into 1, 2, 3 and so
            // on.
            case "top" -> {
                if (args.length < 2) { sender.sendMessage(MessageUtil.error("Benutze: /zalmera top goals|wins|kicks")); return true; }
                switch (args[1].toLowerCase()) {
                    case "goals" -> {
                        sender.sendMessage(MessageUtil.header("🏆 Top Torschützen"));
                        // At most ten entries are requested; each entry's value supplies name,
                        // goals and games, and an empty result stops with a warning after the
                        // header.
                        var list = plugin.getStatsManager().getTopScorers(10);
                        if (list.isEmpty()) { sender.sendMessage(MessageUtil.warn("Noch keine Daten.")); return true; }
                        for (int i = 0; i < list.size(); i++) {
                            var e = list.get(i);
                            sender.sendMessage("§e#" + (i+1) + " §f" + e.getValue().name + " §7— §e" + e.getValue().goals + " §7Tore §8(§7" + e.getValue().games + " Spiele§8)");
                        }
                    }
                    case "wins" -> {
                        sender.sendMessage(MessageUtil.header("🏆 Top Gewinner"));
                        var list = plugin.getStatsManager().getTopWins(10);
                        if (list.isEmpty()) { sender.sendMessage(MessageUtil.warn("Noch keine Daten.")); return true; }
                        for (int i = 0; i < list.size(); i++) {
                            var e = list.get(i);
                            // %.0f rounds the win rate to a whole number, e.g. 66.7 prints as 67%
                            // WR.
                            sender.sendMessage("§e#" + (i+1) + " §f" + e.getValue().name + " §7— §a" + e.getValue().wins + " §7Siege §8(§7" + String.format("%.0f", e.getValue().getWinRate()) + "% WR§8)");
                        }
                    }
                    case "kicks" -> {
                        sender.sendMessage(MessageUtil.header("🏆 Top Schützen (Schüsse)"));
                        // The result is copied into a new ArrayList before sorting, so the list
                        // from getTopScorers is not reordered. The pool is whatever it returns for
                        // a limit of 100, re-sorted by kicks, and at most ten rows are printed. An
                        // empty pool prints only the header.
                        var kickList = new ArrayList<>(plugin.getStatsManager().getTopScorers(100));
                        // Sorts in descending order: for kicks of 40 (a) and 25 (b) the comparator
                        // gives 25 − 40 = −15, so the 40-kick entry comes first.
                        kickList.sort((a, b) -> b.getValue().kicks - a.getValue().kicks);
                        for (int i = 0; i < Math.min(10, kickList.size()); i++) {
                            var e = kickList.get(i);
                            sender.sendMessage("§e#" + (i+1) + " §f" + e.getValue().name + " §7— §e" + e.getValue().kicks + " §7Schüsse");
                        }
                    }
                    default -> sender.sendMessage(MessageUtil.error("Gültig: goals | wins | kicks"));
                }
            }

            // Needs both admin permission and a player sender, because handleDebug also reports
            // the sender's own position.
            case "debug" -> {
                if (!sender.hasPermission("zalmera.admin")) { sender.sendMessage(MessageUtil.error("Keine Berechtigung!")); return true; }
                if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }
                if (args.length < 2) { sender.sendMessage(MessageUtil.error("Benutze: /fb debug <arena>")); return true; }
                Arena arena = plugin.getArenaManager().getArena(args[1]);
                if (arena == null) { sender.sendMessage(MessageUtil.error("Arena nicht gefunden!")); return true; }
                handleDebug(player, arena);
            }

            case "team" -> {
                if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }
                if (args.length < 2) { player.sendMessage(MessageUtil.error("Benutze: /fb team rot|blau")); return true; }
                Game game = plugin.getGameManager().getPlayerGame(player);
                if (game == null) { player.sendMessage(MessageUtil.warn("Du bist in keinem Spiel. Tritt zuerst mit /fb join <arena> bei.")); return true; }
                // Team choice is accepted only before kickoff: WAITING or STARTING. Every other
                // state is refused here before the team word is parsed.
                if (game.getState() != GameState.WAITING && game.getState() != GameState.STARTING) {
                    player.sendMessage(MessageUtil.error("Teamwahl ist nur vor Spielstart möglich!"));
                    return true;
                }
                // rot, red and r map to RED; blau, blue and b map to BLUE. Any other word yields
                // null and the error below. This branch sends no reply after requestTeam.
                Team desired = switch (args[1].toLowerCase()) {
                    case "rot", "red", "r"   -> Team.RED;
                    case "blau", "blue", "b" -> Team.BLUE;
                    default                  -> null;
                };
                if (desired == null) { player.sendMessage(MessageUtil.error("Ungültiges Team! Benutze: rot oder blau")); return true; }
                game.requestTeam(player, desired);
            }

            case "history" -> {
                // count defaults to 5 and a non-numeric argument keeps that value; it is then
                // clamped to 1..20, e.g. "0" gives 1, "50" gives 20 and "abc" gives 5.
                int count = 5;
                if (args.length >= 2) {
                    try { count = Integer.parseInt(args[1]); } catch (NumberFormatException ignored) {}
                }
                count = Math.max(1, Math.min(count, 20));
                // Each match is a map read key by key with instanceof patterns, so a missing or
                // wrongly typed value falls back: "?" for date and arena, "Unentschieden" as
                // winner, 0 for scores and penalty counts, and 50 for each possession share.
                var matches = plugin.getMatchHistory().getMatches(count);
                // The header counts the entries actually returned, which can be fewer than the
                // requested count.
                sender.sendMessage(MessageUtil.header("📋 Match-History (" + matches.size() + " Einträge)"));
                if (matches.isEmpty()) { sender.sendMessage(MessageUtil.warn("Noch keine Spiele gespeichert.")); return true; }
                for (int i = 0; i < matches.size(); i++) {
                    var m = matches.get(i);
                    String date    = m.get("date")       instanceof String s  ? s  : "?";
                    String arena   = m.get("arena")       instanceof String s  ? s  : "?";
                    String winner  = m.get("winner")      instanceof String s  ? s  : "Unentschieden";
                    int    rs      = m.get("redScore")    instanceof Number n  ? n.intValue() : 0;
                    int    bs      = m.get("blueScore")   instanceof Number n  ? n.intValue() : 0;
                    int    rp      = m.get("redPoss")     instanceof Number n  ? n.intValue() : 50;
                    int    bp      = m.get("bluePoss")    instanceof Number n  ? n.intValue() : 50;
                    int    pr      = m.get("penaltyRed")  instanceof Number n  ? n.intValue() : 0;
                    int    pb      = m.get("penaltyBlue") instanceof Number n  ? n.intValue() : 0;
                    // The penalty part appears only when either penalty count is above zero, e.g.
                    // 4 and 3 give "(Elfm. 4:3)", while 0 and 0 add nothing.
                    String penStr  = (pr + pb > 0) ? " §8(Elfm. §c" + pr + "§8:§9" + pb + "§8)" : "";
                    // Only the exact strings "Rot" and "Blau" get team colours; any other winner
                    // text, including the draw fallback, is grey.
                    String winColor = winner.equals("Rot") ? "§c" : winner.equals("Blau") ? "§9" : "§7";
                    sender.sendMessage("§e#" + (i+1) + " §8[" + date + "] §7" + arena
                        + " §c" + rs + "§7:§9" + bs + penStr
                        + " §8│ " + winColor + winner
                        + " §8│ §7Besitz §c" + rp + "% §7/ §9" + bp + "%");
                }
            }

            // Admin permission is required but not a player sender, so the console can trigger it
            // as well.
            case "dropball" -> {
                if (!sender.hasPermission("zalmera.admin")) { sender.sendMessage(MessageUtil.error("Keine Berechtigung!")); return true; }
                if (args.length < 2) { sender.sendMessage(MessageUtil.error("Benutze: /fb dropball <arena>")); return true; }
                Game dropGame = plugin.getGameManager().getGame(args[1]);
                if (dropGame == null) { sender.sendMessage(MessageUtil.error("Kein aktives Spiel in §e" + args[1] + "§c!")); return true; }
                // Optional: Spieler als Referenz für Spawn-Position setzen
                Location dropLoc = null;
                // A console sender leaves dropLoc null, so dropBall then receives null instead of
                // a position.
                if (sender instanceof Player p) dropLoc = p.getLocation();
                dropGame.dropBall(dropLoc);
                sender.sendMessage(MessageUtil.success("Schiedsrichterball ausgeführt!"));
            }

            // hologram and holo share this branch. Without a sub-action only the usage lines and
            // the current hologram count are shown.
            case "hologram", "holo" -> {
                if (!sender.hasPermission("zalmera.admin")) { sender.sendMessage(MessageUtil.error("Keine Berechtigung!")); return true; }
                if (!(sender instanceof Player player)) { sender.sendMessage("Nur für Spieler!"); return true; }

                if (args.length < 2) {
                    player.sendMessage(MessageUtil.header("Hologramm-Befehle"));
                    player.sendMessage("§e/fb hologram set <id> goals|wins|match  §7– Hologramm setzen");
                    player.sendMessage("§e/fb hologram remove               §7– Nächstes entfernen (< 5 Blöcke)");
                    player.sendMessage("§e/fb hologram delete <id>          §7– Nach ID löschen");
                    player.sendMessage("§e/fb hologram reload               §7– Alle neu laden");
                    player.sendMessage("§e/fb hologram list                 §7– Alle anzeigen");
                    player.sendMessage("§7Gesamt: §e" + plugin.getHologramManager().getCount() + " §7Hologramme");
                    player.sendMessage("§7§oRechtsklick auf Hologramm → Tore ↔ Siege wechseln");
                    return true;
                }

                switch (args[1].toLowerCase()) {
                    case "set" -> {
                        if (args.length < 4) { player.sendMessage(MessageUtil.error("Benutze: /fb hologram set <id> goals|wins|match")); return true; }
                        String id       = args[2];
                        // wins or siege select WINS; match, live or game select MATCH. Any other
                        // word, including goals or a typo, falls to GOALS, so set never rejects
                        // the type argument.
                        var type = switch (args[3].toLowerCase()) {
                            case "wins", "siege"  -> ZalmeraHologram.HoloType.WINS;
                            case "match", "live", "game" -> ZalmeraHologram.HoloType.MATCH;
                            default               -> ZalmeraHologram.HoloType.GOALS;
                        };
                        // The hologram is placed at the player's current location under the id
                        // taken from args[2].
                        plugin.getHologramManager().createHologram(id, player.getLocation(), type);
                        // The label mirrors the type chosen above, with GOALS covered by the
                        // default case.
                        String typeLabel = switch (type) {
                            case WINS  -> "Top-10-Siege";
                            case MATCH -> "Live-Match";
                            default    -> "Top-10-Tore";
                        };
                        player.sendMessage(MessageUtil.success("§e" + id + " §a(" + typeLabel + ") Hologramm gesetzt!"));
                        if (type == ZalmeraHologram.HoloType.MATCH) {
                            player.sendMessage("§7§oLive-Match-Hologramm aktualisiert sich automatisch bei Toren und Nachspielzeit.");
                        } else {
                            player.sendMessage("§7§oRechtsklick auf das Hologramm wechselt zwischen Tore und Siege.");
                        }
                    }
                    case "remove" -> {
                        // removeNearest returns the removed id or null; null selects the error
                        // reply.
                        String removed = plugin.getHologramManager().removeNearest(player.getLocation());
                        if (removed != null) {
                            player.sendMessage(MessageUtil.success("Hologramm §e" + removed + " §aentfernt!"));
                        } else {
                            player.sendMessage(MessageUtil.error("Kein Hologramm innerhalb von 5 Blöcken gefunden!"));
                        }
                    }
                    case "delete" -> {
                        if (args.length < 3) { player.sendMessage(MessageUtil.error("Benutze: /fb hologram delete <id>")); return true; }
                        if (plugin.getHologramManager().removeHologram(args[2])) {
                            player.sendMessage(MessageUtil.success("Hologramm §e" + args[2] + " §agelöscht!"));
                        } else {
                            player.sendMessage(MessageUtil.error("Kein Hologramm mit ID §e" + args[2] + "§c gefunden!"));
                        }
                    }
                    case "reload" -> {
                        plugin.getHologramManager().reload();
                        // The count is read after reload, so the reply shows how many holograms
                        // exist after reloading.
                        player.sendMessage(MessageUtil.success("Hologramme neu geladen! §7(" + plugin.getHologramManager().getCount() + " gesamt)"));
                    }
                    case "list" -> {
                        player.sendMessage(MessageUtil.header("Hologramme (" + plugin.getHologramManager().getCount() + ")"));
                        // An empty set only warns; otherwise each id from getHologramIds is
                        // printed on its own line.
                        if (plugin.getHologramManager().getCount() == 0) {
                            player.sendMessage(MessageUtil.warn("Keine Hologramme vorhanden."));
                        } else {
                            for (String id : plugin.getHologramManager().getHologramIds()) {
                                player.sendMessage("§7 • §e" + id);
                            }
                        }
                    }
                    // Any other sub-action lists the valid forms instead of falling back to a
                    // default action.
                    default -> player.sendMessage(MessageUtil.error("Gültig: set <id> goals|wins|match | remove | delete <id> | reload | list"));
                }
            }

            // Unknown first words print the general help, the same output as calling the command
            // with no arguments.
            default -> sendHelp(sender);
        }
        // Reached by every branch that did not return early; the result is true either way.
        return true;
    }

    /**
     * Resolves the arena from args[1] and applies the option in args[2]. Location options store
     * the player's current location, and the three numeric options parse args[3]. Only cases that
     * leave the switch normally reach saveArena; info, the default case and a missing number
     * return early and write nothing.
     */
    private void handleSetup(Player player, String[] args) {
        Arena arena = plugin.getArenaManager().getArena(args[1]);
        if (arena == null) { player.sendMessage(MessageUtil.error("Arena §e" + args[1] + " §cnicht gefunden!")); return; }

        switch (args[2].toLowerCase()) {
            // Goal, field and penalty areas are set as two corners, one command each. printRegion
            // later takes the smaller and larger value per axis, so for the debug output it does
            // not matter which corner is stored as min.
            case "lobby"     -> { arena.setLobby(player.getLocation());    player.sendMessage(MessageUtil.success("Lobby gesetzt: "         + locStr(player.getLocation()))); }
            case "redspawn"  -> { arena.setRedSpawn(player.getLocation()); player.sendMessage(MessageUtil.success("Roter Spawn gesetzt: "   + locStr(player.getLocation()))); }
            case "bluespawn" -> { arena.setBlueSpawn(player.getLocation());player.sendMessage(MessageUtil.success("Blauer Spawn gesetzt: "  + locStr(player.getLocation()))); }
            case "ballspawn" -> { arena.setBallSpawn(player.getLocation()); player.sendMessage(MessageUtil.success("Ball-Spawn gesetzt: "    + locStr(player.getLocation()))); }
            case "center"    -> { arena.setCenter(player.getLocation());    player.sendMessage(MessageUtil.success("Mittelpunkt gesetzt: "   + locStr(player.getLocation()))); }
            case "redgoalmin"  -> { arena.setRedGoalMin(player.getLocation());  player.sendMessage(MessageUtil.success("Rotes Tor Min gesetzt: "  + locStr(player.getLocation()))); }
            case "redgoalmax"  -> { arena.setRedGoalMax(player.getLocation());  player.sendMessage(MessageUtil.success("Rotes Tor Max gesetzt: "  + locStr(player.getLocation()))); }
            case "bluegoalmin" -> { arena.setBlueGoalMin(player.getLocation()); player.sendMessage(MessageUtil.success("Blaues Tor Min gesetzt: " + locStr(player.getLocation()))); }
            case "bluegoalmax" -> { arena.setBlueGoalMax(player.getLocation()); player.sendMessage(MessageUtil.success("Blaues Tor Max gesetzt: " + locStr(player.getLocation()))); }
            case "fieldmin"    -> { arena.setFieldMin(player.getLocation());    player.sendMessage(MessageUtil.success("Spielfeld Min gesetzt: "   + locStr(player.getLocation()))); }
            case "fieldmax"    -> { arena.setFieldMax(player.getLocation());    player.sendMessage(MessageUtil.success("Spielfeld Max gesetzt: "   + locStr(player.getLocation()))); }
            case "redpenaltymin"  -> { arena.setRedPenaltyMin(player.getLocation());  player.sendMessage(MessageUtil.success("Roter Strafraum Min gesetzt: "  + locStr(player.getLocation()))); }
            case "redpenaltymax"  -> { arena.setRedPenaltyMax(player.getLocation());  player.sendMessage(MessageUtil.success("Roter Strafraum Max gesetzt: "  + locStr(player.getLocation()))); }
            case "bluepenaltymin" -> { arena.setBluePenaltyMin(player.getLocation()); player.sendMessage(MessageUtil.success("Blauer Strafraum Min gesetzt: " + locStr(player.getLocation()))); }
            case "bluepenaltymax" -> { arena.setBluePenaltyMax(player.getLocation()); player.sendMessage(MessageUtil.success("Blauer Strafraum Max gesetzt: " + locStr(player.getLocation()))); }
            case "redpenaltyspot"  -> { arena.setRedPenaltySpot(player.getLocation());  player.sendMessage(MessageUtil.success("Roter Elfmeter-Punkt gesetzt: "  + locStr(player.getLocation()))); }
            case "bluepenaltyspot" -> { arena.setBluePenaltySpot(player.getLocation()); player.sendMessage(MessageUtil.success("Blauer Elfmeter-Punkt gesetzt: " + locStr(player.getLocation()))); }
            case "spectatorspawn"  -> { arena.setSpectatorSpawn(player.getLocation());   player.sendMessage(MessageUtil.success("Zuschauer-Spawn gesetzt: " + locStr(player.getLocation()))); }
            case "minplayers" -> {
                // Without a value the option returns silently: no message is sent and the arena is
                // not saved.
                if (args.length < 4) return;
                // Parsed as an int with no range check in this code. A failed parse sends an error
                // but still leaves the switch normally, so saveArena runs with the arena
                // unchanged.
                try { arena.setMinPlayers(Integer.parseInt(args[3])); player.sendMessage(MessageUtil.success("Min-Spieler: §e" + args[3])); }
                catch (NumberFormatException e) { player.sendMessage(MessageUtil.error("§e" + args[3] + " §cist keine gültige Zahl!")); }
            }
            case "maxplayers" -> {
                if (args.length < 4) return;
                try { arena.setMaxPlayers(Integer.parseInt(args[3])); player.sendMessage(MessageUtil.success("Max-Spieler: §e" + args[3])); }
                catch (NumberFormatException e) { player.sendMessage(MessageUtil.error("§e" + args[3] + " §cist keine gültige Zahl!")); }
            }
            case "duration" -> {
                if (args.length < 4) return;
                // The reply adds an "s" to the raw number, e.g. 300 shows as "Spieldauer: 300s".
                try { arena.setGameDuration(Integer.parseInt(args[3])); player.sendMessage(MessageUtil.success("Spieldauer: §e" + args[3] + "s")); }
                catch (NumberFormatException e) { player.sendMessage(MessageUtil.error("§e" + args[3] + " §cist keine gültige Zahl!")); }
            }
            // Read-only report. Single points show their coordinates; paired areas show ✔ only
            // when both corners are set. It returns before saveArena.
            case "info" -> {
                player.sendMessage(MessageUtil.header("Arena: " + arena.getName()));
                player.sendMessage("§7 Lobby: "        + check(arena.getLobby()));
                player.sendMessage("§7 Roter Spawn: "  + check(arena.getRedSpawn()));
                player.sendMessage("§7 Blauer Spawn: " + check(arena.getBlueSpawn()));
                player.sendMessage("§7 Ball-Spawn: "   + check(arena.getBallSpawn()));
                player.sendMessage("§7 Mittelpunkt: "  + check(arena.getCenter()));
                player.sendMessage("§7 Rotes Tor: "    + check(arena.getRedGoalMin(),  arena.getRedGoalMax()));
                player.sendMessage("§7 Blaues Tor: "   + check(arena.getBlueGoalMin(), arena.getBlueGoalMax()));
                player.sendMessage("§7 Spielfeld: "      + check(arena.getFieldMin(),        arena.getFieldMax())        + " §8(optional)");
                player.sendMessage("§7 Roter Strafraum: "  + check(arena.getRedPenaltyMin(),   arena.getRedPenaltyMax())   + " §8(optional – sonst auto-berechnet)");
                player.sendMessage("§7 Blauer Strafraum: " + check(arena.getBluePenaltyMin(), arena.getBluePenaltyMax())  + " §8(optional – sonst auto-berechnet)");
                player.sendMessage("§7 Zuschauer-Spawn: "  + check(arena.getSpectatorSpawn())                             + " §8(optional – sonst Spielfeldrand)");
                player.sendMessage("§7 Roter Elfmeter-Punkt: "  + check(arena.getRedPenaltySpot())                        + " §8(optional – sonst ball-spawn)");
                player.sendMessage("§7 Blauer Elfmeter-Punkt: " + check(arena.getBluePenaltySpot())                       + " §8(optional – sonst ball-spawn)");
                player.sendMessage("§7 Min. Spieler: §e" + arena.getMinPlayers());
                player.sendMessage("§7 Max. Spieler: §e" + arena.getMaxPlayers());
                player.sendMessage("§7 Spieldauer: §e"   + arena.getGameDuration() + "s");
                player.sendMessage("§7 Setup komplett: " + (arena.isSetupComplete() ? "§a✔ JA" : "§c✗ NEIN"));
                return;
            }
            // Unknown options show the option list and return, so nothing is saved.
            default -> { sendSetupHelp(player); return; }
        }
        // Saving after each accepted change means every setup step is written immediately, not
        // batched until the arena is complete.
        plugin.getArenaManager().saveArena(arena);
    }

    /**
     * Prints the goal and field boxes, then, if the arena's game has an active ball, tests the
     * ball's feet and head against both goals and its feet against the field and sides, and
     * finally tests the player's position the same way.
     */
    private void handleDebug(Player player, Arena arena) {
        player.sendMessage(MessageUtil.header("DEBUG: " + arena.getName()));
        printRegion(player, "§cROTES TOR",  arena.getRedGoalMin(),  arena.getRedGoalMax());
        printRegion(player, "§9BLAUES TOR", arena.getBlueGoalMin(), arena.getBlueGoalMax());
        printRegion(player, "§aSPIELFELD",  arena.getFieldMin(),    arena.getFieldMax());

        Game game = plugin.getGameManager().getGame(arena.getName());
        // The ball section needs a game for this arena, a non-null ball and isActive(); the checks
        // are ordered so getBall() is only used after the null checks.
        if (game != null && game.getBall() != null && game.getBall().isActive()) {
            Ball ball = game.getBall();
            Location ballFeet = ball.getEntity().getLocation();
            // Prüfpunkte: Füße und Kopfhöhe (1.4 Blöcke darüber)
            Location ballHead = ballFeet.clone().add(0, 1.4, 0);
            player.sendMessage("§e--- BALL ---");
            player.sendMessage("§7Fuß:  §f" + locStr(ballFeet));
            player.sendMessage("§7Kopf: §f" + locStr(ballHead));
            player.sendMessage("§7RotesTor:  Fuß=" + yn(arena.isInRedGoal(ballFeet))  + " Kopf=" + yn(arena.isInRedGoal(ballHead)));
            player.sendMessage("§7BlauesTor: Fuß=" + yn(arena.isInBlueGoal(ballFeet)) + " Kopf=" + yn(arena.isInBlueGoal(ballHead)));
            player.sendMessage("§7Im Feld: " + yn(arena.isInField(ballFeet)));
            // getOutSide is called once for the test and again for the text; a null result prints
            // "keine".
            player.sendMessage("§7Aus-Seite: §f" + (arena.getOutSide(ballFeet) != null ? arena.getOutSide(ballFeet) : "keine"));
        } else {
            player.sendMessage("§7(Kein aktiver Ball)");
        }

        player.sendMessage("§e--- DEINE POSITION ---");
        player.sendMessage("§f" + locStr(player.getLocation()));
        player.sendMessage("§7RotesTor:  " + yn(arena.isInRedGoal(player.getLocation())));
        player.sendMessage("§7BlauesTor: " + yn(arena.isInBlueGoal(player.getLocation())));
        player.sendMessage("§7Im Feld:   " + yn(arena.isInField(player.getLocation())));
    }

    // ── Helfer ────────────────────────────────────────────────────────────

    private String statusDot(GameState s) {
        // A switch expression without a default must cover every GameState constant, so adding a
        // state requires a case here or compilation fails. RUNNING, GOAL, HALFTIME and OVERTIME
        // share the red dot.
        return switch (s) {
            case WAITING          -> "§a●";
            case STARTING         -> "§e●";
            case RUNNING,
                 GOAL, HALFTIME, OVERTIME -> "§c●";
            case PENALTY          -> "§d●";
            case ENDING           -> "§7●";
        };
    }

    /**
     * If either corner is null, only NICHT GESETZT is printed. Otherwise each axis prints its
     * smaller value first, whichever corner holds it, e.g. min x 12.0 and max x 4.5 print "X:
     * 4.5─12.0".
     */
    private void printRegion(Player p, String label, Location min, Location max) {
        p.sendMessage("§e--- " + label + " §e---");
        if (min == null || max == null) { p.sendMessage("§cNICHT GESETZT"); return; }
        p.sendMessage("§7Min: §f" + locStr(min) + "  §7Max: §f" + locStr(max));
        p.sendMessage("§7X: §f" + fmt(Math.min(min.getX(), max.getX())) + "§7─§f" + fmt(Math.max(min.getX(), max.getX())));
        p.sendMessage("§7Y: §f" + fmt(Math.min(min.getY(), max.getY())) + "§7─§f" + fmt(Math.max(min.getY(), max.getY())));
        p.sendMessage("§7Z: §f" + fmt(Math.min(min.getZ(), max.getZ())) + "§7─§f" + fmt(Math.max(min.getZ(), max.getZ())));
    }

    /**
     * The two admin lines appear only for senders with zalmera.admin; everyone else sees the eight
     * player commands.
     */
    private void sendHelp(CommandSender s) {
        s.sendMessage(MessageUtil.header("⚽ Fußball Plugin"));
        s.sendMessage("§e/fb join <arena>      §7- Spiel beitreten");
        s.sendMessage("§e/fb leave             §7- Spiel / Zuschauer verlassen");
        s.sendMessage("§e/fb spectate <arena>  §7- Spiel zuschauen");
        s.sendMessage("§e/fb team rot|blau     §7- Teamwahl (vor Spielstart)");
        s.sendMessage("§e/fb list              §7- Arenen anzeigen");
        s.sendMessage("§e/fb stats [spieler]   §7- Statistiken anzeigen");
        s.sendMessage("§e/fb top [goals|wins|kicks]  §7- Bestenliste");
        s.sendMessage("§e/fb history [n]       §7- Letzte Spiele anzeigen");
        if (s.hasPermission("zalmera.admin")) {
            s.sendMessage("§c§lAdmin: §ccreate / delete / setup / stop / debug / dropball");
            s.sendMessage("§c§lAdmin: §chologram set goals|wins|match / remove / reload");
        }
    }

    private void sendSetupHelp(Player p) {
        p.sendMessage(MessageUtil.header("Setup-Optionen"));
        p.sendMessage("§e/fb setup <arena> lobby|redspawn|bluespawn|ballspawn|center");
        p.sendMessage("§e/fb setup <arena> redgoalmin|redgoalmax|bluegoalmin|bluegoalmax");
        p.sendMessage("§e/fb setup <arena> fieldmin|fieldmax §8(optional – Aus-Erkennung)");
        p.sendMessage("§e/fb setup <arena> redpenaltymin|redpenaltymax|bluepenaltymin|bluepenaltymax §8(optional – auto-berechnet wenn leer)");
        p.sendMessage("§e/fb setup <arena> minplayers <n>|maxplayers <n>|duration <s>|info");
    }

    /**
     * The single-location form shows coordinates; the pair form only says whether both corners are
     * set, so one missing corner counts as not set.
     */
    private String check(Location l)                   { return l != null ? "§a✔ " + locStr(l) : "§c✗ nicht gesetzt"; }
    private String check(Location a, Location b)       { return (a != null && b != null) ? "§a✔ gesetzt" : "§c✗ nicht gesetzt"; }
    private String yn(boolean b)                       { return b ? "§aJA" : "§cNEIN"; }
    /**
     * Expects a non-null location; callers either check first or pass a live entity or player
     * location. Each axis is rounded to one decimal, e.g. 12.36 prints as 12.4.
     */
    private String locStr(Location l)                  { return fmt(l.getX()) + " / " + fmt(l.getY()) + " / " + fmt(l.getZ()); }
    private String fmt(double d)                       { return String.format("%.1f", d); }

    /**
     * Builds candidates from the argument position and the first word, then keeps only those
     * starting with the last typed word. Admin subcommands are offered only to senders with
     * zalmera.admin.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> list = new ArrayList<>();
        if (args.length == 1) {
            list.addAll(List.of("join","leave","list","stats","top","spectate","team","history"));
            if (sender.hasPermission("zalmera.admin"))
                list.addAll(List.of("create","delete","setup","stop","setgk","debug","hologram","dropball"));
        } else if (args.length == 2 && List.of("join","delete","setup","stop","setgk","debug","spectate","dropball").contains(args[0].toLowerCase())) {
            // At the second position these subcommands take an arena, so all arena names are
            // offered.
            list.addAll(plugin.getArenaManager().getArenaNames());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("hologram")) {
            // Offers the hologram sub-actions handled in onCommand: set, remove, delete, reload
            // and list.
            list.addAll(List.of("set","remove","delete","reload","list"));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("hologram") && args[1].equalsIgnoreCase("set")) {
            // The third position of hologram set is the hologram id, and arena names are offered
            // as suggestions for it.
            list.addAll(plugin.getArenaManager().getArenaNames());
        } else if (args.length == 4 && args[0].equalsIgnoreCase("hologram") && args[1].equalsIgnoreCase("set")) {
            // Offers the three type words; onCommand also accepts siege, live and game, which are
            // not suggested.
            list.addAll(List.of("goals","wins","match"));
        } else if (args.length == 3 && args[0].equalsIgnoreCase("hologram") && args[1].equalsIgnoreCase("delete")) {
            // For hologram delete the existing ids are offered, matching what removeHologram looks
            // up.
            list.addAll(plugin.getHologramManager().getHologramIds());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("setgk")) {
            // Lists the names of the game's players that are online; Bukkit.getPlayer(UUID) gives
            // null for offline ones, which are skipped, and with no game nothing is offered.
            Game gkGame = plugin.getGameManager().getGame(args[1]);
            if (gkGame != null) for (UUID uuid : gkGame.getAllPlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) list.add(p.getName());
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("setup")) {
            // These words match the option cases in handleSetup, so each suggestion is accepted
            // there.
            list.addAll(List.of("lobby","redspawn","bluespawn","ballspawn","center",
                "redgoalmin","redgoalmax","bluegoalmin","bluegoalmax",
                "fieldmin","fieldmax","redpenaltymin","redpenaltymax",
                "bluepenaltymin","bluepenaltymax","redpenaltyspot","bluepenaltyspot","spectatorspawn","minplayers","maxplayers","duration","info"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("top")) {
            list.addAll(List.of("goals","wins","kicks"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("team")) {
            list.addAll(List.of("rot","blau"));
        }
        // Both the typed word and each candidate are lowercased, so the prefix filter ignores
        // case, e.g. "Se" keeps setup and setgk.
        String input = args[args.length - 1].toLowerCase();
        list.removeIf(s -> !s.toLowerCase().startsWith(input));
        return list;
    }
}
