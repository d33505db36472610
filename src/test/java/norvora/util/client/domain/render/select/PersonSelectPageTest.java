/*
 * Renders the Person_select example page through PageTester and checks the markup of the
 * code-table list, blank-first list, code-table hierarchy, list select, checkboxed list,
 * radio-button select, and single and multiple search popup renderers. In each page test, personID
 * picks the back-end record that supplies values and option lists, and any further name/value
 * pairs act as posted values that replace that record's values. Most dropdowns render as a hidden
 * input plus a script whose items array lists each option's id, text and value and marks one as
 * selected; the tests match that script text exactly. Some tests build a one-field model or call a
 * helper directly to reach cases the example page lacks.
 */
package norvora.util.client.domain.render.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;
import norvora.util.client.application.PageTester;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The code-table, select and search-popup renderers on the Person_select example page, whose
 * values and options the back end gives.
 */
public class PersonSelectPageTest {

  /** The form-item id prefix of the page's person fields. */
  private static final String T = "__o3fwp./bopi/modify/in/dtls$";

  /**
   * As in the edit page test, parameters alternate name and value, and each call uses a fresh
   * PageTester.
   */
  private static String page(String... parameters) throws Exception {
    return new PageTester().render("Person_select", parameters);
  }

  @Test
  public void codeTableEditRendersTheListWithTheInitialValueElseTheTablesDefault()
    throws Exception {
    final String html = page("personID", "101");
    // The code table renders as a wrapper with a hidden input. The visible combo box comes from
    // the script checked next.
    assertTrue(html.contains("<div class=\"\" curamrenderertype=\"CTListEditRenderer\" id=\"" + T
      + "gender_wrapper\"><div class=\"skeleton box box--sm\"><input id=\"" + T + "gender\" name=\""
      + T + "gender\" type=\"hidden\"></div></div>"));
    // Each item id joins the field id, the code and the option's position with underscores, for
    // example gender_F_1 for the second entry. Record 101's F is selected.
    assertTrue(html.contains("addons.ComboBox.render({  inputId: '" + T + "gender',  items: [{ id: '"
      + T + "gender_M_0', text: 'Male', value: 'M'}, { id: '" + T + "gender_F_1', text: 'Female', "
      + "value: 'F', selected: true} ],  attributes: {invalidMessage: '',missingMessage: '',size: "
      + "'1',title: 'Gender *',validate: 'return true;'},"));
    assertTrue(html.contains("dataTestId: 'formitemgender',  customEvents: {name: "
      + "'__customEventSubscriptions'}})});"));
    // For record 102, M is selected instead.
    assertTrue(page("personID", "102").contains("text: 'Male', value: 'M', selected: true}, { id: '"
      + T + "gender_F_1', text: 'Female', value: 'F'} ]"));
    // A posted F wins over record 102's value.
    assertTrue(page("personID", "102", T + "gender", "F").contains("value: 'F', selected: true}"));
  }

  @Test
  public void aBlankEntryComesFirstAndIsSelectedWithoutAValue() throws Exception {
    // The blank entry has the id suffix _blank and takes position 0, so Ireland's id ends in _1.
    assertTrue(page("personID", "101").contains("curamrenderertype=\"CTListEditWithBlankRenderer\""));
    assertTrue(page("personID", "101").contains("items: [{ id: '" + T + "country_blank', text: '', "
      + "value: ''}, { id: '" + T + "country_IE_1', text: 'Ireland', value: 'IE', selected: true},"));
    // When the record has no country, as for record 102, the blank entry is the selected one.
    assertTrue(page("personID", "102").contains("items: [{ id: '" + T + "country_blank', text: '', "
      + "value: '', selected: true}, { id: '" + T + "country_IE_1', text: 'Ireland', value: 'IE'},"));
  }

