package seat.ui.tree.partial;

/**
 * Placeholder; currently unused.
 */
public class PartialTreeEditor2M {

}
