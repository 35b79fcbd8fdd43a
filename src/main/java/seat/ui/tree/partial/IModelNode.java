/*
 * Empty marker type with no members, so implementing it adds no required methods.
 */
package seat.ui.tree.partial;

public interface IModelNode {
}
