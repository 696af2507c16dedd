/*
 * Runs one football match in a single arena. It collects players into two team lists and moves a
 * GameState field through WAITING, STARTING, RUNNING, HALFTIME, GOAL, OVERTIME, PENALTY and
 * ENDING. Two repeating Bukkit tasks share the fields. A loop every 20 ticks runs the clock,
 * injury time, boundaries, AFK, kicks, headers and restart rules, and a loop every tick moves the
 * ball and checks its path since the previous tick for goals and outs. Kicks go through
 * setLastKicker, which records scorer, assist, possession and offside. Goals, outs, fouls and
 * offside restart play through spawnBallDelayed plus throwInTeam, which limits who may touch the
 * ball next. endGame cancels the tasks, stores stats and match history, and after a delay clears
 * the lists and removes the game from the manager.
 */
package de.zalmera.plugin.game;

import de.zalmera.plugin.Zalmera;
import de.zalmera.plugin.arena.Arena;
import de.zalmera.plugin.scoreboard.ZalmeraScoreboard;
import de.zalmera.plugin.stats.MatchHistory;
import de.zalmera.plugin.stats.StatsManager;
import de.zalmera.plugin.utils.MessageUtil;
import de.zalmera.plugin.utils.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * One instance holds the whole state of one arena's match. Its fields are read and written by
 * several scheduled BukkitRunnables, which Bukkit runs on the main server thread, so no locking is
 * used.
 */
public class Game {

    private final Zalmera plugin;
    private final Arena arena;

    /**
     * New players are accepted only while this is WAITING or STARTING. RUNNING and OVERTIME are
     * the only states in which the clock, fouls, injury time and ball interaction are handled.
     */
    private GameState state = GameState.WAITING;
    /**
     * Team lists are subsets of allPlayers, and their order matters: index plus one is the jersey
     * number, index 0 becomes goalkeeper, and penalty shooters rotate through the list in order.
     */
    private final List<UUID> redTeam = new ArrayList<>();
    private final List<UUID> blueTeam = new ArrayList<>();
    /**
     * Every UUID added here is also placed in exactly one of the two team lists by assignTeam, so
     * getTeam returns non-null for each entry.
     */
    private final List<UUID> allPlayers = new ArrayList<>();
    /**
     * Kept apart from allPlayers. addPlayer drops a spectator entry before joining and
     * addSpectator refuses players, so one UUID is never in both lists.
     */
    private final List<UUID> spectators = new ArrayList<>();

    private int redScore = 0;
    private int blueScore = 0;
    /**
     * Seconds left, decremented once per game-loop pass. With a duration of 300 the first half
     * runs 300 down to 150, when half time starts, and the second half restarts at 150 and runs to
     * 0.
     */
    private int timeLeft;
    /**
     * Flips which goal each team defends. checkTrajectory, the end-line restart, isInOwnHalf,
     * offside, penalty areas and the beacon colours all read it, and overtime sets it back to
     * false.
     */
    private boolean secondHalf = false;
    /** Verhindert mehrfaches Auslösen der Verlängerung */
    private boolean overtimeDone = false;

    /**
     * Goals per player, including own goals, used for the MVP line. kicks counts every touch or
     * header and is handed to the stats manager at the end.
     */
    private final Map<UUID, Integer> goals = new HashMap<>();
    private final Map<UUID, Integer> kicks = new HashMap<>();

    // Ballbesitz-Statistik
    private long redPossessionTicks  = 0;
    /**
     * Incremented once per goal-check tick while RUNNING or OVERTIME, for the team of
     * lastTouchTeam. The total only grows while that team is known, so the two counters always add
     * up to it.
     */
    private long bluePossessionTicks = 0;
    private long totalPossessionTicks = 0;

    // Teamwunsch
    private final Map<UUID, Team> requestedTeam = new HashMap<>();

    // Langpass
    private Location lastKickLocation = null;
    /**
     * Minimum distance in blocks between where the previous kick happened and where the ball is at
     * the next teammate's touch before a long-pass message is shown.
     */
    private static final double LONG_PASS_DISTANCE = 20.0;

    /**
     * Seconds left before a player standing outside the field is disqualified. The entry exists
     * only while that player is beyond the tolerance.
     */
    private final Map<UUID, Integer> outOfBoundsCountdown = new HashMap<>();

    // AFK-Erkennung
    private final Map<UUID, Location> lastPosition = new HashMap<>();
    /**
     * Number of consecutive game-loop passes in which the player moved less than the configured
     * threshold, compared with the position from the previous pass.
     */
    private final Map<UUID, Integer>  afkTicks     = new HashMap<>();

    /**
     * Scorer candidate. When a different player touches the ball it moves to secondLastKicker,
     * which is the assist candidate when a goal follows.
     */
    private UUID lastKicker       = null;
    private UUID secondLastKicker = null; // Vorlage
    private boolean lastKickWasHeader = false; // Letzter Kontakt war ein Kopfball?
    /**
     * Team of the most recent touch. It decides throw-ins, corners and goal kicks, and which side
     * gains possession ticks.
     */
    private Team lastTouchTeam    = null;

    /**
     * Restart owner. While non-null only this team may kick or head the ball. It also marks the
     * kick-off team and the free-kick team, is cleared by clearThrowIn on any touch, and is reset
     * by spawnBallDelayed, so callers set it again after spawning.
     */
    private Team throwInTeam = null;

    /** Nachspielzeit-Puffer in Sekunden */
    private int injuryTimeBuffer = 0;
    /**
     * True while the buffered seconds are being used up, either at half time or at full time.
     * updateBossBar then shows the buffer instead of the clock.
     */
    private boolean inInjuryTime = false;
    /** Cooldown-Tracker für Kopfball (pro Spieler, in Game-Loop-Durchläufen) */
    private final Map<UUID, Integer> headerCooldowns = new HashMap<>();

    /**
     * The current ball. lastBallLocation is the start of the path segment tested each goal-check
     * tick, and null or another world makes the next tick only record a new start.
     */
    private Ball ball;
    private Location lastBallLocation = null;
    /**
     * outCooldown blocks a second out detection until spawnBallDelayed resets it. spawnCooldown
     * counts goal-check ticks in which physics, goal and out checks are skipped after a spawn.
     */
    private boolean outCooldown = false;
    private int spawnCooldown = 0;

    /** Ticks ohne sichtbaren Ball – Respawn-Auslöser */
    private int ballMissingTicks = 0;
    /**
     * Goal-check ticks without a live ball entity before it is respawned at the ball spawn; 80
     * ticks is four seconds at the normal 20 ticks per second.
     */
    private static final int BALL_MISSING_TIMEOUT = 80;
    /**
     * Beacons are searched in a cube this many blocks around each goal centre, and at most
     * GOAL_BEACON_MAX_PER_SIDE of the nearest are recoloured.
     */
    private static final int GOAL_BEACON_SCAN_RADIUS = 10;
    private static final int GOAL_BEACON_MAX_PER_SIDE = 4;

    /** Nach Treffer: verbleibende Durchläufe, in denen der Anstoß-Kreis freigehalten wird */
    private int kickoffEnforceTicks = 0;

    // Torwart
    private UUID redGoalkeeper  = null;
    /**
     * Chosen as index 0 of each team at kick-off, replaced by setGoalkeeper, and moved to the new
     * index 0 when the keeper is disqualified.
     */
    private UUID blueGoalkeeper = null;

    // Karten-System
    private final Map<UUID, Integer> yellowCards = new HashMap<>();
    /**
     * The yellow count decides yellow-red: the second yellow removes the player. redCards only
     * records direct reds for hasRedCard.
     */
    private final Set<UUID> redCards = new HashSet<>();

    // Freistöße / Fouls
    private Location freekickLocation = null;
    /**
     * freekickTicks is decremented once per game-loop pass, not per server tick. While it is
     * positive, opponents are pushed away from freekickLocation.
     */
    private int freekickTicks = 0;
    private boolean offsideCooldown = false;

    // Spiel-Statistik (Match-Report)
    private final List<String> matchEvents = new ArrayList<>();
    /**
     * Counted up with each clock second and used by logMatchEvent to stamp events with a minute.
     */
    private int secondsPlayed = 0;  // gespielte Sekunden

    private BukkitTask gameTask, countdownTask, goalCheckTask;
    private final ZalmeraScoreboard scoreboard;
    /**
     * Created in startGame and set back to null in endGame, so every use checks it for null first.
     */
    private BossBar bossBar;

    private int penaltyRound = 0;
    /**
     * Grows by one per sudden-death round in nextPenaltyShot. The shot counters compared against
     * it decide when regulation rounds are over.
     */
    private int penaltyMaxRounds = 5;
    private int penaltyRedGoals  = 0;
    private int penaltyBlueGoals = 0;
    private int penaltyRedShots  = 0;
    private int penaltyBlueShots = 0;
    private Team penaltyTurn = Team.RED;
    private BukkitTask penaltyShotTask = null;
    /**
     * Set when a penalty goal is scored so that the 15-second timeout task and a second goal
     * report for the same shot both do nothing.
     */
    private boolean penaltyGoalScored  = false;

    /**
     * The clock starts at the full duration. The scoreboard gets a reference to this game so it
     * can read scores and teams.
     */
    public Game(Zalmera plugin, Arena arena) {
        this.plugin = plugin;
        this.arena  = arena;
        this.timeLeft = arena.getGameDuration();
        this.scoreboard = new ZalmeraScoreboard(this);
    }

    // ─── Spieler ─────────────────────────────────────────────────────────────

    public boolean addPlayer(Player player) {
        // Spielschlange: wenn voll, in Warteschlange einreihen
        if (allPlayers.size() >= arena.getMaxPlayers()) {
            // The capacity check comes first, so a full game queues the player in the game manager
            // under this arena's name and reports failure.
            plugin.getGameManager().addToQueue(arena.getName(), player);
            return false;
        }
        if (isInGame(player)) {
            player.sendMessage(MessageUtil.error("Du bist bereits im Spiel!"));
            return false;
        }
        // After kick-off no one can join as a player; the message points to spectating instead.
        if (state != GameState.WAITING && state != GameState.STARTING) {
            // Spiel läuft bereits → Hinweis auf Zuschauermodus
            player.sendMessage(MessageUtil.error(
                "Das Spiel läuft bereits! Tippe §e/fb spectate " + arena.getName() + " §czum Zuschauen."));
            return false;
        }
        // Aus Zuschauer-Liste entfernen wenn jetzt Spieler wird
        if (isSpectator(player)) removeSpectator(player);

        // The order matters: the UUID must be in a team list before preparePlayer, because
        // applyTeamColors reads the team and the list index for the jersey number.
        allPlayers.add(player.getUniqueId());
        assignTeam(player);
        player.teleport(arena.getLobby());
        preparePlayer(player);

        broadcastAll(MessageUtil.info("§e" + player.getName() + " §7ist beigetreten! §8(" + allPlayers.size() + "/" + arena.getMaxPlayers() + ")"));

        // Only WAITING starts the countdown, so further joins during STARTING don't start a second
        // countdown task.
        if (allPlayers.size() >= arena.getMinPlayers() && state == GameState.WAITING) {
            startCountdown();
        }
        scoreboard.updateAll();
        refreshSigns();
        return true;
    }

    /**
     * Removes the player from every list and returns them to the lobby. If too few players are
     * left during RUNNING or OVERTIME, the match ends as a draw through endGame(null).
     */
    public void removePlayer(Player player) {
        UUID uuid = player.getUniqueId();
        if (!isInGame(player)) return;
        allPlayers.remove(uuid);
        redTeam.remove(uuid);
        blueTeam.remove(uuid);
        if (bossBar != null) bossBar.removePlayer(player);
        scoreboard.remove(player);
        resetPlayer(player);
        broadcastAll(MessageUtil.info("§e" + player.getName() + " §7hat das Spiel verlassen!"));
        if ((state == GameState.RUNNING || state == GameState.OVERTIME) && allPlayers.size() < arena.getMinPlayers()) endGame(null);
        scoreboard.updateAll();
        refreshSigns();
    }

    // ─── Zuschauer ────────────────────────────────────────────────────────────

    /** Spieler als Zuschauer hinzufügen (GAMEMODE_ADVENTURE, keine Interaktion) */
    public boolean addSpectator(Player player) {
        // Players, existing spectators and a game in ENDING are refused. In every other state, a
        // running match included, the caller is admitted.
        if (isInGame(player)) {
            player.sendMessage(MessageUtil.error("Du bist bereits Spieler!"));
            return false;
        }
        if (isSpectator(player)) {
            player.sendMessage(MessageUtil.error("Du schaust bereits zu!"));
            return false;
        }
        if (state == GameState.ENDING) {
            player.sendMessage(MessageUtil.error("Das Spiel ist gerade dabei zu enden!"));
            return false;
        }
        // Adventure-Modus + Zuschauer-Spawn (hinter dem Spielfeld)
        spectators.add(player.getUniqueId());
        player.setGameMode(GameMode.ADVENTURE);
        // The spawn may be null when the arena has neither field bounds, ball spawn nor lobby. The
        // player then stays where they are.
        Location spectatorLoc = getSpectatorSpawn();
        if (spectatorLoc != null) player.teleport(spectatorLoc);
        player.getInventory().clear();
        player.setHealth(20);
        player.setFoodLevel(20);
        for (PotionEffect e : player.getActivePotionEffects())
            player.removePotionEffect(e.getType());
        scoreboard.give(player);
        if (bossBar != null) bossBar.addPlayer(player);
        // The hint is added only before kick-off. Otherwise the message just names the arena.
        String stateHint = (state == GameState.WAITING || state == GameState.STARTING)
            ? " §7(Spiel startet gleich)" : "";
        player.sendMessage(MessageUtil.success("Du schaust jetzt §e" + arena.getName() + " §azu!" + stateHint + " §7(/fb leave zum Beenden)"));
        player.sendMessage(MessageUtil.info("§7Du kannst die Arena nicht betreten. Viel Spaß beim Zuschauen!"));
        return true;
    }

    /**
     * Removes the spectator, their boss bar and scoreboard, and sends them to the lobby or world
     * spawn through resetPlayer.
     */
    public void removeSpectator(Player player) {
        spectators.remove(player.getUniqueId());
        if (bossBar != null) bossBar.removePlayer(player);
        scoreboard.remove(player);
        resetPlayer(player);
    }

    public boolean isSpectator(Player player) {
        return spectators.contains(player.getUniqueId());
    }

    public List<UUID> getSpectators() { return spectators; }

    /**
     * A pending request is consumed (removed) and honoured if the wanted team has at most one
     * member more than the other. For example, with red 3 and blue 2 a red request passes (3 <= 3)
     * and red grows to 4. Otherwise the smaller team is used, and equal sizes go to red.
     */
    private void assignTeam(Player player) {
        // Teamwunsch berücksichtigen wenn Teams nicht zu unausgewogen
        Team preferred = requestedTeam.remove(player.getUniqueId());
        Team assigned;
        if (preferred != null) {
            int redSize  = redTeam.size();
            int blueSize = blueTeam.size();
            boolean canJoinPreferred = (preferred == Team.RED  && redSize  <= blueSize + 1)
                                    || (preferred == Team.BLUE && blueSize <= redSize  + 1);
            if (canJoinPreferred) {
                assigned = preferred;
                // A player who asked for a team gets only the success or warning message above, so
                // the plain team message below is sent only when preferred is null.
                player.sendMessage("§a⚽ Du spielst wie gewünscht im " + preferred.getColorCode() + preferred.getDisplayName() + "§a Team!");
            } else {
                assigned = redTeam.size() <= blueTeam.size() ? Team.RED : Team.BLUE;
                player.sendMessage(MessageUtil.warn("Dein Wunsch-Team war zu groß – du wurdest automatisch zugeteilt."));
            }
        } else {
            assigned = redTeam.size() <= blueTeam.size() ? Team.RED : Team.BLUE;
        }
        if (assigned == Team.RED) {
            redTeam.add(player.getUniqueId());
            if (preferred == null) player.sendMessage(MessageUtil.success("Du bist im §cRoten Team§a!"));
        } else {
            blueTeam.add(player.getUniqueId());
            if (preferred == null) player.sendMessage(MessageUtil.success("Du bist im §9Blauen Team§a!"));
        }
    }

