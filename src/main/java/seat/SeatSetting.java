package seat;

import org.eclipse.ui.PlatformUI;

/**
 * used to cache some preference settings.
 */
public class SeatSetting {
	/** if trace light on */
	public static boolean isDecorateOn;
	/** display info */
	public static String decor;
	/** hidden flag */
	public static String hidden;

	/**
	 * static initilization.
	 */
	static {
		// The enabled-decorators preference is one workbench string; the trace light counts as on
		// only when its id appears with ":true".
		String decors = PlatformUI.getWorkbench().getPreferenceStore().getString(SeatUtil.TRACE_ENABLED_DECORATORS);
		isDecorateOn = decors.indexOf("seat.ui.decorator.TraceLightDecorator:true")!=-1;

		decor = SeatUtil.getStringSetting(SeatUtil.TRACE_DECORATION);
		// An empty stored value means the user never set it, so the plugin default is used
		// instead.
		if(decor.equals("")) 
			decor = SeatUtil.getDefaultSetting(SeatUtil.TRACE_DECORATION);

		// This block runs on first use of the class and needs the workbench and the plugin
		// preference store to exist by then.
		hidden = SeatUtil.getStringSetting(SeatUtil.TRACE_HIDDEN_FLAG);
		if(hidden.equals("")) 
			hidden = SeatUtil.getDefaultSetting(SeatUtil.TRACE_HIDDEN_FLAG);
	}

	/**
	 * update cached preferences.
	 * @param id <tt>String</tt>, key.
	 * @param update <tt>Object</tt>, update.
	 */
	public static void updateCachedPreference(String id, Object update) {
		// Only these three keys are cached; any other id is ignored, and update must be a String
		// for each of them.
		if(id.equals(SeatUtil.TRACE_ENABLED_DECORATORS)) {
			String decors = (String) update;
			isDecorateOn = decors.indexOf("seat.ui.decorator.TraceLightDecorator:true")!=-1;

		} else if(id.equals(SeatUtil.TRACE_DECORATION)) {
			decor = (String) update;

		} else if(id.equals(SeatUtil.TRACE_HIDDEN_FLAG)) {
			hidden = (String) update;
		}
	}

	/**
	 * get the cached preferences.
	 * @param id <tt>String</tt>, key.
	 * @return <tt>Object</tt>, value.
	 */
	public static Object getCachedPreference(String id) {
		// Callers get a Boolean for the decorators key, a String for the other two, and null for
		// any unknown id.
		Object retVal;

		if(id.equals(SeatUtil.TRACE_ENABLED_DECORATORS)) {
			retVal = new Boolean(isDecorateOn);

		} else if(id.equals(SeatUtil.TRACE_DECORATION)) {
			retVal = decor;

		} else if(id.equals(SeatUtil.TRACE_HIDDEN_FLAG)) {
			retVal = hidden;
		
		} else {
			retVal = null;
		}

		return retVal;
	}
}
