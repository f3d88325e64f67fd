package com.squareup.picasso;

/**
 * The app's own helper, in Picasso's package to reach its package-private memory cache.
 */
public class PicassoTools {

	/**
	 * Empties the memory cache, so images whose URL did not change are loaded again.
	 */
	public static void clearCache(Picasso picasso) {
		picasso.cache.clear();
	}
}
