package norvora.util.client.domain.render.edit;

import norvora.omega3.taglib.ScreenContext;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.ClientException;
import norvora.util.client.domain.ClientDomain;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.taglib.view.ELFunctions;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.xml.HTMLSerializer;
import norvora.util.dom.html2.HTMLUtils;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renders a field as a single-line text input, or as a textarea when HEIGHT is greater than 1.
 * Besides id and name it sets CSS classes, Dojo type, tooltip, width and validation attributes.
 */
public class TextEditRenderer extends AbstractEditRenderer {
  
  private static final String INPUT_CSS_CLASS_PROP = "input-css-class";
  
  private static final String CARBON_TEXT_AREA_CSS_CLASS = "bx--text-area " +
      "bx--text-area--v2";
  
  private static final String CARBON_INPUT_CSS_CLASS = "bx--text-input"; //$NON-NLS-1$
  
  private static final String INPUT_DOJO_TYPE_PROP = "dojo-type";
  
  /**
   * Default value for CSS Class
   */
  private static final String DEFAULT_INPUT_CSS_CLASS = "text";

  private static final Path JS_VALIDATION_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("page", "__o3jsval");
  
  private static final Path PARENT_CLUSTER_TITLE_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("page", "clusterTitle");
  
  private static final Path PROPERTY_BUNDLE_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("page", "o3_pb");
  
  /**
   * Default value for COLS
   */
  private static final int DEFAULT_COLS = 20;     

  /**
   * Path for screen context bits
   */
  private static final Path SCREEN_CTX_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("page", "screenContext");
  
  /**
   * Path for user preferences
   */
  private static final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("session", "__o3uprefs");
  
  
  @Override
  public void render(Field field, DocumentFragment promptContent, RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    //Only use the initial value if USE_DEFAULT not specified or defaulted to 'true'
    boolean useDefault = !"false".equalsIgnoreCase(field.getParameters().getWithDefault("USE_DEFAULT"));
    boolean textArea = false;
    boolean textAreaWithNoValue = false;
    String value = context.getFormItemInitialValue(field, useDefault, null);
    
    int numRows = 0;
    try {
      // If HEIGHT is "3", this gives a textarea with rows=3 and cols=20. "1", "0" or a negative
      // number gives a text input, and so does any non-numeric value, which falls back to 1.
      numRows = Integer.parseInt(field.getParameters().getWithDefault("HEIGHT"));
    }
    catch (NumberFormatException e) {
      //if STYLE = HEIGHT is not a valid number then set numRows to 1 by default
      numRows = 1;
    }
    
    Element input;
    
    //use a textarea if a HEIGHT has been specified greater than 1
    if (numRows > 1) { 
      textArea = true;
      
      input = promptContent.getOwnerDocument().createElement("textarea"); //$NON-NLS-1$
      
      input.setAttribute("rows", String.valueOf(numRows));
      
      //20 columns wide is used as the default
      input.setAttribute("cols", String.valueOf(DEFAULT_COLS));

      //Only append a text node if the value is not null and
      //has some content
      if ((value != null) && (value.length() > 0)) {
        HTMLUtils.appendTextNode(input, value);
      } else {
        textAreaWithNoValue = true;
      }
    } else {
      //if single line text field then create an input tag 
      //instead of a textarea tag
      input = promptContent.getOwnerDocument().createElement("input"); //$NON-NLS-1$
      input.setAttribute("type", "text"); //$NON-NLS-1$
      
      //If there is an initial value, add a value attribute to the input
      if (value != null) {
        //Add the value attribute
        input.setAttribute("value", value);
      }
      
      // Any failure while reading the option, including a domain that is not a ClientDomain, only
      // leaves maxlength unset. A max of 0 or less also means no limit.
      try {
        int max = ((ClientDomain) getDomain()).getClientOptions().getMaxSize();
        if (max > 0) {
          input.setAttribute("maxlength", String.valueOf(max));
        } 
      }
      catch (Exception e) {
        //Do nothing
      }
    }
    
    input.setAttribute("curamrenderertype", this.getClass().getSimpleName());
    
    // Must run before the title check below, since setAttributes writes the title from the
    // tooltip.
    setAttributes(input, field, context, contract, DEFAULT_INPUT_CSS_CLASS);
    setBTD(input, value);

    // A textarea without a title gets the cluster title as its screen reader label
    if (textArea && StringUtils.isEmpty(input.getAttribute("title"))) {
      setTextAreaLabel(context, input);
    }    
    if (textAreaWithNoValue) {
      // An empty textarea is appended as serialized markup with output
      // escaping disabled, so that it is written with an explicit end tag.
      addInputTextArea(promptContent, input);
    }
    else {
      promptContent.appendChild(input);
    }
  }  

/**
 * This method is used to set the aria-label attribute of the textarea
 * to the localised cluster title
 */
  private void setTextAreaLabel(RendererContext context, Element input) {

    try {
      // PARENT_CLUSTER_TITLE_PATH is the title of the enclosing cluster
      String clusterTitle = context.getDataAccessor().get(PARENT_CLUSTER_TITLE_PATH);

      // The raw bundle object is needed to localise the title. Both it and the title must be
      // present, or no aria-label is set.
      ResourceBundle propertyBundle = (ResourceBundle) context.getDataAccessor().getRaw(PROPERTY_BUNDLE_PATH);

      String localisedClusterTitle = null;
      if (clusterTitle != null && propertyBundle != null)
      {                     
        localisedClusterTitle = ELFunctions.esc(propertyBundle, clusterTitle);
        input.setAttribute("aria-label", localisedClusterTitle);
      }

    }
    catch (Exception e) {
      // Nothing to do, if any exception occurs on getting context accessor.      
    }
  }
    
