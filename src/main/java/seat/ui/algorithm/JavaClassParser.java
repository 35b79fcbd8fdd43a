package seat.ui.algorithm;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.ClassElement;
import seat.model.core.structure.LogicalPackage;
import seat.model.core.structure.MethodElement;

/**
 * Java class parser to determine package, class references, 
 * class interface, and method atributes.
 * Classes are loaded from the directories and jar archives of the 
 * active and source projects.
 * 
 * @see seat.ui.algorithm.Parser
 */

public class JavaClassParser extends Parser {
	/**
	 * Hashtable that will contain all defined class elements.
	 */
	private Hashtable classElements = new Hashtable();
	/**
	 * An arraylist of urls maintained to collect all directories and
	 * jar archives.
	 */
	private ArrayList urlList;
	/**
	 * A string the specifies the file extension that hold the target information.
	 */
	private String fileExtension;
	/**
	 * A string that specifies the name of the log file in which to report the files.
	 */
	private String logFile;
	/**
	 * Number of parsed classes.
	 */
	private int numberOfParsedClasses = 0;
	/**
	 * Number of parsed methods.
	 */
	private int numberOfMethods = 0;
	/**
	 * Vector of classes that not succesfully parsed
	 */
	private Vector errNotParsedClasses;

	/**
	 * Constructs a parser for the given trace.
	 * @param trace the micro trace to parse on.
	 * @param active the current active project.
	 * @param sourcePrj the set of source projects of the current active project.
	 * @see #setPackageClassRelation()
	 * @see #setClassHierarchy()
	 * @see #setClassIsInterface()
	 * @see #setMethodAttribute()
	 */
	public JavaClassParser(Trace trace, IProject active, IProject[] sourcePrj) {
		// numberOfParsedClasses is already 0 from its initialiser. The counters keep growing if
		// the same instance parses twice.
		super(trace, active, sourcePrj);
		numberOfParsedClasses = 0;
		fileExtension = ".class";
		logFile = "report.txt";
		errNotParsedClasses = new Vector();
	}

	/**
	 * Prints a summary of the parsed classes and methods.
	 * @see seat.ui.algorithm.Parser#hookMoreParsing()
	 */
	public void hookMoreParsing() {
		super.hookMoreParsing();
		// The summary is printed after the superclass hook has run.
		System.out.println("Number of classes parsed in the system  +    : " + numberOfParsedClasses);
		System.out.println("Number of methods parsed in the system  +    : " + numberOfMethods);
		System.out.println("Number of classes not successfully parsed: " + errNotParsedClasses.size());
		if (errNotParsedClasses.size() != 0) {
			System.out.println("The list of classes that are not parsed (not found):");
			for (int i = 0; i < errNotParsedClasses.size(); i++)
				System.out.println((String) errNotParsedClasses.get(i));
		}
	}

	/**
	 * Determining the base package for each found package name 
	 * and then create {@link seat.model.core.structure.LogicalPackage}
	 * to build up the package structure of the system
	 * 
	 * as specified by {@link seat.ui.algorithm.IParser}
	 * see {@link seat.ui.algorithm.IParser#setPackageClassRelation()}
	 *
	 * @see seat.ui.algorithm.IParser#setPackageClassRelation()
	 * @see seat.model.core.structure.LogicalPackage
	 */
	public void setPackageClassRelation() {
		// Packages are keyed by long package name and classes by long class name, so each one is
		// created only once no matter how many nodes mention it.
		Hashtable pck = new Hashtable();
		Hashtable cls = new Hashtable();

		ArrayList nl = trace.getState().getModelNodeList();
		String prevPckClass = "";
		for (int i = 0; i < nl.size(); i++) {
			Node node = (Node) nl.get(i);
			String pckClassName = NameParser.getLongClassName(node);
			// Only a node whose class differs from the node just before it is processed. For
			// example, the class sequence A, A, B, A processes nodes 1, 3 and 4; the hashtables
			// absorb the repeat of A.
			if (!(pckClassName.equals(prevPckClass))) {
				String lpn = NameParser.getLongPckageName(node);
				String lcn = NameParser.getLongClassName(node);
				// Nodes with an empty package or class name, such as classes in the default
				// package, are left out of both lists.
				if ((!lpn.equals("")) && (!lcn.equals(""))) {
                    // Retrieve package.
                    LogicalPackage lp = (LogicalPackage) pck.get(lpn);
                    if (lp == null) {
                        lp = new LogicalPackage(trace.getScenario().getSystem(), lpn);
                        pck.put(lpn, lp);
                    }
                    // This assumes every such node's behavioural element is a MethodElement. A
                    // class seen again under another node has its package set again.
                    ClassElement ce = ((MethodElement) node.getBehaviouralElement()).getClassElement();
                    ce.setPackage(lp);
                    cls.put(lcn, ce);
                    // This table is keyed by ce.getName(), which setClassHierarchy passes to
                    // Class.forName and uses to look up superclasses.
                    classElements.put(ce.getName(), ce);
                }
			}
			prevPckClass = pckClassName;
		}
		ArrayList pl = trace.getState().getPackageList();
		// The values are appended to the state's existing lists, so calling this twice adds
		// duplicates.
		pl.addAll(pck.values());
		ArrayList cl = trace.getState().getClassList();
		cl.addAll(cls.values());
	}

