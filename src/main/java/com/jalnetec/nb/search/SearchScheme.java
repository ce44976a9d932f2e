package com.jalnetec.nb.search;

/**
 * Field interface for allowed search scheme.
 *
 */
public interface SearchScheme {
	/**
	 * Premium search scheme
	 */
	public static final String AAA_PREMIUM = "aaa-premium";
	/**
	 * VZW Premium search scheme
	 */
	public static final String VZW_PREMIUM = "vzw-premium";
}