  /**
   * Set the attribute of the input element such as id, name, class, style etc.
   * 
   * @param input Input element to be modified
   * @param field Field associated with the input element
   * @param context Renderer Context
   * @param contract RendererContract
   * @param defaultCSSClass CSS Class name to use if not provided as property
   * @throws ClientException
   * @throws DataAccessException
   */
  protected void setAttributes(Element input, Field field, RendererContext context, RendererContract contract, String defaultCSSClass)
      throws ClientException, DataAccessException {
    
    String size = "sm"; //$NON-NLS-1$
    
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    // MANDATORY and DYNAMIC count as true unless they are "false" in any case, so a missing
    // parameter means true.
    boolean mandatory = !"false".equalsIgnoreCase(field.getParameters().getWithDefault("MANDATORY"));
    boolean isDynamic = !"false".equalsIgnoreCase(field.getParameters().getWithDefault("DYNAMIC"));
    boolean isConditionalMandatory = checkIfConditionalMandatoryAddressField(field);
    boolean bidiLocale = false;
    Locale appLocale = getLocale();
    if(appLocale != null) {
      String locale = "he";
      bidiLocale = 
                 ((locale.equals("ar")) || //$NON-NLS-1$
                  (locale.equals("he")) || //$NON-NLS-1$
                  (locale.equals("iw")) || //$NON-NLS-1$
                  (locale.equals("il")));
    }
    
    String label;
    if (field.getDomain().isDescendant("SVR_DATE")) {
      label = getLabel(field, context.getDataAccessor());
    }
    else {
      label = getTitle(field, context.getDataAccessor());
    }

    // Registers the form item and returns the id that becomes both the id and the name, so it must
    // run before either is set.
    String targetID = context.addFormItem(field, label, null, mandatory);
    
    //Allow the CDEJ renderer to reference the component
    contract.provide("text", targetID);
    
    //set the id and name to that of the targetId;
    input.setAttribute("id", targetID);
    input.setAttribute("name", targetID);
    
    String addressDescriptionParameter = "";  //$NON-NLS-1$
    String conditionalMandatoryDesc = ""; //$NON-NLS-1$
    try{
      // The address format description is itself a key into the CDEJ resources. If either lookup
      // fails, both values are reset to empty and no aria-label suffix is added.
      addressDescriptionParameter = context.getDataAccessor().get(ClientPaths.ADDRESS_FORMAT_PATH.extendPath(new String[]{"description"})); //$NON-NLS-1$
      conditionalMandatoryDesc = context.getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[]{addressDescriptionParameter}));
    }catch(Exception e){
      addressDescriptionParameter = "";   //$NON-NLS-1$
      conditionalMandatoryDesc = "";   //$NON-NLS-1$
    }
    // If its a conditional mandatory address field then add the suffix(conditionalMandatoryDesc) to the
    // aria-label along with the label
    if(isConditionalMandatory && (conditionalMandatoryDesc).length() > 0) {
    	input.setAttribute("aria-label", label +  " " + conditionalMandatoryDesc);  //$NON-NLS-1$  //$NON-NLS-2$
    }
    
    ScreenContext currentScreenContext = (ScreenContext) context.getDataAccessor().getRaw(SCREEN_CTX_PATH);
    // A null screen context is not external. Only context bit 1048576 switches to the Dojo widget
    // types below instead of the Carbon classes.
    boolean isExternalApp = currentScreenContext != null && currentScreenContext.hasContextBits(new int[]{1048576});
    
    //Add the class name to the input field
    String cssClass = getProperty(INPUT_CSS_CLASS_PROP);
    boolean isCssClassPresent = cssClass != null && cssClass.length() > 0;
    // A non-null default, even an empty one, is enough for the class attribute to be written.
    boolean isDefaultCssClassPresent = defaultCSSClass != null; 

    StringBuilder sbClassNames = new StringBuilder();

    // Example with no input-css-class property and default "text": an input gets "text
    // bx--text-input bx--text-input--sm", and a textarea gets "text bx--text-area
    // bx--text-area--v2". In external mode only "text " is written.
    if (isCssClassPresent || isDefaultCssClassPresent) {
      if(isCssClassPresent) {
        sbClassNames.append(cssClass);
      }
      else {
        sbClassNames.append(defaultCSSClass);
      }

      sbClassNames.append(" "); //$NON-NLS-1$
      if (!isExternalApp) {
        // Defaults for carbon CSS
        if ("textarea".equalsIgnoreCase(input.getTagName())) { //$NON-NLS-1$
          sbClassNames.append(CARBON_TEXT_AREA_CSS_CLASS);
        } else {
          // Carbon input css
          sbClassNames.append(CARBON_INPUT_CSS_CLASS);
          // Defaults to "sm" unless otherwise specified
          if (!"".equals(size)) { //$NON-NLS-1$
              sbClassNames.append(String.format(" %s--%s", CARBON_INPUT_CSS_CLASS, size));
          }
        }
      }

      // set the class attribute to the class string
      context.getDataTestID(input, field);
      input.setAttribute("class", sbClassNames.toString());

    }
    
    //Add the dojo-type attribute to the input if necessary
    if(isExternalApp) {
      // The date check comes first, so a date field gets the DateTextBox even when HEIGHT made it
      // a textarea.
      if (field.getDomain().isDescendant("SVR_DATE")) {
        input.setAttribute("data-dojo-type", "norvora/widget/form/DateTextBox");
        context.includeScriptsFor(new String[]{"norvora.widget.form.DateTextBox"});
      }
      else if ("textarea".equalsIgnoreCase(input.getTagName())) { //$NON-NLS-1$
        input.setAttribute("data-dojo-type", "dijit/form/SimpleTextarea"); //$NON-NLS-1$
        context.includeScriptsFor(new String[]{"dijit.form.SimpleTextarea"});
      } else {
        input.setAttribute("data-dojo-type", "idx/form/TextBox");
        context.includeScriptsFor(new String[]{"idx.form.TextBox"});
      }
    }
    else{
      String dojoType = getProperty(INPUT_DOJO_TYPE_PROP);
      if((dojoType != null) && (dojoType.length() > 0)){
        input.setAttribute("data-dojo-type", dojoType);
      }
    }
    
    String toolTip = getTooltip(field, label, mandatory, isDynamic, context);
    
    if((toolTip != null) && (toolTip.length() > 0)){
      input.setAttribute("title", toolTip);
    }
    
    // Unlike MANDATORY, this match is case-sensitive, so only exactly "true" sets tabindex.
    if("true".equals(field.getParameters().getWithDefault("INITIAL_FOCUS"))){
      input.setAttribute("tabindex", "1");
    }
    
    String styleString = getWidthStyle(field);
    if (styleString != null) {
      // The isPrompt marker must be set before this method runs. Prompt widgets then fill their
      // container instead of using the field's width style.
      if("true".equals(input.getAttribute("isPrompt"))){
        input.setAttribute("style", "width:100%;");
      }
      else
        input.setAttribute("style", styleString);
    }
    Field newField;

    // The field is copied before its parameter is changed, so the original field is left as it
    // was. Example: ONBLUR_ACTION "foo()" in domain "X" becomes "foo();pv('X',this);".
    if("true".equals(context.getDataAccessor().get(JS_VALIDATION_PATH))){
      fBuilder.copy(field);
      String oldOnBlur = field.getParameters().get("ONBLUR_ACTION");
      String validationScript = "pv('"+getDomain().getName()+"',this);";
      
      if(oldOnBlur != null){
        fBuilder.setParameter("ONBLUR_ACTION", oldOnBlur +';'+ validationScript);
      }else{
        fBuilder.setParameter("ONBLUR_ACTION", validationScript);
      }
      
      newField = fBuilder.getComponent();
    }
    else{
      newField = field;
    }
    
    // Add the targetID to the a list of form elements for Norvora Forms Engine
    // to retrieve later on.
    registerWithNorvoraFormsAPI(field, context, targetID);
    
    //Add/set the remaining html attributes dependent on scripting mode
    setScriptAttributes(input, newField);
  }
  
  /**
   * Registers this field with the Norvora Forms API, using the text edit
   * form events adapter. Date fields are not registered.
   * @param field
   * @param context
   * @param targetID
   * @throws DataAccessException
   */
  private void registerWithNorvoraFormsAPI(
    Field field,
    RendererContext context,
    String targetID)
    throws DataAccessException {

    // Date fields are never registered. Subclasses can also opt out through
    // shouldRegisterWithNorvoraFormsAPI.
    if (field.getDomain().isDescendant("SVR_DATE")
    		|| !shouldRegisterWithNorvoraFormsAPI()) {    	
      return;
    }

    String targetIDPathField = field.getBinding().getTargetPath()
        .toString();
    registerWithNorvoraFormsAPI (context, targetID, targetIDPathField, "norvora.util.ui.form.renderer.TextEditRendererFormEventsAdapter");
  }
  
  /**
   * Hook for subclasses. The default registers every non-date field.
   */
  protected boolean shouldRegisterWithNorvoraFormsAPI(){
    return true;
  }
  
  /**
   * Checks if the field's CONDITIONAL_MANDATORY parameter is set to true.
   * @param field
   * @return true, if a conditional mandatory field,
   *         false otherwise
   */
  private boolean checkIfConditionalMandatoryAddressField(Field field){
    // A null value or anything other than "true", ignoring case, counts as not conditional.
    String conditionalMandatoryString = field.getParameters().getWithDefault("CONDITIONAL_MANDATORY");
    if(conditionalMandatoryString != null && conditionalMandatoryString.equalsIgnoreCase("true")){
      return true;
    }
    return false;
  }
  
  /**
   * Get the tooltip string
   * 
   * @param field Field associated with the input
   * @param label Field's label
   * @param mandatory true if field is mandatory
   * @param isDynamic true if the placeholder string is dynamic
   * @param context Renderer Context
   * @return Tooltip string
   * @throws DataAccessException
   */
  private String getTooltip(Field field, String label, boolean mandatory, boolean isDynamic, RendererContext context)
      throws DataAccessException{
    
    // Use ALT_TEXT first, then TOOLTIP as fallback.
    String toolTip = field.getParameters().getWithDefault("ALT_TEXT");
    if ((toolTip == null) || (toolTip.length() == 0)) {
      toolTip = field.getParameters().getWithDefault("TOOLTIP");
      
      if ((toolTip == null) || (toolTip.length() == 0)) {
        // If neither ALT_TEXT or TOOLTIP params are present,
        // then use the field's label
        toolTip = label;
      }
    }
    
    if((toolTip != null) && (toolTip.length() > 0)){
      
      String styleName = field.getParameters().getWithDefault("STYLE"); //$NON-NLS-1$
      boolean isAddressStyle = false;
      if((styleName != null) && styleName.equalsIgnoreCase("address")){
    	  isAddressStyle=true;
      }
      // The mandatory suffix is added only for mandatory fields that are dynamic or have STYLE
      // "address".
      if (mandatory && (isDynamic || isAddressStyle)) {
        toolTip += " " + context.getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[]{"Text.MandatoryField"})); //$NON-NLS-1$  //$NON-NLS-2$
      }
      
      UserPreferences prefs = (UserPreferences) context.getDataAccessor().getRaw(PREFS_PATH);
      
      //Append the user's date format for date fields
      if(field.getDomain().isDescendant("SVR_DATE")){
        // Example: "Start Date" with date format "dd/MM/yyyy" becomes "Start Date dd/MM/yyyy".
        toolTip += " " + prefs.getDateFormat();
      }
    }
    
    return toolTip;
  }
  
  /**
   * Appends the empty HTML textarea tag to the document fragment as serialized
   * markup with an explicit end tag, with output escaping disabled.
   * 
   * @param promptContent promptcontent
   * @param input Element
   * @throws ClientException
   */
  private void addInputTextArea(DocumentFragment promptContent, Element input) throws ClientException {
    Node inputElement = input;
    try {
      String inputStr =             
                        HTMLSerializer.toString(input,HTMLSerializer.Method.XHTML); 
      Document doc = promptContent.getOwnerDocument();

      // A self-closed "<textarea .../>" is rewritten as "<textarea ...></textarea>". Browsers do
      // not treat a self-closed textarea as closed.
      if (inputStr.startsWith("<textarea") && !inputStr.endsWith("</textarea>")) {
        inputStr = inputStr.replace("/>", ">"+"</textarea>");
        inputElement = doc.createTextNode(inputStr); 
        // The serialized tag is added as a text node. The escaping processing instructions around
        // it make the markup come out raw instead of escaped.
        promptContent.appendChild(doc.createProcessingInstruction(
                                                                         javax.xml.transform.Result.PI_DISABLE_OUTPUT_ESCAPING, "")); 
        promptContent.appendChild(inputElement);
        promptContent.appendChild(doc.createProcessingInstruction(
                                                                         javax.xml.transform.Result.PI_ENABLE_OUTPUT_ESCAPING, "")); 
      }
    } catch(Exception e){
      // Any failure while serializing or building the nodes is reported as ClientException
      // -111502.
      throw new ClientException(-111502);
    }

  }
}
