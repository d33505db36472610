/*
 * Renders the Person_edit example page through PageTester and checks the HTML of each kind of edit
 * renderer: text, textarea, prompt text, password, date, time, date-time, birthdate, number,
 * checkbox, admin data type and hidden component fields. In each page test, personID picks the
 * back-end record, and any further name/value pairs act as posted form values that replace that
 * record's values. Most checks are exact substring matches, so attribute order, spacing and
 * escaping in the expected strings must match the renderers' output character for character. Two
 * tests bypass the example page: one renders a one-field model and one calls a renderer helper
 * directly.
 */
package norvora.util.client.domain.render.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.application.PageTester;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The edit renderers on the Person_edit example page, whose initial values the back end gives.
 */
public class PersonEditPageTest {

  /** The form-item id prefix of the page's person fields. */
  private static final String T = "__o3fwp./bopi/modify/in/dtls$";

  /**
   * Parameters alternate name and value. Each call builds a new PageTester, so session entries set
   * on another tester, as in aFullMonthFormatNamesTheMonths, do not reach these pages.
   */
  private static String page(String... parameters) throws Exception {
    return new PageTester().render("Person_edit", parameters);
  }

  @Test
  public void textEditShowsTheValueWithTheDomainsMaxLengthAndAMandatoryTitle() throws Exception {
    // Record 101 supplies the value Ann. The maxlength of 30 comes from the field's domain, and
    // the asterisk in the title marks the field as mandatory.
    assertTrue(page("personID", "101").contains("<input class=\"text bx--text-input "
      + "bx--text-input--sm\" curamrenderertype=\"TextEditRenderer\" data-testid=\"first-name\" id=\""
      + T + "firstName\" maxlength=\"30\" name=\"" + T + "firstName\" title=\"First name *\" "
      + "type=\"text\" value=\"Ann\">"));
  }

  @Test
  public void onlyAConditionallyMandatoryFieldNamesTheAddressFormatsCondition() throws Exception {
    final String html = page("personID", "101");
    // The aria-label carries the address format's condition in brackets after the label.
    assertTrue(html.contains("<input aria-label=\"Street (required when any part of the address "
      + "is given)\" class=\"text bx--text-input bx--text-input--sm\""));
    // Together with the check above, equal first and last positions prove that "(required" occurs
    // exactly once on the page, so no other field names the condition.
    assertEquals(html.indexOf("(required"), html.lastIndexOf("(required"));
  }

  @Test
  public void aHeightAboveOneRowGivesATextareaWithoutMaxLength() throws Exception {
    // Record 102's notes field is taller than one row, so it renders as a textarea with rows 3,
    // cols 20 and no maxlength attribute.
    assertTrue(page("personID", "102").contains("<textarea class=\"text bx--text-area "
      + "bx--text-area--v2\" cols=\"20\" curamrenderertype=\"TextEditRenderer\" data-testid=\"notes\" id=\""
      + T + "notes\" name=\"" + T + "notes\" rows=\"3\" title=\"Notes\">Moved abroad.</textarea>"));
    // Posting an empty notes value still counts as posted: it replaces the back end's text and
    // leaves the textarea empty.
    assertTrue(page("personID", "102", T + "notes", "").contains("name=\"" + T
      + "notes\" rows=\"3\" title=\"Notes\"></textarea>"));
  }

  @Test
  public void postedValuesReplaceTheBackEndsValues() throws Exception {
    // Both posted values win over record 101's own. The first name becomes Bob, and subscribed
    // posted as false removes the checked state that record 101 otherwise shows in the checkbox
    // test.
    final String html = page("personID", "101", T + "firstName", "Bob", T + "subscribed", "false");
    assertTrue(html.contains("type=\"text\" value=\"Bob\">"));
    // The check covers the whole page, so it also requires that no other control on record 101's
    // page renders as checked.
    assertFalse(html.contains("checked="));
  }

  @Test
  public void promptTextShowsThePromptAndTheValue() throws Exception {
    // The prompt text becomes the placeHolder and the back end's value Annie becomes the value.
    // The element is a div marked isPrompt rather than an input.
    assertTrue(page("personID", "101").contains("<div class=\"text bx--text-input "
      + "bx--text-input--sm\" data-dojo-type=\"dijit/form/TextBox\" data-testid=\"nickname\" id=\""
      + T + "nickname\" isPrompt=\"true\" maxlength=\"20\" name=\"" + T + "nickname\" "
      + "placeHolder=\"A short name\" title=\"Known as\" type=\"text\" value=\"Annie\"><!--c--></div>"));
  }

