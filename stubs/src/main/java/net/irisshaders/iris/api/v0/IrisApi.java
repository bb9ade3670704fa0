// Stand-in for net.irisshaders.iris.api.v0.IrisApi: only the members this project calls.
package net.irisshaders.iris.api.v0;

public class IrisApi {
}
