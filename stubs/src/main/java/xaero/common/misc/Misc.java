// Stand-in for xaero.common.misc.Misc: only the members this project calls.
package xaero.common.misc;

public class Misc {
}
