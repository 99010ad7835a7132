// Stand-in for the server's API; a real server provides the real one.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** The one world: all air but the blocks set, and the entities in it. */
public class World {
    private final Server server;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    World(Server server) { this.server = server; }

    public Server getServer() { return server; }

    public List<Entity> getEntities() { return entities; }

    public Material getType(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), type);
    }

    /** Spawns a TextDisplay, the one kind the plugin spawns, after the consumer has set it up. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T entity = clazz.cast(new TextDisplay(location.clone()));
        function.accept(entity);
        entities.add(entity);
        return entity;
    }

    /** The nearest block, or entity that passes the filter, within maxDistance along the ray; null if none. */
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance,
            FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks, double raySize,
            Predicate<? super Entity> filter) {
        double[] from = {start.getX(), start.getY(), start.getZ()};
        double[] along = {direction.getX(), direction.getY(), direction.getZ()};
        RayTraceResult nearest = null;
        double best = maxDistance;
        for (List<Integer> at : blocks.keySet()) {
            double hit = enter(from, along, at.get(0), at.get(1), at.get(2), at.get(0) + 1, at.get(1) + 1, at.get(2) + 1);
            if (hit >= 0 && hit <= best) {
                best = hit;
                nearest = new RayTraceResult(new Block(this, at.get(0), at.get(1), at.get(2)), null);
            }
        }
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            double half = 0.3 + raySize;
            double hit = enter(from, along, at.getX() - half, at.getY() - raySize, at.getZ() - half,
                    at.getX() + half, at.getY() + entity.getHeight() + raySize, at.getZ() + half);
            if (hit >= 0 && hit <= best && filter.test(entity)) {
                best = hit;
                nearest = new RayTraceResult(null, entity);
            }
        }
        return nearest;
    }

    /** How far along the ray it enters the box (low x, y, z, then high x, y, z), or -1 if it misses. */
    private static double enter(double[] from, double[] along, double... box) {
        double near = 0, far = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (along[i] == 0) {
                if (from[i] < box[i] || from[i] > box[i + 3]) return -1;
                continue;
            }
            double a = (box[i] - from[i]) / along[i], b = (box[i + 3] - from[i]) / along[i];
            near = Math.max(near, Math.min(a, b));
            far = Math.min(far, Math.max(a, b));
        }
        return near <= far ? near : -1;
    }
}
