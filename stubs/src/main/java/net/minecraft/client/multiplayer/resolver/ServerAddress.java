// Stand-in for net.minecraft.client.multiplayer.resolver.ServerAddress: only the members this project calls.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
	public String getHost() { return host; }
	public int getPort() { return port; }

	/** "host", "host:port" or "[v6]:port"; the port defaults to 25565. */
	public static ServerAddress parseString(String text) {
		String s = text.trim();
		int port = 25565;
		String host = s;
		if (s.startsWith("[")) {
			int end = s.indexOf(']');
			host = s.substring(1, end);
			if (s.length() > end + 2 && s.charAt(end + 1) == ':') port = parsePort(s.substring(end + 2));
		} else if (s.indexOf(':') >= 0 && s.indexOf(':') == s.lastIndexOf(':')) {
			host = s.substring(0, s.indexOf(':'));
			port = parsePort(s.substring(s.indexOf(':') + 1));
		}
		return new ServerAddress(host.toLowerCase(java.util.Locale.ROOT), port);
	}

	private static int parsePort(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// An unreadable port falls back to 25565 here, while Minecraft's parser rejects the
			// whole address as invalid.
			return 25565;
		}
	}

	@Override public String toString() { return host + ":" + port; }
}
