/*
 * Starts the mod through Fabric's common entrypoint. It loads the config, then calls each content
 * and gameplay module's init in a fixed order, and then wires up networking. Each serverbound
 * payload type gets a codec and a global receiver, and each receiver takes the sending player from
 * the context and passes the payload's fields to static module methods. Clientbound types get only
 * a codec here, because the server is the side that sends them. Cleanup hooks reset a player's
 * state in the modules on disconnect and on death, and reset the state of every listed module when
 * the server stops.
 */
package dev.ixleto.cyberware;

import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.block.NeonBlocks;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.entity.vehicle.EngineSound;
import dev.ixleto.cyberware.implant.ArmImplants;
import dev.ixleto.cyberware.implant.Breach;
import dev.ixleto.cyberware.implant.Cyberdeck;
import dev.ixleto.cyberware.implant.DeckScripts;
import dev.ixleto.cyberware.implant.FixerComms;
import dev.ixleto.cyberware.implant.FoodEffects;
import dev.ixleto.cyberware.implant.FoodShop;
import dev.ixleto.cyberware.implant.Gigs;
import dev.ixleto.cyberware.implant.Hacking;
import dev.ixleto.cyberware.implant.ImplantEffects;
import dev.ixleto.cyberware.implant.Kerenzikov;
import dev.ixleto.cyberware.implant.NetrunnerShop;
import dev.ixleto.cyberware.implant.OpticalCamo;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.implant.PvpSlow;
import dev.ixleto.cyberware.implant.ReflexRegulator;
import dev.ixleto.cyberware.implant.Ripperdoc;
import dev.ixleto.cyberware.implant.Sandevistan;
import dev.ixleto.cyberware.implant.ScriptEffects;
import dev.ixleto.cyberware.implant.StreetCred;
import dev.ixleto.cyberware.implant.TimeSlow;
import dev.ixleto.cyberware.item.ArmVisuals;
import dev.ixleto.cyberware.item.GigParcelItem;
import dev.ixleto.cyberware.item.ModFoods;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.item.ModScripts;
import dev.ixleto.cyberware.network.ActivateCamoPayload;
import dev.ixleto.cyberware.network.ActivateOsPayload;
import dev.ixleto.cyberware.network.ArmAbilityPayload;
import dev.ixleto.cyberware.network.ArmAnimPayload;
import dev.ixleto.cyberware.network.ArmAnimSyncPayload;
import dev.ixleto.cyberware.network.ArmLeapPayload;
import dev.ixleto.cyberware.network.ArmReadyPayload;
import dev.ixleto.cyberware.network.AutofixerBuyPayload;
import dev.ixleto.cyberware.network.AutofixerOpenPayload;
import dev.ixleto.cyberware.network.BreachClosePayload;
import dev.ixleto.cyberware.network.BreachOpenPayload;
import dev.ixleto.cyberware.network.BreachPickPayload;
import dev.ixleto.cyberware.network.BreachStatePayload;
import dev.ixleto.cyberware.network.DeckScriptPayload;
import dev.ixleto.cyberware.network.EddiesGainPayload;
import dev.ixleto.cyberware.network.FixerCallEndPayload;
import dev.ixleto.cyberware.network.FixerCallPayload;
import dev.ixleto.cyberware.network.FixerMessagesPayload;
import dev.ixleto.cyberware.network.FixerOpenPayload;
import dev.ixleto.cyberware.network.FixerReplyPayload;
import dev.ixleto.cyberware.network.FixerTakePayload;
import dev.ixleto.cyberware.network.FoodBuyPayload;
import dev.ixleto.cyberware.network.FoodShopOpenPayload;
import dev.ixleto.cyberware.network.GigTrackPayload;
import dev.ixleto.cyberware.network.NetrunnerOpenPayload;
import dev.ixleto.cyberware.network.NetrunnerTradePayload;
import dev.ixleto.cyberware.network.RipperClosePayload;
import dev.ixleto.cyberware.network.RipperInstallPayload;
import dev.ixleto.cyberware.network.RipperOpenPayload;
import dev.ixleto.cyberware.network.RipperOperationPayload;
import dev.ixleto.cyberware.network.RipperResultPayload;
import dev.ixleto.cyberware.network.RipperSellPayload;
import dev.ixleto.cyberware.network.RipperUpgradePayload;
import dev.ixleto.cyberware.network.ScanSendPayload;
import dev.ixleto.cyberware.network.UninstallImplantPayload;
import dev.ixleto.cyberware.network.VehicleCallPayload;
import dev.ixleto.cyberware.network.VehicleFavoritePayload;
import dev.ixleto.cyberware.network.VehicleHornPayload;
import dev.ixleto.cyberware.network.VehicleLightsPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As a ModInitializer, Fabric calls onInitialize once at startup on both the client and the
 * dedicated server. Everything registered below therefore exists on both sides.
 */
