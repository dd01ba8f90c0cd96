/*
 * Names the three screen effects that ScreenEffects can suppress by condition.
 */
package zalneza;

public enum ScreenEffect {
	PORTAL,
	UNDERWATER,
	IN_WALL
}
