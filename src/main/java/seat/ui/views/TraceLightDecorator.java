/*
 * Lightweight label decorator that adds the same fixed prefix and suffix to every element's label,
 * whatever the element, and adds no image overlay.
 */
package seat.ui.views;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

public class TraceLightDecorator extends LabelProvider implements ILightweightLabelDecorator
{
	public TraceLightDecorator(){
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILightweightLabelDecorator#decorate(java.lang.Object, org.eclipse.jface.viewers.IDecoration)
	 */
	public void decorate(Object element, IDecoration decoration) {
//		update prefix and suffix only
		decoration.addPrefix(" [public ] ");
		decoration.addSuffix(" [.fu] ");
	}
}
