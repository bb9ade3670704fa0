// Stand-in for net.irisshaders.iris.Iris: only the members this project calls.
package net.irisshaders.iris;

public class Iris {
}
