package seat.ui.algorithm;

/**
 * This class is used to keep the algorithm tags on each node.
 */
public class NodeBits
{
	// The tags for algorithms.
	private int algorithmBits=0;
	
	/**
	 * Create the bits object and set some initial tags.
	 * @param algorithm As aboved.
	 */
	public NodeBits(int algorithm)
	{
		// Each algorithm number owns one bit, so values from 0 to 31 fit the int; a shift of 32
		// wraps back to bit 0.
		apply(algorithm);
	}
	
	public NodeBits()
	{
		
	}
	
	/**
	 * Apply the specify algorithm on this node, or set a tag on this algorithm.
	 * If current node already applied the algorithm, no action would postdure.
	 * 
	 * @param algorithm The algorithm need to be applied.
	 */
	public void apply(int algorithm)
	{
		// Setting an already set bit leaves it unchanged, so repeated calls are harmless.
		algorithmBits |= 1 << algorithm;
	}
	
	/**
	 * Revoke the algorithm on current node.
	 * 
	 * @param algorithm Algorithm need to be revoked.
	 */
	public void revoke(int algorithm)
	{
		algorithmBits &= ~(1 << algorithm);
	}
	
	/**
	 * Revoke all algorithms.
	 */
	public void revokeAll()
	{
		algorithmBits=0;
	}
	
	/**
	 * Check if the specified algorithm is applied on this node.
	 * @param algorithm The algorithm need to be checked.
	 * @return True means the algorithm is applied on this node.
	 */
	public boolean isApplied(int algorithm)
	{
		int bit = algorithmBits & 1 << algorithm;
		return bit == 0 ? false : true;
	}
}
