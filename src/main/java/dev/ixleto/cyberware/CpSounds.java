/*
 * Registers the mod's sound events in the game's sound registry and exposes each one as a constant
 * that other code can play. Each constant gets its value during static initialization by passing a
 * short name to cp. That method turns the name into an identifier under the "cp." prefix and
 * registers it, and the class keeps no other state. The registrations therefore run once, in
 * declaration order, the first time anything touches the class, and init exists to force that
 * moment.
 */
package dev.ixleto.cyberware;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class CpSounds {
    /**
     * Blocks instantiation, since every member is static.
     */
    private CpSounds() {}

    /**
     * Each initializer below calls cp, so reading any of these fields returns an already
     * registered SoundEvent. The string passed becomes the suffix of its identifier: for example,
     * "sandevistan_on" turns into "cp.sandevistan_on". Names must differ, because each one becomes
     * its own registry key.
     */
    public static final SoundEvent SANDEVISTAN_ON = cp("sandevistan_on");
    public static final SoundEvent SANDEVISTAN_OFF = cp("sandevistan_off");
    public static final SoundEvent KERENZIKOV_ON = cp("kerenzikov_on");
    public static final SoundEvent REFLEX_ON = cp("reflex_on");
    public static final SoundEvent CAMO_ON = cp("camo_on");
    public static final SoundEvent CAMO_OFF = cp("camo_off");
    public static final SoundEvent BIOMONITOR = cp("biomonitor");

    /**
     * Equip and unequip sounds come in pairs per item, but they are separate registrations and
     * nothing in code links a pair.
     */
    public static final SoundEvent GORILLA_EQUIP = cp("gorilla_equip");
    public static final SoundEvent GORILLA_UNEQUIP = cp("gorilla_unequip");
    public static final SoundEvent MANTIS_EQUIP = cp("mantis_equip");
    public static final SoundEvent MANTIS_UNEQUIP = cp("mantis_unequip");
    public static final SoundEvent MONOWIRE_EQUIP = cp("monowire_equip");
    public static final SoundEvent MONOWIRE_UNEQUIP = cp("monowire_unequip");
    public static final SoundEvent LAUNCHER_EQUIP = cp("launcher_equip");
    public static final SoundEvent LAUNCHER_UNEQUIP = cp("launcher_unequip");

    public static final SoundEvent GORILLA_PUNCH = cp("gorilla_punch");
    public static final SoundEvent GORILLA_SLAM_SWING = cp("gorilla_slam_swing");
    public static final SoundEvent GORILLA_SLAM = cp("gorilla_slam");

    public static final SoundEvent MANTIS_SWING = cp("mantis_swing");
    public static final SoundEvent MANTIS_HIT = cp("mantis_hit");
    public static final SoundEvent MANTIS_SCISSOR = cp("mantis_scissor");
    public static final SoundEvent MANTIS_LEAP = cp("mantis_leap");
    public static final SoundEvent MANTIS_LAND = cp("mantis_land");

    public static final SoundEvent MONOWIRE_WHIP = cp("monowire_whip");
    public static final SoundEvent MONOWIRE_HIT = cp("monowire_hit");

    public static final SoundEvent LAUNCHER_FIRE = cp("launcher_fire");

    /**
     * The qh_ group follows the same pattern, and only the name passed to cp differs between
     * entries.
     */
    public static final SoundEvent QH_OVERHEAT = cp("qh_overheat");
    public static final SoundEvent QH_SHORT_CIRCUIT = cp("qh_short_circuit");
    public static final SoundEvent QH_SYNAPSE_BURNOUT = cp("qh_synapse_burnout");
    public static final SoundEvent QH_REBOOT_OPTICS = cp("qh_reboot_optics");
    public static final SoundEvent QH_WEAPON_GLITCH = cp("qh_weapon_glitch");
    public static final SoundEvent QH_CRIPPLE_MOVEMENT = cp("qh_cripple_movement");
    public static final SoundEvent QH_CYBERWARE_MALFUNCTION = cp("qh_cyberware_malfunction");
    public static final SoundEvent QH_PING = cp("qh_ping");
    public static final SoundEvent QH_SONIC_SHOCK = cp("qh_sonic_shock");
    public static final SoundEvent QH_REQUEST_BACKUP = cp("qh_request_backup");
    public static final SoundEvent QH_MEMORY_WIPE = cp("qh_memory_wipe");
    public static final SoundEvent QH_CYBERPSYCHOSIS = cp("qh_cyberpsychosis");
    public static final SoundEvent QH_SUICIDE = cp("qh_suicide");
    public static final SoundEvent QH_SYSTEM_COLLAPSE = cp("qh_system_collapse");
    public static final SoundEvent QH_CONTAGION = cp("qh_contagion");

    /**
     * None of these fields reads another, so their relative order matters only in that all of them
     * finish before the class is usable.
     */
    public static final SoundEvent SCAN_ON = cp("scan_on");
    public static final SoundEvent SCAN_SEND = cp("scan_send");
    public static final SoundEvent SCAN_SCROLL = cp("scan_scroll");

    public static final SoundEvent BREACH_OPEN = cp("breach_open");
    public static final SoundEvent BREACH_CLOSE = cp("breach_close");
    public static final SoundEvent BREACH_PRESS = cp("breach_press");
    public static final SoundEvent BREACH_SUCCESS = cp("breach_success");
    public static final SoundEvent BREACH_FAIL = cp("breach_fail");

    public static final SoundEvent RIPPER_DONE = cp("ripper_done");

    public static final SoundEvent REBOOT_START = cp("reboot_start");
    public static final SoundEvent REBOOT_ONLINE = cp("reboot_online");

    public static final SoundEvent GIG_TAKEN = cp("gig_taken");
    public static final SoundEvent GIG_ALERT = cp("gig_alert");
    public static final SoundEvent GIG_PICKUP = cp("gig_pickup");
    public static final SoundEvent GIG_FAILED = cp("gig_failed");
    public static final SoundEvent PARCEL_OPEN = cp("parcel_open");
    public static final SoundEvent CRED_LEVEL_UP = cp("cred_level_up");

    public static final SoundEvent PHONE_SMS = cp("phone_sms");
    public static final SoundEvent PHONE_RING = cp("phone_ring");
    public static final SoundEvent PHONE_ACCEPT = cp("phone_accept");
    public static final SoundEvent PHONE_DECLINE = cp("phone_decline");
    public static final SoundEvent PHONE_END = cp("phone_end");

    public static final SoundEvent DEATH = cp("death");
    public static final SoundEvent DEATH_FLATLINED = cp("death_flatlined");

    /**
     * This last group ends the static initializer sequence, so once CAR_HANDBRAKE is set every
     * sound in the class has been registered.
     */
    public static final SoundEvent CAR_TIRES = cp("car_tires");
    public static final SoundEvent CAR_DOOR_OPEN = cp("car_door_open");
    public static final SoundEvent CAR_DOOR_CLOSE = cp("car_door_close");
    public static final SoundEvent CAR_HORN = cp("car_horn");
    public static final SoundEvent CAR_HANDBRAKE = cp("car_handbrake");

    // Calling this loads the class, which registers all sounds above.
    public static void init() {
    }

    /**
     * Builds the identifier and creates a SoundEvent carrying that same identifier. It then
     * registers the event in BuiltInRegistries.SOUND_EVENT, and the value Registry.register
     * returns becomes the field's value.
     */
    private static SoundEvent cp(String name) {
        // The "cp." prefix keeps every sound of this class in one naming group, so "gig_alert" is
        // registered as "cp.gig_alert" through Cyberware.id.
        Identifier id = Cyberware.id("cp." + name);
        // A variable range event has no fixed hearing distance; in Minecraft that distance follows
        // the volume the sound is played at.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
