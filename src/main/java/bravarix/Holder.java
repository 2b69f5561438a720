/*
 * Pairs a fixed index with a mutable Payload, which stays null until setValue is called.
 */
package bravarix;

public class Holder
{
	private final int index;

	private Payload value;

	public Holder(int index)
	{
		this.index = index;
	}

	public Payload getValue()
	{
		return value;
	}

	public void setValue(Payload value)
	{
		this.value = value;
	}

	public int getIndex()
	{
		return index;
	}
}
