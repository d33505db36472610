package norvora.util.client.render.component;

/**
 * Constants which represent the element,attribute and namespace names in the
 * application configuration file.
 */
public interface AppDefinitionXMLTags {

  /**
   * Application configuration file namespace.
   */
  public static final String APPLICATION_NAMESPACE =
    "http://www.curamsoftware.com/norvora/util/client/application-config"; //$NON-NLS-1$
  
  /**
   * Section reference tag.
   */
  public interface ElemSectionRef {
    /**
     * <code>section-ref</code>
     */
    public static final String ELEMENT_NAME = "section-ref"; //$NON-NLS-1$

    /**
     * <code>id</code>
     */
    public static final String ID = "id"; //$NON-NLS-1$
  }

  /**
   * Further options link XML elements.
   */
  public interface ElemFurtherOptionsLink {
    /**
     * <code>further-options-link</code>
     */
    public static final String ELEMENT_NAME = "further-options-link"; //$NON-NLS-1$
    /**
     * <code>description</code>
     */
    public static final String DESCRIPTION = "description"; //$NON-NLS-1$
    /**
     * <code>page-id</code>
     */
    public static final String PAGE_ID = "page-id"; //$NON-NLS-1$

  }

  /**
   * Elements used for Search Pages
   */
  public interface ElemSearchPage {

    /**
     * <code>search-page</code>
     */
    public static final String ELEMENT_NAME = "search-page"; //$NON-NLS-1$
    /**
     * <code>type</code>
     */
    public static final String TYPE = "type"; //$NON-NLS-1$
    /**
     * <code>description</code>
     */
    public static final String DESCRIPTION = "description"; //$NON-NLS-1$
    /**
     * <code>page-id</code>
     */
    public static final String PAGE_ID = "page-id"; //$NON-NLS-1$
    /**
     * <code>initial-text</code>
     */
    public static final String INITIAL_TEXT = "initial-text"; //$NON-NLS-1$
    /**
     * <code>default</code>
     */
    public static final String DEFAULT = "default"; //$NON-NLS-1$
  }

  /**
   * <code>search-pages</code>
   */
  public interface ElemSearchPages {
    /**
     * <code>search-pages</code>
     */
    public static final String ELEMENT_NAME = "search-pages"; //$NON-NLS-1$
  }

  /**
   * <code>smart-navigator</code> element
   */
  public interface ElemSmartNavigator {

    /**
     * <code>smart-navigator</code>
     */
    public static final String ELEMENT_NAME = "smart-navigator"; //$NON-NLS-1$
    /**
     * <code>description</code>
     */
    public static final String DESCRIPTION = "description"; //$NON-NLS-1$
    /**
     * <code>initial-text</code>
     */
    public static final String INITIAL_TEXT = "initial-text"; //$NON-NLS-1$
    /**
     * <code>default</code>
     */
    public static final String DEFAULT = "default"; //$NON-NLS-1$
  }

  /**
   * <code>application-search</code> element
   */
  public interface ElemApplicationSearch {

    /**
     * <code>application-search</code>
     */
    public static final String ELEMENT_NAME = "application-search"; //$NON-NLS-1$
    /**
     * <code>default-search-page</code>
     */
    public static final String DEFAULT_SEARCH_PAGE = "default-search-page"; //$NON-NLS-1$
    /**
     * <code>initial-text</code>
     */
    public static final String INITIAL_TEXT = "initial-text"; //$NON-NLS-1$
  }

  /**
   * <code>logout</code>
   */
  public interface ElemLogout {

    /**
     * logout
     */
    public static final String ELEMENT_NAME = "logout"; //$NON-NLS-1$
    
    /**
     * title
     */
    public static final String TITLE = "title"; //$NON-NLS-1$
    
  }

  /**
   * <code>help</code>
   */
  public interface ElemHelp {

    /**
     * help
     */
    public static final String ELEMENT_NAME = "help"; //$NON-NLS-1$
    
    /**
     * title
     */
    public static final String TITLE = "title"; //$NON-NLS-1$
  }
  
  /**
   * <code>preferences</code>
   */
  public interface ElemPreferences {
    /**
     * <code>preferences</code>
     */
    public static final String ELEMENT_NAME = "preferences"; //$NON-NLS-1$
    /**
    * title
    */
    public static final String TITLE = "title"; //$NON-NLS-1$
  }

  /**
   * <code>application-menu</code>
   */
  public interface ElemApplicationMenu{

    /**
     * <code>application-menu</code>
     */
    public static final String ELEMENT_NAME = "application-menu"; //$NON-NLS-1$

  }

  /**
   * <code>application</code>
   */
  public interface ElemApplication{

    /**
     * <code>application</code>
     */
    public static final String ELEMENT_NAME = "application"; //$NON-NLS-1$

    /**
     * <code>id</code>
     */
    public static final String ID = "id"; //$NON-NLS-1$
    
    /**
     * <code>logo</code>
     */
    public static final String LOGO = "logo"; //$NON-NLS-1$

    /**
     * <code>norvora-logo</code>
     */
    public static final String CURAMLOGO = "norvora-logo"; //$NON-NLS-1$
    
    /**
     * <code>title</code>
     */
    public static final String TITLE = "title"; //$NON-NLS-1$
    
    /**
     * <code>subtitle</code>
     */
    public static final String SUBTITLE = "subtitle"; //$NON-NLS-1$
    
    /**
     * <code>user-message</code>
     */
    public static final String USER_MESSAGE = "user-message"; //$NON-NLS-1$

    /**
     * Defines the style of the banner header.
     */
    public static final String HEADER_TYPE = "header-type"; //$NON-NLS-1$

    /**
     * Defines the optional header content source.
     */
    public static final String HEADER_SOURCE = "header-source"; //$NON-NLS-1$

    /**
     * Defines whether a logo is shown in the banner.
     * <ul>
     * <li>"true", then the configured logo is shown.</li>
     * <li>"false", then no logo is shown.</li>
     * <li>Not provided, then a placeholder image is shown.</li>
     * </ul>
     */
    public static final String LOGO_REQUIRED = "logo-required"; //$NON-NLS-1$

    /**
     * <code>logo-alt-text</code>
     */
    public static final String LOGO_ALT_TEXT = "logo-alt-text"; //$NON-NLS-1$
  }

}
