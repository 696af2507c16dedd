// Stand-in host: reads the console-host lines that stand for what players' clients and the console do.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.util.Vector;

final class HostLines {
    /** How far a player reaches to click an entity. */
    static final double REACH = 4.0;
    /** Health a left-click takes from a hit player. */
    static final double HIT_DAMAGE = 1.0;

    private static final Pattern CHAT = Pattern.compile("([A-Za-z0-9_]{1,16}): (.*)");
    private static final Pattern SIGN = Pattern.compile("sign\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s?(.*)");

    private final Host host;

    HostLines(Host host) { this.host = host; }

    void run(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        Matcher chat = CHAT.matcher(line);
        if (chat.matches()) {
            Player p = online(chat.group(1));
            if (p != null) say(p, chat.group(2));
            return;
        }
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "join" -> { if (args(w, 2, "join <player>")) join(w[1]); }
                case "quit" -> { if (args(w, 2, "quit <player>")) { Player p = online(w[1]); if (p != null) host.quit(p); } }
                case "op" -> { if (args(w, 2, "op <player>")) op(w[1]); }
                case "tp" -> { if (w.length == 5 || w.length == 7 || args(w, 5, "tp <player> <x> <y> <z> [yaw pitch]")) tp(w); }
                case "sneak", "sprint" -> { if (args(w, 3, w[0] + " <player> on|off")) toggle(w[0], w[1], w[2]); }
                case "use" -> { if (args(w, 2, "use <player>")) use(w[1]); }
                case "hit" -> { if (w.length == 3 || args(w, 2, "hit <player> [target]")) hit(w[1], w.length == 3 ? w[2] : null); }
                case "sign" -> sign(line);
                case "click", "break" -> { if (args(w, 5, w[0] + " <player> <x> <y> <z>")) block(w); }
                case "place" -> { if (args(w, 6, "place <player> <x> <y> <z> <material>")) place(w); }
                case "setblock" -> { if (args(w, 5, "setblock <x> <y> <z> <material>")) setblock(w); }
                case "block" -> { if (args(w, 4, "block <x> <y> <z>")) showBlock(w); }
                case "wait" -> { if (args(w, 2, "wait <ticks>")) for (int i = Integer.parseInt(w[1]); i > 0; i--) host.tick(); }
                case "show" -> { if (args(w, 2, "show <player>")) show(w[1]); }
                case "entities" -> entities();
                case "tab" -> tab(raw.stripLeading());
                default -> host.dispatchCommand(host.getConsoleSender(), line);
            }
        } catch (NumberFormatException e) {
            error("not a number in: " + line);
        }
    }

    private boolean args(String[] w, int n, String usage) {
        if (w.length == n) return true;
        error("usage: " + usage);
        return false;
    }

    private void error(String text) { host.print("[Error] " + text); }

    private Player online(String name) {
        Player p = host.getPlayerExact(name);
        if (p == null) error("no player " + name + " online");
        return p;
    }

    private void join(String name) {
        if (host.getPlayerExact(name) != null) error(name + " is already online");
        else host.join(name);
    }

    private void op(String name) {
        host.setOp(name, true);
        host.getConsoleSender().sendMessage("Made " + name + " a server operator");
    }

    private void call(Event e) { host.getPluginManager().callEvent(e); }

    private void say(Player p, String text) {
        if (text.startsWith("/")) {
            // A slash line goes straight to dispatchCommand; the PlayerCommandPreprocessEvent a
            // Bukkit server fires for a typed command is not fired here.
            host.dispatchCommand(p, text.substring(1));
            return;
        }
        // The event is flagged asynchronous but fired on the calling thread, whereas a Bukkit
        // server fires player chat off the main thread.
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, text, new LinkedHashSet<>(host.getOnlinePlayers()));
        call(e);
        if (e.isCancelled()) return;
        String msg = String.format(e.getFormat(), p.getDisplayName(), e.getMessage());
        host.getLogger().info(ChatColor.stripColor(msg));
        for (Player r : new ArrayList<>(e.getRecipients())) r.sendMessage(msg);
    }

    private void tp(String[] w) {
        Player p = online(w[1]);
        if (p == null) return;
        Location from = p.getLocation();
        Location to = new Location(from.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                w.length == 7 ? Float.parseFloat(w[5]) : from.getYaw(), w.length == 7 ? Float.parseFloat(w[6]) : from.getPitch());
        // A tp line stands for walking, so it fires a plain PlayerMoveEvent, not the
        // PlayerTeleportEvent Bukkit fires for teleports.
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
        call(e);
        if (!e.isCancelled()) p.teleport(e.getTo());
    }

    private void toggle(String what, String name, String state) {
        Player p = online(name);
        if (p == null) return;
        if (!state.equals("on") && !state.equals("off")) { error("usage: " + what + " <player> on|off"); return; }
        boolean on = state.equals("on");
        // Sprinting changes with no event, whereas Bukkit fires PlayerToggleSprintEvent when a
        // client starts or stops sprinting.
        if (what.equals("sprint")) { p.setSprinting(on); return; }
        PlayerToggleSneakEvent e = new PlayerToggleSneakEvent(p, on);
        call(e);
        if (!e.isCancelled()) p.setSneaking(on);
    }

    /** The nearest entity within reach that the player can see and click: not a player, a display or a marker armor stand. */
    private Entity nearest(Player p) {
        // The target is chosen by distance alone, whichever way the player faces, and REACH
        // exceeds the vanilla survival entity reach of three blocks.
        Location at = p.getLocation();
        Entity best = null;
        double bestDist = REACH;
        for (Entity e : at.getWorld().getEntities()) {
            if (e instanceof Player || e instanceof Display || e instanceof ArmorStand a && a.isMarker() || e.isDead() || !p.canSee(e)) continue;
            double d = e.getLocation().distance(at);
            if (d <= bestDist) { best = e; bestDist = d; }
        }
        if (best == null) error("nothing within reach of " + p.getName());
        return best;
    }

    private void use(String name) {
        Player p = online(name);
        Entity target = p == null ? null : nearest(p);
        if (target == null) return;
        call(new PlayerInteractEntityEvent(p, target));
        // The clicked point is fixed at half a block above the entity's origin, not where the
        // player's aim meets it.
        call(new PlayerInteractAtEntityEvent(p, target, new Vector(0, 0.5, 0)));
    }

    private void hit(String name, String targetName) {
        Player p = online(name);
        if (p == null) return;
        Entity target = targetName != null ? online(targetName) : nearest(p);
        if (target == null) return;
        // The damage is a fixed HIT_DAMAGE whatever the player holds.
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(p, target, DamageCause.ENTITY_ATTACK, HIT_DAMAGE);
        call(e);
        // Only a player target loses health; other entities receive the event but take no damage,
        // unlike in the game.
        if (!e.isCancelled() && target instanceof Player victim) victim.damage(e.getFinalDamage());
    }

    private Block blockAt(World world, String x, String y, String z) {
        return world.getBlockAt((int) Math.floor(Double.parseDouble(x)), (int) Math.floor(Double.parseDouble(y)), (int) Math.floor(Double.parseDouble(z)));
    }

    private void sign(String line) {
        Matcher m = SIGN.matcher(line);
        if (!m.matches()) { error("usage: sign <player> <x> <y> <z> l1/l2/l3/l4"); return; }
        Player p = online(m.group(1));
        if (p == null) return;
        Block block = blockAt(p.getWorld(), m.group(2), m.group(3), m.group(4));
        String[] lines = {"", "", "", ""};
        String[] typed = m.group(5).split("/", -1);
        for (int i = 0; i < Math.min(4, typed.length); i++) lines[i] = typed[i];
        // Whatever block is there becomes an oak sign before the event, so no sign needs placing
        // first, and a cancelled change still leaves that sign.
        block.setType(Material.OAK_SIGN);
        SignChangeEvent e = new SignChangeEvent(block, p, lines);
        call(e);
        if (e.isCancelled() || !(block.getState() instanceof Sign sign)) return;
        for (int i = 0; i < 4; i++) sign.setLine(i, e.getLine(i));
        sign.update();
    }

    private void block(String[] w) {
        Player p = online(w[1]);
        if (p == null) return;
        Block block = blockAt(p.getWorld(), w[2], w[3], w[4]);
        if (w[0].equals("click")) {
            // The click carries no item and always the top face, whatever the player holds or aims
            // at.
            call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.UP));
            return;
        }
        BlockBreakEvent e = new BlockBreakEvent(block, p);
        call(e);
        if (!e.isCancelled()) block.setType(Material.AIR);
    }

    private Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m != null && m.isBlock()) return m;
        List<Material> blocks = new ArrayList<>();
        for (Material b : Material.values()) if (b.isBlock()) blocks.add(b);
        error("not a block material: " + name + " (known: " + blocks + ")");
        return null;
    }

    private void place(String[] w) {
        Player p = online(w[1]);
        Material m = p == null ? null : material(w[5]);
        if (m == null) return;
        Block block = blockAt(p.getWorld(), w[2], w[3], w[4]);
        BlockPlaceEvent e = new BlockPlaceEvent(block, m, p);
        call(e);
        // The block takes its new type only after the event, while in Bukkit the block already
        // shows the placed type while BlockPlaceEvent runs and is reverted on cancel.
        if (!e.isCancelled()) block.setType(m);
    }

    private void setblock(String[] w) {
        Material m = material(w[4]);
        if (m != null) blockAt(host.getWorlds().get(0), w[1], w[2], w[3]).setType(m);
    }

    private void tab(String line) {
        String[] w = line.split(" ", 3);
        if (w.length < 3) { error("usage: tab <player>|console <partial command>"); return; }
        CommandSender sender = w[1].equalsIgnoreCase("console") ? host.getConsoleSender() : online(w[1]);
        if (sender == null) return;
        host.print("[Tab] " + String.join(", ", host.tabComplete(sender, w[2])));
    }

    // ----- printing state -----

    private static String num(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    private static String loc(Location l) {
        return l.getWorld().getName() + " " + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ());
    }

    private static String item(ItemStack item) {
        if (item == null) return "-";
        StringBuilder sb = new StringBuilder(item.getType().name());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) sb.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        if (meta instanceof LeatherArmorMeta lam) sb.append(" #").append(String.format("%06x", lam.getColor().asRGB()));
        return sb.toString();
    }

    private void show(String name) {
        Player p = online(name);
        if (p == null) return;
        String tag = "[Show " + p.getName() + "] ";
        Location l = p.getLocation();
        host.print(tag + loc(l) + " yaw " + num(l.getYaw()) + " pitch " + num(l.getPitch())
                + " | " + p.getGameMode() + " | health " + num(p.getHealth()) + "/" + num(p.getMaxHealth())
                + " | food " + p.getFoodLevel() + (p.isOp() ? " | op" : "") + (p.isSneaking() ? " | sneaking" : "")
                + (p.isSprinting() ? " | sprinting" : "") + (p.isOnGround() ? " | on ground" : " | in the air"));
        host.print(tag + "armour: helmet " + item(p.getInventory().getHelmet()) + ", chestplate " + item(p.getInventory().getChestplate())
                + ", leggings " + item(p.getInventory().getLeggings()) + ", boots " + item(p.getInventory().getBoots()));
        List<String> effects = new ArrayList<>();
        for (PotionEffect e : p.getActivePotionEffects()) effects.add(e.toString());
        host.print(tag + "effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        Objective side = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (side == null) host.print(tag + "sidebar: none");
        else {
            host.print(tag + "sidebar: " + ChatColor.stripColor(side.getDisplayName()));
            List<Map.Entry<String, Integer>> scores = new ArrayList<>();
            for (String entry : p.getScoreboard().getEntries())
                if (side.getScore(entry).isScoreSet()) scores.add(Map.entry(entry, side.getScore(entry).getScore()));
            scores.sort(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()));
            for (Map.Entry<String, Integer> s : scores) host.print(tag + "  " + s.getValue() + " " + ChatColor.stripColor(s.getKey()));
        }
        boolean anyBar = false;
        for (BossBar bar : host.bossBars()) {
            if (!bar.isVisible() || !bar.getPlayers().contains(p)) continue;
            anyBar = true;
            host.print(tag + "boss bar: " + ChatColor.stripColor(bar.getTitle()) + " | " + Math.round(bar.getProgress() * 100) + "% " + bar.getColor());
        }
        if (!anyBar) host.print(tag + "boss bar: none");
    }

    private void showBlock(String[] w) {
        Block block = blockAt(host.getWorlds().get(0), w[1], w[2], w[3]);
        String text = "[Block] " + block.getX() + " " + block.getY() + " " + block.getZ() + " " + block.getType();
        if (block.getState() instanceof Sign sign) {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < 4; i++) lines.add(sign.getLine(i)); // colour codes kept: a sign may tell a state by colour alone
            text += " \"" + String.join(" / ", lines) + "\"";
        }
        host.print(text);
    }

    private void entities() {
        World world = host.getWorlds().get(0);
        int count = 0;
        for (Entity e : world.getEntities()) {
            if (e instanceof Player) continue;
            count++;
            StringBuilder sb = new StringBuilder("[Entity] ").append(e.getType());
            if (e.getCustomName() != null) sb.append(" \"").append(ChatColor.stripColor(e.getCustomName())).append('"');
            if (e instanceof TextDisplay td && td.getText() != null)
                sb.append(" text \"").append(ChatColor.stripColor(td.getText()).replace("\n", " / ")).append('"');
            sb.append(" at ").append(loc(e.getLocation()));
            Vector v = e.getVelocity();
            if (v.lengthSquared() > 0) sb.append(" velocity ").append(num(v.getX())).append(' ').append(num(v.getY())).append(' ').append(num(v.getZ()));
            if (e.isOnGround()) sb.append(" on ground");
            host.print(sb.toString());
        }
        if (count == 0) host.print("[Entity] none");
    }
}
