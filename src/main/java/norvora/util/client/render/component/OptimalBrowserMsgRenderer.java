/*
 * Renders a dismissible banner asking the user to update the browser. The message comes from the
 * resource "optimal.browser.msg.text". getContentFromRawMsg parses it with one regular expression
 * into the leading text, the link address, the link text or a link-free message.
 * createUpgradeBrowserLink builds the anchor from the address and the link text. CSS classes come
 * from plugin properties; for the warning and exit parts, the high- or low-contrast variant is
 * chosen from the user's "high.contrast.enabled" preference. acceptConfiguration requires all
 * eight class properties to be set.
 */
package norvora.util.client.render.component;

import norvora.omega3.user.UserPreferences;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.dom.html2.HTMLUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class OptimalBrowserMsgRenderer extends AbstractComponentRenderer {

  // plug in config parameters.
  protected static final String OPTIMAL_MSG_BOX_CLASS_PROP = "optimal-msg-box-div-class";

  protected static final String OPTIMAL_MSG_WARNING_CLASS_PROP = "optimal-msg-warning-div-class";

  protected static final String OPTIMAL_MSG_TEXT_CLASS_PROP = "optimal-msg-text-div-class";

  protected static final String OPTIMAL_MSG_EXIT_CLASS_PROP = "optimal-msg-exit-div-class";

  /**
   * Each contrast-dependent part has a high-contrast and a low-contrast property, and
   * getCSSClassNameWithHighContrastMode reads exactly one of each pair.
   */
  protected static final String OPTIMAL_MSG_HC_WARNING_CLASS_PROP = "optimal-high-contrast-warning-class";


  protected static final String OPTIMAL_MSG_LC_WARNING_CLASS_PROP = "optimal-low-contrast-warning-class";


  protected static final String OPTIMAL_MSG_HC_EXIT_BTN_CLASS_PROP = "optimal-high-contrast-exit-btn-class";

  protected static final String OPTIMAL_MSG_LC_EXIT_BTN_CLASS_PROP = "optimal-low-contrast-exit-btn-class";


  @Override
  public void render(final Component component, final DocumentFragment df,
      final RendererContext rc, final RendererContract rct)
    throws ClientException, DataAccessException, PlugInException {

    final Element boxDiv = df.getOwnerDocument().createElement("div");
    final Element textDiv = df.getOwnerDocument().createElement("div");
    final Element warningSpan = df.getOwnerDocument().createElement("span");
    final Element exitSpan = df.getOwnerDocument().createElement("span");
    final Element hiddenExitSpan = df.getOwnerDocument().createElement("span");
    final Element hiddenWarningSpan = df.getOwnerDocument().createElement("span");

    String boxClass, warningClass, textClass, exitClass, warningContrastClass, exitBtnContrastClass;

    boxClass = getProperty(OPTIMAL_MSG_BOX_CLASS_PROP);
    warningClass = getProperty(OPTIMAL_MSG_WARNING_CLASS_PROP);
    textClass = getProperty(OPTIMAL_MSG_TEXT_CLASS_PROP);
    exitClass = getProperty(OPTIMAL_MSG_EXIT_CLASS_PROP);
    // Each of these two lookups reads the user preferences separately, and a failed read surfaces
    // as a ClientException.
    warningContrastClass = getCSSClassNameWithHighContrastMode(rc,OPTIMAL_MSG_LC_WARNING_CLASS_PROP,OPTIMAL_MSG_HC_WARNING_CLASS_PROP);
    exitBtnContrastClass = getCSSClassNameWithHighContrastMode(rc,OPTIMAL_MSG_LC_EXIT_BTN_CLASS_PROP,OPTIMAL_MSG_HC_EXIT_BTN_CLASS_PROP);


    // Null when the resource message lacks a link address or link text.
    final Element upgradeBrowserSpan = createUpgradeBrowserLink(df, rc);

    // group 1: text before the link, group 4: message without a link
    final String plainTxtMsg = getContentFromRawMsg(rc, 1);
    final String plainTxtMsgNoLink = getContentFromRawMsg(rc, 4);

    final String tooltipText = RendererUtils.getCdejResourcesProperty(rc, "optimal.browser.dismiss");
    final String exitButtonText = RendererUtils.getCdejResourcesProperty(rc, "optimal.browser.exit.button");
    final String warningText = RendererUtils.getCdejResourcesProperty(rc, "optimal.browser.warning");
    boxDiv.setAttribute("class", boxClass);
    boxDiv.setAttribute("id", "optimalBrowserMsg");

    textDiv.setAttribute("class", textClass);

    // The base class and the contrast class are joined with a single space; for example, "warn"
    // and "warn-hc" give "warn warn-hc".
    warningSpan.setAttribute("class", StringUtils.join(" ",new String[]{warningClass, warningContrastClass}));
    warningSpan.setAttribute("aria-label", warningText);

    hiddenWarningSpan.setAttribute("class", "hidden-exit-button");
    HTMLUtils.appendTextNode(hiddenWarningSpan, warningText);
    // Fallback order for the text: the text before the link, then a link-free message, then a
    // fixed English sentence when the resource yields neither.
    if (!StringUtils.isNullOrEmpty(plainTxtMsg)) {
      HTMLUtils.appendTextNode(warningSpan, plainTxtMsg);

    }else if(!StringUtils.isNullOrEmpty(plainTxtMsgNoLink)){
      HTMLUtils.appendTextNode(warningSpan, plainTxtMsgNoLink);
    } else {
      HTMLUtils.appendTextNode(warningSpan,
        "For a better experience, please update your browser");
    }

    // The click handler and the key handler call the same client function that closes the box; the
    // key handler calls it only when norvora.util.enterKeyPress(event) returns true.
    exitSpan.setAttribute("onclick",
      "NorvoraOptimalBrowserMessage.exitOptimalBrowserMessageBox();");
    exitSpan.setAttribute("onKeyPress","if(norvora.util.enterKeyPress(event)){NorvoraOptimalBrowserMessage.exitOptimalBrowserMessageBox();}");
    exitSpan.setAttribute("role", "button");
    HTMLUtils.setAttributeIfValue(exitSpan, "title", tooltipText);
    exitSpan.setAttribute("aria-label", exitButtonText);
    exitSpan.setAttribute("class", StringUtils.join(" ",new String[]{exitClass, exitBtnContrastClass}));
    // role=button and tabIndex 1 make the span focusable and announced as a button; the upgrade
    // link span uses the same tab index.
    exitSpan.setAttribute("tabIndex", "1");

    hiddenExitSpan.setAttribute("class", "hidden-exit-button");
    HTMLUtils.appendTextNode(hiddenExitSpan, exitButtonText);
    // The exit label is also placed inside the button as text, in a span with class
    // hidden-exit-button.
    exitSpan.appendChild(hiddenExitSpan);

    // The link goes inside the warning span, after the warning text.
    if (upgradeBrowserSpan != null) {
      warningSpan.appendChild(upgradeBrowserSpan);
    }

    textDiv.appendChild(warningSpan);
    textDiv.appendChild(exitSpan);

    boxDiv.appendChild(textDiv);

    df.appendChild(boxDiv);

  }

  /**
   * Creates the upgrade browser link from the message in the resources bundle.
   *
   * @param df
   * @param rc
   * @return the link element, or null if the message has no link
   */
  private Element createUpgradeBrowserLink(final DocumentFragment df,
      final RendererContext rc) throws ClientException {
    // Groups 2 and 3 are non-null only when the message matched the link form of the pattern.
    final String linkHref = getContentFromRawMsg(rc, 2);
    final String linkText = getContentFromRawMsg(rc, 3);
    URL href = null;

    Element upgradeBrowserSpan = null;

    // Both parts are required; without either one, the caller shows the warning text alone.
    if (StringUtils.isNullOrEmpty(linkHref)
        || StringUtils.isNullOrEmpty(linkText)) {
      return null;
    }
    upgradeBrowserSpan = df.getOwnerDocument().createElement("span");

    final Element upgradeBrowserAnchor = df.getOwnerDocument().createElement(
      "a");

    upgradeBrowserSpan.setAttribute("class", "upgrade-browser-link");
    upgradeBrowserSpan.setAttribute("tabIndex", "1");

    // If java.net.URL cannot parse the link address, for example an address without a scheme, a
    // fixed fallback address is used so the anchor still gets an href.
    try {
      href = new URL(linkHref);
    } catch (final MalformedURLException e) {
      try {
        href = new URL("http://www.whatbrowser.org/");

      } catch (final MalformedURLException e1) {
      }
    }

    if (href != null) {
      HTMLUtils.setAttributeIfValue(upgradeBrowserAnchor, "href",
        href.toString());
    }

    // The link always opens in a new browsing context.
    upgradeBrowserAnchor.setAttribute("target", "_blank");
    HTMLUtils.appendTextNode(upgradeBrowserAnchor, linkText);

    upgradeBrowserSpan.appendChild(upgradeBrowserAnchor);

    return upgradeBrowserSpan;
  }

  // pattern to match: random string, {0.link:URL_STRING}, text_to_link_with,
  // {0.end}
  // ex.this is text {0.link:http://www.whatbrowser.org/}here{0.end} and more
  // hidden text
  private static Pattern getExpectedMsgFormat() {
    // First alternative: at least one character, then {0.link:ADDR}, then the link text, then
    // {0.end}, filling groups 1 to 3; second alternative: a run of characters without an opening
    // brace, filling group 4. For "Old browser. {0.link:ADDR}Update{0.end}" the groups are "Old
    // browser. ", "ADDR", "Update" and null; for "Old browser." only group 4 is set.
    return Pattern.compile("(.+)\\{0\\.link:(.+)\\}(.+)\\{0\\.end\\}|([^{]+)");
  }

  /**
   * returns most recent content held in resource file(.properties) after
   * applying special pattern search against raw message as well
   *
   *
   * @param rc
   * @param msgIndicator
   * @return substring necessary to create support msg.
   * @throws ClientException
   */
  protected String getContentFromRawMsg(final RendererContext rc,
      final int msgIndicator) throws ClientException {

    // The pattern is compiled and the resource read again on each call, and render together with
    // createUpgradeBrowserLink makes four such calls.
    final Pattern expectedMsgFormat = getExpectedMsgFormat();

    final String rawMsgContent = RendererUtils.getCdejResourcesProperty(rc, "optimal.browser.msg.text");

    // A missing resource string is matched as an empty one, which the check below turns away.
    final Matcher msgFormatMatch =
      expectedMsgFormat.matcher(rawMsgContent == null ? "" : rawMsgContent);

    // Returns the requested group of the first match; a group that did not take part in the match
    // comes back as null, which the callers test with isNullOrEmpty.
    if (!StringUtils.isNullOrEmpty(rawMsgContent) && msgFormatMatch.find()) {
      return msgFormatMatch.group(msgIndicator);
    }

    return "";
  }


  private String getCSSClassNameWithHighContrastMode(final RendererContext rc,final String CSSProperty,  final String CSSPropertyHighContrast) throws DataAccessException, ClientException{

    UserPreferences prefs;
    boolean isHighContrastMode = false;
    prefs = RendererUtils.getUserPreferences(rc);
    try {
      // Only the exact string "true" turns on high contrast; any other value, null included,
      // selects the low-contrast property.
      isHighContrastMode ="true".equals(prefs.getUserPreference("high.contrast.enabled"));
    } catch (final JDEException e) {
      // A failed preference read is wrapped with error code -132000 and this class's name.
      throw new ClientException(-132000, this.getClass().getName(), e);
    }
    String cssClassName ="";

    if(isHighContrastMode){
      cssClassName =  getProperty(CSSPropertyHighContrast);
    }else{
      cssClassName =  getProperty(CSSProperty);
    }
    return cssClassName;
  }

  @Override
  public boolean acceptConfiguration() throws PlugInException {

    checkMandatoryProperty(OPTIMAL_MSG_BOX_CLASS_PROP);
    checkMandatoryProperty(OPTIMAL_MSG_WARNING_CLASS_PROP);
    checkMandatoryProperty(OPTIMAL_MSG_TEXT_CLASS_PROP);
    checkMandatoryProperty(OPTIMAL_MSG_EXIT_CLASS_PROP);
    checkMandatoryProperty(OPTIMAL_MSG_HC_WARNING_CLASS_PROP);
    checkMandatoryProperty(OPTIMAL_MSG_LC_WARNING_CLASS_PROP);
    checkMandatoryProperty(OPTIMAL_MSG_HC_EXIT_BTN_CLASS_PROP);
    checkMandatoryProperty(OPTIMAL_MSG_LC_EXIT_BTN_CLASS_PROP);

    // The base class's checks run only after all eight properties have passed.
    return super.acceptConfiguration();
  }

  /**
   * Plugin config parmeter check
   *
   * @param propertyConfig
   * @throws PlugInException
   */
  private void checkMandatoryProperty(final String propertyConfig)
    throws PlugInException {
    final String style = getProperty(propertyConfig);

    // A null or empty value fails with code -121526, carrying this class's name and the name of
    // the missing property.
    if (style == null || style.length() == 0) {
      final String[] args = new String[] { getClass().getName(),
        propertyConfig };

      throw new PlugInException(-121526, args);
    }
  }

}
