package com.pelvaro.nfuse;

class AssertionException extends RuntimeException {

	/**
	 * Constructor for AssertionException.
	 */
	public AssertionException() {
		super();
	}

	/**
	 * Constructor for AssertionException.
	 * 
	 * @param s
	 */
	public AssertionException(String s) {
		super(s);
	}
}
