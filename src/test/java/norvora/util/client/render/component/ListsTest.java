/*
 * Renders the Person_contacts page for persons 101, 102 and 103 and checks the HTML it produces:
 * the list table, the prototype list, expandable details rows, single- and multi-select inputs,
 * row menus, row parity and kept selections. It then renders small inline models to check heading
 * classes and the refusal of incomplete models. The contacts helper puts personID first in the
 * request parameters. The all helper gathers the first group of every regex match into a
 * "|"-joined string, so a whole column can be compared in one assertion. JUnit 4 builds a fresh
 * instance, and so a fresh tester, for each test.
 */
package norvora.util.client.render.component;

import static norvora.util.client.application.PageTester.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import norvora.util.client.application.PageTester;
import norvora.util.common.util.JavaScriptEscaper;
import org.junit.Test;

/**
 * Lists: the example's Person_contacts page (a person's contacts, listed by the back end) and
 * the rules the list renderers rest on.
 */
public class ListsTest {

  /**
   * Form-item name of the "Main contact" radio group. It is matched in the rendered name attribute
   * and is also sent as a request parameter to preselect a row.
   */
  private static final String MAIN = "__o3fwp./bopi/main/in/dtls$contactID";

  /**
   * Form-item name shared by every row checkbox of the multi-select. It appears in each name and
   * onclick and is sent repeatedly as a request parameter.
   */
  private static final String REMOVE = "__o3fwp./bopi/remove/in/dtls$contactIDs";

  private final PageTester tester = new PageTester();

  /**
   * The extra arguments are appended unchanged after the personID pair, so callers pass them as
   * name, value pairs; for example contacts("101", "emergencyContactID", "202") renders with
   * {"personID", "101", "emergencyContactID", "202"}.
   */
  private String contacts(String personID, String... more) throws Exception {
    final String[] parameters = new String[more.length + 2];
    parameters[0] = "personID";
    parameters[1] = personID;
    System.arraycopy(more, 0, parameters, 2, more.length);
    return tester.render("Person_contacts", parameters);
  }

  /**
   * @return the matches of the pattern's first group, joined with "|".
   */
  private static String all(String regex, String html) {
    // Returns "" when nothing matches; matches keep page order, so "204" then "205" gives
    // "204|205".
    final Matcher m = Pattern.compile(regex).matcher(html);
    final StringBuilder sb = new StringBuilder();
    while (m.find()) {
      // The separator depends on the builder's length, so an empty first match would leave the
      // next value without a leading "|".
      sb.append(sb.length() == 0 ? "" : "|").append(m.group(1));
    }
    return sb.toString();
  }

  @Test
  public void listBodyShowsOneRowPerContactOfThePerson() throws Exception {
    // Person 101 has three contacts; this checks the column set, the header classes and the first
    // body row.
    final String html = contacts("101");
    assertTrue(html, html.contains("<table cellspacing=\"0\" class=\"list-table\" summary="
      + "\"Contacts\"><col><col><col><col><col><col width=\"20%\"><col><col><thead><tr><th class="
      + "\"first-header\">"));
    assertTrue(html, html.contains("<th class=\"\">Main</th><th class=\"\">Name</th><th class="
      + "\"\">Relationship</th><th class=\"\">Phone</th><th class=\"last-header\">Emergency</th>"
      + "<th class=\"menu-header\"></th></tr></thead><tbody><tr class=\"odd\"><td class=\"first-"
      + "field\">"));
    assertTrue(html, html.contains("<td class=\"\">Brian Byrne</td><td class=\"\">Brother</td>"
      + "<td class=\"\">091 555 0101</td>"));
    // Only cells with class="" holding two capitalised words match, so relationship and phone
    // cells are skipped, and so are the prototype list's plain td cells.
    assertEquals("Brian Byrne|Clare Byrne|Fiona Hayes", all("<td class=\"\">([A-Z][a-z]+ [A-Z]"
      + "[a-z]+)</td>", html));
    // A different person gives different names, so the rows come from the requested person and not
    // from a fixed list.
    assertEquals("Sean Walsh|Nora Walsh", all("<td class=\"\">([A-Z][a-z]+ [A-Z][a-z]+)</td>",
      contacts("103")));
  }

