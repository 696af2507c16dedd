// Stand-in of the Bukkit/Paper API: a flat world (solid grass below y=64, air above unless set) with its entities.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class World {
    /** Blocks below this height are solid ground unless set otherwise. */
    public static final int GROUND_Y = 64, MIN_Y = -64;

    private final String name;
    private final Server server;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Map<Long, String[]> signs = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, Server server) { this.name = name; this.server = server; }

    public String getName() { return name; }
    /**
     * Fixed at (0.5, 64, 0.5) in this stub; Bukkit returns the world's spawn point, which can be
     * changed.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, GROUND_Y, 0.5); }

    // ----- blocks -----

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }

    private static Material natural(int y) { return y < GROUND_Y && y >= MIN_Y ? Material.GRASS_BLOCK : Material.AIR; }

    /** The type stored at a position (used by Block). */
    public Material typeAt(int x, int y, int z) { return blocks.getOrDefault(key(x, y, z), natural(y)); }

    /** Stores a type at a position (used by Block); a non-block material is refused; sign text goes with the sign. */
    public void setTypeAt(int x, int y, int z, Material type) {
        if (!type.isBlock()) throw new IllegalArgumentException("Cannot set a block to the non-block material " + type);
        long k = key(x, y, z);
        if (type == natural(y)) blocks.remove(k); else blocks.put(k, type);
        if (type != Material.OAK_SIGN) signs.remove(k);
    }

    /** A copy of the four lines of a sign at a position (used by Sign). */
    public String[] signLinesAt(int x, int y, int z) { return signs.getOrDefault(key(x, y, z), new String[]{"", "", "", ""}).clone(); }

    /** Stores the four lines of a sign at a position (used by Sign). */
    public void setSignLinesAt(int x, int y, int z, String[] lines) { signs.put(key(x, y, z), lines.clone()); }

    /** Writes every block that was set, with its sign lines, to file under "x,y,z" (the server does so when it stops). */
    public void saveBlocks(File file) {
        YamlConfiguration yml = new YamlConfiguration();
        for (Map.Entry<Long, Material> e : blocks.entrySet()) {
            long k = e.getKey();
            String at = (k >> 38) + "," + (k << 52 >> 52) + "," + (k << 26 >> 38); // x, y, z back out of key()
            yml.set(at + ".type", e.getValue().name());
            if (signs.containsKey(k)) yml.set(at + ".lines", List.of(signs.get(k)));
        }
        try {
            yml.save(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets again the blocks that saveBlocks wrote to file, if it exists (the server does so when it starts). */
    public void loadBlocks(File file) {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        for (String at : yml.getKeys(false)) {
            String[] p = at.split(",");
            int x = Integer.parseInt(p[0]), y = Integer.parseInt(p[1]), z = Integer.parseInt(p[2]);
            setTypeAt(x, y, z, Material.valueOf(yml.getString(at + ".type")));
            if (yml.contains(at + ".lines")) setSignLinesAt(x, y, z, yml.getList(at + ".lines").stream().map(String::valueOf).toArray(String[]::new));
        }
    }

    // ----- chunks -----

    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }
    public void loadChunk(int x, int z) { loadedChunks.add(((long) x << 32) ^ (z & 0xFFFFFFFFL)); }
    public void loadChunk(Chunk chunk) { loadChunk(chunk.getX(), chunk.getZ()); }

    // ----- entities -----

    /** The players in this world and every living entity, players first. */
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>(getPlayers());
        for (Entity e : entities) if (!e.isDead()) list.add(e);
        return list;
    }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
        return list;
    }

    public <T extends Entity> T spawn(Location location, Class<T> clazz) { return spawn(location, clazz, null); }

    public <T extends Entity> T spawn(Location location, Class<T> clazz, CreatureSpawnEvent.SpawnReason reason,
                                      boolean randomizeData, Consumer<? super T> function) {
        // reason and randomizeData are ignored in this stub; Paper uses both when spawning.
        return spawn(location, clazz, function);
    }

    /** Creates the entity at the location, applies function to it, then adds it to the world. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        if (Player.class.isAssignableFrom(clazz) || java.lang.reflect.Modifier.isAbstract(clazz.getModifiers()))
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        T entity;
        try {
            entity = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName(), e);
        }
        Location at = location.clone();
        at.setWorld(this);
        entity.teleport(at);
        loadChunk(at.getBlockX() >> 4, at.getBlockZ() >> 4);
        if (function != null) function.accept(entity);
        // No spawn event is fired here, so nothing can cancel the spawn, unlike Bukkit.
        entities.add(entity);
        return entity;
    }

    /** One tick of movement for every entity that is not a player; removed entities are dropped. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) e.tickPhysics();
        entities.removeIf(Entity::isDead);
    }

    /** The stand-in has no sound or particles: these do nothing. */
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) { }
}
