/*
 * Parses PIM XML from a string, using a style resolver and a domain resolver. The tests check the
 * component tree, parameters and their style defaults, connectors, links, bindings, the rejection
 * of broken documents as IOException, and CMID validation.
 */
package norvora.util.common.pim.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import norvora.util.client.model.Component;
import norvora.util.client.model.Container;
import norvora.util.client.model.Field;
import norvora.util.client.model.Link;
import norvora.util.client.view.Style;
import norvora.util.common.domain.Domain;
import org.junit.Test;

public class PIMTest {

  /**
   * Its NUM_COLS supplies the default that getWithDefault returns for the root container.
   */
  private static final Style PAGE = new Style("ns::page", Map.of("NUM_COLS", "2"));

  /**
   * Only the SVR_STRING name counts as a descendant of this domain.
   */
  private static final Domain STRING = new Domain() {
    @Override
    public String getName() {
      return "SVR_STRING";
    }

    @Override
    public boolean isDescendant(String name) {
      return "SVR_STRING".equals(name);
    }
  };

  /**
   * The style resolver makes a new empty style for any name but ns::page; the domain resolver
   * returns null for any name but SVR_STRING, which is why domain 'NOPE' is rejected.
   */
  private static PIM parse(String xml) throws IOException {
    return PIM.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
      name -> "ns::page".equals(name) ? PAGE : new Style(name, Map.of()),
      name -> "SVR_STRING".equals(name) ? STRING : null);
  }

  @Test
  public void parsesNestedModel() throws IOException {
    final PIM pim = parse("<pim><model id='other'><component/></model>"
      + "<model id='page'>"
      + " <container name='page' style='ns::page' id='root' title='/literal/Home'>"
      + "  <parameter name='STYLE' value='x'/>"
      + "  <connector source='/param/x' target='/bopi/SI/in/key$id'/>"
      + "  <connector source='/param/y' target='/bopi/SI/in/key$other'/>"
      + "  <link target='/literal/Person_homePage.do'>"
      + "   <parameter name='zeta' value='/param/z'/><parameter name='alpha' value='/param/a'/>"
      + "  </link>"
      + "  <field id='f' style='ns::text' domain='SVR_STRING' description='d'>"
      + "   <binding source='/bopi/DISPLAY/out/dtls$name' target='/bopi/M/in/name'"
      + "     options='/code-table/x' options-alias='/code-table/y'/>"
      + "  </field>"
      + "  <container name='cluster' id='c'><component id='label' title='t'/></container>"
      + " </container>"
      + "</model></pim>");

    // CMID picks the model by its id; the other model in the same document is ignored here.
    final Container root = (Container) pim.getComponentModel(CMID.valueOf("page"));
    assertEquals("page", root.getName());
    assertEquals("root", root.getID());
    assertSame(PAGE, root.getStyle());
    assertEquals("/literal/Home", root.getTitle());
    assertEquals("x", root.getParameters().get("STYLE"));
    // A parameter not set on the element is null from get, but getWithDefault falls back to the
    // style's value.
    assertNull(root.getParameters().get("NUM_COLS"));
    assertEquals("2", root.getParameters().getWithDefault("NUM_COLS"));
    assertEquals(2, root.getConnectors().size());
    assertEquals("/bopi/SI/in/key$other", root.getConnectors().get(1).getTargetPath().toString());

    final Link link = root.getLink();
    assertEquals("/literal/Person_homePage.do", link.getLinkTarget().toString());
    // Link parameter names keep document order (zeta before alpha) and are not sorted.
    assertEquals(List.of("zeta", "alpha"), new ArrayList<>(link.getParameterNames()));
    assertEquals("/param/a", link.getParameter("alpha").toString());

    final List<Component> children = root.getComponents();
    assertEquals(2, children.size());
    final Field field = (Field) root.getComponentByID("f");
    assertSame(children.get(0), field);
    assertEquals("field", field.getName());
    assertEquals("ns::text", field.getStyle().toString());
    assertSame(STRING, field.getDomain());
    assertEquals("d", field.getDescription());
    assertEquals("/bopi/DISPLAY/out/dtls$name", field.getBinding().getSourcePath().toString());
    assertEquals("/bopi/M/in/name", field.getBinding().getTargetPath().toString());
    assertEquals("/code-table/y", field.getBinding().getOptionsAliasPath().toString());

    final Container cluster = (Container) root.getComponentByID("c");
    assertEquals("cluster", cluster.getName());
    // Lookup by id from the root does not reach the label inside the nested cluster.
    assertNull(root.getComponentByID("label"));
    final Component label = cluster.getComponentByID("label");
    // A plain component element is neither a Container nor a Field; without attributes it has no
    // style, no parameters and no link.
    assertFalse(label instanceof Container || label instanceof Field);
    assertNull(label.getStyle());
    assertTrue(label.getParameters().isEmpty());
    assertNull(label.getLink());

    assertEquals("component", pim.getComponentModel(CMID.valueOf("other")).getName());
    // An unknown model id gives null, not an exception.
    assertNull(pim.getComponentModel(CMID.valueOf("missing")));
  }

  @Test
  public void fieldWithoutBindingHasEmptyBinding() throws IOException {
    final Field field = (Field) parse("<pim><model id='m'><field/></model></pim>")
      .getComponentModel(CMID.valueOf("m"));
    // A field with no binding element still has a binding, whose source path is null; a field with
    // no domain attribute has a null domain.
    assertNull(field.getBinding().getSourcePath());
    assertNull(field.getDomain());
  }

  @Test
  public void rejectsBrokenModels() {
    // Each document must fail: a field under a non-container component, a binding on a container,
    // an unknown domain, two roots in one model, a duplicate model id, a model without id, the
    // wrong root element, and unclosed XML.
    for (final String xml : new String[] {
      "<pim><model id='m'><component><field/></component></model></pim>",
      "<pim><model id='m'><container><binding source='/a'/></container></model></pim>",
      "<pim><model id='m'><field domain='NOPE'/></model></pim>",
      "<pim><model id='m'><component/><component/></model></pim>",
      "<pim><model id='m'><component/></model><model id='m'><component/></model></pim>",
      "<pim><model><component/></model></pim>",
      "<page/>",
      "<pim><model id='m'>"}) {
      try {
        parse(xml);
        fail("accepted " + xml);
      } catch (IOException expected) {
        // expected
      }
    }
  }

  @Test
  public void cmidRejectsBlankAndInvalidIds() {
    // valueOf trims its input; null, empty or blank ids, and ids with a space or slash, throw
    // IllegalArgumentException.
    assertEquals(CMID.valueOf("page"), CMID.valueOf(" page "));
    for (final String id : new String[] {null, "", "  ", "a b", "a/b"}) {
      try {
        CMID.valueOf(id);
        fail("accepted " + id);
      } catch (IllegalArgumentException expected) {
        // expected
      }
    }
  }
}
