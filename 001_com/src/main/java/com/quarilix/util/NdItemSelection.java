/*
 * Wraps an NdItem for clipboard or drag transfer. StringSelection offers the item's name as plain
 * text, and this class adds a custom flavor that hands back the NdItem object itself. The cut flag
 * and original path are plain holders that callers set and read; nothing in this class uses them.
 */
package com.quarilix.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class NdItemSelection extends StringSelection {
  static private final DataFlavor ITEM_FLAVOR =
    new DataFlavor(NdItem.class, "AdvisorItem");

  private NdItem item;
  private boolean wasCut;
  private String originalPath;

  public NdItemSelection(NdItem item) {
    // The text payload is fixed here from the item name, so renaming the item later does not
    // change it.
    super(item.getItemName());
    this.item = item;
  }

  public String getOriginalPath() {
    return originalPath;
  }

  public void setOriginalPath(String path) {
    this.originalPath = path;
  }

  public NdItem getItem() {
    return item;
  }

  /**
   * Copies the superclass flavor list into an array one slot longer and appends the item flavor
   * last, so the text flavors keep their order of preference.
   */
  public synchronized DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] supportedFlavors = super.getTransferDataFlavors();
    int length = supportedFlavors.length;
    DataFlavor[] allFlavors = new DataFlavor[length + 1];
    System.arraycopy(supportedFlavors, 0, allFlavors, 0, length);
    allFlavors[length] = ITEM_FLAVOR;
    return allFlavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    if (flavor.equals(ITEM_FLAVOR)) return true;
    return super.isDataFlavorSupported(flavor);
  }

  public synchronized Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException {
    // Returns the held NdItem instance itself; every other flavor falls through to the text
    // handling.
    if (flavor.equals(ITEM_FLAVOR)) return item;
    return super.getTransferData(flavor);
  }

  public final boolean getWasCut() {
    return wasCut;
  }

  public final void setWasCut(boolean wasCut) {
    this.wasCut = wasCut;
  }
}
