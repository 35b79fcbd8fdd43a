package seat;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.AlgorithmList;
import seat.ui.views.AlgorithmPreference;
import seat.ui.views.DecorationPreference;
import seat.ui.views.IconPreference;
import seat.ui.views.TracePreference;
import seat.ui.views.UtilityPreference;

/**
 * The main plugin class to be used in the desktop.
 */
public class SeatPlugin extends AbstractUIPlugin {
  //The shared instance.
  private static SeatPlugin plugin;
  //Resource bundle.
  private ResourceBundle resourceBundle;
  // extra information
  private SeatExtra extra = new SeatExtra();
  // colours of the trace editor pages, by preference key
  private SeatColorRegistry colorRegistry;

  /**
   * The constructor.
   */
  public SeatPlugin() {
    super();
    // The shared instance is set before the bundle is loaded, so getDefault() returns this object
    // even when the bundle is missing.
    plugin = this;
    try {
      resourceBundle = ResourceBundle.getBundle(
          "org.kbre.seat.SeatPluginResources");
    }
    catch (MissingResourceException x) {
      // A missing bundle is allowed; getResourceString then returns keys unchanged instead of
      // failing.
      resourceBundle = null;
    }
  }

  /**
   * Returns the shared instance.
   */
  public static SeatPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns the shared workspace.
   */
  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

  /**
   * Returns a resource string corresponding to the specified key.
   */
  public static String getResourceString(String key) {
    // This needs the plugin to be constructed first; before that getDefault() is null and this
    // throws.
    ResourceBundle bundle = SeatPlugin.getDefault().getResourceBundle();
    try {
      // A null bundle or an unknown key both give back the key itself, so callers always get a
      // non-null string for a non-null key.
      return (bundle != null) ? bundle.getString(key) : key;
    }
    catch (MissingResourceException e) {
      return key;
    }
  }

  /**
   * Returns a resource bundle reference.
   */
  public ResourceBundle getResourceBundle() {
    return resourceBundle;
  }

  /**
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeDefaultPreferences
   */
  protected void initializeDefaultPreferences(IPreferenceStore store) {
    // Every preference page registers its defaults before the superclass call, so getDefaultString
    // lookups in SeatUtil and SeatSetting find values.
    TracePreference.setDefaultConfig(store);
    DecorationPreference.setDefaultConfig(store);
    IconPreference.setDefaultConfig(store);
    UtilityPreference.setDefaultConfig(store);
    AlgorithmPreference.setDefaultConfig(store);
    // keys read by the multi-exploration editor
    seat.ui.preference.TracePreference.setDefaultConfig(store);
    seat.ui.preference.DecorationPreference.setDefaultConfig(store);

    super.initializeDefaultPreferences(store);
  }

  /**
   * get image structure.
   * @param iconName String, filename of the image.
   * @return <tt>Object</tt>, image structure.
   */
  public static ImageDescriptor getImageDescriptor(String iconName) {
    // Icons are resolved under the icons folder of the plugin install location, for example
    // "icons/trace.gif".
    String iconPath = "icons/";
    try {
      SeatPlugin plugin = SeatPlugin.getDefault();
      URL installURL = plugin.getBundle().getEntry("/");
      URL url = new URL(installURL, iconPath + iconName);
      return ImageDescriptor.createFromURL(url);
    }
    catch (MalformedURLException e) {
      // A bad URL gives the platform placeholder image instead of an exception, so callers never
      // receive null here.
      return ImageDescriptor.getMissingImageDescriptor();
    }
  }

  /**
   * get extra information.
   * @return <tt>SeatExtra</tt>, extra information of the plugin.
   */
  public SeatExtra getExtra() {
    return extra;
  }

  /**
   * all contributions to the algorithm extension point.
   */
  public static AlgorithmDescription[] getAlgorithmDescriptions() {
    return AlgorithmList.getAlgorithmDescriptions();
  }

  /**
   * get a shared image, loaded once from the icons folder.
   * @param imageId String, filename of the image.
   * @return <tt>Image</tt>, owned by the plugin's image registry.
   */
  public static Image getImage(String imageId) {
    return getImage(imageId, getImageDescriptor(imageId));
  }

  /**
   * get the image kept under key in the plugin's image registry, made from descriptor on first use.
   * @param key String, registry key.
   * @param descriptor ImageDescriptor, what the image is made from when key is new.
   * @return <tt>Image</tt>, owned by the plugin's image registry.
   */
  public static Image getImage(String key, ImageDescriptor descriptor) {
    ImageRegistry images = getDefault().getImageRegistry();
    if (images.getDescriptor(key) == null)
      images.put(key, descriptor);
    return images.get(key);
  }

  /**
   * get the shared colour for a colour preference key, read from the store on first use.
   * @param key String, preference key such as "col.filter".
   * @return <tt>Color</tt>, owned by the colour registry.
   */
  public static Color getColor(String key) {
    ColorRegistry colors = getDefault().getColorRegistry();
    if (!colors.hasValueFor(key))
      colors.put(key, PreferenceConverter.getColor(getDefault().getPreferenceStore(), key));
    return colors.get(key);
  }

  /**
   * get the registry holding the colours handed out by getColor.
   * @return <tt>SeatColorRegistry</tt>, colour registry.
   */
  public SeatColorRegistry getColorRegistry() {
    if (colorRegistry == null)
      colorRegistry = new SeatColorRegistry();
    return colorRegistry;
  }

  /**
   * Colour registry that also takes a colour, stored by its RGB.
   */
  public static class SeatColorRegistry extends ColorRegistry {
    public void put(String key, Color color) {
      put(key, color.getRGB());
    }
  }
}
