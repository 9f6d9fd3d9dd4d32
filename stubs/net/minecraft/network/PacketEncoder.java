// Plain stand-in for Minecraft's PacketEncoder (Minecraft is not rebuilt): the netty encoder of outgoing packets.
// A failure goes out of encode to the channel, which is how a connection drops.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import net.minecraft.network.protocol.Packet;

public class PacketEncoder extends MessageToByteEncoder<Packet<?>> {
    @Override
    protected void encode(ChannelHandlerContext ctx, Packet<?> packet, ByteBuf out) {
        packet.write(out);
    }
}
