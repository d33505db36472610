package norvora.omega3.appserver;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.xml.parsers.DocumentBuilderFactory;
import norvora.util.common.path.DataAccessException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN for the application server that server interfaces call: a small in-memory back end.
 * It is seeded once from <code>backend-data.xml</code> beside this class, which declares record
 * types (name, key fields, the facade class that serves them) and their records:
 *
 * <pre>
 * &lt;backend&gt;
 *   &lt;type name="Person" key="personID" facade="norvora.example.PersonFacade"&gt;
 *     &lt;record&gt;&lt;personID&gt;101&lt;/personID&gt;&lt;firstName&gt;Ann&lt;/firstName&gt;...&lt;/record&gt;
 *   &lt;/type&gt;
 * &lt;/backend&gt;
 * </pre>
 *
 * A type may also name its output structure (attribute <code>output</code>, <code>dtls</code>
 * when unset) and the code tables of coded fields (attribute <code>codes</code>, such as
 * <code>type=AdminDataType</code>). Every facade offers the same operations over its type. The
 * input's fields, of all its structures' first records, are the operation's arguments; the output
 * is one structure holding the records the operation gives:
 * <ul>
 * <li><code>read</code>: the record whose key fields equal the input's;</li>
 * <li><code>list</code>: the records whose fields equal every input field (a field given without a
 * value matches none).</li>
 * </ul>
 */
public final class ApplicationServer {

  /** The back end has no facade of that name. */
  private static final int NO_FACADE = -110022;

  /** The facade has no operation of that name. */
  private static final int NO_OPERATION = -110023;

  /** No record has the key. */
  private static final int NO_RECORD = -110024;

  private static final String DATA = "norvora/omega3/appserver/backend-data.xml";

  /** The record types by facade class name. */
  private static Map<String, RecordType> types;

  private ApplicationServer() {
  }

  /** A record type: its name, key fields, output structure, code tables and records. */
  private static final class RecordType {

    private final String name;

    private final List<String> key;

    private String output = "dtls";

    private final Map<String, String> codeTables = new HashMap<>();

    private final List<Map<String, String>> records = new ArrayList<>();

    RecordType(String name, List<String> key) {
      this.name = name;
      this.key = key;
    }

    Map<String, String> find(Map<String, String> fields) throws DataAccessException {
      for (final Map<String, String> record : records) {
        boolean match = true;
        for (final String k : key) {
          match &= Objects.equals(record.get(k), fields.get(k));
        }
        if (match) {
          return record;
        }
      }
      final Map<String, String> keyValues = new LinkedHashMap<>();
      for (final String k : key) {
        keyValues.put(k, fields.get(k));
      }
      throw new DataAccessException(NO_RECORD, name + " " + keyValues);
    }
  }

  /**
   * Calls an operation of a facade.
   *
   * @param facade the facade's class name, package included.
   * @param operation the operation: read or list.
   * @param input the input structures, each a list of records (maps of field to value).
   * @return the output: the type's output structure with the operation's records.
   * @throws DataAccessException when there is no such facade or operation, or no record has the
   *         key a read gives.
   */
  public static synchronized Map<String, List<Map<String, String>>> call(String facade,
    String operation, Map<String, List<Map<String, String>>> input)
    throws DataAccessException {
    final RecordType type = types().get(facade);
    if (type == null) {
      throw new DataAccessException(NO_FACADE, facade);
    }
    final Map<String, String> fields = new LinkedHashMap<>();
    for (final List<Map<String, String>> structure : input.values()) {
      if (!structure.isEmpty()) {
        fields.putAll(structure.get(0));
      }
    }
    final List<Map<String, String>> result = new ArrayList<>();
    switch (operation) {
      case "read":
        result.add(new LinkedHashMap<>(type.find(fields)));
        break;
      case "list":
        for (final Map<String, String> record : type.records) {
          boolean match = true;
          for (final Map.Entry<String, String> field : fields.entrySet()) {
            match &= field.getValue() != null && !field.getValue().isEmpty()
              && field.getValue().equals(record.get(field.getKey()));
          }
          if (match) {
            result.add(new LinkedHashMap<>(record));
          }
        }
        break;
      default:
        throw new DataAccessException(NO_OPERATION, facade + "." + operation);
    }
    final Map<String, List<Map<String, String>>> output = new LinkedHashMap<>();
    output.put(type.output, result);
    return output;
  }

  /**
   * @param facade the facade's class name, package included.
   * @param field a field of the facade's records.
   * @return the name of the code table of the field's codes, or null when it holds no codes.
   */
  public static synchronized String getCodeTable(String facade, String field) {
    final RecordType type = types().get(facade);
    return type == null ? null : type.codeTables.get(field);
  }

  private static Map<String, RecordType> types() {
    if (types == null) {
      types = new HashMap<>();
      try (InputStream in = ApplicationServer.class.getClassLoader().getResourceAsStream(DATA)) {
        final Element root =
          DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        for (final Element type : children(root)) {
          final RecordType recordType = new RecordType(type.getAttribute("name"),
            Arrays.asList(type.getAttribute("key").split(",")));
          for (final Element record : children(type)) {
            final Map<String, String> fields = new LinkedHashMap<>();
            for (final Element field : children(record)) {
              fields.put(field.getTagName(), field.getTextContent());
            }
            recordType.records.add(fields);
          }
          if (type.hasAttribute("output")) {
            recordType.output = type.getAttribute("output");
          }
          for (final String code : type.getAttribute("codes").split(",")) {
            if (code.contains("=")) {
              recordType.codeTables.put(code.split("=")[0], code.split("=")[1]);
            }
          }
          types.put(type.getAttribute("facade"), recordType);
        }
      } catch (Exception e) {
        throw new IllegalStateException("Cannot read " + DATA + ": " + e, e);
      }
    }
    return types;
  }

  private static List<Element> children(Element parent) {
    final List<Element> list = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        list.add((Element) n);
      }
    }
    return list;
  }
}
