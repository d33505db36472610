package norvora.util.common.path;

import java.util.List;

/**
 * Reads and writes the data that a page shows, addressed by {@link Path}s. The parts of the
 * <code>Object...</code> forms are path strings (or paths) joined in order into one path.
 */
public interface DataAccessor {

  /**
   * @param path the path.
   * @return the value as a string, or null when there is none.
   * @throws DataAccessException when the path cannot be read.
   */
  String get(Path path) throws DataAccessException;

  /**
   * @param parts the parts of the path.
   * @return the value as a string, or null when there is none.
   * @throws DataAccessException when the path cannot be read.
   */
  String get(Object... parts) throws DataAccessException;

  /**
   * @param path the path.
   * @return the value, as {@link #get(Path)} reads it, for URLs.
   * @throws DataAccessException when the path cannot be read.
   */
  String getGeneric(Path path) throws DataAccessException;

  /**
   * @param path the path.
   * @return the value as it is held, or null when there is none.
   * @throws DataAccessException when the path cannot be read.
   */
  Object getRaw(Path path) throws DataAccessException;

  /**
   * @param parts the parts of the path.
   * @return the value as it is held, or null when there is none.
   * @throws DataAccessException when the path cannot be read.
   */
  Object getRaw(Object... parts) throws DataAccessException;

  /**
   * @param path the path of a list.
   * @return the list's values as strings, or null when there is none.
   * @throws DataAccessException when the path cannot be read.
   */
  List<String> getList(Path path) throws DataAccessException;

  /**
   * @param parts the parts of the path of a list.
   * @return the list's values as strings, or null when there is none.
   * @throws DataAccessException when the path cannot be read.
   */
  List<String> getList(Object... parts) throws DataAccessException;

  /**
   * @param path the path of a list.
   * @return the list's values as they are held, or null when there is none.
   * @throws DataAccessException when the path cannot be read.
   */
  List<Object> getRawList(Path path) throws DataAccessException;

  /**
   * @param parts the parts of the path of a list.
   * @return the number of values in the list, 0 when there is none.
   * @throws DataAccessException when the path cannot be read.
   */
  int count(Object... parts) throws DataAccessException;

  /**
   * @param path the path.
   * @param value the value to store.
   * @throws DataAccessException when the path cannot be written.
   */
  void set(Path path, String value) throws DataAccessException;

  /**
   * @param path the path.
   * @param value the value to store as it is.
   * @throws DataAccessException when the path cannot be written.
   */
  void setRaw(Path path, Object value) throws DataAccessException;

  /**
   * Runs the operation that a path names.
   *
   * @param path the path of the operation.
   * @throws DataAccessException when the operation fails.
   */
  void execute(Path path) throws DataAccessException;
}
