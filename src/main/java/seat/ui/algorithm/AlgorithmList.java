/*
 * Keeps an on/off status for each algorithm contributed to the seat.algorithm extension point. The
 * constructor loads the descriptions once along with a parallel boolean array, and both are looked
 * up by each description's index attribute. The static helpers query the registry again on every
 * call.
 */
package seat.ui.algorithm;

public class AlgorithmList {
	AlgorithmDescription[] algorithms;
	boolean[] status;

	public AlgorithmList() {
		algorithms = AlgorithmDescription.findAll("seat.algorithm");
		status = new boolean[algorithms.length];
		for (int i = 0; i < status.length; i++) {
			status[i] = false;
		}
	}

	public static AlgorithmDescription[] getAlgorithmDescriptions() {
		return AlgorithmDescription.findAll("seat.algorithm");
	}

	public static AlgorithmDescription getAlgorithmDescription(String index) {
		AlgorithmDescription[] ad = AlgorithmDescription.findAll("seat.algorithm");
		for (int i = 0; i < ad.length; i++) {
			if (ad[i].getIndex().equals(index)) {
				return ad[i];
			}
		}
		return null;
	}

	public boolean getAlgorithmStatus(String index) {
		for (int i = 0; i < algorithms.length; i++) {
			if (algorithms[i].getIndex().equals(index)) {
				return status[i];
			}
		}
		// An unknown index reads as off.
		return false;
	}
	
	public void setAlgorithmStatus(String index, boolean stat) {
		for (int i = 0; i < algorithms.length; i++) {
			if (algorithms[i].getIndex().equals(index)) {
				// There is no break, so every description sharing the index is updated, while the
				// getter returns the first match.
				status[i] = stat;
			}
		}		
	}
}
