package seat;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.dialogs.DialogUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;

import seat.model.core.dynamic.Trace;
import seat.ui.tree.ITraceEditor;
import seat.ui.views.StatisView;

/**
 * utility class to provide caching and other features for SEAT framework.<p>
 * Indeed, it'a wrapper for extensive access of plugin preference store.
 */
public class SeatUtil {

  /**
   * These ids must match the view and page ids that the plugin declares, or finding and showing
   * views returns nothing.
   */
  public final static String VIEW_REOURCENAVIGATOR =
      "org.eclipse.ui.views.ResourceNavigator"; //$NON-NLS-1$

  public final static String VIEW_FILTER = "seat.ui.views.FilterView"; //$NON-NLS-1$
  public final static String VIEW_MODEL = "seat.ui.views.ModelView"; //$NON-NLS-1$
  public final static String VIEW_CONTROLPANEL = "seat.ui.views.ControlPanelView"; //$NON-NLS-1$
  public final static String VIEW_STATISTICS = "seat.ui.views.StatisView"; //$NON-NLS-1$
  public final static String VIEW_PATTERN = "seat.ui.views.PatternView"; //$NON-NLS-1$
  public final static String VIEW_UTILITY = "seat.ui.views.UtilityView"; //$NON-NLS-1$
  public final static String SEARCH_PAGE = "seat.ui.views.TraceSearchPage"; //$NON-NLS-1$

  public final static String ALGORITHM_EXTENSION_POINT =
      "seat.algorithm"; //$NON-NLS-1$

  // reserved extension id
  public static final int RESERVED_ALGIDX_UNSPECIFY = 0;
  /**
   * Algorithm indexes 0 to 4 are reserved, so contributed algorithms must not use them.
   */
  public static final int RESERVED_ALGIDX_FILTER = 1;
  public static final int RESERVED_ALGIDX_UTILITY = 2;
  public static final int RESERVED_ALGIDX_3 = 3;
  public static final int RESERVED_ALGIDX_4 = 4;

  // trace types
  public final static int TRACE_C = 1;
  /**
   * SeatExtra uses -1 for a trace type that is not yet set; these values start at 1.
   */
  public final static int TRACE_JAVA = 2;
  public static final int TRACE_OO = 3;
  public static final int TRACE_ROUTINE = 4;

  // color indexes
  public final static int COLOR_USERSELECT = 0;
  public final static int COLOR_UTILITY = 1;
  public final static int COLOR_PATTERN = 2;
  /**
   * The filter colour is index 8, not 3; indexes 3 to 7 are not assigned here.
   */
  public final static int COLOR_FILTER = 8;

  // preference keys
  public static final String TRACE_COLOR_HIDDEN            = "trace.col.hidden"; //$NON-NLS-1$

  public static final String TRACE_COLOR_USERSELECT        = "trace.col.user"; //$NON-NLS-1$
  public static final String TRACE_COLOR_PATTERN           = "trace.col.pattern"; //$NON-NLS-1$
  public static final String TRACE_COLOR_UTILITY           = "trace.col.utility"; //$NON-NLS-1$

  public static final String TRACE_DIRECTORY               = "trace.defaultdir"; //$NON-NLS-1$
  public static final String TRACE_TMP_DIRECTORY           = "trace.tmpdir"; //$NON-NLS-1$
  public static final String TRACE_COMPRESS                = "trace.compress"; //$NON-NLS-1$
  public static final String TRACE_COMPILER                = "trace.compiler"; //$NON-NLS-1$

  public static final String TRACE_SHOWFILTERED			   = "trace.showfiltered";	//show filtered nodes or not //$NON-NLS-1$
  public static final String TRACE_ICON    				   = "trace.iconmatrix";	//$NON-NLS-1$

  public static final String TRACE_UTILITY_HIDE			   = "trace.utility.hide";	//$NON-NLS-1$
  /**
   * The utility method list is stored as one string with each full name followed by ";".
   */
  public static final String TRACE_UTILITY_METHODLIST		 = "trace.utility.methodlist";	//$NON-NLS-1$

