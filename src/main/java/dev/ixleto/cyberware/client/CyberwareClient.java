/*
 * Sets up the mod's client side: key bindings in three categories, entity and block entity
 * renderers, HUD elements, tick handlers and receivers for server payloads. The server opens most
 * screens by sending an open payload, and later result or state payloads are applied only if the
 * matching screen is still open. An end-of-tick handler drains queued key clicks and turns them
 * into screens, call HUD actions or packets to the server, which go through sendIfSupported.
 * Disconnect handlers reset the gig tracker, the call HUD and the stored messages.
 */
package dev.ixleto.cyberware.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.entity.Aerondight;
import dev.ixleto.cyberware.entity.Hella;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.entity.Quadra;
import dev.ixleto.cyberware.entity.Shion;
import dev.ixleto.cyberware.network.ActivateCamoPayload;
import dev.ixleto.cyberware.network.ActivateOsPayload;
import dev.ixleto.cyberware.network.ArmAbilityPayload;
import dev.ixleto.cyberware.network.ArmReadyPayload;
import dev.ixleto.cyberware.network.AutofixerOpenPayload;
import dev.ixleto.cyberware.network.BreachOpenPayload;
import dev.ixleto.cyberware.network.BreachStatePayload;
import dev.ixleto.cyberware.network.EddiesGainPayload;
import dev.ixleto.cyberware.network.FixerCallPayload;
import dev.ixleto.cyberware.network.FixerMessagesPayload;
import dev.ixleto.cyberware.network.FixerOpenPayload;
import dev.ixleto.cyberware.network.FoodShopOpenPayload;
import dev.ixleto.cyberware.network.GigTrackPayload;
import dev.ixleto.cyberware.network.NetrunnerOpenPayload;
import dev.ixleto.cyberware.network.RipperOpenPayload;
import dev.ixleto.cyberware.network.RipperOperationPayload;
import dev.ixleto.cyberware.network.RipperResultPayload;
import dev.ixleto.cyberware.network.VehicleCallPayload;
import dev.ixleto.cyberware.network.VehicleHornPayload;
import dev.ixleto.cyberware.network.VehicleLightsPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.lwjgl.glfw.GLFW;

/**
 * Key mappings are built and registered in field initializers: the static comms and vehicle keys
 * when the class loads, the instance keys when the initializer object is constructed, both before
 * onInitializeClient runs.
 */
public class CyberwareClient implements ClientModInitializer {

    /**
     * Shared "main" category for the instance keys; field initializers run top to bottom, so it is
     * registered before the first key below reads it.
     */
    private final KeyMapping.Category category =
            KeyMapping.Category.register(Cyberware.id("main"));

