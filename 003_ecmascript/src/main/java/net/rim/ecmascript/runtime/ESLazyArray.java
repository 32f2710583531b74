package net.rim.ecmascript.runtime;

/**
 * Array whose elements are filled by populate on first read, write or delete, not at construction.
 */
public abstract class ESLazyArray extends ESArray
{
	@Override
	final long[] getValues() throws ThrownValue
	{
		// Every accessor below calls ensurePopulated before delegating, so no access sees the
		// unfilled array.
		ensurePopulated();
		return super.getValues();
	}

	@Override
	final long[] getKeys() throws ThrownValue
	{
		ensurePopulated();
		return super.getKeys();
	}

	@Override
	public long getField(String a_string) throws ThrownValue
	{
		ensurePopulated();
		return super.getField(a_string);
	}

	@Override
	public long getElement(long a_index) throws ThrownValue
	{
		ensurePopulated();
		return super.getElement(a_index);
	}

	@Override
	public long getFieldAllowExceptions(String a_string) throws ThrownValue,
																										PropertyAccessException,
																										GetterException,
																										ConversionException
	{
		ensurePopulated();
		return super.getFieldAllowExceptions(a_string);
	}

	@Override
	public long getElementAllowExceptions(long a_index) throws ThrownValue,
																										 PropertyAccessException,
																										 GetterException,
																										 ConversionException
	{
		ensurePopulated();
		return super.getElementAllowExceptions(a_index);
	}

	@Override
	public boolean putField(String a_string,
													long a_value) throws ThrownValue
	{
		ensurePopulated();
		return super.putField(a_string, a_value);
	}

	@Override
	public boolean putElement(long a_index, long a_value) throws ThrownValue
	{
		ensurePopulated();
		return super.putElement(a_index, a_value);
	}

	@Override
	public boolean putIndex(long a_index, long a_value) throws ThrownValue
	{
		ensurePopulated();
		return super.putIndex(a_index, a_value);
	}

	@Override
	public boolean deleteField(String a_string)
	{
		try {
			// deleteField declares no ThrownValue, so an exception from populate is dropped and
			// the delete still runs.
			ensurePopulated();
		}
		catch (ThrownValue e) {
		}
		return super.deleteField(a_string);
	}

	@Override
	public boolean deleteElement(long a_index) throws ThrownValue
	{
		ensurePopulated();
		return super.deleteElement(a_index);
	}

	@Override
	public boolean deleteIndex(long a_index) throws ThrownValue
	{
		ensurePopulated();
		return super.deleteIndex(a_index);
	}

	// Fills the array on first access while it is still redirected.
	private void ensurePopulated() throws ThrownValue
	{
		if (pending != 0) {
			// Redirection is turned off before populate, so writes populate makes through these
			// overrides do not start populate again.
			setRedirectedType(0);
			populate();
		}
	}

	public abstract void populate() throws ThrownValue;

	ESLazyArray(long a_numElements,  GlobalObject a_globalObject)
	{
		super(a_numElements, a_globalObject);
	    // Starts redirected, deferring populate until the first access.
	    setRedirectedType(1);
	}
}