  public static final String TRACE_LONG_DECORATION			 = "trace.utility.long_decoration";	//$NON-NLS-1$
  public static final String TRACE_DECORATION   			 = "trace.utility.decoration";	//$NON-NLS-1$
  public static final String TRACE_REPETITION   			 = "trace.utility.repetition";	//$NON-NLS-1$
  public static final String TRACE_HIDDEN_FLAG  			 = "trace.utility.hiddenflag";	//$NON-NLS-1$
  /**
   * This is the workbench key for enabled decorators, not a plugin key, so it is read from the
   * workbench store.
   */
  public static final String TRACE_ENABLED_DECORATORS        = "ENABLED_DECORATORS"; //$NON-NLS-1$

  public static final String TRACE_ICON_ROOT               = "trace.icon.root"; //$NON-NLS-1$
  public static final String TRACE_ICON_CONTROL            = "trace.icon.control"; //$NON-NLS-1$
  public static final String TRACE_ICON_UITILITY           = "trace.icon.utility"; //$NON-NLS-1$
  public static final String TRACE_ICON_PATTERN            = "trace.icon.pattern"; //$NON-NLS-1$
  public static final String TRACE_ICON_PACKAGE            = "trace.icon.package"; //$NON-NLS-1$
  public static final String TRACE_ICON_CLASS              = "trace.icon.class"; //$NON-NLS-1$
  public static final String TRACE_ICON_METHOD             = "trace.icon.method"; //$NON-NLS-1$
  public static final String TRACE_ICON_FILE               = "trace.icon.file"; //$NON-NLS-1$
  public static final String TRACE_ICON_ROUTINE            = "trace.icon.routine"; //$NON-NLS-1$
  public static final String TRACE_ICON_SUBSYSTEM          = "trace.icon.subsystem"; //$NON-NLS-1$

  //property ids of <tt>Trace</tt> in property view
  public final static String PROPERTY_TRACE_NODES           = "seat.property.trace_nodes"; //$NON-NLS-1$
  public final static String PROPERTY_TRACE_GRAPH           = "seat.property.trace_graph"; //$NON-NLS-1$
  public final static String PROPERTY_TRACE_COMPRESSED      = "seat.property.trace_compressed"; //$NON-NLS-1$
  public final static String PROPERTY_TRACE_LOADTIME        = "seat.property.trace_loadtime"; //$NON-NLS-1$
  public final static String PROPERTY_TRACE_PATTERNS        = "seat.property.trace_patterns"; //$NON-NLS-1$
  public final static String PROPERTY_TRACE_SOURCE          = "seat.property.trace_source"; //$NON-NLS-1$
  public final static String PROPERTY_TRACE_TYPE            = "seat.property.trace_type"; //$NON-NLS-1$
  public final static String PROPERTY_TRACE_PACKAGE        = "seat.property.trace_package"; //$NON-NLS-1$
  public final static String PROPERTY_TRACE_CLASS           = "seat.property.trace_class"; //$NON-NLS-1$

  //property ids of <tt>InvocationNode</tt> in property view
  public final static String PROPERTY_NAME                  = "seat.property.method_name"; //$NON-NLS-1$
  public final static String PROPERTY_FULLNAME              = "seat.property.method_fullname"; //$NON-NLS-1$
  public final static String PROPERTY_TYPE                  = "seat.property.method_type"; //$NON-NLS-1$
  public final static String PROPERTY_NPARENTS              = "seat.property.nparents_type"; //$NON-NLS-1$
  public final static String PROPERTY_NCHILDREN             = "seat.property.nchildren"; //$NON-NLS-1$
  public final static String PROPERTY_SCOPE                 = "seat.property.method_scope"; //$NON-NLS-1$
  public final static String PROPERTY_PARENT                = "seat.property.method_parent"; //$NON-NLS-1$
  public final static String PROPERTY_CHILDREN              = "seat.property.method_children"; //$NON-NLS-1$
  public final static String PROPERTY_LEVEL                 = "seat.property.method_level"; //$NON-NLS-1$
  public final static String PROPERTY_LINENO                = "seat.property.method_lineno"; //$NON-NLS-1$
  public final static String PROPERTY_DESCRIPTION           = "seat.property.method_decription"; //$NON-NLS-1$

  /**
   * These are pixel widths for the image, text and bar columns of a method row.
   */
  public static final int METHOD_IMAGE_WIDTH     = 25;
  public static final int METHOD_TEXT_WIDTH      = 100;
  public static final int METHOD_BAR_WIDTH       = 13;

