/*
 * Runs PacketEncoder in an EmbeddedChannel with packets that write two bytes and then may throw. A
 * packet that does not throw must go out whole; a failure whose message names
 * carryon:sync_carry_data, or whose cause has a frame in tschipp.carryon.network.SyncCarryPacket,
 * must leave the channel open and send no bytes; any other failure must surface from writeOutbound
 * as an EncoderException wrapping the very exception thrown.
 */
package com.fennerex.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.EncoderException;

import net.minecraft.network.PacketEncoder;
import net.minecraft.network.protocol.Packet;

import org.junit.jupiter.api.Test;

class PacketEncoderMixinTest {
    private final EmbeddedChannel channel = new EmbeddedChannel(new PacketEncoder());

    /** A packet that writes two bytes, then fails with the given error, if any. */
    private static Packet<?> packet(RuntimeException failure) {
        return buf -> {
            buf.writeBytes(new byte[] {7, 9});
            if (failure != null) {
                throw failure;
            }
        };
    }

    /**
     * readOutbound gives null when nothing was sent, which throws here, so a dropped packet must
     * still yield a buffer, holding none of the two bytes already written.
     */
    private int sentBytes() {
        ByteBuf sent = channel.readOutbound();
        return sent.readableBytes();
    }

    @Test
    void goodPacketIsWrittenWhole() {
        channel.writeOutbound(packet(null));

        assertEquals(2, sentBytes());
    }

    @Test
    void brokenCarryOnSyncPacketIsDropped() {
        channel.writeOutbound(packet(new IllegalStateException("Failed to encode carryon:sync_carry_data")));

        assertTrue(channel.isOpen());
        assertEquals(0, sentBytes());
    }

    @Test
    void carryOnNullPointerFrameInCauseIsDropped() {
        NullPointerException cause = new NullPointerException();
        // Only this frame ties the failure to the sync packet; the outer message names none.
        cause.setStackTrace(new StackTraceElement[] {
            new StackTraceElement("tschipp.carryon.network.SyncCarryPacket", "write", null, 1)
        });

        channel.writeOutbound(packet(new IllegalStateException("Encoding failed", cause)));

        assertEquals(0, sentBytes());
    }

    @Test
    void otherFailureStillReachesTheChannel() {
        IllegalStateException failure = new IllegalStateException("Bad chunk data");

        EncoderException raised = assertThrows(EncoderException.class, () -> channel.writeOutbound(packet(failure)));

        assertSame(failure, raised.getCause());
    }
}
