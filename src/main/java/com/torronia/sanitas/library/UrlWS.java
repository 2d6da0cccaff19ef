/*
 * Builds every web service address once, when the class is loaded, from one base address. The
 * fields are plain strings that callers append paths to.
 */
package com.torronia.sanitas.library;

/**
 * Addresses of the web services. Every one of them is built from one base address, which the
 * system property "sanitas.baseUrl" sets (for example http://localhost:8090/).
 */
public class UrlWS {

	/**
	 * Read only at class load, so setting the property later changes no address.
	 */
	public static final String BASE = System.getProperty("sanitas.baseUrl", "http://localhost:8090/");

	/**
	 * Directory services; paths are appended directly, so it ends with "/".
	 */
	public static String url = BASE + "cuadromedico/";

	/**
	 * Services of the virtual office.
	 */
	public static String URL_MAIN = BASE + "api/";

	public static String URL_TOKEN = BASE + "oauth/token";

	/**
	 * Text of the page a network answers with while it asks the user to sign in to it.
	 */
	public static String errorNetworkAuthentication = "Network Authentication Required";

	/**
	 * Plain page opened in the browser when that happens, so the network shows its sign-in page.
	 */
	public static String urlGoogle = BASE;
}
