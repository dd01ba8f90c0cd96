// Stand-in for the game's text; the game cannot be had here.
package net.minecraft;

public class class_2561 {
}
