// Stand-in of the Bukkit/Paper API: what a server offers plug-ins (implemented by the stand-in host).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    Logger getLogger();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ScoreboardManager getScoreboardManager();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);
    /** The online player whose name starts with name (ignoring case), the closest match first. */
    Player getPlayer(String name);
    Player getPlayerExact(String name);
    World getWorld(String name);
    List<World> getWorlds();
    BossBar createBossBar(String title, BarColor color, BarStyle style);
    PlayerProfile createPlayerProfile(UUID uniqueId, String name);
    PluginCommand getPluginCommand(String name);
}
