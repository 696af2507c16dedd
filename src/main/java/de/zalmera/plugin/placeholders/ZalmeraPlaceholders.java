/*
 * Answers PlaceholderAPI requests for one player by lowercasing the requested key and resolving it
 * from one of two sources. Statistic keys read the player's counters from the stats manager. Game
 * keys ask the game manager afresh on every request for the game the player is currently in, and
 * fall back to "–" (or "0" for injurytime) when there is none. The stats record is fetched even
 * when a game key is requested.
 */
package de.zalmera.plugin.placeholders;

import de.zalmera.plugin.Zalmera;
import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.game.Team;
import de.zalmera.plugin.stats.StatsManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Registriert Statistiken als PlaceholderAPI-Platzhalter.
 *
 * Verfügbare Platzhalter (Identifier: "zalmera"):
 *
 * ── Statistiken ──────────────────────────────────────────
 *  %fussball_goals%      → Tore
 *  %fussball_owngoals%   → Eigentore
 *  %fussball_assists%    → Assists
 *  %fussball_kicks%      → Tritte
 *  %fussball_wins%       → Siege
 *  %fussball_losses%     → Niederlagen
 *  %fussball_draws%      → Unentschieden
 *  %fussball_games%      → Spiele gesamt
 *  %fussball_winrate%    → Siegrate (z.B. "65.0")
 *
 * ── Aktuelles Spiel ──────────────────────────────────────
 *  %fussball_ingame%     → true/false
 *  %fussball_arena%      → Arenaname (oder "–")
 *  %fussball_score%      → z.B. "2 : 1"
 *  %fussball_team%       → Teamname (oder "–")
 *  %fussball_injurytime% → Nachspielzeit-Sekunden (0 wenn keine)
 */
public class ZalmeraPlaceholders extends PlaceholderExpansion {

    private final Zalmera plugin;

    public ZalmeraPlaceholders(Zalmera plugin) {
        this.plugin = plugin;
    }

    @Override public @NotNull String getIdentifier() { return "zalmera"; }
    @Override public @NotNull String getAuthor()     { return "ExampleAuthor"; }
    @Override public @NotNull String getVersion()    { return plugin.getDescription().getVersion(); }
    @Override public boolean persist()               { return true; }   // Platzhalter bleiben nach /papi reload erhalten

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        // With no player there is nothing to look up, so an empty string is returned and the
        // placeholder shows as blank text.
        if (player == null) return "";

        StatsManager stats = plugin.getStatsManager();
        // A player with no stored record gets a fresh all-zero record, so every counter renders
        // "0" and winrate renders zero with one decimal.
        StatsManager.PlayerStats s = stats.getStats(player.getUniqueId());

        return switch (identifier.toLowerCase()) {
            // ── Statistiken ──────────────────────────────────────────
            case "goals"    -> String.valueOf(s.goals);
            case "owngoals" -> String.valueOf(s.ownGoals);
            case "assists"  -> String.valueOf(s.assists);
            case "kicks"    -> String.valueOf(s.kicks);
            case "wins"     -> String.valueOf(s.wins);
            case "losses"   -> String.valueOf(s.losses);
            case "draws"    -> String.valueOf(s.draws);
            case "games"    -> String.valueOf(s.games);
            // One decimal in the JVM default locale: 13 wins in 20 games gives 65.0, printed as
            // "65.0" or "65,0" depending on that locale.
            case "winrate"  -> String.format("%.1f", s.getWinRate());

            // ── Aktuelles Spiel ──────────────────────────────────────
            case "ingame"   -> String.valueOf(plugin.getGameManager().isInGame(player));
            case "arena"    -> {
                Game game = plugin.getGameManager().getPlayerGame(player);
                yield game != null ? game.getArena().getName() : "–";
            }
            case "score"    -> {
                Game game = plugin.getGameManager().getPlayerGame(player);
                yield game != null
                    ? game.getRedScore() + " : " + game.getBlueScore()
                    : "–";
            }
            case "team"     -> {
                Game game = plugin.getGameManager().getPlayerGame(player);
                // The game must be checked first because getTeam is called on it; a player in a
                // game whose getTeam returns null also gets "–".
                if (game == null) yield "–";
                Team t = game.getTeam(player);
                yield t != null ? t.getDisplayName() : "–";
            }
            case "injurytime" -> {
                Game game = plugin.getGameManager().getPlayerGame(player);
                // The buffer is only shown during injury time; outside it "0" is returned whatever
                // the buffer holds.
                yield (game != null && game.isInInjuryTime())
                    ? String.valueOf(game.getInjuryTimeBuffer())
                    : "0";
            }

            // Unknown keys return null, which PlaceholderAPI treats as unhandled, leaving the
            // placeholder text as it was.
            default -> null;
        };
    }
}