  @Test
  public void prototypeListShowsTheFieldsOfEveryRow() throws Exception {
    final String html = contacts("103");
    assertTrue(html, html.contains("<div class=\"list\"><h2>Phone numbers</h2><div class="
      + "\"description\"><div>The same contacts in the prototype list.</div><div><table class="
      + "\"actionSet\"><tr><td class=\"addToListImage\"><img src=\"add_person.png\"></td><td class="
      + "\"addToListLink\"><a href=\"javascript:void(0);\">Add a new Household Member</a></td></tr>"
      + "</table></div></div><table class=\"listBody\"><col><col class=\"last\"><thead><tr><th>Name"
      + "</th><th>Phone</th></tr></thead><tbody><tr class=\"odd\"><td>Sean Walsh</td><td>061 555"
      + " 0301</td></tr><tr class=\"even\"><td>Nora Walsh</td><td>061 555 0302</td></tr></tbody>"
      + "</table></div>"));
  }

  @Test
  public void toggleCellExpandsTheDetailsRow() throws Exception {
    final String html = contacts("101");
    // The string is a regex, hence the escaped parentheses and braces; split(...).length - 1
    // counts the toggle cells because the page goes on after the last one, giving one toggle per
    // contact.
    assertEquals(3, html.split("<td class=\"\"><a class=\"list-details-row-toggle\" onKeyPress=\"if"
      + "\\(norvora.util.enterKeyPress\\(event\\)\\)\\{norvora.util.ExpandableLists.toggleList"
      + "DetailsRow\\(event\\);\\}\" onclick=\"norvora.util.ExpandableLists.toggleListDetailsRow"
      + "\\(event\\);\" tabIndex=\"0\" title=\"Toggle\"><img alt=\"Show details\" src=\"../themes/"
      + "norvora/images/chevron--right20-enabled.svg\"></a></td>").length - 1);
  }

  @Test
  public void detailsRowLoadsTheContactsPageInAFrame() throws Exception {
    final String html = contacts("101");
    // The \1 back-references force the iframe class suffix, the iframe id and the uid to share one
    // generated value; find stops at the first row, contact 201.
    final Matcher row = Pattern.compile("<tr class=\"list-details-row collapsed row-id-\\d+\"><td"
      + " colspan=\"8\"><div iframeClassList=\"iframe-([-0-9a-f]+) expanded_row_iframe\" iframeId="
      + "\"iframe-\\1\" loadFrameOnCreate=\"false\" title=\"Row details\" uid=\"\\1\" url=\""
      + "Contact_detailsPage.do\\?contactID=201&amp;o3ctx=12288\"></div></td></tr>").matcher(html);
    assertTrue(html, row.find());
    // The load subscriber must name the same iframe id as the row, or the frame would never be
    // tied to its loaded handler.
    assertTrue(html, html.contains("<script type=\"text/javascript\">norvora.util.onLoad."
      + "addSubscriber('iframe-" + row.group(1) + "', norvora.util.ExpandableLists."
      + "listRowFrameLoaded);</script>"));
    // Renders the frame's target page directly, with the o3ctx value that even rows carry, for the
    // second contact.
    final String details = tester.render("Contact_details", "contactID", "202", "o3ctx", "28672");
    assertTrue(details, details.contains("<td>Clare Byrne</td>"));
    assertTrue(details, details.contains("<td>Call in the evenings.</td>"));
  }

  @Test
  public void singleSelectIsARadioNamedByItsFormItem() throws Exception {
    final String html = contacts("101");
    // (?s) lets .* cross line breaks, and the \1 back-reference ties the label's for attribute to
    // the generated input id.
    assertTrue(html, html.matches("(?s).*<td class=\"\"><div class=\"bx--checkbox-wrapper bx--form-"
      + "item\"><input class=\"bx--checkbox \" id=\"(o3id\\d+)\" name=\"" + Pattern.quote(MAIN)
      + "\" title=\"Main contact\" type=\"radio\" value=\"201\"><label aria-hidden=\"true\" class="
      + "\"bx--checkbox-label\" for=\"\\1\">\u00a0</label></div></td>.*"));
  }