    /** Teamwunsch registrieren (wird bei der Teamzuteilung berücksichtigt) */
    public void requestTeam(Player player, Team team) {
        // Stored until the next assignTeam call for this player, at join or at kick-off in
        // startGame. A later call overwrites the earlier request.
        requestedTeam.put(player.getUniqueId(), team);
        String c = team == Team.RED ? "§c" : "§9";
        player.sendMessage(MessageUtil.info("Teamwunsch gesetzt: " + c + team.getDisplayName() + "§7. Wird beim nächsten Spielstart berücksichtigt (wenn möglich)."));
    }

    /**
     * Clears inventory, effects, health, food, saturation and XP, puts the player in adventure
     * mode and gives team armour when a team is set. Then it attaches the scoreboard and, if it
     * exists yet, the boss bar.
     */
    private void preparePlayer(Player player) {
        player.getInventory().clear();
        player.setHealth(20);
        player.setFoodLevel(20);
        player.setSaturation(20f);
        player.setExp(0);
        player.setLevel(0);
        for (PotionEffect e : player.getActivePotionEffects()) player.removePotionEffect(e.getType());
        player.setGameMode(GameMode.ADVENTURE);
        Team team = getTeam(player);
        if (team != null) applyTeamColors(player, team);
        scoreboard.give(player);
        if (bossBar != null) bossBar.addPlayer(player);
    }

    /**
     * Builds four dyed leather pieces in team red or blue. Only the chestplate gets a name with
     * the jersey number, which is the list index plus one, so the first blue player wears #1. A
     * UUID not in the list gives indexOf -1, number 0, and no suffix.
     */
    private void applyTeamColors(Player player, Team team) {
        Color color      = team == Team.RED ? Color.RED : Color.BLUE;
        String teamCode  = team == Team.RED ? "§c" : "§9";
        // Trikotnummer einbetten (Position in der Team-Liste)
        List<UUID> teamList = (team == Team.RED) ? redTeam : blueTeam;
        int jerseyNum = teamList.indexOf(player.getUniqueId()) + 1;
        String numStr = jerseyNum > 0 ? " §f#" + jerseyNum : "";
        ItemStack[] armor = new ItemStack[]{
            new ItemStack(Material.LEATHER_HELMET),
            new ItemStack(Material.LEATHER_CHESTPLATE),
            new ItemStack(Material.LEATHER_LEGGINGS),
            new ItemStack(Material.LEATHER_BOOTS)
        };
        for (ItemStack item : armor) {
            // New leather armour normally carries LeatherArmorMeta. The pattern match skips
            // colouring if it does not.
            if (item.getItemMeta() instanceof LeatherArmorMeta meta) {
                meta.setColor(color);
                if (item.getType() == Material.LEATHER_CHESTPLATE)
                    meta.setDisplayName(teamCode + team.getDisplayName() + numStr);
                item.setItemMeta(meta);
            }
        }
        player.getInventory().setHelmet(armor[0]);
        player.getInventory().setChestplate(armor[1]);
        player.getInventory().setLeggings(armor[2]);
        player.getInventory().setBoots(armor[3]);
    }

    /**
     * Used for every exit path. The player goes to the arena lobby, or to the spawn of the
     * server's first world when no lobby is set.
     */
    private void resetPlayer(Player player) {
        player.getInventory().clear();
        for (PotionEffect e : player.getActivePotionEffects()) player.removePotionEffect(e.getType());
        player.setGameMode(GameMode.ADVENTURE);
        player.setHealth(20); player.setFoodLevel(20);
        Location tp = arena.getLobby() != null ? arena.getLobby() : Bukkit.getWorlds().get(0).getSpawnLocation();
        player.teleport(tp);
    }

    // ─── Countdown ───────────────────────────────────────────────────────────

