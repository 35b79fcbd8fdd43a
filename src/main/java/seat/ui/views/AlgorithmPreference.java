/*
 * Builds one preference page per algorithm description contributed under "seat.algorithm" and
 * registers default values for their parameters. In createContents the page finds which algorithm
 * it shows by matching its title to an algorithm name. createFieldEditors then adds a text label
 * plus one field editor per parameter, chosen by the parameter's type string. Each parameter is
 * stored under the algorithm index, then "@#@", then the parameter ID, the same key format
 * AlgorithmAction.core reads back. The description array is static, so every page and the static
 * default setup share it.
 */
package seat.ui.views;

import java.util.StringTokenizer;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PathEditor;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import seat.SeatPlugin;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.Parameter;

/**
 * Algorithms preference page.
 */
public class AlgorithmPreference extends FieldEditorPreferencePage implements
									IWorkbenchPreferencePage {
	/**
	 * Loaded by the constructor, or on first use by setDefaultConfig(IPreferenceStore), and shared
	 * by every page instance.
	 */
	private static AlgorithmDescription[] algs;
	/**
	 * Position in algs of the algorithm this page edits; it stays 0 until createContents sets it
	 * from the page title.
	 */
	private int iAlgorithm;

	/**
	 * Label for algorithm names
	 */
	static class LabelFieldEditor extends FieldEditor {
		/**
		 * Shows the description text for the page; the do* methods below are empty, so this editor
		 * never reads or writes the preference store.
		 */
		private Label label;
		final AlgorithmPreference owner;

		public LabelFieldEditor(AlgorithmPreference preference, String value,
				Composite parent) {
			super("label", value, parent);
			owner = preference;
		}

		/**
		 * Keeps the label spanning the whole row when the page's column count changes.
		 */
		protected void adjustForNumColumns(int numColumns) {
			((GridData) label.getLayoutData()).horizontalSpan = numColumns;
		}

		protected void doFillIntoGrid(Composite parent, int numColumns) {
			label = getLabelControl(parent);
			GridData gridData = new GridData();
			gridData.horizontalSpan = numColumns;
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = false;
			gridData.verticalAlignment = GridData.CENTER;
			gridData.grabExcessVerticalSpace = false;
			label.setLayoutData(gridData);
		}

		public int getNumberOfControls() {
			return 1;
		}

		protected void doLoad() {
			//not storable
		}

		protected void doLoadDefault() {
			//not storable
		}

		protected void doStore() {
			//not storable
		}
	}

	/**
	 * Loads the algorithm list and registers defaults for every algorithm before any field editor
	 * is created, so the editors load the declared defaults.
	 */
	public AlgorithmPreference() {
		super(GRID);
		algs=AlgorithmDescription.findAll("seat.algorithm");
		setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());
		setDefaultConfig(getPreferenceStore());
	}

	/**
	 * Called from super.createContents, after createContents has set iAlgorithm. A parameter whose
	 * type matches none of the listed names, compared ignoring case, gets no editor.
	 */
	protected void createFieldEditors() {
		addField(new LabelFieldEditor(this, algs[iAlgorithm].getDescription(),
											getFieldEditorParent()));
		Parameter[] paras = algs[iAlgorithm].getParameters();
		// For example, index "3" and parameter ID "depth" give the key "3@#@depth".
		String algIndex = algs[iAlgorithm].getIndex() + "@#@";
		if (paras != null) {
			for (int j = 0; j < paras.length; j++) {
				if (paras[j].getType().equalsIgnoreCase("Boolean"))
					addField(new BooleanFieldEditor(algIndex + paras[j].getID(),
							paras[j].getName(), getFieldEditorParent()));
				else if (paras[j].getType().equalsIgnoreCase("Integer"))
					addField(new IntegerFieldEditor(algIndex + paras[j].getID(),
							paras[j].getName(), getFieldEditorParent()));
				else if (paras[j].getType().equalsIgnoreCase("String"))
					addField(new StringFieldEditor(algIndex + paras[j].getID(),
							paras[j].getName(), getFieldEditorParent()));
				else if (paras[j].getType().equalsIgnoreCase("Color"))
					addField(new ColorFieldEditor(algIndex + paras[j].getID(),
							paras[j].getName(), getFieldEditorParent()));
				else if (paras[j].getType().equalsIgnoreCase("Directory"))
					addField(new DirectoryFieldEditor(algIndex + paras[j].getID(),
							paras[j].getName(), getFieldEditorParent()));
				else if (paras[j].getType().equalsIgnoreCase("File"))
					addField(new FileFieldEditor(algIndex + paras[j].getID(),
							paras[j].getName(), getFieldEditorParent()));
				else if (paras[j].getType().equalsIgnoreCase("Path"))
					addField(new PathEditor(algIndex + paras[j].getID(),
							paras[j].getName(), "Please chhose a path",
							getFieldEditorParent()));
				else if (paras[j].getType().equalsIgnoreCase("Font"))
					addField(new FontFieldEditor(algIndex + paras[j].getID(),
							paras[j].getName(), getFieldEditorParent()));
			}
		}
	}
	
	/**
	 * Compares the page title with each algorithm name exactly and returns the first match, or -1
	 * when none matches.
	 */
	private int getAlgIndexByName(){
		String dialogTitle=getTitle();
		for(int i=0;i<AlgorithmPreference.algs.length;i++){
			if(AlgorithmPreference.algs[i].getName().equals(dialogTitle))
				return i;
		}
		return -1;
	}
	
	//collapses whitespace runs into single spaces
	private String formatString(String desc){
		StringTokenizer splits=new StringTokenizer(desc);
		StringBuffer wellform=new StringBuffer("");
		while(splits.hasMoreTokens())
			wellform.append(splits.nextToken()+" ");
		return wellform.toString();
	}

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent){
		// Must run before super.createContents, which calls createFieldEditors with this index;
		// when no name matches, the description and defaults are left as they are.
		iAlgorithm=getAlgIndexByName();
		if(iAlgorithm!=-1){
			getDescription();
			setDescription(algs[iAlgorithm].getDescription());
			setDefaultConfig(getPreferenceStore(),iAlgorithm);
			setVisible(true);
		}
		return super.createContents(parent);
	}

	/**
	 * Static, so defaults can be registered without a page; it loads algs on first use and then
	 * sets the defaults of every algorithm in turn.
	 */
	public static void setDefaultConfig(IPreferenceStore store) {
		if(algs==null)
			algs=AlgorithmDescription.findAll("seat.algorithm");
		for (int i = 0; i < algs.length; i++) {
			setDefaultConfig(store, i);
		}
	}

	/**
	 * Type names here are matched case-sensitively. A Boolean default is true only when its text
	 * is "true" in any case, so "yes" gives false. An Integer default that does not parse, such as
	 * "abc", falls back to 0. Color and Font use the JFace converter defaults and ignore the
	 * declared default text.
	 */
	private static void setDefaultConfig(IPreferenceStore store, int index) {
		String algIndex = algs[index].getIndex() + "@#@";
		Parameter[] paras = algs[index].getParameters();
		if (paras != null) {
			for (int j = 0; j < paras.length; j++) {
				if (paras[j].getType().equals("Boolean"))
					store.setDefault(algIndex + paras[j].getID(), paras[j]
							.getDefaultData().equalsIgnoreCase("true") ? true
							: false);
				else if (paras[j].getType().equals("Integer")) {
					try {
						store
								.setDefault(
										algIndex + paras[j].getID(),
										Integer.parseInt(paras[j]
												.getDefaultData()));
					} catch (NumberFormatException nfe) {
						store.setDefault(algIndex + paras[j].getID(), 0);
					}
				} else if (paras[j].getType().equals("String"))
					store.setDefault(algIndex + paras[j].getID(), paras[j]
							.getDefaultData());
				else if (paras[j].getType().equals("Color"))
					PreferenceConverter.setDefault(store, algIndex
							+ paras[j].getID(),
							PreferenceConverter.COLOR_DEFAULT_DEFAULT);
				else if (paras[j].getType().equals("Directory"))
					store.setDefault(algIndex + paras[j].getID(), paras[j]
							.getDefaultData());
				else if (paras[j].getType().equals("File"))
					store.setDefault(algIndex + paras[j].getID(), paras[j]
							.getDefaultData());
				else if (paras[j].getType().equals("Path"))
					store.setDefault(algIndex + paras[j].getID(), paras[j]
							.getDefaultData());
				else if (paras[j].getType().equals("Font"))
					PreferenceConverter
							.setDefault(store, algIndex + paras[j].getID(),
									PreferenceConverter.FONTDATA_DEFAULT_DEFAULT);
			}
		}
	}
}
