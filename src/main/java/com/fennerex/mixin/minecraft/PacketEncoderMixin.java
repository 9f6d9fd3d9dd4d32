package com.fennerex.mixin.minecraft;

import com.fennerex.FenneRex;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.EncoderException;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.PacketEncoder;
import net.minecraft.network.protocol.Packet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tracks the writer index and packet of each encode call, and drops a Carry On sync packet whose
 * encode fails, with its partial bytes, logging it instead of letting the failure drop the connection.
 */
@Mixin(PacketEncoder.class)
public abstract class PacketEncoderMixin<T extends Packet<?>> {

  /**
   * Epoch millis of the last emitted warning; shared by all encoder instances and threads, and
   * starts at 0 so the first failure always logs.
   */
  @Unique
  private static final AtomicLong fennerex$lastLogTimeMs = new AtomicLong(0);

  /**
   * A warning is emitted only when strictly more than this many milliseconds have passed since the
   * last one.
   */
  @Unique
  private static final long fennerex$LOG_INTERVAL_MS = 10_000; // 10 seconds

  /**
   * Counts every dropped packet, including those whose warning was suppressed by the rate limit.
   */
  @Unique
  private static final AtomicLong fennerex$droppedPacketCount = new AtomicLong(0);

  /**
   * Per-thread because encoders on different channels can run on different event-loop threads at
   * once.
   */
  @Unique
  private static final ThreadLocal<Integer> fennerex$writerIndexBefore =
      new ThreadLocal<>();

  @Unique
  private static final ThreadLocal<Object> fennerex$currentPacket = new ThreadLocal<>();

  @Inject(
      method =
          "encode(Lio/netty/channel/ChannelHandlerContext;Lnet/minecraft/network/protocol/Packet;Lio/netty/buffer/ByteBuf;)V",
      at = @At("HEAD"))
  private void fennerex$beforeEncode(
      ChannelHandlerContext ctx, T packet, ByteBuf out, CallbackInfo ci) {
    // Records where this packet's bytes begin in the output buffer, so a failed encode's partial
    // bytes can be located.
    fennerex$writerIndexBefore.set(out.writerIndex());
    // Kept so a failure handler can name the packet class even when it only has the exception.
    fennerex$currentPacket.set(packet);
  }

  @Inject(
      method =
          "encode(Lio/netty/channel/ChannelHandlerContext;Lnet/minecraft/network/protocol/Packet;Lio/netty/buffer/ByteBuf;)V",
      at = @At("RETURN"))
  private void fennerex$afterEncode(
      ChannelHandlerContext ctx, T packet, ByteBuf out, CallbackInfo ci) {
    // The @Inject RETURN fires after the normal encoder body exits.
    // If an exception was thrown, the remove() calls below are skipped and the exception propagates.
    // On success, we clear the thread-locals.
    fennerex$writerIndexBefore.remove();
    // RETURN is not reached on a throw, so after a failure both values stay set until the next
    // HEAD on this thread overwrites them.
    fennerex$currentPacket.remove();
  }

  @WrapMethod(
      method =
          "encode(Lio/netty/channel/ChannelHandlerContext;Lnet/minecraft/network/protocol/Packet;Lio/netty/buffer/ByteBuf;)V")
  private void fennerex$dropBrokenCarryOnSyncPacket(
      ChannelHandlerContext ctx, T packet, ByteBuf out, Operation<Void> original) {
    try {
      original.call(ctx, packet, out);
    } catch (Throwable t) {
      // Any other failure goes on out to the channel unchanged.
      if (!fennerex$isCarryOnSyncEncodeFailure(t)) {
        throw t;
      }
      // Drops the packet's partial bytes, so the connection stays up and sends nothing of it.
      out.writerIndex(fennerex$writerIndexBefore.get());
      fennerex$logDroppedPacket(t, fennerex$currentPacket.get());
    }
  }

  @Unique
  private static boolean fennerex$isCarryOnSyncEncodeFailure(Throwable t) {
    // Walk the cause chain to find identifiers specific to CarryOn sync packet encoding failures
    while (t != null) {
      String message = t.getMessage();
      if (message != null) {
        // The first rule below is case-sensitive; the others use this lowered copy.
        String lowerMessage = message.toLowerCase();
        // CarryOn-specific markers without triggering on unrelated packet encode failures
        if (message.contains("carryon:sync_carry_data")) {
          return true;
        }
        if (message.contains("Failed encoding custom payload")
            && lowerMessage.contains("carryon")) {
          return true;
        }
        // Keep the encode path suppression tied to the CarryOn sync packet family.
        if (lowerMessage.contains("carryon")
            && (t instanceof NullPointerException
                || message.contains("NullPointerException"))) {
          return true;
        }
      }

      // Secondary detection: CarryOn class in stack trace combined with a NullPointerException or EncoderException
      for (StackTraceElement ste : t.getStackTrace()) {
        String className = ste.getClassName();
        // Only a NullPointerException or EncoderException counts here, so an unrelated exception
        // type with such a frame is not matched.
        if (className != null && className.contains("tschipp.carryon")) {
          if (t instanceof NullPointerException
              || t instanceof EncoderException) {
            return true;
          }
        }
      }

      // Each cause is checked with every rule, so a match deep in a wrapped chain still returns
      // true.
      t = t.getCause();
    }
    return false;
  }

  @Unique
  private static String fennerex$getRootMessage(Throwable t) {
    Throwable root = t;
    // Follows the cause chain to its end; a self-referencing cause would loop forever.
    while (root.getCause() != null) {
      root = root.getCause();
    }
    // The message part can read "null" when the root has no message.
    return root.getClass().getSimpleName() + ": " + root.getMessage();
  }

  @Unique
  private static boolean fennerex$rateLimitedWarn(String message) {
    long now = System.currentTimeMillis();
    long last = fennerex$lastLogTimeMs.get();
    // The compare-and-set lets only one of several racing threads win a given interval; losers
    // skip the warning.
    if (now - last > fennerex$LOG_INTERVAL_MS && fennerex$lastLogTimeMs
        .compareAndSet(last, now)) {
      FenneRex.LOGGER.warn(message);
      return true;
    }
    return false;
  }

  @Unique
  private static void fennerex$logDroppedPacket(Throwable t, Object packet) {
    long count = fennerex$droppedPacketCount.incrementAndGet();
    String rootCause = fennerex$getRootMessage(t);
    // The packet may be null when no HEAD ran on this thread.
    String packetInfo = packet != null ? packet.getClass().getSimpleName() : "unknown";

    // Rate-limited WARN to avoid log spam
    if (fennerex$rateLimitedWarn(
        "FenneRex: Dropped broken Carry On sync packet to prevent disconnect. "
            + "Packet: " + packetInfo
            + ", Root cause: " + rootCause
            + " (Total dropped: " + count + ")"
            + " [CarryOn Safety Net]")) {
      // Only log stack trace at debug level after we've warned about it
      FenneRex.LOGGER.debug("Full exception for dropped packet:", t);
    }
  }
}
