/*
 * Splits a node label made of package, class and method joined by dots by cutting at its last one
 * or two dots; the Node methods print a message and return an empty string when a needed dot is
 * missing.
 */
package seat.ui.algorithm;

import seat.model.core.dynamic.Node;

/**
 * Utility class for getting long/short package, class and method names from node labels.
 */
public class NameParser {
	/**
	 * Drops the method part, then the class part: "a.b.C.m" gives "a.b", and a label with one dot,
	 * such as "C.m", gives "".
	 */
	public static String getLongPckageName(Node node){
	    String fullQualifiedName = node.getLabel();
	    int lastDot = fullQualifiedName.lastIndexOf('.');
	    if(lastDot==-1){
	      System.out.println("Bad data format for names(no dot): " + fullQualifiedName);
	      return "";
	    }
	    String qualifier = fullQualifiedName.substring(0, lastDot);
	    lastDot = qualifier.lastIndexOf('.');
	    if(lastDot==-1){
	      System.out.println("Bad data format for names(no dot): " + fullQualifiedName);
	      return "";
	    }
	    return qualifier.substring(0, lastDot);
	  }
	/**
	   * This does NOT keep the full-qualified name
	   */
	  public static String getLongClassName(Node node){
	    // Cuts only the method part, so "a.b.C.m" gives "a.b.C" and "C.m" gives "C".
	    String fullQualifiedName = node.getLabel();
	    int lastDot = fullQualifiedName.lastIndexOf('.');
	    if(lastDot==-1){
	      System.out.println("Bad data format in java parsing(no dot): " + fullQualifiedName);
	      return "";
	    }
	    return fullQualifiedName.substring(0, lastDot);
	  }
	
	  /**
	   * Makes the same two cuts as the package lookup but keeps the text after the second dot:
	   * "a.b.C.m" gives "C".
	   */
	  public static String getShortClassName(Node node){
	    String fullQualifiedName = node.getLabel();
	    int lastDot = fullQualifiedName.lastIndexOf('.');
	    if(lastDot==-1){
	      System.out.println("Bad data format in java parsing(no dot): " + fullQualifiedName);
	      return "";
	    }
	    String qualifier = fullQualifiedName.substring(0, lastDot);
	    lastDot = qualifier.lastIndexOf('.');
	    if(lastDot==-1){
	      System.out.println("Bad data format for names(no dot): " + fullQualifiedName);
	      return "";
	    }
	    return qualifier.substring(lastDot+1);    
	  }
	
	  /**
	   * Takes a class name, not a label, and never fails: "a.b.C" gives "C", and a name without
	   * dots is returned unchanged.
	   */
	  public static String getShortClassName(String qualifier){
	    int lastDot = qualifier.lastIndexOf('.');
	    String cn = null;
	    if(lastDot==-1){
	      cn = qualifier;
	    }else{
	      cn = qualifier.substring(lastDot+1);
	    }
	    return cn;
	  }
	  
	/**
	 * "a.b.C.<init>" gives "<init>".
	 */
	public static String getShortMethodName(Node node){
	    String fullQualifiedName = node.getLabel();
	    int lastDot = fullQualifiedName.lastIndexOf('.');
	    if(lastDot==-1){
	      System.out.println("Bad data format in java parsing(no dot): " + fullQualifiedName);
	      return "";	
	    }
	    return fullQualifiedName.substring(lastDot+1);	    
	  }
}