  public static final int IMG_DEFAULT            = 0;
  public static final int IMG_ROOT               = 1;
  public static final int IMG_CLASS              = 2;
  public static final int IMG_METHOD             = 3;
  public static final int IMG_UTILITY            = 4;
  public static final int IMG_PATTERN            = 5;
  public static final int IMG_UTILITY_PATTERN    = 6;
  public static final int IMG_FILTERED		   = 7;
  public static final int IMG_REPETITION		   = 8;

  /**
   * Algorithm images start at 101 so they cannot collide with the built-in image ids 0 to 8.
   */
  public static final int IMG_ALGORITHM1         = 101;
  public static final int IMG_ALGORITHM2         = 102;
  public static final int IMG_ALGORITHM3         = 103;
  public static final int IMG_ALGORITHM4         = 104;
  public static final int IMG_ALGORITHM5         = 105;
  public static final int IMG_ALGORITHM6         = 106;
  public static final int IMG_ALGORITHM7         = 107;
  public static final int IMG_ALGORITHM8         = 108;
  public static final int IMG_ALGORITHM9         = 109;
  public static final int IMG_ALGORITHM10        = 110;

  /**
   * These markers start with "_~" so they stay apart from real trace names.
   */
  public static final String TRACE_NULL          = "_~null"; //$NON-NLS-1$
  public static final String TRACE_INACTIVE      = "_~inactive"; //$NON-NLS-1$
  public static final String TRACE_NONAME        = "_~noname"; //$NON-NLS-1$

  public static final String SPACE_SEPARATOR = "#"; //$NON-NLS-1$

  /**
   * getter for <tt>SeatPlugin</tt> preference store.
   * @return <tt>IPreferenceStore</tt>, preference store.
   */
  public static IPreferenceStore getPluginPreferenceStore() {
    return SeatPlugin.getDefault().getPreferenceStore();
  }

  /**
   * get default trace path from in preference store.
   * @return <tt>String</tt>, default trace path.
   */
  public static String getDefaultTracePath() {
    // Returns an empty string if no directory was stored and there is no default.
    return SeatUtil.getPluginPreferenceStore().getString(SeatUtil.TRACE_DIRECTORY);
  }

  /**
   * get preferred settings.
   * @param id <tt>String</tt>, key.
   * @return <tt>String</tt>, settings.
   */
  public static String getStringSetting(String id) {
    return SeatUtil.getPluginPreferenceStore().getString(id);
  }

  /**
   * get default settings.
   * @param id <tt>String</tt>, key.
   * @return <tt>String</tt>, settings.
   */
  public static String getDefaultSetting(String id) {
    return SeatUtil.getPluginPreferenceStore().getDefaultString(id);
  }

  /**
   * get preferred setting in <tt>boolean</tt> format.
   * @param id <tt>String</tt>, key.
   * @return <tt>boolean</tt>, settings.
   */
  public static boolean getBooleanSetting(String id) {
    return SeatUtil.getPluginPreferenceStore().getBoolean(id);
  }

  /**
   * get preferred colour setting.
   * @param id <tt>String</tt>, key.
   * @return <tt>Color</tt>, settings.
   */
  public static Color getColorSetting(String id) {
    return new Color(Display.getDefault(), PreferenceConverter.getColor(getPluginPreferenceStore(), id));
  }

  /**
   * get preferred setting in <tt>int</tt> format.
   * @param id <tt>String</tt>, key.
   * @return <tt>int</tt>, settings.
   */
  public static int getIntegerSetting(String id) {
    return SeatUtil.getPluginPreferenceStore().getInt(id);
  }

  /**
   * set the preference.
   * @param id <tt>String</tt>, key.
   * @param i <tt>int</tt>, value.
   */
  public static void setIntegerSetting(String id, int i) {
    // setValue on the store fires a property change when the value changes.
    SeatUtil.getPluginPreferenceStore().setValue(id, i);
  }

  /**
   * add a method the utility sets to the preference.
   * @param methodFullName <tt>String</tt>, full name.
   */
  public static void addToUtilityDepot(String methodFullName) {
    IPreferenceStore store = getPluginPreferenceStore();
    String utilityString = store.getString(TRACE_UTILITY_METHODLIST);
    // The name is looked up as a whole entry, between ";" separators, so with "a.b.run;" stored,
    // "a.b.r" is still added.
    // Each name added ends with ";", the same format createListString produces.
    if(!isListEntry(utilityString, methodFullName)) utilityString += (methodFullName + ";"); //$NON-NLS-1$
    Assert.isNotNull(utilityString);
    store.setValue(TRACE_UTILITY_METHODLIST, utilityString);
  }