	/**
	 * Determining the references of a particular class.
	 * as specified by {@link seat.ui.algorithm.IParser}
	 * see {@link seat.ui.algorithm.IParser#setClassHierarchy()}
	 *
	 * @see seat.ui.algorithm.IParser#setClassHierarchy()
	 * @see seat.model.core.structure.ClassElement
	 */
	public void setClassHierarchy() {
		// The loader searches every directory and jar found under the active and source projects.
		URLClassLoader urlLoader = new URLClassLoader(getURL());

		Class currentClass;
		Class superClass;
		ClassElement ce;
		ClassElement superClassElem;

		Enumeration en = classElements.elements();
		while (en.hasMoreElements()) {
			ce = (ClassElement) en.nextElement();
			try {
				// second argument -> force initialisation
				currentClass = Class.forName(ce.getName(), true, urlLoader);
				superClass = currentClass.getSuperclass();

				// Only the direct superclass is linked, and interfaces are never linked. Object
				// and other platform superclasses are filtered out by the prefix test.
				if ((superClass != null)          
				        && (!(superClass.getName().startsWith("java."))) 
				        && (!(superClass.getName().startsWith("javax."))) 
				        && (!(superClass.getName().startsWith("org.")))) {
				        							
					// Superclasses in java., javax. and org. packages are ignored;
					// such classes are treated as stand-alones.

					superClassElem = (ClassElement) classElements.get(superClass.getName());

					// The superclass may not occur in the trace
					if (superClassElem != null) {
						superClassElem.addSubclass(ce);
						// The link is recorded in both directions, so subclass and superclass stay
						// consistent.
						ce.addSuperclass(superClassElem);
					}
				}
				// The interface flag is set here, which is why setClassIsInterface has nothing to
				// do.
				ce.setInterfaceFlag(currentClass.isInterface());
				setClassMethods(currentClass, ce);
				// Only classes that loaded are counted. Failures go to errNotParsedClasses, which
				// hookMoreParsing reports.
				numberOfParsedClasses++;
			} catch (ClassNotFoundException | LinkageError e) {
				// A missing dependency or a failing static initializer leaves just this class out.
				System.out.println("JavaClassParser: Cannot load class- " + ce.getName());
				errNotParsedClasses.add(ce.getName());
			}
		}
		// Closing the loader releases the jars it opened; the classes are no longer needed.
		try {
			urlLoader.close();
		} catch (IOException e) {
			System.out.println("JavaClassParser: Cannot close the class loader");
		}
	}

	/**
	 * Does nothing; the interface flag of a class is set in
	 * {@link #setClassHierarchy()}.
	 *
	 * @see seat.ui.algorithm.IParser#setClassIsInterface()
	 * @see seat.model.core.structure.ClassElement
	 **/
	public void setClassIsInterface() {
	}

