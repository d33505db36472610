package norvora.util.client.render.component;

public interface SecDefinitionXMLTags {

  // Namespace URI used by the section configuration definition files.
  public static final String SECTION_NAMESPACE = "http://www.curamsoftware.com/norvora/util/client/section-config";

  /**
   * Each nested interface holds the local name of one element in that namespace and the names of
   * its attributes.
   */
  public interface ElemTab {
    public static final String ELEMENT_NAME = "tab";
    public static final String ID = "id";
  }

  public interface ElemShortcutPanelRef {
    public static final String ELEMENT_NAME = "shortcut-panel-ref";
    public static final String ID = "id";
  }

  public interface ElemSection {

    /**
     * Element and attribute names here must match the definition files exactly, since lookups by
     * these strings are case sensitive.
     */
    public static final String ELEMENT_NAME = "section";
    public static final String ID = "id";

    public static final String TITLE = "title";

    // flag to indicate that the tab container should be hidden
    public static final String HIDE_TAB_CONTAINER = "hide-tab-container";

    // flag to indicate that the section tab should be hidden
    public static final String HIDE_SECTION_TAB = "hide-section-tab";

    // default page id for the section
    public static final String DEFAULT_PAGE_ID = "default-page-id";
  }

}
