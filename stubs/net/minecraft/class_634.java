// Stand-in for the game's server connection; the game cannot be had here.
package net.minecraft;

public class class_634 {
	/** Sends a command, given without its slash; here it is printed. */
	public void method_45730(String command) {
		System.out.println("sent /" + command);
	}
}
