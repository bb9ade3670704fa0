// Stand-in for com.mojang.serialization.JsonOps: only the members this project calls.
package com.mojang.serialization;

public class JsonOps {
}
