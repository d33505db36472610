/*
 * Works out the option codes and their display texts for a list-select field. It chooses among
 * three sources: code-table entries with their own descriptions, code-table entries whose texts
 * come from an alias path, or a plain value list. A plain list is labelled by the alias path or,
 * failing that, by the values themselves.
 */
package norvora.util.client.domain.render.select;

import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.util.CodeItem;

import java.util.List;

public class ListSelectOptionRenderer extends ListSelectRenderer {

  @Override
  public OptionsDetails getOptionsDetails(Path optionsPath,
    Path optionsAliasPath, RendererContext context, Field field)
      throws DataAccessException {
    OptionsDetails optionsDetails = new OptionsDetails();
    String codetableName = null;

    boolean ctOptions = false;
    // A ClientException here leaves the name null, which only rules out the first branch below.
    try {
      codetableName = getCodeTableName(getDomain());
    } catch (ClientException e) {
      // Type does not have a codetable, so must not be coded option
    }

    // Is options path a codetable item list? (CodeItem class)
    List<Object> codeItemsList =
      context.getDataAccessor().getRawList(optionsPath);

    // An empty list leaves ctOptions false, so it is handled as a plain list.
    if (codeItemsList.size() > 0) {
      ctOptions = (codeItemsList.get(0) instanceof CodeItem);
    }

    // When the domain names a code table, each CodeItem supplies both the code and its
    // description, and any alias path is ignored.
    if (codetableName != null && ctOptions) {
      // Codetable lookup, use Compound display
      optionsDetails.createBlankOptionsList(codeItemsList.size());
      optionsDetails.createBlankOptionsAliasList(codeItemsList.size());

      for (Object codeItem : codeItemsList) {
        optionsDetails.addOption(((CodeItem) codeItem).getCode());
        optionsDetails
          .addOptionAlias(((CodeItem) codeItem).getDescription());
      }

      return optionsDetails;
    }

    if (ctOptions) {
      // Codetable based options; aliases come from the alias path if given
      optionsDetails.createBlankOptionsList(codeItemsList.size());

      // Without an alias path the descriptions are taken from each CodeItem; with one, the alias
      // list is read from that path and the loop adds codes only.
      if (optionsAliasPath == null) {
        optionsDetails.createBlankOptionsAliasList(codeItemsList.size());
      } else {
        optionsDetails.setOptionsAliasList(
          context.getDataAccessor().getList(optionsAliasPath));
      }

      for (Object codeItem : codeItemsList) {
        optionsDetails.addOption(((CodeItem) codeItem).getCode());

        if (optionsAliasPath == null) {
          optionsDetails
            .addOptionAlias(((CodeItem) codeItem).getDescription());
        }
      }
    } else {
      // Must be a user based option list
      optionsDetails.setOptionsList(
        context.getDataAccessor().getList(optionsPath));

      // With no alias path, the options list is read a second time as its own alias list, so each
      // option is shown as its value.
      if (optionsAliasPath != null) {
        optionsDetails.setOptionsAliasList(
          context.getDataAccessor().getList(optionsAliasPath));
      } else {
        optionsDetails.setOptionsAliasList(
          context.getDataAccessor().getList(optionsPath));
      }
    }

    return optionsDetails;
  }

}