  /**
   * tell whether a name is a whole entry of a list in which every entry ends with ";".
   * @param list <tt>String</tt>, e.g. <tt>a.B.run;a.B.stop;</tt>.
   * @param name <tt>String</tt>, the name looked for; <tt>a.B.r</tt> is no entry of the list above.
   * @return <tt>boolean</tt>, true when name is one of the entries.
   */
  public static boolean isListEntry(String list, String name) {
    return (";" + list).indexOf(";" + name + ";") != -1;
  }

  /**
   * get image structure.
   * @param name <tt>String</tt>, name of the image.
   * @return <tt>ImageDescriptor</tt>, image structure.
   */
  public static ImageDescriptor getImageDescriptor(String name) {
    // Unlike SeatPlugin.getImageDescriptor, name is relative to the plugin root, so it must
    // include any folder, for example "icons/x.gif".
    String iconPath = ""; //$NON-NLS-1$
    try {
      SeatPlugin plugin = SeatPlugin.getDefault();
      URL installURL = plugin.getBundle().getEntry("/");
      URL url = new URL(installURL, iconPath + name);
      return ImageDescriptor.createFromURL(url);
    }
    catch (MalformedURLException e) {
      return ImageDescriptor.getMissingImageDescriptor();
    }
  }

  /**
   * get current workbench shell.
   * @return <tt>Shell</tt>, current shell.
   */
  public static Shell getWorkbenchShell() {
    // With no active window, such as during startup or from a non-UI thread,
    // getActiveWorkbenchWindow() is null and this throws.
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
  }

  public static ViewPart getView(String viewId){
    // The cast assumes the view with this id is a ViewPart; findView returns null if the view is
    // not open.
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().
        getActivePage();
    return (ViewPart) page.findView(viewId);
  }

  /**
   * get editor which edits this trace.
   * @param byTrace <tt>Trace</tt>, trace.
   * @return <tt>IEditorPart</tt>, editor of the trace, or <tt>null</tt> if none.
   */
  public static IEditorPart getEditor(Trace byTrace) {
    IEditorPart edit;
    Trace contained;

    IWorkbenchPage page = PlatformUI.getWorkbench().
        getActiveWorkbenchWindow().getActivePage();
    // Only editors in the active page are searched.
    IEditorReference[] refer = page.getEditorReferences();
    contained = null;

    for(int i=0;i<refer.length;i++) {
      // getEditor(true) restores editors that have not been created yet, so this may instantiate
      // them.
      edit = refer[i].getEditor(true);
      if(edit instanceof ITraceEditor) {
        contained = ((ITraceEditor)edit).getTrace();
        // The match is by identity, not equals, so only the same Trace object counts.
        if(contained == byTrace) {
          return edit;
        }
      }
    }
    return null;
  }

  public static IEditorPart getActiveEditor() {
    // Returns null when there is no active page, but a missing active window still throws.
    if(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()==null)
      return null;
    return
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().
        getActiveEditor();
  }

  public static IEditorPart getOpenedEditor() {
    // Only the first workbench window is consulted, whichever window is active.
    IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
    if(windows != null && windows.length > 0) {
      if(windows[0].getActivePage()==null)
        return null;
      return windows[0].getActivePage().getActiveEditor();
    }
    return null;
  }

  public static void openTraceEditor(IFile file) {
    IWorkbenchPage page = PlatformUI.getWorkbench().
        getActiveWorkbenchWindow().getActivePage();
    if(page == null)
      return;

    try {
      // This always opens the file with the partial tree editor id, whatever the file's default
      // editor is.
      page.openEditor(new FileEditorInput(file), "seat.ui.tree.partial.PartialTreeEditor");
    }
    catch(PartInitException e) {
      // The open failure is shown in an error dialog and is not rethrown.
      DialogUtil.openError(PlatformUI.getWorkbench().
          getActiveWorkbenchWindow().getShell(),
          IDEWorkbenchMessages.OpenSystemEditorAction_dialogTitle, //$NON-NLS-1$
                           e.getMessage(), e);
    }
  }