  @Test
  public void passwordHasNoValueAndItsTooltipAsTitle() throws Exception {
    // A password field renders no value attribute, and its title is the tooltip text rather than
    // the label.
    assertTrue(page("personID", "101").contains("<input class=\"password bx--text-input "
      + "bx--text-input--sm\" data-testid=\"password\" id=\"" + T + "password\" name=\"" + T
      + "password\" title=\"At least eight characters\" type=\"password\">"));
  }

  @Test
  public void dateEditRendersADatePickerInTheConfiguredFormat() throws Exception {
    final String html = page("personID", "101");
    // The date field renders only a wrapper holding a hidden input. The visible picker is built by
    // the script checked next, which targets that input's id.
    assertTrue(html.contains("<div class=\"bx--date-time__item\" curamrenderertype=\"DateEditRenderer\" "
      + "id=\"" + T + "memberSince_wrapper\" style=\"\"><div class=\"skeleton box box--sm\"><input id=\""
      + T + "memberSince\" name=\"" + T + "memberSince\" type=\"hidden\"></div></div>"));
    // The script receives the locale, the separator, the dd/MM/yyyy pattern and the back end's
    // date already formatted as 01/02/2015. The runs of spaces are part of the generated script
    // and must stay exactly as written.
    assertTrue(html.contains("addons.DatePicker.render({  inputId: '" + T + "memberSince',  label: "
      + "'Member since',  iframeWindow: window,  datePickerProps: {                     locale: "
      + "'en-US',                      dateSeparator:'/',dateFormat:'dd/MM/yyyy',                    "
      + "  value:'01/02/2015',                    },  datePickerInputProps: {size:'sm',dataTestId:"
      + "'member-since_label'},  fullWidth: true})});"));
  }

  @Test
  public void timeEditSelectsTheBackEndsTimeIn24Hours() throws Exception {
    final String html = page("personID", "101");
    assertTrue(html.contains("<div class=\"bx--date-time__item\" curamrenderertype=\"TimeEditRenderer\" "
      + "id=\"" + T + "nextCall_wrapper\">"));
    // The 09:30 option is marked selected because it matches the back end's time in the default
    // 24-hour format.
    assertTrue(html.contains("{ id: '" + T + "nextCall_09:30_20', text: '09:30', value: '09:30', "
      + "selected: true}"));
    assertTrue(html.contains("attributes: {title: 'Next call',value: '09:30'},  comboBoxOptions: "
      + "{size:'sm',placeholder:'HH:mm',},"));
    // hour12Mode false goes with the HH:mm placeholder checked just above.
    assertTrue(html.contains("hour12Mode: false,  inputLabel: 'Next call',"));
  }

  @Test
  public void timeEditIn12HoursForAUserWithThatFormat() throws Exception {
    // Naming the user pat selects a 12-hour format, so the same 09:30 is shown as 09:30 AM, with
    // the placeholder hh:mm and hour12Mode true.
    final String html = page("personID", "101", "__o3user", "pat");
    assertTrue(html.contains("text: '09:30 AM', value: '09:30 AM', selected: true}"));
    assertTrue(html.contains("placeholder:'hh:mm',},"));
    assertTrue(html.contains("hour12Mode: true,"));
  }

  @Test
  public void aTimeThatDoesNotConvertSelectsNothingAndIsKept() throws Exception {
    // The posted text 9.30 does not convert to a time, so it is kept verbatim in the attributes
    // while no option is selected.
    final String html = page("personID", "101", T + "nextCall", "9.30");
    assertTrue(html.contains("attributes: {title: 'Next call',value: '9.30'}"));
    // The search is limited to the text between the nextCall picker and the lastContact/time
    // picker, because that later picker does have a selected option. This relies on nextCall
    // appearing first on the page.
    assertFalse(html.substring(html.indexOf("inputId: '" + T + "nextCall'"),
      html.indexOf("inputId: '" + T + "lastContact/time'")).contains("selected: true"));
  }