  @Test
  public void legacyRadioIsCheckedForTheInitialValue() throws Exception {
    // emergencyContactID supplies the initial value, so only the 202 radio carries checked; this
    // radio uses the form-item name as its id as well as its name.
    final String html = contacts("101", "emergencyContactID", "202");
    final String radio = "id=\"__o3fwp./bopi/emergency/in/dtls$contactID\" name=\"__o3fwp./bopi/"
      + "emergency/in/dtls$contactID\" title=\"Emergency contact\" type=\"radio\" value=";
    assertTrue(html, html.contains("<input " + radio + "\"201\">"));
    assertTrue(html, html.contains("<input checked=\"checked\" " + radio + "\"202\">"));
    assertTrue(html, html.contains("<input " + radio + "\"203\">"));
  }

  @Test
  public void multiSelectHeaderSelectsAll() throws Exception {
    final String html = contacts("101");
    // The header checkbox calls ToggleSelectAll and is tied to its label through the captured id.
    assertTrue(html, html.matches("(?s).*<th class=\"first-header\"><div class=\"bx--checkbox-"
      + "wrapper bx--form-item\"><input class=\"bx--checkbox \" id=\"(o3id\\d+)\" onclick=\""
      + "ToggleSelectAll\\(this, '__o3id'\\)\" title=\"Select all\" type=\"checkbox\"><label aria-"
      + "hidden=\"true\" class=\"bx--checkbox-label\" for=\"\\1\">\u00a0</label></div></th>.*"));
    // The select-all check runs when the page is ready and gets REMOVE as both of its arguments.
    assertTrue(html, html.contains("<script type=\"text/javascript\">require([\"dojo/ready\"],"
      + " function(ready){ready(function(){selectAllIfNeeded('" + REMOVE + "', '" + REMOVE
      + "')});});</script>"));
  }

  @Test
  public void multiSelectBodyIsACheckboxPerRowInOneGroup() throws Exception {
    final String html = contacts("101");
    // Matches the second, even row: the title is "Contacts - Select - " plus the contact's name,
    // and the value is its contact ID, 202.
    assertTrue(html, html.matches("(?s).*<tr class=\"even\"><td class=\"first-field\"><div class="
      + "\"bx--checkbox-wrapper bx--form-item\"><input class=\"bx--checkbox \" id=\"(o3id\\d+)\""
      + " name=\"" + Pattern.quote(REMOVE) + "\" onclick=\"ChooseCheckbox\\(this, '"
      + Pattern.quote(REMOVE) + "'\\)\" title=\"Contacts - Select - Clare Byrne\" type=\"checkbox\""
      + " value=\"202\"><label aria-hidden=\"true\" class=\"bx--checkbox-label\" for=\"\\1\">.*"));
  }

  @Test
  public void rowMenuSurfacesViewAndDropsDownTheRestForItsRow() throws Exception {
    final String html = contacts("101");
    // The third row's View button opens contact 203 and carries the current page as an encoded
    // return URL; the dropdown's id is captured to find its template.
    final Matcher menu = Pattern.compile("<td class=\"last-field\"><div class=\"bx--list-row-"
      + "menu\"><button aria-label=\"View - Row 3\" class=\"bx--btn bx--btn--sm bx--btn--ghost "
      + "bx--btn-list-menu\" onclick=\"norvora.tab.getTabController\\(\\).handleLinkClick\\('Contact_"
      + "detailsPage.do\\?contactID=203&amp;__o3rpu=Person_contactsPage.do%3FpersonID%3D101'\\)\""
      + " tabindex=\"0\" type=\"button\">View</button><div data-dojo-type=\"norvora/widget/"
      + "DeferredDropDownButton\" id=\"(list-actions-menu_3)\" title=\"More actions\"><span>"
      + "</span></div></div></td>").matcher(html);
    assertTrue(html, menu.find());
    // The dropdown's menu is stored as escaped JavaScript text under the captured id; only the
    // template's opening part is compared.
    assertTrue(html, html.contains("norvora.widgetTemplates['" + menu.group(1) + "']='"
      + JavaScriptEscaper.escapeText("<div class=\"expand-list-control\" data-dojo-props=\"auto"
      + "Focus:true\" data-dojo-type=\"dijit/Menu\"><div data-dojo-type=\"dijit/MenuSeparator\">"
      + "<!--seperator--></div><a class=\"ac\" data-dojo-props=\"label:&quot;Person&#39;s\u00a0"
      + "home&quot;\" data-dojo-type=\"norvora/widget/MenuItem\" onclick=\"norvora.util.click"
      + "HandlerForListActionMenu('Person_homePage.do?personID=101&amp;", true)));
  }

