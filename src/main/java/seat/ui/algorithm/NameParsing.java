package seat.ui.algorithm;

import seat.model.core.dynamic.Node;

/**
 * Splits node labels of the form package.Class.method; for example a.b.C.m gives package a.b, long
 * class a.b.C, short class C and method m.
 */
public class NameParsing
{
	/**
	 * Gets the long package name
	 * @param node	Node from trace
	 * @return The long package name
	 */
	public static String getLongPckageName(Node node)
	{
		String fullQualifiedName=node.getLabel();
		// Search backward the first '.' sign to the class name.
		int lastDot=fullQualifiedName.lastIndexOf('.');
		// A label with no dot gives an empty name, which callers treat as unknown.
		if (lastDot==-1)
		{
			System.out.println("Bad data format for names(no dot): "+fullQualifiedName);
			return "";
		}
		// Search again to the package name.
		String qualifier=fullQualifiedName.substring(0,lastDot);
		lastDot=qualifier.lastIndexOf('.');
		// A second dot is needed to separate the package from the class; a label like C.m gives an
		// empty package.
		if (lastDot==-1)
		{
			System.out.println("Bad data format for names(no dot): "+fullQualifiedName);
			return "";
		}
		return qualifier.substring(0,lastDot);
	}
	
	public static String getLongClassName(Node node)
	{
		String fullQualifiedName=node.getLabel();
		// Search backward the first '.' to the full qualified name.
		int lastDot=fullQualifiedName.lastIndexOf('.');
		if (lastDot==-1)
		{
			System.out.println("Bad data format in java parsing(no dot): "+fullQualifiedName);
			return "";
		}
		return fullQualifiedName.substring(0,lastDot);		
	}
	
	public static String getShortClassName(Node node)
	{
		String fullQualifiedName=node.getLabel();
		// Search backward the first '.' to the full qualified name.
		int lastDot=fullQualifiedName.lastIndexOf('.');
		if (lastDot==-1)
		{
			System.out.println("Bad data format in java parsing(no dot): "+fullQualifiedName);
			return "";
		}
		// Search backward the second '.' to the class name.
		String qualifier=fullQualifiedName.substring(0,lastDot);
		lastDot=qualifier.lastIndexOf('.');
		if (lastDot==-1)
		{
			System.out.println("Bad data format for names(no dot): "+fullQualifiedName);
			return "";
		}
		return qualifier.substring(lastDot+1);
	}
	
	/**
	 * Takes the part after the last dot, or the whole string if it has no dot.
	 */
	public static String getShortClassName(String qualifier)
	{
		int lastDot=qualifier.lastIndexOf('.');
		String cn=null;
		if (lastDot==-1) cn=qualifier;
		else cn=qualifier.substring(lastDot+1);
		return cn;
	}
		
	
	public static String getShortMethodName(Node node)
	{
		String fullQualifiedName=node.getLabel();
		// Search backward the first '.' to the full qualified name.
		int lastDot=fullQualifiedName.lastIndexOf('.');
		if (lastDot==-1)
		{
			System.out.println("Bad data format in java parsing(no dot): "+fullQualifiedName);
			return "";
		}
		return fullQualifiedName.substring(lastDot+1);		
	}
}
