/*
 * Creates each script disk item, registers it in the game's item registry and records it under its
 * name in an insertion-ordered map, all while the class is first initialized. The public
 * constants, the name lookup, the two position lookups and the full listing all read that one map,
 * so positions follow the order in which the constants are declared. The map is filled only during
 * class initialization, and nothing here removes entries.
 */
package dev.ixleto.cyberware.item;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.item.ScriptItem.Category;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Script disk items, registered and kept in declaration order.
 */
public final class ModScripts {

    /**
     * Must be declared above the constants, because static fields initialize in textual order and
     * script() would find this map still null if it came later. A LinkedHashMap keeps insertion
     * order, which index and byIndex depend on.
     */
    private static final Map<String, ScriptItem> SCRIPTS = new LinkedHashMap<>();

    private ModScripts() {
    }

    /**
     * Declaration order sets each script's index: overheat is 0, short_circuit 1, and
     * system_collapse 16 as the last of seventeen. Inserting or moving a line shifts every later
     * index.
     */
    public static final ScriptItem OVERHEAT = script("overheat", Category.COMBAT, 3, 2.0, 3, 18450);
    public static final ScriptItem SHORT_CIRCUIT = script("short_circuit", Category.COMBAT, 3, 1.5, 3, 17920);
    public static final ScriptItem CONTAGION = script("contagion", Category.COMBAT, 5, 3.0, 3, 21380);
    public static final ScriptItem SYNAPSE_BURNOUT = script("synapse_burnout", Category.COMBAT, 10, 3.0, 3, 27640);

    public static final ScriptItem REBOOT_OPTICS = script("reboot_optics", Category.CONTROL, 2, 0.3, 2, 12870);
    public static final ScriptItem WEAPON_GLITCH = script("weapon_glitch", Category.CONTROL, 3, 0.3, 2, 13540);
    public static final ScriptItem CRIPPLE_MOVEMENT = script("cripple_movement", Category.CONTROL, 3, 0.3, 2, 14160);
    public static final ScriptItem CYBERWARE_MALFUNCTION = script("cyberware_malfunction", Category.CONTROL, 3, 0.3, 2, 15390);

    public static final ScriptItem PING = script("ping", Category.COVERT, 4, 1.0, 2, 9780);
    public static final ScriptItem BAIT = script("bait", Category.COVERT, 2, 0.3, 2, 8240);
    public static final ScriptItem SONIC_SHOCK = script("sonic_shock", Category.COVERT, 3, 1.0, 2, 10650);
    public static final ScriptItem REQUEST_BACKUP = script("request_backup", Category.COVERT, 3, 2.0, 2, 9310);
    public static final ScriptItem MEMORY_WIPE = script("memory_wipe", Category.COVERT, 8, 1.5, 2, 13920);

    public static final ScriptItem CYBERPSYCHOSIS = script("cyberpsychosis", Category.ULTIMATE, 9, 1.5, 3, 41270);
    public static final ScriptItem SUICIDE = script("suicide", Category.ULTIMATE, 10, 1.0, 3, 46830);
    public static final ScriptItem DETONATE_GRENADE = script("detonate_grenade", Category.ULTIMATE, 10, 1.0, 3, 44190);
    public static final ScriptItem SYSTEM_COLLAPSE = script("system_collapse", Category.ULTIMATE, 11, 1.0, 3, 52460);

    private static ScriptItem script(String name, Category category, int ram, double uploadSeconds, int descLines, int price) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Cyberware.id(name));
        // Only the ULTIMATE category gets EPIC rarity; every other category is RARE.
        Rarity rarity = category == Category.ULTIMATE ? Rarity.EPIC : Rarity.RARE;
        // Disks never stack, and the properties carry the same key that the item is registered
        // under.
        Item.Properties props = new Item.Properties().stacksTo(1).rarity(rarity).setId(key);
        // Seconds become ticks at 20 per second, rounded to the nearest tick: 1.5 gives 30 and 0.3
        // gives 6. Math.round on a double returns a long, hence the cast.
        ScriptItem item = new ScriptItem(props, name, category, ram, (int) Math.round(uploadSeconds * 20), descLines, price);
        Registry.register(BuiltInRegistries.ITEM, key, item);
        // A repeated name would replace the earlier map value but keep the first position, so
        // names must be unique for byName and index to match the constants.
        SCRIPTS.put(name, item);
        return item;
    }

    /**
     * Returns null for any name never passed to script().
     */
    public static ScriptItem byName(String name) {
        return SCRIPTS.get(name);
    }

    /** Position in registration order, or -1 if unknown. */
    public static int index(ScriptItem item) {
        // Linear scan comparing by identity, so only the registered instances match, and cost
        // grows with the number of scripts.
        int i = 0;
        for (ScriptItem s : SCRIPTS.values()) {
            if (s == item) return i;
            i++;
        }
        return -1;
    }

    public static ScriptItem byIndex(int index) {
        int i = 0;
        for (ScriptItem s : SCRIPTS.values()) {
            // The post-increment compares the current position before advancing, so index 0
            // returns the first script; a negative index or one at or past the count falls through
            // to null.
            if (i++ == index) return s;
        }
        return null;
    }

    public static Collection<ScriptItem> all() {
        // Returns the map's live values view in registration order, not a copy.
        return SCRIPTS.values();
    }

    /**
     * Has no body, yet calling it still triggers class initialization, which runs every script()
     * registration above.
     */
    public static void init() {
    }
}
