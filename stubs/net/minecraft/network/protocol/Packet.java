// Plain stand-in for Minecraft's Packet (Minecraft is not rebuilt): a packet writes itself into a buffer.
package net.minecraft.network.protocol;

import io.netty.buffer.ByteBuf;

public interface Packet<T> {
    void write(ByteBuf buf);
}
