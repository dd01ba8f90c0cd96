// Stand-in for the game's client; the game cannot be had here.
package net.minecraft;

public class class_310 {
	private static final class_310 INSTANCE = new class_310();
	/** The server connection, null while not connected; whoever plays the host sets it. */
	public class_634 connection;

	public static class_310 method_1551() {
		return INSTANCE;
	}

	public class_634 method_1562() {
		return this.connection;
	}

	/** One client tick; the mod's mixin adds its work at the end. */
	public void method_1574() {
	}
}
