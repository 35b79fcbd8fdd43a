/*
 * Links a recorded execution trace to Java source in the Eclipse workspace. Node labels are split
 * into package, class and method names, and classes are grouped into packages. Each class's source
 * type is then located in a project, and its superclasses, interface flag, method modifiers and
 * Javadoc are copied onto the model elements. Parsing runs on a background thread in a fixed
 * order, each step reading what the previous step stored in the classElements and javaClasses
 * tables. When it ends, registered listeners are notified on the SWT display thread with the table
 * of resolved Java elements.
 */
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
import org.eclipse.core.runtime.IProgressMonitor;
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
import org.eclipse.swt.widgets.Display;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.ClassElement;
import seat.model.core.structure.LogicalPackage;
import seat.model.core.structure.MethodElement;

public class JavaParsing implements IParsing
{
	private Trace trace;
	private IProject[] sourceProjects;
	private IProject activeProject;
	/**
	 * Class elements keyed by their name, filled by setPackageClassRelation and read by
	 * setClassHierarchy, so it must be filled first.
	 */
	private Hashtable classElements=new Hashtable();
	/**
	 * Resolved Java elements keyed by long class name, taken from the trace state. It is filled by
	 * setClassHierarchy and read by setMethodAttribute, getMethodComment and the event sent to
	 * listeners.
	 */
	private Hashtable javaClasses;

	private ArrayList parseListeners = new ArrayList();
	
	/**
	 * Runs the parsing steps away from the UI thread.
	 */
	static class ParserThread extends Thread
	{
		final JavaParsing parsing;
		
		ParserThread(JavaParsing parsing)
		{
			this.parsing = parsing;
		}
		
