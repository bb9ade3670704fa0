// Stand-in for xaero.common.HudMod: only the members this project calls.
package xaero.common;

public class HudMod {
}