  public static IViewPart findOpenedView(String id) {
    IViewPart view;
    IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
    if(windows != null && windows.length > 0) {
      IWorkbenchPage page;
      if(windows[0].getActivePage()==null)
        return null;

      page = windows[0].getActivePage();
      if(page == null)
        return null;

      // An open view is brought to the front; otherwise showView opens it, and null is returned if
      // it cannot be created.
      view = page.findView(id);
      if(view!=null) {
        page.bringToTop(view);
        return view;
      }
      else {
        try {
          view = page.showView(id);
          return view;
        }
        catch(PartInitException e) {
          return null;
        }
      }
    }

    return null;
  }

  /**
   * Shows the view with this id and makes it current.
   */
  public static IViewPart switchToView(String id) {
    return findOpenedView(id);
  }

  public static IViewPart findView(String id) {
    IViewPart retVal;
    IWorkbenchPage page = PlatformUI.getWorkbench().
        getActiveWorkbenchWindow().getActivePage();
    if(page == null)
      return null;

    // Unlike findOpenedView, this never opens or activates the view.
    retVal = page.findView(id);
    return retVal;
  }

  public static IViewPart findViewIfOpened(String id) {
    IWorkbenchPage activePage;
    activePage = PlatformUI.getWorkbench().
        getActiveWorkbenchWindow().getActivePage();
    if(activePage == null)
      return null;

    return activePage.findView(id);
  }

  public static void refreshStatisViewIfOpened() {
    // The cast needs the statistics view id to belong to a StatisView; null means the view is not
    // open.
    StatisView statis = (StatisView) findView(SeatUtil.VIEW_STATISTICS);
    if(statis!=null) {
      statis.refresh();
    }
  }

  public static void refreshPropertyViewIfOpened() {
    PropertySheet prop = (PropertySheet) findView(IPageLayout.ID_PROP_SHEET);
    if(prop!=null) {
      IPage page = prop.getCurrentPage();
      // The property sheet may be showing a page of another type, which is left alone.
      if(page instanceof PropertySheetPage)
        ((PropertySheetPage)page).refresh();
    }
  }

  public static void hideView(String id) {
    IWorkbenchPage page = PlatformUI.getWorkbench().
        getActiveWorkbenchWindow().getActivePage();
    if(page == null)
      return;

    IViewPart f = page.findView(id);

    // Hiding a view that is not open does nothing.
    if(f == null)
      return;

    page.hideView(f);
  }

  public static void setStatusMessage(IEditorPart editor, String msg) {
    IStatusLineManager status =
        editor.getEditorSite().getActionBars().getStatusLineManager();
    status.setMessage(msg);
  }

  public static void setStatusMessage(String msg) {
    // With no editor active in the first window, the message goes to that window's status line.
    IEditorPart editor = getOpenedEditor();
    IStatusLineManager status = (editor == null) ?
        ((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getStatusLineManager() :
        editor.getEditorSite().getActionBars().getStatusLineManager();
    status.setMessage(msg);
  }

  public static String createListString(String[] items) {
    int i;
    StringBuffer path = new StringBuffer(""); //$NON-NLS-1$
    // Every item gets a trailing ";", for example {"a","b"} gives "a;b;". An empty array gives "".
    for(i=0;i<items.length;i++) {
      path.append(items[i]);
      path.append(";"); //$NON-NLS-1$
    }
    return path.toString();
  }

  public static void showMessage(String message) {
    // A null parent shell lets the dialog open without a workbench window.
    MessageDialog.openInformation(null,
                                  "Message Window", message); //$NON-NLS-1$
  }

  /**
   * remove an identitical object inside an array list.<p>
   * @param object <tt>Object</tt>, object.
   * @param list <tt>List</tt>, list.
   */
  public static boolean removeIfInside(Object object, List list) {
    // Only the first equal element is removed. Elements are compared with next.equals, so a null
    // element in the list throws.
    Iterator it = list.iterator();
    Object next;
    while(it.hasNext()) {
      next = it.next();
      if(next.equals(object)) {
        // Removing through the list is fine here only because the method returns right away,
        // before it.next() is called again.
        list.remove(next);
        return true;
      }
    }
    return false;
  }
}
