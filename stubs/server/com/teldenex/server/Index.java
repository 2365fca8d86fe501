/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

/**
 * index.php: the version check the app also probes its servers with.
 */
public class Index implements Php {
	public String answer(Store s, Req r) throws Exception {
		return s.text("SELECT CONCAT_WS('>>', 'success', version, url, feature, slogan, versionnum) FROM setting");
	}
}
