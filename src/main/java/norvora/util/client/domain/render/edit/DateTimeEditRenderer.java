package norvora.util.client.domain.render.edit;

import norvora.omega3.taglib.ScreenContext;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.domain.util.TimeFormatStrings;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Provider for date time-entry. This is a pseudocomponent consisting of a date
 * input and time input side-by-side.
 * <p>
 * Valid properties are
 *
 * 1. date-domain: The domain to use for the date input
 * 2. time-domain: The domain to use for the time input
 *
 * and those of {@link AbstractEditRenderer}
 */
public class DateTimeEditRenderer extends AbstractEditRenderer {

  // { Date input

  /** The purpose for the name of the 'date input' domain reneder */
  private static final String DATE_INPUT_PURPOSE = "date-input";

  // }

  // { Time input

  /** The purpose for the name of the 'time input' domain renderer */
  private static final String TIME_INPUT_PURPOSE = "time-input";

  // }

  // { Local plugin properties

  private static final String DATE_DOMAIN_PROP = "date-domain";
  private static final String TIME_DOMAIN_PROP = "time-domain";

  // }

  private static final String RESOURCE = "norvora.omega3.i18n.DateTimeSelector";

  private static final Path SCREEN_CTX_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("page", "screenContext");

  // _________________________________________________________________________
  @Override
  public void render(final Field field, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // Need a field builder
    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    // The screen context decides whether the table-based layout is rendered
    final ScreenContext currentScreenContext = (ScreenContext) context.getDataAccessor().getRaw(
        SCREEN_CTX_PATH);

    // Computed once and applied to whichever container is built below, so the date and time inputs
    // share one width rather than each taking it.
    String styleString = getWidthStyle(field);

    // The table layout is used only when a screen context exists and has this context bit set; a
    // null context always falls through to the div wrapper.
    if (currentScreenContext != null
        && currentScreenContext.hasContextBits(new int[] { 1048576 })){
      // Elements come from the fragment's owner document so they can be appended to it without
      // importing.
      Element table = fragment.getOwnerDocument().createElement("table");

      // Stash any width styling on the container
      if(styleString != null && styleString.length() > 0) {
        // The style attribute is set only for a non-empty width style, leaving the default sizing
        // otherwise.
        table.setAttribute("style", styleString);
      }
      table.setAttribute("class", "date-time");
      // The table is used for layout only
      table.setAttribute("role", "presentation");

      fragment.appendChild(table);

      // Apply the layout styling of the date-time widget on zoom
  context.includeScripts(
    "text/javascript",
    new String[] { "norvora.util.addLayoutStylingOnDateTimeWidgetOnZoom();" });    

      // One row
      Element tableRow = fragment.getOwnerDocument().createElement("tr");
      // The date renderer is expected to write its own cell into dateFragment, since the fragment
      // is appended straight to the row with no td of its own.
      table.appendChild(tableRow);

      // Date input in a <td>
      DocumentFragment dateFragment = HTMLUtils.createDocumentFragment(fragment);

      // The shared field builder is reused; renderDateField calls copy(field) first, so nothing
      // set for one subfield carries into the other.
      renderDateField(field, fragment, context, contract, fBuilder,
        dateFragment);

      tableRow.appendChild( dateFragment );

      // Time input in a <td>
      Element timeTd = fragment.getOwnerDocument().createElement("td");
      // The class attribute is set once here and replaced below, not appended to, when the time
      // format is 12-hour.
      timeTd.setAttribute("class", "time codetable");
      // A format ending in "a" carries an AM/PM marker, so the cell gets the extra time12 class
      // for the wider 12-hour input.
      if (TimeFormatStrings.getFormat().endsWith("a")) {
        timeTd.setAttribute("class", "time time12 codetable");
      }
      // The cell is attached before it is filled; DOM order keeps the time input after the date
      // input either way.
      tableRow.appendChild( timeTd );

      DocumentFragment timeFragment = HTMLUtils.createDocumentFragment(fragment);

      renderTimeField(field, fragment, context, contract, fBuilder,
        timeFragment);

      // Appending a DocumentFragment moves its children into the cell and leaves the fragment
      // empty.
      timeTd.appendChild(timeFragment);
    } else {

      // The div layout is used whenever the table-layout context bit is absent, including when no
      // screen context is stored.
      Element wrapper = fragment.getOwnerDocument().createElement("div");
      wrapper.setAttribute("class", "bx--date-time__wrapper");

      // Stash any width styling on the container
      if(styleString != null && styleString.length() > 0) {
        wrapper.setAttribute("style", styleString);
      }

      fragment.appendChild(wrapper);

      // Need a document fragment to transport date input
      DocumentFragment dateFragment = HTMLUtils.createDocumentFragment(fragment);

      renderDateField(field, fragment, context, contract, fBuilder,
        dateFragment);

      // Date content goes in first so it renders before the time input inside the wrapper.
      wrapper.appendChild( dateFragment );

      // Need a document fragment to transport time input
      DocumentFragment timeFragment = HTMLUtils.createDocumentFragment(fragment);

      renderTimeField(field, fragment, context, contract, fBuilder,
        timeFragment);

      wrapper.appendChild(timeFragment);

    }

  }

