package com.pelvaro.nfuse;

/**
 *	This class is used to hold a range of numbers
 */
class ControlFieldRange
{
	/**
	 * Both limits are inclusive, as ControlField checks them.
	 */
	public long lowerLimit ;        /* Low limit of the range */
	public long upperLimit ;        /* High limit of the range */
	
	/**
	 *	Constructor.
	 *
	 * @param min		Lower limit for the range.
	 * @param max		Upper limit for the range.
	 */
	ControlFieldRange (long min, long max)
	{
		lowerLimit = min;
		upperLimit = max;
	}
}