public class Cyberware implements ModInitializer {

    /** ID мода. */
    public static final String MOD_ID = "cyberware";

    /**
     * This one logger is shared under the mod id, and onInitialize uses it to report a finished
     * load.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Puts a path into the mod's namespace. For example, id("neon") gives the identifier
     * cyberware:neon. Identifier validates the path, so characters that identifiers do not allow
     * cause an exception instead of returning an identifier.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // The config is loaded first, ahead of every other init call in this method.
        CyberwareConfig.load();
        // Blocks are set up before items, so any item initialized afterwards can use blocks that
        // already exist.
        ModBlocks.init();
        NeonBlocks.init();
        ModItems.initialize();
        GigParcelItem.init();   // предмет-пакет
        ModScripts.init();
        FoodEffects.init();
        ModFoods.init();
        ModEntities.init();
        ArmVisuals.init();

        PlayerImplants.init();  // до команд, эффект-хендлеров и сетевых обработчиков
        ModSounds.init();
        CpSounds.init();
        // EngineSound comes after ModSounds and CpSounds in this order.
        EngineSound.init();
        TimeSlow.init();
        PvpSlow.init();
        // Commands are initialized after PlayerImplants, TimeSlow and PvpSlow.
        CyberwareCommands.init();
        ImplantEffects.init();
        ArmImplants.init();
        Cyberdeck.init();
        DeckScripts.init();
        Hacking.init();
        Breach.init();
        Gigs.init();
        FixerComms.init();
        StreetCred.init();

        // VersionCheck.init runs after all gameplay modules and before any payload registration.
        VersionCheck.init();

        // Дезинсталляция: клиент шлёт индекс импланта.
        PayloadTypeRegistry.serverboundPlay().register(UninstallImplantPayload.TYPE,
                UninstallImplantPayload.CODEC);
        // Fabric runs play-payload handlers on the server thread, so the module methods called
        // from these lambdas run in step with the game tick. The payload's index goes straight to
        // Ripperdoc.uninstall as the client sent it.
        ServerPlayNetworking.registerGlobalReceiver(UninstallImplantPayload.TYPE,
                (payload, context) -> Ripperdoc.uninstall(context.player(), payload.index()));

        // Закрытие меню рипердока и продажа.
        PayloadTypeRegistry.serverboundPlay().register(RipperClosePayload.TYPE, RipperClosePayload.CODEC);
        // This payload carries no fields the handler reads; only the player matters.
        ServerPlayNetworking.registerGlobalReceiver(RipperClosePayload.TYPE,
                (payload, context) -> Ripperdoc.onMenuClosed(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(RipperSellPayload.TYPE, RipperSellPayload.CODEC);
        // The whole payload is passed to Ripperdoc.sell, and sell reads the fields it needs.
        ServerPlayNetworking.registerGlobalReceiver(RipperSellPayload.TYPE,
                (payload, context) -> Ripperdoc.sell(context.player(), payload));

        // Установка импланта у рипердока.
        PayloadTypeRegistry.serverboundPlay().register(RipperInstallPayload.TYPE, RipperInstallPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RipperInstallPayload.TYPE,
                (payload, context) -> Ripperdoc.install(context.player(), payload));

        // Улучшение импланта в слоте рипердока.
        PayloadTypeRegistry.serverboundPlay().register(RipperUpgradePayload.TYPE, RipperUpgradePayload.CODEC);
        // Only slotIndex is taken from the payload.
        ServerPlayNetworking.registerGlobalReceiver(RipperUpgradePayload.TYPE,
                (payload, context) -> Ripperdoc.upgrade(context.player(), payload.slotIndex()));

        // Скрипты кибердеки: вставка/извлечение из слота.
        PayloadTypeRegistry.serverboundPlay().register(DeckScriptPayload.TYPE, DeckScriptPayload.CODEC);
        // The insert flag chooses the branch. For example, insert=true with slot 2 calls
        // DeckScripts.insert(player, 2, scriptName). With insert=false and slot 2 it calls
        // DeckScripts.remove(player, 2), and the scriptName field is then not used.
        ServerPlayNetworking.registerGlobalReceiver(DeckScriptPayload.TYPE,
                (payload, context) -> {
                    if (payload.insert()) {
                        DeckScripts.insert(context.player(), payload.slot(), payload.scriptName());
                    } else {
                        DeckScripts.remove(context.player(), payload.slot());
                    }
                });

        // Нетраннер: открытие меню + обмен.
        PayloadTypeRegistry.clientboundPlay().register(NetrunnerOpenPayload.TYPE, NetrunnerOpenPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(NetrunnerTradePayload.TYPE, NetrunnerTradePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(NetrunnerTradePayload.TYPE,
                (payload, context) -> NetrunnerShop.trade(context.player(), payload));

        // Магазин еды: открытие и покупка.
        PayloadTypeRegistry.clientboundPlay().register(FoodShopOpenPayload.TYPE, FoodShopOpenPayload.CODEC);
        // FoodShopOpenPayload and FoodBuyPayload follow the same pattern: a clientbound open and a
        // serverbound action, whose whole payload goes to FoodShop.buy.
        PayloadTypeRegistry.serverboundPlay().register(FoodBuyPayload.TYPE, FoodBuyPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(FoodBuyPayload.TYPE,
                (payload, context) -> FoodShop.buy(context.player(), payload));

        // Фиксер: список заказов, трекинг, взятие заказа.
        PayloadTypeRegistry.clientboundPlay().register(FixerOpenPayload.TYPE, FixerOpenPayload.CODEC);
        // GigTrackPayload and FixerMessagesPayload are clientbound only. FixerTakePayload is the
        // one fixer action handled here, and it passes just an index to Gigs.take.
        PayloadTypeRegistry.clientboundPlay().register(GigTrackPayload.TYPE, GigTrackPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(FixerTakePayload.TYPE, FixerTakePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(FixerTakePayload.TYPE,
                (payload, context) -> Gigs.take(context.player(), payload.index()));
        PayloadTypeRegistry.clientboundPlay().register(FixerMessagesPayload.TYPE, FixerMessagesPayload.CODEC);
        // Звонки фиксера: ответы и завершение.
        PayloadTypeRegistry.clientboundPlay().register(FixerCallPayload.TYPE, FixerCallPayload.CODEC);
        // Both call payloads are registered before either receiver is added, which keeps the
        // codec-then-receiver order.
        PayloadTypeRegistry.serverboundPlay().register(FixerReplyPayload.TYPE, FixerReplyPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(FixerCallEndPayload.TYPE, FixerCallEndPayload.CODEC);
        // A reply carries two values: index and option. Both go to FixerComms.reply in that order.
        ServerPlayNetworking.registerGlobalReceiver(FixerReplyPayload.TYPE,
                (payload, context) -> FixerComms.reply(context.player(), payload.index(), payload.option()));
        // The accepted flag from the client is the only value FixerComms.endCall gets besides the
        // player.
        ServerPlayNetworking.registerGlobalReceiver(FixerCallEndPayload.TYPE,
                (payload, context) -> FixerComms.endCall(context.player(), payload.accepted()));

        // Хакинг: отправка скрипта на цель.
        PayloadTypeRegistry.serverboundPlay().register(ScanSendPayload.TYPE, ScanSendPayload.CODEC);
        // The target is given as an entity id number along with the script's name. Hacking.send
        // gets both with the sending player.
        ServerPlayNetworking.registerGlobalReceiver(ScanSendPayload.TYPE,
                (payload, context) -> Hacking.send(context.player(), payload.entityId(), payload.scriptName()));

        // Переключение Сандевистана и оптического камуфляжа.
        PayloadTypeRegistry.serverboundPlay().register(ActivateOsPayload.TYPE, ActivateOsPayload.CODEC);
        // The payload holds no data, and each one received calls Sandevistan.toggle. Two payloads
        // in a row call toggle twice.
        ServerPlayNetworking.registerGlobalReceiver(ActivateOsPayload.TYPE,
                (payload, context) -> Sandevistan.toggle(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(ActivateCamoPayload.TYPE, ActivateCamoPayload.CODEC);
        // OpticalCamo works the same way: each empty payload calls its toggle once.
        ServerPlayNetworking.registerGlobalReceiver(ActivateCamoPayload.TYPE,
                (payload, context) -> OpticalCamo.toggle(context.player()));

        // Транспорт: каталог, покупка, вызов, избранное.
        dev.ixleto.cyberware.entity.vehicle.VehicleCatalog.init();
        PayloadTypeRegistry.clientboundPlay().register(AutofixerOpenPayload.TYPE, AutofixerOpenPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AutofixerBuyPayload.TYPE, AutofixerBuyPayload.CODEC);
        // Buy, call and favorite each pass only the payload's id to VehicleCatalog, together with
        // the player.
        ServerPlayNetworking.registerGlobalReceiver(AutofixerBuyPayload.TYPE,
                (payload, context) -> dev.ixleto.cyberware.entity.vehicle.VehicleCatalog.buy(context.player(), payload.id()));
        PayloadTypeRegistry.serverboundPlay().register(VehicleCallPayload.TYPE, VehicleCallPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(VehicleCallPayload.TYPE,
                (payload, context) -> dev.ixleto.cyberware.entity.vehicle.VehicleCatalog.call(context.player(), payload.id()));
        PayloadTypeRegistry.serverboundPlay().register(VehicleFavoritePayload.TYPE, VehicleFavoritePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(VehicleFavoritePayload.TYPE,
                (payload, context) -> dev.ixleto.cyberware.entity.vehicle.VehicleCatalog.favorite(context.player(), payload.id()));

        PayloadTypeRegistry.serverboundPlay().register(VehicleHornPayload.TYPE, VehicleHornPayload.CODEC);
        // Horn and lights call static Vehicle methods with only the player. The payloads carry no
        // vehicle id, so the player is the only input these methods get.
        ServerPlayNetworking.registerGlobalReceiver(VehicleHornPayload.TYPE,
                (payload, context) -> dev.ixleto.cyberware.entity.vehicle.Vehicle.honk(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(VehicleLightsPayload.TYPE, VehicleLightsPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(VehicleLightsPayload.TYPE,
                (payload, context) -> dev.ixleto.cyberware.entity.vehicle.Vehicle.toggleLights(context.player()));

        // Руки: готовность и способность.
        PayloadTypeRegistry.serverboundPlay().register(ArmReadyPayload.TYPE, ArmReadyPayload.CODEC);
        // Each ArmReadyPayload toggles the ready state instead of setting a value, so the client
        // and server flip it once per packet.
        ServerPlayNetworking.registerGlobalReceiver(ArmReadyPayload.TYPE,
                (payload, context) -> ArmImplants.toggleReady(context.player()));
        PayloadTypeRegistry.serverboundPlay().register(ArmAbilityPayload.TYPE, ArmAbilityPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ArmAbilityPayload.TYPE,
                (payload, context) -> ArmImplants.ability(context.player()));

        // Анимация рук: клиент шлёт движение, сервер передаёт его дальше.
        PayloadTypeRegistry.serverboundPlay().register(ArmAnimPayload.TYPE, ArmAnimPayload.CODEC);
        // The client sends the move and the hand. ArmImplants.relayAnim gets them along with the
        // player.
        ServerPlayNetworking.registerGlobalReceiver(ArmAnimPayload.TYPE,
                (payload, context) -> ArmImplants.relayAnim(
                        context.player(), payload.move(), payload.hand()));
        // ArmAnimSyncPayload and ArmLeapPayload are clientbound only: the server sends them and no
        // receiver is registered for them here.
        PayloadTypeRegistry.clientboundPlay().register(ArmAnimSyncPayload.TYPE, ArmAnimSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ArmLeapPayload.TYPE, ArmLeapPayload.CODEC);

        // The three ripperdoc payloads the server sends to the client need codecs only. The
        // ripperdoc payloads the client sends get their receivers further up.
        PayloadTypeRegistry.clientboundPlay().register(RipperOpenPayload.TYPE, RipperOpenPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RipperResultPayload.TYPE, RipperResultPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RipperOperationPayload.TYPE, RipperOperationPayload.CODEC);

        // Уведомление о получении эдди.
        PayloadTypeRegistry.clientboundPlay().register(EddiesGainPayload.TYPE, EddiesGainPayload.CODEC);

        // Breach protocol: открытие/состояние экрана + клики по матрице.
        PayloadTypeRegistry.clientboundPlay().register(BreachOpenPayload.TYPE, BreachOpenPayload.CODEC);
        // BreachOpenPayload and BreachStatePayload are both clientbound. On the server side, only
        // picks and closing are handled.
        PayloadTypeRegistry.clientboundPlay().register(BreachStatePayload.TYPE, BreachStatePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BreachPickPayload.TYPE, BreachPickPayload.CODEC);
        // A pick is a matrix cell given as row and col, passed to Breach.pick in that order.
        ServerPlayNetworking.registerGlobalReceiver(BreachPickPayload.TYPE,
                (payload, context) -> Breach.pick(context.player(), payload.row(), payload.col()));
        PayloadTypeRegistry.serverboundPlay().register(BreachClosePayload.TYPE, BreachClosePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(BreachClosePayload.TYPE,
                (payload, context) -> Breach.close(context.player()));

        // Cleanup hooks are registered last, after every module has been initialized and every
        // payload has been registered, and just before the load message.
        registerCleanup();
        LOGGER.info("Cyberware загружен");
    }

    /** Сброс состояний игрока при выходе и смерти, а всех состояний — при остановке сервера. */
    private static void registerCleanup() {
        // Fabric fires this when a player's connection closes. The handler gets the player from
        // the network listener.
        ServerPlayConnectionEvents.DISCONNECT.register((listener, server) -> {
            // Hacking.cancel takes the player object, while clearPlayer below takes only the UUID.
            // Cancel is called first, while the player is still at hand.
            Hacking.cancel(listener.getPlayer()); // жертва больше не видит предупреждение о взломе
            clearPlayer(listener.getPlayer().getUUID());
        });

        // Respawning gives a new player object with the same UUID, so clearing by the old player's
        // UUID also covers the new one.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // For example, after dying and respawning, alive is false and the player's state is
            // cleared. Coming back from the End sets alive to true, and the state is kept.
            if (!alive) clearPlayer(oldPlayer.getUUID()); // не смерть (dimension) — не сбрасываем
        });

        // The set of modules differs from clearPlayer's: TimeSlow and ScriptEffects are reset only
        // here, while Ripperdoc and VehicleCatalog are reset only per player. When adding a
        // module, check both lists.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // These calls are static and are not tied to one server, so anything the modules keep
            // would otherwise still be there when the same process starts another world.
            Sandevistan.clearAll();
            OpticalCamo.clearAll();
            ReflexRegulator.clearAll();
            Kerenzikov.clearAll();
            ArmImplants.clearAll();
            ImplantEffects.clearAll();
            TimeSlow.clearAll();
            PvpSlow.clearAll();
            Cyberdeck.clearAll();
            Hacking.clearAll();
            ScriptEffects.clearAll();
            Breach.clearAll();
        });
    }

    /**
     * Called from the disconnect and death hooks above. Because it needs only the UUID, it does
     * not rely on any particular player object.
     */
    private static void clearPlayer(java.util.UUID id) {
        Sandevistan.clear(id);
        // VehicleCatalog forgets the player here, and this call is not repeated when the server
        // stops.
        dev.ixleto.cyberware.entity.vehicle.VehicleCatalog.forget(id);
        OpticalCamo.clear(id);
        ReflexRegulator.clear(id);
        Kerenzikov.clear(id);
        PvpSlow.clear(id);
        ArmImplants.clear(id);
        ImplantEffects.clear(id);
        // Ripperdoc is reset per player here and has no clearAll call on server stop.
        Ripperdoc.clear(id);
        Cyberdeck.clear(id);
        // Hacking.clear runs here in both cases. On disconnect, Hacking.cancel has already run
        // before it.
        Hacking.clear(id);
        Breach.clear(id);
    }
}
