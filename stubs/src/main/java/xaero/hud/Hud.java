// Stand-in for xaero.hud.Hud: only the members this project calls.
package xaero.hud;

public class Hud {
}