	/**
	 * Marks the method elements of nodes whose label ends with
	 * <code>&lt;init&gt;</code> as constructors.
	 * as specified by {@link seat.ui.algorithm.IParser}
	 * see {@link seat.ui.algorithm.IParser#setMethodAttribute()}
	 *
	 * @see seat.ui.algorithm.IParser#setMethodAttribute()
	 */
	public void setMethodAttribute() {
		ArrayList nl = trace.getState().getModelNodeList();
		for (int i = 0; i < nl.size(); i++) {
			Node node = (Node) nl.get(i);
			if (node.getLabel().endsWith("<init>")) {
				((MethodElement) node.getBehaviouralElement()).setConstructorFlag(true);
			}
		}
	}

	/**
	 * Determines the name, and attributes of the methods within the given
	 * class.
	 */
	private void setClassMethods(Class currentClass, ClassElement classElem) {

		MethodElement methElem;

		String fullClassName = currentClass.getName();
		Method[] methods = currentClass.getDeclaredMethods();
		// Every declared method counts, even those that matched no trace node.
		numberOfMethods += methods.length;
		for (int j = 0; j < methods.length; j++) {
			// Matching is by "class.method" name only, so overloads all hit the first node with
			// that label and set its modifiers each time. The last overload processed wins.
			methElem = findMethodElement(fullClassName + "." + methods[j].getName());
			if (methElem != null) {
				int mod = methods[j].getModifiers();

				methElem.PUBLIC = Modifier.isPublic(mod);
				methElem.PRIVATE = Modifier.isPrivate(mod);
				methElem.PROTECTED = Modifier.isProtected(mod);
				methElem.STATIC = Modifier.isStatic(mod);
				methElem.ABSTRACT = Modifier.isAbstract(mod);
				methElem.FINAL = Modifier.isFinal(mod);
			}
		}
	}

	/**
	 * Obtains all possible URLs for the current active project and the
	 * source projects to load up <code>.jar</code> and <code>.class</code> files.
	 * @see java.lang.ClassLoader
	 */
	private URL[] getURL() {
		// Initialise
		urlList = new ArrayList();

		// The list is rebuilt from scratch on each call.
		findPotentialURL(activeProject.getLocation().toFile());
		for (int i = 0; i < sourceProjects.length; i++)
			findPotentialURL(sourceProjects[i].getLocation().toFile());
		return (URL[]) urlList.toArray(new URL[urlList.size()]);
	}

	/**
	 * Browses through a specified path and collects all URLs of jar 
	 * files and directories, and inserts them in urlList.
	 * <p>
	 * This method accepts a path to a directory and gets the list of its content.
	 * For a particular file, which represents a directory, run the method again with the
	 * sub-path. Files that are jar archives are added to urlList.
	 *
	 * @param dir a path to start browsing from.
	 */
	private void findPotentialURL(File dir) {
		// dir.list() returns null for something that is neither a readable directory nor a file,
		// such as a broken link, and the loop below then lists nothing.
		String[] files = dir.list();
		File currentFile = dir;

		try {
			if (currentFile.isDirectory()) {
				// Every directory is added, not just class-output folders, so the class loader
				// searches the whole project tree.
				urlList.add(currentFile.toURL());
			}
			for (int i = 0; files != null && i < files.length; i++) {
				currentFile = new File(dir, files[i]);
				if (currentFile.isFile()) {
					// Only .jar files are added. Other files, loose .class files included, are
					// reached through their enclosing directory's URL.
					if (currentFile.getName().endsWith(".jar"))
						urlList.add(currentFile.toURL());
				} else
					findPotentialURL(currentFile);
			}
		} catch (MalformedURLException e) {
			// A failed conversion abandons the rest of this directory's listing.
			System.out.println("JavaClassParser: Cannot convert path to URL- " + currentFile.getName());
		}
	}

	/**
	 * Finds <code>MethodElement</code> with a specified full qualified name.
	 */
	private MethodElement findMethodElement(String fullyQualfiedName) {

		// This is a linear scan per method, so the cost grows with the number of methods times the
		// number of nodes. It returns null when no label matches.
		ArrayList nl = trace.getState().getModelNodeList();
		for (int i = 0; i < nl.size(); i++) {
			Node node = (Node) nl.get(i);
			if (node.getLabel().equals(fullyQualfiedName))
				return (MethodElement) node.getBehaviouralElement();
		}
		return null;
	}
}
