/*
 * Defines the three item sort modes as shared constants. Each pairs an internal name, a localized
 * display name, whether sorting happens at all and whether case matters. findMatchingSortOption
 * maps a stored name back to one of those constants.
 */
package com.quarilix.util;

public class NdItemSortOption {
  /**
   * SORT_NONE has its case flag false, so isCaseInsensitive reports true even though nothing is
   * sorted.
   */
  public static final NdItemSortOption SORT_NONE =
    new NdItemSortOption("none", NdStrings.getString("none"), false, false);
  public static final NdItemSortOption SORT_CASE_SENSITIVE =
    new NdItemSortOption("case-sensitive", NdStrings.getString("caseSensitive"), true, true);
  public static final NdItemSortOption SORT_CASE_INSENSITIVE =
    new NdItemSortOption("case-insensitive", NdStrings.getString("caseInsensitive"), true, false);

  public static final NdItemSortOption[] SORT_OPTIONS = {
    SORT_NONE, SORT_CASE_SENSITIVE, SORT_CASE_INSENSITIVE,
  };

  private String optionName;
  private String displayName;
  private boolean sortingEnabled;
  private boolean caseSensitiveFlag;

  public NdItemSortOption(String optionName,
      String displayName, boolean sortingEnabled,
      boolean caseSensitiveFlag) {
    this.optionName = optionName;
    this.displayName = displayName;
    this.sortingEnabled = sortingEnabled;
    this.caseSensitiveFlag = caseSensitiveFlag;
  }

  public String getName() {
    return optionName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public boolean isSorting() {
    return sortingEnabled;
  }

  public boolean isCaseSensitive() {
    return caseSensitiveFlag;
  }

  public boolean isCaseInsensitive() {
    return !caseSensitiveFlag;
  }

  /**
   * Linear search of SORT_OPTIONS by exact, case-sensitive name. A null or unknown name such as
   * "Case-Sensitive" yields null. Options built through the public constructor are never found,
   * because only the three constants are searched.
   */
  public static NdItemSortOption findMatchingSortOption(String optionName) {
    if (optionName == null) return null;
    for (int i = 0; i < NdItemSortOption.SORT_OPTIONS.length; i++) {
      if (optionName.equals(NdItemSortOption.SORT_OPTIONS[i].getName()))
        return NdItemSortOption.SORT_OPTIONS[i];
    }
    return null;
  }
}
