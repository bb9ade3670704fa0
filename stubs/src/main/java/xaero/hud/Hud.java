// Stand-in for Xaero's Hud: the set of HUD modules Xaero draws.
package xaero.hud;

public class Hud {
}