  @Test
  public void theHierarchyHasOneSelectPerLevelWithTheSelectedCodes() throws Exception {
    final String html = page("personID", "101");
    // Each hierarchy level gets its own select. The upper level's id ends in _0 and it has no name
    // attribute, so only the last level, which uses the field's own id and name, is submitted with
    // the form.
    assertTrue(html.contains("<table class=\"codetable-hierarchy-container "
      + "horizontal-codetable-hierarchy\" curamrenderertype=\"CTHierarchyListEditRenderer\" "
      + "role=\"presentation\"><tbody><tr><td><label class=\"hidden\" for=\"" + T + "region_0\">"
      + "Country</label><select class=\"codetable\" data-dojo-type=\"norvora/widget/FilteringSelect\" "
      + "data-testid=\"formitemregion\" id=\"" + T + "region_0\" title=\"Region - Country\" validate="
      + "\"return true;\"><option title=\"\" value=\"\"></option><option selected=\"selected\" title="
      + "\"Ireland\" value=\"IE\">Ireland</option>"));
    assertTrue(html.contains("id=\"" + T + "region\" name=\"" + T + "region\" title=\"Region - "
      + "Region\" validate=\"return true;\"><option title=\"Dublin\" value=\"IE-D\">Dublin</option>"
      + "<option selected=\"selected\" title=\"Cork\" value=\"IE-C\">Cork</option></select>"));
    // initLists receives the placeholder -- -- -- and the levels in order, each with its
    // code-table name.
    assertTrue(html.contains("CodeTableHierarchy.initLists('','-- -- --',[{id:'" + T + "region_0',"
      + "ctName:'Country'},{id:'" + T + "region',ctName:'Region'}]);"));
    // For record 102, the region level holds only the selected placeholder option, whose value is
    // empty.
    assertTrue(page("personID", "102").contains("title=\"Region - Region\" validate=\"return true;\">"
      + "<option selected=\"selected\" title=\"-- -- --\" value=\"\">-- -- --</option></select>"));
  }

  @Test
  public void listSelectShowsTheBackEndsListWithTheValueSelected() throws Exception {
    // The items come from the back end's contact list. Each id is built from the field id, the
    // contact ID and the position, and record 101's 202 is selected.
    assertTrue(page("personID", "101").contains("inputId: '" + T + "mainContactID',  items: [{ id: '"
      + T + "mainContactID_201_0', text: 'Brian Byrne', value: '201'}, { id: '" + T
      + "mainContactID_202_1', text: 'Clare Byrne', value: '202', selected: true}, { id: '" + T
      + "mainContactID_203_2', text: 'Fiona Hayes', value: '203'} ],  attributes: {curamrenderertype: "
      + "'ListSelectRenderer.CARBONSELECT',size: '1',title: 'Main contact'},"));
    // For record 102, the items hold only a selected blank entry.
    assertTrue(page("personID", "102").contains("items: [{ id: '" + T + "mainContactID_blank', "
      + "text: '', value: '', selected: true} ]"));
  }

  @Test
  public void listSelectOptionUsesTheListsTextsAsValues() throws Exception {
    // Here each option's text also serves as its value, so the ids carry the text, for example
    // preferredRelationship_Brother_1, after the blank entry at position 0.
    assertTrue(page("personID", "101").contains("items: [{ id: '" + T + "preferredRelationship_blank"
      + "', text: '', value: ''}, { id: '" + T + "preferredRelationship_Brother_1', text: 'Brother', "
      + "value: 'Brother'}, { id: '" + T + "preferredRelationship_Mother_2', text: 'Mother', value: "
      + "'Mother', selected: true},"));
  }

