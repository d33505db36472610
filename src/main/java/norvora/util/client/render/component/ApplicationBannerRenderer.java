package norvora.util.client.render.component;

import norvora.omega3.user.UserPreferences;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.application.view.ApplicationConfig;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.client.view.internal.DefaultRendererContext;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.resources.StringUtil;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * <p>
 * Renders the banner div for the application. If a logo attribute is provided
 * in the application configuration then it is used to display a logo image in
 * the application banner div. The renderer reads the title, subtitle, user
 * message and logo attributes of the application element and configures them
 * in the banner.
 * </p>
 */
public class ApplicationBannerRenderer
  extends AbstractApplicationComponentRenderer implements AppDefinitionXMLTags {

  /** Property to determine the ID attribute value for the banner wrapper div */
  protected static final String BANNER_DC_DIV_ID = "banner-dc-div-id"; //$NON-NLS-1$

  /** Property to determine the ID attribute value for the banner div */
  protected static final String BANNER_DIV_ID = "banner-div-id"; //$NON-NLS-1$

  /** Property to determine the class attribute value for the left box div */
  protected static final String LEFTBOX_DIV_CLASS = "left-box-div-class"; //$NON-NLS-1$

  /** Property to determine the class attribute value for the TITLE container div */
  protected static final String TITLE_CONTAINER_DIV_CLASS =
    "title-container-div-class"; //$NON-NLS-1$
  
  /** Property to determine the class attribute value for the right box div */
  protected static final String RIGHTBOX_DIV_CLASS = "right-box-div-class"; //$NON-NLS-1$
  
  /** Property to determine the left cell class for the banner div */
  protected static final String LEFTCELL_DIV_CLASS = "left-cell-div-class"; //$NON-NLS-1$
  
  /** Property to determine the logo div class for the banner div */
  protected static final String LOGO_DIV_CLASS = "logo-div-class"; //$NON-NLS-1$
  
  /** alt text for the logo image in header */
  protected static final String LOGO_IMG_ALT = "logo-img-alt"; //$NON-NLS-1$

  /** Title class */
  protected static final String H1_CLASS = "h1-class"; //$NON-NLS-1$

  /** Subtitle class */
  protected static final String H2_CLASS = "h2-class"; //$NON-NLS-1$

  /** org name class */
  protected static final String ORG_CLASS = "org-name-title"; //$NON-NLS-1$

  /**
   * Path that points to the user preferences object.
   */
  private static final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
    .extendPath(new String[] { "session", "__o3uprefs" }); //$NON-NLS-1$ //$NON-NLS-2$

  /** %user-full-name in config is substututed w/ users name */
  private static final String USER_FULL_NAME_PLACEHOLDER =
    "%user-full-name"; //$NON-NLS-1$

  private static final String ELEM_DIV = "div"; //$NON-NLS-1$

  private static final String ELEM_IMG = "img"; //$NON-NLS-1$

  private static final String ELEM_H1 = "h1"; //$NON-NLS-1$

  private static final String ELEM_H2 = "h2"; //$NON-NLS-1$

  private static final String ELEM_ANCHOR = "a"; //$NON-NLS-1$

  private static final String ELEM_SPAN = "span"; //$NON-NLS-1$

  /** Default static image resource for the norvora-specific logo. */
  private static final String NORVORA_LOGO = "CDEJ/themes/v6/images/norvora-logo.png"; //$NON-NLS-1$

  /**
   * This and the placeholder below point to the same blank image.
   */
  private static final String MERATIVE_LOGO =
    "CDEJ/themes/norvora/images/Blank_20px.png"; //$NON-NLS-1$

  private static final String TRANSPARENT_PLACEHOLDER_LOGO =
    "CDEJ/themes/norvora/images/Blank_20px.png"; //$NON-NLS-1$

  /** Alt text for the placeholder logo. */
  private static final String MERATIVE_LOGO_ALT = "Acme"; //$NON-NLS-1$

  /** Organisation prefix split off the program name title. */
  private static final String MERATIVE_ORG = "Acme "; //$NON-NLS-1$

  /**
   * {@inheritDoc}
   */
  public void render(final Component component,
    final DocumentFragment fragment, final RendererContext context,
    final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // The attributes stay empty when there is no application node, as they are for an attribute
    // that the node lacks.
    String logoAttribute = "", logoAltTextAttribute = "",
      norvoraLogoAttribute = "", titleAttribute = "",
      subTitleAttribute = "", userMessageAttribute = "";

    final ApplicationConfig appConfig =
      (ApplicationConfig) component.getUserObject();
    final Element banner = appConfig.getApplicationNode();
    final Element applicationMenu = appConfig.getApplicationMenuNode();
    final Element applicationSearch = appConfig.getApplicationSearchNode();

    if (banner != null) {
      logoAttribute = banner.getAttribute(AppDefinitionXMLTags.ElemApplication.LOGO);
      logoAltTextAttribute = banner.getAttribute(AppDefinitionXMLTags.ElemApplication.LOGO_ALT_TEXT);
      norvoraLogoAttribute = banner.getAttribute(AppDefinitionXMLTags.ElemApplication.CURAMLOGO);
      titleAttribute = banner.getAttribute(AppDefinitionXMLTags.ElemApplication.TITLE);
      subTitleAttribute = banner.getAttribute(AppDefinitionXMLTags.ElemApplication.SUBTITLE);
      userMessageAttribute = banner.getAttribute(AppDefinitionXMLTags.ElemApplication.USER_MESSAGE);
    }
    // The banner is written when the application node has any of the listed attributes, or when a
    // menu or search node exists, even if there is no application node.
    if ((banner != null && (!isNullOrEmpty(logoAttribute)
      || !isNullOrEmpty(titleAttribute) || !isNullOrEmpty(subTitleAttribute)
      || !isNullOrEmpty(userMessageAttribute)
      || !isNullOrEmpty(norvoraLogoAttribute)))
      || applicationMenu != null || applicationSearch != null) {

      // Write out the banner only if it is explicitly defined within the
      // application definition xml
      final String propertyFile = appConfig.getApplicationID() + ".properties"; //$NON-NLS-1$
      final String logo =
        getLocalizedText(context, logoAttribute, propertyFile);
      final String logoAltText =
        getLocalizedText(context, logoAltTextAttribute, propertyFile);
      // Not final, because the trademark sign is stripped from it below.
      String title = getLocalizedText(context, titleAttribute, propertyFile);
      // substituteUserName calls indexOf on its input, so the localised subtitle and user message
      // must not be null.
      final String subtitle = substituteUserName(
        getLocalizedText(context, subTitleAttribute, propertyFile), context);
      final String userMessage = substituteUserName(
        getLocalizedText(context, userMessageAttribute, propertyFile), context);

      // Only titles containing that exact name followed by the trademark sign have the sign
      // removed, and then every occurrence of it is removed.
      if (title.contains("Acme\u2122")) {
        title = title.replace("\u2122", "");
      }
      renderBanner(component, fragment, context, contract, logo, NORVORA_LOGO,
        title, subtitle, userMessage, logoAltText);
    }
  }

  private void renderBanner(final Component component,
    final DocumentFragment fragment, final RendererContext context,
    final RendererContract contract, final String logo,
    final String norvoraLogo, final String title, final String subtitle,
    final String userMessage, final String logoAltText)
    throws ClientException, DataAccessException, PlugInException {

    final Document ownerDoc = fragment.getOwnerDocument();

    Element bannerDcDiv = ownerDoc.createElement(ELEM_DIV);
    Element bannerDiv = ownerDoc.createElement(ELEM_DIV);

    // start - Logo area - Graphic involved
    Element rightBoxDiv = ownerDoc.createElement(ELEM_DIV);
    Element rightBoxInternalDiv = ownerDoc.createElement(ELEM_DIV);
    Element programNameDiv = ownerDoc.createElement(ELEM_DIV);
    Element programLogoDiv = ownerDoc.createElement(ELEM_DIV);
    Element logoImg = ownerDoc.createElement(ELEM_IMG);
    
    // start - Logo area - Text
    Element programNameTextDiv = ownerDoc.createElement(ELEM_DIV);
    Element programNameSpan = ownerDoc.createElement(ELEM_SPAN);
    Element orgNameSpan = ownerDoc.createElement(ELEM_SPAN);

    // start - user message cell
    Element leftCellDiv = ownerDoc.createElement(ELEM_DIV);

    // start - logo icon
    Element logoDiv = ownerDoc.createElement(ELEM_DIV);
    Element img = ownerDoc.createElement(ELEM_IMG);

    final ApplicationConfig appConfig =
      (ApplicationConfig) component.getUserObject();
    // render reaches this method with no application node when only a menu or search node is
    // present; its attributes are then empty.
    final Element application = appConfig.getApplicationNode();
    final String headerTypeAttr = application == null ? ""
      : application.getAttribute(AppDefinitionXMLTags.ElemApplication.HEADER_TYPE);
    final String headerSourceAttr = application == null ? ""
      : application.getAttribute(AppDefinitionXMLTags.ElemApplication.HEADER_SOURCE);

    final Element applicationMenu = appConfig.getApplicationMenuNode();

    try {

      setConfigurableAttribute(bannerDcDiv, "id", getProperty(BANNER_DC_DIV_ID), //$NON-NLS-1$
        "app-banner-dc"); //$NON-NLS-1$
      
      bannerDcDiv.setAttribute("role", //$NON-NLS-1$
      "banner"); //$NON-NLS-1$
    
      // The accessible label comes from the CDEJ resource "landmark.banner".
      bannerDcDiv.setAttribute("aria-label", //$NON-NLS-1$
      context.getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH.
      extendPath(new String[] {"landmark.banner"}))); //$NON-NLS-1$
      
      // The wrapper only gets a class when both header type and header source are set.
      determineBannerWrapperClass(bannerDcDiv, headerTypeAttr, headerSourceAttr);
      
      // setup banner
      setConfigurableAttribute(bannerDiv, "id", getProperty(BANNER_DIV_ID), //$NON-NLS-1$
        "app-banner"); //$NON-NLS-1$

      // start - Logo area - Graphic involved
      programNameDiv.setAttribute("class", "program-name-div"); //$NON-NLS-1$ //$NON-NLS-2$

      // Render the titles as per new design requirements
      bannerDiv =
        renderLogoArea(logo, norvoraLogo, title, subtitle, userMessage, fragment, bannerDiv);
      
      // A null or empty value means a placeholder logo is shown, "true" means the configured logo
      // or a blank is shown, and any other value shows no logo.
      String logoRequired = application == null ? ""
        : application.getAttribute(AppDefinitionXMLTags.ElemApplication.LOGO_REQUIRED);
      
      // The right box is skipped only when there is no user message, no menu
      // and the logo is explicitly not required
      if (!isNullOrEmpty(userMessage) 
          || applicationMenu != null || !"false".equalsIgnoreCase(logoRequired)) {
        // setup right box div
        setConfigurableAttribute(rightBoxDiv, "class", getProperty(RIGHTBOX_DIV_CLASS), //$NON-NLS-1$
            "right-box"); //$NON-NLS-1$
        // rightBoxDiv is appended here, and appended again in the logo branches below. A DOM node
        // has one parent, so the later append moves it to the end of the banner.
        bannerDiv.appendChild(rightBoxDiv);
        
        rightBoxInternalDiv.setAttribute("class", "right-box-internal"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // setup user message cell
        setConfigurableAttribute(leftCellDiv, "class", getProperty(LEFTCELL_DIV_CLASS), //$NON-NLS-1$
            "left-cell"); //$NON-NLS-1$
        
        setAttribute(leftCellDiv, "title", //$NON-NLS-1$
          userMessage);
        // The user message is used for both the tooltip and the visible text.
        setTextContent(leftCellDiv, userMessage);
        
        // Application Search
        rendererApplicationComponent("norvora-util-client::application-search", //$NON-NLS-1$
            appConfig, rightBoxInternalDiv, context, contract);
          
        // Append the user message cell to the right box
        rightBoxInternalDiv =
            appendBannerElement(rightBoxInternalDiv, leftCellDiv, !isNullOrEmpty(userMessage));
          
        // setup imgDiv and img
        setAttribute(programLogoDiv, "class", "program-logo-div"); //$NON-NLS-1$ //$NON-NLS-2$
        setAttribute(programNameTextDiv, "class", "program-name-text-div"); //$NON-NLS-1$ //$NON-NLS-2$
        

        // Application Menu
        if (applicationMenu != null) {
          rendererApplicationComponent(
              "norvora-util-client::application-menu", //$NON-NLS-1$
              appConfig, rightBoxInternalDiv, context, contract);
        }
        
        // No logo requirement configured: use the placeholder image
        if (StringUtils.isNullOrEmpty(logoRequired)) {
          setSrcOnImgElement(img, TRANSPARENT_PLACEHOLDER_LOGO);
          setAttribute(img, "alt", //$NON-NLS-1$
              MERATIVE_LOGO_ALT);
          setAttribute(logoDiv, "class", "logo"); //$NON-NLS-1$ //$NON-NLS-2$
          setAttribute(logoImg, "alt", //$NON-NLS-1$
              MERATIVE_LOGO_ALT);
          setSrcOnImgElement(logoImg, TRANSPARENT_PLACEHOLDER_LOGO);
          logoDiv.appendChild(img);
          // In the placeholder case the internal box is attached through the logo path.
          rightBoxInternalDiv =
              appendBannerElement(rightBoxInternalDiv, logoDiv, true);
          rightBoxDiv =
              appendBannerElement(rightBoxDiv, rightBoxInternalDiv, true);
          bannerDiv =
              appendBannerElement(bannerDiv, rightBoxDiv, true);
        } else if ("true".equalsIgnoreCase(logoRequired)) { //$NON-NLS-1$
          // If logo is required and logo is specified, use it,
          // otherwise use the blank space
          if (StringUtils.isNullOrEmpty(logo)) {
            setSrcOnImgElement(img, TRANSPARENT_PLACEHOLDER_LOGO);
            setAttribute(img, "alt", //$NON-NLS-1$
                MERATIVE_LOGO_ALT);
            setAttribute(logoDiv, "class", "logo"); //$NON-NLS-1$ //$NON-NLS-2$
            setAttribute(logoImg, "alt", //$NON-NLS-1$
                MERATIVE_LOGO_ALT);
            setSrcOnImgElement(logoImg, TRANSPARENT_PLACEHOLDER_LOGO);
          } else {
            // Get the default alt text for banner image
            String bannerLogoAltText;
            try {
                // Any failure here, not just a missing key, falls back to the fixed alt text.
                bannerLogoAltText = CDEJResources.getProperty("Banner.logoAltText");
            } catch (Exception e) {
                // default to MERATIVE_LOGO_ALT if property is not found
                bannerLogoAltText = MERATIVE_LOGO_ALT;
            }
            
            if (StringUtils.isNullOrEmpty(logoAltText)) {
              setConfigurableAttribute(img, "alt", getProperty(LOGO_IMG_ALT), //$NON-NLS-1$
                  bannerLogoAltText);
              setConfigurableAttribute(logoImg, "alt", getProperty(LOGO_IMG_ALT), //$NON-NLS-1$
                  bannerLogoAltText);
            } else {
              setAttribute(img, "alt", //$NON-NLS-1$
                  logoAltText);
              setAttribute(logoImg, "alt", //$NON-NLS-1$
                  logoAltText);
            }
            // Create logo and logo div
            String logoIcon;
            // A value containing a slash is taken as a path or URI and used as it is; otherwise it
            // is resolved as a configured image resource name.
            if (logo.contains("/")) { //$NON-NLS-1$
              logoIcon = logo;
            } else {
              logoIcon = DefaultRendererContext.getConfigImageResourceURI(logo);
            }
            setSrcOnImgElement(img, logoIcon);
            setSrcOnImgElement(logoImg, logoIcon);
            setConfigurableAttribute(logoDiv, "class", getProperty(LOGO_DIV_CLASS), //$NON-NLS-1$
                "logo"); //$NON-NLS-1$
          }
          logoDiv.appendChild(img);
          
          // Append the logo div to the right box and the banner DIV
          rightBoxInternalDiv =
              appendBannerElement(rightBoxInternalDiv, logoDiv, true);
          rightBoxDiv =
              appendBannerElement(rightBoxDiv, rightBoxInternalDiv, true);
          bannerDiv =
              appendBannerElement(bannerDiv, rightBoxDiv, true);
        } else {
          rightBoxDiv = appendBannerElement(rightBoxDiv, rightBoxInternalDiv, true);
        }
      }
      
      String programNameText = context.getDataAccessor().get(
      ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
      new String[]{"program.name.title"}));
      // An empty title falls back to the "program.name.title" resource.
      String titleString = StringUtil.isNullOrEmpty(title)? programNameText:title;
      
      // The prefix match includes its trailing space, and that space stays in the organisation
      // span, e.g. "Acme Portal" gives "Acme " and "Portal".
      if(!StringUtil.isNullOrEmpty(titleString) && titleString.startsWith(MERATIVE_ORG)) {
          // Assume a generic <title> is <provider><service>
          orgNameSpan.setAttribute("class", ORG_CLASS); //$NON-NLS-1$
          orgNameSpan.setTextContent(titleString.substring(0, MERATIVE_ORG.length()));
          programNameSpan.setTextContent(titleString.substring(MERATIVE_ORG.length()));
          programNameTextDiv = appendBannerElement(programNameTextDiv, orgNameSpan, true);
      } else {
          // No provider, just display a service, like "Onsite Self Service"
          programNameSpan.setTextContent(titleString);
      }
      programNameTextDiv = appendBannerElement(programNameTextDiv, programNameSpan, true);

      // logoImg only gets a source and alt text inside the logo branches, so it may be appended
      // with no src.
      programLogoDiv = appendBannerElement(programLogoDiv, logoImg, true);
      programNameDiv = appendBannerElement(programNameDiv, programLogoDiv, true);
      programNameDiv = appendBannerElement(programNameDiv, programNameTextDiv, true);
      
      bannerDiv = appendBannerElement(bannerDiv, programNameDiv, true);
    } catch (final Exception e) {
      // Any failure in building the banner is rethrown as a ClientException that carries only the
      // exception class name; the message and cause are dropped.
      throw new ClientException(-121810,
        e.getClass().getName());
    }

    // An empty banner div is left out, but the wrapper with its role and label is always added to
    // the fragment.
    if (bannerDiv.getChildNodes().getLength() > 0) {
      bannerDcDiv.appendChild(bannerDiv);
    }
    fragment.appendChild(bannerDcDiv);
  }
  
  private Element renderLogoArea(final String logo,
    final String norvoraLogo, final String title, final String subtitle,
    final String userMessage,
    final DocumentFragment fragment, Element bannerDiv) throws ClientException {

    final Document ownerDoc = fragment.getOwnerDocument();

    Element leftBoxDiv = ownerDoc.createElement(ELEM_DIV);
    Element h1 = ownerDoc.createElement(ELEM_H1);
    Element h2 = ownerDoc.createElement(ELEM_H2);
    Element titleContainerDiv = ownerDoc.createElement(ELEM_DIV);
    Element bannerDivLogo = bannerDiv;
    boolean bannerAttributes = false;

    // the left box is only shown when there is a title or subtitle
    bannerAttributes = !isNullOrEmpty(title) || !isNullOrEmpty(subtitle);

    // start - Logo area - text
    setConfigurableAttribute(leftBoxDiv, "class", //$NON-NLS-1$
      getProperty(LEFTBOX_DIV_CLASS), "left-box"); //$NON-NLS-1$

    try {
      
      // Append the leftbox div to the banner
      bannerDivLogo = appendBannerElement(bannerDivLogo, leftBoxDiv, bannerAttributes);

      // setup h1
      setConfigurableAttribute(h1, "class", getProperty(H1_CLASS), //$NON-NLS-1$
        "title"); //$NON-NLS-1$

      // Append the TITLE to H1
      setTextContent(h1, title);
      setAttribute(h1, "title", //$NON-NLS-1$
        title);

      // setup h2
      setConfigurableAttribute(h2, "class", getProperty(H2_CLASS), //$NON-NLS-1$
        "subtitle"); //$NON-NLS-1$
      setTextContent(h2, subtitle);
      setAttribute(h2, "title", //$NON-NLS-1$
        subtitle);
      if (BidiUtils.isBidi()) {
        setAttribute(h1, "style", //$NON-NLS-1$
          BidiUtils.generateStyleWithDirAttrStr(title));
        setAttribute(h2, "style", //$NON-NLS-1$
          BidiUtils.generateStyleWithDirAttrStr(subtitle));
      }

      // Append the H1 and H2 elements to the header
      // Setting up the Title Container Element
      setConfigurableAttribute(titleContainerDiv, "class", //$NON-NLS-1$
        getProperty(TITLE_CONTAINER_DIV_CLASS), "title-container"); //$NON-NLS-1$
      titleContainerDiv = appendBannerElement(titleContainerDiv, h1, !isNullOrEmpty(title));
      titleContainerDiv = appendBannerElement(titleContainerDiv, h2, !isNullOrEmpty(subtitle));

      // This recomputes the same value as before, because title and subtitle have not changed.
      bannerAttributes = !isNullOrEmpty(title) || !isNullOrEmpty(subtitle);

      // Append the TITLE container to the banner DIV
      leftBoxDiv =
          appendBannerElement(leftBoxDiv, titleContainerDiv, bannerAttributes);
      bannerDivLogo = appendBannerElement(bannerDivLogo, leftBoxDiv, bannerAttributes);
    } catch (final Exception e) {
      throw new ClientException(-121810,
        e.getClass().getName());
    }
    // end - Logo area - text
    return bannerDivLogo;
  }
  
  private void determineBannerWrapperClass(final Element bannerDcDiv, 
          final String headerTypeAttr, final String headerSourceAttr) {
    
    if (!isNullOrEmpty(headerTypeAttr) && !isNullOrEmpty(headerSourceAttr)) {
        setConfigurableAttribute(bannerDcDiv, "class", //$NON-NLS-1$
                null, "header-exists"); //$NON-NLS-1$
    }
  }

  private String substituteUserName(final String userMessage,
    final RendererContext context) throws DataAccessException {
    String returnValue = userMessage;
    // The placeholder is found and replaced as plain text, so "$" or "\" in a name is kept as is.
    if (userMessage.indexOf(USER_FULL_NAME_PLACEHOLDER) != -1) {
      final UserPreferences prefs = (UserPreferences) context
        .getDataAccessor().getRaw(PREFS_PATH);
      // With no preferences stored in the session, the placeholder is left in the text.
      if (prefs != null) {
        final StringBuffer userFullName = new StringBuffer();
        // A missing first name or surname is left out.
        userFullName.append(Objects.toString(prefs.getUserFirstName(), ""));
        userFullName.append(" "); //$NON-NLS-1$
        userFullName.append(Objects.toString(prefs.getUserSurname(), ""));
        returnValue = userMessage.replace(
          USER_FULL_NAME_PLACEHOLDER, userFullName.toString());
      }
    }
    return returnValue;
  }
}
