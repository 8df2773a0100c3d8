package com.pelvaro.nfuse;

class Assert {
	public static final boolean NDEBUG = true;

	/**
	 * Throws an AssertionException if the condition is false
	 */
	public static boolean assert_(boolean in) {
		if (!in) {
			throw new com.pelvaro.nfuse.AssertionException();
		} else {
			return true;
		}
	}
}
