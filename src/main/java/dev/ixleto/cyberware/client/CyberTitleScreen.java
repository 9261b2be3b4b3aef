/*
 * Draws a custom main menu and wires its buttons to the usual game screens, a saved-or-default
 * server connection and an optional mod list. init lays out the menu entries below the logo, asks
 * Updater to recheck and starts the first server ping; tick drives the pinger and re-pings every
 * 30 seconds. Each frame is drawn in layers: montage, colour grade, logo, rail, widgets, then the
 * server, update and music readouts, the version line and, on the first open only, a fade from
 * black. The async ping writes its result into the shared server entry, which drawServerStatus
 * reads every frame. Glitch timing lives in fields that the slide and logo drawing both read.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;

import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.SafetyScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.EventLoopGroupHolder;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/**
 * Custom main menu: a crossfading background montage under a dark colour grade
 * with occasional glitches, the logo, a menu rail, and readouts for the server
 * status, pending updates and the menu music.
 */
public class CyberTitleScreen extends Screen {
	/**
	 * Used for the ping, the connection, matching saved list entries case-insensitively and,
	 * upper-cased, the status panel heading.
	 */
	public static final String SERVER_IP = "play.server.example";
	/**
	 * Menu track built from a directly held sound event with zero minimum and maximum delay;
	 * drawMusic checks whether this track is the one playing.
	 */
	public static final Music MUSIC = new Music(
			Holder.direct(SoundEvent.createVariableRangeEvent(Cyberware.id("music.menu_v"))),
			0, 0, true);

	private static final Identifier LOGO = Cyberware.id("textures/gui/title_logo.png");
	/**
	 * Native logo texture size, used as UV and texture size in blit, and by logoH to keep the
	 * aspect ratio.
	 */
	private static final int LOGO_W = 506;
	private static final int LOGO_H = 124;
	// Backdrop montage: bg_0.png .. bg_4.png in textures/gui/title/,
	// crossfaded over a slow drift and zoom.
	private static final int SLIDES = 5;
	/**
	 * Native backdrop size, used for the cover-fit scale and as UV and texture size in blit.
	 */
	private static final int TEX_W = 1600;
	private static final int TEX_H = 900;
	/**
	 * Full period of each slide; the crossfade to the next one takes its last FADE_MS.
	 */
	private static final long SLIDE_MS = 9000L;
	private static final long FADE_MS = 1800L;

	// Palette, ARGB.
	static final int RED = 0xFFFF5D56;
	static final int RED_DIM = 0xFFC43E3A;
	static final int CYAN = 0xFF5EF6FF;
	static final int YELLOW = 0xFFFCEE0A;
	static final int GREEN = 0xFF78FF8C;
	static final int GRAY = 0xFF96A0AA;

	/**
	 * Captured once at class load, so the montage keeps its place across screen instances instead
	 * of restarting at slide 0.
	 */
	private static final long START = Util.getMillis();
	/**
	 * Static, so only the first init in the session gets the fade-in.
	 */
	private static boolean firstOpen = true;

	private final Random random = new Random();
	private final ServerStatusPinger pinger = new ServerStatusPinger();
	/**
	 * Default entry; ping always updates this object, even when joinServer connects with a saved
	 * list entry.
	 */
	private final ServerData server = new ServerData("Cyberware", SERVER_IP, ServerData.Type.OTHER);
	private long openedAt;
	private boolean fadeIn;
	/**
	 * When the next glitch starts.
	 */
	private long glitchAt;
	/**
	 * End of the current glitch window; also the seed for the glitch bands.
	 */
	private long glitchUntil;
	/**
	 * Zero until the first ping, then the start time of the latest ping.
	 */
	private long pingAt;

	public CyberTitleScreen() {
		super(Component.translatable("narrator.screen.title"));
	}

