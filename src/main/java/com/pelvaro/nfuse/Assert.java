package com.pelvaro.nfuse;

class Assert {
	public static final boolean NDEBUG = true;

	/**
	 * Throws an AssertionException if the condition is false
	 */
	public static boolean assert_(boolean condition) {
		if (!condition) {
			throw new com.pelvaro.nfuse.AssertionException();
		} else {
			return true;
		}
	}
}