    private void startCountdown() {
        // STARTING blocks a second countdown from addPlayer. The one-element array lets the
        // anonymous runnable change its counter.
        state = GameState.STARTING;
        refreshSigns();
        int[] cd = {10};
        countdownTask = new BukkitRunnable() {
            public void run() {
                // Checked every second, so players leaving during the countdown return the game to
                // WAITING and stop the task.
                if (allPlayers.size() < arena.getMinPlayers()) {
                    broadcastAll(MessageUtil.warn("Zu wenig Spieler! Countdown abgebrochen."));
                    state = GameState.WAITING;
                    refreshSigns();
                    cancel(); return;
                }
                if (cd[0] == 0) { startGame(); cancel(); return; }
                // Announces at 10 and from 5 down to 1; 9 to 6 are silent because they are neither
                // <= 5 nor divisible by 5.
                if (cd[0] <= 5 || cd[0] % 5 == 0) {
                    broadcastAll("§e⚽ §6Spiel startet in §e" + cd[0] + " §6Sekunden!");
                    for (UUID uuid : allPlayers) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null) {
                            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
                            p.sendTitle("§e" + cd[0], "§7Bereite dich vor!", 5, 15, 5);
                        }
                    }
                }
                cd[0]--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    // ─── Spielstart ──────────────────────────────────────────────────────────

    private void startGame() {
        // Resets the clock and played seconds and sets beacon colours for the first half before
        // the boss bar exists.
        state = GameState.RUNNING;
        secondHalf = false;
        timeLeft = arena.getGameDuration();
        secondsPlayed = 0;
        updateGoalBeaconColors();

        // The fixed starting title is replaced by updateBossBar on the first game-loop pass.
        bossBar = Bukkit.createBossBar("§e⚽ §c0 §7: §90  §8| §e05:00", BarColor.GREEN, BarStyle.SOLID);
        bossBar.setProgress(1.0);
        // Zuschauer, die schon vor dem Anpfiff da sind, sehen die Bossbar ebenfalls
        for (UUID uuid : spectators) { Player p = Bukkit.getPlayer(uuid); if (p != null) bossBar.addPlayer(p); }

        // Teamwünsche aus der Wartezeit beim Anpfiff berücksichtigen (gleiche Regel wie beim Beitritt)
        for (UUID uuid : allPlayers) {
            // Requests made while waiting are applied again now: the player is taken out of both
            // lists and assignTeam re-checks the size rule against the current teams.
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !requestedTeam.containsKey(uuid)) continue;
            redTeam.remove(uuid); blueTeam.remove(uuid);
            assignTeam(p);
        }

        // Alle Spieler auf Spawn
        for (UUID uuid : redTeam) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) { p.teleport(arena.getRedSpawn()); preparePlayer(p); }
        }
        for (UUID uuid : blueTeam) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) { p.teleport(arena.getBlueSpawn()); preparePlayer(p); }
        }
        // Torwart zuweisen
        assignGoalkeepers();
        // Spielstart-Ankündigung + Countdown auf dem Platz
        broadcastAll("§a§l⚽ DAS SPIEL BEGINNT! ⚽");
        broadcastAll("§c▶ Rotes Team §7vs §9Blaues Team ◀");
        // Five-second kick-off countdown. The game loop and goal check start right below, so the
        // clock already runs while it counts.
        new BukkitRunnable() {
            int cd = 5;
            public void run() {
                if (state != GameState.RUNNING) { cancel(); return; }
                if (cd > 0) {
                    for (UUID uuid : allPlayers) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null) {
                            p.sendTitle("§e" + cd, "§7Nimm deine Position ein!", 0, 25, 5);
                            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
                        }
                    }
                    // The goal-check loop counts about 20 missing-ball ticks per second. Resetting
                    // the counter each second keeps it below BALL_MISSING_TIMEOUT, so no ball is
                    // respawned before kick-off.
                    ballMissingTicks = 0; // Ball fehlt bis zum Anpfiff absichtlich
                    cd--;
                } else {
                    // Ball erst beim Anpfiff spawnen
                    spawnBallDelayed(arena.getBallSpawn());
                    for (UUID uuid : allPlayers) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null) {
                            p.sendTitle("§a§lANPFIFF!", "§7Viel Erfolg!", 10, 40, 10);
                            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 2f, 1.5f);
                        }
                    }
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);

        refreshSigns();
        startGameLoop();
        startGoalCheckLoop();
    }

    // ─── Halbzeit ────────────────────────────────────────────────────────────

    private void startHalfTime() {
        // HALFTIME makes the game loop return after the spectator check and turns the goal-check
        // loop off. The ball is removed so nothing moves during the break.
        state = GameState.HALFTIME;
        refreshSigns();
        if (ball != null) { ball.remove(); ball = null; }

        broadcastAll("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        broadcastAll("§e§l║    ⏸ HALBZEIT!     ║");
        broadcastAll("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        broadcastAll("§7Spielstand: §c" + redScore + " §7: §9" + blueScore);
        broadcastAll("§7In §e30 Sekunden §7geht es weiter!");

        if (bossBar != null) { bossBar.setTitle("§e⏸ HALBZEIT  §c" + redScore + " §7: §9" + blueScore); bossBar.setColor(BarColor.YELLOW); }
        for (UUID uuid : allPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) { p.sendTitle("§e§lHALBZEIT!", "§7" + redScore + " : " + blueScore, 10, 60, 10); p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 0.8f); }
        }
        scoreboard.updateAll();

        // The first run comes after 20 ticks and counts 30 down to 0, so the second half starts
        // about 31 seconds later. The state check stops the timer if the game ended meanwhile.
        new BukkitRunnable() {
            final int[] cd = {30};
            public void run() {
                if (state != GameState.HALFTIME) { cancel(); return; }
                if (cd[0] == 10 || cd[0] == 5) broadcastAll("§e⏱ 2. Halbzeit in §e" + cd[0] + " §6Sek!");
                if (cd[0] <= 0) { startSecondHalf(); cancel(); return; }
                cd[0]--;
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * The second half gets half the duration because the first half stopped at that mark. Injury
     * time is reset so the end-of-match buffer starts empty.
     */
    private void startSecondHalf() {
        state = GameState.RUNNING;
        secondHalf = true;
        timeLeft = arena.getGameDuration() / 2;
        updateGoalBeaconColors();
        injuryTimeBuffer = 0;
        inInjuryTime = false;

        // Teams switch spawns, which matches the swapped goal ownership that secondHalf gives to
        // checkTrajectory.
        for (UUID uuid : redTeam) { Player p = Bukkit.getPlayer(uuid); if (p != null) p.teleport(arena.getBlueSpawn()); }
        for (UUID uuid : blueTeam) { Player p = Bukkit.getPlayer(uuid); if (p != null) p.teleport(arena.getRedSpawn()); }

        broadcastAll("§a§l▶ 2. HALBZEIT! ◀");
        broadcastAll("§7Die Seiten wurden getauscht!");
        if (bossBar != null) bossBar.setColor(BarColor.GREEN);
        scoreboard.updateAll();
        // Seitenwechsel-Countdown vor dem Anpfiff
        new BukkitRunnable() {
            int cd = 5;
            public void run() {
                if (state != GameState.RUNNING) { cancel(); return; }
                if (cd > 0) {
                    for (UUID uuid : allPlayers) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null) {
                            p.sendTitle("§e" + cd, "§7Seiten getauscht – nimm Position ein!", 0, 25, 5);
                            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
                        }
                    }
                    // Same counter reset as at kick-off, so the ball is not respawned by the
                    // goal-check loop before this countdown ends.
                    ballMissingTicks = 0; // Ball fehlt bis zum Anpfiff absichtlich
                    cd--;
                } else {
                    spawnBallDelayed(arena.getBallSpawn());
                    for (UUID uuid : allPlayers) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null) { p.sendTitle("§a§l2. HALBZEIT!", "§7Los geht's!", 10, 40, 10); p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 2f, 1.5f); }
                    }
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    // ─── Verlängerung ────────────────────────────────────────────────────────

    private void startOvertime() {
        // overtimeDone blocks a second overtime; the game loop sends a later draw to penalties.
        // The fixed 600 seconds is also the boss bar's full scale in OVERTIME.
        state = GameState.OVERTIME;
        overtimeDone = true;
        // Die Teams spielen wieder auf die Seiten der 1. Halbzeit, zu denen sie geschickt werden
        secondHalf = false;
        timeLeft = 600;  // 10 Minuten Verlängerung
        updateGoalBeaconColors();
        refreshSigns();

        // Ball neu platzieren
        if (ball != null) ball.remove();
        spawnBallDelayed(arena.getBallSpawn());

        broadcastAll("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        broadcastAll("§6§l║   ⚽ VERLÄNGERUNG!    ║");
        broadcastAll("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        broadcastAll("§7Spielstand: §c" + redScore + " §7: §9" + blueScore);

        for (UUID uuid : redTeam) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) { p.teleport(arena.getRedSpawn()); p.sendTitle("§6§lVERLÄNGERUNG!", "§710 Minuten extra!", 10, 60, 10); }
        }
        for (UUID uuid : blueTeam) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) { p.teleport(arena.getBlueSpawn()); p.sendTitle("§6§lVERLÄNGERUNG!", "§710 Minuten extra!", 10, 60, 10); }
        }

        if (bossBar != null) { bossBar.setColor(BarColor.YELLOW); bossBar.setTitle("§6VERLÄNGERUNG  §c" + redScore + " §7: §9" + blueScore); }
        scoreboard.updateAll();

        // Game-Loop neu starten
        startGameLoop();
    }

    // ─── Elfmeterschießen ────────────────────────────────────────────────────

    private void startPenalty() {
        // Penalty counters start fresh. penaltyMaxRounds is not set here, so it keeps its current
        // value.
        state = GameState.PENALTY;
        penaltyRound = 1;
        penaltyRedGoals = 0; penaltyBlueGoals = 0;
        penaltyRedShots = 0; penaltyBlueShots = 0;
        penaltyTurn = Team.RED;
        clearThrowIn(); // kein Anstoß- oder Einwurfrecht aus der Verlängerung
        refreshSigns();

        if (ball != null) { ball.remove(); ball = null; }
        // Only the game loop stops; the goal-check loop keeps running because it treats PENALTY as
        // active and reports shots into the goal.
        if (gameTask != null) { gameTask.cancel(); gameTask = null; }

        broadcastAll("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        broadcastAll("§c§l║  ⚽ ELFMETERSCHIEßEN! ║");
        broadcastAll("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        broadcastAll("§7Jedes Team schießt §e5 Elfmeter§7! Wer mehr trifft, gewinnt.");

        for (UUID uuid : allPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.sendTitle("§c§lELFMETER!", "§75 Schüsse pro Team", 10, 80, 10);
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 2f, 2f);
            }
        }
        if (bossBar != null) bossBar.setColor(BarColor.RED);
        scoreboard.updateAll();

        // Erster Schuss nach 3 Sekunden
        new BukkitRunnable() { public void run() { nextPenaltyShot(); } }.runTaskLater(plugin, 60L);
    }

    /**
     * Each call handles one shot: it first ends the shoot-out or adds a sudden-death round, then
     * chooses the shooter, places all players, puts a fresh ball on the penalty spot and starts
     * the 15-second timeout.
     */
    private void nextPenaltyShot() {
        if (state != GameState.PENALTY) return;
        penaltyGoalScored = false; // Reset für neuen Schuss

        // Spielende prüfen
        boolean roundsDone = penaltyRedShots >= penaltyMaxRounds && penaltyBlueShots >= penaltyMaxRounds;
        if (roundsDone) {
            if (penaltyRedGoals != penaltyBlueGoals) {
                Team winner = penaltyRedGoals > penaltyBlueGoals ? Team.RED : Team.BLUE;
                endGame(winner); return;
            } else { penaltyMaxRounds++; } // Sudden Death
        }

        List<UUID> shooterList = penaltyTurn == Team.RED ? redTeam : blueTeam;
        // A team with nobody left ends the match by the regular score through getWinnerTeam.
        if (shooterList.isEmpty()) { endGame(getWinnerTeam()); return; }

        // Each team's shooters take turns, counted by that team's own shots.
        int teamShots = penaltyTurn == Team.RED ? penaltyRedShots : penaltyBlueShots;
        // For example, with three red players and four red shots taken, the index is 4 % 3 = 1,
        // the second red player.
        UUID shooterUuid = shooterList.get(teamShots % shooterList.size());
        Player shooter = Bukkit.getPlayer(shooterUuid);

        String teamColor = penaltyTurn == Team.RED ? "§c" : "§9";
        String teamName  = penaltyTurn.getDisplayName();
        broadcastAll("§e--- §7Schuss " + teamColor + teamName + " §8(§e" +
            (penaltyTurn == Team.RED ? penaltyRedShots + 1 : penaltyBlueShots + 1) +
            "/" + penaltyMaxRounds + "§8) §e---");

        // Alle Spieler auf Spielfeld, Penalty-Spieler kickt
        for (UUID uuid : redTeam) { Player p = Bukkit.getPlayer(uuid); if (p != null && !p.equals(shooter)) p.teleport(arena.getRedSpawn()); }
        for (UUID uuid : blueTeam) { Player p = Bukkit.getPlayer(uuid); if (p != null && !p.equals(shooter)) p.teleport(arena.getBlueSpawn()); }

        if (ball != null) ball.remove();
        Location penaltySpot = arena.getPenaltySpot(penaltyTurn);
        // Built directly instead of through spawnBallDelayed, so throwInTeam and outCooldown stay
        // as they are and spawnCooldown 0 lets physics start at once.
        ball = new Ball(this, plugin, penaltySpot);
        spawnCooldown = 0;
        new BukkitRunnable() {
            public void run() {
                if (ball == null) return; // Schuss schon als verschossen gewertet (Schütze offline)
                ball.spawn();
                lastBallLocation = penaltySpot.clone();
            }
        }.runTaskLater(plugin, 2L);

        // An offline shooter has no timeout task: the shot counts as missed at once, which nulls
        // the ball so the delayed spawn above does nothing.
        if (shooter != null) {
            shooter.teleport(penaltySpot);
            shooter.sendTitle(teamColor + "Du schießt!", "§7Du hast §e15 Sekunden§7!", 10, 40, 10);
            shooter.sendMessage(MessageUtil.info("§eDu schießt den Elfmeter! Tritt auf den Ball!"));
            broadcastAll("§7" + shooter.getName() + " schießt für " + teamColor + teamName + "§7!");
            if (bossBar != null) bossBar.setTitle("§c⚽ ELFMETER: §f" + shooter.getName() + "  §c" + penaltyRedGoals + " §7: §9" + penaltyBlueGoals);

            // 15 Sekunden Timeout
            penaltyShotTask = new BukkitRunnable() {
                int t = 15;
                public void run() {
                    if (state != GameState.PENALTY || penaltyGoalScored) { cancel(); return; } // bereits gewertet
                    if (t <= 0) { penaltyMiss(); cancel(); return; }
                    if (t <= 5) shooter.sendMessage("§c⏱ " + t + "s!");
                    t--;
                }
            }.runTaskTimer(plugin, 20L, 20L);
        } else {
            // Shooter offline → weiter
            broadcastAll(MessageUtil.warn("Schütze ist offline – Schuss übersprungen."));
            penaltyMiss();
        }
    }

    /** Wird aufgerufen, wenn der Ball beim Elfmeterschießen im Tor landet */
    public void handlePenaltyGoal(Team scoredBy) {
        // The goal is credited to penaltyTurn, the team whose turn it is. The scoredBy argument is
        // not read.
        if (state != GameState.PENALTY || penaltyGoalScored) return;
        penaltyGoalScored = true;
        if (penaltyShotTask != null) { penaltyShotTask.cancel(); penaltyShotTask = null; }
        if (ball != null) { ball.remove(); ball = null; } // Ball entfernen
        if (penaltyTurn == Team.RED) penaltyRedGoals++; else penaltyBlueGoals++;
        if (penaltyTurn == Team.RED) penaltyRedShots++; else penaltyBlueShots++;

        String color = penaltyTurn == Team.RED ? "§c" : "§9";
        broadcastAll(color + "⚽ TREFFER! §7(" + penaltyRedGoals + ":" + penaltyBlueGoals + ")");
        // spawnFirework is called once per online participant, so the spot gets as many rockets as
        // there are players online.
        for (UUID uuid : allPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                spawnFirework(arena.getPenaltySpot(penaltyTurn), penaltyTurn);
                p.playSound(p.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 2f, 1f);
            }
        }
        scoreboard.updateAll();
        advancePenaltyTurn();
    }

    /**
     * A miss advances that team's shot counter without a goal, then removes the ball and hands the
     * turn on.
     */
    private void penaltyMiss() {
        if (penaltyTurn == Team.RED) penaltyRedShots++; else penaltyBlueShots++;
        String color = penaltyTurn == Team.RED ? "§c" : "§9";
        broadcastAll(color + "✗ Kein Tor! §7(" + penaltyRedGoals + ":" + penaltyBlueGoals + ")");
        if (ball != null) { ball.remove(); ball = null; } // Ball entfernen
        scoreboard.updateAll();
        advancePenaltyTurn();
    }

    /**
     * A decided result ends the match two seconds (40 ticks) later. Otherwise the turn passes to
     * the other team and the next shot comes after the same delay.
     */
    private void advancePenaltyTurn() {
        if (canDecidePenalty()) {
            new BukkitRunnable() { public void run() { endGame(penaltyRedGoals > penaltyBlueGoals ? Team.RED : Team.BLUE); } }.runTaskLater(plugin, 40L);
            return;
        }
        penaltyTurn = penaltyTurn == Team.RED ? Team.BLUE : Team.RED;
        new BukkitRunnable() { public void run() { nextPenaltyShot(); } }.runTaskLater(plugin, 40L);
    }

    private boolean canDecidePenalty() {
        // Decided once one team leads by more than the other can still score with its shots left.
        // For example, with 5 rounds, 3 shots each and 3:0, the gap 3 is greater than 2 remaining.
        // A level score after all rounds is not decided, so nextPenaltyShot adds a sudden-death round.
        int redLeft  = penaltyMaxRounds - penaltyRedShots;
        int blueLeft = penaltyMaxRounds - penaltyBlueShots;
        return penaltyRedGoals > penaltyBlueGoals + blueLeft || penaltyBlueGoals > penaltyRedGoals + redLeft;
    }

    // ─── Game-Loop ───────────────────────────────────────────────────────────

    private void startGameLoop() {
        // Any earlier loop is cancelled first, so the restart from startOvertime never leaves two
        // clocks running.
        if (gameTask != null) { gameTask.cancel(); gameTask = null; }
        gameTask = new BukkitRunnable() {
            public void run() {
                // Zuschauer-Boundary prüfen (läuft immer, egal welcher State)
                checkSpectatorBoundaries();
                if (state != GameState.RUNNING && state != GameState.OVERTIME) return;

                // Header-Cooldowns verringern
                headerCooldowns.entrySet().removeIf(e -> { int t = e.getValue() - 1; e.setValue(t); return t <= 0; });

                // Nachspielzeit-Handling (zur Halbzeit)
                if (!secondHalf && state == GameState.RUNNING && timeLeft == arena.getGameDuration() / 2) {
                    if (injuryTimeBuffer > 0) {
                        injuryTimeBuffer--;
                        // Nachspielzeit-Ankündigung
                        if (!inInjuryTime) {
                            inInjuryTime = true;
                            // Nachspielzeit-Anzeige in Sekunden (buffer ist Sekunden)
                            int totalSeconds = injuryTimeBuffer + 1; // +1, da bereits verringert
                            String injuryDisplay = totalSeconds >= 60
                                ? String.format("+%d:%02d", totalSeconds / 60, totalSeconds % 60)
                                : "+" + totalSeconds + "s";
                            broadcastAll(Messages.get("injury-time", "n", injuryDisplay));
                            for (UUID uuid : allPlayers) {
                                Player p = Bukkit.getPlayer(uuid);
                                if (p != null) p.sendTitle("§c⏱", "§8" + injuryDisplay + " Nachspielzeit", 5, 30, 5);
                            }
                        }
                        scoreboard.updateAll(); updateBossBar();
                        // Returning here skips all the per-second checks below, so kicks,
                        // boundaries, headers and AFK are not checked while first-half injury time
                        // runs.
                        return;
                    }
                    inInjuryTime = false;
                    startHalfTime(); return;
                }

                // Runs only when no injury time is being used up, so secondsPlayed counts clock
                // seconds, not added time.
                timeLeft--;
                secondsPlayed++; // Spielsekunden zählen

                scoreboard.updateAll();
                updateBossBar();
                checkPlayerBallInteraction();
                checkPlayerBoundaries();
                checkHeaderOpportunities();
                checkAfkPlayers();
                // Anstoß-Kreis: Gegner nach einem Treffer aus dem Kreis halten
                if (kickoffEnforceTicks > 0) {
                    kickoffEnforceTicks--;
                    enforceKickoffCircle();
                }

                // Freistoß-Distanzierung
                if (freekickLocation != null) {
                    // When the free-kick time runs out, the restart lock ends too, so either team
                    // may then play the ball.
                    freekickTicks--;
                    enforceFreekickDistance();
                    if (freekickTicks <= 0) { freekickLocation = null; throwInTeam = null; }
                }

                // Zeit-Ankündigungen
                if (timeLeft == 60) broadcastAll(Messages.get("time-1min"));
                if (timeLeft == 30) broadcastAll(Messages.get("time-30sec"));

                // Countdown letzte 10 Sekunden mit Note-Block-Ticken
                if (timeLeft <= 10 && timeLeft > 0) {
                    broadcastAll("§c⏱ §l" + timeLeft + "!");
                    for (UUID uuid : allPlayers) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null) p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 2f);
                    }
                }

                // Full time is handled like half time: first the buffered seconds run out with the
                // clock frozen, then a winner ends the match, a draw goes to overtime once and to
                // penalties after that.
                if (timeLeft <= 0) {
                    // Nachspielzeit am Spielende
                    if (injuryTimeBuffer > 0) {
                        injuryTimeBuffer--;
                        if (!inInjuryTime) {
                            inInjuryTime = true;
                            // Sekunden-Anzeige
                            int totalSeconds = injuryTimeBuffer + 1;
                            String injuryDisplay = totalSeconds >= 60
                                ? String.format("+%d:%02d", totalSeconds / 60, totalSeconds % 60)
                                : "+" + totalSeconds + "s";
                            broadcastAll(Messages.get("injury-time", "n", injuryDisplay));
                            for (UUID uuid : allPlayers) {
                                Player p = Bukkit.getPlayer(uuid);
                                if (p != null) p.sendTitle("§c" + injuryDisplay, "§8Nachspielzeit!", 5, 30, 5);
                            }
                        }
                        scoreboard.updateAll(); updateBossBar();
                        return;
                    }
                    inInjuryTime = false;
                    if (state == GameState.OVERTIME) {
                        Team winner = getWinnerTeam();
                        if (winner != null) endGame(winner);
                        else startPenalty();
                    } else {
                        Team winner = getWinnerTeam();
                        if (winner != null) {
                            endGame(winner);
                        } else if (!overtimeDone) {
                            // Verlängerung starten
                            startOvertime();
                        } else {
                            // Elfmeter wenn Verlängerung auch Unentschieden
                            startPenalty();
                        }
                    }
                    // Stops this loop in every branch; startOvertime has already started a new
                    // one, and penalties run without a game loop.
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    // ─── Tor-Erkennung ───────────────────────────────────────────────────────

    private void startGoalCheckLoop() {
        // Runs every tick from kick-off until endGame. It is active in RUNNING, OVERTIME and
        // PENALTY, and so it also stops during GOAL and HALFTIME.
        goalCheckTask = new BukkitRunnable() {
            public void run() {
                boolean active = state == GameState.RUNNING || state == GameState.OVERTIME || state == GameState.PENALTY;
                if (!active) return;
                // A ball that is missing, inactive or dead counts up to BALL_MISSING_TIMEOUT and
                // is then spawned again at the ball spawn.
                if (ball == null || !ball.isActive() || ball.getEntity() == null || ball.getEntity().isDead()) {
                    ballMissingTicks++;
                    if (ballMissingTicks >= BALL_MISSING_TIMEOUT && state != GameState.GOAL) {
                        ballMissingTicks = 0;
                        plugin.getLogger().warning("[Zalmera] Ball verschwunden – wird respawnt!");
                        spawnBallDelayed(arena.getBallSpawn());
                    }
                    return;
                }
                ballMissingTicks = 0;
                // Ballbesitz-Statistik
                if ((state == GameState.RUNNING || state == GameState.OVERTIME) && lastTouchTeam != null) {
                    totalPossessionTicks++;
                    if (lastTouchTeam == Team.RED) redPossessionTicks++;
                    else bluePossessionTicks++;
                }
                // A held ball follows its holder; physics and goal or out checks are skipped, but
                // the segment start still tracks it.
                if (ball.isHeld()) {
                    ball.updateHeldPosition();
                    lastBallLocation = ball.getEntity().getLocation().clone();
                    return;
                }
                // During the 60 ticks after spawnBallDelayed the ball is left alone and only its
                // position is recorded. A ball spawned onto a line can't trigger out or goal
                // before play resumes.
                if (spawnCooldown > 0) { spawnCooldown--; lastBallLocation = ball.getEntity().getLocation().clone(); return; }

                ball.applyPhysics();

                Location current = ball.getEntity().getLocation();
                if (lastBallLocation == null || !lastBallLocation.getWorld().equals(current.getWorld())) {
                    lastBallLocation = current.clone(); return;
                }

                // The whole path since the last tick is tested, so a fast ball that passes through
                // a thin goal box within one tick still counts.
                Team scored = checkTrajectory(lastBallLocation, current);
                if (scored != null) {
                    lastBallLocation = current.clone();
                    offsideCooldown  = false;
                    if (state == GameState.PENALTY) handlePenaltyGoal(scored);
                    else scoreGoal(scored);
                    return;
                }

                // No out checks during penalties. outCooldown allows only one out per spawned
                // ball.
                if (state != GameState.PENALTY && !outCooldown) {
                    String outSide = getOutSideTrajectory(lastBallLocation, current);
                    if (outSide != null) {
                        outCooldown = true;
                        offsideCooldown = false;
                        handleOutOfBounds(outSide, current);
                        lastBallLocation = current.clone();
                        return;
                    }
                }
                lastBallLocation = current.clone();
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Samples points about 0.2 blocks apart along the segment. For example, a move of 1.0 block
     * gives 5 steps and samples at t = 0, 0.2, ..., 1.0. Each point and a point 1.4 blocks above
     * it are tested. In the first half a ball in the red goal scores for blue; in the second half
     * the same goal scores for red.
     */
    private Team checkTrajectory(Location from, Location to) {
        Vector diff = to.toVector().subtract(from.toVector());
        double distance = diff.length();
        int steps = Math.max(1, (int) Math.ceil(distance / 0.20));

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Location p = from.clone().add(diff.clone().multiply(t));
            Location head = p.clone().add(0, 1.4, 0);
            if (!secondHalf) {
                if (arena.isInRedGoal(p) || arena.isInRedGoal(head)) return Team.BLUE;
                if (arena.isInBlueGoal(p) || arena.isInBlueGoal(head)) return Team.RED;
            } else {
                if (arena.isInRedGoal(p) || arena.isInRedGoal(head)) return Team.RED;
                if (arena.isInBlueGoal(p) || arena.isInBlueGoal(head)) return Team.BLUE;
            }
        }
        return null;
    }

    /**
     * Uses the same 0.2-block sampling as checkTrajectory and returns the first side label that
     * the arena gives for any sample, or null while the whole path stays inside.
     */
    private String getOutSideTrajectory(Location from, Location to) {
        Vector diff = to.toVector().subtract(from.toVector());
        double distance = diff.length();
        int steps = Math.max(1, (int) Math.ceil(distance / 0.20));

        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Location p = from.clone().add(diff.clone().multiply(t));
            String side = arena.getOutSide(p);
            if (side != null) return side;
        }
        return null;
    }

    // ─── Aus ─────────────────────────────────────────────────────────────────

    private void handleOutOfBounds(String side, Location outLocation) {
        if (ball != null) ball.remove();
        Location resumeLocation;
        String msg;
        Team touchTeam = lastTouchTeam;

        switch (side) {
            case "side" -> {
                // The ball is clamped to the field and then moved 1.25 blocks further in. With no
                // known last touch, neither team is locked.
                resumeLocation = moveInsideField(arena.clampToField(outLocation), 1.25);
                if (touchTeam == null) {
                    throwInTeam = null;
                    msg = "§e⚽ §7Ball im Aus! §7Einwurf!";
                } else {
                    Team einwurfTeam = touchTeam.getOpponent();
                    throwInTeam = einwurfTeam;
                    String other = einwurfTeam == Team.RED ? "§cRotes Team" : "§9Blaues Team";
                    msg = "§e⚽ §7Ball im Aus! §7Einwurf für " + other + "§7!";
                }
            }
            case "redEnd", "blueEnd" -> {
                // Das rote Ende verteidigt Rot, in der 2. Halbzeit Blau; der Abstoß wird an diesem Ende ausgeführt.
                boolean redEnd = side.equals("redEnd");
                // The end's defending team depends on the half. For example, the red end is
                // defended by RED in the first half (true != false) and by BLUE in the second; the
                // blue end is the reverse.
                Team defending = redEnd != secondHalf ? Team.RED : Team.BLUE;
                Location endSpawn = redEnd ? arena.getRedSpawn() : arena.getBlueSpawn();
                // If the defenders touched the ball last, the attackers get a corner at the
                // nearest field corner. Otherwise the defenders take a goal kick from that end's
                // team spawn, or from the ball spawn when no spawn is set.
                if (touchTeam == defending) {
                    resumeLocation = moveInsideField(getCornerLocation(outLocation), 1.25);
                    throwInTeam = defending.getOpponent();
                    msg = "§e⚽ §7Ball im Aus! " + throwInTeam.getColorCode() + "Ecke für " + (throwInTeam == Team.RED ? "Rotes" : "Blaues") + " Team§7!";
                } else {
                    resumeLocation = moveInsideField(endSpawn != null ? endSpawn : arena.getBallSpawn(), 1.25);
                    throwInTeam = defending;
                    msg = "§e⚽ §7Ball im Aus! " + defending.getColorCode() + "Abstoß für " + (defending == Team.RED ? "Rotes" : "Blaues") + " Team§7!";
                }
            }
            default -> {
                resumeLocation = moveInsideField(arena.getBallSpawn(), 1.25);
                throwInTeam = null;
                msg = "§e⚽ §7Ball im Aus!";
            }
        }

        broadcastAll(msg);
        for (UUID uuid : allPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1.2f);
        }

        // Nachspielzeit hinzufügen
        addInjuryTime(plugin.getConfig().getInt("gameplay.injury-time-per-out", 3));

        // spawnBallDelayed setzt throwInTeam zurück → danach wiederherstellen
        final Team resumeTeam = throwInTeam;
        new BukkitRunnable() {
            public void run() {
                if (state == GameState.RUNNING || state == GameState.OVERTIME) {
                    spawnBallDelayed(resumeLocation);
                    throwInTeam = resumeTeam;
                }
            }
        }.runTaskLater(plugin, 40L);
    }

    /**
     * Chooses the nearest x edge and the nearest z edge, ties going to the max edge. For example,
     * with x from 0 to 100 an out at x 97 gives 100. Height is the ball spawn's y, and without
     * field bounds the ball spawn is returned.
     */
    private Location getCornerLocation(Location outLoc) {
        if (arena.getFieldMin() == null || arena.getFieldMax() == null) return arena.getBallSpawn();
        double minX = Math.min(arena.getFieldMin().getX(), arena.getFieldMax().getX());
        double maxX = Math.max(arena.getFieldMin().getX(), arena.getFieldMax().getX());
        double minZ = Math.min(arena.getFieldMin().getZ(), arena.getFieldMax().getZ());
        double maxZ = Math.max(arena.getFieldMin().getZ(), arena.getFieldMax().getZ());
        double y = arena.getBallSpawn().getY();
        double cx = Math.abs(outLoc.getX() - minX) < Math.abs(outLoc.getX() - maxX) ? minX : maxX;
        double cz = Math.abs(outLoc.getZ() - minZ) < Math.abs(outLoc.getZ() - maxZ) ? minZ : maxZ;
        return new Location(outLoc.getWorld(), cx, y, cz);
    }

    /**
     * Clamps a point into the field shrunk by inset on each side. With x from 0 to 100 and inset
     * 1.25 the range is 1.25 to 98.75, so a source at x 105 becomes 98.75. If the field is
     * narrower than twice the inset, the full bounds are used. Height comes from the ball spawn
     * when it exists.
     */
    private Location moveInsideField(Location source, double inset) {
        if (source == null) return arena.getBallSpawn();
        if (arena.getFieldMin() == null || arena.getFieldMax() == null) return source.clone();

        double minX = Math.min(arena.getFieldMin().getX(), arena.getFieldMax().getX()) + inset;
        double maxX = Math.max(arena.getFieldMin().getX(), arena.getFieldMax().getX()) - inset;
        double minZ = Math.min(arena.getFieldMin().getZ(), arena.getFieldMax().getZ()) + inset;
        double maxZ = Math.max(arena.getFieldMin().getZ(), arena.getFieldMax().getZ()) - inset;

        if (minX > maxX) { minX = Math.min(arena.getFieldMin().getX(), arena.getFieldMax().getX()); maxX = Math.max(arena.getFieldMin().getX(), arena.getFieldMax().getX()); }
        if (minZ > maxZ) { minZ = Math.min(arena.getFieldMin().getZ(), arena.getFieldMax().getZ()); maxZ = Math.max(arena.getFieldMin().getZ(), arena.getFieldMax().getZ()); }

        double x = Math.max(minX, Math.min(source.getX(), maxX));
        double z = Math.max(minZ, Math.min(source.getZ(), maxZ));
        double y = arena.getBallSpawn() != null ? arena.getBallSpawn().getY() : source.getY();
        return new Location(source.getWorld(), x, y, z, source.getYaw(), source.getPitch());
    }

    // ─── Spieler-Ball-Interaktion ─────────────────────────────────────────────

    private void checkPlayerBallInteraction() {
        // Called once per game-loop pass. It finds the first player within 2.2 blocks who may
        // touch the ball and either calls handball or kicks.
        if (ball == null || !ball.isActive() || ball.isHeld()) return;

        for (UUID uuid : allPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || ball.getDistanceTo(p) >= 2.2) continue;
            // Throw-in: Nur das einwerfende Team darf den Ball nehmen
            if (throwInTeam != null && getTeam(p) != throwInTeam) continue;

            // Handball-Erkennung (Ball 0.5-1.5 Blöcke über dem Spieler)
            if (plugin.getConfig().getBoolean("gameplay.handball-enabled", true)
                    && p.isSneaking()) { // "Sneaking" als Proxy für bewusste Handberührung
                Location ballLoc = ball.getEntity() != null ? ball.getEntity().getLocation() : null;
                if (ballLoc != null) {
                    double relHeight = ballLoc.getY() - p.getLocation().getY();
                    if (relHeight >= 0.5 && relHeight <= 1.5) {
                        // getTeam is non-null here because every UUID in allPlayers was placed in
                        // a team list.
                        Team victimTeam = getTeam(p).getOpponent();
                        boolean inOwnPenaltyArea = isInOwnPenaltyArea(getTeam(p), p.getLocation());
                        handleHandball(p, victimTeam, p.getLocation(), inOwnPenaltyArea);
                        continue;
                    }
                }
            }

            // Torwart darf Rückpass vom eigenen Team körperlich nicht annehmen
            if (isGoalkeeper(p) && isInOwnHalf(p)) {
                UUID prev = lastKicker;
                if (prev != null && !prev.equals(uuid)) {
                    Player prevPlayer = Bukkit.getPlayer(prev);
                    if (prevPlayer != null && getTeam(prevPlayer) == getTeam(p)) {
                        // Kopfball vom eigenen Team erlaubt
                        if (!lastKickWasHeader) continue;
                    }
                }
            }

            // Any touch ends the restart as a click does. The loop breaks after the first player
            // kicks, so at most one kick happens per pass.
            clearThrowIn();
            // setLastKicker runs before the kick, so lastKickLocation and the offside check use
            // the ball's position at the moment of the touch.
            setLastKicker(uuid);
            ball.kick(p);
            break;
        }
    }

    // ─── Tor ─────────────────────────────────────────────────────────────────

    private void scoreGoal(Team scoringTeam) {
        // Accepts a goal only during RUNNING/OVERTIME. Switching to GOAL at once makes later
        // goal-check ticks drop out until the restart task sets RUNNING (or OVERTIME) again.
        if (state != GameState.RUNNING && state != GameState.OVERTIME) return;
        // Nachspielzeit nach Tor (vor dem Wechsel zu GOAL, sonst zählt sie nicht)
        addInjuryTime(plugin.getConfig().getInt("gameplay.injury-time-per-goal", 30));
        state = GameState.GOAL;

        // The score goes to the team given by checkTrajectory, whatever team the last kicker is
        // on.
        if (scoringTeam == Team.RED) redScore++; else blueScore++;
        if (ball != null) { ball.remove(); ball = null; }
        lastBallLocation = null;

        // Torschütze und Vorlage-Geber
        // Eigentor-Prüfung: der letzte Schütze gehört zum Gegner des begünstigten Teams
        boolean ownGoal = false;
        if (lastKicker != null) {
            Player possibleScorer = Bukkit.getPlayer(lastKicker);
            if (possibleScorer != null) {
                Team scorerTeam = getTeam(possibleScorer);
                // Eigentor: Spieler hat ins eigene Tor gekickt
                if (scorerTeam != null && scorerTeam == scoringTeam.getOpponent()) {
                    ownGoal = true;
                }
            }
        }

        String scorerName = "Unbekannt";
        String assistName = null;
        if (lastKicker != null) {
            Player scorer = Bukkit.getPlayer(lastKicker);
            if (scorer != null) {
                scorerName = scorer.getName();
                if (ownGoal) {
                    // Own goals are still added to the per-player goal map, so they count towards
                    // the MVP shown in the report and at the end.
                    goals.merge(lastKicker, 1, Integer::sum); // Trotzdem im Scoreboard-Tracking
                    // Eigentor-Statistik
                    plugin.getStatsManager().addOwnGoal(lastKicker, scorer.getName());
                } else {
                    goals.merge(lastKicker, 1, Integer::sum);
                    plugin.getStatsManager().addGoal(lastKicker, scorer.getName());
                    // Vorlage-Geber erkennen (secondLastKicker vom gleichen Team)
                    if (secondLastKicker != null && !secondLastKicker.equals(lastKicker)) {
                        Player assistPlayer = Bukkit.getPlayer(secondLastKicker);
                        if (assistPlayer != null && getTeam(assistPlayer) == scoringTeam) {
                            assistName = assistPlayer.getName();
                            plugin.getStatsManager().addAssist(secondLastKicker, assistPlayer.getName());
                        }
                    }
                }
            }
            // Touch history is cleared so the next goal can't credit kicks from before this
            // restart.
            lastKicker       = null;
        }
        secondLastKicker = null;
        lastTouchTeam    = null;

        String color = scoringTeam == Team.RED ? "§c" : "§9";
        broadcastAll("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        if (ownGoal) {
            broadcastAll("§c§l║  ⚽ EIGENTOR!!    ║");
        } else {
            broadcastAll("§e§l║   ⚽ T  O  R !!   ║");
        }
        broadcastAll("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        broadcastAll(color + "▶ " + scoringTeam.getDisplayName() + " §7hat ein Tor erzielt!");
        if (ownGoal) {
            broadcastAll(Messages.get("own-goal", "player", scorerName));
        } else {
            broadcastAll("§7Torschütze: §e" + scorerName);
            // Vorlage-Ankündigung vor "Spielstand"
            if (assistName != null)
                broadcastAll(Messages.get("assist", "player", assistName));
        }
        broadcastAll("§7Spielstand: §c" + redScore + " §7: §9" + blueScore);
        // Action-Bar mit Torsch\u00fctze und Spielstand
        String replayMsg = ownGoal
            ? "§c⚽ EIGENTOR §f" + scorerName + "§e! §c" + redScore + " §7: §9" + blueScore
            : "§e⚽ TOR von §f" + scorerName + "§e! §8[" + color + scoringTeam.getDisplayName() + "§8]  §c" + redScore + " §7: §9" + blueScore;
        // The firework is spawned inside the loop, one per online participant or spectator, all at
        // the ball spawn.
        for (UUID uuid : getAllAndSpectators()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                String titleColor = ownGoal ? "§c" : color;
                p.sendTitle(titleColor + (ownGoal ? "⚽ EIGENTOR!" : "⚽ TOR!"), "§7" + scoringTeam.getDisplayName() + " §8| §c" + redScore + " §7: §9" + blueScore, 10, 60, 10);
                p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(replayMsg));
                spawnFirework(arena.getBallSpawn(), scoringTeam);
                p.playSound(p.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 2f, 1f);
            }
        }
        scoreboard.updateAll();
        updateBossBar();
        refreshSigns();
        // Tor für Match-Report loggen (Eigentor markiert)
        String ownGoalMarker = ownGoal ? " §8(Eigentor)" : "";
        logMatchEvent("§eTOR: §f" + scorerName + ownGoalMarker + (assistName != null ? " §8(Vorlage: §e" + assistName + "§8)" : "") + " §8[" + color + scoringTeam.getDisplayName() + "§8] §7" + redScore + ":" + blueScore);

        // Stadion-Atmosphäre nach Tor
        playStadiumGoalAtmosphere(scoringTeam, ownGoal);

        // The team that conceded takes the kick-off.
        final Team concedingTeam = scoringTeam.getOpponent();

        // Pause nach dem Tor (4 Sekunden)
        new BukkitRunnable() {
            public void run() {
                // Four seconds later play resumes only if nothing else, such as endGame, changed
                // the state. overtimeDone is true only once overtime has started, so it picks
                // OVERTIME or RUNNING correctly.
                if (state == GameState.GOAL) {
                    state = overtimeDone ? GameState.OVERTIME : GameState.RUNNING;
                    outOfBoundsCountdown.clear();
                    spawnBallDelayed(arena.getBallSpawn());
                    // Set after spawnBallDelayed, which clears it, so only the kick-off team may
                    // touch the ball until someone does.
                    throwInTeam = concedingTeam;
                    // Gegner müssen Abstand zum Anstoß-Kreis halten
                    kickoffEnforceTicks = 200;
                    broadcastAll(Messages.get("kickoff-team",
                        "team", concedingTeam == Team.RED ? "§cRotes Team" : "§9Blaues Team"));
                    // Players return to the spawns that match their current side, the same choice
                    // that startSecondHalf makes.
                    if (!secondHalf) {
                        for (UUID uuid : redTeam) { Player p = Bukkit.getPlayer(uuid); if (p != null) p.teleport(arena.getRedSpawn()); }
                        for (UUID uuid : blueTeam) { Player p = Bukkit.getPlayer(uuid); if (p != null) p.teleport(arena.getBlueSpawn()); }
                    } else {
                        for (UUID uuid : redTeam) { Player p = Bukkit.getPlayer(uuid); if (p != null) p.teleport(arena.getBlueSpawn()); }
                        for (UUID uuid : blueTeam) { Player p = Bukkit.getPlayer(uuid); if (p != null) p.teleport(arena.getRedSpawn()); }
                    }
                    broadcastAll(Messages.get("goal-continue"));
                    refreshSigns();
                }
            }
        }.runTaskLater(plugin, 80L);
    }

    /**
     * Spawns one rocket with a large team-coloured burst, a white fade and a trail; power 1 keeps
     * its flight short. It returns quietly if there is no location or world.
     */
    private void spawnFirework(Location loc, Team team) {
        if (loc == null || loc.getWorld() == null) return;
        FireworkEffect effect = FireworkEffect.builder()
            .withColor(team == Team.RED ? Color.RED : Color.BLUE)
            .withFade(Color.WHITE)
            .with(FireworkEffect.Type.BALL_LARGE)
            .trail(true)
            .build();
        Firework fw = loc.getWorld().spawn(loc, Firework.class);
        FireworkMeta meta = fw.getFireworkMeta();
        meta.addEffect(effect);
        meta.setPower(1);
        fw.setFireworkMeta(meta);
    }

    /**
     * The title shows the score, the clock or the injury buffer, and a label for the period.
     * Progress is timeLeft over the period's full length, 600 in overtime. For example, 150 of 300
     * gives 0.5. It is clamped to [0, 1], kept at least 0.01 during injury time, and the colour
     * turns yellow at 60 seconds left and red at 20.
     */
    private void updateBossBar() {
        if (bossBar == null) return;
        String timeStr;
        if (inInjuryTime) {
            // Nachspielzeit in Sekunden anzeigen
            int injSec = injuryTimeBuffer;
            if (injSec >= 60) {
                timeStr = "§c+" + String.format("%d:%02d", injSec / 60, injSec % 60);
            } else {
                timeStr = "§c+" + injSec + "s";
            }
        } else {
            int m = timeLeft / 60; int s = timeLeft % 60;
            timeStr = String.format("%02d:%02d", m, s);
        }
        // Halbzeit-Anzeige in BossBar
        String halfLabel = state == GameState.OVERTIME ? "§6VL" : secondHalf ? "§72.HZ" : "§71.HZ";
        bossBar.setTitle("§c" + redScore + " §7: §9" + blueScore + "  §8│  §e⏱ " + timeStr + " " + halfLabel);
        double progress = (double) timeLeft / (state == GameState.OVERTIME ? 600 : arena.getGameDuration());
        progress = Math.max(0, Math.min(1, progress));
        bossBar.setProgress(inInjuryTime ? Math.max(0.01, progress) : progress);
        bossBar.setColor(inInjuryTime ? BarColor.RED : (timeLeft > 60 ? BarColor.GREEN : (timeLeft > 20 ? BarColor.YELLOW : BarColor.RED)));
    }

    // ─── Torwart ─────────────────────────────────────────────────────────────

    private void assignGoalkeepers() {
        if (!redTeam.isEmpty()) {
            redGoalkeeper = redTeam.get(0);
            Player gk = Bukkit.getPlayer(redGoalkeeper);
            if (gk != null) {
                gk.sendMessage(Messages.get("goalkeeper-assigned"));
                applyGoalkeeperArmor(gk, Team.RED);
            }
        }
        if (!blueTeam.isEmpty()) {
            blueGoalkeeper = blueTeam.get(0);
            Player gk = Bukkit.getPlayer(blueGoalkeeper);
            if (gk != null) {
                gk.sendMessage(Messages.get("goalkeeper-assigned"));
                applyGoalkeeperArmor(gk, Team.BLUE);
            }
        }
    }

    private void applyGoalkeeperArmor(Player gk, Team team) {
        // Keeper shirts use orange for red and light blue for blue, so they stand apart from both
        // team colours.
        Color c = team == Team.RED ? Color.fromRGB(255, 140, 0) : Color.fromRGB(0, 180, 255);
        ItemStack chest = new ItemStack(Material.LEATHER_CHESTPLATE);
        if (chest.getItemMeta() instanceof LeatherArmorMeta meta) {
            meta.setColor(c);
            meta.setDisplayName((team == Team.RED ? "§c" : "§9") + "§l[TW]");
            chest.setItemMeta(meta);
        }
        gk.getInventory().setChestplate(chest);
    }

    public boolean isGoalkeeper(Player player) {
        UUID uuid = player.getUniqueId();
        return uuid.equals(redGoalkeeper) || uuid.equals(blueGoalkeeper);
    }

    /** Torwart im Team ernennen (ersetzt ggf. den alten) */
    public boolean setGoalkeeper(Player newGk) {
        Team team = getTeam(newGk);
        if (team == null) return false;

        // Alten Torwart zurücksetzen (normale Team-Rüstung)
        UUID oldGkUuid = team == Team.RED ? redGoalkeeper : blueGoalkeeper;
        if (oldGkUuid != null && !oldGkUuid.equals(newGk.getUniqueId())) {
            Player oldGk = Bukkit.getPlayer(oldGkUuid);
            if (oldGk != null) {
                applyTeamArmor(oldGk, team);
                oldGk.sendMessage(MessageUtil.info("§7Du bist nicht mehr Torwart."));
            }
        }

        // Neuen Torwart setzen
        if (team == Team.RED) redGoalkeeper = newGk.getUniqueId();
        else              blueGoalkeeper = newGk.getUniqueId();

        applyGoalkeeperArmor(newGk, team);
        newGk.sendMessage(Messages.get("goalkeeper-assigned"));
        broadcastAll(MessageUtil.info("§6" + newGk.getName() + " §7ist jetzt Torwart ("
            + team.getColorCode() + team.getDisplayName() + "§7)."));
        return true;
    }

    /** Setzt die normale Team-Rüstung für einen Spieler */
    private void applyTeamArmor(Player player, Team team) {
        Color c = team == Team.RED
            ? Color.fromRGB(180, 0, 0)
            : Color.fromRGB(0, 0, 200);
        for (int slot = 0; slot < 4; slot++) {
            Material mat = switch (slot) {
                case 0 -> Material.LEATHER_BOOTS;
                case 1 -> Material.LEATHER_LEGGINGS;
                case 2 -> Material.LEATHER_CHESTPLATE;
                default -> Material.LEATHER_HELMET;
            };
            ItemStack item = new ItemStack(mat);
            if (item.getItemMeta() instanceof LeatherArmorMeta meta) {
                meta.setColor(c);
                item.setItemMeta(meta);
            }
            switch (slot) {
                case 0 -> player.getInventory().setBoots(item);
                case 1 -> player.getInventory().setLeggings(item);
                case 2 -> player.getInventory().setChestplate(item);
                case 3 -> player.getInventory().setHelmet(item);
            }
        }
    }

    // ─── Abseits ─────────────────────────────────────────────────────────────

    /** Strafraum, den das Team in dieser Halbzeit verteidigt (in der 2. Halbzeit der des Gegners). */
    private boolean isInOwnPenaltyArea(Team team, Location loc) {
        // In the first half RED defends the red area; in the second half (true != true is false)
        // RED defends the blue area.
        return (team == Team.RED) != secondHalf ? arena.isInRedPenaltyArea(loc) : arena.isInBluePenaltyArea(loc);
    }

    /**
     * Compares the player's position along the field axis with the centre. With the red goal at 0,
     * the blue goal at 100 and the centre at 50, a red player at 30 is in their own half in the
     * first half and not in the second. Without a field direction, or with no team, the answer is
     * true.
     */
    public boolean isInOwnHalf(Player player) {
        if (arena.getFieldDirection() == null) return true;
        double playerAxis  = arena.getAxisValue(player.getLocation());
        double center      = arena.getCenterAxisValue();
        Team   team        = getTeam(player);
        if (team == null) return true;

        double redGoalAxis  = arena.getRedGoalAxisValue();
        double blueGoalAxis = arena.getBlueGoalAxisValue();
        // Liegt das rote Tor auf der Seite mit dem kleineren Achsenwert?
        boolean redIsLow = redGoalAxis < blueGoalAxis;

        if (!secondHalf) {
            return team == Team.RED
                ? (redIsLow ? playerAxis <= center : playerAxis >= center)   // Rot: eigene H\u00e4lfte = bei seinem Tor
                : (redIsLow ? playerAxis >= center : playerAxis <= center);  // Blau: eigene H\u00e4lfte = bei ihrem Tor
        } else {
            // Spielrichtung getauscht
            return team == Team.RED
                ? (redIsLow ? playerAxis >= center : playerAxis <= center)
                : (redIsLow ? playerAxis <= center : playerAxis >= center);
        }
    }

    /** Abseits-Check mit Verteidigerlinie + Ballposition. */
    private void checkOffside(UUID kickerUuid, Location ballLocation) {
        if (arena.getFieldDirection() == null) return;
        Player kicker = Bukkit.getPlayer(kickerUuid);
        if (kicker == null) return;

        Team attackingTeam = getTeam(kicker);
        if (attackingTeam == null) return;
        Team defendingTeam = attackingTeam.getOpponent();

        double redGoalAxis  = arena.getRedGoalAxisValue();
        double blueGoalAxis = arena.getBlueGoalAxisValue();
        double center       = arena.getCenterAxisValue();
        double ballAxis     = arena.getAxisValue(ballLocation);
        // True when the blue goal has the larger axis value, so red attacks towards high values in
        // the first half and low values in the second.
        boolean redAttacksHigh = blueGoalAxis > redGoalAxis;
        boolean attackerGoesHigh = !secondHalf
            ? (attackingTeam == Team.RED) == redAttacksHigh
            : (attackingTeam == Team.RED) != redAttacksHigh;

        List<UUID> defenders = defendingTeam == Team.RED ? redTeam : blueTeam;
        List<Double> defPositions = new ArrayList<>();
        for (UUID uuid : defenders) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) defPositions.add(arena.getAxisValue(p.getLocation()));
        }
        // Without an online defender no offside line exists and no check is made.
        if (defPositions.size() < 1) return;
        if (attackerGoesHigh) defPositions.sort(Collections.reverseOrder());
        else                  Collections.sort(defPositions);

        double offsideLine = defPositions.size() >= 2 ? defPositions.get(1) : defPositions.get(0);

        List<UUID> attackers = (attackingTeam == Team.RED) ? redTeam : blueTeam;
        for (UUID uuid : attackers) {
            // The kicker is never judged, and only the first offside team-mate found is punished.
            if (uuid.equals(kickerUuid)) continue;
            Player attacker = Bukkit.getPlayer(uuid);
            if (attacker == null) continue;
            double aAxis = arena.getAxisValue(attacker.getLocation());
            boolean inOpponentHalf = attackerGoesHigh ? (aAxis > center) : (aAxis < center);
            boolean aheadOfDefender = attackerGoesHigh ? (aAxis > offsideLine) : (aAxis < offsideLine);
            boolean aheadOfBall = attackerGoesHigh ? (aAxis > ballAxis) : (aAxis < ballAxis);
            if (inOpponentHalf && aheadOfDefender && aheadOfBall) {
                handleOffside(attacker, ballLocation, defendingTeam);
                return;
            }
        }
    }

    /**
     * Play stops: the ball is removed and the defending team gets a free kick where the ball was
     * touched. offsideCooldown stops further checks until the 60-tick reset or the next
     * clearThrowIn.
     */
    private void handleOffside(Player offsidePlayer, Location ballLocation, Team freekickForTeam) {
        offsideCooldown = true; // Flag setzen
        if (ball != null) ball.remove();
        lastBallLocation = null;
        broadcastAll(Messages.get("offside",
            "player", offsidePlayer.getName(), "team", freekickForTeam.getDisplayName()));
        for (UUID uuid : allPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.sendTitle(Messages.get("offside-title"),
                    Messages.get("offside-sub", "team", freekickForTeam.getDisplayName()), 5, 40, 10);
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.8f);
            }
        }
        logMatchEvent("§7Abseits: §e" + offsidePlayer.getName());
        startFreekick(freekickForTeam, ballLocation, Messages.get("offside-title"));
        // Cooldown 3 Sekunden, dann Flag zurücksetzen
        new BukkitRunnable() { public void run() { offsideCooldown = false; } }.runTaskLater(plugin, 60L);
    }

    // ─── Fouls + Karten ──────────────────────────────────────────────────────

    /** Foul – mit Elfmeter-Prüfung und Karten */
    public void handleFoul(Player fouler, Player victim, Location foulLocation, boolean directRed) {
        if (state != GameState.RUNNING && state != GameState.OVERTIME) return;
        Team victimTeam = getTeam(victim);
        if (victimTeam == null) return;

        broadcastAll(Messages.get("foul", "player", fouler.getName()));
        fouler.playSound(fouler.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);

        if (directRed) {
            giveRedCard(fouler, "Grobes Foulspiel");
        } else {
            giveYellowCard(fouler, "Foulspiel");
        }

        // Nachspielzeit
        addInjuryTime(plugin.getConfig().getInt("gameplay.injury-time-per-foul", 5));
        logMatchEvent("§cFoul: §e" + fouler.getName() + " §7→ §e" + victim.getName());

        // Elfmeter bei Foul im gegnerischen Strafraum (Strafraum, den Rot bzw. Blau verteidigt)
        boolean inRedPenalty  = isInOwnPenaltyArea(Team.RED, foulLocation);
        boolean inBluePenalty = isInOwnPenaltyArea(Team.BLUE, foulLocation);
        boolean penaltyKick   = false;

        if (inRedPenalty && victimTeam == Team.BLUE) {
            broadcastAll(Messages.get("foul-penalty", "team", "§9Blaues Team"));
            for (UUID uuid : getAllAndSpectators()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) { p.sendTitle("§c⚠ ELFMETER!", "§9Blaues Team§7 schießt!", 5, 50, 10); }
            }
            penaltyKick = true;
            startFreekick(Team.BLUE, arena.getBallSpawn(), "Elfmeter");
        } else if (inBluePenalty && victimTeam == Team.RED) {
            broadcastAll(Messages.get("foul-penalty", "team", "§cRotes Team"));
            for (UUID uuid : getAllAndSpectators()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) { p.sendTitle("§c⚠ ELFMETER!", "§cRotes Team§7 schießt!", 5, 50, 10); }
            }
            penaltyKick = true;
            startFreekick(Team.RED, arena.getBallSpawn(), "Elfmeter");
        }

        if (!penaltyKick) {
            startFreekick(victimTeam, foulLocation, Messages.get("foul", "player", fouler.getName()));
        }
    }

    /**
     * merge returns the new count, so the second yellow gives yellow-red: injury time is added and
     * the player is disqualified three seconds (60 ticks) later. disqualifyPlayer ignores a player
     * who has already left.
     */
    private void giveYellowCard(Player player, String reason) {
        UUID uuid = player.getUniqueId();
        int yellows = yellowCards.merge(uuid, 1, Integer::sum);
        if (yellows >= 2) {
            // Gelb-Rot = Platzverweis
            broadcastAll(Messages.get("yellow-card-2", "player", player.getName()));
            player.sendTitle("§e🟨→§c🟥", "§7Gelb-Rot Karte!", 5, 60, 10);
            logMatchEvent("§e🟨§c🟥 §7Gelb-Rot: §e" + player.getName());
            addInjuryTime(plugin.getConfig().getInt("gameplay.injury-time-per-card", 15));
            new BukkitRunnable() { public void run() { disqualifyPlayer(player); } }.runTaskLater(plugin, 60L);
        } else {
            broadcastAll(Messages.get("yellow-card", "player", player.getName(), "reason", reason));
            player.sendTitle("§e§l🟨", "§7Gelbe Karte!", 5, 60, 10);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.6f);
            logMatchEvent("§e🟨 §7Gelb: §e" + player.getName() + " §8(" + reason + ")");
        }
        scoreboard.updateAll();
    }

    /**
     * A direct red adds injury time and removes the player four seconds (80 ticks) later. The
     * redCards set is not cleared anywhere in this code.
     */
    private void giveRedCard(Player player, String reason) {
        redCards.add(player.getUniqueId());
        broadcastAll(Messages.get("red-card", "player", player.getName(), "reason", reason));
        player.sendTitle(Messages.get("red-card-title"),
            Messages.get("red-card-sub"), 5, 80, 10);
        player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1f, 1f);
        logMatchEvent("§c🟥 §7Rot: §e" + player.getName() + " §8(" + reason + ")");
        addInjuryTime(plugin.getConfig().getInt("gameplay.injury-time-per-card", 15));
        new BukkitRunnable() { public void run() { disqualifyPlayer(player); } }.runTaskLater(plugin, 80L);
    }

    public int getYellowCards(Player p) { return yellowCards.getOrDefault(p.getUniqueId(), 0); }
    public boolean hasRedCard(Player p) { return redCards.contains(p.getUniqueId()); }

    /**
     * spawnBallDelayed clears throwInTeam, so it is set again afterwards. The free-kick lock lasts
     * the configured number of game-loop passes unless a touch calls clearThrowIn first.
     */
    private void startFreekick(Team executingTeam, Location ballLoc, String reason) {
        spawnBallDelayed(ballLoc);
        throwInTeam = executingTeam; // gleicher Mechanismus wie Ecke
        freekickLocation = ballLoc.clone();
        freekickTicks = plugin.getConfig().getInt("gameplay.freekick-duration", 600);
        String teamColor = executingTeam == Team.RED ? "§c" : "§9";
        broadcastAll(Messages.get("freekick",
            "team", teamColor + executingTeam.getDisplayName()));
        double dist = plugin.getConfig().getDouble("gameplay.freekick-distance", 5.0);
        broadcastAll(Messages.get("freekick-hint",
            "n", String.format("%.0f", dist)));
    }

    /** Hält Gegner beim Freistoß auf Mindestabstand zum Ball */
    private void enforceFreekickDistance() {
        if (freekickLocation == null || throwInTeam == null) return;
        double minDist = plugin.getConfig().getDouble("gameplay.freekick-distance", 5.0);
        Team opposingTeam = throwInTeam.getOpponent();
        List<UUID> opponents = (opposingTeam == Team.RED) ? redTeam : blueTeam;
        for (UUID uuid : opponents) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.getWorld().equals(freekickLocation.getWorld())) continue;
            if (p.getLocation().distance(freekickLocation) < minDist) {
                // Leichter Stoß vom Freistoßpunkt weg
                Vector away = p.getLocation().toVector().subtract(freekickLocation.toVector()).setY(0);
                if (away.lengthSquared() < 0.001) away = new Vector(1, 0, 0);
                p.setVelocity(away.normalize().multiply(0.6));
                p.sendMessage(Messages.get("freekick-push",
                    "n", String.format("%.0f", minDist)));
            }
        }
    }

    // ─── Spielfeldgrenze ─────────────────────────────────────────────────────

    private void checkPlayerBoundaries() {
        if (arena.getFieldMin() == null || arena.getFieldMax() == null) return;
        if (state != GameState.RUNNING && state != GameState.OVERTIME) return;

        double tolerance = plugin.getConfig().getDouble("gameplay.out-of-bounds-tolerance", 2.0);
        int maxSecs      = plugin.getConfig().getInt("gameplay.out-of-bounds-countdown", 5);

        // Iterates a copy because disqualifyPlayer removes the player from allPlayers inside the
        // loop.
        for (UUID uuid : new ArrayList<>(allPlayers)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;

            double distOut = getDistanceOutsideField(p.getLocation());

            if (distOut <= tolerance) {
                if (outOfBoundsCountdown.containsKey(uuid)) {
                    outOfBoundsCountdown.remove(uuid);
                    p.sendMessage(Messages.get("boundary-return"));
                }
                continue;
            }

            if (!outOfBoundsCountdown.containsKey(uuid)) {
                outOfBoundsCountdown.put(uuid, maxSecs);
                p.sendTitle("§c⚠ SPIELFELDGRENZE!", "§7Zurück in §e" + maxSecs + " §7Sek!", 5, 30, 5);
                p.sendMessage(Messages.get("boundary-warn", "n", String.valueOf(maxSecs)));
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
                continue;
            }

            int remaining = outOfBoundsCountdown.get(uuid) - 1;
            if (remaining <= 0) {
                outOfBoundsCountdown.remove(uuid);
                disqualifyPlayer(p);
            } else {
                outOfBoundsCountdown.put(uuid, remaining);
                p.sendTitle("§c⚠ §l" + remaining + "s", "§7Zurück ins Spielfeld!", 0, 25, 5);
                // The pitch rises by 0.1 with each passing second, so the warning sounds more
                // urgent.
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f + (maxSecs - remaining) * 0.1f);
            }
        }
    }

    // ─── AFK-Erkennung ────────────────────────────────────────────────────

    /** Prüft ob Spieler sich bewegen; nach afk-kick-seconds ohne Bewegung → disqualifiziert. */
    private void checkAfkPlayers() {
        if (state != GameState.RUNNING && state != GameState.OVERTIME) return;
        int warnSecs = plugin.getConfig().getInt("gameplay.afk-warn-seconds", 20);
        int kickSecs = plugin.getConfig().getInt("gameplay.afk-kick-seconds", 40);
        double threshold = plugin.getConfig().getDouble("gameplay.afk-move-threshold", 0.5);

        for (UUID uuid : new ArrayList<>(allPlayers)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            Location current = p.getLocation();
            Location last    = lastPosition.get(uuid);
            if (last == null) { lastPosition.put(uuid, current.clone()); continue; }

            double dist = current.distanceSquared(last);
            if (dist >= threshold * threshold) {
                // Spieler hat sich bewegt → Counter zurücksetzen
                afkTicks.remove(uuid);
                lastPosition.put(uuid, current.clone());
                continue;
            }

            int ticks = afkTicks.merge(uuid, 1, Integer::sum);
            lastPosition.put(uuid, current.clone());

            // Warnung nach warnSecs Sekunden
            if (ticks == warnSecs) {
                p.sendTitle("§e§l⚠ AFK?", "§7Bewege dich – du wirst sonst disqualifiziert!", 5, 50, 10);
                p.sendMessage(MessageUtil.warn(
                    "§7Du stehst seit §e" + warnSecs + "s §7still! Bewege dich oder du wirst rausgeworfen!"));
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
                broadcastAll(MessageUtil.warn("§e" + p.getName() + " §7scheint AFK zu sein!"));
                continue;
            }
            // Countdown alle 5 Sekunden bis zum Rauswurf
            if (ticks > warnSecs && ticks < kickSecs && (ticks - warnSecs) % 5 == 0) {
                int remaining = kickSecs - ticks;
                p.sendTitle("§c§l⚠ NOCH " + remaining + "s!", "§7Bewege dich oder du wirst disqualifiziert!", 5, 25, 5);
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.3f);
                continue;
            }

            // Rauswurf
            if (ticks >= kickSecs) {
                afkTicks.remove(uuid);
                lastPosition.remove(uuid);
                broadcastAll(MessageUtil.warn("§e" + p.getName() + " §7wurde wegen AFK disqualifiziert!"));
                p.sendTitle("§c§lDISQUALIFIZIERT!", "§7Du warst zu lange AFK!", 10, 80, 20);
                disqualifyPlayer(p);
            }
        }
    }

    // ─── Zuschauer-Boundary + Spawn ──────────────────────────────────────────

    /**
     * Prüft Zuschauer-Positionen innerhalb der Arena-Grenzen.
     *
     * INNER = Spielfeld-Bereich (kein Betreten erlaubt, sofort rausschieben)
     * OUTER = Arena-Außengrenze (Spielfeld + 15 Blöcke, Zuschauer darf nicht darüber hinaus)
     */
    private void checkSpectatorBoundaries() {
        if (spectators.isEmpty()) return;
        if (arena.getFieldMin() == null || arena.getFieldMax() == null) return;

        final double INNER_BUFFER = 2.0;   // 2 Blöcke vor dem Spielfeld
        final double OUTER_BUFFER = 15.0;  // max. 15 Blöcke hinter dem Spielfeld

        double fMinX = Math.min(arena.getFieldMin().getX(), arena.getFieldMax().getX());
        double fMaxX = Math.max(arena.getFieldMin().getX(), arena.getFieldMax().getX());
        double fMinZ = Math.min(arena.getFieldMin().getZ(), arena.getFieldMax().getZ());
        double fMaxZ = Math.max(arena.getFieldMin().getZ(), arena.getFieldMax().getZ());
        double fMinY = Math.min(arena.getFieldMin().getY(), arena.getFieldMax().getY());
        double fMaxY = Math.max(arena.getFieldMin().getY(), arena.getFieldMax().getY());

        double innerMinX = fMinX - INNER_BUFFER, innerMaxX = fMaxX + INNER_BUFFER;
        double innerMinZ = fMinZ - INNER_BUFFER, innerMaxZ = fMaxZ + INNER_BUFFER;
        double outerMinX = fMinX - OUTER_BUFFER, outerMaxX = fMaxX + OUTER_BUFFER;
        double outerMinZ = fMinZ - OUTER_BUFFER, outerMaxZ = fMaxZ + OUTER_BUFFER;
        double outerMinY = fMinY - 5,            outerMaxY = fMaxY + 30; // H\u00f6he

        // Zuschauer-Spawn: hinter dem Spielfeld, mittig (standardm\u00e4\u00dfig)
        double centerX = (fMinX + fMaxX) / 2.0;
        double centerZ = (fMinZ + fMaxZ) / 2.0;
        double baseY   = fMinY;
        Location spectatorEdge = new Location(
            arena.getFieldMin().getWorld(),
            centerX,
            baseY,
            fMaxZ + INNER_BUFFER + 1.0, // 1 Block hinter der inneren Grenze in Z-Richtung
            0, 0);
        // Ziel für Zuschauer in einer anderen Welt
        Location fallback = (arena.getBallSpawn() != null) ? arena.getBallSpawn() : arena.getLobby();

        for (UUID uuid : new ArrayList<>(spectators)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;

            // Nicht im gleichen World?
            if (!p.getWorld().equals(arena.getFieldMin().getWorld())) {
                Location tp = fallback != null ? fallback : spectatorEdge;
                p.teleport(tp);
                p.sendTitle("§c⚠ FALSCHE WELT!", "§7Zurück zur Arena teleportiert!", 5, 40, 10);
                continue;
            }

            Location loc = p.getLocation();
            double px = loc.getX(), pz = loc.getZ(), py = loc.getY();

            boolean insideInner = (px > innerMinX && px < innerMaxX && pz > innerMinZ && pz < innerMaxZ);
            boolean outsideOuter = (px < outerMinX || px > outerMaxX
                                 || pz < outerMinZ || pz > outerMaxZ
                                 || py < outerMinY || py > outerMaxY);

            if (insideInner) {
                // Am nächsten Rand rausschieben
                double dxMin = Math.abs(px - innerMinX), dxMax = Math.abs(px - innerMaxX);
                double dzMin = Math.abs(pz - innerMinZ), dzMax = Math.abs(pz - innerMaxZ);
                double minDist = Math.min(Math.min(dxMin, dxMax), Math.min(dzMin, dzMax));
                Location push;
                // The spectator is pushed one block past the nearest inner edge. Ties are decided
                // in the order min-x, max-x, min-z, max-z.
                if      (minDist == dxMin) push = new Location(loc.getWorld(), innerMinX - 1, loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                else if (minDist == dxMax) push = new Location(loc.getWorld(), innerMaxX + 1, loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                else if (minDist == dzMin) push = new Location(loc.getWorld(), loc.getX(), loc.getY(), innerMinZ - 1, loc.getYaw(), loc.getPitch());
                else                       push = new Location(loc.getWorld(), loc.getX(), loc.getY(), innerMaxZ + 1, loc.getYaw(), loc.getPitch());
                p.teleport(push);
                p.sendTitle("§c⚠ SPIELFELD!", "§7Zuschauer müssen außerhalb des Feldes bleiben!", 5, 30, 5);

            } else if (outsideOuter) {
                // Zurück zur Außenkante / Spawn
                p.teleport(spectatorEdge);
                p.sendTitle("§c⚠ ARENAGRENZE!", "§7Zuschauer dürfen die Arena nicht verlassen!", 5, 40, 10);
                p.sendMessage(MessageUtil.warn("§7Als Zuschauer darfst du die Arena nicht verlassen!"));
            }
        }
    }

    /**
     * Prüft ob der Zuschauer außerhalb der Arena-Außengrenzen ist.
     *
     * @return true wenn der Spieler außerhalb ist (→ Rücksetzen)
     */
    public boolean isSpectatorOutOfBounds(Player player) {
        if (!isSpectator(player)) return false;
        if (arena.getFieldMin() == null || arena.getFieldMax() == null) return false;

        final double OUTER_BUFFER = 15.0; // 15 Blöcke hinter dem Spielfeld
        Location loc = player.getLocation();

        double minX = Math.min(arena.getFieldMin().getX(), arena.getFieldMax().getX()) - OUTER_BUFFER;
        double maxX = Math.max(arena.getFieldMin().getX(), arena.getFieldMax().getX()) + OUTER_BUFFER;
        double minZ = Math.min(arena.getFieldMin().getZ(), arena.getFieldMax().getZ()) - OUTER_BUFFER;
        double maxZ = Math.max(arena.getFieldMin().getZ(), arena.getFieldMax().getZ()) + OUTER_BUFFER;

        return loc.getX() < minX || loc.getX() > maxX
            || loc.getZ() < minZ || loc.getZ() > maxZ;
    }

    /** Gibt den korrekten Zuschauer-Spawn zurück. */
    public Location getSpectatorSpawn() {
        if (arena.getSpectatorSpawn() != null) return arena.getSpectatorSpawn();
        if (arena.getFieldMin() == null || arena.getFieldMax() == null)
            return arena.getBallSpawn() != null ? arena.getBallSpawn() : arena.getLobby();

        double fMaxZ = Math.max(arena.getFieldMin().getZ(), arena.getFieldMax().getZ());
        double centerX = (arena.getFieldMin().getX() + arena.getFieldMax().getX()) / 2.0;
        double baseY   = Math.min(arena.getFieldMin().getY(), arena.getFieldMax().getY());
        return new Location(arena.getFieldMin().getWorld(),
            centerX, baseY, fMaxZ + 3.0, 0, 0);
    }

    // ─── Kopfball ────────────────────────────────────────────────────────

    /** Prüft ob Spieler in der Luft in der Nähe des Balls ist (Kopfball-Fenster). */
    private void checkHeaderOpportunities() {
        if (ball == null || !ball.isActive() || ball.isHeld()) return;
        if (state != GameState.RUNNING && state != GameState.OVERTIME) return;
        Location ballLoc = ball.getEntity() != null ? ball.getEntity().getLocation() : null;
        if (ballLoc == null) return;

        double headerRange = plugin.getConfig().getDouble("gameplay.header-range", 1.8);
        double minHeight   = plugin.getConfig().getDouble("gameplay.header-min-height", 0.8); // Min. Höhe des Balls über dem Spieler
        double maxHeight   = plugin.getConfig().getDouble("gameplay.header-max-height", 2.3); // Max. Höhe des Balls über dem Spieler
        int    cooldownTicks = plugin.getConfig().getInt("gameplay.header-cooldown", 10);

        for (UUID uuid : allPlayers) {
            // Kopfball-Cooldown prüfen
            if (headerCooldowns.containsKey(uuid)) continue;

            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            // Spieler muss in der Luft sein
            if (p.isOnGround()) continue;
            Location pLoc = p.getLocation();
            if (!pLoc.getWorld().equals(ballLoc.getWorld())) continue;

            double dist = pLoc.distance(ballLoc);
            if (dist > headerRange) continue;
            // Ball muss zwischen minHeight und maxHeight über dem Spieler sein
            double relHeight = ballLoc.getY() - pLoc.getY();
            if (relHeight < minHeight || relHeight > maxHeight) continue;
            // Nur das kickberechtigte Team darf köpfen
            if (throwInTeam != null && getTeam(p) != throwInTeam) continue;

            // A header ends any restart lock and is recorded as a header touch, which lets the
            // goalkeeper accept it from a team-mate.
            clearThrowIn();
            setLastKickerHeader(uuid);
            ball.header(p);
            // The value is counted in game-loop passes and reduced at the start of each pass, so
            // the default 10 blocks this player for about ten seconds.
            headerCooldowns.put(uuid, cooldownTicks);

            // Action-Bar mit Kopfball-Ankündigung
            String msg = Messages.get("header", "player", p.getName());
            for (UUID u : getAllAndSpectators()) {
                Player pl = Bukkit.getPlayer(u);
                if (pl != null)
                    pl.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        TextComponent.fromLegacyText(msg));
            }
            break;
        }
    }

    /**
     * Horizontal distance from the point to the field rectangle, 0 inside it. For example, 3
     * blocks past maxX and 4 past maxZ give 5.
     */
    private double getDistanceOutsideField(Location loc) {
        if (arena.getFieldMin() == null || arena.getFieldMax() == null) return 0;
        double minX = Math.min(arena.getFieldMin().getX(), arena.getFieldMax().getX());
        double maxX = Math.max(arena.getFieldMin().getX(), arena.getFieldMax().getX());
        double minZ = Math.min(arena.getFieldMin().getZ(), arena.getFieldMax().getZ());
        double maxZ = Math.max(arena.getFieldMin().getZ(), arena.getFieldMax().getZ());
        double dx = 0, dz = 0;
        if      (loc.getX() < minX) dx = minX - loc.getX();
        else if (loc.getX() > maxX) dx = loc.getX() - maxX;
        if      (loc.getZ() < minZ) dz = minZ - loc.getZ();
        else if (loc.getZ() > maxZ) dz = loc.getZ() - maxZ;
        return Math.sqrt(dx * dx + dz * dz);
    }

    // Spieler vom Platz stellen: Title, Entfernen aus den Teams, Rückkehr zur Lobby

    private void disqualifyPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        if (!isInGame(player)) return;

        player.sendTitle("§c§lDISQUALIFIZIERT!", "§7Du wurdest vom Platz gestellt!", 10, 80, 20);
        player.sendMessage(Messages.get("boundary-disq-self"));
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        broadcastAll(Messages.get("boundary-disq", "player", player.getName()));

        allPlayers.remove(uuid);
        redTeam.remove(uuid);
        blueTeam.remove(uuid);
        outOfBoundsCountdown.remove(uuid);
        // A removed goalkeeper is replaced by whoever is now first in that team, or by null if it
        // is empty.
        if (uuid.equals(redGoalkeeper))  redGoalkeeper  = redTeam.isEmpty()  ? null : redTeam.get(0);
        if (uuid.equals(blueGoalkeeper)) blueGoalkeeper = blueTeam.isEmpty() ? null : blueTeam.get(0);

        if (bossBar != null) bossBar.removePlayer(player);
        scoreboard.remove(player);
        resetPlayer(player);

        // Fallback: Spiel beenden wenn nur noch 1 Team aktiv
        if (state == GameState.RUNNING || state == GameState.OVERTIME || state == GameState.PENALTY || state == GameState.GOAL) {
            if (redTeam.isEmpty() && !blueTeam.isEmpty()) { endGame(Team.BLUE); return; }
            if (blueTeam.isEmpty() && !redTeam.isEmpty())  { endGame(Team.RED);  return; }
            if (redTeam.isEmpty() && blueTeam.isEmpty())   { endGame(null);     return; }
        }
        if (allPlayers.size() < arena.getMinPlayers()) { endGame(getWinnerTeam()); return; }
        scoreboard.updateAll();
        refreshSigns();
    }

    // ─── Match-Report ────────────────────────────────────────────────────────

    /** Loggt ein Spielereignis für den Match-Report. */
    private void logMatchEvent(String event) {
        int minute = Math.max(1, secondsPlayed / 60 + 1);
        matchEvents.add("§8" + minute + "' §r" + event);
    }

    /** Sendet den Match-Report am Spielende an alle. */
    private void sendMatchReport() {
        broadcastAll(Messages.get("report-header"));
        broadcastAll("§7Endergebnis: §c" + redScore + " §7: §9" + blueScore);

        // Ballbesitz im Report
        int redPoss  = getRedPossessionPercent();
        int bluePoss = getBluePossessionPercent();
        if (redPoss >= 0)
            broadcastAll("§7Ballbesitz:  §c" + redPoss + "% §7(Rot)  vs  §9" + bluePoss + "% §7(Blau)");

        // Ereignisse nach Kategorie
        List<String> goalLines = matchEvents.stream().filter(e -> e.contains("TOR:")).collect(Collectors.toList());
        List<String> cardLines = matchEvents.stream().filter(e -> e.contains("🟨") || e.contains("🟥")).collect(Collectors.toList());
        List<String> foulLines = matchEvents.stream().filter(e -> e.contains("Foul")).collect(Collectors.toList());
        List<String> offsideLines = matchEvents.stream().filter(e -> e.contains("Abseits")).collect(Collectors.toList());

        if (!goalLines.isEmpty()) { broadcastAll(Messages.get("report-goals")); goalLines.forEach(this::broadcastAll); }
        if (!cardLines.isEmpty()) { broadcastAll(Messages.get("report-cards")); cardLines.forEach(this::broadcastAll); }
        if (!foulLines.isEmpty()) { broadcastAll(Messages.get("report-fouls")); foulLines.forEach(this::broadcastAll); }
        if (!offsideLines.isEmpty()) { broadcastAll(Messages.get("report-offside")); offsideLines.forEach(this::broadcastAll); }
        if (matchEvents.isEmpty()) broadcastAll(Messages.get("report-no-events"));

        // MVP: Spieler mit den meisten Toren
        UUID mvpUuid = goals.entrySet().stream()
            .max(Map.Entry.comparingByValue())
            .map(Map.Entry::getKey).orElse(null);
        if (mvpUuid != null) {
            Player mvp = Bukkit.getPlayer(mvpUuid);
            broadcastAll(Messages.get("report-mvp",
                "player", mvp != null ? mvp.getName() : "?", "n", String.valueOf(goals.get(mvpUuid))));
        }
        broadcastAll(Messages.get("report-footer"));
    }

    // ─── Spielende ───────────────────────────────────────────────────────────

    public void endGame(Team winner) {
        if (state == GameState.ENDING) return;
        state = GameState.ENDING;
        refreshSigns();
        if (gameTask      != null) gameTask.cancel();
        if (countdownTask != null) countdownTask.cancel();
        if (goalCheckTask != null) goalCheckTask.cancel();
        if (penaltyShotTask != null) penaltyShotTask.cancel();
        if (ball != null) ball.remove();
        if (bossBar != null) { bossBar.removeAll(); bossBar = null; }
        outOfBoundsCountdown.clear();
        headerCooldowns.clear();
        freekickLocation = null; freekickTicks = 0;
        throwInTeam = null; injuryTimeBuffer = 0; inInjuryTime = false;
        lastKicker = null; secondLastKicker = null; lastKickWasHeader = false;
        secondHalf = false;
        updateGoalBeaconColors();

        // Statistiken speichern
        boolean draw = (winner == null);
        Map<UUID, String> names = new HashMap<>();
        for (UUID uuid : allPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) names.put(uuid, p.getName());
        }
        // Only online players are named. Kicks of players who left are still in the map but have
        // no name entry.
        plugin.getStatsManager().flushKicks(kicks, names);
        for (UUID uuid : allPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            Team t = getTeam(p);
            StatsManager.GameResult result;
            // A null winner is a draw for everyone; otherwise players on the winning team win and
            // the rest lose.
            if (draw) result = StatsManager.GameResult.DRAW;
            else if (t == winner) result = StatsManager.GameResult.WIN;
            else result = StatsManager.GameResult.LOSS;
            plugin.getStatsManager().addGameResult(uuid, p.getName(), result);
        }

        // Match-Report senden
        sendMatchReport();

        // Spielabschluss in MatchHistory speichern
        int redPoss  = getRedPossessionPercent();
        int bluePoss = getBluePossessionPercent();
        List<String> goalEvts = matchEvents.stream()
            .filter(e -> e.contains("TOR:"))
            .collect(Collectors.toList());
        String winnerName = winner != null ? winner.getDisplayName() : null;
        MatchHistory.MatchRecord record =
            new MatchHistory.MatchRecord(
                arena.getName(), redScore, blueScore,
                winnerName, secondsPlayed,
                redPoss  < 0 ? 50 : redPoss,
                bluePoss < 0 ? 50 : bluePoss,
                penaltyRedGoals, penaltyBlueGoals, goalEvts);
        plugin.getMatchHistory().saveMatch(record);

        broadcastAll("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        if (winner == null) broadcastAll("§7§l║    UNENTSCHIEDEN!    ║");
        else {
            String c = winner == Team.RED ? "§c" : "§9";
            broadcastAll(c + "§l║  " + winner.getDisplayName().toUpperCase() + " GEWINNT!    ║");
        }
        broadcastAll("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        broadcastAll("§7Endergebnis: §c" + redScore + " §7: §9" + blueScore);
        if ((penaltyRedGoals + penaltyBlueGoals) > 0)
            broadcastAll("§7Elfmeter: §c" + penaltyRedGoals + " §7: §9" + penaltyBlueGoals);

        // MVP
        UUID mvpUuid = goals.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
        if (mvpUuid != null) {
            Player mvp = Bukkit.getPlayer(mvpUuid);
            if (mvp != null) broadcastAll("§6⭐ MVP: §e" + mvp.getName() + " §7(" + goals.get(mvpUuid) + " Tore)");
        }

        for (UUID uuid : getAllAndSpectators()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            if (winner == null) {
                p.sendTitle("§7UNENTSCHIEDEN", "§7" + redScore + " : " + blueScore, 10, 80, 20);
            } else if (getTeam(p) == winner) {
                p.sendTitle("§6§lGEWONNEN! 🏆", "§7Herzlichen Glückwunsch!", 10, 80, 20);
            } else if (isSpectator(p)) {
                p.sendTitle("§7SPIEL BEENDET", "§7" + redScore + " : " + blueScore, 10, 80, 20);
            } else {
                p.sendTitle("§c§lVERLOREN!", "§7Gutes Spiel!", 10, 80, 20);
            }
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        }

        // After 100 ticks (5 s) everyone is reset and the game is removed from the manager. Until
        // then the state stays ENDING. While the plug-in is being disabled no task can be
        // scheduled, so it runs at once.
        BukkitRunnable cleanup = new BukkitRunnable() {
            public void run() {
                for (UUID uuid : new ArrayList<>(allPlayers)) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null) { resetPlayer(p); scoreboard.remove(p); }
                }
                for (UUID uuid : new ArrayList<>(spectators)) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null) { resetPlayer(p); scoreboard.remove(p); }
                }
                allPlayers.clear(); redTeam.clear(); blueTeam.clear(); spectators.clear();
                redScore = 0; blueScore = 0; timeLeft = arena.getGameDuration();
                secondHalf = false;
                overtimeDone = false; // Reset für nächstes Spiel
                state = GameState.WAITING;
                plugin.getGameManager().removeGame(arena.getName());
                refreshSigns();
            }
        };
        if (plugin.isEnabled()) cleanup.runTaskLater(plugin, 100L); else cleanup.run();
    }

    // ─── Teamchat ────────────────────────────────────────────────────────────

    /**
     * Sendet eine Nachricht an das eigene Team im [ROT]/[BLAU]-Format; Zuschauer lesen mit.
     */
    public void sendTeamMessage(Player sender, String message) {
        Team team = getTeam(sender);
        if (team == null) return;
        String prefix = team == Team.RED ? "§c[ROT] " : "§9[BLAU] ";
        String formatted = prefix + "§f" + sender.getName() + "§7: " + message;
        List<UUID> teamList = (team == Team.RED) ? redTeam : blueTeam;
        for (UUID uuid : teamList) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendMessage(formatted);
        }
        // Zuschauer mitlesen lassen
        for (UUID uuid : spectators) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendMessage("§8[Zuschauer] " + formatted);
        }
        plugin.getLogger().info("[TeamChat][" + team.getDisplayName() + "] " + sender.getName() + ": " + message);
    }

    // ─── Ball spawnen ────────────────────────────────────────────────────────

    private void spawnBallDelayed(Location spawnAt) {
        if (spawnAt == null) { plugin.getLogger().severe("[Zalmera] Ball-Spawn null!"); return; }
        if (ball != null) ball.remove();
        ball = new Ball(this, plugin, spawnAt);
        lastBallLocation = spawnAt.clone();
        outCooldown = false;
        throwInTeam = null;
        spawnCooldown = 60;

        new BukkitRunnable() {
            public void run() {
                spawnAt.getWorld().loadChunk(spawnAt.getChunk());
                ball.spawn();
                lastBallLocation = spawnAt.clone();
            }
        }.runTaskLater(plugin, 2L);
    }

    // ─── Helfer ──────────────────────────────────────────────────────────────

    private Team getWinnerTeam() {
        if (redScore > blueScore) return Team.RED;
        if (blueScore > redScore)  return Team.BLUE;
        return null;
    }

    /**
     * A fresh list, so callers can iterate while the original lists change; participants come
     * first.
     */
    private List<UUID> getAllAndSpectators() {
        List<UUID> all = new ArrayList<>(allPlayers);
        all.addAll(spectators);
        return all;
    }

    /**
     * Asks the sign listener to redraw the join signs of this arena after a change of state or
     * player count.
     */
    private void refreshSigns() {
        plugin.getSignListener().refreshSignsForArena(arena.getName());
    }

    /**
     * The red goal's beacons show the colour of the team defending it: red in the first half, blue
     * in the second, and the blue goal the reverse.
     */
    private void updateGoalBeaconColors() {
        // Beacon-Glas in der Farbe des verteidigenden Teams (in der 2. Halbzeit getauscht).
        setGoalBeaconColor(getGoalCenter(true), secondHalf ? Team.BLUE : Team.RED);
        setGoalBeaconColor(getGoalCenter(false), secondHalf ? Team.RED : Team.BLUE);
    }

    /**
     * Places coloured glass above each beacon only where there is air or glass already, so other
     * blocks are never overwritten. false skips physics updates.
     */
    private void setGoalBeaconColor(Location goalCenter, Team defendingTeam) {
        List<Block> beacons = findNearbyBeacons(goalCenter, GOAL_BEACON_SCAN_RADIUS, GOAL_BEACON_MAX_PER_SIDE);
        if (beacons.isEmpty()) return;

        Material colorGlass = defendingTeam == Team.RED ? Material.RED_STAINED_GLASS : Material.BLUE_STAINED_GLASS;
        for (Block beacon : beacons) {
            Block above = beacon.getRelative(BlockFace.UP);
            Material current = above.getType();
            if (current != Material.AIR && !isStainedGlass(current)) continue;
            above.setType(colorGlass, false);
        }
    }

    /**
     * Scans 21 by 13 by 21 blocks (x and z within radius, y within 6) and keeps the nearest
     * maxCount beacons. A null centre, such as a goal without bounds, gives an empty list.
     */
    private List<Block> findNearbyBeacons(Location center, int radius, int maxCount) {
        if (center == null || center.getWorld() == null) return Collections.emptyList();

        List<Block> found = new ArrayList<>();
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();

        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int y = cy - 6; y <= cy + 6; y++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    Block block = center.getWorld().getBlockAt(x, y, z);
                    if (block.getType() == Material.BEACON) {
                        found.add(block);
                    }
                }
            }
        }

        found.sort(Comparator.comparingDouble(b -> b.getLocation().distanceSquared(center)));
        if (found.size() > maxCount) return new ArrayList<>(found.subList(0, maxCount));
        return found;
    }

    private boolean isStainedGlass(Material material) {
        return material.name().endsWith("_STAINED_GLASS");
    }

    /**
     * Midpoint of the goal box corners, or null when a corner or its world is missing.
     */
    private Location getGoalCenter(boolean redGoal) {
        Location min = redGoal ? arena.getRedGoalMin() : arena.getBlueGoalMin();
        Location max = redGoal ? arena.getRedGoalMax() : arena.getBlueGoalMax();
        if (min == null || max == null || min.getWorld() == null) return null;
        return new Location(min.getWorld(),
            (min.getX() + max.getX()) / 2.0,
            (min.getY() + max.getY()) / 2.0,
            (min.getZ() + max.getZ()) / 2.0);
    }

    /**
     * Sends to every online participant and spectator; offline UUIDs are skipped.
     */
    public void broadcastAll(String msg) {
        for (UUID uuid : getAllAndSpectators()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendMessage(msg);
        }
    }

    /**
     * True within 2 blocks of either goal box, whatever the player's team; goals without both
     * corners are skipped.
     */
    public boolean isAllowedToHoldBall(Player player) {
        Location pLoc = player.getLocation();
        // Maximaler Abstand zum Torbereich
        double maxDistance = 2.0;

        if (arena.getRedGoalMin() != null && arena.getRedGoalMax() != null) {
            if (getDistanceToBox(pLoc, arena.getRedGoalMin(), arena.getRedGoalMax()) <= maxDistance) return true;
        }
        if (arena.getBlueGoalMin() != null && arena.getBlueGoalMax() != null) {
            if (getDistanceToBox(pLoc, arena.getBlueGoalMin(), arena.getBlueGoalMax()) <= maxDistance) return true;
        }
        return false;
    }

    /**
     * Clamps the point into the box and measures the straight-line gap; inside gives 0. The
     * clamping needs each min coordinate at or below the matching max, because the corners are not
     * sorted here.
     */
    private double getDistanceToBox(Location loc, Location min, Location max) {
        double x = Math.max(min.getX(), Math.min(loc.getX(), max.getX()));
        double y = Math.max(min.getY(), Math.min(loc.getY(), max.getY()));
        double z = Math.max(min.getZ(), Math.min(loc.getZ(), max.getZ()));
        double dx = loc.getX() - x;
        double dy = loc.getY() - y;
        double dz = loc.getZ() - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Membership is checked red first; a UUID in neither list, such as a spectator, gives null.
     */
    public Team getTeam(Player player) {
        UUID uuid = player.getUniqueId();
        if (redTeam.contains(uuid))  return Team.RED;
        if (blueTeam.contains(uuid)) return Team.BLUE;
        return null;
    }

    public boolean isInGame(Player player) {
        return allPlayers.contains(player.getUniqueId());
    }

    /**
     * A touch by a new player moves the previous kicker to secondLastKicker. Repeated touches by
     * the same player keep the older assist candidate. A long pass is announced when team-mates
     * link over at least 20 blocks, measured from the previous kick's spot to the ball now. Each
     * touch also sets the team in possession, counts a kick and may trigger the offside check.
     */
    public void setLastKicker(UUID uuid) {
        // altes lastKicker wird zu secondLastKicker (für Vorlage/Assist)
        if (lastKicker != null && !lastKicker.equals(uuid))
            secondLastKicker = lastKicker;
        // Langpass-Anzeige
        if (lastKicker != null && !lastKicker.equals(uuid) && ball != null && ball.getEntity() != null && lastKickLocation != null
                && (state == GameState.RUNNING || state == GameState.OVERTIME)) {
            Player prevKicker = Bukkit.getPlayer(lastKicker);
            Player newKicker  = Bukkit.getPlayer(uuid);
            if (prevKicker != null && newKicker != null) {
                double dist = lastKickLocation.distance(ball.getEntity().getLocation());
                if (dist >= LONG_PASS_DISTANCE && getTeam(prevKicker) == getTeam(newKicker)) {
                    String msg = "§7⚽ §eLangpass §7von §f" + prevKicker.getName() + " §7zu §f" + newKicker.getName() + " §8(" + String.format("%.0f", dist) + " Blöcke)";
                    for (UUID u : getAllAndSpectators()) {
                        Player pl = Bukkit.getPlayer(u);
                        if (pl != null) pl.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(msg));
                    }
                }
            }
        }
        // Stores where this touch happened, which becomes the start of the next long-pass
        // measurement.
        if (ball != null && ball.getEntity() != null) lastKickLocation = ball.getEntity().getLocation().clone();
        lastKicker    = uuid;
        lastKickWasHeader = false; // Normaler Kick resettet Kopfball-Flag
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) lastTouchTeam = getTeam(p);
        // Statistik
        if (p != null) kicks.merge(uuid, 1, Integer::sum);
        // Abseits-Prüfung (konfigurierbar)
        if (plugin.getConfig().getBoolean("gameplay.offside-enabled", true)
                && (state == GameState.RUNNING || state == GameState.OVERTIME)
                && ball != null && ball.getEntity() != null && !offsideCooldown)
            checkOffside(uuid, ball.getEntity().getLocation());
    }

    /** Kopfball-Variante von setLastKicker (ohne Langpass-Anzeige). */
    public void setLastKickerHeader(UUID uuid) {
        if (lastKicker != null && !lastKicker.equals(uuid))
            secondLastKicker = lastKicker;
        lastKicker        = uuid;
        lastKickWasHeader = true;
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) lastTouchTeam = getTeam(p);
        if (p != null) kicks.merge(uuid, 1, Integer::sum);
        // Abseits-Prüfung (konfigurierbar)
        if (plugin.getConfig().getBoolean("gameplay.offside-enabled", true)
                && (state == GameState.RUNNING || state == GameState.OVERTIME)
                && ball != null && ball.getEntity() != null && !offsideCooldown)
            checkOffside(uuid, ball.getEntity().getLocation());
    }

    // ─── Nachspielzeit ───────────────────────────────────────────────────────

    public void addInjuryTime(int seconds) {
        if (!plugin.getConfig().getBoolean("gameplay.injury-time-enabled", true)) return;
        if (state != GameState.RUNNING && state != GameState.OVERTIME) return;
        // Adds nothing outside RUNNING/OVERTIME; goals call this before switching to GOAL.
        injuryTimeBuffer += seconds;
    }

    public Arena getArena() { return arena; }
    public GameState getState() { return state; }
    /**
     * Returns the live internal lists and maps, not copies; changes made by callers affect the
     * running game.
     */
    public List<UUID> getRedTeam() { return redTeam; }
    public List<UUID> getBlueTeam() { return blueTeam; }
    public List<UUID> getAllPlayers() { return allPlayers; }
    public int getRedScore() { return redScore; }
    public int getBlueScore() { return blueScore; }
    public int getTimeLeft() { return timeLeft; }
    public Ball getBall() { return ball; }
    public Map<UUID, Integer> getGoals() { return goals; }
    public Map<UUID, Integer> getKicks() { return kicks; }
    public boolean isSecondHalf() { return secondHalf; }
    public boolean isInInjuryTime() { return inInjuryTime; }
    public int getInjuryTimeBuffer() { return injuryTimeBuffer; }
    public int getPenaltyRedGoals() { return penaltyRedGoals; }
    public int getPenaltyBlueGoals() { return penaltyBlueGoals; }
    public Team getThrowInTeam() { return throwInTeam; }
    public UUID getLastKicker() { return lastKicker; }
    public boolean isLastKickWasHeader() { return lastKickWasHeader; }

    /**
     * Ends every restart restriction at once: exclusive touch, free-kick spot and timer, kick-off
     * circle and the offside pause. It runs on each kick and header.
     */
    public void clearThrowIn() {
        throwInTeam = null;
        freekickLocation = null;
        freekickTicks = 0;
        offsideCooldown = false;
        kickoffEnforceTicks = 0;
    }

    /** Anstoß-Kreis: Spieler des nicht anstoßenden Teams werden vom Mittelpunkt weggedrückt. */
    private void enforceKickoffCircle() {
        if (throwInTeam == null || arena.getCenter() == null) return; // throwInTeam = anstoßendes Team
        double radius = plugin.getConfig().getDouble("gameplay.kickoff-circle-radius", 9.15);
        double radiusSq = radius * radius;
        Team opposingTeam = throwInTeam.getOpponent();
        List<UUID> opponents = opposingTeam == Team.RED ? redTeam : blueTeam;
        for (UUID uuid : opponents) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.getWorld().equals(arena.getCenter().getWorld())) continue;
            double dx = p.getLocation().getX() - arena.getCenter().getX();
            double dz = p.getLocation().getZ() - arena.getCenter().getZ();
            double distSq = dx * dx + dz * dz;
            if (distSq < radiusSq) {
                double dist = Math.sqrt(distSq);
                if (dist < 0.01) { dx = 1; dz = 0; dist = 1; } // feste Richtung, wenn genau im Mittelpunkt
                double factor = (radius - dist) / dist * 0.5;
                p.setVelocity(new Vector(dx * factor, 0.1, dz * factor));
                p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(
                        "§cAbstand halten! §7Anstoß-Kreis (" + String.format("%.0f", radius) + "m)"));
            }
        }
    }

    // ─── Handball ────────────────────────────────────────────────────────────

    /** Handspiel erkannt – Freistoß für das andere Team. */
    private void handleHandball(Player fouler, Team freekickForTeam, Location loc, boolean isPenaltyArea) {
        if (state != GameState.RUNNING && state != GameState.OVERTIME) return;
        broadcastAll("§e✋ §cHANDSPIEL §7von §f" + fouler.getName() + "§7!");
        fouler.sendTitle("§c✋ HANDSPIEL!", "§7Freisto\u00df f\u00fcr " + freekickForTeam.getColorCode() + freekickForTeam.getDisplayName(), 5, 50, 10);
        for (UUID uuid : getAllAndSpectators()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1.2f);
        }
        logMatchEvent("§e✋ Handball: §e" + fouler.getName());
        addInjuryTime(plugin.getConfig().getInt("gameplay.injury-time-per-foul", 5));
        if (isPenaltyArea) {
            broadcastAll("§c⚠ ELFMETER! §7Handspiel im Strafraum!");
            for (UUID uuid : getAllAndSpectators()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) p.sendTitle("§c⚠ ELFMETER!", "§7Handspiel im Strafraum!", 5, 50, 10);
            }
            startFreekick(freekickForTeam, arena.getBallSpawn(), "Elfmeter (Handball)");
        } else {
            startFreekick(freekickForTeam, loc, "Handspiel");
        }
    }

    // ─── Schiedsrichterball ──────────────────────────

    /**
     * Dropball – Ball an der angegebenen Stelle (sonst am Anstoßpunkt), beide Teams d\u00fcrfen spielen.
     */
    public void dropBall(Location location) {
        if (state != GameState.RUNNING && state != GameState.OVERTIME) return;
        if (ball != null) ball.remove();
        throwInTeam       = null; // Kein Team hat exklusives Recht
        freekickLocation  = null;
        freekickTicks     = 0;
        spawnBallDelayed(location != null ? location : arena.getBallSpawn());
        broadcastAll("§8[Schiri] §7\u2b07 §eSchiedsrichterball \u00a77\u2013 beide Teams d\u00fcrfen spielen!");
        for (UUID uuid : getAllAndSpectators()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.sendTitle("\u00a7e\u2b07 DROPBALL", "\u00a77Beide Teams \u2013 los!", 5, 30, 5);
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.5f, 0.8f);
            }
        }
        logMatchEvent("§8Schiedsrichterball");
        addInjuryTime(5);
    }

    /**
     * Stadion-Atmosph\u00e4re nach einem Tor \u2013 Feuerwerk + Soundeffekte.
     * Nur aktiv wenn atmosphere.enabled = true in der Config.
     */
    private void playStadiumGoalAtmosphere(Team scoringTeam, boolean ownGoal) {
        if (!plugin.getConfig().getBoolean("atmosphere.enabled", true)) return;
        Location center = arena.getCenter() != null ? arena.getCenter() : arena.getBallSpawn();
        if (center == null) return;

        // Feuerwerke zuf\u00e4llig verteilt um die Mitte
        int fwCount = plugin.getConfig().getInt("atmosphere.goal-fireworks", 5);
        for (int i = 0; i < fwCount; i++) {
            final int delay = i * 12; // 12 Ticks Abstand
            new BukkitRunnable() {
                public void run() {
                    if (state == GameState.ENDING || state == GameState.WAITING) return;
                    Location offset = center.clone().add(
                        (Math.random() - 0.5) * 10,
                        3 + Math.random() * 4,
                        (Math.random() - 0.5) * 10);
                    // For an own goal the rockets take the colour of scoringTeam's opponent, the
                    // team whose player put the ball into his own goal.
                    spawnFirework(offset, ownGoal ? scoringTeam.getOpponent() : scoringTeam);
                }
            }.runTaskLater(plugin, delay);
        }

        // Jubel-Sound f\u00fcr torschie\u00dfendes Team + Buh f\u00fcr Gegner
        for (UUID uuid : getAllAndSpectators()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            Team t = getTeam(p);
            if (t == scoringTeam || t == null) {
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.9f);
                // Zweiter Sound nach 1 Sekunde
                new BukkitRunnable() {
                    public void run() {
                        if (p.isOnline())
                            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
                    }
                }.runTaskLater(plugin, 20L);
            } else {
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.7f, 0.5f);
            }
        }

        // Stadion-Gebrüll f\u00fcr alle
        for (UUID uuid : getAllAndSpectators()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            p.playSound(p.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 2f, 0.5f);
        }
    }

    /**
     * Near-Miss Atmosph\u00e4re \u2013 Bass-Ton f\u00fcr alle, wenn der Ball knapp vorbeigeht.
     */
    public void playNearMissAtmosphere() {
        if (!plugin.getConfig().getBoolean("atmosphere.enabled", true)) return;
        for (UUID uuid : getAllAndSpectators()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.7f); // gedimmter Bass-Sound
        }
    }

    /** Ballbesitz-Prozentsatz Rot (0-100). Gibt -1 zurück wenn noch keine Daten. */
    public int getRedPossessionPercent() {
        if (totalPossessionTicks == 0) return -1;
        return (int) Math.round((double) redPossessionTicks / totalPossessionTicks * 100);
    }

    /** Ballbesitz-Prozentsatz Blau (0-100). */
    public int getBluePossessionPercent() {
        if (totalPossessionTicks == 0) return -1;
        return (int) Math.round((double) bluePossessionTicks / totalPossessionTicks * 100);
    }
}