  @Test
  public void dateTimeEditRendersTheDateAndTheTimeParts() throws Exception {
    final String html = page("personID", "101");
    // The date-time field is split into a /date part, rendered like a date edit, and a /time part.
    // Each part's label is the field label followed by Date or Time.
    assertTrue(html.contains("<div class=\"bx--date-time__wrapper\"><div class=\"bx--date-time__item\" "
      + "curamrenderertype=\"DateEditRenderer\" id=\"" + T + "lastContact/date_wrapper\""));
    assertTrue(html.contains("label: 'Last contact Date',"));
    assertTrue(html.contains("value:'10/04/2024',"));
    assertTrue(html.contains("text: '14:30', value: '14:30', selected: true}"));
    assertTrue(html.contains("inputLabel: 'Last contact Time',"));
  }

  @Test
  public void birthdateEditOrdersTheDayMonthAndYearAndSelectsTheBackEndsParts() throws Exception {
    final String html = page("personID", "101");
    // The year options depend on the current year, so the expected first and last entries are
    // computed: for a current year Y, the list runs from Y-100 to Y+29.
    final int year = Calendar.getInstance().get(Calendar.YEAR);
    // Day options display two digits but submit the plain number, for example title 01 with value
    // 1, and come after a blank Day entry. The select also carries the back end's day, 12, as a
    // value attribute.
    assertTrue(html.contains("<table class=\"alternate-date-container\" role=\"presentation\"><tbody><tr>"
      + "<td><select class=\"alt-date-component\" id=\"" + T + "dateOfBirthdd\" name=\"" + T
      + "dateOfBirthdd\" title=\"Date of birth Day *\" value=\"12\"><option title=\"Day\" value=\"\">"
      + "Day</option><option title=\"01\" value=\"1\">01</option>"));
    assertTrue(html.contains("<option selected=\"selected\" title=\"12\" value=\"12\">12</option>"));
    assertTrue(html.contains("title=\"Date of birth Month *\" value=\"4\">"));
    assertTrue(html.contains("<option selected=\"selected\" title=\"04\" value=\"4\">04</option>"));
    assertTrue(html.contains("title=\"Date of birth Year *\" value=\"1980\"><option title=\"Year\" "
      + "value=\"\">Year</option><option title=\"" + (year - 100) + "\""));
    assertTrue(html.contains("<option title=\"" + (year + 29) + "\" value=\"" + (year + 29) + "\">"
      + (year + 29) + "</option></select>"));
    assertTrue(html.contains("<option selected=\"selected\" title=\"1980\" value=\"1980\">"));
    // Posting only the day part, under the field id plus dd, overrides just the day: 5 selects the
    // option displayed as 05.
    assertTrue(page("personID", "101", T + "dateOfBirthdd", "5")
      .contains("<option selected=\"selected\" title=\"05\" value=\"5\">05</option>"));
  }

  @Test
  public void aFullMonthFormatNamesTheMonths() throws Exception {
    final PageTester tester = new PageTester();
    // Preferences stored under the __o3uprefs session key with the pattern dd MMMM yyyy make the
    // month select show full names, for example April for 4.
    tester.session().put("__o3uprefs", new UserPreferences("u", "U", "V", "NorvoraApp",
      "dd MMMM yyyy", null));
    assertTrue(tester.render("Person_edit", "personID", "101")
      .contains("<option title=\"April\" value=\"4\">April</option>"));
  }

  @Test
  public void dateTimeEditPutsTheDateInACellOfTheTableLayout() throws Exception {
    // With o3ctx set to this value, the date-time field uses the table layout and puts the date
    // input in a cell of class input-date.
    assertTrue(page("personID", "101", "o3ctx", "1048576").contains("<table class=\"date-time\" "
      + "role=\"presentation\"><tr><td class=\"input-date\"><input"));
  }