  @Test
  public void eachRowReadsItsOwnRecordInEveryPath() throws Exception {
    // Person 103 has contacts 204 and 205, and every path that reads a row must give them in that
    // order.
    final String html = contacts("103");
    assertEquals("204|205", all("type=\"checkbox\" value=\"(\\d+)\"", html));
    // The trailing "><label" limits the match to radios wrapped with a label.
    assertEquals("204|205", all("type=\"radio\" value=\"(\\d+)\"><label", html));
    assertEquals("204|205", all("handleLinkClick\\('Contact_detailsPage.do\\?contactID=(\\d+)",
      html));
    assertEquals("204|205", all("url=\"Contact_detailsPage.do\\?contactID=(\\d+)", html));
    assertEquals("Sean Walsh|Nora Walsh", all("title=\"Contacts - Select - ([^\"]+)\"", html));
    // "(.*)\|\1" matches only when both halves are equal, for example "row-id-5|row-id-5", so with
    // two rows this asserts the row ids differ.
    assertFalse(html, all("(row-id-\\d+)", html).matches("(.*)\\|\\1"));
  }

  @Test
  public void rowsAreMarkedOddAndEvenAndTheLastOne() throws Exception {
    // The parity class may carry a suffix, such as "-last-row" on the final row.
    final String rows = "<tr class=\"((?:odd|even)[^\"]*)\">";
    String html = contacts("101");
    // The page is split where the prototype list starts, so the two lists are counted separately.
    final int prototype = html.indexOf("<div class=\"list\">");
    // Only the main list marks its last row; the prototype list keeps plain odd/even.
    assertEquals("odd|even|odd-last-row", all(rows, html.substring(0, prototype)));
    assertEquals("odd|even|odd", all(rows, html.substring(prototype)));
    // Details frames alternate their o3ctx value: odd rows carry 12288 and even rows 28672.
    assertEquals("12288|28672|12288", all("&amp;o3ctx=(\\d+)\"></div>", html));
    html = contacts("103");
    // With two rows the last one is even, so it becomes "even-last-row".
    assertEquals("odd|even-last-row",
      all(rows, html.substring(0, html.indexOf("<div class=\"list\">"))));
    assertEquals("12288|28672", all("&amp;o3ctx=(\\d+)\"></div>", html));
  }

  @Test
  public void emptyListShowsTheEmptyRowUnderTheEmptyHeading() throws Exception {
    // Person 102 has no contacts, so a single-column table shows the empty-message row, marked
    // both first and last field.
    final String html = contacts("102");
    assertTrue(html, html.contains("<table cellspacing=\"0\" class=\"list-table\" summary="
      + "\"Contacts\"><col><thead><tr><th class=\"first-header\">Contacts</th></tr></thead><tbody>"
      + "<tr class=\"odd-last-row\"><td class=\"first-field last-field\">This person has no"
      + " contacts.</td></tr></tbody></table>"));
    assertFalse(html, html.contains("list-details-row"));
    // The prototype list still renders its headings, with an empty tbody.
    assertTrue(html, html.contains("<th>Phone</th></tr></thead><tbody></tbody>"));
  }

