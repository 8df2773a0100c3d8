package com.pelvaro.nfuse;

/**
 *	This class is used to hold control field-related data.
 */
class ControlField
{
	public		String      value;           /* the field value */
	public short		currentLocation;		/* Current location for the field */	

	/**
	 *	Constructor: This is the only constructor for this class.  It throws a PNException if the value is
	 *	outside the supplied range.
	 *
	 * @param name        Name of the field.
	 * @param value       Proposed value for this field; check this against the supplied range before returning.
	 * @param location    New location for this field.
	 * @param range       Range of values for this field, or null if there is no range.
	 */
	public ControlField (String name, String value, short location, ControlFieldRange range)
	throws PNException
	{
		// A null value is stored as "" and skips the range check, even when a range is given.
		if (value == null)
		{
			this.value = "";
		}
		else
		{
			if (range != null)
			{
				long	longValue;

				try
				{
					// With a range, the value must parse as a long. Bounds are inclusive, so for a
					// range of 1 to 10, "0" is rejected and "10" is accepted. The original string
					// is stored, so "007" stays "007".
					longValue = Long.parseLong (value);
				}
				catch (NumberFormatException nbe) {throw new PNException ("InvalidControlFieldValue", name, value);}

				if (longValue < range.lowerLimit  || longValue > range.upperLimit)
				{
					throw new PNException ("InvalidControlFieldValue", name, value);
				}
			}
			this.value= value;
		}
		currentLocation = location;
	}
}
