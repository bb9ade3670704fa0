// Stand-in for Xaero's ClientConfigManager: the minimap's client options, kept in memory.
package xaero.lib.client.config;

import java.util.HashMap;
import java.util.Map;

public class ClientConfigManager {
	private final Map<String, Object> values = new HashMap<>();

	public boolean getBoolean(String key, boolean fallback) {
		return values.get(key) instanceof Boolean b ? b : fallback;
	}

	public float getFloat(String key, float fallback) {
		return values.get(key) instanceof Number n ? n.floatValue() : fallback;
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}
}