  @Test
  public void checkboxedSelectChecksTheValuesWithItsLabelsBesideEachBox() throws Exception {
    final String html = page("personID", "101");
    // A regex is used because each checkbox gets a generated id, o3id followed by digits. The
    // backreference \1 ties the input id, both labels' for attributes and the -label id to that
    // same value. \Q and \E quote the prefix's dot and dollar, and (?s) lets .* span lines.
    assertTrue(html.matches("(?s).*<span curamrenderertype=\"ListSelectRenderer.CHECKBOXEDLIST\">"
      + "</span><div class=\"checkboxed-list\" style=\"height: 96px;\" title=\"Contacts to notify\">"
      + "<fieldset><legend class=\"hidden\">Contacts to notify</legend><div><div class=\""
      + "bx--checkbox-wrapper bx--form-item\"><input aria-labelledby=\"(o3id\\d+)-label\" checked="
      + "\"checked\" class=\"bx--checkbox \" data-testid=\"notify\" id=\"\\1\" name=\"\\Q" + T
      + "notifyContactIDs\\E\" [^>]* title=\"Brian Byrne\" type=\"checkbox\" value=\"201\"><label "
      + "aria-hidden=\"true\" class=\"bx--checkbox-label\" for=\"\\1\">\u00a0</label><label "
      + "aria-hidden=\"true\" class=\"bx--checkbox-wrapper__label-text\" for=\"\\1\" id=\"\\1-label\" "
      + "title=\"Brian Byrne\">Brian Byrne</label></div></div>.*"));
    assertTrue(html.contains("title=\"Fiona Hayes\" type=\"checkbox\" value=\"203\">"));
    // A hidden input carrying the field's name closes the fieldset.
    assertTrue(html.contains("<input name=\"" + T + "notifyContactIDs\" type=\"hidden\"></fieldset>"));
    // Posting 202 together with an empty value replaces the back end's selection.
    final String posted = page("personID", "101", T + "notifyContactIDs", "202",
      T + "notifyContactIDs", "");
    assertTrue(posted.contains("checked=\"checked\" class=\"bx--checkbox \" data-testid=\"notify\""));
    // No checked box may carry the value 201 or 203, so only 202 stays checked after the post.
    assertFalse(posted.matches("(?s).*checked=\"checked\"[^>]*value=\"20[13]\".*"));
  }

  @Test
  public void aCheckboxedListWithoutHeightOrMultipleSelectIsADropDown() throws Exception {
    // A CHECKBOXED_LIST control given neither a height nor multiple selection falls back to the
    // drop-down renderer.
    assertTrue(new PageTester().render(Locale.US, PageTester.model("<field domain=\"CONTACT_ID\">"
      + "<parameter name=\"CONTROL\" value=\"CHECKBOXED_LIST\"/><binding target=\"/bopi/modify/in/"
      + "dtls$a\" options=\"/literal/1\" options-alias=\"/literal/One\"/></field>"))
      .contains("curamrenderertype=\"ListSelectRenderer.CARBONSELECT\""));
  }

  @Test
  public void optionsWithoutAliasesGiveADropDown() throws Exception {
    // A binding with options but no options-alias also gives the drop-down renderer.
    assertTrue(new PageTester().render(Locale.US, PageTester.model("<field domain=\"CONTACT_ID\">"
      + "<binding target=\"/bopi/modify/in/dtls$a\" options=\"/literal/1\"/></field>"))
      .contains("curamrenderertype=\"ListSelectRenderer.CARBONSELECT\""));
  }

  @Test
  public void selectAttributesGiveAnObjectWithHyphenatedKeysQuoted() throws Exception {
    // The id attribute is left out of the object, so a select with only an id gives {}. Keys
    // containing a hyphen, such as aria-label, are quoted.
    final Element select = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
      .createElement("select");
    select.setAttribute("id", "s");
    assertEquals("{}", SelectRendererUtils.getElementAttributesAsJson(select));
    select.setAttribute("aria-label", "Notes");
    assertEquals("{'aria-label': 'Notes'}", SelectRendererUtils.getElementAttributesAsJson(select));
  }

