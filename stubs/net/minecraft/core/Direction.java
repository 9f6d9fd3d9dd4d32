// Plain stand-in for Minecraft's Direction (Minecraft is not rebuilt): the six sides of a block.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