	@Override
	protected void init() {
		this.openedAt = Util.getMillis();
		this.fadeIn = firstOpen;
		firstOpen = false;
		// The first glitch comes 2.5 s after opening; updateGlitch schedules the rest.
		this.glitchAt = openedAt + 2500L;

		Updater.recheck();

		// Larger menu entries on taller windows.
		float scale = this.height >= 300 ? 2.0F : 1.5F;
		int x = 26;
		int gap = Math.round(12.0F * scale);
		// Below the logo with a 26 px gap, or just above the middle, whichever is lower. Example:
		// 640x360, scale 2, gap 24, logo 250x61 at y 20: max(107, 150) = 150, then min(150,
		// 360-26-144 = 190) keeps 150.
		int y = Math.max(logoY() + logoH() + 26, this.height / 2 - 30);
		// Clamp so six entries and a 26 px bottom margin still fit.
		y = Math.min(y, this.height - 26 - gap * 6);
		addEntry(x, y, scale, "cyberware.title.play_server", this::joinServer);
		addEntry(x, y += gap, scale, "menu.singleplayer", () -> this.minecraft.gui.setScreen(new SelectWorldScreen(this)));
		// Opens SafetyScreen until the user has chosen to skip the multiplayer warning; the entry
		// is disabled when multiplayer is not allowed.
		addEntry(x, y += gap, scale, "menu.multiplayer", () -> this.minecraft.gui.setScreen(
				this.minecraft.options.skipMultiplayerWarning
						? new JoinMultiplayerScreen(this) : new SafetyScreen(this)))
				.active = this.minecraft.allowsMultiplayer();
		// The mods entry exists only when modmenu is loaded; it is the sixth entry the clamp above
		// reserves room for.
		if (FabricLoader.getInstance().isModLoaded("modmenu")) {
			addEntry(x, y += gap, scale, "cyberware.title.mods", this::openModMenu);
		}
		addEntry(x, y += gap, scale, "menu.options", () -> this.minecraft.gui.setScreen(new OptionsScreen(this, this.minecraft.options, false)));
		addEntry(x, y += gap, scale, "menu.quit", () -> this.minecraft.stop());

		// Credits link in the bottom-right corner.
		Component copyright = Component.translatable("title.credits");
		int cw = this.font.width(copyright);
		// Right-aligned 4 px from the edge, on the same row as the version text.
		this.addRenderableWidget(new PlainTextButton(this.width - cw - 4, this.height - 11, cw, 10,
				copyright, b -> this.minecraft.gui.setScreen(new CreditsAndAttributionScreen(this)), this.font));

		// pingAt is zero only before this instance's first ping, so later inits do not start
		// another one; tick handles refreshing.
		if (this.pingAt == 0L) {
			ping();
		}
	}

	private CyberMenuButton addEntry(int x, int y, float scale, String key, Runnable action) {
		return this.addRenderableWidget(new CyberMenuButton(
				this.font, x, y, scale, Component.translatable(key), action));
	}

	private void joinServer() {
		// Prefer the user's saved entry if there is one, keep their server-list name.
		ServerData data = this.server;
		// The saved server list is reloaded on every click so recent edits are seen.
		ServerList list = new ServerList(this.minecraft);
		list.load();
		for (int i = 0; i < list.size(); i++) {
			// The first entry whose address matches, ignoring case, wins.
			if (SERVER_IP.equalsIgnoreCase(list.get(i).ip)) {
				data = list.get(i);
				break;
			}
		}
		// The address always comes from SERVER_IP; data only supplies the entry and its saved
		// name.
		ConnectScreen.startConnecting(this, this.minecraft,
				ServerAddress.parseString(SERVER_IP), data, false, null);
	}

	private void openModMenu() {
		try {
			// Looked up reflectively so this code builds without modmenu; on failure the warning
			// is logged and the menu stays open.
			Class<?> screen = Class.forName("com.terraformersmc.modmenu.gui.ModsScreen");
			this.minecraft.gui.setScreen((Screen) screen.getConstructor(Screen.class).newInstance(this));
		} catch (ReflectiveOperationException e) {
			Cyberware.LOGGER.warn("ModMenu screen unavailable", e);
		}
	}

	private void ping() {
		// Stamped before the async work so tick does not launch another ping while this one is in
		// flight.
		this.pingAt = Util.getMillis();
		this.server.setState(ServerData.State.PINGING);
		// Runs on the non-critical IO pool; drawServerStatus picks up the state changes on later
		// frames.
		CompletableFuture.runAsync(() -> {
			try {
				// The second callback marks the entry SUCCESSFUL when its protocol equals the
				// client's, otherwise INCOMPATIBLE.
				this.pinger.pingServer(this.server, () -> {}, () ->
						this.server.setState(this.server.protocol == SharedConstants.getCurrentVersion().protocolVersion()
								? ServerData.State.SUCCESSFUL : ServerData.State.INCOMPATIBLE),
						EventLoopGroupHolder.remote(this.minecraft.options.useNativeTransport()));
			} catch (Exception e) {
				// Any exception while starting the ping marks the server UNREACHABLE.
				this.server.setState(ServerData.State.UNREACHABLE);
			}
		}, Util.nonCriticalIoPool());
	}

	@Override
	public void tick() {
		// Advances the pinger's open connections each tick.
		this.pinger.tick();
		// Re-ping while the screen stays open so the status stays current.
		if (Util.getMillis() - this.pingAt > 30_000L) {
			ping();
		}
	}

