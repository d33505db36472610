package norvora.util.client.path.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import norvora.omega3.appserver.ApplicationServer;
import norvora.omega3.codetable.CodeTable;
import norvora.omega3.codetable.CodeTableRepository;
import norvora.util.client.domain.convert.ConversionException;
import norvora.util.client.domain.convert.TypeConverter;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;
import norvora.util.common.util.CodeItem;
import norvora.util.type.Date;

/**
 * The <code>/bopi</code> data root: the server interfaces a page declares, fills, calls and reads
 * within one request.
 *
 * <ul>
 * <li>execute <code>/bopi/declare/&lt;instance&gt;/&lt;package&gt;/&lt;class&gt;/&lt;operation&gt;</code>:
 * declares the instance, bound to the operation of the back end's facade
 * <code>&lt;package&gt;.&lt;class&gt;</code>, with an empty input and output.</li>
 * <li>execute <code>/bopi/call/&lt;instance&gt;</code>: calls the operation with the input
 * ({@link ApplicationServer#call}); its result becomes the output.</li>
 * <li><code>/bopi/&lt;instance&gt;/in|out/&lt;struct&gt;$&lt;field&gt;</code>: a field of a
 * structure of the input or output, read and set. A structure holds a list of records, usually
 * one. The field step's predicate picks the record: none is the first, <code>[n]</code> record n
 * (from 1), and <code>[]</code> (read only) the field of every record, as a list. So a list
 * column is <code>/bopi/list/out/dtls$surname[]</code> and its row 2
 * <code>/bopi/list/out/dtls$surname[2]</code>; the field of the type beside a value field is
 * always the sibling <code>/bopi/&lt;instance&gt;/out/result$type</code>.</li>
 * <li><code>/bopi/&lt;instance&gt;/in|out/&lt;struct&gt;</code> with the same predicates: the
 * records themselves, as maps of field to value.</li>
 * <li><code>/bopi/&lt;instance&gt;/in|out/&lt;struct&gt;$&lt;field&gt;/&lt;part&gt;</code>: a part
 * of a field's value: <code>dd</code>, <code>mm</code> and <code>yy</code> the day, month and year
 * of a date, <code>date</code> and <code>time</code> the date and the time of a date-time (in the
 * user's formats), null when the value is not one; <code>x[]</code> the values of a multi-value
 * field, which the back end holds separated by tabs.</li>
 * </ul>
 *
 * A field that the back end declares coded reads as a {@link CodeItem} of its code table, and as
 * text its code.
 *
 * Reading an undeclared instance, a missing structure or record gives null; writing one that is
 * not declared is an error.
 */
public class ServerInterfaceDataRoot implements ClientDataAccessor.Root {

  /** The path cannot be written. */
  private static final int NOT_WRITABLE = -110002;

  /** The path names no operation. */
  private static final int NOT_EXECUTABLE = -110003;

  /** The server interface is not declared. */
  private static final int NOT_DECLARED = -110020;

  /** A record predicate is not a number. */
  private static final int BAD_RECORD = -110021;

  /** The page-scope attribute that holds the request's instances. */
  private static final String INSTANCES = "__o3bopi";

  /**
   * Registers this root as <code>bopi</code> with {@link ClientDataAccessor}.
   */
  public static void register() {
    // Must run before any /bopi path is used. A second call replaces the root, which keeps no
    // state of its own.
    ClientDataAccessor.register("bopi", new ServerInterfaceDataRoot());
  }

  /**
   * A declared server interface: the facade and operation it calls, its input and its output,
   * each a map of structure name to records.
   */
  private static final class Instance {

    private final String facade;

    private final String operation;

    private final Map<String, List<Map<String, String>>> in = new LinkedHashMap<>();

    /**
     * Not final: each call replaces the whole output with the call's result.
     */
    private Map<String, List<Map<String, String>>> out = new LinkedHashMap<>();

    Instance(String facade, String operation) {
      this.facade = facade;
      this.operation = operation;
    }

