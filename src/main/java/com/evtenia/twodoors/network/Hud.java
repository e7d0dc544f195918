/*
 * Defines one Forge SimpleChannel carrying eleven message records, nine sent from server to one
 * client and two, CenterScanRequest and ClosePeek, sent from client to server. Each server-side
 * static helper builds a record and sends it to a single player, while closePeek and
 * requestCenterScan send to the server. Every sending helper calls init first, so registration
 * always happens before the first packet. Client-bound handlers forward each decoded record on the
 * main thread to client classes. Server-bound handlers act on the sending player through
 * world-side classes.
 */
package com.evtenia.twodoors.network;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.client.Approach;
import com.evtenia.twodoors.client.Peephole;
import com.evtenia.twodoors.client.Scanner;
import com.evtenia.twodoors.client.Totem;
import com.evtenia.twodoors.world.Sessions;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Hud {
	/**
	 * Both acceptance predicates require the remote version to equal this string, so any peer that
	 * reports a different value is refused by the channel.
	 */
	private static final String			PROTOCOL = "7";
	private static final SimpleChannel	CHANNEL  = NetworkRegistry.newSimpleChannel(Doors.id("event_hud"), () -> PROTOCOL, v -> PROTOCOL.equals(v), v -> PROTOCOL.equals(v));
	/**
	 * Read and written only inside the synchronized init, so registration runs once however many
	 * helpers call it.
	 */
	private static boolean				initialized;

	/**
	 * Elapsed and scans are clamped to be non-negative both when written and when read; for
	 * example, a scans value of -3 is sent as 0.
	 */
	public record State(String stage, long elapsed, int scans, boolean active, boolean exitUnlocked) {
		static State read(FriendlyByteBuf buffer) {
			// Fields are read in the same order and with the same 64 bound that write uses, which
			// the wire format depends on.
			return new State(buffer.m_130136_(64), Math.max(0, buffer.m_130258_()), Math.max(0, buffer.m_130242_()), buffer.readBoolean(), buffer.readBoolean());
		}

		void write(FriendlyByteBuf buffer) {
			buffer.m_130072_(stage, 64);
			buffer.m_130103_(Math.max(0, elapsed));
			buffer.m_130130_(Math.max(0, scans));
			buffer.writeBoolean(active);
			buffer.writeBoolean(exitUnlocked);
		}
	}

	/**
	 * Ticks are clamped to 0..240 on both write and read, so 300 arrives as 240 and -5 as 0; color
	 * goes over the wire as a raw int.
	 */
	public record Cue(String dimension, String top, String bottom, int color, int ticks) {
		static Cue read(FriendlyByteBuf buffer) {
			return new Cue(buffer.m_130136_(128), buffer.m_130136_(96), buffer.m_130136_(96), buffer.readInt(), Math.max(0, Math.min(240, buffer.m_130242_())));
		}

		void write(FriendlyByteBuf buffer) {
			buffer.m_130072_(dimension, 128);
			buffer.m_130072_(top, 96);
			buffer.m_130072_(bottom, 96);
			buffer.writeInt(color);
			buffer.m_130130_(Math.max(0, Math.min(240, ticks)));
		}
	}

	/**
	 * These records have at most one field, so init encodes them inline instead of through read
	 * and write methods.
	 */
	public record ScanPulse(boolean center) {}
	public record RewindFlash(int ticks) {}
	public record TotemReturn() {}
	public record FinalMovement(int ticks) {}
	public record CenterScanRequest() {}
	/**
	 * Ticks are clamped to 0..100 only when read; write sends the raw value, so a 150 from the
	 * sender arrives as 100.
	 */
	public record PeekView(String dimension, double x, double y, double z, int ticks) {
		static PeekView read(FriendlyByteBuf buffer) {
			return new PeekView(buffer.m_130136_(128), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), Math.max(0, Math.min(100, buffer.m_130242_())));
		}

		void write(FriendlyByteBuf buffer) {
			buffer.m_130072_(dimension, 128);
			buffer.writeDouble(x);
			buffer.writeDouble(y);
			buffer.writeDouble(z);
			buffer.m_130130_(ticks);
		}
	}

	public record ClosePeek() {}
	public record PreparePeek(String dimension, double x, double y, double z) {
		static PreparePeek read(FriendlyByteBuf buffer) {
			return new PreparePeek(buffer.m_130136_(128), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
		}

		void write(FriendlyByteBuf buffer) {
			buffer.m_130072_(dimension, 128);
			buffer.writeDouble(x);
			buffer.writeDouble(y);
			buffer.writeDouble(z);
		}
	}

	/**
	 * The compact constructor throws NullPointerException on null arguments and
	 * IllegalArgumentException when dimension exceeds 128 characters or there are more than 64
	 * positions. It then replaces positions with an unmodifiable list produced by Stream.toList.
	 */
	public record ManagedDoors(String dimension, List<BlockPos> positions) {
		public ManagedDoors {
			Objects.requireNonNull(dimension, "dimension");
			Objects.requireNonNull(positions, "positions");
			if (dimension.length() > 128) throw new IllegalArgumentException("Door dimension is too long");
			if (positions.size() > 64) throw new IllegalArgumentException("Too many managed doors");
			// Decoded packets also pass through this constructor, so each received position is
			// mapped the same way as locally built ones.
			positions = positions.stream().map(BlockPos::m_7949_).toList();
		}

		static ManagedDoors read(FriendlyByteBuf buffer) {
			String dimension = buffer.m_130136_(128);
			int count = buffer.m_130242_();
			// The count is checked before any allocation or position read, so a negative or
			// oversized count fails with a DecoderException straight away.
			if (count < 0 || count > 64) throw new DecoderException("Invalid managed door count");
			List<BlockPos> positions = new ArrayList<>(count);
			for (int i = 0; i < count; i++) positions.add(buffer.m_130135_());
			return new ManagedDoors(dimension, positions);
		}

		void write(FriendlyByteBuf buffer) {
			buffer.m_130072_(dimension, 128);
			// The count is written before the entries because read needs it to know how many
			// positions follow.
			buffer.m_130130_(positions.size());
			for (BlockPos pos : positions) buffer.m_130064_(pos);
		}
	}

	/**
	 * Message ids 0..10 and their directions identify each record on the wire, so both sides must
	 * register the same set in the same way.
	 */
	public static synchronized void init() {
		if (initialized) return;
		initialized = true;
		CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(State::write)
			.decoder(State::read)
			.consumerMainThread((m, c) -> {
				// DistExecutor runs the inner supplier only on the client dist, which keeps client
				// classes from loading on a server; the packet is marked handled in either case.
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> com.evtenia.twodoors.client.State.accept(m));
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(Cue.class, 1, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(Cue::write)
			.decoder(Cue::read)
			.consumerMainThread((m, c) -> {
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> com.evtenia.twodoors.client.State.acceptCue(m));
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(ScanPulse.class, 2, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((m, b) -> b.writeBoolean(m.center()))
			.decoder(b -> new ScanPulse(b.readBoolean()))
			.consumerMainThread((m, c) -> {
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Scanner.begin(m.center()));
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(CenterScanRequest.class, 3, NetworkDirection.PLAY_TO_SERVER)
			.encoder((m, b) -> {})
			.decoder(b -> new CenterScanRequest())
			.consumerMainThread((m, c) -> {
				// getSender can be null, and then nothing is scanned but the packet is still
				// marked handled; a non-null sender is scanned with center set to true.
				ServerPlayer player = c.get().getSender();
				if (player != null) com.evtenia.twodoors.world.Scanner.scan(player, true);
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(PeekView.class, 4, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(PeekView::write)
			.decoder(PeekView::read)
			.consumerMainThread((m, c) -> {
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Peephole.accept(m));
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(ClosePeek.class, 5, NetworkDirection.PLAY_TO_SERVER)
			.encoder((m, b) -> {})
			.decoder(b -> new ClosePeek())
			.consumerMainThread((m, c) -> {
				ServerPlayer player = c.get().getSender();
				if (player != null) Sessions.closePreview(player);
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(PreparePeek.class, 6, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(PreparePeek::write)
			.decoder(PreparePeek::read)
			.consumerMainThread((m, c) -> {
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Peephole.prepare(m));
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(RewindFlash.class, 7, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((m, b) -> b.m_130130_(m.ticks()))
			.decoder(b -> new RewindFlash(Math.max(0, Math.min(40, b.m_130242_()))))
			.consumerMainThread((m, c) -> {
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> com.evtenia.twodoors.client.State.rewindFlash(m.ticks()));
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(ManagedDoors.class, 8, NetworkDirection.PLAY_TO_CLIENT)
			.encoder(ManagedDoors::write)
			.decoder(ManagedDoors::read)
			.consumerMainThread((m, c) -> {
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> com.evtenia.twodoors.client.Doors.accept(m));
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(TotemReturn.class, 9, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((m, b) -> {})
			.decoder(b -> new TotemReturn())
			.consumerMainThread((m, c) -> {
				// Totem::queue is passed directly as the runnable, so no message data reaches the
				// client call.
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> Totem::queue);
				c.get().setPacketHandled(true);
			})
			.add();
		CHANNEL.messageBuilder(FinalMovement.class, 10, NetworkDirection.PLAY_TO_CLIENT)
			.encoder((m, b) -> b.m_130130_(m.ticks()))
			.decoder(b -> new FinalMovement(b.m_130242_()))
			.consumerMainThread((m, c) -> {
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Approach.accept(m.ticks()));
				c.get().setPacketHandled(true);
			})
			.add();
	}

	/**
	 * Each server-side helper follows one pattern: return without sending when f_8906_ is null,
	 * ensure registration, then target only this player.
	 */
	public static void finalMovement(ServerPlayer player, int ticks) {
		if (player.f_8906_ == null) return;
		init();
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FinalMovement(ticks));
	}

	public static void managedDoors(ServerPlayer player, String dimension, List<BlockPos> positions) {
		if (player.f_8906_ == null) return;
		init();
		// The ManagedDoors constructor can throw IllegalArgumentException here, before anything is
		// sent.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ManagedDoors(dimension, positions));
	}

	public static void rewindFlash(ServerPlayer player, int ticks) {
		if (player.f_8906_ == null) return;
		init();
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RewindFlash(Math.max(0, Math.min(40, ticks))));
	}

	public static void returnTotem(ServerPlayer player) {
		if (player.f_8906_ == null) return;
		init();
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TotemReturn());
	}

	/**
	 * Client-side senders have no player check and go straight to the server.
	 */
	public static void closePeek() {
		init();
		CHANNEL.sendToServer(new ClosePeek());
	}

	public static void preparePeek(ServerPlayer player, String dimension, Vec3 position) {
		if (player.f_8906_ == null) return;
		init();
		// The vector's three fields fill the record's x, y and z in that order.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PreparePeek(dimension, position.f_82479_, position.f_82480_, position.f_82481_));
	}

	public static void peek(ServerPlayer player, String dimension, Vec3 position, int ticks) {
		if (player.f_8906_ == null) return;
		init();
		// Ticks are sent unclamped here and limited to 100 only by the receiver's decoder.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PeekView(dimension, position.f_82479_, position.f_82480_, position.f_82481_, ticks));
	}

	public static void requestCenterScan() {
		init();
		CHANNEL.sendToServer(new CenterScanRequest());
	}

	public static void scan(ServerPlayer player, boolean center) {
		if (player.f_8906_ == null) return;
		init();
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ScanPulse(center));
	}

	public static void send(ServerPlayer player, String stage, long elapsed, int scans, boolean active, boolean exitUnlocked) {
		if (player.f_8906_ == null) return;
		init();
		// Negative elapsed or scans values are clamped to zero when State.write runs, not here.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new State(stage, elapsed, scans, active, exitUnlocked));
	}

	public static void cue(ServerPlayer player, String top, String bottom, int color, int ticks) {
		if (player.f_8906_ == null) return;
		init();
		// The dimension string is taken from the player's current level and then bounded to 128 on
		// write. Ticks are clamped to 0..240 when the Cue is encoded.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Cue(player.m_9236_().m_46472_().m_135782_().toString(), top, bottom, color, ticks));
	}

	/**
	 * The private constructor keeps the class static-only.
	 */
	private Hud() {}
}