  /**
   * Renders the date input field.
   *
   * @param field
   *          The field definition
   * @param fragment
   *          The fragment to write the output to
   * @param context
   *          The current renderer context
   * @param contract
   *          The layout contract
   * @param fBuilder
   *          The fieldbuilder to use
   * @param dateFragment
   *          The document fragment to write the date input to
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  private void renderDateField(final Field field, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract,
    FieldBuilder fBuilder, DocumentFragment dateFragment)
      throws ClientException, DataAccessException, PlugInException {

    // The base field may contain parameters for the input HEIGHT.
    // This does not apply to date/time: it should be unused.
    fBuilder.copy(field);

    // The subcomponents should have no min/max height configuration
    fBuilder.setParameter("HEIGHT", null);

    // The date input tooltip should be the field search tooltip combined with
    // a standard "date" constant.
    fBuilder.setTitle(getTitle(field, context.getDataAccessor())
      + " "
      + context.getDataAccessor().get(
        ClientPaths.GENERAL_RESOURCES_PATH.extendPath(RESOURCE,
          "dateTimeSelector.date")));

    // Build it
    if (field.getBinding().getSourcePath() != null) {
      // The source path is optional; a field with no source simply gets none on the subfield, and
      // the value is read from the "date" child of the original source.
      fBuilder.setSourcePath(field.getBinding().getSourcePath().extendPath(
        new String[] { "date" }));
    }
    // The target path is extended unguarded, so the field must have a target path; the date part
    // is posted under a "date" child.
    fBuilder.setTargetPath(field.getBinding().getTargetPath().extendPath(
      new String[] { "date" }));
    // The date-domain property is checked non-empty in acceptConfiguration, so a domain name is
    // always passed here.
    fBuilder.setDomain(context.getDomain(getProperty(DATE_DOMAIN_PROP)));

    // Keep the original domain as the user object
    fBuilder.setUserObject(field.getDomain());

    // The builder's current component is taken as the date field; copy(field) in the next call
    // resets it before the time field is built.
    Field dateField = fBuilder.getComponent();

    // The renderer will need a new 'contract'. Remembering prior selections
    // would be a bad idea.
    RendererContract subcontract = contract.createSubcontract();

    // Now write the data to a document fragment of our own...
    ((DomainRenderer) getLocalPlugIn(DATE_INPUT_PURPOSE)).render(dateField,
        dateFragment, context, subcontract);
  }

  /**
   * Renders the time input field.
   *
   * @param field
   *          The field definition
   * @param fragment
   *          The fragment to write the output to
   * @param context
   *          The current renderer context
   * @param contract
   *          The layout contract
   * @param fBuilder
   *          The builder to use
   * @param timeFragment
   *          The document fragment to write the time input to
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  private void renderTimeField(final Field field, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract,
    FieldBuilder fBuilder, DocumentFragment timeFragment)
      throws ClientException, DataAccessException, PlugInException {

    // The base field may contain parameters for the input HEIGHT.
    // This does not apply to date/time: it should be unused.
    fBuilder.copy(field);

    // The time input tooltip should be the field search tooltip combined with
    // a standard "time" constant.
    fBuilder.setTitle(getTitle(field, context.getDataAccessor())
        + " "
        + context.getDataAccessor().get(
            ClientPaths.GENERAL_RESOURCES_PATH.extendPath(RESOURCE,
                "dateTimeSelector.time")));
    
    // Clear the height of the time field
    fBuilder.setParameter("HEIGHT", null);
    
    // Build it
    if (field.getBinding().getSourcePath() != null) {
      // As for the date, the time value is read from and written to a "time" child of the field's
      // paths.
      fBuilder.setSourcePath(field.getBinding().getSourcePath().extendPath(
          new String[] { "time" }));
    }
    fBuilder.setTargetPath(field.getBinding().getTargetPath().extendPath(
        new String[] { "time" }));
    // Uses the configured time-domain, checked non-empty in acceptConfiguration.
    fBuilder.setDomain(context.getDomain(getProperty(TIME_DOMAIN_PROP)));

    // Keep the original domain as the user object
    fBuilder.setUserObject(field.getDomain());

    // The builder must be finished here, before the subcontract is made and the time renderer
    // runs.
    Field timeField = fBuilder.getComponent();

    // The renderer will need a new 'contract'. Remembering prior selections
    // would be a bad idea.
    RendererContract subcontract = contract.createSubcontract();

    // Now write the data to a document fragment of our own...
    ((DomainRenderer) getLocalPlugIn(TIME_INPUT_PURPOSE)).render(timeField,
        timeFragment, context, subcontract);
  }

  // _________________________________________________________________________
  @Override
  public boolean acceptConfiguration() throws PlugInException {

    // Check the date-domain property has been configured
    final String dateDomain = getProperty(DATE_DOMAIN_PROP);

    // Both domain properties are required; a missing or empty value rejects the configuration
    // before render can use it.
    if (dateDomain == null || dateDomain.length() == 0) {
      // Property is not set
      throw new PlugInException(-121526, new String[] {
          getClass().getName(), DATE_DOMAIN_PROP });

    }

    // Check the time-domain property has been configured
    final String timeDomain = getProperty(TIME_DOMAIN_PROP);

    // Same rule as the date domain: the time input cannot be rendered without its domain.
    if (timeDomain == null || timeDomain.length() == 0) {
      // Property is not set
      throw new PlugInException(-121526, new String[] {
          getClass().getName(), TIME_DOMAIN_PROP });

    }

    // Base class check
    return super.acceptConfiguration();
  }
}