  @Test
  public void selectionsOfASubmittedPageAreKept() throws Exception {
    // Giving o3ctx marks the request as a submitted page, so the posted radio and checkbox values
    // are restored as checked.
    final String html = contacts("101", "o3ctx", "1", MAIN, "202", REMOVE, "201", REMOVE, "203");
    // The checked attribute comes first in the rendered input, and the value is captured.
    final String checked = "<input checked=\"checked\" class=\"bx--checkbox \" [^>]*type=\"%s\""
      + " value=\"(\\d+)\">";
    assertEquals("202", all(String.format(checked, "radio"), html));
    assertEquals("201|203", all(String.format(checked, "checkbox"), html));
    // The same values without o3ctx leave every input unchecked.
    final String notSubmitted = contacts("101", MAIN, "202", REMOVE, "201");
    assertFalse(notSubmitted, notSubmitted.contains("checked"));
  }

  /**
   * Renders an inline XML model in the US locale, with no request page behind it.
   */
  private String render(String model) throws Exception {
    return tester.render(Locale.US, PageTester.model(model));
  }

  /**
   * Builds a label heading whose extra-last-item-css-name parameter supplies a class for the case
   * where the heading ends up last.
   */
  private static String heading(String title, String extraLast) {
    return "<component style=\"label\" title=\"" + title + "\"><parameter name=\"extra-last-item-"
      + "css-name\" value=\"" + extraLast + "\"/></component>";
  }

  @Test
  public void secondLastModeGivesTheLastHeadingOnlyItsOwnClass() throws Exception {
    // With mark-second-last-as-last-header, B takes last-header and C keeps only its own extra
    // class "c"; append-thead puts the heading row in a thead.
    final String html = render("<container style=\"simple-list-body\"><container id=\"list-heading-"
      + "row\"><parameter name=\"append-thead\" value=\"true\"/><parameter name=\"mark-second-last-"
      + "as-last-header\" value=\"true\"/>" + heading("A", "a") + heading("B", "b")
      + heading("C", "c") + "</container></container>");
    assertEquals("<table cellspacing=\"0\"><col><col><col><thead><tr><th class=\"first-header\">A"
      + "</th><th class=\"last-header\">B</th><th class=\"c\">C</th></tr></thead><tbody style="
      + "\"display: none;\"><tr><td></td></tr></tbody></table>", html);
  }

  @Test
  public void emptyListWithoutEmptyRowsKeepsItsHeadingsInThePlainHeadingRow() throws Exception {
    // Without append-thead the heading row sits outside a thead, and a loop path with no rows
    // leaves only the hidden placeholder body; a single heading is both first and last.
    assertEquals("<table cellspacing=\"0\"><col><tr><th class=\"first-header last-header\">A</th>"
      + "</tr><tbody style=\"display: none;\"><tr><td></td></tr></tbody></table>", render("<container"
      + " style=\"simple-list-body\"><container id=\"list-heading-row\">" + heading("A", "")
      + "</container><container id=\"list-body-row\"><parameter name=\"loop-control-path\" value="
      + "\"/scope/page/none[]\"/>" + heading("a", "") + "</container></container>"));
  }

  @Test
  public void listPartsRefuseIncompleteModels() throws Exception {
    // An action-menu layout with nothing in it renders as an empty string instead of being
    // refused.
    assertEquals("", render("<container style=\"list-action-menu-layout\"/>"));
    // The select has a source; %s either leaves out the target or adds a target with no connector.
    final String select = "<container style=\"list-single-select\"><component id=\"SELECT_SOURCE\">"
      + "<connector source=\"/literal/1\"/></component>%s</container>";
    // A missing target and a target without a source are refused with the same code.
    assertRefused(-121810, () -> render(String.format(select, "")));
    assertRefused(-121810,
      () -> render(String.format(select, "<component id=\"SELECT_TARGET\"/>")));
    assertRefused(-121802, () -> render("<container style=\"list\"/>"));
    // An expandable row without col-span is refused.
    assertRefused(-135035, () -> render("<component style=\"expandable-list-row\"><parameter "
      + "name=\"PAGE_ID\" value=\"X\"/><parameter name=\"list-row-parity\" value=\"odd\"/>"
      + "</component>"));
    // An expandable row without PAGE_ID is refused with the same code.
    assertRefused(-135035, () -> render("<component style=\"expandable-list-row\"><parameter "
      + "name=\"col-span\" value=\"2\"/><parameter name=\"list-row-parity\" value=\"odd\"/>"
      + "</component>"));
  }
}
