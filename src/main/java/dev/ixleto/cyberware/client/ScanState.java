/*
 * Runs the client side of scanning. tick() activates scanning while the scan key is held with no
 * screen open and a cyberdeck present, plays a sound when scanning starts, and keeps a target
 * picked by a 30-block view ray. A target that leaves the crosshair stays locked for a few ticks.
 * While scanning, onScroll() steps the selected installed script, and each press of the
 * swap-offhand key sends that script and the target's entity id to the server. Every field is
 * static and shared by these methods and the public getters.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.implant.Cyberdeck;
import dev.ixleto.cyberware.implant.DeckScripts;
import dev.ixleto.cyberware.implant.Hacking;
import dev.ixleto.cyberware.item.ScriptItem;
import dev.ixleto.cyberware.network.ScanSendPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Клиентское состояние сканирования: пока клавиша удерживается (и есть
 * дек), захватывается сущность под прицелом, колесо листает установленные
 * скрипты, клавиша смены рук отправляет выбранный скрипт.
 */
public final class ScanState {
    /** Сколько тиков цель держится в захвате после пропажи прицела. */
    private static final int STICKY_TICKS = 6;

    /**
     * Injected through setKey(); until then tick() treats scanning as off.
     */
    private static KeyMapping key;

    private static boolean active;
    private static Entity target;
    /**
     * Consecutive ticks the ray has missed while a target is still held.
     */
    private static int lostTicks;
    /**
     * Index into DeckScripts.installed(player); tick() wraps it into range each tick, because the
     * installed list can shrink.
     */
    private static int selected;
    /**
     * Wall-clock milliseconds at which the current scan session began.
     */
    private static long activeSince;

    private ScanState() {
    }

    static void setKey(KeyMapping scanKey) {
        key = scanKey;
    }

    public static boolean active() {
        return active;
    }

    public static Entity target() {
        return target;
    }

    static int selected() {
        return selected;
    }

    static long activeSince() {
        return activeSince;
    }

    static KeyMapping key() {
        return key;
    }

    /**
     * Must run once per client tick, because the sticky lock is counted in calls to this method.
     */
    static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        boolean want = key != null && key.isDown() && mc.gui.screen() == null
                && player != null && Cyberdeck.deck(player) != null;
        // The start sound and timestamp fire only on the transition from inactive to active, not
        // on every held tick.
        if (want && !active) {
            activeSince = System.currentTimeMillis();
            player.playSound(CpSounds.SCAN_ON, 0.6f, 1.0f);
        }
        active = want;
        if (!active) {
            target = null;
            return;
        }
        // Цель под прицелом в пределах 30 блоков.
        HitResult hit = ProjectileUtil.getHitResultOnViewVector(player,
                e -> Hacking.canTarget(player, e) && !e.isInvisibleTo(player), 30.0);
        // A hit replaces the target and resets the miss counter. A miss keeps the old target until
        // the seventh consecutive miss or until the target dies.
        if (hit instanceof EntityHitResult entityHit) {
            target = entityHit.getEntity();
            lostTicks = 0;
        } else if (target != null && (++lostTicks > STICKY_TICKS || !target.isAlive())) {
            target = null;
        }
        // Каждое нажатие клавиши смены рук отправляет выбранный скрипт.
        List<ScriptItem> scripts = DeckScripts.installed(player);
        // floorMod wraps an index that is now too large; for example, selected 3 with 2 scripts
        // becomes 1. With no scripts the index resets to 0.
        selected = scripts.isEmpty() ? 0 : Math.floorMod(selected, scripts.size());
        // Drains every queued press, so two presses in one tick send twice.
        while (mc.options.keySwapOffhand.consumeClick()) {
            send(player, scripts);
        }
    }

    /**
     * Does nothing without a target or scripts. Sending, and the confirmation sound, happen only
     * if the server accepts this payload type.
     */
    private static void send(LocalPlayer player, List<ScriptItem> scripts) {
        if (target == null || scripts.isEmpty()) {
            return;
        }
        ScriptItem script = scripts.get(selected);
        if (ClientPlayNetworking.canSend(ScanSendPayload.TYPE)) {
            ClientPlayNetworking.send(new ScanSendPayload(target.getId(), script.scriptName()));
            player.playSound(CpSounds.SCAN_SEND, 0.7f, 1.0f);
        }
    }

    /**
     * Отмечена ли сущность пингом у локального игрока (сам игрок не в счёт).
     */
    public static boolean pinged(Entity entity) {
        // Checks the entity's network id against the ping list attached to the local player; a
        // missing list counts as empty.
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && entity != player
                && player.getAttachedOrElse(Hacking.PING, List.of()).contains(entity.getId());
    }

    /**
     * Во время скана колесо листает скрипты, а не хотбар.
     * true — прокрутка занята сканом.
     */
    public static boolean onScroll(double dy) {
        // Scroll events pass through to the hotbar whenever scanning is off or there is no
        // vertical movement.
        if (!active || dy == 0) {
            return false;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        int count = player == null ? 0 : DeckScripts.installed(player).size();
        if (count > 0) {
            // Scrolling up steps backward; for example, with 3 scripts, index 0 and dy > 0,
            // floorMod(-1, 3) = 2.
            selected = Math.floorMod(selected + (dy > 0 ? -1 : 1), count);
            player.playSound(CpSounds.SCAN_SCROLL, 0.5f, 1.0f);
        }
        // Returns true while scanning even with no scripts installed, so the hotbar does not move
        // during a scan.
        return true;
    }
}
