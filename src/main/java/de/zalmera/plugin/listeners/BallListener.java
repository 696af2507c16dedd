/*
 * Turns player input on the game's ball armor stand into ball actions: right-click and left-click
 * kicks, goalkeeper pick-up and throw, and a sneak-held charged shot. Each ball handler resolves
 * the player's Game, checks that the stand is that game's ball, and only acts in RUNNING, OVERTIME
 * or PENALTY. It then applies the throw-in rule and records the last kicker before calling into
 * Ball. chargeMap links onSneak and the repeating display task; whichever of sneak release or full
 * power comes first removes the entry and fires, so one charge shoots at most once. Hits between
 * opposing players in a running match are cancelled and reported to the game as fouls.
 */
package de.zalmera.plugin.listeners;

import de.zalmera.plugin.Zalmera;
import de.zalmera.plugin.game.Ball;
import de.zalmera.plugin.game.Game;
import de.zalmera.plugin.game.GameState;
import de.zalmera.plugin.game.Team;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class BallListener implements Listener {

    private final Zalmera plugin;
    /**
     * Player UUID mapped to the System.currentTimeMillis() value when a sneak charge began; an
     * entry exists only while a charge is pending and is removed on release, full power, leaving
     * ball range or leaving a play state.
     */
    private final Map<UUID, Long> chargeMap = new HashMap<>();

    public BallListener(Zalmera plugin) {
        this.plugin = plugin;
    }

    // ═══════════════════════════════════════════════════════════════════
    // BALL ANKLICKEN (Rechtsklick) — Anstoß / Schuss / Torwarthand
    // ═══════════════════════════════════════════════════════════════════
    @EventHandler
    public void onInteract(PlayerInteractAtEntityEvent event) {
        if (!(event.getRightClicked() instanceof ArmorStand stand)) return;
        Player player = event.getPlayer();

        Game game = plugin.getGameManager().getPlayerGame(player);
        if (game == null) return;
        Ball ball = game.getBall();
        if (ball == null) return;
        // Only the game's own ball stand is handled; interacting with any other armor stand passes
        // through uncancelled.
        if (!stand.equals(ball.getEntity())) return;

        // Cancelled before the state check, so clicking the ball outside play states is still
        // blocked but has no effect.
        event.setCancelled(true);

        // Ball kann nur im RUNNING, OVERTIME oder beim Elfmeter angeklickt werden
        if (game.getState() != GameState.RUNNING && game.getState() != GameState.OVERTIME
                && game.getState() != GameState.PENALTY) return;

        // ── Torwart wirft Ball (festgehalten) ─────────────────────────
        if (ball.isHeld() && player.equals(ball.getHoldingPlayer())) {
            // A goalkeeper already holding the ball throws it on the next right-click; this is
            // checked before the pick-up branch so the holder never re-grabs the ball.
            double throwPower = plugin.getConfig().getDouble("gameplay.goalkeeper-throw-power", 1.8);
            game.setLastKicker(player.getUniqueId());
            ball.throwBall(player, throwPower);
            game.clearThrowIn();
            game.broadcastAll(plugin.getConfig().getString("messages.goalkeeper-throw",
                    "§6TW §f{player} §7wirft den Ball!")
                    .replace("{player}", player.getName()));
            return;
        }

        // ── Torwart nimmt Ball auf (ohne Shift, in Reichweite, eigene Hälfte) ──
        if (game.isGoalkeeper(player) && !player.isSneaking()
                && plugin.getConfig().getBoolean("gameplay.foul-detection-enabled", true)
                && ball.getDistanceTo(player) <= plugin.getConfig()
                        .getDouble("gameplay.goalkeeper-hold-range", 2.5)
                && game.isInOwnHalf(player)
                && (game.getThrowInTeam() == null
                    || game.getThrowInTeam() == game.getTeam(player))) {

            // ── Rückpass-Prüfung ─────────────────────────────────────────────
            UUID prevKickerCheck = game.getLastKicker();
            // Back-pass rule: if the previous kicker is a different, online player of the same
            // team and the last touch was not a header, the goalkeeper may not pick the ball up.
            // The whole pick-up branch also needs foul detection enabled, so with it off
            // goalkeepers just kick like everyone else.
            if (prevKickerCheck != null && !prevKickerCheck.equals(player.getUniqueId())) {
                Player prevPlayerCheck = Bukkit.getPlayer(prevKickerCheck);
                if (prevPlayerCheck != null
                        && game.getTeam(prevPlayerCheck) == game.getTeam(player)
                        && !game.isLastKickWasHeader()) {
                    // Backpass detected
                    player.sendTitle(
                            plugin.getConfig().getString("messages.backpass-title", "§c⚠ RÜCKPASS!"),
                            "§7Direktes Anspielen mit dem Fuß verboten!",
                            5, 40, 10);
                    player.sendMessage(plugin.getConfig().getString(
                            "messages.backpass",
                            "§c⚠ §lRÜCKPASS! §7Torwart darf den Ball nicht mit Händen nehmen!"));
                    // This click neither holds nor kicks the ball.
                    return; // Don't hold the ball
                }
            }

            // Kein Rückpass → normales Aufnehmen
            game.clearThrowIn();
            // The goalkeeper becomes the last kicker, so the next back-pass check compares against
            // him.
            game.setLastKicker(player.getUniqueId());
            // If holdBall returns false, control falls through to the normal kick below.
            if (ball.holdBall(player)) {
                game.broadcastAll(plugin.getConfig().getString("messages.goalkeeper-hold",
                        "§6TW §f{player} §7hält den Ball!").replace("{player}", player.getName()));
                return;
            }
        }

        // Shift gedrückt → Aufladen wird über SneakEvent gemanaged
        if (player.isSneaking()) return;

        // Einwurf-Prüfung
        if (game.getThrowInTeam() != null && game.getThrowInTeam() != game.getTeam(player)) {
            // While a throw-in is pending only the throw-in team may touch the ball; a player for
            // whom getTeam returns null is refused as well.
            player.sendMessage("§cDu bist nicht dran! Warte auf den Einwurf des anderen Teams.");
            return;
        }
        // Any permitted touch ends the pending throw-in.
        game.clearThrowIn();
        game.setLastKicker(player.getUniqueId());
        ball.kick(player);
    }

    // ═══════════════════════════════════════════════════════════════════
    // BALL SCHLAGEN (Linksklick / Schwung)
    // ═══════════════════════════════════════════════════════════════════
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // A left-click on the ball arrives as a damage event; it mirrors the right-click kick but
        // has no goalkeeper handling.
        if (!(event.getEntity() instanceof ArmorStand stand)) return;
        if (!(event.getDamager() instanceof Player player)) return;

        Game game = plugin.getGameManager().getPlayerGame(player);
        if (game == null) return;
        Ball ball = game.getBall();
        if (ball == null || !stand.equals(ball.getEntity())) return;

        // Cancelling keeps the stand from taking the hit's damage.
        event.setCancelled(true);

        if (game.getState() != GameState.RUNNING && game.getState() != GameState.OVERTIME
                && game.getState() != GameState.PENALTY) return;
        // A sneaking hit does nothing here because charged shots are driven purely by sneak
        // toggles.
        if (player.isSneaking()) return; // Shift+Schlag → ChargeShot via SneakEvent-Logik

        if (game.getThrowInTeam() != null && game.getThrowInTeam() != game.getTeam(player)) {
            player.sendMessage("§cDu bist nicht dran!");
            return;
        }
        game.clearThrowIn();
        game.setLastKicker(player.getUniqueId());
        ball.kick(player);
    }

    // ═══════════════════════════════════════════════════════════════════
    // SPIELER GEGEN SPIELER TREFFER — Foul-Erkennung
    // ═══════════════════════════════════════════════════════════════════
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerHitPlayer(EntityDamageByEntityEvent event) {
        // Shares the damage event with onDamage but only handles player victims, so hits on the
        // ball never reach this handler; ignoreCancelled skips hits another listener already
        // cancelled.
        if (!(event.getEntity() instanceof Player victim)) return;

        Player damager;
        // Projectile hits are attributed to the player who shot them.
        if (event.getDamager() instanceof Player p) {
            damager = p;
        } else if (event.getDamager() instanceof Projectile proj
                && proj.getShooter() instanceof Player p) {
            damager = p;
        } else return;

        // Feature an?
        if (!plugin.getConfig().getBoolean("gameplay.foul-detection-enabled", true)) return;

        Game game = plugin.getGameManager().getPlayerGame(damager);
        if (game == null) return;
        // The game comes from the damager, so the victim must be in that same game.
        if (!game.isInGame(victim)) return;
        // Unlike the ball handlers PENALTY is excluded, so hits during a penalty are neither
        // suppressed nor fouled.
        if (game.getState() != GameState.RUNNING && game.getState() != GameState.OVERTIME) return;

        // Beide müssen im GLEICHEN Spiel sein, aber NICHT im gleichen Team
        Team damagerTeam = game.getTeam(damager);
        Team victimTeam = game.getTeam(victim);
        // If either player has no team in this game the hit is left untouched.
        if (damagerTeam == null || victimTeam == null) return;
        if (damagerTeam == victimTeam) return; // gleiches Team — kein Foul

        // Schaden unterdrücken
        event.setCancelled(true);

        // Rote Karte bei starkem Tackle (ab 8 HP Schaden)
        double damage = event.getFinalDamage();
        // Uses the final damage after modifiers: 8.0 gives a red card, 7.5 does not.
        boolean isRedCard = damage >= 8.0;

        game.handleFoul(damager, victim, victim.getLocation(), isRedCard);
    }

    // ═══════════════════════════════════════════════════════════════════
    // AUFLADEN (Shift halten → Schuss loslassen)
    // ═══════════════════════════════════════════════════════════════════
    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        Game game = plugin.getGameManager().getPlayerGame(player);
        if (game == null) return;
        if (game.getState() != GameState.RUNNING && game.getState() != GameState.OVERTIME
                && game.getState() != GameState.PENALTY) {
            // Leaving a play state discards any pending charge.
            chargeMap.remove(player.getUniqueId());
            return;
        }

        Ball ball = game.getBall();

        // Releasing sneak while holding the ball throws it and returns early, so that release
        // never fires a charged shot.
        if (!event.isSneaking()) {
            // ── Shift losgelassen → Torwart wirft Ball ─────────────────────
            if (ball != null && ball.isHeld() && player.equals(ball.getHoldingPlayer())) {
                double throwPower = plugin.getConfig().getDouble("gameplay.goalkeeper-throw-power", 1.8);
                game.setLastKicker(player.getUniqueId());
                ball.throwBall(player, throwPower);
                game.clearThrowIn();
                game.broadcastAll(plugin.getConfig().getString("messages.goalkeeper-throw",
                        "§6TW §f{player} §7wirft den Ball!")
                        .replace("{player}", player.getName()));
                return;
            }
        }

        // A charge only starts within 2.5 blocks of the ball; this range is fixed, unlike the
        // configurable hold range.
        if (event.isSneaking()) {
            // ── Shift DRÜCKEN → Aufladen ──────────────────────────────
            if (ball == null || ball.getDistanceTo(player) > 2.5) return;

            // A new press overwrites any earlier start time for this player.
            chargeMap.put(player.getUniqueId(), System.currentTimeMillis());
            // Each press starts its own display task; the task ends itself once sneaking stops or
            // the entry is gone.
            startChargeDisplay(player, game);

        } else {
            // ── Shift LOSLASSEN → Schuss ──────────────────────────────
            Long startTime = chargeMap.remove(player.getUniqueId());
            // The entry is removed before the range and throw-in checks, so a rejected release
            // still ends the charge. It is null if no charge started (pressed out of range) or if
            // the display task already fired at full power.
            if (startTime == null) return;
            if (ball == null || ball.getDistanceTo(player) > 2.5) return;

            // Einwurf-Prüfung
            if (game.getThrowInTeam() != null && game.getThrowInTeam() != game.getTeam(player)) {
                player.sendMessage("§cDu bist nicht dran!");
                return;
            }
            game.clearThrowIn();

            long held = System.currentTimeMillis() - startTime;
            // Power grows linearly and is capped: 900 ms held gives 0.6, 2000 ms gives 1.0.
            double power = Math.min(held / 1500.0, 1.0); // 1,5s = 100%
            game.setLastKicker(player.getUniqueId());
            ball.chargedKick(player, power);
        }
    }

    /**
     * Repeats every 2 ticks after a 1-tick delay, drawing a ten-cell power bar in the action bar
     * and auto-firing at full power.
     */
    private void startChargeDisplay(Player player, Game game) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Stops once sneak is released or the release handler has already consumed the
                // entry.
                if (!player.isSneaking() || !chargeMap.containsKey(player.getUniqueId())) {
                    cancel();
                    return;
                }
                if (game.getState() != GameState.RUNNING && game.getState() != GameState.OVERTIME
                        && game.getState() != GameState.PENALTY) {
                    chargeMap.remove(player.getUniqueId());
                    cancel(); return;
                }
                Ball ball = game.getBall();
                // Walking out of range cancels the charge, so a later release finds no entry and
                // does not shoot.
                if (ball == null || ball.getDistanceTo(player) > 2.5) {
                    chargeMap.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                // The get cannot return null here because containsKey was checked at the top of
                // this same run.
                long elapsed = System.currentTimeMillis() - chargeMap.get(player.getUniqueId());
                double power = Math.min(elapsed / 1500.0, 1.0);
                // E.g. 1050 ms elapsed gives power 0.7, so 7 coloured cells and 3 grey ones.
                int filled = (int) Math.round(power * 10);

                // Below 0.4 the bar is green, below 0.8 yellow, otherwise red.
                String color = power < 0.4 ? "§a" : power < 0.8 ? "§e" : "§c";
                String bar = color + "█".repeat(filled) + "§8" + "█".repeat(10 - filled);
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText("§e⚽ Schuss-Power: " + bar + " §f" + (int)(power * 100) + "%"));

                // At full power the shot fires at 1.0 without waiting for release; the entry is
                // removed so the later release does nothing.
                if (power >= 1.0) {
                    chargeMap.remove(player.getUniqueId());
                    // If the throw-in belongs to the other team, the full charge is discarded with
                    // no shot.
                    if (game.getThrowInTeam() != null && game.getThrowInTeam() != game.getTeam(player)) {
                        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                            TextComponent.fromLegacyText("§cDu bist nicht dran!"));
                        cancel(); return;
                    }
                    game.clearThrowIn();
                    game.setLastKicker(player.getUniqueId());
                    ball.chargedKick(player, 1.0);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 2L);
    }
}