		public void run()
		{
			long startTime=0;
			long endTime=0;
			
			startTime=System.currentTimeMillis();
			// Order matters: each step reads the tables the previous step fills, so reordering
			// leaves the later lookups empty.
			parsing.setPackageClassRelation();
			parsing.setClassHierarchy();
			parsing.setClassIsInterface();
			parsing.setMethodAttribute();
			endTime=System.currentTimeMillis();
			// Elapsed milliseconds become seconds and are added to the existing load time, e.g.
			// 2500 ms adds 2.5.
			parsing.trace.getState().setLoadTime(parsing.trace.getState().getLoadTime()+(float)((endTime-startTime)/1000.0));
			
			// Listeners are called through asyncExec so they run on the SWT display thread, where
			// they can touch widgets.
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					parsing.notifyListener();
				}
			});
		}
	}
	
	
	public JavaParsing(Trace trace)
	{
		this.trace=trace;
		activeProject=trace.getState().getActiveProject();
		sourceProjects=trace.getState().getProjects();
		// A null project list becomes empty, so the fallback search in createFromName runs zero
		// times.
		if (sourceProjects==null) sourceProjects=new IProject[0];
		javaClasses=trace.getState().getJavaClasses();
	}
	
	public void parse()
	{
		// Returns at once; results arrive through the parse listeners.
		ParserThread pt=new ParserThread(this);
		pt.start();
	}
	
	public void setPackageClassRelation()
	{
		// Go through all nodes.
		Hashtable pck=new Hashtable();
		Hashtable cls=new Hashtable();
		ArrayList nl=trace.getState().getNodeFinalList();
		Node node;
		String pckClassName;
		String prevPckClass="";
		for (int i=0;i<nl.size();i++)
		{
			node=(Node)nl.get(i);
			pckClassName=NameParsing.getLongClassName(node);
			// Only consecutive nodes of the same class are skipped here; repeats further apart are
			// merged by the tables keyed by name.
			if (!pckClassName.equals(prevPckClass))
			{
				// For label "a.b.C.m", lpn is "a.b" and lcn is "a.b.C"; a label with fewer than
				// two dots yields "" and the node is ignored.
				String lpn=NameParsing.getLongPckageName(node);
				String lcn=NameParsing.getLongClassName(node);
				if ((!lpn.equals(""))&&(!lcn.equals("")))
				{
					// One LogicalPackage per package name, reused for every later class of that
					// package.
					LogicalPackage lp=(LogicalPackage)pck.get(lpn);
					if (lp==null) 
					{	
						lp=new LogicalPackage(trace.getScenario().getSystem(),lpn);
						pck.put(lpn,lp);
					}
					// The behavioural element of each node is taken to be a MethodElement.
					ClassElement ce=((MethodElement)node.getBehaviouralElement()).getClassElement();
					ce.setPackage(lp);
					cls.put(lcn,ce);
					classElements.put(ce.getName(),ce);
				}
			}
			prevPckClass=pckClassName;
		}
		
		// Store packages.
		ArrayList pl=trace.getState().getPackageList();
		pl.addAll(pck.values());
		// Store classes.
		ArrayList cl=trace.getState().getClassList();
		cl.addAll(cls.values());
	}
	
	public void setClassHierarchy()
	{
		String extension="java";
		// Go through all classes.
		Enumeration elements=classElements.elements();
		while (elements.hasMoreElements())
		{
			ClassElement ce=(ClassElement)elements.nextElement();
			// Parse
			IJavaElement element=createFromName(ce.getName(),extension);
			// Classes without a source file in the searched projects, or not resolved to a member,
			// get no hierarchy and stay out of javaClasses, so setMethodAttribute later skips
			// their nodes.
			if ((element==null)||(!(element instanceof IMember))) continue;
			javaClasses.put(ce.getName(),element); // Add to HashTable.
			ICompilationUnit cu=((IMember)element).getCompilationUnit();
			if (cu==null) continue;
			if (!cu.isWorkingCopy()) continue;
			// Only working copies reach here; getOriginal maps the element back to the underlying
			// compilation unit so the hierarchy is built on it.
			element=cu.getOriginal(element);
			if (element.getElementType()!=IJavaElement.TYPE) continue;
			IType type=(IType)element;
			try
			{
				ce.setInterfaceFlag(type.isInterface());
				// Build the hierarchy.
				IProgressMonitor progressMonitor= new NullProgressMonitor();
				ITypeHierarchy fHierarchy=type.newTypeHierarchy(progressMonitor);
				IType[] supers=fHierarchy.getAllSuperclasses(type);
				for (int k=0;k<supers.length;k++)
				{
					// Only superclasses that also appear in the trace are linked; any other
					// superclass is dropped.
					ClassElement sup=(ClassElement)classElements.get(supers[k].getFullyQualifiedName());
					if (sup!=null) ce.addSuperclass(sup);
				}			
			}
			catch (JavaModelException e){ continue;}
		}
	}
	
	public void setClassIsInterface()
	{
		return;
	}
	
	public void setMethodAttribute()
	{
		ArrayList nl=trace.getState().getNodeFinalList();
		Node node=null;
		String longClassName=null;
		IParent je=null;
		for (int i=0;i<nl.size();i++)
		{
			node=(Node)nl.get(i);
			longClassName=NameParsing.getLongClassName(node);
			// handle <init> method name.
			String methodName=NameParsing.getShortMethodName(node);
			// Trace labels name constructors "<init>" while JDT names them after the class, so the
			// short class name is matched instead.
			if (methodName.equalsIgnoreCase("<init>")) 
		    methodName=NameParsing.getShortClassName(node);
			je=(IParent)javaClasses.get(longClassName);
			if (je==null) continue;
			try
			{
				IJavaElement[] children=je.getChildren();
				for (int k=0;k<children.length;k++)
				{
					IJavaElement child=children[k];
					// Matching is by name only; with overloads every same-named method writes to
					// the same MethodElement, so the last one in source order wins.
					if (child.getElementName().equals(methodName))
					{
						if (child.getElementType()==IJavaElement.METHOD) 
						{
							IMethod method=(IMethod)child;
							int flag=method.getFlags();
							MethodElement me=(MethodElement)node.getBehaviouralElement();
							me.ABSTRACT=Flags.isAbstract(flag);
							me.FINAL=Flags.isFinal(flag);
							me.PRIVATE=Flags.isPrivate(flag);
							me.PROTECTED=Flags.isProtected(flag);
							me.PUBLIC=Flags.isPublic(flag);
							me.STATIC=Flags.isStatic(flag);
							me.setConstructorFlag(((IMethod)child).isConstructor());
							me.setDescription(JavaDocAccess.getJavaDocTextString(method,true));
						}
					}
				}
			}
			catch (JavaModelException e)
			{
				// A failure for one node is reported and the loop moves on to the next node.
				SeatUtil.showMessage("Error occurredd when parsing Jva source code!");
			}
		}
	}
	
	/**
	 * Returns the Javadoc of the first same-named method in the node's class, or "" when the class
	 * was not resolved or no method matches; unlike setMethodAttribute it does not map "<init>".
	 */
	private String getMethodComment(Node node)
	{
		String longClassName=NameParsing.getLongClassName(node);
		String methodName=NameParsing.getShortMethodName(node);
		IParent je=(IParent)javaClasses.get(longClassName);
		if (je==null) return "";
		try
		{
			IJavaElement[] children=je.getChildren();
			for (int k=0;k<children.length;k++)
			{
				IJavaElement child=children[k];
				if (child.getElementName().equals(methodName))
				{
					if (child.getElementType()==IJavaElement.METHOD) 
					{
						IMethod method=(IMethod)child;
						return JavaDocAccess.getJavaDocTextString(method,true);
					}
				}
			}
			return "";
		}
		catch (JavaModelException e)
		{
			SeatUtil.showMessage("Error occurredd when parsing Jva source code!");
			return "";
		}
	}

	
	/**
	 * Looks up the class in the given table and returns its Javadoc text, or "" when it is
	 * missing, not a member, or reading fails.
	 */
	public static String getClassComment(Hashtable javaClasses,String longClassName)
	{
		IJavaElement je=(IJavaElement)javaClasses.get(longClassName);
		if ((je==null)||(!(je instanceof IMember))) return "";
		try
		{
			return JavaDocAccess.getJavaDocTextString((IMember)je,true);
		}
		catch (JavaModelException e)
		{
			SeatUtil.showMessage("Error occurredd when parsing Jva source code!");
			return "";
		}
	}
	
	
	private IJavaElement createFromName(String pckClassName,String extension)
	{		
		// create the path from the string
		String pathName=pckClassName.replace('.','/');
		Path path= new Path(pathName);
		path=(Path)path.addFileExtension("java");
		
		// Search the active project first.
		IWorkspaceRoot root=ResourcesPlugin.getWorkspace().getRoot();
		IResource project=root.findMember(activeProject.getFullPath());
		IFile file=((IContainer)project).getFile(path);
		boolean found=false;
		// The active project wins; the other projects are tried in order and the first that has
		// the file is used.
		if (!file.exists()) 
		{
			for (int i=0;i<sourceProjects.length;i++)
			{
				project=root.findMember(sourceProjects[i].getFullPath());
				file=((IContainer)project).getFile(path);
				if (file.exists()) 
				{
					found=true;
					break;
				}
			}
		}
		else found=true;
		
		if (!found) return null;
	
		try
		{
			ICompilationUnit unit=JavaCore.createCompilationUnitFrom(file);
			// The element is taken from a working copy, which setClassHierarchy relies on when it
			// checks isWorkingCopy.
			IJavaElement workingCopy=unit.getWorkingCopy();
			
			if (workingCopy instanceof IParent)
			{
				IParent parent=(IParent) workingCopy;
				IJavaElement[] javaElements= parent.getChildren();
				String className=NameParsing.getShortClassName(pckClassName);
				for (int j=0;j<javaElements.length;j++)
				{
					// Only top-level children of the unit are compared with the short class name,
					// so a nested class is not found and null is returned.
					if (javaElements[j].getElementName().equals(className)) return javaElements[j];
				}
				return null;
			}
		}
		catch(JavaModelException e){return null;}
		
		return null;
	}
	
	
	/**
	 * Adds this listener to the array of listeners that have to
	 * be notified, once parsing is done.
	 * @param listener which has to be added
	 */
	public void addParseListener(ParseListener listener)
	{
		// Duplicate and null listeners are ignored, so each listener is called at most once per
		// parse.
		if (parseListeners.contains(listener)) return;
		if (listener != null)
		{
			parseListeners.add(listener);
		}
	}
	
	/**
	 * Called when parsing is done. All registered listeners are notified,
	 * that the parser has finished his work.
	 */
	final void notifyListener()
	{
		for (int i = 0; i < parseListeners.size(); i++)
		{
			ParseListener listener = (ParseListener) parseListeners.get(i);
			// Each listener gets its own event whose source is the trace, not this parser,
			// carrying the javaClasses table.
			listener.sourceParsed(new SourceParseEvent(trace, javaClasses));
		}
	}

}
