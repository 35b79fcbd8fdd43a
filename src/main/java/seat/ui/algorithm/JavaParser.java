package seat.ui.algorithm;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.ClassElement;
import seat.model.core.structure.LogicalPackage;
import seat.model.core.structure.MethodElement;
import seat.model.core.structure.SoftwareSystem;

/**
 *  The Parser performs source parsing and adds the result into the trace.
 *  Currently only the existing instance of Trace is to be parsed.<br>
 *  The parsing consists of the following steps: <ul>
 *    <li>Classes are included into LogicalPackages</li>
 *    <li>Class hierarchy is built (e.g., inheritance, interface-implementation)</li>
 *    <li>Classes and methods are marked interface and constructor, respectively </li>
 *  </ul>
 *
 */
public class JavaParser extends Parser {
  /**
   * Maps a class name to its ClassElement and is filled by setPackageClassRelation, so
   * setClassHierarchy finds nothing if that step has not run first.
   */
  private Hashtable classElements = new Hashtable(); // used internally
  /**
   * This is the Trace state's own table, so entries put here are visible to getClassComment and
   * getMethodComment.
   */
  private Hashtable javaClasses;
  
  public JavaParser(Trace trace, IProject active, IProject[] sourcePrj){
  	super(trace, active, sourcePrj);
  	javaClasses = trace.getState().getJavaClasses();
  } 

  /**
   * Puts the classes of the trace nodes into their LogicalPackages.
   */
  public void setPackageClassRelation(){
    Hashtable pck = new Hashtable();
    Hashtable cls = new Hashtable();
    ArrayList nl = trace.getState().getModelNodeList();
    String prevPckClass = "";
    for(int i=0; i<nl.size(); i++){
      Node node = (Node)nl.get(i);
      String pckClassName = NameParser.getLongClassName(node);
      // Consecutive nodes of the same class are skipped, because a run of calls in one class only
      // needs processing once; a class that shows up again later is processed again and simply
      // overwrites its entry.
      if(pckClassName.equals(prevPckClass)){
        prevPckClass = pckClassName;
        continue;    
      }
      String lpn = NameParser.getLongPckageName(node);
      String lcn = NameParser.getLongClassName(node);
      // Labels with fewer than two dots give an empty package or class name, and those nodes are
      // left out of every table.
      if(!lpn.equals("") && !lcn.equals("")){
        LogicalPackage lp = (LogicalPackage)pck.get(lpn);
        if(lp==null){
          lp = new LogicalPackage(trace.getScenario().getSystem(), lpn);
          pck.put(lpn, lp);
        }
        // Assumes every node with a well-formed label carries a MethodElement; any other
        // behavioural element throws ClassCastException.
        ClassElement ce = ((MethodElement)node.getBehaviouralElement()).getClassElement();
        ce.setPackage(lp);
        cls.put(lcn, ce);
        classElements.put(ce.getName(), ce);
      }
      prevPckClass = pckClassName;
    }
    
    ArrayList pl = trace.getState().getPackageList();
    // Adds to the existing lists without checking for duplicates, so calling this twice lists each
    // package and class twice.
    pl.addAll(pck.values());
    ArrayList cl = trace.getState().getClassList();
    cl.addAll(cls.values());
  }

  /**
   * It adds inheritance information and the interface flag of each class.
   */
  public void setClassHierarchy(){
    String extension = "java";
    Enumeration en = classElements.elements();
    while(en.hasMoreElements()){
      ClassElement ce = (ClassElement)en.nextElement();
      IJavaElement element = createClassFromName(ce.getName(), extension);
      if(element==null) continue;
      if(element instanceof IMember){
         javaClasses.put(ce.getName(), element);
         ICompilationUnit cu = ((IMember)element).getCompilationUnit();
         // Only working copies are resolved to the original type; an element from any other
         // compilation unit is stored in javaClasses but gets no interface flag and no
         // superclasses.
         if(cu != null && cu.isWorkingCopy()){
           element = cu.getOriginal(element);
           if(element.getElementType()==IJavaElement.TYPE){
             IType type = (IType)element;
             try{
               ce.setInterfaceFlag(type.isInterface());
               ITypeHierarchy fHierarchy = type.newTypeHierarchy(new NullProgressMonitor());
               // Only superclasses, not interfaces, are linked, and only those that were also seen
               // in the trace and are therefore present in classElements.
               IType[] supers = fHierarchy.getAllSuperclasses(type);
               for(int k=0; k<supers.length; k++){
                 ClassElement sup = (ClassElement)classElements.get(supers[k].getFullyQualifiedName());
                 if(sup!=null){
                   ce.addSuperclass(sup);
                 }
               }
             }catch(JavaModelException jme){
             }
           }
         }
      }
    }
  }

  /**
   * Intentionally empty; the interface flag is already set in setClassHierarchy.
   */
  public void setClassIsInterface(){
  }

