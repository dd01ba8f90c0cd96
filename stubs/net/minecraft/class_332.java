// Stand-in for the game's draw context; the game cannot be had here.
package net.minecraft;

public class class_332 {
}
