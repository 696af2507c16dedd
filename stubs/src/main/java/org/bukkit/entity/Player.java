// Stand-in of the Bukkit/Paper API: an online player; what it receives goes to the host, which records it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

import standin.Host;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
    private final Host host;
    private final String name;
    private String displayName;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20, level;
    private float saturation = 5, exp;
    private boolean sneaking, sprinting;
    private Scoreboard scoreboard;
    private final Set<UUID> hidden = new HashSet<>();
    private final Spigot spigot = new Spigot();

    /** A player named name standing at location; the UUID is derived from the name as an offline-mode server does. */
    public Player(Host host, String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), new PlayerInventory());
        this.host = host;
        this.name = name;
        this.displayName = name;
        teleport(location);
    }

    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public String getName() { return name; }
    public String getDisplayName() { return displayName; }

    @Override public void sendMessage(String message) { host.deliver(this, message); }

    /**
     * The fade-in, stay and fade-out times are ignored here, unlike Bukkit.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        host.deliver(this, "[Titel] " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    public Spigot spigot() { return spigot; }

    /** Spigot's extra chat methods: components to the chat or the action bar. */
    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            host.deliver(Player.this, type == ChatMessageType.ACTION_BAR ? "[Actionbar] " + text : text);
        }
    }

    @Override public boolean hasPermission(String permission) { return host.hasPermission(this, permission); }
    public boolean isOp() { return host.isOp(name); }
    public boolean isOnline() { return host.isOnline(this); }
    @Override public Player getPlayer() { return isOnline() ? this : null; }

    /** A player's health drops to zero on death. */
    @Override public boolean isDead() { return getHealth() <= 0; }
    /** Computed from the position: the feet rest on a solid block. */
    @Override public boolean isOnGround() { return standsOnGround(getLocation()); }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int food) { foodLevel = food; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public void setExp(float exp) { this.exp = exp; }
    public void setLevel(int level) { this.level = level; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public PlayerInventory getInventory() { return (PlayerInventory) getEquipment(); }

    public Scoreboard getScoreboard() {
        return scoreboard != null ? scoreboard : Bukkit.getScoreboardManager().getMainScoreboard();
    }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    /**
     * The plugin is ignored; Bukkit tracks hiding per plugin, so each hiding plugin must show it
     * again.
     */
    public void hideEntity(Plugin plugin, Entity entity) { hidden.add(entity.getUniqueId()); }
    public boolean canSee(Entity entity) { return !hidden.contains(entity.getUniqueId()); }

    /** Played to this player only; the stand-in has no sound, so nothing happens. */
    public void playSound(Location location, Sound sound, float volume, float pitch) { }
}