  @Test
  public void theChangeActionAndTheContentLinkingAreSeparateStatements() throws Exception {
    // The field's ONCHANGE_ACTION, check(), and the publish call that comes with CONTROL_REF end
    // up in one onchange handler as two statements joined by a semicolon.
    assertTrue(new PageTester().render(Locale.US, PageTester.model("<field domain=\"SVR_STRING\">"
      + "<parameter name=\"ONCHANGE_ACTION\" value=\"check()\"/><parameter name=\"CONTROL_REF\" "
      + "value=\"r\"/><binding target=\"/bopi/modify/in/dtls$a\"/></field>"))
      .contains("onchange=\"check();dojo.publish('norvora/dcl/execute', [this])\""));
  }

  @Test
  public void anOptionsQuoteIsEscapedInItsId() throws Exception {
    // A bare DOM select holding one option without text is enough input for
    // getDropDownOptionsAsJson.
    final Element select = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
      .createElement("select");
    final Element option = select.getOwnerDocument().createElement("option");
    option.setAttribute("value", "a'b");
    select.appendChild(option);
    // The option id joins the prefix x, the value and the position 0 with underscores. The quote
    // in a'b is escaped with a backslash in both the id and the value, and text is empty because
    // the option has none.
    assertEquals("[{ id: 'x_a\\'b_0', text: '', value: 'a\\'b'} ]",
      EditRendererUtils.getDropDownOptionsAsJson(null, select, null, "x"));
  }

  @Test
  public void numberEditSelectsTheValueOrTheDomainsDefault() throws Exception {
    // Among the domain's options, record 101's value 15 is selected. Record 103 instead falls back
    // to the domain's default, so 30 is selected.
    assertTrue(page("personID", "101").contains("title=\"Reminder in minutes\"><option></option>"
      + "<option>00</option><option selected=\"selected\">15</option><option>30</option>"
      + "<option>45</option></select>"));
    assertTrue(page("personID", "103").contains("<option>15</option><option selected=\"selected\">30"
      + "</option>"));
  }

  @Test
  public void checkboxEditSeparatesTheConfiguredClassAndHidesItsLabelById() throws Exception {
    final String html = page("personID", "101");
    // The configured class is separated from bx--checkbox by a space, which leaves a trailing
    // space inside the class value. The visible label is a non-breaking space marked aria-hidden.
    assertTrue(html.contains("<div class=\"bx--checkbox-wrapper bx--form-item\" curamrenderertype="
      + "\"CheckboxEditRenderer\"><input aria-label=\"Newsletter\" checked=\"checked\" class=\"checkbox "
      + "bx--checkbox \" data-testid=\"subscribed\" id=\"" + T + "subscribed\" name=\"" + T
      + "subscribed\" title=\"Newsletter\" type=\"checkbox\" value=\"true\"><label aria-hidden=\"true\" "
      + "class=\"bx--checkbox-label\" for=\"" + T + "subscribed\">\u00a0</label>"));
    // The label is hidden by a script call that looks up the checkbox by its id.
    assertTrue(html.contains("hideCheckboxLabel(document.getElementById('" + T + "subscribed'));"));
    // Record 102 is not subscribed, so nothing on its page is checked.
    assertFalse(page("personID", "102").contains("checked="));
  }

  @Test
  public void adminDataTypeEditRendersWithTheDomainOfTheStoredTypeElseAsText() throws Exception {
    // Each record stores a value of a different type. Record 101's value gets a date editor, while
    // records 103 and 102 render as text inputs, 102 being the text fallback the test name
    // describes.
    assertTrue(page("personID", "101").contains("curamrenderertype=\"DateEditRenderer\" "
      + "id=\"__o3fwp./bopi/saveSetting/in/result$value_wrapper\""));
    assertTrue(page("personID", "103").contains("title=\"Membership level\" type=\"text\" "
      + "value=\"Gold\">"));
    assertTrue(page("personID", "102").contains("curamrenderertype=\"TextEditRenderer\" "
      + "data-testid=\"setting\" id=\"__o3fwp./bopi/saveSetting/in/result$value\" name=\""
      + "__o3fwp./bopi/saveSetting/in/result$value\" title=\"Visits a year\" type=\"text\" value=\"4\">"));
  }

  @Test
  public void componentAdapterEditRendersTheConfiguredStyle() throws Exception {
    // The personID component becomes a hidden input holding the page parameter's value 101.
    assertTrue(page("personID", "101").contains("<input id=\"" + T + "personID\" name=\"" + T
      + "personID\" type=\"hidden\" value=\"101\">"));
  }
}
