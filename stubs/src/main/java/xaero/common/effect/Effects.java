// Stand-in for xaero.common.effect.Effects: only the members this project calls.
package xaero.common.effect;

public class Effects {
}
