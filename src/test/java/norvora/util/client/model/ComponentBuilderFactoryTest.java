/*
 * Checks that the builders from ComponentBuilderFactory copy components without sharing their
 * parameter maps, and that copyAndApplyIndex fills empty list brackets in paths with a fixed index
 * throughout a component tree. The copy tests build a component, copy it into a second builder,
 * change the copy, and confirm that the original is unchanged. The index test nests a field inside
 * an inner container inside an outer container that has a link, then checks every kind of path
 * after indexing.
 */
package norvora.util.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import norvora.util.client.view.Style;
import norvora.util.common.path.DefaultPath;
import org.junit.Test;

public class ComponentBuilderFactoryTest {

  /**
   * Style whose TYPE parameter is ACTION. The first test reads TYPE back from the copy through
   * getWithDefault, which shows that style parameters carry over.
   */
  private static final Style STYLE = new Style("ns::action", Map.of("TYPE", "ACTION"));

  @Test
  public void copyDoesNotAliasParameters() {
    final ComponentBuilder<Component> b = ComponentBuilderFactory.createComponentBuilder();
    b.setStyle(STYLE);
    b.setParameter("ONCLICK_ACTION", "a()");
    final Component original = b.getComponent();

    final ComponentBuilder<Component> copy = ComponentBuilderFactory.createComponentBuilder();
    // copy takes the built component, not its builder. Changing ONCLICK_ACTION afterwards must
    // leave the original's parameter at a().
    copy.copy(original);
    copy.setParameter("ONCLICK_ACTION", "a();b()");
    final Component changed = copy.getComponent();

    assertEquals("a()", original.getParameters().get("ONCLICK_ACTION"));
    assertEquals("a();b()", changed.getParameters().get("ONCLICK_ACTION"));
    assertEquals("ACTION", changed.getParameters().getWithDefault("TYPE"));
    // Each getComponent call returns a new object.
    assertNotSame(changed, copy.getComponent());
  }

  @Test
  public void copyKeepsWhatTheBuiltKindHas() {
    final FieldBuilder fb = ComponentBuilderFactory.createFieldBuilder();
    fb.setID("f");
    fb.setSourcePath(new DefaultPath("/param/x"));
    final Field field = fb.getComponent();

    final ComponentBuilder<Component> cb = ComponentBuilderFactory.createComponentBuilder();
    // Copying a Field into a plain component builder gives a plain Component that still keeps the
    // ID f.
    cb.copy(field);
    final Component plain = cb.getComponent();
    assertFalse(plain instanceof Field);
    assertEquals("f", plain.getID());

    final FieldBuilder copy = ComponentBuilderFactory.createFieldBuilder();
    copy.copy(field);
    copy.setTitle("t");
    final Field copied = copy.getComponent();
    // The source path object itself is shared between original and copy, while setting a title on
    // the copy leaves the original's title null.
    assertSame(field.getBinding().getSourcePath(), copied.getBinding().getSourcePath());
    assertNull(field.getTitle());
  }

  @Test
  public void copyAndApplyIndexReachesNestedPaths() {
    final DefaultFieldBuilder fb = new DefaultFieldBuilder();
    fb.setSourcePath(new DefaultPath("/bopi/LIST/out/dtls[]/name"));
    fb.setTargetPath(new DefaultPath("/bopi/M/in/names[]/name"));
    fb.setOptionsPath(new DefaultPath("/bopi/LIST/out/opts[]/code"));
    fb.setParameter("P", "v");
    final DefaultContainerBuilder inner = new DefaultContainerBuilder();
    inner.addComponent(fb.getComponent());
    // The connector's source path has an empty index, so it should receive the row index.
    inner.addConnector(new DefaultPath("/bopi/LIST/out/dtls[]/id"), new DefaultPath("/param/id"));

    final DefaultContainerBuilder outer = new DefaultContainerBuilder();
    outer.setID("row");
    outer.addComponent(inner.getComponent());
    outer.setLinkTarget(new DefaultPath("/literal/Person_homePage.do"));
    outer.setLinkParameter("b", new DefaultPath("/bopi/LIST/out/dtls[]/b"));
    // Parameter a already has index 7, which indexing must leave alone.
    outer.setLinkParameter("a", new DefaultPath("/bopi/LIST/out/dtls[7]/a"));
    final Container original = outer.getComponent();

    // Index 3 fills every empty [] in the tree, for example /bopi/LIST/out/dtls[]/name becomes
    // /bopi/LIST/out/dtls[3]/name.
    final Container row = (Container) ComponentBuilderFactory.copyAndApplyIndex(original, 3);
    assertEquals("row", row.getID());
    assertEquals("/literal/Person_homePage.do", row.getLink().getLinkTarget().toString());
    // Link parameters keep their insertion order, b before a.
    assertEquals("[b, a]", row.getLink().getParameterNames().toString());
    assertEquals("/bopi/LIST/out/dtls[3]/b", row.getLink().getParameter("b").toString());
    assertEquals("/bopi/LIST/out/dtls[7]/a", row.getLink().getParameter("a").toString());

    final Container innerRow = (Container) row.getComponents().get(0);
    assertEquals("/bopi/LIST/out/dtls[3]/id",
      innerRow.getConnectors().get(0).getSourcePath().toString());
    final Field fieldRow = (Field) innerRow.iterator().next();
    assertEquals("/bopi/LIST/out/dtls[3]/name", fieldRow.getBinding().getSourcePath().toString());
    assertEquals("/bopi/M/in/names[3]/name", fieldRow.getBinding().getTargetPath().toString());
    assertEquals("/bopi/LIST/out/opts[3]/code", fieldRow.getBinding().getOptionsPath().toString());
    assertEquals("v", fieldRow.getParameters().get("P"));
    // The field had no connectors of its own, and its copy has none either.
    assertTrue(fieldRow.getConnectors().isEmpty());

    final Field fieldOriginal =
      (Field) ((Container) original.getComponents().get(0)).getComponents().get(0);
    // The original tree still has empty brackets, so indexing works on copies rather than changing
    // the input.
    assertEquals("/bopi/LIST/out/dtls[]/name",
      fieldOriginal.getBinding().getSourcePath().toString());
  }
}