	@Override
	public void removed() {
		// Drops pending ping connections once the screen is left.
		this.pinger.removeAll();
	}

	@Override
	public boolean shouldCloseOnEsc() {
		// Escape never closes the main menu.
		return false;
	}

	@Override
	public boolean canInterruptWithAnotherScreen() {
		return true;
	}

	/**
	 * Left empty so the default background is not drawn; the montage replaces it.
	 */
	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
		// One timestamp per frame keeps glitch, slides and bars in step.
		long now = Util.getMillis();
		boolean glitch = updateGlitch(now);
		drawSlides(g, now, glitch);
		drawGrade(g);
		drawLogo(g, now, glitch);
		drawRail(g);
		// Widgets are drawn after the rail so the buttons sit on top of its line.
		super.extractRenderState(g, mouseX, mouseY, a);
		drawServerStatus(g);
		drawUpdate(g);
		drawMusic(g, now);
		String version = "Minecraft " + SharedConstants.getCurrentVersion().name()
				+ " / Fabric  ·  Cyberware " + FabricLoader.getInstance().getModContainer(Cyberware.MOD_ID)
						.map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("?");
		g.text(this.font, version, 4, this.height - 11, GRAY, true);

		// Drawn last so the black overlay covers everything. Alpha is 255*(1-t): at 750 ms t =
		// 0.5, alpha 128. The flag is cleared once 1.5 s have passed.
		if (this.fadeIn) {
			float t = (now - this.openedAt) / 1500.0F;
			if (t >= 1.0F) {
				this.fadeIn = false;
			} else {
				g.fill(0, 0, this.width, this.height, ARGB.color(Math.round(255.0F * (1.0F - t)), 0x000000));
			}
		}
	}

	// --- atmosphere ---------------------------------------------------------

	private boolean updateGlitch(long now) {
		// When due, opens a 120 to 259 ms glitch window and schedules the next one 3.5 to 9.5 s
		// from now.
		if (now >= this.glitchAt) {
			this.glitchUntil = now + 120L + this.random.nextInt(140);
			this.glitchAt = now + 3500L + this.random.nextInt(6000); // schedule the next glitch
		}
		return now < this.glitchUntil;
	}

	/** Background montage: the current slide with a slow zoom and drift, covering the
	 *  window (cover-fit, centre-crop), with the next slide crossfaded in near the end.
	 *  During a glitch, random horizontal bands of the current slide are redrawn
	 *  tinted and shifted. */
	private void drawSlides(GuiGraphicsExtractor g, long now, boolean glitch) {
		long t = now - START;
		// Example: t = 20000 gives index 2 and local 2000; the crossfade starts once local passes
		// 7200.
		int index = (int) ((t / SLIDE_MS) % SLIDES);
		long local = t % SLIDE_MS;                                    // 0..SLIDE_MS-1
		drawSlide(g, index, local, -1, 0);
		if (local > SLIDE_MS - FADE_MS) {                             // fade the next one in on top
			// Example: local 8100 gives f = 900/1800 = 0.5, and smoothstep leaves 0.5 unchanged.
			float f = (local - (SLIDE_MS - FADE_MS)) / (float) FADE_MS;
			f = f * f * (3.0F - 2.0F * f);                            // smoothstep
			// The negative local (from -1800 to -1) makes the incoming slide's zoom and drift run
			// straight on into its own local 0, so there is no jump when it takes over.
			drawSlide(g, (index + 1) % SLIDES, local - SLIDE_MS, ARGB.white(f), 0);
		}
		if (glitch) {
			// Seeded from the window end, so the bands stay the same every frame of one glitch and
			// change with the next.
			Random r = new Random(this.glitchUntil); // stable per glitch window
			for (int i = 0; i < 5; i++) {
				// Band top is 0 to height-11, band height 2 to 10 px, horizontal shift -15 to 15
				// px.
				int y = r.nextInt(Math.max(1, this.height - 10));
				int h = 2 + r.nextInt(9);
				int dx = r.nextInt(31) - 15;
				g.enableScissor(0, y, this.width, y + h);
				// Each band is redrawn tinted red or cyan at random; the scissor keeps it inside
				// the band.
				drawSlide(g, index, local, r.nextBoolean() ? 0xFFFF7070 : 0xFF70FFFF, dx);
				g.disableScissor();
			}
		}
	}

	private void drawSlide(GuiGraphicsExtractor g, int index, long local, int color, int dx) {
		// p runs from 1800/10800 at local 0 to nearly 1 at the slide's end, so zoom grows from
		// about 1.053 to about 1.12.
		float p = (local + FADE_MS) / (float) (SLIDE_MS + FADE_MS); // steady zoom across the fade
		float zoom = 1.04F + 0.08F * p;
		// Even slides drift right and odd slides drift left, up to 1.5% of the width each way from
		// centre.
		float dir = index % 2 == 0 ? 1.0F : -1.0F;
		// Cover-fit: the larger ratio fills both axes and crops the other. Example: 854x480 gives
		// max(0.534, 0.533) = 0.534, so the image is 854x481.
		float cover = Math.max(this.width / (float) TEX_W, this.height / (float) TEX_H);
		int w = Mth.ceil(TEX_W * cover);
		int h = Mth.ceil(TEX_H * cover);
		g.pose().pushMatrix();
		// Translating to the centre first makes the scale zoom about the middle; the blit is
		// offset by half its size to stay centred.
		g.pose().translate(this.width / 2.0F + dir * (p - 0.5F) * this.width * 0.03F + dx,
				this.height / 2.0F); // horizontal drift
		g.pose().scale(zoom, zoom);
		g.blit(RenderPipelines.GUI_TEXTURED,
				Cyberware.id("textures/gui/title/bg_" + index + ".png"),
				-w / 2, -h / 2, 0.0F, 0.0F, w, h, TEX_W, TEX_H, TEX_W, TEX_H, color);
		g.pose().popMatrix();
	}

	/** Colour grade over the montage: dark wash, left-side shade, top and bottom gradients, scanlines. */
	private void drawGrade(GuiGraphicsExtractor g) {
		// Even dark wash over the whole montage.
		g.fill(0, 0, this.width, this.height, 0x70040810);
		// Darkness sits on the left where the rail lives; clear image on the right.
		int edge = Math.round(this.width * 0.6F);
		// 2 px columns whose alpha falls as 215*k² towards the edge; halfway to the edge k = 0.5
		// gives alpha 54.
		for (int x = 0; x < edge; x += 2) {
			float k = 1.0F - x / (float) edge;
			g.fill(x, 0, x + 2, this.height, ARGB.color(Math.round(215.0F * k * k), 0x1C0307));
		}
		// Darkened top and bottom edges.
		g.fillGradient(0, 0, this.width, this.height / 4, 0x90000000, 0x00000000);
		g.fillGradient(0, this.height * 3 / 4, this.width, this.height, 0x00000000, 0xB0000000);
		// Faint scanlines every third row.
		for (int y = 0; y < this.height; y += 3) {
			g.fill(0, y, this.width, y + 1, 0x16000000);
		}
	}

	// --- logo ---------------------------------------------------------------

	private int logoW() {
		// 42% of the width, capped at 250 px.
		return Math.min(250, Math.round(this.width * 0.42F));
	}

	private int logoH() {
		// Keeps the texture's aspect ratio; integer division rounds down.
		return logoW() * LOGO_H / LOGO_W;
	}

	private int logoY() {
		return this.height >= 300 ? 20 : 10;
	}

	private void drawLogo(GuiGraphicsExtractor g, long now, boolean glitch) {
		int w = logoW();
		int h = logoH();
		int x = 22;
		int y = logoY();

		// glitch ghosting
		if (glitch) {
			g.blit(RenderPipelines.GUI_TEXTURED, LOGO, x - 3, y, 0, 0, w, h, LOGO_W, LOGO_H, LOGO_W, LOGO_H, 0xA0FF3040);
			g.blit(RenderPipelines.GUI_TEXTURED, LOGO, x + 3, y + 1, 0, 0, w, h, LOGO_W, LOGO_H, LOGO_W, LOGO_H, 0xA040F0FF);
		}

		float flicker = glitch ? 0.6F : 1.0F;
		g.blit(RenderPipelines.GUI_TEXTURED, LOGO, x, y, 0, 0, w, h, LOGO_W, LOGO_H, LOGO_W, LOGO_H, ARGB.white(flicker));

		g.text(this.font, Component.translatable("cyberware.title.subtitle"), x + 10, y + h + 4, CYAN, true);
	}

	// --- menu rail ----------------------------------------------------------

	private void drawRail(GuiGraphicsExtractor g) {
		// Spans the vertical extent of every CyberMenuButton; if there are none, bottom stays 0
		// and no line is drawn.
		int top = Integer.MAX_VALUE;
		int bottom = 0;
		for (GuiEventListener child : this.children()) {
			if (child instanceof CyberMenuButton e) {
				top = Math.min(top, e.getY());
				bottom = Math.max(bottom, e.getY() + e.getHeight());
			}
		}
		if (bottom > 0) {
			// x 26 matches the entries' left edge.
			g.fill(26, top, 27, bottom, 0x70FF5D56);
		}
	}

	// --- server status ------------------------------------------------------

	private void drawServerStatus(GuiGraphicsExtractor g) {
		int right = this.width - 10;
		Component state;
		int color;
		// The default branch covers PINGING and any other state.
		switch (this.server.state()) {
			case SUCCESSFUL -> {
				ServerStatus.Players players = this.server.players;
				// With no player data the line shows 0 of 0.
				state = Component.translatable("cyberware.title.online",
						players == null ? 0 : players.online(), players == null ? 0 : players.max());
				color = GREEN;
			}
			case UNREACHABLE -> {
				state = Component.translatable("cyberware.title.offline");
				color = RED;
			}
			case INCOMPATIBLE -> {
				state = Component.translatable("cyberware.title.incompatible");
				color = YELLOW;
			}
			default -> {
				state = Component.translatable("cyberware.title.pinging");
				color = GRAY;
			}
		}
		Component net = Component.translatable("cyberware.title.net", SERVER_IP.toUpperCase());
		g.text(this.font, net, right - this.font.width(net), 12, CYAN, true);
		g.text(this.font, state, right - this.font.width(state), 23, color, true);
		int lines = 2;
		if (this.server.state() == ServerData.State.SUCCESSFUL) {
			Component ping = Component.translatable("cyberware.title.ping", this.server.ping);
			g.text(this.font, ping, right - this.font.width(ping), 34, GRAY, true);
			lines = 3;
		}
		// Accent bar spanning the two or three 11 px lines.
		g.fill(right + 3, 10, right + 4, 12 + lines * 11, CYAN);
	}

	/** Under the server panel: download progress while an update is downloading,
	 *  or a restart notice once it is ready. */
	private void drawUpdate(GuiGraphicsExtractor g) {
		Updater.State state = Updater.state();
		// Only downloading and ready states are shown.
		if (state != Updater.State.DOWNLOADING && state != Updater.State.READY) {
			return;
		}
		int right = this.width - 10;
		// Starts below the server panel, whose three lines end at 45.
		int y = 52;
		Component label;
		Component line;
		int color;
		if (state == Updater.State.DOWNLOADING) {
			label = Component.translatable("cyberware.title.update");
			line = Component.translatable("cyberware.title.update_progress",
					Math.round(Updater.progress() * 100.0F));
			color = GRAY;
		} else {
			label = Component.translatable("cyberware.title.update_ready");
			line = Component.translatable("cyberware.title.update_restart");
			color = GREEN;
		}
		g.text(this.font, label, right - this.font.width(label), y, YELLOW, true);
		g.text(this.font, line, right - this.font.width(line), y + 11, color, true);
		if (state == Updater.State.DOWNLOADING) {
			int w = 80;
			g.fill(right - w, y + 22, right, y + 24, 0x60FCEE0A);
			// Filled length follows progress: 0.5 fills 40 of the 80 px.
			g.fill(right - w, y + 22, right - w + Math.round(w * Updater.progress()), y + 24, YELLOW);
		}
		// The bar is taller while downloading so it also covers the progress bar.
		g.fill(right + 3, y - 2, right + 4, y + (state == Updater.State.DOWNLOADING ? 25 : 20), YELLOW);
	}

	/** Now-playing readout, shown only while the menu track is the one playing. */
	private void drawMusic(GuiGraphicsExtractor g, long now) {
		// Hidden whenever any other track, or none, is playing.
		if (!this.minecraft.getMusicManager().isPlayingMusic(MUSIC)) {
			return;
		}
		int right = this.width - 10;
		int y = this.height - 40;
		Component label = Component.translatable("cyberware.title.now_playing");
		Component track = Component.translatable("cyberware.music.menu_v");
		g.text(this.font, label, right - this.font.width(label), y, YELLOW, true);
		int tx = right - this.font.width(track);
		g.text(this.font, track, tx, y + 11, 0xFFE6E6E6, true);

		// Little audio bars so it reads as playing, not just a label.
		int bx = tx - 20;
		for (int i = 0; i < 5; i++) {
			// Two sines per bar mixed 60/40, with per-bar phase offsets, give heights from 2 to 10
			// px that move independently.
			float s = (float) Math.sin(now / 140.0 + i * 1.7) * 0.5F + 0.5F;
			float s2 = (float) Math.sin(now / 230.0 + i * 2.9) * 0.5F + 0.5F;
			int h = 2 + Math.round(8.0F * (0.6F * s + 0.4F * s2));
			g.fill(bx + i * 3, y + 19 - h, bx + i * 3 + 2, y + 19, YELLOW);
		}
	}

}
