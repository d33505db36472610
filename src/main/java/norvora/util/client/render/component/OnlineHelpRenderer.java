/*
 * Builds an online help page into the fragment for one help page. The page ID comes from the
 * "pageID" request parameter and, with the renderer's locale, selects an OnlineHelpProperties
 * instance. That instance supplies the title, the description and two arrays of name/description
 * pairs. render appends five top-level divs in a fixed order: navheader, spacer, the main content,
 * the footer and navfooter. renderTable turns each pair array into a two-column table under its
 * section. Section headings, table headers and the footer text are localized labels read through
 * the resource keys held in the constants below.
 */
package norvora.util.client.render.component;

import norvora.omega3.util.CDEJResources;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class OnlineHelpRenderer extends AbstractComponentRenderer {
  /**
   * Resource key for the description heading; this and the keys below are looked up through
   * CDEJResources.getProperty on every render, not stored.
   */
  protected static final String LOCALE_DESCRIPTION_TEXT = "description.label.text";

  protected static final String LOCALE_FIELDS_TEXT = "fields.label.text";

  protected static final String LOCALE_LINKS_TEXT = "links.label.text";

  protected static final String LOCALE_COPYRIGHT_TEXT = "copyright.license.text";

  /**
   * Keys for the two column headings that renderTable writes into every table it builds.
   */
  protected static final String LOCALE_TABLE_HEADER_NAME = "table.header.name";

  protected static final String LOCALE_TABLE_HEADER_DESCRIPTION = "table.header.description";

  protected static final String LOCALE_TABLE_SUMMARY_LINKS = "table.summary.links";

  protected static final String LOCALE_TABLE_SUMMARY_FIELDS = "table.summary.fields";

  public void render(final Component component, final DocumentFragment df,
      final RendererContext rc, final RendererContract rct)
    throws ClientException, DataAccessException, PlugInException {
    String copyrightText = "", descriptionText = "", fieldsText = "", linksText = "";

    // The page ID is passed unchanged, together with getLocale(), to the OnlineHelpProperties
    // constructor.
    final String helpPageID = rc.getDataAccessor().get(
      ClientPaths.PARAM_PATH.extendPath("pageID"));
    // sets content using locale
    descriptionText = CDEJResources.getProperty(LOCALE_DESCRIPTION_TEXT);
    fieldsText = CDEJResources.getProperty(LOCALE_FIELDS_TEXT);
    linksText = CDEJResources.getProperty(LOCALE_LINKS_TEXT);
    copyrightText = CDEJResources.getProperty(LOCALE_COPYRIGHT_TEXT);

    // create property file object
    final OnlineHelpProperties onlineHelpProperties = new OnlineHelpProperties(
      helpPageID, getLocale());

    // create initial structure div
    final Element navheader = df.getOwnerDocument().createElement("div");

    navheader.setAttribute("class", "navheader");
    navheader.setAttribute("role", "presentation");
    // A single-space text node gives this otherwise childless div content; the spacer, the section
    // divs and the title-page divs below do the same.
    navheader.setTextContent(" ");
    df.appendChild(navheader);

    // puts in a spacer
    final Element spacer = df.getOwnerDocument().createElement("div");

    spacer.setAttribute("id", "spacer");
    spacer.setAttribute("role", "presentation");
    spacer.setTextContent(" ");
    df.appendChild(spacer);

    // creates content structure
    final Element content = df.getOwnerDocument().createElement("div");

    content.setAttribute("class", "content");
    content.setAttribute("role", "main");
    // The space text node stays the first child of content, ahead of mainSection appended next.
    content.setTextContent(" ");

    final Element mainSection = df.getOwnerDocument().createElement("div");

    mainSection.setAttribute("class", "section");
    content.appendChild(mainSection);

    final Element sectionTitlePage = df.getOwnerDocument().createElement("div");

    sectionTitlePage.setAttribute("class", "section_titlepage");
    mainSection.appendChild(sectionTitlePage);

    // creates page name header
    if (onlineHelpProperties.getPageName() != null) {
      final Element h1 = df.getOwnerDocument().createElement("h1");

      h1.setAttribute("class", "title");
      sectionTitlePage.appendChild(h1);
      h1.setTextContent(onlineHelpProperties.getPageName());
    }

    // creates first section- Description
    final Element sectionA = df.getOwnerDocument().createElement("div");

    sectionA.setAttribute("class", "section");
    sectionA.setTextContent(" ");
    mainSection.appendChild(sectionA);

    final Element sectionTitlePageA = df.getOwnerDocument().createElement("div");

    sectionTitlePageA.setAttribute("class", "section_titlepage");
    sectionTitlePageA.setTextContent(" ");
    sectionA.appendChild(sectionTitlePageA);

    // The heading and the paragraph are added together, and only when a description exists; the
    // heading holds the localized label and the paragraph holds the page's own description.
    if (onlineHelpProperties.getPageDescription() != null) {
      final Element h2A = df.getOwnerDocument().createElement("h2");

      h2A.setAttribute("class", "title");
      h2A.setTextContent(descriptionText);
      sectionTitlePageA.appendChild(h2A);

      final Element description = df.getOwnerDocument().createElement("p");

      description.setTextContent(onlineHelpProperties.getPageDescription());
      sectionTitlePageA.appendChild(description);
    }

    // creates second section-Fields and Columns
    final Element sectionB = df.getOwnerDocument().createElement("div");

    sectionB.setAttribute("class", "section");
    sectionB.setTextContent(" ");
    mainSection.appendChild(sectionB);

    final Element sectionTitlePageB = df.getOwnerDocument().createElement("div");

    sectionTitlePageB.setAttribute("class", "section_titlepage");
    sectionTitlePageB.setTextContent(" ");
    sectionB.appendChild(sectionTitlePageB);

    // The heading appears only for a non-empty fields array; renderTable makes the same length
    // check, so an empty array leaves the section with just its space text.
    if (onlineHelpProperties.getFields().length != 0) {
      final Element h3B = df.getOwnerDocument().createElement("h3");

      h3B.setAttribute("class", "title");
      h3B.setTextContent(fieldsText);
      sectionTitlePageB.appendChild(h3B);
    }
    // The summary string passed here is fixed, not localized, and becomes the table's summary
    // attribute.
    renderTable(df, "Fields and Columns", sectionTitlePageB,
      onlineHelpProperties.getFields());

    // creates third section-Links and Actions
    final Element sectionC = df.getOwnerDocument().createElement("div");

    sectionC.setAttribute("class", "section");
    sectionC.setTextContent(" ");
    mainSection.appendChild(sectionC);

    final Element sectionTitlePageC = df.getOwnerDocument().createElement("div");

    sectionTitlePageC.setAttribute("class", "section_titlepage");
    sectionTitlePageC.setTextContent(" ");
    sectionC.appendChild(sectionTitlePageC);
    // As for fields, the links heading and table both depend on a non-empty actions array.
    if (onlineHelpProperties.getActions().length != 0) {
      final Element h3C = df.getOwnerDocument().createElement("h3");

      h3C.setAttribute("class", "title");
      h3C.setTextContent(linksText);
      sectionTitlePageC.appendChild(h3C);
    }
    renderTable(df, "Links and Actions", sectionTitlePageC,
      onlineHelpProperties.getActions());
    // content is attached only after all three sections are filled, yet it still lands after
    // navheader and spacer and before the footer, because those were appended earlier.
    df.appendChild(content);

    // creates a footer
    final Element footer = df.getOwnerDocument().createElement("div");

    footer.setAttribute("class", "footer");
    footer.setAttribute("role", "contentinfo");

    final Element copyright = df.getOwnerDocument().createElement("p");

    copyright.setAttribute("class", "copyright");
    copyright.setTextContent(copyrightText);
    footer.appendChild(copyright);
    df.appendChild(footer);
    // add another div
    final Element navfooter = df.getOwnerDocument().createElement("div");

    navfooter.setAttribute("class", "navfooter");
    navfooter.setAttribute("role", "presentation");
    navfooter.setTextContent(" ");
    df.appendChild(navfooter);

  }

  /**
   * Appends to section a div wrapping a table with one header row and one body row per pair, or
   * appends nothing when pairs is empty. For example, two pairs give a thead row with the
   * localized name and description labels, then two tbody rows whose cells hold each pair's key
   * and value read through toString().
   */
  private void renderTable(final DocumentFragment df, final String summary,
      final Element section, final OnlineHelpProperties.Pair[] pairs)
    throws ClientException, DataAccessException, PlugInException {
    String tableHeaderName = "", tableDescriptionName = "";

    // Both header labels are fetched on every call, even when pairs is empty and they go unused.
    tableHeaderName = CDEJResources.getProperty(LOCALE_TABLE_HEADER_NAME);
    tableDescriptionName = CDEJResources.getProperty(LOCALE_TABLE_HEADER_DESCRIPTION);
    if (pairs.length != 0) {
      final Element div = df.getOwnerDocument().createElement("div");

      div.setAttribute("class", "table");

      final Element table = df.getOwnerDocument().createElement("table");

      table.setAttribute("summary", summary);

      final Element colgroup = df.getOwnerDocument().createElement("colgroup");

      table.appendChild(colgroup);

      // Two empty col elements declare the table's two columns.
      final Element col = df.getOwnerDocument().createElement("col");

      colgroup.appendChild(col);
      colgroup.appendChild(df.getOwnerDocument().createElement("col"));

      final Element thead = df.getOwnerDocument().createElement("thead");

      table.appendChild(thead);

      final Element tr = df.getOwnerDocument().createElement("tr");

      thead.appendChild(tr);

      // Name Of Table Header
      final Element thName = df.getOwnerDocument().createElement("th");

      tr.appendChild(thName);
      // paragraph for Name
      final Element pName = df.getOwnerDocument().createElement("p");

      pName.setTextContent(tableHeaderName);
      thName.appendChild(pName);

      // Description Of Header
      final Element thDescription = df.getOwnerDocument().createElement("th");

      tr.appendChild(thDescription);
      // paragraph for Description
      final Element pDescription = df.getOwnerDocument().createElement("p");

      pDescription.setTextContent(tableDescriptionName);
      thDescription.appendChild(pDescription);

      final Element tBody = df.getOwnerDocument().createElement("tbody");

      // The table joins its wrapper here, but tbody is appended after thead, so the output order
      // is colgroup, thead, tbody.
      div.appendChild(table);
      table.appendChild(tBody);

      for (final OnlineHelpProperties.Pair pair : pairs) {

        // Creates row
        final Element tr1 = df.getOwnerDocument().createElement("tr");

        tBody.appendChild(tr1);

        // Name of Field, Link, Action
        final Element td1 = df.getOwnerDocument().createElement("td");

        // The cells carry the classes Name and Description in both the fields table and the links
        // table.
        td1.setAttribute("class", "Name");
        tr1.appendChild(td1);

        final Element p1 = df.getOwnerDocument().createElement("p");

        p1.setTextContent(pair.getKey().toString());
        td1.appendChild(p1);

        // Description of Field, Link, Action
        final Element td2 = df.getOwnerDocument().createElement("td");

        td2.setAttribute("class", "Description");
        tr1.appendChild(td2);

        final Element p2 = df.getOwnerDocument().createElement("p");

        p2.setTextContent(pair.getValue().toString());
        td2.appendChild(p2);

      }
      // The wrapper reaches the page only after every row has been built.
      section.appendChild(div);
    }

  }

}
