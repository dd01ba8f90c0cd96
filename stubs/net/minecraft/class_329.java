// Stand-in for the game's HUD; the game cannot be had here. It draws nothing.
package net.minecraft;

public class class_329 {
	/** Draws the portal overlay. */
	public void method_1746(class_332 context, float alpha) {
	}

	/** Draws the overlays, the portal one among them. */
	public void method_55798(class_332 context, float alpha) {
		method_1746(context, alpha);
	}

	/** Sets the action-bar message. */
	public void method_1758(class_2561 message, boolean tinted) {
	}
}