    Map<String, List<Map<String, String>>> side(String name) {
      // Any other side name gives null, which reads as null and writes as NOT_DECLARED.
      return "in".equals(name) ? in : "out".equals(name) ? out : null;
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Instance> instances(ClientDataAccessor accessor) {
    // Kept in the page scope and created on first use, so instances last as long as that map. The
    // attribute must hold only what this method puts there.
    return (Map<String, Instance>) accessor.getPageScope().computeIfAbsent(INSTANCES,
      k -> new HashMap<String, Instance>());
  }

  private static Map<String, List<Map<String, String>>> side(ClientDataAccessor accessor,
    Path path) {
    // Only four-step paths have a side; an unknown instance gives null.
    final Instance instance =
      path.size() == 4 ? instances(accessor).get(path.getStep(1).getSelector()) : null;
    return instance == null ? null : instance.side(path.getStep(2).getSelector());
  }

  /**
   * @param path a path whose fourth step is <code>&lt;struct&gt;[$&lt;field&gt;][[predicate]]</code>.
   * @return the record number the predicate names (from 1), 0 for "[]", 1 without one.
   */
  private static int record(Path path) throws DataAccessException {
    final Step step = path.getStep(3);
    // Example: dtls$surname reads record 1, [3] record 3, and [] gives 0; [x] fails with
    // BAD_RECORD. Negative numbers parse as they are.
    final String predicate = step.size() == 0 ? "1" : String.valueOf(step.getPredicate(0));
    try {
      return predicate.isEmpty() ? 0 : Integer.parseInt(predicate);
    } catch (NumberFormatException e) {
      throw new DataAccessException(BAD_RECORD, path.toString(), e);
    }
  }

  @Override
  public Object get(ClientDataAccessor accessor, Path path) throws DataAccessException {
    if (path.size() == 5) {
      // The value comes from the first four steps, so a coded field's CodeItem has no date or list
      // parts.
      return part(get(accessor, path.pathTo(4)), path.getStep(4).getSelector(),
        accessor.getLocale());
    }
    final Map<String, List<Map<String, String>>> side = side(accessor, path);
    // The limit of 2 keeps any later "$" in the field name. "dtls$surname" gives dtls and surname;
    // "dtls" gives the whole record.
    final String[] names = side == null ? null : path.getStep(3).getSelector().split("\\$", 2);
    final List<Map<String, String>> records = names == null ? null : side.get(names[0]);
    if (records == null) {
      return null;
    }
    final int record = record(path);
    if (record == 0) {
      final List<Object> values = new ArrayList<>();
      for (final Map<String, String> r : records) {
        // These are raw strings, not code items, with null for a record without the field.
        values.add(names.length == 1 ? r : r.get(names[1]));
      }
      return values;
    }
    final Map<String, String> r =
      record >= 1 && record <= records.size() ? records.get(record - 1) : null;
    if (r == null || names.length == 1) {
      return r;
    }
    final String table = ApplicationServer.getCodeTable(
      instances(accessor).get(path.getStep(1).getSelector()).facade, names[1]);
    // A null value is never looked up.
    return table == null || r.get(names[1]) == null ? r.get(names[1])
      : codeItem(table, r.get(names[1]), accessor);
  }

  @Override
  public Object getText(ClientDataAccessor accessor, Path path) throws DataAccessException {
    final Object value = get(accessor, path);
    return value instanceof CodeItem ? ((CodeItem) value).getCode() : value;
  }

  private static CodeItem codeItem(String table, String code, ClientDataAccessor accessor) {
    final CodeTable codeTable =
      CodeTableRepository.getInstance().getCodeTable(table, accessor.getLocale());
    final CodeItem item = codeTable == null ? null : codeTable.getItem(code);
    // An unknown table or code still yields an item, built from the code alone.
    return item != null ? item : new CodeItem(code, code);
  }

  private static Object part(Object value, String part, Locale locale) {
    if ("x".equals(part) && value instanceof String) {
      // An empty string gives an empty list, not [""]. "a\tb" gives [a, b]; split drops trailing
      // empty values.
      return ((String) value).isEmpty() ? new ArrayList<String>()
        : Arrays.asList(((String) value).split("\t"));
    }
    // A non-String value, or one that doesn't parse, ends in null.
    try {
      if ("dd".equals(part) || "mm".equals(part) || "yy".equals(part)) {
        final Date date = (Date) new TypeConverter("date", locale).parse((String) value);
        return date == null ? null : String.valueOf("dd".equals(part) ? date.getDay()
          : "mm".equals(part) ? date.getMonth() : date.getYear());
      }
      if ("date".equals(part) || "time".equals(part)) {
        final Object dateTime = new TypeConverter("datetime", locale).parse((String) value);
        // Parsed as a date-time, then formatted with the converter named by the part, in the
        // accessor's locale.
        return dateTime == null ? null : new TypeConverter(part, locale).format(dateTime);
      }
    } catch (ConversionException | ClassCastException e) {
      // not a date or date-time
    }
    return null;
  }

  @Override
  public void set(ClientDataAccessor accessor, Path path, Object value)
    throws DataAccessException {
    final Map<String, List<Map<String, String>>> side = side(accessor, path);
    // Also thrown for a path that isn't four steps long, or whose side is neither in nor out.
    if (side == null) {
      throw new DataAccessException(NOT_DECLARED, path.toString());
    }
    final String[] names = path.getStep(3).getSelector().split("\\$", 2);
    final int record = record(path);
    // Only one field of one numbered record can be written; [] and whole records can't.
    if (names.length != 2 || record < 1) {
      throw new DataAccessException(NOT_WRITABLE, path.toString());
    }
    final List<Map<String, String>> records =
      side.computeIfAbsent(names[0], k -> new ArrayList<Map<String, String>>());
    // Records are padded with empty maps: writing [3] into a new structure leaves records 1 and 2
    // empty.
    while (records.size() < record) {
      records.add(new LinkedHashMap<String, String>());
    }
    records.get(record - 1).put(names[1], value == null ? null : value.toString());
  }

  @Override
  public void execute(ClientDataAccessor accessor, Path path) throws DataAccessException {
    final String kind = path.size() > 1 ? path.getStep(1).getSelector() : "";
    if ("declare".equals(kind) && path.size() == 6) {
      // Redeclaring an instance replaces it, discarding its input and output.
      instances(accessor).put(path.getStep(2).getSelector(), new Instance(
        path.getStep(3).getSelector() + "." + path.getStep(4).getSelector(),
        path.getStep(5).getSelector()));
    } else if ("call".equals(kind) && path.size() == 3) {
      final Instance instance = instances(accessor).get(path.getStep(2).getSelector());
      if (instance == null) {
        throw new DataAccessException(NOT_DECLARED, path.toString());
      }
      // The input is kept, so a second call sends the same input again.
      instance.out = ApplicationServer.call(instance.facade, instance.operation, instance.in);
    } else {
      throw new DataAccessException(NOT_EXECUTABLE, path.toString());
    }
  }
}
