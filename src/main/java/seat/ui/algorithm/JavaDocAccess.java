package seat.ui.algorithm;

import java.io.IOException;
import java.io.Reader;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavadocContentAccess;

/**
 * Reads the Javadoc comment of a Java member as plain text, for the model's method and
 * class descriptions.
 */
public class JavaDocAccess
{
	/**
	 * Gets the text of the member's Javadoc comment, without the comment delimiters and
	 * leading stars.
	 * @param member <tt>IMember</tt>, the method or type whose comment is read.
	 * @param allowInherited <tt>boolean</tt>, for a method without a comment, whether the
	 * comment of an overridden method may be used.
	 * @return <tt>String</tt>, the comment text, or "" if there is none.
	 * @throws JavaModelException if the member's source cannot be read.
	 */
	public static String getJavaDocTextString(IMember member, boolean allowInherited)
		throws JavaModelException
	{
		Reader reader=JavadocContentAccess.getContentReader(member,allowInherited);
		if (reader==null) return "";
		StringBuffer text=new StringBuffer();
		char[] buffer=new char[1024];
		try
		{
			int count;
			while ((count=reader.read(buffer))!=-1)
				text.append(buffer,0,count);
			reader.close();
		}
		catch (IOException e)
		{
			return "";
		}
		return text.toString();
	}
}
