/*
 * Starts PoemService as a separate Java process, reads its port from the first output line and
 * routes Java's http proxy to it; use() restores that routing and stop() ends the process.
 */
package com.alsavel.poem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs stubs/PoemService.java on a free port for a test and points Java's http proxy setting at it. */
public class StandIn {
	private final Process process;
	private final String port;

	public StandIn(int version) throws IOException {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
				"stubs/PoemService.java", "0", String.valueOf(version)).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		port = line.substring(line.lastIndexOf(':') + 1, line.indexOf(','));
		use();
	}

	public void use() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	public String address() {
		return "http://127.0.0.1:" + port;
	}

	public void stop() {
		process.destroy();
	}
}