    /**
     * K, drained each tick to open ImplantScreen through its no-argument constructor, unlike the
     * ripper payload, which passes true.
     */
    private final KeyMapping openImplants = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.open_implants",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            category
    ));

    /**
     * R sends ActivateOsPayload when clicked and is also one of the four keys handed to
     * AbilityBar.
     */
    private final KeyMapping activateOs = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.activate_os",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            category
    ));

    /**
     * G sends ActivateCamoPayload; also shown on the ability bar.
     */
    private final KeyMapping activateCamo = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.activate_camo",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            category
    ));

    /**
     * V sends ArmReadyPayload; also shown on the ability bar.
     */
    private final KeyMapping armReady = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.arm_ready",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            category
    ));

    /**
     * X first plays ArmSwing.onLauncherKey locally, then sends ArmAbilityPayload.
     */
    private final KeyMapping armAbility = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.arm_ability",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            category
    ));

    /** Scan HUD key, handed to ScanState. */
    private final KeyMapping scan = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.scan",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_CAPS_LOCK,
            category
    ));

    // Comms keys (messages, accept/decline a call) live in their own category.
    private static final KeyMapping MESSAGES = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.messages",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            KeyMapping.Category.register(Cyberware.id("comms"))
    ));

    /**
     * Accept and decline reuse the category returned by MESSAGES.getCategory() instead of
     * registering the comms category again.
     */
    private static final KeyMapping CALL_ACCEPT = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.call_accept",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            MESSAGES.getCategory()
    ));

    private static final KeyMapping CALL_DECLINE = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.call_decline",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            MESSAGES.getCategory()
    ));

    // Vehicle keys live in their own "vehicles" category.
    private static final KeyMapping HORN = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.horn",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            KeyMapping.Category.register(Cyberware.id("vehicles"))
    ));

    /**
     * Lights and the call key reuse HORN's category, so the vehicles category is registered only
     * once.
     */
    private static final KeyMapping LIGHTS = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.lights",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            HORN.getCategory()
    ));


    /**
     * Z is read both as a tap and as a hold; the tick handler tells them apart with callHeld and
     * CALL_HOLD.
     */
    private static final KeyMapping CALL_VEHICLE = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cyberware.call_vehicle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            HORN.getCategory()
    ));

    /**
     * Static accessors for the static comms and vehicle bindings, which the instance fields cannot
     * reach.
     */
    public static KeyMapping callVehicleKey() {
        return CALL_VEHICLE;
    }

    public static KeyMapping messagesKey() {
        return MESSAGES;
    }

    public static KeyMapping callAcceptKey() {
        return CALL_ACCEPT;
    }

    public static KeyMapping callDeclineKey() {
        return CALL_DECLINE;
    }

    /**
     * Number of consecutive ticks the call key has been down. It is reset to 0 on the first tick
     * the key is seen released.
     */
    private static int callHeld;
    private static final int CALL_HOLD = 6; // ticks of the held call key before it counts as "open the screen"

    @Override
    public void onInitializeClient() {
        Updater.init();
        DiscordPresence.init();

        // Throwable PLS rocket
        EntityRenderers.register(ModEntities.PLS_ROCKET,
                context -> new ThrownItemRenderer<>(context, 0.75f, true));

        // NPCs drawn with the Songbird renderer, each with its own texture.
        EntityRenderers.register(ModEntities.SONGBIRD,
                context -> new SongbirdRenderer(context, "entity/ripperdoc", false));
        // Netrunner and fixer use the two-argument SongbirdRenderer constructor, while the
        // ripperdoc above passes an extra false.
        EntityRenderers.register(ModEntities.NETRUNNER,
                context -> new SongbirdRenderer(context, "entity/netrunner"));
        EntityRenderers.register(ModEntities.FIXER,
                context -> new SongbirdRenderer(context, "entity/fixer"));
        EntityRenderers.register(ModEntities.BANDIT, BanditRenderer::new);

        EntityRenderers.register(ModEntities.FOOD_VENDOR, FoodVendorRenderer::new);

        EntityRenderers.register(ModEntities.GIG_CLIENT, GigClientRenderer::new);

        // Chair seats are invisible.
        EntityRenderers.register(ModEntities.CHAIR_SEAT, NoopRenderer::new);

        // Vehicles share one renderer, driven by each model's spec.
        EntityRenderers.register(ModEntities.QUADRA, context -> new VehicleRenderer<>(context, Quadra.SPEC));
        EntityRenderers.register(ModEntities.AERONDIGHT, context -> new VehicleRenderer<>(context, Aerondight.SPEC));
        EntityRenderers.register(ModEntities.SHION, context -> new VehicleRenderer<>(context, Shion.SPEC));
        EntityRenderers.register(ModEntities.HELLA, context -> new VehicleRenderer<>(context, Hella.SPEC));
        // The Auto-Fixer terminal block entity gets its own renderer, registered through the
        // vanilla block entity registry.
        net.minecraft.client.renderer.blockentity.BlockEntityRenderers.register(
                ModBlocks.AUTOFIXER_TERMINAL_ENTITY, AutofixerTerminalRenderer::new);

        // Version check: answer the server's config-phase probe with this client's version.
        net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking
                .registerGlobalReceiver(dev.ixleto.cyberware.network.VersionPayload.TYPE,
                        (payload, context) -> context.responseSender()
                                .sendPacket(new dev.ixleto.cyberware.network.VersionPayload(
                                        dev.ixleto.cyberware.VersionCheck.VERSION)));

        // Server asks us to open the Auto-Fixer GUI.
        ClientPlayNetworking.registerGlobalReceiver(AutofixerOpenPayload.TYPE, (payload, context) ->
                context.client().gui.setScreen(new AutofixerScreen()));

        // Arm layer on every player model.
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (entityType, renderer, registrationHelper, context) -> {
                    // The callback fires for every living entity renderer, so the type test limits
                    // ArmLayer to avatar (player) renderers and leaves the others unchanged.
                    if (renderer instanceof net.minecraft.client.renderer.entity.player.AvatarRenderer<?> avatar) {
                        registrationHelper.register(new ArmLayer(avatar));
                    }
                });

        // Opens the implant screen in ripper mode, the flag that isRipper later checks when a
        // RipperResultPayload arrives.
        ClientPlayNetworking.registerGlobalReceiver(RipperOpenPayload.TYPE, (payload, context) ->
                context.client().gui.setScreen(new ImplantScreen(true)));

        ClientPlayNetworking.registerGlobalReceiver(NetrunnerOpenPayload.TYPE, (payload, context) ->
                context.client().gui.setScreen(new NetrunnerScreen()));

        // The payload carries only the vendor's entity id and a shop index, and the index is
        // resolved to a shop with ModFoods.Shop.byIndex.
        ClientPlayNetworking.registerGlobalReceiver(FoodShopOpenPayload.TYPE, (payload, context) ->
                context.client().gui.setScreen(new FoodShopScreen(payload.entityId(),
                        dev.ixleto.cyberware.item.ModFoods.Shop.byIndex(payload.shop()))));

        // Breach: the server opens the screen and sends its state updates.
        ClientPlayNetworking.registerGlobalReceiver(BreachOpenPayload.TYPE, (payload, context) ->
                context.client().gui.setScreen(new BreachScreen(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BreachStatePayload.TYPE, (payload, context) -> {
            // Only apply state while a breach screen is open.
            Screen screen = context.client().gui.screen();
            if (screen instanceof BreachScreen breach) breach.apply(payload);
        });
        // Starts the operation flash, whose render hook is added last below so it draws after the
        // other registered HUD elements.
        ClientPlayNetworking.registerGlobalReceiver(RipperOperationPayload.TYPE,
                (payload, context) -> OperationFlash.start());
        // The vehicle, money, gig, call, ability and scan HUD elements are each inserted before
        // the vanilla chat element.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Cyberware.id("vehicle_hud"), VehicleHud::render);
        HudElementRegistry.addLast(Cyberware.id("operation_flash"), OperationFlash::render);
        // Routes a result message to whichever of three screens is open. A plain (non-ripper)
        // implant screen or any other screen ignores it, and the message is dropped.
        ClientPlayNetworking.registerGlobalReceiver(RipperResultPayload.TYPE, (payload, context) -> {
            Screen screen = context.client().gui.screen();
            if (screen instanceof ImplantScreen implant && implant.isRipper()) {
                implant.showResult(payload.message(), payload.ok());
            } else if (screen instanceof NetrunnerScreen netrunner) {
                netrunner.showResult(payload.message(), payload.ok());
            } else if (screen instanceof FoodShopScreen foodShop) {
                foodShop.showResult(payload.message(), payload.ok());
            }
        });

        // Eddies gained → money popup.
        ClientPlayNetworking.registerGlobalReceiver(EddiesGainPayload.TYPE,
                (payload, context) -> MoneyPopup.receive(payload.amount(), payload.balance()));

        // Vehicle controls run at the start of the client tick.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.START_CLIENT_TICK
                .register(client -> VehicleControls.tick(client));
        // Vehicle sounds and the money popup advance at the end of each tick, while vehicle
        // controls run at its start.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(VehicleSounds::tick);
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(MoneyPopup::tick);
        // The popup's state comes from EddiesGainPayload via MoneyPopup.receive, advances in
        // MoneyPopup.tick and is drawn here.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Cyberware.id("money_popup"), MoneyPopup::render);

        // Fixer: the server opens the screen with its payload.
        ClientPlayNetworking.registerGlobalReceiver(FixerOpenPayload.TYPE, (payload, context) ->
                context.client().gui.setScreen(new FixerScreen(payload)));
        // The contract-tracker HUD element.
        ClientPlayNetworking.registerGlobalReceiver(GigTrackPayload.TYPE,
                (payload, context) -> GigHud.set(payload));
        // Drop the tracker on disconnect.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT
                .register((handler, client) -> GigHud.set(
                        GigTrackPayload.NONE));
        // Draws the tracker last set by GigTrackPayload, or GigTrackPayload.NONE after a
        // disconnect.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Cyberware.id("gig_tracker"),
                GigHud::render);

        // Comms: fixer messages and incoming calls, both reset on disconnect.
        ClientPlayNetworking.registerGlobalReceiver(FixerMessagesPayload.TYPE, (payload, context) ->
                MessagesScreen.set(payload));
        // An incoming call is handed to FixerCallHud, which ticks and renders below and is
        // answered through the accept and decline keys in the tick handler.
        ClientPlayNetworking.registerGlobalReceiver(FixerCallPayload.TYPE,
                (payload, context) -> FixerCallHud.incoming(payload));
        // A second DISCONNECT listener alongside the gig tracker one; both run on disconnect.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT
                .register((handler, client) -> {
                    FixerCallHud.reset();
                    MessagesScreen.clear();
                });
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(FixerCallHud::tick);
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Cyberware.id("fixer_call"),
                FixerCallHud::render);

        // Ability bar shows the ability keys.
        AbilityBar.setKeys(activateOs, activateCamo, armReady, armAbility);
        // The ability bar draws the four instance keys passed to AbilityBar.setKeys just above.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Cyberware.id("ability_bar"),
                AbilityBar::render);

        // Arm animations played by other entities.
        ClientPlayNetworking.registerGlobalReceiver(
                dev.ixleto.cyberware.network.ArmAnimSyncPayload.TYPE,
                (payload, context) -> ArmAnims.onRemote(
                        payload.entity(), payload.move(), payload.hand()));
        // Leap: apply the server's velocity, then the client leap effect.
        ClientPlayNetworking.registerGlobalReceiver(
                dev.ixleto.cyberware.network.ArmLeapPayload.TYPE,
                (payload, context) -> {
                    // The server's velocity replaces the player's current motion, and only then is
                    // the leap effect started with ArmSwing.onMantisLeap.
                    context.player().setDeltaMovement(
                            new net.minecraft.world.phys.Vec3(payload.dx(), payload.dy(), payload.dz()));
                    ArmSwing.onMantisLeap(context.player());
                });

        // Sandevistan has a screen tint HUD element, ghost images submitted during level rendering
        // and per-tick updates in the end-of-tick handler.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Cyberware.id("sandevistan_tint"), SandevistanOverlay::render);
        // Scan HUD and its key.
        ScanState.setKey(scan);
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Cyberware.id("scan_hud"),
                ScanHud::render);
        // ScanState ticks at the start of the tick, the same phase as the vehicle controls, and
        // reads the scan key given to it by setKey.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.START_CLIENT_TICK
                .register(ScanState::tick);
        // Panorama capture and the inventory HUD do their own event registration.
        PanoramaShot.register();
        InventoryHud.register();
        net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents.COLLECT_SUBMITS
                .register(SandevistanGhosts::render);

        // The overlay, ghost and arm updates run every tick, even without a player. Key handling
        // stops early when client.player is null because the vehicle checks below dereference it.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            SandevistanOverlay.tick(client);
            SandevistanGhosts.tick(client);
            ArmOverlay.tick(client);
            ArmAnims.tick(client);
            if (client.player == null) return;

            // Each key is read with a while loop over consumeClick, so every press queued since
            // the last tick is handled, not just one.
            while (MESSAGES.consumeClick()) {
                client.gui.setScreen(new MessagesScreen());
            }
            while (CALL_ACCEPT.consumeClick()) {
                FixerCallHud.accept();
            }
            while (CALL_DECLINE.consumeClick()) {
                FixerCallHud.decline();
            }

            // Opens the non-ripper implant screen even if another screen is already open.
            while (openImplants.consumeClick()) {
                client.gui.setScreen(new ImplantScreen());
            }
            while (activateOs.consumeClick()) {
                sendIfSupported(ActivateOsPayload.INSTANCE);
            }

            // Call key: tap to call the vehicle, hold to open the vehicle call screen.
            while (CALL_VEHICLE.consumeClick()) { /* held time is counted below */ }
            if (CALL_VEHICLE.isDown()) {
                // With CALL_HOLD 6 the screen opens on the sixth held tick, and only once, because
                // callHeld keeps rising past 6 and the equality fails. If a screen is already open
                // on that tick, nothing opens.
                if (++callHeld == CALL_HOLD && client.gui.screen() == null) {
                    client.gui.setScreen(new VehicleCallScreen());
                }
            } else {
                // Releasing after 1 to 5 ticks with no screen open counts as a tap and sends the
                // default call; after 6 or more ticks nothing is sent. At 0, when the key was not
                // held, nothing is sent either.
                if (callHeld > 0 && callHeld < CALL_HOLD && client.gui.screen() == null) {
                    sendIfSupported(VehicleCallPayload.DEFAULT);
                }
                callHeld = 0;
            }
            while (LIGHTS.consumeClick()) {
                // Lights and horn clicks are sent only while the player controls a mod Vehicle;
                // otherwise the clicks are consumed and dropped.
                if (client.player.getControlledVehicle() instanceof dev.ixleto.cyberware.entity.vehicle.Vehicle) {
                    sendIfSupported(VehicleLightsPayload.INSTANCE);
                }
            }

            while (HORN.consumeClick()) {
                if (client.player.getControlledVehicle() instanceof dev.ixleto.cyberware.entity.vehicle.Vehicle) {
                    sendIfSupported(VehicleHornPayload.INSTANCE);
                }
            }


            while (activateCamo.consumeClick()) {
                sendIfSupported(ActivateCamoPayload.INSTANCE);
            }
            while (armReady.consumeClick()) {
                sendIfSupported(ArmReadyPayload.INSTANCE);
            }
            // The launcher swing plays locally first, then the ability packet is sent if the
            // server accepts it.
            while (armAbility.consumeClick()) {
                ArmSwing.onLauncherKey(client.player);
                sendIfSupported(ArmAbilityPayload.INSTANCE);
            }
        });
    }

    /**
     * Sends only when ClientPlayNetworking.canSend reports that the server accepts this payload
     * type. Otherwise the payload is dropped silently, so on such a server the key does nothing
     * and no packet of an unknown type is sent.
     */
    private static void sendIfSupported(CustomPacketPayload payload) {
        if (ClientPlayNetworking.canSend(payload.type())) {
            ClientPlayNetworking.send(payload);
        }
    }
}