  /**
   * It adds ABSTRACT, FINAL, PUBLIC, PROTECTED, PRIVATE and STATIC properties, <br>
   * the constructor flag and the Javadoc description to the method elements.
   */
  public void setMethodAttribute(){
    ArrayList nl = trace.getState().getModelNodeList();
    Node node = null;
    String longClassName = null;
    IParent je = null;
    for(int i=0; i<nl.size(); i++){
      node = (Node)nl.get(i);
      longClassName = NameParser.getLongClassName(node);
      String methodName = NameParser.getShortMethodName(node);
      // A constructor node is labelled "<init>", but the Java model names constructors after their
      // class, so the short class name is used for matching.
      if(methodName.equalsIgnoreCase("<init>")){
        methodName = NameParser.getShortClassName(node);
      }
      je = (IParent)javaClasses.get(longClassName);
      if(je==null) continue;
      try{
        IJavaElement[] children = je.getChildren();
        for(int k=0; k<children.length; k++){
          IJavaElement child = children[k];
          // Matches by name only, so every overload of the method writes to the same MethodElement
          // and the last overload in source order determines the flags and description.
          if (!child.getElementName().equals(methodName)) continue;
          if(child.getElementType() == IJavaElement.METHOD){
            IMethod method = (IMethod)child;
            int flag = method.getFlags();
            MethodElement me  = (MethodElement)node.getBehaviouralElement();
            me.ABSTRACT = Flags.isAbstract(flag);
            me.FINAL = Flags.isFinal(flag);
            me.PRIVATE = Flags.isPrivate(flag);
            me.PROTECTED = Flags.isProtected(flag);
            me.PUBLIC = Flags.isPublic(flag);
            me.STATIC = Flags.isStatic(flag);
            me.setConstructorFlag(((IMethod)child).isConstructor());
            me.setDescription(JavaDocAccess.getJavaDocTextString(method, true));
          }
        }
      }catch(JavaModelException jme){
        SeatUtil.showMessage("Error occurredd when parsing Jva source code!");
      }
    }
  }

  /**
   *  Fills the Java class table from the system's class elements if it is still empty, then
   *  copies the modifiers, constructor flag and Javadoc of the found methods onto the model.
   */
  public void parseClassSource(){
  	// Runs only when the table is empty, so classes already resolved by setClassHierarchy block
  	// any further lookup here.
  	if(javaClasses.isEmpty()){
      String extension = "java";
      SoftwareSystem system = trace.getScenario().getSystem();
      Enumeration en = system.getModelElements();
      while(en.hasMoreElements()){
      	Object obj = en.nextElement();
      	if(obj instanceof ClassElement){
      		String className = ((ClassElement)obj).getName();
	        IJavaElement element = createClassFromName(className, extension);
	        if(element==null) continue;
	        if(element instanceof IMember){
	           javaClasses.put(className, element);
	        }
      	}
      }
  	}
  	setMethodAttribute();
  }
  
  /**
   * Gets Java documentation comment for the current class.
   */
  public static String getClassComment(Trace trace, String longClassName){
		Hashtable javaClasses = trace.getState().getJavaClasses();
    	IJavaElement je = (IJavaElement)javaClasses.get(longClassName);
    	if(je!=null && (je instanceof IMember)){
    		try{
    			return JavaDocAccess.getJavaDocTextString((IMember)je, true);
    		}catch(JavaModelException jme){
    			SeatUtil.showMessage("Error occurredd when parsing Jva source code!");
    			return "";
    		}
    	}
    	return "";	
  }
  
  /**
   * Gets Java documentation comment for the current method.
   */
  public static String getMethodComment(Trace trace, Node node){
		Hashtable javaClasses = trace.getState().getJavaClasses();
		String longClassName = NameParser.getLongClassName(node);
		String methodName = NameParser.getShortMethodName(node);
	  	// Unlike setMethodAttribute, "<init>" is not mapped to the class name here, so constructor
	  	// nodes always yield an empty string.
	  	IParent je = (IParent)javaClasses.get(longClassName);
	  	if(je!=null){
		    try{
		      IJavaElement[] children = je.getChildren();
		      for(int k=0; k<children.length; k++){
		        IJavaElement child = children[k];
		        if (!child.getElementName().equals(methodName)) continue;
		        if(child.getElementType() == IJavaElement.METHOD){
		          IMethod method = (IMethod)child;
		          return JavaDocAccess.getJavaDocTextString(method, true);
		        }
		      }
		      return "";
		    }catch(JavaModelException jme){
		      SeatUtil.showMessage("Error occurredd when parsing Jva source code!");
    			return "";
		    }
	  	}
	  	return "";
  }
  
  /**
   * Looks up the Java source file of a class in the active project and then in the source projects.
   * @param pckClassName the fully qualified class name
   * @return The IJavaElement created, or null if operation is unsuccessful. Parsers should handle this.
   */  
  private IJavaElement createClassFromName(String pckClassName, String extension){
    // For example, "a.b.C" becomes the relative path "a/b/C.java", looked up from the project root
    // rather than from a source folder.
    String pn = pckClassName.replace('.','/');                  
    Path p = new Path(pn);                                    
    p = (Path)p.addFileExtension("java");                    
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IResource project = root.findMember(activeProject.getFullPath());
    // Assumes the active project exists in the workspace; if findMember returns null, this line
    // throws.
    IFile file = ((IContainer)project).getFile(p);
    boolean found = false;
    if(!file.exists()){
      // The first source project that contains the file wins, and the active project is always
      // checked before any of them.
      for(int i=0; i<sourceProjects.length; i++){
        project = root.findMember(sourceProjects[i].getFullPath());
        file = ((IContainer)project).getFile(p);
        if(file.exists()){
          found = true;
          break;
        }
      }
    }else{
      found = true;
    }
    if(!found) return null;
    try{
      ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);
      // The element returned is taken from a new working copy, which is why setClassHierarchy maps
      // it back to its original.
      IJavaElement fInput = unit.getWorkingCopy(); // creates Java working copy
      if(fInput instanceof IParent){ // look for the type with the class's short name
        IParent classFile = (IParent)fInput;
        IJavaElement[] javaElements = classFile.getChildren();
        String className = NameParser.getShortClassName(pckClassName);
        for(int j=0; j<javaElements.length; j++){
          // Only top-level types are searched, so a nested class name never matches.
          if(javaElements[j].getElementName().equals(className)){
            return javaElements[j];
          }
        }
        return null;
      }      
    }catch(JavaModelException jme){
      return null;
    }
    return null;
  }

}