  @Test
  public void graphicalSingleSelectShowsARadioButtonPerOptionUnderTheFieldsName() throws Exception {
    // Each option becomes a radio input named after the field, with the option text placed before
    // the input and the contact name used as the value.
    assertTrue(page("personID", "101").contains("<span>Brian Byrne<input name=\"" + T
      + "contactName\" type=\"radio\" value=\"Brian Byrne\"></span><span>Clare Byrne<input name=\""
      + T + "contactName\" type=\"radio\" value=\"Clare Byrne\"></span>"));
  }

  @Test
  public void singleSearchPopupUsesTheFirstConfigurationOfItsDomain() throws Exception {
    // The posted referredByID_desc supplies the description shown in the popup field. The code 103
    // is not posted, so it comes from the back end.
    final String html = page("personID", "101", T + "referredByID_desc", "Mary Walsh");
    // A regex is used because the wrapper id is pfID followed by a generated number. The
    // description appears as text and in a hidden _deschf input named _desc, while the code sits
    // in a hidden input named after the field.
    assertTrue(html.matches("(?s).*<span class=\"popup-field bx--popup-field bx--popup-field--sm\" "
      + "curamrenderertype=\"SingleSearchPopupEditRenderer\" id=\"pfID\\d+\"><span class=\"desc "
      + "bx--text-input bx--text-input--sm\" data-testid=\"referred-by\" id=\"\\Q" + T
      + "referredByID_desc\\E\">Mary Walsh</span><input id=\"\\Q" + T + "referredByID_deschf\\E\" "
      + "name=\"\\Q" + T + "referredByID_desc\\E\" type=\"hidden\" value=\"Mary Walsh\"><input id=\"\\Q"
      + T + "referredByID_value\\E\" name=\"\\Q" + T + "referredByID\\E\" type=\"hidden\" value=\"103\">"
      + "<span class=\"popup-actions\"><button class=\"bx--search-close popup-action\" .*"));
    // openPopupNoDomain receives the first configuration's search page and settings as literal
    // strings, including the text null.
    assertTrue(html.contains("openPopupNoDomain('" + T + "referredByID_a','" + T + "referredByID',"
      + "'Person_searchPage.do','null','600','400','true','overwrite','',false,'','');;return false;\""));
    assertTrue(html.contains("title=\"Search for a person\"><img alt=\"Search for a person\" class="
      + "\"popup-action__img\" onmouseout=\"this.src = '../themes/norvora/images/search--20-enabled.svg"
      + "';\" onmouseover=\"this.src = '../themes/norvora/images/search--20-hover.svg';\""));
    // For record 102, the clear button carries the hidden modifier class.
    assertTrue(page("personID", "102").contains("class=\"bx--search-close popup-action "
      + "bx--search-close--hidden\" data-testid=\"referred-by_clear_button\""));
  }

  @Test
  public void multipleSearchPopupOffersTheNumberedConfigurationsWithACodeOnly() throws Exception {
    final String html = page("personID", "101");
    // With several configurations, the popup opens through openPopupFromCTCodeNoDomain, passing
    // the field ids and the element itself.
    assertTrue(html.contains("openPopupFromCTCodeNoDomain('" + T + "participantID_a','" + T
      + "participantID',this,'', '', '');;return false;\""));
    assertTrue(html.contains("title=\"Search for a participant\"><img alt=\"Search for a "
      + "participant\""));
    // One setPopupProperties script per numbered configuration is placed in the head, in order,
    // each followed by a newline before </head>.
    assertTrue(html.contains("<script>setPopupProperties(\"Person_searchPage.do\",\"PERSON_REF\","
      + "\"PERSON\",\"700\",\"500\",\"true\",\"null\",\"overwrite\",\"DYNAMIC\");</script>\n"
      + "<script>setPopupProperties(\"Contact_searchPage.do\",\"CONTACT_REF\",\"CONTACT\",\"500\","
      + "\"300\",\"false\",\"null\",\"overwrite\",\"DYNAMIC\");</script>\n</head>"));
  }
}
