/*
 * Global flags that IgnoreRep and IgnoreOrder set while repetitions or call order are being
 * ignored.
 */
package seat.model.algorithms;

public class Criteria {

    public static boolean ignoreRepetitions = false;

    public static boolean ignoreOrder = false;

    public Criteria() {
    }

}
